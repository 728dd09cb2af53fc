// Stand-in for LitePal (org.litepal): entry point; reads assets/litepal.xml and starts queries.
package org.litepal;

import android.content.Context;

public class LitePal {

    public static void initialize(Context context) {
        Mapping.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
