/*
 * Defines one share channel per subclass (SMS, email, WhatsApp, Facebook, Twitter and the system
 * chooser), each pairing its view ids, string and icon resources with a share action built from
 * the wrapped ShareInfo. A caller gets an item from ShareFactory, uses the resource getters to
 * build its button, then calls share with the hosting ActionItem. Every share method first calls
 * logReferral, then builds an Intent or SDK dialog. SMS, email and WhatsApp text passes through
 * resolveMessage, which substitutes referral-code text when the server text is empty. SMS, email,
 * WhatsApp and Facebook catch launch failures and show a message through DialogUtils.
 */
package via.rider.util.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import c.e.a.a.e.g_2;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.mparticle.MParticle;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ActionItem;
import via.rider.frontend.entity.social.ShareInfo;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.util.AnalyticsUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PackageUtils;

public abstract class ShareItem {
	/**
	 * Server-provided share content, read by each subclass's share method.
	 */
	final ShareInfo info;

	public ShareItem(ShareInfo info) {
		this.info = info;
	}

	/**
	 * The id of the button for this share method
	 */
	public abstract int getButtonId();

	/**
	 * The id of the ImageView holding the icon for this share method
	 */
	public abstract int getViewId();

	@StringRes
	public abstract int getNameRes();

	@DrawableRes
	public abstract int getIconRes();
	
	/**
	 * @return The name of the sharing method
	 */
	public abstract String getName();

	/**
	 * Title for accessibility purposes
	 */
	@StringRes
	public abstract int getTitleRes();

	/**
	 * Records two analytics events. The first is a custom InitiateReferral Social event with the
	 * channel and a Y/N during_ride flag; the second is an AnalyticsUtils.logEvent call with
	 * g_2.SHARE and COPY_REFERRAL_CODE. For example, channel sms with duringRide true sends
	 * channel=sms and during_ride=Y.
	 */
	final void logReferral(ActionItem trustedContext, String channel, boolean duringRide) {
		HashMap<String, String> analyticsDetails = new HashMap<String, String>();
		analyticsDetails.put("channel", channel);
		analyticsDetails.put( "during_ride", duringRide ? "Y" : "N" );
		AnalyticsLogger.logCustomProperty("InitiateReferral", MParticle.EventType.Social, analyticsDetails);
		
		AnalyticsUtils.logEvent(g_2.SHARE, "COPY_REFERRAL_CODE");
	}
	
    /**
     * Non-empty shareText is returned unchanged. Null or empty text instead formats the
     * refer_friend_fallback_body string with the rider's referral code, read from the account
     * repository. If no account or rider account is loaded, the code passed to the format is
     * empty.
     */
    final String resolveMessage(Context ctx, String shareText) {
		if (TextUtils.isEmpty(shareText)) {
			AccountResponse acc = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
			String referralCode = (acc == null || acc.getRiderAccount() == null)
					? ""
					: acc.getRiderAccount().getReferralCode();
			return String.format(ctx.getResources().getString(R.string.refer_friend_fallback_body), referralCode);
		} else {
			return shareText;
		}
	}
	
	/**
	 * Launches this channel's sharing flow from the given activity. In every subclass, duringRide
	 * is used only for the analytics flag sent by logReferral.
	 */
	public abstract void share(ActionItem ctx /*activity*/, boolean duringRide);
	
	// region Implementations ===========================

	public static class SmsShare extends ShareItem {

		public SmsShare(ShareInfo info) {
			super(info);
		}

		@Override
		public int getButtonId() {
			return R.id.share_via_sms;
		}

		@Override
		public int getViewId() {
			return R.id.ivShareSMS;
		}

		@Override
		public int getNameRes() {
			return R.string.text;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_share_text;
		}

		@Override
		public String getName() {
			return "SMS";
		}

		@Override
		public int getTitleRes() {
			return R.string.talkback_share_via_sms;
		}

		@Override
		public void share(ActionItem ctx, boolean duringRide) {
			logReferral(ctx, "sms", duringRide);
			
			// ActivityNotFoundException means no app handles SMS and gets its own message. Any
			// other failure shows the general sharing error.
			try {
				// smsto: with no recipient leaves the recipient to the messaging app. The text
				// travels in the sms_body extra.
				Uri uri = Uri.parse("smsto:");
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
				smsIntent.putExtra("sms_body", resolveMessage(ctx, info.getShareMessage()));
				smsIntent.putExtra("compose_mode", true);
				ctx.startActivity(smsIntent);
			} catch (ActivityNotFoundException e) {
				DialogUtils.showMessage(ctx, ctx.getString(R.string.error_no_sendsms_activity));
			} catch (Exception e) {
				DialogUtils.showMessage(ctx, ctx.getString(R.string.general_sharing_exception));
			}
		}
	}

