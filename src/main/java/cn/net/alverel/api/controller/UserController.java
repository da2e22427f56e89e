/*
 * Exposes the /user REST endpoints for police officer accounts, and almost every handler hands its
 * request body or path value straight to IUserService. Some handlers pass the service's
 * CommonResult through unchanged, while others wrap a plain service value with Result.success or
 * CommonResult.success. The management-tree endpoints are the exception: they first get the
 * department ids an officer manages from the service, then ask departmentFeignClient to build a
 * tree from them. Write and query endpoints carry @ApiLog with the shared MODULE_CODE, so each
 * call is recorded under one module.
 */
package cn.net.alverel.api.controller;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.dto.DepartmentDto;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.common.core.utils.bean.CommonResultPage;
import cn.net.alverel.common.core.utils.bean.Result;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.AddressBookDto;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.vo.AddressBookVo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.service.IUserService;
import cn.net.alverel.util.CurrentUser;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.idea.easy.log.annotation.ApiLog;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户前端控制器
 */
@RestController
@RequestMapping("/user")
@RequiredArgsConstructor
public class UserController {

    private final IUserService userService;

    private final IUserPoliceService policeService;

    /**
     * Remote client used only to turn a list of department ids into a department tree.
     */
    private final IDepartmentFeignClient departmentFeignClient;

    private final static String MODULE_CODE = "zgl_zylx_mk_zhgl";


    @PostMapping("create")
    @ApiLog(value = MODULE_CODE, functions = "警员新增", type = "zgl_rzczlx_xz1", isWrite = true)
    public CommonResult<?> create(@RequestBody UserDto userDto) {
        return userService.create(userDto);
    }

    @PostMapping("update")
    @ApiLog(value = MODULE_CODE, functions = "警员修改", type = "zgl_rzczlx_xg", isWrite = true)
    public CommonResult<?> updateUser(@RequestBody UserDto userDto) {
        return userService.updateUser(userDto);
    }

    @PostMapping("page")
    @ApiLog(value = MODULE_CODE, functions = "警员列表查询", type = "zgl_rzczlx_cx", isWrite = true)
    public CommonResultPage<UserVo> page(@RequestBody UserDto userDto) {
        return userService.page(userDto);
    }

    /**
     * Unlike create or delete, the service returns a bare list here, so the controller wraps it in
     * a success result itself.
     */
    @PostMapping("/list")
    public CommonResult<List<UserVo>> policeList(@RequestBody UserDto userDto) {
        return Result.success(userService.policeList(userDto));
    }

    @PostMapping("delete")
    @ApiLog(value = MODULE_CODE, functions = "警员删除", type = "zgl_rzczlx_sc", isWrite = true)
    public CommonResult<?> delete(@RequestBody UserDto userDto) {
        return userService.delete(userDto);
    }

    /**
     * Returns nothing because the service writes the template file straight to the servlet
     * response; the type path segment is passed on unchanged.
     */
    @GetMapping("/export/template/{type}")
    @ApiLog(value = MODULE_CODE, functions = "警员模板下载", type = "zgl_rzczlx_xz", isWrite = true)
    public void exportTemplate(@PathVariable String type, HttpServletResponse response) {
        userService.exportTemplate(type, response);
    }

    @PostMapping("/export")
    @ApiLog(value = MODULE_CODE, functions = "警员导出", type = "zgl_rzczlx_xz", isWrite = true)
    public void exportUser(HttpServletResponse response, @RequestBody UserDto userDto) {
        userService.exportUser(response, userDto);
    }

    @PostMapping("/import")
    @ApiLog(value = MODULE_CODE, functions = "警员导入", type = "zgl_rzczlx_sc1", isWrite = true)
    public void importUser(HttpServletResponse response,MultipartFile file) {
        userService.importUser(response,file);
    }

    /**
     * Pages return the UserPo persistence rows directly rather than the UserVo view objects used
     * by page.
     */
    @PostMapping("list/page4Role")
    public CommonResultPage<UserPo> page4Role(@RequestBody UserDto userDto) {
        return userService.page4Role(userDto);
    }



    /**
     * 根据登录人的token信息，查询登录人管理的部门id，使用此树状目录
     */
    @GetMapping("findPoliceManagementTree")
    public CommonResult<List<Tree<String>>> findPoliceManagementTreeByToken() {
        // The officer id comes from the current login context, not from the request body.
        String policeId = CurrentUser.get().getPoliceId();
        if (StrUtil.isBlank(policeId)) {
            // A login with no linked officer gets an empty success result instead of a tree.
            return CommonResult.success();
        }
        // 查询登录人管理的部门数据
        List<String> departmentIds = userService.findPoliceManagementId(policeId);
        // The managed ids are wrapped in a DepartmentEntity so the department service builds only
        // the branches this officer manages.
        List<Tree<String>> trees = departmentFeignClient.buildTree(new DepartmentEntity(departmentIds));
        return Result.success(trees);
    }

      /**
       * 通讯录
       */
    @PostMapping("addressBook")
    public CommonResult<AddressBookVo> getAddressBooks(@RequestBody AddressBookDto dto) {

         return Result.success(userService.getAddressBooks(dto));

    }


    /**
     * 通讯录
     */
    @PostMapping("addressBookAll")
    public CommonResult<List<Tree<String>>> addressBookAll() {
        return Result.success(userService.addressBookAll());
    }

    /**
     * 根据警员id，查询警员管理的部门id，使用此树状目录
     */
    @GetMapping("findPoliceManagementTree/{userId}")
    public CommonResult findPoliceManagementTreeByUserId(@PathVariable String userId) {
        // 查询该警员管理的部门数据
        List<String> departmentIds = userService.findPoliceManagementId(userId);
        // Same tree building as the token-based endpoint, but for any officer id given in the
        // path, and with no blank check.
        return Result.success(departmentFeignClient.buildTree(new DepartmentEntity(departmentIds)));
    }



