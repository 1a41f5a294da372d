/*
 * Plain data holder for one tree node: its ID, its description and whether it has child nodes.
 */
package com.zalraria.android.bl.sos.bean;

public class ClaimTypeTreeFirst {
	// 是否含有子结点
	public Boolean HasChildren = false;
	// 当前结点ID
	public String currentNoteID;
	// 当前结点描述，当供用户选择到时，需要显示到界面上。例如：第一步：现场处理，第二步：回复原状。。。都可能有子结点
	public String CurrentNodeDesc;
}
