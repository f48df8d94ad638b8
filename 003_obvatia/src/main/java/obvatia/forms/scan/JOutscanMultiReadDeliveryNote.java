/*
 * Builds an outscan screen where the operator picks a packing note, either through a note or bag
 * tag search field or by scanning a container ID, and then opens a multi-read scan dialog for it.
 * jbInit reads module flags and settings first, because assambleMainPanel uses them to choose
 * which of the two inputs is placed on the panel. Both paths load the note, reject it by delivery
 * date according to the workstation history setting, load the owning customer, store the note in
 * the shared multi-read parameter manager and replace any open dialog. Problems appear in a red
 * banner at the bottom, which is cleared before a dialog opens.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.forms.delivery.JABSDeliveryNoteSearchField;
import obvatia.forms.delivery.MultiReadScanForDeliveryNoteDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JOutscanMultiReadDeliveryNote extends JABSPresentationObject {

	/**
	 * Supplies every label and banner text on this screen except showErrorMessage, which loads its
	 * own bundle.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");
	
	private JPanel errorMessagePanel;
	private JPanel errorMessagePanelMain;
	private JPanel errorMessagePanelSouth;
	private JPanel centerPanel;
	private JPanel mainPanel;
	private JLabel errorMessageLabel;
	private JIDCodeLabel lblPrimaryID;
	private JIDCodeFieldNew txtPrimaryID;
	/**
	 * One of the two possible inputs; assambleMainPanel adds either this field or txtPrimaryID to
	 * centerPanel.
	 */
	private JABSDeliveryNoteSearchField srfDeliveryNoteOrContainerSinglePackingNote;
	/**
	 * Passed to the scan field; null when loading the configurations failed.
	 */
	private ArrayList<UniqueIdConfiguration> allConfigurations;
	private boolean hasTradeModule;
	private boolean hasInternalCalcAndOverallUniqueID;
	private boolean hasKNT;
	/**
	 * Read once at startup; 0 always selects the search field, and 1 selects container scanning
	 * only together with KNT and the container settings.
	 */
	private int settingOutscanMultiReadDelNote;
	private boolean settingContainerRecordingActive;
	private Workstation workstation;
	/**
	 * The last dialog opened; it is disposed before a new one replaces it, so only one stays open.
	 */
	private MultiReadScanForDeliveryNoteDialog multiReadScanDialog;
	
	public JOutscanMultiReadDeliveryNote() {
		super();
	}
	
	public JOutscanMultiReadDeliveryNote(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Container_Res");
		this.setLayout(new BorderLayout());

		// Must run before the search field and panel are built, since both read the flags it sets.
		initSystemSettingsAndModules();

		workstation = ABSSettings.getWorkstationSettings();
		errorMessagePanel = new JPanel(new BorderLayout());		
		errorMessagePanelMain = new ABSGridBagPanel();
		errorMessagePanelSouth = new JPanel();
		
		this.errorMessageLabel = new JLabel();
		errorMessageLabel.setFont(new Font("Arial", Font.BOLD, 20));
		errorMessageLabel.setForeground(Color.WHITE);
		
		mainPanel = new JPanel(new BorderLayout());
		centerPanel = new ABSGridBagPanel();

		// Loaded before the scan field is created so the field can be given them.
		allConfigurations = this.getUniqueIdConfigurations();
		initSrfDeliveryNoteOrContainerSinglePackingNote();	 
		 
		 
		lblPrimaryID = new JIDCodeLabel();
		lblPrimaryID.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		 
		txtPrimaryID = new JIDCodeFieldNew(false);
		txtPrimaryID.setUniqueIdConfigurations(allConfigurations);
		// Every scan from the ID field is routed to scanPerformed.
		txtPrimaryID.setScanConsumer(this::scanPerformed);		
 
		this.add(mainPanel);

		// Runs after both inputs exist, because it adds one of them depending on settings.
		assambleMainPanel();
				
		// openComports only enables and focuses the scan field; a failure here is logged and setup
		// continues.
		try {
			openComports();
		} catch (Exception e) {
			ExceptionHandler.addToLog("Could not open com ports " + e.getMessage());
		}
	}
	
	/**
	 * The search field's filters and extra origin criteria decide which notes it can return, both
	 * when typed into and when scanPerformed resolves a scanned container's note through it.
	 */
	private void initSrfDeliveryNoteOrContainerSinglePackingNote() {
		srfDeliveryNoteOrContainerSinglePackingNote = new JABSDeliveryNoteSearchFieldOutscanMultiRead();				

		srfDeliveryNoteOrContainerSinglePackingNote.setPreferredSize(new Dimension(400, 30));
		srfDeliveryNoteOrContainerSinglePackingNote.setFont(new Font(ABSSettings.getABSFontName(), Font.PLAIN, 20));

		srfDeliveryNoteOrContainerSinglePackingNote.setFilterForPackingDepartment(true, true);
		srfDeliveryNoteOrContainerSinglePackingNote.setFilterForOriginSpecialOrder(true);
		srfDeliveryNoteOrContainerSinglePackingNote.setFilterForBusinessUnit(true);
		
		// The internal processing filter needs both the INTERNALCALC module and the overall unique
		// garment ID setting.
		if (hasInternalCalcAndOverallUniqueID) {
			srfDeliveryNoteOrContainerSinglePackingNote.setFilterForInternalProcessingBU(true);
		}

		if (hasTradeModule) {
			srfDeliveryNoteOrContainerSinglePackingNote.setFilterForOriginSalesOrder(true);
		}

		// exclude these note origins
		SelectionCriteria sc = createSelectionCriteriaForDeliveryNoteField();
		srfDeliveryNoteOrContainerSinglePackingNote.setAdditionalSelectionCriteria(sc );

		srfDeliveryNoteOrContainerSinglePackingNote.addActionListener(new DeliveryNoteOrContainerSinglePackingNoteActionListener());		
	}

	/**
	 * Returns ten conditions on origin, one per listed value, which are handed to the search field
	 * as additional criteria.
	 */
	private SelectionCriteria createSelectionCriteriaForDeliveryNoteField() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("origin", 2, 6, 9);
		sc.addCondition("origin", 2, 7, 9);
		sc.addCondition("origin", 2, 2, 9);
		sc.addCondition("origin", 2, 4, 9);
		sc.addCondition("origin", 2, 8, 9);
		sc.addCondition("origin", 2, 9, 9);
		sc.addCondition("origin", 2, 10, 9);
		sc.addCondition("origin", 2, 11, 9);
		sc.addCondition("origin", 2, 12, 9);
		sc.addCondition("origin", 2, 13, 9);
		return sc;
	}

	private void assambleMainPanel() {
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		mainPanel.add(errorMessagePanel, BorderLayout.SOUTH);
		
		errorMessagePanel.add(errorMessagePanelMain);
		errorMessagePanel.add(errorMessagePanelSouth, BorderLayout.SOUTH);
		
		centerPanel.add(lblPrimaryID);
		 
		errorMessagePanelMain.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
		errorMessagePanelSouth.setBorder(BorderFactory.createEmptyBorder(0, 0, 50, 0));

		errorMessagePanelMain.add(errorMessageLabel);
		
		// Worked cases: setting 0 or no KNT gives the search field; KNT with setting 1 gives it
		// only if container recording is off or the workstation may not scan containers. With KNT
		// and a setting of 2, neither branch runs and only the label is added.
		if (settingOutscanMultiReadDelNote == 0 || !hasKNT || (hasKNT && settingOutscanMultiReadDelNote == 1 && (!settingContainerRecordingActive || !workstation.isAllowScanContainers()))) {
			showMessage(new Runnable(){
				public void run() {
					centerPanel.add(srfDeliveryNoteOrContainerSinglePackingNote);
					lblPrimaryID.setText(res.getString("lblSearchPackingNote"));
					lblPrimaryID.setLabelFor(srfDeliveryNoteOrContainerSinglePackingNote);
				}
			});		 
		}
		
		// The only case that shows the container scan field instead of the search field.
		if (hasKNT && settingOutscanMultiReadDelNote == 1 && settingContainerRecordingActive && workstation.isAllowScanContainers()) {
			showMessage(new Runnable(){
				public void run() {
					centerPanel.add(txtPrimaryID);
					lblPrimaryID.setText(res.getString("lblScanContainer"));
					lblPrimaryID.setLabelFor(txtPrimaryID);
				}
			});
		}
	}
	
	/**
	 * Each module check falls back to false when its lookup throws; the two settings keep their
	 * defaults (0 and false) if reading them fails, which leads to the search field layout.
	 */
	private void initSystemSettingsAndModules() {
		this.hasInternalCalcAndOverallUniqueID = false;
		try {
			this.hasInternalCalcAndOverallUniqueID = 
					ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC")
					&& ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
		} catch (Exception e) {
			this.hasInternalCalcAndOverallUniqueID = false;			
		}

		this.hasTradeModule = false;
		try {
			this.hasTradeModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
		} catch (Exception ex) {
			this.hasTradeModule = false;
		}

		hasKNT = false;
		try {
			this.hasKNT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
		} catch (Exception ex) {
			this.hasKNT = false;
		}
		
		try {
			settingOutscanMultiReadDelNote = ProxyAppServer.getInstance().getIntegerSettingValue("OUTSCANMULTIREADDELNOTE");		
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			settingContainerRecordingActive = ProxyAppServer.getInstance().getBooleanSettingValue("CONTAINERRECORDINGACTIVE");		
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Failure shows a dialog and returns null, which is then passed on to the scan field.
	 */
	private ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
		SelectionCriteria sc = new SelectionCriteria();

		sc.addCondition("packageType", 1, 3, 9);
		sc.addCondition("businessUnit", 13, null, 9);

		try {
			return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
		}
		 
		return null;
	}	
			
	/**
	 * Enables and focuses the scan field and selects its text, so the next scan replaces what was
	 * there.
	 */
	public void openComports() throws Exception {											
		txtPrimaryID.setEditable(true);		
		txtPrimaryID.setEnabled(true);
		txtPrimaryID.grabFocus();
		txtPrimaryID.selectAll();
	}
	
	/**
	 * Called while a new dialog is being built so no scan reaches this screen meanwhile.
	 */
	public void closeComports() {		
		txtPrimaryID.setEditable(false);		
		txtPrimaryID.setEnabled(false);
	}
	
	public JPanel getCOMDevicesPanel() {
		return txtPrimaryID.getCOMDevicesPanel(); 
	}
	 
	/**
	 * Runs the UI change directly on the event thread; from any other thread it blocks until the
	 * event thread has run it, and a failure there is only logged.
	 */
	private void showMessage(Runnable doRun) {
		if (SwingUtilities.isEventDispatchThread()) {
			doRun.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(doRun);
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
		}		
	}
	
	/**
	 * true paints the banner red and shows the message; false clears both colour and text.
	 */
	private void showErrorMessageSinglePackingNote(boolean error, String message) {
		showMessage(() -> {
			if (error) {
				errorMessagePanelMain.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				errorMessagePanelMain.revalidate();
				errorMessageLabel.setText(message);
			} else {
				errorMessagePanelMain.setBackground(null);		
				errorMessageLabel.setText(null);
			}
		});		
	}

	/**
	 * Handles a scan from the container field: container, then its last packing note, then that
	 * note checked through the search field, date rules, customer, and finally the dialog.
	 */
	public void scanPerformed(ScanEvent event) {	
		String IDCode = txtPrimaryID.getText();
		
		Container container = null;
		try {
			// The lookup happens before the scan-OK check; a lookup exception leaves container
			// null and is handled, then the checks below still run.
			container = (Container) ProxyAppServer.getInstance().getDeliveryMgr().getContainer(IDCode);		
		} catch (Exception e ) {
			ExceptionHandler.handle(e,e.getMessage());
		}

		if (!event.isScanOk()) {
			showErrorMessageSinglePackingNote(true, res.getString("msgInvalidID"));			
			return;
		}		
			
		if (container == null) {
			showErrorMessageSinglePackingNote(true, res.getString("msgSuchContainerDoesNotExist")); 
			return;
		}
			
		// A container whose last note number is zero or negative has no note to deliver.
		if (container.getLastNoteNumber() <= 0) {
			showErrorMessageSinglePackingNote(true, res.getString("msgNoLastNoteNumber")); 
			return;
		}
		
				
		PackingNote pn = null;
		try {
		     // An exception here ends the scan after handling it, without a banner.
		     pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNoteByNumber(container.getLastNoteNumber());
		} catch (Exception e ) {
			ExceptionHandler.handle(e,e.getMessage());
			return;
		}
				
		if (pn == null) {
			showErrorMessageSinglePackingNote(true, res.getString("msgPackingNote") + " " 
						+ container.getLastNoteNumber() + " " + res.getString("msgPackingNoteDoesNotExist"));

			return;
		}
		
		// Resolving the number through the search field applies its filters; a null result ends
		// the scan, and only some of the field's own paths show a banner.
		PackingNote pn2 = (PackingNote) srfDeliveryNoteOrContainerSinglePackingNote.getPersistentObjectForCode(String.valueOf(pn.getNoteNumber()));

		if (pn2 == null) {
			return;
		}
					
		
		// History setting 1 rejects notes whose delivery date is before today.
		if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 1) {		
			if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), new Date()) < 0) {
				showErrorMessageSinglePackingNote(true, res.getString("msgDeliveryDateInPast"));
				return;
			}			
		}
		
		// History setting 2 allows a week back: with today as day 10, a delivery date on day 2 is
		// rejected and day 3 is accepted.
		if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 2) {		
			if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -7)) < 0) {
				showErrorMessageSinglePackingNote(true, res.getString("msgDeliveryDateInPast"));
				return;
			}			
		}
							
		// Only a positive customer ID is loaded; otherwise c stays null and is passed to the
		// dialog as is.
		long ownerCustomerID = pn.getDeliveryPoint().getCustomer().getID();
		Customer c = null;
		if (ownerCustomerID > 0) {
			try {
				c = (Customer)ProxyAppServer.getInstance().getHelperMgr().genericLoad(ownerCustomerID, Customer.class);
			} catch (Exception e) {
				ExceptionHandler.handle(e,e.getMessage());
			}			
		}
		
		// Cleared before the scanner check, so the no-multi-read message can still replace it.
		showErrorMessageSinglePackingNote(false, null);
		if (ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
			if (multiReadScanDialog != null ) {				
				multiReadScanDialog.dispose();
			}	
			// The scan field is disabled while the dialog is set up and re-enabled right after it
			// is created.
			closeComports();
			// The note is stored under "packingNote" before the dialog is constructed.
			MultiReadFixedParametersManager.getInstance().setParamter("packingNote", pn);
			multiReadScanDialog = new MultiReadScanForDeliveryNoteDialog(pn, c);
			try {
				openComports();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		} else {
			showErrorMessageSinglePackingNote(true, res.getString("msgNoMultiReadAttached"));
			return;
		}				
	}
	
	/**
	 * Runs when a note is chosen in the search field and applies the same checks and dialog steps
	 * as scanPerformed after its note lookup.
	 */
	private class DeliveryNoteOrContainerSinglePackingNoteActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			PackingNote pn = srfDeliveryNoteOrContainerSinglePackingNote.getSelectedNote();

			if (pn != null) {
				try {
					// Reloads the note by ID; if this throws, pn keeps the selected note and
					// processing continues with it, while a null result is reported below.
					pn = (PackingNote)ProxyAppServer.getInstance().getHelperMgr().genericLoad(pn.getID(), PackingNote.class);
				} catch (Exception e) {
					ExceptionHandler.handle(e,e.getMessage());
				}
				
				if (pn == null) {
					// The banner uses the text typed in the field, since no note was loaded.
					showErrorMessageSinglePackingNote(true, res.getString("msgPackingNote") + " " 
							+ srfDeliveryNoteOrContainerSinglePackingNote.getText() + " " + res.getString("msgPackingNoteDoesNotExist"));
					return;
				}
				
				if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 1) {		
					if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), new Date()) < 0) {
						showErrorMessageSinglePackingNote(true, res.getString("msgDeliveryDateInPast"));
						return;
					}			
				}
				
				if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 2) {		
					if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -7)) < 0) {
						showErrorMessageSinglePackingNote(true, res.getString("msgDeliveryDateInPast"));
						return;
					}			
				}
									
				long ownerCustomerID = pn.getDeliveryPoint().getCustomer().getID();
				Customer c = null;
				if (ownerCustomerID > 0) {
					try {
						c = (Customer)ProxyAppServer.getInstance().getHelperMgr().genericLoad(ownerCustomerID, Customer.class);
					} catch (Exception e) {
						ExceptionHandler.handle(e,e.getMessage());
					}			
				}
				
				showErrorMessageSinglePackingNote(false, null);
				if (ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
					if (multiReadScanDialog != null ) {				
						multiReadScanDialog.dispose();
					}	
					closeComports();
					MultiReadFixedParametersManager.getInstance().setParamter("packingNote", pn);
					multiReadScanDialog = new MultiReadScanForDeliveryNoteDialog(pn, c);
					try {
						openComports();
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				} else {
					showErrorMessageSinglePackingNote(true, res.getString("msgNoMultiReadAttached"));
					return;
				}				
			}
		}
	}

	/**
	 * Search field whose code lookup also accepts a bag tag ID and resolves it to the linked
	 * packing note number.
	 */
	private class JABSDeliveryNoteSearchFieldOutscanMultiRead extends JABSDeliveryNoteSearchField {		

		@Override
		public PersistentObject getPersistentObjectForCode(String deliveryNoteNumber) {
			// Blank input, "0" or a number starting with a minus sign returns null with no query.
			if (!(deliveryNoteNumber.trim().equals("")) && !(deliveryNoteNumber.trim().equals("0")) && !(deliveryNoteNumber.indexOf("-") == 0)) {
				// Longer than a note number: a bag tag ID with 2 trailing confirmation digits
				if  (hasBagTags() && (ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength() < deliveryNoteNumber.trim().length())) {
					// The full ID, including the two confirmation digits, is kept for the bag tag
					// lookup.
					String BTPrimaryId = deliveryNoteNumber;	
					// strip the confirmation digits
					deliveryNoteNumber = deliveryNoteNumber.substring(0, deliveryNoteNumber.length()-2);										
	
					if (!this.isFilterForInternalProcessingBU()) {
						// With automatic prefixing, the note part goes through
						// addPrefixToNoteNumber and the bag tag ID is rebuilt from that result
						// plus the original last two characters; a failure shows a dialog and
						// continues with the stripped value.
						if (ABSSettings.getWorkstationSettings().isAutomaticAddPrefix()) {
							try {
								deliveryNoteNumber = addPrefixToNoteNumber(deliveryNoteNumber, ABSSettings.getCurrentBusinessUnit().getPackNoteNumberPrefix(), ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength());
								BTPrimaryId = deliveryNoteNumber + BTPrimaryId.substring(BTPrimaryId.length()-2);
							} catch (Exception e) {
								ExceptionHandler.handleWithDialog(e, JOutscanMultiReadDeliveryNote.this.res.getString("msgDelivery_note_number"));							
							}							
						}
					} 
					
					try {	
						// A bag tag with a note replaces the number with that note's number; one
						// without a note shows a banner and returns null; no bag tag leaves the
						// stripped number to be searched as a note number. An exception shows a
						// dialog and continues.
						BagTag bagTag = (BagTag) ProxyAppServer.getInstance().getDeliveryMgr().getBagTag(BTPrimaryId);
						if (bagTag != null && bagTag.getPackingNote() == null) {							
							showErrorMessageSinglePackingNote(true, JOutscanMultiReadDeliveryNote.this.res.getString("msgNoPNLinkedToBagTag"));
							return null;
						} else if (bagTag != null) {
							deliveryNoteNumber = bagTag.getPackingNote().getNoteNumber() + "";
						}
					} catch (Exception ex) {
						ExceptionHandler.handleWithDialog(ex, JOutscanMultiReadDeliveryNote.this.res.getString("Error"));			
					}
				}	 
			
				// Applied to whatever number reached this point, including one taken from a bag
				// tag; a failure here returns null.
				if (!this.isFilterForInternalProcessingBU()) {
					if (ABSSettings.getWorkstationSettings().isAutomaticAddPrefix()) {
						try {
							deliveryNoteNumber = addPrefixToNoteNumber(deliveryNoteNumber, ABSSettings.getCurrentBusinessUnit().getPackNoteNumberPrefix(), ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength(), false);
						} catch (Exception e) {
							ExceptionHandler.handleWithDialog(e, JOutscanMultiReadDeliveryNote.this.res.getString("msgDelivery_note_number"));
							return null;
						}
					}
				} 
                
				ArrayList<PackingNote> collection = null;	
				
				// The field's own filters form the base criteria, narrowed to the single note
				// number.
				SelectionCriteria sc = createSelectionCriteriaFromFilters();
				sc.addCondition("noteNumber", 1, deliveryNoteNumber, 9);		

				// Adds a delivery date condition against today when date filtering is on.
				if (this.filterForDates) {		            	
					java.sql.Date sqlToday = new java.sql.Date(Calendar.getInstance().getTime().getTime());
					sc.addCondition("deliveryDate", 4, sqlToday, 9);		            
				}

				// Status codes are collected from the filter flags and passed with the criteria to
				// the query.
				ArrayList<String> possibleStatuses = new ArrayList<>();

				if (this.filterForPackingNote) {
					possibleStatuses.add("10"); // Packing note
				} 

				if (this.filterForOutStandingNotes) {
					possibleStatuses.add("20");
					possibleStatuses.add("50");					
				}
                                
                if (this.filterForSpecialOrder) {
                    possibleStatuses.add("5");
                }
		
                if (this.filterForCancelled) {
					possibleStatuses.add("40");
				}  
				
				// Setting 2 moves the reference date back seven days, setting 1 keeps today, and
				// any other value turns the flag off; since it is a field, it stays off for later
				// lookups.
				if (filterForHistoryConsult) {
		            java.sql.Date refDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		            if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 2) {		            
		            	refDate = ABSUtil.getDatePlusDays(refDate,-7);
		            }
		            else if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() != 1) {
		            	filterForHistoryConsult = false;
		            }

		            if (filterForHistoryConsult) {		            
		            	sc.addCondition("filterForHistoryConsult", 4, refDate, 9);
		            }            
		        }
				
				try {
					collection = ProxyAppServer.getInstance().getDeliveryMgr().getAllPackingNotesForSearchField(null, sc, possibleStatuses, possibleOrigins);
				} catch (ServerArchipelException sae) {
					// A warning is shown in the banner, other server errors go to the general
					// handler; both refocus the editor and return null.
					if (sae instanceof WarningException) {
						showErrorMessage(deliveryNoteNumber, sae);
					} else {
						ExceptionHandler.handle(sae);
					}
					JABSTextField txtField = (JABSTextField)this.getEditor().getEditorComponent();
					txtField.grabFocus();
					return null;
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
					return null;
		        }
								
				// When several notes match, only the first is returned.
				if ((collection != null) && (collection.size() >= 1)) {
					return (PackingNote)collection.get(0);
				}

			}
			
			return null;
		}
		
		/**
		 * Uses the delivery note bundle and formats a centred two-line HTML banner with the note
		 * number and the server's reason.
		 */
		protected void showErrorMessage(String deliveryNoteNumber, Exception sae) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
			showErrorMessageSinglePackingNote(true,"<html><center>" + res.getString("lblNoteNumber_Text") + " " + deliveryNoteNumber  + " " + res.getString("msgReasonsNotFound") + "<br>" + sae.getMessage() + "</center></html>");			
		}
	}
	
	/**
	 * After the parent's cleanup, the scan field is shut down.
	 */
	public void actionDestroy() {
		super.actionDestroy();
		txtPrimaryID.shutdown();
	}

}
