/*
 * Checks the role-based officer lookups against the officers, departments, roles and login
 * accounts that LoginOfficersSupport sets up, where role 1 is expected to be held by the officers
 * of departments A, A01 and A02. Some tests call the userService refresh methods directly, because
 * the answers read a role cache and a police/login id map that scheduled jobs otherwise fill.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class RolePoliceTest extends LoginOfficersSupport {

    @Test
    void officersByRoleIdsCarryTheirDepartment() {
        // body pairs keys with values to build the request; the role 1 holders are expected
        // together with their own department codes.
        JsonNode users = post("/api/user/getUserListByRoleIds", body("roleIds", Collections.singletonList(1))).path("data");

        assertThat(users).extracting(u -> u.path("fullName").asText(), u -> u.path("deptCode").asText())
                .containsExactlyInAnyOrder(tuple("王局长", "A"), tuple("李分局", "A01"), tuple("周二局", "A02"));
    }

    @Test
    void officersByRoleCodesCarryTheRoleAndKeepToTheDepartments() {
        // An officer who holds both roles appears once per role, and each entry carries that role
        // in roleVo.
        JsonNode all = post("/api/user/findPoliceByIdRoleCodes", body("roleCodes", Arrays.asList("leader", "duty")));
        assertThat(all).extracting(u -> u.path("fullName").asText(), u -> u.path("roleVo").path("roleName").asText())
                .containsExactlyInAnyOrder(tuple("王局长", "领导"), tuple("李分局", "领导"), tuple("周二局", "领导"),
                        tuple("李分局", "值班员"), tuple("赵所长", "值班员"));

        // An unknown role code adds nothing, and deptCodes keeps only the officers of A01.
        JsonNode inA01 = post("/user/findPoliceByIdRoleCodes", body("roleCodes", Arrays.asList("leader", "nobody"), "deptCodes", Collections.singletonList("A01")));
        assertThat(inA01.path("code").asLong()).isEqualTo(200);
        assertThat(inA01.path("data")).extracting(u -> u.path("fullName").asText(), u -> u.path("deptName").asText(), u -> u.path("roleVo").path("roleCode").asText())
                .containsExactly(tuple("李分局", "第一分局", "leader"));
    }

    @Test
    void officersByRoleAreCachedUntilTheFiveMinuteJobClearsIt() {
        // the cache outlives the tests of this JVM: start from the state the five-minute job leaves
        userService.refreshPoliceByRoleIdCache();
        String path = "/api/user/getPoliceAndOnlineStatusByRoleId?roleId=1";
        assertThat(get(path)).extracting(u -> u.path("fullName").asText(), u -> u.path("deptCode").asText())
                .containsExactlyInAnyOrder(tuple("王局长", "A"), tuple("李分局", "A01"), tuple("周二局", "A02"));

        // Role 1 is granted in the database only, so the cached answer must stay the same until
        // the next refresh.
        jdbc.update("INSERT INTO t_sys_user_role (user_id, role_id) SELECT id, 1 FROM t_sys_user WHERE account = 'zhaosz'");
        assertThat(get(path)).extracting(u -> u.path("fullName").asText()).doesNotContain("赵所长");

        userService.refreshPoliceByRoleIdCache();
        assertThat(get(path)).extracting(u -> u.path("fullName").asText()).containsExactlyInAnyOrder("王局长", "李分局", "周二局", "赵所长");
    }

    @Test
    void superiorOfficersWithALoginCarryTheirDepth() {
        // the login ids come from the map the one-minute job fills; the test does not wait for it
        userService.refreshLoginIdAndPoliceIdMap();
        // Searching upward from A0101, depth counts A0101 as 1, A01 as 2 and A as 3.
        JsonNode result = post("/user/recursiveFindSuperiorPoliceByDeptCode", body("roleIds", Arrays.asList(1, 2), "deptCode", "A0101"));

        assertThat(result.path("data")).extracting(u -> u.path("userName").asText(), u -> u.path("depth").asInt(), u -> u.path("loginId").asLong())
                .containsExactlyInAnyOrder(tuple("赵所长", 1, loginIdOf(zhao)), tuple("李分局", 2, loginIdOf(li)), tuple("王局长", 3, loginIdOf(wang)));
    }

    @Test
    void superiorSearchStopsEightLevelsUpAndWithoutCodeTakesAllOfficersOfTheRoles() {
        // B4 … B10 below 东派出所 A0101: from B10, A0101 is eight levels up and A01 nine
        for (int level = 4; level <= 10; level++) {
            // This inserts ids 204 to 210, each with depth equal to its level and each the parent
            // of the next, so the new officer in 210 sits in B10.
            jdbc.update("INSERT INTO t_sys_department (id, dept_code, dept_name, parent_code, depth, sort) VALUES (?, ?, ?, ?, ?, 1)",
                    200 + level, "B" + level, "层级" + level, level == 4 ? "A0101" : "B" + (level - 1), level);
        }
        createPolice("钱底层", "110101199901010066", "Q006", 210, "\"isLogon\":1,\"loginAccount\":\"qiandc\"");
        // The new officer gets role 2 and, after the refresh, a login id.
        jdbc.update("INSERT INTO t_sys_user_role (user_id, role_id) SELECT id, 2 FROM t_sys_user WHERE account = 'qiandc'");
        userService.refreshLoginIdAndPoliceIdMap();

        // Depth counts B10 as 1, which makes A0101 8 and A01 9; A would be 10, and no officer from
        // it is expected.
        JsonNode chain = post("/user/recursiveFindSuperiorPoliceByDeptCode", body("roleIds", Arrays.asList(1, 2), "deptCode", "B10")).path("data");
        assertThat(chain).extracting(u -> u.path("fullName").asText(), u -> u.path("depth").asInt())
                .containsExactlyInAnyOrder(tuple("钱底层", 1), tuple("赵所长", 8), tuple("李分局", 9));

        // Without deptCode, every holder of role 1 is answered together with its department name.
        JsonNode all = post("/user/recursiveFindSuperiorPoliceByDeptCode", body("roleIds", Collections.singletonList(1))).path("data");
        assertThat(all).extracting(u -> u.path("userName").asText(), u -> u.path("deptName").asText())
                .containsExactlyInAnyOrder(tuple("王局长", "市公安局"), tuple("李分局", "第一分局"), tuple("周二局", "第二分局"));
    }

    @Test
    void chargeDepartmentOfficersHoldTheRolesAndSuperviseIt() {
        // For A01, the officers of A and A01 are expected, and the one in A02 is not.
        JsonNode result = post("/user/findChargeDeptPoliceByRoleIds", body("roleIds", Collections.singletonList(1), "deptCode", "A01"));
        assertThat(result.path("code").asLong()).isEqualTo(200);
        assertThat(result.path("data")).extracting(u -> u.path("userName").asText(), u -> u.path("deptCode").asText())
                .containsExactlyInAnyOrder(tuple("王局长", "A"), tuple("李分局", "A01"));

        // A request without roleIds is refused with code 500 and a message.
        JsonNode noRoles = post("/user/findChargeDeptPoliceByRoleIds", body("deptCode", "A01"));
        assertThat(noRoles.path("code").asLong()).isEqualTo(500);
        assertThat(noRoles.path("message").asText()).isEqualTo("未传入角色数据");
    }
}
