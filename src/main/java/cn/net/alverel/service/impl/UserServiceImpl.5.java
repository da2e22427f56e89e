package cn.net.alverel.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.TagPo;
import cn.net.alverel.entity.po.TakeTagPo;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.mapper.TagMapper;
import cn.net.alverel.mapper.TakeTagMapper;
import cn.net.alverel.mapper.UserMapper;
import cn.net.alverel.service.IUserDepartmentService;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl extends ServiceImpl<UserMapper, UserPo> implements IUserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    private final IUserPoliceService userPoliceService;
    private final IUserDepartmentService userDepartmentService;
    private final IDepartmentFeignClient departmentFeignClient;
    private final TakeTagMapper takeTagMapper;
    private final TagMapper tagMapper;

    /* 本地缓存：警员ID与登录ID的双向映射，以及登录警员列表 */
    private static Map<Long, Long> policeIdAndLoginIdMap = new HashMap<>();
    /**
     * Reverse of policeIdAndLoginIdMap, keyed by login ID and giving the police ID.
     * getPoliceListByTags reads tag table IDs through it.
     */
    private static Map<Long, Long> loginIdAndPoliceIdMap = new HashMap<>();
    /**
     * Holds one entry under the key "loginPoliceListMap". Once getLoginPoliceList fills it, every
     * later call returns that stored list.
     */
    private static Map<String, List<UserVo>> loginPoliceListMap = new HashMap<>();

    @Override
    public UserVo findSimplePoliceById(String id) {
        UserPo user = this.getById(Long.valueOf(id));
        if (user == null) {
            return null;
        }
        // loginPassword is excluded so the password never reaches the VO.
        UserVo userVo = BeanUtil.copyProperties(user, UserVo.class, "loginPassword");
        UserPolicePo police = userPoliceService.getById(Long.valueOf(id));
        if (userVo.getDeptId() != null) {
            // A deptId that the department service cannot resolve would make departmentEntity null
            // here.
            DepartmentEntity departmentEntity = departmentFeignClient.searchById(userVo.getDeptId().toString());
            userVo.setDeptName(departmentEntity.getDeptName());
            userVo.setDeptCode(departmentEntity.getDeptCode());
        }
        // Police properties are copied after the department fields and overwrite any that share a
        // name.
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
        final List<Long> slaveIds;
        List<TakeTagPo> takeTagPos;
        /*
            1.根据标签编码查询出指定的标签
            2.根据标签对象集合查询中对应的标签业务表与标签关系表中间集合数据
         */
        List<TagPo> tagPos;
        // Only "1" means AND here. Any other non-blank value falls through to OR. A blank value
        // was already rejected above.
        if (StrUtil.isNotBlank(userDto.getMultipleRelation()) && userDto.getMultipleRelation().equals("1")) {
            LambdaQueryWrapper<TagPo> tagQuery = new LambdaQueryWrapper<>();
            tagQuery.in(TagPo::getTagCode, userDto.getTagList());
            tagPos = tagMapper.selectList(tagQuery);
            // In AND mode ("1"), every requested tag code must exist as a TagPo. If even one is
            // missing, no record can carry all of them, so the result is empty before the join
            // query runs. Duplicate codes in tagList also make the sizes differ, because the IN
            // query returns each tag once.
            if (CollUtil.isEmpty(tagPos) || tagPos.size() != userDto.getTagList().size()) {
                return CommonResult.success(Collections.emptyList());
            }
            takeTagPos = takeTagMapper.selectSlavesByTagCodesWithAnd(userDto);
            slaveIds = takeTagPos.stream().map(TakeTagPo::getTableId).collect(Collectors.toList());
        } else {
            takeTagPos = takeTagMapper.selectSlavesByTagCodesWithOr(userDto);
            //获取到标签对应的数据ID
            slaveIds = takeTagPos.stream().map(TakeTagPo::getTableId).collect(Collectors.toList());
        }
        if (CollUtil.isEmpty(slaveIds)) {
            return CommonResult.success(Collections.emptyList());
        }
        Map<Long, Long> systemUserIdAndPoliceIdMap = new HashMap<>();
        //循环policeIdAndLoginIdMap key:policeId value:loginId;
        for(Map.Entry<Long, Long> entry : policeIdAndLoginIdMap.entrySet()){
            systemUserIdAndPoliceIdMap.put(entry.getValue(), entry.getKey());
        }
        List<Long> policeIds = new ArrayList<>();
        for (Long slaveId : slaveIds) {
            if (systemUserIdAndPoliceIdMap.containsKey(slaveId)) {
                policeIds.add(systemUserIdAndPoliceIdMap.get(slaveId));
            }
        }
        if (CollUtil.isEmpty(policeIds)) {
            return CommonResult.success(Collections.emptyList());
        }
        // One police ID can be reached through several tags in OR mode. Deduplicating keeps
        // listByIds and the result free of repeats.
        policeIds = policeIds.stream().distinct().collect(Collectors.toList());
        List<UserPo> userPos = this.listByIds(policeIds);
        List<DepartmentEntity> departments = new ArrayList<>();
        if (CollUtil.isEmpty(userPos)) {
            return CommonResult.success(Collections.emptyList());
        }
        String deptCode = userDto.getDeptCode();
        Map<Long, DepartmentEntity> departmentMap = new HashMap<>();
        List<UserVo> userVos = new ArrayList<>();
        if (StrUtil.isBlank(deptCode)) {
            //直接返回所有数据。
            List<String> deptIds = userPos.stream().map(UserPo::getDeptId).map(String::valueOf).distinct().collect(Collectors.toList());
            DepartmentEntity departmentRequest = new DepartmentEntity();
            departmentRequest.setIds(deptIds);
            departments = departmentFeignClient.listByIds(departmentRequest);
            for (DepartmentEntity department : departments) {
                // Department IDs arrive as strings and are parsed to Long, so keys match
                // UserPo.getDeptId(). A non-numeric ID throws NumberFormatException.
                departmentMap.put(Long.valueOf(department.getId()), department);
            }
            for (UserPo userPo : userPos) {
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

        // "1" walks up to the superiors and "2" walks down to the children, both including
        // deptCode itself. Any other value, including null, is reported as a failure rather than
        // ignored.
        if ("1".equals(userDto.getDeptFilterDirection())) {
            //向上筛选包含当前机构的所有上级机构(包含自己)
            departments = departmentFeignClient.recursionSuperiorDepartmentDedicatedWorkflow(deptCode);
        } else if ("2".equals(userDto.getDeptFilterDirection())) {
            //向下筛选包含当前机构的所有下级机构(包含自己)
            departments = departmentFeignClient.childList(deptCode);
        } else {
            return CommonResult.failed("未知的机构筛选条件：" + userDto.getDeptFilterDirection());
        }
        if (CollUtil.isEmpty(departments)) {
            return CommonResult.success(Collections.emptyList());
        }
        for (DepartmentEntity department : departments) {
            departmentMap.put(Long.valueOf(department.getId()), department);
        }
        //筛选后的机构ID：
        List<Long> deptIds = departments.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
        for (UserPo userPo : userPos) {
            // Users outside the filtered department set are dropped. This check is what applies
            // the department filter.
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
        // Only the departments whose codes are listed are used. Sub-departments are not expanded
        // here.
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

    @Override
    public List<UserVo> getLoginPoliceList() {
        // Once filled, the cache is returned as is. The police/login maps and the tables are not
        // read again, so later changes are not reflected.
        if (CollUtil.isNotEmpty(loginPoliceListMap)) {
            return loginPoliceListMap.get("loginPoliceListMap");
        }
        List<Long> loginIds = new ArrayList<>();
        // Collects the keys, which are police IDs, so the user query below selects by police ID.
        policeIdAndLoginIdMap.forEach((key, value) -> loginIds.add(key));
        LambdaQueryWrapper<UserPo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(UserPo::getId, loginIds);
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

        List<UserVo> userVoList = list.stream().map(userPo ->
        {
            UserVo userVo = new UserVo();
            //设置用户信息
            userVo.setPoliceId(userPo.getId());
            userVo.setFullName(userPo.getFullName());
            // The VO id is set to the login ID, while policeId holds the user row ID.
            userVo.setId(policeIdAndLoginIdMap.get(userPo.getId()));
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

    @Override
    public List<UserVo> getPoliceListByTags(UserDto userDto) {
        if(CollUtil.isEmpty(userDto.getTagList())){
            return Collections.emptyList();
        }
        //去重
        List<String> tagCodeList = userDto.getTagList().stream().distinct().collect(Collectors.toList());
        // The deduplicated list is written back into userDto because the mapper queries read the
        // tag codes from it. The size check below then compares against distinct codes.
        userDto.setTagList(tagCodeList);

        List<Long> policeIds = new ArrayList<>();
        List<Long> tableIds = new ArrayList<>();
        // Here a blank multipleRelation is treated as AND, unlike
        // workflowGetPoliceByUserTagsAndDeptCode, which rejects it.
        if(StrUtil.isBlank(userDto.getMultipleRelation()) || userDto.getMultipleRelation().equals("1")){
            LambdaQueryWrapper<TagPo> tagPoQuery = new LambdaQueryWrapper<>();
            tagPoQuery.in(TagPo::getTagCode,tagCodeList);
            //1:表示为并且
            List<TagPo> tagPos = tagMapper.selectList(tagPoQuery);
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

        for(Long tableId: tableIds){
            if(!loginIdAndPoliceIdMap.containsKey(tableId)){
                continue;
            }
            Long policeId = loginIdAndPoliceIdMap.get(tableId);
            // An ID of 0 in the map means no police record and is skipped. A null value here would
            // throw on unboxing.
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

    @Override
    public List<UserVo> findPoliceByPoliceNumberPost(UserDto userDto) {
        return findPoliceByPoliceNumber(userDto.getPoliceNos());
    }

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
                // When no department matches the given codes, filtering on ID 0 keeps the query
                // narrowed instead of dropping the condition and returning every user.
                userQuery.eq(UserPo::getDeptId, 0);
            }
        }
        // Conditions are ANDed, so deptCode, deptId and deptIds combine with deptCodes.
        // Conflicting values can yield an empty result.
        if (StrUtil.isNotBlank(userDto.getDeptCode())) {
            DepartmentEntity department = departmentFeignClient.searchByCode(userDto.getDeptCode());
            if (ObjectUtil.isNotNull(department)) {
                userQuery.eq(UserPo::getDeptId, Long.valueOf(department.getId()));
            } else {
                // Same narrowing as above when the single code is unknown.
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
        // Loaded before the user query so each result can carry its login ID.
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
        // Restricting to the found user IDs keeps the police query to this page of users. A
        // policeNo filter then narrows the final list, because users without a matching police row
        // are skipped below.
        userPoliceQuery.in(UserPolicePo::getId, ids);
        List<UserPolicePo> userPolicePos = userPoliceService.list(userPoliceQuery);
        // toMap throws on a duplicate key. Police rows are fetched by ID, so each ID appears at
        // most once.
        Map<Long, UserPolicePo> policePoMap = userPolicePos.stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        List<UserVo> userVos = new ArrayList<>();
        for (UserPo userPo : userPos) {
            Long userId = userPo.getId();
            // Users with no police row, or one excluded by the policeNo filter, are left out of
            // the result.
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
            // Police fields are copied last, so any property present on both objects takes the
            // police value.
            BeanUtil.copyProperties(userPolicePo, userVo);
            userVos.add(userVo);
        }
        return userVos;
    }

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
        // Keyed by the string ID, so lookups below use deptId.toString(). toMap throws if the
        // service returns the same department twice.
        Map<String, DepartmentEntity> departmentMap = departmentEntities.stream()
            .collect(Collectors.toMap(DepartmentEntity::getId, Function.identity()));
        Map<Long, UserPolicePo> policePoMap = policeList.stream()
            .collect(Collectors.toMap(UserPolicePo::getId, Function.identity()));
        return userList.stream().map(po -> {
               UserVo userVo = BeanUtil.copyProperties(po, UserVo.class, "loginPassword");
               // Users with a null deptId, or one the department service did not return, keep
               // empty department name and code.
               if(po.getDeptId() != null && departmentMap.get(po.getDeptId().toString()) != null) {
                   DepartmentEntity departmentEntity = departmentMap.get(po.getDeptId().toString());
                   userVo.setDeptName(departmentEntity.getDeptName());
                   userVo.setDeptCode(departmentEntity.getDeptCode());
               }
               // Police properties are copied after the user and department fields and overwrite
               // same-named ones.
               BeanUtil.copyProperties(policePoMap.get(po.getId()), userVo);
               return userVo;})
           .collect(Collectors.toList());
    }
}
