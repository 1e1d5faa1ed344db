/*
 * Turns deep-link screen ids into activity intents and reads values from deep-link URIs and
 * referral JSON. buildIntent asks resolveActivityClass for the target activity. That returns null
 * for an unknown id or for a screen whose feature flag is off. Billing-related screens go through
 * resolveBillingFlag, which can turn a false flag true when the stored account's billing type is
 * not NONE. The built intent always carries the page id, plus promo or subscription extras for
 * their screens.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.FavoritesActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.InboxActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.SpreadTheLoveActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.ZopimChatActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.frontend.ride.payment.BillingType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.AccountResponseRepository;

public class DeepLinkUtils {

    private final static ViaLogger logger = ViaLogger.getLogger(DeepLinkUtils.class);

    /**
     * Matches when the path contains the value as a substring, so "help" matches "/help_center".
     * It also matches when the authority equals the value, ignoring case. A null URI never
     * matches.
     */
    public static boolean isDeepLinkMatch(Uri dataUri, String deepLinkValue) {
        return (dataUri != null && !TextUtils.isEmpty(dataUri.getPath()) && dataUri.getPath().contains(deepLinkValue))
                || (dataUri != null && !TextUtils.isEmpty(dataUri.getAuthority()) && dataUri.getAuthority().equalsIgnoreCase(deepLinkValue));
    }

    /**
     * Returns null when resolveActivityClass finds no activity, so callers must check before
     * starting it.
     */
    public Intent buildIntent(@NonNull Context context, @NonNull String screenDeepLinkId, @Nullable String promoCodeToNavigate, @Nullable String subscriptionId, String subscriptionCampaign, boolean isViaPassEnabled, boolean isInboxEnabled, boolean myNextJourneysEnabled) {
        Intent result = null;
        Class<?> activityClass = resolveActivityClass(screenDeepLinkId, isViaPassEnabled, isInboxEnabled, myNextJourneysEnabled);

        if (activityClass != null) {
            result = new Intent(context, activityClass);
            // The promo code is attached only when it is non-empty; the ViaPass page gets a
            // deep-link flag plus the optional subscription id and campaign.
            if (screenDeepLinkId.equals("promo_code_page") && !TextUtils.isEmpty(promoCodeToNavigate)){
                result.putExtra("promo_code", promoCodeToNavigate);
            } else if (screenDeepLinkId.equals("viapass_page")){
                result.putExtra("via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK", true);
                if (!TextUtils.isEmpty(subscriptionId)) {
                    result.putExtra("purchase_subscription_id", subscriptionId);
                }
                if (!TextUtils.isEmpty(subscriptionCampaign)) {
                    result.putExtra("~campaign", subscriptionCampaign);
                }

            }
            // The page id is added for every resolved screen, after any screen-specific extras.
            result.putExtra("page", screenDeepLinkId);
        }

        return result;
    }

    protected Class<?> resolveActivityClass(String screenDeepLinkId, boolean isViaPassEnabled, boolean isInboxEnabled, boolean myNextJourneysEnabled) {
        Class<?> result;
        // The billing, ride credit and ViaPass pages share resolveBillingFlag, while the inbox and
        // next-journeys pages use their own flags directly.
        switch (screenDeepLinkId) {
            case "promo_code_page":
                result = PromoCodesActivity.class;
                break;
            case "billing_page":
                result = resolveBillingFlag(isViaPassEnabled) ? EditCreditCardActivity.class : null;
                break;
            case "ride_credit_page":
                result = resolveBillingFlag(isViaPassEnabled) ? RideCreditActivity.class : null;
                break;
            case "help_center":
                result = SupportCenterActivity.class;
                break;
            case "favorites_page":
                result = FavoritesActivity.class;
                break;
            case "history_page":
                result = HistoryActivity.class;
                break;
            case "free_rides_page":
                result = SpreadTheLoveActivity.class;
                break;
            case "profile_page":
                result = ProfileActivity.class;
                break;
            case "viapass_page":
                result = resolveBillingFlag(isViaPassEnabled) ? ViaPassActivity.class : null;
                break;
            case "notifications_center":
                result = isInboxEnabled ? InboxActivity.class : null;
                break;
            case "next_journeys_page":
                result = myNextJourneysEnabled ? MyNextJourneysActivity.class : null;
                break;
            case "zopim_chat_page":
                result = ZopimChatActivity.class;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * An empty key returns "", but a key absent from the URI returns null from getQueryParameter,
     * so callers may see either value.
     */
    public static String getQueryParam(@NonNull Uri dataUri, @NonNull String queryParamKey) {
        String result = "";

        if (dataUri != null && !TextUtils.isEmpty(queryParamKey)) {
            result = dataUri.getQueryParameter(queryParamKey);
        }

        return result;
    }

    /**
     * "~referring_link" takes precedence over "link"; a null object, or neither key, yields "".
     */
    public static String getReferringLink(@Nullable JSONObject referringParams){
        if (referringParams != null) {
            if (referringParams.has("~referring_link")) {
                return referringParams.optString("~referring_link", "");
            } else if (referringParams.has("link")) {
                return referringParams.optString("link", "");
            }
        }
        return "";
    }

    /**
     * The flag can only be corrected from false to true; a true input is returned unchanged
     * without reading the account.
     */
    public static boolean resolveBillingFlag(boolean isViaPassEnabled) {
        logger.info("Deeplink: with billing before correction: " + isViaPassEnabled);
        if (!isViaPassEnabled) {
            // The billing type comes from the stored account response; when resolve yields no
            // value, orElse keeps the original false.
            isViaPassEnabled = ObjectUtils.resolve(() -> !BillingType.NONE.equals(
                    new AccountResponseRepository(ViaRiderApplication.getInstance())
                            .getAccountResponse().getRiderAccount().getAccountBalance().getBillingType()))
                    .orElse(isViaPassEnabled);
        }
        logger.info("Deeplink: with billing after correction: " + isViaPassEnabled);
        return isViaPassEnabled;
    }
}
