/*
 * Registration screen that offers two paths. The account path checks the account, password and
 * confirmation fields locally, then posts them to the register endpoint. The WeChat path swaps an
 * auth code for an access token, fetches the user's info, and registers with the openid; if the
 * server says the account already exists (code 1), it logs in with the openid instead. All clicks
 * go through onItemBtnClick, which compares the clicked view with views from findViewCached. Every
 * success path saves the returned user with the encrypted password, posts a UserEvent, opens
 * VipActivity when isBuy is set and the user is not a VIP, and then finishes.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixrator.doctor.exam.App;
import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.activity.PrivacyActivity;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.ixrator.doctor.exam.util.CryptoUtil;
import com.ixrator.doctor.exam.util.UserManager;
import com.ixrator.doctor.exam.util.WechatAuth;
import com.ixrator.doctor.exam.loginAndVip.model.ApiModel;
import com.ixrator.doctor.exam.loginAndVip.model.User;
import com.ixrator.doctor.exam.loginAndVip.model.UserEvent;
import com.ixrator.doctor.exam.loginAndVip.wechatpay.WechatLoginModel;
import com.ixrator.doctor.exam.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import com.ixrator.doctor.exam.entity.ApiConfig;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import kotlin.Pair;
import kotlin.TuplesKt;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

/**
 * 注册页面
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Set from the "isBuy" intent extra at the end of initViews. It decides whether a successful
     * sign-up or login for a user with isVip 0 also opens VipActivity, and it is passed on to the
     * password-login screen.
     */
    private boolean isBuy;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        // If the password-login screen returns RESULT_OK, this screen finishes as well. Any other
        // result, such as backing out, leaves registration open.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                finish();
            }
        });
        Button btn = ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        btn.setTextColor(Color.parseColor("#212832"));
        btn.setOnClickListener(v -> {
            // isBuy is read when the button is clicked, not when the listener is made, so the
            // value loaded later in initViews is the one passed on.
            launcher.launch(LoginActivity.Companion.newIntent(RegisterActivity.this, isBuy));
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBottomDividerAlpha(0);
        // Registers the app id with the WeChat SDK when the screen is built. startWechatAuth
        // registers again through WechatAuth before each login.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            .registerApp("YOUR_WECHAT_APP_ID");
        // Defaults to false when the screen was started without the extra.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // Checks run in a fixed order, and the first failure shows its warning anchored at
        // agreeLayout and stops. For example, the account "abc" fails the length check, so the
        // password fields are never read.
        String account = ((EditText) findViewCached(ViewIds.etAccount)).getText().toString();
        if (account.isEmpty()) {
            showWarning(findViewCached(ViewIds.agreeLayout), "请输入账号");
            return;
        }
        // Length counts characters with no trimming, so "ab cd " (6 characters) passes.
        if (account.length() < 6) {
            showWarning(findViewCached(ViewIds.agreeLayout), "账号的长度不能少于6个字符");
            return;
        }
        String password = ((EditText) findViewCached(ViewIds.etPassword)).getText().toString();
        if (password.isEmpty()) {
            showWarning(findViewCached(ViewIds.agreeLayout), "请输入密码");
            return;
        }

        if (password.length() < 6) {
            showWarning(findViewCached(ViewIds.agreeLayout), "密码的长度不能少于6个字符");
            return;
        }
        String confirmPassword = ((EditText) findViewCached(ViewIds.etPassword1)).getText().toString();
        // Exact String.equals comparison with no trimming, so a trailing space in only one field
        // counts as a mismatch.
        if (!password.equals(confirmPassword)) {
            showWarning(findViewCached(ViewIds.agreeLayout), "密码不一致");
            return;
        }
        // Whether the agreement box is ticked is kept in the ImageView's selected state, which
        // onItemBtnClick toggles.
        ImageView agree = (ImageView) findViewCached(ViewIds.agree);
        assert agree != null;
        if (!agree.isSelected()) {
            showWarning(findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        // Only reached when every check passes. registerAccount shows its own loading dialog.
        registerAccount(account, password);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Static shortcut to Companion.launchActivity, which does nothing for a null context.
     */
    public static void launch(Context context, boolean isBuy) {
        companion.launchActivity(context, isBuy);
    }

    /**
     * Single click handler. Each branch compares v by identity with the cached view for one id, so
     * v must be the same view instance that findViewCached returns.
     */
    public void onItemBtnClick(@NotNull View v) {
        // 密码显示隐藏
        if (v == findViewCached(ViewIds.passwordOp)) {
            // The button's selected state doubles as the visibility flag: selected shows plain
            // text through HideReturnsTransformationMethod, unselected masks it. The setSelection
            // call that follows keeps the cursor at the end after the transformation changes.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findViewCached(ViewIds.etPassword)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findViewCached(ViewIds.etPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findViewCached(ViewIds.etPassword)).setSelection(((EditText) findViewCached(ViewIds.etPassword)).length());
        }

        // 确认密码显示隐藏
        if (v == findViewCached(ViewIds.password1Op)) {
            // Separate toggle for the confirmation field, so the two fields can be shown or hidden
            // independently.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findViewCached(ViewIds.etPassword1)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findViewCached(ViewIds.etPassword1)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findViewCached(ViewIds.etPassword1)).setSelection(((EditText) findViewCached(ViewIds.etPassword1)).length());
        }
        // 注册按钮
        if (v == findViewCached(ViewIds.submitButton)) {
            // Runs local validation, which may end with a network registration.
            submitRegister();
        }
        // 微信登录
        if (v == findViewCached(ViewIds.wechatButton)) {
            // Starts the WeChat flow, which has its own agreement check.
            startWechatAuth();
        }
        // 用户协议勾选
        if (v == findViewCached(ViewIds.agreeLayout)) {
            ((ImageView) findViewCached(ViewIds.agree)).setSelected(!((ImageView) findViewCached(ViewIds.agree)).isSelected());
            ((ImageView) findViewCached(ViewIds.agree)).setImageResource(
                ((ImageView) findViewCached(ViewIds.agree)).isSelected() ?
                    R.mipmap.login_checkbox_sel :
                    R.mipmap.login_checkbox_nor
            );
        }
        // Index 0 opens the user agreement page.
        if (v == findViewCached(ViewIds.userAgreement)) {
            PrivacyActivity.companion.launch(this, 0);
        }
        // Index 1 opens the privacy policy page.
        if (v == findViewCached(ViewIds.privacyPolicy)) {
            PrivacyActivity.companion.launch(this, 1);
        }
    }

    /**
     * The WeChat path needs the agreement box ticked, just like account registration, and shows
     * the same warning otherwise.
     */
    private void startWechatAuth() {
        if (!((ImageView) findViewCached(ViewIds.agree)).isSelected()) {
            showWarning(findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        // No loading dialog is up yet, so the fail and cancel callbacks below only show a toast.
        WechatAuth.register(this, "YOUR_WECHAT_APP_ID");
        WechatAuth.getInstance().login(new WechatAuth.WechatAuthListener() {
            @Override
            public void onSuccess(String code) {
                // The authorization code starts the chain of token request, user-info request and
                // then registration.
                requestWechatToken(code);
            }

            @Override
            public void onFail() {
                Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 用code换取微信access_token
     */
    private void requestWechatToken(String code) {
        // The placeholders are filled in order: app id, app secret, then the code. The loading
        // dialog shown here stays up through fetchWechatUserInfo and registerWithWechat, and each
        // final branch of that chain dismisses it.
        String format = ApiConfig.wechatApiUrl + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        showLoading("正在登录...");
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so callbacks can touch views.
        RxHttp.get(String.format(format, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code))
            .asClass(WechatLoginModel.class)
            .to(RxLife.toMain(this))
            .subscribe(
                response -> {
                    // The openid and token from this reply feed the user-info request.
                    fetchWechatUserInfo(response.openid, response.access_token);
                }, throwable -> {
                    dismissLoading();
                    Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                }
            );
    }

    /**
     * 获取微信用户信息
     */
    private void fetchWechatUserInfo(String openid, String token) {
        // Argument order is token then openid, matching the access_token and openid placeholders.
        String format = ApiConfig.wechatApiUrl + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";
        RxHttp.get(String.format(format, token, openid))
            .asClass(WechatUserInfo.class)
            .to(RxLife.toMain(this))
            .subscribe(
                response -> {
                    // WeChat can report an error inside a successful HTTP reply. A non-empty
                    // errcode ends the chain here, so the loading dialog must be dismissed in this
                    // branch.
                    if (!TextUtils.isEmpty(response.errcode)) {
                        Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        return;
                    }
                    registerWithWechat(response);
                }, throwable -> {
                    dismissLoading();
                    Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                }
            );
    }

    /**
     * 微信注册
     */
    private void registerWithWechat(WechatUserInfo userInfo) {
        // The openid serves as both username and password, and its encrypted form is what gets
        // stored on success. loginType "2" marks a WeChat sign-up, against "1" in registerAccount,
        // and only this path sends a nickname.
        String encrypt = CryptoUtil.encrypt(userInfo.openid);
        RxHttpFormParam post = RxHttp.postForm("api/doRegister");
        post.add("appid", "YOUR_API_APP_ID");
        post.add("username", userInfo.openid);
        post.add("pwd", encrypt);
        post.add("loginType", "2");
        post.add("nickName", userInfo.nickname);
        post.add("packageName", App.getInstance().getPackageName());
        post
            .asClass(ApiModel.class)
            .to(RxLife.toMain(this))
            .subscribe(
                response -> {
                    // On code 200 the loading dialog is dismissed only inside this branch, because
                    // the code 1 branch keeps it up for loginWithAccount.
                    if (response.getCode() == 200) {
                        dismissLoading();
                        Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                        User user = response.getObj();
                        user.setPassword(encrypt);
                        UserManager.getInstance().saveUser(user);
                        EventBus.getDefault().post(new UserEvent());
                        if (isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
                        }
                        finish();
                        return;
                    }
                    // Code 1 means the openid is already registered. The flow logs in with the
                    // openid as both account and password, and loginWithAccount dismisses the
                    // loading dialog when its reply arrives.
                    if (response.getCode() == 1) {
                        loginWithAccount(userInfo.openid, userInfo.openid);
                        return;
                    }
                    dismissLoading();
                    // The server's message is shown when there is one, otherwise a generic network
                    // message.
                    if (TextUtils.isEmpty(response.getMsg())) {
                        showTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        showTip(findViewCached(ViewIds.agreeLayout), response.getMsg());
                    }
                }, throwable -> {
                    dismissLoading();
                    showTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                }
            );
    }

    /**
     * 注册
     */
    private void registerAccount(String account, String password) {
        // The loading dialog is shown before the request. Both callbacks dismiss it first, so
        // every outcome clears it.
        showLoading("请稍后...");
        String encrypt = CryptoUtil.encrypt(password);
        RxHttpFormParam post = RxHttp.postForm("api/doRegister");
        post.add("appid", "YOUR_API_APP_ID");
        post.add("username", account);
        post.add("pwd", encrypt);
        // Account sign-up: loginType "1" and no nickname, unlike the WeChat variant.
        post.add("loginType", "1");
        post.add("packageName", App.getInstance().getPackageName());
        post
            .asClass(ApiModel.class)
            .to(RxLife.toMain(this))
            .subscribe(
                response -> {
                    dismissLoading();
                    // On code 200 the user is saved with the encrypted password, not the typed
                    // one.
                    if (response.getCode() == 200) {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                        User user = response.getObj();
                        user.setPassword(encrypt);
                        UserManager.getInstance().saveUser(user);
                        EventBus.getDefault().post(new UserEvent());
                        if (isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
                        }
                        finish();
                        return;
                    }
                    // Code 1 means the account name is taken. Unlike the WeChat path, there is no
                    // automatic login; the user only sees a tip.
                    if (response.getCode() == 1) {
                        showTip(findViewCached(ViewIds.agreeLayout), "账号已存在");
                        return;
                    }
                    // Any other code shows the server's message, or the generic network text if
                    // that message is empty.
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        showTip(findViewCached(ViewIds.agreeLayout), response.getMsg());
                    } else {
                        showTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                    }
                }, throwable -> {
                    dismissLoading();
                    showTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                }
            );
    }

    /**
     * 平台账号密码登录
     */
    private void loginWithAccount(String account, String password) {
        // Called only from registerWithWechat's code 1 branch. It shows no loading dialog of its
        // own and dismisses the one that is still open. Unlike registration, it sends no loginType
        // or packageName.
        String encrypt = CryptoUtil.encrypt(password);
        RxHttpFormParam post = RxHttp.postForm("api/dologin");
        post.add("appid", "YOUR_API_APP_ID");
        post.add("username", account);
        post.add("pwd", encrypt);
        post
            .asClass(ApiModel.class)
            .to(RxLife.toMain(this))
            .subscribe(
                response -> {
                    dismissLoading();
                    // Same success handling as registration: save the user, post the event, open
                    // the VIP screen if needed, and finish.
                    if (response.getCode() == 200) {
                        Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                        User user = response.getObj();
                        user.setPassword(encrypt);
                        UserManager.getInstance().saveUser(user);
                        EventBus.getDefault().post(new UserEvent());
                        if (isBuy && user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
                        }
                        finish();
                    } else {
                        // A rejected login stays on this screen and shows the server message, or
                        // the generic text if the message is empty.
                        if (TextUtils.isEmpty(response.getMsg())) {
                            showTip(findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                        } else {
                            showTip(findViewCached(ViewIds.agreeLayout), response.getMsg());
                        }
                    }
                }, throwable -> {
                    // A transport failure here shows "登录失败" rather than the network-error text
                    // used by the register calls.
                    dismissLoading();
                    showTip(findViewCached(ViewIds.agreeLayout), "登录失败");
                }
            );
    }

    /**
     * The single Companion instance, used by launch() and by other classes to open this screen.
     */
    public static final Companion companion = new Companion();

    /**
     * Maps a view id (boxed int) to the view found for it, so repeated findViewCached calls skip
     * findViewById. It is created on first use.
     */
    private HashMap viewCache;

    /**
     * 按id查找视图并缓存
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // If findViewById returned null earlier, that null was stored, so get returns null again
        // and the lookup is retried on every call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The private constructor leaves companion as the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * 注册页面
         * isBuy：登录成功后若用户不是会员则跳入会员中心
         */
        public final void launchActivity(Context context, boolean isBuy) {
            // A null context is ignored silently. The extra set here is read back as "isBuy" in
            // initViews.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }
        }
    }

}
