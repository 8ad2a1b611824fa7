/*
 * Lets the user pick a DTH plan. It reads operatorCode, circleCode, operatorName and circleName
 * from the launching intent, titles the toolbar with the two names, and shows five tabs of
 * TariffPlanDTHFragment, one per plan period. When a fragment reports a choice through
 * onTariffPlanSelected, the amount is returned as the "Recharge Amount" extra with RESULT_OK and
 * the screen closes, so a caller that used startActivityForResult receives it. The BaseActivity
 * network handlers are empty, and this activity makes no execute call.
 */
package com.mivovia.Tabview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mivovia.Adapter.ViewPagerAdapter;
import com.mivovia.Fragments.TariffPlanDTHFragment;
import com.mivovia.R;
import com.mivovia.Utils.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class TariffPlanDTH extends BaseActivity implements TariffPlanDTHFragment.OnTariffPlanSelectedListener {
    private Toolbar toolbar;
    private TextView titleView;
    private String operator, cirName, opeName;
    private int circle;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_plan_layout);
        bindViews();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /** Settings for Toolbar*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Intent in = getIntent();
        // getExtras returns null when the intent carries no extras, so a launching intent must
        // supply them; circleCode is read as an int and is 0 if absent.
        Bundle bundle = in.getExtras();
        operator = bundle.getString("operatorCode");
        circle = bundle.getInt("circleCode");
        opeName = bundle.getString("operatorName");
        cirName = bundle.getString("circleName");
        titleView = (TextView) findViewById(R.id.toolbar_title);
        // An operatorName of "A" with a circleName of "B" gives the title "A - B Plans".
        titleView.setText(opeName + " - " + cirName + " Plans");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With five pages, a limit of 4 keeps every fragment alive from any tab once it has been
        // created.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        tabLayout.setViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The third argument is the period passed to the fragment and can differ from the tab
        // title: "HalfYearly" shows as "Half Yearly" and "AddOn" as "Add-On Packs".
        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator, circle, "Monthly"), "Monthly");
        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator, circle, "Quarterly"), "Quarterly");
        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator, circle, "HalfYearly"), "Half Yearly");
        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator, circle, "Yearly"), "Yearly");
        adapter.addFragment(TariffPlanDTHFragment.newInstance(operator, circle, "AddOn"), "Add-On Packs");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {

    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {

    }

    @Override
    public void onTariffPlanSelected(String amount) {
        // The extra key contains a space and must match the caller's read exactly.
        Intent in = new Intent();
        in.putExtra("Recharge Amount", amount);
        setResult(RESULT_OK, in);
        finish();
    }
}
