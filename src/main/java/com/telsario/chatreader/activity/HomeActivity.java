/*
 * Home screen that swaps four tab fragments inside R.id.rContent as the bottom RadioGroup changes,
 * using the group's view tag to remember which fragment is visible. The first tab is picked from
 * the LoadingErrorUtils callbacks, which network-change events can run again. Each onResume
 * consumes a pending push request left in static CommonUtils fields. The back key never closes the
 * screen directly: it opens an exit dialog whose OK button sends an exit broadcast. A registered
 * receiver toggles the selected look of the rbMe button.
 */
package com.telsario.chatreader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.telsario.chatreader.R;
import com.telsario.chatreader.fragment.ChoicenessFragment;
import com.telsario.chatreader.fragment.CommunityFragment1;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.fragment.SearchBookFragment;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.utils.LoadingErrorUtils;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action name under which UpDateBookChangeRecevicer is registered in onCreate.
     */
    public static String BOOK_UPDATE = "book_update";


    private RadioGroup rg;
    private FragmentManager fm;
    private LinearLayout llLoadingError;
    /**
     * Built once by showExitDialog and kept, so later back presses show the same dialog again.
     */
    public Dialog dialog;
    private UpDateBookChangeRecevicer bookChangeRecevicer;

    /**
     * Hides the fragment stored in the group's tag, then shows or adds the fragment for the
     * checked button and stores it as the new tag. For example, the first switch from rbSearch to
     * rbMe hides SearchBookFragment and adds a new MineFragment tagged "MineFragment". Going back
     * to rbSearch finds the existing fragment by its tag and shows it instead of adding a second
     * one.
     */
    private RadioGroup.OnCheckedChangeListener menuItemChecked = new RadioGroup.OnCheckedChangeListener() {

        @Override
        @SuppressLint("Recycle")
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fg = (Fragment) group.getTag();
            if (fg != null) {
                transaction.hide(fg);
            }
            // Cleared so that an id matching no case, such as -1, leaves the tag null and shows
            // nothing.
            fg = null;
            switch (checkedId) {
                case R.id.rbChoiceness:
                    fg = fm.findFragmentByTag("ChoicenessFragment");
                    if (fg == null) {
                        fg = new ChoicenessFragment();
                        transaction.add(R.id.rContent, fg, "ChoicenessFragment");
                    } else {
                        transaction.show(fg);
                    }
                    break;
                case R.id.rbSearch:
                    fg = fm.findFragmentByTag("SearchBookFragment");
                    if (fg == null) {
                        fg = new SearchBookFragment();
                        transaction.add(R.id.rContent, fg, "SearchBookFragment");
                    } else {
                        transaction.show(fg);
                    }
                    break;
                case R.id.rbCommunity:
                    fg = fm.findFragmentByTag("CommunityFragment1");
                    if (fg == null) {
                        fg = new CommunityFragment1();
                        transaction.add(R.id.rContent, fg, "CommunityFragment1");
                    } else {
                        transaction.show(fg);
                    }
                    break;
                case R.id.rbMe:
                    fg = fm.findFragmentByTag("MineFragment");
                    if (fg == null) {
                        fg = new MineFragment();
                        transaction.add(R.id.rContent, fg, "MineFragment");
                    } else {
                        transaction.show(fg);
                    }
                    break;
            }
            group.setTag(fg);
            // Commits even if the activity state was already saved, in which case this switch may
            // not be restored later.
            transaction.commitAllowingStateLoss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        llLoadingError = (LinearLayout) findViewById(R.id.loadingError);
        fm = getSupportFragmentManager();
        // The group's tag is not restored after recreation, so fragments restored by tag would
        // never be hidden; removing all four lets the listener add fresh ones.
        FragmentTransaction tr = fm.beginTransaction();

        if (fm.findFragmentByTag("ChoicenessFragment") != null)
            tr.remove(fm.findFragmentByTag("ChoicenessFragment"));
        if (fm.findFragmentByTag("CommunityFragment1") != null)
            tr.remove(fm.findFragmentByTag("CommunityFragment1"));
        if (fm.findFragmentByTag("SearchBookFragment") != null)
            tr.remove(fm.findFragmentByTag("SearchBookFragment"));
        if (fm.findFragmentByTag("MineFragment") != null)
            tr.remove(fm.findFragmentByTag("MineFragment"));
        tr.commit();

        rg = (RadioGroup) findViewById(R.id.rgBottom);
        rg.setOnCheckedChangeListener(menuItemChecked);
        // No tab is checked yet; the listener passed here checks rbChoiceness, which runs
        // menuItemChecked and adds the first fragment.
        loadingError();

        bookChangeRecevicer = new UpDateBookChangeRecevicer();
        BroadcastComm.rigisterReceiver(this, BOOK_UPDATE, bookChangeRecevicer);
        // The listener hides the error view when the network opens and runs loadingError again
        // when it closes.
        setmListener(new MNetworkChangeListener());
    }

    private void loadingError() {

        LoadingErrorUtils.loadingError(this, llLoadingError, (Button) findViewById(R.id.btnLoading),
                new LoadingErrorUtils.LoadingErrorListener() {
                    @Override
                    public void loadingSuccess() {
                        // Keeps whichever tab is already checked and falls back to rbChoiceness
                        // only when none is checked (id -1).
                        if (rg.getCheckedRadioButtonId() != -1) {
                            rg.check(rg.getCheckedRadioButtonId());
                        } else {
                            rg.check(R.id.rbChoiceness);
                        }
                    }

                    @Override
                    public void loading() {
                        if (rg.getCheckedRadioButtonId() != -1) {
                            rg.check(rg.getCheckedRadioButtonId());
                        } else {
                            rg.check(R.id.rbChoiceness);
                        }
                    }

                });
    }

    // 根据个推推送的类型跳转到对应页面
    private void launchGeTuiPage() {
        try {
            // Type 2 opens book details, 3 opens the online reader, 4 opens the community center;
            // any other value does nothing.
            switch (CommonUtils.MLAUNCHTYPE) {
                case 2:
                    BookDetailActivity.LauncherActivity(HomeActivity.this, CommonUtils.MLAUNCHCODE);
                    break;
                case 3:
                    NovelReadOnlineActivity.LauncherActivity(HomeActivity.this,
                            CommonUtils.MLAUNCHCODE, 0, null, "getui");
                    break;
                case 4:
                	CommunityCenterActivity.luanchActivity(this, CommonUtils.MLAUNCHCODE,
                			CommonUtils.MLAUNCHCODEID);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DAI", "个推跳转出错");
        }
        // Reset after every attempt, even a failed one, so the next onResume does not replay the
        // request; 0 matches no case.
        CommonUtils.MLAUNCHTYPE = 0;
        CommonUtils.MLAUNCHCODE = "";
    }

    private void showExitDialog() {
        View popView = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
        Button btOK = (Button) popView.findViewById(R.id.btOK);
        Button btCancel = (Button) popView.findViewById(R.id.btCancel);

        // Both buttons route to this activity's onClick, which tells them apart by view id.
        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        dialog = new Dialog(this, R.style.hint_dialog_style);

        dialog.setContentView(popView);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btOK:
                // The isShowing check makes a click do nothing once the dialog has already been
                // dismissed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // Exit is not done here: the activity only sends this broadcast after closing
                    // the dialog.
                    BroadcastComm.sendBroadCast(this, "exit_activity_broascast");

                }
                break;
            case R.id.btCancel:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a push request stored while the screen was in
        // the background is handled then.
        launchGeTuiPage();
    }

    class GeTuiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("");

        }

    }

    class UpDateBookChangeRecevicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads false and clears the selected look.
            boolean isSelected = intent.getBooleanExtra("isSelected", false);
            // Changes only the view's selected state, not which radio button is checked, so the
            // visible tab stays the same.
            rg.findViewById(R.id.rbMe).setSelected(isSelected);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bookChangeRecevicer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super and returns false; it only shows the exit dialog. All other
        // keys go to the default handling.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null) {
                dialog.show();
            } else {
                showExitDialog();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public class MNetworkChangeListener implements NetworkChangeListener {

        @Override
        public void open() {
            findViewById(R.id.loadingError).setVisibility(View.GONE);
        }

        @Override
        public void close() {
            loadingError();
        }
    }

}
