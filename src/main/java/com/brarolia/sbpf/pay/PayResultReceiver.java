/*
 * Listens for a payment-result broadcast, reports the result by toast, and notifies a callback
 * only when the payment succeeds.
 */
package com.brarolia.sbpf.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ToastUtils;

public class PayResultReceiver extends BroadcastReceiver {
    PayResultCallback callback;
    public PayResultReceiver(PayResultCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // Only intents whose action equals the checked string are handled; any other action is
        // ignored.
        if (TextUtils.equals(intent.getAction(), "")) {//支付广播
            // A missing errcode extra reads as -100, which falls into the last branch and toasts
            // the raw number.
            int errCode = intent.getIntExtra("errcode", -100);
            // Code 0 means success and -2 means cancel. Only success reaches the callback, which
            // receives an empty string.
            if (errCode == 0) {//支付成功
                if (callback != null) {
                    callback.onResult("");
                }
                ToastUtils.show(R.string.pay_result_success);
            } else if (errCode == -2) {
                ToastUtils.show(R.string.pay_result_cancel);
            } else {
                ToastUtils.show(Integer.toString(errCode));
            }
        }


    }
    public interface  PayResultCallback{
        void onResult(Object object);
    }
}
