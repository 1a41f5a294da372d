/*
 * Keeps up to five emergency contact numbers, an SMS message and a GPS flag in shared preferences,
 * and texts that message to every stored number. onCreate configures and starts the shared
 * location client. It binds the five row layouts and their edit fields into parallel lists, then
 * wires the delete icons, the add row, long-press contact picking, the title save button and the
 * send button. Send first calls save, then reads the values back and checks them before sending.
 * IniScreenItems restores the screen from the saved values. onStop and onRestart pause and resume
 * location updates.
 */
package com.zalraria.android.bl.sos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.baocun.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 紧急呼叫
 */
@SuppressWarnings("deprecation")
public class SOSSendActivity extends WithBackFunActivity{
    
    /**
     * The two lists are parallel: index i holds row i+1 and its edit field. clearCurrent, save and
     * IniScreenItems all rely on this order.
     */
    List<LinearLayout> llList = new ArrayList<LinearLayout>();
    List<EditText> editList = new ArrayList<EditText>();
    
    LinearLayout ll1,ll2,ll3,ll4,ll5 ;
    
    LinearLayout llAdd;
    
    EditText editPhoto1,editPhoto2,editPhoto3,editPhoto4,editPhoto5;
    
    ImageView delete1,delete2,delete3,delete4,delete5;
    
    EditText editMessage;
    
    Button btnSend;
    
    CheckBox chkWithGPSPosition;
    
