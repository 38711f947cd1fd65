/*
 * Binds sale products to rows of one layout, filling in title, shop, current and former prices,
 * monthly sales, coupon and commission text, a source icon and a main picture. Rows are recycled
 * through a ViewHolder stored as each view's tag, and every field is rewritten on each bind so no
 * text from a previous product stays behind. The main picture loads through Picasso with a
 * placeholder, and a product without an image URL gets an empty image.
 */
package com.quarivan.easyflashlight.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivan.easyflashlight.R;
import com.quarivan.easyflashlight.bmob.SaleProduct;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductsListAdapter extends BaseAdapter {

    private Context mContext ;
    /**
     * The caller's list is held by reference, not copied.
     */
    private ArrayList<SaleProduct> mLists;

    public ProductsListAdapter(Context context , ArrayList<SaleProduct> saleProducts){
        this.mContext = context ;
        this.mLists = saleProducts ;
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

    @Override
    @SuppressLint({"SetTextI18n", "InflateParams"})
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView ;
        ViewHolder mViewHolder = null ;
        // An empty list or a position past its end returns convertView without binding, which may
        // be null.
        if (!mLists.isEmpty() && mLists.size() > i){

            SaleProduct saleProduct = mLists.get(i) ;

            // Views are inflated only when there is nothing to recycle; a recycled view is
            // expected to carry this adapter's ViewHolder as its tag.
            if (view == null) {
                view = View.inflate(mContext, R.layout.activity_product_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.main_imageView = view.findViewById(R.id.main_image_iv);
                mViewHolder.come_from_type = view.findViewById(R.id.come_from_app);
                mViewHolder.product_title = view.findViewById(R.id.product_title_tv);
                mViewHolder.come_from_shop = view.findViewById(R.id.come_from_shop);
                mViewHolder.now_price = view.findViewById(R.id.now_price_tv);
                mViewHolder.before_price = view.findViewById(R.id.before_price_tv);
                mViewHolder.sale_number = view.findViewById(R.id.sale_number_tv);
                mViewHolder.coupon = view.findViewById(R.id.coupon_tv);
                mViewHolder.commission = view.findViewById(R.id.commission_tv);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            mViewHolder.product_title.setText(saleProduct.getProduct_title());
            mViewHolder.come_from_shop.setText(saleProduct.getCome_from_shop());
            // Prices are shown as stored: a current price of 59 reads ￥59, and a former price of
            // 99 reads 99元.
            mViewHolder.now_price.setText("￥"+saleProduct.getNow_price());
            mViewHolder.before_price.setText(saleProduct.getBefore_price()+"元");
            // The strike-through flag is added to the paint's existing flags rather than replacing
            // them; setting it on every bind is harmless because every row wants the same flag.
            mViewHolder.before_price.getPaint().setFlags(mViewHolder.before_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            mViewHolder.sale_number.setText("月销量:"+saleProduct.getSale_number());
            mViewHolder.coupon.setText("劵:"+saleProduct.getCoupon());
            mViewHolder.commission.setText("佣金:￥"+saleProduct.getCommission());
            // Only the exact string "0" selects the first source icon; any other value selects the
            // second.
            if (saleProduct.getCome_from_type().equals("0")){
                // The icon bitmap is decoded from resources again on each bind.
                mViewHolder.come_from_type.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_tianmao));
            }else{
                mViewHolder.come_from_type.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_taobao));
            }

            if (!TextUtils.isEmpty(saleProduct.getMain_image_url())){
                Picasso.with(mContext)
                        .load(saleProduct.getMain_image_url())
                        .placeholder(mContext.getResources().getDrawable(R.drawable.goto_shop_bg))
                        .into(mViewHolder.main_imageView);
            }else{
                // Clears the picture so a recycled row does not keep the previous product's image.
                mViewHolder.main_imageView.setImageBitmap(null);
            }
        }
        return view;
    }

    /**
     * Stored as the row's tag so child views are looked up once per inflated row.
     */
    private class ViewHolder{
        ImageView main_imageView ;
        ImageView come_from_type ;

        TextView product_title ;
        TextView come_from_shop ;
        TextView now_price ;
        TextView before_price ;
        TextView sale_number ;
        TextView coupon ;
        TextView commission ;
    }
}
