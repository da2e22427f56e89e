// Stand-in for the easy-log audit-log library (com.idea.easy.log), written from this project's callers.
// Only the marker: the audit-log aspect is not part of this service.
package com.idea.easy.log.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiLog {

    /**
     * 模块
     */
    String value() default "";

    /**
     * 功能
     */
    String functions() default "";

    /**
     * 操作类型
     */
    String type() default "";

    /**
     * 是否记录
     */
    boolean isWrite() default false;
}
