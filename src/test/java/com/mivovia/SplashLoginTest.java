/*
 * Checks the app's entry screens from the outside. Each test launches the splash or login activity
 * through helpers inherited from AppHarness, acts on its views, and asserts which activity comes
 * next or which snackbar text appears. Several tests first change state the screens read, such as
 * a stored login, the network or the local server, so each outcome follows from that setup.
 */
package com.mivovia;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.mivovia.Activitys.LoginActivity;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Activitys.SplashScreen;
import com.mivovia.OfflineRecharge.OfflineModeActivity;
import com.mivovia.Utils.PrefManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashLoginTest extends AppHarness {
    @Test
    public void splashShowsCopyrightAndGoesToLoginWhenNobodyIsLoggedIn() throws Exception {
        // Launches with the manifest's launcher intent rather than null, so this test also covers
        // the entry a device would use.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashScreen splash = launch(SplashScreen.class, launcher);
        follow(splash, LoginActivity.class);
        assertTrue(text(splash, R.id.copy_right).startsWith("Copyright"));
    }

    @Test
    public void splashGoesToHomeWhenAMemberIsLoggedIn() throws Exception {
        // Logging in stores the member in PrefManager, as the login test below reads back.
        // Finishing that MainActivity leaves only the stored details for the splash to act on.
        login().finish();
        SplashScreen splash = launch(SplashScreen.class, null);
        follow(splash, MainActivity.class);
    }

    @Test
    public void splashOffersOfflineModeWithoutAConnection() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed ConnectivityManager report no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashScreen splash = launch(SplashScreen.class, null);
        assertEquals("Device Not ! Connected to Internet", awaitSnackbar(splash));
        splash.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        follow(splash, OfflineModeActivity.class);
    }

    @Test
    public void loginWithTheRightPasswordReachesHome() throws Exception {
        MainActivity main = login();
        assertEquals(USER, new PrefManager(main).getUserDetails().get("userId"));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersErrorAndStays() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.input_userid, USER);
        type(login, R.id.input_password, "wrong");
        click(login, R.id.btn_login);
        assertEquals("Invalid User ID or Password", awaitSnackbar(login));
        // Staying means the activity is not finishing and has started nothing.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void splashGoesToLoginWhenTheCompanyDetailsCannotBeFetched() throws Exception {
        // With the server stopped, the company-details request fails, and the splash must still
        // fall back to login.
        server.stop();
        SplashScreen splash = launch(SplashScreen.class, null);
        follow(splash, LoginActivity.class);
    }
}
