package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.kafka.KafkaProducer;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.common.core.utils.bean.CommonResultPage;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.device.feign.interfaces.LogIFeign;
import cn.net.alverel.device.feign.interfaces.TagIFeign;
import cn.net.alverel.entity.DelRecordDto;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.UserEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.enums.KafkaInfoTypeEnum;
import cn.net.alverel.enums.OperationTypeEnum;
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
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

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
    private final ThreadPoolTaskExecutor executor;
    private final SqlSession sqlSession;
    private final TagIFeign tagIFeign;
    private final TakeTagMapper takeTagMapper;
    private final TagMapper tagMapper;
    private final LogIFeign logIFeign;
    private final UserPoliceMapper userPoliceMapper;

    private static Map<Long, Long> policeIdAndLoginIdMap = new HashMap<>();

    // 登录id对应警察id
    private static Map<Long, Long> loginIdAndPoliceIdMap = new HashMap<>();

    private static Map<String, List<UserVo>> loginPoliceListMap = new HashMap<>();


    @Value("${spring.kafka.producer.topic}")
    private String kafkaProducerTopic;

    @Value("${pushDataUrlList:}")
    private List<String> pushDataUrlList;

    @Value("${pushDataSleepTime:30000}")
    private Long pushDataSleepTime;

    private static ConcurrentHashMap<Long, List<String>> tagResultMap = new ConcurrentHashMap<>();

    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<?> create(UserDto userDto) {
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            return result;
        }
        UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        userPo.setIsLogon(0);
        save(userPo);
        if (StrUtil.equals(userDto.getType(), "police")) {
            savePolice(userDto, userPo.getId());

            CurrentUser currentUser = CurrentUser.get();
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
                    sendInfo.put("operationType", OperationTypeEnum.Add);
                    sendInfo.put("data", userDto);
                    dataPush(sendInfo, currentUser, false);
                    kafkaProducer.send(kafkaProducerTopic, JSON.toJSONString(sendInfo));
                } catch (Exception ex) {
                    log.error("用户变更信息发送kafka失败:{}", ex.getMessage());
                }
            });

        }
        if (StrUtil.equals(userDto.getType(), "volunteer")) {
            saveVolunteer(userDto, userPo.getId());
        }
        userDto.setId(userPo.getId());
        userPo.setIsLogon(createAccount(userDto));
        updateById(userPo);
        return Result.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "findPoliceManagementId", key = "#p0.id")
    public CommonResult<?> updateUser(UserDto userDto) {
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            return result;
        }
        UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        updateById(userPo);
        if (StrUtil.equals(userDto.getType(), "police")) {
            updatePolice(userDto);

            if (policeIdAndLoginIdMap.containsKey(userDto.getId())) {
                UserEntity userEntity = new UserEntity();
                userEntity.setId(policeIdAndLoginIdMap.get(userDto.getId()));
                userEntity.setAttribution(userDto.getFullName());
                userEntity.setTelephoneNumber(userDto.getUserContact());
                userEntity.setIdNumber(userDto.getIdCard());
                systemFeignClient.updateUserBaseInfo(userEntity);
            }
            CurrentUser currentUser = CurrentUser.get();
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

        packageUserDepartment(users);
        Map<Long, Long> userLoginIdAndPoliceIdMap = this.getUserLoginIdAndPoliceIdMap();
        if (CollUtil.isEmpty(users)) {
            return Collections.emptyList();
        }

        List<String> deptIds = users.stream()
                .map(UserVo::getDeptId).map(String::valueOf)
                .distinct()
                .collect(Collectors.toList());

        // 获取这些用户所属的全部机构
        Map<String/*机构id*/, DepartmentEntity> departmentMap = departmentMapByIds(deptIds);
        users.forEach(userVo -> {
            if (userVo.getDeptId() == null || !departmentMap.containsKey(userVo.getDeptId().toString())) {
                return;
            }
            DepartmentEntity department = departmentMap.get(userVo.getDeptId().toString());
            userVo.setDeptName(department.getDeptName());
            userVo.setDeptCode(department.getDeptCode());
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(userVo.getId()));
        });
        return users;
    }

    /**
     * @Description: 用户管理-》人员管理 分页列表查询
     */
    @Override
    public CommonResultPage<UserVo> page(UserDto userDto) {
        IPage<UserVo> userPage = null;
        DepartmentEntity departmentEntity = null;
        if (ObjectUtil.isNotNull(userDto.getDeptCode())) {
            userDto.setDeptId(0L);
        }
        if (StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police") && StrUtil.isNotBlank(userDto.getDeptCode())) {
            departmentEntity = departmentFeignClient.searchByCode(userDto.getDeptCode());
            if (departmentEntity == null) {
                return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
            }
            userDto.setDeptId(Long.valueOf(departmentEntity.getId()));
        }

        CurrentUser currentUser = CurrentUser.get();
        if (ObjectUtil.isNull(currentUser) || ObjectUtil.isNull(currentUser.getId())) {
            return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
        }
        String userId = currentUser.getId();
        List<UserEntity> userEntityList = systemFeignClient.selectPoliceByManagerIds(Collections.singletonList(Long.valueOf(userId)));
        if (CollUtil.isEmpty(userEntityList)) {
            return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
        }
        enrichDeptIdsByIncludeSubordinate(userDto);
        if (StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police")) {
            // 查询结果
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
      * 获取警员的分页列表（无鉴权）
      */
    @Override
    public CommonResultPage<UserVo> apIpage(UserDto userDto) {
        IPage<UserVo> userPage = null;
        DepartmentEntity departmentEntity = null;
        if (ObjectUtil.isNotNull(userDto.getDeptCode())) {
            userDto.setDeptId(0L);
        }
        if (StrUtil.isBlank(userDto.getType()) || StrUtil.equals(userDto.getType(), "police") && StrUtil.isNotBlank(userDto.getDeptCode())) {
            departmentEntity = departmentFeignClient.searchByCode(userDto.getDeptCode());
            if (departmentEntity == null) {
                return CommonResultPage.success(userDto.getPageIndex(), userDto.getPageSize());
            }
            userDto.setDeptId(Long.valueOf(departmentEntity.getId()));
        }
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
        List<Long> longIds = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        List<Long> longIdList = new ArrayList<>();
        ids.forEach(idStr -> longIdList.add(Long.valueOf(idStr)));
        List<UserVo> userVos = selectPoliceByIds(longIdList);
        Map<Long, UserVo> userVoMap = userVos.stream().collect(Collectors.toMap(UserVo::getId, Function.identity()));

        List<String> deptIds = new ArrayList<>();
        userVos.forEach(userVo -> deptIds.add(String.valueOf(userVo.getDeptId())));

        //记录被删除的数据
        DelRecordDto delRecordDto = new DelRecordDto();
        delRecordDto.setIds(longIds);
        delRecordDto.setTableName("t_user");
        delRecordDto.setDescription(userDto.getDescription());
        delRecordDto.setOperateType("1");
        systemFeignClient.saveDelRecord(delRecordDto);

        this.removeByIds(longIds);

        if (CollUtil.isNotEmpty(userVos)) {
            userPoliceService.removeByIds(longIds);

            LambdaQueryWrapper<UserDepartmentPo> userDepartmentQueryWrapper = Wrappers
                    .lambdaQuery(UserDepartmentPo.class);
            userDepartmentQueryWrapper.in(UserDepartmentPo::getUserId, longIds);
            userDepartmentService.remove(userDepartmentQueryWrapper);
        }

        //查询机构
        Map<String, DepartmentEntity> departmentEntityMap = new HashMap<>();
        if (CollUtil.isNotEmpty(deptIds)) {
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setIds(deptIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentEntity);
            departmentEntityMap = departmentEntityList.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        }

        if (systemFeignClient.deleteUser(longIds) == 0) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return Result.failure("删除失败");
        }
        Cache cache = cacheManager.getCache("findPoliceManagementId");
        Map<String, DepartmentEntity> finalDepartmentEntityMap = departmentEntityMap;
        executor.execute(() -> {
            try {
                List<String> sendMessageList = new ArrayList<>();
                if (CollUtil.isNotEmpty(userVos)) {
                    ids.forEach(id -> {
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

        ids.forEach(id -> {
            assert cache != null;
            cache.evict(id);
        });
        return Result.success("删除成功");
    }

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
        try {
            TemplateUtil.createWorkbook(type, response);
        } catch (Exception e) {
            log.error("错误信息：{}", e.getMessage(), e);
        }
    }
}
