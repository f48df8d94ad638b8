/*
 * Data-entry panel that hosts a JMaintainAccessRightsList presentation and turns off the usual
 * key-field behaviour. Pressing Enter does nothing, and the key-focus, key-enable and
 * first-modifiable-focus hooks are empty. disableAllFields also clears the presentation by mapping
 * null to the screen. The constructor that takes only a frame uses access type 0.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class MaintainAccessRightsListForm extends JDataEntryPanel {

	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("MaintainClientDeliveryNotes_Res");
	
	protected JMaintainAccessRightsList presentation;

	public MaintainAccessRightsListForm(Frame f) {
		this(0, f);
	}
	
	public MaintainAccessRightsListForm(int accessType, Frame f){
		super(accessType, f, "", false);

		setTitle(res.getString("Title"));

	}
	
	public void disableAllFields(){
		super.disableAllFields();
		// presentation stays null until createPresentationObject has run, hence the check.
		if (presentation != null) presentation.mapObjectToScreen(null);
	}
	
	protected void actionEnterPressed(){
		//do nothing
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {

		presentation = new JMaintainAccessRightsList();
		presentation.setParentPresentationObject(this);
		presentation.setAccessLevel(getAccessLevel());
		return presentation;
	}
	
	public void firstKeyFieldGetFocus() { }
	
	public void enableKeyFields() { }
	
	public void firstModifiableFieldGetFocus() { }
	
}
