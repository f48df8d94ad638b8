/*
 * Provides a dialog that sets one sorting status on every route control chosen in a table, and
 * sends that status to the billing manager when the user confirms. fillRouteInformation fills the
 * route field and preselects the radio button from the first route's current sorting status.
 * actionOk collects the route IDs, sends them with the chosen value, and then reloads the table
 * panel and selects the row that was selected before. The option values 0, 1 and 2 from
 * ActionRBBtnGroup are the same numbers fillRouteInformation compares against getSortingStatus.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class MarkReadyForTransferToMetricForm extends ABSSelectionDialog {

	/**
	 * The constructor loads the bundle only when initializeMainPanel has not already set it, so
	 * the title can always be read from it.
	 */
	ABSResourceBundle res; 
	
	private JLabel lblSelectedRoutes;
	private JABSRedisplayField txtSelectedRoutes;

	private JLabel lblAction;
	private ABSRBBtnGroup btnGroupAction; 
	private ABSProcessListener processListener;
	/**
	 * RouteControl objects chosen in the table. This is null when the one-argument constructor is
	 * used; fillRouteInformation then shows nothing and actionOk sends no update.
	 */
	private ArrayList routes;
	private JDialog thisDialog;
	private JABSTablePanel tablePanel;

	public MarkReadyForTransferToMetricForm(Frame f) throws Exception {
		this(f, null, null, null);
	}
	
	public MarkReadyForTransferToMetricForm(Frame f, JABSTablePanel tablePanel, ArrayList routes, ABSProcessListener processListener) throws Exception {
		
		super(f);
		
		this.tablePanel = tablePanel; 
		this.routes = routes;
		this.processListener = processListener;
		
		if(res==null)
			res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		setTitle(res.getString("btnMarkReadyForTransferToMetric"));
		
		
 		// This reads txtSelectedRoutes and btnGroupAction, and only initializeMainPanel creates
 		// them, so that method must already have run.
 		fillRouteInformation();
		
		thisDialog = this;
		
	}


	/**
	 * With several routes the field shows a generic text and all buttons stay enabled, so one
	 * status can be picked for all of them. With one route the field shows its number and
	 * description and the buttons are locked. Both branches preselect the button matching the
	 * first route's sorting status.
	 */
	public void fillRouteInformation(){
		
		if(routes==null || routes.size()==0)
			return;
		if(routes.size()>1){
			txtSelectedRoutes.setText(res.getString("txtSelectedRoutes_Text"));
			
			RouteControl rc = (RouteControl)routes.get(0);
			//mark same radio button same as the one selected in the main window
			switch(rc.getSortingStatus()) {
				case 0: 
					btnGroupAction.getRBButton(0).setSelected(true);
					break;
				case 1: 
					btnGroupAction.getRBButton(1).setSelected(true);
					break;
				case 2: 
					btnGroupAction.getRBButton(2).setSelected(true);
					break;
			}
		}
		else {
			RouteControl rc = (RouteControl)routes.get(0);
			txtSelectedRoutes.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
			
			// Disabling all three buttons means a single route can only be confirmed with its
			// current status, so actionOk sends that same value back.
			btnGroupAction.getRBButton(0).setEnabled(false);
			btnGroupAction.getRBButton(1).setEnabled(false);
			btnGroupAction.getRBButton(2).setEnabled(false);
			
			//mark same radio button same as the one selected in the main window
			switch(rc.getSortingStatus()) {
				case 0: 
					btnGroupAction.getRBButton(0).setSelected(true);
					break;
				case 1: 
					btnGroupAction.getRBButton(1).setSelected(true);
					break;
				case 2: 
					btnGroupAction.getRBButton(2).setSelected(true);
					break;
			}
		}
				
	}//fillRouteInformation
	
	
	/**
	 * The actual class implementation has to override this method and fill 
	 * the 'mainPanel' variable - the panel for the specific searching criteria components 
	 * (labels, text, combos...etc).
	 */ 
	public void initializeMainPanel() throws Exception {
		
		//resource bundle
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		
		//Selected Routes
		lblSelectedRoutes = new JLabel();
		lblSelectedRoutes.setText(res.getString("lblSelectedRoutes_Text"));
		txtSelectedRoutes = new JABSRedisplayField();
		txtSelectedRoutes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
		

		//Actions
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
		// The model's option values 0, 1 and 2 are the statuses that fillRouteInformation switches
		// on.
		btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();
		
		mainPanel = new ABSGridBagPanel();
	//Add components to panel
		
		mainPanel.addComponent(lblSelectedRoutes, 	1, 1);
		mainPanel.addComponent(txtSelectedRoutes, 	1, 2, 	2, 1);

		mainPanel.addComponent(lblAction, 	2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(0), 	2, 2, 	2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(1), 	3, 2, 	2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(2), 	4, 2,	2, 1);
		
		
	}
	
	
	public boolean actionOk(){
		try {
			if(routes != null){
				ArrayList routeControlIDs = new ArrayList();
				Iterator it = routes.iterator();
				while(it.hasNext()){
					RouteControl rc = (RouteControl) it.next();
					// Only the IDs go to the server, and every route in the list gets the one
					// selected status value.
					routeControlIDs.add(Long.valueOf(rc.getID()));
				}
				
				ProxyAppServer.getInstance().getBillingMgr().updateRouteControlSortingStatus(routeControlIDs, btnGroupAction.getSelectedValue());
				
				
			}
		}
		catch(Exception e){
			// A failed update is reported, but the code still goes on to refresh the table and
			// return true.
			ExceptionHandler.handle(e);
		}
		
		tablePanel.dialogClosed();
		
		// The row is read before populateLastSelectionCriteria reloads the table, so the same row
		// index can be selected again afterwards.
		int row = tablePanel.getTable().getSelectedRow();
		tablePanel.populateLastSelectionCriteria();
		tablePanel.getTable().setRowSelectionInterval(row, row);
		return true;
	}
	
	public void actionCancel() {
		super.actionCancel();
		// tablePanel is null when the one-argument constructor was used, so it is checked here.
		if(tablePanel != null){
			tablePanel.dialogClosed();
		}
		
	}
	//*****************************************************************************
	//ABSRBBtnGroupModel for ActionRBBtnGroup
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		
		ActionRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("lblMark_Ready_For_Transfer");
			optionValues[1] = 1;
			optionText[1] = res.getString("lblRemove_Ready_For_Transfer_Mark");
			optionValues[2] = 2;
			optionText[2] = res.getString("lblMark_Ready_For_ReTransfer");
		}
		
	}//ActionRBBtnGroup

	
}//class MarkReadyForTransferToMetricForm
