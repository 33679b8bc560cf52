package com.bodong.dianjinweb.listener;

/**
 * Stand-in for the DianJin SDK's spend callback (the SDK is served by no registry here).
 */
public interface ConsumeListener {

	void onSuccess();

	void onError(int errorCode, String errorMessage);
}
