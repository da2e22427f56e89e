package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TagPoliceTest extends LoginOfficersSupport {

    /**
     * The tag cache and the police/login maps are filled by the one-minute jobs (the tag cache loads
     * itself only while empty, which it is not once an earlier test filled it); the tests do not
     * wait for the jobs but run them once their tags and accounts exist.
     */
    @BeforeEach
    void refreshMaps() {
        userService.refreshTagMap();
        userService.refreshLoginIdAndPoliceIdMap();
    }

    @Test
    void departmentOfficersByTags() {
        assertThat(fullNames(post("/api/user/findPoliceByDepartmentCodeAndTags", body("deptCode", "A0101", "tagList", Collections.singletonList("dog")))))
                .containsExactly("赵所长");
        assertThat(fullNames(post("/api/user/findPoliceByDepartmentCodeAndTags", body("deptCode", "A0101"))))
                .containsExactlyInAnyOrder("赵所长", "孙民警");
    }

    @Test
    void officersOfSeveralDepartmentsByTags() {
        assertThat(fullNames(post("/api/user/findPoliceByDepartmentCodesAndTags",
                body("deptCodes", Arrays.asList("A01", "A0101", "A02"), "tagList", Collections.singletonList("swim")))))
                .containsExactlyInAnyOrder("赵所长", "周二局");
    }

    @Test
    void officersWithAllOrAnyOfTheTags() {
        String path = "/api/user/getPoliceListByTags";
        assertThat(fullNames(post(path, body("tagList", Arrays.asList("dog", "swim", "dog"))))).containsExactly("赵所长");
        assertThat(fullNames(post(path, body("tagList", Arrays.asList("dog", "swim"), "multipleRelation", "2"))))
                .containsExactlyInAnyOrder("李分局", "赵所长", "周二局");
        assertThat(fullNames(post(path, body("tagList", Arrays.asList("dog", "boat"), "multipleRelation", "1")))).isEmpty();
    }
}
