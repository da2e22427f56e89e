package cn.net.alverel.mapper;

import cn.net.alverel.entity.po.TagPo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 标签 Mapper 接口
 * </p>
 *
 */
public interface TagMapper extends BaseMapper<TagPo> {

}
