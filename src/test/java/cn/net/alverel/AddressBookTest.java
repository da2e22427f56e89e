/*
 * End-to-end checks over HTTP of the address book, department tree and signature endpoints against
 * the seeded departments. Before each test, createOfficers places five officers: one in A, one in
 * A01, two in A0101 and one in A02. Paths under /user answer a wrapper whose data field holds the
 * result, while the same paths under /api answer the bare result, which is why only some calls
 * read path("data").
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AddressBookTest extends ApiTestSupport {

    /**
     * Id of 钱所长, needed by the signature test as an existing officer.
     */
    private long qian;

    /**
     * JUnit runs the inherited reset first, so the officers land in freshly seeded departments;
     * deptId 100, 110, 111 and 120 are A, A01, A0101 and A02.
     */
    @BeforeEach
    void createOfficers() {
        createPolice("王局长", "110000000000000001", "P100", 100);
        createPolice("赵分局", "110000000000000002", "P110", 110);
        qian = createPolice("钱所长", "110000000000000003", "P111", 111);
        createPolice("孙二分", "110000000000000004", "P120", 120);
        createPolice("王民警", "110000000000000005", "P112", 111);
    }

    private static Map<String, Object> body(String key, Object value) {
        return Collections.singletonMap(key, value);
    }

    /**
     * Reads one field of each element as text, in array order; a missing field gives an empty
     * string, and a null or missing array gives an empty list.
     */
    private static List<String> texts(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        array.forEach(node -> values.add(node.path(field).asText()));
        return values;
    }

    @Test
    void addressBookOpensTheOnlyTopDepartmentWithCountsOfDescendants() {
        // With a single top department and no filter, the book opens A.
        JsonNode book = post("/user/addressBook", Collections.emptyMap()).path("data");

        assertThat(texts(book.path("users"), "fullName")).containsExactly("王局长");
        assertThat(texts(book.path("departments"), "code")).containsExactly("A01", "A02");
        // Counts include descendants: A01 has 3 (赵分局 plus two in A0101), and A02 has 1. asText
        // turns the numbers into strings.
        assertThat(texts(book.path("departments"), "count")).containsExactly("3", "1");
    }

    @Test
    void addressBookByDepartmentSearchOrUnknownIdAndWithSeveralTopDepartments() {
        // Opening 110 lists only its own officer, while its one child, A0101, counts two.
        JsonNode department = post("/api/user/addressBook", body("departmentId", 110));
        assertThat(texts(department.path("users"), "fullName")).containsExactly("赵分局");
        assertThat(texts(department.path("departments"), "code")).containsExactly("A0101");
        assertThat(texts(department.path("departments"), "count")).containsExactly("2");

        // An unknown id gives null lists rather than empty arrays, hence isNull.
        JsonNode unknown = post("/api/user/addressBook", body("departmentId", 999));
        assertThat(unknown.path("users").isNull()).isTrue();
        assertThat(unknown.path("departments").isNull()).isTrue();

        // A name search spans all departments, and 王民警's departmentList runs from his own
        // department up to the top.
        JsonNode search = post("/api/user/addressBook", body("search", "王"));
        assertThat(texts(search.path("users"), "fullName")).containsExactlyInAnyOrder("王局长", "王民警");
        search.path("users").forEach(user -> {
            if ("王民警".equals(user.path("fullName").asText())) {
                assertThat(texts(user.path("departmentList"), "name")).containsExactly("东派出所", "第一分局", "市公安局");
            }
        });

        // With a second top-level department the empty query opens neither, so it lists both top
        // departments and no users.
        jdbc.update("INSERT INTO t_sys_department (id, dept_code, dept_name, parent_code, depth, sort) VALUES (200, 'B', '交警支队', '0', 1, 2)");
        JsonNode top = post("/api/user/addressBook", Collections.emptyMap());
        assertThat(top.path("users").isNull()).isTrue();
        assertThat(texts(top.path("departments"), "code")).containsExactlyInAnyOrder("A", "B");
    }

    @Test
    void addressBookSearchAddsOfficersOfMatchingDepartmentsOnce() {
        // Searching by department name adds the officers of 第一分局 and 第二分局;
        // containsExactlyInAnyOrder would also fail if one of them appeared twice.
        JsonNode book = post("/api/user/getAddressBooksBySearch", body("search", "分局"));

        assertThat(texts(book.path("users"), "fullName")).containsExactlyInAnyOrder("赵分局", "孙二分");
    }

    @Test
    void addressBookAllIsTheDepartmentTreeWithItsOfficers() {
        // Children nest under each node, and siblings follow sort: A01 (1) before A02 (2).
        JsonNode tree = post("/user/addressBookAll", Collections.emptyMap()).path("data");

        assertThat(texts(tree, "deptCode")).containsExactly("A");
        assertThat(texts(tree.get(0).path("users"), "fullName")).containsExactly("王局长");
        JsonNode first = tree.get(0).path("children").get(0);
        assertThat(first.path("deptCode").asText()).isEqualTo("A01");
        // Officers attach only to their own node, so A0101 holds both of its officers and A01
        // holds neither of them.
        assertThat(texts(first.path("children").get(0).path("users"), "fullName")).containsExactlyInAnyOrder("钱所长", "王民警");
        assertThat(texts(tree.get(0).path("children"), "deptCode")).containsExactly("A01", "A02");
    }

    @Test
    void parentDeptAndUserIsTheDepartmentUnderItsParent() {
        // The answer is the parent of the given department as a one-root tree, with the department
        // itself as its child.
        JsonNode tree = get("/api/user/getParentDeptAndUser/A0101");

        assertThat(texts(tree, "deptCode")).containsExactly("A01");
        assertThat(texts(tree.get(0).path("users"), "fullName")).containsExactly("赵分局");
        JsonNode child = tree.get(0).path("children").get(0);
        assertThat(child.path("deptCode").asText()).isEqualTo("A0101");
        assertThat(texts(child.path("users"), "fullName")).containsExactlyInAnyOrder("钱所长", "王民警");

        // A's parent code is 0, which names no department, so the answer is A alone.
        assertThat(texts(get("/api/user/getParentDeptAndUser/A"), "deptCode")).containsExactly("A");
    }

    @Test
    void signatureIsStoredAndReadBackOnlyForAKnownOfficerWithAPicture() {
        Map<String, Object> upload = new HashMap<>();
        upload.put("id", String.valueOf(qian));
        upload.put("signPic", "data:image/png;base64,iVBORw0KGgo=");
        // The picture travels as a data URL string and must come back unchanged.
        assertThat(post("/user/uploadSignPicById", upload).path("data").asBoolean()).isTrue();

        assertThat(get("/user/searchSignPicById/" + qian).path("data").asText()).isEqualTo("data:image/png;base64,iVBORw0KGgo=");
        // The /api variant answers the bare string, so it is read as String, not JSON.
        assertThat(rest.getForObject("/api/user/searchSignPicById/" + qian, String.class)).isEqualTo("data:image/png;base64,iVBORw0KGgo=");
        assertThat(post("/user/searchSignPicPost", body("id", String.valueOf(qian))).path("data").asText()).startsWith("data:image/png");

        // Upload answers false without a picture, without an id, or with an id of no officer
        // (123).
        assertThat(post("/api/user/uploadSignPicById", body("id", String.valueOf(qian))).asBoolean()).isFalse();
        assertThat(post("/api/user/uploadSignPicById", body("signPic", "x")).asBoolean()).isFalse();
        upload.put("id", "123");
        assertThat(post("/api/user/uploadSignPicById", upload).asBoolean()).isFalse();
    }
}
