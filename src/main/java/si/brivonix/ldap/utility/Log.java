/*
 * The program's only output. Each debug line goes to standard output until setLR hands over the
 * console's line reader; from then on it is printed above the LDAP> prompt, so a line logged by
 * the resync thread does not break the line being typed.
 */
package si.brivonix.ldap.utility;

import org.jline.reader.LineReader;

public class Log
{
	private static volatile LineReader lineReader = null;
	private String name = null;

	public Log(Class<?> clazz)
	{
		this.name = clazz.getSimpleName();
	}

	public static void setLR(LineReader lineReader)
	{
		Log.lineReader = lineReader;
	}

	public void debug(String message)
	{
		String line = name + ": " + message;
		if(lineReader != null)
		{
			lineReader.printAbove(line);
		}
		else
		{
			System.out.println(line);
		}
	}
}
