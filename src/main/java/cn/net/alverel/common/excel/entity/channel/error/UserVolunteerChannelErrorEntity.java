package cn.net.alverel.common.excel.entity.channel.error;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 群防群治导入的错误行：导入模板的各列原样写回，最后一列为错误信息。
 * 字段名与 UserVolunteerTemplateEntity 相同，由 BeanUtil.copyProperties 填充。
 */
@ExcelIgnoreUnannotated
@Data
public class UserVolunteerChannelErrorEntity implements Serializable {
    private static final long serialVersionUID = 1L;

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
     * 错误信息
     */
    @ExcelProperty("错误信息")
    private String error;
}
