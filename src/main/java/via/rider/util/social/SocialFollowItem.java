/*
 * Describes each followable social network by its icon, view id, network name and TalkBack label,
 * and opens the account's profile from a SocialLink. openProfile prefers the network's own app
 * when a page id is set and that app is installed. Otherwise it opens the link's URL with
 * ACTION_VIEW. It catches nothing, so launch failures reach the caller.
 */
package via.rider.util.social;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ActionItem;
import via.rider.frontend.entity.social.SocialLink;
import via.rider.util.PackageUtils;

public abstract class SocialFollowItem {
	/**
	 * Server link data, whose page id chooses between the in-app route and the plain URL.
	 */
	final SocialLink info;

	/**
	 * Package-private, so instances are created only within via.rider.util.social, for example by
	 * SocialFollowFactory.
	 */
	SocialFollowItem(SocialLink info) {
		this.info = info;
	}

	@DrawableRes
	public abstract int getIconRes();

	/**
	 * The id of the ImageView holding the icon in the social follow view
	 */
	public abstract int getViewId();

	public abstract String getNetworkName();
	
	public abstract String getTalkbackLabel();

	/**
	 * Declared to throw Throwable so that startActivity failures, such as
	 * ActivityNotFoundException when nothing handles the URI, propagate to the caller.
	 */
	public abstract void openProfile(ActionItem ctx) throws Throwable;
	
	// region Implementations ===================================
	
	public static class TwitterFollow extends SocialFollowItem {
		public TwitterFollow(SocialLink info) {
			super(info);
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_support_follow_twitter;
		}

		@Override
		public int getViewId() {
			return R.id.ivFollowTwitter;
		}

		@Override
		public String getNetworkName() {
			return "Twitter";
		}

		@Override
		public String getTalkbackLabel() {
			// The label is read through the application instance, so it needs no Context argument.
			String res = ViaRiderApplication.getInstance().getString(R.string.talkback_follow_us_on_twitter);
			return res;
		}

		@Override
		public void openProfile(ActionItem ctx) throws Throwable {
			// An empty or null page id goes straight to the URL. Otherwise the Twitter app is
			// targeted only if it is installed. For page id 123, the app URI ends in user_id=123
			// and is pinned to the Twitter package, so no other handler receives it.
			if (TextUtils.isEmpty(info.getPageId())) {
				Uri uri = Uri.parse(info.getUrl());
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else {
				if (PackageUtils.isAppInstalled(ctx, "com.twitter.android")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("twitter://user?user_id=" + info.getPageId()));
					intent.setPackage("com.twitter.android");
					ctx.startActivity(intent);
				} else {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
				}
			}
		}
	}

	public static class FacebookFollow extends SocialFollowItem {
		public FacebookFollow(SocialLink info) {
			super(info);
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_support_follow_facebook;
		}

		@Override
		public int getViewId() {
			return R.id.ivFollowFacebook;
		}

		@Override
		public String getNetworkName() {
			return "Facebook";
		}

		@Override
		public String getTalkbackLabel() {
			String res = ViaRiderApplication.getInstance().getString(R.string.talkback_follow_us_on_facebook);
			return res;
		}

		@Override
		public void openProfile(ActionItem ctx) throws Throwable {
			// Same routing as Twitter, using the fb page scheme with the page id appended and
			// restricted to the Facebook app package.
			if (TextUtils.isEmpty(info.getPageId())) {
				Uri uri = Uri.parse(info.getUrl());
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else {
				if (PackageUtils.isAppInstalled(ctx, "com.facebook.katana")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + info.getPageId()));
					intent.setPackage("com.facebook.katana");
					ctx.startActivity(intent);
				} else {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
				}
			}
		}
	}

	public static class InstagramFollow extends SocialFollowItem {
		public InstagramFollow(SocialLink info) {
			super(info);
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_support_follow_instagram;
		}

		@Override
		public int getViewId() {
			return R.id.ivFollowInstagram;
		}

		@Override
		public String getNetworkName() {
			return "Instagram";
		}

		@Override
		public String getTalkbackLabel() {
			String res = ViaRiderApplication.getInstance().getString(R.string.talkback_follow_us_on_instagram);
			return res;
		}

		@Override
		public void openProfile(ActionItem ctx) throws Throwable {
			if (TextUtils.isEmpty(info.getPageId())) {
				Uri uri = Uri.parse(info.getUrl());
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else {
				// The installed-app route uses an Instagram web profile path with the page id
				// appended, but sets the Instagram package so the app handles it instead of a
				// browser.
				if (PackageUtils.isAppInstalled(ctx, "com.instagram.android")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://instagram.com/_u/" + info.getPageId()));
					intent.setPackage("com.instagram.android");
					ctx.startActivity(intent);
				} else {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
				}
			}
		}
	}
	
	// endregion
}
