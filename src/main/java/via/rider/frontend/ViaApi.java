/*
 * Declares the Retrofit service for the rider backend. It covers accounts and profiles, cards and
 * purchases, ride proposals and trips, passenger count changes, prescheduled and recurring rides,
 * personas, live support, configuration and map lookups sent through the backend. Every method but
 * the last posts one object as the request body, and the converter set on the Retrofit instance
 * serializes it. Each method returns a Call that does nothing until it is executed or enqueued.
 * Those methods use paths that begin with a slash, so each resolves from the root of the base
 * URL's host, and any path in the base URL is dropped. The last method takes a full URL from the
 * caller and sends two urlencoded form fields instead of a body.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import via.rider.frontend.request.concession.AccountAvailabilityRequest;
import via.rider.frontend.request.concession.AccountCreateRequest;
import via.rider.frontend.request.concession.AddPaymentMethodResponse;
import via.rider.frontend.request.concession.AutoRefillRequest;
import via.rider.frontend.request.concession.AutoRenewRequest;
import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.request.concession.BoardRideRequest;
import via.rider.frontend.request.concession.CancellationDetailsRequest;
import via.rider.frontend.request.concession.CityRequest;
import via.rider.frontend.request.concession.ConcessionEnableRequest;
import via.rider.frontend.request.concession.ConfigurationRequest;
import via.rider.frontend.request.concession.CreditCardAddRequest;
import via.rider.frontend.request.concession.CreditCardEditRequest;
import via.rider.frontend.request.concession.CreditCardRemoveRequest;
import via.rider.frontend.request.concession.FeatureToggleRequest;
import via.rider.frontend.request.concession.FeatureToggleStateRequest;
import via.rider.frontend.request.concession.GetConcessionsRequest;
import via.rider.frontend.request.concession.HeartbeatRequest;
import via.rider.frontend.request.concession.LoginRequest;
import via.rider.frontend.request.concession.MapRequest;
import via.rider.frontend.request.concession.MultilegRouteRequest;
import via.rider.frontend.request.concession.PasswordChangeRequest;
import via.rider.frontend.request.concession.PasswordForgotRequest;
import via.rider.frontend.request.concession.PaymentHistoryRequest;
import via.rider.frontend.request.concession.PaymentTokenRequest;
import via.rider.frontend.request.concession.PassengerCountChangeRequest;
import via.rider.frontend.request.concession.PassengerCountEstimateRequest;
import via.rider.frontend.request.concession.PassengerCountUpdateRequest;
import via.rider.frontend.request.concession.PassengerTypesRequest;
import via.rider.frontend.request.concession.PersonaAddRequest;
import via.rider.frontend.request.concession.PersonaChooseRequest;
import via.rider.frontend.request.concession.PersonaDeleteRequest;
import via.rider.frontend.request.concession.PersonaEmailValidateRequest;
import via.rider.frontend.request.concession.PersonaUpdateRequest;
import via.rider.frontend.request.concession.PersonalMeterRequest;
import via.rider.frontend.request.concession.PhoneValidateRequest;
import via.rider.frontend.request.concession.PhoneVerificationCheckRequest;
import via.rider.frontend.request.concession.PoiListRequest;
import via.rider.frontend.request.concession.PrescheduledProposalRequest;
import via.rider.frontend.request.concession.PrescheduledRidesRequest;
import via.rider.frontend.request.concession.PrescheduledTimeslotsRequest;
import via.rider.frontend.request.concession.PriceBreakdownRequest;
import via.rider.frontend.request.concession.ProfileUpdateRequest;
import via.rider.frontend.request.concession.PromoCodeRequest;
import via.rider.frontend.request.concession.ProposalAcceptRequest;
import via.rider.frontend.request.concession.ProposalCancelRequest;
import via.rider.frontend.request.concession.ProposalsRequest;
import via.rider.frontend.request.concession.PurchaseRequest;
import via.rider.frontend.request.concession.RecurringCancelRequest;
import via.rider.frontend.request.concession.RecurringEditRequest;
import via.rider.frontend.request.concession.RecurringValidateRequest;
import via.rider.frontend.request.concession.RideCancelRequest;
import via.rider.frontend.request.concession.RideDetailsRequest;
import via.rider.frontend.request.concession.RideFeedbackDetailsRequest;
import via.rider.frontend.request.concession.RideFeedbackRequest;
import via.rider.frontend.request.concession.RideRequest;
import via.rider.frontend.request.concession.RouteRequest;
import via.rider.frontend.request.concession.ServiceAreaRequest;
import via.rider.frontend.request.concession.ShareConfigurationsRequest;
import via.rider.frontend.request.concession.SsoLoginUrlRequest;
import via.rider.frontend.request.concession.SubscriptionRequest;
import via.rider.frontend.request.concession.TimeslotsMethodsRequest;
import via.rider.frontend.request.concession.TimetableRequest;
import via.rider.frontend.request.concession.TippingRequest;
import via.rider.frontend.request.concession.TravelReasonsRequest;
import via.rider.frontend.request.concession.TripSupportActionsRequest;
import via.rider.frontend.request.concession.VerificationStartRequest;
import via.rider.frontend.request.concession.WebDetailsRequest;
import via.rider.frontend.request.concession.WhitelistRequest;
import via.rider.frontend.request.concession.support.ExternalLoginValidateRequest;
import via.rider.frontend.request.concession.support.SupportActionExecuteRequest;
import via.rider.frontend.request.concession.support.SupportActionListRequest;
import via.rider.frontend.request.concession.support.SupportActionViewRequest;
import via.rider.frontend.response.AccountAvailabilityResponse;
import via.rider.frontend.response.AccountCreateResponse;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCardResult;
import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.response.AutoRenewResponse;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.CityResponse;
import via.rider.frontend.response.CommuterBenefitInfo;
import via.rider.frontend.response.ConfigurationResponse;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.frontend.response.CreditCardRemoveResponse;
import via.rider.frontend.response.DetailsResponse;
import via.rider.frontend.response.DirectionsResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.ExternalLoginResponse;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.GetConcessionsResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.LocationResponse;
import via.rider.frontend.response.LogOutResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.response.ManualSelectionWhitelistResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.response.PassengerCountChangeResponse;
import via.rider.frontend.response.PassengerCountEstimateResponse;
import via.rider.frontend.response.PassengerCountUpdateResponse;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.frontend.response.PasswordChangeResponse;
import via.rider.frontend.response.PasswordForgotResponse;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.frontend.response.PersonaAddResponse;
import via.rider.frontend.response.PersonaChooseResponse;
import via.rider.frontend.response.PersonaDeleteResponse;
import via.rider.frontend.response.PersonaEmailValidateResponse;
import via.rider.frontend.response.PersonaUpdateResponse;
import via.rider.frontend.response.PersonalMeterResponse;
import via.rider.frontend.response.PhoneValidateResponse;
import via.rider.frontend.response.PlacesResponse;
import via.rider.frontend.response.PoiListResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.frontend.response.PromoCodeResponse;
import via.rider.frontend.response.ProposalAcceptResponse;
import via.rider.frontend.response.ProposalCancelResponse;
import via.rider.frontend.response.ProposalUpdate;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.frontend.response.PurchaseResponse;
import via.rider.frontend.response.RecurringCancelResponse;
import via.rider.frontend.response.RecurringPreScheduledRideResponse;
import via.rider.frontend.response.RecurringValidateResponse;
import via.rider.frontend.response.RideCancelResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.frontend.response.RideResponse;
import via.rider.frontend.response.ResendEmailResponse;
import via.rider.frontend.response.RouteResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.SetConcessionResponse;
import via.rider.frontend.response.SnapToRoadResponse;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.frontend.response.SubscriptionResponse;
import via.rider.frontend.response.SupportActionDetailsResponse;
import via.rider.frontend.response.SupportActionExecuteResponse;
import via.rider.frontend.response.SupportActionsListResponse;
import via.rider.frontend.response.TravelReasonsResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebDetailsResponse;

/**
 * Only the annotations tie a method to its endpoint. Renaming a method or a parameter does not
 * change the request, but editing a path string or a body type does. Several endpoints are
 * declared as Call<Object>, so their result has no model and the caller reads the untyped
 * converted value.
 */
