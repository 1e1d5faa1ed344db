package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import tcl.lyon.R;

import via.rider.entities.Country;
import via.rider.util.CountryUtils;

/**
 * Creating an account (from the login page, also with the details of a new single-sign-on user).
 * The country of the rider's phone number starts as the one the device is in and is changed in the
 * country picker.
 */
public class SignUpActivity extends PlainScreenActivity {

    private Country country;
    private TextView countryView;

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_sign_up;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryView = findViewById(R.id.sign_up_country);
        showCountry(CountryUtils.detectCountry(this));
        countryView.setOnClickListener(v -> launchActivityForResult(new Intent(this, CountrySearchActivity.class)
                .putExtra("original.country.extra", country), 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showCountry((Country) data.getSerializableExtra("result.selected.country.extra"));
        }
    }

    private void showCountry(Country country) {
        this.country = country;
        countryView.setText(country.getName() + " " + country.getPhoneCode());
    }
}
