/*
 * Reads the entries of one dictionary type from the dictionary service through a Feign client
 * taken from the Spring context, and turns them into a plain array of names.
 */
package cn.net.alverel.common.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.net.alverel.entity.DictionaryEntity;
import cn.net.alverel.feign.DictionaryFeignClient;

import java.util.List;
import java.util.Objects;

/**
 * 字典工具
 */
public final class DictUtil {

    private DictUtil() {
    }

    /**
     * 取某一字典类型下全部字典项的名称，顺序与字典服务返回的顺序一致；没有字典项时返回空数组。
     *
     * @param type 字典类型编码，例如 zgl_jylb
     * @return 字典名称数组
     */
    public static String[] getDictArray(String type) {
        DictionaryFeignClient dictionaryFeignClient = SpringUtil.getBean(DictionaryFeignClient.class);
        List<DictionaryEntity> dictionaries = dictionaryFeignClient.getDictionaryListByCode(type);
        if (CollUtil.isEmpty(dictionaries)) {
            return new String[0];
        }
        // Null entries and entries without a name are dropped, so the array can be shorter than
        // the list; three entries with one null name give two names.
        return dictionaries.stream()
                .filter(Objects::nonNull)
                .map(DictionaryEntity::getDictName)
                .filter(Objects::nonNull)
                .toArray(String[]::new);
    }
}
