package cn.net.alverel.service.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.net.alverel.common.core.kafka.KafkaProducer;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.device.feign.interfaces.LogIFeign;
import cn.net.alverel.device.feign.interfaces.TagIFeign;
import cn.net.alverel.device.feign.interfaces.dto.LogDto;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.UserEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.po.UserSuperviseDepartmentPo;
import cn.net.alverel.entity.vo.UserDepartmentVo;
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
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import lombok.extern.slf4j.Slf4j;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@Slf4j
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

    @Value("${pushDataUrlList:}")
    private List<String> pushDataUrlList;

    @Value("${pushDataSleepTime:30000}")
    private Long pushDataSleepTime;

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

    private CommonResult<?> verify(UserDto userDto) {
        LambdaQueryWrapper<UserPo> userQueryWrapper = Wrappers.lambdaQuery(UserPo.class);
        userQueryWrapper.eq(UserPo::getIdCard, userDto.getIdCard()).ne(ObjectUtil.isNotNull(userDto.getId()), UserPo::getId, userDto.getId());
        if (this.count(userQueryWrapper) > 0) {
            return Result.failure("身份证号已存在");
        }

        LambdaQueryWrapper<UserPolicePo> policeQueryWrapper = Wrappers.lambdaQuery(UserPolicePo.class);
        policeQueryWrapper.eq(UserPolicePo::getPoliceNo, userDto.getPoliceNo()).ne(ObjectUtil.isNotNull(userDto.getId()), UserPolicePo::getId, userDto.getId());
        if (StrUtil.isNotBlank(userDto.getPoliceNo()) && userPoliceService.count(policeQueryWrapper) > 0) {
            return Result.failure("警号已存在");
        }
        if (StrUtil.equals(userDto.getType(), "police") && StrUtil.isBlank(userDto.getPoliceClassification())) {
            return Result.failure("警种不允许为空");
        }
        return null;
    }

    private Map<String, String> departmentNameMap() {
        List<DepartmentEntity> departments = departmentFeignClient.allList();
        return departments.stream().collect(Collectors.toMap(DepartmentEntity::getId, DepartmentEntity::getDeptName));
    }

    private Map<String, DepartmentEntity> departmentMapByIds(List<String> deptIds) {
        DepartmentEntity deptCondition = new DepartmentEntity();
        deptCondition.setIds(deptIds);
        List<DepartmentEntity> departments = departmentFeignClient.listByIds(deptCondition);
        return departments.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
    }

    private Map<String, DepartmentEntity> departmentMap() {
        List<DepartmentEntity> departments = departmentFeignClient.allList();
        return departments.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
    }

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
            userEntity.setPassword(StrUtil.isNotBlank(userDto.getLoginPassword()) ? userDto.getLoginPassword() : "123456");
            userEntity.setAttribution(userDto.getFullName());
            userEntity.setIdNumber(userDto.getIdCard());
            userEntity.setTelephoneNumber(userDto.getUserContact());
            userEntity.setPoliceStrengthResourceId(userDto.getId());
            return systemFeignClient.createAccount(userEntity);
        }
        return 1;
    }

    // 递归
    private List<DepartmentEntity> recursion(List<DepartmentEntity> departmentEntities, String pCode) {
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

    private List<UserDepartmentVo> recursivelyFindTheTopLevel(Map<String, DepartmentEntity> departmentEntityToIdKeyMap, Map<String, DepartmentEntity> departmentEntityToCodeKeyMap, Long userDepartmentId) {
        List<UserDepartmentVo> result = new ArrayList<>();
        DepartmentEntity entity = departmentEntityToIdKeyMap.get(userDepartmentId.toString());
        if (entity == null) {
            return result;
        }
        String id = userDepartmentId.toString();
        boolean flag = true;
        while (flag) {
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

    private void enrichDeptIdsByIncludeSubordinate(UserDto userDto) {
        if (userDto.isIncludeSubordinate() && ObjectUtil.isNotNull(userDto.getDeptId()) && !ObjectUtil.equals(userDto.getDeptId(), 0L)) {
            DepartmentEntity departmentEntity1 = departmentFeignClient.searchById(String.valueOf(userDto.getDeptId()));
            if (ObjectUtil.isNotNull(departmentEntity1)) {
                List<DepartmentEntity> departmentEntities = departmentFeignClient.childList(departmentEntity1.getDeptCode());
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
        List<List<T>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += batchSize) {
            int end = Math.min(i + batchSize, list.size());
            result.add(list.subList(i, end));
        }
        return result;
    }

    public void dataPush(Map<String, Object> pushInfo, CurrentUser currentUser, Boolean isBatch) {
        LogDto logDto = new LogDto();
        if(ObjectUtil.isNull(currentUser)) currentUser = new CurrentUser();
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
            ex.printStackTrace();
            log.error(String.format("警员数据推送失败：%s", ex.getMessage()));
            logDto.setLogData(String.format("警员数据推送内容：%s 数据推送结果：%s", JSON.toJSONString(pushInfo), ex.getMessage()));
            logIFeign.add(logDto);
        }
    }

    public UserServiceImpl(IUserPoliceService userPoliceService, IUserDepartmentService userDepartmentService, IDepartmentFeignClient departmentFeignClient, IUserVolunteerService userVolunteerService, SystemFeignClient systemFeignClient, UserMapper userMapper, IUserSuperviseDepartmentService userSuperviseDepartmentService, CacheManager cacheManager, KafkaProducer kafkaProducer, ThreadPoolTaskExecutor executor, SqlSession sqlSession, TagIFeign tagIFeign, TakeTagMapper takeTagMapper, TagMapper tagMapper, LogIFeign logIFeign, UserPoliceMapper userPoliceMapper) {
        this.userPoliceService = userPoliceService;
        this.userDepartmentService = userDepartmentService;
        this.departmentFeignClient = departmentFeignClient;
        this.userVolunteerService = userVolunteerService;
        this.systemFeignClient = systemFeignClient;
        this.userMapper = userMapper;
        this.userSuperviseDepartmentService = userSuperviseDepartmentService;
        this.cacheManager = cacheManager;
        this.kafkaProducer = kafkaProducer;
        this.executor = executor;
        this.sqlSession = sqlSession;
        this.tagIFeign = tagIFeign;
        this.takeTagMapper = takeTagMapper;
        this.tagMapper = tagMapper;
        this.logIFeign = logIFeign;
        this.userPoliceMapper = userPoliceMapper;
    }
}
