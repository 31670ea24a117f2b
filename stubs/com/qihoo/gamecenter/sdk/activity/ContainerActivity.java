// Stand-in for the game-center SDK (a sign-in and social service that is not served): only what this game calls.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/** The SDK's screen host; this stand-in shows nothing. */
public class ContainerActivity extends Activity {
}
