package cn.net.alverel.entity.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 管辖部门及其下的警员；部门字段由 DepartmentEntity 按同名属性复制而来，
 * 树按 deptCode / parentCode 连接，按 sort 排序。
 */
@Data
public class JurisdictionPoliceAndDepartmentVo implements Serializable {
    /**
     * Values are copied by property name from DepartmentEntity, so a field renamed here is no
     * longer filled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 部门id
     */
    private String id;

    /**
     * 部门编码
     */
    private String deptCode;

    /**
     * 部门名称
     */
    private String deptName;

    /**
     * 上级部门编码（"0" 为根）
     */
    private String parentCode;

    /**
     * 部门别名
     */
    private String deptAlias;

    /**
     * 部门层级
     */
    private Integer depth;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * 部门下的警员
     */
    private List<UserVo> users;
}
