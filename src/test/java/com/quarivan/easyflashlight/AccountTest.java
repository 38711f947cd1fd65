/*
 * Drives the account screens under Robolectric through AppTest's helpers. Each test starts a
 * screen, taps and types as a user would, then checks toasts, the next started intent, whether the
 * screen is finishing and what GlobalInfo stored. Rows are saved and queried with the Bmob
 * classes, and the main looper is idled so their callbacks run before each assertion.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quarivan.easyflashlight.activity.AboutAppActivity;
import com.quarivan.easyflashlight.activity.AliHongbaoImageActivity;
import com.quarivan.easyflashlight.activity.CreateQRCodeActivity;
import com.quarivan.easyflashlight.activity.LoginActivity;
import com.quarivan.easyflashlight.activity.PersonalCenterActivity;
import com.quarivan.easyflashlight.activity.RegisterActivity;
import com.quarivan.easyflashlight.activity.ScanCodeActivity;
import com.quarivan.easyflashlight.activity.SuggestActivity;
import com.quarivan.easyflashlight.bmob.TorchUserInfo;
import com.quarivan.easyflashlight.bmob.UserSuggest;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/** The personal center, login, register and suggest. */
public class AccountTest extends AppTest {

    @Test
    public void personalCenterTilesRewardAndLogin() throws Exception {
        TorchUserInfo user = new TorchUserInfo();
        user.setUsername("alice");
        user.setPassword("12345678");
        // The user must exist on the backend before the login below can succeed with the right
        // password.
        save(user);
        ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity center = controller.get();
        // With no name stored in GlobalInfo, the name view shows the logged-out label.
        assertEquals("未登陆", text(center, R.id.name_textView));
        int[] tiles = {R.id.suggest_layout, R.id.scan_qrcode_layout, R.id.create_qr_code_layout,
                R.id.about_app_layout, R.id.ali_hongbao_layout};
        Class<?>[] screens = {SuggestActivity.class, ScanCodeActivity.class, CreateQRCodeActivity.class,
                AboutAppActivity.class, AliHongbaoImageActivity.class};
        // Tiles and screens are paired by index. nextStarted consumes each intent, so each check
        // sees only the start caused by its own tap.
        for (int i = 0; i < tiles.length; i++) {
            click(center, tiles[i]);
            assertEquals(screens[i].getName(), nextStarted(center).getComponent().getClassName());
        }
        // Without the Alipay package installed, the reward tile only toasts and starts nothing.
        click(center, R.id.ali_areward_layout);
        assertEquals("未检测到支付宝，无法实现打赏功能", toast());
        assertNull(nextStarted(center));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registering a package under the Alipay name lets Tools.checkPackage find it, so the
        // second tap launches the view intent.
        shadowOf(app.getPackageManager()).installPackage(alipay);
        click(center, R.id.ali_areward_layout);
        Intent reward = nextStarted(center);
        assertEquals(Intent.ACTION_VIEW, reward.getAction());
        // The check only confirms that the payment code is embedded somewhere in the data string.
        assertTrue(reward.getDataString().contains(Constans.ALIPAY_AREWARD));

        click(center, R.id.name_textView);
        LoginActivity login = startNext(center);
        // Only the name is typed, so the empty-field check fires first.
        type(login, R.id.name_editText, "alice");
        click(login, R.id.login_button);
        assertEquals("用户名和密码不能为空", toast());
        type(login, R.id.password_editText, "87654321");
        click(login, R.id.login_button);
        // A wrong password must leave GlobalInfo empty and keep the login screen open.
        assertEquals("用户名或密码错误", toast());
        assertEquals("", GlobalInfo.getUserName(app));
        assertFalse(login.isFinishing());
        type(login, R.id.password_editText, "12345678");
        click(login, R.id.login_button);
        assertTrue(login.isFinishing());
        assertEquals("alice", GlobalInfo.getUserName(app));
        // The center shows the new name only after it resumes, as it would when the user returns
        // from the login screen.
        controller.pause().resume();
        assertEquals("alice", text(center, R.id.name_textView));
    }

