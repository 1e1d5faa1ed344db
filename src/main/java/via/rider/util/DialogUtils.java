package via.rider.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.FacebookSdk;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import core.analytics.events.model.types.UiEventType;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.ActionItem;
import via.rider.components.LoadingDialog;
import via.rider.components.ProposalView;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.AnnouncementDialogs;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.request.AddCardRequest;
import via.rider.frontend.request.PaymentMethodRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.analytics.model.Screen;
import via.rider.model.login.EditPaymentViewModel;
import via.rider.callbacks.ActionListener;
import via.rider.callbacks.ProgressListener;
import via.rider.config.RideConfigHolder;
import via.rider.payment.PaymentLauncher;
import via.rider.receivers.MailIntentBroadcastReceiver;
import via.rider.util.dialog.DialogQueue;

/**
 * Static helpers that build ProposalView dialogs and pass them to one shared DialogQueue instead
 * of showing them directly, so every dialog shown through this class is ordered by that single
 * queue across all activities.
 */
public class DialogUtils {

    private static final DialogQueue dialogQueue = new DialogQueue();

    private static final ViaLogger LOG = ViaLogger.getLogger(DialogUtils.class);

    /**
     * Show alert dialog for no internet connection.
     *
     * @param activity   the activity
     */
    public static void showAlert(@NonNull final Activity activity) {
        showConnectionDialog(activity, null);
    }

    /**
     * Show dialog with custom text.
     *
     * @param activity the activity
     * @param message  the message
     *
     * @return the actual Dialog that was created.
     */
    public static ProposalView showMessage(final Activity activity, final String message) {
        return showMessageWithButton(activity, message, null);
    }

    /**
     * Shows a Dialog with custom title and text and a single button.
     *
     * @param activity the activity
     * @param title    the dialog title
     * @param message  the dialog message
     * @param buttonText  the text for the button
     *
     * @return the actual Dialog that was created.
     */
    public static ProposalView showDialogWithTitle(final Activity activity, final String title, final String message,
                                                   String buttonText) {
        return showTitledMessage(activity, title, message, buttonText, null);
    }

    /**
     * Show dialog with custom text and a button to click on it, and performing a certain action.
     *
     * @param activity    the activity
     * @param message     the message
     * @param buttonClick the {@link DialogInterface.OnClickListener} for the button
     *
     * @return The actual dialog which was created.
     */
    public static ProposalView showMessageWithButton(final Activity activity, final String message,
                                                     final DialogInterface.OnClickListener buttonClick) {
        // A finishing activity cannot host a window, so no dialog is built or queued and null is
        // returned; callers must check the result before using it.
        if (activity.isFinishing()) {
            return null;
        }

        String messageToShow = message;
        // In right-to-left layouts the message is wrapped for RTL display; only this method does
        // so, the other builders set the message text unchanged.
        if (LayoutDirectionUtils.isRtl(activity)) {
            messageToShow = LayoutDirectionUtils.wrapForRtl(message);
        }

        // The full message text goes to the log at warning level on every call.
        LOG.warning("AlertDialog: showing alert dialog with message = " + messageToShow);
        final ProposalView dialog = new ProposalView(activity);
        dialog.setMessageText(messageToShow);
        // Not dismissible: the OK button is the only way out, so buttonClick, when given, is the
        // only code that runs when the user leaves.
        dialog.setDismissible(false);
        // A null buttonClick still shows the OK button; it only leaves no callback to run when it
        // is pressed.
        dialog.setPositiveButton(activity.getString(R.string.ok), buttonClick);
        DialogUtils.dialogQueue.enqueueDialog(activity, dialog);
        return dialog;
    }


