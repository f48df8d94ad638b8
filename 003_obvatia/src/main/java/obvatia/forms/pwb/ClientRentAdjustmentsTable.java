/*
 * Shows the adjustment history for one rent line of one client: a read-only header with client,
 * customer, product, size, finishing method, quantity, price and amount, above a table of
 * adjustments. The owning form must call setClient and setCurrentRentAdjustment before the table
 * is populated, because getCollection reads both fields. For a client with ID -1 the rows come
 * from the client's in-memory adjustment list, and deleting only flags and removes the object.
 * Otherwise rows are loaded from, and deleted on, the application server. Selecting a row enables
 * Delete only for adjustments dated after today, and the create dialog receives this client and
 * the client presentation.
 */
package obvatia.forms.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientRentAdjustmentsTable extends JABSTablePanel
		implements ListSelectionListener {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	// Model fields
	private Client client;
	/**
	 * Rent line whose product, size and finishing method select the adjustment rows; it is set by
	 * setCurrentRentAdjustment and read by getCollection and by the new-client filter.
	 */
	private ClientRentAdjustmentView currentRent;

	// GUI fields
	private JLabel lblClient;
	/**
	 * Header fields are created in createHeaderPanel, so that method must have run before
	 * setClient or setCurrentRentAdjustment writes to them.
	 */
	private JABSRedisplayField txtClient;

	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;

	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;

	private JLabel lblSizeFM;
	private JABSRedisplayField txtSize, txtFinishingMethod;

	private JLabel lblCurrentQty;
	private JABSRealRedisplayField txtCurrentQty;

	private JLabel lblPrice;
	private JABSRealRedisplayField txtPrice;

	private JLabel lblAmount;
	private JABSRealRedisplayField txtAmount;

	/**
	 * Presentation handed to the detail dialog as its parent presentation, separate from the
	 * parent data entry form that supplies the access level.
	 */
	private JABSPresentationObject clientPresentation;

	public ClientRentAdjustmentsTable(
			JABSPresentationObject parentDataEntryForm, JABSPresentationObject clientPresentation) {
		super(false, 111);
		setTitle(res.getString("clientRentTablelabel"));

		// The access level is copied from the parent form once, at construction, and is not
		// tracked afterwards.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		titleLabel.setVisible(false);
		this.clientPresentation = clientPresentation;

		// Registers this panel as a listener so valueChanged can toggle the Delete button for each
		// selected row.
		table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Fills the client and customer header fields as "number | name"; both the client and its
	 * customer must be non-null.
	 */
	public void setClient(Client client) {
		this.client = client;
		txtClient.setText(client.getClientNumber() + " | " + client.getName());
		txtCustomer.setText(client.getCustomer().getNumber() + " | "
				+ client.getCustomer().getName());
	}

	/**
	 * Each reference field shows "code | description" in the current language, with an empty
	 * description when none exists for that language. A null product, size or finishing method
	 * leaves that field's previous text unchanged.
	 */
	public void setCurrentRentAdjustment(ClientRentAdjustmentView clr) {
		this.currentRent = clr;

		if (currentRent.getProduct() != null) {

			txtProduct.setText(currentRent.getProduct().getCode()
					+ " | "

					+ (currentRent.getProduct().getDescription(
							ABSSettings.getCurrentLanguage()) == null ? ""
							: currentRent.getProduct()
									.getDescription(
											ABSSettings.getCurrentLanguage())
									.getDescription()));
		}

		if (currentRent.getSizeDefinition() != null) {

			txtSize.setText(currentRent.getSizeDefinition().getCode()
					+ " | "

					+ (currentRent.getSizeDefinition().getDescription(
							ABSSettings.getCurrentLanguage()) == null ? ""
							: currentRent.getSizeDefinition()
									.getDescription(
											ABSSettings.getCurrentLanguage())
									.getDescription()));
		}

		if (currentRent.getFinishingMethod() != null) {

			txtFinishingMethod
					.setText(currentRent.getFinishingMethod().getCode()
							+ " | "

							+ (currentRent.getFinishingMethod().getDescription(
									ABSSettings.getCurrentLanguage()) == null ? ""
									: currentRent.getFinishingMethod()
											.getDescription(
													ABSSettings
															.getCurrentLanguage())
											.getDescription()));
		}

		// Quantity, price and amount are display-only, and amount is derived here. For example,
		// quantity 4 and price 2.50 show 10.00, using the two decimals configured in
		// createHeaderPanel.
		txtCurrentQty.setValue(currentRent.getQuantity());
		txtCurrentQty.setEnabled(false);

		txtPrice.setText(String.valueOf(currentRent.getPrice()));
		txtPrice.setEnabled(false);

		txtAmount.setValue(currentRent.getQuantity() * currentRent.getPrice());
		txtAmount.setEnabled(false);
	}

	@Override
	protected void createHeaderPanel() {

		// If this runs from the superclass constructor, the res field initializer has not executed
		// yet, so the bundle is loaded here to avoid dereferencing null.
		if (res == null) {
			res = ABSResourceBundle.getBundle("Client_Res");
		}

		// header
		headerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel innerHeaderPanel = new ABSGridBagPanel();

		// client
		lblClient = new JLabel();
		lblClient.setText(res.getString("clientrent.addrent.client"));
		txtClient = new JABSRedisplayField();
		txtClient.setPreferredSize(new Dimension(314, 19));
		txtClient.setMinimumSize(txtClient.getPreferredSize());
		lblClient.setLabelFor(txtClient);

		// customer
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("clientrent.addrent.customer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(new Dimension(314, 19));
		txtCustomer.setMinimumSize(txtCustomer.getPreferredSize());
		lblCustomer.setLabelFor(txtCustomer);

		// product
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("clientrent.addrent.product"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(new Dimension(314, 19));
		txtProduct.setMinimumSize(txtProduct.getPreferredSize());
		lblProduct.setLabelFor(txtProduct);

		// size - finishing method
		lblSizeFM = new JLabel();
		lblSizeFM.setText(res.getString("clientrent.addrent.sizefm"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		lblSizeFM.setLabelFor(txtSize);

		// current qty
		lblCurrentQty = new JLabel();
		lblCurrentQty.setText(res.getString("clientrent.addrent.currentqty"));
		txtCurrentQty = new JABSRealRedisplayField(6, 0);
		txtCurrentQty.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtCurrentQty.setEditable(false);
		lblCurrentQty.setLabelFor(txtCurrentQty);

		// price
		lblPrice = new JLabel();
		lblPrice.setText(res.getString("clientrent.addrent.price"));
		txtPrice = new JABSRealRedisplayField(6, 2);
		txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtPrice.setEditable(false);
		lblPrice.setLabelFor(txtPrice);

		// amount
		lblAmount = new JLabel();
		lblAmount.setText(res.getString("clientrent.addrent.amount"));
		txtAmount = new JABSRealRedisplayField(6, 2);
		txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtAmount.setEditable(false);
		lblAmount.setLabelFor(txtAmount);

		// The layout has five rows: customer, client, product, size beside finishing method, and
		// finally quantity, price and amount on one row.
		innerHeaderPanel.addComponent(lblCustomer, 1, 1);
		innerHeaderPanel.addComponent(txtCustomer, 1, 2, 5, 1);

		innerHeaderPanel.addComponent(lblClient, 2, 1);
		innerHeaderPanel.addComponent(txtClient, 2, 2, 5, 1);

		innerHeaderPanel.addComponent(lblProduct, 3, 1);
		innerHeaderPanel.addComponent(txtProduct, 3, 2, 5, 1);

		innerHeaderPanel.addComponent(lblSizeFM, 4, 1);
		innerHeaderPanel.addComponent(txtSize, 4, 2, 3, 1);
		innerHeaderPanel.addComponent(txtFinishingMethod, 4, 5, 2, 1);

		innerHeaderPanel.addComponent(lblCurrentQty, 5, 1, 1, 1);
		innerHeaderPanel.addComponent(txtCurrentQty, 5, 2, 1, 1);

		innerHeaderPanel.addComponent(lblPrice, 5, 3, 1, 1);
		innerHeaderPanel.addComponent(txtPrice, 5, 4, 1, 1);

		innerHeaderPanel.addComponent(lblAmount, 5, 5, 1, 1);
		innerHeaderPanel.addComponent(txtAmount, 5, 6, 1, 1);

		headerPanel.add(BorderLayout.WEST, innerHeaderPanel);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		// A client with ID -1 has nothing stored in the database, so its rows are filtered from
		// the adjustments held on the client object.
		if (client.getID() == -1) { // treba da filtriram po proizvod/size/fm

			return filterAdjustmentLinesForNewClient(client
					.getAllClientRentAdjustments());

		} else { // client is existing in the database
			ArrayList list = null;
			// Unless product, size and finishing method are all set on the current rent, no server
			// query is made and null is returned.
			if (currentRent.getProduct() != null
					&& currentRent.getSizeDefinition() != null
					&& currentRent.getFinishingMethod() != null) {

				list = ProxyAppServer.getInstance().getPWBMgr()
						.loadAllForClientRentAdjustmentsScreen(
								client.getID(),
								currentRent.getProduct().getID(),
								currentRent.getSizeDefinition().getID(),
								currentRent.getFinishingMethod().getID());
			}

			return list;
		}
	}

	/**
	 * Keeps the lines whose product, size and finishing method IDs all equal those of the current
	 * rent. For example, with current IDs 3, 1 and 2, a line with IDs 3, 1 and 5 is dropped.
	 * Returns null, not an empty list, for null or empty input or an incomplete current rent.
	 * Every line must have all three references set.
	 */
	public ArrayList filterAdjustmentLinesForNewClient(ArrayList list) {

		if (list == null || list.size() == 0)
			return null;

		if (currentRent.getProduct() == null
				|| currentRent.getSizeDefinition() == null
				|| currentRent.getFinishingMethod() == null)
			return null;

		ArrayList result = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			ClientRentAdjustmentView line = (ClientRentAdjustmentView) list
					.get(i);

			// test for product, size and finishing method
			if (line.getProduct().getID() == currentRent.getProduct().getID() &&
					line.getSizeDefinition().getID() == currentRent
							.getSizeDefinition().getID()
					&& line.getFinishingMethod().getID() == currentRent
							.getFinishingMethod().getID()) {
				result.add(line);
			}
		}

		return result;
	}

	@Override
	public void deleteRecord(long id) throws Exception {

		// For an unsaved client the id argument is ignored. The selected row's object is flagged
		// 'D' and removed from the client's adjustment list, so getCollection no longer returns
		// it.
		if (client.getID() == -1) { // nista ne moze da se briše treba samo da
									// markiram flag obrisano

			int selectedRow = table.getSelectedRow();
			if (selectedRow == -1) {
				return;
			}

			// Converts the view index to a model index so that a sorted view does not pick the
			// wrong object.
			int modelRow = table.convertViewRowToModelRow(selectedRow);

			ClientRentAdjustment rentAdj = (ClientRentAdjustment) getTableModel()
					.getObjectAt(modelRow);

			rentAdj.setDbFlag('D');
			client.getAllClientRentAdjustments().remove(rentAdj);

		} else {

			// For a saved client, only positive ids are sent to the server delete.
			if (id > 0) {
				ProxyAppServer.getInstance().getPWBMgr()
						.genericDelete(id, ClientRentAdjustment.class);
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// oznacen red u tabeli
		// treba da provjerim datum adjustmenta i ako je veci od danasnjeg da
		// omogucim brisanje

		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1) {
			return;
		}

		int modelRow = table.convertViewRowToModelRow(selectedRow);

		ClientRentAdjustment rentAdj = (ClientRentAdjustment) getTableModel()
				.getObjectAt(modelRow);
		if (rentAdj != null) {

			// Adjustments dated today or earlier cannot be deleted. For example, an adjustment
			// dated tomorrow compares greater than today and enables Delete. A null row object
			// leaves the button as it was.
			if (ABSUtil.compareSQLDates(rentAdj.getAdjustmentDate(),
					new Date(System.currentTimeMillis())) <= 0) {
				btnDelete.setEnabled(false);
			} else {
				btnDelete.setEnabled(true);
			}
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ClientRentAdjustmentsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {

		// Only model columns 0 to 3 (date, reason, quantity, remark) get view columns. Reason
		// code, user and timestamp exist in the model but are not shown by this column model.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 120));
		tcm.addColumn(new TableColumn(1, 130));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 120));

		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The anonymous subclass supplies this table's current client and the client presentation
		// to the dialog. Its getOpenedFrom returns 1, whereas the rent table's dialog returns 0.
		return new ClientRentAdjustmentDetailDialog(getAccessLevel(),
				tableModel) {

			@Override
			public Client getClient() {
				return ClientRentAdjustmentsTable.this.client;
			}

			@Override
			public int getOpenedFrom() {
				return 1;
			}

			@Override
			public JABSPresentationObject getParentPresentation() {
				return ClientRentAdjustmentsTable.this.clientPresentation;
			}
		};
	}

	/**
	 * Read-only model that maps each ClientRentAdjustment row to seven columns. getColumnClass
	 * gives date, quantity and timestamp their types so that Swing can choose a renderer for each.
	 */
	public class ClientRentAdjustmentsTableModel extends ABSPOChildTableModel {
		private ABSResourceBundle res = ABSResourceBundle
				.getBundle("Client_Res");

		protected Object getValueAtColumn(IPOChild poChild, int col) {
			ClientRentAdjustment rentAdj = (ClientRentAdjustment) poChild;

			switch (col) {
			case 0:// adjustment date
				return rentAdj.getAdjustmentDate();

			case 1: // reason code description
				// Blank when there is no reason code, or when that code has no description in the
				// current language.
				return rentAdj.getReasonCode() == null
						? ""
						: rentAdj.getReasonCode().getDescription(
								ABSSettings.getCurrentLanguage()) == null
								? ""
								: rentAdj.getReasonCode()
										.getDescription(
												ABSSettings
														.getCurrentLanguage())
										.getDescription();

			case 2: // quantity
				return rentAdj.getQuantity();

			case 3: // remark
				return rentAdj.getRemark();

			case 4: // reason code code
				return rentAdj.getReasonCode() == null
						? ""
						: rentAdj.getReasonCode().getCode();

			// Resolves the user name through the application server on every call for this cell.
			case 5: // username
				return ProxyAppServer.getInstance().getSysUserName(
						rentAdj.getSystemUserID());

			case 6: // time stamp
				return rentAdj.getTimestamp();

			}

			// Any column index outside 0 to 6 yields null.
			return null;
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public int getColumnCount() {
			return 7;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: // adjustment date
				return res.getString("clientrent.addrent.table.adjDate");

			case 1: // reason code description
				return res.getString("clientrent.addrent.table.reason");

			case 2: // quantity
				return res.getString("clientrent.addrent.table.qty");

			case 3: // remark
				return res.getString("clientrent.addrent.table.remark");

			case 4: // reason code code
				return res.getString("clientrent.addrent.table.rescode");

			case 5: // username
				return res.getString("clientrent.addrent.table.sysuser");

			case 6: // time stamp
				return res.getString("clientrent.addrent.table.time");

			default:
				return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			case 0: // adjustment date
				return java.sql.Date.class;

			case 2: // quantity
				return Integer.class;

			case 6: // time stamp
				return Timestamp.class;

			default:
				return String.class;
			}
		}
	}
}
