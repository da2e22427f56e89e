// Stand-in for the maker's shared entity library (system service's account query), written from
// this project's callers.
package cn.net.alverel.entity;

import lombok.Data;

import java.util.List;

@Data
public class ManageUserDto {

    /**
     * 登录账号id集合
     */
    private List<String> ids;
}
