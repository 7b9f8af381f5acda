/*
 * Fetches MoPub ad unit lists from the Lanravo API, picks the unit that matches the requested
 * placement and the device's size class and orientation, and loads it into one shared interstitial
 * on the UI thread. Rewarded videos take a separate path: the SDK is initialized once from a unit
 * stored in preferences, and a listener forwards load, playback and close outcomes to analytics
 * and to the React Native controller. Rewarded loads and shows are driven by unit ID. The static
 * interstitial and the adType field are shared by all callers, so each new interstitial request
 * replaces the previous ad. When MOPUB_ENABLED is false, the displayAd, displayAdForUnit and
 * rewarded video show and load methods return immediately.
 */
package com.lanravo.mopub.mobileads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.mopub.common.AdReport;
import com.lanravo.mopub.common.MoPub;
import com.lanravo.mopub.common.MoPubReward;
import com.lanravo.mopub.common.SdkConfiguration;
import com.lanravo.mopub.common.logging.MoPubLog;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.LanravoError;

public class AdProviderMoPub
{
    private static String LOGS_TAG = "AdProviderMoPub";

    /**
     * Placement names compared with each MoPubAdUnits location in getUnitKey; the location strings
     * in the API response must match these exactly, since equals is case-sensitive.
     */
    public static String INTERSTITIAL = "interstitial";
    public static String LOW_BALANCE_INTERSTITIAL = "low_balance_interstitial";
    public static String ENTICEMENT = "enticement";
    public static String MATCH_STREAM_BANNER = "match_stream_banner";

    /**
     * Holds the one interstitial currently loading or shown; initializeProviderSDK replaces it and
     * onDestroy destroys and clears it.
     */
    public static MoPubInterstitial mInterstitial = null;
    public static Boolean readyToDisplayAds = false;

    /**
     * The type of the last displayAd call, read by getUnitKey(units, activity). Each units
     * callback keeps the type of its own call.
     */
    private static String adType = null; // Defines the type of ad we are displaying

    /**
     * Assigned once per SDK initialization in initializeSdkAndRewardedVideos and registered with
     * MoPubRewardedVideos.
     */
    private static MoPubRewardedVideoListener rewardedVideoListener;

    /**
     * Gate checked at the top of the display and load methods; initializeMoPubIfNeeded and
     * onDestroy do not consult it.
     */
    private static boolean MOPUB_ENABLED = true;

    /**
     * Requests every ad unit group from the API and, once the asynchronous response succeeds,
     * loads an interstitial for the unit matching ad_type and the current screen; on failure
     * nothing is loaded and the error is only logged.
     */
    public static void displayAd(final FragmentActivity activity, final String ad_type, final MoPubInterstitial.InterstitialAdListener listener)
    {
        if(!MOPUB_ENABLED)
        {
            return;
        }
        adType = ad_type; //Set the ad type

        LanravoApplicationDelegate.getApiClient().api().getMoPubUnits(getUnitsCallback(activity, ad_type, listener));
    }

    /**
     * Same flow as the other overload, but asks the API only for the unit groups of the given
     * location; ad_type still selects the group inside the response.
     */
    public static void displayAd(final FragmentActivity activity, final String location, final String ad_type, final MoPubInterstitial.InterstitialAdListener listener)
    {
        if(!MOPUB_ENABLED)
        {
            return;
        }

        adType = ad_type; //Set the ad type

        // call lanravo for the ads stream for this location
        LanravoApplicationDelegate.getApiClient().api().getMoPubUnitsMatch(location, getUnitsCallback(activity, ad_type, listener));
    }

    /**
     * Skips the API lookup entirely and loads an interstitial for an already known unit ID.
     */
    public static void displayAdForUnit(final FragmentActivity activity, final String unit, final MoPubInterstitial.InterstitialAdListener listener)
    {
        if(!MOPUB_ENABLED)
        {
            return;
        }

        //Now that we've got the ad unit ID, create and load the interstitial.
        AdProviderMoPub.initializeProviderSDK(activity, unit, listener);
    }

    /**
     * Shows only an ad that has already finished loading; if none is ready the call does nothing
     * and does not start a load, so loadRewardedVideoAd must be called first and its success
     * awaited through the listener.
     */
    public static void displayRewardedVideoAd(final String mopubAdUnit)
    {
        if(!MOPUB_ENABLED)
        {
            return;
        }

        //Display the ad if one is ready.
        if (MoPubRewardedVideos.hasRewardedVideo(mopubAdUnit))
        {
            MoPubRewardedVideos.showRewardedVideo(mopubAdUnit);
        }
    }

    public static void cancelRewardedVideoAd(final String mopubAdUnit)
    {
    }

