/*
 * Checks VersionFormatter and UserNameFormatter. The version string puts the package's version
 * name before its version code in parentheses. A user name is printed first-then-last until a
 * saved AppConfig whose first argument is true makes it last-then-first. The configuration
 * repository singleton is reset after each test, so the saved configuration does not reach later
 * tests.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import via.rider.frontend.account.AppConfig;
import via.rider.frontend.entity.profile.PersonName;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.testing.Singletons;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    @After
    public void forgetTheRepository() throws Exception {
        Singletons.forgetRiderConfiguration();
    }

    @Test
    public void versionShowsTheNameThenTheCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager supplies the app's package info, which the test edits.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "4.2.1";
        info.setLongVersionCode(512);
        // installPackage registers the edited info, so the formatter's lookup sees the new name
        // and code.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // Name 4.2.1 and code 512 give "Version 4.2.1 (512)".
        assertEquals("Version 4.2.1 (512)", VersionFormatter.formatVersionString(app));
    }

    @Test
    public void userNameIsSwappedOnlyWhenTheAppConfigSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        // The same repository the formatter is handed; it holds no configuration yet.
        RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(app);
        PersonName name = new PersonName("Ada", "Lovelace");
        // no configuration stored yet: first name first
        assertEquals("Ada Lovelace", UserNameFormatter.formatUserName(app, repository, name));

        // Only the first AppConfig argument is true; the links, menu and the other fields are null
        // or false.
        repository.save(new ConfigurationResponse2("uuid", null,
                new AppConfig(true, false, null, false, false, null, null, null, null, null), null, null, null));
        assertEquals("Lovelace Ada", UserNameFormatter.formatUserName(app, repository, name));
    }
}
