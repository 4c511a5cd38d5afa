/*
 * Drives the JavaScriptInterface that the page reaches as Android, calling its methods directly
 * and checking their native effects. These cover dialogs and toasts, answers sent back to the page
 * as javascript: URLs, stored values, sound pools and loops, vibration, saved JPEG screenshots and
 * share intents. The page's callbacks are read with lastUrl, which first idles the main looper so
 * that posted loads have run.
 */
package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BridgeTest extends AppHarness
{
	/**
	 * Message text of the latest alert dialog.
	 */
	static String message()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void thePagesDialogsShowAndAnswerThroughItsFunctions() throws Exception
	{
		WebAppCoreActivity activity = startApp();
		bridge(activity).showAlert("Plain");
		assertEquals("Plain", message());
		bridge(activity).showAlertWithTitle("Body", "Heading");
		assertEquals("Body", shadowOf(dialogTitled("Heading")).getMessage());
		bridge(activity).showToast("Toasted");
		assertEquals("Toasted", ShadowToast.getTextOfLatestToast());

		// showChoice answers by loading javascript:f1() for the positive button and
		// javascript:f2() for the negative one.
		bridge(activity).showChoice("Keep it?", "Yes", "No");
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript:f1()", lastUrl(activity));
		bridge(activity).showChoice("Keep it?", "Yes", "No");
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("javascript:f2()", lastUrl(activity));

		bridge(activity).inputBox("Your line?");
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(" it's a \\ \nbleep ");
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Expected result: trimmed, the quote as \', the backslash doubled and the newline as \n,
		// so the single-quoted JavaScript string stays intact.
		assertEquals("javascript:f3('it\\'s a \\\\ \\nbleep')", lastUrl(activity));
	}

	@Test
	public void thePageStoresAndReadsBackItsValues()
	{
		WebAppCoreActivity activity = startApp();
		bridge(activity).saveVar("level", "3");
		assertEquals("3", bridge(activity).returnVar("level"));
		// An unset key reads back as "0", not null.
		assertEquals("0", bridge(activity).returnVar("unset"));
		// returnVars sends one varBack call per key in order, so the last loaded URL holds the
		// last key's pair: here level with 3, and after that unset with 0.
		bridge(activity).returnVars(new String[] {"unset", "level"});
		assertEquals("javascript:webAppCore.varBack(\"level\",\"3\")", lastUrl(activity));
		bridge(activity).returnVars(new String[] {"level", "unset"});
		assertEquals("javascript:webAppCore.varBack(\"unset\",\"0\")", lastUrl(activity));
		// getLocalizedString looks up a string resource by its name.
		assertEquals("Censor Soundboard", bridge(activity).getLocalizedString("app_name"));
	}

	@Test
	public void soundsPlayAndLoop()
	{
		// Gives every media source a duration of 1000 ms, so MediaPlayer can be prepared under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		WebAppCoreActivity activity = startApp();
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		bridge(activity).playSoundEffect("bleep");
		// Before the pool reports bleep as loaded, the play request yields no playback yet.
		assertEquals(0, shadowOf(pool).getResourcePlaybacks(R.raw.bleep).size());
		shadowOf(pool).notifyResourceLoaded(R.raw.bleep, true);
		bridge(activity).playSoundEffect("bleep");
		bridge(activity).playSoundEffect("buzz");
		shadowOf(pool).notifyResourceLoaded(R.raw.buzz, true);
		bridge(activity).playSoundEffect("unknown");
		// Bleep counts two: the request made before loading plays when the load completes, plus
		// the one made after it. Buzz plays once on its load, and the unknown name adds to neither
		// count.
		assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.bleep).size());
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.buzz).size());

		bridge(activity).loopAudio("bleep");
		MediaPlayer first = ReflectionHelpers.getField(activity, "mp");
		bridge(activity).loopAudio("buzz");
		MediaPlayer loop = ReflectionHelpers.getField(activity, "mp");
		// Starting a new loop releases the previous player, which reaches END, and the new player
		// both plays and loops.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(loop.isPlaying() && loop.isLooping());
		bridge(activity).stopLoop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
		// stopLoop releases the player and clears the mp field.
		assertNull(ReflectionHelpers.getField(activity, "mp"));
	}

	@Test
	public void thePhoneVibratesAndStops()
	{
		WebAppCoreActivity activity = startApp();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A duration of 0 gives the pattern 0 ms wait and 100 ms on, repeated from index 0, so the
		// phone keeps vibrating until stopped; a positive value vibrates once for that many ms.
		bridge(activity).vibratePhone(0);
		assertArrayEquals(new long[] {0, 100, 0}, shadowOf(vibrator).getPattern());
		assertEquals(0, shadowOf(vibrator).getRepeat());
		bridge(activity).vibratePhone(500);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		bridge(activity).stopVibration();
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	/**
	 * An image in a base64 data URI, for saveScreenFromData to decode and save.
	 */
	static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/**
	 * True when the file starts with the JPEG start-of-image bytes FF D8, whatever format the
	 * source was in.
	 */
	static boolean jpeg(File file) throws Exception
	{
		byte[] data = Files.readAllBytes(file.toPath());
		return (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
	}

	@Test
	public void screenshotsAreSavedAsJpegAndOfferedForSharing() throws Exception
	{
		WebAppCoreActivity activity = startApp();
		File folder = new File(Environment.getExternalStorageDirectory(), "Censor Soundboard");
		bridge(activity).saveScreenFromData(PNG);
		// Saving finishes off the main thread, so the test waits until the folder holds one file.
		waitFor(() -> folder.list() != null && folder.list().length == 1);
		assertTrue(jpeg(folder.listFiles()[0]));

		// Robolectric's WebView has no drawing engine to size it; a phone's gives it its holder's size.
		ReflectionHelpers.setField(View.class, page(activity), "mRight", 320);
		ReflectionHelpers.setField(View.class, page(activity), "mBottom", 372);
		bridge(activity).captureScreenshot();
		// The count is checked without waiting, so captureScreenshot has written its file by the
		// time it returns; it then asks through the Screenshot Saved! dialog.
		assertEquals(2, folder.list().length);
		tap(dialogTitled("Screenshot Saved!"), AlertDialog.BUTTON_POSITIVE);
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File shot = new File(share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
		assertTrue(shot.getParentFile().equals(folder) && jpeg(shot));
		assertEquals("image/*", share.getType());
	}

	@Test
	public void sharingLinksAndFeaturedApps()
	{
		WebAppCoreActivity activity = startApp();
		// nativeShare replaces #appurl with the app's store link before it sends the share intent.
		bridge(activity).nativeShare("Bleep along at #appurl");
		assertEquals("Bleep along at http://store.vendor.example/app.php?app=1001",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		bridge(activity).navigateExternal("https://community.example/");
		assertEquals("https://community.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		bridge(activity).pingForFeaturedSetup();
		// pingForFeaturedSetup answers by calling webAppCore.featuredAppLoader with three quoted
		// strings.
		assertEquals("javascript:webAppCore.featuredAppLoader(\"1\",\"1001\",\"http://store.vendor.example/app.php?app=\")",
				lastUrl(activity));
	}
}
