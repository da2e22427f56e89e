package cn.net.alverel.common.excel.entity.channel.error;

import cn.net.alverel.common.excel.entity.template.UserPoliceTemplateEntity;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 警员导入的错误行：导入模板的各列原样写回（由 BeanUtil.copyProperties 填充），最后一列（index）为错误信息。
 */
@ExcelIgnoreUnannotated
@Data
@EqualsAndHashCode(callSuper = true)
public class UserPoliceChannelErrorEntity extends UserPoliceTemplateEntity {

    /**
     * 错误信息
     */
    @ExcelProperty(value = "错误信息", index = 12)
    private String error;
}
