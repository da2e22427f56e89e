// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
package cn.net.alverel.common.core.utils.bean;

/**
 * 返回结果的简写工厂，结果体为 {@link CommonResult}。
 */
public final class Result {

    private Result() {
    }

    public static <T> CommonResult<T> success() {
        return CommonResult.success();
    }

    public static <T> CommonResult<T> success(T data) {
        return CommonResult.success(data);
    }

    public static <T> CommonResult<T> failure(String message) {
        return CommonResult.failed(message);
    }
}
