/*
 * Plain data holder for one garage's details: name, address, coordinates, phone, image lists,
 * review count, rating, equipment and services. Only Thumbnail starts non-null.
 */
package com.zalraria.android.bl.garage.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车服务  详情
 */
public class GarageInfo {
	public String ID;
	public String GarageName;
	public String Adress;
	public Double Longitude;
	public Double Latitude;
	//联系电话 
	public String TEL;
	//缩略图列表
	public ArrayList<String> Thumbnail = new ArrayList<String>();
	//图片列表
	public ArrayList<String> ImgUrls;
	//评论数量 
	public Integer CntReview;
	//综合评分
	public float  Rank;
	//汽修厂设施列表
	public List<String> EquipmentLst;
	//汽修厂服务列表
	public List<String> ServiceContentLst;
}
