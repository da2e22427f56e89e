package cn.net.alverel.service;

import cn.hutool.core.lang.tree.Tree;
import cn.net.alverel.common.core.dto.DepartmentDto;
import cn.net.alverel.common.core.utils.bean.CommonResult;
import cn.net.alverel.common.core.utils.bean.CommonResultPage;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.AddressBookDto;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.vo.AddressBookVo;
import cn.net.alverel.entity.vo.JurisdictionPoliceAndDepartmentVo;
import cn.net.alverel.entity.vo.UserVo;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 用户信息表 服务类
 * </p>
 *
 */
public interface IUserService extends IService<UserPo> {

    /**
     * 创建用户
     * @param userDto
     * @return
     */
    public CommonResult<?> create(UserDto userDto);


    /**
     * 修改用户信息
     * @param userDto
     * @return
     */
    CommonResult<?> updateUser(UserDto userDto);

    /**
     * 用户信息分页查询
     * @param userDto
     * @return
     */
    public CommonResultPage<UserVo> page(UserDto userDto);

    /**
     * 用户信息删除
     * @param userDto
     * @return
     */
    CommonResult<?> delete(UserDto userDto);


    /**
     * 用户信息查询
     * @param userDto
     * @return
     */
    List<UserVo> policeList(UserDto userDto);


    /**
     * 根据警员Id查询警员管辖机构信息
     * @param userId
     * @return
     */
    List<String> findPoliceManagementId(String userId);

    /**
     * 用户信息导出模板
     * @param type
     * @param response
     */
    void exportTemplate(String type, HttpServletResponse response);

    /**
     * 用户信息导出
     * @param response
     * @param userDto
     */
    void exportUser(HttpServletResponse response, UserDto userDto);

    /**
     * 用户信息导入
     * @param response
     * @param file
     */
    void importUser(HttpServletResponse response, MultipartFile file);

    /**
     * 批量添加用户信息
     * @param userDtoList
     * @param userType
     */
    Boolean insertBatchUser(List<UserDto> userDtoList, String userType);

    /**
     * 根据用户Id查询用户管辖的机构信息
     * @param userId
     * @return
     */
    public List<String> getUserManagementDepartmentCodes(Long userId);

    /**
     * 根据角色查询警员信息
     * @param userDto
     * @return
     */
    CommonResultPage<UserPo> page4Role(UserDto userDto);


    /**
     * 根据身份证号查询警员管辖范围
     * @param idCard
     * @return
     */
    List<DepartmentEntity> queryJurisdictionalArea(String idCard);


    /**
     * 根据角色查询用户信息
     * @return
     */
    List<UserVo> getUserListByRoleIds(List<Long> roleIds);

    /**
     * 根据警员找出所属上级部门
     * @param policeId
     * @return
     */
    DepartmentEntity getPoliceBelongSuperiorDepartment(String policeId);

    /**
     * 根据警员Id找出所属部门
     * @param policeId
     * @return
     */
    DepartmentEntity getPoliceBelongDepartment(String policeId);

    /**
     * 根据警员Id找出上级部门所属的子机构
     * @param policeId
     * @return
     */
    List<DepartmentEntity> getDepartmentListByPoliceBelongSuperiorDepartment(String policeId);


    /**
     * 根据上级id和级别，查询用户在职信息
     * @param userDto
     * @return
     */
    public List<UserDto> getUserListBySupervisorJobAndLevel(UserDto userDto);

    /**
     * 创建警员，如果警员存在，则修改警员
     * @param userDto
     * @return
     */
    public Long createPolice(UserDto userDto);



    /**
     * 根据部门编码，警员岗位类型，查询警员信息
     * @param userDto
     * @return
     */
    List<UserVo> findPoliceByIdRoleCodes(UserDto userDto);

    /**
     * 根据警号查询警员
     * @param policeNumbers
     * @return
     */
    List<UserVo> findPoliceByPoliceNumber(List<String> policeNumbers);

    /**
     * 查询电话本
     * @param addressBookDto
     * @return
     */
    public AddressBookVo getAddressBooks(AddressBookDto addressBookDto);

    /**
     * 根据警员Id，批量查询警员信息
     * @param policeIds
     * @return
     */
    List<UserVo> selectPoliceByIds(List<Long> policeIds);

    /**
     * 根据部门Id查询所有的警员
     * @param departmentId
     * @return
     */
    List<UserVo> findPoliceByDepartmentId(Long departmentId);

    /**
     * 查询管辖范围的警员，机构树
     * @return
     */
    List<JurisdictionPoliceAndDepartmentVo> getJurisdictionPoliceAndDepartmentTree(String policeId);

    /**
     * 根据 警员姓名，或者警员警号查询警员
     * @param search
     * @return
     */
    List<UserVo> findPoliceByNameOrPoliceNo(String search);

    /**
     * 查询用户登录Id与PoliceId映射MAP
     * @return
     */
    Map<Long, Long> getUserLoginIdAndPoliceIdMap();

    /**
     * 根据部门列表，批量查询警员列表
     * @param deptCodes
     * @return
     */
    List<UserVo> findPoliceListByDeptCodes(List<String> deptCodes);

    /**
     * 查询所有机构和警员
     * @return
     */
    List<Tree<String>> addressBookAll();

    /**
     * 查询机构和警员(deptCode查询)
     * @return
     */
    List<Tree<String>> getParentDeptAndUser(String deptCode);

