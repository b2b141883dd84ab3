// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.util;

/** Text laid out for drawing; here it keeps the plain string it shows. */
@FunctionalInterface
public interface FormattedCharSequence {
    String getString();
}
