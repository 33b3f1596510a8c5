/*
 * Runs a QR scan as soon as the screen opens, pulls companyId, teamId and name out of the scanned
 * text and shows the name with a join button. The scan goes through zxing's IntentIntegrator with
 * MyCustomCaptureActivity, and every result path ends in handleScanResult or in a toast and
 * finish. Tapping the button opens a dialog from AlertDialogEditText. The activity listens on
 * EventBus for an event carrying the verification code, then posts the three parsed fields as JSON
 * with that code to /login/joinCompany. On success it clears the saved session, closes all
 * activities and opens the phone login screen.
 */
package com.example.dxmarketaide.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.BaseBean;
import com.example.dxmarketaide.custom.AlertDialogEditText;
import com.example.dxmarketaide.custom.AnyEventType;
import com.example.dxmarketaide.custom.BaseActivity;
import com.example.dxmarketaide.custom.BaseRecedeActivity;
import com.example.dxmarketaide.custom.MyProgressBaseActivity;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.login.LoginPhoneActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScannerActivity extends BaseRecedeActivity implements View.OnClickListener {

    /**
     * Request code handed to the integrator and checked in every branch of onActivityResult, so
     * only this scan's result is handled.
     */
    private final static int REQUEST_SCAN_CODE = IntentIntegrator.REQUEST_CODE;
    @BindView(R.id.ll_scan)
    LinearLayout llScan;
    @BindView(R.id.tv_scan_name)
    TextView tvScanName;
    @BindView(R.id.tv_scan_add)
    TextView tvScanAdd;
    /**
     * These three fields are filled by showScanResult from the scanned text and read later by toJson.
     * Each stays empty if its key is not found.
     */
    private String companyId = "";
    private String teamId = "";
    private String name = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scan;
    }

    @Override
    protected String getAppBarTitle() {
        return "加入";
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
        // Binding has to run before tvScanAdd is used below, because the field is null until
        // ButterKnife assigns it.
        ButterKnife.bind(this);
        viewViewById(true);
        tvScanAdd.setOnClickListener(this);
        // The activity must be registered before the dialog's event can arrive. It is unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);
        // The scan starts right away from onCreate, limited to QR codes and tagged with the custom
        // request code.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setCaptureActivity(MyCustomCaptureActivity.class);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        intentIntegrator.setRequestCode(REQUEST_SCAN_CODE);
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                // A RESULT_OK result with no contents is treated as a cancelled scan.
                if (result.getContents() == null) {
                    ToastUtil.showToast(mContext, "扫描取消");
                    finish();
                } else {
                    handleScanResult(result.getContents());
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_SCAN_CODE && resultCode == 6987) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            if (scanResult != null) {
                handleScanResult(scanResult);
            } else {
                ToastUtil.showToast(mContext, "请扫描正确企业二维码");
                finish();
            }
        } else if (requestCode == REQUEST_SCAN_CODE && resultCode == 4004) {
            ToastUtil.showToast(mContext, "取消扫描二维码");
            finish();
        } else {
            ToastUtil.showToast(mContext, "请扫描正确企业二维码");
            finish();
        }
    }

    private void handleScanResult(String result) {
        // This only checks that the three key names appear somewhere in the text. It does not
        // check that the text is valid JSON.
        if (!result.contains("companyId") || !result.contains("teamId") || !result.contains("name")) {
            ToastUtil.showToast(mContext, "请扫描正确企业二维码");
            finish();
            return;
        }
        showScanResult(result);
    }

    /**
     * Each number is read as the text between the colon after its key and the next comma, then
     * trimmed. For example, {"companyId":12,"teamId":3,"name":"Acme"} gives companyId "12", teamId
     * "3" and name "Acme". A key with no comma after it, such as the last one in the object,
     * leaves its field unchanged.
     */
    private void showScanResult(String jsonResult) {
        int index = jsonResult.indexOf("\"companyId\"");
        if (index != -1) {
            int start = jsonResult.indexOf(":", index);
            int end = jsonResult.indexOf(",", start);
            if (start != -1 && end != -1) {
                companyId = jsonResult.substring(start + 1, end).trim();
            }
        }
        String teamIdKey = "\"teamId\"";
        int teamIdIndex = jsonResult.indexOf(teamIdKey);
        if (teamIdIndex != -1) {
            int colonIndex = jsonResult.indexOf(":", teamIdIndex);
            int commaIndex = jsonResult.indexOf(",", colonIndex);

            if (colonIndex != -1 && commaIndex != -1) {
                teamId = jsonResult.substring(colonIndex + 1, commaIndex).trim();
                System.out.println("Team ID: " + teamId);
            }
        }
        // The name is found only when its quoted value follows the colon with no space. The value
        // ends at the next double quote.
        String nameKey = "\"name\":\"";
        int nameStart = jsonResult.indexOf(nameKey);
        if (nameStart != -1) {
            nameStart += nameKey.length();
            int nameEnd = jsonResult.indexOf("\"", nameStart);

            if (nameEnd != -1) {
                name = jsonResult.substring(nameStart, nameEnd);
                System.out.println("Name: " + name);
            }
        }
        // The panel and the add button are revealed after parsing, even if the name ended up
        // empty.
        tvScanName.setText(name);
        llScan.setVisibility(View.VISIBLE);
        tvScanAdd.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_scan_add:
                new AlertDialogEditText(mContext).onScannerDialog();
                break;
        }
    }

    /**
     * MAIN thread mode makes the handler run on the UI thread, so it can show toasts and start the
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AnyEventType event) {
        // Only events whose first value equals the verification-code label trigger the join. The
        // second value is the code the user entered.
        if (event != null && event.getDataA().equals("校验码"))
            onLoginJoinCompany(event.getDataB());
    }

    /**
     * All three values are written as JSON strings. For example, companyId 12, teamId 3 and name
     * Acme give {"companyId":"12","teamId":"3","name":"Acme"}.
     */
    public String toJson() {
        return String.format("{\"companyId\":\"%s\",\"teamId\":\"%s\",\"name\":\"%s\"}",
                companyId, teamId, name);
    }

    /**
     * mapParam comes from the base class. The scanned data goes as qrCodeStr and the user's code
     * as verifyCode.
     */
    private void onLoginJoinCompany(String verifyCode) {
        mapParam.put("qrCodeStr", toJson());
        mapParam.put("verifyCode", verifyCode);
        requestPostToken("/login/joinCompany", mapParam, true, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JSON.parseObject(result, BaseBean.class);
                // Code 0 means the join worked. Blanking token, userId and loginBean forces a
                // fresh login, then BaseActivity.exit closes the stack before LoginPhoneActivity
                // opens.
                if (baseBean.getCode() == 0) {
                    ToastUtil.showToast(mContext, "加入成功，请重新登录");
                    SPUtil.saveData(mContext, "token", "");
                    SPUtil.saveData(mContext, "userId", "");
                    SPUtil.saveData(mContext, "loginBean", "");
                    BaseActivity.exit();
                    enterActivity(LoginPhoneActivity.class);
                } else {
                    // On any other code the server's message is shown and the screen stays open,
                    // so the user can try again.
                    ToastUtil.showToast(mContext, baseBean.getMsg());
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
