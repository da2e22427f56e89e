// Stand-in for the system service, another server of the maker that is not part of this program
// (login accounts bound to police ids, roles, account-role links, an online flag, deletion
// records). It is served by this process so that SystemFeignClient really goes over HTTP; it keeps
// its data in its own tables t_sys_user, t_sys_role, t_sys_user_role and t_sys_del_record
// (stubs/src/main/resources/standin-schema.sql) and computes every answer from them.
package cn.net.alverel.standin;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.entity.BaseInfoDto;
import cn.net.alverel.entity.DelRecordDto;
import cn.net.alverel.entity.LoginUserEntity;
import cn.net.alverel.entity.ManageUserDto;
import cn.net.alverel.entity.RoleEntity;
import cn.net.alverel.entity.SystemUserBaseEntity;
import cn.net.alverel.entity.UserEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/system")
@RequiredArgsConstructor
public class SystemStandInController {

    private static final String SELECT_ACCOUNT = "SELECT id, account, password, attribution, id_number, telephone_number, police_strength_resource_id FROM t_sys_user WHERE deleted = 0";

    private final NamedParameterJdbcTemplate jdbc;

    private List<UserEntity> accounts(String condition, Object value) {
        if (value instanceof List && CollUtil.isEmpty((List<?>) value)) {
            return Collections.emptyList();
        }
        return jdbc.query(SELECT_ACCOUNT + condition, Collections.singletonMap("v", value), new BeanPropertyRowMapper<>(UserEntity.class));
    }

    @GetMapping("/allLoginAccounts")
    public Set<String> allLoginAccounts() {
        return accounts("", null).stream().map(UserEntity::getAccount).collect(Collectors.toCollection(HashSet::new));
    }

    @GetMapping("/allLoginUser")
    public List<UserEntity> allLoginUser() {
        return accounts(" AND police_strength_resource_id IS NOT NULL", null);
    }

    @PostMapping("/createAccount")
    public Integer createAccount(@RequestBody UserEntity userEntity) {
        if (StrUtil.isBlank(userEntity.getAccount()) || !accounts(" AND account = :v", userEntity.getAccount()).isEmpty()) {
            return 0;
        }
        return jdbc.update("INSERT INTO t_sys_user (account, password, attribution, id_number, telephone_number, police_strength_resource_id) "
                + "VALUES (:account, :password, :attribution, :idNumber, :telephoneNumber, :policeStrengthResourceId)", new BeanPropertySqlParameterSource(userEntity));
    }

    @PostMapping("/createAccountBatch")
    public Integer createAccountBatch(@RequestBody List<UserEntity> userEntities) {
        return userEntities.stream().mapToInt(this::createAccount).sum();
    }

    @PostMapping("/updateUserBaseInfo")
    public Integer updateUserBaseInfo(@RequestBody UserEntity userEntity) {
        return jdbc.update("UPDATE t_sys_user SET attribution = :attribution, id_number = :idNumber, telephone_number = :telephoneNumber WHERE id = :id",
                new BeanPropertySqlParameterSource(userEntity));
    }

    @PostMapping("/deleteUser")
    public Integer deleteUser(@RequestBody List<Long> policeIds) {
        if (CollUtil.isEmpty(policeIds)) {
            return 0;
        }
        jdbc.update("UPDATE t_sys_user SET deleted = 1 WHERE police_strength_resource_id IN (:v)", Collections.singletonMap("v", policeIds));
        return 1;
    }

    @PostMapping("/saveDelRecord")
    public Integer saveDelRecord(@RequestBody DelRecordDto delRecordDto) {
        Map<String, Object> params = new HashMap<>();
        params.put("tableName", delRecordDto.getTableName());
        params.put("ids", CollUtil.join(delRecordDto.getIds(), ","));
        params.put("description", delRecordDto.getDescription());
        params.put("operateType", delRecordDto.getOperateType());
        return jdbc.update("INSERT INTO t_sys_del_record (table_name, ids, description, operate_type) VALUES (:tableName, :ids, :description, :operateType)", params);
    }

    @GetMapping("/findRoleByCode/{code}")
    public RoleEntity findRoleByCode(@PathVariable("code") String code) {
        return jdbc.query("SELECT id, code, name FROM t_sys_role WHERE code = :v", Collections.singletonMap("v", code),
                new BeanPropertyRowMapper<>(RoleEntity.class)).stream().findFirst().orElse(null);
    }

    @GetMapping("/userListByRoleId/{roleId}")
    public List<Long> userListByRoleId(@PathVariable("roleId") Long roleId) {
        return jdbc.queryForList("SELECT u.id FROM t_sys_user_role ur JOIN t_sys_user u ON u.id = ur.user_id AND u.deleted = 0 WHERE ur.role_id = :v",
                Collections.singletonMap("v", roleId), Long.class);
    }

    @PostMapping("/userListByRoleIds")
    public List<Long> userListByRoleIds(@RequestBody List<Long> roleIds) {
        if (CollUtil.isEmpty(roleIds)) {
            return Collections.emptyList();
        }
        return jdbc.queryForList("SELECT DISTINCT u.police_strength_resource_id FROM t_sys_user_role ur JOIN t_sys_user u ON u.id = ur.user_id AND u.deleted = 0 "
                + "WHERE ur.role_id IN (:v) AND u.police_strength_resource_id IS NOT NULL", Collections.singletonMap("v", roleIds), Long.class);
    }

    @PostMapping("/selectPoliceByManagerIds")
    public List<UserEntity> selectPoliceByManagerIds(@RequestBody List<Long> ids) {
        return accounts(" AND id IN (:v)", ids);
    }

    @PostMapping("/selectPoliceByManagerIdsPost")
    public List<UserEntity> selectPoliceByManagerIdsPost(@RequestBody ManageUserDto manageUserDto) {
        return accounts(" AND id IN (:v)", manageUserDto.getIds());
    }

    @GetMapping("/getManageUserByPoliceId/{policeId}")
    public UserEntity getManageUserByPoliceId(@PathVariable("policeId") Long policeId) {
        return accounts(" AND police_strength_resource_id = :v", policeId).stream().findFirst().orElse(null);
    }

    @PostMapping("/selectBaseInfoByIds")
    public List<SystemUserBaseEntity> selectBaseInfoByIds(@RequestBody BaseInfoDto baseInfoDto) {
        if (CollUtil.isEmpty(baseInfoDto.getIds())) {
            return Collections.emptyList();
        }
        return jdbc.query("SELECT id, police_no FROM t_sys_user WHERE deleted = 0 AND id IN (:v)", Collections.singletonMap("v", baseInfoDto.getIds()),
                new BeanPropertyRowMapper<>(SystemUserBaseEntity.class));
    }

    @GetMapping("/getOnlineUser")
    public List<LoginUserEntity> getOnlineUser() {
        return jdbc.query("SELECT police_strength_resource_id AS police_id FROM t_sys_user WHERE deleted = 0 AND online = 1",
                new BeanPropertyRowMapper<>(LoginUserEntity.class));
    }
}
