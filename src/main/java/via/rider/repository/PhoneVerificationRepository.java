package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The phone number (E.164) the rider last verified with a code on this device.
 */
public class PhoneVerificationRepository extends BaseRepository {

    private static final String PHONE_VERIFICATION_PREFS = "via.rider.repository.PHONE_VERIFICATION_PREFS";
    private static final String VERIFIED_PHONE = "via.rider.repository.VERIFIED_PHONE";

    public PhoneVerificationRepository(Context context) {
        super(context, PHONE_VERIFICATION_PREFS);
    }

    public void setVerifiedPhone(String phone) {
        setString(VERIFIED_PHONE, phone);
    }
}
