// Stand-in for the maker's device service client library (its answer wrapper), written from this
// project's callers.
package cn.net.alverel.device.feign.page;

import lombok.Data;

@Data
public class CommonResult<T> {

    private long code;

    private String message;

    private T data;
}
