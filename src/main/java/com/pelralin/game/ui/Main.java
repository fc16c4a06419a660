/*
 * Wraps a game page from the app's assets in a full-screen WebView, with two 320x50 dp banner ad
 * views pinned to the top and bottom of a RelativeLayout footer. onCreate sets orientation and
 * window flags, builds the layout, and hooks WebView callbacks so full-screen custom views go into
 * that footer. It then loads the page and adds the banners. A scan for native WebView plugin
 * services feeds statFlash, which reports at most once per 24 hours using timestamps in
 * SharedPreferences. The back key can open a rate-us dialog or a recommendation dialog, both built
 * in onCreateDialog from values held statically in Launcher. Lifecycle calls are forwarded to
 * AdSdk and, by reflection, to the WebView.
 */
package com.pelralin.game.ui;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.pelralin.game.IeeiAdController.IeeiAdView2;
import com.pelralin.game.IeeiAdController.IeeiStat;
import com.iinmobi.adsdk.AdSdk;
import com.lorrolor.filebrows.R;
import com.solsanex.tools.AdHost;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Main extends Activity {

	public static final String PLUGIN_PERMISSION = "android.webkit.permission.PLUGIN";
	private static final String PLUGIN_SYSTEM_LIB = "/system/lib/plugins/";
	private static final String PLUGIN_TYPE = "type";
	private static final String TYPE_NATIVE = "native";
	protected int mLayoutCode;
	WebView mWebView;
    Bitmap mRecIcon;
	long mFirstLaunchedTime;
    String mRecTitle;
    String mRecUrl;
	String mRecDesc;
	/**
	 * When false, onCreate runs detectFlashPlayer, which reports through statFlash whether a
	 * plugin was found; when true, statFlash instead reports whether setContentView succeeded.
	 */
	boolean flashIntegration = false;
	IeeiAdView2 ieeiAdView;
	IeeiAdView2 ieeiAdViewBottom;
	Handler handler;
    /**
     * Static, so other classes can read it without an instance: set true in onCreate and onResume,
     * false in onPause.
     */
    public static boolean isRunning = false;
    /**
     * Footer container that receives both banner views and any full-screen view the WebView hands
     * to onShowCustomView.
     */
    RelativeLayout base;

    @Override
    public void onStop() {
        super.onStop();
        // Paired with AdSdk activityStart in onStart.
        AdSdk.getInstance().activityStop(this);
    }

	private static final int EXIT_MENU_ID = Menu.FIRST;
	private static final int HELP_MENU_ID = Menu.FIRST + 1;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_HELP = 1;
    private static final int DIALOG_RECOMMEND = 2;
    private static final int DIALOG_RATEUS = 3;
    private Button mBtnReload;
    private LinearLayout mLoadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ad host setup runs before any layout or window configuration.
        AdHost ad = new AdHost();
		ad.init(this);
		isRunning = true;

		String layout = getString(R.string.game_layout);
        // Only the exact string PORTRAIT selects portrait; any other value, including a different
        // case, falls through to landscape.
        if (layout != null && "PORTRAIT".compareTo(layout) == 0) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);			// 取消状态栏

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
        		WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);	// 强制硬件加速 

        boolean flashOK = false; 
        flashIntegration = false;
        Log.d("Ieei", "flash integration == " + flashIntegration);
        // flashOK becomes true only if setContentView returns normally; the finally block can
        // report a failure before the exception propagates. Since flashIntegration was just set
        // false, nothing is reported here and detection runs below instead.
        try {
        	setContentView(R.layout.main);
        	flashOK = true; 
        } finally {
	        if (flashIntegration) {
	    		statFlash(flashOK);
	        }
        }

		// Initialised before sendStat is called further down.
		IeeiStat.getInstance().init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //  android 3.0以上
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
        			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);	// 强制硬件加速 
        }
        
        if (!flashIntegration) {
        	detectFlashPlayer();
        }
        
        base = (RelativeLayout) findViewById(air.app.R.id.Footer);

        mWebView = (WebView) findViewById(R.id.webview);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
		webSettings.setPluginsEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Remembers the view added in onShowCustomView so that onHideCustomView can remove the
            // same view.
            private View customView;

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
            
            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            	super.onShowCustomView(view, callback);
    	        // Below API 14, or when the view is not a FrameLayout, nothing is added and
    	        // customView keeps its earlier value.
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    	        	Log.d("Ieei", "onShowCustomView");
	            	if (view instanceof FrameLayout) {
	            		customView = view;
	            		base.addView(view, new FrameLayout.LayoutParams(
	                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
	                            Gravity.CENTER));
	            		base.setVisibility(View.VISIBLE);
	            		
	                    // Raises the top banner above the newly added full-screen view so it stays
	                    // visible.
	                    if (ieeiAdView != null) base.bringChildToFront(ieeiAdView);
	            	}
    	        }
            }

            @Override
            public void onHideCustomView() {
            	base.removeView(customView);
            }
        }); 

        mWebView.setWebViewClient( new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
            }
        });
        
        IeeiStat.getInstance().sendStat(IeeiStat.action_start_game);

        // With no channel id yet, IeeiStat is given this activity as its context.
        if (IeeiStat.getInstance().getMChannelId() == null) {
        	IeeiStat.getInstance().setMContext(this);
        }

        mWebView.loadUrl("file:///android_asset/game.html");

        ieeiAdView = new IeeiAdView2(this, null, "main_top");
        // Converts dp to pixels; for example, at density 2.0 the banner is (int)(320*2.0)=640 by
        // 100 pixels.
        float density = getResources().getDisplayMetrics().density;
        LayoutParams layoutParam = new LayoutParams((int)(320 * density), (int)(50 * density));
        layoutParam.addRule(ALIGN_PARENT_TOP);
        layoutParam.addRule(CENTER_HORIZONTAL);
        ieeiAdView.setLayoutParams(layoutParam);
        
        // Added after the inflated children, so it draws on top of them.
        base.addView(ieeiAdView);
        
        ieeiAdViewBottom = new IeeiAdView2(this, null, "main_bottom");
        LayoutParams layoutParam2 = new LayoutParams((int)(320 * density), (int)(50 * density));
        layoutParam2.addRule(ALIGN_PARENT_BOTTOM);
        layoutParam2.addRule(CENTER_HORIZONTAL);
        ieeiAdViewBottom.setLayoutParams(layoutParam2);
        base.addView(ieeiAdViewBottom);
   }
	
    /**
     * Queries the services that answer the android.webkit.PLUGIN intent and keeps those whose
     * package resolves, requests PLUGIN_PERMISSION, and declares metadata type native with a
     * loadable class. Only whether any passed is used; the directory paths are collected but not
     * read.
     */
    public void detectFlashPlayer() {
        List<String> directories = new ArrayList<String>();

        PackageManager pm = getApplicationContext().getPackageManager();

        // build the intent for PLUGIN action
        Intent pluginIntent = new Intent("android.webkit.PLUGIN");
        // retrieve the plugin list with metadata intact
        List<ResolveInfo> plugins = pm.queryIntentServices(pluginIntent, 
                PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);

        for (ResolveInfo info : plugins) {
            ServiceInfo serviceInfo = info.serviceInfo;
            if (serviceInfo == null) {
                continue;
            }

            PackageInfo pkgInfo = null;
            try {
                pkgInfo = pm.getPackageInfo(serviceInfo.packageName, 
                        PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (pkgInfo == null) {
                continue;
            }

            // The mask keeps both flags; it equals FLAG_SYSTEM only for a system app with no
            // update installed. For example, FLAG_SYSTEM plus FLAG_UPDATED_SYSTEM_APP fails the
            // test and keeps dataDir/lib.
            String directory = pkgInfo.applicationInfo.dataDir + "/lib";
            // if it is a system app that was not updated, change the directory accordingly
            if ((pkgInfo.applicationInfo.flags
                    & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 
                    ApplicationInfo.FLAG_SYSTEM) {
                directory = PLUGIN_SYSTEM_LIB + pkgInfo.packageName; 
            }

            if (!containsPluginPermission(pkgInfo)) {
                continue;
            }
            if (serviceInfo.metaData == null) {
            	continue;
            }
            String pluginType = serviceInfo.metaData.getString(PLUGIN_TYPE);
            // A missing type key gives null, which does not equal native and is skipped.
            if (TYPE_NATIVE.equals(pluginType)) {
				// try to load the class from the plugin apk
				try {
					getPluginClass(serviceInfo.packageName, serviceInfo.name);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				} catch (ClassNotFoundException e) {
					continue;
				}
			} else {
				continue;
			}
            directories.add(directory);
        }

        if (!flashIntegration) {
        	// Reports success when at least one plugin passed every check.
        	statFlash(!directories.isEmpty());
        }
    }
    
    /**
     * Creates a context for another package that includes its code, then asks that package's class
     * loader for className. It throws NameNotFoundException if the package is absent and
     * ClassNotFoundException if the class is absent. detectFlashPlayer uses it only as an
     * existence check.
     */
    Class<?> getPluginClass(String packageName, String className)
            throws PackageManager.NameNotFoundException, ClassNotFoundException {
        Context pluginContext = getApplicationContext().createPackageContext(packageName, 
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        ClassLoader pluginCL = pluginContext.getClassLoader();
        return pluginCL.loadClass(className);
    }

    /**
     * Returns true only when the package's requested permissions include PLUGIN_PERMISSION; a null
     * permission array yields false.
     */
    private static boolean containsPluginPermission(PackageInfo pkgInfo) {
        boolean hasPermission = false;

        // check if the package has the necessary permission
        String[] requestedPermissions = pkgInfo.requestedPermissions;
        if (requestedPermissions != null) {
            for (String permit : requestedPermissions) {
                if (PLUGIN_PERMISSION.equals(permit)) {
                    hasPermission = true;
                    break;
                }
            }

            if (hasPermission) {
                return true;
            }
        }

        return false;
    }

    public void onPause() {
    	super.onPause();
    	isRunning = false;
    	// Pauses the WebView by reflection through callHiddenWebViewMethod, which swallows lookup
    	// and invocation failures.
    	callHiddenWebViewMethod("onPause");
    }
    
    public void onResume() {
    	super.onResume();
    	isRunning = true;
    	callHiddenWebViewMethod("onResume");
    }
    
	public void onDestroy() {
        super.onDestroy();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Help uses shortcut key 1 and exit uses 2; both share the alphabetic shortcut z.
		menu.add(Menu.NONE, HELP_MENU_ID, Menu.NONE, R.string.menu_help).setShortcut('1', 'z');
		menu.add(Menu.NONE, EXIT_MENU_ID, Menu.NONE, R.string.menu_exit).setShortcut('2', 'z');

		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case EXIT_MENU_ID:
			finish();
			return true;

		case HELP_MENU_ID:
			showDialog(DIALOG_HELP);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    private boolean getRated() {
        final String PREFS_NAME = "LaunchedFile";
		// The rated flag lives in the LaunchedFile preferences and defaults to false until
		// setRated stores it.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getBoolean("rated", false);
    }
    
    private void setRated(boolean rated) {
        final String PREFS_NAME = "LaunchedFile";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("rated", rated);
		// commit writes synchronously, so the flag is on disk before the next getRated.
		editor.commit();
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The rate-us dialog appears when Launcher.mLaunchCount is a multiple of 3 (0, 3, 6
			// and so on), the user has not rated, and the channel is not tstore in any case.
			// Otherwise a recommendation shows if Launcher has a title, and with neither, back
			// keeps its default handling.
			if (Launcher.mLaunchCount % 3 == 0 && !getRated()&&
					IeeiStat.getInstance().getMChannelId().compareToIgnoreCase("tstore") != 0) {
				showDialog(DIALOG_RATEUS);
				return true;
			} else if (Launcher.recTitle != null){
				showDialog(DIALOG_RECOMMEND);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rDialog = null;

		switch (id) {
		case DIALOG_HELP:
			rDialog = new AlertDialog.Builder(Main.this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.menu_help)
					.setMessage(R.string.help_text)
					.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								// Empty handler; the button only dismisses the help dialog.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									 
								}
							}).create();
			break;
		case DIALOG_RECOMMEND:
			rDialog = new AlertDialog.Builder(Main.this)
					.setIcon(new BitmapDrawable(Launcher.recIconBitmap))
					.setTitle(getResources().getString(R.string.recommend) + ": " + Launcher.recTitle)
					.setMessage(Launcher.recDesc)
					.setPositiveButton(R.string.free_download,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									
									// Records the download stat and the ad click before handing
									// off to Launcher, which may be absent.
									IeeiStat.getInstance().sendStat(IeeiStat.action_download_exit, Launcher.recGameId);
									IeeiStat.getInstance().adRecordClicked(Launcher.recGameId);
									Launcher myLauncher = Launcher.getInstance();
									if (myLauncher != null) myLauncher.clickRecommend();
								}
							})
					.setNegativeButton(R.string.download_freebies18_exit, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;

		case DIALOG_RATEUS:
		
			rDialog = new AlertDialog.Builder(Main.this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.rate_us_title)
			.setMessage(R.string.rate_us_desc)
			.setPositiveButton(R.string.alert_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							IeeiStat.getInstance().sendStat(IeeiStat.action_rateus);
							// Once stored, getRated returns true, so the back key no longer offers
							// rate-us and moves on to the recommendation check.
							setRated(true);
							Launcher myLauncher = Launcher.getInstance();
							if (myLauncher != null) myLauncher.clickRating();
						}
					}).setNegativeButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			
			break;

		}
		return rDialog;
	}

    /**
     * Looks up a public no-argument WebView method by name and invokes it on mWebView. Lookup and
     * invocation failures are printed rather than thrown, and nothing happens while mWebView is
     * null.
     */
    private void callHiddenWebViewMethod(String name) {
    	if (this.mWebView != null)
    	{
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(this.mWebView);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	}
    }
    
    private long getFirstLaunchedTime() {
        final String PREFS_NAME = "LaunchedFile";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Returns 0 when no first launch time has been stored.
		return settings.getLong("firstLaunchedTime", 0);
    }

    /**
     * Returns true on the first call or when more than 86,400,000 ms (24 hours) have passed since
     * the stored time. It then stores the current time, so a true result consumes the slot until
     * another day passes.
     */
    private boolean isNeedSendDaily() {
        final String PREFS_NAME = "LaunchedFlashFile";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	long lastSendDailyLong = settings.getLong("lastSendFlashDaily", 0);
    	long nowLong = new Date().getTime();
    	Log.d("Ieei", "lastSendDailyLong=" + Long.toString(lastSendDailyLong));
    	if (lastSendDailyLong == 0 || nowLong - lastSendDailyLong > 24 * 60 * 60 * 1000) {
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putLong("lastSendFlashDaily", nowLong);
    		editor.commit();
    		
    		return true;
    	}
    	
    	return false;
    }
    
    private void statFlash(boolean stat) {
    	mFirstLaunchedTime = getFirstLaunchedTime();
		// Updated on every call, including days when no stat is sent; with no stored first launch
		// the elapsed time equals the current epoch time.
		IeeiStat.getInstance().setMTimeSinceFirstLaunch((new Date().getTime() - mFirstLaunchedTime));
		if (isNeedSendDaily()) {
	    	long installedDays = 0;
	        final String PREFS_NAME = "LaunchedFile";
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	long firstLaunchedTime = settings.getLong("firstLaunchedTime", 0);
	    	if (firstLaunchedTime != 0) {
	    		// Counts whole days and adds 1: for example, 36 hours since first launch gives 1 +
	    		// 1 = 2, and under 24 hours gives 1. It stays 0 when no first launch time is
	    		// known.
	    		installedDays = (new Date().getTime() - firstLaunchedTime) / 24 / 60 / 60 / 1000 + 1;
	    	}
	    	Log.d("Ieei", "installedDays=" + Long.toString(installedDays));
	    	IeeiStat.getInstance().sendStat(stat ? IeeiStat.action_ok_flash : IeeiStat.action_fail_flash, Long.toString(installedDays));
		}
	}

    @Override
    protected void onStart() {
            super.onStart();
            // 功能拓展-通用设置
            AdSdk.getInstance().setLocationQuantity(5); // 插屏图标次数
            AdSdk.getInstance().activityStart(this);
            AdSdk.getInstance().setTimeChestAnimation(false); // 取消时间宝箱动画
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
            // AdSdk sees each touch first; if it consumes the event, the activity's default
            // handling is skipped.
            if (AdSdk.getInstance().onTouchEvent(ev)) return true;
            return super.onTouchEvent(ev);
    }
}
