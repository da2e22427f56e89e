/*
 * Manages person records of two kinds, police and volunteer. Each person is a base UserPo row plus
 * a type row (UserPolicePo or UserVolunteerPo) saved under the same id, and police are also linked
 * to managed departments (UserDepartmentPo) and supervised departments
 * (UserSuperviseDepartmentPo). Department names and codes are not stored here: read methods
 * collect department ids from the rows, fetch those departments through departmentFeignClient and
 * join them in memory by id or code. Login accounts live in the system service, and static maps
 * pairing police ids with login ids, refreshed by scheduled jobs, supply loginId to many queries.
 * Police writes in create, updateUser, delete and insertBatchUser hand work to the executor, which
 * calls dataPush for HTTP pushes and sends the change to Kafka.
 */
package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;
import cn.net.alverel.common.core.dto.DepartmentDto;
import cn.net.alverel.common.core.kafka.KafkaProducer;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.common.core.utils.bean.CommonResultPage;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.common.core.web.page.PageQuery;
import cn.net.alverel.common.excel.entity.export.UserPoliceExportEntity;
import cn.net.alverel.common.excel.entity.export.UserVolunteerExportEntity;
import cn.net.alverel.common.excel.entity.template.UserPoliceTemplateEntity;
import cn.net.alverel.common.excel.entity.template.UserVolunteerTemplateEntity;
import cn.net.alverel.common.excel.factory.channel.PoliceChannelListener;
import cn.net.alverel.common.excel.factory.channel.VolunteerChannelListener;
import cn.net.alverel.device.feign.interfaces.LogIFeign;
import cn.net.alverel.device.feign.interfaces.TagIFeign;
import cn.net.alverel.device.feign.interfaces.dto.LogDto;
import cn.net.alverel.device.feign.interfaces.vo.AllTagVo;
import cn.net.alverel.entity.BaseInfoDto;
import cn.net.alverel.entity.DelRecordDto;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.LoginUserEntity;
import cn.net.alverel.entity.ManageUserDto;
import cn.net.alverel.entity.RoleEntity;
import cn.net.alverel.entity.SystemUserBaseEntity;
import cn.net.alverel.entity.UserEntity;
import cn.net.alverel.entity.dto.AddressBookDto;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.TagPo;
import cn.net.alverel.entity.po.TakeTagPo;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.po.UserSuperviseDepartmentPo;
import cn.net.alverel.entity.po.UserVolunteerPo;
import cn.net.alverel.entity.vo.AddressBookDepartmentVo;
import cn.net.alverel.entity.vo.AddressBookUserVo;
import cn.net.alverel.entity.vo.AddressBookVo;
import cn.net.alverel.entity.vo.JurisdictionPoliceAndDepartmentVo;
import cn.net.alverel.entity.vo.RoleVo;
import cn.net.alverel.entity.vo.UserDepartmentVo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.enums.KafkaInfoTypeEnum;
import cn.net.alverel.enums.OperationTypeEnum;
import cn.net.alverel.excel.style.ExcelStyleFactory;
import cn.net.alverel.excel.util.ExcelDownload;
import cn.net.alverel.excel.util.TemplateUtil;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.feign.SystemFeignClient;
import cn.net.alverel.mapper.TagMapper;
import cn.net.alverel.mapper.TakeTagMapper;
import cn.net.alverel.mapper.UserMapper;
import cn.net.alverel.mapper.UserPoliceMapper;
import cn.net.alverel.service.IUserDepartmentService;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import cn.net.alverel.service.IUserSuperviseDepartmentService;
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
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletResponse;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户业务层
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {
    private final IUserPoliceService userPoliceService;
    private final IUserDepartmentService userDepartmentService;
    private final IDepartmentFeignClient departmentFeignClient;
    private final IUserVolunteerService userVolunteerService;
    private final SystemFeignClient systemFeignClient;
    private final UserMapper userMapper;
    private final IUserSuperviseDepartmentService userSuperviseDepartmentService;
    private final CacheManager cacheManager;
    private final KafkaProducer kafkaProducer;
    /**
     * Shared Spring pool that runs the Kafka and data-push tasks of create, updateUser, delete and
     * insertBatchUser. Inside findPoliceListByDeptIds and packageUserDepartment a local variable
     * with the same name shadows this field, and those methods create and shut down their own
     * fixed pools instead.
     */
    private final ThreadPoolTaskExecutor executor;
    private final SqlSession sqlSession;
    private final TagIFeign tagIFeign;
    private final TakeTagMapper takeTagMapper;
    private final TagMapper tagMapper;
    private final LogIFeign logIFeign;
    private final UserPoliceMapper userPoliceMapper;

    /**
     * 全局静态变量
     * 以系统用户id（警员ID）为key，登录用户用户id为value
     */
    private static volatile Map<Long, Long> policeIdAndLoginIdMap = new HashMap<>();

    /**
     * 全局静态变量
     * 以登录用户用户id为key，系统用户id（警员ID）为value
     */
    private static volatile Map<Long, Long> loginIdAndPoliceIdMap = new HashMap<>();

    /**
     * 保存当前所有用户（警员）信息
     */
    private static Map<String, List<UserVo>> loginPoliceListMap = new ConcurrentHashMap<>();


    /**
     * Kafka topic for user change messages; the placeholder has no default, so the property must
     * be configured for the bean to be created.
     */
    @Value("${spring.kafka.producer.topic}")
    private String kafkaProducerTopic;

    /**
     * Target URLs for dataPush. The placeholder default is empty, and dataPush does nothing for an
     * empty list and skips blank entries, so without configuration no HTTP push is made while the
     * Kafka send still happens.
     */
    @Value("${pushDataUrlList:}")
    private List<String> pushDataUrlList;

    /**
     * Milliseconds dataPush sleeps before posting a single-record change (isBatch false). With the
     * default 30000, the executor thread running that change's task is held at least 30 seconds
     * before its Kafka send, because the sleep comes first.
     */
    @Value("${pushDataSleepTime:30000}")
    private Long pushDataSleepTime;

    /**
     * Password given to systemFeignClient.createAccount when the dto's loginPassword is blank;
     * with no default, the property must be configured for the bean to start.
     */
    @Value("${defaultLoginPassword}")
    private String defaultLoginPassword;

    /**
     * Tag codes grouped under the key getTagMap takes from each AllTagVo. refreshTagMap updates it
     * every minute in place, with putAll then retainAll, rather than swapping the reference, and
     * getUserVosByTags reads it with a user's loginId as key.
     */
    private static ConcurrentHashMap<Long, List<String>> tagResultMap = new ConcurrentHashMap<>();

    /**
     * Inserts the base row with isLogon 0 first so the generated id exists before the type row,
     * links and login account are created; createAccount then yields the final isLogon, written by
     * a second update. A verify failure returns its result before anything is written. The police
     * push task is queued before createAccount runs, so it is not withdrawn when that later step
     * throws and rolls back the local inserts.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<?> create(UserDto userDto) {
        // verify returns null on success, so a non-null value is the failure to hand back.
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            return result;
        }
        // BeanUtil copies same-named properties, so a field added to both UserDto and UserPo with
        // a matching name is persisted here without further code.
        UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        userPo.setIsLogon(0);
        // MyBatis-Plus writes the generated key back into userPo on save, and that key is the
        // shared id read by savePolice, the push task and createAccount.
        save(userPo);
        if (StrUtil.equals(userDto.getType(), "police")) {
            savePolice(userDto, userPo.getId());

            // CurrentUser is read here on the request thread and captured by the task, which
            // passes it to dataPush for the push log instead of reading it on the executor thread.
            CurrentUser currentUser = CurrentUser.get();
            executor.execute(() -> {
                try {
                    // The department lookup runs inside the task, so a slow or failing department
                    // service delays or drops only the message, not the request; any exception is
                    // caught and logged below.
                    DepartmentEntity departmentEntity = departmentFeignClient.searchById(String.valueOf(userDto.getDeptId()));
                    Map<String, Object> sendInfo = new HashMap<>();
                    sendInfo.put("id", userPo.getId());
                    sendInfo.put("policeNo", userDto.getPoliceNo());
                    sendInfo.put("idCard", userPo.getIdCard());
                    sendInfo.put("deptCode", departmentEntity != null ? departmentEntity.getDeptCode() : null);
                    sendInfo.put("policeLevel", userDto.getPoliceLevel());
                    sendInfo.put("infoType", KafkaInfoTypeEnum.User);
                    sendInfo.put("operationType", OperationTypeEnum.Add);
                    sendInfo.put("data", userDto);
                    // dataPush runs before the Kafka send and, with push URLs configured, first
                    // sleeps pushDataSleepTime, so the Kafka message for this change waits for
                    // that sleep plus the HTTP posts.
                    dataPush(sendInfo, currentUser, false);
                    kafkaProducer.send(kafkaProducerTopic, JSON.toJSONString(sendInfo));
                } catch (Exception ex) {
                    log.error("用户变更信息发送kafka失败:{}", ex.getMessage());
                }
            });

        }
        // Volunteers get their type row under the same id but no department links and no change
        // message.
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            saveVolunteer(userDto, userPo.getId());
        }
        // createAccount needs the id both to read the saved row back and to bind the new login
        // account through PoliceStrengthResourceId.
        userDto.setId(userPo.getId());
        // Example: dto isLogon 1 finds the saved row still at 0, calls the system service and
        // stores the Integer it returns; dto isLogon 0 stores 0 without a remote call.
        userPo.setIsLogon(createAccount(userDto));
        updateById(userPo);
        return Result.success();
    }

    /**
     * Evicts the findPoliceManagementId entry under the id's string form, the same key that method
     * caches under, because updatePolice rewrites the management links. verify excludes this id,
     * so keeping one's own id card or police number passes, while a clash with another user
     * returns the failure before any write.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "findPoliceManagementId", key = "T(String).valueOf(#p0.id)")
    public CommonResult<?> updateUser(UserDto userDto) {
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            return result;
        }
        UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        // Base fields are written by the dto's id; the type row and department links are handled
        // per type below.
        updateById(userPo);
        if (StrUtil.equals(userDto.getType(), "police")) {
            // updatePolice deletes and re-inserts both link sets from the dto, so an empty
            // managementDepartmentIds clears this user's management links.
            updatePolice(userDto);

            // The login account is synced only when the cached police-to-login map already knows
            // this id; an account created after the last refreshLoginIdAndPoliceIdMap run is
            // missing from the map, and then the name, phone and id card changes are not sent to
            // it.
            if (policeIdAndLoginIdMap.containsKey(userDto.getId())) {
                UserEntity userEntity = new UserEntity();
                userEntity.setId(policeIdAndLoginIdMap.get(userDto.getId()));
                userEntity.setAttribution(userDto.getFullName());
                userEntity.setTelephoneNumber(userDto.getUserContact());
                userEntity.setIdNumber(userDto.getIdCard());
                systemFeignClient.updateUserBaseInfo(userEntity);
            }
            CurrentUser currentUser = CurrentUser.get();
            // Same message shape as create with operationType Update; the full dto goes out as
            // data.
            executor.execute(() -> {
                try {
                    DepartmentEntity departmentEntity = departmentFeignClient.searchById(String.valueOf(userDto.getDeptId()));
                    Map<String, Object> sendInfo = new HashMap<>();
                    sendInfo.put("id", userPo.getId());
                    sendInfo.put("policeNo", userDto.getPoliceNo());
                    sendInfo.put("idCard", userPo.getIdCard());
                    sendInfo.put("deptCode", departmentEntity != null ? departmentEntity.getDeptCode() : null);
                    sendInfo.put("policeLevel", userDto.getPoliceLevel());
                    sendInfo.put("infoType", KafkaInfoTypeEnum.User);
                    sendInfo.put("operationType", OperationTypeEnum.Update);
                    sendInfo.put("data", userDto);
                    dataPush(sendInfo, currentUser, false);
                    kafkaProducer.send(kafkaProducerTopic, JSON.toJSONString(sendInfo));
                } catch (Exception ex) {
                    log.error("用户变更信息发送kafka失败:{}", ex.getMessage());
                }
            });
        }
        // Volunteer updates touch only the volunteer row: no login sync and no message.
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            updateVolunteer(userDto);
        }
        return Result.success();
    }

    /**
     * @Description: 用户管理-》人员管理 列表查询
     */
    @Override
    public List<UserVo> policeList(UserDto userDto) {
        // Unpaged list for the staff screen. An unknown deptCode returns empty at once, a known
        // one replaces deptId, and enrichDeptIdsByIncludeSubordinate may then widen the filter to
        // that department's subtree. Blank type or "police" reads through userPoliceService,
        // "volunteer" through userVolunteerService; any other type leaves users null and ends in
        // an empty list.
        DepartmentEntity departmentEntity = null;
        if (StrUtil.isNotBlank(userDto.getDeptCode())) {
            departmentEntity = departmentFeignClient.searchByCode(userDto.getDeptCode());
            if (departmentEntity == null) {
                return Collections.emptyList();
            }
            userDto.setDeptId(Long.valueOf(departmentEntity.getId()));
        }
        List<UserVo> users = null;
        enrichDeptIdsByIncludeSubordinate(userDto);
        if (StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police")) {
            users = userPoliceService.policeList(userDto);
        }
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            users = userVolunteerService.volunteerList(userDto);
        }

        // Management departments are attached before the empty check; packageUserDepartment
        // returns at once on a null or empty list, so this order costs nothing.
        packageUserDepartment(users);
        // Read before the empty check, so while the static map is still empty this makes a remote
        // call even when no users are found.
        Map<Long, Long> userLoginIdAndPoliceIdMap = this.getUserLoginIdAndPoliceIdMap();
        if (CollUtil.isEmpty(users)) {
            return Collections.emptyList();
        }

        // Distinct ids keep the department request small when many users share a department; a
        // null deptId becomes the string "null" here.
        List<String> deptIds = users.stream()
                .map(UserVo::getDeptId).map(String::valueOf)
                .distinct()
                .collect(Collectors.toList());

        // 获取这些用户所属的全部机构
        Map<String/*机构id*/, DepartmentEntity> departmentMap = departmentMapByIds(deptIds);
        // Users whose department is not found are left as the list query returned them, and the
        // early return also skips the loginId lookup for them.
        users.forEach(userVo -> {
            if (userVo.getDeptId() == null || !departmentMap.containsKey(userVo.getDeptId().toString())) {
                return;
            }
            DepartmentEntity department = departmentMap.get(userVo.getDeptId().toString());
            userVo.setDeptName(department.getDeptName());
            userVo.setDeptCode(department.getDeptCode());
            // loginId comes from the cached police-to-login map and stays null for police without
            // a login account.
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(userVo.getId()));
        });
        return users;
    }

    /**
     * @Description: 用户管理-》人员管理 分页列表查询
     */
    @Override
    public CommonResultPage<UserVo> page(UserDto userDto) {
        // Paged variant that first requires a current user who manages at least one police in the
        // system service; otherwise an empty page for the requested index and size is returned.
        // Police pages also get management and supervised departments attached; volunteer pages
        // get only department name and code.
        IPage<UserVo> userPage = null;
        DepartmentEntity departmentEntity = null;
        // A non-null deptCode first resets deptId to 0 so a stale deptId from the request cannot
        // filter alongside it; on the police path the code is then resolved to a real id, while
        // for volunteers deptId stays 0, which enrichDeptIdsByIncludeSubordinate ignores.
        if (ObjectUtil.isNotNull(userDto.getDeptCode())) {
            userDto.setDeptId(0L);
        }
        if ((StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police")) && StrUtil.isNotBlank(userDto.getDeptCode())) {
            departmentEntity = departmentFeignClient.searchByCode(userDto.getDeptCode());
            if (departmentEntity == null) {
                return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
            }
            userDto.setDeptId(Long.valueOf(departmentEntity.getId()));
        }

        // Without a logged-in user the page is empty rather than a failure, so callers cannot tell
        // a missing login from no data.
        CurrentUser currentUser = CurrentUser.get();
        if (ObjectUtil.isNull(currentUser) || ObjectUtil.isNull(currentUser.getId())) {
            return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
        }
        String userId = currentUser.getId();
        // The returned list serves as a permission gate only; its contents do not filter the page.
        List<UserEntity> userEntityList = systemFeignClient.selectPoliceByManagerIds(Collections.singletonList(Long.valueOf(userId)));
        if (CollUtil.isEmpty(userEntityList)) {
            return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
        }
        // Runs after the deptCode resolution so includeSubordinate expands from the resolved
        // department.
        enrichDeptIdsByIncludeSubordinate(userDto);
        if (StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police")) {
            // 查询结果
            userPage = userPoliceService.pageList(userDto);
            List<UserVo> users = userPage.getRecords();
            // An empty police page returns here, before department enrichment, keeping the paging
            // totals pageList produced.
            if (CollUtil.isEmpty(users)) {
                return CommonResultPage.success(userPage);
            }

            packageUserDepartment(users);
            // Supervised departments are attached only on the police path; volunteers have no such
            // links.
            packageSuperviseUserDepartment(users);
        }
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            userPage = userVolunteerService.pageList(userDto);
        }
        // userPage is assigned only when type is blank, "police" or "volunteer".
        assert userPage != null;
        if (CollUtil.isEmpty(userPage.getRecords())) {
            return CommonResultPage.success(userPage);
        }

        List<String> deptIds = userPage.getRecords().stream()
                .map(UserVo::getDeptId).map(String::valueOf)
                .distinct()
                .collect(Collectors.toList());

        // Department names and codes are fetched once per distinct id across the page.
        Map<String/*机构id*/, DepartmentEntity> departmentMap = departmentMapByIds(deptIds);
        userPage.getRecords().forEach(userVo -> {
            if (userVo.getDeptId() == null || !departmentMap.containsKey(userVo.getDeptId().toString())) {
                return;
            }
            DepartmentEntity department = departmentMap.get(userVo.getDeptId().toString());
            userVo.setDeptName(department.getDeptName());
            userVo.setDeptCode(department.getDeptCode());
        });
        return CommonResultPage.success(userPage);
    }

    /**
      * 获取警员的分页列表（无鉴权）
      */
    @Override
    public CommonResultPage<UserVo> apiPage(UserDto userDto) {
        // Same flow as page without the current-user and managed-police checks, so it answers
        // callers that have no login context.
        IPage<UserVo> userPage = null;
        DepartmentEntity departmentEntity = null;
        if (ObjectUtil.isNotNull(userDto.getDeptCode())) {
            userDto.setDeptId(0L);
        }
        if ((StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police")) && StrUtil.isNotBlank(userDto.getDeptCode())) {
            departmentEntity = departmentFeignClient.searchByCode(userDto.getDeptCode());
            if (departmentEntity == null) {
                return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
            }
            userDto.setDeptId(Long.valueOf(departmentEntity.getId()));
        }
        // With no deptCode, includeSubordinate expands from whatever deptId the caller sent.
        enrichDeptIdsByIncludeSubordinate(userDto);
        if (StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police")) {
            userPage = userPoliceService.pageList(userDto);
            List<UserVo> users = userPage.getRecords();
            if (CollUtil.isEmpty(users)) {
                return CommonResultPage.success(userPage);
            }

            packageUserDepartment(users);
            packageSuperviseUserDepartment(users);
        }
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            userPage = userVolunteerService.pageList(userDto);
        }
        assert userPage != null;
        if (CollUtil.isEmpty(userPage.getRecords())) {
            return CommonResultPage.success(userPage);
        }

        List<String> deptIds = userPage.getRecords().stream()
                .map(UserVo::getDeptId).map(String::valueOf)
                .distinct()
                .collect(Collectors.toList());

        Map<String/*机构id*/, DepartmentEntity> departmentMap = departmentMapByIds(deptIds);
        userPage.getRecords().forEach(userVo -> {
            if (userVo.getDeptId() == null || !departmentMap.containsKey(userVo.getDeptId().toString())) {
                return;
            }
            DepartmentEntity department = departmentMap.get(userVo.getDeptId().toString());
            userVo.setDeptName(department.getDeptName());
            userVo.setDeptCode(department.getDeptCode());
        });
        return CommonResultPage.success(userPage);
    }

    /**
     * @Description: 用户管理-》人员管理 删除
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<?> delete(UserDto userDto) {
        // Deletes the given ids from the base table and, when police are found, also their police
        // rows and management links, in one transaction whose commit depends on the remote account
        // deletion. Change messages go out asynchronously, and each id's findPoliceManagementId
        // cache entry is evicted.
        CurrentUser currentUser = CurrentUser.get();
        if (ObjectUtil.isNull(currentUser) || ObjectUtil.isNull(currentUser.getId())) {
            return CommonResult.failed("当前账号无权限");
        }
        String userId = currentUser.getId();
        List<UserEntity> userEntityList = systemFeignClient.selectPoliceByManagerIds(Collections.singletonList(Long.valueOf(userId)));
        if (CollUtil.isEmpty(userEntityList)) {
            return CommonResult.failed("当前账号无权限");
        }
        List<String> ids = userDto.getIds();
        // Ids arrive as strings; a non-numeric id throws NumberFormatException here, before any
        // remote call, and the transaction rolls back.
        List<Long> longIds = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        // selectPoliceByIds returns a record only for ids present in both the base and police
        // tables, so volunteer ids yield nothing; it is read before deleting so the messages can
        // still carry police number, id card and department.
        List<UserVo> userVos = selectPoliceByIds(longIds);
        // toMap throws on a repeated key; the records come from primary-key lookups, so each id
        // appears once.
        Map<Long, UserVo> userVoMap = userVos.stream().collect(Collectors.toMap(UserVo::getId, Function.identity()));

        List<String> deptIds = new ArrayList<>();
        userVos.forEach(userVo -> deptIds.add(String.valueOf(userVo.getDeptId())));

        //记录被删除的数据
        DelRecordDto delRecordDto = new DelRecordDto();
        // The deletion record is written through the system service before the local deletes; a
        // later failure rolls back local changes but not this remote record.
        delRecordDto.setIds(longIds);
        delRecordDto.setTableName("t_user");
        delRecordDto.setDescription(userDto.getDescription());
        delRecordDto.setOperateType("1");
        systemFeignClient.saveDelRecord(delRecordDto);

        // Base rows are removed for every requested id, police or not.
        this.removeByIds(longIds);

        // Police rows and management links are removed only when at least one id resolved to a
        // police; an all-volunteer request removes base rows only.
        if (CollUtil.isNotEmpty(userVos)) {
            userPoliceService.removeByIds(longIds);

            LambdaQueryWrapper<UserDepartmentPo> userDepartmentQueryWrapper = Wrappers
                    .lambdaQuery(UserDepartmentPo.class);
            userDepartmentQueryWrapper.in(UserDepartmentPo::getUserId, longIds);
            userDepartmentService.remove(userDepartmentQueryWrapper);
        }

        //查询机构
        Map<String, DepartmentEntity> departmentEntityMap = new HashMap<>();
        // Departments are fetched before the remote account deletion so the async messages can
        // include deptCode.
        if (CollUtil.isNotEmpty(deptIds)) {
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setIds(deptIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentEntity);
            departmentEntityMap = departmentEntityList.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        }

        // A return of 0 from the system service marks the transaction rollback-only instead of
        // throwing, so the method can return a failure result while the local deletes are still
        // undone.
        if (systemFeignClient.deleteUser(longIds) == 0) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return Result.failure("删除失败");
        }
        // Resolved on the calling thread; the evictions below use the string ids, the same form
        // findPoliceManagementId caches under.
        Cache cache = cacheManager.getCache("findPoliceManagementId");
        // Copied to a new local because a lambda may capture only effectively final variables and
        // departmentEntityMap is reassigned above.
        Map<String, DepartmentEntity> finalDepartmentEntityMap = departmentEntityMap;
        executor.execute(() -> {
            try {
                List<String> sendMessageList = new ArrayList<>();
                if (CollUtil.isNotEmpty(userVos)) {
                    ids.forEach(id -> {
                        // Ids that selectPoliceByIds did not return still produce a message, built
                        // from an empty UserVo and department, so once one police is found every
                        // requested id gets a Delete message.
                        UserVo userVo = userVoMap.getOrDefault(Long.valueOf(id), new UserVo());
                        DepartmentEntity department = finalDepartmentEntityMap.getOrDefault(String.valueOf(userVo.getDeptId()), new DepartmentEntity());
                        Map<String, Object> sendInfo = new HashMap<>();
                        sendInfo.put("id", id);
                        sendInfo.put("policeNo", userVo.getPoliceNo());
                        sendInfo.put("idCard", userVo.getIdCard());
                        sendInfo.put("deptCode", department != null ? department.getDeptCode() : null);
                        sendInfo.put("policeLevel", userVo.getPoliceLevel());
                        sendInfo.put("infoType", KafkaInfoTypeEnum.User);
                        sendInfo.put("operationType", OperationTypeEnum.Delete);
                        sendInfo.put("data", userVo);
                        // Each call sleeps pushDataSleepTime when push URLs are set: deleting 3
                        // ids with the default 30000 holds this task about 90 seconds before the
                        // single batched Kafka send.
                        dataPush(sendInfo, currentUser, false);
                        sendMessageList.add(JSON.toJSONString(sendInfo));
                    });
                    if (CollectionUtil.isNotEmpty(sendMessageList)) {
                        kafkaProducer.send(kafkaProducerTopic, sendMessageList);
                    }
                }
            } catch (Exception ex) {
                log.error("用户变更信息发送kafka失败:{}", ex.getMessage());
            }
        });

        // Evictions happen right away on the calling thread, independent of the async messages.
        ids.forEach(id -> {
            assert cache != null;
            cache.evict(id);
        });
        return Result.success("删除成功");
    }

    /**
     * Cached per user id string; unless skips only null, and the collected list is never null, so
     * an empty result is cached too until updateUser, updateUserFeign, updateUserJurisdiction or
     * delete evicts it. Calls from inside this class, such as
     * getJurisdictionPoliceAndDepartmentTree, go through this rather than the Spring proxy, so
     * with proxy-based caching they read the database directly.
     */
    @Override
    @Cacheable(value = "findPoliceManagementId", key = "#p0", unless = "#result == null")
    public List<String> findPoliceManagementId(String userId) {
        List<UserDepartmentPo> list = userDepartmentService.lambdaQuery()
                .eq(UserDepartmentPo::getUserId, Long.valueOf(userId))
                .list();
        return list.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
    }

    /**
     * @Description: 用户管理-》人员管理 模版下载
     */
    @Override
    public void exportTemplate(String type, HttpServletResponse response) {
        // TemplateUtil writes the workbook for the given type to the response; failures are only
        // logged, so the client receives whatever was written before the error.
        try {
            TemplateUtil.createWorkbook(type, response);
        } catch (Exception e) {
            log.error("错误信息：{}", e.getMessage(), e);
        }
    }

    /**
     * Writes an Excel download of police or volunteer records; a type other than those two, or no
     * matching rows, returns without writing a body. Department names and codes come from one
     * fetch of every department rather than per id.
     */
    @Override
    public void exportUser(HttpServletResponse response, UserDto userDto) {
        List<UserVo> userVos = null;

        // Unlike policeList, deptCode is not resolved here, so the filter relies on deptId or
        // deptIds already in the dto.
        if (userDto.isIncludeSubordinate()) {
            enrichDeptIdsByIncludeSubordinate(userDto);
        }

        if (StrUtil.equals(userDto.getType(), "police")) {
            userVos = userPoliceService.policeList(userDto);
        }
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            userVos = userVolunteerService.volunteerList(userDto);
        }

        if (CollUtil.isEmpty(userVos)) {
            return;
        }

        // One allList call serves both the user's own department and the transfer department
        // lookups below.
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

                if (ObjectUtil.isNotNull(user.getDeptId()) && ObjectUtil.isNotNull(departmentMap.get(String.valueOf(user.getDeptId())))) {
                    DepartmentEntity departmentEntity = departmentMap.get(String.valueOf(user.getDeptId()));
                    userPoliceExportEntity.setDeptName(departmentEntity.getDeptName());
                    userPoliceExportEntity.setDeptCode(departmentEntity.getDeptCode());
                }
                // Gender "1" exports as 男 and anything else, null included, as 女; isLogon and
                // isTransfer export 是 only for exactly 1.
                userPoliceExportEntity.setUserGender(StrUtil.equals(user.getUserGender(), "1") ? "男" : "女");
                userPoliceExportEntity.setIsLogon(ObjectUtil.isNull(user.getIsLogon()) ? "否" : ObjectUtil.equals(user.getIsLogon(), 1) ? "是" : "否");
                userPoliceExportEntity.setIsTransfer(ObjectUtil.isNull(user.getIsTransfer()) ? "否" : ObjectUtil.equals(user.getIsTransfer(), 1) ? "是" : "否");

                // The transfer department is looked up in the same all-department map; an unknown
                // id leaves both transfer columns empty.
                if (ObjectUtil.isNotNull(user.getTransferDepartmentId()) && ObjectUtil.isNotNull(departmentMap.get(String.valueOf(user.getTransferDepartmentId())))) {
                    DepartmentEntity departmentEntity = departmentMap.get(String.valueOf(user.getTransferDepartmentId()));
                    userPoliceExportEntity.setTransferDepartmentCode(departmentEntity.getDeptCode());
                    userPoliceExportEntity.setTransferDepartmentName(departmentEntity.getDeptName());
                }

               return userPoliceExportEntity;
            }).collect(Collectors.toList());

            // Only the police sheet is named; importUser picks the row type from the first sheet's
            // name, and any name other than "volunteer" is read as police.
            writeSheet.setSheetName("police");

            // ExcelDownload receives the entity class so its annotations drive the header row,
            // while the styles come from writeSheet.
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

    /**
     * Opens the upload with HSSFWorkbook only to read the first sheet's name, which selects the
     * row template and listener; an IOException there writes a JSON failure to the response and
     * stops. EasyExcel then reads the file again from another getInputStream call.
     */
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
        // The first sheet's name is the only thing taken from this workbook.
        String type = workbook.getSheetName(0);

        ExcelReader build = null;
        try {
            // The condition reduces to "not volunteer": a sheet named "police" or any other name
            // is read with the police template.
            if(StrUtil.equals(type, "police")||!StrUtil.equals(type,"volunteer")){
                PoliceChannelListener policeChannelListener = new PoliceChannelListener();
                build = EasyExcel.read(file.getInputStream(), UserPoliceTemplateEntity.class, policeChannelListener).build();
            }
            if(StrUtil.equals(type,"volunteer")){
                VolunteerChannelListener volunteerChannelListener = new VolunteerChannelListener();
                build = EasyExcel.read(file.getInputStream(), UserVolunteerTemplateEntity.class, volunteerChannelListener).build();
            }
            // Only sheet 0 is read; what happens to each parsed row is decided by the listener
            // passed above.
            ReadSheet readSheet = EasyExcel.readSheet(0).build();
            build.read(readSheet);
        } catch (IOException e) {
            log.error("错误信息:{}", e.getMessage(), e);
            ServletUtil.write(response, JSONUtil.toJsonStr(Result.failure("文件上传失败")), MediaType.APPLICATION_JSON_VALUE);
        } finally {
            // finish releases the reader's resources on success and on failure; build stays null
            // when reader construction threw before assignment.
            if (build != null) {
                build.finish();
            }
        }
    }

    @Override
    public Boolean insertBatchUser(List<UserDto> insertList, String userType) {
        // Each dto is copied field by field; ids are generated on saveBatch and written back into
        // these objects.
        List<UserPo> userPos = insertList.stream().map(userDto -> BeanUtil.copyProperties(userDto, UserPo.class)).collect(Collectors.toList());
        this.saveBatch(userPos);
        if (StrUtil.equals(userType, "police")) {

            Map<String,UserDto> userDtoMap = new HashMap <>();
            // Keyed by police number so the async task can find each dto again from its police
            // row; dtos sharing a police number collapse to the last one.
            insertList.forEach(userDto->{userDtoMap.put(userDto.getPoliceNo(),userDto);});

            List<UserPolicePo> userPolices = insertList.stream().map(userDto -> BeanUtil.copyProperties(userDto, UserPolicePo.class)).collect(Collectors.toList());
            userPoliceService.saveBatch(userPolices);


            // CurrentUser is captured on the calling thread for the push log, as in create.
            CurrentUser currentUser = CurrentUser.get();
            executor.execute(() ->{
                try {
                    // The task waits 2 seconds before building messages; dataPush gets isBatch
                    // true so it adds no per-record pushDataSleepTime, and all messages go out in
                    // one Kafka send call.
                    Thread.sleep(2000);
                    List<String> sendMessageList = new ArrayList<>();
                    userPolices.forEach(userPolicePo -> {
                        UserDto userDto = userDtoMap.getOrDefault(userPolicePo.getPoliceNo(), new UserDto());

                        Map<String,Object> sendInfo = new HashMap<>();
                        sendInfo.put("id",userPolicePo.getId());
                        sendInfo.put("policeNo",userDto.getPoliceNo());
                        sendInfo.put("deptCode",userDto.getDeptCode());
                        sendInfo.put("policeLevel",userDto.getPoliceLevel());
                        sendInfo.put("infoType", KafkaInfoTypeEnum.User);
                        sendInfo.put("operationType", OperationTypeEnum.Add);
                        // The dto is given the police row's id before being serialized as data, so
                        // consumers see the stored id.
                        userDto.setId(userPolicePo.getId());
                        sendInfo.put("data",userDto);
                        sendInfo.put("idCard",userDto.getIdCard());
                        sendMessageList.add(JSON.toJSONString(sendInfo));

                        this.dataPush(sendInfo,currentUser,true);

                    });

                    if(CollectionUtil.isNotEmpty(sendMessageList)){
                        kafkaProducer.send(kafkaProducerTopic, sendMessageList);
                    }
                }catch (Exception e){
                    log.error("用户变更信息发送kafka失败:{}",e.getMessage());
                }

            });

            // Each police gets a single management link to its own deptId, built from userPos
            // because those carry the generated ids.
            List<UserDepartmentPo> userDepartmentPoList = userPos.stream().map(po -> {
                UserDepartmentPo userDepartmentPo = new UserDepartmentPo();
                userDepartmentPo.setUserId(po.getId());
                userDepartmentPo.setDepartmentId(po.getDeptId());
                return userDepartmentPo;
            }).collect(Collectors.toList());
            this.userDepartmentService.saveBatch(userDepartmentPoList);
        }
        // Volunteer rows are saved without department links or messages.
        if (StrUtil.equals(userType, "volunteer")) {
            List<UserVolunteerPo> userVolunteers = insertList.stream().map(userDto -> BeanUtil.copyProperties(userDto, UserVolunteerPo.class)).collect(Collectors.toList());
            userVolunteerService.saveBatch(userVolunteers);
        }
        return true;
    }

    /**
     * 查询管辖区域
     */
    @Override
    public List<String> getUserManagementDepartmentCodes(Long id) {
        // Returns distinct department codes for the user's management links as expanded by
        // childListByIds; a user with no links sends an empty id list to that call.
        List<UserDepartmentPo> list = userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, id).list();
        List<String> departmentIds = list.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setIds(departmentIds);
        List<DepartmentEntity> departmentEntities = departmentFeignClient.childListByIds(departmentEntity);
        // distinct removes codes that appear under more than one linked department.
        return departmentEntities.stream().map(DepartmentEntity::getDeptCode).distinct().collect(Collectors.toList());
    }


    /**
     * Pages base users against the user ids the system service lists for one role: isPossess 1
     * keeps those ids, any other value excludes them. If the role has no users, isPossess 1
     * returns an empty page at once, while the exclusion case applies no id filter and pages every
     * user that matches search.
     */
    @Override
    public CommonResultPage<UserPo> page4Role(UserDto userDto) {
        List<Long> userIds = systemFeignClient.userListByRoleIds(Collections.singletonList(userDto.getRoleId()));
        userDto.setUserRoleIds(userIds);
        LambdaQueryWrapper<UserPo> userPoLambdaQueryWrapper = Wrappers.lambdaQuery(UserPo.class);
        // The search condition is wrapped in and(...) so its or() stays inside parentheses and
        // does not loosen the id filter added after it.
        userPoLambdaQueryWrapper.and(StrUtil.isNotBlank(userDto.getSearch()), wrapper -> wrapper.like(UserPo::getFullName, userDto.getSearch()).or().like(UserPo::getIdCard, userDto.getSearch()));
        if (CollUtil.isNotEmpty(userDto.getUserRoleIds())) {
            if (ObjectUtil.equals(userDto.getIsPossess(), 1)) {
                userPoLambdaQueryWrapper.in(UserPo::getId, userDto.getUserRoleIds());
            } else {
                userPoLambdaQueryWrapper.notIn(UserPo::getId, userDto.getUserRoleIds());
            }
        } else {
            if (ObjectUtil.equals(userDto.getIsPossess(), 1)) {
                // 角色下不存在用户, 条件为查找拥有的用户时, 返回空结果
                Page<UserPo> userPoPage = new Page<>(userDto.getPageIndex(), userDto.getPageSize());
                userPoPage.setRecords(new ArrayList<>());
                return CommonResultPage.success(userPoPage);
            }
        }

        // PageQuery.requestPage builds the page from the dto's paging fields; the wrapper carries
        // search and role conditions.
        return CommonResultPage.success(page(PageQuery.requestPage(userDto), userPoLambdaQueryWrapper));
    }

    /**
     * 查询警员管辖区域
     */
    @Override
    public List<DepartmentEntity> queryJurisdictionalArea(String idCard) {
        // Resolves the police by id card and expands their management departments through
        // childListByIds; an unknown id card or a police without management links returns empty
        // before any department call.
        UserDto userDto = userPoliceService.findPoliceByIdCard(idCard);
        if (userDto == null) return Collections.emptyList();
        List<UserDepartmentPo> userDepartmentList = userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, userDto.getId()).list();
        if(CollUtil.isEmpty(userDepartmentList))return Collections.emptyList();
        List<String> departmentIds = userDepartmentList.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setIds(departmentIds);
        List<DepartmentEntity> departmentEntities = departmentFeignClient.childListByIds(departmentEntity);
        departmentEntities.forEach(data ->{
            // alias and code are filled from deptAlias and deptCode so callers reading either pair
            // of fields get values.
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
        // Turns role ids into base users through the ids the system service lists, then fills
        // department name, code, alias and depth by joining against every department; ids with no
        // base row are dropped by listByIds.
        List<Long>  longs = systemFeignClient.userListByRoleIds(userRoleIds);
        if(CollUtil.isEmpty(longs))return Collections.emptyList();
        List<UserPo>  userPos = this.listByIds(longs);
        if(CollUtil.isEmpty(userPos))return Collections.emptyList();
        List<String> ids = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setIds(ids);
        List<DepartmentEntity> departmentEntities =  departmentFeignClient.allList();
        Map<String, DepartmentEntity> departmentMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));

        // userName mirrors fullName on each record; department fields stay empty when the user has
        // no deptId or the department is unknown.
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


    /**
     * Returns the parent of the user's department, or the department itself when its parentCode is
     * "0". Example: parentCode "0" returns the department as is; parentCode P returns what
     * selectDepartmentByCode gives for P, which may be null.
     */
    @Override
    public DepartmentEntity getPoliceBelongSuperiorDepartment(String policeId) {
       UserPo user  = this.getById(Long.valueOf(policeId));
       if(user==null)return null;
       DepartmentEntity departmentEntity  = departmentFeignClient.searchById(user.getDeptId().toString());
       if(departmentEntity!=null&&!StrUtil.equals(departmentEntity.getParentCode(),"0")){
           departmentEntity = departmentFeignClient.selectDepartmentByCode(departmentEntity.getParentCode());
       }

        return departmentEntity;
    }

    /**
     * Returns null for an unknown user; otherwise the department service's answer for the user's
     * deptId, which may also be null.
     */
    @Override
    public DepartmentEntity getPoliceBelongDepartment(String policeId) {
        UserPo user  = this.getById(Long.valueOf(policeId));
        if(user==null)return null;
       return departmentFeignClient.searchById(user.getDeptId().toString());
    }

    /**
     * Passes the user's own department code to getDepartmentListByParentDepartment; an unknown
     * user or department returns empty.
     */
    @Override
    public List<DepartmentEntity> getDepartmentListByPoliceBelongSuperiorDepartment(String policeId) {
        UserPo user  = this.getById(Long.valueOf(policeId));
        if(user==null)return Collections.emptyList();
        DepartmentEntity departmentEntity  = departmentFeignClient.searchById(user.getDeptId().toString());
        if(departmentEntity==null)return Collections.emptyList();
        return departmentFeignClient.getDepartmentListByParentDepartment(departmentEntity.getDeptCode());
    }

    /**
     * For each supervisor entry, walks up from initiatorDeptCode through
     * recursionSuperiorDepartmentDedicatedWorkflow and asks the mapper for users holding
     * supervisorJobCode in those departments. Both map keys must be present, since toString is
     * called on their values. Results of the entries are concatenated without deduplication, so a
     * user matching two entries appears twice.
     */
    @Override
    public List<UserDto> getUserListBySupervisorJobAndLevel(UserDto userDto) {
        // 获取上级机构的数据
        List<Map<String, Object>> supervisorInfos = userDto.getSupervisorInfos();
        // 获取最终用户数据
        List<UserDto> resultData = new ArrayList<>();
        for (Map<String, Object> data: supervisorInfos) {
            List<DepartmentEntity> departmentEntities = departmentFeignClient.recursionSuperiorDepartmentDedicatedWorkflow(data.get("initiatorDeptCode").toString());
            // Keyed by department id string so each returned user's departmentId can be looked up
            // after toString.
            Map<String, DepartmentEntity> collect = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
            List<Long> deptIds = departmentEntities.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
            UserDto requestDto = new UserDto();
            requestDto.setDeptIds(deptIds);
            requestDto.setSupervisorJobCode(data.get("supervisorJobCode").toString());
            List<UserDto> users = userMapper.getUserListBySupervisorJobAndLevel(requestDto);
            users.forEach(user -> {
                // userName mirrors fullName even when the department is not in the walked set;
                // only the department fields are skipped then.
                DepartmentEntity departmentEntity = collect.get(user.getDepartmentId().toString());
                user.setUserName(user.getFullName());
                if (departmentEntity == null) {
                    return;
                }
                user.setDeptCode(departmentEntity.getDeptCode());
                user.setDeptAliasName(departmentEntity.getDeptAlias());
                user.setDeptName(departmentEntity.getDeptName());
                user.setDepth(departmentEntity.getDepth());
            });
            resultData.addAll(users);
        }
        return resultData;
    }

    /**
     * 接处警人员录入接口
     *
     * @param userDto 用户信息dto
     * @return 用户id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long createPolice(UserDto userDto) {
        // Returns 0 when verify fails, so callers must read 0 as failure, not as an id. verify
        // rejects an existing police number unless it belongs to the dto's own id, so the early
        // return of an existing id is reached when the dto already carries that police's id. New
        // police get isLogon 1 stored, but no login account is created here.
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            return 0L;
        } else {
            // 账号已存在直接返回id
            UserPolicePo userPolice = userPoliceService.lambdaQuery().eq(UserPolicePo::getPoliceNo, userDto.getPoliceNo()).one();
            if (userPolice != null) {
                return userPolice.getId();
            }
            // 创建用户
            UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
            userPo.setType("police");
            userPo.setIsLogon(1);
            save(userPo);
            // Management defaults to the user's own department, replacing any list in the dto;
            // supervision defaults to it only when deptIds is empty, otherwise the dto's
            // chargeDepartmentIds are kept.
            userDto.setManagementDepartmentIds(Collections.singletonList(userPo.getDeptId().toString()));
            if (CollUtil.isEmpty(userDto.getDeptIds())) {
                userDto.setChargeDepartmentIds(Collections.singletonList(userPo.getDeptId().toString()));
            }
            this.savePolice(userDto, userPo.getId());
            return userPo.getId();
        }
    }

    /**
     * For each role code: resolve the role, its system users, their bound police ids, then base
     * and police rows, and emit one UserVo per police tagged with that role. A police in two
     * requested roles appears twice, once per RoleVo. Unknown roles, roles without users and users
     * without bound police are skipped.
     */
    @Override
    public List<UserVo> findPoliceByIdRoleCodes(UserDto userDto) {
        List<String> roleCodes = userDto.getRoleCodes();
        List<String> deptCodes = userDto.getDeptCodes();
        List<Long> deptIds = null;
        // When deptCodes is given but none resolve, deptIds ends empty and the department filter
        // below is not applied, so every police of the role is returned.
        if (CollUtil.isNotEmpty(deptCodes)) {
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setCodes(deptCodes);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByCodes(departmentEntity);
            deptIds = departmentEntityList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        }
        List<UserVo> result = new ArrayList<>();
        for (String roleCode : roleCodes) {
            RoleEntity roleEntity = systemFeignClient.findRoleByCode(roleCode);
            if (ObjectUtil.isNull(roleEntity)) {
                continue;
            }
            // 构造角色信息
            RoleVo roleVo = new RoleVo();
            roleVo.setRoleCode(roleEntity.getCode());
            roleVo.setRoleName(roleEntity.getName());
            // 查询角色用户
            List<Long> ids = systemFeignClient.userListByRoleId(Long.valueOf(roleEntity.getId()));
            if (CollUtil.isEmpty(ids)) {
                continue;
            }
            // 查询用户信息
            ManageUserDto manageUserDto = new ManageUserDto();
            List<String> strIds = ids.stream().map(String::valueOf).collect(Collectors.toList());
            manageUserDto.setIds(strIds);
            List<UserEntity> managerUsers = systemFeignClient.selectPoliceByManagerIdsPost(manageUserDto);
            // PoliceStrengthResourceId on the system user is the police id, the same value the
            // base and police tables use as primary key, as createAccount sets it.
            List<Long> policeIds = managerUsers.stream().map(UserEntity::getPoliceStrengthResourceId).collect(Collectors.toList());
            if (CollUtil.isEmpty(policeIds)) {
                continue;
            }
            List<UserPo> userPos = this.listByIds(policeIds);
            List<UserPolicePo> userPolicePos = userPoliceService.listByIds(policeIds);
            Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
            List<String> departmentIds = new ArrayList<>();
            //部门ids
            for (UserPo userPo : userPos) {
                departmentIds.add(String.valueOf(userPo.getDeptId()));
            }
            for (UserPolicePo userPolicePo : userPolicePos) {
                policePoMap.put(userPolicePo.getId(), userPolicePo);
            }
            //根据部门ids查询部门详情
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setIds(departmentIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentEntity);
            Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
            for (DepartmentEntity department : departmentEntityList) {
                departmentEntityMap.put(Long.valueOf(department.getId()), department);
            }
            for (UserPolicePo userPolicePo : userPolicePos) {
                policePoMap.put(userPolicePo.getId(), userPolicePo);
            }
            for (UserPo user : userPos) {
                // deptIds holds Long values and getDeptId returns Long, so contains compares by
                // value.
                if (CollUtil.isNotEmpty(deptIds) && !deptIds.contains(user.getDeptId())) {
                    continue;
                }
                UserPolicePo userPolicePo = policePoMap.get(user.getId());
                UserVo userVo = BeanUtil.copyProperties(user, UserVo.class);
                // Police fields are copied over base fields, so a same-named property on the
                // police row wins.
                BeanUtil.copyProperties(userPolicePo, userVo);
                if (ObjectUtil.isNotNull(departmentEntityMap.get(userVo.getDeptId()))) {
                    DepartmentEntity department = departmentEntityMap.get(userVo.getDeptId());
                    //部门名称、编码
                    userVo.setDeptName(department.getDeptName());
                    userVo.setDeptCode(department.getDeptCode());
                }
                //角色信息
                userVo.setRoleVo(roleVo);
                // Every record of one role shares the same RoleVo instance.
                result.add(userVo);
            }
        }
        return result;
    }

    /**
     * Looks up police rows by number, then their base rows, department name and code, and login
     * id. Order follows listByIds rather than policeNumbers, and numbers with no police row are
     * absent from the result.
     */
    @Override
    public List<UserVo> findPoliceByPoliceNumber(List<String> policeNumbers) {
        if (CollUtil.isEmpty(policeNumbers)) {
            return Collections.emptyList();
        }
        // 查询警员信息
        List<UserPolicePo> list = userPoliceService.lambdaQuery().in(UserPolicePo::getPoliceNo, policeNumbers).list();
        if (CollUtil.isEmpty(list)) {
            return Collections.emptyList();
        }
        // toMap throws IllegalStateException on a repeated key; ids here are primary keys, so each
        // appears once.
        Map<Long, UserPolicePo> policeMap = list.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        // 查询用户
        List<Long> ids = list.stream().map(UserPolicePo::getId).collect(Collectors.toList());
        // Read before the base query so loginId can be set per record below; it may be a fresh
        // remote build when the static map is empty.
        Map<Long, Long> userLoginIdAndPoliceIdMap = this.getUserLoginIdAndPoliceIdMap();
        List<UserPo> userPos = this.listByIds(ids);
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        if (CollUtil.isNotEmpty(userPos)) {
            List<String> deptIds = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).distinct().collect(Collectors.toList());
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setIds(deptIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentEntity);
            for (DepartmentEntity department : departmentEntityList) {
                departmentEntityMap.put(Long.valueOf(department.getId()), department);
            }
        }
        return userPos.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            UserPolicePo userPolicePo = policeMap.get(po.getId());
            BeanUtil.copyProperties(userPolicePo, userVo);
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
            // The map is keyed by Long and getDeptId returns Long, so the lookup matches by value;
            // users with a null deptId get no department fields.
            if (departmentEntityMap.containsKey(userVo.getDeptId())) {
                DepartmentEntity department = departmentEntityMap.get(userVo.getDeptId());
                userVo.setDeptName(department.getDeptName());
                userVo.setDeptCode(department.getDeptCode());
            }
            return userVo;
        }).collect(Collectors.toList());
    }

    /**
     * Builds one level of the address book. With search text it returns matching police, each with
     * its department chain up to the top. Without it, it returns the users directly in the
     * selected department plus that department's child departments, each with a head count over
     * its whole subtree. With no selection it picks the single top-level department when there is
     * exactly one, otherwise it lists the roots with no users.
     */
    @Override
    public AddressBookVo getAddressBooks(AddressBookDto dto) {
        log.info("通讯录接口请求参数:" + JSON.toJSONString(dto));
        Long startMill = System.currentTimeMillis();
        log.info("通讯录接口搜索起始毫秒值：" + startMill);
        AddressBookVo addressBookVo = new AddressBookVo();
        // 查询所有机构
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();
        // Both maps need unique keys: toMap throws IllegalStateException when two departments
        // share an id or a deptCode.
        Map<String, DepartmentEntity> departmentEntityToIdKeyMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        Map<String, DepartmentEntity> departmentEntityToCodeKeyMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getDeptCode, Function.identity()));
        if (StrUtil.isNotBlank(dto.getSearch())) {
            UserDto userDto = new UserDto();
            userDto.setSearch(dto.getSearch());
            // Search matching is decided by joinSearch; results are not deduplicated here, unlike
            // getAddressBooksBySearch.
            List<UserVo> userVos = userPoliceService.joinSearch(userDto);
            List<AddressBookUserVo> users = userVos.stream().map(vo -> {
                AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                addressBookUserVo.setDepartmentList(this.recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                return addressBookUserVo;
            }).collect(Collectors.toList());
            addressBookVo.setUsers(users);
            Long endMill = System.currentTimeMillis();
            log.info("通讯录接口搜索结束毫秒值：" + endMill);
            log.info("通讯录接口搜索耗时：" + (endMill - startMill));
            return addressBookVo;
        }
        // Every base row is loaded, volunteers included, and merged with its police row when one
        // exists.
        List<UserPo> user = this.list();
        Map<Long, UserPolicePo> policePoMap = userPoliceService.list().stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        List<UserVo> userVos = user.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            UserPolicePo userPolicePo = policePoMap.get(userVo.getId());
            BeanUtil.copyProperties(userPolicePo, userVo);
            return userVo;
        }).collect(Collectors.toList());
        // Users without a department are left out of both the user listings and the counts.
        Map<Long, List<UserVo>> userGroup = userVos.stream().filter(vo -> vo.getDeptId() != null).collect(Collectors.groupingBy(UserVo::getDeptId));
        List<AddressBookUserVo> users = null;
        log.info("查询警员耗时：" + (System.currentTimeMillis() - startMill));
        String code = "";
        // departmentId 0 is treated the same as no selection.
        if (ObjectUtil.isNull(dto.getDepartmentId()) || ObjectUtil.equals(dto.getDepartmentId(), 0L)) {
            List<DepartmentEntity> firstLevel = departmentEntities.stream().filter(departmentEntity -> StrUtil.equals(departmentEntity.getParentCode(), "0")).collect(Collectors.toList());
            // A single top-level department is selected automatically, and its deptCode becomes
            // the parent code for the child listing below.
            if (firstLevel.size() == 1) {
                dto.setDepartmentId(Long.valueOf(firstLevel.get(0).getId()));
                users = userGroup.get(dto.getDepartmentId()) == null ? new ArrayList<>() : userGroup.get(dto.getDepartmentId()).stream().map(vo -> {
                    AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                    addressBookUserVo.setDepartmentList(this.recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                    return addressBookUserVo;
                }).collect(Collectors.toList());
                code = firstLevel.get(0).getDeptCode();
            } else {
                // With zero or several top-level departments, the roots themselves (parentCode
                // "0") become the listed children and users stays null.
                code = "0";
            }
            log.info("计算警员机构耗时1：" + (System.currentTimeMillis() - startMill));
        } else {
            // An unknown departmentId returns the empty result built so far.
            DepartmentEntity entity = departmentEntityToIdKeyMap.get(dto.getDepartmentId().toString());
            if (entity == null) {
                Long endMill = System.currentTimeMillis();
                log.info("通讯录接口搜索结束毫秒值：" + endMill);
                log.info("通讯录接口搜索耗时：" + (endMill - startMill));
                return addressBookVo;
            }
            code = entity.getDeptCode();
            users = userGroup.get(dto.getDepartmentId()) == null ? new ArrayList<>() : userGroup.get(dto.getDepartmentId()).stream().map(vo -> {
                AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                addressBookUserVo.setDepartmentList(this.recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                return addressBookUserVo;
            }).collect(Collectors.toList());
            log.info("计算警员机构耗时2：" + (System.currentTimeMillis() - startMill));
        }
        addressBookVo.setUsers(users);
        // Departments are grouped by parentCode to find the direct children of code; for each
        // child, recursivelyDepartmentIds gives its descendants and the child's own id is added.
        // Example: child A with descendants B and C holding 2, 3 and 0 users counts 5.
        Map<String, List<DepartmentEntity>> codeGroup = departmentEntities.stream().collect(Collectors.groupingBy(DepartmentEntity::getParentCode));
        List<DepartmentEntity> children = codeGroup.get(code);
        List<AddressBookDepartmentVo> departmentVos = children == null ? new ArrayList<>() : children.stream().map(child -> {
            AddressBookDepartmentVo vo = new AddressBookDepartmentVo();
            vo.setId(Long.valueOf(child.getId()));
            vo.setName(child.getDeptName());
            vo.setCode(child.getDeptCode());
            List<Long> ids = this.recursivelyDepartmentIds(departmentEntities, child.getDeptCode());
            ids.add(Long.valueOf(child.getId()));
            int count = 0;
            for (Long id : ids) {
                if (userGroup.get(id) != null) {
                    count = count + userGroup.get(id).size();
                }
            }
            vo.setCount(count);
            return vo;
        }).collect(Collectors.toList());
        addressBookVo.setDepartments(departmentVos);
        Long endMill = System.currentTimeMillis();
        log.info("通讯录接口搜索结束毫秒值：" + endMill);
        log.info("通讯录接口搜索耗时：" + (endMill - startMill));
        return addressBookVo;
    }

    /**
     * Returns police only: ids must exist in both the base and the police table, and an empty
     * result from either query ends in an empty list. The department name prefers the alias when
     * it is non-blank, unlike many other lookups here that use deptName; loginId comes from the
     * cached map.
     */
    @Override
    public List<UserVo> selectPoliceByIds(List<Long> ids) {
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        List<UserPo> userPos = this.listByIds(ids);
        if (CollUtil.isEmpty(userPos)) {
            return Collections.emptyList();
        }
        List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);
        if (CollUtil.isEmpty(userPolicePos)) {
            return Collections.emptyList();
        }
        // toMap throws on a repeated key; ids come from primary-key lookups, so each appears once.
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        List<String> departmentIds = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setIds(departmentIds);
        // 查询机构信息
        List<DepartmentEntity> departmentEntities = departmentFeignClient.listByIds(departmentEntity);
        Map<String, DepartmentEntity> departmentMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        //查询userId和loginId
        Map<Long, Long> userLoginIdAndPoliceIdMap = this.getUserLoginIdAndPoliceIdMap();
        return userPos.stream().map(po -> {
            UserPolicePo userPolicePo = policePoMap.get(po.getId());
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            BeanUtil.copyProperties(userPolicePo, userVo);
            // po.getDeptId() is dereferenced directly, so every base row reaching here needs a
            // deptId.
            DepartmentEntity department = departmentMap.get(po.getDeptId().toString());
            if (ObjectUtil.isNotNull(department)) {
                // 机构信息存放到用户信息中
                userVo.setDeptCode(department.getDeptCode());
                if (StrUtil.isNotBlank(department.getAlias())) {
                    userVo.setDeptName(department.getAlias());
                } else {
                    userVo.setDeptName(department.getDeptName());
                }
            }
            // loginId stays null for police without a login account in the cached map.
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
            return userVo;
        }).collect(Collectors.toList());
    }

    /**
     * Users directly in one department, not its children, with police fields merged; the base
     * query has no type filter, so volunteers in that department are included.
     */
    @Override
    public List<UserVo> findPoliceByDepartmentId(Long departmentId) {
        List<UserPo> userPos = this.lambdaQuery().eq(UserPo::getDeptId, departmentId).list();
        if (CollUtil.isEmpty(userPos)) {
            return Collections.emptyList();
        }
        List<Long> ids = userPos.stream().map(UserPo::getId).collect(Collectors.toList());
        // 查询警员信息
        List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        return userPos.stream().map(po -> {
            UserPolicePo userPolicePo = policePoMap.get(po.getId());
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            BeanUtil.copyProperties(userPolicePo, userVo);
            return userVo;
        }).collect(Collectors.toList());
    }


    /**
     * 查询管辖民警及部门
     *
     * @param policeId 警员id
     * @return 返回管辖组织机构树
     */
    @Override
    public List<JurisdictionPoliceAndDepartmentVo> getJurisdictionPoliceAndDepartmentTree(String policeId) {

        // 查询管理部门id
        List<String> managementDepartmentIds = findPoliceManagementId(policeId);
        // Management department ids come from findPoliceManagementId called on this, bypassing its
        // cache proxy. childListByIds expands them, and each resulting department becomes one
        // entry of the returned flat list with its users attached, without nesting.
        DepartmentEntity departmentEntity = new DepartmentEntity(managementDepartmentIds);
        List<DepartmentEntity> departmentEntityList = departmentFeignClient.childListByIds(departmentEntity);
        List<JurisdictionPoliceAndDepartmentVo> collect = departmentEntityList
                .stream()
                .map(entity -> BeanUtil.copyProperties(entity, JurisdictionPoliceAndDepartmentVo.class))
                .collect(Collectors.toList());

        // Department ids are converted to Long to match UserPo.deptId in the IN query.
        List<Long> departmentIds = departmentEntityList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());

        List<UserPo> user = lambdaQuery().in(UserPo::getDeptId, departmentIds).list();
        List<Long> ids = user.stream().map(UserPo::getId).collect(Collectors.toList());
        List<UserPolicePo> userPolicePos = new ArrayList<>();
        // Police rows are fetched in chunks of 500 ids to keep each IN list bounded, and the
        // chunks are appended in order.
        CollUtil.split(ids, 500).forEach(split -> userPolicePos.addAll(userPoliceService.listByIds(split)));
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

        List<UserVo> userVos = user.stream().map(po -> {
            UserPolicePo userPolicePo = policePoMap.get(po.getId());
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            BeanUtil.copyProperties(userPolicePo, userVo);
            return userVo;
        }).collect(Collectors.toList());

        // Every user here was selected by dept_id IN, so no deptId is null and groupingBy meets no
        // null key.
        Map<Long, List<UserVo>> group = userVos.stream().collect(Collectors.groupingBy(UserVo::getDeptId));

        collect.forEach(depart -> {
            Long key = Long.valueOf(depart.getId());
            // Departments without users keep users unset rather than an empty list.
            if (!group.containsKey(key)) return;
            depart.setUsers(group.get(key));
        });
        return collect;
    }

    /**
     * 查询警员信息
     *
     * @param search 支持警员姓名或是警员编号模糊查询
     * @return 返回匹配到的警员列表信息
     */
    @Override
    public List<UserVo> findPoliceByNameOrPoliceNo(String search) {

        // Collects police matching by name, restricted to type police, and separately by police
        // number, then merges police fields. The number match loads base rows by id with no type
        // check.
        List<UserPo> list = lambdaQuery()
                .eq(UserPo::getType, "police")
                .like(UserPo::getFullName, search)
                .list();

        List<Long> ids = list.stream().map(UserPo::getId).collect(Collectors.toList());

        //根据警员编号查询
        List<UserPolicePo> userPolicePos = userPoliceService.lambdaQuery().like(UserPolicePo::getPoliceNo, search).list();
        if (CollUtil.isNotEmpty(userPolicePos)) {
            List<Long> collect = userPolicePos.stream().map(UserPolicePo::getId).collect(Collectors.toList());
            // Base rows for the number matches are loaded 500 ids at a time and appended to the
            // name matches; a person matching both ways is appended again.
            CollUtil.split(collect, 500).forEach(split -> list.addAll(listByIds(split)));
            ids.addAll(collect);
        }

        // Empty only when neither the name nor the number search found anything.
        if (CollUtil.isEmpty(list)) return Collections.emptyList();

        // Police detail rows are matched against the ids found by name and by police number.
        Map<Long, UserPolicePo> map = userPoliceService.list().stream().filter(userPolicePo -> ids.contains(userPolicePo.getId())).collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

        return list.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            BeanUtil.copyProperties(map.get(po.getId()), userVo);
            return userVo;
        }).collect(Collectors.toList());
    }

    /**
     * Returns the shared static map when it has entries. Otherwise it builds a fresh map from the
     * system service on each call without storing it, so until refreshLoginIdAndPoliceIdMap fills
     * the static map every caller pays one remote call. Keys are police ids and values login ids;
     * accounts bound to police id 1 are left out.
     */
    @Override
    public Map<Long, Long> getUserLoginIdAndPoliceIdMap() {
        if (CollUtil.isNotEmpty(policeIdAndLoginIdMap)) return policeIdAndLoginIdMap;
        List<UserEntity> loginUsers = systemFeignClient.allLoginUser()
                .stream()
                .filter(entity -> ObjectUtil.notEqual(entity.getPoliceStrengthResourceId(), 1L))
                .collect(Collectors.toList());
        // When two accounts bind the same police id, the later one in the list wins.
        Map<Long, Long> loginUserMap = new HashMap<>();
        if (CollUtil.isNotEmpty(loginUsers)) {
            for (UserEntity userEntity : loginUsers) {
                loginUserMap.put(userEntity.getPoliceStrengthResourceId(), userEntity.getId());
            }
        }
        return loginUserMap;
    }

    /**
     * 刷新policeId:loginId map
     */
    @Scheduled(cron = "0 0/1 * * * ?")
    public Map<Long, Long> refreshLoginIdAndPoliceIdMap() {
        // Runs at second 0 of every minute and is also called directly when a caller finds the
        // maps empty or missing an id. Both maps come from one remote snapshot. Example: accounts
        // 10 then 11 both bound to police 7 give {7=11} in the police map but {10=7, 11=7} in the
        // login map.
        List<UserEntity> loginUsers = systemFeignClient.allLoginUser()
                .stream()
                .filter(entity -> ObjectUtil.notEqual(entity.getPoliceStrengthResourceId(), 1L))
                .collect(Collectors.toList());
        // Both maps are built anew and then swapped in, so readers never see a half-filled map and
        // accounts that were deleted or bound to another officer drop out.
        Map<Long, Long> policeIdAndLoginIds = new HashMap<>();
        Map<Long, Long> loginIdAndPoliceIds = new HashMap<>();
        if (CollUtil.isNotEmpty(loginUsers)) {
            for (UserEntity userEntity : loginUsers) {
                policeIdAndLoginIds.put(userEntity.getPoliceStrengthResourceId(), userEntity.getId());
                loginIdAndPoliceIds.put(userEntity.getId(), userEntity.getPoliceStrengthResourceId());
            }
        }
        // The fields are volatile, so other threads see each new reference as soon as it is
        // assigned.
        policeIdAndLoginIdMap = policeIdAndLoginIds;
        loginIdAndPoliceIdMap = loginIdAndPoliceIds;
        log.info("刷新全局policeIdAndLoginIdMap时间:" + LocalDateTime.now());
        return policeIdAndLoginIdMap;
    }

    /**
     * Only ids already present in policeIdAndLoginIdMap are queried, read through
     * getUserLoginIdAndPoliceIdMap so that a fresh start, where this job may run before
     * refreshLoginIdAndPoliceIdMap in the same minute, does not query an empty IN list. The
     * cached list is replaced only when the new result is non-empty, so an empty refresh keeps
     * the previous list.
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    public void refreshLoginPoliceListMap() {
        List<Long> policeIds = new ArrayList<>();
        Map<Long, Long> userLoginIdAndPoliceIdMap = getUserLoginIdAndPoliceIdMap();
        // The keys of policeIdAndLoginIdMap are police ids, which match UserPo ids.
        userLoginIdAndPoliceIdMap.forEach((key, value) -> {
            policeIds.add(key);
        });
        LambdaQueryWrapper<UserPo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(UserPo::getId, policeIds);
        List<UserPo> list = this.list(queryWrapper);
        // Every police row is loaded and indexed by id rather than queried by the ids above.
        List<UserPolicePo> policePos = userPoliceService.list();
        Map<Long, UserPolicePo> userPolicePoHashMap = new HashMap<>();
        for (UserPolicePo policePo : policePos) {
            userPolicePoHashMap.put(policePo.getId(), policePo);
        }
        // Every department is loaded once and indexed by Long id so getDeptId can be used directly
        // as the key.
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        for (DepartmentEntity department : departmentEntities) {
            departmentEntityMap.put(Long.valueOf(department.getId()), department);
        }
        List<UserVo> userVoList = list.stream().map(userPo -> {
            UserVo userVo = new UserVo();
            userVo.setPoliceId(userPo.getId());
            userVo.setFullName(userPo.getFullName());
            // In this cached list, id holds the login id and policeId the police id, the reverse
            // of the records other lookups return.
            userVo.setId(userLoginIdAndPoliceIdMap.get(userPo.getId()));
            userVo.setDeptId(userPo.getDeptId());
            userVo.setLoginAccount(userPo.getLoginAccount());
            userVo.setLoginPassword(userPo.getLoginPassword());
            userVo.setUserContact(userPo.getUserContact());
            userVo.setUserGender(userPo.getUserGender());
            if (departmentEntityMap.containsKey(userPo.getDeptId())) {
                DepartmentEntity department = departmentEntityMap.get(userPo.getDeptId());
                userVo.setDeptName(department.getDeptName());
                userVo.setDeptCode(department.getDeptCode());
            }
            if (userPolicePoHashMap.containsKey(userPo.getId())) {
                UserPolicePo policePo = userPolicePoHashMap.get(userPo.getId());
                userVo.setPhoto(policePo.getPhoto());
                userVo.setPoliceNo(policePo.getPoliceNo());
                userVo.setAdministrativeStatus(policePo.getAdministrativeStatus());
            }
            return userVo;
        }).collect(Collectors.toList());
        // A single fixed key holds the list; getLoginPoliceList reads the same key.
        if (CollUtil.isNotEmpty(userVoList))
            loginPoliceListMap.put("loginPoliceListMap", userVoList);
        log.info("刷新全局loginPoliceListMap时间:" + LocalDateTime.now());
    }

    /**
     * 根据部门code列表 查询警员信息
     *
     * @param deptCodes 部门code列表
     */
    @Override
    public List<UserVo> findPoliceListByDeptCodes(List<String> deptCodes) {
        // Police whose deptId is exactly one of the resolved departments; child departments are
        // not included. Unknown codes are dropped, and if none resolve the result is empty. Each
        // record gets loginId from the cached map, and department fields from the resolved set,
        // falling back to nulls through an empty DepartmentEntity.
        if (CollUtil.isEmpty(deptCodes)) return Collections.emptyList();
        DepartmentEntity departmentEntity = new DepartmentEntity();
        departmentEntity.setCodes(deptCodes);
        List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByCodes(departmentEntity);
        List<Long> departmentIdList = departmentEntityList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        if (CollUtil.isEmpty(departmentIdList)) return Collections.emptyList();
        Map<String, DepartmentEntity> departmentEntityMap = new HashMap<>();
        departmentEntityList.forEach(department -> {
            departmentEntityMap.put(department.getId(), department);
        });
        // Both conditions apply: in one of the departments and of type police.
        List<UserPo> userPos = lambdaQuery().in(UserPo::getDeptId, departmentIdList).eq(UserPo::getType, "police").list();
        if (CollUtil.isEmpty(userPos)) return Collections.emptyList();

        List<Long> ids = userPos.stream().map(UserPo::getId).collect(Collectors.toList());
        List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        Map<Long, Long> userLoginIdAndPoliceIdMap = getUserLoginIdAndPoliceIdMap();

        return userPos.stream().map(po -> {
            UserPolicePo userPolicePo = policePoMap.get(po.getId());
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            BeanUtil.copyProperties(userPolicePo, userVo);
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
            if (ObjectUtil.isNotNull(po.getDeptId())) {
                DepartmentEntity department = departmentEntityMap.getOrDefault(String.valueOf(po.getDeptId()), new DepartmentEntity());
                userVo.setDeptCode(department.getDeptCode());
                userVo.setDeptName(department.getDeptName());
            }
            return userVo;
        }).collect(Collectors.toList());
    }

    /**
     * 查询部门下所有警员信息（通讯录）
     *
     * @return 返回部门信息
     */
    @Override
    public List<Tree<String>> addressBookAll() {

        //查询部门
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();

        //查询警员信息
        List<UserPo> users = lambdaQuery()
                .select(UserPo::getId, UserPo::getFullName, UserPo::getDeptId, UserPo::getIdCard, UserPo::getUserGender, UserPo::getUserContact)
                .eq(UserPo::getType, "police").list();

        // Builds one tree of every department, each node carrying its police under users. The base
        // and police queries select only the listed columns, so the merged records hold just id,
        // name, department, id card, gender, contact and police number.
        List<UserPolicePo> userPolicePos = userPoliceService.lambdaQuery().select(UserPolicePo::getId, UserPolicePo::getPoliceNo).list();
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

        //按部门分组
        Map<Long, List<UserVo>> userGroup = users
                .stream()
                .filter(user -> user.getDeptId() != null)
                .map(po -> {
                    UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
                    UserPolicePo userPolicePo = policePoMap.get(userVo.getId());
                    BeanUtil.copyProperties(userPolicePo, userVo);
                    return userVo;
                })
                .collect(Collectors.groupingBy(UserVo::getDeptId));

        List<Map<String, Object>> result = new ArrayList<>();

        //每个部门添加组织机构  部门下添加人员
        departmentEntities.forEach(department -> {
            // Department ids are strings and the grouping key is Long, hence the conversion before
            // lookup.
            List<UserVo> userVos = userGroup.get(Long.valueOf(department.getId()));
            // beanToMap with false, true keeps camelCase keys and drops null properties, so nodes
            // carry deptCode, parentCode and sort under the names TreeNodeConfig expects below.
            Map<String, Object> map = BeanUtil.beanToMap(department, false, true);
            if (CollUtil.isNotEmpty(userVos)) {
                List<Map<String, Object>> collect = userVos
                        .stream()
                        .map(userVo -> BeanUtil.beanToMap(userVo, false, true))
                        .collect(Collectors.toList());
                map.put("users", collect);
            }
            result.add(map);
        });

        // Nodes link deptCode to parentCode and are ordered by sort; building from root "0" means
        // departments whose parentCode is neither "0" nor another department's code are not
        // reached from the root.
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        treeNodeConfig.setIdKey("deptCode");
        treeNodeConfig.setParentIdKey("parentCode");
        treeNodeConfig.setWeightKey("sort");

        //构建树
        return TreeUtil.build(result, "0", treeNodeConfig, (node, treeNode) -> {
            buildAddressBookNode(node, treeNode);
        });
    }

    /**
     * 根据当前部门code查询本部门及父部门警员信息
     *
     * @param deptCode 部门code
     */
    @Override
    public List<Tree<String>> getParentDeptAndUser(String deptCode) {
        // Returns a tree of the department and, unless it is top level, its parent, each with its
        // direct users. The root is chosen so the topmost of the two heads the tree. Example: D
        // under P under G gives root G and P over D; a top-level D leaves parentDepartmentEntity
        // empty, so its null parentCode sends the root to D's "0".
        List<JurisdictionPoliceAndDepartmentVo> jurisdictionPoliceAndDepartmentVoList = new ArrayList<>();
        DepartmentEntity departmentEntity = departmentFeignClient.searchByCode(deptCode);
        JurisdictionPoliceAndDepartmentVo jurisdictionPoliceAndDepartmentVo = new JurisdictionPoliceAndDepartmentVo();
        BeanUtil.copyProperties(departmentEntity, jurisdictionPoliceAndDepartmentVo);
        // findPoliceByDepartmentId lists only users directly in this department.
        List<UserVo> policeByDepartmentId = this.findPoliceByDepartmentId(Long.valueOf(departmentEntity.getId()));
        jurisdictionPoliceAndDepartmentVo.setUsers(policeByDepartmentId);
        jurisdictionPoliceAndDepartmentVoList.add(jurisdictionPoliceAndDepartmentVo);
        DepartmentEntity parentDepartmentEntity = new DepartmentEntity();
        if (!"0".equals(departmentEntity.getParentCode())) {
            String parentCode = departmentEntity.getParentCode();
            parentDepartmentEntity = departmentFeignClient.searchByCode(parentCode);
            JurisdictionPoliceAndDepartmentVo parentJurisdictionPoliceAndDepartmentVo = new JurisdictionPoliceAndDepartmentVo();
            BeanUtil.copyProperties(parentDepartmentEntity, parentJurisdictionPoliceAndDepartmentVo);
            List<UserVo> parentPoliceList = this.findPoliceByDepartmentId(Long.valueOf(parentDepartmentEntity.getId()));
            parentJurisdictionPoliceAndDepartmentVo.setUsers(parentPoliceList);
            jurisdictionPoliceAndDepartmentVoList.add(parentJurisdictionPoliceAndDepartmentVo);
        }
        return buildTrees(jurisdictionPoliceAndDepartmentVoList, ObjectUtil.isNotNull(parentDepartmentEntity.getParentCode()) ? parentDepartmentEntity.getParentCode() : departmentEntity.getParentCode());
    }

    /**
     *
     * @param roleId 角色id
     * @return 当前角色关联的警员
     */
    @Override
    public List<UserVo> getPoliceAndOnlineStatusByRoleId(String roleId) {
        // Role to system users to their police numbers, then police records by number; each record
        // gets isOnline from whether the online-user list holds a login with that police id.
        // System users without a police number are skipped, and if none have one the result is
        // empty.
        List<Long> systemUserId = systemFeignClient.userListByRoleId(Long.valueOf(roleId));
        BaseInfoDto baseInfoDto = new BaseInfoDto();
        baseInfoDto.setIds(systemUserId);
        List<SystemUserBaseEntity> systemUserBaseEntityList = systemFeignClient.selectBaseInfoByIds(baseInfoDto);
        // The online list is fetched once per call and indexed before matching.
        List<LoginUserEntity> onlineUser = systemFeignClient.getOnlineUser();
        Map<Long, LoginUserEntity> onlineUserMap = new HashMap<>();
        if (CollectionUtil.isNotEmpty(onlineUser)) {
            onlineUser.forEach(record -> {
                // Only login records carrying a police id are indexed, keyed by that id so they
                // match the police ids of the records below.
                if (ObjectUtil.isNotNull(record.getPoliceId())) {
                    onlineUserMap.put(record.getPoliceId(), record);
                }
            });
        }
        if (CollUtil.isNotEmpty(systemUserBaseEntityList)) {
            List<String> policeList = systemUserBaseEntityList
                    .stream()
                    .filter(r -> StringUtils.isNotBlank(r.getPoliceNo()))
                    .map(SystemUserBaseEntity::getPoliceNo)
                    .collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(policeList)) {
                List<UserVo> policeByPoliceNumber = this.findPoliceByPoliceNumber(policeList);
                List<String> deptIdList = policeByPoliceNumber
                        .stream()
                        .filter(r -> ObjectUtil.isNotNull(r.getDeptId()))
                        .map(UserVo::getDeptId)
                        .map(r -> String.valueOf(r))
                        .collect(Collectors.toList());
                Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
                if (CollectionUtil.isNotEmpty(deptIdList)) {
                    DepartmentEntity departmentEntity = new DepartmentEntity();
                    departmentEntity.setIds(deptIdList);
                    List<DepartmentEntity> departmentEntities = departmentFeignClient.listByIds(departmentEntity);
                    departmentEntities.forEach(record -> {
                        departmentEntityMap.put(Long.valueOf(record.getId()), record);
                    });
                }
                // Department name and code are set again from a second fetch, replacing the values
                // findPoliceByPoliceNumber already set for the same ids.
                policeByPoliceNumber.forEach(police -> {
                    if (departmentEntityMap.containsKey(police.getDeptId())) {
                        DepartmentEntity department = departmentEntityMap.get(police.getDeptId());
                        police.setDeptName(department.getDeptName());
                        police.setDeptCode(department.getDeptCode());
                    }
                    // A police counts as online when the online list has a record with its police
                    // id; the record's other details are not used.
                    if (onlineUserMap.containsKey(police.getId())) {
                        police.setIsOnline(true);
                    } else {
                        police.setIsOnline(false);
                    }
                });
                return policeByPoliceNumber;
            }
        }
        return Collections.emptyList();
    }

    /**
     * 根据角色id查询警员信息
     *
     * @param roleId   角色id
     * @return 警员信息
     */
    @Override
    @Cacheable(value = "getPoliceByRoleId", key = "#p0", unless = "#result == null")
    public List<UserVo> getPoliceByRoleId(String roleId) {
        // This log line runs only on a cache miss, since a hit returns from the Spring cache
        // without entering the method; refreshPoliceByRoleIdCache is scheduled to clear the whole
        // cache every five minutes.
        log.info("查询getPoliceByRoleId未走缓存！");
        //根据角色id获取关联用户id
        Long startMill = System.currentTimeMillis();
        List<Long> systemUserId = systemFeignClient.userListByRoleId(Long.valueOf(roleId));
        if (CollUtil.isEmpty(systemUserId)) return Collections.emptyList();
        log.info("查询角色关联用户id耗时:" + (System.currentTimeMillis() - startMill));
        Long selectManageUserStartMill = System.currentTimeMillis();
        //根据用户id查询关联用户信息（包含警员id）
        List<UserEntity> manageUsers = systemFeignClient.selectPoliceByManagerIds(systemUserId);
        log.info("查询关联用户信息耗时:" + (System.currentTimeMillis() - selectManageUserStartMill));
        Long selectPoliceUserStartMill = System.currentTimeMillis();
        if (CollUtil.isNotEmpty(manageUsers)) {
            List<Long> policeIds = new ArrayList<>();
            for (UserEntity userEntity : manageUsers) {
                // Police id 1 and accounts without a police id are skipped, the same exclusion the
                // login maps use; the Long is unboxed, so the comparison is by value.
                if (ObjectUtil.isNotNull(userEntity.getPoliceStrengthResourceId()) && userEntity.getPoliceStrengthResourceId() != 1L) {
                    policeIds.add(userEntity.getPoliceStrengthResourceId());
                }
            }
            if (CollUtil.isNotEmpty(policeIds)) {
                // selectPoliceByIds drops ids lacking a base or police row and names departments
                // by alias when present.
                List<UserVo> userVos = selectPoliceByIds(policeIds);
                log.info("查询警员用户信息耗时:" + (System.currentTimeMillis() - selectPoliceUserStartMill));
                return userVos;
            }
        }
        return Collections.emptyList();
    }

    /**
     * 清除该缓存信息定时任务
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    @CacheEvict(cacheNames = "getPoliceByRoleId", allEntries = true)
    public void refreshPoliceByRoleIdCache() {
        // The body only logs; @CacheEvict clears every getPoliceByRoleId entry after the method
        // returns.
        log.info("清除根据角色id查询警员信息缓存:" + LocalDateTime.now());
    }

    /**
     * Reads the base row without loginPassword, then the police row and the department. Police
     * fields are copied last, so a same-named property on UserPolicePo overrides what was set
     * before.
     */
    @Override
    public UserVo findSimplePoliceById(String id) {
        UserPo user = this.getById(Long.valueOf(id));
        if (user == null) {
            return null;
        }
        UserVo userVo = BeanUtil.copyProperties(user, UserVo.class, "loginPassword");
        UserPolicePo police = userPoliceService.getById(Long.valueOf(id));
        if (userVo.getDeptId() != null) {
            // A deptId that the department service cannot resolve leaves the department fields empty.
            DepartmentEntity departmentEntity = departmentFeignClient.searchById(userVo.getDeptId().toString());
            if (departmentEntity != null) {
                userVo.setDeptName(departmentEntity.getDeptName());
                userVo.setDeptCode(departmentEntity.getDeptCode());
            }
        }
        BeanUtil.copyProperties(police, userVo);
        return userVo;
    }

    /**
     * 专供工作流参数使用
     * @param userDto userDto
     * @return CommonResult
     */
    @Override
    public CommonResult<?> workflowGetPoliceByUserTagsAndDeptCode(UserDto userDto) {
        //前台传入参数为标签数组。
        if (StrUtil.isBlank(userDto.getMultipleRelation()) || CollUtil.isEmpty(userDto.getTagList())) {
            return CommonResult.failed("未传入标签筛选条件!");
        }
        // Tag-based police lookup for workflows. multipleRelation "1" requires every tag (AND);
        // another non-blank value matches any tag (OR). The matched tableIds are taken as login
        // ids and mapped back to police ids through the cached police-to-login map, so tagged
        // accounts without a bound police are dropped. deptCode then optionally limits results to
        // the department's superiors ("1") or its subtree ("2").
        final List<Long> slaveIds;
        List<TakeTagPo> takeTagPos;
        /*
            1.根据标签编码查询出指定的标签
            2.根据标签对象集合查询中对应的标签业务表与标签关系表中间集合数据
         */
        List<TagPo> tagPos;
        if (StrUtil.isNotBlank(userDto.getMultipleRelation()) && userDto.getMultipleRelation().equals("1")) {
            userDto.setTagList(userDto.getTagList().stream().distinct().collect(Collectors.toList()));
            LambdaQueryWrapper<TagPo> tagQuery = new LambdaQueryWrapper<>();
            tagQuery.in(TagPo::getTagCode, userDto.getTagList());
            tagPos = tagMapper.selectList(tagQuery);
            // In AND mode ("1"), every requested tag code must exist as a TagPo. If even one is
            // missing, no record can carry all of them, so the result is empty before the join
            // query runs. tagList was deduplicated above, since the IN query returns each tag once.
            if (CollUtil.isEmpty(tagPos) || tagPos.size() != userDto.getTagList().size()) {
                return CommonResult.success(Collections.emptyList());
            }
            takeTagPos = takeTagMapper.selectSlavesByTagCodesWithAnd(userDto);
            slaveIds = takeTagPos.stream().map(TakeTagPo::getTableId).collect(Collectors.toList());
        } else {
            // OR mode sends the tag list as given, duplicates included, to the join query.
            takeTagPos = takeTagMapper.selectSlavesByTagCodesWithOr(userDto);
            //获取到标签对应的数据ID
            slaveIds = takeTagPos.stream().map(TakeTagPo::getTableId).collect(Collectors.toList());
        }
        if (CollUtil.isEmpty(slaveIds)) {
            return CommonResult.success(Collections.emptyList());
        }
        Map<Long, Long> systemUserIdAndPoliceIdMap = new HashMap<>();
        if (CollUtil.isEmpty(policeIdAndLoginIdMap)) {
            // A synchronous refresh fills the shared maps when they are empty, for example after
            // start-up before the first scheduled run.
            refreshLoginIdAndPoliceIdMap();
        }
        //循环policeIdAndLoginIdMap key:policeId value:loginId;
        for(Map.Entry<Long, Long> entry : policeIdAndLoginIdMap.entrySet()){
            systemUserIdAndPoliceIdMap.put(entry.getValue(), entry.getKey());
        }
        List<Long> policeIds = new ArrayList<>();
        // tableIds not bound to a police are skipped; duplicates from several tags are removed
        // next.
        for (Long slaveId : slaveIds) {
            if (systemUserIdAndPoliceIdMap.containsKey(slaveId)) {
                policeIds.add(systemUserIdAndPoliceIdMap.get(slaveId));
            }
        }
        if (CollUtil.isEmpty(policeIds)) {
            return CommonResult.success(Collections.emptyList());
        }
        policeIds = policeIds.stream().distinct().collect(Collectors.toList());
        List<UserPo> userPos = this.listByIds(policeIds);
        List<DepartmentEntity> departments = new ArrayList<>();
        if (CollUtil.isEmpty(userPos)) {
            return CommonResult.success(Collections.emptyList());
        }
        String deptCode = userDto.getDeptCode();
        Map<Long, DepartmentEntity> departmentMap = new HashMap<>();
        List<UserVo> userVos = new ArrayList<>();
        // Without deptCode every matched police is returned, with department name and code where
        // listByIds finds them.
        if (StrUtil.isBlank(deptCode)) {
            //直接返回所有数据。
            List<String> deptIds = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).distinct().collect(Collectors.toList());
            DepartmentEntity departmentRequest = new DepartmentEntity();
            departmentRequest.setIds(deptIds);
            departments = departmentFeignClient.listByIds(departmentRequest);
            for (DepartmentEntity department : departments) {
                departmentMap.put(Long.valueOf(department.getId()), department);
            }
            for (UserPo userPo : userPos) {
                // loginPassword is excluded from the copy.
                UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class, "loginPassword");
                if (departmentMap.containsKey(userPo.getDeptId())) {
                    DepartmentEntity department = departmentMap.get(userPo.getDeptId());
                    userVo.setDeptCode(department.getDeptCode());
                    userVo.setDeptName(department.getDeptName());
                }
                userVo.setUserName(userPo.getFullName());
                userVos.add(userVo);
            }
            return CommonResult.success(userVos);
        }

        // Direction "1" takes the superior chain from
        // recursionSuperiorDepartmentDedicatedWorkflow, "2" the subtree from childList; anything
        // else, blank included, fails.
        if ("1".equals(userDto.getDeptFilterDirection())) {
            //向上筛选包含当前机构的所有上级机构(包含自己)
            departments = departmentFeignClient.recursionSuperiorDepartmentDedicatedWorkflow(deptCode);
        } else if ("2".equals(userDto.getDeptFilterDirection())) {
            //向下筛选包含当前机构的所有下级机构(包含自己)
            departments = departmentFeignClient.childList(deptCode);
        } else {
            return CommonResult.failed("未知的机构筛选条件：" + userDto.getDeptFilterDirection());
        }
        // A deptCode that yields no departments gives an empty success, not a failure.
        if (CollUtil.isEmpty(departments)) {
            return CommonResult.success(Collections.emptyList());
        }
        for (DepartmentEntity department : departments) {
            departmentMap.put(Long.valueOf(department.getId()), department);
        }
        //筛选后的机构ID：
        List<Long> deptIds = departments.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        for (UserPo userPo : userPos) {
            // Police outside the filtered department set are dropped; example: direction "2" from
            // a district keeps police in that district and its sub-units only.
            if (deptIds.contains(userPo.getDeptId())) {
                UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class, "loginPassword");
                if (departmentMap.containsKey(userPo.getDeptId())) {
                    DepartmentEntity department = departmentMap.get(userPo.getDeptId());
                    userVo.setDeptCode(department.getDeptCode());
                    userVo.setDeptName(department.getDeptName());
                }
                userVo.setUserName(userPo.getFullName());
                userVos.add(userVo);
            }
        }
        return CommonResult.success(userVos);
    }

    /**
     * Membership comes from management links, not from the police's own deptId, so a police
     * managing a listed department is returned even when based elsewhere; selectPoliceByIds then
     * drops ids without a police row.
     */
    @Override
    public List<UserVo> findJurisdictionPoliceByDeptCodes(UserDto userDto) {
        /*
            功能：返回指定机构编码的警员信息。(不包含下级机构)
            流程：
                1.根据传入的机构编码集合查询所有的机构。
                2.根据机构集合获取到对应ID的关系表集合。
                3.根据关系表集合获取到对应的警员集合。
                4.根据警员集合获取到对应的警员数据。
         */
        if (CollUtil.isEmpty(userDto.getDeptCodes())) {
            log.error("findJurisdictionPoliceByDeptCodes 方法未传入编码集合!");
            return Collections.emptyList();
        }
        /*1.根据传入的机构编码集合查询所有的机构。*/
        DepartmentEntity department = new DepartmentEntity();
        department.setCodes(userDto.getDeptCodes());
        List<DepartmentEntity> departmentList = departmentFeignClient.listByCodes(department);
        if (CollUtil.isEmpty(departmentList)) {
            log.error(String.format("未查询到编码为 %s 的机构数据!", JSON.toJSONString(userDto.getDeptCodes())));
            return Collections.emptyList();
        }
        /*2.根据机构集合获取到对应ID的关系表集合。*/
        List<Long> deptIds = departmentList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        LambdaQueryWrapper<UserDepartmentPo> userDepartmentQuery = new LambdaQueryWrapper<>();
        userDepartmentQuery.in(UserDepartmentPo::getDepartmentId, deptIds);
        List<UserDepartmentPo> userDepartmentPoList = userDepartmentService.list(userDepartmentQuery);
        if (CollUtil.isEmpty(userDepartmentPoList)) {
            return Collections.emptyList();
        }
        /*3.根据关系表集合获取到对应的警员集合。*/
        List<Long> policeIds = userDepartmentPoList.stream().map(UserDepartmentPo::getUserId).distinct().collect(Collectors.toList());
        /*4.根据警员集合获取到对应的警员数据。*/
        return selectPoliceByIds(policeIds);
    }

    /**
     * Returns the cached list when the holder map has an entry, so the first caller after
     * start-up, or the scheduled refreshLoginPoliceListMap, fills it. The list built here matches
     * the scheduled one except that loginPassword is not copied; id is the login id and policeId
     * the police id.
     */
    @Override
    public List<UserVo> getLoginPoliceList() {
        if (CollUtil.isNotEmpty(loginPoliceListMap)) {
            return loginPoliceListMap.get("loginPoliceListMap");
        }
        List<Long> policeIds = new ArrayList<>();
        Map<Long, Long> userLoginIdAndPoliceIdMap = getUserLoginIdAndPoliceIdMap();
        userLoginIdAndPoliceIdMap.forEach((key, value) -> policeIds.add(key));
        LambdaQueryWrapper<UserPo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(UserPo::getId, policeIds);
        List<UserPo> list = this.list(queryWrapper);
        //获取警员信息中间表
        List<UserPolicePo> policePos = userPoliceService.list();
        Map<Long, UserPolicePo> userPolicePoHashMap = new HashMap<>();
        for(UserPolicePo policePo : policePos){
            userPolicePoHashMap.put(policePo.getId(),policePo);
        }
        //获取部门信息
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        for(DepartmentEntity department : departmentEntities){
            departmentEntityMap.put(Long.valueOf(department.getId()), department);
        }

        // Records are built by hand rather than copied, so only the fields set below reach
        // callers.
        List<UserVo> userVoList = list.stream().map(userPo ->
        {
            UserVo userVo = new UserVo();
            //设置用户信息
            userVo.setPoliceId(userPo.getId());
            userVo.setFullName(userPo.getFullName());
            userVo.setId(userLoginIdAndPoliceIdMap.get(userPo.getId()));
            userVo.setDeptId(userPo.getDeptId());
            userVo.setLoginAccount(userPo.getLoginAccount());
            userVo.setUserContact(userPo.getUserContact());
            userVo.setUserGender(userPo.getUserGender());
            //设置部门信息
            if(departmentEntityMap.containsKey(userPo.getDeptId())){
                DepartmentEntity department = departmentEntityMap.get(userPo.getDeptId());
                //设置部门编码跟名称
                userVo.setDeptName(department.getDeptName());
                userVo.setDeptCode(department.getDeptCode());
            }
            //获取警员信息
            if(userPolicePoHashMap.containsKey(userPo.getId())){
                UserPolicePo policePo = userPolicePoHashMap.get(userPo.getId());
                userVo.setPhoto(policePo.getPhoto());
                userVo.setPoliceNo(policePo.getPoliceNo());
                userVo.setAdministrativeStatus(policePo.getAdministrativeStatus());
            }
            return userVo;
        }).collect(Collectors.toList());
        //存入本地缓存中
        loginPoliceListMap.put("loginPoliceListMap",userVoList);
        return userVoList;
    }

    /**
     * Unlike workflowGetPoliceByUserTagsAndDeptCode, a blank multipleRelation counts as AND here.
     * Codes are deduplicated before the existence check, so ["a","a","b"] compares 2 codes with
     * the TagPo rows found; in AND mode a missing tag empties the result before the join query.
     */
    @Override
    public List<UserVo> getPoliceListByTags(UserDto userDto) {
        if(CollUtil.isEmpty(userDto.getTagList())){
            return Collections.emptyList();
        }
        //去重
        List<String> tagCodeList = userDto.getTagList().stream().distinct().collect(Collectors.toList());
        userDto.setTagList(tagCodeList);

        List<Long> policeIds = new ArrayList<>();
        List<Long> tableIds = new ArrayList<>();
        if(StrUtil.isBlank(userDto.getMultipleRelation()) || userDto.getMultipleRelation().equals("1")){
            LambdaQueryWrapper<TagPo> tagPoQuery = new LambdaQueryWrapper<>();
            tagPoQuery.in(TagPo::getTagCode,tagCodeList);
            //1:表示为并且
            List<TagPo> tagPos = tagMapper.selectList(tagPoQuery);
            // Fewer TagPo rows than requested codes means some code does not exist, and then no
            // record can carry every tag.
            if(CollUtil.isEmpty(tagPos) || tagPos.size() < tagCodeList.size()){
                //表示没有标签或者无对应的数据
                return Collections.emptyList();
            } else {
                List<TakeTagPo> takeTagPos = takeTagMapper.selectSlavesByTagCodesWithAnd(userDto);
                tableIds = takeTagPos.stream().map(TakeTagPo::getTableId).collect(Collectors.toList());
            }
        } else {
            List<TakeTagPo> takeTagPos = takeTagMapper.selectSlavesByTagCodesWithOr(userDto);
            tableIds = takeTagPos.stream().map(TakeTagPo::getTableId).collect(Collectors.toList());
        }

        // The login-to-police map is used directly; tableIds are taken as login ids.
        if(CollUtil.isEmpty(loginIdAndPoliceIdMap)){
            refreshLoginIdAndPoliceIdMap();
        }
        for(Long tableId: tableIds){
            if(!loginIdAndPoliceIdMap.containsKey(tableId)){
                continue;
            }
            Long policeId = loginIdAndPoliceIdMap.get(tableId);
            // A police id of 0 is skipped; the comparison unboxes the Long.
            if(policeId == 0){
                continue;
            }
            policeIds.add(policeId);
        }
        if(CollUtil.isEmpty(policeIds)){
            return Collections.emptyList();
        }
        return selectPoliceByIds(policeIds);
    }

    /**
     * Body variant of findPoliceByPoliceNumber reading the numbers from policeNos.
     */
    @Override
    public List<UserVo> findPoliceByPoliceNumberPost(UserDto userDto) {
        return findPoliceByPoliceNumber(userDto.getPoliceNos());
    }

    /**
     * All department conditions are ANDed, so giving deptCodes, deptCode, deptId and deptIds
     * together narrows to their intersection. Police-number filters apply to the second query, and
     * base rows without a matching police row are dropped while keeping the updatedAt descending
     * order.
     */
    @Override
    public List<UserVo> getPoliceListByCondition(UserDto userDto) {
        /*
            1.处理入参机构
            2.根据机构ID查询机构集合
            3.将机构ID设置给用户查询条件
            4.执行查询方法
         */
        LambdaQueryWrapper<UserPo> userQuery = new LambdaQueryWrapper<>();
        if (CollUtil.isNotEmpty(userDto.getDeptCodes())) {
            DepartmentEntity departmentRequest = new DepartmentEntity();
            departmentRequest.setCodes(userDto.getDeptCodes());
            List<DepartmentEntity> departmentList = departmentFeignClient.listByCodes(departmentRequest);
            if (CollUtil.isNotEmpty(departmentList)) {
                List<Long> deptIds = departmentList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
                userQuery.in(UserPo::getDeptId, deptIds);
            } else {
                // Codes resolving to nothing add dept_id = 0 rather than no condition, so an
                // unknown code does not widen the query to every department.
                userQuery.eq(UserPo::getDeptId, 0);
            }
        }
        if (StrUtil.isNotBlank(userDto.getDeptCode())) {
            DepartmentEntity department = departmentFeignClient.searchByCode(userDto.getDeptCode());
            if (ObjectUtil.isNotNull(department)) {
                userQuery.eq(UserPo::getDeptId, Long.valueOf(department.getId()));
            } else {
                userQuery.eq(UserPo::getDeptId, 0);
            }
        }
        if (ObjectUtil.isNotNull(userDto.getDeptId())) {
            userQuery.eq(UserPo::getDeptId, userDto.getDeptId());
        }
        if (CollUtil.isNotEmpty(userDto.getDeptIds())) {
            userQuery.in(UserPo::getDeptId, userDto.getDeptIds());
        }
        if (StrUtil.isNotBlank(userDto.getFullName())) {
            userQuery.like(UserPo::getFullName, userDto.getFullName());
        }
        if (StrUtil.isNotBlank(userDto.getIdCard())) {
            userQuery.eq(UserPo::getIdCard, userDto.getIdCard());
        }
        if (CollUtil.isNotEmpty(userDto.getIdCards())) {
            userQuery.in(UserPo::getIdCard, userDto.getIdCards());
        }
        if (CollUtil.isNotEmpty(userDto.getDingtalkIds())) {
            userQuery.in(UserPo::getDingtalkId, userDto.getDingtalkIds());
        }
        if (CollUtil.isNotEmpty(userDto.getUserContacts())) {
            userQuery.in(UserPo::getUserContact, userDto.getUserContacts());
        }
        Map<Long, Long> userLoginIdAndPoliceIdMap = this.getUserLoginIdAndPoliceIdMap();
        userQuery.orderByDesc(UserPo::getUpdatedAt);
        List<UserPo> userPos = this.list(userQuery);
        if(CollUtil.isEmpty(userPos)){
            return Collections.emptyList();
        }
        List<String> deptIds = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).collect(Collectors.toList());
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        if (CollUtil.isNotEmpty(deptIds)){
            DepartmentEntity departmentRequest = new DepartmentEntity();
            departmentRequest.setIds(deptIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentRequest);
            for (DepartmentEntity department : departmentEntityList) {
                departmentEntityMap.put(Long.valueOf(department.getId()), department);
            }
        }
        List<Long> ids = userPos.stream().map(UserPo::getId).collect(Collectors.toList());
        LambdaQueryWrapper<UserPolicePo> userPoliceQuery = new LambdaQueryWrapper<>();
        if (StrUtil.isNotBlank(userDto.getPoliceNo())) {
            userPoliceQuery.eq(UserPolicePo::getPoliceNo, userDto.getPoliceNo());
        }
        if (CollUtil.isNotEmpty(userDto.getPoliceNos())) {
            userPoliceQuery.in(UserPolicePo::getPoliceNo, userDto.getPoliceNos());
        }
        // Restricting to the ids of the first query keeps the police query to users already
        // selected; example: policeNo "X" with three base matches keeps at most the one whose
        // police row has that number.
        userPoliceQuery.in(UserPolicePo::getId, ids);
        List<UserPolicePo> userPolicePos = userPoliceService.list(userPoliceQuery);
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        List<UserVo> userVos = new ArrayList<>();
        for (UserPo userPo : userPos) {
            Long userId = userPo.getId();
            // This is where police-number filters take effect: users whose police row was filtered
            // out are skipped.
            if (!policePoMap.containsKey(userId)) {
                continue;
            }
            UserPolicePo userPolicePo = policePoMap.get(userId);
            UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class, "loginPassword");
            if (departmentEntityMap.containsKey(userVo.getDeptId())) {
                DepartmentEntity departmentEntityById = departmentEntityMap.get(userVo.getDeptId());
                userVo.setDeptName(departmentEntityById.getDeptName());
                userVo.setDeptCode(departmentEntityById.getDeptCode());
            }
            if(userLoginIdAndPoliceIdMap.containsKey(userId)){
                userVo.setLoginId(userLoginIdAndPoliceIdMap.get(userId));
            }
            BeanUtil.copyProperties(userPolicePo, userVo);
            userVos.add(userVo);
        }
        return userVos;
    }

    /**
     * Returns base rows matching any given id card, with department name and code and merged
     * police fields; id cards without a base row are absent and loginPassword is excluded.
     */
    @Override
    public List<UserVo> findPoliceByIdCards(UserDto userDto) {
        if (CollUtil.isEmpty(userDto.getIdCards())) {
            return Collections.emptyList();
        }
        List<UserPo> userList = this.lambdaQuery().in(UserPo::getIdCard, userDto.getIdCards()).list();
        if (CollUtil.isEmpty(userList)) {
            return Collections.emptyList();
        }
        List<Long> ids = userList.stream().map(UserPo::getId).collect(Collectors.toList());
        List<UserPolicePo> policeList = userPoliceService.listByIds(ids);
        List<String> departmentIds = userList.stream().map(UserPo::getDeptId).map(String::valueOf).collect(Collectors.toList());
        DepartmentEntity searchDepartmentEntity = new DepartmentEntity();
        searchDepartmentEntity.setIds(departmentIds);
        List<DepartmentEntity> departmentEntities = departmentFeignClient.listByIds(searchDepartmentEntity);
        Map<String, DepartmentEntity> departmentMap = departmentEntities.stream()
            .collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        Map<Long, UserPolicePo> policePoMap = policeList.stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        return userList.stream().map(po -> {
               UserVo userVo = BeanUtil.copyProperties(po, UserVo.class, "loginPassword");
               if(po.getDeptId() != null && departmentMap.get(po.getDeptId().toString()) != null) {
                   DepartmentEntity departmentEntity = departmentMap.get(po.getDeptId().toString());
                   userVo.setDeptName(departmentEntity.getDeptName());
                   userVo.setDeptCode(departmentEntity.getDeptCode());
               }
               BeanUtil.copyProperties(policePoMap.get(po.getId()), userVo);
               return userVo;})
           .collect(Collectors.toList());
    }

    /**
     * Creates a police without type check, login account or change message; a verify failure
     * throws RuntimeException, so the transaction rolls back and the caller gets an exception
     * rather than a result. When no management ids are given the user's own deptId is used, so
     * deptId must then be set.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public UserVo addUserByDingtalkId(UserDto userDto) {
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            throw new RuntimeException(String.format("创建警员异常：%s", JSON.toJSONString(result)));
        }
        if (CollUtil.isNotEmpty(userDto.getManagementDepartmentIds())) {
            userDto.setManagementDepartmentIds(userDto.getManagementDepartmentIds());
        } else {
            userDto.setManagementDepartmentIds(Collections.singletonList(userDto.getDeptId().toString()));
        }
        UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        this.save(userPo);
        this.savePolice(userDto, userPo.getId());
        // The returned record is the saved row overlaid with the dto, then given the generated id.
        UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class);
        BeanUtil.copyProperties(userDto, userVo);
        userVo.setId(userPo.getId());
        return userVo;
    }

    /**
     * Linear search comparing the string form of deptId with department ids; returns null when
     * none matches, including for a null deptId, whose string form is "null".
     */
    private DepartmentEntity getDeptByDeptListAndDeptId(Long deptId, List<DepartmentEntity> departmentEntityList) {
        for (DepartmentEntity department : departmentEntityList) {
            if (String.valueOf(deptId).equals(department.getId())) {
                return department;
            }
        }
        return null;
    }

    /**
     * A missing idCard fails, but an unknown one is a success with null data and a message, so
     * callers must check the data.
     */
    @Override
    public CommonResult<?> selectByIdCard(UserDto userDto) {
        if (StrUtil.isBlank(userDto.getIdCard())) {
            return CommonResult.failed("请传入身份证号idCard字段！");
        }
        UserDto policeByIdCard = userPoliceService.findPoliceByIdCard(userDto.getIdCard());
        if (ObjectUtil.isNull(policeByIdCard)) {
            return CommonResult.success(null, "未查询到当前身份证号对应的警员！");
        }
        UserVo userVo = new UserVo();
        BeanUtil.copyProperties(policeByIdCard, userVo);
        if (ObjectUtil.isNotNull(userVo.getDeptId())) {
            Long deptId = userVo.getDeptId();
            DepartmentEntity departmentEntity = departmentFeignClient.searchById(String.valueOf(deptId));
            if (ObjectUtil.isNotNull(departmentEntity)) {
                userVo.setDeptCode(departmentEntity.getDeptCode());
                userVo.setDeptName(departmentEntity.getDeptName());
            }
        }
        return CommonResult.success(userVo);
    }

    /**
     * Same two modes as getAddressBooks without timing logs, but search also matches department
     * names: police in matching departments are added after the direct matches. The combined list
     * is deduplicated by police number, first occurrence kept; example: a police found by name and
     * again through its department appears once, and among records with a null police number only
     * the first is kept.
     */
    @Override
    public AddressBookVo getAddressBooksBySearch(AddressBookDto dto) {
        AddressBookVo addressBookVo = new AddressBookVo();
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();
        Map<String, DepartmentEntity> departmentEntityToIdKeyMap = departmentEntities
                .stream()
                .collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));

        Map<String, DepartmentEntity> departmentEntityToCodeKeyMap = departmentEntities
                .stream()
                .collect(Collectors.toMap(DepartmentEntity::getDeptCode, Function.identity()));
        //有查询
        if (StrUtil.isNotBlank(dto.getSearch())) {
            List<AddressBookUserVo> addressBookUserVoList = new ArrayList<>();
            List<String> addressBookPoliceNoList = new ArrayList<>();

            UserDto userDto = new UserDto();
            userDto.setSearch(dto.getSearch());
            List<UserVo> userVos = userPoliceService.joinSearch(userDto);
            List<AddressBookUserVo> users = userVos.stream().map(vo -> {
                AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                addressBookUserVo.setDepartmentList(recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                return addressBookUserVo;
            }).collect(Collectors.toList());
            // 按警号去重
            if (CollUtil.isNotEmpty(users)) {
                users.forEach(user -> {
                    if (!addressBookPoliceNoList.contains(user.getPoliceNo())) {
                        addressBookUserVoList.add(user);
                        addressBookPoliceNoList.add(user.getPoliceNo());
                    }
                });
            }

            // 查询组织
            DepartmentEntity departmentEntity = new DepartmentEntity();
            // listByCondition receives the search text as deptName; how it matches is decided by
            // the department service.
            departmentEntity.setDeptName(dto.getSearch());
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByCondition(departmentEntity);
            if (CollectionUtil.isNotEmpty(departmentEntityList)) {
                List<String> deptCodes = departmentEntityList.stream().map(DepartmentEntity::getDeptCode).collect(Collectors.toList());
                // 根据机构编码查询警员
                List<UserVo> policeListByDeptCodes = findPoliceListByDeptCodes(deptCodes);
                // Matching departments contribute only their own police, not their sub-units',
                // because findPoliceListByDeptCodes does not expand codes.
                List<AddressBookUserVo> userByDept = policeListByDeptCodes.stream().map(vo -> {
                    AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                    addressBookUserVo.setDepartmentList(recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                    return addressBookUserVo;
                }).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(userByDept)) {
                    userByDept.forEach(user -> {
                        if (!addressBookPoliceNoList.contains(user.getPoliceNo())) {
                            addressBookUserVoList.add(user);
                            addressBookPoliceNoList.add(user.getPoliceNo());
                        }
                    });
                }

            }
            addressBookVo.setUsers(addressBookUserVoList);
            return addressBookVo;
        }
        // 无查询 或者 选中组织
        // 将警员按部门id分组
        List<UserPo> user = this.list();
        Map<Long, UserPolicePo> policePoMap = userPoliceService.list().stream()
                .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        List<UserVo> userVos = user.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            UserPolicePo userPolicePo = policePoMap.get(userVo.getId());
            BeanUtil.copyProperties(userPolicePo, userVo);
            return userVo;
        }).collect(Collectors.toList());

        Map<Long, List<UserVo>> userGroup = userVos.stream().filter(vo -> vo.getDeptId() != null).collect(Collectors.groupingBy(UserVo::getDeptId));

        List<AddressBookUserVo> users = null;
        String code = "";
        // 选中部门
        if (!ObjectUtil.isNull(dto.getDepartmentId()) && !ObjectUtil.equals(dto.getDepartmentId(), 0L)) {
            // An unknown departmentId returns the empty result, with neither users nor
            // departments.
            DepartmentEntity entity = departmentEntityToIdKeyMap.get(dto.getDepartmentId().toString());
            // 找不到该部门时直接返回
            if (entity == null) {
                return addressBookVo;
            }
            code = entity.getDeptCode();
            // 转化为AddressBookUserVo
            users = userGroup.get(dto.getDepartmentId()) == null ? new ArrayList<>() : userGroup.get(dto.getDepartmentId()).stream().map(vo -> {
                AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                addressBookUserVo.setDepartmentList(recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                return addressBookUserVo;
            }).collect(Collectors.toList());
        } else {
            // 没有选中部门
            List<DepartmentEntity> firstLevel = departmentEntities.stream()
                    .filter(department -> StrUtil.equals(department.getParentCode(), "0")).collect(Collectors.toList());
            // With zero or several top-level departments the roots are listed as children and
            // users stays null.
            if (firstLevel.size() == 1) {
                // 只有一个一级部门时自动选中该部门
                dto.setDepartmentId(Long.valueOf(firstLevel.get(0).getId()));
                users = userGroup.get(dto.getDepartmentId()) == null ? new ArrayList<>() : userGroup.get(dto.getDepartmentId()).stream().map(vo -> {
                    AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                    addressBookUserVo.setDepartmentList(recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                    return addressBookUserVo;
                }).collect(Collectors.toList());
                code = firstLevel.get(0).getDeptCode();
            } else {
                code = "0";
            }
        }
        addressBookVo.setUsers(users);
        // departments
        List<DepartmentEntity> children = departmentEntities.stream().collect(Collectors.groupingBy(DepartmentEntity::getParentCode)).get(code);
        List<AddressBookDepartmentVo> departmentVos = children == null ? new ArrayList<>() : children.stream().map(child -> {
            AddressBookDepartmentVo vo = new AddressBookDepartmentVo();
            vo.setId(Long.valueOf(child.getId()));
            vo.setName(child.getDeptName());
            vo.setCode(child.getDeptCode());
            List<Long> ids = recursivelyDepartmentIds(departmentEntities, child.getDeptCode());
            // 统计当前部门及子部门的警员数量
            ids.add(Long.valueOf(child.getId()));
            int count = 0;
            for (Long id : ids) {
                if (userGroup.get(id) != null) {
                    count += userGroup.get(id).size();
                }
            }
            vo.setCount(count);
            return vo;
        }).collect(Collectors.toList());
        addressBookVo.setDepartments(departmentVos);
        return addressBookVo;
    }

    /**
     * On a cache miss it refreshes the shared maps synchronously and reads again, so each lookup
     * of a police without a login account costs one full remote refresh and still returns a null
     * loginId.
     */
    @Override
    public UserVo findPoliceByIdCard(String idCard) {
        if (StrUtil.isBlank(idCard)) {
            log.error("findPoliceByIdCard:未传入身份证号idCard字段！");
            return null;
        }
        UserDto policeByIdCard = userPoliceService.findPoliceByIdCard(idCard);
        if (ObjectUtil.isNull(policeByIdCard)) {
            log.error("findPoliceByIdCard:未查询到当前身份证号对应的警员！");
            return null;
        }
        UserVo userVo = new UserVo();
        BeanUtil.copyProperties(policeByIdCard, userVo);
        if (ObjectUtil.isNotNull(userVo.getDeptId())) {
            //继续拿部门
            Long deptId = userVo.getDeptId();
            DepartmentEntity departmentEntity = departmentFeignClient.searchById(String.valueOf(deptId));
            if (ObjectUtil.isNotNull(departmentEntity)) {
                userVo.setDeptCode(departmentEntity.getDeptCode());
                userVo.setDeptName(departmentEntity.getDeptName());
            }
        }
        //继续取loginId
        if (policeIdAndLoginIdMap.containsKey(userVo.getId())) {
            userVo.setLoginId(policeIdAndLoginIdMap.get(userVo.getId()));
        } else {
            log.warn("policeIdAndLoginIdMap中无缓存！");
            refreshLoginIdAndPoliceIdMap();
            userVo.setLoginId(policeIdAndLoginIdMap.get(userVo.getId()));
        }
        return userVo;
    }

    /**
     * Police directly in the given departments that have a login account in the cached map;
     * departments are not expanded to children and no type filter is applied.
     */
    @Override
    public List<UserVo> selectLoginPoliceByDeptCodes(DepartmentEntity departmentEntity) {
        List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByCodes(departmentEntity);
        // Read before the department check, so the empty-department path still pays for it when
        // the static map is empty.
        Map<Long, Long> userLoginIdAndPoliceIdMap = getUserLoginIdAndPoliceIdMap();
        if (CollUtil.isEmpty(departmentEntityList)) {
            return Collections.emptyList();
        }
        List<Long> deptIds = new ArrayList<>();
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        departmentEntityList.forEach(dept -> {
            deptIds.add(Long.valueOf(dept.getId()));
            departmentEntityMap.put(Long.valueOf(dept.getId()), dept);
        });

        List<UserPo> userPos = this.lambdaQuery()
                .in(UserPo::getDeptId, deptIds)
                .list();
        List<Long> ids = userPos.stream().map(UserPo::getId).collect(Collectors.toList());
        List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream()
                .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        // 只保留有登录账号的警员
        return userPos.stream()
                .filter(po -> !ObjectUtil.isNull(userLoginIdAndPoliceIdMap.get(po.getId())))
                .map(po -> {
                    UserPolicePo userPolicePo = policePoMap.get(po.getId());
                    UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
                    if (departmentEntityMap.containsKey(userVo.getDeptId())) {
                        DepartmentEntity departmentEntityById = departmentEntityMap.get(userVo.getDeptId());
                        userVo.setDeptName(departmentEntityById.getDeptName());
                        userVo.setDeptCode(departmentEntityById.getDeptCode());
                    }
                    userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
                    BeanUtil.copyProperties(userPolicePo, userVo);
                    return userVo;
                })
                .collect(Collectors.toList());
    }

    /**
     * With a deptCode, walks from that department up its parent chain, giving depth 1 to the
     * start, 2 to its parent and so on, and returns role holders with a login account in those
     * departments, each carrying its department's depth. Without deptCode it returns every police
     * of the roles with department name and code.
     */
    @Override
    public List<UserVo> recursiveFindSuperiorPoliceByDeptCode(DepartmentDto departmentDto) {
        // 按角色查询警员id
        if (CollUtil.isEmpty(departmentDto.getRoleIds())) {
            return Collections.emptyList();
        }
        List<Long> policeIds = systemFeignClient.userListByRoleIds(departmentDto.getRoleIds());
        if (CollUtil.isEmpty(policeIds)) {
            return Collections.emptyList();
        }
        List<UserVo> resultList = new ArrayList<>();
        if (ObjectUtil.isNotNull(departmentDto.getDeptCode())) {
            // 当前机构
            //当前节点+向上递归
            DepartmentEntity department = departmentFeignClient.searchByCode(departmentDto.getDeptCode());
            if (ObjectUtil.isNull(department)) {
                log.error(String.format("不存在code为 %s 的机构！", departmentDto.getDeptCode()));
                return Collections.emptyList();
            }
            department.setDepth(1);
            String parentCode = department.getParentCode();
            List<DepartmentEntity> departmentEntityList = new ArrayList<>();
            departmentEntityList.add(department);
            int i = 2;
            // The walk ends at parentCode "0", at an unresolved parent, or once i reaches 10, so
            // at most 9 departments are visited, depths 1 through 9.
            while (ObjectUtil.isNotNull(parentCode) && !"0".equals(parentCode)) {
                DepartmentEntity nodeDepartment = departmentFeignClient.searchByCode(parentCode);
                if (ObjectUtil.isNull(nodeDepartment)) {
                    // 为空时退出循环
                    break;
                }
                nodeDepartment.setDepth(i);
                parentCode = nodeDepartment.getParentCode();
                departmentEntityList.add(nodeDepartment);
                i++;
                if (i >= 10) {
                    break;
                }
            }
            // 生成map
            Map<Long, DepartmentEntity> departmentMap = new HashMap<>();
            List<String> deptCodes = new ArrayList<>();
            for (DepartmentEntity d : departmentEntityList) {
                departmentMap.put(Long.valueOf(d.getId()), d);
                deptCodes.add(d.getDeptCode());
            }
            // Only police directly in the walked departments are listed, so depth is that of their
            // own department.
            List<UserVo> policeListByDeptCodes = findPoliceListByDeptCodes(deptCodes);
            if (CollUtil.isEmpty(policeListByDeptCodes)) {
                return Collections.emptyList();
            }
            for (UserVo userVo : policeListByDeptCodes) {
                if (ObjectUtil.isNotNull(userVo.getLoginId()) && policeIds.contains(userVo.getId())) {
                    userVo.setUserName(userVo.getFullName());
                    // The lookup succeeds here because the police came from exactly these
                    // departments' codes.
                    DepartmentEntity d = departmentMap.get(userVo.getDeptId());
                    userVo.setDepth(d.getDepth());
                    resultList.add(userVo);
                }
            }
            return resultList;
        }
        //未传deptCode,返回角色对应的所有警员
        List<UserVo> userVos = selectPoliceByIds(policeIds);

        // selectPoliceByIds names departments by alias when one exists; the loop below overwrites
        // name and code with deptName and deptCode from a second fetch.
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        if (CollUtil.isNotEmpty(userVos)) {
            List<String> deptIds = userVos.stream().map(UserVo::getDeptId)
                    .map(String::valueOf)
                    .distinct()
                    .collect(Collectors.toList());
            DepartmentEntity departmentEntity = new DepartmentEntity(deptIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentEntity);
            departmentEntityList.forEach(department -> {
                departmentEntityMap.put(Long.valueOf(department.getId()), department);
            });
        }
        for (UserVo userVo : userVos) {
            userVo.setUserName(userVo.getFullName());
            if (departmentEntityMap.containsKey(userVo.getDeptId())) {
                userVo.setDeptName(departmentEntityMap.get(userVo.getDeptId()).getDeptName());
                userVo.setDeptCode(departmentEntityMap.get(userVo.getDeptId()).getDeptCode());
            }
            resultList.add(userVo);
        }
        return resultList;
    }

    /**
     * Requires a police row; the login id is asked of the system service directly rather than the
     * cached map, so it reflects accounts created since the last refresh.
     */
    @Override
    public UserVo searchById(String idStr) {
        if (StrUtil.isBlank(idStr)) {
            log.error("查询警员详情未传入警员id！");
            return null;
        }
        // A non-numeric id throws NumberFormatException to the caller, whereas findPoliceById
        // catches it.
        Long id = Long.valueOf(idStr);
        UserPolicePo userPolicePo = userPoliceService.getById(id);
        if (ObjectUtil.isNull(userPolicePo)) {
            log.error(String.format("未查询到id为 %s 的警员！", id));
            return null;
        }
        UserPo userPo = userMapper.selectById(id);
        UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class);
        BeanUtil.copyProperties(userPolicePo, userVo);

        // 查询警员的部门信息
        if (ObjectUtil.isNotNull(userVo.getDeptId())) {
            //继续拿部门
            Long deptId = userVo.getDeptId();
            DepartmentEntity departmentEntity = departmentFeignClient.searchById(String.valueOf(deptId));
            if (ObjectUtil.isNotNull(departmentEntity)) {
                userVo.setDeptCode(departmentEntity.getDeptCode());
                userVo.setDeptName(departmentEntity.getDeptName());
            }
        }
        // 查询警员的登录账号
        UserEntity manageUserByPoliceId = systemFeignClient.getManageUserByPoliceId(userVo.getId());
        if (ObjectUtil.isNotNull(manageUserByPoliceId)) {
            userVo.setLoginId(manageUserByPoliceId.getId());
        }
        return userVo;
    }

    /**
     * Returns the stored signature value, or null for a blank or unknown id; no base row is
     * needed.
     */
    @Override
    public String searchSignPicById(String idStr) {
        if (StrUtil.isBlank(idStr)) {
            log.error("查询警员详情未传入警员id！");
            return null;
        }
        Long id = Long.valueOf(idStr);
        UserPolicePo userPolicePo = userPoliceService.getById(id);
        if (ObjectUtil.isNull(userPolicePo)) {
            log.error(String.format("未查询到id为 %s 的警员！", id));
            return null;
        }
        return userPolicePo.getSignPic();
    }

  /**
   * Replaces the signature on an existing police row; false for a missing id, a blank picture or
   * an unknown police, otherwise updateById's result.
   */
  @Override
  public Boolean uploadSignPicById(UserDto userDto) {

    if (ObjectUtil.isNull(userDto.getId())) {
      log.error("未传入警员id！");
      return false;
    }

    if (StrUtil.isBlank(userDto.getSignPic())) {
      log.error("未传入签章图片！");
      return false;
    }

    UserPolicePo userPolicePo = userPoliceService.getById(userDto.getId());
    if (ObjectUtil.isNull(userPolicePo)) {
      log.error(String.format("未查询到id为 %s 的警员！", userDto.getId()));
      return false;
    }

    userPolicePo.setSignPic(userDto.getSignPic());
    return userPoliceService.updateById(userPolicePo);
  }

  /**
   * Returns police in the same department as the given police, the given police included, whose
   * administrativeStatus is one of the listed values; child departments are not searched.
   */
  @Override
  public List<UserVo> searchPoliceByAdministrativeStatus(UserDto userDto) {

    if (CollUtil.isEmpty(userDto.getAdministrativeStatusList())) {
      log.error("searchPoliceByAdministrativeStatus 接口未传入行政身份信息！");
      return Collections.emptyList();
    }

    if (ObjectUtil.isNull(userDto.getId())) {
      log.error("searchPoliceByAdministrativeStatus 接口未传入警员id！");
      return Collections.emptyList();
    }

    List<String> administrativeStatusList = userDto.getAdministrativeStatusList();
    Long policeId = userDto.getId();
    UserPo userPo = userMapper.selectById(policeId);
    if (ObjectUtil.isNull(userPo)) {
      log.error(String.format("未查询到警员id为 %s 的警员信息！", policeId));
      return Collections.emptyList();
    }

    Long deptId = userPo.getDeptId();
    if (ObjectUtil.isNull(deptId)) {
      log.error(String.format("id为 %s 的警员所属机构不存在！", policeId));
      return Collections.emptyList();
    }

    // findPoliceByDepartmentId has no type filter, but records without an administrativeStatus are
    // dropped by the filter below.
    List<UserVo> policeByDepartmentId = findPoliceByDepartmentId(deptId);
    return policeByDepartmentId.stream()
        .filter(
            po ->
                ObjectUtil.isNotNull(po.getAdministrativeStatus())
                    && administrativeStatusList.contains(po.getAdministrativeStatus()))
        .collect(Collectors.toList());
  }

  /**
   * Queries police by department in parallel batches, then builds lightweight records from chosen
   * fields of base and police rows. Example: 45 department ids give batches of 20, 20 and 5, three
   * tasks and a latch of 3. Each call creates and shuts down its own pool of 50 threads. Merged
   * order follows the ConcurrentHashMap's key iteration, which Java does not specify.
   */
  @Override
  public List<UserVo> findPoliceListByDeptIds(UserDto userDto) {

    Long startTime = System.currentTimeMillis();
    log.info("findPoliceListByDeptIds起始时间:" + startTime);

    List<Long> deptIds = userDto.getDeptIds();

    List<UserPo> userPos = new ArrayList<>();

    if (CollUtil.isEmpty(deptIds)) {
      return Collections.emptyList();
    } else {

      // 机构id按每批20个拆分，并发查询各批次警员
      List<List<Long>> lists = splitList(deptIds, 20);

      int countAll = lists.size();
      long start = System.currentTimeMillis();

      Map<Integer, List> temporaryUserPoMap = new ConcurrentHashMap<>(countAll);
      CountDownLatch count = new CountDownLatch(countAll);
      // 创建线程池
      ExecutorService executor = Executors.newFixedThreadPool(50);
      // k runs from 1 to countAll and is the batch's key in the result map.
      for (int i = 0; i < countAll; i++) {
        int k = i + 1;
        List<Long> batchIds = lists.get(i);
        // Each task calls lambdaQuery on a pool thread, outside any transaction of the caller.
        executor.execute(
            new Runnable() {
              @Override
              public void run() {
                try {
                  List<UserPo> batchUserPoList =
                      lambdaQuery()
                          .in(UserPo::getDeptId, batchIds)
                          .eq(UserPo::getType, "police")
                          .list();
                  temporaryUserPoMap.put(k, batchUserPoList);
                } finally {
                  // countDown sits in finally so a failing query still releases await; the size
                  // check then detects the missing batch.
                  count.countDown();
                }
              }
            });
      }
      try {
        count.await();
        // A batch whose query failed has put no entry; the call fails rather than answer part.
        if (temporaryUserPoMap.size() < countAll) {
          throw new IllegalStateException("警员分批查询失败");
        }
        // 计算耗时
        long end = System.currentTimeMillis();
        log.info("数据查询耗时:" + (end - start) + "ms");

        // The pool threads have finished writing once await returns, so reading the map here sees
        // every batch that succeeded.
        temporaryUserPoMap
            .keySet()
            .forEach(
                k -> {
                  userPos.addAll(temporaryUserPoMap.get(k));
                });

      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      } finally {
        // The pool is shut down on every path so its threads end once tasks finish.
        temporaryUserPoMap.clear();
        executor.shutdown();
      }
    }

    if (CollUtil.isEmpty(userPos)) {
      return Collections.emptyList();
    }

    Long userPoTime = System.currentTimeMillis();
    log.info("findPoliceListByDeptIds查询警员基础信息时间:" + userPoTime);

    List<Long> ids = userPos.stream().map(UserPo::getId).collect(Collectors.toList());

    List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);

    Map<Long, UserPolicePo> policePoMap =
        userPolicePos.stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

    Long userPolicePoTime = System.currentTimeMillis();
    log.info("findPoliceListByDeptIds查询警员属性信息时间:" + userPolicePoTime);

    // Base rows without a police row are dropped here.
    List<UserVo> collect =
        userPos.stream()
            .filter(po -> policePoMap.containsKey(po.getId()))
            .map(
                po -> {
                  UserPolicePo userPolicePo = policePoMap.get(po.getId());
                  UserVo userVo = new UserVo();
                  userVo.setId(po.getId());
                  userVo.setFullName(po.getFullName());
                  userVo.setIdCard(po.getIdCard());
                  userVo.setType(po.getType());
                  userVo.setDeptId(po.getDeptId());
                  userVo.setUserContact(po.getUserContact());
                  userVo.setPoliceLevel(userPolicePo.getPoliceLevel());
                  userVo.setPoliceClassification(userPolicePo.getPoliceClassification());
                  userVo.setDuties(userPolicePo.getDuties());
                  userVo.setPoliceType(userPolicePo.getPoliceType());
                  userVo.setOfficePhone(userPolicePo.getOfficePhone());
                  userVo.setSignPic(userPolicePo.getSignPic());
                  userVo.setPhoto(userPolicePo.getPhoto());
                  userVo.setUserGender(po.getUserGender());
                  userVo.setNation(po.getNation());
                  userVo.setPoliceNo(userPolicePo.getPoliceNo());
                  userVo.setAdministrativeStatus(userPolicePo.getAdministrativeStatus());
                  userVo.setSort(po.getSort());
                  return userVo;
                })
            .collect(Collectors.toList());
    Long endTime = System.currentTimeMillis();
    log.info("findPoliceListByDeptIds最终时间:" + (endTime - startTime) + "ms");

    return collect;
  }

  /**
   * Id form of getUserManagementDepartmentCodes: the user's management links expanded by
   * childListByIds, returned as distinct Long ids.
   */
  @Override
  public List<Long> getUserManagementDepartmentIds(Long userId) {

    List<UserDepartmentPo> list =
        userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, userId).list();

    List<String> departmentIds =
        list.stream()
            .map(UserDepartmentPo::getDepartmentId)
            .map(String::valueOf)
            .collect(Collectors.toList());

    DepartmentEntity departmentEntity = new DepartmentEntity();
    departmentEntity.setIds(departmentIds);

    List<DepartmentEntity> departmentEntities =
        departmentFeignClient.childListByIds(departmentEntity);

    return departmentEntities.stream()
        .map(DepartmentEntity::getId)
        .map(Long::valueOf)
        .distinct()
        .collect(Collectors.toList());
  }

  /**
   * Finds police in a department's subtree, optionally by name, and labels each with its
   * department and that department's parent. The requested department's own parent is fetched
   * separately and added to the lookup maps only, so its police get a parent label without
   * widening the query. Example: D with child C and parent P: police in C get parent D, police in
   * D get parent P.
   */
  @Override
  public List<UserVo> getChildDeptPoliceByPoliceNameAndDeptCode(UserDto userDto) {

    String deptCode = userDto.getDeptCode();
    List<DepartmentEntity> departmentList = departmentFeignClient.childList(deptCode);

    if (CollUtil.isEmpty(departmentList)) {
      return Collections.emptyList();
    }

    List<Long> departmentIds =
        departmentList.stream()
            .map(DepartmentEntity::getId)
            .map(Long::valueOf)
            .collect(Collectors.toList());

    String parentCode = "";

    Map<Long, DepartmentEntity> departmentIdMap = new HashMap<>();
    Map<String, DepartmentEntity> departmentCodeMap = new HashMap<>();

    for (DepartmentEntity department : departmentList) {
      // parentCode is found only when childList includes the requested department itself;
      // otherwise it stays blank and no parent is fetched.
      if (department.getDeptCode().equals(deptCode)) {
        parentCode = department.getParentCode();
      }
      departmentIdMap.put(Long.valueOf(department.getId()), department);
      departmentCodeMap.put(department.getDeptCode(), department);
    }

    // A top-level department (parentCode "0") has no parent to add.
    if (StrUtil.isNotBlank(parentCode) && !parentCode.equals("0")) {
      DepartmentEntity departmentEntity = departmentFeignClient.searchByCode(parentCode);
      departmentIdMap.put(Long.valueOf(departmentEntity.getId()), departmentEntity);
      departmentCodeMap.put(departmentEntity.getDeptCode(), departmentEntity);
    }

    LambdaQueryWrapper<UserPo> userQuery = new LambdaQueryWrapper<>();
    // The name filter applies only when userName is non-blank; type is not filtered, so base rows
    // without a police row are included.
    userQuery
        .in(UserPo::getDeptId, departmentIds)
        .like(StrUtil.isNotBlank(userDto.getUserName()), UserPo::getFullName, userDto.getUserName());

    List<UserPo> userPos = userMapper.selectList(userQuery);
    if (CollUtil.isEmpty(userPos)) {
      return Collections.emptyList();
    }

    List<Long> userIds = userPos.stream().map(UserPo::getId).distinct().collect(Collectors.toList());
    Map<Long, UserPolicePo> policePoMap =
        userPoliceService.listByIds(userIds).stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

    List<UserVo> userVos =
        userPos.stream()
            .map(
                po -> {
                  UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
                  UserPolicePo userPolicePo = policePoMap.get(userVo.getId());
                  BeanUtil.copyProperties(userPolicePo, userVo);
                  if (departmentIdMap.containsKey(po.getDeptId())) {
                    DepartmentEntity departmentEntity = departmentIdMap.get(po.getDeptId());
                    userVo.setDeptCode(departmentEntity.getDeptCode());
                    userVo.setDeptName(departmentEntity.getDeptName());

                    // The parent label is set only when the parent is among the fetched
                    // departments or is the added parent.
                    if (departmentCodeMap.containsKey(departmentEntity.getParentCode())) {
                      DepartmentEntity parentDepartment =
                          departmentCodeMap.get(departmentEntity.getParentCode());
                      userVo.setParentDeptCode(parentDepartment.getDeptCode());
                      userVo.setParentDeptName(parentDepartment.getDeptName());
                    }
                  }
                  return userVo;
                })
            .collect(Collectors.toList());

    return userVos;
  }

  /**
   * With a name, returns id, name, id card and deptId of police whose name contains it; without,
   * returns every police from the mapper's getAllPoliceUserList, copying map keys onto UserVo
   * properties by name.
   */
  @Override
  public List<UserVo> findPoliceListByName(UserDto userDto) {

    Long startUserMill = System.currentTimeMillis();

    List<UserPo> userPos = new ArrayList<>();

    if (StrUtil.isNotBlank(userDto.getFullName())) {
      userPos =
          lambdaQuery()
              .like(StrUtil.isNotBlank(userDto.getFullName()), UserPo::getFullName, userDto.getFullName())
              .eq(UserPo::getType, "police")
              .list();

      log.info("findPoliceListByName模糊搜索查询警员信息耗时：" + (System.currentTimeMillis() - startUserMill));

      if (CollUtil.isEmpty(userPos)) {
        return Collections.emptyList();
      }

      Long startResultMill = System.currentTimeMillis();

      List<UserVo> collect =
          userPos.stream()
              .map(
                  po -> {
                    UserVo userVo = new UserVo();
                    userVo.setId(po.getId());
                    userVo.setFullName(po.getFullName());
                    userVo.setIdCard(po.getIdCard());
                    userVo.setDeptId(po.getDeptId());
                    return userVo;
                  })
              .collect(Collectors.toList());

      log.info("findPoliceListByName构造结果耗时:" + (System.currentTimeMillis() - startResultMill));

      return collect;

    } else {

      // Map keys must match UserVo property names for copyProperties to fill them.
      List<Map<String, Object>> resultList = userMapper.getAllPoliceUserList();

      log.info("findPoliceListByName无条件查询警员信息耗时：" + (System.currentTimeMillis() - startUserMill));

      return resultList.stream()
          .map(map -> BeanUtil.copyProperties(map, UserVo.class))
          .collect(Collectors.toList());
    }
  }

  /**
   * Police who supervise exactly the given department, not its sub-units, and appear among the ids
   * listed for the roles. Each empty stage returns success with an empty list and a message rather
   * than a failure; only missing role ids fail.
   */
  @Override
  public CommonResult findChargeDeptPoliceByRoleIds(DepartmentDto departmentDto) {

    if (CollUtil.isEmpty(departmentDto.getRoleIds())) {
      return CommonResult.failed("未传入角色数据");
    }

    List<UserVo> resultList = new ArrayList<>();

    List<Long> policeIds = systemFeignClient.userListByRoleIds(departmentDto.getRoleIds());

    if (CollUtil.isEmpty(policeIds)) {
      return CommonResult.success(resultList, "未查询到包含该角色的警员集合");
    }

    String deptCode = departmentDto.getDeptCode();
    DepartmentEntity department = departmentFeignClient.searchByCode(deptCode);

    if (ObjectUtil.isNull(department)) {
      return CommonResult.success(resultList, "未查询到传入的所属机构！");
    }

    LambdaQueryWrapper<UserSuperviseDepartmentPo> userSuperviseDepartmentQuery =
        new LambdaQueryWrapper<>();
    // in with a single value matches department_id by equality.
    userSuperviseDepartmentQuery.in(
        UserSuperviseDepartmentPo::getDepartmentId, Long.valueOf(department.getId()));

    List<UserSuperviseDepartmentPo> userSuperviseDepartmentPos =
        userSuperviseDepartmentService.list(userSuperviseDepartmentQuery);
    if (CollUtil.isEmpty(userSuperviseDepartmentPos)) {
      return CommonResult.success(resultList, "未查询到主管该机构的警员集合");
    }

    List<Long> resultPoliceIds = new ArrayList<>();
    for (UserSuperviseDepartmentPo userSuperviseDepartmentPo : userSuperviseDepartmentPos) {
      if (policeIds.contains(userSuperviseDepartmentPo.getUserId())) {
        resultPoliceIds.add(userSuperviseDepartmentPo.getUserId());
      }
    }

    if (CollUtil.isEmpty(resultPoliceIds)) {
      log.error(String.format("未查询到包含传入角色且主管该机构的警员: %s", JSON.toJSONString(departmentDto)));
      return CommonResult.success(resultList, "未查询到包含传入角色且主管该机构的警员！");
    }

    List<UserPo> userPos = this.listByIds(resultPoliceIds);
    if (CollUtil.isEmpty(userPos)) {
      return CommonResult.success(resultList, String.format("根据警员ids未查询到警员：%s", JSON.toJSONString(resultPoliceIds)));
    }

    List<Long> ids = userPos.stream().map(UserPo::getId).collect(Collectors.toList());

    List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);
      Map<Long, UserPolicePo> policePoMap =
        userPolicePos.stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

    List<String> deptIds =
        userPos.stream()
            .map(UserPo::getDeptId)
            .map(String::valueOf)
            .distinct()
            .collect(Collectors.toList());
    DepartmentEntity departmentEntity = new DepartmentEntity(deptIds);
    List<DepartmentEntity> departmentEntityList =
        departmentFeignClient.listByIds(departmentEntity);

    Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
    for (DepartmentEntity departmentRecord : departmentEntityList) {
      departmentEntityMap.put(Long.valueOf(departmentRecord.getId()), departmentRecord);
    }

    for (UserPo po : userPos) {
      UserPolicePo userPolicePo = policePoMap.get(po.getId());
      if (ObjectUtil.isNull(userPolicePo)) {
        continue;
      }
      UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
      BeanUtil.copyProperties(userPolicePo, userVo);
      userVo.setUserName(userVo.getFullName());

      if (ObjectUtil.isNotNull(po.getDeptId())) {
        // A department missing from the fetch falls back to an empty entity, leaving name and code
        // null.
        DepartmentEntity departmentRecord =
            departmentEntityMap.getOrDefault(po.getDeptId(), new DepartmentEntity());
        userVo.setDeptCode(departmentRecord.getDeptCode());
        userVo.setDeptName(departmentRecord.getDeptName());
      }
      resultList.add(userVo);
    }

    return CommonResult.success(resultList);
  }

  /**
   * Unlike findSimplePoliceById, loginPassword stays in the copy and loginId comes from the cached
   * map; a non-numeric id is caught and returns null. Police fields are copied last and override
   * same-named properties.
   */
  @Override
  public UserVo findPoliceById(String id) {

    if (StrUtil.isBlank(id)) {
      return null;
    }
    Long policeId;

        try {
            policeId = Long.parseLong(id);
        }catch (Exception ex){
            log.error(String.format("findPoliceById 接口传值异常：%s", ex.getMessage()));
            return null;
        }
    UserPo user = this.getById(policeId);
    if (user == null) {
      return null;
    }

    UserVo userVo = BeanUtil.copyProperties(user, UserVo.class);

    UserPolicePo police = userPoliceService.getById(Long.valueOf(id));

    Map<Long, Long> userLoginIdAndPoliceIdMap = getUserLoginIdAndPoliceIdMap();
    userVo.setLoginId(userLoginIdAndPoliceIdMap.get(user.getId()));

    if (userVo.getDeptId() != null) {
      DepartmentEntity departmentEntity =
          departmentFeignClient.searchById(userVo.getDeptId().toString());
      userVo.setDeptName(departmentEntity.getDeptName());
      userVo.setDeptCode(departmentEntity.getDeptCode());
    }
    BeanUtil.copyProperties(police, userVo);
    return userVo;
  }

    /**
     * Entries without an id or with a blank phone are dropped first; false when nothing remains or
     * the mapper throws, so a failed batch is reported through the return value rather than
     * raised.
     */
    @Override
    public Boolean batchUpdatePolicePhone(List<UserVo> userVos) {
        if (CollUtil.isEmpty(userVos)) {
            log.error("批量更新警员手机号接口传值参数为空！");
            return false;
        }
        List<UserVo> resultUserVo = new ArrayList<>();
        for (UserVo userVo : userVos) {
            if (ObjectUtil.isNotNull(userVo.getId()) && StrUtil.isNotBlank(userVo.getUserContact())) {
                resultUserVo.add(userVo);
            }
        }
        if (CollUtil.isEmpty(resultUserVo)) {
            log.error("批量更新警员手机号接口传值参数为空！");
            return false;
        }
        try {
            userMapper.batchUpdateUserPhone(resultUserVo);
            return true;
        }catch (Exception e) {
            log.error("批量更新警员手机号失败",e);
            return false;
        }
    }

    /**
     * 指定机构和标签查询
     * @param userDto
     * @return
     */
    @Override
    public List<UserVo> findPoliceByDepartmentCodeAndTags(UserDto userDto) {
        // Police directly in one department, then, when tags are given, only those whose loginId
        // carries at least one of the tags in the tag cache. Without tags the department list is
        // returned unfiltered and the tag cache is not touched.
        List<String> tags = userDto.getTagList();
        if (StrUtil.isBlank(userDto.getDeptCode())) {
            log.error("findPoliceByDepartmentCodeAndTags接口未传入机构编码!");
            return Collections.emptyList();
        }
        // Lazy load for the case where a request with tags arrives before the scheduled refresh has
        // filled the cache; if the load still yields nothing, the whole call returns empty.
        if (CollUtil.isNotEmpty(tags) && CollUtil.isEmpty(tagResultMap)) {
            Long queryTagMapStartMill = System.currentTimeMillis();
            log.info("标签缓存为空，开始查询标签信息:" + queryTagMapStartMill);
            getTagMap();
            log.info("查询标签信息完成，耗时:" + (System.currentTimeMillis() - queryTagMapStartMill));
            if (CollUtil.isEmpty(tagResultMap)) {
                log.error("findPoliceByDepartmentCodeAndTags接口未查询到机构标签!");
                return Collections.emptyList();
            }
        }
        // Child departments are not included; findPoliceListByDeptCodes matches deptId exactly.
        List<UserVo> userVos = findPoliceListByDeptCodes(Collections.singletonList(userDto.getDeptCode()));
        if (CollUtil.isEmpty(userVos)) {
            return Collections.emptyList();
        }
        if (CollUtil.isEmpty(tags)) {
            return userVos;
        }
        return getUserVosByTags(tags, userVos);
    }

    /**
     * 指定机构列表和标签查询
     * @param userDto
     * @return
     */
    @Override
    public List<UserVo> findPoliceByDepartmentCodesAndTags(UserDto userDto) {
        // List form of findPoliceByDepartmentCodeAndTags: the same tag handling over police
        // directly in any of the given departments.
        List<String> tags = userDto.getTagList();
        if (CollUtil.isEmpty(userDto.getDeptCodes())) {
            log.error("findPoliceByDepartmentCodesAndTags接口未传入机构编码集合!");
            return Collections.emptyList();
        }
        if (CollUtil.isNotEmpty(tags) && CollUtil.isEmpty(tagResultMap)) {
            Long queryTagMapStartMill = System.currentTimeMillis();
            log.info("标签缓存为空，开始查询标签信息:" + queryTagMapStartMill);
            getTagMap();
            log.info("查询标签信息完成，耗时:" + (System.currentTimeMillis() - queryTagMapStartMill));
            if (CollUtil.isEmpty(tagResultMap)) {
                log.error("findPoliceByDepartmentCodesAndTags接口未查询到机构标签!");
                return Collections.emptyList();
            }
        }
        List<UserVo> userVos = findPoliceListByDeptCodes(userDto.getDeptCodes());
        if (CollUtil.isEmpty(userVos)) {
            return Collections.emptyList();
        }
        if (CollUtil.isEmpty(tags)) {
            return userVos;
        }
        return getUserVosByTags(tags, userVos);
    }

    /**
     * 更新用户
     *
     * @param userDto
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "findPoliceManagementId", key = "T(String).valueOf(#p0.id)")
    public UserVo updateUserFeign(UserDto userDto) {
        // Update path for remote callers: verify failures throw so the caller sees an exception,
        // and the police row and both link sets are rewritten whatever the type. Unlike updateUser
        // it neither syncs the login account nor sends a change message; the cache entry for this
        // id is evicted because the management links change.
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            throw new RuntimeException(String.format("创建警员异常：%s", JSON.toJSONString(result)));
        }
        UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        this.updateById(userPo);
        updatePolice(userDto);
        UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class);
        // The returned record is the copied base row overlaid with every dto property.
        BeanUtil.copyProperties(userDto, userVo);
        return userVo;
    }

    /**
     * 通过机构编码和警员几种分类获取警员
     */
    @Override
    public List<UserVo> getChildPoliceByDeptCodeAndJz(UserDto userDto) {
        // Joins base and police tables through userPoliceMapper.joinSearch with a plain
        // QueryWrapper whose columns carry u. and p. prefixes, so it depends on those aliases in
        // the mapper's SQL. A blank deptCode skips department filtering; a known one limits to its
        // subtree and an unknown one returns empty.
        QueryWrapper<UserDto> query = new QueryWrapper<>();
        List<Long> deptIds = new ArrayList<>();
        if (StrUtil.isNotBlank(userDto.getDeptCode())) {
            List<DepartmentEntity> departmentList = departmentFeignClient.childList(userDto.getDeptCode());
            if (CollUtil.isEmpty(departmentList)) {
                return Collections.emptyList();
            }
            deptIds = departmentList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        }
        // deleted = 0 and type police are stated explicitly in the string conditions; the
        // classification filter applies only when given.
        query.eq("u.type", "police")
             .eq("u.deleted", 0).in(CollUtil.isNotEmpty(deptIds),"u.dept_id",deptIds)
             .eq(StrUtil.isNotBlank(userDto.getPoliceClassification()), "p.police_classification", userDto.getPoliceClassification())
             .orderByDesc("u.updated_at");
        List<UserVo> userVos = userPoliceMapper.joinSearch(query);
        List<DepartmentEntity> allDepartment = departmentFeignClient.allList();
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        for (DepartmentEntity department : allDepartment) {
            departmentEntityMap.put(Long.valueOf(department.getId()), department);
        }
        for (UserVo userVo : userVos) {
            if (ObjectUtil.isNotNull(userVo.getDeptId()) && departmentEntityMap.containsKey(userVo.getDeptId())) {
                DepartmentEntity departmentEntity = departmentEntityMap.get(userVo.getDeptId());
                userVo.setDeptName(departmentEntity.getDeptName());
                userVo.setDeptCode(departmentEntity.getDeptCode());
            }
            // loginId is read from the static map directly, so before the first refresh no record
            // gets one.
            if (policeIdAndLoginIdMap.containsKey(userVo.getId())) {
                userVo.setLoginId(policeIdAndLoginIdMap.get(userVo.getId()));
            }
        }
        return userVos;
    }

    /**
     * 通过标签code获取用户列表
     * @param tags
     * @param userVos
     * @return
     */
    private static List<UserVo> getUserVosByTags(List<String> tags, List<UserVo> userVos) {
        // Any-match filter: a police passes when at least one requested tag appears in the list
        // stored under its loginId; police without loginId or without an entry are dropped.
        // Example: tags [a, b] with stored [b, c] pass; stored [c] does not.
        List<UserVo> resultUserVos = new ArrayList<>();
        for (UserVo userVo : userVos) {
            boolean hitFlag = false;
            if (ObjectUtil.isNotNull(userVo.getLoginId()) && tagResultMap.containsKey(userVo.getLoginId())) {
                List<String> userTags = tagResultMap.get(userVo.getLoginId());
                for (String tag : tags) {
                   if (userTags.contains(tag)) {
                       hitFlag = true;
                   }
                }
            }
            if (hitFlag) {
                resultUserVos.add(userVo);
            }
        }
        return resultUserVos;
    }

    /**
     * 拉取全量标签，按机构分组写入标签缓存
     */
    public void getTagMap() {
        // The device-side CommonResult is named in full because the core CommonResult is already
        // imported under the same simple name.
        cn.net.alverel.device.feign.page.CommonResult<List<AllTagVo>> tagAllResult = tagIFeign.selectTagAll();
        if (tagAllResult.getCode() == 200L && CollUtil.isNotEmpty(tagAllResult.getData())) {
            List<AllTagVo> allTagVos = tagAllResult.getData();
            // The new entries are put before the stale ones are dropped, so a reader never sees an
            // empty map. A failed or empty fetch skips this branch and leaves the previous contents
            // in place.
            // groupingBy keeps duplicate tag codes for one deptId; getUserVosByTags only tests
            // membership, so duplicates never change a result.
            Map<Long, List<String>> tagMap = allTagVos.stream().collect(Collectors.groupingBy(AllTagVo::getDeptId, Collectors.mapping(AllTagVo::getTagCode, Collectors.toList())));
            tagResultMap.putAll(tagMap);
            tagResultMap.keySet().retainAll(tagMap.keySet());
        }else{
            log.error(String.format("获取全量标签信息失败:%s", tagAllResult.getMessage()));
        }
    }

    /**
     * 每分钟刷新标签缓存
     */
    @Scheduled(cron = "0 0/1 * * * ?")
    public void refreshTagMap() {
        // Runs at second 0 of every minute; the lazy loads in the two tag lookups cover requests
        // that arrive before the first run.
        getTagMap();
        log.info("刷新全局TagMap时间:" + LocalDateTime.now());
    }

    /**
     * build treeCodes json data
     *
     * @param list       list
     * @param parentCode parentCode
     * @return Tree<String>
     */
    private List<Tree<String>> buildTrees(List<JurisdictionPoliceAndDepartmentVo> list, String parentCode) {
        // Links nodes deptCode to parentCode starting under parentCode, copying each record's
        // non-null properties, users included, into its node with camelCase keys.
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        treeNodeConfig.setIdKey("deptCode");
        treeNodeConfig.setParentIdKey("parentCode");
        return TreeUtil.build(list, parentCode, treeNodeConfig,
                (treeNode, tree) -> tree.putAll(BeanUtil.beanToMap(treeNode, false, true)));
    }

    /**
     * 通讯录机构节点：机构字段及其警员(users)放入节点，节点按 deptCode / parentCode / sort 连接
     */
    private void buildAddressBookNode(Map<String, Object> node, Tree<String> tree) {
        // Copies every entry as is, so node keys are exactly those produced by beanToMap in
        // addressBookAll.
        tree.putAll(node);
    }

    /**
     * Fills managementDepartmentList and managementDepartmentIds on each user from their
     * management links. Link rows are fetched in parallel batches of 5000 user ids on a pool
     * created for this call; department details then come from one listByIds over all linked ids.
     * Users without links keep whatever those fields already held.
     */
    private void packageUserDepartment(List<UserVo> users) {
        if (CollUtil.isEmpty(users)) {
            return;
        }
        List<Long> userIds = users.stream().map(UserVo::getId).collect(Collectors.toList());
        List<UserDepartmentPo> userDepartments = new ArrayList<>();
        List<List<Long>> lists = splitList(userIds, 5000);
        final int countAll = lists.size();
        long start = System.currentTimeMillis();
        Map<Integer, List> temporaryUserDepartmentMap = new ConcurrentHashMap<>(countAll);
        // The latch must equal the batch count; each task counts down even when its query throws.
        CountDownLatch count = new CountDownLatch(countAll);

        // A new fixed pool per call; a page of 20 users makes a single batch and so a single task.
        ExecutorService executor = Executors.newFixedThreadPool(50);//创建多大容量的线程池
        for (int i = 0; i < countAll; i++) {
            final int k = i + 1;
            List<Long> batchIds = lists.get(i);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<UserDepartmentPo> batchUserDepartments = userDepartmentService.lambdaQuery()
                                .in(UserDepartmentPo::getUserId, batchIds)
                                .list();
                        temporaryUserDepartmentMap.put(k, batchUserDepartments);
                    } finally {
                        count.countDown();
                    }
                }
            });
        }
        try {
            count.await();
            // A batch whose query failed has put no entry; the call fails rather than answer part.
            if (temporaryUserDepartmentMap.size() < countAll) {
                throw new IllegalStateException("管辖机构分批查询失败");
            }
            long end = System.currentTimeMillis();
            log.info("数据查询耗时:" + (end - start) + "ms");
            // Batches are merged in the map's iteration order; order does not matter because links
            // are grouped by user id next.
            temporaryUserDepartmentMap.keySet().forEach(k -> userDepartments.addAll(temporaryUserDepartmentMap.get(k)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            // 关闭线程池
            temporaryUserDepartmentMap.clear();
            executor.shutdown();
        }
        // The id list keeps one entry per link, duplicates included, for the single department
        // request.
        List<String> departmentIds = userDepartments.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
        Map<Long, List<UserDepartmentPo>> userDepartmentIds = userDepartments.stream().collect(Collectors.groupingBy(UserDepartmentPo::getUserId));
        List<DepartmentEntity> departmentEntities = departmentFeignClient.listByIds(new DepartmentEntity(departmentIds));
        Map<String, DepartmentEntity> departmentEntityMap = new HashMap<>();
        for (DepartmentEntity department : departmentEntities) {
            departmentEntityMap.put(department.getId(), department);
        }
        users.forEach(user -> {
            List<UserDepartmentPo> userDepartmentPos = userDepartmentIds.get(user.getId());
            if (CollUtil.isEmpty(userDepartmentPos)) {
                return;
            }
            List<String> managementDepartmentIds = new ArrayList<>();
            List<DepartmentEntity> managementDepartmentList = new ArrayList<>();
            userDepartmentPos.forEach(userDepartment -> {
                if (userDepartment.getDepartmentId() == null) {
                    return;
                }
                // Links to departments the service did not return are dropped from both lists, so
                // the two lists stay the same length and order.
                DepartmentEntity departmentEntity = departmentEntityMap.get(userDepartment.getDepartmentId().toString());
                if (departmentEntity == null) {
                    return;
                }
                managementDepartmentList.add(departmentEntity);
                managementDepartmentIds.add(departmentEntity.getId());
            });
            user.setManagementDepartmentList(managementDepartmentList);
            user.setManagementDepartmentIds(managementDepartmentIds);
        });
    }

    /**
     * Supervision counterpart of packageUserDepartment using one unbatched query; the toMap below
     * throws IllegalStateException if listByIds returns an id twice.
     */
    private void packageSuperviseUserDepartment(List<UserVo> users) {
        if (CollUtil.isEmpty(users)) {
            return;
        }
        List<Long> userIds = users.stream().map(UserVo::getId).collect(Collectors.toList());
        List<UserSuperviseDepartmentPo> userSuperviseDepartments = userSuperviseDepartmentService
                .lambdaQuery()
                .in(UserSuperviseDepartmentPo::getUserId, userIds)
                .list();
        List<String> departmentIds = userSuperviseDepartments
                .stream()
                .map(UserSuperviseDepartmentPo::getDepartmentId)
                .map(String::valueOf)
                .collect(Collectors.toList());
        Map<Long, List<UserSuperviseDepartmentPo>> userSuperviseDepartmentIds = userSuperviseDepartments.stream().collect(Collectors.groupingBy(UserSuperviseDepartmentPo::getUserId));
        List<DepartmentEntity> departmentEntities = departmentFeignClient.listByIds(new DepartmentEntity(departmentIds));
        Map<String, DepartmentEntity> departmentEntityMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        users.forEach(user -> {
            List<UserSuperviseDepartmentPo> userSuperviseDepartmentPos = userSuperviseDepartmentIds.get(user.getId());
            if (CollUtil.isEmpty(userSuperviseDepartmentPos)) {
                return;
            }
            List<String> chargeDepartmentIds = new ArrayList<>();
            List<DepartmentEntity> chargeDepartmentList = new ArrayList<>();
            userSuperviseDepartmentPos.forEach(userSuperviseDepartmentPo -> {
                if (userSuperviseDepartmentPo.getDepartmentId() == null) {
                    return;
                }
                DepartmentEntity departmentEntity = departmentEntityMap.get(userSuperviseDepartmentPo.getDepartmentId().toString());
                if (departmentEntity == null) {
                    return;
                }
                chargeDepartmentList.add(departmentEntity);
                chargeDepartmentIds.add(departmentEntity.getId());
            });
            user.setChargeDepartmentList(chargeDepartmentList);
            user.setChargeDepartmentIds(chargeDepartmentIds);
        });
    }

    /**
     * Writes the volunteer row by the dto's id; volunteers have no department links to rewrite.
     */
    private void updateVolunteer(UserDto userDto) {
        UserVolunteerPo volunteerPo = BeanUtil.copyProperties(userDto, UserVolunteerPo.class);
        userVolunteerService.updateById(volunteerPo);
    }

    public void updatePolice(UserDto userDto) {
        UserPolicePo userPolicePo = BeanUtil.copyProperties(userDto, UserPolicePo.class);
        userPoliceService.updateById(userPolicePo);
        final LambdaQueryWrapper<UserDepartmentPo> userDepartmentQueryWrapper = Wrappers.lambdaQuery(UserDepartmentPo.class);
        userDepartmentQueryWrapper.eq(UserDepartmentPo::getUserId, userDto.getId());
        userDepartmentService.remove(userDepartmentQueryWrapper);
        saveUserDepartment(userDto, userDto.getId());
        final LambdaQueryWrapper<UserSuperviseDepartmentPo> userSuperviseDepartmentQuery =
                Wrappers.lambdaQuery(UserSuperviseDepartmentPo.class);
        userSuperviseDepartmentQuery.eq(UserSuperviseDepartmentPo::getUserId, userDto.getId());
        userSuperviseDepartmentService.remove(userSuperviseDepartmentQuery);
        saveUserSuperviseDepartment(userDto, userDto.getId());
    }

    /**
     * 更新用户管理权限
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "findPoliceManagementId", key = "T(String).valueOf(#p0.id)")
    public Boolean updateUserJurisdiction(UserDto userDto) {
        //删除之前权限
        final LambdaQueryWrapper<UserDepartmentPo> userDepartmentQueryWrapper = Wrappers.lambdaQuery(UserDepartmentPo.class);
        // flag is the delete's result, true only when at least one old link was removed; a user
        // with no previous links gets the new link but the method returns false.
        userDepartmentQueryWrapper.eq(UserDepartmentPo::getUserId, userDto.getId());
        boolean flag = userDepartmentService.remove(userDepartmentQueryWrapper);
        // Overwrites any incoming management list with the user's own deptId only; a null deptId
        // becomes the string "null" and fails in Long.valueOf, which rolls the delete back.
        userDto.setManagementDepartmentIds(Collections.singletonList(String.valueOf(userDto.getDeptId())));
        saveUserDepartment(userDto, userDto.getId());
        return flag;
    }

    /**
     * The volunteer row reuses the base row's id, which is what joins the two tables.
     */
    private void saveVolunteer(UserDto userDto, Long id) {
        UserVolunteerPo volunteerPo = BeanUtil.copyProperties(userDto, UserVolunteerPo.class);
        volunteerPo.setId(id);
        userVolunteerService.save(volunteerPo);
    }

    /**
     * Inserts the police row under the base row's id, then management and supervision links from
     * the dto; empty link lists insert nothing.
     */
    private void savePolice(UserDto userDto, Long userId) {
        UserPolicePo userPolicePo = BeanUtil.copyProperties(userDto, UserPolicePo.class);
        userPolicePo.setId(userId);
        userPoliceService.save(userPolicePo);
        saveUserDepartment(userDto, userId);
        saveUserSuperviseDepartment(userDto, userId);
    }

    /**
     * Ids arrive as strings and are parsed one by one; a non-numeric id throws
     * NumberFormatException before saveBatch, which in the transactional callers rolls back the
     * whole change.
     */
    private void saveUserDepartment(UserDto userDto, Long userId) {
        List<String> departmentIds = userDto.getManagementDepartmentIds();
        if (CollUtil.isEmpty(departmentIds)) {
            return;
        }
        List<UserDepartmentPo> userDepartmentPos = departmentIds.stream().map(departmentId -> {
            UserDepartmentPo userDepartmentPo = new UserDepartmentPo();
            userDepartmentPo.setUserId(userId);
            userDepartmentPo.setDepartmentId(Long.valueOf(departmentId));
            return userDepartmentPo;
        }).collect(Collectors.toList());
        userDepartmentService.saveBatch(userDepartmentPos);
    }

    /**
     * Same as saveUserDepartment, reading chargeDepartmentIds and writing the supervision table.
     */
    private void saveUserSuperviseDepartment(UserDto userDto, Long userId) {
        List<String> departmentIds = userDto.getChargeDepartmentIds();
        if (CollUtil.isEmpty(departmentIds)) {
            return;
        }
        List<UserSuperviseDepartmentPo> userSuperviseDepartmentPos = departmentIds.stream().map(departmentId -> {
            UserSuperviseDepartmentPo userSuperviseDepartmentPo = new UserSuperviseDepartmentPo();
            userSuperviseDepartmentPo.setUserId(userId);
            userSuperviseDepartmentPo.setDepartmentId(Long.valueOf(departmentId));
            return userSuperviseDepartmentPo;
        }).collect(Collectors.toList());
        userSuperviseDepartmentService.saveBatch(userSuperviseDepartmentPos);
    }

    /**
     * Returns null when the dto passes and a failure result otherwise; callers test for null.
     * Checks run in order: id card unique among other users, police number unique among other
     * police when given, police classification present for type police. Passing the dto's own id
     * excludes that row, so an update may keep its own values. A null idCard compares with SQL
     * equality against NULL, which matches no row.
     */
    private CommonResult<?> verify(UserDto userDto) {
        LambdaQueryWrapper<UserPo> userQueryWrapper = Wrappers.lambdaQuery(UserPo.class);
        userQueryWrapper.eq(UserPo::getIdCard, userDto.getIdCard()).ne(ObjectUtil.isNotNull(userDto.getId()), UserPo::getId, userDto.getId());
        if (this.count(userQueryWrapper) > 0) {
            return Result.failure("身份证号已存在");
        }

        LambdaQueryWrapper<UserPolicePo> policeQueryWrapper = Wrappers.lambdaQuery(UserPolicePo.class);
        policeQueryWrapper.eq(UserPolicePo::getPoliceNo, userDto.getPoliceNo()).ne(ObjectUtil.isNotNull(userDto.getId()), UserPolicePo::getId, userDto.getId());
        // The count query runs only for a non-blank police number because && short-circuits; a
        // blank number skips the uniqueness check.
        if (StrUtil.isNotBlank(userDto.getPoliceNo()) && userPoliceService.count(policeQueryWrapper) > 0) {
            return Result.failure("警号已存在");
        }
        if (StrUtil.equals(userDto.getType(), "police") && StrUtil.isBlank(userDto.getPoliceClassification())) {
            return Result.failure("警种不允许为空");
        }
        return null;
    }

    /**
     * Id to name over every department; toMap throws on a null name as well as on a repeated id.
     */
    private Map<String, String> departmentNameMap() {
        List<DepartmentEntity> departments = departmentFeignClient.allList();
        return departments.stream().collect(Collectors.toMap(DepartmentEntity::getId, DepartmentEntity::getDeptName));
    }

    /**
     * Id to department for the given ids; toMap throws IllegalStateException when the service
     * returns an id twice.
     */
    private Map<String, DepartmentEntity> departmentMapByIds(List<String> deptIds) {
        DepartmentEntity deptCondition = new DepartmentEntity();
        deptCondition.setIds(deptIds);
        List<DepartmentEntity> departments = departmentFeignClient.listByIds(deptCondition);
        return departments.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
    }

    /**
     * Id to department over the full allList response, used when many unrelated departments must
     * be resolved.
     */
    private Map<String, DepartmentEntity> departmentMap() {
        List<DepartmentEntity> departments = departmentFeignClient.allList();
        return departments.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
    }

    /**
     * Decides the isLogon value to store. Trace: dto isLogon 0 gives 0 with no remote call; a
     * saved row already at 1 gives 1 and no second account; dto isLogon 1 creates the account and
     * returns the system service's Integer; a null dto isLogon reaches the final return and gives
     * 1 without an account.
     */
    private Integer createAccount(UserDto userDto) {
        if (ObjectUtil.equals(userDto.getIsLogon(), 0)) {
            return 0;
        }
        if (userDto.getId() != null) {
            UserPo user = this.getById(userDto.getId());
            if (ObjectUtil.equals(user.getIsLogon(), 1)) {
                return 1;
            }
        }
        if (ObjectUtil.equals(userDto.getIsLogon(), 1)) {
            UserEntity userEntity = new UserEntity();
            userEntity.setAccount(userDto.getLoginAccount());
            // A blank loginPassword falls back to the configured defaultLoginPassword.
            userEntity.setPassword(StrUtil.isNotBlank(userDto.getLoginPassword()) ? userDto.getLoginPassword() : defaultLoginPassword);
            userEntity.setAttribution(userDto.getFullName());
            userEntity.setIdNumber(userDto.getIdCard());
            userEntity.setTelephoneNumber(userDto.getUserContact());
            // Binding the account to the police id is what refreshLoginIdAndPoliceIdMap later
            // reads back as PoliceStrengthResourceId.
            userEntity.setPoliceStrengthResourceId(userDto.getId());
            return systemFeignClient.createAccount(userEntity);
        }
        return 1;
    }

    // 递归
    private List<DepartmentEntity> recursion(List<DepartmentEntity> departmentEntities, String pCode) {
        // Returns every descendant of pCode from the flat list, each node after its own
        // descendants. Example: P with child A, and A with child A1, gives [A1, A]. The list is
        // rescanned at each level, so cost grows with list size times depth.
        List<DepartmentEntity> result = new ArrayList<>();
        for (DepartmentEntity entity : departmentEntities) {
            String code = entity.getDeptCode();
            String parentCode = entity.getParentCode();
            if(parentCode.equals(pCode)){
                List<DepartmentEntity> iterateMenu = recursion(departmentEntities, code);
                result.addAll(iterateMenu);
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Builds the chain from the user's department up to the top, own department first. Example: C
     * under B under A with parentCode "0" gives [C, B, A]. The walk stops at parentCode "0" or a
     * parent code missing from the map; it has no depth limit, so parent links must not form a
     * cycle.
     */
    private List<UserDepartmentVo> recursivelyFindTheTopLevel(Map<String, DepartmentEntity> departmentEntityToIdKeyMap, Map<String, DepartmentEntity> departmentEntityToCodeKeyMap, Long userDepartmentId) {
        List<UserDepartmentVo> result = new ArrayList<>();
        DepartmentEntity entity = departmentEntityToIdKeyMap.get(userDepartmentId.toString());
        if (entity == null) {
            return result;
        }
        String id = userDepartmentId.toString();
        boolean flag = true;
        while (flag) {
            // The first lookup above proved the start id exists, and later ids come from parents
            // found in the code map, so entity is present on each turn.
            entity = departmentEntityToIdKeyMap.get(id);
            UserDepartmentVo userDepartmentVo = new UserDepartmentVo();
            userDepartmentVo.setId(Long.valueOf(entity.getId()));
            userDepartmentVo.setName(entity.getDeptName());
            result.add(userDepartmentVo);
            if (StrUtil.equals(entity.getParentCode(), "0")) {
                flag = false;
                continue;
            }
            DepartmentEntity parent = departmentEntityToCodeKeyMap.get(entity.getParentCode());
            if (parent == null) {
                flag = false;
                continue;
            }
            id = parent.getId();
        }
        return result;
    }

    /**
     * 递归查找子节点
     */
    private List<Long> recursivelyDepartmentIds(List<DepartmentEntity> departmentEntities, String code){
        // Depth-first list of every descendant id under code in list order, each parent before its
        // children and the start itself excluded; callers add it. Example: P with child A
        // (children A1, A2) and child B gives [A, A1, A2, B].
        List<Long> ids = new ArrayList<>();
        if(StrUtil.isNotBlank(code) && CollUtil.isNotEmpty(departmentEntities)){
            for (DepartmentEntity item : departmentEntities) {
                if (code.equals(item.getParentCode())) {
                    ids.add(Long.valueOf(item.getId()));
                    ids.addAll(recursivelyDepartmentIds(departmentEntities, item.getDeptCode()));
                }
            }
        }
        return ids;
    }

    /**
     * Acts only with includeSubordinate set and a non-zero deptId: resolves the department and
     * replaces deptIds with the ids childList returns for its code. deptId stays set, so a query
     * using both sees both. An unknown department or empty childList leaves deptIds untouched.
     */
    private void enrichDeptIdsByIncludeSubordinate(UserDto userDto) {
        if (userDto.isIncludeSubordinate() && ObjectUtil.isNotNull(userDto.getDeptId()) && !ObjectUtil.equals(userDto.getDeptId(), 0L)) {
            DepartmentEntity departmentEntity = departmentFeignClient.searchById(String.valueOf(userDto.getDeptId()));
            if (ObjectUtil.isNotNull(departmentEntity)) {
                List<DepartmentEntity> departmentEntities = departmentFeignClient.childList(departmentEntity.getDeptCode());
                if (CollUtil.isNotEmpty(departmentEntities)) {
                    List<Long> deptIds = departmentEntities.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
                    userDto.setDeptIds(deptIds);
                }
            }
        }
    }

    /**
     * 分割list
     */
    private static <T> List<List<T>> splitList(List<T> list, int batchSize) {
        // Returns subList views backed by the source list, not copies, so the source must not be
        // structurally modified while batches are in use. Example: 45 items with batchSize 20 give
        // ranges [0,20), [20,40) and [40,45); an empty list gives no batches.
        List<List<T>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += batchSize) {
            int end = Math.min(i + batchSize, list.size());
            result.add(list.subList(i, end));
        }
        return result;
    }

    /**
     * Posts one change message to each configured push URL and records each result through
     * logIFeign. Single-record changes first sleep pushDataSleepTime, batch ones do not. A null
     * currentUser becomes an empty CurrentUser so the log fields are null. An exception, including
     * a failed post, ends the loop so later URLs are skipped, and is logged locally and remotely.
     */
    public void dataPush(Map<String, Object> pushInfo, CurrentUser currentUser, Boolean isBatch) {
        LogDto logDto = new LogDto();
        if(ObjectUtil.isNull(currentUser)) currentUser = new CurrentUser();
        // departmentId is a string; a blank one gives a null deptId instead of failing
        // Long.valueOf.
        logDto.setDeptId(StrUtil.isBlank(currentUser.getDepartmentId()) ? null : Long.valueOf(currentUser.getDepartmentId()));
        logDto.setDepartmentName(currentUser.getDepartmentName());
        logDto.setDeptCode(currentUser.getDepartmentCode());
        logDto.setCreateBy(currentUser.getName());
        logDto.setUserName(currentUser.getName());
        logDto.setModular("zgl_zylx_mk_zhgl");
        logDto.setOperationType("zgl_rzczlx_qt");
        logDto.setTitle("警员数据推送:" + pushInfo.get("operationType"));
        try {
            // 处理数据推送url
            if(CollUtil.isNotEmpty(pushDataUrlList)) {
                // 批量操作不需要暂停等待
                if(!isBatch) {
                    // The sleep happens once per call, before the loop, not once per URL.
                    Thread.sleep(pushDataSleepTime);
                }
                logDto.setCreateAt(new Date());
                for (String pushDataUrl : pushDataUrlList) {
                    if (StrUtil.isNotBlank(pushDataUrl)) {
                        // 发送数据
                        String pushResult = HttpUtil.post(pushDataUrl, JSON.toJSONString(pushInfo), 2000);
                        log.info(String.format("警员数据推送结果：%s", pushResult));
                        logDto.setLogData(String.format("警员数据推送内容：%s 数据推送结果：%s", JSON.toJSONString(pushInfo), pushResult));
                        logIFeign.add(logDto);
                    }
                }
            }
        }catch (Exception ex) {
            // An interrupt during the sleep is caught here as well, so the thread's interrupt flag
            // is restored before logging.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            ex.printStackTrace();
            log.error(String.format("警员数据推送失败：%s", ex.getMessage()));
            logDto.setLogData(String.format("警员数据推送内容：%s 数据推送结果：%s", JSON.toJSONString(pushInfo), ex.getMessage()));
            logIFeign.add(logDto);
        }
    }
}
