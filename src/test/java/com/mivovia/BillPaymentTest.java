/*
 * End-to-end tests of the landline, electricity, gas and insurance bill forms. openTile reaches
 * each form from its home-screen tile, and the local choose waits for spinner items from the
 * server before selecting one by name. assertPaid then checks the success toast and the first row
 * of the recharge history. Further tests cover field validation, a payment above the balance and
 * the date-of-birth picker.
 */
package com.mivovia;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivovia.Activitys.ElectricityActivity;
import com.mivovia.Activitys.GASActivity;
import com.mivovia.Activitys.InsuranceActivity;
import com.mivovia.Activitys.LandlineActivity;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Activitys.RechargeHistory;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11: the four bill forms pay through RechargeRequest, and the payment shows in the recharge history. */
public class BillPaymentTest extends AppHarness {

    /**
     * After paying, a retry from the history row must reopen the form with the same operator and
     * circle already chosen.
     */
    @Test
    public void landlineBillIsPaidAndShownInTheRechargeHistory() throws Exception {
        MainActivity main = login();
        // The tile with service type 6 sits at list position 5, because openTile subtracts one.
        LandlineActivity form = openTile(main, 6, "Landline", LandlineActivity.class);
        choose(form, R.id.landline_operator, "Metro Telephone");
        choose(form, R.id.circule_name, "Mumbai");
        type(form, R.id.input_landline_number, "02224561234");
        type(form, R.id.input_customer_number, "MT88120");
        type(form, R.id.input_bill_amount, "720");
        click(form, R.id.landline_recharge);
        RechargeHistory history = assertPaid(form, main, "02224561234", "720.00", "Metro Telephone");
        // the circle sent comes back on the row's retry
        row((RecyclerView) history.findViewById(R.id.recharge_history_list), 0).findViewById(R.id.retry_btn).performClick();
        final LandlineActivity retry = follow(history, LandlineActivity.class);
        // The retried form fills its spinners asynchronously, so the test waits for the operator
        // before it reads the circle.
        pumpUntil(() -> text(retry, R.id.landline_operator).equals("Metro Telephone"));
        assertEquals("Mumbai", text(retry, R.id.circule_name));
    }

    @Test
    public void electricityBillIsPaidWithTheOperatorsSurchargeAndShownInTheRechargeHistory() throws Exception {
        MainActivity main = login();
        ElectricityActivity form = openTile(main, 7, "Electricity", ElectricityActivity.class);
        choose(form, R.id.electricity_provider, "City Electricity Board");
        // Choosing an operator that carries a surcharge makes the surcharge line visible, with the
        // amount charged per bill.
        assertEquals(View.VISIBLE, form.findViewById(R.id.surcharge_layout).getVisibility());
        assertEquals("Surcharge : Rs 5.00 per bill", text(form, R.id.surcharge_commision));
        type(form, R.id.input_consumer_number, "3000778899");
        type(form, R.id.input_unitno, "U-17");
        type(form, R.id.input_processing_cycle, "2");
        type(form, R.id.input_bill_amount, "1240.50");
        click(form, R.id.electricityrecharge);
        assertPaid(form, main, "3000778899", "1240.50", "City Electricity Board");
        // 5000.00 less the bill and the Rs 5.00 surcharge, on a fresh home screen
        final MainActivity home = launch(MainActivity.class, null);
        pumpUntil(() -> text(home, R.id.main_balance).startsWith("Balance"));
        // 5000.00 − 1240.50 − 5.00 = 3754.50, so the surcharge is deducted along with the bill.
        assertEquals("Balance : Rs. 3754.50", text(home, R.id.main_balance));
    }

    @Test
    public void gasBillIsPaidAndShownInTheRechargeHistory() throws Exception {
        MainActivity main = login();
        GASActivity form = openTile(main, 8, "Gas", GASActivity.class);
        choose(form, R.id.gas_provider, "Metro Gas Ltd");
        type(form, R.id.input_consumer_number, "500200300");
        type(form, R.id.input_bill_no, "BG12");
        type(form, R.id.input_bill_amount, "410");
        click(form, R.id.btn_gas);
        assertPaid(form, main, "500200300", "410.00", "Metro Gas Ltd");
    }

    @Test
    public void insurancePremiumIsPaidAndShownInTheRechargeHistory() throws Exception {
        MainActivity main = login();
        InsuranceActivity form = openTile(main, 9, "Insurance", InsuranceActivity.class);
        choose(form, R.id.insurance_provider, "SafeLife Insurance");
        type(form, R.id.input_consumer_number, "SL4471200");
        type(form, R.id.input_policy_amount, "1500");
        type(form, R.id.input_dob, "15-8-1990"); // as its date picker's onDateSet writes it
        click(form, R.id.btn_insurance);
        assertPaid(form, main, "SL4471200", "1500.00", "SafeLife Insurance");
    }

