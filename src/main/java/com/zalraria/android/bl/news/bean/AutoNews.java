/*
 * Plain data holder for one news item: its text, announcement details, review and image counts,
 * the image records and a hot flag.
 */
package com.zalraria.android.bl.news.bean;

import java.util.ArrayList;
import java.util.Date;

public class AutoNews
{
public String ID;
public String Title;
public Date AnnounceTime;
public String Announcer;
public String Source;
public String Summary;
public String Content;
public int CntReview;
public int CntImg;
/**
 * Starts as an empty list, so readers can iterate without a null check.
 */
public ArrayList<AutoNewsImgs> ImgList = new ArrayList<>();
public Boolean        HotFlag;
}
