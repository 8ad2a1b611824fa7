/*
 * Checks the four date-range history screens that share one layout: recharge, transaction ledger,
 * fund request and dispute summary. open logs in and opens a screen from the menu, and for screens
 * that have rows today it waits for the first load and expects no snackbar. search writes both
 * date fields, taps done and waits for an exact row count. day builds those dates from the current
 * clock, so every expected count assumes rows dated relative to today. The paging tests scroll to
 * the bottom twice: the first scroll loads the second page, and the second reaches the empty "No
 * Record Found" end, after which the count proves no page was added twice.
 */
package com.mivovia;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivovia.Activitys.AddFundRequestHistory;
import com.mivovia.Activitys.LandlineActivity;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Activitys.RaiseDisputeSummary;
import com.mivovia.Activitys.RechargeHistory;
import com.mivovia.Activitys.TransactionHistory;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13, 15 and 17: the history screens that share the layout recharge_history, opened from the home menu. */
public class HistoryTest extends AppHarness {

    @Test
    public void rechargeHistoryListsTheRowsBetweenTwoDatesAndPagesAsTheListIsScrolled() throws Exception {
        RechargeHistory history = open(R.id.action_recharge_history, RechargeHistory.class, true);
        // From 12 days ago to 9 days ago there are three recharges, newest first.
        RecyclerView list = search(history, 12, 9, 3);
        assertEquals("3000123456", text(row(list, 0), R.id.recharge_mobile));
        assertEquals("01126401234", text(row(list, 1), R.id.recharge_mobile));
        assertEquals("9810012345", text(row(list, 2), R.id.recharge_mobile));

        // The range from 20 days ago to today holds 14 rows, and only the first 10 arrive at
        // first.
        final RecyclerView all = search(history, 20, 0, 10); // the server's first page of 14
        // Scrolling 100000 px reaches the bottom of the list, which asks for the next page; the
        // wait holds until the remaining 4 rows bring the total to 14.
        all.scrollBy(0, 100000);
        pumpUntil(() -> all.getAdapter().getItemCount() == 14);
        all.scrollBy(0, 100000); // on to the end of the second page, and past the last page
        // The second scroll asks for a page beyond the last one, and the server's empty reply
        // shows as this snackbar.
        assertEquals("No Record Found", awaitSnackbar(history));
        // settle lets any pending work finish, so a page appended twice would show up in the count
        // below.
        settle();
        assertEquals(14, all.getAdapter().getItemCount());
        for (int i = 0; i < 14; i++) { // newest first, each once
            // IDs run down one per row, from 1000014 at row 0 to 1000001 at row 13.
            assertEquals(String.valueOf(1000014 - i), text(row(all, i), R.id.txn_id));
        }
    }

    @Test
    public void rechargeHistoryRefusesARangeOverThirtyDays() throws Exception {
        final RechargeHistory history = open(R.id.action_recharge_history, RechargeHistory.class, true);
        // In d/M/yyyy these dates span 31 days, one more than the limit, and the message must
        // match exactly, including its trailing space.
        type(history, R.id.from_date, "1/6/2024");
        type(history, R.id.to_date, "2/7/2024");
        click(history, R.id.done);
        assertEquals("Please Select Date difference 30 days ", awaitSnackbar(history));
    }

    @Test
    public void aRechargeRowsRetryOpensItsServiceFormFilledFromTheRow() throws Exception {
        RechargeHistory history = open(R.id.action_recharge_history, RechargeHistory.class, true);
        // A one-day range, 11 days ago, holds a single landline recharge.
        RecyclerView list = search(history, 11, 11, 1);
        row(list, 0).findViewById(R.id.retry_btn).performClick();
        final LandlineActivity form = follow(history, LandlineActivity.class);
        // The operator label is the value waited for, since it can be filled after the form's own
        // load; the other fields are then read directly.
        pumpUntil(() -> text(form, R.id.landline_operator).equals("Skyline Landline"));
        assertEquals("Delhi NCR", text(form, R.id.circule_name));
        assertEquals("01126401234", text(form, R.id.input_landline_number));
        assertEquals("650.00", text(form, R.id.input_bill_amount));
    }

