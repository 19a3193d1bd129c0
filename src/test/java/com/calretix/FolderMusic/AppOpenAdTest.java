/*
 * Checks that an app open ad loaded while the first screen is open is shown when the app comes
 * back to the foreground, reading the ad messages from the "AppOpenAdManager" log tag. The test
 * drives one ListTitle activity through start, background and return. It clears the log between
 * phases so each assertion sees only its own messages, and it leaves the app in the background at
 * the end.
 */
package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;


import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.stream.Collectors;

/** ProcessLifecycleOwner is one per JVM: this class runs first (surefire's alphabetical order). */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    @Test
    public void anAdLoadedInTheForegroundShowsWhenTheAppReturns() {
        // The count is read before the startup provider runs in this class, so it reflects only
        // what earlier code in this JVM has registered.
        assertEquals(1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
        Screens.fresh();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.calretix.FolderMusic.androidx-startup");
        ActivityController<ListTitle> screen = Robolectric.buildActivity(ListTitle.class).setup();
        Screens.settle();
        assertEquals(List.of("The app open ad is not ready yet.", "onAdLoaded."), adLog());

        ShadowLog.clear();
        screen.pause().stop();
        // ProcessLifecycleOwner reports the stop only after a short delay, so one second of
        // main-looper time lets the background event go out before the app returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.restart().resume();
        Screens.settle();
        assertEquals(List.of("Will show ad.", "onAdShowedFullScreenContent.", "onAdDismissedFullScreenContent.", "onAdLoaded."), adLog());

        // The app leaves the foreground again, as every later test's app starts out.
        screen.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Keeps only the message text of each log line under the ad manager's tag, in the order
     * logged.
     */
    private static List<String> adLog() {
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
