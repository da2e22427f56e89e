package cn.net.alverel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The whole program on MariaDB (database TEST_DB, default police_strength_resource_test) and a fixed
 * port (TEST_PORT, default 18080), so the Feign clients reach the stand-in services over HTTP; new
 * login accounts without a password get Init-9k2.
 * Every test starts from the same departments: 市公安局 A (100) with 第一分局 A01 (110, child
 * 东派出所 A0101 111) and 第二分局 A02 (120).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "server.port=${TEST_PORT:18080}", "defaultLoginPassword=Init-9k2",
        "spring.datasource.url=jdbc:mariadb://localhost:3306/${TEST_DB:police_strength_resource_test}?createDatabaseIfNotExist=true"})
public abstract class ApiTestSupport {

    // Every table the tests write to; all of them are emptied before each test.
    private static final List<String> TABLES = Arrays.asList("t_user", "t_user_police", "t_user_volunteer", "t_user_department",
            "t_user_supervise_department", "t_tag", "t_take_tag", "t_sys_department", "t_sys_user", "t_sys_role", "t_sys_user_role",
            "t_sys_del_record", "t_sys_dictionary");

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @BeforeEach
    void resetData() {
        // Rows are deleted, not truncated, so auto-increment ids keep rising across tests and are
        // never reused.
        TABLES.forEach(table -> jdbc.update("DELETE FROM " + table));
        // Tests pass these ids, 100, 110, 111 and 120, as deptId.
        jdbc.update("INSERT INTO t_sys_department (id, dept_code, dept_name, parent_code, depth, sort) VALUES "
                + "(100, 'A', '市公安局', '0', 1, 1), (110, 'A01', '第一分局', 'A', 2, 1), (111, 'A0101', '东派出所', 'A01', 3, 1), (120, 'A02', '第二分局', 'A', 2, 2)");
    }

    protected JsonNode get(String path) {
        return rest.getForObject(path, JsonNode.class);
    }

    protected JsonNode post(String path, Object body) {
        return rest.postForObject(path, body, JsonNode.class);
    }

    /**
     * POST as the signed-in user: account id, police id
     */
    protected JsonNode postAs(String accountId, Object policeId, String path, Object body) {
        // The signed-in user travels in these two headers: the account id and the police id.
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-User-Id", accountId);
        headers.add("X-Police-Id", String.valueOf(policeId));
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers), JsonNode.class).getBody();
    }

    /**
     * Creates a police officer through POST /user/create and answers the stored id
     */
    protected long createPolice(String fullName, String idCard, String policeNo, long deptId, String... extraJson) {
        // The JSON is built by concatenation, so names and extra fields must not contain double
        // quotes; only the first extra fragment is used.
        String json = "{\"type\":\"police\",\"fullName\":\"" + fullName + "\",\"idCard\":\"" + idCard + "\",\"policeNo\":\"" + policeNo
                + "\",\"deptId\":" + deptId + ",\"policeClassification\":\"jz1\"" + (extraJson.length > 0 ? "," + extraJson[0] : "") + "}";
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        JsonNode result = rest.postForObject("/user/create", new HttpEntity<>(json, headers), JsonNode.class);
        // Any answer code other than 200 fails the setup and carries the whole response.
        if (result.path("code").asLong() != 200) {
            throw new IllegalStateException(result.toString());
        }
        // The id is read back from the database, counting only the live row with this id card.
        return jdbc.queryForObject("SELECT id FROM t_user WHERE id_card = ? AND deleted = 0", Long.class, idCard);
    }

    /**
     * A JSON body written with single quotes
     */
    protected static JsonNode json(String singleQuoted) {
        try {
            // Every single quote becomes a double quote, so values cannot contain an apostrophe.
            return new ObjectMapper().readTree(singleQuoted.replace('\'', '"'));
        } catch (Exception e) {
            throw new IllegalArgumentException(singleQuoted, e);
        }
    }

    /**
     * Waits up to 5 s for a log line holding every text (the message producer logs from an executor thread)
     */
    protected static String awaitLogLine(CapturedOutput output, String... texts) throws InterruptedException {
        // 50 tries 100 ms apart give the 5 s limit.
        for (int i = 0; i < 50; i++) {
            // All captured output is searched on each try, so a matching line logged earlier in
            // the test also counts.
            for (String line : output.getAll().split("\n")) {
                if (Arrays.stream(texts).allMatch(line::contains)) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no log line with " + Arrays.toString(texts));
    }
}
