/*
 * A closed set of six sort keys for the user list.
 */
package cn.net.alverel.enums;

public enum PoliceUserOrderColumn {

    /**
     * 警号，姓名，身份证号，所属机构，职务，更新时间
     */
    policeNo,fullName,idCard,deptName,duties,updatedAt
}
