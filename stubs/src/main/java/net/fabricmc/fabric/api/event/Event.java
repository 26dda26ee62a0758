// Stand-in for Fabric API's Event: a list of listeners behind one invoker that calls them in order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuildInvoker();
    }

    /** The listener that calls every registered listener. */
    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        listeners.add(listener);
        rebuildInvoker();
    }

    /**
     * The invoker holds a copy of the listener array, so a listener registered while the event
     * fires is called from the next firing on.
     */
    @SuppressWarnings("unchecked")
    private void rebuildInvoker() {
        invoker = invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}
