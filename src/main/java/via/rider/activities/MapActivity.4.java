/*
 * Drives the rider's map screen through booking: it lays out the map around the address and
 * bottom-button views, reacts to camera movement, sends ride and driver-call requests, and shows
 * credit and expired-proposal dialogs. Several controllers are built lazily from views the first
 * time their getters run, so a getter's first call must come after the layout, and for the bottom
 * buttons after bookingController, exists. Camera callbacks lock the pickup and dropoff views and
 * buttons while the map moves, and unlock top-view clicks when it settles. Network results arrive
 * on listeners that always hide the progress layout before showing results or errors.
 */
package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.AddressLookup;
import via.rider.callbacks.RouteLoadCallback;
import via.rider.callbacks.map.BoundsListener;
import via.rider.components.CustomButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDialog;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.ticket.TicketViewModel;
import via.rider.controllers.ActionBarController;
import via.rider.controllers.BookingController;
import via.rider.controllers.BookingController2;
import via.rider.controllers.BookingController3;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalController;
import via.rider.dialog.ErrorDialog;
import via.rider.dialog.PassengerDialog;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.DriverCallEvent;
import via.rider.eventbus.event.ProposalAcceptedEvent2;
import via.rider.fragments.SuggestionsFragment;
import via.rider.frontend.entity.auth.BookingRequest;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.servicearea.PaymentMethodMap;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.DriverCallRequest;
import via.rider.frontend.request.RideRequest;
import via.rider.frontend.request.RideRequestSender;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.RiderStateManager;
import via.rider.model.LocationSelectionState;
import via.rider.model.RecentExpenseCode;
import via.rider.model.UserHelpInfo;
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
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.BookingErrorHandler;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtil;

/**
 * Map activity holding booking, address and proposal state; most flags are read and set by the
 * booking flow in this class and its subclasses.
 */
