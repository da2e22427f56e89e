// Stand-in for the maker's Feign client library (dictionary service), written from this project's
// callers. A stand-in of the dictionary service is served by this process
// (cn.net.alverel.standin.DictionaryStandInController).
package cn.net.alverel.feign;

import cn.net.alverel.entity.DictionaryEntity;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "dictionary-service", contextId = "dictionaryFeignClient", path = "/dictionary")
public interface DictionaryFeignClient {

    /**
     * 字典类型下的字典项，按排序值排列
     */
    @GetMapping("/listByCode/{code}")
    List<DictionaryEntity> getDictionaryListByCode(@PathVariable("code") String code);
}
