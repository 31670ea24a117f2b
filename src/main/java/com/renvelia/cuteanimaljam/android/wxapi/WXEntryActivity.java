/*
 * Takes each intent this activity receives, tags it with function code 2070 and hands it to
 * Matrix.execute, then finishes at once.
 */
package com.renvelia.cuteanimaljam.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * 微信分享回调入口，转交给SDK处理。
 */
public class WXEntryActivity extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // Reading an extra forces the extras to unparcel; if that throws, the activity finishes
        // without passing anything to the SDK.
        try {
			it.getStringExtra("try");
		} catch (Throwable e) {
			finish();
			return;
		}  
	    it.putExtra("function_code", 2070);
	    Matrix.execute(this, it, null);
        finish();
    }
}
