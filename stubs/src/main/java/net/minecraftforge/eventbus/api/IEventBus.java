// Stand-in for Forge's event bus: listeners by event type (a Consumer's type is read with
// typetools), @SubscribeEvent methods, and posting that reports cancellation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class IEventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(final Consumer<T> listener) {
        final Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        listeners.add(new Listener(type, event -> listener.accept((T) event)));
    }

    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    public void register(final Object target) {
        final Class<?> type = target instanceof Class<?> clazz ? clazz : target.getClass();
        for (final Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == (target instanceof Class<?>)) {
                method.setAccessible(true);
                listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                    try {
                        method.invoke(target instanceof Class<?> ? null : target, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
                    }
                }));
            }
        }
    }

    /** Returns true when a listener canceled the event. */
    public boolean post(final Event event) {
        for (final Listener listener : listeners) {
            // Every matching listener runs in registration order, even after cancellation; Forge
            // sorts listeners by priority and skips canceled events unless a listener asks for
            // them.
            if (listener.type().isInstance(event)) {
                listener.handler().accept(event);
            }
        }
        return event.isCanceled();
    }
}
