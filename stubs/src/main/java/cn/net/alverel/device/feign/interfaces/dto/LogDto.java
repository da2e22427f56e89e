// Stand-in for the maker's device service client library (operation log entry), written from this
// project's callers.
package cn.net.alverel.device.feign.interfaces.dto;

import lombok.Data;

import java.util.Date;

@Data
public class LogDto {

    private Long deptId;

    private String departmentName;

    private String deptCode;

    private String createBy;

    private String userName;

    private String modular;

    private String operationType;

    private String title;

    private Date createAt;

    private String logData;
}
