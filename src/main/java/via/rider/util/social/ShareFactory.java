/*
 * Maps a ShareInfo's type string to the matching ShareItem subclass built around that ShareInfo.
 * Unknown types are logged and yield null, so callers must check the result.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.social.ShareInfo;
import via.rider.infra.logging.ViaLogger;

public class ShareFactory {
	protected static final ViaLogger logger = ViaLogger.getLogger(ShareFactory.class);

	@Nullable
	public static ShareItem create(ShareInfo info) {
		// Matching is exact and case-sensitive. A null type makes the String switch throw
		// NullPointerException.
		switch (info.getType()) {
		case "SMS":
			return new ShareItem.SmsShare(info);
		case "Email":
			return new ShareItem.EmailShare(info);
		case "Whatsapp":
			return new ShareItem.WhatsappShare(info);
		case "Facebook":
			return new ShareItem.FacebookShare(info);
		case "Twitter":
			return new ShareItem.TwitterShare(info);
		case "Native":
			return new ShareItem.NativeShare(info);
		}
		
		logger.warning("Social Implementation Missing for Type: " + info.getType());
		return null;
	}
}
