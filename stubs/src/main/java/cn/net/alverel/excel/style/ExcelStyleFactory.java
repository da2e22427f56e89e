// Stand-in for the maker's shared excel library (cn.net.alverel.excel), written from this project's callers.
package cn.net.alverel.excel.style;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * EasyExcel 字体与单元格样式的构建器
 */
public final class ExcelStyleFactory {

    private ExcelStyleFactory() {
    }

    public static WriteFontBuilder writeFontBuilder() {
        return new WriteFontBuilder();
    }

    public static StyleBuilder styleBuilder() {
        return new StyleBuilder();
    }

    public static final class WriteFontBuilder {

        private final WriteFont writeFont = new WriteFont();

        private WriteFontBuilder() {
        }

        public WriteFontBuilder fontHeightInPoints(short fontHeightInPoints) {
            writeFont.setFontHeightInPoints(fontHeightInPoints);
            return this;
        }

        public WriteFont build() {
            return writeFont;
        }
    }

    public static final class StyleBuilder {

        private final WriteCellStyle style = new WriteCellStyle();

        private StyleBuilder() {
        }

        /**
         * 背景色；同时设为实心填充，否则颜色不显示
         */
        public StyleBuilder foregroundColor(short color) {
            style.setFillForegroundColor(color);
            style.setFillPatternType(FillPatternType.SOLID_FOREGROUND);
            return this;
        }

        public StyleBuilder writeFont(WriteFont writeFont) {
            style.setWriteFont(writeFont);
            return this;
        }

        public StyleBuilder wrapped(boolean wrapped) {
            style.setWrapped(wrapped);
            return this;
        }

        public StyleBuilder verticalAlignment(VerticalAlignment verticalAlignment) {
            style.setVerticalAlignment(verticalAlignment);
            return this;
        }

        public WriteCellStyle build() {
            return style;
        }
    }
}
