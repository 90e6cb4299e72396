// Stand-in for the Pandora ad SDK, which no registry serves. Each format is ready once switched
// on, and showing one logs which placeholder it shows.
package com.pandora;

import android.content.Context;
import android.util.Log;

/**
 * Keeps one static instance that each create call replaces and get returns, which is null before
 * any create; readiness flags only ever turn on.
 */
public class Pandora {

    private static Pandora instance;
    private boolean endSplash, middleSplash, appList;

    public static Pandora create(Context context, String identity) {
        instance = new Pandora();
        return instance;
    }

    public static Pandora get() {
        return instance;
    }

    public Pandora active_end_splash() {
        endSplash = true;
        return this;
    }

    public Pandora active_middle_splash() {
        middleSplash = true;
        return this;
    }

    public Pandora active_app_list() {
        appList = true;
        return this;
    }

    public Pandora active_banner() {
        return this;
    }

    public boolean is_Splash_Code_Ready() {
        return endSplash || middleSplash;
    }

    public boolean is_ApplistStatus_Ready() {
        return appList;
    }

    public boolean get_ApplistStatus() {
        return appList;
    }

    public void displayMiddleSplash() {
        Log.d("Pandora", "middle splash shown");
    }

    public void displayEndSplash() {
        Log.d("Pandora", "end splash shown");
    }

    public void displayAppList() {
        Log.d("Pandora", "app list shown");
    }
}
