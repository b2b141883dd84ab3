// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }
    public boolean m_19080_() { return this == SUCCESS; }

    /** SUCCESS on the client (swing the arm), CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
}
