/*
 * Deletes officers through /user/delete as a signed-in account, then checks the database. The user
 * and police rows must be flagged as deleted, the department links removed, a deletion record
 * written and the linked accounts flagged, with one Delete message per user in the log. A second
 * test checks that the call is refused when no account stands behind the sign-in.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * POST /user/delete
 */
@ExtendWith(OutputCaptureExtension.class)
class UserDeleteJobTest extends ApiTestSupport {

    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    @Test
    void deleteRemovesUsersLinksAndAccountsAndSendsAMessagePerUser(CapturedOutput output) throws Exception {
        // Account 900 is the signed-in account that makes the delete.
        jdbc.update("INSERT INTO t_sys_user (id, account, police_strength_resource_id) VALUES (900, 'admin', 1)");
        long first = createPolice("张三", "110101199001011234", "P001", 110, "\"managementDepartmentIds\":[\"110\"],\"isLogon\":1,\"loginAccount\":\"zhangsan\"");
        long second = createPolice("李四", "110101199002021111", "P101", 120, "\"managementDepartmentIds\":[\"120\"],\"isLogon\":1,\"loginAccount\":\"lisi\"");
        long kept = createPolice("王五", "110101199003031111", "P201", 120, "\"managementDepartmentIds\":[\"120\"]");
        // The management ids are read before the delete, so the empty answer afterwards shows they
        // were removed.
        assertThat(get("/api/user/findPoliceManagementIds/" + first).toString()).isEqualTo("[\"110\"]");

        // Only the first two officers are deleted; the third must stay untouched.
        JsonNode result = postAs("900", 1, "/user/delete", json("{'ids':['" + first + "','" + second + "'],'description':'调离'}"));

        assertThat(result.path("code").asLong()).isEqualTo(200);
        assertThat(count("SELECT COUNT(*) FROM t_user WHERE deleted = 1 AND id IN (?, ?)", first, second)).isEqualTo(2);
        assertThat(count("SELECT COUNT(*) FROM t_user_police WHERE deleted = 1 AND id IN (?, ?)", first, second)).isEqualTo(2);
        assertThat(count("SELECT COUNT(*) FROM t_user_department WHERE user_id IN (?, ?)", first, second)).isZero();
        assertThat(count("SELECT COUNT(*) FROM t_user WHERE deleted = 0 AND id = ?", kept)).isEqualTo(1);
        // A single record holds both ids, joined by a comma in request order, together with the
        // description.
        assertThat(count("SELECT COUNT(*) FROM t_sys_del_record WHERE table_name = 't_user' AND ids = ? AND description = '调离'", first + "," + second)).isEqualTo(1);
        assertThat(count("SELECT COUNT(*) FROM t_sys_user WHERE deleted = 1 AND police_strength_resource_id IN (?, ?)", first, second)).isEqualTo(2);
        assertThat(get("/api/user/findPoliceManagementIds/" + first).toString()).isEqualTo("[]");
        // In the Delete message the id is quoted as a JSON string, and the message carries the
        // code of the deleted officer's department.
        assertThat(awaitLogLine(output, "kafka消息", "\"operationType\":\"Delete\"", "\"id\":\"" + first + "\"")).contains("\"deptCode\":\"A01\"");
        assertThat(awaitLogLine(output, "kafka消息", "\"operationType\":\"Delete\"", "\"id\":\"" + second + "\"")).contains("\"deptCode\":\"A02\"");
    }

    @Test
    void deleteNeedsASignedInUserWithAnAccount() {
        long id = createPolice("张三", "110101199001011234", "P001", 110);
        JsonNode body = json("{'ids':['" + id + "']}");

        // Both without sign-in and as user 901, which has no account row here, the delete is
        // refused and the officer stays.
        assertThat(post("/user/delete", body).path("message").asText()).isEqualTo("当前账号无权限");
        assertThat(postAs("901", 1, "/user/delete", body).path("message").asText()).isEqualTo("当前账号无权限");
        assertThat(count("SELECT COUNT(*) FROM t_user WHERE deleted = 0 AND id = ?", id)).isEqualTo(1);
    }
}
