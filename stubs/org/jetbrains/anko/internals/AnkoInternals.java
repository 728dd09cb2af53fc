// Stand-in for Anko (org.jetbrains.anko.internals.AnkoInternals): starts an activity with the pairs as Intent extras.
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.Pair;

public final class AnkoInternals {

    public static void internalStartActivity(Context ctx, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(ctx, activity);
        for (Pair<String, ?> pair : params) {
            String key = pair.getFirst();
            Object value = pair.getSecond();
            // Only null, String, Integer and Boolean pass; Anko also accepts Long, Double,
            // Parcelable, Serializable and arrays.
            if (value == null || value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                throw new IllegalArgumentException("Intent extra " + key + " has wrong type " + value.getClass().getName());
            }
        }
        ctx.startActivity(intent);
    }
}
