/*
 * Checks how the user service tracks officers who hold login accounts: filtering by department,
 * the logged-in list, and the cron schedule of the refresh jobs. The service keeps static maps
 * that scheduled jobs fill, so the tests call the refresh methods directly instead of waiting, and
 * one test empties the maps by reflection to act out a fresh start.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.net.alverel.service.impl.UserServiceImpl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.util.ReflectionTestUtils;

class LoginPoliceTest extends LoginOfficersSupport {

    @Autowired
    private ScheduledTaskHolder scheduledTaskHolder;

    @Test
    void officersOfTheDepartmentsWithAnAccount() {
        // the accounts are read from the map the one-minute job fills; the test does not wait for it
        userService.refreshLoginIdAndPoliceIdMap();

        // Only 赵所长 and 周二局 have accounts in A0101 and A02; 孙民警 has none and is left out. Each
        // entry carries its t_sys_user id as loginId.
        JsonNode users = post("/api/user/selectLoginPoliceByDeptCodes", body("codes", Arrays.asList("A0101", "A02")));
        assertThat(users).extracting(u -> u.path("fullName").asText(), u -> u.path("deptCode").asText(), u -> u.path("loginId").asLong())
                .containsExactlyInAnyOrder(tuple("赵所长", "A0101", loginIdOf(zhao)), tuple("周二局", "A02", loginIdOf(zhou)));
    }

    @Test
    void loggedInOfficersFromAFreshStartAndAfterTheFiveMinuteJob() {
        // a fresh start: none of the scheduled jobs has filled the static maps yet
        for (String map : Arrays.asList("policeIdAndLoginIdMap", "loginIdAndPoliceIdMap", "loginPoliceListMap")) {
            // The maps are static fields, so they are set on the class; the emptied maps stay in
            // place for later tests in the same JVM until a job refills them.
            ReflectionTestUtils.setField(UserServiceImpl.class, map, new HashMap<>());
        }
        // Even with empty maps, all four account holders come back, with the police numbers that
        // the fixture copied into t_sys_user.
        assertThat(get("/api/user/findLoginPoliceList"))
                .extracting(u -> u.path("fullName").asText(), u -> u.path("id").asLong(), u -> u.path("policeId").asLong(), u -> u.path("policeNo").asText())
                .containsExactlyInAnyOrder(tuple("王局长", loginIdOf(wang), wang, "W001"), tuple("李分局", loginIdOf(li), li, "L002"),
                        tuple("赵所长", loginIdOf(zhao), zhao, "Z003"), tuple("周二局", loginIdOf(zhou), zhou, "Z005"));

        // a later account reaches the list through the one-minute map job and then the five-minute list job
        long qian = createPolice("钱新人", "110101199901010066", "Q006", 120, "\"isLogon\":1,\"loginAccount\":\"qianxr\"");
        // The map refresh runs before the list refresh, so the list refresh can find the new
        // account of 钱新人.
        userService.refreshLoginIdAndPoliceIdMap();
        userService.refreshLoginPoliceListMap();
        // Only the new officer's entry is checked: department A02 and his own account id.
        assertThat(get("/api/user/findLoginPoliceList")).filteredOn(u -> u.path("policeId").asLong() == qian)
                .extracting(u -> u.path("deptCode").asText(), u -> u.path("id").asLong()).containsExactly(tuple("A02", loginIdOf(qian)));
    }

    @Test
    void refreshesAreScheduledEveryOneOrFiveMinutes() {
        // Maps method name to cron expression for each cron-scheduled bean method; toMap throws if
        // two cron tasks share a method name.
        Map<String, String> cronByMethod = scheduledTaskHolder.getScheduledTasks().stream()
                .filter(task -> task.getTask() instanceof CronTask && task.getTask().getRunnable() instanceof ScheduledMethodRunnable)
                .collect(Collectors.toMap(task -> ((ScheduledMethodRunnable) task.getTask().getRunnable()).getMethod().getName(),
                        task -> ((CronTask) task.getTask()).getExpression()));

        // 0 0/1 * * * ? fires at second 0 of every minute, and 0 0/5 * * * ? fires at minutes 0,
        // 5, 10 and onward.
        assertThat(cronByMethod).containsEntry("refreshLoginIdAndPoliceIdMap", "0 0/1 * * * ?").containsEntry("refreshTagMap", "0 0/1 * * * ?")
                .containsEntry("refreshLoginPoliceListMap", "0 0/5 * * * ?").containsEntry("refreshPoliceByRoleIdCache", "0 0/5 * * * ?");
    }
}
