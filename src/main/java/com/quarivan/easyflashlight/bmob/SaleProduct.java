/*
 * Holds one product row for the Bmob SDK as a plain bean of string columns with a getter and
 * setter each. Prices, commission, coupon and sale count are all kept as text, so any sorting,
 * comparing or arithmetic must parse them first and cope with blank or malformed values. The
 * source type is a code string, which callers match with equals.
 */
package com.quarivan.easyflashlight.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Table SaleProduct: a discounted product; come_from_type "0" is Tmall.
 */
public class SaleProduct extends BmobObject {
    private String main_image_url;
    private String product_title;
    private String come_from_shop;
    /**
     * A code kept as text. Compare it with equals, not as a number.
     */
    private String come_from_type;
    /**
     * Kept as entered. "9.9" and "9.90" are different strings, so compare them as parsed numbers.
     */
    private String before_price;
    private String now_price;
    private String commission;
    private String coupon;
    private String sale_number;
    private String tao_kouling;

    public String getMain_image_url() { return main_image_url; }

    public void setMain_image_url(String main_image_url) { this.main_image_url = main_image_url; }

    public String getProduct_title() { return product_title; }

    public void setProduct_title(String product_title) { this.product_title = product_title; }

    public String getCome_from_shop() { return come_from_shop; }

    public void setCome_from_shop(String come_from_shop) { this.come_from_shop = come_from_shop; }

    public String getCome_from_type() { return come_from_type; }

    public void setCome_from_type(String come_from_type) { this.come_from_type = come_from_type; }

    public String getBefore_price() { return before_price; }

    public void setBefore_price(String before_price) { this.before_price = before_price; }

    public String getNow_price() { return now_price; }

    public void setNow_price(String now_price) { this.now_price = now_price; }

    public String getCommission() { return commission; }

    public void setCommission(String commission) { this.commission = commission; }

    public String getCoupon() { return coupon; }

    public void setCoupon(String coupon) { this.coupon = coupon; }

    public String getSale_number() { return sale_number; }

    public void setSale_number(String sale_number) { this.sale_number = sale_number; }

    public String getTao_kouling() { return tao_kouling; }

    public void setTao_kouling(String tao_kouling) { this.tao_kouling = tao_kouling; }
}
