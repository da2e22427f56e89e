// Stand-in for the maker's shared entity library (system service's login account), written from
// this project's callers: only the fields they read or set.
package cn.net.alverel.entity;

import lombok.Data;

/**
 * 登录账号，通过 policeStrengthResourceId 绑定警员id
 */
@Data
public class UserEntity {

    private Long id;

    private String account;

    private String password;

    private String attribution;

    private String idNumber;

    private String telephoneNumber;

    private Long policeStrengthResourceId;
}
