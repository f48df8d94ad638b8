/*
 * Pairs a field name with a Dialogs entry, held as plain properties with no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class FieldsPerDialog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dlg;
	private String field;

	public FieldsPerDialog() {
	}

	public void setDlg(Dialogs dlg) {
		this.dlg = dlg;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
