/*
 * Handles push broadcasts by the int "action" in the extras. For action 10001, the byte payload is
 * decoded. Text containing "type=props" is re-broadcast to the reading screen's reward action.
 * Other text is split on commas into a launch type, code and code id, which are stored in static
 * CommonUtils fields. For action 10002, the client id is stored in CommonUtils.CLIENTID. Other
 * actions are ignored.
 */
package com.telsario.chatreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.pzlibrary.utils.StringUtil;

/**
 * 接收推送数据
 */
public class GeTuiPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        System.out.println("接受推送" + bundle.getInt("action"));
        int action = bundle.getInt("action");
        // The payload is read here only for logging, and the 10001 branch reads it again.
        byte[] bytes = bundle.getByteArray("payload");
        if (bytes != null) {
            // Decoded with the platform default charset.
            String data = new String(bytes);
            System.out.println("推送:" + data);
        } else {
            System.out.println("推送数据为空");
        }
        switch (action) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    String data = new String(payload);
                    if (StringUtil.isNotBlank(data)) {
                        if (data.contains("type=props")) {
                            Intent intent1 = new Intent();
                            intent1.putExtra("payloadData", data);
                            intent1.setAction(NovelReadOnlineActivity.READ_REWARD_ACTION);
                            context.sendBroadcast(intent1);
                        } else {
                            try {
                                // Example: "1,10354" gives type 1, code "10354" and an empty code
                                // id. "1" alone gives type 1 and an empty code, and leaves the
                                // code id as it was. Fields after the third are dropped.
                                String[] array = data.trim().split(",");//1,10354 启动的activity类型，跳转的小说ID
                                if (array.length == 0) {
                                    CommonUtils.MLAUNCHTYPE = 0;
                                    CommonUtils.MLAUNCHCODE = "";
                                } else if (array.length == 1) {
                                    CommonUtils.MLAUNCHTYPE = Integer.parseInt(array[0]);
                                    CommonUtils.MLAUNCHCODE = "";
                                } else if (array.length == 2) {
                                    CommonUtils.MLAUNCHTYPE = Integer.parseInt(array[0]);
                                    CommonUtils.MLAUNCHCODE = array[1];
                                    CommonUtils.MLAUNCHCODEID = "";
                                } else if (array.length >= 3) {
                                    CommonUtils.MLAUNCHTYPE = Integer.parseInt(array[0]);
                                    CommonUtils.MLAUNCHCODE = array[1];
                                    CommonUtils.MLAUNCHCODEID = array[2];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.MLAUNCHTYPE = 0;
                                CommonUtils.MLAUNCHCODE = "";
                                CommonUtils.MLAUNCHCODEID = "";
                                Log.e("TAG", "透传数据中可能含有异常字符");
                            }
                        }
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.e("TAG", "ID" + cid);
                CommonUtils.CLIENTID = cid;
                break;

            default:
                break;
        }
    }
}