    /**
     * Shows a Dialog.
     *
     * @param activity   the activity
     * @param title      the dialog title
     * @param message    the dialog message
     * @param cancelable whether or not the user can dismiss the dialog by tapping elsewhere. See {@link Dialog#setCancelable(boolean)}
     * @param positiveText  the text for the positive button
     * @param onPositive  the {@link DialogInterface.OnClickListener} for the positive button
     * @param negativeText the text for the negative button
     * @param negativeClick   the {@link DialogInterface.OnClickListener} for the negative button
     *
     * @return the actual Dialog that was created.
     */
    public static ProposalView showTitledDialog(final Activity activity, final String title,
                                                final String message,
                                                final String positiveText, final DialogInterface.OnClickListener onPositive, String negativeText, final DialogInterface.OnClickListener negativeClick, boolean cancelable) {
        if (activity.isFinishing()) {
            return null;
        }
        LOG.warning("AlertDialog: showing alert dialog with title = " + title + "; message = " + message
                + "; positive button = " + positiveText + "; negative button = " + negativeText);

        ProposalView dialog = new ProposalView(activity);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setDismissible(cancelable);
        // Null or empty button texts fall back to the localized "OK" and "Cancel" strings, so both
        // buttons are always labelled and always shown, even when their listeners are null.
        dialog.setPositiveButton(TextUtils.isEmpty(positiveText) ? activity.getString(R.string.ok) : positiveText, onPositive);
        dialog.setNegativeButton(TextUtils.isEmpty(negativeText) ? activity.getString(R.string.cancel) : negativeText, negativeClick);
        DialogUtils.dialogQueue.enqueueDialog(activity, dialog);
        return dialog;
    }

    /**
     * Show dialog with custom text and positive text.
     *
     * @param activity         the activity
     * @param message          the message
     * @param positiveText  the text for the positive button
     * @param onPositive  the {@link DialogInterface.OnClickListener} for the positive button
     *
     * @return the actual Dialog that was created.
     */
    public static ProposalView showMessageWithPositive(final Activity activity,
                                                       final String message,
                                                       final String positiveText,
                                                       final DialogInterface.OnClickListener onPositive) {
        if (activity.isFinishing()) {
            return null;
        }

        LOG.warning("AlertDialog: showing alert dialog with message = " + message + "; positive text = "
                + positiveText);
        final ProposalView dialog = new ProposalView(activity);
        dialog.setMessageText(message);
        dialog.setDismissible(false);
        // Unlike showMessageWithButton, positiveText is passed as given with no "OK" fallback, so
        // callers must supply a label.
        dialog.setPositiveButton(positiveText, onPositive);
        DialogUtils.dialogQueue.enqueueDialog(activity, dialog);
        return dialog;
    }

    /**
     * Shows a Dialog with a given title, custom message.
     *
     * @param activity             the activity
     * @param title                the title
     * @param message              the message
     * @param positiveText         the text for the positive button
     * @param onPositiveClick      the {@link DialogInterface.OnClickListener} for the positive button
     *
     * @return the actual Dialog that was created.
     */
    public static ProposalView showTitledMessage(final Activity activity, final String title,
                                                 final String message,
                                                 final String positiveText,
                                                 final DialogInterface.OnClickListener onPositiveClick) {
        if (activity.isFinishing()) {
            return null;
        }

        LOG.warning("AlertDialog: showing alert dialog with title = " + title + "; message = " + message);

        final ProposalView dialog = new ProposalView(activity);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setDismissible(false);
        dialog.setPositiveButton(positiveText, onPositiveClick);
        DialogUtils.dialogQueue.enqueueDialog(activity, dialog);
        return dialog;
    }

