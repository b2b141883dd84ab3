/*
 * Checks the order of screens a new, clanless player meets: the appearance editor right after
 * joining, then the clan picker once escape closes the editor.
 */
package com.welbevo.shukakureborn.client.gui;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** A clanless player at login gets the appearance editor, and the clan picker once it closes. */
class ClanPickerAtLoginTest {
    @Test
    void clanlessLoginOpensTheEditorThenThePicker() {
        ServerPlayer newcomer = player("Newcomer");
        Minecraft client = Host.clientOf(newcomer);
        assertInstanceOf(CharacterCreationScreen.class, client.f_91080_);
        // Press and release are fed to the client on its own thread, as a real escape key would
        // be, so the editor's own close handling decides what opens next.
        Host.onClient(client, () -> {
            client.keyPress(GLFW.GLFW_KEY_ESCAPE, true);
            client.keyPress(GLFW.GLFW_KEY_ESCAPE, false);
        });
        assertInstanceOf(ClanSelectScreen.class, client.f_91080_, "the picker follows the editor for a clanless player");
    }
}
