/*
 * Creates users through the create endpoints, then reads the tables directly to check what was
 * stored: the user row, the police or volunteer row, the department and supervised-department
 * links, and the login account. The police create is also checked for the message it writes to the
 * log, which is read from the captured output through awaitLogLine. Refusals are checked by their
 * message and by the t_user row count staying unchanged.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * POST /user/create, /api/user/create and /api/user/addUserByDingtalkId
 */
@ExtendWith(OutputCaptureExtension.class)
class UserCreateJobTest extends ApiTestSupport {

    /**
     * Only rows that are not soft-deleted count; queryForObject throws when no row matches, which
     * fails the test.
     */
    private long idOf(String idCard) {
        return jdbc.queryForObject("SELECT id FROM t_user WHERE id_card = ? AND deleted = 0", Long.class, idCard);
    }

    /**
     * The table name is concatenated into the SQL, so callers pass only fixed table names;
     * ordering by department_id lets containsExactly compare in order.
     */
    private long[] departmentsOf(String table, long userId) {
        return jdbc.queryForList("SELECT department_id FROM " + table + " WHERE user_id = ? ORDER BY department_id", Long.class, userId)
                .stream().mapToLong(Long::longValue).toArray();
    }

    @Test
    void createPoliceStoresRowsDepartmentsAccountAndMessage(CapturedOutput output) throws Exception {
        // The officer belongs to 110, manages 110 and 120, supervises 111 and asks for the login
        // account lisi.
        JsonNode result = post("/user/create", json("{'type':'police','fullName':'李四','idCard':'110101199002021111','policeNo':'P101','deptId':110,"
                + "'policeClassification':'jz1','policeLevel':'jx1','managementDepartmentIds':['110','120'],'chargeDepartmentIds':['111'],"
                + "'isLogon':1,'loginAccount':'lisi'}"));

        assertThat(result.path("code").asLong()).isEqualTo(200);
        long id = idOf("110101199002021111");
        assertThat(jdbc.queryForObject("SELECT is_logon FROM t_user WHERE id = ? AND type = 'police'", Integer.class, id)).isEqualTo(1);
        assertThat(jdbc.queryForMap("SELECT police_no, police_classification, police_level FROM t_user_police WHERE id = ?", id))
                .containsEntry("police_no", "P101").containsEntry("police_classification", "jz1").containsEntry("police_level", "jx1");
        // The department links follow managementDepartmentIds, and the supervised links follow
        // chargeDepartmentIds.
        assertThat(departmentsOf("t_user_department", id)).containsExactly(110, 120);
        assertThat(departmentsOf("t_user_supervise_department", id)).containsExactly(111);
        // The account is expected to get the fixed initial password shown, because no
        // loginPassword was sent.
        assertThat(jdbc.queryForMap("SELECT account, password FROM t_sys_user WHERE police_strength_resource_id = ?", id))
                .containsEntry("account", "lisi").containsEntry("password", "Init-9k2");
        // The Add message carries the new id as a number and the code A01 of department 110.
        assertThat(awaitLogLine(output, "kafka消息", "\"operationType\":\"Add\"", "\"id\":" + id)).contains("\"deptCode\":\"A01\"");
    }

    @Test
    void createVolunteerRecordsTheAccountAnswer() {
        // An account named taken already exists, so the volunteer's requested login cannot be
        // created.
        jdbc.update("INSERT INTO t_sys_user (account, police_strength_resource_id) VALUES ('taken', 1)");

        JsonNode result = post("/user/create", json("{'type':'volunteer','fullName':'赵六','idCard':'110101199003031111','deptId':111,"
                + "'workUnit':'东街社区','workPosition':'网格员','isLogon':1,'loginAccount':'taken'}"));

        assertThat(result.path("code").asLong()).isEqualTo(200);
        long id = idOf("110101199003031111");
        // The create still answers 200, but is_logon is stored as 0.
        assertThat(jdbc.queryForObject("SELECT is_logon FROM t_user WHERE id = ? AND type = 'volunteer'", Integer.class, id)).isZero();
        assertThat(jdbc.queryForMap("SELECT work_unit, work_position FROM t_user_volunteer WHERE id = ?", id))
                .containsEntry("work_unit", "东街社区").containsEntry("work_position", "网格员");
        // A volunteer gets a t_user_volunteer row and no police row.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_user_police WHERE id = ?", Integer.class, id)).isZero();
    }

