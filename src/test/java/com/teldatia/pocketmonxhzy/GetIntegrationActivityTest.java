/*
 * Robolectric tests for GetIntegrationActivity, the screen that lists three points sources with
 * their balances and spends points to activate the game. Each test gives points through the SDK
 * classes' test hooks, opens the screen with open(), then reads rows of its ListView by position.
 * The WAP, YOUMI and DIANJIN constants serve both as source ids and as row positions. A successful
 * spend stores hasdonated and buycount in the MainActivity preference file, which prefs() reads
 * back. Tests that change a Constant switch set it back in a finally block, because the switches
 * are static.
 */
package com.teldatia.pocketmonxhzy;

import static com.teldatia.pocketmonxhzy.MainActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bodong.dianjinweb.DianJinPlatform;
import com.bodong.dianjinweb.banner.DianJinBanner;
import com.dawei.utils.Constant;
import com.wiyun.gameapis.AppConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.seven.imuoy.offers.PointsManager;

@RunWith(RobolectricTestRunner.class)
public class GetIntegrationActivityTest {

	/**
	 * Source ids that are also list positions: rows appear in this order, and WALLS and the toast
	 * table are indexed by them too.
	 */
	private static final int WAP = 0;
	private static final int YOUMI = 1;
	private static final int DIANJIN = 2;
	/**
	 * Titles of each source's offer-wall dialog by source id, used to tell which wall opened.
	 */
	private static final String[] WALLS = { "WAP offer wall", "Youmi offer wall", "DianJin offer wall" };

	private ActivityController<GetIntegrationActivity> controller;

	/**
	 * Same file and mode 0 (private) as MainActivityTest, so both tests see the same activation
	 * state.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"MainActivity", 0);
	}

	/**
	 * Credits points to one source's in-memory balance; any id other than WAP and YOUMI goes to
	 * DIANJIN.
	 */
	private static void givePoints(int source, int points) {
		if (source == WAP) {
			AppConnect.getInstance(RuntimeEnvironment.getApplication()).addTestPoints(points);
		} else if (source == YOUMI) {
			PointsManager.getInstance(RuntimeEnvironment.getApplication()).addTestPoints(points);
		} else {
			DianJinPlatform.addTestPoints(RuntimeEnvironment.getApplication(), points);
		}
	}

