package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.net.alverel.entity.BaseInfoDto;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.LoginUserEntity;
import cn.net.alverel.entity.SystemUserBaseEntity;
import cn.net.alverel.entity.UserEntity;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.vo.JurisdictionPoliceAndDepartmentVo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.feign.SystemFeignClient;
import cn.net.alverel.mapper.UserMapper;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {

    private final IUserPoliceService userPoliceService;

    private final IDepartmentFeignClient departmentFeignClient;

    private final SystemFeignClient systemFeignClient;

    /**
     * 全局静态变量
     * 以系统用户id（警员ID）为key，登录用户用户id为value
     */
    private static Map<Long, Long> policeIdAndLoginIdMap = new HashMap<>();

    /**
     * 全局静态变量
     * 以登录用户用户id为key，系统用户id（警员ID）为value
     */
    private static Map<Long, Long> loginIdAndPoliceIdMap = new HashMap<>();

    /**
     * 保存当前所有用户（警员）信息
     */
    private static Map<String, List<UserVo>> loginPoliceListMap = new HashMap<>();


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
        DepartmentEntity departmentEntity = new DepartmentEntity(managementDepartmentIds);
        List<DepartmentEntity> departmentEntityList = departmentFeignClient.childListByIds(departmentEntity);
        List<JurisdictionPoliceAndDepartmentVo> collect = departmentEntityList
                .stream()
                .map(entity -> BeanUtil.copyProperties(entity, JurisdictionPoliceAndDepartmentVo.class))
                .collect(Collectors.toList());

        List<Long> departmentIds = departmentEntityList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());

        List<UserPo> user = lambdaQuery().in(UserPo::getDeptId, departmentIds).list();
        List<Long> ids = user.stream().map(UserPo::getId).collect(Collectors.toList());
        List<UserPolicePo> userPolicePos = new ArrayList<>();
        // Police rows are loaded in chunks of 500 ids, e.g. 1200 users give three queries of 500,
        // 500 and 200.
        CollUtil.split(ids, 500).forEach(split -> userPolicePos.addAll(userPoliceService.listByIds(split)));
        // toMap throws on a duplicate id; listByIds returns rows by primary key, so each id occurs
        // at most once.
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

        List<UserVo> userVos = user.stream().map(po -> {
            UserPolicePo userPolicePo = policePoMap.get(po.getId());
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            // A user without a police row leaves policePoMap empty for that id, so only the UserPo
            // fields are copied in.
            BeanUtil.copyProperties(userPolicePo, userVo);
            return userVo;
        }).collect(Collectors.toList());

        // groupingBy rejects a null key, so every user here must have a department id; the query
        // on department ids ensures that.
        Map<Long, List<UserVo>> group = userVos.stream().collect(Collectors.groupingBy(UserVo::getDeptId));

        collect.forEach(depart -> {
            Long key = Long.valueOf(depart.getId());
            // Departments without users keep their users field unset rather than getting an empty
            // list.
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

        List<UserPo> list = lambdaQuery()
                .eq(UserPo::getType, "police")
                .like(UserPo::getFullName, search)
                .list();

        List<Long> ids = list.stream().map(UserPo::getId).collect(Collectors.toList());

        //根据警员编号查询
        List<UserPolicePo> userPolicePos = userPoliceService.lambdaQuery().like(UserPolicePo::getPoliceNo, search).list();
        if (CollUtil.isNotEmpty(userPolicePos)) {
            List<Long> collect = userPolicePos.stream().map(UserPolicePo::getId).collect(Collectors.toList());
            // Users found by police number are appended after name matches; a user matching both
            // appears twice. Ids are fetched in chunks of 500 to keep each IN clause bounded.
            CollUtil.split(collect, 500).forEach(split -> list.addAll(listByIds(split)));
        }

        // An empty result from both searches returns early and skips loading every police row.
        if (CollUtil.isEmpty(list)) return Collections.emptyList();

        // Police detail rows are matched against ids from the name search only, so users added by
        // the police-number search below get no police-specific fields.
        Map<Long, UserPolicePo> map = userPoliceService.list().stream().filter(userPolicePo -> ids.contains(userPolicePo.getId())).collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));

        return list.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            BeanUtil.copyProperties(map.get(po.getId()), userVo);
            return userVo;
        }).collect(Collectors.toList());
    }

    /**
     * Returns the shared static map once the scheduled refresh has filled it; before that, each
     * call fetches all login users remotely and returns a fresh map that is not stored. Keys are
     * police ids, values are login ids.
     */
    @Override
    public Map<Long, Long> getUserLoginIdAndPoliceIdMap() {
        if (CollUtil.isNotEmpty(policeIdAndLoginIdMap)) return policeIdAndLoginIdMap;
        List<UserEntity> loginUsers = systemFeignClient.allLoginUser()
                .stream()
                .filter(entity -> ObjectUtil.notEqual(entity.getPoliceStrengthResourceId(), 1L))
                .collect(Collectors.toList());
        Map<Long, Long> loginUserMap = new HashMap<>();
        if (CollUtil.isNotEmpty(loginUsers)) {
            for (UserEntity userEntity : loginUsers) {
                // A later login user with the same police id overwrites the earlier one, so each
                // police id maps to the last login id seen.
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
        List<UserEntity> loginUsers = systemFeignClient.allLoginUser()
                .stream()
                .filter(entity -> ObjectUtil.notEqual(entity.getPoliceStrengthResourceId(), 1L))
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(loginUsers)) {
            for (UserEntity userEntity : loginUsers) {
                policeIdAndLoginIdMap.put(userEntity.getPoliceStrengthResourceId(), userEntity.getId());
                loginIdAndPoliceIdMap.put(userEntity.getId(), userEntity.getPoliceStrengthResourceId());
            }
        }
        log.info("刷新全局policeIdAndLoginIdMap时间:" + LocalDateTime.now());
        return policeIdAndLoginIdMap;
    }

    /**
     * Only ids already present in policeIdAndLoginIdMap are queried, so this job relies on
     * refreshLoginIdAndPoliceIdMap having filled that map first; while it is empty the IN list is
     * empty. The cached list is replaced only when the new result is non-empty, so an empty
     * refresh keeps the previous list.
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    public void refreshLoginPoliceListMap() {
        List<Long> loginIds = new ArrayList<>();
        // The keys of policeIdAndLoginIdMap are police ids, which match UserPo ids; the list name
        // notwithstanding, these are not login ids.
        policeIdAndLoginIdMap.forEach((key, value) -> {
            loginIds.add(key);
        });
        LambdaQueryWrapper<UserPo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(UserPo::getId, loginIds);
        List<UserPo> list = this.list(queryWrapper);
        List<UserPolicePo> policePos = userPoliceService.list();
        Map<Long, UserPolicePo> userPolicePoHashMap = new HashMap<>();
        for (UserPolicePo policePo : policePos) {
            userPolicePoHashMap.put(policePo.getId(), policePo);
        }
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        for (DepartmentEntity department : departmentEntities) {
            departmentEntityMap.put(Long.valueOf(department.getId()), department);
        }
        List<UserVo> userVoList = list.stream().map(userPo -> {
            UserVo userVo = new UserVo();
            userVo.setPoliceId(userPo.getId());
            userVo.setFullName(userPo.getFullName());
            // The UserVo id is set to the login user id, while the police id goes into policeId.
            userVo.setId(policeIdAndLoginIdMap.get(userPo.getId()));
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
        List<UserPo> userPos = lambdaQuery().in(UserPo::getDeptId, departmentIdList).eq(UserPo::getType, "police").list();
        if (CollUtil.isEmpty(userPos)) return Collections.emptyList();

        List<Long> ids = userPos.stream().map(UserPo::getId).collect(Collectors.toList());
        // Unlike the other lookups, all ids go into one IN query without chunking.
        List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        // Map keys are police ids, so the login id of each UserPo is looked up by its own id.
        Map<Long, Long> userLoginIdAndPoliceIdMap = getUserLoginIdAndPoliceIdMap();

        return userPos.stream().map(po -> {
            UserPolicePo userPolicePo = policePoMap.get(po.getId());
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            BeanUtil.copyProperties(userPolicePo, userVo);
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
            if (ObjectUtil.isNotNull(po.getDeptId())) {
                // Departments are keyed by their string id, so the Long deptId is converted before
                // lookup; an unknown department yields null code and name.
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

        List<UserPolicePo> userPolicePos = userPoliceService.lambdaQuery().select(UserPolicePo::getId, UserPolicePo::getPoliceNo).list();
        // Only id and police number are selected, so the police fields copied onto each UserVo are
        // limited to those two.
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
            List<UserVo> userVos = userGroup.get(Long.valueOf(department.getId()));
            // beanToMap skips null fields, so a department with no users gets no "users" key at
            // all.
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

        // The tree is linked by deptCode and parentCode, ordered by sort, and rooted at parent
        // code "0"; departments whose parent code matches no dept code and is not "0" do not
        // appear in the result.
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        treeNodeConfig.setIdKey("deptCode");
        treeNodeConfig.setParentIdKey("parentCode");
        treeNodeConfig.setWeightKey("sort");

        //构建树
        return TreeUtil.build(result, "0", treeNodeConfig, (node, treeNode) -> {
            buildAddressBookNode((Map) node, treeNode);
        });
    }

    /**
     * 根据当前部门code查询本部门及父部门警员信息
     *
     * @param deptCode 部门code
     */
    @Override
    public List<Tree<String>> getParentDeptAndUser(String deptCode) {
        List<JurisdictionPoliceAndDepartmentVo> jurisdictionPoliceAndDepartmentVoList = new ArrayList<>();
        DepartmentEntity departmentEntity = departmentFeignClient.searchByCode(deptCode);
        JurisdictionPoliceAndDepartmentVo jurisdictionPoliceAndDepartmentVo = new JurisdictionPoliceAndDepartmentVo();
        BeanUtil.copyProperties(departmentEntity, jurisdictionPoliceAndDepartmentVo);
        List<UserVo> policeByDepartmentId = this.findPoliceByDepartmentId(Long.valueOf(departmentEntity.getId()));
        jurisdictionPoliceAndDepartmentVo.setUsers(policeByDepartmentId);
        jurisdictionPoliceAndDepartmentVoList.add(jurisdictionPoliceAndDepartmentVo);
        DepartmentEntity parentDepartmentEntity = new DepartmentEntity();
        // A parent code of "0" marks a top-level department, so no parent is loaded.
        if (!"0".equals(departmentEntity.getParentCode())) {
            String parentCode = departmentEntity.getParentCode();
            parentDepartmentEntity = departmentFeignClient.searchByCode(parentCode);
            JurisdictionPoliceAndDepartmentVo parentJurisdictionPoliceAndDepartmentVo = new JurisdictionPoliceAndDepartmentVo();
            BeanUtil.copyProperties(parentDepartmentEntity, parentJurisdictionPoliceAndDepartmentVo);
            List<UserVo> parentPoliceList = this.findPoliceByDepartmentId(Long.valueOf(parentDepartmentEntity.getId()));
            parentJurisdictionPoliceAndDepartmentVo.setUsers(parentPoliceList);
            jurisdictionPoliceAndDepartmentVoList.add(parentJurisdictionPoliceAndDepartmentVo);
        }
        // With a parent loaded, the tree is rooted at the parent's own parent code so both
        // departments appear; otherwise the new empty entity has a null parent code and the
        // current department's parent code is used.
        return buildTrees(jurisdictionPoliceAndDepartmentVoList, ObjectUtil.isNotNull(parentDepartmentEntity.getParentCode()) ? parentDepartmentEntity.getParentCode() : departmentEntity.getParentCode());
    }

    /**
     *
     * @param roleId 角色id
     * @return 当前角色关联的警员
     */
    @Override
    public List<UserVo> getPoliceAndOnlineStatusByRoleId(String roleId) {
        List<Long> systemUserId = systemFeignClient.userListByRoleId(Long.valueOf(roleId));
        BaseInfoDto baseInfoDto = new BaseInfoDto();
        baseInfoDto.setIds(systemUserId);
        List<SystemUserBaseEntity> systemUserBaseEntitieList = systemFeignClient.selectBaseInfoByIds(baseInfoDto);
        List<LoginUserEntity> onlineUser = systemFeignClient.getOnlineUser();
        Map<Long, LoginUserEntity> onlineUserMap = new HashMap<>();
        if (CollectionUtil.isNotEmpty(onlineUser)) {
            onlineUser.forEach(record -> {
                if (ObjectUtil.isNotNull(record.getPoliceId())) {
                    onlineUserMap.put(record.getPoliceId(), record);
                }
            });
        }
        if (CollUtil.isNotEmpty(systemUserBaseEntitieList)) {
            List<String> policeList = systemUserBaseEntitieList
                    .stream()
                    .filter(r -> StringUtils.isNotBlank(r.getPoliceNo()))
                    .map(SystemUserBaseEntity::getPoliceNo)
                    .collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(policeList)) {
                // Users without a police number are dropped before this lookup, so they never
                // appear in the result.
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
                policeByPoliceNumber.forEach(police -> {
                    // Department ids are sent as strings but keyed back as Long, matching UserVo's
                    // Long deptId.
                    if (departmentEntityMap.containsKey(police.getDeptId())) {
                        DepartmentEntity departmentEntity1 = departmentEntityMap.get(police.getDeptId());
                        police.setDeptName(departmentEntity1.getDeptName());
                        police.setDeptCode(departmentEntity1.getDeptCode());
                    }
                    // Online users are keyed by police id, so this check compares against the
                    // UserVo id.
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
        log.info("查询getPoliceByRoleId未走缓存！");
        //根据角色id获取关联用户id
        Long startMill = System.currentTimeMillis();
        List<Long> systemUserId = systemFeignClient.userListByRoleId(Long.valueOf(roleId));
        // A role with no linked users returns an empty list without further remote calls.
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
                // Null police ids and the reserved resource id 1 are skipped, so managers not
                // bound to a real police record add nothing.
                if (ObjectUtil.isNotNull(userEntity.getPoliceStrengthResourceId()) && userEntity.getPoliceStrengthResourceId() != 1L) {
                    policeIds.add(userEntity.getPoliceStrengthResourceId());
                }
            }
            if (CollUtil.isNotEmpty(policeIds)) {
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
    public void refreshPoliceByRoleIdCatch() {
        log.info("清除根据角色id查询警员信息缓存:" + LocalDateTime.now());
    }
}
