// Stand-in for ZzExcelCreator (me.zhouzhuo.zzexcelcreator), not served by any registry: opens an .xls file
// with jxl and reads cell texts from one sheet. Only reading is stood in for; close() keeps the library's
// throws clause (its close writes the workbook, so it may fail with WriteException).
package me.zhouzhuo.zzexcelcreator;

import java.io.File;
import java.io.IOException;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WriteException;

public class ZzExcelCreator {

    private Workbook workbook;
    private Sheet sheet;

    public static ZzExcelCreator getInstance() {
        return new ZzExcelCreator();
    }

    public ZzExcelCreator openExcel(File file) throws IOException, BiffException {
        workbook = Workbook.getWorkbook(file);
        return this;
    }

    public ZzExcelCreator openSheet(int position) {
        sheet = workbook.getSheet(position);
        return this;
    }

    /** Text of the cell at column col, row row ("" for an empty cell). */
    public String getCellContent(int col, int row) {
        return sheet.getCell(col, row).getContents();
    }

    public void close() throws IOException, WriteException {
        workbook.close();
    }
}
