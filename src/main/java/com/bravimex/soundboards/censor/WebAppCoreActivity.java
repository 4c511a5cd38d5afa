/*
 * Hosts a web app in a WebView and bridges it to native Android features. The JavaScriptInterface
 * object, registered as "Android", lets page script play raw sounds, vibrate, show dialogs, store
 * preference strings, share, save screenshots and reach ads, billing and high-score calls. The
 * activity calls back into the page by loading "javascript:" URLs. onCreate reads resource strings
 * and the "prefs" SharedPreferences to choose analytics, ad network, payment path, theme and
 * fullscreen mode, then builds the drawer menu, the sound pool and the WebView. Key events from a
 * detected gamepad or a Moga controller become recieveGamepadDown/Up calls, and Back passes
 * through the drawer, the page's alert, the page's back hook and the WebView history, in that
 * order. Ad removal, whether paid through PayPal or Google Play billing, ends in
 * completePremiumUpgrade, which sets the "premium_upgrade" flag that setupAdvertising and
 * setupMainMenu read.
 */
package com.bravimex.soundboards.censor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.android.vending.billing.IInAppBillingService;
import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resource strings, preferences and the page hook names all use "0" to mean unset. Each feature
 * check in this class compares against that exact string, so an empty string counts as a real
 * value.
 */
public class WebAppCoreActivity extends Activity {   
	
	  /**
	   * Screen-bright wake lock, acquired in onResume and released in onPause, so the screen is
	   * held on only while the activity is in the foreground.
	   */
	  private PowerManager.WakeLock wl;
	  private WebView wvMain;
	  private PowerManager pm;
	  private Vibrator v;
      private ProgressBar loadIndicator;
      private SoundPool soundPool;
      /**
       * Maps a WebSoundEffect's position number, which starts at 1 in loadRawSounds, to the sample
       * ID that SoundPool.load returned. playSound fills it lazily on each name's first request.
       */
      private HashMap<Integer, Integer> soundPoolMap;
      private AdLayout amazonAd;
      /**
       * Music-stream level as a 0..1 fraction, captured once in initSounds and used for both
       * channels of every SoundPool play. Later volume-key changes do not update it.
       */
      private float volume;
      /**
       * One entry per raw resource except eula and changelog, searched by name in playSound and
       * loopAudio.
       */
      private ArrayList<WebSoundEffect> soundEffectArray;
      private AdView adView;
      private WebAppApplication application;
      private InterstitialAd interstitial;
      private ImageView splashScreen;
      /**
       * Only page script changes this, through setAlertBoxStatus. While it is true, Back asks the
       * page to cancel its alert instead of navigating.
       */
      private boolean alertBoxOpen = false;
      private ArrayList<MenuOption> menuListing;
      private DrawerLayout mDrawerLayout;
      private ActionBarDrawerToggle mDrawerToggle;
      /**
       * Stays true until the first page load reaches 100%; after that, each new page load rebuilds
       * the drawer menu.
       */
      private boolean initialLoad = true;
      private ListView menuList;
      private LinearLayout adLayout;
      /**
       * Input device ID of the gamepad or joystick found by setGamepadId. It stays at -6927 when
       * none is found, and setGamepadId compares against that value to log the no-gamepad case.
       * Key events from this device bypass the normal Back and Menu handling.
       */
      private int gamepadId = -6927;
      private Controller mController = null;
      /**
       * Changed only by the drawer toggle's opened and closed callbacks, so it reflects the drawer
       * after it settles, not while it animates.
       */
      private boolean menuOpen = false;
      private String admobId;
      private String amazonId;
      /**
       * These three fields hold the names of global page functions, called as window.<name>() on
       * Back, on pause and on resume. "0" means no function is registered, and page script sets
       * them through the bridge.
       */
      private String backFunction = "0";
      private String activityPausedFunction = "0";
      private String activityReturnFunction = "0";
      private MediaPlayer mp;
      private ApeAppsHighScores aahs;
      
      private String id;
      private String platform;
      private String prefix;
      
      /**
       * True only when onPause paused a loop that was playing, so onResume restarts exactly that
       * loop.
       */
      private boolean musicIsPaused = false;
      
      /**
       * Bound in-app billing service. It is non-null only between onServiceConnected and
       * onServiceDisconnected, and onDestroy unbinds only when it is set.
       */
      IInAppBillingService mService;
      
