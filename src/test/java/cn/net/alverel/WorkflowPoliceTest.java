/*
 * Calls the workflow officer lookups over HTTP and checks them against the seeded department tree
 * A > A01 > A0101, plus A02. Two lookups are covered: supervisors found by job code in the
 * initiating department and above, and officers found by user tags with an optional department
 * filter. Each test posts a JSON body built with body(...) and asserts the answer's code, its
 * message, or the names, department codes and depths of the officers returned.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class WorkflowPoliceTest extends LoginOfficersSupport {

    @Test
    void supervisorsByJobInTheInitiatingDepartmentOrAbove() {
        // Two supervisor infos share the initiating department A0101, and their matches come back
        // in one list that spans A (depth 1), A01 (depth 2) and A0101 (depth 3).
        JsonNode result = post("/api/user/getUserListBySupervisorJobAndLevel", body("supervisorInfos", Arrays.asList(
                body("initiatorDeptCode", "A0101", "supervisorJobCode", "zw_jz"), body("initiatorDeptCode", "A0101", "supervisorJobCode", "zw_sz"))));
        assertThat(result.path("code").asLong()).isEqualTo(200);
        // Only the set of (name, department, depth) triples is checked, not their order.
        assertThat(result.path("data")).extracting(u -> u.path("userName").asText(), u -> u.path("deptCode").asText(), u -> u.path("depth").asInt())
                .containsExactlyInAnyOrder(tuple("王局长", "A", 1), tuple("李分局", "A01", 2), tuple("赵所长", "A0101", 3));

        // The Feign variant is checked by full names only; starting from A02 with one job code,
        // exactly two officers are expected.
        JsonNode feign = post("/api/user/getUserListBySupervisorJobAndLevelFeign", body("supervisorInfos", Collections.singletonList(
                body("initiatorDeptCode", "A02", "supervisorJobCode", "zw_jz"))));
        assertThat(fullNames(feign)).containsExactlyInAnyOrder("王局长", "周二局");
    }

    @Test
    void officersByTagsWithinTheDepartmentsUpOrDown() {
        // tags hang on account ids, which the one-minute job maps to officers; the test does not wait for it
        userService.refreshLoginIdAndPoliceIdMap();
        String path = "/user/workflowGetPoliceByUserTagsAndDeptCode";

        // With multipleRelation "1" only the officer holding both dog and swim matches, while "0"
        // below widens this to three, so "1" acts as all-of and "0" as any-of for this data.
        JsonNode all = post(path, body("tagList", Arrays.asList("dog", "swim"), "multipleRelation", "1"));
        assertThat(all.path("data")).extracting(u -> u.path("userName").asText(), u -> u.path("deptCode").asText())
                .containsExactly(tuple("赵所长", "A0101"));
        assertThat(fullNames(post(path, body("tagList", Arrays.asList("dog", "swim"), "multipleRelation", "0")).path("data")))
                .containsExactlyInAnyOrder("李分局", "赵所长", "周二局");

        // deptFilterDirection "2" keeps A01 and departments below it, which drops the third
        // officer found without a filter.
        JsonNode down = post(path, body("tagList", Arrays.asList("dog", "swim"), "multipleRelation", "0", "deptCode", "A01", "deptFilterDirection", "2"));
        assertThat(fullNames(down.path("data"))).containsExactlyInAnyOrder("李分局", "赵所长");
        // Direction "1" keeps A0101 and departments above it; here it returns the A01 and A0101
        // officers.
        JsonNode up = post(path, body("tagList", Collections.singletonList("dog"), "multipleRelation", "0", "deptCode", "A0101", "deptFilterDirection", "1"));
        assertThat(fullNames(up.path("data"))).containsExactlyInAnyOrder("李分局", "赵所长");
    }

    @Test
    void tagWorkflowRejectsMissingConditionsAndAnUnknownDirection() {
        userService.refreshLoginIdAndPoliceIdMap();
        String path = "/user/workflowGetPoliceByUserTagsAndDeptCode";

        // A body without multipleRelation and a body with an empty tag list must both fail with
        // the same 500 answer and the same missing-tag message.
        for (JsonNode missing : Arrays.asList(post(path, body("tagList", Collections.singletonList("dog"))),
                post(path, body("tagList", Collections.emptyList(), "multipleRelation", "1")))) {
            assertThat(missing.path("code").asLong()).isEqualTo(500);
            assertThat(missing.path("message").asText()).isEqualTo("未传入标签筛选条件!");
        }
        // Only directions 1 and 2 are accepted here; any other value, such as 3, gives a 500 whose
        // message echoes it.
        JsonNode sideways = post(path, body("tagList", Collections.singletonList("dog"), "multipleRelation", "0", "deptCode", "A01", "deptFilterDirection", "3"));
        assertThat(sideways.path("code").asLong()).isEqualTo(500);
        assertThat(sideways.path("message").asText()).isEqualTo("未知的机构筛选条件：3");
    }
}
