package via.rider.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import tcl.lyon.R;
import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.ZopimChatActivity;
import via.rider.frontend.booking.support.actions.TripActionParameters;
import via.rider.frontend.booking.support.messaging.SupportTopic;
import via.rider.frontend.entity.support.ChatParams;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;

/**
 * Runs the support actions that lead out of the app: the help center opens in the browser, its FAQ
 * pages in the app's web view, a chat request opens the support chat (ZopimChatActivity) about its topic. While a screen it started is opening,
 * further actions are held off for a moment, so a double tap opens one screen only.
 */
public class ZendeskSupportActionsController {

    private static final ViaLogger logger = ViaLogger.getLogger(ZendeskSupportActionsController.class);

    /* A help-center page opens after this delay, so the tap's ripple is seen first */
    private static final long HELP_CENTER_DELAY_MS = 200;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean actionsEnabled = true;
    private boolean initialized;

    public ZendeskSupportActionsController(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        initialized = true;
        actionsEnabled = true;
    }

    /**
     * With enabled false and a positive duration the actions come back on by themselves after
     * that many milliseconds.
     */
    public void setActionsEnabled(boolean enabled, int durationMs) {
        actionsEnabled = enabled;
        if (!enabled && durationMs > 0) {
            handler.postDelayed(() -> actionsEnabled = true, durationMs);
        }
    }

    /**
     * Opens the help center at the category; disposing the handle before it opened cancels it.
     */
    public Disposable openHelpCenter(String helpCenterUrl, @Nullable String categoryId) {
        if (!actionsEnabled || TextUtils.isEmpty(helpCenterUrl)) {
            return Disposables.disposed();
        }
        Runnable open = () -> openUrl(categoryUrl(helpCenterUrl, categoryId));
        handler.postDelayed(open, HELP_CENTER_DELAY_MS);
        return Disposables.fromRunnable(() -> handler.removeCallbacks(open));
    }

    /**
     * Opens the FAQ in the app's web view: the help center's category the action names or, where it
     * names none, the FAQ page of the rider configuration's links.
     */
    public void openFaq(@Nullable String helpCenterUrl, @Nullable String categoryId) {
        if (!actionsEnabled) {
            return;
        }
        String url = TextUtils.isEmpty(helpCenterUrl)
                ? RiderConfigurationRepository.getInstance(activity).getFaqLink() : categoryUrl(helpCenterUrl, categoryId);
        start(new Intent(activity, GenericWebViewActivity.class)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.support_title)));
        setActionsEnabled(false, 500);
    }

    public void openChat(@Nullable SupportTopic supportTopic) {
        openChat(supportTopic != null ? supportTopic.getTitle() : null, (TripActionParameters) null);
    }

    public void openChat(@Nullable ChatParams chatParams) {
        openChat(chatParams != null ? chatParams.getTopic() : null, (TripActionParameters) null);
    }

    /**
     * Opens the support chat about the topic of the action that asked for it, on the chat account
     * its parameters name.
     */
    public void openChat(@Nullable String title, @Nullable TripActionParameters tripActionParameters) {
        if (!actionsEnabled) {
            return;
        }
        if (!initialized) {
            initialize();
        }
        logger.debug("openChat " + title + (tripActionParameters != null
                ? " chat account " + tripActionParameters.getZopimChatAccountKey() : ""));
        Intent intent = new Intent(activity, ZopimChatActivity.class);
        intent.putExtra(ZopimChatActivity.EXTRA_TOPIC, title);
        if (tripActionParameters != null) {
            intent.putExtra(ZopimChatActivity.EXTRA_ACCOUNT_KEY, tripActionParameters.getZopimChatAccountKey());
        }
        start(intent);
        setActionsEnabled(false, 500);
    }

    private static String categoryUrl(String helpCenterUrl, @Nullable String categoryId) {
        if (categoryId == null) {
            return helpCenterUrl;
        }
        return (helpCenterUrl.endsWith("/") ? helpCenterUrl : helpCenterUrl + "/") + "categories/" + categoryId;
    }

    private void openUrl(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        setActionsEnabled(false, 500);
    }

    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.warning("No app for " + intent);
        }
    }
}
