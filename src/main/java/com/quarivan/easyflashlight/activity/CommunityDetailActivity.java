/*
 * Shows one community post, looked up by the id passed in the launching intent, together with its
 * replies, and lets the user add a comment, delete their own post or view the post image full
 * screen. Loading is chained through MyHandler: getInitData fetches the post, its success posts
 * code 1002, and that runs getReplyLists, so replies are requested only after the post itself
 * loaded. Codes 1003 and 1004 show and hide the one shared loading dialog around every network
 * call, and pull-to-refresh posts 1000 to rerun the whole chain. mReplyItemModelLists is the list
 * the adapter reads, so it is changed in place and followed by notifyDataSetChanged.
 */
package com.quarivan.easyflashlight.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.CircleImageView;
import com.quarivan.easyflashlight.View.PinchImageView;
import com.quarivan.easyflashlight.View.SwipeRefreshView;
import com.quarivan.easyflashlight.adapter.ReplyListAdapter;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.quarivan.easyflashlight.bmob.TorchComments;
import com.quarivan.easyflashlight.dialog.BaseDialog;
import com.quarivan.easyflashlight.dialog.LoadProgress;
import com.quarivan.easyflashlight.dialog.MessageDialog;
import com.quarivan.easyflashlight.model.ReplyItemModel;
import com.quarivan.easyflashlight.support.Constans;
import com.quarivan.easyflashlight.support.GlobalInfo;
import com.quarivan.easyflashlight.support.Tools;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommunityDetailActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "CommunityDetail";

    private ImageView mBackImageView = null;

    /**
     * Object id of the post. It stays empty when the intent carries no extras or lacks the key,
     * and every query, comment and delete here uses it.
     */
    private String mDetailId = "";

    /**
     * Hidden until the loaded post's user name equals the current user's name, so only the poster
     * sees the delete action.
     */
    private TextView mDeleteTextView = null;

    private BaseDialog mDeleteDialog = null;

    private CircleImageView mHeadCircleImageView = null;

    private TextView mReleaseNameTextView;

    private TextView mContentTextView;

    private TextView mReleaseTime;

    private TextView mReleaseAddress;

    private String mHeadImageUrl = "";

    private SwipeRefreshView mSwipeRefreshView = null;

    private ListView mListView = null;

    /**
     * Header row of the reply list holding the post body, image, time and position.
     */
    private View mHeadView;

    private PinchImageView mMainImageView;

    private ReplyListAdapter mReplyListAdapter = null;

    private ArrayList<ReplyItemModel> mReplyItemModelLists = null;

    private MyHandler mMyHandler = null;

    private EditText mCommentEditText = null;

    private Button mCommentButton = null;

    private Dialog mLoadProgressDialog = null;

    /**
     * Set only when the loaded post has an image URL. While it is empty, tapping the main image
     * does nothing.
     */
    private String mNativeImageUrl = "";

    /**
     * A separately inflated copy of the layout, used only as the anchor for showing the image
     * popup.
     */
    private View mParentView = null;

    private PopupWindow mImagePopWindow = null;

    private ImageView mBigImageView = null;

    /**
     * Created only when ads are enabled, so it can stay null; onDestroy checks for that.
     */
    private BannerView mBannerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_community_detail);
        // Views are looked up first because initData sets the adapter on mListView and the query
        // callbacks write into these views.
        initView();
        initData();
        if (Tools.isShowAd()) {
            addAd();
        }
    }

    private void initView(){
        mParentView = LayoutInflater.from(this).inflate(R.layout.activity_community_detail, null, false);

        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        mDeleteTextView = findViewById(R.id.delete_textView);
        mDeleteTextView.setOnClickListener(this);

        mHeadCircleImageView = findViewById(R.id.head_imageView);
        mCommentEditText = findViewById(R.id.comment_edittext);
        mCommentButton = findViewById(R.id.send_button);
        mCommentButton.setOnClickListener(this);

        mReleaseNameTextView = findViewById(R.id.username_TextView);
        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_detail_community_headview, null, false);

        mMainImageView = mHeadView.findViewById(R.id.main_imageview);
        mMainImageView.setOnClickListener(this);

        mContentTextView = mHeadView.findViewById(R.id.wanna_say_TextView);
        mReleaseTime = mHeadView.findViewById(R.id.time_TextView);
        mReleaseAddress = mHeadView.findViewById(R.id.position_TextView);

        mSwipeRefreshView = findViewById(R.id.reply_SwipeRefreshView);
        mSwipeRefreshView.setColorSchemeResources(R.color.color_theme, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        mSwipeRefreshView.setItemCount(20); //设置加载条目数
        mSwipeRefreshView.measure(0, 0);
        mSwipeRefreshView.setOnRefreshListener(this);

        mListView = findViewById(R.id.reply_listView);
        // Added before initData sets the adapter. The false flag makes the header row
        // unselectable, and it scrolls with the replies.
        mListView.addHeaderView(mHeadView, null, false);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_show_picture, null, false);
        // Tapping anywhere in the full-screen popup closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
            }
        });
        mImagePopWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A non-null background lets the outside-touch setting dismiss the popup on older platform
        // versions.
        mImagePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopWindow.setOutsideTouchable(true);
        mImagePopWindow.setTouchable(true);
        mBigImageView = view.findViewById(R.id.show_imageView);
        mBigImageView.setOnClickListener(this);
    }

    private void initData(){
        mLoadProgressDialog = LoadProgress.createDialog(this, getString(R.string.harding_loading));
        if (getIntent() != null && getIntent().getExtras() != null) {
            mDetailId = getIntent().getExtras().getString(Constans.PREFERENCES_GLOBAL_RELEASE_ITEM_DETAIL_ID, "");
            Log.i(TAG, "mDetailId is " + mDetailId);
        }
        mMyHandler = new MyHandler();
        mReplyItemModelLists = new ArrayList<ReplyItemModel>();
        mReplyListAdapter = new ReplyListAdapter(this, mReplyItemModelLists);
        mListView.setAdapter(mReplyListAdapter);

        getInitData();
    }

    private void getInitData(){
        // Shows the loading dialog before the post query. It is hidden by 1004 on failure, or
        // later by getReplyLists once replies arrive.
        Message message = new Message();
        message.arg1 = 1003;
        mMyHandler.sendMessage(message);
        Log.i(TAG, "mDetailId is " + mDetailId);
        BmobQuery<CommunityItem> query = new BmobQuery<>();
        query.getObject(mDetailId, new QueryListener<CommunityItem>() {
            @Override
            public void done(CommunityItem object, BmobException e) {
                if(e==null){
                    // An empty poster name is shown as an anonymous label. The delete action can
                    // only be shown for named posts.
                    if (TextUtils.isEmpty(object.getUser_name())) {
                        mReleaseNameTextView.setText("匿名用户");
                    } else {
                        mReleaseNameTextView.setText(object.getUser_name());
                        if (object.getUser_name().equals(GlobalInfo.getUserName(CommunityDetailActivity.this))) {
                            mDeleteTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    mHeadImageUrl = object.getHead_image_url();
                    Log.i(TAG, "mHeadImageUrl is " + mHeadImageUrl);
                    if (!TextUtils.isEmpty(mHeadImageUrl)) {
                        Picasso.with(CommunityDetailActivity.this).load(mHeadImageUrl).into(mHeadCircleImageView);
                    }

                    mContentTextView.setText(object.getWanna_say());
                    mReleaseTime.setText(object.getCreatedAt());
                    mReleaseAddress.setText(object.getPosition());

                    if (!TextUtils.isEmpty(object.getImage_url())) {
                        mNativeImageUrl = object.getImage_url();
                        Picasso.with(CommunityDetailActivity.this).load(mNativeImageUrl).into(mMainImageView);
                    }

                    // Reply loading is chained here, so a failed post lookup never loads replies.
                    // The dialog stays up across both queries.
                    Message message = new Message();
                    message.arg1 = 1002;
                    mMyHandler.sendMessage(message);

                }else{
                    Message message = new Message();
                    message.arg1 = 1004;
                    mMyHandler.sendMessage(message);
                    Log.e(TAG,"失败："+e.getMessage()+","+e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                finish();
                break;
            case R.id.delete_textView:
                gotoDelete();
                break;
            case R.id.send_button:
                gotoComment();
                break;
            case R.id.main_imageview:
                // With no image the tap is ignored. When the popup is already open, a tap closes
                // it instead, so the image acts as a toggle.
                if (TextUtils.isEmpty(mNativeImageUrl)) {
                    return;
                } else {
                    if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                        mImagePopWindow.setFocusable(false);
                        mImagePopWindow.dismiss();
                        return;
                    }
                    // The large view is reloaded from the same URL on every open before the popup
                    // is shown.
                    Picasso.with(this).load(mNativeImageUrl).into(mBigImageView);
                    mImagePopWindow.showAsDropDown(mParentView, 0, 0);
                }
                break;
            case R.id.show_imageView:
                if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                    mImagePopWindow.setFocusable(false);
                    mImagePopWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void gotoComment(){

        // Rejects only an empty field; text made of spaces still passes and is saved.
        if (TextUtils.isEmpty(mCommentEditText.getText().toString())) {
            Toast.makeText(CommunityDetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Message message = new Message();
        message.arg1 = 1003;
        mMyHandler.sendMessage(message);

        // The comment is tied to the post through detailId, the same field getReplyLists filters
        // on, so a saved comment shows up on the next reload.
        final TorchComments torchComments = new TorchComments();
        torchComments.setDetailId(mDetailId);
        torchComments.setComment_username(GlobalInfo.getUserName(this));
        torchComments.setComment_user_id(GlobalInfo.getUserObjectId(CommunityDetailActivity.this));
        torchComments.setCommentContent(mCommentEditText.getText().toString());
        torchComments.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                // The dialog is hidden before the result is checked, so it closes on success and
                // on failure. On success the list is reloaded, and the input is cleared only then,
                // so failed text stays for a retry.
                Message message = new Message();
                message.arg1 = 1004;
                mMyHandler.sendMessage(message);
                if (e == null) {
                    Toast.makeText(CommunityDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    getReplyLists();
                    mCommentEditText.setText("");
                } else {
                    Toast.makeText(CommunityDetailActivity.this, "评论失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces the reply list with a fresh query of all comments for mDetailId, newest first
     * because of the descending createdAt order.
     */
    private void getReplyLists(){
        Message message = new Message();
        message.arg1 = 1003;
        mMyHandler.sendMessage(message);
        // Old replies are cleared and the adapter told at once, so stale rows are not shown while
        // the query runs. If the query fails, the list stays empty.
        mReplyItemModelLists.clear();
        mReplyListAdapter.notifyDataSetChanged();
        BmobQuery<TorchComments> query = new BmobQuery<>();
        query.addWhereEqualTo("detailId", mDetailId);
        query.order("-createdAt");
        query.findObjects(new FindListener<TorchComments>() {
            @Override
            public void done(List<TorchComments> list, BmobException e) {
                if(e==null){
                    Message message = new Message();
                    message.arg1 = 1004;
                    mMyHandler.sendMessage(message);
                    // Each server comment is copied into a ReplyItemModel in query order, and the
                    // adapter is notified once after the loop.
                    for (int i = 0; i <list.size() ; i++) {
                        ReplyItemModel replyItemModel = new ReplyItemModel();
                        replyItemModel.setReply_id(list.get(i).getObjectId());
                        replyItemModel.setReply_username(list.get(i).getComment_username());
                        replyItemModel.setReply_user_object_id(list.get(i).getComment_user_id());
                        replyItemModel.setReply_message(list.get(i).getCommentContent());
                        replyItemModel.setReply_time(list.get(i).getCreatedAt());
                        mReplyItemModelLists.add(replyItemModel);
                    }
                    mReplyListAdapter.notifyDataSetChanged();
                }else{
                    Message message = new Message();
                    message.arg1 = 1004;
                    mMyHandler.sendMessage(message);
                    Toast.makeText(CommunityDetailActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The reload goes through the handler as code 1000, which reruns getInitData and, on success,
     * getReplyLists. The swipe spinner is stopped at once, and the loading dialog shows progress
     * instead.
     */
    @Override
    public void onRefresh() {
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);
        mSwipeRefreshView.setRefreshing(false);
    }

    /**
     * Opens a confirm dialog. The first listener is the cancel button and only closes the dialog.
     * The second is the confirm button, which deletes the post by its object id and closes this
     * screen when the delete succeeds.
     */
    private void gotoDelete() {
        mDeleteDialog = MessageDialog.show(this, "确认要删除吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteDialog != null ) {
                    mDeleteDialog.dismiss();
                }

            }
        }, R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteDialog != null ) {
                    mDeleteDialog.dismiss();
                }

                CommunityItem communityItem = new CommunityItem();
                communityItem.setObjectId(mDetailId);
                communityItem.delete(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if(e==null){
                            Toast.makeText(CommunityDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(CommunityDetailActivity.this, "删除失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, R.string.button_sure);
    }

    /**
     * Created in initData on the main thread with no Looper argument, so it runs on the main
     * looper, and network callbacks reach the UI through it. Messages are told apart by arg1, not
     * by what.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    getInitData();
                    break;
                case 1002:
                    getReplyLists();
                    break;
                case 1003:
                    // Skips showing the dialog once the activity is finishing, since showing a
                    // dialog over a closing window can fail.
                    if (!isFinishing() && mLoadProgressDialog != null)
                        mLoadProgressDialog.show();
                    break;
                case 1004:
                    // Checked before dismissing, so a repeated 1004, as when a comment save is
                    // followed by a reply reload, is harmless.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds a banner to the ad_things layout and starts loading it. The banner is set to refresh
     * every 30 seconds and shows a close button.
     */
    private void addAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_things);
        mBannerView = new BannerView(this, ADSize.BANNER, Constans.TENCENT_AD_APP_ID, Constans.TENCENT_AD_BANNER_ID);
        mBannerView.setRefresh(30);
        mBannerView.setShowClose(true);
        mBannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "onNoAD，eCode=" + adError.getErrorCode());
                // When no ad is returned, the banner is handed to Tools.loadBannerLater instead of
                // being removed.
                Tools.loadBannerLater(CommunityDetailActivity.this, mBannerView);
            }

            @Override
            public void onADReceiv() {
                Log.i(TAG, "onADReceiv");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                Log.i(TAG, "onADClicked");
            }

        });
        // The banner is attached to the layout before loadAD is called, so a received ad has a
        // place to show.
        adLayout.addView(mBannerView);
        mBannerView.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the image popup is open, Back only closes it and the key is consumed. Otherwise the
        // key gets the default handling, and Back closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
                mImagePopWindow.setFocusable(false);
                mImagePopWindow.dismiss();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the popup and the loading dialog and destroys the banner, so no window or ad view is
     * left behind this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImagePopWindow != null && mImagePopWindow.isShowing()) {
            mImagePopWindow.dismiss();
        }

        if (mBannerView != null) {
            mBannerView.destroy();
        }

        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }

        System.gc();
    }
}
