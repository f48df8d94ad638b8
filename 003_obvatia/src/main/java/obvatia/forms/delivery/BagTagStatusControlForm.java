/*
 * Hosts a JBagTagStatusControl in a data entry panel and passes it the route, driving date,
 * customer and flags given at construction. The one-argument constructor uses access 0, no route
 * context and routeFor -1. The presentation is kept in a field so enableKeyFields can fill its
 * defaults once it exists, while the focus and Enter hooks do nothing.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;
import java.sql.Date;

public class BagTagStatusControlForm
	extends JDataEntryPanel
{
	
	// --------------- ATTRIBUTES --------------- //
	
	private JBagTagStatusControl presentation;
	
	private boolean calledFromRSC;
	private Route route;
	private Customer customer;
	private Date drivingDate;
	private int routeFor;
	
	
	// -------------- CONSTRUCTOR -------------- //
	
	// costruttore
	public BagTagStatusControlForm(Frame f)
	{
		this(0, f, false, null, null, null, -1);
	}
	
	// costruttore
	public BagTagStatusControlForm(int accessType, Frame f, boolean calledFromRSC,
			Route route, Date drivingDate, Customer customer, int routeFor)
	{
		super(accessType, f, "" , false);
		this.calledFromRSC = calledFromRSC;
		this.route = route;
		this.drivingDate = drivingDate;
		this.customer = customer;
		this.routeFor = routeFor;
	}	 
	
	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JBagTagStatusControl(calledFromRSC, this.route, this.drivingDate, this.customer, this.routeFor);
		// Linking back gives the presentation this panel as its parent presentation object.
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	@Override
	public void enableKeyFields()
	{
		if (presentation != null)
		{
			// Skipped until createPresentationObject has run and stored the presentation.
			presentation.fillDefaultValues();
		}	
	}

	@Override
	public void firstKeyFieldGetFocus()
	{
		// These empty overrides replace the inherited behaviour, so no field is focused on these
		// calls and pressing Enter triggers nothing.
		;
	}

	@Override
	public void firstModifiableFieldGetFocus()
	{
		;
	}

	@Override
	protected void actionEnterPressed()
	{
		;
	}
	
}
