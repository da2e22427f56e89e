package cn.net.alverel.mapper;

import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserVolunteerPo;
import cn.net.alverel.entity.vo.UserVo;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 志愿者信息表 Mapper 接口
 * </p>
 *
 */
public interface UserVolunteerMapper extends BaseMapper<UserVolunteerPo> {

    /**
     * 分页查询志愿者信息
     * @param page
     * @param queryWrapper
     * @return
     */
    IPage<UserVo> page(IPage page, @Param(Constants.WRAPPER) Wrapper queryWrapper);

    /**
     * 查询志愿者信息列表
     * @param queryWrapper
     * @return
     */
    List<UserVo> list(@Param(Constants.WRAPPER) Wrapper<UserDto> queryWrapper);
}
