/*
 * Callback for a scheduling result. The date and time parts and the payment options may each be
 * null, but method is required, and onComplete signals the end.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.booking.ride.PaymentOption;

public interface ScheduleListener {

    void onScheduled(@Nullable final Integer year, @Nullable final String month, @Nullable final List<PaymentOption> day,
                     @Nullable Integer time, @Nullable Integer hour, @Nullable String minutes, @Nullable String seconds,
                     @NonNull final String method, @Nullable Boolean asap);

    void onComplete();

}
