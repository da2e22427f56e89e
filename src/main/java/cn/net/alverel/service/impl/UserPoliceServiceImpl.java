/*
 * Reads police users for paging, listing, lookup and name search, each time by handing a
 * MyBatis-Plus QueryWrapper to a custom mapper statement. pageList and policeList share
 * searchWrapper. It first limits rows to the departments the signed-in user may see, by loading
 * that user's department links and expanding them through the department Feign client. It then
 * adds the caller's filters and an ORDER BY picked from orderColumn and orderType.
 * findPoliceByIdCard and joinSearch build their own small wrappers without that scope, and the u,
 * p and d prefixes used here must match the aliases in the mapper's SQL.
 */
package cn.net.alverel.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.web.page.PageQuery;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.enums.PoliceUserOrderType;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.mapper.UserPoliceMapper;
import cn.net.alverel.service.IUserDepartmentService;
import cn.net.alverel.service.IUserPoliceService;
import cn.net.alverel.util.CurrentUser;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserPoliceServiceImpl extends ServiceImpl<UserPoliceMapper, UserPolicePo> implements IUserPoliceService {

    /**
     * Runs the custom SQL statements that take each wrapper built here as their WHERE and ORDER BY
     * conditions.
     */
    private final UserPoliceMapper userPoliceMapper;
    /**
     * Remote department lookup; its childListByIds result supplies the department ids that a
     * scoped user may see.
     */
    private final IDepartmentFeignClient departmentFeignClient;
    /**
     * Link table between users and departments, read to find which departments the signed-in user
     * belongs to.
     */
    private final IUserDepartmentService userDepartmentService;

    @Override
    public IPage<UserVo> pageList(UserDto userDto) {
        // Ordering by "duties" needs the mapper's separate query, since the wrapper's ORDER BY
        // refers to d.sort, which the plain page query does not join.
        if (StrUtil.isNotBlank(userDto.getOrderColumn()) &&
                ObjectUtil.equals("duties", userDto.getOrderColumn())) {
            return userPoliceMapper.sortByDutiesPage(PageQuery.requestPage(userDto), searchWrapper(userDto));
        }
        return userPoliceMapper.page(PageQuery.requestPage(userDto), searchWrapper(userDto));
    }

    /**
     * Uses the same filters and ordering as pageList but is unpaged, and always goes through the
     * mapper's list statement.
     */
    @Override
    public List<UserVo> policeList(UserDto userDto) {
        return userPoliceMapper.list(searchWrapper(userDto));
    }

    /**
     * Looks a police user up by one value that may be either an id card number or a police number.
     */
    @Override
    public UserDto findPoliceByIdCard(String idCard) {
        QueryWrapper<UserDto> query = Wrappers.query();
        // and() wraps the OR in parentheses, so the type and deleted checks still apply to both
        // alternatives.
        query.eq("u.type", "police")
                .eq("u.deleted", 0)
                .and(wrapper -> wrapper.eq("u.id_card", idCard)
                        .or()
                        .eq("p.police_no", idCard));
        return userPoliceMapper.findPoliceByIdCard(query);
    }

    /**
     * Only the name is matched here, with no department scope or paging; a blank search term adds
     * no condition.
     */
    @Override
    public List<UserVo> joinSearch(UserDto userDto) {
        QueryWrapper<UserDto> query = Wrappers.query();
        query.eq("u.type", "police")
                .eq("u.deleted", 0)
                .like(StrUtil.isNotBlank(userDto.getSearch()), "u.full_name",userDto.getSearch());
        return userPoliceMapper.joinSearch(query);
    }

    private QueryWrapper<UserDto> searchWrapper(UserDto userDto) {
        // Each id is converted with Long.valueOf before it reaches u.id; the empty default is only
        // passed along when the in() below is switched off.
        List<Long> ids = new ArrayList<>();
        if (CollUtil.isNotEmpty(userDto.getIds())){
            ids = userDto.getIds().stream().map(Long::valueOf).collect(Collectors.toList());
        }
        QueryWrapper<UserDto> query = Wrappers.query();
        // Department scoping runs only when a user is signed in, has a police id, and that id is
        // not "1"; in every other case no scope condition is added.
        if (ObjectUtil.isNotNull(CurrentUser.get()) && ObjectUtil.isNotNull(CurrentUser.get().getPoliceId()) &&
                !"1".equals(CurrentUser.get().getPoliceId())) {
            // The police id is text and must parse with Long.valueOf, which otherwise throws
            // NumberFormatException; it is matched against user_id in the link table.
            List<UserDepartmentPo> list = userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, Long.valueOf(CurrentUser.get().getPoliceId())).list();
            List<String> deptIds = list.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setIds(deptIds);
           // The user's department ids go out as strings, and the returned entities' ids are
           // parsed back to Long for the IN list on u.dept_id.
           List<DepartmentEntity> departmentEntities = departmentFeignClient.childListByIds(departmentEntity);
            List<Long> jurisdictionalDeptIds = departmentEntities.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
            // A user with no department links sees no police users.
            query.in(CollUtil.isNotEmpty(deptIds),"u.dept_id",jurisdictionalDeptIds);
            // The in() above is switched off when the user has no links, so this always-false
            // condition keeps the result empty rather than unscoped.
            query.apply(CollUtil.isEmpty(deptIds), "1 = 0");
        }
        // These caller filters are ANDed with the scope above, so a requested department outside
        // the user's scope still returns nothing.
        if (userDto.isIncludeSubordinate()){
            query.in(CollUtil.isNotEmpty(userDto.getDeptIds()), "u.dept_id", userDto.getDeptIds());
        }else {
            // Without subordinates only the single deptId is matched; a null or 0 deptId adds no
            // department filter and lists every scoped department.
            query.eq(ObjectUtil.isNotNull(userDto.getDeptId()) && !ObjectUtil.equals(userDto.getDeptId(), 0L), "u.dept_id", userDto.getDeptId());
        }

        // type and deleted always apply, and each other condition is added only when its input is
        // non-empty. The search term becomes LIKE '%term%' on four columns joined by OR inside
        // parentheses, e.g. "110" matches a name, contact, police number or id card containing
        // 110.
        query.eq("u.type", "police")
                .eq("u.deleted", 0)
                .in(CollUtil.isNotEmpty(userDto.getIds()), "u.id", ids)
                .in(CollUtil.isNotEmpty(userDto.getIdCards()), "u.id_card", userDto.getIdCards())
                .eq(StrUtil.isNotBlank(userDto.getPoliceType()), "p.police_type", userDto.getPoliceType())
                .eq(StrUtil.isNotBlank(userDto.getPoliceLevel()), "p.police_level", userDto.getPoliceLevel())
                .eq(StrUtil.isNotBlank(userDto.getAdministrativeStatus()), "p.administrative_status", userDto.getAdministrativeStatus())
                .and(StrUtil.isNotBlank(userDto.getSearch()), wrapper -> wrapper.like("u.full_name", userDto.getSearch())
                        .or()
                        .like("u.user_contact", userDto.getSearch())
                        .or()
                        .like("p.police_no", userDto.getSearch())
                        .or()
                        .like("u.id_card", userDto.getSearch()))
                .in(CollUtil.isNotEmpty(userDto.getNames()), "u.full_name", userDto.getNames());
        // 根据排序条件添加排序
        if (StrUtil.isBlank(userDto.getOrderColumn())) {
            // A blank orderColumn falls back to the most recently updated rows first.
            query.orderByDesc("u.updated_at");
        } else {
            // Each known column sorts ascending only when orderType is exactly "ASC"; a blank
            // value, a lowercase "asc" or any other value sorts descending.
            switch (userDto.getOrderColumn()) {
                case "fullName":
                    if (StrUtil.isNotBlank(userDto.getOrderType()) && ObjectUtil.equals(userDto.getOrderType(), PoliceUserOrderType.ASC.name())) {
                        query.orderByAsc("u.full_name");
                    } else {
                        query.orderByDesc("u.full_name");
                    }
                    break;
                case "policeNo":
                    if (StrUtil.isNotBlank(userDto.getOrderType()) && ObjectUtil.equals(userDto.getOrderType(), PoliceUserOrderType.ASC.name())) {
                        query.orderByAsc("p.police_no");
                    } else {
                        query.orderByDesc("p.police_no");
                    }
                    break;
                case "idCard":
                    if (StrUtil.isNotBlank(userDto.getOrderType()) && ObjectUtil.equals(userDto.getOrderType(), PoliceUserOrderType.ASC.name())) {
                        query.orderByAsc("u.id_card");
                    } else {
                        query.orderByDesc("u.id_card");
                    }
                    break;
                case "updatedAt":
                    if (StrUtil.isNotBlank(userDto.getOrderType()) && ObjectUtil.equals(userDto.getOrderType(), PoliceUserOrderType.ASC.name())) {
                        query.orderByAsc("u.updated_at");
                    } else {
                        query.orderByDesc("u.updated_at");
                    }
                    break;
                case "duties":
                    // 按职务排序，无职务排序值的排在最后
                    if (StrUtil.isNotBlank(userDto.getOrderType()) && ObjectUtil.equals(userDto.getOrderType(), PoliceUserOrderType.ASC.name())) {
                        // last() appends this raw ORDER BY to the end of the generated SQL instead
                        // of using a normal orderBy, so it must be the only ordering on the
                        // wrapper.
                        query.last("ORDER BY CASE WHEN d.sort IS NULL THEN 1 ELSE 0 END, d.sort ASC");
                    } else {
                        query.last("ORDER BY CASE WHEN d.sort IS NULL THEN 1 ELSE 0 END, d.sort DESC");
                    }
                    break;
                default:
                    // An unrecognised orderColumn sorts like a blank one, so only the columns
                    // named in this switch ever reach ORDER BY.
                    query.orderByDesc("u.updated_at");
            }
        }
        // Both bounds are required; with only one set, no time filter is applied. BETWEEN includes
        // both ends.
        if (ObjectUtil.isNotNull(userDto.getStartTime()) && ObjectUtil.isNotNull(userDto.getEndTime())){
            query.between("u.updated_at",userDto.getStartTime(),userDto.getEndTime());
        }
        return query;
    }

}
