/*
 * Data entry panel for the states of a country. Selecting a country in the presentation's
 * cmbCountry loads that country into the JStates presentation. StatesTable calls
 * setCountrySelectionEnabled to disable this combo while its edit dialog is open and to re-enable
 * it afterwards, so the country cannot change under an open dialog.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Country;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class StateForm extends JDataEntryPanel 
{
	ABSResourceBundle res=ABSResourceBundle.getBundle("States_Res");
	JStates presentation;

	public StateForm( Frame f)
	{
	    this(0, f);
	}
	
	public StateForm( int accessType, Frame f)
	{
		super(accessType, f, "", false);
		setTitle(res.getString("titleStates")); 
	}
	
	protected void actionEnterPressed()
	{
		try
		{
			Country po = (Country)presentation.cmbCountry.getSelectedItem();
		    // With no selection, an error message is shown. The presentation is then reset to an
		    // empty Country with defaults, and the modifying buttons are disabled.
		    if(po == null)
		    {
			    JOptionPane.showMessageDialog(this, res.getString("msgCountry_not_found"),
			    		res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			    presentation.setCurrentObject(new Country());
                presentation.fillDefaultValues();
			    disableModifyingButtons(); 
			    return;
		    }
		    presentation.setCurrentObject(po);

		    actionAfterLoad();
		}
		catch(Exception e)
		{
			// Load failures are reported with the country-does-not-exist message, and the fields
			// are reset. The modifying buttons are left as they were.
			ExceptionHandler.handle(e, res.getString("msgCountry_does_not_exist"), true);
			presentation.fillDefaultValues();
		}
	}
	
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JStates();
	    presentation.setParentPresentationObject(this);
		// Each action on the country combo, such as a new selection, triggers a load.
		presentation.cmbCountry.addActionListener(new ActionListener() {
        			public void actionPerformed(ActionEvent ae) {actionEnterPressed();}});
	    return presentation;
	}
    
    public void firstKeyFieldGetFocus()
    {
    	presentation.cmbCountry.requestFocusInWindow();
    }
    
    public void enableKeyFields()
    {
    	presentation.cmbCountry.setEnabled(true);
    }
    
    public void firstModifiableFieldGetFocus() {}
    
    public void setCountrySelectionEnabled(boolean enabled)
    {
    	// Guarded because presentation is set only once createPresentationObject has run.
    	if(presentation != null)
		{
			presentation.cmbCountry.setEnabled(enabled);
		}
    }    
}
