/*
 * Carries user data and search filters between web requests and the service layer, with paging
 * inherited from PageQuery. Lombok generates all accessors, so each field is read and written
 * through bean getters and setters. Jackson annotations change how a few fields cross JSON.
 */
package cn.net.alverel.entity.dto;

import cn.net.alverel.common.core.jackson.date.SearchEndDateDeserializer;
import cn.net.alverel.common.core.jackson.date.SearchStartDateDeserializer;
import cn.net.alverel.common.core.web.page.PageQuery;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.Map;

@Data
public class UserDto extends PageQuery {
    /**
     * Jackson writes this Long as a JSON string, so JavaScript clients keep every digit of values
     * above 2^53. Reading still accepts a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    private String fullName;

    private String idCard;

    private String userContact;

    private String deptCode;

    private Long deptId;

    private String deptName;

    private String policeType;

    private String policeLevel;

    private String userGender;

    private String userRemark;

    private String policeNo;

    private Integer isTransfer;

    private Long transferDepartmentId;

    private String type;

    private List<String> managementDepartmentIds;

    private String policeClassification;

    private List<String> ids;

    private List<String> idCards;

    private String search;

    private String administrativeStatus;

    private String workUnit;

    private String workPosition;

    /**
     * JSON input for startTime goes through SearchStartDateDeserializer instead of Jackson's
     * default Date parsing. Output keeps the default format.
     */
    @JsonDeserialize(using = SearchStartDateDeserializer.class)
    private Date startTime;

    /**
     * endTime goes through its own end-date deserializer, so the two range bounds can be parsed
     * differently.
     */
    @JsonDeserialize(using = SearchEndDateDeserializer.class)
    private Date endTime;

    private String photo;

    /**
     * Serialized as a string for the same precision reason as id.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long roleId;

    private Integer isPossess;

    private List<Long> userRoleIds;

    private List<Long> roleIds;

    private List<Long> deptIds;

    private List<Map<String, Object>> supervisorInfos;

    /**
     * 发起部门编码
     */
    private String initiatorDeptCode;
    /**
     * 主岗位编码
     */
    private String supervisorJobCode;
    /**
     * 部门别名
     */
    private String deptAliasName;
    private Integer depth;

    private String userName;

    private Long departmentId;

    /**
     * 登录账号
     */
    private String loginAccount;

    /**
     * 用户原始密码
     */
    private String loginPassword;

    /**
     * 用户是否启用
     */
    private Integer isLogon;

    /**
     * 变更所属部门ID
     */
    private Long changedBelongDepartmentId;

    private List<String> roleCodes;

    private String officePhone;

    /**
     * As a primitive, this defaults to false when the JSON omits it, and Lombok names its getter
     * isIncludeSubordinate.
     */
    private boolean includeSubordinate;

    /**
     *  标签
     */
    private String tags;

    private List<String> names;

    private List<String> deptCodes;
    private String signPic;

    /**
     * Holds identifiers as Long values, whereas ids holds them as strings.
     */
    private List<Long> longIds;
    /**
     * 岗位状态
     */
    private List<String> administrativeStatusList;

    private List<String> chargeDepartmentIds;

    private String duties;

    private String nation;

    private List<String> tagList;

    private String multipleRelation;

    private String deptFilterDirection;

    private List<String> policeNos;

    private String orderColumn;

    private String orderType;

    private String description;

    private String dingtalkId;

    private List<String> dingtalkIds;

    private List<String> userContacts;
}
