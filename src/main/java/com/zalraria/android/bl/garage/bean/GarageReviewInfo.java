/*
 * Plain data holder for one garage review, as shown in ReviewListAdapter rows.
 */
package com.zalraria.android.bl.garage.bean;

/**
 * 汽车服务 评论
 */
public class GarageReviewInfo {
	public String  ID;
	public String  ReviewerAccount;
	public String  Content;
	public String  UserName;
	public float Rank;
	public java.util.Date ReviewTime;
}
