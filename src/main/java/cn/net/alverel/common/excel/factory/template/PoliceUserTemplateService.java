/*
 * Builds an empty XLS import template for police users. EasyExcel writes the header row from
 * UserPoliceTemplateEntity onto a sheet named by the POLICE_USER code, with dropdown lists and 必填
 * notes added by write handlers. createTemplate first fills a column-letter-to-options map from
 * dictionary lookups plus fixed two-value lists, then a column-letter-to-note map, and hands both
 * to handlers registered before the write. getTemplateType and getTemplateName expose the same
 * enum entry.
 */
package cn.net.alverel.common.excel.factory.template;

import cn.hutool.core.util.ObjectUtil;
import cn.net.alverel.common.enums.TemplateEnum;
import cn.net.alverel.common.excel.entity.template.UserPoliceTemplateEntity;
import cn.net.alverel.common.util.DictUtil;
import cn.net.alverel.excel.factory.template.TemplateService;
import cn.net.alverel.excel.handler.CommentWriteHandler;
import cn.net.alverel.excel.handler.SelectSheetWriteHandler;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.style.column.SimpleColumnWidthStyleStrategy;
import com.alibaba.excel.write.style.row.SimpleRowHeightStyleStrategy;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PoliceUserTemplateService implements TemplateService {
	@Override
	public void createTemplate(OutputStream outputStream) {
		Map<String, String[]> selectMap = new HashMap<>();
		String[] zglJylbs = DictUtil.getDictArray("zgl_jylb");
		if(ObjectUtil.isNotNull(zglJylbs) && zglJylbs.length > 15){
			selectMap.put("F", Arrays.copyOfRange(zglJylbs,0,15));
		}else {
			selectMap.put("F", zglJylbs);
		}
		String[] zglJzs = DictUtil.getDictArray("zgl_jz");
		if(ObjectUtil.isNotNull(zglJzs) && zglJzs.length >15){
			selectMap.put("G", Arrays.copyOfRange(zglJzs,0,15));
		}else {
			selectMap.put("G", zglJzs);
		}
		String[] zglJyzjs = DictUtil.getDictArray("zgl_jyzj");
		if(ObjectUtil.isNotNull(zglJyzjs) && zglJyzjs.length >15){
			selectMap.put("H", Arrays.copyOfRange(zglJyzjs,0,15));
		}else {
			selectMap.put("H", zglJyzjs);
		}
		String[] zglXzsfs = DictUtil.getDictArray("zgl_xzsf");
		if(ObjectUtil.isNotNull(zglXzsfs) && zglXzsfs.length >15){
			selectMap.put("I", Arrays.copyOfRange(zglXzsfs,0,15));
		}else {
			selectMap.put("I", zglXzsfs);
		}
		String[] zglZw = DictUtil.getDictArray("zgl_zw");
		if(ObjectUtil.isNotNull(zglZw) && zglZw.length > 15){
			selectMap.put("L",Arrays.copyOfRange(zglZw,0,15));
		}else {
			selectMap.put("L", zglZw);
		}
		// Columns J and K get fixed two-option lists rather than dictionary values.
		selectMap.put("J", new String[]{"男", "女"});
		selectMap.put("K", new String[]{"是", "否"});
		
		
		// Columns A to G and J are marked 必填; H, I, K and L get no note.
		Map<String, String> commentMap = new HashMap<>();
		commentMap.put("A", "必填");
		commentMap.put("B", "必填");
		commentMap.put("C", "必填");
		commentMap.put("D", "必填");
		commentMap.put("E", "必填");
		commentMap.put("F", "必填");
		commentMap.put("G", "必填");
		commentMap.put("J", "必填");

		// The empty data list means only the header row, dropdowns and notes reach the stream.
		// Columns are 20 wide.
		EasyExcel.write(outputStream)
				.excelType(ExcelTypeEnum.XLS)
				.head(UserPoliceTemplateEntity.class)
				.inMemory(true)
				.registerWriteHandler(new SelectSheetWriteHandler(selectMap))
				.registerWriteHandler(new CommentWriteHandler(commentMap))
				.registerWriteHandler(new SimpleColumnWidthStyleStrategy(20))
				.registerWriteHandler(new SimpleRowHeightStyleStrategy((short) 30, (short) 20))
				.sheet(TemplateEnum.POLICE_USER.getCode())
				.doWrite(Collections.emptyList());
	}

	@Override
	public String getTemplateType() {
		return TemplateEnum.POLICE_USER.getCode();
	}

	@Override
	public String getTemplateName() {
		return TemplateEnum.POLICE_USER.getTemplateName();
	}
}
