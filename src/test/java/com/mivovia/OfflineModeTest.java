/*
 * Drives offline mode, reached from the splash screen's snackbar action when no network is active.
 * There each of three tabs builds an SMS command and hands it to the SMS app with an ACTION_SENDTO
 * intent instead of calling the server. The @Before method sets this up for every test and keeps
 * the activity in offline. tab switches pages through the tab strip and returns the shown page's
 * view, and the page-level type and click helpers act on that view. assertSms takes the next
 * started activity, while assertError and assertToast check that no activity was started.
 */
package com.mivovia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivovia.Activitys.SplashScreen;
import com.mivovia.OfflineRecharge.OfflineModeActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact pick of the balance-transfer tab is not tested: reading the picked contact needs a contacts
 * provider, which Robolectric lacks, and a test-supplied provider or canned cursor is not allowed here.
 */
public class OfflineModeTest extends AppHarness {
    private OfflineModeActivity offline;

    /** Opens offline mode as the splash screen's OFFLINE action does without a connection. */
    @Before
    public void openOfflineMode() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash screen shows its no-connection snackbar with the
        // OFFLINE action.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashScreen splash = launch(SplashScreen.class, null);
        // The action button exists only once the snackbar is shown, so it is awaited before the
        // tap.
        awaitSnackbar(splash);
        // The action button is found in the window's decor view by the design library's
        // snackbar_action id.
        splash.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        offline = follow(splash, OfflineModeActivity.class);
    }

    @Test
    public void eachTabOpensTheSmsAppWithItsCommand() throws Exception {
        click(tab(0), R.id.checkBalance);
        // The balance check is a fixed command sent to 5550101234.
        assertSms("5550101234", "MC CB");

        View transfer = tab(1);
        type(transfer, R.id.input_mobile_number, "9810012345");
        type(transfer, R.id.input_amount, "100");
        type(transfer, R.id.input_tpass, "1111");
        click(transfer, R.id.balanceTransfer);
        // The transfer command is "MC TF" followed by number, amount and transaction password,
        // separated by spaces.
        assertSms("5550101234", "MC TF 9810012345 100 1111");

        View dth = tab(2);
        // Operator index 5 produces the "TSD" code in the DTH command below.
        choose((MaterialSpinner) dth.findViewById(R.id.operator_name), 5);
        type(dth, R.id.input_dth_number, "1204567890");
        type(dth, R.id.input_amount, "300");
        type(dth, R.id.input_tpass, "2222");
        click(dth, R.id.dthrecharge);
        assertSms("5550101234", "DI TSD 1204567890 300 2222");
    }

    @Test
    public void aBlankOrWrongFieldShowsItsErrorInsteadOfTheSmsApp() throws Exception {
        View transfer = tab(1);
        // Fields are checked in order (mobile number, 4-digit password, amount), so each step
        // fixes only the field that failed before it.
        click(transfer, R.id.balanceTransfer);
        assertError(transfer, R.id.input_mobile_number, "Not a Valid Mobile Number");
        type(transfer, R.id.input_mobile_number, "9810012345");
        // A three-digit password is refused with a toast rather than a field error.
        type(transfer, R.id.input_tpass, "111");
        click(transfer, R.id.balanceTransfer);
        assertToast("Enter 4 digit Transaction Password");
        type(transfer, R.id.input_tpass, "1111");
        click(transfer, R.id.balanceTransfer);
        assertError(transfer, R.id.input_amount, "Amount can't be blank");

        View dth = tab(2);
        // The DTH card number is checked before the operator.
        click(dth, R.id.dthrecharge);
        assertError(dth, R.id.input_dth_number, "Enter Valid DTH Card number");
        type(dth, R.id.input_dth_number, "1204567890");
        click(dth, R.id.dthrecharge);
        assertToast("Select Operator");
        // None of the refused taps may have queued an SMS intent.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void theDthTabListsEachOperatorOnceWhenItsViewIsBuiltAgain() throws Exception {
        // Shows the DTH page first so its fragment has a view before it is built again.
        tab(2);
        ViewPager pager = (ViewPager) offline.findViewById(R.id.viewpager);
        View dth = rebuildView(offline, ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2));
        // Seven items is the one list with its placeholder; building the view again must not add
        // the operators a second time.
        assertEquals(7, ((MaterialSpinner) dth.findViewById(R.id.operator_name)).getItems().size());
    }

    /** Taps the tab and returns the view of the page it shows. */
    private View tab(int index) {
        ViewPager pager = (ViewPager) offline.findViewById(R.id.viewpager);
        ((SmartTabLayout) offline.findViewById(R.id.tabs)).getTabAt(index).performClick();
        // The pager's current page must follow the tab tap.
        assertEquals(index, pager.getCurrentItem());
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private void assertSms(String number, String body) {
        Intent sms = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipient is carried in an smsto: URI, and the text in the sms_body extra.
        assertEquals("smsto:" + number, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    private void assertError(View page, int id, String error) {
        // String.valueOf turns a missing error into "null", so the comparison fails with a
        // readable value instead of throwing.
        assertEquals(error, String.valueOf(((TextView) page.findViewById(id)).getError()));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    private void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    /**
     * Sets the text directly, which notifies the field's text watchers just as typing would.
     */
    private void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private void click(View page, int id) {
        page.findViewById(id).performClick();
    }
}
