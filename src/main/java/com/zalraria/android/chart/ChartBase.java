/*
 * Base for chart builders: a subclass supplies GetView, AddViewToActivity puts that chart into a
 * container in place of what it held, and getRandomColor gives random colours once fixed ones run
 * out.
 */
package com.zalraria.android.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import java.util.Random;

import org.achartengine.GraphicalView;

/**
 * 图表的基类：子类绑定数据、设置RENDER，GetView生成图表的View
 */
public abstract class ChartBase {

	private Random random = new Random();

	public abstract GraphicalView GetView(Context context);

	/**
	 * 固定颜色用完后的随机颜色（不取太暗的颜色，背景是黑色）
	 */
	protected int getRandomColor() {
		// Each channel is 55 plus 0..200, so it falls in 55..255 inclusive and never below 55.
		return Color.rgb(55 + random.nextInt(201), 55 + random.nextInt(201),
				55 + random.nextInt(201));
	}

	/**
	 * 用图表替换容器中原有的内容，再次检索时不会叠加
	 */
	public void AddViewToActivity(Activity activity, ViewGroup layout) {
		layout.removeAllViews();
		layout.addView(GetView(activity), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
