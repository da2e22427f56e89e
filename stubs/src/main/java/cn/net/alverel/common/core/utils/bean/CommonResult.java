// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
package cn.net.alverel.common.core.utils.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结果：code 200 成功，500 失败。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CommonResult<T> {

    private static final long SUCCESS_CODE = 200L;

    private static final long FAILED_CODE = 500L;

    private long code;

    private String message;

    private T data;

    public static <T> CommonResult<T> success() {
        return success(null);
    }

    public static <T> CommonResult<T> success(T data) {
        return success(data, "操作成功");
    }

    public static <T> CommonResult<T> success(T data, String message) {
        return new CommonResult<>(SUCCESS_CODE, message, data);
    }

    public static <T> CommonResult<T> failed(String message) {
        return new CommonResult<>(FAILED_CODE, message, null);
    }
}
