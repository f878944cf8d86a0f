/*
 * Shows the member's points and balance screen and drives daily sign-in and share rewards. The
 * screen first asks ScoreManager for sign and share state through the shared static handler, then
 * fills its views as numbered messages come back. Each message code selects one branch: case 1
 * binds user info, cases 11 and 13 draw seven-day streak rows, cases 21 and 23 credit a reward and
 * show a popup, and cases 31 and 33 open a month calendar. The sign-in and share status is read
 * from and written to the application-wide MiaomutongApp.signInBean and userInfo, so other screens
 * see the same values.
 */
package com.welveto.module.score;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.FileUtils;
import com.welveto.module.account.manager.AccountManager;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.share.ShareCallBack;
import com.welveto.module.share.ShareUtils;
import com.welveto.module.vipcenter.view.AccountRechargeActicity;
import com.welveto.module.vipcenter.view.VipDetail;
import com.welveto.module.webapp.model.WebAppSelectedTemplate;
import com.wt.calendarcard.CalendarCard;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the sign and share buttons itself; both buttons register this activity as their
 * listener only when the handler's case 1 runs.
 */
public class MemberShipScore extends BaseActivity implements View.OnClickListener {
    /**
     * Static so code outside this activity instance can post to it; it is replaced with a new
     * handler each time initWidget runs, and every ScoreManager request on this screen is given
     * this handler.
     */
    public static MyHandler mHandler;
    /**
     * activity的实例
     */
    public static MemberShipScore instance = null;
    /**
     * 会员头像
     */
    private ImageView faceImage;
    /**
     * 升级按钮
     */
    private Button userCenter;
    /**
     * 会员名字
     */
    private TextView userName;
    /**
     * 会员电话
     */
    private TextView telPhone;
    /**
     * 用户当前积分
     */
    private TextView userScore;
    /**
     * 用户金额
     */
    private TextView userMoney;
    /**
     * 签到按钮
     */
    private Button signButton;
    /**
     * 分享按钮
     */
    private Button shareButton;
    /**
     * 签到显示 View
     */
    private LinearLayout bonfire_sign;
    /**
     * 分享显示 View
     */
    private LinearLayout bonfire_share;
    /**
     * 金额格式化
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Stores this activity in the static instance field, which the handler's case 4 later uses as
     * the context for file caching.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /**
     * 设置布局
     */
    @Override
    public int setLayoutResID() {
        return R.layout.membership_score;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initWidget() {
        // The handler must exist before initData runs, because initData and every click path hand
        // mHandler to ScoreManager.
        mHandler = new MyHandler();
        // These two rows are the containers whose child fires, lines and labels changeBonfire
        // updates, and the anchors the popups are shown over.
        bonfire_sign = (LinearLayout) findViewById(R.id.bonfire_sign);
        bonfire_share = (LinearLayout) findViewById(R.id.bonfire_share);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Starts the whole update chain: the reply is expected to arrive in MyHandler, whose
        // branches fill the user views and buttons.
        ScoreManager.getInstance().getSignAndShare(mHandler);
    }


    /**
     * 页面数据更新
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Calls initData on every resume, so returning from recharge or sharing reloads the sign
        // and share state.
        initData();
    }

    /**
     * 签到，分享点击事件
     */
    @Override
    public void onClick(View v) {
        // The sign state value 0 means not yet signed today; any other value sends the insert
        // request with true instead of false, using type 1 for sign-in.
        switch (v.getId()) {
            case R.id.bt_sign:
                if (MiaomutongApp.signInBean.getSign() == 0) {//未签到
                    ScoreManager.getInstance().insertSignOrShare(mHandler, 1, false);
                } else {//已签到
                    ScoreManager.getInstance().insertSignOrShare(mHandler, 1, true);
                }
                break;
            case R.id.bt_share:
                // A share state of 0 opens the business share sheet, whose callback takes over
                // from there; otherwise the share is recorded directly with type 3 and true.
                if (MiaomutongApp.signInBean.getShare() == 0) {//分享
                    ShareUtils.showShareBusiness(MemberShipScore.this, new ShareCallBack(
                            MemberShipScore.this));
                } else {//已分享
                    ScoreManager.getInstance().insertSignOrShare(mHandler, 3, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置按钮状态
     */
    private void setScoreStatus() {
        // A state of -1 is the value cases 21 and 23 set after a reward, so a completed action
        // leaves the button unselected and any other state leaves it selected.
        if (MiaomutongApp.signInBean.getSign() == -1) {
            signButton.setSelected(false);
        } else {
            signButton.setSelected(true);
        }
        if (MiaomutongApp.signInBean.getShare() == -1) {
            shareButton.setSelected(false);
        } else {
            shareButton.setSelected(true);
        }
        // Requests the seven-day records for both sign-in (1) and share (3); the replies drive the
        // streak rows in the handler.
        ScoreManager.getInstance().getCalendar7(mHandler, 1);
        ScoreManager.getInstance().getCalendar7(mHandler, 3);
    }

    /**
     * 升级用户信息回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 800 is the one case 1 uses when it opens the recharge screen, so this
        // refreshes user info after a recharge; the reply goes to StartActivity's handler, not
        // this screen's.
        if (requestCode == 800) {//充值
            AccountManager.getInstance().getUserInfo(MemberShipScore.this, StartActivity.mHandler);
        }

    }

    /**
     * 初始化签到弹出框
     */
    @SuppressLint("InflateParams")
    private PopupWindow initPopWindow(String label, String money, String remark) {
        // Builds a full-screen popup; the caller shows it with showAtLocation, since this method
        // only builds and returns it.
        View view = getLayoutInflater().inflate(R.layout.pop_sign_in, null);
        final PopupWindow mPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // A tap anywhere on the popup content closes it, as the layout fills the whole window.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });

        TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);
        tv_label.setText(label);
        tv_money.setText(money);
        tv_remark.setText(remark);

        // Focusable plus outside-touchable lets a back press or a tap outside close the popup;
        // update applies these flags to the window.
        mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_focus_tv_bg));
        // 设置背景后可获得焦点
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.update();
        return mPop;
    }

    /**
     * 初始化日历弹出框
     */
    @SuppressLint("InflateParams")
    private PopupWindow initPopWindowCalendar(List<Integer> days, final int flag, String amount) {
        // The flag picks the texts: 31 gives the sign-in title and message, and any other value,
        // such as the 33 the handler passes, gives the share ones.
        View view = getLayoutInflater().inflate(R.layout.pop_calendar, null);
        final PopupWindow mPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        // The calendar card marks the given day-of-month numbers produced by getDays, then redraws
        // its cells.
        CalendarCard mCalendarCard = (CalendarCard) view.findViewById(R.id.calendarCard);
        mCalendarCard.setSignDays(days);
        mCalendarCard.updateCells();

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(flag == 31 ? "苗讯通签到日历" : "苗讯通分享日历");
        TextView remark = (TextView) view.findViewById(R.id.remark);
        // The amount is inserted at character 9, right after the nine-character prefix, which is
        // the offset setCalendarStyle colours.
        String r = flag == 31 ? "签到成功，今日已领" + amount + "元红包" : "分享成功，今日已领"
                + amount + "元红包";
        remark.setText(setCalendarStyle(r));

        TextView close = (TextView) view.findViewById(R.id.close);
        ImageView share = (ImageView) view.findViewById(R.id.share);

        // The share shortcut appears only on the sign-in calendar and only while today's share
        // state is still 0; it opens the share dialog and closes this popup.
        if (flag == 31 && MiaomutongApp.signInBean.getShare() == 0) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.showShare(MemberShipScore.this,
                            new ShareCallBack(MemberShipScore.this));
                    mPop.dismiss();
                }
            });
        } else {
            share.setVisibility(View.GONE);
        }

        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });

        mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_focus_tv_bg));
        // 设置背景后可获得焦点
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.update();
        return mPop;
    }

    /**
     * 控制火点状态
     *
     * @param view  目标View
     * @param sign  连续签到天数
     * @param days7 7日期
     */
    private void changeBonfire(View view, int sign, List<String> days7) {
        // Looks up the seven fires, six joining lines and seven date labels inside the given row,
        // so the same method serves both the sign and share rows.
        ImageView bonfire1 = (ImageView) view.findViewById(R.id.bonfire1);
        ImageView bonfire2 = (ImageView) view.findViewById(R.id.bonfire2);
        ImageView bonfire3 = (ImageView) view.findViewById(R.id.bonfire3);
        ImageView bonfire4 = (ImageView) view.findViewById(R.id.bonfire4);
        ImageView bonfire5 = (ImageView) view.findViewById(R.id.bonfire5);
        ImageView bonfire6 = (ImageView) view.findViewById(R.id.bonfire6);
        ImageView bonfire7 = (ImageView) view.findViewById(R.id.bonfire7);

        ImageView line1 = (ImageView) view.findViewById(R.id.line1);
        ImageView line2 = (ImageView) view.findViewById(R.id.line2);
        ImageView line3 = (ImageView) view.findViewById(R.id.line3);
        ImageView line4 = (ImageView) view.findViewById(R.id.line4);
        ImageView line5 = (ImageView) view.findViewById(R.id.line5);
        ImageView line6 = (ImageView) view.findViewById(R.id.line6);

        TextView tv1 = (TextView) view.findViewById(R.id.bonfire_tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.bonfire_tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.bonfire_tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.bonfire_tv4);
        TextView tv5 = (TextView) view.findViewById(R.id.bonfire_tv5);
        TextView tv6 = (TextView) view.findViewById(R.id.bonfire_tv6);
        TextView tv7 = (TextView) view.findViewById(R.id.bonfire_tv7);
        TextView[] tvs = new TextView[7];
        tvs[0] = tv1;
        tvs[1] = tv2;
        tvs[2] = tv3;
        tvs[3] = tv4;
        tvs[4] = tv5;
        tvs[5] = tv6;
        tvs[6] = tv7;
        // Writes one label per date string; getRatingDate always returns seven, matching the seven
        // labels.
        for (int i = 0; i < days7.size(); i++) {
            tvs[i].setText(days7.get(i));
        }
        switch (sign) {
            case 1:
                setBonfireBg(new ImageView[]{bonfire1}, null);
                break;
            case 2:
                setBonfireBg(new ImageView[]{bonfire1, bonfire2}, new ImageView[]{line1});
                break;
            case 3:
                setBonfireBg(new ImageView[]{bonfire1, bonfire2, bonfire3}, new ImageView[]{
                        line1, line2});
                break;
            case 4:
                setBonfireBg(new ImageView[]{bonfire1, bonfire2, bonfire3, bonfire4},
                        new ImageView[]{line1, line2, line3});
                break;
            case 5:
                setBonfireBg(new ImageView[]{bonfire1, bonfire2, bonfire3, bonfire4, bonfire5},
                        new ImageView[]{line1, line2, line3, line4});
                break;
            case 6:
                setBonfireBg(new ImageView[]{bonfire1, bonfire2, bonfire3, bonfire4, bonfire5,
                        bonfire6}, new ImageView[]{line1, line2, line3, line4, line5});
                break;
            case 7:
                setBonfireBg(new ImageView[]{bonfire1, bonfire2, bonfire3, bonfire4, bonfire5,
                        bonfire6, bonfire7}, new ImageView[]{line1, line2, line3, line4, line5,
                        line6});
                break;
            default:
                break;
        }
    }

    /**
     * 设置火点和连接线的背景
     *
     * @param fires 火点
     * @param lines 连接线
     */
    private void setBonfireBg(ImageView[] fires, ImageView[] lines) {
        // Only switches views to the on state; fires and lines beyond the given arrays keep
        // whatever drawable they already had.
        if (fires != null) {
            for (int i = 0; i < fires.length; i++) {
                // The seventh fire (index 6) gets the gift drawable instead, so it shows only when
                // a full seven-day streak is passed.
                if (i != 6) {
                    fires[i].setImageDrawable(this.getResources().getDrawable(R.drawable.bonfire_on));
                } else {
                    fires[i].setImageDrawable(this.getResources().getDrawable(R.drawable.bonfire_gift));
                }
            }
        }
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                lines[i].setImageDrawable(this.getResources().getDrawable(R.drawable.line_on));
            }
        }
    }

    /**
     * 设置字符串样式SpannableString
     *
     * @param text 待样式处理的字符串
     */
    private SpannableString setTextStyle(String text) {
        // Offsets fit the text built in cases 11 and 13: in "已签到\n连续5天" characters 4 to 7 are
        // "连续5天" and get a 20-pixel size, and character 6, the digit, is red. With a two-digit
        // count such as 12, the size span covers "连续12" and only the "1" is red.
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new AbsoluteSizeSpan(20), 4, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.RED), 6, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 设置字符串样式SpannableString
     *
     * @param text 待样式处理的字符串
     */
    private SpannableString setCalendarStyle(String text) {
        // The built text is a nine-character prefix, the amount, then three closing characters, so
        // its length is 12 plus the amount's length.
        SpannableString sp = new SpannableString(text);
        // Longer than 13 means the amount has two or more characters: characters 9 to 11 turn red,
        // so "10" colours "10元" and "0.5" colours "0.5". A one-character amount such as "5"
        // (length 13) colours just that character.
        if (text.length() > 13) {
            sp.setSpan(new ForegroundColorSpan(Color.RED), 9, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            sp.setSpan(new ForegroundColorSpan(Color.RED), 9, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * 取签到日期
     */
    private List<Integer> getDays(List<SignInState> beans) throws ParseException {
        // Turns each record's creation time into its day of month: the part before the first space
        // is split on "-" and its third piece parsed, so a date part ending in "-07" gives 7.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            String day = beans.get(i).getCreateDate().split(" ")[0].split("-")[2];
            list.add(Integer.parseInt(day));
        }
        return list;
    }

    /**
     * 取7天日期
     *
     * @param date 起始日期
     */
    @SuppressLint("SimpleDateFormat")
    private List<String> getRatingDate(Date date) throws ParseException {
        // Returns seven "MM.dd" labels, the start date and the six days after it, so label i is
        // always i days after the start.
        List<String> days = new ArrayList<>();
        final String pattern = "MM.dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date today = c.getTime();
        // Calendar.add on DAY_OF_YEAR rolls over month and year ends, so a start on a month's last
        // day is followed by "01" of the next month.
        c.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(today));
        Date today_plus = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(today_plus));
        Date today_plus2 = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(today_plus2));
        Date today_plus3 = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(today_plus3));
        Date today_plus4 = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(today_plus4));
        Date today_plus5 = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(today_plus5));
        Date today_plus6 = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(today_plus6));
        return days;
    }

    /**
     * Runs on the thread of the looper it is bound to; the no-argument constructor binds it to the
     * creating thread, which is the UI thread when initWidget creates it, so branches may touch
     * views directly.
     */
    public class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Date strings in the seven-day lists are parsed as "yyyy-MM-dd".
            Gson gson = new GsonBuilder().create();
            Date date = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            switch (msg.what) {
                // Code -1 reports a failed request with a toast and changes no views.
                case -1:
                    toast("获取数据失败！");
                    break;

                // The only branch that assigns the user views and the sign, share and money
                // fields; cases 11, 13, 21 and 23 use signButton, shareButton and userMoney, so
                // they rely on this branch having run first.
                case 1:
                    faceImage = (ImageView) findViewById(R.id.iv_score_user_icon);
                    MiaomutongApp.disPlay(MiaomutongApp.userInfo.getImageUrl(), faceImage);
                    userCenter = (Button) findViewById(R.id.tv_score_user_center);
                    userCenter.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Role 2 is treated as VIP: a VIP opens the VIP detail page, others
                            // open recharge with target "vip" and request code 800, handled in
                            // onActivityResult.
                            if (MiaomutongApp.userInfo.getRoleId() == 2) {//VIP
                                startActivity(new Intent(MemberShipScore.this, VipDetail.class));
                            } else {
                                Intent intent = new Intent(MemberShipScore.this, AccountRechargeActicity.class);
                                intent.putExtra("target", "vip");
                                startActivityForResult(intent, 800);
                            }
                        }
                    });
                    userName = (TextView) findViewById(R.id.tv_score_user_name);
                    userName.setText(MiaomutongApp.userInfo.getName());
                    telPhone = (TextView) findViewById(R.id.tv_score_telphone);
                    telPhone.setText(MiaomutongApp.userInfo.getAccount());
                    userScore = (TextView) findViewById(R.id.tv_score_user_score);
                    userScore.setText(MiaomutongApp.userInfo.getScore() + "");
                    userMoney = (TextView) findViewById(R.id.tv_score_user_money);
                    // The balance is shown with two decimals, for example 12.5 becomes "12.50".
                    String p = decimalFormat.format(MiaomutongApp.userInfo.getAmount()
                            .doubleValue());
                    userMoney.setText(p);

                    signButton = (Button) findViewById(R.id.bt_sign);
                    signButton.setOnClickListener(MemberShipScore.this);

                    shareButton = (Button) findViewById(R.id.bt_share);
                    shareButton.setOnClickListener(MemberShipScore.this);

                    if (MiaomutongApp.userInfo.getRoleId() == 2) {//VIP
                        userCenter.setBackgroundResource(R.drawable.vip_button);
                    }
                    // Called after the buttons are bound because setScoreStatus selects them and
                    // requests both seven-day lists.
                    setScoreStatus();
                    break;

                // Parses the selected web template and renders its code URL as a QR bitmap sized
                // to the screen width in pixels.
                case 4:
                    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                    MiaomutongApp.appSelectedTemplate = gson.fromJson(msg.obj.toString(),
                            new TypeToken<WebAppSelectedTemplate>() {
                            }.getType());
                    if (null != MiaomutongApp.appSelectedTemplate) {
                        // The cache name joins the user info id and the template id as strings
                        // with no separator.
                        String name = MiaomutongApp.appSelectedTemplate.getUserInfoId()
                                + "" + MiaomutongApp.appSelectedTemplate.getWebTemplateId();
                        Bitmap bitmapQR2 = MiaomutongApp.createQR2Image(MiaomutongApp.appSelectedTemplate.getCodeUrl(),
                                mDisplayMetrics.widthPixels);
                        // 本地缓存二维码
                        File file = FileUtils.getDiskCacheDir(instance,
                                "/miaomutongCache/" + name);
                        // Saves the QR image only when no cached file exists, so an existing file
                        // is not replaced.
                        if (!file.exists()) {
                            FileUtils.saveMyBitmap(instance, name, bitmapQR2);
                        }
                    }
                    break;

                // The payload is a JSON list of date strings; its size becomes the streak length
                // and its first entry the first day of the row.
                case 11://签到
                    List<String> sign7 = gson.fromJson(msg.obj.toString(),
                            new TypeToken<List<String>>() {
                            }.getType());
                    // A null result is replaced with an empty list, so the size and the later
                    // branches work on empty input.
                    if (null == sign7) {
                        sign7 = new ArrayList<>();
                    }
                    // The streak text replaces the button label only after today's sign-in, when
                    // the state is -1.
                    if (MiaomutongApp.signInBean.getSign() == -1) {
                        signButton.setText(setTextStyle("已签到\n连续" + sign7.size() + "天"));
                    }
                    if (null != sign7 && sign7.size() > 0) {
                        try {
                            date = format.parse(sign7.get(0));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no records the row starts from today, so the labels show today and
                        // the next six days and no fire is lit.
                        date = new Date();
                    }
                    try {
                        changeBonfire(bonfire_sign, sign7.size(), getRatingDate(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;

                case 13://分享
                    List<String> share7 = gson.fromJson(msg.obj.toString(),
                            new TypeToken<List<String>>() {
                            }.getType());
                    if (null == share7) {
                        share7 = new ArrayList<>();
                    }
                    // Same flow as the sign-in branch, applied to the share button and the share
                    // row.
                    if (MiaomutongApp.signInBean.getShare() == -1) {
                        shareButton.setText(setTextStyle("已分享\n连续" + share7.size() + "天"));
                    }

                    if (null != share7 && share7.size() > 0) {
                        try {
                            date = format.parse(share7.get(0));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        date = new Date();
                    }
                    try {
                        changeBonfire(bonfire_share, share7.size(), getRatingDate(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;

                // A sign-in reward was recorded: the state becomes -1, the button is unselected,
                // and the seven-day list is fetched again to redraw the streak.
                case 21://签到
                    MiaomutongApp.signInBean.setSign(-1);
                    signButton.setSelected(false);
                    ScoreManager.getInstance().getCalendar7(mHandler, 1);
                    try {
                        JSONObject sign = new JSONObject(msg.obj.toString());
                        double temp = MiaomutongApp.userInfo.getAmount().doubleValue();
                        // Adds the reward to the stored balance as a double and wraps the sum in a
                        // BigDecimal; for example 10.00 plus 0.5 is stored as 10.5 and shown as
                        // "10.50".
                        BigDecimal b = new BigDecimal(sign.getDouble("amount") + temp);
                        MiaomutongApp.userInfo.setAmount(b);
                        userMoney.setText(decimalFormat.format(MiaomutongApp.userInfo.getAmount()
                                .doubleValue()));
                        // The popup shows the amount string exactly as the JSON gives it, anchored
                        // to the centre over the sign row.
                        initPopWindow("您成功领取一个签到红包",
                                sign.getString("amount"), "每日签到，每日领红包\n签到不停，红包领不停")
                                .showAtLocation(bonfire_sign, Gravity.CENTER, 0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Share counterpart of case 21: state -1, button unselected, share list refetched,
                // balance credited and the share reward popup shown.
                case 23://分享
                    MiaomutongApp.signInBean.setShare(-1);
                    shareButton.setSelected(false);
                    ScoreManager.getInstance().getCalendar7(mHandler, 3);
                    try {
                        JSONObject sign = new JSONObject(msg.obj.toString());
                        double temp = MiaomutongApp.userInfo.getAmount().doubleValue();
                        BigDecimal b = new BigDecimal(sign.getDouble("amount") + temp);
                        MiaomutongApp.userInfo.setAmount(b);
                        userMoney.setText(decimalFormat.format(MiaomutongApp.userInfo.getAmount()
                                .doubleValue()));
                        initPopWindow("您成功领取一个分享红包",
                                sign.getString("amount"), "红包领不完，分享更有价值")
                                .showAtLocation(bonfire_share, Gravity.CENTER, 0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // A list of sign-in records; getDays turns them into day-of-month numbers for the
                // calendar card.
                case 31:
                    List<SignInState> signState = gson.fromJson(msg.obj.toString(),
                            new TypeToken<List<SignInState>>() {
                            }.getType());
                    List<Integer> signDays = null;
                    try {
                        signDays = getDays(signState);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The amount shown in the calendar message comes from the recordScore of the
                    // last record in the list.
                    initPopWindowCalendar(signDays, 31,
                            signState.get(signState.size() - 1).getRecordScore() + "")
                            .showAtLocation(bonfire_sign, Gravity.CENTER, 0, 0);
                    break;

                // Same as case 31 for share records; flag 33 makes the calendar use the share
                // title and hides the share shortcut.
                case 33:
                    List<SignInState> shareState = gson.fromJson(msg.obj.toString(),
                            new TypeToken<List<SignInState>>() {
                            }.getType());
                    List<Integer> shareDays = null;
                    try {
                        shareDays = getDays(shareState);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    initPopWindowCalendar(shareDays, 33,
                            shareState.get(shareState.size() - 1).getRecordScore() + "")
                            .showAtLocation(bonfire_share, Gravity.CENTER, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }
}
