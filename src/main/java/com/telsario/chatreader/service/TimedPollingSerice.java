package com.telsario.chatreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.RedPacketListRequest;
import com.telsario.chatreader.http.request.SystemTimeRequest;
import com.telsario.pzlibrary.utils.DateUtil;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @decription 定时服务
 */

public class TimedPollingSerice extends Service {
    /**
     * Drives the polling runnable. sendBrocastHandler separately drives the per-second countdown,
     * so each can be cancelled on its own.
     */
    Handler handler = new Handler();
    private boolean isWaitGrab = true;

    private static long CK_TIME = 5 * 60 * 1000;// 每5分钟去请求一次红包列表
    private static long TIME_DJS = 10 * 60 * 1000;// 10分钟计时
    private static long GRAB_TIME = 1000;//1秒抢红包
    /**
     * Last list returned by the server. It is cleared before each request and replaced only when a
     * response carries a non-null list.
     */
    private List<RedPacketInfo> rpList;
    private Runnable ckRedPackets = new Runnable() {
        public void run() {
            initRedPackets();
        }
    };

    private void initRedPackets() {
        if (rpList != null && !rpList.isEmpty()) {
            rpList.clear();
        }
        // With no current novel id, no request is made and initHandler is not reached, so polling
        // stops until onStart posts it again.
        if (StringUtil.isNotBlank(ChatReaderApplication.current_novelid)) {
            RedPacketListRequest.getInstance().get(ChatReaderApplication.current_novelid, ChatReaderApplication
                            .userInfo.username,
                    new DataLoadedListener() {
                        @Override
                        public void onSuccess(String resultCode, String msg, int totalMount, Object obj) {
                            if (obj != null) {
                                rpList = (List<RedPacketInfo>) obj;
                            }
                            initHandler();
                        }

                        @Override
                        public void onSuccess(String resultCode, String msg, Object obj) {

                        }

                        @Override
                        public void onFailure(String resultCode, String msg) {
                            initHandler();
                        }
                    });
        }
    }

    private void initHandler() {
        // A zero offset means server time has not been fetched yet. getSysTime sets the offset and
        // calls back into this method. If that request fails, the offset stays zero and no later
        // poll is scheduled.
        if (ChatReaderApplication.difTime == 0) {
            getSysTime();
        } else {
            String current_novel_id = ChatReaderApplication.current_novelid;
            ArrayList<String> times = ChatReaderApplication.times.get(current_novel_id);
            Map<String, RedPacketInfo> packets = ChatReaderApplication.packets.get(current_novel_id);
            List<String> serviceTimes = new ArrayList<String>();
            if (rpList != null && !rpList.isEmpty() && rpList.size() > 0) {
                for (RedPacketInfo redPacketInfo : rpList) {
                    if (times == null) {
                        times = new ArrayList<String>();
                        ChatReaderApplication.times.put(current_novel_id, times);
                    }
                    if (packets == null) {
                        packets = new ArrayMap<>();
                        ChatReaderApplication.packets.put(current_novel_id, packets);
                    }
                    // Packets with status "yes" are dropped from the schedule. Every other
                    // packet's start time is recorded as still offered, and it is added only once,
                    // keyed by begintime, so repeated polls do not duplicate it.
                    if (redPacketInfo.status.equals("yes")) {
                        times.remove(redPacketInfo.begintime);
                        packets.remove(redPacketInfo.begintime);
                    } else {
                        serviceTimes.add(redPacketInfo.begintime);
                        if (!times.contains(redPacketInfo.begintime)) {
                            times.add(redPacketInfo.begintime);
                            packets.put(redPacketInfo.begintime, redPacketInfo);
                        }
                    }
                }
            }

            // Runs only when at least one packet other than "yes" came back, so an empty or
            // all-"yes" response leaves the remaining schedule entries in place.
            if (serviceTimes != null && !serviceTimes.isEmpty() && serviceTimes.size() > 0) {
                // 移除服务端已不再返回的红包
                Iterator<String> iterator = times.iterator();
                while (iterator.hasNext()) {
                    String string = iterator.next();
                    if (!serviceTimes.contains(string)) {
                        iterator.remove();
                        packets.remove(string);
                    }
                }
            }

            if (times != null && !times.isEmpty()) {
                // Begin times are compared as strings, so times[0] is the earliest start only if
                // their string order matches their time order.
                Collections.sort(times);
                RedPacketInfo info = packets.get(times.get(0));
                // Delays the first countdown tick until ten minutes before the earliest start.
                // Example: a packet 25 minutes ahead gives 25 - 10 = 15 minutes. A start less than
                // ten minutes away gives a negative delay, which the Handler runs at once.
                Long millSecond = getDiffTime(info.begintime) - TIME_DJS;
                // Removing first keeps a single countdown pending each time a poll re-arms it.
                sendBrocastHandler.removeCallbacks(sendBrocastRunable);
                sendBrocastHandler.postDelayed(sendBrocastRunable, millSecond);
            }
            handler.postDelayed(ckRedPackets, CK_TIME);
        }
    }

