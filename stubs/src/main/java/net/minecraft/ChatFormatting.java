// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a'), YELLOW('e');

    private final char code;
    ChatFormatting(char code) { this.code = code; }
    @Override public String toString() { return "\u00a7" + code; }
}
