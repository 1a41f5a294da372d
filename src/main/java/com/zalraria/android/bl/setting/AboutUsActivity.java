/*
 * Shows the static About Us layout under a custom title bar, with back handling inherited from
 * WithBackFunActivity.
 */
package com.zalraria.android.bl.setting;

import android.os.Bundle;
import android.view.Window;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;

public class AboutUsActivity extends WithBackFunActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature must come before setContentView, which otherwise throws.
        // setFeatureInt must come after it to install the custom title layout.
        setContentView(R.layout.activity_setting_about_us);
        getWindow().setFeatureInt(
            Window.FEATURE_CUSTOM_TITLE,
            R.layout.activity_setting_about_us_title);
    }
    
}
