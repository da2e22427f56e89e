package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.dto.DepartmentDto;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.po.UserSuperviseDepartmentPo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.feign.SystemFeignClient;
import cn.net.alverel.mapper.UserMapper;
import cn.net.alverel.service.IUserDepartmentService;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import cn.net.alverel.service.IUserSuperviseDepartmentService;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.stream.Collectors;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {

  private final IUserPoliceService userPoliceService;

  private final IUserDepartmentService userDepartmentService;

  private final IDepartmentFeignClient departmentFeignClient;

  private final SystemFeignClient systemFeignClient;

  private final UserMapper userMapper;

  private final IUserSuperviseDepartmentService userSuperviseDepartmentService;

  @Override
  public Boolean uploadSignPicById(UserDto userDto) {

    // Each check returns false instead of throwing, so callers see a failed upload and the reason
    // is only in the log.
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

    List<UserVo> policeByDepartmentId = findPoliceByDepartmentId(deptId);
    // Only police in the same department as the given officer are returned. Officers whose
    // administrative status is null are dropped even if the status list could match them.
    return policeByDepartmentId.stream()
        .filter(
            po ->
                ObjectUtil.isNotNull(po.getAdministrativeStatus())
                    && administrativeStatusList.contains(po.getAdministrativeStatus()))
        .collect(Collectors.toList());
  }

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

      // Keys are batch numbers from 1 to countAll, so each worker writes its own key. A concurrent
      // map is used because several pool threads put into it at the same time.
      Map<Integer, List> temporaryUserPoMap = new ConcurrentHashMap<>(countAll);
      // There is one count per batch. await below returns only after every batch task has counted
      // down.
      java.util.concurrent.CountDownLatch count = new CountDownLatch(countAll);
      // 创建线程池
      ExecutorService executor = Executors.newFixedThreadPool(50);
      for (int i = 0; i < countAll; i++) {
        int k = i + 1;
        List<Long> batchIds = lists.get(i);
        executor.execute(
            new Runnable() {
              @Override
              public void run() {

                // Each batch query keeps only users of type "police" whose department is in that
                // batch.
                List<UserPo> batchUserPoList =
                    lambdaQuery()
                        .in(UserPo::getDeptId, batchIds)
                        .eq(UserPo::getType, "police")
                        .list();
                temporaryUserPoMap.put(k, batchUserPoList);
                // 获取当前正在执行线程数
                int activeCount = ((ThreadPoolExecutor) executor).getActiveCount();
                count.countDown();
              }
            });
      }
      try {
        count.await();
        // 计算耗时
        long end = System.currentTimeMillis();
        log.info("数据查询耗时:" + (end - start) + "ms");

        // Batches are merged in the map's iteration order, not in the order of deptIds. The final
        // list is therefore not grouped in request order.
        temporaryUserPoMap
            .keySet()
            .forEach(
                k -> {
                  userPos.addAll(temporaryUserPoMap.get(k));
                });

      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        temporaryUserPoMap.clear();
        // The pool is created on every call, so it is shut down here to release its threads
        // whether or not the wait succeeded.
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

    // toMap throws on duplicate keys. This relies on each police record id appearing once.
    Map<Long, UserPolicePo> policePoMap =
        userPolicePos.stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

    Long userPolicePoTime = System.currentTimeMillis();
    log.info("findPoliceListByDeptIds查询警员属性信息时间:" + userPolicePoTime);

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
                  userVo.setAdministrativeStatus(userVo.getAdministrativeStatus());
                  userVo.setSort(po.getSort());
                  return userVo;
                })
            .collect(Collectors.toList());
    Long endTime = System.currentTimeMillis();
    log.info("findPoliceListByDeptIds最终时间:" + (endTime - startTime) + "ms");

    return collect;
  }

  @Override
  public List<Long> getUserManagementDepartmentIds(Long userId) {

    List<UserDepartmentPo> list =
        userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, userId).list();

    // Department ids are sent to the department service as strings and come back as strings, so
    // they are converted to Long below.
    List<String> departmentIds =
        list.stream()
            .map(UserDepartmentPo::getDepartmentId)
            .map(String::valueOf)
            .collect(Collectors.toList());

    DepartmentEntity departmentEntity = new DepartmentEntity();
    departmentEntity.setIds(departmentIds);

    List<DepartmentEntity> departmentEntities =
        departmentFeignClient.childListByIds(departmentEntity);

    // distinct is needed because the child lists of several managed departments can overlap, for
    // example when one managed department lies under another.
    return departmentEntities.stream()
        .map(DepartmentEntity::getId)
        .map(Long::valueOf)
        .distinct()
        .collect(Collectors.toList());
  }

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

    // parentCode stays empty if the requested code is not among the returned departments. Both
    // empty and "0" mean no parent is looked up.
    String parentCode = "";

    Map<Long, DepartmentEntity> departmentIdMap = new HashMap<>();
    Map<String, DepartmentEntity> departmentCodeMap = new HashMap<>();

    for (DepartmentEntity department : departmentList) {
      if (department.getDeptCode().equals(deptCode)) {
        parentCode = department.getParentCode();
      }
      departmentIdMap.put(Long.valueOf(department.getId()), department);
      departmentCodeMap.put(department.getDeptCode(), department);
    }

    // The parent of the requested department is added to both maps. This lets users of the top
    // department get a parent code and name too.
    if (StrUtil.isNotBlank(parentCode) && !parentCode.equals("0")) {
      DepartmentEntity departmentEntity = departmentFeignClient.searchByCode(parentCode);
      departmentIdMap.put(Long.valueOf(departmentEntity.getId()), departmentEntity);
      departmentCodeMap.put(departmentEntity.getDeptCode(), departmentEntity);
    }

    LambdaQueryWrapper<UserPo> userQuery = new LambdaQueryWrapper<>();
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
                  // Police attributes are copied after the user fields, so for properties both
                  // objects share, the police record's values win.
                  BeanUtil.copyProperties(userPolicePo, userVo);
                  if (departmentIdMap.containsKey(po.getDeptId())) {
                    DepartmentEntity departmentEntity = departmentIdMap.get(po.getDeptId());
                    userVo.setDeptCode(departmentEntity.getDeptCode());
                    userVo.setDeptName(departmentEntity.getDeptName());

                    // The parent is found only among the fetched departments and the added parent.
                    // Departments whose parent lies outside that set get no parent fields.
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

  @Override
  public List<UserVo> findPoliceListByName(UserDto userDto) {

    Long startUserMill = System.currentTimeMillis();

    List<UserPo> userPos = new ArrayList<>();

    // With a blank name the method skips the fuzzy query and returns the full list from
    // getAllPoliceUserList. In that case rows are mapped by property name, not field by field.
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

      List<Map<String, Object>> resultList = userMapper.getAllPoliceUserList();

      log.info("findPoliceListByName无条件查询警员信息耗时：" + (System.currentTimeMillis() - startUserMill));

      return resultList.stream()
          .map(map -> BeanUtil.copyProperties(map, UserVo.class))
          .collect(Collectors.toList());
    }
  }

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
    // in is given a single department id, so only direct supervisors of exactly this department
    // match, not supervisors of its parents.
    userSuperviseDepartmentQuery.in(
        UserSuperviseDepartmentPo::getDepartmentId, Long.valueOf(department.getId()));

    List<UserSuperviseDepartmentPo> userSuperviseDepartmentPos =
        userSuperviseDepartmentService.list(userSuperviseDepartmentQuery);
    if (CollUtil.isEmpty(userSuperviseDepartmentPos)) {
      return CommonResult.success(resultList, "未查询到主管该机构的警员集合");
    }

    List<Long> resultPoliceIds = new ArrayList<>();
    // This keeps only officers who both hold one of the roles and supervise the department. A user
    // listed twice in the supervise table is added twice.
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

    // Users with a null department id become the string "null" here. Those users skip the
    // department lookup in the loop below.
    List<String> deptIds =
        userPos.stream()
            .map(UserPo::getDeptId)
            .map(String::valueOf)
            .distinct()
            .collect(Collectors.toList());
    // The constructor takes the list of department ids to look up.
    DepartmentEntity departmentEntity = new DepartmentEntity(deptIds);
    List<DepartmentEntity> departmentEntityList =
        departmentFeignClient.listByIds(departmentEntity);

    Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
    for (DepartmentEntity departmentRecord : departmentEntityList) {
      departmentEntityMap.put(Long.valueOf(departmentRecord.getId()), departmentRecord);
    }

    for (UserPo po : userPos) {
      UserPolicePo userPolicePo = policePoMap.get(po.getId());
      // Users without a police record are skipped rather than returned with empty police fields.
      if (ObjectUtil.isNull(userPolicePo)) {
        continue;
      }
      UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
      BeanUtil.copyProperties(userPolicePo, userVo);
      // userName is filled from fullName so callers reading either field get the name.
      userVo.setUserName(userVo.getFullName());

      if (ObjectUtil.isNotNull(po.getDeptId())) {
        DepartmentEntity departmentRecord =
            departmentEntityMap.getOrDefault(po.getDeptId(), new DepartmentEntity());
        userVo.setDeptCode(departmentRecord.getDeptCode());
        userVo.setDeptName(departmentRecord.getDeptName());
      }
      resultList.add(userVo);
    }

    return CommonResult.success(resultList);
  }

  @Override
  public UserVo findPoliceById(String id) {

    if (StrUtil.isBlank(id)) {
      return null;
    }
    Long policeId;

        // A non-numeric id is logged and answered with null, the same as an unknown id.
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

    // The login id map is looked up by the user's id. A user with no login gets a null loginId.
    Map<Long, Long> userLoginIdAndPoliceIdMap = getUserLoginIdAndPoliceIdMap();
    userVo.setLoginId(userLoginIdAndPoliceIdMap.get(user.getId()));

    if (userVo.getDeptId() != null) {
      DepartmentEntity departmentEntity =
          departmentFeignClient.searchById(userVo.getDeptId().toString());
      userVo.setDeptName(departmentEntity.getDeptName());
      userVo.setDeptCode(departmentEntity.getDeptCode());
    }
    // The police record is copied last, so its values replace any same-named properties set from
    // the user or the department.
    BeanUtil.copyProperties(police, userVo);
    return userVo;
  }

}
