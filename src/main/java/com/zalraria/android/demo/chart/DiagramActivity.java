/*
 * Shows one sales chart, chosen by an integer index taken from the launching intent, for a date
 * range the user edits in two date fields. onCreate fills the fields with a default range and
 * draws once. The search button redraws with whatever range is entered at that moment. Each draw
 * opens a progress dialog and sends the range to one of five server paths through HttpWithSession.
 * On response it builds a pie, line or stacked bar chart into the chart container and closes the
 * dialog.
 */
package com.zalraria.android.demo.chart;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.DateEditClickListener;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.chart.LineChart;
import com.zalraria.android.chart.PieChart;
import com.zalraria.android.chart.StackedBarChart;
import com.zalraria.android.http.HttpWithSession;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DiagramActivity  extends WithBackFunActivity{
	
	/**
	 * Selects which query and chart DisplayView uses. It stays 1 unless the intent carries an
	 * index extra. Only 1 to 5 map to a request; any other value just closes the dialog without
	 * drawing.
	 */
	private int index=1;	
	private EditText editFrom=null;
	private EditText editEnd=null;
	

	/**
	 * Rereads both date fields on every click, so a changed range takes effect without restarting
	 * the activity.
	 */
	class SearchBtnClickListener implements View.OnClickListener{
		public void onClick(View v) {DiagramActivity.this.DisplayView();}	
	}
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_diagram);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_withbackbth_title); 
		
		// The extra is read as a string and then parsed, so a launcher passing "3" selects the
		// CarStyleSaleMigration query drawn as a line chart.
		if (this.getIntent().hasExtra("index"))
			this.index=Integer.valueOf(this.getIntent().getExtras().getString("index"));
		
		editFrom = (EditText) findViewById(R.id.editStartDay);
		editFrom.setOnClickListener(new DateEditClickListener(editFrom,this));
		editEnd = (EditText) findViewById(R.id.editEndDay);
		editEnd.setOnClickListener(new DateEditClickListener(editEnd,this));
        
		//默认显示近三个月数据
		editFrom.setText(com.zalraria.android.common.DateUtils.Format(
				com.zalraria.android.common.DateUtils.AddMonth(new Date(),-3)));
		editEnd.setText(com.zalraria.android.common.DateUtils.Format(new Date()));
		
		Button btn=(Button) findViewById(R.id.btnSearch);	
		btn.setOnClickListener(new SearchBtnClickListener());
		// Draws once at startup with the default range, so the screen shows data before the first
		// search.
		this.DisplayView();
	}
	
	private void DisplayView()
	{
		
		// The dialog is created before the branch so every path can close it: the listener on
		// success, the final else at once. BeanRequest also receives it.
		final ProgressDialog progressDialog =ProgressDialog.show(this, "请稍后...", "正在加载...");
		// The parameters are the raw texts of the two fields, with no parsing or checking of the
		// dates here.
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("StartDay", editFrom.getText().toString());
		params.put("EndDay", editEnd.getText().toString());	
		
		
		if(this.index==1)
		{
			// Indexes 1 and 2 expect a list of PieChart.Item. The Gson TypeToken has to name the
			// same element type as the listener so the ResponseCls payload deserialises into that
			// list.
			HttpWithSession.BeanRequest(this, "/ExtWarrantySaleData/Search", params,  
					new Response.Listener<List<PieChart.Item>>(){			
						public void onResponse(List<PieChart.Item> response) {
							//画图
                            PieChart chart=new PieChart();
                            chart.BindDataSet(response);
                            chart.BuildRenderer("大区销售比例");
                            // Each response builds a new chart object and adds its view to the
                            // chart container. Whether an earlier chart's view is replaced is up
                            // to AddViewToActivity.
                            chart.AddViewToActivity(DiagramActivity.this, (ViewGroup) DiagramActivity.this.findViewById(R.id.chart));
                            progressDialog.dismiss();
						}
					}	
					, progressDialog ,new TypeToken<ResponseCls<List<PieChart.Item>>>(){}.getType());				
		}
		else if(this.index==2)
		{
			HttpWithSession.BeanRequest(this, "/ExtWarrantySaleData/CarStyleSaleSum", params,
					new Response.Listener<List<PieChart.Item>>(){
						public void onResponse(List<PieChart.Item> response){
    						//画图
   							PieChart chart=new PieChart();
    						chart.BindDataSet(response);
    						chart.BuildRenderer("车型销售分布");
    						chart.AddViewToActivity(DiagramActivity.this, (ViewGroup) DiagramActivity.this.findViewById(R.id.chart));
    						progressDialog.dismiss();
						}
					}
					, progressDialog ,new TypeToken<ResponseCls<List<PieChart.Item>>>(){}.getType());
		}
		else if(this.index==3)
		{
			// Indexes 3 and 4 switch to LineChart.Item for both the listener and the TypeToken;
			// the renderer here also takes axis titles.
			HttpWithSession.BeanRequest(this, "/ExtWarrantySaleData/CarStyleSaleMigration", params,
					new Response.Listener<List<LineChart.Item>>(){
						public void onResponse(List<LineChart.Item> response){
							
	    					//画图
	    					LineChart chart=new LineChart();
	    					chart.BindDataSet(response);
	    					chart.BuildRenderer("日期", "销量", "车型销量走势图",1);
	    					chart.AddViewToActivity(DiagramActivity.this, (ViewGroup) DiagramActivity.this.findViewById(R.id.chart));					          
	    					progressDialog.dismiss();
						}
					}
					, progressDialog ,new TypeToken<ResponseCls<List<LineChart.Item>>>(){}.getType());
		}
		else if(this.index==4)
		{
			HttpWithSession.BeanRequest(this, "/ExtWarrantySaleData/TypeSaleMigration", params, 
					new Response.Listener<List<LineChart.Item>>(){
						public void onResponse(List<LineChart.Item> response){														
	    					//画图
	    					LineChart chart=new LineChart();
	    					chart.BindDataSet(response);
	    					chart.BuildRenderer("日期", "销量", "批零销量走势图",1);
	    					chart.AddViewToActivity(DiagramActivity.this, (ViewGroup) DiagramActivity.this.findViewById(R.id.chart));					          
	    					progressDialog.dismiss();
						}
					}
					, progressDialog ,new TypeToken<ResponseCls<List<LineChart.Item>>>(){}.getType());
		}		
		else if(this.index==5)
		{
			// Index 5 uses StackedBarChart, whose renderer takes two axis titles and a chart
			// title.
			HttpWithSession.BeanRequest(this, "/ExtWarrantySaleData/VendorTopTen", params, 
					new Response.Listener<List<StackedBarChart.Item>>(){
						public void onResponse(List<StackedBarChart.Item> response){															
	    					//画图
	    					StackedBarChart barchart=new StackedBarChart();
	    					barchart.BindDataSet(response);
	    					barchart.BuildRenderer("销售店","销量","延保销售TOP10");
	    					barchart.AddViewToActivity(DiagramActivity.this, (ViewGroup) DiagramActivity.this.findViewById(R.id.chart));					          
	    					progressDialog.dismiss();
						}
					}
					, progressDialog ,new TypeToken<ResponseCls<List<StackedBarChart.Item>>>(){}.getType());
		}
		else
			progressDialog.dismiss();								
	}
}
