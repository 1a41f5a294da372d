/*
 * Lets the user narrow an insurance claim down step by step and then open the list of papers for
 * the chosen case. Four fixed choices come first. The company and province lists are fetched from
 * the server, and case type and car type come from built-in lists. Every fixed choice goes through
 * doAfterFixedRegionSelected, which wipes the dynamic rows and, once all four are set, asks the
 * server for the root node of the claim tree. Each dynamic row loads its child items when tapped
 * and adds one row per deeper level, with llList and dividerList tracking rows by depth. When a
 * leaf is chosen the release button appears, and it passes the chosen node ID on.
 */
package com.zalraria.android.bl.sos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sos.bean.ClaimTypeTreeFirst;
import com.zalraria.android.bl.sos.bean.ClaimTypeTreeItem;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ClaimConditionActivity extends WithBackFunActivity {
	TextView textViewCaseType;
	TextView textCarType;
	TextView textViewProvince;
	TextView textViewInsuCompany;

	LinearLayout llContainer;
	RelativeLayout llInsuCompany;
	RelativeLayout llInsuProvince;
	RelativeLayout llCaseType;
	RelativeLayout llCarType;
	

	Button btnClear;
	Button btnRelease;

	/**
	 * ID of the most recently chosen tree node. It is reset to empty whenever the rows are rebuilt
	 * or cleared, and it is sent as the ID extra to the result screen.
	 */
	String currentNote;
	/**
	 * Server key of the chosen company, not its display text. The other three fixed choices are
	 * read back from their TextViews instead.
	 */
	String currentCompany;
	/**
	 * Parallel lists indexed by tree depth: position i holds the i-th dynamic row and the divider
	 * added after it, and addSelectRegion grows both lists together.
	 */
	List<RelativeLayout> llList = new ArrayList<RelativeLayout>();
	List<LinearLayout> dividerList = new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sos_claim_condition);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_sos_claim_condition_title);

		llContainer = (LinearLayout)findViewById(R.id.llContainer);
		llInsuCompany = (RelativeLayout)findViewById(R.id.llInsuCompany);
		textViewInsuCompany = (TextView)findViewById(R.id.textViewInsuCompany);
		llInsuProvince = (RelativeLayout)findViewById(R.id.llInsuProvince);
		textViewProvince = (TextView)findViewById(R.id.textViewProvince);
		llCaseType = (RelativeLayout)findViewById(R.id.llCaseType);
		textViewCaseType = (TextView)findViewById(R.id.textViewCaseType);
		llCarType = (RelativeLayout)findViewById(R.id.llCarType);
		textCarType = (TextView)findViewById(R.id.textCarType);
		
		btnClear = (Button) findViewById(R.id.btnClear);
		btnRelease = (Button) findViewById(R.id.btnRelease);
		
		/*
		 * 选择保险公司
		 */
		llInsuCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The parameter map is empty because the company list does not depend on any other
				// choice.
				HttpWithSession.BeanRequest(ClaimConditionActivity.this, "/SOS/GetInsuCompanyInfo", map, new Response.Listener<List<KeyValueBean>>() {
					@Override
					public void onResponse(final List<KeyValueBean> data) {
						// On an empty list no dialog opens, and the current rows stay as they are.
						if (data.size() > 0) {
							// Removes every row above position 0 from the container. The lists are
							// then reset to a single entry each, so their lengths still match.
							for(int i=llList.size()-1;i>0;i--){
								llContainer.removeView(llList.get(i));
								llContainer.removeView(dividerList.get(i));
								btnRelease.setVisibility(View.GONE);
							}
							llList.clear();
							llList.add(llInsuCompany);
							dividerList.clear();
							dividerList.add(new LinearLayout(ClaimConditionActivity.this));
							
							List<String> tmp = new ArrayList<String>();
							for(KeyValueBean item : data){
								tmp.add(item.value);
							}
							// Dialog items follow the order of data, so the clicked index also
							// picks the matching key below.
							final String[] textArray = tmp.toArray(new String[0]);
							
							new AlertDialog.Builder(ClaimConditionActivity.this).setTitle("请点击选择")
							.setItems(textArray, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									textViewInsuCompany.setText(textArray[which]);
									currentCompany = data.get(which).key;
									doAfterFixedRegionSelected();
								}
							}).show();
						}
					}
				}, null, new TypeToken<ResponseCls<List<KeyValueBean>>>() {
				}.getType());
			}

		});
		
		/*
		 * 选择省份
		 */
		llInsuProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Provinces come back as plain names, and the chosen name itself is what later
				// goes to the server.
				HttpWithSession.BeanRequest(ClaimConditionActivity.this, "/SOS/GetProvinceList", map, new Response.Listener<List<String>>() {
					@Override
					public void onResponse(final List<String> data) {
						if (data.size() > 0) {
							final String[] textArray = data.toArray(new String[0]);
							new AlertDialog.Builder(ClaimConditionActivity.this).setTitle("请点击选择").setItems(textArray, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									textViewProvince.setText(textArray[which]);
									doAfterFixedRegionSelected();
								}
							}).show();
						}
					}
				}, null, new TypeToken<ResponseCls<List<String>>>() {
				}.getType());
			}

		});
		
		/*
		 * 选择事故类型
		 */
		llCaseType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// These labels are sent verbatim as CaseTypeName, so changing their text changes
				// the server query.
				final String[] caseTypeArray = { "单方事故", "双方事故", "附加险"};
				new AlertDialog.Builder(ClaimConditionActivity.this).setTitle("请点击选择类型").setItems(caseTypeArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textViewCaseType.setText(caseTypeArray[which]);
						doAfterFixedRegionSelected();
					}
				}).show();
			}
		});
		
		/*
		 * 选择事故车类型
		 */
		llCarType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// These labels are sent verbatim as CarTypeName in the root request.
				final String[] carTypeArray = { "私家车", "单位车"};
				new AlertDialog.Builder(ClaimConditionActivity.this).setTitle("请点击选择类型").setItems(carTypeArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						textCarType.setText(carTypeArray[which]);
						doAfterFixedRegionSelected();
					}
				}).show();
			}
		});
		

		
		btnRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ClaimConditionActivity.this, ClaimResultActivity.class);
	        	// currentNote is a leaf here, because the code makes this button visible only when
	        	// the chosen item has a blank ChildDesc.
	        	intent.putExtra("ID", currentNote);
				startActivity(intent);						
			}

		});
		
		 
		 btnClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only the dynamic rows and the current node are cleared. The four fixed
					// choices and currentCompany stay, so the next fixed choice rebuilds the tree
					// from the root.
					llList.clear();
					llContainer.removeAllViews();
					btnRelease.setVisibility(View.GONE);
					currentNote = "";
				}

		 });
	}
	  /**
	   * Called after any of the four fixed choices. The tree depends on all of them, so every
	   * dynamic row and the current node are dropped first, even when the picked value did not
	   * change.
	   */
	  private void doAfterFixedRegionSelected() {
		  // 全部需要删除
		  llContainer.removeAllViews();
		  currentNote = "";
		  llList.clear();
		  dividerList.clear();
		  btnRelease.setVisibility(View.GONE);

		  // 如果任一为空，不需要继续
		  if (StringUtils.isBlank(currentCompany) || StringUtils.isBlank(textViewProvince.getText().toString())
				  || StringUtils.isBlank(textViewCaseType.getText().toString()) || StringUtils.isBlank(textCarType.getText().toString())) {
			  return;
		  }
		  // 如果都有，则获取初始节点
		  HashMap<String, String> map = new HashMap<String, String>();
		  // The company is sent by its key and the rest by their displayed text, so a case type is
		  // sent as the same label the dialog showed.
		  map.put("InsuID", currentCompany);
		  map.put("ProvinceName", textViewProvince.getText().toString());
		  map.put("CaseTypeName", textViewCaseType.getText().toString());
		  map.put("CarTypeName", textCarType.getText().toString());

		  HttpWithSession.BeanRequest(this, "/SOS/GetClaimByName", map, new Response.Listener<ClaimTypeTreeFirst>() {
			  @Override
			  public void onResponse(final ClaimTypeTreeFirst data) {
				  // A root without children means no claim data exists for this combination, so
				  // only a toast is shown and no rows are added.
				  if (data.HasChildren==false) {
					  Toast.makeText(ClaimConditionActivity.this,"系统还未维护该省份保险公司的理赔数据，敬请期待！",Toast.LENGTH_SHORT).show();	
				  } else {		
					  // The first dynamic row sits at depth 0. It is titled with the root's
					  // description and bound to the root's node ID for its child request.
					  addSelectRegion(currentCompany, data.CurrentNodeDesc, data.currentNoteID, 0);
				  } 
			  }
		  }, null, new TypeToken<ResponseCls<ClaimTypeTreeFirst>>() {
		  }.getType());
	}
	 /**
	  * Builds one dynamic row at the given depth and wires it to fetch and offer the children of
	  * currentNoteID. The click handler captures InsuID, currentNoteID and index, so each row
	  * always queries its own level.
	  */
	 private  void addSelectRegion(final String InsuID, String name, final String currentNoteID, final int index) {
			//新增一个条目
		 RelativeLayout rl = new RelativeLayout(this);
		 RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 lp1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		 rl.setLayoutParams(lp1);
		 rl.setPadding(
				 EnvironmentUtils.dip2px(this, 10F),
				 EnvironmentUtils.dip2px(this, 10F),
				 EnvironmentUtils.dip2px(this, 10F),
				 EnvironmentUtils.dip2px(this, 10F));
		 
		 RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 lpTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		 TextView title  = new TextView(this);
		 title.setTextColor(this.getResources().getColor(R.color.sos_claim_title_color));
		 title.setText(name);
		 rl.addView(title, lpTitle);	
		 
		 RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 lpContent.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		 // The 100dp left margin places the chosen value to the right of the title, while both
		 // stay aligned to the row's left edge.
		 lpContent.setMargins(EnvironmentUtils.dip2px(this, 100F), 0, 0, 0);
		 final TextView  content  = new TextView(this);
		 rl.addView(content, lpContent);		
		 
		 RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 lpImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		 lpImg.setMargins(0, 0, EnvironmentUtils.dip2px(this, 10F), 0);
		 ImageView img  = new ImageView(this);
		 img.setImageDrawable( getResources().getDrawable(R.drawable.ucar_release_input));
		 rl.addView(img, lpImg);
		
		 llContainer.addView(rl);
		 // Appending keeps the list position equal to index, because deeper rows are removed
		 // before a new one is added at index+1.
		 llList.add(rl);
		 
		 // The divider height is 1 pixel, since layout parameter sizes are given in pixels.
		 RelativeLayout.LayoutParams lpDivider = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1);
		 LinearLayout lldividerLayout  = new LinearLayout(this);
		 lldividerLayout.setBackgroundResource(R.color.sos_claim_divider_color);
		 llContainer.addView(lldividerLayout,lpDivider);
		 dividerList.add(lldividerLayout);
		 
		 rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> map = new HashMap<String, String>();
					  map.put("InsuID", InsuID);
					  // When currentNoteID is blank, the parameter is left out of the request
					  // entirely.
					  if (StringUtils.isNotBlank(currentNoteID)) {
						  map.put("currentNoteID", currentNoteID);
					  }
					HttpWithSession.BeanRequest(ClaimConditionActivity.this, "/SOS/GetClaimItems", map, new Response.Listener<List<ClaimTypeTreeItem>>() {
						@Override
						public void onResponse(final List<ClaimTypeTreeItem> data) {
							if (data.size() > 0) {
								
								// Drops every row deeper than the tapped one, working from the end
								// backwards so removals don't shift the indices still to visit.
								// For example, with rows 0, 1 and 2 and index 1, only row 2 and
								// its divider go. This runs as soon as a non-empty list arrives,
								// before the user picks anything.
								for(int i=llList.size()-1;i>index;i--){
									llContainer.removeView(llList.get(i));
									llContainer.removeView(dividerList.get(i));
									llList.remove(i);
									dividerList.remove(i);
									btnRelease.setVisibility(View.GONE);
								}
								List<String> tmp = new ArrayList<String>();
								for(ClaimTypeTreeItem item : data){
									tmp.add(item.ClaimName);
								}
								final String[] textArray = tmp.toArray(new String[0]);
								new AlertDialog.Builder(ClaimConditionActivity.this).setTitle("请点击选择")
								.setItems(textArray, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
										content.setText(textArray[which]);
										content.setTextColor(getResources().getColor(R.color.sos_claim_title_color));
										// The selection becomes the current node even when it is
										// not a leaf. The release button's visibility decides
										// whether it can be sent on.
										currentNote = data.get(which).ID;
										// A blank ChildDesc marks a leaf with no further level, so
										// the release button appears instead of a new row.
										if(StringUtils.isBlank(data.get(which).ChildDesc)){
											btnRelease.setVisibility(View.VISIBLE);
										}else{
											btnRelease.setVisibility(View.GONE);
											// The chosen item's ID becomes the parent node for the
											// next row, one level deeper, and its ChildDesc
											// becomes that row's title.
											addSelectRegion(InsuID,data.get(which).ChildDesc,data.get(which).ID,index+1);
										}
									}
								}).show();
							}
						}
					}, null, new TypeToken<ResponseCls<List<ClaimTypeTreeItem>>>() {
					}.getType());
				}
	
	 });
}
}
