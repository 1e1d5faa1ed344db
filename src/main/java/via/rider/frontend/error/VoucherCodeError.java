/*
 * Wraps an ErrorResponse as an APIError holding its message, frontend error and announcement, with
 * no extra state.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The voucher code was refused.
 */
public class VoucherCodeError extends APIError {
    public VoucherCodeError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
