/*
 * Shows a house interstitial built from a JSON string passed in the launching intent under
 * "ad_data". onCreate parses it into a LocalInterstital via getInsterstitialInfo, fills the layout
 * in populate, then shows either a big banner image or a muted video depending on the media
 * suffix. Taps on the icon, title, body, call to action or banner open the ad link, while both
 * close views and the back button end in interstitialClosed. InterstitialDirectAds.mStaticListener
 * is the state shared with the rest of the program: it gets onAdShowed on display and onAdClosed
 * on close, and is then cleared.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import iart.com.mymediation.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectAdInterstitialActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "DirectAdInterstitialActivity";
    private JSONObject ad_data = null;
    private static ProgressDialog progressDialog;

    /**
     * Assigned in populate and set to null by interstitialClosed; the prepared callback checks it,
     * so a video that finishes preparing after closing is not started.
     */
    VideoView videoView;
    LocalInterstital mLocalInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing extra or malformed JSON leaves ad_data null, which makes
            // getInsterstitialInfo return null and the activity close at once.
            String ad_data_json = getIntent().getStringExtra("ad_data");
            if (ad_data_json != null)
                ad_data = new JSONObject(ad_data_json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Never should happen this exception");
        }

        mLocalInterstitial = getInsterstitialInfo(ad_data);
        // Closing here happens before setContentView, so the listener receives onAdClosed without
        // ever receiving onAdShowed.
        if (mLocalInterstitial == null) {
            interstitialClosed();
            return;
        }

        setContentView(R.layout.activity_interstitial_direct_ad);

        populate();

        // onAdShowed is reported only after populate has filled the views and started any video
        // load.
        if (InterstitialDirectAds.mStaticListener != null)
            InterstitialDirectAds.mStaticListener.onAdShowed();

        ((TextView) findViewById(R.id.close_interstitial_btn)).setText(getString(R.string.not_interested_ad));

        // Both listeners reach the activity through this reference and return early once it is
        // finishing or destroyed; because interstitialClosed calls finish(), a second tap or back
        // press after the first close does nothing.
        WeakReference<Activity> activityRef = new WeakReference<>(this);

        View.OnClickListener interstital_close_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity_ref = activityRef.get();

                if (activity_ref == null || activity_ref.isFinishing()
                        || activity_ref.isDestroyed())
                    return;
                interstitialClosed();
            }
        };

        // The text button and the close view share one listener, so either closes the ad the same
        // way.
        findViewById(R.id.close_interstitial_btn).setOnClickListener(interstital_close_listener);
        findViewById(R.id.close_interstitial).setOnClickListener(interstital_close_listener);

        // Enabled from the start and tied to this activity's lifecycle, so a back press goes
        // through interstitialClosed and notifies the listener instead of finishing the activity
        // directly.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Activity activity_ref = activityRef.get();

                if (activity_ref == null || activity_ref.isFinishing()
                        || activity_ref.isDestroyed())
                    return;
                interstitialClosed();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    /**
     * Only a media string ending exactly in lowercase ".mp4" counts as video; for example
     * "promo.MP4" or "promo.mp4?v=2" is treated as an image and loaded into the banner.
     */
    private boolean isMediaTypeVideo(LocalInterstital mLocalInterstitial) {
        return mLocalInterstitial.getMedia().endsWith(".mp4");
    }


    private void populate() {

        ImageView ad_icon = findViewById(R.id.native_ad_icon);
        TextView ad_title = findViewById(R.id.native_ad_title);
        TextView ad_body = findViewById(R.id.native_ad_body);
        TextView ad_call_to_action = findViewById(R.id.native_ad_call_to_action);

        videoView = findViewById(R.id.native_ad_media_videoview);

        // The icon string is first tried as a drawable name in this package; getIdentifier returns
        // 0 when no such resource exists, so "ic_promo" resolves locally while a URL falls through
        // to Glide.
        int drawbleResourceId = getResources().getIdentifier(mLocalInterstitial.getIcon(), "drawable", this.getPackageName());
        if (drawbleResourceId > 0) {
            ad_icon.setImageResource(drawbleResourceId);
        } else {
            Glide.with(this).load(mLocalInterstitial.getIcon()).into(ad_icon);
        }

        ad_title.setText(mLocalInterstitial.getTitle());
        ad_body.setText(mLocalInterstitial.getDescription());
        ad_call_to_action.setText(mLocalInterstitial.getCall_to_action());

        ad_icon.setOnClickListener(this);
        ad_title.setOnClickListener(this);
        ad_call_to_action.setOnClickListener(this);
        ad_body.setOnClickListener(this);

        // Image ads hide the video, mute button and progress indicator and show only the banner,
        // which also opens the link on tap.
        if (!isMediaTypeVideo(mLocalInterstitial)) {
            videoView.setVisibility(View.GONE);
            findViewById(R.id.muteunmute).setVisibility(View.GONE);
            findViewById(R.id.loading_progress).setVisibility(View.GONE);
            findViewById(R.id.native_ad_bigbanner).setVisibility(View.VISIBLE);

            Glide.with(this).load(mLocalInterstitial.media).into((ImageView) findViewById(R.id.native_ad_bigbanner));

            findViewById(R.id.native_ad_bigbanner).setOnClickListener(this);
        } else {
            // For video the loading indicator stays visible until the player reports it is
            // prepared.
            PlayVideo(mLocalInterstitial.getMedia());
        }
    }

    /**
     * Notifies the listener, then clears the static field so no later event from this activity
     * reaches it; clearing videoView stops a late onPrepared from starting playback.
     */
    private void interstitialClosed() {
        if (InterstitialDirectAds.mStaticListener != null)
            InterstitialDirectAds.mStaticListener.onAdClosed();

        InterstitialDirectAds.mStaticListener = null;

        videoView = null;
        finish();
    }

    private void PlayVideo(String video_url) {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);

            Uri uri = Uri.parse(video_url);

            videoView.setVideoURI(uri);

            videoView.requestFocus();

            // When prepared, the spinner is hidden and the video starts muted, with the volume-up
            // icon shown as the action to unmute.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(final MediaPlayer preparedPlayer) {
                    findViewById(R.id.loading_progress).setVisibility(View.GONE);

                    preparedPlayer.setVolume(0f, 0f);

                    preparedPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                            // Only landscape video (for example 1280 > 720) switches to full width
                            // with wrapped height. Portrait and square video keep the layout's
                            // sizes.
                            if (width > height) {
                                Log.d(TAG, "Video Ad horizontal");
                                ViewGroup.LayoutParams layout_params = videoView.getLayoutParams();
                                layout_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                layout_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                videoView.setLayoutParams(layout_params);
                            }
                        }
                    });


                    ((ImageView) findViewById(R.id.muteunmute)).setImageResource(R.drawable.ic_volume_up_black_24dp);
                    findViewById(R.id.muteunmute).setVisibility(View.VISIBLE);
                    findViewById(R.id.muteunmute).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ImageView imagview = ((ImageView) view);

                            // The mute state is read back from the icon on screen: volume-up means
                            // currently muted, so the tap raises volume to full and swaps to
                            // volume-off, and the other case mutes again.
                            if (imagview.getDrawable().getConstantState().equals(getDrawable(R.drawable.ic_volume_up_black_24dp).getConstantState())) {
                                preparedPlayer.setVolume(1f, 1f);
                                imagview.setImageResource(R.drawable.ic_volume_off_black_24dp);
                            } else {
                                preparedPlayer.setVolume(0f, 0f);
                                imagview.setImageResource(R.drawable.ic_volume_up_black_24dp);
                            }
                        }
                    });

                    if (videoView != null)
                        videoView.start();

                }
            });


            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    findViewById(R.id.muteunmute).setVisibility(View.GONE);
                }
            });

        } catch
        (Exception e) {
            // Any exception while setting up playback finishes the activity without going through
            // interstitialClosed, so the listener gets no onAdClosed from this path.
            if (progressDialog != null) progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            finish();
        }
    }

    /**
     * Returns null when no data was given or when any of the six keys title, description, CTA,
     * icon, link or media is missing; for example JSON without "CTA" makes getString throw, the
     * catch returns null and onCreate closes the ad.
     */
    private LocalInterstital getInsterstitialInfo(JSONObject ad_data) {
        if (ad_data != null) {
            try {

                LocalInterstital mLocalInterstitial = new LocalInterstital();
                mLocalInterstitial.setTitle(ad_data.getString("title"));
                mLocalInterstitial.setDescription(ad_data.getString("description"));
                mLocalInterstitial.setCall_to_action(ad_data.getString("CTA"));
                mLocalInterstitial.setIcon(ad_data.getString("icon"));
                mLocalInterstitial.setUrl(ad_data.getString("link"));
                mLocalInterstitial.setMedia(ad_data.getString("media"));

                return mLocalInterstitial;
            } catch (JSONException e) {
                Log.e(TAG, "Wrong json pargin direct ad");
                return null;
            }
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        // Opens the link from the "link" key with an ACTION_VIEW intent in a new task; the
        // interstitial itself stays open.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLocalInterstitial.getUrl()));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(i, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Plain holder of the six strings read from the JSON; populate also reads media directly as a
     * field.
     */
    class LocalInterstital {

        String title = null;
        String description = null;
        String call_to_action = null;
        String icon = null;
        String url = null;
        String media = null;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCall_to_action(String call_to_action) {
            this.call_to_action = call_to_action;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCall_to_action() {
            return call_to_action;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getMedia() {
            return media;
        }
    }
}
