package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Form that maintains unique residential items: the item is looked up by its ID code in the form
 * itself (JUniqueResidentialItem).
 */
public class UniqueResidentialItemForm extends JDataEntryPanel {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
	private JUniqueResidentialItem presentation;

	public UniqueResidentialItemForm(Frame f) {
		this(0, f);
	}

	public UniqueResidentialItemForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		setTitle(res.getString("title_UniquelyCodedItemsForm"));
	}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new JUniqueResidentialItem();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	protected void actionEnterPressed() {
	}

	/** The item shown, which Modify opens for changing. */
	protected PersistentObject getPersistentObject() {
		return presentation != null ? presentation.getObject() : null;
	}

	public void enableKeyFields() {
	}

	public void firstKeyFieldGetFocus() {
		if (presentation != null && presentation.txtPrimaryID != null) {
			presentation.txtPrimaryID.requestFocus();
		}
	}

	public void firstModifiableFieldGetFocus() {
	}
}
