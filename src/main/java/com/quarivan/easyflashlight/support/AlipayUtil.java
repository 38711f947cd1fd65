/*
 * Checks for the Alipay client by its package name and opens it on a payment code through a URI
 * intent.
 */
package com.quarivan.easyflashlight.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Alipay client on a payment code.
 */
public class AlipayUtil {
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        return Tools.checkPackage(context, ALIPAY_PACKAGE_NAME);
    }

    /** Returns false when no app takes the Alipay scheme. */
    public static boolean startAlipayClient(Activity activity, String payCode) {
        // Uri.encode percent-encodes the whole QR link, so its colon, slashes and any & or = in
        // payCode stay inside the single qrcode query value.
        String url = "alipayqr://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode("https://qr.alipay.com/" + payCode);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
