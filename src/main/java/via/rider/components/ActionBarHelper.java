package via.rider.components;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;

/**
 * Ties the map screen's side menu to its action bar (the drawer toggle).
 */
public class ActionBarHelper extends ActionBarDrawerToggle {

    public ActionBarHelper(Activity activity, ViaDrawerLayout drawerLayout, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
