package via.rider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import via.rider.infra.logging.ViaLogger;

/**
 * Receives the mail app the rider picked in the chooser.
 */
public class MailIntentBroadcastReceiver extends BroadcastReceiver {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(MailIntentBroadcastReceiver.class);

    /** Told which app the rider chose to send the mail with. */
    @Override
    public void onReceive(Context context, Intent intent) {
        Object chosen = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT) : null;
        LOGGER.debug("mail app chosen: " + chosen);
    }
}
