/*
 * Prints the spring.application.name value returned by Config.getProperty.
 */
package tools;

import team.bangbang.common.config.Config;

public class FileTest {
	
	
	public static void main(String[] args) {
		String s = Config.getProperty("spring.application.name");
		System.out.println(s);
	}

}
