/*
 * Exercises the officer lookup endpoints over HTTP and checks their JSON against rows each test
 * creates through createPolice, sometimes adjusted afterwards with direct SQL through jdbc. The
 * expectations assume that department ids 100, 110, 111 and 120 answer the codes A, A01, A0101 and
 * A02, with A0101 under A01 and A01 under A. Endpoints under /user/ are read through their "data"
 * field, while those under /api/user/ answer the payload itself. Private helpers turn JSON arrays
 * into lists of names or codes and pick out one element by a field value.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Officers looked up by identity, by department, by jurisdiction and by belonging department.
 */
class PoliceLookupTest extends ApiTestSupport {

    /**
     * Id card numbers of the first two officers, used both as path segments and inside request
     * bodies.
     */
    private static final String ZHANG_CARD = "110101199001011234";

    private static final String LI_CARD = "110101199001015678";

    @Test
    void identityLookupsAnswerTheOfficerWithPoliceFieldsDepartmentAndLogin() {
        // The trailing argument carries extra JSON fields for the new officer; here it gives the
        // first officer a login account, so only this officer has a login id to compare.
        long zhang = createPolice("张三", ZHANG_CARD, "P001", 110, "\"isLogon\":1,\"loginAccount\":\"zhangsan\",\"loginPassword\":\"secret\"");
        long li = createPolice("李四", LI_CARD, "P002", 111);
        // The login id is the t_sys_user row linked to the officer through
        // police_strength_resource_id, and every lookup that reports loginId is compared against
        // it.
        long login = jdbc.queryForObject("SELECT id FROM t_sys_user WHERE police_strength_resource_id = ?", Long.class, zhang);
        // Moving the second officer's updated_at a day ahead makes that officer the most recently
        // updated user; the getPoliceUserTest check at the end expects this officer.
        jdbc.update("UPDATE t_user SET updated_at = NOW() + INTERVAL 1 DAY WHERE id = ?", li);

        // by id card first: it also refreshes the police id / login id map the other lookups read
        assertOfficer(get("/api/user/findPoliceByIdCard/" + ZHANG_CARD), "张三", "A01", "第一分局", login);
        // The same path also accepts a police number, here P002, and answers the second officer in
        // department 111.
        assertOfficer(get("/api/user/findPoliceByIdCard/P002"), "李四", "A0101", "东派出所", null);
        assertOfficer(get("/user/searchById/" + zhang).path("data"), "张三", "A01", "第一分局", login);
        assertOfficer(get("/api/user/searchById/" + zhang), "张三", "A01", "第一分局", login);
        assertOfficer(get("/api/user/findPoliceById/" + zhang), "张三", "A01", "第一分局", login);
        JsonNode simple = get("/api/user/findSimplePoliceById/" + zhang);
        // A null loginId skips the login check; the simple form is checked only for officer and
        // department fields, and it must not carry a password.
        assertOfficer(simple, "张三", "A01", "第一分局", null);
        assertThat(simple.path("loginPassword").isNull()).isTrue();
        assertThat(get("/api/user/selectById?id=" + li).path("fullName").asText()).isEqualTo("李四");
        // Both id-card list endpoints take an idCards array; the /user/ one wraps the list in
        // data.
        assertOfficer(post("/user/findPoliceByIdCards", json("{'idCards':['" + ZHANG_CARD + "']}")).path("data").get(0), "张三", "A01", "第一分局", null);
        assertOfficer(post("/api/user/findPoliceByIdCards", json("{'idCards':['" + LI_CARD + "']}")).get(0), "李四", "A0101", "东派出所", null);
        assertOfficer(post("/api/user/app/selectByIdCard", json("{'idCard':'" + LI_CARD + "'}")).path("data"), "李四", "A0101", "东派出所", null);
        // P003 matches no officer, so the first element is expected to be the first officer.
        assertOfficer(get("/api/user/findPoliceByPoliceNumber?policeNumbers=P001,P003").get(0), "张三", "A01", "第一分局", login);
        assertOfficer(post("/api/user/findPoliceByPoliceNumberPost", json("{'policeNos':['P002']}")).get(0), "李四", "A0101", "东派出所", null);
        // The ids are sent as one comma-separated query parameter, and the order of the results is
        // not checked.
        assertThat(names(get("/api/user/selectPoliceByIds?ids=" + zhang + "," + li))).containsExactlyInAnyOrder("张三", "李四");
        assertOfficer(post("/api/user/selectPoliceByIdsUsePost", json("{'ids':['" + zhang + "']}")).get(0), "张三", "A01", "第一分局", login);
        // longIds are sent as JSON numbers, while the ids in the previous call are strings.
        assertOfficer(post("/api/user/selectPoliceByLongIds", json("{'longIds':[" + li + "]}")).get(0), "李四", "A0101", "东派出所", null);
        // found by police number only: each carries its police row's fields
        JsonNode byNumber = get("/api/user/policeByNameOrPoliceNo/P00");
        // "P00" is a prefix of both police numbers, so both officers are expected.
        assertThat(names(byNumber)).containsExactlyInAnyOrder("张三", "李四");
        byNumber.forEach(police -> assertThat(police.path("policeClassification").asText()).isEqualTo("jz1"));
        // A partial name matches only the second officer.
        assertThat(names(post("/api/user/findPoliceListByName", json("{'fullName':'李'}")))).containsExactly("李四");
        // deptCodes A01 selects department 110, where only the first officer sits.
        assertOfficer(post("/user/getPoliceListByCondition", json("{'deptCodes':['A01']}")).path("data").get(0), "张三", "A01", "第一分局", login);
        assertThat(names(post("/api/user/getPoliceListByCondition", json("{'policeNo':'P002'}")))).containsExactly("李四");
        assertThat(get("/user/getPoliceUserTest").path("data").path("fullName").asText()).isEqualTo("李四");
    }

