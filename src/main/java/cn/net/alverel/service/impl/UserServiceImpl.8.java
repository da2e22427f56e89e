package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.device.feign.interfaces.TagIFeign;
import cn.net.alverel.device.feign.interfaces.vo.AllTagVo;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.po.UserSuperviseDepartmentPo;
import cn.net.alverel.entity.po.UserVolunteerPo;
import cn.net.alverel.entity.vo.JurisdictionPoliceAndDepartmentVo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.mapper.UserMapper;
import cn.net.alverel.mapper.UserPoliceMapper;
import cn.net.alverel.service.IUserDepartmentService;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import cn.net.alverel.service.IUserSuperviseDepartmentService;
import cn.net.alverel.service.IUserVolunteerService;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@AllArgsConstructor
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {

    private final IUserPoliceService userPoliceService;
    private final IUserDepartmentService userDepartmentService;
    private final IDepartmentFeignClient departmentFeignClient;
    private final IUserVolunteerService userVolunteerService;
    private final UserMapper userMapper;
    private final IUserSuperviseDepartmentService userSuperviseDepartmentService;
    private final TagIFeign tagIFeign;
    private final UserPoliceMapper userPoliceMapper;

    /**
     * Static and shared by every instance of this service; nothing in this class writes to it, so
     * the loginId set in getChildPoliceByDeptCodeAndJz comes from whatever fills it elsewhere.
     */
    private static Map<Long,Long> policeIdAndLoginIdMap = new HashMap<>();

    /**
     * Tag cache keyed by the value getTagMap groups on (AllTagVo deptId), each mapped to its list
     * of tag codes; it is static, so every instance and every request thread shares one copy.
     */
    private static ConcurrentHashMap<Long, List<String>> tagResultMap = new ConcurrentHashMap<>();

    @Override
    public Boolean batchUpdatePolicePhone(List<UserVo> userVos) {
        // Entries lacking an id or a non-blank contact are dropped, and false is returned when
        // none remain.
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
            // Mapper failures are logged and reported as false rather than thrown.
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
        List<String> tags = userDto.getTagList();
        if (StrUtil.isBlank(userDto.getDeptCode())) {
            log.error("findPoliceByDepartmentCodeAndTags接口未传入机构编码!");
            return Collections.emptyList();
        }
        // Lazy load for the case where a request arrives before the scheduled refresh has filled
        // the cache; if the load still yields nothing, the whole call returns empty even when no
        // tag filter was asked for.
        if (CollUtil.isEmpty(tagResultMap)) {
            Long queryTagMapStartMill = System.currentTimeMillis();
            log.info("标签缓存为空，开始查询标签信息:" + queryTagMapStartMill);
            getTagMap();
            log.info("查询标签信息完成，耗时:" + (System.currentTimeMillis() - queryTagMapStartMill));
            if (CollUtil.isEmpty(tagResultMap)) {
                log.error("findPoliceByDepartmentCodeAndTags接口未查询到机构标签!");
                return Collections.emptyList();
            }
        }
        List<UserVo> userVos = findPoliceListByDeptCodes(Collections.singletonList(userDto.getDeptCode()));
        if (CollUtil.isEmpty(userVos)) {
            return Collections.emptyList();
        }
        // Without tags the department lookup is returned unfiltered; with tags the cache must
        // already be filled, which the check above ensures.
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
        List<String> tags = userDto.getTagList();
        if (CollUtil.isEmpty(userDto.getDeptCodes())) {
            log.error("findPoliceByDepartmentCodesAndTags接口未传入机构编码集合!");
            return Collections.emptyList();
        }
        // Same lazy load as the single-department variant; both must stay in step with
        // refreshTagMap.
        if (CollUtil.isEmpty(tagResultMap)) {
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
    @CacheEvict(value = "findPoliceManagementId", key = "#p0.id")
    public UserVo updateUserFeign(UserDto userDto) {
        // A non-null verify result means validation failed; throwing rolls back the transaction.
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            throw new RuntimeException(String.format("创建警员异常：%s", JSON.toJSONString(result)));
        }
        UserPo userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        this.updateById(userPo);
        // Runs in the same transaction as updateById, so a failure in the department rewrite
        // undoes the user update too.
        updatePolice(userDto);
        UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class);
        // DTO fields are copied over the stored entity's values, so the returned view reflects the
        // request even for fields updateById did not persist.
        BeanUtil.copyProperties(userDto, userVo);
        return userVo;
    }

    /**
     * 通过机构编码和警员几种分类获取警员
     */
    @Override
    public List<UserVo> getChildPoliceByDeptCodeAndJz(UserDto userDto) {
        QueryWrapper<UserDto> query = new QueryWrapper<>();
        List<Long> deptIds = new ArrayList<>();
        if (StrUtil.isNotBlank(userDto.getDeptCode())) {
            List<DepartmentEntity> departmentList = departmentFeignClient.childList(userDto.getDeptCode());
            // A deptCode with no child departments returns empty instead of falling through to an
            // unfiltered query.
            if (CollUtil.isEmpty(departmentList)) {
                return Collections.emptyList();
            }
            deptIds = departmentList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        }
        // The u and p aliases must match the join in UserPoliceMapper.joinSearch. With no
        // deptCode, deptIds stays empty and the department filter is skipped, so every undeleted
        // police user is returned.
        query.eq("u.type", "police")
             .eq("u.deleted", 0).in(CollUtil.isNotEmpty(deptIds),"u.dept_id",deptIds)
             .eq(StrUtil.isNotBlank(userDto.getPoliceClassification()), "p.police_classification", userDto.getPoliceClassification())
             .orderByDesc("u.updated_at");
        List<UserVo> userVos = userPoliceMapper.joinSearch(query);
        List<DepartmentEntity> allDepartment = departmentFeignClient.allList();
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        // Department ids arrive as strings and are parsed to Long so they match UserVo.deptId; a
        // non-numeric id throws NumberFormatException.
        for (DepartmentEntity department : allDepartment) {
            departmentEntityMap.put(Long.valueOf(department.getId()), department);
        }
        for (UserVo userVo : userVos) {
            if (ObjectUtil.isNotNull(userVo.getDeptId()) && departmentEntityMap.containsKey(userVo.getDeptId())) {
                DepartmentEntity departmentEntity = departmentEntityMap.get(userVo.getDeptId());
                userVo.setDeptName(departmentEntity.getDeptName());
                userVo.setDeptCode(departmentEntity.getDeptCode());
            }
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
        List<UserVo> resultUserVos = new ArrayList<>();
        for (UserVo userVo : userVos) {
            boolean hitFlag = false;
            // A user is matched by loginId against the tag cache keys, so a user with no loginId
            // or no cache entry is always dropped once a tag filter is given.
            if (ObjectUtil.isNotNull(userVo.getLoginId()) && tagResultMap.containsKey(userVo.getLoginId())) {
                List<String> userTags = tagResultMap.get(userVo.getLoginId());
                // A user is kept when any one of the requested tags appears in their list (OR, not
                // AND); e.g. tags [A,B] keep a user tagged only [B].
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
        // A null response from the Feign call would throw on getCode; only code 200 with a
        // non-empty data list replaces the cache.
        cn.net.alverel.device.feign.page.CommonResult<List<AllTagVo>> tagAllResult = tagIFeign.selectTagAll();
        if (tagAllResult.getCode() == 200L && CollUtil.isNotEmpty(tagAllResult.getData())) {
            List<AllTagVo> allTagVos = tagAllResult.getData();
            // The cache is cleared before putAll, so a reader running between the two calls sees
            // an empty map and may trigger its own reload. A failed or empty fetch skips this
            // branch and leaves the previous contents in place.
            tagResultMap.clear();
            // groupingBy keeps duplicate tag codes for one deptId; getUserVosByTags only tests
            // membership, so duplicates never change a result.
            tagResultMap.putAll(allTagVos.stream().collect(Collectors.groupingBy(AllTagVo::getDeptId, Collectors.mapping(AllTagVo::getTagCode, Collectors.toList()))));
        }else{
            log.error(String.format("获取全量标签信息失败:%s", tagAllResult.getMessage()));
        }
    }

    /**
     * 每分钟刷新标签缓存
     */
    @Scheduled(cron = "0 0/1 * * * ?")
    public void refreshTagMap() {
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
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        treeNodeConfig.setIdKey("deptCode");
        treeNodeConfig.setParentIdKey("parentCode");
        return TreeUtil.build(list, parentCode, treeNodeConfig,
                (treeNode, tree) -> _lambda$buildTrees$81(treeNode, tree));
    }

    private void packageUserDepartment(List<UserVo> users) {
        if (CollUtil.isEmpty(users)) {
            return;
        }
        List<Long> userIds = users.stream().map(UserVo::getId).collect(Collectors.toList());
        List<UserDepartmentPo> userDepartments = new ArrayList<>();
        // Ids are queried in batches of 5000 to keep each IN clause bounded; e.g. 12000 users give
        // 3 batches.
        List<List<Long>> lists = splitList(userIds, 5000);
        final int countAll = lists.size();
        long start = System.currentTimeMillis();
        // Results are keyed by batch number 1..countAll; the keys only keep batches apart, since
        // the final merge order is not guaranteed.
        Map<Integer, List> temporaryUserPoMap = new ConcurrentHashMap<>(countAll);
        // The latch must equal the batch count. If a task throws before countDown, await never
        // returns.
        CountDownLatch count = new CountDownLatch(countAll);

        // A new pool is created on every call and shut down in finally; at most 50 batches run at
        // once.
        ExecutorService executor = Executors.newFixedThreadPool(50);//创建多大容量的线程池
        for (int i = 0; i < countAll; i++) {
            final int k = i + 1;
            List<Long> batchIds = lists.get(i);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<UserDepartmentPo> batchUserDepartments = userDepartmentService.lambdaQuery()
                            .in(UserDepartmentPo::getUserId, batchIds)
                            .list();
                    temporaryUserPoMap.put(k, batchUserDepartments);
                    count.countDown();
                }
            });
        }
        try {
            count.await();
            long end = System.currentTimeMillis();
            log.info("数据查询耗时:" + (end - start) + "ms");
            // Merging happens only after every batch has counted down, so the shared list is
            // filled by this thread alone.
            temporaryUserPoMap.keySet().forEach(k -> userDepartments.addAll(temporaryUserPoMap.get(k)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭线程池
            temporaryUserPoMap.clear();
            executor.shutdown();
        }
        List<String> departmentIds = userDepartments.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
        Map<Long, List<UserDepartmentPo>> userDepartmentIds = userDepartments.stream().collect(Collectors.groupingBy(UserDepartmentPo::getUserId));
        List<DepartmentEntity> departmentEntities = departmentFeignClient.listByIds(new DepartmentEntity(departmentIds));
        Map<String, DepartmentEntity> departmentEntityMap = new HashMap<>();
        // A HashMap is used here, so duplicate department ids from the Feign call are tolerated,
        // unlike packageSuperviseUserDepartment where toMap would throw on a duplicate key.
        for (DepartmentEntity department : departmentEntities) {
            departmentEntityMap.put(department.getId(), department);
        }
        users.forEach(user -> {
            List<UserDepartmentPo> userDepartmentPos = userDepartmentIds.get(user.getId());
            // Users with no department rows keep their lists unset rather than empty.
            if (CollUtil.isEmpty(userDepartmentPos)) {
                return;
            }
            List<String> managementDepartmentIds = new ArrayList<>();
            List<DepartmentEntity> managementDepartmentList = new ArrayList<>();
            userDepartmentPos.forEach(userDepartment -> {
                if (userDepartment.getDepartmentId() == null) {
                    return;
                }
                // Rows whose department no longer resolves are skipped silently.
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
        // Collectors.toMap throws IllegalStateException if two entities share an id.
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

    private void updateVolunteer(UserDto userDto) {
        UserVolunteerPo volunteerPo = BeanUtil.copyProperties(userDto, UserVolunteerPo.class);
        userVolunteerService.updateById(volunteerPo);
    }

    public void updatePolice(UserDto userDto) {
        UserPolicePo userPolicePo = BeanUtil.copyProperties(userDto, UserPolicePo.class);
        userPoliceService.updateById(userPolicePo);
        // Update is delete-then-insert: every management row for the user is removed and recreated
        // from managementDepartmentIds, so an empty list leaves the user with none.
        final LambdaQueryWrapper<UserDepartmentPo> userDepartmentQueryWrapper = Wrappers.lambdaQuery(UserDepartmentPo.class);
        userDepartmentQueryWrapper.eq(UserDepartmentPo::getUserId, userDto.getId());
        userDepartmentService.remove(userDepartmentQueryWrapper);
        saveUserDepartment(userDto, userDto.getId());
        final LambdaQueryWrapper<UserSuperviseDepartmentPo> userSuperviseDepartmentQuery =
                Wrappers.lambdaQuery(UserSuperviseDepartmentPo.class);
        userSuperviseDepartmentQuery.eq(UserSuperviseDepartmentPo::getUserId, userDto.getId());
        // Supervise rows follow the same replace-all rule as management rows.
        userSuperviseDepartmentService.remove(userSuperviseDepartmentQuery);
        saveUserSuperviseDepartment(userDto, userDto.getId());
    }

    /**
     * 更新用户管理权限
     */
    @Override
    public Boolean updateUserJurisdiction(UserDto userDto) {
        //删除之前权限
        final LambdaQueryWrapper<UserDepartmentPo> userDepartmentQueryWrapper = Wrappers.lambdaQuery(UserDepartmentPo.class);
        userDepartmentQueryWrapper.eq(UserDepartmentPo::getUserId, userDto.getId());
        // The return value reflects only whether old rows were removed, not whether the new row
        // was saved.
        boolean flag = userDepartmentService.remove(userDepartmentQueryWrapper);
        // Overwrites any incoming management list with the user's own deptId only; a null deptId
        // becomes the string "null" and fails in Long.valueOf, after the delete has already run.
        userDto.setManagementDepartmentIds(Collections.singletonList(String.valueOf(userDto.getDeptId())));
        saveUserDepartment(userDto, userDto.getId());
        return flag;
    }

    private void saveVolunteer(UserDto userDto, Long id) {
        UserVolunteerPo volunteerPo = BeanUtil.copyProperties(userDto, UserVolunteerPo.class);
        volunteerPo.setId(id);
        userVolunteerService.save(volunteerPo);
    }

    private void savePolice(UserDto userDto, Long userId) {
        UserPolicePo userPolicePo = BeanUtil.copyProperties(userDto, UserPolicePo.class);
        // The police row shares the user's id, so it must be saved after the user row exists.
        userPolicePo.setId(userId);
        userPoliceService.save(userPolicePo);
        saveUserDepartment(userDto, userId);
        saveUserSuperviseDepartment(userDto, userId);
    }

    private void saveUserDepartment(UserDto userDto, Long userId) {
        List<String> departmentIds = userDto.getManagementDepartmentIds();
        if (CollUtil.isEmpty(departmentIds)) {
            return;
        }
        List<UserDepartmentPo> userDepartmentPos = departmentIds.stream().map(departmentId -> {
            UserDepartmentPo userDepartmentPo = new UserDepartmentPo();
            userDepartmentPo.setUserId(userId);
            // Each id must be numeric; Long.valueOf throws on anything else. Duplicate ids produce
            // duplicate rows.
            userDepartmentPo.setDepartmentId(Long.valueOf(departmentId));
            return userDepartmentPo;
        }).collect(Collectors.toList());
        userDepartmentService.saveBatch(userDepartmentPos);
    }

}
