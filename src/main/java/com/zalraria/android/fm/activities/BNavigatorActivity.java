/*
 * Shows the route from the intent extras as text, one line per point with its name and latitude,
 * longitude, labelling the first point as start, the last as end and the rest as waypoints.
 */
package com.zalraria.android.fm.activities;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;

/**
 * 导航画面：显示导航SDK交给NaviUtils的路线（Bundle中的"name"、"longitude"、"latitude"，起点在前）
 */
public class BNavigatorActivity extends WithBackFunActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set only after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_bnavigator);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_bnavigator_title);

		// Needs extras with all three arrays; latitudes and longitudes are indexed in step with
		// names and must be at least as long.
		Bundle route = getIntent().getExtras();
		String[] names = route.getStringArray("name");
		double[] longitudes = route.getDoubleArray("longitude");
		double[] latitudes = route.getDoubleArray("latitude");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			String label = i == 0 ? "起点" : i == names.length - 1 ? "终点" : "途经点";
			text.append(label).append("：").append(names[i]).append("(").append(latitudes[i]).append(", ")
					.append(longitudes[i]).append(")\n");
		}
		((TextView) findViewById(R.id.textViewRoute)).setText(text.toString().trim());
	}
}