    @Test
    void identityLookupsAnswerMistakesAndBlankNames() {
        createPolice("张三", ZHANG_CARD, "P001", 110);
        long li = createPolice("李四", LI_CARD, "P002", 111);

        // A non-numeric id answers an empty body, which the client reads as null.
        assertThat(get("/api/user/findPoliceById/abc")).isNull();
        // Soft-deleting department 111 still leaves the second officer readable, but without
        // department fields.
        jdbc.update("UPDATE t_sys_department SET deleted = 1 WHERE id = 111");
        JsonNode departmentGone = get("/api/user/findSimplePoliceById/" + li);
        assertThat(departmentGone.path("fullName").asText()).isEqualTo("李四");
        assertThat(departmentGone.path("deptCode").isNull()).isTrue();
        // A blank idCard is refused with code 500 and a fixed message rather than answered with an
        // empty result.
        JsonNode blank = post("/api/user/app/selectByIdCard", json("{'idCard':''}"));
        assertThat(blank.path("code").asInt()).isEqualTo(500);
        assertThat(blank.path("message").asText()).isEqualTo("请传入身份证号idCard字段！");
        // An unknown id card is not an error: it answers code 200 with null data.
        JsonNode unknown = post("/api/user/app/selectByIdCard", json("{'idCard':'999'}"));
        assertThat(unknown.path("code").asInt()).isEqualTo(200);
        assertThat(unknown.path("data").isNull()).isTrue();
        // An empty fullName filters nothing, so every officer comes back, each with its police
        // number.
        JsonNode everyone = post("/api/user/findPoliceListByName", json("{'fullName':''}"));
        assertThat(names(everyone)).containsExactlyInAnyOrder("张三", "李四");
        everyone.forEach(police -> assertThat(police.path("policeNo").asText()).startsWith("P00"));
    }

