/*
 * Validates the rows of an uploaded volunteer spreadsheet as EasyExcel reads them, and saves the
 * valid ones once the read ends. The constructor loads existing volunteer id cards, the gender
 * dictionary and the department codes. invoke checks each row and puts it either in the error list
 * or, converted to a UserDto, in the insert list. doAfterAllAnalysed batch-inserts the valid rows,
 * then answers the current request with an error workbook and status 450, or with a JSON success.
 * Unlike the police import, it registers no login accounts.
 */
package cn.net.alverel.common.excel.factory.channel;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.PhoneUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;
import cn.net.alverel.common.core.constant.Constants;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.common.excel.entity.channel.error.UserVolunteerChannelErrorEntity;
import cn.net.alverel.common.excel.entity.template.UserVolunteerTemplateEntity;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.DictionaryEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.excel.style.ExcelStyleFactory;
import cn.net.alverel.excel.util.ExcelDownload;
import cn.net.alverel.feign.DictionaryFeignClient;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.service.IUserService;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * State for a single upload fills during invoke and is read in doAfterAllAnalysed, so each import
 * needs its own instance.
 */
public class VolunteerChannelListener implements ReadListener<UserVolunteerTemplateEntity> {
    // 错误数据对象实体集合
    private final List<UserVolunteerChannelErrorEntity> errorList = new ArrayList<>();
    // 满足条件保存人员信息集合
    private final List<UserDto> insertList = new ArrayList<>();
    // 已存在人员身份证号集合
    private final List<String> idCards;
    // 性别
    private final Map<String, String> genderMap;
    // 机构
    private final Map<String, String> deptMap;
    public VolunteerChannelListener() {
        IUserService userService = SpringUtil.getBean(IUserService.class);
        UserDto userDto = new UserDto();
        userDto.setType("volunteer");
        // The condition carries type "volunteer"; only the id cards of the returned records seed
        // the duplicate check.
        List<UserVo> volunteers = userService.policeList(userDto);
        idCards = volunteers.stream().map(UserVo::getIdCard).collect(Collectors.toList());
        DictionaryFeignClient dictionaryFeignClient = SpringUtil.getBean(DictionaryFeignClient.class);
        // Maps the gender name written in the sheet to its stored value; toMap throws
        // IllegalStateException if two entries share a name.
        genderMap = dictionaryFeignClient.getDictionaryListByCode("gender").stream().collect(Collectors.toMap(DictionaryEntity::getDictName, DictionaryEntity::getDictValue));
        List<DepartmentEntity> departments = SpringUtil.getBean(IDepartmentFeignClient.class).allList();
        // Maps department code to department id; a duplicate code makes toMap throw, so
        // construction fails rather than overwriting.
        deptMap = departments.stream()
                .collect(Collectors.toMap(DepartmentEntity::getDeptCode, DepartmentEntity::getId));
    }

    /**
     * 逐行解析数据 进行数据校验
     */
    @Override
    public void invoke(UserVolunteerTemplateEntity data, AnalysisContext context) {
        StringJoiner joiner = new StringJoiner(",");
        if (StrUtil.isBlank(data.getFullName())) {
            joiner.add("姓名不可为空");
        }
        if (StrUtil.isBlank(data.getIdCard())) {
            joiner.add("身份证号不可为空");
        }
        if (StrUtil.isBlank(data.getDeptCode())) {
            joiner.add("所属机构编码不可为空");
        }
        if (StrUtil.isNotBlank(data.getDeptCode())) {
            if (!deptMap.containsKey(data.getDeptCode())) {
                joiner.add("所属机构编码不存在");
            }
        }
        // Format is checked only for a filled contact, so a row gets either the format error or
        // the blank error, never both.
        if (StrUtil.isNotBlank(data.getUserContact()) && !PhoneUtil.isMobile(data.getUserContact())) {
            joiner.add("联系方式格式错误");
        }
        if (StrUtil.isBlank(data.getUserContact())) {
            joiner.add("联系方式不可为空");
        }
        // The id card is recorded even for failing rows, so a repeat later in the same file is
        // reported as already existing.
        if (idCards.contains(data.getIdCard())) {
            joiner.add("身份证号已存在");
        } else {
            idCards.add(data.getIdCard());
        }
        // Any collected message sends the row to the error sheet, with all of its messages joined
        // by commas.
        if (StrUtil.isNotBlank(joiner.toString())) {
            UserVolunteerChannelErrorEntity errorEntity = BeanUtil.copyProperties(data, UserVolunteerChannelErrorEntity.class);
            errorEntity.setError(joiner.toString());
            errorList.add(errorEntity);
        } else {
            UserDto userDto = BeanUtil.copyProperties(data, UserDto.class);
            userDto.setType("volunteer");
            userDto.setId(Constants.SNOWFLAKE.nextId());
            // The copy above carries the raw gender text. A dictionary hit replaces it with the
            // stored value; otherwise 男 becomes "1" and any other filled text becomes "0". A blank
            // gender stays as copied.
            if (ObjectUtil.isNotNull(genderMap.get(data.getUserGender()))) {
                data.setUserGender(genderMap.get(data.getUserGender()));
                userDto.setUserGender(data.getUserGender());
            } else if (StrUtil.isNotBlank(data.getUserGender())) {
                // 字典中没有对应数据时，按男或女赋值
                userDto.setUserGender(data.getUserGender().equals("男") ? "1" : "0");
            }
            // The checks above ensure the code is in deptMap; the string id is parsed to Long
            // here.
            userDto.setDeptId(Long.valueOf(deptMap.get(userDto.getDeptCode())));
            insertList.add(userDto);
        }
    }

    /**
     * 解析结束之后
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Valid rows are saved even when other rows failed; the failures are only reported back in
        // the error sheet.
        IUserService userService = SpringUtil.getBean(IUserService.class);
        // 保存符合条件人员信息到数据库
        userService.insertBatchUser(insertList, "volunteer");
        // requireNonNull throws a NullPointerException when the read runs on a thread with no
        // bound request.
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
            ExcelDownload.download(response, errorList, writeSheet, "群防群治", UserVolunteerChannelErrorEntity.class);
        } else {
            // 无错误数据时返回成功结果的JSON
            ServletUtil.write(response, JSONUtil.toJsonStr(Result.success("上传成功")), "application/json");
        }


    }


}
