package com.zalraria.android.bl.sale.bean;

public class TerminalInfo {
    // 网点编号
    public String ID;
    // 网点名称
    public String TerminalName;
    // 地址
    public String Adress;
    // 电话
    public String TEL;
    // 经度
    public Double Longitude;
    // 纬度
    public Double Latitude;
    // 保养内容
    public String Services;
}
