/*
 * Variant of the garments issue form for direct issue, with its own title and a JWIIssueGarments
 * presentation set to direct mode. Focus and enabling act on that presentation's customer and
 * delivery date fields and skip any that are null.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class IssueGarmentsDirectForm extends IssueGarmentsForm {
	private transient ABSResourceBundle res;

    JWIIssueGarments presentation;
    
    public IssueGarmentsDirectForm(Frame f) {
    	this(f, false);
    }
    
    public IssueGarmentsDirectForm(Frame f, boolean openedAsDialog) {
		super(f, openedAsDialog);
		res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
		setTitle(res.getString("Direct_Issue_Garments"));
    }
    
    /**
     * Direct mode is set before populateFields, so fields are filled for direct issue.
     */
    protected JABSPresentationObject createPresentationObject() {
		presentation = new JWIIssueGarments();
		presentation.setDirect(true);
        presentation.populateFields();
        return presentation;
    }
    
    /**
     * Returns false when the base destroy refuses and true otherwise.
     */
    public boolean actionDestroy() {
    	if (!super.actionDestroy())
    		return false;
    	return true;
    }
    
    /**
     * The customer field gets its default value as the first key field, if the presentation and
     * field exist.
     */
    public void firstKeyFieldGetFocus() {
		if (absPresentationObject == null || ((JWIIssueGarments) absPresentationObject).srfCustomer == null)
		    return;
        ((JWIIssueGarments) absPresentationObject).srfCustomer.selectDefaultValue();
	}
    
    /**
     * Enables each of the two key fields that exists; a null one is skipped.
     */
    public void enableKeyFields() {
		if (absPresentationObject != null && ((JWIIssueGarments) absPresentationObject).srfCustomer != null)
			((JWIIssueGarments) absPresentationObject).srfCustomer.setEnabled(true);
		if (absPresentationObject != null && ((JWIIssueGarments) absPresentationObject).dfDeliveryDate != null)
			((JWIIssueGarments) absPresentationObject).dfDeliveryDate.setEnabled(true);
    }
}
