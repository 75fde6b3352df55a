/*
 * Extracts named values from a document by matching it against a text template loaded from the
 * classpath under template/. Template tags take the form <bb:name/>, and getTags walks them in
 * order. The literal text after each tag, up to the next tag or the end of the template, becomes
 * that tag's boundary. drawDatas then takes each value as the document text from the current
 * position up to the next occurrence of that boundary.
 */
package team.bangbang.common.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import team.bangbang.common.file.ResourceLoader;

public class TemplateDraw {

	/** 模版文档内容 */
	private String templateContent = null;
	
	/**
	 * 构造函数。
	 * @param templateFile 定义模版文件名称。
	 * @throws IOException 
	 */
	public TemplateDraw(String templateFile) throws IOException {
		//装载模版文件
		//获取资源
		InputStream is = ResourceLoader.getResourceAsStream("template/" + templateFile);
		//装入文件
		try {
			byte[] bts = LogicUtility.readInputStream(is);
			// Decoded with the platform's default charset.
			templateContent = new String(bts);
		} catch(IOException ioe) {
			throw ioe;
		} finally {
			try {
				is.close();
			} catch(IOException ioe) {
			}
		}
	}
	
	/**
	 * 绘制给定文档的参数信息集合。
	 * @param doc 给定的文档文本内容。
	 * @return 生成的参数信息集合。
	 */
	public Map<String, String> drawDatas(String doc) {
		Map<String, String> mp = new HashMap<String, String>();
		Enumeration<TagInfo> er = this.getTags();
		//逐个标签进行处理
		TagInfo ti = null;
		int index = 0;
		// The loop ends on the null that nextElement returns after the last tag; hasMoreElements
		// is never called.
		while((ti = er.nextElement()) != null) {
			//第一个元素时，肯定结束位置为标签起点，需要根据模板和文档共同逻辑计算标签在文档中的起点
			if(index == 0) {
				//模板前段内容
				String templateHead = this.templateContent.substring(0, ti.getPosition());
				//模板前段内容在文档中的起点位置
				int nTemp = doc.indexOf(templateHead);
				if(nTemp > 0) {
					//设定标签在文档中的起点位置，这个可能是不必要的
					ti.setPosition(nTemp + ti.getPosition());
				}
			}
			//找第一个正式标签的定位
			int nStart = index;
			// Example: template "Name:<bb:name/>, Age:<bb:age/>." with document "Name:Tom,
			// Age:20." puts the first tag at 5 and finds boundary ", Age:" at 8, giving name=Tom
			// and index 14; the age tag's boundary "." is then found at 16, giving age=20.
			if(nStart == 0) {
				nStart += ti.getPosition();
			}
			//当前标签修饰结束，则结束整体标签剖析过程
			if(ti.getBoundary() == null ||  ti.getBoundary().length() == 0) {
				mp.put(ti.getName(), doc.substring(nStart));
				//结束剖析过程
				break;
			}
			//当前标签在文档中的结束标识位置
			int nEnd = doc.indexOf(ti.getBoundary(), nStart);
			String tagValue = "";
			// If the boundary is not found after nStart, the tag gets an empty value.
			if(nEnd > nStart) {
				tagValue = doc.substring(nStart, nEnd);
			}
			mp.put(ti.getName(), tagValue);
			index = nEnd + ti.getBoundary().length();
		}
		return mp;
	}
	
	/**
	 * 从模板中获取给定的标签信息。
	 * @return 获取的所有标签信息集合。
	 */
	private Enumeration<TagInfo> getTags() {
		// Each call returns a fresh enumeration with its own cursor, so drawDatas can be called
		// repeatedly on one instance.
		return new Enumeration<TagInfo>() {
			
			/** 用于对templateContent进行内容索引定位 */
			int index = -1;
			
			/** 标签前缀 */
			String prefix = "<bb:";
			// Field initializers run in textual order, so prefixLen must stay below prefix or it
			// would read a null prefix.
			int prefixLen = prefix.length();
			
			/** 标签后缀 */
			String suffix = "/>";
			int suffixLen = suffix.length();
			
			@Override
			public boolean hasMoreElements() {
				int tempIndex = index;
				if(tempIndex < 0) {
					tempIndex = templateContent.indexOf(prefix);
				} else {
					tempIndex = templateContent.indexOf(prefix, tempIndex);
				}
				return (tempIndex >= 0);
			}

			@Override
			public TagInfo nextElement() {
				int tempIndex = index;
				if(tempIndex < 0) {
					tempIndex = templateContent.indexOf(prefix);
				} else {
					tempIndex = templateContent.indexOf(prefix, tempIndex);
				}
				if(tempIndex < 0) {
					return null;
				}
				TagInfo ti = new TagInfo();
				//设置标签起始位置
				ti.setPosition(tempIndex);
				//处理标签名称
				int tagEnd = templateContent.indexOf(suffix, tempIndex);
				if(tagEnd > tempIndex + prefixLen) {
					ti.setName(templateContent.substring(tempIndex + prefixLen, tagEnd));
				}
				//处理标签总结位置
				ti.setLength(tagEnd + suffixLen - tempIndex);
				index = tempIndex + ti.getLength();
				//在标签尾部标识之间的部分，包括后缀后面的内容直到下一个标签前缀位置为标识
				tempIndex = templateContent.indexOf(prefix, index);
				if(tempIndex > index) {
					ti.setBoundary(templateContent.substring(index, tempIndex));
				} else {
					ti.setBoundary(templateContent.substring(index));
				}
				return ti;
			}
			
		};
	}
	
}
