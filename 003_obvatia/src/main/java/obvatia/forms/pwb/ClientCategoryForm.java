/*
 * Data-entry panel that hosts a JClientCategories presentation, created in
 * createPresentationObject and kept in the presentation field. disableAllFields and
 * firstKeyFieldGetFocus both use that field, so they need the presentation to exist first. When
 * fields are disabled, the customer selector stays usable and the screen is cleared.
 */
package obvatia.forms.pwb;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * This class represents a Client category form.
 */
public class ClientCategoryForm extends JDataEntryPanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
	JClientCategories presentation;

	public ClientCategoryForm(Frame f)

	{
		// Uses access level 0.
		this(0, f);
	}

	public ClientCategoryForm(int accessType, Frame f) { 
		super(accessType, f, "", false); 
		this.setTitle(res.getString("Title")); 
	}

	@Override
	public void disableAllFields() {
		super.disableAllFields();
		presentation.srfCustomer.setEnabled(true);
		// Null clears the screen.
		presentation.mapObjectToScreen(null);
	}

	@Override
	protected void actionEnterPressed() {
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
        presentation = new JClientCategories();
		presentation.setParentPresentationObject(this);
		presentation.setAccessLevel(getAccessLevel());
		return presentation;
	}

	@Override
	public void firstKeyFieldGetFocus() {
		// In mode 1 the current customer is kept; in every other mode the default customer is
		// selected.
		if (getMode() != 1)
			presentation.srfCustomer.selectDefaultValue();
	}

	@Override
	public void enableKeyFields() 
	{
	}

	@Override
	public void firstModifiableFieldGetFocus() 
	{
	}
}
