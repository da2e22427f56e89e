/*
 * Drives the user spreadsheet endpoints over HTTP and checks the returned workbooks with POI
 * against rows kept through jdbc. Before each test, dictionary rows are seeded. Their names fill
 * the template drop-downs and the export columns, and the import maps those names back to the
 * stored values. The helpers build the requests (exportUsers, importFile), write data rows under
 * the header of a downloaded template (fill), and flatten a sheet into formatted strings (rows,
 * column), so assertions compare plain text. Import files are always built from the template the
 * server returns, so their header and column order match what the import reads.
 */
package cn.net.alverel;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.DigestUtils;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Template download, Excel export and Excel import of users (/user/export/template/{type}, /user/export,
 * /user/import), with workbooks read and filled through POI.
 */
@ExtendWith(OutputCaptureExtension.class)
class UserExcelTest extends ApiTestSupport {

    @BeforeEach
    void dictionary() {
        // Each entry pairs a display name with its stored value under the types zgl_jylb, zgl_jz,
        // zgl_jyzj, zgl_xzsf, zgl_zw and gender; the template, export and import assertions below
        // all rest on these pairs, for example 民警 with jylb1 and 男 with 1.
        jdbc.update("INSERT INTO t_sys_dictionary (dict_type, dict_name, dict_value, sort) VALUES "
                + "('zgl_jylb', '民警', 'jylb1', 1), ('zgl_jylb', '辅警', 'jylb2', 2), ('zgl_jz', '治安', 'jz1', 1), ('zgl_jz', '刑侦', 'jz2', 2), "
                + "('zgl_jyzj', '一级警长', 'jyzj1', 1), ('zgl_xzsf', '科员', 'xzsf1', 1), ('zgl_zw', '所长', 'zw1', 1), "
                + "('gender', '男', '1', 1), ('gender', '女', '0', 2)");
    }

