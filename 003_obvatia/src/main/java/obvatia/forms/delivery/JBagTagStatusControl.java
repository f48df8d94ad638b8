/*
 * Swing screen that looks up bag tags by one of five selection modes (bag tag ID, route plus date,
 * customer, pick-up date, last-scanned range), with optional filters for stay, attached/detached
 * status and sorted state. jbInit builds the controls and wires their listeners. The selection
 * radio group calls actionRbSelection, which clears and disables every input and then enables only
 * the chosen mode's fields. getConditions turns the current inputs into a SelectionCriteria, or
 * null while required input is missing. When the table gains focus it is repopulated only if those
 * criteria are null or differ from the copy kept in prevSc. When built with the route-screen
 * constructor, fillDefaultValues and setEnabled keep the caller's route, date, customer and
 * route-for values locked.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Stay;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.StayComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JBagTagStatusControl extends JABSPresentationObject {
	private ABSResourceBundle res;
	/**
	 * Set only by the five-argument constructor; when true the mode is fixed to ROUTE_DATE and
	 * every field the caller supplied stays disabled, in both fillDefaultValues and setEnabled.
	 */
	private boolean calledFromRSC;
	/**
	 * Caller-supplied values for the route-screen case; a null one leaves its field editable.
	 */
	private Route route;
	private Customer customer;
	private Date drivingDate;
	/**
	 * One of the RouteForRBModel values; fillDefaultValues applies it to rbRouteFor and then locks
	 * that group.
	 */
	private int routeFor;
	private ABSRBBtnGroup rbSelection;
	private JABSStringTextField txtPrimaryID;
	private JABSRouteSearchField srfRoute;
	private JABSDateField dfDeliveryDate;
	private JCheckBox cbCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JLabel lblRouteFor;
	private ABSRBBtnGroup rbRouteFor;
	private JABSCustomerSearchField srfCustomer2;
	private JButton btnMove;
	private JABSDateField dfPickUpDate;
	/**
	 * Together with dfLastScanDate2 this forms a from/to range; the two date listeners keep from
	 * no later than to and the gap within 14 days.
	 */
	private JABSDateField dfLastScanDate1;
	private JABSDateField dfLastScanDate2;
	private JCheckBox cbStay;
	private StayComboBox cmbStay;
	private JLabel lblStatus;
	private ABSRBBtnGroup rbStatus;
	private JCheckBox cbShowSorted;
	private BagTagStatusControlTable table;
	/**
	 * Copy of the criteria the table was last populated for, compared in the table's focus
	 * listener to skip repeated reloads; clearPrevSelectionCriteria resets it.
	 */
	private SelectionCriteria prevSc;

	public JBagTagStatusControl() {
		super();
	}
	
	/**
	 * Fields are assigned before fillDefaultValues runs because it reads them; it also uses the
	 * components built by jbInit, so those must already exist.
	 */
	public JBagTagStatusControl(boolean fromRSC, Route route, Date drivingDate, Customer customer, int rf) {
		calledFromRSC = fromRSC;
		this.route = route;
		this.drivingDate = drivingDate;
		this.customer = customer;
		routeFor = rf;
		fillDefaultValues();
	}

	@Override
	protected void jbInit() {
		if (res==null)
			res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");
		
		rbSelection = new SelectionRBModel().createABSRBBtnGroup();
		// Every mode switch goes through actionRbSelection, which clears all inputs, so values
		// typed under the previous mode are discarded.
		rbSelection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				actionRbSelection();
			}
		});
		txtPrimaryID = new JABSStringTextField();
		txtPrimaryID.getAccessibleContext().setAccessibleName(res.getString("lblPrimaryID"));
		txtPrimaryID.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfRoute = new JABSRouteSearchField();
		srfRoute.getAccessibleContext().setAccessibleName(res.getString("lblRoute"));
		// Route and date changes both run the same check, so the warning appears whichever of the
		// two is filled in last.
		srfRoute.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkDeliveryDateAndRoute();
			}
		});
		srfRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		dfDeliveryDate = new JABSDateField();
		dfDeliveryDate.getAccessibleContext().setAccessibleName(res.getString("lblDeliveryDate"));
		dfDeliveryDate.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent e) {
				checkDeliveryDateAndRoute();
			}
		});
		cbCustomer = new JCheckBox(res.getString("lblCustomer"));
		// Unchecking also clears the customer, which makes getConditions leave out CUSTOMER_ID.
		cbCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				srfCustomer.setEnabled(cbCustomer.isSelected());
				if (!cbCustomer.isSelected())
					srfCustomer.setPersistentObject(null);
			}
		});
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForActive(false);
		srfCustomer.getAccessibleContext().setAccessibleName(res.getString("lblCustomer"));
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblRouteFor = new JLabel(res.getString("lblRouteFor"));
		rbRouteFor = new RouteForRBModel().createABSRBBtnGroup();
		lblRouteFor.setLabelFor(rbRouteFor);
		srfCustomer2 = new JABSCustomerSearchField();
		srfCustomer2.setFilterForActive(false);
		srfCustomer2.getAccessibleContext().setAccessibleName(res.getString("lblCustomer"));
		// Move stays off unless a customer is chosen here and the CUSTOMER mode is active, because
		// openMoveForm uses this customer as the source.
		srfCustomer2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnMove.setEnabled(srfCustomer2.getPersistentObject() != null && rbSelection.getSelectedValue() == SelectionRBModel.CUSTOMER);
			}
		});
		srfCustomer2.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		btnMove = new JButton(res.getString("lblMove"));
		btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
		btnMove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openMoveForm();
			}
		});
		dfPickUpDate = new JABSDateField();
		dfPickUpDate.getAccessibleContext().setAccessibleName(res.getString("lblPickUpDate"));
		dfLastScanDate1 = new JABSDateField();
		dfLastScanDate1.getAccessibleContext().setAccessibleName(res.getString("lblLastScanDate"));
		// First shows an error if the from date is empty or either date lies after today; the date
		// is not reverted. Then, if to is empty, earlier than from, or more than 14 days away, to
		// is reset to from plus two weeks. Example: from moved to day 10 while to is on day 5
		// makes the range reversed, so to becomes day 24.
		dfLastScanDate1.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent e) {
				if (dfLastScanDate1.getDate() == null || 
						ABSUtil.compareSQLDates(dfLastScanDate1.getSQLDate(), new Date(System.currentTimeMillis()))>0 ||
						ABSUtil.compareSQLDates(dfLastScanDate2.getSQLDate(), new Date(System.currentTimeMillis()))>0)
					JOptionPane.showMessageDialog(getRootPane(), res.getString("msgLastScanDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				if (dfLastScanDate2.getDate() == null || 
						ABSUtil.compareSQLDates(dfLastScanDate1.getSQLDate(), dfLastScanDate2.getSQLDate()) > 0 ||
						ABSUtil.getNoDaysInBetween(dfLastScanDate2.getSQLDate(), dfLastScanDate1.getSQLDate())>14)
					dfLastScanDate2.setDate(ABSUtil.getDatePlusWeeks(dfLastScanDate1.getSQLDate(), 2));
			}
		});
		dfLastScanDate2 = new JABSDateField();
		dfLastScanDate2.getAccessibleContext().setAccessibleName(res.getString("lblLastScanDate"));
		// Mirror of the from-date listener: an empty or future to date shows the error, and an
		// empty, later or too-distant from date is reset to two weeks before to. Example: to on
		// day 30 with from on day 5 gives a 25-day gap, so from becomes day 16.
		dfLastScanDate2.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent e) {
				if (dfLastScanDate2.getDate() == null || 
						ABSUtil.compareSQLDates(new Date(dfLastScanDate2.getDate().getTime()), new Date(System.currentTimeMillis()))>0)
					JOptionPane.showMessageDialog(getRootPane(), res.getString("msgLastScanDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				if (dfLastScanDate1.getDate() == null || 
						ABSUtil.compareSQLDates(dfLastScanDate1.getSQLDate(), dfLastScanDate2.getSQLDate()) > 0 ||
						ABSUtil.getNoDaysInBetween(dfLastScanDate2.getSQLDate(), dfLastScanDate1.getSQLDate())>14)
					dfLastScanDate1.setDate(ABSUtil.getDatePlusWeeks(dfLastScanDate2.getSQLDate(), -2));
			}
		});
		cbStay = new JCheckBox(res.getString("lblStay"));
		// Unchecking clears the combo, so getConditions no longer adds a STAY condition.
		cbStay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cmbStay.setEnabled(cbStay.isSelected());
				if (!cbStay.isSelected())
					cmbStay.setSelectedItem(null);
			}
		});
		cmbStay = StayComboBox.createComboBox();
		cmbStay.getAccessibleContext().setAccessibleName(res.getString("lblStay"));
		cmbStay.refresh(6);
		lblStatus = new JLabel(res.getString("lblStatus"));
		rbStatus = new StatusRBModel().createABSRBBtnGroup();
		lblStatus.setLabelFor(rbStatus);
		cbShowSorted = new JCheckBox(res.getString("lblShowSorted"));
		// Checking forces a fixed item into cmbStay and locks the combo; unchecking unlocks it but
		// keeps whatever is selected.
		cbShowSorted.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cbShowSorted.isSelected()) {
					cmbStay.setSelectedItem(70);
				}
				cmbStay.setEnabled(!cbShowSorted.isSelected());
			}
		});
		table = new BagTagStatusControlTable(this);
		// Incomplete input yields null criteria, which never match, so each focus gain then calls
		// populate; otherwise populate runs only when the criteria changed. A copy is stored so
		// later edits cannot alter the saved criteria.
		table.getTable().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				SelectionCriteria newSc = getConditions();
				if (newSc == null || !SelectionCriteria.compareSelectionCriteria(newSc, prevSc)) {
					prevSc = newSc == null ? null : (SelectionCriteria)newSc.makeCopy();
					table.populate();
				}
			}
		});
		
		// The selection radio buttons sit one per row in the first column, each followed by its
		// own inputs; the stay and status controls share the far-right columns, pushed apart by
		// the blank spacer label.
		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.BAG_TAG), 1, 1);
		mainPanel.addComponent(txtPrimaryID, 1, 2, 2, 1);
		mainPanel.addComponent(new JLabel("           "), 1, 6);
		mainPanel.addComponent(cbStay, 1, 7);
		mainPanel.addComponent(cmbStay, 1, 8);
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.ROUTE_DATE), 2, 1);
		mainPanel.addComponent(srfRoute, 2, 2, 3, 1);
		mainPanel.addComponent(dfDeliveryDate, 2, 5);
		mainPanel.addComponent(lblStatus, 2, 7);
		mainPanel.addComponent(rbStatus.getRBButton(0), 2, 8);
		mainPanel.addComponent(cbCustomer, 3, 1, 1, 1, 13, 0);
		mainPanel.addComponent(srfCustomer, 3, 2, 2, 1);
		mainPanel.addComponent(rbStatus.getRBButton(1), 3, 8);
		mainPanel.addComponent(lblRouteFor, 4, 1, 1, 1, 13, 0);
		ABSGridBagPanel routeForPanel = new ABSGridBagPanel();
		routeForPanel.addComponent(rbRouteFor.getRBButton(0), 1, 1);
		routeForPanel.addComponent(rbRouteFor.getRBButton(1), 1, 2);
		routeForPanel.addComponent(rbRouteFor.getRBButton(2), 1, 3);
		mainPanel.addComponent(routeForPanel, 4, 2, 3, 1);
		mainPanel.addComponent(rbStatus.getRBButton(2), 4, 8);
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.CUSTOMER), 5, 1);
		mainPanel.addComponent(srfCustomer2, 5, 2, 2, 1);
		mainPanel.addComponent(btnMove, 5, 5);
		mainPanel.addComponent(cbShowSorted, 5, 7, 2, 1);
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.PICK_UP_DATE), 6, 1);
		mainPanel.addComponent(dfPickUpDate, 6, 2, 2, 1);
		mainPanel.addComponent(rbSelection.getRBButton(SelectionRBModel.LAST_SCANNED_BEFORE), 7, 1);
		mainPanel.addComponent(dfLastScanDate1, 7, 2, 2, 1);
		mainPanel.addComponent(dfLastScanDate2, 7, 4, 2, 1);
		
		// Placing the grid at WEST inside a BorderLayout keeps it at its preferred width instead
		// of stretching across the window.
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.add(mainPanel, BorderLayout.WEST);

		setLayout(new BorderLayout());
		add(westPanel, BorderLayout.NORTH);
		add(table, BorderLayout.CENTER);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po==null)
			return;
		rbSelection.setSelectedValue(SelectionRBModel.ROUTE_DATE);
		srfRoute.setPersistentObject(((RouteControl)po).getRoute());
		dfDeliveryDate.setDate(((RouteControl)po).getDrivingDate());
		rbRouteFor.setSelectedValue(RouteForRBModel.DELIVERY);
		table.populate();
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		//not used	
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		// Loads a RouteControl by ID through the billing manager; mapObjectToScreen relies on
		// receiving this type.
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, RouteControl.class);
	}
	
	/**
	 * Resets every input to disabled and empty, with route-for back to RETURN, then enables only
	 * the fields of the selected mode. Both scan-date modes start with a range from two weeks ago
	 * to today.
	 */
	private void actionRbSelection() {
		txtPrimaryID.setEnabled(false);
		txtPrimaryID.setText(null);
		srfRoute.setEnabled(false);
		srfRoute.setPersistentObject(null);
		dfDeliveryDate.setEnabled(false);
		dfDeliveryDate.setDate(null);
		cbCustomer.setEnabled(false);
		cbCustomer.setSelected(false);
		srfCustomer.setEnabled(false);
		srfCustomer.setPersistentObject(null);
		rbRouteFor.setEnabled(false);
		rbRouteFor.setSelectedValue(RouteForRBModel.RETURN);
		srfCustomer2.setEnabled(false);
		srfCustomer2.setPersistentObject(null);
		btnMove.setEnabled(false);
		dfPickUpDate.setEnabled(false);
		dfPickUpDate.setDate(null);
		dfLastScanDate1.setEnabled(false);
		dfLastScanDate1.setDate(null);
		dfLastScanDate2.setEnabled(false);
		dfLastScanDate2.setDate(null);
		switch (rbSelection.getSelectedValue()) {
		case SelectionRBModel.BAG_TAG:
			txtPrimaryID.setEnabled(true);
			break;
		case SelectionRBModel.ROUTE_DATE:
			srfRoute.setEnabled(true);
			dfDeliveryDate.setEnabled(true);
			cbCustomer.setEnabled(true);
			rbRouteFor.setEnabled(true);
			break;
		case SelectionRBModel.CUSTOMER:
			srfCustomer2.setEnabled(true);
			// srfCustomer2 was cleared above, so this is false right after a switch; the
			// srfCustomer2 listener enables Move once a customer is picked.
			btnMove.setEnabled(srfCustomer2.getPersistentObject() != null);
			dfLastScanDate1.setEnabled(true);
			dfLastScanDate1.setDate(ABSUtil.getDatePlusWeeks(new Date(System.currentTimeMillis()), -2));
			dfLastScanDate2.setEnabled(true);
			dfLastScanDate2.setDate(new Date(System.currentTimeMillis()));
			break;
		case SelectionRBModel.PICK_UP_DATE:
			dfPickUpDate.setEnabled(true);
			dfPickUpDate.setDate(new Date(System.currentTimeMillis()));
			break;
		case SelectionRBModel.LAST_SCANNED_BEFORE:
			dfLastScanDate1.setEnabled(true);
			dfLastScanDate1.setDate(ABSUtil.getDatePlusWeeks(new Date(System.currentTimeMillis()), -2));
			dfLastScanDate2.setEnabled(true);
			dfLastScanDate2.setDate(new Date(System.currentTimeMillis()));
			break;
		default:
			break;
		}
	}

	/**
	 * Only warns and never blocks; it compares the weekday of the delivery date, by ABSUtil's
	 * numbering, against the ID of the route's driving day.
	 */
	private void checkDeliveryDateAndRoute() {
		if (dfDeliveryDate.getDate()!=null && srfRoute.getPersistentObject()!=null) {
			//check the delivery date against the route's driving day
			if (ABSUtil.getABSDayOfWeek(dfDeliveryDate.getDate()) != ((Route)srfRoute.getPersistentObject()).getDrivingDay().getID())
				JOptionPane.showMessageDialog(this, res.getString("msgDeliveryDateAndRoute"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public void fillDefaultValues() {
		// Route-screen case: fix the mode to ROUTE_DATE and lock every value the caller supplied,
		// then populate at once since the criteria are already complete.
		if (calledFromRSC) {
			rbSelection.setSelectedValue(SelectionRBModel.ROUTE_DATE);
			rbSelection.setEnabled(false);
			if (route!=null) {
				srfRoute.setPersistentObject(route);
				srfRoute.setEnabled(false);
			}
			if (drivingDate!=null) {
				dfDeliveryDate.setDate(drivingDate);
				dfDeliveryDate.setEnabled(false);
			}
			if (customer!=null) {
				srfCustomer.setPersistentObject(customer);
				srfCustomer.setEnabled(false);
				cbCustomer.setSelected(true);
				cbCustomer.setEnabled(false);
				// A caller-supplied customer also turns on the scan range with its two-week
				// default, which setEnabled keeps enabled through its scanDates rule.
				dfLastScanDate1.setEnabled(true);
				dfLastScanDate1.setDate(ABSUtil.getDatePlusWeeks(new Date(System.currentTimeMillis()), -2));
				dfLastScanDate2.setEnabled(true);
				dfLastScanDate2.setDate(new Date(System.currentTimeMillis()));
			}
			rbRouteFor.setSelectedValue(routeFor);
			rbRouteFor.setEnabled(false);
			table.populate();
		} else {
			// Outside the route screen, start in BAG_TAG mode and call actionRbSelection directly
			// so the enabled fields match that mode.
			rbSelection.setSelectedValue(SelectionRBModel.BAG_TAG);
			actionRbSelection();
			rbRouteFor.setSelectedValue(RouteForRBModel.RETURN);
		}
		// Value 2 is the Both option, for which getConditions adds no STATUS condition.
		rbStatus.setSelectedValue(2);
		cmbStay.setEnabled(false);
	}

	/**
	 * Builds the criteria for the selected mode and returns null as soon as a required input is
	 * missing. The stay, status and sorted filters are added after the switch, so they apply in
	 * every mode.
	 */
	public SelectionCriteria getConditions() {
		SelectionCriteria sc = new SelectionCriteria();
		// Added first in every mode, so the criteria always carry the selection mode.
		sc.addCondition("SELECTION", 1, rbSelection.getSelectedValue(), 9);
		switch (rbSelection.getSelectedValue()) {
		case SelectionRBModel.BAG_TAG:
			if (!txtPrimaryID.isFilled())
				return null;
			sc.addCondition("PRIMARYID", 1, txtPrimaryID.getText(), 9);
			break;
		case SelectionRBModel.ROUTE_DATE:
			if (srfRoute.getPersistentObject()==null || dfDeliveryDate.getSQLDate()==null)
				return null;
			// The route-for choice decides which route and date keys are matched: packing-note
			// keys for DELIVERY, pick-up-stop keys for PICK_UP, and the stop keys for RETURN.
			if (rbRouteFor.getSelectedValue() == RouteForRBModel.DELIVERY) {
				sc.addCondition("PACKING_NOTE_ROUTE_ID", 1, srfRoute.getPersistentObject().getID(), 9);
				sc.addCondition("PACKING_NOTE_DELIVERY_DATE", 1, dfDeliveryDate.getSQLDate(), 9);
			} else if (rbRouteFor.getSelectedValue() == RouteForRBModel.PICK_UP) {
				sc.addCondition("PICK_UP_ROUTE_ID", 1, srfRoute.getPersistentObject().getID(), 9);
				sc.addCondition("PICK_UP_STOP_DRIVING_DATE", 1, dfDeliveryDate.getSQLDate(), 9);
			} else if (rbRouteFor.getSelectedValue() == RouteForRBModel.RETURN) {
				sc.addCondition("ROUTE_ID", 1, srfRoute.getPersistentObject().getID(), 9);
				sc.addCondition("STOP_DRIVING_DATE", 1, dfDeliveryDate.getSQLDate(), 9);
			}
			if (srfCustomer.getPersistentObject()!=null)
				sc.addCondition("CUSTOMER_ID", 1, srfCustomer.getPersistentObject()!=null? srfCustomer.getPersistentObject().getID() : -1L, 9);
			// ROUTE_FOR is added even when none of the three branches above matched.
			sc.addCondition("ROUTE_FOR", 1, rbRouteFor.getSelectedValue(), 9);
			break;
		case SelectionRBModel.CUSTOMER:
			if (srfCustomer2.getPersistentObject()==null)
				return null;
			// CUSTOMER_ID is added before the date check, but the null return below discards the
			// whole object anyway.
			sc.addCondition("CUSTOMER_ID", 1, srfCustomer2.getPersistentObject().getID(), 9);
			if (dfLastScanDate1.getSQLDate()==null || dfLastScanDate2.getSQLDate()==null)
				return null;
			sc.addCondition("FROM_DATE", 4, dfLastScanDate1.getSQLDate(), 9);
			sc.addCondition("TO_DATE", 5, dfLastScanDate2.getSQLDate(), 9);
			// Only the CUSTOMER mode adds NOT_SCANNED with the to date; LAST_SCANNED_BEFORE uses
			// the range alone.
			sc.addCondition("NOT_SCANNED", 1, dfLastScanDate2.getSQLDate(), 9);
			break;
		case SelectionRBModel.PICK_UP_DATE:
			if (dfPickUpDate.getSQLDate()==null)
				return null;
			sc.addCondition("PICK_UP_DATE", 1, dfPickUpDate.getSQLDate(), 9);			
			break;
		case SelectionRBModel.LAST_SCANNED_BEFORE:
			if (dfLastScanDate1.getSQLDate()==null || dfLastScanDate2.getSQLDate()==null)
				return null;
			sc.addCondition("FROM_DATE", 4, dfLastScanDate1.getSQLDate(), 9);
			sc.addCondition("TO_DATE", 5, dfLastScanDate2.getSQLDate(), 9);			
			break;
		default:
			break;
		}
		if (cmbStay.getSelectedItem()!=null)
			sc.addCondition("STAY", 1, cmbStay.getSelectedItem()!=null? ((Stay)cmbStay.getSelectedItem()).getID() : -1L, 9);
		// 2 is Both, meaning no filter on attached or detached.
		if (rbStatus.getSelectedValue() != 2)
			sc.addCondition("STATUS", 1, rbStatus.getSelectedValue(), 9);
		// Sorted view adds the two date conditions with null values.
		if (cbShowSorted.isSelected()) {
			sc.addCondition("UNLOADED_DATE", 13, null, 9);
			sc.addCondition("SORTED_DATE", 14, null, 9);
		}
		return sc;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled)
			return;
		// Enabling brings back only the selected mode's fields and keeps their values; the values
		// fixed by the calling screen stay locked.
		int selection = rbSelection.getSelectedValue();
		rbSelection.setEnabled(!calledFromRSC);
		txtPrimaryID.setEnabled(selection == SelectionRBModel.BAG_TAG);
		srfRoute.setEnabled(selection == SelectionRBModel.ROUTE_DATE && !(calledFromRSC && route != null));
		dfDeliveryDate.setEnabled(selection == SelectionRBModel.ROUTE_DATE && !(calledFromRSC && drivingDate != null));
		cbCustomer.setEnabled(selection == SelectionRBModel.ROUTE_DATE && !(calledFromRSC && customer != null));
		// Follows the checkbox, so a caller-fixed customer stays disabled because cbCustomer is
		// disabled too.
		srfCustomer.setEnabled(cbCustomer.isEnabled() && cbCustomer.isSelected());
		rbRouteFor.setEnabled(selection == SelectionRBModel.ROUTE_DATE && !calledFromRSC);
		srfCustomer2.setEnabled(selection == SelectionRBModel.CUSTOMER);
		btnMove.setEnabled(selection == SelectionRBModel.CUSTOMER && srfCustomer2.getPersistentObject() != null);
		dfPickUpDate.setEnabled(selection == SelectionRBModel.PICK_UP_DATE);
		// Mirrors actionRbSelection and fillDefaultValues: the range is open in the two scan modes
		// and when the route screen supplied a customer.
		boolean scanDates = selection == SelectionRBModel.CUSTOMER || selection == SelectionRBModel.LAST_SCANNED_BEFORE || (calledFromRSC && customer != null);
		dfLastScanDate1.setEnabled(scanDates);
		dfLastScanDate2.setEnabled(scanDates);
	}
	
	/**
	 * Each option's index equals its value, so the same constant works for getRBButton and
	 * setSelectedValue. This is an inner class because it reads the outer res.
	 */
	public class SelectionRBModel extends ABSRBBtnGroupModel {
		public static final int BAG_TAG = 0;
		public static final int ROUTE_DATE = 1;
		public static final int CUSTOMER = 2;
		public static final int PICK_UP_DATE = 3;
		public static final int LAST_SCANNED_BEFORE = 4;
		public SelectionRBModel() {
			optionValues = new int[5];
			optionText = new String[5];
			optionValues[BAG_TAG] = BAG_TAG;
			optionText[BAG_TAG] = res.getString("lblBagTag");
			optionValues[ROUTE_DATE] = ROUTE_DATE;
			optionText[ROUTE_DATE] = res.getString("lblRouteDate");
			optionValues[CUSTOMER] = CUSTOMER;
			optionText[CUSTOMER] = res.getString("lblCustomer");			
			optionValues[PICK_UP_DATE] = PICK_UP_DATE;
			optionText[PICK_UP_DATE] = res.getString("lblPickUpDate");			
			optionValues[LAST_SCANNED_BEFORE] = LAST_SCANNED_BEFORE;
			optionText[LAST_SCANNED_BEFORE] = res.getString("lblLastScannedBetween");			
		}
	}

	/**
	 * RETURN is the default chosen by actionRbSelection and fillDefaultValues; getConditions maps
	 * each value to its own set of route keys.
	 */
	public class RouteForRBModel extends ABSRBBtnGroupModel {
		public static final int RETURN = 0;
		public static final int PICK_UP = 1;
		public static final int DELIVERY = 2;
		public RouteForRBModel() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[RETURN] = RETURN;
			optionText[RETURN] = res.getString("lblReturn");
			optionValues[PICK_UP] = PICK_UP;
			optionText[PICK_UP] = res.getString("lblPickUp");
			optionValues[DELIVERY] = DELIVERY;
			optionText[DELIVERY] = res.getString("lblDelivery");			
		}
	}
	
	/**
	 * Static, unlike the other two models, so it loads its own bundle; res is a fresh field, so
	 * the load happens on every construction.
	 */
	public static class StatusRBModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res;
		public StatusRBModel() {
			if (res==null)
				res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("lblAttached");
			optionValues[1] = 1;
			optionText[1] = res.getString("lblDetached");
			optionValues[2] = 2;
			optionText[2] = res.getString("lblBoth");
		}
	}

	/**
	 * Resets the stored criteria and then focuses the table, whose focus listener compares the
	 * current criteria against them and repopulates when they differ.
	 */
	public void clearPrevSelectionCriteria() {
		if (prevSc != null)
			prevSc.resetConditions();
		if (table != null)
			table.getTable().requestFocus();
	}

	/**
	 * Populates without comparing against prevSc, so the table reloads even when the criteria are
	 * unchanged.
	 */
	public void externalTriggeredPopulate() {
		table.populate();
	}
	
	/**
	 * The source customer is srfCustomer2's value; the Move button is enabled only when that field
	 * holds a customer.
	 */
	private void openMoveForm() {
		MoveBagTagForm moveForm = new MoveBagTagForm(this);
		moveForm.setFromCustomer((Customer)srfCustomer2.getPersistentObject());
		moveForm.setVisible(true);
	}

}
