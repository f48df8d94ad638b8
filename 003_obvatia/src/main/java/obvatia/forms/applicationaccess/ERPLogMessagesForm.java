/*
 * Top-level form for viewing ERP log messages. createPresentationObject builds a JERPLogMessages
 * panel and keeps it in presentation. The key-field, focus and Enter-key hooks are left empty.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ERPLogMessagesForm extends JDataEntryPanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
	private JERPLogMessages presentation;
	
	public ERPLogMessagesForm(Frame f) {
		// Delegates with access type 0.
		this(0, f);
	}

	public ERPLogMessagesForm(int accessType, Frame f)  {
		super(accessType, f, "", false);
		setTitle(res.getString("titleViewERPLogMessages"));
		
		// presentation has no field initializer, so a value assigned by createPresentationObject
		// during the superclass constructor survives. The check skips fillDefaults if that method
		// was not called.
		if(presentation != null){
			presentation.fillDefaults();
		}
		
	}
	
	@Override
	public void enableKeyFields() {
		
	}

	@Override
	public void firstKeyFieldGetFocus() {
		
	}

	@Override
	public void firstModifiableFieldGetFocus() {

	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JERPLogMessages(this);
		return presentation;
	}

	@Override
	protected void actionEnterPressed() {
		
	}
}
