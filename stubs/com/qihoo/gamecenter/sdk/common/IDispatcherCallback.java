// Stand-in for the game-center SDK (a sign-in and social service that is not served): only what this game calls.
package com.qihoo.gamecenter.sdk.common;

/** Receives the SDK's answer to one request, as the JSON or text that the SDK sends back. */
public interface IDispatcherCallback {
	void onFinished(String data);
}
