/*
 * Plain bean for a menu entry, carrying an id and a display name through getters and setters.
 */
package team.bangbang.sso.data;

/***
 * 栏目
 * 
 *
 */
public class Menu {
	/***
	 * 栏目ID，即栏目的URL
	 */
	private String id = null;

	/***
	 * 栏目名称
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