public interface ViaApi {

    /**
     * Creating the account is a separate call from the availability, phone validation and
     * verification calls below. Nothing in this interface makes a caller run those checks first.
     */
    @POST("/account/rider/create")
    Call<AccountCreateResponse> createAccount(@Body AccountCreateRequest requestData);

    @POST("/account/rider/check_availability")
    Call<AccountAvailabilityResponse> checkNewAccountValid(@Body AccountAvailabilityRequest requestData);

    @POST("/account/rider/phone/validate")
    Call<PhoneValidateResponse> checkNewPhoneValid(@Body PhoneValidateRequest requestData);

    /**
     * startVerification and checkVerification both return VerificationResponse. The caller can
     * tell the two results apart only by which call it made.
     */
    @POST("/account/rider/phone/verification/start")
    Call<VerificationResponse> startVerification(@Body VerificationStartRequest requestData);

    @POST("/account/rider/phone/verification/check")
    Call<VerificationResponse> checkVerification(@Body PhoneVerificationCheckRequest requestData);

    /**
     * BaseRiderRequest is the only body for this call and for several others, such as available
     * methods, popup, logout, masked phone and pricing info. For these calls, the path alone
     * selects what the server does.
     */
    @POST("/account/rider/get")
    Call<AccountResponse> getAccount(@Body BaseRiderRequest requestData);

