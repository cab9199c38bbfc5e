/*
 * Robolectric tests that drive MainActivity, ThemesActivity and SettingsActivity through real
 * views, key and touch events, broadcasts and shared preferences. The helpers share one
 * main-looper model. idle drains posted work, and waitFor repeats that while threads started by
 * the activity update views. start installs MediaPlayer shadows before creating the activity, so
 * every player it builds is recorded in players. slide synthesizes the unlock drag gesture.
 */
package com.selvovel.iphone.slide.unlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener set in start(), in creation order, so players.get(0) is the
	 * first player the activity made.
	 */
	List<ShadowMediaPlayer> players = new ArrayList<>();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 200 times with a 10 ms sleep, about two seconds in all. It drains the main
	 * looper on each pass so work posted from background threads runs, and it returns the final
	 * check so a timeout fails the assertion.
	 */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	/**
	 * The resource id the drawable was loaded from, comparable with R.drawable constants.
	 */
	static int drawableId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	MainActivity start() {
		// Gives every data source media info with a 60 s duration and no preparation delay;
		// ShadowMediaPlayer needs such info before a player can be given a source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Drags the handle from the left edge to the right, across the "slide to unlock" text. */
	static void slide(MainActivity a) {
		View drawer = a.findViewById(R.id.unlocker);
		int[] at = new int[2];
		drawer.getLocationInWindow(at);
		// Window coordinates of the drawer's vertical middle, matching the coordinates
		// dispatchTouchEvent receives.
		float y = at[1] + drawer.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// x runs 5, 45, 85 and so on: the first event is DOWN, events left of the width are MOVE,
		// and the first at or past the width is UP. For width 300 that is DOWN at 5, MOVE from 45
		// to 285, and UP at 325.
		for (int x = 5; x < drawer.getWidth() + 40; x += 40) {
			int action = x == 5 ? MotionEvent.ACTION_DOWN : x < drawer.getWidth() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			a.dispatchTouchEvent(MotionEvent.obtain(down, down + x / 4, action, x, y, 0));
		}
		// Advances the clock so the drawer's open animation completes and its open callback runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void opensFromLauncherFullScreenWithCustomTitleAndClockFont() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		TextView clock = a.findViewById(R.id.clock);
		assertEquals("Vera.ttf", shadowOf(clock.getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void clockShowsHourZeroAs24WithPaddedMinuteAndTheDate() throws InterruptedException {
		TimeZone saved = TimeZone.getDefault();
		// The zone offset that makes local time 00:05 now. At 18:00 UTC it is 300000 - 64800000 =
		// -64500000, below -12 h, so a day is added, giving +6:05 and 00:05 on the next day.
		int offset = (int) (5 * 60000 - System.currentTimeMillis() % 86400000L);
		try {
			TimeZone.setDefault(new SimpleTimeZone(offset < -43200000 ? offset + 86400000 : offset, "0:05"));
			// Formatted after the default zone is switched, so it uses the same zone as the
			// activity.
			String day = new SimpleDateFormat("EEEE, MMMM d").format(new Date());
			MainActivity a = start();
			assertTrue(waitFor(() -> !text(a, R.id.clock).isEmpty()));
			assertEquals("24:05", text(a, R.id.clock));
			assertEquals(day, text(a, R.id.date));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void carrierNameIsCutTo13CharactersAndSignalIconIsSet() {
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setNetworkOperatorName("A Carrier With A Long Name");
		MainActivity a = start();
		// A 25-character name keeps only its first 13 characters; the 12-character name on the
		// second start stays whole.
		assertEquals("A Carrier Wit", text(a, R.id.network_title));
		assertEquals(R.drawable.signal_blue_100, drawableId(((ImageView) a.findViewById(R.id.icon_network)).getDrawable()));
		shadowOf(phone).setNetworkOperatorName("Twelve Chars");
		assertEquals("Twelve Chars", text(start(), R.id.network_title));
	}

	@Test
	public void batteryLevelsPickTheirIconsAndZeroLeavesIt() {
		ImageView icon = start().findViewById(R.id.icon_battery);
		// Paired with icons by position: 25 maps to battery_25, 26 and 50 to battery_50, 51 and 75
		// to battery_75, 76 to battery_100. Level 0 must leave the icon set by the preceding 76,
		// so the order matters.
		int[] levels = { 25, 26, 50, 51, 75, 76, 0 };
		int[] icons = { R.drawable.battery_25, R.drawable.battery_50, R.drawable.battery_50, R.drawable.battery_75,
				R.drawable.battery_75, R.drawable.battery_100, R.drawable.battery_100 };
		for (int i = 0; i < levels.length; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", levels[i]));
			idle();
			assertEquals("level " + levels[i], icons[i], drawableId(icon.getDrawable()));
		}
	}

	@Test
	public void backgroundIsFirstEntryWhenNoneIsStored() {
		View layout = start().findViewById(R.id.main_layout);
		assertEquals(ThemesActivity.mImageIds[0], drawableId(layout.getBackground()));
	}

	@Test
	public void slidingUnlocksWithSoundAndVibrationWhenSet() {
		// Written before the activity is created, through the same default preferences
		// SettingsActivity edits.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("lockSound", true).putBoolean("vibrate", true).commit();
		MainActivity a = start();
		slide(a);
		assertTrue(a.isFinishing());
		assertEquals(R.raw.iphone_lock_sound, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Expected vibration pattern in ms: wait 0, vibrate 200, pause 100, vibrate 200.
		assertArrayEquals(new long[] { 0, 200, 100, 200 }, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
	}

	@Test
	public void slidingUnlocksSilentlyByDefault() {
		MainActivity a = start();
		slide(a);
		assertTrue(a.isFinishing());
		// With no stored preferences, no player is created and no vibration starts.
		assertTrue(players.isEmpty());
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void cameraTapStartsImageCaptureForResult() {
		MainActivity a = start();
		a.findViewById(R.id.camera).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The camera intent must be launched with request code 1.
		assertEquals(1, started.requestCode);
	}

	/**
	 * A full back press opens the rating dialog; the latest dialog is the one just shown, and the
	 * answer's handler runs after idle.
	 */
	static void pressBackAndAnswer(MainActivity a, int button) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void backKeyAsksForARatingYesOpensStoreNoFinishes() {
		MainActivity a = start();
		pressBackAndAnswer(a, DialogInterface.BUTTON_POSITIVE);
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://market.android.com/details?id=com.example.slideunlock", browse.getDataString());
		// Positive answer leaves the activity running, so a second back press can show a new
		// dialog.
		assertFalse(a.isFinishing());
		pressBackAndAnswer(a, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void glintWhitensTheWordsOneAfterAnother() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		TextView prev = null;
		for (int id : new int[] { R.id.sli, R.id.de, R.id.to, R.id.unl, R.id.ock }) {
			TextView word = a.findViewById(id);
			assertTrue(waitFor(() -> word.getCurrentTextColor() == 0xFFFFFFFF));
			if (prev != null) assertEquals(0xFFC8C8C8, prev.getCurrentTextColor());
			prev = word;
		}
		assertTrue(waitFor(() -> ((TextView) a.findViewById(R.id.ock)).getCurrentTextColor() == 0xFFC8C8C8));
		// After the glint has passed the last word, the activity's timer and glint threads are
		// captured. A pause and resume must stop each old thread within 2 s.
		Thread[] old = { a.timer, a.glint };
		controller.pause().resume();
		for (Thread thread : old) {
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void screenOffBringsTheLockScreenBackUntilDestroyed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Handled by the receiver registered while the activity exists; the restart must carry
		// FLAG_ACTIVITY_NEW_TASK.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertNotEquals(0, back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		controller.pause().stop().destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// After destroy, a screen-off starts nothing and no battery receiver remains registered.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	@Test
	public void tappedBackgroundIsStoredAndShownByTheLockScreen() {
		ThemesActivity themes = Robolectric.setupActivity(ThemesActivity.class);
		// The content frame's first child is the row of images, in mImageIds order.
		ViewGroup row = (ViewGroup) ((ViewGroup) themes.findViewById(android.R.id.content)).getChildAt(0);
		SharedPreferences share = app.getSharedPreferences("Share", Context.MODE_PRIVATE);
		row.getChildAt(1).performClick();
		assertEquals(1, share.getInt("SELECTED_BACKGROUND", -1));
		assertTrue(themes.isFinishing());
		row.getChildAt(2).performClick();
		assertEquals(2, share.getInt("SELECTED_BACKGROUND", -1));
		// A later tap overwrites the stored index, and a new lock screen uses mImageIds at that
		// index.
		View layout = start().findViewById(R.id.main_layout);
		assertEquals(ThemesActivity.mImageIds[2], drawableId(layout.getBackground()));
	}

	@Test
	public void settingsStoreSoundAndVibrateForTheLockScreenAndOpenThemes() {
		ListView list = Robolectric.setupActivity(SettingsActivity.class).getListView();
		// Clicks the first three preference rows. The test expects the two toggles to turn
		// lockSound and vibrate on, and the third row to start ThemesActivity.
		for (int i = 0; i < 3; i++) list.performItemClick(null, i, i);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(settings.getBoolean("lockSound", false));
		assertTrue(settings.getBoolean("vibrate", false));
		assertEquals(ThemesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
