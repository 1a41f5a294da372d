/*
 * Holds one product property: its id, its display name and its options as key-value beans; the
 * option list starts empty, not null.
 */
package com.zalraria.android.bl.sale.bean;

import com.zalraria.android.bean.KeyValueBean;

import java.util.ArrayList;

public class GoodsProperty {
    // 编号
    public String ID;
    // 名称描述
    public String PropertyName;
    // 选项
    public ArrayList<KeyValueBean> PropertyOptions = new ArrayList<KeyValueBean>();
}
