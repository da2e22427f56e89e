package cn.net.alverel.service;

import cn.net.alverel.entity.po.UserDepartmentPo;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 用户与部门映射表 服务类
 * </p>
 *
 */
public interface IUserDepartmentService extends IService<UserDepartmentPo> {

}
