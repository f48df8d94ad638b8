/*
 * Shows a route control's route, driving date and stops, with an embedded stops table. jbInit
 * calls initialize to build the labelled fields, places them in one grid row above the table, and
 * creates the table as an anonymous StopsTable that can refuse or confirm adding a stop based on
 * the route control's status values. mapObjectToScreen fills the fields, first reloading the
 * RouteControl through the billing manager if it arrives with neither form of route set, and then
 * asks the table to populate. actionDestroy releases the table before the inherited cleanup.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JRouteStops extends JABSPresentationObject 
{

	ABSResourceBundle res;
	
	protected JLabel lblRoute;
	protected JABSRedisplayField txtRoute;

	protected JLabel lblDate;
	protected JABSRedisplayField txtDate;
	protected JABSRedisplayDate txtRedisplayDate;
	
	protected StopsTable stopsTable;

	/**
	 * create, store, remove and mapScreenToObject are empty and load returns null, so this form
	 * never writes a RouteControl back; it only shows what mapObjectToScreen receives.
	 */
	@Override
	public void create() throws Exception {}

	@Override
	public PersistentObject load(long oID) throws Exception 
	{
		return null;
	}

	@Override
	public void remove() throws Exception 
	{
	}

	@Override
	public void store() throws Exception {}

	@Override
	protected void mapScreenToObject(PersistentObject po) {}
	
	@Override
	protected void mapObjectToScreen(PersistentObject po) 
	{
		RouteControl routeControl = (RouteControl)po;
		
		// Neither the route nor its DTO form is present, so the object is fetched again by its ID.
		// On failure the error is only logged, the unloaded object is kept, and txtRoute is left
		// unchanged.
		if(routeControl.getRoute() == null && routeControl.getDTORoute() == null)
		{
			try 
			{
				routeControl = (RouteControl)ProxyAppServer.getInstance().getBillingMgr().genericLoad(routeControl.getID(), RouteControl.class);
			}
			catch (Exception ex) 
			{ 
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
		}
		
		if(routeControl.getRoute() != null)
			txtRoute.setText(String.valueOf(routeControl.getRoute().getRouteNumber()), routeControl.getRoute().getDescription());
		
		// This is checked after the route, so when both are present the DTO route's number and
		// description are the ones left in the field.
		if(routeControl.getDTORoute() != null)
			txtRoute.setText(String.valueOf(routeControl.getDTORoute().getRouteNumber()), routeControl.getDTORoute().getDescription());
		
		if(txtDate != null && routeControl.getDrivingDate() != null)
			txtDate.setText(DateFormat.getDateInstance().format(routeControl.getDrivingDate()));
		
		// Unlike txtDate, this has no null check, so a missing driving date is passed straight to
		// the redisplay date.
		txtRedisplayDate.setDate(routeControl.getDrivingDate());

		stopsTable.populate();
	}

	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute_Text1"));
		
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRoute.setLabelFor(txtRoute);
		
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text1"));
		
		txtDate = new JABSRedisplayField();
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDate.setLabelFor(txtDate);
		
		txtRedisplayDate = new JABSRedisplayDate(0);
	}
	
	@Override
	protected void jbInit()
	{
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblRoute, 1, 1);
		gridBagPanel.addComponent(txtRoute, 1, 2);
		gridBagPanel.addComponent(lblDate, 1, 3);
		gridBagPanel.addComponent(txtDate, 1, 4);
		gridBagPanel.addComponent(txtRedisplayDate, 1, 5);
		
		// The table is created here rather than in initialize because it overrides
		// actionsBeforeAdd, which casts getParentObject() to RouteControl to read the status
		// values.
		stopsTable = new StopsTable(this)
		{
			@Override
			protected boolean actionsBeforeAdd() throws Exception
			{
				// The method returns true unless the restriction setting is 1. The hard block is
				// tested first: with PocketPC status 2 and packing status 0, the error dialog
				// shows and no confirmation is offered, even though packing status alone would
				// have asked.
				if(routeStatusRestrictionsSetting == 1)
				{
					RouteControl rc = (RouteControl)getParentObject();
					
					if(rc.getPocketPCStatus() == 2 || 
							rc.getSoilcountstatus() == 3)
					{ 
						JOptionPane.showMessageDialog(this, 
							res.getString("msg_No_more_route_stops_can_be_added"), 
							res.getString("msgError"), 
							JOptionPane.ERROR_MESSAGE);
						return false;
					}
					else if(rc.getPocketPCStatus() == 1 ||
							rc.getPocketPCStatus() == 3 ||
							rc.getPackingstatus() != 1 ||
							rc.getSoilcountstatus() == 2)
					{
						// Only an explicit Yes lets the add go on; No or closing the dialog
						// blocks it.
						int option = JOptionPane.showConfirmDialog(this, 
								res.getString("msg_Route_already_in_progress"), 
								res.getString("msgWarning"), 
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						
						//If answer is not YES
						if(option != JOptionPane.YES_OPTION)
							return false;
					}
				}
				
				return true;
			}			
		};
		stopsTable.setPreferredSize(new Dimension(300, 200));
		
		setLayout(new BorderLayout());
		
		JPanel panel = new JPanel(new BorderLayout());		
		panel.add(gridBagPanel, BorderLayout.WEST);
		
		add(panel, BorderLayout.NORTH);
		add(stopsTable, BorderLayout.CENTER);
	}
	
	@Override
	public void actionDestroy()
	{
		// The table is destroyed first and the field cleared, so a second call skips it before the
		// inherited cleanup runs.
		if(stopsTable != null)
		{
			stopsTable.actionDestroy();
			stopsTable = null;
		}
		
		super.actionDestroy();
	}
}
