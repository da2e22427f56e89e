// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
package cn.net.alverel.common.core.utils.bean;

import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.metadata.IPage;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页返回结果：data 为当前页记录，total 为总条数。
 */
@Data
public class CommonResultPage<T> {

    private long code;

    private String message;

    private List<T> data;

    private long total;

    private long pageIndex;

    private long pageSize;

    public static <T> CommonResultPage<T> success(IPage<T> page) {
        CommonResultPage<T> result = of(page.getCurrent(), page.getSize());
        result.setData(ObjectUtil.defaultIfNull(page.getRecords(), new ArrayList<>()));
        result.setTotal(page.getTotal());
        return result;
    }

    /**
     * 空页
     */
    public static <T> CommonResultPage<T> success(Integer pageIndex, Integer pageSize) {
        return of(ObjectUtil.defaultIfNull(pageIndex, 1), ObjectUtil.defaultIfNull(pageSize, 10));
    }

    private static <T> CommonResultPage<T> of(long pageIndex, long pageSize) {
        CommonResultPage<T> result = new CommonResultPage<>();
        result.setCode(200L);
        result.setMessage("操作成功");
        result.setData(new ArrayList<>());
        result.setPageIndex(pageIndex);
        result.setPageSize(pageSize);
        return result;
    }
}
