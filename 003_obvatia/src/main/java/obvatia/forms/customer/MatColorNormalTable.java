package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;

/**
 * The colours for the logo of a mat.
 */
public class MatColorNormalTable extends MatColorTable {

	public MatColorNormalTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		setColorUsed(false);
	}
}
