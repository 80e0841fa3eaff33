/*
 * Robolectric check of the TV activity's overlay: dismiss hides it for the running activity only,
 * so a new launch shows it again, while don't-show-more hides it for that launch and for every
 * later one.
 */
package com.melnovio.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityATVTest {

    /**
     * Launches a new activity through its whole lifecycle and returns its overlay's visibility, as
     * a fresh start would show it.
     */
    private int overlayOnLaunch() {
        MainActivityATV tv = Robolectric.buildActivity(MainActivityATV.class).setup().get();
        return tv.findViewById(R.id.atv_dialog).getVisibility();
    }

    @Test
    public void dismissHidesTheOverlayForThisRunAndDontShowMoreForGood() {
        // Out of touch mode, as with a D-pad, the overlay's dismiss button starts with the focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        MainActivityATV tv = Robolectric.buildActivity(MainActivityATV.class).setup().get();
        assertEquals(View.VISIBLE, tv.findViewById(R.id.atv_dialog).getVisibility());
        assertTrue(tv.findViewById(R.id.atv_dialog_dismiss).isFocused());
        tv.findViewById(R.id.atv_dialog_dismiss).performClick();
        assertEquals(View.GONE, tv.findViewById(R.id.atv_dialog).getVisibility());
        // Dismiss stored nothing, so the next launch shows the overlay again.
        assertEquals(View.VISIBLE, overlayOnLaunch());

        tv = Robolectric.buildActivity(MainActivityATV.class).setup().get();
        tv.findViewById(R.id.atv_dialog_dontshowmore).performClick();
        assertEquals(View.GONE, tv.findViewById(R.id.atv_dialog).getVisibility());
        // The choice persisted, so the next launch starts with the overlay gone.
        assertEquals(View.GONE, overlayOnLaunch());
    }
}
