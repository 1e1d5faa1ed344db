/*
 * The main map screen: it keeps the rider's ride status current with a repeating heartbeat, syncs
 * a concession ticket toggle with the server, routes deep-link intents and books rides. Each
 * heartbeat goes out through RideStatusHolder; replies reach processHeartBeatResponse2 and then
 * propagateRideStatus, and failures go to the map controllers before the shared ErrorHandler. Many
 * fields are shared by these callbacks, and flags such as wasRideStatusChanged, heartbeatActive,
 * bookingInProgress2 and bookingPending2 decide whether a status change resets the screen, whether
 * a heartbeat is sent and whether a booking tap books again. Booking always asks for credentials
 * first, then price confirmation, and only then chooses between a prescheduled booking and an
 * on-demand ride request.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.activities.pp.walking.WalkingRouteService;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.concession.ConcessionToggledEvent;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.callbacks.map.RouteCallback;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapInfoView;
import via.rider.components.MapOverlay;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.ConcessionController;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController4;
import via.rider.controllers.BookingFlowController;
import via.rider.controllers.BookingInProgressController;
import via.rider.controllers.BottomSheetController;
import via.rider.controllers.ExpenseCodeMandatoryController;
import via.rider.controllers.MapTapController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.TripController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.routetask.BannerController;
import via.rider.controllers.routetask.WalkingPathController;
import via.rider.dialog.AdditionalMessagesDialog;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.AlertDialog;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.BottomDialog;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.InfoPopupDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.dialog.ProgressDialog;
import via.rider.dialog.PromptDialog;
import via.rider.eventbus.event.ProposalSheetState;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.concession.ConcessionToggle;
import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.ride.PaymentOption;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideInfo;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.support.messaging.SupportTopic;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ResendVerificationEmailRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.ShareConfigurationRequest;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.RideStateResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.model.LocationSelectionTracker;
import via.rider.model.MapFocusMode;
import via.rider.model.RideState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ViaPassRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.config.BookingFlow;
import via.rider.config.PlusOneConcessionManager;
import via.rider.config.RideStatusHolder;
import via.rider.state.SessionFlags;
import via.rider.util.DeepLinkUtils;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorHandler;
import via.rider.util.LocationManager;
import via.rider.util.MapStateHelper;
import via.rider.util.address.finder.AddressRequest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import tcl.lyon.R;
import via.rider.AlphaValues;
import via.rider.AppConstants;
import via.rider.Defaults;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.pp.walking.WalkingRouteData;
import via.rider.analytics.event.signup.LogoutSuccessEvent;
import via.rider.analytics.events.booking.ImmediateRideConfirmationEvent;
import via.rider.analytics.events.booking.RideConfirmationEvent;
import via.rider.analytics.events.booking.multileg.MultilegRouteSelectedEvent;
import via.rider.analytics.events.call.CallEvent;
import via.rider.analytics.events.proposal.ProposalsShownEvent;
import via.rider.analytics.events.recurring.RecurringSeriesBookedEvent;
import via.rider.analytics.events.support.TripSupportIconEvent;
import via.rider.analytics.purchase.BookRideDialogAction;
import via.rider.analytics.purchase.BookRideDialogClickEvent;
import via.rider.analytics.purchase.BookRideDialogImpressionEvent;
import via.rider.analytics.purchase.BookRideDialogResult;
import via.rider.analytics.purchase.BookRideDialogSource;
import via.rider.analytics.purchase.BookRideDialogType;
import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.AddressListener;
import via.rider.callbacks.AddressResolvedListener;
import via.rider.callbacks.AnimationCallback;
import via.rider.callbacks.BooleanCallback;
import via.rider.callbacks.BottomSheetDefaults;
import via.rider.callbacks.BottomSheetStateListener;
import via.rider.callbacks.LatLngCallback;
import via.rider.callbacks.PaymentMethodSelectionListener;
import via.rider.callbacks.QuoteListener;
import via.rider.callbacks.ResultCallback;
import via.rider.callbacks.ResultListener;
import via.rider.components.ActionBarHelper;
import via.rider.components.ActiveComponent;
import via.rider.components.BannerView;
import via.rider.components.ButtonLabels;
import via.rider.components.CancelRidePopup;
import via.rider.components.CustomButton;
import via.rider.components.MapPopup;
import via.rider.components.MapTooltip;
import via.rider.components.ProposalInfoView;
import via.rider.components.ProposalView;
import via.rider.components.SafeClickListener;
import via.rider.components.SingleClickListener;
import via.rider.components.ToolbarView;
import via.rider.components.ViaAlertDialog;
import via.rider.components.ViaDialog;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.components.map.InRideView;
import via.rider.components.map.MarkerView;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.map.SupportActionsSheet;
import via.rider.components.map.SupportCenterView;
import via.rider.components.passengers.PassengerChangeSheet;
import via.rider.components.passengers.PassengerSelectionView;
import via.rider.components.proposal.ProposalTypeInfo;
import via.rider.components.ticket.TicketViewModel;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.AbTestFlags;
import via.rider.config.AppConfig;
import via.rider.config.AppMode;
import via.rider.config.AppPreferences;
import via.rider.config.BatteryEfficientModeManager;
import via.rider.config.BatteryOptimization;
import via.rider.config.DurationTracker;
import via.rider.config.PaymentMethodStore;
import via.rider.config.PickupInfoHelper;
import via.rider.config.RideConfigHolder;
import via.rider.config.RideFlags;
import via.rider.config.SharingConfigLoader;
import via.rider.config.flags.RiderProfileFlag;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BasePresenter;
import via.rider.controllers.BookingController;
import via.rider.controllers.BookingController2;
import via.rider.controllers.BookingController3;
import via.rider.controllers.BookingDetailsController;
import via.rider.controllers.BookingStepsController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.BottomControlsController;
import via.rider.controllers.DropoffController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.ExpenseCodeController;
import via.rider.controllers.InRideController;
import via.rider.controllers.LocationButtonsController;
import via.rider.controllers.MapControlsController;
import via.rider.controllers.MapSplashController;
import via.rider.controllers.MarkersController;
import via.rider.controllers.PassengersController;
import via.rider.controllers.PickupPinController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.ProposalFlowController;
import via.rider.controllers.ProposalSelectionController;
import via.rider.controllers.ProposalStateController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.RideControlsController;
import via.rider.controllers.RideOptionsController;
import via.rider.controllers.RideStatusController;
import via.rider.controllers.RideActions;
import via.rider.controllers.RideEventRouter;
import via.rider.controllers.RiderSettingsController;
import via.rider.util.RideErrorHandler;
import via.rider.analytics.RideRequestLogger;
import via.rider.controllers.SearchController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.TopBarController;
import via.rider.controllers.map.GoogleMapController;
import via.rider.controllers.routetask.MapController;
import via.rider.controllers.routetask.RouteTask;
import via.rider.controllers.routetask.RouteTaskCallbacks;
import via.rider.controllers.routetask.RouteTaskController;
import via.rider.controllers.routetask.RouteTaskManager;
import via.rider.controllers.routetask.RouteTasksController;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DialogKinds;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.InfoDialog;
import via.rider.dialog.LoadingDialog;
import via.rider.dialog.MessageDialog;
import via.rider.dialog.NoticeDialog;
import via.rider.dialog.PassengerUpdateDialog;
import via.rider.dialog.PassengersUpdateDialog;
import via.rider.dialog.PoiSelectionDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.dialog.RecurringRideDialog;
import via.rider.dialog.RideRequestDialog;
import via.rider.dialog.SubscriptionAnnouncementDialog;
import via.rider.dialog.TravelReasonDialog;
import via.rider.dialog.VoucherErrorDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.eventbus.event.AcceptProposalFailedEvent;
import via.rider.eventbus.event.AcceptedProposalShownEvent;
import via.rider.eventbus.event.AcceptedProposalViewVisibilityEvent;
import via.rider.eventbus.event.AccountLoadedEvent;
import via.rider.eventbus.event.AddressChangedEvent;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.eventbus.event.AllCameraMoveListenersCalledEvent;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.BoardRideClickedEvent;
import via.rider.eventbus.event.BookingStage;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.BuyViaPassEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.CancelEvent;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.CenterOnCurrentLocationEvent;
import via.rider.eventbus.event.ChangeConfirmProposalButtonTextEvent;
import via.rider.eventbus.event.ChangePassengersConfirmEvent;
import via.rider.eventbus.event.ChangePassengersStartEvent;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;
import via.rider.eventbus.event.CollapseProfilePaymentHideEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.CurrentLocationButtonClickEvent;
import via.rider.eventbus.event.DriverCallEvent;
import via.rider.eventbus.event.DropoffMarkerClickEvent;
import via.rider.eventbus.event.FareInfoEvent;
import via.rider.eventbus.event.GoToFavoritesEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.InRideMapPaddingEvent;
import via.rider.eventbus.event.InRideSupportButtonClickEvent;
import via.rider.eventbus.event.InRideViewVisibilityEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.MapOverlayEvent;
import via.rider.eventbus.event.MapOverlayUpdateEvent;
import via.rider.eventbus.event.MapViewState;
import via.rider.eventbus.event.NavigationDrawerClosedEvent;
import via.rider.eventbus.event.NavigationDrawerOpenedEvent;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.eventbus.event.PickupStateEvent;
import via.rider.eventbus.event.PrescheduleTimeslotsEvent;
import via.rider.eventbus.event.PrescheduledRideCanceledEvent;
import via.rider.eventbus.event.ProposalAcceptedEvent;
import via.rider.eventbus.event.ProposalAcceptedEvent2;
import via.rider.eventbus.event.ProposalChangedEvent;
import via.rider.eventbus.event.ProposalStatus;
import via.rider.eventbus.event.ProposalTimerFinishedEvent;
import via.rider.eventbus.event.ProposalViewTypeChangedEvent;
import via.rider.eventbus.event.RefreshEmailEvent;
import via.rider.eventbus.event.RequestProposalsAgainClickEvent;
import via.rider.eventbus.event.ResetPickupCameraChangeEvent;
import via.rider.eventbus.event.RideBookedEvent;
import via.rider.eventbus.event.RideScheduleTimeSetEvent;
import via.rider.eventbus.event.SearchButtonClickedEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.eventbus.event.ServiceAreasFetchedEvent;
import via.rider.eventbus.event.SetDropoffBlockingEvent;
import via.rider.eventbus.event.SetPickupBlockingEvent;
import via.rider.eventbus.event.ShowAdditionalMessagesEvent;
import via.rider.eventbus.event.ShowBoardingPassEvent;
import via.rider.eventbus.event.ShowExpirySecondsEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.ShowSchedulerEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.SuggestionSelectedEvent;
import via.rider.eventbus.event.SupportButtonClickEvent;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.TippingErrorEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.eventbus.event.TryBookingAgainEvent;
import via.rider.eventbus.event.UpdateBookRideButtonEvent;
import via.rider.eventbus.event.UpdateEmailVerificationWarningEvent;
import via.rider.eventbus.event.UpdateMapOverlayEvent;
import via.rider.eventbus.event.UpdateMarkersStateEvent;
import via.rider.eventbus.event.UpdatePassengersCountPostBookingEvent;
import via.rider.eventbus.event.UpdatePickupDropoffMapPaddingsEvent;
import via.rider.eventbus.event.UserInactivityDialogHiddenEvent;
import via.rider.eventbus.event.ViaPassEvent;
import via.rider.eventbus.event.VoucherCodeEvent;
import via.rider.eventbus.event.WaitForRideInitialZoomEvent;
import via.rider.exception.LocationNotSupportedException;
import via.rider.fragments.MapFragment;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.account.ResponseSnapshot;
import via.rider.frontend.booking.account.EmailVerificationState;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.booking.billing.BillingInfo;
import via.rider.frontend.booking.location.Coordinates;
import via.rider.frontend.booking.location.Location2;
import via.rider.frontend.booking.location.RideLocation;
import via.rider.frontend.booking.location.WalkingRouteRequest;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.map.ManualSelectionZone;
import via.rider.frontend.booking.map.PickupProposal;
import via.rider.frontend.booking.persona.PersonaInfo;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.DoEtaInfo;
import via.rider.frontend.booking.ride.DoEtaText;
import via.rider.frontend.booking.ride.InRideSettings;
import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.booking.ride.RideFeedbackOptions;
import via.rider.frontend.booking.ride.TimeDisplayType;
import via.rider.frontend.booking.support.TripSupport;
import via.rider.frontend.booking.trip.TripSuggestion;
import via.rider.frontend.booking.wav.WavInfo;
import via.rider.frontend.booking.location.GeocodedAddress;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.entity.auth.RiderIdentity;
import via.rider.frontend.entity.transaction.PaymentAction;
import via.rider.frontend.entity.booking.BookingOption;
import via.rider.frontend.entity.proposal.ProposalType;
import via.rider.frontend.booking.location.ActiveProposal;
import via.rider.frontend.entity.city.CityInfo;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.entity.passenger.PassengerType;
import via.rider.frontend.entity.config.menu.SideMenuItem;
import via.rider.frontend.booking.location.LocationPoint;
import via.rider.frontend.entity.location.SavedLocation;
import via.rider.frontend.entity.location.SelectedLocation;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethod2;
import via.rider.frontend.entity.proposal.ProposalOption;
import via.rider.frontend.entity.provider.ProviderType;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.entity.ride.Ride;
import via.rider.frontend.entity.ride.RideOptions;
import via.rider.frontend.entity.ride.RidePassengerCount;
import via.rider.frontend.booking.ride.RideProposal;
import via.rider.frontend.entity.ride.RideRequestParams;
import via.rider.frontend.booking.ride.RideStop;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.support.ChatParams;
import via.rider.frontend.entity.support.definitions.types.SupportActionType;
import via.rider.frontend.entity.support.item.SupportAction;
import via.rider.frontend.error.AirportServiceInactive;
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
import via.rider.frontend.error.PreScheduleProposalFailed;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.ProposalAcceptanceRefused;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.VoucherCodeError;
import via.rider.frontend.request.PaymentMethodRequest;
import via.rider.frontend.request.BookPrescheduledRecurringRideRequest;
import via.rider.frontend.request.DriverCallRequest;
import via.rider.frontend.request.DropoffUpdateRequest;
import via.rider.frontend.request.GetEnjoyTheRideStringsRequest;
import via.rider.frontend.request.GetFeedbackParamsRequest;
import via.rider.frontend.request.GetPersonasRequest;
import via.rider.frontend.request.GetPoiRequest;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.frontend.request.PassengerCountEstimateRequest;
import via.rider.frontend.request.PassengersCountChangeUpdateRequest;
import via.rider.frontend.request.PersonalMeterRequest;
import via.rider.frontend.request.ProposalAcceptRequest;
import via.rider.frontend.request.ProposalDetailsRequest;
import via.rider.frontend.request.RideFeedbackRequest;
import via.rider.frontend.request.RideRequestSender;
import via.rider.frontend.request.SupportActionsRequest;
import via.rider.frontend.request.TipRequest;
import via.rider.frontend.request.TippingInfoRequest;
import via.rider.frontend.request.TravelReasonsLoader;
import via.rider.frontend.request.ValidatePrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.body.TippingInfoRequestBody;
import via.rider.frontend.request.concession.PoiListRequest;
import via.rider.frontend.request.concession.TravelReasonsRequest;
import via.rider.frontend.request.AccountRefreshRequest;
import via.rider.frontend.requests.BoardRideRequest;
import via.rider.frontend.requests.PricingFetchRequest;
import via.rider.frontend.requests.google.GeocodeRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCardResult;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.DetailsResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.ManualSelectionResponse;
import via.rider.frontend.response.ManualSelectionWhitelistResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.frontend.response.PersonalMeterResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.PopupMessageResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.PrescheduledRideResponse;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.RecurringValidateResponse;
import via.rider.frontend.response.RideCancelResponse;
import via.rider.frontend.response.RideConfirmationResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.response.RideUpdateResponse;
import via.rider.frontend.response.RiderSettingsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.SupportActionsResponse;
import via.rider.frontend.response.TipOption;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesType;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.journey.planner.transit.PublicTransportRide;
import via.rider.listeners.BottomSheetCallback;
import via.rider.listeners.HelpCenterListener;
import via.rider.listeners.MapListener;
import via.rider.listeners.MenuListener;
import via.rider.listeners.RideFlowListener;
import via.rider.listeners.RideStateListener;
import via.rider.listeners.SheetCallback;
import via.rider.listeners.map.MapGestureListener;
import via.rider.listeners.map.MarkerListener;
import via.rider.managers.AppRuntimeConfig;
import via.rider.managers.BuildFeatures;
import via.rider.managers.RiderStateManager;
import via.rider.markers.MarkerType;
import via.rider.model.ActionBarState;
import via.rider.model.AddressData;
import via.rider.model.BatteryEfficientMode;
import via.rider.model.BookingState;
import via.rider.model.Favorite;
import via.rider.model.FavoriteAddress;
import via.rider.model.HistoryItem;
import via.rider.model.LastProposalInfo;
import via.rider.model.LocationButtonType;
import via.rider.model.MenuFeature;
import via.rider.model.PinType;
import via.rider.model.Profile;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RecentExpenseCode;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.SuggestedAddress;
import via.rider.model.Suggestion;
import via.rider.model.SuggestionAddress;
import via.rider.model.SuggestionType;
import via.rider.model.UserHelpInfo;
import via.rider.model.Waypoint;
import via.rider.model.ZoomType;
import via.rider.model.ZoomTypeEvent;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentAuthorization;
import via.rider.payment.PaymentLauncher;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.ExpenseCodesRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.theme.SeasonalIcon;
import via.rider.tracking.radar.RadarTracker;
import via.rider.util.AnalyticsUtils;
import via.rider.util.AnnouncementHandler;
import via.rider.util.AppSessionUtils;
import via.rider.util.AppVersionInfo;
import via.rider.util.BatteryUtils;
import via.rider.util.BookingErrorHandler;
import via.rider.util.BookingFlowUtils;
import via.rider.util.BookingStateManager;
import via.rider.util.ClickDebouncer;
import via.rider.util.DateTimeHelper;
import via.rider.util.DeviceUtils;
import via.rider.util.EmailUtil;
import via.rider.util.ErrorReporter;
import via.rider.util.ImageUtils;
import via.rider.util.InRideSession;
import via.rider.util.InboxUtils;
import via.rider.util.LinkUtils;
import via.rider.util.LocationLogger;
import via.rider.util.LocationUtils;
import via.rider.util.PassengerFormatter;
import via.rider.util.PermissionHandler;
import via.rider.util.PermissionUtils;
import via.rider.util.PersonaSyncUtils;
import via.rider.util.PoiUtils;
import via.rider.util.SessionManager;
import via.rider.util.UiStateHolder;
import via.rider.util.UserInactivityHelper;
import via.rider.util.WavToggleHelper;
import via.rider.util.address.ResolveAddressRequest;
import via.rider.util.address.finder.AddressLookupRequest;
import via.rider.util.address.finder.AddressFinderOptions;
import via.rider.util.address.finder.AddressFinder;

/**
 * Also serves as the listener for route loading, suggestion picks, address lookups, map bounds and
 * activity callbacks, so these callbacks read and write the same fields as the heartbeat and
 * booking code below.
 */
public class MapActivity extends AddressSearchActivity
        implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback,
        RideFlowListener, MapFragment.Listener, MapListener, MapGestureListener, HelpCenterListener,
        PaymentMethodSelectionListener, MenuListener, MarkerListener, RideStateListener {

    /**
     * Tells the secondary map controller about a failed heartbeat first and the primary one
     * second, skipping either one when it is null, and then lets the common ErrorHandler act on
     * the error.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getGoogleMapController() != null) {
                MapActivity.this.getGoogleMapController().onHeartbeatError(error);
            }
            if (MapActivity.this.getMapController() != null) {
                MapActivity.this.getMapController().onError(error);
            }
            // ErrorHandler.handle can throw. An AuthError calls stopHeartbeat before
            // AuthErrorHandler runs, so the loop is stopped before auth handling starts; a
            // TException or any other Throwable is only logged, so nothing thrown here leaves the
            // listener.
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError authError) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException tException) {
                MapActivity.logger2.error(
                        "MapActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (Throwable throwable) {
                MapActivity.logger2.error(
                        "MapActivity.OnHeartBeatError Exception: "
                                + throwable.getClass().toString()
                                + ": "
                                + throwable.getMessage());
            }
        }
    }

    /**
     * Handles a heartbeat reply in two steps, in order: the response is processed first, then the
     * ride status is propagated with wasRideStatusChanged as it stands after
     * processHeartBeatResponse2 returns, so any change that call makes to the flag is seen here.
     */
    private class HeartBeatResponseListener
            implements ResponseListener<HeartbeatResponse> {
        @Override
        public void onResponse(HeartbeatResponse response) {
            MapActivity.this.processHeartBeatResponse2(response);
            MapActivity activity = MapActivity.this;
            activity.propagateRideStatus(response, activity.wasRideStatusChanged);
        }
    }

  /**
   * A second logger that the helpers and inner listeners use for debug traces tagged by flow, such
   * as BOOK_FLOW, WELCOME_MESSAGE and LOCATION_FLOW.
   */
    /**
     * Static logger shared by every instance and the nested listeners. Its messages carry tag
     * prefixes such as HB_RIDE_STATUS or BOOK_FLOW that group related steps.
     */
	/**
	 * Logger shared by this class and its subclasses.
	 */
    /**
     * Static so the inner listener classes and lambdas log through the same logger; messages carry
     * tags such as BOOK_FLOW or BOARDING_CHECK to group related flows.
     */
    /**
     * Class-wide logger; the BOOK_FLOW and CHECK_ORIGIN_ADDRESS prefixes in its messages mark the
     * booking-flow and address-clearing steps.
     */
    /**
     * Static logger shared by the activity and its inner listener classes; the BOOK_FLOW debug
     * lines record each place where top-view clicks are re-enabled.
     */
    protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);
	/**
	 * Static, so it is shared by every instance; it is set true before opening the driver-search
	 * screen so later heartbeats do not open it again.
	 */
    /**
     * Public, static and volatile, so other threads can read whether a map screen is visible
     * without locking.
     */
    public static volatile boolean instanceVisible = false;
    protected BookingInProgressController bookingInProgressController;
    protected MapTapController mapTapController;
    private AnimationDrawable loadingAnimation;
    protected BookingFlowController proposalFlowController;
	/**
	 * Created in onCreate with the no-argument constructor, so it binds to the looper of the
	 * thread running onCreate, which is the main thread.
	 */
    /**
     * Package-private. It must be assigned before an acceptance error arrives, because the error
     * handler posts singleHeartbeatRunnable on it without a null check.
     */
    /**
     * The Handler that heartbeatRunnable is posted on; restartHeartBeat2 removes pending posts of
     * that runnable from it.
     */
    Handler heartbeatHandler;
    /**
     * Created lazily by getAcceptedProposalController. logWaitForRideImpression reads the field
     * directly, so it relies on the getter having run earlier.
     */
    protected BookingController4 acceptedProposalController;
    protected View contentView;
    /**
     * Only toggled in setControllersEnabled. Other code reaches the presenter through
     * getPickupDropoffPresenter(), not through this field.
     */
    protected PickupDropoffPresenter pickupDropoffController;
    protected TextView etaTextView;
    /**
     * Re-enabled whenever stored ride data is dropped, in onEmptyRideDetails and
     * checkDuplicateBooking.
     */
    protected BottomSheetController bottomSheetController2;
    /**
     * Before a prescheduled booking it is cleared with drop() and then given the passenger count
     * from bottomSheetController.
     */
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    /**
     * Holds the passenger count and the ETA, pickup, booking and dropoff rows. Several methods
     * check it for null before use and fall back to a count of 1.
     */
    /**
     * Despite its name this is an ActionBarController; it receives onMapLoaded and is set back to
     * state 1 after a failed cancellation.
     */
    /**
     * Receives every change made through setAddressType, so it tracks the selection state.
     */
    protected ActionBarController bottomSheetController3;
    protected ABTestingRepository abTestingRepository;
    protected View mapOverlayView;
    /**
     * Only enabled or disabled, through setControllersEnabled.
     */
    protected PickupDropoffController rideProposalController;
    /**
     * Supplies the refreshed proposal id that confirmAcceptProposal stores in proposalId before it
     * looks up the proposal.
     */
    protected RideProposalRepository rideProposalRepository;
    private TextView dropoffEtaText;
    /**
     * Switched to the PROPOSAL view state on every setProposalVisible call, so it must be non-null
     * by then.
     */
    private TripController dropoffController;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private BannerController bannerController;
    //Repositories
    private RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private ExpenseCodeMandatoryController expenseCodeMandatoryController;
    private ZoomTrackingRepository zoomTrackingRepository;
    BottomDialog bottomDialog;
    private EmailVerificationRepository emailVerificationRepository;
    /**
     * Feedback type awaiting a result; onRideFeedbackFailed resets it to 0.
     */
    /**
     * showRideFeedbackDialog builds the suggestions dialog only when this is non-null and
     * non-zero. It resets the value to 0 on every call, so a single pending value produces at most
     * one dialog.
     */
    /**
     * Read by RideFeedbackResponseListener: a value above 0 chooses the details-dialog path, and 5
     * enables the rate prompt. It is unboxed in those comparisons, so it must be non-null before a
     * feedback response arrives.
     */
    /**
     * Boxed, so null can mean that no feedback is pending.
     */
    protected Integer pendingFeedbackType;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    /**
     * Cleared on every feedback response, then set to the response's feedback text when that text
     * is non-empty; the code shown never stores a ride id here.
     */
    protected String currentRideId;
    private RateRepository rateRepository;
    /**
     * Set to true once a ride-feedback response has been handled.
     */
    protected boolean confirmButtonDisabled;
    private MapInfoView bottomSheet;
    private LastFeedbackRepository lastFeedbackRepository;
    RideFeedbackRepository rideFeedbackRepository;
    protected MapInfoView pickupBubble;
    List<RideInfo> locations;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected MapInfoView bookingPanel;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected MapInfoView driverBubble;
    /**
     * Holds the current announcement dialog. showAnnouncementDialog2 checks it so that only one
     * dialog shows at a time.
     */
    private AnnouncementDialog2 announcementDialog;
    /**
     * Stores the saved passenger types. Saving null clears them, and every place that does so also
     * resets the displayed count to 1.
     */
    private PlusOneConcessionManager passengerChangeStore;
    protected PromptDialog drawerPanel;
    private AnnouncementDialog2 etaDelayDialog;
    TravelReasonRepository travelReasonRepository;
    private PassengerDialog proposalDialog;
    private AdditionalMessagesDialog additionalMessagesDialog;
    /**
     * hideAllLayoutsExceptRideInfo sets every view in this list to GONE, so the list must be
     * filled before that call.
     */
	/**
	 * Holds only progressLayout, captured at the moment the list is built in onCreate.
	 */
    /**
     * Every view in this list is set to GONE in hideAllLayouts, so the list must be built before
     * that runs.
     */
    protected List<View> overlayViews;
    private ProgressDialog noDriverDialog;
    private RelativeLayout rideFlowLayout;
    private MapInfoView bannerView;
    private ImageView centerPinImage;
    /**
     * Null until an origin is known; `showOriginAndDestination` uses a heading of 0 when it is
     * null, and `resetDropoff` only recenters the map when it is set.
     */
    /**
     * Rider's origin; handleAcceptProposalResponse replaces it through setOriginLatLng with the
     * origin the server returns.
     */
    /**
     * Nullable. In this class it is written only by applyPrescheduledSeries, as a copy of the new
     * pickup.
     */
    /**
     * Start point for pickup zooming and for timeslot loading; it may still be null before a route
     * exists.
     */
    @Nullable
    protected LatLng originLatLng;
    private MapInfoView cancelRideDialog;
    private View bottomSheetView;
    /**
     * Set together with dropoffLatLng from the selection marker or the camera target in
     * DropOffAddressCallback, and used as the timeslot route end.
     */
    @Nullable
    protected LatLng destinationLatLng;
    protected ConfirmDialog bookingDialog;
    private GenericBottomSheetView bottomSheetView2;
    /**
     * When non-empty, `resetDropoff` reuses this text as the pickup label instead of
     * reverse-geocoding `pickupLatLng`.
     */
    protected String pickupAddress;
    private AddressDialog activeBottomSheet;
    private TripSupportButton tripSupportButton;
    protected String dropoffAddress;
    private TicketToggleButton ticketToggleButton;
    protected String originName;
    private ConcessionController concessionController;
    /**
     * Filled by DropOffAddressCallback with fallbacks: the name and the proposal text fall back to
     * destinationAddress, which itself falls back to currentAddress.
     */
    protected String destinationAddress;
    private ImageView bottomMarkerImage;
    /**
     * Filled by DropOffAddressCallback with fallbacks: the name and the proposal text fall back to
     * destinationAddress, which itself falls back to currentAddress.
     */
    protected String destinationName;
    /**
     * Swaps places with originName when applyPrescheduledSeries reverses the trip.
     */
    /**
     * Filled by DropOffAddressCallback with fallbacks: the name and the proposal text fall back to
     * destinationAddress, which itself falls back to currentAddress.
     */
    protected String destinationForProposal;
    protected String currentAddress;
    private String pendingEtaDelayMessage;
	/**
	 * Starts as null; in the searching-for-driver path it is replaced by the value that
	 * rideProposalRepository.updateProposalId returns before the search screen opens.
	 */
    /**
     * Sent as proposal_id in the zoom_click event; String.valueOf writes "null" when it is unset.
     */
    /**
     * Cleared at the start of each prescheduled validation request.
     */
    /**
     * Nulled along with pendingProposal when pricing cannot be fetched for lack of connection.
     */
    /**
     * Boxed and nullable. bookPrescheduledRide sets it to null, and confirmAcceptProposal replaces
     * it with the repository's updated id.
     */
    /**
     * Sent as proposal_id in the BookRide event. The accepted and boarded transitions set it to
     * null, so a later event logs the string "null".
     */
    /**
     * Boxed; it is passed into each heartbeat and ride request as it is, and
     * handleRideStatusPickupMissed sets it back to null.
     */
    protected Long proposalId;
    /**
     * Proposal request in flight, if any; confirmCancelProposal cancels it when it is non-null.
     */
    private ProposalRequest proposalRequest;
    /**
     * Filled from the proposal's ride info each time requestBraintreeNonce runs.
     */
    double accuracyMeters;
    RideRequest pendingRequest;
    /**
     * Map centre saved by onSetPickUpClicked when no manual-selection zone applies;
     * logSetPickupEvent needs it to build the detailed property map.
     */
    /**
     * bookPrescheduledRide goes ahead only when both pickupLatLng and dropoffLatLng are non-null.
     * applyPrescheduledSeries reads both without a check, so they must be set before it runs.
     */
    protected LatLng pickupLatLng;
    private String dropoffName;
    /**
     * Passed as the flag for the origin point when sendProposalRequest builds a fresh
     * LastProposalInfo.
     */
    /**
     * True when the tapped POI is already the selected location. It is set in both the selection
     * and the cancel branch of the POI dialog.
     */
    /**
     * Holds whether the last pickup came from a suggestion, and is passed as the origin flag to
     * buildLocationPoint when requests are built.
     */
    /**
     * Set to false only in resetPickupState.
     */
    private boolean autoZoomPending;
    protected LatLng dropoffLatLng;
    private String dialogTitle;
    /**
     * Passed as the flag for the destination point when sendProposalRequest builds a fresh
     * LastProposalInfo.
     */
    /**
     * Swaps values with autoZoomPending in applyPrescheduledSeries.
     */
    /**
     * Holds whether the last dropoff came from a suggestion, and is passed as the dropoff flag to
     * buildLocationPoint.
     */
    /**
     * Set to true when a dropoff is applied from a selected zone, and cleared when pickup is
     * reset.
     */
    private boolean dropoffFromSuggestion;
    private String requestType;
    /**
     * Created lazily by updateBoardingPass and set back to null when a heartbeat carries no
     * boarding pass, so the next pass is treated as a first showing.
     */
    private ErrorDialog boardingPassDialog;
    private String dialogMessage;
    private AlertDialog confirmDialog;
    private String originFavoriteLabel;
    /**
     * Id of the zone holding the chosen pickup, or null; logged as origin_polygon_id only when
     * present.
     */
    /**
     * Both polygon ids may be null. Each one is added to the analytics event only when it is set.
     */
    protected Integer originPolygonId;
    private String bookingPickupHeader;
    protected Integer destinationPolygonId;
    /**
     * proposalId, proposalFlagged, pendingProposal, dropoffName and the dialog and header strings
     * around here are all overwritten together on every ProposalChangedEvent.
     */
    protected PendingProposal pendingProposal;
    protected PaymentMethodMap pickupMethodMap;
    protected PaymentMethodMap dropoffMethodMap;
    protected ViaDrawerLayout drawerLayout;
    private WalkingRouteService walkingRouteService;
    protected MapOverlay mapOverlay;
    private InfoPopupDialog infoPopupDialog;
    private ZendeskSupportActionsController zendeskActionsController;
    private LocationCallback locationCallback;
  /**
   * Compared with the current time in isWithinTimeWindow; 0 means no heartbeat has been recorded
   * yet.
   */
    /**
     * Stamped with the wall clock time when a proposal request starts. The heartbeat is stopped
     * right after this.
     */
    private long lastHeartbeatTime;
    private LatLng lastPickupLatLng;
    private LatLng lastDropoffLatLng;
    private boolean pickupWalkingRequested;
    private MapStateHelper mapStateHelper = new MapStateHelper();
    /**
     * Both pending announcement fields start as Optional.empty(), so they are never null and
     * readers only have to check whether a value is present.
     */
    /**
     * These pending values start empty, so code that reads them must check isPresent before get.
     */
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingPromoCode = Optional.empty();
    private Optional<String> pendingDeeplinkPage = Optional.empty();
    private boolean announcementShown = false;
    protected boolean proposalShown = false;
    protected boolean rideRequested = false;
    //Situation in ride
    protected boolean dropoffPaddingReset = false;
    public boolean firstLaunch = true;
    /**
     * The address step the rider is on; when the concession is toggled, it picks the analytics
     * step label.
     */
    private LocationSelectionState locationSelectionState = LocationSelectionState.PICKUP;
    private boolean mapLoaded = false;
    protected boolean gesturesEnabled = true;
    protected boolean dropoffEnabled2 = true;
    /**
     * Defaults used until the rider picks a travel reason or expense code.
     */
    private String selectedTravelReason = "Other";
    private String selectedExpenseCode = "N/A";
    private String expenseCodeComment = "N/A";
    protected PaymentOption selectedPaymentOption = null;
    /**
     * Set to true by onCancelProposal just before the cancel confirmation is requested; while it
     * is true, later cancel events return early, so a second confirmation cannot be stacked on the
     * first.
     */
    /**
     * Cleared once prescheduling timeslots have loaded.
     */
    protected boolean bookingPending2 = false;
    /**
     * Heartbeat bookkeeping. heartbeatActive is volatile; onSingleHeartbeat reads it into a
     * request and then clears it, so a true value applies to one heartbeat only.
     */
    private boolean firstHeartbeat = true;
    private boolean heartbeatLoopStarted = false;
    /**
     * Volatile, so a write in `sendImportantHeartbeat` is seen by code that reads the flag on
     * another thread.
     */
    private volatile boolean heartbeatActive = false;
    /**
     * Read by onBackPressed: while true, back either returns to search (pass offer shown) or
     * cancels the proposal instead of leaving the screen.
     */
    /**
     * Set to false when a Braintree nonce request starts and to true once the nonce arrives in
     * onNonceCreated.
     */
    protected boolean bookingInProgress = false;
    /**
     * True only while a recurring prescheduled booking request is in flight; both its response and
     * error callbacks set it back to false.
     */
    protected boolean bookingInProgress2 = false;
  /**
   * Refresh interval in milliseconds, 30000 meaning 30 seconds.
   */
    /**
     * 30000 ms is a 30 second refresh interval.
     */
    /**
     * In milliseconds, so 30000 is a 30-second interval.
     */
    protected int refreshIntervalMs = 30000;
    protected boolean inRideMode = false;
    private boolean mapTouched = false;
    private boolean autoZoomEnabled = true;
    protected boolean proposalRequested = false;
    /**
     * While this is false, updateWalkingPath returns before requesting any route.
     */
    private boolean isRideStatusUpdated = false;
    private boolean emailBannerShown = false;
    /**
     * Its start time is set when pickup selection is prepared. Locations and passenger count are
     * filled in just before the pickup/dropoff analytics event is built.
     */
    protected LocationSelectionTracker locationSelectionTracker = new LocationSelectionTracker();
    protected int proposalRetryCount = 0;
    protected boolean rideBooked = false;
    /**
     * Cleared when the driver search comes back cancelled.
     */
    /**
     * Set to true when the confirm click takes the accept-price-decrease path.
     */
    /**
     * While true, onSearchButtonClicked skips the popup and heartbeat logic and only sets
     * isDropoffCheckPending.
     */
    /**
     * Cleared when a deep-linked dropoff starts a new booking attempt.
     */
    /**
     * Both flags are cleared at the start of every onDropoffSelected, so a new dropoff drops any
     * retry or dropoff check still waiting.
     */
    /**
     * Cleared when a nonce arrives for a proposal that can no longer be used, before the search is
     * restarted.
     */
    protected boolean bookingRetryPending = false;
    protected boolean rideFlowPending = false;
    protected boolean rideCompleted = false;
    private long lastProposalRequestTime = 0L;
    boolean paused = false;
    public boolean openedFromNotification = false;
	/**
	 * Reset at the start of each status comparison in processHeartBeatResponse2 and read later in
	 * the same call to report location once a ride has ended.
	 */
    /**
     * Passed with every heartbeat response. Gates the one-time screen transitions in the accepted
     * and boarded handlers.
     */
    /**
     * handleRideNoShow resets the ride state only when this is true. Otherwise it only dismisses
     * the welcome dialog.
     */
    /**
     * Read by the heartbeat reply listener and by the pickup-missed and reassigned handlers; while
     * it is false, those handlers do nothing.
     */
    private boolean wasRideStatusChanged = false;
    private PendingRideStatus lastRideStatus = null;
    protected boolean prebookFlow = false;
    protected boolean recurringFlow = false;
    private boolean mapCameraMoving = false;
    private int mapPaddingBottom = 0;
    private boolean ticketToggleLoaded = false;
    private boolean etaDelayShown = false;
    /**
     * Every accept response resets this to COLLAPSE.
     */
    private ProposalSheetState proposalSheetState = ProposalSheetState.COLLAPSE;
  /**
   * Defaults to the currency code of the US locale.
   */
	/**
	 * Always the US currency code, whatever the device locale.
	 */
  /**
   * Locale.US resolves to the currency code "USD"; this is only the starting value of the field.
   */
    /**
     * Always US dollars ("USD") because the locale is fixed to Locale.US, whatever the device
     * locale.
     */
    /**
     * Currency.getInstance(Locale.US) yields the code "USD". That is the value used until
     * something else is assigned.
     */
    // default code
    /**
     * Starts as the US currency code; logProposalsShown overwrites it with the response's code on
     * its worker thread.
     */
	/**
	 * Currency.getInstance(Locale.US) always yields "USD", so proposal impressions report that
	 * code whatever the device locale is.
	 */
    /**
     * Computed once per activity instance and always the US currency code.
     */
    /**
     * Currency.getInstance for Locale.US gives "USD", so this default holds that code until
     * something else assigns the field.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
    private boolean supportButtonShown = false;
    /**
     * The repeating heartbeat task. restartHeartBeat2 removes its pending posts from
     * heartbeatHandler.
     */
    private Runnable heartbeatRunnable = new HeartbeatTask(this);
    /**
     * Runs one heartbeat and does nothing once the activity is finishing, so a post that fires
     * late cannot touch a closing screen.
     */
    /**
     * A one-off heartbeat; it does nothing if the activity is already finishing.
     */
    private Runnable singleHeartbeatRunnable =
            new Runnable() {
                @Override
                public void run() {
                    logger2.debug("mSingleHeartbeat.run()");
                    if (!isFinishing()) {
                        onSingleHeartbeat();
                        logger2.debug("Single Heartbeat");
                    }
                }
            };
    /**
     * When true at API client connection, walking path updates are stopped and started again, and
     * the flag is cleared between the two calls.
     */
    private boolean heartbeatStarted = false;
    /**
     * Redraws the walking path as the rider moves, but only when a path is already shown and the
     * global ride status is ACCEPTED; it sets isRideStatusUpdated and draws from the map's centre
     * position to the new location.
     */
    private WalkingPathController.LocationListener pickupListener =
            new WalkingPathController.LocationListener() {
                @Override
                public void onLocationUpdate(Location location) {
                    logger2.debug("Walking path update: new loc = " + location);
                    if (getMapController().getWalkingPath() != null
                            && PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())) {
                        isRideStatusUpdated = true;
                        logger2.debug("Walking path update: call update");
                        updateWalkingPath(
                                getCenterPosition(),
                                LocationUtils.toLatLng(location),
                                new RequestFailureInvestigation(
                                        getClass(),
                                        "mPickupWalkingMapUpdateController::updateWalkingPathToPickup"));
                    }
                }
            };
    /**
     * Gives lookups the pickup or dropoff address from the current address selection; any other
     * AddressType falls out of the switch and yields null.
     */
    private AddressRequest addressProvider =
            new AddressRequest() {
                @Override
                public String getAddress(AddressType addressType) {
                    switch (addressType) {
                        case PICKUP:
                            return getAddressController().getPickupAddress();
                        case DROPOFF:
                            return getAddressController().getDropoffAddress();
                    }
                    return null;
                }
            };
    /**
     * A method reference, so the walking-path update handler calls back into setupMapListeners on
     * this activity.
     */
    private WalkingPathController.UpdateHandler.Callback pickupCallback = this::setupMapListeners;
    /**
     * Loads timeslots for the route and keeps any prescheduled selection, which prescheduleRide
     * reuses instead of loading it again.
     */
    BookingFlow mapUpdateController = new BookingFlow();
    /**
     * First checks connectivity and shows an alert when offline. When the booking controller is
     * ready it opens help; otherwise it fetches the profile payment account, unless proposals are
     * still loading.
     */
    private View.OnClickListener onTicketToggleClick =
            v -> {
                if (!ConnectivityUtils.isConnected(this)) {
                    DialogUtils.showAlert(this);
                    return;
                }

                if (bookingInProgressController.isReady()) {
                    // Help is opened for the screen that is currently shown
                    Screen screen = Screen.SetPickup;
                    if (getAddressController().isViewVisible()) {
                        screen = getAddressController().isDropoffMode() ? Screen.SetDropoff : Screen.SetPickup;
                    } else if (getWaitForRideController().isShown()) {
                        screen = Screen.WaitForRide;
                    } else if (bottomSheetController2.isShown()) {
                        screen = Screen.InRide;
                    } else if (proposalFlowController.isShown()) {
                        screen = Screen.Proposal;
                    }
                    DeviceUtil.openHelp(this, screen, false, progressLayout);
                } else if (!proposalFlowController.isLoading()) {
                    fetchProfilePaymentAccount();
                }
            };
    /**
     * Uses the same connectivity and readiness gate as the handler above, but loads personas when
     * the booking controller is ready.
     */
    private View.OnClickListener bookButtonClickListener =
            v -> {
                if (!ConnectivityUtils.isConnected(this)) {
                    DialogUtils.showAlert(this);
                    return;
                }

                if (bookingInProgressController.isReady()) {
                    loadPersonas();
                } else if (!proposalFlowController.isLoading()) {
                    fetchProfilePaymentAccount();
                }
            };
    /**
     * When map touch is enabled, pressing hides the map controls and releasing shows them again.
     * mapTouched is set to true and is never cleared here.
     */
    private MapWrapperLayout.OnMapTouchListener onWrapperLayoutTouch =
            pressed -> {
                if (isMapTouchEnabled()) {
                    mapTouched = true;
                    setMapControlsVisible(!pressed);
                    updateMapControls(!pressed);
                }
            };

    /**
     * Resets the screen after the pickup was missed, but only on the heartbeat where the status
     * changed, so repeated heartbeats with the same status do not redo the reset.
     */
    private void handleRideStatusPickupMissed() {
        logger2.debug(
                "HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = "
                        + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            // Clears the proposal and restores defaults before the layout is rebuilt: ride state
            // NONE, supplier VIA and zero map padding.
            rideState = RideState.NONE;
            proposalId = null;
            dropoffPaddingReset = false;
            setRideSupplier(RideSupplier.VIA);
            updateMapPadding(0);
            prepareActivity(true);
            resetMap();
            appsFlyerEventsRepository.drop();
            showRideLayout();

            CurrentRide.drop();
            if (getMapController() != null) {
                getMapController().clearRide();
            }

            BaseRepository repository = this.rideProposalRepository;
            if (repository != null) {
                repository.drop();
            }
            // Restarting the heartbeat drops any queued run, so the loop starts again from the
            // reset state.
            resetHeartbeat();
        }
    }

    /**
     * Acts only when wasRideStatusChanged is set: it drops the repositories, refreshes the ride
     * state and clears dropoffPaddingReset.
     */
    private void handleRideReassigned() {
        logger2.debug(
                "HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = "
                        + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            dropRepositories();
            refreshRideState();
            dropoffPaddingReset = false;
        }
    }

    // Switches the concession on or off and keeps the toggle's state in line with the server
    private void setupConcessionToggle() {
        // Reads the concession toggle through resolveOrNull; the method does nothing when this
        // gives null or the toggle has no concession id.
        ConcessionToggle toggle =
                ObjectUtils.resolveOrNull(
                        () -> getConfigurationProvider().getAppConfigurationMap().getConcessionToggle());
        if (toggle != null) {
            Integer concessionId = toggle.getConcessionId();
            if (concessionId != null) {
                int intValue = concessionId;
                // Clicks stay off until the success or the error callback turns them back on, so a
                // second toggle request cannot start while one is running.
                ticketToggleButton.setClickable(false);
                boolean wasChecked = ticketToggleButton.isChecked();
                // Asks for the opposite of the current state. wasChecked is kept so the error
                // callback can put the button back.
                boolean checked = !wasChecked;
                concessionController.setConcession(
                        getCredentials(),
                        getClientDetails(),
                        getCityId(),
                        getCredentials().getId(),
                        intValue,
                        checked,
                        this,
                        inProgress -> {
                            if (inProgress) {
                                showProgressLayout();
                            } else {
                                hideProgressLayout2();
                            }
                        },
                        response -> {
                            // Only an explicit success of TRUE applies and saves the new state. A
                            // null response, or success that is false or null, leaves the button
                            // as it was but still makes it clickable again.
                            if (response != null && Boolean.TRUE.equals(response.getSuccess())) {
                                ticketToggleButton.setChecked(checked);
                                TicketToggleSharedPrefs.Companion.getInstance(getApplicationContext())
                                        .setChecked(checked);
                                // The analytics step is "set_pickup" or "set_dropoff", and stays
                                // null for any other selection state.
                                String ridePhase = null;
                                if (locationSelectionState.equals(LocationSelectionState.PICKUP)) {
                                    ridePhase = "set_pickup";
                                } else if (locationSelectionState.equals(LocationSelectionState.DROPOFF)) {
                                    ridePhase = "set_dropoff";
                                }
                                AnalyticsTracker.getInstance()
                                        .logEvent(new ConcessionToggledEvent(checked, ridePhase));
                            }
                            ticketToggleButton.setClickable(true);
                        },
                        error -> {
                            // On error, clicks come back, the state from before the tap is
                            // restored and the error is shown.
                            logger2.error("Failed to get concessionSetResponse", error);
                            ticketToggleButton.setClickable(true);
                            ticketToggleButton.setChecked(wasChecked);
                            showError(error, (DialogInterface.OnClickListener) null);
                        });
            }
        }
    }

    /**
     * Handles a "page" extra once. The chat page opens chat with no topic; any other value goes
     * through DeepLinkUtils together with the promo, subscription and campaign extras and the
     * session and settings flags.
     */
    private void handlePageIntent() {
        String stringExtra = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(stringExtra)) {
            if (stringExtra.equals("zopim_chat_page")) {
                zendeskActionsController.openChat((SupportTopic) null);
            } else {
                Intent intent =
                        new DeepLinkUtils()
                                .buildIntent(
                                        this,
                                        stringExtra,
                                        getIntent().getStringExtra("promo_code"),
                                        getIntent().getStringExtra("purchase_subscription_id"),
                                        getIntent().getStringExtra("~campaign"),
                                        SessionFlags.Deeplinks.get(),
                                        getConfigurationProvider().isInboxEnabled(),
                                        featureToggleRepository.allowPreschedulingRides());
                // A null intent from DeepLinkUtils opens nothing and leaves openedFromDeeplink as
                // it was.
                if (intent != null) {
                    openedFromDeeplink = true;
                    launchActivity(intent);
                }
            }
            // Removing the extras means a later call with the same intent finds no "page" and does
            // nothing.
            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }

    /**
     * Shows the ride details dialog only when the debug menu is on, the activity is not finishing
     * and a stored ride state exists.
     */
    private void showRideDialog() {
        RideStateResponse response = ViaRiderApplication.getInstance().getResponseStore().getRideState();

        if (!AppPreferences.getInstance(this).isDebugMenuEnabled() || isFinishing() || response == null) {
            return;
        }

        setupMapListeners();
        activeBottomSheet = new AddressDialog(this, response);
        activeBottomSheet.setExtraPrice(calculateExtraPrice());
        activeBottomSheet.setBookingActive(bottomSheetController3.isEnabled());
        // Marker details are added only when a vehicle marker exists.
        if (getMapController().getVehicleMarker() != null) {
            activeBottomSheet.setMarkerDetails(
                    getMarkerDetails(
                            getMapController().getVehicleMarker().getPosition(),
                            getMapController().getMarkerInfo()));
        }
        // isFinishing is checked again just before showing, since the dialog was built after the
        // first check.
        if (!isFinishing()) {
            activeBottomSheet.show();
        }
    }

    /**
     * Removes the van markers and also puts the focus button back into LOCATION mode, then clears
     * the walking path and pickup state before the markers are refreshed.
     */
    private void removeVanMarkers2() {
        logger2.debug("removeVanMarkers()");
        if (getMapController() != null) {
            getMapController().removeVanMarkers();
        }

        inRideLocationButton.setTag(MapFocusMode.LOCATION);
        inRideLocationButton.setImageResource(tcl.lyon.R.drawable.bg_focus_map_btn);
        isRideStatusUpdated = false;
        resetWalkingPathState();
        resetPickupState2();
        if (getMapController() != null) {
            getMapController().refreshMarkers();
        }
    }

    /**
     * Loads the toggle state from the server only when a concession id is set and showOnMap is
     * TRUE. The button is checked when the returned id list contains that id; for example, with id
     * 7 and a list of [3, 7] it is checked, and with an empty or null list it is not.
     */
    private void loadConcessionToggle() {
        ConcessionToggle toggle =
                ObjectUtils.resolveOrNull(
                        () -> getConfigurationProvider().getAppConfigurationMap().getConcessionToggle());
        if (toggle != null) {
            Integer concessionId = toggle.getConcessionId();
            if (concessionId != null) {
                if (Boolean.TRUE.equals(toggle.getShowOnMap())) {
                    concessionController.fetchConcessions(
                            getCredentials(),
                            getClientDetails(),
                            getCityId(),
                            getCredentials().getId(),
                            this,
                            null,
                            response -> {
                                if (response != null) {
                                    boolean checked = false;
                                    List<Integer> concessionIds = response.getConcessionIds();
                                    if (!ListUtils.isEmpty(concessionIds)
                                            && concessionIds.contains(concessionId)) {
                                        checked = true;
                                    }
                                    this.ticketToggleButton.setChecked(checked);
                                    TicketToggleSharedPrefs.Companion.getInstance(
                                                    getApplicationContext())
                                            .setChecked(checked);
                                }
                            },
                            error -> logger2.error("Failed to get GetConcessionsResponse", error));
                }
            }
        }

        // Runs every time, even when no toggle is set up, and before the async fetch above has
        // replied.
        setTicketToggleVisible(true);
    }

    /**
     * Shows progress and asks for the contact email setting. sendFeedback runs exactly once in
     * every outcome: with the email when it is present, and with null when the configuration is
     * missing or the request fails.
     */
    private void requestShareConfiguration() {
        logger2.debug("Requesting share configuration");
        setLoading(true);
        new ShareConfigurationRequest(
                        getCredentials(),
                        getClientDetails(),
                        getCityId(),
                        Arrays.asList("contact_us_email_address"),
                        response -> {
                            logger2.debug("Share configuration received");
                            if (response != null && response.getShareConfiguration() != null) {
                                sendFeedback(
                                        response.getShareConfiguration().get("contact_us_email_address"));
                            } else {
                                sendFeedback(null);
                            }
                        },
                        error -> {
                            logger2.debug("Share configuration: error " + error.getMessage());
                            sendFeedback(null);
                        })
                .send();
    }

    /**
     * If a proposal is already selected, the existing proposals are shown again instead of being
     * requested again; the markers are refreshed in both cases.
     */
    private void requestProposalsAgain() {
        BookingFlowController controller = proposalFlowController;
        if ((controller != null) && (controller.getSelectedProposal() != null)) {
            showProposals(false);
        } else {
            requestProposal("requestProposalsAgain");
        }

        if (getMapController() != null) {
            getMapController().refreshMarkers();
        }
    }

    /**
     * Progress is shown before the credentials are checked; if there are none, only a warning is
     * logged.
     */
    private void requestResendVerificationEmail() {
        Optional credentials = credentialsRepository.getCredentials();
        showProgressLayout();
        if (credentials.isPresent()) {
            BaseRequest request;
            request =
                    new ResendVerificationEmailRequest(
                            credentials.isPresent() ? (BookingRequest) credentials.get() : null,
                            getClientDetails(),
                            getCityId(),
                            response -> {
                                logger2.error("requestResendVerificationEmail SUCCEED");

                                // The cached account's email verification state is updated only
                                // when a rider account is present; the email is then marked as
                                // resent.
                                if (ViaRiderApplication.getInstance().getSession().getAccount().getRiderAccount() != null) {
                                    ViaRiderApplication.getInstance()
                                            .getSession()
                                            .getAccount()
                                            .getRiderAccount()
                                            .setEmailVerificationState(response.getEmailVerificationState());
                                }

                                progressLayout.setVisibility(View.GONE);
                                emailVerificationRepository.setEmailResent(true);
                            },
                            error -> {
                                logger2.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
                                hideProgressLayout2();
                                showError(error, (DialogInterface.OnClickListener) null);
                            });
            request.send();
        } else {
            logger2.warning(
                    "requestResendVerificationEmail was called while user is not logged in");
        }
    }

    /**
     * Refreshes the ride state unless the global status is ACCEPTED or BOARDED, so an active ride
     * is never cleared from here.
     */
    private void clearRideIfNotActive() {
        if (!PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())
                && !PendingRideStatus.BOARDED.equals(RideStatusHolder.getInstance().getStatus())) {
            refreshRideState();
        }
    }

    /**
     * Resets the map, padding and van markers before setting the state to NONE and rebuilding the
     * layout, and then clears the retry and pending ride flags.
     */
    private void resetRideState() {
        resetMap();
        updateMapPadding(0);
        removeVanMarkers2();
        rideState = RideState.NONE;
        showRideLayout();
        getMapController().resetMarkers();
        bookingRetryPending = false;
        rideFlowPending = false;
    }

    /**
     * Marks the loop as not started, removes any queued heartbeatRunnable so the same loop cannot
     * run twice, and then calls updateRidingHeartbeat with false.
     */
    private void restartHeartBeat2() {
        logger2.debug("restartHeartBeat()");

        isHeartbeatStarted = false;
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
        updateRidingHeartbeat(false);
    }

    private void resetHeartbeat() {
        restartHeartBeat2();
    }

    /**
     * Skipped while bookingInProgress2 is set. Otherwise all layouts are hidden and one heartbeat
     * is sent with the current location, or null when LocationManager has none, along with the
     * current proposalId.
     */
    final void onSingleHeartbeat() {
        if (bookingInProgress2) {
            return;
        }

        hideAllLayouts2();

        withCredentials(
                new ActionCallback<BookingRequest>() {
                    @Override
                    public void call(BookingRequest credentials) {
                        RideStatusHolder holder = RideStatusHolder.getInstance();
                        MapActivity activity = MapActivity.this;
                        holder.sendHeartbeat(
                                activity,
                                credentials,
                                activity.heartbeatActive,
                                getClientDetails(),
                                LocationManager.getInstance().hasLocation() ? lastLocation : null,
                                proposalId,
                                false,
                                new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"),
                                new HeartBeatResponseListener(),
                                new HeartBeatErrorListener());
                        // Cleared after the request is handed off, so only this heartbeat carries
                        // the active flag.
                        heartbeatActive = false;
                    }
                });
    }

    /**
     * Books only after credentials and then a price confirmation are available. The time slot's
     * start, end and booking time are read from createTimeSlotSelection; the booking time defaults
     * to now when there is no selection.
     */
    private void bookRide() {
        withCredentials(
                credentials ->
                        withPriceConfirmation(
                                priceConfirmation -> {
                                    Date date1 = null;
                                    if (createTimeSlotSelection() != null) {
                                        date1 = createTimeSlotSelection().getStartTime();
                                    }
                                    Date date2 = null;
                                    if (createTimeSlotSelection() != null) {
                                        date2 = createTimeSlotSelection().getEndTime();
                                    }
                                    Date date3 = new Date();
                                    if (createTimeSlotSelection() != null) {
                                        date3 = createTimeSlotSelection().getBookingTime();
                                    }
                                    String bookingType;
                                    // "prebook" only when both start and end exist; a slot with
                                    // only one of them counts as "on_demand".
                                    if (date1 != null && date2 != null) {
                                        bookingType = "prebook";
                                    } else {
                                        bookingType = "on_demand";
                                    }
                                    logEvent(
                                            "BookRide",
                                            new RideProposalProperties(this, bookingType));
                                    // A repeat tap while a booking is pending, with no price
                                    // confirmation or with a time slot chosen, does not book
                                    // again; it only re-enables proposal clicks and cancels the
                                    // timer. For example, the first tap books and sets
                                    // bookingPending2, and a second tap with a null confirmation
                                    // just re-enables clicks.
                                    if (bookingPending2 && (priceConfirmation == null || (date1 != null && date2 != null))) {
                                        logger2.debug("BOOK_FLOW, acceptProposalPriceIncrease: enable confirm proposal button");
                                        enableProposalClicks(true);
                                        logger2.debug("BOOK_FLOW, cancel timer, ignore flag");
                                        cancelTimer();
                                    } else {
                                        bookingInProgress = false;
                                        bookingPending2 = true;
                                        // The gesturesEnabled and dropoffEnabled2 flags decide
                                        // which of the two addresses are saved to suggestion
                                        // history before booking.
                                        if (dropoffEnabled2) {
                                            logger2.debug("1CLICK_STEP2, Add dropoff");
                                            addSuggestionToHistory(dropoffLatLng, destinationAddress, destinationName);
                                        }
                                        if (gesturesEnabled) {
                                            logger2.debug("1CLICK_STEP2, Add pickup");
                                            addSuggestionToHistory(originLatLng, pickupAddress, dropoffAddress);
                                        }
                                        // A time slot with both ends goes to the prescheduled
                                        // booking with the selected timeslot method; otherwise a
                                        // ride request is sent and its result goes to
                                        // onRideRequested.
                                        if (date1 != null && date2 != null) {
                                            bookPrescheduledRecurringRide(
                                                    proposalFlowController
                                                            .getTimeslotsConfig()
                                                            .getSelectedTimeslotMethod(),
                                                    date1,
                                                    date2,
                                                    date3);
                                        } else {
                                            requestRide(
                                                    credentials,
                                                    proposalId,
                                                    getRideRequestData(),
                                                    priceConfirmation,
                                                    result -> handleAcceptProposalResponse(credentials, result));
                                        }
                                    }
                                }));
    }
    // ---- members from MapActivity.2.java ----
    /*
     * The main map screen of the rider app, which takes the user from picking pickup and dropoff
     * points, through waiting for ride proposals and booking, into an active ride. Private helpers
     * share many mutable flags and cached views on the activity, such as waitingForProposals,
     * bookingPending, lastHeartbeatTime and the walking-path location callback. Controllers for
     * proposals, passengers, booking and map controls are set up outside these helpers and must exist
     * before most helpers run. Dialogs on entry are chained: announcement, then welcome feedback, then
     * ride message, then the WAV prompt, each ending in proceedAfterWelcome. Request error listeners
     * send AuthError to AuthErrorHandler.handle and show other API errors in dialogs.
     */

  protected MapControlsController  mapControlsController;

  protected MapSplashController    mapSplashController;

	/**
	 * Created in onCreate and released in onDestroy; the book button reads isLoading on it so that
	 * a confirm cannot start while a proposal is still loading.
	 */
  protected ProposalController proposalController;

  protected InRideController inRideController;

  protected PassengersController passengersController;

    /**
     * bookingController receives the account, menu items, book click listener and badge
     * visibility; proposalController answers the proposal-state questions (isBooking,
     * isSuggestedProposalShown, hasTimeslots) that decide which branch the handlers take.
     */
  protected BookingController bookingController;

  private RideControlsController rideControlsController;

  protected String statusText;

  private MapTooltip bookingTooltip;

  protected MapTooltip pickupTooltip;

  protected MapTooltip dropoffTooltip;

  protected MapTooltip passengersTooltip;

  private MessageDialog          announcementDialog2;

  protected PromptDialog promptDialog;

  private MessageDialog                etaDelayDialog2;

  private PassengerDialog passengerDialog;

  private MapTooltip scheduleTooltip;

  private MapTooltip walkingTooltip;

  protected ConfirmDialog confirmDialog2;

  private ProposalDialog proposalDialog2;

  private TicketViewModel              concessionController2;

  private ImageView progressImage;

  protected LatLng currentLatLng;

  private ActionDialog actionDialog;

  protected TripSuggestion tripSuggestion;

  private via.rider.activities.pp.walking.WalkingRouteService geoPath;

  private LocationCallback locationCallback2;

  /**
   * Time in epoch milliseconds when the last post-booking passenger count update was sent.
   */
    /**
     * Compared with the last heartbeat time. Accepted-ride requests stay disabled until a
     * heartbeat newer than this value arrives.
     */
  private long                lastRequestTime;

	/**
	 * These three Optionals begin empty, and at most one of them is filled from the intent per
	 * onCreate because the extras are checked in an else-if chain.
	 */
  /**
   * Each of these Optionals holds one dialog waiting to be shown; showWelcomeMessages and
   * showRideMessage empty them once they are shown, so each appears at most once.
   */
  private Optional<Announcement> announcement = Optional.empty();

  private Optional<String> feedbackOptional = Optional.empty();

	/**
	 * Starts empty, so nothing is pending until a value is set.
	 */
  private Optional<String> pendingAnnouncementText = Optional.empty();

    /**
     * Flags for enabling the pickup and dropoff views and the top view, and whether views have
     * been set up.
     */
  /**
   * Set when the email announcement dialog opens and never cleared in these methods, so later
   * showWelcomeMessages calls only log and do nothing.
   */
  private boolean areViewsDisabled = false;

  protected boolean requestInProgress = false;

  protected boolean rideActive = false;

    /**
     * Starts as PICKUP. updateEmailVerificationState resets the address view only while this is
     * PICKUP.
     */
	/**
	 * Selects which address getActiveAddress returns; it starts at pickup.
	 */
    /**
     * Starts as PICKUP; onBackPressed and onCenterOnCurrentLocationCalled read it to decide
     * between pickup-phase and dropoff-phase behaviour.
     */
    /**
     * Starts at PICKUP; `onBookingResumed` shows the DROPOFF button only when this is DROPOFF, and
     * the PICKUP button for any other value.
     */
    /**
     * setPickupLocation copies this value before geocoding starts. The result is then applied to
     * the side that was selected when the request was made, even if this field changes before the
     * callback arrives.
     */
    /**
     * The current selection mode, PICKUP at start. The marker handlers read it to decide whether a
     * tap sets the origin or the destination.
     */
    /**
     * Decides whether an incoming suggestion fills the pickup or the dropoff, and starts as
     * PICKUP.
     */
    /**
     * Decides which field showAddress writes into and whether onServiceBoundsLoaded shows a
     * location error. handleRideNoShow sets it back to PICKUP.
     */
    /**
     * Starts at PICKUP and is changed only through setAddressType, which also forwards the new
     * value to the bottom sheet.
     */
  private LocationSelectionState                  addressType = LocationSelectionState.PICKUP;

  private boolean firstLocationReceived = false;

    /**
     * Recomputed on every logEvent call that has both coordinates. It holds the label of the last
     * classification.
     */
  private String                    requestType2 = "Other";

    // Set once the heartbeat loop is running, so a second one is never started
  private boolean isHeartbeatStarted = false;

  protected boolean waitingForProposals = false;

  private boolean                   autoRefreshEnabled     = true;

    /**
     * Set to true by the first onActivityStopped call and never cleared in this class.
     */
  protected boolean                   bookingStarted         = false;

  private boolean errorOccurred = false;

  protected int retryCount = 0;

  protected boolean proposalsShown = false;

    /**
     * Set to true when sendProposalRequest passes its in-progress guard.
     */
    /**
     * Cleared, together with bookingInProgress, when the offline dialog in requestPricingPopup is
     * dismissed.
     */
    /**
     * Set to false both when the driver search opens and when acceptance fails.
     */
  protected boolean                   bookingPending         = false;

  private int attemptCount = 0;

  private boolean overlayShown = false;

  /**
   * Guards against registering the walking-path location listener twice; it is true only while a
   * callback is registered.
   */
  private boolean isUpdatingWalkingPathLocation = false;

  /**
   * Gives address lookups the current text from the pickup and dropoff controller; any AddressType
   * other than PICKUP or DROPOFF yields null.
   */
  private AddressRequest            addressProvider2 = new AddressRequest() {
    @Override
    public String getAddress(AddressType addressType) {
      switch (addressType) {
        case PICKUP:
          return getPickupDropoffController().getPickupAddress();
        case DROPOFF:
          return getPickupDropoffController().getDropoffAddress();
        default:
          return null;
      }
    }
  };

    /**
     * Start and failure hooks for a pricing step. requestPricingPopup calls onStart2 whenever no
     * popup is shown, including after a request error, and passes the pair on to the popup
     * builders.
     */
  /**
   * A pair of hooks: one for when an action starts and one for when it fails.
   */
  protected interface ActionCallbackPair {
    void onStart2();
    void onFailure();
  }

  /**
   * Error listener for requests whose failure should also close the no-driver progress dialog once
   * the user dismisses the error.
   */
  private class DialogErrorListener2 implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      // The error is rethrown so the catch clauses can sort it by type; they are tried in order,
      // so AuthError must stay ahead of the wider APIError.
      try {
        throw error;
      } catch (AuthError e) {
        AuthErrorHandler.handle(MapActivity.this, e);
      } catch (APIError e) {
        // The click handler closes noDriverDialog only if it exists and is showing, so a stale or
        // absent dialog is left alone.
        showError(e, (dialog, which) -> {
          if (noDriverDialog != null && noDriverDialog.isShowing()) {
            noDriverDialog.close();
          }
        });
      }
    }
  }

	/**
	 * A no-argument callback with a single method, for passing a plain action.
	 */
    /**
     * A callback with no arguments and no result.
     */
    /**
     * A no-argument callback. applyDeeplinkPickup uses it to continue only after the camera move
     * has finished.
     */
    /**
     * A no-argument callback with no result.
     */
    /**
     * A single no-argument method, so any matching lambda or method reference can be passed where
     * it is expected.
     */
  public interface SimpleCallback {
    void method();
  }

  /**
   * Error listener for the booking flow; every failure turns top view clicks back on and clears
   * currentRide before the error type is looked at.
   */
  class BookFlowErrorListener implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      logger2.debug("BOOK_FLOW, Enable top view clicks 19");
      enableTopViewClicks();
      MapActivity activity = MapActivity.this;
      activity.currentRide = null;
      try {
        throw error;
      } catch (AuthError e) {
        AuthErrorHandler.handle(activity, e);
      } catch (TException e) {
        if (!TextUtils.isEmpty(e.getMessage())) {
          clearRideIfNotActive();
          showError((Throwable) e, (DialogInterface.OnClickListener) null);
        }
      } catch (APIError e) {
        // Any other API error goes to the generic booking-failure handler with no ride or message.
        activity.showError(null, null);
      }
    }
  }

  private void showLocationError() {
    // The error is shown only when the map fragment rejects currentLatLng; confirming the dialog
    // moves the map back to the user's location.
    if (!getMapFragment().isLocationSupported(currentLatLng)) {
      showError(new LocationNotSupportedException(getResources()), (dialog, which) -> recenterOnUserLocation());
    }
  }

  private void openBillingFlow() {
    // If the configuration chain cannot be resolved, the value falls back to false and the app's
    // own payment methods screen is opened.
    boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(() -> getConfigurationProvider().getAppConfigurationMap().isWebPaymentProcessor(), false);
    if (isWebPaymentProcessor) {
      // Progress is shown before the request and hidden in both the error and success callbacks,
      // so it is never left on.
      setLoading(true);
      PaymentMethodRequest addPaymentMethodRequest = new PaymentMethodRequest(getClientDetails(), null, getCityId(), "add_payment_method",
              LocaleUtils.getLocale(this), null, error -> {
        showError((Throwable) error, (DialogInterface.OnClickListener) null);
        setLoading(false);
        logger2.error("addPaymentMethod.onError" + String.valueOf(error));
      }, response -> {
        setLoading(false);
        if (!TextUtils.isEmpty(response.getUrl())) {
          // The billing listener is stored in RideConfigHolder before the payment screen is
          // launched, so it is there when the result comes back.
          MapBillingRequestListener billingListener = new MapBillingRequestListener(this);
          RideConfigHolder.getInstance().setConfig(billingListener);

          PaymentLauncher mPaymentLauncher = new PaymentLauncher();
          mPaymentLauncher.setActivity(this);
          mPaymentLauncher.setWebDetails(response);
          mPaymentLauncher.setPersonaId(DeviceUtil.getCurrentPersona().getPersonaId().longValue());
          mPaymentLauncher.setScreen(Screen.Billing);
          // Request code 14 is also used by openPaymentMethods, so both payment paths return
          // through the same result handling.
          launchActivityForResult(mPaymentLauncher.build(), 14);
        } else {
          // A response without a URL cannot open a payment page, so a generic server error is
          // shown.
          DialogUtils.showMessage(this, getString(R.string.error_server));
        }
      });
      addPaymentMethodRequest.send();
    } else {
      openPaymentMethods();
    }
  }

  private void refreshPendingState() {
    // Updates the passengers view only once the map is ready and the passengers controller exists;
    // before that the call does nothing.
    if (isMapReady() && passengersController != null) {
      updatePassengersBubble();
    }
  }

  /**
   * Hides the map overlay.
   */
  private void hideMapOverlay() {
    // The controller flag is cleared before the overlay event is handled, so handlers see the
    // overlay as already hidden.
    mapControlsController.setMapOverlayShown(false);
    onUpdateMapOverlay(new MapOverlayEvent(false));
  }

  /**
   * Switches the screen into waiting for proposals: panels, search and the pickup/dropoff editor
   * are reset and locked, the supplier is forced to VIA, the booking and passenger controls are
   * hidden, and the proposal controller gets origin, destination and names before it is shown. The
   * route is then drawn and a delayed map refresh is set up.
   */
  private void setWaitingForProposals() {
    resetPanels();
    rideSupplier = RideSupplier.VIA;
    setRideSupplier(rideSupplier);
    proposalController.prepare();
    enableTopViewClicks();
    mapSplashController.reset();
    getGoogleMapController().setMapPadding(0, 0);
    getPickupDropoffController().resetView();
    mapSplashController.hideSuggestions();
    getPickupDropoffController().resetSearch();
    getPickupDropoffController().setEditable(false);
    if (getMapFragment().getOriginMarker() != null) {
      getMapFragment().getOriginMarker().setVisible(true);
    }
    // Set after the pickup/dropoff editor is locked and before the bottom buttons and booking
    // controls are hidden.
    waitingForProposals = true;
    getBottomButtonsController().setVisible(false);
    passengersController.disable();
    bookingController.hide();
    proposalController.setOrigin(originLatLng);
    proposalController.setDestination(destinationLatLng);

    // set last origin+destination if present
    String lastOrigin = null;
    String lastDestination = null;

    LastProposalInfo lastProposal;
    lastProposal = lastProposalInfoRepository.getLastProposalInfo();
    // The last stored proposal supplies fallback names. The repository is queried again for each
    // name, so a null result just leaves that fallback null.
    if (lastProposal != null) {
      lastOrigin = lastProposalInfoRepository.getLastProposalInfo().getOriginName();
    }

    if (lastProposalInfoRepository.getLastProposalInfo() != null) {
      lastDestination = lastProposalInfoRepository.getLastProposalInfo().getDestinationName();
    }

    logger2.debug("ADDRESS_ISSUES, lastOrigin = " + lastOrigin + ", origin = " + originName + ", lastDestination = " + lastDestination + ", destination = " + destinationName);

    // An empty current name is replaced by the stored one; for example, an empty originName and a
    // last origin of "Home" gives "Home", while a non-empty originName is kept.
    originName = !TextUtils.isEmpty(originName) ? originName : lastOrigin;
    destinationName = !TextUtils.isEmpty(destinationName) ? destinationName : lastDestination;
    // Names must be set on the proposal controller before show() so the panel opens with them.
    proposalController.setOriginName(originName);
    proposalController.setDestinationName(destinationName);
    proposalController.setRideSupplier(rideSupplier);
    proposalController.show();
    if (getMapFragment() != null) {
      // Markers are reset before the proposals route is drawn, so old pickup and dropoff markers
      // do not stay on the map.
      getMapController().resetMarkers();
      ViaRiderApplication.getInstance().getExceptionHandler()
              .logMessage(String.format("setWaitingForProposalsState: mOriginLatLng = %1$s, mDropoffLatLng = %2$s", originLatLng, dropoffLatLng));
      getMapFragment().showProposalsRoute(true, rideSupplier, getProposalsState(), proposalController, getMapBoundsConfig());
    }
    updateMapPadding();
    // Runs last, after padding is updated, so the camera reset works with the final layout.
    scheduleMapRefresh();
  }

  /**
   * Synchronized on the activity so two calls cannot interleave clearing and cancelling. With no
   * stored ride id, all ride state is dropped and the screen goes back to VIA booking; otherwise
   * the current ride is cancelled on the server.
   */
  private synchronized void resetOrCancelRide() {
    if (!CurrentRide.getRideId().isPresent()) {
      logger2.debug("BOOK_FLOW, clearRideRepositories() 1");
      dropRepositories();
      // The extra heartbeat is sent after the repositories are dropped and before local ride state
      // is cleared.
      logger2.debug("Calling sendExtraHeartbeat() 1");
      sendExtraHeartbeat();
      resetRideState();
      setRideSupplier(RideSupplier.VIA);
    } else {
      requestProposalDetails(false, 0);
    }
  }

  // True while a booking is pending and the last heartbeat is less than 3 seconds old.
  private boolean isWithinTimeWindow() {
    // For example, a heartbeat 2000 ms ago is under the 3000 ms limit and gives true if
    // bookingPending is set; 3000 ms or more gives false.
    return (System.currentTimeMillis() - lastHeartbeatTime < TimeUnit.SECONDS.toMillis(3L)) && bookingPending;
  }

  /**
   * When system is paused
   */
  private void pauseUpdates() {
    // Pauses the walking-path tracker before the map; the map is skipped if the fragment is gone.
    geoPath.getTracker().pause();
    if (getMapFragment() != null) {
      getMapFragment().pauseMap();
    }
  }

  private boolean hasUnreadInbox() {
    // With the inbox feature off there is no unread count to check, so the badge condition is
    // always false.
    if (!getConfigurationProvider().isInboxEnabled()) {
      return false;
    }

    int unreadCount = InboxUtils.getUnreadCount();
    logger2.debug("INBOX_CHECK, unreadCount = " + unreadCount);
    return unreadCount > 0;
  }

  /**
   * When system is resumed
   */
  private void resumeUpdates() {
    geoPath.getTracker().resume();
  }

  private void showPendingDialog() {
    // Once the user acts on the delay message, the pending text is cleared before the city is
    // reloaded, so the same message is not shown again.
    DialogUtils.showMessageWithButton(this, pendingEtaDelayMessage, (dialog, which) -> {
      pendingEtaDelayMessage = null;
      reloadForCity(getCityId());
    });
  }

  /**
   * Clears every store that holds ride-specific data; each is checked for null so this can run
   * before they are all set up.
   */
  private void dropRepositories() {
    if (CurrentRide.isLoaded()) {
      CurrentRide.drop();
    }
    if (getMapFragment() != null) {
      getMapFragment().clearMap();
    }

    if (zoomTrackingRepository != null) {
      zoomTrackingRepository.drop();
    }

    if (passengerChangeStore != null) {
      passengerChangeStore.clearSavedTypes();
    }
    if (travelReasonRepository != null) {
      travelReasonRepository.drop();
    }
  }

  /**
   * Shows at most one dialog per call, in this order: email verification announcement, welcome
   * feedback, pending ride message, the already-logged-in deeplink note, and otherwise proceeds
   * straight on. Each shown Optional is emptied so the next call moves to the next item.
   */
  private void showWelcomeMessages() {
    logger2.debug("WELCOME_MESSAGE, showAdditionalMessages");
    if (areViewsDisabled) {
      logger2.debug("WELCOME_MESSAGE, welcome is shown");
    } else if (!isFinishing() && announcement.isPresent()) {
      areViewsDisabled = true;
      // Closing the announcement leads on to the ride message and then the welcome-closed handler;
      // the button callback either opens the mail app or resends the verification email, and logs
      // the choice.
      AnnouncementDialog emailAnnouncementDialog = new AnnouncementDialog(this, announcement.get(), null, v -> {
        AnalyticsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
        showRideMessage();
        onWelcomeMessageClosed();
      }, (action) -> {
        if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
          AnalyticsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "go_to_mail", MParticle.EventType.Transaction);
          EmailUtil.openMailApp((Context) MapActivity.this);
        } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
          requestResendVerificationEmail();
        }
      });
      // Cleared before the dialog is shown, so a second call cannot show the same announcement
      // again.
      announcement = Optional.empty();
      DialogUtils.showDialog(this, emailAnnouncementDialog);
    } else if (!isFinishing() && feedbackOptional.isPresent()) {
      logger2.debug("WELCOME_MESSAGE, welcome is present");
      WelcomeMessageDialog announcementDialog2
              = new WelcomeMessageDialog(this, feedbackOptional.get(), () -> ActivityUtil.scheduleOnMainThread(this::showRideMessage, 150L));
      // The welcome is marked as shown as soon as the dialog is built, not when the user closes
      // it.
      credentialsRepository.setWelcomeMessageShown(true);
      feedbackOptional = Optional.empty();

      DialogUtils.showDialog(this, announcementDialog2);
    } else if (pendingAnnouncementText.isPresent()) {
      logger2.debug("Show ride message");
      DialogUtils.showMessageWithButton(this, pendingAnnouncementText.get(), (dialog, which) -> ActivityUtil.scheduleOnMainThread(this::showWavMessage, 150L));
      pendingAnnouncementText = Optional.empty();
    } else {
      // The deeplink extra is removed before the message is shown, so on a later call the note is
      // not repeated.
      if (getIntent().hasExtra("profile_deeplink_extra")) {
        getIntent().removeExtra("profile_deeplink_extra");
        DialogUtils.showMessageWithButton(this, getString(R.string.signup_deeplink_already_logged_msg), (dialog, which) -> proceedAfterWelcome());
      } else {
        proceedAfterWelcome();
      }
    }
  }

  /**
   * Calls resumeUpdates and then pauseUpdates, so the tracker and the map end up paused.
   */
  private void pauseAll() {
    resumeUpdates();
    pauseUpdates();
  }

  final void showProgressLayout() {
    logger2.debug("showProgressLayout()");
    progressLayout.setVisibility(View.VISIBLE);
    // The background is set before it is read back, and the cast needs marker_loader to be an
    // animation drawable; the animation is kept in loadingAnimation.
    progressImage.setBackgroundResource(R.drawable.marker_loader);
    loadingAnimation = (AnimationDrawable) progressImage.getBackground();
    loadingAnimation.start();
  }

  private void dismissActionDialog() {
    if (actionDialog != null) {
      actionDialog.dismissDialog();
    }
  }

  /** The map refresh scheduleMapRefresh has pending; a pickup reset drops it, keeping its own buttons. */
  private Disposable mapRefresh;

  /**
   * The camera is reset right away; the block passed on then puts the map controls into the
   * proposal controller's current state and hides the recenter and ticket buttons, with the timing
   * set by the call chain built on Observable.
   */
  private void scheduleMapRefresh() {
    getMapController().resetCamera();
    mapRefresh = Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).doOnComplete(() -> {
      mapControlsController.updateState(proposalController.getState());
      setRecenterButtonVisible(false);
      setTicketToggleVisible(false);
    }).subscribe();
  }

  /**
   * Adds extra charges for each passenger beyond the first, each as a multiplier of the base price
   * in whole currency units. The cents are divided as whole numbers, so 250 cents counts as 2;
   * with 3 passengers and multipliers 0.5 and 0.75 the result is 0.5×2 + 0.75×2 = 2.5. With no
   * pricing info, or a single passenger, it returns 0.
   */
  private float calculateExtraPrice() {
    PricingInfoResponse pricingInfo = ViaRiderApplication.getInstance().getSession().getSettings();
    float totalToAdd = 0.0F;
    if (pricingInfo != null) {
      int passengers = passengersController.getPassengersCount();
      if (passengers >= 2) {
        totalToAdd += pricingInfo.getScheme().getFirstExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L);
      }
      if (passengers >= 3) {
        totalToAdd += pricingInfo.getScheme().getSecondExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L);
      }
      // The third multiplier applies only at exactly 4 passengers, so counts above 4 add nothing
      // beyond the second.
      if (passengers == 4) {
        totalToAdd += pricingInfo.getScheme().getThirdExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L);
      }
    }
    return totalToAdd;
  }

  private void showRideMessage() {
    // Shown at most once: the text is emptied right after, and confirming it leads on to the WAV
    // message 150 ms later.
    if (pendingAnnouncementText.isPresent()) {
      logger2.debug("WELCOME_MESSAGE, Show ride message");
      DialogUtils.showMessageWithButton(this, pendingAnnouncementText.get(), (dialog, which) -> ActivityUtil.scheduleOnMainThread(this::showWavMessage, 150L));
      pendingAnnouncementText = Optional.empty();
    }
  }

  /**
   * Returns NONE unless the A/B flag is on. Power save mode wins over low battery. LOW_BATTERY
   * needs the level at or below the threshold and the device not charging; for example, with
   * threshold 20, a level of 15 unplugged gives LOW_BATTERY, but the same level while charging
   * gives NONE.
   */
  private BatteryEfficientMode getBatteryEfficiencyMode() {
    BatteryEfficientMode batteryEfficientMode = via.rider.model.BatteryEfficientMode.NONE;
    boolean b = abTestingRepository.isABBooleanEnabled("enable_battery_efficient_mode", false);
    if (b) {
      AppPreferences prf = AppPreferences.getInstance(this);
      int level;
      // In legacy mode a mocked battery level from preferences is used instead of the real one.
      if (prf.isLegacyModeEnabled()) {
        level = prf.getMockedBatteryLevel();
      } else {
        level = BatteryUtils.getBatteryLevel().intValue();
      }
      if (BatteryUtils.isPowerSaveMode()) {
        batteryEfficientMode = via.rider.model.BatteryEfficientMode.POWER_SAVE_ON;
      } else if (level <= abTestingRepository.getABIntegerVariable("battery_efficient_mode_threshold", Defaults.BATTERY_EFFICIENT_MODE_THRESHOLD).intValue()
              && !BatteryUtils.isCharging()) {
        batteryEfficientMode = via.rider.model.BatteryEfficientMode.LOW_BATTERY;
      }
    }
    return batteryEfficientMode;
  }

  private void updateWavSupport() {
    // The WAV setting is updated only when both the controller and the account snapshot exist;
    // otherwise the old value stays.
    if (mapControlsController != null) {
      ResponseSnapshot snapshot = getWavInfo2();
      if (snapshot != null) {
        mapControlsController.setWavEnabled(snapshot.isWav());
      }
    }
  }

  /**
   * Checks run in a fixed order, so if several controllers are active, set_pickup beats
   * wait_for_ride and wait_for_ride beats in_ride. The browse name is returned when none apply or
   * the controllers are null.
   */
  private String getCurrentStateName() {
    if (getPickupDropoffController() != null && getPickupDropoffController().isActive() && getPickupDropoffController().isPickupSet()) {
      return "set_pickup";
    } else if (getWaitForRideController() != null && getWaitForRideController().isActive()) {
      return "wait_for_ride";
    } else if (inRideController != null && inRideController.isActive()) {
      return "in_ride";
    }
    return "map_activity_browse";
  }

  private void showWavMessage() {
    // Both buttons lead to proceedAfterWelcome; OK first opens WAV support, and Cancel may first
    // show the already-logged-in deeplink note.
    if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
      AnalyticsLogger.logCustomEvent("WavSupportRefferal", MParticle.EventType.Navigation);
      DialogUtils.showMessageWithButtons(this, getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA"), getString(R.string.ok)
              , (dialog, which) -> {
                handleWavAppExtras();
                proceedAfterWelcome();
              }, getString(R.string.cancel)
              , (dialog, which) -> {
                if (getIntent().hasExtra("profile_deeplink_extra")) {
                  getIntent().removeExtra("profile_deeplink_extra");
                  DialogUtils.showMessageWithButton(this, getString(R.string.signup_deeplink_already_logged_msg), (dialog1, which1) -> proceedAfterWelcome());
                } else {
                  proceedAfterWelcome();
                }
              }, false);
      // The extra is removed right after the dialog is shown, so the prompt comes once per intent.
      getIntent().removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
    } else {
      proceedAfterWelcome();
    }
  }

  private List<Favorite> getFavoritesList() {
    return favoritesAddressRepository.getFavoritesList();
  }

  private void returnToBooking(){
    // The booking-bottom argument is ignored; the action books the return trip through the
    // proposal controller, under the action name "book_return".
    performAction(bookingBottom -> proposalController.bookReturn(), "book_return");
  }

  private int getInfoWindowHeight() {
    // Returns the content view height only when the location marker's info window is open, and 0
    // otherwise, so callers can add it to padding directly.
    return contentView != null && getMapFragment().getLocationMarker() != null && getMapFragment().getLocationMarker().isInfoWindowShown()
            ? contentView.getHeight()
            : 0;
  }

  private void openPaymentMethods() {
    AnalyticsUtils.logEvent(c.e.a.a.e.g_2.TAP, "ADD_PAYMENT_METHOD");
    Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
    intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", Screen.Billing);
    // The payment screen gets the entry screen, the active persona id and the current account
    // response; it is launched with the same request code 14 as openBillingFlow.
    intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", DeviceUtil.getCurrentPersona().getPersonaId());
    intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
            ViaRiderApplication.getInstance().getSession().getAccount());
    launchActivityForResult(intent, 14);
  }

  private LatLng getCenterPosition() {
    // Needs a location marker on the map; this helper does not check for null.
    return getMapFragment().getLocationMarker().getPosition();
  }

  private void openFavorites() {
    launchActivity(new Intent(this, FavoritesActivity.class));
  }

  private void requestPoiOverlay() {
    // The POI overlay request is sent only when the city configuration enables it, asking for the
    // POI types the repository says are available.
    if (featureToggleRepository.isShowPoiOverlay()) {
      PoiListRequest request = new PoiListRequest(getCityId(),
              getCredentials().getId().longValue(),
              getCredentials().getAuthToken(),
              ViaRiderApplication.getInstance().getRepositories().getPoiRepository().getAvailablePoiTypes());
      GetPoiRequest call = new GetPoiRequest(
              request,
              poiResponse -> {
                logger2.info("getPoiRequest:poiResponse: " + poiResponse.toString());
                ViaRiderApplication.getInstance().getRepositories().getPoiRepository().onGetPoiResponse(poiResponse);
              },
              error -> {
                // Auth errors go to the shared auth handler; any other failure is only logged, and
                // no dialog is shown.
                try {
                  throw error;
                } catch (AuthError e) {
                  AuthErrorHandler.handle(this, e);
                } catch (Exception e) {
                  logger2.error("getPoiRequest:error", error);
                }
              });
      // Up to 10 retries are allowed before the error callback runs.
      call.setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build());
      call.send();
    }
  }

  private void startWalkingPathUpdates(){
    logger2.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
    // Registers one listener with a 5000 ms interval; the flag is set only if a callback came
    // back, so a failed registration can be tried again on the next call.
    if(!isUpdatingWalkingPathLocation) {
      locationCallback2 = LocationManager.getInstance()
              .requestLocationUpdates(pickupListener::onLocationUpdate, 5000L);
      isUpdatingWalkingPathLocation = locationCallback2 != null;
    }
  }

  private TimeslotSchedule createTimeSlotSelection() {
    // Returns null when the proposal controller has not been created yet.
    if (proposalController != null) {
      return proposalController.getTimeslotSchedule();
    }
    return null;
  }

  private void stopBatteryEfficientMode() {
    logger2.debug("stopBatteryEffieicntMode");
    BatteryEfficientModeManager.getInstance().setEnabled(false);
  }

  private int getTripSupportHeight() {
    return tripSupportButton != null ? tripSupportButton.getVisibleHeight(true) : 0;
  }

  private void stopHeartbeat(){
    logger2.debug("stopHeartBeatFinally()");
    isHeartbeatStarted = false;
    // Passing null removes every pending callback and message on the handler, so no queued
    // heartbeat runs after this.
    heartbeatHandler.removeCallbacksAndMessages(null);
  }

  private int getTicketToggleHeight() {
    return ticketToggleButton != null ? ticketToggleButton.getVisibleHeight(true) : 0;
  }

  private void stopWalkingPathUpdates(){
    logger2.debug("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
    // The flag is cleared only if removing the callback succeeds; on failure it stays true, so a
    // later start call will not register a second listener.
    if(isUpdatingWalkingPathLocation
            && LocationManager.getInstance().removeLocationUpdates(locationCallback2)) {
      isUpdatingWalkingPathLocation = false;
    }
  }

  private ResponseSnapshot getWavInfo2() {
    // Prefers the live account response; if that is missing, falls back to the WAV info in the
    // stored login data, and returns null if any link in that chain is missing.
    AccountResponse accountResponse = ViaRiderApplication.getInstance().getSession().getAccount();
    if (accountResponse == null) {
      return ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getWavInfo());
    } else {
      return accountResponse.getWavInfo();
    }
  }

  private void showDropoffSuggestions() {
    // Suggestions open only once, when pickup is set and dropoff is not; they are marked as shown
    // before the splash is hidden, so a repeat call goes to the else branch.
    if (!mapSplashController.isShowingSuggestions()
            && getPickupDropoffController().isPickupSet()
            && !getPickupDropoffController().isDropoffSet()) {
      mapSplashController.setSuggestionsShown(true);
      mapSplashController.hide();
      logger2.debug("SPLASH STUCK INVESTIGATION: tryToShowDropoffSuggestions() calling mMapSplashView.hide()."
              + " caller method: "+ Thread.currentThread().getStackTrace()[3].getMethodName());
      logger2.debug("1CLICK_STEP2, Show dropoff suggestions, after mMapSplashView.hide");
      // Selecting a suggestion moves the camera to that position.
      mapSplashController.showDropoffSuggestions(
              getMapFragment().getCurrentLatLng(),
              tripSuggestion,
              getMapFragment().getVisibleRegion(),
              lng -> getMapFragment().moveCameraTo(lng)
      );
    } else {
      logger2.debug("BOOK_FLOW, tryToShowDropoffSuggestions: enable dropoff buttons");
      getAddressController().setDropoffClickable(true); // when we finish walking route, enable dropoff fields
    }
  }

    // ---- members from MapActivity.3.java ----
    /*
     * Drives the rider map screen through idle, booking, accepted-ride and cancellation states on top
     * of AddressSearchActivity's map. Nested listeners receive server results for cancel, ride status,
     * heartbeat and ride details. Most of them hide the progress layout and forward the result to
     * getRideActions() or the route task. The error listeners then rethrow the APIError so that catch
     * clauses choose auth handling, a dialog or a log line. State lives in protected flags and
     * controller fields shared with subclasses. Heartbeat handlers such as onEmptyRideDetails and
     * onRideStatusCancelled restore the 30000 ms heartbeat interval and drop stored ride data when a
     * ride ends.
     */

    /**
     * Used to hide the dropoff suggestion list and to prepare pickup selection.
     */
    /**
     * Holds the BookingController bound to the dropoff suggestions layout, built in
     * initDropoffSuggestions. It is null until then, so disablePickupDropoffViews,
     * enableTopViewClicks and hideAllLayoutsExceptRideInfo need that call first.
     */
    protected BookingController bottomSheetController;

    /**
     * Expanded or collapsed with the proposal view, asked whether it holds a proposal, and toggled
     * for clicks and profile refresh. Several callers read it without a null check, so it must be
     * set before them.
     */
    /**
     * Its isShown() decides in onEmptyRideDetails whether the route task hears onNoActiveRide and
     * whether my-location is enabled. bookRide2 calls its onBookRide.
     */
    protected BookingController2 proposalController3;

    private via.rider.controllers.routetask.ProposalController bannerController3;

    protected ProposalView bookingPanel3;

    private String bookingEtaHeader;

    protected PaymentMethodMap currentRide;

    private LoadingDialog loadingDialog;

    /**
     * Picks the branch in clearRideData: true runs the full logout, false only records
     * logoutPending.
     */
    protected boolean bookingActive = false;

    /**
     * Interval in milliseconds: 30000 ms is 30 seconds.
     */
    /**
     * Value in milliseconds: 30000 is 30 seconds.
     */
    /**
     * Heartbeat period in milliseconds, so the default is 30 seconds.
     */
    /**
     * Heartbeat period in milliseconds, starting at 30000 (30 s). Changed only through
     * updateHeartbeatDelay. The accepted and boarded handlers set it to 10000 until the ride
     * counts as started.
     */
    /**
     * Heartbeat period in milliseconds: 30000 ms is 30 seconds.
     */
    /**
     * Default heartbeat period in milliseconds. The ride-ended handlers call updateHeartbeatDelay
     * only when the value differs from 30000, which restores the default without redundant
     * updates.
     */
    protected int heartbeatIntervalMs = 30000;

    protected boolean isInRideLocationShown = false;

    /**
     * When true, confirmAcceptProposal opens the driver search even if the proposal status is not
     * PENDING, and it passes this flag on to that screen.
     */
    protected boolean batteryModePromptShown = false;

    /**
     * Set to true only when the driver-search result is RESULT_CANCELED; it is never reset
     * anywhere here.
     */
    /**
     * When set, the next accepted-ride heartbeat response is skipped.
     */
    /**
     * Read by onRideStatusCancelled together with wasRideStatusChanged and cancelDialogShown to
     * decide whether a cancellation is applied or only recorded.
     */
    boolean isDriverSearchCancelled = false;

    /**
     * handleRideStatus resets this to false when a changed status is neither ACCEPTED nor
     * CANCELLED.
     */
    /**
     * Set to true when an accepted response is skipped because isDriverSearchCancelled was set. A
     * later accepted response with no status change then still runs the accepted-screen update
     * once and clears this flag.
     */
    public boolean cancelDialogShown = false;

    /**
     * Read when the driver search is cancelled: together with more than one proposal it selects
     * the proposal-expired dialog over handling the start intent.
     */
  /**
   * heartbeatRequired means the proposal flow expects a heartbeat. If it is set while
   * heartbeatRunning is false, onResume and onUserInactivityDialogHidden show the proposal expired
   * dialog.
   */
    /**
     * heartbeatRequired is raised by onSearchButtonClicked; heartbeatRunning being false there,
     * with no active booking, leads to the proposal-expired dialog.
     */
    /**
     * Cleared when prescheduling timeslots load.
     */
    protected boolean heartbeatRequired = false;

    private boolean dropoffSelected = false;

    /**
     * Set by the cancel listener on every successful cancel. It stays true after a rebook until a
     * later non-rebook cancel sets it to false.
     */
    /**
     * One-shot marker. When onEmptyRideDetails finds it true, it skips the ride-state and
     * passenger reset and clears the flag.
     */
    private boolean rebookInProgress = false;

    /**
     * Handles a failed cancel request. Auth handling or an error dialog happens only while a
     * pickup marker exists, but the saved passenger types are always cleared and the count is
     * reset to 1.
     */
    protected class CancelRideErrorListener3 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            getRideActions().handleRequestError(error);
            hideProgressLayout2();

            if (getRouteTask().getPickupMarker() != null) {
                // Rethrowing lets the catch clauses choose a branch by the error's runtime type,
                // with the more specific AuthError tried first.
                try {
                    throw error;
                } catch (AuthError ae) {
                    AuthErrorHandler.handle(MapActivity.this, ae);
                } catch (APIError e) {
                    logger2.debug("Cancel ride error");
                    showError(e, (DialogInterface.OnClickListener) null);
                }
            }
            passengerChangeStore.cachePassengerTypes((List) null);
            bottomSheetController3.setPassengerCount(1);
        }
    }

    /**
     * Returns the UI to its pre-request state before any dialog appears: ride state reset,
     * proposal clicks and bottom buttons enabled again.
     */
    protected class RideStatusErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            resetRideState();
            hideProgressLayout2();
            enableProposalClicks(true);
            getRideActions().handleRideStatusError(error);
            getBottomButtonsController().setButtonsEnabled(true);
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                // A RideStatusError shows its own message. The button listener is empty, so
                // tapping only dismisses the dialog.
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
            } catch (APIError e) {
                // For any other APIError, tapping the dialog sends an extra heartbeat so the ride
                // status is fetched again.
                showError(e, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat();
                });
            }
        }
    }

    /**
     * Every error reaching this listener is logged with its class and message and shown in a
     * dialog that has no click action.
     */
    private class EnjoyTheRideStringsErrorListener3 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getRideActions().handleError(error);
            try {
                throw error;
            } catch (APIError e) {
                logger2.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showError(e, (DialogInterface.OnClickListener) null);
            }
        }

        private EnjoyTheRideStringsErrorListener3(Activity activity) {}
    }

    /**
     * Hands the ride details to the ride actions first, then hides the progress layout.
     */
    private class ProposalResponseListener implements ResponseListener<DetailsResponse> {

        @Override
        public void onResponse(DetailsResponse details) {
            getRideActions().handleDetails(details);
            hideProgressLayout2();
        }
    }

    /**
     * Ride actions and route task are each null-checked, so the error still reaches ErrorHandler
     * when either is missing.
     */
    private class HeartBeatErrorListener3 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError err) {
            if(getRideActions() != null) {
                getRideActions().handleRouteError(err);
            }

            if (getRouteTask() != null) {
                getRouteTask().handleError(err);
            }

            // ErrorHandler.handle may throw. An AuthError stops the heartbeat before auth
            // handling, so no further heartbeat requests follow. TException and any other
            // Throwable are only logged, which keeps the screen running.
            try {
                ErrorHandler.handle(MapActivity.this, err);
            } catch (AuthError e) {
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Runs only while the boarding flag is unset, and sets that flag right after showing the
     * prompt, so the prompt appears once until the flag is cleared. A NONE mode stops
     * battery-efficient mode without setting the flag. Accepting enables the mode and logs it;
     * declining stops it.
     */
    private void showBatteryEfficientModePrompt() {
        if (!RideFlags.getInstance().isBoardingStarted()) {
            final BatteryEfficientMode batteryEfficiencyMode = getBatteryEfficiencyMode();
            if (!BatteryEfficientMode.NONE.equals(batteryEfficiencyMode)) {
                DialogUtils.showMessageWithButtons(this, batteryEfficiencyMode.getMessage(this), getString(R.string.yes_turn_on), (dialog, which) -> {
                    enableBatteryEfficientMode(batteryEfficiencyMode);
                    AnalyticsLogger.logCustomProperty("battery_efficient_mode_turned_on", MParticle.EventType.Transaction, new BatteryEfficientModeProperties(this, batteryEfficiencyMode));
                }, getString(R.string.no_thanks), (dialog, which) -> stopBatteryEfficientMode(), true);
                RideFlags.getInstance().setBoardingStarted(true);
                AnalyticsLogger.logCustomProperty("battery_efficient_mode_popup_shown", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("battery_efficient_mode_reason", batteryEfficiencyMode.name());
                }});
            } else {
                stopBatteryEfficientMode();
            }
        }
    }

    /**
     * The address view is reset only in PICKUP state when the account's email state is
     * NOT_VERIFIED and the views are not locked. A null account or null verification state falls
     * through to finishView, as does every other case that has an address controller.
     */
    private void updateEmailVerificationState() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getSession().getAccount();
        if (getAddressController() != null && LocationSelectionState.PICKUP.equals(addressType) && accountResponse != null
                && accountResponse.getRiderAccount().getEmailVerificationState() != null
                && EmailVerificationState.NOT_VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())
                && !getAddressController().isViewsLocked()) {
            getAddressController().resetView();
        } else if (getAddressController() != null) {
            getAddressController().finishView();
        }
    }

    private void showRideLayout() {
        hideAllLayouts(true);
    }

    /**
     * Mirrors the passenger count and the add and remove availability from the action bar
     * controller. It does nothing while that controller is null.
     */
    private void updatePassengersBubble() {
        if (bottomSheetController3 != null) {
            passengersBubble.setPassengersCountText(bottomSheetController3.getPassengerCount());
            passengersBubble.setAddPassengerButtonVisibility(bottomSheetController3.canAddPassenger());
            passengersBubble.setRemovePassengerButtonVisibility(bottomSheetController3.canRemovePassenger());
        }
    }

    /**
     * Besides hiding every overlay view, this disables the accepted-proposal controller, clears
     * the ride actions and empties the dropoff suggestions.
     */
    private void hideAllLayoutsExceptRideInfo() {
        logger2.debug("Hide all layouts except ride info");

        for (View view : overlayViews) {
            view.setVisibility(View.GONE);
        }

        getAcceptedProposalController().setEnabled(false);
        getRideActions().clearAll();
        logger2.debug("1CLICK_STEP2, Hide dropoff suggestions list: Hide all layouts");
        bottomSheetController.resetSuggestions();
    }

    /**
     * No-op when there is no route task, so suggestions are attached only once one exists.
     */
    private void bindSuggestionsController() {
        if (getRouteTask() != null) {
            getRouteTask().attachSuggestions(proposalController3, suggestionsCallback);
        }
    }

    private void collapseRideDrawer() {
        if (getWaitForRideController() != null) {
            getWaitForRideController().collapse();
        }
    }

    /**
     * Order matters here: route overlays are cleared first, then the accepted-proposal layout is
     * reset and shown, and the supplier defaults to VIA. Pickup state is reset next, and an extra
     * heartbeat last fetches fresh ride status for the cleaned screen.
     */
    private void resetToIdleState() {
        clearPickupSelection();
        getAcceptedProposalController().resetLayout();
        getAcceptedProposalController().showLayout();
        setRideSupplier(RideSupplier.VIA);
        refreshRideState();
        logger2.debug("Calling sendExtraHeartbeat() 8");
        sendExtraHeartbeat();
    }

    /**
     * Besides clearing route drawing, this detaches the accepted-proposal callback, so that
     * controller stops reporting to this screen, and resets the map wrapper.
     */
    private void clearPickupSelection() {
        isInRideLocationShown = false;
        if (getRouteTask() != null) {
            getRouteTask().removeRoute();
            getRouteTask().removeWalkingPaths();
        }
        getAcceptedProposalController().setCallback(null);
        mapWrapperLayout.reset();
    }

    /**
     * Marks the ride ACCEPTED_RIDE with a BOOKED status and no bottom button, and hides all action
     * bar rows. It then starts walking path updates and finally tears down route search, cache and
     * tracking on the route task.
     */
    private void updateScreenForAcceptedState() {
        logger2.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");
        setupMapListeners();
        rideState = RideState.ACCEPTED_RIDE;
        getBottomButtonsController().setStatus(ProposalStatus.BOOKED);
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.NO_BUTTON);
        isInRideLocationShown = true;
        if (bottomSheetController3 != null) {
            bottomSheetController3.setEtaVisibility(View.GONE);
            bottomSheetController3.setPickupVisibility(View.GONE);
            bottomSheetController3.setBookingVisibility(View.GONE);
            bottomSheetController3.setDropoffVisibility(View.GONE);
        }
        hideRideOptions();
        startWalkingPathUpdates();
        hideAllLayoutsExceptRideInfo();
        clearRideFlow();
        if (getRouteTask() != null) {
            getRouteTask().enableGestures();
            getRouteTask().clearRoute();
            getRouteTask().hideInfoWindows();
            getRouteTask().clearWalkingRoute();
            getRouteTask().clearRouteTask();
            getRouteTask().setRouteCallbacks(null, null);
        }
    }

    /**
     * Must run before anything that uses bottomSheetController. It also hands the controller to
     * the ride actions and registers this activity as its listener.
     */
    private void initDropoffSuggestions() {
        bottomSheetController = new BookingController(findViewById(R.id.dropoff_suggestions_layout));
        bottomSheetController.setListener(this);
        getRideActions().setBookingController(bottomSheetController);
    }

    /**
     * A saved total of 0 triggers a server fetch of passenger types. For example, saved types
     * totalling 3 set the count to 3 directly with no request. Success and failure both call
     * showPassengerLoading, and the final callback hides the loading state.
     */
    private void initPassengerBubble() {
        int passengerCount = PlusOneConcessionManager.getTotalPassengerCount(passengerChangeStore.loadSavedPassengerTypes(this));
        if (passengerCount == 0) {
            passengerChangeStore.fetchPlusOneTypes(this, response -> {
                logger2.info("initPassengerBubble: Got passenger count");
                bottomSheetController3.showPassengerLoading();
                bottomSheetController3.setPlusOneTypes(response.getPlusOneType());
            }, error -> {
                logger2.error("initPassengerBubble: Failed to get passenger count", error);
                bottomSheetController3.showPassengerLoading();
            }, callback -> bottomSheetController3.hidePassengerLoading());
        } else {
            bottomSheetController3.setPassengerCount(passengerCount);
        }
    }

    /**
     * Returns false when no bottom dialog has been created yet.
     */
    private boolean isDialogShowing() {
        return bottomDialog != null && bottomDialog.isShowing();
    }

    /**
     * Returns false when the route task, pickup marker, its position or the zone at that position
     * is missing. Otherwise it returns the zone's showWalkingMap flag.
     */
    private boolean isWalkingMapActivatedInPolygon() {
        logger2.debug("isWalkingMapActivatedInPolygon called");
        if (getRouteTask() != null && getRouteTask().getPickupMarker() != null) {
            LatLng location = getRouteTask().getPickupMarker().getPosition();
            if (location != null) {
                PaymentMethodMap zone = getAddressForLocation(location);
                logger2.debug("isWalkingMapActivatedInPolygon inside if returning " + (zone != null && zone.showWalkingMap()));
                return zone != null && zone.showWalkingMap();
            }
        }
        logger2.debug("isWalkingMapActivatedInPolygon returning false");
        return false;
    }

    /**
     * Booleans are sent as "True"/"False" or "Yes"/"No" strings. The collapse time falls back to
     * AlphaValues.DRAWER_AUTO_COLLAPSE_TIME_SEC when the A/B repository has no value. The map is
     * an anonymous HashMap filled in its initializer.
     */
    private void logWaitForRideImpression() {
        AnalyticsLogger.logCustomProperty("wait_for_ride_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("is_van_img_available", acceptedProposalController.hasVanImage() ? "True" : "False");
            put("is_driver_img_available", acceptedProposalController.hasVanImage() ? "True" : "False");
            put("collapse_cancel_ride_drawer", abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer", false) ? "Yes" : "No");
            put("drawer_auto_collapse_time_in_sec", String.valueOf(abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec", AlphaValues.DRAWER_AUTO_COLLAPSE_TIME_SEC)));
            put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
            put("is_qr", acceptedProposalController.isQrRide() ? "Yes" : "No");
        }});
    }

    /**
     * Delegates to bookPrescheduledRide with the event name "book_ride". Its callback ignores its
     * argument and calls the proposal controller's onBookRide.
     */
    private void bookRide2() {
        bookPrescheduledRide(callback -> proposalController3.onBookRide(), "book_ride");
    }

    /**
     * Called when a heartbeat reports no ride details. It restores the default heartbeat, tells
     * the route task about the missing ride unless the proposal panel is showing, and clears
     * stored ride data.
     */
    private void onEmptyRideDetails() {
        logger2.debug("HB_RIDE_STATUS, onEmptyRideDetails");
        inRideController.setOnBoard(false);
        dropoffPaddingReset = false;
        if (heartbeatIntervalMs != 30000) {
            updateHeartbeatDelay(30000, "No Ride");
        }
        if (getRouteTask() != null && !proposalController3.isShown()) {
            getRouteTask().removeVanMarkers();
        }
        // The short-circuit chain skips cleanup when a bottom dialog is showing, the ride id is
        // null, or it is an empty Optional. In those cases only rebookInProgress is cleared.
        if (bottomDialog != null && bottomDialog.isShowing() || CurrentRide.getRideId() == null
                || CurrentRide.getRideId().equals(Optional.empty())) {
            rebookInProgress = false;
        } else {
            // -1 stays as a marker when the Optional holds no value, and the help-info update
            // below is then skipped.
            long activeRideId = -1;
            if (CurrentRide.getRideId().isPresent()) {
                activeRideId = CurrentRide.getRideId().orElse(null);
            }
            if (activeRideId != -1) {
                // Records the ride id on the signed-in user's help info and creates a new entry
                // when that user has none.
                Optional<via.rider.frontend.ride.auth.BookingRequest> usr = credentialsRepository.getCredentials();
                if (usr.isPresent()) {
                    long userId = usr.get().getId();
                    UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
                    if (userHelpInfo != null) {
                        userHelpInfo.setRideId(activeRideId);
                        userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
                    } else {
                        userHelpInfo = new UserHelpInfo(userId);
                        userHelpInfo.setRideId(activeRideId);
                        userHelpInfoRepository.add(userHelpInfo);
                    }
                }
            }

            setRideSupplier(RideSupplier.VIA);
            bottomSheetController2.setEnabled(true);
            // Without a rebook, ride state and passengers are reset to one. With a rebook, that
            // reset is skipped once and the flag is cleared.
            if (!rebookInProgress) {
                // the ride is over
                startOverWhereTheRiderIs();
                if (bottomSheetController3 != null) {
                    bottomSheetController3.setPassengerCount(1);
                }
                passengerChangeStore.cachePassengerTypes((List) null);
            } else {
                logger2.debug("Rebooking state");
                rebookInProgress = false;
            }
            appsFlyerEventsRepository.drop();
            dropRepositories();
        }
        // Runs on every path: top padding goes to 0, and my-location is enabled only while the
        // proposal panel is hidden.
        updateMapPaddings(0);
        setMyLocationEnabled(!proposalController3.isShown());
    }

    /**
     * Keeps the dialog result in bookingPanel. Tapping the button clears currentRide and
     * bookingInProgress before cancelBooking decides whether to restore map interaction.
     */
    private void showGpayErrorDialog() {
        bookingPanel3 = DialogUtils.showMessageWithButton(this, getString(R.string.gpay_error_booking_generate_nonce), (dialog, which) -> {
            currentRide = null;
            bookingInProgress = false;
            cancelBooking();
        });
    }

    /**
     * UI cleanup happens before the connectivity check, so an offline user sees the ride layout
     * cleared but only gets a connection dialog. The ride and booking state are reset only when
     * connected.
     */
    private void cancelRideConfirmed() {
        getAcceptedProposalController().hideLayout();
        collapseRideDrawer();
        clearPickupSelection();
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
        } else {
            proposalId = null;
            showProgressLayout();
            resetRideState();
            // Keeps the current passenger count for the new booking and uses 1 when there is no
            // action bar controller.
            resetBooking(false, bottomSheetController3 != null ? bottomSheetController3.getPassengerCount() : 1);
            updateMapPaddings(0);
            logRideEvent("Cancel_ride_confirmed");
        }
    }

    /**
     * Acts only when the bottom button is not DROPOFF. When a stored ride id is present, it drops
     * it and re-enables the bottom sheet before clearing any inactive ride.
     */
    private void checkDuplicateBooking() {
        if (!getBottomButtonsController().getButtonType().equals(PickupDropoffController.ButtonType.DROPOFF)) {
            showRideLayout();
            pickupLatLng = null;
            logger2.debug("CHECK_DO_DUPLICAION, 9. mPickupLatLng = " + pickupLatLng);
            if (CurrentRide.getRideId() != null && !CurrentRide.getRideId().equals(Optional.empty())) {
                bottomSheetController2.setEnabled(true);
                CurrentRide.drop();
            }
            clearRideIfNotActive();
        }
    }

    /**
     * A cancellation is applied when the status changed and the driver search was not cancelled,
     * or when the status did not change but cancelDialogShown is already set. For example, a first
     * call with no status change and the flag false is skipped and sets the flag; an identical
     * second call then applies the cancellation and clears the flag.
     */
    private void onRideStatusCancelled() {
        logger2.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + wasRideStatusChanged);
        if ((wasRideStatusChanged && !isDriverSearchCancelled) || (!wasRideStatusChanged && cancelDialogShown)) {
            logger2.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
            rideState = RideState.NONE;
            proposalId = null;
            setDrawerEnabled(true);
            updateMapPadding(0);
            cancelDialogShown = false;
            dropoffPaddingReset = false;
            setRideSupplier(RideSupplier.VIA);
            resetRideState();
            appsFlyerEventsRepository.drop();
            dropRepositories();
            if (CurrentRide.isLoaded()) {
                CurrentRide.drop();
            }
            if (getRouteTask() != null) {
                getRouteTask().clearRide();
            }
            if (heartbeatIntervalMs != 30000) {
                updateHeartbeatDelay(30000, "Ride Canceled");
            }
        } else {
            logger2.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
            cancelDialogShown = true;
        }
    }

    /**
     * No-op until both the map wrapper and googleMap exist. Info-window clicks are always
     * disabled, and the touch listener is attached only when ride options may be shown.
     */
    protected void configureInfoWindow() {
        if (mapWrapperLayout != null && googleMap != null) {
            mapWrapperLayout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            if (canShowRideOptions()) {
                mapWrapperLayout.setInfoWindowTouchListener(onWrapperLayoutTouch);
            } else {
                mapWrapperLayout.setInfoWindowTouchListener(null);
            }
        }
    }

    protected void enableMapInteraction() {
        resetDropoff(true);
    }

    /**
     * Pairs with enableTopViewClicks, which re-enables these same views and additionally makes the
     * bottom pickup and dropoff buttons usable.
     */
    protected void disablePickupDropoffViews() {
        logger2.debug("SUGGESTIONS_ISSUES, disableViewsWhileSettingPickupDropoff");
        getAddressController().disableViewClicks();
        getRouteTask().disableGestures();
        bottomSheetController.disableViews();
        proposalController3.disableViews();
    }

    /**
     * Map interaction is restored only when the held status is neither ACCEPTED nor BOARDED, so an
     * accepted or boarded ride keeps its layout. A null status counts as neither.
     */
    public void cancelBooking() {
        if (!PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())
                && !PendingRideStatus.BOARDED.equals(RideStatusHolder.getInstance().getStatus())) {
            enableMapInteraction();
        }
    }

    protected void enableTopViewClicks() {
        logger2.debug("SUGGESTIONS_ISSUES, enableViewsAfterPickupDropoffSet");
        getAddressController().enableViewClicks();
        if (getRouteTask() != null) {
            getRouteTask().enableGestures();
        }
        bottomSheetController.enableViews();
        getBottomButtonsController().setPickupButtonEnabled(true);
        getBottomButtonsController().setPickupButtonClickable(true);
        getBottomButtonsController().setDropoffEnabled(true);
        getBottomButtonsController().setDropoffEnabled(true);
        proposalController3.enableViews();
    }

    /**
     * Resets pickup state with the fixed argument pair false, true.
     */
    public void refreshRideState() {
        resetPickupState(false, true);
    }

    /**
     * Built on first call from the accepted-proposal layout and the support-center button. Later
     * calls return the same instance.
     */
    public BookingController4 getAcceptedProposalController() {
        if (acceptedProposalController == null) {
            AcceptedProposalView proposalView = findViewById(R.id.accepted_proposal_layout);
            acceptedProposalController = new BookingController4(proposalView, findViewById(R.id.ivWfrSupportCenterBtn));
        }
        return acceptedProposalController;
    }

    /**
     * The BookRide start time is saved before the connectivity check, so offline attempts are
     * timed too. Offline with a stored ride id disables the pickup button; the button is still
     * made clickable. Online, the pickup handler runs and the map is enabled.
     */
    protected void onPickupPressed() {
        logger2.debug("1CLICK_STEP2, Pickup pressed");
        if (!bookingInProgress) {
            logger2.debug("BOOK_EVENT, save time");
            DurationTracker.getInstance().saveStartTime("BookRide");
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionDialog(this, null);
                if (CurrentRide.getRideId().isPresent()) {
                    logger2.debug("REFACT_BOOK, disable pickup button, prev state enable = " + getBottomButtonsController().isPickupButtonEnabled());
                    getBottomButtonsController().setPickupButtonEnabled(false);
                } else {
                    logger2.debug("BOOK_FLOW, onSetPickupBlocking, setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupButtonClickable(true);
                }
                if (!ConnectivityUtils.isConnected(this)) {
                    logger2.debug("BOOK_FLOW, onSetPickupBlocking (no connection), setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupButtonClickable(true);
                }
            } else {
                logger2.debug("BOOK_FLOW, onSetPickupBlocking (2), setPickupButtonClickable = true");
                getBottomButtonsController().setPickupButtonClickable(true);

                onSetPickUpClicked();
                isMapEnabled = true;
            }
        } else {
            // When booking is not allowed, the pickup button is only made clickable again.
            logger2.debug("BOOK_FLOW, onSetPickupBlocking (3), setPickupButtonClickable = true");
            getBottomButtonsController().setPickupButtonClickable(true);
        }
    }

    /**
     * Uses the inherited bookingController, not the dropoff suggestions field, to show loading. It
     * re-enables the proposal panel if it is visible, then refreshes the account with a
     * failure tag naming this class and method.
     */
    public void fetchProfilePaymentAccount() {
        logger2.debug("PROFILES, getAccountDataForProfilePaymentView");
        bookingController.setLoading(true);
        if (proposalController3.isShown()) {
            proposalController3.setEnabled(true);
        }
        refreshAccount(new RequestFailureInvestigation(MapActivity.class, "getAccountDataForProfilePaymentView"));
    }

    // ---- members from MapActivity.4.java ----
    /*
     * Drives the rider's map screen through booking: it lays out the map around the address and
     * bottom-button views, reacts to camera movement, sends ride and driver-call requests, and shows
     * credit and expired-proposal dialogs. Several controllers are built lazily from views the first
     * time their getters run, so a getter's first call must come after the layout, and for the bottom
     * buttons after bookingController, exists. Camera callbacks lock the pickup and dropoff views and
     * buttons while the map moves, and unlock top-view clicks when it settles. Network results arrive
     * on listeners that always hide the progress layout before showing results or errors.
     */
    /**
     * Map activity holding booking, address and proposal state; most flags are read and set by the
     * booking flow in this class and its subclasses.
     */

    /**
     * Takes the profile-payment view and the WAV button.
     */
	protected BookingController3 bookingController_4;

	private TextView infoTextView;

	protected via.rider.frontend.booking.area.PaymentMethodMap currentRide4;

	protected boolean topViewClickable = false;

	private via.rider.controllers.routetask.ProposalController bannerController4;

    /**
     * When it is visible and all profiles are opted in, a profile change hides the keyboard and
     * asks for new proposals.
     */
	private ProposalController expenseCodeMandatoryController4;

	private RiderStateManager riderStateManager;

    /**
     * Set from the dropoff ETA in the boarded handler. While it is true, the drawer stays
     * disabled.
     */
	protected boolean destinationMarkerVisible = false;

    /**
     * Set to false once the search bar is opened.
     */
	public boolean isMapEnabled = true;

	/**
	 * True only when the map fragment, camera and address controller all exist and the address
	 * view is active, refresh-pending and visible. The null checks short-circuit, so later calls
	 * never run on a missing controller.
	 */
	public boolean canShowRideOptions() {
		return getMapController() != null && getMapController().getMapFragment() != null &&
				getMapController().getCamera() != null && getAddressController() != null && getAddressController().isAddressModeActive()
				&& getAddressController().isEmailRefreshPending() &&
				getAddressController().isViewVisible();
	}

  /**
   * Set from the selected suggestion in onSuggestionSelected: the favorite's name for favorite
   * elements, otherwise reset to "N/A".
   */
	private String destinationFavoriteLabel = "N/A";

	protected ViaDialog messageDialog;

	protected ViaDialog proposalExpiredDialog;

	/**
	 * Shows at most one credit prompt, based on the finished-ride count, the waive threshold and
	 * the credit balance. A threshold of 0 turns off both prompts, and an active subscription
	 * skips them too. The current balance is always saved as the last balance at the end, so the
	 * next call compares against it.
	 */
	protected void showBuyRideCreditDialog() {
		AccountResponse accountResponse = ViaRiderApplication.getInstance().getSession().getAccount();
		if (accountResponse != null) {
			Optional<via.rider.frontend.ride.auth.BookingRequest> credentials = credentialsRepository.getCredentials();
			long userId;
			UserHelpInfo userHelpInfo;
			boolean creditDialogShown;
			// Without credentials, userId stays at -1 and nothing is saved, so the first prompt
			// could show again.
			if (credentials.isPresent()) {
				userId = credentials.get().getId();
				userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
				if (userHelpInfo != null) {
					creditDialogShown = userHelpInfo.isCreditBalanceDialogShown();
				} else {
					creditDialogShown = false;
				}
			} else {
				userHelpInfo = null;
				userId = -1L;
				creditDialogShown = false;
			}
			logger2.debug("CHECK rides count: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold()
					+ ", finished count = " + rideCounterRepository.getFinishedRidesCount() + ", last balance = "
					+ rideCounterRepository.getLastBalanceValue() + ", current balance = "
					+ accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
			if (accountResponse.getRiderAccount().getActiveSubscription() == null) {
				// First prompt, shown once per user. Example: threshold 10, exactly 10 finished
				// rides, flag not set and balance 0.0 shows it and stores the flag in the user's
				// help info.
				if (accountResponse.getWaiveSurchargeThreshold() != 0
						&& rideCounterRepository.getFinishedRidesCount() == accountResponse.getWaiveSurchargeThreshold() && !creditDialogShown
						&& accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0.0) {
					logger2.debug("Show: Completed " + accountResponse.getWaiveSurchargeThreshold() + " rides and credit balance is 0");
					// The flag is saved before the dialog opens, so it is set even when ride
					// credit is disabled in the app config.
					if (userId != -1L) {
						if (userHelpInfo != null) {
							userHelpInfo.setCreditBalanceDialogShown(true);
							userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
						} else {
							UserHelpInfo newUserHelpInfo = new UserHelpInfo(userId);
							newUserHelpInfo.setCreditBalanceDialogShown(true);
							userHelpInfoRepository.add(newUserHelpInfo);
						}
					}
					if (getConfigurationProvider().isRideCreditEnabled()) {
						DialogUtils.showMessageWithButtons(this,
								String.format(getString(R.string.credit_balance_is_zero),
										Integer.valueOf(accountResponse.getWaiveSurchargeThreshold())),
								getString(R.string.credit_balance_buy),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startBuyRidesActivity(null);
									}
								}, getString(R.string.credit_balance_no), null, false);
					}
				} else if (accountResponse.getWaiveSurchargeThreshold() != 0
						&& rideCounterRepository.getFinishedRidesCount() > accountResponse.getWaiveSurchargeThreshold()
						&& rideCounterRepository.getLastBalanceValue() > 0.0 && !rideCounterRepository.isBalanceGoesToZeroShown()
						&& accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0.0) {
					logger2.debug("Credit balance goes to 0");
					logger2.info("Show: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold() + ", finished count = "
							+ rideCounterRepository.getFinishedRidesCount() + " last balance = " + rideCounterRepository.getLastBalanceValue());
					rideCounterRepository.setBalanceGoesToZeroShown(true);
					if (getConfigurationProvider().isRideCreditEnabled()) {
						DialogUtils.showMessageWithButtons(this, getString(R.string.credit_balance_goes_to_zero),
								getString(R.string.credit_balance_buy),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startBuyRidesActivity(null);
										rideCounterRepository.setBalanceGoesToZeroShown(false);
									}
								}, getString(R.string.credit_balance_no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										rideCounterRepository.setBalanceGoesToZeroShown(false);
									}
								}, false);
					}
				}
			} else {
				logger2.debug("RIDE_MSG, showBuyRideCreditDialog, Active subscription exists");
			}
			logger2.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());
			logger2.debug("setLastBalance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
			// This runs on every call with an account response, including when the subscription
			// branch skips the dialogs.
			rideCounterRepository.setLastBalanceValue(accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
		}
	}

	/**
	 * Measures the bottom buttons before layout: exactly the screen width, and at most the screen
	 * height. The layout must contain bottomButtonsLayout, or findViewById returns null.
	 */
	public int getBottomButtonsHeight() {

		View v = findViewById(R.id.bottomButtonsLayout);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		v.measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST));
		return v.getMeasuredHeight();

	}

	/**
	 * Built once from the expense-code view and reused on later calls.
	 */
	public ProposalController getExpenseCodeController() {
		if (expenseCodeMandatoryController4 == null) {
			expenseCodeMandatoryController4 = expenseCodeMandatoryController6 = new ExpenseCodeController(this, (ExpenseCodeMandatoryView) findViewById(R.id.expenseCodeMandatoryView));
		}

		return expenseCodeMandatoryController4;
	}

	protected void showLoading() {
		showProgressLayout();
	}

	/**
	 * Resets the accepted-proposal controller, then configures the booking controller with every
	 * option off.
	 */
	public void resetMapLayout() {
		getAcceptedProposalController().reset();
		bookingController_4.configure(false, false, false);
	}

	/**
	 * Does nothing until the map controller exists.
	 */
	public void clearRideProposal() {
		if (getMapController() == null) {
			return;
		}
		getMapController().resetCamera();
	}

	public void hideRideOptions() {
		updateMapControls(false);
	}

	public void showRideDetails() {
		setTicketToggleVisible(true);
	}

	public void showRideUi() {
		showWavButton(true);
	}

	/**
	 * Turns gestures back on only while the destination marker is visible.
	 */
	public void restoreRideMapState() {
		if (destinationMarkerVisible && getMapController() != null) {
			getMapController().enableGestures();

		}
	}

	/**
	 * Updates the passenger bubble and info window only when ride options can show. Gestures are
	 * always disabled, and the location state is set from the info window height.
	 */
	public void refreshMapState() {
		if (getMapController() == null) {
			return;
		}
		if (canShowRideOptions()) {
			updatePassengersBubble();
			configureInfoWindow();
		}

		getMapController().disableGestures();
		getMapController().setLocationState(getInfoWindowHeight());

	}

	/**
	 * Status bar height plus the booking controller's top inset, or just the status bar height
	 * before bookingController is set.
	 */
	public int getMapTopInset() {
		int topInset = ActivityUtil.getStatusBarHeight(this);

		if (bookingController_4 != null) {
			return topInset + bookingController_4.getTopInset();
		} else {
			return topInset;
		}
	}

	/**
	 * Adds the status bar height to the booking controller's bottom inset, not to a bottom system
	 * inset.
	 */
	public int getMapBottomInset() {
		int topInset = ActivityUtil.getStatusBarHeight(this);

		if (bookingController_4 != null) {
			return topInset + bookingController_4.getBottomInset();
		} else {
			return topInset;
		}
	}

	/**
	 * With the address view visible, the padding also covers the dropoff view and the bottom
	 * sheet. Otherwise only the pickup view height counts. The address controller must already
	 * exist, because a null one is not checked here.
	 */
	public int getMapPadding() {
		if (getAddressController().isViewVisible()) {

			return getAddressController().getDropoffViewHeight() + bottomSheetController.getBottomPadding() +
					getMapTopInset();
		} else {
			return getAddressController().getPickupViewHeight() + getMapTopInset();
		}
	}

	/**
	 * Created once. The first call needs bookingController and the accepted-proposal controller,
	 * because their inset and buttons are read only then.
	 */
	public PickupDropoffController getBottomButtonsController() {
		if (rideProposalController == null && bottomButtonsController != null) {
			// the one onCreate builds
			rideProposalController = bottomButtonsController;
		} else if (rideProposalController == null) {
			rideProposalController = new PickupDropoffController(((CustomButton) findViewById(R.id.pick_up_button)),
					((CustomButton) findViewById(R.id.drop_off_button)),
					((CustomButton) findViewById(R.id.confirm_proposal_button)), bookingController_4.getButtonsInset(),
					getAcceptedProposalController().getProposalButton(),
					getAcceptedProposalController().getConfirmButton(), (RelativeLayout) findViewById(R.id.bottomButtonsLayout));
		}
		return rideProposalController;
	}

	/**
	 * When neither WAV extra is set, the package name takes a fixed default and webUrl stays null,
	 * so nothing opens. If either extra is non-empty, the app is opened with pkgName and the raw
	 * web-URL extra.
	 */
	protected void handleWavAppExtras() {

		String pkgName = TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) && TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) ? "com.dctc.rider" : getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
		String webUrl = !TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) ? getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA") :
				!TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) ? getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA") : null;

		if (webUrl != null) {
			EmailUtil.openWavApp(this, pkgName, getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA"));
		}
		// The extras are always removed, so a later call on the same intent opens nothing.
		getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
		getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
	}

	/**
	 * Runs only once withCredentials supplies credentials. The current ride id is sent when
	 * present, otherwise null, and results go to the cancel-fee and ride error listeners.
	 */
	public void sendBookingRequest() {
		withCredentials(new ActionCallback<via.rider.frontend.ride.auth.BookingRequest>() {

			@Override
			public void call(via.rider.frontend.ride.auth.BookingRequest credentials) {
				new RideRequestSender(credentials, getCityId(), CurrentRide.getRideId().orElse(null), getClientDetails(), getRideRequestData(), new CancelFeeResponseListener(), new RideErrorListener2()).send();
			}
		});
	}

	protected RideSupplier getRideRequestData() {
		return rideSupplier;
	}

	/**
	 * Restores the UI first: progress hidden, proposal clicks and bottom buttons enabled, and the
	 * error reported. Then it picks handling by error type.
	 */
	protected class RideErrorListener2 implements ErrorListener {

		@Override
		public void onErrorResponse(APIError error) {
			showSimpleProgress(false);
			hideProgressLayout2();
			enableProposalClicks(true);
			ErrorReporter.report(String.valueOf(error));

			getBottomButtonsController().setButtonsClickable(true);

			// The error is rethrown so the catch blocks sort it by type. The specific auth and
			// ride-status types come before the general APIError so they get their own handling.
			try {
				throw error;
			} catch (AuthError authError) {
				AuthErrorHandler.handle(MapActivity.this, authError);
			} catch (RideStatusError rideError) {
				DialogUtils.showMessageWithButton(MapActivity.this, rideError.getMessage(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} catch (APIError apiError) {
				showError(apiError, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the generic API error path resets the heartbeat, and only after the
						// dialog is dismissed.
						logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
						resetHeartbeat();
					}
				});
			}
		}
	}

	/**
	 * Skipped entirely while the app is in the background. Otherwise it stops requiring the
	 * heartbeat and dismisses any open expired or message dialog, so only this dialog is on
	 * screen.
	 */
	protected void showProposalExpiredDialog() {
		if (!ViaRiderApplication.getInstance().isInBackground()) {
			heartbeatRequired = false;

			if (proposalExpiredDialog != null && proposalExpiredDialog.isShowing()) {
				proposalExpiredDialog.dismissDialog();
			}
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.dismissDialog();

			}

			// Yes asks for proposals again. No drops the current ride and the in-progress flag,
			// then cancels the booking.
			proposalExpiredDialog = DialogUtils.showMessageWithButtons(this, getString(R.string.proposal_expired), getString(R.string.yes), (dialog, which) -> {
								logger2.debug("BOOK_FLOW, proposal expired dialog. click on 'request new'");
								requestProposalsAgain();
							}, getString(R.string.no),
					(dialog, which) -> {
						currentRide4 = null;
						bookingInProgress = false;
						logger2.debug("BOOK_FLOW, confirmProposalExpired: hideCancelProposalButton");
						cancelBooking();
					}, false);
		}
	}

	/**
	 * Each repository is dropped only if it was set. The rider's credentials and account stay, so
	 * the rider stays signed in. The heartbeat is then stopped and the booking error state reset,
	 * even when the repositories were already null.
	 */
	protected void clearRideRepositories2() {
		if (rideCounterRepository != null) {
			rideCounterRepository.drop();
		}

		if (RideStatusHolder.getInstance() != null) {
			logger2.debug("BOOK_FLOW, clearRideRepositories() 3");
			dropRepositories();
		}

		stopHeartbeat();
		logger2.error("stopHeartbeat before star");

		BookingErrorHandler.resetErrorState(this);

	}

	/**
	 * proposalController must be set, because it is not null-checked here.
	 */
	public void cancelTimer() {
		getBottomButtonsController().reset();
		proposalController3.cancel();
	}

	/**
	 * A ride is in progress exactly when the ride status holder has a ride id.
	 */
	protected boolean isDuringRide() {
		Optional rideId = CurrentRide.getRideId();
		logger2.debug("BOOK_FLOW, isDuringRide = " + rideId.isPresent());
		return rideId.isPresent();
	}

	/**
	 * Looks up the service area under the current camera target; the map controller must exist.
	 */
	protected via.rider.frontend.booking.area.PaymentMethodMap getServiceAreaAtCamera() {
		LatLng cameraTarget = getMapController().getCameraTarget();
		logger2.debug("getServicePolygonOnCameraLocation cameraTarget=" + cameraTarget);
		return getAddressForLocation(cameraTarget);
	}

	/**
	 * Returns null until googleMap is available, then builds the controller once.
	 */
	public via.rider.controllers.routetask.ProposalController getMapMarkerController() {
		if (bannerController4 == null && googleMap != null) {
			bannerController4 = new via.rider.controllers.routetask.ProposalController(this, googleMap);
		}
		return bannerController4;
	}

	/**
	 * Runs when the camera starts moving. It first cancels autocomplete zoom mode through the
	 * event handler when ride options are showing. Then it hides the options and refreshes the map
	 * state, which disables gestures after restoreRideMapState may have enabled them. Last, it
	 * locks the pickup and dropoff views and buttons until the camera settles.
	 */
	@Override
	protected void onCameraMoveStarted2() {
		if (canShowRideOptions() && !autocompleteZoomMode) {
			onAutocompleteZoomModeCancelEvent(new AutocompleteZoomModeCancelEvent(true));
		}
		hideRideOptions();
		restoreRideMapState();

		refreshMapState();
		logger2.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 1");
		disablePickupDropoffViews();
		getBottomButtonsController().setButtonsEnabledState(false);
	}

	/**
	 * The superclass handles the move first. Top-view clicks are then re-enabled, so a map move
	 * cut short does not leave them locked.
	 */
	@Override
	protected void onCameraChangeFinished() {
		super.onCameraChangeFinished();
		logger2.debug("onCameraChangeFinished");
		logger2.debug("BOOK_FLOW, Enable top view clicks 25 (should solve the issue that happened when clicking on the marker but then doing something that cancels the map movement before the action is finished)");
		enableTopViewClicks();
	}

	protected void resetProgressLayout() {
		hideProgressLayout2();
	}

	/**
	 * Hides the progress layout and stops the loader animation.
	 */
	protected void hideProgressLayout2() {
		logger2.debug("hideProgressLayout()");
		progressLayout.setVisibility(View.GONE);
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		if (bottomMarkerImage != null) {
			// View.setBackgroundResource ignores a repeat of the same resource id. Clearing it to
			// 0 first makes the next line load a new copy of the loader drawable.
			bottomMarkerImage.setBackgroundResource(0);
			bottomMarkerImage.setBackgroundResource(R.drawable.marker_loader);
		}
	}

	@Override
	public InRideLocationButton getInRideLocationButton() {
		return inRideLocationButton;
	}

	public LocationSelectionState getAddressMode() {
		return addressType;
	}

	public void clearRideRoute() {
		if (getMapController() != null) {
			getMapController().clearRouteTask();
		}
		if (proposalController3 != null) {
			proposalController3.reset();
		}
	}

	/**
	 * Returns null while addressSource is null. Once built, the same presenter is reused.
	 */
	public PickupDropoffPresenter getAddressController() {
		if (pickupDropoffController == null && googleApiClient != null) {
			pickupDropoffController = new PickupDropoffPresenter(
					(PickupDropoffAddressView) findViewById(R.id.pickupDropoffView),
					googleApiClient);
		}
		return pickupDropoffController;

	}

	/**
	 * Gives the pickup or destination address for the current selection state, or null for any
	 * other state.
	 */
	@Override
	protected String getActiveAddress() {
		if (LocationSelectionState.PICKUP.equals(addressType)) {
			return pickupAddress;
		} else if (LocationSelectionState.DROPOFF.equals(addressType)) {
			return destinationAddress;
		}
		return null;
	}

	/**
	 * Hides the keyboard, shows progress and accepts the proposal. Then it updates the stored
	 * recent expense code.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void acceptProposalEvent(ProposalAcceptedEvent2 event) {
		logger2.debug("EXPENSE_CODE, acceptProposalEvent");
		KeyboardUtils.hideKeyboard(this);
		showProgressLayout();
		bookRide();
		if (event.getExpenseCode() != null) {
			// The code is saved with the route only when the proposal's origin and destination and
			// bottomSheetController3 are all present.
			if (proposalController3 != null && proposalController3.getOrigin() != null
					&& proposalController3.getDestination() != null && bottomSheetController3 != null) {
				logger2.debug("EXPENSE_CODE, save recent expense code");
				recentExpenseCodeRepository.save(new RecentExpenseCode(proposalController3.getOrigin(),
						proposalController3.getDestination(), event.getExpenseCode(), event.getDescription()));
				return;
			}
		}
		logger2.debug("EXPENSE_CODE, clear recent expense code");
		// Saving null clears the recent expense code. This runs when there is no expense code or
		// when the route is incomplete.
		recentExpenseCodeRepository.save(null);
	}

	/**
	 * Sends a request asking the driver to call. Progress shows until either listener runs, and
	 * each listener hides it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void askDriverToCall(DriverCallEvent event) {
		withCredentials(new ActionCallback<via.rider.frontend.ride.auth.BookingRequest>() {

			@Override
			public void call(via.rider.frontend.ride.auth.BookingRequest credentials) {
				showProgressLayout();
				new DriverCallRequest(credentials, getCityId(), getClientDetails(), new ResponseListener<DriverCallResponse>() {
					@Override
					public void onResponse(DriverCallResponse response) {
						hideProgressLayout2();
						getAcceptedProposalController().onCallRequestFinished();
						// A null response only hides the progress layout.
						if (response != null) {
							showDriverCallInfo(response.getDriverCallInfo());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(APIError error) {
						hideProgressLayout2();
						getAcceptedProposalController().onCallRequestFinished();
						showError((Throwable) error, (DialogInterface.OnClickListener) null);
					}
				}).send();
			}
		});
	}

	/**
	 * Removes all map padding by passing 0.
	 */
	@Override
	public void resetMapPadding() {
		updateMapPadding(0);
	}

    // ---- members from MapActivity.5.java ----
    /*
     * Drives the rider's map screen through booking and the ride, reacting to event-bus events, map
     * gestures and results from activities it launched. Event handlers marked to run on the main
     * thread recompute map padding and button margins from the sizes of the bottom sheet, markers and
     * overlay buttons, then hand them to the map controller. Booking and heartbeat failures go through
     * two inner error listeners that sort errors by type. Driver-search results in onActivityResult
     * either roll the screen back to the proposals or switch it to in-ride state. Network calls for
     * masked phone numbers and tipping info always run inside withCredentials and report back to the
     * accepted-proposal or in-ride controller.
     */
    /**
     * Implements several callback interfaces so controllers can call back into the screen; for
     * example, onAllCameraMoveListenersCalled registers this activity as the map controller's
     * AddressLookup.
     */

	/**
	 * Read through getAcceptedProposalController(); whether its sheet is expanded decides how the
	 * drawer toggles and how the current-location zoom runs.
	 */
    protected AcceptedProposalController acceptedProposalController5;

    protected BottomSheetController bottomSheetController5;

    protected View dropoffEtaInfoWindow;

    private ViaDialog tippingErrorDialog;

    protected ViaDialog proposalsDialog;

    private EtaDelayDialog etaDelayDialog5;

    protected String etaText;

    protected String etaTime;

    private boolean dropoffAddressDeeplink;

    private RideRequestDialog rideRequestDialog;

    private LatLng lastKnownLatLng;

    protected boolean autocompleteZoomMode = false;

    /**
     * Starts at 0. The tracker reads this field, while the pricing repository gets
     * bottomSheetController3.getPassengerCount().
     */
    /**
     * Starts at 0 and is passed to bookingState unchanged. It is a separate value from the count
     * that bottomSheetController reports.
     */
    protected int passengerCount = 0;

    /**
     * Set before the searching screen is launched, so openSearchForDriverActivity launches that
     * screen at most once while this stays true.
     */
    /**
     * Cleared for every driver-search result, whatever the result code.
     */
    protected volatile boolean heartbeatRunning = false;

    /**
     * Maps an address type to the address controller's current pickup or dropoff text; any other
     * type yields null, so callers must accept null.
     */
    private AddressRequest addressProvider5 = new AddressRequest() {

        @Override
        public String getAddress(AddressType addressType) {
            switch (addressType) {
                case PICKUP:
                    return MapActivity.this.getAddressController().getPickupAddress();

                case DROPOFF:
                    return MapActivity.this.getAddressController().getDropoffAddress();

                default:
                    return null;
            }
        }
    };

    /**
     * Passes a heartbeat error first to the in-ride and map controllers, each null-checked because
     * either may not exist yet, then lets ErrorHandler sort it. Only an AuthError stops the
     * heartbeat, and it does so before AuthErrorHandler runs; every other failure is only logged,
     * and the heartbeat is not stopped.
     */
    private class HeartBeatErrorListener5 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getInRideController() != null) {
                MapActivity.this.getInRideController().onHeartbeatError(error);
            }
            if (MapActivity.this.getGoogleMapController() != null) {
                MapActivity.this.getGoogleMapController().onHeartbeatError(error);
            }
            // Catches are ordered from specific to general, with Throwable last, so no failure
            // inside the handler ever escapes this callback.
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError authError) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException tException) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (Throwable throwable) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + throwable.getClass().toString() + ": "
                        + throwable.getMessage());
            }
        }
    }

    /**
     * On any booking error, re-enables top-view clicks and clears pendingBookRequest before
     * sorting the error, so every failure path leaves the screen clickable with no booking request
     * still pending.
     */
    class BookingErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            MapActivity.this.enableTopViewClicks();
            MapActivity activity = MapActivity.this;
            activity.pendingRideRequest = null;
            // Rethrown so that each error type is handled by its own catch block
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(activity, authError);
            } catch (TException tException) {
                // A TException with an empty message shows nothing and does not hide the loading
                // dialog; only a non-empty message hides it and shows an error dialog with no
                // click listener.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    MapActivity.this.hideProgressLayout2();
                    MapActivity.this.showError((Throwable) tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                // Any other APIError falls through to the generic booking error, with both
                // arguments null.
                activity.showError(null, null);
            }
        }
    }

    /**
     * While the bottom sheet is shown, pads the map so the van and dropoff markers both fit
     * between the sheet, the toolbar and the bottom buttons. If only the accepted-proposal view is
     * shown, padding is reset; if neither is shown, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapPaddingsInRide(InRideMapPaddingEvent event) {
        if (bottomSheetController5.isShown()) {
            int vanMarkerHeight = getGoogleMapController().getVanMarkerHeight();
            int dropoffMarkerHeight = getGoogleMapController().getDropoffMarkerHeight();
            int vanMarkerWidth = getGoogleMapController().getVanMarkerWidth();
            int dropoffMarkerWidth = getGoogleMapController().getDropoffMarkerWidth();

            int offsetBottom = bottomSheetController5.getBottomOffset();
            // Top padding is the sheet's top offset plus the taller marker plus the toolbar height
            // (0 without a booking controller), minus the map_offset_top dimension; for example,
            // 100 + max(60, 80) + 56 − 20 = 216 px.
            int offsetTop = bottomSheetController5.getTopOffset() + Math.max(vanMarkerHeight, dropoffMarkerHeight) +
                    (bookingController != null ? bookingController.getToolbarHeight() : 0) -
                    getResources().getDimensionPixelOffset(tcl.lyon.R.dimen.map_offset_top);
            if (getGoogleMapController().getVanMarker() != null && getGoogleMapController().getDropoffMarker() != null) {
                // SphericalUtil returns a heading in degrees from -180 to 180, with 0 as north; an
                // absolute value above 90 means the dropoff lies south of the van.
                double heading = SphericalUtil.computeHeading(getGoogleMapController().getVanMarker().getPosition(),
                        getGoogleMapController().getDropoffMarker().getPosition());
                boolean headingResult = Math.abs(heading) > 90.0;

                int maxMarkerWidth = Math.max(vanMarkerWidth, dropoffMarkerWidth);
                int offsetRight;
                // The horizontal offset makes room for the dropoff ETA info window only while it
                // is shown. Southward, heading 120 (≤145) gives half the window width, while
                // heading 170 gives half the wider marker. Northward, the window's height is added
                // to the top padding; heading 60 (≥45) gives half the window width, while heading
                // 30 gives half the marker width.
                if (dropoffEtaInfoWindow != null && getGoogleMapController().getDropoffMarker() != null
                        && getGoogleMapController().getDropoffMarker().isInfoWindowShown()) {
                    if (headingResult) {
                        if (Math.abs(heading) <= 145.0) {
                            offsetRight = dropoffEtaInfoWindow.getWidth() / 2;
                        } else {
                            offsetRight = maxMarkerWidth / 2;
                        }
                    } else {
                        offsetTop += dropoffEtaInfoWindow.getHeight();
                        if (Math.abs(heading) >= 45.0) {
                            offsetRight = dropoffEtaInfoWindow.getWidth() / 2;
                        } else {
                            offsetRight = maxMarkerWidth / 2;
                        }
                    }
                } else {
                    logger2.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + dropoffEtaInfoWindow
                            + ", doMarker = " + getGoogleMapController().getDropoffMarker());
                    // With no visible info window, only half the wider marker width is kept as the
                    // offset.
                    offsetRight = maxMarkerWidth / 2;
                }
                logger2.debug("BOARDING_CHECK, changeMapPaddingsInRide, " +
                        ", bottom = " + offsetBottom +
                        ", top = " + offsetTop +
                        ", offset = " + offsetRight +
                        ", heading = " + heading);
                // Bottom padding stacks the trip support button and ticket toggle heights on the
                // sheet's bottom offset, so the markers are kept above those buttons as well.
                getGoogleMapController().setMapPadding(offsetTop, offsetBottom + getTripSupportHeight() + getTicketToggleHeight());
                getGoogleMapController().setHorizontalOffset(offsetRight);
                // Runs after both setters, so the fit uses the padding and offset that were just
                // set; it is reached only when both markers exist.
                getGoogleMapController().fitBounds(getGoogleMapController().getVanMarker().getPosition(),
                        getGoogleMapController().getDropoffMarker().getPosition());
            }
        } else if (acceptedProposalController5.isShown()) {
            getGoogleMapController().resetMapPadding();
        }
    }

    /**
     * Refreshes the bottom buttons, then moves the camera back to the position last stored by the
     * map controller.
     */
    @Override
    protected void resetMapView() {
        getBottomButtonsController().refresh();
        getGoogleMapController().restoreCameraPosition(getGoogleMapController().getLastCameraPosition());
    }

    @Override
    protected void setupMapListeners() {
        super.setupMapListeners();
        if (googleMap != null) {
            getGoogleMapController().setGoogleMap(googleMap);

            // The three checks are independent and run in this order, so a single tap can hide the
            // in-ride options, restore the ride map state and refresh the map state all at once.
            googleMap.setOnMapClickListener(latLng -> {
                if (isInRideLocationShown) {
                    hideRideOptions();
                }

                if (destinationMarkerVisible) {
                    restoreRideMapState();
                }

                if (canShowRideOptions()) {
                    refreshMapState();
                }
            });

            configureInfoWindow();

            // Reacts only when the closed window belongs to the in-ride location marker, matched
            // by marker id; hideRideOptions is then scheduled on the main thread 20 ms later
            // instead of running inside the close callback.
            googleMap.setOnInfoWindowCloseListener(marker -> {
                logger2.debug("InfoWindow: onClose");
                if (isInRideLocationShown && getGoogleMapController().getInRideLocationMarker() != null
                        && marker.getId().equals(getGoogleMapController().getInRideLocationMarker().getId())) {
                    ActivityUtil.scheduleOnMainThread(this::hideRideOptions, 20L);
                }
            });

            // getInfoWindow supplies the whole window from markerInfoView; by the Maps API, when
            // that returns null the map falls back to getInfoContents, and null there as well
            // gives the default window.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return MapActivity.this.markerInfoView(marker);
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(CallDriverEvent callDriverEvent) {
        if (callDriverEvent.getRideSupplier() == RideSupplier.SHARED_TAXI) {
            // a shared taxi's driver has no number to give: the rider asks the driver to call instead
            ViaRiderApplication.getInstance().getEventBus().post(new DriverCallEvent());
            dialPhoneOrAsk(null, callDriverEvent.getRideSupplier());
        } else {
            withCredentials(new ActionCallback<BookingRequest>() {
                @Override
                public void call(BookingRequest credentials) {
                    new MaskedPhoneRequest(credentials, MapActivity.this.getCredentials().getId(), MapActivity.this.getCityId(),
                            new ResponseListener<MaskedPhoneResponse>() {
                                @Override
                                public void onResponse(MaskedPhoneResponse response) {
                                    // A null response or an empty masked phone counts as a failure
                                    // and shows the call-driver-impossible message instead of
                                    // dialing.
                                    if (response != null && !TextUtils.isEmpty(response.getMaskedPhone())) {
                                        MapActivity.this.dialPhoneOrAsk(response.getMaskedPhone(), callDriverEvent.getRideSupplier());
                                    } else {
                                        DialogUtils.showMessage(MapActivity.this,
                                                MapActivity.this.getString(tcl.lyon.R.string.call_driver_impossible));
                                    }
                                    if (MapActivity.this.getAcceptedProposalController() != null) {
                                        MapActivity.this.getAcceptedProposalController().onCallRequestFinished();
                                    }
                                }
                            }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(APIError error) {
                            DialogUtils.showMessage(MapActivity.this,
                                    MapActivity.this.getString(tcl.lyon.R.string.call_driver_impossible));
                            if (MapActivity.this.getAcceptedProposalController() != null) {
                                MapActivity.this.getAcceptedProposalController().onCallRequestFinished();
                            }
                        }
                    }).send();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(TippingInfoEvent tippingInfoEvent) {
        logger2.debug("TIPPING_DEBUG, getTippingInfo: " + tippingInfoEvent);
        withCredentials(new ActionCallback<BookingRequest>() {
            @Override
            public void call(BookingRequest credentials) {
                BaseRequest<TippingInfoResponse, TippingInfoRequestBody> request;
                // The last ride id is sent only when the ride id is null. For example, a ride id
                // of r1 with a last ride id of r0 sends (null, r1), while a null ride id sends
                // (r0, null).
                request = new TippingInfoRequest(credentials, MapActivity.this.getCredentials().getId(), MapActivity.this.getCityId(),
                        tippingInfoEvent.getRideId() == null ? tippingInfoEvent.getLastRideId() : null,
                        tippingInfoEvent.getRideId(),
                        new ResponseListener<TippingInfoResponse>() {
                            @Override
                            public void onResponse(TippingInfoResponse response) {
                                MapActivity.this.getInRideController().onTippingInfo(response);
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        MapActivity.this.getInRideController().onTippingInfoError(error);
                        logger2.error("CommonMapActivity.OnErrorResponse APIError: " + error.getClass().toString()
                                + ": " + error.getMessage());

                        // Only one tipping error dialog is shown at a time. Its click dismisses
                        // it, clears the field so a later error can show a new one, and creates a
                        // TippingErrorEvent carrying the same error for the application event bus.
                        if (tippingErrorDialog == null || !tippingErrorDialog.isShowing()) {
                            tippingErrorDialog = MapActivity.this.showApiErrorDialog(error, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (tippingErrorDialog != null) {
                                        tippingErrorDialog.dismiss();
                                    }
                                    tippingErrorDialog = null;
                                    ViaRiderApplication.getInstance().getEventBus().postSticky(new TippingErrorEvent(error));
                                }
                            });
                        }
                    }
                });
                request.send();
            }
        });
    }

    /**
     * Both address-type getters pass straight through to the address controller, so nothing is
     * cached here.
     */
    @Override
    public AddressType getCurrentAddressType() {
        return getAddressController().getCurrentAddressType();
    }

    @Override
    public AddressType getAddressType() {
        return getAddressController().getAddressType();
    }

    /**
     * Returns null until a booking controller exists, so callers must check.
     */
    @Override
    public ImageView getSearchButton() {
        return bookingController != null ? bookingController.getSearchButton() : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(AcceptedProposalShownEvent bottomViewEvent) {
        logger2.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + bottomViewEvent.getBottomViewHeight());

        GoogleMapController googleMapController = getGoogleMapController();
        if (getAcceptedProposalController().isShown() && googleMapController != null) {
            logger2.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            googleMapController
                    .setMapPadding(bottomViewEvent.getTopViewHeight() + getMapTopInset(),
                            bottomViewEvent.getBottomViewHeight() + getTripSupportHeight() + getTicketToggleHeight());
        }

        RelativeLayout.LayoutParams locationButtonLayoutParams =
                (RelativeLayout.LayoutParams) currentLocationButton.getLayoutParams();
        int bottom = bottomViewEvent.getBottomViewHeight();
        logger2.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);
        locationButtonLayoutParams.setMargins(0,
                locationButtonLayoutParams.topMargin, 0, bottom);
        currentLocationButton.setLayoutParams(locationButtonLayoutParams);

        RelativeLayout.LayoutParams tripSupportButtonLayoutParams =
                (RelativeLayout.LayoutParams) tripSupportButton.getLayoutParams();
        // The trip support button takes its top margin from the location button's parameters, not
        // from its own, so the two buttons end up with the same top margin.
        tripSupportButtonLayoutParams.setMargins(0,
                locationButtonLayoutParams.topMargin, 0, bottom);
        tripSupportButton.setLayoutParams(tripSupportButtonLayoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(AcceptedProposalViewVisibilityEvent event) {
        if (AppConfig.LOCK_DRAWER_IN_RIDE.isEnabled()) {
            setDrawerEnabled(!event.isVisible());
            bookingController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible()));
            if (!event.isVisible()) {
                // The in-ride session is stopped before it is cleared, and only when the view is
                // hidden under the drawer lock.
                InRideSession.getInstance().stop();
                InRideSession.getInstance().clear();
            }
        } else {
            setDrawerEnabled(true);
        }
        if (event.isVisible()) {
            logWaitForRideImpression();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger2.debug("onActivityResult()");

        switch (requestCode) {
            // Favorite added from the dropoff suggestion bar
            case 5: {
                if (resultCode == RESULT_OK) {
                    Favorite favorite = (Favorite) data.getSerializableExtra("result.favorite.extra");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("favorite_option", "Dropoff suggestion bar");
                    int favoriteType = favorite.getType();
                    // Nested ternary: TYPE_WORK gives "Work", TYPE_HOME gives "Home", and anything
                    // else gives "Other"; for example, a home favorite logs "Home".
                    map.put("favorite_type", favoriteType != Favorite.TYPE_WORK ? favoriteType != Favorite.TYPE_HOME ? "Other" : "Home" : "Work");
                    AnalyticsLogger.logCustomProperty("addfavorite", MParticle.EventType.Other, map);
                }
                break;
            }
            case 7:
            case 8:
            case 10: {
                if (resultCode == RESULT_OK) {
                    // Shows the returned ride credit balance text, requests the fare estimate
                    // again with a RequestFailureInvestigation tagged with this class and
                    // "onActivityResult::promoCode", then shows the ride details.
                    String text = data.getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE");
                    showMessage(text);
                    getFareEstimate(null, true,
                            new RequestFailureInvestigation(MapActivity.class, "onActivityResult::promoCode"));
                    showRideDetails();
                }
                break;
            }
            // Result of searching for a driver
            case 9: {
                logger2.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE");
                logger2.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                heartbeatRunning = false;

                // On cancel, the currently selected proposal is selected again in the bottom
                // buttons and the ride repository is dropped before the branches below decide what
                // the user sees.
                if (resultCode == RESULT_CANCELED) {
                    isDriverSearchCancelled = true;
                    bookingRetryPending = false;
                    getBottomButtonsController().selectProposal(proposalController.getSelectedProposal());

                    CurrentRide.drop();
                    logger2.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");

                    // The error flag is read only when data is present and the extra exists and is
                    // true. In that case the timer is cancelled, the start intent is handled, and
                    // the noAvailableDriverMessage text is shown last.
                    if ((data != null)
                            && data.hasExtra("gotFTTGError")
                            && (data.getBooleanExtra("gotFTTGError", false))) {

                        logger2.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                        cancelTimer();
                        String message = data.getStringExtra("noAvailableDriverMessage");
                        handleStartIntent(data);
                        DialogUtils.showMessageWithButton(this, message, null);
                    } else {
                        // The expired dialog needs both heartbeatRequired and more than one
                        // proposal; with 3 proposals the dialog shows and the timer is left
                        // running. With a single proposal, the start intent is handled and the
                        // timer is cancelled.
                        if (heartbeatRequired && proposalController.getProposalCount() > 1) {
                            showProposalExpiredDialog();
                            logger2.debug("BOOK_FLOW, keep the user on the proposal screen and show proposal expired popup");
                        } else {
                            logger2.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                            handleStartIntent(data);
                            cancelTimer();
                        }
                    }
                } else if (resultCode != 3) {
                    logger2.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");

                    // The pending proposal state is cleared first. The riding heartbeat is then
                    // updated, the timer cancelled, and the ride display and expense code reset,
                    // all before the new ride data from the returned heartbeat is applied.
                    proposalId = null;
                    pendingProposal = null;
                    logger2.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    updateRidingHeartbeat(true);
                    cancelTimer();
                    resetMap();
                    getExpenseCodeController().reset();

                    final HeartbeatResponse heartBeatResponse = (HeartbeatResponse) data.getSerializableExtra("heartBeat");
                    boolean showBoardingPass = data.getBooleanExtra("showBoardingPass", false);
                    final RideSupplier rideSupplier = (RideSupplier) data.getSerializableExtra("rideSupplier");
                    logger2.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);

                    // Without a heartbeat extra, the proposal refresh, ride status and boarding
                    // pass updates are all skipped. The passenger-count flag passed on is null
                    // when the response has no change info.
                    if (heartBeatResponse != null) {
                        refreshProposal(heartBeatResponse.getCurrentRideDetails(), true,
                                rideSupplier, showBoardingPass, heartBeatResponse.getPassengerCountChangeInfo() != null ?
                                        Boolean.valueOf(heartBeatResponse.getPassengerCountChangeInfo().isPassengerCountChangeEnabled()) : null);
                        logger2.debug("VanMarker: update markers from SearchingForDriverActivity");
                        propagateRideStatus(heartBeatResponse, true);
                        updateBoardingPass(heartBeatResponse, heartBeatResponse.getCurrentRideDetails());
                    }

                    if (heartBeatResponse != null && !TextUtils.isEmpty(heartBeatResponse.getLongEtaDissMsg())) {
                        logger2.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                        showEtaDelayDialog(heartBeatResponse.getLongEtaDissMsg(), rideSupplier);
                    }

                    // A stored ETA delay message is shown after any fresh one from the heartbeat.
                    if (!TextUtils.isEmpty(pendingEtaDelayMessage)) {
                        showPendingDialog();
                    }
                }
                // Proposal clicks are re-enabled for every driver-search result, including code 3.
                enableProposalClicks(true);
                break;
            }
            case 11:
            case 12: {
                // The pickup-time extra must be present and true; only then is an open drawer
                // closed.
                if (resultCode == RESULT_OK && data != null
                        && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA")
                        && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA",
                        false)) {
                    ViaDrawerLayout drawer = drawerLayout;
                    if (drawer != null && drawer.isAnyDrawerOpen()) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;
            }
            case 14: {
                if (resultCode == RESULT_OK) {
                    // Payment methods are refreshed on every OK result; the card message is shown
                    // only when the card result extra is present.
                    refreshAccount(new RequestFailureInvestigation(MapActivity.class, "onActivityResult"));
                    if (data != null
                            && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        DialogUtils.showMessage(this,
                                ((AddCardResult) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"))
                                        .getMessage());
                    }
                }
                break;
            }
            // Public transport ride selected
            case 15: {
                if (resultCode == RESULT_OK) {
                    long rideTimestamp = data.getLongExtra("public_transport_ride_timestamp", -1L);
                    long rideEndTimestamp = data.getLongExtra("public_transport_ride_end_timestamp", -1L);
                    long walkingTimeToWlp = data.getLongExtra("walking_time_to_wlp", 0L);
                    // Walking starts that many seconds before the ride. For example, a ride at
                    // 1,000,000 ms with 300 s of walking gives 1,000,000 − 300,000 = 700,000 ms. A
                    // missing ride timestamp defaults to -1, which makes the timing's first flag
                    // false.
                    long walkingStartTime = rideTimestamp - TimeUnit.SECONDS.toMillis(walkingTimeToWlp);
                    PublicTransportRide.Timing timing =
                            new PublicTransportRide.Timing(rideTimestamp > 0L, rideTimestamp, rideEndTimestamp);
                    proposalController.setPublicTransportTiming(timing);
                    // The timing is applied at once, but the walking start time is deferred until
                    // the proposals are ready.
                    runWhenProposalsReady(ignored -> proposalController.setWalkingStartTime(walkingStartTime));
                    // the dropoff on the stop skipped the proposal request (setDropOffAddress), so
                    // the ride to the stop is asked for now
                    requestProposal("publicTransportRide");
                }
                break;
            }
            case 16: {
                // Dismisses the proposals dialog if one exists, then closes the proposals.
                if (resultCode == RESULT_OK && data.getBooleanExtra("CLOSE_PROPOSALS", false)) {
                    ViaDialog dialog = proposalsDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    closeProposals();
                }
                break;
            }
            // Payment method changed
            case 20: {
                if (resultCode == RESULT_OK) {
                    logger2.debug("PROFILES, CHANGE_PAYMENT_METHOD_REQUEST_CODE");
                    // Shows the profile payment view with false after a successful payment method
                    // change.
                    showProfilePaymentView(false);
                }
                break;
            }
            case 3124: {
                // Logs the user out only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    logger2.debug("CHECK_LOGOUT, logout");
                    logout();
                }
                break;
            }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChanged(AddressChangedEvent event) {
        if (isMapReady()) {
            if (event.getAddressType() == AddressType.PICKUP) {
                getBottomButtonsController().setPickupAddress(event.getAddress());
            } else if (event.getAddressType() == AddressType.DROPOFF) {
                getBottomButtonsController().setDropoffAddress(event.getAddress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllCameraMoveListenersCalled(AllCameraMoveListenersCalledEvent event) {
        logger2.debug("CAM_LISTENER, AllCameraMoveListenersCalledEvent");
        if (canShowRideOptions() && getGoogleMapController() != null) {
            getGoogleMapController().setAddressLookup((AddressLookup) this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayoutInsets(0);
    }

    // ---- members from MapActivity.6.java ----
    /*
     * Drives the map booking screen by reacting to event-bus events, mostly delivered on the main
     * thread, and routing each one to the controllers and repositories held in its fields. Back
     * presses are resolved in a fixed order: open drawers first, then a visible generic sheet, a
     * booking-flow dialog, an active booking, and finally cases chosen from the proposal status and
     * the address type. Network actions check connectivity first, show progress, and build a request
     * inside withCredentials; completion paths hide progress and often send an extra heartbeat.
     * Boolean fields such as bookingPending2, bookingInProgress and bookingRetryPending are shared
     * between handlers and gate repeated or conflicting actions.
     */

    protected BookingFlowController bookingController4;

    private ExpenseCodeController expenseCodeMandatoryController6;

    protected boolean rideFlowActive;

    private RelativeLayout rootLayout;

    /**
     * Pending proposal request; if the user confirms the exit dialog in onBackPressed, it is
     * cancelled before the activity finishes.
     */
    private ProposalRequest proposalRequest6;

    RideRequest rideRequest6;

    private String pendingText;

    private ErrorDialog errorDialog;

    protected ActionBarHelper drawerToggle;

    protected boolean mapReady = false;

    private boolean rideInitialized = false;

    protected boolean bookingConfirmed = false;

	/**
	 * Starts as COLLAPSE, and onCreate sets it to COLLAPSE again after setup.
	 */
    /**
     * Starts as COLLAPSE; when it equals EXPAND for a booked ride, onBackPressed collapses the
     * sheet instead of asking to exit.
     */
    private ProposalSheetState bottomSheetState = ProposalSheetState.COLLAPSE;

    /**
     * Sends a heartbeat error to the map controller and the ride flow fragment, each only if
     * present, and then lets ErrorHandler decide how to react to it. The listener never rethrows:
     * every failure type ends in a handler or a log line.
     */
    private class HeartBeatErrorListener6 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (getMapController() != null) {
                getMapController().onHeartbeatError(error);
            }
            if (getRideFlowFragment() != null) {
                getRideFlowFragment().onHeartbeatError(error);
            }
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError e) {
                // The heartbeat is stopped before the auth handler runs, so no further heartbeats
                // are sent with credentials that were just rejected.
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable t) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + t.getClass().toString() + ": " + t.getMessage());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutocompleteZoomModeCancelEvent(AutocompleteZoomModeCancelEvent autocompleteZoomModeCancelEvent) {
        logger2.debug("AUTOCOMPLETE_ZOOM, onAutocompleteZoomModeCancelEvent");

        if (canShowRideOptions()) {
            logger2.debug("AUTOCOMPLETE_ZOOM, AutocompleteZoomModeCancelEvent");

            getAddressController().setEmailRefreshPending(false);

            getRideFlowFragment().cancelAutocompleteZoom();
            clearRideProposal();
            ActionBarController actionBarController = this.bottomSheetController3;
            // The action bar is restored only when the event asks for it and the controller
            // exists. Its visibility then follows the fragment: INVISIBLE when the fragment is
            // null or ride options are hidden, VISIBLE otherwise.
            if (autocompleteZoomModeCancelEvent.shouldRestoreActionBar() && actionBarController != null) {
                actionBarController.restoreActionBar();
                actionBarController.setVisibility(getRideFlowFragment() == null || !getRideFlowFragment().isRideOptionsShown() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        logger2.debug("onBackPressed()");
        // The status is read before the drawer check, so getBottomButtonsController() must return
        // a controller even when a drawer is open.
        ProposalStatus proposalStatus = getBottomButtonsController().getProposalStatus();
        if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
            drawerLayout.closeDrawers();
            return;
        }
        if (bottomSheetView2 != null && bottomSheetView2.isSheetVisible()) {
            // A visible generic sheet is moved to state 5 rather than letting the press go
            // further.
            bottomSheetView2.setSheetState(5);
        } else if (bookingController4.isShowingDialog()) {
            bookingController4.dismissDialog();
        } else if (bookingInProgress) {
            // With the pass offer shown, back returns to search only if a sticky ViaPassEvent
            // exists; otherwise the press is ignored. Without the offer, the proposal is cancelled
            // through the same handler the CancelProposalEvent uses, with a null event.
            if (proposalController != null && proposalController.isViaPassOfferShown()) {
                if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(ViaPassEvent.class) != null) {
                    onSearchButtonClicked();
                }
            } else {
                onCancelProposal(null);
            }
        } else if (proposalStatus.equals(ProposalStatus.PU_DO) && this.addressType.equals(LocationSelectionState.DROPOFF)) {
            refreshRideState();
        } else if (bottomSheetController2 != null && proposalStatus.equals(ProposalStatus.BOOKED)
                && (bottomSheetController2.isSheetOpen() || bottomSheetState.equals(ProposalSheetState.EXPAND))) {
            // For a booked ride, an open sheet is set to STATE_COLLAPSED first; only when it is
            // not open but the tracked state is EXPAND is it collapsed.
            if (bottomSheetController2.isSheetOpen()) {
                bottomSheetController2.setState(BottomSheetController.STATE_COLLAPSED);
            } else if (bottomSheetState.equals(ProposalSheetState.EXPAND)) {
                bottomSheetController2.collapse();
            }
        } else if (proposalStatus.equals(ProposalStatus.PU_DO) && (this.addressType.equals(LocationSelectionState.PICKUP)) || proposalStatus.equals(ProposalStatus.BOOKED)) {
            DialogUtils.showMessageWithButtons(this,
                    getString(tcl.lyon.R.string.wish_to_exit),
                    getString(tcl.lyon.R.string.yes),
                    ((dialog, which) -> {
                        if (proposalRequest6 != null) {
                            logger2.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest6.isCancelled() + ", isExecuted = " + proposalRequest6.isExecuted());
                            proposalRequest6.cancel();
                        }
                        finish();
                    }),
                    getString(tcl.lyon.R.string.no),
                    null,
                    true
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(BoardRideClickedEvent boardRideClickedEvent) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            proposalFlowController.setLoading(false);
            return;
        }

        logger2.debug("onBoardRideClicked()");
        showProgressLayout();
        KeyboardUtils.hideKeyboard(this);

        withCredentials(credentials -> new BoardRideRequest(getCredentials(),
                getClientDetails(),
                CurrentRide.getRideId().orElse(null),
                getCityId(),
                response -> {
                    // On success, an announcement is shown only if present and valid, then the
                    // in-progress flag is cleared, an extra heartbeat goes out and progress is
                    // hidden. Only this path clears the flag.
                    Announcement announcement = response.getAnnouncement();
                    if (announcement != null && announcement.isValid()) {
                        new AnnouncementDialog(this, announcement, null).show();
                    }
                    proposalFlowController.setLoading(false);
                    sendExtraHeartbeat();
                    hideProgressLayout2();
                },
                error -> {
                    // Rethrowing the error lets the catch blocks dispatch by type, with the
                    // specific types tried before APIError. A RideStatusError shows the server
                    // message with a button that does nothing, while other API errors show a
                    // dialog whose button sends an extra heartbeat. Progress is hidden after any
                    // of them.
                    try {
                        throw error;
                    } catch (AuthError e) {
                        AuthErrorHandler.handle(this, e);
                    } catch (RideStatusError e) {
                        DialogUtils.showMessageWithButton(this, e.getMessage(), (dialog, which) -> {

                        });
                    } catch (APIError e) {
                        showError(e, (dialog, which) -> {
                            logger2.debug("Cancel ride error, calling sendExtraHeartbeat() " + 12);
                            sendExtraHeartbeat();
                        });
                    }
                    hideProgressLayout2();
                }).send());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyViaPass(BuyViaPassEvent buyViaPassEvent) {
        startViaPassActivity(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(CancelAcceptedProposalEvent cancelAcceptedProposalEvent) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            getBottomButtonsController().setCancelEnabled(true);
            return;
        }

        logRideEvent("Cancel_ride_request");
        // Without a ride id there is no server-side ride to cancel, so local ride data is cleared,
        // the screen is reset, and a heartbeat is sent to resync. With an id, progress is shown
        // and cancelRide does the request.
        if (!CurrentRide.getRideId().isPresent()) {
            logger2.error("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            logger2.debug("BOOK_FLOW, clearRideRepositories() 4");
            clearRideRepositories2();
            resetPickupState(false, true);
            logger2.debug("Calling sendExtraHeartbeat() 4");
            sendExtraHeartbeat();
        } else {
            logger2.debug("onCancelAcceptedProposal()");
            showProgressLayout();
            sendBookingRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelProposal(CancelProposalEvent cancelProposalEvent) {
        logger2.debug("showCancelRequestDialogifPossible()");
        if (proposalController != null && proposalController.isViaPassOfferShown()) {
            if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(ViaPassEvent.class) != null) {
                onSearchButtonClicked();
            }
            return;
        }
        if (bookingPending2) {
            return;
        }
        // Inside the expense-code flow, a selected code asks for confirmation. On yes, the codes
        // are hidden in the controller, the bottom buttons and the fragment. An expanded list only
        // collapses. If neither applies, the call ends with no change.
        if (getExpenseCodeController().isExpenseCodeFlowActive()) {
            if (getExpenseCodeController().isExpenseCodeSelected()) {
                confirmCancelProposal(confirmed -> {
                    if (confirmed) {
                        logger2.debug("BOOK_FLOW, confirm cancel proposal: confirmed. Hide expense codes");
                        getExpenseCodeController().hideExpenseCodes();
                        getBottomButtonsController().onProposalCancelled();
                        if (getRideFlowFragment() != null) {
                            getRideFlowFragment().hideExpenseCodes();
                        }
                    }
                });
            } else if (getExpenseCodeController().isExpenseCodeListExpanded()) {
                getExpenseCodeController().collapseExpenseCodeList();
            }
            return;
        }

        // The analytics map gets ride_id and ride_status only when each value exists, so an early
        // cancel before booking sends an empty map.
        Map<String, String> map = new HashMap();
        if (CurrentRide.getRideId().isPresent()) {
            map.put("ride_id", String.valueOf(CurrentRide.getRideId().orElse(null)));
        }
        if (RideStatusHolder.getInstance().getRideStatus() != null) {
            map.put("ride_status", RideStatusHolder.getInstance().getRideStatus().name());
        }
        AnalyticsLogger.logCustomProperty("proposal cancelled", MParticle.EventType.Transaction, map);
        // The flag is raised before the dialog opens. For example, a second CancelProposalEvent
        // that arrives while the dialog is up returns at the bookingPending2 check.
        bookingPending2 = true;
        confirmCancelProposal(null);
    }

    @Subscribe
    public void onCenterOnCurrentLocationCalled(CenterOnCurrentLocationEvent event) {
        if (addressType.equals(LocationSelectionState.PICKUP)) {
            locationSelectionTracker.setPickupSource("current location");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeConfirmProposalButtonText(ChangeConfirmProposalButtonTextEvent changeConfirmProposalButtonTextEvent) {
        getBottomButtonsController().setConfirmButtonText(changeConfirmProposalButtonTextEvent.getButtonText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(ChangePassengersConfirmEvent event) {
        String oldStr = PassengerFormatter.format(event.getPreviousPassengers());
        String newStr = PassengerFormatter.format(event.getNewPassengers());

        if (!featureToggleRepository.isPlusOneTypesEnabled() || !oldStr.equals(newStr)) {
            logPassengerCountChange(
                    "change_pax_confirm",
                    event.getPassengerSizeDiff(),
                    event.getSeatDiff(),
                    CurrentRide.getRideId().orElse(null),
                    null,
                    null,
                    PassengerFormatter.format(event.getPreviousPassengers()),
                    PassengerFormatter.format(event.getNewPassengers())
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(final ChangePassengersStartEvent event) {
        final Long rideId = CurrentRide.getRideId().orElse(null);
        final String paxTypes = PassengerFormatter.format(event.getPassengers());
        AnalyticsLogger.logCustomProperty("change_pax_start", MParticle.EventType.Transaction, new HashMap<String, String>() {
            {
                put("num_of_pax", String.valueOf(event.getPassengerCount()));
                if (paxTypes != null) {
                    put("pax_types", paxTypes);
                }

                if (rideId == null) {
                    put("phase", "set_pu_do");
                } else {
                    put("phase", "wfr");
                    put("ride_id", String.valueOf(rideId));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ChangePlusOneTypeEvent event) {
        List<PassengerCategory> plusOnes = passengerChangeStore.getCachedPassengerTypes();
        if (ListUtils.isEmpty(plusOnes)) {
            plusOnes = passengerChangeStore.loadSavedPassengerTypes(this);
        }

        this.onChangePassengersStart(
                new ChangePassengersStartEvent(
                        PlusOneConcessionManager.getTotalPassengerCount(plusOnes),
                        plusOnes
                )
        );

        // The sheet is created before the fetch so the response callback can bind it and attach
        // close and selection listeners to it.
        final PassengerChangeSheet passengerChangeSheet = new PassengerChangeSheet(this);

        // The loading callback shows the action bar loader, and both the response and the error
        // button hide it. A selection is passed on together with the response's plus-one type.
        passengerChangeStore.fetchPlusOneTypes(
                this,
                response -> {
                    logger2.debug("ChangePassengers: OnResponse");
                    bottomSheetController3.hideLoading();
                    passengerChangeSheet.bind(response, passengerChangeStore.getCachedPassengerTypes())
                            .setOnCloseClickListener(view -> {
                                if (bottomSheetView2 != null) {
                                    bottomSheetView2.hideSheet();
                                }
                            }).setOnPassengersSelectedListener(selectedConcessions -> {
                        confirmPassengerChange(selectedConcessions, response.getPlusOneType());
                        requestProposal("changePassengers");
                    });

                    updateBottomSheet(passengerChangeSheet, response);

                    // Log analytics
                    AnalyticsLogger.logCustomProperty("change_pax_drawer_impression", MParticle.EventType.Other, new RideParams(this));
                },
                error -> {
                    logger2.error("ChangePassengers: onErrorResponse", error);
                    // On failure, the loader is hidden and the generic sheet is moved to state 5
                    // only after the user dismisses the error dialog, so the loader stays visible
                    // until then.
                    showError(error, (dialog, which) -> {
                        bottomSheetController3.hideLoading();
                        bottomSheetView2.setSheetState(5);
                    });
                },
                loading -> bottomSheetController3.showLoading()
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull BillingInfo event) {
        logger2.debug("Persona changed, sending HB");
        sendExtraHeartbeat();
        requestServiceBounds(null, true, new RequestFailureInvestigation(MapActivity.class, "onChoosePersona"));
        reloadPersonaData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentHideEvent collapseProfilePaymentHideEvent) {
        bookingController.updateProfilePayment(false, true, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger2.debug("LocaleChange: onConfigurationChanged");
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent confirmProposalClickEvent) {
        final BookingDetails bookingDetails = proposalController.getBookingDetails();
        boolean isMultiLeg = "multi_leg_public_transportation".equals(ObjectUtils.resolveOrNull(() -> bookingDetails.getProposal().getProposalType()));

        if ((RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier) && !proposalController.isOnDemandAvailable()) || isMultiLeg) {
            if (isMultiLeg) {
                AnalyticsTracker.getInstance().logEvent(new MultilegRouteSelectedEvent(
                        bookingDetails.getRideCategoryLabel()));

                // Multi-leg routes open MultilegRouteActivity for a result under request code 16,
                // passing the proposal UUID.
                launchActivityForResult(MultilegRouteActivity.createIntent(this, bookingDetails.getProposal().getProposalUUID()), 16);
            } else {
                // The transit-only path stops if the activity is finishing or the details are
                // null.
                if (isFinishing() || bookingDetails == null) {
                    return;
                }

                this.logEvent("BookRide", new HashMap<String, String>() {{
                    // original_ride_cost is the original price as an int divided by 100.0. For
                    // example, 1250 becomes 12.5, and any fractional part of the price is dropped
                    // before dividing. The key is left out when any link of the chain is missing.
                    Optional<Double> originalRideCost = ObjectUtils.resolve(() -> bookingDetails.getProposal().getRideInfo().getOriginalPrice().intValue() / 100.0);
                    if (originalRideCost.isPresent()) {
                        put("original_ride_cost", String.valueOf(originalRideCost.get()));
                    }
                    put("ride_cost", String.valueOf(bookingDetails.getProposal().getRideInfo().getRideCost()));
                    put("ride_cost_currency", bookingDetails.getCurrency());
                }});

                // Confirming and dismissing the transit dialog both reset the proposal buttons and
                // refresh the ride state, so either exit leaves the same screen.
                loadingDialog = new LoadingDialog(
                        this,
                        bookingDetails.getProposal().getRideInfo().getPublicTransportInfo(),
                        bookingDetails.getProposal().getRideInfo().getPickup().getLocation().getDescription(),
                        new PublicTransportDialog.PoiSelectionListener() {
                            @Override
                            public void onPositiveClick() {
                                getBottomButtonsController().resetProposalButtons();
                                refreshRideState();
                            }

                            @Override
                            public void onDismiss() {
                                getBottomButtonsController().resetProposalButtons();
                                refreshRideState();
                            }
                        }
                );
                loadingDialog.show();
            }
        } else {
            // With no code to reuse and none required, the price decrease is accepted: the confirm
            // button is disabled and progress is shown before the request. If a code is to be
            // reused but the mandatory controller does not require one, neither branch runs.
            final boolean reuseExpenseCode = proposalController.shouldReuseExpenseCode();
            if (!reuseExpenseCode && !getExpenseCodeController().isExpenseCodeRequired()) {
                getBottomButtonsController().onAcceptPriceDecrease();
                bookingRetryPending = true;
                logger2.debug("BOOK_FLOW, acceptProposalPriceDecrease: disable confirm proposal button click");
                showProgressLayout();
                enableProposalClicks(false);
                acceptProposalPriceDecrease();
            } else if (expenseCodeMandatoryController6.isExpenseCodeRequired()) {
                // The transition excludes the expense-code list so that only the surrounding
                // layout animates while the proposals are hidden and the codes are prepared.
                TransitionSet transition = new AutoTransition();
                transition.excludeTarget(tcl.lyon.R.id.rvExpenseCodes, true);
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(tcl.lyon.R.id.rideFlowLayout), transition);
                proposalController.hideProposals();
                prepareExpenseCodes();
                RecentExpenseCode recentExpenseCode = recentExpenseCodeRepository.getRecentExpenseCode();

                // The recent code is reused only when the pickup and dropoff coordinates match
                // exactly, compared with double ==. For example, a pickup of 45.76 against a
                // stored 45.76 matches, while any difference in the last digit gives null.
                boolean isRequestTheSame = (proposalController != null
                        && recentExpenseCode != null
                        && bottomSheetController3 != null
                        && proposalController.getPickupLatLng() != null
                        && proposalController.getPickupLatLng().latitude == recentExpenseCode.getPickup().latitude
                        && proposalController.getPickupLatLng().longitude == recentExpenseCode.getPickup().longitude
                        && proposalController.getDropoffLatLng() != null
                        && proposalController.getDropoffLatLng().latitude == recentExpenseCode.getDropoff().latitude
                        && proposalController.getDropoffLatLng().longitude == recentExpenseCode.getDropoff().longitude);

                logger2.debug("EXPENSE_CODE, isRequestTheSame = " + isRequestTheSame);

                getExpenseCodeController().setRecentExpenseCode(isRequestTheSame ? recentExpenseCode : null);
                // After the codes are set, the map is zoomed to fit origin and destination without
                // animation, and the fragment is told the codes are shown.
                updateZoom(ZoomType.ORIGIN_DESTINATION, false);
                if (getRideFlowFragment() != null) {
                    getRideFlowFragment().onExpenseCodesShown();
                }
            }
        }
    }

    // ---- members from MapActivity.7.java ----
    /*
     * Runs the rider's main map screen. onCreate builds repositories, controllers and views, registers
     * each controller with the ride event router, and then starts the router so those controllers
     * receive ride events. The starting state comes from intent extras: a searching-for-driver status
     * opens the driver search flow at once, otherwise saved state is restored, and at most one
     * one-time message is taken from the intent. When online, it shows the progress overlay and
     * requests the enjoy-the-ride strings, and the nested listeners pass the answer or error to the
     * router. onDestroy clears the router and releases the toolbar, ride and proposal controllers.
     */
    /**
     * Extends the address search screen and serves as its own route-load, suggestions-fragment,
     * address-lookup, bounds and activity callback. Most fields are assigned only inside onCreate, so
     * any code that runs before onCreate reaches an assignment sees that field as null.
     */

    /**
     * Protected and static, so subclasses log through this same logger.
     */
	/**
	 * A single static logger for the class, protected so subclasses log under the same tag.
	 */
	protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

	// top toolbar
	protected ToolbarController toolbarController;

	protected RideStatusController rideStatusController;

	/**
	 * Inflated in onCreate with no parent view; etaTextView, taxiHatLayout and clockIcon are all
	 * looked up inside this bubble.
	 */
	protected View pickupEtaBubble;

	protected PickupDropoffController pickupDropoffController7;

	protected MarkersController markersController;

	protected View dropoffEtaBubble;

	protected BottomButtonsController bottomButtonsController;

	private ResizableViewController resizableViewController;

	private AnnouncementDialog announcementDialog7;

	private RelativeLayout taxiHatLayout;

	private ImageView clockIcon;

	private View mapShadow;

	private GenericBottomSheetView genericBottomSheet;

	private TicketViewModel ticketViewModel;

	private ImageView markerLoaderImage;

	double distance;

	RideRequest rideRequest;

	private String pickupDescription;

	private String dropoffDescription;

	protected Integer passengerCount7;

	private via.rider.activities.pp.walking.WalkingRouteService walkingRouteService7;

	private boolean hasPendingLoad;

	private PermissionHandler permissionHandler = new PermissionHandler();

	protected boolean stateRestored = false;

    /**
     * Gets its locations and passenger count in bookPrescheduledRide. Its pickup and dropoff
     * enabled flags are then copied into gesturesEnabled and dropoffEnabled.
     */
	/**
	 * Created eagerly with the field, and marked active in onCreate when the runtime flag is
	 * enabled.
	 */
	protected BookingState bookingState7 = new BookingState();

	/**
	 * Reads the address controller each time it is called, so it always returns the current pickup
	 * or dropoff text; any other address type returns null.
	 */
	private AddressRequest addressTextProvider = new AddressRequest() {
		@Override
		public String getAddress(AddressType type) {
			switch (type) {
				case PICKUP:
					return MapActivity.this.getAddressController().getPickupAddress();
				case DROPOFF:
					return MapActivity.this.getAddressController().getDropoffAddress();
				default:
					return null;
			}
		}
	};

	// toolbar action: requires a connection, then either leaves the current mode or books
	private View.OnClickListener bookButtonClickListener7 = view -> {
		// The connectivity check comes first, so offline taps only show the dialog and neither
		// cancel nor confirm runs.
		if (!ConnectivityUtils.isConnected(this)) {
			DialogUtils.showAlert(this);
			return;
		}
		// In edit mode the tap cancels the booking flow; otherwise it confirms only when no
		// proposal is loading, so repeated taps during a load do nothing.
		if (toolbarController.isInEditMode()) {
			cancelBooking();
		} else if (!proposalController.isLoading()) {
			bookRide();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mark that app is launched
		SeasonalConfigRepository.getInstance().setAppLoaded(this);
		// This method never sets a layout, so every findViewById call below relies on the content
		// view prepared by super.onCreate.
		super.onCreate(savedInstanceState);

		LOGGER.debug("1CLICK_STEP2, onCreate() MapActivity");

		rideProposalRepository = new RideProposalRepository(this);
		abTestingRepository = new ABTestingRepository(this);
		emailVerificationRepository = new EmailVerificationRepository(this);
		// Resets the email-resent flag each time the screen is created.
		emailVerificationRepository.setEmailResent(false);
		recentExpenseCodeRepository = new RecentExpenseCodeRepository(this);
		lastProposalInfoRepository = new LastProposalInfoRepository(this);
		travelReasonRepository = new TravelReasonRepository(this);

		// The support actions controller is initialized right after it is built, before any
		// support tap can reach it.
		zendeskActionsController = new ZendeskSupportActionsController(this);
		zendeskActionsController.initialize();
		passengerChangeStore = new PlusOneConcessionManager();

		mapShadow = findViewById(tcl.lyon.R.id.mapShadow);
		// the dimming overlay over the map is the map's shadow view
		mapOverlayView = mapShadow;
		genericBottomSheet = (GenericBottomSheetView) findViewById(tcl.lyon.R.id.bsGenericBottomSheet);
		// the support and passenger sheets are shown in that generic sheet
		bottomSheetView2 = bottomSheetView9 = genericBottomSheet;

		tripSupportButton = (TripSupportButton) findViewById(tcl.lyon.R.id.supportCenterBtn);
		// The support button taps go to the same handler as the event bus support event, by
		// passing a freshly made SupportButtonClickEvent.
		tripSupportButton.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				MapActivity.this.onInRideSupportButtonClick(new SupportButtonClickEvent());
			}
		});

		ticketToggleButton = (TicketToggleButton) findViewById(tcl.lyon.R.id.ticketToggleBtn);
		// Obtained through ViewModelProviders with the activity as scope, so the ticket state
		// outlives configuration changes of this activity.
		ticketViewModel = ViewModelProviders.of(this).get(TicketViewModel.class);
		concessionController = new ConcessionController(ticketViewModel);
		ticketToggleButton.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				MapActivity.this.setupConcessionToggle();
			}
		});

		if (AppRuntimeConfig.Flags.isEnabled()) {
			if (null != bookingState7) {
				bookingState7.setActive(true);
			}
		}
		rideFeedbackRepository = new RideFeedbackRepository(this);
		// restoreState runs here and runs again in the non-searching branch further down.
		restoreState();

		// The one-off location tracking runs only when credentials exist and the last login email
		// is non-empty; the user id is the credential id turned into a string.
		if (credentialsRepository != null && credentialsRepository.getCredentials().isPresent() && loginEmailRepository != null && !TextUtils.isEmpty(loginEmailRepository.getLastLoginEmail())) {
			String userId = String.valueOf(credentialsRepository.getCredentials().get().getId());
			new RadarTracker(this).trackOnce(this, userId, AppVersionInfo.getVersionName(this));
		} else {
			LOGGER.debug("Radar, not doing trackOnce. mCredentialsRepository = " + credentialsRepository + "; mLoginEmailRepository = " + loginEmailRepository);
		}

		LOGGER.debug("onCreate()");

		drawerLayout = (ViaDrawerLayout) findViewById(tcl.lyon.R.id.drawerLayout);

		// LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content draw behind the status
		// bar while keeping the insets steady; the status bar colour then comes from resources.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(ContextCompat.getColor(this, tcl.lyon.R.color.status_bar_color));

		toolbarController = new ToolbarController((ToolbarView) findViewById(tcl.lyon.R.id.toolbar));

		toolbarController.setMenuClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Passes the accepted sheet's expanded state into the toggle, then refreshes the
				// navigation drawer fragment so its content is current every time the menu is
				// tapped.
				drawerLayout.toggle(getAcceptedProposalController().isExpanded());
				Fragment fragment = getSupportFragmentManager().findFragmentById(tcl.lyon.R.id.left_drawer);
				if (fragment instanceof NavigationDrawerFragment) {
					((NavigationDrawerFragment) fragment).refresh();
				}
			}
		});

		// the bars' and the booking layout's controllers, which the setup below drives
		bottomSheetController3 = bottomSheetController3_11 = new BottomControlsController(findViewById(tcl.lyon.R.id.toolbar),
				findViewById(tcl.lyon.R.id.bottomButtonsLayout), findViewById(tcl.lyon.R.id.confirm_proposal_button),
				null, findViewById(tcl.lyon.R.id.ivCurrentLocation), null, null);
		bookingController_4 = new BookingController3(findViewById(tcl.lyon.R.id.toolbar),
				findViewById(tcl.lyon.R.id.bottomButtonsLayout), null);
		// one bars controller, under each name the pieces read it by
		actionBarController = drawerToggle11 = bottomSheetController17 = bottomSheetController3;
		mapSplashController = new MapSplashController(findViewById(tcl.lyon.R.id.vMapSplash), findViewById(tcl.lyon.R.id.vMapSplashSuggestions));
		dropoffSuggestionsController = new DropoffSuggestionsController(findViewById(tcl.lyon.R.id.vMapSplashSuggestions));
		topBarController = new TopBarController(findViewById(tcl.lyon.R.id.pickupDropoffView), findViewById(tcl.lyon.R.id.ivCurrentLocation));
		stepsController = new BookingStepsController(findViewById(tcl.lyon.R.id.vBookingSteps), findViewById(tcl.lyon.R.id.vBookingStepsHeader));
		searchController = new SearchController();

		bindListeners();

		// The helper is installed as the drawer listener with its indicator turned off, so only
		// the toolbar menu button opens and closes the drawer.
		drawerToggle = new ActionBarHelper(this, drawerLayout, tcl.lyon.R.string.drawer_open, tcl.lyon.R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.setDrawerIndicatorEnabled(false);

		resizableViewController = new ResizableViewController(infoViewsContainer, (RelativeLayout) findViewById(tcl.lyon.R.id.rlResizableView));

		rideEventRouter = new RideEventRouter(ViaRiderApplication.getInstance().getEventBus());
		rideActions = new RideActions(this::getInRideController);
		rideErrorHandler = new RideErrorHandler(this);
		rideRequestLogger = new RideRequestLogger();
		riderSettingsController = new RiderSettingsController();
		rideStatusController = new RideStatusController();
		proposalFlowController = new BookingFlowController();
		bookingController4 = proposalFlowController;

		// Every controller registered with the ride event router receives events once
		// getRideEventRouter().start() is called near the end of onCreate.
		getRideEventRouter().register(resizableViewController);

		proposalController = proposalController13 = new ProposalFlowController(this, (SuggestedProposalView) findViewById(tcl.lyon.R.id.describe_proposal_layout));
		proposalController19 = proposalController13;
		// the proposal sheet's pick, which the sheet's view changes and a new pick are handled with
		proposalController8 = new ProposalSelectionController((SuggestedProposalView) findViewById(tcl.lyon.R.id.describe_proposal_layout));
		// the sheet's scheduler button loads the trip's timeslots, which the sheet's scheduler then offers
		proposalController8.setBookingFlow(bookingFlow);
		proposalController8.getBaseView().setOpenSchedulerClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new PrescheduleTimeslotsEvent()));
		// its schedule button sets the timeslot picked there, or tries the request again after an error
		proposalController8.getBaseView().setConfirmScheduleClickListener(v -> onConfirmScheduleClick());

		// The payment method store gets the proposal controller right after it is created, before
		// the controller is registered with the router.
		PaymentMethodStore.getInstance().withController(proposalController);

		getRideEventRouter().register(proposalController);
		getRideEventRouter().register(getRideStatusController());

		AcceptedProposalView acceptedProposalView = (AcceptedProposalView) findViewById(tcl.lyon.R.id.accepted_proposal_layout);

		acceptedProposalController5 = new AcceptedProposalController(acceptedProposalView, findViewById(tcl.lyon.R.id.ivWfrSupportCenterBtn));
		getRideEventRouter().register(getAcceptedProposalController());

		initDropoffSuggestions();
		// the booking panel is the one initDropoffSuggestions builds, and the proposal sheet the
		// one built above, under each name the pieces read them by
		bookingController = proposalController17 = bottomSheetController;
		proposalController3 = bookingController15 = proposalController;
		dropoffController = tripController = new TripController();
		// the ride options panel: the proposal sheet's bottom part with its passengers, payment and
		// price details
		rideOptionsController = new RideOptionsController(findViewById(tcl.lyon.R.id.llBottomView),
				findViewById(tcl.lyon.R.id.llRideOptionsPassengers), findViewById(tcl.lyon.R.id.proposalProfilePaymentView),
				findViewById(tcl.lyon.R.id.pricingBreakdownView));
		// the passenger picker of the ride options, locked while proposals are waited for
		passengersController = new PassengersController(findViewById(tcl.lyon.R.id.llRideOptionsPassengers));
		// the map's overlay and wheelchair toggle, which follow the proposal's state
		mapControlsController = new MapControlsController(mapOverlayView, findViewById(tcl.lyon.R.id.toolbarWavOptions));
		bottomSheetController2 = bottomSheetController5 = new BottomSheetController(findViewById(tcl.lyon.R.id.bsGenericBottomSheet),
				findViewById(tcl.lyon.R.id.dropoff_suggestions_layout), findViewById(tcl.lyon.R.id.confirm_proposal_button), 0);

		// The constructor takes the toolbar container and the accepted sheet's view and header, so
		// toolbarController and acceptedProposalController must already exist at this point.
		bottomButtonsController = new BottomButtonsController(
				(CustomButton) findViewById(tcl.lyon.R.id.pick_up_button),
				(CustomButton) findViewById(tcl.lyon.R.id.drop_off_button),
				(CustomButton) findViewById(tcl.lyon.R.id.confirm_proposal_button),
				toolbarController.getContainer(),
				getAcceptedProposalController().getSheetView(),
				getAcceptedProposalController().getSheetHeader(),
				(RelativeLayout) findViewById(tcl.lyon.R.id.bottomButtonsLayout));
		getBottomButtonsController().setProgressView(findViewById(tcl.lyon.R.id.proposalProgress));
		getRideEventRouter().register(getBottomButtonsController());
		bookingController12 = bottomButtonsController;

		inRideLocationButton = (InRideLocationButton) findViewById(tcl.lyon.R.id.ivInRideLocation);

		inRideLocationButton.setButtonType(LocationButtonType.CURRENT_CAR_LOCATION);
		locationButtonsController = new LocationButtonsController(findViewById(tcl.lyon.R.id.ivCurrentLocation), inRideLocationButton);

		pricingBreakdownRepository = new PricingBreakdownRepository(this);

		userHelpInfoRepository = new UserHelpInfoRepository(this);
		zoomTrackingRepository = new ZoomTrackingRepository(this);

		// The map is marked as not yet initialized before any map-dependent setup runs.
		mapInitialized = false;

		// The intent's status is used only on a fresh start; on recreation with saved state the
		// status is always NONE. For example, the extra "SEARCHING_FOR_DRIVER" becomes
		// RideState.SEARCHING_FOR_DRIVER through valueOf, and a name that is not a constant makes
		// valueOf throw IllegalArgumentException.
		if (savedInstanceState == null && getIntent().hasExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA")) {
			riderStatus = RideState.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA"));
		} else {
			riderStatus = RideState.NONE;
		}
		LOGGER.debug("ViaRiderApplication, onCreate(): mRiderStatus = " + riderStatus);

		// Null when the intent has no such extra; it is passed on unchanged to the search screen.
		RideSupplier rideSupplier = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");

		if (riderStatus == RideState.SEARCHING_FOR_DRIVER) {

			LOGGER.debug("onCreate() opening SeachForDriverActivity");

			// In this branch the second restoreState call is skipped; the proposal id is refreshed
			// and then the driver search opens.
			proposalId = rideProposalRepository.updateProposalId(proposalId);

			openSearchForDriverActivity(proposalId, rideSupplier, batteryModePromptShown, false, true, true);

		} else {
			restoreState();
		}

		// The announcement and the welcome message are taken only if the welcome message has not
		// yet been shown, while the message to the rider has no such check; each extra is removed
		// once read, so a recreation with the same intent does not show it again.
		if (getIntent().hasExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA") && !credentialsRepository.isWelcomeMessageShown()) {
			announcement = Optional.of((Announcement) getIntent().getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA"));
			getIntent().removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
		} else if (getIntent().hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA") && !credentialsRepository.isWelcomeMessageShown()) {
			feedbackOptional = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
			getIntent().removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
		} else if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
			pendingAnnouncementText = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
			getIntent().removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
		}

		pickupDropoffController7 = new PickupDropoffController(
				(PickupDropoffAddressView) findViewById(tcl.lyon.R.id.pickupDropoffView),
				getAddressController());

		// The address controller is registered only after the pickup and dropoff controller has
		// been built with addressViewListener.
		bookingController19 = pickupDropoffController7;
		getRideEventRouter().register(getAddressController());

		inRideController = new InRideController(
				(InRideView) findViewById(tcl.lyon.R.id.spread_the_love_layout),
				toolbarController);

		getRideEventRouter().register(inRideController);

		markersController = new MarkersController((MarkerView) findViewById(tcl.lyon.R.id.cvMarkersView));

		getRideEventRouter().register(markersController);

		rideCounterRepository = new RideCounterRepository(this);
		appsFlyerEventsRepository = new AppsFlyerEventsRepository(this);

		LOGGER.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
		LOGGER.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());

		heartbeatHandler = new Handler();

		// These run after both restoreState calls, so the screen always starts with no current,
		// origin or destination address.
		currentAddress = null;

		clearOriginAddress();
		clearDestinationAddress();

		LOGGER.debug("GEOCODER_CHECK 5, mDestinationAddress = " + destinationAddress);

		markerLoaderImage = (ImageView) findViewById(tcl.lyon.R.id.mapMarkerLoader);
		// the pin in the middle of the map, raised while the pickup is edited
		pickupPinController = new PickupPinController(centerPinImage = (ImageView) findViewById(tcl.lyon.R.id.ivCenterPin));
		// the route tasks listed over the map
		bannerController12 = new RouteTasksController(findViewById(tcl.lyon.R.id.rlRouteTasks));
		// the progress animation (marker_loader) runs on the map's marker loader
		progressImage = markerLoaderImage;

		// Double-brace initialisation creates an anonymous ArrayList subclass that keeps a
		// reference to this activity.
		overlayViews = new ArrayList<View>() {{
			add(MapActivity.this.progressLayout);
		}};

		// When the activity starts with the no-internet extra, the sharing config fetch is
		// skipped; otherwise it runs once credentials are available.
		if (!getIntent().getBooleanExtra("via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET", false)) {
			withCredentials(credentials -> new SharingConfigLoader().fetchSharingConfig(this, credentials, false, null));
		}
		// the city's points of interest for the map, when the city shows them
		requestPoiOverlay();

		// Setup starts with pickup selection, in both the selection state and the address
		// controller.
		setAddressType(LocationSelectionState.PICKUP);
		getAddressController().setAddressType(AddressType.PICKUP);

		// When offline, only the dialog appears and the progress overlay is never shown; when
		// online, the overlay stays up until one of the two enjoy-the-ride listeners hides it.
		if (!ConnectivityUtils.isConnected(this)) {
			LOGGER.debug("1CLICK_STEP2, not connected");
			DialogUtils.showConnectionDialog((Activity) this, (DialogInterface.OnClickListener) null);
		} else {
			showProgressLayout();
			new GetEnjoyTheRideStringsRequest(getLatitudeParam(), getLongitudeParam(), getDistanceParam(), new EnjoyTheRideStringsResponseListener(), new EnjoyTheRideStringsErrorListener(this)).send();
		}

		rateRepository = new RateRepository(this);
		lastFeedbackRepository = new LastFeedbackRepository(this);

		// Both bubbles are inflated without a parent, so they sit outside the view tree; only the
		// pickup bubble follows the locale's layout direction.
		pickupEtaBubble = getLayoutInflater().inflate(tcl.lyon.R.layout.bubble_pu_eta, null);
		pickupEtaBubble.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

		dropoffEtaBubble = getLayoutInflater().inflate(tcl.lyon.R.layout.bubble_do_eta, null);

		etaTextView = (TextView) pickupEtaBubble.findViewById(tcl.lyon.R.id.tvText);
		dropoffEtaText = (TextView) dropoffEtaBubble.findViewById(tcl.lyon.R.id.tvText);
		passengersBubble = new PassengersBubble(this);

		// The router starts only after all the registrations above have been made.
		getRideEventRouter().start();

		toolbarController.show();

		// The left toolbar action toggles the ticket and the right action runs the
		// connectivity-checked book listener.
		toolbarController.setLeftClickListener(onTicketToggleClick);

		toolbarController.setRightClickListener(bookButtonClickListener7);

		LOGGER.debug("RIDER_PROFILE, set cached account response");
		// The cached account response is put into the account manager before the profile payment
		// view is set hidden and disabled.
		AccountResponse accountResponse = new AccountResponseRepository(this).getAccountResponse();

		ViaRiderApplication.getInstance().getAccountRepository().save(accountResponse);
		showProfilePaymentView(false);
		setProfilePaymentEnabled(false);

		taxiHatLayout = (RelativeLayout) pickupEtaBubble.findViewById(tcl.lyon.R.id.rlTaxiHat);
		clockIcon = (ImageView) pickupEtaBubble.findViewById(tcl.lyon.R.id.ivClockIcon);

		toolbarController.setTaxiIndicatorVisibility(isTaxiMode() ? View.VISIBLE : View.GONE);
		bottomSheetState = ProposalSheetState.COLLAPSE;

		walkingRouteService7 = ViewModelProviders.of(this)
				.get(via.rider.activities.pp.walking.WalkingRouteService.class);
		// the one walking-route view model, under each name the pieces read it by
		heartbeatController = heartbeatController19 = geoPath = walkingRouteService = walkingRouteService7;

		// The observers use the activity as lifecycle owner; if there is no ride controller, each
		// route update is logged and then dropped, and the dropoff update also carries the whole
		// route data.
		WalkingRouteData walkingRoutes = walkingRouteService7.getRoutes();

		walkingRoutes.getPickupRoute()
				.observe(this, route -> {
					LOGGER.debug("Pickup Walking Route Change Observed");

					if (getRideController() != null) {
						getRideController().setPickupWalkingRoute(route);
					}
				});

		walkingRoutes.getDropoffRoute()
				.observe(this, route -> {
					LOGGER.debug("Dropoff Walking Route Change Observed");

					if (getRideController() != null) {
						getRideController().setDropoffWalkingRoute(route, walkingRoutes);
					}
				});

		// Markers and concessions both start cleared.
		markersController.setMarkers(null);
		passengerChangeStore.cachePassengerTypes(null);

		// Plus-one types are requested at launch only when the runtime config asks for it.
		if (featureToggleRepository.isCallPlusOneTypesOnLaunch()) {
			requestPlusOneTypes();
		}

		toolbarController.setWavClickListener((clickedView) -> {
			via.rider.frontend.account.AccountCreateRequest profile = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getRiderAccount().getRiderProfile();
			// The target is worked out before the call as the opposite of the current state; the
			// revert callback sets checked to !turnWavOn. For example, with WAV enabled, turnWavOn
			// is false, and a revert sets the toggle back to checked.
			boolean turnWavOn = !toolbarController.isWavEnabled();
			WavToggleHelper.toggleWav(this,
					toolbarController.getWavOptions(),
					profile,
					inProgress -> {
						if (inProgress) {
							showProgressLayout();
						} else {
							hideProgressLayout2();
						}
					},
					turnWavOn,
					response -> toolbarController.setWavInfo(response.getWavInfo()),
					error -> {
						getRideEventRouter().onWavError(error);
						toolbarController.onWavError(error);
					},
					() -> toolbarController.setWavChecked(!turnWavOn),
					WavToggleHelper.WavToggleSource.MAP,
					true);
		});
	}

	@Override
	public void onCreateSupportNavigateUpTaskStack(@NonNull TaskStackBuilder builder) {
		// Only delegates to the base class.
		super.onCreateSupportNavigateUpTaskStack(builder);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCurrentLocationButtonClick(CurrentLocationButtonClickEvent event) {
		// When the accepted sheet is expanded, the zoom waits until its state change callback
		// fires; otherwise the zoom runs at once.
		if (getAcceptedProposalController().isExpanded()) {
			getAcceptedProposalController().setState(AcceptedProposalController.STATE_COLLAPSED, new BottomSheetCallback() {
				@Override
				public void onStateChanged(@NonNull View bottomSheet, int newState) {
					LOGGER.debug("AcceptedProposal: bottom sheet zoom button, bottom sheet new state: " + newState);
					MapActivity.this.getRideController().zoomToCurrentLocation();
				}
			});
		} else {
			getRideController().zoomToCurrentLocation();
		}
	}

	@Override
	protected void onDestroy() {
		LOGGER.debug("cancel timer");

		// The searched-address store is cleared before super.onDestroy runs.
		new SearchedAddressRepository().clear();

		super.onDestroy();
		LOGGER.debug("BOOK_FLOW, cancel timer 6");

		// Each release is null-checked, so onDestroy still finishes when onCreate ended before
		// creating that object.
		if (getRideEventRouter() != null) {
			getRideEventRouter().clear();
		}

		if (toolbarController != null) {
			toolbarController.destroy();
		}

		if (getRideController() != null) {
			getRideController().destroy();
		}

		if (proposalController != null) {
			proposalController.release();
		}

		// The boarding-started flag is always reset last, whatever state the ride was in.
		RideFlags.getInstance().setBoardingStarted(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDropoffMarkerClick(DropoffMarkerClickEvent event) {
		handleDropoffMarkerClick();
	}

	/**
	 * Forwards cancel failures to the router and hides the overlay; an error dialog appears only
	 * while a ride is still active.
	 */
	protected class CancelRideErrorListener7 implements ErrorListener {

		@Override
		public void onErrorResponse(APIError error) {
			getRideEventRouter().onCancelRideError(error);
			hideProgressLayout2();

			if (getRideController().getActiveRide() != null) {
				try {
					// Rethrowing the error lets the catch clauses dispatch on its runtime type: an
					// AuthError goes to AuthErrorHandler, and any other APIError is shown as an
					// error dialog.
					throw error;
				} catch (AuthError ex) {
					AuthErrorHandler.handle(MapActivity.this, ex);
				} catch (APIError ex) {
					LOGGER.debug("Cancel ride error");
					showError((Throwable) ex, (DialogInterface.OnClickListener) null);
				}
			}

			// These resets run on every cancel error, whether or not a ride is active.
			passengerChangeStore.cachePassengerTypes(null);
			markersController.setMarkerMode(1);
		}
	}

	private class EnjoyTheRideStringsErrorListener implements ErrorListener {
		private EnjoyTheRideStringsErrorListener(Activity activity) {

		}

		@Override
		public void onErrorResponse(APIError error) {

			// Hides the overlay shown before the request, then passes the error to the router.
			hideProgressLayout2();
			getRideEventRouter().onEnjoyTheRideStringsError(error);

			try {
				// With a single APIError catch, every error reaches the log-and-dialog path, and
				// the log line includes the error's class and message.
				throw error;
			} catch (APIError ex) {
				LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + ex.getClass().toString() + ": " + ex.getMessage());
				showError((Throwable) ex, (DialogInterface.OnClickListener) null);
			}
		}
	}

	/**
	 * Passes the strings response to the router, then hides the overlay that was shown before the
	 * request.
	 */
	private class EnjoyTheRideStringsResponseListener implements ResponseListener<EnjoyTheRideStringsResponse> {
		@Override
		public void onResponse(EnjoyTheRideStringsResponse response) {
			getRideEventRouter().onEnjoyTheRideStringsResponse(response);
			hideProgressLayout2();
		}
	}

	/**
	 * The latitude of the rider's last known fix, which the enjoy-the-ride texts are asked for; null
	 * without a fix.
	 */
	private Double getLatitudeParam() {
		GeoPoint fix = getLastKnownLocation();
		return fix != null ? fix.getLat() : null;
	}

	private Double getLongitudeParam() {
		GeoPoint fix = getLastKnownLocation();
		return fix != null ? fix.getLng() : null;
	}

	/**
	 * Meters from the rider's last known fix to the centre of the rider's city, kept in distance;
	 * null when either is unknown.
	 */
	private Double getDistanceParam() {
		GeoPoint fix = getLastKnownLocation();
		GeoPoint centre = ObjectUtils.resolveOrNull(() -> getCityInfo().getCityCenter());
		if (fix == null || centre == null) {
			return null;
		}
		distance = SphericalUtil.computeDistanceBetween(new LatLng(fix.getLat(), fix.getLng()), new LatLng(centre.getLat(), centre.getLng()));
		return distance;
	}

    // ---- members from MapActivity.8.java ----
    /*
     * Runs the rider's map screen: EventBus subscriber methods, all delivered on the main thread,
     * react to app events by driving the booking, proposal, bottom-sheet and map controllers.
     * onMapReady wires the dropoff, bottom-button, bounds and proposal controllers and the route
     * callbacks into the map controller. Proposal events then redraw proposals on the map and store
     * the fields that the booking step reads later. Account responses set the profile, balance,
     * book-button behavior and email warning, then post AccountLoadedEvent. Each server failure first
     * undoes progress and loading state and then shows a dialog, so the screen stays usable after an
     * error.
     */

    /**
     * Protected and static, so subclasses share this logger.
     */
    /**
     * Static, so the inner listener classes reach it as MapActivity.logger.
     */
    /**
     * A single static logger shared by every instance and by the inner error listeners.
     */
    protected static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    protected ProposalSelectionController proposalController8;

    private DropoffController dropoffController8;

    protected String pickupLabel;

    protected String dropoffLabel;

    private String rideLabel;

    private PassengerUpdateDialog confirmDialog8;

    private String bookingCostHeader;

    protected via.rider.frontend.booking.area.PaymentMethodMap paymentMethods;

    /**
     * Used to ask for the call permission before `makeGenericCall` builds its intent.
     */
    private PermissionHandler debouncer = new PermissionHandler();

    /**
     * Set by the hit test in onCameraScrolled: true only when the last touch landed on a marker or
     * on the passengers bubble.
     */
    protected boolean dropoffEnabled = false;

    /**
     * Location selection starts in the pickup state.
     */
    private LocationSelectionState selectionState = LocationSelectionState.PICKUP;

    private String statusLabel = "N/A";

    protected boolean proposalFlagged = false;

    /**
     * Stays null until set elsewhere; while null the support-actions request sends -1 instead of
     * an ordinal.
     */
    private PendingRideStatus currentRideStatus = null;

    /**
     * Method reference passed to the map controller as the route-start listener in onMapReady, so
     * each route start calls setupMapListeners again.
     */
    private RouteTask.Listeners.RouteStartListener pickupCallback8 = this::setupMapListeners;

    /**
     * One flow object kept for the activity's lifetime and handed to
     * proposalController.showTimeslots.
     */
    BookingFlow bookingFlow = new BookingFlow();

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so bookingActive is false whenever the activity is not in the
        // foreground.
        bookingActive = false;
    }

    /**
     * Used as the book-button handler only when DeviceUtil.isBookingEnabled() is true; see
     * onGetAccountResponse.
     */
    private View.OnClickListener bookButtonClickListener8 = v -> {
        // Connectivity is checked first, so an offline rider sees an alert and neither personas
        // nor payment are requested.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showAlert(this);
            return;
        }
        // Persona selection takes priority over payment. While proposalController reports a
        // booking in progress the click does nothing, so repeated taps cannot start a second
        // booking.
        if (bookingController.isPersonaSelectionRequired()) {
            loadPersonas();
        } else if (!proposalController8.isBooking()) {
            fetchProfilePaymentAccount();
        }
    };

    /**
     * Handles a failed cancel-ride call: logs it, removes the progress layout, shows the error
     * only when the Google map exists, then always clears passenger changes and resets
     * bottomSheetController3.
     */
    protected class CancelRideErrorListener8 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            getRequestLogger().logCancelRideError(error);
            hideProgressLayout2();

            // With no Google map the error is neither routed nor shown, but the cleanup below
            // still runs.
            if (MapActivity.this.getMapController().getGoogleMap() != null) {
                try {
                    // Rethrows the error only to route it by runtime type. AuthError is caught
                    // first so authentication failures reach AuthErrorHandler, and every other
                    // APIError gets the generic error dialog; nothing leaves this block.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handle(MapActivity.this, e);
                } catch (APIError e) {
                    logger.debug("Cancel ride error");
                    MapActivity.this.showError((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            }

            // Runs whether or not a dialog was shown, so stored passenger changes never outlive a
            // failed cancellation.
            MapActivity.this.passengerChangeStore.cachePassengerTypes((List) null);
            MapActivity.this.bottomSheetController3.setState(1);

        }
    }

    /**
     * Handles a failed ride request. The request animation, progress layout, proposal clicks and
     * bottom buttons are all restored before any dialog, so the rider can try again at once.
     */
    protected class RideRequestErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            stopRequestAnimation();
            hideProgressLayout2();
            enableProposalClicks(true);
            getRequestLogger().logRideRequestError(error);
            getBottomButtonsController().setButtonsEnabled(true);

            // Same rethrow-and-catch routing as in CancelRideErrorListener: auth errors go to
            // AuthErrorHandler, RideStatusError shows its own message with a button that does
            // nothing, and any other APIError shows the API error dialog.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing to do when the message is dismissed
                            }
                        });
            } catch (APIError e) {
                MapActivity.this.handleApiError(e,
                        (dialog, which) -> {
                            logger.debug("Cancel ride error, calling sendExtraHeartbeat() " + "12");
                            sendExtraHeartbeat();
                        });
            }
        }
    }

    /**
     * Called when the rider changes the passenger count; asks the server for an estimate before
     * anything is applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(PassengerCountChangeEvent event) {

        // Shown before the request, and hidden on both the success and the failure path.
        showProgressLayout();

        // The ride id falls back to null when there is no active ride; city id and credentials
        // come from the current session.
        new PassengerCountEstimateRequest(event.getPassengerCount(), CurrentRide.getRideId().orElse(null), getCredentials(), cityRepository.getCity().getCityId(), getClientDetails(),
                response -> {

                    logger.debug("PassengerCountChangeEstimateRequest, SUCCESS");

                    hideProgressLayout2();

                    // Three outcomes. A successful response with a non-empty announcement body
                    // opens the estimate dialog. An announcement on a response that is not
                    // successful opens the "update possible" dialog. With no announcement or an
                    // empty body, the count is applied at once, whatever isSuccess returns. For
                    // example, isSuccess false with a null announcement still reaches
                    // updatePassengerCount.
                    if (response.isSuccess() && response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        // The accept listener gets both the event and the response; the "update
                        // possible" branch below passes only the event.
                        confirmDialog8 = new PassengerUpdateDialog(this, DialogKinds.Kind.PASSENGERS_ESTIMATE, response.getAnnouncement(), new PassengerEstimateAcceptListener(this, event, response));
                        confirmDialog8.show();

                    } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        confirmDialog8 = new PassengerUpdateDialog(this, DialogKinds.Kind.PASSENGERS_UPDATE_POSSIBLE, response.getAnnouncement(), new PassengerEstimateUpdateListener(this, event));
                        confirmDialog8.show();

                    } else {
                        getAcceptedProposalController().updatePassengerCount(event.getPassengerUpdate());
                    }
                },
                error -> {

                    logger.debug("PassengerCountChangeEstimateRequest, FAIL");

                    hideProgressLayout2();
                    // Request failures show the server message; its button runs
                    // PassengerEstimateCancelListener with the original event.
                    DialogUtils.showMessageWithButton(this, error.getMessage(),
                            new PassengerEstimateCancelListener(this, event));
                }).send();
    }

    /**
     * Priority 1 means EventBus delivers the account response here before lower-priority
     * subscribers of the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(AccountResponse accountResponse) {
        showWelcomeMessage(accountResponse.getMessage());

        ExceptionHandlerWrapper wrapper = ViaRiderApplication.getInstance().getExceptionHandler();

        wrapper.setUserData("rider_id", getCredentials().getId());

        // ViaPass counts as available when there is at least one subscription purchase option or
        // the account already has an active subscription. A null or empty option list with no
        // active subscription gives false.
        viaPassRepository.setViaPassAvailable(
                (accountResponse.getSubscriptionPurchaseOptions() != null && !accountResponse.getSubscriptionPurchaseOptions().isEmpty())
                        || accountResponse.getRiderAccount().getActiveSubscription() != null);

        if (getCredentials() != null) {

            wrapper.setUserId(String.valueOf(getCredentials().getId()));

        }

        // The account is stored app-wide before the profile is applied, so later steps and
        // AccountLoadedEvent subscribers work from this account.
        ViaRiderApplication.getInstance().getAccountRepository().save(accountResponse);

        applyRiderProfile(accountResponse.getRiderAccount().getRiderProfile());
        // Profile features are set up only behind RiderProfileFlag; menu and analytics profile
        // updates below always run.
        if (RiderProfileFlag.isEnabled()) {
            setupProfileFeatures(accountResponse.getRiderAccount().getRiderProfile());
        }
        updateMenuProfile(accountResponse.getRiderAccount().getRiderProfile());
        updateAnalyticsProfile(accountResponse.getRiderAccount().getRiderProfile());

        setRiderId(getCredentials().getId());

        logger.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());

        logger.debug("Balance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

        setBalanceText(accountResponse.getRiderAccount().getAccountBalance().getBalanceAsString());

        getRequestLogger().onAccountLoaded(accountResponse);


        // The account is set on bookingController before its menu items and click listener are
        // set.
        bookingController.setAccount(accountResponse);

        bookingController.setMenuItems(getConfigurationProvider().getMenuItemList(), false, false);
        // When booking is disabled on this device the book button runs onTicketToggleClick instead
        // of the booking listener.
        if (DeviceUtil.isBookingEnabled()) {
            bookingController.setBookClickListener(bookButtonClickListener8);
        } else {
            bookingController.setBookClickListener(onTicketToggleClick);
        }

        // The warning title is copied only when an address controller exists and the account has
        // an email verification state; updateEmailVerificationState runs either way.
        if (getAddressController() != null && accountResponse.getRiderAccount().getEmailVerificationState() != null) {
            getAddressController().setEmailVerificationWarningText(accountResponse.getRiderAccount().getEmailVerificationState().getWarningTitle());
        }
        updateEmailVerificationState();

        // Posted only after all account-dependent state above is in place, followed by showing the
        // ride UI and loading the concession toggle.
        ViaRiderApplication.getInstance().getEventBus().postSticky(new AccountLoadedEvent());

        showRideUi();

        loadConcessionToggle();

    }

    /**
     * Loads prescheduling timeslots; every path below ends by clearing the loading flag set here,
     * either at once or when the rider dismisses the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPreschedulingTimeslots(PrescheduleTimeslotsEvent event) {
        setTimeslotsLoading(true);
        loadPreschedulingTimeslots(new BookingFlow.FlowListener() {
            @Override
            public void onComplete() {
                logger.debug("Prescheduling: got timeslots");

                // If the controller is missing or has no timeslots after loading, the rider gets
                // the server error dialog instead of a picker.
                BasePresenter controller = MapActivity.this.proposalController8;
                if (controller != null && controller.hasTimeslots()) {
                    // A successful showTimeslots opens the preschedule picker; a failed one only
                    // re-enables clicks on the top view.
                    proposalController8.showTimeslots(bookingFlow, success -> {
                        if (success) {
                            MapActivity.this.showPreschedulePicker(true);
                        }
                        else {
                            MapActivity.this.enableTopViewClicks();
                        }

                        MapActivity.this.setTimeslotsLoading(false);
                    });
                }
                else {
                    // Stored as the active dialog; the loading flag is cleared only when the rider
                    // taps its button.
                    setCurrentDialog(DialogUtils.showMessageWithButton(
                            MapActivity.this,
                            getString(R.string.error_server),
                            (dialog, which) -> MapActivity.this.setTimeslotsLoading(false)));
                }
            }

            @Override
            public void onError(APIError error) {
                logger.error("Prescheduling: error when getting timeslots", error);
                // The API error dialog is also stored as the active dialog and clears the loading
                // flag on dismissal.
                MapActivity.this.setCurrentDialog(MapActivity.this.showApiErrorDialog(error, (dialog, which) -> {
                    MapActivity.this.setTimeslotsLoading(false);
                }));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFavoritesSelected(GoToFavoritesEvent event) {
        // The Handler is bound to the main looper because this subscriber runs on the main thread;
        // openFavorites runs 300 ms later rather than inside this event delivery.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapActivity.this.openFavorites();
            }
        }, 300);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("1CLICK_STEP2, onNewIntent(" + intent +")");
        // A "page" extra equal to "zopim_chat_page" opens the chat with no parameters. Any other
        // intent, including one without the extra, is checked for a proposal deeplink, which is
        // handled only when parsing returns non-null.
        String pageExtra = intent.getStringExtra("page");
        if (!TextUtils.isEmpty(pageExtra) && pageExtra.equals("zopim_chat_page")) {
            zendeskActionsController.openChat((ChatParams) null);
        } else {
            ProposalDeeplink deeplink = getDeeplinkFromIntent(intent);
            if (deeplink != null) {
                handleProposalDeeplink(deeplink);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent event) {
        // Only logs; no UI changes happen here.
        logger.debug("1CLICK_STEP2, Hide dropoff suggestions, not enough items");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(final InRideSupportButtonClickEvent event) {
        logger.debug("SupportCenter: Requesting support actions");
        // The sheet starts in its loading state and stays so until a response or error arrives.
        final SupportActionsSheet supportSheet = new SupportActionsSheet(this).setLoading(true);
        // A null ride status is sent as -1, otherwise as the enum ordinal.
        final SupportActionsRequest request = new SupportActionsRequest(
                getCredentials(),
                getCityId(), getClientDetails(),
                "1", getCredentials().getId(),
                currentRideStatus == null ? -1 : currentRideStatus.ordinal(),
                response -> ActivityUtil.scheduleOnMainThread(() -> {
                    logger.debug("SupportCenter: support actions received");
                    setupZopimChat(response);
                    setupSupportCenter(supportSheet, response);
                }, 1000),
                error -> ActivityUtil.scheduleOnMainThread(() -> {
                    logger.error("SupportCenter: support actions error", error);
                    setupSupportCenter(supportSheet, null);
                }, 1000));

        // The listener is installed before the sheet is shown and the request sent. Collapsing or
        // hiding the sheet cancels the request, so closing the sheet stops the pending call.
        bottomSheetView2.setStateListener(
                new BottomSheetStateListener() {
                    @Override
                    public void onStateChanged(@NonNull View view, int newState) {
                        if ((newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) &&
                                request != null) {
                            logger.debug("SupportCenter: cancel support actions request");
                            request.cancel();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        BottomSheetDefaults.onSlide(this, bottomSheet, slideOffset);
                    }

                    @Override
                    public int getStateToPerformCloseAction() {
                        return BottomSheetDefaults.getStateToPerformCloseAction(this);
                    }
                });
        // Shown hideable, collapsed and dimmed; request.send runs only after this.
        bottomSheetView2.setContent(supportSheet)
                .setHideable(true)
                .setExpanded(false)
                .setDimmed(true)
                .show(true);

        request.send();
        logEvent("live_support_icon_click", (HashMap) null);
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onInRideViewVisibilityChange(InRideViewVisibilityEvent event) {
        // When the in-ride view is visible the support button is hidden. Otherwise the button is
        // set up only if the concession toggle cannot be shown on the map; when it can, nothing
        // changes.
        if (event.isVisible()) {
            tripSupportButton.setVisibility(View.GONE);
            updateMapPaddings(0);
        } else if (!Boolean.TRUE.equals(ObjectUtils.resolveOrElse(
                () -> getConfigurationProvider().getAppConfigurationMap().getConcessionToggle().getCanShowOnMap(), false))) {
            // the support button is not shown while the concession toggle can be shown on the map
            HeartbeatResponse heartbeat = RideStatusHolder.getInstance().getHeartbeat();
            // A missing heartbeat passes null trip support; the bottom offset is reset only when
            // the button reports itself visible.
            tripSupportButton.setTripSupport(heartbeat != null ? heartbeat.getTripSupport() :  null, visible -> {
                if (visible) {
                    updateMapPaddings(0);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE. This path looks only at the inbox,
        // while onNextJourneysCountChange also counts prescheduled rides.
        bookingController.setBadgeVisibility(hasUnreadInbox() ? 0 : 8);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        logger.debug("onLogoutEvent");
        // Logout happens only after confirmation. "Yes" ends the session and then clears ride
        // data; "No" has no listener and only closes the dialog.
        DialogUtils.showMessageWithButtons(this, getString(R.string.logout_message),
                getString(R.string.logout_yes),
                (dialog, which) -> {
                    SessionManager.getInstance().logout();
                    clearRideData();
                },
                getString(R.string.logout_no),
                null,
                false);
    }

    @Override
    public void onMapLoaded() {
        // bottomSheetController3 may still be null when the map loads, hence the guard; it is
        // notified before the superclass.
        if (bottomSheetController3 != null) {
            bottomSheetController3.onMapLoaded();
        }
        super.onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The superclass runs first; the lines below rely on mapView and getMapController() being
        // available afterwards.
        super.onMapReady(googleMap);

        // A new ProposalController is built on every onMapReady call and replaces any earlier one.
        bannerController3 = new via.rider.controllers.routetask.ProposalController(this, googleMap);
        // the same controller under the name the persona and deep link pieces read it by, and the
        // booking details over this map
        proposalController10 = bannerController3;
        bookingDetailsController = new BookingDetailsController(googleMap);

        // Nothing is wired when there is no map controller; the marker step below still runs.
        if (getMapController() != null) {
            getMapController().setDropoffController(dropoffController8);
            getMapController().setBottomButtonsController(getBottomButtonsController());
            getMapController().setBoundsListener((BoundsListener) this);
            getMapController().setProposalController(bannerController3);
            getMapController().setRouteCallbacks(pickupCallback8,
                    new RouteTaskCallbacks.LocationSupplier() {
                        @Override
                        public LatLng getLocation() {
                            return destinationLatLng;
                        }
                    });
        }

        // Deferred until markers are ready. Only an ACCEPTED ride status draws the suggested
        // walking route; any other status, or none, does nothing.
        getMapMarkerController().doWhenMapReady(() -> {
            if (RideStatusHolder.getInstance().getRideStatus() != null) {

                switch (RideStatusHolder.getInstance().getRideStatus()) {
                    case ACCEPTED:
                        // Draw suggested walking route
                        onShowWalkingRoute(new ShowWalkingRouteEvent());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerClosed(NavigationDrawerClosedEvent event) {
        // Together with onNavigationDrawerOpened this hides the email warning while the drawer is
        // open and brings it back when it closes, only if a warning exists.
        if (getAddressController().hasEmailWarning()) {
            getAddressController().showEmailWarning();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent event) {
        if (getAddressController().hasEmailWarning()) {
            getAddressController().hideEmailWarning();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(NextJourneysCountChangeEvent event) {
        logger.debug("Prescheduled rides count change. New value = " + event.getCount());
        // The badge shows when the inbox has unread items, or when the city allows prescheduling
        // and the count is above zero. For example, with no unread inbox and prescheduling
        // allowed, a count of 2 gives VISIBLE and 0 gives GONE.
        bookingController.setBadgeVisibility(hasUnreadInbox() || (featureToggleRepository.allowPreschedulingRides() &&
                event.getCount() > 0) ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickupAddressClick(PickupStateEvent event) {
        // With no pickup the pin is hidden, bottom buttons reset and the search opened; with a
        // pickup its confirmation is shown. Other states are ignored.
        switch (event.getState()) {
            case PICKUP_NOT_SET:
                setPickupPinVisible(false);
                getBottomButtonsController().resetPickup();
                openPickupSearch();
                break;
            case PICKUP_SET:
                showPickupConfirmation(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle after state restore; skipped while no toggle exists.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalAnimationEnd(ProposalViewTypeChangedEvent event) {

        // Without a suggested proposal all proposals are prepared and drawn on the map, with no
        // supplier change. With one shown, it is refreshed unless the new view type is SPINNER.
        if (!proposalController8.isSuggestedProposalShown()) {
            proposalController8.prepareProposals();

            if (getMapController() != null) {
                setupMapListeners();
                getMapController().showProposals(false, rideSupplier, getMapBottomInset(), proposalController8, getExpenseCodeController());
            }
        } else if (!SuggestedProposalView.ProposalViewType.SPINNER.equals(event.getViewType())) {
            proposalController8.refreshSuggestedProposal();
            showSelectedProposal(proposalController8.getSelectedProposal(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalChanged(ProposalChangedEvent event) {
        // Proposal clicks are re-enabled and the info window reconfigured before anything is
        // redrawn for the new proposal.
        enableProposalClicks(true);
        configureInfoWindow();

        // Worked out before setRideSupplier replaces the field. It is true only when the supplier
        // actually changes and one side is SHARED_TAXI: SHARED_TAXI to any other supplier gives
        // true, a change between two other suppliers gives false, the same supplier gives false.
        boolean hasSupplierChanged = rideSupplier != event.getRideSupplier() && (rideSupplier == RideSupplier.SHARED_TAXI || event.getRideSupplier() == RideSupplier.SHARED_TAXI);

        setRideSupplier(event.getRideSupplier());


        // The price breakdown follows the new proposal: shown when it has one, otherwise hidden so
        // no stale breakdown stays on screen.
        if (proposalController8.hasPriceBreakdown()) {
            getBottomButtonsController().showPriceBreakdown(proposalController8.getPriceBreakdown());
        } else {
            getBottomButtonsController().hidePriceBreakdown();

        }

        // Same branching as onProposalAnimationEnd, but the supplier-change flag is passed on so
        // the map or selected proposal can react to it.
        if (!proposalController8.isSuggestedProposalShown()) {
            proposalController8.prepareProposals();

            if (getMapController() != null) {
                setupMapListeners();
                getMapController().showProposals(hasSupplierChanged, rideSupplier, getMapBottomInset(), proposalController8, getExpenseCodeController());

            }
        } else {
            proposalController8.refreshSuggestedProposal();
            showSelectedProposal(proposalController8.getSelectedProposal(), hasSupplierChanged);
        }

        // Marks booking as started and hides the ride options once the new proposal is displayed.
        bookingStarted = true;
        hideRideOptions();

        // The values below are kept in fields for later booking steps; each event overwrites all
        // of them, including with nulls.
        proposalId = event.getProposalId();
        proposalFlagged = event.isFlagged();
        event.getProposalType();

        pendingProposal = event.getPendingProposal();

        dropoffName = event.getDropoffName();

        dialogTitle = event.getDialogTitle();
        dialogMessage = event.getDialogMessage();
        bookingPickupHeader = event.getPickupHeader();
        bookingEtaHeader = event.getEtaHeader();
        bookingCostHeader = event.getCostHeader();


        String lineName = event.getLineName();
        // An empty or null line name falls back to the public-transport proposal title string,
        // used for both the details and the supplier title.
        if (TextUtils.isEmpty(lineName)) {
            lineName = getString(ProposalInfoView.ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getTitleRes());
        }
        showProposalDetails(event, lineName);
        updateSupplierTitle(rideSupplier, lineName);

    }

    /**
     * Sticky, so the last posted timer event is delivered even if it was posted before this
     * activity registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProposalTimerFinished(ProposalTimerFinishedEvent event) {

        logger.debug("BOOK_FLOW, onProposalTimerFinished: confirmProposalExpired");

        // The price breakdown is hidden and the lapse logged whether or not a ride was requested.
        getBottomButtonsController().hidePriceBreakdown();

        AnalyticsLogger.logCustomEvent("cancel proposal by allowing time to lapse");

        // The proposal is reset only when there is no controller or no ride has been requested
        // yet, so an expired timer does not discard a ride already requested.
        if (proposalController8 == null || !proposalController8.isRideRequested()) {
            ViaRiderApplication.getInstance().getEventBus().removeStickyEvent(ProposalTimerFinishedEvent.class);
            resetProposal();
        }

        // The loading dialog is dismissed only while the activity is not finishing; the reference
        // is cleared in every case, so later code sees no dialog.
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismissDialog();
            }
        }

        loadingDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEmailVerification(RefreshEmailEvent event) {
        logger.debug("EMAIL_VERIFICATION, RefreshEmailVerificationEvent");
        // The progress layout stays up until fetchAccount's callback hides it.
        showProgressLayout();
        refreshAccount(new RequestFailureInvestigation(MapActivity.class, "onRefreshEmailVerification"), response -> hideProgressLayout2());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestProposalsAgainClick(RequestProposalsAgainClickEvent event) {
        // Hands the re-request straight to requestProposalsAgain; the event's contents are not
        // used.
        requestProposalsAgain();
    }

    // ---- members from MapActivity.9.java ----
    /*
     * Runs the main map screen of the rider booking flow: choosing pickup and dropoff, requesting and
     * showing ride proposals, booking, and following a ride once it is accepted. Most of the work is
     * done by controllers (top bar, dropoff suggestions, proposal, booking, map, address) that this
     * activity drives from its lifecycle callbacks and from main-thread event bus subscribers. The
     * usual path runs from camera and suggestion events, through address resolution and the dropoff
     * animation, to a proposal request and then the book button. A heartbeat runs between onStart and
     * onStop, and its errors are passed to the ride and map controllers. Flags such as
     * heartbeatRequired, isDropoffBlocked and bookingRetryPending carry state from event handlers into
     * onResume.
     */

  /**
   * Shared debouncer for this screen's click handlers, so that quick repeated taps count as one
   * action.
   */
  private ClickDebouncer debouncer9 = new ClickDebouncer();

  protected boolean isStarted = false;

  protected TopBarController topBarController;

  protected DropoffSuggestionsController dropoffSuggestionsController;

  private GenericBottomSheetView bottomSheetView9;

  protected boolean hasResumed = false;

    /**
     * "N/A" marks that no favourite was chosen, and `resetFavoriteLabels` puts it back.
     */
    /**
     * Favorite names for origin and destination, written only by updateFavoriteLabel. They stay
     * "N/A" when no named favorite matches.
     */
    /**
     * Sent as-is in analytics. Both favorite labels go back to "N/A" when pickup is reset.
     */
  /**
   * "N/A" marks an origin that was not picked from a favorite; otherwise it holds the favorite's
   * name.
   */
  private String originFavoriteLabel9 = "N/A";

  private boolean isWalkingRouteStarted = false;

  private PassengersUpdateDialog confirmDialog9;

  private BoardingPassDialog boardingPassDialog9;

  protected PaymentMethodMap paymentMethod;

  protected PaymentMethodMap fallbackPaymentMethod;

  /**
   * When set, onResume clears the ride data instead of keeping a half-finished selection.
   */
  private boolean isDropoffBlocked = false;

  protected View bottomContainerView;

  /**
   * Latest expand or collapse state of the tipping bottom sheet, updated only by
   * onTippingActionEventListener.
   */
  private TippingActionEvent bottomSheetState9 = TippingActionEvent.COLLAPSE;

  /**
   * Gives address resolution the text currently shown for pickup or dropoff, read from the address
   * controller at call time. Any other address type gets null.
   */
  private AddressRequest addressProvider9 = new AddressRequest() {
    @Override
    public String getAddress(AddressType addressType) {
      switch (addressType) {
        case PICKUP:
          return MapActivity.this.getAddressController().getPickupAddress();
        case DROPOFF:
          return MapActivity.this.getAddressController().getDropoffAddress();
        default:
          return null;
      }
    }
  };

  /**
   * Book button handler for the new book flow. With no connectivity it only shows an alert. If a
   * persona must be chosen first it loads personas. Otherwise it fetches the profile payment
   * account, but only while no booking is in progress, so a second tap during booking is ignored.
   */
  private View.OnClickListener bookButtonClickListener9 = view -> {
    if (!ConnectivityUtils.isConnected(this)) {
      DialogUtils.showAlert(this);
      return;
    }

    if (bookingController.isPersonaSelectionRequired()) {
      loadPersonas();
    } else if (!proposalController.isBookingInProgress()) {
      fetchProfilePaymentAccount();
    }
  };

  /**
   * Error listener for requests whose failure is shown as a dialog. It rethrows the error so that
   * catch clauses can dispatch on its runtime type.
   */
  private class DialogErrorListener9 implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      try {
        // AuthError is caught before the general APIError, so authentication failures go to the
        // auth handler and never reach the dialog.
        throw error;
      } catch (AuthError authError) {
        AuthErrorHandler.handle(MapActivity.this, authError);
      } catch (APIError e) {
        // The dialog's button also dismisses the no-driver dialog if it is still showing, so the
        // two dialogs do not stay stacked.
        showError(e
            , new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if(noDriverDialog != null && noDriverDialog.isShowing()) {
                  noDriverDialog.dismissDialog();
                }
              }
            });
      }
    }
  }

  /**
   * Heartbeat error listener. The ride and map controllers are told about the error first, each
   * only if it exists, before generic error handling runs.
   */
  private class HeartBeatErrorListener9 implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      if (MapActivity.this.getRideController() != null) {
        MapActivity.this.getRideController().handleHeartbeatError(error);
      }
      if (MapActivity.this.getMapController() != null) {
        MapActivity.this.getMapController().onHeartbeatError(error);
      }
      try {
        // Errors come back from handleError as exceptions. Only an AuthError stops the heartbeat
        // and starts auth handling; TException and any other Throwable are only logged, so no
        // exception leaves this listener.
        ErrorHandler.handle(MapActivity.this, error);
      } catch (AuthError authError) {
        stopHeartbeat();
        AuthErrorHandler.handle(MapActivity.this, authError);
      } catch (TException e) {
        LOGGER.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
      } catch (Throwable t) {
        LOGGER.error("MapActivity.OnHeartBeatError Exception: " + t.getClass().toString() + ": " + t.getMessage());
      }
    }
  }

  /**
   * Reacts to the end of the pickup camera animations. Map gestures are enabled again in every
   * case, because they are off while the animation runs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onResetPickupCameraChange(ResetPickupCameraChangeEvent event) {
    switch (event.getType()) {
      case RESET_PICKUP_ANIMATION_FINISHED: {
        LOGGER.debug("BOOK_FLOW, enableGestures 2");
        getMapController().enableGestures();
        // The full reset runs only when a pickup has been set and the ride is not accepted. It
        // removes the dropoff, routes and info windows, recenters the camera, and moves selection
        // back to the dropoff step with the dropoff state reset.
        if (getAddressController().getPickupState() != PickupDropoffPresenter.PickupState.PICKUP_NOT_SET
            && !RideState.ACCEPTED_RIDE.equals(rideState)) {
          getMapController().clearDropoff();
          getMapController().clearRoute();
          getMapController().clearWalkingRoute();
          getMapController().hideInfoWindows();
          getMapController().resetPickupMarker();
          getMapController().resetCamera();
          setAddressType(LocationSelectionState.DROPOFF);
          LOGGER.debug("1CLICK_STEP2, state = dropoff reset after animation");
          LOGGER.debug("DROPOFF BLOCKED set dropoff state to reset in onResetPickupCameraChange");
          getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_RESET);
          topBarController.setLocationButtonVisibility(View.VISIBLE);
          refreshPendingState();
          topBarController.setTopViewsVisibility(View.VISIBLE);
        }
        break;
      }
      // A cancelled pickup animation still marks the dropoff as set and shows dropoff suggestions,
      // as a finished one does, but it does not set the pickup target.
      case SET_PICKUP_ANIMATION_CANCELLED: {
        LOGGER.debug("1CLICK_STEP2, onCancel() animation");
        LOGGER.debug("BOOK_FLOW, enableGestures 3");

        getMapController().enableGestures();
        showDropoffSuggestions();
        LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_CANCELLED");
        getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_SET);
        break;
      }
      case SET_PICKUP_ANIMATION_FINISHED: {
        LOGGER.debug("1CLICK_STEP2, onFinish()");
        LOGGER.debug("BOOK_FLOW, enableGestures 4");
        getMapController().enableGestures();
        // offered before the dropoff step is marked set: showDropoffSuggestions offers them only then
        showDropoffSuggestions();
        LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_FINISHED");
        getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_SET);
        // Only a completed animation commits its target as the pickup. A confirmed pickup also
        // marks the map's pickup as confirmed and focuses the camera on it.
        onPickupTargetSet(event.getTarget());
        if (event.isPickupConfirmed() && getMapController() != null) {
          getMapController().setPickupConfirmed(true);
          getMapController().centerOn(event.getTarget());
        }
        break;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    LOGGER.debug("CHECK_LOGOUT, resume");
    LOGGER.debug(String.format("onResume()"));
    // Marks that the activity has been resumed at least once.
    hasResumed = true;
    bookingActive = true;
    if (logoutPending) {
      clearRideData();
    }
    ViaRiderApplication.getInstance().onAppResumed();
    if (getMapController() != null) {
      getMapController().onActivityResumed();
    }

    // Shows the pickup info window in its loading state only when the pickup helper asks for
    // loading and an in-ride location is on screen.
    if (PickupInfoHelper.getInstance().shouldShowLoading(getBaseContext(), etaTextView) && isInRideLocationShown) {
      showPickupInfoWindow(true);
      LOGGER.debug("showPickupInfoWindow with Loading...()");
    }

    // Shows dropoff suggestions around the current pickup when the address controller calls for
    // them. Picking a suggestion point sets it as the dropoff on the map.
    if (getAddressController().shouldShowDropoffSuggestions() && getMapController() != null) {
      LOGGER.debug("1CLICK_STEP2, Check need to show dropoff suggestions");
      dropoffSuggestionsController.showSuggestionsIfNeeded(getMapController().getPickupLocation(), paymentMethod,
          getMapController().getMapView(),
          latLng -> getMapController().setDropoff(latLng));
    }

    if (isDropoffBlocked) {
      clearRideData();
    }
    // A proposal that needs a heartbeat while none is running has expired in the meantime. The
    // dialog waits if the user-inactivity dialog is up; onUserInactivityDialogHidden then shows
    // it.
    if (heartbeatRequired && !heartbeatRunning) {
      if (!UserInactivityHelper.getInstance().isDialogShowing()) {
        showProposalExpiredDialog();
      }
    }

    showProfilePaymentView(false);

    if (AppConfig.LeanplumFeature.isEnabled()) {
      Leanplum.forceContentUpdate();
    }
    // the menu's badge follows the inbox's unread count and the rides booked ahead each time the map comes back
    onNextJourneysCountChange(new NextJourneysCountChangeEvent(pendingRequestCount));

    updateWavSupport();

    // The book button listener is attached again on every resume, and which one depends on whether
    // the new book flow is in use.
    if (BookingFlowUtils.useNewBookFlow()) {
      bookingController.setOnBookClickListener(bookButtonClickListener9);
    } else {
      bookingController.setOnBookClickListener(onTicketToggleClick);
    }

    // Controllers are enabled last, after the listeners and state above are in place.
    setControllersEnabled(true);
    // a "page" deep link opens its screen over the map
    handlePageIntent();
  }

  /**
   * A non-null schedule stores it, stops the proposal timer and validates the prescheduled ride. A
   * cleared schedule requests a new proposal if the current one is expired or missing, and
   * otherwise shows the existing proposal again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRideScheduleTimeSet(RideScheduleTimeSetEvent rideScheduleEvent){
    if(rideScheduleEvent.getSchedule() != null) {
      setRideSchedule(rideScheduleEvent.getSchedule(), rideScheduleEvent.getScheduleType());
      // one of the trip's timeslots picked in the schedule picker: the ride is scheduled in that
      // slot, from its start to its end, with its timeslot method, as on the proposal sheet
      if (rideScheduleEvent.getTimeslot() != null) {
        proposalFlowController.getTimeslotsConfig().setSelectedTimeslotMethod(rideScheduleEvent.getTimeslotMethod());
        proposalController.setRideSchedule(rideScheduleEvent.getTimeslot());
      }
      cancelTimer();
      requestPrescheduledRideValidation(false);
    }
    else {
      if (proposalController.isProposalExpired() || proposalController.isProposalMissing()) {
        cancelTimer();
        requestProposal("onRideScheduleTimeSet");
      } else {
        LOGGER.debug("Prescheduling: keep showing previous proposal");
        if (proposalController != null && proposalController.hasProposal()) {
          proposalController.showProposal();
          // A sticky SearchButtonClickedEvent means a search was pending, so it is replayed after
          // the proposal is shown again.
          if (ViaRiderApplication.getInstance().getEventBus()
              .getStickyEvent(SearchButtonClickedEvent.class) != null) {
            onSearchButtonClicked();
          }
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onServiceAreasFetched(ServiceAreasFetchedEvent serviceAreasFetchedEvent) {
    LOGGER.debug("onServiceAreasFetched");
    // Once service areas are known, the walking route flow starts, since it checks whether walking
    // maps are enabled for the current polygon.
    onShowWalkingRoute(new ShowWalkingRouteEvent());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSetDropoffBlocking(SetDropoffBlockingEvent event) {
    // Submits the stored destination fields again as the dropoff selection.
    onDropoffSelected(new AddressData(destinationAddress, destinationName, destinationForProposal));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSetPickupBlocking(SetPickupBlockingEvent event) {
    LOGGER.debug("ADDRESS_ISSUES, onSetPickupBlocking(), empty address, latLng: cameraTarget: " + getMapController().getCameraTarget());
    // The pickup at the camera target resolves asynchronously and its result goes to
    // setOriginAddress. onPickupPressed runs straight away and does not wait for the address.
    QuoteListener addressResolvedListener = this::setOriginAddress;

    resolveAddress(new ResolveAddressRequest(getMapController().getCameraTarget(), AddressType.PICKUP,
        isManualWhitelisted(getServiceAreaAtCamera()), addressResolvedListener), addressProvider9);
    onPickupPressed();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowAdditionalMessages(ShowAdditionalMessagesEvent event) {
    LOGGER.debug("WELCOME_MESSAGE, show additional messages 4");
    showWelcomeMessages();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowBoardingPass(ShowBoardingPassEvent event) {
    LOGGER.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", boardingPassDialog9));
    // The dialog is shown only if it exists and is not already showing, and it always opens
    // collapsed.
    Dialog dialog = boardingPassDialog9;
    if (dialog != null && !dialog.isShowing()) {
      boardingPassDialog9.show();
      boardingPassDialog9.setExpanded(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowExpirySeconds(ShowExpirySecondsEvent event) {
    // When the proposal controller is not showing expiry seconds, the proposal view is hidden.
    if (!proposalController.isExpirySecondsShown()) {
      setProposalVisible(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowScheduler(ShowSchedulerEvent event) {

    Intent intent = new Intent(this, SchedulePickerActivity.class);
    // The schedule extras are added only when a ride schedule exists, so the picker opens
    // prefilled. The result comes back under request code 11.
    if (proposalController != null && proposalController.getRideSchedule() != null) {
      intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "book_ride");
      intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", proposalController.getRideSchedule());
    }
    // the trip's timeslots, once loaded, are what the picker offers
    if (!bookingFlow.getTimeslotsMap().isEmpty() && bookingFlow.getOrderedMethods() != null) {
      intent.putExtra(SchedulePickerActivity.EXTRA_TIMESLOTS, bookingFlow.getTimeslotsMap());
      intent.putExtra(SchedulePickerActivity.EXTRA_TIMESLOT_METHODS, new ArrayList<>(bookingFlow.getOrderedMethods()));
    }
    launchActivityForResult(intent, 11);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
    LOGGER.debug("onShowWalkingRoute() called");

    // Location arrives through a callback. The walking route starts only if walking maps are
    // enabled in the current polygon and the fix is within an accuracy threshold of 100; otherwise
    // nothing happens.
    LocationManager.getInstance().requestLocation(new LocationManager.LocationCallback() {
      @Override
      public void onLocation(Location location) {
        LOGGER.debug("Has location for walking route");
        if (isWalkingMapActivatedInPolygon() && isWithinAccuracy(location, 100)) {
          isWalkingRouteStarted = true;

          // The first path is drawn at once only if a pickup marker exists, from the center
          // position to the user's location. Periodic updates start either way.
          if (getMapController().getPickupMarker() != null) {
            LOGGER.debug("First walking path update");
            // The callback class itself is reported as the origin of the request.
            updateWalkingPath(getCenterPosition(), LocationUtils.toLatLng(location),
                new RequestFailureInvestigation(getClass(), "onShowWalkingRoute"));
          }
          startWalkingPathUpdates();
        }
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    LOGGER.debug("onStart()");
    isStarted = true;
    topViewClickable = true;
    // The ride state is read once, and the same value sets both the riding heartbeat mode and the
    // important heartbeat sent on start.
    boolean isDuringRide = isDuringRide();
    updateRidingHeartbeat(isDuringRide);
    sendImportantHeartbeat(isDuringRide);
    LOGGER.debug("onStart sending important hearbeat");
    AnalyticsUtils.reportLocation("ForterSDK: report location from onStart", featureToggleRepository.isFortedSdkEnabled());
  }

  /**
   * Subscribes to the DropoffState value itself, so any posted DropoffState opens search, hides
   * the pickup and hides the book ride button, whatever the value is.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStartDropoffSuggestions(PickupDropoffPresenter.DropoffState state) {
    onSearchPressed();
    setPickupPinVisible(false);
    getBottomButtonsController().hideBookRideButton();
  }

  @Override
  protected void onStop() {
    LOGGER.debug("onStop()");
    isStarted = false;
    topViewClickable = false;
    // The heartbeat stops before super.onStop, so none keeps running while the activity is not
    // visible.
    stopHeartbeat();
    super.onStop();
  }

  /**
   * Handles a tapped suggestion. Pickup and dropoff views are disabled first and the map is marked
   * disabled, so no second selection can start while this one is processed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSuggestionSelected(SuggestionSelectedEvent event) {
    LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 2");
    disablePickupDropoffViews();

    Suggestion suggestion = event.getSuggestion();

    if (suggestion != null && suggestion.getAddress() != null) {
      SuggestionAddress suggestionAddress = suggestion.getAddress();
      String logMessage = "type = " + suggestion.getType() +
          ", name = " + suggestionAddress.getName() +
          ", shortAddress = " + suggestionAddress.getShortAddress() +
          ", lat = " + suggestionAddress.getLat() +
          ", lng = " + suggestionAddress.getLng() +
          ", desc = " + suggestionAddress.getDescription();

      LOGGER.debug("CHECK_DO_ISSUE, onSuggestionSelected: " + logMessage);
    }

    int position = event.getPosition();
    isMapEnabled = false;
    if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
      // For home and work favorites with an empty name, the top view clicks are enabled again and
      // the favorite picker opens after a 300 ms delay. Nothing else is selected.
      if (suggestion.getAddress().getFavoriteType() == Favorite.TYPE_HOME || suggestion.getAddress().getFavoriteType() == Favorite.TYPE_WORK) {
        // Unnamed home or work favorite: open the favorite picker instead
        if (TextUtils.isEmpty(suggestion.getAddress().getName())) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              LOGGER.debug("BOOK_FLOW, Enable top view clicks 14");
              enableTopViewClicks();
              openFavoritePicker(suggestion.getAddress().getFavoriteType());
            }

          }, 300);
          return;
        }
      }
    }

    topBarController.setTopViewsVisibility(View.VISIBLE);
    // The location button is visible only when a map controller exists and my-location is enabled;
    // otherwise it is INVISIBLE, not GONE, so the layout keeps its space.
    topBarController.setLocationButtonVisibility(getMapController() == null || !getMapController().isMyLocationEnabled()
        ? View.INVISIBLE : View.VISIBLE);
    LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Get proposal");
    dropoffSuggestionsController.hideSuggestions();

    LatLng latLng = new LatLng(
        suggestion.getAddress().getLat(),
        suggestion.getAddress().getLng());

    if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
      destinationFavoriteLabel = suggestion.getAddress().getName();
    } else {
      destinationFavoriteLabel = "N/A";
    }
    // Records the chosen suggestion with its list position in the location selection tracker.
    locationSelectionTracker.track(suggestion, position);
    if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT ||
                  suggestion.getType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
      // Airport and manual elements first check the payment method map for this dropoff and the
      // current pickup. When one exists, the manual selection whitelist is requested, and the
      // response decides the animation target.
      PaymentMethodMap paymentMethodMap = getPaymentMethodMap(latLng, getMapController().getPickupLocation());
      if (paymentMethodMap != null) {
        ResponseListener<ManualSelectionWhitelistResponse> paymentMethodMapResponseListener = new ResponseListener<ManualSelectionWhitelistResponse>() {
          @Override
          public void onResponse(ManualSelectionWhitelistResponse response) {
            hideProgressLayout2();
            // If the service is active and the whitelist has locations, the first location is used
            // as the target. If the list is empty or the service is inactive, the tapped point is
            // used. Either way no description is passed.
            if (response.isServiceActive()) {
              List<RideInfo> locations = response.getLocations();
              if (locations != null && !locations.isEmpty()) {
                LatLng newOrigin = new LatLng(locations.get(0).getLatlng().getLat(), locations.get(0).getLatlng().getLng());
                showDropoffAnimation(newOrigin, null);
              } else {
                showDropoffAnimation(latLng, null);
              }
            } else {
              showDropoffAnimation(latLng, null);
            }
          }
        };
        // Request errors go to ManualSelectionErrorListener, which gets the tapped point.
        ErrorListener errorListener = new ManualSelectionErrorListener(this, latLng);
        requestManualSelectionWhitelist(paymentMethodMap, paymentMethodMapResponseListener, errorListener);
        return;
      }
      showDropoffAnimation(latLng, (String) null);
    }
    showDropoffAnimation(latLng, event.getSuggestion().getAddress().getDescription());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTippingActionEventListener(TippingActionEvent state) {
    // Only records the state. It decides nothing on its own here.
    switch (state) {

      case EXPAND:
        bottomSheetState9 = TippingActionEvent.EXPAND;
        break;

      case COLLAPSE:
        bottomSheetState9 = TippingActionEvent.COLLAPSE;
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTryBookingAgainEvent(TryBookingAgainEvent event) {
    // Clears the pending retry and resets the proposal before requesting again, so stale proposal
    // state is not reused and proposal clicks work again.
    bookingRetryPending = false;
    proposalController.reset();
    enableProposalClicks(true);
    // A scheduled ride is validated again rather than re-proposed. Otherwise an expanded expense
    // code panel collapses with a layout transition before the new proposal request.
    if (proposalController != null && proposalController.getRideSchedule() != null) {
      requestPrescheduledRideValidation(false);
    } else {
      if (getExpenseCodeController().isExpanded()) {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rideFlowLayout));
        getExpenseCodeController().collapse();
      }
      requestProposal("onTryBookingAgainEvent");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateBookRideButton(UpdateBookRideButtonEvent event) {
    getBottomButtonsController().updateBookRideButton(event.getState());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateEmailVerificationWarning(UpdateEmailVerificationWarningEvent event) {
    // Runs the email verification update on the main thread after a 150 ms delay rather than at
    // once.
    ActivityUtil.scheduleOnMainThread(() -> updateEmailVerificationState(), 150);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateMapOverlay(UpdateMapOverlayEvent event) {
    // Both values are resolved color ints, transparent and dark. Showing fades from transparent to
    // dark and hiding fades from dark to transparent over 150 ms.
    int whiteColorId = getResources().getColor(R.color.transparent);
    int blackColorId = getResources().getColor(R.color.dark_bg_color);
    int startColorId = event.isVisible() ? whiteColorId : blackColorId;
    int endColorId = event.isVisible() ? blackColorId : whiteColorId;

    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColorId, endColorId);
    animator.addUpdateListener(valueAnimator -> mapOverlayView.setBackgroundColor(
        (Integer) valueAnimator.getAnimatedValue()));
    // Cancel and end are handled the same way: a hidden overlay becomes GONE and the final color
    // is applied, so an interrupted fade never leaves a half-tinted overlay.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if (!event.isVisible()) {
          mapOverlayView.setVisibility(View.GONE);
        }
        mapOverlayView.setBackgroundColor(endColorId);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!event.isVisible()) {
          mapOverlayView.setVisibility(View.GONE);
        }
        mapOverlayView.setBackgroundColor(endColorId);
      }
    });
    animator.setDuration(150);

    // A hide request is ignored while the accepted proposal controller requires the overlay. The
    // animator built above is then never started.
    if (!event.isVisible() && getAcceptedProposalController().isOverlayRequired()) {
      return;
    }

    // Animates only when the request changes visibility. Showing makes the view VISIBLE before the
    // fade so that the fade can be seen.
    if ((event.isVisible() && mapOverlayView.getVisibility() != View.VISIBLE)
        || (!event.isVisible() && mapOverlayView.getVisibility() == View.VISIBLE)) {
      if (event.isVisible()) {
        mapOverlayView.setVisibility(View.VISIBLE);
      }
      animator.start();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateMarkersState(UpdateMarkersStateEvent event) {
    if (getMapController() != null) {
      getMapController().updateMarkersState(event);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdatePassengersCountPostBooking(UpdatePassengersCountPostBookingEvent event) {

    // Shows progress and records the send time, then asks the server whether the passenger count
    // of the current ride can change. A missing ride id is sent as null.
    showProgressLayout();
    lastRequestTime = System.currentTimeMillis();

    PassengersCountChangeUpdateRequest passengersCountChangeUpdateRequest =
        new PassengersCountChangeUpdateRequest(
            event.getPassengersCount(),
            event.getExtraPassengers(),
            CurrentRide.getRideId().orElse(null),
            getCredentials(),
            getCityId(),
            getClientDetails(),
            r -> {
              LOGGER.debug("PassengerCountChangeUpdateRequest, SUCCESS");

              hideProgressLayout2();

              // With no announcement body, the new count is applied directly. With a body, and a
              // response that failed or reports the change possible, a "possible" dialog is shown.
              // Only success, not possible and a body together lead to the "impossible" dialog.
              // Example: success true, possible false, body present gives the impossible dialog.
              if (!r.isSuccess() || r.isPossible()
                  || r.getAnnouncement() == null
                  || TextUtils.isEmpty(r.getAnnouncement().getBody())) {

                if (r.getAnnouncement() == null ||
                    TextUtils.isEmpty(r.getAnnouncement().getBody())) {

                  getAcceptedProposalController().setPassengersCount(r.getNewCount());
                } else {
                  confirmDialog9 = new PassengersUpdateDialog(this,
                      AnnouncementDialog.Type.PASSENGERS_UPDATE_POSSIBLE,
                      r.getAnnouncement(),
                      new PassengerCountResultListener(this, r, event));
                  confirmDialog9.show();
                }
              } else {
                // The created dialog is kept in confirmDialog.
                confirmDialog9 = new PassengersUpdateDialog(this,
                    AnnouncementDialog.Type.PASSENGERS_UPDATE_IMPOSSIBLE,
                    r.getAnnouncement(),
                    new PassengerCountAcceptListener(this, event, r));
                confirmDialog9.show();
              }
            },
            error -> {

              LOGGER.debug("PassengerCountChangeUpdateRequest, FAIL");
              hideProgressLayout2();

              // On failure the error message is shown, and its button puts the count from the
              // event back on the accepted proposal controller.
              DialogUtils.showMessageWithButton(this, error.getMessage(),
                  (dialog, which) -> getAcceptedProposalController().setPassengersCount(event.getPassengersCount()));
            });

    passengersCountChangeUpdateRequest.send();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdatePickupDropoffMapPaddingsEvent(UpdatePickupDropoffMapPaddingsEvent event) {
    // Map padding is set to 0 only while the address autocomplete is open; otherwise the event is
    // ignored.
    if (getAddressController() != null && getAddressController().isAutocompleteOpen()) {
      LOGGER.debug("AUTOCOMPLETE_ZOOM, onUpdatePickupDropoffMapPaddingsEvent");
      updateMapPadding(0);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserInactivityDialogHidden(UserInactivityDialogHiddenEvent event){
    // Shows the expired proposal dialog that onResume held back while the inactivity dialog was on
    // screen.
    if (heartbeatRequired) {
      showProposalExpiredDialog();
    }
  }

    // ---- members from MapActivity.10.java ----
    /*
     * Hosts the rider's booking map screen and routes events between the map, the address search, the
     * bottom sheet, and the proposal, waiting-for-ride and in-ride controllers. Event-bus subscribers
     * and view click handlers enter here and hand work to those controllers, which the activity
     * reaches through getters and protected fields. Network results come back through small listener
     * classes that update the ride-state controller, hide progress views or show error dialogs.
     * Booking and pickup state is kept in fields such as pickupLatLng, originPolygonId,
     * currentProposal and the pending flags, which the pickup, search and logout paths read and reset.
     * Analytics events are built from that same state.
     */

    protected SearchController searchController;

    protected via.rider.controllers.routetask.ProposalController proposalController10;

    protected String originAddress;

    protected String originShortAddress;

    protected String extraAddressInfo;

    RideRequest pendingRideRequest;

    /**
     * Cleared to null whenever a pickup is set outside a manual-selection zone.
     */
    protected ManualSelectionZone manualSelection;

    private UiStateHolder uiStateHolder = new UiStateHolder();

    protected boolean mapInitialized = false;

    private String entryPoint = "N/A";

    /**
     * Dropped to null when a new pickup is set outside a manual-selection zone, so an old proposal
     * is not reused.
     */
    protected PickupProposal currentProposal10 = null;

    private boolean isFirstLaunch = true;

    /**
     * Records where pickup and dropoff came from (favorite index, "poi", "automatic_pin_move") for
     * the current booking.
     */
    /**
     * Records each finished address selection through trackSelection, either right away or after
     * the camera move.
     */
    /**
     * Tracks the location choices behind the current booking. Its analytics properties are added
     * to both the success and the failure of a ride request.
     */
    protected LocationSelectionTracker bookingState = new LocationSelectionTracker();

    protected boolean isDropoffCheckPending = false;

    public boolean isRatingPending = false;

    private boolean logoutPending = false;

    /**
     * Supplies address text by type: PICKUP and DROPOFF read the address controller's current
     * values, and any other type yields null.
     */
    private AddressRequest addressProvider10 = new AddressRequest() {
        @Override
        public String getAddress(AddressType addressType) {
            switch (addressType) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * On a ride-state response, it first feeds the response to the ride-state controller and then
     * hides the progress layout, so the spinner stays up until the new state is applied.
     */
    private class RideStateResponseListener implements ResponseListener<RideStateResponse> {
        @Override
        public void onResponse(RideStateResponse response) {
            ViaRiderApplication.getInstance().getResponseStore().setRideState(response);
            MapActivity.this.getRideStateController().update(response);
            MapActivity.this.hideProgressLayout2();
        }
    }

    /**
     * Passes a failed heartbeat to the ride-state and map controllers when each exists, then lets
     * ErrorHandler sort it. An AuthError stops the heartbeat before the auth handler runs, so no
     * more heartbeats go out with the rejected credentials. TException and any other Throwable are
     * only logged, so a bad heartbeat never crashes the screen.
     */
    private class HeartbeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getRideStateController() != null) {
                MapActivity.this.getRideStateController().onError(error);
            }
            if (MapActivity.this.getMapController() != null) {
                MapActivity.this.getMapController().onApiError(error);
            }
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError e) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                MapActivity.logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                MapActivity.logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }

    /**
     * Applies the update to the activity first and then calls onRideUpdated with the inherited
     * rideUpdateSource, so handlers see the already-updated ride.
     */
    private class RideUpdateResponseListener implements ResponseListener<RideUpdateResponse> {
        @Override
        public void onResponse(RideUpdateResponse response) {
            MapActivity.this.updateRide(response);
            MapActivity activity = MapActivity.this;
            activity.onRideUpdated(response, activity.wasRideStatusChanged);
        }
    }

    /*
    Waiting for ride initial location
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForRideInitialZoom(WaitForRideInitialZoomEvent event) {
        // Runs only when the shared ride status is ACCEPTED; other statuses ignore the event.
        if (PendingRideStatus.ACCEPTED.equals(RideStatusHolder.getInstance().getStatus())) {
            logger2.debug("showWaitForRideInitialLocation");
            // The info-window offset is set before the camera moves, so
            // showWaitForRideInitialLocation frames the ride with room for the window.
            getMapController().setInfoWindowOffset(getInfoWindowHeight());
            logger2.debug("SHARED_TAXI_LOG, info window offset = " + getInfoWindowHeight());
            getMapController().showWaitForRideInitialLocation();
        }
    }

    @Subscribe
    public void onZoomInProposalModeClicked(ZoomTypeEvent zoomTypeEvent) {
        // Does nothing until both the map and proposal controllers exist.
        if (getMapController() != null && proposalController10 != null) {
            // Analytics are logged only for enabled zoom events, but updateRideOrigin below runs
            // either way.
            if (zoomTypeEvent.isEnabled()) {
                Map<String, String> eventProps = new HashMap<>();
                // For ORIGIN_PICKUP the logged mode depends on the supplier and the zoom. A shared
                // taxi logs "origin". Otherwise a proposal zoom level of 15 (below 20) logs
                // "pickup", and a level of 20 or more logs the zoom type's own analytics name.
                if (ZoomType.ORIGIN_PICKUP.equals(zoomTypeEvent.getZoomType())) {
                    if (rideSupplier == RideSupplier.SHARED_TAXI) {
                        eventProps.put("zoom_mode", "origin");
                    } else if (proposalController10.getZoomLevel() < 20) {
                        eventProps.put("zoom_mode", "pickup");
                    } else {
                        eventProps.put("zoom_mode", zoomTypeEvent.getZoomType().getAnalyticsName());
                    }
                } else {
                    eventProps.put("zoom_mode", zoomTypeEvent.getZoomType().getAnalyticsName());
                }
                eventProps.put("ride_screen", "proposal");
                eventProps.put("proposal_id", String.valueOf(proposalId));
                AnalyticsLogger.logCustomProperty("zoom_click", MParticle.EventType.Other, eventProps);
            }

            updateZoom(zoomTypeEvent.getZoomType(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openStreetView(OpenStreetViewEvent openStreetViewEvent) {
        Intent intent = new Intent(this, StreetViewActivity.class);
        // The whole event is put in the intent as the street-view config, so the event class must
        // be storable as an intent extra.
        intent.putExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG", openStreetViewEvent);
        launchActivity(intent);
    }

    /***********************
     * Ride status changed
     ***********************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prescheduledRideCanceled(PrescheduledRideCanceledEvent event) {
        // A canceled prescheduled ride clears ride data only if that ride is not active.
        clearRideIfNotActive();
    }

    /***************************
     * View elements of address
     ****************************/
    @Override
    public AddressInputView getSearchView() {
        return getAddressController().getView();
    }

    //preschedule fare information
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(FareInfoEvent event) {
        // The progress layout is shown before credentials are fetched. Both the response and the
        // error path hide it again.
        showProgressLayout();
        withCredentials(new ActionCallback<BookingRequest>() {
            @Override
            public void call(BookingRequest creds) {
                // Asks for personal-meter details of the event's ride with the current
                // credentials, session id and locale. A null response only hides the progress.
                new PersonalMeterRequest(event.getRideId(), creds, MapActivity.this.getCityId(), MapActivity.this.getClientDetails(),
                        new ResponseListener<PersonalMeterResponse>() {
                    @Override
                    public void onResponse(PersonalMeterResponse response) {
                        MapActivity.this.hideProgressLayout2();
                        if (response != null) {
                            MapActivity.this.showPersonalMeterInfo(response.getPersonalMeterInfo());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        MapActivity.this.hideProgressLayout2();
                        MapActivity.this.showError((Throwable) error, (DialogInterface.OnClickListener) null);
                    }
                }).send();
            }
        });
    }

    /***************************
     * ride flow
     ****************************/
    public void startBuyRidesActivity(View v) {
        // Request code 8 tags the result when the ride-credit screen returns. This callback
        // launches without reading isOnline.
        checkConnectionThen(
                isOnline -> launchActivityForResult(new Intent(this, RideCreditActivity.class), 8),
                v);
    }

    public void startViaPassActivity(View v){
        // Unlike the ride-credit launcher, this opens the pass screen with request code 10 only
        // when the connection check reports online.
        checkConnectionThen(
                isOnline -> {
                    if (isOnline) {
                        launchActivityForResult(new Intent(this, ViaPassActivity.class), 10);
                    }
                },
                v);
    }

    @Override
    protected void onSearchPressed() {
        // After the base search handling, map interaction is disabled and the search controller's
        // timer is stopped, so that timer cannot fire while the user types.
        super.onSearchPressed();
        isMapEnabled = false;
        searchController.cancelTimer();
    }

    /**
     * Clears saved credentials and restarts the app, or marks the logout as pending while no booking is active
     **/
    public void clearRideData() {
        if (bookingActive) {
            // logoutPending is cleared because the logout now runs in full.
            logoutPending = false;
            // logout event
            AnalyticsTracker.getInstance().logEvent(new LogoutSuccessEvent());

            // save users request id
            long requestId;
            // A missing ride id becomes -1, and -1 skips saving help info.
            if (CurrentRide.getRideId().isPresent()) {
                requestId = CurrentRide.getRideId().orElse(null);
            } else {
                requestId = -1L;
            }
            // save help info
            if (requestId != -1L) {
                Optional<BookingRequest> optional = credentialsRepository.getCredentials();
                if (optional.isPresent()) {
                    long userId = optional.get().getId();
                    UserHelpInfo info = userHelpInfoRepository.getUserHelpInfoById(userId);
                    if (info != null) {
                        info.setRideId(requestId);
                        userHelpInfoRepository.updateUserHelpInfo(userId, info);
                    } else {
                        UserHelpInfo newInfo = new UserHelpInfo(userId);
                        newInfo.setRideId(requestId);
                        userHelpInfoRepository.add(newInfo);
                    }
                }
            }

            // From here, local state is wiped: address history, the logout flag in the session,
            // tokens, and the ride-counter, session, ticket-toggle and expense-code stores, plus
            // the email-resent flag.
            new AddressHistoryRepository(this).clearDB();
            ViaRiderApplication.getInstance().getSession().setLogout(true);
            //remove tokens
            credentialsRepository.drop();

            logger2.debug("BOOK_FLOW, clearRideRepositories() 5");
            //repositories dropped
            dropRepositories();
            rideCounterRepository.drop();
            ViaRiderApplication.getInstance().getAccountRepository().drop();
            TicketToggleSharedPrefs.Companion.getInstance(getApplicationContext()).drop();
            new ExpenseCodesRepository().clear();
            emailVerificationRepository.setEmailResent(false);

            logger2.debug("BOOK_FLOW, cancel timer 7");
            // The proposal timer and heartbeat are stopped before the restart, so neither runs
            // against the cleared session.
            proposalController10.cancelTimer();
            logger2.debug("Calling sendExtraHeartbeat() 5");
            resetHeartbeat();

            //restart from the app's launch activity
            Intent ii = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ii);

            // Has Leanplum refresh its content after the logout.
            Leanplum.forceContentUpdate();
        } else {
            logoutPending = true;
        }
    }

    /**
     * refresh suggestions around the pickup marker
     **/
    public void refreshSuggestions() {
        LatLng coords = null;
        // Suggestions are only refreshed around an existing pickup marker. Without one, coords
        // stays null and nothing happens.
        if (getMapController().getPickupMarker() != null) {
            Marker pickupMarker = getMapController().getPickupMarker();
            coords = pickupMarker.getPosition();
        }
        if (coords != null) {
            // The current map zoom is cut to an int, so 15.7 is passed as 15.
            resolveAddress(coords, destinationAddress, false, (int) getMapController().getCurrentZoom(), new AnimationCallback() {
                @Override
                public void onComplete() {
                    // Checked again because the callback runs later, when the controllers may be
                    // gone.
                    if (getMapController() != null && bottomSheetController5 != null) {
                        getMapController().resetCamera();
                        clearRideProposal();
                        bottomSheetController5.setConfirmEnabled(getMapController().isLocationValid());
                        bottomSheetController5.setSuggestionsVisibility(View.VISIBLE);
                        // The confirm button becomes INVISIBLE rather than GONE when the location
                        // is invalid, so it keeps its place in the layout.
                        bottomSheetController5.setConfirmButtonVisibility(getMapController() == null || !getMapController().isLocationValid() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Log event when user sets pickup
     **/
    public void logSetPickupEvent() {
        Map<String, String> eventProps = new HashMap<String, String>();
        if (getMapController() != null && pickupLatLng != null) {
            // The detailed map replaces the empty one only when the map controller and
            // pickupLatLng exist. The source, support-icon and origin properties below are added
            // in either case.
            eventProps = new HashMap<String, String>() {{
                put("suggestion_type", bookingState.getProperties().get("suggestion_type"));
                String selectionOption = bookingState.getProperties().get("pickup_selection_option");
                put("selection_option", selectionOption);
                // type_in_type is added only when the pickup was chosen by typing, the value that
                // onTypeInSelected records.
                if ("type in".equals(selectionOption)) {
                    put("type_in_type", bookingState.getTypeInType());
                }
                put("is_taxi_only", getMapController().isTaxiOnlyLocation(pickupLatLng) ? "True" : "False");
                via.rider.frontend.booking.location.GeocodedAddress.LocationType addressType = attachLocationSource().getLocationType(AddressType.PICKUP);
                if (addressType != null) {
                    put("google_location_type", addressType.name());
                }
            }};
        }
        eventProps.put("source", AppConfig.Kiosk.isKiosk() ? "kiosk" : "NULL");
        // tripSupportButton must already be set up, since its icon state is read without a null
        // check.
        eventProps.put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());

        if (originLatLng != null) {
            eventProps.put("origin_lat", String.valueOf(originLatLng.latitude));
            eventProps.put("origin_long", String.valueOf(originLatLng.longitude));
        }
        if (originPolygonId != null) {
            eventProps.put("origin_polygon_id", String.valueOf(originPolygonId));
        }
        AnalyticsLogger.logCustomProperty("requested ride - set pickup", MParticle.EventType.Other, eventProps);
    }

    public void loadPersonas() {
        PersonaInfo previousPersona = DeviceUtil.getPreviousPersona();
        PersonaInfo currentPersona = DeviceUtil.getCurrentPersona();
        // Runs only when both the previous and the current persona are known. Otherwise the method
        // does nothing.
        if (currentPersona != null && previousPersona != null) {
            bookingController.showProgress();
            proposalController10.setLoading(true);
            // The source screen is picked in order of priority. Active address entry gives
            // SetDropoff or SetPickup, then an accepted proposal gives WaitForRide, then an
            // in-ride state gives InRide, then a proposal gives Proposal, and anything else gives
            // NotAvailable.
            Screen sourceScreen = Screen.NotAvailable;
            if (getAddressController().isActive()) {
                sourceScreen = getAddressController().isDropoffMode() ? Screen.SetDropoff : Screen.SetPickup;
            } else if (getAcceptedProposalController().isActive()) {
                sourceScreen = Screen.WaitForRide;
            } else if (inRideController.isActive()) {
                sourceScreen = Screen.InRide;
            } else if (proposalController10.isActive()) {
                sourceScreen = Screen.Proposal;
            }

            // The switch is logged before the request, so it is recorded even if fetching personas
            // fails.
            DeviceUtil.logPersonaSwitch(previousPersona, currentPersona, sourceScreen, RideStatusHolder.getInstance().getStatus());
            // Fetches personas for the new persona id. On success the list goes to
            // onChoosePersona, the persona repository, the account views and the persona sync.
            // Booking and proposal loading are cleared on both paths.
            new GetPersonasRequest(getCredentials(), getCityId(), getClientDetails(), currentPersona.getPersonaId(), persona -> {
                bookingController.hideProgress();
                proposalController10.setLoading(false);
                onChoosePersona(persona.getPersonas());

                ViaRiderApplication.getInstance().getPersonaRepository().setPersonas(persona.getPersonas());
                showProfilePaymentView(true);
                PersonaSyncUtils.onPersonasUpdated();
            }, error -> {
                bookingController.hideProgress();
                proposalController10.setLoading(false);
                try {
                    // Rethrowing the error lets the catch clauses sort it by type. Auth errors go
                    // to AuthErrorHandler, and any other APIError opens an error dialog.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handle(this, e);
                } catch (APIError e) {
                    showError((Throwable) error, (DialogInterface.OnClickListener) null);
                }
            }).send();
        }
    }

    public boolean isEditingPickup() {
        // Returns false while the address controller or the bottom-sheet state is missing, so the
        // check is safe before they exist.
        if (getAddressController() == null || getBottomSheetState() == null) {
            return false;
        }
        return getAddressController().isEditingPickup();
    }

    /**
     * Clear destination related fields of activity
     */
    public void clearDestinationAddress() {
        logger2.debug("CHECK_ORIGIN_ADDRESS, clearDestinationAddress");
        destinationAddress = null;
        destinationName = null;
        destinationForProposal = null;
    }

    public void onTypeInSelected() {
        // A dropoff search takes priority over a pickup search when recording "type in". If
        // neither is active, type-in still starts but no selection option is recorded.
        if (bottomSheetController5.isDropoffSearchActive()) {
            bookingState.setDropoffSelectionOption("type in");
        } else if (bottomSheetController5.isPickupSearchActive()) {
            bookingState.setPickupSelectionOption("type in");
        }
        getAddressController().startTypeIn();
        getBottomSheetState().setSearchMode(true);
        updateSearchMode(getAddressController().getPickupState());
    }

    /**
     * Clear origin related fields of activity
     */
    public void clearOriginAddress() {
        logger2.debug("CHECK_ORIGIN_ADDRESS, clearOriginAddress");
        originAddress = null;
        originShortAddress = null;
        originName = null;
    }

    /**
     * Handles the ride-feedback details reply. The no-driver dialog is dismissed only while the
     * activity is not finishing. Non-empty feedback text is shown in a dialog whose button reports
     * the request failure, and a missing text is reported straight away.
     */
    private class RideFeedbackResponseListener2_10 implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse rideFeedbackDetailsResponse) {
            if (!isFinishing()) {
                if (noDriverDialog != null && noDriverDialog.isShowing()) {
                    noDriverDialog.dismiss();
                }
            }
            if (rideFeedbackDetailsResponse.getFeedbackText() != null && !TextUtils.isEmpty(rideFeedbackDetailsResponse.getFeedbackText())) {
                DialogUtils.showMessageWithButton(MapActivity.this, rideFeedbackDetailsResponse.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // reported with the class of this click listener
                        MapActivity.this.refreshAccount(new RequestFailureInvestigation(getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                MapActivity.this.refreshAccount(new RequestFailureInvestigation(RideFeedbackResponseListener2_10.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    public void onRideFeedbackFailed() {
        // The bottom dialog is dismissed only if the activity is not finishing and a dialog is
        // showing.
        if (!isFinishing()) {
            if (isDialogShowing()) {
                bottomDialog.dismiss();
            }
        }
        KeyboardUtils.hideKeyboard(this);
        // pendingFeedbackType is reset to 0, the progress dialog layout is shown, and then the
        // failure is reported under onRideFeedbackResultFailed.
        pendingFeedbackType = 0;
        showProgressLayout();
        refreshAccount(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResultFailed"));
    }

    protected void onSearchButtonClicked() {
        logger2.debug("BOOK_FLOW, no button 1");
        if (!bookingRetryPending) {
            bookingPending2 = false;
            // The popup is cleared after a 500 ms delay on the main thread rather than at once.
            ActivityUtil.scheduleOnMainThread(() -> showMapPopup((MapPopup) null), 500L);
            heartbeatRequired = true;
            logger2.debug("BOOK_FLOW, mIsSearchingForDriver = " + heartbeatRunning);
            // With no heartbeat running and no active booking, the proposal is treated as expired
            // and the user is told.
            if (!heartbeatRunning && !BookingStateManager.getInstance().isActive()) {
                showProposalExpiredDialog();
            }
        } else {
            logger2.debug("BOOK_FLOW, no button 1 - the popoup is not shown");
            isDropoffCheckPending = true;
        }
    }

    public void onSetPickUpClicked() {
        logger2.debug("onSetPickUp()");
        // Map listeners are attached before the pickup is read from the map centre.
        setupMapListeners();
        //Pickup Location
        LatLng pickupLatLng = getMapController().getCenterLocation();
        // The map centre is sent for validation before any zone checks, so it is validated in both
        // branches below.
        validateLocation(new GeoPoint(Double.valueOf(pickupLatLng.latitude), Double.valueOf(pickupLatLng.longitude)),
                new RequestFailureInvestigation(MapActivity.class, "onSetPickUp"));
        ManualSelectionZone manualSelectionWhitelistResponse;
        if (getMapController() != null) {
            manualSelectionWhitelistResponse = getMapController().getManualSelectionZone(getMapController().getCenterLocation());
        } else {
            manualSelectionWhitelistResponse = null;
        }
        // The zone id comes through resolveOrNull, so this field is null when no zone id can be
        // resolved for the point.
        originPolygonId = ObjectUtils.resolveOrNull(() -> getGoogleMapController().findAddress(pickupLatLng, true).getId());
        // Inside a manual-selection zone, the zone handler takes over and no pickup is set here.
        // Outside one, the old selection and proposal are cleared and the map centre becomes the
        // pickup.
        if (manualSelectionWhitelistResponse != null) {
            logger2.debug("onSetPickUp isPolygonManualSelectionWhitelistZone true");
            handleManualSelectionZone(manualSelectionWhitelistResponse);
        } else {
            logger2.debug("onSetPickUp isPolygonManualSelectionWhitelistZone false");
            manualSelection = null;
            currentProposal10 = null;
            this.pickupLatLng = getMapController().getCenterLocation();
            setOriginLatLng(getMapController().getCenterLocation(), "onSetPickup");

            logger2.debug("1CLICK_STEP2, Try to set pickup, onSetPickUp");

            // If the address view is still in a transition, pickup mode starts only after it ends
            // or is canceled. Both cases are handled, so the switch still happens when the
            // animation is interrupted.
            if (getAddressController().hasPendingTransition()) {
                getAddressController().addTransitionListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        super.onTransitionCancel(transition);
                        switchToPickupMode(false);
                    }

                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        super.onTransitionEnd(transition);
                        switchToPickupMode(false);
                    }
                });
            } else {
                switchToPickupMode(false);
            }
        }
        // With auto-open search enabled, the search bar opens right after the pickup is handled,
        // in either branch.
        if (AppConfig.Search.isAutoOpenSearchBarEnabled()) {
            onSearchPressed();
            logger2.debug("autoOpenSearchBarWhenDo was true, opening searchbar");
            onSearchButtonClicked();
        }
    }

    private void updateRideInfo(boolean isFocused) {
        String acceptedIssueText = getAcceptedProposalController().getAcceptedIssueText();
        // The view changes only when there is accepted-issue text. Otherwise the ETA text, layout
        // and pin stay as they were.
        if (!TextUtils.isEmpty(acceptedIssueText)) {
            logger2.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + acceptedIssueText);
            boolean isShared = getAcceptedProposalController().getSupplier() == RideSupplier.SHARED_TAXI;

            etaTextView.setText(acceptedIssueText);
            RideStatusHolder.getInstance().applyTextStyle(getBaseContext(), etaTextView);
            // A shared-taxi supplier shows the taxi hat in the ETA bubble and uses the shared-taxi
            // clock icon for the centre pin. Any other supplier hides the hat and uses the plain
            // clock.
            taxiHatLayout.setVisibility(isShared ? View.VISIBLE : View.GONE);
            int centerImage = isShared ? tcl.lyon.R.drawable.ic_pu_clock_st : tcl.lyon.R.drawable.ic_pu_clock;
            centerPinImage.setImageResource(centerImage);
            // The centre pin is hidden while the view is focused.
            centerPinImage.setVisibility(isFocused ? View.GONE : View.VISIBLE);
        }
    }

    private void logCameraPermissionResult(boolean isApproved){
        // Records the camera permission result for the current ride id as "approve" or "dismiss".
        AnalyticsLogger.logCustomProperty("camera_permission_result", MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(CurrentRide.getRideId().orElse(null)));
                    put("action", isApproved ? "approve" : "dismiss");
                }}
        );
    }

    @Override
    public void refreshMapListeners() {
        // Gives the map controller the current dropoff controller and bottom-sheet state. This
        // does nothing when the map controller is missing.
        if (getMapController() != null) {
            getMapController().setDropoffController(dropoffController8);
            getMapController().setBottomSheetState(getBottomSheetState());
        }
    }

    @Override
    public void refreshPricingBreakdown() {
        // Runs after the base refresh, so the map receives whatever breakdown the bottom-sheet
        // state holds once that refresh is done.
        super.refreshPricingBreakdown();
        getMapController().setPricingBreakdown(getBottomSheetState().getBreakdown());
    }

    // ---- members from MapActivity.11.java ----
    /*
     * Runs the rider's map screen: picking pickup and dropoff on the map, requesting ride proposals,
     * checking prescheduled rides, handling proposal deeplinks, asking for camera permission and
     * running a repeating heartbeat. Work is handed to several controllers and presenters reached
     * through fields and inherited getters, and this class decides which of their views are shown at
     * each step. prepareActivity branches on the inherited riderStatus, then marks the activity
     * prepared and centers the map at most once. Mutable flags such as isHeartbeatStarted,
     * isRidingHeartbeatEnabled, wasCenteredOnStart and bookingInProgress, plus pickupLatLng and
     * dropoffLatLng, are shared across these methods. API failures go through RideErrorListener, which
     * resets the UI before choosing a dialog by error type.
     */
    /*
     * The listener interfaces it implements route map, map-fragment, gesture, ride-flow and
     * help-center callbacks into this activity, so those callers depend on the activity being alive.
     */

    protected ActionBarController drawerToggle11;

    protected ProposalView driverBubble11;

    /**
     * Owns the passenger count, recenter, schedule and share buttons. Its passenger count is what
     * gets saved for pricing.
     */
    protected BottomControlsController bottomSheetController3_11;

    private boolean isActivityPrepared = false;

    protected boolean isPickupAddressAdded = true;

    protected boolean isDropoffAddressAdded = true;

    /**
     * Starts true, so only a later change from false to true restarts the heartbeat timer.
     */
    private boolean isRidingHeartbeatEnabled = true;

    /**
     * Holds a reference to this activity. It is run directly, once, by updateRidingHeartbeat.
     */
    private Runnable heartbeatRunnable11 = heartbeatRunnable;

    /**
     * An inner, non-static class, so it can call the activity's UI and heartbeat methods.
     */
    protected class RideErrorListener implements ErrorListener {

        /**
         * Resets the screen before any dialog appears: loading hidden, heartbeat stopped, proposal
         * and bottom-button clicks re-enabled, error shown in the top view.
         */
        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            stopHeartbeat();
            enableProposalClicks(true);
            getAddressController().onError(error);
            getBottomButtonsController().setButtonsEnabled(true);
            // Rethrow to dispatch on the concrete error type
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                // The dialog's button listener is empty, so pressing it only dismisses the dialog.
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), (dialog, which) -> { });
            } catch (APIError apiError) {
                // For any other API error, pressing the dialog button sends an extra heartbeat.
                showError(apiError, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat();
                });
            }
        }

    }

    /**
     * wasCenteredOnStart and wasMapTouched together gate the one-time centering at the end of
     * prepareActivity.
     */
    private boolean wasCenteredOnStart = false;

    private boolean wasMapTouched = false;

    /**
     * Gives the address resolver the text now in the pickup or dropoff field. Every other address
     * type, such as PRESCHEDULED_DROPOFF, gets null.
     */
    private AddressRequest addressProvider11 = new AddressRequest() {
        @Override
        public String getAddress(AddressType addressType) {
            switch (addressType) {
                case PICKUP:
                    return getPickupDropoffPresenter().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffPresenter().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Confirms the pickup and moves the screen to choosing a dropoff. It clears any old dropoff,
     * focuses the dropoff field, sets pickup to PICKUP_SET and dropoff to DROPOFF_NOT_SET, turns
     * pin and bottom button to DROPOFF, stops the heartbeat and re-enables the map. pickupLatLng
     * must be non-null, or the logging call throws NullPointerException.
     */
    public void switchToPickupMode(boolean updatePickupFields) {
        logger2.debug("1CLICK_STEP2, Hide dropoff suggestions list: set pickup");
        this.bottomSheetController.hideDropoffSuggestions();
        // The old dropoff is cleared through setDropOffAddress(null, ...) only when a dropoff
        // marker exists. The investigation tag names this path.
        if (getGoogleMapController().hasDropoffMarker()) {
            setDropOffAddress(null, true, new RequestFailureInvestigation(MapActivity.class, "setPickUp "));
        }
        logSetPickupEvent();
        clearDestinationAddress();
        logger2.debug("pickup set: " + pickupLatLng.toString());
        dropoffAddress = null;
        // 0 is View.VISIBLE.
        getPickupDropoffPresenter().setDescribeDropoffVisibility(0);
        getPickupDropoffPresenter().setDropoffClickable(true);

        getPickupDropoffPresenter().setDropoffHint(getString(tcl.lyon.R.string.dropoff_default_address));
        getPickupDropoffPresenter().setAddressType(AddressType.DROPOFF);
        // INVISIBLE hides the passenger count while keeping its layout space during dropoff
        // selection.
        bottomSheetController3_11.setPassengerCountVisibility(View.INVISIBLE);
        getGoogleMapController().setSelectedAddressType(AddressType.DROPOFF);
        getGoogleMapController().refreshPins();
        // Marker icons are refreshed for the current ride supplier before the dropoff marker is
        // reset.
        updateMarkerIcons(rideSupplier, null);
        getGoogleMapController().resetDropoffMarker();
        getPickupDropoffPresenter().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);

        logger2.debug("DROPOFF BLOCKED set dropoff state to false in setPickUp");
        getPickupDropoffPresenter().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);

        bottomSheetController.setDropoffSuggestionsVisible(false);
        updateMapPaddings(0);
        getPickupDropoffPresenter().setDropoffBlocked(false);
        getGoogleMapController().updateCameraPadding();
        getGoogleMapController().showPickupMarker(updatePickupFields, this);

        setPinType(PinType.DROPOFF);
        bottomSheetController3_11.setRecenterButtonVisibility(View.VISIBLE);
        refreshBottomViews();
        bottomSheetController3_11.setScheduleButtonVisibility(View.VISIBLE);
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.DROPOFF);
        stopHeartbeat();

        // mapFragment can be null here, so interaction is re-enabled only when it exists.
        if (mapFragment != null) {
            mapFragment.setInteractionEnabled(true);
        }

        logger2.debug("ADDRESS_ISSUES, setPickUp, origin = " + pickupAddress + ", originForProposal = " + originName +
                ", destination = " + destinationAddress + ", destinationForProposal = " + destinationForProposal);

    }

    /**
     * Refreshes the profile-payment view with the favorites list. When all profiles are opted in,
     * it asks for new proposals if the proposal view is visible and on-demand booking isn't
     * blocked, and separately if the expense-code view is visible. Both branches can run in the
     * same call.
     */
    public void showProfilePaymentView(boolean optInAll) {
        logger2.debug("PROFILES, showProfilePaymentView");
        this.bookingController_4.showProfilePayment(getFavoritesList(), false, optInAll);
        if (proposalController3 != null) {
            logger2.debug("CHECK_NEW_PROPOSAL, update proposal profile view");
            proposalController3.updateProfileView();
            if (proposalController3.isVisible() && optInAll && !featureToggleRepository.shouldBlockOnDemandBooking()) {
                logger2.debug("CHECK_NEW_PROPOSAL, switch profiles, request new proposals");
                requestProposal("showProfilePaymentView, switch profiles");
            }
        }

        if (expenseCodeMandatoryController4 != null && expenseCodeMandatoryController4.isVisible()) {
            if (optInAll) {
                logger2.debug("CHECK_NEW_PROPOSAL, update from expense profile view");
                KeyboardUtils.hideKeyboard(this);
                requestProposal("showProfilePaymentView, updates expenses");
            }
        }

    }

    /**
     * Does nothing when proposalController isn't set.
     */
    private void updateProposalControllerState(boolean show) {
        if (proposalController3 != null) {
            proposalController3.setShown(show);
        }
    }

    /**
     * Reports the result through callback. If the camera permission is already held it calls back
     * true at once. Otherwise it logs an impression and shows an explanation dialog: Continue goes
     * on to the system request, whose answer reaches callback through permissionHandler, and
     * Dismiss calls back false. Each choice is tracked after the callback path starts.
     */
    private void requestCameraPermission(@NonNull ActionCallback<Boolean> callback) {
        if (!PermissionHandler.hasPermissions(this, PermissionHandler.CAMERA_PERMISSIONS)) { // check permission
            AnalyticsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other,
                    new HashMap<String, String>() {{
                        // String.valueOf turns a null ride id into the text "null".
                        put("ride_id", String.valueOf(CurrentRide.getRideId().orElse(null)));
                    }});
            new AnnouncementDialog(MapActivity.this, ActionDialog.Type.QR_CODE_PERMISSION, new Announcement(123L, getString(tcl.lyon.R.string.qr_scan_permission_message), Arrays.asList(new AnnouncementButton[]{new AnnouncementButton(getString(tcl.lyon.R.string.dismiss), AnnouncementButtonAction.DISMISS, null), new AnnouncementButton(getString(tcl.lyon.R.string.continue_btn), AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null)}), null, getString(tcl.lyon.R.string.qr_scan_permission_title), true), new ActionDialog.Listener() {
                @Override
                public void onConfirm() {
                    requestPermissionWithCallback(callback);
                    logCameraPermissionResult(true);
                }

                @Override
                public void onDismiss() {
                    callback.call(false);
                    logCameraPermissionResult(false);
                }
            }).show();
        } else {
            callback.call(true);
        }
    }

    /**
     * Passes this activity, a fixed request code and the caller's callback to permissionHandler,
     * which delivers the result.
     */
    private void requestPermissionWithCallback(ActionCallback<Boolean> callback) {
        permissionHandler.requestPermission(MapActivity.this, 8, callback, PermissionHandler.CAMERA_PERMISSIONS);
    }

    /**
     * Hides the overlay views (the progress layout) before a heartbeat; the map, the ride views
     * and the suggestions stay as they are.
     */
    private void hideAllLayouts2() {
        for (View view : overlayViews) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Overlay views, the ride controller and the top view are always hidden. The suggestion lists
     * are hidden only when hideDropOff is true.
     */
    private void hideAllLayouts(boolean hideDropOff) {
        logger2.debug("Hide all layouts");
        for (View view : this.overlayViews) {
            view.setVisibility(View.GONE);
        }
        getRideController().setHidden(true);
        getAddressController().hideAddressEditor();
        // The map controller can be null, so clearing the map is guarded.
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearMap();
        }
        if (hideDropOff) {
            hideDropoffSuggestions();
            hidePickupSuggestions();
        }
    }

    public void setProfilePaymentEnabled(boolean enable) {
        logger2.debug("PROFILES, enableProfilePaymentView = " + enable);
        this.bookingController_4.setProfilePaymentEnabled(enable);
    }

    /**
     * Lint is suppressed because the location permission is checked inline. Without the permission
     * or a map controller, the call does nothing.
     */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        if (getGoogleMapController() != null && PermissionHandler.hasPermissions(this, PermissionHandler.LOCATION_PERMISSIONS)) {
            getGoogleMapController().setMyLocationEnabled(enabled);
        }
    }

    /**
     * Hiding is unconditional. Showing needs three things: the app-config flag, with false as
     * fallback, non-null WAV info, and a view state of PU_DO or NONE. For example, with the flag
     * true and WAV info present but the state PROPOSAL, showWav is false and the button stays
     * hidden.
     */
    public void showWavButton(boolean show) {
        if (!show) {
            this.bookingController_4.setWavButtonVisible(false);
        } else {
            boolean isWavButtonEnabledInAppConfig = ObjectUtils.resolveOrElse(() -> getConfigurationProvider().getAppConfigurationMap()
                    .shouldDisplayWavToggleInMap(), false);

            MapViewState viewState = getBottomButtonsController().getViewState();
            boolean isLocationSet = MapViewState.PU_DO.equals(viewState) || MapViewState.NONE.equals(viewState);

            WavInfo wavInfo = getWavInfo();

            if (this.bookingController_4 != null) {
                boolean showWav = isWavButtonEnabledInAppConfig &&
                        wavInfo != null && isLocationSet;
                logger2.debug("Show Wav button " + showWav);
                this.bookingController_4.showWavButton(showWav, wavInfo);
            }
        }
    }

    /**
     * Swipe and the toolbar indicator are switched together, so neither way can open the drawer
     * while it is disabled.
     */
    public void setDrawerEnabled(boolean enabled) {
        this.drawerLayout.setDrawerSwipeEnabled(enabled);
        this.drawerToggle11.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * Restarts the timer only when the flag goes from false to true, then stores the new flag. For
     * example, stored true and called with false: no restart, and the flag becomes false. A later
     * call with true restarts the timer. The runnable is started only on the first call.
     */
    private void updateRidingHeartbeat(boolean enabledNewHeartBeat) {
        logger2.debug("mIsEnabledRidingHeartbeat = " + isRidingHeartbeatEnabled);
        if (!isRidingHeartbeatEnabled && enabledNewHeartBeat) {
            restartHeartbeatTimer();
        }
        isRidingHeartbeatEnabled = enabledNewHeartBeat;
        if (isHeartbeatStarted) {
            //heartbeat is already running, no need to start another one
            return;
        }

        logger2.debug("startHeartBeat()");
        // run() runs the first beat at once on the calling thread. The flag below then blocks a
        // second start.
        heartbeatRunnable11.run();
        isHeartbeatStarted = true;
    }

    /**
     * Applies the same enabled state to the proposal clicks and the bottom buttons, skipping
     * whichever controller is null.
     */
    private void enableProposalClicks(boolean enable) {
        logger2.debug("CHECK_PRICING_BREAKDOWN, enableProposalClicks = " + enable);
        if (proposalController3 != null) {
            proposalController3.setClicksEnabled(enable);
        }
        if (getBottomButtonsController() != null) {
            getBottomButtonsController().setClickable(enable);
        }
    }

    /**
     * Each rider status prepares the screen differently. For NONE, and only when a sync was
     * requested, it resets to pickup selection and applies any deeplink. REQUESTED_RIDE only logs.
     * ACCEPTED_RIDE sends an important heartbeat and may show a deeplink conflict message. Every
     * status then marks the activity prepared and may center the map once.
     */
    private void prepareActivity(boolean didRequestSyncRideEvent) {
        logger2.debug(String.format("prepareActivity() -- %s", riderStatus));
        ProposalDeeplink deeplink = getDeeplinkFromIntent(getIntent());

        switch (riderStatus) {
            case NONE:
                if (didRequestSyncRideEvent) {
                    // Records when location selection began. The tracker later reports it in the
                    // pickup/dropoff event.
                    locationSelectionTracker.setStartTime(System.currentTimeMillis());
                    logger2.debug("IN_RIDE, hide in prepareActivity");
                    hideInRideViews();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().clearRoute();
                    }
                    resetRideViews();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().clearMarkers();
                    }
                    bottomSheetController3_11.setScheduleButtonVisibility(View.GONE);
                    bottomSheetController3_11.setShareButtonVisibility(View.GONE);
                    bottomSheetController3_11.setPassengerCountVisibility(View.VISIBLE);

                    boolean hasUserLocation = getGoogleMapController() != null
                            && getGoogleMapController().isUserLocationAvailable();
                    // The recenter button is INVISIBLE only when there is no user location and the
                    // location-button feature is off. Otherwise it is VISIBLE.
                    bottomSheetController3_11.setRecenterButtonVisibility((!hasUserLocation && !BuildFeatures.LocationButton.isEnabled())
                            ? View.INVISIBLE
                            : View.VISIBLE);

                    setPinType(PinType.PICKUP);
                    refreshBottomViews();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().setSelectedAddressType(AddressType.PICKUP);
                        getGoogleMapController().refreshPins();
                    }
                    setPinType(PinType.PICKUP);
                    logger2.debug("1CLICK_STEP2, set pickup controller prepare activity");
                    this.bottomSheetController.preparePickup();
                    // The deeplink is applied after pickup is prepared and before the PICKUP
                    // button type and focus are set.
                    if (deeplink != null) {
                        handleDeeplink(deeplink);
                    }
                    getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
                    getPickupDropoffPresenter().setAddressType(AddressType.PICKUP);
                    getPickupDropoffPresenter().refreshViews();
                    updateAddressBar();

                    if (getOnboardingController() != null) {
                        getOnboardingController().show();
                    }
                } else {
                    logger2.debug(String.format("prepareActivity() -- %s break", riderStatus));
                }
                break;

            case REQUESTED_RIDE:
                logger2.debug("1CLICK_STEP2, rider status = REQUESTED_RIDE");
                break;

            case ACCEPTED_RIDE:
                logger2.debug("1CLICK_STEP2, rider status = ACCEPTED_RIDE");
                sendImportantHeartbeat(isDuringRide());
                logger2.debug("prepareActivity sending important hearbeat");

                // Needs a valid deeplink and the ride-status extra. The extra is removed after it
                // is read, so a later prepareActivity call doesn't repeat the message.
                // Enum.valueOf throws for a name it doesn't know.
                if (deeplink != null && deeplink.isValid() && getIntent().hasExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA")) {
                    PendingRideStatus pendingRideStatus = PendingRideStatus.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA"));
                    getIntent().removeExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA");

                    if (pendingRideStatus != null) {
                        if (PendingRideStatus.ACCEPTED.equals(pendingRideStatus)) {
                            showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_pickup_msg));
                            // This break leaves the whole switch, so only the ACCEPTED message is
                            // shown.
                            break;
                        }
                        if (PendingRideStatus.BOARDED.equals(pendingRideStatus)) {
                            showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_ride_msg));

                        }
                    }
                }
                break;

            default:
                break;
        }

        logger2.debug("SEARCHING MADDNESS mIsActivityPrepared = true");
        // Set for every rider status, including those that only log.
        isActivityPrepared = true;


        // True only when the presenter exists, is shown and has no pickup set yet.
        boolean isInPuNotSetMode = getPickupDropoffPresenter() != null
                && getPickupDropoffPresenter().isViewVisible()
                && getPickupDropoffPresenter().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_NOT_SET;


        logger2.debug("CHECK_CURRENT_LOCATION, prepareActivity, mWasCenteredOnStartLocation = " +
                wasCenteredOnStart + ", mWasMapTouched = " + wasMapTouched + ", isInPuNotSetMode = "
                + isInPuNotSetMode + ", googleMapController = " + getGoogleMapController());
        // Centers only if nothing has centered or touched the map, pickup isn't set, a map
        // controller exists and there is no deeplink. The saved current-location extras are
        // removed first.
        if (!wasCenteredOnStart && !wasMapTouched && isInPuNotSetMode
                && getGoogleMapController() != null && deeplink == null) {
            logger2.debug("CHECK_CURRENT_LOCATION, prepareActivity, centerOnStartLocation");

            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");
            this.centerOnStartLocation();
        }
        // Set even when no centering happened, so later calls never center on the start location.
        wasCenteredOnStart = true;
    }

    /**
     * The first call sets bookingStarted. Later calls return early, so the flag ends true however
     * often this runs.
     */
    @Override
    public void onActivityStopped() {
        if (bookingStarted) {
            return;
        }

        bookingStarted = true;
    }

    /**
     * The argument only sets marker visibility. The map is then redrawn and the camera moved to
     * getCenterPosition(). Without a map controller, nothing happens.
     */
    public void updateMapControls(boolean updateMarkerIcons) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setMarkersVisible(updateMarkerIcons);
            getGoogleMapController().redraw();
            getGoogleMapController().moveCamera(this.getCenterPosition());
        }
    }

    /**
     * An expanded proposal panel is first collapsed with a delayed transition on rideFlowLayout.
     * proposalController then expands or collapses, and the trip controller is set to PROPOSAL
     * either way before the layout is updated.
     */
    public void setProposalVisible(boolean visible) {
        if (proposalController3.isExpanded()) {
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(tcl.lyon.R.id.rideFlowLayout));
            proposalController3.collapse();
        }
        if (visible) {
            proposalController3.expand();
        } else {
            proposalController3.collapse();
        }
        this.dropoffController.setViewState(MapViewState.PROPOSAL);
        updateMapPaddings(0);
    }

    /**
     * Showing needs a concession toggle with a non-null id and showOnMap exactly TRUE (a null
     * Boolean counts as false), plus a view state of PU_DO or NONE. When updateVisibility returns
     * true, bottom padding is reset, and when showing, the map is recentered if present. The
     * checked state is restored from shared preferences.
     */
    public void setTicketToggleVisible(boolean visible) {
        if (visible) {
            boolean shouldShowTicketToggle = false;
            ConcessionToggle conToggle = ObjectUtils.resolveOrNull(
                    () -> getConfigurationProvider().getAppConfigurationMap().getConcessionToggle());
            if (conToggle != null && conToggle.getConcessionId() != null
                    && Boolean.TRUE.equals(conToggle.getShowOnMap())) {
                shouldShowTicketToggle = true;
            }
            MapViewState viewState = getBottomButtonsController().getViewState();
            boolean isLocationSet = MapViewState.PU_DO.equals(viewState) || MapViewState.NONE.equals(viewState);

            boolean displayTicketToggle = shouldShowTicketToggle && isLocationSet;
            logger2.debug("Show Ticket Toggle button " + displayTicketToggle);

            if (ticketToggleButton.updateVisibility(
                    displayTicketToggle ? View.VISIBLE : View.GONE)) {
                updateMapPaddings(0);
                if (getGoogleMapController() != null) {
                    centerOnStartLocation();
                }
            }
            if (displayTicketToggle) {
                boolean isChecked = TicketToggleSharedPrefs.Companion.getInstance(getApplicationContext()).isChecked();
                ticketToggleButton.setChecked(isChecked);
            }
        } else {
            if (ticketToggleButton.updateVisibility(View.GONE)) {
                updateMapPaddings(0);
            }
        }
    }

    /**
     * Clears proposalId, then follows one of three paths. Offline, a dialog re-enables map and
     * top-view interaction. With both coordinates set, it logs the selection, fetches validation,
     * then disables the address views and resolves the dropoff address. With a coordinate missing,
     * it only re-enables top-view clicks.
     */
    private void requestPrescheduledRideValidation(boolean enableTopViewNext) {
        proposalId = null;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                enableMapInteraction();
                logger2.debug("requestPrescheduledRideValidation, Enable top view clicks 23");
                enableTopViewClicks();
            });
        } else {
            logger2.debug("requestPrescheduledRideValidation()");
            if (pickupLatLng != null && dropoffLatLng != null) {
                getPickupDropoffPresenter().setLoading(true);
                // Old pricing breakdown data is dropped before the current passenger count is
                // saved.
                pricingBreakdownRepository.drop();
                pricingBreakdownRepository.savePassengersCount(bottomSheetController3_11.getPassengerCount());

                locationSelectionTracker.setLocations(getPickupDropoffPresenter(), pickupLatLng, dropoffLatLng);
                locationSelectionTracker.setPassengerCount(passengerCount);
                Map<String, String> event = locationSelectionTracker.toEventProperties();
                // Stored as "true" or "false" depending on whether a deeplink is pending.
                event.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));

                // Outside kiosk builds, the text "NULL" is sent, not a missing value.
                event.put("source", BuildFeatures.Kiosk.isEnabled() ? "kiosk" : "NULL");

                Integer originPolygonId = this.originPolygonId;
                if (originPolygonId != null) {
                    event.put("origin_polygon_id", String.valueOf(originPolygonId));
                }

                Integer destinationPolygonId = this.destinationPolygonId;
                if (destinationPolygonId != null) {
                    event.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
                }

                AnalyticsLogger.logCustomProperty("requested ride - set pickup and drop off", MParticle.EventType.Transaction, event);

                // Both address-added flags are copied from the tracker after its locations are
                // set, so they match this request.
                isPickupAddressAdded = locationSelectionTracker.isPickupAddressAdded();
                logger2.debug("requestPrescheduledRideValidation, add pickup address = " + isPickupAddressAdded + "; " + pickupLatLng);
                isDropoffAddressAdded = locationSelectionTracker.isDropoffAddressAdded();
                logger2.debug("requestPrescheduledRideValidation, add dropoff address = " + isDropoffAddressAdded + "; " + dropoffLatLng);

                withCredentials(validationResult -> {
                    logger2.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 6");
                    this.disablePickupDropoffViews();
                    // The route loader is shown only when no booking flow is in progress, and also
                    // when bookingFlow is null.
                    if (bookingFlow == null || !bookingFlow.isInProgress()) {
                        showProgressLayout();
                    }
                    // Resolution continues in PrescheduledDropoffCallback, which gets this
                    // activity and the validation result. addressProvider supplies the current
                    // field text.
                    resolveAddress(new ResolveAddressRequest(dropoffLatLng, AddressType.PRESCHEDULED_DROPOFF, false, new PrescheduledDropoffCallback(this, validationResult)), addressProvider11);
                });
            } else {
                logger2.debug("requestPrescheduledRideValidation, Enable top view clicks 2");
                enableTopViewClicks();
            }
        }
    }

    /**
     * Each controller is switched only when present.
     */
    private void setControllersEnabled(boolean enable) {
        if (rideProposalController != null) {
            rideProposalController.setEnabled(enable);
        }
        if (this.pickupDropoffController != null) {
            this.pickupDropoffController.setEnabled(enable);
        }
    }

    /**
     * During a ride, it shows a pickup or in-ride message. When neither the proposal layout (0 is
     * View.VISIBLE) nor the controller is visible, it applies the link's pickup. Otherwise an
     * existing proposal blocks the link with a message. A showing driver bubble is closed, booking
     * and proposal state reset, and then the pickup applied. In any other case nothing happens.
     */
    private void handleDeeplink(@NonNull ProposalDeeplink deeplink) {
        if (deeplink != null && deeplink.isValid()) {
            if (isDuringRide()) {
                if (getRideController() != null && getRideController().isInPickup()) {
                    showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_pickup_msg));
                } else {
                    showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_ride_msg));
                }
            } else if (findViewById(tcl.lyon.R.id.describe_proposal_layout).getVisibility() != 0 && !proposalController3.isVisible()) {
                applyDeeplinkPickup(deeplink);
            } else {
                if (this.proposalController3.hasProposal()) {
                    showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_already_in_proposal_msg));
                } else if (driverBubble11 != null && driverBubble11.isShowing()) {
                    driverBubble11.close();
                    bookingInProgress = false;
                    getBottomButtonsController().reset();
                    resetProposal();
                    applyDeeplinkPickup(deeplink);
                }


            }
        } else { // if the link format is wrong
            showDeeplinkMessage(getString(tcl.lyon.R.string.deeplinking_wrong_link_msg));
        }
    }

    /**
     * Only logs analytics. ride_id is "NULL" when there is no ride. ride_status is sent only when
     * in a ride with a ride id and a non-null status.
     */
    @Override
    public void onHelpCenterClick() {
        AnalyticsLogger.logCustomProperty("help_center_click", MParticle.EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("ride_id", CurrentRide.getRideId().isPresent() ? String.valueOf(CurrentRide.getRideId().orElse(null)) : "NULL");
                        put("ride_status", (MapActivity.this.isDuringRide() && CurrentRide.getRideId().isPresent() && RideStatusHolder.getInstance().getStatus() != null) ? RideStatusHolder.getInstance().getStatus().name() : "NULL");
                        put("origin", "live_support");
                    }
                });
    }

    // ---- members from MapActivity.12.java ----
    /*
     * Runs the rider's map booking screen: choosing pickup and dropoff, showing a ride proposal,
     * handling deep-linked destinations, placing calls and sending feedback email. The location fields
     * (origin, destination, pickup and dropoff points and stops), `currentProposal`, `rideState` and
     * `addressType` are shared state. Methods such as `resetDropoff` and `setDeeplinkDropoff` rewrite
     * these fields and then drive the map, address, bottom-button, steps and suggestion controllers
     * from them. Heartbeat failures go first to the ride and map controllers and then to the central
     * error handler, and an auth failure stops the heartbeat. Analytics events are built from the
     * current ride and route state.
     */
    /*
     * Adds map booking behaviour on top of address search and acts as the route, suggestion, address
     * lookup, map bounds and activity callback for its controllers.
     */

    protected LocationButtonsController locationButtonsController;

    protected BookingStepsController stepsController;

    protected BottomButtonsController bookingController12;

    private RouteTasksController bannerController12;

    protected via.rider.components.LoadingDialog loadingDialog12;

    protected via.rider.components.LoadingDialog progressDialog;

    private AddressDialog pendingRequest12;

    private String lastAddressQuery;

    protected RideStop pickupStop;

    protected RideStop dropoffStop;

    /**
     * Filled together with `lastKnownLatLng` by the `resolveDropoffPosition` callback in
     * `resetDropoff`.
     */
    private LatLng mapCenter;

    protected RideProposal currentProposal12 = null;

    /**
     * First-entry flag. The first connected callback that has a session clears it and runs the
     * full prepare and account refresh. Later callbacks only refresh ride state.
     */
    private boolean autoHeartbeat = true;

    /**
     * Overwritten on every `sendImportantHeartbeat` call with that call's argument.
     */
    private boolean destinationNotificationExpected = true;

    // Supplies the current pickup/dropoff text for geocoding requests
    private AddressRequest addressProvider12 = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            // Any type other than PICKUP or DROPOFF yields null, so no text is supplied for it.
            switch (type) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Passes each heartbeat error to the ride controller and the map controller, skipping either
     * one when it is null, and then to the central handler.
     */
    private class HeartBeatErrorListener12 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            if (getRideController() != null) {
                getRideController().onHeartbeatError(e);
            }
            if (getMapController() != null) {
                getMapController().onHeartbeatError(e);
            }

            // The handler reports an error by throwing. An auth error stops the heartbeat before
            // it is handed to the auth handler, so no more heartbeats are sent while it is
            // handled. Every other throwable is only logged, so nothing escapes the listener.
            try {
                ErrorHandler.handle(MapActivity.this, e);
            } catch (AuthError ae) {
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, ae);
            } catch (TException te) {
                logger.error("MapActivity.OnHeartBeatError TException: " + te.getMessage());
            } catch (Throwable t) {
                logger.error("MapActivity.OnHeartBeatError Exception: " + t.getClass().toString() + ": " + t.getMessage());
            }
        }
    }

    /**
     * Returns the screen from a route or proposal view to picking a dropoff. It clears map
     * overlays, switches the selection to DROPOFF, restores the pickup label and clears the
     * dropoff. For a user-initiated reset with a previous dropoff, it freezes gestures while that
     * position is resolved. It ends by restarting the heartbeat and refreshing booking state.
     */
    protected void resetDropoff(boolean isUserInitiated) {
        // Removes the route, walking paths, proposal markers, ETA bubbles and station markers that
        // a proposal left on the map.
        if (getMapController() != null) {
            getMapController().removeRoute();
            getMapController().removeWalkingPaths();
            getMapController().removeProposalMarkers();
            getMapController().removeEtaBubbles();
            getMapController().removeStationMarkers();
        }
        dropoffFromSuggestion = false;

        setPinsVisible(true);
        configureInfoWindow();
        logger.debug("PADDING, reset map padding in dropoff");
        dropoffPaddingReset = false;
        // Drops any extra top padding that `showOriginAndDestination` added.
        updateMapPadding(0);
        hideAllLayouts(false);
        bookingController12.reset();

        logger.debug("BOOK_FLOW, resetDropOff, prev button type = " + getBottomButtonsController().getButtonType());

        logger.debug("BOOK_FLOW, cancel timer 3");
        proposalController10.cancelTimer();

        logger.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        // When no bottom sheet controller exists yet, `setupConcessionToggle` runs before
        // `showSuggestions` uses one.
        if (bottomSheetController5 == null) {
            setupConcessionToggle();
        }

        // Picking a suggestion moves the camera to that point.
        bottomSheetController5.showSuggestions(getMapController().getMap(), pickupStop, getMapController().getPickupMarker(), latLng -> {
            getMapController().moveCameraTo(latLng);
        });

        // Set before `refreshTopView` so the top view is drawn for the no-ride state.
        rideState = RideState.NONE;

        refreshTopView();

        getBottomButtonsController().setButtonType(BottomButtonsController.ButtonType.DROPOFF);

        locationButtonsController.update(getAddressMode(), true, false);

        if (originLatLng != null) {
            getMapController().centerOn(originLatLng);
        }

        // The type must be DROPOFF before `setLocation` below reads `getActiveAddress()`.
        setAddressType(LocationSelectionState.DROPOFF);
        getAddressController().selectAddressType(AddressType.DROPOFF);
        // A previous dropoff point is reapplied to the active address before `clearDropoff` below
        // wipes the dropoff text.
        if (dropoffLatLng != null) {
            logger.debug("resetDropOff() latLng: " + dropoffLatLng.latitude + "," + dropoffLatLng.longitude);
            setLocation(dropoffLatLng, getActiveAddress());
        }

        getAddressController().resetView();

        getAddressController().clearDropoff();
        getAddressController().setSelectedIndex(0);
        getAddressController().setClickable(true);

        logger.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        bottomSheetController5.showSuggestions(getMapController().getMap(), pickupStop, getMapController().getPickupMarker(), latLng -> {
            getMapController().moveCameraTo(latLng);
        });

        // Keeps the pickup label filled. It uses the cached address when there is one; otherwise
        // it reverse-geocodes the pickup point, passing whether the service area at the camera
        // counts as inside, and the result sets the pickup location.
        if (pickupLatLng != null) {
            if (!TextUtils.isEmpty(pickupAddress)) {
                getAddressController().setPickupAddress(pickupAddress);
            } else {
                QuoteListener pickupListener =
                        quote -> {
                            logger.debug("GEOCODER_CHECK, resetDropOff, setLocation: PU = " + quote.getName());
                            setOriginAddress(quote);
                        };
                resolveAddress(
                        new ResolveAddressRequest(pickupLatLng, AddressType.PICKUP, isManualWhitelisted(getServiceAreaAtCamera()), pickupListener), addressProvider12);
            }
        }

        setBookingSource(ProviderType.VIA);

        getMapController().setActiveAddressType(AddressType.DROPOFF);
        getMapController().refreshMarkers();

        getAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);

        // Only a user-initiated reset with a known previous dropoff marks the dropoff as unset,
        // disables map gestures and resolves the dropoff position, logging any mismatch between
        // the two returned points. Otherwise the steps are made visible, since 0 equals
        // `View.VISIBLE`.
        if (dropoffLatLng != null && isUserInitiated) {
            logger.debug("1CLICK_STEP2, state = resetDropoff");

            logger.debug("DROPOFF BLOCKED set dropoff state to false in resetDropOff");
            logger.debug("BOOK_FLOW, disableGestures 1");
            getAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);

            getMapController().disableGestures();
            getMapController().resolveDropoffPosition(dropoffLatLng, (x, y) -> {
                mapCenter = x;
                lastKnownLatLng = y;
                logDropoffLatLngMismatch(x, y);
            });
        } else {
            stepsController.setStepsVisibility(0);
        }
        // Cleared last because the steps above still read `dropoffLatLng`. Clearing the deep link
        // stops it from being applied again.
        dropoffLatLng = null;
        proposalDeeplink = null;

        // restart heartbeat after selection assignment
        logger.debug("resetDropoff - calling restartHeartBeat()");
        restartHeartBeat2();
        // Runs after the heartbeat restart so that booking state and map layout reflect the reset
        // selection.
        updateBookingState();
        resetMapLayout();
    }

    /**
     * Stores whether this heartbeat may produce a destination notification, marks the heartbeat
     * active and sends one heartbeat at once instead of waiting for the next cycle.
     */
    protected void sendImportantHeartbeat(boolean mightGenerateDestinationNotification) {
        destinationNotificationExpected = mightGenerateDestinationNotification;
        heartbeatActive = true;
        logger.debug("sendImportantHeartbeat sending Heartbeat");
        onSingleHeartbeat();
    }

    /**
     * Dismisses a progress dialog that is still showing before creating the new one, so the field
     * refers only to the visible dialog.
     */
    private void showProgressDialog(@NonNull String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissDialog();
        }
        progressDialog = DialogUtils.showProgressDialog(this, message);
    }

    /**
     * Chooses the info view for a tapped marker, in priority order. The vehicle marker of an
     * accepted ride gets refreshed ride info in `contentView`. The destination marker, while
     * `destinationMarkerVisible` is set, gets `mapOverlayView`. With an accepted ride near the
     * passengers marker's position, any marker gets `passengersBubble`. Otherwise the result is
     * null.
     */
    protected View markerInfoView(Marker marker) {
        if (marker != null) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());

            if (getMapController().getVehicleMarker() != null) {
                if (getMapController().getVehicleMarker() != null && marker.getId().equals(getMapController().getVehicleMarker().getId()) && getAcceptedProposalController().isRideAccepted()) {
                    updateRideInfo(getAcceptedProposalController().getAcceptedRide());
                    mapWrapperLayout.attachInfoView(marker, contentView);
                    return contentView;
                }
            }
            if (getMapController().getDestinationMarker() != null && marker.getId().equals(getMapController().getDestinationMarker().getId()) && destinationMarkerVisible) {
                mapWrapperLayout.attachInfoView(marker, mapOverlayView);
                return mapOverlayView;
            }
            if (getAcceptedProposalController().isRideAccepted() && isNearPassengers(getMapController().getPassengersMarker().getPosition())) {
                mapWrapperLayout.attachInfoView(marker, passengersBubble);
                return passengersBubble;
            }
        }
        return null;
    }

    protected void setProposalLoading(boolean loading) {
        proposalController10.setLoading(loading);
    }

    /**
     * Builds a feedback email from the stored credentials, the address and device info. The
     * callback hides the progress indicator and starts the email intent, and shows a long toast
     * when no app can handle it.
     */
    private void sendFeedback(String emailAddress) {
        logger.debug("Send Feedback. emailAddress = " + emailAddress);
        EmailUtil.sendFeedbackEmail(credentialsRepository.getCredentials(), emailAddress, getAppVersion(), intent -> {
            setLoading(false);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        getString(tcl.lyon.R.string.couldnt_start_email_app),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Changes labels only when no proposal, accepted proposal or expense code flow is active. If
     * the pickup is not yet set, the origin label is reset; once it is set, the destination label
     * is reset.
     */
    @Override
    public void resetFavoriteLabels() {
        super.resetFavoriteLabels();

        if (!proposalController10.isActive() && !getAcceptedProposalController().isActive() && !getExpenseCodeController().isActive()) {

            if (getAddressController().getPickupState() != PickupDropoffPresenter.PickupState.PICKUP_SET) {
                logger.debug("CHECK_MPARTICLE, reset original fav label");
                originFavoriteLabel9 = "N/A";
            } else {
                logger.debug("CHECK_MPARTICLE, reset destination fav label");
                destinationFavoriteLabel = "N/A";
            }
        }
    }

    /**
     * Moves one step forward or back from the current one, for example from step 2 to step 3 or
     * step 1; the allowed range is left to `setStep`. When there is no steps controller, nothing
     * happens.
     */
    public void adjustStep(boolean nextStep) {
        if (stepsController != null) {
            int currentStep = stepsController.getCurrentStep();
            if (nextStep) {
                stepsController.setStep(currentStep + 1, true, false);
            } else {
                stepsController.setStep(currentStep - 1, true, false);
            }
        }
    }

    /**
     * A null or empty number shows nothing. Confirming tracks a "success" call event and places
     * the call, and cancelling tracks "fail".
     */
    private void showCallDialog(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            DialogUtils.showMessageWithButtons(this,
                    getString(tcl.lyon.R.string.generic_call_dialog_text, phoneNumber),
                    getString(tcl.lyon.R.string.call_driver_positive),
                    (di, i) -> {
                        AnalyticsTracker.getInstance().logEvent(new CallEvent(getCurrentStateName(), "success", phoneNumber));
                        makeGenericCall(phoneNumber);
                    },
                    getString(tcl.lyon.R.string.cancel),
                    (di, i) -> {
                        logger.debug("Generic call: negative click " + phoneNumber);
                        AnalyticsTracker.getInstance().logEvent(new CallEvent(getCurrentStateName(), "fail", phoneNumber));
                    },
                    false);
        }
    }

    /**
     * Holds the two outcomes that `confirmBookingOption` reports back, continuing or cancelling.
     */
    protected interface ActionCallbackPair12 {
        void onProceed();
        void onCancel();
    }

    /**
     * Suggestions are refreshed, and the bottom buttons shown, only once the address controller is
     * ready; with an accepted ride the buttons stay hidden. The proposal is shown and the button
     * type follows `addressType` in every case.
     */
    @Override
    public void onBookingResumed(boolean createRide) {
        if (getAddressController().isReady()) {
            bottomSheetController5.refreshSuggestions(latLng -> {
                getMapController().moveCameraTo(latLng);
            });
            if (!getAcceptedProposalController().isRideAccepted()) {
                getBottomButtonsController().setVisible(true);
            }
        }
        setProposalVisible(true);
        getBottomButtonsController().setButtonType(addressType.equals(LocationSelectionState.DROPOFF) ? BottomButtonsController.ButtonType.DROPOFF : BottomButtonsController.ButtonType.PICKUP);
    }

    /**
     * On reconnect, sends one heartbeat at once; it is flagged as possibly producing a destination
     * notification only during a ride. A failure investigation is then requested for this screen.
     */
    @Override
    public void onInternetConnected(via.rider.eventbus.event.InternetConnectedEvent event) {
        super.onInternetConnected(event);
        logger.debug("RIDER_PROFILE, BOOK_FLOW, onInternetConnected()");
        logger.debug("onInternetConnected sending important hearbeat isDuringRide()=" + isDuringRide());
        sendImportantHeartbeat(isDuringRide());

        refreshAccount(new RequestFailureInvestigation(MapActivity.class, "onInternetConnected"));
    }

    /**
     * With the call permission, `ACTION_CALL` dials `tel:` plus the number directly; without it,
     * `ACTION_DIAL` only opens the dialer with the number filled in.
     */
    @SuppressLint("MissingPermission")
    private void makeGenericCall(String phoneNumber) {
        logger.debug("Generic call: making call to " + phoneNumber);
        debouncer.requestPermission(this, 4, (hasPermission) -> {
            Intent callIntent = new Intent(hasPermission ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }, PermissionHandler.CALL_PHONE_PERMISSIONS);
    }

    /**
     * Zooms to show the origin and destination and adds top padding so the origin marker and
     * bubble are not hidden. The padding depends on the heading: for headings under 90 degrees the
     * bubble height is added to the marker height. Example: marker 60 px, bubble 40 px tall and
     * 120 px wide, buttons 80 px, so offset is max(60, 80) = 80. A 30 degree heading gives 100 -
     * 80 = 20, 120 degrees gives 60 - 80 = -20, and exactly ±90 keeps 0.
     */
    public void showOriginAndDestination(LatLng destination) {
        logger.debug("CHECK_DO_ISSUE, showOriginAndDestination");
        getBottomButtonsController().setPickupDropoffButtonsClickable(false);
        autocompleteZoomMode = false;
        getMapController().setBoundsListener(this);

        int markerHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), tcl.lyon.R.drawable.marker_origin, null).getIntrinsicHeight();
        int additionalTopPadding = 0;

        // Measuring with 0 specs (UNSPECIFIED) gives the bubble's own size even before it has been
        // laid out, and the height and width below are read from that measurement.
        passengersBubble.measure(0, 0);
        int bubbleHeight = passengersBubble.getMeasuredHeight();
        int bottomButtonsHeight = getBottomButtonsHeight();
        int offset = Math.max(passengersBubble.getMeasuredWidth() / 2, bottomButtonsHeight);

        double heading;
        if (originLatLng != null && destination != null) {
            heading = SphericalUtil.computeHeading(originLatLng, destination);
        } else {
            heading = 0;
        }

        if (Math.abs(heading) < 90) {
            markerHeight += bubbleHeight;
            additionalTopPadding = markerHeight - offset;
        } else if (Math.abs(heading) > 90) {
            additionalTopPadding = markerHeight - offset;
        }

        logger.debug("AUTOCOMPLETE_ZOOM, heading = " + heading + ", additionalTopPadding = " + additionalTopPadding + ", offset = " + offset);
        updateMapPadding(additionalTopPadding);
        stepsController.setStepsVisibility(View.GONE);

        stepsController.setHeaderVisibility(View.GONE);
        getMapController().showDropoffMarker(destination);
        getAddressController().setExpanded(true);

        showRideLayout();

        // The pickup selection is cleared whether the zoom animation finishes or is cancelled.
        getMapController().zoomToRoute(originLatLng, destination, offset, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                logger.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd cancel");
                clearPickupSelection();
            }

            @Override
            public void onFinish() {
                logger.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd finish");
                clearPickupSelection();
            }
        });
    }

    /**
     * Logs a dropoff mismatch event with an A/B delay value (300 when no variant is set) and shows
     * the alert flag as true only when a destination address was given.
     */
    private void logMismatchProposal(String destinationAddress) {
        int delayResetDropoffAnim = new ABTestingRepository(ViaRiderApplication.getInstance()).getABIntegerVariable("delay_reset_dropoff_anim", 300);
        AnalyticsLogger.logCustomProperty("set_dropoff_latlng_mismatch_proposal", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("show_mismatch_alert", String.valueOf(destinationAddress != null));
                put("destination_address", destinationAddress);
                put("lp_delay_reset_dropoff_anim", String.valueOf(delayResetDropoffAnim));
            }
        });
    }

    @Override
    public void onStateChanged(boolean isExpanded) {
        super.onStateChanged(isExpanded);
        // Runs after the superclass handling, so the map overlay is hidden on every state change.
        hideMapOverlay();
    }

    /**
     * Opens the favourite picker with request code 5, passing action 1, the address type, the
     * current location and a flag saying it was opened from suggestions, with a slide-up
     * animation.
     */
    private void openFavoritePicker(int favoriteAddressType) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        intent.putExtra("extra.favorite.action", 1);
        intent.putExtra("extra.favorite.address.type", favoriteAddressType);
        if (getLastKnownLocation() != null) {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getLastKnownLocation().getLat());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getLastKnownLocation().getLng());
        }
        intent.putExtra("extra.start.from.suggestions.bar", true);
        startActivityForResultWithAnimation(intent, 5, tcl.lyon.R.anim.start_activity_slide_up, tcl.lyon.R.anim.activity_hold);
    }

    /**
     * Takes the deep link out of the intent and removes the extra, so handling the same intent
     * again does not reapply it. When the extra is absent, the stored `proposalDeeplink` is
     * returned, which may be null.
     */
    private ProposalDeeplink getDeeplinkFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("proposal_deeplink_extra")) {
            proposalDeeplink = intent.getParcelableExtra("proposal_deeplink_extra");
            intent.removeExtra("proposal_deeplink_extra");
        }
        return proposalDeeplink;
    }

    /**
     * On proceed, the booking progress is always dismissed. When offline, a no-connection dialog
     * is shown and `bookingInProgress` is left unchanged; when online, the flag is cleared. On
     * cancel, the accepted proposal is cancelled with no argument.
     */
    private void handlePostBookOption(@NonNull BookingOption option) {
        confirmBookingOption(option, "post_book", new ActionCallbackPair12() {
            @Override
            public void onProceed() {
                hideProgressLayout2();
                if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                    DialogUtils.showAlert(MapActivity.this);
                    return;
                }
                bookingInProgress = false;
            }

            @Override
            public void onCancel() {
                onCancelAcceptedProposal(null);
            }
        }, true);
    }

    protected void updateProposalView(String originAddress, String destinationAddress) {
        // Computed before binding and passed to `bind` together with the current proposal, stops,
        // offset and points; the map is attached only when a map controller exists.
        boolean hasProposal = proposalController10 != null && proposalController10.getProposal() != null;
        // With more than one display, the top offset replaces the status bar height
        int topOffset = DeviceUtil.getDisplayCount() > 1 ? this.topOffset : ActivityUtil.getStatusBarHeight(this);
        logger.debug("ADDRESS_ISSUES, origin = " + originAddress + ", destinationAddress = " + destinationAddress);
        proposalController10.bind(currentProposal12, originAddress, destinationAddress, pickupStop, dropoffStop, hasProposal, topOffset, originLatLng, dropoffLatLng);
        if (getMapController() != null) {
            proposalController10.setMap(getMapController().getMap());
        }
    }

    /**
     * Applies a deep-linked dropoff. Earlier booking state (retry flag, dropoff stop, proposal) is
     * cleared, and the point is set as both dropoff and destination. After reverse geocoding and
     * adding the dropoff marker, it either requests the ride or asks for a proposal.
     */
    private void setDeeplinkDropoff(@NonNull ProposalDeeplink deeplink) {
        bookingRetryPending = false;
        getAddressController().setSelectedIndex(0);
        getAddressController().setClickable(true);
        dropoffStop = null;
        currentProposal12 = null;

        dropoffLatLng = deeplink.getLatLng();
        destinationLatLng = deeplink.getLatLng();
        logger.debug("setDeeplinkDropoff() mAddressType=DROPOFF latLng: " + dropoffLatLng);
        getAddressController().selectAddressType(AddressType.DROPOFF);

        QuoteListener dropoffListener = new QuoteListener() {
            @Override
            public void onQuote(AddressData quote) {
                setDestination(quote);
                getMapController().showDropoffMarker(dropoffLatLng);
                // The text and booking steps run in the callback, after the marker has been added.
                // A preferred deep link address wins; otherwise the geocoded name is used, falling
                // back to the deep link address when the name is empty.
                getMapController().addDropoffMarker(dropoffLatLng, "", false, 0, () -> {
                    if (deeplink.isAddressPreferred()) {
                        getAddressController().setDropoffAddress(deeplink.getAddress());
                    } else {
                        getAddressController().setDropoffAddress(!TextUtils.isEmpty(quote.getName()) ? quote.getName() : deeplink.getAddress());
                    }
                    proposalDeeplink = deeplink;
                    // the link's passengers go with the proposal it asks for, as processProposalDeeplink sets them
                    if (deeplink.getPassengerCount() != null) {
                        actionBarController.setPassengerCount(deeplink.getPassengerCount());
                    }
                    logEvent("Request ride", null);

                    // An existing proposal is booked directly. Without one, a new proposal is
                    // requested, unless on-demand booking is blocked, in which case a dialog is
                    // shown instead.
                    if (proposalController10 != null && proposalController10.getProposal() != null) {
                        bookRide();
                    } else {
                        if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                            showOnDemandBlockedDialog();
                        } else {
                            requestProposal("setDeeplinkDropoff");
                        }
                    }
                });
            }
        };
        resolveAddress(new ResolveAddressRequest(dropoffLatLng, AddressType.DROPOFF, false, dropoffListener), addressProvider12);
    }

    /**
     * On the pickup step, the point becomes the pickup and dropoff suggestions open. On the
     * dropoff step, the point becomes the dropoff only if a pickup marker exists at a different
     * position, using the address as all three `AddressData` fields. In every other case, the
     * buttons and top view are made clickable again.
     */
    @SuppressLint("CheckResult")
    private void setPickupOrDropoff(LatLng latLng, String address) {
        if (stepsController.isPickupStep()) {
            setLocation(latLng, LocationSelectionState.PICKUP);
            logger.debug("1CLICK_STEP2, setPickupDropoff pickup");
            showDropoffSuggestions();
            logger.debug("BOOK_FLOW, Enable top view clicks 10");
            enableTopViewClicks();
        } else if (getMapController().getPickupMarker() != null && !getMapController().getPickupMarker().getPosition().equals(latLng) && stepsController.isDropoffStep()) {
            setLocation(latLng, LocationSelectionState.DROPOFF);
            logger.debug("1CLICK_STEP2, setPickupDropoff dropoff");
            setDestination(new AddressData(address, address, address));
        } else {
            logger.debug("BOOK_FLOW, setPickupDropoff, setPickupDropoffButtonsClickable = true");
            getBottomButtonsController().setPickupDropoffButtonsClickable(true);
            logger.debug("BOOK_FLOW, Enable top view clicks 11");
            enableTopViewClicks();
        }
    }

    /**
     * Opens upcoming journeys only when the connection check returns `TRUE`; false or null does
     * nothing. The proposal flag is true only when a proposal is active and no date was given, the
     * date is passed as epoch millis when present, and request code 12 is used.
     */
    public void openNextJourneys(View view, Date setDate, String origin) {
        checkConnectionThen(announcementAccepted -> {
            if (Boolean.TRUE.equals(announcementAccepted)) {
                Intent intent = new Intent(this, MyNextJourneysActivity.class);
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", proposalController10.isActive() && setDate == null);
                if (setDate != null) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", setDate.getTime());
                }
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", origin);
                launchActivityForResult(intent, 12);
            }
        }, view);
    }

    protected void setBookingSource(ProviderType providerType) {
        applyBookingSource(providerType);
    }

    /**
     * Adds ride id and status only when they are known, and the two route flags only when a marker
     * controller exists. For example, with no ride yet and no status, only `is_route_shown` and
     * `is_route_tasks_shown` are logged.
     */
    private void logRideEvent(String eventName) {
        Map<String, String> eventMap = new HashMap<>();
        if (CurrentRide.getRideId().isPresent()) {
            eventMap.put("ride_id", String.valueOf(CurrentRide.getRideId().orElse(null)));
        }
        if (RideStatusHolder.getInstance().getRideStatus() != null) {
            eventMap.put("ride_status", RideStatusHolder.getInstance().getRideStatus().name());
        }
        if (getMapMarkerController() != null) {
            eventMap.put("is_route_shown", getMapMarkerController().isRouteShown() ? "yes" : "no");
            eventMap.put("is_route_tasks_shown", !bannerController12.isRouteTasksShown() ? "no" : "yes");
        }
        AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, eventMap);
    }

    // ---- members from MapActivity.13.java ----
    /*
     * Drives the rider's booking map screen. It turns map touches, geocoded addresses and deeplinks
     * into pickup and dropoff state, sends proposal requests, and reacts to ride status updates from
     * heartbeat responses by updating dialogs, POI mode and boarding pass views. Address resolution is
     * asynchronous: resolveAddress later calls a QuoteListener, which writes the shared fields
     * (originLatLng, pickupLatLng, dropoffLatLng, destinationLatLng and the address strings).
     * sendProposalRequest reads those fields when it builds a LastProposalInfo. Flags such as
     * bookingPending, dropoffEnabled and cancelDialogShown are set in one callback and read in later
     * ones, so the order of callbacks decides what the screen does.
     */
    /*
     * Besides the map work inherited from AddressSearchActivity, the activity itself receives payment
     * method selection, suggestion fragment events, address lookups, map bounds events and activity
     * callbacks.
     */

    protected ProposalFlowController proposalController13;

    protected ActionBarController actionBarController;

    private CancelRidePopup cancelRideDialog13;

    double priceValue;

    protected SelectedLocation manualSelection13;

    private NoticeDialog noticeDialog;

    protected boolean isFirstLoad = true;

    protected via.rider.frontend.booking.location.ActiveProposal currentProposal13 = null;

    protected boolean rideStateRequested = false;

    protected ActionBarState actionBarState = new ActionBarState();

    private PendingRideStatus handlePickupMissed = null;

	/**
	 * Last prescheduled ride count seen in a heartbeat; an event is posted only when a new count
	 * differs from this value.
	 */
    private int pendingRequestCount = 0;

    private boolean enableBatteryEfficientMode = false;

    /**
     * Maps an AddressType to the address text the address controller currently shows: PICKUP gives
     * the pickup text, DROPOFF gives the dropoff text, and any other type gives null. It is passed
     * to every resolveAddress call in this class.
     */
    private AddressRequest addressProvider13 = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            String address;
            switch (type) {
                case PICKUP:
                    address = getAddressController().getPickupAddress();
                    break;
                case DROPOFF:
                    address = getAddressController().getDropoffAddress();
                    break;
                default:
                    address = null;
                    break;
            }

            return address;
        }
    };

    /**
     * Actions for the confirm and cancel buttons of a popup.
     */
        /**
         * Called when the popup is confirmed.
         */
        /**
         * Called when the popup is cancelled.
         */
    /**
     * A two-phase callback: onStart when an action begins and onFailure if it fails.
     */
    protected interface ActionCallbackPair13 {
        void onStart();

        void onFailure();
    }

    /**
     * Settings are applied to the settings controller before onSettingsUpdated runs, so the hook
     * always sees the new values.
     */
    private class RiderSettingsResponseListener implements ResponseListener<RiderSettingsResponse> {
        @Override
        public void onResponse(RiderSettingsResponse response) {
            getSettingsController().apply(response);
            onSettingsUpdated();
        }
    }

    /**
     * Dismisses the loading dialog only when the activity is not finishing and the dialog is
     * showing. It then requests the ride state once. If there is feedback text, the request waits
     * until the user taps the message dialog. If the text is null or empty, the request goes out
     * at once.
     */
    private class RideFeedbackDetailsResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showMessageWithButton(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshAccount(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                refreshAccount(new RequestFailureInvestigation(RideFeedbackDetailsResponseListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * Handles failures in the booking flow. The top view clicks and the pending ride request are
     * reset first, whatever kind of error arrived.
     */
    class BookFlowErrorListener13 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();
            MapActivity activity = MapActivity.this;
            // Clearing pendingRideRequest stops a failed booking from still counting as pending.
            activity.pendingRideRequest = null;
            // Rethrowing the error lets the catch clauses choose a handler by its runtime type.
            // Auth errors go to AuthErrorHandler. A TException clears a ride that is not active
            // and shows its message, but only when the message is non-empty. Any other APIError
            // shows the generic ride request error.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(activity, authError);
            } catch (TException exception) {
                if (!TextUtils.isEmpty(exception.getMessage())) {
                    clearRideIfNotActive();
                    showError((Throwable) exception, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                activity.showError(null, null);
            }
        }
    }

    /**
     * Runs on every camera scroll with the touch position in screen pixels. It records that the
     * user moved the map, then hit-tests the touch against the origin marker, the destination
     * marker and the passengers bubble to decide dropoffEnabled.
     */
    @Override
    public void onCameraScrolled(float x, float y) {
        super.onCameraScrolled(x, y);
        // These three updates happen before the early return, so they apply even when ride options
        // cannot be shown.
        isMapEnabled = false;
        enableBatteryEfficientMode = true;
        actionBarState.save(actionBarController);

        // When ride options cannot be shown, dropoffEnabled keeps the value from the last touch.
        if (!canShowRideOptions()) {
            return;
        }

        // Checks whether the touch hits the origin marker, the destination marker
        // or the passengers bubble drawn above the destination marker.
        Drawable dropoffDrawable;
        Drawable originDrawable;
        dropoffDrawable = ResourcesCompat.getDrawable(
                ViaRiderApplication.getInstance().getResources(), R.drawable.marker_origin, null);
        originDrawable = ResourcesCompat.getDrawable(
                ViaRiderApplication.getInstance().getResources(), R.drawable.marker_origin, null);

        int dropoffHeight = dropoffDrawable.getIntrinsicHeight();
        int dropoffWidth = originDrawable.getIntrinsicWidth();
        int originHeight = dropoffDrawable.getIntrinsicHeight();
        int originWidth = originDrawable.getIntrinsicWidth();

        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the bubble reports the size it wants even
        // when it has not been laid out yet.
        passengersBubble.measure(0, 0);
        int bubbleHeight = passengersBubble.getMeasuredHeight();
        int bubbleWidth = passengersBubble.getMeasuredWidth();

        Point originPoint = getMapController().toScreenPoint(getMapController().getOriginMarker());
        Point destinationPoint = getMapController().toScreenPoint(getMapController().getDestinationMarker());

        // If either marker cannot be projected to the screen, no hit is possible, so dropoff is
        // disabled.
        if (null == originPoint || null == destinationPoint) {
            dropoffEnabled = false;
            return;
        }

        // The markers are treated as anchored at their bottom center. Each rectangle spans half
        // the width to either side and the full height above the point. Example: a point at (500,
        // 800) with a 60x80 drawable gives x 470 to 530 and y 720 to 800.
        int minOriginX = originPoint.x - (originWidth / 2);
        int maxOriginX = originPoint.x + (originWidth / 2);
        int maxOriginY = originPoint.y;
        int minOriginY = originPoint.y - originHeight;

        int minDestX = destinationPoint.x - (dropoffWidth / 2);
        int maxDestX = destinationPoint.x + (dropoffWidth / 2);
        int maxDestY = destinationPoint.y;
        int minDestY = destinationPoint.y - dropoffHeight;

        // The bubble rectangle sits directly on top of the destination marker. With the same
        // point, an 80 px marker and a 100x40 bubble, it spans x 450 to 550 and y 680 to 720.
        int minBubbleX = destinationPoint.x - (bubbleWidth / 2);
        int maxBubbleX = destinationPoint.x + (bubbleWidth / 2);
        int maxBubbleY = destinationPoint.y - dropoffHeight;
        int minBubbleY = destinationPoint.y - dropoffHeight - bubbleHeight;

        Rect originRect = new Rect(minOriginX, minOriginY, maxOriginX, maxOriginY);
        Rect destinationRect = new Rect(minDestX, minDestY, maxDestX, maxDestY);
        Rect bubbleRect = new Rect(minBubbleX, minBubbleY, maxBubbleX, maxBubbleY);

        // The float coordinates are truncated toward zero. Rect.contains includes the left and top
        // edges and excludes the right and bottom edges.
        int pointX = (int) x;
        int pointY = (int) y;

        // Marker hits are checked first. A touch on the bubble counts only when a destination
        // marker exists and its position is inside the zone.
        if (originRect.contains(pointX, pointY) || destinationRect.contains(pointX, pointY)) {
            dropoffEnabled = true;
        } else if (getMapController().getDestinationMarker() != null
                && isLocationInArea(getMapController().getDestinationMarker().getPosition())
                && bubbleRect.contains(pointX, pointY)) {
            dropoffEnabled = true; // finger touch within bubble icon area
        } else {
            dropoffEnabled = false;
        }
    }

    /**
     * Builds a new PassengerDialog on every call and replaces the field. When the dialog's action
     * runs, a ride that is not active is cleared. The dialog is shown only while the activity is
     * not finishing, and tapping outside it cancels it.
     */
    private void showDialog(@Nullable String title, @Nullable String description) {
        proposalDialog = new PassengerDialog(this, () ->  clearRideIfNotActive(), title, description);

        if (!isFinishing()) {
            proposalDialog.setCanceledOnTouchOutside(true);
            proposalDialog.show();
        }
    }

    /**
     * If the response asks for manual selection at dropoff, the rider is offered the returned
     * locations. Otherwise the first returned location becomes the dropoff point, and the rider's
     * label is kept as the address text. A null or empty list leaves every field unchanged.
     */
    protected void applyManualSelectionLocation(SelectedLocation selectedLocation,
                                                ManualSelectionResponse response) {

        if (response.showManualSelectionAtDropoff()) {
            showLocationChoices(via.rider.frontend.booking.location.ActiveProposal.DROPOFF, response.getLocations());

        } else if (response.getLocations() != null && response.getLocations().size() > 0) {

            RideInfo location = response.getLocations().get(0);
            // dropoffLatLng and destinationLatLng each get their own LatLng with the same
            // coordinates, so both readers see the server's point.
            dropoffLatLng =
                    new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
            destinationLatLng =
                    new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
            destinationForProposal = selectedLocation.getLabel();
            destinationAddress = selectedLocation.getLabel();
            logger2.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);

            getAddressController().setDropoffAddress(selectedLocation.getLabel());

            // The selected type is set to DROPOFF before setDropOffAddress is called, so the
            // selection state already names the dropoff side when that call runs.
            attachLocationSource().setSelectedType(AddressType.DROPOFF);

            setDropOffAddress(true, new AddressData(), "handleManualSelectionWhitelistsResponse");
        }
    }

    /**
     * Clears the manual selection and the current proposal so earlier state does not mix with the
     * deeplink. It sets the origin at once, then reverse-geocodes the pickup. Only after the
     * geocode returns and the camera move completes does it set the pickup text and continue with
     * handleProposalDeeplink.
     */
    private void applyDeeplinkPickup(@NonNull ProposalDeeplink deeplink) {
        manualSelection13 = null;
        currentProposal13 = null;
        pickupLatLng =
                deeplink.getPickupLatLng();
        setOriginLatLng(deeplink.getPickupLatLng(), "setDeeplinkPickup");

        QuoteListener callback = new QuoteListener() {

            @Override
            public void onQuote(@NonNull AddressData addrData) {

                setOriginAddress(addrData);
                // The origin is set again after geocoding, tagged with its own source, so the
                // remote log shows both steps.
                setOriginLatLng(pickupLatLng, "setDeeplinkPickup mPickupLatLng");

                getMapController().setPickupPosition(pickupLatLng);
                getMapController().moveToLocation(pickupLatLng, "", false, 0,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Address priority: use the deeplink's address when
                                // useDeeplinkAddress() is true. Otherwise use the geocoded address
                                // if it is non-empty. If the geocoded address is empty, fall back
                                // to the deeplink's address.
                                if (deeplink.useDeeplinkAddress()) {
                                    getAddressController().setPickupAddress(deeplink.getPickupAddress());
                                }
                                else {
                                    getAddressController().setPickupAddress(!TextUtils.isEmpty(addrData.getAddress())
                                            ? addrData.getAddress() : deeplink.getPickupAddress());
                                }

                                handleProposalDeeplink(deeplink);
                            }
                        });
            }
        };
        resolveAddress(new ResolveAddressRequest(pickupLatLng, AddressType.PICKUP, false, callback), addressProvider13);
    }

    /**
     * Books the ride directly through bookRide, tagged "book_ride", and passes the caller's
     * callback on.
     */
    private void confirmCancelProposalDialogHelper(ActionCallback<Boolean> callback) {
        bookRide(callback, "book_ride");
    }

    /**
     * Reports the error, then puts the UI back to waiting for proposals. Proposal clicks are
     * disabled and the proposal controller is reset before setWaitingForProposals runs.
     */
    protected void onProposalFailed(String error) {
        ErrorReporter.report(error);
        resetProgressLayout();
        enableProposalClicks(false);
        proposalController13.reset();
        setWaitingForProposals();
    }

    /**
     * Shows the refusal message. When the user taps it, map interaction comes back only if no ride
     * is in progress, and the response URL is opened only when it is non-empty.
     */
    protected void showRideRefusedDialog(final RideRequestRefused response) {
        DialogUtils.showMessageWithButton(MapActivity.this, response.getMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logger2.debug("FTTG: url = " + response.getUrl());

                if (!isDuringRide()) {
                    enableMapInteraction();
                }

                if (!TextUtils.isEmpty(response.getUrl())) {
                    EmailUtil.openUrl(MapActivity.this, response.getUrl());
                }
            }
        });
    }

    /**
     * Only one proposal request may be in flight at a time; a second call returns without changing
     * any state. The request either replays the saved last proposal or builds a new one from the
     * current fields. It is saved before sending, and the heartbeat is stopped before the request
     * goes out.
     */
    protected void sendProposalRequest(
            RiderIdentity request, boolean isLastProposal,
            int voucherUpgrade) {
        if (isProposalRequestInProgress()) {
            logger2.debug("Blocking second simultaneous proposal request");
            return;
        }

        bookingPending = true;
        lastHeartbeatTime = System.currentTimeMillis();
        logger2.verbose("proposal is starting");
        AnalyticsUtils.log("ForterSDK: request proposal, report location", featureToggleRepository.isFortedSdkEnabled());

        LastProposalInfo lastInfo = null;

        // If isLastProposal is true but nothing is stored, the fresh path below runs instead, and
        // voucherUpgrade is then not used.
        if (isLastProposal && lastProposalInfoRepository.getLastProposalInfo() != null) {

            lastInfo = lastProposalInfoRepository.getLastProposalInfo();
            lastInfo.setVoucherUpgrade(voucherUpgrade);

            // Replaying overwrites the pickup and dropoff coordinates, addresses and names with
            // the stored values, so the UI fields match what is sent.
            pickupLatLng = new LatLng(lastInfo.getOrigin().getCoordinates().getLat(), lastInfo.getOrigin().getCoordinates().getLng());
            dropoffLatLng = new LatLng(lastInfo.getDestination().getCoordinates().getLat(), lastInfo.getDestination().getCoordinates().getLng());
            pickupAddress = lastInfo.getOrigin().getGeocodedAddress();
            destinationAddress = lastInfo.getDestination().getGeocodedAddress();
            originName = lastInfo.getOriginName();
            destinationForProposal = lastInfo.getDestinationName();
        } else {
            // The passenger count falls back to 1 when there is no action bar controller.
            lastInfo = new LastProposalInfo(
                    buildLocationPoint(originLatLng, getAddressController().getPickupAddress(), autoZoomPending),
                    buildLocationPoint(destinationLatLng, getAddressController().getDropoffAddress(), dropoffFromSuggestion),
                    actionBarController != null ? actionBarController.getPassengerCount() : 1,
                    originName, destinationForProposal);
        }

        // Saving before the send lets a later call with isLastProposal true replay this exact
        // proposal, including any voucher upgrade just applied.
        lastProposalInfoRepository.save(lastInfo);

        stopHeartbeat();

        // A successful response goes to RideRequestedResponseListener and a failure goes to
        // BookRideErrorListener.
        proposalRequest = new ProposalRequest(request, getAddressType(),
                new ProposalDetails(request.getId(), lastInfo.getOrigin(), lastInfo.getDestination(),
                        lastInfo.getPassengerCount(), null, null, null,
                        passengerChangeStore.buildRequestOptions(this)),
                null, getCurrentStateName(),
                true, true, abTestingRepository.getABValuesMap(), true, true, true, true,
                true, true, new RideRequestedResponseListener(),
                new BookRideErrorListener());
        proposalRequest.setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class,
                "sendProposalRequest"));

        proposalRequest.send();
    }

    /**
     * A launch from the splash screen refreshes the ride state. Any other launch, including a null
     * intent, just enables map interaction.
     */
    private void handleStartIntent(final Intent intent) {
        if (intent != null && intent.getBooleanExtra("startFromSplash", false)) {
            refreshRideState();
        } else {
            enableMapInteraction();
        }
    }

    /**
     * RESERVED confirmations log a RideConfirmationEvent. Every other type logs an
     * ImmediateRideConfirmationEvent. Calling equals on the constant keeps a null type from
     * throwing; null simply counts as immediate.
     */
    private void trackConfirmation(RideConfirmationResponse consumerConfirm) {
        RideConfirmationEvent confirmationEvent;
        if (ConfirmationType.RESERVED.equals(
                consumerConfirm.getConfirmationType())) {
            confirmationEvent = new RideConfirmationEvent(consumerConfirm);
        } else {
            confirmationEvent = new ImmediateRideConfirmationEvent(consumerConfirm);
        }
        AnalyticsTracker.getInstance().logEvent(confirmationEvent);
    }

    /**
     * All writes to originLatLng that go through here are logged locally and to the remote logger,
     * tagged with the caller's label, so changes to the origin can be traced.
     */
    private void setOriginLatLng(LatLng latlng, String from) {

        String msg = String.format("Setting mOriginLatLng with %s for %s", latlng, from);
        ViaRiderApplication.getInstance().getExceptionHandler().logMessage(msg);
        logger2.debug(msg);
        originLatLng = latlng;
    }

    /**
     * Clears the screen for a deeplinked proposal. It closes the drawer, closes the bottom dialog
     * if one is showing, hides the bars, the selection views and the confirm button, and applies
     * the deeplink's passenger count. Then it sends the proposal with a DeeplinkProposalCallback.
     */
    private void processProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        logger2.debug("processProposalDeeplink");
        drawerLayout.closeDrawers();

        if (isDialogShowing()) {
            bottomDialog.close();
        }

        actionBarController.setTopBarVisibility(View.GONE);
        actionBarController.setBottomBarVisibility(View.GONE);
        hideSelectionViews();

        actionBarController.setConfirmButtonVisibility(View.GONE);
        actionBarController.setPassengerCount(deeplink.getPassengerCount());

        sendProposal(new DeeplinkProposalCallback(this, deeplink), false,
                new RequestFailureInvestigation(MapActivity.class,
                        "processProposalDeeplink"));
    }

    /**
     * A non-empty message is stored and shown on the main thread after 1600 ms. With no message, a
     * pending profile deeplink extra is removed before the already-logged-in message is shown, so
     * that message appears only once per intent. With neither, nothing happens.
     */
    public void showWelcomeMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            pendingAnnouncementText = Optional.of(message);
            ActivityUtil.scheduleOnMainThread(new Runnable() {
                @Override
                public void run() {
                    logger2.debug("WELCOME_MESSAGE, show additional messages 1");

                    showWelcomeMessages();
                }
            }, 1600);
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showMessage(this,
                    getString(R.string.signup_deeplink_already_logged_msg));
        }
    }

    /**
     * Reports to analytics that the actual dropoff latlng differs from the requested one.
     *
     * @param requestedLatLng The dropoff latlng value requested
     * @param dropoffLatLng   The actual dropoff latlng value
     */
    private void logDropoffLatLngMismatch(LatLng requestedLatLng, LatLng dropoffLatLng) {
        // Reads the "delay_reset_dropoff_anim" AB value, which is 300 when unset, and sends it
        // along with the requested and actual dropoff coordinates as one custom analytics
        // property.
        final int delayResetAnim = new ABTestingRepository(ViaRiderApplication.getInstance())
                .getABIntegerVariable("delay_reset_dropoff_anim", 300);

        AnalyticsLogger.logCustomProperty(
                "set_dropoff_latlng_mismatch",
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("requested_dropoff_lat", String.valueOf(requestedLatLng.latitude));
                    put("requested_dropoff_lng", String.valueOf(requestedLatLng.longitude));
                    put("actual_dropoff_lat", String.valueOf(dropoffLatLng.latitude));
                    put("actual_dropoff_lng", String.valueOf(dropoffLatLng.longitude));
                    put("lp_delay_reset_dropoff_anim", String.valueOf(delayResetAnim));
                }});
    }

    /**
     * Reverse-geocodes the camera position into the pickup or dropoff address. It returns early
     * when ride options can be shown, or when a proposal is shown and the address controller is
     * not in pin mode. Otherwise it resolves only in pin mode or when the dropoff controller's
     * status is PU_DO.
     */
    @Override
    protected void setPickupLocation(LatLng latlng) {
        logger2.debug("ADDRESS_ISSUES, setAddressByLocation() latLng: latLng: " + latlng);
        if (canShowRideOptions()) {
            return;
        }

        boolean isSupproposalPuDo = false;

        if (null != dropoffController8 && dropoffController8.getStatus() == ProposalStatus.PU_DO) {
            isSupproposalPuDo = true;
        }

        boolean isRegularZoomUpdate = getAddressController() != null &&
                getAddressController().isPinMode();
        if (proposalController13.isProposalShown() && !isRegularZoomUpdate) {
            return;
        }

        if (isSupproposalPuDo || isRegularZoomUpdate) {
            final LocationSelectionState selectionState = addressType;
            QuoteListener callback = new QuoteListener() {
                @Override
                public void onQuote(@NonNull AddressData quote) {
                    logger2.debug("GEOCODER_CHECK, setAddressByLocation, onAddress");

                    if (LocationSelectionState.PICKUP.equals(
                            selectionState)) {
                        logger2.debug("GEOCODER_CHECK, setAddressByLocation, PU = " +
                                quote.getAddress());
                        setOriginAddress(quote);
                    } else if (LocationSelectionState.DROPOFF.equals(selectionState)) {
                        logger2.debug("GEOCODER_CHECK, setAddressByLocation, DO = " +
                                quote.getAddress());
                        setDestination(quote);
                    }
                }
            };
            // The geocode request is told whether the service area under the camera is valid.
            resolveAddress(new ResolveAddressRequest(latlng, selectionState.toAddressType(),
                    isManualWhitelisted(getServiceAreaAtCamera()), callback), addressProvider13);
        }
    }

    /**
     * Does nothing when the response, its ride details or the ride status is null. Otherwise it
     * dispatches on the status. When wasRideStatusChanged is set, it also adjusts POI mode, the
     * cancel flag, the stored expense code and open dialogs. The boarding pass is updated on every
     * call that gets past the null check.
     */
    private void handleRideStatus(HeartbeatResponse response) {
        if (response == null || response.getCurrentRideDetails() == null ||
                response.getCurrentRideDetails().getRideStatus() == null) {
            return;
        }

        CurrentRideDetails ride = response.getCurrentRideDetails();
        switch (ride.getRideStatus()) {
            case ACCEPTED:
                RidePassengerCount passengerCount = response.getPassengerCountChangeInfo();
                // Riders with no passenger-count change info are treated as not in the affected
                // group.
                boolean isUserAffectedGroupForPlusOneConcession = passengerCount != null ?
                        passengerCount.isPassengerCountChangeEnabled() : false;
                handleAcceptedProposal(ride, response.getRideSupplier(), response.getBoardingPass() != null,
                        isUserAffectedGroupForPlusOneConcession);
                break;
            case CANCELLED:
                onRideStatusCancelled();
                break;
            case NO_SHOW:
                handleRideNoShow(ride);
                break;
            case BOARDED:
                handleBoardedRide(ride, response.getTaboolaNewsfeedConfig());
                break;
            case REASSIGN:
                handleRideReassigned();
                break;
            case PICKUP_MISSED:
                handleRideStatusPickupMissed();
                break;
            default:
                break;
        }

        // POI mode is 1 for ACCEPTED, and for BOARDED when the config allows POIs during a ride.
        // Every other status sets it to 0.
        if (wasRideStatusChanged) {
            if (ride.getRideStatus().equals(PendingRideStatus.ACCEPTED) ||
                    (ride.getRideStatus().equals(PendingRideStatus.BOARDED) && featureToggleRepository.isShowPoiDuringRide())) {

                setMapStyle(1);
            } else{
                setMapStyle(0);
            }
            if (!ride.getRideStatus().equals(PendingRideStatus.ACCEPTED) &&
                    !ride.getRideStatus().equals(PendingRideStatus.CANCELLED)) {
                cancelDialogShown = false;
            }
            // Any status other than ACCEPTED clears the recent expense code and closes the cancel
            // and confirm dialogs. Setting the fields to null afterwards stops a closed dialog
            // from being closed again.
            if (!ride.getRideStatus().equals(PendingRideStatus.ACCEPTED)) {
                logger2.debug("EXPENSE_CODE, clear recent expense code");


                recentExpenseCodeRepository.save(null);
                if (cancelRideDialog13 != null) {
                    cancelRideDialog13.close();
                    cancelRideDialog13 = null;
                }
                if (confirmDialog != null) {
                    confirmDialog.close();
                    confirmDialog = null;
                }
            }
        }
        updateBoardingPass(response, ride);
    }

    /**
     * The superclass runs first. When ride options can be shown, the caller's flag is replaced by
     * whether the destination marker is inside the zone. The result then drives the confirm and
     * passenger buttons, the address controller and the address bar.
     */
    @Override
    protected void setControllerEnabled(boolean enabled) {
        super.setControllerEnabled(enabled);

        MapController controller = getMapController();
        if (canShowRideOptions() && controller != null) {
            enabled = isLocationInArea(controller.getDestinationMarker().getPosition());
        }
        actionBarController.setConfirmButtonEnabled(enabled);
        actionBarController.setPassengersEnabled(enabled);

        getAddressController().setEnabled(enabled);

        if ((actionBarController.isPickupMode() || actionBarController.isDropoffMode())
                && (addressType.equals(LocationSelectionState.PICKUP) ||
                addressType.equals(LocationSelectionState.DROPOFF))
                && !RideState.ACCEPTED_RIDE.equals(currentRideState)) {
            // INVISIBLE keeps the button's layout space. The button stays visible when disabled if
            // the feature flag is on, and this is set only in pickup or dropoff mode outside an
            // accepted ride.
            actionBarController.setConfirmButtonVisibility(
                    (enabled || AppConfig.Features.isEnabled()) ? View.VISIBLE : View.INVISIBLE);
        }

        if (controller != null) {
            getAddressBarController().update(enabled, controller.getPickupLocation(), controller.getDropoffPosition());
        }

        // A disabled controller clears the address bar. An enabled one refills it from the address
        // controller's current pickup and dropoff text.
        if (!enabled) {
            getAddressBarController().clear();
        } else {
            getAddressBarController().setPickupAddress(getAddressController().getPickupAddress());
            getAddressBarController().setDropoffAddress(getAddressController().getDropoffAddress());
        }
    }

    /**
     * If the geocoder returned the default pickup string, the origin is cleared and only that
     * placeholder is shown. Otherwise the full, short and proposal forms of the address are stored
     * in pickupAddress, dropoffAddress and originName. Suggestions are refreshed with the new
     * origin name when they are showing.
     */
    public void setOriginAddress(AddressData addrData) {
        final String addressFallback = getString(R.string.pickup_default_address);
        if (addressFallback.equals(addrData.getAddress())) {
            clearOriginAddress();
            getAddressController().setPickupAddress(addressFallback);
        } else {
            pickupAddress = addrData.getAddress();
            dropoffAddress = addrData.getShortAddress();
            originName = addrData.getProposalAddress();
            logger2.debug("ADDRESS_ISSUES, origin = " + pickupAddress +
                    ", originShort = " + dropoffAddress + ", originForProposal = " + originName);
            getAddressController().setPickupAddress(pickupAddress);
        }

        if (proposalController13.isSuggestionsShown()) {
            proposalController13.setOriginName(originName);
            bindSuggestionsController();
        }
    }

    /**
     * Adds a location to the history and avoids near-duplicates. It ignores a null position, a
     * position near a favorite, and a null or empty address. Existing entries closer than the
     * dedup distance are deleted before the new item is added.
     */
    protected void addSuggestionToHistory(LatLng latLong,
                                          String address,
                                          String detailAddress) {
        if (latLong != null) {

            Location locationToReplace = new Location("");
            locationToReplace.setLatitude(latLong.latitude);
            locationToReplace.setLongitude(latLong.longitude);

            if(!isFarFromFavorites(locationToReplace)){
                return;
            }

            if (address != null && !address.isEmpty()) {

                // Remove history entries close to the new location to reduce duplicates
                for (HistoryItem historyItem : addressHistoryRepository.getHistoryItems()) {
                    Location location2 = new Location("");
                    location2.setLatitude(historyItem.getLatitude());
                    location2.setLongitude(historyItem.getLongitude());

                    // Location.distanceTo returns meters. An entry is deleted only when it is
                    // strictly closer than the threshold, so an entry exactly at the threshold
                    // distance is kept.
                    float distance = location2.distanceTo(locationToReplace);
                    if (distance < AlphaValues.SUGGESTION_DEDUP_DISTANCE.intValue()) {
                        logger2.debug("FILTER_SUGGESTIONS, DELETE, distance = " + distance + ", Description = " + historyItem.getDescription());

                        addressHistoryRepository.delete(historyItem.getDescription());
                    }
                }

                HistoryItem item = new HistoryItem(latLong.latitude, latLong.longitude, address, detailAddress);
                logger2.debug("FILTER_SUGGESTIONS, ADD, description = " + address);

                addressHistoryRepository.add(item);
            }
        }
    }

    /**
     * Only refreshes the marker icons for the given supplier, with null as the second argument.
     */
    private void saveRecentLocation(RideSupplier rideSupplier) {
        updateMarkerIcons(rideSupplier, null);
    }

    // ---- members from MapActivity.14.java ----
    /*
     * Runs the rider's map screen through booking: setting the dropoff, requesting a proposal,
     * cancelling it, and handling an accepted proposal. The usual path is setDropOffAddress, which
     * applies the dropoff text and then takes one of three routes: prescheduled validation, the
     * blocked on-demand handler, or requestProposal. requestProposal builds a booking request,
     * validates the dropoff and sends the proposal request with the passenger count. An accepted
     * response goes to handleAcceptProposalResponse, which moves the screen into the accepted-ride
     * state and drives the heartbeat. The methods share pickupLatLng, dropoffLatLng, proposalId,
     * proposalType and the cancellingProposal and bookingInProgress flags, so each step reads what the
     * step before it left behind.
     */
    /*
     * Screen controller that holds the booking state shared by the proposal, cancel and accept steps
     * below; most UI work is delegated to controllers returned by inherited getters.
     */

    protected BookingDetailsController bookingDetailsController;

    protected String statusMessage;

    protected ViaDialog activeDialog;

    private String acceptProposalMessage;

    double distanceMiles;

    /**
     * Prescheduled-series validation request in flight; confirmCancelProposal cancels it together
     * with proposalRequest.
     */
    ValidatePrescheduledRecurringSeriesRideRequest pendingRequest14;

    private boolean dropoffLocked;

    private String lastAddressSource;

    protected via.rider.frontend.entity.proposal.ProposalType proposalType;

    /**
     * Set together with adjustedDropoffLatLng. requestProposal compares the two and clears both
     * once the check has run.
     */
    private LatLng originalDropoffLatLng;

    private LatLng adjustedDropoffLatLng;

    private boolean dropoffConfirmed;

    private boolean pickupDropoffViewsDisabled = false;

    protected boolean flowStarted = false;

    protected boolean addPickupAddress = true;

    protected boolean addDropoffAddress = true;

    /**
     * Becomes false again when the cancel is confirmed or when the rider declines the confirmation
     * dialog.
     */
    protected boolean cancellingProposal = false;

    protected boolean dropoffFromMap = false;

    /**
     * Passed to locationSelectionTracker on every proposal request to record how the addresses
     * were chosen.
     */
    protected int addressSelectionSource = 0;

    /**
     * When true, an accept response updates only the bookkeeping and skips the accepted-ride flow
     * (markers, heartbeat, finishBooking).
     */
    protected boolean skipAcceptedFlow = false;

    /**
     * When true, declining the cancel confirmation restores the booking views.
     */
    protected boolean restoreAfterCancel = false;

    private long proposalRequestTime = 0L;

    // Supplies the address texts currently shown for pickup and dropoff
    private AddressRequest addressProvider14 = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            // Only PICKUP and DROPOFF have texts; any other type yields null.
            switch (type) {
                case PICKUP:
                    return MapActivity.this.getAddressController().getPickupAddress();
                case DROPOFF:
                    return MapActivity.this.getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Two-way dialog callback; showPopupDialog wires only onPositive, to its single OK button.
     */
    protected interface DialogActionListener {
        void onPositive();

        void onNegative();
    }

    /**
     * Refreshes heartbeat state before the markers, so updateMarkers runs after onHeartbeat has
     * applied the response; forceMarkersUpdate decides whether the markers are redrawn even if
     * unchanged.
     */
    private class HeartbeatResponseListener implements ResponseListener<HeartbeatResponse> {
        @Override
        public void onResponse(HeartbeatResponse response) {
            processHeartBeatResponse2(response);
            propagateRideStatus(response, wasRideStatusChanged);
        }
    }

    /**
     * confirms cancel proposal request by rider
     *
     * @param callback notified with true once the proposal is cancelled
     */
    private void confirmCancelProposal(@Nullable ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: confirmed.");

        // Both in-flight requests are cancelled before the proposal state is cleared. Either may
        // be null when nothing was sent.
        if (proposalRequest != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled() + ", isExecuted = " + proposalRequest.isExecuted());
            proposalRequest.cancel();
        }
        if (pendingRequest14 != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel ValidatePrescheduledRecurringSeriesRideRequest, isCancelled = " + pendingRequest14.isCancelled() + ", isExecuted = " + pendingRequest14.isExecuted());
            pendingRequest14.cancel();
        }

        // Clearing the id and type makes later steps treat the screen as having no active
        // proposal.
        proposalId = null;
        proposalType = null;

        getBottomButtonsController().reset();

        LOGGER.debug("confirmCancelProposal");

        // The proposal list is cleared before the sheet is hidden, so hidden proposals are not
        // kept.
        proposalController3.clearProposals();

        proposalController3.hideProposals();
        enableMapInteraction();
        // The flags are reset before the callback runs, so the callback sees an idle screen; on
        // this path the callback always receives true.
        cancellingProposal = false;
        bookingInProgress = false;
        if (callback != null) {
            callback.call(true);
        }
    }

    /**
     * Set the dropoff address and submit a proposal request if the pickup address is
     * already set.
     *
     * @param toConfirmLocation whether the user needs to confirm the location.
     * @param address           AddressData
     */
    public void setDropOffAddress(boolean toConfirmLocation, AddressData address, String source) {

        LocationLogger.logDropoffSet(source, toConfirmLocation);

        // Offline: only a connection dialog is shown and top-view clicks are re-enabled; no
        // proposal is requested.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> enableMapInteraction());
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 17");
            enableTopViewClicks();
        } else if (pickupLatLng != null) { // pickup and drop off set
            LOGGER.debug("setDropOff()");
            setupMapListeners();
            LOGGER.debug("dropoff set:" + dropoffLatLng.toString());
            // is_taxi_only is "True" only when both pickup and dropoff are taxi-only. With no map
            // controller or point, the event is logged with null properties.
            logEvent("Request ride", getMapController() != null && dropoffLatLng != null && pickupLatLng != null ? new HashMap<String, String>() {{ put("is_taxi_only", (getMapController().isTaxiOnly(dropoffLatLng) && getMapController().isTaxiOnly(pickupLatLng)) ? "True" : "False"); }} : null);
            // An empty address text means only the point is known, so the dropoff is
            // reverse-resolved first and the booking steps continue in the listener.
            if (TextUtils.isEmpty(address.getAddress())) {
                ResolveAddressRequest request = new ResolveAddressRequest(dropoffLatLng, AddressType.DROPOFF, false, new AddressListener() {
                    @Override
                    public void onAddress(AddressData resolvedAddress) {
                        LOGGER.debug("BOOK_FLOW, onAddress: setDropoff. address = " + resolvedAddress);
                        applyDestinationAddress(toConfirmLocation, resolvedAddress);
                            currentAddress = null;
                            LOGGER.debug("BOOK_FLOW, no button 4");
                            getBottomButtonsController().showButton(PickupDropoffController.ButtonType.ACCEPTING_PROPOSAL);

                        getMapController().hidePickupPin();
                        getMapController().clearRoute();
                        // Route order: a scheduled time wins and leads to prescheduled validation.
                        // Otherwise a config that blocks on-demand booking goes to its handler,
                        // and only then is a proposal requested. Example: no scheduled time and
                        // blocking off leads to requestProposal.
                        if (proposalController3 != null && proposalController3.getScheduledTime() != null) {
                            requestPrescheduledRideValidation(true);
                        } else if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                            showOnDemandBlockedDialog();
                        } else {
                            requestProposal("setDropOff: no current address");
                        }
                    }
                });
                resolveAddress(request, addressProvider14);
            } else {
                applyDestinationAddress(toConfirmLocation, address);
                    currentAddress = null;
                    LOGGER.debug("BOOK_FLOW, no button 4");
                    getBottomButtonsController().showButton(PickupDropoffController.ButtonType.ACCEPTING_PROPOSAL);

                getMapController().hidePickupPin();
                getMapController().clearRoute();
                if (proposalController3 != null && proposalController3.getScheduledTime() != null) {
                    requestPrescheduledRideValidation(true);
                } else if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                    showOnDemandBlockedDialog();
                } else {
                    requestProposal("setDropOff");
                }
            }
        } else {
            // No pickup yet: nothing is booked and only top-view clicks are re-enabled.
            enableTopViewClicks();
        }
    }

    private void showEtaDelayDialog(@NonNull String message, @Nullable RideSupplier rideSupplier) {
        // Reads as (showing dialog) OR finishing, so an existing dialog is never stacked and a
        // closing activity never shows one.
        if (etaDelayDialog5 != null && etaDelayDialog5.isShowing() || isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog=" + etaDelayDialog5);
            return;
        }
        LOGGER.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
        // Not cancelable, so the rider must use the dialog's own controls to close it.
        etaDelayDialog5 = new EtaDelayDialog(this, message, rideSupplier);
        etaDelayDialog5.setCancelable(false);
        // Finishing is checked again right before show().
        if (!isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() showing EtaDelayDialog()");
            etaDelayDialog5.show();
        } else {
            LOGGER.warning("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
        }
    }

    /**
     * @return false when the location lies close to one of the favorite addresses
     */
    private boolean isFarFromFavorites(Location location) {
        // An empty favorites list returns true. The loop stops at the first favorite that lies
        // within the radius.
        for (FavoriteAddress favorite : favoritesAddressRepository.getFavorites()) {
            Location favoriteLocation = new Location("");
            favoriteLocation.setLatitude(favorite.getLatitude());
            favoriteLocation.setLongitude(favorite.getLongitude());
            // Location.distanceTo gives meters; the comparison is strict, so a point exactly on
            // the radius counts as far.
            float distanceTo = favoriteLocation.distanceTo(location);
            if (distanceTo < AppConstants.FAVORITE_SUGGESTION_RADIUS.intValue()) {
                LOGGER.debug("FILTER_SUGGESTIONS, FAVORITES, distance = " + distanceTo);
                return false;
            }
        }
        return true;
    }

    protected void setRideSupplier(RideSupplier supplier) {
        rideSupplier = supplier;
    }

    protected void requestProposal(String source) {
        LocationLogger.logProposalRequest(source);
        // The old proposal id and type are dropped before anything else, so a failed or early
        // return never leaves a stale proposal.
        proposalId = null;
        proposalType = null;
        if (!ConnectivityUtils.isConnected(this)) {
            // When the connection dialog is dismissed, the booking views are restored and top-view
            // clicks are re-enabled, leaving the screen usable again.
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                restoreBookingViews();
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 1");
                enableTopViewClicks();
            });
        } else {
            LOGGER.debug("requestProposal()");
            if (pickupLatLng != null && dropoffLatLng != null) {
                // This runs only when the current dropoff is the adjusted point that was recorded
                // next to its original.
                if (originalDropoffLatLng != null && adjustedDropoffLatLng != null && adjustedDropoffLatLng.equals(dropoffLatLng)) {
                    // the dropoff moved too far away from its original spot, so its address is looked up again
                    if (SphericalUtil.computeDistanceBetween(originalDropoffLatLng, dropoffLatLng) > AppConstants.DROPOFF_CHANGE_DISTANCE.intValue()) {
                        new AddressFinder(this, new AddressFinderOptions(true))
                                .find(new AddressLookupRequest(dropoffLatLng, AddressType.DROPOFF),
                                        result -> getAddressController().setDropoffAddress(result.getAddress().getAddress()),
                                        error -> getAddressController().setDropoffAddress((String) null));
                    }
                    // Both points are cleared whatever the distance, so the check runs once per
                    // adjustment.
                    originalDropoffLatLng = null;
                    adjustedDropoffLatLng = null;
                }
                LocationLogger.logOrigin(originLatLng);
                getAddressController().setBookingMode(true);
                // Any earlier pricing breakdown is dropped before the current passenger count is
                // saved for the new proposal.
                pricingBreakdownRepository.drop();
                pricingBreakdownRepository.savePassengersCount(bookingDetailsController.getPassengersCount());
                // The tracker must be updated before its flags are read; addPickupAddress and
                // addDropoffAddress come from this update.
                locationSelectionTracker.update(getAddressController(), pickupLatLng, dropoffLatLng);
                locationSelectionTracker.setSelectionSource(addressSelectionSource);
                addPickupAddress = locationSelectionTracker.isPickupAddressAdded();
                LOGGER.debug("1CLICK_STEP2, add pickup address = " + addPickupAddress + "; " + pickupLatLng);
                addDropoffAddress = locationSelectionTracker.isDropoffAddressAdded();
                LOGGER.debug("1CLICK_STEP2, add dropoff address = " + addDropoffAddress + "; " + dropoffLatLng);
                // Building the request is asynchronous. Views are disabled and loading is shown
                // only once the request exists, and the dropoff is validated before the proposal
                // is sent.
                withCredentials(new ActionCallback<via.rider.frontend.ride.auth.BookingRequest>() {
                    @Override
                    public void call(via.rider.frontend.ride.auth.BookingRequest bookingRequest) {
                        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 4");
                        disablePickupDropoffViews();
                        showProposalLoading("requestProposal");
                        LOGGER.debug("BOOK_FLOW, onAddress: send proposal request");
                        validateLocation(LocationUtils.toLocation(dropoffLatLng), valid -> {
                            BookingDetailsController detailsController = bookingDetailsController;
                            // The passenger count falls back to 1 when the details controller is
                            // null at callback time.
                            sendProposalRequest(bookingRequest, false, detailsController != null ? detailsController.getPassengersCount() : 1);
                        }, new RequestFailureInvestigation(getClass(), "requestProposal"));
                    }
                });
                // Returns so that the fall-through below, which re-enables clicks, runs only when
                // a point is missing.
                return;
            }
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
            enableTopViewClicks();
        }
    }

    /**
     * The map controller gets the plain paddings plus the button heights. The booking details view
     * gets a bottom padding that centers content in the space left between the paddings.
     */
    public void updateMapPaddings(int extraTopPadding) {
        int topPaddings = getMapPadding() + extraTopPadding;
        int bottomPaddings = getMapBottomInset();
        int supportButtonHeight = getSupportButtonHeight();
        int ticketToggleButtonHeight = getTicketToggleHeight();
        if (getMapController() != null) {
            getMapController().setPadding(topPaddings, bottomPaddings + supportButtonHeight + ticketToggleButtonHeight);
        }
        int notchHeight = 0;
        if (bookingDetailsController != null) {
            if (getMapViewHeight() > 0) {
                // Example: map height 2000, top 200, bottom 600 gives (2000 - 600 - 200) / 2 + 600
                // = 1200. A 100 navigation bar makes it 1300, and an 80 notch adds 40 for 1340.
                bottomPaddings = (getMapViewHeight() - bottomPaddings - topPaddings) / 2 + bottomPaddings;
                if (navigationBarHeight > 0) {
                    bottomPaddings += navigationBarHeight;
                }
                // Display cutouts can only be read from API 28. Earlier versions, or a missing
                // inset or cutout, count as no notch.
                if (Build.VERSION.SDK_INT >= 28 && getWindow().getDecorView().getRootWindowInsets() != null
                        && getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                    notchHeight = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                    if (notchHeight > 0) {
                        bottomPaddings += notchHeight / 2;
                    }
                } else {
                    notchHeight = 0;
                }
                // Once the bottom value is centered it absorbs the top padding, so the top padding
                // is zeroed. With a zero map height the raw paddings are used unchanged.
                topPaddings = 0;
            }
            // Half the button heights is added, using integer division. Example: 60 and 40 give
            // 50, so 1340 becomes 1390.
            bookingDetailsController.setMapPadding(topPaddings, (supportButtonHeight + ticketToggleButtonHeight) / 2 + bottomPaddings);
        }
        LOGGER.debug("AUTOCOMPLETE_ZOOM, topPaddings = " + topPaddings + ", bottomPaddings = " + bottomPaddings + ", supportBtnHeight = " + supportButtonHeight
                + ", ticketToggleBtnHeight = " + ticketToggleButtonHeight + ", mNavigationBarHeight = " + navigationBarHeight + ", notchHeight = " + notchHeight);
    }

    private void startRequestWithParams(RideRequestParams params) {
        // The request is built the same way as in requestProposal; the params travel inside
        // BookingRequestCallback, which receives the built request.
        withCredentials(new BookingRequestCallback(params));
    }

    @Override
    public void showSimpleProgress(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden spinner also gives up its layout space.
        findViewById(tcl.lyon.R.id.rlSimpleProgress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds keys to the caller's map, so the map must be non-null and mutable. is_taxi_only is
     * added only when both the map controller and the point exist.
     */
    public void logRideRequestedAnalytics(Map<String, String> properties, LatLng latLng) {
        if (getMapController() != null && latLng != null) {
            properties.put("is_taxi_only", getMapController().isTaxiOnly(latLng) ? "True" : "False");
        }
        properties.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
        // Outside kiosk mode the value is the literal text "NULL", not a null value.
        properties.put("source", AppMode.Kiosk.isEnabled() ? "kiosk" : "NULL");
        GeocodedAddress.LocationType locationType = attachLocationSource().getLocationType(AddressType.DROPOFF);
        if (locationType != null) {
            properties.put("google_location_type", locationType.name());
        }
        // Polygon ids are included only when known; missing ids leave their keys out.
        if (originPolygonId != null) {
            properties.put("origin_polygon_id", String.valueOf(originPolygonId));
        }
        if (destinationPolygonId != null) {
            properties.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }
        AnalyticsLogger.logCustomProperty("requested ride - set pickup and drop off", MParticle.EventType.Transaction,
                properties);
    }

    /**
     * Only the OK button exists, so the listener's onNegative is never called from here. The
     * listener must be non-null when OK is tapped.
     */
    private ViaDialog showPopupDialog(PopupMessageResponse response, DialogActionListener listener) {
        return DialogUtils.showTitledMessage(this, response.getPopupHeader(), response.getPopupMessage(), getString(tcl.lyon.R.string.okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive();
                    }
                });
    }

    private double distanceInMiles(LatLng from, LatLng to) {
        // Meters are divided by 1609.344 (meters per mile) and rounded to one decimal with US
        // symbols, so the formatted text always uses '.' and Double.valueOf can parse it on any
        // locale. Example: 2414 m is about 1.49999 miles, which formats as "1.5".
        return Double.valueOf(new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US))
                .format(SphericalUtil.computeDistanceBetween(from, to) / 1609.344));
    }

    public void updateDropoffMarkerIcon(RideSupplier supplier) {
        if (getMapController() != null) {
            // VIA, VIA_PRIVATE, FLEX and SHARED_TAXI share the standard seasonal marker and
            // VIA_EXPRESS gets its own. Any other supplier leaves the current icon in place.
            switch (supplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.DROPOFF_MARKER));
                    break;
                default:
                    break;
            }
        }
    }

    private void handleAcceptProposalResponse(@NonNull via.rider.frontend.ride.auth.BookingRequest bookingRequest, @NonNull AcceptProposalResponse response) {
        // A kiosk session is reset as soon as a booking is accepted.
        if (AppMode.Kiosk.isEnabled()) {
            AppSessionUtils.getInstance().resetSession();
        }
        getWaitForRideController().onProposalAccepted(response);
        getBottomButtonsController().setBookingStage(BookingStage.BOOKED);
        if (proposalController3 != null) {
            proposalType = proposalController3.getProposalType();
        }
        LOGGER.debug("HB_ISSUE, proposal_type = " + proposalType);
        // The ride id is posted as null when the response has no ride details.
        ViaRiderApplication.getInstance().getEventBus()
                .post(new RideBookedEvent(response.getRideDetails() != null ? response.getRideDetails().getRideId() : null));
        setRideBooked(true);
        acceptProposalMessage = response.getAcceptProposalMessage();
        // The full accepted flow needs a controller, a non-PENDING type and skipAcceptedFlow off.
        // Otherwise only the bookkeeping above and the sheet reset below take effect.
        if (proposalController3 != null && !proposalController3.getProposalType().equals(via.rider.frontend.entity.proposal.ProposalType.PENDING) && !skipAcceptedFlow) {
            LOGGER.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
            cancelTimer();
            // The four points are replaced only when the response carries ride info with both
            // origin and destination; otherwise the local points stay as they were.
            if (response.getRideDetails() != null && response.getRideDetails().getRideInfo() != null
                    && response.getRideDetails().getRideInfo().getOrigin() != null
                    && response.getRideDetails().getRideInfo().getDestination() != null) {
                setOriginLatLng(LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getOrigin()), "handleAcceptProposalResponse");
                pickupLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getPickup().getLocation());
                dropoffLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDropoff().getLocation());
                destinationLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDestination());
            }
            LOGGER.debug("ACCEPTED_PROPOSAL, AcceptProposalResponse handleAcceptedProposal: " + response.getRideSupplier());
            refreshProposal(response.getRideDetails(), true, response.getRideSupplier(), false, null);
            LOGGER.debug("BOOK_FLOW, showCancelAcceptedRideButton");
            bookingState7 = BookingState.ACCEPTED_RIDE;
            if (response.getRideDetails() != null && response.getRideSupplier() != null) {
                LOGGER.debug("VanMarker: update markers");
                // A heartbeat-shaped response is built from the accept data and forced through
                // updateMarkers, so the vehicle markers are drawn before the first real heartbeat
                // arrives.
                propagateRideStatus(new HeartbeatResponse(response.getUUID(), response.getRideDetails(), null, null, null, null, null, null, null,
                        response.getRideSupplier(), null, null, null, null, null, null, null, null), true);
            }
            // A stopped heartbeat is started. A running one is not restarted; an important
            // heartbeat is sent at once instead.
            if (!isHeartbeatStarted) {
                updateRidingHeartbeat(isRidingHeartbeatEnabled);
            } else {
                LOGGER.debug("sendAcceptedProposalRequest sending important hearbeat");
                sendImportantHeartbeat(isDuringRide());
            }
            // A non-empty server message is shown first. Without one, the booking is finished
            // straight away.
            if (!TextUtils.isEmpty(acceptProposalMessage)) {
                showAcceptProposalMessage();
            } else {
                finishBooking(bookingRequest);
            }
            // Battery optimization picks its own interval; otherwise the fixed 10000 is used.
            if (BatteryOptimization.getInstance().isEnabled()) {
                updateHeartbeatDelay(BatteryOptimization.Interval.WFR_VAN_FAR.getValue(), "Proposal Accepted Battery Efficient");
            } else {
                updateHeartbeatDelay(10000, "Proposal Accepted");
            }
        }
        // Runs on every accept response, including the ones that skip the accepted flow.
        proposalSheetState = ProposalSheetState.COLLAPSE;
    }

    private void askToCancelProposal(@Nullable ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal");
        // With no controller the code cannot rule out a confirmation, so the dialog is shown.
        // Confirmation is skipped only when the controller says none is needed.
        if (proposalController3 != null && !proposalController3.needsCancelConfirmation()) {
            confirmCancelProposal(callback);
        } else {
            // The dialog is kept in activeDialog. Yes goes through the same confirmCancelProposal
            // path as the no-dialog branch.
            activeDialog = DialogUtils.showMessageWithButtons(this, getString(tcl.lyon.R.string.proposal_cancelled), getString(tcl.lyon.R.string.yes),
                    (dialog, which) -> confirmCancelProposal(callback), getString(tcl.lyon.R.string.no), (dialog, which) -> {
                        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: declined.");
                        // Declining leaves the proposal in place, clears only the cancelling flag
                        // and reports false to the callback.
                        cancellingProposal = false;
                        if (restoreAfterCancel) {
                            restoreBookingViews();
                        }
                        if (callback != null) {
                            callback.call(false);
                        }
                    }, false);
        }
    }

    public void logProposalsShown(ProposalResponse response, String source) {
        // Runs on a new thread, so the A/B lookup and per-option logging never block the caller;
        // the summary event is tracked from that thread too.
        new Thread(() -> {
            currencyCode = response.getCurrencyCode();
            String dropoffEtaVariable = new ABTestingRepository(this).getABStringVariable("proposalDropoffETA");
            int proposalCount;
            int publicTransportCount;
            if (response.getProposals() != null) {
                proposalCount = 0;
                publicTransportCount = 0;
                for (ProposalOption option : response.getProposals()) {
                    // The QR badge is logged as shown only when the option has a QR code and the
                    // badge flag is set; a missing flag counts as false.
                    boolean hasQrCode = ObjectUtils.resolve(() -> option.getProposal().getRideInfo().getVanInfo().getQrCode())
                            .isPresent();
                    Boolean qrBadgeDisplayed = ObjectUtils.resolveOrElse(() -> option.getProposal().isQrBadgeDisplayed(), false);
                    via.rider.frontend.booking.ride.Proposal proposal = option.getProposal();
                    RideSupplier rideSupplier = option.getRideSupplier();
                    boolean wav = option.isWav();
                    boolean lowEmission = option.getProposal().isLowEmission();
                    DoEtaInfo doEtaInfo = option.getDoEtaInfo();
                    List<DoEtaText> doEtaTexts = null;
                    // Stays null when the option has no ETA info, which keeps "unknown" apart from
                    // false.
                    Boolean doEtaPredicatedByAlgo = doEtaInfo != null ? option.getDoEtaInfo().isDoEtaPredicatedByAlgo() : null;
                    if (option.getDoEtaInfo() != null) {
                        doEtaTexts = option.getDoEtaInfo().getDoEtaTexts();
                    }
                    // proposalCount is still the option's zero-based position when it is passed.
                    // Example: three options where the last is PUBLIC_TRANSPORT are logged at 0, 1
                    // and 2, and the totals become 3 and 1.
                    logProposalImpression(proposal, rideSupplier, wav, lowEmission, doEtaPredicatedByAlgo, doEtaTexts, dropoffEtaVariable, proposalCount,
                            hasQrCode && qrBadgeDisplayed);
                    proposalCount++;
                    if (RideSupplier.PUBLIC_TRANSPORT.equals(option.getRideSupplier())) {
                        publicTransportCount++;
                    }
                }
            } else {
                // A single proposal is logged only when it has an id, at position 0 with default
                // flags, yet both totals still report 0.
                if (response.getProposal() != null && response.getProposal().getProposalId() != null) {
                    LOGGER.debug("MPARTICLE_CHECK, is single proposal");
                    logProposalImpression(response.getProposal(), response.getRideSupplier(), false, false, null, null, null, 0, false);
                }
                proposalCount = 0;
                publicTransportCount = 0;
            }
            // Tracked on every call, so an empty response still records zero shown proposals.
            AnalyticsTracker.getInstance().logEvent(new ProposalsShownEvent(response.getUUID(), proposalCount, publicTransportCount));
        }).start();
    }

    public void setDestination(AddressData address) {

        String mapLocation = getString(tcl.lyon.R.string.dropoff_marker_location);
        // When the text equals the dropoff-marker placeholder, the stored destination is cleared
        // and only the placeholder is shown.
        if (mapLocation.equals(address.getAddress())) {
            clearDestinationAddress();
            getAddressController().setDropoffAddress(mapLocation);
        } else {
            // All three forms are kept: full, short and proposal text. Only the full form is shown
            // in the dropoff field.
            destinationAddress = address.getAddress();
            destinationName = address.getShortAddress();
            destinationForProposal = address.getAddressForProposal();
            LOGGER.debug("ADDRESS_ISSUES, destination = " + destinationAddress + ", destinationShort = " + destinationName + ", destinationForProposal = " + destinationForProposal);
            getAddressController().setDropoffAddress(destinationAddress);
        }

        // An open proposal sheet gets the new destination text and the suggestions are re-bound.
        // proposalController must be non-null at this point.
        if (proposalController3.isShowingProposals()) {
            proposalController3.updateDestination(destinationForProposal);
            this.bindSuggestionsController();
        }

    }

    // ---- members from MapActivity.15.java ----
    /*
     * Map screen that turns periodic heartbeat responses into ride state, map markers, dialogs and
     * analytics, and drives booking requests through a shared credentials gate.
     * processHeartBeatResponse2 is the central path: it updates counters and the trip support button,
     * stores the current ride, then branches on the pending ride status into the driver-search,
     * no-driver or active-ride handling. Before sending a request, withCredentials may reset the ride
     * display, and it falls back to stopping the heartbeat when credentials are missing. Camera moves
     * keep the banner clear of markers and re-check the service area before refreshing or clearing
     * proposals.
     */

	protected BookingController2 bookingController15;

	private via.rider.activities.pp.walking.WalkingRouteService heartbeatController;

	protected ProposalView pickupBubble15;

	BottomDialog rateYourRideDialog;

	private boolean tripSupportEventLogged;

	protected class CancelRideErrorListener implements ErrorListener {
		@Override
		public void onErrorResponse(APIError error) {
			// The general handler always runs first; the typed rethrow below only adds auth
			// handling or an error dialog when an autocomplete marker is present.
			getRideErrorHandler().onError(error);
			hideProgressLayout2();
			if (getGoogleMapController().getAutocompleteMarker() != null) {
				try {
					// Rethrowing lets the catch clauses tell an AuthError apart from other
					// APIErrors; the AuthError clause must stay first because it is the narrower
					// type.
					throw error;
				} catch (AuthError e) {
					AuthErrorHandler.handle(MapActivity.this, e);
				} catch (APIError e) {
					MapActivity.logger.debug("Cancel ride error");
					MapActivity.this.showError(e, (DialogInterface.OnClickListener) null);
				}
			}
			// Passengers and the controller state are reset on every error, whichever branch ran
			// above.
			passengerChangeStore.cachePassengerTypes((List) null);
			bottomSheetController3.setState(1);
		}
	}

	@Override
	public void onAddressSelected(AddressData address) {
		super.onAddressSelected(address);
		hideMapOverlay();
	}

	@Override
	protected void onCameraMoveUpdate(CameraPosition cameraPosition) {
		super.onCameraMoveUpdate(cameraPosition);
		// Marks the camera as moved after the base class has handled the update.
		getAddressController().setCameraMoved(true);
	}

	private void logProposalImpression(via.rider.frontend.booking.ride.RideProposal requestResponseProposal, RideSupplier rideSupplier, boolean isWavProposal, boolean isLowEmission, final Boolean isDoEtaPredictedByAlgo, final List<DoEtaText> availableDoEtaList, final String selectedDoEtaKey, int position, boolean isQrRideSelectedFromPool) {

		HashMap<String, String> properties = new HashMap<>();
		long current_time = System.currentTimeMillis();

		properties.put("proposal_id", String.valueOf(requestResponseProposal.getProposalId()));

		if (rideSupplier != null) {
			properties.put("ride_supplier", String.valueOf(rideSupplier.name().toLowerCase()));
		}

		Double puEta = requestResponseProposal.getRideInfo().getPickup().getEtaTime();

		if (puEta != null) {
			// The ETA is treated as seconds and the current time as milliseconds; for example an
			// ETA of 1000 with a clock of 700000 gives (1000000 - 700000) / 60000 = 5.0 minutes.
			// longValue drops any fractional seconds first.
			double min = (puEta.longValue() * 1000 - current_time) / 60000.0;

			String minutes = String.format(Locale.ENGLISH, getResources().getString(tcl.lyon.R.string.proposal_pu_eta_formatter), min);

			properties.put("pu_eta", minutes);

			logger.debug("CHECK_TIME, current = " + current_time + ", puETA = " + puEta + ", min = " + minutes + ", str = " + requestResponseProposal.getRideInfo().getPickup().getEtaDescription());

		}

		properties.put("walking_distance", String.valueOf(requestResponseProposal.getRideInfo().getPickup().getWalkingDistanceInMeters()));

		if (!TextUtils.isEmpty(requestResponseProposal.getRideInfo().getTollRoadText())) {
			properties.put("toll_cost", requestResponseProposal.getRideInfo().getTollRoadText());

		}
		// The flag values use two spellings: Yes/No for some keys and True/False for others, and
		// each key keeps its own pair.
		properties.put("is_qr", isQrRideSelectedFromPool ? "Yes" : "No");

		properties.put("is_wav", isWavProposal ? "True" : "False");

		double rideCost = computeRideCost(requestResponseProposal.getRideInfo());
		properties.put("ride_cost", String.valueOf(rideCost));

		properties.put("ride_cost_currency", currencyCode);

		properties.put("proposal_position", String.valueOf(position));

		// Price in minor units divided by 100, e.g. 1999 becomes 19.99; the property is added only
		// when the resolved Optional is present.
		Optional<Double> originalRideCostOptional = ObjectUtils.resolve(() -> requestResponseProposal.getRideInfo().getOriginalPrice().intValue() / 100.);


		if(originalRideCostOptional.isPresent())
			properties.put("original_ride_cost", String.valueOf(originalRideCostOptional.get()));

		ABTestingRepository abTestingRepository = new ABTestingRepository(this);

		properties.put("lp_proposal_original_price", abTestingRepository.isABBooleanEnabled("proposalOriginalPrice") ? "Yes" : "No");

		properties.put("is_low_emission", isLowEmission ? "Yes" : "No");

		// The drop-off ETA pair is logged only when a key is selected and a DoEtaText with the
		// same name exists in the list; the first match wins.
		if (!TextUtils.isEmpty(selectedDoEtaKey) && availableDoEtaList != null && !availableDoEtaList.isEmpty()) {
			for (DoEtaText doEta : availableDoEtaList) {
				if (doEta.getName().equals(selectedDoEtaKey)) {
					properties.put("do_eta_key", selectedDoEtaKey);
					properties.put("do_eta_value", doEta.getText());
					break;
				}
			}
		}

		if (isDoEtaPredictedByAlgo != null) {
			properties.put("is_do_eta_predicted_by_algo", isDoEtaPredictedByAlgo ? "True" : "False");
		}

		properties.put("is_prescehduled", (bookingController15 != null && bookingController15.isPrescheduled()) ? "Yes" : "No");        //pre-scheduling

		AnalyticsLogger.logCustomProperty("proposal_impression", MParticle.EventType.Other, properties);
	}

	private double computeRideCost(via.rider.frontend.booking.ride.RideInfo2 rideInfo) {
		// Positive costs are scaled from minor units (1250 becomes 12.5), while zero or negative
		// values pass through unscaled, so 0 stays 0.
		return BigDecimal.valueOf(rideInfo.getRideCost().intValue() > 0 ? rideInfo.getRideCost().intValue() / 100. : rideInfo.getRideCost().intValue()).doubleValue();
	}

	private void handleAcceptedProposal(CurrentRideDetails currentRideDetails, RideSupplier rideSupplier, boolean isWavRide, final Boolean isDoEtaPredictedByAlgo) {
		LatLng dropoffPosition = null;

		// The ride id is cached before any map work so it is stored even if the ride info below
		// turns out to lack parts.
		if (currentRideDetails != null && currentRideDetails.getRideId() != null) {
			// Store rideId to cache
			logger.debug("handleAcceptedProposal saving ride Id: " + currentRideDetails.getRideId());
			CurrentRide.save(currentRideDetails.getRideId());
		}

		if (currentRideDetails != null) {
			via.rider.frontend.booking.ride.RideInfo2 rideInfo = currentRideDetails.getRideInfo();

			Location2 location = rideInfo.getDropoff().getLocation();

			// Get POI set by customer
			if (location != null && location.getLatlng() != null) {
				dropoffPosition = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
			} else {
				// Or use pin drop location
				dropoffPosition = dropoffLatLng;
			}

			logger.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);

			if (dropoffPosition != null && getGoogleMapController() != null) {
				getGoogleMapController().setDropoffPosition(dropoffPosition);
			}

			Integer qrCode = ObjectUtils.resolveOrNull(() -> rideInfo.getVanInfo().getQrCode());
			MapActivity context = this;
			getAcceptedProposalController().showAcceptedProposal(rideInfo, rideSupplier, this,
					currentRideDetails.getRideId(), currentRideDetails.showMaskedPhone(), isWavRide,
					isDoEtaPredictedByAlgo, qrCode,
					callback -> context.requestCameraPermission(callback));
			// the driver's vehicle is drawn where the server last saw it, on its way to the pickup
			LatLng driverAt = ObjectUtils.resolveOrNull(() -> LocationUtils.convert(rideInfo.getDriverState().getLocation()));
			if (driverAt != null && getGoogleMapController() != null) {
				getGoogleMapController().showVanMarker(driverAt);
			}

			if (qrCode != null) {
				// First QR ride: record the impression and ask for camera permission with no
				// follow-up. Later, the reminder path asks once more, only when the van-is-here
				// timestamp is positive, and then opens the scanner.
				if (!PermissionHandler.wasQrImpressionShown()) {
					PermissionHandler.setQrImpressionShown(true);
					requestCameraPermission(granted -> {});
				} else if (!PermissionHandler.wasVanReminderShown() && currentRideDetails.getVanIsHereNotificationTs() > 0) {
					PermissionHandler.setVanReminderShown(true);
					requestCameraPermission(granted -> getAcceptedProposalController().showQrScanner(false));
				}
			}

			// Set booking source
			setBookingSource(rideSupplier);

			// set supplier type
			setRideSupplier(rideSupplier);

			Location2 locationPu = rideInfo.getPickup().getLocation();

			if (getGoogleMapController() != null) {

				// Uses the server pickup location when present, otherwise the last stored
				// pickupLatLng.
				LatLng pickup = pickupLatLng;

				if (locationPu != null
						&& locationPu.getLatlng() != null) {
					pickup = new LatLng(locationPu.getLatlng().getLat(), locationPu.getLatlng().getLng());
				}

				getGoogleMapController().showPickupMarker(pickup, rideSupplier, isDuringRide());

				// No-show countdown has already reached zero
				updateNoShowState(rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow().intValue() == 0);

				hideRideOptions();

			}

		}

		// Runs even when currentRideDetails is null, so a heartbeat without a ride still resets
		// ride mode and layout when no accepted proposal is showing.
		if (!getAcceptedProposalController().isActive()) {

			logger.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");

			getGoogleMapController().resetRideMode();
			resetMapLayout();
		}
	}

	private void setPickupFromManualSelection(via.rider.frontend.booking.ride.RideInfo rideInfo, via.rider.frontend.booking.area.PaymentMethodMap paymentMethodMap) {

		// Sets the origin before and after switchToPickupMode with the same coordinates, so the
		// value in effect after the mode switch is this manual selection.
		setOriginLatLng(new LatLng(rideInfo.getLatlng().getLat(), rideInfo.getLatlng().getLng()), "setPickupFromManualSelection");

		pickupLatLng = new LatLng(rideInfo.getLatlng().getLat(), rideInfo.getLatlng().getLng());

		// Address text joins the payment-method map label and the ride-info label with a comma.
		getAddressController().setAddressText(paymentMethodMap.getLabel() + ", " + rideInfo.getLabel());

		logger.debug("1CLICK_STEP2, Try to set pickup, selectedManualSelectionDialog");

		autoZoomPending = true;

		switchToPickupMode(true);

		setOriginLatLng(pickupLatLng, "setPickupFromManualSelection (mPickupLatLng)");

	}

	protected void processHeartBeatResponse2(HeartbeatResponse response) {

		logger.debug("processHeartBeatResponse 1");

		// Store prescheduled ride count and notify subscribers when it changes
		if (response != null && response.getPrescheduledRidesCount() != null) {

			int newPrescheduledRidesCount = response.getPrescheduledRidesCount();

			logger.debug("Prescheduled rides from HB response: count = " + newPrescheduledRidesCount + "; old count = " + pendingRequestCount);

			// Starting from 0, a first heartbeat reporting 0 posts nothing; one reporting 2 stores
			// 2 and posts once, and the next 2 is ignored.
			if (newPrescheduledRidesCount != pendingRequestCount) {

				pendingRequestCount = newPrescheduledRidesCount;

				ViaRiderApplication.getInstance().getEventBus().post(new ProposalAcceptedEvent(pendingRequestCount));
			}
		}

		// The trip support button is only updated while the bottom sheet is collapsed; when
		// expanded it is hidden instead.
		if (!bottomSheetController2.isExpanded()) {
			Boolean isPlusOneInUse = ObjectUtils.resolveOrElse(
					() -> getConfigurationProvider().getAppConfigurationMap().getConcessionToggle().getCanShowOnMap(),
					false
			);

			if (!Boolean.TRUE.equals(isPlusOneInUse)) {
				TripSupport tripSupport = response != null ? response.getTripSupport() : null;
				// Map padding is reset to 0 only when the update reports the button as visible.
				tripSupportButton.update(tripSupport, visible -> {
					if (visible) {
						updateMapPadding(0);
					}
				});
			}

			// Logged once per activity instance: the flag is never cleared in this class.
			if (!tripSupportEventLogged) {
				AnalyticsTracker.getInstance().logEvent(new TripSupportIconEvent(tripSupportButton.getIconStateForMParticle(), featureToggleRepository.isGoogleProxyEnabled()));
				tripSupportEventLogged = true;
			}
		} else {
			tripSupportButton.setVisibility(View.GONE);
		}

		CurrentRideDetails currentRideDetails = response.getCurrentRideDetails();
		PendingRideStatus rideStatus = currentRideDetails != null ? currentRideDetails.getRideStatus() : null;

		Integer cost = currentRideDetails != null && currentRideDetails.getRideInfo() != null ? currentRideDetails.getRideInfo().getRideCost() : null;

		// Cost is passed as null whenever there is no current ride or no ride info, so the tracker
		// sees every heartbeat.
		RideCostTracker.setRideCost(cost);

		//Update state if it exists in HB
		if (currentRideDetails != null && currentRideDetails.getRideId() != null) {
			CurrentRide.save(currentRideDetails.getRideId().longValue());

			CurrentRide.save(currentRideDetails.getRideId());
		}

		if (response != null && !TextUtils.isEmpty(response.getLongEtaDissMsg())) {
			logger.debug("processHeartBeatResponse() calling showEtaDelayDialog");
			showEtaDelayDialog(response.getLongEtaDissMsg(), response.getRideSupplier());
		}

		wasRideStatusChanged = false;

		// Compares the previous status with the holder's current one rather than the status in
		// this response; the stored value is refreshed right after.
		if (!Objects.equals(lastRideStatus, RideStatusHolder.getInstance().getRideStatus())) {

			logger.debug("HB_RIDE_STATUS, old_status = " + lastRideStatus + ", new_status = " + rideStatus);

			rideState.setCurrentRideStatus(rideStatus);
			wasRideStatusChanged = true;

		}
		lastRideStatus = RideStatusHolder.getInstance().getRideStatus();

		if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(PendingRideStatus.SEARCHING_FOR_DRIVER)) {
			// Opens the driver-search screen only when no instance is marked visible and
			// autocompleteZoomMode is set; setting instanceVisible first prevents repeat launches
			// on the next heartbeat.
			if (!instanceVisible && autocompleteZoomMode) {
				logger.debug("OnHeartBeatResponse opening SearchForDriverActivity");
				proposalId = rideProposalRepository.updateProposalId(proposalId);
				instanceVisible = true;
				openSearchForDriverActivity(proposalId, response.getRideSupplier(), false, false, true, true);
			}
		} else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(PendingRideStatus.NO_AVAILABLE_DRIVER)) {
			//handle error
			logger.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");

			ViaRiderApplication.getInstance().getEventBus().post(new NoAvailableDriverEvent(response.getNoAvailableDriverMessage()));

			long diff = DateTimeHelper.minutesBetween(rideProposalRepository.getRideProposalTimestamp(), System.currentTimeMillis());

			// The dialog is shown and the stored proposal dropped only when getTimeDifference
			// returns less than 7 between the proposal timestamp and now.
			if (diff < 7) {

				logger.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");

				rideProposalRepository.drop();

				DialogUtils.showMessageWithButton(MapActivity.this, response.getNoAvailableDriverMessage(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(Activity.RESULT_CANCELED);
					}
				});
			}

			// With fewer than two proposals the booking flow is abandoned: the timer is stopped
			// and state cleared; with none the ride state is refreshed, with one the map becomes
			// interactive again.
			if (bookingController15.getProposalsCount() < 2) {

				logger.debug("BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff");

				cancelTimer();
				proposalId = null;
				currentRideState = RideState.NONE;
				dropRepositories();
				if (bookingController15.getProposalsCount() == 0) {
					refreshRideState();
				} else {
					enableMapInteraction();
				}
				pauseAll();
			}

		} else {
			// A feedback ride in the response takes priority; otherwise any stale pending-feedback
			// id is cleared together with its pending email state.
			if (response.getFeedbackRide() != null) {
				showRideFeedback(buildFeedbackParcel(response));
			} else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
				lastFeedbackRepository.clearPendingFeedbackRideId();
				EmailUtil.clearPendingFeedback(this);
			}

			// if not in a ride, check if current ride is still in HB
			if (currentRideDetails == null) {
				onEmptyRideDetails();

				if (wasRideStatusChanged) {
					AnalyticsUtils.reportLocation("ForterSDK: report location when ride is finished", featureToggleRepository.isFortedSdkEnabled());
				}

				if (!bookingController15.isActive() && getGoogleMapController() != null) {
					getGoogleMapController().onNoActiveRide();
				}
				// Returning here also skips the isDriverSearchCancelled reset at the end of the
				// method.
				return;
			} else {

				if (getGoogleMapController() != null) {
					getGoogleMapController().onRideActive();
				}

				showWavButton(false);
				setTicketToggleVisible(false);

			}


			// Runs once when auto refresh was off: it turns it back on and clears the previous
			// ride display before the new ride is drawn.
			if (!autoRefreshEnabled) {

				autoRefreshEnabled = true;

				// Saving ride ID to local cache, except for a CANCELLED ride
				if (!currentRideDetails.getRideStatus().equals(PendingRideStatus.CANCELLED)) {
					CurrentRide.save(currentRideDetails.getRideId());
				}

				//Clear map state
				resetMap();
				//reset expense code View
				getExpenseCodeController().reset();
				bookingInProgress = false;

				logger.debug("BOOK_FLOW, cancel timer 4");

				cancelTimer();

			}

			// Get ride info object from backend
			via.rider.frontend.booking.ride.RideInfo2 rideInfo = currentRideDetails.getRideInfo();

			// Get back if ride info invalid
			if (rideInfo == null) {
				return;
			}

			// Walking-to-destination visibility follows the server flag on every heartbeat.
			heartbeatController.getWalkingRouteState().setShowWalkToDestination(rideInfo.isShowWalkToDestination());

			// Initialize locations
			setOriginLatLng(ObjectUtils.resolveOrNull(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng()), "processHeartBeatResponse");
			destinationLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());
			dropoffLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
			pickupLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng());

			logger.debug("CHECK_MPARTICLE, set dropoff = " + dropoffLatLng);
			logger.debug("CHECK_MPARTICLE, set pickup = " + pickupLatLng);

			handleRideStatus(response);
		}
		// Reached only by the paths that do not return early above.
		isDriverSearchCancelled = false;

		logger.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + currentRideState);
	}

	protected void showRideFeedback(RideFeedbackParcel feedbackParcel) {
		// Guards against stacking dialogs or showing one on a finishing activity;
		// showRateYourRideDialog repeats the check because the response arrives later.
		if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || isFinishing()) {
			return;
		}

		// Skips rides already shown (last ride id) or already rated, and clears the
		// pending-feedback markers so they are not tried again.
		if (lastFeedbackRepository.getLastRideId().equals(feedbackParcel.getRideId())
				|| rideFeedbackRepository.isFeedbackSent(feedbackParcel.getRideId())) {
			if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
				EmailUtil.clearPendingFeedback(this);
			}

			lastFeedbackRepository.clearPendingFeedbackRideId();

			return;
		}

		withCredentials(credentials -> {
			GetFeedbackParamsRequest request = new GetFeedbackParamsRequest(credentials, getClientDetails(), getCityId(),
					feedbackParcel.getRideId(), response -> {
				logger.debug("GetFeedbackParamsRequest response received");
				showRateYourRideDialog(response, feedbackParcel);
			}, error -> logger.debug("GetFeedbackParamsRequest response error " + error));

			request.send();
		});
		// Cleared right after the request is sent, before its response arrives; a failed request
		// only logs, so the dialog is not retried for this pending id.
		lastFeedbackRepository.clearPendingFeedbackRideId();
	}

	protected void showRateYourRideDialog(PostRideDataResponse response, RideFeedbackParcel feedbackParcel) {

		if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || isFinishing()) {
			logger.debug(String.format("showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s", isFinishing(), rateYourRideDialog != null && rateYourRideDialog.isShowing()));
			return;
		}

		// Recording the ride id before showing means later heartbeats for the same ride stop at
		// the first check in showRideFeedback.
		lastFeedbackRepository.setLastRideId(feedbackParcel.getRideId());

		rateYourRideDialog = new BottomDialog(this, response, new RateYourRideListener(this, feedbackParcel));
		bottomDialog = rateYourRideDialog;

		// Not cancelable, so the dialog closes only through its listener.
		rateYourRideDialog.setCancelable(false);

		rateYourRideDialog.setRideId(feedbackParcel.getRideId());

		if (!isFinishing()) {

			logger.debug("showRateYourRideDialog: showing");

			rateYourRideDialog.show();

			AnalyticsLogger.logCustomProperty(
					"ride_review_impression",
					MParticle.EventType.Other,
					new HashMap<String, String>() {{
						put("ride_id", String.valueOf(feedbackParcel.getRideId()));
						put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
					}}
			);
		}
	}

	@Override
	public void onCameraMoved2(@NonNull CameraPosition cameraPosition) {
		super.onCameraMoved2(cameraPosition);

		mapWrapperLayout.refreshLayout();

		if (bannerController3 != null && mapWrapperLayout != null) {

			// Non-null rects are collected in the order info window, drop-off, autocomplete,
			// pickup and passed to the banner so it can avoid covering them.
			Rect infoWindow = mapWrapperLayout.getInfoWindowRect();
			Rect rectAutocomplete = mapWrapperLayout.getMarkerRect(getGoogleMapController().getAutocompleteMarker());
			Rect pickupRect = mapWrapperLayout.getMarkerRect(getGoogleMapController().getPickupMarker());
			Rect dropoffRect = mapWrapperLayout.getMarkerRect(getGoogleMapController().getDropoffMarker());
			List<Rect> rectList = new ArrayList<>();

			if (infoWindow != null) {
				rectList.add(infoWindow);
			}

			if (dropoffRect != null) {
				rectList.add(dropoffRect);
			}

			if (rectAutocomplete != null) {
				rectList.add(rectAutocomplete);
			}

			if (pickupRect != null) {
				rectList.add(pickupRect);
			}

			bannerController3.setObstructingRects(rectList.toArray(new Rect[rectList.size()]));
		}

		// Synchronous service-area check on the pin position: outside clears the proposal, inside
		// refreshes the map state.
		if (canShowRideOptions()) {
			if (!isLocationInArea(getGoogleMapController().getPinMarker().getPosition())) {
				clearRideProposal();
			} else {
				refreshMapState();
			}
		}

		if (bottomSheetController3 != null
				&& getGoogleMapController() != null
				&& cameraPosition != null
				&& cameraPosition.target != null) {

			LatLng originalTarget = cameraPosition.target;

			if (canShowRideOptions()) {
				originalTarget = getGoogleMapController().getPinMarker().getPosition();
			}

			// A separate variable that is never reassigned, so the anonymous callback can capture
			// it; originalTarget itself is reassigned above and could not be captured.
			LatLng checkedTarget = originalTarget;

			// Asynchronous check limited to the listed suppliers; the result updates the
			// passengers text, repeats the in/out decision for the captured target and always
			// passes visibility on to the controller.
			getGoogleMapController().checkServiceArea(originalTarget, new ResultCallback() {

				@Override
				public void onResult(boolean visible) {
					if (visible) {
						passengersBubble.setText(bottomSheetController3.getPassengersText());

						if (canShowRideOptions()) {
							if (isLocationInArea(checkedTarget)) {
								refreshMapState();
							} else {
								clearRideProposal();
							}
						}
					} else if (canShowRideOptions()
							&& !isLocationInArea(checkedTarget)) {

						clearRideProposal();
					}

					bottomSheetController3.setInServiceArea(visible);
				}
			}, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE);
		}
	}

	protected void requestProposalDetails(boolean autoExtendSearch, int emptyProposalsReceivedCount) {
		withCredentials(credentials -> {

			// Sends the cached ride id, or null when none is stored; the success and error
			// listeners take over from here.
			ProposalDetailsRequest request = new ProposalDetailsRequest(credentials, getClientDetails(), CurrentRide.getRideId().orElse(null),
					getCityId(), getRideRequestData(), new CancelRideResponseListener(autoExtendSearch, emptyProposalsReceivedCount),
					new CancelRideErrorListener());

			request.send();
		});
	}

	protected void withCredentials(ActionCallback<BookingRequest> call) {

		// While auto refresh is on, the next credentialed request first clears the ride display and
		// the expense code view, once; a heartbeat that brings a ride turns it on again.
		if (autoRefreshEnabled) {

			//Clear map state
			resetMap();
			//Clear expense code view
			getExpenseCodeController().reset();
			autoRefreshEnabled = false;

			logger.debug("BOOK_FLOW, no button 2");
		}

		Optional<BookingRequest> requestOptional = credentialsRepository.getCredentials();
		// Without credentials the callback never runs; the heartbeat is stopped and the
		// missing-credentials flow takes over.
		if (requestOptional.isPresent()) {
			call.call(requestOptional.get());
		}
		else {
			logger.debug(String.format("auth credentials not found"));
			stopHeartbeat();
			BookingErrorHandler.handleMissingCredentials(this);
		}
	}

	@Override
	public void onGoogleApiConnectionFailed(ConnectionResult result) {
		super.onGoogleApiConnectionFailed(result);

		// Walking path updates are stopped after the base handler runs.
		stopWalkingPathUpdates();
		logger.debug("BOOK_FLOW, onApiClientConnectionFailed");
	}

    // ---- members from MapActivity.16.java ----
    /*
     * Runs the rider's map screen, where pickup and dropoff are chosen by moving the camera or tapping
     * favorite and POI markers, and carries a booking from a chosen dropoff through address resolution
     * and pricing. Once the API client connects, it checks location, refreshes the account or ride
     * state and loads dropoff suggestions. Heartbeat responses and errors come back through two inner
     * listeners. Marker taps, map touches and deeplinks all lead to setPickupOrDropoff or
     * onDropoffSelected. These share the mode field addressType and many booking flags, such as
     * isMapEnabled, bookingPending and dropoffEnabled, which later steps read to choose their path.
     */
    /*
     * Builds on the address search screen and serves as the callback target for route loading,
     * suggestion fragment events, address lookups, map bounds and activity events.
     */

    protected boolean viewsInitialized = false;

    RideRequest pendingRequest16;

    /**
     * Set on each onDropoffSelected from the geocoder entry at the camera target. It is null when
     * that lookup throws or finds nothing.
     */
    protected Integer dropoffAreaId;

    protected boolean proposalDisplayed = false;

    protected boolean rideOptionsShown = false;

    /**
     * Guarded by isFinishing so a heartbeat posted before the activity closes does no work after
     * it.
     */
    private Runnable singleHeartbeatRunnable16 = new Runnable() {
        @Override
        public void run() {
            logger2.debug("mSingleHeartbeat.run()");
            if (!MapActivity.this.isFinishing()) {
                MapActivity.this.onSingleHeartbeat();
                logger2.debug("Single Heartbeat");
            }
        }
    };

    /**
     * Sends a heartbeat error to the instance error handler and to the map controller first, then
     * to the static ErrorHandler. Only an AuthError from that last call stops the heartbeat and
     * hands off to AuthErrorHandler. Other exceptions are logged and swallowed, so a failed
     * heartbeat never crashes the screen.
     */
    private class HeartBeatErrorListener16 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            if (getRideErrorHandler() != null) {
                getRideErrorHandler().onFailure(error);
            }
            if (getMapController() != null) {
                getMapController().handleError(error);
            }
            try {
                ErrorHandler.handle(MapActivity.this, error);

            } catch (AuthError authError) {
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException ex) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + ex.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass()
                        .toString() + ": " + e.getMessage());
            }

        }
    }

    /**
     * Processes the heartbeat reply first and then propagates the ride status.
     * wasRideStatusChanged is read at reply time, so the value passed is whatever the field holds
     * then.
     */
    /**
     * Processes the heartbeat before propagating the ride status, so propagation sees whatever
     * state processing left, including wasRideStatusChanged.
     */
    private class HeartBeatResponseListener16 implements ResponseListener<HeartbeatResponse> {

        @Override
        public void onResponse(HeartbeatResponse response) {
            processHeartBeatResponse2(response);
            propagateRideStatus(response, wasRideStatusChanged);
        }

    }

    /**
     * Supplies the current pickup or dropoff text from the address controller to resolveAddress.
     * Any other AddressType yields null.
     */
    private AddressRequest addressProvider16 = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            switch (type) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
            }
            return null;
        }
    };

    /**
     * After the superclass handles the connection, this either checks location and refreshes state
     * (online) or only prepares the activity (offline), and then restarts walking path updates if
     * a heartbeat had started.
     */
    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        super.onApiClientConnected(connectionHint);

        logger2.debug("CHECK_CURRENT_LOCATION, onApiClientConnected, mIsFirstEntryFlag = " + autoHeartbeat);

        if (ConnectivityUtils.isConnected(this)) {
            // The check uses the current marker position when both the map controller and its
            // marker exist, and null otherwise.
            checkCurrentLocation(getMapController() != null && getMapController().getCurrentMarker() != null ?
                    getMapController().getCurrentMarker()
                            .getPosition() : null, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    // Nothing in the result callback runs without a session, so a signed-out user
                    // gets neither the refresh nor suggestions.
                    if (getCredentials() != null) {
                        if (autoHeartbeat) {
                            autoHeartbeat = false;
                            prepareActivity(true);
                            refreshAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
                        } else {
                            // Together these branches refresh ride state in every state except
                            // REQUESTED_RIDE.
                            if (rideState == RideState.ACCEPTED_RIDE) {
                                refreshRideState();
                            } else if (rideState != RideState.REQUESTED_RIDE) {
                                refreshRideState();
                            }
                        }
                        // Suggestions are rebuilt unless the mode is DROPOFF and map POIs are
                        // already loaded.
                        if (!LocationSelectionState.DROPOFF.equals(addressType) || ListUtils.isEmpty(
                                ViaRiderApplication.getInstance().getRepositories().getPoiRepository().getMapPoiList())) {
                            initDropoffSuggestions();
                        }
                    }
                }
            }, new RequestFailureInvestigation(MapActivity.class, "onApiClientConnected"));
        } else {
            // Offline, the activity is still prepared, but the location check, account refresh and
            // suggestions are skipped.
            prepareActivity(true);
        }
        if (heartbeatStarted) {
            stopWalkingPathUpdates();
            heartbeatStarted = false;
            startWalkingPathUpdates();
        }
    }

    /**
     * Locks map gestures while the camera animates to the dropoff at zoom 13. They are re-enabled
     * only in the finish callback, after the dropoff and address selection have been applied. The
     * same address string fills all three AddressData fields.
     */
    void showDropoffAnimation(LatLng latlng, String address) {
        setMapGesturesEnabled(false);
        animateCamera(latlng, address, true, 13, new AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                logger2.debug("Animation finished after dropoff selected");
                onDropoffSelected(new AddressData(address, address, address));
                onAddressSelected(getMapController().getSelectedAddress());
                setMapGesturesEnabled(true);
            }
        });
    }

    public void showMessage(String message) {
        getAcceptedProposalController().showMessage(message);
    }

    /**
     * Handles a tap on a marker's info window in one of two ways, favorite or POI. A tap on any
     * other marker does nothing.
     */
    @Override
    protected void onMarkerInfoClicked(final LatLng latLng, String markerId, String address) {
        if (getMapController().isFavoriteMarker(latLng)) {
            logger2.debug("onMarkerSelected() favorite marker selected: LatLng: " + latLng + " markerId: " + markerId +
                    " address: " + address);
            // Closes ride options, restores the map and refreshes map state before the favorite is
            // applied, so the new pickup or dropoff does not stack on a shown proposal.
            if (rideOptionsShown) {
                hideRideOptions();
            }
            if (destinationMarkerVisible) {
                restoreRideMapState();
            }
            if (canShowRideOptions()) {
                refreshMapState();
            }
            onAddressSelected(getMapController().getSelectedAddress());

            // With the map disabled, onDropoffSelected skips its camera distance check and the
            // "automatic_pin_move" tracking.
            isMapEnabled = false;

            // Outside the permitted zone only the reset above takes effect. No favorite is tracked
            // and no location is set.
            if (getMapController().isInPermittedZone(latLng)) {
                logger2.debug("onMarkerSelected() location in permitted zone");
                int favoriteIndex = getMapController().getFavoriteIndex(markerId);
                bookingState.trackFavorite(favoriteIndex, addressType);
                // Only pickup mode also sets the origin text. Both modes pass through
                // setPickupOrDropoff.
                if (getAddressMode().equals(LocationSelectionState.PICKUP)) {
                    logger2.debug("onMarkerSelected() favorite: locationSelectionState is PICKUP");
                    setOriginAddress(new AddressData(address, address, address));
                }
                setPickupOrDropoff(latLng, address);
            }
        } else if (getMapController().isPoiMarker(latLng)) {
            logger2.debug(
                    "onMarkerSelected() poi marker selected: LatLng: " + latLng + " markerId: " + markerId + " address: " + address);

            final PoiEntity poiEntity = getMapController().getPoiEntity(latLng);

            // In DROPOFF mode a transit POI opens its timetable at once, without the selection
            // dialog. In PICKUP mode the same POI goes through the dialog.
            if (addressType == LocationSelectionState.DROPOFF && PoiUtils.isPublicTransit(poiEntity,
                    "public_transit_timetable")) {
                openPublicTransitTimetable(poiEntity);
            } else {
                getMapController().selectPoi(latLng, addressType, new PoiSelectionDialog.PoiSelectionListener() {
                    @Override
                    public void onSelected() {
                        // The POI is looked up again when the dialog confirms rather than reusing
                        // the outer one, so the data is current at selection time.
                        PoiEntity poiEntity = getMapController().getPoiEntity(latLng);
                        switch (addressType) {
                            case PICKUP:
                                logger2.debug("onMarkerSelected() poi: locationSelectionState is PICKUP");
                                bookingState.trackPickupSource("poi");
                                autoZoomPending =
                                        getMapController().isSelectedLocation(latLng);
                                if (poiEntity != null) {
                                    setOriginAddress(new AddressData(poiEntity.getDescription(),
                                            poiEntity.getDescription(), poiEntity.getDescription()));
                                }
                                // The POI description is used when the entity is still found, and
                                // the marker's address string otherwise.
                                setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : address);
                                break;

                            case DROPOFF:
                                logger2.debug("onMarkerSelected() poi: locationSelectionState is DROPOFF");
                                bookingState.trackDropoffSource("poi");
                                dropoffFromSuggestion = getMapController().isSelectedLocation(latLng);
                                if (poiEntity != null) {
                                    setDestination(new AddressData(poiEntity.getDescription(),
                                            poiEntity.getDescription(), poiEntity.getDescription()));
                                }
                                // In the dialog's dropoff path the destination text is set first.
                                // A transit POI then opens its timetable instead of setting the
                                // dropoff location.
                                if (PoiUtils.isPublicTransit(poiEntity, "public_transit_timetable")) {
                                    openPublicTransitTimetable(poiEntity);
                                } else {
                                    setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : address);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        onAddressSelected(getMapController().getSelectedAddress());
                        switch (addressType) {
                            case PICKUP:
                                logger2.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is PICKUP");
                                resetPickupState(false, false);
                                autoZoomPending = getMapController().isSelectedLocation(latLng);
                                break;

                            case DROPOFF:
                                logger2.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is DROPOFF");
                                resetDropoff(false);
                                dropoffFromSuggestion = getMapController().isSelectedLocation(latLng);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts booking from the camera target. It clears the active proposal and pending flags, then
     * returns early for a transit POI, an unset dropoff, a far-off camera or no connection.
     * Otherwise it disables the views, prepares the proposal or a hidden destination marker, and
     * quotes the address, resolving it first when the given text is empty.
     */
    public void onDropoffSelected(AddressData addressData) {
        currentProposal = null;

        logger2.debug("1CLICK_STEP2, Dropoff pressed");

        // The camera locks only when a pickup exists, so a dropoff chosen before pickup leaves the
        // map free.
        if (getAddressController().isPickupSet()) {
            setCameraLocked(true);
        }

        bookingRetryPending = false;
        isDropoffCheckPending = false;

        LatLng cameraTarget = getMapController().getCameraTarget();

        PoiEntity poiAt = getMapController().getPoiAt(cameraTarget);
        // Id of the address resolved at the camera target, or null when none is known
        dropoffAreaId = ObjectUtils.resolveOrNull(() -> getGoogleMapController().findAddress(cameraTarget, true).getId());

        // The transit check runs before the dropoff-set check, so a transit POI at the camera
        // always opens its timetable.
        if (PoiUtils.isPublicTransit(poiAt, "public_transit_timetable")) {
            openPublicTransitTimetable(poiAt);
            return;
        }

        // Top view clicks are re-enabled on every early return before disablePickupDropoffViews,
        // so the UI is never left locked.
        if (!getAddressController().isDropoffSet()) {
            logger2.debug("BOOK_FLOW, Dropoff is not set yet (e.g., camera is not moved to dropoff yet)");
            logger2.debug("BOOK_FLOW, Enable top view clicks 15");
            enableTopViewClicks();
            return;
        }
        if (isMapEnabled) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 6");

            bookingState.trackDropoffSource("automatic_pin_move");

            // The camera's distance is converted by LocationUtils.toDistance. Above 1E06 the flow
            // is treated as a reassigned ride and booking stops.
            double radiusDiff = LocationUtils.toDistance(getDistanceToCamera(getMapController().getCameraTarget()));
            if (radiusDiff > 1E06) {
                handleRideReassigned();
                enableTopViewClicks();
                return;
            } else {
                isMapEnabled = true;
            }
        }

        // The bar is hidden and the buttons are disabled before the connection check. The offline
        // branch turns the buttons back on.
        bottomSheetController3.setBarVisibility(View.GONE);

        getBottomButtonsController().setButtonsEnabled(false);

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog((Activity) this, (DialogInterface.OnClickListener) null);
            logger2.debug("BOOK_FLOW, Enable top view clicks 7");
            enableTopViewClicks();
            getBottomButtonsController().setButtonsEnabled(true);
            return;
        }

        if (mapFragment != null) {
            mapFragment.setSearchVisible(false);
        }

        logger2.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 5");
        disablePickupDropoffViews();

        // With ride options possible, address mode is turned off and the old proposal is cleared.
        // Otherwise a destination marker is placed at the camera target but kept hidden until
        // later steps show it.
        if (canShowRideOptions()) {
            logger2.debug("CHECK_DO_ISSUE, isInAutocompleteZoomMode()");
            getAddressController().setAddressMode(false);
            clearRideProposal();
        } else {
            logger2.debug("CHECK_DO_ISSUE, setDestinationMarker = " + getMapController().getCameraTarget());
            getMapController().setDestinationMarker(getMapController().getCameraTarget());
            getMapController().getDestinationMarker().setVisible(false);
        }

        // An empty address is resolved asynchronously for the camera target and its service area
        // zone, and the callback runs later. A non-empty one is quoted at once through the same
        // callback type.
        if (TextUtils.isEmpty(addressData.getAddress())) {
            logger2.debug(
                    "duplicate address investigation! onSetDropoffBlocking() latLng: " + "cameraTarget: " + getMapController().getCameraTarget());
            ResolveAddressRequest request = new ResolveAddressRequest(getMapController().getCameraTarget(),
                    AddressType.DROPOFF, isManualWhitelisted(getServiceAreaAtCamera()), new DropOffAddressCallback());
            logger2.debug("onSetDropoffBlocking() calling resolveAddress with params " + request);
            resolveAddress(request, addressProvider16);
        } else {
            new DropOffAddressCallback().onQuote(addressData);
        }
    }

    /**
     * Looks up a favorite at the exact camera coordinates and stores its name for the current
     * mode. For example, a pickup on a favorite named "Home" sets originFavoriteLabel to "Home",
     * while no favorite or a blank name gives "N/A". Other modes change neither label.
     */
    private void updateFavoriteLabel(LatLng cameraTarget, LocationSelectionState addressType) {
        FavoriteAddress favorite =
                FavoritesAddressRepository.getInstance().getFavorite(cameraTarget.latitude, cameraTarget.longitude);
        String favoriteLabel = "N/A";
        if (addressType == LocationSelectionState.PICKUP) {
            if (favorite != null && !TextUtils.isEmpty(favorite.getName())) {
                favoriteLabel = favorite.getName();
            }
            originFavoriteLabel9 = favoriteLabel;
            logger2.debug("CHECK_MPARTICLE, origin fav label = " + originFavoriteLabel9);
        } else if (addressType == LocationSelectionState.DROPOFF) {
            if (favorite != null && !TextUtils.isEmpty(favorite.getName())) {
                favoriteLabel = favorite.getName();
            }
            destinationFavoriteLabel = favoriteLabel;
            logger2.debug("CHECK_MPARTICLE, destination fav label = " + destinationFavoriteLabel);
        }
    }

    /**
     * Accepts a fix only when its reported accuracy radius is at most precision. For example,
     * accuracy 12.5 with precision 20 is true, and a null location is false.
     */
    private boolean isWithinAccuracy(Location location, int precision) {
        return location != null && location.getAccuracy() <= precision;
    }

    private void refreshAccount(@NonNull RequestFailureInvestigation investigation) {
        refreshAccount(investigation, null);
    }

    // Refreshes the account; the listener gets the response, or null when the request failed
    private void refreshAccount(@NonNull RequestFailureInvestigation investigation,
                                @Nullable ResponseListener<AccountResponse> listener) {
        // On success the account store is updated before the session store is notified. On error
        // both the screen's error handler and the booking controller see the error.
        new AccountRefreshRequest(getCredentials(), getCityId(), getClientDetails(), false, response -> {
            ViaRiderApplication.getInstance().getSession().setAccount(response);
            ViaRiderApplication.getInstance().getSessionManager().onAccountUpdated(response);
            if (listener != null) {
                listener.onResponse(response);
            }
        }, error -> {
            getRideErrorHandler().handleAccountError(error);
            bookingController_4.handleAccountError(error);
            if (listener != null) {
                listener.onResponse(null);
            }
        }).setFailureInvestigation(investigation).send();
    }

    /**
     * Geocodes free text with the Google Maps geocode request and reports only the first result's
     * location. Every missing piece and every request error report null. A null callback is
     * allowed and simply gets nothing.
     */
    private void geocodeAddress(final String address, LatLngCallback callback) {
        new GeocodeRequest(address, getString(tcl.lyon.R.string.string_google_maps_api_key)).createRequest(
                new ResponseListener<GeocodeResponse>() {
                    @Override
                    public void onResponse(GeocodeResponse response) {
                        if (callback != null) {
                            if (response != null && response.getGeocodedAddressList() != null && !response.getGeocodedAddressList()
                                    .isEmpty() && response.getGeocodedAddressList()
                                    .get(0) != null && response.getGeocodedAddressList()
                                    .get(0)
                                    .getGeometry() != null) {
                                callback.onResult(LocationUtils.convert(response.getGeocodedAddressList()
                                        .get(0)
                                        .getGeometry()
                                        .getLocation()));
                            } else {
                                callback.onResult(null);
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }).send();
    }

    /**
     * Resolves a deeplink's dropoff in order: an explicit location, then a geocoded address, then
     * the camera center. A failed geocode also falls back to the camera center yet is still marked
     * geocoded, so applyDeeplinkDropoff always receives a location.
     */
    private void handleProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        if (deeplink.getLocation() != null) {
            setDeeplinkDropoff(deeplink);
        } else if (!TextUtils.isEmpty(deeplink.getAddress())) {
            geocodeAddress(deeplink.getAddress(), new LatLngCallback() {
                @Override
                public void onResult(@Nullable LatLng latLng) {
                    deeplink.setLocation(latLng == null ? LocationUtils.toLatLng(getCameraCenter()) : latLng);
                    deeplink.setGeocoded(true);
                    setDeeplinkDropoff(deeplink);
                }
            });
        } else {
            deeplink.setLocation(LocationUtils.toLatLng(getCameraCenter()));
            setDeeplinkDropoff(deeplink);
        }
    }

    /**
     * A null map counts as not whitelisted.
     */
    public boolean isManualWhitelisted(via.rider.frontend.booking.area.PaymentMethodMap paymentMethodMap) {
        return paymentMethodMap != null && paymentMethodMap.isManualWhitelistSelection();
    }

    /**
     * Fetches pricing and shows a popup only when the response has a message and a show method
     * equal to triggeredFrom. Otherwise, and on any request error, the action starts directly, so
     * a pricing failure never blocks booking.
     */
    protected void requestPricingPopup(via.rider.frontend.ride.auth.BookingRequest request, String triggeredFrom,
                                       ActionCallbackPair actions, boolean showPostBookPopup) {
        if (ConnectivityUtils.isConnected(this)) {
            showProgressLayout();
            new PricingFetchRequest(request, getCityId(), getClientDetails(), response -> {
                if (!TextUtils.isEmpty(response.getPopupMessage()) && !TextUtils.isEmpty(
                        response.getShowMethod()) && response.getShowMethod()
                                .equals(triggeredFrom)) {
                    // The post-book popup is used only when the method is "post_book" and
                    // showPostBookPopup is true. For example, "post_book" with the flag false
                    // falls back to showPopup. The shown view is kept in bookingPanel.
                    bookingPanel3 = response.getShowMethod()
                            .equals("post_book") && showPostBookPopup ? showPostBookPopup(response, actions) : showPopup(
                            response, actions);
                } else {
                    actions.onStart2();
                }
            }, error -> {
                actions.onStart2();
            }).send();
        } else {
            // Offline, dismissing the connection dialog undoes the booking in order: it makes
            // pickup clickable, drops the proposal id and pending proposal, resets the buttons and
            // proposal controller, clears both booking flags and cancels the booking.
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                logger2.debug("BOOK_FLOW, getPricingPopup (no connection), setPickupButtonClickable = true");
                getBottomButtonsController().setPickupClickable(true);
                proposalId = null;
                pendingProposal = null;
                getBottomButtonsController().resetButtons();
                proposalController3.reset();
                bookingPending = false;
                bookingInProgress = false;
                cancelBooking();
            });
        }
    }

    /**
     * When dropoffEnabled is set, one touch is absorbed: it only clears the flag, so the next
     * touch turns off address mode and refreshes suggestions. Nothing happens without a map
     * controller.
     */
    @Override
    public void onMapTouch(android.view.MotionEvent motionEvent) {
        if (getMapController() != null) {
            if (canShowRideOptions() && !dropoffEnabled) {
                getMapController().setMapTouchListener(this);
                logger2.debug("AUTOCOMPLETE_ZOOM, onMapTouch");
                getAddressController().setAddressMode(false);
                refreshSuggestions();
            }
            if (dropoffEnabled) {
                dropoffEnabled = false;
            }
        }
    }

    /**
     * Sets the proposal title, icon and style and the pickup, origin and dropoff marker icons for
     * the ride supplier, then passes the supplier to the bottom buttons. A null map controller
     * skips all of it, and a supplier matching no case changes no icons but still reaches
     * setSupplier.
     */
    private void updateMarkerIcons(RideSupplier type, @Nullable String initialProductType) {
        if (getMapController() != null) {
            switch (type) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    // For this supplier group the prebooked style is used once a proposal exists.
                    // This is also the only group that hides the bottom buttons.
                    if (proposalController3.getProposal() == null) {
                        applyProposalType(ProposalTypeInfo.VIA_PROPOSAL.getTitle(),
                                ProposalTypeInfo.VIA_PROPOSAL.getIcon(), ProposalTypeInfo.VIA_PROPOSAL.getStyle());
                    } else {
                        applyProposalType(ProposalTypeInfo.PREBOOKED_PROPOSAL.getTitle(),
                                ProposalTypeInfo.PREBOOKED_PROPOSAL.getIcon(), ProposalTypeInfo.PREBOOKED_PROPOSAL.getStyle());
                    }
                    getBottomButtonsController().hideButtons();
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.PICKUP_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.ORIGIN_PIN));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.DROPOFF_MARKER));
                    break;

                case VIA_EXPRESS:
                    applyProposalType(ProposalTypeInfo.VIA_EXPRESS_PROPOSAL.getTitle(),
                            ProposalTypeInfo.VIA_EXPRESS_PROPOSAL.getIcon(), ProposalTypeInfo.VIA_EXPRESS_PROPOSAL.getStyle());
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.VIA_EXPRESS_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.ORIGIN_PIN));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.VIA_EXPRESS_DROPOFF_MARKER));
                    break;

                case SHARED_TAXI:
                    applyProposalType(ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getTitle(),
                            ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getIcon(), ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getStyle());
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.SHARED_TAXI_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.MARKER_ORIGIN_TAXI));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.DROPOFF_MARKER));
                    break;

                case PUBLIC_TRANSPORT:
                    // A non-empty initial product type replaces the public transport title, while
                    // the icon and style stay the public transport ones.
                    if (TextUtils.isEmpty(initialProductType)) {
                        applyProposalType(ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getTitle(),
                                ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getIcon(),
                                ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getStyle());
                    } else {
                        applyProposalType(initialProductType, ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getIcon(),
                                ProposalTypeInfo.PUBLIC_TRANSPORT_PROPOSAL.getStyle());
                    }
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.PUBLIC_TRANSPORT_MARKER));
                    getMapController().setOriginIcon(SeasonalConfigRepository.getInstance()
                            .getIcon(MarkerType.ORIGIN_PIN));
                    getMapController().setDropoffIcon(SeasonalConfigRepository.getInstance()
                                .getIcon(MarkerType.DROPOFF_MARKER));
                    break;
            }

            getBottomButtonsController().setSupplier(type);
        }
    }

    // ---- members from MapActivity.17.java ----
    /*
     * Runs the rider's map screen and booking flow. Pickup and dropoff coordinates, addresses and
     * booking flags live in shared fields that the acceptance, prescheduling and series-swap steps all
     * read and write, so coordinates and a proposal must be set before those steps run. Proposal
     * acceptance sends one request and routes each failure type to its own dialog. Every failure first
     * clears bookingPending, hides progress and queues a single heartbeat. Side menu picks become
     * launches of other screens, and the passenger and support bottom sheets are built on the one
     * shared bottomSheetView.
     */
    /**
     * Implements the menu, suggestion, map, marker and ride state listeners itself, so callbacks from
     * all of those sources run on this instance and share its fields.
     */

    /**
     * Keeps the last confirmed passenger types. confirmPassengerChange reads it as the "before"
     * list and overwrites it with the new selection only after the change event has been sent.
     */
    private PlusOneConcessionManager passengerChangeStore17;

    /**
     * Cleared together with proposalId at the start of bookPrescheduledRide.
     */
    protected ProposalType pendingProposal17;

    protected boolean dropoffEnabled17 = true;

    protected BookingController proposalController17;

    protected ActionBarController bottomSheetController17;

    protected Ride currentRide17;

    protected boolean isWaitingForActivityResult = false;

    protected boolean proposalScreenActive = false;

    /**
     * Runs a single heartbeat unless the activity is finishing
     */
    private Runnable singleHeartbeatRunnable17 = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("mSingleHeartbeat.run()");
            if (!MapActivity.this.isFinishing()) {
                MapActivity.this.onSingleHeartbeat();
                LOGGER.debug("Single Heartbeat");
            }
        }
    };

    /**
     * Maps a sheet type to the address controller's current pickup or dropoff text. Any other
     * AddressType gives null.
     */
    private AddressRequest addressProvider17 = new AddressRequest() {
        @Override
        public String getAddress(AddressType sheetType) {
            switch (sheetType) {
                case PICKUP:
                    return MapActivity.this.getAddressController().getPickupAddress();
                case DROPOFF:
                    return MapActivity.this.getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Dismisses any accepted-proposal view first. When the proposal is pending, or the battery
     * prompt was shown, it opens the driver search before sending the request, so that screen is
     * already up while the request runs. It then sends a ProposalAcceptRequest. Success goes to
     * the caller's listener, and the inline handler maps each error type to its own recovery
     * dialog.
     */
    private void confirmAcceptProposal(@NonNull via.rider.frontend.booking.ride.Proposal proposal,
                                       @NonNull Long passengerId,
                                       @NonNull RideSupplier supplier,
                                       @Nullable PaymentInfo paymentInfo,
                                       @NonNull ResponseListener<AcceptProposalResponse> response) {
        if (getAcceptedProposalController() != null) {
            getAcceptedProposalController().dismiss();
        }

        // Example: a status other than PENDING with batteryModePromptShown false skips this block,
        // and only the request below is sent.
        if (proposalController17.getProposalStatus().equals(ProposalType.PENDING) || batteryModePromptShown) {
            LOGGER.debug("confirmAcceptProposal opening SearchForDriverActivity");
            bookingPending = false;
            // Must run before the lookup on the next line, which reads the proposal by the
            // refreshed id.
            proposalId = rideProposalRepository.updateProposalId(proposalId);
            // True for any proposal whose type is not PENDING. That can happen only when this
            // block was entered because batteryModePromptShown is true.
            boolean isScheduled = !proposalController17.getProposalById(proposalId).getProposalType().equals(ProposalType.PENDING);
            openSearchForDriverActivity(proposalId, supplier, batteryModePromptShown, isScheduled, false, false);
        }

        // Ride id and passenger id come from the ride details controller, and credentials and
        // client details from the activity. setFailureInvestigation tags the request with this
        // class and method name before send().
        new ProposalAcceptRequest(proposal,
                getCredentials(),
                passengerId,
                supplier,
                getClientDetails(),
                paymentInfo,
                CurrentRide.getRideId().orElse(null),
                getCredentials() != null ? getCredentials().getId() : null,
                response,
                error -> {
                    // These common steps run for every error type before the type-specific branch:
                    // report the error, clear the pending flag, hide progress, queue a heartbeat,
                    // and post AcceptProposalFailedEvent.
                    AnalyticsTracker.getInstance().reportAcceptProposalError(error);
                    bookingPending = false;
                    hideProgressLayout2();
                    LOGGER.debug("OnAcceptProposalError: start single heartbeat");
                    // A zero delay still goes through the handler queue, so the heartbeat runs
                    // after the current callback returns rather than inside it.
                    heartbeatHandler.postDelayed(singleHeartbeatRunnable17, 0L);

                    ViaRiderApplication.getInstance().getEventBus().post(new AcceptProposalFailedEvent());
                    // The timer is cancelled before AuthErrorHandler takes over auth handling.
                    if (error instanceof AuthError) {
                        LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                        cancelTimer();

                        AuthErrorHandler.handle(this, (AuthError) error);
                    } else if (error instanceof ProposalAcceptanceRefused) {
                        LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, ProposalAcceptanceRefused (FTTG): " + error.getMessage()
                                + " AND there\u2019s only 1 proposal ");
                        // Retry sends a null event to onTryBookingAgainEvent. Cancel clears
                        // currentRide and the timer, then restores map and proposal clicks.
                        DialogInterface.OnClickListener retry = (dialog, which) -> {
                            onTryBookingAgainEvent(null);
                        };

                        DialogInterface.OnClickListener cancel = (dialog, i) -> {
                            currentRide17 = null;
                            cancelTimer();
                            enableMapInteraction();
                            enableProposalClicks(true);
                        };

                        DialogUtils.showTitledDialog(this, null, error.getMessage(),
                                getString(R.string.try_again), retry, getString(R.string.cancel), cancel, false);
                    } else if (error instanceof CantProposalSmallVanWithCommuterBenefitsError) {
                        DialogUtils.showMessageWithButton(this, error.getMessage(),
                                (dialog, which) -> {
                                    // With exactly one selected passenger the booking is torn down
                                    // (the timer is cancelled and the map is re-enabled).
                                    // Otherwise only proposal clicks come back, so the user can
                                    // pick another proposal.
                                    if (proposalController17.getSelectedPassengerCount() == 1) {
                                        LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, CantProposalSmallVanWithCommuterBenefitsError: " + error.getMessage());

                                        cancelTimer();
                                        enableMapInteraction();

                                    } else {
                                        enableProposalClicks(true);
                                    }

                                });
                    } else if (error instanceof DoubleBookingError) {
                        LOGGER.debug("BOOK_FLOW, DoubleBookingError");
                        // No click listener is given, so the dialog's button triggers no extra
                        // booking step from this class.
                        DialogInterface.OnClickListener close = null;

                        showError((Throwable) error, close);

                    } else if (error instanceof VoucherCodeError) {

                        // Posted for every voucher error, but the dialog below appears only when
                        // the error carries an announcement.
                        ViaRiderApplication.getInstance().getEventBus()
                                .post(new VoucherCodeEvent());

                        if (error.getAnnouncement() != null) {

                            VoucherErrorDialog voucherErrorDialog = new VoucherErrorDialog(this,
                                    error.getAnnouncement(), action -> {
                                // Promo opens PromoCodesActivity for result with request code 7,
                                // the same code the promo menu entry uses. Billing opens
                                // EditCreditCardActivity. cancelBooking runs after either action,
                                // and also after any other action.
                                if (AnnouncementButtonAction.OPEN_PROMO.equals(action)) {
                                    launchActivityForResult(new Intent(MapActivity.this,
                                            PromoCodesActivity.class), 7);
                                } else if (AnnouncementButtonAction.OPEN_BILLING.equals(action)) {
                                    launchActivity(new Intent(MapActivity.this,
                                            EditCreditCardActivity.class));
                                }
                                cancelBooking();
                            });
                            // Both cancel and dismiss re-enable the map, so closing the dialog any
                            // way leaves the map usable.
                            voucherErrorDialog.setOnCancelListener(d -> enableMapInteraction());
                            voucherErrorDialog.setOnDismissListener(d -> enableMapInteraction());
                            voucherErrorDialog.show();

                        }

                    } else if (error instanceof CreditCardInvalid) {
                        showCreditCardInvalid((CreditCardInvalid) error);
                    } else if (error instanceof PaymentMethodNotSupported) {
                        handlePaymentMethodNotSupported(((PaymentMethodNotSupported) error));
                    } else {
                        LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                        MapDialogListener listener = new MapDialogListener(this);
                        // The timer is cancelled and the generic error dialog shown only when
                        // AnnouncementHandler.handle returns false. That dialog's button cancels
                        // the booking.
                        if (!AnnouncementHandler.handle(this, error.getAnnouncement(), listener, progressLayout,
                                Screen.Proposal)) {
                            cancelTimer();
                            DialogInterface.OnClickListener close = (dialog, which) -> {
                                cancelBooking();
                            };

                            showError(error, close);
                        }
                    }
                })
                .setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class, "confirmAcceptProposal"))
                .send();
    }

    /**
     * Offline, the features in the check below only show the no-connection alert. Every other
     * feature is handled by the switch even without a network.
     */
    @Override
    public void onMenuItemSelected(MenuFeature feature, @Nullable SideMenuItem menuItem) {

        if (!ConnectivityUtils.isConnected(this) &&
                (feature == MenuFeature.EDIT_PROFILE ||
                        feature == MenuFeature.RIDE_CREDIT ||
                        feature == MenuFeature.BILLING ||
                        feature == MenuFeature.VIAPASS ||
                        feature == MenuFeature.SCHEDULED_RIDES ||
                        feature.equals(MenuFeature.FEEDBACK))) {

            DialogUtils.showAlert(this);
            return;
        }

        switch (feature) {

            case EDIT_PROFILE: {
                AnalyticsLogger.logCustomEvent("Clicked on Edit Profile");
                Intent intent = new Intent(this, ProfileActivity.class);
                // Launched for result with request code 3124.
                launchActivityForResult(intent, 3124);
                break;
            }

            case FAVORITES:
                AnalyticsLogger.logCustomEvent("Clicked on Favorites");
                openFavorites();
                break;

            case PROMO_CODES: {
                Intent intent = new Intent(this, PromoCodesActivity.class);
                launchActivityForResult(intent, 7);
                break;
            }

            case SHARE:
                AnalyticsLogger.logCustomEvent("Clicked on Share");
                shareApp();
                break;

            // Runs the same share flow as SHARE; only the logged event name differs.
            case FREE_RIDES:
                AnalyticsLogger.logCustomEvent("Clicked on Free Rides");
                shareApp();
                break;

            case RIDE_CREDIT:
                AnalyticsLogger.logCustomEvent("Clicked on Ride Credit");
                startBuyRidesActivity(null);
                break;

            case VIAPASS:
                AnalyticsLogger.logCustomEvent("Clicked on ViaPass");
                startViaPassActivity(null);
                break;

            case BILLING: {
                // Does nothing when AbTestFlags.isEnabled() is false. Otherwise a tablet or phone
                // opens EditCreditCardActivity, and any other device opens openBillingFlow.
                if (AbTestFlags.isEnabled()) {
                    AnalyticsLogger.logCustomEvent("Clicked on Billing");
                    if (DeviceUtils.isTablet() || DeviceUtils.isPhone()) {
                        Intent intent = new Intent(this, EditCreditCardActivity.class);
                        launchActivity(intent);
                    } else {
                        openBillingFlow();
                    }
                }
                break;
            }
            case RIDE_HISTORY: {
                AnalyticsLogger.logCustomEvent("Clicked on History");
                Intent historyActivity = new Intent(this, HistoryActivity.class);

                // Prevent opening multiple instance of ride history
                historyActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchActivity(historyActivity);
                break;
            }

            case INBOX: {
                // Read once, so the analytics property and the debug log report the same count.
                int notificationsCount = InboxUtils.getUnreadCount();
                AnalyticsLogger.logCustomProperty("notification_center_menu_click",
                        MParticle.EventType.Navigation,
                        new HashMap<String, String>() {{
                            put("unread_notifications_ctr", String.valueOf(notificationsCount));
                        }});

                LOGGER.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_CLICKED = " + notificationsCount);
                Intent inbox = new Intent(this, InboxActivity.class);
                launchActivity(inbox);
                break;
            }

            case SCHEDULED_RIDES:
                // The casts pick the overload that takes a View and a Date; the source is tagged
                // as "menu".
                openNextJourneys((View) null, (Date) null, "menu");
                break;

            case FEEDBACK:
                requestShareConfiguration();
                break;

            // Help center and contact us share one path, with the source tagged as "menu".
            case HELP_CENTER:
            case CONTACT_US:
                onSupportClicked((View) null, "menu", true);
                break;

            case EXTERNAL_APP_LINK: {
                // TextUtils.isEmpty covers both null and "", so a missing package name falls back
                // to the packaged string resource.
                String packageName = ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getPackageName());
                LinkUtils.openLink(this,
                        TextUtils.isEmpty(packageName) ? getString(R.string.action_external_app_packagename) : packageName,
                        null);
                break;
            }

            case URL: {
                // A null menuItem only logs an error, and no link opens.
                if (menuItem != null) {
                    LinkUtils.openLink(this, null,
                            menuItem.getActionData().getUrl());
                } else {
                    LOGGER.error("URL menu item is null");
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Show dialog with informative content from announcement
     *
     * @param announcement announcement to show
     */
    private void showAnnouncementDialog2(Announcement announcement) {

        // Returns early when a dialog is already showing or the activity is finishing, so a repeat
        // call never stacks a second dialog.
        if ((announcementDialog != null && announcementDialog.isShowing()) || isFinishing()) {
            return;
        }

        announcementDialog = new AnnouncementDialog2(this, announcement,
                new AnnouncementDialog2.AnnouncementDialogListener() {
                    @Override
                    public void onDismissed() {
                        // Closes the dialog only if it is still showing.
                        if (announcementDialog != null && announcementDialog.isShowing()) {
                            announcementDialog.close();
                        }
                    }
                });

        // Set to non-cancelable before show(), so the user must use the dialog's own controls to
        // close it.
        announcementDialog.setCancelable(false);

        // Checked again because the activity may have started finishing between the first check
        // and this point.
        if (!isFinishing()) {
            announcementDialog.show();
        }
    }

    /**
     * With CALL_PHONE already granted it goes straight to logCallDriverEvent. Otherwise it shows a
     * non-cancelable ConfirmDialog, kept in bookingDialog, whose callback logs using the number
     * the dialog returns.
     */
    private void dialPhoneOrAsk(String phoneNumber, RideSupplier supplier) {
        if (PermissionUtils.hasPermission(this, "android.permission.CALL_PHONE")) {
            logCallDriverEvent(phoneNumber, supplier);
            return;
        }

        // Ask for the call permission before placing the call
        bookingDialog = new ConfirmDialog(this, phoneNumber, supplier,
                number -> logCallDriverEvent(number, supplier));

        bookingDialog.setCancelable(false);
        if (!isFinishing()) {
            bookingDialog.show();
        }
    }

    /**
     * Book a prescheduled ride
     *
     * @param confirmDialogAction action passed on to the prescheduling flow {@link ActionCallback}
     * @param errorTitle          title passed on to the prescheduling flow {@link String}
     */
    private void bookPrescheduledRide(ActionCallback<Boolean> confirmDialogAction, @NonNull String errorTitle) {
        proposalId = null;
        pendingProposal17 = null;

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                cancelBooking();
                enableTopViewClicks();
            });
        } else if (pickupLatLng != null && dropoffLatLng != null) {

            // Marks the pickup as selected before bookingState copies locations from the same
            // address controller.
            getAddressController().setPickupSelected(true);
            // Drops the old pricing breakdown before the current passenger count is saved into it.
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bottomSheetController17.getPassengerCount());

            bookingState7.setLocations(getAddressController(), pickupLatLng, dropoffLatLng);
            bookingState7.setPassengerCount(passengerCount);

            // Read after setLocations and setPassengerCount so that the flags reflect this
            // booking's state.
            gesturesEnabled = bookingState7.isPickupEnabled();
            dropoffEnabled17 = bookingState7.isDropoffEnabled();

            disablePickupDropoffViews();
            // Calls onProposalFailed with this tag before prescheduleRide starts, so
            // proposal-related UI is reset first.
            onProposalFailed("onDropoffSetForPrescheduledRide");
            prescheduleRide(confirmDialogAction, errorTitle);
        } else {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
            enableTopViewClicks();
        }
    }

    /**
     * Hides progress and reports the error. Because the error is thrown and caught right away,
     * every APIError reaches the catch block, which logs its class and message and shows an error
     * dialog with no click listener.
     */
    private class EnjoyTheRideStringsErrorListener17 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            AnalyticsTracker.getInstance().reportError(error);
            try {
                throw error;
            } catch (APIError e) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                DialogInterface.OnClickListener okClickListener = null;
                showError((Throwable) e, okClickListener);
            }
        }

        /**
         * Takes an Activity but stores nothing; the outer instance is reached through the
         * inner-class reference.
         */
        private EnjoyTheRideStringsErrorListener17(Activity activity) {}
    }

    /**
     * Header and message come from popupResponse. Confirm calls onStart. "Cancel ride" calls
     * onFailure and then resets the pickup title, in that order.
     */
    private ViaAlertDialog createConfirmPopup(PopupResponse popupResponse,
                                              final ActionCallbackPair13 action) {
        return DialogUtils.showTitledDialog(this, popupResponse.getPopupHeader(), popupResponse.getPopupMessage(),
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onStart();
                    }
                }, getString(R.string.cancel_ride), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onFailure();
                        getAddressController().setPickupAddressTitle(R.string.set_pickup_location_title);
                    }
                }, false);
    }

    /**
     * setupSupportCenter - set the support bottom sheet content list
     *
     * @param supportCenter - support center bottom sheet to edit
     * @param response      - support actions to list; if null, a single action is shown instead
     */
    public void setupSupportCenter(@NonNull SupportCenterView supportCenter,
                                   @Nullable SupportActionsResponse response) {
        // With a response, each item click runs the support action and logs it, the sheet is set
        // uncollapsed, and an impression event records the list size.
        if (response != null) {

            supportCenter.addItems(response, item -> {
                LOGGER.debug("SupportCenter: support action item click");
                handleSupportAction(item);
                logEvent("live_support_menu_click", new SupportActionClickProperties(this, item, response));

            }).setCollapsed(false);

            logEvent("live_support_menu_impression", new HashMap<String, String>() {{
                put("num_items_in_list", String.valueOf(ListUtils.safeSize(response.getSupportActionsList())));
            }});

        } else {
            // Without a response, a single action collapses the sheet and requests the share
            // configuration, which is the same call the FEEDBACK menu entry makes.
            supportCenter.setAction(true, new SafeClickListener() {
                @Override
                public void onClick(View view) {
                    MapActivity.this.bottomSheetView9.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    MapActivity.this.requestShareConfiguration();
                }
            });
        }

        // Set up in both branches. Any change to COLLAPSED or HIDDEN logs a close event of type
        // "user_close".
        bottomSheetView9.setDraggable(true)
                .setStateChangeListener(new SheetCallback() {

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {

                        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                            MapActivity.this.logEvent("live_support_menu_closed", new HashMap<String, String>() {{
                                put("type", "user_close");
                            }});
                        }
                    }
                });
    }

    /**
     * Confirms the passenger change and notifies the listeners.
     * The cached passenger types, when present, are used instead of the preview passengers.
     *
     * @param selectedPassengers    - passengers the user selected
     * @param previewPassengerCount - passengers shown before the change. may be null
     */
    private void confirmPassengerChange(@Nullable List<PassengerType> selectedPassengers,
                                        @Nullable List<PassengerType> previewPassengerCount) {
        LOGGER.debug("ChangePassengers: confirmation button click");

        List<? extends PassengerCategory> cachedPassengerTypes = passengerChangeStore.getCachedPassengerTypes();
        final List<? extends PassengerCategory> passengerTypes = !ListUtils.isEmpty(cachedPassengerTypes) ? cachedPassengerTypes : previewPassengerCount;

        onChangePassengersConfirm(new ChangePassengersConfirmEvent(PlusOneConcessionManager.getTotalPassengerCount(passengerTypes), PlusOneConcessionManager.getTotalPassengerCount(selectedPassengers),
                passengerTypes, selectedPassengers));
        bottomSheetController17.setPassengers(selectedPassengers);
        rideOptionsController.setPassengerCount(PlusOneConcessionManager.getTotalPassengerCount(selectedPassengers));
        passengerChangeStore.cachePassengerTypes(selectedPassengers);
        bottomSheetView9.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * title is a string resource id resolved here, and titleColor is a color resource id that
     * setToolbarStyle resolves.
     */
    public void setToolbarStyleRes(int title, int titleSize, int titleColor) {
        setToolbarStyle(getString(title), titleSize, titleColor);
    }

    public void setToolbarStyle(String title, int titleSize, int titleColor) {

        // titleSize goes through unchanged, and titleColor goes through ContextCompat.getColor, so
        // it must be a color resource id.
        getBottomButtonsController().setTitle(title);
        getBottomButtonsController().setTitleSize(titleSize);
        getBottomButtonsController().setTitleColor(ContextCompat.getColor(this, titleColor));

    }

    /**
     * Setup select passenger bottom sheet.
     *
     * @param passengerSheet - passenger sheet
     * @param passengerTypes - passenger types
     */
    private void setupBottomSheet(@NonNull PassengerSelectionView passengerSheet, @NonNull PassengerTypesResponse passengerTypes) {
        // A positive peek height selects the plus-one layout, which gets padding and a fade
        // drawable. Zero or less hides the sheet content.
        int peekHeight = passengerSheet.getPeekHeight();
        if (peekHeight > 0) {
            bottomSheetView9.setPeekPadding(getResources().getDimensionPixelSize(R.dimen.button_padding),
                    getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height),
                    R.drawable.bottomsheet_white_fade);

        } else {
            bottomSheetView9.hideContent();
        }

        boolean isPlusOneType = peekHeight > 0;
        // The plus-one layout allows only HIDDEN; the other layout allows HIDDEN and COLLAPSED.
        // Hideable is true while content is set and is switched to false right after.
        bottomSheetView9.setStates(isPlusOneType ? new int[]{BottomSheetBehavior.STATE_HIDDEN} : new int[]{BottomSheetBehavior.STATE_HIDDEN,
                        BottomSheetBehavior.STATE_COLLAPSED})
                .setHideable(true)
                .setDraggable(true)
                .setTouchOutsideClose(false)
                .setExpandable(true)
                .setContent(passengerSheet, null, peekHeight, false, isPlusOneType ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_COLLAPSED, isPlusOneType ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED, false)
                .setHideable(false)
                .setStateChangeListener(new SheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Confirms the passengers only on a change into an allowed state. Example:
                        // in the plus-one layout, reaching COLLAPSED does nothing, while reaching
                        // HIDDEN confirms.
                        if (MapActivity.this.bottomSheetView9.isStateAllowed(newState)) {
                            MapActivity.this.confirmPassengerChange(passengerSheet.getPassengers(), passengerTypes.getPlusOneType());
                        }
                    }
                }).show();
    }

    /**
     * Reverses the trip for a recurring series. Addresses come from the response's series origin
     * and destination, falling back to the given strings. Coordinates, names and the two zoom
     * flags are swapped, and the schedule is reapplied when a proposal controller exists.
     */
    private void applyPrescheduledSeries(String resultPickup, String resultDrop, PrescheduledRideResponse response, Date currentStartDate, RecurringSeriesType oldRecurringRide, Date pickupEndDate) {
        String changeResultPickup = ObjectUtils.resolveOrElse(() -> response.getPrescheduledRecurringSeries().getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress(), resultPickup);
        String changeResultDrop = ObjectUtils.resolveOrElse(() -> response.getPrescheduledRecurringSeries().getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress(), resultDrop);

        // Swap pickup and dropoff
        LatLng temp = pickupLatLng;
        String tempPickupStr = originName;
        destinationAddress = changeResultDrop;
        // The pickup text is set from the response origin, not swapped from the old dropoff, so it
        // follows the server's address when the response has one.
        pickupAddress = changeResultPickup;
        pickupLatLng = new LatLng(dropoffLatLng.latitude, dropoffLatLng.longitude);
        // originLatLng and destinationLatLng get their own copies, matching the new pickup and
        // dropoff.
        originLatLng = new LatLng(dropoffLatLng.latitude, dropoffLatLng.longitude);
        dropoffLatLng = new LatLng(temp.latitude, temp.longitude);
        destinationLatLng = new LatLng(temp.latitude, temp.longitude);
        originName = destinationForProposal;
        destinationForProposal = tempPickupStr;

        PickupDropoffPresenter pickupDropoffPresenter = getAddressController();
        // The presenter's addresses are updated only when an address controller exists.
        if (getAddressController() != null) {
            pickupDropoffPresenter.setDropoffAddress(changeResultDrop);
            pickupDropoffPresenter.setPickupAddress(changeResultPickup);
        }
        // A three-step swap through a local variable, so neither flag loses its value.
        boolean wasDropoffFromSuggestion = dropoffFromSuggestion;
        dropoffFromSuggestion = autoZoomPending;
        autoZoomPending = wasDropoffFromSuggestion;

        if (proposalController17 != null) {
            // The schedule is rebuilt from the given start date, recurring type and end date
            // before it is applied to the proposal controller.
            TimeslotSchedule scheduleTime = new TimeslotSchedule();
            scheduleTime.setStartDate(currentStartDate);
            scheduleTime.setRecurringSeriesType(oldRecurringRide);
            scheduleTime.setEndDate(pickupEndDate);

            proposalController17.applySchedule(scheduleTime);
        }
    }

    // ---- members from MapActivity.18.java ----
    /*
     * Drives the rider's map screen, from choosing an address to booking a ride. A chosen suggestion
     * flows from onServiceBoundsLoaded through a saved-location lookup into handleAddressSuggestion.
     * That method fills the pickup or dropoff field, moves the camera and records the selection; a
     * dropoff on a transit-timetable point opens a timetable screen instead. Booking then builds
     * requests from shared state: pickupLatLng, dropoffLatLng, the address strings, the passenger
     * count and the timeslot schedule. The result is either a proposal RideRequest or a recurring
     * prescheduled booking, whose callbacks reset the booking flags and controllers. Payment and
     * proposal errors go to announcement or error dialogs that mostly end in cancelBooking, and a
     * Braintree nonce is obtained before a proposal is paid.
     */
    /*
     * The activity registers itself as the route, suggestion-fragment, camera, bounds and activity
     * callback, so those sources all call back into the shared fields declared below.
     */

    protected SavedLocation currentRide18;

    /**
     * Returns the current field text for PICKUP or DROPOFF from the address controller; any other
     * type yields null.
     */
    private AddressRequest addressRequest = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            switch (type) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Null or invalid events are ignored. For a valid event, the saved location at the suggested
     * coordinates is looked up and passed on, wrapped in Optional, so a missing match reaches
     * handleAddressSuggestion as null.
     */
    @Override
    public void onServiceBoundsLoaded(AddressSelectedEvent eventData) {
        if (eventData != null) {
            if (eventData.isValid()) {
                FavoriteAddress favoriteAddress = eventData.getSuggestedAddress();
                final LatLng latLng = new LatLng(favoriteAddress.getLatitude(), favoriteAddress.getLongitude());
                Observable.create((ObservableOnSubscribe<Optional<SavedLocation>>) emitter -> {
                    emitter.onNext(Optional.ofNullable(findFavoriteAt(latLng)));
                })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .forEach(suggestion -> {
                            handleAddressSuggestion(suggestion.isPresent() ? suggestion.get() : null, eventData);
                        });
            }
        }
    }

    /**
     * Applies a chosen address to the field named by addressType, moves the map and records the
     * selection. The suggestion argument may be null when no saved location matched.
     */
    private void handleAddressSuggestion(SavedLocation suggestion, AddressSelectedEvent suggestedAddressEvent) {
        SuggestedAddress suggestedAddress = suggestedAddressEvent.getSuggestedAddress();

        int bookingStep = suggestedAddress.getBookingStep();
        boolean viceVersaEvent = suggestedAddressEvent.isActivityResult();
        boolean manualSelection = suggestedAddressEvent.isManualSelection();
        // A suggestion counts as a POI stop only when it came neither from an activity result nor
        // from a manual selection.
        boolean addressIsPoiStop = !viceVersaEvent && !manualSelection;
        final LatLng latLng = new LatLng(suggestedAddress.getLatitude(), suggestedAddress.getLongitude());
        logger2.debug("suggestedAddressEvent: " + suggestedAddressEvent);
        // Only the flag for the side being edited is refreshed, so a pickup choice leaves the
        // dropoff flag untouched and the reverse.
        switch (addressType) {
            case PICKUP:
                autoZoomPending = suggestedAddressEvent.isFromSuggestion();
                break;
            case DROPOFF:
                dropoffFromSuggestion = suggestedAddressEvent.isFromSuggestion();
                break;
        }
        // A manual selection whose saved location passes the whitelist check shows the saved
        // label; otherwise the short address is shown, falling back to the full address when the
        // short one is empty.
        if (suggestedAddressEvent.isManualSelection() && isManualWhitelisted(suggestion)) {
            showAddress(suggestion.getLabel());
        } else {
            showAddress(TextUtils.isEmpty(suggestedAddress.getShortAddress()) ? suggestedAddress.getAddress() : suggestedAddress.getShortAddress());
        }
        logger2.debug("Address Suggestions: Center on location: " + latLng);

        //Drop off was selected
        if (getBottomButtonsController().getSelectedType() == PickupDropoffController.ButtonType.DROPOFF) {
            // Remembers the matched saved location, possibly null, whenever the dropoff button is
            // the selected one.
            currentRide18 = suggestion;
        }

        // Results that come back from another activity lock the pickup/dropoff buttons. Other
        // sources lock the address field and add a one-shot camera listener instead.
        if (viceVersaEvent) {
            logger2.debug("BOOK_FLOW, activity result, setPickupDropoffButtonsClickable = false");
            getBottomButtonsController().setButtonsClickable(false);
        } else {
            getAddressController().setEditable(false);
            if (getMapController() != null) {
                getMapController().addCameraListener(new AddressLookup() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                    }

                    @Override
                    public void onCameraIdle() {
                        // The listener removes itself on the first idle, so the favorite lookup at
                        // the map center runs once per selection.
                        getMapController().removeCameraListener(this);
                        findFavoriteAt(getMapController().getCenter());
                    }
                });
            }
        }

        logger2.debug("1CLICK_STEP2, Search with result");
        bottomSheetController.clearSearch();
        final String suggestedAddressText = suggestedAddress.getAddress();
        // The place name is preferred for display. For example, a name "Central Station" over the
        // address "1 Main St" gives display text "Central Station" while the raw address is still
        // stored as the first AddressData value.
        final String addressString = !TextUtils.isEmpty(suggestedAddress.getName()) ? suggestedAddress.getName() : suggestedAddressText;
        String address = null;
        if (LocationSelectionState.PICKUP.equals(addressType)) {
            getAddressController().setAddressType(AddressType.PICKUP);
            setOriginAddress(new AddressData(suggestedAddressText, addressString, addressString));
            address = pickupAddress;
        } else if (LocationSelectionState.DROPOFF.equals(addressType)) {
            // The POI is looked up at the suggested point before the destination is set, so the
            // timetable check below sees the point just chosen.
            final PoiEntity poi = getMapController().findPoiAt(latLng);

            getAddressController().setAddressType(AddressType.DROPOFF);
            setDestination(new AddressData(suggestedAddressText, addressString, addressString));
            address = destinationAddress;
            if (PoiUtils.isPublicTransit(poi, "public_transit_timetable")) {
                openPublicTransitTimetable(poi);
                // Returning here skips prepareSearch, the camera move, the selection tracking, the
                // analytics and the final map/button updates for timetable POIs.
                return;
            }
        }

        getAddressController().prepareSearch();

        logger2.debug("GEOCODER_CHECK 1, mDestinationAddress = " + destinationAddress);

        // With a geocode still pending, a manual selection shows both ends and is tracked
        // immediately, without moving the camera.
        if (getAddressController().hasPendingGeocode() && suggestedAddressEvent.isManualSelection()) {
            showOriginAndDestination(latLng);
            bookingState.trackSelection(viceVersaEvent, manualSelection, addressIsPoiStop, bookingStep, addressType);
        } else {
            if (getAddressController().hasPendingGeocode()) {
                getAddressController().setPickupEnabled(false);
                getMapController().clearMarkers();
                clearRideProposal();

                // The bottom views are reshown 150 ms later. The second view stays INVISIBLE while
                // the map controller is missing or the map is not ready.
                ActivityUtil.scheduleOnMainThread(() -> {
                    bottomSheetController3.setFirstVisibility(View.VISIBLE);
                    bottomSheetController3.setSecondVisibility(getMapController() == null || !getMapController().isMapReady() ? View.INVISIBLE : View.VISIBLE);
                }, 150L);
            }

            // Whitelisted manual saved locations are shown at zoom 13, and every other case at
            // zoom 17, including a null suggestion.
            int zoom = suggestion != null && suggestion.isManualWhitelistSelection() ? 13 : 17;
            // address is assigned more than once above, so the lambda needs this single-assignment
            // copy to capture it.
            String temp = address;
            // Selection tracking, pickup/dropoff placement for activity results and the search
            // reset all wait until the camera has reached the new point.
            getMapController().moveToLocation(latLng, address, true, zoom, () -> {          // Move to the new location
                bookingState.trackSelection(viceVersaEvent, manualSelection, addressIsPoiStop, bookingStep, addressType);
                if (viceVersaEvent) {
                    logger2.debug("1CLICK_STEP2, onActivityResult");
                    setPickupOrDropoff(latLng, temp);
                }
                getAddressController().resetSearch();
                findFavoriteAt(getMapController().getCenter());
            });
        }
        if (suggestedAddressEvent.getSuggestedAddress() != null) {
            // The search-box analytics are built and sent on a separate thread so the UI path is
            // not held up.
            new Thread(() -> {
                HashMap<String, String> pairs = new HashMap<>();
                pairs.put("last_address_input", suggestedAddressEvent.getLastInput());
                pairs.put("address_selected", suggestedAddressEvent.getSuggestedAddress().getAddress());
                // The dropoff branch wins whenever addressType or the selected button is DROPOFF.
                // used_suggestion is "1" only when addressType itself matches the direction. For
                // example, addressType PICKUP with the DROPOFF button selected logs direction
                // "dropoff" with used_suggestion "0".
                if (addressType.equals(LocationSelectionState.DROPOFF) || getBottomButtonsController().getSelectedType().equals(PickupDropoffController.ButtonType.DROPOFF)) {
                    pairs.put("direction", "dropoff");
                    pairs.put("used_suggestion", (addressType.equals(LocationSelectionState.DROPOFF) ? "1" : "0"));
                    AnalyticsLogger.logCustomProperty("search_box", MParticle.EventType.Transaction, pairs);
                } else if (addressType.equals(LocationSelectionState.PICKUP) || getBottomButtonsController().getSelectedType().equals(PickupDropoffController.ButtonType.PICKUP)) {
                    pairs.put("direction", "pickup");
                    pairs.put("used_suggestion", (addressType.equals(LocationSelectionState.PICKUP) ? "1" : "0"));
                    AnalyticsLogger.logCustomProperty("search_box", MParticle.EventType.Transaction, pairs);
                }
            }).start();

        }
        setMapEnabled(true);
        // Keeps the selected bottom button in step with the side just edited; anything other than
        // DROPOFF maps to the PICKUP button.
        getBottomButtonsController().setSelectedType(addressType.equals(LocationSelectionState.DROPOFF) ? PickupDropoffController.ButtonType.DROPOFF : PickupDropoffController.ButtonType.PICKUP);
    }

    /**
     * Uses the POI position as both destination and dropoff, then opens the timetable screen with
     * request code 15 so its result comes back through onActivityResult.
     */
    private void openPublicTransitTimetable(final PoiEntity poi) {
        destinationLatLng = poi.getLatLng();
        dropoffLatLng = poi.getLatLng();

        startActivityForResult(
                PublicTransportTimetableActivity.createIntent(this, poi, originLatLng, destinationLatLng),
                15);
    }

    /**
     * Builds the proposal request from the current map state. Times are sent in whole seconds.
     * Without a controller or timeslot schedule, the window bounds and the pickup time are all
     * null.
     */
    private RideRequest buildProposalRequest(via.rider.frontend.ride.auth.BookingRequest bookingRequest, AddressData destination, RideOptions rideOptions, String rrule) {
        BookingController2 controller = proposalController3;
        Long pickupTime;
        Long windowStart;
        Long windowEnd;
        if (controller != null && controller.getTimeslotSchedule() != null) {
            TimeslotSchedule schedule = proposalController3.getTimeslotSchedule();
            // Milliseconds are divided by 1000 with truncation, so a window start of 90,500 ms is
            // sent as 90.
            windowStart = schedule.getWindowStart() != null ? Long.valueOf(schedule.getWindowStart().getTime() / 1000L) : null;
            windowEnd = schedule.getWindowEnd() != null ? Long.valueOf(schedule.getWindowEnd().getTime() / 1000L) : null;
            // When a schedule exists but has no requested time, the current time is used as the
            // pickup time.
            pickupTime = schedule.getRequestedTime() != null ? schedule.getRequestedTime().getTime() / 1000L : new Date().getTime() / 1000L;
        } else {
            windowStart = null;
            windowEnd = null;
            pickupTime = null;
        }
        Long sessionId = getCityId();
        RideTimeslot timeslot = new RideTimeslot(windowStart, windowEnd, rrule, null, null, null);
        // The origin always uses the address controller's pickup text. The dropoff uses the
        // destination's own address unless that address is empty.
        LocationPoint origin = buildLocationPoint(pickupLatLng, getAddressController().getPickupAddress(), autoZoomPending);
        LocationPoint dropoff = buildLocationPoint(dropoffLatLng,
                TextUtils.isEmpty(destination.getAddress()) ? getAddressController().getDropoffAddress() : destination.getAddress(),
                this.dropoffFromSuggestion);
        Integer passengerCount = bottomSheetController3.getPassengerCount();
        // The series type falls back to OT when the controller or schedule cannot supply one.
        RecurringSeriesType seriesType = ObjectUtils.resolveOrElse(() -> proposalController3.getTimeslotSchedule().getSeriesType(), RecurringSeriesType.OT);
        List<PassengerCategory> passengerTypes = passengerChangeStore.getPassengerTypes(this);
        String lastTravelReason = travelReasonRepository.getLastTravelReason();
        RecurringSeriesDetails details = new RecurringSeriesDetails(origin, dropoff, passengerCount, seriesType, passengerTypes,
                lastTravelReason);
        ClientDetails clientDetails = getClientDetails();
        // Each request gets fresh response and error listeners, so no listener state is shared
        // between proposal requests.
        RideRequestedResponseListener responseListener = new RideRequestedResponseListener();
        RideRequestErrorListener errorListener = new RideRequestErrorListener();
        return new RideRequest(bookingRequest, sessionId, timeslot, details, pickupTime, clientDetails, responseListener, errorListener);
    }

    /**
     * Refreshes the info window and the accepted-state screen before handling the accepted
     * proposal. Credit balance dialogs are shown only when refreshLayout is true.
     */
    protected void refreshProposal(CurrentRideDetails details, boolean refreshLayout, RideSupplier supplier, boolean hasCredit, Boolean chargedToRider) {
        configureInfoWindow();
        updateScreenForAcceptedState();
        handleAcceptedProposal(details, supplier, hasCredit, chargedToRider);
        if (refreshLayout) {
            showBuyRideCreditDialog();
        }
    }

    /**
     * @param bookingPanel the bookingPanel to set
     */
    private void setCurrentDialog(@Nullable ProposalView bookingPanel3) {
        // Clean current dialog
        if (!isFinishing()) {
            // The old panel is dismissed only while the activity is not finishing and the panel is
            // showing. The field is replaced in every case, so a null argument simply clears it.
            Dialog dialog = this.bookingPanel3;
            if (dialog != null && dialog.isShowing()) {
                this.bookingPanel3.dismissPanel();
            }
        }
        this.bookingPanel3 = bookingPanel3;
    }

    /**
     * Handles errors for the ride-screen strings request: it hides the progress layout, forwards
     * the error to the ride error handler, logs it and shows an error dialog with no click action.
     */
    private class EnjoyTheRideStringsErrorListener18 implements ErrorListener {

        private EnjoyTheRideStringsErrorListener18(Activity activity) {
        }

        @Override
        public void onErrorResponse(APIError e1) {
            hideProgressLayout2();
            getRideErrorHandler().onError(e1);
            try {
                throw e1;
            } catch (APIError e) {
                logger2.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showError((Throwable) e, (DialogInterface.OnClickListener) null);
            }
        }
    }

    /**
     * Handles a failed heartbeat. It notifies the ride error handler and the map controller when
     * they exist, then lets ErrorHandler classify the error.
     */
    private class HeartBeatErrorListener18 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e1) {
            if (getRideErrorHandler() != null) {
                getRideErrorHandler().onFailure(e1);
            }

            if (getMapController() != null) {
                getMapController().onFailure(e1);
            }

            try {
                ErrorHandler.handle(MapActivity.this, e1);
            } catch (AuthError e2) {
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e2);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Books a recurring prescheduled series. Any running timer is cancelled and the booking is
     * marked in flight first. Dates are sent as whole seconds, and missing proposal data is passed
     * as nulls rather than stopping the request.
     */
    private void bookPrescheduledRecurringRide(String rrule, @NonNull final Date startTime, @NonNull Date endTime, @NonNull Date seriesEndDate) {
        logger2.debug("BOOK_FLOW, cancel timer 12, BookPrescheduledRecurringRideRequest");
        cancelTimer();
        bookingInProgress2 = true;
        RideProposal proposal = ObjectUtils.resolveOrNull(() -> proposalController3.getBookingDetails(proposalId).getProposal());
        String proposalUUID = proposal != null ? proposal.getProposalUUID() : null;
        Long prescheduledRideId = proposal != null ? proposal.getPrescheduledRideId() : null;
        RecurringSeriesType type = ObjectUtils.resolveOrNull(() -> proposalController3.getTimeslotSchedule().getSeriesType());
        // The activity's own address strings are preferred; the proposal controller's text is used
        // only when they are empty.
        String fromAddress = TextUtils.isEmpty(this.pickupAddress) ? proposalController3.getPickupAddressText() : this.pickupAddress;
        String toAddress = TextUtils.isEmpty(this.destinationAddress) ? proposalController3.getDropoffAddressText() : this.destinationAddress;
        new BookPrescheduledRecurringRideRequest(getCredentials(), getCityId(),
                proposalUUID,
                prescheduledRideId,
                new RideTimeslot(startTime.getTime() / 1000L, endTime.getTime() / 1000L, rrule, null, null, null),
                new RecurringSeriesDetails(buildLocationPoint(pickupLatLng, fromAddress, this.autoZoomPending),
                        buildLocationPoint(dropoffLatLng, toAddress, this.dropoffFromSuggestion),
                        bottomSheetController3.getPassengerCount(),
                        type,
                        passengerChangeStore.getPassengerTypes(this),
                        travelReasonRepository.getLastTravelReason()
                ),
                seriesEndDate.getTime() / 1000L, getClientDetails(),
                response -> {
                    logger2.debug("BookPrescheduledRecurringSeriesRideRequest response = " + response);
                    // Both booking flags and the bottom buttons are reset before the response is
                    // examined, so even a null response leaves the flow unblocked.
                    bookingInProgress2 = false;
                    this.getBottomButtonsController().resetButtons();
                    bookingPending2 = false;
                    if (response != null) {
                        if (response.getPrescheduledRecurringSeriesRides() != null
                                && response.getPrescheduledRecurringSeries().getRidesNumber().intValue() > 0) {
                            // Announces acceptance with the series ride count, and only when that
                            // count is above zero.
                            ViaRiderApplication.getInstance().getEventBus().postSticky(new ProposalAcceptedEvent(response.getPrescheduledRecurringSeries().getRidesNumber()));
                        }
                        logger2.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
                        rideState = RideState.NONE;
                        setProposalLoading(false);
                        hideProgressLayout2();
                        // With no title, the flow goes back to step 1, clears the cached passenger
                        // types, refreshes the ride state and opens the upcoming journeys at the
                        // start time. A titled response shows a dialog instead.
                        if (TextUtils.isEmpty(response.getTitle())) {
                            if (this.getAddressController() != null) {
                                bottomSheetController3.setStep(1);
                            }

                            passengerChangeStore.cachePassengerTypes(null);

                            refreshRideState();

                            openNextJourneys(null, startTime, "book_ride");
                        } else {
                            RecurringRideDialog recurringRideDialog = new RecurringRideDialog(this, response, true);
                            recurringRideDialog.setActionListener(action -> {
                                // The book-return action applies the series and returns to
                                // booking; any other action resets like the untitled path. In that
                                // case the journeys screen opens only for a RESERVED confirmation.
                                if (RecurringRideDialog.RecurringRideAction.BOOK_RETURN.equals(action)) {
                                    applyPrescheduledSeries(fromAddress, toAddress, response, startTime, type, seriesEndDate);
                                    returnToBooking();
                                    AnalyticsTracker.getInstance().logEvent(new RecurringSeriesBookedEvent(response));
                                } else {
                                    if (getAddressController() != null) {
                                        bottomSheetController3.setStep(1);
                                    }
                                    passengerChangeStore.cachePassengerTypes(null);
                                    refreshRideState();
                                    if (ConfirmationType.RESERVED.equals(response.getConfirmationType())) {
                                        openNextJourneys(null, startTime, "book_ride");
                                    }
                                }
                            });
                            recurringRideDialog.show();

                            trackConfirmation(response);
                        }
                    }
                },
                error -> {
                    // On failure, the in-flight flag and booking state are cleared, address input
                    // is disabled, the search is shown again and the progress UI is hidden before
                    // the error is reported.
                    bookingInProgress2 = false;
                    this.getRideErrorHandler().onRideError(error);
                    this.getRideErrorHandler().onNetworkError(error);

                    logger2.debug("BOOK_FLOW, Enable top view clicks 21");
                    enableTopViewClicks();

                    bottomSheetController.clearState();
                    getAddressController().setInputEnabled(false);
                    bookingPending2 = false;
                    SuggestionsFragment fragment = mapFragment;
                    if (fragment != null) {
                        fragment.setSearchVisible(true);
                    }
                    setProposalLoading(false);
                    hideProgressLayout2();
                    // The three prescheduled error types show their server message, and dismissing
                    // it re-enables map interaction. Every other error shows an error dialog whose
                    // button cancels the booking.
                    if (error instanceof PrescheduledRideError || error instanceof PrescheduledRideOverbookingError || error instanceof PrescheduledRideTimeslotError) {
                        DialogUtils.showMessageWithButton(this, error.getMessage(),
                                (dialog, which) -> enableMapInteraction());
                        return;
                    }
                    showError(error, (dialog, which) -> cancelBooking());
                }).send();
    }

    /**
     * Fetches the travel reasons and shows them in a dialog that reports the choice to callback.
     * If loading fails, the callback is never called; the booking is cancelled and top-view clicks
     * are re-enabled.
     */
    void showTravelReasonPopup(TravelReasonDialog.DialogCallback callback) {
        new TravelReasonsLoader(new TravelReasonsRequest(getCredentials(), getCityId(), this.getClientDetails()),
                travelReasonsResult -> new TravelReasonDialog(this, travelReasonsResult.getDialogTitle(), travelReasonsResult.getTravelReasonDetailsList(), callback).show(),
                error -> {
                    logger2.error("showTravelReasonPopup: error while getting travel reasons from server", error);
                    cancelBooking();
                    enableTopViewClicks();
                }).send();
    }

    /**
     * Tries to show the error's announcement first and falls back to an error dialog that cancels
     * the booking. That fallback also runs when the announcement handler reports the announcement
     * as not handled.
     */
    private void handlePaymentMethodNotSupported(PaymentMethodNotSupported error) {
        boolean isHandled;
        if (error.getAnnouncement() != null) {
            isHandled = AnnouncementHandler.handle(this, error.getAnnouncement(), new AnnouncementDialog.AnnouncementCallback() {
                @Override
                public void onPositive() {
                    // Either button disables the controllers and cancels the booking before
                    // logging, so the analytics never block leaving the booking.
                    setControllersEnabled(false);
                    cancelBooking();
                    try {
                        // The second announcement button decides the logged action: the
                        // subscription form or credit purchase, otherwise null. A missing button
                        // throws, and the error is caught and logged here.
                        AnnouncementButton button = error.getAnnouncement().getButtons().get(1);
                        BookRideDialogAction action = null;
                        if (button.getAction().equals(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM)) {
                            action = BookRideDialogAction.ViapassAction.INSTANCE;
                        } else if (button.getAction().equals(AnnouncementButtonAction.OPEN_PURCHASE_CREDIT)) {
                            action = BookRideDialogAction.RideCreditsAction.INSTANCE;
                        }
                        logProposalEvent(action, BookRideDialogResult.ConfirmResult.INSTANCE, BookRideDialogSource.BookWithDebitSource.INSTANCE);
                    } catch (Exception e) {
                        logger2.error("handleProposalPaymentError, announcement error", e);
                    }

                }

                @Override
                public void onNegative() {
                    setControllersEnabled(false);
                    cancelBooking();
                    logProposalEvent(BookRideDialogAction.ChangePmAction.INSTANCE, BookRideDialogResult.BackResult.INSTANCE, BookRideDialogSource.BookWithDebitSource.INSTANCE);
                }
            }, progressLayout, Screen.Proposal);
            logProposalStatus(BookRideDialogSource.BookWithDebitSource.INSTANCE);
        } else {
            isHandled = false;
        }
        if (!isHandled) {
            showError(error, (d, i) -> cancelBooking());
        }
    }

    /**
     * Logs a click on the booking-blocker dialog keyed by proposalId; a null id is sent as the
     * text "null".
     */
    private void logProposalEvent(BookRideDialogAction action, BookRideDialogResult result, BookRideDialogSource source) {
        AnalyticsTracker.getInstance().logEvent(new BookRideDialogClickEvent(String.valueOf(proposalId), BookRideDialogType.BookingBlockerType.INSTANCE, source, action, result));
    }

    /**
     * Logs that the booking-blocker dialog was shown, keyed the same way as the click event.
     */
    private void logProposalStatus(BookRideDialogSource source) {
        AnalyticsTracker.getInstance().logEvent(new BookRideDialogImpressionEvent(String.valueOf(proposalId), BookRideDialogType.BookingBlockerType.INSTANCE, source));
    }

    /**
     * Shows the error's announcement when there is one, and either button cancels the booking.
     * Without an announcement, a plain error dialog cancels the booking when clicked.
     */
    private void handleTException(TException error) {
        if (error.getAnnouncement() != null) {
            DialogUtils.showAnnouncement(this, error.getAnnouncement(), AnnouncementDialog.AnnouncementOption.SKIP_BILLING_PROPOSAL,
                    new AnnouncementDialog.AnnouncementCallback() {
                        @Override
                        public void onPositive() {
                            cancelBooking();
                        }

                        @Override
                        public void onNegative() {
                            cancelBooking();
                        }
                    }, progressLayout);
            logProposalStatus(BookRideDialogSource.BookWithoutPmSource.INSTANCE);
        } else {
            showError(error, (d, i) -> cancelBooking());
        }
    }

    /**
     * Obtains a Braintree nonce for the current proposal. It requires booking details for
     * proposalId, since the ride info is read without null checks. The proposal is locked while
     * the request is built, and the lock is released when the request starts.
     */
    protected void requestBraintreeNonce(ActionCallback<PaymentMethod2> callback) {
        BookingDetails bookingDetails = proposalController3.getBookingDetails(proposalId);
        accuracyMeters = calculateAccuracy(bookingDetails.getProposal().getRideInfo());
        showProgressLayout();
        bookingInProgress = false;
        proposalController3.lockProposal();

        // The amount is the proposal's ride cost cut to an int, in the booking's currency.
        PaymentAuthorization paymentAuthorization = new PaymentAuthorization(bookingDetails.getProposal().getRideInfo().getRideCost().intValue(), bookingDetails.getCurrency(), false, false);
        String amount = String.valueOf(bookingDetails.getProposal().getRideInfo().getRideCost().intValue());
        startNonceRequest(buildNonceRequest(
                paymentAuthorization,
                PaymentAction.BOOK_RIDE,
                amount)
                .onStart(() -> {
                    proposalController3.unlockProposal();
                })
                .onResult(optional -> {
                    logger2.debug("Braintree: onNonceCreated()");
                    // A created nonce is checked against the proposal state before the payment
                    // method reaches the callback. An empty result passes null to the callback
                    // straight away.
                    if (optional.isPresent()) {
                        onNonceCreated(optional.get().getNonce(), s -> callback.call(optional.get()));
                    } else {
                        callback.call(null);
                    }
                }, error -> {
                    logger2.error("Braintree: onNonceCreateError()");
                    // Failure details are passed on only for NonceCreationException; other errors
                    // arrive with null details.
                    onBraintreeNonceResult(error, error instanceof NonceCreationException ? (((NonceCreationException) error).getStatusCode()) : null);
                }));
    }

    /**
     * Marks the booking as in progress, then decides whether the nonce may still be used with the
     * current proposal.
     */
    private void onNonceCreated(@NonNull String nonce, @NonNull ActionCallback<String> callback) {
        bookingInProgress = true;
        // The nonce goes on when the proposal is valid, or when it is invalid, not stale and
        // expired. In every other state the search restarts and proposal clicks are enabled again.
        if (proposalController3.isValid() || !proposalController3.isValid() && !proposalController3.isStale() && proposalController3.isExpired()) {
            callback.call(nonce);
        } else {
            logger2.debug("Braintree: onNonceCreated(), proposal expired");
            hideProgressLayout2();
            bookingRetryPending = false;
            onSearchButtonClicked();
            enableProposalClicks(true);
        }
    }

    // ---- members from MapActivity.19.java ----
    /*
     * Runs the rider's map booking screen: choosing pickup and dropoff areas, logging booking
     * analytics to MParticle, and reacting to periodic heartbeat responses about the current ride.
     * HeartbeatResponseListener passes each response to onHeartbeatReceived and then
     * handleHeartbeatResponse, along with wasRideStatusChanged. The accepted and boarded handlers then
     * update the screen and pick a new heartbeat interval through updateHeartbeatDelay, which restarts
     * the heartbeat only when the interval really changes. Coordinates, proposalId and several booking
     * flags are shared across these paths. resetPickupState returns the screen to its starting
     * pickup-selection state.
     */
    /*
     * Uses members it inherits from its superclass chain, such as rideFeedbackDialog,
     * proposalDeeplink, rideSupplier, rideState and riderConfig, together with the fields declared
     * here.
     */

    protected PickupPinController pickupPinController;

    protected ProposalStateController proposalController19;

    protected PickupDropoffPresenter addressController;

    protected RideOptionsController rideOptionsController;

    protected PickupDropoffController bookingController19;

    private BannerView bannerView19;

    private AlertDialog alertDialog;

    private via.rider.activities.pp.walking.WalkingRouteService heartbeatController19;

    protected boolean bookingRequested = false;

    private boolean pendingRideUpdate = false;

    /**
     * Gives the address text for a type from the address controller. Any type other than PICKUP or
     * DROPOFF yields null.
     */
    private AddressRequest addressRequest19 = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            switch (type) {
                case PICKUP:
                    return MapActivity.this.getAddressController().getPickupAddress();
                case DROPOFF:
                    return MapActivity.this.getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Rethrows the error so the catch clauses can dispatch on its runtime type. AuthError is
     * caught first so authentication failures go to AuthErrorHandler and not to the generic error
     * dialog.
     */
    private class RideFeedbackErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (APIError apiError) {
                // When the error dialog is dismissed, a feedback dialog that is still open is
                // reset, leaving it usable after the failed submission.
                MapActivity.this.showError(apiError, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MapActivity.this.suggestionDialog != null && MapActivity.this.suggestionDialog.isShowing()) {
                            MapActivity.this.suggestionDialog.resetState();
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the feedback dialog, unless the activity is finishing. With non-empty feedback text
     * it shows that text and refreshes the account once the alert is clicked. With no text it
     * refreshes it at once. Each path uses a different investigation tag.
     */
    private class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!MapActivity.this.isFinishing() && MapActivity.this.suggestionDialog != null && MapActivity.this.suggestionDialog.isShowing()) {
                MapActivity.this.suggestionDialog.dismiss();
            }
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showMessageWithButton(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MapActivity.this.refreshAccount(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                MapActivity.this.refreshAccount(new RequestFailureInvestigation(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * Tells the ride status and map controllers about the error first, so their state is updated
     * even if ErrorHandler throws. handleError reports failures by throwing. An AuthError stops
     * the heartbeat before auth handling so polling does not continue, and anything else is only
     * logged and never propagated.
     */
    private class HeartbeatErrorListener19 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (MapActivity.this.getRideStatusController() != null) {
                MapActivity.this.getRideStatusController().onHeartbeatError(error);
            }
            if (MapActivity.this.getMapController() != null) {
                MapActivity.this.getMapController().onHeartbeatError(error);
            }
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError authError) {
                MapActivity.this.stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException e) {
                MapActivity.logger.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                MapActivity.logger.error("MapActivity.OnHeartBeatError Exception: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }

    /**
     * The flag is read at response time, so the handlers see the status-change state current when
     * this response arrives.
     */
    private class HeartbeatResponseListener19 implements ResponseListener<HeartbeatResponse> {
        @Override
        public void onResponse(HeartbeatResponse response) {
            MapActivity.this.processHeartBeatResponse2(response);
            MapActivity activity = MapActivity.this;
            activity.propagateRideStatus(response, activity.wasRideStatusChanged);
        }
    }

    /**
     * A non-null resultCode is the cancelled case. Search restarts when there is no proposal or a
     * dropoff check is pending, otherwise the existing proposal is shown again. A null resultCode
     * shows the payment error dialog. Proposal clicks are re-enabled on every path.
     */
    private void onBraintreeNonceResult(@Nullable Throwable error, @Nullable Integer resultCode) {
        bookingInProgress = true;
        hideProgressLayout2();
        bookingRetryPending = false;

        if (resultCode != null) {
            logger.error("Braintree: nonce was cancelled");
            if (!proposalController19.hasProposal()) {
                onSearchButtonClicked();
            } else {
                if (isDropoffCheckPending) {
                    onSearchButtonClicked();
                } else {
                    getBottomButtonsController().showProposal(proposalController19.getProposal());
                }
            }
        } else {
            logger.error("Unable to generate nonce");
            showGpayErrorDialog();
        }
        enableProposalClicks(true);
    }

    /**
     * Logs a booking event with the trip details to MParticle.
     */
    protected void logEvent(String logEventProperty, Map<String, String> additionalData) {
        // LinkedHashMap keeps insertion order, so the debug log lists keys in the order they were
        // added. additionalData is merged last, so its entries replace same-named keys.
        Map<String, String> eventInfo = new LinkedHashMap<>();
        // If either pickup or dropoff is missing, nothing is logged at all, because the whole body
        // sits inside this check.
        if (pickupLatLng != null && dropoffLatLng != null) {
            eventInfo.put("origin_lat", String.valueOf(pickupLatLng.latitude));
            eventInfo.put("origin_long", String.valueOf(pickupLatLng.longitude));
            eventInfo.put("destination_lat", String.valueOf(dropoffLatLng.latitude));
            eventInfo.put("destination_long", String.valueOf(dropoffLatLng.longitude));
            eventInfo.put("n_passengers", String.valueOf(rideOptionsController.getPassengerCount()));
            eventInfo.put("city_id", String.valueOf(getCityId()));
            // Holds "true" or "false". The three quote fields follow only for deeplink-generated
            // proposals.
            eventInfo.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
            if (proposalDeeplink != null) {
                eventInfo.put("referrer", proposalDeeplink.getReferrer());
                eventInfo.put("quote_price_in_cents", String.valueOf(proposalDeeplink.getQuotePriceInCents()));
                eventInfo.put("quote_eta_in_minutes", String.valueOf(proposalDeeplink.getQuoteEtaInMinutes()));
            }
            if (rideSupplier != null) {
                eventInfo.put("ride_supplier", rideSupplier.toString());
            }

            // Get pickup airport
            via.rider.frontend.booking.area.PaymentMethodMap pickupLocationInfo = getAddressForLocation(pickupLatLng);

            // Get dropoff airport
            via.rider.frontend.booking.area.PaymentMethodMap dropoffLocationInfo = getAddressForLocation(dropoffLatLng);


            // Checks run in order, so a trip whose pickup and dropoff both have manual whitelist
            // selection is labelled "From airport". Otherwise, if the dropoff lies inside the
            // pickup area's polygon (tested with geodesic false, so edges are straight lines in
            // projection), the trip is "In city". A trip with no pickup map ends as "Other".
            if (pickupLocationInfo != null && pickupLocationInfo.isManualWhitelistSelection()) {
                requestType2 = "From airport";
            } else if (dropoffLocationInfo != null && dropoffLocationInfo.isManualWhitelistSelection()) {
                requestType2 = "To airport";
            } else if (pickupLocationInfo != null && PolyUtil.containsLocation(dropoffLatLng, pickupLocationInfo.getGoogleTypLatLngList(), false)) {
                requestType2 = "In city";
            } else {
                requestType2 = "Other";
            }

            if (requestType2 != null) {
                eventInfo.put("request_type", requestType2);
            } else {
                eventInfo.put("request_type", "N/A");
            }

            eventInfo.put("origin_favorite_label", originFavoriteLabel9);
            eventInfo.put("destination_favorite_label", destinationFavoriteLabel);

            // Credit is added only when an account is loaded.
            AccountResponse accountResponse = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
            if (accountResponse != null) {
                eventInfo.put("credit_remaining", String.valueOf(accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit()));
            }

            // Only the BookRide event gets booking timing and proposal fields.
            if ("BookRide".equals(logEventProperty)) {

                // Add Timer event information
                String bookRideTime = DurationTracker.getInstance().getDurationText("BookRide");
                // A null duration leaves the key out.
                if (bookRideTime != null) {
                    eventInfo.put("time to book a ride", bookRideTime);
                }

                // Add Book Ride information
                eventInfo.put("proposal_id", String.valueOf(proposalId));
                if (pendingProposal != null) {
                    // Any other non-null PendingProposal value adds no proposal_type key.
                    if (pendingProposal == PendingProposal.IMMEDIATE) {
                        eventInfo.put("proposal_type", "immediate");
                    } else if (pendingProposal == PendingProposal.PENDING) {
                        eventInfo.put("proposal_type", "pending");
                    }
                }

                logger.debug("BOOK_EVENT, id = " + proposalId + "; type = " + pendingProposal + "; time = " + DurationTracker.getInstance().getElapsedSeconds("BookRide"));
            }

            logger.debug("CHECK_MPARTICLE, property = " + logEventProperty + "; eventInfo = " + eventInfo);

            if (additionalData != null && !additionalData.isEmpty()) {
                eventInfo.putAll(additionalData);
            }

            // Sent as a Transaction-type event whose property name is the logEventProperty
            // argument.
            AnalyticsLogger.logCustomProperty(logEventProperty, MParticle.EventType.Transaction, eventInfo);
        }
    }

    /**
     * Picks a zone for pickup or dropoff from the area under the pin, or under the camera target
     * when there is no pin marker. More than one zone opens a selection dialog, and exactly one is
     * applied directly. disableClicks stays true only when nothing was shown or applied, and then
     * top-view clicks are re-enabled and progress hidden so the screen is not left locked.
     */
    protected void showLocationChoices(via.rider.frontend.booking.location.ActiveProposal type, List<RideInfo> zones) {
        boolean disableClicks = true;
        LatLng userInitiatedLocation = getMapController().getCameraTarget();

        if (getMapController() != null && getMapController().getPinMarker() != null) {
            userInitiatedLocation = getMapController().getPinMarker().getPosition();
        }

        via.rider.frontend.booking.area.PaymentMethodMap originMap = getAddressForLocation(userInitiatedLocation);

        logger.debug("1CLICK_STEP2, Try to set " + type.name() + ", openManualSelectionDialog");

        // A finishing activity, empty or null zones, or an unknown area all end on the re-enable
        // path below.
        if (isFinishing() || zones == null || zones.isEmpty() || originMap == null) {
            logger.debug("BOOK_FLOW, Enable top view clicks 16");
        } else if (zones.size() > 1) {
            drawerPanel = PromptDialog.create(this, zones, type,
                    originMap, new PromptDialog.SelectionListener() {
                        @Override
                        public void onClose() {
                            // Closing without a choice returns a pickup selection to the ride
                            // layout but cancels the booking for a dropoff selection.
                            enableTopViewClicks();

                            switch (type) {
                                case PICKUP:
                                    showRideLayout();
                                    break;
                                case DROPOFF:
                                    cancelBooking();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onSelected(RideInfo zone, via.rider.frontend.booking.location.ActiveProposal type) {
                            // A zone without coordinates is ignored, and the dialog callback then
                            // does nothing.
                            if (zone != null && zone.getLatlng() != null) {
                                switch (type) {
                                    case PICKUP:
                                        setPickupFromManualSelection(zone, originMap);
                                        break;
                                    case DROPOFF:
                                        setManualDropoff(zone, originMap);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
            );
            drawerPanel.setCanceledOnTouchOutside(true);
            // Stops the dialog from being shown over an activity that has started finishing.
            if (!isFinishing()) {
                drawerPanel.show();
            }
            disableClicks = false;


        } else if (zones.size() == 1) {

            // A single zone is applied without asking. A zone without coordinates is skipped
            // silently, yet clicks are not re-enabled here.
            RideInfo zone = zones.get(0);
            if (zone != null && zone.getLatlng() != null) {
                if (type.equals(via.rider.frontend.booking.location.ActiveProposal.PICKUP)) {
                    setPickupFromManualSelection(zone, originMap);
                } else {
                    setManualDropoff(zone, originMap);
                }
            }

            disableClicks = false;

        } else {
            logger.debug("BOOK_FLOW, Enable top view clicks 22");
        }

        if (disableClicks) {
            enableTopViewClicks();
            hideProgressLayout2();
        }
    }

    /**
     * Both dropoffLatLng and destinationLatLng get the zone's point, so the dropoff and the final
     * destination match. The proposal destination is just the area label, while the displayed
     * address joins both labels: area "A" with zone "B" shows "A, B". The dropoff is then set with
     * an empty AddressData.
     */
    private void setManualDropoff(RideInfo allowedLatLng, via.rider.frontend.booking.area.PaymentMethodMap originMap) {
        dropoffLatLng = new LatLng(allowedLatLng.getLatlng().getLat(), allowedLatLng.getLatlng().getLng());
        destinationLatLng = new LatLng(allowedLatLng.getLatlng().getLat(), allowedLatLng.getLatlng().getLng());
        destinationForProposal = originMap.getLabel();
        destinationAddress = originMap.getLabel() + ", " + allowedLatLng.getLabel();
        logger.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
        getAddressController().setAddressText(destinationAddress);
        dropoffFromSuggestion = true;

        attachLocationSource().setSelectedType(AddressType.DROPOFF);
        setDropOffAddress(true, new AddressData(), "setDropoffFromManualSelection");
    }

    /**
     * Clears route, markers, addresses, ride options and booking flags, and puts every controller
     * back into pickup mode. keepDest=false also resets the proposal and the button label.
     * updateMapCamera decides whether the camera moves. It ends by restarting the heartbeat and
     * re-enabling map interaction.
     */
    public void resetPickupState(boolean keepDest, boolean updateMapCamera) {

        BookingFlowUtils.reset();
        if (mapRefresh != null) {
            mapRefresh.dispose();
        }

        autoZoomPending = false;
        dropoffFromSuggestion = false;

        if (getMapController() != null) {
            getMapController().clearRoute();
        }

        resetBookingViews();

        bookingController19.reset();

        clearDestinationAddress();

        setPickupMode(true);

        getBottomButtonsController().setPinVisible(true);
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
        pickupPinController.updatePinState(isEditingPickup(), true, false);
        logger.debug("BOOK_FLOW, PICKUP_SET");

        logger.debug("PADDING, reset map padding in pickup");
        updateMapPadding(0);

        configureInfoWindow();

        removeVanMarkers2();
        // Pickup selection is recorded as starting now from the map pin.
        bookingState.setSelectionTime(System.currentTimeMillis());
        bookingState.setSelectionSource("map pin");
        destinationFavoriteLabel = "N/A";

        logger.debug("BOOK_FLOW, cancel timer 2");
        proposalController19.cancelTimer();

        // The proposal timer is cancelled just above, before the ride state goes back to NONE.
        rideState = RideState.NONE;
        showRideLayout();

        if (getMapController() != null) {
            getMapController().clearMarkers();
            setAddressType(LocationSelectionState.PICKUP);
            refreshPendingState();
            getMapController().setSelectionType(AddressType.PICKUP);
            getMapController().resetCamera();
        }

        getAddressController().clearAddresses();
        getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
        getBottomButtonsController().setButtonsEnabled(true);
        getAddressController().setAddressType(AddressType.PICKUP);
        getAddressController().setTitle(tcl.lyon.R.string.set_pickup_location_title);
        getAddressController().setSubtitleVisibility(View.GONE);
        getAddressController().setAddressText("");

        // The map is marked disabled here, and enableMapInteraction and updateMapState at the end
        // of the method bring it back.
        isMapEnabled = false;
        logger.debug("1CLICK_STEP2, Hide dropoff suggestions list: Reset pickup");
        bottomSheetController.hideDropoffSuggestions();

        rideOptionsController.setPassengersVisibility(View.GONE);
        rideOptionsController.setPaymentVisibility(View.GONE);
        rideOptionsController.setRideOptionsVisibility(0);
        rideOptionsController.setDetailsVisibility(0);

        getAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_NOT_SET);

        originFavoriteLabel9 = "N/A";
        updateMapPadding(0);
        // The camera moves to the old origin at zoom 17 before setOriginLatLng(null) clears it.
        // With no origin, the stored origin address is cleared and the camera centres on the
        // device location instead.
        if (originLatLng != null) {

            if (updateMapCamera) {
                animateCamera(originLatLng, true, 17);
            }
            setOriginLatLng((LatLng) null, "resetPickup");
        } else {
            clearOriginAddress();
            if (updateMapCamera) {
                centerOnCurrentLocation(true, 17);
            }
        }

        if (!keepDest) {
            proposalController19.resetProposal();
            // a new trip: the old dropoff's point goes (the dropoff reset below would centre the
            // pickup step on it) and so does the last booking's schedule (the next trip is a ride now)
            dropoffLatLng = null;
            proposalController19.setRideSchedule(null);
            if (getBottomButtonsController() != null) {
                getBottomButtonsController().setButtonText(getString(ButtonLabels.Label.VIA_PROPOSAL.getTextRes()));
            }
        }

        logger.debug("BOOK_FLOW, Enable top view clicks 24");
        enableTopViewClicks();

        // Dropping the deeplink means later booking events log is_generated_by_deeplink as
        // "false".
        proposalDeeplink = null;
        logger.debug("resetPickup - calling restartHeartBeat()");
        restartHeartBeat2();
        enableMapInteraction();
        updateMapState();

        // back in pickup mode (enableMapInteraction's dropoff reset ends on the dropoff step), with
        // the bottom buttons and the ticket toggle that a booking or a ride hid
        setAddressType(LocationSelectionState.PICKUP);
        onBookingResumed(false);
        showRideDetails();
    }

    /**
     * Build LocationPoint object from LatLng object
     */
    protected via.rider.frontend.booking.location.LocationPoint buildLocationPoint(@NonNull LatLng location, String address, boolean isEta) {
        if (location != null) {
            Coordinates coordinates = new Coordinates(Double.valueOf(location.latitude), Double.valueOf(location.longitude));
            return new via.rider.frontend.booking.location.LocationPoint(coordinates, null, address, isEta);
        } else {
            return null;
        }
    }

    /**
     * Restarts the heartbeat only when the value changes. Going from 30000 to 10000 restarts it,
     * and a second call with 10000 only logs.
     */
    private void updateHeartbeatDelay(int newHeartbeatDelay, String changeReason) {
        logger.debug("changeHeartBeatDelay() newHeartbeatDelay=" + newHeartbeatDelay + " changeReason=" + changeReason);
        if (heartbeatIntervalMs != newHeartbeatDelay) {
            heartbeatIntervalMs = newHeartbeatDelay;
            restartHeartBeat2();
        }
    }

    /**
     * Updates the boarding pass dialog based on the provided heartbeat response and ride details.
     * If the boarding pass dialog does not exist, a new instance of {@link ErrorDialog} is created.
     * The method also displays the boarding pass dialog if specified by the heartbeat response.
     *
     * @param info - The heartbeat response containing boarding pass information.
     * @param currentRideDetails - The current ride details.
     */
    private void updateBoardingPass(HeartbeatResponse info, CurrentRideDetails currentRideDetails) {
        if (info.getBoardingPass() != null) {
            // firstTime allows a popup from a dialog created just now even though it has not been
            // marked shown.
            boolean firstTime = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new ErrorDialog(this);
                firstTime = true;
            }

            // Without ride info the pass is not attached to the dialog, but the popup below may
            // still be shown.
            if (currentRideDetails.getRideInfo() != null) {
                boardingPassDialog.setBoardingPass(info.getBoardingPass(), currentRideDetails.getRideInfo().getVanInfo());
            }

            // A null popUpDisplay counts as no popup. setShown(true) makes later heartbeats with
            // the same pass skip the popup while this dialog instance lives.
            if (info.getBoardingPass().popUpDisplay() != null && info.getBoardingPass().popUpDisplay()
                    && (firstTime || !boardingPassDialog.isShown())) {
                boardingPassDialog.setShown(true);
                boardingPassDialog.show(true);
            }
        } else {
            // Dropping the dialog here means a later pass creates a new one and pops up again.
            boardingPassDialog = null;
        }
    }

    /**
     * Handles the logic when a ride is accepted
     */
    private void handleAcceptedProposal(CurrentRideDetails currentRide, RideSupplier supplier, boolean isBlockedDropoff, boolean isProposal) {
        // Sets request availability, runs the one-time accepted-screen update when due, sets the
        // heartbeat interval, then forwards to onRideAccepted unless this response is being
        // skipped.
        logger.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);

        long heartbeatTime = RideStatusHolder.getInstance().getLastHeartbeatTime();

        logger.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + heartbeatTime + ", updateTime = " + lastRequestTime);
        // Enabled only when the heartbeat is newer than the last update
        getAcceptedProposalController().setRequestEnabled(heartbeatTime > lastRequestTime);

        // The update runs for a status change that was not cancelled, or for an unchanged status
        // after a skipped response. If the status changes while isDriverSearchCancelled is set,
        // the update and onRideAccepted are both skipped and cancelDialogShown becomes true, so
        // the next unchanged response does the update.
        if ((wasRideStatusChanged && !isDriverSearchCancelled) || (!wasRideStatusChanged && cancelDialogShown)) {
            logger.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + isDriverSearchCancelled + ", mWasHeartbeatSkiped = " + cancelDialogShown);
            cancelDialogShown = false;
            dropoffPaddingReset = true;
            proposalId = null;
            updateScreenForAcceptedState();
            hideProgressLayout2();

            showBatteryEfficientModePrompt();
        }

        // Before the ride counts as started, the heartbeat period is fixed at 10000 ms. After that
        // it depends on how far off the pickup ETA is.
        if (!RideFlags.getInstance().isRideStarted()) {
            if (heartbeatIntervalMs != 10000) {
                updateHeartbeatDelay(10000, "Ride Accepted");
            }
        } else {
            try {
                // The ETA is in seconds and is scaled to milliseconds. An ETA of 1700000600 s with
                // the clock at 1700000000000 ms gives a timeDiff of 600000 ms (10 min), which is
                // then compared with the wait-type durations.
                long pickupEstimatedTime = currentRide.getRideInfo().getPickup().getInternalEta() * 1000L;
                long timeDiff = pickupEstimatedTime - System.currentTimeMillis();

                if ((timeDiff > RideFlags.RideWaitType.WFR_VAN_CLOSE.getDurationMs()) && (heartbeatIntervalMs != RideFlags.RideWaitType.WFR_VAN_FAR.getDurationMs())) {
                    updateHeartbeatDelay(RideFlags.RideWaitType.WFR_VAN_FAR.getDurationMs(), "Ride Accepted - Battery Efficient - van far");
                } else if ((timeDiff <= RideFlags.RideWaitType.WFR_VAN_FAR.getDurationMs()) && (heartbeatIntervalMs != RideFlags.RideWaitType.WFR_VAN_CLOSE.getDurationMs())) {
                    updateHeartbeatDelay(RideFlags.RideWaitType.WFR_VAN_CLOSE.getDurationMs(), "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException e) {
                updateHeartbeatDelay(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + e.getMessage());
            }
        }

        setMyLocationEnabled(true);

        if (!isDriverSearchCancelled) {
            logger.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            handleAcceptedProposal(currentRide, supplier, isBlockedDropoff, Boolean.valueOf(isProposal));
        } else {
            // Skip this response and remember that it was skipped
            logger.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            cancelDialogShown = true;
        }

    }

    /**
     * Handles the logic when a ride is in a boarded state.
     *
     * @param currentRide The current ride details.
     * @param boardingInfo The boarding information.
     */
    private void handleBoardedRide(CurrentRideDetails currentRide, InRideSettings boardingInfo) {

        logger.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + wasRideStatusChanged);

        // A positive dropoff ETA is shown and makes the destination marker visible. A null or zero
        // ETA hides it. All of this runs only when the ETA view exists.
        if (dropoffEtaText != null) {
            Double etaTime = currentRide.getRideInfo().getDropoff().getEtaTime();
            if (etaTime != null && etaTime > 0) {
                String etaFormatted = DateTimeHelper.formatTimeOfDay(etaTime.doubleValue());
                dropoffEtaText.setText(etaFormatted);
                destinationMarkerVisible = true;
                logger.debug("onRideStatusBoarded, time = " + etaFormatted);
            } else {
                destinationMarkerVisible = false;
            }
            restoreRideMapState();
        }

        dismissWelcomeDialog();

        setMyLocationEnabled(false);
        inRideController.setOnBoard(true);

        // One-time switch into the in-ride screen, done only on the response where the status
        // changed.
        if (wasRideStatusChanged) {
            // Resetting controllers UI for ongoing ride
            AnalyticsUtils.reportLocation("ForterSDK: rider boarded, report location", featureToggleRepository.isFortedSdkEnabled());
            rideState = RideState.ACCEPTED_RIDE;
            proposalId = null;
            dropoffPaddingReset = true;
            getBottomButtonsController().setProposalStatus(ProposalStatus.BOOKED);
            getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.NO_BUTTON);
            getPaymentIdString(rideSupplier);

            if (!appsFlyerEventsRepository.isAccepted()) {
                appsFlyerEventsRepository.setAccepted(true);
            }
            bottomSheetController.showInRideState();
            hideBookingViews();
            stopWalkingPathUpdates();

            // The drawer stays disabled while the destination marker is visible
            setDrawerEnabled(!destinationMarkerVisible);
            isRideStatusUpdated = false;
            resumeUpdates();

            if (getMapController() != null) {
                getMapController().onRideBoarded();
            }

            setupMapListeners();

            // Double-brace initialisation builds an anonymous HashMap subclass with the three
            // properties for the "In Ride Screen Opened" event.
            AnalyticsLogger.logCustomProperty("In Ride Screen Opened", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                put("tip_available", (currentRide != null && currentRide.getRideInfo() != null && currentRide.getRideInfo().isShowTipping()) ? "Yes" : "No");
                put("feed_type", (boardingInfo != null && boardingInfo.showTaboolaNewsfeed()) ? "taboola" : "N/A");
            }});

            showBatteryEfficientModePrompt();
        }

        // Like the accepted handler: 10000 ms until the ride counts as started, then the BOARDED
        // wait-type duration.
        if (!RideFlags.getInstance().isRideStarted()) {
            if (heartbeatIntervalMs != 10000) {
                updateHeartbeatDelay(10000, "Ride Boarded");
            }
        } else {
            if (heartbeatIntervalMs != RideFlags.RideWaitType.BOARDED.getDurationMs()) {
                updateHeartbeatDelay(RideFlags.RideWaitType.BOARDED.getDurationMs(), "Ride Boarded - battery efficient");
            }
        }

        if (getMapController() != null) {
            LatLng position;
            // The dropoff location from the ride info wins. dropoffLatLng is used only when that
            // location has no coordinates, and no marker is drawn if both are missing.
            RideLocation location = currentRide.getRideInfo().getDropoff().getLocation();
            if (location != null && location.getLatlng() != null) {
                position = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
            } else {
                position = dropoffLatLng;
            }
            logger.debug("BOARDED: dropoffPosition = " + position);
            if (position != null) {
                getMapController().showDropoffMarker(position);
                restoreRideMapState();
                changeMapPaddingsInRide(null);
            }

            // A walking route is fetched only when the helper says one is needed for dropoffLatLng
            // and the route provider is enabled. The request goes from dropoffLatLng to
            // destinationLatLng, with this activity as the callback.
            if (getMapController().getWalkingRouteHelper().needsWalkingRoute(dropoffLatLng) && heartbeatController19.getRouteProvider().isEnabled()) {
                // We can only draw the route if we know of a destination
                if (dropoffLatLng != null && destinationLatLng != null) {
                    heartbeatController19.getRouteProvider().fetchRoute(this, new WalkingRouteRequest(dropoffLatLng, destinationLatLng));
                } else {
                    logger.error("Could not fetch dropoff walking directions, dropoff=" + dropoffLatLng + ", destination=" + destinationLatLng);
                }
            }
        }
        resumeUpdates();
    }

    // ---- members from MapActivity.20.java ----
    /*
     * Drives the map screen of the ride booking flow. It passes heartbeat ride status to the
     * presenter, the ride controller and the map marker controller, and resets the screen to pickup
     * selection after a no-show. It also turns ride, cancel and feedback errors into auth handling or
     * dialogs, runs the post-ride feedback and tipping flows, and requests the walking path to pickup.
     * Finally, it picks the service zone that holds a point and launches the searching-for-driver
     * screen. Server calls are sent inside withCredentials callbacks. Shared fields such as
     * addressType, pendingFeedbackType, heartbeatRunning, suggestionDialog and bottomDialog carry
     * state between these steps.
     */

    private ProposalView bannerView20;

    private ProposalView bottomSheet20;

    private ProgressDialog suggestionDialog;

    private String rideCost;

    private String etaDescription;

    private String pickupLocation;

    /**
     * Returns the text currently in the pickup or dropoff field of the address controller, and
     * null for any other AddressType.
     */
    private AddressRequest addressProvider20 = new AddressRequest() {
        @Override
        public String getAddress(AddressType addressType) {
            switch (addressType) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * Passes loaded details to the presenter before hiding the progress layout, so the presenter
     * sees the data while the progress layout is still up.
     */
    private class ProposalResponseListener20 implements ResponseListener<DetailsResponse> {
        @Override
        public void onResponse(DetailsResponse details) {
            inRideController.update(details);
            hideProgressLayout2();
        }
    }

    /**
     * The presenter is told about every cancel failure. An error dialog or auth handling appears
     * only while a ride is still active. Rethrowing e lets the catch clauses choose a handler by
     * the error's runtime type, and AuthError is tried before the general APIError. The
     * passenger-change items are cleared and the bottom sheet state is set on every path.
     */
    protected class CancelRideErrorListener20 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            getPickupDropoffPresenter().onError(e);
            hideProgressLayout2();
            if (getRideController().getActiveRide() != null) {
                try {
                    throw e;
                } catch (AuthError error) {
                    AuthErrorHandler.handle(MapActivity.this, error);
                } catch (APIError error) {
                    logger2.debug("Cancel ride error");
                    showError((Throwable) error, (DialogInterface.OnClickListener) null);
                }
            }

            passengerChangeStore.cachePassengerTypes((List) null);

            bottomSheetController3.setState(1);
        }
    }

    /**
     * Undoes the pending request before reporting it: it clears the ride state, hides progress,
     * and re-enables proposal clicks and the bottom buttons so the rider can try again. A
     * RideStatusError shows its own message with a button that does nothing. Any other non-auth
     * error shows an error dialog whose button calls resetHeartbeat.
     */
    protected class RideErrorListener2_20 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            resetRideState();

            hideProgressLayout2();

            enableProposalClicks(true);

            getPickupDropoffPresenter().onError2(e);

            getBottomButtonsController().setButtonsEnabled(true);
            try {
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (RideStatusError error) {
                DialogUtils.showMessageWithButton(MapActivity.this,
                        error.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            } catch (APIError error) {
                showError(error, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    resetHeartbeat();
                });
            }
        }
    }

    /**
     * Returns the screen to a fresh pickup selection: it clears the proposal, ride state and
     * repositories, collapses the drawer and zeroes the map padding. If the ride details carry a
     * no-show message, a dialog shows it and its button calls resetToIdleState; otherwise the
     * reset happens at once. The bannerView check keeps a second message dialog from stacking on
     * one already showing.
     */
    private void handleRideNoShow(CurrentRideDetails currentRideDetails) {
        logger2.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            dropoffPaddingReset = false;
            addressType = LocationSelectionState.PICKUP;
            getBottomButtonsController().setButtonType(PickupDropoffController.ButtonType.PICKUP);
            refreshPendingState();

            resetRideState();
            appsFlyerEventsRepository.drop();

            collapseRideDrawer();

            showRideLayout();

            dropRepositories();
            updateMapPadding(0);

            if (!TextUtils.isEmpty(currentRideDetails.getNoShowMessage())) {
                if (bannerView20 == null || !bannerView20.isShowing()) {
                    bannerView20 = DialogUtils.showMessageWithButton(this,
                            currentRideDetails.getNoShowMessage(), (dialog, which) -> resetToIdleState());
                }
            } else {
                resetToIdleState();
            }
        }

        // Runs whether or not the ride status changed.
        dismissWelcomeDialog();
    }

    /**
     * Sends the same heartbeat to the presenter, then the ride controller, then the marker
     * controller. Any of them that is currently null is skipped.
     */
    private void propagateRideStatus(HeartbeatResponse heartbeatResponse, boolean hasChanged) {
        if (getPickupDropoffPresenter() != null) {
            getPickupDropoffPresenter().onDone(heartbeatResponse, hasChanged);
        }

        if (getRideController() != null) {
            getRideController().onHeartbeat(heartbeatResponse, hasChanged);
        }

        if (getMapMarkerController() != null) {
            getMapMarkerController().onHeartbeat(heartbeatResponse, hasChanged);
        }
    }

    /**
     * Returns null unless the response has a feedback ride. The driver id and van id become null
     * when the current ride details or their ride info are missing, and the end-of-ride message
     * becomes null when the details are missing.
     */
    protected RideFeedbackParcel buildFeedbackParcel(HeartbeatResponse response) {
        RideFeedbackParcel rideFeedbackParcel = null;

        if (response != null && response.getFeedbackRide() != null) {
            CurrentRideDetails currentRideDetails = response.getCurrentRideDetails();

            rideFeedbackParcel = new RideFeedbackParcel(response.getFeedbackRide(),
                    (currentRideDetails != null && currentRideDetails.getRideInfo() != null)
                            ? currentRideDetails.getRideInfo().getDriverId() : null,
                    (currentRideDetails != null && currentRideDetails.getRideInfo() != null)
                            ? currentRideDetails.getRideInfo().getVanId() : null,
                    (currentRideDetails != null) ? currentRideDetails.getEndRideFeedbackMessage() : null,
                    response.getRideSupplier());
        }

        return rideFeedbackParcel;
    }

    /**
     * currentAddress is stored even when there is no address controller. applyDestinationAddress
     * later falls back to it when a destination is empty.
     */
    @Override
    public void showAddress(String address) {
        currentAddress = address;

        if (getAddressController() != null) {
            switch (addressType) {
                case PICKUP:
                    getAddressController().setPickupAddress(address);
                    break;
                case DROPOFF:
                    // A dropoff address is dropped rather than written when the dropoff field is
                    // disabled.
                    if (getAddressController().isDropoffEnabled()) {
                        getAddressController().setDropoffAddress(address);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used for the feedback request. When the rider dismisses a non-auth error, the suggestion
     * dialog's selection is reset so another suggestion can be picked.
     */
    private class DialogErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {

            try {
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (APIError error) {
                showError(error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (suggestionDialog != null && suggestionDialog.isShowing()) {
                            suggestionDialog.resetSelection();
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the suggestions dialog unless the activity is finishing. If the server sent feedback
     * text, proceedAfterFeedback runs only after the rider taps the message button. Otherwise it
     * runs at once. Each path passes its own investigation tag.
     */
    private class RideFeedbackResponseListener2 implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!isFinishing() && suggestionDialog != null && suggestionDialog.isShowing()) {
                suggestionDialog.dismiss();
            }
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showMessageWithButton(MapActivity.this,
                        response.getFeedbackText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshAccount(new RequestFailureInvestigation(getClass(),
                                        "OnRideFeedbackDetailsResponse::showAlertDialog"));
                            }
                        });
            } else {
                refreshAccount(new RequestFailureInvestigation(RideFeedbackResponseListener2.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * Sends the chosen suggestion text for rideId. Success goes to RideFeedbackResponseListener2
     * and failure to DialogErrorListener.
     */
    private void sendRideFeedback(long rideId, String message) {

        withCredentials(booking -> {

            new RideFeedbackRequest(booking, rideId, message, getClientDetails(), getCityId(),
                    new RideFeedbackResponseListener2(),
                    new DialogErrorListener()).send();
        });
    }

    /**
     * Go to support page
     *
     * @param view      view
     * @param requestId request ID to send to Support
     */
    public void onSupportClicked(final View view, String requestId, boolean checkConnection) {
        // Navigation happens only when the callback receives true. checkConnectionThen passes
        // false after the offline dialog is dismissed.
        ActionCallback<Boolean> callback = callConsumer -> {
            if (callConsumer) {
                launchActivity(SupportCenterActivity.createIntent(this, requestId));
            }
        };

        if (checkConnection) {
            checkConnectionThen(callback, view);
        } else {
            callback.call(true);
        }
    }

    /**
     * When offline, the view is made unclickable while the connection dialog is up so it cannot be
     * tapped again, and made clickable again from the dialog button before the callback receives
     * false. When online, the callback receives true at once.
     */
    private void checkConnectionThen(@NonNull ActionCallback<Boolean> callback, final View view) {

        if (!ConnectivityUtils.isConnected(this)) {
            if (view != null) {
                view.setClickable(false);
            }

            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                if (view != null) {
                    view.setClickable(true);
                }
                callback.call(false);
            });
        } else {
            callback.call(true);
        }
    }

    /**
     * First closes any open bottom dialog that is not already closing, then hides the keyboard and
     * checks for a duplicate booking. If a suggestions dialog is already up or the activity is
     * finishing, it goes straight to proceedAfterFeedback instead of building a second dialog.
     */
    private void showRideFeedbackDialog(final long rideId, RideFeedbackOptions options,
                                        boolean showingRate) {
        if (isDialogShowing() && !bottomDialog.isClosing()) {
            bottomDialog.close();
        }

        // hide keyboard before showing a dialog
        KeyboardUtils.hideKeyboard(this);
        checkDuplicateBooking();

        if ((suggestionDialog != null && suggestionDialog.isShowing()) || isFinishing()) {
            refreshAccount(new RequestFailureInvestigation(
                    MapActivity.class, "onRideFeedbackResult::mSuggestionDialog.isShowing"));
        } else {
            // The dialog needs both suggestion options and a non-zero pendingFeedbackType. For
            // example, options with entries but pendingFeedbackType 0 skip the dialog and fall
            // through to the showingRate branch.
            if (options != null && options.getOptions() != null &&
                    pendingFeedbackType != null && pendingFeedbackType != 0) {

                suggestionDialog = new ProgressDialog(this, options, new ProgressDialog.SuggestionListener() {
                    @Override
                    public void onSuggestionClicked(String suggestionString) {
                        if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                            DialogUtils.showConnectionDialog(MapActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (suggestionDialog != null && suggestionDialog.isShowing()) {
                                        suggestionDialog.resetSelection();
                                    }
                                }
                            });
                        } else {
                            logger2.debug("'" + suggestionString + "' is clicked");
                            sendRideFeedback(rideId, suggestionString);
                        }
                    }

                    @Override
                    public void onDialogDismissed() {
                        if (suggestionDialog != null && suggestionDialog.isShowing()) {
                            suggestionDialog.close();
                        }
                        logger2.info("Ride feedback message = " + currentRideId);
                        refreshAccount(new RequestFailureInvestigation(getClass(),
                                "onRideFeedbackResult::onDialogDismissed"));
                    }
                });

                // Not cancelable, so the dialog leaves only through onDialogDismissed, which
                // always calls proceedAfterFeedback.
                suggestionDialog.setCancelable(false);
                // Shows the dialog 200 ms later, and only if the activity has not started
                // finishing by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            suggestionDialog.show();
                        }
                    }
                }, 200L);
            } else {
                // When a rating screen is being shown, the flow does not proceed here.
                if (!showingRate) {
                    logger2.info("Ride feedback message = " + currentRideId);
                    refreshAccount(new RequestFailureInvestigation(
                            MapActivity.class, "onRideFeedbackResult::!showingRate"));
                }
            }
        }
        // Reset on every path, including early exits, so a later call does not reopen the dialog
        // for the same feedback.
        pendingFeedbackType = 0;
    }

    /**
     * When no position is passed in, the map's my-location is used; any exception while reading it
     * is only logged. A route is requested only when the device is online and a position is known.
     * The target point is first adjusted by the marker controller if one exists. The activity
     * itself is passed to fetchWalkingRoute as the callback.
     */
    private void updateWalkingPath(LatLng dropoffLatLng, LatLng myLatLng, RequestFailureInvestigation metaData) {

        logger2.debug("updateWalkingPathToPickup called");

        if (!isRideStatusUpdated) {
            logger2.debug("updateWalkingPathToPickup No need to update path");
            return;
        }

        if (myLatLng == null) {
            try {
                logger2.debug("updateWalkingPathToPickup currentLoc == null");
                setupMapListeners();
                Location myLatLngFromMap = googleMap.getMyLocation();
                if (myLatLngFromMap != null) {
                    myLatLng = new LatLng(myLatLngFromMap.getLatitude(), myLatLngFromMap.getLongitude());
                }
            } catch (Exception e) {
                logger2.debug("updateWalkingPathToPickup Unable to get my location from map");
            }
        }

        logger2.debug("updateWalkingPathToPickup WALKIN_PATH: current loc" + (myLatLng == null ? "not known" : myLatLng.latitude + "," + myLatLng.longitude));

        if (ConnectivityUtils.isConnected(this) && (myLatLng != null)) {

            LatLng fixedPickupLocation = dropoffLatLng;

            if (getMapMarkerController() != null) {
                fixedPickupLocation = getMapMarkerController().adjustPickupLocation(dropoffLatLng);
            }

            logger2.debug("updateWalkingPathToPickup making walking path request");

            heartbeatController.getRouteLoader().fetchWalkingRoute(this, new via.rider.frontend.booking.location.WalkingRouteRequest(myLatLng, fixedPickupLocation));
        }
    }

    @Override
    public void onRouteUpdated(@NonNull Profile profile) {
        logger2.debug("NEW MAP CAMERA ZOOM VALUE: " + profile.name());
    }

    /**
     * Launches the searching screen only when topViewClickable is true and heartbeatRunning is
     * false. Otherwise it re-enables the proposal confirm button so the rider is not left with a
     * dead click. heartbeatRunning is set before anything else, so a second call during the launch
     * takes the else branch.
     */
    protected void openSearchForDriverActivity(Long selectedProposalId, RideSupplier rideSupplier,
                                               boolean isViaVanWaitingForDriver, boolean isArtificialWait,
                                               boolean canCancelRide, boolean startSendingHeartbeat) {
        logger2.debug("HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startSendingHeartbeat);
        if (topViewClickable && !heartbeatRunning) {
            heartbeatRunning = true;
            Intent intent = new Intent(this, SearchingForDriverActivity.class);
            intent.putExtra("proposalId", selectedProposalId);
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("isViaVanWaitingForDriver", isViaVanWaitingForDriver);
            intent.putExtra("isArtificialWait", isArtificialWait);
            intent.putExtra("rideCost", rideCost);
            intent.putExtra("etaDescription", etaDescription);
            intent.putExtra("pickupLocation", pickupLocation);
            intent.putExtra("bookingPickupHeader", bookingPickupHeader);
            intent.putExtra("bookingEtaHeader", bookingEtaHeader);
            intent.putExtra("bookingCostHeader", bookingCostHeader);
            intent.putExtra("canCancelRide", canCancelRide);
            intent.putExtra("start_sending_heartbeat", startSendingHeartbeat);
            // The startFromSplash flag is forwarded once and then removed from this activity's
            // intent, so a later launch does not forward it again.
            if (getIntent().getBooleanExtra("startFromSplash", false)) {
                intent.putExtra("startFromSplash", true);
                getIntent().removeExtra("startFromSplash");
            }
            hideProgressLayout2();
            // snapshot of the map, shown as the background of the next screen
            Bitmap bitmap = ImageUtils.captureViewBitmap((RelativeLayout) findViewById(tcl.lyon.R.id.rlMapLayout));
            // Copies the captured view into a mutable bitmap before storing it for the next
            // screen.
            MapSnapshotHolder.setSnapshot(Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true)));
            logger2.debug("Starting intent SearchingForDriverActivity");
            // The searching screen's result comes back to onActivityResult under request code 9.
            startActivityForResult(intent, 9);
            overridePendingTransition(tcl.lyon.R.anim.start_activity_alpha_enter,
                    tcl.lyon.R.anim.start_activity_alpha_exit);
        } else {
            logger2.debug("BOOK_FLOW, enable confirm proposal button, openSearchForDriverActivity");
            enableProposalClicks(true);
        }
    }

    /**
     * Shows the progress layout and then sends the dropoff update for the zone's id. Both
     * listeners are passed through unchanged to the request.
     */
    private void requestDropoffRoute(via.rider.frontend.booking.area.PaymentMethodMap paymentMethodMap, ResponseListener<ManualSelectionWhitelistResponse> onFetched, RouteCallback onLoaded) {
        withCredentials(booking -> {
                    showProgressLayout();
                    new DropoffUpdateRequest(booking, paymentMethodMap.getId(),
                            getCityId(), getClientDetails(), via.rider.frontend.booking.location.ActiveProposal.DROPOFF, onFetched, onLoaded::onError).send();
                }
        );
    }

    /**
     * Searches in two passes. The first pass takes the first zone in list order that is manually
     * whitelisted and contains the point. Only if none does, the second pass takes the first zone
     * that contains the point at all. For example, a point inside zone A (not whitelisted) and
     * zone B (whitelisted) returns B. Null or empty input, or no containing zone, gives null.
     * Polygon edges are tested as non-geodesic lines.
     */
    private via.rider.frontend.booking.area.PaymentMethodMap findContainingZone(LatLng latLng, List<via.rider.frontend.booking.area.PaymentMethodMap> paymentMethodMapList) {
        via.rider.frontend.booking.area.PaymentMethodMap paymentMethodMap = null;
        if (latLng != null && paymentMethodMapList != null && !paymentMethodMapList.isEmpty()) {

            for (via.rider.frontend.booking.area.PaymentMethodMap waitingList : paymentMethodMapList) {
                if (isManualWhitelisted(waitingList) && PolyUtil.containsLocation(latLng, waitingList.getGoogleTypLatLngList(), false)) {
                    paymentMethodMap = waitingList;
                    break;
                }
            }

            if (paymentMethodMap == null) {
                for (via.rider.frontend.booking.area.PaymentMethodMap waitingList : paymentMethodMapList) {
                    if (PolyUtil.containsLocation(latLng, waitingList.getGoogleTypLatLngList(), false)) {
                        paymentMethodMap = waitingList;
                        break;
                    }
                }
            }
        }

        return paymentMethodMap;
    }

    /**
     * A non-empty tipVal is treated as a currency amount, turned into cents and authorized through
     * a payment nonce before the tip is sent. For example, "4.5" gives 450 cents. An empty tipVal
     * closes the bottom dialog and sends the tip with no payment method. tipOptionId and customTipInCents
     * are passed unchanged to sendTipRequest.
     */
    private void submitTip(@Nullable Integer tipOptionId, @Nullable Integer customTipInCents, @Nullable String tipVal, @NonNull String orderKey) {
        logger2.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + tipOptionId);
        withCredentials(booking -> {
            if (!TextUtils.isEmpty(tipVal)) {
                Float tipValFloat = Float.parseFloat(tipVal);
                int tipValCents = (int) (tipValFloat * 100);
                PaymentAuthorization paymentAuthorization = new PaymentAuthorization(tipValCents, orderKey, false, true);

                // The first lambda hides progress and closes the bottom dialog. The next pair
                // either sends the tip with the resulting payment method (null when absent) or
                // handles the error.
                addSubscription(createPaymentNonce(paymentAuthorization, PaymentAction.TIP, null)
                        .doFinally(() -> {
                            hideProgressLayout2();
                            if (isDialogShowing()) {
                                bottomDialog.showProgress(false);
                                bottomDialog.close();
                            }
                        })
                        .subscribe(paymentMethod2 -> {
                            sendTipRequest(booking, tipOptionId, customTipInCents, paymentMethod2.orElse(null));
                        }, throwable -> {
                            logger2.error("Unable to generate nonce");
                            if (throwable != null) {
                                // A NonceCreationException that carries a reason gets no generic
                                // message here. Every other error, including one with a null
                                // reason, shows the generic payment error.
                                if ((!(throwable instanceof NonceCreationException)
                                        || ((NonceCreationException) throwable).getReason() == null)) {

                                    DialogUtils.showMessage(this,
                                            getString(tcl.lyon.R.string.gpay_regular_error));
                                }
                            }
                        }));
            } else {
                if (isDialogShowing()) {
                    bottomDialog.showProgress(false);
                    bottomDialog.close();
                }
                sendTipRequest(booking, tipOptionId, customTipInCents, null);
            }
        });
    }

    /**
     * When customTipInCents is set, tipOptionId is sent as null, so only one of the two
     * values reaches the request. For example, (5, 300) sends null and 300, while (5, null) sends
     * 5 and null. Success closes the bottom dialog. A failure marks the tip error in the dialog
     * and also shows an error dialog.
     */
    private void sendTipRequest(@NonNull via.rider.frontend.ride.auth.BookingRequest booking, @Nullable Integer tipOptionId,
                                @Nullable Integer customTipInCents, @Nullable PaymentMethod2 paymentMethod2) {

        BaseRequest request = new TipRequest(booking,
                getCityId(), getClientDetails(),
                (customTipInCents != null) ? null : tipOptionId,
                customTipInCents,
                paymentMethod2,
                response -> {
                    logger2.debug("POST RIDE TIPPING_DEBUG, response = " + response);
                    if (isDialogShowing()) {
                        bottomDialog.close();
                    }
                },
                error -> {
                    if (isDialogShowing()) {
                        bottomDialog.showTipError();
                    }
                    logger2.error("POST RIDE TIPPING_DEBUG, error = " + error);
                    if (error != null) {
                        showError((Throwable) error, (DialogInterface.OnClickListener) null);
                    }
                });

        request.send();
    }

    /**
     * Unless overriding, the destination falls back to currentAddress, and the short name and
     * proposal text fall back to that destination. For example, an empty short destination with
     * destination "X" gives destinationName "X". When overriding, the previous destinationAddress
     * is kept. The dropoff field is written in both cases.
     */
    protected void applyDestinationAddress(boolean shouldOverride, AddressData model) {
        if (!shouldOverride) {
            logger2.debug("CHECK_ORIGIN_ADDRESS, destination = " + model.getDestination() + ", destinationShort = " +
                    model.getShortDestination() + ", destinationForProposal = " + model.getDestinationForProposal()
                    + ", current = " + currentAddress);

            destinationAddress = TextUtils.isEmpty(model.getDestination()) ? currentAddress : model.getDestination();
            destinationName = TextUtils.isEmpty(model.getShortDestination()) ? destinationAddress : model.getShortDestination();
            destinationForProposal = TextUtils.isEmpty(model.getDestinationForProposal()) ? destinationAddress : model.getDestinationForProposal();
        }
        getAddressController().setDropoffAddress(destinationAddress);
    }

    /**
     * The ride controller gets the new area first. The error is shown only when dropoff is being
     * selected. The ServiceAreaEvent is then posted on the app event bus for other subscribers.
     */
    @Override
    public void onServiceBoundsLoaded(ServiceAreaResponse data) {
        if (getRideController() != null) {
            getRideController().onServiceAreaLoaded(data);
        }

        if (LocationSelectionState.DROPOFF.equals(addressType)) {
            showLocationError();
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ServiceAreaEvent());
    }

    /**
     * Chooses the label in a fixed order: shared VIA or FLEX, then SHARED_TAXI, then any scheduled
     * ride, then PUBLIC_TRANSPORT using the given description, and finally the plain label. For
     * example, a non-shared VIA ride with a scheduled time gets the prebooked label. A shared
     * SHARED_TAXI ride gets the shared-taxi label.
     */
    private void showProposalTypeLabel(CancelEvent cancelEvent, String viaTaxiDescription) {

        boolean isSharedProposal = cancelEvent.isShared();
        RideSupplier rideSupplier = cancelEvent.getRideSupplier();

        if (isSharedProposal && (rideSupplier.equals(RideSupplier.VIA) || rideSupplier.equals(RideSupplier.FLEX))) {
            getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.VIA_SHARED_PROPOSAL.getTitleRes()));
        } else {
            if (rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getTitleRes()));
            } else {
                if (proposalController3.getScheduledTime() != null) {
                    getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.PREBOOKED_PROPOSAL.getTitleRes()));
                } else if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)) {
                    getBottomButtonsController().setProposalTypeText(viaTaxiDescription);
                } else {
                    getBottomButtonsController().setProposalTypeText(getString(ProposalTypeInfo.VIA_PROPOSAL.getTitleRes()));
                }
            }
        }
    }

    /**
     * Does nothing while an announcement is already showing or the activity is finishing. The
     * dialog is not cancelable, so it closes only through its onDismissed callback.
     */
    private void showAnnouncementDialog(Announcement announcement) {
        if ((announcementDialog != null && announcementDialog.isShowing()) || isFinishing()) {
            return;
        }
        announcementDialog = new AnnouncementDialog2(this, announcement, new AnnouncementDialog2.Callback() {
            @Override
            public void onDismissed() {
                if (announcementDialog != null && announcementDialog.isShowing()) {
                    announcementDialog.close();
                }
            }
        });
        announcementDialog.setCancelable(false);
        if (!isFinishing()) {
            announcementDialog.show();
        }
    }

    // ---- members from MapActivity.21.java ----
    /*
     * Runs the map-driven booking screen: it forwards search and map callbacks to its controllers,
     * works out a dropoff point and zone when a quote arrives, and either asks the server whether that
     * zone allows manual selection or stores the destination strings and sets the destination
     * directly. It also preschedules rides by loading timeslots for the stored origin and destination
     * coordinates and then showing or loading a prescheduled selection. Trip-support actions are sent
     * to call, chat, FAQ, help-center or web-view paths, and analytics events are built from attribute
     * maps. Inner listeners turn API errors into auth handling, dialogs or booking resets, and handle
     * ride-feedback responses. Mutable fields such as currentRide, currentProposal, the coordinates
     * and the address strings carry state from one callback to the next.
     */

    /**
     * Set to DROPOFF when a whitelisted-zone dropoff is confirmed by an active-service response.
     * The non-whitelisted dropoff path clears it unless it is PICKUP.
     */
    protected ActiveProposal currentProposal = null;

    private AddressDialog addressDialog;

    private boolean isPrescheduledBooking = false;

    /**
     * Maps an AddressType to the address controller's current pickup or dropoff text; any other
     * type yields null.
     */
    private final AddressRequest addressProvider21 = new AddressRequest() {
        @Override
        public String getAddress(AddressType addressType) {
            String result;
            switch (addressType) {
                case PICKUP:
                    result = getAddressController().getPickupAddress();
                    break;
                case DROPOFF:
                    result = getAddressController().getDropoffAddress();
                    break;
                default: result = null;
            }
            return result;
        }
    };

    /**
     * Zone record chosen for the dropoff. It is set only after an active-service response and
     * reset to null on an inactive service or on a ride-setting error.
     */
    protected via.rider.frontend.booking.area.PaymentMethodMap currentRide21;

    @Override
    public void onSearchTextChanged(Editable editable) {
        getAddressController().onSearchTextChanged(editable);
    }

    @Override
    public void showAddressSuggestions(ArrayList<Address> addresses) {
        getAddressController().showAddressSuggestions(addresses);
    }

    @Override
    public void onApiClientConnected(GoogleApiClient googleApiClient, CityInfo city) {
        // The superclass runs first, then the booking controller is marked connected before the
        // overlay event flagged true is dispatched, so the controller already shows the connected
        // state when that update runs.
        super.onApiClientConnected(googleApiClient, city);
        bookingController.setApiClientConnected(true);
        onUpdateMapOverlay(new MapOverlayUpdateEvent(true));
    }

    @Override
    public void onBoundsChanged(@NonNull final Waypoint waypoint, @Nullable final LatLng deviceLocationLatLng, @Nullable final LatLng iddleLatLng) {
        // The device and idle locations are ignored; only the waypoint is forwarded, and only when
        // a marker controller exists.
        if(getMapMarkerController() != null) {
            getMapMarkerController().updateWaypoint(waypoint);
        }
    }

    public void setAddressType(LocationSelectionState addressType) {
        this.addressType = addressType;

        // The new state is stored before it is forwarded, so the field and the bottom sheet always
        // agree after this call.
        bottomSheetController3.setAddressType(this.addressType);
        // the booking steps follow the address being chosen
        stepsController.setStep(LocationSelectionState.DROPOFF.equals(addressType) ? BookingStepsController.STEP_DROPOFF : BookingStepsController.STEP_PICKUP, false, false);
    }

    private void updateZoom(ZoomType zoomType, boolean isHelpUserAllowed) {
        // Map listeners are reinstalled before any camera move. ORIGIN_PICKUP centres on the
        // origin only, ORIGIN_DESTINATION fits all zoom targets, and any other zoom type leaves
        // the camera as it is.
        setupMapListeners();
        switch (zoomType) {
            case ORIGIN_PICKUP:
                getMapManager().zoomToPickup(originLatLng, getMapPadding(), getMapBottomInset(), proposalController);
                break;
            case ORIGIN_DESTINATION:
                getMapManager().zoomToRoute(isHelpUserAllowed, getMapPadding(), getMapBottomInset(), proposalController, getZoomTargets());
                break;
            default:
                break;
        }

    }

    private void enableBatteryEfficientMode(BatteryEfficientMode reason) {
        // The reason is only logged; the call always switches on the global battery-efficient flag
        // in the RideFlags singleton.
        logger2.debug("startBatteryEfficientMode() batteryEfficientModeReason=" + reason);
        RideFlags.getInstance().setBatteryEfficientMode(true);
    }

    @Override
    protected void putStartedInRideExtra(Intent intent, int originLatE6, int originLngE6, int destLatE6) {
        // Stores dropoffPaddingReset under the started-in-ride key before delegating; the
        // coordinate arguments go to the superclass unchanged.
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", dropoffPaddingReset);
        super.putStartedInRideExtra(intent, originLatE6, originLngE6, destLatE6);
    }

    /**
     * Logs a change of the passenger count. The phase is "wfr" when a ride id is given and "set_pu_do" otherwise.
     */
    final void logPassengerCountChange(String eventTitle, int originalPaxCount, int newPaxCount, Long rideDetails, Long proposalPrice, String userSelection, String originalPaxTypes, String newPaxTypes) {
        Map<String, String> eventMap = new HashMap<>();

        eventMap.put("orig_pax", String.valueOf(originalPaxCount));
        eventMap.put("new_pax", String.valueOf(newPaxCount));
        // String.valueOf on a null Long gives the text "null". For example, original count 1, new
        // count 3 and no ride id produce ride_id "null" and phase set_pu_do. Empty type strings,
        // an empty selection and a null price leave their keys out.
        eventMap.put("ride_id", String.valueOf(rideDetails));
        eventMap.put("phase", (rideDetails != null) ? "wfr" : "set_pu_do");

        if(!TextUtils.isEmpty(originalPaxTypes)) {
            eventMap.put("orig_pax_types", originalPaxTypes);
        }
        if(!TextUtils.isEmpty(newPaxTypes)) {
            eventMap.put("new_pax_types", newPaxTypes);
        }
        if(!TextUtils.isEmpty(userSelection)) {
            eventMap.put("user_selection", userSelection);
        }
        if(proposalPrice != null) {
            eventMap.put("new_proposal_price", String.valueOf(proposalPrice));
        }

        AnalyticsLogger.logCustomProperty(eventTitle, MParticle.EventType.Transaction, eventMap);
    }

    private void logPrescheduledRide(TimeslotSchedule schedule, String prebookType) {
        // Builds the attributes in an anonymous HashMap subclass whose initializer fills the
        // entries.
        AnalyticsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("prebook_type", prebookType);
            put("origin", "book_ride");
            // Converts epoch milliseconds to whole seconds by integer division.
            put("selected_time", String.valueOf(schedule.getSelectedTime().getTime() / 1000));
            // resolveOrNull gives null when there is no repeat method, so the key is still present
            // with a null value.
            put("repeat_method", ObjectUtils.resolveOrNull(() ->  schedule.getRepeatMethod().getValue()));
            // Window length in whole minutes: a selected time of 10:00 with a window end of 10:15
            // gives 900000 ms / 60000 = 15. With no window end the value is "0".
            put("selected_pickup_time_window", schedule.getPickupWindowEnd() != null ? String.valueOf(((schedule.getPickupWindowEnd().getTime() - schedule.getSelectedTime().getTime()) / (1000 * 60))) : String.valueOf(0));
        }});
    }

    private void prescheduleRide(ActionCallback<Boolean> callback, @NonNull String entryPoint) {
        // Timeslots must load before anything else happens; all UI and state changes run in
        // onComplete, and on failure only the general error listener runs.
        loadTimeslotsForRoute(new BookingFlow.FlowListener() {
            @Override
            public void onComplete() {
                logger2.debug("Prescheduling: timeslots loaded");
                // Clears the active component, hides progress, re-enables search and shows the
                // route texts before any proposal is shown.
                setActiveComponent((ActiveComponent) null);
                hideProgressLayout2();
                if (mapFragment != null) {
                    mapFragment.setSearchEnabled(true);
                }
                showRouteAddresses(originName, destinationForProposal);

                heartbeatRequired = false;
                dropoffPaddingReset = true;

                // Prebooking UI runs only when the proposal controller exists and allows it. A
                // cached selection is shown straight away and the callback is never invoked on
                // that path; the callback runs only after loadPrescheduledSelection answers.
                if (proposalController != null && proposalController.isPrebookingEnabled()) {
                    PrescheduledSelection prescheduledSelection = mapUpdateController.getPredeterminedTimeslot();
                    if (prescheduledSelection != null) {
                        proposalController.showPrescheduledSelection(prescheduledSelection);
                    } else {
                        proposalController.loadPrescheduledSelection(mapUpdateController, response -> {
                            // Boolean.TRUE.equals treats a null response like false, so that case
                            // re-enables top-view clicks instead of showing the proposal.
                            if (Boolean.TRUE.equals(response)) {
                                setProposalVisible(true);
                            } else {
                                enableTopViewClicks();
                            }
                            updateProposalControllerState(false);
                            if (callback != null) {
                                callback.call(response);
                            }
                        }, entryPoint);
                    }
                }

                // Set as soon as onComplete runs, even when the prescheduled selection is still
                // loading asynchronously or prebooking is off.
                rideState = RideState.REQUESTED_RIDE;
                bookingPending2 = false;
            }

            @Override
            public void onError(APIError error) {
                // On a timeslot error no flags or ride state are changed before the general error
                // handling runs.
                logger2.error("Prescheduling: can't load timeslots");

                new GeneralErrorListener().onErrorResponse(error);
            }
        });
    }

    private void loadTimeslotsForRoute(@NonNull BookingFlow.FlowListener flowListener) {

        // Both nullable coordinates are converted through LocationUtils on every call, so the
        // route always reflects the current field values.
        mapUpdateController.loadTimeslots(this,
                LocationUtils.fromLatLng(originLatLng),
                LocationUtils.fromLatLng(destinationLatLng),
                flowListener);
    }

    private void handleSupportAction(@Nullable SupportAction supportAction) {
        // Actions without an id are ignored, so the switch below always receives a non-null id.
        if (supportAction == null || supportAction.getActionId() == null) {
            return;
        }

        switch (supportAction.getActionId()) {
            case CallDriver:
                // Any missing step in the chain yields "", which shows the cannot-call dialog
                // instead of a call dialog.
                String maskedNumber = ObjectUtils.resolveOrElse(() -> supportAction.getAction().getTripActionParameters().getMaskedPhone(), "");
                if(!TextUtils.isEmpty(maskedNumber)) {
                    showCallDialog(maskedNumber);
                } else {
                    DialogUtils.showMessage(this, getString(R.string.call_driver_impossible));
                }
                break;
            case OpenChat:
                zendeskActionsController.openChat(supportAction.getItemTitle(), supportAction.getAction().getTripActionParameters());
                break;
            case OpenFAQ:
                // The FAQ opens only when both the action and its trip parameters are present;
                // otherwise nothing happens.
                if(supportAction.getAction() != null && supportAction.getAction().getTripActionParameters() != null) {
                    zendeskActionsController.openFaq(supportAction.getAction().getTripActionParameters().getHelpCenterUrl(), supportAction.getAction().getTripActionParameters().getCategoryId());
                }
                break;
            case OpenHelpCenter:
                // Opens the support screen with the live_support source tag and no anchor view.
                onSupportClicked((View) null, "live_support", false);
                break;
            case NativeWeb:
                // The URL comes through a null-tolerant chain; a null or empty URL launches
                // nothing.
                String a = ObjectUtils.resolveOrNull(() -> supportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());
                if(!TextUtils.isEmpty(a)) {
                    setLoading(true);
                    // Progress is shown only around the launch call and hidden right after it
                    // returns.
                    launchActivity(new Intent(MapActivity.this, SupportCenterWebViewActivity.class) {{
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", a);
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", MapActivity.this.getString(R.string.support_title));
                    }});
                    setLoading(false);
                }
                break;
            default:
                //no op
                break;
        }
    }

    private void setupZopimChat(@Nullable TripSupportActionsResponse response) {
        // With no response or an empty action list, the stored chat key is left unchanged.
        if (response == null || ListUtils.isEmpty(response.getSupportActionsList())) {
            return;
        }

        // Only the first OpenChat action is used. Its key, or "" when the parameter chain is
        // incomplete, is written to the credentials provider.
        for (SupportAction videoSupportItem : response.getSupportActionsList()) {
            if (SupportActionType.OpenChat.equals(videoSupportItem.getActionId())) {
                String zopimAccountKey = ObjectUtils.resolveOrElse(() -> videoSupportItem.getAction().getTripActionParameters().getZopimChatAccountKey(), "");
                credentialsRepository.setZopimChatAccountKey(zopimAccountKey);
                break;
            }
        }

    }

    @SuppressLint("MissingPermission")
    private void logCallDriverEvent(String maskedNumber, RideSupplier driverSupplier) {
        // With an empty number nothing is logged and no call is made; otherwise the event is
        // logged before the call starts.
        if (!TextUtils.isEmpty(maskedNumber)) {
            Map<String, String> eventMap = new HashMap<>();
            if (driverSupplier == RideSupplier.SHARED_TAXI) {
                eventMap.put("ask_for_call", TextUtils.isEmpty(maskedNumber) ? "no" : "yes");
                eventMap.put("provider", "sharedtaxi");
            } else {
                eventMap.put("make_the_call", TextUtils.isEmpty(maskedNumber) ? "no" : "yes");
                eventMap.put("provider", "via");
            }

            if (CurrentRide.isLoaded() && CurrentRide.getRideId().isPresent()) {
                eventMap.put("ride_id", String.valueOf(CurrentRide.getRideId().orElse(null)));
            }
            // The timestamp is formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            eventMap.put("masked_number_clicked_ts", sdf.format(new Date()));
            eventMap.put("call_driver_clicked_page", "wait for ride");
            // This put replaces the ask_for_call entry set above, so the logged value is always
            // "True" or "False" depending on whether the supplier is SHARED_TAXI.
            eventMap.put("ask_for_call", driverSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            eventMap.put("ride_supplier", driverSupplier.name());
            AnalyticsLogger.logCustomProperty("DriverMaskedNumber", MParticle.EventType.Navigation, eventMap);
            makeGenericCall(maskedNumber);
        }
    }

    private void logCustomEvent(@NonNull String action, @Nullable HashMap<String, String> eventMap) {
        // ride_id falls back to "NULL" when no ride id is present. The caller's entries are added
        // last, so a caller key such as phase overrides the computed value.
        AnalyticsLogger.logCustomProperty(action, MParticle.EventType.Other, new HashMap<String, String>() {{
            put("ride_id", CurrentRide.getRideId().isPresent() ? String.valueOf(CurrentRide.getRideId().get()) : "NULL");
            put("state", tripSupportButton.getIconStateForMParticle());
            put("phase", getCurrentStateName());

            if(eventMap != null && !eventMap.isEmpty()) {
                putAll(eventMap);
            }
        }});
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_map;
    }

    @Override
    public int getToolbarResId() {
        // Returns 0 instead of a layout id.
        return 0;
    }

    @Override
    public int getMapContainerId() {
        return R.id.map;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(BuyMoreRidesEvent buyMoreRidesEvent) {
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }

    /**
     * Passes the details to the details controller before hiding the progress layout.
     */
    private class DetailsResponseListener implements ResponseListener<DetailsResponse> {
        @Override
        public void onResponse(DetailsResponse detailsResponse) {
            inRideController.update(detailsResponse);
            hideProgressLayout2();
        }
    }

    class RideSettingErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Top-view clicks are re-enabled and currentRide is cleared before the error type is
            // examined, whatever that type is.
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();
            currentRide21 = null;
            try {
                // Rethrowing inside try lets the catch clauses dispatch on the runtime subtype,
                // from the most specific to APIError as the fallback.
                throw error;
            } catch (AuthError ex) {
                AuthErrorHandler.handle(MapActivity.this, ex);
            } catch (TException te) {
                // A TException with an empty message resets nothing and shows no dialog.
                if (!TextUtils.isEmpty(te.getMessage())) {
                    resetBooking();
                    showError((Throwable) te, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e) {
                showError(null, null);
            }
        }
    }

    public class DropOffAddressCallback implements QuoteListener {
        @Override
        public void onQuote(AddressData address) {

            // While booking is blocked, a quote changes no state at all.
            if (isBookingBlocked()) {
                return;
            }

            // The zone is looked up at the selection marker's position among the map polygons when
            // a marker exists; otherwise the current zone is used.
            final via.rider.frontend.booking.area.PaymentMethodMap ride = getMapManager() != null && getMapManager().getSelectionMarker() != null
                    ? findContainingZone(getMapManager().getSelectionMarker().getPosition(), getMapManager().getPolygons()) : getServiceAreaAtCamera();

            if (isManualWhitelisted(ride)) {
                logger2.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone true");

                // The request carries the zone id, both points and the DROPOFF proposal; its
                // response decides between the confirm popup and the service-inactive dialog.
                withCredentials(credentials -> new DropoffUpdateRequest(credentials, ride.getId(), getPickupPoint(), getDropoffPoint(), ActiveProposal.DROPOFF, response -> {
                    if (response.isServiceActive()) {
                        try {
                            // currentRide and currentProposal are assigned before the popup is
                            // shown, so they stay set even if showing it throws.
                            currentRide21 = ride;
                            currentProposal = ActiveProposal.DROPOFF;
                            showConfirmPopupDialog(ride, response);
                        } catch (NullPointerException e) {
                            logger2.debug("BOOK_FLOW, Enable top view clicks 8");
                            enableTopViewClicks();
                            logger2.error("onSetDropOffBlocking ManualSelectionWhitelistsResponse nullPointerException\n" + e.getStackTrace());
                        }
                    } else {
                        logger2.debug("BOOK_FLOW, Enable top view clicks 9");
                        currentRide21 = null;
                        enableTopViewClicks();
                        showServiceInactiveDialog(response.getServiceInactiveErrorHeader(), response.getServiceInactiveErrorBody());
                    }
                }, new RideSettingErrorListener()).send());
            } else {
                logger2.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone false");

                // Coordinates are refreshed when a dropoff is already set or none exists yet. The
                // marker position is preferred over the camera target, and both dropoff fields
                // always get the same point.
                if (getAddressController().isDropoffSet() || dropoffLatLng == null) {
                    logger2.debug("1CLICK_STEP2, dropoff = " + dropoffLatLng + "; isSet = " + getAddressController().isDropoffSet());
                    if (getMapManager() != null && getMapManager().getSelectionMarker() != null) {
                        dropoffLatLng  = getMapManager().getSelectionMarker().getPosition();
                        destinationLatLng = getMapManager().getSelectionMarker().getPosition();
                    } else {
                        dropoffLatLng  = googleMap.getCameraPosition().target;
                        destinationLatLng = googleMap.getCameraPosition().target;
                    }
                }

                // Any proposal other than PICKUP is dropped, because the destination is about to
                // change.
                if (currentProposal != null && !currentProposal.equals(ActiveProposal.PICKUP)) {
                    currentProposal = null;
                }

                // Fallbacks cascade: when the quote has an empty address, name and proposal text
                // and currentAddress is "Main St", all three destination fields become "Main St".
                destinationAddress = TextUtils.isEmpty(address.getAddress()) ? currentAddress : address.getAddress();
                logger2.debug("GEOCODER_CHECK 2, mDestinationAddress = " + destinationAddress);
                destinationName = TextUtils.isEmpty(address.getName()) ? destinationAddress : address.getName();
                destinationForProposal = TextUtils.isEmpty(address.getProposalAddress()) ? destinationAddress : address.getProposalAddress();

                final AddressData currentDestinationAddress = new AddressData(destinationAddress, destinationName, destinationForProposal);

                // The fixed source tag identifies this caller to setDropOffAddress.
                setDropOffAddress(false, currentDestinationAddress, "MapActivity AddressFinderCallback");
            }
        }
    }

    protected class RideErrorListener21 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden before any dialog, whatever the error type.
            MapActivity.this.hideProgressLayout2();
            try {
                throw error;
            } catch (AuthError ex) {
                AuthErrorHandler.handle(MapActivity.this, ex);
            } catch (NoSuchRide ns) {
                // A missing ride and a ride-status error both show the server message and report
                // feedback failure only when the dialog is clicked.
                DialogUtils.showMessageWithButton(MapActivity.this, ns.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (RideStatusError rs) {
                DialogUtils.showMessageWithButton(MapActivity.this, rs.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (TException te) {
                MapActivity.this.showError(te, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (APIError e) {
                // For other API errors the bottom dialog is refreshed on dismissal, but only if it
                // is still showing.
                MapActivity.this.showError(e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isDialogShowing()) {
                            bottomDialog.refresh();
                        }
                    }
                });
            }
        }

    }

    protected class RideFeedbackResponseListener21 implements ResponseListener<RideFeedbackResponse> {
        /**
         * The ride id is captured at construction, so the response is credited to the ride the
         * request was made for.
         */
        private long rideID;

        public RideFeedbackResponseListener21(long rideId) {
            rideID = rideId;
        }

        @Override
        public void onResponse(RideFeedbackResponse rideFeedbackResponse) {
            // The feedback is marked as sent before any UI work, so a later failure in this method
            // does not leave the ride counted as pending.
            rideFeedbackRepository.setFeedbackSent(rideID);
            currentRideId = null;
            hideProgressLayout2();
            confirmButtonDisabled = true;
            Optional<BookingRequest> credentialsOptional = credentialsRepository.getCredentials();
            // For a signed-in user, the stored help info's pending feedback ride id is reset to
            // -1; if there is no help info record, nothing is written.
            if (credentialsOptional.isPresent()) {
                long id = credentialsOptional.get().getId();
                UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(id);
                if (userHelpInfo != null) {
                    userHelpInfo.setPendingFeedbackRideId(-1L);
                    userHelpInfoRepository.updateUserHelpInfo(id, userHelpInfo);
                }
            }
            if (!TextUtils.isEmpty(rideFeedbackResponse.getFeedbackResponseText())) {
                currentRideId = rideFeedbackResponse.getFeedbackResponseText();
                // With response text, a type above 0 and detail options present, the details
                // dialog opens without the rate prompt. A type of 0 or less, or missing options,
                // takes the else branch.
                if (pendingFeedbackType > 0 && rideFeedbackResponse.getRiderFeedbackDetailsOptions() != null && rideFeedbackResponse.getRiderFeedbackDetailsOptions().getOptions() != null) {
                    logger2.info("Ride feedback message = " + currentRideId);
                    showRideFeedbackDialog(rideID, rideFeedbackResponse.getRiderFeedbackDetailsOptions(), false);

                } else {
                    // For example, type 5 with missing options and no rating selected yet shows
                    // the feedback dialog and then the thank-you dialog with the response text.
                    boolean showRateToast = pendingFeedbackType == 5 && !rateRepository.isSelected();

                    showRideFeedbackDialog(rideID, rideFeedbackResponse.getRiderFeedbackDetailsOptions(), showRateToast);
                    if (showRateToast) {
                        DialogUtils.showDialogWithTitle(MapActivity.this, getString(R.string.rate_thank_you), rideFeedbackResponse.getFeedbackResponseText(), getString(R.string.ok));
                    }
                }

            } else {
                // With no response text, the rate flag depends only on the type being 5; the rate
                // repository is not checked.
                showRideFeedbackDialog(rideID, rideFeedbackResponse.getRiderFeedbackDetailsOptions(), pendingFeedbackType == 5);
            }
        }
    }

    // ---- members from MapActivity.22.java ----
    /*
     * Handles the map screen's server replies for booking a ride, validating a prescheduled ride,
     * cancelling, heartbeats and feedback, using inner listener classes that read and reset the
     * activity's shared booking fields and controllers. Error listeners first put the screen back into
     * a usable state (buttons, progress views, proposal panel). They then pick a follow-up by
     * rethrowing the error and catching it by type. A prescheduled validation reply is repacked as an
     * AccountInfoResponse and passed to the same listener that handles an immediate ride request, so
     * both paths end in the same display and state updates. Heartbeat replies and errors are forwarded
     * to the ride state manager.
     */
    // Map screen: state fields and the listeners for booking, cancel, heartbeat and feedback requests.

    /**
     * Event name under which the email verification dialog's close and resend clicks are logged.
     * Each click sends a property map with a fixed origin of set_dropoff and an action_type that
     * depends on the button.
     */
    private static final String EMAIL_VALIDATION_RESEND_KEY = "email_validation_resend_email";

    private TripController tripController;

    private RouteTaskController routeTaskController;

    protected Integer rideId;

    private InfoDialog infoDialog;

    protected String selectedAddress;

    double priceAmount;

    private String pickupName;

    protected Integer proposalIndex;

    private long requestTimestamp;

    /**
     * Status label used until a real status is assigned.
     */
    private String rideStatusLabel = "N/A";

    /**
     * Gives address text on demand by reading the address controller when called, not when
     * created, so it always returns the current pickup or dropoff text. Any other address type
     * gets null.
     */
    private AddressRequest addressTextProvider22 = new AddressRequest() {
        @Override
        public String getAddress(AddressType type) {
            switch (type) {
                case PICKUP:
                    return getAddressController().getPickupAddress();
                case DROPOFF:
                    return getAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    /**
     * A single callback instance kept in a field, so the same object is handed out and removed
     * each time, and route updates go to handleRouteUpdate.
     */
    private RouteTaskManager.Task.Callback routeCallback = this::handleRouteUpdate;

    private ProposalView cancelRideDialog22;

    /**
     * Handles a failed cancellation-details request. It stops the pending-vehicle animation, hides
     * progress, shows the proposal again and re-enables the bottom buttons before anything else,
     * so the screen works whatever dialog follows.
     */
    protected class RideErrorListener2_22 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            removeVanMarkers2();
            hideProgressLayout2();
            setProposalVisible(true);
            getRequestLogger().logCancellationDetailsError(error);
            getBottomButtonsController().setButtonsEnabled(true);
            // Rethrowing lets the catch clauses dispatch on the error's runtime type. Java
            // requires the subclass catches (AuthError, RideStatusError) to come before the
            // general APIError catch, so their order must be kept.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
            } catch (APIError e) {
                // For any other API error, dismissing the dialog restarts the heartbeat cycle
                // through resetHeartbeat.
                showError(e, (dialog, which) -> {
                    logger2.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    resetHeartbeat();
                });
            }
        }
    }

    /**
     * Records a failed heartbeat with the request logger and the ride state manager, each only
     * when present, and then sorts the error by type.
     */
    private class HeartBeatErrorListener22 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            if (getRequestLogger() != null) {
                getRequestLogger().logHeartbeatError(error);
            }

            if (getRideController() != null) {
                getRideController().onHeartbeatError(error);
            }

            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (AuthError e) {
                // The heartbeat is stopped before the auth handler runs, so no further heartbeats
                // go out with rejected credentials. TException and all other throwables are only
                // logged and leave the heartbeat running.
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                logger2.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (Throwable e) {
                logger2.error("MapActivity.OnHeartBeatError Exception: "
                        + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Handles a failed prescheduled-ride validation. It first clears every busy state the booking
     * flow set: top view clicks, bottom sheet, address-in-progress flag, suggestions interaction,
     * proposal loading and the progress layout. Each error type then gets a dialog whose dismissal
     * runs a different recovery.
     */
    private class PrescheduleErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 5");
            enableTopViewClicks();
            bottomSheetController5.reset();
            getAddressController().setInProgress(false);
            if (mapFragment != null)
                mapFragment.setInteractionEnabled(true);
            setProposalLoading(false);
            hideProgressLayout2();
            try {
                ErrorHandler.handle(MapActivity.this, error);
            } catch (PreScheduleProposalFailed | OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError e) {
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), (dialog, which) -> {
                    enableMapInteraction();
                });

            } catch (AirportServiceInactive e) {
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), (dialog, which) -> {
                    clearRideRepositories2();
                });
            } catch (OriginInvalid e) {
                DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), (dialog, which) -> {
                    refreshRideState();
                });
            } catch (CreditCardInvalid | PaymentError e) {
                handlePaymentError(e);
            } catch (Throwable e) {
                showError(e, (dialog, which) -> {
                    cancelBooking();
                });
            }
        }
    }

    /**
     * With on-demand booking blocked by the server's toggles, a ride can only be scheduled: the
     * trip's timeslots are loaded, as for the proposal sheet's scheduler, and the schedule picker
     * opens on them so the rider picks one.
     */
    private void showOnDemandBlockedDialog() {
        loadPreschedulingTimeslots(new BookingFlow.FlowListener() {
            @Override
            public void onComplete() {
                onShowScheduler(new ShowSchedulerEvent());
            }

            @Override
            public void onError(APIError error) {
                setCurrentDialog(showApiErrorDialog(error, (dialog, which) -> enableMapInteraction()));
            }
        });
    }

    /**
     * Tells the rider that the service is not active where or when the ride was asked for, with
     * the header and body the server sent.
     */
    private void showServiceInactiveDialog(String header, String body) {
        DialogUtils.showTitledDialog(this, header, body, null, null, null, null, true);
    }

    /**
     * The recurring validation of a prescheduled ride (its proposals, answered through
     * ValidatePrescheduledResponseListener): the schedule's timeslot, the places and the
     * passengers as buildProposalRequest puts them from the map state, with the timeslot method
     * picked; the travel reason the rider chose is already saved in travelReasonRepository.
     */
    ValidatePrescheduledRecurringSeriesRideRequest createRideValidationRequest(via.rider.frontend.ride.auth.BookingRequest bookingRequest, AddressData destination, via.rider.frontend.booking.ride.BookingParams params, String originInfo) {
        logger2.debug("createRideValidationRequest, origin = " + originInfo);
        via.rider.frontend.request.concession.ProposalsRequest ride = buildProposalRequest(bookingRequest, destination, null,
                proposalFlowController.getTimeslotsConfig().getSelectedTimeslotMethod()).getRequest();
        return new ValidatePrescheduledRecurringSeriesRideRequest(bookingRequest, ride.getCityId(), ride.getRideTimeslot(),
                ride.getRecurringSeriesDetails(), bookingRequest.getId(), ride.getClientDetails(),
                travelReasonRepository.getLastTravelReason(), ride.getPickupTime(),
                new ValidatePrescheduledResponseListener(), new PrescheduleErrorListener());
    }

    /**
     * The address type the search edits now; AddressSearchActivity reads it on each keystroke so a
     * search is made for the type current at edit time.
     */
    @Override
    public AddressType setAddressForFirstTimeIfReady() {
        return getAddressType();
    }

    /**
     * Called by BaseMapActivity once the map is ready: the map's info window is set up for the
     * current state.
     */
    @Override
    public void setupMapViews() {
        configureInfoWindow();
    }

    /**
     * Shows or hides the map fragment's search after an address animation; nothing happens before
     * the fragment exists.
     */
    @Override
    public void setSearchVisible(boolean searchVisible) {
        if (mapFragment != null) {
            mapFragment.setSearchVisible(searchVisible);
        }
    }

    /**
     * The map controller reports the map loaded: the map controller gets the current dropoff
     * controller and bottom sheet state.
     */
    @Override
    public void onMapReady2() {
        refreshMapListeners();
    }

    /**
     * A menu route was loaded for a feature: the menu item's label becomes that feature's toolbar
     * title.
     */
    @Override
    public void onRouteLoaded(via.rider.model.RiderFeature riderFeature, via.rider.frontend.entity.config.menu.MenuItem menuItem) {
        if (riderFeature != null && menuItem != null) {
            getConfigurationProvider().setToolbarTitle(menuItem, riderFeature);
        }
    }

    /**
     * Moves the map to the point and names it with the given address text; zoomLevel is applied
     * only when shouldZoom is set. The callback hears onComplete once the map is there.
     */
    private void resolveAddress(LatLng location, String address, boolean shouldZoom, int zoomLevel, AnimationCallback callback) {
        setLocationWithAddress(location, address, false, 0, new AnimationCallback() {
            @Override
            public void onFinished() {
                if (shouldZoom && getGoogleMapController() != null) {
                    getGoogleMapController().setZoom(zoomLevel);
                }
                callback.onComplete();
            }
        });
    }

    /**
     * The personas fetched after a persona switch: handled like a chosen persona, with an extra
     * heartbeat and the ride state and persona data reloaded.
     */
    private void onChoosePersona(List<via.rider.frontend.entity.profile.UserProfile> personas) {
        logger2.debug("Personas fetched (" + (personas != null ? personas.size() : 0) + "), sending HB");
        sendExtraHeartbeat();
        requestServiceBounds(null, true, new RequestFailureInvestigation(MapActivity.class, "onChoosePersona"));
        reloadPersonaData();
    }

    /**
     * A route task reports its route updated: the map is redrawn so the new route shows.
     */
    private void handleRouteUpdate() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().redraw();
        }
    }

    /**
     * Sets the dropoff to the address as setDropOffAddress(false, address, ...) does, or with a null
     * address clears the dropoff: its point and its address field, and its map marker when
     * clearMarker is set. The investigation names the calling path in the log.
     */
    private void setDropOffAddress(@Nullable AddressData address, boolean clearMarker, RequestFailureInvestigation investigation) {
        if (address != null) {
            setDropOffAddress(false, address, String.valueOf(investigation));
            return;
        }
        logger2.debug("BOOK_FLOW, clear dropoff: " + investigation);
        dropoffLatLng = null;
        if (getAddressController() != null) {
            getAddressController().clearDropoff();
        }
        if (clearMarker && getMapController() != null) {
            getMapController().clearDropoff();
        }
    }

    /**
     * Books the ride as bookRide() does, logging where the booking came from; the callback is told
     * true once the booking has been started.
     */
    private void bookRide(ActionCallback<Boolean> callback, String source) {
        logger2.debug("BOOK_FLOW, bookRide from " + source);
        bookRide();
        if (callback != null) {
            callback.call(true);
        }
    }

    /**
     * Receives the booking request built for a ride request with known parameters and sends the
     * proposal request with the parameters' passenger count (1 when they give none).
     */
    private class BookingRequestCallback implements ActionCallback<via.rider.frontend.ride.auth.BookingRequest> {
        private final RideRequestParams params;

        BookingRequestCallback(RideRequestParams params) {
            this.params = params;
        }

        @Override
        public void call(via.rider.frontend.ride.auth.BookingRequest bookingRequest) {
            Integer passengerCount = params != null ? params.getPassengerCount() : null;
            if (passengerCount != null && actionBarController != null) {
                actionBarController.setPassengerCount(passengerCount);
            }
            sendProposalRequest(bookingRequest, false, 0);
        }
    }

    /**
     * Gets the rider's booking request (credentials) and hands it to the callback that sends the
     * proposal; the progress layout is shown first when showProgress is set. The investigation
     * names the calling path in the log.
     */
    private void sendProposal(ActionCallback<BookingRequest> callback, boolean showProgress, RequestFailureInvestigation investigation) {
        logger2.debug("BOOK_FLOW, sendProposal: " + investigation);
        if (showProgress) {
            showProgressLayout();
        }
        withCredentials(callback);
    }

    /**
     * Sends the proposal for a deeplink once the booking request is there: the deeplink's pickup
     * (when it has one) and dropoff (its resolved location, else its point) with their addresses
     * become the proposal's origin and destination.
     */
    private static class DeeplinkProposalCallback implements ActionCallback<BookingRequest> {
        private final MapActivity activity;
        private final ProposalDeeplink deeplink;

        DeeplinkProposalCallback(MapActivity activity, ProposalDeeplink deeplink) {
            this.activity = activity;
            this.deeplink = deeplink;
        }

        @Override
        public void call(BookingRequest bookingRequest) {
            if (deeplink.getPickupLatLng() != null) {
                activity.originLatLng = deeplink.getPickupLatLng();
                if (!TextUtils.isEmpty(deeplink.getPickupAddress())) {
                    activity.originName = deeplink.getPickupAddress();
                }
            }
            LatLng dropoff = deeplink.getLocation() != null ? deeplink.getLocation() : deeplink.getLatLng();
            if (dropoff != null) {
                activity.destinationLatLng = dropoff;
                if (!TextUtils.isEmpty(deeplink.getAddress())) {
                    activity.destinationForProposal = deeplink.getAddress();
                }
            }
            activity.sendProposalRequest(bookingRequest, false, 0);
        }
    }

    /**
     * Sends the rating the rider gave in the rate-your-ride dialog for the ride (the dialog's ride id,
     * else the parcel's). The dialog shows its loader while the rating is sent and closes once it
     * is accepted, or, when the rider picked a tip, once the tip is submitted for the ride; a
     * failed send hides the loader and goes to the common error handling.
     */
    private static class RateYourRideListener implements BottomDialog.RatingListener {
        private final MapActivity activity;
        private final RideFeedbackParcel feedbackParcel;

        RateYourRideListener(MapActivity activity, RideFeedbackParcel feedbackParcel) {
            this.activity = activity;
            this.feedbackParcel = feedbackParcel;
        }

        @Override
        public void onRideRated(@Nullable Long rideId, int rating, @Nullable TipOption tip) {
            final Long ratedRideId = rideId != null ? rideId : feedbackParcel.getRideId();
            final BottomDialog dialog = activity.rateYourRideDialog;
            if (ratedRideId == null) {
                if (dialog != null) {
                    dialog.close();
                }
                return;
            }
            if (dialog != null) {
                dialog.showProgress(true);
            }
            activity.withCredentials(booking -> new RideFeedbackRequest(booking, ratedRideId, rating,
                    activity.getClientDetails(), activity.getCityId(),
                    response -> {
                        if (tip != null) {
                            activity.submitTip(tip.getId(), null,
                                    java.math.BigDecimal.valueOf(tip.getAmountCents(), 2).toPlainString(), String.valueOf(ratedRideId));
                        } else if (dialog != null) {
                            dialog.close();
                        }
                    },
                    error -> {
                        if (dialog != null) {
                            dialog.showProgress(false);
                        }
                        try {
                            ErrorHandler.handle(activity, error);
                        } catch (Throwable t) {
                            logger2.error("RateYourRide: rating not sent", t);
                        }
                    }).send());
        }
    }

    /**
     * Turns a prescheduled-ride validation reply into the shape used for immediate ride requests.
     * A null reply or a missing address controller is handled as a failure through the
     * prescheduling error path. No proposal is selected at this point: the validation is sent
     * after onProposalFailed has reset the proposals, and a city that blocks rides now shows none.
     */
    private class ValidatePrescheduledResponseListener implements ResponseListener<RecurringValidateResponse> {
        @Override
        public void onResponse(RecurringValidateResponse response) {
            logger2.debug("OnValidatePrescheduledRideResponseListener.onResponse()");
            String extraPricingInfo;
            if (response == null || getAddressController() == null) {
                new PrescheduleErrorListener().onErrorResponse(new APIError());
            } else {
                proposalController.setEditRideButtonDisabled(response.shouldDisableEditRideButton());
                // Every extra proposal from the server is tagged scheduled_rides and wrapped as an
                // immediate VIA booking with no other options set. An empty or null list leaves
                // additionalProposals empty instead of null.
                List<BookingDetails> additionalProposals = new ArrayList<>();
                List<Proposal> additionalProposalsFromServer = response.getProposals();
                if (!ListUtils.isEmpty(additionalProposalsFromServer)) {
                    for (Proposal additionalProposal : additionalProposalsFromServer) {
                        additionalProposal.setProposalType("scheduled_rides");
                        additionalProposals.add(
                                new BookingDetails(PendingProposal.IMMEDIATE,
                                        additionalProposal,
                                        RideSupplier.VIA,
                                        null, false, null, null, false, null, null, null, false, false, null));
                    }
                }
                // The main proposal is tagged scheduled_rides_v1 and set to show a pickup ETA. The
                // server's pricing message is stored in its ride info duration as well as being
                // passed on as extra pricing info below.
                Proposal mainProposal = response.getProposal();
                if (mainProposal != null) {
                    mainProposal.setProposalType("scheduled_rides_v1");
                    via.rider.frontend.booking.ride.RideInfo2 rideInfo = mainProposal.getRideInfo();
                    rideInfo.setTimeDisplayType(TimeDisplayType.PICKUP_ETA);
                    rideInfo.setDuration(response.getPricingMessage());
                }
                extraPricingInfo = response.getPricingMessage();
                // The repacked reply always uses the US currency code and a zero amount, whatever
                // the proposals hold. It is handed straight to a new
                // RideRequestedResponseListener, so the prescheduled path shares the
                // immediate-booking display and state updates.
                AccountInfoResponse accountInfoResponse = new AccountInfoResponse(
                        response.getUUID(),
                        mainProposal,
                        additionalProposals,
                        null,
                        extraPricingInfo,
                        Currency.getInstance(Locale.US).getCurrencyCode(),
                        0,
                        null, null, null);
                new RideRequestedResponseListener().onResponse(accountInfoResponse);

            }
        }
    }

    /** Hands ride events to the controllers registered with it; built in onCreate. */
    private RideEventRouter rideEventRouter;

    /** What the screen does around the booking view on the answers of its ride requests. */
    private RideActions rideActions;

    /** Keeps account of failed requests before each listener shows its dialog. */
    private RideErrorHandler rideErrorHandler;

    /** Logs the outcome of the ride requests and sends their failures to analytics. */
    private RideRequestLogger rideRequestLogger;

    /** The rider's settings as the server last sent them. */
    private RiderSettingsController riderSettingsController;

    /** The wait-for-ride sheet of an accepted ride. */
    public AcceptedProposalController getWaitForRideController() {
        return acceptedProposalController5;
    }

    /** The controller built on the pickup and dropoff address bar. */
    public PickupDropoffController getAddressBarController() {
        return pickupDropoffController7;
    }

    /** The router the screen's controllers get ride events through. */
    public RideEventRouter getRideEventRouter() {
        return rideEventRouter;
    }

    /** What the screen does around the booking view on its ride requests' answers. */
    public RideActions getRideActions() {
        return rideActions;
    }

    /** Keeps account of the screen's failed requests. */
    public RideErrorHandler getRideErrorHandler() {
        return rideErrorHandler;
    }

    /** Logs the ride requests' outcomes. */
    public RideRequestLogger getRequestLogger() {
        return rideRequestLogger;
    }

    /** The rider's settings as the server last sent them. */
    public RiderSettingsController getSettingsController() {
        return riderSettingsController;
    }

    /**
     * Shows what the start screen passed in (the email verification announcement, the welcome
     * message, the message to the rider) through showWelcomeMessages, when pickup is first prepared.
     */
    private class WelcomeOnboarding {
        void show() {
            if (announcement.isPresent() || feedbackOptional.isPresent() || pendingAnnouncementText.isPresent()) {
                showWelcomeMessages();
            }
        }
    }

    /** Shows the welcome message once. */
    private final WelcomeOnboarding welcomeOnboarding = new WelcomeOnboarding();

    /** The onboarding of a rider who just signed up. */
    private WelcomeOnboarding getOnboardingController() {
        return welcomeOnboarding;
    }

    /** The map controller, which works out and draws the route of the ride. */
    public MapController getRouteTask() {
        return getMapController();
    }

    /** The card of the ride flow: the suggested proposal with its ride options. */
    public ProposalController getRideFlowFragment() {
        return proposalController;
    }

    /** Keeps the ride state the server last told. */
    public RideStatusController getRideStateController() {
        return getRideStatusController();
    }

    /** The map of the screen: its selection pin, camera and service areas. */
    public via.rider.controllers.routetask.GoogleMapController getMapManager() {
        return getGoogleMapController();
    }

    /**
     * Handles a failed book-flow request. It re-enables top view clicks and drops currentRide
     * whatever the error.
     */
    class BookFlowErrorListener22 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            logger2.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();
            currentRide = null;

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                // A TException with an empty or null message shows nothing and leaves the ride
                // untouched. With a message, the ride is cleared if it is not active and the
                // message is shown.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    clearRideIfNotActive();
                    showError(e, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e) {
                // Any other API error shows a dialog with no title or message arguments.
                showDialog(null, null);
            }
        }
    }

    /**
     * Set once the no-show countdown of the accepted ride has reached zero: the driver may leave
     * the pickup without the rider from then on.
     */
    private boolean noShowCountdownOver = false;

    /** Describes a vehicle marker for the debug ride dialog: its info and where it stands. */
    private String getMarkerDetails(LatLng position, String markerInfo) {
        return String.format(Locale.US, "%s (%.6f, %.6f)", markerInfo != null ? markerInfo : "vehicle",
                position.latitude, position.longitude);
    }

    /**
     * Ends the booking flow once a ride is accepted: the proposals go, and neither a booking nor
     * a ride flow is pending any more.
     */
    private void clearRideFlow() {
        if (proposalController3 != null) {
            proposalController3.reset();
        }
        bookingInProgress = false;
        rideFlowPending = false;
    }

    /**
     * Labels the proposal on the booking buttons for its supplier: a public-transport proposal by
     * its line name, a shared taxi and any other supplier by the title of their proposal type.
     */
    private void updateSupplierTitle(RideSupplier supplier, String lineName) {
        String title;
        if (RideSupplier.PUBLIC_TRANSPORT.equals(supplier)) {
            title = lineName;
        } else if (RideSupplier.SHARED_TAXI.equals(supplier)) {
            title = getString(ProposalTypeInfo.SHARED_TAXI_PROPOSAL.getTitleRes());
        } else {
            title = getString(ProposalTypeInfo.VIA_PROPOSAL.getTitleRes());
        }
        getBottomButtonsController().setProposalTypeText(title);
    }

    /**
     * Opens the dropoff's ETA window on the destination marker while the ride shows it, the
     * window markerInfoView gives for that marker.
     */
    private void handleDropoffMarkerClick() {
        Marker destinationMarker = getMapController() != null ? getMapController().getDestinationMarker() : null;
        if (destinationMarkerVisible && destinationMarker != null) {
            destinationMarker.showInfoWindow();
        }
    }

    /** Keeps the id of the changed ride as the rider's current ride. */
    private void updateRide(RideUpdateResponse response) {
        if (response.getRideId() != null) {
            CurrentRide.save(response.getRideId());
        }
    }

    /**
     * Shows the server's note on the changed ride, if any, and sends a heartbeat at once so the
     * screen follows the changed ride.
     */
    private void onRideUpdated(RideUpdateResponse response, boolean rideStatusChanged) {
        logger2.debug("onRideUpdated, rideId = " + response.getRideId() + ", rideStatusChanged = " + rideStatusChanged);
        if (!TextUtils.isEmpty(response.getMessage())) {
            DialogUtils.showMessageWithButton(this, response.getMessage(), null);
        }
        sendExtraHeartbeat();
    }

    /**
     * Drops the queued heartbeat of a running loop and runs the loop again at once, so the riding
     * heartbeat starts now instead of after the old interval.
     */
    private void restartHeartbeatTimer() {
        if (isHeartbeatStarted && heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            heartbeatHandler.post(heartbeatRunnable);
        }
    }

    /** Takes the screen out of its in-ride look: the accepted-ride sheet goes, the bottom sheet waits for a pickup. */
    private void hideInRideViews() {
        getAcceptedProposalController().hideLayout();
        bottomSheetController.preparePickup();
        isInRideLocationShown = false;
    }

    /** Puts the accepted-ride sheet back to its first layout, ready for the next ride. */
    private void resetRideViews() {
        getAcceptedProposalController().resetLayout();
    }

    /** Marks whether the rider's proposal has been booked as a ride. */
    protected void setRideBooked(boolean rideBooked) {
        this.rideBooked = rideBooked;
    }

    /** Records whether the no-show countdown of the accepted ride has reached zero. */
    private void updateNoShowState(boolean countdownOver) {
        if (noShowCountdownOver != countdownOver) {
            logger2.debug("HB_RIDE_STATUS, no-show countdown over = " + countdownOver);
        }
        noShowCountdownOver = countdownOver;
    }

    /**
     * Handles a failed ride request. bookingPending is cleared and the analytics properties are
     * recorded before any branching, so both branches below see the same state.
     */
    protected class BookRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            bookingPending = false;
            setCurrentDialog(null);
            logRideRequestedAnalytics(bookingState.getAnalyticsProperties(), dropoffLatLng);

            getRequestLogger().logRideRequestError(error);

            // When the request was refused or the service is inactive, and the city allows
            // prescheduling, only a try-again button is shown. The booking UI is not reset, so the
            // rider can switch to prescheduling from the current proposal.
            if (ObjectUtils.isInstanceOfAny(error, RideRequestRefused.class, ServiceInactiveError.class)
                    && featureToggleRepository.allowPreschedulingRides()
                    && proposalController != null) {
                logger2.debug("Prescheduling: show try again btn");
                proposalController.showTryAgainButton(error);
            } else {
                // All other failures fully unwind the booking UI and tell the ride state manager
                // the request failed before any dialog is shown.
                logger2.debug("BOOK_FLOW, Enable top view clicks 4");
                enableTopViewClicks();
                bottomSheetController5.reset();
                getAddressController().setInProgress(false);
                if (mapFragment != null)
                    mapFragment.setInteractionEnabled(true);
                setProposalLoading(false);
                hideProgressLayout2();
                getRideController().onRideRequestFailed();
                bookingInProgress = false;
                try {
                    // rethrowErrorWithDialog either handles the error with its own dialog, whose
                    // dismissal enables map interaction, or throws it so the typed catches below
                    // pick the follow-up.
                    ErrorHandler.handle(MapActivity.this, error, (dialog, which) -> {
                        enableMapInteraction();
                    });
                } catch (OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError | NoAlternativeCreditCardError e) {
                    DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), (dialog, which) -> {
                        enableMapInteraction();
                    });
                } catch (AirportServiceInactive e) {
                    DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), (dialog, which) -> {
                        clearRideRepositories2();
                    });
                } catch (OriginInvalid e) {
                    DialogUtils.showMessageWithButton(MapActivity.this, e.getMessage(), (dialog, which) -> {
                        refreshRideState();
                    });
                } catch (RideRequestRefused e) {
                    logger2.debug("Got signposting (FTTG) error : " + e);
                    showRideRefusedDialog(e);
                } catch (EmailVerificationError e) {
                    logger2.debug("EmailVerificationError : " + e);

                    if (e.getAnnouncement() != null) {
                        // Both button callbacks below share this map, so origin stays set_dropoff
                        // while action_type is overwritten per click before it is logged.
                        Map<String, String> params = new HashMap<>();
                        params.put("origin", "set_dropoff");
                        (new AnnouncementDialog(MapActivity.this, e.getAnnouncement(), null, view -> {
                            params.put("action_type", "close_popup");
                            AnalyticsLogger.logCustomProperty(EMAIL_VALIDATION_RESEND_KEY, MParticle.EventType.Transaction, params);
                            enableMapInteraction();
                        }, buttonType -> {
                            // Resend enables the map and asks for a new verification email.
                            // Open-mail enables the map and launches a mail app. Other button
                            // types do nothing.
                            if (AnnouncementButtonAction.RESEND_EMAIL.equals(buttonType)) {
                                params.put("action_type", "resend_mail");
                                AnalyticsLogger.logCustomProperty(EMAIL_VALIDATION_RESEND_KEY, MParticle.EventType.Transaction, params);
                                enableMapInteraction();
                                requestResendVerificationEmail();
                            } else if (AnnouncementButtonAction.OPEN_MAIL.equals(buttonType)) {
                                enableMapInteraction();
                                EmailUtil.openMailApp((Context) MapActivity.this);
                            }
                        })).show();
                    }
                } catch (SubscriptionRequiredError e) {
                    // The booking is cancelled whichever button is pressed. The subscription
                    // screen is opened first only for the subscription-form button.
                    new SubscriptionAnnouncementDialog(MapActivity.this, error.getAnnouncement(), buttonType -> {
                        if (AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.equals(buttonType)){
                            startViaPassActivity(null);
                        }
                        cancelBooking();
                    }).show();
                } catch (CreditCardInvalid | PaymentError e) {
                    handlePaymentError(e);
                } catch (Throwable e) {
                    showError(e, (dialog, which) -> {
                        cancelBooking();
                    });
                }
            }
        }
    }

    /** True once a "page" deeplink extra has opened another screen from this one. */
    protected boolean openedFromDeeplink = false;

    /** The popup shown over the map, null when none is shown. */
    private MapPopup mapPopup;

    /** Where the current booking comes from: VIA or the supplier of the ride on screen. */
    protected ProviderType bookingSource = ProviderType.VIA;

    /**
     * Shows the proposals already received again instead of requesting new ones: the proposal
     * card comes back and their route is drawn on the map, zoomed to when animate is set.
     */
    private void showProposals(boolean animate) {
        if (proposalController != null) {
            proposalController.showProposal();
        }
        if (getMapController() != null) {
            getMapController().showProposals(animate, rideSupplier, getMapBottomInset(), proposalController8, getExpenseCodeController());
        }
        updateMapPadding();
    }

    /**
     * Books proposal proposalId for the rider: it is accepted with the rider's id and supplier and
     * the answer goes to callback. priceConfirmation is the pricing popup the rider confirmed,
     * null when none was needed. A proposal that is gone books nothing and re-enables the clicks.
     * The rider's payment method first gets its nonce when it needs one (requestBraintreeNonce),
     * which goes with the accept; without the nonce nothing is booked.
     */
    private void requestRide(via.rider.frontend.ride.auth.BookingRequest credentials, Long proposalId, RideSupplier supplier,
                             @Nullable PopupResponse priceConfirmation, ResponseListener<AcceptProposalResponse> callback) {
        BookingDetails details = proposalController3 != null ? proposalController3.getBookingDetails(proposalId) : null;
        if (details == null || details.getProposal() == null) {
            logger2.debug("BOOK_FLOW, requestRide: proposal " + proposalId + " is gone");
            hideProgressLayout2();
            enableProposalClicks(true);
            return;
        }
        logger2.debug("BOOK_FLOW, requestRide: price confirmed = " + (priceConfirmation != null));
        requestBraintreeNonce(paymentMethod -> confirmAcceptProposal(details.getProposal(), credentials.getId(), supplier,
                paymentMethod != null ? new PaymentInfo(paymentMethod) : null, callback));
    }

    /**
     * Books the proposal the rider confirmed, as bookRide does: credentials, then the price
     * confirmation, then the accept.
     */
    private void acceptProposalPriceDecrease() {
        bookRide();
    }

    /**
     * Asks for the rider's pricing popup before the booking (requestPricingPopup with the
     * "post_book" trigger, shown as a popup the rider confirms or declines): confirming, or no popup
     * to show, goes on with the booking; declining re-enables the proposal clicks and books nothing.
     * The callback gets no popup response (requestPricingPopup does not hand it on).
     */
    private void withPriceConfirmation(ActionCallback<PopupResponse> callback) {
        withCredentials(credentials -> requestPricingPopup(credentials, "post_book", new ActionCallbackPair() {
            @Override
            public void onStart2() {
                callback.call(null);
            }

            @Override
            public void onFailure() {
                enableProposalClicks(true);
            }
        }, false));
    }

    /** The state of the proposal card, which the proposals route on the map follows. */
    private ProposalController.State getProposalsState() {
        return proposalController != null ? proposalController.getState() : ProposalController.State.HIDDEN;
    }

    /**
     * Resets the booking for a new ride: the proposal, its buttons and the pickup selection go
     * back to the start. keepDestination keeps the chosen dropoff; passengerCount is carried into
     * the new booking.
     */
    private void resetBooking(boolean keepDestination, int passengerCount) {
        proposalId = null;
        pendingProposal = null;
        bookingInProgress = false;
        if (proposalController3 != null) {
            proposalController3.reset();
        }
        getBottomButtonsController().resetButtons();
        if (bottomSheetController3 != null) {
            bottomSheetController3.setPassengerCount(passengerCount);
        }
        resetPickupState(keepDestination, true);
    }

    /** resetBooking without keeping the dropoff, with the current passenger count (1 without a bar). */
    private void resetBooking() {
        resetBooking(false, bottomSheetController3 != null ? bottomSheetController3.getPassengerCount() : 1);
    }

    /**
     * Asks for the fare again, for example after a promo code changed it: a shown proposal is
     * requested anew (with progress when showProgress is set) and the account, whose balance and
     * credit the fare uses, is refreshed. The listener gets the account, or null on failure.
     */
    private void getFareEstimate(@Nullable ResponseListener<AccountResponse> listener, boolean showProgress,
                                 @NonNull RequestFailureInvestigation investigation) {
        refreshAccount(investigation, listener);
        if (pickupLatLng != null && dropoffLatLng != null && proposalController != null && proposalController.hasProposal()) {
            if (showProgress) {
                showProgressLayout();
            }
            requestProposal("getFareEstimate");
        }
    }

    /**
     * Runs action once the proposals have arrived: at once when the proposal card already shows
     * them, otherwise when the next proposals answer is handled (handleProposalsResponse).
     */
    private void runWhenProposalsReady(ActionCallback<ProposalController> action) {
        if (proposalController != null && proposalController.getState() == ProposalController.State.SHOWN) {
            action.call(proposalController);
        } else {
            pendingProposalsAction = action;
        }
    }

    /** An action waiting for the proposals to arrive (see runWhenProposalsReady), null when none. */
    private ActionCallback<ProposalController> pendingProposalsAction;

    /**
     * Closes the proposals: the card is hidden and reset, the booking buttons and address views
     * come back, and a waiting runWhenProposalsReady action is dropped.
     */
    private void closeProposals() {
        pendingProposalsAction = null;
        waitingForProposals = false;
        if (proposalController != null) {
            proposalController.hideProposals();
            proposalController.reset();
        }
        getBottomButtonsController().resetProposalButtons();
        getPickupDropoffController().setEditable(true);
        enableTopViewClicks();
        updateMapPadding();
    }

    /**
     * Shows the expense-code card in place of the hidden proposals, with its code list collapsed.
     */
    private void prepareExpenseCodes() {
        expenseCodeMandatoryController6.setShown(true);
        if (expenseCodeMandatoryController6.isExpenseCodeListExpanded()) {
            expenseCodeMandatoryController6.collapseExpenseCodeList();
        }
    }

    /**
     * Fetches the plus-one passenger types so they are saved before the rider adds passengers; a
     * failure is only logged.
     */
    private void requestPlusOneTypes() {
        passengerChangeStore.fetchPlusOneTypes(this,
                response -> logger2.debug("ConcessionPlusOne: plus one types received"),
                error -> logger2.error("ConcessionPlusOne: failed to get plus one types", error),
                loading -> logger2.debug("ConcessionPlusOne: loading plus one types = " + loading));
    }

    /**
     * Shows the proposal sheet's scheduler on the trip's timeslots the booking flow loaded, the
     * timeslot method picked before selected; false goes back to the proposals.
     */
    private void showPreschedulePicker(boolean show) {
        SuggestedProposalView sheet = proposalController8.getBaseView();
        if (!show) {
            sheet.setViewType(SuggestedProposalView.ProposalViewType.PROPOSALS);
            return;
        }
        sheet.showTimeslotSelection(bookingFlow, shown -> {
            if (!Boolean.TRUE.equals(shown)) {
                enableTopViewClicks();
            }
        }, proposalController.getRideSchedule(), proposalFlowController.getTimeslotsConfig().getSelectedTimeslotMethod(), bookingFlow.getBookingType());
    }

    /**
     * The proposal sheet's schedule button. On the scheduler's time or day section it keeps the
     * timeslot picked there; on its first section the timeslot picked becomes the ride's schedule
     * (with its method) and the scheduled proposals are asked for, as for a time set in the
     * schedule picker. In the error view it is the try-again button.
     */
    private void onConfirmScheduleClick() {
        SuggestedProposalView sheet = proposalController8.getBaseView();
        if (!sheet.isSchedulerShowing()) {
            proposalController.onRetryClicked();
        } else if (sheet.getSchedulerFlipperDisplayedChild() != 0) {
            sheet.confirmScheduleChange(sheet.getSchedulerFlipperDisplayedChild());
        } else if (sheet.getRideSchedule() != null && sheet.getRideSchedule().getStartTime() != null) {
            proposalFlowController.getTimeslotsConfig().setSelectedTimeslotMethod(sheet.getSelectedTimeslotMethod());
            proposalController.setRideSchedule(sheet.getRideSchedule());
            cancelTimer();
            requestPrescheduledRideValidation(false);
        }
    }

    /** Shows or hides the loading state of the book button while prescheduling timeslots load. */
    private void setTimeslotsLoading(boolean loading) {
        if (bookingController != null) {
            bookingController.setLoading(loading);
        }
    }

    /**
     * Loads the prescheduling timeslots for the route from the pickup to the dropoff; the listener
     * hears when they are all in or an error. Without both points there is nothing to load and the
     * listener gets an error at once.
     */
    private void loadPreschedulingTimeslots(BookingFlow.FlowListener listener) {
        LatLng pickup = pickupLatLng != null ? pickupLatLng : originLatLng;
        LatLng destination = dropoffLatLng != null ? dropoffLatLng : destinationLatLng;
        if (pickup == null || destination == null) {
            listener.onError(new APIError());
            return;
        }
        bookingFlow.loadTimeslots(this, LocationUtils.fromLatLng(pickup), LocationUtils.fromLatLng(destination), listener);
    }

    /**
     * Shows the set pickup for confirmation: the pickup button, the pin when pinVisible, and the
     * button made clickable when clickable is set.
     */
    private void showPickupConfirmation(boolean pinVisible, boolean clickable) {
        getBottomButtonsController().showButton(PickupDropoffController.ButtonType.PICKUP);
        getBottomButtonsController().setPinVisible(pinVisible);
        getBottomButtonsController().setPickupClickable(clickable);
    }

    /**
     * Shows the selected proposal on the booking buttons; when the supplier changed, the markers
     * and proposal type follow the new supplier. A null proposal shows nothing.
     */
    private void showSelectedProposal(@Nullable BookingDetails proposal, boolean hasSupplierChanged) {
        if (proposal == null) {
            return;
        }
        getBottomButtonsController().showProposal(proposal);
        if (hasSupplierChanged) {
            updateMarkerIcons(rideSupplier, null);
        }
    }

    /**
     * Shows the changed proposal's details: its line name as the proposal type and, when it has
     * one, its dropoff name in the dropoff field of the booking buttons.
     */
    private void showProposalDetails(ProposalChangedEvent event, String lineName) {
        getBottomButtonsController().setProposalTypeText(lineName);
        if (!TextUtils.isEmpty(event.getDropoffName())) {
            getBottomButtonsController().setDropoffAddress(event.getDropoffName());
        }
    }

    /**
     * Drops the current proposal (expired or replaced): its id, the selection, the proposal cards
     * and their buttons are reset so a new one can be asked for.
     */
    private void resetProposal() {
        proposalId = null;
        pendingProposal = null;
        if (proposalController8 != null) {
            proposalController8.resetState();
        }
        if (proposalController != null) {
            proposalController.reset();
        }
        if (proposalController3 != null) {
            proposalController3.reset();
        }
        getBottomButtonsController().resetProposalButtons();
        enableTopViewClicks();
    }

    /**
     * Stores the ride schedule the rider picked on the proposal controller: DEPART_AT as the
     * selected pickup time, ARRIVE_BY as the end of the window.
     */
    private void setRideSchedule(Date schedule, RideScheduleTimeSetEvent.ScheduleType scheduleType) {
        TimeslotSchedule timeslotSchedule = new TimeslotSchedule();
        if (RideScheduleTimeSetEvent.ScheduleType.ARRIVE_BY.equals(scheduleType)) {
            timeslotSchedule.setWindow(null, schedule);
        } else {
            timeslotSchedule.setSelectedTime(schedule);
        }
        proposalController.setRideSchedule(timeslotSchedule);
    }

    /**
     * The service zone of dropoff when a pickup is set and that zone offers manual whitelist
     * selection; null otherwise.
     */
    @Nullable
    private PaymentMethodMap getPaymentMethodMap(LatLng dropoff, LatLng pickup) {
        if (dropoff == null || pickup == null) {
            return null;
        }
        PaymentMethodMap zone = getAddressForLocation(dropoff);
        return isManualWhitelisted(zone) ? zone : null;
    }

    /** Shows popup over the map in place of the current one; null clears it and the map overlay. */
    private void showMapPopup(@Nullable MapPopup popup) {
        mapPopup = popup;
        if (popup == null) {
            hideMapOverlay();
        }
    }

    /** Shows a deeplink outcome to the rider in a message dialog. */
    private void showDeeplinkMessage(String message) {
        activeDialog = DialogUtils.showMessageWithButton(this, message, null);
    }

    /**
     * Brings the booking buttons in line with the pickup and dropoff now selected: pickup first,
     * then the dropoff, then the proposal; the pin shows while the dropoff is still to be set.
     */
    private void updateBookingState() {
        PickupDropoffController.ButtonType type = pickupLatLng == null ? PickupDropoffController.ButtonType.PICKUP
                : dropoffLatLng == null ? PickupDropoffController.ButtonType.DROPOFF
                : PickupDropoffController.ButtonType.ACCEPTING_PROPOSAL;
        getBottomButtonsController().showButton(type);
        getBottomButtonsController().setPinVisible(dropoffLatLng == null);
    }

    /**
     * True when position lies at the pickup, within AppConstants.DROPOFF_CHANGE_DISTANCE meters,
     * where the passengers marker waits for the vehicle.
     */
    private boolean isNearPassengers(@Nullable LatLng position) {
        return position != null && pickupLatLng != null
                && SphericalUtil.computeDistanceBetween(position, pickupLatLng) <= AppConstants.DROPOFF_CHANGE_DISTANCE;
    }

    /**
     * Asks the rider about a booking option with its header and message: continue goes to
     * onProceed and cancel to onCancel. cancelable lets the rider dismiss the dialog. source names
     * the booking step in the log.
     */
    private void confirmBookingOption(@NonNull BookingOption option, String source, ActionCallbackPair12 callback, boolean cancelable) {
        logger2.debug("BOOK_FLOW, confirm booking option " + option.getType() + " at " + source);
        String message = TextUtils.isEmpty(option.getHeader()) ? option.getMessage()
                : option.getHeader() + "\n" + option.getMessage();
        activeDialog = DialogUtils.showMessageWithButtons(this, message,
                getString(tcl.lyon.R.string.continue_btn), (dialog, which) -> callback.onProceed(),
                getString(tcl.lyon.R.string.cancel), (dialog, which) -> callback.onCancel(), cancelable);
    }

    /**
     * Records where the booking comes from and shows that supplier's marker icons and proposal
     * type.
     */
    private void applyBookingSource(ProviderType providerType) {
        bookingSource = providerType;
        if (providerType instanceof RideSupplier) {
            updateMarkerIcons((RideSupplier) providerType, null);
        }
    }

    /** True while a proposal request has been sent and neither its answer nor an error has come. */
    private boolean isProposalRequestInProgress() {
        return bookingPending && proposalRequest != null && !proposalRequest.isCancelled();
    }

    /**
     * Puts the booking views back after an interrupted step: the bottom buttons and the proposal
     * card become usable again.
     */
    private void restoreBookingViews() {
        getBottomButtonsController().setButtonsEnabled(true);
        getBottomButtonsController().setButtonsClickable(true);
        if (proposalController3 != null) {
            proposalController3.enableViews();
        }
    }

    /** Shows the proposal as loading while the request named by source runs. */
    private void showProposalLoading(String source) {
        LOGGER.debug("BOOK_FLOW, proposal loading for " + source);
        getBottomButtonsController().showButton(PickupDropoffController.ButtonType.ACCEPTING_PROPOSAL);
        if (proposalController10 != null) {
            setProposalLoading(true);
        }
    }

    /**
     * Shows the server's message about the accepted proposal; the booking is finished once the
     * rider confirms it.
     */
    private void showAcceptProposalMessage() {
        activeDialog = DialogUtils.showMessageWithButton(this, acceptProposalMessage,
                (dialog, which) -> withCredentials(this::finishBooking));
    }

    /**
     * Ends the booking step once the proposal is accepted: progress goes, the booking flags clear,
     * the screen is clickable again and the account (balance, credits) is refreshed.
     */
    private void finishBooking(via.rider.frontend.ride.auth.BookingRequest bookingRequest) {
        LOGGER.debug("BOOK_FLOW, booking finished for rider " + bookingRequest.getId());
        hideProgressLayout2();
        bookingInProgress = false;
        bookingPending = false;
        acceptProposalMessage = null;
        enableTopViewClicks();
        refreshAccount(new RequestFailureInvestigation(MapActivity.class, "finishBooking"));
    }

    /**
     * Shows a popup from the pricing step with confirm and cancel: confirm starts the action
     * (onStart2) and cancel reports onFailure.
     */
    private ProposalView showPopup(PopupResponse response, ActionCallbackPair actions) {
        hideProgressLayout2();
        ProposalView view = new ProposalView(this);
        view.setTitleText(response.getPopupHeader());
        view.setMessageText(response.getPopupMessage());
        view.setPositiveButton(getString(tcl.lyon.R.string.continue_btn), (dialog, which) -> actions.onStart2());
        view.setNegativeButton(getString(tcl.lyon.R.string.cancel), (dialog, which) -> actions.onFailure());
        view.show();
        return view;
    }

    /**
     * Shows the pricing popup that follows a booking: it only informs, so its one button goes on
     * with the action (onStart2) and it can't be dismissed otherwise.
     */
    private ProposalView showPostBookPopup(PopupResponse response, ActionCallbackPair actions) {
        hideProgressLayout2();
        ProposalView view = new ProposalView(this);
        view.setTitleText(response.getPopupHeader());
        view.setMessageText(response.getPopupMessage());
        view.setDismissible(false);
        view.setPositiveButton(getString(tcl.lyon.R.string.okay), (dialog, which) -> actions.onStart2());
        view.show();
        return view;
    }

    /**
     * Shows the proposal type on the booking buttons: its title as the type text, its icon on the
     * confirm button and its colour on the button titles.
     */
    private void applyProposalType(String title, @androidx.annotation.DrawableRes int icon, @androidx.annotation.ColorRes int style) {
        getBottomButtonsController().setProposalTypeText(title);
        getBottomButtonsController().setProposalTypeIcon(icon);
        getBottomButtonsController().setTitleColor(ContextCompat.getColor(this, style));
    }

    /**
     * Tells the rider the card was declined: the message offers the payment methods; the booking
     * is cancelled either way.
     */
    private void showCreditCardInvalid(CreditCardInvalid error) {
        hideProgressLayout2();
        activeDialog = DialogUtils.showMessageWithButtons(this, error.getMessage(),
                getString(tcl.lyon.R.string.continue_btn), (dialog, which) -> {
                    cancelBooking();
                    openPaymentMethods();
                },
                getString(tcl.lyon.R.string.cancel), (dialog, which) -> cancelBooking(), false);
    }

    /**
     * Handles a payment failure of a booking: a declined card gets its own dialog, any other
     * payment error the generic one, whose button cancels the booking.
     */
    private void handlePaymentError(APIError error) {
        if (error instanceof CreditCardInvalid) {
            showCreditCardInvalid((CreditCardInvalid) error);
        } else {
            showError(error, (dialog, which) -> cancelBooking());
        }
    }

    /** Resets the booking views to the start: proposal buttons and card. */
    private void resetBookingViews() {
        getBottomButtonsController().resetButtons();
        if (proposalController3 != null) {
            proposalController3.hideProposals();
        }
    }

    /** Hides the booking views (buttons and proposal card) once the ride has started. */
    private void hideBookingViews() {
        getBottomButtonsController().hideButtons();
        if (proposalController3 != null) {
            proposalController3.hideProposals();
        }
    }

    /**
     * The payment method type the rider pays supplier's rides with, as text, null when no method
     * is selected; it is logged with the supplier.
     */
    @Nullable
    private String getPaymentIdString(RideSupplier supplier) {
        via.rider.frontend.entity.payment.PaymentMethodDetails details = DeviceUtil.getPaymentMethodDetails();
        String paymentId = details != null && details.getPaymentMethod() != null ? details.getPaymentMethod().name() : null;
        logger2.debug("PAYMENT, supplier = " + supplier + ", payment method = " + paymentId);
        return paymentId;
    }

    /**
     * Gets a payment nonce for the selected payment method (PaymentActivityBase.getPaymentNonce)
     * as the payment method sent with the request; an empty result means none is needed. amount
     * may be null.
     */
    private Single<Optional<PaymentMethod2>> createPaymentNonce(@Nullable PaymentAuthorization paymentAuthorization,
                                                              @NonNull PaymentAction action, @Nullable String amount) {
        return getPaymentNonce(paymentAuthorization, action, amount)
                .map(nonce -> nonce.isPresent() ? Optional.of(new PaymentMethod2(nonce.get())) : Optional.<PaymentMethod2>empty());
    }

    /** A nonce request being built: the nonce to get, what to do when it starts and with its result. */
    private class NonceRequest {
        private final Single<Optional<PaymentMethod2>> nonce;
        private Runnable onStart;
        private io.reactivex.functions.Consumer<Optional<PaymentMethod2>> onResult;
        private io.reactivex.functions.Consumer<Throwable> onError;

        NonceRequest(Single<Optional<PaymentMethod2>> nonce) {
            this.nonce = nonce;
        }

        /** Runs when the request starts. */
        NonceRequest onStart(Runnable onStart) {
            this.onStart = onStart;
            return this;
        }

        /** Gets the nonce (empty when none is needed) or the error. */
        NonceRequest onResult(io.reactivex.functions.Consumer<Optional<PaymentMethod2>> onResult,
                              io.reactivex.functions.Consumer<Throwable> onError) {
            this.onResult = onResult;
            this.onError = onError;
            return this;
        }
    }

    /** Builds a nonce request for paymentAuthorization and action, for amount (cents). */
    private NonceRequest buildNonceRequest(@Nullable PaymentAuthorization paymentAuthorization, @NonNull PaymentAction action,
                                           @Nullable String amount) {
        return new NonceRequest(createPaymentNonce(paymentAuthorization, action, amount));
    }

    /** Starts request: its start hook runs, then the nonce is fetched and its result or error delivered. */
    private void startNonceRequest(NonceRequest request) {
        if (request.onStart != null) {
            request.onStart.run();
        }
        addSubscription(request.nonce.subscribe(request.onResult, request.onError));
    }

    /** True while a booking request runs, when a new dropoff must not change the booking. */
    private boolean isBookingBlocked() {
        return bookingInProgress;
    }

    /**
     * Shows the proposals the server sent for the requested ride: they go to the proposal
     * controllers, the selected one becomes proposalId, the proposal card shows them, a waiting
     * runWhenProposalsReady action runs and the shown proposals are logged for source.
     */
    private void handleProposalsResponse(AccountInfoResponse response, String source) {
        proposalController.setProposals(response);
        proposalController17.setProposals(proposalController.getProposals(), proposalController.getProposalType());
        proposalController.showProposal();
        BookingDetails selected = proposalController.getProposal();
        if (selected != null && selected.getProposal() != null) {
            proposalId = selected.getProposal().getProposalId();
        }
        if (proposalController3 != null && proposalController3 != proposalController) {
            proposalController3.setProposals(response);
        }
        if (pendingProposalsAction != null) {
            ActionCallback<ProposalController> action = pendingProposalsAction;
            pendingProposalsAction = null;
            action.call(proposalController);
        }
        showProposals(true);
        logProposalsShown(response, source);
    }

    /**
     * Handles a failed cancel request. An error dialog appears only while the ride state manager
     * still has a current ride, so a failure for a ride that is already gone is silent.
     */
    protected class CancelRideErrorListener22 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getRequestLogger().logCancelRideError(error);
            hideProgressLayout2();

            if (getRideController().getActiveRide() != null) {
                try {
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handle(MapActivity.this, e);
                } catch (APIError e) {
                    logger2.debug("Cancel ride error");
                    showError(e, (DialogInterface.OnClickListener) null);
                }
            }
            // Pending passenger changes are dropped and the action bar returns to pickup mode in
            // every case, the same reset as a successful non-rebook cancel.
            passengerChangeStore.cachePassengerTypes((List) null);
            bottomSheetController3.setMode(ActionBarController.MODE_PICKUP);
        }
    }

    /**
     * Touches on the map count (they hide the map's buttons while pressed) only while the map's
     * gestures are enabled.
     */
    private boolean isMapTouchEnabled() {
        return gesturesEnabled;
    }

    /**
     * Fades the buttons over the map (the location button and the recenter button) out while the
     * map is pressed and back in on release. Only their alpha changes, so a button hidden for
     * another reason stays hidden.
     */
    private void setMapControlsVisible(boolean visible) {
        float alpha = visible ? 1f : 0f;
        if (currentLocationButton != null) {
            currentLocationButton.animate().alpha(alpha).start();
        }
        if (inRideLocationButton != null) {
            inRideLocationButton.animate().alpha(alpha).start();
        }
    }

    /**
     * Moves the camera back to the rider's location at the usual street zoom.
     */
    private void recenterOnUserLocation() {
        centerOnCurrentLocation(true, 17);
    }

    /**
     * Moves the camera to the rider's location, when it is known, at the given zoom level.
     */
    private void centerOnCurrentLocation(boolean animate, int zoom) {
        LatLng current = getGoogleMapController() != null ? getGoogleMapController().getCurrentLatLng() : null;
        if (current != null) {
            animateCamera(current, animate, zoom);
        }
    }

    /**
     * Moves the camera to the point at the given zoom level, animated or at once. Nothing happens
     * before the map is ready or without a point.
     */
    private void animateCamera(LatLng target, boolean animate, int zoom) {
        if (googleMap == null || target == null) {
            return;
        }
        com.google.android.gms.maps.CameraUpdate update =
                com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(target, zoom);
        if (animate) {
            googleMap.animateCamera(update);
        } else {
            googleMap.moveCamera(update);
        }
    }

    /**
     * Animates the camera to the point, zoomed to the zoom level when zoom is set, and names the pin
     * with the address once the camera stops. The callback hears onAnimationFinished whether the
     * animation finished or was cut short, so callers that locked the map can always unlock it.
     */
    private void animateCamera(LatLng target, String address, boolean zoom, int zoomLevel, AnimationCallback callback) {
        if (googleMap == null || target == null) {
            callback.onAnimationFinished();
            return;
        }
        com.google.android.gms.maps.CameraUpdate update = zoom
                ? com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(target, zoomLevel)
                : com.google.android.gms.maps.CameraUpdateFactory.newLatLng(target);
        googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                onStopped();
            }

            @Override
            public void onCancel() {
                onStopped();
            }

            private void onStopped() {
                Marker pin = getGoogleMapController() != null ? getGoogleMapController().getPinMarker() : null;
                if (pin != null) {
                    pin.setTitle(address);
                }
                callback.onAnimationFinished();
            }
        });
    }

    /**
     * Locks the camera while a booking is under way from the chosen dropoff: the map takes no
     * gestures until they are enabled again (the booking flow does so when it resets or ends).
     */
    private void setCameraLocked(boolean locked) {
        if (getMapController() != null) {
            if (locked) {
                getMapController().disableGestures();
            } else {
                getMapController().enableGestures();
            }
        }
    }

    /**
     * Whether moving the map picks the address (false once the search bar took over).
     */
    private void setMapEnabled(boolean enabled) {
        isMapEnabled = enabled;
    }

    /**
     * The map drives the address again once a reset is done: it is marked enabled and its
     * controller follows whether the map is ready.
     */
    private void updateMapState() {
        setMapEnabled(true);
        setControllerEnabled(isMapControllerReady());
    }

    /**
     * Shows or hides the recenter button of the bottom controls.
     */
    private void setRecenterButtonVisible(boolean visible) {
        if (bottomSheetController3_11 != null) {
            bottomSheetController3_11.setRecenterButtonVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the pin in the middle of the map that picks the pickup.
     */
    private void setPickupPinVisible(boolean visible) {
        if (getMapController() != null && getMapController().getPinMarker() != null) {
            getMapController().getPinMarker().setVisible(visible);
        }
        if (getGoogleMapController() != null && getGoogleMapController().getPinMarker() != null) {
            getGoogleMapController().getPinMarker().setVisible(visible);
        }
    }

    /**
     * Shows or hides the pin and the pickup, dropoff and vehicle markers.
     */
    private void setPinsVisible(boolean visible) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setMarkersVisible(visible);
        }
    }

    /**
     * Turns the pin in the middle of the map into the pickup pin or the dropoff pin.
     */
    private void setPinType(PinType pinType) {
        AddressType type = PinType.DROPOFF.equals(pinType) ? AddressType.DROPOFF : AddressType.PICKUP;
        // the pin names the address the screen is choosing now
        setAddressType(PinType.DROPOFF.equals(pinType) ? LocationSelectionState.DROPOFF : LocationSelectionState.PICKUP);
        if (getGoogleMapController() != null) {
            getGoogleMapController().setSelectedAddressType(type);
            getGoogleMapController().refreshPins();
        }
        if (getMapController() != null) {
            getMapController().setActiveAddressType(type);
        }
    }

    /**
     * The pickup animation ended on its target: that point is the pickup now.
     */
    private void onPickupTargetSet(LatLng target) {
        if (target != null) {
            setLocation(target, LocationSelectionState.PICKUP);
        }
    }

    /**
     * Puts the pin on a point whose address is known (the address is kept, not looked up).
     */
    private void setLocation(LatLng latLng, String address) {
        setLocationWithAddress(latLng, address, false, 0, null);
    }

    /**
     * Makes the point the pickup (the origin) or the dropoff and marks it on the map.
     */
    private void setLocation(LatLng latLng, LocationSelectionState state) {
        if (LocationSelectionState.DROPOFF.equals(state)) {
            dropoffLatLng = latLng;
            if (getMapController() != null) {
                getMapController().setDestinationMarker(latLng);
            }
        } else {
            pickupLatLng = latLng;
            setOriginLatLng(latLng, "setLocation");
            if (getMapController() != null) {
                getMapController().setPickupPosition(latLng);
            }
        }
    }

    /**
     * Checks the pickup point against the service areas, loading them first when needed. A point
     * outside them is kept as currentLatLng and the rider is told it is not supported.
     */
    private void validateLocation(GeoPoint point, RequestFailureInvestigation investigation) {
        LatLng latLng = LocationUtils.convert(point);
        validateLocation(LocationUtils.toLocation(latLng), valid -> {
            if (!valid) {
                currentLatLng = latLng;
                showLocationError();
                // the refused pickup isn't used: once the pickup's handling is done, the map starts over
                ActivityUtil.scheduleOnMainThread(this::startOverWhereTheRiderIs, 0L);
            }
        }, investigation);
    }

    /**
     * Resets the booking and puts the pickup step where the rider is now, named after that place,
     * as when the map started.
     */
    private void startOverWhereTheRiderIs() {
        refreshRideState();
        pickupAddress = null;
        getMapController().moveCameraTo(getStartLatLng());
        centerOnStartLocation();
    }

    /**
     * Tells the listener whether the location lies in one of the service areas: at once when they
     * are loaded, otherwise when a request for them (sent even if another one is pending, so the
     * listener is not dropped) returns.
     */
    private void validateLocation(Location location, ResultListener listener, RequestFailureInvestigation investigation) {
        LatLng latLng = LocationUtils.toLatLng(location);
        whenServiceAreasKnown(() -> latLng, listener::onResult, investigation);
    }

    /**
     * Tells the result whether the point (read once the service areas are known; null counts as
     * outside) lies in one of them; the areas are requested, even while another request is
     * pending, when they are not loaded yet.
     */
    private void whenServiceAreasKnown(java.util.function.Supplier<LatLng> point, ActionCallback<Boolean> result,
                                       RequestFailureInvestigation investigation) {
        boolean boundsMissing = getGoogleMapController() == null || getGoogleMapController().needsServiceBounds();
        requestServiceBounds(polygons -> {
            LatLng latLng = point.get();
            result.call(latLng != null && polygons != null && LocationUtils.isInPolygons(polygons, latLng));
        }, boundsMissing, investigation);
    }

    /**
     * Tells the callback whether the point, or the rider's location when no point is given, lies
     * in one of the service areas. The rider's location is asked for, and the service areas are
     * requested when they are not loaded yet.
     */
    private void checkCurrentLocation(@Nullable LatLng latLng, BooleanCallback callback, RequestFailureInvestigation investigation) {
        requestCurrentLocation();
        whenServiceAreasKnown(() -> latLng != null ? latLng
                : getGoogleMapController() != null ? getGoogleMapController().getCurrentLatLng() : null,
                callback::onResult, investigation);
    }

    /**
     * The pickup is in a manual-selection zone: it is remembered and the rider picks the pickup
     * among the zone's spots.
     */
    private void handleManualSelectionZone(ManualSelectionZone zone) {
        manualSelection = zone;
        showLocationChoices(ActiveProposal.PICKUP, zone.getLocations());
    }

    /**
     * Height in pixels of the map view, or 0 before it is laid out.
     */
    private int getMapViewHeight() {
        return mapWrapperLayout != null ? mapWrapperLayout.getHeight() : 0;
    }

    /**
     * Paddings (left, top, right, bottom) kept free when the camera fits the proposals' route:
     * the top bars and the bottom panels.
     */
    private Rect getMapBoundsConfig() {
        return new Rect(0, getMapTopInset(), 0, getMapBottomInset());
    }

    /**
     * The points the camera fits when zooming to the route: the origin and the dropoff, those set.
     */
    private List<LatLng> getZoomTargets() {
        List<LatLng> targets = new ArrayList<>();
        if (originLatLng != null) {
            targets.add(originLatLng);
        }
        if (dropoffLatLng != null) {
            targets.add(dropoffLatLng);
        }
        return targets;
    }

    /**
     * The camera target as a location, or null before the map is ready.
     */
    @Nullable
    private Location getCameraCenter() {
        LatLng target = getMapController() != null ? getMapController().getCameraTarget() : null;
        return target != null ? LocationUtils.toLocation(target) : null;
    }

    /**
     * Meters from the pickup (or, before one is set, the rider's location) to the point; 0 when
     * neither is known.
     */
    private double getDistanceToCamera(LatLng point) {
        LatLng from = originLatLng != null ? originLatLng
                : getGoogleMapController() != null ? getGoogleMapController().getCurrentLatLng() : null;
        if (from == null || point == null) {
            return 0;
        }
        return SphericalUtil.computeDistanceBetween(from, point);
    }

    /**
     * Meters between the rider's last known fix and the ride's pickup, kept with the payment; 0
     * when either is unknown.
     */
    private double calculateAccuracy(via.rider.frontend.booking.ride.RideInfo2 rideInfo) {
        LatLng pickup = rideInfo != null ? LocationUtils.toLatLng(rideInfo.getOrigin()) : null;
        if (pickup == null || lastLocation == null) {
            return 0;
        }
        return SphericalUtil.computeDistanceBetween(LocationUtils.toLatLng(lastLocation), pickup);
    }

    /**
     * The saved location (the zone) at the point, or null outside every zone. The favorite label
     * of the side being chosen is updated for the point on the way.
     */
    @Nullable
    private SavedLocation findFavoriteAt(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        updateFavoriteLabel(latLng, addressType);
        PaymentMethodMap zone = getAddressForLocation(latLng);
        if (zone == null || zone instanceof SavedLocation) {
            return (SavedLocation) zone;
        }
        return new SavedLocation(zone.getId(), zone.getCityId(), zone.getLabel(), zone.getLatLngList(),
                zone.isManualWhitelistSelection(), zone.isOverlay(), zone.showWalkingMap());
    }

    /**
     * Shows the route's two ends in the address bar before a proposal is shown.
     */
    private void showRouteAddresses(String origin, String destination) {
        getAddressController().setPickupAddress(origin);
        getAddressController().setDropoffAddress(destination);
    }

    /**
     * The pickup as requests carry it, or null before one is set.
     */
    private GeoPoint getPickupPoint() {
        return LocationUtils.fromLatLng(originLatLng);
    }

    /**
     * The dropoff as requests carry it, or null before one is set.
     */
    private GeoPoint getDropoffPoint() {
        return LocationUtils.fromLatLng(dropoffLatLng);
    }

    /**
     * The ride no longer needs the walk to the pickup: the location updates for it stop and its
     * path leaves the map.
     */
    private void resetWalkingPathState() {
        stopWalkingPathUpdates();
        isWalkingRouteStarted = false;
        if (getMapController() != null) {
            getMapController().removeWalkingPaths();
        }
    }

    /**
     * The dropoff lies in a served manual-selection zone: the dropoff becomes one of the zone's
     * spots, under the zone's label, and the rider picks the spot from a popup when the reply asks
     * for it.
     */
    private void showConfirmPopupDialog(PaymentMethodMap zone, ManualSelectionWhitelistResponse response) {
        applyManualSelectionLocation(new SelectedLocation(LocationUtils.fromLatLng(dropoffLatLng), zone.getLabel()), response);
    }

    /**
     * Handles a successful cancel. isRebook decides whether the cancelled ride is replaced with a
     * new request, and pendingState is the bottom sheet mode to restore when it is.
     */
    protected class CancelRideResponseListener implements ResponseListener<RideCancelResponse> {
        private boolean isRebook;
        private int pendingState;

        CancelRideResponseListener(boolean isRebook, int pendingState) {
            this.isRebook = isRebook;
            this.pendingState = pendingState;
        }

        @Override
        public void onResponse(RideCancelResponse response) {
            removeVanMarkers2();
            getRequestLogger().logCancelRideResponse(response);
            hideProgressLayout2();
            // rebookInProgress is updated from this listener before branching, so code reached
            // from the calls below sees whether this cancel is part of a rebook.
            rebookInProgress = isRebook;
            if (isRebook) {
                // For a rebook, the bottom sheet mode is restored and the ride state is reset, and
                // an important heartbeat and a proposal failure are recorded before the new
                // proposal request is sent with credentials. Sending the request last keeps the
                // new proposal from landing on stale ride state.
                bottomSheetController3.setMode(pendingState);
                resetRideState();
                sendImportantHeartbeat(false);
                onProposalFailed("OnCancelRideResponse + isRebook");
                withCredentials(b -> sendProposalRequest(b, isRebook, pendingState));
            } else {
                // Repositories are dropped and the supplier is reset to VIA only while a current
                // ride still exists. Passenger changes and the bottom sheet mode are reset every
                // time.
                if (getRideController().getActiveRide() != null) {
                    logger2.debug("BOOK_FLOW, clearRideRepositories() 2");
                    dropRepositories();
                    // back at the pickup step for the next ride, as after a ride (the pickup reset
                    // ends with enableMapInteraction)
                    refreshRideState();
                    logger2.debug("onCancelRideResponse sending important hearbeat");
                    setRideSupplier(RideSupplier.VIA);
                }
                passengerChangeStore.cachePassengerTypes((List) null);
                bottomSheetController3.setMode(ActionBarController.MODE_PICKUP);
            }
        }
    }

    /**
     * Puts the address bar's pickup back to not set, when the bar exists.
     */
    private void resetPickupState2() {
        if (getAddressController() != null) {
            getAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_NOT_SET);
        }
    }

    /**
     * Puts the suggestions sheet back to collapsed and empty, and the proposal sheet state to
     * collapsed.
     */
    private void resetPanels() {
        if (bottomSheetController5 != null) {
            bottomSheetController5.reset();
        }
        if (bottomSheetController2 != null) {
            bottomSheetController2.collapse();
        }
        bottomSheetState = ProposalSheetState.COLLAPSE;
    }

    /**
     * Runs a booking action on the booking controller, logged as a ride event under actionName.
     * Offline only the connection dialog is shown and nothing runs.
     */
    private void performAction(ActionCallback<BookingController> action, String actionName) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            return;
        }
        logRideEvent(actionName);
        action.call(bookingController);
    }

    /**
     * Picking a suggestion moves the camera to its point.
     */
    private final ActionCallback<LatLng> suggestionsCallback = latLng -> {
        if (getMapController() != null) {
            getMapController().moveCameraTo(latLng);
        }
    };

    /**
     * Shows what the driver-call reply says (how the driver will call) in a message dialog; an
     * empty text shows nothing.
     */
    private void showDriverCallInfo(String driverCallInfo) {
        if (!TextUtils.isEmpty(driverCallInfo) && !isFinishing()) {
            DialogUtils.showMessage(this, driverCallInfo);
        }
    }

    /**
     * Height of the navigation bar at the bottom of the window, 0 when there is none or the window
     * insets are not known yet. Set by updateLayoutInsets.
     */
    private int navigationBarHeight;

    /**
     * Reads the navigation bar height from the window insets, then fits the map paddings with the
     * extra top padding given.
     */
    private void updateLayoutInsets(int extraTopPadding) {
        android.view.WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        navigationBarHeight = insets != null ? insets.getSystemWindowInsetBottom() : 0;
        updateMapPaddings(extraTopPadding);
    }

    /**
     * Shows the passenger change sheet in the generic bottom sheet: dimmed, hideable and expanded
     * when the reply offers plus-one types, collapsed otherwise.
     */
    private void updateBottomSheet(PassengerChangeSheet passengerChangeSheet, PassengerTypesResponse response) {
        if (bottomSheetView2 == null) {
            return;
        }
        boolean hasTypes = response != null && !ListUtils.isEmpty(response.getPlusOneType());
        bottomSheetView2.setContent(passengerChangeSheet)
                .setHideable(true)
                .setExpanded(hasTypes)
                .setDimmed(true)
                .show(true);
    }

    /**
     * Takes back the proposal id stored while the screen was away, unless one is already set.
     */
    private void restoreState() {
        if (rideProposalRepository != null) {
            proposalId = rideProposalRepository.updateProposalId(proposalId);
        }
    }

    /**
     * True while the ride supplier is the shared taxi.
     */
    private boolean isTaxiMode() {
        return RideSupplier.SHARED_TAXI.equals(rideSupplier);
    }

    /**
     * Stops the loader the bottom marker runs while a ride request is out.
     */
    private void stopRequestAnimation() {
        if (bottomMarkerImage != null && bottomMarkerImage.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) bottomMarkerImage.getBackground()).stop();
        }
    }

    /**
     * Whether ViaPass can be offered to the rider, as the last account reply said.
     */
    private final ViaPassRepository viaPassRepository = new ViaPassRepository(ViaRiderApplication.getInstance());

    /**
     * Opens the address search for the pickup.
     */
    private void openPickupSearch() {
        if (getAddressController() != null) {
            getAddressController().setAddressType(AddressType.PICKUP);
            getAddressController().selectAddressType(AddressType.PICKUP);
        }
        onSearchPressed();
    }

    /**
     * Opens the info window of the pickup marker; loading first puts the loading text in the ETA
     * view until the ETA arrives.
     */
    private void showPickupInfoWindow(boolean loading) {
        if (loading && etaTextView != null) {
            etaTextView.setText(R.string.loading);
        }
        if (getMapController() != null && getMapController().getPickupMarker() != null) {
            getMapController().getPickupMarker().showInfoWindow();
        }
    }

    /**
     * Asks for the whitelisted dropoff spots of the manual-selection zone, with the progress
     * layout shown; the reply and any error go to the listeners given.
     */
    private void requestManualSelectionWhitelist(PaymentMethodMap zone, ResponseListener<ManualSelectionWhitelistResponse> listener,
                                                 ErrorListener errorListener) {
        LatLng pickup = getMapController() != null ? getMapController().getPickupLocation() : pickupLatLng;
        GeoPoint pickupPoint = pickup != null ? new GeoPoint(pickup.latitude, pickup.longitude) : null;
        GeoPoint dropoffPoint = dropoffLatLng != null ? new GeoPoint(dropoffLatLng.latitude, dropoffLatLng.longitude) : null;
        withCredentials(credentials -> {
            showProgressLayout();
            new DropoffUpdateRequest(credentials, zone.getId(), pickupPoint, dropoffPoint, ActiveProposal.DROPOFF,
                    listener, errorListener).send();
        });
    }

    /**
     * What the bottom sheet shows: whether the rider is searching an address, and the pricing
     * breakdown of the proposal on screen.
     */
    public class BottomSheetState {
        private boolean searchMode;

        public boolean isSearchMode() {
            return searchMode;
        }

        public void setSearchMode(boolean searchMode) {
            this.searchMode = searchMode;
        }

        /** The breakdown of the proposal shown, null while there is none. */
        @Nullable
        public PriceBreakdownResponse getBreakdown() {
            return proposalController8 != null && proposalController8.hasPriceBreakdown()
                    ? proposalController8.getPriceBreakdown() : null;
        }
    }

    /** The state of the bottom sheet, kept for the screen's life. */
    private final BottomSheetState sheetState = new BottomSheetState();

    public BottomSheetState getBottomSheetState() {
        return sheetState;
    }

    /**
     * The address being searched follows the pickup state: the pickup until it is set, then the
     * dropoff. In search mode the editor of that address opens.
     */
    private void updateSearchMode(PickupDropoffPresenter.PickupState pickupState) {
        if (getAddressController() == null) {
            return;
        }
        AddressType type = PickupDropoffPresenter.PickupState.PICKUP_NOT_SET.equals(pickupState)
                ? AddressType.PICKUP : AddressType.DROPOFF;
        getAddressController().setAddressType(type);
        getAddressController().selectAddressType(type);
        if (getBottomSheetState().isSearchMode()) {
            getAddressController().showAddressEditor();
        }
    }

    /**
     * Shows the bottom button of the current step again and fits the map padding to the bottom
     * views.
     */
    private void refreshBottomViews() {
        getBottomButtonsController().refresh();
        updateMapPaddings(0);
    }

    /**
     * Hides the dropoff suggestions, both the list under the map and the one in the booking
     * panel.
     */
    private void hideDropoffSuggestions() {
        if (dropoffSuggestionsController != null) {
            dropoffSuggestionsController.hideSuggestions();
        }
        if (bottomSheetController != null) {
            bottomSheetController.hideDropoffSuggestions();
        }
    }

    /**
     * Hides the suggestions of a pickup search; a dropoff search's list stays.
     */
    private void hidePickupSuggestions() {
        if (bottomSheetController5 != null && bottomSheetController5.isPickupSearchActive()) {
            bottomSheetController5.setSuggestionsVisibility(View.GONE);
        }
    }

    /**
     * Shows the known origin and destination in the address bar; an unknown one keeps its text.
     */
    private void updateAddressBar() {
        if (getPickupDropoffPresenter() != null) {
            getPickupDropoffPresenter().setPickupAddress(originAddress);
            getPickupDropoffPresenter().setDropoffAddress(destinationAddress);
        }
    }

    /**
     * The top views are shown while no ride is on and hidden during one.
     */
    private void refreshTopView() {
        if (topBarController != null) {
            topBarController.setTopViewsVisibility(RideState.NONE.equals(rideState) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the views for choosing pickup and dropoff: the bottom buttons and both suggestion
     * lists.
     */
    private void hideSelectionViews() {
        getBottomButtonsController().hideButtons();
        hideDropoffSuggestions();
        hidePickupSuggestions();
    }

    /**
     * Puts the address bar and the map into choosing the pickup (true) or the dropoff (false).
     */
    private void setPickupMode(boolean pickupMode) {
        AddressType type = pickupMode ? AddressType.PICKUP : AddressType.DROPOFF;
        if (getAddressController() != null) {
            getAddressController().setAddressType(type);
            getAddressController().selectAddressType(type);
        }
        if (getGoogleMapController() != null) {
            getGoogleMapController().setSelectedAddressType(type);
        }
    }

    /** The part of the screen in front, null when none is. */
    @Nullable
    private ActiveComponent activeComponent;

    /** Puts the given part of the screen in front; null when none is. */
    void setActiveComponent(@Nullable ActiveComponent component) {
        activeComponent = component;
    }

    /**
     * Shows the given origin and destination names in the address bar.
     */
    void updateAddresses(String origin, String destination) {
        if (getAddressController() != null) {
            getAddressController().setPickupAddress(origin);
            getAddressController().setDropoffAddress(destination);
        }
    }

    /**
     * Shows the cancel confirmation after the fee details arrive. The fee explanation is the
     * message, or an empty string when the reply, its cancellation or the explanation is null.
     */
    protected class CancelFeeResponseListener implements ResponseListener<CancellationDetailsResponse> {
        @Override
        public void onResponse(CancellationDetailsResponse response) {
            hideProgressLayout2();
            getRequestLogger().logCancellationDetailsResponse(response);
            setProposalVisible(true);
            String feeExplanation = (response != null && response.getCancellation() != null && response.getCancellation().getFeeExplanation() != null) ? response.getCancellation().getFeeExplanation() : "";
            // The standard cancel title is used only when a cancellation exists and its fee
            // explanation is empty. For example, an explanation of "Fee applies" gives an empty
            // title with that text as the message, while an empty explanation gives the standard
            // title with an empty message. A null reply leaves both empty.
            String title = (response != null && response.getCancellation() != null && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())) ? getResources().getString(tcl.lyon.R.string.cancel_ride_dialog_title) : "";
            // Yes resets or cancels the ride. No only re-enables the bottom buttons, which were
            // disabled while the request was running. The dialog is kept in cancelRideDialog.
            cancelRideDialog22 = DialogUtils.showTitledDialog(MapActivity.this, title, feeExplanation,
                    getString(tcl.lyon.R.string.yes), (dialog, which) -> resetOrCancelRide(),
                    getString(tcl.lyon.R.string.no), (dialog, which) -> getBottomButtonsController().setButtonsEnabled(true),
                    false);
        }
    }

    /**
     * Fetches the city's feature toggles again and stores them where the screen reads them; a
     * failure is only logged and the toggles stored before stay.
     */
    private void reloadForCity(Long cityId) {
        logger2.debug("reloadForCity: " + cityId);
        new via.rider.frontend.request.FeatureToggleRequest(getCredentials(), cityId, getClientDetails(), null,
                response -> featureToggleRepository.save(response),
                error -> logger2.warning("reloadForCity: feature toggles failed: " + error.getMessage())).send();
    }

    /**
     * The email verification announcement that welcomes a new rider was closed: it counts as the
     * welcome shown, so it is not offered again.
     */
    private void onWelcomeMessageClosed() {
        logger2.debug("WELCOME_MESSAGE, welcome closed");
        credentialsRepository.setWelcomeMessageShown(true);
    }

    /**
     * The entry dialogs are done: the rider goes on with the map, whose top views take taps again.
     */
    private void proceedAfterWelcome() {
        logger2.debug("WELCOME_MESSAGE, proceed after welcome");
        enableTopViewClicks();
    }

    /**
     * Takes the welcome message off the screen, and out of the dialogs waiting to be shown, e.g.
     * once the ride has begun; the dialogs queued after it come up as usual.
     */
    private void dismissWelcomeDialog() {
        for (ProposalView dialog : new ArrayList<>(getDialogQueue())) {
            if (dialog instanceof WelcomeMessageDialog) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    getDialogQueue().remove(dialog);
                }
            }
        }
    }

    /**
     * Shows the API error's message (or the generic server error) in a dialog whose button runs
     * the listener, and returns it; an auth error signs the rider out instead and gives null, as
     * does a finishing screen.
     */
    public ProposalView showApiErrorDialog(APIError error, DialogInterface.OnClickListener listener) {
        if (error instanceof AuthError) {
            AuthErrorHandler.handle(this, (AuthError) error);
            return null;
        }
        String message = error != null ? error.getMessage() : null;
        return DialogUtils.showMessageWithButton(this, TextUtils.isEmpty(message) ? getString(R.string.error_server) : message, listener);
    }

    /**
     * Signs the rider out, as the confirmed logout from the menu does: the session ends on the
     * server and on this device, then the ride data is cleared and the app starts over.
     */
    private void logout() {
        SessionManager.getInstance().logout();
        clearRideData();
    }

    /**
     * The rider chose another persona: the account (whose payment methods go with the persona) is
     * fetched again and the profile-payment row shows it.
     */
    private void reloadPersonaData() {
        refreshAccount(new RequestFailureInvestigation(MapActivity.class, "reloadPersonaData"), response -> {
            if (response != null) {
                showProfilePaymentView(false);
            }
        });
    }

    /**
     * The toolbar's WAV toggle follows the rider's profile.
     */
    private void applyRiderProfile(via.rider.frontend.account.AccountCreateRequest profile) {
        if (profile != null && toolbarController != null) {
            toolbarController.setWavChecked(profile.isWavRequired());
        }
    }

    /**
     * The profile-payment row is shown for a rider who rides on a persona (profile).
     */
    private void setupProfileFeatures(via.rider.frontend.account.AccountCreateRequest profile) {
        bookingController.updateProfilePayment(profile != null && profile.getPersonaId() != null, false, false);
    }

    /**
     * The side menu shows the rider's name.
     */
    private void updateMenuProfile(via.rider.frontend.account.AccountCreateRequest profile) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(tcl.lyon.R.id.left_drawer);
        if (fragment instanceof NavigationDrawerFragment) {
            ((NavigationDrawerFragment) fragment).setRiderName(ObjectUtils.resolveOrNull(() -> profile.getName().getFullName()));
        }
    }

    /**
     * The reports sent about this rider carry the profile's persona and WAV need.
     */
    private void updateAnalyticsProfile(via.rider.frontend.account.AccountCreateRequest profile) {
        if (profile == null) {
            return;
        }
        ExceptionHandlerWrapper wrapper = ViaRiderApplication.getInstance().getExceptionHandler();
        // the reports take longs and strings only; a rider without a persona has none to report
        if (profile.getPersonaId() != null) {
            wrapper.setUserData("persona_id", profile.getPersonaId());
        }
        wrapper.setUserData("wav_required", String.valueOf(profile.isWavRequired()));
    }

    /**
     * Registers the rider's id with the tracking services this app reports to.
     */
    private void setRiderId(Long riderId) {
        if (riderId != null && AppConfig.trackingFlags.isLeanplumEnabled()) {
            Leanplum.setUserId(String.valueOf(riderId));
        }
    }

    /**
     * The side menu shows the rider's ride-credit balance.
     */
    private void setBalanceText(String balanceText) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(tcl.lyon.R.id.left_drawer);
        if (fragment instanceof NavigationDrawerFragment) {
            ((NavigationDrawerFragment) fragment).setBalanceText(balanceText);
        }
    }

    /**
     * Shows the ride's fare meter text in a dialog; nothing without a text.
     */
    private void showPersonalMeterInfo(via.rider.frontend.booking.ride.PersonalMeter personalMeter) {
        if (personalMeter != null && !TextUtils.isEmpty(personalMeter.getText())) {
            DialogUtils.showMessage(this, personalMeter.getText());
        }
    }

    /**
     * The rider's WAV details (see getWavInfo2) in the form the WAV button takes; null when unknown.
     */
    private WavInfo getWavInfo() {
        ResponseSnapshot snapshot = getWavInfo2();
        return snapshot != null ? new WavInfo(snapshot.getWavTitle(), snapshot.isWav()) : null;
    }

    /**
     * The rider's settings changed: the menu is drawn again with them.
     */
    private void onSettingsUpdated() {
        bookingController.setMenuItems(getConfigurationProvider().getMenuItemList(), false, true);
    }

    /**
     * The height of the trip support button while it is shown, else 0.
     */
    private int getSupportButtonHeight() {
        return tripSupportButton != null && tripSupportButton.getVisibility() == View.VISIBLE ? tripSupportButton.getHeight() : 0;
    }

    /**
     * Opens the screen where the rider invites friends to ride (shares the app).
     */
    private void shareApp() {
        launchActivity(new Intent(this, SpreadTheLoveActivity.class));
    }

    /**
     * Handles a failed enjoy-the-ride strings request by hiding progress, logging the error with
     * its class and showing it in a dialog with no follow-up action.
     */
    private class EnjoyTheRideStringsErrorListener22 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getRequestLogger().logEnjoyTheRideStringsError(error);
            try {
                throw error;
            } catch (APIError e) {
                logger2.error("OnGetEnjoyTheRideScreenStringsError APIError: "
                        + e.getClass().toString() + ": " + e.getMessage());
                showError(e, (DialogInterface.OnClickListener) null);
            }
        }

        private EnjoyTheRideStringsErrorListener22(Activity activity) {}
    }

    /**
     * Completes a ride request, either from the server or from a repacked prescheduled validation
     * reply. bookingPending is cleared and the current dialog removed before the proposals are
     * shown.
     */
    protected class RideRequestedResponseListener implements ResponseListener<AccountInfoResponse> {
        @Override
        public void onResponse(AccountInfoResponse response) {
            String tempString;
            bookingPending = false;
            logger2.debug("BOOK_FLOW, Enable top view clicks 3");
            setCurrentDialog(null);

            Map<String, String> analyticData = bookingState.getAnalyticsProperties();
            // The reply's uuid is added to the analytics properties only when it is non-empty.
            if (!TextUtils.isEmpty(response.getUUID())) {
                analyticData.put("uuid", response.getUUID());
            }
            logRideRequestedAnalytics(analyticData, dropoffLatLng);
            handleProposalsResponse(response, "");
            rideOptionsController.setPassengersVisibility(featureToggleRepository.isPlusOneTypesEnabled() ? View.VISIBLE : View.GONE);
            hideProgressLayout2();

            if (mapFragment != null)
                mapFragment.setInteractionEnabled(true);

            // The addresses are refreshed from the origin and destination names stored when the
            // proposal was requested, not from what the address fields show now.
            tempString = originName;
            String tempDest = destinationForProposal;

            updateAddresses(tempString, tempDest);

            // After a successful request no heartbeat is marked as required, dropoff padding is
            // flagged for reset, and the ride state moves to REQUESTED_RIDE with bookingPending2
            // cleared last.
            heartbeatRequired = false;
            getRequestLogger().logRideRequestResponse(response);
            dropoffPaddingReset = true;
            updateProposalControllerState(false);

            rideState = RideState.REQUESTED_RIDE;
            bookingPending2 = false;
        }
    }

    /**
     * Handles a failed ride-feedback request. Auth errors go to the auth handler. Other errors
     * show a dialog whose dismissal resets the no-driver dialog if it is still on screen.
     */
    private class RideFeedbackResponseListener2_22 implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (APIError e) {
                showError(e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (noDriverDialog != null && noDriverDialog.isShowing()) {
                            noDriverDialog.resetState();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles ride-feedback details. The no-driver dialog is dismissed unless the activity is
     * finishing.
     */
    private class RideFeedbackResponseListener22 implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            if (!isFinishing() && noDriverDialog != null && noDriverDialog.isShowing()) {
                noDriverDialog.dismiss();
            }

            // With no feedback text, the account is refreshed at once. With text, the rider
            // sees it first and the refresh runs when the alert is dismissed. Each refresh is tagged
            // with its calling class and a label for tracing failures.
            if (response.getFeedbackText() == null || TextUtils.isEmpty(response.getFeedbackText())) {
                refreshAccount(new RequestFailureInvestigation(RideFeedbackResponseListener22.class,
                        "OnRideFeedbackDetailsResponse::else"));
            } else {
                DialogUtils.showMessageWithButton(MapActivity.this,
                        response.getFeedbackText(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reported under this click listener's own class
                                refreshAccount(new RequestFailureInvestigation(this.getClass(),
                                        "OnRideFeedbackDetailsResponse::showAlertDialog"));
                            }
                        });
            }
        }
    }

    /**
     * Handles a details reply by logging it as an enjoy-the-ride strings response and hiding
     * progress. Nothing in the reply changes screen state here.
     */
    private class ProposalResponseListener22 implements ResponseListener<DetailsResponse> {

        @Override
        public void onResponse(DetailsResponse response) {
            getRequestLogger().logEnjoyTheRideStringsResponse(response);
            hideProgressLayout2();
        }
    }

    // ---- members the pieces call that no piece declares ----

    /** The state of the rider's ride as this screen shows it. */
    protected RideState rideState = RideState.NONE;

    /** The ride state the screen was opened with (RIDER_STATUS_EXTRA), NONE without one. */
    protected RideState riderStatus = RideState.NONE;

    /** The ride state the last heartbeat reported, NONE once a ride has finished. */
    protected RideState currentRideState = RideState.NONE;

    public PickupDropoffPresenter getPickupDropoffPresenter() {
        return getAddressController();
    }

    public void updateMapPadding(int extraTopPadding) {
        updateMapPaddings(extraTopPadding);
    }

    public void updateMapPadding() {
        updateMapPaddings(0);
    }

    /** True once the map controller exists and its map is ready. */
    public boolean isMapReady() {
        return getMapController() != null && getMapController().isMapReady();
    }

    public InRideController getInRideController() {
        return inRideController;
    }

    public PickupDropoffPresenter getPickupDropoffController() {
        return getAddressController();
    }

    public RideStatusController getRideStatusController() {
        return rideStatusController;
    }

    /** Sends one heartbeat at once instead of waiting for the next cycle. */
    void sendExtraHeartbeat() {
        onSingleHeartbeat();
    }
}
