/*
 * Holds one row of police-user data for an EasyExcel export. Every field is a String tagged with
 * @ExcelProperty, whose value becomes the column header, so the sheet gets 21 columns. No index or
 * order is given on any annotation, so the columns follow field declaration order. Callers fill a
 * row through the setters before handing the instances to the writer. Six fields also carry a
 * @Dict code, but this class does no lookup of its own and holds exactly the string that was set.
 * equals, hashCode and toString all walk the same 21 fields in the same order, so rows with
 * identical values compare equal and hash alike.
 */
package cn.net.alverel.common.excel.entity.export;

import cn.net.alverel.aspect.annotation.Dict;

import com.alibaba.excel.annotation.ExcelProperty;

import java.io.Serializable;

/**
 * @description: 核警用户导出
 */
public class UserPoliceExportEntity implements Serializable {

    /**
     * The header is the Chinese label in the annotation. Moving a field declaration moves its
     * column in the sheet, since column position comes only from declaration order.
     */
    @ExcelProperty("姓名")
    private String fullName;
    @ExcelProperty("警号")
    private String policeNo;
    /**
     * Kept as a String so any leading zeros or letter characters survive, which a numeric field
     * type would lose.
     */
    @ExcelProperty("身份证号")
    private String idCard;
    @ExcelProperty("所属机构名称")
    private String deptName;
    @ExcelProperty("所属机构编码")
    private String deptCode;
    @ExcelProperty("联系方式")
    private String userContact;
    /**
     * Tagged with dictionary code zgl_jylb. The field stays a plain String, and nothing in this
     * class checks that the value is a valid code for that dictionary.
     */
    @ExcelProperty("警员类别")
    @Dict(dicCode = "zgl_jylb")
    private String policeType;
    @ExcelProperty("警种")
    @Dict(dicCode = "zgl_jz")
    private String policeClassification;
    @ExcelProperty("警员职级")
    @Dict(dicCode = "zgl_jyzj")
    private String policeLevel;
    @ExcelProperty("行政身份")
    @Dict(dicCode = "zgl_xzsf")
    private String administrativeStatus;
    @ExcelProperty("性别")
    private String userGender;
    /**
     * A String rather than a boolean, so the cell shows whatever text was set, and it is empty
     * when the field is null.
     */
    @ExcelProperty("是否开通登录账号")
    private String isLogon;
    /**
     * photo and signPic are Strings with no converter named on their annotations, so the cell
     * receives the text as set rather than an embedded image.
     */
    @ExcelProperty("照片")
    private String photo;
    @Dict(dicCode = "zgl_zw")
    @ExcelProperty("职务")
    private String duties;
    @Dict(dicCode = "tyl_mz")
    @ExcelProperty("民族")
    private String nation;
    @ExcelProperty("业务特长")
    private String userRemark;
    /**
     * isTransfer and the two transfer department fields are independent. Nothing in this class
     * requires the code and name to be filled when the flag is set, or empty when it is not.
     */
    @ExcelProperty("是否借调")
    private String isTransfer;
    @ExcelProperty("借调单位编码")
    private String transferDepartmentCode;
    @ExcelProperty("借调单位名称")
    private String transferDepartmentName;
    @ExcelProperty("签章图片")
    private String signPic;
    @ExcelProperty("办公室电话")
    private String officePhone;

    public String getFullName() {
        return this.fullName;
    }

    public String getPoliceNo() {
        return this.policeNo;
    }

    public String getIdCard() {
        return this.idCard;
    }

    public String getDeptName() {
        return this.deptName;
    }

    public String getDeptCode() {
        return this.deptCode;
    }

    public String getUserContact() {
        return this.userContact;
    }

    public String getPoliceType() {
        return this.policeType;
    }

    public String getPoliceClassification() {
        return this.policeClassification;
    }

    public String getPoliceLevel() {
        return this.policeLevel;
    }

    public String getAdministrativeStatus() {
        return this.administrativeStatus;
    }

    public String getUserGender() {
        return this.userGender;
    }

