package via.rider.frontend.entity.support.definitions.types;

/**
 * Kinds of in-ride support action.
 */
public enum SupportActionType {
    CallDriver,
    OpenChat,
    OpenFAQ,
    OpenHelpCenter,
    NativeWeb
}