    TextView textViewBtnRight;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sos_sossend);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sos_sossend_title);
        
        // The options are applied before start, so the client begins with them.
        this.InitLocation();
        FMApplication.mLocationClient.start();
        
        textViewBtnRight = (TextView) this.findViewById(R.id.textViewBtnRight);
        
        ll1 = (LinearLayout) this.findViewById(R.id.ll1);
        ll2 = (LinearLayout) this.findViewById(R.id.ll2);
        ll3 = (LinearLayout) this.findViewById(R.id.ll3);
        ll4 = (LinearLayout) this.findViewById(R.id.ll4);
        ll5 = (LinearLayout) this.findViewById(R.id.ll5);
        llAdd = (LinearLayout) this.findViewById(R.id.llAdd);
        
        editPhoto1 = (EditText) this.findViewById(R.id.editPhoto1);
        editPhoto2 = (EditText) this.findViewById(R.id.editPhoto2);
        editPhoto3 = (EditText) this.findViewById(R.id.editPhoto3);
        editPhoto4 = (EditText) this.findViewById(R.id.editPhoto4);
        editPhoto5 = (EditText) this.findViewById(R.id.editPhoto5);        
        
        editMessage = (EditText) findViewById(R.id.editMessage);
        
        delete1 = (ImageView) this.findViewById(R.id.delete1);
        
        delete2 = (ImageView) this.findViewById(R.id.delete2);
        
        delete3 = (ImageView) this.findViewById(R.id.delete3);
        
        delete4 = (ImageView) this.findViewById(R.id.delete4);
        
        delete5 = (ImageView) this.findViewById(R.id.delete5);
        
         
        btnSend = (Button) this.findViewById(R.id.btnSend);
        
        chkWithGPSPosition = (CheckBox) this.findViewById(R.id.chkWithGPSPosition);
        
        llList.add(ll1);
        llList.add(ll2);
        llList.add(ll3);
        llList.add(ll4);
        llList.add(ll5);

        editList.add(editPhoto1);
        editList.add(editPhoto2);
        editList.add(editPhoto3);
        editList.add(editPhoto4);
        editList.add(editPhoto5);

        
        delete1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearCurrent(1);
            }
        });
        delete2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearCurrent(2);                
            }
        });
        delete3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearCurrent(3);                
            }
        });
        delete4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearCurrent(4);                
            }
        });
        delete5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearCurrent(5);                
            }
        });
      
        
        llAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap reveals only the first hidden row. Once all five rows are visible, the
                // add row itself is hidden.
                for(LinearLayout ll : llList){
                    if(ll.getVisibility() == View.GONE){
                        ll.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                int currentVisibaleCnt = 0;
                for(LinearLayout item : llList){
                    if(item.getVisibility() == View.VISIBLE){
                        currentVisibaleCnt++;   
                    }
                }
                if(currentVisibaleCnt == llList.size()){
                    llAdd.setVisibility(View.GONE);
                }
            }
        });
        
        this.textViewBtnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                save();
                // The toast is shown after save's commit has returned.
                Toast.makeText(SOSSendActivity.this, "SOS电话及信息成功保存", Toast.LENGTH_SHORT).show();
            }
        });

        
        // A long press on any number field records that field as the target, then opens the
        // contact picker. onActivityResult writes the chosen number into the recorded field.
        for(final EditText  edit : editList){
            edit.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    currentPhoneEditText = edit;
                    SelectContractorPhone();
                    return true;
                }
            });
        }
        
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // save runs first, so the values read back below match what is on screen,
                // including edits that were never saved.
                save();
                
                SharedPreferences sp = getSharedPreferences("SOSSendActivity", Context.MODE_PRIVATE); 
                String phonenum1 = sp.getString("sp_key_ContractorPhone1", "");
                String phonenum2 = sp.getString("sp_key_ContractorPhone2", "");
                String phonenum3 = sp.getString("sp_key_ContractorPhone3", "");
                String phonenum4 = sp.getString("sp_key_ContractorPhone4", "");
                String phonenum5 = sp.getString("sp_key_ContractorPhone5", "");
                String sms_content = sp.getString("sp_key_SOSMessage", "");
                // The default of true matches the default IniScreenItems uses for the checkbox.
                Boolean withGPS = sp.getBoolean("sp_key_SOSWithGPS", true);
                
                // The checks run in order: at least one number, then a message, then a location
                // fix if GPS is wanted. For example, with GPS on and no fix yet, nothing is sent
                // and a toast asks the user to retry.
                if(StringUtils.isBlank(phonenum1) && StringUtils.isBlank(phonenum2)
                        && StringUtils.isBlank(phonenum3) && StringUtils.isBlank(phonenum4)
                        && StringUtils.isBlank(phonenum5)){
                    Toast.makeText(SOSSendActivity.this, "未指定紧急联络人，请先设定紧急联络人！", Toast.LENGTH_SHORT).show();
                }
                else if(StringUtils.isBlank(sms_content)){
                    Toast.makeText(SOSSendActivity.this, "未设定紧急联络短信，请先设定短信内容！", Toast.LENGTH_SHORT).show();
                }
                else if(withGPS && FMApplication.mLocation == null){
                    Toast.makeText(SOSSendActivity.this, "手机无法定位，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Each call returns early for a blank number. Because save packs non-blank
                    // numbers into the first slots, the blank ones sit at the end.
                    SendSMStoContactors(sms_content, phonenum1,withGPS);
                    SendSMStoContactors(sms_content, phonenum2,withGPS);
                    SendSMStoContactors(sms_content, phonenum3,withGPS);
                    SendSMStoContactors(sms_content, phonenum4,withGPS);
                    SendSMStoContactors(sms_content, phonenum5,withGPS);
                    
                    // With GPS on, each contact receives a second message carrying a map page
                    // address.
                    if (withGPS){
                        SendSMSOfHelp(phonenum1);
                        SendSMSOfHelp(phonenum2);
                        SendSMSOfHelp(phonenum3);
                        SendSMSOfHelp(phonenum4);
                        SendSMSOfHelp(phonenum5);
                    }
                    
                    Toast.makeText(SOSSendActivity.this, "短信已发送！", Toast.LENGTH_SHORT).show();
                }
                
            }
        
        });
        
        this.IniScreenItems();

    }
    
    /**
     * pos is 1-based. Each later field's text moves up one slot, the last field is cleared, and
     * the last visible row is hidden. For example, with rows A, B, C visible and pos 2: field 2
     * takes C, field 3 takes field 4's empty text, and so on. Row 3 is then hidden, leaving A and
     * C.
     */
    private void clearCurrent(int pos){
        
        int currentVisibaleCnt = 0;
        for(LinearLayout item : llList){
            if(item.getVisibility() == View.VISIBLE){
                currentVisibaleCnt++;   
            }
        }
        
        for(int i = pos;i<llList.size();i++){
            EditText current = editList.get(i-1);
            EditText after = editList.get(i);
            current.setText(after.getText().toString());
        }
        editList.get(editList.size()-1).setText("");
        // The shift moved the emptied slot to the end, so the last visible row is the one to hide.
        // The add row reappears because at least one slot is now free.
        llList.get(currentVisibaleCnt-1).setVisibility(View.GONE);        
        llAdd.setVisibility(View.VISIBLE);
    }
    
    /**
     * Packs the non-blank numbers into slots 1 to n in screen order and stores n as the contact
     * count. For example, fields "", "A", "", "B", "" are saved as slot 1 "A", slot 2 "B", slots 3
     * to 5 "", and a count of "2".
     */
    private void save(){
        int cnt = 0;
        ArrayList<String> phones = new ArrayList<String>();
        for(EditText item: editList){
            if(StringUtils.isNotBlank(item.getText().toString())){
                phones.add(item.getText().toString());
                cnt++;
            }
        }
        // Padding to five entries keeps get(0) through get(4) in range when fewer numbers are
        // filled in.
        for(int i=phones.size();i<5;i++){
            phones.add("");
        }
        
        SharedPreferences sp = getSharedPreferences("SOSSendActivity", Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putString("sp_key_ContractorPhone1", phones.get(0));
        editor.putString("sp_key_ContractorPhone2", phones.get(1));
        editor.putString("sp_key_ContractorPhone3", phones.get(2));
        editor.putString("sp_key_ContractorPhone4", phones.get(3));
        editor.putString("sp_key_ContractorPhone5", phones.get(4));
        editor.putString("sp_key_SOSMessage", editMessage.getText().toString());
        // The count is stored as a string, and IniScreenItems parses it back with Integer.valueOf.
        editor.putString("SP_KEY_CNT_CONTRACTOR_STRING", String.valueOf(cnt));
        editor.putBoolean("sp_key_SOSWithGPS", chkWithGPSPosition.isChecked());
        // commit writes the values before it returns, so the send handler reads back what was just
        // saved.
        editor.commit();        
    }
    
    /**
     * Restores all fields and the checkbox. Because save packs the numbers to the front, rows from
     * index cnt onward are hidden. For example, a count of "2" hides rows 3 to 5, and with nothing
     * saved yet the count defaults to "0" and all five rows are hidden.
     */
    private void IniScreenItems(){

        SharedPreferences sp = getSharedPreferences("SOSSendActivity", Context.MODE_PRIVATE); 
        editPhoto1.setText(sp.getString("sp_key_ContractorPhone1", ""));
        editPhoto2.setText(sp.getString("sp_key_ContractorPhone2", ""));
        editPhoto3.setText(sp.getString("sp_key_ContractorPhone3", ""));
        editPhoto4.setText(sp.getString("sp_key_ContractorPhone4", ""));
        editPhoto5.setText(sp.getString("sp_key_ContractorPhone5", ""));
        editMessage.setText(sp.getString("sp_key_SOSMessage", ""));
        chkWithGPSPosition.setChecked(sp.getBoolean("sp_key_SOSWithGPS", true));
        
        String cnt = sp.getString("SP_KEY_CNT_CONTRACTOR_STRING", "0");
        for(int i = Integer.valueOf(cnt); i< llList.size(); i++){
            llList.get(i).setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Set by the long-press handler just before the picker opens, and read when the picked contact
     * comes back.
     */
    private EditText currentPhoneEditText = null;
    
    private void SelectContractorPhone(){
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 must match the case handled in onActivityResult.
        startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // 处理返回的data,获取选择的联系人信息
                if (resultCode == RESULT_OK) {
                    try {
                        Uri contactData = data.getData();
                        // managedQuery ties the cursor's lifetime to the activity, which is why
                        // the class suppresses deprecation warnings. Any failure in this block,
                        // including a missing cursor or target field, is caught and only logged.
                        Cursor cursor = this.managedQuery(contactData, null, null,
                                null, null);
                        cursor.moveToFirst();
                        String num = getContactPhone(cursor);                        
                        currentPhoneEditText.setText(num);
                    } catch (Exception e) {
                        Log.e("abcd", e.getMessage() + "");
                    }
                }
                break;

            default:
                break;
        }

    }    
    
    /**
     * 获取联系人电话
     */
    private String getContactPhone(Cursor cursor) {
        // Returns "" when the contact has no phone number. Otherwise it looks up that contact's
        // rows in the phone table by contact id and keeps the number from the last row read.
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String result = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor
                    .getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = getContentResolver()
                    .query(CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                            null, null);
            if (phone.moveToFirst()) {
                // 取最后一个电话号码
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone
                            .getColumnIndex(CommonDataKinds.Phone.NUMBER);
                    int typeindex = phone
                            .getColumnIndex(CommonDataKinds.Phone.TYPE);
                    phone.getInt(typeindex); 
                    String phoneNumber = phone.getString(index);
                    result = phoneNumber;
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
                return result;
            }
        }
        return result;
    }    
    
    /**
     * With GPS on, longitude and then latitude from the shared location are appended to the
     * message. The send handler checks that a location exists before taking this path.
     */
    private void SendSMStoContactors(String sms_content,String phone_number,Boolean withGPS){
        if(StringUtils.isBlank(phone_number)){
            return;
        }
        if (withGPS){
            sms_content+=" " + "我的经纬度是：(" + FMApplication.mLocation.getLongitude() +
            "," + FMApplication.mLocation.getLatitude() + ")";
        }
        SmsManager smsManager = SmsManager.getDefault();
        // Text longer than 70 characters, the single-SMS limit for 16-bit encoded text such as
        // Chinese, is split by divideMessage and each part is sent as its own message.
        if(sms_content.length()>70){
            List<String> contents = smsManager.divideMessage(sms_content);            
            for (String sms : contents) {
                smsManager.sendTextMessage(phone_number, null, sms, null, null);
            }        
        }
        else{
            smsManager.sendTextMessage(phone_number, null, sms_content, null, null);
        }
    }

    /*
     * 发送查看位置的网址短信
     */
    private void SendSMSOfHelp(String phone_number) {
        if(StringUtils.isBlank(phone_number)){
            return;
        }
        // The help message is fixed text, so its length alone decides whether it is split before
        // sending.
        String sms_content = "";
        sms_content += "请通过以下网址查看具体位置：";
        sms_content += "http://api.map.baidu.com/lbsapi/getpoint/index.html";
        
        SmsManager smsManager = SmsManager.getDefault();
        if(sms_content.length()>70){
            List<String> contents = smsManager.divideMessage(sms_content);            
            for (String sms : contents) {
                smsManager.sendTextMessage(phone_number, null, sms, null, null);
            }        
        }
        else{
            smsManager.sendTextMessage(phone_number, null, sms_content, null, null);
        }        
    }
    
    
    @Override
    protected void onStop()
    {
        // Location updates stop when the screen is hidden. onRestart starts the client again.
        FMApplication.mLocationClient.stop();
        super.onStop();
    }   
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        FMApplication.mLocationClient.start();
    }
    
    
    /**
     * Battery-saving mode trades accuracy for power. The scan span of 1000 sets how often fixes
     * are requested, and address details are requested too.
     */
    private void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        int span = 1000;
        option.setScanSpan(span);

        option.setIsNeedAddress(true);   // 显示具体地址

        // The options are set on the application-wide client, so they also apply to any other
        // screen that uses FMApplication.mLocationClient.
        FMApplication.mLocationClient.setLocOption(option);
    }    

}
