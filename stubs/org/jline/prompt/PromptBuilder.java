/*
 * Stand-in for JLine's prompt module, which no registry serves: a small working replacement with
 * only what EntryPoint calls. A PromptBuilder collects prompts in the order they are added.
 */
package org.jline.prompt;

import java.util.ArrayList;
import java.util.List;

public class PromptBuilder
{
	final List<Prompt> prompts = new ArrayList<Prompt>();

	public InputBuilder createInputPrompt()
	{
		return new InputBuilder(this);
	}

	public List<Prompt> build()
	{
		return new ArrayList<Prompt>(prompts);
	}
}
