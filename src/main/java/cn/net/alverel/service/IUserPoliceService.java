package cn.net.alverel.service;

import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.vo.UserVo;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

/**
 * <p>
 * 警员信息表 服务类
 * </p>
 *
 */
public interface IUserPoliceService extends IService<UserPolicePo> {

    /**
     * 分页查询警员信息
     * @param userDto
     * @return
     */
    IPage<UserVo> pageList(UserDto userDto);

    /**
     * 查询警员信息列表
     * @param userDto
     * @return
     */
    List<UserVo> policeList(UserDto userDto);

    /**
     * 单位警员信息链接查询
     * @param userDto
     * @return
     */
    List<UserVo> joinSearch(UserDto userDto);

    /**
     * 根据身份证号码查询警员信息
     * @param idCard
     * @return
     */
    UserDto findPoliceByIdCard(String idCard);
}