    /**
     * Show a dialog for the "no internet connection" message.
     *
     * @param activity   the activity
     * @param listener the listener for the OK button
     */
    public static void showConnectionDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) {
            return;
        }

        LOG.warning("AlertDialog: showing connection dialog");
        final ProposalView dialog = new ProposalView(activity);
        dialog.setMessageText(activity.getResources().getString(R.string.no_connection_error));
        dialog.setPositiveButton(activity.getString(R.string.ok), listener);
        // Not dismissible, so the user has to press OK, which runs listener when one is given.
        dialog.setDismissible(false);
        DialogUtils.dialogQueue.enqueueDialog(activity, dialog);
    }

    /**
     * Show photo options dialog.
     *
     * @param activity   the activity to show the dialog against
     * @param listener   the listener to call when user selects an option
     * @param itemsArray the items array
     */
    public static void showPhotoOptions(final Activity activity, final PhotoOptionsDialog.OptionListener listener, String[] itemsArray) {
        if (activity.isFinishing()) {
            return;
        }

        String[] items;

        // A null itemsArray falls back to the default photo_options_create array; an empty array
        // is used as given.
        if (itemsArray != null) {
            items = itemsArray;
        } else {
            items = activity.getResources().getStringArray(R.array.photo_options_create);
        }

        final PhotoOptionsDialog dialog = new PhotoOptionsDialog(activity, items, listener);
        // Not cancelable, so the dialog closes only through the listener's option handling.
        dialog.setCancelable(false);
        dialog.display();
    }

    /**
     * Shows a Dialog without a title. Empty button texts fall back to "OK" and "Cancel".
     *
     * @param activity             the activity
     * @param message              the message
     * @param positiveText the text for the positive button
     * @param onPositive   the {@link DialogInterface.OnClickListener} for the positive button
     * @param negativeText the text for the negative button
     * @param onNegative   the {@link DialogInterface.OnClickListener} for the negative button
     * @param cancelable           whether or not the user can dismiss the dialog by tapping elsewhere. See {@link Dialog#setCancelable(boolean)}
     *
     * @return the actual Dialog that was created.
     */
    public static ProposalView showMessageWithButtons(final Activity activity,
                                                      final String message,
                                                      final String positiveText,
                                                      final DialogInterface.OnClickListener onPositive,
                                                      final String negativeText,
                                                      final DialogInterface.OnClickListener onNegative,
                                                      final boolean cancelable) {
        return showTitledDialog(activity, null, message, positiveText, onPositive, negativeText, onNegative, cancelable);
    }


    /**
     * Queues a dialog the caller already configured; unlike the builders above, it does not check
     * whether the activity is finishing.
     */
    public static void showDialog(final Activity activity, final ProposalView dialog) {
        DialogUtils.dialogQueue.enqueueDialog(activity, dialog);
    }

    /**
     * Shows a loader the rider can't dismiss at once, outside the queue (the wait it stands for has
     * begun); the caller dismisses it when the work ends. The message is the window's title, which
     * accessibility services read out.
     */
    public static LoadingDialog showProgressDialog(final Activity activity, final String message) {
        if (activity.isFinishing()) {
            return null;
        }
        LOG.debug("ProgressDialog: showing progress dialog with message = " + message);
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setTitle(message);
        dialog.show();
        return dialog;
    }

    public static void onAnnouncementHandled(
            @NonNull final ActionItem activity
    ) {
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found; returns null for null
     * input or for a chain that ends in a non-Activity context, such as an application context.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Shows dialog for an phone verification error using the error information for the message and whether he can contact us.
     *
     * @param activity the activity
     * @param subject the subject of the mail (when contacting us)
     * @param pvError the error to create the dialog for, using its message and contact us details
     * @param progressListener the listener to notify when contact us will be handled (and later when done).
     * @param cancelAction the action to do when user taps cancel button
     *
     * @return the actual Dialog that was created.
     */
    public static ProposalView showPhoneVerificationError(@NonNull final Activity activity, @NonNull final String subject,
                                                          @NonNull final PhoneVerificationGeneralError pvError,
                                                          @Nullable final ProgressListener progressListener,
                                                          @NonNull final DialogInterface.OnClickListener cancelAction) {
        if (activity.isFinishing()) {
            return null;
        }

        // Contact-us flow: onStart is called before the email is composed and onFinish only after
        // the chooser has been started, so a progress indicator spans the whole hand-off.
        final DialogInterface.OnClickListener contactUs = (dialog, which) -> {
            if (progressListener != null) {
                progressListener.onStart();
            }
            // The email uses the error's contact-us body when it is present and not empty;
            // otherwise the subject parameter is used in its place.
            EmailUtil.composeContactUsEmail((ActionItem) activity, pvError.getContactUs(), pvError.getContactUs() != null && !TextUtils.isEmpty(pvError.getContactUs().getBody()) ?
                    pvError.getContactUs().getBody() : subject, intent -> {
                        final Intent mailIntentBroadcastReceiver = new Intent(FacebookSdk.getApplicationContext(), MailIntentBroadcastReceiver.class);
                        // The PendingIntent targets MailIntentBroadcastReceiver and passes its
                        // IntentSender to the chooser, so that receiver is notified of the app the
                        // user picks. FLAG_UPDATE_CURRENT with request code 18 reuses one
                        // PendingIntent and replaces its extras on each call.
                        final PendingIntent sender = PendingIntent.getBroadcast(FacebookSdk.getApplicationContext(), 18, mailIntentBroadcastReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
                        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.contact_via), sender.getIntentSender()));
                        if (progressListener != null) {
                            progressListener.onFinish();
                        }
                    }
            );
        };

        // Not cancelable: the user must choose either contact us or cancel, and cancelAction runs
        // on cancel.
        return showMessageWithButtons(activity, pvError.getMessage(), activity.getResources().getString(R.string.verify_phone_contact_us),
                contactUs, activity.getResources().getString(R.string.cancel), cancelAction, false);

    }
    
    /**
     * Shows an announcement that leads to billing. The event source is derived from the activity
     * type; other activities log with no "source" key. The optional onAnnouncementHandled runs
     * before the analytics event and before navigation.
     */
    public static void showAnnouncement(
            final ActionItem activity,
            final Announcement announcement,
            AnnouncementDialogs.Presenter presenter,
            AnnouncementDialogs.ResultCallback onAnnouncementHandled,
            View paymentMethodAddView) {

        final Map<String, String> eventData = new HashMap<>();

        if (activity instanceof MapActivity) {
            eventData.put("source", "booking");
        } else if (activity instanceof RideCreditActivity) {
            eventData.put("source", "ride_credit");
        } else if (activity instanceof ViaPassActivity) {
            eventData.put("source", "viapass");
        }

        final Dialog announcementDialog = new AnnouncementDialog(
                activity,
                presenter,
                announcement,
                new AnnouncementDialogs.ResultCallback() {
                    @Override
                    public void onConfirm() {
                        if (onAnnouncementHandled != null) {
                            onAnnouncementHandled.onConfirm();
                        }
                        // eventData is shared by both callbacks and mutated in place, so "action"
                        // overwrites any previous value each time a callback runs.
                        eventData.put("action", "billing_page");
                        AnalyticsLogger.logCustomProperty("goto_billing_announcement_interaction", MParticle.EventType.Transaction, eventData);
                        // Credit-card-only or credit-card-required setups go straight to the card
                        // editor; all others go through the payment-method flow.
                        if (DeviceUtil.isCreditCardOnly() || DeviceUtil.isCreditCardRequired()) {
                            final Intent intent = new Intent(activity, EditCreditCardActivity.class);
                            activity.launchActivity(intent);
                        } else {
                            addPaymentMethod(activity, paymentMethodAddView);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (onAnnouncementHandled != null) {
                            onAnnouncementHandled.onCancel();
                        }
                        eventData.put("action", "cancel");
                        AnalyticsLogger.logCustomProperty("goto_billing_announcement_interaction", MParticle.EventType.Transaction, eventData);
                    }
                }
        );
        // The dialog is built even for a null announcement but is shown only when the announcement
        // is non-null.
        if (announcement != null) {
            announcementDialog.show();
        }
    }


    /**
     * Web payment processors get a hosted payment page; all others open the in-app payment methods
     * screen. A missing configuration resolves to false, so the in-app screen is used.
     */
    public static void addPaymentMethod(final ActionItem activity, final View paymentMethodAddView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        boolean isWebPayment = ObjectUtils.resolveOrElse(
                ()-> activity.getConfigurationProvider().getAppConfigurationMap().isWebPaymentProcessor(), false);

        if (isWebPayment) {
            // paymentMethodAddView is made visible while the request is in flight and hidden again
            // on success or error.
            if (paymentMethodAddView != null) {
                paymentMethodAddView.setVisibility(View.VISIBLE);
            }
            new PaymentMethodRequest(
                    activity.getClientDetails(),
                    "",
                    activity.getCityId(),
                    "add_payment_method",
                    LocaleUtils.getLocale(activity),
                    null,
                    error -> {
                        if (paymentMethodAddView != null) {
                            paymentMethodAddView.setVisibility(View.GONE);
                        }
                        activity.handleApiError(error, null);
                        LOG.error(DialogUtils.class.getSimpleName() + ".addPaymentMethod.onError", error);
                    },
                    paymentRequestDetails -> {
                        if (paymentMethodAddView != null) {
                            paymentMethodAddView.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(paymentRequestDetails.getUrl())) {

                            // The listener is registered before the payment page launches, so a
                            // billing id returned from the web flow is then added as a card
                            // through AddCardRequest, and the result goes to EditPaymentViewModel.
                            RideConfigHolder.getInstance().setConfig(new ActionListener() {
                                @Override
                                public void onAction(ActionItem activity, String billingInfoId,
                                                 String billTypeStr,
                                                 boolean isGoogleWallet,
                                                 View progressView, String source) {
                                    PaymentMethodType paymentMethodType = PaymentMethodType.forValue(billTypeStr);

                                    // Only the payment type and billingInfoId are filled in; the
                                    // other fields are null, false or 0 because the web processor
                                    // already holds the card data.
                                    PaymentMethodDetails2 setupMapiPaymentMethod =
                                            new PaymentMethodDetails2(paymentMethodType, null, null, false, 0L, billingInfoId, null, null, false);

                                    new AddCardRequest(activity.getCredentials(), activity.getCityId(), activity.getClientDetails(), setupMapiPaymentMethod, DeviceUtil.getCurrentPersona().getPersonaId(), (billingInfo) -> {
                                        ViewModelProviders.of(activity).get(EditPaymentViewModel.class).onEditPaymentSuccess(activity, billingInfo, false, null, source, true, Screen.NotAvailable);
                                    }, (error) -> {
                                        ViewModelProviders.of(activity).get(EditPaymentViewModel.class).onEditPaymentError(activity, error, setupMapiPaymentMethod, null, progressView, source, Screen.NotAvailable);
                                    }).send();

                                }

                                @Override
                                public void onDismiss() { }
                            });

                            PaymentLauncher paymentLauncher = new PaymentLauncher();
                            paymentLauncher.setActivity(activity);
                            paymentLauncher.setWebDetails(paymentRequestDetails);
                            paymentLauncher.setPersonaId(DeviceUtil.getCurrentPersona().getPersonaId().longValue());
                            paymentLauncher.setScreen(Screen.NotAvailable);
                            Intent intent = paymentLauncher.build();
                            // Request code 14 is shared with openPaymentMethods, so result
                            // handling in the activity sees both flows under the same code.
                            activity.launchActivityForResult(intent, 14);

                        } else {
                            // A response with an empty URL cannot be opened, so the generic server
                            // error is shown.
                            showMessage(activity, activity.getString(R.string.error_server));
                        }
                    }).send();
        } else {
            openPaymentMethods(activity);
        }
    }

    private static void openPaymentMethods(final ActionItem activity) {
        AnalyticsUtils.logUiEvent(UiEventType.TAP, "ADD_PAYMENT_METHOD");
        final Intent intent = new Intent(activity, EditPaymentMethodsActivity.class);
        // The extras carry the current persona id, the session's user profile and
        // Screen.NotAvailable as the source screen.
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", DeviceUtil.getCurrentPersona().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", ViaRiderApplication.getInstance().getSession().getAccount());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", Screen.NotAvailable);
        activity.launchActivityForResult(intent, 14);
    }

}
