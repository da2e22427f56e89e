/*
 * Binds one row of the volunteer-user Excel template to string fields, each matched to its column
 * by the header title given in @ExcelProperty.
 */
package cn.net.alverel.common.excel.entity.template;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class UserVolunteerTemplateEntity implements Serializable {
    /**
     * 姓名
     */
    @ExcelProperty("姓名")
    private String fullName;


    /**
     * 证件号码
     */
    @ExcelProperty("身份证号")
    private String idCard;

    /**
     * 联系方式
     */
    @ExcelProperty("联系方式")
    private String userContact;

    /**
     * 用户归属机构
     */
    @ExcelProperty("所属机构编码")
    private String deptCode;

    /**
     * 用户性别
     */
    @ExcelProperty("性别")
    private String userGender;

    /**
     * 工作单位
     */
    @ExcelProperty("工作单位")
    private String workUnit;

    /**
     * 工作职务
     */
    @ExcelProperty("工作职务")
    private String workPosition;

    /**
     * This class has no ignore-unannotated rule, so this marker is what keeps rowNum out of the
     * sheet's columns.
     */
    @ExcelIgnore
    private Integer rowNum;
}
