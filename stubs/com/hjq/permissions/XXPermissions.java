// Stand-in for XXPermissions (com.hjq.permissions): answers from the permissions the context already holds,
// without asking the user.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class XXPermissions {
    private static boolean scopedStorage;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static void setScopedStorage(boolean scoped) {
        scopedStorage = scoped;
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Never asks the user. Missing permissions are reported with never set to false, and the
     * scopedStorage flag is ignored.
     */
    public void request(OnPermissionCallback callback) {
        List<String> denied = permissions.stream()
                .filter(p -> context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                .collect(Collectors.toList());
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
        } else {
            callback.onDenied(denied, false);
        }
    }
}
