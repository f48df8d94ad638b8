package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Fields Per Dialog of the applicationaccess domain, as its callers use it.
 */
public class FieldsPerDialog implements Serializable {

	private static final long serialVersionUID = 1L;

	private Dialogs dlg;
	private Object field;

	public FieldsPerDialog() {
	}

	public void setDlg(Dialogs dlg) {
		this.dlg = dlg;
	}

	public Object getField() {
		return field;
	}
}
