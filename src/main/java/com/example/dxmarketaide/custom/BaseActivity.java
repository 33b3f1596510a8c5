/*
 * Root of every screen: shared fields, the list of open activities for exit(), navigation and
 * permission helpers, the status-bar look and the cached login user.
 */
package com.example.dxmarketaide.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.LoginBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every screen inherits onCreate's setup of mContext, activityList, bottomDialogCenter and the
 * ParamConstant.userBean restore. Subclasses therefore call super.onCreate before using these
 * fields.
 */
public class BaseActivity extends Activity {

    /**
     * Static and shared by all screens; an activity is listed from its onCreate until its
     * onDestroy.
     */
    private static final List<Activity> activityList = new ArrayList<>();

    protected Context mContext;
    protected Map<String, Object> mapParam = new HashMap<>();
    protected Gson gson = new Gson();
    /**
     * Uses the runtime class, so each subclass gets its own name, e.g. "MainActivity".
     */
    protected String TAG = getClass().getSimpleName();
    protected BottomDialogCenter bottomDialogCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        activityList.add(this);
        bottomDialogCenter = new BottomDialogCenter(this);
        // Restores the user only when none is in memory and a cache exists, so a value set by an
        // earlier screen is not overwritten.
        if (ParamConstant.userBean == null && !TextUtils.isEmpty((String) SPUtil.getData(this, "loginBean", ""))) {
            ParamConstant.userBean = getCachedUser();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so exit() no longer reaches a destroyed activity.
        activityList.remove(this);
        super.onDestroy();
    }

    /**
     * 关闭所有打开的界面
     */
    public static void exit() {
        // Iterates over a copy, so activityList can change while the loop runs without breaking
        // the iteration.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }

    public void enterActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void enterActivity(Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void enterActivityForResult(Class<?> cls) {
        // The request code is always 1, so onActivityResult cannot tell these launches apart by
        // code.
        startActivityForResult(new Intent(this, cls), 1);
    }

    /**
     * true when every permission is already granted
     */
    public boolean checkSelfPermission(String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 状态栏样式: "login" white bar with dark icons, "activity" theme-coloured bar with light icons
     */
    public void onTheFirstLayout(String kind) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean login = "login".equals(kind);
        window.setStatusBarColor(login ? Color.WHITE : getResources().getColor(R.color.base_theme));
        // The icon-colour flag exists from API 23; below that, only the bar colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (login) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // The flag is cleared explicitly because the decor view may still carry it from an
                // earlier call.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 缓存的登录数据, null when nothing is cached
     */
    public LoginBean.DataBean getCachedUser() {
        String loginBean = (String) SPUtil.getData(this, "loginBean", "");
        if (TextUtils.isEmpty(loginBean)) {
            return null;
        }
        // Returns only the user part; MainActivity reads the token separately from SPUtil "token".
        return GsonUtils.gsonToBean(loginBean, LoginBean.DataBean.class);
    }
}
