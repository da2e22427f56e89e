/*
 * Serves HTTP endpoints under /api/user that let other services look up, count and update police
 * user records, and fetch department trees and address books built from them. Almost every handler
 * passes its request body, path variable or query parameter straight to IUserService and returns
 * that result unchanged. A few handlers do their own work. The two management-tree endpoints get
 * department ids from the user service and then build the tree through the department Feign
 * client. Several list endpoints turn string ids into Long before querying, and some handlers
 * update or count rows directly with the service's lambda query and update builders. The
 * controller keeps no state beyond its injected collaborators, so its calls need no particular
 * order.
 */
package cn.net.alverel.api.feign;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.ObjectUtil;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.common.core.utils.bean.CommonResultPage;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.AddressBookDto;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.vo.AddressBookVo;
import cn.net.alverel.entity.vo.JurisdictionPoliceAndDepartmentVo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import cn.net.alverel.util.CurrentUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户 API
 */
@Slf4j
@RestController
@RequestMapping("/api/user")
@RequiredArgsConstructor
public class UserApi {

    /**
     * Main collaborator. Besides the domain lookups, it provides the row-level getById,
     * updateById, lambdaQuery and lambdaUpdate calls that several handlers here use directly on
     * UserPo.
     */
    private final IUserService userService;

    private final IUserPoliceService policeService;

    /**
     * Used only by the two findPoliceManagementTree endpoints. They pass it an officer's
     * department ids so that the department side can assemble the tree.
     */
    private final IDepartmentFeignClient departmentFeignClient;

    /**
     * 警员列表
     *
     * @param userDto UserDto
     * @return List
     */
    @PostMapping("/list")
    public List<UserVo> policeList(@RequestBody UserDto userDto) {
        // The service's list goes back as the bare JSON body, with no CommonResult wrapper. Most
        // list endpoints below follow the same convention.
        return userService.policeList(userDto);
    }

    /**
     * 获取列表根据部门代码
     *
     * @param deptCodes deptCodes
     * @return {@link List }<{@link UserVo }>
     */
    @PostMapping("/findPoliceListByDeptCodes")
    public List<UserVo> findPoliceListByDeptCodes(@RequestBody List<String> deptCodes) {
        return userService.findPoliceListByDeptCodes(deptCodes);
    }

    /**
     * 分页查询
     *
     * @param userDto UserDto
     * @return CommonResultPage
     */
    @PostMapping("/page")
    public CommonResultPage<UserVo> page(@RequestBody UserDto userDto) {
        // Unlike policeList, the paging result comes back already wrapped as a CommonResultPage by
        // apiPage.
        return userService.apiPage(userDto);
    }

    /**
     * 根据警员ID查询警员信息
     *
     * @param id String Required
     * @return 警员信息
     */
    @GetMapping("/findPoliceById/{id}")
    public UserVo findPoliceById(@PathVariable String id) {
        return userService.findPoliceById(id);
    }

    /**
     * 根据警员ID查询警员管辖部门
     *
     * @param userId String Required
     * @return List
     */
    @GetMapping("/findPoliceManagementIds/{userId}")
    public List<String> findPoliceManagementIds(@PathVariable String userId) {
        // Returns a flat list of ids, not a tree. The tree endpoints below start from this same
        // service call.
        return userService.findPoliceManagementId(userId);
    }

    /**
     * 根据警员ID查询警员管辖部门树
     *
     * @param userId String Required
     * @return List
     */
    @GetMapping("/findPoliceManagementTree/{userId}")
    public List<Tree<String>> findPoliceManagementTreeByUserId(@PathVariable String userId) {
        // First of two steps: find which departments the officer manages. The tree itself is not
        // built in this controller.
        List<String> departmentIds = userService.findPoliceManagementId(userId);
        // The ids are wrapped in a DepartmentEntity and sent to buildTree on the department
        // client, so the shape of the returned tree depends entirely on that remote side.
        return departmentFeignClient.buildTree(new DepartmentEntity(departmentIds));
    }

