// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.world.capabilities;

import com.google.common.collect.MapMaker;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class EpicFightCapabilities {
    /** One patch per living entity, by identity, dropped with the entity. */
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new MapMaker().weakKeys().makeMap();

    /** The entity's patch if it is of the given type, else null (always null for a non-living entity). */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        if (!(entity instanceof LivingEntity living)) return null;
        Object patch = PATCHES.computeIfAbsent(entity, e -> living instanceof AbstractClientPlayer c ? new AbstractClientPlayerPatch<>(c)
                : living instanceof Player p ? new PlayerPatch<>(p) : new LivingEntityPatch<>(living));
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
