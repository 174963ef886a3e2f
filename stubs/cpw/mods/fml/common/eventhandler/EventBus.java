// Stand-in for Forge Mod Loader (host): delivers each posted event to the registered
// @SubscribeEvent methods whose parameter type it matches.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls matching methods in no set order and returns nothing, where the Forge bus runs listeners
 * by priority and its post reports cancellation.
 */
public class EventBus {

    private final Map<Object, Boolean> listeners = new ConcurrentHashMap<Object, Boolean>();

    public void register(Object target) {
        listeners.put(target, Boolean.TRUE);
    }

    public void unregister(Object target) {
        listeners.remove(target);
    }

    public void post(Object event) {
        for (Object target : listeners.keySet()) {
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
