/*
 * Lazily created singleton that reads keys from the classpath resource /config.properties. Every
 * getConfig call reloads the file into the shared Properties before the lookup.
 */
package com.cy.sfriend.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {
	private static PropertyUtil mPropertyUtil;
	private Properties mProperties;

	private static final String PATH_CONFIG = "/config.properties";

	public static PropertyUtil getIns() {
		if (mPropertyUtil == null) {
			mPropertyUtil = new PropertyUtil();
		}
		return mPropertyUtil;
	}

	public String getConfig(String configName) {
		if (mProperties == null) {
			mProperties = new Properties();
		}
		try (InputStream in = PropertyUtil.class.getResourceAsStream(PATH_CONFIG)) {
			mProperties.load(in);
		} catch (IOException e) {
			// On an IO error the lookup uses whatever was loaded earlier, or returns null for an
			// unknown key.
			e.printStackTrace();
		}

		return mProperties.getProperty(configName);
	}
}
