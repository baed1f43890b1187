package co.selrania.android.serviceprovider.core;

import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the process's services by type; null for a service that nobody provides. Logging is
 * always there.
 */
public final class ServiceProvider {

    private static final Map<Class<?>, IService> sServices = new HashMap<>();

    static {
        sServices.put(LoggingService.class, new LoggingService());
    }

    private ServiceProvider() {
    }

    public static synchronized <T extends IService> T get(Class<T> type) {
        return type.cast(sServices.get(type));
    }
}
