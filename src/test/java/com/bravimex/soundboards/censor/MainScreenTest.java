/*
 * Robolectric tests that drive the main WebAppCoreActivity through start, pause, resume, key input
 * and theme changes, and check what reaches the page and the screen. Each test starts the activity
 * from the harness and acts on it in one of two ways: it calls the JavaScript bridge, or it sends
 * key events. It then reads back the last URL loaded into the WebView, view visibility, action bar
 * state, the wake lock, the activity's private fields or the logged analytics hits. The static
 * helpers back, themed and titleColor are steps that tests share. themed also follows the restart
 * that a theme causes, so later checks run on the new activity and not on the finishing one.
 */
package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bda.controller.ControllerListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppHarness
{
	@Test
	public void theMainScreenShowsThePageWithSplashActionBarAndBanner()
	{
		WebAppCoreActivity activity = startApp();
		View splash = activity.findViewById(R.id.ivSplash), loading = activity.findViewById(R.id.pbLoadIndicator);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.VISIBLE, loading.getVisibility());
		// An object must be exposed to the page's JavaScript under the name "Android".
		assertNotNull(shadowOf(page(activity)).getJavascriptInterface("Android"));

		// Full progress is fed straight into the page's WebChromeClient, as the WebView would
		// report it, and must hide the loading indicator; the splash is checked only after
		// clearSplash is called on the bridge.
		shadowOf(page(activity)).getWebChromeClient().onProgressChanged(page(activity), 100);
		assertEquals(View.GONE, loading.getVisibility());
		bridge(activity).clearSplash();
		assertEquals(View.GONE, splash.getVisibility());

		assertTrue(activity.getActionBar().isShowing());
		assertTrue((activity.getActionBar().getDisplayOptions() & 4) != 0); // the drawer toggle as home-as-up
		// The ad container must hold exactly one ad view after start.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llAdLayout)).getChildCount());
		// Each expected hit lists its parameters in sorted key order, the order a TreeMap gives
		// and the one in which the Tracker writes them. The same event goes to two property ids,
		// and the screen view is checked on the second.
		assertTrue(hits().contains("&ea=Edition, &ec=Installation, &el=Ape Market, &t=event, &tid=UA-00000000-1"));
		assertTrue(hits().contains("&ea=Edition, &ec=Installation, &el=Ape Market, &t=event, &tid=UA-00000000-2"));
		assertTrue(hits().contains("&cd=Censor Soundboard, &t=screenview, &tid=UA-00000000-2"));
		// The screen holds a wake lock while it runs; the pause test checks that it is released
		// and taken again.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pauseAndReturnCallThePageAndPauseTheMusic()
	{
		// Every media source gets a 1000 ms duration and no preparation delay, so the shadow
		// MediaPlayer has media info for whatever source the looped sound uses.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// launch gives the controller rather than the activity, so the test can drive pause and
		// resume itself.
		ActivityController<WebAppCoreActivity> controller = launch();
		WebAppCoreActivity activity = controller.get();
		// The names given here come back as javascript:window.<name>() URLs on pause and on
		// resume.
		bridge(activity).setActivityPauseFunction("paused");
		bridge(activity).setActivityReturnFunction("returned");
		bridge(activity).loopAudio("bleep");

		controller.pause();
		assertEquals("javascript:window.paused()", lastUrl(activity));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// mp is the activity's private MediaPlayer, read by reflection; it must stop on pause and
		// play again on resume, so the loop outlasts a pause.
		assertFalse(((android.media.MediaPlayer) ReflectionHelpers.getField(activity, "mp")).isPlaying());

		controller.resume();
		assertEquals("javascript:window.returned()", lastUrl(activity));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(activity, "mp")).isPlaying());
	}

	/**
	 * Sends a full back press, down then up, through dispatchKeyEvent as the system would, then
	 * calls frames before the caller checks anything, as the tests also do after opening the menu.
	 */
	static void back(WebAppCoreActivity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(activity);
	}

	@Test
	public void theBackKeyClosesTheMenuThenTheAlertThenCallsTheBackFunctionThenGoesBack()
	{
		WebAppCoreActivity activity = startApp();
		bridge(activity).toggleAppMenu();
		frames(activity);
		assertTrue(ReflectionHelpers.<Boolean>getField(activity, "menuOpen"));
		bridge(activity).setAlertBoxStatus(true);
		bridge(activity).setBackFunction("onBack");
		shadowOf(page(activity)).setCanGoBack(true);

		// Each press handles only the first case that still holds, in this order: open menu, open
		// alert, a set back function, page history, and last, finishing the activity; the test
		// removes each case after checking it, so the next press reaches the next case.
		back(activity);
		assertFalse(ReflectionHelpers.<Boolean>getField(activity, "menuOpen"));
		back(activity);
		assertEquals("javascript:webAppCore.cancelAlert()", lastUrl(activity));
		bridge(activity).setAlertBoxStatus(false);
		back(activity);
		assertEquals("javascript:window.onBack()", lastUrl(activity));
		// "0" as the back function clears it, so the next press falls through to the page history.
		bridge(activity).setBackFunction("0");
		back(activity);
		assertEquals("javascript:webAppCore.goBack()", lastUrl(activity));
		shadowOf(page(activity)).setCanGoBack(false);
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gamepadAndMogaKeysReachThePage()
	{
		InputManager input = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
		// A gamepad with id 7 is registered before the activity starts, so key events that carry
		// device id 7 come from a gamepad source.
		shadowOf(input).addInputDevice(new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD).build());
		WebAppCoreActivity activity = startApp();

		// The KeyEvent arguments are downTime, eventTime, action, code, repeat, metaState,
		// deviceId and scancode; device 7 is the gamepad, and button A reaches the page as 'a'.
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0));
		assertEquals("javascript:webAppCore.recieveGamepadDown('a')", lastUrl(activity));
		// The back key from a gamepad is reported to the page as 'select'.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 7, 0));
		assertEquals("javascript:webAppCore.recieveGamepadUp('select')", lastUrl(activity));

		// The listener that the activity handed to its Controller is read from two private fields;
		// calling it directly delivers a controller key event.
		ControllerListener moga = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mController"), "listener");
		// This KeyEvent takes eventTime, controllerId, keyCode and action, with code before
		// action, the reverse of the Android constructor; its keys map to the same names, 'left'
		// and 'start'.
		moga.onKeyEvent(new com.bda.controller.KeyEvent(0, 0, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN));
		assertEquals("javascript:webAppCore.recieveGamepadDown('left')", lastUrl(activity));
		moga.onKeyEvent(new com.bda.controller.KeyEvent(0, 0, KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_UP));
		assertEquals("javascript:webAppCore.recieveGamepadUp('start')", lastUrl(activity));
	}

	/**
	 * Sets a theme colour through the bridge, which must finish the activity and start another. It
	 * builds the started intent into a fresh activity, then checks the new action bar's colour and
	 * the translucent status and navigation bars. It returns the new activity, since the old one
	 * is finishing.
	 */
	static WebAppCoreActivity themed(WebAppCoreActivity activity, String color)
	{
		bridge(activity).setTheme(color);
		assertTrue(activity.isFinishing());
		WebAppCoreActivity restarted = Robolectric.buildActivity(WebAppCoreActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Action bar views are internal to the framework, so their ids are looked up by name at
		// run time, and the colour is read by reflection from the private mBackground field.
		int bar = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		assertEquals(android.graphics.Color.parseColor(color),
				((ColorDrawable) ReflectionHelpers.getField(restarted.findViewById(bar), "mBackground")).getColor());
		int flags = restarted.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
		return restarted;
	}

	/**
	 * Gives the framework action bar title's current text colour, which the theme test uses to
	 * check that the title can be read.
	 */
	static int titleColor(WebAppCoreActivity activity)
	{
		int title = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		return ((TextView) activity.findViewById(title)).getCurrentTextColor();
	}

	@Test
	public void aThemeRestartsTheScreenColouredWithAReadableTitle()
	{
		// "#ffeb3b" must give an opaque black title, and "#1a237e" an opaque white one.
		WebAppCoreActivity light = themed(startApp(), "#ffeb3b");
		assertEquals(0xFF000000, titleColor(light));
		// Setting the theme that is already in use must not restart the screen.
		bridge(light).setTheme("#ffeb3b");
		assertFalse(light.isFinishing());

		assertEquals(0xFFFFFFFF, titleColor(themed(light, "#1a237e")));
	}
}
