// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

/** Extra spawn data: written on the server, read by the client's copy of the entity. */
public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf additionalData);
}