    /**
     * Gives the milliseconds left until begintime in server time. The local difference is adjusted
     * by difTime, which is the local clock minus server time.
     */
    private Long getDiffTime(String begintime) {
        Date beginDate = DateUtil.time2Date(begintime);//红包开始时间
        Date nowDate=new Date();//本机当前时间
        return DateUtil.calDateDiff(nowDate, beginDate)+ChatReaderApplication.difTime;
    }

    private void getSysTime() {
        SystemTimeRequest.getInstance().get(new DataLoadedListener() {
            @Override
            public void onSuccess(String resultCode, String msg, int totalMount, Object obj) {
            }

            @Override
            public void onSuccess(String resultCode, String msg, Object obj) {
                if (obj != null) {
                    String sysTimeS = (String) obj;
                    Date sysDate = DateUtil.time2Date(sysTimeS);
                    // An unparsable server time yields 0, so difTime becomes the whole local epoch
                    // time.
                    Long sysTime = sysDate != null ? sysDate.getTime() : 0L;
                    ChatReaderApplication.difTime = System.currentTimeMillis() - sysTime;
                    initHandler();
                }
            }

            @Override
            public void onFailure(String resultCode, String msg) {

            }
        });
    }


    private Handler sendBrocastHandler = new Handler();
    /**
     * Re-reads the earliest scheduled packet on every tick, so schedule changes made by polling
     * take effect on the next second.
     */
    private Runnable sendBrocastRunable = new Runnable() {
        public void run() {
            String current_novel_id = ChatReaderApplication.current_novelid;
            ArrayList<String> times = ChatReaderApplication.times.get(current_novel_id);
            if (times == null || times.isEmpty() || times.size() <= 0) {
                sendBrocastHandler.removeCallbacks(sendBrocastRunable);
            } else {
                RedPacketInfo info = ChatReaderApplication.packets.get(current_novel_id).get(times.get(0));
                Long millSecond = getDiffTime(info.begintime);
                // Within one second of the start, it sends the grab broadcast and stops ticking
                // until a later poll re-arms the countdown.
                if (millSecond <= GRAB_TIME) {
                    sendBroadcast(new Intent("grab_redenvelope_broadcast"));
                    sendBrocastHandler.removeCallbacks(sendBrocastRunable);
                } else {
                    // Example: 90,000 ms remaining is within ten minutes, so a countdown string is
                    // broadcast. Outside that window, only the next tick is scheduled.
                    if (millSecond <= TIME_DJS) {
                        Intent intent0 = new Intent("wait_grab_redenvelope_broadcast");
                        intent0.putExtra("time", DateUtil.calMS2Time(millSecond, false));
                        sendBroadcast(intent0);
                    }
                    sendBrocastHandler.postDelayed(sendBrocastRunable, 1000);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.v("syl", "onCreate:" + isWaitGrab);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled so their runnables stop firing once the service is destroyed.
        handler.removeCallbacks(ckRedPackets);
        sendBrocastHandler.removeCallbacks(sendBrocastRunable);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v("syl", "onStart:" + isWaitGrab);
        // A zero delay runs the first poll on the main looper's next pass. Each onStart call adds
        // another pending poll.
        handler.postDelayed(ckRedPackets, 0);// 打开定时器，执行操作
        super.onStart(intent, startId);
    }
}
