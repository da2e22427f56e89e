// Stand-in for the maker's shared excel library (cn.net.alverel.excel), written from this project's callers.
package cn.net.alverel.excel.handler;

import cn.hutool.core.util.ArrayUtil;
import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.SheetWriteHandlerContext;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;

import java.util.Map;

/**
 * 下拉选项：给指定列（列字母 A、B……）表头以下的数据行加上可选值列表。
 */
public class SelectSheetWriteHandler implements SheetWriteHandler {

    /**
     * 表头以下的第一行
     */
    private static final int FIRST_DATA_ROW = 1;

    private final Map<String, String[]> selectMap;

    public SelectSheetWriteHandler(Map<String, String[]> selectMap) {
        this.selectMap = selectMap;
    }

    @Override
    public void afterSheetCreate(SheetWriteHandlerContext context) {
        if (selectMap == null) {
            return;
        }
        Sheet sheet = context.getWriteSheetHolder().getSheet();
        DataValidationHelper helper = sheet.getDataValidationHelper();
        int lastRow = sheet.getWorkbook().getSpreadsheetVersion().getLastRowIndex();
        selectMap.forEach((column, options) -> {
            if (ArrayUtil.isEmpty(options)) {
                return;
            }
            int columnIndex = CellReference.convertColStringToIndex(column);
            CellRangeAddressList range = new CellRangeAddressList(FIRST_DATA_ROW, lastRow, columnIndex, columnIndex);
            DataValidation validation = helper.createValidation(helper.createExplicitListConstraint(options), range);
            // xlsx 需 true 才显示下拉箭头，xls 相反
            validation.setSuppressDropDownArrow(validation instanceof XSSFDataValidation);
            validation.setShowErrorBox(true);
            validation.createErrorBox("提示", "请从下拉列表中选择");
            sheet.addValidationData(validation);
        });
    }
}
