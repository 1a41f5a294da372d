/*
 * Plain data holder for one review: reviewer name, account, icon, time and text.
 */
package com.zalraria.android.bl.news.bean;

import java.util.Date;

public class AutoNewsReviewes
{
public String ID;
public String Reviewer;
public Date ReviewTime;
public String ReviewContent;
public String ReviewerAccount;
public String ReviewerIcon;
}
