/*
 * Screen with the app bar of layout/include_app_bar: back arrow, title and an optional right action.
 */
package com.example.dxmarketaide.custom;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.dxmarketaide.R;

/**
 * Subclasses supply the layout, title and right action. onCreate only sets the layout; the bar is
 * filled when the subclass calls viewViewById, which runs onInstantiation as its last step.
 */
public abstract class BaseRecedeActivity extends MyProgressBaseActivity {

    protected abstract int getLayoutResId();

    protected abstract String getAppBarTitle();

    /**
     * Returning null hides the right action.
     */
    protected abstract String getAppBarRight();

    protected abstract View.OnClickListener getClickBarRight();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }

    /**
     * Works only after setContentView, which onCreate has already run, because it finds the bar
     * views by id and they would otherwise be null.
     */
    protected void viewViewById(boolean showBack) {
        View ivAppBarBack = findViewById(R.id.iv_app_bar_back);
        TextView tvAppBarTitle = findViewById(R.id.tv_app_bar_title);
        TextView tvAppBarRight = findViewById(R.id.tv_app_bar_right);
        if (showBack) {
            ivAppBarBack.setVisibility(View.VISIBLE);
            ivAppBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            ivAppBarBack.setVisibility(View.GONE);
        }
        tvAppBarTitle.setText(getAppBarTitle());
        // getAppBarRight is called twice here, so it needs to return the same value each time.
        if (getAppBarRight() != null) {
            tvAppBarRight.setText(getAppBarRight());
            tvAppBarRight.setVisibility(View.VISIBLE);
            tvAppBarRight.setOnClickListener(getClickBarRight());
        } else {
            tvAppBarRight.setVisibility(View.GONE);
        }
        // A hook that runs after the bar is set up; the default does nothing.
        onInstantiation();
    }

    protected void onInstantiation() {
    }
}
