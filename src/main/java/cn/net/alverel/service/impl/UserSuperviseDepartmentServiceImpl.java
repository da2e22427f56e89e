/*
 * Gives the user-supervise-department records MyBatis-Plus's stock CRUD and query methods through
 * ServiceImpl, adding no methods of its own.
 */
package cn.net.alverel.service.impl;

import cn.net.alverel.entity.po.UserSuperviseDepartmentPo;
import cn.net.alverel.mapper.UserSuperviseDepartmentMapper;
import cn.net.alverel.service.IUserSuperviseDepartmentService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class UserSuperviseDepartmentServiceImpl extends ServiceImpl<UserSuperviseDepartmentMapper, UserSuperviseDepartmentPo> implements IUserSuperviseDepartmentService {
}
