/*
 * Builds the main screen from a ViewPager and a row of tab labels made in code, one label per
 * TabAdapter page, and keeps the selected label in step with taps on it. It then acts on extras of
 * the launching intent: a search key opens SearchActivity, an app id goes to AppRater, and a
 * notice id is recorded in NotificationService. Last, it starts NotificationService when it is not
 * running and, on newer systems, asks for the right to write system settings.
 */
package com.lorbevel.ringtone.iphone_free;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.ringtone.iphone_free.adapter.TabAdapter;
import com.lorbevel.ringtone.iphone_free.apprate.AppRater;
import com.lorbevel.ringtone.iphone_free.service.NotificationService;

/**
 * Main screen: three tabs (ringtones, favourites, more apps). It also carries on what a deep link
 * or a notification asked for.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.tab_titles));
        pager.setAdapter(tabAdapter);

        final LinearLayout tabs = (LinearLayout) findViewById(R.id.tabs);
        // Each label is added with width 0 and weight 1, so the row is split evenly: with three
        // titles each label takes a third.
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            // The loop index changes on each pass, so it is copied into a final local that the
            // anonymous click listener can capture.
            final int page = i;
            TextView tab = new TextView(this);
            tab.setText(tabAdapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setTextColor(getResources().getColor(R.color.tab_text));
            tab.setBackgroundResource(R.drawable.tab_background);
            // Only the label of the pager's current item starts selected.
            tab.setSelected(i == pager.getCurrentItem());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                    // Every label is reset on each tap, so exactly one, the tapped page's, stays
                    // selected.
                    for (int j = 0; j < tabs.getChildCount(); j++) {
                        tabs.getChildAt(j).setSelected(j == page);
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        Intent intent = getIntent();
        // Each extra is handled only when present and non-empty, and the three extras are
        // independent, so one intent can trigger several of them.
        String keySearch = intent.getStringExtra("onSearchKey");
        if (!Utils.isEmpty(keySearch)) {
            Intent search = new Intent(this, SearchActivity.class);
            search.putExtra("onSearchKey", keySearch);
            startActivity(search);
        }
        String openApp = intent.getStringExtra("openApp");
        if (!Utils.isEmpty(openApp)) {
            AppRater.openById(this, openApp);
        }
        // Opened from a notification: that notice is not shown again.
        String idLastSent = intent.getStringExtra("idLastSent");
        if (!Utils.isEmpty(idLastSent)) {
            NotificationService.addSentId(idLastSent);
        }

        if (!Utils.isMyServiceRunning(this, NotificationService.class)) {
            startService(new Intent(this, NotificationService.class));
        }
        // BaseActivity.onActivityResult checks the answer to request code 22.
        if (Build.VERSION.SDK_INT > 22 && !Settings.System.canWrite(this)) {
            Intent write = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            write.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(write, 22);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity here; the AppRater exit dialog decides whether the
        // screen closes.
        AppRater.makeAppRater(this).showDialogExit();
    }
}