    /**
     * 根据登录人信息查询警员管辖部门树
     *
     * @return List
     */
    @GetMapping("/findPoliceManagementTree")
    public List<Tree<String>> findPoliceManagementTreeByToken() {
        // Same two steps as findPoliceManagementTreeByUserId, but the police id comes from
        // CurrentUser.get() instead of the path. The caller therefore only gets the departments of
        // the officer held by CurrentUser.
        List<String> departmentIds = userService.findPoliceManagementId(CurrentUser.get().getPoliceId());
        return departmentFeignClient.buildTree(new DepartmentEntity(departmentIds));
    }

    /**
     * 根据警员id 查询管辖的部门code集合
     *
     * @param userId id
     * @return {@link List }<{@link String }>
     */
    @GetMapping("/management/department/codes/{id}")
    public List<String> userManagementDepartmentCodes(@PathVariable("id") Long userId) {
        // The path segment is bound as a Long here. A non-numeric id fails parameter conversion,
        // and the service is never called.
        return userService.getUserManagementDepartmentCodes(userId);
    }

    /**
     * 根据身份证号查询警员管辖范围
     *
     * @param userDto UserDto
     * @return Map data: 管辖范围
     */
    @PostMapping("queryJurisdictionalArea")
    public Map<String, Object> queryJurisdictionalArea(@RequestBody UserDto userDto) {
        // The result is wrapped by hand in a map under the single key "data". The JSON is
        // therefore {"data": ...} rather than a bare value or a CommonResult.
        Map<String, Object> data = new HashMap<>();
        // Only the idCard field of the body is read. Every other field of UserDto is ignored.
        data.put("data", userService.queryJurisdictionalArea(userDto.getIdCard()));
        return data;
    }

    /**
     * 根据角色id 查询警员信息
     *
     * @param userDto UserDto
     * @return Map data: 警员信息
     */
    @PostMapping("/getUserListByRoleIds")
    public Map<String, Object> getUserListByRoleIds(@RequestBody UserDto userDto) {
        Map<String, Object> data = new HashMap<>();
        // Same {"data": ...} wrapping as queryJurisdictionalArea. Only roleIds is read from the
        // body.
        data.put("data", userService.getUserListByRoleIds(userDto.getRoleIds()));
        return data;
    }

    /**
     * 根据警员id 获取警员隶属上级部门下所有部门
     *
     * @param policeId 警员ID
     * @return 部门列表
     */
    @GetMapping("/getDepartmentListByPoliceBelongSuperiorDepartment/{policeId}")
    public List<DepartmentEntity> getDepartmentListByPoliceBelongSuperiorDepartment(@PathVariable String policeId) {
        return userService.getDepartmentListByPoliceBelongSuperiorDepartment(policeId);
    }

    /**
     * 根据警员id 获取警员隶属上级部门
     *
     * @param policeId 警员ID
     * @return 部门
     */
    @GetMapping("/getPoliceBelongSuperiorDepartment/{policeId}")
    public DepartmentEntity getPoliceBelongSuperiorDepartment(@PathVariable String policeId) {
        return userService.getPoliceBelongSuperiorDepartment(policeId);
    }

    /**
     * 根据警员id 获取警员所属部门
     *
     * @param policeId 警员ID
     * @return 部门
     */
    @GetMapping("/getPoliceBelongDepartment/{policeId}")
    public DepartmentEntity getPoliceBelongDepartment(@PathVariable String policeId) {
        return userService.getPoliceBelongDepartment(policeId);
    }

    /**
     * 根据部门主键统计人员
     *
     * @param userDto UserDto
     * @return int 警员总数
     */
    @PostMapping("/userCountByDepartmentIds")
    public Integer userCountByDepartmentIds(@RequestBody UserDto userDto) {
        // Counts directly in this handler instead of through a dedicated service method. The
        // MyBatis-Plus lambda query adds a condition that deptId is in deptIds and counts the
        // matching rows. For example, deptIds [3, 7] with two users in each department gives 4.
        return userService.lambdaQuery().in(UserPo::getDeptId, userDto.getDeptIds()).count();
    }

    /**
     * Both this endpoint and the Feign variant below call the same service method. This one wraps
     * the list with Result.success into a CommonResult, for callers that read a status envelope.
     */
    @PostMapping("/getUserListBySupervisorJobAndLevel")
    public CommonResult<List<UserDto>> getUserListBySupervisorJobAndLevel(@RequestBody UserDto userDto){
        return Result.success(userService.getUserListBySupervisorJobAndLevel(userDto));
    }
    /**
     * Returns the same list as getUserListBySupervisorJobAndLevel without the CommonResult
     * envelope, so a Feign client can declare List<UserDto> as its return type.
     */
    @PostMapping("/getUserListBySupervisorJobAndLevelFeign")
    public List<UserDto> getUserListBySupervisorJobAndLevelFeign(@RequestBody UserDto userDto){
        return userService.getUserListBySupervisorJobAndLevel(userDto);
    }


