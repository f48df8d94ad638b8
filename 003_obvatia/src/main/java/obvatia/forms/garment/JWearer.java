package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.InactivateWearerDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * One wearer employment of a customer: the wearer's name and inactive date, the employment
 * (function, garment dispenser) and the wearer's inventory. A wearer made inactive while a work
 * order of it is new, picked or in progress is inactivated, inactivated with its new work orders
 * cancelled, or not saved, as the user answers (InactivateWearerDlg).
 */
public class JWearer extends JABSPresentationObject {
	transient ABSResourceBundle res;

	Customer customer;
	Wearer wearer;
	/** the customer's settings of the wearer web portal (WELCOMEMETHOD, PASSWORDCOMPLEXITY, ...) */
	Map<String, String> custstomerMUASettings = new HashMap<String, String>();

	JABSRedisplayField txtCustomer;
	JABSNumberTextField txtWearerNumber;
	JABSStringTextField txtFirstName, txtFullName;
	/** the name embroidered on the wearer's emblems and how it is made (EmblemOptionComboModel) */
	JABSStringTextField txtEmblemName;
	JABSOptionsComboBox cmbEmblemNameOption;
	/** the plant has the WEARERSERVICE module */
	boolean hasWEARERSERVICE;
	/** the customer allows the wearer web portal (CUSTOMEREXTRAINFO MYUNIFORMASSISTALLOW = Y) */
	boolean isMUACustomerAllow;
	JTabbedPane employmentPanel;
	/** set in jbInit, which the base constructor runs before the field initializers */
	ArrayList<EmploymentPanel> panels;
	WearerInventoryTable inventoryTable;
	JABSButton btnShowGarments;
	/** the date from which the wearer is inactive; empty for a wearer without end (the max date) */
	JABSDateField dfDateInactive;
	/** the inactive date of the wearer as it was shown */
	private java.sql.Date shownDateInactive;
	/** the answer of the inactivation dialog for the record being saved, 0 when none was asked */
	private int inactivateAnswer;
	/** the wearer's name as it was shown, to tell a changed name on storing */
	private String shownName;
	/** inventories checked as valid for a work order generation; emptied when the inventory changes */
	private List<Object> wearerInventoriesValidToGenerateWorkOrder = new ArrayList<Object>();

	/** The employment data of one employment tab. */
	public class EmploymentPanel extends JPanel {
		WearerFunctionComboBox cmbWearerFunction = WearerFunctionComboBox.createComboBox();
		GarmentDispenserComboBox cmbGarmentDispenser = GarmentDispenserComboBox.createComboBox();
		/** the lettering embroidered on the garments of the employment */
		JEmbroideryLetteringButton btnLettering = new JEmbroideryLetteringButton(JWearer.this);

