// Stand-in for the device service, another server of the maker that is not part of this program.
// It is served by this process so that TagIFeign and LogIFeign really go over HTTP: the tag
// attachments are read from t_take_tag / t_tag, and operation log entries are written to the
// application log.
package cn.net.alverel.standin;

import cn.net.alverel.device.feign.interfaces.dto.LogDto;
import cn.net.alverel.device.feign.interfaces.vo.AllTagVo;
import cn.net.alverel.device.feign.page.CommonResult;

import com.alibaba.fastjson.JSON;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/device")
@RequiredArgsConstructor
public class DeviceStandInController {

    private final NamedParameterJdbcTemplate jdbc;

    @GetMapping("/tag/selectTagAll")
    public CommonResult<List<AllTagVo>> selectTagAll() {
        CommonResult<List<AllTagVo>> result = new CommonResult<>();
        result.setCode(200L);
        result.setData(jdbc.query("SELECT tt.table_id AS dept_id, t.tag_code FROM t_take_tag tt JOIN t_tag t ON t.id = tt.tag_id",
                new BeanPropertyRowMapper<>(AllTagVo.class)));
        return result;
    }

    @PostMapping("/log/add")
    public Integer add(@RequestBody LogDto logDto) {
        log.info("操作日志:{}", JSON.toJSONString(logDto));
        return 1;
    }
}
