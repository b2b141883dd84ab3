// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;

public class RegisterShadersEvent extends net.minecraftforge.eventbus.api.Event {
    private final ResourceManager resources;
    private final List<ShaderInstance> shaders = new ArrayList<>();

    public RegisterShadersEvent(ResourceManager resources) { this.resources = resources; }

    public ResourceManager getResourceProvider() { return resources; }

    /** The shader is ready at once (nothing compiles), so onLoaded runs now. */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        onLoaded.accept(shader);
    }

    public List<ShaderInstance> shaders() { return shaders; }
}