    @Test
    public void transactionHistoryListsTheLedgerRowsBetweenTwoDates() throws Exception {
        TransactionHistory history = open(R.id.action_transaction_history, TransactionHistory.class, true);
        // From 10 days ago to today the ledger has 8 rows; row 0 is the newest debit and row 7 the
        // oldest, a credit.
        RecyclerView list = search(history, 10, 0, 8);
        View debit = row(list, 0);
        assertEquals("Debit", text(debit, R.id.trans_type));
        assertEquals("Amount : Rs. 49.00", text(debit, R.id.trans_amount));
        assertEquals("Balance : Rs. 5000.00", text(debit, R.id.trans_balance));
        assertEquals("Recharge of 9845098765 on Nova Mobile", text(debit, R.id.narration));
        assertEquals("1000014", text(debit, R.id.trans_id));
        View credit = row(list, 7);
        assertEquals("Credit", text(credit, R.id.trans_type));
        assertEquals("Amount : Rs. 2000.00", text(credit, R.id.trans_amount));
        assertEquals("Fund request approved: Peoples Savings Bank to Metro Co-operative Bank, Cheque",
                text(credit, R.id.narration));

        // Same paging check as the recharge history, with 15 rows spread over two pages.
        final RecyclerView all = search(history, 20, 0, 10); // the server's first page of 15
        all.scrollBy(0, 100000);
        pumpUntil(() -> all.getAdapter().getItemCount() == 15);
        all.scrollBy(0, 100000);
        assertEquals("No Record Found", awaitSnackbar(history));
        settle();
        assertEquals(15, all.getAdapter().getItemCount()); // each page once
    }

    @Test
    public void fundRequestHistoryListsTheRequestsBetweenTwoDates() throws Exception {
        AddFundRequestHistory history = open(R.id.action_fund_history, AddFundRequestHistory.class, false);
        // With rowsToday false, open does not wait, and the first load, which covers today only,
        // finds nothing and shows this snackbar.
        assertEquals("No Record Found", awaitSnackbar(history)); // none today
        // Four requests fall in the last 20 days: the newest is pending and the oldest, row 3,
        // approved.
        RecyclerView list = search(history, 20, 0, 4);
        View latest = row(list, 0);
        assertEquals("Union Commerce Bank 'TO' Metro Co-operative Bank", text(latest, R.id.bank_name));
        assertEquals("1000.00", text(latest, R.id.amount));
        assertEquals("Online", text(latest, R.id.paymentMode));
        assertEquals("Fund Request Pending", text(latest, R.id.fund_req_status));
        assertEquals("Fund Request Approved", text(row(list, 3), R.id.fund_req_status));
    }

    @Test
    public void disputeSummaryListsTheDisputesBetweenTwoDates() throws Exception {
        RaiseDisputeSummary summary = open(R.id.action_dispute_summary, RaiseDisputeSummary.class, false);
        assertEquals("No Record Found", awaitSnackbar(summary));
        // Two disputes fall in the last 14 days, and the open one is newer, so it comes first.
        RecyclerView list = search(summary, 14, 0, 2);
        View open = row(list, 0);
        assertEquals("1000013", text(open, R.id.trans_id));
        assertEquals("Open", text(open, R.id.disput_status));
        assertEquals("Recharge still pending", text(open, R.id.txtmessage));
        assertEquals("Under review", text(open, R.id.txtremark));
        View closed = row(list, 1);
        assertEquals("1000005", text(closed, R.id.trans_id));
        assertEquals("Closed", text(closed, R.id.disput_status));
    }

    /** Logs in, opens the screen from the home menu and waits for its first load, today's rows. */
    private <T extends Activity> T open(int menuItem, Class<T> type, boolean rowsToday) throws Exception {
        MainActivity main = login();
        shadowOf(main).clickMenuItem(menuItem);
        final T screen = follow(main, type);
        // All four screens use the id recharge_history_list for their list.
        final RecyclerView list = screen.findViewById(R.id.recharge_history_list);
        // A null snackbar after the adapter appears shows that the first load found rows rather
        // than reporting "No Record Found".
        if (rowsToday) {
            pumpUntil(() -> list.getAdapter() != null);
            assertNull(snackbar(screen));
        }
        return screen;
    }

    /** Sets the dates as the pickers' onDateSet writes them (d/M/yyyy), asks, and waits for the rows. */
    private RecyclerView search(Activity screen, int fromDaysAgo, int toDaysAgo, final int rows) throws Exception {
        // The dates go straight into the fields, skipping the picker dialogs.
        type(screen, R.id.from_date, day(fromDaysAgo));
        type(screen, R.id.to_date, day(toDaysAgo));
        click(screen, R.id.done);
        final RecyclerView list = screen.findViewById(R.id.recharge_history_list);
        // Waiting for an exact count keeps the adapter from a previous search, or a partly loaded
        // one, from ending the wait.
        pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Calendar.add carries across month and year ends; for example, the 5th minus 10 days is the
     * 26th of a 31-day previous month. MONTH is zero-based, hence the +1, and no part is
     * zero-padded.
     */
    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
    }
}
