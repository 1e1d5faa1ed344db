/*
 * Maps a SocialLink's type string to the Twitter, Facebook or Instagram follow item built around
 * it. Any other type is logged as a warning and returns null.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.social.SocialLink;
import via.rider.infra.logging.ViaLogger;

public class SocialFollowFactory {
	protected static final ViaLogger logger = ViaLogger.getLogger(ShareFactory.class);

	@Nullable
	public static SocialFollowItem create(SocialLink info) {
		// A null type throws NullPointerException from the String switch.
		switch (info.getType()) {
		case "Twitter":
			return new SocialFollowItem.TwitterFollow(info);
		case "Facebook":
			return new SocialFollowItem.FacebookFollow(info);
		case "Instagram":
			return new SocialFollowItem.InstagramFollow(info);
		}
		logger.warning("Social Implementation Missing for Type: " + info.getType());
		return null;
	}
}
