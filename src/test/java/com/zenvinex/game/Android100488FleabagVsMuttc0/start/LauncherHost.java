/*
 * Starts the Launcher as an activity and polls for up to 15 seconds, 150 rounds of 100 ms, until
 * Launcher.recTitle is set. Each round runs the work queued on the main looper. It then prints the
 * visible text of the screen's view tree and the recommendation fields, or "(none arrived)".
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.game.Android100488FleabagVsMuttc0.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part for start.sh: opens the Launcher as Android does and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherHost {

	@Test
	public void showLauncher() throws InterruptedException {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The loop stops early as soon as recTitle is non-null, so the wait is only as long as the
		// recommendation takes.
		for (int i = 0; i < 150 && Launcher.recTitle == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("==== Launcher screen ====");
		print(launcher.getWindow().getDecorView());
		System.out.println("==== Recommended game ====");
		System.out.println(Launcher.recTitle == null ? "(none arrived)"
				: Launcher.recTitle + ": " + Launcher.recDesc + "\n  id " + Launcher.recGameId + ", " + Launcher.recDownloadUrl
				+ (Launcher.recIconBitmap == null ? ", no icon" : ", icon " + Launcher.recIconBitmap.getWidth() + "x" + Launcher.recIconBitmap.getHeight()));
	}

	static void print(View view) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Button is tested before TextView because Button is a TextView; this order makes buttons
		// print in brackets. Views that are neither text nor groups print nothing.
		if (view instanceof Button)
			System.out.println("[ " + ((Button) view).getText() + " ]");
		else if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
