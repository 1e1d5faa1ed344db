package via.rider.frontend.account;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.concession.ConcessionToggle;
import via.rider.frontend.ride.splash.SplashMetaData;
import via.rider.frontend.ride.model.prescheduled.DisplayStatusInfo;
import via.rider.frontend.ride.model.prescheduled.NextRidesVisibleTab;

/**
 * Config apps model.
 */
public class AppConfig {
    /**
     * Primitive boolean flags default to false when their key is absent, so a missing flag reads
     * as disabled.
     */
    private final boolean mSwapFirstLastNames;
    private final boolean mEnableCredentialsAutofill;
    private final SplashMetaData mSplashMetaData;
    private final boolean mDisplayWAVToggleInMap;
    private final boolean mIsWebPaymentProcessor;
    private final ConcessionToggle mConcessionToggle;
    /**
     * The lists and the Long are taken as given, with no copy or empty default, so each may be
     * null when the key is absent.
     */
    private final List<ApiConfig> mApiConfigList;
    private final Long mTimeSinceLastHeartbeatInSeconds;
    private final List<DisplayStatusInfo> mDisplayStatusInfoList;
    private final List<NextRidesVisibleTab> mNextRidesVisibleTabs;

    /**
     * Constructor for a valid {@link AppConfig} object.
     *
     * @param swapFirstLastNames              should the order of the user's names be swapped.
     * @param enableCredentialsAutofill       should user's credentials autofill be enabled.
     * @param splashMetaData                  the splash metadata, may be null.
     * @param displayWAVToggleInMap           should the toggle for wheelchair accessible vehicle types display in the map.
     * @param isWebPaymentProcessor           whether the web payment processor is used.
     * @param concessionToggle                the concession toggle.
     * @param apis                            contains APIs and their properties.
     * @param timeSinceLastHeartbeatInSeconds time since the last heartbeat, in seconds.
     * @param displayStatusInfoList           List of {@link DisplayStatusInfo} for prescheduled rides
     * @param nextRidesVisibleTabs            the tabs of next rides that are visible
     */
    @JsonCreator
    public AppConfig(@JsonProperty("swap_first_last_names") final boolean swapFirstLastNames,
                     @JsonProperty("autofill_details_signup_android") final boolean enableCredentialsAutofill,
                     @JsonProperty("splash_metadata") @Nullable final SplashMetaData splashMetaData,
                     @JsonProperty("display_wav_toggle_in_map") final boolean displayWAVToggleInMap,
                     @JsonProperty("isWebPaymentProcessor") final boolean isWebPaymentProcessor,
                     @JsonProperty("concession_toggle") final ConcessionToggle concessionToggle,
                     @JsonProperty("apis") final List<ApiConfig> apis,
                     @JsonProperty("time_since_last_heartbeat_in_seconds") final Long timeSinceLastHeartbeatInSeconds,
                     @JsonProperty("prescheduled_display_status_info") final List<DisplayStatusInfo> displayStatusInfoList,
                     @JsonProperty("next_rides_visible_tabs") final List<NextRidesVisibleTab> nextRidesVisibleTabs) {
        mSwapFirstLastNames = swapFirstLastNames;
        mEnableCredentialsAutofill = enableCredentialsAutofill;
        mSplashMetaData = splashMetaData;
        mDisplayWAVToggleInMap = displayWAVToggleInMap;
        mIsWebPaymentProcessor = isWebPaymentProcessor;
        mConcessionToggle = concessionToggle;
        mApiConfigList = apis;
        mTimeSinceLastHeartbeatInSeconds = timeSinceLastHeartbeatInSeconds;
        mDisplayStatusInfoList = displayStatusInfoList;
        mNextRidesVisibleTabs = nextRidesVisibleTabs;
    }

    /**
     * Null when "apis" is absent; an empty list is also passed through unchanged.
     */
    @Nullable
    public List<ApiConfig> getApiConfigList() {
        return this.mApiConfigList;
    }

    public ConcessionToggle getConcessionToggle() {
        return mConcessionToggle;
    }

    @Nullable
    public List<DisplayStatusInfo> getDisplayStatusInfoList() {
        return mDisplayStatusInfoList;
    }

    @Nullable
    public List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return mNextRidesVisibleTabs;
    }

    /**
     * return the splash metadata
     *
     * @return {@link SplashMetaData} splashMetaData .
     */
    @JsonProperty("splash_metadata")
    @Nullable
    public SplashMetaData getSplashMetaData() {
        return mSplashMetaData;
    }

    /**
     * Nullable wrapper so that an absent heartbeat time is told apart from zero seconds.
     */
    @Nullable
    public Long getTimeSinceLastHeartbeatInSeconds() {
        return mTimeSinceLastHeartbeatInSeconds;
    }

    public boolean isWebPaymentProcessor() {
        return mIsWebPaymentProcessor;
    }

    public boolean shouldDisplayWavToggleInMap() {
        return mDisplayWAVToggleInMap;
    }

    /**
     * Only these two getters and the splash one carry JSON keys; the others would be written under
     * names derived from the method names, not the keys read in.
     */
    @JsonProperty("autofill_details_signup_android")
    public boolean shouldEnableCredentialsAutofill() {
        return mEnableCredentialsAutofill;
    }

    @JsonProperty("swap_first_last_names")
    public boolean shouldSwapFirstLastNames() {
        return mSwapFirstLastNames;
    }
}