	/**
	 * Keeps the controller so a test can pause and resume the same activity; idling the main
	 * looper runs any work posted during setup before the test asserts.
	 */
	private GetIntegrationActivity open() {
		controller = Robolectric.buildActivity(GetIntegrationActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static ListView list(GetIntegrationActivity activity) {
		return (ListView) activity.findViewById(R.id.list_getintegration);
	}

	private static View row(GetIntegrationActivity activity, int position) {
		ListView list = list(activity);
		// A ListView creates no child views until it is laid out; measuring and laying it out at
		// 480×800 creates the rows, so getChildAt(position) returns the row at that position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private static String balance(GetIntegrationActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.txt_balance)).getText().toString();
	}

	/**
	 * Idles after the click so that results posted back to the main looper land before the test
	 * checks them.
	 */
	private static void spend(GetIntegrationActivity activity, int position) {
		row(activity, position).findViewById(R.id.btn_consume).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String state(GetIntegrationActivity activity) {
		return ((TextView) activity.findViewById(R.id.txt_consumestate)).getText().toString();
	}

	@Test
	public void opensWithSourcesStateAndBannerAndRereadsBalancesOnResume() {
		GetIntegrationActivity activity = open();
		assertEquals(3, list(activity).getCount());
		assertEquals("91市场", ((TextView) row(activity, WAP).findViewById(R.id.txt_appname)).getText());
		assertEquals("有米市场", ((TextView) row(activity, YOUMI).findViewById(R.id.txt_appname)).getText());
		assertEquals("安卓市场", ((TextView) row(activity, DIANJIN).findViewById(R.id.txt_appname)).getText());
		assertEquals("0", balance(activity, DIANJIN));
		assertTrue(state(activity).startsWith("未激活！"));
		assertTrue(((ViewGroup) activity.findViewById(R.id.banner_layout))
				.getChildAt(0) instanceof DianJinBanner);

		// Points given while paused must appear after resume, which shows that balances are read
		// again on resume and not only at creation.
		controller.pause();
		givePoints(WAP, 10);
		givePoints(YOUMI, 20);
		givePoints(DIANJIN, 30);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", balance(activity, WAP));
		assertEquals("20", balance(activity, YOUMI));
		assertEquals("30", balance(activity, DIANJIN));
	}

	@Test
	public void disabledSourceIsHidden() {
		// The finally block sets the static switch back so later tests see the source enabled.
		Constant.MAKE_YOUMI = false;
		try {
			GetIntegrationActivity activity = open();
			// A disabled source keeps its row as a GONE view, so the positions of the other rows
			// stay fixed.
			assertEquals(View.GONE, row(activity, YOUMI).getVisibility());
			assertEquals(View.VISIBLE, row(activity, WAP).getVisibility());
		} finally {
			Constant.MAKE_YOUMI = true;
		}
	}

	@Test
	public void tappingRowOpensThatSourcesWall() {
		GetIntegrationActivity activity = open();
		for (int position = WAP; position <= DIANJIN; position++) {
			// The position is passed as both the item position and the item id.
			list(activity).performItemClick(row(activity, position), position, position);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(WALLS[position], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	private void assertSpendActivates(int source) {
		// 100 points given and 50 spent: the balance drops to 50 and buycount becomes 50, the
		// fifty plays that activationLastsFiftyPlays counts down.
		givePoints(source, 100);
		GetIntegrationActivity activity = open();
		spend(activity, source);
		assertTrue(prefs().getBoolean("hasdonated", false));
		assertEquals(50, prefs().getInt("buycount", 0));
		assertEquals("已激活", state(activity));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("小提示：消费成功"));
		assertEquals("50", balance(activity, source));
		// The wait bar must be hidden again once the spend finishes.
		assertEquals(View.GONE, activity.findViewById(R.id.wait_bar).getVisibility());
	}

	@Test
	public void spendingWapPointsActivates() {
		assertSpendActivates(WAP);
	}

	@Test
	public void spendingYoumiPointsActivates() {
		assertSpendActivates(YOUMI);
	}

	@Test
	public void spendingDianJinPointsActivates() {
		assertSpendActivates(DIANJIN);
	}

	@Test
	public void tooFewPointsFailWithEachSourcesToastAndOpenItsWall() {
		GetIntegrationActivity activity = open();
		// Each source reports too few points with its own message, indexed by source id like
		// WALLS.
		String[] toasts = { "积分消费失败:", "剩余积分不足！！！", "余额不足" };
		for (int position = WAP; position <= DIANJIN; position++) {
			spend(activity, position);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toasts[position]));
			AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(WALLS[position], shadowOf(wall).getTitle());
			wall.dismiss();
		}
		assertFalse(prefs().getBoolean("hasdonated", false));
		assertTrue(state(activity).startsWith("未激活！"));
		assertEquals(View.GONE, activity.findViewById(R.id.wait_bar).getVisibility());
	}

	@Test
	public void activatedGameSpendsNothing() {
		// hasdonated is already true, so the spend must be refused and the 100 points left
		// untouched.
		prefs().edit().putBoolean("hasdonated", true).commit();
		givePoints(WAP, 100);
		GetIntegrationActivity activity = open();
		assertEquals("已激活", state(activity));
		spend(activity, WAP);
		assertEquals("当前游戏已经激活！！", ShadowToast.getTextOfLatestToast());
		assertEquals("100", balance(activity, WAP));
	}

	@Test
	public void youmiChangeAndDianJinRewardUpdateTheirRows() {
		GetIntegrationActivity activity = open();
		// Given after the screen opened, so the row can only update through the change
		// notification the activity registered.
		givePoints(YOUMI, 70);
		// Credits 30 and calls the listener the activity registered, whose toast reports the
		// reward.
		DianJinPlatform.fireAppActived(activity, 30);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("70", balance(activity, YOUMI));
		assertEquals("30", balance(activity, DIANJIN));
		assertEquals("激活成功，奖励金额为：30", ShadowToast.getTextOfLatestToast());
	}
}
