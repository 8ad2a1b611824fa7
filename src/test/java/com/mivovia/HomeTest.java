/*
 * Walks the home screen after login: the balance line, the circle lists loaded into AppController,
 * the nine service tiles and the nine toolbar menu items. Each tile and menu item is tapped in
 * turn, and the screen it starts is followed and finished before the next tap, so each tap is
 * checked against the screen it opened. TILE_SCREENS and the local items and screens lists pair
 * each position with the screen it should open.
 */
package com.mivovia;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.mivovia.Activitys.AddFundRequest;
import com.mivovia.Activitys.AddFundRequestHistory;
import com.mivovia.Activitys.ChangePassword;
import com.mivovia.Activitys.ChangePin;
import com.mivovia.Activitys.ContactUs;
import com.mivovia.Activitys.DTHActivity;
import com.mivovia.Activitys.DatacardActivity;
import com.mivovia.Activitys.ElectricityActivity;
import com.mivovia.Activitys.GASActivity;
import com.mivovia.Activitys.InsuranceActivity;
import com.mivovia.Activitys.LandlineActivity;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Activitys.MobileActivity;
import com.mivovia.Activitys.RaiseDisputeActivity;
import com.mivovia.Activitys.RaiseDisputeSummary;
import com.mivovia.Activitys.RechargeHistory;
import com.mivovia.Activitys.TransactionHistory;
import com.mivovia.Controller.AppController;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppHarness {
    /** The screen each of the first nine service tiles opens, in the server's order of service types. */
    private static final List<Class<? extends Activity>> TILE_SCREENS = Arrays.asList(MobileActivity.class,
            MobileActivity.class, DatacardActivity.class, DatacardActivity.class, DTHActivity.class,
            LandlineActivity.class, ElectricityActivity.class, GASActivity.class, InsuranceActivity.class);

    @Test
    public void homeShowsBalanceTilesAndCirclesAndEachTileAndMenuItemOpensItsScreen() throws Exception {
        MainActivity main = login();
        assertEquals("Balance : Rs. 5000.00", text(main, R.id.main_balance));
        // circleList starts with a "Select Circle" placeholder ahead of the names, so it is one
        // longer than circleListClass, whose index 0 is the first real circle.
        assertEquals("Select Circle", AppController.circleList.get(0));
        assertEquals(AppController.circleList.size(), AppController.circleListClass.size() + 1);
        assertEquals("Delhi NCR", AppController.circleListClass.get(0).getCircleName());

        final RecyclerView tiles = main.findViewById(R.id.service_list);
        // Tiles arrive from the server; waiting for exactly nine matches the length of
        // TILE_SCREENS.
        pumpUntil(() -> tiles.getAdapter().getItemCount() == 9);
        for (int i = 0; i < TILE_SCREENS.size(); i++) {
            row(tiles, i).performClick();
            Activity screen = follow(main, TILE_SCREENS.get(i));
            // Only tiles 0 and 1 are told apart by the "plan" extra, "pre" for prepaid and "post"
            // for postpaid; the two datacard tiles are checked by screen type alone.
            if (i < 2) {
                assertEquals(i == 0 ? "pre" : "post", screen.getIntent().getStringExtra("plan"));
            }
            // Finishing the screen before the next tap keeps each check tied to the one screen its
            // tap started.
            screen.finish();
        }
        // A tile label can hold a line break, as "Mobile\nPrepaid" does.
        assertEquals("Mobile\nPrepaid", ((TextView) row(tiles, 0).findViewById(R.id.service_name)).getText().toString());
        assertEquals("Insurance", ((TextView) row(tiles, 8).findViewById(R.id.service_name)).getText().toString());

        // items and screens are parallel: index i of one pairs with index i of the other.
        int[] items = {R.id.action_recharge_history, R.id.action_transaction_history, R.id.action_add_fund,
                R.id.action_fund_history, R.id.action_raise_dispute, R.id.action_dispute_summary,
                R.id.action_change_password, R.id.action_change_pin, R.id.action_contact_us};
        List<Class<? extends Activity>> screens = Arrays.asList(RechargeHistory.class, TransactionHistory.class,
                AddFundRequest.class, AddFundRequestHistory.class, RaiseDisputeActivity.class, RaiseDisputeSummary.class,
                ChangePassword.class, ChangePin.class, ContactUs.class);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu must hold exactly these nine items.
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only when the item exists and its action was
            // handled.
            assertTrue(menu.performIdentifierAction(items[i], 0));
            follow(main, screens.get(i)).finish();
        }
    }
}
