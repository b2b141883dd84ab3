/*
 * Places and throws bomb seals and asks for their detonation, with a cap of 10 per player checked
 * through BombSealEntity.canPlaceAnother. m_6225_ builds a BombSealEntity on the face next to the
 * clicked block. m_7203_ either sends a C2SDetonateSeals packet when m_6144_ is true or spawns a
 * BombSealProjectile along the look vector. A successful throw, or a placement that has a player,
 * puts the item on a 40-tick cooldown.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.entity.BombSealEntity;
import com.welbevo.shukakureborn.common.entity.BombSealProjectile;
import com.welbevo.shukakureborn.common.network.C2SDetonateSeals;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

public class ItemBombSeal extends HangingEntityItem {
    public ItemBombSeal(Properties props) {
        // The entity type passed to the superclass is EntityRegistry.entitybombseal, the same type
        // m_6225_ uses when it builds the seal itself.
        super(EntityRegistry.entitybombseal, props);
    }

    public InteractionResult m_6225_(UseOnContext ctx) {
        BlockPos blockpos = ctx.m_8083_();
        Direction direction = ctx.m_43719_();
        // placePos is blockpos offset by the clicked face direction through m_121945_; the same
        // position goes to m_5595_, and the entity is built there.
        BlockPos placePos = blockpos.m_121945_(direction);
        Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();

        // With a null player both the placement check and the cap check are skipped, so the code
        // goes straight on to build the seal.
        if (player != null && !this.m_5595_(player, direction, stack, placePos)) {
            return InteractionResult.FAIL;
        } else {
            Level level = ctx.m_43725_();
            // The cap of 10 is passed as a literal here and again in m_7203_, so changing the
            // limit means changing both calls.
            if (player != null && !BombSealEntity.canPlaceAnother(player, 10)) {
                return InteractionResult.FAIL;
            } else {
                HangingEntity seal = new BombSealEntity(EntityRegistry.entitybombseal, level, placePos, direction);
                // seal is typed as HangingEntity, so the pattern match is needed to reach
                // setOwner; it matches because the object was just built as a BombSealEntity.
                if (player != null && seal instanceof BombSealEntity bse) {
                    bse.setOwner(player);
                }

                // Any tag on the stack is applied to the new entity through EntityType.m_20620_
                // before it is added, so stack data can configure the seal; an untagged stack
                // skips this.
                CompoundTag tag = stack.m_41783_();
                if (tag != null) {
                    EntityType.m_20620_(level, player, seal, tag);
                }

                // Only when f_46443_ is false does the seal run m_7084_, emit the GameEvent at its
                // position and get added through m_7967_, but the stack shrinks on either side.
                if (!level.f_46443_) {
                    seal.m_7084_();
                    level.m_220400_(player, GameEvent.f_157810_, seal.m_20182_());
                    level.m_7967_(seal);
                }

                // A null player also consumes an item; only a present player with f_35937_ set
                // keeps the stack intact.
                if (player == null || !player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }

                if (player != null) {
                    player.m_36335_().m_41524_(this, 40);
                }

                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // When m_6144_ is true the item detonates instead of throwing: only the f_46443_ side
        // sends C2SDetonateSeals, nothing is consumed and no cooldown is set.
        if (player.m_6144_()) {
            if (level.f_46443_) {
                NetworkHandler.sendServer(new C2SDetonateSeals());
            }
            return InteractionResultHolder.m_19090_(stack);
        } else {
            if (!level.f_46443_) {
                // Over the cap the throw fails and returns early, so the cooldown further down is
                // not applied either.
                if (!BombSealEntity.canPlaceAnother(player, 10)) {
                    return InteractionResultHolder.m_19100_(stack);
                }
                BombSealProjectile proj = new BombSealProjectile(level, player);
                proj.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                Vec3 look = player.m_20154_();
                proj.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 0.9f, 0.15f);
                level.m_7967_(proj);

                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
            }
            // The cooldown sits outside the f_46443_ check, so it is also set on the side that
            // spawns nothing.
            player.m_36335_().m_41524_(this, 40);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
    }

    protected boolean m_5595_(Player player, Direction direction, ItemStack stack, BlockPos pos) {
        // Placement is refused when m_151570_ is true for the position; otherwise player.m_36204_
        // decides for that face and stack.
        return player.m_9236_().m_151570_(pos) ? false : player.m_36204_(pos, direction, stack);
    }
}