    @POST("/account/rider/payment_method/available_methods")
    Call<AvailablePaymentMethodsResponse> getAvailablePaymentMethods(@Body BaseRiderRequest requestData);

    @POST("/account/rider/pricing_scheme/popup")
    Call<PopupResponse> getPopup(@Body BaseRiderRequest requestData);

    @POST("/account/rider/profile/update")
    Call<ProfileUpdateResponse> updateProfile(@Body ProfileUpdateRequest requestData);

    @POST("/account/rider/credit/autorefill")
    Call<AutoRefillResponse> setAutoRefill(@Body AutoRefillRequest requestData);

    @POST("/account/rider/logout")
    Call<LogOutResponse> logOut(@Body BaseRiderRequest requestData);

    /**
     * This path starts with /ops/rider, while its neighbours start with /account/rider. Both
     * prefixes appear throughout the interface, and each must be kept exactly as written.
     */
    @POST("/ops/rider/maskedphone")
    Call<MaskedPhoneResponse> getMaskedPhone(@Body BaseRiderRequest requestData);

    @POST("/account/rider/email/verification/resend")
    Call<ResendEmailResponse> resendEmailVerification(@Body BaseRiderRequest requestData);

    @POST("/account/rider/purchase/make")
    Call<PurchaseResponse> makePurchase(@Body PurchaseRequest requestData);

    /**
     * Adding and editing a card both return AddCardResult, so one handler can serve both flows.
     * Removal has its own request and response types.
     */
    @POST("/account/rider/credit_card/add")
    Call<AddCardResult> addCreditCard(@Body CreditCardAddRequest requestData);

    @POST("/account/rider/credit_card/edit")
    Call<AddCardResult> editCreditCard(@Body CreditCardEditRequest requestData);

    @POST("/account/rider/credit_card/remove")
    Call<CreditCardRemoveResponse> removeCreditCard(@Body CreditCardRemoveRequest requestData);

    @POST("/account/rider/promo_code/apply")
    Call<PromoCodeResponse> usePromoCode(@Body PromoCodeRequest requestData);

    @POST("/account/rider/enjoy_ride/strings")
    Call<DetailsResponse> getEnjoyTheRideScreenStrings(@Body BaseRiderRequest requestData);

    /**
     * Feedback is posted here. The feedbackparams and feedbackdetails endpoints further down read
     * related data and take different request types.
     */
    @POST("/ops/rider/ride/feedback")
    Call<RideFeedbackResponse> addRideFeedback(@Body RideFeedbackRequest requestData);

