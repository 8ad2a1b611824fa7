/*
 * Hosts three offline tabs in a ViewPager under a SmartTabLayout strip. bindViews wires the
 * toolbar's back arrow to finish, then fills the pager through setupViewPager before attaching the
 * tab strip, so the strip is attached to a pager that already has its adapter.
 */
package com.mivovia.OfflineRecharge;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivovia.Adapter.ViewPagerAdapter;
import com.mivovia.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

//Offline (SMS) mode: balance check, balance transfer and DTH recharge tabs

public class OfflineModeActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_mode_layout);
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
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps all three pages alive from any tab, so their views are not torn down
        // when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        tabLayout.setViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new OfflineBalanceCheck(), "Balance Check");
        adapter.addFragment(new OfflineBalanceTransfer(), "Balance Transfer");
        adapter.addFragment(new OfflineDTH(), "DTH");
        viewPager.setAdapter(adapter);
    }
}
