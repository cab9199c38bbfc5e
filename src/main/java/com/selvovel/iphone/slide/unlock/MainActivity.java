/*
 * Shows a full-screen lock screen with a clock, the date, the carrier name, and battery and signal
 * icons, and unlocks when the sliding drawer is opened, optionally with a sound and a vibration.
 * onCreate reads the sound and vibration settings, wires up the drawer and the camera button, and
 * registers the battery and screen-off receivers, which onDestroy unregisters. Each onResume
 * starts two background threads: one posts a tick every second to clockHandler so the time and
 * date are redrawn on the UI thread, and the other highlights the five words of the unlock prompt
 * in turn. Both loops run while the shared runIt flag is true. The background image is the theme
 * index saved under "SELECTED_BACKGROUND".
 */
package com.selvovel.iphone.slide.unlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {
	TextView time;
	Context context=this;
	boolean lookScreenEnabled = true;
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private PreferenceScreen prefScreen;
	private CheckBoxPreference checkBoxLock;
	boolean lockSound=false;
	boolean vibrate=false;
	TextView clock;
	TextView date;
	TextView prev;
	TextView curr;
	ImageView iconNetwork,iconBattery;
 	private int selectedResult;
	private SharedPreferences preferences = null;
	private boolean useCustom;
	private String backgroundpath;
	TextView netWorkName;
	SharedPreferences sh=null;
	
	ReceiverUnlocker mReceiver = new ReceiverUnlocker();
	String[] days={"Saturday","Sunday","Monday","Tuesday","Wednesday","Thursday","Friday"};
	/**
	 * Calendar.MONTH is zero-based, so this array is indexed directly: 0 gives "January" and 11
	 * gives "December".
	 */
	String months[] ={
			"January","February","March",
			"April","May","June",
			"July","August","September",
			"October","November","December"};
	
	/**
	 * Returns the full weekday name of d in the default locale, as the "EEEE" pattern formats it;
	 * if formatting throws, the stack trace is printed and an empty string is returned.
	 */
	public static String sayDayName(Date d) 
	{
        String dayName = "";
        DateFormat f = new SimpleDateFormat("EEEE");
        try {
            dayName = f.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayName;
    }
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws, and the custom
		// title layout can only be set after the content is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(
	            Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sh=PreferenceManager.getDefaultSharedPreferences(context);
		lockSound=sh.getBoolean("lockSound", false);
		vibrate=sh.getBoolean("vibrate", false);

		slidingUnlocker=(MultiDirectionSlidingDrawer)findViewById(R.id.unlocker);
		// Opening the drawer is the unlock gesture. finish only schedules the teardown, so the
		// sound and vibration calls after it still run when they are enabled.
		slidingUnlocker.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				 	finish();
				if(lockSound)
					playUnlockSound();
				 if(vibrate)
					 startVibration();
			}
		});
		
		iconNetwork=(ImageView)findViewById(R.id.icon_network);
		iconBattery=(ImageView)findViewById(R.id.icon_battery);
		netWorkName=(TextView)findViewById(R.id.network_title);
		netWorkName.setText(getPhoneServiceProvider());
		// The signal icon is always set to the full-strength image and does not follow the real
		// signal.
		iconNetwork.setImageResource(R.drawable.signal_blue_100);
		
		clock = (TextView)findViewById(R.id.clock);
		clock.setTypeface(Typeface.createFromAsset(getAssets(),"Vera.ttf"));
		date=(TextView)findViewById(R.id.date);
		
		ImageView camera=(ImageView)findViewById(R.id.camera);
		// Tapping the camera icon starts an image-capture activity with request code 1.
		camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, "");
			    startActivityForResult(intent, 1);
			}
		});

		registerReceiver(this.mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		preferences = getSharedPreferences("Share", Context.MODE_PRIVATE);
			selectedResult = preferences.getInt("SELECTED_BACKGROUND", 0);
			
			// With no saved theme, selectedResult is 0, which picks the first entry of
			// ThemesActivity.mImageIds.
			findViewById(R.id.main_layout).setBackgroundResource(
					ThemesActivity.mImageIds[selectedResult]);
	}
	
	private CharSequence getPhoneServiceProvider() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simOperatorName = telephonyManager.getNetworkOperatorName();
		 // Names longer than twelve characters are cut to their first thirteen. For example, a
		 // 20-character name keeps characters 0 to 12, while a 12-character name is returned
		 // whole.
		 if(simOperatorName.length()>12)
			return simOperatorName.subSequence(0, 13);
		 else
			 return simOperatorName;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back opens a rating dialog instead of leaving. Returning true blocks the default Back
		// handling, so only the No button finishes the activity.
		case KeyEvent.KEYCODE_BACK:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	// Yes opens the app's store page and leaves the lock screen running
				        	// underneath.
				        	Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.example.slideunlock"));
				        	startActivity(browse);
				        	
				        	break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				        	finish();
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Will you please rate this app on google play? This will help future support of this app.").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();

			return true;
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
    }
	
	Thread glint,timer;
	MultiDirectionSlidingDrawer slidingUnlocker;
	
	/**
	 * This handler is created while the activity is constructed on the main thread, so ticks sent
	 * from the timer thread are handled there, where views may be changed.
	 */
	Handler clockHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Date thisdate = new Date();
		     Calendar cal = Calendar.getInstance();
		     cal.setTime(thisdate);
		     String min=cal.get(Calendar.MINUTE)+"";
		     int hr=cal.get(Calendar.HOUR_OF_DAY);
			// Minutes under ten get a leading zero, and the hour is in 24-hour form without
			// padding. So 9:05 shows "9:05", 14:30 shows "14:30", and hour 0 shows as 24, which
			// makes 00:07 read "24:07".
			clock.setText((hr==0?24:hr)+":"+(min.length()>1?min:("0"+min)));
			int month=cal.get(Calendar.MONTH);
			int day=cal.get(Calendar.DAY_OF_MONTH);
			String mon= months[month];
			// The result reads like "Tuesday, March 4", where March comes from month index 2.
			date.setText(sayDayName(thisdate)+", "+mon+" "+day);
		};
	};
	boolean runIt = true;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both loops check this flag only between sleeps, so they stop within about one second of
		// pausing; onResume interrupts them, which ends them at once.
		runIt=false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		appSharedPrefs = getSharedPreferences("lookScreenEnabled",
                Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
		runIt = true;
		// Closing the drawer puts the screen back in its locked state each time the activity
		// returns.
		slidingUnlocker.close();
		// Stopping the previous thread before replacing it keeps only one timer running; a quick
		// pause and resume would otherwise leave two threads sending ticks.
		if(timer!=null && timer.isAlive())
			timer.interrupt();
		timer = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (runIt) {
					// One tick per second, and each tick redraws the clock and the date.
					clockHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		timer.start();

		if(glint!=null && glint.isAlive())
			glint.interrupt();
		// highlights the words of the "slide to unlock" text one after another
		glint = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (runIt) {
					// Each of the five word views is highlighted for 400 ms. After the fifth, the
					// last word is grayed and the loop pauses for 300 ms, so a full sweep takes 5
					// × 400 + 300 = 2300 ms.
					for (int i = 0; i < 5; i++) {
							prev=curr;
							
							// prev is null only on the very first step, before any word has been
							// highlighted.
							if(prev!=null)
								prev.post(new Runnable() {
									
									@Override
									public void run() {
										prev.setTextColor(0xffC8C8C8);
									}
								});
							if(i==0)
								curr=(TextView)findViewById(R.id.sli);
							if(i==1)
							curr=(TextView)findViewById(R.id.de);
							if(i==2)
							curr=(TextView)findViewById(R.id.to);
							if(i==3)
							curr=(TextView)findViewById(R.id.unl);
							if(i==4)
							curr=(TextView)findViewById(R.id.ock);
							// Views may only be changed on the UI thread, so the color and size
							// changes are posted. The text size is 20 on displays wider than 475
							// pixels and 18 otherwise.
							curr.post(new Runnable() {
								
								@Override
								public void run() {
									curr.setTextColor(0xFFFFFFFF);		
									DisplayMetrics metrics = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(metrics);
									if(metrics.widthPixels>475)
										curr.setTextSize(20);
									else
										curr.setTextSize(18);
								}
							});
								
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								return;
							}
					}
					
					
						// After the loop, curr is the fifth word, so graying it leaves all five
						// words gray during the pause.
						curr.post(new Runnable() {
							
							@Override
							public void run() {
								curr.setTextColor(0xffC8C8C8);
							}
						});
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		glint.start();
	}
	
	public void playUnlockSound()
	{
		// The player releases itself when playback completes, so each unlock does not keep a
		// player open.
		MediaPlayer mp=MediaPlayer.create(this, R.raw.iphone_lock_sound);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}
	
	public void startVibration(){
	Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	// The pattern has no initial delay, then 200 ms on, 100 ms off and 200 ms on; the repeat index
	// -1 plays it once.
	long[] pattern = { 0, 200, 100, 200};
	v.vibrate(pattern,-1);
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterListener();
	}
	private void unregisterListener() {
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				// Clearing mReceiver makes any later call skip unregistering it again.
				mReceiver = null;
			}
			unregisterReceiver(mBatInfoReceiver);
		} catch (IllegalArgumentException e) {
			// this happens when the receiver is already unregistered. we
			// can ignore it
		}
	}
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent intent) {
				// The raw level is banded as follows: 1–25 gives battery_25, 26–50 gives
				// battery_50, 51–75 gives battery_75, and above 75 gives battery_100. For example,
				// 60 picks battery_75, while 0 or a missing extra leaves the icon unchanged.
				batteryLevel = intent.getIntExtra("level", 0);
				if(batteryLevel>0 && batteryLevel<=25){
					setBatteryLifeResource(R.drawable.battery_25);
				}
				if(batteryLevel>25 && batteryLevel<=50){
					setBatteryLifeResource(R.drawable.battery_50);
				}
				if(batteryLevel>50 && batteryLevel<=75){
					setBatteryLifeResource(R.drawable.battery_75);
				}
				if(batteryLevel>75){
					setBatteryLifeResource(R.drawable.battery_100);
				}
		}
	};
	private int batteryLevel;

	private void setBatteryLifeResource(int id){
		iconBattery.setImageResource(id);
	}

	/**
	 * Turns the current prompt word white whenever a message reaches this handler on the main
	 * thread.
	 */
	Handler whiteColor = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			curr.setTextColor(0xFFffffff);
		}

	};
	/**
	 * Turns the previous prompt word back to gray whenever a message reaches this handler on the
	 * main thread.
	 */
	Handler grayColor = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			prev.setTextColor(0xffC8C8C8);
		}

	};
	
}
