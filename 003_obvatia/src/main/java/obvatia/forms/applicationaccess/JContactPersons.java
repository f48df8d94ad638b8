/*
 * Panel that lists a customer's contact persons through a ContactPersonTable. mapObjectToScreen
 * hands the displayed Customer to the table, and mapScreenToObject copies nothing back.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.ContactPersonTable;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

public class JContactPersons extends JABSPresentationObject{
	
	ContactPersonTable personsTable;
	
	protected void mapObjectToScreen( PersistentObject po )
	{
		// The current object must be a Customer, otherwise this cast fails.
		Customer cust = (Customer) po;
		personsTable.setCustomer(cust);
	}

	protected void mapScreenToObject( PersistentObject po )
	{}
	
	protected void jbInit()
	{
		// The table receives the parent frame and this panel, with a preferred size of 500 by 200.
		personsTable = new ContactPersonTable(getParentFrame(), this);
		personsTable.setPreferredSize(new Dimension(500, 200));
		
		ABSGridBagPanel gridBagPanel  = new ABSGridBagPanel();
		gridBagPanel.addFilledComponent(personsTable, 1, 1, 4, 3, GridBagConstraints.BOTH);
		
		//set layout
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
