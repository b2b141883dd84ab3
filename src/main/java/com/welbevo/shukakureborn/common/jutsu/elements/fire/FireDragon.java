/*
 * Casts a fire skill on the server. apply charges the cost, starts the cooldown in the player's
 * skill capability and tells the client, then plays a sound and a throwing animation and spawns
 * three fire shuriken. canCast never refuses, so payment is the only gate.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.entity.elements.fire.EntityShurikenFire;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class FireDragon implements ISkill {

    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn","fire_dragon");

    private static final int CD     = 300;    // 15s
    private static final int COST   = 125;
    private static final float DAMAGE = 75.0f;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }
    @Override public float baseDamage() { return DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer sp, CastContext ctx) { return true; }

    @Override
    public void apply(ServerPlayer sp, CastContext ctx) {
        // If payment fails, apply returns before the cooldown starts, so a refused cast costs
        // nothing and can be retried at once.
        if (!SkillEconomy.tryPay(sp, baseCost())) return;

        SkillCapability.getOrThrow(sp).startCd(ID, cooldownTicks());
        // The client packet carries the same cooldownTicks value (300) as the server-side cooldown
        // just started.
        NetworkHandler.send(sp, new StartSkillCooldownS2C(ID, cooldownTicks()));

        // The sound below uses pitch 0.4/(r*0.4+0.8), with r drawn from the level's random source.
        // For example, r=0 gives 0.5 and r=0.5 gives 0.4, so the pitch varies from cast to cast.
        Level level = sp.m_9236_();
        // sfx leggero
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_12473_, SoundSource.NEUTRAL, 0.6f,
                0.4f / (level.m_213780_().m_188501_() * 0.4f + 0.8f));

        // Animazione base di lancio
        playEFAnim("shukakureborn:throwing/kunaithrowlr", sp);

        // 3 shuriken in arco (sx, centro, dx)
        int[] arcs = { -1, 0, 1 };
        // All three shuriken get the same spawn point, damage and launch arguments. Here they
        // differ only by the arc index -1, 0 or 1.
        for (int a : arcs) {
            EntityShurikenFire sh = new EntityShurikenFire(level);
            sh.m_5602_(sp); // SetOwner
            sh.m_6034_(sp.m_20185_(), sp.m_20188_() - 0.1D, sp.m_20189_());
            sh.m_36781_(baseDamage());
            // The launch takes the caster's two current rotation angles, with 1.2 as the speed
            // argument.
            sh.m_37251_(sp, sp.m_146909_(), sp.m_146908_(), 0.0f, 1.2f, 0.0f);
            sh.setArcIndex(a);
            level.m_7967_(sh);
        }
    }

    /**
     * Looks up the Epic Fight animation by path and plays it synchronized on the player's entity
     * patch. An unknown path or a player without a patch plays nothing. Any exception is
     * swallowed, so the shuriken still spawn.
     */
    private static void playEFAnim(String location, Player player) {
        try {
            var animMgr = EpicFightMod.getInstance().animationManager;
            StaticAnimation anim = animMgr.findAnimationByPath(location);
            var patch = (LivingEntityPatch<?>) EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch != null && anim != null) {
                patch.playAnimationSynchronized(anim, 0.0f);
            }
        } catch (Exception ignored) {}
    }

}
