/*
 * Stand-in for JLine's prompt module, which no registry serves: a small working replacement with
 * only what EntryPoint calls. A Prompter asks each prompt in turn through the LineReader, with its
 * message as the prompt; an empty answer gives the prompt's default value.
 */
package org.jline.prompt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jline.reader.LineReader;

public class Prompter
{
	private final LineReader lineReader;

	Prompter(LineReader lineReader)
	{
		this.lineReader = lineReader;
	}

	public PromptBuilder newBuilder()
	{
		return new PromptBuilder();
	}

	/**
	 * Returns the answers keyed by prompt name, in the order asked. Ctrl-C or the end of input
	 * ends the questions with the LineReader's exception.
	 */
	public Map<String, PromptResult<Prompt>> prompt(List<String> header, List<Prompt> prompts)
	{
		if(header != null)
		{
			header.forEach(lineReader::printAbove);
		}
		Map<String, PromptResult<Prompt>> results = new LinkedHashMap<String, PromptResult<Prompt>>();
		for(Prompt prompt : prompts)
		{
			String answer = lineReader.readLine(prompt.message + " ");
			results.put(prompt.name, new PromptResult<Prompt>(answer.isEmpty() ? prompt.defaultValue : answer));
		}
		return results;
	}
}
