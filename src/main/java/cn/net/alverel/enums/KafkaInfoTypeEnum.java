/*
 * Two constants that tell user records apart from department records.
 */
package cn.net.alverel.enums;

public enum KafkaInfoTypeEnum {
    User,Dept
}
