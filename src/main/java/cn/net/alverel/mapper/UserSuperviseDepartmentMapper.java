package cn.net.alverel.mapper;

import cn.net.alverel.entity.po.UserSuperviseDepartmentPo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 用户与监管部门映射表 Mapper 接口
 * </p>
 *
 */
public interface UserSuperviseDepartmentMapper extends BaseMapper<UserSuperviseDepartmentPo> {

}
