package via.rider.infra.utils;

import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static int safeSize(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * True when no element of {@code list} is in {@code other}; a null or empty list contains
     * nothing.
     */
    public static <T> boolean listDoesNotContainAny(List<T> list, List<T> other) {
        if (isEmpty(list) || isEmpty(other)) {
            return true;
        }
        for (T item : list) {
            if (other.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal when both are null, or both hold equal elements in the same order.
     */
    public static <T> boolean safeEquals(List<T> first, List<T> second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.equals(second);
    }
}
