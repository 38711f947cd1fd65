/*
 * Shows a pull-to-refresh list of SaleProduct records queried from Bmob, newest first, one page of
 * Constans.LIST_LOAD_NUMBER at a time. Gestures and the loading dialog go through MyHandler
 * messages: 1000 reloads from the first page, 1001 appends the next page, 1002 shows the dialog
 * and 1003 hides it. getInitData runs the query and, in its callback, copies each result into
 * mProductsItemLists, which backs the adapter. Tapping a row copies its tao_kouling text to the
 * clipboard and opens the Taobao app or the Taobao website. Pressing Back twice within two seconds
 * closes the screen.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.SwipeRefreshView;
import com.quarivan.easyflashlight.adapter.ProductsListAdapter;
import com.quarivan.easyflashlight.bmob.SaleProduct;
import com.quarivan.easyflashlight.dialog.LoadProgress;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.Tools;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends Activity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshView.OnLoadMoreListener, View.OnClickListener {

    private static final String TAG = "ProductsActivity";
    private TextView mMakeMoneyTextView = null;
    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;
    private ProductsListAdapter mProductsListAdapter = null;
    private ArrayList<SaleProduct> mProductsItemLists = null;

    private Dialog mLoadProgressDialog = null;
    private MyHandler mMyHandler = null;

    /**
     * Counts the pages already loaded; load-more skips that many pages, and the count only grows
     * when a load-more returns rows.
     */
    private int mCurrentPage = 1; // 当前页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_products);

        initView();
        initData();
    }

    private void initView() {
        mMakeMoneyTextView = findViewById(R.id.make_money_textView);
        mMakeMoneyTextView.setOnClickListener(this);
        mSwipeRefreshView = findViewById(R.id.product_swipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(Constans.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0,0);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadMoreListener(this);
        mListView = findViewById(R.id.product_listView);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {

        // The dialog is built once and reused by every query through messages 1002 and 1003.
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));
        mMyHandler = new MyHandler();
        mProductsItemLists = new ArrayList<SaleProduct>();
        mProductsListAdapter = new ProductsListAdapter(this, mProductsItemLists);
        mListView.setAdapter(mProductsListAdapter);

        // The first load clears the list, resets to page 1 and fetches the newest page.
        getInitData(false);
    }

    /**
     * isMore false clears the list, and the list view with it, and resets paging before the query.
     */
    private void getInitData(final boolean isMore) {

        // 显示加载框
        Message show = new Message();
        show.arg1 = 1002;
        // The dialog appears through the handler, and the query callback closes it again by
        // sending 1003.
        mMyHandler.sendMessage(show);

        if (!isMore) {
            mProductsItemLists.clear();
            mProductsListAdapter.notifyDataSetChanged();
            mCurrentPage = 1;
        }
        BmobQuery<SaleProduct> bmobQuery = new BmobQuery<SaleProduct>();
        // The leading minus sorts by createdAt in descending order, so the newest products come
        // first.
        bmobQuery.order("-createdAt");
        bmobQuery.setLimit(Constans.LIST_LOAD_NUMBER);
        if (isMore) {
            // Paging with N = LIST_LOAD_NUMBER: the first load gets rows 0..N-1 at page 1; a
            // load-more skips N, gets the next N and moves to page 2; the next one skips 2N.
            bmobQuery.setSkip(Constans.LIST_LOAD_NUMBER * mCurrentPage);
        }
        bmobQuery.findObjects(new FindListener<SaleProduct>() {

            @Override
            public void done(List<SaleProduct> object, BmobException e) {
                // 关闭加载框
                Message dismiss = new Message();
                dismiss.arg1 = 1003;
                // Dismissal is sent before the outcome is checked, so the dialog closes on
                // success, on an empty result and on error alike.
                mMyHandler.sendMessage(dismiss);
                if (e == null) {
                    // An empty page leaves mCurrentPage unchanged, so the next load-more asks for
                    // the same skip again.
                    if (object.size() > 0) {
                        if (isMore) {
                            mCurrentPage++;
                        }
                        for (int i = 0; i < object.size(); i++) {
                            // Each result is copied field by field into a new SaleProduct before
                            // it joins the list.
                            SaleProduct saleProduct = new SaleProduct();
                            saleProduct.setObjectId(object.get(i).getObjectId());
                            saleProduct.setMain_image_url(object.get(i).getMain_image_url());
                            saleProduct.setProduct_title(object.get(i).getProduct_title());
                            saleProduct.setCome_from_shop(object.get(i).getCome_from_shop());
                            saleProduct.setCome_from_type(object.get(i).getCome_from_type());
                            saleProduct.setBefore_price(object.get(i).getBefore_price());
                            saleProduct.setNow_price(object.get(i).getNow_price());
                            saleProduct.setCommission(object.get(i).getCommission());
                            saleProduct.setCoupon(object.get(i).getCoupon());
                            saleProduct.setSale_number(object.get(i).getSale_number());
                            saleProduct.setTao_kouling(object.get(i).getTao_kouling());
                            mProductsItemLists.add(saleProduct);
                        }
                        mProductsListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On error the list keeps what it had, and the failure is only logged.
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.make_money_textView:
                startActivity(new Intent(ProductsActivity.this, MakeMoneyActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        Message getServer = new Message();
        getServer.arg1 = 1000;
        mMyHandler.sendMessage(getServer);
        // The swipe spinner stops at once; the dialog shown by getInitData covers the query
        // instead.
        mSwipeRefreshView.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        Message msg = new Message();
        msg.arg1 = 1001;
        mMyHandler.sendMessage(msg);
        // The loading state is reset at once; the dialog shown by getInitData covers the query.
        mSwipeRefreshView.setLoading(false);
    }

    //复制淘口令并打开淘宝
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows, so subtracting them gives the list index: with one
        // header, position 3 is item 2.
        int headViewCount = mListView.getHeaderViewsCount();
        Log.i(TAG, "onItemClick():: headViewCount is "+headViewCount);
        if (!mProductsItemLists.isEmpty()) {
            if (mProductsItemLists.size() > (position-headViewCount)) {
                Log.i(TAG, "onItemClick():: position is "+ (position-headViewCount));
                String kouling = mProductsItemLists.get(position - headViewCount).getTao_kouling();
                Log.i(TAG, "kouling is " + kouling);
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The kouling text is placed on the clipboard before the app or site is opened.
                clipboardManager.setText(kouling);
                // When Tools.checkPackage returns true for the Taobao package, that app's launch
                // intent opens it; otherwise a VIEW intent opens the Taobao website.
                if (Tools.checkPackage(ProductsActivity.this, "com.taobao.taobao")) {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.taobao.taobao"));
                } else {
                    Intent toTaobao = new Intent();
                    toTaobao.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("https://www.taobao.com/");
                    toTaobao.setData(content_url);
                    startActivity(toTaobao);
                }
            }
        }

    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages from the gestures, getInitData and its query callback all arrive here on
            // the main thread, where onCreate created this handler.
            switch (msg.arg1) {
                case 1003:
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                case 1002:
                    if (mLoadProgressDialog != null) {
                        mLoadProgressDialog.show();
                    }
                    break;
                case 1000:
                    getInitData(false);
                    break;
                case 1001:
                    getInitData(true);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive its window.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        System.gc();
    }

    /**
     * Starting at 0 makes the first press always fall outside the two-second window.
     */
    private long exitTime = 0;
    //两秒内再按一次返回键或Home键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            // A press at time t shows the toast and records t; another press before t+2000
            // finishes the screen, and one after that shows the toast again and restarts the
            // window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default Back handling does not also close
            // the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
