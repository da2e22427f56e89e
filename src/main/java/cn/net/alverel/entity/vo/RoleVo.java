/*
 * A role reduced to its code and display name.
 */
package cn.net.alverel.entity.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 角色信息
 */
@Data
public class RoleVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 角色编码
     */
    private String roleCode;

    /**
     * 角色名称
     */
    private String roleName;
}
