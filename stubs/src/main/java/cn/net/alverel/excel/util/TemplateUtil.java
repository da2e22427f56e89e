// Stand-in for the maker's shared excel library (cn.net.alverel.excel), written from this project's callers.
package cn.net.alverel.excel.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.net.alverel.excel.factory.template.TemplateService;

import javax.servlet.http.HttpServletResponse;
import java.nio.charset.StandardCharsets;
import java.util.ServiceLoader;

/**
 * 导入模板下载
 */
public final class TemplateUtil {

    private TemplateUtil() {
    }

    /**
     * 按类型找到模板（ServiceLoader 登记的 {@link TemplateService}），以 .xls 附件写入响应。
     * 类型未知时在写响应之前抛出异常。
     */
    public static void createWorkbook(String type, HttpServletResponse response) throws Exception {
        TemplateService template = null;
        for (TemplateService service : ServiceLoader.load(TemplateService.class)) {
            if (StrUtil.equals(service.getTemplateType(), type)) {
                template = service;
                break;
            }
        }
        if (template == null) {
            throw new IllegalArgumentException(StrUtil.format("不存在类型为 {} 的导入模板", type));
        }
        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setHeader("Content-Disposition",
                "attachment;filename=" + URLUtil.encodeAll(template.getTemplateName() + ".xls", StandardCharsets.UTF_8));
        template.createTemplate(response.getOutputStream());
    }
}