    /**
     * 根据角色ID查询警员及在线状态
     * @return
     */
    List<UserVo> getPoliceAndOnlineStatusByRoleId(String roleId);

    /**
     * 根据警员身份证和密码进行登录
     * @return
     */
    CommonResult<?> selectByIdCard(UserDto userDto);

    /**
     * Updates the jurisdiction of the user described by the given user data and returns whether it
     * succeeded.
     */
    Boolean updateUserJurisdiction(UserDto userDto);

    /**
     * 查询电话本(带条件)
     * @param addressBookDto
     * @return
     */
    public AddressBookVo getAddressBooksBySearch(AddressBookDto addressBookDto);

    /**
     * 根据警员身份证号码查询
     * @param idCard
     * @return
     */
    UserVo findPoliceByIdCard(String idCard);

    /**
     * 根据辖区查询所有警员
     * @return
     */
    public List<UserVo> selectLoginPoliceByDeptCodes(DepartmentEntity departmentEntity);

    /**
     * 根据机构ID递归查询上级机构警员
     * @return
     */
    List<UserVo> recursiveFindSuperiorPoliceByDeptCode(DepartmentDto departmentDto);


    /**
     * 根据Id查询警员基本信息
     * @return
     */
    UserVo searchById(String id);

    /**
     * 根据Id查询签名图片地址
     * @return
     */
    public String searchSignPicById(String id);

    /**
     * 根据Id上传签名图片
     * @return
     */
    Boolean uploadSignPicById(UserDto userDto);

    /**
     * 根据在编状态查询警员
     * @param userDto
     * @return
     */
    List<UserVo> searchPoliceByAdministrativeStatus(UserDto userDto);

    /**
     * 根据police 和部门信息,查询用户相关数据
     * @return
     */
    List<UserVo> findPoliceListByDeptIds(UserDto userDto);

    /**
     * 根据用户Id查询用户管辖的机构Id信息
     * @param userId
     * @return
     */
    List<Long> getUserManagementDepartmentIds(Long userId);

    /**
     * 根据警员姓名，机构编码，模糊查询下级机构警员
     * @param userDto
     * @return
     */
    List<UserVo> getChildDeptPoliceByPoliceNameAndDeptCode(UserDto userDto);

    /**
     * Looks up police users by the name carried in the given user data.
     */
    List<UserVo> findPoliceListByName(UserDto userDto);

    /**
     * 根据角色查询主管部门警员
     * @param departmentDto
     * @return
     */
    CommonResult findChargeDeptPoliceByRoleIds(DepartmentDto departmentDto);

    /**
     * 根据警员Id查询警员
     * @param policeId
     * @return
     */
    UserVo findPoliceById(String policeId);

    /**
     * 批量更新警员手机号
     * @param userVoList
     */
    Boolean batchUpdatePolicePhone(List<UserVo> userVoList);

    /**
     * 根据部门编码和标签编码查询警员,只有一个
     * @param userDto
     * @return
     */
    List<UserVo> findPoliceByDepartmentCodeAndTags(UserDto userDto);

    /**
     * 根据部门列表和标签编码查询警员,有多个
     * @param userDto
     * @return
     */
    List<UserVo> findPoliceByDepartmentCodesAndTags(UserDto userDto);

    /**
     * 根据角色id查询警员
     * @param roleId
     * @return
     */
    List<UserVo> getPoliceByRoleId(String roleId);

    /**
     * 根据警员Id查询警员简要信息
     * @param policeId
     * @return
     */
    UserVo findSimplePoliceById(String policeId);

    /**
     * 工作流内接口，根据警员所属机构，查询对应barId
     * @return
     */
    CommonResult<?> workflowGetPoliceByUserTagsAndDeptCode(UserDto userDto);

    /**
     * 根据管辖机构本身查询警员
     * @param userDto
     * @return
     */
    List<UserVo> findJurisdictionPoliceByDeptCodes(UserDto userDto);

    /**
     * 查询登录警员整个架构的集合
     * @return
     */
    List<UserVo> getLoginPoliceList();

    /**
     * 根据标签和用户编码查询警员
     * @param userDto
     * @return
     */
    List<UserVo> getPoliceListByTags(UserDto userDto);

    /**
     * Looks up police users by police number, with the numbers passed inside the request body
     * rather than as a plain list.
     */
    List<UserVo> findPoliceByPoliceNumberPost(UserDto userDto);

    /**
     * 查询警员信息
     * @param userDto
     * @return
     */
    List<UserVo> getPoliceListByCondition(UserDto userDto);

    /**
     * Looks up police users by the identity card numbers carried in the given user data.
     */
    List<UserVo> findPoliceByIdCards(UserDto userDto);

    /**
     * 更新警员信息
     * @param userDto
     * @return
     */
    UserVo updateUserFeign(UserDto userDto);

    /**
     * 根据机构ID递归查询警员
     * @param userDto
     * @return
     */
    List<UserVo> getChildPoliceByDeptCodeAndJz(UserDto userDto);

    /**
     * 根据钉钉ID添加警员
     * @param userDto
     * @return
     */
    UserVo addUserByDingtalkId(UserDto userDto);

    /**
     * 根据登录警员查询
     * @return
     */
    CommonResultPage<UserVo> apiPage(UserDto userDto);

}
