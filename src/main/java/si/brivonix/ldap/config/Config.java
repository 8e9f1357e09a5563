/*
 * Holds the program's settings as string properties backed by Core.config in the working
 * directory, with the keys taken from EnumHelper.CoreConfig. A missing file is created at once
 * with every key present but empty, and hasKey treats an empty value as unset. Changes made
 * through put stay in memory until Save rewrites the whole file. The typed getters parse the
 * stored text on each call.
 */
package si.brivonix.ldap.config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import si.brivonix.ldap.utility.EnumHelper;
import si.brivonix.ldap.utility.Log;
import si.brivonix.ldap.utility.LogHelper;

public class Config 
{
	private File file = null;
	private Properties properties = null;
	private Log log = null;
	
	public Config()
	{
		log = new Log(this.getClass());
		file = new File("Core.config");
		log.debug("Config File: " + file.getAbsolutePath());
		// On first use the file is written with every key mapped to "", so the user can see or
		// fill in the expected keys.
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
				properties = new Properties();
				
				for(EnumHelper.CoreConfig ConfigKey : EnumHelper.CoreConfig.values())
		        {
					properties.setProperty(ConfigKey.toString(), "");
				}
				try(FileWriter writer = new FileWriter(file))
				{
					properties.store(writer, "");
				}
				
			} 
			catch (IOException e1) 
			{
				LogHelper.EtoStringLog(log, e1);
			}
		}
		else
		{
			properties = new Properties();
			try 
			{
				try(FileReader reader = new FileReader(file))
				{
					properties.load(reader);
				}
				for(EnumHelper.CoreConfig ConfigKey : EnumHelper.CoreConfig.values())
		        {
					// A key that is absent from an existing file is logged as null.
					log.debug(properties.getProperty(ConfigKey.toString()));
				}
			} 
			catch (IOException e1) 
			{
				LogHelper.EtoStringLog(log, e1);
			}
		}
	}
	public void Save()
	{
    	try 
    	{
    		log.debug("Saving to:" + file.getAbsolutePath());
			// The file is fully rewritten from the in-memory properties; I/O errors are logged,
			// not thrown.
			try(FileWriter writer = new FileWriter(file))
			{
				properties.store(writer, "");
			}
		} catch (IOException e1) 
		{
			LogHelper.EtoStringLog(log, e1);
		}
	}
	/**
	 * A key counts as set only when it is present with a non-empty value; present-but-empty is
	 * missing.
	 */
	public boolean hasKey(EnumHelper.CoreConfig ConfigKey)
	{
		if(properties.containsKey(ConfigKey.toString()))
		{
			String value = properties.getProperty(ConfigKey.toString());
			if(value != null && !value.isEmpty())
			{
				return true;
			}
		}
		return false;
	}
	public void put(String key, String value)
	{
		log.debug(key + " ==" + value);
		properties.setProperty(key, value);
	}
	public void put(EnumHelper.CoreConfig key, String value)
	{
		properties.setProperty(key.toString(), value);
	}
	/**
	 * Returns null when the key is absent from the properties.
	 */
	public String S(EnumHelper.CoreConfig ConfigKey)
	{
		return properties.getProperty(ConfigKey.toString());
	}
	/**
	 * Returns null when the value is absent, empty or not an integer: "389" gives 389, while "abc"
	 * logs the parse error and gives null.
	 */
	public Integer I(EnumHelper.CoreConfig ConfigKey)
	{
		String stringValue = S(ConfigKey);
		if(stringValue != null && !stringValue.isEmpty())
		{
			try
			{
				return Integer.parseInt(stringValue);
			}
			catch (Exception e1) 
			{
				LogHelper.EtoStringLog(log, e1);
			}
		}
		return null;
	}
	/**
	 * Same rules as I, but parsed as a long.
	 */
	public Long L(EnumHelper.CoreConfig ConfigKey)
	{
		String stringValue = S(ConfigKey);
		if(stringValue != null && !stringValue.isEmpty())
		{
			try
			{
				return Long.parseLong(stringValue);
			}
			catch (Exception e1) 
			{
				LogHelper.EtoStringLog(log, e1);
			}
		}
		return null;
	}
	public void print()
	{
	    for(Map.Entry<Object, Object> entry : this.properties.entrySet())
	    {
	      // The casts hold because values are only ever stored here through setProperty or load,
	      // which use strings.
	      String key = (String) entry.getKey();
	      String value = (String) entry.getValue();
	      log.debug(key +" == " + value);
	    }
	}
}
