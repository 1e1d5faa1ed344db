package via.rider.eventbus.event;

/**
 * Posted when the rider enters a voucher code.
 */
public class VoucherCodeEvent {
}
