// Stand-in for the maker's service lookup (uk.co.pelmedor.crm.common.connection). Instead of remote
// clients it hands out the in-memory implementation of each client interface: the class named
// InMemory<Interface> in the interface's package, created once and kept for the life of the program.
package uk.co.pelmedor.crm.common.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PelmedorManagementService {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public <T> T getServicesForType(Object key, Class<T> type) {
        return inMemory(type);
    }

    public static <T> T inMemory(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, t -> {
            String name = t.getPackageName() + ".InMemory" + t.getSimpleName();
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no in-memory service " + name, e);
            }
        }));
    }
}
