package com.lorbevel.ringtone.iphone_free;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @BeforeClass public static void s() throws Exception { StandInServer.start(0); }
    @Test
    public void starts() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.setUp();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Host.settle();
        dump(m.getWindow().getDecorView(), "");
    }
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + (v instanceof RecyclerView ? " items=" + (((RecyclerView) v).getAdapter() == null ? "none" : ((RecyclerView) v).getAdapter().getItemCount()) : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