    @POST("/account/rider/password/forgot")
    Call<PasswordForgotResponse> forgotPassword(@Body PasswordForgotRequest requestData);

    @POST("/account/rider/password/change")
    Call<PasswordChangeResponse> changePassword(@Body PasswordChangeRequest requestData);

    @POST("/account/rider/login")
    Call<LoginResponse> login(@Body LoginRequest requestData);

    /**
     * The request is a RideDetailsRequest, and the declared response is
     * RideHistoryDetailsResponse.
     */
    @POST("/ops/rider/ride/details")
    Call<RideHistoryDetailsResponse> getRideHistoryDetails(@Body RideDetailsRequest requestData);

    /**
     * The summary has no model. Callers must navigate the converted Object themselves and cast
     * what they find.
     */
    @POST("/ops/rider/ride/summary")
    Call<Object> getRidesSummary(@Body BaseRiderRequest requestData);

    /**
     * The /rider/trip prefix is a third path family, alongside /account/rider and /ops/rider.
     */
    @POST("/rider/trip/timeslots_methods")
    Call<PrescheduledTimeslotsMethodsResponse> getPrescheduledTimeslotsMethods(@Body TimeslotsMethodsRequest requestData);

    @POST("/rider/trip/support/action_list")
    Call<TripSupportActionsResponse> getTripSupportActionsList(@Body TripSupportActionsRequest requestData);

    @POST("/rider/trip/plusonetypes/get")
    Call<PassengerTypesResponse> getPassengersTypes(@Body PassengerTypesRequest requestData);

    /**
     * The /trip/legs_details path sits outside all of the rider prefixes.
     */
    @POST("/trip/legs_details")
    Call<MultilegProposalResponse> getMultilegRoute(@Body MultilegRouteRequest requestData);

    /**
     * The declared response type here is AccountInfoResponse, so callers read the returned
     * proposals from that model.
     */
    @POST("/ops/rider/proposal/get")
    Call<AccountInfoResponse> getProposals(@Body ProposalsRequest requestData);

    @POST("/ops/rider/proposal/accept")
    Call<ProposalAcceptResponse> acceptProposal(@Body ProposalAcceptRequest requestData);

    /**
     * Cancelling a proposal uses proposal/cancel with ProposalCancelRequest. Cancelling a booked
     * ride uses ride/cancel with RideCancelRequest, declared below.
     */
    @POST("/ops/rider/proposal/cancel")
    Call<ProposalCancelResponse> cancelRideProposal(@Body ProposalCancelRequest requestData);

    @POST("/ops/rider/ride/request_driver_call")
    Call<DriverCallResponse> driverCall(@Body BaseRiderRequest requestData);

    @POST("/ops/rider/ride/cancel")
    Call<RideCancelResponse> cancelRide(@Body RideCancelRequest requestData);

    /**
     * RideRequest is also the body of getFeedbackParams. The same request object fits both calls.
     */
    @POST("/ops/rider/ride/post_ride_data/get")
    Call<PostRideDataResponse> getPostRideData(@Body RideRequest requestData);

    /**
     * Estimate and update have their own request and response types. The confirmed, dismissed and
     * rebook calls that follow share one pair of types.
     */
    @POST("/rider/trip/passengercountchange/estimate")
    Call<PassengerCountEstimateResponse> estimatePassengerCountChange(@Body PassengerCountEstimateRequest requestData);

    @POST("/rider/trip/passengercountchange/update")
    Call<PassengerCountUpdateResponse> updatePassengerCountChange(@Body PassengerCountUpdateRequest requestData);

    /**
     * Confirmed, dismissed and rebook differ only in the last path segment. Swapping one for
     * another still compiles and sends a different action.
     */
    @POST("/rider/trip/passengercountchange/confirmed")
    Call<PassengerCountChangeResponse> confirmPassengerCountChange(@Body PassengerCountChangeRequest requestData);

    @POST("/rider/trip/passengercountchange/dismissed")
    Call<PassengerCountChangeResponse> dismissPassengerCountChange(@Body PassengerCountChangeRequest requestData);

