// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously: the capability's type is the type argument of that subclass. */
public abstract class CapabilityToken<T> {
    String getType() {
        Type t = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (t instanceof ParameterizedType pt ? pt.getRawType() : t).getTypeName();
    }
}
