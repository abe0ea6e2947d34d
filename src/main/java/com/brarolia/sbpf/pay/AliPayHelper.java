/*
 * Calls Alipay's PayTask.payV2 on a new thread, since it returns only when the payment flow ends.
 * It then posts the resultStatus string under the caller's RxBus code from that thread.
 */
package com.brarolia.sbpf.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brarolia.sbpf.rxbus.RxBus;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起支付宝，把结果码 resultStatus (9000 成功, 8000 确认中, 6001 取消, 其他失败) 经 RxBus 送回
 */
public class AliPayHelper {

    public static void pay(final Activity activity, final String orderInfo, final int rxBusCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                RxBus.getDefault().post(rxBusCode, result.get("resultStatus"));
            }
        }).start();
    }
}
