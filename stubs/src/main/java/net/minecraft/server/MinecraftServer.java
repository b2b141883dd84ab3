// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The server: its levels (the overworld at first), player list, tick count, commands, and tasks for the next tick. */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCount;

    public MinecraftServer() {
        createLevel(Level.f_46428_);
        this.playerList = new PlayerList(this);
    }

    /** Makes (or gives) the level of the dimension. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d));
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); }
    public PlayerList m_6846_() { return playerList; }
    public int m_129921_() { return tickCount; }
    public Commands m_129892_() { return commands; }
    public void setCommands(Commands commands) { this.commands = commands; }

    public int m_129944_(GameProfile profile) { return playerList.permissionLevel(profile); }

    /** Runs the task at the start of the next tick (the server's own thread). */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: queued tasks, then the levels between the server tick events. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : m_129785_()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        tickCount++;
    }
}
