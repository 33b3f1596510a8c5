/*
 * Keeps the photo import's compatibility switch in SharedPreferences under Take_Photos. The switch
 * state is written on each toggle, so this screen needs no save action.
 */
package com.example.dxmarketaide.set.dial;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.example.dxmarketaide.R;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.SPUtil;

/**
 * Compatibility mode of the photo import, saved as Take_Photos 开/关; 开 makes the OCR result
 * be matched word by word.
 */
public class DialSetCompatibilityActivity extends BaseRecedeActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dial_set_compatibility;
    }

    @Override
    protected String getAppBarTitle() {
        return "兼容模式";
    }

    @Override
    protected String getAppBarRight() {
        return null;
    }

    @Override
    protected View.OnClickListener getClickBarRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewViewById(true);
        Switch swTakePhotos = findViewById(R.id.sw_take_photos);
        // With no stored value the default "" leaves the switch off. The listener is attached
        // after this call, so setting the initial state writes nothing back.
        swTakePhotos.setChecked("开".equals(SPUtil.getData(mContext, "Take_Photos", "")));
        swTakePhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is stored at once as 开 or 关.
                SPUtil.saveData(mContext, "Take_Photos", isChecked ? "开" : "关");
            }
        });
    }
}
