/*
 * Stand-in for JLine's prompt module, which no registry serves: a small working replacement with
 * only what EntryPoint calls. PrompterConfig carries how choice prompts are drawn; input prompts,
 * the only kind this stand-in asks, use none of it.
 */
package org.jline.prompt;

public class PrompterConfig
{
	public static PrompterConfig custom(String indicator, String unchecked, String checked, String unavailable, Object style, boolean cancellable)
	{
		return new PrompterConfig();
	}
}
