package org.seven.imuoy.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Youmi points service, which no registry here serves. One instance per
 * application keeps the points in memory, starting at 0; only a test's call to addTestPoints
 * gives points. Every change is reported to the registered PointsChangeNotify.
 */
public class PointsManager {

	private static PointsManager instance;

	private final Context app;
	private final List<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();
	private int points;

	private PointsManager(Context app) {
		this.app = app;
	}

	public static PointsManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new PointsManager(app);
		}
		return instance;
	}

	public int queryPoints() {
		return points;
	}

	public boolean spendPoints(int amount) {
		if (amount > points) {
			return false;
		}
		changePoints(-amount);
		return true;
	}

	/** Only tests call this. */
	public void addTestPoints(int amount) {
		changePoints(amount);
	}

	private void changePoints(int change) {
		points += change;
		for (PointsChangeNotify notify : new ArrayList<PointsChangeNotify>(notifies)) {
			notify.onPointBalanceChange(points);
		}
	}

	public void registerNotify(PointsChangeNotify notify) {
		notifies.add(notify);
	}

	public void unRegisterNotify(PointsChangeNotify notify) {
		notifies.remove(notify);
	}
}
