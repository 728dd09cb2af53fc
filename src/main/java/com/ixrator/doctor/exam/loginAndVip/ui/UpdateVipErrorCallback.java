/*
 * Handles a network failure of the VIP update request sent after a WeChat payment. It either
 * retries through the activity's shared counter or gives up and finishes the purchase locally.
 */
package com.ixrator.doctor.exam.loginAndVip.ui;

import com.ixrator.doctor.exam.ViewIds;
import com.ixrator.doctor.exam.util.UserManager;
import com.ixrator.doctor.exam.util.VipTypeCodes;
import com.ixrator.doctor.exam.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipErrorCallback implements Consumer<Throwable>  {

    final VipActivity vipActivity;

    final String orderNo;

    UpdateVipErrorCallback(VipActivity vipActivity, String orderNo) {
        this.vipActivity = vipActivity;
        this.orderNo = orderNo;
    }

    @Override
    public final void accept(Throwable throwable) {
        vipActivity.dismissLoading();

        // The counter is reset to 3 before each payment and is also spent by the success callback,
        // so one payment gets at most three retries in all.
        if (vipActivity.getRetryCount() > 0) {
            vipActivity.setRetryCount(vipActivity.getRetryCount() -1);
            vipActivity.findViewCached(ViewIds.topBar).postDelayed(new UpdateVipErrorRetryTask(this), 1000);
        } else {
            vipActivity.dismissLoading();
            // Fallback: the stored user is edited in place, marked as VIP with the open-failure
            // flag and the order number, then handed to finishVipPurchase.
            User user = UserManager.getInstance().getCurUser();
            user.setIsVip(1);
            user.setVipType(VipTypeCodes.getVipTypeCode(vipActivity.getCurVipType()));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);

            vipActivity.finishVipPurchase(user);
        }
    }

}
