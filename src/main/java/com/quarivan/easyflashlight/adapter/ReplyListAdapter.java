/*
 * Binds reply entries to list rows showing the replier's name, message and time, and recycles rows
 * through a ViewHolder stored as each view's tag. A reply with an empty or null user name shows
 * the anonymous label instead.
 */
package com.quarivan.easyflashlight.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.model.ReplyItemModel;

import java.util.ArrayList;

public class ReplyListAdapter extends BaseAdapter {

    private Context mContext = null ;
    private ArrayList<ReplyItemModel> mLists = null ;

    /**
     * The caller's list is held by reference, so the rows show whatever it holds when they are
     * next bound.
     */
    public ReplyListAdapter(Context context , ArrayList<ReplyItemModel> lists){
        this.mContext = context ;
        this.mLists = lists ;
    }


    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n", "ViewHolder", "InflateParams"})
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view = convertView ;
        ViewHolder mViewHolder = null ;

        // An empty list or an out-of-range position returns convertView unbound, which may be
        // null.
        if (!mLists.isEmpty() && mLists.size() > i){

            ReplyItemModel mReplyItemModel = mLists.get(i) ;

            // Child views are looked up only when a new row is inflated; recycled rows reuse the
            // cached holder.
            if (view == null) {
                view = View.inflate(mContext, R.layout.reply_item_layout, null);
                mViewHolder = new ViewHolder();
                mViewHolder.reply_username = view.findViewById(R.id.name_textView);
                mViewHolder.reply_message = view.findViewById(R.id.message_textView);
                mViewHolder.reply_time = view.findViewById(R.id.time_textView);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            if (TextUtils.isEmpty(mReplyItemModel.getReply_username())){
                mViewHolder.reply_username.setText("匿名用户");
            }else {
                mViewHolder.reply_username.setText(mReplyItemModel.getReply_username());
            }

            mViewHolder.reply_message.setText(mReplyItemModel.getReply_message());
            // The time is shown exactly as the model stores it, with no formatting here.
            mViewHolder.reply_time.setText(mReplyItemModel.getReply_time());

        }
        return view;
    }

    private class ViewHolder{
        TextView reply_username ;
        TextView reply_message ;
        TextView reply_time ;
    }
}
