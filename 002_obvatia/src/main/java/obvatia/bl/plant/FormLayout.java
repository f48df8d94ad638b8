/*
 * Holds a form layout's code, type, default flag and statement settings, and inherits its ID and
 * description from PersistentObjectDesc.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObjectDesc;

public class FormLayout extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean defaultValue;
	/**
	 * Starts as an empty FormLayoutStatement (usage 0, not charged), so getFormLayoutStatement
	 * returns a non-null object unless a caller passes null to setFormLayoutStatement.
	 */
	private FormLayoutStatement formLayoutStatement = new FormLayoutStatement();
	private String type;

	public FormLayout() {
	}

	public FormLayout(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public boolean isDefault() {
		return defaultValue;
	}

	public FormLayoutStatement getFormLayoutStatement() {
		return formLayoutStatement;
	}

	public String getType() {
		return type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFormLayoutStatement(FormLayoutStatement formLayoutStatement) {
		this.formLayoutStatement = formLayoutStatement;
	}

	public void setType(String type) {
		this.type = type;
	}
}
