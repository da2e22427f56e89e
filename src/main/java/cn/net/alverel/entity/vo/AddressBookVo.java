/*
 * Only the opened department's own people fill users, not those of its children; both lists stay
 * null when no department matches.
 */
package cn.net.alverel.entity.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录：当前部门的人员及下级部门
 */
@Data
public class AddressBookVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 人员列表
     */
    private List<AddressBookUserVo> users;

    /**
     * 下级部门列表
     */
    private List<AddressBookDepartmentVo> departments;
}
