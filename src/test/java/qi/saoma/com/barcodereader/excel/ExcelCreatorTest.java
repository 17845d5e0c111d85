/*
 * Writes two JSON rows into an .xls under the Robolectric external storage root, then reads the
 * file back with jxl to check the header row, a text cell and a number cell.
 */
package qi.saoma.com.barcodereader.excel;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.WritableCellFormat;

/** ExcelCreator writes a header and JSON rows (numbers as numbers, other text as text) into an .xls. */
@RunWith(RobolectricTestRunner.class)
public class ExcelCreatorTest {

    @Test
    public void writesRowsFromJson() throws Exception {
        // Storage is marked mounted, and StatFs for ExcelCreator.root reports blocks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(ExcelCreator.root, 10000, 10000, 10000);
        JSONArray rows = new JSONArray("[{\"sn\":\"A1\",\"weight\":\"12.5\",\"name\":\"张三\"},{\"sn\":\"A2\",\"weight\":\"7\",\"name\":\"李四\"}]");
        new ExcelCreator(RuntimeEnvironment.getApplication(), "out", "book", "码单")
                .addMainCell("序号", "sn", rows, 0, 12, 400, new WritableCellFormat())
                .writeExcelToFile();

        File file = new File(ExcelCreator.root + "/qi.saoma.com.barcodereader/out/book.xls");
        Sheet sheet = Workbook.getWorkbook(file).getSheet("码单");
        assertEquals("序号", sheet.getCell(0, 0).getContents());
        assertEquals("weight", sheet.getCell(1, 0).getContents());
        assertEquals("A2", sheet.getCell(0, 2).getContents());
        // The string "12.5" is written as a number cell, not as text.
        assertEquals(12.5, ((jxl.NumberCell) sheet.getCell(1, 1)).getValue(), 1e-9);
        assertEquals("张三", sheet.getCell(2, 1).getContents());
    }
}
