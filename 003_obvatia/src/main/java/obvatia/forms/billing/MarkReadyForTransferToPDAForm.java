/*
 * Shows a dialog for the routes selected in a route status table that offers three actions: mark
 * them ready for transfer, remove that mark, or mark them ready for retransfer. The constructor
 * and initializeMainPanel read server settings and modules into fields, and ActionChangeListener
 * keeps three boolean flags matching the selected radio option. actionOk first asks the billing
 * manager whether any routes are unlinked and may ask the user to confirm. It then uses the flags
 * to pick one path. Marking is passed to MarkReadyForTransferToPDAManager with the settings read
 * earlier, while the two other paths check each route's PocketPC status here and call
 * updateRoutesReadyForMarkedTransfer directly. Every path that completes ends by refreshing the
 * table.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog for marking the selected routes in the PDA
 */

public class MarkReadyForTransferToPDAForm extends ABSSelectionDialog {

	transient private ABSResourceBundle res; 
	
	private JLabel lblSelectedRoutes;
	private JABSRedisplayField txtSelectedRoutes;

	private JLabel lblAction;
	
	private ABSRBBtnGroup btnGroupAction; 
	private ABSProcessListener processListener;
	private ArrayList routes;
	private JDialog thisDialog;
	/**
	 * The listener is created in initializeMainPanel and sets the three flags below. Exactly one
	 * of them is true after each option change.
	 */
	transient ActionChangeListener propertyChangeListener;
	
	private boolean isMarkedReadyForTransfer = false;
	private boolean isRemovedMarkTransfer = false;
	private boolean isMarkReadyForReTransfer = false;
	private JABSTablePanel tablePanel;
	
	private boolean settlementActive;
	/**
	 * Read in the constructor without a try block, so a failure here is thrown out of the
	 * constructor, unlike the flags read after it.
	 */
	private int deleteNotVisitedStops;          // setting for deleting not visited stops
	private boolean hasOMDInterface;
	private boolean packingNoteObligated;
	//together decide whether accountability information is filled before marking
	private boolean hasROUTEASSISTANTGARMENT;
	private boolean ssPDAGARMENTORDER;
	private boolean ssRASHOWACCOUNTABILITY;
	
	
	public MarkReadyForTransferToPDAForm(Frame f) throws Exception {
		this(f, null, null, null);
	}
	
	public MarkReadyForTransferToPDAForm(Frame f, JABSTablePanel tablePanel, ArrayList routes, ABSProcessListener processListener) throws Exception {
		
		super(f, false, true, "");
		
		this.tablePanel = tablePanel; 
		this.routes = routes;
		this.processListener = processListener;
		
		if(res==null)
			res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		setTitle(res.getString("lblMark_Ready_For_Transfer"));
		
		
 		fillRouteInformation();
		
		thisDialog = this;
		
		
 		// Each setting read after this one falls back to false if the read fails, and the error is
 		// reported.
 		deleteNotVisitedStops = ProxyAppServer.getInstance().
													getIntegerSettingValue("DELETENOTVISITEDSTOPS");
 		try{
 			hasOMDInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "OMDINTERFACE");
 		}
 		catch(Exception ex){
 			hasOMDInterface = false;
 			ExceptionHandler.handle(ex);
 		}		
		
 		try{
 			packingNoteObligated = ProxyAppServer.getInstance().
															getBooleanSettingValue("PACKINGNOTEOBLIGATED");
 		}
 		catch(Exception ex) {
 			packingNoteObligated = false;
 			ExceptionHandler.handle(ex);
 		}
		
 		try{
 			hasROUTEASSISTANTGARMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTGARMENT");
 		}
 		catch(Exception ex){
 			hasROUTEASSISTANTGARMENT = false;
 			ExceptionHandler.handle(ex);
 		}	
 		
