// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import standin.Host;

/** The client's own player: it moves itself from its input (after the movement input event), as a real client does. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Minecraft f_108619_;
    public Input f_108618_ = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
    }

    @Override public boolean m_6109_() { return true; }

    @Override
    public void m_8107_() {
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        f_20899_ = f_108618_.f_108572_;
        m_20260_(f_108618_.f_108573_);
        super.m_8107_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) { Host.showMessage(f_108619_, message, actionBar); }
}
