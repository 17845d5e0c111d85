/*
 * Writes a one-sheet .xls workbook with JExcelApi under the app's external files directory. The
 * constructor opens the output file and creates the sheet only when external storage is mounted
 * and more than 1,000,000 bytes are free; otherwise it shows a toast and leaves wwb and sheet
 * null. Callers chain addHeader, addSubHeader and addMainCell, each of which returns this, onto
 * the one shared sheet. They then call writeExcelToFile once to flush and close the workbook.
 */
package qi.saoma.com.barcodereader.excel;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.base.MyApplication;

/**
 * 功能：创建Excel表格
 */

public class ExcelCreator {
    private Context mContext;
    private WritableWorkbook wwb;
    /**
     * Resolved once, when the class loads, from the application context. getAvailableStorage
     * measures this same directory, so the free-space check applies to the volume the file is
     * written to.
     */
    public static String root = MyApplication.getContext().getExternalFilesDir(null).getAbsolutePath();


    private WritableSheet sheet;

    public ExcelCreator(Context mContext, String createPath, String fileName, String sheetTitle) {
        this.mContext = mContext;
        // Both conditions must hold before anything is created. With 4096-byte blocks, for
        // example, at least 245 free blocks are needed (245 × 4096 = 1,003,520).
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && getAvailableStorage() > 1000000L) {
            // root/packagename/目录/文件名.xls
            File outPutFile = new File(root+ File.separator+mContext.getPackageName() + File.separator + createPath);//创建目录
            // For createPath "excel" and fileName "scan", the file is root/<package
            // name>/excel/scan.xls.
            File excelFile = new File(outPutFile, fileName + ".xls");
            Log.e("filePath.......",excelFile.getAbsolutePath());
            // The directories must exist before the FileOutputStream below opens the file, or
            // opening it fails.
            if (!outPutFile.exists()) {
                outPutFile.mkdirs();// 创建多级目录，
            }

            try {
                wwb = Workbook.createWorkbook(new FileOutputStream(excelFile));
                sheet = wwb.createSheet(sheetTitle, 0);//WritableSheet对象
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, "SD卡不可用", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Gives rows firstColumn through lastColumn the height rowHeight. It then passes the four ints
     * to mergeCells in the order given and writes headStr at JXL position (column firstRow, row
     * lastColumn). Returns this for chaining.
     */
    public ExcelCreator addHeader(String headStr, int firstRow, int firstColumn, int
            lastRow, int lastColumn, int rowHeight, CellFormat cellFormat) throws Exception {
        for (int i = firstColumn; i <= lastColumn; i++) {
            sheet.setRowView(i, rowHeight);
        }
        sheet.mergeCells(firstRow, firstColumn, lastRow, lastColumn);//合并单元格
        Label label = new Label(firstRow, lastColumn, headStr, cellFormat);
        sheet.addCell(label);
        return this;
    }

    /**
     * Same steps as addHeader, with mainHeadStr as the cell text.
     */
    public ExcelCreator addSubHeader(String mainHeadStr, int firstRow, int firstColumn, int
            lastRow, int lastColumn, int rowHeight, CellFormat cellFormat) throws Exception {
        for (int i = firstColumn; i <= lastColumn; i++) {
            sheet.setRowView(i, rowHeight);
        }
        sheet.mergeCells(firstRow, firstColumn, lastRow, lastColumn);
        Label label = new Label(firstRow, lastColumn, mainHeadStr, cellFormat);
        sheet.addCell(label);
        return this;
    }

    /**
     * Writes a table starting at rowIndex. The header row holds mainHead in column 0 and the keys
     * of the first JSON object after it. Each array element then fills one row below. When the
     * Gs_Id key is present, it is removed from the data columns and its value fills column 0;
     * otherwise column 0 holds a 1-based sequence number. Example: first object
     * {"sn":"A1","name":"x","qty":"3"}, Gs_Id "sn", rowIndex 2. Row 2 is mainHead|name|qty and row
     * 3 is A1|x|3, with 3 as a number cell.
     */
    public ExcelCreator addMainCell(String mainHead, String Gs_Id, JSONArray mainJsonArr, int rowIndex,
                                    int colWidth, int rowHeight, CellFormat cellFormat)
            throws Exception {
        ArrayList<String> headers = new ArrayList<>();

        if (mainJsonArr != null && mainJsonArr.length() > 0) {
            JSONObject headJsonObj = mainJsonArr.getJSONObject(0);
            // Column order follows the keys() iteration of the first object only. Later objects
            // must contain every one of these keys, because getString throws JSONException for a
            // missing key.
            Iterator<String> iterator = headJsonObj.keys();
            while (iterator.hasNext()) {
                headers.add(iterator.next());
                Log.d("TTT","IT是："+iterator.toString()+"-----");
            }
        }

        boolean isGetSN = false;

        if (headers.contains(Gs_Id)) {
            headers.remove(Gs_Id);
            isGetSN = true;
        }

        //创建表头行，第0列为序号
        for (int col = 0; col <= headers.size(); col++) {
            if (col == 0) {
                Label label = new Label(0, rowIndex, mainHead, cellFormat);
                sheet.addCell(label);
            } else {
                //rowIndex行，col列
                Label label = new Label(col, rowIndex, headers.get(col - 1), cellFormat);
                Log.d("tagtop",col+"-------列数-------");
                sheet.addCell(label);
            }
            sheet.setColumnView(col, colWidth);//设置列宽
        }
        sheet.setRowView(rowIndex, rowHeight);//设置行高


        //逐行写入数据，第一列为序号或SN
        int curRow = rowIndex + 1;
        // Array element i goes to sheet row rowIndex + 1 + i; orderNo is i + 1.
        for (int row = curRow; row < mainJsonArr.length() + curRow; row++) {
             /*
            * row,col
            *
            * row表示行,row=0，第一行
            * col表示列，col=0，第一列
            * col=1，第二列
            * ...
            * */

            int orderNo = row - curRow + 1;//数据对应序号，从1开始
            JSONObject rowDataJsonObj = mainJsonArr.getJSONObject(orderNo - 1);//从下标0开始

            for (int col = 0; col <= headers.size(); col++) {
                Log.d("JJJ","j是多少："+col+"----------");
                if (col == 0) {

                    String orderNoStr;
                    if (isGetSN) {
                        // optString gives an empty string when this row lacks the Gs_Id key,
                        // instead of throwing.
                        orderNoStr = rowDataJsonObj.optString(Gs_Id);
                    } else {
                        orderNoStr = orderNo + "";
                    }

                    Label label = new Label(0, row, orderNoStr, cellFormat);
                    sheet.addCell(label);

                } else {

                    //动态单元格生成
                    String content = rowDataJsonObj.getString(headers.get(col - 1));
                    Log.d("Tsd","内容是："+content+"------");
                    if (content==null && content.length()<=0){
                        Log.d("SSS","走不走："+"----------");
                        Label label = new Label(col, row, " ", cellFormat);//col为列数
                        sheet.addCell(label);
                    }else {
                        Log.d("JJJ","内容是"+rowDataJsonObj.getString(headers.get(col - 1))+"----------");
                        // Matches an optional minus sign, digits and an optional fraction. "-12.5"
                        // becomes a number cell, while "1e3", "12." and "" stay text. "007"
                        // becomes the number 7, so leading zeros are lost.
                        if (content.matches("-?\\d+(\\.\\d+)?")) {
                            //data中的数字按数字写，其余按文本
                            jxl.write.Number number = new jxl.write.Number(col, row, Double.parseDouble(
                                    rowDataJsonObj.getString(headers.get(col - 1))), cellFormat
                            );//col为列数
                            sheet.addCell(number);
                        } else {
                            Label label = new Label(col, row, rowDataJsonObj.getString(
                                    headers.get(col - 1)), cellFormat);//col为列数
                            sheet.addCell(label);
                        }
                    }

                }

            }
            sheet.setRowView(row, rowHeight);
        }
        return this;
    }

    /**
     * Must run after all add calls. The workbook is closed here, so nothing more can be added. Any
     * exception is printed and then rethrown to the caller.
     */
    public void writeExcelToFile() throws Exception {
        try {
            wwb.write();
            wwb.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Free bytes are the block size times the available block count. For example, 4096 × 300 =
     * 1,228,800.
     */
    private static long getAvailableStorage() {

        StatFs statFs = new StatFs(root);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long availableSize = blockSize * availableBlocks;
        return availableSize;
    }
}
