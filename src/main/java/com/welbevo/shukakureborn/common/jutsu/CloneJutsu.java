/*
 * An item that casts a clone technique. On the server it plays four hand-sign animations in turn,
 * each with a sign sound and a 10-tick wait, then spawns the stack's stored number of clones and
 * sets a 20-tick cooldown. The count lives in the stack's tag and is clamped to 1..8 by getCount
 * and setCount. CASTING holds the ids of players whose chain is running, so another use during the
 * chain is ignored until the chain ends, whether it succeeded or failed. On the client, a use only
 * starts a JutsuMuteWindow of 40.
 */
package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.clone.CloneSpawner;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;
import com.welbevo.shukakureborn.util.JutsuMuteWindow;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class CloneJutsu extends Item {

    public static final String NBT_COUNT = "CloneCount";
    /**
     * These are the bounds for the clone count, and any stored or requested value outside them is
     * clamped.
     */
    public static final int MIN = 1, MAX = 8;

    /** Players whose hand-sign sequence is still running. */
    private static final Set<UUID> CASTING = ConcurrentHashMap.newKeySet();

    public CloneJutsu(Properties props) {
        super(props);
    }

    public static int getCount(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // A missing key defaults to MIN, a stored 12 becomes 8, and a stored 0 becomes 1.
        int v = tag.m_128441_(NBT_COUNT) ? tag.m_128451_(NBT_COUNT) : MIN;
        if (v < MIN) v = MIN;
        if (v > MAX) v = MAX;
        // The clamped value is written back, so even reading the count stores an entry on the
        // stack.
        tag.m_128405_(NBT_COUNT, v);
        return v;
    }

    public static void setCount(ItemStack stack, int value) {
        // For example, setCount(stack, -3) stores 1 and setCount(stack, 20) stores 8.
        int v = Math.max(MIN, Math.min(MAX, value));
        stack.m_41784_().m_128405_(NBT_COUNT, v);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            // The client side starts the mute window and returns the stack without casting.
            JutsuMuteWindow.startMute(40);
            return InteractionResultHolder.m_19098_(stack);
        }

        // Only the server reaches this call, and cast itself also skips any player that is not a
        // ServerPlayer.
        cast(player, stack);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * The technique, also cast by the shukakureborn:clonejutsu skill: on the server, the hand
     * signs, then the stack's count of clones, then the cooldown.
     */
    public void cast(Player player, ItemStack stack) {
        if (player instanceof ServerPlayer sp) {
            UUID id = sp.m_20148_();
            // Set.add returns false when the id is already present, so overlapping casts by the
            // same player are dropped. The id is removed in whenComplete once the whole chain
            // ends, even if a stage failed.
            if (!CASTING.add(id)) return;
            // Each step plays its sound at once and returns AnimHelper's future, so thenCompose
            // starts the next sign only after the previous wait ends.
            playStepWithSound(sp, "shukakureborn:signs/sign_start", 10)
                    .thenCompose(v -> playStepWithSound(sp, "shukakureborn:signs/sign_ram", 10))
                    .thenCompose(v -> playStepWithSound(sp, "shukakureborn:signs/sign_serpent", 10))
                    .thenCompose(v -> playStepWithSound(sp, "shukakureborn:signs/sign_tiger", 10))
                    .thenRun(() -> {
                        // The count is read when the signs finish, so a change made during the
                        // signs takes effect.
                        int count = getCount(stack);
                        CloneSpawner.spawnAround(sp, count);
                        // The cooldown starts only after the spawn, so CASTING is what blocks
                        // reuse while the signs play.
                        sp.m_36335_().m_41524_(this, 20);
                    })
                    .whenComplete((v, t) -> CASTING.remove(id));
        }
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The tooltip reads the count through getCount, which also clamps and writes it to the
        // stack.
        tooltip.add(Component.m_237110_("tooltip.shukakureborn.clone_count", getCount(stack)));
        tooltip.add(Component.m_237115_("tooltip.shukakureborn.clone_hint"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    private static CompletableFuture<Void> playStepWithSound(ServerPlayer sp, String animPath, int waitTicks) {
        Level lvl = sp.m_9236_();
        lvl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ModSounds.SIGN_SOUND.get(),
                SoundSource.PLAYERS, 1.5f, 1.0f);
        // The sound plays immediately at the player's position, while the returned future is what
        // gates the next step.
        return AnimHelper.playAndAwait(animPath, sp, waitTicks);
    }

}