	public static class EmailShare extends ShareItem {

		public EmailShare(ShareInfo info) {
			super(info);
		}

		@Override
		public int getButtonId() {
			return R.id.share_via_email;
		}

		@Override
		public int getViewId() {
			return R.id.ivShareEmail;
		}

		@Override
		public int getNameRes() {
			return R.string.email;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_share_email;
		}

		@Override
		public String getName() {
			return "Email";
		}

		@Override
		public int getTitleRes() {
			return R.string.talkback_share_via_email;
		}

		@Override
		public void share(ActionItem ctx, boolean duringRide) {
			logReferral(ctx, "email", duringRide);

			// The body goes through resolveMessage, so an empty email body falls back to the
			// referral text. The subject falls back only when it is null; an empty subject is sent
			// as is.
			String message = resolveMessage(ctx, info.getEmailBody()),
				subject = info.getEmailSubject();


			if (subject == null) {
				Resources resources = ctx.getResources();
				subject = resources.getString(R.string.refer_friend_fallback_subject);
			}
			
			// ACTION_SENDTO with a mailto: URI that has no address limits handlers to email apps
			// and leaves the recipient blank. FLAG_ACTIVITY_NEW_TASK starts the composer in a new
			// task.
			try {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, message);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				DialogUtils.showMessage(ctx, ctx.getString(R.string.error_no_sendmail_activity));
			} catch (Exception e) {
				DialogUtils.showMessage(ctx, ctx.getString(R.string.general_sharing_exception));
			}
		}
	}

	public static class WhatsappShare extends ShareItem {

		public WhatsappShare(ShareInfo info) {
			super(info);
		}

		@Override
		public int getButtonId() {
			return R.id.share_via_whatsapp;
		}

		@Override
		public int getViewId() {
			return R.id.ivShareWhatsapp;
		}

		@Override
		public int getNameRes() {
			return R.string.whatsapp;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_share_whatapp;
		}

		@Override
		public String getName() {
			return "Whatsapp";
		}

		@Override
		public int getTitleRes() {
			return R.string.talkback_share_via_whatsapp;
		}

		@Override
		public void share(ActionItem ctx, boolean duringRide) {
			logReferral(ctx, "whatsapp", duringRide);

			// Checks for the WhatsApp package before launching. When it is missing, the user sees
			// the same whatsapp_sharing_exception message as when the launch finds no handler.
			if (PackageUtils.isAppInstalled(ctx, "com.whatsapp")) {
				try {
					// The resolved message is appended to the whatsapp send URI as its text query
					// parameter.
					Uri uri = Uri.parse("whatsapp://send?text=" + resolveMessage(ctx, info.getShareMessage()));
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					DialogUtils.showMessage(ctx, ctx.getString(R.string.whatsapp_sharing_exception));
				} catch (Exception e) {
					DialogUtils.showMessage(ctx, ctx.getString(R.string.general_sharing_exception));
				}
			} else {
				//whatsapp isn't installed
				DialogUtils.showMessage(ctx, ctx.getString(R.string.whatsapp_sharing_exception));
			}
		}
	}

	public static class FacebookShare extends ShareItem {
		public FacebookShare(ShareInfo info) {
			super(info);
		}

		@Override
		public int getButtonId() {
			return R.id.share_via_facebook;
		}

		@Override
		public int getViewId() {
			return R.id.ivShareFacebook;
		}

		@Override
		public int getNameRes() {
			return R.string.facebook;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_share_facebook;
		}

		@Override
		public String getName() {
			return "Facebook";
		}

		@Override
		public int getTitleRes() {
			return R.string.talkback_share_via_fb;
		}

		@Override
		public void share(ActionItem ctx, boolean duringRide) {
			logReferral(ctx, "facebook", duringRide);

			FacebookDialogBase<ShareContent, Object> shareDialog = new com.facebook.share.widget.ShareDialog(ctx);
			// The SDK dialog is preferred: when it can show link content, it posts the
			// getFacebookWithPromoCode link with the share message as the quote. Otherwise the
			// code falls back to the Facebook app's own share handlers. If none of those starts,
			// it opens the share URL with ACTION_VIEW.
			if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
				builder.setQuote(info.getShareMessage());
				builder.setContentUrl(Uri.parse(getPromoMessage()));
				shareDialog.show(builder.build());
			} else {
				try {
					shareViaFacebookApp(ctx);
				} catch (ActivityNotFoundException e) {
					openFacebookUrl(ctx);
				} catch (Exception e) {
					DialogUtils.showMessage(ctx, ctx.getString(R.string.general_sharing_exception));
				}
			}
		}

		private String getUrl() {
			return info.getShareUrl();
		}

		/**
		 * Any exception from parsing or launching the share URL ends in the general_sharing_error
		 * message instead of propagating.
		 */
		private void openFacebookUrl(ActionItem ctx) {
			try {
				Uri uri = Uri.parse(getUrl());
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
				DialogUtils.showMessage(ctx, ctx.getString(R.string.general_sharing_error));
			}
		}

		private String getPromoMessage() {
			return info.getFacebookWithPromoCode();
		}

		/**
		 * Shares through the Facebook app's share intent handlers directly.
		 */
		private void shareViaFacebookApp(ActionItem ctx) {
			// Candidates are tried in the order added, and the first one that starts ends the
			// search.
			final String PACKAGE = "com.facebook.katana";
			LinkedList<String> classCandidates = new LinkedList<>();
			classCandidates.add("com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
			classCandidates.add("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
			classCandidates.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");

			tryShareIntents(ctx, PACKAGE, classCandidates, info.getShareMessage());
		}

		/**
		 * Tries to share using one of the given compatible classnames.
		 */
		private void tryShareIntents(Activity ctx, String packageName, List<String> classCandidates, String message) {
			// Each candidate gets an explicit ACTION_SEND text/plain intent; an exception is
			// printed and the next candidate is tried. Only when all fail does it throw
			// ActivityNotFoundException, which share catches to fall back to the URL. An empty
			// list throws at once.
			for (String className : classCandidates) {
				try {
					Intent intent = new Intent();
					intent.setClassName(packageName, className);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, message);
					ctx.startActivity(intent);
					return; //success
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			throw new ActivityNotFoundException("No matching activity found");
		}
	}

	public static class TwitterShare extends ShareItem {

		public TwitterShare(ShareInfo info) {
			super(info);
		}

		@Override
		public int getButtonId() {
			return R.id.share_via_Twitter;
		}

		@Override
		public int getViewId() {
			return R.id.ivShareTwitter;
		}

		@Override
		public int getNameRes() {
			return R.string.twitter;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_share_twitter;
		}

		@Override
		public String getName() {
			return "Twitter";
		}

		@Override
		public int getTitleRes() {
			return R.string.twitter;
		}

		@Override
		public void share(ActionItem ctx, boolean duringRide) {
			logReferral(ctx, "twitter", duringRide);

			// Uses getMessage rather than resolveMessage, so the fallback is twitter_share_text
			// with no referral code. Exceptions from the composer are not caught here.
			TweetComposer.Builder builder = new TweetComposer.Builder(ctx);
			builder.text(getMessage(ctx));
			builder.show();
		}

		private String getMessage(Context ctx) {
			String message;
			if (TextUtils.isEmpty(info.getShareMessage())) {
				message = ctx.getResources().getString(R.string.twitter_share_text);
			} else {
				message = info.getShareMessage();
			}
			return message;
		}
	}
	
	public static class NativeShare extends ShareItem {

		public NativeShare(ShareInfo info) {
			super(info);
		}

		@Override
		public int getButtonId() {
			return R.id.share_via_general;
		}

		@Override
		public int getViewId() {
			return R.id.ivShareGeneral;
		}

		@Override
		public int getNameRes() {
			return R.string.share_general;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_share_general;
		}

		@Override
		public String getName() {
			return "Native";
		}
		
		@Override
		public int getTitleRes() {
			return R.string.talkback_share_via_system_options;
		}

		@Override
		public void share(ActionItem ctx, boolean duringRide) {
			logReferral(ctx, "general", duringRide);
			
			// Sends the share message unchanged to a system chooser titled share_using. Unlike
			// most other channels, it applies no fallback text and catches no exceptions.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, info.getShareMessage());
			ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share_using)));
		}
	}

	// endregion
}