    @Test
    void departmentLookupsAnswerTheirOfficers() {
        // Each officer gets an administrative status through the extra fields; the second officer
        // also manages department 120 (A02).
        createPolice("张三", ZHANG_CARD, "P001", 110, "\"administrativeStatus\":\"xz1\"");
        long li = createPolice("李四", LI_CARD, "P002", 111, "\"administrativeStatus\":\"xz2\",\"managementDepartmentIds\":[\"120\"]");
        long wang = createPolice("王五", "110101199001019012", "P003", 111, "\"administrativeStatus\":\"xz1\"");
        // The third officer's police row is changed directly to jz2, so lookups that filter on jz1
        // must leave it out.
        jdbc.update("UPDATE t_user_police SET police_classification = 'jz2' WHERE id = ?", wang);

        assertThat(names(get("/api/user/findPoliceByDepartmentId/111"))).containsExactlyInAnyOrder("李四", "王五");
        // This endpoint takes a bare JSON array of codes; A02 has no officer and A01 has only the
        // first, which gives exactly one result.
        JsonNode byCodes = post("/api/user/findPoliceListByDeptCodes", json("['A01','A02']"));
        assertOfficer(byCodes.get(0), "张三", "A01", "第一分局", null);
        assertThat(byCodes).hasSize(1);
        // the administrative status comes from the police row
        JsonNode byIds = post("/api/user/findPoliceListByDeptIds", json("{'deptIds':[111]}"));
        assertThat(find(byIds, "李四").path("administrativeStatus").asText()).isEqualTo("xz2");
        assertThat(find(byIds, "王五").path("administrativeStatus").asText()).isEqualTo("xz1");
        // The child lookup for A01 covers A01 itself and A0101, and each officer carries its
        // parent department: A01's parent is the top department and A0101's parent is A01.
        JsonNode child = post("/api/user/getChildDeptPoliceByPoliceNameAndDeptCode", json("{'deptCode':'A01'}"));
        assertThat(find(child, "张三").path("parentDeptName").asText()).isEqualTo("市公安局");
        assertThat(find(child, "李四").path("parentDeptCode").asText()).isEqualTo("A01");
        assertThat(find(child, "李四").path("deptName").asText()).isEqualTo("东派出所");
        // userName narrows the same search to officers whose name contains the given part.
        assertThat(names(post("/api/user/getChildDeptPoliceByPoliceNameAndDeptCode", json("{'deptCode':'A01','userName':'王'}")))).containsExactly("王五");
        // With jz1 the third officer, changed to jz2, drops out even though it sits in A0101.
        JsonNode jz = post("/user/getChildPoliceByDeptCodeAndJz", json("{'deptCode':'A01','policeClassification':'jz1'}")).path("data");
        assertThat(names(jz)).containsExactlyInAnyOrder("张三", "李四");
        assertThat(find(jz, "李四").path("deptCode").asText()).isEqualTo("A0101");
        // Without a classification, both officers of A0101 are expected.
        assertThat(names(post("/api/user/getChildPoliceByDeptCodeAndJz", json("{'deptCode':'A0101'}")))).containsExactlyInAnyOrder("李四", "王五");
        // Only the third officer is expected. The first also has xz1 but sits in A01, and the
        // officer whose id is sent is left out, so the search is expected to stay within that
        // officer's department.
        assertThat(names(post("/api/user/searchPoliceByAdministrativeStatus", json("{'id':" + li + ",'administrativeStatusList':['xz1']}"))))
                .containsExactly("王五");
        // The count covers departments 110 and 111 together: one officer plus two.
        assertThat(post("/api/user/userCountByDepartmentIds", json("{'deptIds':[110,111]}")).asInt()).isEqualTo(3);
        // The second officer manages 120, so asking for officers who manage A02 answers that
        // officer alone, even though it belongs to A0101.
        JsonNode managing = post("/api/user/findJurisdictionPoliceByDeptCodes", json("{'deptCodes':['A02']}"));
        assertOfficer(managing.get(0), "李四", "A0101", "东派出所", null);
        assertThat(managing).hasSize(1);
    }

