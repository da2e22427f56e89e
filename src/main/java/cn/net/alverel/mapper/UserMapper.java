/*
 * A MyBatis-Plus mapper: BaseMapper supplies CRUD on UserPo, and the three declared methods bind
 * to custom statements.
 */
package cn.net.alverel.mapper;

import cn.net.alverel.entity.dto.UserDto;
import cn.net.alverel.entity.po.UserPo;
import cn.net.alverel.entity.vo.UserVo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 用户信息表 Mapper 接口
 * </p>
 *
 */
public interface UserMapper extends BaseMapper<UserPo> {

    List<UserDto> getUserListBySupervisorJobAndLevel(UserDto userDto);

    /**
     * Each row comes back as a column-to-value map, not a typed object.
     */
    List<Map<String, Object>> getAllPoliceUserList();

    /**
     * 批量更新警员手机号
     * @param userVoList
     */
    void batchUpdateUserPhone(List<UserVo> userVoList);
}
