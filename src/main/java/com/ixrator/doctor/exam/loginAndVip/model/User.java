/*
 * Holds the account fields Gson reads from backend replies and from UserManager's stored JSON, so
 * field names must match those JSON keys.
 */
package com.ixrator.doctor.exam.loginAndVip.model;

/**
 * Account as the backend answers it; password holds the encrypted one.
 */
public class User {
    private String username;
    /**
     * LoginActivity and ChangePasswordActivity put the MD5 hex of the typed password here before
     * storing the user.
     */
    private String password;
    private String loginType;
    private String nickName;
    /**
     * UserManager.isVip counts only 1 as VIP; LoginActivity treats 0 as not VIP.
     */
    private int isVip;
    private String vipType;
    private String vipDay;
    private String orderNo;
    private boolean openVipFaild;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }
}
