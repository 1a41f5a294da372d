/*
 * One shopping-cart line: a GoodsItem, the property options chosen for it and the quantity
 * ordered.
 */
package com.zalraria.android.bl.sale.bean;

import com.zalraria.android.bean.KeyValueBean;

import java.util.List;

public class ShoppingCartItem {
    // 购物车明细ID
    public String ShoppingCartID;
    // 商品信息
    public GoodsItem goodsItem;
    // 商品属性
    public List<KeyValueBean> propertyList;
    // 订单数量
    public Integer cnt;

    // 订单ID(只用于订单列表显示)
    public String OrderID;
}
