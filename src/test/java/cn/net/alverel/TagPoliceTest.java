package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import cn.net.alverel.service.impl.UserServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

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
        // Tag dog narrows A0101 to 赵所长. With no tag list, the next request answers all of A0101.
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
    void tagLookupsFromAFreshStartFillTheAccountMaps() {
        // a fresh start: the one-minute job has not filled the police/login maps yet
        for (String map : Arrays.asList("policeIdAndLoginIdMap", "loginIdAndPoliceIdMap")) {
            // The maps are static, so they are emptied on the class. This imitates a start before
            // the job has run.
            ReflectionTestUtils.setField(UserServiceImpl.class, map, new HashMap<>());
        }
        assertThat(fullNames(post("/api/user/getPoliceListByTags", body("tagList", Collections.singletonList("swim"))))).containsExactlyInAnyOrder("赵所长", "周二局");
        // Only the police-to-login map is emptied, so this request runs with the other map already
        // filled.
        ReflectionTestUtils.setField(UserServiceImpl.class, "policeIdAndLoginIdMap", new HashMap<>());
        assertThat(fullNames(post("/user/workflowGetPoliceByUserTagsAndDeptCode", body("tagList", Collections.singletonList("dog"), "multipleRelation", "1"))
                .path("data"))).containsExactlyInAnyOrder("李分局", "赵所长");
    }

    @Test
    void officersWithAllOrAnyOfTheTags() {
        String path = "/api/user/getPoliceListByTags";
        // The repeated "dog" changes nothing. With no multipleRelation, an officer must hold every
        // tag: only 赵所长 holds both dog and swim.
        assertThat(fullNames(post(path, body("tagList", Arrays.asList("dog", "swim", "dog"))))).containsExactly("赵所长");
        // "2" takes officers holding any of the tags.
        assertThat(fullNames(post(path, body("tagList", Arrays.asList("dog", "swim"), "multipleRelation", "2"))))
                .containsExactlyInAnyOrder("李分局", "赵所长", "周二局");
        // "1" needs all the tags; no officer has boat, so nobody matches.
        assertThat(fullNames(post(path, body("tagList", Arrays.asList("dog", "boat"), "multipleRelation", "1")))).isEmpty();
    }
}
