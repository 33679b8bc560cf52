/*
 * Robolectric tests for MainActivity, the launcher screen that starts the ad services, copies the
 * BIOS a second after launch, and on play unpacks the ROM and starts the emulator activity until
 * free or bought plays run out. Tests read the MainActivity preference file for its counters: ff,
 * set to 1 by the first launch; rr for restarts; hasPlay for free plays; and buycount and
 * hasdonated for bought plays. launch() and click() advance the main looper so that delayed and
 * posted work finishes before asserting. shows() is package-visible so that
 * GetIntegrationActivityTest can reuse it.
 */
package com.teldatia.pocketmonxhzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dawei.utils.AdsInitialize;
import com.dawei.utils.Constant;
import com.dawei.utils.RaidersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"MainActivity", 0);
	}

	/** Launches MainActivity and lets one second pass, in which it sets its external folder. */
	private static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idleFor moves the looper clock forward, so the one-second delayed task runs; a plain
		// idle() runs only tasks due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/**
	 * Returns the next activity start recorded by the shadow, or null when the click started none,
	 * which tells a refused play from a started game.
	 */
	private static Intent click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether a TextView under view shows text. */
	static boolean shows(View view, String text) {
		// Searches depth-first and matches substrings, so longer text that contains the phrase
		// counts; views that are neither TextViews nor groups give false.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().contains(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void firstLaunchShowsButtonsAndLaterLaunchShowsPopAd() {
		MainActivity activity = launch();
		assertEquals("开始游戏", ((Button) activity.findViewById(R.id.main_playbtn)).getText());
		assertEquals("更多游戏", ((Button) activity.findViewById(R.id.main_morebtn)).getText());
		assertEquals(View.GONE, activity.findViewById(R.id.main_morebtn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_getscore).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_raiderbtn).getVisibility());
		assertTrue(AdsInitialize.INITED_DIANJING);
		// The first launch stores ff = 1 and shows no pop ad.
		assertEquals(1, prefs().getInt("ff", 0));
		assertNull(ShadowDialog.getLatestDialog());

		// A second launch in the same test finds ff already set, so a pop ad dialog is showing as
		// soon as setup ends.
		ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog popAd = ShadowDialog.getLatestDialog();
		assertTrue(popAd.isShowing());
		// Once focused, the pop ad can't be cancelled, and destroying the activity must close it.
		later.get().onWindowFocusChanged(true);
		assertFalse(shadowOf(popAd).isCancelable());
		later.destroy();
		assertFalse(popAd.isShowing());
	}

	@Test
	public void biosIsCopiedOneSecondAfterLaunch() {
		// No idling yet: the BIOS copy is delayed, so the file must not exist until one second of
		// looper time has passed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File bios = new File(activity.getExternalFilesDir(null), "gba_bios.bin");
		assertFalse(bios.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(bios.length() > 0);
		assertEquals(bios.getPath(), Constant.BIOSPATH);
	}

	@Test
	public void playUnpacksRomAndStartsEmulator() {
		MainActivity activity = launch();
		Intent started = click(activity, R.id.main_playbtn);
		// A progress dialog with the unpacking text shows while the ROM is copied; the started
		// intent carries the ROM path as its data and BIOSPATH as the biosFile extra.
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在解压游戏..."));
		File rom = new File(activity.getExternalFilesDir(null), "pocketmonxhzy0.56.gba");
		assertTrue(rom.length() > 0);
		assertEquals(rom.getPath(), Constant.ROMPATH);
		assertEquals(aGBA.class.getName(), started.getComponent().getClassName());
		assertEquals(rom.getPath(), started.getData().getPath());
		assertEquals(Constant.BIOSPATH, started.getStringExtra("biosFile"));
		// hasPlay counts each play toward the free limit.
		assertEquals(1, prefs().getInt("hasPlay", 0));
	}

	@Test
	public void romThatCannotBeUnpackedShowsToast() {
		MainActivity activity = launch();
		// A directory at the ROM's path makes opening the output file fail, so the copy fails,
		// ROMPATH becomes null and no game starts.
		new File(activity.getExternalFilesDir(null), "pocketmonxhzy0.56.gba").mkdirs();
		assertNull(click(activity, R.id.main_playbtn));
		assertNull(Constant.ROMPATH);
		assertEquals("游戏加载失败！请重新安装！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freePlaysThenGateWhoseButtonOpensPointsScreen() {
		MainActivity activity = launch();
		// Each of the FREECOUNT (3) plays starts the emulator without points.
		for (int i = 0; i < Constant.FREECOUNT; i++) {
			assertEquals(aGBA.class.getName(), click(activity, R.id.main_playbtn).getComponent().getClassName());
		}
		// Hidden first, so the check below proves that the gate makes the points button visible
		// again.
		activity.findViewById(R.id.main_getscore).setVisibility(View.INVISIBLE);
		assertNull(click(activity, R.id.main_playbtn));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Donate", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.donate), shadowOf(dialog).getMessage());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_getscore).getVisibility());
		// hasPlay stops at FREECOUNT; the refused play is not counted.
		assertEquals(Constant.FREECOUNT, prefs().getInt("hasPlay", 0));
		Button spend = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("消费积分", spend.getText());
		spend.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GetIntegrationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void activationLastsFiftyPlays() {
		// Free plays used up and 50 bought: each play lowers buycount by one, and hasdonated turns
		// false when buycount reaches 0. For example, the 50th play leaves buycount 0 and
		// hasdonated false.
		prefs().edit().putInt("hasPlay", Constant.FREECOUNT).putBoolean("hasdonated", true)
				.putInt("buycount", 50).commit();
		MainActivity activity = launch();
		for (int i = 49; i >= 0; i--) {
			assertEquals(aGBA.class.getName(), click(activity, R.id.main_playbtn).getComponent().getClassName());
			assertEquals(i, prefs().getInt("buycount", -1));
			assertEquals(i > 0, prefs().getBoolean("hasdonated", false));
		}
		// The 51st play is refused and shows the donate dialog.
		assertNull(click(activity, R.id.main_playbtn));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void pointsButtonOpensPointsScreen() {
		Intent started = click(launch(), R.id.main_getscore);
		assertEquals(GetIntegrationActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void moreButtonShowsCodeAndOpensLink() {
		Intent started = click(launch(), R.id.main_morebtn);
		assertEquals("提取码\t950f", ShadowToast.getTextOfLatestToast());
		// The button shows a toast and opens an ACTION_VIEW intent for a web address.
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://yunpan.cn/Q7ZGA5UZfCcZX", started.getDataString());
	}

	@Test
	public void guideButtonOpensGuide() {
		Intent started = click(launch(), R.id.main_raiderbtn);
		assertEquals(RaidersActivity.class.getName(), started.getComponent().getClassName());
		// Builds the guide screen from the captured intent and checks that the asset text appears.
		RaidersActivity guide = Robolectric.buildActivity(RaidersActivity.class, started).setup().get();
		assertTrue(shows(guide.getWindow().getDecorView(), "游戏攻略"));
	}

	@Test
	public void popAdShowsOnRestartsAfterTheSeventh() {
		// Built once and then cycled from pause back to resume; each restart increments rr, the
		// first seven show no pop ad and the eighth shows one.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 1; i <= 7; i++) {
			controller.pause().stop().restart().start().resume();
			assertEquals(i, prefs().getInt("rr", 0));
		}
		assertNull(ShadowDialog.getLatestDialog());
		controller.pause().stop().restart().start().resume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
