/*
 * Validates the rows of an uploaded police-staff spreadsheet as EasyExcel streams them in, then
 * saves the valid rows and answers the current HTTP request. The constructor preloads what
 * validation needs: existing id cards and police numbers, existing login accounts, five
 * dictionaries and the department codes. invoke checks each row against these and either records
 * an error row or turns the row into a UserDto queued for insert, and also for account
 * registration when a login is requested. doAfterAllAnalysed runs once at the end: it
 * batch-inserts the valid rows, creates the login accounts, then returns either an error workbook
 * with status 450 or a JSON success.
 */
package cn.net.alverel.common.excel.factory.channel;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;
import cn.net.alverel.common.core.constant.Constants;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.common.excel.entity.channel.error.UserPoliceChannelErrorEntity;
import cn.net.alverel.common.excel.entity.template.UserPoliceTemplateEntity;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.DictionaryEntity;
import cn.net.alverel.entity.UserEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.excel.style.ExcelStyleFactory;
import cn.net.alverel.excel.util.ExcelDownload;
import cn.net.alverel.feign.DictionaryFeignClient;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.feign.SystemFeignClient;
import cn.net.alverel.service.IUserService;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Holds state for a single upload, so each import needs a fresh instance; the lists fill during
 * invoke and are only read in doAfterAllAnalysed.
 */
public class PoliceChannelListener implements ReadListener<UserPoliceTemplateEntity> {
    // 错误数据对象实体集合
    private final List<UserPoliceChannelErrorEntity> errorList = new ArrayList<>();

    // 满足条件保存人员信息集合
    private final List<UserDto> insertList = new ArrayList<>();

    // 已存在警员身份证号集合
    private final List<String> idCards;
    // 已存在警号集合
    private final List<String> policeNos;
    // 字典集合
    private final Map<String, Map<String, String>> dictMap;
    // 机构集合
    private final Map<String, String> deptMap = new HashMap<>();
    // 已存在的登录账号
    private final Set<String> loginAccounts;
    // 满足条件需注册登录账号的人员信息
    private final List<UserDto> registerList = new ArrayList<>();

    public PoliceChannelListener() {
        this.idCards = new ArrayList<>();
        this.policeNos = new ArrayList<>();
        // Login accounts are compared against police numbers because a registered row uses its
        // police number as its account.
        this.loginAccounts =  SpringUtil.getBean(SystemFeignClient.class).allLoginAccounts();
        IUserService userService = SpringUtil.getBean(IUserService.class);
        UserDto userDto = new UserDto();
        // A fresh, unfilled condition object is passed, and the id cards and police numbers of the
        // returned records seed the duplicate checks.
        List<UserVo> polices = userService.getPoliceListByCondition(userDto);
        polices.forEach(police -> {
            idCards.add(police.getIdCard());
            policeNos.add(police.getPoliceNo());
        });
        this.dictMap = new HashMap<>();
        // Each key is a dictionary type; the inner map goes from the display name written in the
        // sheet to the stored value.
        dictMap.put("zgl_jylb", dictMap("zgl_jylb"));
        dictMap.put("zgl_jyzj", dictMap("zgl_jyzj"));
        dictMap.put("zgl_jz", dictMap("zgl_jz"));
        dictMap.put("zgl_xzsf", dictMap("zgl_xzsf"));
        dictMap.put("zgl_zw", dictMap("zgl_zw"));
        List<DepartmentEntity> departments = SpringUtil.getBean(IDepartmentFeignClient.class).allList();
        for (DepartmentEntity department : departments) {
            // Maps department code to department id; if two departments share a code, the later
            // one overwrites the earlier.
            deptMap.put(department.getDeptCode(),department.getId());
        }
    }

