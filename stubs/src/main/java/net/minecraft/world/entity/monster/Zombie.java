// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/** A plain hostile mob: the host's `spawn minecraft:zombie` makes one (it stands where it is put). */
public class Zombie extends Monster {
    public static final EntityType<Zombie> TYPE = EntityType.Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("minecraft:zombie");

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
