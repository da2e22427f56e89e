package cn.net.alverel.mapper;

import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.TakeTagPo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

/**
 * <p>
 * 标签挂接 Mapper 接口
 * </p>
 *
 */
public interface TakeTagMapper extends BaseMapper<TakeTagPo> {

    /**
     * 根据标签编码，多标签，条件And查询警员
     * @param userDto
     * @return
     */
    List<TakeTagPo> selectSlavesByTagCodesWithAnd(UserDto userDto);

    /**
     * 根据标签编码，多标签，条件Or查询警员
     * @param userDto
     * @return
     */
    List<TakeTagPo> selectSlavesByTagCodesWithOr(UserDto userDto);
}
