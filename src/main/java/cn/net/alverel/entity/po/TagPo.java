/*
 * Maps one row of t_tag, a tag with a code and a display name, which t_take_tag rows reference by
 * id. The database assigns the id by auto-increment, and JSON carries it as a string, so clients
 * that parse numbers as doubles keep every digit.
 */
package cn.net.alverel.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

/**
 * 标签
 */
@Data
@TableName("t_tag")
public class TagPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @TableId(type = IdType.AUTO)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 标签编码
     */
    private String tagCode;

    /**
     * 标签名称
     */
    private String tagName;

}
