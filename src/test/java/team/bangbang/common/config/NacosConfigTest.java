package team.bangbang.common.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import team.bangbang.TestSupport;

/** 配置中心为 scripts/services.sh 启动的 Nacos 替身（127.0.0.1:18848，数据在 src/test/resources/nacos） */
public class NacosConfigTest {

	/**
	 * Builds an application.properties pointing at the given server address, namespace and file
	 * extension, with greeting=local and local.only=yes as the local values.
	 */
	private static String local(String addr, String extension) {
		return "spring.application.name=bangbang-nacos\nspring.cloud.nacos.config.server-addr=" + addr
				+ "\nspring.cloud.nacos.config.namespace=bangbang-test\nspring.cloud.nacos.config.file-extension=" + extension
				+ "\ngreeting=local\nlocal.only=yes\n";
	}

	@Test
	public void centreOverridesLocalForPropertiesAndYml() throws Exception {
		TestSupport.useConfig("application.properties", local("127.0.0.1:18848", "properties"));
		assertEquals("from-centre", Config.getProperty("greeting"));
		assertEquals("yes", Config.getProperty("local.only"));

		TestSupport.useConfig("application.properties", local("127.0.0.1:18848", "yml"));
		assertEquals("from-centre-yml", Config.getProperty("greeting"));
		assertEquals("42", Config.getProperty("nested.answer"));
	}

	@Test
	public void unreachableCentreLeavesLocalConfiguration() throws Exception {
		// Nothing listens on port 1, so the local greeting has to survive.
		TestSupport.useConfig("application.properties", local("127.0.0.1:1", "properties"));
		assertEquals("local", Config.getProperty("greeting"));
	}
}
