package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Entry of one counted product of a consumption point's soil count. With the new count method
 * the keypad quantity is recorded on the line as well.
 */
public class SoilCountProductPerConsPointDialog extends JDataEntryDialog {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res");
	private final boolean newCountMethod;

	public SoilCountProductPerConsPointDialog(int accessLevel, IABSTableModel myModel, boolean newCountMethod)
			throws Exception {
		super(accessLevel, myModel, true);
		this.newCountMethod = newCountMethod;
		setTitleForm(res.getString("titleSoilCountProductDialog"));
	}

	public boolean isNewCountMethod() {
		return newCountMethod;
	}

	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JSoilCountProductPerConsPoint();
	}
}
