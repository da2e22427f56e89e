/*
 * Holds one user record, with identity, department, police-role, login and role data, as a mutable
 * bean that has a getter and a setter for each field. Several Long ids are written to JSON as
 * strings through Jackson's ToStringSerializer, and some String fields carry a Dict dictionary
 * code. equals, hashCode and toString each read every instance field through its getter, so all
 * three must be edited together whenever a field is added, renamed or removed. The class does not
 * link related fields, such as an id list and its matching entity list, so callers must fill both
 * sides consistently.
 */
package cn.net.alverel.entity.vo;

import cn.net.alverel.aspect.annotation.Dict;
import cn.net.alverel.entity.DepartmentEntity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.List;

/**
 * Has only the implicit no-argument constructor, so an instance starts empty and is filled through
 * setters. Every instance field starts as null except isOnline, which starts as false.
 */
public class UserVo implements Serializable {

    /**
     * Fixed at 1 so that Java serialization treats older and newer shapes of this class as
     * compatible. When a stream lacks a field that the class now has, that field reads back at its
     * default, which is null for every reference field here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;

    /**
     * 用户名称
     */
    private String fullName;

    /**
     * 身份证
     */
    private String idCard;

    /**
     * 手机号码
     */
    private String userContact;

    /**
     * 所属部门编码
     */
    private String deptCode;

    /**
     * 所属部门名称
     */
    private String deptName;

    /**
     * 警员类别
     */
    @Dict(dicCode = "zgl_jylb")
    private String policeType;

    /**
     * 警员职级
     */
    @Dict(dicCode = "zgl_jyzj")
    private String policeLevel;

    /**
     * 性别
     */
    private String userGender;

    /**
     * 警种（岗位）
     */
    @Dict(dicCode = "zgl_jz")
    private String policeClassification;

    /**
     * 行政身份
     */
    @Dict(dicCode = "zgl_xzsf")
    private String administrativeStatus;

    /**
     * 备注
     */
    private String userRemark;

    /**
     * 警号
     */
    private String policeNo;

    /**
     * 是否调配到其他部门
     */
    private Integer isTransfer;

    /**
     * Written to JSON as a string, as with id: a value of 1234567890123456789 is sent as
     * "1234567890123456789", so clients that parse JSON numbers as doubles keep the digits beyond
     * 2^53. Nothing here ties this id to isTransfer, so either field can be set without the other.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long transferDepartmentId;

    /**
     * 类型
     */
    private String type;

    /**
     * 管辖部门主键id
     */
    private List<String> managementDepartmentIds;
    /**
     * Kept apart from managementDepartmentIds and never derived from it. Setting one list leaves
     * the other unchanged, and both take part in equals and hashCode.
     */
    private List<DepartmentEntity> managementDepartmentList;
    /**
     * 工作单位
     */
    private String workUnit;
    /**
     * 职务级别
     */
    private String workPosition;
    /**
     * 照片路径
     */
    private String photo;
    /**
     * Serialized as a JSON string, like the other annotated Long ids. The class does not keep it
     * in step with deptCode, deptName or deptAliasName, so a caller that changes the department
     * must update each of these fields itself.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long deptId;
    /**
     * 部门层级
     */
    private Integer depth;
    /**
     * 部门别名
     */
    private String deptAliasName;

    /**
     * 用户名
     */
    private String userName;
    /**
     * 登陆账号
     */
    private String loginAccount;
    /**
     * 登录密码
     */
    private String loginPassword;

    /**
     * 是否临时赋权
     */
    private Integer isLogon;

    /**
     * 角色Vo类
     */
    private RoleVo roleVo;

    /**
     * 登录和角色绑定主键
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long loginId;

    /**
     * 创建时间
     */
    private String createdAt;
    /**
     * 更新时间
     */
    private String updatedAt;

    /**
     * 办公电话
     */
    private String officePhone;

    /**
     * 是否在线
     */
    private Boolean isOnline = false;

    /**
     * Held as one plain String. The class does no splitting, parsing or checking of it.
     */
    private String tags;

    /**
     * 电子签名
     */
    private String signPic;

    /**
     * 所属父部门编码
     */
    private String parentDeptCode;

    /**
     * 所属父部门名称
     */
    private String parentDeptName;

    /**
     * 所属部门id
     */
    private List<String> chargeDepartmentIds;

