/*
 * One child department in the address book with its id, name and code. Its count covers the whole
 * subtree: A01, with one officer of its own and two in A0101, reports 3.
 */
package cn.net.alverel.entity.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

/**
 * 通讯录部门节点
 */
@Data
public class AddressBookDepartmentVo implements Serializable {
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

    /**
     * 部门编码
     */
    private String code;

    /**
     * 部门及其全部下级部门的人数
     */
    private Integer count;
}
