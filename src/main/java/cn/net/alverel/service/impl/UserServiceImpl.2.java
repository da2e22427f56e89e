package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.json.JSONUtil;
import cn.net.alverel.common.core.kafka.KafkaProducer;
import cn.net.alverel.common.core.utils.bean.CommonResultPage;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.common.core.web.page.PageQuery;
import cn.net.alverel.common.excel.entity.export.UserPoliceExportEntity;
import cn.net.alverel.common.excel.entity.export.UserVolunteerExportEntity;
import cn.net.alverel.common.excel.entity.template.UserPoliceTemplateEntity;
import cn.net.alverel.common.excel.entity.template.UserVolunteerTemplateEntity;
import cn.net.alverel.common.excel.factory.channel.PoliceChannelListener;
import cn.net.alverel.common.excel.factory.channel.VolunteerChannelListener;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.po.UserVolunteerPo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.enums.KafkaInfoTypeEnum;
import cn.net.alverel.enums.OperationTypeEnum;
import cn.net.alverel.excel.style.ExcelStyleFactory;
import cn.net.alverel.excel.util.ExcelDownload;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.feign.SystemFeignClient;
import cn.net.alverel.mapper.UserMapper;
import cn.net.alverel.service.IUserDepartmentService;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import cn.net.alverel.service.IUserVolunteerService;
import cn.net.alverel.util.CurrentUser;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;
import com.alibaba.excel.write.style.column.SimpleColumnWidthStyleStrategy;
import com.alibaba.excel.write.style.row.SimpleRowHeightStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
/**
 * 用户业务层
 */
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    private final IUserPoliceService userPoliceService;

    private final IUserDepartmentService userDepartmentService;


    private final IDepartmentFeignClient departmentFeignClient;

    private final IUserVolunteerService userVolunteerService;

    private final SystemFeignClient systemFeignClient;

    private final KafkaProducer kafkaProducer;

    private final ThreadPoolTaskExecutor executor;

    @Value("${spring.kafka.producer.topic}")
    private String kafkaProducerTopic;


    @Override
    public void exportUser(HttpServletResponse response, UserDto userDto) {
        List<UserVo> userVos = null;

        // When subordinates are included, the department id filter is widened before the list
        // query runs, so the query itself has to come after this step.
        if (userDto.isIncludeSubordinate()) {
            enrichDeptIdsByIncludeSubordinate(userDto);
        }

        if (StrUtil.equals(userDto.getType(), "police")) {
            userVos = userPoliceService.policeList(userDto);
        }
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            userVos = userVolunteerService.volunteerList(userDto);
        }

        // With no matching users, or a type that is neither "police" nor "volunteer", nothing is
        // written to the response.
        if (CollUtil.isEmpty(userVos)) {
            return;
        }

        Map<String, DepartmentEntity> departmentMap = departmentMap();

        // 单元格字体
        WriteFont contentWriteFont = ExcelStyleFactory.writeFontBuilder()
                .fontHeightInPoints((short) 12)
                .build();
        // 头单元格格式
        WriteCellStyle headWriteCellStyle = ExcelStyleFactory
                .styleBuilder()
                .foregroundColor(IndexedColors.PALE_BLUE.getIndex())
                .build();
        // 内容单元格格式
        WriteCellStyle contentWriteCellStyle = ExcelStyleFactory
                .styleBuilder()
                .writeFont(contentWriteFont)
                // 自动换行
                .wrapped(true)
                // 文字垂直居中
                .verticalAlignment(VerticalAlignment.CENTER)
                .build();
        // 将样式作为参数 创建HorizontalCellStyleStrategy格式处理器
        // 创建ExcelWriterSheetBuilder builder, 可复用
        WriteSheet writeSheet = EasyExcelFactory.writerSheet()
                .registerWriteHandler(new SimpleColumnWidthStyleStrategy(20))
                .registerWriteHandler(new SimpleRowHeightStyleStrategy((short) 30, (short) 20))
                .registerWriteHandler(new HorizontalCellStyleStrategy(headWriteCellStyle, contentWriteCellStyle))
                .build();

        if (StrUtil.equals(userDto.getType(), "police")) {

            List<UserPoliceExportEntity> data = userVos.stream().map(user -> {
                UserPoliceExportEntity userPoliceExportEntity = BeanUtil.copyProperties(user,UserPoliceExportEntity.class);

                // The department name and code stay empty when the user has no deptId or the
                // department isn't in the map. Map keys are string ids, so the deptId is converted
                // with String.valueOf first.
                if (ObjectUtil.isNotNull(user.getDeptId()) && ObjectUtil.isNotNull(departmentMap.get(String.valueOf(user.getDeptId())))) {
                    DepartmentEntity departmentEntity = departmentMap.get(String.valueOf(user.getDeptId()));
                    userPoliceExportEntity.setDeptName(departmentEntity.getDeptName());
                    userPoliceExportEntity.setDeptCode(departmentEntity.getDeptCode());
                }
                // Any gender value other than "1", null included, is exported as "女".
                userPoliceExportEntity.setUserGender(StrUtil.equals(user.getUserGender(), "1") ? "男" : "女");
                // Only a value of 1 exports as "是"; null and every other value export as "否".
                userPoliceExportEntity.setIsLogon(ObjectUtil.isNull(user.getIsLogon()) ? "否" : ObjectUtil.equals(user.getIsLogon(), 1) ? "是" : "否");
                userPoliceExportEntity.setIsTransfer(ObjectUtil.isNull(user.getIsTransfer()) ? "否" : ObjectUtil.equals(user.getIsTransfer(), 1) ? "是" : "否");

                if (ObjectUtil.isNotNull(user.getTransferDepartmentId()) && ObjectUtil.isNotNull(departmentMap.get(String.valueOf(user.getTransferDepartmentId())))) {
                    DepartmentEntity departmentEntity = departmentMap.get(String.valueOf(user.getTransferDepartmentId()));
                    userPoliceExportEntity.setTransferDepartmentCode(departmentEntity.getDeptCode());
                    userPoliceExportEntity.setTransferDepartmentName(departmentEntity.getDeptName());
                }

               return userPoliceExportEntity;
            }).collect(Collectors.toList());

            // Only the police export sets a sheet name; the volunteer export keeps whatever name
            // the writer builder defaults to.
            writeSheet.setSheetName("police");

            ExcelDownload.download(response, data, writeSheet, "公安用户",UserPoliceExportEntity.class);
        }

        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            List<UserVolunteerExportEntity> data = userVos.stream().map(user -> {
                UserVolunteerExportEntity userVolunteerExportEntity = BeanUtil.copyProperties(user,UserVolunteerExportEntity.class);
                if (ObjectUtil.isNotNull(user.getDeptId()) && ObjectUtil.isNotNull(departmentMap.get(String.valueOf(user.getDeptId())))) {
                    DepartmentEntity departmentEntity = departmentMap.get(String.valueOf(user.getDeptId()));
                    userVolunteerExportEntity.setDeptName(departmentEntity.getDeptName());
                    userVolunteerExportEntity.setDeptCode(departmentEntity.getDeptCode());
                }
                userVolunteerExportEntity.setUserGender(StrUtil.equals(user.getUserGender(), "1") ? "男" : "女");
                return userVolunteerExportEntity;
            }).collect(Collectors.toList());
            ExcelDownload.download(response, data, writeSheet, "群防群治", UserVolunteerExportEntity.class);
        }
    }

    @Override
    public void importUser(HttpServletResponse response, MultipartFile file) {
        HSSFWorkbook workbook = null;
        try {
            //创建一个EXCEL
            workbook = new HSSFWorkbook(file.getInputStream());
        } catch (IOException e) {
            log.error("错误信息:{}", e.getMessage(), e);
            ServletUtil.write(response, JSONUtil.toJsonStr(Result.failure("文件打开失败")), MediaType.APPLICATION_JSON_VALUE);
            return;
        }
        String type = workbook.getSheetName(0);

        ExcelReader build = null;
        try {
            // Any first-sheet name other than "volunteer", including a blank or unexpected name,
            // is parsed with the police template; only a sheet named exactly "volunteer" switches
            // to the volunteer template.
            if(StrUtil.equals(type, "police")||!StrUtil.equals(type,"volunteer")){
                PoliceChannelListener policeChannelListener = new PoliceChannelListener();
                // The upload stream is opened again here because the HSSFWorkbook above already
                // consumed one stream just to read the first sheet's name; EasyExcel needs a fresh
                // stream to parse the rows.
                build = EasyExcel.read(file.getInputStream(), UserPoliceTemplateEntity.class, policeChannelListener).build();
            }
            if(StrUtil.equals(type,"volunteer")){
                VolunteerChannelListener volunteerChannelListener = new VolunteerChannelListener();
                build = EasyExcel.read(file.getInputStream(), UserVolunteerTemplateEntity.class, volunteerChannelListener).build();
            }
            ReadSheet readSheet = EasyExcel.readSheet(0).build();
            // Only the first sheet (index 0) is read, so any extra sheets in the workbook are
            // ignored; row handling and persistence happen inside the channel listener.
            build.read(readSheet);
        } catch (IOException e) {
            log.error("错误信息:{}", e.getMessage(), e);
            ServletUtil.write(response, JSONUtil.toJsonStr(Result.failure("文件上传失败")), MediaType.APPLICATION_JSON_VALUE);
        }
    }

    @Override
    public Boolean insetBatchUser(List<UserDto> insertList, String userType) {
        // The base user rows are inserted first for every type; the police or volunteer detail
        // rows are added below only when userType matches exactly.
        List<UserPo> userPos = insertList.stream().map(userDto -> BeanUtil.copyProperties(userDto, UserPo.class)).collect(Collectors.toList());
        this.saveBatch(userPos);
        if (StrUtil.equals(userType, "police")) {

            Map<String,UserDto> userDtoMap = new HashMap <>();
            insertList.forEach(userDto->{userDtoMap.put(userDto.getPoliceNo(),userDto);});

            List<UserPolicePo> userPolices = insertList.stream().map(userDto -> BeanUtil.copyProperties(userDto, UserPolicePo.class)).collect(Collectors.toList());
            userPoliceService.saveBatch(userPolices);


            // The current user is captured on the request thread before handing off to the pool,
            // because the executor thread cannot read the request-bound user later.
            CurrentUser currentUser = CurrentUser.get();
            executor.execute(() ->{
                try {
                    // The push waits two seconds before reading the generated ids, so the batch
                    // inserts in this request get time to finish before the messages go out.
                    Thread.sleep(2000);
                    List<String> sendMessageList = new ArrayList<>();
                    userPolices.forEach(userPolicePo -> {
                        // Police records are matched back to their DTOs by police number; if two
                        // rows share a police number, the later DTO wins in the map, and an
                        // unmatched record gets an empty DTO, so its message carries null fields.
                        UserDto userDto = userDtoMap.getOrDefault(userPolicePo.getPoliceNo(), new UserDto());

                        Map<String,Object> sendInfo = new HashMap<>();
                        sendInfo.put("id",userPolicePo.getId());
                        sendInfo.put("policeNo",userDto.getPoliceNo());
                        sendInfo.put("deptCode",userDto.getDeptCode());
                        sendInfo.put("policeLevel",userDto.getPoliceLevel());
                        sendInfo.put("infoType", KafkaInfoTypeEnum.User);
                        sendInfo.put("operationType", OperationTypeEnum.Add);
                        // The DTO sent as "data" receives the id generated for the police row, not
                        // the id of the base user row.
                        userDto.setId(userPolicePo.getId());
                        sendInfo.put("data",userDto);
                        sendInfo.put("idCard",userDto.getIdCard());
                        sendMessageList.add(JSON.toJSONString(sendInfo));

                        // Each record is also pushed one by one through dataPush, while the Kafka
                        // send below goes out once as a single batch after the loop.
                        this.dataPush(sendInfo,currentUser,true);

                    });

                    // If the loop throws, the catch below only logs the message, so no Kafka batch
                    // is sent and the caller still gets true.
                    if(CollectionUtil.isNotEmpty(sendMessageList)){
                        kafkaProducer.send(kafkaProducerTopic, sendMessageList);
                    }
                }catch (Exception e){
                    log.error("用户变更信息发送kafka失败:{}",e.getMessage());
                }

            });

            // The department links use the ids that saveBatch filled into userPos above, so this
            // mapping has to stay after the user insert. Each user is linked only to their own
            // deptId.
            List<UserDepartmentPo> userDepartmentPoList = userPos.stream().map(po -> {
                UserDepartmentPo userDepartmentPo = new UserDepartmentPo();
                userDepartmentPo.setUserId(po.getId());
                userDepartmentPo.setDepartmentId(po.getDeptId());
                return userDepartmentPo;
            }).collect(Collectors.toList());
            this.userDepartmentService.saveBatch(userDepartmentPoList);
        }
        if (StrUtil.equals(userType, "volunteer")) {
            List<UserVolunteerPo> userVolumes = insertList.stream().map(userDto -> BeanUtil.copyProperties(userDto, UserVolunteerPo.class)).collect(Collectors.toList());
            userVolunteerService.saveBatch(userVolumes);
        }
        // This always returns true; a failure inside saveBatch shows up as an exception, not as
        // false.
        return true;
    }

    /**
     * 查询管辖区域
     */
    @Override
    public List<String> getUserManagementDepartmentCodes(Long id) {
        List<UserDepartmentPo> list = userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, id).list();
        List<String> departmentIds = list.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setIds(departmentIds);
        List<DepartmentEntity> departmentEntities = departmentFeignClient.childListByIds(departmentEntity);
        // Department codes are de-duplicated because the departments and children returned for
        // several assigned ids can overlap.
        return departmentEntities.stream().map(DepartmentEntity::getDeptCode).distinct().collect(Collectors.toList());
    }


    @Override
    public CommonResultPage<UserPo> page4Role(UserDto userDto) {
        // The role's user ids are written back into the DTO, and the in/notIn filter below is
        // built from that field.
        List<Long> userIds = systemFeignClient.userListByRoleId(userDto.getRoleId());
        userDto.setUserRoleIds(userIds);
        LambdaQueryWrapper<UserPo> userPoLambdaQueryWrapper = Wrappers.lambdaQuery(UserPo.class);
        userPoLambdaQueryWrapper.and(StrUtil.isNotBlank(userDto.getSearch()), wrapper -> wrapper.like(UserPo::getFullName, userDto.getSearch()).or().like(UserPo::getIdCard, userDto.getSearch()));
        if (CollUtil.isNotEmpty(userDto.getUserRoleIds())) {
            if (ObjectUtil.equals(userDto.getIsPossess(), 1)) {
                userPoLambdaQueryWrapper.in(UserPo::getId, userDto.getUserRoleIds());
            } else {
                userPoLambdaQueryWrapper.notIn(UserPo::getId, userDto.getUserRoleIds());
            }
        } else {
            // When the role has no users and isPossess is not 1, no id filter is added, so every
            // user matching the search is paged.
            if (ObjectUtil.equals(userDto.getIsPossess(), 1)) {
                // 角色下不存在用户, 条件为查找拥有的用户时, 返回空结果
                Page<UserPo> userPoPage = new Page<>(userDto.getPageIndex(), userDto.getPageSize());
                userPoPage.setRecords(new ArrayList<>());
                return CommonResultPage.success(userPoPage);
            }
        }

        return CommonResultPage.success(page(PageQuery.requestPage(userDto), userPoLambdaQueryWrapper));
    }

    /**
     * 查询警员管辖区域
     */
    @Override
    public List<DepartmentEntity> queryJurisdictionalArea(String idCard) {
        UserDto userDto = userPoliceService.findPoliceByIdCard(idCard);
        // An unknown ID card number, or a police user with no assigned departments, gives an empty
        // list rather than null.
        if (userDto == null) return Collections.emptyList();
        List<UserDepartmentPo> userDepartmentList = userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, userDto.getId()).list();
        if(CollUtil.isEmpty(userDepartmentList))return Collections.emptyList();
        List<String> departmentIds = userDepartmentList.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setIds(departmentIds);
        List<DepartmentEntity> departmentEntities = departmentFeignClient.childListByIds(departmentEntity);
        departmentEntities.forEach(data ->{
            // The alias and code fields are copied from deptAlias and deptCode on each entity
            // before it is returned to the caller.
            data.setAlias(data.getDeptAlias());
            data.setCode(data.getDeptCode());
        });
        return departmentEntities;
    }

    /**
     * 根据角色id获取用户列表
     */
    @Override
    public List<UserVo> getUserListByRoleIds(List<Long> userRoleIds) {
        List<Long>  longs = systemFeignClient.userListByRoleIds(userRoleIds);
        if(CollUtil.isEmpty(longs))return Collections.emptyList();
        List<UserPo>  userPos = this.listByIds(longs);
        if(CollUtil.isEmpty(userPos))return Collections.emptyList();
        // These ids are gathered into the request entity, but the lookup below loads the full
        // department list and matches against it in memory.
        List<String> ids = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setIds(ids);
        List<DepartmentEntity> departmentEntities =  departmentFeignClient.allList();
        // Collectors.toMap throws IllegalStateException if two departments share an id.
        Map<String, DepartmentEntity> departmentMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));

        List<UserVo> userVos = userPos.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            userVo.setUserName(po.getFullName());
            if (po.getDeptId() != null) {
                if (departmentMap.get(po.getDeptId().toString()) != null) {
                    userVo.setDeptName(departmentMap.get(po.getDeptId().toString()).getDeptName());
                    userVo.setDeptCode(departmentMap.get(po.getDeptId().toString()).getDeptCode());
                    userVo.setDeptAliasName(departmentMap.get(po.getDeptId().toString()).getDeptAlias());
                    userVo.setDepth(departmentMap.get(po.getDeptId().toString()).getDepth());
                }
            }
            return userVo;
        }).collect(Collectors.toList());
        return userVos;
    }


    @Override
    public DepartmentEntity getPoliceBelongSuperiorDepartment(String policeId) {
       // policeId must be numeric; Long.valueOf throws NumberFormatException otherwise.
       UserPo user  = this.getById(Long.valueOf(policeId));
       if(user==null)return null;
       // This assumes the user has a deptId; a null deptId throws NullPointerException here.
       DepartmentEntity departmentEntity  = departmentFeignClient.searchById(user.getDeptId().toString());
       // Only when the department's parentCode isn't "0" is it swapped for its parent; a
       // department whose parentCode is "0" is returned as it is.
       if(departmentEntity!=null&&!StrUtil.equals(departmentEntity.getParentCode(),"0")){
           departmentEntity = departmentFeignClient.selectDepartmentByCode(departmentEntity.getParentCode());
       }

        return departmentEntity;
    }

    @Override
    public DepartmentEntity getPoliceBelongDepartment(String policeId) {
        UserPo user  = this.getById(Long.valueOf(policeId));
        if(user==null)return null;
       // The deptId is passed as the department code here, while the other lookups pass it to
       // searchById.
       return departmentFeignClient.selectDepartmentByCode(user.getDeptId().toString());
    }

    @Override
    public List<DepartmentEntity> getDepartmentListByPoliceBelongSuperiorDepartment(String policeId) {
        UserPo user  = this.getById(Long.valueOf(policeId));
        if(user==null)return Collections.emptyList();
        DepartmentEntity departmentEntity  = departmentFeignClient.searchById(user.getDeptId().toString());
        if(departmentEntity==null)return Collections.emptyList();
        // This lists the departments under the user's own department, using its deptCode as the
        // parent code.
        return departmentFeignClient.getDepartmentListByParentDepartment(departmentEntity.getDeptCode());
    }

}
