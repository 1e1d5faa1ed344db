/*
 * Holds the rider's account response in memory and writes it through to an
 * AccountResponseRepository on every set or update. The repository is created lazily from the
 * application instance the first time it is needed. Menu names for promo codes and subscriptions
 * come from the account when present, with string resources as the fallback. A
 * ConfigurationResponse2 is also kept here, and clear drops only the in-memory account.
 */
package via.rider.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.frontend.account.RiderAccount;
import via.rider.frontend.booking.billing.BillingInfo;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.repository.AccountResponseRepository;

public final class AccountSession {

    private AccountResponse accountResponse;

    private PricingInfoResponse pricingInfo;

    private AccountResponseRepository accountRepository;

    private ConfigurationResponse2 callback;

    public void setCallback(ConfigurationResponse2 callback) {

        // A null argument is ignored, so the previous configuration stays, and once one is set it
        // cannot be reset to null.
        if(callback != null) this.callback = callback;
    }

    public AccountResponseRepository getAccountRepository() {

        // Built on the first call using the application instance, then reused for every later
        // save.
        if(accountRepository == null)
            accountRepository = new AccountResponseRepository(ViaRiderApplication.getInstance());
        return accountRepository;
    }

    public AccountResponse getAccount(){
        return  accountResponse;
    }

    public PricingInfoResponse getSettings() {
        return pricingInfo;
    }

    public String getPromoMenuName(){

        try{

            // An empty or null menu name falls back to the default promo title.
            if(!TextUtils.isEmpty(accountResponse.getPromoCodeInfo().getMenuName()))
                return accountResponse.getPromoCodeInfo().getMenuName();
            else
                return ViaRiderApplication.getInstance().getString(R.string.promo_code_title);


        }catch (Exception e){

            // Reached when the account or its promo info is null, which yields the same default
            // title.
            return ViaRiderApplication.getInstance().getString(R.string.promo_code_title);
        }

    }

    @Nullable
    public ConfigurationResponse2 getCallback(){

        return callback;
    }

    public String getSubscriptionMenuName(){

        try{

            if(!TextUtils.isEmpty(accountResponse.getBuySubscriptionInfo().getMenuName()))
                return accountResponse.getBuySubscriptionInfo().getMenuName();
            else
                return ViaRiderApplication.getInstance().getString(R.string.default_viapass_name);


        }catch (Exception e){

            return ViaRiderApplication.getInstance().getString(R.string.default_viapass_name);
        }

    }

    public void setAccount(AccountResponse accountResponse) {

        // A null account is ignored, leaving both the in-memory and the saved copy unchanged.
        if(accountResponse != null){

            this.accountResponse = accountResponse;
            getAccountRepository().save(accountResponse);
        }
    }

    public void updateRiderAccount(RiderAccount riderAccount){

        // Without a loaded account the update is dropped instead of creating a new account, and
        // nothing is saved.
        if(this.accountResponse != null){

            this.accountResponse.setRiderAccount(riderAccount);

            getAccountRepository().save(this.accountResponse);
        }
    }

    public void updatePersonas(BillingInfo billingInfo){

        if(this.accountResponse != null){

            this.accountResponse.setPersonas(billingInfo);

            getAccountRepository().save(this.accountResponse);
        }

    }

    /**
     * With true the rider has signed out: the account held in memory is dropped (the saved copy is
     * dropped with the account repository).
     */
    public void setLogout(boolean logout) {

        if(logout) clear();
    }

    public void clear(){

        // Only the in-memory reference is cleared, and the repository is not touched here.
        this.accountResponse = null;
    }
}
