// Stand-in for RxGalleryFinal's RxBusResultDisposable: the subscriber that gets the picker's result.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultDisposable<T> {
    protected abstract void onEvent(T t) throws Exception;

    /** Hands the result to onEvent; an exception from it is logged, as the bus does. */
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.e("RxBusResultDisposable", "onEvent failed", e);
        }
    }

    public void onComplete() {
    }
}