    @Test
    void createRefusesTakenIdCardTakenPoliceNoAndMissingPoliceClassification() {
        createPolice("张三", "110101199001011234", "P001", 110);

        // Each refusal is checked by its message, and the one-row count afterwards shows that none
        // of the three stored anything.
        assertThat(post("/user/create", json("{'type':'police','fullName':'甲','idCard':'110101199001011234','policeNo':'P002','deptId':110,'policeClassification':'jz1'}"))
                .path("message").asText()).isEqualTo("身份证号已存在");
        assertThat(post("/user/create", json("{'type':'police','fullName':'乙','idCard':'110101199001012222','policeNo':'P001','deptId':110,'policeClassification':'jz1'}"))
                .path("message").asText()).isEqualTo("警号已存在");
        // Only policeClassification is missing from this request.
        assertThat(post("/user/create", json("{'type':'police','fullName':'丙','idCard':'110101199001013333','policeNo':'P003','deptId':110}"))
                .path("message").asText()).isEqualTo("警种不允许为空");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_user", Integer.class)).isEqualTo(1);
    }

    @Test
    void apiCreateReturnsTheIdTheExistingIdOrZero() {
        // No type is sent, yet the stored user is expected to be a police officer with is_logon 1.
        JsonNode police = json("{'fullName':'孙七','idCard':'110101199004041111','policeNo':'P201','deptId':120,'policeClassification':'jz1'}");

        // This endpoint answers the id alone rather than a wrapped result.
        Long id = rest.postForObject("/api/user/create", police, Long.class);

        assertThat(id).isEqualTo(idOf("110101199004041111"));
        assertThat(jdbc.queryForObject("SELECT CONCAT(type, is_logon) FROM t_user WHERE id = ?", String.class, id)).isEqualTo("police1");
        assertThat(departmentsOf("t_user_department", id)).containsExactly(120);
        // With no management or charge departments sent, both link tables get deptId 120.
        assertThat(departmentsOf("t_user_supervise_department", id)).containsExactly(120);
        ((ObjectNode) police).put("id", id);
        assertThat(rest.postForObject("/api/user/create", police, Long.class)).isEqualTo(id);
        JsonNode other = json("{'fullName':'周八','idCard':'110101199004042222','policeNo':'P201','deptId':120,'policeClassification':'jz1'}");
        // A new id card with a police number already in use answers 0, and the count stays at one
        // row.
        assertThat(rest.postForObject("/api/user/create", other, Long.class)).isZero();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_user", Integer.class)).isEqualTo(1);
    }

    @Test
    void addUserByDingtalkIdReturnsTheStoredUser() {
        // The answer is the stored user itself, including its id.
        JsonNode user = post("/api/user/addUserByDingtalkId", json("{'type':'police','fullName':'吴九','idCard':'110101199005051111','policeNo':'P301',"
                + "'deptId':111,'policeClassification':'jz2','dingtalkId':'dt-9'}"));

        long id = idOf("110101199005051111");
        assertThat(user.path("id").asLong()).isEqualTo(id);
        assertThat(user.path("fullName").asText()).isEqualTo("吴九");
        assertThat(jdbc.queryForObject("SELECT dingtalk_id FROM t_user WHERE id = ?", String.class, id)).isEqualTo("dt-9");
        assertThat(jdbc.queryForObject("SELECT police_no FROM t_user_police WHERE id = ?", String.class, id)).isEqualTo("P301");
        assertThat(departmentsOf("t_user_department", id)).containsExactly(111);
        // A second user with the same id card fails with HTTP status 500 rather than with a
        // message in the body.
        assertThat(rest.postForEntity("/api/user/addUserByDingtalkId", json("{'fullName':'重','idCard':'110101199005051111','deptId':111}"), JsonNode.class)
                .getStatusCodeValue()).isEqualTo(500);
    }
}
