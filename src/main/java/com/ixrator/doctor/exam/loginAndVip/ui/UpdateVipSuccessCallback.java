/*
 * Handles the server's reply to the VIP update request. A 200 code yields the refreshed user,
 * which goes to finishVipPurchase. Any other code retries after a second while the activity's
 * shared counter allows. Once the counter is used up, it marks the current user as VIP with the
 * failure flag and finishes anyway.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.util.UserManager;
import com.ixrator.doctor.exam.util.VipTypeCodes;
import com.ixrator.doctor.exam.loginAndVip.model.ApiModel;
import com.ixrator.doctor.exam.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipSuccessCallback implements Consumer<ApiModel> {

    final VipActivity vipActivity;

    final String orderNo;

    UpdateVipSuccessCallback(VipActivity vipActivity, String orderNo) {
        this.vipActivity = vipActivity;
        this.orderNo = orderNo;
    }

    @Override
    public final void accept(ApiModel apiModel) {
        User user;
        vipActivity.dismissLoading();
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            // The password is copied from the stored user so the replacement user set by
            // finishVipPurchase still holds it, since requestUpdateVip reads the password from the
            // current user.
            String psw = UserManager.getInstance().getCurUser().getPassword();
            user.setPassword(psw);
        } else {
            if (vipActivity.getRetryCount() > 0) {
                vipActivity.setRetryCount(vipActivity.getRetryCount() -1);
                vipActivity.findViewCached(ViewIds.topBar).postDelayed(new UpdateVipRetryTask(this), 1000);
                // Returning here skips finishVipPurchase, so the screen stays open until the
                // retried request reports back.
                return;
            }
            vipActivity.dismissLoading();

            user = UserManager.getInstance().getCurUser();
            user.setIsVip(1);
            user.setVipType(VipTypeCodes.getVipTypeCode(vipActivity.getCurVipType()));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);

        }
        vipActivity.finishVipPurchase(user);
    }

}