public class MapActivity extends AddressSearchActivity implements RouteLoadCallback, SuggestionsFragment.FragmentListener,
		AddressLookup, BoundsListener, ActivityCallback {

	/**
	 * Logger shared by this class and its subclasses.
	 */
	protected static final ViaLogger logger2 = ViaLogger.getLogger(MapActivity.class);

	protected BookingController3 bookingController;
	protected BookingController bottomSheetController;
	protected TextView etaTextView;
	private TextView infoTextView;
	protected PassengersBubble passengersBubble;
	protected View contentView;

	protected ActionBarController bottomSheetController3;
	protected InRideLocationButton inRideLocationButton;

	protected List<View> overlayViews;
	protected String currentRideId;
	protected Integer pendingFeedbackType;

	protected UserHelpInfoRepository userHelpInfoRepository;
	protected PaymentMethodMap currentRide;
	protected ABTestingRepository abTestingRepository;
	TravelReasonRepository travelReasonRepository;
	RideFeedbackRepository rideFeedbackRepository;

	/**
	 * Starts empty, so nothing is pending until a value is set.
	 */
	private Optional<String> pendingAnnouncementText = Optional.empty();

	private boolean areViewsDisabled = false;
	protected boolean topViewClickable = false;
	protected boolean bookingActive = false;
	private RelativeLayout rideFlowLayout;
	private via.rider.controllers.routetask.ProposalController bannerController;
	private TicketViewModel concessionController;
	private EmailVerificationRepository emailVerificationRepository;
	protected RideProposalRepository rideProposalRepository;
	protected PricingBreakdownRepository pricingBreakdownRepository;

	private RideCounterRepository rideCounterRepository;
	private RecentExpenseCodeRepository recentExpenseCodeRepository;
	private ProposalController expenseCodeMandatoryController;
	private boolean autoZoomPending;
	private LastFeedbackRepository lastFeedbackRepository;
	private LastProposalInfoRepository lastProposalInfoRepository;
	private AppsFlyerEventsRepository appsFlyerEventsRepository;
	private RateRepository rateRepository;
	private ZoomTrackingRepository zoomTrackingRepository;
	private RiderStateManager riderStateManager;

	Handler heartbeatHandler;

	protected PickupDropoffController rideProposalController;
	protected PickupDropoffPresenter pickupDropoffController;

	protected boolean bookingInProgress = false;
	protected boolean bookingInProgress2 = false;

	protected BookingController2 proposalController;
	protected View mapOverlayView;
	protected boolean destinationMarkerVisible = false;

	/**
	 * Selects which address getActiveAddress returns; it starts at pickup.
	 */
	private LocationSelectionState addressType = LocationSelectionState.PICKUP;

	public boolean isMapEnabled = true;
	private boolean autocompleteZoomMode = false;
	private ImageView bottomMarkerImage;
	private AnimationDrawable loadingAnimation;

	private boolean dropoffEnabled = false;
	private boolean bookingStarted = false;
	protected boolean heartbeatRequired = false;

	protected boolean confirmButtonDisabled;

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

	protected String pickupAddress;
	protected String destinationAddress;
	/**
	 * Always the US currency code, whatever the device locale.
	 */
	String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();

	RideRequest pendingRequest;
	private PassengerDialog proposalDialog;
	private boolean heartbeatStarted = false;
	private String bookingPickupHeader;
	private String bookingEtaHeader;
	private String destinationFavoriteLabel = "N/A";

	private ErrorDialog boardingPassDialog;

	protected ViaDialog messageDialog;
	protected ViaDialog proposalExpiredDialog;

	/**
	 * Shows at most one credit prompt, based on the finished-ride count, the waive threshold and
	 * the credit balance. A threshold of 0 turns off both prompts, and an active subscription
	 * skips them too. The current balance is always saved as the last balance at the end, so the
	 * next call compares against it.
	 */
	protected void showBuyRideCreditDialog() {
		AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataHolder().getAccountResponse();
		if (accountResponse != null) {
			Optional<BookingRequest> credentials = credentialsProvider.getCredentials();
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
					if (getAppConfig().isRideCreditEnabled()) {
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
					if (getAppConfig().isRideCreditEnabled()) {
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
		if (expenseCodeMandatoryController == null) {
			expenseCodeMandatoryController = new ProposalController(this, (ExpenseCodeMandatoryView) findViewById(R.id.expenseCodeMandatoryView));
		}

		return expenseCodeMandatoryController;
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
		bookingController.configure(false, false, false);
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
		updateMapControls2(false);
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

		if (bookingController != null) {
			return topInset + bookingController.getTopInset();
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

		if (bookingController != null) {
			return topInset + bookingController.getBottomInset();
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

			return getAddressController().getDropoffViewHeight2() + bottomSheetController.getBottomPadding() +
					getMapTopInset();
		} else {
			return getAddressController().getPickupViewHeight2() + getMapTopInset();
		}
	}

	/**
	 * Created once. The first call needs bookingController and the accepted-proposal controller,
	 * because their inset and buttons are read only then.
	 */
	public PickupDropoffController getBottomButtonsController() {
		if (rideProposalController == null) {
			rideProposalController = new PickupDropoffController(((CustomButton) findViewById(R.id.pick_up_button)),
					((CustomButton) findViewById(R.id.drop_off_button)),
					((CustomButton) findViewById(R.id.confirm_proposal_button)), bookingController.getButtonsInset(),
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
		withCredentials(new ActionCallback<BookingRequest>() {

			@Override
			public void call(BookingRequest credentials) {
				new RideRequestSender(credentials, getRequestContext(), (Long) rideStatusHolder.getRideId().orElse(null), getRequestSource(), getRideRequestData(), new CancelFeeResponseListener(), new RideErrorListener2()).send();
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
			hideRideProgress();
			hideProgressLayout2();
			enableProposalClicks(true);
			getErrorReporter().report(error);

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
				showErrorDialog(apiError, new DialogInterface.OnClickListener() {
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
						currentRide = null;
						bookingInProgress = false;
						logger2.debug("BOOK_FLOW, confirmProposalExpired: hideCancelProposalButton");
						cancelBooking();
					}, false);
		}
	}

	/**
	 * Each repository is dropped only if it was set. The heartbeat is then stopped and the booking
	 * error state reset, even when the repositories were already null.
	 */
	protected void clearRideRepositories2() {
		if (rideCounterRepository != null) {
			rideCounterRepository.drop();
		}
		if (credentialsProvider != null) {
			credentialsProvider.drop();
		}
		if (sessionRepository != null) {
			sessionRepository.drop();
		}

		if (rideStatusHolder != null) {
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
		proposalController.cancel();
	}

	/**
	 * A ride is in progress exactly when the ride status holder has a ride id.
	 */
	protected boolean isDuringRide() {
		Optional rideId = rideStatusHolder.getRideId();
		logger2.debug("BOOK_FLOW, isDuringRide = " + rideId.isPresent());
		return rideId.isPresent();
	}

	/**
	 * Looks up the service area under the current camera target; the map controller must exist.
	 */
	protected PaymentMethodMap getServiceAreaAtCamera() {
		LatLng cameraTarget = getMapController().getCameraTarget();
		logger2.debug("getServicePolygonOnCameraLocation cameraTarget=" + cameraTarget);
		return findServiceArea(cameraTarget);
	}

	/**
	 * Returns null until googleMap is available, then builds the controller once.
	 */
	public via.rider.controllers.routetask.ProposalController getMapMarkerController() {
		if (bannerController == null && googleMap != null) {
			bannerController = new via.rider.controllers.routetask.ProposalController(this, googleMap);
		}
		return bannerController;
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
		if (proposalController != null) {
			proposalController.reset();
		}
	}

	/**
	 * Returns null while addressSource is null. Once built, the same presenter is reused.
	 */
	public PickupDropoffPresenter getAddressController() {
		if (pickupDropoffController == null && addressSource != null) {
			pickupDropoffController = new PickupDropoffPresenter(
					(PickupDropoffAddressView) findViewById(R.id.pickupDropoffView),
					addressSource);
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
		acceptProposal();
		if (event.getExpenseCode() != null) {
			// The code is saved with the route only when the proposal's origin and destination and
			// bottomSheetController3 are all present.
			if (proposalController != null && proposalController.getOrigin() != null
					&& proposalController.getDestination() != null && bottomSheetController3 != null) {
				logger2.debug("EXPENSE_CODE, save recent expense code");
				recentExpenseCodeRepository.save(new RecentExpenseCode(proposalController.getOrigin(),
						proposalController.getDestination(), event.getExpenseCode(), event.getDescription()));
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
		withCredentials(new ActionCallback<BookingRequest>() {

			@Override
			public void call(BookingRequest credentials) {
				showProgressLayout();
				new DriverCallRequest(credentials, getRequestContext(), getRequestSource(), new ResponseListener<DriverCallResponse>() {
					@Override
					public void onResponse(DriverCallResponse response) {
						hideProgressLayout2();
						// A null response only hides the progress layout.
						if (response != null) {
							showDriverCallInfo(response.getDriverCallInfo());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(APIError error) {
						hideProgressLayout2();
						showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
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

}
