/*
 * Plain data holder for a child node that links to its parent through PID and carries an optional
 * notice text and an insurance type ID.
 */
package com.zalraria.android.bl.sos.bean;

public class ClaimTypeTreeItem {
	public String ID;
	// 上级结点
	public String PID;
	// 下级结点
	public String ChildDesc;
	// 选择后向用户告知信息的描述语句，可能为空
	// 例如：选择交警到达现场前，汽车已被抛入河中--->则提示此单案件需要车辆打捞！（此中文仅为示列，无具体内容）
	public String ClaimName;
	// 当无子描述时，此描述将作为获取报案所需的案件类型参数
	public String InsuranceID;
}
