/*
 * Checks how Config merges bootstrap.yml, application.properties and the active profile's yml.
 * Also checks that refresh reloads from the working directory without readers seeing a partial
 * state.
 */
package team.bangbang.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import team.bangbang.TestSupport;

public class ConfigTest {

	@Test
	public void readsBootstrapApplicationAndActiveProfileInOrder() throws Exception {
		// Later sources win: application.properties overrides bootstrap's name and the dev profile
		// overrides level, while keys found only in bootstrap still appear.
		File dir = TestSupport.useConfig(
				"bootstrap.yml", "spring:\n  application:\n    name: boot\nonly:\n  boot: b\n",
				"application.properties", "spring.application.name=app\nspring.profiles.active=dev\nlevel=app\n",
				"application-dev.yml", "level: dev\nserver:\n  port: 8081\n");

		assertEquals("app", Config.getProperty("spring.application.name"));
		assertEquals("b", Config.getProperty("only.boot"));
		assertEquals("dev", Config.getProperty("level"));
		assertEquals("8081", Config.getProperty("server.port"));
		assertEquals("dev", Config.getActiveProfile());
		List<String> keys = Collections.list(Config.keys());
		assertEquals(true, keys.contains("server.port") && keys.contains("only.boot"));

		Files.write(new File(dir, "application.properties").toPath(), "level=changed\n".getBytes());
		// Rewriting the file alone changes nothing, because values stay cached until refresh.
		// After the refresh, the dropped profile leaves an empty active profile and no
		// server.port.
		assertEquals("dev", Config.getProperty("level"));
		Config.refresh();
		assertEquals("changed", Config.getProperty("level"));
		assertEquals("", Config.getActiveProfile());
		assertNull(Config.getProperty("server.port"));
	}

	@Test
	public void readersNeverSeeAConfigurationHalfLoadedOrRefreshed() throws Exception {
		TestSupport.useConfig("application.properties", "level=app\n");
		// A second thread refreshes 2000 times while this thread keeps reading, and every read
		// must still return "app".
		Thread refresher = new Thread(() -> {
			for (int i = 0; i < 2000; i++) Config.refresh();
		});
		refresher.start();
		while (refresher.isAlive()) assertEquals("app", Config.getProperty("level"));
	}
}
