/*
 * Exercises the update endpoints for police and volunteer users. Each test checks what each call
 * wrote to t_user, t_user_police, t_user_volunteer, the department link tables and the system
 * account. Managed departments are also read back through /api/user/findPoliceManagementIds, so an
 * update must reach what that endpoint reports, and not only the tables. Captured output is used
 * to confirm the update message that follows a police update.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import cn.net.alverel.service.impl.UserServiceImpl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * POST /user/update, /api/user/updateUserFeign and the single-field updates of /api/user
 */
@ExtendWith(OutputCaptureExtension.class)
class UserUpdateJobTest extends ApiTestSupport {

    @Autowired
    private UserServiceImpl userService;

    /**
     * Returns the department ids linked to the user, sorted and rendered as a list, for example
     * "[111, 120]". The table name is inserted into the SQL as given.
     */
    private String departmentsOf(String table, long userId) {
        return jdbc.queryForList("SELECT department_id FROM " + table + " WHERE user_id = ? ORDER BY department_id", Long.class, userId).toString();
    }

    private String managedIdsReadBack(long id) {
        // The ids come back as strings and are sorted here, so the check does not depend on the
        // order the endpoint returns them in.
        String[] ids = rest.getForObject("/api/user/findPoliceManagementIds/" + id, String[].class);
        Arrays.sort(ids);
        return Arrays.toString(ids);
    }

    @Test
    void updatePoliceRewritesRowsDepartmentsAndAccount(CapturedOutput output) throws Exception {
        long id = createPolice("张三", "110101199001011234", "P001", 110,
                "\"managementDepartmentIds\":[\"110\"],\"chargeDepartmentIds\":[\"110\"],\"isLogon\":1,\"loginAccount\":\"zhangsan\"");
        userService.refreshLoginIdAndPoliceIdMap(); // the scheduled refresh that binds police ids to accounts
        assertThat(managedIdsReadBack(id)).isEqualTo("[110]");
        assertThat(get("/api/user/findPoliceById/" + id).path("updatedAt").isNull()).isFalse();

        // The caller headers carry the user id and a percent-encoded name, and the name is
        // expected back in updated_by.
        HttpHeaders signedIn = new HttpHeaders();
        signedIn.add("X-User-Id", "1");
        signedIn.add("X-User-Name", "%E7%AE%A1%E7%90%86%E5%91%98");
        // The update changes the name, ID card, contact, department and level. It replaces managed
        // departments 110 with 120 and 111, and charge departments 110 with 100.
        JsonNode result = rest.exchange("/user/update", HttpMethod.POST, new HttpEntity<>(json("{'id':'" + id + "','type':'police','fullName':'张三丰',"
                + "'idCard':'110101199001019999','userContact':'13800000001','policeNo':'P001','deptId':120,'policeClassification':'jz1','policeLevel':'jx2',"
                + "'managementDepartmentIds':['120','111'],'chargeDepartmentIds':['100']}"), signedIn), JsonNode.class).getBody();

        assertThat(result.path("code").asLong()).isEqualTo(200);
        assertThat(jdbc.queryForMap("SELECT full_name, dept_id FROM t_user WHERE id = ?", id)).containsEntry("full_name", "张三丰").containsEntry("dept_id", 120L);
        assertThat(jdbc.queryForMap("SELECT police_level, updated_by FROM t_user_police WHERE id = ?", id)).containsEntry("police_level", "jx2")
                .containsEntry("updated_by", "管理员");
        // Managed departments are rewritten, not merged: 110 is gone, and the read-back endpoint
        // reports the same set.
        assertThat(departmentsOf("t_user_department", id)).isEqualTo("[111, 120]");
        assertThat(departmentsOf("t_user_supervise_department", id)).isEqualTo("[100]");
        assertThat(managedIdsReadBack(id)).isEqualTo("[111, 120]");
        // The linked system account follows the new name, phone and ID card.
        assertThat(jdbc.queryForMap("SELECT attribution, telephone_number, id_number FROM t_sys_user WHERE police_strength_resource_id = ?", id))
                .containsEntry("attribution", "张三丰").containsEntry("telephone_number", "13800000001").containsEntry("id_number", "110101199001019999");
        // awaitLogLine waits for a line holding all three fragments. The new department 120
        // appears in it by its code A02.
        assertThat(awaitLogLine(output, "kafka消息", "\"operationType\":\"Update\"", "\"id\":" + id)).contains("\"deptCode\":\"A02\"");
    }

    @Test
    void updateVolunteerRewritesTheVolunteerRow() {
        post("/user/create", json("{'type':'volunteer','fullName':'赵六','idCard':'110101199003031111','deptId':111,'workUnit':'东街社区'}"));
        long id = jdbc.queryForObject("SELECT id FROM t_user WHERE id_card = '110101199003031111'", Long.class);

        // The volunteer fields work unit and position are rewritten on t_user_volunteer.
        JsonNode result = post("/user/update", json("{'id':'" + id + "','type':'volunteer','fullName':'赵六','idCard':'110101199003031111','deptId':111,"
                + "'workUnit':'西街社区','workPosition':'楼长'}"));

        assertThat(result.path("code").asLong()).isEqualTo(200);
        assertThat(jdbc.queryForMap("SELECT work_unit, work_position FROM t_user_volunteer WHERE id = ?", id))
                .containsEntry("work_unit", "西街社区").containsEntry("work_position", "楼长");
    }

