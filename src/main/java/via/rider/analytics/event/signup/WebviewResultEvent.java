/*
 * Records a web view's result, each of source, result and view type being optional.
 */
package via.rider.analytics.event.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class WebviewResultEvent extends Event {
    public WebviewResultEvent(@Nullable String source, @Nullable String result, @Nullable String webviewType) {
        // TextUtils.isEmpty covers both null and the empty string, so the event may carry none of
        // the three keys.
        if (!TextUtils.isEmpty(source)) {
            getProperties().put("source", source);
        }

        if (!TextUtils.isEmpty(result)) {
            getProperties().put("result", result);
        }

        if (!TextUtils.isEmpty(webviewType)) {
            getProperties().put("webview_type", webviewType);
        }
    }

    @Override
    public String getName() {
        return "webview_result";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
