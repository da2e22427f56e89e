package cn.net.alverel.service;

import cn.net.alverel.entity.po.UserSuperviseDepartmentPo;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 用户与监管部门映射表 服务类
 * </p>
 *
 */
public interface IUserSuperviseDepartmentService extends IService<UserSuperviseDepartmentPo> {

}
