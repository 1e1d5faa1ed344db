package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.SingleEmitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that passes the received response value or the failure
 * on to the given single emitter.
 */
class NonceResponseCallback implements Callback<String> {

    final SingleEmitter emitter;

    //region Constructors

    NonceResponseCallback(CreditGuardPaymentMethod creditGuardPaymentMethod, SingleEmitter emitter) {
        this.emitter = emitter;
    }

    //endregion Constructors

    @Override
    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        // Emits the response body as is for a successful HTTP status; otherwise fails the single.
        if (!response.isSuccessful()) {
            emitter.onError(new RuntimeException("HTTP " + response.code() + " " + response.message()));
            return;
        }
        emitter.onSuccess(response.body());
    }

    @Override
    public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
        // Network or conversion failures fail the single.
        emitter.onError(throwable);
    }
}
