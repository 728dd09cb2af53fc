/*
 * Shows the signed-in user's profile and membership state and handles the profile screen's
 * buttons. initViews sets up the top bar, registers the launcher for the membership screen, and
 * fills both sections from UserManager's current user. btnClick sends taps to password change,
 * membership purchase, logout or account deletion. Deletion goes through a confirm dialog and then
 * a form POST whose reply code picks between a failure toast and the same logout-and-notify path
 * the logout button uses. All views are reached through a lazily built id cache.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrator.doctor.exam.R;
import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.base.BaseActivity;
import com.ixrator.doctor.exam.util.UserManager;
import com.ixrator.doctor.exam.util.VipTypeCodes;
import com.ixrator.doctor.exam.entity.AdConfigModel;
import com.ixrator.doctor.exam.loginAndVip.model.User;
import com.ixrator.doctor.exam.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import java.util.HashMap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Maps boxed view ids to the views findCachedViewById returned; it stays null until the first
     * lookup creates it.
     */
    private HashMap viewCache;
    private ActivityResultLauncher<Intent> vipLauncher;

    /**
     * Shows a loading indicator, then posts the current user's credentials to the delete endpoint
     * and parses the reply as AdConfigModel; the success and error callbacks both hide the
     * indicator first, so it is not left on screen.
     */
    private final void deleteAccount() {
        showLoading("");
        RxHttpFormParam param = RxHttp.postForm("api/delAccount");
        User user = UserManager.getInstance().getCurUser();
        param.add("username", user.getUsername());
        param.add("appid", "YOUR_APP_ID");
        param.add("password", user.getPassword());
        // RxLife.toMain delivers the callbacks on the main thread, bound to this activity, which
        // is what lets them show toasts and call finish.
        param.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel apiModel) {
                UserActivity.this.hideLoading();
                // Any code other than 200 counts as failure: the user stays signed in and the
                // screen stays open for a retry.
                if (apiModel.getCode() != 200) {
                    Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Logs out locally before posting UserEvent, so a subscriber that reads
                // UserManager already sees the signed-out state; the screen then closes.
                UserManager.getInstance().logout();
                EventBus.getDefault().post(new UserEvent());
                Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                UserActivity.this.finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // Network or parse errors end with the same failure toast as a non-200 reply.
                UserActivity.this.hideLoading();
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cancel action only dismisses; the confirm action dismisses first and then calls
     * deleteAccount, so the dialog is gone before the loading indicator appears.
     */
    private final void showDeleteAccountDialog() {
        QMUIDialog.MessageDialogBuilder dialog = new QMUIDialog.MessageDialogBuilder(this.context);
        dialog.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        dialog.addAction("取消", DismissListener.instance);
        dialog.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog actionDialog, int index) {
                actionDialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        });
        dialog.show();
    }

    /**
     * A login type of exactly "1" puts the username in both fields and shows the change-password
     * entry; any other value, null included, shows the nickname and hides that entry.
     */
    private final void updateUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        if ("1".equals(user.getLoginType())) {
            ((TextView) findCachedViewById(ViewIds.username)).setText(user.getUsername());
            ((TextView) findCachedViewById(ViewIds.nick)).setText(user.getUsername());
            findCachedViewById(ViewIds.changePassword).setVisibility(View.VISIBLE);
            return;
        }
        ((TextView) findCachedViewById(ViewIds.username)).setText(user.getNickName());
        ((TextView) findCachedViewById(ViewIds.nick)).setText(user.getNickName());
        findCachedViewById(ViewIds.changePassword).setVisibility(View.GONE);
    }

    /**
     * Non-VIP users get the purchase entry and fixed placeholder texts; VIP users get the type
     * name from VipTypeCodes and an expiry built from the type and day fields.
     */
    private final void updateVipInfo() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            findCachedViewById(ViewIds.continueVip).setVisibility(View.GONE);
            ((TextView) findCachedViewById(ViewIds.vipState)).setText("已开通会员");
            ((TextView) findCachedViewById(ViewIds.vipType)).setText(VipTypeCodes.getVipTypeName(user.getVipType()));
            // Type "0" shows a fixed long-term label and returns early, leaving limitDayLayout's
            // visibility unchanged.
            if ("0".equals(user.getVipType())) {
                ((TextView) findCachedViewById(ViewIds.vipAvailableDays)).setText("长期");
                return;
            }
            // For other VIP types, a null or empty day string hides the whole day row instead of
            // showing a blank value.
            if (TextUtils.isEmpty(user.getVipDay())) {
                findCachedViewById(ViewIds.limitDayLayout).setVisibility(View.GONE);
                return;
            } else {
                findCachedViewById(ViewIds.limitDayLayout).setVisibility(View.VISIBLE);
                ((TextView) findCachedViewById(ViewIds.vipAvailableDays)).setText(user.getVipDay());
                return;
            }
        }
        findCachedViewById(ViewIds.continueVip).setVisibility(View.VISIBLE);
        ((TextView) findCachedViewById(ViewIds.vipState)).setText("未开通会员");
        ((TextView) findCachedViewById(ViewIds.vipType)).setText("普通用户");
        ((TextView) findCachedViewById(ViewIds.vipAvailableDays)).setText("0");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // Registered during setup, before btnClick can call launch; AndroidX requires registration
        // before the activity reaches STARTED.
        vipLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // VIP info is refreshed only when VipActivity reports success.
                if (result.getResultCode() == RESULT_OK) {
                    UserActivity.this.updateVipInfo();
                }
            }
        });
        // Both sections are filled once here; later, only the VIP section refreshes, through the
        // launcher callback.
        updateUserInfo();
        updateVipInfo();
    }

    // Looks up views by id once and caches them.
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null from findViewById is cached too but reads back as null, so an id with no view is
        // looked up again on every call.
        if (view == null) {
            View foundView = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), foundView);
            return foundView;
        }
        return view;
    }

    /**
     * Matches the tapped view by identity against the cached view for each id; a view that matches
     * none of them does nothing.
     */
    public final void btnClick(View view) {
        if (view == findCachedViewById(ViewIds.changePassword)) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
            return;
        }
        if (view == findCachedViewById(ViewIds.continueVip)) {
            // Goes through vipLauncher instead of a plain start, so the returned result can
            // trigger updateVipInfo.
            vipLauncher.launch(new Intent(this, VipActivity.class));
            return;
        }
        if (view == findCachedViewById(ViewIds.logout)) {
            // Same logout, UserEvent and finish sequence as a successful deletion, with no server
            // call.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (view == findCachedViewById(ViewIds.cancelAccount)) {
            showDeleteAccountDialog();
        }
    }
}