    public String getIsLogon() {
        return this.isLogon;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getDuties() {
        return this.duties;
    }

    public String getNation() {
        return this.nation;
    }

    public String getUserRemark() {
        return this.userRemark;
    }

    public String getIsTransfer() {
        return this.isTransfer;
    }

    public String getTransferDepartmentCode() {
        return this.transferDepartmentCode;
    }

    public String getTransferDepartmentName() {
        return this.transferDepartmentName;
    }

    public String getSignPic() {
        return this.signPic;
    }

    public String getOfficePhone() {
        return this.officePhone;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPoliceNo(String policeNo) {
        this.policeNo = policeNo;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setUserContact(String userContact) {
        this.userContact = userContact;
    }

    public void setPoliceType(String policeType) {
        this.policeType = policeType;
    }

    public void setPoliceClassification(String policeClassification) {
        this.policeClassification = policeClassification;
    }

    public void setPoliceLevel(String policeLevel) {
        this.policeLevel = policeLevel;
    }

    public void setAdministrativeStatus(String administrativeStatus) {
        this.administrativeStatus = administrativeStatus;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setIsLogon(String isLogon) {
        this.isLogon = isLogon;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setDuties(String duties) {
        this.duties = duties;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public void setIsTransfer(String isTransfer) {
        this.isTransfer = isTransfer;
    }

    public void setTransferDepartmentCode(String transferDepartmentCode) {
        this.transferDepartmentCode = transferDepartmentCode;
    }

    public void setTransferDepartmentName(String transferDepartmentName) {
        this.transferDepartmentName = transferDepartmentName;
    }

    public void setSignPic(String signPic) {
        this.signPic = signPic;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    /**
     * Compares all 21 fields pairwise in declaration order and returns false at the first
     * mismatch. A null field matches only a null field, so a null and an empty string count as
     * different.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserPoliceExportEntity)) return false;
        UserPoliceExportEntity other = (UserPoliceExportEntity) o;
        // Asking the other object's canEqual lets a subclass that overrides canEqual refuse
        // equality with a plain instance. This keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual(this)) return false;
        // Each block repeats the same null-safe test: both null passes, one null fails, and
        // otherwise String.equals decides.
        Object this$fullName = getFullName(), other$fullName = other.getFullName();
        if (this$fullName == null) {
            if (other$fullName != null) return false;
        } else if (!this$fullName.equals(other$fullName)) return false;
        Object this$policeNo = getPoliceNo(), other$policeNo = other.getPoliceNo();
        if (this$policeNo == null) {
            if (other$policeNo != null) return false;
        } else if (!this$policeNo.equals(other$policeNo)) return false;
        Object this$idCard = getIdCard(), other$idCard = other.getIdCard();
        if (this$idCard == null) {
            if (other$idCard != null) return false;
        } else if (!this$idCard.equals(other$idCard)) return false;
        Object this$deptName = getDeptName(), other$deptName = other.getDeptName();
        if (this$deptName == null) {
            if (other$deptName != null) return false;
        } else if (!this$deptName.equals(other$deptName)) return false;
        Object this$deptCode = getDeptCode(), other$deptCode = other.getDeptCode();
        if (this$deptCode == null) {
            if (other$deptCode != null) return false;
        } else if (!this$deptCode.equals(other$deptCode)) return false;
        Object this$userContact = getUserContact(), other$userContact = other.getUserContact();
        if (this$userContact == null) {
            if (other$userContact != null) return false;
        } else if (!this$userContact.equals(other$userContact)) return false;
        Object this$policeType = getPoliceType(), other$policeType = other.getPoliceType();
        if (this$policeType == null) {
            if (other$policeType != null) return false;
        } else if (!this$policeType.equals(other$policeType)) return false;
        Object this$policeClassification = getPoliceClassification(), other$policeClassification = other.getPoliceClassification();
        if (this$policeClassification == null) {
            if (other$policeClassification != null) return false;
        } else if (!this$policeClassification.equals(other$policeClassification)) return false;
        Object this$policeLevel = getPoliceLevel(), other$policeLevel = other.getPoliceLevel();
        if (this$policeLevel == null) {
            if (other$policeLevel != null) return false;
        } else if (!this$policeLevel.equals(other$policeLevel)) return false;
        Object this$administrativeStatus = getAdministrativeStatus(), other$administrativeStatus = other.getAdministrativeStatus();
        if (this$administrativeStatus == null) {
            if (other$administrativeStatus != null) return false;
        } else if (!this$administrativeStatus.equals(other$administrativeStatus)) return false;
        Object this$userGender = getUserGender(), other$userGender = other.getUserGender();
        if (this$userGender == null) {
            if (other$userGender != null) return false;
        } else if (!this$userGender.equals(other$userGender)) return false;
        Object this$isLogon = getIsLogon(), other$isLogon = other.getIsLogon();
        if (this$isLogon == null) {
            if (other$isLogon != null) return false;
        } else if (!this$isLogon.equals(other$isLogon)) return false;
        Object this$photo = getPhoto(), other$photo = other.getPhoto();
        if (this$photo == null) {
            if (other$photo != null) return false;
        } else if (!this$photo.equals(other$photo)) return false;
        Object this$duties = getDuties(), other$duties = other.getDuties();
        if (this$duties == null) {
            if (other$duties != null) return false;
        } else if (!this$duties.equals(other$duties)) return false;
        Object this$nation = getNation(), other$nation = other.getNation();
        if (this$nation == null) {
            if (other$nation != null) return false;
        } else if (!this$nation.equals(other$nation)) return false;
        Object this$userRemark = getUserRemark(), other$userRemark = other.getUserRemark();
        if (this$userRemark == null) {
            if (other$userRemark != null) return false;
        } else if (!this$userRemark.equals(other$userRemark)) return false;
        Object this$isTransfer = getIsTransfer(), other$isTransfer = other.getIsTransfer();
        if (this$isTransfer == null) {
            if (other$isTransfer != null) return false;
        } else if (!this$isTransfer.equals(other$isTransfer)) return false;
        Object this$transferDepartmentCode = getTransferDepartmentCode(), other$transferDepartmentCode = other.getTransferDepartmentCode();
        if (this$transferDepartmentCode == null) {
            if (other$transferDepartmentCode != null) return false;
        } else if (!this$transferDepartmentCode.equals(other$transferDepartmentCode)) return false;
        Object this$transferDepartmentName = getTransferDepartmentName(), other$transferDepartmentName = other.getTransferDepartmentName();
        if (this$transferDepartmentName == null) {
            if (other$transferDepartmentName != null) return false;
        } else if (!this$transferDepartmentName.equals(other$transferDepartmentName)) return false;
        Object this$signPic = getSignPic(), other$signPic = other.getSignPic();
        if (this$signPic == null) {
            if (other$signPic != null) return false;
        } else if (!this$signPic.equals(other$signPic)) return false;
        Object this$officePhone = getOfficePhone(), other$officePhone = other.getOfficePhone();
        if (this$officePhone == null) {
            if (other$officePhone != null) return false;
        } else if (!this$officePhone.equals(other$officePhone)) return false;
        // Reached only when every one of the 21 fields has matched.
        return true;
    }

    /**
     * Returns true for this type and any subclass. equals calls it on the other object, so a
     * subclass overriding it controls whether base instances can ever equal it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof UserPoliceExportEntity;
    }

    /**
     * Fields are folded in declaration order with multiplier PRIME (59), and a null field adds 43.
     * For example, one null field gives 1*59+43 = 102. Overflow wraps silently, as int arithmetic
     * does.
     */
    public int hashCode() {
        // The method uses exactly the fields equals compares, so equal rows always hash the same.
        // Adding or removing a field in one method needs the same change in the other. For
        // example, with fullName null and policeNo "1" (hash 49), the second step gives 102*59+49
        // = 6067.
        int PRIME = 59;
        int result = 1;
        Object $fullName = getFullName();
        result = result * PRIME + (($fullName == null) ? 43 : $fullName.hashCode());
        Object $policeNo = getPoliceNo();
        result = result * PRIME + (($policeNo == null) ? 43 : $policeNo.hashCode());
        Object $idCard = getIdCard();
        result = result * PRIME + (($idCard == null) ? 43 : $idCard.hashCode());
        Object $deptName = getDeptName();
        result = result * PRIME + (($deptName == null) ? 43 : $deptName.hashCode());
        Object $deptCode = getDeptCode();
        result = result * PRIME + (($deptCode == null) ? 43 : $deptCode.hashCode());
        Object $userContact = getUserContact();
        result = result * PRIME + (($userContact == null) ? 43 : $userContact.hashCode());
        Object $policeType = getPoliceType();
        result = result * PRIME + (($policeType == null) ? 43 : $policeType.hashCode());
        Object $policeClassification = getPoliceClassification();
        result = result * PRIME + (($policeClassification == null) ? 43 : $policeClassification.hashCode());
        Object $policeLevel = getPoliceLevel();
        result = result * PRIME + (($policeLevel == null) ? 43 : $policeLevel.hashCode());
        Object $administrativeStatus = getAdministrativeStatus();
        result = result * PRIME + (($administrativeStatus == null) ? 43 : $administrativeStatus.hashCode());
        Object $userGender = getUserGender();
        result = result * PRIME + (($userGender == null) ? 43 : $userGender.hashCode());
        Object $isLogon = getIsLogon();
        result = result * PRIME + (($isLogon == null) ? 43 : $isLogon.hashCode());
        Object $photo = getPhoto();
        result = result * PRIME + (($photo == null) ? 43 : $photo.hashCode());
        Object $duties = getDuties();
        result = result * PRIME + (($duties == null) ? 43 : $duties.hashCode());
        Object $nation = getNation();
        result = result * PRIME + (($nation == null) ? 43 : $nation.hashCode());
        Object $userRemark = getUserRemark();
        result = result * PRIME + (($userRemark == null) ? 43 : $userRemark.hashCode());
        Object $isTransfer = getIsTransfer();
        result = result * PRIME + (($isTransfer == null) ? 43 : $isTransfer.hashCode());
        Object $transferDepartmentCode = getTransferDepartmentCode();
        result = result * PRIME + (($transferDepartmentCode == null) ? 43 : $transferDepartmentCode.hashCode());
        Object $transferDepartmentName = getTransferDepartmentName();
        result = result * PRIME + (($transferDepartmentName == null) ? 43 : $transferDepartmentName.hashCode());
        Object $signPic = getSignPic();
        result = result * PRIME + (($signPic == null) ? 43 : $signPic.hashCode());
        Object $officePhone = getOfficePhone();
        result = result * PRIME + (($officePhone == null) ? 43 : $officePhone.hashCode());
        // Each step multiplies the previous result, so the hash depends on field order. Swapping
        // the values of two fields usually changes the hash even though the same strings are
        // present.
        return result;
    }

    /**
     * Concatenates every field as name=value in declaration order. String concatenation renders a
     * null field as the text null, so the call does not throw when fields are unset.
     */
    public String toString() {
        return "UserPoliceExportEntity(fullName=" + getFullName() + ", policeNo=" + getPoliceNo() + ", idCard=" + getIdCard() + ", deptName=" + getDeptName() + ", deptCode=" + getDeptCode() + ", userContact=" + getUserContact() + ", policeType=" + getPoliceType() + ", policeClassification=" + getPoliceClassification() + ", policeLevel=" + getPoliceLevel() + ", administrativeStatus=" + getAdministrativeStatus() + ", userGender=" + getUserGender() + ", isLogon=" + getIsLogon() + ", photo=" + getPhoto() + ", duties=" + getDuties() + ", nation=" + getNation() + ", userRemark=" + getUserRemark() + ", isTransfer=" + getIsTransfer() + ", transferDepartmentCode=" + getTransferDepartmentCode() + ", transferDepartmentName=" + getTransferDepartmentName() + ", signPic=" + getSignPic() + ", officePhone=" + getOfficePhone() + ")";
    }
}
