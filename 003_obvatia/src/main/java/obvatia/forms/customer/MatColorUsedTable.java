package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;

/**
 * The background colours of a mat.
 */
public class MatColorUsedTable extends MatColorTable {

	public MatColorUsedTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		setColorUsed(true);
	}
}
