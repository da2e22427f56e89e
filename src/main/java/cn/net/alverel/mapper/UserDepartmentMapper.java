package cn.net.alverel.mapper;

import cn.net.alverel.entity.po.UserDepartmentPo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 用户与部门映射表 Mapper 接口
 * </p>
 *
 */
public interface UserDepartmentMapper extends BaseMapper<UserDepartmentPo> {

}
