package cn.net.alverel.service;

import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserVolunteerPo;
import cn.net.alverel.entity.vo.UserVo;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

/**
 * <p>
 * 志愿者信息表 服务类
 * </p>
 *
 */
public interface IUserVolunteerService extends IService<UserVolunteerPo> {

    /**
     * 分页查询志愿者信息
     * @param userDto
     * @return
     */
    IPage<UserVo> pageList(UserDto userDto);
    /**
     * 查询志愿者信息列表
     * @param userDto
     * @return
     */
    List<UserVo> volunteerList(UserDto userDto);
}
