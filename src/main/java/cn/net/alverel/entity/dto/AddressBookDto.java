/*
 * Request body of the address book query: an optional search text and the department to open.
 */
package cn.net.alverel.entity.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 通讯录查询条件
 */
@Data
public class AddressBookDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 搜索内容（警员姓名等）
     */
    private String search;

    /**
     * 部门id，为空或 0 时查询根部门
     */
    private Long departmentId;
}
