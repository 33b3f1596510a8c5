/*
 * Builds the screen for creating a task and importing phone numbers into it from a public pool
 * screen, a custom data list, files shared from WeChat, or photos read by cloud OCR. All clicks go
 * through onClick, and the public static type field is the shared marker that lets onResume know a
 * WeChat file import is pending. That import asks for storage access, then reads the intent's data
 * as plain text, .xlsx or .xls. The photo path runs in a fixed order: onUserUpdate refreshes the
 * profile to check the OCR quota, onSelectPicture gets an image, onActivityResult turns it into
 * Base64, onOCR fetches the OCR account, and onOCRAliCloud sends the image and extracts numbers
 * from the recognized words.
 */
package com.example.dxmarketaide.mode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.bean.AliCloudOcrBean;
import com.example.dxmarketaide.bean.LoginBean;
import com.example.dxmarketaide.bean.OCRAccountBean;
import com.example.dxmarketaide.custom.BaseMapActivity;
import com.example.dxmarketaide.custom.BitmapFileUtil;
import com.example.dxmarketaide.custom.CustomEditView;
import com.example.dxmarketaide.custom.FormatUtil;
import com.example.dxmarketaide.custom.GsonUtils;
import com.example.dxmarketaide.custom.MyProgressBaseActivity;
import com.example.dxmarketaide.custom.ParamConstant;
import com.example.dxmarketaide.custom.SPUtil;
import com.example.dxmarketaide.custom.ToastUtil;
import com.example.dxmarketaide.custom.ValidatorUtils;
import com.example.dxmarketaide.mode.custom.CustomDataListActivity;
import com.example.dxmarketaide.set.dial.DialSetCompatibilityActivity;
import com.example.dxmarketaide.wxapi.WXHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WriteException;

import me.zhouzhuo.zzexcelcreator.ZzExcelCreator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Relies on inherited members that this class does not declare: mContext, mapParam,
 * bottomDialogCenter, showDialog/dismissDialog, requestPostToken, enterActivity,
 * enterActivityForResult and checkSelfPermission. It also acts as its own click listener for every
 * button bound in onCreate.
 */
public class TaskCreationBlendActivity extends BaseMapActivity implements View.OnClickListener {

    @BindView(R.id.iv_recharge_return)
    ImageView ivRechargeReturn;
    @BindView(R.id.tv_personal_task)
    TextView tvPersonalTask;
    @BindView(R.id.tv_team_task)
    TextView tvTeamTask;
    @BindView(R.id.view_task)
    View viewTask;

    @BindView(R.id.et_task_name)
    CustomEditView etTaskName;

    @BindView(R.id.tv_task_blue_water)
    TextView tvTaskBlueWater;
    @BindView(R.id.tv_task_import_camera)
    TextView tvTaskImportCamera;
    @BindView(R.id.tv_task_import_wx)
    TextView tvTaskImportWx;
    @BindView(R.id.tv_task_custom)
    TextView tvTaskCustom;
    @BindView(R.id.tv_number_add_hint)
    TextView tvNumberAddHint;
    @BindView(R.id.tv_phone_empty)
    TextView tvPhoneEmpty;

