package via.rider.frontend.entity.support;

/**
 * How a support action opens.
 */
public enum SupportActionListType {
    ActionTypeView,
    ActionTypeEmail,
    ActionTypeHelpCenter,
    ActionTypeWeb
}
