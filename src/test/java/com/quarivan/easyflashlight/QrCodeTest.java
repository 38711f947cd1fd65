/*
 * Exercises the personal center's tiles. A QR code created from typed text is shown as a bitmap,
 * turned into a camera preview frame and fed to the scanner, which must read the same text back.
 * About shows the name and version, and the hongbao page shows search text and copies it. open
 * clicks a tile, checks which activity the intent targets, then starts it.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.quarivan.easyflashlight.activity.AboutAppActivity;
import com.quarivan.easyflashlight.activity.AliHongbaoImageActivity;
import com.quarivan.easyflashlight.activity.CreateQRCodeActivity;
import com.quarivan.easyflashlight.activity.PersonalCenterActivity;
import com.quarivan.easyflashlight.activity.ScanCodeActivity;
import com.quarivan.easyflashlight.activity.ShowQRCodeActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Scan, create a QR code, About, Ali hongbao. */
public class QrCodeTest extends AppTest {

    @Test
    public void createdQrCodeIsShownAndScannedBack() throws Exception {
        grantAll();
        PersonalCenterActivity center = start(PersonalCenterActivity.class);
        CreateQRCodeActivity create = open(center, R.id.create_qr_code_layout, CreateQRCodeActivity.class);
        click(create, R.id.create_qrcode_button);
        assertEquals("输入内容不能为空", toast());
        // Empty input only shows a toast; no activity is started.
        assertNull(nextStarted(create));
        type(create, R.id.qrcode_EditText, "手电筒 hello");
        click(create, R.id.create_qrcode_button);
        ShowQRCodeActivity show = start(ShowQRCodeActivity.class, nextStarted(create));
        Bitmap qr = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.qrcode_imageView)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        // NV21 layout: w*h luma bytes followed by w*h/2 chroma bytes, and 128 is neutral chroma,
        // so only brightness carries the code.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < w * h; i++) {
            int c = qr.getPixel(i % w, i / w);
            // Luma uses weights of 299, 587 and 114 per thousand: black gives 0 and white gives
            // 255, stored as byte -1.
            frame[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }

        ScanCodeActivity scan = open(center, R.id.scan_qrcode_layout, ScanCodeActivity.class);
        surfaceCreated(scan, R.id.scan_surfaceView);
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the bitmap's size so the callback's frame is read with these
        // dimensions.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("手电筒 hello", text(scan, R.id.scan_result_textView));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutAppActivity about = open(start(PersonalCenterActivity.class), R.id.about_app_layout, AboutAppActivity.class);
        assertEquals("手电筒 1.0", text(about, R.id.current_version_textView));
    }

    @Test
    public void hongbaoShowsAndCopiesSearchText() {
        AliHongbaoImageActivity hongbao = open(start(PersonalCenterActivity.class), R.id.ali_hongbao_layout,
                AliHongbaoImageActivity.class);
        String shown = text(hongbao, R.id.ali_hongbao_tv);
        assertTrue(shown.contains("搜索"));
        // The clipboard's first clip item must equal the shown text exactly.
        assertEquals(shown, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制搜索码", toast());
    }

    private static <T extends Activity> T open(Activity from, int tile, Class<T> type) {
        click(from, tile);
        Intent intent = nextStarted(from);
        // Fails early if the tile opens an activity other than type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
}
