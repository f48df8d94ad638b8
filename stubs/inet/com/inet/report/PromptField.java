/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A prompt (report parameter) whose value the caller sets on the engine.
 */
package com.inet.report;

public class PromptField extends Field {

	public PromptField(String name, int promptType) {
		super(name, 14, promptType);
	}

	public int getPromptType() {
		return getValueType();
	}
}
