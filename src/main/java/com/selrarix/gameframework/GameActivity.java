/*
 * Hosts a native game inside one Android activity and relays platform events to it through a
 * native handle created in startGame. onCreate only prepares state, and a subclass must call
 * startGame before the game, audio, view, gamepad and text input exist; until then most callbacks
 * see a null game thread and do nothing. Lifecycle and input events are either passed straight to
 * Native or queued as Runnables onto the game thread. Pausing blocks that thread on a semaphore
 * that onResume and onDestroy release. Static helpers reach the activity through a single shared
 * instance, and preferences, keyboard, memory and system queries serve the native side.
 */
package com.selrarix.gameframework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.selrarix.base.IActivityResultListener;
import com.selrarix.base.INativeCallback;
import com.selrarix.base.IPreferences;
import com.selrarix.input.GamepadSystem;

import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

/**
 * Also acts as the per-frame vsync source: it registers itself with the Choreographer and forwards
 * each frame to the native side.
 */
public class GameActivity extends Activity implements IPreferences, Choreographer.FrameCallback {

	/**
	 * Set in onCreate and cleared in onDestroy; the static helpers read the platform through it,
	 * so they can only reach the platform while an instance is alive.
	 */
	protected static GameActivity s_instance = null;

    private LinkedList<IActivityResultListener> m_activityResultListeners;

	/**
	 * Null until startGame runs and again after onDestroy; most handlers test it to tell whether a
	 * game is running.
	 */
	GameThread m_gameThread;
	/**
	 * The game thread blocks on this inside the pause callback queued by onPause; onResume
	 * releases it.
	 */
	Semaphore m_pauseSemaphore;
	/**
	 * Starts true so that a game started before the first onResume begins paused; startGame sizes
	 * the semaphore from this value.
	 */
	boolean m_isPaused = true;
	public Handler getHandler() {
		return m_uiHandler;
	}
	/**
	 * Valid only after startGame has created the view.
	 */
	public Surface getSurface() {
		return m_view.getHolder().getSurface();
	}
	public INativeCallback getNativeCallbacks() {
		return m_gameThread;
	}
	public AlarmCreator getAlarmCreator() {
		return null;
	}
	
	/**
	 * Empty hook that subclasses can override; it runs in onCreate, before startGame adds the
	 * layout above the game view.
	 */
	protected void setupSplashscreen(RelativeLayout splashscreenLayout) {

	}
	
	/**
	 * Runs on the UI thread, and the null check makes repeated calls harmless; the field is
	 * cleared only once the layout has been removed from a parent.
	 */
	protected void hideSplashscreen() {
		runOnUiThread(
			    new Runnable() {
					@Override
					public void run() {
						if (m_splashscreenLayout != null) {
							ViewGroup parent = (ViewGroup)m_splashscreenLayout.getParent();
							if (parent != null) {
								parent.removeView(m_splashscreenLayout);
								m_splashscreenLayout = null;
							}
						}
					}
				});		
	}
	
	protected void configureTextInput(TextInputWidget widget) {
		
	}
	
	public GamepadSystem getGamepadSystem() {
		return m_gamepadSystem;
	}
	
	public GameView getGameView() {
		return m_view;
	}
	
	/**
	 * Brings the home screen to the front first and then finishes this activity.
	 */
	public void exitActivity() {
		Intent upIntent = new Intent(Intent.ACTION_MAIN);
		upIntent.addCategory(Intent.CATEGORY_HOME);
		upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(upIntent);
	    finish();	
	}
	
	/**
	 * Returns 0 when no network qualifies; otherwise the value depends on the first network with
	 * capabilities, link properties and an interface name.
	 */
	public int getNetworkType() {
	    int result = 0;
	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    // The break at the end of the body stops the loop after the first usable network, so later
	    // networks are never inspected.
	    for (Network nt : connManager.getAllNetworks()) {
	        LinkProperties lp = connManager.getLinkProperties(nt);
	        NetworkCapabilities nc = connManager.getNetworkCapabilities(nt);
	        if (nc == null || lp == null || lp.getInterfaceName() == null){
	            continue;
	        }

	        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
	            result = 4;
	        else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
	        	// Cellular links are graded by reported downstream speed; for example 5000 kbps is
	        	// below 80000 but not below 384, so the result is 2.
	        	int bandwidth = nc.getLinkDownstreamBandwidthKbps();
	        	if (bandwidth < 384)
	        		result = 1;
	        	else if (bandwidth < 80000)
	        		result = 2;
	        	else
	        		result = 3;
	        }
	        else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
	                    nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
	                    nc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) ||
	                    nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
	                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
	        	result = 5;
	        
