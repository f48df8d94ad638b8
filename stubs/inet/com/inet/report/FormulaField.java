/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A formula field; field type 13.
 */
package com.inet.report;

public class FormulaField extends Field {

	private final String formula;
	private int formulaType;

	public FormulaField(String name, String formula, int formulaType) {
		super(name, 13, 11);
		this.formula = formula;
		this.formulaType = formulaType;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormulaType(int formulaType) {
		this.formulaType = formulaType;
	}
}
