/*
 * Holds one product review: its id, text, reviewer name and account, time posted and a float
 * rating.
 */
package com.zalraria.android.bl.sale.bean;

import java.util.Date;

public class GoodsReviewInfo {
    // 编号
    public String ID;
    // 评论内容
    public String Content;
    // 评论用户昵称
    public String UserName;
    // 用户账户
    public String ReviewerAccount;
    // 评论时间
    public Date ReviewTime;
    // 评分
    public float Rank;
}
