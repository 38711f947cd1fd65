/*
 * Drives TorchActivity and the screens it leads to. The switch sets the camera's flash mode and
 * the switch image, and pausing releases the camera. The ad image opens HtmlTuiAADActivity only
 * after an ad row has been saved to the in-memory Bmob tables. The emergency buttons build SMS and
 * call intents from the stored location. On each tab screen, Back must be pressed twice within two
 * seconds to leave. Helpers such as start, click, nextStarted, save, surfaceCreated and toast come
 * from AppTest.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quarivan.easyflashlight.activity.AboutAppActivity;
import com.quarivan.easyflashlight.activity.CommunityNightActivity;
import com.quarivan.easyflashlight.activity.HtmlTuiAADActivity;
import com.quarivan.easyflashlight.activity.MainTabActivity;
import com.quarivan.easyflashlight.activity.PersonalCenterActivity;
import com.quarivan.easyflashlight.activity.ProductsActivity;
import com.quarivan.easyflashlight.activity.TorchActivity;
import com.quarivan.easyflashlight.bmob.TuiAADUrl;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Torch switch, Tuia ad, emergency buttons, Back twice. */
public class TorchTest extends AppTest {

    @Test
    public void switchTurnsTorchOnAndOffAndLeavingReleasesCamera() throws Exception {
        // Before any grant, the permission list the helper returns must include the camera, SMS
        // and call permissions.
        List<String> asked = refusePermissionsCloses(start(TorchActivity.class));
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE)));
        grantAll();
        // The controller is kept so that pause and resume can be driven below.
        ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class).setup();
        TorchActivity torch = controller.get();
        // The surface callback is raised by hand before the private mCamera field is read, and the
        // flash mode is checked on that camera.
        surfaceCreated(torch, R.id.surfaceView);
        Camera camera = ReflectionHelpers.getField(torch, "mCamera");
        // Each tap toggles the switch: off goes to torch with icon_switch_on, and the next tap
        // goes back to off with icon_switch_off.
        click(torch, R.id.switch_ImageView);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.icon_switch_on, switchImage(torch));
        click(torch, R.id.switch_ImageView);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.icon_switch_off, switchImage(torch));

        // The torch is left on before the pause. The pause must release the camera and put the
        // switch image back to off.
        click(torch, R.id.switch_ImageView);
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.mipmap.icon_switch_off, switchImage(torch));
        controller.resume();
        // After resume, a new surface callback and one tap must turn the torch on again.
        surfaceCreated(torch, R.id.surfaceView);
        click(torch, R.id.switch_ImageView);
        // mCamera is read again because the camera held before the pause was released.
        camera = ReflectionHelpers.getField(torch, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void adImageOpensTheSavedAdPage() throws Exception {
        grantAll();
        TorchActivity torch = start(TorchActivity.class);
        click(torch, R.id.tuia_ad_imageview);
        // No ad URL has been saved yet, so tapping the ad starts nothing.
        assertNull(nextStarted(torch));

        String url = "https://engine.example.com/index/activity?appKey=1";
        TuiAADUrl row = new TuiAADUrl();
        row.setADUrl(url);
        row.setSucai("https://img.example.com/ad.gif");
        // The saved row is read when the next TorchActivity starts, which puts its URL and image
        // address into GlobalInfo.
        save(row);
        torch = start(TorchActivity.class);
        assertEquals(url, GlobalInfo.getTuiAADurl(app));
        assertEquals("https://img.example.com/ad.gif", GlobalInfo.getTuiAADSucai(app));
        click(torch, R.id.tuia_ad_imageview);
        Intent ad = nextStarted(torch);
        assertEquals(HtmlTuiAADActivity.class.getName(), ad.getComponent().getClassName());
        // The URL travels as the extra keyed by PREFERENCES_GLOBAL_HTML_TUIA_AD, and
        // AboutAppActivity's ad image uses the same key.
        assertEquals(url, ad.getStringExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD));
        AboutAppActivity about = start(AboutAppActivity.class);
        click(about, R.id.tuia_ad_imageview);
        assertEquals(url, nextStarted(about).getStringExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD));

        HtmlTuiAADActivity page = start(HtmlTuiAADActivity.class, ad);
        // Starting the ad screen with the captured intent loads that URL in its WebView.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.html_webView)).getLastLoadedUrl());
    }

    @Test
    public void emergencyButtonsTextAndCallThePolice() throws Exception {
        grantAll();
        // The emergency buttons read the address and coordinates from MainTabActivity's static
        // fields, which are set directly here.
        MainTabActivity.MY_ADDRESS = "湖北省武汉市洪山区珞喻路1037号";
        MainTabActivity.MY_LATITUDE = 30.51;
        MainTabActivity.MY_LONGITUDE = 114.41;
        TorchActivity torch = start(TorchActivity.class);
        click(torch, R.id.send_msg_police_btn);
        Intent sms = nextStarted(torch);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to 12110 through ACTION_SENDTO, and its body must hold the address and both
        // coordinates as written by the screen.
        assertEquals("smsto:12110", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("湖北省武汉市洪山区珞喻路1037号") && body.contains("北纬 30.51")
                && body.contains("东经 114.41"));
        click(torch, R.id.call_police_btn);
        Intent call = nextStarted(torch);
        // ACTION_CALL dials 110 directly, which needs CALL_PHONE, granted by grantAll.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        grantAll();
        // One ACTION_DOWN Back event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (Class<? extends Activity> type : Arrays.asList(TorchActivity.class, CommunityNightActivity.class,
                PersonalCenterActivity.class, ProductsActivity.class)) {
            Activity screen = start(type);
            // The toast record is reset before each first press, so toast() reads only the toast
            // from that press.
            ShadowToast.reset();
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals("再按一次退出程序", toast());
            assertFalse(screen.isFinishing());
            // Only on TorchActivity: a second press more than two seconds later counts as a new
            // first press, so the toast shows again and the screen stays.
            if (type == TorchActivity.class) {
                Thread.sleep(2100); // app classes are not instrumented: they read the real clock
                ShadowToast.reset();
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
                assertEquals("再按一次退出程序", toast());
                assertFalse(screen.isFinishing());
            }
            // This press comes within two seconds of the previous one, so every listed screen must
            // finish.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    private static int switchImage(TorchActivity torch) {
        // The switch shows its state through its background, and the resource ID that drawable was
        // created from tells on from off.
        return shadowOf(((ImageView) torch.findViewById(R.id.switch_ImageView)).getBackground()).getCreatedFromResId();
    }
}
