/*
 * Holds one row of volunteer-user data for an EasyExcel export, with eight String fields, each
 * mapped by @ExcelProperty to a Chinese column header. The class-level @ExcelIgnoreUnannotated
 * makes the writer skip any field without @ExcelProperty. A field added later without that
 * annotation therefore produces no column. equals, hashCode and toString cover the same eight
 * fields in declaration order.
 */
package cn.net.alverel.common.excel.entity.export;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;

import java.io.Serializable;

@ExcelIgnoreUnannotated
public class UserVolunteerExportEntity implements Serializable {

    /**
     * Columns follow declaration order because no index or order is set on any annotation.
     */
    @ExcelProperty("姓名")
    private String fullName;
    @ExcelProperty("身份证号")
    private String idCard;
    @ExcelProperty("联系方式")
    private String userContact;
    /**
     * deptCode is declared before deptName here, so the code column comes first. This is the
     * reverse of the police export sheet.
     */
    @ExcelProperty("所属机构编码")
    private String deptCode;
    @ExcelProperty("所属机构名称")
    private String deptName;
    @ExcelProperty("性别")
    private String userGender;
    /**
     * workUnit and workPosition are free text with no dictionary code, so the cells show the
     * strings exactly as set.
     */
    @ExcelProperty("工作单位")
    private String workUnit;
    @ExcelProperty("工作职务")
    private String workPosition;

    public String getFullName() {
        return this.fullName;
    }

    public String getIdCard() {
        return this.idCard;
    }

    public String getUserContact() {
        return this.userContact;
    }

    public String getDeptCode() {
        return this.deptCode;
    }

    public String getDeptName() {
        return this.deptName;
    }

    public String getUserGender() {
        return this.userGender;
    }

    public String getWorkUnit() {
        return this.workUnit;
    }

    public String getWorkPosition() {
        return this.workPosition;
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

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public void setWorkPosition(String workPosition) {
        this.workPosition = workPosition;
    }

    /**
     * Compares the eight fields pairwise and returns false at the first mismatch. A null field
     * matches only a null field.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserVolunteerExportEntity)) return false;
        UserVolunteerExportEntity other = (UserVolunteerExportEntity) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to reject base instances.
        if (!other.canEqual(this)) return false;
        Object this$fullName = getFullName(), other$fullName = other.getFullName();
        if (this$fullName == null) {
            if (other$fullName != null) return false;
        } else if (!this$fullName.equals(other$fullName)) return false;
        Object this$idCard = getIdCard(), other$idCard = other.getIdCard();
        if (this$idCard == null) {
            if (other$idCard != null) return false;
        } else if (!this$idCard.equals(other$idCard)) return false;
        Object this$userContact = getUserContact(), other$userContact = other.getUserContact();
        if (this$userContact == null) {
            if (other$userContact != null) return false;
        } else if (!this$userContact.equals(other$userContact)) return false;
        Object this$deptCode = getDeptCode(), other$deptCode = other.getDeptCode();
        if (this$deptCode == null) {
            if (other$deptCode != null) return false;
        } else if (!this$deptCode.equals(other$deptCode)) return false;
        Object this$deptName = getDeptName(), other$deptName = other.getDeptName();
        if (this$deptName == null) {
            if (other$deptName != null) return false;
        } else if (!this$deptName.equals(other$deptName)) return false;
        Object this$userGender = getUserGender(), other$userGender = other.getUserGender();
        if (this$userGender == null) {
            if (other$userGender != null) return false;
        } else if (!this$userGender.equals(other$userGender)) return false;
        Object this$workUnit = getWorkUnit(), other$workUnit = other.getWorkUnit();
        if (this$workUnit == null) {
            if (other$workUnit != null) return false;
        } else if (!this$workUnit.equals(other$workUnit)) return false;
        Object this$workPosition = getWorkPosition(), other$workPosition = other.getWorkPosition();
        if (this$workPosition == null) {
            if (other$workPosition != null) return false;
        } else if (!this$workPosition.equals(other$workPosition)) return false;
        // Reached only when all eight fields have matched.
        return true;
    }

    /**
     * Returns true for this type and any subclass. equals consults it on the other object before
     * comparing fields.
     */
    protected boolean canEqual(Object other) {
        return other instanceof UserVolunteerExportEntity;
    }

    /**
     * Folds the fields with multiplier 59, and a null field adds 43. For example, fullName "A"
     * (hash 65) gives 1*59+65 = 124. Then a null idCard gives 124*59+43 = 7359. int overflow wraps
     * silently, and the method uses exactly the fields equals compares.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $fullName = getFullName();
        result = result * PRIME + (($fullName == null) ? 43 : $fullName.hashCode());
        Object $idCard = getIdCard();
        result = result * PRIME + (($idCard == null) ? 43 : $idCard.hashCode());
        Object $userContact = getUserContact();
        result = result * PRIME + (($userContact == null) ? 43 : $userContact.hashCode());
        Object $deptCode = getDeptCode();
        result = result * PRIME + (($deptCode == null) ? 43 : $deptCode.hashCode());
        Object $deptName = getDeptName();
        result = result * PRIME + (($deptName == null) ? 43 : $deptName.hashCode());
        Object $userGender = getUserGender();
        result = result * PRIME + (($userGender == null) ? 43 : $userGender.hashCode());
        Object $workUnit = getWorkUnit();
        result = result * PRIME + (($workUnit == null) ? 43 : $workUnit.hashCode());
        Object $workPosition = getWorkPosition();
        result = result * PRIME + (($workPosition == null) ? 43 : $workPosition.hashCode());
        return result;
    }

    /**
     * Concatenates all eight fields as name=value. A null field prints as the text null, so the
     * call does not throw when fields are unset.
     */
    public String toString() {
        return "UserVolunteerExportEntity(fullName=" + getFullName() + ", idCard=" + getIdCard() + ", userContact=" + getUserContact() + ", deptCode=" + getDeptCode() + ", deptName=" + getDeptName() + ", userGender=" + getUserGender() + ", workUnit=" + getWorkUnit() + ", workPosition=" + getWorkPosition() + ")";
    }
}
