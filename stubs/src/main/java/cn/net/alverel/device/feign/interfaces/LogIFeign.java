// Stand-in for the maker's device service client library (operation log), written from this
// project's callers. A stand-in of the device service is served by this process
// (cn.net.alverel.standin.DeviceStandInController).
package cn.net.alverel.device.feign.interfaces;

import cn.net.alverel.device.feign.interfaces.dto.LogDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "device-service", contextId = "logIFeign", path = "/device/log")
public interface LogIFeign {

    @PostMapping("/add")
    Integer add(@RequestBody LogDto logDto);
}
