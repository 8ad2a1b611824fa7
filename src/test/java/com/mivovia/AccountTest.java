/*
 * Robolectric tests of the account screens: change password, change PIN and contact details. Each
 * test logs a member in through the shared harness, drives the screens with type and click, and
 * reads results from snackbars, toasts and the activities started. Every follow or awaitSnackbar
 * pumps the main looper until the server's answer has arrived.
 */
package com.mivovia;

import android.Manifest;
import android.content.Intent;

import com.mivovia.Activitys.ChangePassword;
import com.mivovia.Activitys.ChangePin;
import com.mivovia.Activitys.ContactUs;
import com.mivovia.Activitys.LoginActivity;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Utils.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppHarness {
    @Test
    public void changePasswordRefusesAWrongOldOneAndSendsTheMemberToLoginWhereOnlyTheNewOneWorks() throws Exception {
        // The home screen that login returns is not used here. A second one is built so that the
        // test holds its controller and can later pause it and hand it a new intent.
        login();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = home.get();
        // The menu is used only after the balance has loaded, so the home screen has finished its
        // first request.
        pumpUntil(() -> text(main, R.id.main_balance).startsWith("Balance"));
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        // Pausing the home screen mimics a phone, where it stays open in the background while the
        // change screen runs.
        home.pause();
        final ChangePassword change = follow(main, ChangePassword.class);
        type(change, R.id.input_oldpassword, "wrong@1");
        type(change, R.id.input_newpass, "new@789");
        type(change, R.id.input_confirmpass, "new@789");
        click(change, R.id.btn_changePass);
        // A wrong old password is refused with a snackbar, and the form stays open for another
        // try.
        assertEquals("Old Password does not match", awaitSnackbar(change));
        assertFalse(change.isFinishing());

        // Only the old password is retyped. The new and confirm fields still hold "new@789" from
        // before.
        type(change, R.id.input_oldpassword, PASSWORD);
        click(change, R.id.btn_changePass);
        // A successful change must start the login screen, finish the form, show a toast and clear
        // the logged-in flag kept in PrefManager.
        LoginActivity login = follow(change, LoginActivity.class);
        assertTrue(change.isFinishing());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new PrefManager(change).isLoggedIn());

        type(login, R.id.input_userid, USER);
        type(login, R.id.input_password, PASSWORD);
        click(login, R.id.btn_login);
        // The old password no longer logs in: only a snackbar appears and no activity starts.
        assertEquals("Invalid User ID or Password", awaitSnackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.input_password, "new@789");
        click(login, R.id.btn_login);
        // The balance text is blanked so that the wait below can only be satisfied by a fresh load
        // after the new login.
        type(main, R.id.main_balance, "");
        home.newIntent(next(login)).resume(); // the home screen still open comes back, as on a phone
        // The wait also ends on a snackbar, so a server error fails the assertions below instead
        // of timing out.
        pumpUntil(() -> text(main, R.id.main_balance).length() > 0 || snackbar(main) != null);
        // 5000.00 is the member's full balance, which a password change leaves untouched.
        assertEquals("Balance : Rs. 5000.00", text(main, R.id.main_balance));
        assertNull(snackbar(main));
    }

    @Test
    public void changePinRefusesAWrongOldPinAndChangesItWithTheRightOne() throws Exception {
        // This test uses the home screen that login returns, because it only needs its menu.
        MainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.action_change_pin);
        final ChangePin change = follow(main, ChangePin.class);
        type(change, R.id.input_oldpin, "9999");
        type(change, R.id.input_newpin, "5678");
        type(change, R.id.input_confirmpin, "5678");
        click(change, R.id.btn_changePin);
        assertEquals("Old PIN does not match", awaitSnackbar(change));
        assertFalse(change.isFinishing());

        // "1234" is the member's current PIN, so this attempt succeeds and the form finishes.
        type(change, R.id.input_oldpin, "1234");
        click(change, R.id.btn_changePin);
        pumpUntil(change::isFinishing);
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());

        // the old PIN no longer works, the new one does
        final ChangePin again = launch(ChangePin.class, new Intent(main, ChangePin.class));
        type(again, R.id.input_oldpin, "1234");
        type(again, R.id.input_newpin, "4321");
        type(again, R.id.input_confirmpin, "4321");
        click(again, R.id.btn_changePin);
        assertEquals("Old PIN does not match", awaitSnackbar(again));
        type(again, R.id.input_oldpin, "5678");
        click(again, R.id.btn_changePin);
        pumpUntil(again::isFinishing);
    }

    @Test
    public void contactUsShowsTheCompanysDetails() throws Exception {
        MainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.action_contact_us);
        final ContactUs contact = follow(main, ContactUs.class);
        // The details arrive from the server, so the test waits until the first field is filled.
        pumpUntil(() -> text(contact, R.id.company_name).length() > 0);
        assertEquals("Demo Recharge Pvt. Ltd.", text(contact, R.id.company_name));
        assertEquals("5550101234", text(contact, R.id.mobile_number));
        assertEquals("011-5550-1235", text(contact, R.id.fax_no));
        assertEquals("14, Ring Road,Lajpat Nagar, New Delhi 110024", text(contact, R.id.address));
        assertEquals("www.demo-recharge.example", text(contact, R.id.web_address));
        assertEquals("support@demo-recharge.example", text(contact, R.id.email_id));

        // Without the CALL_PHONE permission, a tap on the number asks for it. Robolectric records
        // that request as a started activity with the REQUEST_PERMISSIONS action, and no call
        // intent follows.
        click(contact, R.id.mobile_number);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(contact).getNextStartedActivity().getAction());
        assertNull(shadowOf(contact).getNextStartedActivity()); // no call
        // Once the permission is granted, the same tap starts ACTION_CALL with a tel: URI built
        // from the shown number.
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(contact, R.id.mobile_number);
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101234", call.getDataString());
    }
}
