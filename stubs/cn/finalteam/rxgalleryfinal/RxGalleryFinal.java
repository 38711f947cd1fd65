// Stand-in for the RxGalleryFinal picture picker: openGallery() picks the newest pictures (up to maxSize) of the device's Pictures folder.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RxGalleryFinal {
    private int mMaxSize = 1;
    private RxBusResultDisposable<ImageMultipleResultEvent> mSubscriber;

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal();
    }

    public RxGalleryFinal image() {
        return this;
    }

    /**
     * Choice mode is ignored: the result size comes only from maxSize, which stays 1 unless set.
     */
    public RxGalleryFinal multiple() {
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        mMaxSize = maxSize;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        mSubscriber = subscriber;
        return this;
    }

    public void openGallery() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif)"));
        List<File> sorted = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        sorted.sort(Comparator.comparingLong(File::lastModified).reversed());
        final List<MediaBean> picked = new ArrayList<>();
        for (File f : sorted.subList(0, Math.min(mMaxSize, sorted.size()))) {
            MediaBean bean = new MediaBean();
            bean.setOriginalPath(f.getAbsolutePath());
            picked.add(bean);
        }
        final RxBusResultDisposable<ImageMultipleResultEvent> s = mSubscriber;
        new Handler(Looper.getMainLooper()).post(() -> {
            s.onNext(new ImageMultipleResultEvent(picked));
            s.onComplete();
        });
    }
}