    /**
     * 逐行解析数据 进行数据校验
     */
    @Override
    public void invoke(UserPoliceTemplateEntity data, AnalysisContext context) {
        // Every failure of one row is collected and joined by commas, e.g. a row missing both name
        // and police number yields "姓名不可为空,警号不可为空".
        StringJoiner joiner = new StringJoiner(",");
        if (StrUtil.isBlank(data.getFullName())) {
            joiner.add("姓名不可为空");
        }
        if (StrUtil.isBlank(data.getPoliceNo())) {
            joiner.add("警号不可为空");
        }
        if (StrUtil.isBlank(data.getIdCard())) {
            joiner.add("身份证号不可为空");
        }
        if (StrUtil.isBlank(data.getDeptCode())){
            joiner.add("所属机构编码不可为空");
        }
        if (StrUtil.isBlank(data.getUserContact())) {
            joiner.add("联系方式不可为空");
        }
        if (StrUtil.isBlank(data.getPoliceClassification())) {
            joiner.add("警种不可为空");
        }
        // The id card is remembered even when the row fails other checks, so a second row in the
        // same file with the same id card is also reported as already existing.
        if (idCards.contains(data.getIdCard())) {
            joiner.add("身份证号已存在");
        } else {
            idCards.add(data.getIdCard());
        }
        // Police numbers follow the same rule: duplicates are caught both against stored police
        // and against earlier rows of this file.
        if (policeNos.contains(data.getPoliceNo())) {
            joiner.add("警号已存在");
        } else {
            policeNos.add(data.getPoliceNo());
        }
        if (StrUtil.isNotBlank(data.getDeptCode())){
            if (!deptMap.containsKey(data.getDeptCode())){
                joiner.add("所属机构编码不存在");
            }
        }
        // Dictionary checks run only when the optional field is filled; a blank police
        // classification was already reported as missing above.
        if (StrUtil.isNotBlank(data.getPoliceType()) && !dictMap.get("zgl_jylb").containsKey(data.getPoliceType())) {
            joiner.add("警员类别不存在");
        }
        if (StrUtil.isNotBlank(data.getPoliceClassification()) && !dictMap.get("zgl_jz").containsKey(data.getPoliceClassification())) {
            joiner.add("警种不存在");
        }
        if (StrUtil.isNotBlank(data.getPoliceLevel()) && !dictMap.get("zgl_jyzj").containsKey(data.getPoliceLevel())) {
            joiner.add("警员职级不存在");
        }
        if (StrUtil.isNotBlank(data.getAdministrativeStatus()) && !dictMap.get("zgl_xzsf").containsKey(data.getAdministrativeStatus())) {
            joiner.add("行政身份不存在");
        }
        if (StrUtil.isNotBlank(data.getDuties()) && !dictMap.get("zgl_zw").containsKey(data.getDuties())) {
            joiner.add("职务不存在");
        }
        // Only rows asking for a login ("是") are checked against existing accounts; rows without a
        // login are not checked here.
        if (StrUtil.equals(data.getLogin(), "是") && loginAccounts.contains(data.getPoliceNo())) {
            joiner.add("该登录账号已存在");
        }
        // An empty joiner yields an empty string, so this branch is taken exactly when at least
        // one check failed.
        if (StrUtil.isNotBlank(joiner.toString())) {
            UserPoliceChannelErrorEntity errorEntity = BeanUtil.copyProperties(data, UserPoliceChannelErrorEntity.class);
            errorEntity.setError(joiner.toString());
            errorList.add(errorEntity);
        } else {
            // Reached only for valid rows: dictionary display names are replaced by their stored
            // values before the copy into UserDto.
            data.setPoliceType(dictMap.get("zgl_jylb").get(data.getPoliceType()));
            // Gender is stored as "1" for 男 and "0" for 女; any other text is kept as written.
            if(StrUtil.equals(data.getUserGender(), "男")){
                data.setUserGender("1");
            }
            if(StrUtil.equals(data.getUserGender(), "女")){
                data.setUserGender("0");
            }
            data.setPoliceLevel(dictMap.get("zgl_jyzj").get(data.getPoliceLevel()));
            data.setPoliceClassification(dictMap.get("zgl_jz").get(data.getPoliceClassification()));
            data.setAdministrativeStatus(dictMap.get("zgl_xzsf").get(data.getAdministrativeStatus()));
            data.setDuties(dictMap.get("zgl_zw").get(data.getDuties()));
            UserDto userDto = BeanUtil.copyProperties(data, UserDto.class);
            userDto.setType("police");
            // The department id is held as a string and parsed here; the checks above guarantee
            // the code is present in deptMap.
            userDto.setDeptId(Long.valueOf(deptMap.get(userDto.getDeptCode())));
            // The snowflake id is assigned now so that the account created in doAfterAllAnalysed
            // can point back to this user.
            userDto.setId(Constants.SNOWFLAKE.nextId());
            insertList.add(userDto);
            // The DTO is added to registerList before its login fields are set; both lists hold
            // the same object, so the batch insert also sees these fields.
            if (StrUtil.equals(data.getLogin(), "是") && !loginAccounts.contains(data.getPoliceNo())) {
                registerList.add(userDto);
                userDto.setIsLogon(1);
                userDto.setLoginAccount(userDto.getPoliceNo());
                // The stored password is the MD5 hex digest of the defaultLoginPassword property.
                userDto.setLoginPassword(SecureUtil.md5(SpringUtil.getProperty("defaultLoginPassword")));
            } else {
                userDto.setIsLogon(0);
            }
        }


    }
    public static void main(String[] args) {
        System.out.println(SecureUtil.md5("WWWW"));
    }

