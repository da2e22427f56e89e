/*
 * One step of a user's department chain, reduced to id and name; the search lists these from the
 * user's own department upward, e.g. 东派出所, 第一分局, 市公安局.
 */
package cn.net.alverel.entity.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户所在部门（及上级部门链中的一级）
 */
@Data
public class UserDepartmentVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 部门id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 部门名称
     */
    private String name;
}
