/*
 * Shows a pull-to-refresh, paged list of community posts fetched from Bmob, newest first, and
 * optionally limited to the current user's own posts. Tencent native ads and a floating GIF ad are
 * mixed in. Every fetch goes through getInitData: onResume and onRefresh start again from the
 * first page, and onLoadMore asks for the next one. Each call shows the loading dialog through
 * MyHandler before querying and hides it from the query callback. Refresh and load-more don't call
 * getInitData directly; they post arg1 codes to MyHandler. Each ad batch replaces
 * mNativeExpressADViewLists, and one randomly chosen ad from it becomes the ListView header.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.SwipeRefreshView;
import com.quarivan.easyflashlight.adapter.CommunityListAdapter;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.quarivan.easyflashlight.dialog.LoadProgress;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CommunityNightActivity extends Activity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.OnLoadMoreListener,
        NativeExpressAD.NativeExpressADListener, View.OnClickListener {

    private static final String TAG = "CommunityNight";

    /**
     * Set from the launching intent's extras and stays false when there are none; when true, each
     * query keeps only posts whose user_name equals the stored user name.
     */
    private boolean isRecord = false;

    private SwipeRefreshView mSwipeRefreshView = null;
    private ListView mListView = null;

    private CommunityListAdapter mCommunityListAdapter = null;
    /**
     * Backing list for the adapter, holding both post rows and ad placeholder entries; it is
     * cleared by each fresh load and appended to by load-more, with notifyDataSetChanged after
     * each change.
     */
    private ArrayList<CommunityItem> mCommunityItemModelLists = null;

    private MyHandler mMyHandler = null;
    private Dialog mLoadProgressDialog = null;

    /**
     * Number of pages already loaded, used as the skip multiplier for load-more. Every fresh load
     * resets it to 1, and only a non-empty load-more raises it. With page size N, the first
     * load-more skips N rows and the next skips 2N.
     */
    private int mCurrentPage = 1;//当前页面

    //腾讯广告
    private NativeExpressAD mNativeExpressAD = null;//信息流
    /**
     * This screen's own ads, which its list adapter reads and onDestroy destroys. onADLoaded
     * replaces it as a whole rather than appending.
     */
    public List<NativeExpressADView> mNativeExpressADViewLists = new ArrayList<NativeExpressADView>();//信息流
    /**
     * The ad currently shown as the list header, taken out of mNativeExpressADViewLists; it is
     * destroyed and replaced each time a new batch arrives.
     */
    private NativeExpressADView mNativeExpressADView = null;
    // 推啊广告
    private String mTuiAADurl = "";
    /**
     * Image URL of the floating ad; when empty, no image is loaded. mTuiAADurl is the page a tap
     * opens; when it is empty, taps do nothing.
     */
    private String mTuiAADSucai = "";
    private ImageView mTuiAADImageView = null;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_communtity_night);

        // initView must run first, because initData sets the adapter on the ListView and loads the
        // GIF into the image view that initView finds.
        initView();
        initData();
        //添加腾讯广告
        if (Tools.isShowAd()) {
            // Runs only when ads are enabled, so otherwise mNativeExpressAD stays null and
            // onRefresh skips the ad reload.
            addAd();
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mSwipeRefreshView = findViewById(R.id.community_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);

        // Passes the page size to the refresh view, the same count each query asks for.
        mSwipeRefreshView.setItemCount(Constans.LIST_LOAD_NUMBER);
        mSwipeRefreshView.measure(0, 0);//适配

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadMoreListener(this);

        mListView = findViewById(R.id.community_listView);
        mListView.setOnItemClickListener(this);

        // bringToFront raises the floating ad image above its siblings in the parent's drawing
        // order, so the list doesn't cover it.
        mTuiAADImageView = findViewById(R.id.tuia_ad_imageview);//控件初始化
        mTuiAADImageView.setOnClickListener(this);
        mTuiAADImageView.bringToFront();
    }

    /**
     * 数据初始化
     */
    private void initData() {

        // Both checks are needed, because getExtras returns null when the intent carries no
        // extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isRecord = getIntent().getExtras().getBoolean(Constans.PREFERENCES_GLOBAL_IS_RECORD, false);
            Log.i(TAG, "isRecord is " + isRecord);
        }

        mLoadProgressDialog = LoadProgress.createDialog(this, "正在查询...");
        // A Handler made without a Looper binds to the current thread's looper, the main thread
        // here, so its messages and posted runnables run on the UI thread.
        mMyHandler = new MyHandler();
        mCommunityItemModelLists = new ArrayList<>();

        // The list passed here is the one later cleared and appended to; notifyDataSetChanged
        // follows each change.
        mCommunityListAdapter = new CommunityListAdapter(this, mCommunityItemModelLists);
        mListView.setAdapter(mCommunityListAdapter);

        mTuiAADurl = GlobalInfo.getTuiAADurl(this);//获取广告跳转链接
        Log.i(TAG, "mTuiAADurl is " + mTuiAADurl);
        mTuiAADSucai = GlobalInfo.getTuiAADSucai(this);//获取广告素材
        Log.i(TAG, "mTuiAADSucai is " + mTuiAADSucai);
        // Loads the stored material as an animated GIF scaled with fitCenter, and only when a URL
        // is stored.
        if (!TextUtils.isEmpty(mTuiAADSucai)) {
            Glide.with(this)
                    .load(mTuiAADSucai)
                    .asGif()
                    .fitCenter()
                    .into(mTuiAADImageView);
        }
    }

    @Override
    protected void onResume() {
        // Each resume, including a return from a detail screen, reloads from the first page and
        // discards any pages added by load-more.
        super.onResume();

        //获取初始数据
        getInitData(false);
    }

    /**
     * 获取后台数据
     *
     * @param isMore 是否是加载更多
     */
    private void getInitData(final boolean isMore) {

        // arg1 1002 asks MyHandler to show the loading dialog on its thread.
        Message message = new Message();
        message.arg1 = 1002;
        mMyHandler.sendMessage(message);

        // A fresh load empties the list and tells the adapter at once, so stale rows aren't shown
        // while the query runs, and it resets the page count.
        if (!isMore) {
            mCommunityItemModelLists.clear();
            mCommunityListAdapter.notifyDataSetChanged();
            mCurrentPage = 1;
        }

        BmobQuery<CommunityItem> query = new BmobQuery<>();

        if (isRecord) {
            query.addWhereEqualTo("user_name", GlobalInfo.getUserName(this));
        }

        // Newest first by creation time, with at most N rows per request. A fresh load sets no
        // skip, so it starts at row 0, while load-more skips N times mCurrentPage rows. The skip
        // counts server rows only, because ad placeholders exist just in the local list.
        query.order("-createdAt");
        query.setLimit(Constans.LIST_LOAD_NUMBER);
        if (isMore) {
            query.setSkip(Constans.LIST_LOAD_NUMBER * mCurrentPage);
        }

        query.findObjects(new FindListener<CommunityItem>() {
            @Override
            public void done(List<CommunityItem> list, BmobException e) {

                // Sent before checking the result, so the dialog is hidden whether the query
                // succeeded or failed.
                Message message = new Message();
                message.arg1 = 1003;
                mMyHandler.sendMessage(message);

                // On error nothing is added and mCurrentPage is unchanged, so a failed fresh load
                // leaves the list empty.
                if (e == null) {
                    if (list.size() > 0) {
                        // The page count rises only after a non-empty load-more, so an empty page
                        // makes the next load-more ask for the same rows again.
                        if (isMore) {
                            mCurrentPage++;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Each server row is copied into a new CommunityItem. Its objectId is
                            // stored as detail_id, which onItemClick passes to the detail screen,
                            // and createdAt becomes the release time.
                            CommunityItem item = new CommunityItem();
                            // An ad placeholder goes before indices 4 and 7 of each batch, so a
                            // batch shorter than 5 or 8 gets fewer placeholders.
                            if (Tools.isShowAd() && (i == 4 || i == 7)) {
                                item.setAdView(true);//设置为广告显示
                                mCommunityItemModelLists.add(item);
                                // A new item is made for the post itself, so the placeholder just
                                // added keeps its ad flag. A batch of 10 adds 12 entries: rows
                                // 0-3, an ad, rows 4-6, an ad, then rows 7-9.
                                item = new CommunityItem();
                            }
                            item.setAdView(false);//设置为非广告显示
                            item.setUser_name(list.get(i).getUser_name());
                            item.setHead_image_url(list.get(i).getHead_image_url());
                            item.setDetail_id(list.get(i).getObjectId());
                            item.setWanna_say(list.get(i).getWanna_say());
                            item.setImage_url(list.get(i).getImage_url());
                            item.setRelease_time(list.get(i).getCreatedAt());
                            item.setPosition(list.get(i).getPosition());
                            mCommunityItemModelLists.add(item);
                        }
                        // Called once per batch after all adds, and only when the batch was
                        // non-empty.
                        mCommunityListAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the floating ad open its link in HtmlTuiAADActivity; with no stored link
            // they are ignored.
            case R.id.tuia_ad_imageview:
                if (!TextUtils.isEmpty(mTuiAADurl)) {
                    Intent intent = new Intent(this, HtmlTuiAADActivity.class);
                    intent.putExtra(Constans.PREFERENCES_GLOBAL_HTML_TUIA_AD, mTuiAADurl);//推啊地址链接
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 顶部刷新监听器
     */
    @Override
    public void onRefresh() {
        // arg1 1000 makes MyHandler run a fresh load from the first page.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);
        // The swipe spinner is hidden at once; the loading dialog shown by getInitData stands in
        // while the query runs.
        mSwipeRefreshView.setRefreshing(false);

        // A refresh also asks for a new batch of 7 ads; when it arrives, onADLoaded swaps the
        // header ad.
        if (Tools.isShowAd()) {//请求广告
            if (mNativeExpressAD != null) {
                mNativeExpressAD.loadAD(7);
            }
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // arg1 1001 makes MyHandler load the next page.
        Message message = new Message();
        message.arg1 = 1001;
        mMyHandler.sendMessage(message);
        mSwipeRefreshView.setLoading(false);
    }

    /**
     * 列表的点击监听
     *
     * @param parent   parent
     * @param view     view
     * @param position position
     * @param id       id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header views first, so with the one ad header, position 0 is skipped and
        // position 1 maps to list index 0.
        if (position > mListView.getHeaderViewsCount() - 1) {
            int listViewPosition = position - mListView.getHeaderViewsCount();
            if (!mCommunityItemModelLists.isEmpty() && mCommunityItemModelLists.size() > listViewPosition && listViewPosition > -1) {
                CommunityItem item = mCommunityItemModelLists.get(listViewPosition);
                if (item != null) {
                    Intent intent = new Intent(this, CommunityDetailActivity.class);
                    intent.putExtra(Constans.PREFERENCES_GLOBAL_RELEASE_ITEM_DETAIL_ID, item.getDetail_id());
                    startActivity(intent);
                }
            }
        }
    }

    /*********************************腾讯广告**********************************
     ****************************************************************************/

    /**
     * 腾讯广告初始化
     */
    private void addAd() {
        // Full width with auto height sizes each ad to the list width. This activity is the
        // listener, so results come back to onADLoaded, onNoAD and the render callbacks.
        mNativeExpressAD = new NativeExpressAD(this, getMyADSize(), Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_NATIVE_UPDOWN_ID, this);
        // Video ads are set to play muted, and the option is given to the loader before the first
        // request.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true).build();
        mNativeExpressAD.setVideoOption(videoOption);
        mNativeExpressAD.loadAD(7);//可以根据需要选择具体值
    }

    /**
     * 自定义广告
     *
     * @return ADSize
     */
    private ADSize getMyADSize() {
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    /**
     * 广告失败回调
     *
     * @param adError 错误回调
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
        // Each failure asks again for 7 ads 30 seconds later, unless the screen is gone by then.
        mMyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    mNativeExpressAD.loadAD(7);
                }
            }
        }, 30000);
    }

    /**
     * 广告加载完成回调
     *
     * @param ads 广告list
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        Log.i(TAG, "onADLoaded: " + ads.size());
        // A new list is built from the delivered ads, so removing the header ad from it later
        // leaves the callback's own list unchanged.
        mNativeExpressADViewLists = new ArrayList<NativeExpressADView>(ads);
        getAdView();
    }

    /**
     * Makes one random ad from the current batch the ListView header in place of any earlier
     * header ad, and does nothing for an empty batch. With 7 ads, one index from 0 to 6 is
     * removed, leaving 6 in the list.
     */
    private void getAdView() {
        if (mNativeExpressADViewLists.size() > 0) {
            int headerViewsCount = mListView.getHeaderViewsCount();
            // A header is removed only when the ListView has one; the old view is then destroyed
            // before the next one is shown.
            if (headerViewsCount > 0) {
                mListView.removeHeaderView(mNativeExpressADView);
            }

            if (mNativeExpressADView != null) {
                mNativeExpressADView.destroy();
            }

            Random random = new Random();
            // Picks an index in [0, size), and takes that ad out of the list that the rows draw
            // from, so no row shows the header's view too.
            int randomNumber = random.nextInt(mNativeExpressADViewLists.size());
            mNativeExpressADView = mNativeExpressADViewLists.remove(randomNumber);

            // render lays out the ad; its result arrives in onRenderSuccess or onRenderFail, which
            // only log.
            mNativeExpressADView.render();//广告渲染

            // Added as a non-selectable header with no data, so it sits above the posts and shifts
            // each post's ListView position by one.
            mListView.addHeaderView(mNativeExpressADView, null, false);
        }
    }

    /**
     * 渲染失败
     *
     * @param adView 广告视图
     */
    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    /**
     * 渲染完成
     *
     * @param adView 广告
     */
    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    /**
     * 曝光回调
     *
     * @param adView 广告视图
     */
    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    /**
     * 点击回调
     *
     * @param adView 广告视图
     */
    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }

    /**
     * 关闭广告
     *
     * @param adView 广告视图
     */
    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
    }

    /**
     * 点击离开应用
     *
     * @param adView 广告视图
     */
    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    /**
     * 展示广告详情页面
     *
     * @param adView 广告
     */
    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    /**
     * 关闭广告详情页面
     *
     * @param adView 广告视图
     */
    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing as the activity goes away would leak its window, so it is
        // dismissed here.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        // Releases the header ad and every ad left in the current batch list.
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }
        for (NativeExpressADView adView : mNativeExpressADViewLists) {
            adView.destroy();
        }
        System.gc();
    }


    /**
     * 开启handler，向UI线程发消息
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000://刷新
                    getInitData(false);
                    break;
                case 1001://加载更多
                    getInitData(true);
                    break;
                case 1002://显示加载框
                    // The dialog is not shown once the activity is finishing, since it could no
                    // longer be attached to a live window.
                    if (!isFinishing()) {
                        if (mLoadProgressDialog != null) {
                            mLoadProgressDialog.show();
                        }
                    }
                    break;
                case 1003://关闭加载框
                    // Dismisses only while showing, so an extra 1003 message does nothing.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // The first press finds exitTime at 0, so it always shows the toast. With presses at 0
            // ms and 1500 ms, the second press finishes the activity. With presses at 0 ms and
            // 2500 ms, the toast shows twice and the timer restarts.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returns true in both branches, so the default key handling doesn't also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
