/*
 * Top-level deposit packs screen: it takes its title from the DepositORPacks_Res bundle and builds
 * a JDepositORPacks presentation that is linked back to this panel and given its access level. The
 * reference is kept in a field. The key-field, focus and Enter-key hooks are deliberately empty.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class DepositORPacksForm extends JDataEntryPanel {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");
	
	private JDepositORPacks presentation;
	
	public DepositORPacksForm(Frame f){
		// The frame-only constructor delegates with access type 0.
		this(0, f);
	}
	
	public DepositORPacksForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		
		setTitle(res.getString("titleDepositORPacksForm"));
	}
	
	protected JABSPresentationObjectGeneric createPresentationObject() {
		presentation = new JDepositORPacks();
		presentation.setParentPresentationObject(this);
		presentation.setAccessLevel(getAccessLevel());

		return presentation;
	}
	
	public void enableKeyFields() {};
	public void firstKeyFieldGetFocus() {};
	public void firstModifiableFieldGetFocus() {};
	protected void actionEnterPressed() {};
}
