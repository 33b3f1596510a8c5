/*
 * Edits one stored area name kept through AreaDao. onCreate fills the field from the first Area
 * row, if there is one. The bar's save action checks the trimmed text, writes it into that row or
 * a new Area, and closes the screen.
 */
package com.example.dxmarketaide.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.dxmarketaide.R;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.dao.beandao.Area;
import com.example.dxmarketaide.dao.utility.AreaDao;

import java.util.List;

/**
 * The user's current area, which number optimization sends to the server.
 */
public class PersonalCenterActivity extends BaseRecedeActivity {
    private EditText etArea;
    private AreaDao areaDao;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected String getAppBarTitle() {
        return "个人中心";
    }

    @Override
    protected String getAppBarRight() {
        return "保存";
    }

    @Override
    protected View.OnClickListener getClickBarRight() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etArea.getText().toString().trim();
                // Blank or whitespace-only input shows a prompt and saves nothing.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(mContext, "请输入当前地区");
                    return;
                }
                List<Area> areas = areaDao.queryAll();
                // Only the first row is read and edited. With an existing row, that same object is
                // renamed and passed to insert; a new Area is made only when the table is empty.
                Area area = areas.size() == 0 ? new Area() : areas.get(0);
                area.setName(name);
                areaDao.insert(area);
                ToastUtil.showToast(mContext, "保存成功");
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewViewById(true);
        etArea = findViewById(R.id.et_area);
        areaDao = new AreaDao(mContext);
        List<Area> areas = areaDao.queryAll();
        // With no stored area the field stays empty.
        if (areas.size() != 0) {
            etArea.setText(areas.get(0).getName());
        }
    }
}
