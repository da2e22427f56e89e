/*
 * Maps one row of t_user, the base record shared by officers and volunteers; type tells which
 * extension table holds the rest. Gender, login flag and deleted flag are small codes, and the
 * login account and password sit on the same row. createdAt and updatedAt are read back, but their
 * NEVER field strategy keeps them out of the insert and update statements that MyBatis-Plus
 * generates from this object, so setting them here changes nothing in the database. The id and
 * deptId go out in JSON as strings, so long ids keep every digit in clients that parse numbers as
 * doubles.
 */
package cn.net.alverel.entity.po;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户基础信息（警员与群防群治人员共用）。
 * 警员表 t_user_police 与群防群治表 t_user_volunteer 的行与本表的行共用同一个 id。
 */
@Data
@TableName("t_user")
public class UserPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID（雪花算法；导入时已由调用方赋值，为空时由 MyBatis-Plus 生成）
     */
    @TableId(type = IdType.ASSIGN_ID)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 用户名称
     */
    private String fullName;

    /**
     * 身份证号
     */
    private String idCard;

    /**
     * 手机号码
     */
    private String userContact;

    /**
     * 所属部门id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long deptId;

    /**
     * 性别（1 男，0 女）
     */
    private String userGender;

    /**
     * 备注
     */
    private String userRemark;

    /**
     * 用户类型（police 警员，volunteer 群防群治）
     */
    private String type;

    /**
     * 登录账号
     */
    private String loginAccount;

    /**
     * 登录密码
     */
    private String loginPassword;

    /**
     * 是否开通登录账号（1 是，0 否）
     */
    private Integer isLogon;

    /**
     * 民族
     */
    private String nation;

    /**
     * 排序
     */
    private String sort;

    /**
     * 钉钉id
     */
    private String dingtalkId;

    /**
     * 创建时间（由数据库填写，程序不写入）
     */
    @TableField(insertStrategy = FieldStrategy.NEVER, updateStrategy = FieldStrategy.NEVER)
    private String createdAt;

    /**
     * 最后编辑时间（由数据库填写，程序不写入）
     */
    @TableField(insertStrategy = FieldStrategy.NEVER, updateStrategy = FieldStrategy.NEVER)
    private String updatedAt;

    /**
     * 是否删除（0 否，1 是）
     */
    private Integer deleted;

}
