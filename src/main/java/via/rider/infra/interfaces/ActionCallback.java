package via.rider.infra.interfaces;

/**
 * A callback that receives one value.
 */
public interface ActionCallback<T> {

    void call(T value);
}
