package com.synorel.junzhuan;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity under Robolectric against the forum
 * stand-in and prints what the first screen shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity home = Robolectric.buildActivity(main, launch).setup().get();
        waitUntil(() -> screen(home).toString().contains("2016年军转安置政策汇总"));
        System.out.println("=== " + home.getTitle() + " ===");
        for (String text : screen(home)) {
            System.out.println(text);
        }
    }
}
