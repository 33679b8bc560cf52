package com.bodong.dianjinweb.listener;

/**
 * Stand-in for the DianJin SDK's activation-reward callback (the SDK is served by no registry here).
 */
public interface AppActiveListener {

	void onSuccess(long reward);

	void onError(int errorCode, String errorMessage);
}
