// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
package cn.net.alverel.common.core.web.page;

import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import lombok.Data;

/**
 * 分页查询参数：页码从 1 开始，默认每页 10 条。
 */
@Data
public class PageQuery {

    private Integer pageIndex = 1;

    private Integer pageSize = 10;

    public static <T> Page<T> requestPage(PageQuery query) {
        return new Page<>(ObjectUtil.defaultIfNull(query.getPageIndex(), 1), ObjectUtil.defaultIfNull(query.getPageSize(), 10));
    }
}
