// Stand-in for the maker's device service client library (one tag attachment), written from this
// project's callers.
package cn.net.alverel.device.feign.interfaces.vo;

import lombok.Data;

@Data
public class AllTagVo {

    /**
     * 被挂接标签的数据id（警员为其登录账号id）
     */
    private Long deptId;

    private String tagCode;
}