    /**
     * 新建警员
     *
     * @param userDto UserDto
     * @return Long
     */
    @PostMapping("create")
    public Long addUser(@RequestBody UserDto userDto) {
        // The reply is the bare Long returned by createPolice, with no envelope.
        return userService.createPolice(userDto);
    }

    /**
     * 根据警员身份证号查询警员信息
     *
     * @param idCard String Required
     * @return UserVo
     */
    @GetMapping("/findPoliceByIdCard/{idCard}")
    public UserVo findPoliceByIdCard(@PathVariable String idCard) {
        return userService.findPoliceByIdCard(idCard);
    }

    /**
     * 更新警员隶属部门
     *
     * @param userDto UserDto
     * @return Integer 1:成功 0: 失败
     */
    @PostMapping("/updatePoliceBelongDepartment")
    public Integer updatePoliceBelongDepartment(@RequestBody UserDto userDto) {
        // Loads the current row first, so the update below writes back the loaded entity with only
        // deptId changed.
        UserPo user = userService.getById(userDto.getId());
        // If no row exists for the id there is nothing to update, and the caller gets 0, the same
        // value as a failed write.
        if (user == null) {
            return 0;
        }
        // The new department comes from changedBelongDepartmentId, not from the deptId field of
        // the body. For example, id 42 with changedBelongDepartmentId 9 moves user 42 into
        // department 9.
        user.setDeptId(userDto.getChangedBelongDepartmentId());

        // Turns the boolean from updateById into the documented 1 or 0.
        return userService.updateById(user) ? 1 : 0;
    }

    /**
     * 根据警员身份证号 查询警员信息
     *
     * @param userDto UserDto
     * @return List 警员信息
     */
    @PostMapping("/findPoliceByIdCards")
    public List<UserVo> findPoliceByIdCards(@RequestBody UserDto userDto) {
        return userService.findPoliceByIdCards(userDto);
    }

    /**
     * 根据警员ID、所属部门、所属职务查询警员信息
     *
     * @param userDto UserDto
     * @return java.util.List
     */
    @PostMapping("findPoliceByIdRoleCodes")
    public List<UserVo> findPoliceByIdRoleCodes(@RequestBody UserDto userDto) {
        return userService.findPoliceByIdRoleCodes(userDto);
    }

    /**
     * 根据警员警号查询警员信息
     *
     * @param policeNumbers List<String>
     * @return java.util.List
     */
    @GetMapping("findPoliceByPoliceNumber")
    public List<UserVo> findPoliceByPoliceNumber(@RequestParam("policeNumbers") List<String> policeNumbers) {
        // Spring binds repeated or comma-separated query values into the list. For example,
        // ?policeNumbers=A1,B2 gives ["A1", "B2"].
        return userService.findPoliceByPoliceNumber(policeNumbers);
    }

    /**
     * 根据警员IDs查询警员信息
     *
     * @param ids List<String>
     * @return java.util.List
     */
    @GetMapping("selectPoliceByIds")
    public List<UserVo> selectPoliceByIds(@RequestParam("ids") List<String> ids) {
        // Ids arrive as strings and are parsed with Long.valueOf before the query, so ?ids=12,34
        // becomes [12L, 34L]. Any non-numeric entry throws NumberFormatException and the service
        // is not reached.
        List<Long> collect = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        return userService.selectPoliceByIds(collect);
    }

    /**
     * 根据id 查询警员信息
     *
     * @param id id
     * @return 警员信息
     */
    @GetMapping("/selectById")
    public UserPo selectById(@RequestParam("id") Long id) {
        // Returns the persistence object UserPo as it is, not a UserVo. A missing id gives a null
        // result.
        return userService.getById(id);
    }

