/*
 * Posts the account and the MD5 hash of the password. A reply with code 200 and a user saves that
 * user, notifies listeners, may open the VIP screen, and closes with RESULT_OK.
 */
package com.ixrator.doctor.exam.loginAndVip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ixrator.doctor.exam.R
import com.ixrator.doctor.exam.base.BaseActivity
import com.ixrator.doctor.exam.loginAndVip.model.ApiModel
import com.ixrator.doctor.exam.loginAndVip.model.UserEvent
import com.ixrator.doctor.exam.util.CryptoUtil
import com.ixrator.doctor.exam.util.UserManager
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp

/**
 * Account and password login; answers RESULT_OK once signed in.
 */
class LoginActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_login

    override fun initViews() {
        topBar.setTitle("密码登录")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        submitButton.setOnClickListener { login(etAccount.text.toString(), etPassword.text.toString()) }
    }

    private fun login(account: String, password: String) {
        showLoading("正在登录...")
        // Only the hash is sent and kept; the typed password is not stored.
        val encrypt = CryptoUtil.encrypt(password)
        RxHttp.postForm("api/dologin").add("appid", "YOUR_API_APP_ID").add("username", account).add("pwd", encrypt)
            .asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe({ response ->
                dismissLoading()
                val user = response.obj
                // Code 200 alone is not enough: a reply without a user also counts as failure.
                if (response.code != 200 || user == null) {
                    showTip(topBar, response.msg ?: "登录失败")
                    return@subscribe
                }
                Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show()
                // The reply's password field is replaced, so the stored user holds the same hash
                // that was sent.
                user.password = encrypt
                UserManager.getInstance().saveUser(user)
                // Posted after saving, so subscribers reading UserManager see the new user.
                EventBus.getDefault().post(UserEvent())
                // Opens the VIP screen only when this screen was opened for a purchase (isBuy) and
                // the user is not yet VIP; the VIP screen starts before this one finishes.
                if (intent.getBooleanExtra("isBuy", false) && user.isVip == 0) {
                    AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf())
                }
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                dismissLoading()
                showTip(topBar, "登录失败")
            })
    }

    companion object {
        /**
         * Use this to pass isBuy; without the extra it reads false.
         */
        fun newIntent(context: Context, isBuy: Boolean): Intent =
            Intent(context, LoginActivity::class.java).putExtra("isBuy", isBuy)
    }
}
