package via.rider.repository;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.util.DeviceUtil;

/**
 * The feature toggles are kept as the server sent them and read back by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureToggleRepositoryTest {

    @Test
    public void togglesAndSupportedPaymentMethodsComeFromTheLastResponse() {
        FeatureToggleRepository repository = new FeatureToggleRepository(RuntimeEnvironment.getApplication());
        // before the server answered nothing is on and nothing is blocked
        assertFalse(repository.isShowTravelReasonPopup());
        assertFalse(DeviceUtil.isPaymentMethodBlocked(PaymentMethodType.PAYPAL));

        Map<String, Boolean> toggles = new HashMap<>();
        toggles.put(FeatureToggleRepository.SHOW_TRAVEL_REASON_POPUP, true);
        toggles.put(FeatureToggleRepository.PRESCHEDULING_V3, false);
        repository.save(new FeatureToggleResponse("uuid", toggles,
                Arrays.asList(PaymentMethodType.CREDIT_CARD.getServerName(), PaymentMethodType.GOOGLE_PAY.getServerName())));

        FeatureToggleRepository reread = new FeatureToggleRepository(RuntimeEnvironment.getApplication());
        assertTrue(reread.isShowTravelReasonPopup());
        assertFalse(reread.isPreschedulingV3Enabled());
        // a toggle the server did not send is off
        assertFalse(reread.shouldVerifyWith3ds());
        // a method missing from the supported list is blocked
        assertTrue(DeviceUtil.isPaymentMethodBlocked(PaymentMethodType.PAYPAL));
        assertFalse(DeviceUtil.isPaymentMethodBlocked(PaymentMethodType.GOOGLE_PAY));
        assertFalse(DeviceUtil.isCreditCardOnly());
    }
}