    /**
     * 修改警员表中联系方式字段
     *
     * @param dto UserDto
     * @return 是否成功
     */
    @PostMapping("/updateTelephoneNum")
    public Boolean updateTelephoneNum(@RequestBody UserDto dto) {
        // Sets only the userContact column, on rows whose id equals dto.getId(). MyBatis-Plus
        // update() answers true only when at least one row changed, so an unknown id gives false.
        return userService.lambdaUpdate()
                .set(UserPo::getUserContact, dto.getUserContact())
                .eq(UserPo::getId, dto.getId()).update();
    }

    /**
     * 根据部门id查询警员信息
     * @param departmentId id
     * @return list
     */
    @GetMapping("findPoliceByDepartmentId/{departmentId}")
    public List<UserVo> findPoliceByDepartmentId(@PathVariable("departmentId") Long departmentId) {
        return userService.findPoliceByDepartmentId(departmentId);
    }
    /**
     * 获取警员管辖的警员和所在的部门
     *
     * @param policeId 警员ID
     * @return 点击人员ID:0 返回部门树，选中警员节点返回警员与上级部门
     */
    @GetMapping("getJurisdictionPoliceAndDepartmentTree/{policeId}")
    public List<JurisdictionPoliceAndDepartmentVo> getJurisdictionPoliceAndDepartmentTree(@PathVariable("policeId") String policeId) {
        return userService.getJurisdictionPoliceAndDepartmentTree(policeId);
    }

    /**
     * 根据id修改警员登录状态
     * @param policeId 警员id
     * @return 1/0
     */
    @PutMapping("policeIsLogon/{policeId}")
    public Integer updatePoliceIsLogon(@PathVariable("policeId") Long policeId) {
        UserPo userPo = userService.getById(policeId);
        // Only an existing row gets isLogon set to 1 and saved. The boolean result of the save
        // then becomes 1 or 0.
        if (ObjectUtil.isNotNull(userPo)) {
            userPo.setIsLogon(1);
            return userService.updateById(userPo) ? 1 : 0;
        }
        return 1;
    }

    /**
     * 根据姓名或工号查询警员信息
     *
     * @param search String Required
     * @return List 警员信息
     */
    @GetMapping("policeByNameOrPoliceNo/{search}")
    public List<UserVo> findPoliceByNameOrPoliceNo(@PathVariable("search") String search) {
        return userService.findPoliceByNameOrPoliceNo(search);
    }

    /**
     * 通信录 接警员、辅警员
     * @param dto dto
     * @return deptList/userList
     */
    @PostMapping("addressBook")
    public AddressBookVo getAddressBooks(@RequestBody AddressBookDto dto) {
        return userService.getAddressBooks(dto);
    }
    /**
     * 通信录 接警员、辅警员 模糊查询
     * @param dto dto
     * @return 父级节点的名称和code
     */
    @PostMapping("getAddressBooksBySearch")
    public AddressBookVo getAddressBooksBySearch(@RequestBody AddressBookDto dto) {
       return userService.getAddressBooksBySearch(dto);
    }

    /**
     * 懒加载 通信录查询
     *
     * @param deptCode 部门代码
     * @return 父级节点的名称和code
     */
    @GetMapping("getParentDeptAndUser/{deptCode}")
    public List<Tree<String>> getParentDeptAndUser(@PathVariable("deptCode") String deptCode) {
        return userService.getParentDeptAndUser(deptCode);
    }

    /**
     * 根据角色ID 查询角色下的所有警员
     *
     * @param roleId 角色ID
     * @return List
     */
    @GetMapping("getPoliceAndOnlineStatusByRoleId")
    public List<UserVo> getPoliceAndOnlineStatusByRoleId(@RequestParam("roleId") String roleId) {
        return userService.getPoliceByRoleId(roleId);
    }

    /**
     * 根据身份证号查询警员详细信息
     *
     * @param userDto 警员信息
     * @return CommonResult
     */
    @PostMapping("/app/selectByIdCard")
    public CommonResult<?> selectByIdCard(@RequestBody UserDto userDto) {
        // Here the service itself returns the CommonResult envelope, so this handler adds no
        // wrapping.
        return userService.selectByIdCard(userDto);
    }

    /**
     * 更新管辖范围
     *
     * @param userDto UserDto
     * @return boolean
     */
    @PostMapping("/updateUserJurisdiction")
    public Boolean updateUserJurisdiction(@RequestBody UserDto userDto) {
        return userService.updateUserJurisdiction(userDto);
    }

