package com.ixmelix.gengine.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelix.gengine.Ulti.Preferences;
import com.ixmelix.gengine.control.ControlAllAds;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The host's part of the reward popup, on Robolectric: the game's Android launcher gives
 * ControlAllAds its Activity, and the game calls showPopupInApp(). The gengine server is the stub
 * server on port 8089 (the manifest's gengine.server), serving stubs/data/gengine. It prints what
 * happens and asserts nothing.
 * Run: mvn -B -q test -Dtest=RewardPopupExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RewardPopupExample {
    @Test
    public void run() throws Exception {
        HttpServer server = StubServer.start(8089, new File("stubs/data"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo racer = new PackageInfo();
        racer.packageName = "com.example.racer";
        shadowOf(activity.getPackageManager()).installPackage(racer);
        System.out.println("installed: com.example.racer");

        ControlAllAds.setActivity(activity);
        ControlAllAds.showPopupInApp();
        while (ShadowDialog.getLatestDialog() == null) {
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0)).getChildAt(0);
        for (int tries = 0; tries < 40; tries++) {
            idle();
        }

        System.out.println("popup shows " + list.getChildCount() + " offers:");
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            ViewGroup text = (ViewGroup) row.getChildAt(1);
            ViewGroup label = (ViewGroup) text.getChildAt(0);
            ImageView icon = (ImageView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
            System.out.println("  " + ((TextView) label.getChildAt(0)).getText() + " - " + ((TextView) label.getChildAt(1)).getText()
                    + " " + ((TextView) ((ViewGroup) text.getChildAt(1)).getChildAt(0)).getText()
                    + (icon.getDrawable() != null ? ", icon loaded" : ", no icon"));
        }

        System.out.println("tapping the first offer");
        list.getChildAt(0).performClick();
        System.out.println("opened: " + shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        Thread.sleep(1000);
        System.out.println("popup showing: " + dialog.isShowing());
        System.out.println("stored rewards: " + new Preferences(activity).get("rewards", "[]"));
        server.stop(0);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