    /**
     * Separate from chargeDepartmentIds and not built from it, as with the pair of management
     * lists. Element order matters for equality, because List.equals compares elements by
     * position.
     */
    private List<DepartmentEntity> chargeDepartmentList;


    /**
     * 职务
     */
    @Dict(dicCode = "zgl_zw")
    private String duties;

    /**
     * 民族
     */
    @Dict(dicCode = "tyl_mz")
    private String nation;

    /**
     * Serialized as a JSON string. Of all the Long fields, only this one is compared late in
     * equals, so changing the order of the checks there does not change the result.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long policeId;

    /**
     * Stored as text, so any ordering done on the raw String compares characters: "10" sorts
     * before "9". Callers that need numeric order must parse the value themselves.
     */
    private String sort;

    /**
     * Plain String that is stored and returned without any checks, and it is the last field that
     * equals, hashCode and toString read.
     */
    private String dingtalkId;

    /**
     * Each getter returns the field itself. For the list fields and roleVo, this means the caller
     * receives the same object that this instance holds.
     */
    public Long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getUserContact() {
        return userContact;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getPoliceType() {
        return policeType;
    }

    public String getPoliceLevel() {
        return policeLevel;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getPoliceClassification() {
        return policeClassification;
    }

    public String getAdministrativeStatus() {
        return administrativeStatus;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public String getPoliceNo() {
        return policeNo;
    }

    public Integer getIsTransfer() {
        return isTransfer;
    }

    public Long getTransferDepartmentId() {
        return transferDepartmentId;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the held list, not a copy. Adding to or removing from it changes this object's
     * equals and hashCode results, which matters if the object is already stored in a hash-based
     * collection.
     */
    public List<String> getManagementDepartmentIds() {
        return managementDepartmentIds;
    }

    public List<DepartmentEntity> getManagementDepartmentList() {
        return managementDepartmentList;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public String getWorkPosition() {
        return workPosition;
    }

    public String getPhoto() {
        return photo;
    }

    public Long getDeptId() {
        return deptId;
    }

    public Integer getDepth() {
        return depth;
    }

    public String getDeptAliasName() {
        return deptAliasName;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public Integer getIsLogon() {
        return isLogon;
    }

    public RoleVo getRoleVo() {
        return roleVo;
    }

    public Long getLoginId() {
        return loginId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    /**
     * Returns false for a fresh instance, but it can return null once setIsOnline(null) has been
     * called. Callers that unbox the result must guard against that case.
     */
    public Boolean getIsOnline() {
        return isOnline;
    }

    public String getTags() {
        return tags;
    }

    public String getSignPic() {
        return signPic;
    }

    public String getParentDeptCode() {
        return parentDeptCode;
    }

    public String getParentDeptName() {
        return parentDeptName;
    }

    public List<String> getChargeDepartmentIds() {
        return chargeDepartmentIds;
    }

    public List<DepartmentEntity> getChargeDepartmentList() {
        return chargeDepartmentList;
    }

    public String getDuties() {
        return duties;
    }

    public String getNation() {
        return nation;
    }

    public Long getPoliceId() {
        return policeId;
    }

    public String getSort() {
        return sort;
    }

    public String getDingtalkId() {
        return dingtalkId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setUserContact(String userContact) {
        this.userContact = userContact;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setPoliceType(String policeType) {
        this.policeType = policeType;
    }

    public void setPoliceLevel(String policeLevel) {
        this.policeLevel = policeLevel;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setPoliceClassification(String policeClassification) {
        this.policeClassification = policeClassification;
    }

    public void setAdministrativeStatus(String administrativeStatus) {
        this.administrativeStatus = administrativeStatus;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public void setPoliceNo(String policeNo) {
        this.policeNo = policeNo;
    }

    public void setIsTransfer(Integer isTransfer) {
        this.isTransfer = isTransfer;
    }

    public void setTransferDepartmentId(Long transferDepartmentId) {
        this.transferDepartmentId = transferDepartmentId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the caller's list reference directly. Later changes the caller makes to that list
     * show up in this object, including in its equality and hash code.
     */
    public void setManagementDepartmentIds(List<String> managementDepartmentIds) {
        this.managementDepartmentIds = managementDepartmentIds;
    }

    public void setManagementDepartmentList(List<DepartmentEntity> managementDepartmentList) {
        this.managementDepartmentList = managementDepartmentList;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public void setWorkPosition(String workPosition) {
        this.workPosition = workPosition;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public void setDeptAliasName(String deptAliasName) {
        this.deptAliasName = deptAliasName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public void setIsLogon(Integer isLogon) {
        this.isLogon = isLogon;
    }

    public void setRoleVo(RoleVo roleVo) {
        this.roleVo = roleVo;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    /**
     * Accepts null and so can replace the false default with null. equals and hashCode treat null
     * as a value of its own, so null and false compare as different.
     */
    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setSignPic(String signPic) {
        this.signPic = signPic;
    }

    public void setParentDeptCode(String parentDeptCode) {
        this.parentDeptCode = parentDeptCode;
    }

    public void setParentDeptName(String parentDeptName) {
        this.parentDeptName = parentDeptName;
    }

    public void setChargeDepartmentIds(List<String> chargeDepartmentIds) {
        this.chargeDepartmentIds = chargeDepartmentIds;
    }

    public void setChargeDepartmentList(List<DepartmentEntity> chargeDepartmentList) {
        this.chargeDepartmentList = chargeDepartmentList;
    }

    public void setDuties(String duties) {
        this.duties = duties;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPoliceId(Long policeId) {
        this.policeId = policeId;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setDingtalkId(String dingtalkId) {
        this.dingtalkId = dingtalkId;
    }

    /**
     * Compares every instance field through its getter and returns false at the first field that
     * differs. Two instances are equal only when all fields match, each by null-equals-null or by
     * the field type's own equals method.
     */
    @Override
    public boolean equals(Object o) {
        // Returns early when the object is compared with itself, so no field is read.
        if (o == this) return true;
        // Rejects null and objects that are not UserVo. An instanceof test is false for null, so
        // no separate null check is needed.
        if (!(o instanceof UserVo)) return false;
        final UserVo other = (UserVo) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // require its own type then compares unequal to a plain UserVo from either side, which
        // keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        // Fields are read through their getters rather than directly, so a subclass that overrides
        // a getter changes what is compared here.
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe comparison pattern used for each field. If both values are null, the check
        // passes; if only one is null, it fails; otherwise the field type's equals decides. For a
        // Long, this is value equality, so two separate boxes holding 7 match.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$isTransfer = this.getIsTransfer();
        final Object other$isTransfer = other.getIsTransfer();
        if (this$isTransfer == null ? other$isTransfer != null : !this$isTransfer.equals(other$isTransfer))
            return false;
        final Object this$transferDepartmentId = this.getTransferDepartmentId();
        final Object other$transferDepartmentId = other.getTransferDepartmentId();
        if (this$transferDepartmentId == null ? other$transferDepartmentId != null : !this$transferDepartmentId.equals(other$transferDepartmentId))
            return false;
        final Object this$deptId = this.getDeptId();
        final Object other$deptId = other.getDeptId();
        if (this$deptId == null ? other$deptId != null : !this$deptId.equals(other$deptId)) return false;
        final Object this$depth = this.getDepth();
        final Object other$depth = other.getDepth();
        if (this$depth == null ? other$depth != null : !this$depth.equals(other$depth)) return false;
        final Object this$isLogon = this.getIsLogon();
        final Object other$isLogon = other.getIsLogon();
        if (this$isLogon == null ? other$isLogon != null : !this$isLogon.equals(other$isLogon)) return false;
        final Object this$loginId = this.getLoginId();
        final Object other$loginId = other.getLoginId();
        if (this$loginId == null ? other$loginId != null : !this$loginId.equals(other$loginId)) return false;
        // Boolean fields follow the same rule, so Boolean.TRUE equals any other true Boolean,
        // while null does not equal false.
        final Object this$isOnline = this.getIsOnline();
        final Object other$isOnline = other.getIsOnline();
        if (this$isOnline == null ? other$isOnline != null : !this$isOnline.equals(other$isOnline)) return false;
        final Object this$policeId = this.getPoliceId();
        final Object other$policeId = other.getPoliceId();
        if (this$policeId == null ? other$policeId != null : !this$policeId.equals(other$policeId)) return false;
        // After the numeric and Boolean fields, the Strings and lists are compared in declaration
        // order. String.equals is case-sensitive, so "Li" and "li" are different names.
        final Object this$fullName = this.getFullName();
        final Object other$fullName = other.getFullName();
        if (this$fullName == null ? other$fullName != null : !this$fullName.equals(other$fullName)) return false;
        final Object this$idCard = this.getIdCard();
        final Object other$idCard = other.getIdCard();
        if (this$idCard == null ? other$idCard != null : !this$idCard.equals(other$idCard)) return false;
        final Object this$userContact = this.getUserContact();
        final Object other$userContact = other.getUserContact();
        if (this$userContact == null ? other$userContact != null : !this$userContact.equals(other$userContact))
            return false;
        final Object this$deptCode = this.getDeptCode();
        final Object other$deptCode = other.getDeptCode();
        if (this$deptCode == null ? other$deptCode != null : !this$deptCode.equals(other$deptCode)) return false;
        final Object this$deptName = this.getDeptName();
        final Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) return false;
        final Object this$policeType = this.getPoliceType();
        final Object other$policeType = other.getPoliceType();
        if (this$policeType == null ? other$policeType != null : !this$policeType.equals(other$policeType))
            return false;
        final Object this$policeLevel = this.getPoliceLevel();
        final Object other$policeLevel = other.getPoliceLevel();
        if (this$policeLevel == null ? other$policeLevel != null : !this$policeLevel.equals(other$policeLevel))
            return false;
        final Object this$userGender = this.getUserGender();
        final Object other$userGender = other.getUserGender();
        if (this$userGender == null ? other$userGender != null : !this$userGender.equals(other$userGender))
            return false;
        final Object this$policeClassification = this.getPoliceClassification();
        final Object other$policeClassification = other.getPoliceClassification();
        if (this$policeClassification == null ? other$policeClassification != null : !this$policeClassification.equals(other$policeClassification))
            return false;
        final Object this$administrativeStatus = this.getAdministrativeStatus();
        final Object other$administrativeStatus = other.getAdministrativeStatus();
        if (this$administrativeStatus == null ? other$administrativeStatus != null : !this$administrativeStatus.equals(other$administrativeStatus))
            return false;
        final Object this$userRemark = this.getUserRemark();
        final Object other$userRemark = other.getUserRemark();
        if (this$userRemark == null ? other$userRemark != null : !this$userRemark.equals(other$userRemark))
            return false;
        final Object this$policeNo = this.getPoliceNo();
        final Object other$policeNo = other.getPoliceNo();
        if (this$policeNo == null ? other$policeNo != null : !this$policeNo.equals(other$policeNo)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        // Lists compare element by element and by position, so ["1","2"] and ["2","1"] are
        // unequal. An empty list and a null list are also unequal.
        final Object this$managementDepartmentIds = this.getManagementDepartmentIds();
        final Object other$managementDepartmentIds = other.getManagementDepartmentIds();
        if (this$managementDepartmentIds == null ? other$managementDepartmentIds != null : !this$managementDepartmentIds.equals(other$managementDepartmentIds))
            return false;
        // Equality of the department entity lists depends on how DepartmentEntity defines equals
        // for each element.
        final Object this$managementDepartmentList = this.getManagementDepartmentList();
        final Object other$managementDepartmentList = other.getManagementDepartmentList();
        if (this$managementDepartmentList == null ? other$managementDepartmentList != null : !this$managementDepartmentList.equals(other$managementDepartmentList))
            return false;
        final Object this$workUnit = this.getWorkUnit();
        final Object other$workUnit = other.getWorkUnit();
        if (this$workUnit == null ? other$workUnit != null : !this$workUnit.equals(other$workUnit)) return false;
        final Object this$workPosition = this.getWorkPosition();
        final Object other$workPosition = other.getWorkPosition();
        if (this$workPosition == null ? other$workPosition != null : !this$workPosition.equals(other$workPosition))
            return false;
        final Object this$photo = this.getPhoto();
        final Object other$photo = other.getPhoto();
        if (this$photo == null ? other$photo != null : !this$photo.equals(other$photo)) return false;
        final Object this$deptAliasName = this.getDeptAliasName();
        final Object other$deptAliasName = other.getDeptAliasName();
        if (this$deptAliasName == null ? other$deptAliasName != null : !this$deptAliasName.equals(other$deptAliasName))
            return false;
        final Object this$userName = this.getUserName();
        final Object other$userName = other.getUserName();
        if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
        final Object this$loginAccount = this.getLoginAccount();
        final Object other$loginAccount = other.getLoginAccount();
        if (this$loginAccount == null ? other$loginAccount != null : !this$loginAccount.equals(other$loginAccount))
            return false;
        final Object this$loginPassword = this.getLoginPassword();
        final Object other$loginPassword = other.getLoginPassword();
        if (this$loginPassword == null ? other$loginPassword != null : !this$loginPassword.equals(other$loginPassword))
            return false;
        // Nested role comparison uses the equals method of RoleVo itself.
        final Object this$roleVo = this.getRoleVo();
        final Object other$roleVo = other.getRoleVo();
        if (this$roleVo == null ? other$roleVo != null : !this$roleVo.equals(other$roleVo)) return false;
        final Object this$createdAt = this.getCreatedAt();
        final Object other$createdAt = other.getCreatedAt();
        if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt)) return false;
        final Object this$updatedAt = this.getUpdatedAt();
        final Object other$updatedAt = other.getUpdatedAt();
        if (this$updatedAt == null ? other$updatedAt != null : !this$updatedAt.equals(other$updatedAt)) return false;
        final Object this$officePhone = this.getOfficePhone();
        final Object other$officePhone = other.getOfficePhone();
        if (this$officePhone == null ? other$officePhone != null : !this$officePhone.equals(other$officePhone))
            return false;
        final Object this$tags = this.getTags();
        final Object other$tags = other.getTags();
        if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags)) return false;
        final Object this$signPic = this.getSignPic();
        final Object other$signPic = other.getSignPic();
        if (this$signPic == null ? other$signPic != null : !this$signPic.equals(other$signPic)) return false;
        final Object this$parentDeptCode = this.getParentDeptCode();
        final Object other$parentDeptCode = other.getParentDeptCode();
        if (this$parentDeptCode == null ? other$parentDeptCode != null : !this$parentDeptCode.equals(other$parentDeptCode))
            return false;
        final Object this$parentDeptName = this.getParentDeptName();
        final Object other$parentDeptName = other.getParentDeptName();
        if (this$parentDeptName == null ? other$parentDeptName != null : !this$parentDeptName.equals(other$parentDeptName))
            return false;
        final Object this$chargeDepartmentIds = this.getChargeDepartmentIds();
        final Object other$chargeDepartmentIds = other.getChargeDepartmentIds();
        if (this$chargeDepartmentIds == null ? other$chargeDepartmentIds != null : !this$chargeDepartmentIds.equals(other$chargeDepartmentIds))
            return false;
        final Object this$chargeDepartmentList = this.getChargeDepartmentList();
        final Object other$chargeDepartmentList = other.getChargeDepartmentList();
        if (this$chargeDepartmentList == null ? other$chargeDepartmentList != null : !this$chargeDepartmentList.equals(other$chargeDepartmentList))
            return false;
        final Object this$duties = this.getDuties();
        final Object other$duties = other.getDuties();
        if (this$duties == null ? other$duties != null : !this$duties.equals(other$duties)) return false;
        final Object this$nation = this.getNation();
        final Object other$nation = other.getNation();
        if (this$nation == null ? other$nation != null : !this$nation.equals(other$nation)) return false;
        final Object this$sort = this.getSort();
        final Object other$sort = other.getSort();
        if (this$sort == null ? other$sort != null : !this$sort.equals(other$sort)) return false;
        final Object this$dingtalkId = this.getDingtalkId();
        final Object other$dingtalkId = other.getDingtalkId();
        if (this$dingtalkId == null ? other$dingtalkId != null : !this$dingtalkId.equals(other$dingtalkId))
            return false;
        // Reached only when every field has matched. Any field left out of the chain above would
        // be ignored by equality.
        return true;
    }

    /**
     * Hook that equals calls on the other object. Returning true for any UserVo, including
     * subclasses, lets a subclass narrow it while keeping comparisons symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof UserVo;
    }

    /**
     * Mixes the same fields that equals compares, in the same order, so equal objects always
     * produce equal hash codes. The result changes whenever any field or any element of a held
     * list changes.
     */
    @Override
    public int hashCode() {
        // Multiplier applied before each field is added, so the position of a value in the
        // sequence affects the final hash.
        final int PRIME = 59;
        // Starting value for the hash. With the first step, a non-null id of 5 gives 1*59+5 = 64.
        int result = 1;
        final Object $id = this.getId();
        // A null value adds 43 in place of a real hash. Continuing the example, with id 5 and
        // isTransfer null, the result goes from 64 to 64*59+43 = 3819. For a Long, hashCode folds
        // its two 32-bit halves with XOR, so small non-negative values hash to themselves.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $isTransfer = this.getIsTransfer();
        result = result * PRIME + ($isTransfer == null ? 43 : $isTransfer.hashCode());
        final Object $transferDepartmentId = this.getTransferDepartmentId();
        result = result * PRIME + ($transferDepartmentId == null ? 43 : $transferDepartmentId.hashCode());
        final Object $deptId = this.getDeptId();
        result = result * PRIME + ($deptId == null ? 43 : $deptId.hashCode());
        final Object $depth = this.getDepth();
        result = result * PRIME + ($depth == null ? 43 : $depth.hashCode());
        final Object $isLogon = this.getIsLogon();
        result = result * PRIME + ($isLogon == null ? 43 : $isLogon.hashCode());
        final Object $loginId = this.getLoginId();
        result = result * PRIME + ($loginId == null ? 43 : $loginId.hashCode());
        final Object $isOnline = this.getIsOnline();
        // Boolean contributes 1231 for true and 1237 for false, so the default isOnline of false
        // adds 1237 at this step, while null adds 43.
        result = result * PRIME + ($isOnline == null ? 43 : $isOnline.hashCode());
        final Object $policeId = this.getPoliceId();
        result = result * PRIME + ($policeId == null ? 43 : $policeId.hashCode());
        final Object $fullName = this.getFullName();
        result = result * PRIME + ($fullName == null ? 43 : $fullName.hashCode());
        final Object $idCard = this.getIdCard();
        result = result * PRIME + ($idCard == null ? 43 : $idCard.hashCode());
        final Object $userContact = this.getUserContact();
        result = result * PRIME + ($userContact == null ? 43 : $userContact.hashCode());
        final Object $deptCode = this.getDeptCode();
        result = result * PRIME + ($deptCode == null ? 43 : $deptCode.hashCode());
        final Object $deptName = this.getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        final Object $policeType = this.getPoliceType();
        result = result * PRIME + ($policeType == null ? 43 : $policeType.hashCode());
        final Object $policeLevel = this.getPoliceLevel();
        result = result * PRIME + ($policeLevel == null ? 43 : $policeLevel.hashCode());
        final Object $userGender = this.getUserGender();
        result = result * PRIME + ($userGender == null ? 43 : $userGender.hashCode());
        final Object $policeClassification = this.getPoliceClassification();
        result = result * PRIME + ($policeClassification == null ? 43 : $policeClassification.hashCode());
        final Object $administrativeStatus = this.getAdministrativeStatus();
        result = result * PRIME + ($administrativeStatus == null ? 43 : $administrativeStatus.hashCode());
        final Object $userRemark = this.getUserRemark();
        result = result * PRIME + ($userRemark == null ? 43 : $userRemark.hashCode());
        final Object $policeNo = this.getPoliceNo();
        result = result * PRIME + ($policeNo == null ? 43 : $policeNo.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        // A list's hashCode is built from its elements in order, so reordering ids changes the
        // hash, just as it changes equals. An empty list contributes 1, which differs from the 43
        // that a null list contributes.
        final Object $managementDepartmentIds = this.getManagementDepartmentIds();
        result = result * PRIME + ($managementDepartmentIds == null ? 43 : $managementDepartmentIds.hashCode());
        final Object $managementDepartmentList = this.getManagementDepartmentList();
        result = result * PRIME + ($managementDepartmentList == null ? 43 : $managementDepartmentList.hashCode());
        final Object $workUnit = this.getWorkUnit();
        result = result * PRIME + ($workUnit == null ? 43 : $workUnit.hashCode());
        final Object $workPosition = this.getWorkPosition();
        result = result * PRIME + ($workPosition == null ? 43 : $workPosition.hashCode());
        final Object $photo = this.getPhoto();
        result = result * PRIME + ($photo == null ? 43 : $photo.hashCode());
        final Object $deptAliasName = this.getDeptAliasName();
        result = result * PRIME + ($deptAliasName == null ? 43 : $deptAliasName.hashCode());
        final Object $userName = this.getUserName();
        result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
        final Object $loginAccount = this.getLoginAccount();
        result = result * PRIME + ($loginAccount == null ? 43 : $loginAccount.hashCode());
        final Object $loginPassword = this.getLoginPassword();
        result = result * PRIME + ($loginPassword == null ? 43 : $loginPassword.hashCode());
        final Object $roleVo = this.getRoleVo();
        result = result * PRIME + ($roleVo == null ? 43 : $roleVo.hashCode());
        final Object $createdAt = this.getCreatedAt();
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        final Object $updatedAt = this.getUpdatedAt();
        result = result * PRIME + ($updatedAt == null ? 43 : $updatedAt.hashCode());
        final Object $officePhone = this.getOfficePhone();
        result = result * PRIME + ($officePhone == null ? 43 : $officePhone.hashCode());
        final Object $tags = this.getTags();
        result = result * PRIME + ($tags == null ? 43 : $tags.hashCode());
        final Object $signPic = this.getSignPic();
        result = result * PRIME + ($signPic == null ? 43 : $signPic.hashCode());
        final Object $parentDeptCode = this.getParentDeptCode();
        result = result * PRIME + ($parentDeptCode == null ? 43 : $parentDeptCode.hashCode());
        final Object $parentDeptName = this.getParentDeptName();
        result = result * PRIME + ($parentDeptName == null ? 43 : $parentDeptName.hashCode());
        final Object $chargeDepartmentIds = this.getChargeDepartmentIds();
        result = result * PRIME + ($chargeDepartmentIds == null ? 43 : $chargeDepartmentIds.hashCode());
        final Object $chargeDepartmentList = this.getChargeDepartmentList();
        result = result * PRIME + ($chargeDepartmentList == null ? 43 : $chargeDepartmentList.hashCode());
        final Object $duties = this.getDuties();
        result = result * PRIME + ($duties == null ? 43 : $duties.hashCode());
        final Object $nation = this.getNation();
        result = result * PRIME + ($nation == null ? 43 : $nation.hashCode());
        final Object $sort = this.getSort();
        result = result * PRIME + ($sort == null ? 43 : $sort.hashCode());
        final Object $dingtalkId = this.getDingtalkId();
        result = result * PRIME + ($dingtalkId == null ? 43 : $dingtalkId.hashCode());
        // Int arithmetic wraps silently on overflow, which is expected with this many multiply-add
        // steps. Only agreement with equals matters, not the size of the number.
        return result;
    }

    /**
     * Builds a single line that names every instance field in declaration order, as
     * "UserVo(id=..., fullName=..., ...)".
     */
    @Override
    public String toString() {
        // String concatenation prints null fields as "null". Lists, the department entities and
        // roleVo appear through their own toString methods, so how nested values look depends on
        // those classes.
        return "UserVo(id=" + this.getId() + ", fullName=" + this.getFullName() + ", idCard=" + this.getIdCard() + ", userContact=" + this.getUserContact() + ", deptCode=" + this.getDeptCode() + ", deptName=" + this.getDeptName() + ", policeType=" + this.getPoliceType() + ", policeLevel=" + this.getPoliceLevel() + ", userGender=" + this.getUserGender() + ", policeClassification=" + this.getPoliceClassification() + ", administrativeStatus=" + this.getAdministrativeStatus() + ", userRemark=" + this.getUserRemark() + ", policeNo=" + this.getPoliceNo() + ", isTransfer=" + this.getIsTransfer() + ", transferDepartmentId=" + this.getTransferDepartmentId() + ", type=" + this.getType() + ", managementDepartmentIds=" + this.getManagementDepartmentIds() + ", managementDepartmentList=" + this.getManagementDepartmentList() + ", workUnit=" + this.getWorkUnit() + ", workPosition=" + this.getWorkPosition() + ", photo=" + this.getPhoto() + ", deptId=" + this.getDeptId() + ", depth=" + this.getDepth() + ", deptAliasName=" + this.getDeptAliasName() + ", userName=" + this.getUserName() + ", loginAccount=" + this.getLoginAccount() + ", loginPassword=" + this.getLoginPassword() + ", isLogon=" + this.getIsLogon() + ", roleVo=" + this.getRoleVo() + ", loginId=" + this.getLoginId() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ", officePhone=" + this.getOfficePhone() + ", isOnline=" + this.getIsOnline() + ", tags=" + this.getTags() + ", signPic=" + this.getSignPic() + ", parentDeptCode=" + this.getParentDeptCode() + ", parentDeptName=" + this.getParentDeptName() + ", chargeDepartmentIds=" + this.getChargeDepartmentIds() + ", chargeDepartmentList=" + this.getChargeDepartmentList() + ", duties=" + this.getDuties() + ", nation=" + this.getNation() + ", policeId=" + this.getPoliceId() + ", sort=" + this.getSort() + ", dingtalkId=" + this.getDingtalkId() + ")";
    }
}