    /**
     * Static, so it lives for the whole process and other classes can set it, since it is public.
     * onClick sets it to 公海 before opening BlueWaterActivity. onResume acts only when it equals
     * 微信, and then clears it.
     */
    public static String type = "";
    @BindView(R.id.rv_task_text_phone)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_import_blend);
        ButterKnife.bind(this);
        onTheFirstLayout("login");
        ivRechargeReturn.setOnClickListener(this);
        tvPersonalTask.setOnClickListener(this);
        tvTeamTask.setOnClickListener(this);
        tvTaskImportWx.setOnClickListener(this);
        tvTaskImportCamera.setOnClickListener(this);
        tvTaskCustom.setOnClickListener(this);
        tvTaskBlueWater.setOnClickListener(this);

        // Html.fromHtml puts a red asterisk before the two labels, which marks the title and the
        // number import as required.
        etTaskName.getHintLeftTv().setText(Html.fromHtml("<font color='#A93939'>*</font><font color='#333333'>任务标题</font>"));
        tvNumberAddHint.setText(Html.fromHtml("<font color='#A93939'>*</font><font color='#333333'>号码导入</font>"));

        // The personal tab starts in the selected style and the team tab in the plain style.
        // updateSelection swaps the two styles on later clicks.
        updateTextStyle(tvPersonalTask, true);
        updateTextStyle(tvTeamTask, false);
        // A file shared to this app (the manifest's VIEW filter) is read in onResume.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            type = "微信";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recharge_return:
                finish();
                break;
            case R.id.tv_personal_task:
                updateSelection(tvPersonalTask, tvTeamTask);
                break;
            case R.id.tv_team_task:
                updateSelection(tvTeamTask, tvPersonalTask);
                break;
            // The camera button does not open the camera at once. onUserUpdate first refreshes the
            // user profile so that the free OCR quota check uses the server's current count.
            case R.id.tv_task_import_camera://相机
                onUserUpdate();
                break;
            case R.id.tv_task_import_wx://微信
                //调用友盟
                MobclickAgent.onEvent(mContext, "071304");

                // The WeChat button only opens WeChatWebViewActivity with a title and a help image
                // address. Reading a shared file happens in onResume, and only when the static
                // type equals 微信.
                Bundle bundleParam = new Bundle();
                bundleParam.putString("title", "微信导入");
                bundleParam.putString("urlAddress", "http://img.example/helpImg/wechat_import.png");
                enterActivity(bundleParam, WeChatWebViewActivity.class);
                break;
            case R.id.tv_task_blue_water://公海
                // Only the exact string 1 from the logged-in user's seaImport permission opens the
                // public pool screen. Any other value shows a toast saying the administrator has
                // not enabled it.
                if (ParamConstant.userBean.getPermission().getSeaImport().equals("1")) {
                    //调用友盟
                    MobclickAgent.onEvent(mContext,"071310");
                    type = "公海";
                    enterActivityForResult(BlueWaterActivity.class);
                } else {
                    ToastUtil.showToast(mContext, "管理员暂未开启此权限!");
                }
                break;
            case R.id.tv_task_custom://自定义
                // Starts the custom data list as a plain activity, so no result comes back to
                // onActivityResult.
                Intent intent = new Intent(mContext, CustomDataListActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }


    /***************************** 微信 - start *****************************/

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again whenever the permission prompt or the settings screen returns.
        // Clearing the marker right after this check means the file confirmation dialog is shown
        // only once per share.
        if (!type.equals("微信")) {
            return;
        }
        type = "";
        // Only a click on the view returned by onConfirmDialog starts the import. Any other way
        // of closing the dialog leaves the file unread, because the marker is already cleared.
        bottomDialogCenter.onConfirmDialog("是否选择文件", "是否允许app获取的文件内容", "否", "是").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialogCenter.bottomDialog.dismiss();

                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // The explanation dialog is shown only when the storage permissions are not yet
                // held. Both Acp callbacks dismiss it if it exists, whatever the outcome.
                if (!checkSelfPermission(permissions)) {
                    bottomDialogCenter.onPermissionDialog("获取访问媒体存储权限，用于获取指定文件进行号码识别导入");
                }

                // Acp asks for both storage permissions together. onGranted runs only when every
                // requested permission is granted, and onDenied receives the refused ones.
                Acp.getInstance(TaskCreationBlendActivity.this).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                if (bottomDialogCenter.bottomDialog != null) {
                                    bottomDialogCenter.bottomDialog.dismiss();
                                }
                                // On Android 11 and later, the storage permissions alone do not
                                // allow reading arbitrary file paths. This branch therefore also
                                // requires all-files access, and otherwise sends the user to that
                                // settings page with request code 1024.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (Environment.isExternalStorageManager()) {
                                        // Reads the intent that launched this activity, not a new
                                        // one. Only an ACTION_VIEW intent with a non-null MIME
                                        // type is processed; any other intent does nothing after
                                        // the permission grant.
                                        Intent intentWx = getIntent();
                                        intentWx.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        String action = intentWx.getAction();
                                        // This local type is the intent's MIME type and hides the
                                        // static marker inside this block. text/plain goes to
                                        // handlerText, and every other type is treated as a
                                        // spreadsheet file.
                                        String type = intentWx.getType();
                                        if (Intent.ACTION_VIEW.equals(action)) {
                                            //是否为文本数据
                                            if (type != null) {
                                                if ("text/plain".equals(type)) {
                                                    //文本形式获取
                                                    Uri uri = intentWx.getData();
                                                    //获取内容
                                                    handlerText(uri);
                                                } else {
                                                    // The content Uri is turned into an absolute file
                                                    // path by UriUtils, because both spreadsheet readers
                                                    // open a java.io.File rather than a stream from the
                                                    // resolver.
                                                    final File itemConfirm = new File(UriUtils.getFileAbsolutePath(mContext, intentWx.getData()));
                                                    showDialog();
                                                    ToastUtil.showToast(mContext, "正在筛选文件中的号码...");
                                                    // A Handler created here posts the read one second
                                                    // later to the same thread. The reading blocks that
                                                    // thread, so the delay lets the progress dialog and
                                                    // toast appear first.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            try {
                                                                // The branch is chosen by a case-sensitive file
                                                                // extension. For example, list.xlsx goes to the
                                                                // zip/XML reader, while list.xls, LIST.XLSX or a
                                                                // file with any other name all go to the jxl reader.
                                                                if (itemConfirm.getName().endsWith(".xlsx")) {
                                                                    onReadInformationXlsX(itemConfirm);
                                                                } else {
                                                                    onReadInformationXls(itemConfirm);
                                                                }
                                                            } catch (Exception e) {
                                                                // Any other exception from either reader, such
                                                                // as a runtime one, is handled as the checked
                                                                // ones each reader catches: the dialog is
                                                                // dismissed and the failure toast shown.
                                                                dismissDialog();
                                                                e.printStackTrace();
                                                                ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
                                                            }
                                                        }
                                                    }, 1000);
                                                }
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                        intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                                        startActivityForResult(intent, 1024);
                                    }
                                } else {
                                    // Below Android 11 the storage permissions are enough, so this
                                    // branch only requires WeChat to be installed. It checks that
                                    // through WXHelper with an API object from WXAPIFactory, then
                                    // handles the intent the same way as the branch above.
                                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                                    if (WXHelper.isWxAppInstalled(mContext, api)) {
                                        final Intent intentWx = getIntent();
                                        intentWx.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        String action = intentWx.getAction();
                                        String type = intentWx.getType();
                                        if (Intent.ACTION_VIEW.equals(action)) {
                                            //是否为文本数据
                                            if (type != null) {
                                                if ("text/plain".equals(type)) {
                                                    //文本形式获取
                                                    Uri uri = intentWx.getData();
                                                    //获取内容
                                                    handlerText(uri);
                                                } else {
                                                    final File itemConfirm = new File(UriUtils.getFileAbsolutePath(mContext, intentWx.getData()));
                                                    showDialog();
                                                    ToastUtil.showToast(mContext, "正在筛选文件中的号码...");
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            try {
                                                                if (itemConfirm.getName().endsWith(".xlsx")) {
                                                                    onReadInformationXlsX(itemConfirm);
                                                                } else {
                                                                    onReadInformationXls(itemConfirm);
                                                                }
                                                            } catch (Exception e) {
                                                                dismissDialog();
                                                                e.printStackTrace();
                                                                ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
                                                            }
                                                        }
                                                    }, 1000);
                                                }
                                            }
                                        }
                                    } else {
                                        ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // On refusal the explanation dialog is closed and a toast says the
                                // WeChat document cannot be read without the permission.
                                if (bottomDialogCenter.bottomDialog != null) {
                                    bottomDialogCenter.bottomDialog.dismiss();
                                }
                                ToastUtil.showToast(mContext, "因您拒绝此权限，无法获取微信文档");
                            }
                        });


            }
        });
    }

    private void handlerText(Uri uri) {
        onGetCallNum(UriUtils.getFileContent(this, uri), "微信导入");
    }

    /**
     * Every import path ends here: the "phone+name" lines become the task, named by the title
     * field or, when that is empty, by the import way and the time.
     */
    private void onGetCallNum(String phoneList, String importWay) {
        mobileMapParam.clear();
        String phones = ValidatorUtils.getUploadingNamePhone(phoneList, mobileMapParam);
        if (TextUtils.isEmpty(phones)) {
            dismissDialog();
            ToastUtil.showToast(mContext, "请输入导入号码");
            return;
        }
        mapParam.put("phone", phones);
        String taskName = etTaskName.getText().trim();
        if (TextUtils.isEmpty(taskName)) {
            taskName = importWay + "    " + FormatUtil.currentTime();
        }
        requestPostDialNumberName("/task/getCalledNum", mapParam, true, taskName, mobileMapParam);
    }

    /***************************** 微信 - end *****************************/

    /***************************** PC端 - start *****************************/


    private void onReadInformationXls(File itemConfirm) {
        try (FileInputStream in = new FileInputStream(itemConfirm)) {
            // jxl opens the file only to get the row and column counts of the first sheet.
            Workbook wb = Workbook.getWorkbook(in);
            wb.getNumberOfSheets();
            Sheet sheet = wb.getSheet(0);
            int rows = sheet.getRows();
            int columns = sheet.getColumns();
            wb.close();
            // The same file is opened a second time through ZzExcelCreator to read the cells, so
            // the file must parse under both libraries. A failure in either one lands in the catch
            // blocks below.
            ZzExcelCreator creator = ZzExcelCreator.getInstance().openExcel(itemConfirm).openSheet(0);
            StringBuilder phones = new StringBuilder();
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // getCellContent takes the column first and the row second, so j (column)
                    // comes before i (row). The cell text is reduced by
                    // ValidatorUtils.getRetainFigure, and the result is tested with isMobile. A
                    // matching cell is kept on a line of its own.
                    String content = creator.getCellContent(j, i);
                    String phone = ValidatorUtils.getRetainFigure(content);
                    if (ValidatorUtils.isMobile(phone)) {
                        phones.append(content).append("\n");
                    }
                }
            }

            creator.close();
            onGetCallNum(phones.toString(), "微信导入");
        } catch (IOException e) {
            // All three failure types get the same handling: the progress dialog is dismissed, and
            // a toast asks the user to check the file or import a txt file instead.
            dismissDialog();
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        } catch (BiffException e) {
            dismissDialog();
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        } catch (WriteException e) {
            dismissDialog();
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        }
    }


    /**
     * Reads .xlsx as a zip without a spreadsheet library, in two passes that must run in this
     * order. The first pass collects the text of every si item of xl/sharedStrings.xml into a
     * list, in document order. The second pass walks xl/worksheets/sheet1.xml, where a cell can
     * point into that list by index. Cells whose digits pass isMobile are appended to
     * stringBuilder, with a line break at each row end.
     */
    public void onReadInformationXlsX(File itemConfirm) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> sharedStrings = new ArrayList<String>();
        // Closing the zip closes the entry streams read from it.
        try (ZipFile xlsxFile = new ZipFile(itemConfirm)) {
            ZipEntry sharedStringXML = xlsxFile.getEntry("xl/sharedStrings.xml");
            // A workbook with no sharedStrings.xml entry has no shared strings to collect, so the
            // first pass is skipped. This happens, for example, when a sheet holds only numbers.
            XmlPullParser xmlPullParser = Xml.newPullParser();
            int evtType = XmlPullParser.END_DOCUMENT;
            if (sharedStringXML != null) {
                InputStream inputStream = xlsxFile.getInputStream(sharedStringXML);
                xmlPullParser.setInput(inputStream, "utf-8");
                evtType = xmlPullParser.getEventType();
            }
            // Set inside a phonetic run (rPh), whose t elements are not part of the string.
            boolean phonetic = false;
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        if (tag.equalsIgnoreCase("si")) {
                            // List position n holds the n-th si item, which is the index a
                            // shared-string cell stores in its v.
                            sharedStrings.add("");
                        } else if (tag.equalsIgnoreCase("rPh")) {
                            phonetic = true;
                        } else if (tag.equalsIgnoreCase("t") && !phonetic) {
                            // nextText returns the element's text and moves the parser to its end
                            // tag. The t elements of one item's rich-text runs are joined.
                            int last = sharedStrings.size() - 1;
                            sharedStrings.set(last, sharedStrings.get(last) + xmlPullParser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("rPh")) {
                            phonetic = false;
                        }
                        break;
                }
                evtType = xmlPullParser.next();
            }

            // Only the entry named sheet1.xml is read, so other sheets of the workbook are never
            // scanned.
            ZipEntry sheetXML = xlsxFile.getEntry("xl/worksheets/sheet1.xml");
            InputStream inputStreamSheet = xlsxFile.getInputStream(sheetXML);
            XmlPullParser xmlPullParserSheet = Xml.newPullParser();
            xmlPullParserSheet.setInput(inputStreamSheet, "utf-8");
            int evtTypeSheet = xmlPullParserSheet.getEventType();
            String value = null;
            // Carries the type of the current c element over to its child v. It is true when c has
            // the t attribute "s", which means v is an index into sharedStrings, and false when v
            // is the literal value.
            boolean flag = false;
            while (evtTypeSheet != XmlPullParser.END_DOCUMENT) {
                switch (evtTypeSheet) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserSheet.getName();
                        if (tag.equalsIgnoreCase("row")) {

                        } else if (tag.equalsIgnoreCase("c")) {
                            String t = xmlPullParserSheet.getAttributeValue(null, "t");
                            if ("s".equals(t)) {
                                flag = true;
                                System.out.println(flag + "有");
                            } else {
                                System.out.println(flag + "没有");
                                flag = false;
                            }
                        } else if (tag.equalsIgnoreCase("v")) {
                            value = xmlPullParserSheet.nextText();
                            if (value != null) {
                                if (flag) {
                                    // Worked example: for a cell whose v is 3 and flag is true,
                                    // the value used is sharedStrings.get(3). The same cell with
                                    // no t attribute would be checked as the literal text 3.
                                    String content = sharedStrings.get(Integer.parseInt(value));
                                    String phone = ValidatorUtils.getRetainFigure(content);
                                    if (ValidatorUtils.isMobile(phone)) {
                                        // Matching values in one row are appended with no
                                        // separator between them. For example, two valid numbers
                                        // in the same row end up as one run of digits on the same
                                        // line.
                                        stringBuilder.append(content);
                                    }
                                } else {
                                    String phone = ValidatorUtils.getRetainFigure(value);
                                    if (ValidatorUtils.isMobile(phone)) {
                                        stringBuilder.append(value);
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xmlPullParserSheet.getName();
                        // value keeps its last content across rows. Once any v has been read,
                        // every later row end adds a line break, including rows where nothing
                        // matched.
                        if (tag.equalsIgnoreCase("row") && value != null) {
                            stringBuilder.append("\n");
                        }
                        break;
                }
                evtTypeSheet = xmlPullParserSheet.next();
            }

            onGetCallNum(stringBuilder.toString(), "微信导入");
        } catch (ZipException e) {
            // Zip, IO and XML parser failures all dismiss the progress dialog and show the same
            // corrupt-file toast.
            dismissDialog();
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        } catch (IOException e) {
            dismissDialog();
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        } catch (XmlPullParserException e) {
            dismissDialog();
            e.printStackTrace();
            ToastUtil.showToast(mContext, "获取内容失败，请检查您的文件是否损坏或使用txt文件导入");
        }
    }

    /***************************** PC端 - end *****************************/

    /***************************** 拍照导入 - start *****************************/
    private Uri uriTempFile;

    /**
     * Posts the inherited mapParam to /login/updateUserInfo. On code 0 it stores the returned user
     * in ParamConstant.userBean, caches it as JSON under loginBean in SharedPreferences, and then
     * replaces it with getCachedUser(). Any other code shows the server's message. Network errors are
     * ignored here.
     */
    private void onUserUpdate() {
        requestPostToken("/login/updateUserInfo", mapParam, false, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                LoginBean mLoginBean = JSON.parseObject(result, LoginBean.class);
                if (mLoginBean.getCode() == 0) {
                    ParamConstant.userBean = mLoginBean.getData();
                    //缓存登录返回数据
                    SPUtil.saveData(mContext, "loginBean", GsonUtils.toGsonString(ParamConstant.userBean));
                    ParamConstant.userBean = getCachedUser();
                    // Worked example: with ocrNum 4 the picture chooser opens at once. With ocrNum
                    // 5 or more, a dialog first shows the daily free limit of 5 and the per-use
                    // cost from sysConfig, and only its pay button opens the chooser.
                    if (ParamConstant.userBean.getUserInfo().getOcrNum() >= 5) {
                        String unit = "<font color='#33CDDF'>" + ParamConstant.userBean.getSysConfig().getCostPerOcr() + "豆/次</font>";
                        String strStart = "每日免费限额5次，超过后" + "\n" + unit;
                        bottomDialogCenter.onConfirmDialog("拍照导入", Html.fromHtml(strStart), "取消", "付费")
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialogCenter.bottomDialog.dismiss();
                                        onSelectPicture();
                                    }
                                });
                    } else {
                        onSelectPicture();
                    }
                } else {
                    ToastUtil.showToast(mContext, mLoginBean.getMsg());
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


    /**
     * 选择图片
     */
    public void onSelectPicture() {
        // Builds a bottom sheet from item_select_picture with three actions: pick from the album,
        // take a photo, or close. A new Dialog is made on each call, and each action dismisses it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_picture, null);
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        bottomDialog.setCancelable(true);
        bottomDialog.setContentView(view);

        view.findViewById(R.id.tv_select_picture_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uriTempFile = null;
                // ACTION_PICK on the external images collection returns the chosen picture's
                // content Uri. onActivityResult matches it through PICK_FROM_ALBUM.
                Intent intentImages = new Intent(Intent.ACTION_PICK, null);
                intentImages.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intentImages, PICK_FROM_ALBUM);
                bottomDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_select_picture_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                // The camera rationale dialog appears only when CAMERA is not yet granted. Both
                // Acp callbacks close it.
                if (!checkSelfPermission(permissions)) {
                    bottomDialogCenter.onPermissionDialog("获取相机权限，用于上传图片进行号码识别导入");
                }

                Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                if (bottomDialogCenter.bottomDialog != null) {
                                    bottomDialogCenter.bottomDialog.dismiss();
                                }
                                // PhotoUtil starts the camera from this activity, so the photo
                                // result comes back through onActivityResult below.
                                PhotoUtil.getInstance().takePhoto(TaskCreationBlendActivity.this);
                                bottomDialog.dismiss();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                if (bottomDialogCenter.bottomDialog != null) {
                                    bottomDialogCenter.bottomDialog.dismiss();
                                }
                                ToastUtil.showToast(mContext, "因您拒绝此权限，无法进行拍照导入");
                            }
                        });
            }
        });
        view.findViewById(R.id.tv_select_picture_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        //获取Dialog所在的窗体，设置Dialog内容距离窗体边缘的距离
        Window dialogWindow = bottomDialog.getWindow();
        // Removing the decor padding and setting the width to MATCH_PARENT makes the sheet span
        // the full screen width. The BOTTOM gravity pins it to the bottom edge.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //设置Dialog的宽高
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        //显示在窗体底部
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置弹出动画
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        //显示Dialog
        bottomDialog.show();
    }

    /**
     * Has to differ from the other request codes this activity uses (1, 2, 19 and 1024), because
     * onActivityResult tells the flows apart only by this number.
     */
    private static final int PICK_FROM_ALBUM = 0x101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //对应activity回传回来的内容
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data.getStringExtra("telNum");

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // After the camera returns RESULT_OK, a crop step starts only if PhotoUtil recorded a
            // photo path. The cropped image comes back under request code 19.
            if (!TextUtils.isEmpty(PhotoUtil.getInstance().currentPhotoPath)) {
                Intent cropIntent = PhotoUtil.getInstance().getCropIntent(this);
                startActivityForResult(cropIntent, 19);
            }
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // A confirmed crop is read from PhotoUtil.outPutUri, decoded to a Bitmap, encoded as
            // Base64 and sent on to onOCR. Only a missing or unreadable file is caught, and then
            // the flow stops silently.
            try {
                InputStream in = this.getContentResolver().openInputStream(PhotoUtil.outPutUri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                String base64 = BitmapFileUtil.bitmapToBase64(bitmap);
                onOCR(base64);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_FROM_ALBUM && data != null) {
            try {
                // An album result with no Uri ends the flow with no message. Otherwise the picture
                // is decoded and sent to onOCR the same way as a cropped photo.
                if (data.getData() == null) {
                    return;
                } else {
                    InputStream in = this.getContentResolver().openInputStream(data.getData());
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    String base64 = BitmapFileUtil.bitmapToBase64(bitmap);
                    onOCR(base64);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ocr获取账户信息
     */
    private void onOCR(final String base64) {
        // Only the account request goes to /task/OCRAccount; the Base64 image is kept in the
        // closure. When the code is 0, the returned data, whose app code authorizes the OCR call,
        // is passed with the image to onOCRAliCloud. A non-zero code shows the server's message.
        requestPostToken("/task/OCRAccount", mapParam, true, new MyProgressBaseActivity.RequestCallbackData() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                OCRAccountBean mOCRAccountBean = JSON.parseObject(result, OCRAccountBean.class);
                if (mOCRAccountBean.getCode() == 0) {
                    final OCRAccountBean.DataBean ocrAccount = mOCRAccountBean.getData();

                    //调用友盟
                    MobclickAgent.onEvent(mContext, "081001");
                    onOCRAliCloud(base64, ocrAccount);

                } else {
                    ToastUtil.showToast(mContext, mOCRAccountBean.getMsg());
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

    /**
     * 阿里云 ocr识别图片中的号码
     */
    private void onOCRAliCloud(final String base64, OCRAccountBean.DataBean ocrAccount) {
        // The progress dialog shown here is dismissed when a response or an error arrives, or by
        // onOcrError.
        showDialog();
        // The recognition request is authorized only by this header, which joins the APPCODE
        // prefix and the app code returned by onOCR.
        final String authorization = "APPCODE " + ocrAccount.getAppCode();
        // The request body is built by string concatenation. The Base64 image goes straight into
        // the image field, and the configure options are fixed: min_size is 16 and every listed
        // flag is false. The string is then parsed into a JSONObject for upJson.
        String body = "{\"image\":\"" + base64 + "\",\"configure\":{\"min_size\":16,\"output_prob\":false,\"output_keypoints\":false,\"skip_detection\":false,\"without_predicting_direction\":false}}";

        PostRequest httpPostRequest = OkGo.<String>post(ParamConstant.ocrUrl);
        httpPostRequest.headers("Authorization", authorization);
        httpPostRequest.headers("Content-Type", "application/json; charset=UTF-8");
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpPostRequest.upJson(json);

        httpPostRequest.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissDialog();
                ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();

                dismissDialog();
                // The raw body must contain the text success somewhere, or the result is treated
                // as failed before any parsing is attempted.
                if (!result.contains("success")) {
                    onOcrError();
                    return;
                }

                // Four more checks each lead to onOcrError before extraction: no parsed bean, a
                // null ret list, an empty ret list, or a null word on the first entry.
                AliCloudOcrBean aliCloudOcrBean = GsonUtils.gsonToBean(result, AliCloudOcrBean.class);
                if (aliCloudOcrBean == null) {
                    onOcrError();
                    return;
                }
                List<AliCloudOcrBean.RetBean> ret = aliCloudOcrBean.getRet();
                if (ret == null) {
                    onOcrError();
                    return;
                }

                if (ret.size() == 0) {
                    onOcrError();
                    return;
                }

                if (ret.get(0).getWord() == null) {
                    onOcrError();
                    return;
                }

                String ocrPhoneText = "";
                // The Take_Photos preference stored in SharedPreferences selects the mode. Only
                // the value 开 picks the stricter per-word matching below; any other value,
                // including an empty one, uses the line-joining branch.
                if (((String) SPUtil.getData(mContext, "Take_Photos", "")).equals("开")) {
                    String castPhone = "";
                    String castIllegalPhone = "";
                    for (AliCloudOcrBean.RetBean retBean : ret) {
                        String word = retBean.getWord();
                        String retainFigure = ValidatorUtils.getRetainFigure(word);
                        boolean mobile = ValidatorUtils.isMobile(retainFigure);

                        if (mobile) {
                            // A word whose digits already pass isMobile is appended directly.
                            // Accepted numbers are joined with no separator between them.
                            castPhone = castPhone + retainFigure;
                        } else {
                            // Digits from words that fail the check are collected across
                            // consecutive words. When the buffer reaches 11 or more digits it is
                            // always cleared, and it is kept first only if it is exactly 11 digits
                            // long and passes isMobile.
                            castIllegalPhone = castIllegalPhone + retainFigure;
                            int length = castIllegalPhone.length();
                            if (length >= 11) {
                                if (length == 11) {
                                    if (ValidatorUtils.isMobile(castIllegalPhone)) {
                                        castPhone = castPhone + castIllegalPhone;
                                    }

                                }
                                castIllegalPhone = "";
                            } else if (length > 2) {
                                // 前两位不像手机号开头时丢弃已拼接的数字
                                if (!ValidatorUtils.isMobileStart(castIllegalPhone.substring(0, 2))) {
                                    castIllegalPhone = "";
                                }
                            }
                        }

                    }
                    final StringBuilder stringBuilder = new StringBuilder();
                    // The joined numbers are split on line breaks, and each piece goes through
                    // getUploadingPhone. The pieces are then joined and passed through
                    // getUploadingPhone once more as a whole.
                    String[] split = castPhone.split("\n");
                    for (String string : split) {
                        stringBuilder.append(ValidatorUtils.getUploadingPhone(string));
                    }
                    ocrPhoneText = ValidatorUtils.getUploadingPhone(stringBuilder.toString());

                } else {
                    // In this mode the words are joined one per line, with no separator before the
                    // first word. Each line then goes through getUploadingPhone, and the joined
                    // result goes through it once more.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (AliCloudOcrBean.RetBean retBean : ret) {
                        if (stringBuilder.length() == 0) {
                            stringBuilder.append(retBean.getWord());
                        } else {
                            stringBuilder.append("\n" + retBean.getWord());
                        }
                    }
                    ocrPhoneText = stringBuilder.toString();
                    final StringBuilder stringBuildersPhone = new StringBuilder();
                    String[] split = ocrPhoneText.split("\n");
                    for (String string : split) {
                        stringBuildersPhone.append(ValidatorUtils.getUploadingPhone(string));
                    }
                    ocrPhoneText = ValidatorUtils.getUploadingPhone(stringBuildersPhone.toString());
                }
                // An empty extraction result counts as a failed recognition, the same as a
                // malformed response.
                if (TextUtils.isEmpty(ocrPhoneText)) {
                    onOcrError();
                    return;
                }
                onGetCallNum(ocrPhoneText, "拍照导入");
            }
        });
    }

    /**
     * Used for every recognition failure. It closes the progress dialog, shows a failure dialog
     * whose second button opens DialSetCompatibilityActivity, and also shows a short failure
     * toast.
     */
    private void onOcrError() {
        dismissDialog();
        bottomDialogCenter.onConfirmDialog("导入失败", "图片识别导入失败，请检查图片格式是否有误或开启兼容模式!", "我知道了", "去开启").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialogCenter.bottomDialog.dismiss();
                enterActivity(DialSetCompatibilityActivity.class);
            }
        });
        ToastUtil.showToast(mContext, "拍照导入失败");
    }

    /***************************** 拍照导入 - end *****************************/

    private void updateSelection(TextView selectedTextView, TextView otherTextView) {
        // The clicked tab gets the selected style and the other tab the plain style. Only the look
        // changes; no field here records which tab is active.
        updateTextStyle(selectedTextView, true);
        updateTextStyle(otherTextView, false);
    }

    /**
     * Selected text is 18sp bold, built on the view's current typeface. Unselected text is 15sp in
     * a fresh normal sans-serif typeface, which clears the bold again each time a tab loses
     * selection.
     */
    private void updateTextStyle(TextView textView, boolean selected) {
        if (selected) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }
}
