/*
 * Maps the volunteer-only columns, the work unit and the position, as an extension of a t_user
 * row. With IdType.INPUT, MyBatis-Plus generates no id, so an insert without the copied t_user id
 * has none; the id goes out in JSON as a string.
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
 * 群防群治人员信息，id 与 t_user 中的行相同
 */
@Data
@TableName("t_user_volunteer")
public class UserVolunteerPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID（即 t_user 的 id，由调用方赋值）
     */
    @TableId(type = IdType.INPUT)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 工作单位
     */
    private String workUnit;

    /**
     * 工作职务
     */
    private String workPosition;

    /**
     * 是否删除
     */
    private Integer deleted;

}
