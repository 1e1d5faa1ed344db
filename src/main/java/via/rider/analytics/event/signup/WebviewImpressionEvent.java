/*
 * Records a web view being shown, with optional source, phone country code and view type.
 */
package via.rider.analytics.event.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class WebviewImpressionEvent extends Event {
    public WebviewImpressionEvent(@Nullable String source, @Nullable String phoneCountryCode, @Nullable String webviewType) {
        // Each argument that is null or empty is left out of the map, so any subset of the three
        // keys may be sent.
        if (!TextUtils.isEmpty(source)) {
            getProperties().put("source", source);
        }

        if (!TextUtils.isEmpty(phoneCountryCode)) {
            getProperties().put("phone_country_code", phoneCountryCode);
        }

        if (!TextUtils.isEmpty(webviewType)) {
            getProperties().put("webview_type", webviewType);
        }
    }

    @Override
    public String getName() {
        return "webview_impression";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
