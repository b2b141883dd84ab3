// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import standin.Host;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Epic Fight's state for one living entity. The host calls tick() on each entity tick. */
public class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
    protected final Animator animator;

    public LivingEntityPatch(T original) {
        this.original = original;
        this.animator = original.m_9236_().f_46443_ ? new ClientAnimator(this) : new Animator(this);
    }

    public T getOriginal() {
        return original;
    }

    public Animator getAnimator() {
        return animator;
    }

    public Armature getArmature() {
        return Armatures.BIPED;
    }

    /** True when a patched renderer draws this entity's type. */
    public boolean overrideRender() {
        return EpicFightMod.getInstance().patchedRenderers.containsKey(original.m_6095_());
    }

    /** Plays here and, from the server, on this entity's mirror in each player's client level. */
    public void playAnimationSynchronized(StaticAnimation animation, float convertTimeModifier) {
        animator.playAnimation(animation, convertTimeModifier);
        if (original.m_9236_().f_46443_) return;
        for (Player player : original.m_9236_().m_6907_()) {
            Minecraft client = player instanceof ServerPlayer sp ? Host.clientOf(sp) : null;
            if (client != null && client.f_91073_ != null
                    && client.f_91073_.m_6815_(original.m_19879_()) instanceof LivingEntity mirror) {
                EpicFightCapabilities.getEntityPatch(mirror, LivingEntityPatch.class).getAnimator().playAnimation(animation, convertTimeModifier);
            }
        }
    }

    public void tick() {
        animator.tick();
    }
}
