/*
 * Checks the user list and page endpoints against three police users created through /user/create
 * before each test. The setup also adds a duties dictionary and pins updated_at. The users differ
 * in department, type, level, status, duties and ID card, so each filter and sort order in the
 * tests picks out a known subset or sequence. listed reads the bare array from /api/user/list, and
 * paged reads the data array of /api/user/page. Tests that pass through postAs compare results for
 * different caller values.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * POST /user/page, /user/list, /api/user/page, /api/user/list and /user/list/page4Role
 */
class UserListJobTest extends ApiTestSupport {

    /**
     * Ids of 张三, 王五 and 李四, used by the id filter, the updated_at pinning and the postAs caller
     * argument.
     */
    private long a;
    private long b;
    private long c;

    private long create(String fields) {
        // policeClassification jz1 is added to every request, so callers only pass the fields that
        // differ.
        JsonNode result = post("/user/create", json("{'policeClassification':'jz1'," + fields + "}"));
        assertThat(result.path("code").asLong()).isEqualTo(200);
        // The new user's id is read back as the largest id in t_user, which relies on each create
        // producing the highest id so far.
        return jdbc.queryForObject("SELECT MAX(id) FROM t_user", Long.class);
    }

    /**
     * 张三 (A01), 王五 (A0101), 李四 (A02); the duties dictionary ranks zw1 before zw2
     */
    @BeforeEach
    void officers() {
        a = create("'type':'police','fullName':'张三','idCard':'110101199002021111','policeNo':'P002','deptId':110,'policeType':'lb1','policeLevel':'jx1',"
                + "'administrativeStatus':'zz','duties':'zw2','managementDepartmentIds':['110'],'chargeDepartmentIds':['111'],'isLogon':1,'loginAccount':'zhang'");
        b = create("'type':'police','fullName':'王五','idCard':'110101199001011111','policeNo':'P003','deptId':111,'policeType':'lb2','policeLevel':'jx2',"
                + "'administrativeStatus':'tx','duties':'zw1','isLogon':1,'loginAccount':'wang'");
        c = create("'type':'police','fullName':'李四','idCard':'110101199003031111','policeNo':'P001','deptId':120,'policeType':'lb1','policeLevel':'jx2',"
                + "'administrativeStatus':'zz'");
        // duties sorts by this dictionary's sort column, so zw1 (王五) ranks before zw2 (张三), and
        // 李四, with no duties, falls outside both.
        jdbc.update("INSERT INTO t_sys_dictionary (dict_type, dict_name, dict_value, sort) VALUES ('zgl_zw', '所长', 'zw1', 1), ('zgl_zw', '副所长', 'zw2', 2)");
        // Pins updated_at to 张三 on the 1st, 王五 on the 2nd and 李四 on the 3rd. This fixes the
        // updatedAt order, the default order and the date filter.
        jdbc.update("UPDATE t_user SET updated_at = CASE id WHEN ? THEN '2020-01-01 08:00' WHEN ? THEN '2020-01-02 08:00' ELSE '2020-01-03 08:00' END", a, b);
    }

    private static List<String> names(JsonNode rows) {
        List<String> names = new ArrayList<>();
        rows.forEach(row -> names.add(row.path("fullName").asText()));
        return names;
    }

    private List<String> listed(String filter) {
        return names(post("/api/user/list", json("{" + filter + "}")));
    }

    private List<String> paged(String filter) {
        return names(post("/api/user/page", json("{" + filter + "}")).path("data"));
    }