    @POST("/rider/trip/passengercountchange/rebook")
    Call<PassengerCountChangeResponse> rebookPassengerCountChange(@Body PassengerCountChangeRequest requestData);

    // Map requests below go through the backend proxy instead of Google directly.
    @POST("/rider/trip/map/api/get")
    Call<AutocompleteResponse> getAutocomplete(@Body MapRequest requestData);

    /**
     * All six map methods post MapRequest to this one path. They differ only in the declared
     * response type, which only chooses what the converter builds. So the contents of MapRequest
     * decide which map operation the server runs. For example, calling getDirections with a
     * request built for autocomplete would parse the autocomplete reply into DirectionsResponse.
     */
    @POST("/rider/trip/map/api/get")
    Call<DirectionsResponse> getDirections(@Body MapRequest requestData);

    /**
     * Forward and reverse geocoding both parse into GeocodeResponse, so the body must carry the
     * right lookup for each.
     */
    @POST("/rider/trip/map/api/get")
    Call<GeocodeResponse> getGoogleGeocode(@Body MapRequest requestData);

    @POST("/rider/trip/map/api/get")
    Call<SnapToRoadResponse> getSnapToRoad(@Body MapRequest requestData);

    /**
     * The place details reply is parsed into PlacesResponse, the same model the direct Google call
     * uses.
     */
    @POST("/rider/trip/map/api/get")
    Call<PlacesResponse> getPlaces(@Body MapRequest requestData);

    @POST("/rider/trip/map/api/get")
    Call<GeocodeResponse> getGoogleReverseGeocode(@Body MapRequest requestData);

    @POST("/rider/trip/poi/get")
    Call<PoiListResponse> getPoiList(@Body PoiListRequest requestData);

    /**
     * The timeout argument is sent as a header named timeout, with the long written as decimal
     * text. For example, 30000 is sent as the string 30000. The body follows as usual.
     */
    @POST("/ops/rider/heartbeat")
    Call<HeartbeatResponse> heartBeat(@Header("timeout")long timeout, @Body HeartbeatRequest requestData);

    @POST("/ops/rider/feature_toggles/get")
    Call<FeatureToggleResponse> featureToggle(@Body FeatureToggleRequest requestData);

    /**
     * This path sits under /ops/scheduler rather than a rider prefix, and its result is an untyped
     * Object.
     */
    @POST("/ops/scheduler/featuretoggle/state/change")
    Call<Object> featureToggleState(@Body FeatureToggleStateRequest requestData);

    @POST("/rider/trip/travelreasons/get")
    Call<TravelReasonsResponse> getTravelReasons(@Body TravelReasonsRequest requestData);

    @POST("/rider/trip/ride/board")
    Call<BoardRideResponse> boardRide(@Body BoardRideRequest requestData);

    @POST("/account/rider/sso_login_url/get")
    Call<SsoLoginUrlResponse> getSSOLoginUrl(@Body SsoLoginUrlRequest requestData);

    @POST("/account/rider/concessions/get")
    Call<GetConcessionsResponse> getConcessions(@Body GetConcessionsRequest requestData);

    /**
     * Setting a concession takes ConcessionEnableRequest and returns SetConcessionResponse.
     * Reading concessions uses the get endpoint just above.
     */
    @POST("/account/rider/concessions/set")
    Call<SetConcessionResponse> setConcession(@Body ConcessionEnableRequest requestData);

    /**
     * The declared response of share/get is LocationResponse.
     */
    @POST("/account/rider/share/get")
    Call<LocationResponse> getShareConfigurations(@Body ShareConfigurationsRequest requestData);

    /**
     * getWebVerificationDetails posts to this same path with the same request and response types.
     * The two methods differ only in name.
     */
    @POST("/account/rider/webview/details")
    Call<WebDetailsResponse> getWebPaymentDetails(@Body WebDetailsRequest requestData);

    /**
     * This call takes only BaseRiderRequest and returns CommuterBenefitInfo.
     */
    @POST("/account/rider/credit_card/commuter_benefits")
    Call<CommuterBenefitInfo> getCommuterBenefits(@Body BaseRiderRequest requestData);

