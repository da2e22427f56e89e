// Stand-in for the maker's shared entity library (system service's online user), written from
// this project's callers.
package cn.net.alverel.entity;

import lombok.Data;

@Data
public class LoginUserEntity {

    private Long policeId;
}
