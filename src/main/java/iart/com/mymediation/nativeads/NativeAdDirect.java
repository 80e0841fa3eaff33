/*
 * Shows a direct campaign from the waterfall JSON without any ad network: the constructor inflates
 * and fills a layout, then reports it through onAdLoaded before returning, so this class never
 * calls onError. Taps on the filled views open the campaign's link.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import iart.com.mymediation.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdDirect extends NativeAd implements View.OnClickListener {
    private static String TAG = "NativeAdDireect";

    private View ad_view;
    private JSONObject direct_ad_data;
    private String destination_url;

    public NativeAdDirect(Application app_context, JSONObject ad_json_data, int ad_type, NativeAd.Listener listener) {
        super(app_context, "", ad_type, listener);

        this.direct_ad_data = ad_json_data;
        this.populate();
        listener.onAdLoaded(ad_view);
    }

    public void populate() {
        // Any ad_type other than NATIVE_BANNER gets the advanced layout.
        if (ad_type==NATIVE_BANNER) {
            ad_view = LayoutInflater.from(this.mApplication).inflate(R.layout.ad_direct_nativebanner, null);
        }
        else {
            ad_view = LayoutInflater.from(this.mApplication).inflate(R.layout.ad_direct_nativeadvanced, null);
        }

        ImageView icon_view = ad_view.findViewById(R.id.native_ad_icon);
        TextView title_view = ad_view.findViewById(R.id.native_ad_title);
        TextView body_view = ad_view.findViewById(R.id.native_ad_body);
        TextView cta_view = ad_view.findViewById(R.id.native_ad_call_to_action);

        // A missing key among icon, title, description, CTA, link and, for the advanced type,
        // media replaces the whole ad with an empty View, which is still reported as loaded.
        try {
            Glide.with(mApplication).load(this.direct_ad_data.getString("icon")).into(icon_view);
            title_view.setText(this.direct_ad_data.getString("title"));
            body_view.setText(this.direct_ad_data.getString("description"));
            cta_view.setText(this.direct_ad_data.getString("CTA"));
            this.destination_url = this.direct_ad_data.getString("link");

            icon_view.setOnClickListener(this);
            title_view.setOnClickListener(this);
            cta_view.setOnClickListener(this);
            body_view.setOnClickListener(this);

            // Only the advanced type loads a media image.
            if (this.ad_type == NATIVE_ADVANCED) {
                ImageView media_view = ad_view.findViewById(R.id.native_ad_media);
                Glide.with(mApplication).load(this.direct_ad_data.getString("media")).into(media_view);
                media_view.setOnClickListener(this);
            }

        } catch (JSONException err) {
            ad_view = new View(mApplication);
        }

    }

    public void destroy() {
        super.destroy();
    }

    /**
     * Every view registered in populate() opens destination_url with ACTION_VIEW.
     */
    public void onClick(View view) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.destination_url));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the Application context
        // rather than from an Activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(mIntent, null);
    }
}