    /**
     * 根据警员IDs查询警员信息
     *
     * @param userDto UserDto
     * @return java.util.List
     */
    @PostMapping("selectPoliceByIdsUsePost")
    public List<UserVo> selectPoliceByIdsUsePost(@RequestBody UserDto userDto) {

        // Same string-to-Long conversion as selectPoliceByIds, but the ids are read from the
        // request body instead of the query string. A non-numeric entry throws
        // NumberFormatException. If getIds() returns null, the stream() call throws
        // NullPointerException.
        List<Long> collect = userDto.getIds().stream().map(Long::valueOf).collect(Collectors.toList());
        return userService.selectPoliceByIds(collect);
    }

    /**
     * 根据部门codes查询在线警员信息
     *
     * @param departmentEntity DepartmentEntity
     * @return java.util.List
     */
    @PostMapping("selectLoginPoliceByDeptCodes")
    public List<UserVo> selectLoginPoliceByDeptCodes(@RequestBody DepartmentEntity departmentEntity) {
        return userService.selectLoginPoliceByDeptCodes(departmentEntity);
    }

    /**
     * 根据id查询电子签名
     *
     * @param id 警员ID
     * @return 电子签名
     */
    @GetMapping("searchSignPicById/{id}")
    public String searchSignPicById(@PathVariable String id) {
        return userService.searchSignPicById(id);
    }

    /**
     * 根据id上传签名
     *
     * @param userDto UserDto
     * @return 是否成功
     */
    @PostMapping("uploadSignPicById")
    public Boolean uploadSignPicById(@RequestBody UserDto userDto) {
        return userService.uploadSignPicById(userDto);
    }

    /**
     * 根据警员ID查询警员信息
     *
     * @param id String Required
     * @return 警员信息
     */
    @GetMapping("/searchById/{id}")
    public UserVo searchById(@PathVariable String id) {
        return userService.searchById(id);
    }

    /**
     * 根据人事状态查询人员信息
     *
     * @param userDto userDto
     * @return java.util.List
     */
    @PostMapping("/searchPoliceByAdministrativeStatus")
    public List<UserVo> searchPoliceByAdministrativeStatus(@RequestBody UserDto userDto) {
        return userService.searchPoliceByAdministrativeStatus(userDto);
    }

    /**
     * 根据ids List<Long> 查询人员
     *
     * @param userDto UserDto
     * @return java.util.List
     */
    @PostMapping("selectPoliceByLongIds")
    public List<UserVo> selectPoliceByLongIds(@RequestBody UserDto userDto) {
        // longIds are already Long values, so this only copies them into a new list before the
        // same selectPoliceByIds call. No parsing happens.
        List<Long> collect = userDto.getLongIds().stream().collect(Collectors.toList());
        return userService.selectPoliceByIds(collect);
    }

    /**
     * 根据部门id获取警员信息
     * @param userDto 类
     * @return List
     */
    @PostMapping("/findPoliceListByDeptIds")
    public List<UserVo> findPoliceListByDeptIds(@RequestBody UserDto userDto) {
        return userService.findPoliceListByDeptIds(userDto);
    }

    /**
     * 根据警员id 获取管辖部门
     *
     * @param userId UserID
     * @return 部门IDs
     */
    @GetMapping("/management/department/ids/{id}")
    public List<Long> userManagementDepartmentIds(@PathVariable("id") Long userId) {
        // Counterpart of userManagementDepartmentCodes under the same path prefix. It returns
        // department ids instead of codes, and a non-numeric path id fails conversion the same
        // way.
        return userService.getUserManagementDepartmentIds(userId);
    }

    /**
     * 通过部门code和警员姓名获取子部门下的警员信息
     *
     * @param userDto 含有部门code和警员姓名的对象
     * @return java.util.List
     */
    @PostMapping("/getChildDeptPoliceByPoliceNameAndDeptCode")
    public List<UserVo> getChildDeptPoliceByPoliceNameAndDeptCode(@RequestBody UserDto userDto) {
        return userService.getChildDeptPoliceByPoliceNameAndDeptCode(userDto);
    }



    /**
     * 根据警员ID查询警员信息
     *
     * @param id String Required
     * @return 警员信息
     */
    @GetMapping("/findSimplePoliceById/{id}")
    public UserVo findSimplePoliceById(@PathVariable String id) {
        return userService.findSimplePoliceById(id);
    }

