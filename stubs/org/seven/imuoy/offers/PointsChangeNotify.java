package org.seven.imuoy.offers;

/**
 * Stand-in for the Youmi SDK's balance-change callback (the SDK is served by no registry here).
 */
public interface PointsChangeNotify {

	void onPointBalanceChange(int pointsBalance);
}