      /* Moga controller input is forwarded to the web app. */
      private ControllerListener controllerListener = new ControllerListener()
      {
    	  @Override
    	  public void onKeyEvent(KeyEvent event)
    	  {
    		  // Key-down and key-up are matched in two separate switches, and other actions or
    		  // unlisted key codes are ignored. Each match runs page script through a javascript:
    		  // URL on the Handler passed to setListener.
    		  if(event.getAction() == android.view.KeyEvent.ACTION_DOWN)
    		  {
    			  switch(event.getKeyCode())
    			  {
    			  case android.view.KeyEvent.KEYCODE_DPAD_UP:
    				  Log.d("WebAppCore", "Moga: [UP] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('up')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
    				  Log.d("WebAppCore", "Moga: [DOWN] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('down')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
    				  Log.d("WebAppCore", "Moga: [LEFT] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('left')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
    				  Log.d("WebAppCore", "Moga: [RIGHT] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('right')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_A:
    				  Log.d("WebAppCore", "Moga: [A] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('a')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_B:
    				  Log.d("WebAppCore", "Moga: [B] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('b')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_X:
    				  Log.d("WebAppCore", "Moga: [X] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('x')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_Y:
    				  Log.d("WebAppCore", "Moga: [Y] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('y')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_L1:
    				  Log.d("WebAppCore", "Moga: [L1] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('l1')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_R1:
    				  Log.d("WebAppCore", "Moga: [R1] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('r1')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_START:
    				  Log.d("WebAppCore", "Moga: [START] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('start')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_SELECT:
    				  Log.d("WebAppCore", "Moga: [SELECT] Down");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('select')");
    				  break;
    			  default:
    				  break;
    			  }
    		  }
    		  
    		  if(event.getAction() == android.view.KeyEvent.ACTION_UP)
    		  {
    			  switch(event.getKeyCode())
    			  {
    			  case android.view.KeyEvent.KEYCODE_DPAD_UP:
    				  Log.d("WebAppCore", "Moga: [UP] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('up')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
    				  Log.d("WebAppCore", "Moga: [DOWN] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('down')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
    				  Log.d("WebAppCore", "Moga: [LEFT] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('left')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
    				  Log.d("WebAppCore", "Moga: [RIGHT] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('right')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_A:
    				  Log.d("WebAppCore", "Moga: [A] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('a')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_B:
    				  Log.d("WebAppCore", "Moga: [B] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('b')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_X:
    				  Log.d("WebAppCore", "Moga: [X] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('x')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_Y:
    				  Log.d("WebAppCore", "Moga: [Y] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('y')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_L1:
    				  Log.d("WebAppCore", "Moga: [L1] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('l1')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_R1:
    				  Log.d("WebAppCore", "Moga: [R1] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('r1')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_START:
    				  Log.d("WebAppCore", "Moga: [START] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('start')");
    				  break;
    			  case android.view.KeyEvent.KEYCODE_BUTTON_SELECT:
    				  Log.d("WebAppCore", "Moga: [SELECT] Up");
    				  wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('select')");
    				  break;
    			  default:
    				  break;
    			  }
    		  }
    	  }

    	  // Analog stick movement and controller connection changes are not forwarded to the page.
    	  @Override
    	  public void onMotionEvent(MotionEvent event)
    	  {
    	  }

    	  @Override
    	  public void onStateEvent(StateEvent event)
    	  {
    	  }
      };
      
	  /** Called when the activity is first created. */
	  @Override
	  @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "SdCardPath" })
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Runs before anything else, so the orientation the device is in at launch is pinned
	        // for the life of the activity.
	        this.lockOrientation();
	        if(!this.getString(R.string.ape_apps_game_id).contentEquals("0"))
	        {
	        	// Created only when a game ID resource is set. Every later use of aahs, including
	        	// the lifecycle calls and bridge methods, checks it for null.
	        	this.aahs = new ApeAppsHighScores(this, this.getString(R.string.ape_apps_game_id));
	        }
	        SharedPreferences app_preferences = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	        // A market-specific ID stored in preferences overrides the ID built into the
	        // resources, and the resource string is the default. The same applies to the Amazon
	        // key below.
	        this.admobId = app_preferences.getString("market_admob_id", this.getString(R.string.admob_id));
	        this.amazonId = app_preferences.getString("market_amazon_id", this.getString(R.string.amazon_id));
	        // Colour string later passed to Color.parseColor for the action bar and the system bar
	        // tint. "0" keeps the default look, and the bridge's setTheme writes this key.
	        String appTheme = app_preferences.getString("app_theme", "0");
	        this.application = (WebAppApplication)getApplication();
	        
	        // Per-app analytics runs only when an analytics ID is configured, and advertising-ID
	        // collection is turned on for that tracker.
	        if(!this.getString(R.string.analytics_id).contentEquals("0"))
	        {
	        	Tracker t = application.getTracker(WebAppApplication.TrackerName.APP_TRACKER);
	        	t.enableAdvertisingIdCollection(true);
	        	t.setScreenName("Web App Core v" + this.getString(R.string.web_app_core) + " for Android");
		        t.send(new HitBuilders.AppViewBuilder().build());
		        Log.d("Web App Core", "Logging app analytics.");
	        }
	        else
	        {
	        	Log.d("Web App Core", "No analytics id set!");
	        }
	        
	        // The global tracker records a view under the app name on every launch, whatever
	        // analytics_id holds.
	        Tracker globalTracker = application.getTracker(WebAppApplication.TrackerName.GLOBAL_TRACKER);
	        globalTracker.setScreenName(this.getString(R.string.app_name));
	        globalTracker.send(new HitBuilders.AppViewBuilder().build());
	        
	        int installFlag = app_preferences.getInt("installFlag", 0);
	        
	        // installFlag is 0 only until the commit below first runs, so the install event with
	        // its store label is sent once for as long as the prefs file survives. The flag is
	        // rewritten to 1 on every launch.
	        if(installFlag == 0)
	        {
	        	// This label is used when current_platform is not one of the three values mapped
	        	// below.
	        	String marketName = "Ape Market";
	        	
	        	if(this.getString(R.string.current_platform).contentEquals("2"))
	        	{
	        		marketName = "Google Play";
	        	}
	        	
	            if(this.getString(R.string.current_platform).contentEquals("3"))
	            {
	            	marketName = "Amazon Appstore";
	            }
	            
	            if(this.getString(R.string.current_platform).contentEquals("7"))
	            {
	            	marketName = "SlideMe Market";
	            }
	        	
		        Tracker installAppTracker = application.getTracker(WebAppApplication.TrackerName.APP_TRACKER);
				installAppTracker.send(new HitBuilders.EventBuilder().setCategory("Installation").setAction("Edition").setLabel(marketName).build());
				
			    Tracker installGlobalTracker = application.getTracker(WebAppApplication.TrackerName.GLOBAL_TRACKER);
			    installGlobalTracker.send(new HitBuilders.EventBuilder().setCategory("Installation").setAction("Edition").setLabel(marketName).build());
	        }
	        
	        SharedPreferences.Editor preditor = app_preferences.edit();
	        preditor.putInt("installFlag", 1);
	        preditor.commit();
	        
	        // Gamepad detection runs once here, so a pad connected later is not recognised until
	        // the activity is recreated. Moga controllers are handled separately by the listener.
	        this.setGamepadId();
	        mController = Controller.getInstance(this);
	        mController.init();
	        // A Handler created here uses the main thread's looper, so the controller callbacks
	        // can call wvMain directly.
	        mController.setListener(this.controllerListener, new Handler());
	        
	        String fs = this.getString(R.string.fullscreen);
	        // The theme has to be set before setContentView inflates the layout, or it does not
	        // apply. The SDK checks pick the newest fullscreen, no-action-bar theme the device
	        // offers.
	        if(fs.contentEquals("Y"))
	        {
	        	if (Build.VERSION.SDK_INT >= 14) 
	        	{
	        		this.setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
	        	}
	        	else if (Build.VERSION.SDK_INT >= 11)
	        	{
	        		this.setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
	        	}
	        	else
	        	{
	        		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	        	}
	        }
	        setContentView(R.layout.main);
	        
	        /* Pay Pal Advertising Removal Setup Here */
	        if(!this.getString(R.string.current_platform).contentEquals("2") && !this.getString(R.string.current_platform).contentEquals("3"))
	        {
	        	if(!this.getString(R.string.pay_pal_client).contentEquals("0"))
	        	{
	        		config = new PayPalConfiguration().environment("live").clientId(this.getString(R.string.pay_pal_client)); 
	        		Intent intent = new Intent(this, PayPalService.class);
	        		intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
	        		startService(intent);
	        	}
	        }
	        
	        /* Google Play Setup here. */
	        if(this.getString(R.string.current_platform).contentEquals("2"))
	        {
	        	// Binding is asynchronous, so mService stays null until onServiceConnected runs.
	        	// That callback then checks whether the ad-removal item is already owned.
	        	if(!this.getString(R.string.gp_no_ads_sku).contentEquals("0"))
	        	{
			        Intent serviceIntent = 
			                new Intent("com.android.vending.billing.InAppBillingService.BIND");
			        serviceIntent.setPackage("com.android.vending");
			        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	        	}
	        }
	        
	        if(!amazonId.contentEquals("0"))
	        {
	        	// The app key is registered before setupAdvertising can create an Amazon AdLayout.
	        	AdRegistration.setAppKey(this.amazonId);
	        }
	        
	        // The interstitial is preloaded here so that displayInterstitial can show it at once.
	        // No interstitial object exists when the resource is "0".
	        if(!this.getString(R.string.admob_interstitial).contentEquals("0"))
	        {
		        // Create the interstitial.
		        interstitial = new InterstitialAd(this);
		        interstitial.setAdUnitId(this.getString(R.string.admob_interstitial));

		        // Create ad request.
		        AdRequest adRequest = new AdRequest.Builder().build();

		        // Begin loading your interstitial.
		        interstitial.loadAd(adRequest);
	        }
	        
	        // adLayout has to be found before setupAdvertising runs, because the banner views are
	        // placed inside it.
	        adLayout = (LinearLayout)this.findViewById(R.id.llAdLayout);
	        this.setupAdvertising();
	        
	        if(fs.contentEquals("N"))
	        {
		        if(Build.VERSION.SDK_INT >= 11)
		        {
		        	// With an action bar, the home button opens and closes the drawer through
		        	// mDrawerToggle in onOptionsItemSelected.
		        	getActionBar().setDisplayHomeAsUpEnabled(true);
		        	getActionBar().setHomeButtonEnabled(true);
		        	
		        	if(!appTheme.contentEquals("0"))
		        	{
			        	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTheme)));
			        	// The title view is found by its framework resource name so its text
			        	// colour can contrast with the themed background. ForegroundColorSetter
			        	// picks that colour from the theme value.
			        	final int action_bar_title = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			        	TextView actionBarTextView = (TextView)this.findViewById(action_bar_title);
			        	actionBarTextView.setTextColor(Color.parseColor(ForegroundColorSetter.getForeground(appTheme)));
		        	}
		        }
	        }
	        
	        // On API 19 and above with a theme colour, the system bars are made translucent and
	        // tinted with that colour. The status bar is left alone in fullscreen mode, where it
	        // is hidden anyway.
	        if(Build.VERSION.SDK_INT >= 19)
	        {
	        	if(!appTheme.contentEquals("0"))
	        	{
		        	if(fs.contentEquals("N"))
		        	{
			        	// Translucent status bar
			        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        	}
		        	// Translucent navigation bar
			        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		        		
			        SystemBarTintManager tintManager = new SystemBarTintManager(this);
			        
		        	if(fs.contentEquals("N"))
		        	{		        	
					// enable status bar tint
					tintManager.setStatusBarTintEnabled(true);
		        	}
					
			        // enable navigation bar tint
			        tintManager.setNavigationBarTintEnabled(true);
			        tintManager.setTintColor(Color.parseColor(appTheme));
	        	}
	        }
	        
	        
	        // The drawer is built before the WebView loads, and the page may extend it later
	        // through addAppMenuOption. initSounds only indexes the raw resources; nothing is
	        // decoded yet.
	        this.setupMainMenu();
	        this.initSounds();
	        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	        // The lock is only created here; onResume acquires it.
	        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
	        
	        /* Splash and Load Indicator Here */
	        splashScreen = (ImageView)this.findViewById(R.id.ivSplash);
            loadIndicator = (ProgressBar)this.findViewById(R.id.pbLoadIndicator);
            
            // The splash stays visible until the page calls clearSplash.
            if(this.getString(R.string.useSplash).contentEquals("Y"))
            {
            	splashScreen.setVisibility(View.VISIBLE);
            }
        	
        	// Volume keys adjust the music stream, which is the stream the SoundPool plays on.
        	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        
		    /* The WebView Stuff */
	        
	        FrameLayout webHolder = (FrameLayout)this.findViewById(R.id.webviewHolder);

	        // The WebView is created in code and placed into the holder, replacing anything the
	        // layout put there.
	        wvMain = new WebView(this) {};
	        webHolder.removeAllViews();
	        webHolder.addView(wvMain);
	        
	        wvMain.setWebChromeClient(new WebChromeClient()
	        {
	        	
	        	@Override
	        	public void onReachedMaxAppCacheSize(long spaceNeeded, 
	        			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
	        	{
	        		// Each quota request is granted at twice the size asked for. For example, 5 MB
	        		// needed becomes a 10 MB quota, so storage grows in larger steps.
	        		quotaUpdater.updateQuota(spaceNeeded * 2);
	        	}
	        	
	        	@Override
	            public void onExceededDatabaseQuota(
	            		String url, String databaseIdentifier, long currentQuota, 
	            		long estimatedSize, long totalUsedQuota, 
	            		WebStorage.QuotaUpdater quotaUpdater)
	            { 
	            	quotaUpdater.updateQuota(estimatedSize * 2);
	            }
	        	
	        	@Override
				public void onProgressChanged(WebView view, int progress)       
	        	{
	        		// After the first page reaches 100%, each later load that reports progress
	        		// rebuilds the drawer. That drops options added by addAppMenuOption, so each
	        		// page adds its own again.
	        		if (progress == 100) 
	        		{
	                	loadIndicator.setVisibility(View.GONE);
	                	initialLoad = false;
	            	} 
	        		else
	        		{
	            		loadIndicator.setVisibility(View.VISIBLE);
	            		if(!initialLoad)
	            		{
	            			setupMainMenu();
	            		}
	        		}
	        	}
	        });
	        
	        wvMain.getSettings().setJavaScriptEnabled(true);
	        // Enable HTML5 LocalStorage
	        wvMain.getSettings().setDatabaseEnabled(true);
	        // The parent of getFilesDir is the app's data directory, so the database path becomes
	        // <data dir>/databases/.
	        String databasePath = this.getFilesDir().getParentFile().getPath();
	        wvMain.getSettings().setDatabasePath(databasePath + "/databases/");
	        
	        // Enable HTML5 Storage
	        wvMain.getSettings().setDomStorageEnabled(true);
	        
	        wvMain.getSettings().setSavePassword(true);
	        wvMain.getSettings().setAllowContentAccess(true);
	        wvMain.getSettings().setAllowFileAccess(true);
	        // Every load goes to the source instead of the HTTP cache, and the app cache is turned
	        // off as well.
	        wvMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
	        
	        wvMain.getSettings().setAppCacheEnabled(false);
	        
	        // On API 16 and above, file: pages may read other file: URLs but may not reach other
	        // origins.
	        if(Build.VERSION.SDK_INT >= 16)
	        {
	        	wvMain.getSettings().setAllowFileAccessFromFileURLs(true);
	        	wvMain.getSettings().setAllowUniversalAccessFromFileURLs(false);
	        }
	 
	        // Exposed to page script as window.Android. Every @JavascriptInterface method of the
	        // inner class can be called from the page.
	        wvMain.addJavascriptInterface(new JavaScriptInterface(this), "Android");
	        
	        String theURL = this.getString(R.string.webapp_url);
	        // The start page comes from the webapp_url string resource.
	        wvMain.loadUrl(theURL);
	    }
	  
	  @Override  
	    protected void onDestroy()
	  {
		    // A blank page is loaded first so page script stops before the player, ads, controller
		    // and services are released.
		    wvMain.loadUrl("about:blank");
		    
		  	if(mp != null)
		  	{	
		        // stop can throw when the player is not in a state that allows stopping. The error
		        // is ignored so that release still runs.
		        try
		        {
		        	mp.stop();
		        }
		        catch(Exception ex)
		        {
		        	
		        }
		  		 
		        mp.release();        
		        mp = null;
		  	}
		  	
	        if(adView != null)
	        {
	        	adView.destroy();
	        }
	        
	        if(mController != null)
	        {
	        	mController.exit();
	        }
	        
	        stopService(new Intent(this, PayPalService.class));
	        
	        super.onDestroy();
	        
	        if (mService != null) 
	        {
		        unbindService(mServiceConn);
		    }
	        
	        if(amazonAd != null)
	        {
	        	amazonAd.destroy();
	        }

	    }
	  
	  @Override
	  protected void onPause()
	  {
		  // The page's pause hook is called before the wake lock is released and audio is paused.
		  if(!activityPausedFunction.contentEquals("0"))
		  {
			  if(wvMain != null)
			  {
			      wvMain.loadUrl("javascript:window." + activityPausedFunction + "()");
			  }
		  }
		  
		  // This release pairs with the acquire in onResume. The lifecycle always runs onResume
		  // before onPause, so the lock is held at this point.
		  wl.release();
		  
		  if(mp != null)
		  {
			  // The flag is set only when the loop is actually playing, so a stopped or finished
			  // loop is not restarted on resume.
			  if(mp.isPlaying())
			  {
				musicIsPaused = true;
				mp.pause();  
			  }
		  }
		  
		  if(adView != null)
	      {
	        adView.pause();
	      }
		  super.onPause();
		  
		  if(mController != null)
		  {
		  	mController.onPause();
		  }
	  }
	  
	  @Override
	    protected void onResume() {
		    wl.acquire();
		    
		    // Resumes only a loop that onPause paused, then clears the flag so a later resume does
		    // not restart it again.
		    if(musicIsPaused)
		    {
		    	/* Resume the audio here. */
		    	musicIsPaused = false;
		    	
		    	if(mp != null)
		    	{
		    		mp.start();
		    	}
		    }
		    
	    	// The page's return hook is called after the audio has resumed.
	    	if(!activityReturnFunction.contentEquals("0"))
	    	{
	    		if(wvMain != null)
	    		{
	    			wvMain.loadUrl("javascript:window." + activityReturnFunction + "()");
	    		}
	    	}
	        super.onResume();
	        
	        if(adView != null)
	        {
	        	adView.resume();
	        }
	        
	        if(mController != null)
	        {
	        	mController.onResume();
	        }
	    }
	  
	  @Override
	  public void onStart()
	  {
	    super.onStart();
	    if (this.aahs != null)
	    {
	    	this.aahs.onStart();
	    }
	  }
	  
	  @Override
	  public void onStop() 
	  {
	    super.onStop();
	    if (this.aahs != null)
	    {
	    	this.aahs.onStop();
	    }
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
	  {
		  boolean returnBoolean;
		  Log.d("WebAppCore", "Device Down: " + event.getDeviceId());
		  // Every event from the detected gamepad is consumed, unmapped keys included. So the
		  // gamepad's Back key acts as the page's "select" button and never closes the activity.
		  if(gamepadId == event.getDeviceId())
		  {
			  switch (keyCode) 
			  {
		        case android.view.KeyEvent.KEYCODE_DPAD_UP:
		        	Log.d("WebAppCore", "Gamepad: [UP] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('up')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
		        	Log.d("WebAppCore", "Gamepad: [DOWN] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('down')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
		        	Log.d("WebAppCore", "Gamepad: [LEFT] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('left')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
		        	Log.d("WebAppCore", "Gamepad: [RIGHT] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('right')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_A:
		        	Log.d("WebAppCore", "Gamepad: [A] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('a')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_B:
		        	Log.d("WebAppCore", "Gamepad: [B] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('b')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_X:
		        	Log.d("WebAppCore", "Gamepad: [X] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('x')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_Y:
		        	Log.d("WebAppCore", "Gamepad: [Y] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('y')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_L1:
		        	Log.d("WebAppCore", "Gamepad: [L1] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('l1')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_R1:
		        	Log.d("WebAppCore", "Gamepad: [R1] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('r1')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_START:
		        	Log.d("WebAppCore", "Gamepad: [START] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('start')");
		        	break;
		        // Gamepad Back is reported to the page as 'select'.
		        case android.view.KeyEvent.KEYCODE_BACK:
		        	Log.d("WebAppCore", "Gamepad: [SELECT] Down");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadDown('select')");
		        	break;
		        default:
		        	break;
			  }
			  returnBoolean = true;
		  }
		  else
		  {
			  // For other devices, Back takes the first match in this order: close the open
			  // drawer, cancel the page's alert, call the page's registered back function, or step
			  // back through the WebView history with webAppCore.goBack(). Otherwise the system
			  // default runs, which finishes the activity.
			  if(keyCode == android.view.KeyEvent.KEYCODE_BACK && menuOpen)
			  {
				  this.toggleMenu();
				  returnBoolean = true;
			  }
			  else if(keyCode == android.view.KeyEvent.KEYCODE_BACK && alertBoxOpen)
			  {
				  wvMain.loadUrl("javascript:webAppCore.cancelAlert()");
				  returnBoolean = true;
			  }
			  else if(keyCode == android.view.KeyEvent.KEYCODE_BACK && !backFunction.contentEquals("0"))
			  {
				  wvMain.loadUrl("javascript:window." + backFunction + "()");
				  returnBoolean = true;
			  }
			  else if(keyCode == android.view.KeyEvent.KEYCODE_BACK && wvMain.canGoBack())
			  {
				  wvMain.loadUrl("javascript:webAppCore.goBack()");
				  returnBoolean = true;
			  }
			  else
			  {
			      // Menu opens or closes the drawer and still falls through to the default
			      // handling.
			      if (keyCode == android.view.KeyEvent.KEYCODE_MENU)
			      {
			      	this.toggleMenu();
			      }
			      
			      returnBoolean = super.onKeyDown(keyCode, event);
			  }
		  }
		  return returnBoolean;
	  }
	  
	  @Override
	  public boolean onKeyUp(int keyCode, android.view.KeyEvent event)
	  {
		  boolean returnBoolean = false;
		  Log.d("WebAppCore", "Device Up: " + event.getDeviceId());
		  // Key-up events from the gamepad are mapped the same way as key-down and are all
		  // consumed. Other devices get the default handling.
		  if(gamepadId == event.getDeviceId())
		  {
		      switch (keyCode)
		      {
		        case android.view.KeyEvent.KEYCODE_DPAD_UP:
		        	Log.d("WebAppCore", "Gamepad: [UP] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('up')");
		            break;
		        case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
		        	Log.d("WebAppCore", "Gamepad: [DOWN] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('down')");
		            break;
		        case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
		        	Log.d("WebAppCore", "Gamepad: [LEFT] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('left')");
		            break ;
		        case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
		        	Log.d("WebAppCore", "Gamepad: [RIGHT] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('right')");
		            break;  
		        case android.view.KeyEvent.KEYCODE_BUTTON_A:
		        	Log.d("WebAppCore", "Gamepad: [A] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('a')");
		            break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_B:
		        	Log.d("WebAppCore", "Gamepad: [B] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('b')");
		            break ;
		        case android.view.KeyEvent.KEYCODE_BUTTON_X:
		        	Log.d("WebAppCore", "Gamepad: [X] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('x')");
		            break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_Y:
		        	Log.d("WebAppCore", "Gamepad: [Y] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('y')");
		            break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_L1:
		        	Log.d("WebAppCore", "Gamepad: [L1] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('l1')");
		            break;
		        case android.view.KeyEvent.KEYCODE_BUTTON_R1:
		        	Log.d("WebAppCore", "Gamepad: [R1] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('r1')");
		            break ;
		        case android.view.KeyEvent.KEYCODE_BUTTON_START:
		        	Log.d("WebAppCore", "Gamepad: [START] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('start')");
		        	break;
		        case android.view.KeyEvent.KEYCODE_BACK:
		        	Log.d("WebAppCore", "Gamepad: [SELECT] Up");
		        	wvMain.loadUrl("javascript:webAppCore.recieveGamepadUp('select')");
		        	break;
		        default:
		            break;
		      }
		      returnBoolean = true;
		  }
		  else
		  {
			  returnBoolean = super.onKeyUp(keyCode, event);
		  }
		  return returnBoolean;
	  }
	  
	  public void saveScreenshot()
	  {
	  	// Screenshots are saved to <external storage>/<app name>/capture_<milliseconds since
	  	// epoch>.jpg. The folder is created when missing.
	  	File folder = new File(Environment.getExternalStorageDirectory() + 
				   "/" + this.getString(R.string.app_name) + "/");
		  if (!folder.exists()) 
		  {
		      folder.mkdirs();
		  }
		  Date date = new Date() ;
		  String timestamp = Long.toString(date.getTime()) ;
		  
	      String newFilePath = Environment.getExternalStorageDirectory() + 
						   "/" + this.getString(R.string.app_name) + "/" + "capture_" + timestamp + "." + "jpg" ; 
	      try 
	      {
	    	  wvMain.setDrawingCacheEnabled(true);

			  FileOutputStream fos = new FileOutputStream(new File(newFilePath));
			  
			  
					// The bitmap has the WebView's current size and the WebView draws itself into
					// it. So only the web content is captured, not the action bar or the ad strip.
					Bitmap bitmap = Bitmap.createBitmap(wvMain.getWidth() , 
					wvMain.getHeight(), Bitmap.Config.ARGB_8888);
					
					Canvas canvas = new Canvas(bitmap) ;
					wvMain.draw(canvas) ;
					
			    	final Uri screenshotUri = 
			    		Uri.fromFile(new File(newFilePath));
		
			        // Written as JPEG at quality 100, and the stream is flushed and closed before
			        // the dialog offers to share the file.
			        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			        fos.flush();
			        fos.close();
			        
					try
					{
						// ACTION_MEDIA_MOUNTED for the whole external storage asks for a media
						// rescan so the new file shows in the gallery. A refused broadcast is
						// ignored.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
								Uri.parse("file://" + Environment.getExternalStorageDirectory())));  
					}
					catch(Exception exx)
					{
						
					}
					

		    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Screenshot Saved!");
					builder.setCancelable(true);
					builder.setPositiveButton("You bet!", new
					DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							
							// The share text combines the app name and the share URL.
							// FLAG_ACTIVITY_NEW_TASK and the chooser let the user pick a target
							// app.
							String shareURL = application.aap.getShareURL();

							Intent share = new Intent(Intent.ACTION_SEND);
				            share.setType("image/*");
				            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				            share.putExtra(Intent.EXTRA_TEXT, "Playing " + 
				            		getString(R.string.app_name) + " - " + 
				            		shareURL);
				            share.putExtra(Intent.EXTRA_TITLE, 
				            		getString(R.string.app_name));
				            share.putExtra(Intent.EXTRA_SUBJECT, 
				            		getString(R.string.app_name));
				 
				           startActivity(Intent.createChooser(share, 
				            		"Share Image"));
							
						}
					});

					builder.setNegativeButton("lol, no.", new 
						   DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, 
							   int which) 
						{
							
						}
					});
					builder.setOnCancelListener(new 
					DialogInterface.OnCancelListener() 
					{
						public void onCancel(DialogInterface dialog) 
						{
			    	        
						}
					});

					builder.setMessage("Your screenshot has been saved " + 
							"to the gallery.  Do you want to share it with " +
							"your friends?");
							builder.create().show();
	      } 
	      catch (FileNotFoundException e) 
	      {
	          e.printStackTrace();
	      } 
	      catch (IOException e) 
	      {
	          e.printStackTrace();
	      }  
	  }
	  
  @SuppressLint("UseSparseArrays") 
  private void initSounds() 
  {
  	// Raw resources are indexed first so that soundEffectArray exists before any playSound call.
  	this.loadRawSounds();
      // At most 4 sounds play at once on the music stream.
      soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
      // A sound plays once its first load has finished
      soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
      {
    	  public void onLoadComplete(SoundPool pool, int sampleId, int status)
    	  {
    		  // Status 0 means the load succeeded. playSound only starts a load on a name's first
    		  // request, so this listener is what plays that first request once the sample is
    		  // ready.
    		  if(status == 0)
    			  pool.play(sampleId, volume, volume, 1, 0, 1f);
    	  }
      });

      soundPoolMap = new HashMap<Integer, Integer>();
      
      AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
      float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
      float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // Example: a current level of 6 with a maximum of 15 gives a volume of 0.4.
      volume = streamVolumeCurrent / streamVolumeMax;
  }
  
  private void loadRawSounds()
  {
  	// Each public static field of R.raw holds a raw resource ID. The fields are static, so
  	// getInt(null) reads them without an instance.
  	Field[] fields = R.raw.class.getFields();
  	soundEffectArray = new ArrayList<WebSoundEffect>();
  	
  	// Positions count only the fields that are kept. If getFields returned changelog, click, eula
  	// and pop in that order, click would get 1 and pop 2.
  	int soundPosition = 1;
  	for ( Field f : fields )
  	{
	    try
	    {
	    	if(!f.getName().contentEquals("eula") && !f.getName().contentEquals("changelog"))
	    	{
		    	WebSoundEffect wse = new WebSoundEffect(f.getName(), f.getInt(null), soundPosition);
		    	soundEffectArray.add(wse);
		    	soundPosition = soundPosition + 1;
	    	}
	    } 
	    catch (Exception e)
	    {
	                     
	    }  
      }
  }
  
  /**
   * The first request for a name starts its load and marks it loaded, and the load-complete
   * listener then plays it. Later requests play the cached sample at once. A name with no match
   * does nothing.
   */
  public void playSound(String soundName) 
  {
  	Log.d("WebAppCore", "Playing sound " + soundName);
  	for(WebSoundEffect wse : soundEffectArray)
  	{
  		if(wse.getSoundName().contentEquals(soundName))
  		{
  			
  	  	    if(wse.getSoundLoaded())
  	  	    {
	  	        soundPool.play(soundPoolMap.get(wse.getSoundPosition()), 
	  	        		this.volume, this.volume, 1, 0, 1f);  
  	  	    }
  	  	    else
  	  	    {
  	  	    	// The third argument to SoundPool.load is a priority value, and the sound's
  	  	    	// position number is passed there as well.
  	  	    	soundPoolMap.put(wse.getSoundPosition(), soundPool.load(this, 
  	  	    			wse.getSoundId(), wse.getSoundPosition()));
  	  	    	wse.setSoundLoaded(true);
  	  	    }
  	    	break;
  		}
  	}
  }
  
  @SuppressLint("NewApi")
  private void setupMainMenu()
  {
	  // A fresh list is built on each call, so options added earlier by the page are dropped. The
	  // order is: update, Remove Advertising, share, donate, support, beta, rate, about, each
	  // shown only when its condition allows.
	  this.menuListing = new ArrayList<MenuOption>();
	  
	  if(this.application.aap.updateReady())
	  {	  
		  MenuOption updateOption = new MenuOption("Update Available", 
				  "_std_update");
		  menuListing.add(updateOption);
	  }
	  
	  SharedPreferences app_preferences = this.getSharedPreferences("prefs", 0);
	  boolean isPremium = app_preferences.
			  getBoolean("premium_upgrade",false);
	  
	  if(!isPremium)
	  {
		  // Remove Advertising is hidden for platform "3", for "2" without a SKU, for "1" or "7"
		  // without a PayPal client ID, and whenever neither ad network ID is set. Premium users
		  // never see it.
		  boolean showAdRemoval = true;
		  String sku = this.getString(R.string.gp_no_ads_sku);
		  
	      if(this.getString(R.string.current_platform).contentEquals("3"))
	      {
	      	showAdRemoval = false;
	      }
	      
	      if(this.getString(R.string.current_platform).contentEquals("2"))
	      {
	      	if(sku.contentEquals("0"))
	      	{
	      		showAdRemoval = false;
	      	}
	      }
	      
	      if(this.getString(R.string.current_platform).contentEquals("1") || 
	      		this.getString(R.string.current_platform).contentEquals("7"))
	      {
	      	if(this.getString(R.string.pay_pal_client).contentEquals("0"))
	      	{
	      		showAdRemoval = false;
	      	}
	      }
	      
	      if(admobId.contentEquals("0") && amazonId.contentEquals("0"))
	      {
	    	  showAdRemoval = false;
	      }
	      
	      if(showAdRemoval)
	      {
			  MenuOption adOption = new MenuOption("Remove Advertising", 
					  "_std_no_ads");
			  menuListing.add(adOption);  
	      }
	  }

	  
	  MenuOption shareOption = new MenuOption("Share App", 
			  "_std_share");
	  
	  MenuOption rateOption = new MenuOption("Rate and Review", 
			  "_std_rate");
	  
	  MenuOption supportOption = new MenuOption("Support Community", 
			  "_std_support");
	  
	  MenuOption betaOption = new MenuOption("Beta Testing", 
			  "_std_beta");
	  
	  MenuOption aboutOption = new MenuOption("About", 
			  "_std_about");
	  
	  menuListing.add(shareOption);
	  
	  // The donate entry depends on the platform string from application.aap, not on the
	  // current_platform resource that the checks above use.
	  if(!this.application.aap.getPlatform().contentEquals("2"))
	  {
		  MenuOption donateOption = new MenuOption("Make a Donation", 
				  "_std_donate");
		  menuListing.add(donateOption);
	  }
	  
	  menuListing.add(supportOption);
	  menuListing.add(betaOption);
	  
	  if(!this.application.aap.getPlatform().contentEquals("3"))
	  {
		  menuListing.add(rateOption);
		  menuListing.add(aboutOption);
	  }

	  
	  this.menuList = (ListView)this.findViewById(R.id.left_drawer);
	  mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
	  // A new toggle is created on each rebuild and replaces the previous drawer listener. Its
	  // callbacks keep menuOpen in step with the drawer.
	  mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.menuOpen, R.string.menuClosed) 
	  {

	            /** Called when a drawer has settled in a completely closed state. */
	      @Override
	      @SuppressLint("NewApi")
	      public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            if (Build.VERSION.SDK_INT >= 11) 
	            {	            	
	            	invalidateOptionsMenu();  
	            }
	            menuOpen = false;
	      }

	            /** Called when a drawer has settled in a completely open state. */
	      @Override
	      @SuppressLint("NewApi")
	      public void onDrawerOpened(View drawerView) {
	            super.onDrawerOpened(drawerView);
	            if (Build.VERSION.SDK_INT >= 11) 
	            {
	            	invalidateOptionsMenu();  
	            }
	            menuOpen = true;
	      }
	  };
	  
	  if (Build.VERSION.SDK_INT >= 11) 
	  {
		  mDrawerToggle.setDrawerIndicatorEnabled(true);
	  }
	  
	  // Set the drawer toggle as the DrawerListener
	  mDrawerLayout.setDrawerListener(mDrawerToggle);
	  // A new adapter is created over the new list. addAppMenuOption later changes that same list
	  // and notifies this adapter.
	  MenuAdapter adapter = new MenuAdapter(this, menuListing);
	  menuList.setAdapter(adapter);
	  menuList.setOnItemClickListener(itemSelected);
  }
  
  /** Called when toggling the app icon in the ActionBar */ 
  @Override  
  protected void onPostCreate(Bundle savedInstanceState) 
  {  
      super.onPostCreate(savedInstanceState);
      // Syncs the drawer indicator after any restored state has been applied. mDrawerToggle
      // already exists because onCreate calls setupMainMenu.
      mDrawerToggle.syncState();
  }  
  
  @Override  
  public void onConfigurationChanged(Configuration newConfig) 
  {  
      super.onConfigurationChanged(newConfig);  
      mDrawerToggle.onConfigurationChanged(newConfig);  
  }  
  
  @Override  
  public boolean onOptionsItemSelected (MenuItem item) 
  {  
      // Returns true when the toggle used a home-button tap to open or close the drawer.
      return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);  
  }
  
  private void toggleMenu()
  {
	  // menuOpen changes only once the drawer settles, so a call made during the animation acts on
	  // the previous state.
	  if(menuOpen)
	  {
		  mDrawerLayout.closeDrawer(menuList);
	  }
	  else
	  {
		  mDrawerLayout.openDrawer(menuList);
	  }
  }
  
  private AdapterView.OnItemClickListener itemSelected = new 
	AdapterView.OnItemClickListener()
  {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) 
      {
  	    // The drawer closes first, and each pick is logged by option name. Reserved "_std_"
  	    // function names run native actions; any other name is called as a global page function.
  	    mDrawerLayout.closeDrawer(menuList);
  		MenuOption selection = menuListing.get(position);  		
  	    String function = selection.getOptionFunction();
  	    WebAppCoreActivity.this.trackEvent("Menu Option", "Selected", 
  	    		selection.getOptionName());
	    /* Option here to add in code to handle special menu listings. */
	    Log.d("WebAppCore", "Loading Menu Function: " + function);

  	    /* Check to see if this is a special case. */
  	    if(function.contentEquals("_std_no_ads"))
  	    {
	    	  // Platform "2" buys through Google Play, found here with contains rather than an
	    	  // exact match. "1" or "7" pays through PayPal; other platforms do nothing.
	    	  if(WebAppCoreActivity.this.getString(R.string.current_platform).contains("2"))
	    	  {
	    		  WebAppCoreActivity.this.gPlayRemoveAds();
	    	  }
	    	  
	    	  if(WebAppCoreActivity.this.getString(R.string.current_platform).contentEquals("1") || 
	    			  WebAppCoreActivity.this.getString(R.string.current_platform).contentEquals("7"))
	    	  {
	    		  WebAppCoreActivity.this.payPalRemoveAds();
	    	  }
  	    }
  	    else if(function.contentEquals("_std_update"))
  	    {
  	    	WebAppCoreActivity.this.application.aap.presentUpdate(WebAppCoreActivity.this);
  	    }
  	    else if(function.contentEquals("_std_share"))
  	    {
	    	Intent sendIntent = new Intent();
    		sendIntent.setAction(Intent.ACTION_SEND);
    		
    		sendIntent.putExtra(Intent.EXTRA_TEXT, 
    				application.aap.getShareURL());
    		
    		sendIntent.setType("text/plain");
    		startActivity(sendIntent);
  	    }
  	    else if(function.contentEquals("_std_rate"))
  	    {
  	    	WebAppCoreActivity.this.application.aap.launchRateUri(WebAppCoreActivity.this);
  	    }
  	    else if(function.contentEquals("_std_donate"))
  	    {
	    	Intent internet = new Intent(Intent.ACTION_VIEW, 
	    			Uri.parse("http://donate.example/donation"));
	    	WebAppCoreActivity.this.startActivity(internet);
  	    }
  	    else if(function.contentEquals("_std_support"))
  	    {
    		Intent supportIntent = new Intent(Intent.ACTION_VIEW, 
    				Uri.parse(WebAppCoreActivity.this.getString(R.string.support_url)));
    		startActivity(supportIntent);
  	    }
  	    else if(function.contentEquals("_std_beta"))
  	    {
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
    				Uri.parse("https://community.example/beta"));
    		startActivity(browserIntent);
  	    }
  	    else if(function.contentEquals("_std_about"))
  	    {
	    	Intent internet = new Intent(WebAppCoreActivity.this, About.class);
	    	WebAppCoreActivity.this.startActivity(internet);
  	    }
  	    else
  	    {
	    	// Options added by the page hold a global function name, which is called here with no
	    	// arguments.
	    	wvMain.loadUrl("javascript:" + function + "()");
  	    }
      }
  };
  
  /**
   * Page script calls these methods on a WebView background thread, not the UI thread. Methods
   * that touch the WebView or build views post their work with runOnUiThread.
   */
  public class JavaScriptInterface
  {
      Context mContext;

      /** Instantiate the interface and set the context */
      JavaScriptInterface(Context c) {
          mContext = c;
      }
      
      @JavascriptInterface
      public void vibratePhone(final int milliseconds)
      {
      	try
      	{
          v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
          // A value of 0 vibrates until stopVibration is called. The pattern {0, 100, 0} waits 0
          // ms, vibrates 100 ms and pauses 0 ms, and repeat index 0 restarts it at once, giving an
          // unbroken buzz.
          if(milliseconds == 0)
          {
              // Vibrate continuously in a repeating pattern
        	  long[] pattern = {0, 100, 0};
            
              v.vibrate(pattern, 0);
          }
          else
          {
              // Vibrate for milliseconds
              v.vibrate(milliseconds);
          }
      	}
      	catch(Exception ex)
      	{
      		
      	}
      }
      
      @JavascriptInterface
      public void stopVibration()
      {
      	try
      	{
      		// v is set only by vibratePhone. Before that first call this throws, and the exception
      		// is swallowed.
      		v.cancel();
      	}
      	catch(Exception ex)
      	{
      		
      	}
      }
      
      @JavascriptInterface
      public void captureScreenshot()
      {
      	// Moved to the UI thread because saveScreenshot draws the WebView and shows a dialog.
      	runOnUiThread(new Runnable() 
      	{
  	         public void run() 
  	         {
  	      	  saveScreenshot();
  	         }
  	     });
      }
      
      /** Show an alert dialog from the web page */
      @JavascriptInterface
      public void showAlert(String message) 
      {
	    	  // A plain message with an Ok button. The page gets no callback when the dialog
	    	  // closes.
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(WebAppCoreActivity.this);
			  builder.setMessage(message);
			  builder.setPositiveButton("Ok", null);
			  AlertDialog alert = builder.create();

			  alert.show();
      }
      
      /** Show an alert dialog with a title from the web page */
      @JavascriptInterface
      public void showAlertWithTitle(String message, String title) 
      {
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(WebAppCoreActivity.this);
			  builder.setMessage(message);
			  builder.setPositiveButton("Ok", null);
			  builder.setTitle(title);
			  AlertDialog alert = builder.create();

			  alert.show();
      }

      @JavascriptInterface
      public void showToast(String message) 
      {
          Toast.makeText(WebAppCoreActivity.this, message, Toast.LENGTH_LONG).show();
      }
      
      @JavascriptInterface
      public void showChoice(String message, String op1, String op2)
      {
	    	  // The page must define global functions f1 and f2: the first button calls f1() and
	    	  // the second calls f2(). Dismissing the dialog with Back calls neither.
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(WebAppCoreActivity.this);
			  builder.setMessage(message);
			  builder.setPositiveButton(op1, new DialogInterface.OnClickListener() 
			  {
			        public void onClick(DialogInterface dialog, int which) 
			        {
			    		runOnUiThread(new Runnable() 
			    		{
			  	        public void run() 
			  	        {
			    			wvMain.loadUrl("javascript:f1()");
			  	        }
			    		});


					    	dialog.dismiss();	        
			          }
			  });
			  
			  builder.setNegativeButton(op2, new DialogInterface.OnClickListener() 
			  {
			        public void onClick(DialogInterface dialog, int which) 
			        {
			    		runOnUiThread(new Runnable() 
			    		{
			  	        public void run() 
			  	        {
     			    		wvMain.loadUrl("javascript:f2()");
			  	        }
			    	    });


					    	dialog.dismiss();	        
			          }
			  });
			  AlertDialog alert = builder.create();
			  alert.show();
      }
      
      @JavascriptInterface
      public void inputBox(String message)
      {
            // The trimmed text is escaped for a single-quoted JavaScript literal before being
            // passed to f3. Backslashes go first so the later escapes are not doubled, then quotes
            // and newlines; for example, it's becomes 'it\'s'. Cancel calls nothing.
            final EditText input = new EditText(WebAppCoreActivity.this);

            new AlertDialog.Builder(WebAppCoreActivity.this)
            .setMessage(message)
            .setView(input)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
            		runOnUiThread(new Runnable() 
            		{
          	        public void run() 
          	        {
                			wvMain.loadUrl(
                				"javascript:f3('" + input.getText().toString().trim().
                				replace("\\", "\\\\").replace("'", "\\'").
                				replace("\n", "\\n") + "')");
          	        }
            		});
                    dialog.dismiss();
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
            {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
      	    	          
                    }
            }).show();
      }
      
    @JavascriptInterface  
  	public void playSoundEffect(final String soundName)
    {
  		WebAppCoreActivity.this.playSound(soundName);
    }
    
    @JavascriptInterface  
  	public void setAlertBoxStatus(boolean status)
    {
  		// The page has to set this true while its own alert is shown and false afterwards, or Back
  		// keeps routing to webAppCore.cancelAlert().
  		WebAppCoreActivity.this.alertBoxOpen = status;
    }
  	
    @JavascriptInterface  
  	public void returnVars(final String[] varArray)
    {
      // Each name is answered with its own webAppCore.varBack(name, value) call, and a missing key
      // comes back as "0". Values are escaped for a double-quoted literal; for example, say "hi"
      // becomes say \"hi\".
      runOnUiThread(new Runnable() 
      {
          public void run() 
          {
          	SharedPreferences app_preferences = WebAppCoreActivity.this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
          	for(String s : varArray)
          	{
        		wvMain.loadUrl("javascript:webAppCore.varBack(\"" + s + 
        				"\",\"" + app_preferences.getString(s, "0").replace("\\", "\\\\").
        				replace("\"", "\\\"").replace("\n", "\\n") + "\")");
          	}
          }
      });
    }
    
    @JavascriptInterface
    public void nativeShare(final String value)
    {
  	  runOnUiThread(new Runnable()
  	  {
  	  	public void run() 
  	  	{
  	  		// The #appurl placeholder is replaced with the share URL when one exists. For example,
  	  		// "Try it: #appurl" becomes "Try it: " followed by the URL; without a URL the text is
  	  		// sent unchanged.
  	  		String dataToShare = value;
  	  		if(application.aap.getShareURL() != null)
  	  		{
  	  			dataToShare = value.replace("#appurl", 
  	  					application.aap.getShareURL());
  	  		}
  	  		
  	        Intent sendIntent = new Intent(Intent.ACTION_SEND);
  			sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
  					getString(R.string.app_name));
  			sendIntent.putExtra(Intent.EXTRA_TEXT,
  					dataToShare);
  			sendIntent.setType("text/plain");
  			startActivity(sendIntent);
  	  	}
    	});
  	}
    
    @JavascriptInterface
  	public String getLocalizedString(String key)
  	{
        // Resolves a string resource by name at run time, so the page receives the text for the
        // device's current locale.
        String packageName = WebAppCoreActivity.this.getPackageName();
        int resId = WebAppCoreActivity.this.getResources().getIdentifier(key, "string", packageName);
        return WebAppCoreActivity.this.getString(resId);
  	}
  	
  	/**
  	 * Returns synchronously to page script, with "0" for a key that was never saved.
  	 */
  	@JavascriptInterface
  	public String returnVar(final String varName)
  	{
			SharedPreferences app_preferences = WebAppCoreActivity.this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			String value = app_preferences.getString(varName, "0");
			Log.d("WebAppCore", "Fetching " + value + " for " + varName);
			return value;
  	}
  	
  	/**
  	 * Writes into the same "prefs" file the activity uses for its own keys, such as "app_theme",
  	 * "premium_upgrade" and "installFlag", so page names share that namespace. commit writes
  	 * synchronously.
  	 */
  	@JavascriptInterface
  	public void saveVar(String varName, String varValue)
  	{
  	  Log.d("WebAppCore", "Storing value " + varValue + " in " + varName);
  	  SharedPreferences app_preferences = WebAppCoreActivity.this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
  	  SharedPreferences.Editor editor = app_preferences.edit();
  	  // Save data to preferences.
  	  editor.putString(varName, varValue);
  	  editor.commit();
  	}
  	
  	@JavascriptInterface
  	public void navigateExternal(final String url)
  	{
    	// Opens the URL in whatever app handles it, outside the WebView.
    	Intent internet = new Intent(Intent.ACTION_VIEW, 
    			Uri.parse(url));
    	WebAppCoreActivity.this.startActivity(internet);
  	}
  	
  	@JavascriptInterface
  	public void pingForFeaturedSetup()
  	{
		  // The three values are stored in fields first and then read by the posted Runnable,
		  // which passes them to webAppCore.featuredAppLoader on the UI thread.
		  id = WebAppCoreActivity.this.getString(R.string.ape_market_id);
		  platform = WebAppCoreActivity.this.getString(R.string.current_platform);
		  prefix = application.aap.getFeaturePrefix();
  		  WebAppCoreActivity.this.runOnUiThread(new Runnable()
  		  {

  			@Override
  			public void run() {
		  			wvMain.loadUrl("javascript:webAppCore.featuredAppLoader(\"" + platform + "\",\"" + id + "\",\"" + prefix + "\")");
  			}
  		  });
  	  }

  	@JavascriptInterface
  	public void clearSplash()
  	{
		// Hides both the splash image and the progress bar.
		runOnUiThread(new Runnable() 
		{
			public void run()
			{
				loadIndicator.setVisibility(View.GONE);
				splashScreen.setVisibility(View.GONE);
			}
		});
  	}
  	
  	@JavascriptInterface
  	public void toggleAppMenu()
  	{
		  runOnUiThread(new Runnable()
		  {
			  public void run()
			  {
				  toggleMenu();
			  }
		  });
  	}
  	
  	@JavascriptInterface
  	public void addAppMenuOption(final String name, final String function)
  	{	
  		WebAppCoreActivity.this.runOnUiThread(new Runnable()
  		{
  			public void run()
  			{
		  		// An option whose name is already listed is not added again. New options go at the
		  		// top, or just below the update entry when one is shown, so the update stays
		  		// first.
		  		for(MenuOption o : WebAppCoreActivity.this.menuListing)
		  		{
		  			if(o.getOptionName().contentEquals(name))
		  			{
		  				return;
		  			}
		  		}
					MenuOption pageOption = new MenuOption(name, 
							function);
					if(WebAppCoreActivity.this.application.aap.updateReady())
				    {
						WebAppCoreActivity.this.menuListing.add(1, pageOption);
				    }
					else
				    {
						WebAppCoreActivity.this.menuListing.add(0, pageOption);
				    }
					
					// Notifies the adapter that setupMainMenu attached, because its list is this
					// same menuListing.
					MenuAdapter adapter = (MenuAdapter)menuList.getAdapter();
					adapter.notifyDataSetChanged();
  			}
  		});
  	}
  	
  	@JavascriptInterface
  	public void setBackFunction(final String function)
  	{
  		// Passing "0" removes the hook, and Back returns to its default handling.
  		WebAppCoreActivity.this.backFunction = function;
  	}

  	@JavascriptInterface
  	public void submitHighScore(String modeName, String score)
  	{
  		// These high-score and achievement calls are forwarded only when a game ID was configured;
  		// otherwise they do nothing.
  		if(aahs != null)
  		{
  			aahs.submitScore(modeName, score);
  		}
  	}

  	@JavascriptInterface
  	public void viewHighScores(String modeName)
  	{
  		if(aahs != null)
  		{
  			aahs.viewHighScores(modeName);
  		}
  	}

  	@JavascriptInterface
  	public void submitAchievement(String achievementId, int percentComplete)
  	{
  		if(aahs != null)
  		{
  			aahs.submitAchievement(achievementId, percentComplete);
  		}
  	}
  	
  	@JavascriptInterface
  	public void viewAchievements()
  	{
  		if(aahs != null)
  		{
  			aahs.viewAchievements();
  		}
  	}
  	
  	@JavascriptInterface
  	public void setActivityReturnFunction(final String function)
  	{
  		WebAppCoreActivity.this.activityReturnFunction = function;
  	}
  	
  	@JavascriptInterface
  	public void setActivityPauseFunction(final String function)
  	{
  		WebAppCoreActivity.this.activityPausedFunction = function;
  	}

  	@JavascriptInterface
  	public void loopAudio(String sound)
  	{
  	  // Any current loop is stopped and released first, so at most one looping player exists. If
  	  // no raw resource matches the name, mp stays null and nothing plays.
  	  if(mp != null)
  	  {	
  	        try
  	        {
  	        	mp.stop();
  	        }
  	        catch(Exception ex)
  	        {
  	        	
  	        }
  	  		 
  	        mp.release();        
  	        mp = null;
  	  }
  	  
  	  for(WebSoundEffect wse : soundEffectArray)
  	  {
  		  if(wse.getSoundName().contentEquals(sound))
  		  {
  		      mp = MediaPlayer.create(WebAppCoreActivity.this, wse.getSoundId());
  		      mp.start();
  		      mp.setLooping(true);
  		      break;
  		  }
  	  }
  	  
  	}
  	
  	@JavascriptInterface
  	public void stopLoop()
  	{
  		// Stops and releases the loop and clears mp, so onPause and onResume have nothing to pause
  		// or restart.
  		if(mp != null)
  		{	
  		        try
  		        {
  		        	mp.stop();
  		        }
  		        catch(Exception ex)
  		        {
  		        	
  		        }
  		  		 
  		        mp.release();        
  		        mp = null;
  		}

  	}

  	@JavascriptInterface
  	public void saveScreenFromData(String data)
  	{
  		// Decoding runs on a background thread in saveImageTask, and the file is written when it
  		// finishes.
  		new saveImageTask().execute(data);
  	}

  	@JavascriptInterface
  	public void setTheme(String color)
  	{
        SharedPreferences app_preferences = WebAppCoreActivity.this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        
  		String appTheme = app_preferences.getString("app_theme", "0");
  		
  		// Only a changed colour is saved. The activity then finishes and restarts with the same
  		// intent so onCreate applies the new colour; passing the current colour does nothing.
  		if(!color.contentEquals(appTheme))
  		{
	        SharedPreferences.Editor editor = app_preferences.edit();
	        // Save data to preferences.
	        editor.putString("app_theme", color);
	        editor.commit();

	        // Reload the activity.
	        finish();
	        startActivity(getIntent());
  		}
  	}
  	
  	@JavascriptInterface
  	public void logEvent(String category, String action, String label)
  	{
  		// Sent only when an analytics ID is configured (see trackEvent).
  		WebAppCoreActivity.this.trackEvent(category, action, label);
  	}
  	
  	@JavascriptInterface
  	public void displayInterstitial()
  	{
  		if(interstitial != null)
  		{
  		      WebAppCoreActivity.this.runOnUiThread(new Runnable()
  		      {
  			  		public void run()
  			  		{
  			            // The ad is shown only when loaded, and a new request starts at once so
  			            // the next call has one ready. A call made before loading finishes is
  			            // ignored.
  			            if (interstitial.isLoaded())
  			            {
  			              interstitial.show();
  			              interstitial.loadAd(new AdRequest.Builder().build());
  			            }  			  			
  			  		}
  		      });
  		}
  	}
  }
  
  private void setupAdvertising()
  {  
	  // No banner is shown for premium users or when both IDs are "0". With one ID set, that
	  // network is used; with both, platform "2" uses AdMob and others use Amazon, falling back to
	  // AdMob through amazonListener when an Amazon ad fails.
	  boolean isPremium = this.getSharedPreferences("prefs", 0).getBoolean("premium_upgrade", false);
	  if(!isPremium && (!this.admobId.contentEquals("0") || 
			  !this.amazonId.contentEquals("0")))
	  {
		  if(this.admobId.contentEquals("0"))
		  {
			  juiceUpAmazonAds();
		  }
		  else if(this.amazonId.contentEquals("0"))
		  {
			  juiceUpAdmob();
		  }
		  else if(this.application.aap.getPlatform().contentEquals("2"))
		  {
			  juiceUpAdmob();
		  }
		  else
		  {
			  juiceUpAmazonAds();
		  }
	  }
  }
  
  private void juiceUpAdmob()
  {
	  Log.d("WebAppCore", "Juicing Up Admob Ads");
	  // Clearing the layout keeps a single banner in it, including when Amazon's failure callback
	  // switches to AdMob.
	  adLayout.removeAllViews();
	  adView = new AdView(this);
	  adView.setAdSize(AdSize.SMART_BANNER);
	  adView.setAdUnitId(admobId);
	  adLayout.addView(adView);
	  
	    // Only the emulator is registered as a test device, so real devices receive live ads.
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
	  
	  adView.loadAd(adRequest);
  }
  
  private void juiceUpAmazonAds()
  {	  
	  Log.d("WebAppCore", "Juicing Up Amazon Ads");
	  adLayout.removeAllViews();
	  this.amazonAd = new AdLayout(this);
	  // The fallback listener is attached only when an AdMob ID exists for juiceUpAdmob to use.
	  if(!admobId.contentEquals("0"))
	  {
		  amazonAd.setListener(amazonListener);
	  }
	  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.FILL_PARENT);
	  adLayout.addView(amazonAd, lp);
	  amazonAd.loadAd(new AdTargetingOptions());

  }
  
  /* Falls back to AdMob when an Amazon ad fails to load. */
  private AdListener amazonListener = new AdListener()
  {

	@Override
	public void onAdCollapsed(Ad ad) {
		 
	}

	@Override
	public void onAdDismissed(Ad ad) {
		 
	}

	@Override
	public void onAdExpanded(Ad ad) {
		 
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		// Replaces the Amazon banner in adLayout with an AdMob banner.
		Log.d("WebAppCore", "Amazon ad failed to load!");
		WebAppCoreActivity.this.juiceUpAdmob();
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties adProperties) {
		 
	}
	  
  };
  
  private void setGamepadId()
  {
  	// Scans every input device and keeps the last one whose sources include all the gamepad bits
  	// or all the joystick bits. Sources combine several classes, so each class is masked out; a
  	// pad reporting both gamepad and joystick matches.
  	ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
  	int[] deviceIds = InputDevice.getDeviceIds();

  	for (int deviceId : deviceIds) 
  	{
  	    InputDevice dev = InputDevice.getDevice(deviceId);
  	    int sources = dev.getSources();

  	    // Verify that the device has gamepad buttons, control sticks, or both.
  	    if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || 
  	        ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))
  	    {
  	      // This device is a game controller.
  	      if (!gameControllerDeviceIds.contains(deviceId)) 
  	      {
  	          gamepadId = deviceId;
  	      }
  	    }
  	}
  	
  	// -6927 here means no device passed the check.
  	if(gamepadId == -6927)
  	{
  		Log.d("WebAppCore", "No gamepad connected.");
  	}
  	else
  	{
  		Log.d("WebAppCore", "Connected gamepad id is " + gamepadId);
  	}
  }
  
    // Paypal config here.
    
    private static PayPalConfiguration config;
    
	private void payPalRemoveAds()
	{
        // A fixed sale of 0.99 USD. The result returns to onActivityResult with request code 1002.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal("0.99"), "USD", this.getString(R.string.app_name) + " Advertising Removal", "sale");
        
        Intent intent = new Intent(this, PaymentActivity.class);
        
        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
        
        startActivityForResult(intent, 1002);
	}
	
    ServiceConnection mServiceConn = new ServiceConnection() 
    {
       @Override
       public void onServiceDisconnected(ComponentName name) 
       {
           // Clearing mService makes onDestroy skip unbindService, and a later purchase attempt
           // shows the ex02 toast.
           mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name, 
          IBinder service) 
       {
           mService = IInAppBillingService.Stub.asInterface(service);
           
           // Runs as soon as billing is available, so an owned ad-removal item is applied on every
           // launch.
           WebAppCoreActivity.this.checkGPlayPremium();
       }
    };
    
    private void gPlayRemoveAds()
    {
        String sku = this.getString(R.string.gp_no_ads_sku);
        if(sku.contentEquals("0"))
        {
            Toast.makeText(this, 
            		"Unable to make purchase ex01", 
            		Toast.LENGTH_LONG).show();
        }
        
        try 
        {
            // Uses in-app billing API version 3, and the last argument is the developer payload
            // returned with the purchase. The result returns with request code 1001; any failure,
            // including mService still being null before binding finishes, shows the ex02 toast.
            Bundle buyIntentBundle = mService.getBuyIntent(3, 
            		this.getPackageName(), sku, "inapp", 
            		"wac_jupiter_iap_no_ads");
            PendingIntent pendingIntent = 
            		buyIntentBundle.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(), 
            		1001, new Intent(), Integer.valueOf(0), 
            		Integer.valueOf(0), Integer.valueOf(0));
        } catch (Exception e) 
        {
            Toast.makeText(this, 
            		"Unable to make purchase ex02", 
            		Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// The high-score request code is checked on its own, then the payment request codes; each
    	// result goes to one branch only.
    	if(requestCode == ApeAppsHighScores.GOOGLE_PLAY_GAMES_RESPONSE)
    	{
    		if(this.aahs != null)
    		{
    			this.aahs.activityResult(resultCode);
    		}
    	}

    	if(requestCode == 1002)
    	{
	    	if (resultCode == Activity.RESULT_OK) 
	    	{
	            // The order ID comes from "id" inside the confirmation's "response" object. A JSON
	            // error shows an error toast and skips both the upgrade and the analytics hits.
	            PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
	            if (confirm != null) 
	            {
	                try 
	                {
	                	String orderId = confirm.toJSONObject().getJSONObject("response").
	            				getString("id");
                		
		                Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();
		                /* Unlock app purchases here. */
		                this.completePremiumUpgrade();
		                
		                // The transaction and item hits are each sent to both the app tracker and
		                // the ecommerce tracker.
		                Map<String, String> transaction = new HitBuilders.TransactionBuilder()
		                .setTransactionId(orderId)
		                .setAffiliation("PayPal")
		                .setRevenue(0.99)
		                .setTax(0.00)
		                .setShipping(0.00)
		                .setCurrencyCode("USD")
		                .build();

		                this.sendDataToTwoTrackers(transaction);
		                
		                Map<String, String> item = new HitBuilders.ItemBuilder()
	            	        .setTransactionId(orderId)
	            	        .setName(this.getString(R.string.app_name) + 
	            	        		" Premium")
	            	        .setSku("paypal_ad_removal")
	            	        .setCategory("Advertising Removal")
	            	        .setPrice(0.99)
	            	        .setQuantity(1)
	            	        .setCurrencyCode("USD")
	            	        .build();

		                this.sendDataToTwoTrackers(item);
		                
	                } 
	                catch (JSONException e) 
	                {
	                	Toast.makeText(this, "There was an error processing your payment!", Toast.LENGTH_LONG).show();
	                }
	            }
	        }
    	}
    	else if (requestCode == 1001)
        { 
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            
            // The ad removal is applied only when the purchase JSON's productId equals the
            // configured SKU; any other product is ignored.
            if (resultCode == RESULT_OK) 
            {
            	 try 
                 {
                     JSONObject jo = new JSONObject(purchaseData);
                     String sku = jo.getString("productId");
                     String orderId = jo.getString("orderId");
                     if(sku.contentEquals(this.getString(R.string.gp_no_ads_sku)))
                     {
	                	Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();

                		/* Removes Ads */
                		this.completePremiumUpgrade();
                		
		                // The revenue, tax and price figures are fixed in code, not read from the
		                // purchase data.
		                Map<String, String> transaction = new HitBuilders.TransactionBuilder()
		                .setTransactionId(orderId)
		                .setAffiliation("Google Play")
		                .setRevenue(0.69)
		                .setTax(0.30)
		                .setShipping(0.00)
		                .setCurrencyCode("USD")
		                .build();

		                this.sendDataToTwoTrackers(transaction);
		                
		                Map<String, String> item = new HitBuilders.ItemBuilder()
	            	        .setTransactionId(orderId)
	            	        .setName(this.getString(R.string.app_name) + 
	            	        		" Premium")
	            	        .setSku(sku)
	            	        .setCategory("Advertising Removal")
	            	        .setPrice(0.99)
	            	        .setQuantity(1)
	            	        .setCurrencyCode("USD")
	            	        .build();

		                this.sendDataToTwoTrackers(item);
                     }
                 } 
                 catch (JSONException e) 
                 {
     	        	Toast.makeText(this, "Unable to make purchase ex03", 
						   Toast.LENGTH_LONG).show();
                     e.printStackTrace();
                 }
            }
        }
    }
    
    /**
     * Removes the banner at once and persists premium_upgrade. setupAdvertising reads the flag at
     * the next launch, and setupMainMenu reads it at the next menu rebuild, which drops Remove
     * Advertising.
     */
    private void completePremiumUpgrade()
    {
    	// Remove ads here!
    	adLayout.removeAllViews();
    	
    	SharedPreferences app_preferences = this.getSharedPreferences("prefs", 0);
        SharedPreferences.Editor editor = app_preferences.edit();
        // Save data to preferences.
        editor.putBoolean("premium_upgrade", true);
        editor.commit();
    }
    
    private void checkGPlayPremium()
    {
        // Runs only when a SKU and at least one ad network ID are configured. Any error from the
        // service or bundle is ignored.
        String sku = this.getString(R.string.gp_no_ads_sku);
        if(!sku.contentEquals("0"))
        {
	      	if(!this.admobId.contentEquals("0") || 
	        			!this.amazonId.contentEquals("0"))
	        {
		        try
		        {
		            Bundle ownedItems = mService.getPurchases(3, this.getPackageName(), "inapp", null);
		            int response = ownedItems.getInt("RESPONSE_CODE");
		            // Response code 0 is success. Any owned SKU equal to the configured one
		            // triggers the upgrade.
		            if (response == 0) 
		            {
		                ArrayList<String> ownedSkus =
		                   ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		                ArrayList<String> purchaseDataList =
		                   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		                
		                // The two lists from getPurchases are parallel, so index i in one matches
		                // index i in the other.
		                for (int i = 0; i < purchaseDataList.size(); ++i) 
		                {
		                    String ownedSku = ownedSkus.get(i);
		                    if(ownedSku.contentEquals(sku))
		                    {
		                    	this.completePremiumUpgrade();
		                    }
		                }
		            }
		        }
		        catch(Exception ex)
		        {
		        	
		        }
	        }
        }
    }
    
    private void sendDataToTwoTrackers(Map<String,String> params)
    {
    	// The same hit map goes to both trackers, so each records the identical transaction or
    	// item.
    	Tracker appTracker = application.getTracker(WebAppApplication.TrackerName.APP_TRACKER);
    	Tracker ecommerceTracker = application.getTracker(WebAppApplication.TrackerName.ECOMMERCE_TRACKER);
    	
    	appTracker.send(params);
    	ecommerceTracker.send(params);
    }

    private void trackEvent(String category, String action, String label)
    {
    	// Does nothing when no analytics ID is configured. Menu picks and page logEvent calls both
    	// pass through here.
    	if(!this.getString(R.string.analytics_id).contentEquals("0"))
    	{
	    	Tracker t = application.getTracker(WebAppApplication.TrackerName.APP_TRACKER);
	    	t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    	}
    }
    
    @SuppressLint("NewApi")
	private void lockOrientation()
	{
        // Rotation alone does not tell whether the screen is in portrait, because a device's
        // natural orientation may be either; comparing width and height settles it. For example, a
        // phone held sideways reports ROTATION_90 with width greater than height and locks to
        // LANDSCAPE. A tablet that is naturally landscape reports ROTATION_90 with width smaller
        // than height and locks to REVERSE_PORTRAIT.
        Display display = this.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;
        // getSize needs API 13 or higher, so older devices read the size through the older
        // getters.
        if (Build.VERSION.SDK_INT < 13){
            height = display.getHeight();
            width = display.getWidth();  
        } else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            width = size.x;
        }       
        
        switch(rotation){        
        case Surface.ROTATION_90:
            if (width > height){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
            break;                        
        case Surface.ROTATION_180:
            if (height > width){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            break;        
        case Surface.ROTATION_270:
            if (width > height) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            break;
        default :
            if (height > width){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
             }
        }
	}

    /**
     * Decodes a base64 image data URL on a background thread, then writes it as JPEG on the UI
     * thread. It uses the same folder and naming as saveScreenshot but shows no dialog.
     */
    private class saveImageTask extends AsyncTask<String, Void, Bitmap> 
    {  
    	private String fileData;
        @Override    
    	protected Bitmap doInBackground(String... params)
        {  
        	this.fileData = params[0];
      	    // Only the PNG data-URL prefix is removed. Spaces are turned back into '+', so a '+'
      	    // that arrived as a space decodes as base64 again.
      	    fileData = fileData.replace("data:image/png;base64,", "");
      	    fileData = fileData.replace(" ", "+");
   	        Bitmap bitmap = StringToBitMap(fileData);  
   	        return bitmap;
  
        }  
   
        @Override
        protected void onPostExecute(final Bitmap result) 
        {
        	// A null bitmap, meaning the data could not be decoded, writes nothing and sends no
        	// broadcast.
        	if(result != null)
        	{
        		 Date date = new Date() ;
      		   	 String timestamp = Long.toString(date.getTime()) ;
      	      	              
      			 String newFilePath = Environment.getExternalStorageDirectory() + 
      	                        "/" + WebAppCoreActivity.this.getString(R.string.app_name) + "/capture_" + timestamp + "." + "jpg" ; 
      		      
      		   	 FileOutputStream fos;
      			try {
      				// Creates the app's folder if it does not exist yet.
      				new File(newFilePath).getParentFile().mkdirs();
      				fos = new FileOutputStream(new File(newFilePath));
      			 	result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      	    	    fos.flush();
      	    	    fos.close();
      	    	} 
      	    	catch (FileNotFoundException e)
      	    	{
      	    		e.printStackTrace();
      	    	} 
      	    	catch (IOException e)
      	    	{
      	        e.printStackTrace();
      	    	}  
      			try
      			{
      				// Asks for a media rescan so the saved image shows in the gallery; a refused
      				// broadcast is ignored.
      				WebAppCoreActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
      					Uri.parse("file://" + Environment.getExternalStorageDirectory())));  
      			}
      			catch(Exception exx)
      			{
      				
      			}
        	}
      	    
        }
    }
    
    public Bitmap StringToBitMap(String encodedString)
    { 
       try
       { 
    	   // Returns null when the text is not valid base64, because the decoder throws and the
    	   // catch returns null. decodeByteArray also returns null for bytes that are not a
    	   // readable image.
    	   byte [] encodeByte=Base64.decode(encodedString,Base64.DEFAULT);  
           Bitmap bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
           return bitmap;
       }
       catch(Exception e)
       { 
          e.getMessage();
          return null;
       }
    }
      
  }