    @Test
    void pageNeedsAnAccountAndHoldsPageSizeRowsTheTotalAndDepartments() {
        jdbc.update("INSERT INTO t_sys_user (id, account, police_strength_resource_id) VALUES (900, 'admin', 1)");
        // Sorted by police number, the order is P001 李四, P002 张三, P003 王五. With page size 2, page
        // 1 holds the first two and page 2 holds 王五.
        String query = "{'type':'police','pageIndex':2,'pageSize':2,'orderColumn':'policeNo','orderType':'ASC'}";

        JsonNode page = postAs("900", 1, "/user/page", json(query));

        assertThat(page.path("total").asLong()).isEqualTo(3);
        assertThat(names(page.path("data"))).containsExactly("王五");
        JsonNode first = postAs("900", 1, "/user/page", json(query.replace("'pageIndex':2", "'pageIndex':1"))).path("data");
        assertThat(names(first)).containsExactly("李四", "张三");
        // 张三's own department is 110 (第一分局, A01), while its charge department 111 is 东派出所.
        assertThat(first.get(1).path("deptName").asText() + first.get(1).path("deptCode").asText()).isEqualTo("第一分局A01");
        assertThat(first.get(1).path("managementDepartmentIds").toString()).isEqualTo("[\"110\"]");
        assertThat(first.get(1).path("chargeDepartmentList").get(0).path("deptName").asText()).isEqualTo("东派出所");
        // Without a caller, or with caller 901, which has no t_sys_user row, the page is empty.
        assertThat(post("/user/page", json(query)).path("total").asLong()).isZero();
        assertThat(postAs("901", 1, "/user/page", json(query)).path("data")).isEmpty();
    }

    @Test
    void listsAndPagesApplyTheFiltersOfUserDto() {
        assertThat(post("/api/user/page", json("{}")).path("total").asLong()).isEqualTo(3);
        assertThat(listed("'deptCode':'A01'")).containsExactly("张三");
        // With subordinates, A01 also covers A0101 (111), so 王五 joins 张三; without them only 张三 in
        // 110 matches.
        assertThat(paged("'deptCode':'A01','includeSubordinate':true")).containsExactlyInAnyOrder("张三", "王五");
        assertThat(names(post("/user/list", json("{'deptCode':'A01','includeSubordinate':true}")).path("data"))).containsExactlyInAnyOrder("张三", "王五");
        assertThat(listed("'deptCode':'X9'")).isEmpty();
        assertThat(listed("'search':'P003'")).containsExactly("王五");
        assertThat(paged("'search':'李'")).containsExactly("李四");
        assertThat(listed("'policeType':'lb1','policeLevel':'jx2'")).containsExactly("李四");
        assertThat(paged("'administrativeStatus':'tx'")).containsExactly("王五");
        assertThat(listed("'ids':['" + a + "','" + c + "']")).containsExactlyInAnyOrder("张三", "李四");
        // Both the ID-card list and the name list apply: 李四 is named but not listed by ID card, so
        // only 王五 remains.
        assertThat(listed("'idCards':['110101199001011111'],'names':['王五','李四']")).containsExactly("王五");
        // Start and end on the same date cover that whole day, which catches 王五 at 08:00 on the
        // 2nd.
        assertThat(paged("'startTime':'2020-01-02','endTime':'2020-01-02'")).containsExactly("王五");
        JsonNode row = post("/api/user/list", json("{'search':'张三'}")).get(0);
        assertThat(row.path("deptName").asText() + row.path("deptCode").asText()).isEqualTo("第一分局A01");
    }

    @Test
    void everyOrderColumnSortsPagesAndLists() {
        // ID cards order by birth date, 1990-01 王五, 1990-02 张三, 1990-03 李四. Duties follow the
        // dictionary sort with 李四 last.
        String[][] ascending = {{"fullName", "[张三, 李四, 王五]"}, {"policeNo", "[李四, 张三, 王五]"}, {"idCard", "[王五, 张三, 李四]"},
                {"updatedAt", "[张三, 王五, 李四]"}, {"duties", "[王五, 张三, 李四]"}};
        for (String[] order : ascending) {
            String filter = "'orderColumn':'" + order[0] + "','orderType':'ASC'";
            assertThat(paged(filter)).as(order[0]).hasToString(order[1]);
            assertThat(listed(filter)).as(order[0]).hasToString(order[1]);
        }
        // With no orderType, duties sort as with DESC: zw2 张三, zw1 王五, then 李四. 李四 stays last in
        // both directions.
        assertThat(paged("'orderColumn':'duties'")).containsExactly("张三", "王五", "李四");
        assertThat(listed("'orderColumn':'duties','orderType':'DESC'")).containsExactly("张三", "王五", "李四");
        // With no order column, the result is the newest updated_at first: 李四 (3rd), 王五 (2nd), 张三
        // (1st).
        assertThat(paged("")).containsExactly("李四", "王五", "张三");
    }

