package com.quarivan.easyflashlight.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qq.e.ads.banner.BannerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers: the ad switch, banner retry, saving pictures, installed-package check, SMS, phone call.
 */
public class Tools {
    private static final String TAG = "Tools";

    public static boolean isShowAd() {
        return Constans.IS_SHOW_AD;
    }

    /** For a banner that got no ad: asks again after its 30-second refresh interval, unless the screen is gone by then. */
    public static void loadBannerLater(final Activity activity, final BannerView bannerView) {
        bannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    bannerView.loadAD();
                }
            }
        }, 30000);
    }

    /** Saves the bitmap as name.png in the Pictures folder; returns the file's path, or null on failure. */
    public static String SaveImageByName(Bitmap bitmap, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        return compress(bitmap, Bitmap.CompressFormat.PNG, 100, file) ? file.getAbsolutePath() : null;
    }

    private static boolean compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + file + " failed", e);
            return false;
        }
    }

    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the SMS app on the number with the text filled in. */
    public static void doSendSMSTo(Context context, String number, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void callPolicePhone(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    /**
     * Decodes the picture sampled down to about screen size and writes it as a JPEG copy in the
     * temp dir (the app's cache dir on a device). Returns the copy's path, or path if it cannot decode.
     */
    public static String getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int sample = Math.min(Math.round((float) options.outWidth / Math.max(dm.widthPixels, 1)),
                Math.round((float) options.outHeight / Math.max(dm.heightPixels, 1)));
        options.inSampleSize = Math.max(sample, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "small_" + new File(path).getName() + ".jpg");
        boolean saved = compress(bitmap, Bitmap.CompressFormat.JPEG, 80, file);
        bitmap.recycle();
        return saved ? file.getAbsolutePath() : path;
    }
}