    /**
     * Tracks the begin-load event before starting the load, so it is recorded ahead of the
     * succeeded or failed event that the rewarded listener records for the same unit.
     */
    public static void loadRewardedVideoAd(final String mopubAdUnit)
    {
        if(!MOPUB_ENABLED)
        {
            return;
        }
        
        HashMap<String, String> lanravoEventAttributes = new HashMap<>();
        lanravoEventAttributes.put("adUnitId", mopubAdUnit);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_BEGIN_LOAD", lanravoEventAttributes, null);

        MoPubRewardedVideos.loadRewardedVideo(mopubAdUnit);
    }

    /**
     * The activity captured here is read again when the response arrives, so the unit type
     * reflects the orientation at that moment, not at request time.
     */
    private static Callback<MoPubAdUnits[]> getUnitsCallback(final FragmentActivity activity, final String type, final MoPubInterstitial.InterstitialAdListener delegate)
    {

        return new LanravoCallback<MoPubAdUnits[]>(activity)
        {
            @Override
            public void failure(LanravoError error)
            {
                // The listener passed as delegate is not told about this failure, so a caller
                // waiting on it receives no callback.
                ContraUtils.log(this.getClass().getSimpleName(), "e", error, activity.getResources().getString(R.string.skz_mopub_units_request));
            }

            @Override
            public void success(MoPubAdUnits[] mopubAdUnits)
            {
                // The unit key is chosen with the type of the call that made this request. If
                // nothing matches, the empty string from getUnitKey is still passed on.
                initializeProviderSDK(activity, getUnitKey(type, mopubAdUnits, activity), delegate);
            }
        };
    }