    @Test
    void volunteersAreListedByTheirType() {
        create("'type':'volunteer','fullName':'赵六','idCard':'110101199004041111','deptId':111,'workUnit':'东街社区'");

        assertThat(names(post("/user/list", json("{'type':'volunteer'}")).path("data"))).containsExactly("赵六");
        JsonNode page = post("/api/user/page", json("{'type':'volunteer'}"));
        assertThat(names(page.path("data"))).containsExactly("赵六");
        assertThat(page.path("data").get(0).path("workUnit").asText() + page.path("data").get(0).path("deptName").asText()).isEqualTo("东街社区东派出所");
        // Without a type, only the three police users are listed, not the volunteer.
        assertThat(listed("")).hasSize(3);
    }

    @Test
    void aSignedInOfficerSeesOnlyTheDepartmentsTheyManage() {
        create("'type':'volunteer','fullName':'赵六','idCard':'110101199004041111','deptId':111");
        // 张三 manages 110, which takes in 王五's 111, so 李四 in 120 is left out. Caller 1 sees all
        // three.
        assertThat(names(postAs("10", a, "/user/list", json("{}")).path("data"))).containsExactlyInAnyOrder("张三", "王五");
        assertThat(names(postAs("10", 1, "/user/list", json("{}")).path("data"))).hasSize(3);
        // 李四 manages no department
        assertThat(postAs("11", c, "/user/list", json("{}")).path("data")).isEmpty();
        assertThat(postAs("11", c, "/user/list", json("{'type':'volunteer'}")).path("data")).isEmpty();
        // The same limit applies to volunteers: 赵六 in 111 is visible to 张三.
        assertThat(names(postAs("10", a, "/user/list", json("{'type':'volunteer'}")).path("data"))).containsExactly("赵六");
    }

    @Test
    void page4RoleSplitsUsersByTheRole() {
        // The role is bound to the system account 'zhang', created because 张三 was saved with login
        // enabled.
        long account = jdbc.queryForObject("SELECT id FROM t_sys_user WHERE account = 'zhang'", Long.class);
        jdbc.update("INSERT INTO t_sys_role (id, code, name) VALUES (7, 'leader', '领导'), (8, 'none', '无人')");
        jdbc.update("INSERT INTO t_sys_user_role (user_id, role_id) VALUES (?, 7)", account);

        // isPossess 1 returns the holders of the role and 0 returns everyone else. The search
        // narrows the non-holders, and an unassigned role has no holders while all three are
        // non-holders.
        assertThat(names(post("/user/list/page4Role", json("{'roleId':7,'isPossess':1}")).path("data"))).containsExactly("张三");
        assertThat(names(post("/user/list/page4Role", json("{'roleId':7,'isPossess':0}")).path("data"))).containsExactlyInAnyOrder("王五", "李四");
        assertThat(names(post("/user/list/page4Role", json("{'roleId':7,'isPossess':0,'search':'王'}")).path("data"))).containsExactly("王五");
        assertThat(post("/user/list/page4Role", json("{'roleId':8,'isPossess':1}")).path("data")).isEmpty();
        assertThat(post("/user/list/page4Role", json("{'roleId':8,'isPossess':0}")).path("total").asLong()).isEqualTo(3);
    }
}
