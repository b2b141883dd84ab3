// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import standin.Host;

public class ServerLifecycleHooks {
    public static MinecraftServer getCurrentServer() {
        return Host.server();
    }
}