    /**
     * General configuration comes from /account/general with its own ConfigurationRequest. Rider
     * configuration, below, returns the separate ConfigurationResponse2 model.
     */
    @POST("/account/general/config/get")
    Call<ConfigurationResponse> getConfiguration(@Body ConfigurationRequest requestData);

    @POST("/ops/rider/city/get")
    Call<CityResponse> getCity(@Body CityRequest requestData);

    @POST("/account/rider/configuration")
    Call<ConfigurationResponse2> getRiderConfigurations(@Body BaseRiderRequest requestData);

    @POST("/ops/rider/route/get")
    Call<RouteResponse> getRoute(@Body RouteRequest requestData);

    /**
     * The polygon path returns ServiceAreaResponse. The whitelist endpoint further down uses a
     * different polygon path.
     */
    @POST("/ops/rider/city/polygon/get")
    Call<ServiceAreaResponse> getServiceArea(@Body ServiceAreaRequest requestData);

    @POST("/ops/rider/payment/history")
    Call<PaymentHistoryResponse> getPaymentHistory(@Body PaymentHistoryRequest requestData);

    @POST("/ops/rider/ride/personal_meter/info")
    Call<PersonalMeterResponse> getPersonalMeterInfo(@Body PersonalMeterRequest requestData);

    @POST("/ops/rider/polygon/whitelist")
    Call<ManualSelectionWhitelistResponse> getManualSelectionWhitelists(@Body WhitelistRequest requestData);

    @POST("/account/rider/persona/choose")
    Call<PersonaChooseResponse> choosePersonaRequest(@Body PersonaChooseRequest request);

    @POST("/account/rider/persona/add")
    Call<PersonaAddResponse> addPersonaRequest(@Body PersonaAddRequest request);

    @POST("/account/rider/persona/update")
    Call<PersonaUpdateResponse> updatePersonaRequest(@Body PersonaUpdateRequest request);

    @POST("/account/rider/persona/delete")
    Call<PersonaDeleteResponse> deletePersonaRequest(@Body PersonaDeleteRequest request);

    /**
     * Email validation for a persona has its own request and response pair, apart from the add and
     * update calls.
     */
    @POST("/account/rider/persona/validate_email")
    Call<PersonaEmailValidateResponse> validateEmailForPersonaRequest(@Body PersonaEmailValidateRequest request);

    /**
     * The three live support calls follow a list, view and execute sequence of paths, each with
     * its own request type from the support package.
     */
    @POST("/account/rider/live_support/action_list/get")
    Call<SupportActionsListResponse> getSupportActionsList(@Body SupportActionListRequest requestData);

    @POST("/account/rider/live_support/action_view/get")
    Call<SupportActionDetailsResponse> getSupportActionDetails(@Body SupportActionViewRequest requestData);

    @POST("/account/rider/live_support/action/execute")
    Call<SupportActionExecuteResponse> executeSupportAction(@Body SupportActionExecuteRequest requestData);

    @POST("/account/rider/payment_method/create_session")
    Call<PaymentSessionResponse> createPaymentSession(@Body AddPaymentMethodResponse requestData);

    /**
     * The client token result is an untyped Object, so the caller must extract the token from the
     * converted value itself.
     */
    @POST("/ops/rider/payment_method/client_token/get")
    Call<Object> getNoncePaymentToken(@Body PaymentTokenRequest requestData);

    /**
     * The request type comes from the support package, although the path is under
     * /account/rider/external_login.
     */
    @POST("/account/rider/external_login/validate")
    Call<ExternalLoginResponse> getExternalLoginValidate(@Body ExternalLoginValidateRequest requestData);

    /**
     * This call shares its path, request type and response type with getWebPaymentDetails.
     */
    @POST("/account/rider/webview/details")
    Call<WebDetailsResponse> getWebVerificationDetails(@Body WebDetailsRequest requestData);

    @POST("/ops/rider/ride/feedbackparams")
    Call<FeedbackParamsResponse> getFeedbackParams(@Body RideRequest requestData);