    /**
     * Afterwards mInterstitial is null, so the next initializeProviderSDK creates a fresh
     * interstitial without destroying anything first.
     */
    public static void onDestroy()
    {
        //Destroy the interstitial when done.
        if( mInterstitial != null )
        {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    public static void initializeMoPubIfNeeded(@NonNull final Context context, @NonNull final LanravoReactNativeController reactController) {
        // Returns early once the SDK is up, so repeated calls do not replace the rewarded
        // listener.
        if (MoPub.isSdkInitialized()) {
            return;
        }

        // Needs units cached in preferences from an earlier fetch; with none stored,
        // initialization waits until a later call finds some.
        String adUnitForInitialization = getAdUnitForInitialization();

        if (adUnitForInitialization == null) {
            return;
        }

        // Posting to the main looper runs initialization on the main thread whatever thread the
        // caller is on.
        new Handler(Looper.getMainLooper()).post(() -> initializeSdkAndRewardedVideos(adUnitForInitialization, context, reactController));
    }

    /**
     * Builds the SDK configuration from the given unit at INFO log level, then installs a listener
     * that records analytics and forwards outcomes to React Native.
     */
    private static void initializeSdkAndRewardedVideos(@NonNull final String adUnit, @NonNull final Context context, @NonNull final LanravoReactNativeController reactController) {
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnit);
        builder.withLogLevel(MoPubLog.LogLevel.INFO);

        // No initialization listener is passed, so the rewarded listener below is installed
        // immediately instead of after initialization completes.
        MoPub.initializeSdk(context, builder.build(), null);

        // Load failure, playback error, close and completion emit events to the React controller;
        // load success, start and click are only logged, with load success also tracked.
        AdProviderMoPub.rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                HashMap<String, String> lanravoEventAttributes = new HashMap<>();
                lanravoEventAttributes.put("adUnitId", adUnitId);
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_LOAD_SUCCEEDED", lanravoEventAttributes, null);

                ContraUtils.log(LOGS_TAG, "d", "Reward video load successful, ad unit id: " + adUnitId);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode error) {
                HashMap<String, String> lanravoEventAttributes = new HashMap<>();
                lanravoEventAttributes.put("adUnitId", adUnitId);
                lanravoEventAttributes.put("error", error.toString());
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_LOAD_FAILED", lanravoEventAttributes, null);


                ContraUtils.log(LOGS_TAG, "e", "Reward video load failed, ad unit id: " + adUnitId);

                reactController.emit("RewardedVideoLoadFailed");
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                ContraUtils.log(LOGS_TAG, "d", "Reward video started, ad unit id: " + adUnitId);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode error) {
                HashMap<String, String> lanravoEventAttributes = new HashMap<>();
                lanravoEventAttributes.put("adUnitId", adUnitId);
                lanravoEventAttributes.put("error", error.toString());
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_REWARDED_VIDEO_PLAY_FAILED", lanravoEventAttributes, null);


                ContraUtils.log(LOGS_TAG, "d", "Reward video playback error, ad unit id: " + adUnitId);

                reactController.emit("RewardedVideoPlaybackError");
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                ContraUtils.log(LOGS_TAG, "d", "Reward video clicked, ad unit id: " + adUnitId);
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                ContraUtils.log(LOGS_TAG, "d", "Reward video closed, ad unit id: " + adUnitId);

                reactController.emit("RewardedVideoClosed");
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                ContraUtils.log(LOGS_TAG, "d", "Reward video completed, ad unit ids: " + adUnitIds);

                reactController.emit("RewardedVideoCompleted");
            }
        };
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
     */
    private static void initializeProviderSDK(final FragmentActivity activity, final String unit, final MoPubInterstitial.InterstitialAdListener delegate)
    {
        try
        {
            //Initialize the MoPub ad on the UI Thread
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The previous interstitial is destroyed before it is replaced.
                    if (mInterstitial != null) {
                        mInterstitial.destroy();
                    }
                    mInterstitial = new MoPubInterstitial(activity, unit);

                    // Keywords are read from preferences on every load, so keyword changes apply
                    // to the next interstitial.
                    mInterstitial.setKeywords(LanravoPreferences.instance(activity).getMopubAdUnitsKeywords());
                    mInterstitial.setInterstitialAdListener(delegate);
                    // The listener is attached before load so no callback from this load is
                    // missed.
                    mInterstitial.load();
                }
            });
        }
        catch (Exception e)
        {
            ContraUtils.log(LOGS_TAG, "e", e, activity.getResources().getString(R.string.skz_mopub_initialization));
        }
    }

    /**
     * Keeps overwriting unit while scanning, so the result is the first unit of the last group
     * whose list is non-empty with a non-null first entry. Example: groups [a1, a2], [], [c1] give
     * c1. An empty array gives null, and so does an array where no group qualifies.
     */
    private static String getAdUnitForInitialization() {
        MoPubAdUnits[] units = LanravoPreferences.instance().getMopubAdUnits();
        String unit = null;
        if( !(units.length == 0) ) {
            for (MoPubAdUnits adUnit : units) {
                if(adUnit.getAdUnits().size() > 0 && adUnit.getAdUnits().get(0) != null){
                    unit = adUnit.getAdUnits().get(0).getUnit();
                }
            }
            return unit;
        } else {
            return null;
        }
    }

    /**
     * Before any displayAd call adType is null, and since String.equals(null) is false no location
     * matches and the result is "".
     */
    public static String getUnitKey(MoPubAdUnits[] units, final FragmentActivity activity)
    {
        return getUnitKey(adType, units, activity);
    }

    /**
     * Returns the first unit, in array order, whose group location equals type and whose own type
     * equals the device string, otherwise "". Example: on a portrait phone with type
     * "interstitial" and groups {enticement, ...} and {interstitial, [AndroidTablet_portrait to
     * T1, AndroidPhone_portrait to P1]}, P1 from the second group is returned.
     */
    public static String getUnitKey(String type, MoPubAdUnits[] units, final FragmentActivity activity)
    {
        String androidType = getUnitType(activity);

        //Look for unit in the received array
        for (MoPubAdUnits adUnit : units)
        {
            //Check for matching location
            if (adUnit.getLocation().equals(type))
            {
                for (int j = 0; j < adUnit.getAdUnits().size(); j++)
                {
                    //Check for matching unit type (e.g. AndroidTablet_portrait, AndroidPhone_landscape)
                    if (adUnit.getAdUnits().get(j).getType().equals(androidType))
                    {
                        return adUnit.getAdUnits().get(j).getUnit();
                    }
                }
            }
        }
        return "";
    }

    private static String getUnitType(final FragmentActivity activity)
    {
        // A large-screen tablet held sideways gives "AndroidTablet_landscape", a normal-screen
        // phone held upright gives "AndroidPhone_portrait"; any orientation other than portrait
        // counts as landscape.
        return isTablet(activity) ? "Android" + "Tablet_" + (isPortrait(activity) ? "portrait" : "landscape") : "Android" + "Phone_" + (isPortrait(activity) ? "portrait" : "landscape");
    }

    private static boolean isPortrait(final Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Masks screenLayout to its size bits; large and xlarge count as tablet, while small, normal
     * and undefined count as phone.
     */
    private static boolean isTablet(final Context context)
    {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Walks interstitial, view, controller and report with a null check at each step, so a missing
     * link just omits the creative ID under "a_result". adUnitId is added when non-null; with both
     * absent the map is empty but is still logged and returned.
     */
    public static Map<String, String> getAWSEventAttributesForMoPubEvents(MoPubInterstitial adInterstitial, String adUnitId) {
        HashMap<String, String> attributes = new HashMap<>();

        if (adInterstitial != null) {
            MoPubView moPubView = adInterstitial.getMoPubInterstitialView();
            if (moPubView != null) {
                AdViewController adViewController = moPubView.getAdViewController();
                if (adViewController != null) {
                    AdReport adReport = adViewController.getAdReport();
                    if (adReport != null) {
                        attributes.put("a_result", adReport.getAdCreativeId());
                    }
                }
            }
        }

        if (adUnitId != null) {
            attributes.put("adUnitId", adUnitId);
        }

        ContraUtils.log(LOGS_TAG, "d", String.format("Getting AWS attributes for event, %s", attributes.toString()));

        return attributes;
    }
}
