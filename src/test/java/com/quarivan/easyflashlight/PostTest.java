/*
 * Covers posting a message with a picture from the torch screen. Logged out, the post tile asks
 * whether to log in or post anonymously; logged in, it goes straight to ReleaseSayActivity with a
 * path to a JPEG copy of the picture. ReleaseSayActivity checks for text and a picture and
 * previews the picture in a popup. On success it saves a CommunityItem built from the stored user
 * name and head URL, MainTabActivity's static address and coordinates, and the uploaded picture,
 * then finishes. rows reads all saved items back through a Bmob query.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivan.easyflashlight.activity.CommunityNightActivity;
import com.quarivan.easyflashlight.activity.LoginActivity;
import com.quarivan.easyflashlight.activity.MainTabActivity;
import com.quarivan.easyflashlight.activity.ReleaseSayActivity;
import com.quarivan.easyflashlight.activity.TorchActivity;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/** Posting a picture. */
public class PostTest extends AppTest {

    @Test
    public void loggedOutDialogOffersLoginOrAnonymousPost() throws Exception {
        grantAll();
        picture("lamp.png", Color.RED);
        TorchActivity torch = start(TorchActivity.class);
        click(torch, R.id.release_say_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right button must carry the log-in label; clicking it closes the dialog and starts
        // LoginActivity.
        tap(dialog, R.id.right_button, "去登录");
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted(torch).getComponent().getClassName());

        click(torch, R.id.release_say_layout);
        tap(ShadowDialog.getLatestDialog(), R.id.left_button, "匿名发布");
        assertEquals(ReleaseSayActivity.class.getName(), nextStarted(torch).getComponent().getClassName());
    }

    @Test
    public void loggedInPickedPictureIsPostedAndShownInFeed() throws Exception {
        grantAll();
        // These stored user values and MainTabActivity statics are what the saved row must carry.
        GlobalInfo.setUserName(app, "阿明");
        GlobalInfo.setHeadImageUrl(app, "file:///head.png");
        MainTabActivity.MY_ADDRESS = "武汉";
        MainTabActivity.MY_LATITUDE = 30.5;
        MainTabActivity.MY_LONGITUDE = 114.3;
        File original = picture("lamp.png", Color.RED);
        TorchActivity torch = start(TorchActivity.class);
        click(torch, R.id.release_say_layout);
        Intent intent = nextStarted(torch);
        String small = intent.getStringExtra(Constans.PREFERENCES_GLOBAL_IMAGE_PATH);
        // The extra points at a new file rather than the picked picture, and that file starts with
        // the JPEG marker bytes FF D8, so the picture was re-encoded.
        assertNotEquals(original.getAbsolutePath(), small);
        byte[] jpeg = Files.readAllBytes(new File(small).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        ReleaseSayActivity say = start(ReleaseSayActivity.class, intent);
        click(say, R.id.release_Button);
        assertEquals("内容不能为空哦", toast());
        PopupWindow preview = ReflectionHelpers.getField(say, "mImagePopWindow");
        click(say, R.id.main_imageview);
        assertTrue(preview.isShowing());
        // Tapping the popup's content dismisses it; the back key below also dismisses it without
        // finishing the activity.
        preview.getContentView().performClick();
        assertFalse(preview.isShowing());
        click(say, R.id.main_imageview);
        say.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(preview.isShowing());
        assertFalse(say.isFinishing());

        type(say, R.id.release_EditText, "今晚星星很亮");
        click(say, R.id.release_Button);
        assertTrue(say.isFinishing());
        CommunityItem row = rows().get(0);
        assertEquals("阿明", row.getUser_name());
        assertEquals("file:///head.png", row.getHead_image_url());
        assertEquals("今晚星星很亮", row.getWanna_say());
        assertArrayEquals(jpeg, Files.readAllBytes(new File(row.getImage_url().substring(7)).toPath()));
        assertEquals("武汉", row.getPosition());
        assertEquals(30.5, row.getUser_latitude(), 0);
        assertEquals(114.3, row.getUser_longitude(), 0);
        assertEquals("今晚星星很亮", text(start(CommunityNightActivity.class), R.id.wanna_say_TextView));
    }

    @Test
    public void missingPictureAndUploadErrorAreReported() throws Exception {
        // Started with no image path extra, so the missing-picture toast appears even though text
        // is present.
        ReleaseSayActivity say = start(ReleaseSayActivity.class);
        type(say, R.id.release_EditText, "你好");
        click(say, R.id.release_Button);
        assertEquals("上传图片不能为空哦", toast());

        say = start(ReleaseSayActivity.class, new Intent(app, ReleaseSayActivity.class)
                .putExtra(Constans.PREFERENCES_GLOBAL_IMAGE_PATH, "/no/such.jpg"));
        type(say, R.id.release_EditText, "你好");
        click(say, R.id.release_Button);
        // An unreadable path fails the upload: the toast carries the error, the activity stays
        // open and nothing is saved.
        assertTrue(toast().startsWith("上传文件失败："));
        assertFalse(say.isFinishing());
        assertTrue(rows().isEmpty());
    }

    private static void tap(Dialog dialog, int id, String label) {
        TextView button = dialog.findViewById(id);
        // Checks the button's label before clicking, then idles so the dialog's action runs.
        assertEquals(label, button.getText().toString());
        button.performClick();
        idle();
    }

    private static List<CommunityItem> rows() {
        List<CommunityItem> rows = new ArrayList<>();
        new BmobQuery<CommunityItem>().findObjects(new FindListener<CommunityItem>() {
            @Override
            public void done(List<CommunityItem> list, BmobException e) {
                rows.addAll(list);
            }
        });
        // The query's listener runs during idle, so rows is filled by the time it is returned.
        idle();
        return rows;
    }
}
