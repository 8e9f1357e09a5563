/*
 * Logs an exception with its stack trace through the given Log.
 */
package si.brivonix.ldap.utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHelper
{
	public static void EtoStringLog(Log log, Exception e)
	{
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		log.debug(writer.toString());
	}
}
