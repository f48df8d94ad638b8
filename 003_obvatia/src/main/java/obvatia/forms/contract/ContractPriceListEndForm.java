/*
 * Modal dialog that ends one customer's price list within a contract. The constructors store the
 * contract customer, the price list and the parent table, then prefill the contract, the customer
 * and the current end date. On OK, the new end date is checked against five bounds. Only a date
 * that passes is sent to the server, after which the parent table is reloaded for this contract. A
 * rejected date or a server error keeps the dialog open.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ContractPriceListEndForm extends ABSSelectionDialog {
	
	private ABSResourceBundle res;
	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblEndDate;
	private JABSDateField dfEndDate;
	private ContractCustomer contractCustomer;
	private PriceListPerCustomer priceListPerCustomer;
	private JABSTablePanel parentTable;
	
	/**
	 * Public constructor.
	 * @param frame
	 */
	public ContractPriceListEndForm(Frame frame) {
		// With no contract customer, mapObjectToScreen returns early and the fields stay empty.
		this(frame, null, null, null);
	}
	
	/**
	 * Public constructor.
	 * @param parentTable
	 * @param priceListPerCustomer
	 * @param contractCustomer
	 */
	public ContractPriceListEndForm(JABSTablePanel parentTable,
			PriceListPerCustomer priceListPerCustomer,
			ContractCustomer contractCustomer) {
		this(MainFrame.getInstance(), parentTable, priceListPerCustomer, contractCustomer); 
	}

	/**
	 * Public constructor.
	 * @param frame
	 * @param parentTable
	 * @param priceListPerCustomer
	 * @param contractCustomer
	 */
	public ContractPriceListEndForm(Frame frame,
 									JABSTablePanel parentTable,
									PriceListPerCustomer priceListPerCustomer,
									ContractCustomer contractCustomer) {
		super(frame, true);
		this.priceListPerCustomer = priceListPerCustomer;
		this.contractCustomer = contractCustomer;
		this.parentTable = parentTable;
		
		// Reads txtContract and the other fields, so the components must already exist when this
		// runs.
		mapObjectToScreen(this.contractCustomer, this.priceListPerCustomer);
	}

	/**
	 * Initialize components.
	 */
	protected void jbInitComponents() {
		res = ABSResourceBundle.getBundle("ContractPriceListEnd_Res");
		setTitle(res.getString("titleContractPriceList"));
		
		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContract.setLabelFor(txtContract);
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		
		dfEndDate = new JABSDateField();
		// The end date field may not be left empty.
		dfEndDate.setNotNull(true);
		lblEndDate.setLabelFor(dfEndDate);
	}

	/**
	 * Map attributes of the ContractCustomer Object to form components.
	 * @param contractCustomer
	 * @param priceListPerCustomer
	 */
	protected void mapObjectToScreen(ContractCustomer contractCustomer,
									 PriceListPerCustomer priceListPerCustomer) {
		// The price list is not checked for null, so it must be given whenever a contract customer
		// is.
		if (contractCustomer == null)
			return;
		Contract contract = contractCustomer.getContract();
		txtContract.setText(contract.getCode(), contract.getDescription());
		if (contractCustomer.getCustomer() != null)
			txtCustomer.setText(contractCustomer.getCustomer().getNumber() + "",
					contractCustomer.getCustomer().getName());
		// The field starts with the price list's current inactive date.
		dfEndDate.setDate(priceListPerCustomer.getDateInactive());
		
	}
	
	public boolean actionOk() {
		// The date must fall on or after the price list's active date, the customer contract start
		// and the contract price list start, and on or before the customer contract end and the
		// contract price list end. For example, with activation on day 10 and a contract end on
		// day 30, day 5 fails, day 20 passes, and days 10 and 30 both pass.
		if (ABSUtil.compareSQLDates(dfEndDate.getDate(), 
				priceListPerCustomer.getDateActive()) >= 0 && 
			ABSUtil.compareSQLDates(dfEndDate.getDate(), 
				contractCustomer.getStartDateCustomerContract()) >= 0 && 
			ABSUtil.compareSQLDates(dfEndDate.getDate(), 
				priceListPerCustomer.getGeneralPriceList().getContractPriceList().getStartDate()) >= 0 &&
			ABSUtil.compareSQLDates(dfEndDate.getDate(), 
				contractCustomer.getEndDateCustomerContract()) <= 0 && 
			ABSUtil.compareSQLDates(dfEndDate.getDate(), 
				priceListPerCustomer.getGeneralPriceList().getContractPriceList().getEndDate()) <= 0) {
			try {
				// Sends the price list id and the chosen date converted to a long.
				ProxyAppServer.getInstance().getCustomerMgr().
					updatePriceListsPerCustomersEndDate(priceListPerCustomer.getID(),
							ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
			} catch(ServerArchipelException e) {
				// A server failure is reported and the dialog stays open.
				ExceptionHandler.handle(e);
				return false;
			}
				// The refresh runs only after the server update succeeds.
				parentTable.populate(getSelectionCriteriaForParentTable());
				return true;			
		} else {
			// Shows an error when any bound fails, and the dialog stays open.
			JOptionPane.showMessageDialog(this, res.getString("msgEndDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}		
	}
	
	public void initializeMainPanel() throws Exception {
		jbInitComponents();
		// Because of the post-increment, each label and its field share a row before the counter
		// advances.
		int line = 1;
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblContract, line, 1);
		mainPanel.addComponent(txtContract, line++, 2, 5, 1);
		mainPanel.addComponent(lblCustomer, line, 1);
		mainPanel.addComponent(txtCustomer, line++, 2, 5, 1);
		mainPanel.addComponent(lblEndDate, line, 1);
		mainPanel.addComponent(dfEndDate, line++, 2);
		
		// Replaces the OK button's text.
		btnOk.setText(res.getString("btnPutEndDate"));
	}
	
	private SelectionCriteria getSelectionCriteriaForParentTable() {
		// Reuses the parent's current criteria when it has them and builds new criteria otherwise.
		// Either way, the contract id is added so the reload covers this contract.
		SelectionCriteria sc = parentTable.getCurrentSelectionCriteria();
		if (sc == null)
			sc = new SelectionCriteria();
		sc.addCondition("contract", 1, Long.valueOf(this.contractCustomer.getContract().getID()), 9);
		return sc;
	}

}
