// Stand-in for the department service, another server of the maker that is not part of this
// program. It is served by this process so that IDepartmentFeignClient really goes over HTTP; it
// keeps its departments in its own table t_sys_department (stubs/src/main/resources/standin-schema.sql)
// and computes every answer from it.
package cn.net.alverel.standin;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.collection.CollUtil;
import cn.net.alverel.entity.DepartmentEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/department")
@RequiredArgsConstructor
public class DepartmentStandInController {

    private static final String SELECT = "SELECT id, dept_code, dept_name, parent_code, dept_alias, depth, sort FROM t_sys_department WHERE deleted = 0";

    private final NamedParameterJdbcTemplate jdbc;

    private List<DepartmentEntity> query(String condition, Object value) {
        if (value instanceof List && CollUtil.isEmpty((List<?>) value)) {
            return Collections.emptyList();
        }
        return jdbc.query(SELECT + condition + " ORDER BY sort, dept_code", Collections.singletonMap("v", value),
                new BeanPropertyRowMapper<>(DepartmentEntity.class));
    }

    private DepartmentEntity one(String condition, Object value) {
        return query(condition, value).stream().findFirst().orElse(null);
    }

    @GetMapping("/searchById/{id}")
    public DepartmentEntity searchById(@PathVariable("id") String id) {
        return one(" AND id = :v", id);
    }

    @GetMapping({"/searchByCode/{code}", "/selectDepartmentByCode/{code}"})
    public DepartmentEntity searchByCode(@PathVariable("code") String code) {
        return one(" AND dept_code = :v", code);
    }

    @PostMapping("/listByIds")
    public List<DepartmentEntity> listByIds(@RequestBody DepartmentEntity departmentEntity) {
        return query(" AND id IN (:v)", departmentEntity.getIds());
    }

    @PostMapping("/listByCodes")
    public List<DepartmentEntity> listByCodes(@RequestBody DepartmentEntity departmentEntity) {
        return query(" AND dept_code IN (:v)", departmentEntity.getCodes());
    }

    @GetMapping("/allList")
    public List<DepartmentEntity> allList() {
        return query("", null);
    }

    @GetMapping("/childList/{code}")
    public List<DepartmentEntity> childList(@PathVariable("code") String code) {
        return withDescendants(query(" AND dept_code = :v", code));
    }

    @PostMapping("/childListByIds")
    public List<DepartmentEntity> childListByIds(@RequestBody DepartmentEntity departmentEntity) {
        return withDescendants(listByIds(departmentEntity));
    }

    @GetMapping("/getDepartmentListByParentDepartment/{code}")
    public List<DepartmentEntity> getDepartmentListByParentDepartment(@PathVariable("code") String code) {
        return query(" AND parent_code = :v", code);
    }

    @GetMapping("/recursionSuperiorDepartmentDedicatedWorkflow/{code}")
    public List<DepartmentEntity> recursionSuperiorDepartmentDedicatedWorkflow(@PathVariable("code") String code) {
        List<DepartmentEntity> chain = new ArrayList<>();
        DepartmentEntity department = searchByCode(code);
        while (department != null) {
            chain.add(department);
            department = "0".equals(department.getParentCode()) ? null : searchByCode(department.getParentCode());
        }
        return chain;
    }

    @PostMapping("/listByCondition")
    public List<DepartmentEntity> listByCondition(@RequestBody DepartmentEntity departmentEntity) {
        return query(" AND dept_name LIKE CONCAT('%', :v, '%')", departmentEntity.getDeptName());
    }

    /**
     * 给定机构组成的树：上级不在给定机构中的机构为根
     */
    @PostMapping("/buildTree")
    public List<Tree<String>> buildTree(@RequestBody DepartmentEntity departmentEntity) {
        List<DepartmentEntity> departments = listByIds(departmentEntity);
        Set<String> codes = departments.stream().map(DepartmentEntity::getDeptCode).collect(Collectors.toSet());
        TreeNodeConfig config = new TreeNodeConfig();
        config.setIdKey("deptCode");
        config.setNameKey("deptName");
        config.setWeightKey("sort");
        return TreeUtil.build(departments, "0", config, (department, tree) -> {
            tree.setId(department.getDeptCode());
            tree.setParentId(codes.contains(department.getParentCode()) ? department.getParentCode() : "0");
            tree.setName(department.getDeptName());
            tree.setWeight(department.getSort());
            tree.putExtra("id", department.getId());
            tree.putExtra("parentCode", department.getParentCode());
        });
    }

    private List<DepartmentEntity> withDescendants(List<DepartmentEntity> roots) {
        Map<String, List<DepartmentEntity>> byParent = allList().stream().collect(Collectors.groupingBy(DepartmentEntity::getParentCode));
        Map<String, DepartmentEntity> result = new LinkedHashMap<>();
        Deque<DepartmentEntity> queue = new ArrayDeque<>(roots);
        while (!queue.isEmpty()) {
            DepartmentEntity department = queue.poll();
            if (result.putIfAbsent(department.getId(), department) == null) {
                queue.addAll(byParent.getOrDefault(department.getDeptCode(), Collections.emptyList()));
            }
        }
        return new ArrayList<>(result.values());
    }
}
