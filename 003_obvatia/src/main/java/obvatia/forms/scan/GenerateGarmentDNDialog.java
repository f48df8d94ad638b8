/*
 * Collects options for generating garment delivery notes and runs the generation in the background
 * through the app server. The dialog shows a JGenerateGarmentDN panel and keeps the selection
 * lists handed in by its setters. On OK it starts a MyThread, which opens a progress dialog and
 * makes a single server call. When the thread finishes, it prints the notes, can open a container
 * scan dialog first, prints container stickers and refreshes the parent table. MyThread.run reads
 * parentTable and parentDataEntryForm without a null check, so setParentTable must have supplied a
 * table and the form must be a JGarmentDeliveryNote before OK is pressed.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.DeliveryScan;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.PNThread;
import obvatia.forms.delivery.PrintASCIIContainerStickerLSTClient;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The dialog keeps the selection data given by its setters and copies it into a MyThread on OK.
 */
public class GenerateGarmentDNDialog extends JDialog {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
	private JGenerateGarmentDN mainPanel;
	private JABSPresentationObject parentDataEntryForm;
	private JABSFaddingLabel titleFaddingLabel;
    private JPanel southPanel;
	private JABSOKButton btnOk;
	private JABSCancelButton btnCancel;
    private JGenerationProgress progressDlg;
    /**
     * View row indexes into parentTable; actionOk converts each one to a model row before it reads
     * the scan.
     */
    private int[] selectedRows;
    private GarmentDeliveryNoteAbstractTable parentTable = null;

    /**
     * These lists are kept exactly as the setters pass them; MyThread.run swaps a null list for a
     * one-element list holding a -1 placeholder object.
     */
    private ArrayList routeControls;
	private ArrayList customers;
	private ArrayList departments;
	private ArrayList distributionPoints;
    /**
     * Passed unchanged to the server generation call.
     */
    private HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId;
    private Date deliveryScansReferenceDate;
    private int deliveryDateSelectionMode;
    /**
     * Computed once in the constructor and false if the company lookup throws; it decides between
     * the LST ASCII sticker path and the in-advance sticker report.
     */
    private boolean isLST;
    private boolean dispatchCardsActive = false;
    private int sortOrder;
    private boolean useDeliveryCalendar = false;

	/**
	 * The dialog is shown at the end of the constructor, and JDialog(Frame) is non-modal, so
	 * setVisible returns at once and the caller's setters run while the dialog is already on
	 * screen.
	 */
	public GenerateGarmentDNDialog(Frame frame, JABSPresentationObject parentDataEntryForm, boolean useDeliveryCalendar,
			int sortOrder ) {
		super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        this.sortOrder = sortOrder;
		this.useDeliveryCalendar = useDeliveryCalendar;
		try {
			// Case-insensitive compare of the company short name with the LST code; any failure
			// counts as not LST so the dialog still builds.
			isLST = CustomerCode.LST.getCode().equalsIgnoreCase(
			ProxyAppServer.getInstance().getCompanyShortName());
		} catch (Exception ex) {
			ex.printStackTrace();
			isLST = false;
		}

		try {
			// Module check for the current plant code; any exception leaves the flag false.
			dispatchCardsActive = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DISPATCHCARDS");
		} catch (Exception ex) {
			dispatchCardsActive = false;
		}
    	try {
	        // A failure while building the UI is only printed; the dialog is still packed,
	        // centered and shown.
	        jbInit();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}

        pack();
        centerDialog();
    	this.setVisible(true);
	}

	/**
	 * Centers over the main application frame rather than the screen. Example: main frame at
	 * (100,50) sized 1000x800 and a dialog of 400x300 gives location (100+300, 50+250) =
	 * (400,300). A dialog larger than the frame is clamped only for this calculation, so its
	 * offset becomes 0 and it lines up with the frame's edge; getSize returns a copy, so the
	 * dialog itself is not resized.
	 */
	protected void centerDialog() {
		Dimension screenSize = MainFrame.getInstance().getSize();
		Point p = MainFrame.getInstance().getLocation();
	    Dimension frameSize = getSize();
	    if (frameSize.height > screenSize.height) {
	      frameSize.height = screenSize.height;
	    }
	    if (frameSize.width > screenSize.width) {
	      frameSize.width = screenSize.width;
	    }
	    setLocation((int)p.getX() + (screenSize.width - frameSize.width) / 2, (int)p.getY() + (screenSize.height - frameSize.height) / 2);
	}

