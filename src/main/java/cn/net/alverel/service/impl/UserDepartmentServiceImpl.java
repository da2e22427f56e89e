/*
 * Gives the user-to-department link records MyBatis-Plus's stock CRUD and lambdaQuery through
 * ServiceImpl, adding no methods; the police and volunteer searches query it for a user's
 * departments.
 */
package cn.net.alverel.service.impl;

import cn.net.alverel.entity.po.UserDepartmentPo;
import cn.net.alverel.mapper.UserDepartmentMapper;
import cn.net.alverel.service.IUserDepartmentService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class UserDepartmentServiceImpl extends ServiceImpl<UserDepartmentMapper, UserDepartmentPo> implements IUserDepartmentService {
}
