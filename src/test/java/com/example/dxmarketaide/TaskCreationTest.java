/*
 * Covers making a task from outside input: a text, .xlsx or .xls file opened by a VIEW intent as
 * WeChat shares it, and an album photo read by OCR. openShared allows all-files access, starts
 * TaskCreationBlendActivity with the file and answers its choose-file prompt; pickPicture goes
 * through the home screen and answers the album pick with a drawn image. When mobiles are found,
 * the screen opens the new task's dialing screen and finishes, which createdTask checks before it
 * reads the task. The failing cases check toasts, a dialog that offers the compatibility mode, and
 * that no task is stored.
 */
package com.example.dxmarketaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.dxmarketaide.custom.CustomEditView;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.utility.TaskDao;
import com.example.dxmarketaide.dao.utility.TaskDetailDao;
import com.example.dxmarketaide.mode.TaskCreationBlendActivity;
import com.example.dxmarketaide.set.dial.DialSetCompatibilityActivity;
import com.example.dxmarketaide.task.TaskParticularsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** New task from a file shared by WeChat (text, .xlsx) and from a photo read by the OCR. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskCreationTest extends AppTest {
    /**
     * MIME type the .xlsx share carries.
     */
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    @Test
    public void aSharedXlsxBecomesATaskOfItsMobiles() throws IOException {
        login();
        // WeChat's copy, elsewhere than the cache folder where the screen copies it under its name
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wechat/list.xlsx");
        file.getParentFile().mkdirs();
        // A minimal .xlsx: a zip with only the shared strings and one sheet. A cell typed s holds
        // an index into the shared strings.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("xl/sharedStrings.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><sst count=\"3\" uniqueCount=\"3\">"
                    + "<si><t>13800000011</t></si><si><t>张三</t></si><si><t>010-88886666</t></si></sst>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            // Row 1 has strings 0 and 1 (13800000011, 张三); row 2 has 13900000022 as a plain value
            // and string 2, the landline. Only the two mobiles reach the task, each without a
            // name, although 张三 sits beside the first.
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><worksheet><sheetData>"
                    + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c></row>"
                    + "<row r=\"2\"><c r=\"A2\"><v>13900000022</v></c><c r=\"B2\" t=\"s\"><v>2</v></c></row>"
                    + "</sheetData></worksheet>").getBytes(StandardCharsets.UTF_8));
        }
        // WeChat hands the file over as a content Uri; the screen needs its name to tell .xlsx.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.example.dxmarketaide.fileprovider", file);
        assertSpreadsheetTask(openShared(uri, XLSX));
    }

    @Test
    public void aSharedXlsBecomesATaskOfItsMobiles() throws Exception {
        login();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.xls");
        // jxl writes a real .xls with the same values, all as text; the landline is in column A of
        // row 2 and the second mobile in column B.
        WritableWorkbook book = jxl.Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("名单", 0);
        sheet.addCell(new Label(0, 0, "13800000011"));
        sheet.addCell(new Label(1, 0, "张三"));
        sheet.addCell(new Label(0, 1, "010-88886666"));
        sheet.addCell(new Label(1, 1, "13900000022"));
        book.write();
        book.close();
        // A file Uri this time, unlike the content Uri of the .xlsx test.
        assertSpreadsheetTask(openShared(Uri.fromFile(file), "application/vnd.ms-excel"));
    }

    @Test
    public void aSharedTextBecomesATaskOfItsMobilesWithTheirNames() throws IOException {
        login();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four lines: a name joined to the number, a name after a space, a landline, and a
            // name after a full-width comma. The landline line is dropped, which leaves three
            // numbers.
            out.write("13800000001张三\n13900000002 李四\n010-88886666 总机\n13700000003，王五\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        TaskCreationBlendActivity creation = openShared(Uri.fromFile(file), "text/plain");
        Task task = createdTask(creation);
        // calledNum is the number count: 3.
        assertEquals("3", task.getCalledNum());
        // TreeMap orders by phone, so the string does not depend on the file's line order.
        assertEquals("{13700000003=王五, 13800000001=张三, 13900000002=李四}", numbers(task).toString());
    }

    @Test
    public void anAlbumPictureOfTwoMobilesBecomesATaskNamedByTheTitle() throws IOException {
        TaskCreationBlendActivity creation = pickPicture("13812345678", "15987654321");
        Task task = createdTask(creation);
        // The title typed in pickPicture names the task, while shared files get 微信导入 and the time.
        assertEquals("展会名单", task.getTaskName());
        assertEquals("{13812345678=, 15987654321=}", numbers(task).toString());
        synchronized (server.state()) {
            // One picture read leaves the user's ocrNum on the server at 1.
            assertEquals(1, serverUser().getAsJsonObject("userInfo").get("ocrNum").getAsInt());
        }
    }

    @Test
    public void importsWithoutMobilesFailAndAPictureOffersTheCompatibilityMode() throws IOException {
        // Two lines without digits, so OCR finds no mobile.
        TaskCreationBlendActivity creation = pickPicture("HELLO WORLD", "NO NUMBERS");
        waitForToast("拍照导入失败");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("导入失败", ((TextView) dialog.findViewById(R.id.tv_dialog_center_title)).getText().toString());
        // The right button of the failure dialog leads to the compatibility settings.
        dialog.findViewById(R.id.tv_dialog_center_right).performClick();
        Intent next = nextStarted(creation);
        assertEquals(DialSetCompatibilityActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        // a shared text of landlines alone makes no task either
        File file = new File(creation.getCacheDir(), "landlines.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("0571-88886666 张三\n".getBytes(StandardCharsets.UTF_8));
        }
        openShared(Uri.fromFile(file), "text/plain");
        // After the landline is dropped nothing is left, so the screen asks for numbers and stores
        // no task.
        waitForToast("请输入导入号码");
        assertTrue(new TaskDao(creation).queryAll().isEmpty());
    }

    /** The app opened by WeChat's VIEW intent, then 是 and all-files access granted. */
    private TaskCreationBlendActivity openShared(Uri uri, String mimeType) {
        // a phone with shared storage and 所有文件访问权限 switched on in the settings
        ShadowEnvironment.addExternalDir("emulated");
        // Allowed in app ops, as the settings switch would do, for this app's uid and package.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // setClass sends the VIEW intent straight to the creation screen instead of resolving a
        // handler.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .setClass(RuntimeEnvironment.getApplication(), TaskCreationBlendActivity.class);
        TaskCreationBlendActivity creation = open(view);
        // The screen first asks whether to take the shared file, and its right button is 是.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否选择文件", ((TextView) dialog.findViewById(R.id.tv_dialog_center_title)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_center_right).performClick();
        return creation;
    }

    /** From the home: 新建任务, a title, 拍照 -> 相册, and the album answers with a picture of two lines. */
    private TaskCreationBlendActivity pickPicture(String line1, String line2) throws IOException {
        MainActivity home = login();
        home.findViewById(R.id.tv_main_create).performClick();
        TaskCreationBlendActivity creation = open(nextStarted(home));
        ((EditText) ((CustomEditView) creation.findViewById(R.id.et_task_name)).getChildAt(1)).setText("展会名单");
        creation.findViewById(R.id.tv_task_import_camera).performClick();
        // The source dialog may not be up right after the click, so the test waits until it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_picture_photo).performClick();
        // The album request must be a PICK on the external images store; receiveResult below
        // answers this same intent.
        Intent pick = shadowOf(creation).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A 900 x 360 white image with two bold black lines of 80 px at y 140 and 280, far enough
        // apart to read as two lines. The class's NATIVE graphics mode makes the drawing produce
        // real pixels for the OCR.
        Bitmap bitmap = Bitmap.createBitmap(900, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        canvas.drawText(line1, 60, 140, paint);
        canvas.drawText(line2, 60, 280, paint);
        // Saved as PNG in the cache, and its file Uri is returned as the album's answer.
        File file = new File(creation.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(creation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return creation;
    }

    /** The shared spreadsheet's mobiles, 13800000011 and 13900000022, became a task named 微信导入 and the time. */
    private static void assertSpreadsheetTask(TaskCreationBlendActivity creation) {
        // Gives the spreadsheet one idle second to be read before the result is checked.
        idleFor(1000);
        Task task = createdTask(creation);
        // Shared files get a name that starts with 微信导入.
        assertTrue(task.getTaskName().startsWith("微信导入"));
        assertEquals("{13800000011=, 13900000022=}", numbers(task).toString());
    }

    /** The task the screen made: it opens the task's dialing screen and closes itself. */
    private static Task createdTask(Activity creation) {
        // The dialing intent carries the new task's id under "id"; the -1 default would match no
        // task.
        Intent next = nextStarted(creation);
        assertEquals(TaskParticularsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(creation.isFinishing());
        return new TaskDao(creation).queryByTask(next.getIntExtra("id", -1));
    }

    /** phone -> name of the task's numbers. */
    private static Map<String, String> numbers(Task task) {
        Map<String, String> numbers = new TreeMap<>();
        for (TaskDetail detail : new TaskDetailDao(RuntimeEnvironment.getApplication()).queryByTask(task.getId())) {
            numbers.put(detail.getPhone(), detail.getName());
        }
        return numbers;
    }
}
