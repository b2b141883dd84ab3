// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {
    void m_135025_(FriendlyByteBuf buf, T value);

    T m_135024_(FriendlyByteBuf buf);
}
