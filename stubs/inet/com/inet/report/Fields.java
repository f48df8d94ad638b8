/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. The fields of a report: its prompts and the formula fields added to it.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

public class Fields {

	private final List<PromptField> prompts = new ArrayList<PromptField>();
	private final List<FormulaField> formulas = new ArrayList<FormulaField>();

	void addPromptField(PromptField prompt) {
		prompts.add(prompt);
	}

	public int getPromptFieldsCount() {
		return prompts.size();
	}

	public PromptField getPromptField(int index) {
		return prompts.get(index);
	}

	public FormulaField addFormulaField(String name, String formula, int formulaType) {
		FormulaField ff = new FormulaField(name, formula, formulaType);
		formulas.add(ff);
		return ff;
	}
}
