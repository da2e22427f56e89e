// Stand-in for the maker's shared entity library (system service's role), written from this
// project's callers.
package cn.net.alverel.entity;

import lombok.Data;

@Data
public class RoleEntity {

    private Long id;

    private String code;

    private String name;
}
