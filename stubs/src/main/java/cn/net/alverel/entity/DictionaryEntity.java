// Stand-in for the maker's shared entity library (dictionary service's entry), written from this
// project's callers.
package cn.net.alverel.entity;

import lombok.Data;

@Data
public class DictionaryEntity {

    private String dictName;

    private String dictValue;

    private Integer sort;
}
