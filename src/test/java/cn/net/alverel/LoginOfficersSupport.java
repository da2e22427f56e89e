package cn.net.alverel;

import cn.net.alverel.service.impl.UserServiceImpl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Officers with login accounts, roles and tags in the system and device stand-ins:
 * 王局长 A (roles leader 1, online, duties zw_jz, supervises A01), 李分局 A01 (leader 1 and duty 2,
 * zw_jz, supervises A01, tag dog), 赵所长 A0101 (duty 2, online, zw_sz, tags dog and swim),
 * 孙民警 A0101 (no account), 周二局 A02 (leader 1, zw_jz, tag swim). Account ids are left to
 * auto-increment, so the static police/login maps never see one account id for two officers.
 */
abstract class LoginOfficersSupport extends ApiTestSupport {

    @Autowired
    protected UserServiceImpl userService;

    protected long wang;
    protected long li;
    protected long zhao;
    protected long sun;
    protected long zhou;

    @BeforeEach
    void createOfficers() {
        // createPolice puts the comma before the extra JSON, so login() starts without one.
        wang = createPolice("王局长", "110101197001010011", "W001", 100, login("wangjz") + ",\"duties\":\"zw_jz\",\"chargeDepartmentIds\":[\"110\"]");
        li = createPolice("李分局", "110101198001010022", "L002", 110, login("lifj") + ",\"duties\":\"zw_jz\",\"chargeDepartmentIds\":[\"110\"]");
        zhao = createPolice("赵所长", "110101199001010033", "Z003", 111, login("zhaosz") + ",\"duties\":\"zw_sz\"");
        // 孙民警 has no account, so he must never appear in the login lists.
        sun = createPolice("孙民警", "110101199501010044", "S004", 111);
        zhou = createPolice("周二局", "110101198501010055", "Z005", 120, login("zhouej") + ",\"duties\":\"zw_jz\"");
        // the system stand-in answers the police number of an account from its own column
        jdbc.update("UPDATE t_sys_user s JOIN t_user_police p ON p.id = s.police_strength_resource_id SET s.police_no = p.police_no");
        // Only wangjz and zhaosz are online.
        jdbc.update("UPDATE t_sys_user SET online = 1 WHERE account IN ('wangjz', 'zhaosz')");
        jdbc.update("INSERT INTO t_sys_role (id, code, name) VALUES (1, 'leader', '领导'), (2, 'duty', '值班员')");
        jdbc.update("INSERT INTO t_sys_user_role (user_id, role_id) SELECT id, 1 FROM t_sys_user WHERE account IN ('wangjz', 'lifj', 'zhouej')");
        jdbc.update("INSERT INTO t_sys_user_role (user_id, role_id) SELECT id, 2 FROM t_sys_user WHERE account IN ('lifj', 'zhaosz')");
        jdbc.update("INSERT INTO t_tag (tag_code, tag_name) VALUES ('dog', '警犬'), ('swim', '游泳')");
        // The join yields four rows: dog for lifj and zhaosz, swim for zhaosz and zhouej, with
        // table_id set to the account id.
        jdbc.update("INSERT INTO t_take_tag (tag_id, table_id) SELECT t.id, s.id FROM t_tag t JOIN t_sys_user s "
                + "ON (t.tag_code = 'dog' AND s.account IN ('lifj', 'zhaosz')) OR (t.tag_code = 'swim' AND s.account IN ('zhaosz', 'zhouej'))");
    }

    private static String login(String account) {
        return "\"isLogon\":1,\"loginAccount\":\"" + account + "\"";
    }

    /**
     * queryForObject throws when no row matches, so this fails for an officer without an account,
     * such as sun.
     */
    protected long loginIdOf(long policeId) {
        return jdbc.queryForObject("SELECT id FROM t_sys_user WHERE police_strength_resource_id = ?", Long.class, policeId);
    }

    /**
     * A JSON body from key, value pairs
     */
    protected static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        // Arguments alternate key then value; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    protected static List<String> fullNames(JsonNode users) {
        List<String> names = new ArrayList<>();
        users.forEach(user -> names.add(user.path("fullName").asText()));
        return names;
    }
}
