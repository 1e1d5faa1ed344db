/*
 * Checks that RiderConfigurationRepository serves links derived from the server base URL before
 * anything is saved. After save it serves the saved links, menu items, API keys and the whole
 * response. The menu view state becomes LOADED after onConfigurationReceived, stays there when the
 * same menu version is saved again, and becomes CHANGED when a higher version arrives. The
 * singleton is reset around each test. configuration() builds responses that differ only in menu
 * version and item types.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import via.rider.config.AppPreferences;
import via.rider.frontend.account.ApiConfig;
import via.rider.frontend.account.AppConfig;
import via.rider.frontend.account.ConfigurationLinks;
import via.rider.frontend.entity.config.menu.MenuItem;
import via.rider.frontend.entity.config.menu.MenuMetadata;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.testing.Singletons;

/**
 * The configuration the server sends at start-up is kept in the repository's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class RiderConfigurationRepositoryTest {

    /**
     * Runs both before and after, so neither a leftover instance from another class nor this
     * class's instance carries saved state into a test.
     */
    @Before
    @After
    public void forgetTheInstance() throws Exception {
        Singletons.forgetRiderConfiguration();
    }

    private static RiderConfigurationRepository repository() {
        // Goes through getInstance each time, so within a test every call returns the same
        // instance.
        return RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * configuration(2, "free_rides") gives a version-2 menu with one item typed free_rides,
     * labelled "free_rides label", in city 7.
     */
    private static ConfigurationResponse2 configuration(long menuVersion, String... menuTypes) {
        MenuItem[] items = new MenuItem[menuTypes.length];
        for (int i = 0; i < menuTypes.length; i++) {
            items[i] = new MenuItem(menuTypes[i], menuTypes[i] + " label", null);
        }
        // Carries one API entry, "maps" with key-1, which getApisConfig reads back.
        AppConfig appConfig = new AppConfig(false, false, null, false, false, null,
                Collections.singletonList(new ApiConfig("maps", "key-1", true)), 30L, null, null);
        return new ConfigurationResponse2("uuid-1",
                new ConfigurationLinks("https://example.org/privacy", "https://example.org/faq",
                        "https://example.org/subscription", "https://example.org/terms"),
                appConfig, new MenuMetadata(7, menuVersion, Arrays.asList(items)), null, null);
    }

    @Test
    public void returnsTheLinksMenuAndApisItSaved() {
        RiderConfigurationRepository repository = repository();
        // The default FAQ link is the current server base URL plus a fixed path, so the expected
        // value follows whatever base URL the preferences hold.
        String baseUrl = AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getServerBaseUrl();
        // before any configuration the links point at the server's defaults
        assertEquals(baseUrl + "/account/rider/faq/get", repository.getFaqLink());
        assertNull(repository.getConfiguration());
        // No menu exists until a configuration with menu metadata is saved.
        assertFalse(repository.isMenuExists());

        repository.save(configuration(1, "inbox", "share"));

        assertEquals("https://example.org/privacy", repository.getPrivacyPolicyLink());
        assertEquals("https://example.org/faq", repository.getFaqLink());
        assertEquals("https://example.org/terms", repository.getTermsOfUseLink());
        assertEquals(Arrays.asList("inbox", "share"), repository.getMenuItemList());
        // The inbox and free-rides flags follow whether those item types are in the saved menu;
        // here only inbox is.
        assertTrue(repository.isInboxEnabled());
        assertFalse(repository.isFreeRidesEnabled());
        assertEquals("key-1", repository.getApisConfig("maps").getKey());

        // the whole configuration is kept as the server sent it
        ConfigurationResponse2 stored = repository.getConfiguration();
        assertNotNull(stored);
        assertEquals("https://example.org/subscription", stored.getLinks().getSubscriptionTermsOfUseLink());
        // The city id comes through from the MenuMetadata given to configuration().
        assertEquals(7, stored.getMenuMetadata().getCityId());
    }

    @Test
    public void aNewerMenuReplacesTheStoredOneAndIsAnnounced() {
        RiderConfigurationRepository repository = repository();
        repository.save(configuration(1, "inbox"));
        // Marks the first configuration as received, which sets the state to LOADED.
        repository.onConfigurationReceived();
        assertEquals(RiderConfigurationRepository.MenuViewState.LOADED, repository.getMenuViewState().getValue());

        // the same version again changes nothing
        repository.save(configuration(1, "inbox"));
        // Saving version 1 again, equal to the stored one, leaves the state unchanged.
        assertEquals(RiderConfigurationRepository.MenuViewState.LOADED, repository.getMenuViewState().getValue());

        repository.save(configuration(2, "free_rides"));
        // Version 2 is higher than 1, so the menu is replaced and the state goes to CHANGED.
        assertEquals(RiderConfigurationRepository.MenuViewState.CHANGED, repository.getMenuViewState().getValue());
        assertEquals(Collections.singletonList("free_rides"), repository.getMenuItemList());
        assertTrue(repository.isFreeRidesEnabled());
        // The whole item list is replaced, so inbox, absent from the new menu, is off.
        assertFalse(repository.isInboxEnabled());
    }
}
