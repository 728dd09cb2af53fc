// Stand-in for LitePal (org.litepal): runs a find on a worker thread and answers on the main looper.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.function.Supplier;

public class FindMultiExecutor<T> {
    private final Supplier<List<T>> query;

    public FindMultiExecutor(Supplier<List<T>> query) {
        this.query = query;
    }

    public void listen(FindMultiCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<T> list = query.get();
            main.post(() -> callback.onFinish(list));
        }).start();
    }
}
