/*
 * Swing scan panel for sending out one delivery lot. The operator either picks a delivery date,
 * lot and sequence number in the combos, or scans an item; either way the lot table is filled and
 * the customer and delivery point come from its first row. Toolbar actions open modal outscan
 * dialogs for that lot or close it. Closing starts a background thread that generates and may
 * print delivery notes and then closes the lot on the server, while this form prints strap labels
 * and resets. The scanned flag is shared by the handlers: while it is true, combo changes do not
 * re-filter the table.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.PNThread;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Lot selection sits in a grid at the top and the lot table below it. The scan callbacks inherited
 * from the base panel and the combo and date listeners all refresh the same table and fields.
 */
public class OutscanDeliveryLotForm extends JGenericScanPanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanDeliveryLotForm_Res");
    protected JLabel lblBusinessUnit;
    protected JABSRedisplayField txtBusinessUnit;
    
    protected JLabel lblPackingDepartment;
    protected JABSRedisplayField txtPlantDepartment;
    
    protected JLabel lblDeliveryDate;
    protected JABSDateField dfDeliveryDate;
    protected JLabel lblProductionDate;
    protected JABSDateField dfProductionDate;
    
    protected JABSFaddingLabel titleLotSelection;
    
    protected JLabel lblLotNumber;
    protected DeliveryLoadComboBox cmbDeliveryLoad;
    protected JLabel lblSequenceNumber;
    protected SequenceNumberComboBox cmbSequenceNumber;
    
    protected JLabel lblCustomer;
    protected JABSRedisplayField txtCustomer;
    protected JLabel lblDeliveryPoint;
    protected JABSRedisplayField txtDeliveryPoint;
    
    protected DeliveryLotTable deliveryLotTable;
    
    private JScanButton btnOutscanPersGarments;
    private JScanButton btnOutscanPoolGarments;
    private JScanButton btnCloseLot;
    
	/**
	 * True after a scan has loaded a non-empty lot. While set, sequenceNumberAction skips
	 * refreshDeliveryLots, so combo updates made from scan results do not replace the scanned
	 * lot's rows. Closing the lot and changing the delivery date reset it to false.
	 */
	private boolean scanned;
	
	/**
	 * Remembered on every date change so clearAllFields can restore the operator's last choice
	 * instead of today's date.
	 */
	private Date lastSelectedDeliveryDate;
	private Date lastSelectedProductionDate;
	
	private JGenerationProgress progressDlg;
	
	/**
	 * Holds at most one dialog; openTemporaryAssignDialog disposes the previous one before
	 * creating the next.
	 */
	private TemporaryAssignPollGarmentsDialog temporaryAssignDialog;
	private OutscanDialog outscanDialog;
	
	private ABSGridBagPanel gridBagPanel;
	
    /**
     * Initialisation must run in this order: components are created before jbInit lays them out.
     * Listeners are attached last, so setting today's dates during creation does not trigger
     * dateChangedAction. The table then gets today's delivery date as its starting filter.
     */
    public OutscanDeliveryLotForm (Frame parentFrame) throws Exception {
        super (parentFrame, 54);
        this.initialize ();
        this.initComponents ();
        this.jbInit ();
        this.initListeners ();
        
        deliveryLotTable.setDeliveryDate(ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate()));
    }
    
    /**
     * The combo handlers ignore the event's details and run on every item event the combo fires. A
     * change of lot therefore cascades into deliveryLoadAction, then sequenceNumberAction.
     */
    private void initListeners () {
        dfDeliveryDate.addDateChangeListener(
    		e -> dateChangedAction(e)
        );
        
        // A production date change only updates the remembered value; it never refreshes the lot
        // or the table.
        dfProductionDate.addDateChangeListener(
    		e -> lastSelectedProductionDate = dfProductionDate.getSQLDate()
        );
        
        cmbDeliveryLoad.addItemListener(
    		e -> deliveryLoadAction()
        );
        
        cmbSequenceNumber.addItemListener(
    		e -> sequenceNumberAction()
        );
    }
    
    private void initComponents () {
        initLotSelectionComponents ();
        initDeliveryLotContentsComponents ();
        initToolbarComponents ();
    }
    
    private void initDeliveryLotContentsComponents() {
    	deliveryLotTable = new DeliveryLotTable();
	}

	private void initLotSelectionComponents () {
        lblBusinessUnit = new JLabel (res.getString ("lblBusinessUnit"));
        txtBusinessUnit = new JABSRedisplayField ();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtBusinessUnit.setText (ABSSettings.getCurrentBusinessUnit().getCode (),
				ABSSettings.getCurrentBusinessUnit().getDescription ());
        
        lblPackingDepartment = new JLabel (res.getString ("lblPackingDepartment"));
        txtPlantDepartment = new JABSRedisplayField ();
        txtPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtPlantDepartment.setText (ABSSettings.getWorkstationSettings ().getPlantDepartment().getCode(),
        		ABSSettings.getWorkstationSettings ().getPlantDepartment().getDescription());
        lblPackingDepartment.setLabelFor (txtPlantDepartment);
        
        lblDeliveryDate = new JLabel(res.getString("lblDeliveryDate"));
        dfDeliveryDate = new JABSDateField();
        dfDeliveryDate.setName("dfDeliveryDate");
        dfDeliveryDate.setDate(new Date(System.currentTimeMillis()));
        lastSelectedDeliveryDate = dfDeliveryDate.getSQLDate();
        lblDeliveryDate.setLabelFor(dfDeliveryDate);
        
        lblProductionDate = new JLabel(res.getString("lblProductionDate"));
        dfProductionDate = new JABSDateField();
        dfProductionDate.setName("dfProductionDate");
        dfProductionDate.setDate(new Date(System.currentTimeMillis()));
        lastSelectedProductionDate = dfProductionDate.getSQLDate();
        lblProductionDate.setLabelFor(dfProductionDate);
        
        titleLotSelection = new JABSFaddingLabel ();
        titleLotSelection.setText (res.getString ("titleLotSelection"));
        
        lblLotNumber = new JLabel(res.getString("lblLotNumber"));
        cmbDeliveryLoad = DeliveryLoadComboBox.createComboBox();
        cmbDeliveryLoad.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLotNumber.setLabelFor(cmbDeliveryLoad);
        
        lblSequenceNumber = new JLabel(res.getString("lblSequenceNumber"));
        cmbSequenceNumber = SequenceNumberComboBox.createComboBox();
        cmbSequenceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSequenceNumber.setLabelFor(cmbSequenceNumber);
        
        lblCustomer = new JLabel(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        
        lblDeliveryPoint = new JLabel(res.getString("lblDeliveryPoint"));
        txtDeliveryPoint = new JABSRedisplayField();
        txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDeliveryPoint.setLabelFor(txtDeliveryPoint);
    }
    
    /**
     * lineNo moves on after the fourth column of each row. Rows run: business unit and department,
     * the two dates, the lot selection title, the inherited ID code panel, the previous scan
     * title, lot and sequence, then customer and delivery point. The grid goes NORTH and the table
     * CENTER, so the table takes all remaining height.
     */
    private void jbInit () {
    	gridBagPanel = new ABSGridBagPanel ();
        
        int lineNo = 1;
        
        gridBagPanel.addComponent (lblBusinessUnit, lineNo, 1);
        gridBagPanel.addComponent (txtBusinessUnit, lineNo, 2);
        
        gridBagPanel.addComponent (lblPackingDepartment, lineNo, 3);
        gridBagPanel.addComponent (txtPlantDepartment, lineNo++, 4);
        
        gridBagPanel.addComponent(lblDeliveryDate, lineNo, 1);
        gridBagPanel.addComponent(dfDeliveryDate, lineNo, 2);
        
        gridBagPanel.addComponent(lblProductionDate, lineNo, 3);
        gridBagPanel.addComponent(dfProductionDate, lineNo++, 4);

        gridBagPanel.addFilledComponent (titleLotSelection, lineNo ++, 1, 4, 1, 2);
        
        gridBagPanel.addFilledComponent(
    		IDCodePanel, lineNo++, 1, 4, 1, 2
    	);
        
        gridBagPanel.addFilledComponent(
    		titlePreviousScan, lineNo++, 1, 4, 1, 2
    	);
        
        gridBagPanel.addComponent(lblLotNumber, lineNo, 1);
        gridBagPanel.addComponent(cmbDeliveryLoad, lineNo, 2);
        
        gridBagPanel.addComponent(lblSequenceNumber, lineNo, 3);
        gridBagPanel.addComponent(cmbSequenceNumber, lineNo++, 4);
        
        gridBagPanel.addComponent(lblCustomer, lineNo, 1);
        gridBagPanel.addComponent(txtCustomer, lineNo, 2);
        
        gridBagPanel.addComponent(lblDeliveryPoint, lineNo, 3);
        gridBagPanel.addComponent(txtDeliveryPoint, lineNo++, 4);
        
        contentPanel.setLayout(new BorderLayout());
        
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
		tablePanel.add(deliveryLotTable, BorderLayout.CENTER);
        
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(gridBagPanel, BorderLayout.CENTER);
        
        contentPanel.add(innerPanel, BorderLayout.NORTH);
        contentPanel.add(tablePanel, BorderLayout.CENTER);
    }
    
    /**
     * Stores the scanned item's primary ID on the table, where it acts as a filter for later
     * populate calls, and shows the customer and delivery point taken straight from the scan info.
     */
    @Override
    protected void actionIDCodeScanned (UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
        deliveryLotTable.setIdCode(uniqueItemScanInfo.getPrimaryID());
        
        txtCustomer.setText(
    		String.valueOf(uniqueItemScanInfo.getCustomerNumber()), uniqueItemScanInfo.getCustomerName()
        );
        
        txtDeliveryPoint.setText(
    		uniqueItemScanInfo.getDeliveryPointCode(), uniqueItemScanInfo.getDeliveryPointDescription()
        );
    }


	/**
	 * Accepts every scanned item; no extra check is made here.
	 */
	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo)
			throws Exception {
		return true;
	}

	@Override
	protected void scanStart() {
		deliveryLotTable.clearTable();
	}

	/**
	 * After the base processing, the table is reloaded for the current delivery date. If rows come
	 * back, scanned is set before the combos are changed. setDeliveryLoad then fires
	 * deliveryLoadAction, whose sequenceNumberAction sees scanned and leaves the scanned rows in
	 * place. With no rows, scanned is cleared so manual combo selection works again.
	 */
	@Override
	public void actionsAfterProcess(boolean accept) {
		super.actionsAfterProcess(accept);
		
		deliveryLotTable.setDeliveryDate(
			ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate())
		);
		deliveryLotTable.populate();
		
		List<DeliveryLoadDetail> deliveryLots = deliveryLotTable.getTableModel().getDataArray();
		
		if (deliveryLots != null && !deliveryLots.isEmpty()) {
			scanned = true;
			
			// The first row stands for the whole lot: its delivery load supplies customer,
			// delivery point, lot and sequence number.
			DeliveryLoadDetail dld = deliveryLots.get(0);
			
			txtCustomer.setText(
				String.valueOf(dld.getDeliveryLoad().getDeliveryPoint().getCustomer().getNumber()),
				dld.getDeliveryLoad().getDeliveryPoint().getCustomer().getName()
			);
			txtDeliveryPoint.setText(
				dld.getDeliveryLoad().getDeliveryPoint().getCode(),
				dld.getDeliveryLoad().getDeliveryPoint().getDescription()
			);
			cmbDeliveryLoad.setDeliveryLoad(dld.getDeliveryLoad());
			cmbSequenceNumber.setSequenceNumber(String.valueOf(dld.getDeliveryLoad().getSequenceNumber()));
		} else {
			scanned = false;
		}
	}

	/**
	 * A loaded lot locks both combos, so the selection cannot drift from the scanned rows, and
	 * enables the toolbar actions. An empty table unlocks the combos but leaves the buttons as
	 * they were.
	 */
	@Override
	protected void scanEnd() {
		if (deliveryLotTable.getTableModel().getDataArray() != null &&
				!deliveryLotTable.getTableModel().getDataArray().isEmpty()) {
			cmbDeliveryLoad.setEnabled(false);
			cmbSequenceNumber.setEnabled(false);
			
			enableBottomButtons(true);
		} else {
			cmbDeliveryLoad.setEnabled(true);
			cmbSequenceNumber.setEnabled(true);
		}
	}
	
	/**
	 * The pool button also needs the workstation's outscan pool setting to be non-zero. For
	 * example, enabled true with that setting at 0 turns the personalized-garments and close
	 * buttons on and leaves the pool button off.
	 */
	private void enableBottomButtons (boolean enabled) {
		btnOutscanPersGarments.setEnabled(enabled);
		btnOutscanPoolGarments.setEnabled(
			enabled && ABSSettings.getWorkstationSettings ().getOutscanPoolItems() != 0
		);
		btnCloseLot.setEnabled(enabled);
	}

	private void initialize () {
        ABSSettings.getCurrentBusinessUnit();
    }
    
    
    /**
     * F6, F7 and F10 trigger the three actions. Every button starts disabled until a lot is loaded
     * through scanEnd or refreshDeliveryLots.
     */
    private void initToolbarComponents () {
    	btnOutscanPersGarments = new JScanButton (KeyEvent.VK_F6, res.getString ("btnOutscanPersGarments"),
				new OutScanPersonalizedGarmentsAction ());
    	btnOutscanPersGarments.setIcon(
			ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/outscan.gif")
		);
    	btnOutscanPersGarments.setEnabled(false);
    	addToToolBar(btnOutscanPersGarments);

    	btnOutscanPoolGarments = new JScanButton (KeyEvent.VK_F7, res.getString ("btnOutscanPoolGarments"),
				new OutScanPoolGarmentsAction ());
    	btnOutscanPoolGarments.setIcon(
			ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/outscan.gif")
		);
    	btnOutscanPoolGarments.setEnabled(false);
    	addToToolBar(btnOutscanPoolGarments);
		
		btnCloseLot = new JScanButton(KeyEvent.VK_F10, res.getString("btnCloseLot"),
				new CloseLotAction());
		btnCloseLot.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));
		btnCloseLot.setEnabled(false);
		addToToolBar(btnCloseLot);
    }
    
    private class OutScanPersonalizedGarmentsAction extends AbstractAction {
        
		@Override
		public void actionPerformed (ActionEvent e) {
			OutscanDeliveryLotForm.this.outscanPersonalizedGarments ();
		}
    }
    
    /**
     * The dialog is modal, so setVisible(true) blocks until it closes. The table is then
     * repopulated so it shows whatever the dialog changed. With an empty table, the dialog opens
     * without a delivery load ID.
     */
    private void outscanPersonalizedGarments () {
    	prepareOutscanDialog();
    	
    	if (deliveryLotTable.getTableModel ().getDataArray () != null &&
				!deliveryLotTable.getTableModel ().getDataArray ().isEmpty ()) {
			DeliveryLoadDetail dld = (DeliveryLoadDetail) deliveryLotTable.getTableModel ().getDataArray ().get (0);
			outscanDialog.setDeliveryLoadIDForOutscan(dld.getDeliveryLoad().getID());
		}
    	
    	outscanDialog.setVisible(true);
    	
    	deliveryLotTable.populate();
	}
    
    /**
     * Hides, disposes and destroys any earlier dialog, then builds a fresh modal one on the main
     * frame and centres it over this form. Each outscan therefore starts from a new dialog state.
     */
    private void prepareOutscanDialog () {
    	if (outscanDialog != null) {
    		outscanDialog.setVisible(false);
    		outscanDialog.dispose();
    		outscanDialog.actionDestroy();
    		outscanDialog = null;
    	}
    	outscanDialog = new OutscanDialog(MainFrame.getInstance());
    	outscanDialog.setLocationRelativeTo(this);
		outscanDialog.setModal(true);
	}

	private class OutScanPoolGarmentsAction extends AbstractAction {
        
        @Override
		public void actionPerformed (ActionEvent e) {
            OutscanDeliveryLotForm.this.outscanPoolGarments ();
        }
    }
    
    /**
     * Does nothing when the table is empty. Otherwise the first detail row is handed to a fresh
     * modal dialog, and the table is reloaded after the dialog closes.
     */
    private void outscanPoolGarments () {
		if (deliveryLotTable.getTableModel ().getDataArray () != null &&
				!deliveryLotTable.getTableModel ().getDataArray ().isEmpty ()) {
			DeliveryLoadDetail dld = (DeliveryLoadDetail) deliveryLotTable.getTableModel ().getDataArray ().get (0);
			openTemporaryAssignDialog(dld);

			temporaryAssignDialog.setVisible(true);

			deliveryLotTable.populate();
		}
	}
    
    private void openTemporaryAssignDialog (DeliveryLoadDetail deliveryLoadDetail) {
		if (temporaryAssignDialog != null) {
			temporaryAssignDialog.setVisible(false);
			temporaryAssignDialog.dispose();
			temporaryAssignDialog = null;
		}
		temporaryAssignDialog = new TemporaryAssignPollGarmentsDialog(
			MainFrame.getInstance(), deliveryLoadDetail
		);
		temporaryAssignDialog.setLocationRelativeTo (this);
		temporaryAssignDialog.setModal(true);
	}

    private class CloseLotAction extends AbstractAction {
        
        @Override
		public void actionPerformed (ActionEvent e) {
            OutscanDeliveryLotForm.this.closeLot ();
        }
    }
    
    /**
     * Nothing happens when the table is empty. If any row still has items to do, the operator must
     * confirm. Only an explicit No aborts, so closing the confirm dialog, which returns
     * CLOSED_OPTION, lets the close go ahead. Any exception along the way goes to
     * ExceptionHandler.
     */
    private void closeLot () {
    	try {
			if (deliveryLotTable.getTableModel ().getDataArray () != null &&
					!deliveryLotTable.getTableModel ().getDataArray ().isEmpty ()) {
				DeliveryLoadDetail dld = (DeliveryLoadDetail) deliveryLotTable.getTableModel ().getDataArray ().get (0);

				if (existsToDoLines ()) {
					int result = JOptionPane.showConfirmDialog (this,
							res.getString ("msgDetailsLinesNotComplete"), res.getString ("msgWarning"),
							JOptionPane.YES_NO_OPTION);

					if (result == JOptionPane.NO_OPTION) {
						return;
					}
				}
				
				// The thread's constructor shows the progress dialog at once. start() then runs
				// note generation and the server-side close in the background while this method
				// carries on.
				MyThread myThread = new MyThread (dld.getDeliveryLoad().getDeliveryDate (), dld.getDeliveryLoad ()
						.getID (), dld.getDeliveryLoad ().getDeliveryPoint().getCustomer().getID());
				myThread.start();
				
				// The lot ID comes from the combo's current selection, not from the table row;
				// after a scan, actionsAfterProcess has set the combo to that same load.
				printStrapLabels(((DeliveryLoad) cmbDeliveryLoad.getSelectedItem()).getID());
				
				// Resets for the next lot: the fields and table are cleared, and the lot combo is
				// reloaded for the current date. A single remaining lot is preselected, which
				// fires deliveryLoadAction and may refill the table. The buttons are turned off
				// last.
				clearFields();
		    	
		    	scanned = false;
		    	
		    	cmbDeliveryLoad.setEnabled(true);
		    	cmbDeliveryLoad.refresh(ABSUtil.fromDateToLong(
		    		new Date(dfDeliveryDate.getDate().getTime())), !scanned);
		    	
		    	if (cmbDeliveryLoad.getModel().getSize() == 1) {
		    		cmbDeliveryLoad.setSelectedIndex(0);
		    	}
		    	
		    	enableBottomButtons(false);
			}
		} catch (Exception e) {
			ExceptionHandler.handle (e);
		}
    }
    
    /**
     * The details are fetched again from the server, and the route is looked up from the first
     * detail only. An empty list makes get(0) throw; the catch block reports that through
     * ExceptionHandler. Label printing runs on its own thread.
     */
    public void printStrapLabels(long deliveryLoadID) {
		try {
			List<DeliveryLoadDetail> deliveryLoadDetails =
				ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadDetails(deliveryLoadID);
			long routeID = determineRouteID(deliveryLoadDetails.get(0).getID());
			
			new PrintStrapLabelThread(deliveryLoadDetails, routeID).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
    
    private long determineRouteID(long deliveryLoadDetailID) throws ServerArchipelException {
		return ProxyAppServer.getInstance().getScanMgr().getRouteIDForDeliveryLoadDetail(
			deliveryLoadDetailID
		);
	}

	/**
	 * Returns true at the first row whose to-do count is above zero. A null or empty table gives
	 * false.
	 */
	private boolean existsToDoLines () {
    	List<DeliveryLoadDetail> deliveryLoadDetails = deliveryLotTable.getTableModel ().getDataArray ();
		
		if (deliveryLoadDetails != null && !deliveryLoadDetails.isEmpty ()) {
			for (DeliveryLoadDetail deliveryLoadDetail : deliveryLoadDetails) {
				if (deliveryLoadDetail.getToDo () > 0) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Both combos need a selection. Otherwise the fields and table are cleared and the buttons
	 * disabled. With both set, the table is filtered by delivery date, lot code and sequence text
	 * and reloaded. A non-empty result fills customer and delivery point from the first row and
	 * enables the buttons.
	 */
	private void refreshDeliveryLots() {
    	
		if (cmbDeliveryLoad.getSelectedItem() == null || cmbSequenceNumber.getSelectedItem() == null) {
			clearFields ();
			enableBottomButtons(false);
			return;
		}
		
		deliveryLotTable.setDeliveryDate(
			ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate())
		);
		deliveryLotTable.setLotNr(((DeliveryLoad) cmbDeliveryLoad.getSelectedItem()).getCode());
		deliveryLotTable.setSequenceNr(cmbSequenceNumber.getSelectedItem().toString());
		deliveryLotTable.populate();

		if (deliveryLotTable.getTableModel ().getDataArray () != null &&
				!deliveryLotTable.getTableModel ().getDataArray ().isEmpty ()) {
			DeliveryLoadDetail dld = (DeliveryLoadDetail) deliveryLotTable.getTableModel ().getDataArray ().get (0);
			
			txtCustomer.setText(String.valueOf(
				dld.getDeliveryLoad().getDeliveryPoint().getCustomer().getNumber()),
				dld.getDeliveryLoad().getDeliveryPoint().getCustomer().getName());

			txtDeliveryPoint.setText(
				dld.getDeliveryLoad().getDeliveryPoint().getCode(),
				dld.getDeliveryLoad().getDeliveryPoint().getDescription()
			);
			
			enableBottomButtons(true);
		}
    }
	
	/**
	 * Clearing the ID code as well keeps the next populate from staying tied to a previously
	 * scanned item.
	 */
	private void clearFields() {
		txtCustomer.clearField();
    	txtDeliveryPoint.clearField();
    	deliveryLotTable.clearTable();
		deliveryLotTable.setIdCode(null);
	}
	
	/**
	 * After the base clear, business unit and plant department are refilled from the current
	 * settings. Both dates go back to the last values the operator chose rather than today.
	 */
	@Override
	protected void clearAllFields(JPanel panel){
		super.clearAllFields(panel);
		
		txtBusinessUnit.setText (ABSSettings.getCurrentBusinessUnit().getCode (),
			ABSSettings.getCurrentBusinessUnit().getDescription ())
		;
		txtPlantDepartment.setText(
				ABSSettings.getWorkstationSettings ().getPlantDepartment().getCode(),
				ABSSettings.getWorkstationSettings ().getPlantDepartment().getDescription()
			);
		
		dfDeliveryDate.setDate(lastSelectedDeliveryDate);
		dfProductionDate.setDate(lastSelectedProductionDate);
	}

	/**
	 * The event's new value is a Calendar and is turned into a SQL date. Changing the date ends
	 * any scanned state and reloads the lot combo for that date, preselecting the only lot when
	 * there is one. After clearing the fields, the table is filtered again. The remembered date is
	 * updated at the end for clearAllFields.
	 */
	private void dateChangedAction(DateChangeEvent e) {
		Date newDate = new Date(((Calendar) e.getNewValue()).getTime().getTime());
		
		setLotDeliveryDate(newDate);
		
		scanned = false;
		
		cmbDeliveryLoad.setEnabled(true);
		cmbDeliveryLoad.refresh(ABSUtil.fromDateToLong(newDate), !scanned);
		
		if (cmbDeliveryLoad.getModel().getSize() == 1) {
			cmbDeliveryLoad.setSelectedIndex(0);
		}
		
		clearFields();
		
		if (scanned) {
			deliveryLotTable.setDeliveryDate(ABSUtil.fromDateToLong(newDate));
		} else {
			refreshDeliveryLots();
		}
		
		lastSelectedDeliveryDate = dfDeliveryDate.getSQLDate();
	}

	/**
	 * A selected lot reloads the sequence combo for the current date and lot code. A lone sequence
	 * is selected and locked; several leave it open for the operator. No lot clears the sequence
	 * combo. sequenceNumberAction then runs in every case, so the table follows the new selection.
	 */
	private void deliveryLoadAction () {
		if (cmbDeliveryLoad.getSelectedItem() != null) {
    		cmbSequenceNumber.refresh(ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate()),
    				((DeliveryLoad) cmbDeliveryLoad.getSelectedItem()).getCode(), !scanned);
    		
    		if (cmbSequenceNumber.getModel().getSize() == 1) {
    			cmbSequenceNumber.setSelectedIndex(0);
    			cmbSequenceNumber.setEnabled(false);
    		} else {
    			cmbSequenceNumber.setEnabled(true);
    		}
		} else {
			cmbSequenceNumber.clearField();
		}
		
		sequenceNumberAction();
	}
	
	/**
	 * Ignored while scanned is set, so combo changes caused by scan results never replace the
	 * scanned rows.
	 */
	private void sequenceNumberAction() {
		if (!scanned) {
			refreshDeliveryLots ();
		}
	}
	
	// Generates and prints the delivery notes for the lot's scans, then closes the lot
	private class MyThread extends PNThread {
        /**
         * Shows the lot's progress dialog, which run disposes if anything fails.
         */
        private ABSResourceBundle res = ABSResourceBundle.getBundle ("OutscanDeliveryLotForm_Res");
        
        private JGenerationProgress progressDlg;
        
		private long deliveryDate;
        private long deliveryLoadID;
        
        /**
         * Each list holds exactly one entry, built in the constructor: a route control with -1 and
         * the lot's customer.
         */
        private ArrayList<RouteControl> routeControls;
        private ArrayList<CustomerLink> customersLink;

        /**
         * Sets, so a department or distribution point shared by many scans appears once, by its
         * link class's equality.
         */
        private Set<DepartmentLink> departmentsSet;
        private Set<DistributionPointLink> distributionPointSet;
        
        /**
         * Runs on the calling thread before start(). It shows the progress dialog, registers this
         * thread as its process listener and creates a callback object named after this thread's
         * hash code. A callback thread is started with the dialog and that object; run passes the
         * same object to the server.
         */
        public MyThread (long deliveryDate, long deliveryLoadID, long customerID) throws RemoteException {
            this.deliveryDate = deliveryDate;
            this.deliveryLoadID = deliveryLoadID;
            
            progressDlg = new JGenerationProgress (res.getString ("titleGenerate_Delivery"), true, true, true);
            progressDlg.setSize (600, 300);
            progressDlg.setVisible (true);
            progressDlg.addABSProcessListener (this);
            progressDlg.setCreateFinishedThread(true);
            
            routeControls = new ArrayList<>();
            routeControls.add(new RouteControl (-1L));
            customersLink = new ArrayList<>();
            customersLink.add (new CustomerLink(customerID));

            departmentsSet = new HashSet<>();
            distributionPointSet = new HashSet<>();
            
            CallbackObject callbackObj = new CallbackObject ("" + this.hashCode());
            progressDlg.setCallbackObject (callbackObj);

            CallbackThread callbackThread = new CallbackThread (progressDlg, callbackObj);
            callbackThread.start();
        }
        
        /**
         * The order matters. Scans are read, notes generated, and printing optionally done before
         * the lot is closed on the server. An exception at any earlier step skips closeLot,
         * disposes the progress dialog and reports the failure.
         */
        @Override
		public void run () {
            try {
            	ArrayList<DeliveryScan> deliveryScans = ProxyAppServer.getInstance ().getScanMgr ()
						.getDeliveryScansForUniqueItemDeliveryLoad(deliveryLoadID);
            	
            	// Collects the distinct departments and distribution points of the lot's scans, to
            	// be sent with the scans themselves.
            	for (DeliveryScan ds : deliveryScans) {
            		departmentsSet.add(ds.getDepartmentLink());
            		distributionPointSet.add(ds.getDistributionPointLink());
            	}
            	
            	ArrayList<DepartmentLink> departmentList = new ArrayList<>();
            	departmentList.addAll(departmentsSet);
            	
            	ArrayList<DistributionPointLink> distributionPointList = new ArrayList<>();
            	distributionPointList.addAll(distributionPointSet);
            	
            	ArrayList notes =
            		ProxyAppServer.getInstance().getDeliveryMgr ().generateDeliveryNotesFromDeliveryScans (
            			progressDlg.getCallbackObject(),
                		-1L,
                		routeControls,
                		customersLink,
                		departmentList,
                		distributionPointList,
                		deliveryDate,
                		ABSSettings.getCurrentPlantDepartment().getID(),
                		deliveryScans,
                		null,
                		"OutscanDeliveryLot",
                		ABSSettings.getCurrentBusinessUnit().getID(),
                		-1L,
                		-1L,
                		null,
                		1,
                		true,
                		-1,
                		deliveryDate,
                		null,
                		0,
                		-1L
            		);
            	
            	PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(ABSSettings.getCurrentOpenedForm(), -1,
    					0);
            	// Notes are printed only when the workstation's delivery note print and processing
            	// setting is 1 or 3, and only when at least one note was generated.
            	if ((ABSSettings.getWorkstationSettings ().getDelNotePrintAndProcessing () == 1) ||
    					(ABSSettings.getWorkstationSettings ().getDelNotePrintAndProcessing () == 3)) {
    				if (!notes.isEmpty()) {
    					FormPrintConfiguration fpc = PrintingEngineManager.getInstance ().hasPrintConfiguration
    					("OutscanDeliveryLot", "DeliveryNote.rpt", ABSSettings
    							.getWorkstationSettings());
    					// Without a print configuration for this form and report, notes are
    					// printed with the preview flag true; otherwise the configuration decides.
    					if (fpc == null) {
    						pnr.printDeliveryNotesRpt (null, notes, true);
    					} else {
    						pnr.printDeliveryNotesRpt (null, notes, fpc.isPreview());
    					}
    				}
    			}
            	
            	ProxyAppServer.getInstance().getScanMgr().closeLot(deliveryLoadID);
            } catch (Exception e) {
            	progressDlg.dispose();
                ExceptionHandler.handle (e, res.getString("msgCannot_generate"));
            }
        }
    }
}