    /**
     * 递归查询上级警员信息
     */
    @PostMapping("recursiveFindSuperiorPoliceByDeptCode")
    public CommonResult<List<UserVo>> recursiveFindSuperiorPoliceByDeptCode(@RequestBody DepartmentDto departmentDto) {
        // The superior lookup walks up the department hierarchy inside the service; this handler
        // only wraps the list.
        List<UserVo> userVos = userService.recursiveFindSuperiorPoliceByDeptCode(departmentDto);
        return CommonResult.success(userVos);
    }


    /**
     * 根据警员id查询警员信息,并增加角色列表筛选
     */
    @PostMapping("findPoliceByIdRoleCodes")
    public CommonResult<List<UserVo>> findPoliceByIdRoleCodes(@RequestBody UserDto userDto){
        return Result.success(userService.findPoliceByIdRoleCodes(userDto));
    }

    @GetMapping("searchById/{id}")
    public CommonResult<?>  searchById(@PathVariable String id){
        return CommonResult.success(userService.searchById(id));
    }

    @GetMapping("searchSignPicById/{id}")
    public CommonResult<?>  searchSignPicById(@PathVariable String id){
        return CommonResult.success(userService.searchSignPicById(id));
    }

    @PostMapping("uploadSignPicById")
    public CommonResult<?> uploadSignPicById(@RequestBody UserDto userDto){
        return CommonResult.success(userService.uploadSignPicById(userDto));
    }

    @PostMapping("searchSignPicPost")
    public CommonResult<?>  searchSignPicPost(@RequestBody UserDto userDto){
        // Same signature lookup as searchSignPicById, but with the id taken from the body and
        // turned into text.
        return CommonResult.success(userService.searchSignPicById(String.valueOf(userDto.getId())));
    }


    /**
     * 根据用户id查询管理部门code列表
     */
    @GetMapping("/manageDepartmentCodes/{id}")
    public CommonResult<?>  manageDepartmentCodes(@PathVariable("id") Long userId){
        // The path id is bound as a Long, so a non-numeric id fails type conversion before this
        // method runs.
        return CommonResult.success(userService.getUserManagementDepartmentCodes(userId));
    }



    /**
     * 根据部门编码和角色id查询责任部门警员列表
     */
    @PostMapping("/findChargeDeptPoliceByRoleIds")
    public CommonResult<?> findChargeDeptPoliceByRoleIds(@RequestBody DepartmentDto departmentDto){
        // The service builds the whole CommonResult, including any failure, so it is returned
        // unwrapped.
        return userService.findChargeDeptPoliceByRoleIds(departmentDto);
    }

    @GetMapping("getPoliceUserTest")
    public CommonResult getPoliceUserTest(){
        LambdaQueryWrapper<UserPo> policeUserQuery = new LambdaQueryWrapper<>();
        // Newest rows by update time come first.
        policeUserQuery.orderByDesc(UserPo::getUpdatedAt);
        // last appends raw SQL, so at most one row comes back; MyBatis-Plus getOne throws by
        // default when more than one row matches.
        policeUserQuery.last("limit 1");
        UserPo userPo = userService.getOne(policeUserQuery);
        return CommonResult.success(userPo);
    }



    /**
     * 根据警员标签和组织编码查询警员
     */
    @PostMapping("workflowGetPoliceByUserTagsAndDeptCode")
    public CommonResult<?> workflowGetPoliceByUserTagsAndDeptCode(@RequestBody UserDto userDto) {
        return userService.workflowGetPoliceByUserTagsAndDeptCode(userDto);
    }

    /**
     * 根据警员id，查询警员管理的部门id，使用此树状目录
     */
    @PostMapping("findPoliceManagementTreeByUserId")
    public CommonResult findPoliceManagementTreeByUserId(@RequestBody UserDto userDto) {
        // 查询该警员管理的部门数据
        if (ObjectUtil.isNull(userDto.getId())){
            // The id is checked before String.valueOf, which would otherwise pass the text "null"
            // on as an officer id.
            return CommonResult.failed("未传入警员用户id字段");
        }
        // findPoliceManagementId takes a String, so the numeric id is converted, as in the
        // path-based variant.
        List<String> departmentIds = userService.findPoliceManagementId(String.valueOf(userDto.getId()));
        return Result.success(departmentFeignClient.buildTree(new DepartmentEntity(departmentIds)));
    }

    /**
     * 根据警员身份证集合，查询警员信息
     */
    @PostMapping("/findPoliceByIdCards")
    public CommonResult findPoliceByIdCards(@RequestBody UserDto userDto){
        // The id-card collection travels inside the UserDto body; the service returns the matching
        // officers.
        return CommonResult.success(userService.findPoliceByIdCards(userDto));
    }


    /**
     * 按条件筛选警员
     * @param userDto 查询参数
     */
    @PostMapping("getPoliceListByCondition")
    public CommonResult getPoliceListByCondition(@RequestBody UserDto userDto){
        // Which UserDto fields act as filters is decided by the service.
        return CommonResult.success(userService.getPoliceListByCondition(userDto));
    }


    /**
     * 根据多个部门编码，获取所有下级部门下的警员列表
     */
    @PostMapping("getChildPoliceByDeptCodeAndJz")
    public CommonResult<?> getChildPoliceByDeptCodeAndJz(@RequestBody UserDto userDto){
        // Collects the officers under every child department of the department codes in the body.
        return CommonResult.success(userService.getChildPoliceByDeptCodeAndJz(userDto));
    }

}
