/*
 * Exercises the mobile recharge form opened from a home tile. It covers operator and circle lookup
 * from a typed number, promo checks, recharges that lower the home balance, picking a tariff plan
 * back into the form, and refused recharges. openMobile, spinner and typeKnownPrepaidNumber give
 * each test the same start: the form open with its operators loaded and, where needed, 9810012345
 * resolved to Skyline Mobile in Delhi NCR, which also reveals the tariff plan button. The refusal
 * test logs in as a second account whose home balance of 450.00 is below its 500 recharge.
 */
package com.mivovia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Activitys.MobileActivity;
import com.mivovia.Adapter.ViewPagerAdapter;
import com.mivovia.Tabview.TariffPlan;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileRechargeTest extends AppHarness {

    /** Opens the mobile form from the home screen's tile at the position and waits for its operators. */
    private MobileActivity openMobile(MainActivity main, int tile) throws Exception {
        final RecyclerView tiles = main.findViewById(R.id.service_list);
        // tile is a list position, 0 for prepaid and 1 for postpaid; the wait holds until the list
        // reaches it.
        pumpUntil(() -> tiles.getAdapter().getItemCount() > tile);
        row(tiles, tile).performClick();
        final MobileActivity mobile = follow(main, MobileActivity.class);
        // The operator items stay null until the server reply fills them.
        pumpUntil(() -> spinner(mobile, R.id.operator_name).getItems() != null);
        return mobile;
    }

    private MaterialSpinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types a number of a known prepaid series and waits for the lookup to pick operator and circle. */
    private void typeKnownPrepaidNumber(final MobileActivity mobile) throws Exception {
        type(mobile, R.id.input_mobile_number, "9810012345");
        // The lookup runs after typing; index 0 is the placeholder, so any index above 0 means an
        // operator was chosen.
        pumpUntil(() -> spinner(mobile, R.id.operator_name).getSelectedIndex() > 0);
        assertEquals("Skyline Mobile", spinner(mobile, R.id.operator_name).getText().toString());
        assertEquals("Delhi NCR", spinner(mobile, R.id.circule_name).getText().toString());
        // The plan button must be visible once the operator and circle are known.
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.tariffplan).getVisibility());
    }

    @Test
    public void prepaidNumberPicksOperatorAndCirclePromoIsCheckedAndRechargeLowersBalance() throws Exception {
        final MobileActivity mobile = openMobile(login(), 0);
        assertEquals(Arrays.asList("Select Operator", "Skyline Mobile", "Vista Telecom", "Nova Mobile",
                "Sanchar Mobile", "Jet4G"), spinner(mobile, R.id.operator_name).getItems());
        typeKnownPrepaidNumber(mobile);
        type(mobile, R.id.promo_code, "SAVE10");
        click(mobile, R.id.promo_check);
        assertEquals("Promo code SAVE10 applied: 10% cashback up to Rs 50 on this recharge", awaitSnackbar(mobile));
        type(mobile, R.id.input_amount, "100");
        click(mobile, R.id.mobilerecharge);
        pumpUntil(mobile::isFinishing);
        // The toast goes on after this sentence, so only its start is matched. Below, 10% of 100
        // is 10, under the Rs 50 cap, which gives 5000 − 100 + 10 = 4910.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recharge of Rs 100.00 for 9810012345 is successful."));
        // the amount less the promo's 10% cashback
        assertEquals("Balance : Rs. 4910.00", homeBalance());
    }

    @Test
    public void postpaidListsPostpaidOperatorsAndRechargeLowersBalanceByTheAmount() throws Exception {
        final MobileActivity mobile = openMobile(login(), 1);
        // Tile 1 opens the form with the postpaid radio already checked and postpaid operators
        // listed.
        assertTrue(((RadioButton) mobile.findViewById(R.id.radioPost)).isChecked());
        assertEquals(Arrays.asList("Select Operator", "Skyline Postpaid", "Vista Postpaid", "Nova Postpaid"),
                spinner(mobile, R.id.operator_name).getItems());
        type(mobile, R.id.input_mobile_number, "9820011111");
        // Index 0 is the placeholder, so operator 2 is Vista Postpaid and circle 2 is Mumbai.
        choose(spinner(mobile, R.id.operator_name), 2);
        choose(spinner(mobile, R.id.circule_name), 2);
        assertEquals("Vista Postpaid", spinner(mobile, R.id.operator_name).getText().toString());
        assertEquals("Mumbai", spinner(mobile, R.id.circule_name).getText().toString());
        type(mobile, R.id.input_amount, "250");
        click(mobile, R.id.mobilerecharge);
        pumpUntil(mobile::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recharge of Rs 250.00 for 9820011111 is successful."));
        // With no promo the full amount is taken: 5000 − 250 = 4750.
        assertEquals("Balance : Rs. 4750.00", homeBalance());
    }

    @Test
    public void tappingAPlanOfTheOperatorAndCirclePutsItsAmountInTheForm() throws Exception {
        final MobileActivity mobile = openMobile(login(), 0);
        typeKnownPrepaidNumber(mobile);
        click(mobile, R.id.tariffplan);
        // The started request is kept because Robolectric does not pass a result back between
        // activities by itself; receiveResult below delivers it.
        Intent request = shadowOf(mobile).peekNextStartedActivity();
        final TariffPlan plans = follow(mobile, TariffPlan.class);
        assertEquals("Skyline Mobile - Delhi NCR Plans", text(plans, R.id.toolbar_title));
        ViewPagerAdapter tabs = (ViewPagerAdapter) ((ViewPager) plans.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(9, tabs.getCount());
        for (int tab = 0; tab < tabs.getCount(); tab++) {
            // Each tab's fragment loads its own list, so each one is waited on separately.
            final RecyclerView list = tabs.getItem(tab).getView().findViewById(R.id.recharge_history_list);
            pumpUntil(() -> list.getAdapter() != null);
            String desc = ((TextView) row(list, 0).findViewById(R.id.recharge_desc)).getText().toString();
            // Every plan description ends with the chosen operator and circle, and the tab title
            // leads the failure message.
            assertTrue(tabs.getPageTitle(tab) + ": " + desc, desc.endsWith("(Skyline Mobile, Delhi NCR)"));
        }
        assertEquals("Topup", tabs.getPageTitle(1));
        RecyclerView topup = tabs.getItem(1).getView().findViewById(R.id.recharge_history_list);
        assertEquals(5, topup.getAdapter().getItemCount());
        View plan = row(topup, 2);
        assertEquals("Top-up Rs 39 (Skyline Mobile, Delhi NCR)", ((TextView) plan.findViewById(R.id.recharge_desc)).getText());
        // Tapping the amount view picks the plan and finishes the plan screen with its result.
        plan.findViewById(R.id.recharge_amount).performClick();
        assertTrue(plans.isFinishing());
        shadowOf(mobile).receiveResult(request, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        assertEquals("50", text(mobile, R.id.input_amount));
    }

    @Test
    public void refusedRechargesShowTheirReasonAndLeaveTheBalance() throws Exception {
        // A second account, whose balance is 450.00, as the last assertion shows.
        final MobileActivity mobile = openMobile(login("RT1002", "pass@456"), 0);
        type(mobile, R.id.input_mobile_number, "9000012345");
        // This number matches no known series, and the lookup failure arrives as a snackbar.
        assertEquals("Operator not found for 9000012345", awaitSnackbar(mobile));
        click(mobile, R.id.mobilerecharge);
        // Recharging with no operator is refused; the wait looks for this exact text because the
        // lookup snackbar may still be showing.
        pumpUntil(() -> "Select Operator Name".equals(snackbar(mobile)));
        typeKnownPrepaidNumber(mobile);
        click(mobile, R.id.mobilerecharge);
        // The blank-amount error is set on the field straight away, without a server call, so no
        // wait is needed.
        assertEquals("Amount can't be blank", ((TextView) mobile.findViewById(R.id.input_amount)).getError());
        type(mobile, R.id.promo_code, "NOSUCH");
        click(mobile, R.id.promo_check);
        pumpUntil(() -> "Invalid Promo Code".equals(snackbar(mobile)));
        type(mobile, R.id.input_amount, "500");
        click(mobile, R.id.mobilerecharge);
        // 500 exceeds the 450 balance, so the form stays open and the balance is left as it was.
        pumpUntil(() -> "Insufficient Balance".equals(snackbar(mobile)));
        assertFalse(mobile.isFinishing());
        assertEquals("Balance : Rs. 450.00", homeBalance());
    }

    @Test
    public void aPlanListBuiltAgainAfterPagingShowsTheFirstPageOnce() throws Exception {
        final MobileActivity mobile = openMobile(login(), 0);
        typeKnownPrepaidNumber(mobile);
        click(mobile, R.id.tariffplan);
        TariffPlan plans = follow(mobile, TariffPlan.class);
        // Ten rows is one first page; a rebuilt list that kept the later pages or added the first
        // page again would hold more.
        assertEquals(10, firstPlanTabRebuiltAfterPaging(plans).getAdapter().getItemCount());
    }
}
