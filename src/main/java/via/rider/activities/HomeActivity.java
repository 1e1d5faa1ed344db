package via.rider.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tcl.lyon.R;

/**
 * The launcher: the first screen the rider sees.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
