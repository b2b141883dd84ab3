// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.Mixins;

/** A player as a client sees it; the game mode is the one the server told it. */
public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    private GameType gameType = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0, profile);
    }

    public void setGameType(GameType type) { gameType = type; }
    @Override public boolean m_7500_() { return gameType == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameType == GameType.SPECTATOR; }

    /** The default skin model of the profile: "slim" (Alex) or "default" (Steve), by its UUID. */
    public String m_108564_() {
        CallbackInfoReturnable<String> mixin = Mixins.head(this, "m_108564_");
        if (mixin.isCancelled()) return mixin.getReturnValue();
        return (m_20148_().hashCode() & 1) == 1 ? "slim" : "default";
    }

    public ResourceLocation m_108560_() {
        CallbackInfoReturnable<ResourceLocation> mixin = Mixins.head(this, "m_108560_");
        if (mixin.isCancelled()) return mixin.getReturnValue();
        return new ResourceLocation("minecraft", "textures/entity/player/" + ("slim".equals(m_108564_()) ? "slim/alex" : "wide/steve") + ".png");
    }
}
