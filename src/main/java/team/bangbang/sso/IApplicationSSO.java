package team.bangbang.sso;

import java.util.List;

import team.bangbang.sso.data.Application;

/***
 * 应用程序信息
 * 
 *
 */
public interface IApplicationSSO {
	
	/***
	 * 取得所有的应用程序列表
	 * 
	 * @return
	 */
	abstract public List<Application> getApplicationList();
	
	/***
	 * 取得应用程序
	 * 
	 * @param applicationId 应用程序ID
	 * @return 不存在时返回 null
	 */
	abstract public Application getApplication(String applicationId);

}
