/*
 * Builds a new map of outgoing request values from a RestfulAgent's parameter list, each value
 * being either a constant or a lookup in the map given earlier to setFromData.
 */
package team.bangbang.common.service.agent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import team.bangbang.common.service.agent.data.Request;
import team.bangbang.common.service.agent.data.RequestParam;
import team.bangbang.common.service.agent.data.RestfulAgent;

/**
 * request 数据结构转换
 *
 */
public class RequestTransform {
	private Map<String, String> fromData = null;
	
	public void setFromData(Map<String, String> fromData) {
		this.fromData = fromData;
	}
	
	public Map<String, String> getToData(RestfulAgent ra) {
		if(ra == null || ra.getRequest() == null || ra.getRequest().getParams() == null) {
			return null;
		}
		
		Request req = ra.getRequest();
		List<RequestParam> rps = req.getParams();
		
		Map<String, String> toData = new HashMap<String, String>();
		for(RequestParam rp: rps) {
			String from = rp.getFrom();
			if(from == null || from.trim().length() == 0)
				continue;
			
			from = from.trim();
			String value = null;
			// 以 $ 开头的是常量值
			if(from.startsWith("$")) {
				// A from of "$abc" yields the constant "abc".
				value = from.substring(1);
			} else {
				// setFromData must have been called first whenever any from lacks a $ prefix.
				value = fromData.get(from);
			}
			if(value == null) {
				continue;
			}
			
			// When two parameters share a to key, the later one overwrites.
			toData.put(rp.getTo(), value);
		}
		
		return toData;
	}
}
