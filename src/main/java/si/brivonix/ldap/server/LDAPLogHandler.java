/*
 * Forwards each access-log record of the in-memory directory server to the given Log at debug
 * level; flush and close have nothing to do because nothing is buffered.
 */
package si.brivonix.ldap.server;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import si.brivonix.ldap.utility.Log;

public class LDAPLogHandler extends Handler
{
	private Log log = null;
	public LDAPLogHandler(Log log)
	{
		super();
		this.log = log;
	}

	@Override
	public void publish(LogRecord record) 
	{
		log.debug(record.getMessage());
	}

	@Override
	public void flush() 
	{
		
	}

	@Override
	public void close() throws SecurityException 
	{
		
	}

}
