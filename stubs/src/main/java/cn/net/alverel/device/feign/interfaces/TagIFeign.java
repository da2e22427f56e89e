// Stand-in for the maker's device service client library (tags), written from this project's
// callers. A stand-in of the device service is served by this process
// (cn.net.alverel.standin.DeviceStandInController).
package cn.net.alverel.device.feign.interfaces;

import cn.net.alverel.device.feign.interfaces.vo.AllTagVo;
import cn.net.alverel.device.feign.page.CommonResult;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

@FeignClient(name = "device-service", contextId = "tagIFeign", path = "/device/tag")
public interface TagIFeign {

    /**
     * 全部标签挂接
     */
    @GetMapping("/selectTagAll")
    CommonResult<List<AllTagVo>> selectTagAll();
}
