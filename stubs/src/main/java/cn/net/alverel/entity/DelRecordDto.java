// Stand-in for the maker's shared entity library (system service's deletion record), written from
// this project's callers.
package cn.net.alverel.entity;

import lombok.Data;

import java.util.List;

@Data
public class DelRecordDto {

    private List<Long> ids;

    private String tableName;

    private String description;

    private String operateType;
}
