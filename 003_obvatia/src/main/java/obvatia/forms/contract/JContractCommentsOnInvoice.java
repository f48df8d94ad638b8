/*
 * Edits a contract's invoice comment, which is billing comment type 1: a validity period from two
 * date fields plus text whose size is limited by server settings. load fetches the record by ID
 * and type. mapObjectToScreen fills the fields and, for a new or dateless record, defaults the
 * period from the parent contract. mapScreenToObject writes the fields back with type 1.
 * validateObject keeps a filled-in period inside the contract's dates, and the parent object must
 * be a Contract because each mapping and check casts it.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.IContractFields;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCompliancyComment;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class JContractCommentsOnInvoice extends JAbsPresentationObjectForCompliency<ContractBillingComments> implements DateChangeListener 
{
	
	private transient ABSResourceBundle res;
	/**
	 * Used both as the comment's line limit and as the row span of the comment field; it stays 0
	 * until a setting lookup succeeds.
	 */
	private int settingNoRows;
	private JABSFaddingLabel flContractCommentsOnInvoice;
	private JABSCompliancyLabel lblValidFrom;
	private JABSDateField dfStartDate;
	private JLabel lblTo;
	private JABSDateField dfEndDate;
	private JLabel lblComments;
	private JABSCompliancyComment btnCommentOnInvoice;
	
	
	public JContractCommentsOnInvoice() {
		super();
		// ID -1 marks an unsaved record, which mapObjectToScreen treats as new because it tests
		// getID() <= 0.
		setCurrentObject(new ContractBillingComments(-1L));
		try {
			settingNoRows = ProxyAppServer.getInstance().getIntegerSettingValue("INVNOOFLINESPERCOMMENT");
			// btnCommentOnInvoice must already exist here; any exception from it or from either
			// lookup goes to ExceptionHandler and skips the remaining limits.
			btnCommentOnInvoice.setMaxCharsPerLine(ProxyAppServer.getInstance().getIntegerSettingValue("INVNOCHARPERLINE"));
			btnCommentOnInvoice.setMaxLines(settingNoRows);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The type 1 passed here matches what mapScreenToObject writes and what the comment field is
	 * given, so loading and saving address the same kind of comment.
	 */
	@Override
	public ContractBillingComments load(long id, boolean logNoDataFound) throws Exception {
		// comment type 1: invoice
		return ProxyAppServer.getInstance().getCustomerMgr().getContractBillingCommentsForIDAndType(id,1);
	};

	@Override
	protected void mapScreenToObject(ContractBillingComments po) 
	{
		ContractBillingComments contractBillingComments = po;
		Contract contract = (Contract)getParentObject();
		contractBillingComments.setContract(contract);
						
		contractBillingComments.setType(1);
		// An empty date field is saved as ABSUtil.getABSMaxDate() instead of null, so the record
		// always receives both dates.
		contractBillingComments.setStartDate(dfStartDate.getSQLDate() != null ? 
				dfStartDate.getSQLDate() : ABSUtil.getABSMaxDate());
		contractBillingComments.setEndDate(dfEndDate.getSQLDate() != null ? 
				dfEndDate.getSQLDate() : ABSUtil.getABSMaxDate());
		contractBillingComments.setDescription(btnCommentOnInvoice.getText());
	}

	@Override
	protected void mapObjectToScreen(ContractBillingComments po) 
	{
		if(po == null ||
		   getParentObject() == null)
		{
			return;
		}
		
		Contract contract = (Contract)getParentObject();

		ContractBillingComments contractBillingComments = po;
		
		// A new record (ID 0 or below, such as the -1 from the constructor) or one missing either
		// date gets a default period instead of its stored one.
		if (po.getID()  <= 0 || 
			(contractBillingComments.getStartDate() == null ||
			 contractBillingComments.getEndDate() == null)) {

			Date currentDate = new Date(System.currentTimeMillis());
			if (contract != null){
				// Start is the later of today and the contract start: for a contract beginning
				// next month it shows the contract start, and for one begun last year it shows
				// today.
				dfStartDate.setDate(ABSUtil.compareSQLDates(currentDate,contract.getStartDate()) >=0 ? currentDate : contract.getStartDate());
			}
			else{
				dfStartDate.setDate(currentDate);
			}
			
			dfEndDate.setDate(contract != null? contract.getEndDate(): currentDate);
		}
		else{
			dfStartDate.setDate(contractBillingComments.getStartDate());
			dfEndDate.setDate(contractBillingComments.getEndDate());
		}
		
		btnCommentOnInvoice.setText(contractBillingComments.getDescription());
		
		lblValidFrom.refreshCompliancy();
	}

	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		this.flContractCommentsOnInvoice = new JABSFaddingLabel(res.getString("flCommentsOnInvoice"),UIManager.getFont("FaddingLabel.font"));

		lblValidFrom = new JABSCompliancyLabel();
		lblValidFrom.setName("lblValidFrom");
		lblValidFrom.setText(res.getString("lblValidFrom"));
		
		dfStartDate = new JABSDateField();
		dfStartDate.addDateChangeListener(this);
		lblValidFrom.setLabelFor(dfStartDate);
	
		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));
		
		dfEndDate = new JABSDateField();
		lblTo.setLabelFor(dfEndDate);
	
		lblComments = new JLabel();
		lblComments.setText(res.getString("lblComments"));
		
		this.btnCommentOnInvoice = new JABSCompliancyComment(IContractFields.FIELDS.btnCommentOnInvoice.getName()); 
		btnCommentOnInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnCommentOnInvoice.setNoOfChars(300);
		btnCommentOnInvoice.setPreferredSize(new Dimension(300, 150));
		btnCommentOnInvoice.setDfStartDate(dfStartDate);
		btnCommentOnInvoice.setDfEndDate(dfEndDate);
		btnCommentOnInvoice.setType(1);
		lblComments.setLabelFor(btnCommentOnInvoice);
		lblValidFrom.setCompliancyLabelFor(btnCommentOnInvoice);

		
	}
	/**
	 * All components are initialized, added and listeners are added here.
	 */
	@Override
	protected void jbInit() 
	{
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// index counts layout lines; lblValidFrom uses it without incrementing, so the label and
		// the date panel share one line, giving heading, dates, comments label, then comment
		// field.
		int index = 1;
		gridBagPanel.addFilledComponent(
				flContractCommentsOnInvoice, index++, 1, 3,
				1, GridBagConstraints.HORIZONTAL);		

		gridBagPanel.addComponent(lblValidFrom, index, 1);
		
		ABSGridBagPanel gridBagPanelDates = new ABSGridBagPanel();
		gridBagPanelDates.addComponent(dfStartDate, 1, 1);
		gridBagPanelDates.addComponent(lblTo,1, 2);
		gridBagPanelDates.addComponent(dfEndDate, 1, 3);
		gridBagPanel.addComponent(gridBagPanelDates, index++, 2);
		gridBagPanel.addComponent(lblComments, index++, 1);
		try {
			// If this lookup throws, settingNoRows keeps whatever value it already held, and that
			// value sets the comment field's span.
			settingNoRows = ProxyAppServer.getInstance().getIntegerSettingValue("INVNOOFLINESPERCOMMENT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		gridBagPanel.addFilledComponent(btnCommentOnInvoice, index++, 1, 2,
				settingNoRows,GridBagConstraints.HORIZONTAL);
		
	
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
	}
	
	
	protected boolean validateObject() {
		
		if(!super.validateObject())
		{
			return false;
		}
		
		// The range checks run only when both dates are set and the comment has non-blank text;
		// otherwise validation passes.
		if( dfStartDate.getSQLDate() != null &&
		    dfEndDate.getSQLDate() != null &&
		   !"".equals(btnCommentOnInvoice.getText().trim()))
		{
			Contract contract = (Contract)getParentObject();
						
			// Start must lie between the contract's start and end.
			if(ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getStartDate()) < 0 ||
			   ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getEndDate()) > 0 )
			{
				// Returning after the message stops at the first failure, so the end date is
				// checked only once the start date passes.
				JOptionPane.showMessageDialog(null, 
						res.getString("startDateNotValid"), 
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			
			// End must not precede start nor pass the contract end: for a contract ending this
			// year, an end next year is rejected even with a valid start.
			if(ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), dfStartDate.getSQLDate()) < 0 ||
			   ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contract.getEndDate()) > 0 )
			{
				JOptionPane.showMessageDialog(null, 
						res.getString("endDateNotValid"), 
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			
		}
		return true;		
	}

	/**
	 * Implementation of Interface DateChangeListener
	 * which is responsible for updating the compliancy icon
	 * if the validity change
	 */
	public void dateChanged(DateChangeEvent e) {
		lblValidFrom.refreshCompliancy();
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().storeContractBillingComments(getCurrentObject());
	}

	@Override
	public void create() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().createContractComponents(getCurrentObject());
	}
	
}
