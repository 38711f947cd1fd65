/*
 * Tests ProductsActivity's list of SaleProduct rows, its tap action and paging, then
 * MakeMoneyActivity and ServiceActivity reached from it. Tapping a product copies its command text
 * to the clipboard. It then starts either the shop app's launcher activity, when one is installed,
 * or a web page. Shop icons are compared by one pixel at (8, 8) of the shown bitmap and of the
 * decoded resource.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivan.easyflashlight.activity.MakeMoneyActivity;
import com.quarivan.easyflashlight.activity.ProductsActivity;
import com.quarivan.easyflashlight.activity.ServiceActivity;
import com.quarivan.easyflashlight.bmob.SaleProduct;
import com.quarivan.easyflashlight.support.Constans;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** Products, make money and the service page. */
public class ProductsTest extends AppTest {

    @Test
    public void productsPageNewestFirstAndTapCopiesKouling() {
        for (int i = 0; i < 12; i++) {
            SaleProduct product = new SaleProduct();
            product.setProduct_title("title " + i);
            product.setCome_from_shop("shop " + i);
            // Type alternates by index: the newest, 11, has type 1 and must show icon_taobao,
            // while the next, 10, has type 0 and must show icon_tianmao.
            product.setCome_from_type(String.valueOf(i % 2));
            // Each field gets its own digit before the index, so product 11 reads 111 now, 211
            // before, 311 coupon, 411 commission and 511 sold, as asserted below.
            product.setNow_price("1" + i);
            product.setBefore_price("2" + i);
            product.setCoupon("3" + i);
            product.setCommission("4" + i);
            product.setSale_number("5" + i);
            product.setTao_kouling("kouling " + i);
            save(product);
        }
        ProductsActivity products = start(ProductsActivity.class);
        ListView list = products.findViewById(R.id.product_listView);
        assertEquals(10, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("title 11", text(row, R.id.product_title_tv));
        assertEquals("shop 11", text(row, R.id.come_from_shop));
        assertEquals("￥111", text(row, R.id.now_price_tv));
        // The before price only has to start with its value and must be drawn struck through.
        assertTrue(text(row, R.id.before_price_tv).startsWith("211"));
        assertTrue((((TextView) row.findViewById(R.id.before_price_tv)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("月销量:511", text(row, R.id.sale_number_tv));
        assertEquals("劵:311", text(row, R.id.coupon_tv));
        assertEquals("佣金:￥411", text(row, R.id.commission_tv));
        assertEquals(icon(R.drawable.icon_taobao), shopIcon(row));
        assertEquals(icon(R.drawable.icon_tianmao), shopIcon(list.getChildAt(1)));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        list.performItemClick(row, 0, 0);
        assertEquals("kouling 11", clipboard.getText().toString());
        // With no shop app installed, the tap opens the shop's web page with ACTION_VIEW.
        Intent web = nextStarted(products);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.taobao.com/", web.getDataString());
        // Registering a package with a MAIN/LAUNCHER activity makes the next tap start that
        // component instead of the web page.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(taobao);
        ComponentName main = new ComponentName(taobao.packageName, "com.taobao.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("kouling 10", clipboard.getText().toString());
        assertEquals(main, nextStarted(products).getComponent());

        // Paging matches the community feed: ten per page, an upward pull at the end appends the
        // last two, and refresh returns to ten.
        list.setSelection(9);
        idle();
        pullUp(products, R.id.product_swipeRefreshView);
        assertEquals(12, list.getCount());
        assertEquals("title 0", ((SaleProduct) list.getItemAtPosition(11)).getProduct_title());
        products.onRefresh();
        idleCheckingList(list);
        assertEquals(10, list.getCount());
    }

    @Test
    public void makeMoneyCopiesCodeSavesQrAndOpensService() throws Exception {
        ProductsActivity products = start(ProductsActivity.class);
        click(products, R.id.make_money_textView);
        MakeMoneyActivity money = startNext(products);
        click(money, R.id.copy_invite_code_btn);
        assertEquals("已复制到粘贴板", toast());
        assertEquals(Constans.INVITE_CODE,
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // A long press saves the QR image; the toast's text after its 5-character prefix is the
        // saved file's path, and that file must not be empty.
        money.findViewById(R.id.download_app_iv).performLongClick();
        assertTrue(toast().startsWith("保存成功："));
        assertTrue(new File(toast().substring(5)).length() > 0);
        click(money, R.id.belong_server_tv);
        ServiceActivity service = startNext(money);
        assertEquals(app.getString(R.string.service_contact), text(service, R.id.service_textView));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shopIcon(View row) {
        // Samples the shown bitmap's pixel at (8, 8); icon decodes the resource and samples the
        // same pixel.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.come_from_app)).getDrawable()).getBitmap().getPixel(8, 8);
    }

    private int icon(int res) {
        return BitmapFactory.decodeResource(app.getResources(), res).getPixel(8, 8);
    }
}
