/*
 * Turns two string-array resources into a list of TextValueSpinnerData, pairing the entries by
 * index. The list is as long as the longer array, and an entry missing on either side becomes an
 * empty string.
 */
package com.zalraria.android.activityitem.spinner.adapter;

import android.content.Context;
import android.content.res.Resources;

import com.zalraria.android.activityitem.spinner.TextValueSpinnerData;

import java.util.ArrayList;
import java.util.List;

public class SpinnerArrayAdapterUtils {
	
	public static List<TextValueSpinnerData> GetListByResource(Context context,int resourceIdText,int resourceValue){
		List<TextValueSpinnerData> result=new  ArrayList<TextValueSpinnerData>();
		Resources res=context.getResources();
		String[] arrayText=res.getStringArray(resourceIdText);
		String[] arrayValue=res.getStringArray(resourceValue);
		
		int maxLoop=0;
		if(arrayText!=null){
			maxLoop=Math.max(maxLoop, arrayText.length);
		}
		if(arrayValue!=null){
			maxLoop=Math.max(maxLoop, arrayValue.length);
		}
		for(int i=0;i<maxLoop;i++){
			String text="",value="";
			if(arrayText!=null && i<arrayText.length) text=arrayText[i];
			if(arrayValue!=null && i<arrayValue.length) value=arrayValue[i];
			// The constructor takes value first, then text. Example: 3 texts and 2 values give 3
			// items, the last with value "".
			TextValueSpinnerData item=new TextValueSpinnerData(value, text);
			result.add(item);
		}
		return result;
	}

}
