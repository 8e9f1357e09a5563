/*
 * Stand-in for JLine's prompt module, which no registry serves: a small working replacement with
 * only what EntryPoint calls. A PromptResult holds the answer given to one prompt.
 */
package org.jline.prompt;

public class PromptResult<T extends Prompt>
{
	private final String result;

	PromptResult(String result)
	{
		this.result = result;
	}

	public String getResult()
	{
		return result;
	}
}
