// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;

/** A bow: drawn while in use; let go, the server posts the arrow-loose event and, unless it is cancelled, looses an arrow by the draw. */
public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }

    @Override public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    /** getPowerForTime: a draw of that many ticks as a power, 1 from 20 ticks on. */
    public static float m_40661_(int charge) {
        float t = charge / 20.0F;
        return Math.min(1, (t * t + t * 2) / 3);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        int charge = m_8105_(stack) - timeLeft;
        if (!(user instanceof Player player) || level.f_46443_ || MinecraftForge.EVENT_BUS.post(new ArrowLooseEvent(player, stack, charge))) return;
        float power = m_40661_(charge);
        if (power < 0.1) return;
        Arrow arrow = new Arrow(level, player);
        arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0, power * 3, 1);
        level.m_7967_(arrow);
    }
}