    @Test
    void unknownDepartmentCodesAnswerNoOfficers() {
        // Because the officer manages department 110, an empty jurisdiction answer below can come
        // only from the unknown code.
        createPolice("张三", ZHANG_CARD, "P001", 110, "\"managementDepartmentIds\":[\"110\"]");

        // Every lookup answers an empty list for an unknown code instead of an error;
        // getPoliceListByCondition is checked with both the deptCodes list and the single deptCode
        // field.
        assertThat(post("/api/user/findPoliceListByDeptCodes", json("['ZZ']"))).isEmpty();
        assertThat(post("/api/user/getPoliceListByCondition", json("{'deptCodes':['ZZ']}"))).isEmpty();
        assertThat(post("/api/user/getPoliceListByCondition", json("{'deptCode':'ZZ'}"))).isEmpty();
        assertThat(post("/api/user/getChildPoliceByDeptCodeAndJz", json("{'deptCode':'ZZ'}"))).isEmpty();
        assertThat(post("/api/user/getChildDeptPoliceByPoliceNameAndDeptCode", json("{'deptCode':'ZZ'}"))).isEmpty();
        assertThat(post("/api/user/findJurisdictionPoliceByDeptCodes", json("{'deptCodes':['ZZ']}"))).isEmpty();
    }

    @Test
    void jurisdictionLookupsAnswerTheManagedDepartments() {
        // The first officer manages 110 and 120; the second, in 111, is the officer expected under
        // A0101 in the combined tree.
        long zhang = createPolice("张三", ZHANG_CARD, "P001", 110, "\"managementDepartmentIds\":[\"110\",\"120\"]");
        createPolice("李四", LI_CARD, "P002", 111);

        // The managed ids come back as JSON strings, in the same form they were given.
        assertThat(texts(get("/api/user/findPoliceManagementIds/" + zhang))).containsExactlyInAnyOrder("110", "120");
        // the trees hold the managed departments only
        assertThat(codes(getAs(zhang, "/user/findPoliceManagementTree").path("data"))).containsExactlyInAnyOrder("A01", "A02");
        assertThat(codes(get("/user/findPoliceManagementTree/" + zhang).path("data"))).containsExactlyInAnyOrder("A01", "A02");
        assertThat(codes(post("/user/findPoliceManagementTreeByUserId", json("{'id':" + zhang + "}")).path("data"))).containsExactlyInAnyOrder("A01", "A02");
        assertThat(codes(get("/api/user/findPoliceManagementTree/" + zhang))).containsExactlyInAnyOrder("A01", "A02");
        assertThat(codes(getAs(zhang, "/api/user/findPoliceManagementTree"))).containsExactlyInAnyOrder("A01", "A02");
        // the lists add the children of the managed departments
        assertThat(texts(get("/api/user/management/department/codes/" + zhang))).containsExactlyInAnyOrder("A01", "A0101", "A02");
        assertThat(texts(get("/user/manageDepartmentCodes/" + zhang).path("data"))).containsExactlyInAnyOrder("A01", "A0101", "A02");
        assertThat(texts(get("/api/user/management/department/ids/" + zhang))).containsExactlyInAnyOrder("110", "111", "120");
        // queryJurisdictionalArea takes the id card and answers area objects, whose code field is
        // the one compared.
        JsonNode area = post("/api/user/queryJurisdictionalArea", json("{'idCard':'" + ZHANG_CARD + "'}")).path("data");
        assertThat(texts(area, "code")).containsExactlyInAnyOrder("A01", "A0101", "A02");
        JsonNode tree = get("/api/user/getJurisdictionPoliceAndDepartmentTree/" + zhang);
        assertThat(codes(tree)).containsExactlyInAnyOrder("A01", "A0101", "A02");
        // Each tree node carries the officers of its department in users; A02 has none, so its
        // users field is null rather than an empty array.
        assertThat(names(find(tree, "deptCode", "A01").path("users"))).containsExactly("张三");
        assertThat(names(find(tree, "deptCode", "A0101").path("users"))).containsExactly("李四");
        assertThat(find(tree, "deptCode", "A02").path("users").isNull()).isTrue();
    }

    @Test
    void managementTreeWithoutOfficerAnswersWithoutData() {
        createPolice("张三", ZHANG_CARD, "P001", 110);

        // signed in, but the account has no police id
        JsonNode noPolice = getAs(null, "/user/findPoliceManagementTree");
        assertThat(noPolice.path("code").asInt()).isEqualTo(200);
        assertThat(noPolice.path("data").isNull()).isTrue();
        // Without an id, the tree lookup answers a message instead of data.
        JsonNode noId = post("/user/findPoliceManagementTreeByUserId", json("{}"));
        assertThat(noId.path("message").asText()).isEqualTo("未传入警员用户id字段");
        // An unknown id card and an officer with no managed departments both answer an empty data
        // array.
        assertThat(post("/api/user/queryJurisdictionalArea", json("{'idCard':'999'}")).path("data")).isEmpty();
        assertThat(post("/api/user/queryJurisdictionalArea", json("{'idCard':'" + ZHANG_CARD + "'}")).path("data")).isEmpty();
    }

