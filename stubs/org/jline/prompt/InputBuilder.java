/*
 * Stand-in for JLine's prompt module, which no registry serves: a small working replacement with
 * only what EntryPoint calls. An InputBuilder sets up one input prompt; addPrompt queues it on its
 * PromptBuilder.
 */
package org.jline.prompt;

public class InputBuilder
{
	private final PromptBuilder promptBuilder;
	private String name = null;
	private String message = "";
	private String defaultValue = "";

	InputBuilder(PromptBuilder promptBuilder)
	{
		this.promptBuilder = promptBuilder;
	}

	public InputBuilder name(String name)
	{
		this.name = name;
		return this;
	}

	public InputBuilder message(String message)
	{
		this.message = message;
		return this;
	}

	public InputBuilder defaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
		return this;
	}

	public PromptBuilder addPrompt()
	{
		promptBuilder.prompts.add(new Prompt(name, message, defaultValue));
		return promptBuilder;
	}
}
