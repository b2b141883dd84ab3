// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What a screen is opened with: its title and the menu it makes. */
public interface MenuProvider extends MenuConstructor {
    Component m_5446_();
}
