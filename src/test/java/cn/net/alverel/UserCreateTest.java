package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class UserCreateTest extends ApiTestSupport {

    @Test
    void createdPoliceIsFoundWithItsDepartment() {
        long id = createPolice("张三", "110101199001011234", "P001", 110);

        JsonNode police = get("/api/user/findPoliceById/" + id);
        assertThat(police.path("fullName").asText()).isEqualTo("张三");
        assertThat(police.path("policeNo").asText()).isEqualTo("P001");
        assertThat(police.path("deptCode").asText()).isEqualTo("A01");
        assertThat(police.path("deptName").asText()).isEqualTo("第一分局");
    }
}
