/*
 * Lists insurance companies with logo, name and report phone, and lets the user call a company by
 * tapping its phone icon. onCreate sets the custom title, adds a selection listener that switches
 * how the list shares focus with its children, then requests the company list. The success
 * callback wraps the returned list in InsuQueryCompanyAdapter and sets it on the ListView. The
 * adapter binds each row through a ViewHolder cached in the row's tag, loads the logo from the
 * company's image URL, and attaches a click listener that dials that company's ReportTel.
 */
package com.zalraria.android.bl.sos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.insu.bean.InsuCompanyInfo;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

/**
 * 保险公司电话列表
 */
public class InsurancePhoneActivity extends WithBackFunActivity{
    
    ListView lv;
    
    InsuQueryCompanyAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sos_insurance_phone);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sos_insurance_phone_title);

        lv = (ListView) this.findViewById(R.id.lv);
        
        // While a row is selected, the list takes focus only if none of its children want it, so
        // the phone icon inside a row can be focused. With nothing selected, the list takes focus
        // ahead of its children.
        lv.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);                                
            }
        });
        
        // The type token tells the request layer to parse the ResponseCls envelope into a list of
        // InsuCompanyInfo. Only a success listener is given.
        HttpWithSession.BeanRequest(this, 
                "/InsuCompany/GetInsuCompanyInfo", 
                new HashMap<String, String>(), 
                new Response.Listener<List<InsuCompanyInfo>>() {
                    @Override
                    public void onResponse(List<InsuCompanyInfo> data) {
                        // The adapter is created only once data arrives. Until then the ListView
                        // has no adapter and shows no rows.
                        adapter = new InsuQueryCompanyAdapter(
                                InsurancePhoneActivity.this, 
                                R.layout.activity_isu_query_company_item, 
                                data);
                        lv.setAdapter(adapter);
                    }
                },
                null,
                new TypeToken<ResponseCls<List<InsuCompanyInfo>>>(){}.getType());
        
    }
    
    /**
     * Binds one InsuCompanyInfo per row. getView indexes its own data field by position, and that
     * field is the same list handed to the constructor.
     */
    class InsuQueryCompanyAdapter extends ArrayAdapter<InsuCompanyInfo>{

        Context context;
        int resource;
        List<InsuCompanyInfo> data;
        
        public InsuQueryCompanyAdapter(Context context, int resource,
                List<InsuCompanyInfo> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder = null;
            // A new row is inflated and its four views are looked up once. A recycled row gets the
            // holder back from its tag, so findViewById is not repeated on every bind.
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(context);
                // attachToRoot is false because the ListView adds the row to itself.
                convertView = inflater.inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.logo = (NetworkImageView) convertView.findViewById(R.id.logo);
                holder.phone = (ImageView) convertView.findViewById(R.id.phone);                
                holder.companyName = (TextView) convertView.findViewById(R.id.companyName);
                holder.phoneno = (TextView) convertView.findViewById(R.id.phoneno);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            final InsuCompanyInfo item = this.data.get(position);
            // Appending "" turns a null field into the text "null" instead of throwing. For
            // example, a null InsuranceName shows as "null".
            holder.companyName.setText(item.InsuranceName + "");
            holder.phoneno.setText(item.ReportTel + "");
            
            // This runs on every bind, including for recycled rows, so the logo view is always
            // pointed at the current company's URL.
            HttpBaseCls.LoadImagFromServer(this.context, item.ImageURL, holder.logo);
            
            // Each bind replaces the previous listener on a recycled row. The final item is
            // captured here, so a tap dials this row's number, not the one shown before.
            holder.phone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String telNum = item.ReportTel;
                    // A null ReportTel makes the tap do nothing. Otherwise separators are removed,
                    // so "(01)2-3" becomes "0123" before the tel: URI is built.
                    if (telNum == null) {
                        return;
                    }
                    telNum = telNum.replace("-", "");
                    telNum = telNum.replace("(", "");
                    telNum = telNum.replace(")", "");
                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telNum));
                    startActivity(intent);                    
                }
            });
            
            return convertView;
        }
        
    }
    
    /**
     * Holds the four view references found once per inflated row and stored in the row's tag.
     */
    class ViewHolder{
        NetworkImageView logo;
        TextView companyName;
        ImageView phone;
        TextView phoneno;       
    }

}