	private void jbInit()throws Exception{
		titleFaddingLabel = new JABSFaddingLabel();
		titleFaddingLabel.setText(res.getString("titleFaddingLabel_Text"));
		setTitle(res.getString("Generate_Garment_Delivery_Note"));
		btnOk =  new JABSOKButton(false);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOk();
			}
		});
		btnOk.setPreferredSize(new Dimension(120, 35));
        btnCancel = new JABSCancelButton(false);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });
        // Escape closes the dialog two ways: through this action bound to the cancel button for
        // the whole focused window, and through the dialog key listener below.
        AbstractAction closeAction = new AbstractAction("close") {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        };
        btnCancel.setTABTraverseable(false);
        // The last argument true binds the key release, not the press.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                "close");
        // The action map key is the action's name "close", which matches the input map entry
        // above.
        btnCancel.getActionMap().put(closeAction.getValue(Action.NAME), closeAction);
        btnCancel.setPreferredSize(new Dimension(120, 35));
        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Every released key reaching the dialog is consumed, not only Escape.
                e.consume();
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    actionClose();
                }
            }
        });
		// The panel subclass reads the calendar flag from the dialog. printAlsoLSTStickers checks
		// the company again on every call and also needs the workstation container-sticker
		// setting.
		mainPanel = new JGenerateGarmentDN() {

			protected boolean isUseDeliveryCalendar() {
				return GenerateGarmentDNDialog.this.useDeliveryCalendar;
			}

			protected boolean printAlsoLSTStickers() {
				boolean isLST;
				try {
					isLST = CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
				} catch (Exception ex) {
					ex.printStackTrace();
					isLST = false;
				}
				return isLST && ABSSettings.getWorkstationSettings().isPrintContainerSticker();
			}
		};

		southPanel = new JPanel();
		southPanel.add(btnOk);
		southPanel.add(btnCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleFaddingLabel, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		// With no parent form the access level is never set and OK stays enabled.
		if (parentDataEntryForm!=null){
			mainPanel.setAccessLevel(parentDataEntryForm.getAccessLevel());
			// access level 1: read-only
			if (parentDataEntryForm.getAccessLevel()== 1){
				btnOk.setEnabled(false);
			}
		}

        mainPanel.setSomethingChanged( false );

	}
	/**
	 * Route controls arrive only through this method; the routes passed to setRedisplayFields go
	 * to the panel for display and are not used for generation.
	 */
	protected void setDeliveryPointsToBeProcessed( HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerId, ArrayList<RouteControl> rcs) {
        deliveryPointsPerCustomerAndRouteControlId = deliveryPointsPerCustomerId;
        routeControls = rcs;
    }
	/**
	 * Customers, departments and distribution points are stored for generation. The date becomes
	 * the delivery scans reference date sent to the server; routes and delivery points are only
	 * forwarded to the panel.
	 */
	public void setRedisplayFields( ArrayList routes, ArrayList customers, ArrayList departments, ArrayList distributionPoints, ArrayList deliveryPoints, Date date,
            int deliveryDateSelectionMode )
    {
		this.customers = customers;
		this.departments = departments;
		this.distributionPoints = distributionPoints;
        this.deliveryScansReferenceDate = date;
        this.deliveryDateSelectionMode = deliveryDateSelectionMode;
        mainPanel.setRedisplayFields(routes, customers, departments, distributionPoints, deliveryPoints, date);
	}


    /**
     * True only for non-LST companies whose workstation prints container stickers; LST companies
     * print through PrintASCIIContainerStickerLSTClient in processFinish instead.
     */
    protected boolean isPrintContainerStickersEnabled() {
        if( !isLST && ABSSettings.getWorkstationSettings().isPrintContainerSticker()){
            return true;
        }
        return false;
    }
    /**
     * The table is forwarded to the panel only when both the table and the panel exist; the row
     * indexes are kept for actionOk.
     */
    public void setParentTable( GarmentDeliveryNoteAbstractTable table, int[] selectedRows ) {
			parentTable = table;
			this.selectedRows = selectedRows;
			if (parentTable != null && mainPanel != null) {
				mainPanel.setParentTable(parentTable);
			}
		}
	/**
	 * Always returns true, and actionOk returns this value after a successful start.
	 */
	public boolean actionClose() {
		this.setModal(false);
		this.dispose();
			return true;
	}
   	
    /**
     * Returns false when validation fails or no delivery date is set, and the dialog stays open.
     * Otherwise it closes the dialog and returns true, even when starting the thread threw,
     * because the exception is handled first and the finally block re-enables OK.
     */
    public boolean actionOk() {

	    if (mainPanel.validateFields()) {
	    	try {
                Date deliveryDate;
				// The panel's calendar flag picks which date field supplies the delivery date.
				if (mainPanel.isUseDeliveryCalendar()) {
					deliveryDate = mainPanel.dfDateDelivery.getSQLDate();
				} else {
					deliveryDate = mainPanel.dfDate.getSQLDate();
				}
	    		        
                if( deliveryDate == null ) {
    	    		JOptionPane.showMessageDialog(this,  res.getString("msgDelivDateNotNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
	            }
				btnOk.setEnabled( false);
				// -1 tells the server that no employee is recorded.
				long emplID = -1;
				if (mainPanel.isRecordEmployee()){
					emplID = mainPanel.employeeID;
				}
				ArrayList<DeliveryScan> deliveryScans = new ArrayList<DeliveryScan>();
				// Only selected scans with at least one dispatch card become DeliveryScan objects
				// with id -1 that carry the customer link, number and name. Example: three
				// selected rows with 0, 2 and 5 cards give two entries, with 2 and 5 cards.
				if (selectedRows != null ){
					for (int k=0; k< selectedRows.length;k++){
						DTODeliveryScan ds = (DTODeliveryScan) parentTable.getTableModel().getObjectAt(parentTable.getTable().convertViewRowToModelRow(selectedRows[k]));
						if( ds != null && ds.getNumberDispatchCards() > 0 ) {
							DeliveryScan delS = new DeliveryScan(-1);
							delS.setCustomerLink(ds.getCustomer());
							delS.getCustomerLink().setCustomerNumber(ds.getCustomer().getCustomerNumber());
							delS.getCustomerLink().setName(ds.getCustomer().getName());
							delS.setNumberOfDispatchCards(ds.getNumberDispatchCards());
							deliveryScans.add(delS);
						}
					}
				}
                // The number of colli later sets how many container stickers are printed per note;
                // 0 or less prints none.
                int noOfColli = mainPanel.getNumberOfColli();
                // MyThread's constructor opens the progress dialog on the calling thread; start
                // then runs the server call on the daemon thread.
                new MyThread(emplID, routeControls, customers, departments, distributionPoints, deliveryPointsPerCustomerAndRouteControlId, deliveryDate, deliveryScans, noOfColli,
                        this.deliveryDateSelectionMode, this.deliveryScansReferenceDate).start();
	    	} catch (Exception e) {
				ExceptionHandler.handle(e);
	    	} finally {
		        btnOk.setEnabled( true);
	    	}
			return actionClose();
	    }
		return false;
    }

    
    
    
    /**
     * Worker registered as the progress dialog's process listener: run generates the notes,
     * processFinished handles the packing notes the progress dialog collected.
     */
    private class MyThread extends PNThread {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");

        private long employeeID;
        private ArrayList  departments;
    	private ArrayList distributionPoints;
    	private ArrayList routeControls;
    	private ArrayList customers;
    	private HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId;
    	private Date deliveryDate;
    	private ArrayList deliveryScans;
        private int noOfColli;
        private int deliveryDateSelectionMode;
        Date deliveryScansReferenceDate;

        /**
         * Adds the -1 placeholder to the same list object the dialog holds when that list is
         * empty. The progress dialog is built and its callback thread started before the caller
         * calls start.
         */
        MyThread(long employeeID, ArrayList routeControls, ArrayList customers, ArrayList departments, ArrayList distributionPoints, HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerId, Date deliveryDate, ArrayList deliveryScans, int noOfColli, int deliveryDateSelectionMode, Date deliveryScansReferenceDate) throws RemoteException {
        	setDaemon(true);
    		this.employeeID = employeeID;
    		this.routeControls = routeControls;
    		this.customers = customers;
    		this.departments = departments;
			this.distributionPoints = distributionPoints;
            deliveryPointsPerCustomerAndRouteControlId = deliveryPointsPerCustomerId;
    		this.deliveryDate = deliveryDate;
            this.deliveryDateSelectionMode = deliveryDateSelectionMode;
			this.deliveryScans = deliveryScans;
            this.noOfColli = noOfColli;
            this.deliveryDateSelectionMode = deliveryDateSelectionMode;
            this.deliveryScansReferenceDate = deliveryScansReferenceDate;

        	if (this.routeControls != null && this.routeControls.size() == 0) {
        		this.routeControls.add(new RouteControl(-1));
			}

	        progressDlg = new JGenerationProgress(res.getString("titleGenerate_Delivery"), true, true, true);
	        progressDlg.setSize(600, 300);
	        progressDlg.setVisible(true);
	        progressDlg.addABSProcessListener(this);
	        progressDlg.setCreateFinishedThread(true);
	
	        // The callback object is named after this thread's hash code and passed to the server,
	        // so progress messages reach this progress dialog.
	        CallbackObject callbackObj = new CallbackObject( hashCode() + "");
	        progressDlg.setCallbackObject(callbackObj);

	        CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
	        callbackThread.start();
        }
	
        /**
         * Null selections become a single -1 placeholder. Departments and distribution points are
         * also de-duplicated, while customers and route controls are passed as given.
         */
        public void run() {
	        try {

        		if (routeControls == null) {
        			routeControls = new ArrayList();
        			routeControls.add(new RouteControl(-1));
        		}
        		
        		if (customers == null) {
        			customers = new ArrayList();
        			customers.add(new Customer(-1));
				}

				if (departments == null) {
					departments = new ArrayList();
					departments.add(new Department(-1));
				} else {
					departments = ABSUtil.removeDuplicates(departments);
				}

				if (distributionPoints == null) {
					distributionPoints = new ArrayList();
					distributionPoints.add(new DistributionPoint(-1));
				} else {
					distributionPoints = ABSUtil.removeDuplicates(distributionPoints);
				}
                // -1 means no id; the selection values 0, 4, 6 and 7 are passed to the server as
                // they are.
                long processingBusinessUnitId = -1;
                long internalBusinessUnitId = -1;
                long processingPlantDepartmentId = -1;
                long internalPlantDepartmentId = -1;
                int plantDepartmentSelection = 0;
                
                // A table bound to one plant department (id above 0) puts that id into the
                // internal slot when the table has internal calculation, otherwise into the
                // processing slot; both business unit ids stay -1. Example: id 12 with internal
                // calculation gives internal 12 and processing -1.
                if (parentTable.getPlantDepartmentId() > 0){
                	if (parentTable.hasInternalCalc()){
                		internalPlantDepartmentId = parentTable.getPlantDepartmentId();
                	} else {
                		processingPlantDepartmentId = parentTable.getPlantDepartmentId();
                	}
                	plantDepartmentSelection = 0;
                } else{//use the value from the parent table to know the processing/internal plant
	                // Without a single department, plant type 1 on the parent form selects 6;
	                // otherwise a processing-plant table selects 7 and any other table selects 4.
	                if (((JGarmentDeliveryNote)parentDataEntryForm).getShowByPlantType()==1){
		                plantDepartmentSelection = 6;
	                } else {
		                if (parentTable.isProcessingPlantDepartment()){
			                plantDepartmentSelection = 7;
		                } else {
			                plantDepartmentSelection = 4;
		                }
	                }
	                // With internal calculation the business units come from the table, using -1
	                // for null, and the table's department id goes into the processing or internal
	                // slot. Without it, the current business unit is the processing unit.
	                if (parentTable.hasInternalCalc()){
	                	processingBusinessUnitId = parentTable.getBusinessUnitProcessing() == null ? -1 : parentTable.getBusinessUnitProcessing().getID();
                		internalBusinessUnitId = parentTable.getBusinessUnitInternal() == null ? -1 : parentTable.getBusinessUnitInternal().getID();     
                		if (parentTable.isProcessingPlantDepartment()){
		                	processingPlantDepartmentId = parentTable.getPlantDepartmentId();
                		} else {
                			internalPlantDepartmentId = parentTable.getPlantDepartmentId();
                		}
	                } else {
	                	processingBusinessUnitId = ABSSettings.getCurrentBusinessUnit().getID();
	                	internalBusinessUnitId = -1;     
		                internalPlantDepartmentId = -1;
	                }
                }
                // One server call does the whole generation; both dates go over as long values,
                // and the callback object carries progress back.
                ProxyAppServer.getInstance().getDeliveryMgr().generateDeliveryNotesFromDeliveryScans(progressDlg.getCallbackObject(),
                        employeeID, routeControls, customers, departments, distributionPoints,
                        ABSUtil.fromDateToLong(deliveryDate), processingPlantDepartmentId, deliveryScans, null,"GarmentDeliveryNote", 
                        				processingBusinessUnitId, internalBusinessUnitId, internalPlantDepartmentId, null, this.deliveryDateSelectionMode, true,
                        					plantDepartmentSelection, ABSUtil.fromDateToLong(deliveryScansReferenceDate), deliveryPointsPerCustomerAndRouteControlId, noOfColli, -1);
	        } catch (Exception ex) {
	            ExceptionHandler.handle(ex, res.getString("msgCannot_generate")) ;
	        }
        }
	
        /**
        * This method is called by ABSProcessListener, when the thread is finished.
        */
        public void processFinished() {
	        // Processed objects are handled as packing notes. When the parent is a garment
	        // delivery note form and containers are to be scanned, printing waits until the
	        // container scan dialog's actionClose; otherwise it starts at once.
	        if (progressDlg.getProcessedObjects().size() != 0) {
                final ArrayList packingNotes = progressDlg.getProcessedObjects();
                if (parentDataEntryForm instanceof JGarmentDeliveryNote &&  mainPanel.isScanContainers()) {
                    DeliveryNoteContainerScanDialog makeDialog = new DeliveryNoteContainerScanDialog(MainFrame.getInstance()) {

                        public boolean actionClose() {
                            setModal(false);
                            dispose();
                            processFinish( packingNotes);
                            return true;
                        }

                        public String getCallingDialog() {
                            return "GarmentDeliveryNote";
                        }
                    };
			        makeDialog.setPackingNotes( progressDlg.getProcessedObjects());
                }else {
                    processFinish( packingNotes);
                    
                }
	        }
            // The parent table is refreshed straight away, even while a container scan dialog is
            // still open, and the reference is then cleared.
            if (parentTable != null && parentTable.isVisible()) {
    	        parentTable.clearPrevSelectionCriteria();
            	parentTable.populate();
    	        parentTable.displayCounter();
    	        parentTable = null;
            }
        }
	
        /**
        * This method is called by ABSProcessListener, when the dialog is starting to execute.
        */
        public void processStarted() {
        }
	
        /**
         * Does nothing for null. The base class call gets false as its second argument only when
         * the database code is BNL. The notes are then split into print lists before the stickers
         * are printed.
         */
        public void processFinish(ArrayList<PackingNote> notes) {
            try {
                if (notes == null) {
                    return;
                }
                boolean isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
                super.processFinished(notes, !isCustomerBNL, null);
                Iterator it = notes.iterator();
                ArrayList<Long> pnIDs = new ArrayList<Long>();
                while (it.hasNext()) {
                    PackingNote pn = (PackingNote) it.next();
                    pnIDs.add(pn.getID());
                }
                // LST container stickers
                if (noOfColli > 0 && pnIDs != null && pnIDs.size() > 0 && isLST) {
                	PrintASCIIContainerStickerLSTClient p = new PrintASCIIContainerStickerLSTClient();
                	p.printStickers(pnIDs, noOfColli);
            	}
                ArrayList<PackingNote> notesToPrint = new ArrayList<PackingNote>();
                ArrayList<PackingNote> notesToPrintNoPreview = new ArrayList<PackingNote>();
                Iterator<PackingNote> it1 = notes.iterator();
                while (it1.hasNext()) {
                    PackingNote pn = (PackingNote) it1.next();
                    // Notes are skipped when the customer suppresses batch printing or the
                    // workstation print-and-processing setting is 2. The remaining notes that may
                    // be emailed are printed through the call without preview (false), and the
                    // others through the default call.
                    if (pn.getCustomer().isSuppressPrintDelNoteBatch() == false && ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing()!= 2) {
                        if (pn.isEmailMayBeSent()) {
                            notesToPrintNoPreview.add(pn);
                        } else {
                            notesToPrint.add(pn);
                        }
                    }
                }
                
                
                // Uses the sort order given to the dialog's constructor.
                PrintDeliveryNoteReport pnr = new PrintDeliveryNoteReport(ABSSettings.getCurrentOpenedForm(), -1, sortOrder);
                if (!notesToPrintNoPreview.isEmpty()) {
                    pnr.printDeliveryNotes(null, notesToPrintNoPreview, false);
                }
                if (!notesToPrint.isEmpty()) {
                    pnr.printDeliveryNotes(null, notesToPrint);
                }

                if (!notes.isEmpty()) {
                    attemptToPrintContainerStickersInAdvance(notes);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
	
	/**
	 * After the base class builds the PDFs, notes whose distribution point's department has email
	 * delivery enabled are sent in one server call. A mailing failure shows a dialog, but the PDF
	 * notes are still returned.
	 */
	@Override
    public ArrayList<PackingNote> actionCreatePDF(ArrayList notes, boolean isWiper, String formName) {
        ArrayList<PackingNote> pdfNotes = super.actionCreatePDF(notes, isWiper, formName);
        try {
            ArrayList<Long> delveryNotesIds = new ArrayList<Long>();
                Iterator it = pdfNotes.iterator();
                while (it.hasNext()) {
                        PackingNote pn = (PackingNote) it.next();
                        if (pn.getDistributionPoint() != null && pn.getDistributionPoint().getDepartment().isDelNoteToEmail()) {
                            delveryNotesIds.add(pn.getID());
                        }
                }
                if (delveryNotesIds.size() > 0) {
                    ProxyAppServer.getInstance().getDeliveryMgr().sendDeliveryNotesByMail(progressDlg.getCallbackObject(), delveryNotesIds);
                }
        }
        catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_send"));
        }
        return pdfNotes;
    }


		/**
		 * Runs only for non-LST workstations that print container stickers and when noOfColli is
		 * positive. Uses the current language if it is marked for translation, otherwise the plant
		 * language, reloaded from the server.
		 */
		private void attemptToPrintContainerStickersInAdvance(ArrayList<PackingNote> notes) {
			if(!isPrintContainerStickersEnabled() || noOfColli <= 0){
                return;
            }
			try{
				ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");
			Language language = null;
			//first check if the current language has the flag to translate set, if this is the case then the language will be the current language,
			//otherwise we will use the language from plant
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}

			// reload the full language object
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			// The sequence starts at 1 and goes up before each note, so the first note gets "2".
			// Example: two notes with 3 colli give containers 1 to 3 with sequence "2", then 1 to
			// 3 with "3".
			int zz = 1;
			for (PackingNote note : notes) {
					long routeID = -1;
					if (note.getRoute() != null){
				   		routeID = note.getRoute().getID();
					}
					ReportParam rp = null;
					ArrayList parameters = new ArrayList();
					zz++;
					for(int k = 1; k <= noOfColli; k++){
						rp = new ReportParam(note.getDistributionPoint() != null ? note.getDistributionPoint().getID() : -1, k, "" + zz); // distribution point id, container number, sequence
						rp.setNumber1Value(routeID);
						rp.setNumber4Value(note.getDeliveryPoint().getID());
						rp.setStringValue2(language.getCode());
						parameters.add(rp);
					}

					// The stop number stays -1 when the note has no route, no stop is found or the
					// lookup fails, and a failure is only logged.
					int stopNr = -1;
					try{					
						RouteStop rs = null;
						if (note.getRoute() != null){
							rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustRouteDelPoint(note.getCustomer().getID(), note.getRoute().getID(), note.getDeliveryPoint().getID(),false);
						}
						stopNr = rs != null ?  rs.getStopNumber() : -1;
					}catch(Exception ex){
						ExceptionHandler.handleWithLogOnly(ex,res.getString("ErrorDeterminingRouteStop"));
					}
						
					ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
					ren.setParameter("{?PARAM_STOP_NUMBER}", "" + stopNr);
					ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
					String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
					// A missing plant phone is sent as an empty string.
					if (phone == null){
						phone = "";
					}
					ren.setParameter("{?PARAM_PLANT_PHONE_NO}", phone);
					ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
					ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(deliveryDate));//delivery date
							
					// The container parameters are stored on the server, and the report receives
					// only the run id that points to them.
					long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));//reportRunID is the id of the parameters

					String dialogForConfiguration = "GarmentDeliveryNote";
					FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration(dialogForConfiguration, ren.getReportFileName(), ABSSettings.getWorkstationSettings());
					// Prints directly when a print configuration exists for this dialog and
					// report; otherwise it shows a preview.
					if (printConfigured != null) {
						PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, dialogForConfiguration, true, 1, ABSSettings.getWorkstationSettings());
					} else {
						PrintingEngineManager.getInstance().printPreview(ren);
				}
				// The one report engine is reused for every note, so parameters are cleared after
				// each note.
				ren.clearParameters();
			}

			}catch(Exception exx){
				ExceptionHandler.handle(exx);
			}
		}
    }
}
