/*
 * Plain data holder for one claim document entry: its name, ID, image URL and thumbnail URL.
 */
package com.zalraria.android.bl.sos.bean;

public class ClaimPaperItem {
	public String DocumentsName;
	public String ID;
	public String ImageURL;
	public String ThumbnailURL;
}
