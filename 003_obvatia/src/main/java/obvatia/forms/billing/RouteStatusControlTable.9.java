package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.ProcessExportPDSForm;
import obvatia.forms.garment.MaintainSalesNotesForm;
import obvatia.forms.garment.MountingOrderStatusControlForm;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class RouteStatusControlTable extends JABSTablePanel implements  ABSProcessListener, ListSelectionListener {
    
	public transient ABSResourceBundle res;
	private JFrame salesNoteFrame;
	private JFrame mountingOrdersFrame;

	private MaintainSalesNotesForm salesNoteForm;
	private MountingOrderStatusControlForm mountingOrderStatusControlForm;
    
	boolean refreshAll= false;
	
	MyABSButton btnViewSalesNotes;
	MyABSButton btnViewMountingOrders;
	
	/**
	 * Opens the dialog for maintaining mounting orders.
	 */
	public void actionViewMountingOrders() {
		// Any earlier frame and form are torn down first, so at most one mounting orders window
		// exists at a time.
		if(mountingOrdersFrame != null)
			mountingOrdersFrame.dispose();
		
		if(mountingOrderStatusControlForm != null)
			mountingOrderStatusControlForm.actionDestroy();
	
		
		// Closing this frame undoes the disabling done below. It re-enables the view button, the
		// toolbar and the selection button, then disposes the frame and reloads the table so
		// changes made in the form show up.
		mountingOrdersFrame = new JFrame(res.getString("titleMaintainMountingOrders")){
			protected void processWindowEvent(WindowEvent e) {
				super.processWindowEvent(e);
	        	if(e.getID()==WindowEvent.WINDOW_CLOSING){
	        		setVisible(false);
	        		btnViewMountingOrders.setEnabled(true);
	        		toolBar.setEnableAllButtons(true);
	        		btnChooseSelection.setEnabled(true);
	        		dispose();
	        		refreshAll();
	        	}
			}
		};
		
		// These stay disabled while the frame is open. The only place that re-enables them is the
		// window-closing handler above.
		btnViewMountingOrders.setEnabled(false);
		toolBar.setEnableAllButtons(false);

		// Set the icon image
		mountingOrdersFrame.setIconImage(MainFrame.getInstance().getIconImage());

		// Add the content pane
		JPanel contentPane = (JPanel)mountingOrdersFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0,2,2,2));
		contentPane.setLayout(new BorderLayout());

		// Show the form
		mountingOrderStatusControlForm = new MountingOrderStatusControlForm(getAccessLevel(), mountingOrdersFrame);
		// Called after the form is built and before it is added and filled with the route.
		dialogOpened();
		contentPane.add(mountingOrderStatusControlForm);
		// Requires at least one selected route, since get(0) throws on an empty selection. Only
		// the first selected route is passed to the form, even when several are selected.
		mountingOrderStatusControlForm.setParamRouteControl((RouteControl) getSelectedRoutes().get(0));
		mountingOrderStatusControlForm.setAccessLevel(getAccessLevel());

		// Finish the frame
		mountingOrdersFrame.pack();
		centerFrame(mountingOrdersFrame);
		mountingOrdersFrame.setVisible(true);
       	// Focus goes to the form's table only after the frame is visible. The form may have no
       	// table, hence the null check.
       	JABSTablePanel table = mountingOrderStatusControlForm.getTableToExport();
		if(table != null){
			table.getTable().requestFocus();
		}
	}	
	
	/**
	 * Opens the dialog for maintaining sales notes.
	 */
	public void actionViewSalesNotes() {
		// Tears down any previous sales notes window so only one is open at a time.
		if(salesNoteFrame != null)
			salesNoteFrame.dispose();
		
		if(salesNoteForm != null)
			salesNoteForm.actionDestroy();
		
		// Closing restores the buttons disabled below and refreshes the table, mirroring the
		// mounting orders frame.
		salesNoteFrame = new JFrame(res.getString("titleMaintainSalesNotes")){
			protected void processWindowEvent(WindowEvent e) {
				super.processWindowEvent(e);
	        	if(e.getID()==WindowEvent.WINDOW_CLOSING){
	        		setVisible(false);
	        		btnViewSalesNotes.setEnabled(true);
	        		toolBar.setEnableAllButtons(true);
	        		btnChooseSelection.setEnabled(true);
	        		dispose();
	        		refreshAll();
	        	}
			}
		};
		
		btnViewSalesNotes.setEnabled(false);
		toolBar.setEnableAllButtons(false);

		// Set the icon image
		salesNoteFrame.setIconImage(MainFrame.getInstance().getIconImage());

		// Add the content pane
		JPanel contentPane = (JPanel)salesNoteFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0,2,2,2));
		contentPane.setLayout(new BorderLayout());

		// Show the form
		salesNoteForm = new MaintainSalesNotesForm(getAccessLevel(), salesNoteFrame);
		dialogOpened();
		contentPane.add(salesNoteForm);
		// Same rule as the mounting orders form: at least one route must be selected, and only the
		// first one is used.
		salesNoteForm.setParamRouteControl((RouteControl) getSelectedRoutes().get(0));
		salesNoteForm.setAccessLevel(getAccessLevel());

		// Finish the frame
		salesNoteFrame.pack();
		centerFrame(salesNoteFrame);
		salesNoteFrame.setVisible(true);
	}	

	/**
	 * Centers the frame on the primary screen. A frame larger than the screen is treated as
	 * screen-sized, so its corner lands at 0 instead of a negative offset. Example: a 1920x1080
	 * screen and an 800x600 frame give location (560, 240).
	 */
	private void centerFrame(Frame f) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = f.getSize();
		if(frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if(frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		f.setLocation((screenSize.width - frameSize.width)/2,(screenSize.height - frameSize.height)/2);
	}

	/**
	 * Checks if route control selected for summary settlement.
	 */
	public boolean areRowsSelectedForSummarySettlement(ArrayList selectedRows) {
		RouteControl rc;
		for(Iterator it=selectedRows.iterator();it.hasNext();) {
			rc = (RouteControl)it.next();
			// Only routes whose settlement status equals 3 qualify. One such route among the
			// selected rows is enough to return true. An empty list returns false.
			if (rc.getSettlementstatus()==3)
				return true;
		}
		return false;
	}
	
	
	/**
	 * Prints summary settlement for route control.
	 */
	public void actionSummarySettlement() {
		try{
	        ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
	        Language language=null;
	        // The report language is the user's current language when it translates descriptions,
	        // otherwise the language of the current plant.
	        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        	language=ABSSettings.getCurrentLanguage();
	        } else {
	        	language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	        }
	        // Reloads the language by ID from the server before its code is read for the report
	        // parameter.
	        language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	      	ReportEngineNew ren=new ReportEngineNew("SummaryOfSettlementSheets.rpt");
	      	ArrayList parameters = new ArrayList();
	      	ReportParam rp=null;
	      	boolean atLeastOne=false;
	        for(Iterator it=getSelectedRoutes().iterator();it.hasNext();) {
	        	RouteControl rc=(RouteControl)it.next();
	        	// Routes with any other settlement status are silently left out of the summary.
	        	if (rc.getSettlementstatus()==3) {
	        		rp=new ReportParam(rc.getID());
	        		parameters.add(rp);
		        	atLeastOne=true;
	        	}
	        }

	        // With no qualifying route, nothing is printed and no message is shown.
	        if (atLeastOne) {
		        // The route IDs are stored on the server as one report run. The report receives
		        // only the run ID and reads the routes from it.
		        long reportRunID=ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				PrintingEngineManager.getInstance().printPreview(ren);
	        }
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("Error"));
		}
	}

	private void actionSetAllDeiveryNotesToSigned(boolean signed) {
		// Anything other than an explicit Yes, including closing the dialog, cancels without
		// changes.
		if (JOptionPane.showConfirmDialog(this,
				res.getString("msgAllDNConnectedWillBeSetTo")+" "+(signed?res.getString("msgSigned"):res.getString("msgNotSigned"))+res.getString("msgAreYouSure"),
				res.getString("Warning"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
		RouteControl rc;
    	try {
			// Only the first selected route is updated, and failures are reported without a dialog
			// title.
			rc=(RouteControl)getSelectedRoutes().get(0);
			ProxyAppServer.getInstance().getDeliveryMgr().setPackingNotesForRouteToSigned(rc.getID(),signed);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
    /**
     * Reprint mats scan list.
     */
    public void actionReprintMatScanlist() {
		try{
	        ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
	        Language language=null;
	        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        	language=ABSSettings.getCurrentLanguage();
	        } else {
	        	language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	        }
	        language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	      	ReportEngineNew ren=new ReportEngineNew("MatsScan.rpt");
	      	ArrayList parameters = new ArrayList();
	      	ReportParam rp=null;
	      	boolean atLeastOne=false;
	      	ArrayList routes = getSelectedRoutes();
	        // Every selected route is included here, with no status filter, so atLeastOne is false
	        // only for an empty selection.
	        for(Iterator it=routes.iterator();it.hasNext();) {
	        	RouteControl rc=(RouteControl)it.next();
	        	rp=new ReportParam(rc.getID());
	        	parameters.add(rp);
	        	atLeastOne=true;
	        }

	        if (atLeastOne) {
		        long reportRunID=ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				PrintingEngineManager.getInstance().printPreview(ren);
	        }
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("Error"));
		}
    }

    /**
     * Reprint scan per route.
     */
    public void actionReprintScanPerRoute() {
		try{
	        ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
	        Language language=null;
	        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        	language=ABSSettings.getCurrentLanguage();
	        } else {
	        	language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	        }
	        language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	      	ReportEngineNew ren=new ReportEngineNew("OutscanPerRouteCompletness.rpt");
	      	ArrayList parameters = new ArrayList();
	      	ReportParam rp=null;
	      	boolean atLeastOne=false;
	      	ArrayList routes = getSelectedRoutes();
	        // Includes all selected routes, as in the mats scan reprint.
	        for(Iterator it=routes.iterator();it.hasNext();) {
	        	RouteControl rc=(RouteControl)it.next();
	        	rp=new ReportParam(rc.getID());
	        	parameters.add(rp);
	        	atLeastOne=true;
	        }

	        if (atLeastOne) {
		        long reportRunID=ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				PrintingEngineManager.getInstance().printPreview(ren);
	        }
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("Error"));
		}
    }

	
	/**
	 * Mark the selected routes to be transfered to Metric
	 */
	private MarkReadyForTransferToMetricForm dlgMarkReadyForTransferToMetric;
	
	private void actionMarkReadyForTransferToMetric() {
		ArrayList selectedRoutes = getSelectedRoutes();
        // An empty or missing selection does nothing and shows no message.
        if (selectedRoutes==null || selectedRoutes.isEmpty()) {
            return;
        }

		try {
			// Replaces any previously opened dialog so only one is shown at a time.
			if(dlgMarkReadyForTransferToMetric != null){
				dlgMarkReadyForTransferToMetric.dispose();
			}
			dlgMarkReadyForTransferToMetric = new MarkReadyForTransferToMetricForm(getParentFrame(), this, selectedRoutes,this);
			dlgMarkReadyForTransferToMetric.setVisible(true);
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}
	}
    
	
	/**
     * Displays a dialog for exporting the customers in routes to the PDA
     */
	private ProcessExportPDSForm processExportPDSDlg;
    public void actionExportToPDA() {
        ArrayList rcList = getSelectedRoutes();

        if (rcList==null || rcList.isEmpty()) {
            return;
        }

        // The export is refused as a whole if any selected route is invalid. No partial export is
        // made.
        if (isAnyRouteInvalid(rcList)) {
            JOptionPane.showMessageDialog(this,res.getString("msgAllRoutes1")+"\n"+res.getString("msgAllRoutes2"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }

    	try {
			if(processExportPDSDlg != null){
				processExportPDSDlg.dispose();
			}
			processExportPDSDlg = new ProcessExportPDSForm(getParentFrame(), rcList, this);
	        processExportPDSDlg.setVisible(true);
    	} catch(Exception e) {
    		ExceptionHandler.handle(e);
    	}
    }
    
	/**
	 * Asks what to do with a stop. The choice is read back through getOption: 0 means visit the
	 * stop, 1 means cancel it (OK button), 2 means remove it (Cancel button).
	 */
	class J3ButtonDialog extends ABSSelectionDialog {
		private JABSButton btnVisitStop;

		private JLabel lblMessage;
		private JABSCheckBox cbApply;

		private Stop stop;
		private boolean isSelected;
		private int option;

		public J3ButtonDialog(Frame f) {
			super(f, false, true, "",false);
		}
		
		/**
		 * The OK button is relabeled as cancel. It passes true to cancelOrDeleteStop, while the
		 * remove path passes false. The option is set and the dialog hidden even if the server
		 * call fails.
		 */
		public boolean actionOk() {
			//Cancel the stop
			try {
				ArrayList list = new ArrayList();
				list.add(stop);
				ProxyAppServer.getInstance().getBillingMgr().cancelOrDeleteStop(list, true);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			
			setOption(1);
			setVisible(false);
			return true;
		}
		
		/**
		 * Option 2 is set and the dialog hidden even if the server call failed.
		 */
		public void myActionCancelStop() {
			//Remove the stop
			try {
				ArrayList list = new ArrayList();
				list.add(stop);
				ProxyAppServer.getInstance().getBillingMgr().cancelOrDeleteStop(list, false);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			setOption(2);
			setVisible(false);
		}
		
		private void actionApplySelected() {
			// Records whether the user wants the same choice applied to every further stop. The
			// state is kept in a field because the checkbox is read only here.
			isSelected = cbApply.isSelected();
		}

		private void actionVisitStop() {
			setOption(0);
			setVisible(false);
		}

		public void setStop(Stop stop) {
			this.stop = stop;
			lblMessage.setText(RouteStatusControlTable.this.res.getString("wrgStop") + " " + stop.getStopNumber() + " " + RouteStatusControlTable.this.res.getString("wrgForCustomer")+ " " + stop.getCustomer().getNumber() + " " + RouteStatusControlTable.this.res.getString("wrgMessage"));
			// The title starts empty, so the title and label are set up only on the first call.
			// Later calls just update the message text without adding the label again.
			if (getTitle().isEmpty()) {
				setTitle(res1.getString("titleBringStopWithoutDelivery"));
				mainPanel.addFilledComponent(lblMessage, 1, 1, 1, 1, 2);
			}
			
		}

		ABSResourceBundle res1;
		
		@Override
		public void initializeMainPanel() {
			// This bundle is separate from the outer table's res. It supplies the dialog title and
			// button texts.
			res1 = ABSResourceBundle.getBundle("RouteStatusControl_Res");
			lblMessage = new JLabel();
			lblMessage.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Warning.gif"));
			lblMessage.setFont(lblMessage.getFont().deriveFont(Font.BOLD));

			cbApply = new JABSCheckBox();
			cbApply = new JABSCheckBox(RouteStatusControlTable.this.res.getString("txtApplayToAll"));
			cbApply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionApplySelected();
				}
			});

			// The inherited OK and Cancel buttons are repurposed as cancel-stop and remove-stop,
			// as their handlers above show.
			btnOk.setText(res1.getString("btnCancel"));
			btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
			btnOk.setToolTipText(res1.getString("btnCancel"));
			btnCancel.setText(res1.getString("btnRemove"));
			btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
			btnCancel.setToolTipText(res1.getString("btnRemove"));
			btnCancel.setPreferredSize(new Dimension(130, 35));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					myActionCancelStop();
				}
			});
			
			btnVisitStop = new JABSButton(false);
			btnVisitStop.setText(res1.getString("btnVisitStop"));
			btnVisitStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
			// Index 0 puts the visit button before the inherited buttons.
			getButtonPanel().add(btnVisitStop, 0);
			btnVisitStop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
							actionVisitStop();
				}
			});

			// Pre-incremented, so the checkbox goes in row 2. That leaves row 1 free for the
			// message label added in setStop.
			int idx = 1;
			mainPanel = new ABSGridBagPanel();
			mainPanel.addFilledComponent(cbApply, ++idx, 1, 1, 1, 1);
		}
		
		public boolean isSelected() {
			return isSelected;
		}

		public void setOption(int option) {
			this.option = option;
		}

		public int getOption() {
			return option;
		}

	}
	/**
	 * Reloads all rows so newly shown columns get filled.
	 */
	public void actionsAfterShowColumns() {
		this.refreshAll();
		
	}
	

	/**
	 * Switches the toolbar and selection button together, the same pair the closing handlers
	 * re-enable.
	 */
	public void enableButtonsOnToolBar(boolean value){
		toolBar.setEnableAllButtons(value);
		btnChooseSelection.setEnabled(value);
	}
}
