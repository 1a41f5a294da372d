/*
 * Plain data holder for one product listing whose public fields callers fill directly. Its two
 * getters turn the nullable original and promotional prices into display strings in the same way,
 * giving "0.00" when a price is missing.
 */
package com.zalraria.android.bl.sale.bean;

import java.text.DecimalFormat;

public class GoodsItem {
    // 商品系统编号
    public String ID;
    // 品牌名称
    public String BrandName;
    // 商品名称
    public String Description;
    // 商店名称
    public String SalerName;
    // 商品详细信息
    public String Details;
    // 原价
    public Double OriginalPrice;
    // 现价
    public Double PromotionPrice;
    // 销售量
    public Integer BuyCount;
    // 评论数
    public Integer CntReview;
    // 评分
    public Double Rank;
    // 规格描述
    public String Specifications;
    // 彩图1地址
    public String ImgURL;

    // <summary>
    // 方法描述：获取原价
    // </summary>
    public String GetOriginalPrice() {
        String stOriginalPrice;
        // A null price yields the literal "0.00", not a formatted zero.
        if (OriginalPrice == null) {
            stOriginalPrice = "0.00";
        } else {
            // The pattern forces two decimals and groups digits by four, because the last comma
            // sits four digits before the point: 12345.678 becomes "1,2345.68". Separators follow
            // the default locale.
            DecimalFormat df1 = new DecimalFormat("###,###0.00");
            stOriginalPrice = df1.format(OriginalPrice);
        }
        return stOriginalPrice;
    }

    // <summary>
    // 方法描述：获取现价
    // </summary>
    public String GetPromotionPrice() {
        String stPromotionPrice;
        if (PromotionPrice == null) {
            stPromotionPrice = "0.00";
        } else {
            DecimalFormat df1 = new DecimalFormat("###,###0.00");
            stPromotionPrice = df1.format(PromotionPrice);
        }
        return stPromotionPrice;
    }
}
