/*
 * Lists volunteer users, paged or in full, by building one MyBatis-Plus QueryWrapper in
 * searchWrapper and passing it to the custom mapper's page or list statement. The wrapper
 * restricts rows to the signed-in user's departments by reading that user's department links and
 * expanding them through the department Feign client. It then adds the caller's filters and a
 * fixed newest-update-first order. Unlike the police search there is no choice of sort column, and
 * userRoleIds together with isPossess can include or exclude a set of user ids.
 */
package cn.net.alverel.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.net.alverel.common.core.web.page.PageQuery;
import cn.net.alverel.entity.DepartmentEntity;
import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.entity.po.UserVolunteerPo;
import cn.net.alverel.entity.vo.UserVo;
import cn.net.alverel.feign.IDepartmentFeignClient;
import cn.net.alverel.mapper.UserVolunteerMapper;
import cn.net.alverel.service.IUserDepartmentService;
import cn.net.alverel.service.IUserVolunteerService;
import cn.net.alverel.util.CurrentUser;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserVolunteerServiceImpl extends ServiceImpl<UserVolunteerMapper, UserVolunteerPo> implements IUserVolunteerService {

    private final UserVolunteerMapper volunteerMapper;
    private final IDepartmentFeignClient departmentFeignClient;
    private final IUserDepartmentService userDepartmentService;

    @Override
    public IPage<UserVo> pageList(UserDto userDto) {
        return volunteerMapper.page(PageQuery.requestPage(userDto), searchWrapper(userDto));
    }

    @Override
    public List<UserVo> volunteerList(UserDto userDto) {
        return volunteerMapper.list(searchWrapper(userDto));
    }

    /**
     * Scope rules match the police search: police id "1" or no signed-in user means no scope, and
     * a user with no department links sees no volunteers.
     */
    private QueryWrapper<UserDto> searchWrapper(UserDto userDto) {
        QueryWrapper<UserDto> query = Wrappers.query();

        if (ObjectUtil.isNotNull(CurrentUser.get()) && ObjectUtil.isNotNull(CurrentUser.get().getPoliceId()) &&
                !"1".equals(CurrentUser.get().getPoliceId())) {
            // The police id must be numeric text for Long.valueOf, or NumberFormatException is
            // thrown; the linked department ids then go out as strings and come back parsed to
            // Long.
            List<UserDepartmentPo> list = userDepartmentService.lambdaQuery().eq(UserDepartmentPo::getUserId, Long.valueOf(CurrentUser.get().getPoliceId())).list();
            List<String> deptIds = list.stream().map(UserDepartmentPo::getDepartmentId).map(String::valueOf).collect(Collectors.toList());
            DepartmentEntity departmentEntity = new DepartmentEntity();
            departmentEntity.setIds(deptIds);
            List<DepartmentEntity> departmentEntities = departmentFeignClient.childListByIds(departmentEntity);
            List<Long> jurisdictionalDeptIds = departmentEntities.stream().map(DepartmentEntity::getId).map(Long::valueOf).collect(Collectors.toList());
            query.in(CollUtil.isNotEmpty(deptIds),"u.dept_id",jurisdictionalDeptIds);
            query.apply(CollUtil.isEmpty(deptIds), "1 = 0");
        }

        // ANDed with the scope above: with includeSubordinate the deptIds list is matched,
        // otherwise only deptId, where null or 0 adds no filter.
        if (userDto.isIncludeSubordinate()){
            query.in(CollUtil.isNotEmpty(userDto.getDeptIds()), "u.dept_id", userDto.getDeptIds());
        }else {
            query.eq(ObjectUtil.isNotNull(userDto.getDeptId()) && !ObjectUtil.equals(userDto.getDeptId(), 0L), "u.dept_id", userDto.getDeptId());
        }

        // type volunteer and deleted 0 always apply. The search term becomes LIKE '%term%' on
        // name, id card or contact, joined by OR inside parentheses, and the update-time range
        // applies only when both bounds are set.
        query.eq("u.type", "volunteer")
                .eq(StrUtil.isNotBlank(userDto.getUserGender()), "u.user_gender", userDto.getUserGender())
                .eq("u.deleted", 0)
                .and(StrUtil.isNotBlank(userDto.getSearch()), wrapper -> wrapper.like("u.full_name", userDto.getSearch())
                        .or()
                        .like("u.id_card", userDto.getSearch())
                        .or()
                        .like("u.user_contact", userDto.getSearch()))
                .between(ObjectUtil.isNotNull(userDto.getStartTime()) && ObjectUtil.isNotNull(userDto.getEndTime()), "u.updated_at", userDto.getStartTime(), userDto.getEndTime())
                .orderByDesc("u.updated_at");

        // userRoleIds are matched against u.id: an isPossess equal to 1 keeps only those users,
        // and any other value, null included, excludes them. For example, [5, 7] with isPossess 0
        // lists everyone except users 5 and 7, and an empty list adds neither condition.
        if (CollUtil.isNotEmpty(userDto.getUserRoleIds())){
            if (ObjectUtil.equals(userDto.getIsPossess(),1)){
                query.in("u.id", userDto.getUserRoleIds());
            }else {
                query.notIn("u.id", userDto.getUserRoleIds());
            }
        }

        return query;
    }
}
