// Stand-in for the maker's shared dictionary library (cn.net.alverel.aspect.annotation), written from this project's callers.
package cn.net.alverel.aspect.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记字段取值来自哪个字典
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Dict {

    /**
     * 字典类型编码
     */
    String dicCode();
}
