/*
 * Shows a fullscreen, title-less TV screen whose button opens ExternalWeb on the test URL, with an
 * overlay dialog on top unless the user turned it off. The activity's own onClick handles the
 * overlay's two buttons. Dismiss hides the overlay for this visit, and the other button also
 * stores ATV_PLAY_DIALOG_DONTASK in the default preferences, so later launches neither show the
 * overlay nor bind its buttons.
 */
package com.melnovio.chromecast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class MainActivityATV extends FragmentActivity implements View.OnClickListener {

    /**
     * Once true in the default preferences, onCreate skips showing the overlay and binding its
     * buttons.
     */
    public static final String ATV_PLAY_DIALOG_DONTASK = "atv_play_dialog_dontask";
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_main_atv);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());

        // Listeners are bound only when the overlay will be shown. Focus goes to dismiss once the
        // overlay is on screen, so the D-pad starts on it.
        if(!sharedPreferences.getBoolean(ATV_PLAY_DIALOG_DONTASK,false)) {
            findViewById(R.id.atv_dialog_dismiss).setOnClickListener(this);
            findViewById(R.id.atv_dialog_dontshowmore).setOnClickListener(this);

            showHideCrossPromotionDialog(true);
            final View dismiss = findViewById(R.id.atv_dialog_dismiss);
            dismiss.post(dismiss::requestFocus);
        }
        // The weak reference lets the click return quietly if the activity is gone.
        final WeakReference<MainActivityATV> activityRef = new WeakReference<>(MainActivityATV.this);
        findViewById(R.id.btn_next_atv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivityATV activity = activityRef.get();
                if(activity == null) return;
                    Intent intent = new Intent(activity, ExternalWeb.class);
                    intent.putExtra("url", getString(R.string.test_url));
                    intent.putExtra("title", getString(R.string.local_test_title));
                    activity.startActivity(intent);

            }
        });

    }

    /**
     * GONE, not INVISIBLE, removes the overlay from layout, so its buttons can no longer take
     * D-pad focus.
     */
    private void showHideCrossPromotionDialog(Boolean show){

        if(show){
            findViewById(R.id.atv_dialog).setVisibility(View.VISIBLE);
        } else{
            findViewById(R.id.atv_dialog).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two overlay buttons use this listener; any other id does nothing.
        switch (view.getId()){
            case R.id.atv_dialog_dismiss:
                showHideCrossPromotionDialog(false);
                break;
            case R.id.atv_dialog_dontshowmore:
                // apply updates the in-memory value at once and writes to disk in the background.
                sharedPreferences.edit().putBoolean(ATV_PLAY_DIALOG_DONTASK,true).apply();
                showHideCrossPromotionDialog(false);
                break;
        }
    }
}
