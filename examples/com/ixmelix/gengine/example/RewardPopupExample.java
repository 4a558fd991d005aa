/*
 * Runs the reward popup from ControlAllAds against a local HTTP server and prints what appears. It
 * registers a fake installed package, asks for the popup, and pumps the main looper until a dialog
 * exists. It then walks the dialog's view tree by child index to print each offer's two texts and
 * whether its icon loaded. Finally it taps the first offer, prints the data of the activity that
 * tap started, and reads the stored rewards back from Preferences. Each index in the walk matches
 * the layout the popup builds, so any change to that layout breaks these casts.
 */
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
 * The host's part of the reward popup, on Robolectric: an Activity for ControlAllAds, and the stub
 * server on port 8089 (the manifest's gengine.server) serving stubs/data/gengine. It prints what happens.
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
		// Registers the package with Robolectric's package manager, so code that queries installed
		// apps finds it.
		shadowOf(activity.getPackageManager()).installPackage(racer);
		System.out.println("installed: com.example.racer");

		ControlAllAds.setActivity(activity);
		ControlAllAds.showPopupInApp();
		// Loops at least 80 times, about 2 seconds of sleeps, and keeps going after that until a
		// dialog appears.
		for (int i = 0; i < 80 || ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(25);
			// Idling runs tasks that background work posted to the main thread, which is where the
			// dialog gets built and shown.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		// Descends from the layout's second child through two single-child wrappers to reach the
		// container that holds one row per offer.
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0)).getChildAt(0);
		System.out.println("popup shows " + list.getChildCount() + " offers:");
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			ViewGroup text = (ViewGroup) row.getChildAt(1);
			// Each row holds an icon container first and a text container second, each text
			// wrapped in its own ViewGroup.
			ImageView icon = (ImageView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
			System.out.println("  " + ((TextView) ((ViewGroup) text.getChildAt(0)).getChildAt(0)).getText() + " "
					+ ((TextView) ((ViewGroup) text.getChildAt(1)).getChildAt(0)).getText() + (icon.getDrawable() != null ? ", icon loaded" : ""));
		}

		list.getChildAt(0).performClick();
		// getNextStartedActivity returns the intent that the tap started.
		System.out.println("tapped the first offer; opened " + shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		Thread.sleep(1000);
		// The second argument is the default, so "[]" is printed when no rewards were stored.
		System.out.println("popup showing: " + dialog.isShowing() + "; stored rewards: " + new Preferences(activity).get("rewards", "[]"));
		server.stop(0);
	}
}
