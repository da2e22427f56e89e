// Stand-in for the maker's shared excel library (cn.net.alverel.excel), written from this project's callers.
package cn.net.alverel.excel.util;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.URLUtil;
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.metadata.WriteSheet;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 把数据以 .xls 附件写入响应（与导入同一格式，可再次导入）。响应状态码不做改动。
 */
public final class ExcelDownload {

    private ExcelDownload() {
    }

    public static void download(HttpServletResponse response, List<?> data, WriteSheet writeSheet, String fileName, Class<?> head) {
        // 未指定工作表序号时写第一个工作表
        if (writeSheet.getSheetNo() == null) {
            writeSheet.setSheetNo(0);
        }
        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setHeader("Content-Disposition",
                "attachment;filename=" + URLUtil.encodeAll(fileName + ".xls", StandardCharsets.UTF_8));
        ExcelWriter excelWriter;
        try {
            excelWriter = EasyExcel.write(response.getOutputStream(), head).excelType(ExcelTypeEnum.XLS).build();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
        try {
            excelWriter.write(data, writeSheet);
        } finally {
            excelWriter.finish();
        }
    }
}
