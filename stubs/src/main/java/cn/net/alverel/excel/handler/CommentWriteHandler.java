// Stand-in for the maker's shared excel library (cn.net.alverel.excel), written from this project's callers.
package cn.net.alverel.excel.handler;

import cn.hutool.core.util.StrUtil;
import com.alibaba.excel.write.handler.CellWriteHandler;
import com.alibaba.excel.write.handler.context.CellWriteHandlerContext;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

import java.util.Map;

/**
 * 表头批注：给指定列（列字母 A、B……）的表头单元格加上批注。
 */
public class CommentWriteHandler implements CellWriteHandler {

    private final Map<String, String> commentMap;

    public CommentWriteHandler(Map<String, String> commentMap) {
        this.commentMap = commentMap;
    }

    @Override
    public void afterCellDispose(CellWriteHandlerContext context) {
        if (!Boolean.TRUE.equals(context.getHead()) || commentMap == null) {
            return;
        }
        Cell cell = context.getCell();
        String text = commentMap.get(CellReference.convertNumToColString(cell.getColumnIndex()));
        if (StrUtil.isEmpty(text)) {
            return;
        }
        Sheet sheet = cell.getSheet();
        // xls 每个工作表只能有一个绘图层，重复创建会清掉已有批注
        Drawing<?> drawing = sheet.getDrawingPatriarch();
        if (drawing == null) {
            drawing = sheet.createDrawingPatriarch();
        }
        int column = cell.getColumnIndex();
        int row = cell.getRowIndex();
        Comment comment = drawing.createCellComment(drawing.createAnchor(0, 0, 0, 0, column, row, column + 2, row + 3));
        comment.setString(sheet.getWorkbook().getCreationHelper().createRichTextString(text));
        cell.setCellComment(comment);
    }
}
