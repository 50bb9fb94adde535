/*
 * A reading-screen popup with a top bar, a bottom toolbar, a settings panel for brightness, font
 * size, line spacing and background, and a day/night toggle. Most taps go to the
 * ReadPopupInterface callback that the host sets. Brightness and font changes are also written to
 * the reading record through CommonUtils.getReadRecord and saveReadRecord, which the listeners and
 * the setBrightnessBar and setFontSize sync methods each read again. The constructor starts an
 * async book-detail request whose reply sets the collect icon and the isAdd flag. The callback
 * must be set before the user can tap, since most handlers call it without a null check.
 */
package com.telsario.chatreader.widget.read;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.http.request.ProductDetailRequest;
import com.telsario.chatreader.utils.BrightnessUtil;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.widget.SwitchButton;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class ReadPopup extends PopupWindow implements View.OnClickListener {

    private Context mCxt;
    private Activity mActivity;

    /**
     * Reading modes: DAY and NIGHT drive the day/night toggle, all six are keys of READ_BG and
     * READ_FONT_COLOR, and the colour swatches and the toggle pass them to changeNightOrDay.
     */
    public static final int DAY = 0;

    public static final int NIGHT = 1;

    public static final int BLUE = 2;

    public static final int ORANGE = 3;

    public static final int WHITE = 4;

    public static final int GREEN = 5;

    /**
     * Top icon of the day/night toggle, swapped by setNovelReadBgType and by the toggle click to
     * show the mode a tap will switch to.
     */
    private Drawable nightDrawable, dayDrawable;

    /**
     * Line-spacing values handed to updateVSpace by the three spacing buttons, from largest to
     * smallest.
     */
    public static final int VSPCE_LARGE = 17;

    public static final int VSPCE_MIDDLE = 10;

    public static final int VSPCE_SHORT = 7;

    private View contentView;

    private ImageView ivBack, ivCollect, ivBuy, ivMore;

    private TextView tvMenu, tvSetting, tvNight, tvPayFor, tvComment;

    private View viewDismiss;

    private RelativeLayout rlTop;

    private LinearLayout llSetting, llBottom;

    private ImageButton ibLightdown, ivlightUp;

    private SeekBar sbLight;

    private SwitchButton sbLightDefault;

    private ImageButton ibFontMinus, ibFontAdd;

    private SeekBar sbFont;

    private SwitchButton sbFontDefault;

    private ImageButton ibReadSpaceH, ibReadSpaceM, ibReadSpaceS;

    private ImageView ivBlue, ivOrange, ivWhite, ivGreen;

    private LinearLayout llBlue, llOrange, llWhite, llGreen;

    /**
     * Maps each mode constant to its page background drawable resource; DAY and ORANGE map to the
     * same resource.
     */
    public static ArrayMap<Integer, Integer> READ_BG;

    /**
     * Maps each mode constant to a text colour resource; NIGHT has its own colour and the other
     * five share chapter_day.
     */
    public static ArrayMap<Integer, Integer> READ_FONT_COLOR;

    static {

        READ_BG = new ArrayMap();
        READ_BG.put(DAY, R.drawable.novelread_bookbg_orange);
        READ_BG.put(NIGHT, R.drawable.novelread_bookbg_night);
        READ_BG.put(BLUE, R.drawable.novelread_bookbg_blue);
        READ_BG.put(WHITE, R.drawable.novelread_bookbg_white);
        READ_BG.put(GREEN, R.drawable.novelread_bookbg_green);
        READ_BG.put(ORANGE, R.drawable.novelread_bookbg_orange);

        READ_FONT_COLOR = new ArrayMap();
        READ_FONT_COLOR.put(DAY, R.color.chapter_day);
        READ_FONT_COLOR.put(NIGHT, R.color.chapter_night);
        READ_FONT_COLOR.put(BLUE, R.color.chapter_day);
        READ_FONT_COLOR.put(WHITE, R.color.chapter_day);
        READ_FONT_COLOR.put(GREEN, R.color.chapter_day);
        READ_FONT_COLOR.put(ORANGE, R.color.chapter_day);
    }

    /**
     * Host callback, null until setChapterPopupInterface is called.
     */
    private ReadPopupInterface chapterPopupInterface = null;

    /**
     * Whether the book is in the user's collection; it is set from the detail reply or by
     * setCollected, and handed to add() when the collect icon is tapped.
     */
    private boolean isAdd = false;
    private String bid;

    /**
     * Inflates the layout with no parent and sizes it to full width and content height. It then
     * caches the views, wires the listeners and finally requests the book detail for bid.
     */
    @SuppressLint("InflateParams")
    public ReadPopup(Activity acy, Context cxt, String bid) {
        super();
        mActivity = acy;
        mCxt = cxt;
        this.bid = bid;

        contentView = LayoutInflater.from(acy).inflate(R.layout.layout_read_popup, null);

        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        // Bounds are set here because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws with the drawable's existing bounds,
        // which are empty on a freshly loaded drawable.
        nightDrawable = mActivity.getResources().getDrawable(R.drawable.icon_novelread_night);
        nightDrawable.setBounds(0, 0, nightDrawable.getIntrinsicWidth(), nightDrawable.getIntrinsicHeight());

        dayDrawable = mActivity.getResources().getDrawable(R.drawable.icon_novelread_day);
        dayDrawable.setBounds(0, 0, dayDrawable.getIntrinsicWidth(), dayDrawable.getIntrinsicHeight());

        ivBack = (ImageView) contentView.findViewById(R.id.ivBackRead);
        ivCollect = (ImageView) contentView.findViewById(R.id.ivCollect);
        ivMore = (ImageView) contentView.findViewById(R.id.ivMore);
        ivBuy = (ImageView) contentView.findViewById(R.id.ivBuy);

        tvMenu = (TextView) contentView.findViewById(R.id.tvMenu);
        tvSetting = (TextView) contentView.findViewById(R.id.tvSetting);
        tvNight = (TextView) contentView.findViewById(R.id.tvNight);
        tvComment = (TextView) contentView.findViewById(R.id.tvComment);

        viewDismiss = contentView.findViewById(R.id.viewDismiss);

        rlTop = (RelativeLayout) contentView.findViewById(R.id.rlTop);
        llSetting = (LinearLayout) contentView.findViewById(R.id.llSetting);
        llBottom = (LinearLayout) contentView.findViewById(R.id.llBottom);

        ibLightdown = (ImageButton) contentView.findViewById(R.id.ibLightdown);
        ivlightUp = (ImageButton) contentView.findViewById(R.id.ivlightUp);
        sbLight = (SeekBar) contentView.findViewById(R.id.sbLight);
        sbLightDefault = (SwitchButton) contentView.findViewById(R.id.sbLightDefault);

        ibFontMinus = (ImageButton) contentView.findViewById(R.id.ibFontMinus);
        ibFontAdd = (ImageButton) contentView.findViewById(R.id.ibFontAdd);
        sbFont = (SeekBar) contentView.findViewById(R.id.sbFont);
        sbFontDefault = (SwitchButton) contentView.findViewById(R.id.sbFontDefault);

        ibReadSpaceH = (ImageButton) contentView.findViewById(R.id.ibReadSpaceH);
        ibReadSpaceM = (ImageButton) contentView.findViewById(R.id.ibReadSpaceM);
        ibReadSpaceS = (ImageButton) contentView.findViewById(R.id.ibReadSpaceS);

        ivBlue = (ImageView) contentView.findViewById(R.id.ivBlue);
        ivOrange = (ImageView) contentView.findViewById(R.id.ivOrgange);
        ivWhite = (ImageView) contentView.findViewById(R.id.ivWhite);
        ivGreen = (ImageView) contentView.findViewById(R.id.ivGreen);

        llBlue = (LinearLayout) contentView.findViewById(R.id.llBlue);
        llOrange = (LinearLayout) contentView.findViewById(R.id.llOrgange);
        llWhite = (LinearLayout) contentView.findViewById(R.id.llWhite);
        llGreen = (LinearLayout) contentView.findViewById(R.id.llGreen);

        ivBack.setOnClickListener(this);
        ivCollect.setOnClickListener(this);

        ivMore.setOnClickListener(this);
        ivBuy.setOnClickListener(this);

        tvMenu.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvNight.setOnClickListener(this);
        tvComment.setOnClickListener(this);

        viewDismiss.setOnClickListener(this);

        ibReadSpaceH.setOnClickListener(this);
        ibReadSpaceM.setOnClickListener(this);
        ibReadSpaceS.setOnClickListener(this);

        llBlue.setOnClickListener(this);
        llOrange.setOnClickListener(this);
        llWhite.setOnClickListener(this);
        llGreen.setOnClickListener(this);

        // The brightness bar applies brightness live while dragging and stores it on release; see
        // LightOnSeekBarChangeListener.
        sbLight.setOnSeekBarChangeListener(new LightOnSeekBarChangeListener());
        sbLightDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads a fresh record on each change: off returns to the stored manual
                // brightness, on hands brightness back to the system.
                TNovelFontData data = CommonUtils.getReadRecord(mActivity);
                if (!isChecked) {
                    setHandBright(data);
                } else {
                    setFollowSystemBright(data);
                }
            }
        });

        sbFont.setOnSeekBarChangeListener(new FontOnSeekBarChangeListener());

        sbFontDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TNovelFontData data = CommonUtils.getReadRecord(mActivity);
                // Font size maps to bar progress as size minus 12, and the default size 18 sits at
                // progress 6. Unchecking restores the stored size, so a stored 22 gives progress
                // 10. Checking reports 18 and leaves the stored size field untouched.
                int fontSize = 18;
                if (!isChecked) {
                    data.setFontDefault(false);
                    fontSize = data.getFontSize();
                    sbFont.setProgress(fontSize - 12);
                } else {
                    data.setFontDefault(true);
                    sbFont.setProgress(6);
                }
                CommonUtils.saveReadRecord(mActivity, data);
                chapterPopupInterface.updateFontSize(fontSize);
            }
        });

        // Runs after every view is found, so the reply's handler can use ivCollect.
        getBookDetail();
    }

    /**
     * Sends the logged-in username as UN, or an empty string when there is no user, and bid as
     * novelid. A non-null reply shows the collect icon and sets isAdd from bookmark_status. A
     * failure or a null book leaves the icon as the layout declares it.
     */
    private void getBookDetail() {

        RequestParams params = new RequestParams();
        params.put("UN", ChatReaderApplication.userInfo != null ? ChatReaderApplication.userInfo.username : "");
        params.put("novelid", bid);

        ProductDetailRequest.getInstance().get(HttpComm.BOOK_DETAIL_URL, params, new ProductDetailRequest.ProductDetailListener() {
            @Override
            public void success(int statusCode, BookInfo bookInfo) {
                if (bookInfo != null) {
                    ivCollect.setVisibility(View.VISIBLE);
                    // Only the exact value "yes" marks the book collected; any other value clears
                    // isAdd but keeps the icon already shown.
                    if (StringUtil.isNotBlank(bookInfo.bookmark_status) && "yes".equals(bookInfo.bookmark_status)) {
                        isAdd = true;
                        ivCollect.setImageResource(R.drawable.icon_collected);
                    } else {
                        isAdd = false;
                    }
                }

            }

            @Override
            public void fail(int statusCode, String errorMsg) {

            }
        });

    }

    /**
     * Plays the enter animation on the bottom toolbar only; it does not show the popup itself.
     */
    public void showTool() {
        Animation toolAnim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_enter);
        llBottom.startAnimation(toolAnim);
    }

    /**
     * The toggle's tag holds the mode a tap will switch to, so DAY stores NIGHT with the night
     * label and icon, and NIGHT does the reverse. Other modes match no case and leave the toggle
     * unchanged. The tvNight click reads this tag, so this must run before the toggle can be
     * tapped.
     */
    public void setNovelReadBgType(int novelReadBgType) {
        switch (novelReadBgType) {
            case DAY:
                tvNight.setTag(NIGHT);
                tvNight.setText("夜间");
                tvNight.setCompoundDrawables(null, nightDrawable, null, null);
                break;

            case NIGHT:
                tvNight.setTag(DAY);
                tvNight.setText("白天");
                tvNight.setCompoundDrawables(null, dayDrawable, null, null);
                break;
        }
    }

    /**
     * Syncs the brightness bar and switch with the stored record. Following the system shows the
     * current screen brightness; manual shows the stored value. Each branch also reapplies that
     * brightness mode.
     */
    public void setBrightnessBar() {
        TNovelFontData data = CommonUtils.getReadRecord(mActivity);
        if (data.isSystem()) {
            // Brightness is handled as a 0 to 1 fraction and the bar works in hundredths, so 0.35
            // becomes progress 35.
            sbLight.setProgress((int) (ToolUtil.getScreenBrightness(mActivity) * 100f));
            setFollowSystemBright(data);
        } else {
            sbLight.setProgress((int) (data.getBrightness() * 100f));
            setHandBright(data);
        }
    }

    /**
     * Syncs the font bar and the default switch with the stored record: a stored size of 16 shows
     * progress 4, and the default shows progress 6.
     */
    public void setFontSize() {
        TNovelFontData data = CommonUtils.getReadRecord(mActivity);
        if (data.isFontDefault()) {
            sbFont.setProgress(6);
            sbFontDefault.setChecked(true);
        } else {
            sbFont.setProgress(data.getFontSize() - 12);
            sbFontDefault.setChecked(false);
        }
    }

    /**
     * Sets isAdd and swaps the icon; this method and the detail reply are the only places isAdd
     * changes.
     */
    public void setCollected(Boolean isAdd) {
        this.isAdd = isAdd;
        if (isAdd) {
            ivCollect.setImageResource(R.drawable.icon_collected);
        } else {
            ivCollect.setImageResource(R.drawable.icon_collect);
        }
    }

    /**
     * Switches to manual brightness: stops auto mode, writes manual mode to the system setting,
     * applies the record's brightness, then marks the record as manual and saves it.
     */
    private void setHandBright(TNovelFontData data) {
        BrightnessUtil.stopAutoBrightness(mActivity);
        BrightnessUtil.setScreenMode(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        BrightnessUtil.setBrightness(mActivity, data.getBrightness());

        data.setSystem(false);
        CommonUtils.saveReadRecord(mActivity, data);

        // Saved first: unchecking runs the switch listener, which rereads the record.
        sbLightDefault.setChecked(false);

        // Setting progress from code reports fromUser as false, so the light listener does not
        // apply the brightness a second time.
        sbLight.setProgress((int) (data.getBrightness() * 100f));
    }

    /**
     * Hands brightness to the system. If auto mode is off, it applies -1f and starts auto mode; if
     * auto mode is already on, it only updates the UI and the record. It then checks the switch,
     * marks the record as system, shows the current screen brightness on the bar and saves.
     */
    private void setFollowSystemBright(TNovelFontData data) {
        if (!BrightnessUtil.isAutoBrightness(mActivity.getContentResolver())) {
            BrightnessUtil.setBrightness(mActivity, -1f);

            BrightnessUtil.startAutoBrightness(mActivity);
        }

        sbLightDefault.setChecked(true);
        data.setSystem(true);

        sbLight.setProgress((int) (ToolUtil.getScreenBrightness(mActivity) * 100f));

        CommonUtils.saveReadRecord(mActivity, data);
    }

    /**
     * Routes taps: most go straight to the callback, and the dismiss area closes the popup. The
     * setting tab swaps the bottom toolbar for the settings panel, and the toggle switches mode
     * and flips its own label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivReward1:
                dismiss();
                chapterPopupInterface.reward();
                break;

            case R.id.tvComment:
                chapterPopupInterface.gotoCommentList();
                break;

            case R.id.ivBackRead:
                chapterPopupInterface.exit();
                break;

            case R.id.ivCollect:
                // Passes the current collected state rather than changing it here.
                chapterPopupInterface.add(isAdd);
                break;

            case R.id.ivBuy:
                chapterPopupInterface.buy();
                break;

            case R.id.ivMore:
                // Hands the top bar layout to the host along with the tap.
                chapterPopupInterface.more(rlTop);
                break;

            case R.id.viewDismiss:
                dismiss();
                break;

            case R.id.ibReadSpaceH:
                chapterPopupInterface.updateVSpace(VSPCE_LARGE);
                break;

            case R.id.ibReadSpaceM:
                chapterPopupInterface.updateVSpace(VSPCE_MIDDLE);
                break;

            case R.id.ibReadSpaceS:
                chapterPopupInterface.updateVSpace(VSPCE_SHORT);
                break;

            // Colour swatches reuse changeNightOrDay with their mode constant and leave the
            // toggle's tag unchanged.
            case R.id.llBlue:
                chapterPopupInterface.changeNightOrDay(BLUE);
                break;

            case R.id.llOrgange:
                chapterPopupInterface.changeNightOrDay(ORANGE);
                break;

            case R.id.llWhite:
                chapterPopupInterface.changeNightOrDay(WHITE);
                break;

            case R.id.llGreen:
                chapterPopupInterface.changeNightOrDay(GREEN);
                break;

            case R.id.tvMenu:
                chapterPopupInterface.chapterList();
                break;

            case R.id.tvSetting:
                llBottom.setVisibility(View.GONE);
                llSetting.setVisibility(View.VISIBLE);

                break;
            case R.id.tvNight:
                // The tag is the mode to switch to, set by setNovelReadBgType or by the previous
                // tap. In day mode the tag is NIGHT, so the tap requests NIGHT, then stores DAY
                // with the day label and icon for the next tap. A missing tag makes getTag()
                // return null, and toString() then throws.
                int nightTag = Integer.parseInt(tvNight.getTag().toString());
                chapterPopupInterface.changeNightOrDay(nightTag);
                if (nightTag == NIGHT) {
                    nightTag = DAY;
                    tvNight.setText("白天");
                    tvNight.setCompoundDrawables(null, dayDrawable, null, null);
                } else {
                    nightTag = NIGHT;
                    tvNight.setText("夜间");
                    tvNight.setCompoundDrawables(null, nightDrawable, null, null);
                }
                tvNight.setTag(nightTag);
                break;
            default:
                break;
        }
    }

    /**
     * Brightness bar: dragging applies progress/100 to the screen live and forwards the drag to
     * the host; release stores the value and switches to manual through setHandBright.
     */
    private class LightOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TNovelFontData data = CommonUtils.getReadRecord(mActivity);
            data.setSystem(false);
            // Progress 0 is stored as 0.01, so a zero brightness is never saved; progress 60
            // stores 0.6.
            if (seekBar.getProgress() > 0) {
                data.setBrightness(seekBar.getProgress() / 100f);
            } else {
                data.setBrightness(0.01f);
            }
            setHandBright(data);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (chapterPopupInterface != null) {
                chapterPopupInterface.onStartTrackingTouch(seekBar);
            }

        }

        /**
         * Only user drags are applied, so code that sets the progress, as setHandBright and
         * setBrightnessBar do, does not change the screen; progress 0 is raised to 0.01, as on
         * release.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 拖动调节屏幕亮度
            if (fromUser) {
                if (progress >= 1) {
                    float light = progress / 100f;
                    BrightnessUtil.setBrightness(mActivity, light);
                } else {
                    BrightnessUtil.setBrightness(mActivity, 0.01f);
                }

                if (chapterPopupInterface != null) {
                    chapterPopupInterface.onProgressChanged(seekBar, progress, fromUser);
                }
            }

        }
    }

    /**
     * Font bar: only release has an effect; it stores 12 plus the progress as a manual size,
     * clears the default switch and tells the host.
     */
    private class FontOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TNovelFontData data = CommonUtils.getReadRecord(mActivity);
            // 12 is the smallest size, at progress 0; progress 8 gives 20, matching the
            // size-minus-12 mapping used when showing the bar.
            int fontSize = 12;

            if (seekBar.getProgress() > 0) {
                fontSize += seekBar.getProgress();
            }
            data.setFontSize(fontSize);
            data.setFontDefault(false);
            CommonUtils.saveReadRecord(mActivity, data);

            // The record is saved first because, if the switch reports this change, its listener
            // reads the record again and reports the stored size.
            sbFontDefault.setChecked(false);
            chapterPopupInterface.updateFontSize(fontSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    }

    public ReadPopupInterface getChapterPopupInterface() {
        return chapterPopupInterface;
    }

    public void setChapterPopupInterface(ReadPopupInterface chapterPopupInterface) {
        this.chapterPopupInterface = chapterPopupInterface;
    }

    /**
     * Callbacks the host implements; the two seek-bar methods forward brightness drags and are the
     * only ones null-checked before use.
     */
    public interface ReadPopupInterface {
        void updateVSpace(int readSpace);

        void updateFontSize(int fontSize);

        void changeNightOrDay(int readBg);

        void exit();

        void more(RelativeLayout rlTop);

        void chapterList();

        void buy();

        void reward();

        void gotoCommentList();

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void add(Boolean isAdd);
    }
}
