// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
package cn.net.alverel.common.core.constant;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

/**
 * 公共常量
 */
public final class Constants {

    /**
     * 雪花算法 id 生成器
     */
    public static final Snowflake SNOWFLAKE = IdUtil.getSnowflake(1, 1);

    private Constants() {
    }
}
