/*
 * Maps one row of t_user_department, pairing a user id with a department the user has jurisdiction
 * over. When id is null before insert, MyBatis-Plus fills it with a generated snowflake-style
 * number, and every id goes out in JSON as a string.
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
 * 用户管辖部门关联（物理删除，更新时先删后插）
 */
@Data
@TableName("t_user_department")
public class UserDepartmentPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 用户id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;

    /**
     * 管辖部门id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long departmentId;

}