 		try {
			ssPDAGARMENTORDER = ProxyAppServer.getInstance().
				getBooleanSettingValue("PDAGARMENTORDER");
		}
		catch(Exception ex){
			ssPDAGARMENTORDER = false;
			ExceptionHandler.handle(ex);
		}
 		
 		
		try {
			ssRASHOWACCOUNTABILITY = ProxyAppServer.getInstance().
				getBooleanSettingValue("RASHOWACCOUNTABILITY");
		}
		catch(Exception ex){
			ssRASHOWACCOUNTABILITY = false;
			ExceptionHandler.handle(ex);
		}
 		
	}

	/**
	 * Unlike the metric dialog, this one does not preselect a button from the routes.
	 */
	public void fillRouteInformation(){
		if(routes==null || routes.size()==0)
			return;
		if(routes.size()>1){
			txtSelectedRoutes.setText(res.getString("txtSelectedRoutes_Text"));
		}
		else {
			RouteControl rc = (RouteControl)routes.get(0);
			try {
				// For a single route the control is loaded again by ID so the shown number and
				// description come from the server. If the load fails, the object passed in is
				// kept.
				rc = (RouteControl) ProxyAppServer.getInstance().
										 getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			txtSelectedRoutes.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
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
		
		// If the read fails, the error is only logged and settlementActive keeps its default of
		// false, so the settlement checks in the manager are skipped.
		try {
			settlementActive = ProxyAppServer.getInstance().
				 				getBooleanSettingValue("SETTLEMENTACTIVE");
		}
		catch(Exception ex){
			ExceptionHandler.handleWithLogOnly(ex,"SETTLEMENTACTIVE");
		}
		
		//Selected Routes
		lblSelectedRoutes = new JLabel();
		lblSelectedRoutes.setText(res.getString("lblSelectedRoutes_Text"));
		txtSelectedRoutes = new JABSRedisplayField();
		txtSelectedRoutes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
		//Actions
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
		// The model numbers its options 1, 2 and 3, and the buttons below are fetched with those
		// same numbers.
		btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();
		//By default action is Mark ready for transfer
		btnGroupAction.getRBButton(1).setSelected(true);
		// The listener is attached only after the default button is selected, so the flag for that
		// default is set here by hand.
		isMarkedReadyForTransfer = true;
		propertyChangeListener = new ActionChangeListener();
		btnGroupAction.addPropertyChangeListener(propertyChangeListener);		
		
		mainPanel = new ABSGridBagPanel();
	//Add components to panel
		
		mainPanel.addComponent(lblSelectedRoutes, 	1, 1);
		mainPanel.addComponent(txtSelectedRoutes, 	1, 2, 	2, 1);

		mainPanel.addComponent(lblAction, 	2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(1), 	2, 2, 	2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(2), 	3, 2, 	2, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(3), 	4, 2,	2, 1);

		
	}	
	
	
	public boolean actionOk(){
		try {
			/*
			 * Ako postoji bilo kakav nedodeljen zapis oko stopu zaustaviti marking
			 */
			boolean unLinkedRoutes = ProxyAppServer.getInstance().getBillingMgr().areRoutesUnlinked(routes);
			// The warning is skipped when button 2 is selected; 2 is the value the model gives the
			// remove-mark option. Only an explicit NO closes the dialog. YES or closing the prompt
			// lets marking go on.
			if(unLinkedRoutes && !btnGroupAction.getRBButton(2).isSelected()){
				int result = JOptionPane.showConfirmDialog(this,
						res.getString("msgUnlinkedRoutes"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
				if(result==JOptionPane.NO_OPTION){
					dispose();
					return false;
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		if (isMarkedReadyForTransfer) {
			boolean showAccountabilityInfo = hasROUTEASSISTANTGARMENT &&
																				 ssPDAGARMENTORDER &&
																				 ssRASHOWACCOUNTABILITY;
			// Whatever the manager returns, including false after showing its own error, this
			// method goes on to close and refresh the table and returns true.
			MarkReadyForTransferToPDAManager.markReadyForTransferToPDA(ProxyAppServer.getInstance(), true, routes, res, this, settlementActive, deleteNotVisitedStops, btnGroupAction.getSelectedValue(), hasOMDInterface, packingNoteObligated, showAccountabilityInfo);
		}else if(isRemovedMarkTransfer) {
			//brisemo bilo koje vec markirane rute za transfer -> postaju not marked
			//the mark can only be removed while every route's PocketPC status is 0 or 3
			Iterator it = routes.iterator();
			// One route in a disallowed status stops the whole update, so no route is changed.
			while(it.hasNext()) {
				RouteControl rc = (RouteControl)it.next();
				if (rc.getPocketPCStatus() != 0 &&
						rc.getPocketPCStatus() != 3) {
					JOptionPane.showMessageDialog(this, res.getString("msgNot_Remove_Ready_For_TransferMark"), res.getString("msgError"),
							  JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
				
			try {
				// Unlike retransfer, this path sends every selected route, including routes
				// without a driver or mobile device.
				ProxyAppServer.getInstance().getBillingMgr().updateRoutesReadyForMarkedTransfer(routes, btnGroupAction.getSelectedValue(), packingNoteObligated);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(isMarkReadyForReTransfer) {
			//retransfer is refused for routes with PocketPC status 0, 3 or 2
			Iterator it = routes.iterator();
			while(it.hasNext()) {
				RouteControl rc = (RouteControl)it.next();
				// Example: a list whose statuses are 1 and 2 passes the first test for both
				// routes, then stops at the second route with msgNot_Ready_For_ReTransfer1.
				if (rc.getPocketPCStatus() == 0 ||
						rc.getPocketPCStatus() == 3 )
				{
					JOptionPane.showMessageDialog(this, res.getString("msgNot_Ready_For_ReTransfer"), res.getString("msgError"),
							  JOptionPane.ERROR_MESSAGE);
					return false;
				}else {
					if(rc.getPocketPCStatus()==2) {
						JOptionPane.showMessageDialog(this, res.getString("msgNot_Ready_For_ReTransfer1"), res.getString("msgError"),
								  JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			
			//prava update list filtrirana sa uslovom driver i mobileDevice not empty
			ArrayList routesForMarking = new ArrayList();
			it = routes.iterator();
			while(it.hasNext()) {
				RouteControl rc = (RouteControl)it.next();
				if(rc != null && rc.getDriver()!=null && rc.getDriver().getMobileDevice() != null) {
					routesForMarking.add(rc);
				}
			}
			try {
				// Update errors are only printed; the dialog still closes and refreshes.
				ProxyAppServer.getInstance().getBillingMgr().updateRoutesReadyForMarkedTransfer(routesForMarking, btnGroupAction.getSelectedValue(), packingNoteObligated);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// tablePanel must be a RouteStatusControlTable here, or the cast below throws
		// ClassCastException.
		tablePanel.dialogClosed();
		
		//refreshAll() je validan za Form-u MarkReadyForTransferToPDA
		((RouteStatusControlTable)tablePanel).refreshAll();		
		return true;
	}
	
	public void actionCancel() {
		super.actionCancel();
		if(tablePanel != null){
			// Guards the null table panel left by the one-argument constructor.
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
			
			// These values 1 to 3 are what getSelectedValue returns. They are the cases
			// ActionChangeListener switches on and the value passed on to
			// updateRoutesReadyForMarkedTransfer.
			optionValues[0] = 1;
			optionText[0] = res.getString("lblMark_Ready_For_Transfer");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblRemove_Ready_For_Transfer_Mark");
			optionValues[2] = 3;
			optionText[2] = res.getString("lblMark_Ready_For_ReTransfer");
		}
		
	}//ActionRBBtnGroup
	
	
	/**
	 * Reacts only to property changes fired by btnGroupAction. A selected value outside 1 to 3
	 * leaves all three flags as they were.
	 */
	private class ActionChangeListener implements PropertyChangeListener 
	{
	    public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupAction) {
		          //keep the action flags in sync with the selected option
				  switch (btnGroupAction.getSelectedValue()) {
			  	  case 1: 
			  		  isMarkedReadyForTransfer = true;
			  		  isRemovedMarkTransfer = false;
			  		  isMarkReadyForReTransfer = false;
			  		  break;
				  case 2: 
					  isRemovedMarkTransfer = true;
					  isMarkedReadyForTransfer = false;
					  isMarkReadyForReTransfer = false;
					  break;
			  	  case 3: 
			  		  isMarkReadyForReTransfer = true;
			  		  isMarkedReadyForTransfer = false;
			  		  isRemovedMarkTransfer = false;
			  		  break;
		          }	        	          
            	
            }

	    }
	}
	
}//class MarkReadyForTransferToPDAForm
