/*
 * Builds a two-tab search screen for packing/delivery notes and turns its filter widgets into
 * SelectionCriteria for the note tables. jbInit reads module and setting flags from the app
 * server, sizes the per-tab widget arrays (index 0 is TAB_ALL, 1 is TAB_CUST), builds both tabs
 * and only then adds the tab listener. getExtendedSelectionCriteriaPerAll and
 * getExtendedSelectionCriteriaPerCustomer add one condition per active filter and return null when
 * a required input is missing. A table reloads when its grid gains focus, unless the criteria
 * equal the last stored copy. Widget listeners mostly call actionPerformed or helpers that keep
 * the invoice-status, invoice-type, invoice-number and date fields consistent, and actionDestroy
 * removes the listeners kept in the transient fields.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Its current object is always a fresh PackingNote. The class is its own ActionListener and
 * PropertyChangeListener, so most widgets register `this` and share actionPerformed and
 * propertyChange. Widgets that need per-tab behaviour get their own small listener instances
 * instead.
 */
public class JMaintainDeliveryNotes extends JABSPresentationObject implements ActionListener,
		PropertyChangeListener {

	// PRIVATE

	private transient ABSResourceBundle res;

	/**
	 * Label for the date filter on the all tab; lblDate2 plays this role on the customer tab.
	 */
	private JLabel lblDate;
	/**
	 * Two entries, indexed by TAB_ALL and TAB_CUST. Each box offers the four options of
	 * SelectionDateComboModel, which pick the field and comparison used for the date condition.
	 */
	JABSOptionsComboBox cmbDateSelection[];
	/**
	 * Date used with cmbDateSelection at the same index. A null date makes the all-tab criteria
	 * null, and also the customer-tab criteria while that tab's field is enabled.
	 */
	JABSDateField dfDate[];
	
	//signature 
	private JABSCheckBox cbSignatureRequired;
	
	// status
	private JLabel lblStatus;
	/**
	 * Status boxes, one per tab. Each ticked box adds a statuscode condition, and if no box is
	 * ticked the criteria builders return null.
	 */
	JABSCheckBox cbPackingnote[];
	/**
	 * Allocated only when hasPackingAssistantAndroid() and allowsParkedPackNote() both hold.
	 * Otherwise it stays null, which is why every use checks cbParked == null first.
	 */
	private JABSCheckBox cbParked[];
	/**
	 * Shares statuscode "20" with the parked filter; the parked filter also adds a
	 * parkedByEmployee condition.
	 */
	JABSCheckBox cbInProgress[];
	/**
	 * Besides filtering by status, the Printed box decides whether the partially and completely
	 * invoiced options can be chosen (see actionSelectPrinted).
	 */
	JABSCheckBox cbPrinted[];
	JABSCheckBox cbCancelled[];
	
	/**
	 * Shared label for the reference filter. Both tab initialisers create it when
	 * allowFilterNotesWithReferenceNr() is true, so the customer tab's instance replaces the all
	 * tab's in this field.
	 */
	private JLabel lblShow;
	/**
	 * The reference filter widgets exist only when the USECUSTREFERENCEFILTER setting is nonzero
	 * at build time; otherwise these fields stay null.
	 */
	private JABSCheckBox cbOnlyNotesWithReferenceAll;
	private JABSCheckBox cbOnlyNotesWithReferenceCust;
	private JABSStringTextField txtOnlyNotesWithReferenceAll;
	private JABSStringTextField txtOnlyNotesWithReferenceCust;
			
	
	/**
	 * Route filter, all tab only. While ticked, the date filter is skipped and a routecontrol
	 * condition is used instead.
	 */
	JABSCheckBox cbRoute;
	private JLabel lblDateRoute;
	/**
	 * Driving date for the route lookup. Its selectedItem changes reload the route list
	 * (DateRouteChangeListener).
	 */
	JABSDateField dfDateRoute;

	private JLabel lblRoute;
	/**
	 * Route choices for the route date. A ticked route box with no route chosen makes the all-tab
	 * criteria null.
	 */
	RouteComboBox cmbRoute;
	/**
	 * When ticked, adds a plantDepartment condition taken either from the workstation settings or
	 * from cmbPackingDepartment.
	 */
	JABSCheckBox cbPackingDepartment;
	private PlantDepartmentComboBox cmbPackingDepartment;
	
	/**
	 * Created only when the invoices-per-activity module is absent; in that case it is the all
	 * tab's whole invoice filter.
	 */
	JABSCheckBox cbOnlyNotInvoiced;
	private JLabel lblContainerStickersAllTab;
	/**
	 * Container sticker count, 1 to 99. The table reads it through its overridden
	 * getContainerStickersNo.
	 */
	private JABSSpinField spContainerStickersAllTab;
	/**
	 * Main grid of the all tab. It repopulates when it gains focus.
	 */
	PackingDeliveryNotesTable notesTable; //all tab
	// per customer
	
	private JLabel lblCustomer;
	/**
	 * Customer picker. The customer-tab criteria are null until a customer is chosen.
	 */
	JABSCustomerSearchField srfCustomer;
	private JLabel lblDate2;
	private JLabel lblStatus2;
	/**
	 * Two entries. The TAB_ALL label is created only with the invoices-per-activity module; the
	 * TAB_CUST label is always created.
	 */
	private JLabel[] lblInvoiceStatus;
	/**
	 * Invoice filter of the customer tab when the invoices-per-activity module is absent, with
	 * values 1 to 4 from InvoiceStatusRBtnModel. It is null when the module is present.
	 */
	ABSRBBtnGroup rbInvoiceStatus;
	private JLabel lblContainerStickersCustTab;
	private JABSSpinField spContainerStickersCustTab;
	
	/**
	 * Present only with the invoices-per-activity module. Values ALL_NOTES, 0, 1 and 2 come from
	 * InvoiceStatusNewRBtnModel.
	 */
	ABSRBBtnGroup[] rbInvoiceStatusNew;	
	/**
	 * Present only with the invoices-per-activity module. Value 3 selects test invoices and 4
	 * final invoices, and it is enabled only while the status is 1 or 2.
	 */
	ABSRBBtnGroup[] rbInvoiceType;
	
	/**
	 * The TAB_CUST entry is always created; the TAB_ALL entry only with the invoices-per-activity
	 * module. Null entries make propertyChange and actionInvoiceType return early.
	 */
	private JABSCheckBox[] cbOnlyInvoiceNr;
	/**
	 * Invoice number used with cbOnlyInvoiceNr at the same index. It is cleared whenever that box
	 * is unticked.
	 */
	private JABSNumberTextField[] txtInvoiceNr;
	
	/**
	 * Grid of the customer tab, repopulated when it gains focus.
	 */
	PackingDeliveryNotesPerCustomerTable notesTable2;

	
	private JPanel allPanel;
	private JPanel customerPanel;
	/**
	 * Outer tabs. Index TAB_ALL holds allPanel and TAB_CUST holds customerPanel. It stays null
	 * until both are built, which lets actionPerformed ignore events fired during construction.
	 */
	JTabbedPane tabbedPanel;
	
	/**
	 * The route control passed to setRouteControl, kept as given.
	 */
	protected RouteControl routeControl;
	/**
	 * Working route control. It holds a copy made in setRouteControl, or the result of the latest
	 * lookup in actionPerformed or getExtendedSelectionCriteriaPerAll.
	 */
	private RouteControl rc;
	
	/**
	 * While true, actionPerformed returns at once. AllTabFocusAdapter clears it and replays
	 * actionPerformed once on the next focus of the all-tab grid.
	 */
	boolean restoreSelections;
	
	/**
	 * Cached result of hasInvoicesPerActivityModule; settingRead marks it as filled.
	 */
	boolean hasInvoicesPerActivity;
	boolean settingRead;
	
	/**
	 * Cached module and setting values. Each *Read flag records that the value was fetched, so the
	 * server is asked only once.
	 */
	private boolean hasPackingAssistantAndroid;
	private boolean packingAssistantAndroidSettingRead;
	private boolean ssPAAllowParkedPackNote;
	private boolean ssPAAllowParkedPackNoteRead;
	/**
	 * Last USECUSTREFERENCEFILTER value. It is rewritten on every allowFilterNotesWithReferenceNr
	 * call and gates the referencenumber condition.
	 */
	private int ssUseCustReferenceFilter;
	/**
	 * When true, both criteria builders add no business-unit condition.
	 */
	private boolean checkBU;
	private boolean hasRouteAssistent;
	private boolean hasRouteAssistentEU;
	
	/**
	 * Copies of the last criteria that filled each tab. An equal new criteria object skips the
	 * reload, and a null one resets the copy.
	 */
	private SelectionCriteria prevScAll = null;
	private SelectionCriteria prevScCustomer = null;
	/**
	 * True only when the plant has the INTERNALCALC module and the database uses overall unique
	 * garment IDs. It switches the business-unit condition to processORInternalBU.
	 */
	private boolean hasInternalCalcAndOverallUniqueID;
	/**
	 * True when the server's database code equals CustomerCode.SMG's code, ignoring case. It
	 * controls whether the container sticker widgets are laid out.
	 */
	private boolean isCustomerSMG;

	/**
	 * With the TRADE module, each tab shows a nested pane with a standard table and a sales table.
	 */
	boolean hasTRADE;
	private JTabbedPane tabbedPanelTradeAll;
	private JTabbedPane tabbedPanelTradeCustomer;
	private JPanel standardPanelAll;
	private JPanel standardPanelCustomer;
	private JPanel salesPanelAll;
	private JPanel salesPanelCustomer;
	/**
	 * Sales variants of the two grids. They are null without TRADE, and their sticker count is
	 * always 0.
	 */
	private PackingDeliveryNotesTable notesTableTrade;
	private PackingDeliveryNotesPerCustomerTable notesTableTrade2;
	
	/**
	 * Shows instructions for the chosen customer. It is enabled only when that customer has some.
	 */
	private JABSUserInstructionButton btnUserInstruction;
	

	/**
	 * Listeners are kept in fields so that actionDestroy can remove exactly these instances. The
	 * date focus adapter is one instance shared by both date fields.
	 */
	private transient DateFocusAdapter dateFocusAdapter;
	private transient PrintedActionListener printedActionListenerTabCust;
	private transient RouteActionListener routeActionListener;
	private transient DateRouteChangeListener dateRouteChangeListener;
	private transient RouteItemListener routeItemListener;
	private transient PackingDepartmentActionListener packingDepartmentActionListener;
	private transient OnlyInvoiceNumberActionListener onlyInvoiceNrActionListenerTabCust;
	private transient InvoiceNrFocusAdapter invoiceNrFocusAdapterTabCust;
	private transient AllTabFocusAdapter allTabFocusAdapter;
	private transient CustomerTabFocusAdapter customerTabFocusAdapter;
	private transient UserInstructionActionListener userInstructionActionListener;
	private transient TabbedPaneChangeListener tabbedPaneChangeListener;
	private transient InvoiceNrFocusAdapter invoiceNrFocusAdapterTabAll;
	private transient PrintedActionListener printedActionListenerTabAll;
	private transient OnlyInvoiceNumberActionListener onlyInvoiceNrActionListenerTabAll;

	// CONSTANTS
	public static final int TAB_ALL = 0;
	/**
	 * The tab indexes also index every two-entry widget array in this class.
	 */
	public static final int TAB_CUST = 1;

	/**
	 * Invoice-status value for "all notes". It lies outside the 0 to 2 cases in the criteria
	 * builders, so choosing it adds no INVOICESTATUS condition.
	 */
	public static final int ALL_NOTES = 1000;

	// CONSTRUCTOR

	public JMaintainDeliveryNotes() {
		// Starts with an empty PackingNote as the current object.
		setCurrentObject(new PackingNote());

	}

	/**
	 * Same as the default constructor, then sets the presentation mode.
	 */
	public JMaintainDeliveryNotes(int mode) {
		setCurrentObject(new PackingNote());
		setMode(mode);
	}

	// METHODS

	@Override
	protected void mapObjectToScreen(PersistentObject po) {

		// Resets the all-tab date filter to option 1, which SelectionDateComboModel labels with
		// key On_Production_Date, and to today's date.
		cmbDateSelection[0].setSelectedOption(1);
		dfDate[0].setDate(new Date(System.currentTimeMillis()));

		// Shows the note counter of whichever tab is currently visible.
		if (tabbedPanel.getSelectedIndex() == TAB_ALL) {
			notesTable.displayCounter();
		} else {
			notesTable2.displayCounter();
		}
		
		// The sticker widgets show only for the SMG database on a workstation that prints
		// container stickers. They are placed in the layout only when isCustomerSMG is true, so
		// without it they have no place on screen.
		boolean spContainerStickersVisible = isCustomerSMG && ABSSettings.getWorkstationSettings().isPrintContainerSticker();
		this.lblContainerStickersAllTab.setVisible(spContainerStickersVisible);
		this.spContainerStickersAllTab.setVisible(spContainerStickersVisible);
		this.lblContainerStickersCustTab.setVisible(spContainerStickersVisible);
		this.spContainerStickersCustTab.setVisible(spContainerStickersVisible);
	}

	/**
	 * Left empty: no filter widget writes anything back into the PackingNote.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	/**
	 * Reloads the all-tab tables only when the filter changed. For example, focusing the grid
	 * twice with the same date and status boxes builds equal criteria the second time, so the
	 * method returns before touching any table. When the criteria are null, the stored copy is
	 * reset to null and the table still repopulates.
	 */
	protected void populateAllTab() {
		// skip repopulating while the selection criteria are unchanged
		if (notesTable != null) {
			SelectionCriteria newSc = getExtendedSelectionCriteriaPerAll(null);
			if (newSc != null) {
				if (SelectionCriteria.compareSelectionCriteria(newSc, prevScAll)) {
					return;
				}
			}
			// A copy is kept rather than the live object, so the next comparison runs against this
			// snapshot.
			prevScAll =  newSc==null? null: (SelectionCriteria) newSc.makeCopy();
			
			notesTable.populateLastSelectionCriteria();
		}
		// The sales table reloads after the standard table, but only if the early return above was
		// not taken.
		if (notesTableTrade != null) {
			notesTableTrade.populateLastSelectionCriteria();
		}
	}

	/**
	 * Adds the all-tab filter conditions to sc, or to a new object when sc is null. It returns
	 * null when a required input is missing: no date, no status box ticked, a route box without a
	 * route or without a found route control, a department box without a department, or an empty
	 * invoice number when one is required. Conditions added before such a null return stay in a
	 * caller-supplied sc.
	 */
	public SelectionCriteria getExtendedSelectionCriteriaPerAll(SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}

		// The date must be filled even when the route filter replaces the date condition.
		if (dfDate[0].getSQLDate() == null) {
			return null;
		}

		// The business-unit condition is added at most once. If hasInternalCalcAndOverallUniqueID
		// is true but sc already has processORInternalBU, control falls to the else-if and
		// processBU is added when absent.
		if (!checkBU) {
			if (hasInternalCalcAndOverallUniqueID && sc.getConditionForField("processORInternalBU") == null) {
				sc.addCondition("processORInternalBU", 1, Long.valueOf(
						ABSSettings.getCurrentBusinessUnit().getID()), 
						9);
			} else if (sc.getConditionForField("processBU") == null) {
				sc.addCondition("processBU", 1, Long.valueOf(
						ABSSettings.getCurrentBusinessUnit().getID()), 
						9);
			}
		}

		// The date condition applies only without the route filter. Options 1 and 3 use comparison
		// code 1 on productionDate and deliveryDate, and options 2 and 4 use code 4 on the same
		// fields. Any other value adds no date condition.
		if (!cbRoute.isSelected()) {
			switch (cmbDateSelection[0].getSelectedOption()) {
			case 1:
				sc.addCondition("productionDate", 1, dfDate[0].getSQLDate(), 
						9);
				break;
			case 2:
				sc
						.addCondition("productionDate", 4, dfDate[0].getSQLDate(), 
								9);
				break;
			case 3:
				sc.addCondition("deliveryDate", 1, dfDate[0].getSQLDate(), 
						9);
				break;
			case 4:
				sc
						.addCondition("deliveryDate", 4, dfDate[0].getSQLDate(), 
								9);
				break;
			}
		}

		// With no status box ticked, null is returned so that no query runs without a status
		// restriction.
		if (!cbPackingnote[0].isSelected() && (cbParked == null || !cbParked[0].isSelected())
				&& !cbInProgress[0].isSelected() && !cbPrinted[0].isSelected()
				&& !cbCancelled[0].isSelected()) {
			return null;
		}

		// Each ticked box adds its own statuscode condition, and nrstatus counts them. For
		// example, ticking Packing note and Printed adds "10" and "30", nrstatus becomes 2, and
		// multiplestatus is added further down.
		int nrstatus = 0;
		if (cbPackingnote[0].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"10", 
					9);
			nrstatus++;
		}
		if (cbInProgress[0].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"20", 
					9);
			nrstatus++;
		}
		if (cbPrinted[0].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"30", 
					9);
			nrstatus++;
		}
		if (cbCancelled[0].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"40", 
					9);
			nrstatus++;
		}
		// The parked filter reuses statuscode "20" and adds a parkedByEmployee condition with code
		// 14 and a null value.
		if (cbParked != null && cbParked[0].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"20", 
					9);
			sc.addCondition("parkedByEmployee", 14, null, 
					9);
			nrstatus++;
		}

		if (cbRoute.isSelected()) {
			// A ticked route box needs a chosen route; otherwise no query runs.
			if (cmbRoute.getSelectedItem() == null) {
				return null;
			}
			// If no route control exists for the route and date, null is returned, so no query
			// runs without the route limit.
			if (dfDateRoute.getSQLDate() != null) {
				try {
					// The lookup also overwrites the shared rc field that actionPerformed uses.
					// When the route date is empty, no routecontrol condition is added and the
					// query continues without one.
					rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(
							((Route) cmbRoute.getSelectedItem()).getID(), 
							ABSUtil.fromDateToLong(dfDateRoute.getSQLDate()));
					sc.addCondition("routecontrol", 1, 
							Long.valueOf(rc.getID()), 
							9);
				} catch (Exception ex) {
					rc = null;
					return null;
				}
			}
		}

		// A workstation with getDelNoteAllPlantDepartments() equal to 0 and its own department
		// always filters by that department's code, whatever the combo shows. In every other case
		// the combo must hold a selection.
		if (cbPackingDepartment.isSelected()) {
			if (ABSSettings.getWorkstationSettings().getDelNoteAllPlantDepartments() == 0
					&& ABSSettings.getWorkstationSettings().getPlantDepartment() != null) {
				sc.addCondition("plantDepartment", 1, 
						ABSSettings.getWorkstationSettings().getPlantDepartment().getCode(),
						9);
				// When setEnabled has locked the box, the combo is set to the workstation
				// department so the screen matches the condition just added.
				if (!cbPackingDepartment.isEnabled()) {
					cmbPackingDepartment.setSelectedItem(ABSSettings.getWorkstationSettings()
							.getPlantDepartment());
				}
			} else if (cmbPackingDepartment.getSelectedItem() == null) {
				return null;
			} else {
				sc.addCondition("plantDepartment", 1, 
						((PlantDepartment) cmbPackingDepartment.getSelectedItem()).getCode(),
						9);
			}
		}

		// With the invoices-per-activity module, statuses 0, 1 and 2 become INVOICESTATUS
		// conditions with that value, and ALL_NOTES adds none. For example, status 2 with type 4,
		// the invoice-number box ticked and 12345 entered gives INVOICESTATUS 2, finalinvoice and
		// invoiceNumberForPackingNote 12345.
		if (hasInvoicesPerActivityModule()) {
			switch (rbInvoiceStatusNew[TAB_ALL].getSelectedValue()) {
			case 0:
			case 1:
			case 2:
				sc.addCondition("INVOICESTATUS", 1,
						Integer.valueOf(rbInvoiceStatusNew[TAB_ALL].getSelectedValue()),
						9);
				break;
			}
			
			// The invoice type matters only for statuses 1 and 2, the same cases in which
			// checkInvoiceStatusNew enables the type buttons.
			if (rbInvoiceStatusNew[TAB_ALL].getSelectedValue() == 1 ||
				rbInvoiceStatusNew[TAB_ALL].getSelectedValue() == 2) {
				if (rbInvoiceType[TAB_ALL].getSelectedValue() == 3) {
					sc.addCondition("testinvoice", 1, null,
							9);
				}
				
				if (rbInvoiceType[TAB_ALL].getSelectedValue() == 4) {
					sc.addCondition("finalinvoice", 1, null,
							9);
					if (cbOnlyInvoiceNr[TAB_ALL].isSelected()) {
						// A ticked invoice-number box with an empty field makes the whole criteria
						// null instead of ignoring the box.
						if (!txtInvoiceNr[TAB_ALL].isFilled()) {
							return null;
						}
						sc.addCondition("invoiceNumberForPackingNote", 1, 
								Long.valueOf(txtInvoiceNr[TAB_ALL].getValue()),
								9);
					}
				}
			}
			
		} else if (cbOnlyNotInvoiced.isSelected()) {
			sc.addCondition("INVOICESTATUS", 1, Integer.valueOf(0), 
					9);
		}
		
		// multiplestatus is added once, and only when two or more status conditions were added.
		// The null check avoids a duplicate in a caller-supplied sc.
		if (nrstatus > 1) {
			if (sc.getConditionForField("multiplestatus") == null) {
				sc.addCondition("multiplestatus", 1, null, 
						9);
			}
		}
		
		// The reference text is used exactly as typed and may be empty. The check of
		// ssUseCustReferenceFilter runs first, so the checkbox is read only when the setting was
		// nonzero on the last read.
		if ((ssUseCustReferenceFilter != 0) && cbOnlyNotesWithReferenceAll.isSelected()) {
			sc.addCondition("referencenumber", 1, txtOnlyNotesWithReferenceAll.getText(),
					9);
		}
		return sc;
	}

	/**
	 * Same change check as populateAllTab, but with the customer-tab criteria and prevScCustomer.
	 */
	protected void populateCustomerTab() {
		// skip repopulating while the selection criteria are unchanged
		if (notesTable2 != null) {
			SelectionCriteria newSc = getExtendedSelectionCriteriaPerCustomer(null);
			if (newSc != null) {
				if (SelectionCriteria.compareSelectionCriteria(newSc, prevScCustomer)) {
					return;
				}
			}
			prevScCustomer = newSc==null? null: (SelectionCriteria) newSc.makeCopy();
			notesTable2.populateLastSelectionCriteria();
		}
		if (notesTableTrade2 != null) {
			notesTableTrade2.populateLastSelectionCriteria();
		}
	}

	/**
	 * Adds the customer-tab filter conditions. The customer is required first, then the business
	 * unit and customernumber are added. The date is required only while its field is enabled,
	 * because the invoice-number and test-invoice modes disable it. The rest mirrors the all tab,
	 * except that there is no route or department filter and the invoice filter depends on the
	 * module.
	 */
	public SelectionCriteria getExtendedSelectionCriteriaPerCustomer(SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}

		if (srfCustomer == null || srfCustomer.getSelectedCustomer() == null) {
			return null;
		}

		if (!checkBU) {
			if (hasInternalCalcAndOverallUniqueID && sc.getConditionForField("processORInternalBU") == null) {
				sc.addCondition("processORInternalBU", 1, Long.valueOf(
						ABSSettings.getCurrentBusinessUnit().getID()), 
						9);
			} else if (sc.getConditionForField("processBU") == null) {
				sc.addCondition("processBU", 1, Long.valueOf(
						ABSSettings.getCurrentBusinessUnit().getID()), 
						9);
			}
		}
		sc.addCondition("customernumber", 1, 
				Long.valueOf(srfCustomer.getSelectedCustomer().getNumber()),
				9);

		// A disabled, empty date field is allowed; only an enabled field must be filled.
		if (dfDate[1].getSQLDate() == null && dfDate[1].isEnabled()) {
			return null;
		}
		// When the date combo is disabled, no date condition is added, so an invoice number or
		// test-invoice filter alone selects the notes.
		if (cmbDateSelection[1].isEnabled()) {
			switch (cmbDateSelection[1].getSelectedOption()) {
			case 1:
				sc.addCondition("productionDate", 1, dfDate[1].getSQLDate(), 
						9);
				break;
			case 2:
				sc
						.addCondition("productionDate", 4, dfDate[1].getSQLDate(), 
								9);
				break;
			case 3:
				sc.addCondition("deliveryDate", 1, dfDate[1].getSQLDate(), 
						9);
				break;
			case 4:
				sc
						.addCondition("deliveryDate", 4, dfDate[1].getSQLDate(), 
								9);
				break;
			}
		}

		// Same rule as on the all tab: with no status box ticked, the criteria are null.
		if (!cbPackingnote[1].isSelected() && (cbParked == null || !cbParked[1].isSelected())
				&& !cbInProgress[1].isSelected() && !cbPrinted[1].isSelected()
				&& !cbCancelled[1].isSelected()) {
			return null;
		}

		int nrstatus = 0;
		if (cbPackingnote[1].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"10", 
					9);
			nrstatus++;
		}
		if (cbInProgress[1].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"20", 
					9);
			nrstatus++;
		}
		if (cbPrinted[1].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"30", 
					9);
			nrstatus++;
		}
		if (cbCancelled[1].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"40", 
					9);
			nrstatus++;
		}
		if (cbParked != null && cbParked[1].isSelected()) {
			sc.addCondition("statuscode", 1, 
					"20", 
					9);
			sc.addCondition("parkedByEmployee", 14, null, 
					9);
			nrstatus++;
		}
		
		// Here multiplestatus is added before the invoice conditions, while the all tab adds it
		// after them.
		if (nrstatus>1) {
			if (sc.getConditionForField("multiplestatus") == null) {
				sc.addCondition("multiplestatus", 1, null, 
						9);
			}
		}
		
		// The module branch matches the all tab but reads the TAB_CUST entries.
		if (hasInvoicesPerActivityModule()) {
			switch (rbInvoiceStatusNew[TAB_CUST].getSelectedValue()) {
				case 0:
				case 1:
				case 2:
					sc.addCondition("INVOICESTATUS", 1,
							Integer.valueOf(rbInvoiceStatusNew[TAB_CUST].getSelectedValue()),
							9);
					break;
			}
			
			if (rbInvoiceStatusNew[TAB_CUST].getSelectedValue() == 1 ||
					rbInvoiceStatusNew[TAB_CUST].getSelectedValue() == 2) {
				if (rbInvoiceType[TAB_CUST].getSelectedValue() == 3) {
					sc.addCondition("testinvoice", 1, null,
							9);
				}
				
				if (rbInvoiceType[TAB_CUST].getSelectedValue() == 4) {
					sc.addCondition("finalinvoice", 1, null,
							9);
					if (cbOnlyInvoiceNr[TAB_CUST].isSelected()) {
						if (!txtInvoiceNr[TAB_CUST].isFilled()) {
							return null;
						}
						sc.addCondition("invoiceNumberForPackingNote", 1, 
								Long.valueOf(txtInvoiceNr[TAB_CUST].getValue()),
								9);
					}
				}
			}
		} else {
			// Without the module, value 1 (all notes) adds nothing, 2 adds INVOICESTATUS 0, 3 adds
			// testinvoice, and 4 adds finalinvoice plus an INVOICESTATUS condition with code 2 and
			// value 0. Value 4 can also add an invoice number.
			if (rbInvoiceStatus.getSelectedValue() == 2) {
				sc.addCondition("INVOICESTATUS", 1, Integer.valueOf(0), 
						9);
			}
			if (rbInvoiceStatus.getSelectedValue() == 3) {
				sc.addCondition("testinvoice", 1, null, 
						9);
			}
			if (rbInvoiceStatus.getSelectedValue() == 4) {
				sc.addCondition("finalinvoice", 1, null, 
						9);
				sc.addCondition("INVOICESTATUS", 2, Integer.valueOf(0), 
						9);
						
				if (cbOnlyInvoiceNr[TAB_CUST].isSelected()) {
					if (!txtInvoiceNr[TAB_CUST].isFilled()) {
						return null;
					}
					sc.addCondition("invoiceNumberForPackingNote", 1, 
							Long.valueOf(txtInvoiceNr[TAB_CUST].getValue()),
							9);
				}
			}
		}
		
		// Uses the customer tab's own reference checkbox and text.
		if ((ssUseCustReferenceFilter != 0) && cbOnlyNotesWithReferenceCust.isSelected()) {
			sc.addCondition("referencenumber", 1, txtOnlyNotesWithReferenceCust.getText(),
					9);
		}

		return sc;
	}

	/**
	 * Builds the TAB_ALL widgets and the all-tab panel. jbInit must have allocated the arrays and
	 * read the module flags first. This method must run before initializeCustomerTab, which reuses
	 * dateFocusAdapter.
	 */
	protected void initializeAllTab() {
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));
		
		cmbDateSelection[0] = new SelectionDateComboModel().createComboBox();
		cmbDateSelection[0].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbDateSelection[0].addActionListener(this);

		dfDate[0] = new JABSDateField();
		// One adapter instance serves both date fields. Leaving a date field calls
		// actionPerformed(null).
		dateFocusAdapter = new DateFocusAdapter();
		dfDate[0].addFocusListener(dateFocusAdapter);

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text"));

		cbPrinted[0] = new JABSCheckBox();
		cbPrinted[0].setText(res.getString("cbPrinted_Text"));
		cbPrinted[0].addActionListener(this);
		// The Printed box gets both the shared listener and a tab-specific one. The tab-specific
		// one locks or unlocks the invoice-status options.
		printedActionListenerTabAll = new PrintedActionListener(TAB_ALL);
		cbPrinted[0].addActionListener(printedActionListenerTabAll);

		cbPackingnote[0] = new JABSCheckBox();
		cbPackingnote[0].setText(res.getString("cbPackingnote_Text"));
		// Pre-ticked, so the "no status selected" check passes on a fresh screen.
		cbPackingnote[0].setSelected(true);
		cbPackingnote[0].addActionListener(this);
		
		// Same condition as the allocation of cbParked in jbInit, so the array exists whenever
		// this runs.
		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			cbParked[0] = new JABSCheckBox();
			cbParked[0].setText(res.getString("cbParked_Text"));
			cbParked[0].addActionListener(this);
		}
		
		cbInProgress[0] = new JABSCheckBox();
		cbInProgress[0].setText(res.getString("cbInProgress_Text"));
		cbInProgress[0].addActionListener(this);

		cbCancelled[0] = new JABSCheckBox();
		cbCancelled[0].setText(res.getString("cbCancelled_Text"));
		cbCancelled[0].addActionListener(this);
			
		// Ticking or unticking the reference box enables the text field to match and always clears
		// it.
		if (allowFilterNotesWithReferenceNr()) {
			lblShow = new JLabel(res.getString("lblShow_Text"));
			
			cbOnlyNotesWithReferenceAll = new JABSCheckBox(res.getString("cbOnlyNotesWithReference_Text"));
			cbOnlyNotesWithReferenceAll.addActionListener((ActionEvent ev) -> {
				enableDisableReferenceTextAll();
			});
			
			txtOnlyNotesWithReferenceAll = new JABSStringTextField();
			txtOnlyNotesWithReferenceAll.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			txtOnlyNotesWithReferenceAll.setNoOfChars(15);
		}


		cbRoute = new JABSCheckBox();
		cbRoute.setText(res.getString("cbRoute_Text"));
		cbRoute.addActionListener(this);

		routeActionListener = new RouteActionListener();
		// Besides the shared listener, this listener switches between the route filter and the
		// date filter.
		cbRoute.addActionListener(routeActionListener);
		lblDateRoute = new JLabel();
		lblDateRoute.setText(res.getString("lblDateRoute_Text"));
		
		dfDateRoute = new JABSDateField();

		dateRouteChangeListener = new DateRouteChangeListener();
		// Changing the route date reloads the route choices for that date.
		dfDateRoute.addPropertyChangeListener(dateRouteChangeListener);
		
		lblRoute = new JLabel();
		lblRoute.setText(res.getString("cbRoute_Text"));
		
		cmbRoute = RouteComboBox.createComboBox();
		cmbRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		routeItemListener = new RouteItemListener();
		cmbRoute.addItemListener(routeItemListener);

		// The route inputs start disabled and optional until the route box is ticked.
		dfDateRoute.setEnabled(false);
		cmbRoute.setEnabled(false);
		cmbRoute.setNotNull(false);

		cbPackingDepartment = new JABSCheckBox();
		cbPackingDepartment.setText(res
				.getString("cbPackingDepartment_Text"));
		cbPackingDepartment.addActionListener(this);
		packingDepartmentActionListener = new PackingDepartmentActionListener();
		cbPackingDepartment.addActionListener(packingDepartmentActionListener);
		cbPackingDepartment.setEnabled(true);
		// Pre-ticked when the workstation setting restricts notes to its own department (value 0).
		cbPackingDepartment.setSelected(ABSSettings.getWorkstationSettings()
				.getDelNoteAllPlantDepartments() == 0);

		cmbPackingDepartment = PlantDepartmentComboBox.createComboBox();
		cmbPackingDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbPackingDepartment.addActionListener(this);
		// The department list is loaded for the plant of the current business unit.
		cmbPackingDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

		cmbPackingDepartment.setEnabled(false);
		cmbPackingDepartment.setNotNull(false);

		// The invoice status starts at ALL_NOTES and the type at 3. checkInvoiceStatusNew then
		// disables the type buttons because the status is neither 1 nor 2.
		if (hasInvoicesPerActivityModule()) {
			this.lblInvoiceStatus[TAB_ALL] = new JLabel();
			this.lblInvoiceStatus[TAB_ALL].setText(res
					.getString("lblInvoiceStatus_Text"));
		
			this.rbInvoiceStatusNew[TAB_ALL] = new InvoiceStatusNewRBtnModel()
					.createABSRBBtnGroup();
			// The listener is added before the defaults are set. Any event raised while
			// cbOnlyInvoiceNr[TAB_ALL] is still null makes propertyChange return early.
			this.rbInvoiceStatusNew[TAB_ALL].addPropertyChangeListener(this);
			this.rbInvoiceStatusNew[TAB_ALL].setSelectedValue(JMaintainDeliveryNotes.ALL_NOTES);
			
			this.rbInvoiceType[TAB_ALL] = new InvoiceTypeRBtnModel().createABSRBBtnGroup();
			this.rbInvoiceType[TAB_ALL].addPropertyChangeListener(this);
			this.rbInvoiceType[TAB_ALL].setSelectedValue(3);
			
			this.cbOnlyInvoiceNr[TAB_ALL] = new JABSCheckBox();
			this.cbOnlyInvoiceNr[TAB_ALL].setText(res.getString("cbOnlyInvoiceNr_Text"));
			this.cbOnlyInvoiceNr[TAB_ALL].addActionListener(this);
			onlyInvoiceNrActionListenerTabAll = new OnlyInvoiceNumberActionListener(TAB_ALL);
			this.cbOnlyInvoiceNr[TAB_ALL].addActionListener(onlyInvoiceNrActionListenerTabAll);
			
			txtInvoiceNr[TAB_ALL] = new JABSNumberTextField();
			// Fixed size, unlike the customer tab's field, which uses MEDIUM_FIELD.
			txtInvoiceNr[TAB_ALL].setPreferredSize(new Dimension(125, 19));
			txtInvoiceNr[TAB_ALL].addActionListener(this);
			invoiceNrFocusAdapterTabAll = new InvoiceNrFocusAdapter(TAB_ALL);
			txtInvoiceNr[TAB_ALL].addFocusListener(invoiceNrFocusAdapterTabAll);
			
			checkInvoiceStatusNew(TAB_ALL);
		} else {
			// Without the module, this checkbox is the all tab's only invoice filter.
			cbOnlyNotInvoiced = new JABSCheckBox();
			cbOnlyNotInvoiced.setText(res.getString("cbOnlyNotInvoiced_Text"));
			cbOnlyNotInvoiced.addActionListener(this);
		}
		
		lblContainerStickersAllTab = new JLabel(res.getString("lblContainerStickers"));
		// Non-null, 1 to 99, starting at 1. The table below reads its current value whenever it
		// asks for a sticker count.
		spContainerStickersAllTab = new JABSSpinField();
		spContainerStickersAllTab.setNotNull(true);
		spContainerStickersAllTab.setMinMaxValues(1, 99);
		spContainerStickersAllTab.setSpinStep(1);
		spContainerStickersAllTab.setIntValue(1);
		spContainerStickersAllTab.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// The anonymous subclass ties the table's sticker count to the spinner. The second
		// constructor argument is 1 here, 3 for the sales table, and 2 and 4 on the customer tab.
		notesTable = new PackingDeliveryNotesTable(this, 1) {
			@Override
			protected int getContainerStickersNo() {
				return spContainerStickersAllTab.getIntValue();
			}
		};
		notesTable.setPreferredSize(new Dimension(600, 300));
		allTabFocusAdapter = new AllTabFocusAdapter();
		// Loading is lazy: focusing the grid rebuilds the criteria and reloads only when they
		// changed.
		notesTable.getTable().addFocusListener(allTabFocusAdapter);

		if (hasTRADE) {
			// The sales table always reports 0 stickers and overrides column visibility.
			notesTableTrade = new PackingDeliveryNotesTable(this, 3) {

				@Override
				protected int getContainerStickersNo() {
					return 0;
				}
				// The listed column indexes are always hidden, column 64 is always shown, and
				// every other index is left to the table model.
				@Override
				public boolean isColumnSuposeToShow(int columnIndex) {
					// columns hidden in the sales notes table
					if (columnIndex == 38 ||
							columnIndex == 9 ||
							columnIndex == 19 ||
							columnIndex == 22 ||
							columnIndex == 42 ||
							columnIndex == 46 ||
							columnIndex == 49 ||
							columnIndex == 52 ||
							columnIndex == 53 ||
							columnIndex == 14 ||
							columnIndex == 55 ||
							columnIndex == 48 ||
							columnIndex == 47) {
						return false;
					} else if (columnIndex == 64) {
						return true;
					} else {
						return tableModel.isColumnSuposeToShow(columnIndex);
					}
				}
			};
			notesTableTrade.setPreferredSize(new Dimension(600, 300));
			notesTableTrade.getTable().addFocusListener(allTabFocusAdapter);
		}

		// The first column block holds the date row, then the status boxes one per row. idx tracks
		// the next free row.
		ABSGridBagPanel panel1 = new ABSGridBagPanel();
		int idx = 1;
		panel1.addComponent(lblDate, idx, 1, 1, 1);
		panel1.addComponent(cmbDateSelection[0], idx, 2, 1, 1);
		panel1.addComponent(dfDate[0], idx, 3, 2, 1);
		
		idx++;
		// The row of the first status box is kept so the route and department block can start
		// beside it.
		int savIdx = idx; 
		panel1.addComponent(lblStatus, idx, 1, 1, 1);
		panel1.addComponent(cbPackingnote[0], idx, 2, 1, 1);
		idx++;
		// The parked box takes its own row only when it exists, which pushes the following boxes
		// down one row.
		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			panel1.addComponent(cbParked[0], idx, 2, 1, 1);
			idx++;
		}
		panel1.addComponent(cbInProgress[0], idx, 2, 1, 1);
		idx++;
		panel1.addComponent(cbPrinted[0], idx, 2, 1, 1);
		idx++;
		panel1.addComponent(cbCancelled[0], idx, 2, 1, 1);
		idx++;
		if (allowFilterNotesWithReferenceNr()) {
			panel1.addComponent(lblShow, idx, 1, 1, 1);
			panel1.addComponent(cbOnlyNotesWithReferenceAll, idx, 2, 1, 1);
			// The post-increment places the reference text on the same row as its checkbox and
			// then moves idx past it.
			panel1.addComponent(txtOnlyNotesWithReferenceAll, idx++, 3, 1, 1);
		}
		
		// Rewinds to the status row so the route block sits in columns 3 to 5 beside the status
		// boxes.
		idx = savIdx;
		panel1.addComponent(cbRoute, idx, 3, 1, 1);
		panel1.addComponent(lblDateRoute, idx, 4, 1, 1);
		panel1.addComponent(dfDateRoute, idx, 5, 1, 1);
		idx++;
		panel1.addComponent(lblRoute, idx, 4, 1, 1);
		panel1.addComponent(cmbRoute, idx, 5, 1, 1);
		idx++;
		
		panel1.addComponent(cbPackingDepartment, idx, 3, 2, 1);
		panel1.addComponent(cmbPackingDepartment, idx, 5, 1, 1);
		idx++;

		// Without the module, the Not invoiced box goes under the department row, and the sticker
		// fields join that row.
		if (!hasInvoicesPerActivityModule()) {
			panel1.addComponent(cbOnlyNotInvoiced, idx, 3, 2, 1);
			if (isCustomerSMG) {
				panel1.addComponent(lblContainerStickersAllTab, idx, 9);
				panel1.addComponent(spContainerStickersAllTab, idx, 10);
			}
			idx++;
		} else {
			// With the module, the invoice block restarts at row 1 in columns 6 to 10. Buttons are
			// fetched by value: ALL_NOTES, then 0, 1 and 2.
			idx=1;
			panel1.addComponent(lblInvoiceStatus[TAB_ALL], idx, 6, 1, 1);
			panel1.addComponent(rbInvoiceStatusNew[TAB_ALL].getRBButton(ALL_NOTES), idx, 7, 2, 1);
			if (isCustomerSMG) {
				panel1.addComponent(lblContainerStickersAllTab, idx, 9);
				panel1.addComponent(spContainerStickersAllTab, idx, 10);
			}
			idx++;
			panel1.addComponent(rbInvoiceStatusNew[TAB_ALL].getRBButton(0), idx, 7, 2, 1);
			idx++;
			panel1.addComponent(rbInvoiceStatusNew[TAB_ALL].getRBButton(1), idx, 7, 2, 1);
			idx++;
			panel1.addComponent(rbInvoiceStatusNew[TAB_ALL].getRBButton(2), idx, 7, 2, 1);
			idx++;
			// Blank labels in column 7 indent the type buttons under the status options.
			panel1.addComponent(new JLabel("       "), idx, 7, 1, 1);
			panel1.addComponent(rbInvoiceType[TAB_ALL].getRBButton(3), idx, 8, 1, 1);
			idx++;
			panel1.addComponent(new JLabel("       "), idx, 7, 1, 1);
			panel1.addComponent(rbInvoiceType[TAB_ALL].getRBButton(4), idx, 8, 1, 1);
			// The invoice-number box and field share the row of the final-invoice button.
			panel1.addComponent(cbOnlyInvoiceNr[TAB_ALL], idx, 9);
			panel1.addComponent(txtInvoiceNr[TAB_ALL], idx, 10);
			idx++;
		}

		JPanel panel3 = new JPanel(new BorderLayout());
		panel3.add(panel1, BorderLayout.WEST);

		allPanel = new JPanel(new BorderLayout());
		allPanel.add(panel3, BorderLayout.NORTH);

		// With TRADE, the grid area becomes a nested pane with the standard table and the sales
		// table. Otherwise the standard table fills the centre.
		if (hasTRADE) {
			tabbedPanelTradeAll = new JTabbedPane();
			standardPanelAll = new JPanel(new BorderLayout());
			standardPanelAll.add(notesTable, BorderLayout.CENTER);
			salesPanelAll = new JPanel(new BorderLayout());
			salesPanelAll.add(notesTableTrade, BorderLayout.CENTER);
			tabbedPanelTradeAll.addTab(res.getString("tabStandard"), standardPanelAll);
			tabbedPanelTradeAll.addTab(res.getString("tabSales"), salesPanelAll);
			allPanel.add(tabbedPanelTradeAll, BorderLayout.CENTER);
		} else {
			allPanel.add(notesTable, BorderLayout.CENTER);
		}
	}

	/**
	 * Restricts the customer search to the current business unit. With INTERNALCALC and overall
	 * unique IDs it also enables the internal-processing filter, so
	 * hasInternalCalcAndOverallUniqueID must be read before this runs.
	 */
	protected void buFilter() {
		srfCustomer.setFilterForBusinessUnit(true);
		if (hasInternalCalcAndOverallUniqueID) {
			srfCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(true);
		}
	}
	
	/**
	 * The text is cleared both when enabling and when disabling, so an old reference never carries
	 * over.
	 */
	public void enableDisableReferenceTextAll() {
		txtOnlyNotesWithReferenceAll.setEnabled(cbOnlyNotesWithReferenceAll.isSelected());
		txtOnlyNotesWithReferenceAll.clearField();
	}
	
	public void enableDisableReferenceTextCust() {
		txtOnlyNotesWithReferenceCust.setEnabled(cbOnlyNotesWithReferenceCust.isSelected());
		txtOnlyNotesWithReferenceCust.clearField();
	}

	/**
	 * Builds the TAB_CUST widgets and the customer-tab panel. It relies on the arrays, module
	 * flags and dateFocusAdapter that jbInit and initializeAllTab have already set up.
	 */
	protected void initializeCustomerTab() {
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForActiveFlag(false);
		srfCustomer.setFilterForActive(false);
		srfCustomer
				.setShowInstructions(true, getParentFrame(), true, "MaintainDeliveryNotes");
		// Called after the search field exists and after jbInit has read the internal-calc flag.
		buFilter();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.addActionListener(this);
		lblCustomer.setLabelFor(srfCustomer);
		lblDate2 = new JLabel();
		lblDate2.setText(res.getString("lblDate_Text"));

		cmbDateSelection[1] = new SelectionDateComboModel().createComboBox();
		cmbDateSelection[1].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbDateSelection[1].addActionListener(this);

		dfDate[1] = new JABSDateField();
		// Reuses the adapter created in initializeAllTab. Run in the other order, this would pass
		// null, which AWT ignores, and the field would get no focus listener.
		dfDate[1].addFocusListener(dateFocusAdapter);

		// The signature box exists only with a route assistant module. It is never editable and
		// only shows the chosen customer's flag, set in actionPerformed.
		if(hasRouteAssistent || hasRouteAssistentEU) {
			cbSignatureRequired = new JABSCheckBox();
			cbSignatureRequired.setText(res.getString("lblSigned_Text"));
			cbSignatureRequired.setEnabled(false);
		}
		
		lblStatus2 = new JLabel();
		lblStatus2.setText(res.getString("lblStatus_Text"));

		cbPackingnote[1] = new JABSCheckBox();
		cbPackingnote[1].setText(res.getString("cbPackingnote_Text"));
		// Pre-ticked for the same reason as on the all tab.
		cbPackingnote[1].setSelected(true);
		cbPackingnote[1].addActionListener(this);

		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			cbParked[1] = new JABSCheckBox();
			cbParked[1].setText(res.getString("cbParked_Text"));
			cbParked[1].addActionListener(this);
		}
		
		cbInProgress[1] = new JABSCheckBox();
		cbInProgress[1].setText(res.getString("cbInProgress_Text"));
		cbInProgress[1].addActionListener(this);

		cbPrinted[1] = new JABSCheckBox();
		cbPrinted[1].setText(res.getString("cbPrinted_Text"));
		cbPrinted[1].addActionListener(this);
		printedActionListenerTabCust = new PrintedActionListener(TAB_CUST);
		cbPrinted[1].addActionListener(printedActionListenerTabCust);

		cbCancelled[1] = new JABSCheckBox();
		cbCancelled[1].setText(res.getString("cbCancelled_Text"));
		cbCancelled[1].addActionListener(this);

		if (allowFilterNotesWithReferenceNr()) {
			lblShow = new JLabel(res.getString("lblShow_Text"));
			
			cbOnlyNotesWithReferenceCust = new JABSCheckBox();
			cbOnlyNotesWithReferenceCust.setText(res.getString("cbOnlyNotesWithReference_Text"));
			cbOnlyNotesWithReferenceCust.addActionListener((ActionEvent ev) -> {
				enableDisableReferenceTextCust();
			});
			
			txtOnlyNotesWithReferenceCust = new JABSStringTextField();
			txtOnlyNotesWithReferenceCust.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			txtOnlyNotesWithReferenceCust.setNoOfChars(15);
		}

		// Unlike the all tab, this label is created whether or not the module is present.
		lblInvoiceStatus[TAB_CUST] = new JLabel();
		lblInvoiceStatus[TAB_CUST].setText(res.getString("lblInvoiceStatus_Text"));

		// With the module, the same defaults as on the all tab apply (ALL_NOTES and type 3). The
		// type buttons start disabled because enab2 is false for ALL_NOTES.
		if (hasInvoicesPerActivityModule()) {
			this.rbInvoiceStatusNew[TAB_CUST] = new InvoiceStatusNewRBtnModel().createABSRBBtnGroup();
			this.rbInvoiceStatusNew[TAB_CUST].addPropertyChangeListener(this);
			this.rbInvoiceStatusNew[TAB_CUST].setSelectedValue(JMaintainDeliveryNotes.ALL_NOTES);
			
			this.rbInvoiceType[TAB_CUST] = new InvoiceTypeRBtnModel().createABSRBBtnGroup();	
			this.rbInvoiceType[TAB_CUST].addPropertyChangeListener(this);
			this.rbInvoiceType[TAB_CUST].setSelectedValue(3);
			
			boolean enab2 = rbInvoiceStatusNew[TAB_CUST].getSelectedValue() == 1
					|| 	rbInvoiceStatusNew[TAB_CUST].getSelectedValue() == 2;
			this.rbInvoiceType[TAB_CUST].setEnabled(enab2);
		} else {
			// Without the module, one four-way group defaults to 1, meaning all notes.
			rbInvoiceStatus = new InvoiceStatusRBtnModel().createABSRBBtnGroup();
			rbInvoiceStatus.addPropertyChangeListener(this);
			rbInvoiceStatus.setSelectedValue(1);	
		}
		
		lblContainerStickersCustTab = new JLabel(res.getString("lblContainerStickers"));
		spContainerStickersCustTab = new JABSSpinField();
		spContainerStickersCustTab.setNotNull(true);
		spContainerStickersCustTab.setMinMaxValues(1, 99);
		spContainerStickersCustTab.setSpinStep(1);
		spContainerStickersCustTab.setIntValue(1);
		spContainerStickersCustTab.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		// Always created for this tab. Its enabled state is then driven by the invoice status or
		// type.
		cbOnlyInvoiceNr[TAB_CUST] = new JABSCheckBox();
		cbOnlyInvoiceNr[TAB_CUST].setText(res.getString("cbOnlyInvoiceNr_Text"));
		cbOnlyInvoiceNr[TAB_CUST].addActionListener(this);
		onlyInvoiceNrActionListenerTabCust = new OnlyInvoiceNumberActionListener(TAB_CUST);
		cbOnlyInvoiceNr[TAB_CUST].addActionListener(onlyInvoiceNrActionListenerTabCust);
		
		txtInvoiceNr[TAB_CUST] = new JABSNumberTextField();
		txtInvoiceNr[TAB_CUST].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtInvoiceNr[TAB_CUST].addActionListener(this);
		invoiceNrFocusAdapterTabCust = new InvoiceNrFocusAdapter(TAB_CUST);
		txtInvoiceNr[TAB_CUST].addFocusListener(invoiceNrFocusAdapterTabCust);
		
		// The customer grid reads its sticker count from this tab's spinner.
		notesTable2 = new PackingDeliveryNotesPerCustomerTable(this,
				2) {
			@Override
			protected int getContainerStickersNo() {
				return spContainerStickersCustTab.getIntValue();
			}
		};
		notesTable2.setPreferredSize(new Dimension(600, 300));
		customerTabFocusAdapter = new CustomerTabFocusAdapter();
		notesTable2.getTable().addFocusListener(customerTabFocusAdapter);

		if (hasTRADE) {
			// The sales table for a customer reports 0 stickers and hides the same columns as the
			// all tab's sales table.
			notesTableTrade2 = new PackingDeliveryNotesPerCustomerTable(this,
					4) {

				@Override
				protected int getContainerStickersNo() {
					return 0;
				}

				// The sales table is also visible for a customer whose isDirectInvSalesNotes is
				// true, even when the inherited rule hides it.
				@Override
				protected boolean shouldBeVisible() {
					if (super.shouldBeVisible()) {
						return true;
					}
					if (customer != null && customer.isDirectInvSalesNotes()) {
						return true;
					}
					return false;
				}
				
				@Override
				public boolean isColumnSuposeToShow(int columnIndex) {
					// columns hidden in the sales notes table
					if (columnIndex == 38 ||
							columnIndex == 9 ||
							columnIndex == 19 ||
							columnIndex == 22 ||
							columnIndex == 42 ||
							columnIndex == 46 ||
							columnIndex == 49 ||
							columnIndex == 52 ||
							columnIndex == 53 ||
							columnIndex == 14 ||
							columnIndex == 55 ||
							columnIndex == 48 ||
							columnIndex == 47) {
						return false;
					} else if (columnIndex == 64) {
						return true;
					} else {
						return tableModel.isColumnSuposeToShow(columnIndex);
					}
				}
			};
			notesTableTrade2.setPreferredSize(new Dimension(600, 300));
			notesTableTrade2.getTable().addFocusListener(customerTabFocusAdapter);
		}
		
		btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "MaintainDeliveryNotes");
		// Disabled until actionPerformed finds instructions for the chosen customer.
		btnUserInstruction.setEnabled(false);
		userInstructionActionListener = new UserInstructionActionListener();
		btnUserInstruction.addActionListener(userInstructionActionListener);

		ABSGridBagPanel p2 = new ABSGridBagPanel();
		int idx = 1;
		p2.addComponent(lblCustomer, idx, 1);
		p2.addComponent(srfCustomer, idx, 2, 3, 1);
		// The button's column and anchor depend on whether the wider invoice layout is used.
		if (hasInvoicesPerActivityModule()) {
			p2.addComponent(btnUserInstruction, idx, 5, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0));
		} else {
			p2.addComponent(btnUserInstruction, idx, 4, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0));
		}
		
		if(hasRouteAssistent || hasRouteAssistentEU) {
			p2.addComponent(cbSignatureRequired, idx, 6, 1, 1);	
		}
		idx++;

		p2.addComponent(lblDate2, idx, 1);
		p2.addComponent(cmbDateSelection[1], idx, 2, 2, 1);
		p2.addComponent(dfDate[1], idx, 3, 2, 1);
		// Sticker fields are laid out only for the SMG database; mapObjectToScreen then decides
		// whether they are visible.
		if (isCustomerSMG) {
			p2.addComponent(lblContainerStickersCustTab, idx, 8);
			p2.addComponent(spContainerStickersCustTab, idx, 9);
		}
		idx++;

		// The status boxes run down column 2 while the invoice options run down column 4, row by
		// row.
		p2.addComponent(lblStatus2, idx, 1);
		p2.addComponent(cbPackingnote[1], idx, 2);
		p2.addComponent(lblInvoiceStatus[TAB_CUST], idx, 3);
		if (hasInvoicesPerActivityModule()) {
			p2.addComponent(rbInvoiceStatusNew[TAB_CUST].getRBButton(ALL_NOTES), idx, 4, 2, 1);
		} else {
			p2.addComponent(rbInvoiceStatus.getRBButton(1), idx, 4);
		}
		idx++;
		
		// When the parked box exists, each later status box moves down one row. So In progress,
		// Printed and Cancelled land one row lower than without it.
		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			p2.addComponent(cbParked[1], idx, 2);
		} else {
			p2.addComponent(cbInProgress[1], idx, 2);
		}
		if (hasInvoicesPerActivityModule()) {
			p2.addComponent(rbInvoiceStatusNew[TAB_CUST].getRBButton(0), idx, 4, 2, 1);
		} else {
			p2.addComponent(rbInvoiceStatus.getRBButton(2), idx, 4);
		}
		idx++;
		
		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			p2.addComponent(cbInProgress[1], idx, 2);
		} else {
			p2.addComponent(cbPrinted[1], idx, 2);
		}
		if (hasInvoicesPerActivityModule()) {
			p2.addComponent(rbInvoiceStatusNew[TAB_CUST].getRBButton(1), idx, 4, 2, 1);
		} else {
			p2.addComponent(rbInvoiceStatus.getRBButton(3), idx, 4);
		}
		idx++;
		
		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			p2.addComponent(cbPrinted[1], idx, 2);
		} else {
			p2.addComponent(cbCancelled[1], idx, 2);
		}
		if (hasInvoicesPerActivityModule()) {
			p2.addComponent(rbInvoiceStatusNew[TAB_CUST].getRBButton(2), idx, 4, 2, 1);
		} else {
			// Without the module, the invoice-number box sits beside the final-invoice option.
			p2.addComponent(rbInvoiceStatus.getRBButton(4), idx, 4);
			p2.addComponent(cbOnlyInvoiceNr[TAB_CUST], idx, 5);
			p2.addComponent(txtInvoiceNr[TAB_CUST], idx, 6);
		}
		idx++;
		
		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			p2.addComponent(cbCancelled[1], idx, 2);
		} 
		if (hasInvoicesPerActivityModule()) {
			// The post-increment puts the test-invoice button on one row, and the final-invoice
			// button with the invoice-number inputs on the next.
			p2.addComponent(rbInvoiceType[TAB_CUST].getRBButton(3), idx++, 5);
			p2.addComponent(rbInvoiceType[TAB_CUST].getRBButton(4), idx, 5);
			p2.addComponent(cbOnlyInvoiceNr[TAB_CUST], idx, 6);	
			p2.addComponent(txtInvoiceNr[TAB_CUST], idx++, 7);
		}
		if (allowFilterNotesWithReferenceNr()) {
			// The pre-increment leaves one empty row above the reference filter.
			p2.addComponent(lblShow, ++idx, 1, 1, 1);
			p2.addComponent(cbOnlyNotesWithReferenceCust, idx, 2, 1, 1);
			p2.addComponent(txtOnlyNotesWithReferenceCust, idx, 3, 1, 1);
		}

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(p2, BorderLayout.WEST);

		customerPanel = new JPanel(new BorderLayout());
		customerPanel.add(p1, BorderLayout.NORTH);

		if (hasTRADE) {
			tabbedPanelTradeCustomer = new JTabbedPane();
			standardPanelCustomer = new JPanel(new BorderLayout());
			standardPanelCustomer.add(notesTable2, BorderLayout.CENTER);
			salesPanelCustomer = new JPanel(new BorderLayout());
			salesPanelCustomer.add(notesTableTrade2, BorderLayout.CENTER);
			tabbedPanelTradeCustomer.addTab(res.getString("tabStandard"), standardPanelCustomer);
			tabbedPanelTradeCustomer.addTab(res.getString("tabSales"), salesPanelCustomer);
			customerPanel.add(tabbedPanelTradeCustomer, BorderLayout.CENTER);
		} else {
			customerPanel.add(notesTable2, BorderLayout.CENTER);
		}
	}

	/**
	 * Enables the invoice-number field when its box is ticked, and clears and disables it when
	 * unticked. On the customer tab, a ticked box also clears and disables the date inputs.
	 * Unticking re-enables them unless a test invoice is selected. For example, with the module,
	 * status 1 and type 3, they stay disabled.
	 */
	private void actionOnlyInvoiceNr(int tabNr) {
		if (cbOnlyInvoiceNr[tabNr].isSelected()) {
			txtInvoiceNr[tabNr].setEnabled(true);
		} else {
			txtInvoiceNr[tabNr].setText("");
			txtInvoiceNr[tabNr].setEnabled(false);
		}
		
		// On the all tab only the number field is toggled; its date inputs are controlled by the
		// route filter instead.
		if (tabNr == TAB_ALL)
			return;
		
		if (cbOnlyInvoiceNr[tabNr].isSelected()) {
			cmbDateSelection[tabNr].setSelectedItem(null);
			cmbDateSelection[tabNr].setEnabled(false);
			dfDate[tabNr].setDate(null);
			dfDate[tabNr].setEnabled(false);
		} else {
			boolean enabled = false; 
			if (hasInvoicesPerActivityModule()) {
				if ((rbInvoiceStatusNew[tabNr].getSelectedValue() == JMaintainDeliveryNotes.ALL_NOTES)
							|| (rbInvoiceStatusNew[tabNr].getSelectedValue() == 0)) {
					enabled = true;
				} else {
					enabled = rbInvoiceType[tabNr].getSelectedValue() != 3;
				}
			} else {
				enabled = rbInvoiceStatus.getSelectedValue() != 3;
			}
			cmbDateSelection[tabNr].setEnabled(enabled);
			dfDate[tabNr].setEnabled(enabled);
		}
	}

	/**
	 * Reads flags, allocates arrays, builds both tabs and only then creates tabbedPanel. Until
	 * tabbedPanel exists, actionPerformed returns at once, so events fired while widgets are built
	 * are ignored.
	 */
	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

		this.isCustomerSMG = false;
		try {
			// Compares the server's database code with CustomerCode.SMG's code, ignoring case. Any
			// failure leaves the flag false.
			this.isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			this.isCustomerSMG = false;
		}


		hasInternalCalcAndOverallUniqueID = false;
		try {
			// Needs both the INTERNALCALC module for the current plant and the overall unique
			// garment ID database setting.
			hasInternalCalcAndOverallUniqueID = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC")
					&& ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		hasTRADE = false;
		try {
			hasTRADE = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
			ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Every per-tab array has two entries, indexed by TAB_ALL and TAB_CUST.
		cbPrinted = new JABSCheckBox[2];
		cbPackingnote = new JABSCheckBox[2];	
		// This is the condition under which the parked boxes are created and placed in the layout.
		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			cbParked = new JABSCheckBox[2];
		}
		
		cbInProgress = new JABSCheckBox[2];
		cbCancelled = new JABSCheckBox[2];

		cmbDateSelection = new JABSOptionsComboBox[2];
		dfDate = new JABSDateField[2];
		lblInvoiceStatus = new JLabel[2];
		cbOnlyInvoiceNr = new JABSCheckBox[2];
		txtInvoiceNr = new JABSNumberTextField[2];

		// The module-only arrays stay null without invoices per activity; the code then uses
		// rbInvoiceStatus and cbOnlyNotInvoiced.
		if (hasInvoicesPerActivityModule()) {
			rbInvoiceStatusNew = new ABSRBBtnGroup[2];
			rbInvoiceType = new ABSRBBtnGroup[2];
		}

		hasRouteAssistent = false;
		try {
			// Either route assistant module counts; the EU variant is read separately below.
			hasRouteAssistent = 
					ProxyAppServer.getInstance().hasModule(
							ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
							"ROUTEASSISTANT") ||
					ProxyAppServer.getInstance().hasModule(
							ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
							"ROUTEASSISTANTANDROID"); 					
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		hasRouteAssistentEU = false;		
		try {
			hasRouteAssistentEU =
					ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ROUTEASSISTANTEU");
		}  catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		initializeAllTab();
		initializeCustomerTab();

		tabbedPanel = new JTabbedPane();
		tabbedPanel.addTab(res.getString("tabAll"), allPanel);
		tabbedPanel.addTab(res.getString("lblCustomer_Text"), customerPanel);

		setLayout(new BorderLayout());
		add(tabbedPanel, BorderLayout.CENTER);
		
		// Added last so that tab changes during construction trigger no counter refresh.
		tabbedPaneChangeListener = new TabbedPaneChangeListener();
		tabbedPanel.addChangeListener(tabbedPaneChangeListener);
	}

	/**
	 * Asks the server once whether the current plant has INVOICEPERACTIVITY, then returns the
	 * cached answer. A failure is logged and counts as absent, and is also cached.
	 */
	public boolean hasInvoicesPerActivityModule() {
		if (settingRead)
			return hasInvoicesPerActivity;
		
		hasInvoicesPerActivity = false;
		try {
			hasInvoicesPerActivity = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
			hasInvoicesPerActivity = false;
		}
		
		settingRead = true;
		
		return hasInvoicesPerActivity;
	}
	
	/**
	 * Same caching pattern for the PACKINGASSISTANTANDROID module.
	 */
	public boolean hasPackingAssistantAndroid() {
		if (packingAssistantAndroidSettingRead) {
			return this.hasPackingAssistantAndroid;
		}
		this.hasPackingAssistantAndroid = false;
		try {
			this.hasPackingAssistantAndroid = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"PACKINGASSISTANTANDROID");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
			this.hasPackingAssistantAndroid = false;
		}
		packingAssistantAndroidSettingRead = true;

		return this.hasPackingAssistantAndroid;
	}
	
	/**
	 * Reads the PAALLOWEDPARKEDPACKNOTE setting once. The read flag is set after the try block, so
	 * a failed read stays false and is not retried.
	 */
	public boolean allowsParkedPackNote() {
		if (this.ssPAAllowParkedPackNoteRead) {
			return this.ssPAAllowParkedPackNote;
		} 
		this.ssPAAllowParkedPackNote = false;
		try {
			this.ssPAAllowParkedPackNote = ProxyAppServer.getInstance().getBooleanSettingValue("PAALLOWEDPARKEDPACKNOTE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
			this.ssPAAllowParkedPackNoteRead = false;
		}
		this.ssPAAllowParkedPackNoteRead = true;
		
		return ssPAAllowParkedPackNote;
	}
	
	/**
	 * Not cached: every call asks the server and refreshes ssUseCustReferenceFilter, which the
	 * criteria builders check. A failure leaves the value 0, which disables the filter.
	 */
	public boolean allowFilterNotesWithReferenceNr() {
		this.ssUseCustReferenceFilter = 0;
		try {
			this.ssUseCustReferenceFilter = ProxyAppServer.getInstance().getIntegerSettingValue("USECUSTREFERENCEFILTER");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
		}
		
		return this.ssUseCustReferenceFilter != 0;
	}

	/**
	 * Must be set before criteria are built. True makes both builders skip the business-unit
	 * condition.
	 */
	public void setCheckBU(boolean checkBU) {
		this.checkBU = checkBU;
	}

	/**
	 * Detaches from the parent and removes each stored listener. The null checks are needed
	 * because some widgets never exist, such as the sales tables without TRADE. The superclass
	 * cleanup runs last.
	 */
	@Override
	public void actionDestroy() {
		setParentPresentationObject(null);

		if (dfDate[1] != null) {
			if (dateFocusAdapter != null) {
				dfDate[1].removeFocusListener(dateFocusAdapter);
			}
		}
		if (dfDate[0] != null) {
			if (dateFocusAdapter != null) {
				dfDate[0].removeFocusListener(dateFocusAdapter);
			}
		}

		if (cbPrinted[1] != null) {
			if (printedActionListenerTabCust != null) {
				cbPrinted[1].removeActionListener(printedActionListenerTabCust);
			}
		}
		if (cbPrinted[0] != null) {
			if (printedActionListenerTabAll != null) {
				cbPrinted[0].removeActionListener(printedActionListenerTabAll);
			}
		}

		if (cbRoute != null) {
			if (routeActionListener != null) {
				cbRoute.removeActionListener(routeActionListener);
			}
		}
		
		if (dfDateRoute != null) {
			if (dateRouteChangeListener != null) {
				dfDateRoute.removePropertyChangeListener(dateRouteChangeListener);
			}
		}

		if (cmbRoute != null) {
			if (routeItemListener != null) {
				cmbRoute.removeItemListener(routeItemListener);
			}
		}

		if (cbPackingDepartment != null) {
			if (packingDepartmentActionListener != null) {
				cbPackingDepartment.removeActionListener(packingDepartmentActionListener);
			}
		}

		if (cbOnlyInvoiceNr[1] != null) {
			if (onlyInvoiceNrActionListenerTabCust != null) {
				cbOnlyInvoiceNr[1].removeActionListener(onlyInvoiceNrActionListenerTabCust);
			}
		}
		if (cbOnlyInvoiceNr[0] != null) {
			if (onlyInvoiceNrActionListenerTabAll != null) {
				cbOnlyInvoiceNr[0].removeActionListener(onlyInvoiceNrActionListenerTabAll);
			}
		}
		
		if (txtInvoiceNr[1] != null) {
			if (invoiceNrFocusAdapterTabCust != null) {
				txtInvoiceNr[1].removeFocusListener(invoiceNrFocusAdapterTabCust);
			}
		}
		if (txtInvoiceNr[0] != null) {
			if (invoiceNrFocusAdapterTabAll != null) {
				txtInvoiceNr[0].removeFocusListener(invoiceNrFocusAdapterTabAll);
			}
		}

		if (notesTableTrade != null) {
			if (allTabFocusAdapter != null) {
				notesTableTrade.getTable().removeFocusListener(allTabFocusAdapter);
			}
		}
		if (notesTable != null) {
			if (allTabFocusAdapter != null) {
				notesTable.getTable().removeFocusListener(allTabFocusAdapter);
			}
		}

		if (notesTableTrade2 != null) {
			if (customerTabFocusAdapter != null) {
				notesTableTrade2.getTable().removeFocusListener(customerTabFocusAdapter);
			}
		}
		if (notesTable2 != null) {
			if (customerTabFocusAdapter != null) {
				notesTable2.getTable().removeFocusListener(customerTabFocusAdapter);
			}
		}
		
		if (btnUserInstruction != null) { 
			if (userInstructionActionListener != null) {
				btnUserInstruction.removeActionListener(userInstructionActionListener);
			}
		}
		
		if (tabbedPanel != null) {
			if (tabbedPaneChangeListener != null) {
				tabbedPanel.removeChangeListener(tabbedPaneChangeListener);
			}
		}
		
		super.actionDestroy();
	}

	/**
	 * Refreshes the counter of the tab that just became visible.
	 */
	private class TabbedPaneChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			switch (tabbedPanel.getSelectedIndex()) {
				case TAB_ALL :
					notesTable.displayCounter();
					break;
				case TAB_CUST :
					notesTable2.displayCounter();
					break;
			}
		}
	}
	
	/**
	 * Shows the instructions of the customer currently chosen in the search field.
	 */
	private class UserInstructionActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			btnUserInstruction.showManualInfo(srfCustomer.getSelectedCustomer());
		}
	}

	/**
	 * 
	 * Listener for focus on the customer tab's table - to populate the table with
	 * packing notes
	 */
	private class CustomerTabFocusAdapter extends FocusAdapter {
		/**
		 * populateCustomerTab skips the reload when the criteria have not changed since the last
		 * focus.
		 */
		public void focusGained(FocusEvent e) {
			populateCustomerTab();
		}
	}

	/**
	 * 
	 * Listener for focus on the table with all packing notes - to populate the table
	 * with packing notes
	 */
	private class AllTabFocusAdapter extends FocusAdapter {
		/**
		 * The flag is cleared before actionPerformed(null), since a set flag would make it return
		 * at once. This replays the route-control refresh that was held back while selections were
		 * being restored.
		 */
		public void focusGained(FocusEvent e) {
			if (getRestoreSelections()) {
				setRestoreSelections(false);
				actionPerformed(null);
			}
			populateAllTab();
		}
	}
	
	private class InvoiceNrFocusAdapter extends FocusAdapter {
		private int tab;
		
		public InvoiceNrFocusAdapter(int tab) {
			this.tab = tab;
		}
		
		/**
		 * Only an enabled number field triggers actionPerformed(null). With a null event, that
		 * refreshes the route control on the all tab and does nothing on the customer tab.
		 */
		public void focusLost(FocusEvent e) {
			if (txtInvoiceNr[tab].isEnabled()) {
				actionPerformed(null);
			}
		}
	}
	
	private class OnlyInvoiceNumberActionListener implements ActionListener {
		private int tab;
		
		public OnlyInvoiceNumberActionListener(int tab) {
			this.tab = tab;
		}

		public void actionPerformed(ActionEvent e) {
			// Defers to actionOnlyInvoiceNr with the tab this listener was created for.
			actionOnlyInvoiceNr(tab);		
		}
	}

	private class PackingDepartmentActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Unticking clears the chosen department, so the department filter always starts empty
			// when ticked again.
			if (cbPackingDepartment.isSelected()) {
				cmbPackingDepartment.setEnabled(true);
				cmbPackingDepartment.setNotNull(true);
			} else {
				cmbPackingDepartment.setSelectedItem(null);
				cmbPackingDepartment.setEnabled(false);
				cmbPackingDepartment.setNotNull(false);
			}
		}
	}

	private class RouteItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Any route change refreshes the all tab's route control through
			// actionPerformed(null).
			actionPerformed(null);
		}
	}

	private class DateRouteChangeListener implements PropertyChangeListener{
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the date field's selectedItem property reloads the route list for the new date.
			if (evt.getPropertyName().equals("selectedItem")) {
				cmbRoute.refreshForRouteControls(dfDateRoute.getSQLDate());
			}
		}
	}

	private class RouteActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Ticking copies the all-tab date into the route date and locks the normal date
			// filter, which the criteria ignore while the route filter is on. Unticking clears the
			// route inputs and unlocks the date filter.
			if (cbRoute.isSelected()) {
				dfDateRoute.setEnabled(true);
				dfDateRoute.setDate(dfDate[0].getSQLDate());
				cmbRoute.setEnabled(true);
				cmbRoute.setNotNull(true);

				cmbDateSelection[0].setEnabled(false);
				dfDate[0].setEnabled(false);
			} else {
				dfDateRoute.setDate(null);
				dfDateRoute.setEnabled(false);
				cmbRoute.setSelectedItem(null);
				cmbRoute.setEnabled(false);
				cmbRoute.setNotNull(false);

				cmbDateSelection[0].setEnabled(true);
				dfDate[0].setEnabled(true);
			}
		}
	}

	private class PrintedActionListener implements ActionListener {
		private int tab;
		public PrintedActionListener(int tab) {
			this.tab = tab;
		}
		public void actionPerformed(ActionEvent e) {
			// Re-applies the Printed rules for this listener's tab.
			actionSelectPrinted(tab);
		}
	}

	private class DateFocusAdapter extends FocusAdapter {

		public void focusLost(FocusEvent e) {
			// Leaving either date field runs actionPerformed(null), which refreshes the route
			// control on the all tab.
			actionPerformed(null);
		}
	}

	/**
	 * Option values 1 to 4 are the cases the criteria builders switch on, in the order on/from
	 * production date and on/from delivery date.
	 */
	public static class SelectionDateComboModel extends ABSRBBtnGroupModel {
		transient ABSResourceBundle res = ABSResourceBundle
				.getBundle("MaintainDeliveryNotes_Res");

		SelectionDateComboModel() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = res.getString("On_Production_Date");

			optionValues[1] = 2;
			optionText[1] = res.getString("From_Production_Date");

			optionValues[2] = 3;
			optionText[2] = res.getString("On_Delivery_Date");

			optionValues[3] = 4;
			optionText[3] = res.getString("From_Delivery_Date");
		}
	}

	/**
	 * Values 3 and 4 are the ones the builders test for testinvoice and finalinvoice.
	 */
	public static class InvoiceTypeRBtnModel extends ABSRBBtnGroupModel {
		transient ABSResourceBundle res = ABSResourceBundle
				.getBundle("MaintainDeliveryNotes_Res");

		public InvoiceTypeRBtnModel() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 3;
			optionText[0] = res.getString("Test_Invoice");
			
			optionValues[1] = 4;
			optionText[1] = res.getString("Final_Invoice_s_");
		}
	}

	/**
	 * The values 0, 1 and 2 become INVOICESTATUS condition values unchanged, and ALL_NOTES adds no
	 * condition.
	 */
	public static class InvoiceStatusNewRBtnModel extends ABSRBBtnGroupModel {
		transient ABSResourceBundle res = ABSResourceBundle
				.getBundle("MaintainDeliveryNotes_Res");

		public InvoiceStatusNewRBtnModel() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = JMaintainDeliveryNotes.ALL_NOTES;
			optionText[0] = res.getString("btnInvoiceStatusAllNotes");
			
			optionValues[1] = 0;
			optionText[1] = res.getString("btnInvoiceStatusNotInvoiced");
			
			
			optionValues[2] = 1;
			optionText[2] = res.getString("btnInvoiceStatusPartiallyInvoiced");
			
			optionValues[3] = 2;
			optionText[3] = res.getString("btnInvoiceStatusCompletelyInvoiced");
		}
	}	
	
	/**
	 * Values for the customer tab without the module. They are separate from
	 * InvoiceStatusNewRBtnModel's values: here 2, not 0, means not invoiced.
	 */
	public static class InvoiceStatusRBtnModel extends ABSRBBtnGroupModel {
		transient ABSResourceBundle res = ABSResourceBundle
				.getBundle("MaintainDeliveryNotes_Res");

		public InvoiceStatusRBtnModel() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = res.getString("All_Notes");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("Not_Invoiced");
			
			optionValues[2] = 3;
			optionText[2] = res.getString("Test_Invoice");
			
			optionValues[3] = 4;
			optionText[3] = res.getString("Final_Invoice_s_");
		}
	}

	/**
	 * Shared handler for most widgets. It does nothing while tabbedPanel is unbuilt or
	 * restoreSelections is set. On the all tab it looks up the route control and passes it to the
	 * table. On the customer tab it acts only on events from the customer search field. Other
	 * filters take effect when the grid next gains focus.
	 */
	public void actionPerformed(ActionEvent e) {
		if (tabbedPanel == null) {
			return;
		}
		
		if (restoreSelections) {
			return;
		}
		if (tabbedPanel.getSelectedIndex() == TAB_ALL) {
			// The lookup runs only with the route box ticked and both a route and a route date
			// chosen. Otherwise the table's route control is cleared.
			if (cbRoute.isSelected() && (cmbRoute.getSelectedItem() != null)
					&& (dfDateRoute.getSQLDate() != null)) {
				try {
					// A successful lookup also replaces the shared rc field; a failed one leaves
					// rc as it was.
					rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr()
							.getRouteControlForRouteAndDate(
									((Route) cmbRoute.getSelectedItem())
											.getID(),
									ABSUtil.fromDateToLong(dfDateRoute
											.getSQLDate()));
					notesTable.setRouteControl(rc);
				} catch (Exception ex) {
					notesTable.setRouteControl(null);
					notesTable.refreshBtnAssignToRouteControl();
				}
			} else {
				notesTable.setRouteControl(null);
			}
			notesTable.refreshBtnAssignToRouteControl();

		} else {
			// A null event, as sent by the focus and route listeners, does nothing on the customer
			// tab.
			if (e != null) {
				if (e.getSource() == srfCustomer) {
					if (srfCustomer.getSelectedCustomer() != null) {
						try {
							// Loads the full customer record and gives it to the standard table,
							// and also to the sales table when TRADE is present.
							Customer customer = (Customer) ProxyAppServer.getInstance()
									.getCustomerMgr().getCustomerInfo( 
											srfCustomer.getSelectedCustomer()
													.getID());
							if (hasTRADE) {
								this.notesTableTrade2.setCustomer(customer);
								this.notesTable2.setCustomer(customer);
							} else {
								this.notesTable2.setCustomer(customer);
							}
							// The instruction button is enabled only when the loaded customer has
							// instructions.
							btnUserInstruction.setEnabled(customer != null && btnUserInstruction.hasUserInstruction(customer));
							if(hasRouteAssistent || hasRouteAssistentEU) {
								cbSignatureRequired.setSelected(customer.isSignatureRequired());
							}
									
						} catch (Exception ex) {
							ExceptionHandler.handleWithDialog(ex,
									"Cannot find customer!");
						}
					}

				}
			}

		}
	}

	/**
	 * Enables the invoice-type buttons only for status 1 or 2. For any other status it forces the
	 * type back to 3, so an old final-invoice choice cannot stay hidden.
	 */
	public void checkInvoiceStatusNew(int tabNr) {
		boolean enab2 = rbInvoiceStatusNew[tabNr].getSelectedValue() == 1
				|| rbInvoiceStatusNew[tabNr].getSelectedValue() == 2;
		rbInvoiceType[tabNr].setEnabled(enab2);
		if (!enab2 && rbInvoiceType[tabNr].getSelectedValue() != 3) {
			rbInvoiceType[tabNr].setSelectedValue(3);
		} 		
	}
	
	/**
	 * Customer tab only. For statuses other than 1 and 2 the date inputs are enabled. Test
	 * invoices (type 3) clear and disable them. Final invoices (type 4) disable them only while
	 * the invoice-number box is ticked.
	 */
	private void checkInvoiceType(int tabNr) {
		if (tabNr == TAB_ALL)
			return;		
		
		if (rbInvoiceStatusNew[tabNr].getSelectedValue() != 1 
				&& rbInvoiceStatusNew[tabNr].getSelectedValue() != 2) {
			cmbDateSelection[tabNr].setEnabled(true);
			dfDate[tabNr].setEnabled(true);
			return;
		}
		
		if (rbInvoiceType[tabNr].getSelectedValue() == 3 && 
				(rbInvoiceStatusNew[tabNr].getSelectedValue() == 1 || 
					rbInvoiceStatusNew[tabNr].getSelectedValue() == 2)) {			
				cmbDateSelection[tabNr].setSelectedItem(null);
				cmbDateSelection[tabNr].setEnabled(false);
				dfDate[tabNr].setDate(null);
				dfDate[tabNr].setEnabled(false);
		}
				
		if (rbInvoiceType[tabNr].getSelectedValue() == 4 && 
				(rbInvoiceStatusNew[tabNr].getSelectedValue() == 1 || 
					rbInvoiceStatusNew[tabNr].getSelectedValue() == 2)) {
			cmbDateSelection[tabNr].setEnabled(!cbOnlyInvoiceNr[tabNr].isSelected());
			dfDate[tabNr].setEnabled(!cbOnlyInvoiceNr[tabNr].isSelected());
		}		
	}
	
	/**
	 * With type 4, the invoice-number box is enabled and the field follows the box. Any other type
	 * unticks the box and clears and disables the field. It returns at once when the tab has no
	 * box, as on the all tab without the module.
	 */
	private void actionInvoiceType(int tabNr) {
		if (cbOnlyInvoiceNr[tabNr] == null)		
		return;
	
		if (rbInvoiceType[tabNr].getSelectedValue() != 4) {
			cbOnlyInvoiceNr[tabNr].setSelected(false);
			cbOnlyInvoiceNr[tabNr].setEnabled(false);
			txtInvoiceNr[tabNr].setText("");
			txtInvoiceNr[tabNr].setEnabled(false);
		} else {
			cbOnlyInvoiceNr[tabNr].setEnabled(true);
			if (cbOnlyInvoiceNr[tabNr].isSelected()) {
				txtInvoiceNr[tabNr].setEnabled(true);
			} else {
				txtInvoiceNr[tabNr].setEnabled(false);
			}
		}	
	}

	/**
	 * Reacts only to selectedValue changes. With the module, a status change re-checks the type
	 * and then the dates, and a type change re-checks the invoice number and then the dates.
	 * Without the module, it applies the same rules to the four-way group.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (hasInvoicesPerActivityModule()) {
			if (evt.getSource() == rbInvoiceStatusNew[TAB_CUST] && "selectedValue".equals(evt.getPropertyName())) {
				// This return leaves the whole method; it protects the early events fired while
				// the widgets are still being built.
				if (cbOnlyInvoiceNr[TAB_CUST] == null)
					return;
				checkInvoiceStatusNew(TAB_CUST);
				checkInvoiceType(TAB_CUST);
			}
			
			if (evt.getSource() == rbInvoiceStatusNew[TAB_ALL] && "selectedValue".equals(evt.getPropertyName())) {
				if (cbOnlyInvoiceNr[TAB_ALL] == null)
					return;
				checkInvoiceStatusNew(TAB_ALL);
				checkInvoiceType(TAB_ALL);
			}
			
			if (evt.getSource() == rbInvoiceType[TAB_CUST] && "selectedValue".equals(evt.getPropertyName())) {
				actionInvoiceType(TAB_CUST);	
				checkInvoiceType(TAB_CUST);
			}
			
			if (evt.getSource() == rbInvoiceType[TAB_ALL] && "selectedValue".equals(evt.getPropertyName())) {
				actionInvoiceType(TAB_ALL);	
				checkInvoiceType(TAB_ALL);
			}
		} else {
			if (evt.getSource() == rbInvoiceStatus
					&& "selectedValue".equals(evt.getPropertyName())) {
				if (cbOnlyInvoiceNr[TAB_CUST] == null)
					return;
				// Only value 4 (final invoices) unlocks the invoice-number box. Any other value
				// unticks it and empties the field.
				if (rbInvoiceStatus.getSelectedValue() != 4) {
					cbOnlyInvoiceNr[TAB_CUST].setSelected(false);
					cbOnlyInvoiceNr[TAB_CUST].setEnabled(false);
					txtInvoiceNr[TAB_CUST].setText("");
					txtInvoiceNr[TAB_CUST].setEnabled(false);
				} else {
					cbOnlyInvoiceNr[TAB_CUST].setEnabled(true);
					if (cbOnlyInvoiceNr[TAB_CUST].isSelected()) {
						txtInvoiceNr[TAB_CUST].setEnabled(true);
					} else {
						txtInvoiceNr[TAB_CUST].setEnabled(false);
					}
				}
	
				// Value 3 clears and locks the dates. Otherwise the dates are locked only while an
				// invoice number is the filter.
				if (rbInvoiceStatus.getSelectedValue() == 3) {
					cmbDateSelection[TAB_CUST].setSelectedItem(null);
					cmbDateSelection[TAB_CUST].setEnabled(false);
					dfDate[TAB_CUST].setDate(null);
					dfDate[TAB_CUST].setEnabled(false);
				} else {
					cmbDateSelection[TAB_CUST].setEnabled(!cbOnlyInvoiceNr[TAB_CUST].isSelected());
					dfDate[TAB_CUST].setEnabled(!cbOnlyInvoiceNr[TAB_CUST].isSelected());
				}
			}
		}

	}

	/**
	 * Reloads the customer tab only once a customer is chosen, and still only if the criteria
	 * changed.
	 */
	public void publicPopulate() {
		if (srfCustomer.getSelectedCustomer() != null) {
			populateCustomerTab();
		}

	}

	/**
	 * The superclass call switches every widget together. The rest re-applies the dependent states
	 * it would overwrite: route inputs, department lock, invoice type and number, signature box,
	 * reference text and Printed rules.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (!cbRoute.isSelected()) {
			dfDateRoute.setEnabled(false);
			cmbRoute.setEnabled(false);
			cmbRoute.setNotNull(false);
		}

		// The department box can be changed only when the workstation setting is 1. For example,
		// with setting 0 and workstation department D, the box is locked and ticked, and the combo
		// shows D and is disabled, so the criteria use D's code.
		cbPackingDepartment.setEnabled(ABSSettings.getWorkstationSettings()
				.getDelNoteAllPlantDepartments() == 1);
		if (!cbPackingDepartment.isEnabled()
				&& ABSSettings.getWorkstationSettings().getPlantDepartment() != null) {
			cbPackingDepartment.setSelected(true);
			cmbPackingDepartment.setSelectedItem(ABSSettings.getWorkstationSettings()
					.getPlantDepartment());
		}
		cmbPackingDepartment.setEnabled(cbPackingDepartment.isEnabled()
				&& cbPackingDepartment.isSelected());
		cmbPackingDepartment.setNotNull(cmbPackingDepartment.isEnabled());
		
		// Leaves the invoice-number inputs enabled only where final invoices are selected.
		if (hasInvoicesPerActivityModule()) {
			checkInvoiceStatusNew(TAB_CUST);
			checkInvoiceStatusNew(TAB_ALL);
			
			if (rbInvoiceType[TAB_CUST].getSelectedValue() != 4) {
				cbOnlyInvoiceNr[TAB_CUST].setEnabled(false);
				txtInvoiceNr[TAB_CUST].setEnabled(false);
			}
			if (rbInvoiceType[TAB_ALL].getSelectedValue() != 4) {
				cbOnlyInvoiceNr[TAB_ALL].setEnabled(false);
				txtInvoiceNr[TAB_ALL].setEnabled(false);
			}			
		} else {
			if (rbInvoiceStatus.getSelectedValue() != 4) {
				cbOnlyInvoiceNr[TAB_CUST].setEnabled(false);
				txtInvoiceNr[TAB_CUST].setEnabled(false);
			}
		}
		
		if (hasRouteAssistent || hasRouteAssistentEU) {
			cbSignatureRequired.setEnabled(false);
		}
		
		if (allowFilterNotesWithReferenceNr() && cbOnlyNotesWithReferenceAll != null) {
			txtOnlyNotesWithReferenceAll.setEnabled(cbOnlyNotesWithReferenceAll.isSelected());
			txtOnlyNotesWithReferenceCust.setEnabled(cbOnlyNotesWithReferenceCust.isSelected());
		}

		// Applied last, so the Printed rule can reset invoice-status choices made valid above.
		actionSelectPrinted(TAB_CUST);
		actionSelectPrinted(TAB_ALL);
	}

	/**
	 * The partially and completely invoiced options (values 1 and 2) can be chosen only while
	 * Printed is ticked. Unticking resets such a choice to ALL_NOTES; value 0 is kept. Without the
	 * module the rule applies to the customer tab only, and values 3 and 4 fall back to 1.
	 */
	public void actionSelectPrinted(int tabNr) {
		if (cbPrinted[tabNr].isSelected()) {
			if (hasInvoicesPerActivityModule()) {
				rbInvoiceStatusNew[tabNr].getRBButton(1)
						.setEnabled(true);
				rbInvoiceStatusNew[tabNr].getRBButton(2)
						.setEnabled(true);
			} else {
				if (tabNr == TAB_CUST)  {
					rbInvoiceStatus.getRBButton(3)
							.setEnabled(true);
					rbInvoiceStatus.getRBButton(4)
							.setEnabled(true);
				}
			}
		} else {
			if (hasInvoicesPerActivityModule()) {
				rbInvoiceStatusNew[tabNr].getRBButton(1)
						.setEnabled(false);
				rbInvoiceStatusNew[tabNr].getRBButton(2)
						.setEnabled(false);	
				if ((rbInvoiceStatusNew[tabNr].getSelectedValue() != ALL_NOTES)
						&& (rbInvoiceStatusNew[tabNr].getSelectedValue() >= 1)){
					rbInvoiceStatusNew[tabNr].setSelectedValue(ALL_NOTES);
				}
				checkInvoiceStatusNew(tabNr);
			} else {
				if (tabNr == TAB_CUST)  {
					rbInvoiceStatus.getRBButton(3)
							.setEnabled(false);
					rbInvoiceStatus.getRBButton(4)
							.setEnabled(false);		
				if (rbInvoiceStatus.getSelectedValue() >= 3) {
						rbInvoiceStatus.setSelectedValue(1);
					}
				}
			}
		}

	}

	/**
	 * Preloads the all tab for the given route control. It ticks the active statuses and the route
	 * box, sets route and driving date, and sets both tabs to date option 3 (key
	 * On_Delivery_Date). The all tab is shown and its table gets the working copy. The enable
	 * steps of RouteActionListener are done directly here.
	 */
	public void setRouteControl(RouteControl rc) {

		this.routeControl = rc;
		// routeControl keeps the object passed in, while rc and the table get a copy.
		this.rc = (RouteControl) this.routeControl.makeCopy();

		if (this.hasPackingAssistantAndroid() && this.allowsParkedPackNote()) {
			this.cbParked[TAB_ALL].setSelected(true);
			this.cbParked[TAB_CUST].setSelected(true);
		}
		this.cbInProgress[TAB_ALL].setSelected(true);
		this.cbPrinted[TAB_ALL].setSelected(true);
		this.cbRoute.setSelected(true);
		this.dfDateRoute.setDate(rc.getDrivingDate());
		// The route list is reloaded for the driving date before the route is selected, so the
		// combo can hold that route.
		if (dfDateRoute.getSQLDate() != null) {
			cmbRoute.refreshForRouteControls(dfDateRoute.getSQLDate());
		}
		this.cmbRoute.setSelectedItem(rc.getRoute());
		this.dfDateRoute.setEnabled(true);
		this.cmbRoute.setEnabled(true);
		this.cmbRoute.setNotNull(true);
		this.cmbDateSelection[TAB_ALL].setSelectedOption(3);
		this.dfDate[TAB_ALL].setDate(rc.getDrivingDate());
		this.cmbDateSelection[TAB_CUST].setSelectedOption(3);
		this.dfDate[TAB_CUST].setDate(rc.getDrivingDate());

		tabbedPanel.setSelectedIndex(TAB_ALL);
		this.notesTable.setRouteControl(rc);
		// Refreshes the table's route control from the current selections before the date filter
		// is locked.
		actionPerformed(null);
		this.cmbDateSelection[TAB_ALL].setEnabled(false);
		this.dfDate[TAB_ALL].setEnabled(false);

	}
	
	/**
	 * Set to true to hold back actionPerformed until the all-tab grid next gains focus.
	 */
	public void setRestoreSelections(boolean b) {
		restoreSelections = b;

	}
	
	public boolean getRestoreSelections() {
		return restoreSelections;

	}
	
	/**
	 * Adds sales-note conditions to sc, and returns null for a null sc. For sales notes it adds
	 * forSalesOrder with code 1 and value -1. Otherwise it adds two origin conditions with code 2,
	 * for values 12 and 11.
	 */
	public SelectionCriteria getSelectionCriteriaForSalesNote(SelectionCriteria sc, 
			boolean forSalesNote) {
		if(sc == null) {
			return null;
		}
		
		if (forSalesNote) {
			sc.addCondition("forSalesOrder", 1, Long.valueOf(-1L), 
					9);
		} else {
			sc.addCondition("origin", 2, Integer.valueOf(12), 
					9);
			sc.addCondition("origin", 2, Integer.valueOf(11), 
					9);
		}
		return sc;
	}
}
