package com.melnovio.chromecast;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityATVTest {

    private int overlayOnLaunch() {
        MainActivityATV tv = Robolectric.buildActivity(MainActivityATV.class).setup().get();
        return tv.findViewById(R.id.atv_dialog).getVisibility();
    }

    @Test
    public void dismissHidesTheOverlayForThisRunAndDontShowMoreForGood() {
        MainActivityATV tv = Robolectric.buildActivity(MainActivityATV.class).setup().get();
        assertEquals(View.VISIBLE, tv.findViewById(R.id.atv_dialog).getVisibility());
        tv.findViewById(R.id.atv_dialog_dismiss).performClick();
        assertEquals(View.GONE, tv.findViewById(R.id.atv_dialog).getVisibility());
        assertEquals(View.VISIBLE, overlayOnLaunch());

        tv = Robolectric.buildActivity(MainActivityATV.class).setup().get();
        tv.findViewById(R.id.atv_dialog_dontshowmore).performClick();
        assertEquals(View.GONE, tv.findViewById(R.id.atv_dialog).getVisibility());
        assertEquals(View.GONE, overlayOnLaunch());
    }
}
