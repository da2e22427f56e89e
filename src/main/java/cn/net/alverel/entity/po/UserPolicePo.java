/*
 * Maps one row of the t_user_police table through MyBatis-Plus, with Lombok generating accessors,
 * equals, hashCode and toString. It holds a police user's number, type, rank fields, transfer
 * details, office phone, tags, signature, duties, audit fields and an Integer deleted flag.
 */
package cn.net.alverel.entity.po;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * MyBatis-Plus fills updatedBy and updatedAt on both insert and update. It always writes tags in
 * updates, even when null, so a null tags value clears the column. JSON renders updatedAt as
 * yyyy-MM-dd HH:mm:ss in GMT+8.
 */
@Data
@TableName("t_user_police")
public class UserPolicePo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is serialized as a JSON string so that clients which parse numbers as doubles keep
     * every digit of large ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 警号
     */
    private String policeNo;

    /**
     * 警种
     */
    private String policeType;

    /**
     * 人员形象
     */
    private String photo;

    /**
     * 警员级别
     */
    private String policeClassification;

    /**
     * 警衔等级
     */
    private String policeLevel;

    /**
     * 行政状态
     */
    private String administrativeStatus;

    /**
     * 是否为交流警力
     */
    private Integer isTransfer;

    /**
     * 交流单位id
     */
    private Long transferDepartmentId;

    /**
     * 办公座机号码
     */
    private String officePhone;

    /**
     * 警员标签
     */
    @TableField(updateStrategy= FieldStrategy.IGNORED)
    private String tags;

    /**
     * 创建人
     */
    private String createdBy;

    /**
     * 创建时间
     */
    private Date createdAt;

    /**
     * 最后编辑人
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private String updatedBy;

    /**
     * 最后编辑时间
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updatedAt;

    /**
     * 签名
     */
    private String signPic;

    /**
     * 岗位职责要求
     */
    private String duties;

    /**
     * 是否删除
     */
    private Integer deleted;

}
