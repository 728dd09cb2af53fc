/*
 * Sends the stored username with MD5 hashes of the old and new passwords to the backend. On code
 * 200 it saves the new hash into the stored user and closes; otherwise it shows the server message
 * or a fixed failure text.
 */
package com.ixrator.doctor.exam.loginAndVip.ui

import android.widget.Toast
import com.ixrator.doctor.exam.R
import com.ixrator.doctor.exam.base.BaseActivity
import com.ixrator.doctor.exam.loginAndVip.model.ApiModel
import com.ixrator.doctor.exam.util.CryptoUtil
import com.ixrator.doctor.exam.util.UserManager
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_change_password.*
import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_change_password

    override fun initViews() {
        topBar.setTitle("修改密码")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        submitButton.setOnClickListener { changePassword(etOldPassword.text.toString(), etPassword.text.toString()) }
    }

    private fun changePassword(oldPassword: String, newPassword: String) {
        // Expects a signed-in user; getCurUser gives null when none is stored.
        val user = UserManager.getInstance().curUser
        // Hashed once so the request and the saved copy hold the same value.
        val encrypt = CryptoUtil.encrypt(newPassword)
        showLoading("请稍后...")
        // RxLife delivers the reply on the main thread and drops it once this screen is destroyed.
        RxHttp.postForm("api/updatePassword").add("username", user.username).add("pwd", CryptoUtil.encrypt(oldPassword))
            .add("newPwd", encrypt).asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe({ response ->
                dismissLoading()
                if (response.code != 200) {
                    showTip(topBar, response.msg ?: "修改失败")
                    return@subscribe
                }
                user.password = encrypt
                UserManager.getInstance().setCurUser(user)
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                finish()
            }, {
                dismissLoading()
                showTip(topBar, "修改失败")
            })
    }
}