    @Test
    void updateUserFeignReturnsTheUserAndTheNewManagedDepartments() {
        long id = createPolice("李四", "110101199002021111", "P101", 110, "\"managementDepartmentIds\":[\"110\"]");
        assertThat(managedIdsReadBack(id)).isEqualTo("[110]");

        // This update replaces managed departments 110 with 120, the same as /user/update does,
        // and answers with the updated user rather than a result code.
        JsonNode user = post("/api/user/updateUserFeign", json("{'id':'" + id + "','fullName':'李四海','idCard':'110101199002021111','policeNo':'P101',"
                + "'deptId':110,'duties':'zw1','managementDepartmentIds':['120']}"));

        assertThat(user.path("id").asLong()).isEqualTo(id);
        assertThat(user.path("fullName").asText()).isEqualTo("李四海");
        assertThat(jdbc.queryForObject("SELECT duties FROM t_user_police WHERE id = ?", String.class, id)).isEqualTo("zw1");
        assertThat(managedIdsReadBack(id)).isEqualTo("[120]");
    }

    @Test
    void updatesRefuseTheIdCardOfAnotherUser() {
        createPolice("张三", "110101199001011234", "P001", 110);
        long id = createPolice("李四", "110101199002021111", "P101", 110);
        // The body reuses 张三's ID card for 李四.
        String body = "{'id':'" + id + "','type':'police','fullName':'李四','idCard':'110101199001011234','policeNo':'P101','deptId':110,'policeClassification':'jz1'}";

        assertThat(post("/user/update", json(body)).path("message").asText()).isEqualTo("身份证号已存在");
        // The same conflict is a message from /user/update but status 500 from the feign endpoint,
        // and 李四's stored ID card stays unchanged.
        assertThat(rest.postForEntity("/api/user/updateUserFeign", json(body), JsonNode.class).getStatusCodeValue()).isEqualTo(500);
        assertThat(jdbc.queryForObject("SELECT id_card FROM t_user WHERE id = ?", String.class, id)).isEqualTo("110101199002021111");
    }

    @Test
    void feignUpdatesOfDepartmentPhoneLogonAndJurisdiction() {
        long id = createPolice("张三", "110101199001011234", "P001", 110, "\"managementDepartmentIds\":[\"110\",\"120\"]");
        assertThat(managedIdsReadBack(id)).isEqualTo("[110, 120]");

        // The calls run in order and each changes one thing: the own department becomes 111
        // (answered as 1), the phone changes, login is switched on, and the managed departments
        // become 100.
        assertThat(rest.postForObject("/api/user/updatePoliceBelongDepartment", json("{'id':'" + id + "','changedBelongDepartmentId':111}"), Integer.class)).isEqualTo(1);
        assertThat(rest.postForObject("/api/user/updateTelephoneNum", json("{'id':'" + id + "','userContact':'13900000002'}"), Boolean.class)).isTrue();
        rest.put("/api/user/policeIsLogon/" + id, null);
        assertThat(rest.postForObject("/api/user/updateUserJurisdiction", json("{'id':'" + id + "','deptId':100}"), Boolean.class)).isTrue();

        // dept_id stays 111 after the jurisdiction call, so that call changes only the managed
        // departments.
        assertThat(jdbc.queryForMap("SELECT dept_id, user_contact, is_logon FROM t_user WHERE id = ?", id))
                .containsEntry("dept_id", 111L).containsEntry("user_contact", "13900000002").containsEntry("is_logon", 1);
        assertThat(departmentsOf("t_user_department", id)).isEqualTo("[100]");
        assertThat(managedIdsReadBack(id)).isEqualTo("[100]");
        // without deptId the call fails and the managed departments stay
        assertThat(rest.postForEntity("/api/user/updateUserJurisdiction", json("{'id':'" + id + "'}"), JsonNode.class).getStatusCodeValue()).isEqualTo(500);
        assertThat(departmentsOf("t_user_department", id)).isEqualTo("[100]");
    }

    @Test
    void batchUpdatePolicePhoneSkipsEntriesWithoutIdOrPhone() {
        long first = createPolice("张三", "110101199001011234", "P001", 110, "\"userContact\":\"13000000000\"");
        long second = createPolice("李四", "110101199002021111", "P101", 110, "\"userContact\":\"13100000000\"");

        // The first entry is applied. The second, with an empty phone, and the third, with no id,
        // are skipped, and the call still answers true.
        assertThat(rest.postForObject("/api/user/batchUpdatePolicePhone", json("[{'id':'" + first + "','userContact':'13000000009'},"
                + "{'id':'" + second + "','userContact':''},{'userContact':'13200000000'}]"), Boolean.class)).isTrue();
        // A batch whose only entry has no phone answers false.
        assertThat(rest.postForObject("/api/user/batchUpdatePolicePhone", json("[{'id':'" + second + "'}]"), Boolean.class)).isFalse();

        // Ordering by ID card puts 张三 (1990-01) before 李四 (1990-02). Only the first phone changed.
        assertThat(jdbc.queryForList("SELECT user_contact FROM t_user ORDER BY id_card", String.class)).containsExactly("13000000009", "13100000000");
    }
}
