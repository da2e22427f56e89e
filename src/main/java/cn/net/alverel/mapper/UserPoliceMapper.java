package cn.net.alverel.mapper;

import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPolicePo;
import cn.net.alverel.entity.vo.UserVo;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 警员信息表 Mapper 接口
 * </p>
 *
 */
public interface UserPoliceMapper extends BaseMapper<UserPolicePo> {

    /**
     * 分页查询警员信息
     * @param page
     * @param queryWrapper
     * @return
     */
    IPage<UserVo> page(IPage<?> page, @Param(Constants.WRAPPER) Wrapper<UserDto> queryWrapper);

    /**
     * 查询警员信息列表
     * @param queryWrapper
     * @return
     */
    List<UserVo> list(@Param(Constants.WRAPPER) Wrapper<UserDto> queryWrapper);

    /**
     * 根据身份证号码查询警员信息
     * @param queryWrapper
     * @return
     */
    UserDto findPoliceByIdCard(@Param(Constants.WRAPPER) QueryWrapper<UserDto> queryWrapper);

    /**
     * 单位警员信息链接查询
     * @return
     */
    List<UserVo> joinSearch(@Param(Constants.WRAPPER) Wrapper<UserDto> queryWrapper);

    /**
     * 按警员职务排序分页查询
     * @return
     */
    IPage<UserVo> sortByDutiesPage(IPage<?> page,@Param(Constants.WRAPPER) Wrapper<UserDto> queryWrapper);
}
