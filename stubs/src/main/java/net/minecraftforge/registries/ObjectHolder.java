// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.registries;

import java.lang.annotation.*;

/** The host sets the annotated static field to the entry named value() in registry registryName(). */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface ObjectHolder {
    String registryName();

    String value();
}
