// Stand-in for the maker's shared entity library (system service's base info query), written from
// this project's callers.
package cn.net.alverel.entity;

import lombok.Data;

import java.util.List;

@Data
public class BaseInfoDto {

    /**
     * 登录账号id集合
     */
    private List<Long> ids;
}
