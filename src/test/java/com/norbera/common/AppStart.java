/*
 * Runs the app once as a test: loads the sample event, starts the server from EventFixture, builds
 * the activity of the -Durn intent or of the launcher, lets the main looper run for about a
 * second, saves the drawn window as target/screen.png and prints its visible text depth first. The
 * server is stopped on both ways out.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StandInServer;

/**
 * Starts the app under Robolectric, as README says: the sample event, the stand-in server, the
 * screen of the URN given as -Durn (default: the launcher), a picture of it in target/ and its
 * text on the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void Start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		EventFixture.LoadSampleEvent(context);
		StandInServer server = EventFixture.StartServer();

		String urn = System.getProperty("urn", "");
		Intent intent = urn.length() > 0 ? NorbeRaLaunchFactory.CreateIntent(context, urn, null)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// An intent without an explicit component names no activity to build, so the run stops
		// here.
		if (intent.getComponent() == null)
		{
			System.out.println("Not a screen of this app: " + intent);
			server.stop();
			return;
		}

		// setup() takes the activity through create, start and resume so its views are laid out
		// before drawing.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Fifty rounds of idling the main looper with 20 ms pauses, about a second, let work
		// posted from other threads reach the screen before it is drawn.
		for (int i = 0; i < 50; i++)
		{
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (picture: target/screen.png)");
		PrintText(root);
		server.stop();
	}

	private static void PrintText(View view)
	{
		// A view that is not visible hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				PrintText(((ViewGroup) view).getChildAt(i));
		}
	}
}
