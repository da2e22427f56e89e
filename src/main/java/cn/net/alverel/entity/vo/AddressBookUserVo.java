/*
 * Lombok @Data makes this a plain data holder with accessors, equals and hashCode for one
 * address-book user and their department list.
 */
package cn.net.alverel.entity.vo;

import cn.net.alverel.aspect.annotation.Dict;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.List;

import lombok.Data;

@Data
public class AddressBookUserVo {

    /**
     * ToStringSerializer writes the Long as a JSON string, so large ids keep full precision in
     * JavaScript clients.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;

    private String fullName;

    private String idCard;

    private String userContact;

    private String policeNo;

    @Dict(dicCode = "zgl_jylb")
    private String policeType;

    @Dict(dicCode = "zgl_xzsf")
    private String administrativeStatus;

    private List<UserDepartmentVo> departmentList;
}
