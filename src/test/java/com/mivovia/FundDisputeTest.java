/*
 * Drives two wallet flows through the real screens. The first submits a fund request and then
 * finds it as the top row of the fund request history. The second raises a dispute, which is
 * refused for an unknown transaction ID and accepted for one read from recharge history. Both
 * tests log in, open screens from the home toolbar menu, and wait for server replies with
 * pumpUntil rather than fixed delays; firstRow serves both history screens because they use the
 * same list id.
 */
package com.mivovia;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivovia.Activitys.AddFundRequest;
import com.mivovia.Activitys.AddFundRequestHistory;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Activitys.RaiseDisputeActivity;
import com.mivovia.Activitys.RechargeHistory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FundDisputeTest extends AppHarness {
    @Test
    public void addFundRequestListsBanksAndRecordsAPendingRequest() throws Exception {
        MainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.action_add_fund);
        final AddFundRequest add = follow(main, AddFundRequest.class);
        final MaterialSpinner from = (MaterialSpinner) add.findViewById(R.id.formBank);
        // The bank list fills in after a server reply; size > 1 waits past the "Select From Bank
        // Name" placeholder at index 0.
        pumpUntil(() -> from.getItems() != null && from.getItems().size() > 1);
        assertEquals(Arrays.asList("Select From Bank Name", "Union Commerce Bank", "Metro Co-operative Bank",
                "Peoples Savings Bank", "Coastal Trust Bank"), from.getItems());

        // Spinner indices count the placeholder as 0, so index 3 is Peoples Savings Bank and the
        // to-bank index 2 is Metro Co-operative Bank, which is the pair the history row shows
        // below.
        choose(from, 3);
        choose((MaterialSpinner) add.findViewById(R.id.toBank), 2);
        choose((MaterialSpinner) add.findViewById(R.id.payMode), 4);
        type(add, R.id.input_amount, "2500");
        type(add, R.id.input_paymentProof, "NEFT UTR 777");
        click(add, R.id.add_fund);
        // The form finishes only once the request is accepted, so waiting on isFinishing puts the
        // toast check after the reply.
        pumpUntil(add::isFinishing);
        assertEquals("Fund request of Rs 2500.00 submitted, pending approval", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_fund_history);
        // The request just sent is expected at row 0, so the history must show newest first and
        // include today's request without a date search.
        View row = firstRow(follow(main, AddFundRequestHistory.class));
        assertEquals("Peoples Savings Bank 'TO' Metro Co-operative Bank", text(row, R.id.bank_name));
        assertEquals("2500.00", text(row, R.id.amount));
        assertEquals("Net Banking", text(row, R.id.paymentMode));
        assertEquals("NEFT UTR 777", text(row, R.id.payment_proof));
        assertEquals("Fund Request Pending", text(row, R.id.fund_req_status));
    }

    @Test
    public void raiseDisputeOnAShownTransactionIdAndRefuseAnUnknownOne() throws Exception {
        MainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.action_recharge_history);
        // The dispute needs an ID the server knows, so it is read from the first recharge history
        // row instead of being written into the test.
        String transId = text(firstRow(follow(main, RechargeHistory.class)), R.id.txn_id);

        shadowOf(main).clickMenuItem(R.id.action_raise_dispute);
        final RaiseDisputeActivity dispute = follow(main, RaiseDisputeActivity.class);
        type(dispute, R.id.input_transId, "999999");
        type(dispute, R.id.input_comment, "Not credited");
        click(dispute, R.id.btn_comment);
        // 999999 is not in the history, so the refusal comes back as a snackbar and the form keeps
        // its fields for the retry.
        assertEquals("Invalid Transaction ID", awaitSnackbar(dispute));

        // Only the ID is retyped; the comment field still holds "Not credited" from the refused
        // attempt.
        type(dispute, R.id.input_transId, transId);
        click(dispute, R.id.btn_comment);
        // Waits for this exact text rather than any snackbar, because the earlier "Invalid
        // Transaction ID" snackbar may still be showing.
        pumpUntil(() -> ("Dispute raised for Transaction ID " + transId).equals(snackbar(dispute)));
        // Both inputs are emptied once the dispute is accepted.
        assertEquals("", text(dispute, R.id.input_transId));
        assertEquals("", text(dispute, R.id.input_comment));
    }

    /** The first row of a history screen's list, once its first page has come. */
    private View firstRow(Activity history) throws Exception {
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.recharge_history_list);
        // Waits for an adapter and a laid-out child because the first page arrives asynchronously;
        // child 0 is the top visible row.
        pumpUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list.getChildAt(0);
    }
}