    @Test
    public void registerChecksInOrderThenSavesUser() throws Exception {
        // Granting every permission first keeps the register screen from stopping at a permission
        // dialog.
        grantAll();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.register_button);
        RegisterActivity register = startNext(login);
        // Kept so that a second register screen can be started later with the same intent.
        Intent intent = register.getIntent();
        // The refusals are asserted in order: avatar, nickname, empty password, mismatch, then
        // length. Each field is filled only after its own refusal has been seen.
        refuses(register, "请上传一张头像吧");
        picture("avatar.png", Color.BLUE, 1600, 1200);
        click(register, R.id.headcircle_ImageView);
        Drawable avatar = ((ImageView) register.findViewById(R.id.headcircle_ImageView)).getDrawable();
        // getSmallBitmap samples by min(round(1600/screenWidth), round(1200/screenHeight)). On a
        // 480x800 screen that is min(3, 2) = 2, which gives an 800-pixel-wide copy.
        assertTrue(((BitmapDrawable) avatar).getBitmap().getWidth() < 1600); // a copy sampled down is shown
        refuses(register, "昵称不能为空哦");
        type(register, R.id.nickname_editText, "carol");
        refuses(register, "密码不能为空");
        // Eight characters against seven fails as a mismatch before any length check.
        fill(register, "12345678", "1234567");
        refuses(register, "两次密码不一致哦");
        // Matching passwords of seven characters fail the length check.
        fill(register, "1234567", "1234567");
        refuses(register, "请输入8位密码");
        fill(register, "12345678", "12345678");
        click(register, R.id.register_button);
        assertTrue(register.isFinishing());
        assertEquals("carol", GlobalInfo.getUserName(app));
        // The URL must end in the picked file's name, not in the small_…jpg name of the copy that
        // getSmallBitmap writes.
        assertTrue(GlobalInfo.getHeadImageUrl(app).endsWith("avatar.png"));
        assertEquals("carol", text(start(PersonalCenterActivity.class), R.id.name_textView));
        // Reuses the login screen from the start of the test. The new account must log in with its
        // password.
        type(login, R.id.name_editText, "carol");
        type(login, R.id.password_editText, "12345678");
        click(login, R.id.login_button);
        assertTrue(login.isFinishing());

        // The avatar and passwords are filled again. The sign-up is refused as already registered,
        // and the screen stays open.
        register = start(RegisterActivity.class, intent);
        click(register, R.id.headcircle_ImageView);
        fill(register, "12345678", "12345678");
        refuses(register, "注册失败：用户名或手机号已被注册，请修改！");
        assertFalse(register.isFinishing());
    }

    @Test
    public void suggestNeedsQqThenTextAndIsSaved() throws Exception {
        PersonalCenterActivity center = start(PersonalCenterActivity.class);
        click(center, R.id.suggest_layout);
        SuggestActivity suggest = startNext(center);
        // QQ is checked before the suggestion text, so an empty form gets the QQ toast.
        click(suggest, R.id.suggest_Button);
        assertEquals("QQ不能为空哦，方便我们联系您！", toast());
        type(suggest, R.id.qq_EditText, "10001");
        click(suggest, R.id.suggest_Button);
        assertEquals("建议内容不能为空", toast());
        type(suggest, R.id.suggest_EditText, "brighter");
        click(suggest, R.id.suggest_Button);
        assertTrue(suggest.isFinishing());
        List<UserSuggest> rows = new ArrayList<>();
        // Queries every UserSuggest row. The list fills only when idle() runs the callback.
        new BmobQuery<UserSuggest>().findObjects(new FindListener<UserSuggest>() {
            @Override
            public void done(List<UserSuggest> list, BmobException e) {
                rows.addAll(list);
            }
        });
        idle();
        // Exactly one row shows that the final tap saved the suggestion once.
        assertEquals(1, rows.size());
        assertEquals("10001", rows.get(0).getQQ());
        assertEquals("brighter", rows.get(0).getSuggest());
    }

    /**
     * Sets the password and its confirmation together, because the match and length checks read
     * both fields.
     */
    private static void fill(RegisterActivity register, String password, String confirm) {
        type(register, R.id.password_editText, password);
        type(register, R.id.confirm_password_editText, confirm);
    }

    /**
     * Taps register and expects this refusal as the latest toast.
     */
    private static void refuses(RegisterActivity register, String message) {
        click(register, R.id.register_button);
        assertEquals(message, toast());
    }
}
