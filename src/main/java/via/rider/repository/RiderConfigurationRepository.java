/*
 * Stores the rider's server configuration in persistent key-value storage and serves it back:
 * legal and FAQ links with server-based fallbacks, per-API settings, display status styling,
 * splash data, toolbar titles and the side-menu metadata. save() is the write path: it stores the
 * whole response, its links and app config, rebuilds the in-memory API map, and decides whether to
 * replace the stored menu by comparing city, version and OS locale with what is already stored.
 * Menu state is published through a LiveData that moves between LOADING, LOADED, FAILED and
 * CHANGED, driven by the constructor and by the onLoadingConfiguration, onConfigurationReceived
 * and onAllRetriesFailed callbacks. getInstance lazily creates one shared instance.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.menu.MenuConfigurationEvent;
import via.rider.config.AppPreferences;
import via.rider.fragments.RiderMenuManager;
import via.rider.frontend.account.ApiConfig;
import via.rider.frontend.account.AppConfig;
import via.rider.frontend.account.ConfigurationLinks;
import via.rider.frontend.entity.config.menu.MenuItem;
import via.rider.frontend.entity.config.menu.MenuMetadata;
import via.rider.frontend.ride.model.prescheduled.DisplayStatusInfo;
import via.rider.frontend.ride.splash.SplashMetaData;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.RiderFeature;

public class RiderConfigurationRepository extends BaseRepository {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(RiderConfigurationRepository.class);

    private static final String RIDER_CONFIGURATION_PRIVACY_POLICY_LINK = "via.rider.repository.RIDER_CONFIGURATION_PRIVACY_POLICY_LINK";
    /**
     * The %s is filled with the server base URL from AppPreferences, giving
     * "<base>/account/rider/legal/privacy/get" whenever no link is stored; the other DEFAULT_*
     * URLs below work the same way.
     */
    public static final String DEFAULT_PRIVACY_POLICY_URL = "%s/account/rider/legal/privacy/get";

    private static final String RIDER_CONFIGURATION_FAQ_LINK = "via.rider.repository.RIDER_CONFIGURATION_FAQ_LINK";
    public static final String DEFAULT_RIDER_FAQ_URL = "%s/account/rider/faq/get";

    // Subscription Legal
    private static final String RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK";
    public static final String DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL = "%s/account/rider/legal/subscription/get";

    // Terms of use Legal
    private static final String RIDER_CONFIGURATION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_TERMS_OF_USE_LINK";
    public static final String DEFAULT_TERMS_OF_USE_URL = "%s/account/rider/legal/terms/get";

    private static final String RIDER_CONFIGURATION_SPLASH_METADATA = "via.rider.repository.RIDER_CONFIGURATION_SPLASH_METADATA";
    private static final String RIDER_CONFIGURATION_APP_CONFIG = "via.rider.repository.RIDER_CONFIGURATION_APP_CONFIG";
    private static final String RIDER_CONFIGURATION_RESPONSE = "via.rider.repository.RIDER_CONFIGURATION_RESPONSE";
    private static final String RIDER_CONFIGURATION_MENU_METADATA = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA";
    private static final String RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP";
    /**
     * 120 days is 120 × 86,400,000 = 10,368,000,000 ms, the age beyond which
     * clearMenuMetadataIfTooOld drops the stored menu.
     */
    private static final int RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS = 120;
    private static final String RIDER_CONFIGURATION_LOCALE = "via.rider.repository.RIDER_CONFIGURATION_LOCALE";
    private static final String RIDER_CONFIGURATION_PREFS = "via.rider.repository.RIDER_CONFIGURATION_PREFS";

    private static final String RIDER_CONFIGURATION_FINISHED_RETRIES = "via.rider.repository.RIDER_CONFIGURATION_FINISHED_RETRIES";

    // Toolbar Titles
    public static final String FAVORITES_TOOLBAR_TITLE = "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    public static final String HISTORY_TOOLBAR_TITLE = "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    public static final String HELP_CENTER_TOOLBAR_TITLE = "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    public static final String RIDE_CREDIT_TOOLBAR_TITLE = "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    public static final String SHARE_TOOLBAR_TITLE = "via.rider.repository.SHARE_TOOLBAR_TITLE";
    public static final String BILLING_TOOLBAR_TITLE = "via.rider.repository.BILLING_TOOLBAR_TITLE";
    public static final String PROMO_CODES_TOOLBAR_TITLE = "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    public static final String MY_NEXT_JOURNEYS_TOOLBAR_TITLE = "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    public static final String INBOX_TOOLBAR_TITLE = "via.rider.repository.INBOX_TOOLBAR_TITLE";
    public static final String VIAPASS_TOOLBAR_TITLE = "via.rider.repository.VIAPASS_TOOLBAR_TITLE";

    /**
     * Written only inside the synchronized getInstance, so concurrent first calls still create a
     * single instance.
     */
    private static RiderConfigurationRepository sInstance;

    /**
     * Index from API name to its ApiConfig, rebuilt in full by mapApisConfig; it stays null until
     * the app config has been mapped once.
     */
    private HashMap<String, ApiConfig> mApisConfigMap;
    /**
     * In-memory copy of the stored AppConfig; null means nothing has been loaded yet, so
     * getAppConfigurationMap reads storage again.
     */
    private AppConfig mAppConfigurationMap;
    private MutableLiveData<MenuViewState> mMenuViewState = new MutableLiveData<>();
    /**
     * Held only in memory, so it is false after every process start until save() runs.
     */
    private boolean isRiderConfigurationResponseSaved;

    /**
     * Order matters: stale metadata is cleared first so that isMenuExists sees the cleared value.
     * A cached menu gives LOADED at once; otherwise observers start at LOADING until a
     * configuration callback arrives.
     */
    private RiderConfigurationRepository(Context context) {
        super(context, RIDER_CONFIGURATION_PREFS);

        clearMenuMetadataIfTooOld();
        if (isMenuExists()) {
            onConfigurationFetched();
        } else {
            mMenuViewState.setValue(MenuViewState.LOADING);
        }
    }

    /**
     * A zero timestamp means no menu was ever saved, so nothing is cleared. Example: metadata
     * saved 121 days ago exceeds the strict 120-day limit and is removed, while exactly 120 days
     * is kept. saveMenuMetadata(null) also stamps the current time, so the age count restarts from
     * the clearing.
     */
    private void clearMenuMetadataIfTooOld() {
        long timestamp = getLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, 0);
        long currentTime = System.currentTimeMillis();
        if (timestamp > 0 && (currentTime - timestamp) > TimeUnit.DAYS.toMillis(RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS)){
            LOGGER.info("Menu metadata it too old, we need to clear it from our shared preferences");
            saveMenuMetadata(null);
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized RiderConfigurationRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RiderConfigurationRepository(context);
        }
        return sInstance;
    }

    /**
     * CHANGED is set only by save() when a newly stored menu differs from the previous one by
     * city, version or locale.
     */
    public enum MenuViewState {
        LOADED, FAILED, LOADING, CHANGED
    }

    /**
     * The OS locale recorded by the last save() that carried valid menu metadata; null if no such
     * save has happened.
     */
    private String getLocale() {
        return getString(RIDER_CONFIGURATION_LOCALE, null);
    }

    /**
     * Reads the stored menu on every call. A feature counts as enabled only when some menu item's
     * type maps, through RiderFeature.fromType, to that feature; a missing or empty item list
     * gives false.
     */
    private boolean isFeatureEnabled(RiderFeature riderFeature) {
        List<MenuItem> menuItems = ObjectUtils.resolveOrNull(() -> getMenuMetadata().getMenuItems());

        if (menuItems != null && !menuItems.isEmpty()) {
            for (MenuItem item : menuItems) {
                RiderFeature riderFeatureFromItem = RiderFeature.fromType(item.getType());
                if (riderFeature.equals(riderFeatureFromItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the cached config and rebuilds the name index from scratch. A null config leaves an
     * empty map, items with empty names are skipped, and for duplicate names the later item wins
     * through HashMap.put.
     */
    private void mapApisConfig(@Nullable AppConfig appConfig) {
        mAppConfigurationMap = appConfig;
        mApisConfigMap = new HashMap<>();
        if (mAppConfigurationMap != null) {
            List<ApiConfig> apiConfigList = appConfig.getApiConfigList();
            if (!ListUtils.isEmpty(apiConfigList)) {
                for (ApiConfig apiConfig : apiConfigList) {
                    String name = apiConfig.getName();
                    if (!TextUtils.isEmpty(name)) {
                        mApisConfigMap.put(name, apiConfig);
                    }
                }
            }
        }
    }

    private void onConfigurationFetched() {
        mMenuViewState.setValue(MenuViewState.LOADED);
    }

    /**
     * The timestamp is written even when the metadata is null, and the age check in
     * clearMenuMetadataIfTooOld counts from it.
     */
    private void saveMenuMetadata(MenuMetadata menuMetadata) {
        saveObject(RIDER_CONFIGURATION_MENU_METADATA, menuMetadata);
        setLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, System.currentTimeMillis());
    }

    private void setLocale(String displayLanguage) {
        setString(RIDER_CONFIGURATION_LOCALE, displayLanguage);
    }

    /**
     * The getAppConfigurationMap call is made for its side effect: it loads and maps the stored
     * config when the cache is empty, so the index is ready before the lookup. An unknown name
     * gives null.
     */
    public ApiConfig getApisConfig(String name) {
        getAppConfigurationMap();
        return mApisConfigMap != null && mApisConfigMap.containsKey(name) ? mApisConfigMap.get(name) : null;
    }

    /**
     * Lazy load from storage. If nothing is stored, mapApisConfig(null) leaves the cache null, so
     * every later call reads storage again.
     */
    @Nullable
    public AppConfig getAppConfigurationMap() {
        AppConfig appConfigurationMap = mAppConfigurationMap;
        if (appConfigurationMap == null) {
            appConfigurationMap = getObject(RIDER_CONFIGURATION_APP_CONFIG, AppConfig.class);
            mapApisConfig(appConfigurationMap);
        }
        return appConfigurationMap;
    }

    /**
     * Builds a fresh map on each call, keyed by status type. It is all-or-nothing: if any non-null
     * entry has an empty color, the map is cleared and the loop stops. Example: entries A with a
     * color, B without one, then C give an empty map. Null entries and entries with a null type
     * are skipped.
     */
    @NonNull
    public HashMap<String, DisplayStatusInfo> getDisplayStatusMap() {
        HashMap<String, DisplayStatusInfo> displayStatusMap = new HashMap<>();
        List<DisplayStatusInfo> displayStatusList = ObjectUtils.resolveOrNull(() -> getAppConfigurationMap().getDisplayStatusInfoList());
        if (!ListUtils.isEmpty(displayStatusList)) {
            for (DisplayStatusInfo displayStatusInfo : displayStatusList) {
                if (displayStatusInfo != null) {
                    String key = displayStatusInfo.getType();
                    if (TextUtils.isEmpty(displayStatusInfo.getColor())) {
                        displayStatusMap.clear();
                        break;
                    }
                    if (key != null) {
                        displayStatusMap.put(key, displayStatusInfo);
                    }
                }
            }
        }
        return displayStatusMap;
    }

    /**
     * The last configuration as the server sent it; null before the first one arrives.
     */
    @Nullable
    public ConfigurationResponse2 getConfiguration() {
        return getObject(RIDER_CONFIGURATION_RESPONSE, ConfigurationResponse2.class);
    }

    /**
     * Returns the FAQ link stored by the last save(), falling back to DEFAULT_RIDER_FAQ_URL
     * formatted with the current server base URL.
     */
    public String getFaqLink() {
        return getString(RIDER_CONFIGURATION_FAQ_LINK, String.format(DEFAULT_RIDER_FAQ_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl()));
    }

    /**
     * Item types in the stored menu order; the result is an empty list, not null, when there is no
     * menu.
     */
    public List<String> getMenuItemList() {
        List<String> menuItemList = new ArrayList<>();

        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata != null) {
            List<MenuItem> menuItems = menuMetadata.getMenuItems();
            if (menuItems != null && !menuItems.isEmpty()) {
                for (MenuItem item : menuItems) {
                    menuItemList.add(item.getType());
                }
            }
        }

        return menuItemList;
    }

    @Nullable
    public MenuMetadata getMenuMetadata() {
        return getObject(RIDER_CONFIGURATION_MENU_METADATA, MenuMetadata.class);
    }

    /**
     * With no stored metadata, the result depends on the live state: FAILED reports
     * "failed_no_menu_items", anything else reports "loading". A stored menu with no items also
     * reports "failed_no_menu_items".
     */
    public String getMenuStateForAnalytics() {
        MenuMetadata menuMetadata = getMenuMetadata();

        if (menuMetadata == null) {
            return isConfigurationFailed() ? "failed_no_menu_items" :
                    "loading";
        }

        List<MenuItem> menuItems = menuMetadata.getMenuItems();

        if (menuItems == null || menuItems.isEmpty()) {
            return "failed_no_menu_items";
        }

        return "loaded";
    }

    /**
     * Returns the mutable LiveData itself, so observers get every state change.
     */
    public MutableLiveData<MenuViewState> getMenuViewState() {
        return mMenuViewState;
    }

    public String getPrivacyPolicyLink() {
        return getString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, String.format(DEFAULT_PRIVACY_POLICY_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl()));
    }

    public SplashMetaData getSplashMetaData() {
        return getObject(RIDER_CONFIGURATION_SPLASH_METADATA, SplashMetaData.class);
    }

    public String getSubscriptionTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK,
                String.format(DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl()));
    }

    public String getTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, String.format(DEFAULT_TERMS_OF_USE_URL, AppPreferences.getInstance(ViaRiderApplication.getInstance()).getServerBaseUrl()));
    }

    /**
     * Null when setToolbarTitle has never stored a label under this key.
     */
    public String getToolbarTitle(String prefKey) {
        return getString(prefKey, null);
    }

    /**
     * Reflects only the current state; a later LOADING or LOADED turns it false again.
     */
    public boolean isConfigurationFailed() {
        return MenuViewState.FAILED.equals(mMenuViewState.getValue());
    }

    public boolean isFreeRidesEnabled() {
        return isFeatureEnabled(RiderFeature.FREE_RIDES);
    }

    public boolean isInboxEnabled() {
        return isFeatureEnabled(RiderFeature.INBOX);
    }

    /**
     * True only when the stored metadata has a non-empty item list; false is the fallback given to
     * resolveOrElse when that chain cannot be resolved.
     */
    public boolean isMenuExists() {
        return ObjectUtils.resolveOrElse(() -> !getMenuMetadata().getMenuItems().isEmpty(), false);
    }

    public boolean isReferFriendsEnabled() {
        return isFeatureEnabled(RiderFeature.SHARE);
    }

    public boolean isRideCreditEnabled() {
        return isFeatureEnabled(RiderFeature.RIDE_CREDIT);
    }

    /**
     * Sets FAILED even when a cached menu is still stored.
     */
    public void onAllRetriesFailed() {
        mMenuViewState.setValue(MenuViewState.FAILED);
    }

    /**
     * Reads the stored menu, so it reflects whatever save() last wrote. An existing CHANGED is
     * kept rather than overwritten with LOADED, so observers still see the change.
     */
    public void onConfigurationReceived() {
        if (isMenuExists()) {
            if (!MenuViewState.CHANGED.equals(mMenuViewState.getValue())) {
                mMenuViewState.setValue(MenuViewState.LOADED);
            }
        } else {
            mMenuViewState.setValue(MenuViewState.FAILED);
        }
    }

    public void onLoadingConfiguration() {
        mMenuViewState.setValue(MenuViewState.LOADING);
    }

    /**
     * The session flag is set before anything else. Each link is overwritten with whatever the
     * response carries.
     */
    public void save(@NonNull ConfigurationResponse2 response) {
        isRiderConfigurationResponseSaved = true;
        LOGGER.verbose("updated rider configuration");
        saveObject(RIDER_CONFIGURATION_RESPONSE, response);

        ConfigurationLinks links = response.getLinks();
        if (links != null) {
            setString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, links.getPrivacyPolicyLink());
            setString(RIDER_CONFIGURATION_FAQ_LINK, links.getFaqLink());
            setString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK, links.getSubscriptionTermsOfUseLink());
            setString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, links.getTermsOfUseLink());
        }

        AppConfig appConfig = response.getAppConfigurationMap();
        // The app config is stored even when it is null, and the index is rebuilt to match it.
        saveObject(RIDER_CONFIGURATION_APP_CONFIG, appConfig);
        mapApisConfig(appConfig);

        // Splash data is replaced only when an app config is present; otherwise the previous
        // splash data stays.
        if (appConfig != null) {
            saveObject(RIDER_CONFIGURATION_SPLASH_METADATA, appConfig.getSplashMetaData());
        }

        MenuMetadata metadata = response.getMenuMetadata();
        // Becomes true only when the stored menu is valid, has the same city, has a version that
        // is not newer, and the stored locale is non-empty and equal to the OS locale. In that
        // case the stored menu is not rewritten. Example: stored city 5, version 3, locale "en";
        // incoming city 5, version 3 with OS locale "en" skips the write, while version 4 writes
        // it and sets CHANGED.
        boolean isMenuSettingsLoadedSuccessfully = false;
        String menuStatus = "no_menu_items";
        if (metadata != null && metadata.isValid()) {
            long cityId = metadata.getCityId();
            long version = metadata.getVersion();
            boolean menuChanged = false;
            //check stored version to update only new menus
            MenuMetadata oldMetadata = getMenuMetadata();
            String currentOsLocale = LocaleUtils.getLocale(ViaRiderApplication.getInstance());
            if (oldMetadata != null && oldMetadata.isValid()) {
                // A lower incoming version for the same city is not treated as a change, so only
                // the locale check below decides.
                if (cityId != oldMetadata.getCityId() || version > oldMetadata.getVersion()) {
                    //always menu changed
                    menuChanged = true;
                } else {
                    //check if locale of os changed
                    String lastAppLocale = getLocale();
                    if (!TextUtils.isEmpty(lastAppLocale)) {
                        //if locale is changed
                        if (!lastAppLocale.equals(currentOsLocale)) {
                            menuChanged = true;
                        } else {
                            //nothing changed
                            isMenuSettingsLoadedSuccessfully = true;
                        }
                    }
                }
            }

            // Also reached when nothing valid was stored, or when the stored locale is empty; then
            // the menu is saved without CHANGED, since menuChanged stays false.
            if (!isMenuSettingsLoadedSuccessfully) {
                //update menu metadata and notify others that menu changed - by mMenuViewState
                saveMenuMetadata(metadata);
                //update menu manager
                RiderMenuManager.getInstance().updateMenuMetadata(metadata);
                if (menuChanged) {
                    mMenuViewState.setValue(MenuViewState.CHANGED);
                }
            }

            //to know when to update menu
            setLocale(currentOsLocale);

            // A valid menu with no items is still reported as "no_menu_items".
            if (!ListUtils.isEmpty(metadata.getMenuItems())) {
                menuStatus = "success";
            }
            AnalyticsTracker.getInstance().logEvent(new MenuConfigurationEvent(menuStatus));
            LOGGER.verbose("updated rider configuration with menu metadata");
        } else {
            // Invalid metadata leaves the stored menu untouched. When metadata is non-null and has
            // items but is not valid, only this error log records it and no analytics event is
            // sent.
            LOGGER.error("Menu metadata is not valid: " + metadata);
            if (metadata == null) {
                AnalyticsTracker.getInstance().logEvent(new MenuConfigurationEvent("no_menu_metadata"));
            } else if (ListUtils.isEmpty(metadata.getMenuItems())) {
                AnalyticsTracker.getInstance().logEvent(new MenuConfigurationEvent("no_menu_items"));
            }
        }
    }


    /**
     * Writes only when both the feature's key and the item label are non-empty, so an earlier
     * title is kept otherwise.
     */
    public void setToolbarTitle(MenuItem item, RiderFeature feature) {
        String prefToolbarTitleKey = feature.getToolbarTitleKey();
        String menuLabel = item.getLabel();
        if (!TextUtils.isEmpty(prefToolbarTitleKey) && !TextUtils.isEmpty(menuLabel)) {
            setString(prefToolbarTitleKey, menuLabel);
        }
    }

    /**
     * True once save() has run in this process; the flag does not survive a restart.
     */
    public boolean wasResponseReceivedInCurrentSession() {
        return isRiderConfigurationResponseSaved;
    }

}
