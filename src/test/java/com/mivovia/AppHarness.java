package com.mivovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivovia.Activitys.LoginActivity;
import com.mivovia.Activitys.MainActivity;
import com.mivovia.Adapter.ViewPagerAdapter;
import com.mivovia.Controller.AppController;
import com.mivovia.stubs.RechargeApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the recharge-API stand-in on 127.0.0.1, a logged-in member, a pumped main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String USER = "RT1001";
    protected static final String PASSWORD = "pass@123";
    protected RechargeApiServer server;

    @Before
    public void startServer() {
        server = RechargeApiServer.start();
        AppController.domainName = server.apiUrl();
        AppController.operatorLookupUrl = server.lookupUrl();
        AppController.plansUrl = server.plansUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 seconds. */
    protected void pumpUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a short while, so that answers that will come have come. */
    protected void settle() throws Exception {
        final long until = System.currentTimeMillis() + 1500;
        pumpUntil(() -> System.currentTimeMillis() > until);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another one of the given type, and starts it as the phone would. */
    protected <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
        Intent next = next(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Waits for the activity to start another one, and returns the intent it started it with. */
    protected Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        pumpUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs the member in through LoginActivity and returns the home screen it opens, loaded. */
    protected MainActivity login(String user, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.input_userid, user);
        type(login, R.id.input_password, password);
        click(login, R.id.btn_login);
        final MainActivity main = follow(login, MainActivity.class);
        pumpUntil(() -> text(main, R.id.main_balance).startsWith("Balance")
                && AppController.circleList.size() > 1);
        return main;
    }

    protected MainActivity login() throws Exception {
        return login(USER, PASSWORD);
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The balance line a freshly opened home screen shows. */
    protected String homeBalance() throws Exception {
        final MainActivity main = launch(MainActivity.class, null);
        pumpUntil(() -> text(main, R.id.main_balance).startsWith("Balance"));
        return text(main, R.id.main_balance);
    }

    /** Chooses a MaterialSpinner item as a tap on its drop-down list does (the list leaves out the selected item). */
    protected void choose(MaterialSpinner spinner, int index) {
        spinner.getListView().performItemClick(null, index > spinner.getSelectedIndex() ? index - 1 : index, 0);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row at the position of a list, scrolled into view and laid out. */
    protected View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        pumpUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the snackbar the activity shows, or null when none is shown. */
    protected String snackbar(Activity activity) {
        TextView view = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /** Waits for a snackbar and returns its text. */
    protected String awaitSnackbar(final Activity activity) throws Exception {
        pumpUntil(() -> snackbar(activity) != null);
        return snackbar(activity);
    }

    /**
     * Scrolls the plan screen's first tab through both pages of its 12 plans, builds that tab's view again
     * on the same fragment, and returns the rebuilt list once it has its adapter.
     */
    protected RecyclerView firstPlanTabRebuiltAfterPaging(FragmentActivity plans) throws Exception {
        Fragment tab = ((ViewPagerAdapter) ((ViewPager) plans.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
        final RecyclerView list = tab.getView().findViewById(R.id.recharge_history_list);
        pumpUntil(() -> list.getAdapter() != null);
        list.scrollBy(0, 100000);
        pumpUntil(() -> list.getAdapter().getItemCount() == 12); // the second page of the 12 plans
        final RecyclerView again = rebuildView(plans, tab).findViewById(R.id.recharge_history_list);
        pumpUntil(() -> again.getAdapter() != null);
        return again;
    }

    /** Destroys the fragment's view and builds it again on the same fragment, as a pager or the back stack does. */
    protected View rebuildView(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        return fragment.getView();
    }
}
