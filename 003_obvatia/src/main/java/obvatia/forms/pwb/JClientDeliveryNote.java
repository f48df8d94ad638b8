/*
 * Swing form that shows and edits one ClientDeliveryNote: customer, client, batch, delivery date,
 * route stop, weight, line tables and production info. initialize builds the controls once, adding
 * business-unit, route and special-charge sections only when module flags or system settings ask
 * for them. mapObjectToScreen fills the form from a note, and mapScreenToObject copies it back
 * before create or store calls the PWB manager. Listeners on customer, client, batch, year/week
 * and date chain into checkCustomer, clientChanged, checkBatch and checkDeliveryDate. Fields such
 * as prevCustomer, checkDate and selectedBatchIsFull keep these cascades from repeating or firing
 * while the form is being filled.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.comm.WeighingScale;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.models.pwb.ClientDeliveryNoteLineScanTableModel;
import obvatia.models.pwb.ClientDeliveryNotesTableModel;
import obvatia.models.scan.MultipleFlagCellRenderer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumnModel;

/**
 * This class implements the dialog window for maintaining <code>ClientDeliveryNotes</code>.
 *  
 */
public class JClientDeliveryNote extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/** The resource bundle that is used to show the labels */
	transient ABSResourceBundle res;

	// controls for BU selection
	private JABSFaddingLabel lblBusinessUnitSelection;

    private JABSFaddingLabel lblHeaderInformation;

    private JLabel lblBusinessUnitProcessing;

    private BusinessUnitComboBox cmbBusinessUnitProcessing;

    private JLabel lblBusinessUnitInternal;

    private BusinessUnitComboBox cmbBusinessUnitInternal;
    
	
	protected JLabel lblNoteNumber;
	protected JABSClientDelNoteSearchField srfNoteNumber;
	protected JLabel lblDeliveryDate;
	protected JABSDateFieldDelivery dfDeliveryDate;
	protected JLabel lblOrigin;
	protected JABSRedisplayField txtOrigin;
	protected JLabel lblCustomer;
	protected JABSCustomerSearchField srfCustomer;
	protected JLabel lblYearWeek;
	protected JABSSpinField sfYear;
	protected JABSSpinField sfWeek;
	protected JLabel lblClient;
	protected JABSClientSearchField srfClient;
    
    protected JABSRedisplayField txtRoom;
    protected JLabel lblBatch;
    protected BatchComboBox cmbBatch;
    
    /**
     * Holds the enabled state that mapObjectToScreen last gave to the year, week and batch
     * controls; it is assigned there with the same expression passed to setBatchSelectionEnabled.
     */
    protected boolean batchSelectionEnabled;
    protected JLabel lblSequenceGen;
    protected JABSRedisplayField rfSequenceGen;
    
	protected JLabel lblName;
	protected JABSStringTextField txtName; 
	protected JABSCheckBox cbPasserBy;

	protected JLabel lblStreet;
	protected JABSStringTextField txtStreet;
	protected JLabel lblZipCity;
	protected JABSStringTextField txtZip;
	protected JABSStringTextField txtCity;
	
	protected JLabel lblWeighingCategory;
	protected WeighingCategoryComboBox cmbWeighingCategory;

	protected JLabel lblRouteStop;
	protected RouteComboBox cmbRoute;
	/**
	 * Never added to the layout. redisplayStop refills it with the routes for the plant, customer,
	 * day and delivery point, then walks its entries to find the stop of the selected route when
	 * the server's stop calculation returns nothing.
	 */
	protected RouteComboBox dummyCmbRoute; //for STOP calculation
	protected JABSRedisplayField txtStop;
	protected JLabel lblWeight;
	protected JABSRealTextField txtWeight;
	protected JLabel lblKg;
  
	protected JTabbedPane tablesPanel;
	
	protected ABSGridBagPanel panelSpecialCharges;
	protected ClientDeliveryNoteLineTable clientDeliveryNoteLineTable;
	protected ClientDeliveryNoteLineScanTable clientDeliveryNoteScansTable;
	protected ClientDeliveryNoteSpecChargeTable clientDeliveryNoteSpecialChargesTable;
	
	protected JABSFaddingLabel lblProductInfo;
	protected JABSFaddingLabel lblBatchInfo;
	protected JLabel lblCreationDate;
	protected JABSRedisplayDate rdfCreationDate;
	protected JLabel lblCreationUser;
	protected JABSRedisplayField rfCreationUser;
	protected JLabel lblStartInscan;
	protected JABSRedisplayDate rdfStartInscan;
	protected JLabel lblStartOutscan;
	protected JABSRedisplayDate rdfStartOutscan;
	protected JLabel lblClosingDate;
	protected JABSRedisplayDate rdfClosingDate;
	protected JLabel lblClosingUser;
	protected JABSRedisplayField rfClosingUser;
	protected JLabel lblNumberOfLabels;
	protected JABSNumberTextField rfNumberOfLabels;
	protected JLabel lblRemark;
	protected JABSTextArea txtRemark;
	protected JLabel lblRfBatch;
	protected JABSRedisplayField rfBatch;
	protected JLabel lblBatchColor;
	protected JABSRedisplayField rfBatchColor;
	protected JLabel lblDay;
	protected JABSRedisplayField rfDayOfWeek;
	protected JLabel lblSequence;
	protected JABSRedisplayField rfSequence;

	/**
	 * Read once from the PWBSCANBYROUTE setting in initialize, and decides whether the route and
	 * stop row is added to the layout. mapObjectToScreen reads the setting again through
	 * isPwbScanByRoute to decide the route combo's enablement.
	 */
	private boolean pwbScanByRoute = false;

	/**
	 * Limit handed to Batch.isBatchFull in checkBatch; initialize sets it to 0 when the
	 * BATCHMAXWASHES setting cannot be read.
	 */
	private int batchMaxWashes;

	/**
	 * Decimals for the weight field, read from WEIGHTDECIMALSMANUALINPUT before the field is
	 * built, because the field takes them in its constructor; 0 when the setting fails.
	 */
	private int weightDecimals;

	/**
	 * BATCHCODEUSAGE setting, passed to getBatchProductionCode when the batch code is shown on the
	 * production info tab; 0 when the setting fails.
	 */
	private int batchUsage;
	
	/**
	 * ID of the customer last shown or picked, -1 for none. checkCustomer clears the client only
	 * when a newly chosen customer differs from it, so confirming the same customer again keeps
	 * the chosen client.
	 */
	private long prevCustomer = -1;
	
	/**
	 * Gate for the delivery-day checks in checkDeliveryDate. mapObjectToScreen holds it false
	 * while it fills the fields and at the end sets it to whether the date field is enabled, so
	 * date events raised while mapping, or on a locked date, skip the warning and the route
	 * refresh.
	 */
	private boolean checkDate;
	
	/**
	 * Module flags read in initialize for the plant of the current business unit: FAKT adds the
	 * special-charges tab, INTERNALCALC adds the two business-unit selectors, and RESIDENTDELNOTE
	 * makes a note whose packing note is completed read-only.
	 */
	private boolean hasFaktModule;
	private boolean hasINTERNALCALC;
	private boolean hasRESIDENTDELNOTE;
	
	/**
	 * Customer ID and delivery date used by the last call of
	 * setClientSearchFieldSelectionCriteria. In mode 1 or 6 the single-client lookup runs only
	 * when one of them differs, which avoids a server call for every repeated event.
	 */
	private Date prevDelDate;
	private long prevCustID;
	
	/**
	 * Set by checkBatch when the selected batch was reported full. The cmbBatch listener,
	 * mapObjectToScreen and validateObject reset it, and validateObject reads it afterwards to
	 * decide its result.
	 */
	private boolean selectedBatchIsFull=false;

	/**
	 * Status ID looked up in jbInit before initialize runs; mapObjectToScreen compares the packing
	 * note's status ID with it. It stays 0 when the lookup fails.
	 */
	private long statusIDPackingNoteCompleted;
	
	/**
	 * When true, mapObjectToScreen makes a note read-only outside mode 1 if its processing
	 * business unit is not in the user group's list.
	 */
	private boolean calledFromDashboard;
	
	/**
	 * Always disabled by setDefaultControlsEnabled. It is filled from the note and, in modes 1 and
	 * 4 with full access, follows every delivery date change made in checkDeliveryDate.
	 */
	private JABSDateField dfOriginalDrivingDate;
	private JLabel lblOriginalDrivingDate;
	
	/**
	 * ROUTEOBLIGATED setting, passed to the delivery date field as its check-stops option; stays
	 * false when the setting cannot be read.
	 */
	private boolean ssRouteObligated = false;
	/**
	 * Set true by validateObject and back to false after each delivery date change. While it is
	 * true, refreshRoutes keeps the route combo's current entries instead of reloading them from
	 * the server.
	 */
	private boolean fromValidateObject = false;
	
	/**
	 * Opens the form as if not called from the dashboard.
	 */
	public JClientDeliveryNote() {
		this(false);
	}
	
	public JClientDeliveryNote(boolean calledFromDashboard) {
		// The form starts with an empty note as current object, so calls such as getObject in the
		// listeners have a note to read before a real one is loaded.
		setCurrentObject(new ClientDeliveryNote());
		this.calledFromDashboard = calledFromDashboard;
	}

	/**
	 * Maps the <code>PersistentObject</code> to the screen
	 * @param po the <code>ClientDeliveryNote</code> is mapped to the screen
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// Resets per-note state first: no batch has been reported full yet, the date field's
		// delivery calendar cache is rebuilt, and checkDate is held false so date changes made
		// below do not trigger checkDeliveryDate's warning or route refresh.
		selectedBatchIsFull = false;
		dfDeliveryDate.initializeDeliveryCalendarCache();
		checkDate = false;
		ClientDeliveryNote cdn = (ClientDeliveryNote)po;
		// Mode 4 is treated as duplicate and mode 1 as add. The access level is kept before the
		// read-only logic below changes it, so a parent's level or the saved one can be restored.
		boolean duplicateMode = getMode()==4;
		boolean addMode = getMode()==1;
		int accessLevel = getAccessLevel();
		// A duplicate must not carry the identity of its source, so note number, sequence number,
		// route control and stop are cleared on the object before anything is shown.
		if (duplicateMode ) {
			cdn.setNoteNumber(0);
			cdn.setSequenceNumber(0);
			cdn.setRouteControl(null);
			cdn.setStop(null);
		}
		// A closed note is read-only. With RESIDENTDELNOTE the note is also read-only when its
		// packing note has the status stored in statusIDPackingNoteCompleted.
		boolean readOnly = cdn.getClosingDate()!=null;
		if (!readOnly && hasRESIDENTDELNOTE) {
			readOnly = cdn.getPackingNote()!=null && (cdn.getPackingNote().getStatus().getID()==statusIDPackingNoteCompleted);  
		}
		// Outside mode 1, a note opened from the dashboard is read-only when the user group's
		// business-unit list does not contain its processing business unit. The list is loaded and
		// cached on the user group on first use. If it is still null after a failed load, this
		// test does not make the note read-only.
		if (!readOnly && getMode()!=1 && calledFromDashboard) {
			if (ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getAllBusinessUnits()==null ||
					ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getAllBusinessUnits().size()==0) {
				try {
					List<BusinessUnit> accesibleBUs = ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitPerSystemUserForSelectionField();
					ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().setAllBusinessUnits((ArrayList) accesibleBUs);
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "Error when loading UserGroup.availableBUs");
				}
			}
			readOnly = (ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getAllBusinessUnits() != null &&
					!ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getAllBusinessUnits().contains(cdn.getProcessBU()));
		}
		// Read-only forces access level 1. Otherwise a note opened from a
		// JMaintainClientDeliveryNote parent takes that parent's level, else the level saved
		// above. setAccessLevel also passes the level on to the line and special-charge tables.
		if (readOnly) {
			setAccessLevel(1);
		}
		else {
			int lvl = accessLevel;
			if (getParentPresObj()!=null && getParentPresObj() instanceof JMaintainClientDeliveryNote) {
				//if delivery note created from client/packingnote form
				lvl = getParentPresObj().getAccessLevel();
			}
			setAccessLevel(lvl);
		}
		// Only level 0 counts as full access from here on. In add mode with full access, the
		// parent form's customer, client and batch are copied in, and the processing business unit
		// defaults to the current one.
		boolean fullAccess = getAccessLevel()==0;
		
		if (fullAccess && addMode) {
			setDefaultDataFromParent(cdn);
			cdn.setProcessBU(ABSSettings.getCurrentBusinessUnit());//default processingBUs
		}
		
		// In mode 1 both selectors can be edited and the internal one is required. In every other
		// mode the internal selection is cleared and made optional, and both are locked. The
		// note's own business units are then selected in both cases.
		if (hasINTERNALCALC) {
			// Business unit
			if (getMode()==1) {
				cmbBusinessUnitProcessing.setEnabled(true);
	            cmbBusinessUnitInternal.setEnabled(true);
	            cmbBusinessUnitInternal.setNotNull(true);
			}
			else {
				cmbBusinessUnitProcessing.setEnabled(false);
				cmbBusinessUnitInternal.clearField();
				cmbBusinessUnitInternal.setNotNull(false);
				cmbBusinessUnitInternal.setEnabled(false);
			}
			cmbBusinessUnitProcessing.setSelectedItem(cdn.getProcessBU());
			cmbBusinessUnitInternal.setSelectedItem(cdn.getInternalProcessingBU());
		}
		
		srfNoteNumber.setPersistentObject(cdn);
		// In add or duplicate mode with full access, the original delivery date starts equal to
		// the delivery date; checkDeliveryDate keeps it in step afterwards.
		if ((addMode || duplicateMode) && fullAccess) {
			cdn.setOriginalDeliveryDate(cdn.getDeliveryDate());
		}
		dfDeliveryDate.setDate(cdn.getDeliveryDate());
		dfOriginalDrivingDate.setDate(cdn.getOriginalDeliveryDate());
		boolean delDateActive = fullAccess && cdn.getClosingDate()==null; 
		// The delivery date is locked once at least one line is already linked to an
		// invoice line. A note with no lines keeps the date editable if it has full access and is
		// not closed.
		if (delDateActive && cdn.getClientDeliveryNoteLines()!=null && cdn.getClientDeliveryNoteLines().size()>0) {
			Iterator it = cdn.getClientDeliveryNoteLines().iterator();
			boolean found = false;
			while (it.hasNext() && !found) {
				ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine)it.next();
				found = cdl.getInvoiceLine() != null;
			}
			delDateActive = !found;
		}
		dfDeliveryDate.setEnabled(fullAccess && delDateActive);
		
		// In add mode, a batch that already belongs to a customer decides which customer is shown,
		// even over the note's own customer.
		if (cdn.getBatch()!=null && cdn.getBatch().getCustomer()!=null && addMode ) {
			srfCustomer.setPersistentObject(cdn.getBatch().getCustomer());
		}
		else {
			srfCustomer.setPersistentObject(cdn.getCustomer());
		}
		// The customer shown with the note is not a change of customer.
		prevCustomer = srfCustomer.getPersistentObject() != null ? srfCustomer.getPersistentObject().getID() : -1;
		// Only provisional: the enablement set near the end of this method replaces it, after the
		// batch and tables have been mapped.
		boolean customerEnabled = fullAccess && addMode && ((cdn.getBatch()==null && cdn.getCustomer() == null) || (cdn.getBatch()!=null && cdn.getBatch().getCustomer()==null && cdn.getCustomer()==null));
		srfCustomer.setEnabled( customerEnabled );
			
		// Price and amount decimals of both tables follow the customer's currency. When the lookup
		// fails or returns no currency, the tables keep their previous decimals and the error is
		// only logged.
		if (srfCustomer.getPersistentObject()!=null) {
			try {
				Currency cy = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(srfCustomer.getPersistentObject().getID());
				if (cy!=null) {
					clientDeliveryNoteLineTable.setPriceFractionDigits(cy.getDecimals());
					clientDeliveryNoteSpecialChargesTable.setPriceFractionDigits(cy.getDecimals());
					clientDeliveryNoteSpecialChargesTable.setAmountFractionDigits(cy.getInvoiceAmountDecimals());
				}
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}
		
		// The client filter is set only when the client field can be edited; it narrows the search
		// to the shown customer and the note's delivery date.
		srfClient.setEnabled(fullAccess && addMode);
		if (srfClient.isEnabled()) {
			setClientSearchFieldSelectionCriteria(srfCustomer.getSelectedCustomer(),cdn.getDeliveryDate());
		}
		// In add mode an empty client field takes the note's client only when that client belongs
		// to the customer now shown, so a batch's customer cannot end up paired with another
		// customer's client. In all other cases the note's client is shown as it is.
		if (srfClient.getPersistentObject()==null && addMode) {
			if (cdn.getClient()!=null && srfCustomer.getPersistentObject() != null && cdn.getClient().getCustomer().getID()==srfCustomer.getSelectedCustomer().getID()) { //Kunde nicht geändert
				srfClient.setPersistentObject(cdn.getClient());
			}
		}
		else {
			srfClient.setPersistentObject(cdn.getClient());
		}
		// The room is cleared before redisplayRoom. In add mode the note's room number is dropped,
		// so the room comes from the client's department room instead.
		txtRoom.setText("");
		if (addMode) {
			cdn.setRoomNumber(null);
		}
		// In mode 2 a resident client's department room is reloaded from the server, so
		// redisplayRoom shows the current room number. A load failure is reported and the old room
		// object is kept.
		if (getMode()==2 && (Client)srfClient.getPersistentObject() instanceof ClientResident)
		{
			DepartmentRoom dr = ((ClientResident)(Client)srfClient.getPersistentObject()).getDepartmentRoom();
			try {
			    dr = (DepartmentRoom)ProxyAppServer.getInstance().getPWBMgr().genericLoad(dr.getID(), DepartmentRoom.class);
	            ((ClientResident)(Client)srfClient.getPersistentObject()).setDepartmentRoom(dr);
	        } catch (Exception ex) {
	            ExceptionHandler.handle(ex);
	        }
		}
		redisplayRoom((Client)srfClient.getPersistentObject());

		// The passer-by box is set without its own field enabling; the name and address fields are
		// enabled here only with full access, a checked box and an open note, then filled from the
		// note.
		redisplayPasserBy(false);
		boolean enabled = fullAccess && cbPasserBy.isSelected() && cdn.getClosingDate() == null;
		txtName.setEnabled(enabled);
		txtName.setNotNull(enabled);
		txtStreet.setEnabled(enabled);
		txtZip.setEnabled(enabled);
		txtCity.setEnabled(enabled);
		txtName.setText(cdn.getName());
		txtStreet.setText(cdn.getStreet());
		txtZip.setText(cdn.getZipCode());
		txtCity.setText(cdn.getCity());
		
	
		// With route scanning, the route combo is reloaded and the note's route is selected by ID,
		// because the combo holds RouteStop entries rather than routes. The stop text comes from
		// the note's stop number, and is empty when there is none.
		boolean pwbScanRoute=isPwbScanByRoute();
		cmbRoute.setEnabled(fullAccess && addMode && pwbScanRoute);
		if (pwbScanRoute) {
			refreshRoutes();
			if (cdn.getRoute() != null) {
				setCorrectRouteInCombo(cdn.getRoute().getID());//cmbRoute-Selected only with same ID
			}
			txtStop.setText(cdn.getStopNumber() != null ? (cdn.getStopNumber().intValue() + "") : "");
		}
		else {
			cmbRoute.setSelectedItem(null);
			txtStop.setText(null);
		}
		
		// New notes always get origin 1; the shown text is that origin's option text from the
		// origin radio-button model.
		if (addMode ) {
			cdn.setOrigin(1);
		}
		
		ClientDeliveryNotesTableModel.CDNOriginRBBtnGroupModel cdnn = new ClientDeliveryNotesTableModel.CDNOriginRBBtnGroupModel();
		txtOrigin.setText(cdnn.getOptionText(cdn.getOrigin()));
		
		// A new note without a batch starts at the current week and year with no batch selected. A
		// note with a batch shows the batch's week and year, and the explicit refresh runs after
		// both spin values are set, so the batch stays selected.
		if ((addMode) && (cdn.getBatch()==null)) {
			sfWeek.setIntValue(ABSUtil.getWeekNumber(new Date(System.currentTimeMillis())));
			sfYear.setIntValue(ABSUtil.getYearNumberOfWeek(new Date(System.currentTimeMillis())));
			refreshBatchCombo(null,true);
		}
		else if (cdn.getBatch()!=null){ //Edit mode or batch from PackingNote
			sfWeek.setIntValue(cdn.getBatch().getWeek());
			sfYear.setIntValue(cdn.getBatch().getYear());
			cmbBatch.setSelectedItem(cdn.getBatch());
			refreshBatchCombo(cdn.getBatch(),true);
		}

		// A note with a customer but no weighing category shows the customer's residential
		// weighing category for the shown delivery date. This only changes the combo; the note
		// itself gets the category in mapScreenToObject.
		if (cdn.getCustomer() != null && cdn.getWeighingCategory()==null) {
			
			WeighingCategory wc = null;
			try {
				wc = ProxyAppServer.getInstance().getContractMgr().getResidentialWeighingCategory(cdn.getCustomer().getID(), ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate()));
				cmbWeighingCategory.setSelectedItem(wc);
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex,res.getString("msgErrorWeighingCategory"));
			}
			
		}
		else {
			cmbWeighingCategory.setSelectedItem(cdn.getWeighingCategory());
		}
		
		// Without a weighing category on the note the weight is cleared, optional and locked. With
		// one it is required, and it is editable by hand only while the note is unweighed, open
		// and the user has full access.
		if (cdn.getWeighingCategory()==null) {
			txtWeight.setNotNull(false);
			txtWeight.clearField();
			txtWeight.setEnabled(false);
		}
		else {
			txtWeight.setNotNull(true);	
			txtWeight.setValue(cdn.getGrossWeight());	
			if (cdn.getWeighingTimestamp() == null) {
				txtWeight.setValue(cdn.getGrossWeight());
				txtWeight.setEnabled(fullAccess && cdn.getClosingDate() == null);
			}
			else {
				
				// An already weighed note is editable by hand only when no scale is attached. A
				// failure while opening the scale counts as attached, so the field stays locked.
				boolean weighingScaleAttached = true;
			
				try {
					// We might check here if we have a Weighing Scale so that we don't have to enable the weight field
					WeighingScale ws = ABSSettings.getInstance().openWeighingScale();
					if (ws!=null) {
						weighingScaleAttached = true;
					}
					else {
						weighingScaleAttached = false;
					}
				}
				catch (Exception ce) {
					weighingScaleAttached = true;
				}
					
				txtWeight.setEnabled(fullAccess && cdn.getClosingDate()==null && !weighingScaleAttached);
				// A new note built from a weighed one starts without tare, weighing sequence or
				// timestamp, and uses the manual-input decimals.
				if (addMode) {
					cdn.setTareWeight(0);
					cdn.setWeightDecimals(getWeightDecimals());
					cdn.setWeightSequenceNumber(null);
					cdn.setWeighingTimestamp(null);
				}	
			}	
		}
		
		rfSequenceGen.setText("" + cdn.getSequenceNumber());
		
		// The production tab and the three tables are filled after the header, because
		// checkCustomerAndBatchForProductsTable reads the customer, batch and client fields chosen
		// above. The line table's add buttons are enabled only for open notes, with the second
		// flag true only for origin 1.
		mapObjectToScreenProductionInfoTab(cdn);
		clientDeliveryNoteLineTable.populate(cdn.getClientDeliveryNoteLines());
        clientDeliveryNoteLineTable.setCustomerAcceptsAllProducts(isCustomerAcceptAllProducts());
		clientDeliveryNoteLineTable.setAddAndDuplicateButtonsEnabled(cdn.getClosingDate()==null, cdn.getOrigin()==1);
		clientDeliveryNoteScansTable.populate();
        checkCustomerAndBatchForProductsTable();
		if (hasFaktModule) {
			clientDeliveryNoteSpecialChargesTable.populate();
		}
		// setCustomerFieldEnabled gives a first enablement based on the line count; the statements
		// below then decide the final state of the customer, client and batch fields for this
		// mapping.
		setCustomerFieldEnabled(true);
		// Delivery-day checks are re-armed only when the date can be edited.
		checkDate = dfDeliveryDate.isEnabled();
		// With FAKT the special-charges tab is the fourth tab (index 3). It can be used only on
		// closed notes, and an open note that was left on it is switched back to the products tab.
		if (hasFaktModule) {
			if (cdn.getClosingDate() == null && tablesPanel.getSelectedIndex()==3) {
				tablesPanel.setSelectedIndex(0);
			}
			tablesPanel.setEnabledAt(3, (cdn.getClosingDate() != null));
		}

		// Customer and client can be edited with full access in duplicate mode, or in add mode
		// while still empty. Batch selection follows the same rule, using the batch combo's
		// selection.
		srfCustomer.setEnabled(fullAccess && ((addMode && srfCustomer.getPersistentObject()==null) || duplicateMode ));
		srfClient.setEnabled(fullAccess && ((addMode && srfClient.getPersistentObject()==null) || duplicateMode));
		
		setBatchSelectionEnabled(fullAccess && ((addMode && cmbBatch.getSelectedItem()==null) || duplicateMode));
		batchSelectionEnabled=fullAccess && ((addMode && cmbBatch.getSelectedItem()==null) || duplicateMode);
		// In modes 2 and 4 a note without a route shows no route entry, even if refreshRoutes
		// selected one.
		if ((getMode()==2 || getMode()==4) && cdn.getRoute()==null) {
			cmbRoute.setSelectedIndex(-1);
		}
		
		//This must placed after batch selection enabled
		if (dfDeliveryDate.getDate()==null && srfCustomer.getPersistentObject()!=null && srfClient.getPersistentObject()!=null){
			dfDeliveryDate.setCustomerID(srfCustomer.getSelectedCustomer().getID());
			clientChanged();
		}
	}
	
	/**
	 * Selects the first entry whose route ID matches, because entries are RouteStop objects and
	 * differ from the note's route object. If nothing matches, the selection is left as it is. For
	 * example, with entries for routes 5 and 8 and id 8, index 1 is selected.
	 */
	private void setCorrectRouteInCombo(long id) { 
		int noElem =  cmbRoute.getModel().getSize();
		if (noElem < 1) return;
		for (int i=0;i<noElem;i++){
			RouteStop rs = (RouteStop)(cmbRoute.getModel().getElementAt(i));
			if (rs.getRoute() != null && rs.getRoute().getID() == id) {
				cmbRoute.setSelectedIndex(i);
				return;
			}
		}
	}

    /**
     * Enables the line table's add and duplicate buttons only once customer, batch and client are
     * all chosen. A table at access level 1 is left untouched, so read-only notes never get these
     * buttons.
     */
    private void checkCustomerAndBatchForProductsTable()
    {
        if (clientDeliveryNoteLineTable.getAccessLevel() == 1) {
            return;
        }
        boolean enabled =
        		srfCustomer.getSelectedCustomer() != null &&
        		cmbBatch.getSelectedItem()  !=  null &&
        		srfClient.getPersistentObject() != null;
        boolean enabledForZeroLineBtn = enabled;
        clientDeliveryNoteLineTable.setAddAndDuplicateButtonsEnabledWhenChangingParent(enabled, enabledForZeroLineBtn);
    }


    /**
     * refresh the combo box of Batches and clears the current selection
     *
     */
    public void refreshBatchCombo(){
        refreshBatchCombo(null, true);
        if (getMode()==1) {
        	cmbBatch.setEnabled(cmbBatch.getSelectedItem() == null);
        }
    }
    
    /**
     * Returns true if customer will accept all products without putting some of them in allowed customer products list.
     */
    public boolean isCustomerAcceptAllProducts() {
    	// Returns false without a customer or without residential settings. Settings loaded from
    	// the server are stored on the customer object, so later calls do not ask the server
    	// again.
    	Customer cust = (Customer) srfCustomer.getPersistentObject();
        if (cust == null) return false;
        
        CustomerResidentialSettings crs = cust.getCustomerResidentialSettings();
        if (crs == null) {
        	crs = getResidentialSettingsForCustomer(cust);
        	if (crs!=null) {
        		cust.setCustomerResidentialSettings(crs);
        		return crs.isAcceptAllProducts();
        	}
        	else {
        		return false;
        	}
        }
        else {
        	return crs.isAcceptAllProducts();
        }
    	
    }
	
	
	/**
	 * Maps the screen data into the given <code>ClientDeliveryNote</code>
	 * @param po the <code>ClientDeliveryNote</code> that is updated with the data from the screen
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// Copies the form into the note before create or store. Modes 1 and 4 both count as adding
		// here, unlike mapObjectToScreen, where only mode 1 does.
		if (po == null) return;
		
		ClientDeliveryNote cdn = (ClientDeliveryNote)po;
		boolean addMode = getMode()==1 || getMode()==4;
		// Only a new note gets an invoice business unit, derived from the selected weighing
		// category, plus the creation time and creation user.
		if (addMode) {
			cdn.setInvoiceBU(getInvoiceBUForWeight());
			cdn.setCreationDate(new Timestamp(System.currentTimeMillis()));
			cdn.setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
		}
		// Empty date, batch, customer and client fields leave the note's values as they are
		// instead of clearing them.
		if (dfDeliveryDate.getSQLDate() != null) {
			cdn.setDeliveryDate(dfDeliveryDate.getSQLDate());
		}
		if (dfOriginalDrivingDate.getSQLDate() != null) {
			cdn.setOriginalDeliveryDate(dfOriginalDrivingDate.getSQLDate());
		}
		if (cmbBatch.getSelectedItem()!=null) {
			cdn.setBatch((Batch)cmbBatch.getSelectedItem());
		}
		if (srfCustomer.getSelectedCustomer()!=null)
			cdn.setCustomer(srfCustomer.getSelectedCustomer());
		
		cdn.setName(txtName.getText());
		cdn.setStreet(txtStreet.getText());
		cdn.setZipCode(txtZip.getText());
		cdn.setCity(txtCity.getText());
		
		if (srfClient.getPersistentObject() != null) {
			cdn.setClient((Client)srfClient.getPersistentObject());
		}
		//Populate the presortNumber of the packingNote with the one from client
		if (getMode() == 1 && cdn.getCustomer()!=null && cdn.getClient()!=null) {
			CustomerResidentialSettings crs = getResidentialSettingsForCustomer(cdn.getCustomer());
			if (crs != null && crs.isPresortCustomer()) {
				cdn.setPresortNumber(cdn.getClient().getPresortNumber());
			}
			else {
				cdn.setPresortNumber(null);
			}
		}
		
		cdn.setRoomNumber(txtRoom.getText());
		if (cmbWeighingCategory.getSelectedItem() != null){
			cdn.setWeighingCategory((WeighingCategory)cmbWeighingCategory.getSelectedItem());
		}
		cdn.setGrossWeight(txtWeight.getValue());
		
		// With a route selected, the stop number is taken from the stop text, and empty text means
		// no stop number. Without a route, route, stop and stop number are all cleared.
		if (cmbRoute.getSelectedItem() != null){
			cdn.setRoute(((RouteStop)cmbRoute.getSelectedItem()).getRoute());
			
			if ("".equals(txtStop.getText()))
				cdn.setStopNumber(null); 
			else
				cdn.setStopNumber(Integer.valueOf(txtStop.getText()));
		}
		else{
			cdn.setRoute(null);
			cdn.setStop(null);
			cdn.setStopNumber(null);
		}
		
		cdn.setRemark(txtRemark.getText());
		
		// Without INTERNALCALC there are no selectors, so the processing unit is always the
		// current business unit and the internal unit is removed.
		if (hasINTERNALCALC) {
			// Business units
			cdn.setProcessBU((BusinessUnit)cmbBusinessUnitProcessing.getSelectedItem());
			cdn.setInternalProcessingBU((BusinessUnit)cmbBusinessUnitInternal.getSelectedItem());
		}
		else { // if business unit selection panel is not used set the current processing business unit. This special situation can occur only if module INTERNALCALC is not activated.
			cdn.setProcessBU(ABSSettings.getCurrentBusinessUnit());
			cdn.setInternalProcessingBU(null);
		}
		// The lines come straight from the line table. In mode 4 each copied line is pointed back
		// at this note, so the duplicated lines belong to the new note and not to their source.
		cdn.setClientDeliveryNoteLines(clientDeliveryNoteLineTable.getTableModel().getDataArray());
		if (getMode()==4 && cdn.getClientDeliveryNoteLines()!=null) {
			Iterator it = cdn.getClientDeliveryNoteLines().iterator();
			while (it.hasNext()) {
				ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine)it.next();
				cdl.setClientDeliveryNote(cdn);
			}
		}
		// A new note whose weight is typed by hand is stored as unweighed: no tare, no weighing
		// sequence or timestamp, and the manual-input decimals.
		if (addMode && txtWeight.isEnabled()) {
			cdn.setTareWeight(0);
			cdn.setWeightDecimals(getWeightDecimals());
			cdn.setWeightSequenceNumber(null);
			cdn.setWeighingTimestamp(null);
		}
	}
	
	/**
	 * Fills the read-only production info tab. Creation and closing users are shown by name
	 * through the proxy, and the batch fields are cleared when the note has no batch.
	 */
	protected void mapObjectToScreenProductionInfoTab(ClientDeliveryNote cdn) {
		rdfCreationDate.setDate(cdn.getCreationDate());
		rfCreationUser.setText(ProxyAppServer.getInstance().getSysUserName(cdn.getCreationUserID()));
		rdfStartInscan.setDate(cdn.getStartInscan());
		rdfStartOutscan.setDate(cdn.getStartOutscan());
		rdfClosingDate.setDate(cdn.getClosingDate());
		if (cdn.getClosingUserID()!=null) {
			rfClosingUser.setText(ProxyAppServer.getInstance().getSysUserName(cdn.getClosingUserID().longValue()));
		}
		else {
			rfClosingUser.setText(null);
		}
		rfNumberOfLabels.setValue(cdn.getNumberOfLabels());
		txtRemark.clearField();
		txtRemark.setText(cdn.getRemark());
		if (cdn.getBatch()!=null) {
			// The batch code depends on the BATCHCODEUSAGE setting. Colour and day-of-week
			// descriptions fall back to empty when missing, and the day text uses the current
			// language.
			rfBatch.setText(cdn.getBatch().getBatchProductionCode(batchUsage));
			if (cdn.getBatch().getBatchColor()!=null && cdn.getBatch().getBatchColor().getDescription()!=null) {
				rfBatchColor.setText(cdn.getBatch().getBatchColor().getDescription());
			}
			else {
				rfBatchColor.setText(null);
			}
			if (cdn.getBatch().getDay().getDescription(ABSSettings.getCurrentLanguage())!=null) {
				rfDayOfWeek.setText(cdn.getBatch().getDay().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			}
			else {
				rfDayOfWeek.setText(null);
			}
		}
		else {
			rfBatch.setText(null);
			rfBatchColor.setText(null);
			rfDayOfWeek.setText(null);
		}
		rfSequence.setText("" + cdn.getSequenceNumber());
	}

	/**
	 * Loads the note in the form used for correction. Both business-unit memories are reset to -2,
	 * a value no selection produces, so the first selector event after a load always runs its
	 * handler.
	 */
	public PersistentObject load(long id) throws Exception {
		ClientDeliveryNote cdn = ProxyAppServer.getInstance().getPWBMgr()
		.getClientDeliveryNoteForCorrection(id);
		txtRemark.setText(cdn.getRemark());
		previousProcessingBusinessUnitId = -2;
		previousInternalBusinessUnitId=-2;
		return cdn;
	}
	
	/**
	 * Deletes the current note on the server by its ID.
	 */
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr()
                            .genericDelete(getCurrentObject().getID(), ClientDeliveryNote.class);
	}

	/**
	 * Sends the note first and then its special charges, and only when the special-charges table
	 * has rows. The charges are written with the note's ID, so the note update must come first.
	 */
	public void store() throws Exception {
		ClientDeliveryNote po = (ClientDeliveryNote)getCurrentObject();
		ArrayList specialCharges = clientDeliveryNoteSpecialChargesTable.getTableModel().getDataArray();
		
		
		ProxyAppServer.getInstance().getPWBMgr().updateClientDeliveryNote(po);
		if (specialCharges!=null && specialCharges.size()>0)
		    ProxyAppServer.getInstance().getPWBMgr().updateClientDeliveryNoteSpecCharge(po.getID(), specialCharges);
	}
	
	/**
	 * A note with a route gets the stop that redisplayStop prepared on the route combo. After
	 * adding the note and its lines, the note is reloaded from the server, so currentObject
	 * reflects what was stored before the batch is updated.
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		ClientDeliveryNote cdn = (ClientDeliveryNote) po;
		
		if (cdn.getRoute()!=null){
			cdn.setStop(cmbRoute.getDummyStop());
		}
		long id = ProxyAppServer.getInstance().getPWBMgr().addClientDeliveryNoteWithLines(po, false);
		po.setID(id);
		currentObject = load(po.getID());
		
		updateBatchInfo();
	}
	
	/**
	 * Runs after create on the reloaded note and relies on it having a batch and a customer, both
	 * of which are required fields. A batch at status 0 is moved to status 1. For a bulk-outscan
	 * or presort customer, that batch is also tied to the customer. The batch is written back only
	 * when one of these changed.
	 */
	private void updateBatchInfo() throws Exception {
		boolean bChanged = false;
		ClientDeliveryNote cdn = (ClientDeliveryNote)currentObject;
		
		boolean batchWasOpen = cdn.getBatch().getStatus()==0;
		if (batchWasOpen) {
			cdn.getBatch().setStatus(1); // Batch im gebrauch
			bChanged = true;
		}
		
		Customer cust = cdn.getCustomer();
		CustomerResidentialSettings crs = cust.getCustomerResidentialSettings();
		if (crs == null) {
			crs = getResidentialSettingsForCustomer(cust);
			cust.setCustomerResidentialSettings(crs);
		}
		if (crs!=null) {
			// Batch now for bulk or for presort if is OPEN 
			if (batchWasOpen && (crs.isOutscanBulk() || crs.isPresortCustomer())) {
				cdn.getBatch().setCustomer(cust);	
				bChanged = true;
			}
			
		}
		
		if (bChanged) 	
			ProxyAppServer.getInstance().getPWBMgr().genericUpdate(cdn.getBatch());
			
	}
	
	
	/**
	 * Reads the PWBSCANBYROUTE setting; a failure is reported and counts as false.
	 */
	private boolean isPwbScanByRoute() {
		boolean b=false;
		try {
			b= ProxyAppServer.getInstance().getBooleanSettingValue("PWBSCANBYROUTE");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") +" " + "PWBSCANBYROUTE" );
			b=false;
		}
		return b;
	}
	
	/**
	 * Reads the WEIGHTDECIMALSMANUALINPUT setting; a failure is reported and gives 0 decimals.
	 */
	private int getWeightDecimals() {
		int w=0;
		try {
			w= ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") +" " + "WEIGHTDECIMALSMANUALINPUT" );
			w=0;
		}
		return w;
	}
	
	protected void initialize() {
		
        // Settings are read before any control is built, because the weight unit, weight decimals,
        // module flags and route setting decide how controls are built and which rows are laid
        // out. Each failed setting falls back to empty, 0 or false.
        this.res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		String weightUnit="";
		try {
			weightUnit=ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") +" " + "WEIGHTUNIT" );
			weightUnit="";
		}
		
		
		pwbScanByRoute = isPwbScanByRoute();
		
		try {
			batchMaxWashes = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHMAXWASHES");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") +" " + "BATCHMAXWASHES" );
			batchMaxWashes = 0;
		}
		
		weightDecimals = getWeightDecimals();
		
		try {
			batchUsage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHCODEUSAGE");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") +" " + "BATCHCODEUSAGE" );
			batchUsage = 0;
		}
		
		hasFaktModule = false;
		try {
			hasFaktModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"FAKT");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "FAKT");
			hasFaktModule = false;
		}
		try {
			hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "INTERNALCALC");
		}
		try {
			hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "RESIDENTDELNOTE");
		}
		ssRouteObligated = false;
		try {
			ssRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		// Business units
		if (hasINTERNALCALC) {
			lblBusinessUnitSelection = new JABSFaddingLabel();
	        lblBusinessUnitSelection.setText(res.getString("lblBusinessUnitSelection"));
	        lblHeaderInformation = new JABSFaddingLabel();
	        lblHeaderInformation.setText(res.getString("lblHeaderInformation"));
	       
	        
	        lblBusinessUnitProcessing = new JLabel();
	        lblBusinessUnitProcessing.setText(res.getString("lblBusinessUnitProcessing"));
	        cmbBusinessUnitProcessing = new BusinessUnitComboBox();
	        cmbBusinessUnitProcessing.refresh();
	        cmbBusinessUnitProcessing.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	        cmbBusinessUnitProcessing.setSplitPercentage(6);
	        cmbBusinessUnitProcessing.addActionListener(new ActionListener() {
	
	            public void actionPerformed(ActionEvent e) {
	                processingBusinessUnitChanged();
	            }
	        });
	        lblBusinessUnitProcessing.setLabelFor(cmbBusinessUnitProcessing);
	        lblBusinessUnitInternal = new JLabel();
	        lblBusinessUnitInternal.setText(res.getString("lblBusinessUnitInternal"));
	        cmbBusinessUnitInternal = new BusinessUnitComboBox();
	        cmbBusinessUnitInternal.refresh();
	        cmbBusinessUnitInternal.setNotNull(true);
	        cmbBusinessUnitInternal.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	        cmbBusinessUnitInternal.setSplitPercentage(6);
	        cmbBusinessUnitInternal.addActionListener(new ActionListener() {
	
	            public void actionPerformed(ActionEvent e) {
	                internalBusinessUnitChanged();
	            }
	        });
	        lblBusinessUnitInternal.setLabelFor(cmbBusinessUnitInternal);
		}
		
		lblNoteNumber = new JLabel();
		lblNoteNumber.setText(res.getString("lblNoteNumber_Text"));
		srfNoteNumber = new JABSClientDelNoteSearchField();
		srfNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfNoteNumber.setDisplayOneColumn(true);
		
		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
		dfDeliveryDate = new JABSDateFieldDelivery();
		dfDeliveryDate.setNotNull(true);
		// Each date change re-filters the client search by the new date and runs the delivery-day
		// checks, then clears fromValidateObject so routes are reloaded again.
		dfDeliveryDate.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent e) {
				checkDeliveryDate(true, false);
				fromValidateObject = false;
			}
		});
		dfDeliveryDate.setOnlyDepartmentDays(true);
		dfDeliveryDate.setCheckStops(ssRouteObligated);
		dfDeliveryDate.setTypeOfMerchandise(5);
		lblDeliveryDate.setLabelFor(dfDeliveryDate);
		
		lblOrigin = new JLabel();
		lblOrigin.setText(res.getString("lblOrigin_Text"));
		txtOrigin = new JABSRedisplayField();
		txtOrigin.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setFilterForActive(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForPWB(true);
		// Without INTERNALCALC, customers are filtered by processed or default business unit; with
		// it, the filter uses the current business unit's ID, and the selector handlers replace it
		// later.
		if (!hasINTERNALCALC) {
			srfCustomer.setFilterForProcessedOrDefaultBU(true);
		}
		else {
			srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID(ABSSettings.getCurrentBusinessUnit().getID());
		}
		srfCustomer.addActionListener(new ActionListener(){
		    
		    public void actionPerformed(final ActionEvent e) {
                checkCustomer();
            }});
	    
		srfCustomer.getAccessibleContext().setAccessibleName(res.getString("lblCustomer_Text"));
		lblYearWeek = new JLabel();
		lblYearWeek.setText(res.getString("lblYearWeek_Text"));
		sfYear = new JABSSpinField();
		// Year and week are limited to 1980–2099 and 1–53. Any change reloads the batch list with
		// no batch selected.
		sfYear.setMinMaxValues(1980, 2099);
		sfYear.addChangeListener(e -> refreshBatchCombo(null));
		sfWeek = new JABSSpinField();
		sfWeek.setMinMaxValues(1, 53);
		sfWeek.addChangeListener(e -> refreshBatchCombo(null));
		
		lblClient = new JLabel();
		lblClient.setText(res.getString("lblClient_Text"));
		srfClient = new JABSClientSearchField();
		srfClient.setNotNull(true);
		srfClient.setFilterForActive(false);
		srfClient.setFilterForBusinessUnit(true);
		srfClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Picking a client reloads the full client and sets the date field's department and
		// distribution point.
		srfClient.addActionListener(e -> clientChanged());
		srfClient.getAccessibleContext().setAccessibleName(res.getString("lblClient_Text"));
		
		txtRoom = new JABSRedisplayField();
		txtRoom.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblBatch = new JLabel();
		lblBatch.setText(res.getString("lblBatch_Text"));
		cmbBatch = BatchComboBox.createComboBox();
		cmbBatch.setNotNull(true);
		// A new batch choice clears the full flag first, so checkBatch checks the new batch again.
		cmbBatch.addActionListener(e -> {
			selectedBatchIsFull = false;
			checkBatch(false);
		});
		cmbBatch.getAccessibleContext().setAccessibleName(res.getString("lblBatch_Text"));
		
		lblSequenceGen = new JLabel();
		lblSequenceGen.setText(res.getString("lblSequence_Text"));
		rfSequenceGen = new JABSRedisplayField();
		rfSequenceGen.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		
		lblName = new JLabel();
		lblName.setText(res.getString("lblName_Text"));
		txtName = new JABSStringTextField();
		txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtName.getAccessibleContext().setAccessibleName(res.getString("lblName_Text"));
		txtName.setNoOfChars(30);
		
		cbPasserBy = new JABSCheckBox();
		cbPasserBy.setText(res.getString("cbPasserBy_Text"));
				
		lblStreet = new JLabel();
		lblStreet.setText(res.getString("lblStreet_Text"));
		txtStreet = new JABSStringTextField();
		txtStreet.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtStreet.getAccessibleContext().setAccessibleName(res.getString("lblStreet_Text"));
		txtStreet.setNoOfChars(30);
		
		lblZipCity = new JLabel();
		lblZipCity.setText(res.getString("lblZipCity_Text"));
		txtZip = new JABSStringTextField();
		txtZip.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtZip.setNoOfChars(15);
		txtZip.getAccessibleContext().setAccessibleName(res.getString("lblZipCity_Text"));
		txtCity = new JABSStringTextField();
		txtCity.setPreferredSize(ABSGridBagPanel.DIMENSION_140);
		txtCity.setNoOfChars(30);
		txtCity.getAccessibleContext().setAccessibleName(res.getString("lblZipCity_Text"));
		
		lblWeighingCategory = new JLabel();
		lblWeighingCategory.setText(res.getString("lblWeighingCategory_Text"));
		cmbWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbWeighingCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblRouteStop = new JLabel();
		lblRouteStop.setText(res.getString("lblRouteStop_Text"));
		cmbRoute = RouteComboBox.createComboBox(false);
		cmbRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Selecting a route recalculates the stop. A deselection event clears the stop only when
		// nothing is selected afterwards, which leaves the new stop in place when one route
		// replaces another.
		cmbRoute.addItemListener(new ItemListener() {
			
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){
					redisplayStop();
				}
				else if (cmbRoute.getSelectedItem()==null){
					txtStop.clearField();
				}
			}
		});
		dummyCmbRoute = RouteComboBox.createComboBox(false);
        
		txtStop = new JABSRedisplayField();
		txtStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
     
		
		lblWeight = new JLabel();
		lblWeight.setText(res.getString("lblWeight_Text"));
		txtWeight = new JABSRealTextField(9, weightDecimals);
		txtWeight.setNotNull(true);
		txtWeight.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblKg = new JLabel();
		lblKg.setText(weightUnit);
		lblOriginalDrivingDate = new JLabel(res.getString("colOrigDelDate"));
		dfOriginalDrivingDate = new JABSDateField();
		
		clientDeliveryNoteLineTable = new ClientDeliveryNoteLineTable(this);
		clientDeliveryNoteLineTable.setPreferredSize(new Dimension(100, 200));
		
		// Scan table built from variant 1 of the scan table model and column model, with a flag
		// renderer on one column.
		clientDeliveryNoteScansTable = new ClientDeliveryNoteLineScanTable(this, 1) {

			private static final long serialVersionUID = 1L;

			protected IABSTableModel initTableModel() {
				return new ClientDeliveryNoteLineScanTableModel(1);
			}

			protected TableColumnModel initTableColumnModel() {
				return initTableColumnModelCustom(1);
			}
			
			protected void configureTable() {
				table.setCellRenderer(16, new MultipleFlagCellRenderer());
			}
		};
		
		clientDeliveryNoteScansTable.setPreferredSize(new Dimension(100, 200));
		
		// SpecialCharges
		clientDeliveryNoteSpecialChargesTable = new ClientDeliveryNoteSpecChargeTable(this);
		clientDeliveryNoteSpecialChargesTable.setPreferredSize(new Dimension(100, 200));
		
		initBProductionInfoTab();
		

		// Rows are counted by idx. INTERNALCALC adds three rows at the top, and the route row
		// exists only with route scanning, so every row below shifts with these options.
		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		int idx = 1;
		if (hasINTERNALCALC) {
			mainPanel.addFilledComponent(lblBusinessUnitSelection, idx++, 1, 10, 1, 2);
			ABSGridBagPanel pnlBusinessUnitSelection = new ABSGridBagPanel();
	        pnlBusinessUnitSelection.addComponent(lblBusinessUnitProcessing, 1, 1, 1, 1);
	        pnlBusinessUnitSelection.addFilledComponent(cmbBusinessUnitProcessing, 1, 2, 3, 1, 2);
	        pnlBusinessUnitSelection.addComponent(lblBusinessUnitInternal, 1, 5, 1, 1);
	        pnlBusinessUnitSelection.addFilledComponent(cmbBusinessUnitInternal, 1, 6, 3, 1, 2);
	        mainPanel.addComponent(pnlBusinessUnitSelection, idx++, 1, 10, 1, 17, 2);
	        mainPanel.addFilledComponent(lblHeaderInformation, idx++, 1, 10, 1, 2);
	       
	       
		}
		mainPanel.addComponent(lblNoteNumber, idx, 1, 1, 1);
		mainPanel.addComponent(srfNoteNumber, idx, 2, 3, 1);
		mainPanel.addComponent(lblOrigin, idx, 6, 1, 1);
		mainPanel.addComponent(txtOrigin, idx++, 7, 2, 1);
		
		mainPanel.addComponent(lblCustomer, idx, 1, 1, 1);
		mainPanel.addComponent(srfCustomer, idx, 2, 3, 1);
		mainPanel.addComponent(lblYearWeek, idx, 6, 1, 1);
		mainPanel.addComponent(sfYear, idx, 7, 1, 1);
		mainPanel.addComponent(sfWeek, idx++, 8, 1, 1);
		
		mainPanel.addComponent(lblClient, idx, 1, 1, 1);
		mainPanel.addComponent(srfClient, idx, 2, 3, 1);
		mainPanel.addComponent(txtRoom, idx, 5, 1, 1);
		mainPanel.addComponent(lblBatch, idx, 6, 1, 1);
		mainPanel.addComponent(cmbBatch, idx++, 7, 2, 1);
		
		mainPanel.addComponent(lblName, idx, 1, 1, 1);
		mainPanel.addComponent(txtName, idx, 2, 3, 1);
		mainPanel.addComponent(cbPasserBy, idx, 5, 1, 1);
		mainPanel.addComponent(lblSequenceGen, idx, 6, 1, 1);
		mainPanel.addComponent(rfSequenceGen, idx++, 7, 2, 1);
		
		mainPanel.addComponent(lblStreet, idx, 1, 1, 1);
		mainPanel.addComponent(txtStreet, idx, 2, 3, 1);
		mainPanel.addComponent(lblWeighingCategory, idx, 6, 1, 1);
		mainPanel.addComponent(cmbWeighingCategory, idx++, 7, 3, 1);
		
		//
		// Zip and city
		//
		mainPanel.addComponent(lblZipCity, idx, 1, 1, 1); 
		mainPanel.addComponent(txtZip, idx, 2, 1, 1);
		mainPanel.addComponent(txtCity, idx ,3, 1, 1);		
		mainPanel.addComponent(lblWeight, idx, 6, 1, 1);
		mainPanel.addComponent(txtWeight, idx, 7, 1, 1);
		mainPanel.addComponent(lblKg, idx ++, 8, 1, 1);
		
		//
		// Delivery date and route

		mainPanel.addComponent(lblDeliveryDate, idx, 1, 1, 1);
		mainPanel.addComponent(dfDeliveryDate, idx, 2, 1, 1);
		mainPanel.addComponent(lblOriginalDrivingDate, idx, 6, 1, 1);
		mainPanel.addComponent(dfOriginalDrivingDate, idx++, 7, 2, 1);
		if (pwbScanByRoute) {
			mainPanel.addComponent(lblRouteStop, idx, 1, 1, 1);
			mainPanel.addComponent(cmbRoute, idx, 2, 3, 1);
			mainPanel.addComponent(txtStop, idx++, 5, 1, 1);
		}
		
		//
		// Tables
		//
		ABSGridBagPanel panelLines = new ABSGridBagPanel(); 
        panelLines.addFilledComponent(clientDeliveryNoteLineTable, 1, 1, 9, 3, 1);
        
        ABSGridBagPanel panelScans = new ABSGridBagPanel(); 
        panelScans.addFilledComponent(clientDeliveryNoteScansTable, 1, 1, 9, 3, 1);
        

        
        ABSGridBagPanel panelInfo = new ABSGridBagPanel();
        jbInitProductionInfo(panelInfo);
        
        panelSpecialCharges = new ABSGridBagPanel();
        panelSpecialCharges.addFilledComponent(clientDeliveryNoteSpecialChargesTable, 1, 1, 9, 3, 1);
		
		
		//
		// table panel
		//
		tablesPanel = new JTabbedPane();
		tablesPanel.addTab(res.getString("tabProducts"), panelLines);
	    tablesPanel.addTab(res.getString("tabScans"), panelScans);
	    JPanel panelTabInfo = new JPanel(new BorderLayout());
	    panelTabInfo.add(panelInfo, BorderLayout.NORTH);
	    tablesPanel.addTab(res.getString("tabProductInfo"), panelTabInfo);
	    if (hasFaktModule) {
	    	tablesPanel.addTab(res.getString("tabSpecialCharges"), panelSpecialCharges);
	    }

	    setLayout(new BorderLayout());
	    add(mainPanel, BorderLayout.NORTH);
	    add(tablesPanel, BorderLayout.CENTER);
	    
	} 
	
	/**
	 * Creates the controls of the production info tab; jbInitProductionInfo lays them out, so this
	 * must run first.
	 */
	protected void initBProductionInfoTab() {
		lblProductInfo = new JABSFaddingLabel();
	    lblProductInfo.setText(res.getString("lblProductInfo_Text"));
	    
	    lblBatchInfo = new JABSFaddingLabel();
	    lblBatchInfo.setText(res.getString("lblBatchInfo_Text"));
	    
	   
		lblCreationDate = new JLabel();
		lblCreationDate.setText(res.getString("lblCreationDate_Text"));
		rdfCreationDate = new JABSRedisplayDate(3);
		rdfCreationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblCreationUser = new JLabel();
		lblCreationUser.setText(res.getString("lblCreationUser_Text"));
		rfCreationUser = new JABSRedisplayField();
		rfCreationUser.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblStartInscan = new JLabel();
		lblStartInscan.setText(res.getString("lblStartInscan_Text"));
		rdfStartInscan = new JABSRedisplayDate(3);
		rdfStartInscan.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblStartOutscan = new JLabel();
		lblStartOutscan.setText(res.getString("lblStartOutscan_Text"));
		rdfStartOutscan = new JABSRedisplayDate(3);
		rdfStartOutscan.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);	
		
		lblClosingDate = new JLabel();
		lblClosingDate.setText(res.getString("lblClosingDate_Text"));
		rdfClosingDate = new JABSRedisplayDate(3);
		rdfClosingDate.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblClosingUser = new JLabel();
		lblClosingUser.setText(res.getString("lblClosingUser_Text"));
		rfClosingUser = new JABSRedisplayField();
		rfClosingUser.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblNumberOfLabels = new JLabel();
		lblNumberOfLabels.setText(res.getString("lblNumberOfLabels_Text"));
		rfNumberOfLabels = new JABSNumberTextField();
		rfNumberOfLabels.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		txtRemark = new JABSTextArea();
		txtRemark.setNoOfChars(80);
		
		lblRfBatch = new JLabel();
		lblRfBatch.setText(res.getString("lblRfBatch_Text"));
		rfBatch = new JABSRedisplayField();
		rfBatch.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblBatchColor = new JLabel();
		lblBatchColor.setText(res.getString("lblBatchColor_Text"));
		rfBatchColor = new JABSRedisplayField();
		rfBatchColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblDay = new JLabel();
		lblDay.setText(res.getString("lblDay_Text"));
		rfDayOfWeek = new JABSRedisplayField();
		rfDayOfWeek.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblSequence = new JLabel();
		lblSequence.setText(res.getString("lblSequence_Text"));
		rfSequence = new JABSRedisplayField();
		rfSequence.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
	}
	
	/**
	 * Two columns of rows: note dates and users on the left, batch code, colour, day and sequence
	 * on the right, then labels and a scrollable remark.
	 */
	private void jbInitProductionInfo(ABSGridBagPanel panelInfo) {
		int idx = 1;
		
		panelInfo.addFilledComponent(lblProductInfo, idx, 1, 5, 1, 2);
		panelInfo.addFilledComponent(lblBatchInfo, idx ++, 6, 2, 1, 2);
		
		panelInfo.addComponent(lblCreationDate, idx, 1, 1, 1);
		panelInfo.addComponent(rdfCreationDate, idx, 2, 2, 1);
		panelInfo.addComponent(lblCreationUser, idx, 4, 1, 1);
		panelInfo.addComponent(rfCreationUser, idx, 5, 1, 1);
		panelInfo.addComponent(lblRfBatch, idx, 6, 1, 1);
		panelInfo.addComponent(rfBatch, idx++, 7, 1, 1);
		
		panelInfo.addComponent(lblStartInscan, idx, 1, 1, 1);
		panelInfo.addComponent(rdfStartInscan, idx, 2, 2, 1);
		panelInfo.addComponent(lblBatchColor, idx, 6, 1, 1);
		panelInfo.addComponent(rfBatchColor, idx++, 7, 1, 1);
		
		panelInfo.addComponent(lblStartOutscan, idx, 1, 1, 1);
		panelInfo.addComponent(rdfStartOutscan, idx, 2, 2, 1);
		panelInfo.addComponent(lblDay, idx, 6, 1, 1);
		panelInfo.addComponent(rfDayOfWeek, idx++, 7, 1, 1);
	
		panelInfo.addComponent(lblClosingDate, idx, 1, 1, 1);
		panelInfo.addComponent(rdfClosingDate, idx, 2, 2, 1);
		panelInfo.addComponent(lblClosingUser, idx, 4, 1, 1);
		panelInfo.addComponent(rfClosingUser, idx, 5, 1, 1);
		panelInfo.addComponent(lblSequence, idx, 6, 1, 1);
		panelInfo.addComponent(rfSequence, idx++, 7, 1, 1);
		
		panelInfo.addComponent(lblNumberOfLabels, idx, 1, 1, 1);
		panelInfo.addComponent(rfNumberOfLabels, idx++, 2, 2, 1);
		
		panelInfo.addComponent(lblRemark, idx, 1, 1, 1);
		JScrollPane scrollPane = new JScrollPane(txtRemark);
		scrollPane.setPreferredSize(new Dimension(200, 50));
		panelInfo.addFilledComponent(scrollPane, idx++, 2, 4, 4, 1);
	
		
	}
	
	protected void jbInit() {
		
		try {
			// The completed packing-note status is looked up before initialize builds the form. A
			// failure is reported and leaves the ID at 0.
			statusIDPackingNoteCompleted = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PN", "30", Locale.getDefault());
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		initialize();
	}
	
	private long previousProcessingBusinessUnitId = -2;
    
    private long previousInternalBusinessUnitId=-2;

	/**
     * Handles a change of the processing business unit.
     *
     */
    private void processingBusinessUnitChanged() {
        
    	// -1 stands for no selection. previousProcessingBusinessUnitId is -2 after a load, so the
    	// first event always gets through. For example, selecting unit 7 stores 7 and updates the
    	// filter, and a second event for 7 returns at once.
    	long id = -1;
        if(cmbBusinessUnitProcessing != null && cmbBusinessUnitProcessing.getSelectedItem() != null) {
            id = ((BusinessUnit) cmbBusinessUnitProcessing.getSelectedItem()).getID();
        }
        
        // This protects us from infinity loop when we need to update customer sf filter.
        if(previousProcessingBusinessUnitId == id) {
            return;
        }
        previousProcessingBusinessUnitId = id;
        
        // If we are also cancelling form in the next steps, the save dialog will open again and again
        if (ABSUtil.isCalledBy("actionCancel", ABSUtil.CalledByType.METHOD)) return;
        
        // update filter in sf
        if(!hasINTERNALCALC) {
            // The customer search is narrowed to customers whose activities use this processing
            // unit. In mode 1, the customer already chosen is searched again by number under the
            // new filter. If it no longer qualifies, the field is emptied and customer and batch
            // selection are opened again.
            srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(id);
        }
        else {
        	srfCustomer.setFilterCustActivitiesProcessingBU(id);
        }
        if (getMode()==1) {
        	//WIll set as last Customer code
        	Customer c = srfCustomer.getSelectedCustomer();
        	srfCustomer.resetPreviousCustomer();
        	String cNr = "";
        	if (c!=null) {
        		cNr = String.valueOf(c.getNumber());
        	}
        	srfCustomer.setPersistentObject(srfCustomer.getPersistentObjectForCode(cNr));
        	if(srfCustomer.getPersistentObject()==null){
        		srfCustomer.setEnabled(true);
        		cmbBatch.setSelectedItem(null);
        		cmbBatch.setEnabled(true);
        	}
        	
        }
        // Routes depend on the processing unit's plant, so they are reloaded after every real
        // change.
        refreshRoutes();
    }

    /**
     * Handles a change of the internal business unit.
     *
     */
    private void internalBusinessUnitChanged() {
        // Same flow as processingBusinessUnitChanged, but for the internal unit, and it does not
        // reload routes.
        long id = -1;
        if(cmbBusinessUnitInternal != null && cmbBusinessUnitInternal.getSelectedItem() != null) {
            id = ((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID();
        }
        // This protects us from infinity loop when we need to update customer sf filter.
        if(previousInternalBusinessUnitId == id) return;
        previousInternalBusinessUnitId = id;
        
        // If we are also cancelling form in the next steps, the save dialog will open again and again
        if (ABSUtil.isCalledBy("actionCancel", ABSUtil.CalledByType.METHOD)) return;
        
        // update filter in sf
        srfCustomer.setFilterCustActivitiesInternalProcessBU_StandAlone(id);
        if (getMode()==1) {
        	//WIll set as last Customer code
        	Customer c = srfCustomer.getSelectedCustomer();
        	srfCustomer.resetPreviousCustomer();
        	String cNr = "";
        	if (c!=null) {
        		cNr = String.valueOf(c.getNumber());
        	}
        	srfCustomer.setPersistentObject(srfCustomer.getPersistentObjectForCode(cNr));
        	if(srfCustomer.getPersistentObject()==null){
        		srfCustomer.setEnabled(true);
        		cmbBatch.setSelectedItem(null);
        		cmbBatch.setEnabled(true);
        	}
        	
        }
    }
	
	private void checkDeliveryDate(boolean setFilterForClientSf, boolean fromInit) {
		// The client filter is set only for real date changes; calls from checkCustomer have
		// already set it.
		if (setFilterForClientSf) {
			setClientSearchFieldSelectionCriteria(srfCustomer.getSelectedCustomer(),dfDeliveryDate.getSQLDate());
		}
		// In modes 1 and 4 with full access, the original driving date follows the delivery date.
		if ((getMode() == 1 || getMode() == 4) &&
				getAccessLevel() == 0) {
			dfOriginalDrivingDate.setDate(dfDeliveryDate.getSQLDate());
		}
		
		if (!checkDate) return;
		
		if (fromInit) return;
		
		// The customer's delivery days are loaded once and cached on the customer, as null when
		// loading fails. A client plus a date that is neither a delivery-and-visit day nor a
		// move-in day gives a warning and empties routes and stop; otherwise routes are reloaded.
		// The weighing category is always refreshed for the new date.
		if (srfCustomer.getPersistentObject()!=null && dfDeliveryDate.getSQLDate()!=null) {
			Customer cust = (Customer)srfCustomer.getPersistentObject();
			ArrayList delDays = cust.getPwbDeliveryDays();
			if (delDays == null) {
				try {
					delDays = ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(cust.getID(), 5);
				}
				catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
					delDays = null;
				}
				cust.setPwbDeliveryDays(delDays);
			}
			if (dfDeliveryDate.getCustomerID() < 0 && cust != null) {
				dfDeliveryDate.setCustomerID(cust.getID());
			}
			if (srfClient.getPersistentObject()!=null && ! (dfDeliveryDate.isDeliveryAndVisitDay() || dfDeliveryDate.isDayWithMoveIn(dfDeliveryDate.getSQLDate()))) {
				JOptionPane.showMessageDialog(this, res.getString("msgNotGoodDeliveryDate"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				cmbRoute.removeAllItems();
				txtStop.setText(null);
			}
			else {
				refreshRoutes();
			}
			redisplayWeighingCategory();
		}
	}
	
	/**
	 * After a customer change the batch list is rebuilt around the note's batch, because presort
	 * and bulk customers see only batches of their own.
	 */
	private void checkCustomer() {
        checkCustomer(false);
        refreshBatchCombo(((ClientDeliveryNote)getObject()).getBatch(), false);
    }
	
	/**
	 * Reloads the full customer from the server before using it. The client is cleared only on a
	 * real change of customer. The business-unit selectors can be edited with no customer and full
	 * access, or always in mode 1.
	 */
	private void checkCustomer(boolean fromInit) {
        if (srfCustomer.getSelectedCustomer()!=null) {
            try {
    			srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(srfCustomer.getSelectedCustomer().getID(), Customer.class));
    		}
    		catch (Exception ex) {
    			ExceptionHandler.handle(ex);
    		}
        }
        boolean fullAccess = getMode()!=3 && getAccessLevel()!=1;
		Customer cust = (Customer)srfCustomer.getPersistentObject();
		// The client is cleared only on a real change of customer. prevCustomer starts at -1 and
		// then holds the last selected customer.
		if (cust != null && prevCustomer != -1 && prevCustomer != cust.getID()) {
		    
		    srfClient.clearField();
		    srfClient.setPersistentObject(null);
            srfClient.setEnabled(fullAccess);
            
		    prevCustomer = cust.getID();
		}
		if (cust != null) prevCustomer = cust.getID();
		dfDeliveryDate.setCustomerID(cust!= null ? cust.getID() : -1);
		
		if (hasINTERNALCALC) {
			cmbBusinessUnitProcessing.setEnabled((cust == null && fullAccess) || getMode()==1);
            cmbBusinessUnitInternal.setEnabled((cust == null && fullAccess) || getMode()==1);
		}

        setClientSearchFieldSelectionCriteria(srfCustomer.getSelectedCustomer(), dfDeliveryDate.getSQLDate());
        
        redisplayPasserBy();
        redisplayWeighingCategory();
        
        // Without a customer, the client is emptied and the line buttons are disabled.
        if (srfCustomer.getPersistentObject()==null) {
            srfClient.clearField();
            srfClient.setPersistentObject(null);
            srfClient.setEnabled(fullAccess);
            checkCustomerAndBatchForProductsTable();
            return;
        }
    
        // A batch that is no longer at status 0 and has no customer cannot take a bulk-outscan or
        // presort customer. Such a choice is refused with an error, and customer and client are
        // cleared.
        Batch batch = (Batch)cmbBatch.getSelectedItem();
        if (batch!=null) {
        	if (batch.getStatus()!=0) {
        		if (batch.getCustomer()==null) { 
        			CustomerResidentialSettings crs = cust.getCustomerResidentialSettings();
        			if (crs == null) {
        				crs = getResidentialSettingsForCustomer(cust);
        				cust.setCustomerResidentialSettings(crs);
        			}
        			if (crs != null && crs.isOutscanBulk()) {
        				JOptionPane.showMessageDialog(this,res.getString("msgBulkOutscan"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        				srfCustomer.setPersistentObject(null);
        				srfClient.clearField();
        				srfClient.setPersistentObject(null);
        				srfClient.setEnabled(fullAccess);
        				checkCustomerAndBatchForProductsTable();
        				return;
        			}
        			
        			if (crs != null && crs.isPresortCustomer()) {
        				JOptionPane.showMessageDialog(this,res.getString("msgPresortCustomer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        				srfCustomer.setPersistentObject(null);
        				srfClient.clearField();
        				srfClient.setPersistentObject(null);
        				srfClient.setEnabled(fullAccess);
        				checkCustomerAndBatchForProductsTable();
        				return;
        			}
        		}
        	}
        }
        // Only a customer that passed the checks reaches here; the product rule and the
        // delivery-day checks are applied for it.
        clientDeliveryNoteLineTable.setCustomerAcceptsAllProducts(isCustomerAcceptAllProducts());
        checkDeliveryDate(false, fromInit);
        checkCustomerAndBatchForProductsTable();
	}
	
	/**
	 * A NoDataFoundException means the customer has no residential settings and gives null
	 * quietly. Any other failure is shown in a dialog and also gives null.
	 */
	private CustomerResidentialSettings getResidentialSettingsForCustomer(Customer c) {
	    if (c == null) return null;
        CustomerResidentialSettings crs = null;
        try {
            crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(c.getID());
        }
        //Sollte bei fehlerhafter Konfiguration Exception werfen - brauchen wir wohl nicht
        catch (NoDataFoundException e) {}
        catch (Exception thr) {
            ExceptionHandler.handleWithDialog(thr, res.getString("msgError"));
        }
        return crs;
    }
	
	private void setClientSearchFieldSelectionCriteria(Customer cust, Date delDate) {
		// Rebuilds the client filter from scratch: customer, plus activity and inactivity
		// conditions on the delivery date when one is set.
		srfClient.setAdditionalSelectionCriteria(null);
        if(cust != null) {
            srfClient.setCustomerToFilterFor(cust);
            
        }
        if (delDate != null) {
	        SelectionCriteria sc = new SelectionCriteria();
	        sc.addCondition("dateActive", 5, delDate, 9);
	        sc.addCondition("dateInactive", 3, delDate, 9);
	        srfClient.setAdditionalSelectionCriteria(sc);
        }
        //Requested behaviour - set automatic the client if is only one
        long custID = cust!= null ? cust.getID() : -1;
        int mode = getMode();
        // In mode 1 or 6, when customer or date differ from the last call, the server is asked for
        // a client number; a number above 0 is selected by code. For example, moving from customer
        // 12 to 42 triggers one lookup, and repeating 42 with the same date triggers none. In
        // other modes the values are only recorded.
        if (mode==1 || mode==6) {
        	boolean delDateChanged = ((delDate==null && prevDelDate!=null)) || (delDate != null && prevDelDate==null) || (delDate != null && !(delDate.equals(prevDelDate)));
        	boolean filterChanged = (custID != prevCustID || delDateChanged);
        	if (filterChanged) {
        		try {
        			long clientNumber = ProxyAppServer.getInstance().getPWBMgr().getActiveClientNumberIfOnlyOne(custID, ABSUtil.fromDateToLong(delDate), false);
        			if (clientNumber > 0) {
        				PersistentObject po = srfClient.getPersistentObjectForCode(clientNumber+"");
        				srfClient.setPersistentObject(po);
        			}
        		} catch (Exception ex) {
        			ExceptionHandler.handleWithLogOnly(ex,"");
        		}
        		prevCustID = custID;
       	 		prevDelDate = delDate;
       	 	}
        }
        else {
        	prevCustID = custID;
       	 	prevDelDate = delDate;
        }
	}
	

	/**
	 * An open note shows the room of a resident client's department room. Any other client leaves
	 * the text unchanged. A closed note shows its stored room number.
	 */
	private void redisplayRoom(Client client) {
		ClientDeliveryNote cdn = (ClientDeliveryNote)getObject();
		if (cdn.getClosingDate() == null) { //redisplay only if the note isn't closed
            if (client != null && client instanceof ClientResident) {
                DepartmentRoom dr = ((ClientResident)client).getDepartmentRoom();
                if (dr!=null) txtRoom.setText(dr.getRoomNumber());
            }
        }
		else txtRoom.setText(cdn.getRoomNumber());
	}
	
	/**
	 * Sets the passer-by box and also updates the name and address fields.
	 */
	private void redisplayPasserBy() {
		redisplayPasserBy(true);
	}
	
	
	/**
	 * The box is ticked only when the customer's settings return 1 from getCustomerClients and the
	 * client is a private person without a delivery point; in every other case, including missing
	 * customer or client, it is cleared. The box itself stays disabled, so only this code sets it.
	 */
	private void redisplayPasserBy(boolean alsoNameFields){
		
		if (srfCustomer.getPersistentObject()!= null && srfClient.getPersistentObject()!= null) {
			Customer cust = (Customer)srfCustomer.getPersistentObject();
			Client client = (Client)srfClient.getPersistentObject();
			CustomerResidentialSettings crs = cust.getCustomerResidentialSettings();
			if (crs == null) {
	            crs = getResidentialSettingsForCustomer(cust);
	            cust.setCustomerResidentialSettings(crs);
	        }
			boolean checked = false;
			if (crs!= null) {
				if (crs.getCustomerClients()==1 && client instanceof ClientPrivatePerson
						&& ((ClientPrivatePerson) client).getDeliveryPoint() == null){
					checked = true;
				}
			}
			cbPasserBy.setSelected(checked);
		}
		else {
			cbPasserBy.setSelected(false);
		}
		if (alsoNameFields) {
			setNameAndAddressEnabled();
		}
	}
	
	/**
	 * Name and address can be edited only with full access, a ticked passer-by box and an open
	 * note; the name is required exactly when it can be edited.
	 */
	private void setNameAndAddressEnabled() {
		ClientDeliveryNote cdn = (ClientDeliveryNote)getObject();
		boolean fullAccess = getAccessLevel()==0;
		boolean enabled = fullAccess && cbPasserBy.isSelected() && cdn.getClosingDate() == null;
		txtName.setEnabled(enabled);
		txtName.setNotNull(enabled);
		txtStreet.setEnabled(enabled);
		txtZip.setEnabled(enabled);
		txtCity.setEnabled(enabled);
	}
	
	/**
	 * Routes need customer, date, client and, with INTERNALCALC, a processing unit. Otherwise
	 * routes and stop are emptied.
	 */
	private void refreshRoutes() {
		if (srfCustomer.getPersistentObject()!=null && dfDeliveryDate.getSQLDate()!=null && srfClient.getPersistentObject()!=null 
				&& (!hasINTERNALCALC || cmbBusinessUnitProcessing.getSelectedItem()!=null)) {
			Customer cust = (Customer)srfCustomer.getPersistentObject();
			long dayNr = ABSUtil.getABSDayOfWeek(dfDeliveryDate.getSQLDate());
			Client client = (Client)srfClient.getPersistentObject();
			// The delivery point comes from the server. A plant is looked up only when the
			// delivery point ID is above 0, and the route list is reloaded only when both IDs are
			// above 0.
			long deliveryPointID = -1;
			//This will be set in create client delivery note 
			try {
				deliveryPointID = ProxyAppServer.getInstance().getPWBMgr().getCLientDeliveryPointForDeliveryNote(client.getID());
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
				deliveryPointID = -1;
			}
			long plantId = -1;
			if (deliveryPointID > 0) {
				if (hasINTERNALCALC) {
					plantId = (cmbBusinessUnitProcessing.getSelectedItem() == null ? -1 : ((BusinessUnit) cmbBusinessUnitProcessing.getSelectedItem()).getPlant().getID());
				}
				else {
					plantId = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
				}
			}
			if (deliveryPointID > 0 && plantId > 0) {
				if (!fromValidateObject)
					cmbRoute.refreshForClientDeliveryNoteWithRoute(cust.getID(), plantId, cust.getID(), dayNr, deliveryPointID, dfDeliveryDate.getSQLDate());
			}
			else {
				cmbRoute.removeAllItems();
			}
			// The delivery point found is also stored on the note. When no entry is selected but
			// the note has a route, an extra RouteStop for that route, with stop 0 when none is
			// stored, is added and selected so the note's route stays visible.
			ClientDeliveryNote cdn = (ClientDeliveryNote) getObject();
			if (deliveryPointID > 0) {
				cdn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));	
			}
			if (cdn != null && cmbRoute.getSelectedItem() == null && cdn.getRoute() !=null) {
				RouteStop rs = new RouteStop(cdn.getRoute().getID());
				rs.setRoute(cdn.getRoute());
				rs.setStopNumber(cdn.getStopNumber() != null ? cdn.getStopNumber().intValue() : 0);
				cmbRoute.refreshExtraObject(rs);
				cmbRoute.setSelectedItem(rs);
			}
			redisplayStop();
		}
		else {
			cmbRoute.removeAllItems();
			txtStop.setText("");
		}
	}
	
	/**
	 * Stops are computed only with a route, date and customer. The server's stop calculation comes
	 * first. If it returns null, the dummy combo's entry with the same route ID supplies stop
	 * number and stop ID. For example, with route 9 selected and dummy entries for routes 3 and 9
	 * (stop 4), the text shows 4.
	 */
	private void redisplayStop() {
		txtStop.setText("");
		if (cmbRoute.getSelectedItem()!=null && dfDeliveryDate.getSQLDate()!=null && srfCustomer.getSelectedCustomer()!=null) {
			Client client = (Client)srfClient.getPersistentObject();
		    long deliveryPointID = -1;
		    //This will be set in create client delivery note 
		    try {
		    	deliveryPointID = ProxyAppServer.getInstance().getPWBMgr().getCLientDeliveryPointForDeliveryNote(client.getID());
		    }
		    catch (Exception ex) {
		    	ExceptionHandler.handle(ex);
		    	deliveryPointID = -1;
		    }
		    long plantId = -1;
		    if (deliveryPointID > 0){
		    	if (hasINTERNALCALC) {
					plantId = (cmbBusinessUnitProcessing.getSelectedItem() == null ? -1 : ((BusinessUnit) cmbBusinessUnitProcessing.getSelectedItem()).getPlant().getID());
				}
				else {
					plantId = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
				}
		    }
			
		    long dayNr = ABSUtil.getABSDayOfWeek(dfDeliveryDate.getSQLDate());
		    // Stays 0 when neither source finds the route, so the stop text then shows 0.
		    int stopNr = 0;
			Stop s = calculateStopForCDN(((RouteStop)cmbRoute.getSelectedItem()).getRoute().getID(), dfDeliveryDate.getSQLDate(), srfCustomer.getSelectedCustomer().getID(), plantId,deliveryPointID);
			
			if (s==null) {
				long route_id = ((RouteStop)cmbRoute.getSelectedItem()).getRoute().getID();
			    
			    dummyCmbRoute.refreshForClientDeliveryNote(plantId, srfCustomer.getSelectedCustomer().getID(), dayNr, deliveryPointID, dfDeliveryDate.getSQLDate());
			    for (int i=0;i<dummyCmbRoute.getModel().getSize();i++)  {
			    	dummyCmbRoute.setSelectedIndex(i);
			    	if (dummyCmbRoute.getSelectedItem()!=null && ((RouteStop)dummyCmbRoute.getSelectedItem()).getRoute().getID()== route_id){
			    		stopNr = ((RouteStop)dummyCmbRoute.getSelectedItem()).getStopNumber();
			    		long stop_id=((RouteStop)dummyCmbRoute.getSelectedItem()).getStopID();
				    	// The stop kept on the route combo is what create later stores as the
				    	// note's stop.
				    	cmbRoute.setDummyStop(new Stop(stop_id));		    	
			    		break;
			    	}
			    }
			}
			else {
				stopNr = s.getStopNumber();
				cmbRoute.setDummyStop(s);
			}
			
			txtStop.setText(""+stopNr);
		}
	}
	
	private  Stop calculateStopForCDN(long routeID, Date deliveryDate, long custID, long plantID, long deliveryPointID) {
		// Starts from null, so a failed server call returns null just like a null answer from the
		// server, and both lead to the fallback lookup in redisplayStop.
		Stop s = null;
		try {
			s = ProxyAppServer.getInstance().getDeliveryMgr().calculateStopForCDN(routeID, ABSUtil.fromDateToLong(deliveryDate), custID,plantID, deliveryPointID);
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Could not calculate stop");
		}
		return s;
	}
	
	/**
	 * Used by the spin fields: rebuilds the list with no batch selected.
	 */
	private void refreshBatchCombo(Batch noteBatch) {
        refreshBatchCombo(noteBatch, false);
    }
    
	/**
	 * Batches are filtered by week, year and current business unit. A bulk-outscan or presort
	 * customer with loaded settings gets only batches tied to it; otherwise further conditions on
	 * status 0 and 1, year, week and business unit are added.
	 */
	public void refreshBatchCombo(Batch noteBatch, boolean fromInit) {
		int year = sfYear.getIntValue();
		int week = sfWeek.getIntValue();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("year", 1, Integer.valueOf(year), 9);
		sc.addCondition("week", 1, Integer.valueOf(week), 9);
		sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
		
		//Only batchForPresortCustomer condition 
		if (srfCustomer.getPersistentObject()!=null) {
			Customer cust = (Customer)srfCustomer.getPersistentObject();
			if (cust.getCustomerResidentialSettings()!=null) {
				if (cust.getCustomerResidentialSettings().isOutscanBulk() || cust.getCustomerResidentialSettings().isPresortCustomer()) {
					sc.addCondition("batchForPresortCustomer", 1, Long.valueOf(cust.getID()), 9);
				}
					
			}
		}
		if  (sc.getConditionForField("batchForPresortCustomer")==null) {
			sc.addCondition("status", 1, Integer.valueOf(0), 9);
			sc.addCondition("year", 1, Integer.valueOf(year), 10);
			sc.addCondition("week", 1, Integer.valueOf(week), 9);
			sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9); 
			sc.addCondition("status", 1, Integer.valueOf(1), 9);
		}
		cmbBatch.refresh(sc);
			
		// Without a note batch the selection is cleared. Otherwise the note's batch is selected,
		// and added as an extra entry when the new filter left it out, so a note always shows its
		// own batch. checkBatch then checks it.
		if (noteBatch==null) {
       		cmbBatch.clearField();
       	}
		else {
			cmbBatch.setSelectedItem(noteBatch);
			if ( cmbBatch.getSelectedItem()== null) {
				cmbBatch.refreshExtraObject(noteBatch);
				cmbBatch.setSelectedItem(noteBatch);
			}
			checkBatch(fromInit);
		}
    }
	
	/**
	 * Add and duplicate count as adding here. With nothing selected, only customer enablement and
	 * the line buttons are updated.
	 */
	private void checkBatch(boolean fromInit) {
		boolean addMode = getMode()==1 || getMode()==4;
		boolean fullAccess = getAccessLevel()==0;
		boolean checkForBatchFull =  addMode && fullAccess;
        if (cmbBatch.getSelectedItem() == null) {
        	srfCustomer.setEnabled(addMode && fullAccess);
        	checkCustomerAndBatchForProductsTable();
        	return;
        }
        Batch b = (Batch)cmbBatch.getSelectedItem();
		try {
			// The batch is reloaded from the server. While adding with full access, its
			// delivery-note count is loaded too, for the full check. A load failure is reported
			// and skips the customer handling.
			b = (Batch)ProxyAppServer.getInstance().getPWBMgr().genericLoad(b.getID(), Batch.class);
			if (checkForBatchFull) {
				b.setCountDelNote(ProxyAppServer.getInstance().getPWBMgr().getCountDelNote(b.getID()));
			}
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorBatch"));
			b = null;
		}
		if (b!=null) {
			// A full batch, not yet reported, is refused: the error is shown, the batch, customer
			// and client are cleared, and batch selection is opened again.
			if (!selectedBatchIsFull && checkForBatchFull && b.isBatchFull(batchMaxWashes)) {
				selectedBatchIsFull = true;
				JOptionPane.showMessageDialog(this,res.getString("msgBatchFull"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				cmbBatch.setSelectedItem(null);
				setBatchSelectionEnabled(fullAccess && addMode && cmbBatch.getSelectedItem()==null);
				srfCustomer.clearField();
				srfClient.clearField();
				checkCustomerAndBatchForProductsTable();
				return;
			}
			// A batch tied to a customer fixes the customer field to it and runs the customer
			// checks. Otherwise the customer can be chosen while adding with full access, and in
			// any other case keeps the note's customer.
			if (b.getCustomer()!=null) {
				srfCustomer.setEnabled(false);
				srfCustomer.setPersistentObject(b.getCustomer());
				checkCustomer(fromInit);
			}
			else {
				
				srfCustomer.setEnabled(addMode && fullAccess);
				if (!srfCustomer.isEnabled()){ //In case customer is disabled we keep the customer from the delivery note
					ClientDeliveryNote cdn = (ClientDeliveryNote)getObject();
					srfCustomer.setPersistentObject(cdn.getCustomer());
				}
			}
		}

        checkCustomerAndBatchForProductsTable();
	}
	
	/**
	 * Clears the category, then shows the customer's residential category for the current delivery
	 * date. It is added as an extra entry so it can be selected even when not in the list. While
	 * adding, a found category unlocks the weight field.
	 */
	private void redisplayWeighingCategory() {
		cmbWeighingCategory.clearField();
		if (srfCustomer.getPersistentObject() == null) return;		
		Customer cust = (Customer)srfCustomer.getPersistentObject();
		WeighingCategory wc = null;
		try {
			wc = ProxyAppServer.getInstance().getContractMgr().getResidentialWeighingCategory(cust.getID(), ABSUtil.fromDateToLong(dfDeliveryDate.getSQLDate()));
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorWeighingCategory"));
			wc = null;
		}
		cmbWeighingCategory.refreshExtraObject(wc);
		cmbWeighingCategory.setSelectedItem(wc);
		if ((getMode() == 1 || getMode() == 4)) {
			if (wc!=null) txtWeight.setEnabled(true);
		}
	}
	
	/**
	 * Returns null without a category or when the lookup fails; a failure is also shown in a
	 * dialog.
	 */
	private BusinessUnit getInvoiceBUForWeight() {
		if (cmbWeighingCategory.getSelectedItem() == null) return null;
		WeighingCategory wc = (WeighingCategory)cmbWeighingCategory.getSelectedItem();
		BusinessUnit bu = null;
		try {
			bu = ProxyAppServer.getInstance().getPWBMgr().getInvoiceBusinessUnit(wc);
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex,res.getString("msgErrorInvoiceBUWeighingCategory"));
			bu = null;
		}
		return bu;
	}
	
	/**
	 * Year, week and batch are enabled together, because year and week only serve to choose the
	 * batch.
	 */
	private void setBatchSelectionEnabled(boolean enab) {
		sfYear.setEnabled(enab);
		sfWeek.setEnabled(enab);
		cmbBatch.setEnabled(enab);
	}
	
	
	/**
	 * Customer, client and business units can be edited only in mode 1 with full access and no
	 * lines yet. Lines tie the note to a customer, so one line locks them. With no lines, the
	 * customer stays locked when the batch already has a customer. Outside these cases, all of
	 * them and the batch selection are locked.
	 */
	public void setCustomerFieldEnabled(boolean enabled) {
		boolean addMode = getMode()==1;
		boolean fullAccess = getAccessLevel()==0; 
		if (addMode && fullAccess && enabled) {
			int r = clientDeliveryNoteLineTable.getTableModel().getRowCount();
			setBatchSelectionEnabled(r==0);
			if (r==0) {
				boolean bCust = cmbBatch.getSelectedItem()==null ||
							(cmbBatch.getSelectedItem()!=null && ((Batch)cmbBatch.getSelectedItem()).getCustomer()==null);
				srfCustomer.setEnabled(bCust);
				srfClient.setEnabled(true);
				if (hasINTERNALCALC) {
					cmbBusinessUnitProcessing.setEnabled(true);
		            cmbBusinessUnitInternal.setEnabled(true);
				}
			}
			else {
				srfCustomer.setEnabled(false);
				srfClient.setEnabled(false);
				if (hasINTERNALCALC) {
					cmbBusinessUnitProcessing.setEnabled(false);
		            cmbBusinessUnitInternal.setEnabled(false);
				}
			}
		}
        else {
            srfCustomer.setEnabled(false);
            srfClient.setEnabled(false);
            if (hasINTERNALCALC) {
	            cmbBusinessUnitProcessing.setEnabled(false);
	            cmbBusinessUnitInternal.setEnabled(false);
            }
            setBatchSelectionEnabled(false);
            
        }
	}
	
	public void setAccessLevel(int accessLevel) {
		// The line table becomes read-only in mode 3. The special-charges table follows the parent
		// data entry form's level when there is one. The controls that are never edited by hand
		// are disabled again after each change.
		super.setAccessLevel(accessLevel);
		clientDeliveryNoteLineTable.setAccessLevel(getMode()==3?1:accessLevel);
		clientDeliveryNoteSpecialChargesTable.setAccessLevel(getParentDataEntryForm() != null ? getParentDataEntryForm().getAccessLevel() : accessLevel);
		setDefaultControlsEnabled();
	}
	
	/**
	 * Note number, passer-by box, weighing category, label count and original driving date are
	 * disabled on every access change; they are filled only by code.
	 */
	public void setDefaultControlsEnabled() {
		srfNoteNumber.setEnabled(false);
		cbPasserBy.setEnabled(false);
		cmbWeighingCategory.setEnabled(false);
		rfNumberOfLabels.setEnabled(false);
		dfOriginalDrivingDate.setEnabled(false);
	}
	
	/**
	 * Copies data only when the parent dialog belongs to a JMaintainClientDeliveryNote. Its batch
	 * is taken, with year and week, when at status 0 or 1. A missing batch counts as open, so
	 * customer and client are still copied. With a batch at another status nothing is copied. A
	 * copied client gets the copied customer.
	 */
	private void setDefaultDataFromParent(ClientDeliveryNote cdn) {
		boolean isBatchOpen = false;
		if (getParentDataEntryForm() instanceof ClientDeliveryNoteDialog) {
			ClientDeliveryNoteDialog dialog = (ClientDeliveryNoteDialog)getParentDataEntryForm();
			if (dialog.getTablePanel().getParentPresentationObject() instanceof JMaintainClientDeliveryNote) {
				Customer cust = (Customer)((JMaintainClientDeliveryNote)dialog.getTablePanel().getParentPresentationObject()).srfCustomer.getPersistentObject();
				Client client = (Client)((JMaintainClientDeliveryNote)dialog.getTablePanel().getParentPresentationObject()).srfClient.getPersistentObject();
				Batch batch = (Batch)((JMaintainClientDeliveryNote)(dialog.getTablePanel().getParentPresentationObject())).cmbBatch.getSelectedItem();
				if (batch != null) {
					isBatchOpen = batch.getStatus()== 0 || batch.getStatus() == 1;
				}
				int year = ((JMaintainClientDeliveryNote)dialog.getTablePanel().getParentPresentationObject()).sfYear.getIntValue();
				int week = ((JMaintainClientDeliveryNote)dialog.getTablePanel().getParentPresentationObject()).sfWeek.getIntValue();
				if (batch!=null && isBatchOpen) {
					sfWeek.setIntValue(week);
					sfYear.setIntValue(year);
					cdn.setBatch(batch);
				}
				else if (batch==null) {
					isBatchOpen = true;
				}
				if (cust!=null && isBatchOpen) {
					cdn.setCustomer(cust);
				}
				if (client!=null && isBatchOpen) {
					cdn.setClient(client);
					if (cust!=null){ //Setzt CDN Kunde 
						cdn.getClient().setCustomer(cust);
					}
				}
			}
		}
	}
	
	/**
	 * The base checks run first. With INTERNALCALC the server must accept the two business units
	 * for the user group; a failed check call is reported but does not block saving.
	 */
	protected boolean validateObject() {

		boolean ret = super.validateObject();
		if (!ret) return false;
		
		if (hasINTERNALCALC) {
			try {
				long processedBU = (cmbBusinessUnitProcessing.getSelectedItem() == null ? -1 : ((BusinessUnit) cmbBusinessUnitProcessing.getSelectedItem()).getID());
				long internalBU = (cmbBusinessUnitInternal.getSelectedItem() == null ? -1 : ((BusinessUnit) cmbBusinessUnitInternal.getSelectedItem()).getID());
				boolean checkBu = ProxyAppServer.getInstance().getDeliveryMgr().checkBUForUserGroup(processedBU,internalBU);
	            if (!checkBu) {
	                JOptionPane.showMessageDialog(this, res.getString("msgAtLeastOneBU"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
	                return false;
	            }
	        }
	        catch (Exception e) {
	            ExceptionHandler.handle(e);
	        }
		}
		// The batch is checked again with the full flag cleared, so a batch that filled up since
		// it was chosen blocks saving. fromValidateObject keeps the route list from being reloaded
		// during this check.
		selectedBatchIsFull = false;
		fromValidateObject = true;
		checkBatch(false);
		return !selectedBatchIsFull;
	}
	
	public void setCalledFromDashboard(boolean calledFromDashboard) {
		this.calledFromDashboard = calledFromDashboard;
	}
	
	public boolean isCalledFromDashboard() {
		return calledFromDashboard;
	}

	/**
	 * Reloads the full client and passes its customer, department and distribution point to the
	 * date field. The first delivery-and-visit or move-in date is then recomputed and shown as the
	 * delivery date. Room, passer-by and line buttons follow the new client.
	 */
	private void clientChanged() {
		if (srfClient.getPersistentObject()!=null) {
			try {
				Client cl =(Client) ProxyAppServer.getInstance().getPWBMgr().getClient(srfClient.getPersistentObject().getID());
				srfClient.setPersistentObject(cl);
				if (dfDeliveryDate.getCustomerID()==-1 && srfCustomer.getSelectedCustomer()!=null) {
					dfDeliveryDate.setCustomerID(srfCustomer.getSelectedCustomer().getID());
				}
				dfDeliveryDate.setDepartmentID((cl.getDepartmentByTypeOfClient()!=null ? cl.getDepartmentByTypeOfClient().getID() : -1));
				dfDeliveryDate.setDistributionPointID((cl.getDistributionPointByTypeOfClient()!=null) ? cl.getDistributionPointByTypeOfClient().getID() : -1);
				
				dfDeliveryDate.setFirstDeliveryAndVisitOrMovedInDate(null);
				dfDeliveryDate.setDate(dfDeliveryDate.getFirstDeliveryAndVisitOrMovedInDate());
			}
			catch (Exception thr) {
		    	ExceptionHandler.handleWithDialog(thr, res.getString("msgError"));
		    }
			redisplayRoom((Client)srfClient.getPersistentObject());
		    redisplayPasserBy();
		    checkCustomerAndBatchForProductsTable();
		}
	}
	
}
