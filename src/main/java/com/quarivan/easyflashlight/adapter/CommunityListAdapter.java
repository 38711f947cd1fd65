/*
 * Binds community posts to list rows. Ordinary posts get a reused row layout filled with name,
 * text, time, place, avatar and photo, while posts flagged as ads return one of the native ad
 * views held by the host activity. The context passed in must be that activity, because getView
 * casts it to reach its ad view list. Post rows cache their child views in a ViewHolder kept as
 * the row's tag, and ad views carry no such tag, so a recycled ad view is never reused for a post.
 * Images load through Picasso, and rows with no image URL cancel any pending load before
 * resetting.
 */
package com.quarivan.easyflashlight.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.View.CircleImageView;
import com.quarivan.easyflashlight.activity.CommunityNightActivity;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists CommunityItem posts. Rows flagged as ads are replaced by one of the native ad views held
 * in the CommunityNightActivity's mNativeExpressADViewLists.
 */
public class CommunityListAdapter extends BaseAdapter {

    private String TAG = CommunityListAdapter.class.getSimpleName();

    private Context mContext = null ;
    /**
     * The caller's list is stored as is, not copied, so each bind reflects that list's current
     * contents.
     */
    private ArrayList<CommunityItem> mCommunityItemModelLists = null ;


    public CommunityListAdapter(Context context , ArrayList<CommunityItem> communityItemModelLists){
        this.mContext = context ;
        this.mCommunityItemModelLists = communityItemModelLists ;
    }


    @Override
    public int getCount() {
        return mCommunityItemModelLists.size();
    }


    @Override
    public Object getItem(int i) {
        return mCommunityItemModelLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts when items are inserted or removed.
        return i;
    }

    @SuppressLint({"SetTextI18n", "ViewHolder", "InflateParams"})
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view = convertView ;
        ViewHolder mViewHolder = null ;
        // With an empty list or an out-of-range position, binding is skipped and convertView is
        // returned unchanged, which may be null.
        if (!mCommunityItemModelLists.isEmpty() && mCommunityItemModelLists.size() > i){

            CommunityItem mCommunityItemModel = mCommunityItemModelLists.get(i) ;
            // Throws ClassCastException if the adapter was built with any context other than
            // CommunityNightActivity.
            List<NativeExpressADView> adViews = ((CommunityNightActivity) mContext).mNativeExpressADViewLists;
            if (adViews!=null
                    && adViews.size()>0
                    && mCommunityItemModel.isAdView()){
                // The ad follows the row's place among the ad rows, so ad rows near each other
                // never share one view.
                int adIndex=0;
                // adIndex counts the ad rows above this one: with ads at positions 2, 5 and 9 and
                // two ad views, they get views 0, 1 and then 0 again.
                for (int k = 0; k < i; k++) {
                    if (mCommunityItemModelLists.get(k).isAdView()) adIndex++;
                }

                // The modulo wraps around when there are more ad rows than ad views.
                final NativeExpressADView nativeExpressADView=adViews.get(adIndex % adViews.size());
                // render is called every time an ad row is bound, not only the first time.
                nativeExpressADView.render();
                return nativeExpressADView;
            }

            // A recycled ad view has no ViewHolder tag, so a fresh post row is inflated instead of
            // reusing it.
            if (view == null || view instanceof NativeExpressADView) {
                view = View.inflate(mContext , R.layout.community_item_layout , null) ;
                mViewHolder = new ViewHolder() ;
                mViewHolder.user_name = view.findViewById(R.id.username_TextView) ;
                mViewHolder.head_view_civ = view.findViewById(R.id.head_ImageView) ;
                mViewHolder.wana_say_tv = view.findViewById(R.id.wanna_say_TextView) ;
                mViewHolder.release_time = view.findViewById(R.id.time_TextView) ;
                mViewHolder.position_TextView = view.findViewById(R.id.position_TextView) ;
                mViewHolder.main_imageview = view.findViewById(R.id.main_ImageView) ;
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // The photo spans the screen width and is capped in height at five sixths of it:
                // on a 1080-pixel-wide screen the cap is 900.
                int width = wm.getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams layoutParams = mViewHolder.main_imageview .getLayoutParams(); //取图片控件当前的布局参数
                layoutParams.width = width ;  // 控件的宽设成屏幕宽度
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT ;// 控件的高自适应
                mViewHolder.main_imageview .setLayoutParams(layoutParams);
                mViewHolder.main_imageview.setMaxWidth(width);
                mViewHolder.main_imageview.setMaxHeight(width*5/6);
                view.setTag(mViewHolder) ;
            } else {
                mViewHolder = (ViewHolder) view.getTag() ;
            }

            // Posts with an empty or null user name show the anonymous label.
            if (TextUtils.isEmpty(mCommunityItemModel.getUser_name())){
                mViewHolder.user_name.setText("匿名用户");
            }else{
                mViewHolder.user_name.setText(mCommunityItemModel.getUser_name());
            }

            mViewHolder.wana_say_tv.setText(mCommunityItemModel.getWanna_say());
            mViewHolder.release_time.setText(mCommunityItemModel.getRelease_time());
            mViewHolder.position_TextView.setText(mCommunityItemModel.getPosition());

            // The avatar shows the default icon while loading and is scaled to fit its view.
            if (!TextUtils.isEmpty(mCommunityItemModel.getHead_image_url())){
                Picasso.with(mContext)
                        .load(mCommunityItemModel.getHead_image_url())
                        .placeholder(mContext.getResources().getDrawable(R.drawable.icon_user_headview))
                        .fit()
                        .into(mViewHolder.head_view_civ);
            }else{
                // A recycled row may still be loading the previous poster's avatar: cancel it first.
                Picasso.with(mContext).cancelRequest(mViewHolder.head_view_civ);
                mViewHolder.head_view_civ.setImageResource(R.drawable.icon_user_headview);
            }

            if (!TextUtils.isEmpty(mCommunityItemModel.getImage_url())){
                Picasso.with(mContext)
                        .load(mCommunityItemModel.getImage_url())
                        .into(mViewHolder.main_imageview);
            }else{
                // A recycled row may still show or load the previous post's picture.
                Picasso.with(mContext).cancelRequest(mViewHolder.main_imageview);
                mViewHolder.main_imageview.setImageDrawable(null);
            }


        }
        return view;
    }

    /**
     * Created once per inflated row and stored as its tag, so later binds skip the findViewById
     * lookups.
     */
    private class ViewHolder{
        CircleImageView head_view_civ ;                                 // 用户头像
        TextView user_name ;                                            // 用户名称
        TextView wana_say_tv ;                                          // 说说内容
        TextView release_time ;                                         // 发表时间
        TextView position_TextView ;                                    // 图片地址拍摄位置
        ImageView main_imageview ;                                      // 用户上传图片
    }




}
