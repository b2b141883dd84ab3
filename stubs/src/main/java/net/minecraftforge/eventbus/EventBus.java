// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.eventbus;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/** Listeners in priority order, then in registration order; generic events reach only listeners of their type. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Registering the same target twice adds its listeners again, so each fires twice per post;
     * Forge ignores a target that is already registered.
     */
    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> owner = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            // Declared methods of every class up to Object are read and made accessible, so
            // private handlers are registered too; Forge reads only public methods.
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                Type param = m.getGenericParameterTypes()[0];
                Type generic = param instanceof ParameterizedType pt && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])
                        ? rawOf(pt.getActualTypeArguments()[0]) : null;
                add(m.getParameterTypes()[0], generic, sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e));
            }
        }
    }

    private static Type rawOf(Type t) {
        return t instanceof ParameterizedType pt ? pt.getRawType() : t;
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + consumer);
        @SuppressWarnings("unchecked") Class<T> eventType = (Class<T>) type;
        addListener(EventPriority.NORMAL, false, eventType, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, null, priority, receiveCanceled, e -> consumer.accept((T) e));
    }

    private void add(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
        listeners.add(new Listener(type, generic, priority, receiveCanceled, action));
        listeners.sort(Comparator.comparing(Listener::priority)); // stable: keeps registration order within a priority
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            if (!l.eventType.isInstance(event)) continue;
            if (l.generic != null && !(event instanceof GenericEvent<?> g && Objects.equals(rawOf(g.getGenericType()), l.generic))) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.action.accept(event);
        }
        return event.isCanceled();
    }
}
