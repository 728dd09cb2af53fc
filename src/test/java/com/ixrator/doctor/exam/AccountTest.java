/*
 * Drives the account and VIP screens under Robolectric against a StandInServer started for each
 * test, and after each flow checks both the server's stored accounts and the locally saved user.
 * The account helper puts the same record on the server and in UserManager, so a screen opens as a
 * logged-in user with no login step. WeChat is never reached: pay first waits for the app's
 * not-installed tip, and pay and answerAuth then hand a built response straight to the onResp of
 * the WeChat entry activities, as WeChat itself would. Dialog text is read through tip, which
 * idles the main looper first.
 */
package com.ixrator.doctor.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrator.doctor.exam.activity.PrivacyActivity;
import com.ixrator.doctor.exam.ad.AdConfig;
import com.ixrator.doctor.exam.loginAndVip.model.User;
import com.ixrator.doctor.exam.loginAndVip.ui.ChangePasswordActivity;
import com.ixrator.doctor.exam.loginAndVip.ui.RegisterActivity;
import com.ixrator.doctor.exam.loginAndVip.ui.UserActivity;
import com.ixrator.doctor.exam.loginAndVip.ui.VipActivity;
import com.ixrator.doctor.exam.util.CryptoUtil;
import com.ixrator.doctor.exam.util.UserManager;
import com.ixrator.doctor.exam.wxapi.WXEntryActivity;
import com.ixrator.doctor.exam.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Reset before each test because the purchase tests expect a successful payment to turn
        // this flag off, and the cancelled-payment test expects it still on.
        AdConfig.adsEnabled = true;
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerThenLogIn() {
        // setup() runs the activity through create, start and resume, so the form's views exist
        // before fill.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(reg, "tester1", "secret1", "secret1");
        // Ticking the agreement first keeps the submit from stopping at the agreement check, which
        // registerChecksFieldsInOrder shows is the last local check.
        reg.findViewById(R.id.agreeLayout).performClick();
        reg.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server holds the encrypted password, so the comparison is with CryptoUtil.encrypt of
        // the typed one; registering by password stores loginType "1", where WeChat sign-up stores
        // "2".
        assertEquals(CryptoUtil.encrypt("secret1"), server.accounts.get("tester1").get("password"));
        assertEquals("1", server.accounts.get("tester1").get("loginType"));
        assertEquals("tester1", user().getUsername());

        // Logging out first lets the second half prove that login, not the registration just done,
        // sets the current user.
        UserManager.getInstance().logout();
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        again.findViewById(R.id.top_bar_right_text).performClick();
        // The screen opened from the register screen's top-bar text is used as the login form.
        Activity login = TestSupport.follow(again);
        ((EditText) login.findViewById(R.id.etAccount)).setText("tester1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(CryptoUtil.encrypt("secret1"), user().getPassword());
        // Delivering the login's RESULT_OK back to the register screen checks that the register
        // screen closes once login succeeds.
        shadowOf(again).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void wechatLoginRegistersThenLogsInExistingAccount() {
        RegisterActivity reg = wechatLogin();
        // The failure toast is expected before any auth reply, since the tap alone cannot complete
        // a WeChat login here.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        answerAuth();
        TestSupport.waitFor(reg::isFinishing);
        Map<String, Object> account = server.accounts.get("oid_abc");
        assertEquals("2", account.get("loginType"));
        assertEquals(CryptoUtil.encrypt("oid_abc"), account.get("password"));
        assertEquals("微信用户_abc", user().getNickName());

        UserManager.getInstance().logout();
        // Changing the stored nickname lets the second login prove that it loads the existing
        // account instead of creating one with the default nickname.
        account.put("nickName", "老用户");
        RegisterActivity again = wechatLogin();
        answerAuth();
        TestSupport.waitFor(again::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老用户", user().getNickName());
    }

    @Test
    public void userCentreLogsOutAndDeletesAccount() {
        // A password account with no VIP, so the centre shows the username and the not-member
        // state.
        account("1", 0, "", "");
        UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("tester", text(page, R.id.username));
        assertEquals("未开通会员", text(page, R.id.vipState));
        page.findViewById(R.id.changePassword).performClick();
        // Only the started intent is checked; the change-password screen itself is never built
        // here.
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.logout).performClick();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(user());
        assertTrue(page.isFinishing());

        // Logout cleared the local user, so it is seeded again before the deletion half.
        account("1", 0, "", "");
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        again.findViewById(R.id.cancelAccount).performClick();
        // The confirm dialog's button is found by its text, since the test has no other handle on
        // it.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销");
        TestSupport.waitFor(again::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.accounts.containsKey("tester"));
        assertNull(user());
    }

    @Test
    public void changePasswordNeedsTheOldOneThenUpdatesBoth() {
        account("1", 0, "", "");
        ChangePasswordActivity page = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etOldPassword)).setText("wrong1");
        ((EditText) page.findViewById(R.id.etPassword)).setText("newpass");
        page.findViewById(R.id.submitButton).performClick();
        // A wrong old password shows a dialog tip and leaves the screen open; waitFor polls
        // because the answer arrives asynchronously.
        TestSupport.waitFor(() -> tip().equals("原密码错误"));
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.etOldPassword)).setText("secret");
        page.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals(CryptoUtil.encrypt("newpass"), server.accounts.get("tester").get("password"));
        assertEquals(CryptoUtil.encrypt("newpass"), user().getPassword());
    }

    @Test
    public void renewOpensVipAndRefreshesOnOk() {
        account("1", 0, "", "");
        UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        page.findViewById(R.id.continueVip).performClick();
        // The VIP screen is started for a result, so the centre can refresh when it comes back.
        Intent vip = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());

        // The account becomes a permanent VIP before the result arrives, so the labels read
        // afterwards can only come from a refresh: vipType "0" shows as a permanent member with
        // long-term days, and the renew button is hidden.
        account("1", 1, "0", "");
        shadowOf(page).receiveResult(vip, Activity.RESULT_OK, null);
        assertEquals("已开通会员", text(page, R.id.vipState));
        assertEquals("永久会员", text(page, R.id.vipType));
        assertEquals("长期", text(page, R.id.vipAvailableDays));
        assertEquals(View.GONE, page.findViewById(R.id.continueVip).getVisibility());
    }

    @Test
    public void userCentreShowsNicknameAndDaysForWechatVip() {
        // loginType "2" makes the centre show the nickname instead of the username and hide
        // change-password; vipType "1" with vipDay "365" shows as a yearly member with 365 days.
        account("2", 1, "1", "365");
        UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("昵称tester", text(page, R.id.username));
        assertEquals(View.GONE, page.findViewById(R.id.changePassword).getVisibility());
        assertEquals("年度会员", text(page, R.id.vipType));
        assertEquals("365", text(page, R.id.vipAvailableDays));
    }

    @Test
    public void vipPurchasePaidThroughWechat() {
        account("1", 0, "", "");
        VipActivity vip = vipScreen();
        // The first plan is preselected at ¥68 with the ¥98 original price struck through;
        // choosing the second plan changes the button to ¥38.
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));
        assertEquals("¥98", text(vip, R.id.originalPrice2));
        assertTrue((((TextView) vip.findViewById(R.id.originalPrice2)).getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        vip.findViewById(R.id.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", text(vip, R.id.openVip));
        // errCode 0 is the success code in WXPayEntryActivity, so the purchase completes as
        // vipType "1" with 365 days, and the server record's isVip becomes 1.
        pay(vip, 0);
        TestSupport.waitFor(vip::isFinishing);
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertEquals("1", user().getVipType());
        assertEquals("365", user().getVipDay());
        assertEquals(1, server.accounts.get("tester").get("isVip"));
        assertFalse(AdConfig.adsEnabled);
    }

    @Test
    public void vipPaymentFailsWithoutWechat() {
        account("1", 0, "", "");
        VipActivity vip = vipScreen();
        // -2 is the cancel code, so the tip reads cancelled, the screen stays open and neither
        // copy of the account changes.
        pay(vip, -2);
        TestSupport.waitFor(() -> tip().contains("支付取消"));
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
        assertEquals(0, server.accounts.get("tester").get("isVip"));
        assertTrue(AdConfig.adsEnabled);
    }

    @Test
    public void registerChecksFieldsInOrder() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each submit shows only the first failing check, so the fields are filled one rule at a
        // time: empty account, a five-character account, empty password, a five-character
        // password, a confirmation differing only in letter case, then the unticked agreement.
        assertEquals("请输入账号", submit(reg));
        fill(reg, "abc12", "", "");
        assertEquals("账号的长度不能少于6个字符", submit(reg));
        fill(reg, "tester", "", "");
        assertEquals("请输入密码", submit(reg));
        fill(reg, "tester", "12345", "");
        assertEquals("密码的长度不能少于6个字符", submit(reg));
        fill(reg, "tester", "secret", "secreT");
        assertEquals("密码不一致", submit(reg));
        fill(reg, "tester", "secret", "secret");
        assertEquals("请阅读并勾选用户协议", submit(reg));
        // None of those failures reached the server.
        assertTrue(server.accounts.isEmpty());

        reg.findViewById(R.id.agreeLayout).performClick();
        assertTrue(reg.findViewById(R.id.agree).isSelected());
        // With the agreement ticked every local check passes, so creating "tester" on the server
        // beforehand forces the duplicate-account reply.
        server.accounts.put("tester", new HashMap<>());
        submit(reg);
        TestSupport.waitFor(() -> tip().equals("账号已存在"));
        assertFalse(reg.isFinishing());

        EditText password = reg.findViewById(R.id.etPassword);
        // Each tap on an eye button toggles its field between shown and masked text, and the two
        // fields toggle separately.
        reg.findViewById(R.id.passwordOp).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        reg.findViewById(R.id.passwordOp).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        reg.findViewById(R.id.password1Op).performClick();
        assertTrue(((EditText) reg.findViewById(R.id.etPassword1)).getTransformationMethod() instanceof HideReturnsTransformationMethod);

        reg.findViewById(R.id.userAgreement).performClick();
        // Both document links start the same kind of screen, told apart by the type extra: 0 for
        // the agreement and 1 for privacy.
        assertEquals(0, shadowOf(reg).getNextStartedActivity().getIntExtra("type", -1));
        reg.findViewById(R.id.privacyPolicy).performClick();
        Intent privacy = shadowOf(reg).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(1, privacy.getIntExtra("type", -1));
    }

    @Test
    public void failedVipUpdatesRetryThreeTimesThenStoreLocalVip() {
        account("1", 0, "", "");
        AtomicInteger updates = new AtomicInteger();
        // Every field lookup on this replacement record returns null and is counted, so the
        // server's update attempts can be tallied while the app still holds the locally seeded
        // user.
        server.accounts.put("tester", new HashMap<String, Object>() {
            @Override
            public Object get(Object key) {
                updates.incrementAndGet();
                return null;
            }
        });
        VipActivity vip = vipScreen();
        pay(vip, 0);
        TestSupport.waitFor(vip::isFinishing);
        // The test reads four counted lookups as the first update attempt plus three retries.
        assertEquals(4, updates.get());
        assertEquals(1, user().getIsVip());
        assertEquals("0", user().getVipType());
        // Once the retries give up, VIP is kept locally: the saved user JSON must carry the
        // failure flag and a value ending in _official.
        String saved = App.getInstance().getSharedPreferences("user", 0).getString("user", "");
        assertTrue(saved, saved.contains("\"openVipFaild\":true") && saved.contains("_official\""));
        assertFalse(AdConfig.adsEnabled);
    }

    @Test
    public void priceListOfOtherThanThreePlansOffersRetry() {
        // Removing the third price entry leaves a list the screen rejects, so it shows an error
        // dialog with exit and retry buttons.
        Map<String, String> monthly = server.vipPrices.remove(2);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TestSupport.waitFor(() -> tip().endsWith("会员数据加载失败 | 退出 | 重试"));

        // Putting the entry back and pressing retry must reload the prices, with the third plan at
        // ¥18.
        server.vipPrices.add(monthly);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试");
        TestSupport.waitFor(() -> text(vip, R.id.price3).equals("¥18"));
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));
    }

    @Test
    public void alreadyVipGetsTip() {
        account("1", 1, "0", "");
        VipActivity vip = vipScreen();
        // Already a permanent VIP, so tapping open shows a tip at once and the screen stays.
        vip.findViewById(R.id.openVip).performClick();
        assertEquals("您已经是会员了", tip());
        assertFalse(vip.isFinishing());
    }

    /**
     * Seeds one record on the server and the same fields as the logged-in local user, using a Gson
     * round trip to turn the map into a User; the HashMap copy keeps the record writable, since
     * Map.of gives an immutable map.
     */
    private void account(String loginType, int isVip, String vipType, String vipDay) {
        Map<String, Object> user = new HashMap<>(Map.of("username", "tester", "password", CryptoUtil.encrypt("secret"),
                "loginType", loginType, "nickName", "昵称tester", "isVip", isVip, "vipType", vipType, "vipDay", vipDay));
        server.accounts.put("tester", user);
        UserManager.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(user), User.class));
    }

    private static User user() {
        return UserManager.getInstance().getCurUser();
    }

    private static VipActivity vipScreen() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // The first price showing ¥68 means the price list has loaded.
        TestSupport.waitFor(() -> text(vip, R.id.price1).equals("¥68"));
        return vip;
    }

    /**
     * The openVip tap ends at the not-installed tip because no WeChat app is present, so the
     * payment result is then delivered by calling WXPayEntryActivity.onResp directly.
     */
    private static void pay(VipActivity vip, int errCode) {
        vip.findViewById(R.id.openVip).performClick();
        TestSupport.waitFor(() -> tip().equals("未安装微信"));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
    }

    private static RegisterActivity wechatLogin() {
        // Ticks the agreement before tapping the WeChat button; the reply is sent separately by
        // answerAuth.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.agreeLayout).performClick();
        reg.findViewById(R.id.wechatButton).performClick();
        return reg;
    }

    private static void answerAuth() {
        // Code "abc" becomes the "oid_abc" account, whose password is that id encrypted and whose
        // nickname ends in _abc.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    private static void fill(Activity reg, String account, String password, String again) {
        ((EditText) reg.findViewById(R.id.etAccount)).setText(account);
        ((EditText) reg.findViewById(R.id.etPassword)).setText(password);
        ((EditText) reg.findViewById(R.id.etPassword1)).setText(again);
    }

    /**
     * Returns the tip left by the click, or "" when no dialog has been shown.
     */
    private static String submit(Activity reg) {
        reg.findViewById(R.id.submitButton).performClick();
        return tip();
    }

    private static String tip() {
        // Idling first runs posted work, so a dialog shown after a click exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog() == null ? "" : TestSupport.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView with exactly this text; it returns performClick's result,
     * so a match without a click listener reports false and the search moves on to later siblings.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
