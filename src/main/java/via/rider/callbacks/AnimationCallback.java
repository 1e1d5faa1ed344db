package via.rider.callbacks;

/**
 * Told when an animation of the map has ended; each caller listens for the step it needs.
 */
public interface AnimationCallback {

    default void onAnimationFinished() {
    }

    default void onComplete() {
    }

    default void onFinished() {
    }
}
