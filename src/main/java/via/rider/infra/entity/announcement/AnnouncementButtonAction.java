/*
 * Maps each announcement button action to the lowercase string used for it in JSON, so the value
 * is both written and read as that string rather than the constant name. With APIManager's object
 * mapper, which reads unknown enum values as null, a string not listed here deserializes to null
 * instead of failing.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public enum AnnouncementButtonAction implements Serializable {
    OK                               ("ok"),
    DISMISS                          ("dismiss"),
    RESEND_EMAIL                     ("resend_email"),
    OPEN_MAIL                        ("open_mail"),
    OPEN_PROMO                       ("open_promo_codes"),
    OPEN_BILLING                     ("open_billing"),
    OPEN_SUBSCRIPTION_FORM           ("open_subscription_form"),
    ESTIMATE_YES                     ("estimate_yes"),
    ESTIMATE_DISMISS                 ("estimate_dismiss"),
    UPDATE_POSSIBLE                  ("update_possible"),
    UPDATE_IMPOSSIBLE_REBOOK         ("update_impossible_rebook"),
    UPDATE_IMPOSSIBLE_DISMISS        ("update_impossible_dismiss"),
    BOARD_RIDE                       ("board_ride"),
    OPEN_CAMERA_PERMISSION           ("open_camera_permission"),
    OPEN_URL                         ("open_url"),
    OPEN_SSO_LOGIN                   ("open_login_integration"),
    OPEN_LOGIN_SCREEN                ("open_login_screen"),
    OPEN_PURCHASE_CREDIT             ("open_purchase_credit"),
    ;


    /**
     * Set once by the constructor; several strings differ from their constant names, e.g.
     * OPEN_PROMO carries "open_promo_codes" and OPEN_SSO_LOGIN carries "open_login_integration".
     */
    private String mActionName;

    AnnouncementButtonAction(String actionName) {
        mActionName = actionName;
    }

    /**
     * Makes Jackson serialize the constant as this string, e.g. OPEN_BILLING is written as
     * "open_billing".
     */
    @JsonValue
    public String getActionName() {
        return mActionName;
    }

    /**
     * The wire string too: the app's object mapper reads enums by their toString
     * (READ_ENUMS_USING_TO_STRING), which would otherwise be the constant name.
     */
    @Override
    public String toString() {
        return mActionName;
    }
}
