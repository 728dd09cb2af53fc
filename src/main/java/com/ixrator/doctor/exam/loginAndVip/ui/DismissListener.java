/*
 * Shared, stateless dialog action listener whose click only dismisses the dialog it is attached
 * to, so it works as a plain cancel action.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissListener implements QMUIDialogAction.ActionListener {

    public static final DismissListener instance = new DismissListener();

    DismissListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
