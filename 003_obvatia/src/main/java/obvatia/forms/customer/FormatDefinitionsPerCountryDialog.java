/*
 * Opens a dialog that wraps FormatDefinitionsPerCountryTable to show a country's format
 * definitions in a 500 by 300 area. The dialog builds and shows itself in its constructor. Every
 * time the window is activated, it recomputes the table's access level from the parent data entry
 * form, so edit rights follow that form's current mode. Closing the dialog is allowed only when
 * the table agrees to close its entry dialog.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Country;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

public class FormatDefinitionsPerCountryDialog extends ABSSimpleDialog {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");
	FormatDefinitionsPerCountryTable formatDefinitionsPerCountryTable;
	/**
	 * Also used in processWindowEvent. When it is null, the table is always held at access level
	 * 1.
	 */
	JABSPresentationObject parentDataEntryForm; // to flag read-only mode
	Country country;;
	
	public FormatDefinitionsPerCountryDialog()
	{
		this(MainFrame.getInstance(),null, null);
	}

	public FormatDefinitionsPerCountryDialog(Frame frame, Country country, JABSPresentationObject parentDataEntryForm) 
	{
		super(frame);
		// Both fields are assigned before jbInit because jbInit passes them on to the table.
		this.country = country;
		this.parentDataEntryForm = parentDataEntryForm;
		try	{
			jbInit();
			// Mode 3 on the parent pins the table to access level 1, the same rule that
			// processWindowEvent applies on each activation.
			if(parentDataEntryForm !=null && parentDataEntryForm.getMode() == 3)
				formatDefinitionsPerCountryTable.setAccessLevel(1);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The dialog is packed before centering so that centerDialog works from the final size.
		// The constructor then blocks or returns according to setVisible.
		pack();
		centerDialog();
		setVisible(true);
	}

	public void jbInit() throws Exception 
	{
		super.jbInit();
		setTitleDialog(res.getString("formatDefinitionsPerCountryTitle"));
		
	    ABSGridBagPanel northPanel = new ABSGridBagPanel();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(northPanel,BorderLayout.NORTH);
  
 		formatDefinitionsPerCountryTable = new FormatDefinitionsPerCountryTable((Frame)getParent(), parentDataEntryForm);
		// The table is populated before it has a country. Its getCollection then clears the rows.
		// setCountry on the next line fills the rows again when the country is not null.
		formatDefinitionsPerCountryTable.populate();
		formatDefinitionsPerCountryTable.setCountry(country);
		formatDefinitionsPerCountryTable.setPreferredSize(new Dimension(500,300));
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(panel, BorderLayout.NORTH);
		panel2.add(formatDefinitionsPerCountryTable,BorderLayout.CENTER);	
		getContentPane().add(panel2,BorderLayout.CENTER);
	}

	public void setCountry(Country country)
	{
		this.country = country;
		formatDefinitionsPerCountryTable.setCountry(country);
	}

	public boolean actionsBeforeClosing()
	{
		// Returning false keeps the dialog open, so an unfinished edit in the table can block
		// closing.
		return formatDefinitionsPerCountryTable.actionCloseDataEntryDialog();
		
	}
	public void repopulateTable()
	{
		formatDefinitionsPerCountryTable.populate();
	}
	
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID()==WindowEvent.WINDOW_ACTIVATED){
			// The else branch covers both a missing parent and a parent in mode 3. In both cases
			// the table drops to access level 1.
			if (parentDataEntryForm!=null && parentDataEntryForm.getMode()!=3){
				formatDefinitionsPerCountryTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
				formatDefinitionsPerCountryTable.refreshToolbar();
				formatDefinitionsPerCountryTable.requestFocus();
			}
			else {
				formatDefinitionsPerCountryTable.setAccessLevel(1);
				formatDefinitionsPerCountryTable.refreshToolbar();
			}
		}

		// The superclass handler is called last so that normal window processing, including
		// closing, still happens after the access level is updated.
		super.processWindowEvent(e);
	}
}
