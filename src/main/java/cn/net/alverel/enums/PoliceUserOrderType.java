/*
 * Sort directions whose constant names match the SQL keywords exactly.
 */
package cn.net.alverel.enums;

public enum PoliceUserOrderType {

    /**
     * 降序，升序
     */
    DESC, ASC
}
