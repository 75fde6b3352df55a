package team.bangbang.common.service.agent.data;

import java.util.ArrayList;
import java.util.List;

/**
 * restful agent 集合
 * 提供操作的方法
 *
 */
public class RestfulAgents {

	/**
	 * 列表对象
	 */
	private List<RestfulAgent> agents = new ArrayList<RestfulAgent>();
	
	/**
	 * 获得 agents
	 * @return
	 */
	public List<RestfulAgent> getAgents() {
		return agents;
	}
	
	/**
	 * 根据name 获得 RestfulAgent 对象
	 * @param name
	 * @return
	 */
	public RestfulAgent getAgent(String name) {
		if(agents == null || agents.isEmpty() || name == null) {
			return null;
		}
		
		for(RestfulAgent ra: agents) {
			if(ra != null && ra.getName() != null && ra.getName().trim().equals(name.trim())) {
				return ra;
			}
		}
		
		return null;
	}
}