    /**
     * The cancellation fee path returns CancellationDetailsResponse. It is separate from
     * ride/cancel, which performs the cancellation.
     */
    @POST("/ops/rider/ride/cancel/fee")
    Call<CancellationDetailsResponse> getCancellationDetails(@Body CancellationDetailsRequest requestData);

    /**
     * Validation returns RecurringValidateResponse. Booking below takes a different request type,
     * PrescheduledProposalRequest, so nothing links a validation result to a later booking.
     */
    @POST("/ops/rider/proposal/prescheduled/recurring/validate")
    Call<RecurringValidateResponse> validateRecurringPreScheduledRide(@Body RecurringValidateRequest requestData);

    /**
     * Booking and editing a recurring ride both return ProposalUpdate.
     */
    @POST("/ops/rider/proposal/prescheduled/recurring/book")
    Call<ProposalUpdate> bookRecurringPreScheduledRide(@Body PrescheduledProposalRequest requestData);

    /**
     * The timeslots call returns PrescheduledSelection, which is a different type from the
     * timeslots_methods response declared earlier.
     */
    @POST("/ops/rider/proposal/prescheduled/timeslots")
    Call<PrescheduledSelection> getPrescheduledTimeslots(@Body PrescheduledTimeslotsRequest requestData);

    @POST("/ops/rider/proposal/prescheduled/recurring/cancel")
    Call<RecurringCancelResponse> cancelRecurringPreScheduledRide(@Body RecurringCancelRequest requestData);

    /**
     * This call takes only BaseRiderRequest. The prescheduled rides call below takes its own
     * request and returns an untyped Object.
     */
    @POST("/ops/rider/ride/prescheduled/recurring/get")
    Call<RecurringPreScheduledRideResponse> getRecurringPreScheduledRide(@Body BaseRiderRequest requestData);

    @POST("/ops/rider/ride/prescheduled/get")
    Call<Object> getPrescheduledRides(@Body PrescheduledRidesRequest requestData);

    @POST("/ops/rider/proposal/prescheduled/recurring/edit")
    Call<ProposalUpdate> editRecurringPreScheduledRide(@Body RecurringEditRequest requestData);

    /**
     * Reading subscription details and setting auto renew use different request types under the
     * same subscription path.
     */
    @POST("/account/rider/subscription/get")
    Call<SubscriptionResponse> getExtendedSubscriptionDetails(@Body SubscriptionRequest requestData);

    @POST("/ops/rider/ride/feedbackdetails")
    Call<RideFeedbackDetailsResponse> getRideFeedbackDetails(@Body RideFeedbackDetailsRequest requestData);


    @POST("/account/rider/subscription/auto_renew")
    Call<AutoRenewResponse> setAutoRenewSubscription(@Body AutoRenewRequest request);

    /**
     * The breakdown is posted under /ops/rider/payment, while general pricing info below comes
     * from /account/rider/pricing.
     */
    @POST("/ops/rider/payment/breakdown")
    Call<PriceBreakdownResponse> getPriceBreakdown(@Body PriceBreakdownRequest request);

    @POST("/account/rider/pricing/info")
    Call<PricingInfoResponse> getPricingInfo(@Body BaseRiderRequest request);

    /**
     * Both tipping calls take TippingRequest and return RideResponse. Only the post_ride path
     * segment tells them apart.
     */
    @POST("/ops/rider/ride/tipping/post_ride")
    Call<RideResponse> getPostRideTipping(@Body TippingRequest request);

    @POST("/ops/rider/ride/tipping")
    Call<RideResponse> getTipping(@Body TippingRequest request);

    /**
     * The public_transit path sits outside the rider prefixes and still resolves from the host
     * root like the others.
     */
    @POST("/public_transit/timetable/get")
    Call<PublicTransportTimetableResponse> getPublicTransportTimetable(@Body TimetableRequest request);

    // Posts the payment form to a full URL supplied by the caller.
    @retrofit2.http.FormUrlEncoded
    @POST
    Call<String> requestCreditGuardPayment(@retrofit2.http.Url String url, @retrofit2.http.Field("sessionId") String cookie, @retrofit2.http.Field("int_in") String paymentDetails);
}
