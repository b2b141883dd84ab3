// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * One player's client. The host fills in the level, player, connection and the render objects, and
 * drives it: {@link #keyPress}, {@link #mouseButton}, {@link #mouseScroll}, {@link #m_91398_} (tick)
 * and {@link #renderGui} (the GUI part of a frame).
 */
public class Minecraft {
    private static Minecraft current;
    /** The game's own client: the first one made (at boot, the host player's). */
    private static Minecraft instance;

    /** The client acting now (see standin.Host). */
    public static Minecraft current() {
        return current;
    }

    public static void setCurrent(Minecraft client) {
        current = client;
    }

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);
    public GameRenderer f_91063_;
    public ParticleEngine f_91061_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final Gui f_91065_ = new ForgeGui(this);
    /** Set by the host: null while not connected. */
    public ClientPacketListener connection;
    public ResourceManager resourceManager;
    public TextureManager textureManager;
    public ItemRenderer itemRenderer;
    public EntityRenderDispatcher entityRenderDispatcher;
    public BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    public EntityModelSet entityModels;
    public RenderBuffers renderBuffers;
    /** Partial tick of the current frame and the frame's length in ticks. */
    public float partialTick;
    public float frameDelta;
    /** Keyboard keys held now. */
    public final Set<Integer> heldKeys = new HashSet<>();
    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final Thread thread = Thread.currentThread();

    public Minecraft() {
        if (instance == null) instance = this;
    }

    /** getInstance: the client acting now; elsewhere (the server's side) the game's own, as single-player has one client on every thread. */
    public static Minecraft m_91087_() {
        return current != null ? current : instance;
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public SkinManager m_91109_() {
        return skinManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** isPaused: a pausing screen is open. */
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    public float m_91296_() {
        return partialTick;
    }

    public float m_91297_() {
        return frameDelta;
    }

    public boolean m_18695_() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now: the host is single-threaded. */
    public void execute(Runnable task) {
        task.run();
    }

    /** setScreen: posts ScreenEvent.Opening (which may cancel or replace it), removes the old screen and initialises the new one. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.release(f_91066_.f_92059_);
            KeyMapping.release(KeyMapping.ALL.values());
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** tick: the screen, the HUD messages and the sounds; without a screen, attack/use clicks are triggered. */
    public void m_91398_() {
        if (f_91080_ != null) f_91080_.m_86600_();
        f_91065_.m_93066_();
        soundManager.m_120389_(m_91104_());
        if (f_91080_ == null && f_91074_ != null) {
            while (f_91066_.f_92096_.m_90859_()) interact(true, InteractionHand.MAIN_HAND);
            while (f_91066_.f_92095_.m_90859_()) {
                for (InteractionHand hand : InteractionHand.values()) if (interact(false, hand)) break;
            }
        }
    }

    /**
     * Posts InteractionKeyMappingTriggered for an attack or use with the hand, swinging it if the
     * listeners ask, and RightClickEmpty for a use with an empty hand that aims at nothing; returns
     * whether the attack/use itself may go on (not canceled).
     */
    public boolean interact(boolean attack, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(
                attack ? 0 : 1, attack ? f_91066_.f_92096_ : f_91066_.f_92095_, hand);
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        if (event.shouldSwingHand() && f_91074_ != null) f_91074_.m_21011_(hand, false);
        if (!canceled && !attack && f_91074_ != null && f_91074_.m_21120_(hand).m_41619_() && !aimed())
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(f_91074_, hand));
        return !canceled;
    }

    /** Whether the crosshair is on a block within reach (4.5, 5 in creative) or on an entity within 3 (6 in creative). */
    private boolean aimed() {
        double blocks = f_91074_.m_7500_() ? 5.0 : 4.5, entities = f_91074_.m_7500_() ? 6.0 : 3.0;
        Vec3 eye = f_91074_.m_20299_(1.0F), view = f_91074_.m_20252_(1.0F).m_82490_(entities);
        return f_91074_.m_19907_(blocks, 1.0F, false).m_6662_() != HitResult.Type.MISS || ProjectileUtil.m_37287_(f_91074_, eye, eye.m_82549_(view),
                f_91074_.m_20191_().m_82369_(view).m_82400_(1.0), e -> !e.m_5833_() && e.m_6087_(), entities * entities) != null;
    }

    private int modifiers() {
        return (heldKeys.contains(340) || heldKeys.contains(344) ? 1 : 0)
                | (heldKeys.contains(341) || heldKeys.contains(345) ? 2 : 0)
                | (heldKeys.contains(342) || heldKeys.contains(346) ? 4 : 0);
    }

    /** A keyboard key pressed or released: to the open screen, else to the key mappings; then InputEvent.Key. */
    public void keyPress(int key, boolean press) {
        if (press) heldKeys.add(key);
        else heldKeys.remove(key);
        int mods = modifiers();
        if (f_91080_ != null) {
            if (press) f_91080_.m_7933_(key, 0, mods);
            else f_91080_.m_7920_(key, 0, mods);
        } else {
            InputConstants.Key k = InputConstants.Type.KEYSYM.m_84895_(key);
            KeyMapping.set(f_91066_.f_92059_, k, press);
            KeyMapping.set(KeyMapping.ALL.values(), k, press);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, press ? 1 : 0, mods));
    }

    /** A typed character, to the open screen. */
    public void charTyped(char c) {
        if (f_91080_ != null) f_91080_.m_5534_(c, modifiers());
    }

    /** A mouse button pressed or released at the mouse position: to the open screen, else to the key mappings. */
    public void mouseButton(int button, boolean press) {
        if (button == 0) f_91067_.leftPressed = press;
        if (button == 1) f_91067_.rightPressed = press;
        if (f_91080_ != null) {
            if (press) f_91080_.m_6375_(f_91067_.x, f_91067_.y, button);
            else f_91080_.m_6348_(f_91067_.x, f_91067_.y, button);
        } else {
            InputConstants.Key k = InputConstants.Type.MOUSE.m_84895_(button);
            KeyMapping.set(f_91066_.f_92059_, k, press);
            KeyMapping.set(KeyMapping.ALL.values(), k, press);
        }
    }

    /** Moves the mouse (GUI coordinates), dragging on the open screen while the left button is held. */
    public void mouseMove(double x, double y) {
        double dx = x - f_91067_.x, dy = y - f_91067_.y;
        f_91067_.x = x;
        f_91067_.y = y;
        if (f_91080_ != null) {
            f_91080_.m_94757_(x, y);
            if (f_91067_.leftPressed) f_91080_.m_7979_(x, y, 0, dx, dy);
        }
    }

    /** The wheel: to the open screen, else InputEvent.MouseScrollingEvent; returns whether it was taken. */
    public boolean mouseScroll(double delta) {
        if (f_91080_ != null) return f_91080_.m_6050_(f_91067_.x, f_91067_.y, delta);
        return MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta));
    }

    /** The GUI part of a frame: the HUD (unless hidden) and the open screen, recorded in the returned GuiGraphics. */
    public GuiGraphics renderGui() {
        GuiGraphics g = new GuiGraphics();
        if (!f_91066_.f_92062_ || f_91080_ != null) f_91065_.m_280421_(g, partialTick);
        if (f_91080_ != null) f_91080_.m_88315_(g, (int) f_91067_.x, (int) f_91067_.y, partialTick);
        return g;
    }
}
