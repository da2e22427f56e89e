/*
 * Builds an empty XLS import template for volunteer users. EasyExcel writes the header row from
 * UserVolunteerTemplateEntity onto a sheet named by the VOLUNTEER_USER code, with a gender
 * dropdown on column E and 必填 notes on columns A to E. Both maps are built first and handed to
 * handlers registered before the write. getTemplateType and getTemplateName expose the same enum
 * entry's code and name.
 */
package cn.net.alverel.common.excel.factory.template;

import cn.net.alverel.common.enums.TemplateEnum;
import cn.net.alverel.common.excel.entity.template.UserVolunteerTemplateEntity;
import cn.net.alverel.excel.factory.template.TemplateService;
import cn.net.alverel.excel.handler.CommentWriteHandler;
import cn.net.alverel.excel.handler.SelectSheetWriteHandler;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.style.column.SimpleColumnWidthStyleStrategy;
import com.alibaba.excel.write.style.row.SimpleRowHeightStyleStrategy;

import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VolunteerUserTemplateService implements TemplateService {

    /**
     * 创建导入模板
     * @param outputStream
     */
    @Override
    public void createTemplate(OutputStream outputStream) {
        // Only column E gets a dropdown. Its options are fixed here, with no dictionary lookup.
        Map<String, String[]> selectMap = new HashMap<>();
        selectMap.put("E", new String[]{"男", "女"});
        Map<String, String> commentMap = new HashMap<>();
        commentMap.put("A", "必填");
        commentMap.put("B", "必填");
        commentMap.put("C", "必填");
        commentMap.put("D", "必填");
        commentMap.put("E", "必填");
        // Columns are 30 wide, against 20 in the police template. Because the data list is empty,
        // only the header row is written.
        EasyExcel.write(outputStream)
                .excelType(ExcelTypeEnum.XLS)
                .head(UserVolunteerTemplateEntity.class)
                .inMemory(true)
                .registerWriteHandler(new SelectSheetWriteHandler(selectMap))
                .registerWriteHandler(new CommentWriteHandler(commentMap))
                .registerWriteHandler(new SimpleColumnWidthStyleStrategy(30))
                .registerWriteHandler(new SimpleRowHeightStyleStrategy((short) 30, (short) 20))
                .sheet(TemplateEnum.VOLUNTEER_USER.getCode())
                .doWrite(Collections.emptyList());
    }

    @Override
    public String getTemplateType() {
        return TemplateEnum.VOLUNTEER_USER.getCode();
    }

    @Override
    public String getTemplateName() {
        return TemplateEnum.VOLUNTEER_USER.getTemplateName();
    }
}
