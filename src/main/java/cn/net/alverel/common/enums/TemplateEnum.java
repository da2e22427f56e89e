/*
 * Pairs each import template kind with a short code and the file name offered for download; the
 * two constants, POLICE_USER and VOLUNTEER_USER, are the only kinds, and their values are read
 * through two getters.
 */
package cn.net.alverel.common.enums;

/**
 * 导入模板类型。code 同时用作模板工作表名称，导入时按第一个工作表的名称识别类型。
 */
public enum TemplateEnum {

    /**
     * 公安用户
     */
    POLICE_USER("police", "公安用户导入模板"),

    /**
     * 群防群治
     */
    VOLUNTEER_USER("volunteer", "群防群治导入模板");

    /**
     * 模板类型编码
     */
    private final String code;

    /**
     * 模板名称（下载文件名）
     */
    private final String templateName;

    TemplateEnum(String code, String templateName) {
        this.code = code;
        this.templateName = templateName;
    }

    public String getCode() {
        return code;
    }

    public String getTemplateName() {
        return templateName;
    }
}