		EmploymentPanel() {
			super(new BorderLayout());
			ABSGridBagPanel grid = new ABSGridBagPanel();
			grid.addComponent(new JLabel(res.getString("Function")), 1, 1);
			grid.addComponent(cmbWearerFunction, 1, 2);
			grid.addComponent(new JLabel(res.getString("Garment_Dispenser")), 2, 1);
			grid.addComponent(cmbGarmentDispenser, 2, 2);
			btnLettering.setText(res.getString("embroideryLettering"));
			grid.addComponent(btnLettering, 3, 2);
			add(grid, BorderLayout.WEST);
		}
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Wearer_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtWearerNumber = new JABSNumberTextField();
		txtWearerNumber.setNotNull(true);
		txtFirstName = new JABSStringTextField();
		txtFullName = new JABSStringTextField();
		txtFullName.setNotNull(true);
		txtEmblemName = new JABSStringTextField();
		dfDateInactive = new JABSDateField();
		cmbEmblemNameOption = new EmblemOptionComboModel().createComboBox(true);
		try {
			hasWEARERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERSERVICE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		employmentPanel = new JTabbedPane();
		panels = new ArrayList<EmploymentPanel>();
		panels.add(new EmploymentPanel());
		employmentPanel.addTab(res.getString("WearerEmployment"), panels.get(0));
		btnShowGarments = new JABSButton(true);
		btnShowGarments.setText(res.getString("btnDetails"));
		btnShowGarments.setEnabled(false);
		btnShowGarments.addActionListener(e -> actionShowGarments());
		inventoryTable = new WearerInventoryTable(this);

		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("Customer")), 1, 1);
		grid.addComponent(txtCustomer, 1, 2, 2, 1);
		JLabel lblWearerNumber = new JLabel(res.getString("lblWearerNumber"));
		lblWearerNumber.setLabelFor(txtWearerNumber);
		JLabel lblName = new JLabel(res.getString("Name"));
		lblName.setLabelFor(txtFullName);
		grid.addComponent(lblWearerNumber, 2, 1);
		grid.addComponent(txtWearerNumber, 2, 2);
		grid.addComponent(lblName, 3, 1);
		grid.addComponent(txtFirstName, 3, 2);
		grid.addComponent(txtFullName, 3, 3);
		grid.addComponent(btnShowGarments, 3, 4);
		grid.addComponent(new JLabel(res.getString("Emblem_Name")), 4, 1);
		grid.addComponent(txtEmblemName, 4, 2);
		grid.addComponent(cmbEmblemNameOption, 4, 3);
		grid.addComponent(new JLabel(res.getString("Date_Inactive")), 5, 1);
		grid.addComponent(dfDateInactive, 5, 2);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.NORTH);
		north.add(employmentPanel, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(inventoryTable, BorderLayout.CENTER);
		setCurrentObject(new WearerEmployment());
	}

	/** The customer the wearers of the dialog belong to. */
	public void setCustomer(Customer customer) {
		this.customer = customer;
		if (customer == null)
			return;
		try {
			custstomerMUASettings = ProxyAppServer.getInstance().getAppServerMgr().getSettingsForCustomer(customer.getID());
			if (hasWEARERSERVICE)
				isMUACustomerAllow = "Y".equals(ProxyAppServer.getInstance().getHelperMgr().getObjectByCode("CUSTOMEREXTRAINFO",
						"MYUNIFORMASSISTALLOW", 1, new String[] {"CUSTOMER_ID"}, new Long[] {customer.getID()}));
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(id);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		WearerEmployment we = (WearerEmployment) po;
		if (we == null)
			return;
		wearer = we.getWearer();
		if (customer != null)
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		if (wearer == null)
			txtWearerNumber.setText(null);
		else
			txtWearerNumber.setValue(wearer.getWearerNumber());
		txtFirstName.setText(wearer == null ? "" : wearer.getFirstName());
		txtFullName.setText(wearer == null ? "" : wearer.getFullName());
		shownName = wearer == null ? null : nvl(wearer.getFirstName()) + "|" + nvl(wearer.getFullName());
		txtEmblemName.setText(wearer == null ? "" : wearer.getEmblemName());
		cmbEmblemNameOption.setSelectedOption(wearer == null ? 0 : wearer.getEmblemNameOption());
		shownDateInactive = wearer == null || isMaxDate(wearer.getDateInactive()) ? null : wearer.getDateInactive();
		dfDateInactive.setDate(shownDateInactive);
		EmploymentPanel panel = panels.get(0);
		if (customer != null) {
			panel.cmbWearerFunction.refresh(customer.getID());
			panel.cmbGarmentDispenser.refresh(customer.getID());
		}
		panel.cmbWearerFunction.setSelectedItem(we.getWearerFunction());
		panel.cmbGarmentDispenser.setSelectedItem(we.getGarmentDispenser());
		panel.btnLettering.setCustomer(customer);
		panel.btnLettering.setWearer(wearer);
		panel.btnLettering.setEmploymentNumber(we.getSequenceNumber());
		panel.btnLettering.setLetteringLine1(we.getEmbroideryLetteringLine1());
		panel.btnLettering.setLetteringLine2(we.getEmbroideryLetteringLine2());
		panel.btnLettering.setLetteringLine3(we.getEmbroideryLetteringLine3());
		resetWearerInventoriesValidToGenerateWorkOrder();
		inventoryTable.setRedisplayFields(customer, we);
		inventoryTable.populate(null);
	}

	protected void mapScreenToObject(PersistentObject po) {
		WearerEmployment we = (WearerEmployment) po;
		EmploymentPanel panel = panels.get(0);
		we.setWearerFunction((WearerFunction) panel.cmbWearerFunction.getSelectedItem());
		we.setGarmentDispenser((GarmentDispenser) panel.cmbGarmentDispenser.getSelectedItem());
		we.setEmbroideryLetteringLine1(panel.btnLettering.getLetteringLine1());
		we.setEmbroideryLetteringLine2(panel.btnLettering.getLetteringLine2());
		we.setEmbroideryLetteringLine3(panel.btnLettering.getLetteringLine3());
		if (wearer != null) {
			wearer.setWearerNumber(txtWearerNumber.getValue());
			wearer.setFirstName(txtFirstName.getText());
			wearer.setFullName(txtFullName.getText());
			wearer.setSearchName(txtFullName.getText());
			wearer.setEmblemName(txtEmblemName.getText());
			wearer.setEmblemNameOption(Math.max(0, cmbEmblemNameOption.getSelectedOption()));
			wearer.setDateInactive(dfDateInactive.getSQLDate() == null ? ABSUtil.getABSMaxDate() : dfDateInactive.getSQLDate());
		}
	}

	private static boolean isMaxDate(java.sql.Date date) {
		return date == null || ABSUtil.compareSQLDates(date, ABSUtil.getABSMaxDate()) == 0;
	}

	/** @return whether the user changed the inactive date of a stored wearer */
	private boolean isDateInactiveChanged() {
		java.sql.Date date = dfDateInactive.getSQLDate();
		return wearer != null && wearer.getID() > 0
				&& (date == null ? shownDateInactive != null : shownDateInactive == null || ABSUtil.compareSQLDates(date, shownDateInactive) != 0);
	}

	/**
	 * A wearer given an inactive date while a work order of its employments is new (10), picked (15) or in progress (20,
	 * 25) is saved only as the user answers the inactivation dialog.
	 */
	protected boolean validateObject() {
		inactivateAnswer = 0;
		if (!super.validateObject())
			return false;
		if (!isDateInactiveChanged() || dfDateInactive.getSQLDate() == null)
			return true;
		boolean newWO = false, picked = false, inProgress = false;
		try {
			long[] status = new long[4];
			String[] codes = { "10", "15", "20", "25" };
			for (int i = 0; i < codes.length; i++)
				status[i] = ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", codes[i]).getID();
			for (Object o : employments()) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("wearerEmployment", 1, Long.valueOf(((WearerEmployment) o).getID()), 9);
				for (Object w : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, WorkOrder.class)) {
					long id = ((WorkOrder) w).getStatus() == null ? -1 : ((WorkOrder) w).getStatus().getID();
					newWO |= id == status[0];
					picked |= id == status[1];
					inProgress |= id == status[2] || id == status[3];
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		if (!newWO && !picked && !inProgress)
			return true;
		inactivateAnswer = new InactivateWearerDlg(getParentFrame(), inProgress, picked).getAnswer();
		return inactivateAnswer == InactivateWearerDlg.ANSWER_INACTIVATEWEARER || inactivateAnswer == InactivateWearerDlg.ANSWER_CANCELWORKORDER;
	}

	/** the wearer's employments, or the one shown when they are not loaded */
	private List<Object> employments() {
		if (wearer.getWearerEmployments() == null)
			wearer.setWearerEmployments(new ArrayList<Object>(List.of(getCurrentObject())));
		return wearer.getWearerEmployments();
	}

	/** A new wearer proposes the number the DEFAULTWEARERNR setting gives; none below 1. */
	public void fillDefaultValues() {
		super.fillDefaultValues();
		try {
			long no = ProxyAppServer.getInstance().getGarmentMgr().getDefaultNewWearerNumber(customer.getID());
			if (no >= 1)
				txtWearerNumber.setValue(no);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	/** A new wearer of the customer and its first employment. */
	public void create() throws Exception {
		WearerEmployment we = (WearerEmployment) getCurrentObject();
		wearer = new Wearer();
		wearer.setCustomer(customer);
		mapScreenToObject(we);
		we.setSequenceNumber((short) 1);
		we.setDbFlag('I');
		wearer.setWearerEmployments(new ArrayList<Object>(List.of(we)));
		wearer.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(wearer));
		we.setWearer(wearer);
		// the employment as stored: its ID, and its timestamp, which the next save checks
		WearerEmployment stored = ProxyAppServer.getInstance().getGarmentMgr().getFirstWearerEmploymentForWearer(wearer.getID());
		we.setID(stored.getID());
		we.setTimestamp(stored.getTimestamp());
	}

	public void store() throws Exception {
		WearerEmployment we = (WearerEmployment) getCurrentObject();
		mapScreenToObject(we);
		boolean nameChanged = wearer != null && wearer.getID() > 0 && shownName != null
				&& !shownName.equals(nvl(wearer.getFirstName()) + "|" + nvl(wearer.getFullName()));
		// a changed name puts the flag of the plant's change of wearer data (automatic flag 21) on the wearer's garments,
		// from the date and with the remark the user gives
		if (nameChanged && ProxyAppServer.getInstance().getGarmentMgr().getAutomaticFlag(21) != null) {
			// the flag goes on the garments of the wearer's employments, which the wearer hands on with it
			if (wearer.getWearerEmployments() == null)
				wearer.setWearerEmployments(new ArrayList<Object>(List.of(we)));
			new FlagChangeWearerDataForm(wearer, null).setVisible(true);
		}
		if (wearer != null && isDateInactiveChanged()) {
			// the employment first: a quitting wearer is stored with its employments; it gets the inactive flag, and with
			// its new work orders cancelled it also frees its lockers
			ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(we);
			wearer.setChangeDateInactive(true);
			employments();
			ProxyAppServer.getInstance().getGarmentMgr().updateWearer(wearer, dfDateInactive.getSQLDate() != null, -1,
					inactivateAnswer == InactivateWearerDlg.ANSWER_CANCELWORKORDER);
			WearerEmployment stored = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(we.getID());
			wearer = stored.getWearer();
			we.setWearer(wearer);
			we.setTimestamp(stored.getTimestamp());
			shownDateInactive = dfDateInactive.getSQLDate();
			shownName = nvl(wearer.getFirstName()) + "|" + nvl(wearer.getFullName());
			return;
		}
		if (wearer != null) {
			ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(wearer);
			wearer.setAttachUniqueItemFlags(false);
			shownName = nvl(wearer.getFirstName()) + "|" + nvl(wearer.getFullName());
		}
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(we);
	}

	private static String nvl(String text) {
		return text == null ? "" : text;
	}

	private void actionShowGarments() {
		WearerEmployment we = (WearerEmployment) getCurrentObject();
		new WearerGarmentsDialog(getParentFrame(), customer, we, null, this, employmentPanel.getSelectedIndex()).setVisible(true);
	}

	/** The show garments button follows whether an inventory line with garments is selected. */
	public void enableShowGarments(boolean enable) {
		btnShowGarments.setEnabled(enable);
	}

	/** The wearer is the dummy wearer that holds a customer's pool garments. */
	public boolean getDummyForPool() {
		return wearer != null && wearer.isDummyForPool();
	}

	public void resetWearerInventoriesValidToGenerateWorkOrder() {
		wearerInventoriesValidToGenerateWorkOrder = new ArrayList<Object>();
	}

	/** Reads the employment again and shows its inventory. */
	public void repopulateWearerInventoryGrid() {
		try {
			WearerEmployment we = (WearerEmployment) load(getCurrentObject().getID());
			inventoryTable.setRedisplayFields(customer, we);
			inventoryTable.populate(null);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/** The garment dispenser of the employment tab shown. */
	public GarmentDispenser getSelectedGarmentDispenser() {
		return (GarmentDispenser) panels.get(Math.max(0, employmentPanel.getSelectedIndex())).cmbGarmentDispenser.getSelectedItem();
	}

	/**
	 * The quantity still to do on the outstanding work order lines of the product, size and
	 * finishing method; with free set, only the lines with a reason code of their own, which the
	 * work order generation gives to the lines made free of charge.
	 */
	public static int getAmountFromWorkOrderLines(List<WorkOrderLine> lines, Product product, SizeDefinition size,
			FinishingMethod finishingMethod, boolean free) {
		int amount = 0;
		if (lines == null)
			return 0;
		for (WorkOrderLine wol : lines) {
			if (same(wol.getProduct(), product) && same(wol.getSizeDefinition(), size)
					&& same(wol.getFinishingMethod(), finishingMethod) && (!free || wol.getReasonCode() != null))
				amount += wol.getQuantityTODO();
		}
		return amount;
	}

	private static boolean same(PersistentObject a, PersistentObject b) {
		return a != null && b != null && a.getID() == b.getID();
	}
}
