/*
 * Gives subclasses a fixed creation order, one loading dialog at a time, short self-closing tip
 * dialogs with four icon styles, and a back-press hook.
 */
package com.ixrator.doctor.exam.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Base of every screen: sets the layout, binds views, then runs initView, initViews and initData.
 */
abstract class BaseActivity : AppCompatActivity() {
    protected abstract val layoutId: Int
    protected lateinit var context: Context
    protected lateinit var activity: Activity
    private var loadingDialog: QMUITipDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context and activity are set before the layout and the init hooks so subclasses can use
        // them there.
        context = this
        activity = this
        setContentView(layoutId)
        // Binding needs the inflated layout, so it follows setContentView and comes before the
        // hooks that use the bound views.
        ButterKnife.bind(this)
        initView()
        initViews()
        initData()
    }

    protected open fun initView() {}

    protected open fun initViews() {}

    protected open fun initData() {}

    protected open fun showLoading(message: String) {
        // A previous loading dialog is closed before its reference is replaced; otherwise it could
        // no longer be dismissed.
        loadingDialog?.dismiss()
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(message).create()
        loadingDialog?.show()
    }

    protected open fun hideLoading() {
        loadingDialog?.dismiss()
    }

    protected open fun dismissLoading() = hideLoading()

    private fun showTipDialog(view: View, iconType: Int, message: String) {
        val dialog = QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(message).create()
        dialog.show()
        // The tip closes itself 1500 ms later through the given view's message queue.
        view.postDelayed({ dialog.dismiss() }, 1500)
    }

    protected fun showWarning(view: View, message: String) = showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_INFO, message)

    protected fun showTip(view: View, message: String) = showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_NOTHING, message)

    protected fun showErrorTip(view: View, message: String) = showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, message)

    protected fun showNormalTip(view: View, message: String) = showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, message)

    protected open fun isSwipeBackEnabled() = false

    /**
     * super here is AppCompatActivity's back handling, so overriding handleBackPress intercepts
     * back without recursing through onBackPressed.
     */
    protected open fun handleBackPress() = super.onBackPressed()

    override fun onBackPressed() = handleBackPress()
}
