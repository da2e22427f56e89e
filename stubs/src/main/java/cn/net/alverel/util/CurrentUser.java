// Stand-in for the maker's shared sign-in library (cn.net.alverel.util.CurrentUser), written from this project's callers.
// The gateway signs the user in and passes the user on in request headers (names below).
package cn.net.alverel.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import lombok.Data;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前登录用户
 */
@Data
public class CurrentUser {

    /** 用户 id */
    public static final String HEADER_USER_ID = "X-User-Id";
    /** 警员 id */
    public static final String HEADER_POLICE_ID = "X-Police-Id";
    /** 所属机构 id */
    public static final String HEADER_DEPARTMENT_ID = "X-Department-Id";
    /** 所属机构编码 */
    public static final String HEADER_DEPARTMENT_CODE = "X-Department-Code";
    /** 所属机构名称（UTF-8 URL 编码） */
    public static final String HEADER_DEPARTMENT_NAME = "X-Department-Name";
    /** 姓名（UTF-8 URL 编码） */
    public static final String HEADER_USER_NAME = "X-User-Name";

    private String id;

    private String policeId;

    private String departmentId;

    private String departmentCode;

    private String departmentName;

    private String name;

    /**
     * 从当前请求头读取登录用户；不在请求中或没有用户 id 时为 null。
     */
    public static CurrentUser get() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        String id = request.getHeader(HEADER_USER_ID);
        if (StrUtil.isBlank(id)) {
            return null;
        }
        CurrentUser user = new CurrentUser();
        user.setId(id.trim());
        user.setPoliceId(StrUtil.trimToNull(request.getHeader(HEADER_POLICE_ID)));
        user.setDepartmentId(StrUtil.trimToNull(request.getHeader(HEADER_DEPARTMENT_ID)));
        user.setDepartmentCode(StrUtil.trimToNull(request.getHeader(HEADER_DEPARTMENT_CODE)));
        user.setDepartmentName(decode(request.getHeader(HEADER_DEPARTMENT_NAME)));
        user.setName(decode(request.getHeader(HEADER_USER_NAME)));
        return user;
    }

    private static String decode(String value) {
        return StrUtil.isBlank(value) ? null : URLUtil.decode(value.trim());
    }
}