    @Test
    public void landlineFormRefusesAMissingOperatorAccountOrAmount() throws Exception {
        // Each click here omits one required input, so each step checks the next validation in the
        // order the form applies them.
        LandlineActivity form = openTile(login(), 6, "Landline", LandlineActivity.class);
        final MaterialSpinner operator = form.findViewById(R.id.landline_operator);
        // The wait lets the operator list load first, so the first click meets the
        // missing-operator check rather than an empty spinner.
        pumpUntil(() -> operator.getItems() != null);
        click(form, R.id.landline_recharge);
        assertEquals("Select Operator Name", awaitSnackbar(form));
        choose(form, R.id.landline_operator, "Metro Telephone");
        choose(form, R.id.circule_name, "Mumbai");
        type(form, R.id.input_landline_number, "02224561234");
        click(form, R.id.landline_recharge);
        // The account number and the amount are reported as errors on the fields themselves, not
        // as snackbars.
        assertEquals("Enter Valid Account number", error(form, R.id.input_customer_number));
        type(form, R.id.input_customer_number, "MT88120");
        click(form, R.id.landline_recharge);
        assertEquals("Amount can't be blank", error(form, R.id.input_bill_amount));
        // The test pumps for a while so that any request a refused click might have sent would
        // have answered. Then it checks that the form is still open and no success toast appeared.
        settle();
        assertFalse(form.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPremiumOverTheBalanceIsRefusedWithTheServersErrorAndTheFormStays() throws Exception {
        // The second member's balance of 450.00 is below the 1500 premium. The server's refusal
        // text is shown as a snackbar, and the balance afterwards is unchanged.
        InsuranceActivity form = openTile(login("RT1002", "pass@456"), 9, "Insurance", InsuranceActivity.class);
        choose(form, R.id.insurance_provider, "TrustCare Insurance");
        type(form, R.id.input_consumer_number, "TC100200");
        type(form, R.id.input_policy_amount, "1500");
        type(form, R.id.input_dob, "2-1-1994");
        click(form, R.id.btn_insurance);
        assertEquals("Insufficient Balance", awaitSnackbar(form));
        assertFalse(form.isFinishing());
        final MainActivity home = launch(MainActivity.class, null);
        pumpUntil(() -> text(home, R.id.main_balance).startsWith("Balance"));
        assertEquals("Balance : Rs. 450.00", text(home, R.id.main_balance));
    }

    @Test
    public void theDateOfBirthPickerOffersBirthYearsUpToThisYear() throws Exception {
        InsuranceActivity form = openTile(login(), 9, "Insurance", InsuranceActivity.class);
        // Tapping the field opens the library's DatePickerDialog under the activity's tag, and
        // settle gives it time to appear.
        click(form, R.id.input_dob);
        settle();
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag(InsuranceActivity.DATEPICKER_TAG);
        ViewGroup pages = picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_animator);
        // Child 1 of the picker's animator is the year list.
        ListView years = (ListView) pages.getChildAt(1);
        int first = Integer.parseInt(((TextView) years.getAdapter().getView(0, null, years)).getText().toString());
        // The last year offered is the first year plus count minus one. For example, a first year
        // of 1900 with 100 rows ends at 1999, and that last year must equal the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), first + years.getCount() - 1);
        // Row 1970 − first holds 1970, and it is clicked as a tap would.
        years.performItemClick(years.getAdapter().getView(1970 - first, null, years), 1970 - first, 0);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // The field is written as day-month-year, so a chosen 1970 shows as a trailing "-1970".
        // The field text is the failure message.
        assertTrue(text(form, R.id.input_dob), text(form, R.id.input_dob).endsWith("-1970"));
    }

    /** Taps the home screen's tile of the service type and returns the screen it opens. */
    private <T extends Activity> T openTile(MainActivity main, final int serviceTypeId, String name, Class<T> type)
            throws Exception {
        final RecyclerView tiles = main.findViewById(R.id.service_list);
        // The tile for service type n sits at position n − 1, so at least n tiles must have
        // loaded.
        pumpUntil(() -> tiles.getAdapter().getItemCount() >= serviceTypeId);
        View tile = row(tiles, serviceTypeId - 1);
        // The name check makes a changed tile order fail here instead of opening the wrong form.
        assertEquals(name, text(tile, R.id.service_name));
        tile.performClick();
        return follow(main, type);
    }

    /** Chooses the item by its name, once the spinner's items have come. */
    private void choose(Activity activity, int id, final String item) throws Exception {
        final MaterialSpinner spinner = activity.findViewById(id);
        // Spinner items come from the server, so the wait covers both the list arriving and the
        // wanted item being in it.
        pumpUntil(() -> spinner.getItems() != null && spinner.getItems().contains(item));
        // The index is passed to the harness's choose, which adjusts it for the drop-down leaving
        // out the selected item.
        choose(spinner, spinner.getItems().indexOf(item));
        assertEquals(item, spinner.getText().toString());
    }

    private String error(Activity activity, int id) {
        // Returns null when the field shows no error, so the assertions can compare it directly
        // with a message.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The form closes with the server's message, and the recharge history opened from the menu shows the payment first. */
    private RechargeHistory assertPaid(final Activity form, MainActivity main, String number, String amount, String operator)
            throws Exception {
        pumpUntil(form::isFinishing);
        // The amount in the toast has two decimals: a typed "720" appears as "720.00". The full
        // toast text is the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("Recharge of Rs " + amount + " for " + number + " is successful"));
        // The history is opened from the home screen's menu, so it makes a fresh request that
        // should include the new payment.
        shadowOf(main).clickMenuItem(R.id.action_recharge_history);
        RechargeHistory history = follow(main, RechargeHistory.class);
        final RecyclerView list = history.findViewById(R.id.recharge_history_list);
        pumpUntil(() -> list.getAdapter() != null);
        View row = row(list, 0);
        assertEquals(number, text(row, R.id.recharge_mobile));
        assertEquals(amount, text(row, R.id.amount));
        // The history row shows the operator wrapped in parentheses.
        assertEquals("(" + operator + ")", text(row, R.id.recharge_operator));
        assertEquals("Recharge Success", text(row, R.id.recharge_status));
        // The history is returned so a test can go on to use a row's retry button.
        return history;
    }
}
