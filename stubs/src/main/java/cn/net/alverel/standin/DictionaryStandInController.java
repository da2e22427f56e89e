// Stand-in for the dictionary service, another server of the maker that is not part of this
// program. It is served by this process so that DictionaryFeignClient really goes over HTTP; it
// keeps its entries in its own table t_sys_dictionary (stubs/src/main/resources/standin-schema.sql).
package cn.net.alverel.standin;

import cn.net.alverel.entity.DictionaryEntity;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dictionary")
@RequiredArgsConstructor
public class DictionaryStandInController {

    private final NamedParameterJdbcTemplate jdbc;

    @GetMapping("/listByCode/{code}")
    public List<DictionaryEntity> listByCode(@PathVariable("code") String code) {
        return jdbc.query("SELECT dict_name, dict_value, sort FROM t_sys_dictionary WHERE dict_type = :v ORDER BY sort, id",
                Collections.singletonMap("v", code), new BeanPropertyRowMapper<>(DictionaryEntity.class));
    }
}