    /**
     * 根据姓名模糊查询
     *
     * @param userDto userDto
     * @return java.util.List
     */
    @PostMapping("/findPoliceListByName")
    public List<UserVo> findPoliceListByName(@RequestBody UserDto userDto) {
        return userService.findPoliceListByName(userDto);
    }
    /**
     * 批量更新警员电话
     * @return 是否成功
     */
    @PostMapping("/batchUpdatePolicePhone")
    public Boolean batchUpdatePolicePhone(@RequestBody List<UserVo> userVos) {
        // The body is a JSON array of UserVo, not a UserDto. The whole array goes to the service
        // in a single call.
        return userService.batchUpdatePolicePhone(userVos);
    }


    /**
     * 根据警种码和标签查询警员信息
     *
     * @return java.util.List
     */
    @PostMapping("findPoliceByDepartmentCodeAndTags")
    public List<UserVo> findPoliceByDepartmentCodeAndTags(@RequestBody UserDto userDto) {
        return userService.findPoliceByDepartmentCodeAndTags(userDto);
    }

    /**
     * 根据警种码和标签查询警员信息
     *
     * @return java.util.List
     */
    @PostMapping("findPoliceByDepartmentCodesAndTags")
    public List<UserVo> findPoliceByDepartmentCodesAndTags(@RequestBody UserDto userDto) {
        return userService.findPoliceByDepartmentCodesAndTags(userDto);
    }

    /**
     * 查询警员管辖的警员信息
     *
     * @return java.util.List
     */
    @PostMapping("findJurisdictionPoliceByDeptCodes")
    public List<UserVo> findJurisdictionPoliceByDeptCodes(@RequestBody UserDto userDto) {
        return userService.findJurisdictionPoliceByDeptCodes(userDto);
    }

    /**
     * 查询在线警员信息
     *
     * @return java.util.List
     */
    @GetMapping("findLoginPoliceList")
    public List<UserVo> findLoginPoliceList() {
        // Takes no input at all. Which users appear in the list is decided entirely by
        // getLoginPoliceList.
        return userService.getLoginPoliceList();
    }

    /**
     * 获取在线/离线警员列表
     *
     * @return java.util.List
     */
    @PostMapping("/getPoliceListByTags")
    public List<UserVo> getPoliceListByTags(@RequestBody UserDto userDto) {
        return userService.getPoliceListByTags(userDto);
    }
    /**
     * 根据警员警号查询警员信息
     *
     * @return java.util.List
     */
    @PostMapping("/findPoliceByPoliceNumberPost")
    public List<UserVo> findPoliceByPoliceNumberPost(@RequestBody UserDto userDto) {
        return userService.findPoliceByPoliceNumberPost(userDto);
    }

    /**
     * 新建警员
     *
     * @param userDto UserDto
     * @return UserVo
     */
    @PostMapping("addUserByDingtalkId")
    public UserVo addUserByDingtalkId(@RequestBody UserDto userDto){
        // Shares the title of addUser, but returns a UserVo from the service rather than a Long.
        return userService.addUserByDingtalkId(userDto);
    }

    /**
     * 根据用户姓名或者警号及标签code查询用户
     * @param userDto UserDto
     * @return List
     */
    @PostMapping("getPoliceListByCondition")
    public List<UserVo> getPoliceListByCondition(@RequestBody UserDto userDto) {
        return userService.getPoliceListByCondition(userDto);
    }

    /**
     * 修改用户信息
     * @param userDto dto
     * @return UserVo
     */
    @PostMapping("updateUserFeign")
    public UserVo updateUserFeign(@RequestBody UserDto userDto){
        return userService.updateUserFeign(userDto);
    }

    /**
     * 根据部门code和JZ警号查询子部门下的单位所有人员
     * @param userDto 警员和部门实体类
     * @return List
     */
    @PostMapping(value = "getChildPoliceByDeptCodeAndJz")
    public List<UserVo> getChildPoliceByDeptCodeAndJz(@RequestBody UserDto userDto) {
        // The whole UserDto is passed through untouched. The service decides which of its fields
        // serve as the department code and the number.
        return userService.getChildPoliceByDeptCodeAndJz(userDto);
    };


}
