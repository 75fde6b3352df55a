package team.bangbang.common.service.agent.data;

import java.util.ArrayList;
import java.util.List;

/**
 * response 节点配置的对象
 *
 */
public class Response {
	/**
	 * 字段转换配置
	 */
	private List<ResponseResult> results = new ArrayList<ResponseResult>();
	
	/**
	 * list 转换配置
	 */
	private List<ResponseList> lists = new ArrayList<ResponseList>();
	
	/**
	 * 获得字段转换配置
	 * @return
	 */
	public List<ResponseResult> getResults() {
		return results;
	}
	
	/**
	 * 获得 list 转换配置
	 * @return
	 */
	public List<ResponseList> getLists() {
		return lists;
	}
}
