/*
 * Tests of the DTH and data card recharge forms. openForm logs in, opens a form by its tile
 * position and chooses an operator and the circle at index 1. pickFirstPlan then walks the plan
 * screen's tabs, taps a plan and feeds the plan screen's result back to the form, which fills in
 * the amount. Further tests cover the postpaid operator list and its history retry, a plan list
 * rebuilt after paging, and retry on an offline form.
 */
package com.mivovia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivovia.Activitys.DTHActivity;
import com.mivovia.Activitys.DatacardActivity;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Activitys.RechargeHistory;
import com.mivovia.Adapter.ViewPagerAdapter;
import com.mivovia.Tabview.TariffPlanDTH;
import com.mivovia.Tabview.TariffPlanDataCard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DthDataCardTest extends AppHarness {

    /** Opens the form behind the home screen's tile at the position, and picks operator and circle on it. */
    private <T extends Activity> T openForm(int tile, Class<T> type, String operator) throws Exception {
        MainActivity main = login();
        final RecyclerView tiles = main.findViewById(R.id.service_list);
        pumpUntil(() -> tiles.getAdapter().getItemCount() > tile);
        row(tiles, tile).performClick();
        final T form = follow(main, type);
        final MaterialSpinner operators = form.findViewById(R.id.operator_name);
        pumpUntil(() -> operators.getItems() != null);
        // The operator's index in the items is passed to the harness's choose, which adjusts it
        // for the drop-down.
        choose(operators, operators.getItems().indexOf(operator));
        choose((MaterialSpinner) form.findViewById(R.id.circule_name), 1);
        // The plan button is checked only after both spinners are set.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tariffplan).getVisibility());
        return form;
    }

    /**
     * Opens the plan screen from the form, checks each tab lists the operator's plans for Delhi NCR, taps the
     * amount of the first plan of the given tab and hands the plan screen's result back to the form.
     */
    private void pickFirstPlan(Activity form, Class<? extends Activity> planScreen, String operatorName, int tab,
                               String tabTitle, String firstPlan) throws Exception {
        click(form, R.id.tariffplan);
        // The intent is peeked rather than taken, so follow can still consume it. It is kept to
        // hand back with the result at the end.
        Intent request = shadowOf(form).peekNextStartedActivity();
        Activity plans = follow(form, planScreen);
        assertEquals(operatorName + " - Delhi NCR Plans", text(plans, R.id.toolbar_title));
        ViewPagerAdapter tabs = (ViewPagerAdapter) ((ViewPager) plans.findViewById(R.id.viewpager)).getAdapter();
        // Every tab's first row must end with the operator and circle, showing that each tab was
        // loaded for this form's choice.
        for (int i = 0; i < tabs.getCount(); i++) {
            final RecyclerView list = tabs.getItem(i).getView().findViewById(R.id.recharge_history_list);
            pumpUntil(() -> list.getAdapter() != null);
            String desc = ((TextView) row(list, 0).findViewById(R.id.recharge_desc)).getText().toString();
            assertTrue(tabs.getPageTitle(i) + ": " + desc, desc.endsWith(" (" + operatorName + ", Delhi NCR)"));
        }
        assertEquals(tabTitle, tabs.getPageTitle(tab));
        View plan = row((RecyclerView) tabs.getItem(tab).getView().findViewById(R.id.recharge_history_list), 0);
        assertEquals(firstPlan + " (" + operatorName + ", Delhi NCR)", ((TextView) plan.findViewById(R.id.recharge_desc)).getText());
        // Tapping a plan's amount finishes the plan screen with a result.
        plan.findViewById(R.id.recharge_amount).performClick();
        assertTrue(plans.isFinishing());
        // The result is delivered to the form by hand, using the plan screen's recorded result
        // code and intent. The form then fills its amount field from it.
        shadowOf(form).receiveResult(request, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
    }

    @Test
    public void dthRechargeWithAnAmountChosenOnItsPlanScreen() throws Exception {
        DTHActivity dth = openForm(4, DTHActivity.class, "StarView DTH");
        pickFirstPlan(dth, TariffPlanDTH.class, "StarView DTH", 1, "Quarterly", "Value pack, 3 months");
        // "459" is the amount of the first Quarterly plan chosen above.
        assertEquals("459", text(dth, R.id.input_amount));
        type(dth, R.id.input_dth_number, "1209876543");
        click(dth, R.id.dthrecharge);
        pumpUntil(dth::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recharge of Rs 459.00 for 1209876543 is successful."));
        // 5000.00 − 459 = 4541.00 on a freshly opened home screen.
        assertEquals("Balance : Rs. 4541.00", homeBalance());
    }

    @Test
    public void dataCardRechargeWithAnAmountChosenOnItsPlanScreen() throws Exception {
        DatacardActivity card = openForm(2, DatacardActivity.class, "Vista Data Card");
        pickFirstPlan(card, TariffPlanDataCard.class, "Vista Data Card", 2, "4G Data", "10 GB 4G data card pack");
        assertEquals("149", text(card, R.id.input_amount));
        type(card, R.id.input_datacard_number, "8012300000");
        click(card, R.id.datacardrecharge);
        pumpUntil(card::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recharge of Rs 149.00 for 8012300000 is successful."));
        // 5000.00 − 149 = 4851.00.
        assertEquals("Balance : Rs. 4851.00", homeBalance());
    }

    @Test
    public void theDatacardPostpaidTileListsThePostpaidOperatorsAndRecordsTheRechargeUnderOne() throws Exception {
        MainActivity main = login();
        final RecyclerView tiles = main.findViewById(R.id.service_list);
        pumpUntil(() -> tiles.getAdapter().getItemCount() > 3);
        assertEquals("Datacard\nPostpaid", text(row(tiles, 3), R.id.service_name));
        row(tiles, 3).performClick();
        DatacardActivity card = follow(main, DatacardActivity.class);
        final MaterialSpinner operators = card.findViewById(R.id.operator_name);
        pumpUntil(() -> operators.getItems() != null);
        // Item 0 is not an operator, and exactly two postpaid operators follow it, as the size
        // check of 3 confirms.
        assertEquals(Arrays.asList("Skyline Dongle Postpaid", "Vista Data Postpaid"), operators.getItems().subList(1, 3));
        assertEquals(3, operators.getItems().size());
        // Index 2 is the second postpaid operator, and the history and retry below expect that
        // name.
        choose(operators, 2);
        choose((MaterialSpinner) card.findViewById(R.id.circule_name), 1);
        type(card, R.id.input_datacard_number, "8012300000");
        type(card, R.id.input_amount, "499");
        click(card, R.id.datacardrecharge);
        pumpUntil(card::isFinishing);

        shadowOf(main).clickMenuItem(R.id.action_recharge_history);
        RechargeHistory history = follow(main, RechargeHistory.class);
        final RecyclerView list = history.findViewById(R.id.recharge_history_list);
        // The wait needs a non-empty adapter, since row 0 is read next.
        pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("(Vista Data Postpaid)", text(row(list, 0), R.id.recharge_operator));
        row(list, 0).findViewById(R.id.retry_btn).performClick();
        final DatacardActivity retry = follow(history, DatacardActivity.class);
        // The retried form must preselect the postpaid operator that was recorded.
        pumpUntil(() -> text(retry, R.id.operator_name).equals("Vista Data Postpaid"));
    }

    @Test
    public void theDthPlanListBuiltAgainAfterPagingShowsTheFirstPageOnce() throws Exception {
        DTHActivity dth = openForm(4, DTHActivity.class, "StarView DTH");
        click(dth, R.id.tariffplan);
        TariffPlanDTH plans = follow(dth, TariffPlanDTH.class);
        // Paging loads all 12 plans across two pages. The view rebuilt on the same fragment must
        // show only the first page of 10, once.
        assertEquals(10, firstPlanTabRebuiltAfterPaging(plans).getAdapter().getItemCount());
    }

    @Test
    public void retryOnTheOfflineDataCardFormLeavesNoDialogOpen() throws Exception {
        MainActivity main = login();
        final RecyclerView tiles = main.findViewById(R.id.service_list);
        pumpUntil(() -> tiles.getAdapter().getItemCount() > 2);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the form opened next sees the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        row(tiles, 2).performClick();
        DatacardActivity card = follow(main, DatacardActivity.class);
        assertEquals("Device Not ! Connected to Internet", awaitSnackbar(card));
        // The snackbar's action is its retry.
        card.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The retry creates a progress dialog, which must be closed again while the device stays
        // offline.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
