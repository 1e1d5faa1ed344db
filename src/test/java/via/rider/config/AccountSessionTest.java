/*
 * Checks the promo and subscription menu names of AccountSession. They come from the account's
 * MenuItemInfo when it gives a name, and from the defaults otherwise. setAccount also stores the
 * account in AccountResponseRepository, and clear drops only the in-memory account.
 */
package via.rider.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.MenuItemInfo;
import via.rider.repository.AccountResponseRepository;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    @Test
    public void menuNamesComeFromTheAccountOrFallBackToTheDefaults() {
        AccountSession session = new AccountSession();
        assertEquals("Promo code", session.getPromoMenuName());
        assertEquals("Ride pass", session.getSubscriptionMenuName());

        // The promo entry has a name; the subscription entry's name is empty and still yields the
        // default.
        AccountResponse account = new AccountResponse("uuid", null, null, null, new MenuItemInfo("Gift codes"),
                new MenuItemInfo(""), null, null, 0, null, null);
        session.setAccount(account);
        assertEquals("Gift codes", session.getPromoMenuName());
        assertEquals("Ride pass", session.getSubscriptionMenuName());
        // assertSame shows that a new repository returns the very instance that was set.
        assertSame(account, new AccountResponseRepository(RuntimeEnvironment.getApplication()).getAccountResponse());

        // clearing forgets the account in memory only
        session.clear();
        assertEquals("Promo code", session.getPromoMenuName());
        assertSame(account, new AccountResponseRepository(RuntimeEnvironment.getApplication()).getAccountResponse());
    }
}
