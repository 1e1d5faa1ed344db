package via.rider.activities;

import android.os.Bundle;
import android.widget.TextView;

import tcl.lyon.R;

/**
 * A screen that shows its title under a toolbar whose back button closes it: the screens the app
 * opens whose own content is not part of this program.
 */
public abstract class PlainScreenActivity extends BaseActivity {

    /**
     * The title the screen shows.
     */
    protected abstract int getScreenTitleRes();

    @Override
    public int getLayoutResource() {
        return R.layout.activity_plain_screen;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = findViewById(R.id.textView_toolbar_title);
        // a title the server configured for the screen stays
        if (title.getText().length() == 0) {
            title.setText(getScreenTitleRes());
        }
    }
}
