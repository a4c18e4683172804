// Stand-in for Google Play services (not served for this API): a result worked out on the main
// thread after the callback is set.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R> {

    private final Callable<R> work;

    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(work.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
