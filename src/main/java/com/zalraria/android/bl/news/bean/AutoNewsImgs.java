/*
 * Plain data holder for one image attached to a news item.
 */
package com.zalraria.android.bl.news.bean;

public class AutoNewsImgs
{
public String ID;
public String ImgType;
public int OrderNo; 
public String ImgURL;
}
