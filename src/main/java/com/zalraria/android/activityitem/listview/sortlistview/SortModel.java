/*
 * Wraps a KeyValueBean with the index letter of its value, computed once in the constructor.
 */
package com.zalraria.android.activityitem.listview.sortlistview;

import com.zalraria.android.bean.KeyValueBean;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 拼音排序列表的一项：KeyValueBean加上名称的拼音首字母
 */
public class SortModel {

	private KeyValueBean bean;

	private String sortLetters;

	public SortModel(KeyValueBean bean) {
		this.bean = bean;
		this.sortLetters = getInitial(bean.value);
	}

	public String getKey() {
		return bean.key;
	}

	public String getName() {
		return bean.value;
	}

	/**
	 * 大写的拼音首字母，不是字母的用#
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	// 汉字取第一个读音的首字母，其他字符取其本身
	private static String getInitial(String name) {
		// Blank or null names go under #.
		if (StringUtils.isBlank(name)) {
			return "#";
		}
		char first = name.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		// Pinyin4j returns null for characters that are not Chinese; then the character itself is
		// used, so a name starting with 'b' maps to B and '3' to #.
		String letter = (pinyin != null && pinyin.length > 0) ? pinyin[0].substring(0, 1)
				: String.valueOf(first);
		letter = letter.toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
