// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
package cn.net.alverel.common.core.jackson.date;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * 查询起始时间：把日期或日期时间文本读成当天的开始（00:00:00.000），空白为 null。
 */
public class SearchStartDateDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String text = p.getValueAsString();
        if (StrUtil.isBlank(text)) {
            return null;
        }
        try {
            return DateUtil.beginOfDay(DateUtil.parse(text.trim()));
        } catch (RuntimeException e) {
            throw ctxt.weirdStringException(text, Date.class, "无法解析的开始日期");
        }
    }
}
