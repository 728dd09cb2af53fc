package com.ixrator.doctor.exam.util;

/**
 * VIP plan names and the codes the backend uses for them; "0" is the permanent plan.
 */
public class VipTypeCodes {
    private static final String[] NAMES = {"永久会员", "年度会员", "月度会员"};

    public static String getVipTypeCode(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                // The code is the index in NAMES; 年度会员 gives "1".
                return String.valueOf(i);
            }
        }
        // An unknown name gives the empty string.
        return "";
    }

    public static String getVipTypeName(String code) {
        for (int i = 0; i < NAMES.length; i++) {
            if (String.valueOf(i).equals(code)) {
                return NAMES[i];
            }
        }
        // An unknown or null code is shown as an ordinary user.
        return "普通用户";
    }
}
