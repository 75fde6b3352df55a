package team.bangbang.sso.server;

import team.bangbang.sso.data.Application;

/**
 * 获取应用信息的接口
 */
public interface IApplicationServer {
	
	/**
	 * 获取应用的信息
	 * @return Application 对象
	 */
	Application getApplication();
}
