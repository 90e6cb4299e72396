/*
 * Shows ads from two ad libraries, AppBrain and Pandora, through one instance per process.
 * getInstance builds it once, and the constructor starts an AppBrain interstitial preload right
 * away. Each time an interstitial finishes, its done callback preloads the next one. The static
 * isLoaded flag, set by the load callbacks, decides whether showAppBrainManagerInterstitialAd
 * shows the ad or reports onAdNotLoaded. The random methods pick one of these paths.
 * SplashActivity calls initializePandora before any of the Pandora show methods run.
 */
package com.cyrerel.mahastii;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;
import com.pandora.Banner.ad;
import com.pandora.Pandora;

import java.util.Random;

public class PAManager {

    private static final String TAG = PAManager.class.getSimpleName();
    /**
     * Keeps the application context of the first Context it was given for the life of the
     * process. Later getInstance calls ignore their argument.
     */
    private static PAManager mInstance = null;
    private static boolean isLoaded;
    SharedPreferences shPref;
    private Context context;
    private InterstitialBuilder interstitialBuilder;
    private IInterstitialListener mInterstitialListener;
    /**
     * Starting the AppBrain preload here gives the first interstitial time to load before anything
     * asks to show it.
     */
    private PAManager(Context context) {
        this.context = context.getApplicationContext();
        shPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

        setupAppBrain();
    }

    public static PAManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new PAManager(context);
        return mInstance;
    }
    /**
     * nextInt(3) returns 0, 1 or 2, so each path has an equal chance. The two Pandora paths show
     * nothing when their ready checks fail, so a call can end with no ad on screen. For example,
     * rand 1 while the splash code is not ready does nothing.
     */
    public void showRandomInterstitialAd(){

        int rand = new Random().nextInt(3);
        Log.d("RAND==", " random inter: " + rand);

        switch (rand){
            case 0:
                showAppBrainManagerInterstitialAd();
                break;
            case 1:
                showPandoraMiddleSplash();
                break;
            case 2:
                showPandoraAppsList();
                break;
        }

    }
    /**
     * Both branches add a view to viewGroup, so two calls on the same group leave two banners in
     * it. Only the AppBrain branch also adds the logo.
     */
    public void showRandomBannerAd(ViewGroup viewGroup){

        int rand = new Random().nextInt(2);
        Log.d("RAND==", " random banner: " + rand);
        switch (rand){
            case 0:
                showPandoraManagerBannerAd(viewGroup);
                break;
            case 1:
                showAppBrainManagerBannerAd(viewGroup);
                break;
        }


    }


    ///Pandora Ads Setup
    public void initializePandora(){
        // Turns on end splash, middle splash, app list and banner for the Pandora instance made
        // with the application context.
        Pandora.create(context, "identity")
                .active_end_splash()
                .active_middle_splash()
                .active_app_list()
                .active_banner();
    }// display banner
    public void showPandoraManagerBannerAd(ViewGroup viewGroup){
        // The banner is added at wrap_content size, and then the banner feature is switched on
        // again.
        ad pandoraBanner = new ad(context);
        viewGroup.addView(pandoraBanner, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Pandora.get().active_banner();
    }// display middle splash
    private void showPandoraMiddleSplash(){
        if(Pandora.get().is_Splash_Code_Ready())
            Pandora.get().displayMiddleSplash();
    }// display apps list
    public void showPandoraAppsList(){


        // The app list is shown only when its status has been fetched and that status is true.
        if(Pandora.get().is_ApplistStatus_Ready()&&Pandora.get().get_ApplistStatus()){
            Pandora.get().displayAppList();
        }
    }// display end splash
    public void showPandoraEndSplash(){
        if(Pandora.get().is_Splash_Code_Ready())
            Pandora.get().displayEndSplash();
    }




    //AppBrain Ads Setup
    public void setupAppBrain(){
        // The builder is kept in a field because the done callback below preloads through it
        // again.
        interstitialBuilder = InterstitialBuilder.create()
                .setAdId(AdId.LEVEL_COMPLETE)
                .setListener(new InterstitialListener() {
                    @Override
                    public void onPresented() {
                        // The interstitial is showing.
                    }

                    @Override
                    public void onClick() {
                        // The user clicked the interstitial.
                    }

                    @Override
                    public void onDismissed(boolean wasClicked) {
                        // The interstitial was dismissed.
                        if (mInterstitialListener != null) {
                            mInterstitialListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // Successfully loaded the interstitial.
                        isLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(InterstitialError error) {
                        // The interstitial failed to load.
                        if (mInterstitialListener != null) {
                            mInterstitialListener.onAdNotLoaded();
                        }
                        // isLoaded is static and shared by every caller. It changes only here and
                        // in onAdLoaded, so after a show it tracks the preload started by the done
                        // callback.
                        isLoaded = false;
                    }

                })
                .setOnDoneCallback(new Runnable() {
                    @Override
                    public void run() {
                        // The interstitial is done one way or another.
                        interstitialBuilder.preload(context);
                    }
                })
                .preload(context);

    }
    /**
     * With this empty listener, a missing interstitial is skipped silently.
     */
    public void showAppBrainManagerInterstitialAd(){

        showAppBrainManagerInterstitialAd(new IInterstitialListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdNotLoaded() {

            }
        }, context);
    }
    public void showAppBrainManagerInterstitialAd(IInterstitialListener listener,Context context) {
        // The listener is stored before the check, so the onDismissed of the ad shown now reaches
        // this caller. A later call replaces it.
        mInterstitialListener = listener;
        if (isLoaded) {
            // Shows with the caller's context, not the stored application context.
            interstitialBuilder.show(context);
        } else {
            if (listener != null) {
                // When nothing has loaded, the listener is told at once, on this thread, and no ad
                // appears.
                listener.onAdNotLoaded();
            }
        }
    }// banner
    public void showAppBrainManagerBannerAd(ViewGroup viewGroup){
        AppBrainBanner appBrainBanner = new AppBrainBanner(context);
        viewGroup.addView(appBrainBanner);
        addAdsLogo(context,viewGroup);

    }



    public interface IInterstitialListener{
        void onAdClosed();
        void onAdNotLoaded();
    }

    private void addAdsLogo(Context context, ViewGroup viewGroup){
        ImageView ads_logo = new ImageView(context);
        ads_logo.setImageResource(R.drawable.ads_logo_);
        // Places the logo after the banner at 40 by 40 pixels, since addView with a width and
        // height takes pixel sizes.
        viewGroup.addView(ads_logo, 40, 40);

    }


}
