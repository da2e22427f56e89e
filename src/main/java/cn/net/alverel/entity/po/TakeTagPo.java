/*
 * Maps one row of t_take_tag, which links a tag through tagId to a tagged record through tableId;
 * in the test fixtures that record is a t_sys_user account. The database assigns the row id, and
 * all three ids go out in JSON as strings.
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
 * 标签挂接：一个被打标签的对象（登录用户）与一个标签的关联
 */
@Data
@TableName("t_take_tag")
public class TakeTagPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @TableId(type = IdType.AUTO)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 标签id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long tagId;


    /**
     * 被挂接标签的数据id（登录用户id）
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long tableId;

}
