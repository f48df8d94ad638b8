package obvatia.bl.plant;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.PersistentObject;

/**
 * Form Layout of the plant domain, as its callers use it.
 */
public class FormLayout extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean defaultValue;
	private String formLayoutStatement;
	private int type;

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

	public String getFormLayoutStatement() {
		return formLayoutStatement;
	}

	public int getType() {
		return type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFormLayoutStatement(String formLayoutStatement) {
		this.formLayoutStatement = formLayoutStatement;
	}

	public void setType(int type) {
		this.type = type;
	}
}
