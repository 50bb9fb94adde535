/*
 * Shows a reward dialog where the user picks an amount, either from a grid of preset amounts
 * loaded from the server or by typing it or stepping it with plus and minus buttons, and then
 * sends a reward for the book id given at construction. The typed amount lives in money and the
 * grid amount in gvCheckMoney, and each input path zeroes the other field. On gift, the sum is
 * multiplied by 10 and checked against the user's fee balance: a short balance opens a recharge
 * dialog, otherwise the reward is posted and the dialog closes. A payment-result receiver,
 * registered at construction, refreshes the shown balance while the dialog is open.
 */
package com.telsario.chatreader.dialog;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.RewardGridViewAdapter;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.http.request.RewardPropsListRequest;
import com.telsario.chatreader.http.request.RewardRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 打赏对话框
 */
public class RewardDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * The reward callbacks call this without a null check, so setListener must be called before a
     * gift is sent.
     */
    private OnGiftListener listener;

    private Context mContext;
    private Activity mActivity;

    private ImageView ivMinus;
    private ImageView ivAdd;
    private EditText tvMoney;
    private MyGridView gvMoeny;
    private RewardGridViewAdapter mAdapter;
    private TextView tvMyMoney;
    private TextView tvPrompt;
    private Button btnGift;

    /**
     * Typed amount, kept in step with the text field by onTextChanged.
     */
    private int money = 0;
    /**
     * Amount of the selected grid item, or 0 when no grid item is selected.
     */
    private int gvCheckMoney = 0;

    private UserInfo uinfo;

    private List<RewardPropsData> list = new ArrayList<>();
    /**
     * One flag per grid item, handed to the adapter; only the first item starts out true.
     */
    private Vector<Boolean> checks = new Vector<>();

    private RechargeReceiver rechargeReceiver;

    private String bid;

    /**
     * The receiver is registered here, before the dialog is shown; the gift and back-key paths
     * unregister it.
     */
    public RewardDialog(Activity act, Context cxt, String bid) {
        super(cxt, R.style.MyDialog);
        this.mContext = cxt;
        this.mActivity = act;
        this.bid = bid;
        ToolUtil.initDisplayMetrics(mActivity);
        rechargeReceiver = new RechargeReceiver();
        BroadcastComm.rigisterPayResultReceiver(mActivity, rechargeReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is 90% of the screen width that initDisplayMetrics set in the constructor; for
        // example, 1080 pixels gives 972.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(BaseData.ScreenWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = BaseData.ScreenWidth * 9 / 10;
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_reward, null), lp);
        uinfo = ChatReaderApplication.userInfo;
        initView();
        // The grid callback uses mAdapter, which is assigned two lines below, so it depends on the
        // response arriving after onCreate has finished.
        initData();
        getUserInfo();
        mAdapter = new RewardGridViewAdapter(this, mContext);
        gvMoeny.setAdapter(mAdapter);
        gvMoeny.setOnItemClickListener(this);
        tvMoney.setOnClickListener(this);
    }

    /** 初始化控件 */
    private void initView() {
        ivMinus = (ImageView) findViewById(R.id.ivMinus);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        tvMoney = (EditText) findViewById(R.id.tvDasMoney);
        gvMoeny = (MyGridView) findViewById(R.id.gv);
        tvMyMoney = (TextView) findViewById(R.id.tvMyMoney);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        btnGift = (Button) findViewById(R.id.btnGift);

        String formatMoney = mContext.getResources().getString(R.string.das_prompt);
        // The prompt is filled with 10, the same factor the gift check multiplies the amount by.
        String result = String.format(formatMoney, 10);
        tvPrompt.setText(result);

        ivMinus.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        // Calls to setText from the buttons also fire this watcher, so onTextChanged re-parses
        // money after each step.
        tvMoney.addTextChangedListener(this);
    }

    /**
     * 初始化Gridview中的数据
     */
    private void initData() {
        RequestParams params = new RequestParams();
        // Same props id that reward posts.
        params.put("PropsId", 1);
        RewardPropsListRequest.getInstance().get(HttpComm.REWARD_TYPE_LIST_URL, params,
                new RewardPropsListRequest.RewardPropsListListener() {
                    @Override
                    public void success(int statusCode, List<RewardPropsData> list) {
                        // A null or empty list leaves the grid empty and gvCheckMoney at 0.
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // The first item is preselected; for counts 5, 10 and 50 the flags
                                // are true, false, false and gvCheckMoney becomes 5.
                                if (i == 0) {
                                    checks.add(true);
                                    gvCheckMoney = list.get(i).getCount();
                                } else {
                                    checks.add(false);
                                }
                            }
                            mAdapter.update(list, checks);
                            // If the user typed an amount before the list arrived, the typed
                            // amount stays and the default selection and its amount are dropped.
                            if (!StringUtil.isEmpty(tvMoney.getText().toString())) {
                                mAdapter.unCheck();
                                gvCheckMoney = 0;
                            }
                        }
                    }

                    @Override
                    public void fail(int statusCode, String statusMsg) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMinus:
                tvMoney.setCursorVisible(true);
                // With blank text, money is not decremented and is already 0, so the branch below
                // only resets the field.
                if (StringUtil.isNotBlank(tvMoney.getText().toString()))
                    money--;
                // Reaching zero clears the field instead of showing "0"; for example, text "1"
                // gives money 0, an empty field, the hint, and a disabled minus button.
                if (money == 0) {
                    ivMinus.setEnabled(false);
                    tvMoney.setText("");
                    tvMoney.setHint(R.string.txv_default);
                } else
                    tvMoney.setText(String.valueOf(money));
                break;
            case R.id.tvDasMoney:
                tvMoney.setCursorVisible(true);
                break;
            case R.id.ivAdd:
                tvMoney.setCursorVisible(true);
                // Stepping up drops any grid choice; with 10 selected and an empty field, one
                // press leaves money 1 and gvCheckMoney 0.
                mAdapter.unCheck();
                if (!ivMinus.isEnabled())
                    ivMinus.setEnabled(true);
                if (gvCheckMoney != 0)
                    gvCheckMoney = 0;
                money++;
                tvMoney.setText(String.valueOf(money));
                break;
            case R.id.btnGift:
                // Neither a typed nor a grid amount is chosen.
                if (money == 0 && gvCheckMoney == 0) {
                    ToolUtil.Toast(mContext, "请选择金额！");
                    return;
                }
                // For money 0 and a grid amount of 50, total is 50 and the required balance is
                // 500.
                final int totalMoney = money + gvCheckMoney;

                // With no user info loaded, pressing the button does nothing.
                if (uinfo != null) {
                    if (totalMoney * 10 > uinfo.fee) {
                        // The recharge dialog gets the required balance; this dialog stays open
                        // with its receiver registered, so a successful payment updates the shown
                        // balance.
                        RechargeDialog dialog = new RechargeDialog(mActivity, mContext, totalMoney * 10);
                        dialog.show();
                    } else {
                        reward(totalMoney);
                        // Unregisters before dismissing; the reward request's callbacks still fire
                        // after the dialog is gone.
                        mContext.unregisterReceiver(rechargeReceiver);
                        dismiss();
                    }
                }
                break;
        }
    }

    /**
     * 送礼
     */
    private void reward(final int totalMoney) {
        RequestParams params = new RequestParams();
        params.put("Tag", "novel_reward_" + bid);
        // PropsCount is the amount itself, not the amount times 10 used for the balance check.
        params.put("PropsCount", totalMoney);
        params.put("PropsId", "1");
        params.put("NovelId", bid);
        params.put("UN", uinfo.username);
        RewardRequest.getInstance().post(HttpComm.REWARD_URL, params, new RewardRequest.RewardListener() {
            @Override
            public void success(int statusCode, String statusMsg) {
                // On success the caller is told the amount, and a broadcast tells the profile
                // screen to refresh.
                listener.gift(totalMoney);
                MineFragment.sendMineInfoChangeReciver(mContext);
            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                listener.fail(statusMsg);
            }
        });
    }

    /** 更新用户信息 */
    private void getUserInfo() {
        GetUserInfoRequest.getInstance().getUser(new GetUserInfoRequest.GetUserInfoListener() {
            @Override
            public void success(int statusCode, UserInfo data) {
                // The fetched record lacks the login fields, so they are copied from the current
                // uinfo, which must therefore be non-null here.
                data.platform = uinfo.platform;
                data.openId = uinfo.openId;
                data.token = uinfo.token;
                data.lastLoginType = uinfo.lastLoginType;
                data.pwd = uinfo.pwd;
                // The merged record replaces the global user info and is saved through UserDao, so
                // later screens see the new balance.
                ChatReaderApplication.userInfo = data;
                uinfo = data;
                UserDao.getInstance(mActivity).insertOrUpdateUser(data);

                String formatMoney = mContext.getResources().getString(R.string.my_money);
                String result = String.format(formatMoney, data.fee);
                // Parsed as HTML, so the my_money string may contain markup.
                tvMyMoney.setText(Html.fromHtml(result));
            }

            @Override
            public void fail(int statusCode, String statusMsg) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        tvMoney.setCursorVisible(false);
        // Clearing the text fires onTextChanged, which unchecks the grid and zeroes gvCheckMoney.
        if (money != 0) {
            money = 0;
            ivMinus.setEnabled(false);
            tvMoney.setText("");
            tvMoney.setHint(R.string.txv_default);
        }
        // This runs after the clearing, so that unCheck cannot undo the new selection.
        mAdapter.changeState(position);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the cursor after the last character, also after button-driven setText calls.
        tvMoney.setSelection(tvMoney.getText().toString().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change, including one made by setText, drops the grid selection.
        mAdapter.unCheck();
        if (gvCheckMoney != 0)
            gvCheckMoney = 0;

        String val = tvMoney.getText().toString();
        if (TextUtils.isEmpty(tvMoney.getText())) {
            money = 0;
        } else {
            // intValue truncates, so "12.9" gives 12.
            money = new BigDecimal(val).intValue();
        }

        // "0" as well as empty text disables the minus button.
        if (money == 0 || StringUtil.isBlank(val) || "0".equals(val)) {
            ivMinus.setEnabled(false);
            tvMoney.setHint(R.string.txv_default);
        } else
            ivMinus.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses and unregisters the receiver; returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RewardDialog.this.dismiss();
            mActivity.unregisterReceiver(rechargeReceiver);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static interface OnGiftListener {
        /**
         * Receives the total sent, in the same units as PropsCount.
         */
        void gift(int num);

        /**
         * Receives the server's status message.
         */
        void fail(String msg);
    }

    public OnGiftListener getListener() {
        return listener;
    }

    public void setListener(OnGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Public accessors for the grid amount; a value written here is added to the typed amount when
     * the gift is sent.
     */
    public int getGvCheckMoney() {
        return gvCheckMoney;
    }

    public void setGvCheckMoney(int gvCheckMoney) {
        this.gvCheckMoney = gvCheckMoney;
    }

    public class RechargeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String pay_result = intent.getStringExtra("pay_result");
            // Only a result equal to "9000" refreshes the balance; any other value, or a missing
            // extra, shows the failure toast.
            if (StringUtil.isNotBlank(pay_result) && pay_result.equals("9000")) {
                // Reads the global user info as it stands and does not refetch it from the server.
                uinfo = ChatReaderApplication.userInfo;
                String formatMoney = mContext.getResources().getString(R.string.my_money);
                String result = String.format(formatMoney, uinfo.fee);
                tvMyMoney.setText(Html.fromHtml(result));
            } else {
                ToolUtil.Toast(mContext, "充值失败");
            }
        }

    }

}
