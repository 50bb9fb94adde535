/*
 * Finishes the activity given at construction when a payment-result broadcast carries the result
 * "9000". Any other action or result leaves the activity open.
 */
package com.telsario.chatreader.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 抽取一个finishActivity广播
 * 
 */
public class FinishActivityReceiver extends BroadcastReceiver {
    private Activity mAct;

    public FinishActivityReceiver(Activity mAct) {
        this.mAct = mAct;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("pay_result_broadcast".equals(intent.getAction())
                && "9000".equals(intent.getStringExtra("pay_result"))) {
            mAct.finish();
        }
    }
}
