// Stand-in for the maker's shared excel library (cn.net.alverel.excel), written from this project's callers.
package cn.net.alverel.excel.factory.template;

import java.io.OutputStream;

/**
 * 导入模板：实现类登记在 META-INF/services 中，由 {@code TemplateUtil} 按类型查找。
 */
public interface TemplateService {

    /**
     * 把模板写入输出流
     */
    void createTemplate(OutputStream outputStream);

    /**
     * 模板类型
     */
    String getTemplateType();

    /**
     * 模板名称（下载的文件名，不含扩展名）
     */
    String getTemplateName();
}
