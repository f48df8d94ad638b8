/*
 * Edits the link between a contract customer and one of its contract purchase orders, with the
 * period during which that purchase order applies to the customer. The caller must pass the
 * contract customer to setContractCustomer before loading or validating, because load,
 * mapObjectToScreen, validateObject and the date defaults all read it. Choosing a purchase order
 * in the combo box fills default start and end dates from the overlap of the two periods. On save,
 * mapScreenToObject copies the chosen order's fields onto the record, and validateObject first
 * checks that both dates fall inside both periods. Persistence goes through the customer manager
 * of the application server proxy.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.sql.Date;
import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JPurchaseOrderToCustomer extends JABSPresentationObject {

	/** Resource Bundle */
	private ABSResourceBundle res;

	// Visual
	protected JPanel panelMain;

	protected JLabel lblContract;
	protected JABSRedisplayField txtContract;

	protected JLabel lblContractOwner;
	protected JABSRedisplayField txtContractOwner;

	protected JLabel lblCustomer;
	protected JABSRedisplayField txtCustomer;

	protected JLabel lblPONumber;
	protected ContractPurchaseOrderComboBox cmbContractPurchaseOrder;

	private JLabel lblStartDate;
	private JABSDateField dfStartDate;

	private JLabel lblEndDate;
	private JABSDateField dfEndDate;

	/**
	 * Context supplied by setContractCustomer. It must be non-null before load and validateObject,
	 * which dereference it without a check.
	 */
	private ContractCustomer contractCustomer;
	/**
	 * The record most recently shown by mapObjectToScreen. The date fields are read back from it.
	 */
	private ContractPOCustomer contractPOCustomer;

	public JPurchaseOrderToCustomer() {
		// Initialize the current object
		setCurrentObject(new ContractPOCustomer());
	}

	/**
	 * The server's generic create returns the new key, which is stored on the current object so
	 * later stores and loads address the same row.
	 */
	public void create() throws Exception {
		// Set the generated ID to the current object
		getCurrentObject().setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(getCurrentObject()));
	}

	/**
	 * The record is looked up by its own ID together with the current contract customer's ID, so
	 * setContractCustomer must have been called first.
	 */
	public PersistentObject load(long ID) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().loadContractPOCustomer(ID,
				contractCustomer.getID());
		return po;
	}

	public void remove() throws Exception {
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * The record takes the selected purchase order's ID as its own, along with its number, dates
	 * and invoiced amount. The link's own period comes from the two date fields. The combo is
	 * marked not-null, so a selection is expected here.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		ContractPOCustomer cpoc = (ContractPOCustomer) po;
		cpoc.setID(((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getID());
		cpoc.setStartDate(((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getStartDate());
		cpoc.setPurchaseOrderNumber(
				((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getPurchaseOrderNumber());
		cpoc.setExpirationDate(((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getExpirationDate());
		cpoc.setInvoicedAmount(((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getInvoicedAmount());
		cpoc.setContractCustomer(contractCustomer);
		cpoc.setStartDateContractPOCustomer(dfStartDate.getSQLDate());
		cpoc.setEndDateContractPOCustomer(dfEndDate.getSQLDate());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null)
			return;
		// The object is kept so the date fields below can be filled from it.
		contractPOCustomer = (ContractPOCustomer) po;

		if (contractCustomer != null) {
			Contract contract = contractCustomer.getContract();
			txtContract.setText(contract.getCode(), contract.getDescription());
			// The owner shown follows a fixed priority: the master agreement, then the owner
			// value, then the contract's customer. If none is set, the field keeps its previous
			// text.
			if (contract.getMasterAgreement() != null)
				txtContractOwner.setText(contract.getMasterAgreement().getCode(),
						contract.getMasterAgreement().getDescription());
			else if (contract.getOwner() != null)
				txtContractOwner.setText(contract.getOwner());
			else if (contract.getCustomer() != null)
				txtContractOwner.setText(contract.getCustomer().getNumber() + "", contract.getCustomer().getName());

			txtCustomer.setText(contractCustomer.getCustomer().getNumber() + "", contractCustomer.getCustomer().getName());
			// The combo is reloaded with the purchase orders of this contract customer before any
			// selection is made.
			cmbContractPurchaseOrder.refreshComboForContractCustomer(contractCustomer);
		}

		// When getMode() returns 2, the loaded record is added to the combo and selected, and the
		// order and start date are locked. In any other mode, the start date is editable only when
		// the mode is not 3 and the access level is 0.
		if (getMode() == 2) {
			cmbContractPurchaseOrder.refreshExtraObjectAndSelect(contractPOCustomer);
			cmbContractPurchaseOrder.setEnabled(false);
			dfStartDate.setEnabled(false);
		} else {
			cmbContractPurchaseOrder.setEnabled(true);
			dfStartDate.setEnabled((getMode() != 3) && (getAccessLevel() == 0));
		}

		// Dates are applied last, so any defaults written by the combo listeners during the
		// refresh above are replaced by the stored values.
		dfStartDate.setDate(contractPOCustomer.getStartDateContractPOCustomer());
		dfEndDate.setDate(contractPOCustomer.getEndDateContractPOCustomer());
	}

	public void setContractCustomer(ContractCustomer cc) {
		this.contractCustomer = cc;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("PurchaseOrderToCustomer_Res");

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContract.setLabelFor(txtContract);

		lblContractOwner = new JLabel();
		lblContractOwner.setText(res.getString("lblContractOwner"));
		txtContractOwner = new JABSRedisplayField();
		txtContractOwner.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContractOwner.setLabelFor(txtContractOwner);

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblPONumber = new JLabel();
		lblPONumber.setText(res.getString("lblPONumber"));
		cmbContractPurchaseOrder = ContractPurchaseOrderComboBox.createEmptyComboBox(false);
		cmbContractPurchaseOrder.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		// Both action and item events recompute the defaults. Running it twice for one selection
		// gives the same dates, because the computation depends only on the selected order and the
		// contract customer.
		cmbContractPurchaseOrder.addActionListener(
				ev -> updateDefaultStartAndEndDate((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()));
		cmbContractPurchaseOrder.addItemListener(
				ev -> updateDefaultStartAndEndDate((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()));
		cmbContractPurchaseOrder.setNotNull(true);
		lblPONumber.setLabelFor(cmbContractPurchaseOrder);

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);

		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		lblEndDate.setLabelFor(dfEndDate);

	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// Each label sits in column 1 and its field in column 2. The index advances once per pair,
		// giving rows 1 to 6.
		int index = 1;

		gridBagPanel.addComponent(lblContract, index, 1);
		gridBagPanel.addFilledComponent(txtContract, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(lblContractOwner, index, 1);
		gridBagPanel.addFilledComponent(txtContractOwner, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(lblCustomer, index, 1);
		gridBagPanel.addFilledComponent(txtCustomer, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(lblPONumber, index, 1);
		gridBagPanel.addFilledComponent(cmbContractPurchaseOrder, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(lblStartDate, index, 1);
		gridBagPanel.addComponent(dfStartDate, index++, 2);

		gridBagPanel.addComponent(lblEndDate, index, 1);
		gridBagPanel.addComponent(dfEndDate, index++, 2);

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	@Override
	protected boolean validateObject() {
		// Checks run in a fixed order and stop at the first failure, showing one message. The
		// start date must lie within the contract customer period and the purchase order period.
		// The end date must not precede the start and must lie within both periods. Example:
		// customer period day 10 to 90, order day 20 to 60, start day 15 fails the second check
		// with the order's start date in the message.
		if (super.validateObject()) {
			if (ABSUtil.compareSQLDates(dfStartDate.getDate(),
					contractCustomer.getStartDateCustomerContract()) < 0) {
				showErrorMessage(res.getString("msgStartDateCustomerContractStartDate"),
						contractCustomer.getStartDateCustomerContract());
				return false;
			}
			if (ABSUtil.compareSQLDates(dfStartDate.getDate(),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getStartDate()) < 0) {
				showErrorMessage(res.getString("msgStartDateContractPurchaseOrderStartDate"),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getStartDate());
				return false;
			}
			if (ABSUtil.compareSQLDates(dfStartDate.getDate(),
					contractCustomer.getEndDateCustomerContract()) > 0) {
				showErrorMessage(res.getString("msgStartDateCustomerContractEndDate"),
						contractCustomer.getEndDateCustomerContract());
				return false;
			}
			if (ABSUtil.compareSQLDates(dfStartDate.getDate(),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getExpirationDate()) > 0) {
				showErrorMessage(res.getString("msgStartDateContractPurchaseOrderExpirationDate"),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getExpirationDate());
				return false;
			}
			if (ABSUtil.compareSQLDates(dfEndDate.getDate(),
					dfStartDate.getDate()) < 0) {
				// This message has no date to insert, so it is shown directly rather than through
				// showErrorMessage.
				JOptionPane.showMessageDialog(this, res.getString("msgEndDateStartDate"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (ABSUtil.compareSQLDates(dfEndDate.getDate(),
					contractCustomer.getStartDateCustomerContract()) < 0) {
				showErrorMessage(res.getString("msgEndDateCustomerContractStartDate"),
						contractCustomer.getStartDateCustomerContract());
				return false;
			}
			if (ABSUtil.compareSQLDates(dfEndDate.getDate(),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getStartDate()) < 0) {
				showErrorMessage(res.getString("msgEndDateContractPurchaseOrderStartDate"),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getStartDate());
				return false;
			}
			if (ABSUtil.compareSQLDates(dfEndDate.getDate(),
					contractCustomer.getEndDateCustomerContract()) > 0) {
				showErrorMessage(res.getString("msgEndDateCustomerContractEndDate"),
						contractCustomer.getEndDateCustomerContract());
				return false;
			}
			if (ABSUtil.compareSQLDates(dfEndDate.getDate(),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getExpirationDate()) > 0) {
				showErrorMessage(res.getString("msgEndDateContractPurchaseOrderExpirationDate"),
					((ContractPurchaseOrder) cmbContractPurchaseOrder.getSelectedItem()).getExpirationDate());
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * The date is formatted with the default-locale date style and substituted as argument 0 of
	 * the message pattern from the bundle.
	 */
	private void showErrorMessage(String message, Date date) {
		DateFormat dateFormat = DateFormat.getDateInstance();
		JOptionPane.showMessageDialog(this, MessageFormat.format(message, dateFormat.format(date)),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	}

	public void updateDefaultStartAndEndDate(ContractPurchaseOrder cpo) {
		// Nothing changes if no order is selected or no contract customer is set. When the two
		// dates are equal, the contract customer's date is used. Example: customer period day 10
		// to 90 and order day 20 to 60 give start day 20 and end day 60.
		if (cpo != null && contractCustomer != null) {
			// Default to the latest start and the earliest end of both periods
			dfStartDate.setDate(ABSUtil.compareSQLDates(
					contractCustomer.getStartDateCustomerContract(),
					cpo.getStartDate()) >= 0 ? contractCustomer.getStartDateCustomerContract() : cpo.getStartDate());
			dfEndDate.setDate(ABSUtil.compareSQLDates(
					contractCustomer.getEndDateCustomerContract(),
					cpo.getExpirationDate()) <= 0 ? contractCustomer.getEndDateCustomerContract() : cpo.getExpirationDate());
		}
	}
}
