/*
 * An AsyncTask that chooses the ad waterfall for the device's country. In the background it takes
 * the network country code, or falls back to a geo-IP lookup and then "DEFAULT", and downloads
 * this package's mediation JSON. It maps the country through "countries" to a key in "waterfalls".
 * onPostExecute runs on the main thread and passes the waterfall and "cap_secs" to the listener,
 * or calls onFail when nothing usable came back.
 */
package iart.com.mymediation;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMediationDataParse extends AsyncTask<String, String, MyMediationDataParse.InternalObject> {

    private static String TAG = "MyMediationDataParse";
    public interface OnRemoteDownloadedListener {
        void onSuccess(JSONObject json, JSONObject cap_times);

        void onFail();
    }


    protected class InternalObject{
        JSONObject json;
        JSONObject cap_secs;
    }

    boolean dataFetched;

    OnRemoteDownloadedListener listener;
    Context context;
    String package_name;

    public MyMediationDataParse(Context context, String package_name, OnRemoteDownloadedListener listener) {
        dataFetched = false;
        this.context = context;
        this.listener = listener;
        this.package_name = package_name;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected InternalObject doInBackground(String... args) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country_iso = tm.getNetworkCountryIso().toUpperCase(Locale.ROOT);
        // An empty network country code leads to the geo-IP lookup. A null response or a missing
        // countryCode leaves "DEFAULT".
        if (country_iso.equals("")) {
            JSONObject json = JSONParser.getJSONFromUrl(context.getString(R.string.geoipjsonserver));
            String country_code = "DEFAULT";
            try {
                country_code = json.getString("countryCode");
            } catch (JSONException | NullPointerException e) {
            }
            country_iso = country_code;
        }
        // The config URL comes from a string resource, with its %packagename% marker replaced by
        // the app's package name.
        JSONObject all = JSONParser.getJSONFromUrl(
                context.getString(R.string.mymediation_json).replace("%packagename%", package_name));
        if (all == null)
            return null;
        JSONObject mJson = null;
        JSONObject cap_times = null;
        // For example, if country_iso is "DE", countries maps "DE" to "eu", and waterfalls has an
        // "eu" entry, then mJson is that entry. If any of these keys, or "cap_secs", is missing,
        // the DEFAULT waterfall is used instead. A missing "cap_secs" stays null.
        try {
            cap_times = all.getJSONObject("cap_secs");
            JSONObject countries_json = all.getJSONObject("countries");
            String country_key = countries_json.getString(country_iso);
            JSONObject waterfalls = all.getJSONObject("waterfalls");
            mJson = waterfalls.getJSONObject(country_key);
        } catch (JSONException e) {
            // fall back to the default waterfall
            try {
                Log.d(TAG, e.toString());
                JSONObject countries_json = all.getJSONObject("countries");
                String country_key = countries_json.getString("DEFAULT");
                JSONObject waterfalls = all.getJSONObject("waterfalls");
                mJson = waterfalls.getJSONObject(country_key);
            } catch (JSONException e1) {
                Log.e(TAG, e1.toString());
                return null;
            }
        }
        dataFetched = true;
        InternalObject mInternalObject = new InternalObject();
        mInternalObject.cap_secs = cap_times;
        mInternalObject.json = mJson;
        return mInternalObject;
    }

    @Override
    protected void onPostExecute(InternalObject mInternalObject) {
        super.onPostExecute(mInternalObject);
        // A null result means the download or both waterfall lookups failed, so the listener gets
        // onFail rather than onSuccess.
        if (mInternalObject == null) {
            listener.onFail();
        } else {
            listener.onSuccess(mInternalObject.json, mInternalObject.cap_secs);
        }
    }

}
