package com.wiyun.gameapis;

/**
 * Stand-in for the WAP SDK's points callback (the SDK is served by no registry here).
 */
public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
