/*
 * Hosts a JMissingPrices presentation object in a data-entry panel that never edits or stores
 * anything: the focus, enter and modify hooks do nothing, there is no parent or persistent object,
 * and saving always succeeds. setParameters and hasAnyMissingPrices hand the dialog's calls
 * through to the presentation object.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.sql.Date;

public class MissingPricesForm extends JDataEntryPanel {
	JABSPresentationObject presentation;
	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
	public MissingPricesForm(Frame f) {
		// Uses access type 0 by default.
		this(0, f);
	}
	public MissingPricesForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		if (res == null)
			res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		setTitle(res.getString("titleMissingPrices"));
	}

	public void firstKeyFieldGetFocus() {		
	}
	public void firstModifiableFieldGetFocus() {
	}
	public void actionEnterPressed() {
	}
	public void actionModify() {
	}	
	public void enableKeyFields() {
		// Does nothing until the presentation object exists.
		if (absPresentationObject == null)
			return;
		((JMissingPrices)absPresentationObject).enableKeyFields();
	}	
	public PersistentObject getParentObject(){
		return null;
	}
	public boolean actionSave(){
		// Reports success without saving, since there is no persistent object.
		return true;
	}
	public void enableAllFields(){
		super.enableAllFields();
	}
	public void clearAllFields(){
		super.clearAllFields();
	}
	protected JABSPresentationObject createPresentationObject() {
		// The object is also kept in presentation so hasAnyMissingPrices can query it.
		presentation = new JMissingPrices();
		return presentation;
	}
	protected PersistentObject getPersistentObject() {
		return null;
	}	
	public void setParameters(Customer customer, Date referenceDate, int priceType) {
		((JMissingPrices)absPresentationObject).setParameters(customer, referenceDate, priceType); 		
	}
	
	public boolean hasAnyMissingPrices() {
		return presentation != null && ((JMissingPrices)presentation).hasAnyMissingPrices();
	}
}
