// Stand-in for the maker's Feign client library (system service: login accounts, roles, online
// users, deletion records), written from this project's callers. The system service itself is not
// part of this program; a stand-in of it is served by this process
// (cn.net.alverel.standin.SystemStandInController).
package cn.net.alverel.feign;

import cn.net.alverel.entity.BaseInfoDto;
import cn.net.alverel.entity.DelRecordDto;
import cn.net.alverel.entity.LoginUserEntity;
import cn.net.alverel.entity.ManageUserDto;
import cn.net.alverel.entity.RoleEntity;
import cn.net.alverel.entity.SystemUserBaseEntity;
import cn.net.alverel.entity.UserEntity;

import java.util.List;
import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "system-service", contextId = "systemFeignClient", path = "/system")
public interface SystemFeignClient {

    @GetMapping("/allLoginAccounts")
    Set<String> allLoginAccounts();

    @GetMapping("/allLoginUser")
    List<UserEntity> allLoginUser();

    /**
     * 开通登录账号，开通成功返回1
     */
    @PostMapping("/createAccount")
    Integer createAccount(@RequestBody UserEntity userEntity);

    @PostMapping("/createAccountBatch")
    Integer createAccountBatch(@RequestBody List<UserEntity> userEntities);

    @PostMapping("/updateUserBaseInfo")
    Integer updateUserBaseInfo(@RequestBody UserEntity userEntity);

    /**
     * 删除警员绑定的登录账号，成功返回1，失败返回0
     */
    @PostMapping("/deleteUser")
    Integer deleteUser(@RequestBody List<Long> policeIds);

    @PostMapping("/saveDelRecord")
    Integer saveDelRecord(@RequestBody DelRecordDto delRecordDto);

    @GetMapping("/findRoleByCode/{code}")
    RoleEntity findRoleByCode(@PathVariable("code") String code);

    /**
     * 角色下的登录账号id
     */
    @GetMapping("/userListByRoleId/{roleId}")
    List<Long> userListByRoleId(@PathVariable("roleId") Long roleId);

    /**
     * 角色下登录账号绑定的警员id
     */
    @PostMapping("/userListByRoleIds")
    List<Long> userListByRoleIds(@RequestBody List<Long> roleIds);

    @PostMapping("/selectPoliceByManagerIds")
    List<UserEntity> selectPoliceByManagerIds(@RequestBody List<Long> ids);

    @PostMapping("/selectPoliceByManagerIdsPost")
    List<UserEntity> selectPoliceByManagerIdsPost(@RequestBody ManageUserDto manageUserDto);

    @GetMapping("/getManageUserByPoliceId/{policeId}")
    UserEntity getManageUserByPoliceId(@PathVariable("policeId") Long policeId);

    @PostMapping("/selectBaseInfoByIds")
    List<SystemUserBaseEntity> selectBaseInfoByIds(@RequestBody BaseInfoDto baseInfoDto);

    @GetMapping("/getOnlineUser")
    List<LoginUserEntity> getOnlineUser();
}
