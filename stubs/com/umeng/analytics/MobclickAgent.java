// Stand-in for Umeng analytics (com.umeng.analytics): records the page mode, sends nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public enum PageMode {
        AUTO, MANUAL
    }
}