	        // only the first usable network is considered
	        break;
	    }
	    return result;
	}
	
    /**
     * Sets up only what does not need the native handle; the game itself starts later, when a
     * subclass calls startGame.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        s_instance = this;
        
        m_uiHandler = new Handler();
        m_network = new GameNetwork(this);
        m_activityResultListeners = new LinkedList<IActivityResultListener>();
        m_splashscreenLayout = new RelativeLayout(this);
        
        m_uiHandler = new Handler();
        m_network = new GameNetwork(this);
        m_activityResultListeners = new LinkedList<IActivityResultListener>();
        m_splashscreenLayout = new RelativeLayout(this);
        setupSplashscreen(m_splashscreenLayout);
		
        // Already set here, so m_isDefaultScreenMode is cleared to match.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_isDefaultScreenMode = false;
        
		// The keyboard handler is created when its field initialises, so it exists before this
		// listener is registered.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(m_virtualKeyboardHandler);  

        // Loads the native library before any Native call, and those calls begin in startGame.
        Native.load();        
    }

    /**
     * Builds the default parameters from this activity and passes them to the overload that does
     * the work.
     */
    protected void startGame() {
    	GameActivityParameters parameters = new GameActivityParameters(this);
    	startGame(parameters);
    }
    
    protected void startGame(GameActivityParameters parameters) {
        // The native handle must come first, because the audio player, the screen DPI call and
        // every later Native call take it.
        m_gameFramework = Native.create(parameters);

        m_musicPlayer = new MusicPlayer(this);        
        // The audio player is handed the framework handle; onDestroy shuts it down before the
        // handle is destroyed.
        m_audioPlayer = new AudioPlayer(m_gameFramework);
        m_audioPlayer.start();
        
        m_view = new GameView(this);
        setContentView(m_view);

        InputManager inputManager = (InputManager)getSystemService(Context.INPUT_SERVICE);
        m_gamepadSystem = new GamepadSystem(inputManager);
        inputManager.registerInputDeviceListener(m_gamepadSystem, null);
        // Added after setContentView, so the splash layout sits above the game view until
        // hideSplashscreen removes it.
        addContentView(m_splashscreenLayout, new LinearLayout.LayoutParams (
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        if (Build.VERSION.SDK_INT >= 24) {
        	getWindow().setSustainedPerformanceMode(true);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Native.setScreenDpi(m_gameFramework, metrics.xdpi, metrics.ydpi);
        
        hideSystemUi();
        
        // When the game starts while paused, the count is -1, which absorbs the coming onResume
        // release that has no matching acquire; the next onPause acquire then blocks. Starting at
        // 0 while paused would let that acquire pass at once.
        m_pauseSemaphore = new Semaphore(m_isPaused?-1:0);
        // The semaphore must exist before the thread starts, because the queued pause callback
        // acquires it.
        m_gameThread = new GameThread(this);
        m_gameThread.start();

        m_textInputNative = new TextInputNative(getNativeCallbacks());
        m_textInputWidget = new TextInputWidget(m_view.getContext(), m_textInputNative);
        m_textInputWidget.setFocusableInTouchMode(true);
        m_textInputWidget.setVisibility(View.INVISIBLE);
        // The subclass hook runs before the IME options and editor listener are set, so those two
        // settings replace anything the hook sets for them.
        configureTextInput(m_textInputWidget);
        m_textInputWidget.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_textInputWidget.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.w("keen", "onEditorAction actionId = "+actionId);
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.w("keen", "Native.confirmVirtualKeyboardInput();");
					Native.confirmVirtualKeyboardInput();
				}
				// Returning false leaves the widget's default handling of the action in place.
				return false;
			}
        });

        // Added last, so the text widget lies above both the game view and the splash layout.
        addContentView(m_textInputWidget, new RelativeLayout.LayoutParams (
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT));
        
        Choreographer.getInstance().postFrameCallback(this);
    }
   
	/**
	 * Listeners are notified first, and the frame callback is removed before any teardown so
	 * doFrame cannot reach a destroyed handle.
	 */
	@Override
	protected void onDestroy() {
        Log.d("keen", "[GameActivity] onDestroy");
		// call onDestroy() on the IActivityResultListeners
		for (IActivityResultListener listener : m_activityResultListeners)
            listener.onDestroy();
        
        Choreographer.getInstance().removeFrameCallback(this);
        
        s_instance = null;
        
        // Wakes a game thread that is blocked in the pause acquire before the code below waits for
        // that thread to finish.
        if (m_pauseSemaphore != null)
        	m_pauseSemaphore.release();
        
        if (m_gameThread != null) {
            m_gameThread.destroyGameAndWait();
            m_gameThread = null;
            m_audioPlayer.onDestroy();
            // Only after the game and audio threads have ended, so the framework handle is not
            // destroyed while either may still use it.
            Native.destroy(m_gameFramework);        
        }
        
        // Unregisters the gamepad listener that startGame registered with the input manager.
        if (m_gamepadSystem != null) {
        	InputManager inputManager = getSystemService(InputManager.class);
            inputManager.unregisterInputDeviceListener(m_gamepadSystem);
            m_gamepadSystem = null;
        }

		super.onDestroy();
	}
	@Override
	protected void onStart() {
        Log.d("keen", "[GameActivity] onStart");
		super.onStart();

         // call onStart() on the IActivityResultListeners
         for (IActivityResultListener listener : m_activityResultListeners)
         	listener.onStart();
	}
	@Override
	protected void onStop() {
        Log.d("keen", "[GameActivity] onStop");
		super.onStop();

         // call onStop() on the IActivityResultListeners
         for (IActivityResultListener listener : m_activityResultListeners)
         	listener.onStop();
	}
    /**
     * The pause flag is set at once on the UI thread, but the native pause runs later, on the game
     * thread.
     */
    @Override
    protected void onPause() {
        Log.d("keen", "[GameActivity] onPause");
        m_isPaused = true;
        if (m_gameThread != null) {
        	// Pauses music, audio and the native game, closes the keyboard, then parks the game
        	// thread on the semaphore until a release from onResume or onDestroy.
        	m_gameThread.queueCallback( new Runnable() {
				@Override
				public void run() {
		            m_musicPlayer.onPause();
		            m_audioPlayer.onPause();
		            m_textInputNative.onKeyboardClosed();
		            Native.onPause(m_gameFramework); 
			        try {
						m_pauseSemaphore.acquire();
					} catch (InterruptedException e) {
					}        
				}
        		
        	});
        }
        super.onPause();
        
        // call onPause() on the IActivityResultListeners
        for (IActivityResultListener listener : m_activityResultListeners) {
        	listener.onPause();
        }
    }
    /**
     * Clears the pause flag first, so onBackPressed sends back presses to the game again.
     */
    @Override
    protected void onResume() {
        Log.d("keen", "[GameActivity] onResume");
        m_isPaused = false;
        super.onResume();
        // The resume callback is queued before the release, so it waits behind the blocked pause
        // callback and runs on the game thread as soon as that callback returns.
        if (m_gameThread != null) {
        	hideSystemUi();
        	m_gameThread.queueCallback( new Runnable() {
				@Override
				public void run() {
		            m_musicPlayer.onResume();
		            m_audioPlayer.onResume();
					Native.onResume(m_gameFramework); 
				}
        	});
        	m_pauseSemaphore.release();
        }

        // call onResume() on the IActivityResultListeners
        for (IActivityResultListener listener : m_activityResultListeners)
        	listener.onResume();
    }
 
    /**
     * Informs the native side only when a game is running; nothing is written into the Bundle
     * here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("keen", "[GameActivity] onSaveInstanceState");
    	super.onSaveInstanceState(outState);
        if (m_gameThread != null)
        	Native.onSaveInstanceState(m_gameFramework); 
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	Log.d("keen", "[GameActivity] onWindowFocusChanged "+hasFocus);
    }
    
    /**
     * Listeners take precedence; the first one that returns true consumes the key. After that the
     * menu key goes to the game, and other keys go to the gamepad system before the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	for (IActivityResultListener listener : m_activityResultListeners)
    		if (listener.onKeyDown(keyCode, event))
    			return true;
    	if (m_gameThread != null && keyCode == KeyEvent.KEYCODE_MENU) { 
	    	Native.handleMenuButton(m_gameFramework);
	    	return true;
    	}
    	else if (m_gamepadSystem == null || !m_gamepadSystem.onKey(keyCode, event))
    		return super.onKeyDown(keyCode, event);
    	else
    		return true;
    }
    /**
     * Any listener that returns true consumes the touch before the views, and so before
     * onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	for (IActivityResultListener listener : m_activityResultListeners)
    		if (listener.dispatchTouchEvent(ev))
    			return true;
    	return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onLowMemory() {
        if (m_gameThread != null) {
        	Native.traceError("Low memory Warning received\n");
        	Native.memoryWarningReceived(m_gameFramework);
        }
    	super.onLowMemory();
    }
    /**
     * Every trim level is reported to the game as the same memory warning that onLowMemory sends.
     */
    @Override
    public void onTrimMemory(int level) {
        if (m_gameThread != null) {
        	Native.traceError("onTrimMemory( "+level+" ) received\n");
        	Native.memoryWarningReceived(m_gameFramework);
        }
    	super.onTrimMemory(level);
    }

    /**
     * super is never called, so the platform's default back action of finishing the activity does
     * not happen. A press that comes before the game starts, while not paused, is ignored.
     */
    @Override
    public void onBackPressed() {
        Log.d("keen", "[GameActivity] onBackPressed");
        // While paused, no game callback could run, so the task is moved to the back straight
        // away.
        if (m_isPaused)
        	moveTaskToBack(false);
        else if (m_gameThread != null) {
        	m_gameThread.queueCallback( new Runnable() {
				@Override
				public void run() {
		        	Native.handleBackButton(m_gameFramework);
				}
        	});
        }
    }
    
	public void addActivityResultListener(IActivityResultListener listener) {
		m_activityResultListeners.add(listener);
	}
	public void removeActivityResultListener(IActivityResultListener listener) {
		m_activityResultListeners.remove(listener);
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        for (IActivityResultListener listener : m_activityResultListeners)
        	listener.onActivityResult(requestCode, resultCode, data);
	}
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {		
		for (IActivityResultListener listener : m_activityResultListeners)
        	listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}	
	
	/**
	 * Non-null only during the grace window after a first unhandled back press.
	 */
	private Toast m_exitGracePeriodToast = null;
	/**
	 * Implements press-back-twice-to-exit: the first call shows a toast and opens a 2000 ms
	 * window, and a second call inside that window sends the task to the back after 50 ms. The
	 * posts go to the handler created in onCreate.
	 */
	public void handleUnhandledBackButton() {
        Log.d("keen", "[GameActivity] handleUnhandledBackButton, toast:"+
				m_exitGracePeriodToast);
    	if (m_exitGracePeriodToast != null) {
    		m_exitGracePeriodToast.cancel();
    		m_exitGracePeriodToast = null;
            getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					moveTaskToBack(false);
				}
            	
            }, 50);
    	}
    	else {
    		m_exitGracePeriodToast = Toast.makeText(this, m_confirmExitMessage, Toast.LENGTH_SHORT);
    		m_exitGracePeriodToast.show();
            // Closes the grace window; a call that comes after this runs shows the toast again
            // rather than exiting.
            getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (m_exitGracePeriodToast != null) {
						m_exitGracePeriodToast.cancel();
						m_exitGracePeriodToast = null;
					}
				}
            	
            }, 2000);
    	}
	}
    public long getGameFramework() {
    	return m_gameFramework;
    }    
	/**
	 * Dereferences the shared instance without a check, so it must only be called while an
	 * activity exists.
	 */
	public static String getAbsoluteSaveFileDirectory() {
		return s_instance.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Returns text for one of the codes 0 to 6, and "unknown system info" for any other code.
	 */
	public static String getSystemInfo(int systemInfoType) {
		String result;
		switch(systemInfoType) {
			case 0:
				result = Locale.getDefault().toString();
				break;
			case 1:
				result = android.os.Build.VERSION.RELEASE;
				break;
			case 2: 
				result = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
				break;
			case 3:
				result = Locale.getDefault().getCountry();
				break;
			case 4:
				result = System.getProperty("os.arch");
				break;
			case 5:
				result = "unknown";
				try {
					if (s_instance != null)
						result = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {}
				break;
			case 6:
				// Whole hours of the raw zone offset, without daylight saving; integer division
				// truncates toward zero, so +5:30 gives "5" and -3:30 gives "-3".
				result = ""+(TimeZone.getDefault().getRawOffset() / (60*60*1000));
				break;
			default:
				result = "unknown system info";
				break;
		}
		return result;
	}
	
	/**
	 * Registered in onCreate as a global layout listener; getVirtualKeyboardArea reads its result.
	 */
	VirtualKeyboardHandler m_virtualKeyboardHandler = new VirtualKeyboardHandler(this);
	/**
	 * Every widget change runs on the UI thread. The parameters are captured by the Runnable, so
	 * the caller may be on any thread.
	 */
	public void showKeyboard(int maxUtf8Length, 
			String allowedCharsUtf8, 
			boolean multiLine,
			boolean autoCorrection,
			boolean showWidget,
			int fontSize, 
			int textColor, 
			int backgroundColor,
			int x, 
			int y, 
			int width, 
			int height,
			int keyboardType) {
	    runOnUiThread(new Runnable() {
            public void run() {
            	m_textInputWidget.setFilters(maxUtf8Length, allowedCharsUtf8, autoCorrection);
            	FrameLayout.LayoutParams layoutParam;
            	if (showWidget) {
            		layoutParam= new FrameLayout.LayoutParams(width, height);
            		layoutParam.leftMargin = x;
            		layoutParam.topMargin = y;
            	}
            	else {
            		// A zero-sized widget can still take focus and receive IME input while showing
            		// nothing on screen.
            		layoutParam = new FrameLayout.LayoutParams(0, 0);
            	}
            	m_textInputWidget.setLayoutParams(layoutParam);      	
            	m_textInputWidget.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            	m_textInputWidget.setSingleLine(!multiLine);
            	m_textInputWidget.setVisibility(View.VISIBLE);
            	m_textInputWidget.setTextColor(textColor);
            	m_textInputWidget.setBackgroundColor(backgroundColor);
            	m_textInputWidget.requestFocus();
                
                int inputType;
                // Codes 2, 3 and 4 select password, number and email input; any other code gives
                // plain text.
                switch(keyboardType) {
                	case 2: inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD; break;
                	case 3: inputType = InputType.TYPE_CLASS_NUMBER; break;
                	case 4: inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
                	default: inputType = InputType.TYPE_CLASS_TEXT; break;
                }
                m_textInputWidget.setInputType(inputType);

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(m_textInputWidget, 0);                
        }});
	}
	
	/**
	 * Hides the widget as well as the keyboard, which puts it back in the invisible state set by
	 * startGame.
	 */
	public void hideKeyboard() {
	    runOnUiThread(new Runnable() {
            public void run() {                
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //hide soft keyboard
                mgr.hideSoftInputFromWindow(m_textInputWidget.getWindowToken(), 0);
                m_textInputWidget.setVisibility(View.INVISIBLE);
            }});		
	}
	
	/**
	 * Becomes false while text set by setKeyboardInput is waiting to be copied into the widget.
	 */
	boolean m_useTextInputWidgetText = true;
	String m_inputText;
	/**
	 * While a copy is pending, the cached string is returned instead of the widget's stale text.
	 * Newlines become carriage returns, so "a\nb" is returned as "a\rb".
	 */
	public String getKeyboardInput() {
		String javaString = m_textInputWidget.getText().toString();
		if (!m_useTextInputWidgetText)
			javaString = m_inputText;		
		return javaString.replace("\n", "\r");		
	}	

	public void setKeyboardInput(String text) {
		m_inputText = text;
		// getKeyboardInput returns the new text at once, even though the widget is updated later
		// on the UI thread.
		m_useTextInputWidgetText = false;
		
		if (m_textInputWidget != null) {
		    runOnUiThread(new Runnable() {
	            public void run() {                
	                Editable editable = m_textInputWidget.getText();
	                editable.clear();
	                editable.append(m_inputText);
	                Selection.setSelection(editable, editable.length());		            	
	                // Cleared only after the widget holds the text, with the cursor moved to its
	                // end.
	                m_useTextInputWidgetText = true;
	            }});
		}
	}  		
	
	public boolean isConnectedToWifi() {
		return m_network.isConnectedToWifi();
	}

    AudioPlayer m_audioPlayer;
    MusicPlayer m_musicPlayer;
    protected long m_gameFramework;
    TextInputWidget m_textInputWidget;
    TextInputNative m_textInputNative;
    GameView m_view;
    GameNetwork m_network;
    GamepadSystem m_gamepadSystem;
    Handler m_uiHandler;
    RelativeLayout m_splashscreenLayout = null;

    public Rect getVirtualKeyboardArea() {
    	return m_virtualKeyboardHandler.getVirtualKeyboardArea();
    }
    
    /**
     * The preference getters and setters all open this one file, so a value written by one
     * overload is found by the others.
     */
    final String PREFS_FILE = "userprefs";
    
    @Override
    public boolean isPreferenceSet(String key) {
		// All getters and setters below must use the same file name to
		// share values.
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		return settings.contains(key);
    }
    /**
     * Uses commit, which writes synchronously on the calling thread, so the value is stored before
     * the method returns.
     */
    @Override
    public void setPreference(String key, String value) {
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	@Override
	public void setPreference(String key, float value) {
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	@Override
	public void setPreference(String key, boolean value) {
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	@Override
	public String getPreference(String key, String defaultValue) {
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
	@Override
	public float getPreference(String key, float defaultValue) {
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		return settings.getFloat(key, defaultValue);
	}
	@Override
	public boolean getPreference(String key, boolean defaultValue) {
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
	
	/**
	 * Tracks the state last requested, so repeated calls post only one window change. onCreate
	 * clears it after setting keep-screen-on itself.
	 */
	boolean m_isDefaultScreenMode = true;
	/**
	 * The window flag change is posted to the UI handler, so this may be called from the game
	 * thread.
	 */
	public void setScreenModeNoSleep() {
		if (m_isDefaultScreenMode) {
			m_isDefaultScreenMode = false;
			m_uiHandler.post(new Runnable() {
				@Override
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}

	public void setScreenModeDefault() {
		if (!m_isDefaultScreenMode) {
			m_isDefaultScreenMode = true;
			m_uiHandler.post(new Runnable() {
				@Override
				public void run() {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}
	
    /**
     * Returns 0 when no activity instance exists; getAvailableMemoryInBytes below follows the same
     * rule.
     */
    public static long getTotalMemoryInBytes() {
        if (s_instance != null) {
	        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	        ActivityManager activityManager = (ActivityManager)s_instance.getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(info);
	        return info.totalMem;
        }
        else
        	return 0;
    }

    public static long getAvailableMemoryInBytes() {
    	if (s_instance != null) {
	        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	        ActivityManager activityManager = (ActivityManager)s_instance.getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(info);
	        return info.availMem;
    	}
    	else
    		return 0;
    }
    
	/**
	 * Any lookup failure is rethrown unchecked, with the original exception's text in the message.
	 */
	private int getAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get app version: " + e);
        }
    }

	public String getLanguage() {
		return Locale.getDefault().toString();
	}
	
	/**
	 * Used as the text of the toast that handleUnhandledBackButton shows; setConfirmExitMessage
	 * replaces it.
	 */
	private String m_confirmExitMessage = "Exit App?";
	public void setConfirmExitMessage(String message) {
		m_confirmExitMessage = message;
	}

    /**
     * The native notification happens on the calling thread, while the new resolution is applied
     * on the game thread through a queued callback.
     */
    public void onSurfaceChanged(int format, int width, int height) {
        if (m_gameThread != null) {
        	Native.surfaceChanged(m_gameFramework);
        	m_gameThread.queueCallback( new Runnable() {
				@Override
				public void run() { 
					m_gameThread.setSurfaceResolution(width, height);
				}
        	});
        }
    }

    /**
     * Passes the view's current surface to the native side, but only once a game is running.
     */
    public void onSurfaceCreated() {
        if (m_gameThread != null) {
        	Native.surfaceCreated(m_gameFramework, getSurface()); 
        }
    	
    }

    public void onSurfaceDestroyed() {
        if (m_gameThread != null) {
        	Native.surfaceDestroyed(m_gameFramework); 
        }	
    }
    
    /**
     * API 19 and later get sticky immersive mode with the navigation bar hidden; older versions
     * can only dim the system bars.
     */
    private void hideSystemUi() {
	    if (Build.VERSION.SDK_INT >= 19)
	    	getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		else
	    	getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
    
    /**
     * Unhandled motion goes to the default handling; true means the gamepad system used the event.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {    	
    	if (m_gamepadSystem == null || !m_gamepadSystem.onGenericMotion(event))
    		return super.onGenericMotionEvent(event);
    	else
    		return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (m_gamepadSystem == null || !m_gamepadSystem.onKey(keyCode, event))
    		return super.onKeyUp(keyCode, event);
    	else
    		return true;    	
    }    
    
	/**
	 * Returns false, leaving touches unhandled, until the game has started. Pointer ids, not
	 * indices, are sent to the native side, so a touch can be followed across events.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event ) {

		if (m_gameThread == null)
			return false;
		
		int action = event.getActionMasked();
		int actionIdx = event.getActionIndex();
		int pointerId = event.getPointerId(actionIdx);
		int pointerCount = event.getPointerCount();

		switch (action) {
		// Only the pointer that changed is reported, and each new touch reapplies the immersive
		// flags in case the system bars were shown.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			Native.touchStart(m_gameFramework, event.getX(actionIdx), event.getY(actionIdx), pointerId);
			hideSystemUi();
			break;
		// Move events carry no single pointer index, so every active pointer is reported.
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < pointerCount; i++)
				Native.touchMove(m_gameFramework, event.getX(i), event.getY(i), event.getPointerId(i));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Native.touchEnd(m_gameFramework, pointerId);
			break;
		// A cancel ends every pointer still in the event.
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < pointerCount; i++)
				Native.touchCancel(m_gameFramework, event.getPointerId(i));
			break;
		// Other actions are left unhandled.
		default:
			return false;
		}

		return true;
	}
	
	
    /**
     * Frames that arrive before the game starts are skipped, but the callback still re-posts
     * itself.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        if (m_gameThread != null) {
        	Native.vblankInterrupt(m_gameFramework);
        }

    	// Choreographer callbacks fire once, so each frame re-posts itself. The chain keeps
    	// running until onDestroy() removes it.
    	Choreographer.getInstance().postFrameCallback(this);
    }
    
    /**
     * Forwards the intent to the SDK lifecycle before the base class handles it.
     */
    @Override
    protected void onNewIntent (Intent intent)
    {
        Log.d("keen", "[GameActivity] onNewIntent");
        ZMGameSDK.defaultSDK().getLifecycle().onNewIntent(intent);
        super.onNewIntent(intent);
    }
    
	/**
	 * Both restart methods of the SDK lifecycle are called, before the base class handles the
	 * restart.
	 */
	@Override
	protected void onRestart() {
        Log.d("keen", "[GameActivity] onRestart");
		ZMGameSDK.defaultSDK().getLifecycle().onRestart();
		ZMGameSDK.defaultSDK().getLifecycle().onReStart();
		super.onRestart();
	}
}
