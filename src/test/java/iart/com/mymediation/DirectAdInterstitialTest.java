/*
 * Tests the interstitial for direct campaigns. campaign() builds a campaign in lenient JSON.
 * show() runs it through InterstitialDirectAds as a caller would, takes the Intent that was
 * started on the caller, and builds DirectAdInterstitialActivity from that Intent. One Events list
 * per test records loaded, showed and closed in order, so each check asserts the whole sequence.
 * The tests cover the texts, image versus video views, link opening, each close path and the mute
 * toggle.
 */
package iart.com.mymediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import iart.com.mymediation.interstitialsads.DirectAdInterstitialActivity;
import iart.com.mymediation.interstitialsads.InterstitialDirectAds;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DirectAdInterstitialTest extends LibraryTestBase {

    private static final String LINK = "https://example.com/offer";
    /**
     * Field initialisers run for each test instance, so every test gets a fresh caller activity
     * and an empty event list.
     */
    private final Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final Events events = new Events();

    /** A campaign with the icon named as a drawable; null media leaves the key out. */
    private static JSONObject campaign(String media) throws Exception {
        // org.json accepts this lenient form, with unquoted keys and single-quoted strings.
        JSONObject c = new JSONObject("{title:'Big offer',description:'Try it',CTA:'Get',icon:'sucess'}")
                .put("link", LINK);
        // put returns the same object, so both branches return c; a null media simply leaves the
        // key absent.
        return media == null ? c : c.put("media", media);
    }

    /** Loads and shows the campaign as a caller would, and opens the activity it starts. */
    private DirectAdInterstitialActivity show(JSONObject campaign) {
        InterstitialDirectAds ad = new InterstitialDirectAds(caller, campaign, events);
        ad.requestOne();
        ad.show();
        // Robolectric records the Intent instead of launching it, so the activity is built from it
        // by hand.
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(DirectAdInterstitialActivity.class, started).setup().get();
    }

    // An image campaign shows its texts, opens its link on a tap, closes on the button.
    @Test
    public void imageCampaignShowsOpensLinkAndCloses() throws Exception {
        DirectAdInterstitialActivity ad = show(campaign("banner.png"));
        assertEquals(List.of("loaded", "showed"), events);
        assertEquals("Big offer", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Get", ((TextView) ad.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        // A non-video media shows the big banner image and hides the video view.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_ad_bigbanner).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.native_ad_media_videoview).getVisibility());

        ad.findViewById(R.id.native_ad_call_to_action).performClick();
        Intent opened = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
        // A tap on the call to action opens the link with ACTION_VIEW but keeps the ad on screen
        // and reports nothing.
        assertFalse(ad.isFinishing());

        ad.findViewById(R.id.close_interstitial_btn).performClick();
        assertEquals(List.of("loaded", "showed", "closed"), events);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void closeIconBackAndMissingKeyEachReportClosedOnce() throws Exception {
        DirectAdInterstitialActivity byIcon = show(campaign("banner.png"));
        byIcon.findViewById(R.id.close_interstitial).performClick();
        // A second tap on the close icon adds no second "closed".
        byIcon.findViewById(R.id.close_interstitial).performClick();
        assertEquals(List.of("loaded", "showed", "closed"), events);
        assertTrue(byIcon.isFinishing());

        events.clear();
        DirectAdInterstitialActivity byBack = show(campaign("banner.png"));
        // Back goes through the dispatcher, the same path as the system back button.
        byBack.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(List.of("loaded", "showed", "closed"), events);
        assertTrue(byBack.isFinishing());

        events.clear();
        DirectAdInterstitialActivity noMedia = show(campaign(null));
        // Without a media key the activity finishes during setup and reports closed without ever
        // reporting showed.
        assertEquals(List.of("loaded", "closed"), events);
        assertTrue(noMedia.isFinishing());
    }

    @Test
    public void videoStartsMutedAndTheToggleSwitchesSoundAndIcon() throws Exception {
        DirectAdInterstitialActivity ad = show(campaign("https://example.com/clip.mp4"));
        VideoView video = ad.findViewById(R.id.native_ad_media_videoview);
        ImageView mute = ad.findViewById(R.id.muteunmute);
        // The progress view stays visible until the video is prepared.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.loading_progress).getVisibility());

        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        // Robolectric never prepares the stream itself, so the test calls the listener the
        // activity registered, passing a player whose shadow records the volume.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(View.GONE, ad.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.VISIBLE, mute.getVisibility());
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0f);
        // While muted, the icon is volume-up, so the icon shows what the next tap will do.
        assertEquals(R.drawable.ic_volume_up_black_24dp, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertTrue(video.isPlaying());

        mute.performClick();
        // Each tap flips the volume between 0 and 1 and swaps the icon to match.
        assertEquals(1f, shadowPlayer.getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_volume_up_black_24dp, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }
}
