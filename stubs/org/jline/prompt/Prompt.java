/*
 * Stand-in for JLine's prompt module, which no registry serves: a small working replacement with
 * only what EntryPoint calls. A Prompt is one question: the name its answer is keyed by, the
 * message shown as the prompt, and the value an empty answer gives.
 */
package org.jline.prompt;

public class Prompt
{
	final String name;
	final String message;
	final String defaultValue;

	Prompt(String name, String message, String defaultValue)
	{
		this.name = name;
		this.message = message;
		this.defaultValue = defaultValue;
	}
}
