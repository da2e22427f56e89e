// Stand-in for the maker's Feign client library (department service), written from this project's
// callers. The department service itself is not part of this program; a stand-in of it is served
// by this process (cn.net.alverel.standin.DepartmentStandInController).
package cn.net.alverel.feign;

import cn.hutool.core.lang.tree.Tree;
import cn.net.alverel.entity.DepartmentEntity;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "department-service", contextId = "departmentFeignClient", path = "/department")
public interface IDepartmentFeignClient {

    @GetMapping("/searchById/{id}")
    DepartmentEntity searchById(@PathVariable("id") String id);

    @GetMapping("/searchByCode/{code}")
    DepartmentEntity searchByCode(@PathVariable("code") String code);

    @GetMapping("/selectDepartmentByCode/{code}")
    DepartmentEntity selectDepartmentByCode(@PathVariable("code") String code);

    @PostMapping("/listByIds")
    List<DepartmentEntity> listByIds(@RequestBody DepartmentEntity departmentEntity);

    @PostMapping("/listByCodes")
    List<DepartmentEntity> listByCodes(@RequestBody DepartmentEntity departmentEntity);

    /**
     * 机构及其全部下级机构
     */
    @GetMapping("/childList/{code}")
    List<DepartmentEntity> childList(@PathVariable("code") String code);

    /**
     * 多个机构及其全部下级机构
     */
    @PostMapping("/childListByIds")
    List<DepartmentEntity> childListByIds(@RequestBody DepartmentEntity departmentEntity);

    @GetMapping("/allList")
    List<DepartmentEntity> allList();

    /**
     * 给定机构组成的机构树
     */
    @PostMapping("/buildTree")
    List<Tree<String>> buildTree(@RequestBody DepartmentEntity departmentEntity);

    /**
     * 直属下级机构
     */
    @GetMapping("/getDepartmentListByParentDepartment/{code}")
    List<DepartmentEntity> getDepartmentListByParentDepartment(@PathVariable("code") String code);

    /**
     * 机构及其全部上级机构
     */
    @GetMapping("/recursionSuperiorDepartmentDedicatedWorkflow/{code}")
    List<DepartmentEntity> recursionSuperiorDepartmentDedicatedWorkflow(@PathVariable("code") String code);

    /**
     * 按机构名称模糊查询
     */
    @PostMapping("/listByCondition")
    List<DepartmentEntity> listByCondition(@RequestBody DepartmentEntity departmentEntity);
}
