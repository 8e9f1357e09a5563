/*
 * Stand-in for JLine's prompt module, which no registry serves: a small working replacement with
 * only what EntryPoint calls. PrompterFactory makes a Prompter that reads through the given
 * LineReader.
 */
package org.jline.prompt;

import org.jline.reader.LineReader;
import org.jline.terminal.Terminal;

public class PrompterFactory
{
	/**
	 * The LineReader already writes to the terminal, so the terminal is not needed here.
	 */
	public static Prompter create(LineReader lineReader, Terminal terminal, PrompterConfig config)
	{
		return new Prompter(lineReader);
	}
}
