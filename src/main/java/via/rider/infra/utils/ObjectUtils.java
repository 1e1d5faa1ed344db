package via.rider.infra.utils;

import java.util.function.Supplier;

/**
 * Reads a chain of getters in one go: a null anywhere along the chain gives "no value" instead of
 * a NullPointerException.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static <T> Optional<T> resolve(Supplier<T> resolver) {
        try {
            return Optional.ofNullable(resolver.get());
        } catch (NullPointerException e) {
            return Optional.empty();
        }
    }

    public static <T> T resolveOrElse(Supplier<T> resolver, T other) {
        return resolve(resolver).orElse(other);
    }

    public static <T> T resolveOrNull(Supplier<T> resolver) {
        return resolve(resolver).orElse(null);
    }

    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        if (object != null) {
            for (Class<?> clazz : classes) {
                if (clazz.isInstance(object)) {
                    return true;
                }
            }
        }
        return false;
    }
}
