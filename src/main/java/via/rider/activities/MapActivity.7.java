/*
 * Runs the rider's main map screen. onCreate builds repositories, controllers and views, registers
 * each controller with the ride event router, and then starts the router so those controllers
 * receive ride events. The starting state comes from intent extras: a searching-for-driver status
 * opens the driver search flow at once, otherwise saved state is restored, and at most one
 * one-time message is taken from the intent. When online, it shows the progress overlay and
 * requests the enjoy-the-ride strings, and the nested listeners pass the answer or error to the
 * router. onDestroy clears the router and releases the toolbar, ride and proposal controllers.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import com.google.android.gms.location.LocationCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.pp.walking.WalkingRouteData;
import via.rider.activities.pp.walking.WalkingRouteService;
import via.rider.components.ActionBarHelper;
import via.rider.components.CustomButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.SingleClickListener;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.InRideView;
import via.rider.components.map.MarkerView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.support.TripSupportButton;
import via.rider.components.ticket.TicketToggleButton;
import via.rider.components.ticket.TicketViewModel;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.InRideController;
import via.rider.controllers.MarkersController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.RideStatusController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.eventbus.event.CurrentLocationButtonClickEvent;
import via.rider.eventbus.event.DropoffMarkerClickEvent;
import via.rider.eventbus.event.ProposalSheetState;
import via.rider.eventbus.event.SupportButtonClickEvent;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.GetEnjoyTheRideStringsRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.listeners.BottomSheetCallback;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.managers.AppRuntimeConfig;
import via.rider.config.PaymentMethodStore;
import via.rider.config.PlusOneConcessionManager;
import via.rider.config.RideFlags;
import via.rider.config.SharingConfigLoader;
import via.rider.model.AddressType;
import via.rider.model.BookingState;
import via.rider.model.LocationButtonType;
import via.rider.model.LocationSelectionState;
import via.rider.model.RideState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AccountResponseRepository;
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
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.tracking.radar.RadarTracker;
import via.rider.util.AppVersionInfo;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHandler;
import via.rider.util.WavToggleHelper;
import via.rider.util.address.provider.AddressTextProvider;

/**
 * Extends the address search screen and serves as its own route-load, suggestions-fragment,
 * address-lookup, bounds and activity callback. Most fields are assigned only inside onCreate, so
 * any code that runs before onCreate reaches an assignment sees that field as null.
 */
