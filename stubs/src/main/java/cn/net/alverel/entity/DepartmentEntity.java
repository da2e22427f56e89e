// Stand-in for the maker's shared entity library (department service's entity), written from this
// project's callers: only the fields they read or set.
package cn.net.alverel.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 机构。机构之间以 deptCode / parentCode 关联，顶级机构的 parentCode 为 "0"。
 */
@Data
@NoArgsConstructor
public class DepartmentEntity {

    private String id;

    private String deptCode;

    private String deptName;

    private String parentCode;

    private String deptAlias;

    private String alias;

    private String code;

    private Integer depth;

    private Integer sort;

    /**
     * 查询条件：机构id集合
     */
    private List<String> ids;

    /**
     * 查询条件：机构编码集合
     */
    private List<String> codes;

    public DepartmentEntity(List<String> ids) {
        this.ids = ids;
    }
}
