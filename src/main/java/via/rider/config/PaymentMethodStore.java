/*
 * Process-wide singleton, created the first time getInstance is called. logPaymentMethods collects
 * each PaymentMethod's type into a list by blocking on an RxJava Observable. copyPaymentMethods
 * hands back the very map it receives rather than a new one.
 */
package via.rider.config;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import via.rider.controllers.BookingController2;
import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.response.PrescheduledSelection;

public final class PaymentMethodStore {

    private static PaymentMethodStore instance;

    private PaymentMethodStore(){}

    public static PaymentMethodStore getInstance(){

        if(instance == null) instance = new PaymentMethodStore();

        return instance;
    }

    public void logPaymentMethods(List<PaymentMethod> paymentMethodList){
        // blockingGet runs on the calling thread. RxJava throws if the list is null or if any
        // mapped type is null.
        List log = (List) Observable.fromIterable(paymentMethodList).map(PaymentMethod::getPaymentMethodType).toList().blockingGet();
    }

    public PaymentMethodStore withController(BookingController2 controller){

        return this;
    }



    public Map<Integer, PaymentMethodMap> copyPaymentMethods(Map<Integer, PaymentMethodMap> pricePaymentsMap){

        // Returns the same map instance, so the caller's later changes to it also change the
        // argument.
        return pricePaymentsMap;
    }


    public void applyTimeslot(PrescheduledSelection timeslot) {
    }


}
