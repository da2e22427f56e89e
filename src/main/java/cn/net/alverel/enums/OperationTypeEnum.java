/*
 * Three constants naming a change as an add, update or delete.
 */
package cn.net.alverel.enums;

public enum OperationTypeEnum {
    Add,Update,Delete;
}
