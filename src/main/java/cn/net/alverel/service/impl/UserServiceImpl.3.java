package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.ManageUserDto;
import cn.net.alverel.entity.RoleEntity;
import cn.net.alverel.entity.UserEntity;
import cn.net.alverel.entity.dto.AddressBookDto;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.vo.AddressBookDepartmentVo;
import cn.net.alverel.entity.vo.AddressBookUserVo;
import cn.net.alverel.entity.vo.AddressBookVo;
import cn.net.alverel.entity.vo.RoleVo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.feign.SystemFeignClient;
import cn.net.alverel.mapper.UserMapper;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {
    private final IUserPoliceService userPoliceService;
    private final IDepartmentFeignClient departmentFeignClient;
    private final SystemFeignClient systemFeignClient;
    private final UserMapper userMapper;

    @Override
    public List<UserDto> getUserListBySupervisorJobAndLevel(UserDto userDto) {
        // 获取上级机构的数据
        List<Map<String, Object>> supervisorInfos = userDto.getSupervisorInfos();
        // 获取最终用户数据
        List<UserDto> resultData = new ArrayList<>();
        for (Map<String, Object> data: supervisorInfos) {
            // data.get(...).toString() throws if a supervisor entry lacks "initiatorDeptCode" or
            // "supervisorJobCode", so every entry must carry both keys.
            List<DepartmentEntity> departmentEntities = departmentFeignClient.recursionSuperiorDepartmentDedicatedWorkflow(data.get("initiatorDeptCode").toString());
            // toMap throws IllegalStateException if the department chain repeats an id. Keys are
            // string ids, so the lookup below converts the user's departmentId with toString().
            Map<String, DepartmentEntity> collect = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
            List<Long> deptIds = departmentEntities.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
            UserDto requestDto = new UserDto();
            requestDto.setDeptIds(deptIds);
            requestDto.setSupervisorJobCode(data.get("supervisorJobCode").toString());
            List<UserDto> users = userMapper.getUserListBySupervisorJobAndLevel(requestDto);
            // Users are appended per supervisor entry with no de-duplication. A user matched by
            // two entries appears twice in the result.
            users.forEach(user -> {
                DepartmentEntity departmentEntity = collect.get(user.getDepartmentId().toString());
                // userName is set before the department check, so users whose department is
                // missing from the chain still get a name but no department fields.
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
        // Any non-null verification result rejects the request. The method then returns 0L instead
        // of throwing, so callers must treat 0 as "not created".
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
            // save fills in the generated id that savePolice uses below. The deptId must be
            // non-null or the toString() calls that follow throw.
            save(userPo);
            userDto.setManagementDepartmentIds(Collections.singletonList(userPo.getDeptId().toString()));
            // Charge departments default to the user's own department only when the caller gave no
            // deptIds.
            if (CollUtil.isEmpty(userDto.getDeptIds())) {
                userDto.setChargeDepartmentIds(Collections.singletonList(userPo.getDeptId().toString()));
            }
            // Runs inside the same transaction, so an exception here also rolls back the user row
            // saved above.
            this.savePolice(userDto, userPo.getId());
            return userPo.getId();
        }
    }

    @Override
    public List<UserVo> findPoliceByIdRoleCodes(UserDto userDto) {
        List<String> roleCodes = userDto.getRoleCodes();
        List<String> deptCodes = userDto.getDeptCodes();
        List<Long> deptIds = null;
        // deptIds stays null when no codes are given. If the codes resolve to no departments, the
        // list is empty and the department filter below is skipped as well.
        if (CollUtil.isNotEmpty(deptCodes)) {
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setCodes(deptCodes);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByCodes(departmentEntity);
            deptIds = departmentEntityList.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        }
        List<UserVo> result = new ArrayList<>();
        // roleCodes must be non-null. A user holding several of the requested roles is added once
        // per role, each copy carrying that role's RoleVo.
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
            // Roles with no users, or users with no linked police record, are skipped rather than
            // failing the whole call.
            if (CollUtil.isEmpty(ids)) {
                continue;
            }
            // 查询用户信息
            ManageUserDto manageUserDto = new ManageUserDto();
            List<String> strIds = ids.stream().map(String::valueOf).collect(Collectors.toList());
            manageUserDto.setIds(strIds);
            List<UserEntity> managerUsers = systemFeignClient.selectPoliceByManagerIdsPost(manageUserDto);
            // The manager user's policeStrengthResourceId is the id shared by UserPo and
            // UserPolicePo here.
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
                // When a department filter is active, only users whose deptId is in the resolved
                // id list are kept.
                if (CollUtil.isNotEmpty(deptIds) && !deptIds.contains(user.getDeptId())) {
                    continue;
                }
                UserPolicePo userPolicePo = policePoMap.get(user.getId());
                UserVo userVo = BeanUtil.copyProperties(user, UserVo.class);
                BeanUtil.copyProperties(userPolicePo, userVo);
                // The department map is keyed by Long so it matches userVo.getDeptId(). Users
                // whose department is not returned keep empty name and code.
                if (ObjectUtil.isNotNull(departmentEntityMap.get(userVo.getDeptId()))) {
                    DepartmentEntity department = departmentEntityMap.get(userVo.getDeptId());
                    //部门名称、编码
                    userVo.setDeptName(department.getDeptName());
                    userVo.setDeptCode(department.getDeptCode());
                }
                //角色信息
                userVo.setRoleVo(roleVo);
                result.add(userVo);
            }
        }
        return result;
    }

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
        Map<Long, UserPolicePo> policeMap = list.stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        // 查询用户
        List<Long> ids = list.stream().map(UserPolicePo::getId).collect(Collectors.toList());
        // Maps a user id to its login id. A user without a login gets a null loginId.
        Map<Long, Long> userLoginIdAndPoliceIdMap = this.getUserLoginIdAndPoliceIdMap();
        List<UserPo> userPos = this.listByIds(ids);
        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        if (CollUtil.isNotEmpty(userPos)) {
            // distinct() keeps the department lookup to one id per department, however many users
            // share it.
            List<String> deptIds = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).distinct().collect(Collectors.toList());
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setIds(deptIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentEntity);
            for (DepartmentEntity department : departmentEntityList) {
                departmentEntityMap.put(Long.valueOf(department.getId()), department);
            }
        }
        // Police rows with no matching user row are dropped, because the result is built from
        // userPos.
        return userPos.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            UserPolicePo userPolicePo = policeMap.get(po.getId());
            BeanUtil.copyProperties(userPolicePo, userVo);
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
            if (departmentEntityMap.containsKey(userVo.getDeptId())) {
                DepartmentEntity department = departmentEntityMap.get(userVo.getDeptId());
                userVo.setDeptName(department.getDeptName());
                userVo.setDeptCode(department.getDeptCode());
            }
            return userVo;
        }).collect(Collectors.toList());
    }

    @Override
    public AddressBookVo getAddressBooks(AddressBookDto dto) {
        log.info("通讯录接口请求参数:" + JSON.toJSONString(dto));
        Long startMill = System.currentTimeMillis();
        log.info("通讯录接口搜索起始毫秒值：" + startMill);
        AddressBookVo addressBookVo = new AddressBookVo();
        // 查询所有机构
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();
        // Both maps use toMap, which throws if two departments share an id or a deptCode.
        Map<String, DepartmentEntity> departmentEntityToIdKeyMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        Map<String, DepartmentEntity> departmentEntityToCodeKeyMap = departmentEntities.stream().collect(Collectors.toMap(DepartmentEntity::getDeptCode, Function.identity()));
        // A non-blank search bypasses the department tree. It returns only matching users, each
        // with its chain of departments, and leaves departments unset.
        if (StrUtil.isNotBlank(dto.getSearch())) {
            UserDto userDto = new UserDto();
            userDto.setSearch(dto.getSearch());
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
        List<UserPo> user = this.list();
        // policePoMap is keyed by the shared user id. A user without a police row keeps only its
        // UserPo fields.
        Map<Long, UserPolicePo> policePoMap = userPoliceService.list().stream().collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        List<UserVo> userVos = user.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            UserPolicePo userPolicePo = policePoMap.get(userVo.getId());
            BeanUtil.copyProperties(userPolicePo, userVo);
            return userVo;
        }).collect(Collectors.toList());
        // Users without a department are left out of the grouping, so they never appear in any
        // department list or count.
        Map<Long, List<UserVo>> userGroup = userVos.stream().filter(vo -> vo.getDeptId() != null).collect(Collectors.groupingBy(UserVo::getDeptId));
        List<AddressBookUserVo> users = null;
        log.info("查询警员耗时：" + (System.currentTimeMillis() - startMill));
        String code = "";
        // A null or 0 departmentId means the root view. With exactly one top-level department
        // (parentCode "0"), that department is selected and its users are listed. With several,
        // only the top-level departments are returned and users stays null.
        if (ObjectUtil.isNull(dto.getDepartmentId()) || ObjectUtil.equals(dto.getDepartmentId(), 0L)) {
            List<DepartmentEntity> firstLevel = departmentEntities.stream().filter(departmentEntity -> StrUtil.equals(departmentEntity.getParentCode(), "0")).collect(Collectors.toList());
            if (firstLevel.size() == 1) {
                dto.setDepartmentId(Long.valueOf(firstLevel.get(0).getId()));
                users = userGroup.get(dto.getDepartmentId()) == null ? new ArrayList<>() : userGroup.get(dto.getDepartmentId()).stream().map(vo -> {
                    AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                    addressBookUserVo.setDepartmentList(this.recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                    return addressBookUserVo;
                }).collect(Collectors.toList());
                code = firstLevel.get(0).getDeptCode();
            } else {
                code = "0";
            }
            log.info("计算警员机构耗时1：" + (System.currentTimeMillis() - startMill));
        } else {
            DepartmentEntity entity = departmentEntityToIdKeyMap.get(dto.getDepartmentId().toString());
            // An unknown department id returns an empty result rather than an error.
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
        // groupingBy throws if any department has a null parentCode.
        Map<String, List<DepartmentEntity>> codeGroup = departmentEntities.stream().collect(Collectors.groupingBy(DepartmentEntity::getParentCode));
        List<DepartmentEntity> children = codeGroup.get(code);
        List<AddressBookDepartmentVo> departmentVos = children == null ? new ArrayList<>() : children.stream().map(child -> {
            AddressBookDepartmentVo vo = new AddressBookDepartmentVo();
            vo.setId(Long.valueOf(child.getId()));
            vo.setName(child.getDeptName());
            vo.setCode(child.getDeptCode());
            // Each count covers the child and all of its descendants. For example, a child with 1
            // direct user and two sub-departments holding 3 and 2 users gets a count of 6.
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

    @Override
    public List<UserVo> selectPoliceByIds(List<Long> ids) {
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        List<UserPo> userPos = this.listByIds(ids);
        // Empty results on either table return an empty list. Users that have no police row are
        // left out.
        if (CollUtil.isEmpty(userPos)) {
            return Collections.emptyList();
        }
        List<UserPolicePo> userPolicePos = userPoliceService.listByIds(ids);
        if (CollUtil.isEmpty(userPolicePos)) {
            return Collections.emptyList();
        }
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
            // po.getDeptId() must be non-null here or toString() throws.
            DepartmentEntity department = departmentMap.get(po.getDeptId().toString());
            if (ObjectUtil.isNotNull(department)) {
                // 机构信息存放到用户信息中
                userVo.setDeptCode(department.getDeptCode());
                // A non-blank department alias takes precedence over the formal department name.
                if (StrUtil.isNotBlank(department.getAlias())) {
                    userVo.setDeptName(department.getAlias());
                } else {
                    userVo.setDeptName(department.getDeptName());
                }
            }
            userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
            return userVo;
        }).collect(Collectors.toList());
    }

    @Override
    public List<UserVo> findPoliceByDepartmentId(Long departmentId) {
        // Only users directly in this department are returned, not those in its sub-departments.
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

}
