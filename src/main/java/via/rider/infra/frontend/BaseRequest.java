/*
 * Each instance owns one request body and, once sent, the latest Retrofit call made from it; a
 * retry replaces that call with a clone while mRetryCount counts the attempts. Callers set the
 * listeners, retry policy and failure investigation before send(), since the callbacks read them
 * when the answer arrives. The cancel flag is shared by cancel(), the network callback and the
 * runnables posted to the main thread. Error bodies go through the static parseError, which uses
 * no instance state.
 */
package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CannotUpdateCreditCardError;
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.EmailVerificationError;
import via.rider.frontend.error.NoAlternativeCreditCardError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.OriginDestinationInDifferentAirports;
import via.rider.frontend.error.OriginDestinationInSameAirport;
import via.rider.frontend.error.OriginInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.PaymentMethodNotSupported;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.error.PreScheduleProposalFailed;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.ProposalAcceptanceRefused;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.VoucherCodeError;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.frontend.timeout.TimeoutMonitorCoordinator;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * One call of the backend. A subclass builds its request body from its constructor's arguments
 * and names the API method in {@link #createCall}; send() enqueues the call and hands the parsed
 * answer to the response listener, or an {@link APIError} to the error listener, on the main
 * thread. An answer that is not 2xx becomes the APIError subclass its body names (see
 * {@link ErrorResponse}); a 401 without a known type is an {@link AuthError}. A call that got no
 * answer is sent again as often as its retry policy allows; when it finally timed out, the timeout
 * monitors test the network and report it with the request's failure investigation.
 *
 * @param <Response> type of the parsed answer
 * @param <Request>  type of the request body
 */
public abstract class BaseRequest<Response, Request> {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRequest.class);

    /**
     * A lenient reader for error bodies: unknown fields are ignored and unknown enum values become
     * null, so a body with extra fields or new values still parses instead of falling into the
     * unreadable branch of parseError.
     */
    private static final ObjectMapper ERROR_READER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);

    /**
     * Maps the "type" string of an error body to the constructor of its APIError subclass. Keys
     * match exactly and are case-sensitive. The static block fills the map once, and it is only
     * read after that. A type not listed here yields a plain APIError, or an AuthError on a 401.
     */
    private static final Map<String, Function<ErrorResponse, APIError>> ERROR_TYPES = new HashMap<>();

    static {
        ERROR_TYPES.put("AirportServiceInactive", AirportServiceInactive::new);
        ERROR_TYPES.put("AuthError", AuthError::new);
        ERROR_TYPES.put("CannotUpdateCreditCardError", CannotUpdateCreditCardError::new);
        ERROR_TYPES.put("CantProposalSmallVanWithCommuterBenefitsError", CantProposalSmallVanWithCommuterBenefitsError::new);
        ERROR_TYPES.put("CreditCardInvalid", CreditCardInvalid::new);
        ERROR_TYPES.put("DoubleBookingError", DoubleBookingError::new);
        ERROR_TYPES.put("EmailVerificationError", EmailVerificationError::new);
        ERROR_TYPES.put("NoAlternativeCreditCardError", NoAlternativeCreditCardError::new);
        ERROR_TYPES.put("NoSuchRide", NoSuchRide::new);
        ERROR_TYPES.put("OriginDestinationInDifferentAirports", OriginDestinationInDifferentAirports::new);
        ERROR_TYPES.put("OriginDestinationInSameAirport", OriginDestinationInSameAirport::new);
        ERROR_TYPES.put("OriginInvalid", OriginInvalid::new);
        ERROR_TYPES.put("PaymentError", PaymentError::new);
        ERROR_TYPES.put("PaymentMethodNotSupported", PaymentMethodNotSupported::new);
        ERROR_TYPES.put("PhoneVerificationGeneralError", PhoneVerificationGeneralError::new);
        ERROR_TYPES.put("PhoneVerificationUserError", PhoneVerificationUserError::new);
        ERROR_TYPES.put("PreScheduleProposalFailed", PreScheduleProposalFailed::new);
        ERROR_TYPES.put("PrescheduledRideError", PrescheduledRideError::new);
        ERROR_TYPES.put("PrescheduledRideOverbookingError", PrescheduledRideOverbookingError::new);
        ERROR_TYPES.put("PrescheduledRideTimeslotError", PrescheduledRideTimeslotError::new);
        ERROR_TYPES.put("ProposalAcceptanceRefused", ProposalAcceptanceRefused::new);
        ERROR_TYPES.put("RideRequestRefused", RideRequestRefused::new);
        ERROR_TYPES.put("RideStatusError", RideStatusError::new);
        ERROR_TYPES.put("ServiceInactiveError", ServiceInactiveError::new);
        ERROR_TYPES.put("SubscriptionRequiredError", SubscriptionRequiredError::new);
        ERROR_TYPES.put("TException", TException::new);
        ERROR_TYPES.put("VoucherCodeError", VoucherCodeError::new);
    }

    /**
     * Bound to the main looper, so both listeners run on the main thread whatever thread the
     * Retrofit callback arrives on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Request mRequest;
    /**
     * Set by the constructor or replaced by send(listeners); while it is null, a successful answer
     * is dropped.
     */
    private ResponseListener<? super Response> mResponseListener;
    private ErrorListener mErrorListener;
    private RequestFailureInvestigation mFailureInvestigation;
    private RetryPolicy mRetryPolicy;
    /**
     * The attempt in flight; each retry swaps in its clone, so cancel() and isExecuted() look at
     * the latest one.
     */
    private Call<? extends Response> mCall;
    /**
     * Retries made since the last send(), which resets it to 0; it is also handed to the timeout
     * monitors.
     */
    private int mRetryCount;
    /**
     * Volatile because cancel() writes it on the caller's thread while the callbacks and posted
     * runnables read it on other threads.
     */
    private volatile boolean mCancelled;

    protected BaseRequest(Request request) {
        this(request, null, null);
    }

    protected BaseRequest(Request request, ResponseListener<? super Response> responseListener, ErrorListener errorListener) {
        this.mRequest = request;
        this.mResponseListener = responseListener;
        this.mErrorListener = errorListener;
    }

    /**
     * Builds the call of this request's endpoint for the given body.
     */
    protected abstract Call<? extends Response> createCall(Request request);

    /**
     * The API the calls go through, as APIManager built it.
     */
    protected static <Api> Api getApi(Class<Api> apiClass) {
        return APIManager.getInstance().getApi(apiClass);
    }

    public Request getRequest() {
        return mRequest;
    }

    /**
     * Names the place that sent the request, for the report made when it fails.
     */
    public BaseRequest<Response, Request> setFailureInvestigation(RequestFailureInvestigation failureInvestigation) {
        this.mFailureInvestigation = failureInvestigation;
        return this;
    }

    public BaseRequest<Response, Request> setRetryPolicy(RetryPolicy retryPolicy) {
        this.mRetryPolicy = retryPolicy;
        return this;
    }

    public void send(ResponseListener<? super Response> responseListener, ErrorListener errorListener) {
        this.mResponseListener = responseListener;
        this.mErrorListener = errorListener;
        send();
    }

    /**
     * Resets the cancel flag and the retry count and builds a fresh call from the same body, so a
     * finished or cancelled request can be sent again.
     */
    public void send() {
        mCancelled = false;
        mRetryCount = 0;
        enqueue(createCall(mRequest));
    }

    /**
     * Stops the call; neither listener hears of it afterwards.
     */
    public void cancel() {
        // The flag is set before the call is cancelled, so an answer already posted to the main
        // thread is dropped when its runnable checks the flag.
        mCancelled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isExecuted() {
        return mCall != null && mCall.isExecuted();
    }

    private <T extends Response> void enqueue(Call<T> call) {
        mCall = call;
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // True for any 2xx; the body may be null (for example on a 204) and is handed to
                // the listener as it is.
                if (response.isSuccessful()) {
                    deliverResponse(response.body());
                } else {
                    deliverError(parseError(response.code(), response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // A call stopped by cancel() ends here; returning skips both the retry and the
                // error delivery.
                if (call.isCanceled()) {
                    return;
                }
                // With getMaxRetries() of 2, the first failure makes the count 1 and the second
                // makes it 2. The third failure finds 2 < 2 false and reports the error, so there
                // are three attempts in all. Without a policy, no retry is made.
                if (mRetryPolicy != null && mRetryCount < mRetryPolicy.getMaxRetries()) {
                    mRetryCount++;
                    LOGGER.warning("retry " + mRetryCount + " of " + call.request().url() + " after " + throwable);
                    // A Retrofit Call can be executed only once, so a clone carrying the same
                    // request is enqueued, and it replaces mCall.
                    enqueue(call.clone());
                    return;
                }
                APIManager apiManager = APIManager.getInstance();
                LOGGER.error("request failed: " + call.request().url()
                        + (apiManager != null ? ", last state " + apiManager.getLastStateForCall(call) : "")
                        + (mFailureInvestigation != null ? ", sent from " + mFailureInvestigation.getAnalyticsParams() : ""), throwable);
                // InterruptedIOException covers socket timeouts, because SocketTimeoutException
                // extends it; other failures, such as an unknown host, skip the network tests.
                if (throwable instanceof InterruptedIOException) {
                    new TimeoutMonitorCoordinator(call.request().url(), mFailureInvestigation, throwable, mRetryCount).runTimeoutTests();
                }
                // The throwable is kept as the cause, so a listener can still tell a timeout from
                // other failures.
                APIError error = new APIError(throwable.getMessage());
                error.initCause(throwable);
                deliverError(error);
            }
        });
    }

    private void deliverResponse(Response response) {
        // The cancel flag is checked when the runnable runs, not when it is posted, so a late
        // cancel() still stops delivery.
        mMainHandler.post(() -> {
            if (!mCancelled && mResponseListener != null) {
                mResponseListener.onResponse(response);
            }
        });
    }

    private void deliverError(APIError error) {
        mMainHandler.post(() -> {
            if (!mCancelled && mErrorListener != null) {
                mErrorListener.onErrorResponse(error);
            }
        });
    }

    /**
     * Turns a non-2xx answer into the APIError its body names. A body that can't be read still
     * gives an APIError (an AuthError for 401).
     */
    static APIError parseError(int httpCode, ResponseBody errorBody) {
        ErrorResponse error = null;
        if (errorBody != null) {
            try {
                // string() reads the whole body and closes it, so the body can't be read a second
                // time.
                error = ERROR_READER.readValue(errorBody.string(), ErrorResponse.class);
            } catch (IOException | RuntimeException e) {
                // Reached on an I/O error or a RuntimeException, so a malformed body still yields
                // an APIError instead of throwing out of the callback.
                LOGGER.warning("unreadable error body for HTTP " + httpCode + ": " + e);
            }
        }
        if (error == null) {
            // An empty ErrorResponse, so the steps below need no null checks; its type and message
            // are null.
            error = new ErrorResponse(null, null, null, null, null, null, null);
        }
        // For example, type "NoSuchRide" with a 404 gives a NoSuchRide, and type "Other" with a
        // 401 gives an AuthError. Type "Other" with a 500 gives a plain APIError carrying the
        // body's message, frontend error and announcement. An unreadable body with a 500 gives an
        // APIError whose message is null.
        Function<ErrorResponse, APIError> type = error.getType() != null ? ERROR_TYPES.get(error.getType()) : null;
        // A known type wins over the status code: type "PaymentError" on a 401 still gives a
        // PaymentError.
        if (type == null && httpCode == 401) {
            type = AuthError::new;
        }
        return type != null ? type.apply(error)
                : new APIError(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
