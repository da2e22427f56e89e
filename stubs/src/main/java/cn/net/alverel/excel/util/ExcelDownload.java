// Stand-in for the maker's shared excel library (cn.net.alverel.excel), written from this project's callers.
package cn.net.alverel.excel.util;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.net.alverel.aspect.annotation.Dict;
import cn.net.alverel.feign.DictionaryFeignClient;
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.metadata.WriteSheet;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把数据以 .xls 附件写入响应（与导入同一格式，可再次导入）。响应状态码不做改动。
 * 表头类中标有 @Dict 的字段写字典名称（每个字典每次下载查询一次），没有对应字典项的值原样写出。
 */
public final class ExcelDownload {

    private ExcelDownload() {
    }

    public static void download(HttpServletResponse response, List<?> data, WriteSheet writeSheet, String fileName, Class<?> head) {
        // 未指定工作表序号时写第一个工作表
        if (writeSheet.getSheetNo() == null) {
            writeSheet.setSheetNo(0);
        }
        translateDict(data, head);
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

    private static void translateDict(List<?> data, Class<?> head) {
        for (Field field : ReflectUtil.getFields(head, f -> f.isAnnotationPresent(Dict.class))) {
            Map<Object, String> names = new HashMap<>();
            SpringUtil.getBean(DictionaryFeignClient.class).getDictionaryListByCode(field.getAnnotation(Dict.class).dicCode())
                    .forEach(dictionary -> names.putIfAbsent(dictionary.getDictValue(), dictionary.getDictName()));
            for (Object row : data) {
                Object value = ReflectUtil.getFieldValue(row, field);
                if (names.containsKey(value)) {
                    ReflectUtil.setFieldValue(row, field, names.get(value));
                }
            }
        }
    }
}
