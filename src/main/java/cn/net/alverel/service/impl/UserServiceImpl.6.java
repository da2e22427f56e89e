package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.dto.DepartmentDto;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.UserEntity;
import cn.net.alverel.entity.dto.AddressBookDto;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.vo.AddressBookDepartmentVo;
import cn.net.alverel.entity.vo.AddressBookUserVo;
import cn.net.alverel.entity.vo.AddressBookVo;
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

@Slf4j
@Service
@RequiredArgsConstructor
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {

    private final IUserPoliceService userPoliceService;

    private final IDepartmentFeignClient departmentFeignClient;

    private final SystemFeignClient systemFeignClient;

    private final UserMapper userMapper;

    /**
     * Maps police id to login id. It is static, so all instances and requests share it, and it is
     * read without locking. Entries come from refreshLoginIdAndPoliceIdMap.
     */
    private static Map<Long, Long> policeIdAndLoginIdMap = new HashMap<>();

    @Override
    @Transactional(rollbackFor = Exception.class)
    public UserVo addUserByDingtalkId(UserDto userDto) {
        // verify returns null when the input passes. Any result aborts with an exception, and
        // rollbackFor makes the transaction roll back.
        CommonResult<?> result = verify(userDto);
        if (result != null) {
            throw new RuntimeException(String.format("创建警员异常：%s", JSON.toJSONString(result)));
        }
        UserPo userPo = new UserPo();
        // If no managed departments are given, the user manages only their own department. deptId
        // must then be non-null.
        if (CollUtil.isNotEmpty(userDto.getManagementDepartmentIds())) {
            userDto.setManagementDepartmentIds(userDto.getManagementDepartmentIds());
        } else {
            userDto.setManagementDepartmentIds(Collections.singletonList(userDto.getDeptId().toString()));
        }
        userPo = BeanUtil.copyProperties(userDto, UserPo.class);
        // The user row must be saved first so its generated id exists. The police row is then
        // stored under that same id.
        this.save(userPo);
        this.savePolice(userDto, userPo.getId());
        UserVo userVo = BeanUtil.copyProperties(userPo, UserVo.class);
        // Fields from the DTO override the saved entity's fields. The id is restored afterwards.
        BeanUtil.copyProperties(userDto, userVo);
        userVo.setId(userPo.getId());
        return userVo;
    }

    private DepartmentEntity getDeptByDeptListAndDeptId(Long deptId, List<DepartmentEntity> departmentEntityList) {
        for (DepartmentEntity department : departmentEntityList) {
            // Department ids are strings, so the Long is compared as text.
            if (String.valueOf(deptId).equals(department.getId())) {
                return department;
            }
        }
        return null;
    }

    /**
     * The "not found" case is returned as success with a null body, not as a failure.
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

    @Override
    public AddressBookVo getAddressBooksBySearch(AddressBookDto dto) {
        AddressBookVo addressBookVo = new AddressBookVo();
        List<DepartmentEntity> departmentEntities = departmentFeignClient.allList();
        // Collectors.toMap throws IllegalStateException on a duplicate key, so two departments
        // with the same id make this whole query fail.
        Map<String, DepartmentEntity> departmentEntityToIdKeyMap = departmentEntities
                .stream()
                .collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));

        // The same applies here: two departments sharing a deptCode make the query throw.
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
            departmentEntity.setDeptName(dto.getSearch());
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByCondition(departmentEntity);
            if (CollectionUtil.isNotEmpty(departmentEntityList)) {
                List<String> deptCodes = departmentEntityList.stream().map(DepartmentEntity::getDeptCode).collect(Collectors.toList());
                // 根据机构编码查询警员
                List<UserVo> policeListByDeptCodes = findPoliceListByDeptCodes(deptCodes);
                List<AddressBookUserVo> userByDept = policeListByDeptCodes.stream().map(vo -> {
                    AddressBookUserVo addressBookUserVo = BeanUtil.copyProperties(vo, AddressBookUserVo.class);
                    addressBookUserVo.setDepartmentList(recursivelyFindTheTopLevel(departmentEntityToIdKeyMap, departmentEntityToCodeKeyMap, vo.getDeptId()));
                    return addressBookUserVo;
                }).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(userByDept)) {
                    userByDept.forEach(user -> {
                        // This shares the seen-list with the name search, so anyone already listed
                        // above is skipped.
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
        // Police rows share their id with the user row. A duplicate id here throws as well.
        Map<Long, UserPolicePo> policePoMap = userPoliceService.list().stream()
                .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        List<UserVo> userVos = user.stream().map(po -> {
            UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
            // The user fields are copied first, then police fields with the same name overwrite
            // them.
            UserPolicePo userPolicePo = policePoMap.get(userVo.getId());
            BeanUtil.copyProperties(userPolicePo, userVo);
            return userVo;
        }).collect(Collectors.toList());

        Map<Long, List<UserVo>> userGroup = userVos.stream().filter(vo -> vo.getDeptId() != null).collect(Collectors.groupingBy(UserVo::getDeptId));

        List<AddressBookUserVo> users = null;
        String code = "";
        // 选中部门
        if (!ObjectUtil.isNull(dto.getDepartmentId()) && !ObjectUtil.equals(dto.getDepartmentId(), 0L)) {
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
                // With zero or several top-level departments, the top level is listed and users
                // stays null.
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
            // This gathers all descendant ids, then adds the department itself. For example, 3
            // police in the department and 2 in one sub-department give a count of 5.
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

    @Override
    public List<UserVo> selectLoginPoliceByDeptCodes(DepartmentEntity departmentEntity) {
        List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByCodes(departmentEntity);
        // The login map is fetched before the emptiness check, so the remote call happens even
        // when no departments match.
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
                    if (ObjectUtil.isNull(userLoginIdAndPoliceIdMap.get(po.getId()))) {
                    }
                    UserPolicePo userPolicePo = policePoMap.get(po.getId());
                    UserVo userVo = BeanUtil.copyProperties(po, UserVo.class);
                    if (departmentEntityMap.containsKey(userVo.getDeptId())) {
                        DepartmentEntity departmentEntityById = departmentEntityMap.get(userVo.getDeptId());
                        userVo.setDeptName(departmentEntityById.getDeptName());
                        userVo.setDeptCode(departmentEntityById.getDeptCode());
                    }
                    // The login id is set before the police copy. Any same-named field on the
                    // police row overwrites values set above.
                    userVo.setLoginId(userLoginIdAndPoliceIdMap.get(po.getId()));
                    BeanUtil.copyProperties(userPolicePo, userVo);
                    return userVo;
                })
                .collect(Collectors.toList());
    }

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
            // Depth 1 is the requested department itself. Larger depths are further up the chain.
            department.setDepth(1);
            String parentCode = department.getParentCode();
            List<DepartmentEntity> departmentEntityList = new ArrayList<>();
            departmentEntityList.add(department);
            int i = 2;
            // Walks up the parent chain, starting at depth 2. It stops at the root marker "0", at
            // a parent that cannot be found, or when i reaches 10. At most 9 levels are collected,
            // with depths 1 to 9.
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
            List<UserVo> policeListByDeptCodes = findPoliceListByDeptCodes(deptCodes);
            if (CollUtil.isEmpty(policeListByDeptCodes)) {
                return Collections.emptyList();
            }
            for (UserVo userVo : policeListByDeptCodes) {
                // A person is returned only if they have a login id and their id is among those
                // holding one of the requested roles.
                if (ObjectUtil.isNotNull(userVo.getLoginId()) && policeIds.contains(userVo.getId())) {
                    userVo.setUserName(userVo.getFullName());
                    // departmentMap is keyed by Long id, so the user's deptId matches directly.
                    DepartmentEntity d = departmentMap.get(userVo.getDeptId());
                    userVo.setDepth(d.getDepth());
                    resultList.add(userVo);
                }
            }
            return resultList;
        }
        //未传deptCode,返回角色对应的所有警员
        List<UserVo> userVos = selectPoliceByIds(policeIds);

        Map<Long, DepartmentEntity> departmentEntityMap = new HashMap<>();
        if (CollUtil.isNotEmpty(userVos)) {
            // String.valueOf turns a null deptId into the text "null", which is then sent as an
            // id.
            List<String> deptIds = userVos.stream().map(UserVo::getDeptId)
                    .map(String::valueOf)
                    .distinct()
                    .collect(Collectors.toList());
            DepartmentEntity departmentEntity = new DepartmentEntity(deptIds);
            List<DepartmentEntity> departmentEntityList = departmentFeignClient.listByIds(departmentEntity);
            departmentEntityList.forEach(departmentEntity1 -> {
                departmentEntityMap.put(Long.valueOf(departmentEntity1.getId()), departmentEntity1);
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

    @Override
    public UserVo searchById(String idStr) {
        if (StrUtil.isBlank(idStr)) {
            log.error("查询警员详情未传入警员id！");
            return null;
        }
        // A non-numeric id throws NumberFormatException.
        Long id = Long.valueOf(idStr);
        // The police row decides whether the person exists. The user row is read afterwards and
        // copied first, so police fields win on shared names.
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
        // Returns null both when the id is blank or unknown and when no signature is stored.
        return userPolicePo.getSignPic();
    }



}
