/*
 * Spinner entry pairing a stored value with its label; toString returns the label, which
 * ArrayAdapter shows.
 */
package com.zalraria.android.activityitem.spinner;

/**
 * Spinner的一项：显示文字和对应的值
 */
public class TextValueSpinnerData {

	public String value;

	public String text;

	public TextValueSpinnerData(String value, String text) {
		this.value = value;
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
