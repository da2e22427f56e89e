package cn.net.alverel.common.excel.entity.channel.error;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 公安用户导入的错误行：导入模板的各列原样写回，最后一列为错误信息。
 * 字段名与 UserPoliceTemplateEntity 相同，由 BeanUtil.copyProperties 填充。
 */
@ExcelIgnoreUnannotated
@Data
public class UserPoliceChannelErrorEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 姓名
     */
    @ExcelProperty("姓名")
    private String fullName;

    /**
     * 警号
     */
    @ExcelProperty("警号")
    private String policeNo;

    /**
     * 身份证号
     */
    @ExcelProperty("身份证号")
    private String idCard;

    /**
     * 用户归属机构code
     */
    @ExcelProperty("所属机构编码")
    private String deptCode;

    /**
     * 联系方式
     */
    @ExcelProperty("联系方式")
    private String userContact;

    /**
     * 警员类别
     */
    @ExcelProperty("警员类别")
    private String policeType;

    /**
     * 警种
     */
    @ExcelProperty("警种")
    private String policeClassification;

    /**
     * 警员职级
     */
    @ExcelProperty("警员职级")
    private String policeLevel;

    /**
     * 行政身份
     */
    @ExcelProperty("行政身份")
    private String administrativeStatus;

    /**
     * 用户性别
     */
    @ExcelProperty("性别")
    private String userGender;

    /**
     * 是否开通登录账号
     */
    @ExcelProperty("是否开通登录账号")
    private String login;

    /**
     * 职务
     */
    @ExcelProperty("职务")
    private String duties;

    /**
     * 错误信息
     */
    @ExcelProperty("错误信息")
    private String error;
}
