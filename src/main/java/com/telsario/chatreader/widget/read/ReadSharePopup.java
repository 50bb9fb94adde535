/*
 * A share popup that builds one set of ShareSDK parameters from a book when constructed. Each
 * button tap sends those parameters to a platform through ThirdShare, with a toast when sharing
 * succeeds or fails. The image button first saves an image from the activity under the SD card
 * path and attaches its path, then shares to Sina Weibo.
 */
package com.telsario.chatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.third.ThirdShare;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.HashMap;

public class ReadSharePopup extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;

    private Context mCxt;

    private View contentView;

    private TextView tvShareWebo, tvShareQQ, tvShareImg, tvShareMore;
    private BookInfo bInfo;

    /**
     * Built once in initShare and reused by every share; the image button sets an image path on
     * it, so later shares from this popup carry that path too.
     */
    private Platform.ShareParams sparam;

    /**
     * The saved image goes to the SD card path, then path, then fileName; path starts and ends
     * with a slash, so the parts join directly.
     */
    private String fileName = "share.png";
    private String path = "/chatreader/share/";

    /**
     * initShare runs before the view is inflated; it needs only bInfo and the activity.
     */
    public ReadSharePopup(Activity activity, Context context, BookInfo bInfo) {
        super(activity);
        mActivity = activity;
        mCxt = context;
        this.bInfo = bInfo;
        initShare();

        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_readshare_popup, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        tvShareImg = (TextView) contentView.findViewById(R.id.tvShareImg);
        tvShareQQ = (TextView) contentView.findViewById(R.id.tvShareQQ);
        tvShareWebo = (TextView) contentView.findViewById(R.id.tvShareWeibo);
        tvShareMore = (TextView) contentView.findViewById(R.id.tvShareMore);

        tvShareImg.setOnClickListener(this);
        tvShareMore.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShareWebo.setOnClickListener(this);

    }

    /**
     * Fills the params as a webpage share with the book's title, description and large cover URL,
     * and uses the app name as the site.
     */
    private void initShare() {
        sparam = new Platform.ShareParams();
        sparam.setTitle(bInfo.getTitle());
        sparam.setTitleUrl("http://app.example/");

        String brief = bInfo.getShortdesc();
        // Descriptions longer than 140 characters are cut to the first 140, so a 200-character
        // text keeps characters 0 to 139; values that fail isNotBlank are passed as they are.
        if (StringUtil.isNotBlank(brief)) {
            if (brief.length() > 140) {
                brief = brief.substring(0, 140);
            }
        }
        sparam.setText(brief);

        sparam.setImageUrl(bInfo.getLargeCover());
        sparam.setSite(mActivity.getString(R.string.app_name));
        sparam.setSiteUrl("http://app.example/");

        sparam.setShareType(Platform.SHARE_WEBPAGE);
    }

    /**
     * Weibo, QQ and the more button, which goes to QZone, share the prepared params at once, each
     * with a new listener.
     */
    @Override
    public void onClick(View v) {
        Platform platform = null;
        switch (v.getId()) {
            case R.id.tvShareWeibo:
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                ThirdShare.getInstance().share(platform, sparam, new MThirdShareListener());
                break;
            case R.id.tvShareImg:
                String sdPath = BitmapUtil.getSDCardPath();
                // A blank SD card path stops the image share with a toast, and nothing is saved or
                // sent.
                if (StringUtil.isBlank(sdPath)) {
                    ToolUtil.Toast(mCxt, "没有SD卡，无法创建图片");
                } else {
                    String imgDir = sdPath + path;
                    BitmapUtil.getAndSaveCurrentImage(mActivity, imgDir, fileName);

                    sparam.setImagePath(imgDir + fileName);

                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    ThirdShare.getInstance().share(platform, sparam, new MThirdShareListener());
                }

                break;
            case R.id.tvShareQQ:
                platform = ShareSDK.getPlatform(QQ.NAME);
                ThirdShare.getInstance().share(platform, sparam, new MThirdShareListener());
                break;
            case R.id.tvShareMore:
                platform = ShareSDK.getPlatform(QZone.NAME);
                ThirdShare.getInstance().share(platform, sparam, new MThirdShareListener());
                break;
            default:
                break;
        }
    }

    /**
     * Success and failure show a toast on the main thread; cancel does nothing.
     */
    private class MThirdShareListener implements ThirdShare.ThirdShareListener {

        @Override
        public void share(HashMap<String, Object> res, int action) {
            // ShareSDK answers on its own thread; a toast needs the main one.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToolUtil.Toast(mActivity, "分享成功");
                }
            });
        }

        @Override
        public void fail(Throwable t, int action) {
            // Logs the action code and the throwable's message before the toast.
            Log.e("share error", "分享失败;错误码:" + action + ";错误信息:" + t.getMessage());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToolUtil.Toast(mActivity, "分享失败");
                }
            });
        }

        @Override
        public void cancel(String msg, int action) {

        }
    }
}
