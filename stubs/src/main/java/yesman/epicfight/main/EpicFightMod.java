// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.main;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.api.forgeevent.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * load posts animation, weapon-preset and patched-renderer events on the given bus in that order,
 * filling the public maps, then hooks rendering so an entity whose patch overrides rendering gets
 * its type's patched renderer instead of the vanilla draw.
 */
public class EpicFightMod {
    private static final EpicFightMod INSTANCE = new EpicFightMod();
    public final AnimationManager animationManager = new AnimationManager();
    public final Map<EntityType<?>, PatchedEntityRenderer> patchedRenderers = new HashMap<>();
    public final Map<ResourceLocation, Function<Item, CapabilityItem.Builder>> weaponPresets = new HashMap<>();

    public static EpicFightMod getInstance() {
        return INSTANCE;
    }

    /** Host, at load: Epic Fight's registration events on the mod bus (animations, weapon presets, patched renderers) and its render hook. */
    public void load(IEventBus modBus) {
        animationManager.registerAnimations(modBus);
        modBus.post(new WeaponCapabilityPresetRegistryEvent(weaponPresets));
        patchedRenderers.put(EntityType.f_20532_, new PPlayerRenderer());
        modBus.post(new PatchedRenderersEvent.Add(patchedRenderers));
        modBus.post(new PatchedRenderersEvent.Modify(patchedRenderers));
        MinecraftForge.EVENT_BUS.addListener(this::renderLivingEvent);
    }

    /** A living entity whose patch overrides rendering is drawn by its type's patched renderer, not the vanilla one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderLivingEvent(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        PatchedEntityRenderer renderer = patchedRenderers.get(entity.m_6095_());
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (renderer == null || patch == null || !patch.overrideRender()) return;
        renderer.render(entity, patch, event.getRenderer(), event.getMultiBufferSource(), event.getPoseStack(), event.getPackedLight(), event.getPartialTick());
        event.setCanceled(true);
    }
}
