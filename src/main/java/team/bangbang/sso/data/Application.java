/*
 * Plain bean naming an application by id and display name in the single sign-on data model.
 */
package team.bangbang.sso.data;

/***
 * 应用程序
 * 
 *
 */
public class Application {
	/***
	 * 应用程序ID
	 */
	private String id = null;

	/***
	 * 应用程序名称
	 */
	private String name = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
