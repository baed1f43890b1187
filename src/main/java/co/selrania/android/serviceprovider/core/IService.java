package co.selrania.android.serviceprovider.core;

/**
 * A service that ServiceProvider hands out by its type.
 */
public interface IService {
}