public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener, AddressLookup, BoundsListener, ActivityCallback {

	/**
	 * A single static logger for the class, protected so subclasses log under the same tag.
	 */
	protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

	// top toolbar
	protected ToolbarController toolbarController;
	protected RideStatusController rideStatusController;
	/**
	 * Created in onCreate and released in onDestroy; the book button reads isLoading on it so that
	 * a confirm cannot start while a proposal is still loading.
	 */
	protected ProposalController proposalController;

	/**
	 * Created in onCreate with the no-argument constructor, so it binds to the looper of the
	 * thread running onCreate, which is the main thread.
	 */
	Handler heartbeatHandler;

	/**
	 * Read through getAcceptedProposalController(); whether its sheet is expanded decides how the
	 * drawer toggles and how the current-location zoom runs.
	 */
	protected AcceptedProposalController acceptedProposalController;
	/**
	 * Inflated in onCreate with no parent view; etaTextView, taxiHatLayout and clockIcon are all
	 * looked up inside this bubble.
	 */
	protected View pickupEtaBubble;
	protected PickupDropoffController pickupDropoffController;
	protected TextView etaTextView;
	protected InRideController inRideController;
	protected PricingBreakdownRepository pricingBreakdownRepository;
	protected InRideLocationButton inRideLocationButton;
	protected MarkersController markersController;
	protected ABTestingRepository abTestingRepository;
	protected View dropoffEtaBubble;
	protected BottomButtonsController bottomButtonsController;
	protected RideProposalRepository rideProposalRepository;
	private TextView dropoffEtaText;
	private ResizableViewController resizableViewController;
	protected UserHelpInfoRepository userHelpInfoRepository;
	private RideCounterRepository rideCounterRepository;
	protected PassengersBubble passengersBubble;
	private ZoomTrackingRepository zoomTrackingRepository;
	private EmailVerificationRepository emailVerificationRepository;
	private AppsFlyerEventsRepository appsFlyerEventsRepository;
	private RateRepository rateRepository;
	private LastFeedbackRepository lastFeedbackRepository;
	RideFeedbackRepository rideFeedbackRepository;
	private RecentExpenseCodeRepository recentExpenseCodeRepository;
	private LastProposalInfoRepository lastProposalInfoRepository;
	private AnnouncementDialog announcementDialog;
	private PlusOneConcessionManager passengerChangeStore;
	TravelReasonRepository travelReasonRepository;

	/**
	 * Holds only progressLayout, captured at the moment the list is built in onCreate.
	 */
	protected List<View> overlayViews;

	private RelativeLayout taxiHatLayout;
	private ImageView clockIcon;
	private View mapShadow;
	private GenericBottomSheetView genericBottomSheet;
	private TripSupportButton tripSupportButton;
	private TicketToggleButton ticketToggleButton;
	private TicketViewModel ticketViewModel;
	protected String destinationAddress;
	private ImageView markerLoaderImage;
	protected String currentAddress;
	/**
	 * Starts as null; in the searching-for-driver path it is replaced by the value that
	 * rideProposalRepository.updateProposalId returns before the search screen opens.
	 */
	protected Long proposalId;
	double distance;
	RideRequest rideRequest;
	private String pickupLabel;
	private String dropoffLabel;
	private String pickupDescription;
	private String dropoffDescription;
	protected Integer passengerCount;
	protected ViaDrawerLayout drawerLayout;
	private WalkingRouteService walkingRouteService;
	protected ActionBarHelper drawerToggle;

	private ZendeskSupportActionsController zendeskActionsController;

	private LocationCallback locationCallback;
	private boolean hasPendingLoad;
	private PermissionHandler permissionHandler = new PermissionHandler();
	/**
	 * These three Optionals begin empty, and at most one of them is filled from the intent per
	 * onCreate because the extras are checked in an else-if chain.
	 */
	private Optional<Announcement> announcement = Optional.empty();
	private Optional<String> welcomeMessage = Optional.empty();
	private Optional<String> messageToRider = Optional.empty();
	protected boolean stateRestored = false;
	protected boolean proposalShown = false;
	/**
	 * Created eagerly with the field, and marked active in onCreate when the runtime flag is
	 * enabled.
	 */
	protected BookingState bookingState = new BookingState();
	protected boolean batteryModePromptShown = false;
	/**
	 * Starts as COLLAPSE, and onCreate sets it to COLLAPSE again after setup.
	 */
	private ProposalSheetState bottomSheetState = ProposalSheetState.COLLAPSE;

	/**
	 * Reads the address controller each time it is called, so it always returns the current pickup
	 * or dropoff text; any other address type returns null.
	 */
	private AddressTextProvider addressTextProvider = new AddressTextProvider() {
		@Override
		public String getAddressText(AddressType type) {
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
	private View.OnClickListener bookButtonClickListener = view -> {
		// The connectivity check comes first, so offline taps only show the dialog and neither
		// cancel nor confirm runs.
		if (!ConnectivityUtils.isConnected(this)) {
			DialogUtils.showNoConnectionDialog(this);
			return;
		}
		// In edit mode the tap cancels the booking flow; otherwise it confirms only when no
		// proposal is loading, so repeated taps during a load do nothing.
		if (toolbarController.isInEditMode()) {
			cancelBookingFlow();
		} else if (!proposalController.isLoading()) {
			confirmBooking();
		}
	};

	/**
	 * A no-argument callback with a single method, for passing a plain action.
	 */
	public interface SimpleCallback {
		void method();
	}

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
		genericBottomSheet = (GenericBottomSheetView) findViewById(tcl.lyon.R.id.bsGenericBottomSheet);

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
		ticketToggleButton.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				MapActivity.this.toggleTicket();
			}
		});

		if (AppRuntimeConfig.Flags.isEnabled()) {
			if (null != bookingState) {
				bookingState.setActive(true);
			}
		}
		rideFeedbackRepository = new RideFeedbackRepository(this);
		// restoreState runs here and runs again in the non-searching branch further down.
		restoreState();

		// The one-off location tracking runs only when credentials exist and the last login email
		// is non-empty; the user id is the credential id turned into a string.
		if (credentialsRepository != null && credentialsRepository.getCredentials().isPresent() && loginEmailRepository != null && !TextUtils.isEmpty(loginEmailRepository.getLastLoginEmail())) {
			String userId = String.valueOf(credentialsRepository.getCredentials().get().getId());
			new RadarTracker(this).trackOnce(this, userId, AppVersionInfo.getVersion(this));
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

		bindListeners();

		// The helper is installed as the drawer listener with its indicator turned off, so only
		// the toolbar menu button opens and closes the drawer.
		drawerToggle = new ActionBarHelper(this, drawerLayout, tcl.lyon.R.string.drawer_open, tcl.lyon.R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.setDrawerIndicatorEnabled(false);

		resizableViewController = new ResizableViewController(infoViewsContainer, (RelativeLayout) findViewById(tcl.lyon.R.id.rlResizableView));

		// Every controller registered with the ride event router receives events once
		// getRideEventRouter().start() is called near the end of onCreate.
		getRideEventRouter().register(resizableViewController);

		proposalController = new ProposalController(this, (SuggestedProposalView) findViewById(tcl.lyon.R.id.describe_proposal_layout));

		// The payment method store gets the proposal controller right after it is created, before
		// the controller is registered with the router.
		PaymentMethodStore.getInstance().withController(proposalController);

		getRideEventRouter().register(proposalController);
		getRideEventRouter().register(getRideInfoController());

		AcceptedProposalView acceptedProposalView = (AcceptedProposalView) findViewById(tcl.lyon.R.id.accepted_proposal_layout);

		acceptedProposalController = new AcceptedProposalController(acceptedProposalView, findViewById(tcl.lyon.R.id.ivWfrSupportCenterBtn));
		getRideEventRouter().register(getAcceptedProposalController());

		initDropoffSuggestions();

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

		inRideLocationButton = (InRideLocationButton) findViewById(tcl.lyon.R.id.ivInRideLocation);

		inRideLocationButton.setButtonType(LocationButtonType.CURRENT_CAR_LOCATION);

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

			openSearchForDriver(proposalId, rideSupplier, batteryModePromptShown, false, true, true);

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
			welcomeMessage = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
			getIntent().removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
		} else if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
			messageToRider = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
			getIntent().removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
		}

		pickupDropoffController = new PickupDropoffController(
				(PickupDropoffAddressView) findViewById(tcl.lyon.R.id.pickupDropoffView),
				addressViewListener);

		// The address controller is registered only after the pickup and dropoff controller has
		// been built with addressViewListener.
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

		// Setup starts with pickup selection, in both the selection state and the address
		// controller.
		setLocationSelectionState(LocationSelectionState.PICKUP);
		getAddressController().setAddressType(AddressType.PICKUP);

		// When offline, only the dialog appears and the progress overlay is never shown; when
		// online, the overlay stays up until one of the two enjoy-the-ride listeners hides it.
		if (!ConnectivityUtils.isConnected(this)) {
			LOGGER.debug("1CLICK_STEP2, not connected");
			DialogUtils.showNoConnectionDialog((Activity) this, (DialogInterface.OnClickListener) null);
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

		toolbarController.setRightClickListener(bookButtonClickListener);

		LOGGER.debug("RIDER_PROFILE, set cached account response");
		// The cached account response is put into the account manager before the profile payment
		// view is set hidden and disabled.
		AccountResponse accountResponse = new AccountResponseRepository(this).getAccountResponse();

		ViaRiderApplication.getInstance().getAccountManager().setAccountResponse(accountResponse);
		showProfilePaymentView(false);
		setProfilePaymentEnabled(false);

		taxiHatLayout = (RelativeLayout) pickupEtaBubble.findViewById(tcl.lyon.R.id.rlTaxiHat);
		clockIcon = (ImageView) pickupEtaBubble.findViewById(tcl.lyon.R.id.ivClockIcon);

		toolbarController.setTaxiIndicatorVisibility(isTaxiMode() ? View.VISIBLE : View.GONE);
		bottomSheetState = ProposalSheetState.COLLAPSE;

		walkingRouteService = ViewModelProviders.of(this)
				.get(WalkingRouteService.class);

		// The observers use the activity as lifecycle owner; if there is no ride controller, each
		// route update is logged and then dropped, and the dropoff update also carries the whole
		// route data.
		WalkingRouteData walkingRoutes = walkingRouteService.getRoutes();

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
		passengerChangeStore.setConcessions(null);

		// Plus-one types are requested at launch only when the runtime config asks for it.
		if (runtimeConfig.isCallPlusOneTypesOnLaunch()) {
			requestPlusOneTypes();
		}

		toolbarController.setWavClickListener((clickedView) -> {
			RiderProfile profile = ViaRiderApplication.getInstance().getAccountManager().getAccountResponse().getRiderAccount().getRiderProfile();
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
							hideProgressLayout();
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
			getAcceptedProposalController().setState(4, new BottomSheetCallback() {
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
	protected class CancelRideErrorListener implements ErrorListener {

		@Override
		public void onErrorResponse(APIError error) {
			getRideEventRouter().onCancelRideError(error);
			hideProgressLayout();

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
			passengerChangeStore.setConcessions(null);
			markersController.setMarkerMode(1);
		}
	}

	private class EnjoyTheRideStringsErrorListener implements ErrorListener {
		private EnjoyTheRideStringsErrorListener(Activity activity) {

		}

		@Override
		public void onErrorResponse(APIError error) {

			// Hides the overlay shown before the request, then passes the error to the router.
			hideProgressLayout();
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
			hideProgressLayout();
		}
	}
}
