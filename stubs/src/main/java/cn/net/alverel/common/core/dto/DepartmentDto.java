// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
package cn.net.alverel.common.core.dto;

import lombok.Data;

import java.util.List;

/**
 * 按角色与机构查询警员的参数。
 */
@Data
public class DepartmentDto {

    private List<Long> roleIds;

    private String deptCode;
}
