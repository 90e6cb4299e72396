/*
 * Checks PAManager's ad choices against the AppBrain and Pandora classes it calls. These classes
 * log a line ending in " shown" for each ad they present and build labelled views for banners.
 * Each test resets PAManager's static state, takes the singleton for the Application and switches
 * Pandora on. It then reads the random draw that PAManager logs and checks that the matching ad,
 * and only that ad, appeared.
 */
package com.cyrerel.mahastii;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.appbrain.AppBrainBanner;
import com.pandora.Banner.ad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PAManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PAManager manager;

    @Before
    public void setUp() throws Exception {
        // PAManager keeps its instance and loaded flag for the process: each test starts afresh.
        reset("mInstance", null);
        reset("isLoaded", false);
        manager = PAManager.getInstance(app);
        manager.initializePandora();
    }

    private static void reset(String name, Object value) throws Exception {
        Field field = PAManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static List<String> shown() {
        // Collects, in order, the messages of every ad shown so far; ShadowLog.clear empties the
        // list between draws.
        return ShadowLog.getLogs().stream().map(log -> log.msg)
                .filter(msg -> msg.endsWith(" shown")).collect(Collectors.toList());
    }

    private static int loggedRandom(String prefix) {
        // Parses the number after the prefix in the first matching log line; with no such line,
        // get throws NoSuchElementException.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(prefix))
                .map(log -> Integer.parseInt(log.msg.substring(prefix.length()))).findFirst().get();
    }

    @Test
    public void randomInterstitialShowsTheFormatItDrew() {
        // Idling first lets the AppBrain preload report onAdLoaded, so draw 0 can show the
        // interstitial.
        shadowOf(getMainLooper()).idle();
        // Entry i is the ad that draw i must show: 0 the AppBrain interstitial, 1 Pandora's middle
        // splash, 2 its app list.
        String[] formats = {"interstitial shown", "middle splash shown", "app list shown"};
        Set<Integer> drawn = new HashSet<>();
        // Makes up to 60 draws, stopping once all three values have come up.
        for (int i = 0; i < 60 && drawn.size() < 3; i++) {
            ShadowLog.clear();
            manager.showRandomInterstitialAd();
            int rand = loggedRandom(" random inter: ");
            assertEquals(Collections.singletonList(formats[rand]), shown());
            drawn.add(rand);
        }
        assertEquals(3, drawn.size());
    }

    @Test
    public void randomBannerAddsTheBannerItDrew() {
        Set<Integer> drawn = new HashSet<>();
        // Makes up to 40 draws, stopping once both values have come up.
        for (int i = 0; i < 40 && drawn.size() < 2; i++) {
            ShadowLog.clear();
            FrameLayout layout = new FrameLayout(app);
            manager.showRandomBannerAd(layout);
            int rand = loggedRandom(" random banner: ");
            // Draw 0 adds only the Pandora banner; any other draw adds an AppBrainBanner followed
            // by an ImageView.
            if (rand == 0) {
                assertEquals(1, layout.getChildCount());
                assertTrue(layout.getChildAt(0) instanceof ad);
            } else {
                assertEquals(2, layout.getChildCount());
                assertTrue(layout.getChildAt(0) instanceof AppBrainBanner);
                assertTrue(layout.getChildAt(1) instanceof ImageView);
            }
            drawn.add(rand);
        }
        assertEquals(2, drawn.size());
    }

    @Test
    public void appBrainInterstitialShowsOnlyOncePreloaded() {
        List<String> calls = new ArrayList<>();
        PAManager.IInterstitialListener listener = new PAManager.IInterstitialListener() {
            @Override
            public void onAdClosed() {
                calls.add("closed");
            }

            @Override
            public void onAdNotLoaded() {
                calls.add("not loaded");
            }
        };
        manager.showAppBrainManagerInterstitialAd(listener, app);
        // Before the looper idles, the preload has not reported, so the listener hears
        // onAdNotLoaded and nothing is shown.
        assertEquals(Collections.singletonList("not loaded"), calls);
        assertEquals(Collections.emptyList(), shown());

        shadowOf(getMainLooper()).idle();
        manager.showAppBrainManagerInterstitialAd(listener, app);
        // After idling, the same call shows the interstitial and the listener hears onAdClosed;
        // calls keeps both events, in order.
        assertEquals(Arrays.asList("not loaded", "closed"), calls);
        assertEquals(Collections.singletonList("interstitial shown"), shown());
    }

    @Test
    public void bannersAreNotBuiltOnTheClosedSplash() throws Exception {
        reset("mInstance", null);
        // The splash is launched and destroyed first, so the banner must not take that closed
        // activity as its context; it is expected to carry the Application.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        FrameLayout layout = new FrameLayout(app);
        PAManager.getInstance(app).showPandoraManagerBannerAd(layout);
        assertSame(app, layout.getChildAt(0).getContext());
    }

    @Test
    public void pandoraEndSplashShows() {
        manager.showPandoraEndSplash();
        // Only the end splash appears, with no random draw involved.
        assertEquals(Collections.singletonList("end splash shown"), shown());
    }
}
