/*
 * Checks Config against a Core.config in the working directory, which is deleted before and after
 * each test so that each one starts with no file.
 */
package si.brivonix.ldap.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import si.brivonix.ldap.utility.EnumHelper.CoreConfig;

public class ConfigTest
{
	private final File file = new File("Core.config");

	@BeforeEach
	@AfterEach
	public void removeFile()
	{
		file.delete();
	}

	@Test
	public void firstUseWritesEveryKeyEmptyAndEmptyCountsAsMissing() throws Exception
	{
		// With no file present, the constructor writes one, and the next lines read it back.
		Config config = new Config();
		Properties written = new Properties();
		try(FileReader reader = new FileReader(file))
		{
			written.load(reader);
		}
		assertEquals(CoreConfig.values().length, written.size());
		for(CoreConfig key : CoreConfig.values())
		{
			assertEquals("", written.getProperty(key.toString()));
			// A key that is present with an empty value still counts as missing.
			assertFalse(config.hasKey(key));
		}
	}

	@Test
	public void numbersParseAndOtherTextGivesNull()
	{
		Config config = new Config();
		config.put(CoreConfig.ldapport, "389");
		config.put(CoreConfig.resynchours, "abc");
		assertEquals(389, config.I(CoreConfig.ldapport));
		assertEquals(389L, config.L(CoreConfig.ldapport));
		// resynchours holds abc, so both parsers give null instead of throwing.
		assertNull(config.I(CoreConfig.resynchours));
		assertNull(config.L(CoreConfig.resynchours));
	}
}
