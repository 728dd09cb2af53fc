/*
 * Shows three VIP plans, takes a WeChat payment for the selected one, and then records the
 * membership on the server. On start it fetches the plan list, and when exactly three plans arrive
 * it fills the name and price views. The selected plan is kept as its product-name string in
 * curVipType. Paying looks up that plan's price, makes an order number and starts a WeChat unified
 * order whose result returns through WechatPayCallback and WechatPayResultTask. Success leads to
 * requestUpdateVip, whose two callbacks share retryCount and end in finishVipPurchase.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.doctor.exam.App;
import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.activity.PrivacyActivity;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.util.UserManager;
import com.ixrator.doctor.exam.util.VipTypeCodes;
import com.ixrator.doctor.exam.loginAndVip.model.ApiModel;
import com.ixrator.doctor.exam.loginAndVip.model.User;
import com.ixrator.doctor.exam.loginAndVip.model.VipConfigModel;
import com.ixrator.doctor.exam.loginAndVip.model.VipGoodsModel;
import com.ixrator.doctor.exam.loginAndVip.wechatpay.WechatModel;
import com.ixrator.doctor.exam.loginAndVip.wechatpay.WechatPayTools;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
   /**
    * Plans from the last successful price query, replaced wholesale on each load; searched by
    * product name both when paying and when filling the views.
    */
   private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();

    /**
     * Product name of the selected plan. It must equal a VipGoodsModel product name for
     * getCurrentVipPrice to find a price, and VipTypeCodes maps it to the code sent to the server.
     */
    private String curVipType;

    /**
     * Remaining retries for the VIP update; reset to 3 in startWechatPay and decremented by both
     * update callbacks, so one payment causes at most four update requests.
     */
    private int retryCount = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        QMUITopBarLayout mTopbar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
        mTopbar.setBottomDividerAlpha(0);
        // Going back closes the screen without setting a result.
        mTopbar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());

        // The default selection matches vipLayout1, which is marked selected just below;
        // refreshPriceDisplay labels the pay button from this value.
        curVipType = "永久会员";
        LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
        vipLayout1.setSelected(true);
        TextView originalPrice1 = (TextView) findViewCached(ViewIds.originalPrice1);
        // Strike-through is ORed into the existing paint flags so each original-price label keeps
        // its other flags.
        originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice2 = (TextView) findViewCached(ViewIds.originalPrice2);
        originalPrice2.setPaintFlags(originalPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice3 = (TextView) findViewCached(ViewIds.originalPrice3);
        originalPrice3.setPaintFlags(originalPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Loading starts after the views are set up, because its callback writes prices into them.
        loadVipList();
    }

    /**
     * Keyed by boxed view id; entries live as long as the activity.
     */
    private final HashMap viewCache = new HashMap();

    /**
     * Looks a view up once and returns the cached View on later calls. A null from findViewById is
     * stored too, but get then returns null again, so a missing id is looked up anew on each call.
     */
    public View findViewCached(int id) {
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id,view);
        }
        return view;
    }

    // The base class helpers are protected; the callback classes reach them and the state through these.
    String getCurVipType() {
        return curVipType;
    }

    int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    protected void dismissLoading() {
        hideLoading();
    }

    void showError(View view, String message) {
        showErrorTip(view, message);
    }

    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {

        if (view.equals(findViewCached(ViewIds.vipLayout1))) {
            curVipType = "永久会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            // The button reuses the price label's text: the '¥'-prefixed price written by
            // refreshPriceDisplay, or the layout's own text if prices have not loaded.
            openVip.setText(((TextView) findViewCached(ViewIds.price1)).getText() + "  开通VIP");
            LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            vipLayout1.setSelected(true);
            LinearLayout vipLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            vipLayout2.setSelected(false);
            LinearLayout vipLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            vipLayout3.setSelected(false);

            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(findViewCached(ViewIds.vipLayout2))) {
            curVipType = "年度会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            openVip.setText(((TextView) findViewCached(ViewIds.price2)).getText() + "  开通VIP");
            LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            vipLayout1.setSelected(false);
            LinearLayout vipLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            vipLayout2.setSelected(true);
            LinearLayout vipLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            vipLayout3.setSelected(false);

            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(findViewCached(ViewIds.vipLayout3))) {
            curVipType = "月度会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            openVip.setText(((TextView) findViewCached(ViewIds.price3)).getText() + "  开通VIP");
            LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            vipLayout1.setSelected(false);
            LinearLayout vipLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            vipLayout2.setSelected(false);
            LinearLayout vipLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            vipLayout3.setSelected(true);

            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view.equals(findViewCached(ViewIds.openVip))) {
            // Existing members are stopped before any order is created.
            if (UserManager.getInstance().isVip()) {
                showNormalTip(findViewCached(ViewIds.topBar), "您已经是会员了");
                return;
            }
            String currentPrice = getCurrentVipPrice();
            // A null or empty price means the list has not loaded or holds no plan named like
            // curVipType.
            if (currentPrice != null && !currentPrice.isEmpty()) {
                // The price must be a whole-number string; it is multiplied by 100 before paying,
                // so "30" becomes 3000. A value such as "9.9" makes parseInt throw
                // NumberFormatException.
                int price = Integer.parseInt(currentPrice);
                startWechatPay(price * 100);
            } else {
                showErrorTip(findViewCached(ViewIds.topBar), "会员数据加载失败");
                return;
            }
        } else if (view.equals(findViewCached(ViewIds.policy))) {
            PrivacyActivity.start(this, 2);
        }
    }

    /**
     * Linear search of vipList by product name. Returns the first match's price string, or null
     * when the list is empty or nothing matches curVipType.
     */
    private String getCurrentVipPrice() {
        int size = vipList.size();
        for(int i= 0; i < size; ++i)  {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            if (curVipType.equals(vipGoodsModel.getProductName())) {
                return vipGoodsModel.getProductPrice();
            }
        }
        return null;
    }

    private void loadVipList() {
        showLoading("请稍后...");

        RxHttpFormParam request = RxHttp.postForm("api/queryVipPriceByKey");
        request.add("key", "YOUR_WECHAT_APP_ID");
        // RxLife.toMain delivers the reply on the main thread, tied to this activity's lifecycle,
        // so the callbacks can touch views.
        request.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel model) {
                if (model.getCode() == 200) {
                    Collection<VipGoodsModel> goods = model.getObj();
                    if (!goods.isEmpty()) {
                        vipList.clear();
                        vipList.addAll(goods);
                        // The screen has exactly three plan slots, so any other count is treated
                        // like a failed load and offers a retry.
                        if (vipList.size() == 3) {
                            refreshPriceDisplay();
                        } else {
                            buildRetryDialog();
                        }
                    } else {
                        buildRetryDialog();
                    }
                    hideLoading();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                hideLoading();
                buildRetryDialog();
            }
        });
    }


    /**
     * Reports the paid order to the server with the current user's credentials and the plan code
     * derived from curVipType. It runs after payment and again from each retry task, each time
     * subscribing fresh callbacks that share retryCount through this activity.
     */
    void requestUpdateVip(String orderNo) {
        RxHttpFormParam update = RxHttp.postForm("api/updateVip");

        update.add("appid", "YOUR_APP_ID");
        String username = UserManager.getInstance().getCurUser().getUsername();
        update.add("username", username);

        String password = UserManager.getInstance().getCurUser().getPassword();
        update.add("psw", password);
        update.add("vipType", VipTypeCodes.getVipTypeCode(curVipType));
        update.add("orderNo", orderNo);

        update.asClass(ApiModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new UpdateVipSuccessCallback(this, orderNo), new UpdateVipErrorCallback(this, orderNo));
    }

    private String generateOrderNo() {
        // Math.random() lies in [0,1), so 1 + 9r lies in [1,10); times 1000 and truncated, this
        // gives 1000 to 9999. For example, r = 0.5 gives 5500.
        int digit4 = (int) ((Math.random() * 9 + 1) * 1000);
        // Produces a value shaped like <millis>_5500_<channel>, with the channel read from string
        // resources.
        return System.currentTimeMillis() + "_" + digit4 +"_" + getString(R.string.channel);
    }

    /**
     * Returns this app's package name read back through PackageInfo, or null if the lookup throws;
     * the value goes into the WeChat order model.
     */
    private String getAppPackageName() {
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            String packName = App.getInstance().getPackageName();

            PackageInfo pi = packageManager.getPackageInfo(packName, 0);

            return pi.packageName;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must either leave the screen or start a fresh
     * loadVipList.
     */
    private void buildRetryDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);

        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);

        builder.addAction("退出", (dialog,index) -> {
            dialog.dismiss();
            finish();
        });
        builder.addAction(0,"重试", QMUIDialogAction.ACTION_PROP_POSITIVE,(dialog,index) -> {
            dialog.dismiss();
            loadVipList();
        });
        builder.create(R.style.QMUI_Dialog).show();
    }


    /**
     * price arrives already multiplied by 100. The switch builds the order description from the
     * selected plan's name label plus the app name. A curVipType outside the three cases leaves
     * model null and closes the screen.
     */
    private void startWechatPay(int price) {
        String orderNo = generateOrderNo();
        if (TextUtils.isEmpty(orderNo)){
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            WechatModel model = null;
            switch (curVipType) {
                case "永久会员":
                    String vipDesc = ((TextView) findViewCached(ViewIds.name1)).getText() + "-" + this.getString(R.string.app_name);
                    model = new WechatModel(orderNo, String.valueOf(price), vipDesc, getAppPackageName(), "https://www.baidu.com/");
                    break;
                case "年度会员":
                    vipDesc = ((TextView) findViewCached(ViewIds.name2)).getText() + "-" + this.getString(R.string.app_name);
                    model = new WechatModel(orderNo, String.valueOf(price), vipDesc, getAppPackageName(), "https://www.baidu.com/");
                    break;
                case "月度会员":
                    vipDesc = ((TextView) findViewCached(ViewIds.name3)).getText() + "-" + this.getString(R.string.app_name);
                    model = new WechatModel(orderNo, String.valueOf(price), vipDesc, getAppPackageName(), "https://www.baidu.com/");
                    break;
            }
            if (model == null) {
                finish();
                Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            } else {
                showLoading("正在支付，请稍后...");
                // The budget is reset per payment so earlier update attempts do not use up this
                // order's retries.
                retryCount = 3;
                // The payment result returns through WechatPayCallback, which carries the same
                // order number that requestUpdateVip later sends.
                WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_MCH_ID", "YOUR_WECHAT_PAY_API_KEY", model, new WechatPayCallback(this, orderNo));
            }
        }
    }

    /**
     * End point of both update callbacks: the given user replaces the current one, and ads are
     * switched off through the static AdConfig flag. RESULT_OK then tells the caller the flow
     * finished before the activity closes.
     */
    void finishVipPurchase(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();

        UserManager.getInstance().setCurUser(user);
        AdConfig.adsEnabled = false;
        setResult(Activity.RESULT_OK);

        finish();
    }

    @SuppressLint("SetTextI18n")
    private void refreshPriceDisplay() {
        int size = vipList.size();
        for (int i = 0; i < size; ++i) {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            String productName = vipGoodsModel.getProductName();
            // A switch on a null String throws NullPointerException, hence the check.
            if (productName != null) {
                switch (productName) {
                    case "永久会员":
                        ((TextView)findViewCached(ViewIds.name1)).setText(vipGoodsModel.getProductName());
                        ((TextView)findViewCached(ViewIds.price1)).setText("¥" + vipGoodsModel.getProductPrice());
                        ((TextView)findViewCached(ViewIds.originalPrice1)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                        break;
                    case "年度会员":
                        ((TextView)findViewCached(ViewIds.name2)).setText(vipGoodsModel.getProductName());
                        ((TextView)findViewCached(ViewIds.price2)).setText("¥" + vipGoodsModel.getProductPrice());
                        ((TextView)findViewCached(ViewIds.originalPrice2)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                        break;
                    case "月度会员":
                        ((TextView)findViewCached(ViewIds.name3)).setText(vipGoodsModel.getProductName());
                        ((TextView)findViewCached(ViewIds.price3)).setText("¥" + vipGoodsModel.getProductPrice());
                        ((TextView)findViewCached(ViewIds.originalPrice3)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                        break;
                }
            }
        }

        switch (curVipType) {
            case "永久会员":
                ((TextView)findViewCached(ViewIds.openVip)).setText(((TextView)findViewCached(ViewIds.price1)).getText() + "  开通VIP");
                break;
            case "年度会员":
                ((TextView)findViewCached(ViewIds.openVip)).setText(((TextView)findViewCached(ViewIds.price2)).getText() + "  开通VIP");
                break;
            case "月度会员":
                ((TextView)findViewCached(ViewIds.openVip)).setText(((TextView)findViewCached(ViewIds.price3)).getText() + "  开通VIP");
                break;
        }
    }

}