    /**
     * Checks both known template types and an unknown one: sheet name, header row, the drop-down
     * list bound to each column, and which header cells carry a comment.
     */
    @Test
    void templateHasHeaderDropDownsAndRequiredComments() throws Exception {
        ResponseEntity<byte[]> police = rest.getForEntity("/user/export/template/police", byte[].class);
        // fileName takes the name from the Content-Disposition header, so this also checks that
        // the header is present and URL-decodes to this name.
        assertThat(fileName(police)).isEqualTo("公安用户导入模板.xls");
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(police.getBody()))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertThat(sheet.getSheetName()).isEqualTo("police");
            assertThat(rows(sheet).get(0)).containsExactly("姓名", "警号", "身份证号", "所属机构编码", "联系方式", "警员类别", "警种", "警员职级",
                    "行政身份", "性别", "是否开通登录账号", "职务");
            // Keys each validation by its first range as text and joins its list values with '|'.
            // For example, column F from the second row to the last .xls row (65536) becomes
            // "F2:F65536" → "民警|辅警". One assertion per column then checks both where a list
            // applies and what it offers.
            Map<String, String> lists = sheet.getDataValidations().stream().collect(Collectors.toMap(
                    v -> v.getRegions().getCellRangeAddress(0).formatAsString(), v -> String.join("|", v.getValidationConstraint().getExplicitListValues())));
            // Columns F to L are header positions 5 to 11. K offers 是|否, which comes from none of
            // the seeded dictionary types. The other columns list the seeded names of their types.
            assertThat(lists).containsEntry("F2:F65536", "民警|辅警").containsEntry("G2:G65536", "治安|刑侦").containsEntry("H2:H65536", "一级警长")
                    .containsEntry("I2:I65536", "科员").containsEntry("J2:J65536", "男|女").containsEntry("K2:K65536", "是|否").containsEntry("L2:L65536", "所长");
            // Header cell comments mark required columns: name (0) and gender (9) read 必填, and
            // police level (7) has no comment at all.
            Row head = sheet.getRow(0);
            assertThat(head.getCell(0).getCellComment().getString().getString()).isEqualTo("必填");
            assertThat(head.getCell(9).getCellComment().getString().getString()).isEqualTo("必填");
            assertThat(head.getCell(7).getCellComment()).isNull();
        }

        ResponseEntity<byte[]> volunteer = rest.getForEntity("/user/export/template/volunteer", byte[].class);
        assertThat(fileName(volunteer)).isEqualTo("群防群治导入模板.xls");
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(volunteer.getBody()))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertThat(sheet.getSheetName()).isEqualTo("volunteer");
            assertThat(rows(sheet).get(0)).containsExactly("姓名", "身份证号", "联系方式", "所属机构编码", "性别", "工作单位", "工作职务");
            // Only the first validation is checked, and it is the gender list for column E, which
            // is header position 4.
            DataValidation gender = sheet.getDataValidations().get(0);
            assertThat(gender.getValidationConstraint().getExplicitListValues()).containsExactly("男", "女");
            assertThat(sheet.getRow(0).getCell(4).getCellComment().getString().getString()).isEqualTo("必填");
        }

        // A type other than police or volunteer gets neither a body nor an attachment header.
        ResponseEntity<byte[]> unknown = rest.getForEntity("/user/export/template/other", byte[].class);
        assertThat(unknown.getBody()).isNull();
        assertThat(unknown.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION)).isNull();
    }

    @Test
    void exportListsMatchingPoliceWithDepartmentsAndFlags() throws Exception {
        // 张三 sits in department 111. Its police level jx9 has no dictionary entry, so the export
        // must show it unchanged.
        long id = createPolice("张三", "110101199001011234", "P001", 111, "\"userGender\":\"1\",\"isLogon\":1,\"loginAccount\":\"zhangsan\","
                + "\"policeType\":\"jylb1\",\"policeLevel\":\"jx9\",\"duties\":\"zw1\"");
        createPolice("李四", "110101199001015678", "P002", 120);
        // Marks 张三 as transferred to 120, which fills the 是否借调 and 借调单位 columns of the export.
        jdbc.update("UPDATE t_user_police SET is_transfer = 1, transfer_department_id = 120 WHERE id = ?", id);

        // Department 110 with subordinates takes in 张三 in 111 (东派出所, A0101) but not 李四 in 120. The
        // result is the header plus one data row.
        ResponseEntity<byte[]> export = exportUsers("{\"type\":\"police\",\"deptId\":110,\"includeSubordinate\":true}");
        assertThat(fileName(export)).isEqualTo("公安用户.xls");
        List<List<String>> rows = rows(export.getBody());
        assertThat(rows).hasSize(2);
        assertThat(rows.get(0)).startsWith("姓名", "警号", "身份证号", "所属机构名称", "所属机构编码");
        assertThat(rows.get(1)).startsWith("张三", "P001", "110101199001011234", "东派出所", "A0101");
        // Keying by header text keeps these checks independent of column positions beyond the
        // first five.
        Map<String, String> row = column(rows, 1);
        assertThat(row).containsEntry("性别", "男").containsEntry("是否开通登录账号", "是").containsEntry("是否借调", "是")
                .containsEntry("借调单位编码", "A02").containsEntry("借调单位名称", "第二分局");
        // dictionary columns hold the names the import maps back; a value without an entry stays as it is
        assertThat(row).containsEntry("警员类别", "民警").containsEntry("警种", "治安").containsEntry("职务", "所长").containsEntry("警员职级", "jx9");

        // A search that matches nobody gives no body, not an empty workbook.
        assertThat(exportUsers("{\"type\":\"police\",\"search\":\"王\"}").getBody()).isNull();
    }

    @Test
    void importStoresGoodPoliceRowsAndAnswersBadOnesAsErrorSheet(CapturedOutput output) throws Exception {
        // This existing user supplies the ID card that the fourth import row collides with.
        createPolice("张三", "110101199001011234", "P001", 110);
        // Row by row: 王五 and 赵六 are valid. The third row has no name. 钱七 repeats the ID card
        // stored above. 孙八 repeats 王五's police number and 周九 repeats 王五's ID card, both within the
        // same file. 吴十 names an unknown department code. 冯一 uses five names that have no
        // dictionary entry.
        byte[] file = fill(rest.getForObject("/user/export/template/police", byte[].class),
                "王五,P100,110101199001010011,A01,13800000001,民警,治安,一级警长,科员,男,是,所长",
                "赵六,P101,110101199001010022,A0101,13800000002,辅警,刑侦,,,女,否,",
                ",P102,110101199001010033,A01,13800000003,民警,治安,,,男,否,",
                "钱七,P103,110101199001011234,A01,13800000004,民警,治安,,,男,否,",
                "孙八,P100,110101199001010055,A01,13800000005,民警,治安,,,男,否,",
                "周九,P104,110101199001010011,A01,13800000006,民警,治安,,,男,否,",
                "吴十,P105,110101199001010077,ZZZ,13800000007,民警,治安,,,男,否,",
                "冯一,P106,110101199001010088,A01,13800000008,民兵,特警,二级警长,干部,男,否,局长");

        ResponseEntity<byte[]> answer = importFile(file);
        // Status 450 means at least one row was refused; the body is then an error workbook, not
        // JSON.
        assertThat(answer.getStatusCodeValue()).isEqualTo(450);
        List<List<String>> errors = rows(answer.getBody());
        // The error sheet keeps the 12 template columns and adds 错误信息 at position 12. Several
        // failures in one row are joined with commas in column order, as in the P106 row.
        assertThat(errors.get(0).get(12)).isEqualTo("错误信息");
        assertThat(errors.stream().skip(1).map(r -> r.get(1) + ":" + r.get(12))).containsExactly("P102:姓名不可为空", "P103:身份证号已存在",
                "P100:警号已存在", "P104:身份证号已存在", "P105:所属机构编码不存在", "P106:警员类别不存在,警种不存在,警员职级不存在,行政身份不存在,职务不存在");

        // 王五 shows how stored values are derived: code A01 resolves to department 110, each
        // dictionary name to its value, 男 to "1" and 是 to is_logon 1. The password is the MD5 hex
        // of the fixed initial password.
        Map<String, Object> wang = jdbc.queryForMap("SELECT u.id, u.dept_id, u.user_gender, u.is_logon, u.login_password, p.police_type, p.police_classification, "
                + "p.police_level, p.administrative_status, p.duties FROM t_user u JOIN t_user_police p ON p.id = u.id WHERE p.police_no = 'P100'");
        assertThat(wang).containsEntry("dept_id", 110L).containsEntry("user_gender", "1").containsEntry("is_logon", 1)
                .containsEntry("login_password", DigestUtils.md5DigestAsHex("Init-9k2".getBytes(StandardCharsets.UTF_8)))
                .containsEntry("police_type", "jylb1").containsEntry("police_classification", "jz1").containsEntry("police_level", "jyzj1")
                .containsEntry("administrative_status", "xzsf1").containsEntry("duties", "zw1");
        // The importing department is also written to t_user_department for the new user.
        assertThat(jdbc.queryForObject("SELECT department_id FROM t_user_department WHERE user_id = ?", Long.class, wang.get("id"))).isEqualTo(110L);
        // Code A0101 in 赵六's row resolves to department 111.
        assertThat(jdbc.queryForObject("SELECT dept_id FROM t_user u JOIN t_user_police p ON p.id = u.id WHERE p.police_no = 'P101'", Long.class))
                .isEqualTo(111L);
        // Only the row with 是 in the login column gets a system account, and its account name is
        // the police number.
        assertThat(jdbc.queryForList("SELECT account FROM t_sys_user WHERE police_strength_resource_id = ?", String.class, wang.get("id")))
                .containsExactly("P100");
        // One system account in total: the pre-existing 张三 was created without login and 赵六
        // answered 否.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_sys_user", Integer.class)).isEqualTo(1);
        // Three users: 张三 plus the two accepted rows; none of the six refused rows were stored.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_user", Integer.class)).isEqualTo(3);

        // The output for the imported users may appear after the response, so captured stdout is
        // polled every 200 ms for up to 10 seconds until 赵六's police number shows up.
        long deadline = System.currentTimeMillis() + 10000;
        while (!output.getOut().contains("\"policeNo\":\"P101\"") && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertThat(output.getOut()).contains("\"id\":" + wang.get("id")).contains("\"policeNo\":\"P101\"");
    }

    /**
     * Volunteer import: 周九's contact 12345 fails the format check, 吴十 has no ID card, and 郑二
     * repeats 李四's ID card from earlier in the same file. The error message sits at position 7,
     * after the 7 template columns.
     */
    @Test
    void importChecksVolunteerRowsAndExportListsStoredOnes() throws Exception {
        byte[] template = rest.getForObject("/user/export/template/volunteer", byte[].class);
        ResponseEntity<byte[]> answer = importFile(fill(template, "李四,110101199202020011,13900000001,A02,女,某公司,保安",
                "周九,110101199202020022,12345,A02,男,,", "吴十,,13900000003,A01,男,,", "郑二,110101199202020011,13900000004,A02,男,,"));
        assertThat(answer.getStatusCodeValue()).isEqualTo(450);
        assertThat(rows(answer.getBody()).stream().skip(1).map(r -> r.get(0) + ":" + r.get(7)))
                .containsExactly("周九:联系方式格式错误", "吴十:身份证号不可为空", "郑二:身份证号已存在");

        // Importing 李四 again is refused, because the ID card is now stored.
        answer = importFile(fill(template, "李四,110101199202020011,13900000002,A02,女,,"));
        assertThat(rows(answer.getBody()).get(1)).contains("身份证号已存在");

        // The export adds the department name after the code, so it has 8 columns against the
        // template's 7.
        List<List<String>> exported = rows(exportUsers("{\"type\":\"volunteer\"}").getBody());
        assertThat(exported).hasSize(2);
        assertThat(exported.get(1)).containsExactly("李四", "110101199202020011", "13900000001", "A02", "第二分局", "女", "某公司", "保安");
    }

    @Test
    void importAnswersJsonForCleanFileAndForNonWorkbook() throws Exception {
        byte[] file = fill(rest.getForObject("/user/export/template/police", byte[].class), "王五,P100,110101199001010011,A01,13800000001,民警,治安,,,男,否,");
        // A file with no refused rows is answered with JSON, not a workbook.
        JsonNode answer = new ObjectMapper().readTree(importFile(file).getBody());
        assertThat(answer.path("code").asInt()).isEqualTo(200);
        assertThat(answer.path("data").asText()).isEqualTo("上传成功");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM t_user_police WHERE police_no = 'P100'", Integer.class)).isEqualTo(1);

        // Bytes that POI cannot open give code 500 with 文件打开失败 rather than an error workbook.
        answer = new ObjectMapper().readTree(importFile("not a workbook".getBytes(StandardCharsets.UTF_8)).getBody());
        assertThat(answer.path("code").asInt()).isEqualTo(500);
        assertThat(answer.path("message").asText()).isEqualTo("文件打开失败");
    }

    /**
     * Posts the filter as JSON. The body is the workbook bytes, or null when nothing matches.
     */
    private ResponseEntity<byte[]> exportUsers(String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange("/user/export", HttpMethod.POST, new HttpEntity<>(json, headers), byte[].class);
    }

    private ResponseEntity<byte[]> importFile(byte[] bytes) {
        LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // ByteArrayResource has no file name of its own. Without one, Spring's form converter
        // sends the part as a plain field instead of an uploaded file.
        body.add("file", new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return "users.xls";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return rest.exchange("/user/import", HttpMethod.POST, new HttpEntity<>(body, headers), byte[].class);
    }

    private static String fileName(ResponseEntity<byte[]> response) throws Exception {
        String disposition = response.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION);
        // Takes everything after "filename=" (9 characters) and URL-decodes it. It throws if the
        // header is missing, so callers only use it on responses expected to be attachments.
        return URLDecoder.decode(disposition.substring(disposition.indexOf("filename=") + 9), "UTF-8");
    }

    /**
     * Fills the rows (comma-separated cells, empty for a blank cell) under the header of the first sheet
     */
    private static byte[] fill(byte[] template, String... rows) throws Exception {
        // Data goes from sheet row 1, so the template header in row 0 stays. split with limit -1
        // keeps trailing empty strings: "...,男,否," yields 12 cells, the last one empty. Empty
        // strings create no cell, so the import reads them as blank.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(template)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.getSheetAt(0);
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                String[] cells = rows[r].split(",", -1);
                for (int c = 0; c < cells.length; c++) {
                    if (!cells[c].isEmpty()) {
                        row.createCell(c).setCellValue(cells[c]);
                    }
                }
            }
            // The filled template is written back in its own format, so the import gets the same
            // .xls structure the server produced.
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private static List<List<String>> rows(byte[] bytes) throws Exception {
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(bytes))) {
            // Only the first sheet is read; the templates, exports and error answers above each
            // put their data there.
            return rows(workbook.getSheetAt(0));
        }
    }

    private static List<List<String>> rows(Sheet sheet) {
        List<List<String>> rows = new ArrayList<>();
        // The row iterator yields only rows that exist, and getLastCellNum is one past the last
        // cell present. Gaps inside a row become "", and a trailing blank cell shortens the list.
        for (Row row : sheet) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.getLastCellNum(); c++) {
                Cell cell = row.getCell(c);
                // DataFormatter returns the text as displayed, so the comparisons never depend on
                // the cell type.
                cells.add(cell == null ? "" : new DataFormatter().formatCellValue(cell));
            }
            rows.add(cells);
        }
        return rows;
    }

    /**
     * Header name to cell of one data row
     */
    private static Map<String, String> column(List<List<String>> rows, int index) {
        Map<String, String> row = new HashMap<>();
        // The header sets the keys. A data row shortened by trailing blank cells maps the missing
        // positions to "".
        for (int c = 0; c < rows.get(0).size(); c++) {
            row.put(rows.get(0).get(c), c < rows.get(index).size() ? rows.get(index).get(c) : "");
        }
        return row;
    }
}
