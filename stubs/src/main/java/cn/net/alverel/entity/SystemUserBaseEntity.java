// Stand-in for the maker's shared entity library (system service's account base info), written
// from this project's callers.
package cn.net.alverel.entity;

import lombok.Data;

@Data
public class SystemUserBaseEntity {

    private Long id;

    private String policeNo;
}