    @Test
    void belongingDepartmentLookupsAnswerTheOfficersDepartments() {
        long zhang = createPolice("张三", ZHANG_CARD, "P001", 110);

        // The belonging department is 110 (A01), and its superior is A.
        assertThat(get("/api/user/getPoliceBelongDepartment/" + zhang).path("deptCode").asText()).isEqualTo("A01");
        assertThat(get("/api/user/getPoliceBelongSuperiorDepartment/" + zhang).path("deptCode").asText()).isEqualTo("A");
        // Only A0101 is expected in the list built on the superior department.
        assertThat(codes(get("/api/user/getDepartmentListByPoliceBelongSuperiorDepartment/" + zhang))).containsExactly("A0101");
    }

    @Test
    void belongingSuperiorOfTopDepartmentIsItselfAndUnknownOfficerHasNone() {
        // Department 100 is the top department A, which has no parent.
        long top = createPolice("张三", ZHANG_CARD, "P001", 100);

        // For a top department, the superior is the department itself.
        assertThat(get("/api/user/getPoliceBelongSuperiorDepartment/" + top).path("deptCode").asText()).isEqualTo("A");
        // Id 1 is expected to name no officer here: the single lookups answer an empty body and
        // the list lookup an empty array.
        assertThat(get("/api/user/getPoliceBelongDepartment/1")).isNull();
        assertThat(get("/api/user/getPoliceBelongSuperiorDepartment/1")).isNull();
        assertThat(get("/api/user/getDepartmentListByPoliceBelongSuperiorDepartment/1")).isEmpty();
    }

    /**
     * Checks the fields that every lookup result here is expected to share. policeClassification
     * is always expected to be jz1, and a null loginId leaves the login id unchecked.
     */
    private static void assertOfficer(JsonNode police, String fullName, String deptCode, String deptName, Long loginId) {
        assertThat(police.path("fullName").asText()).isEqualTo(fullName);
        assertThat(police.path("policeClassification").asText()).isEqualTo("jz1");
        assertThat(police.path("deptCode").asText()).isEqualTo(deptCode);
        assertThat(police.path("deptName").asText()).isEqualTo(deptName);
        if (loginId != null) {
            assertThat(police.path("loginId").asLong()).isEqualTo(loginId);
        }
    }

    /**
     * GET as a signed-in account (id 1), with the given police id when not null
     */
    private JsonNode getAs(Object policeId, String path) {
        // exchange is used because the headers have to travel with a GET, and getForObject cannot
        // send them.
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-User-Id", "1");
        if (policeId != null) {
            headers.add("X-Police-Id", String.valueOf(policeId));
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class).getBody();
    }

    /**
     * With no field name, each element's own text is taken, as for arrays of strings; with field
     * names, only the first one is read from each element.
     */
    private static List<String> texts(JsonNode array, String... field) {
        List<String> texts = new ArrayList<>();
        array.forEach(node -> texts.add((field.length > 0 ? node.path(field[0]) : node).asText()));
        return texts;
    }

    private static List<String> names(JsonNode array) {
        return texts(array, "fullName");
    }

    private static List<String> codes(JsonNode array) {
        return texts(array, "deptCode");
    }

    /**
     * Answers the first element whose field text equals value; if there is none, it throws an
     * AssertionError that lists the array, so a missing officer fails the test with its data
     * shown.
     */
    private static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode node : array) {
            if (value.equals(node.path(field).asText())) {
                return node;
            }
        }
        throw new AssertionError(value + " not in " + array);
    }

    private static JsonNode find(JsonNode array, String fullName) {
        return find(array, "fullName", fullName);
    }
}