    /**
     * 解析结束之后
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Users are inserted before their accounts are created, and rows with errors do not stop
        // the valid rows from being saved.
        IUserService userService = SpringUtil.getBean(IUserService.class);
        //保存符合条件警员信息到数据库
        userService.insertBatchUser(insertList, "police");
        // 为权限模块添加需注册登录账号的人员信息
        List<UserEntity> userEntities = registerList.stream().map(dto -> {
            UserEntity userEntity = new UserEntity();
            userEntity.setIdNumber(dto.getIdCard());
            userEntity.setAccount(dto.getPoliceNo());
            userEntity.setAttribution(dto.getFullName());
            userEntity.setTelephoneNumber(dto.getUserContact());
            // Links the account to the user record through the id assigned in invoke.
            userEntity.setPoliceStrengthResourceId(dto.getId());
            return userEntity;
        }).collect(Collectors.toList());
        // Accounts are sent in chunks of 100, one remote call per chunk; for example, 250 accounts
        // give calls of 100, 100 and 50.
        CollUtil.split(userEntities,100).forEach(entities -> SpringUtil.getBean(SystemFeignClient.class).createAccountBatch(entities));

        // Uses the response of the request bound to the current thread; if none is bound,
        // requireNonNull throws a NullPointerException.
        HttpServletResponse response = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getResponse();
        // 如果 error 集合大于 0 则说明数据有误
        if (errorList.size() > 0) {
            // 自定义列内容样式
            WriteFont contentWriteFont = ExcelStyleFactory.writeFontBuilder().fontHeightInPoints((short) 10).build();
            // 头的策略
            WriteCellStyle headWriteCellStyle = ExcelStyleFactory.styleBuilder()
                    .foregroundColor(IndexedColors.PALE_BLUE.getIndex()).build();
            // 内容的策略
            WriteCellStyle contentWriteCellStyle = ExcelStyleFactory.styleBuilder().writeFont(contentWriteFont).wrapped(true)
                    .verticalAlignment(VerticalAlignment.CENTER).build();
            // 创建Sheet工作表
            WriteSheet writeSheet = EasyExcelFactory.writerSheet()
                    .registerWriteHandler(new HorizontalCellStyleStrategy(headWriteCellStyle, contentWriteCellStyle))
                    .build();
            // 错误信息设置为自定义的450状态码
            response.setStatus(450);
            // 导出错误excel
            ExcelDownload.download(response, errorList, writeSheet, "公安用户", UserPoliceChannelErrorEntity.class);
        } else {
            // 无错误数据时返回成功结果的JSON
            ServletUtil.write(response, JSONUtil.toJsonStr(Result.success("上传成功")), "application/json");
        }
    }

    /**
     * 根据字典类型获取字典名称到字典值的映射
     */
    private Map<String, String> dictMap(String type) {
        DictionaryFeignClient dictionaryFeignClient = SpringUtil.getBean(DictionaryFeignClient.class);
        // Collectors.toMap throws IllegalStateException when two entries share a dictionary name.
        return dictionaryFeignClient.getDictionaryListByCode(type).stream().collect(Collectors.toMap(DictionaryEntity::getDictName,DictionaryEntity::getDictValue));
    }

}
