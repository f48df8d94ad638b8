/*
 * Panel that creates a JMultiReadShipment as its presentation object and keeps a reference to it,
 * so that a request to focus the first key field is forwarded to that object's focusFields.
 * enableKeyFields, firstModifiableFieldGetFocus and actionEnterPressed do nothing.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class MultireadShipmentForm extends JDataEntryPanel {
	
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadShipment_Res");

	/**
	 * Set only by createPresentationObject. It stays null until that hook has run.
	 */
	private JMultiReadShipment presentation;

	/**
	 * Constructor.
	 */
	public MultireadShipmentForm(Frame f) {
		
		super(1, f, "", 0, false);
		
	}

	/**
	 * @see obvatia.swing.JDataEntryPanel#createPresentationObject()
	 */
	protected JABSPresentationObjectGeneric createPresentationObject() {
		
		presentation = new JMultiReadShipment();
		
		return presentation;
		
	}

	/**
	 * @see obvatia.swing.JDataEntryPanel#enableKeyFields()
	 */
	public void enableKeyFields(){
		
	}

	/**
	 * @see obvatia.swing.JDataEntryPanel#firstKeyFieldGetFocus()
	 */
	public void firstKeyFieldGetFocus(){
		
		// The guard makes a focus request that comes before createPresentationObject do nothing.
		if(presentation != null)
			presentation.focusFields();
		
	}

	/**
	 * @see obvatia.swing.JDataEntryPanel#firstModifiableFieldGetFocus()
	 */
	public void firstModifiableFieldGetFocus(){
		
	}

	/**
	 * @see obvatia.swing.JDataEntryPanel#actionEnterPressed()
	 */
	protected void actionEnterPressed() {
	
	}

}
