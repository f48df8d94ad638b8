/*
 * Shows bag tag status control data in a dialog whose toolbar offers only an exit button. The
 * second constructor stores the route, driving date, customer and flags after the first
 * constructor has built the dialog. createPresentationObject builds a JBagTagStatusControl from
 * the stored route, date and customer, and that presentation never reports changes. Row changes
 * skip the inherited update and set the row object directly on the presentation.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class BagTagStatusControlDialog
	extends JDataEntryDialog
{
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("BagTransferStatusControl_Res");
	private boolean calledFromRSC = false;
	private Route route = null;
	private Date drivingDate = null;
	private Customer customer = null;
	private int routeFor = -1;
	
	// costruttore
	public BagTagStatusControlDialog(int accessLevel, IABSTableModel myModel) throws Exception
	{
		super(accessLevel, myModel);
		this.setTitleForm(res.getString("titleBagTagDetails"));
	}
	
	// costruttore
	public BagTagStatusControlDialog(int accessLevel, IABSTableModel myModel, boolean calledFromRSC,
			Route route, Date drivingDate, Customer customer, int routeFor) throws Exception
	{
		// The first constructor runs to completion before any context field is assigned.
		this(accessLevel, myModel);
		this.calledFromRSC = calledFromRSC;
		this.route = route;
		this.drivingDate = drivingDate;
		this.customer = customer;
		this.routeFor = routeFor;
	}	
	
	@Override
	protected void updatePresentationObject(int modelIndex) throws Exception
	{
		// Hands the model row straight to the presentation; callSuperUpdatePresentationObject
		// keeps the inherited update reachable.
		absPresentationObject.setCurrentObject((PersistentObject) tableModel.getObjectAt(modelIndex) );
	}
	
	protected void callSuperUpdatePresentationObject(int modelIndex) throws Exception
	{
		super.updatePresentationObject(modelIndex);
	}
	
        @Override
	public void refreshToolbar(int accessLevel)
	{
		// Returns early while the toolbar has not been built.
		if (toolBar == null) return;
		
		btnSave.setVisible(false);
		btnCancel.setVisible(false);
		btnExit.setVisible(true);
		
		toolBar.repaint();
	}
	
	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		// Passes true and 2 as the first and last arguments whatever calledFromRSC and routeFor
		// hold; isSomethingChanged always returning false means this presentation never reports
		// unsaved changes.
		return new JBagTagStatusControl(true, this.route, this.drivingDate, this.customer, 2){
			@Override
			public boolean isSomethingChanged()
			{
				return false;
			}
		};
	}

}
