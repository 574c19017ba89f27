/*
 * Checks that a speaker view shows the default_speaker drawable until its image arrives, that a
 * loaded image then replaces it, and that a path that fails keeps the placeholder, with the
 * handler told "update" or "failed" for each path. The server from EventFixture runs for each
 * test.
 */
package com.norbera.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DefinesSpeakerViewTest
{
	private StandInServer server;

	@Before
	public void SetUp() throws Exception
	{
		server = EventFixture.StartServer();
	}

	@After
	public void TearDown()
	{
		// SetUp may throw before server is set.
		if (server != null)
			server.stop();
	}

	/** Where the image that iv shows came from: "...drawable/<name>" or "...<file path>". */
	private static String Shown(ImageView iv)
	{
		// Robolectric's shadow bitmap describes where the bitmap was decoded from.
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void PhotoReplacesThePlaceholderAndAMissingOneKeepsIt() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		final ArrayList<String> heard = new ArrayList<String>();
		DefinesSpeakerViewHandler handler = new DefinesSpeakerViewHandler()
		{
			public void OnDefinesSpeakerImageClick() { }
			public void OnDefinesSpeakerViewUpdate(String url) { heard.add("update " + url); }
			public void OnDefinesSpeakerViewUpdateFailed(String url) { heard.add("failed " + url); }
		};
		DefinesSpeakerView found = new DefinesSpeakerView(context, handler);
		found.SetIconImage("images/speaker1.png");
		DefinesSpeakerView missing = new DefinesSpeakerView(context, handler);
		missing.SetIconImage("images/missing.png");
		ImageView foundIv = found.BuildView(context).findViewById(DefinesSpeakerView.ICON_IMG_VIEW);
		ImageView missingIv = missing.BuildView(context).findViewById(DefinesSpeakerView.ICON_IMG_VIEW);
		// Right after BuildView the placeholder shows.
		assertTrue(Shown(foundIv).endsWith("drawable/default_speaker"));
		assertNotNull(found.ReuseView(context));
		found.Refresh();

		// WaitFor polls until both callbacks came, in whatever order; both views share one
		// handler.
		EventFixture.WaitFor(() -> heard.contains("update images/speaker1.png") && heard.contains("failed images/missing.png"));
		// The loaded file's description ends in its path with '/' turned into '_'.
		assertTrue(Shown(foundIv).endsWith("images_speaker1.png"));
		// The path that failed leaves the placeholder in place.
		assertTrue(Shown(missingIv).endsWith("drawable/default_speaker"));
	}
}
