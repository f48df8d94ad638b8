/*
 * Edits a contract's statement comment, which is billing comment type 2: a validity period from
 * two date fields plus text with a line limit taken from a server setting. load fetches the record
 * by ID and type 2. mapObjectToScreen shows the stored period or, for a new or dateless record,
 * one derived from the parent contract. mapScreenToObject writes the fields back as type 2.
 * validateObject rejects a filled-in period outside the contract, and each of these methods casts
 * the parent object to Contract.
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

public class JContractCommentsOnStatement extends JAbsPresentationObjectForCompliency<ContractBillingComments> implements DateChangeListener 
{

	private ABSResourceBundle res;

	/**
	 * Serves as both the comment's line limit and the comment field's row span in jbInit.
	 */
	private int settingNoRows;
	private JABSFaddingLabel flContractCommentsOnStatement;
	private JABSCompliancyLabel lblValidFrom;
	private JABSDateField dfStartDate;
	private JLabel lblTo;
	private JABSDateField dfEndDate;
	private JLabel lblComments;
	private JABSCompliancyComment btnCommentOnStatement;


	public JContractCommentsOnStatement() {
		super();
		// ID -1 makes mapObjectToScreen treat the record as new, since it tests getID() <= 0.
		setCurrentObject(new ContractBillingComments(-1L));
		try {
			settingNoRows = ProxyAppServer.getInstance().getIntegerSettingValue("STMTNOOFLINESPERCOMMENT");
			// If a setting lookup throws, the handler reports it and settingNoRows stays 0.
			btnCommentOnStatement.setMaxCharsPerLine(ProxyAppServer.getInstance().getIntegerSettingValue("INVNOCHARPERLINE"));
			// btnCommentOnStatement must already be built by initialize() for these calls to
			// succeed.
			btnCommentOnStatement.setMaxLines(settingNoRows);
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The type 2 requested here matches the type mapScreenToObject sets and the comment field is
	 * given.
	 */
	@Override
	public ContractBillingComments load(long id, boolean logNoDataFound) throws Exception {
		// comment type 2: statement
		return ProxyAppServer.getInstance().getCustomerMgr().getContractBillingCommentsForIDAndType(id,2);
	};

	@Override
	protected void mapScreenToObject(ContractBillingComments po) 
	{
		ContractBillingComments contractBillingComments = po;
		Contract contract = (Contract)getParentObject();
		contractBillingComments.setContract(contract);

		contractBillingComments.setType(2);
		// A blank date is replaced by ABSUtil.getABSMaxDate(), so both dates are always set on the
		// saved record.
		contractBillingComments.setStartDate(dfStartDate.getSQLDate() != null ? 
				dfStartDate.getSQLDate() : ABSUtil.getABSMaxDate());
		contractBillingComments.setEndDate(dfEndDate.getSQLDate() != null ? 
				dfEndDate.getSQLDate() : ABSUtil.getABSMaxDate());
		contractBillingComments.setDescription(btnCommentOnStatement.getText());
	}

	@Override
	protected void mapObjectToScreen(ContractBillingComments po) 
	{
		// Nothing is shown until both a record and a parent contract are present.
		if(po == null ||
				getParentObject() == null)
		{
			return;
		}

		Contract contract = (Contract)getParentObject();

		ContractBillingComments contractBillingComments = po;


		// New records (ID 0 or below) and records lacking either date get a default period.
		if (po.getID()  <= 0 || 
				(contractBillingComments.getStartDate() == null ||
				contractBillingComments.getEndDate() == null)) {

			Date currentDate = new Date(System.currentTimeMillis());
			if (contract != null){
				// Start becomes the later of today and the contract start; a contract starting
				// next month yields its start date, one started last year yields today.
				dfStartDate.setDate(ABSUtil.compareSQLDates(currentDate,contract.getStartDate()) >=0 ? currentDate : contract.getStartDate());
			}
			else{
				dfStartDate.setDate(currentDate);
			}

			// The default end is the contract end, so the default period runs to the contract's
			// last day.
			dfEndDate.setDate(contract != null? contract.getEndDate(): currentDate);
		}
		else{
			dfStartDate.setDate(contractBillingComments.getStartDate());
			dfEndDate.setDate(contractBillingComments.getEndDate());
		}

		btnCommentOnStatement.setText(contractBillingComments.getDescription());

		lblValidFrom.refreshCompliancy();
	}

	protected void initialize()
	{

		res = ABSResourceBundle.getBundle("ContractComponents_Res");
		
		this.flContractCommentsOnStatement = new JABSFaddingLabel(res.getString("flCommentsOnStatement"),UIManager.getFont("FaddingLabel.font"));

		lblValidFrom = new JABSCompliancyLabel();
		lblValidFrom.setName("lblValidFrom");
		lblValidFrom.setText(res.getString("lblValidFrom"));
		
		dfStartDate = new JABSDateField();
		// Only the start field notifies this form, so dateChanged fires on start-date edits.
		dfStartDate.addDateChangeListener(this);
		lblValidFrom.setLabelFor(dfStartDate);

		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));
		
		dfEndDate = new JABSDateField();
		lblTo.setLabelFor(dfEndDate);

		lblComments = new JLabel();
		lblComments.setText(res.getString("lblComments"));
		
		this.btnCommentOnStatement = new JABSCompliancyComment(IContractFields.FIELDS.btnCommentOnStatement.getName());
		btnCommentOnStatement.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnCommentOnStatement.setNoOfChars(300);
		// This later size replaces SHORT_FIELD, leaving the comment field at 300 by 150.
		btnCommentOnStatement.setPreferredSize(new Dimension(300, 150));
		btnCommentOnStatement.setDfStartDate(dfStartDate);
		btnCommentOnStatement.setDfEndDate(dfEndDate);
		btnCommentOnStatement.setType(2);
		lblComments.setLabelFor(btnCommentOnStatement);
		lblValidFrom.setCompliancyLabelFor(btnCommentOnStatement);

	}


	protected void jbInit() 
	{
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// lblValidFrom does not increment index, so it shares a line with the date panel; the
		// lines are heading, dates, comments label, comment field.
		int index = 1;
		gridBagPanel.addFilledComponent(
				flContractCommentsOnStatement, index++, 1, 3,
				1, GridBagConstraints.HORIZONTAL);		

		gridBagPanel.addComponent(lblValidFrom, index, 1);
		
		ABSGridBagPanel gridBagPanelDates = new ABSGridBagPanel();
		gridBagPanelDates.addComponent(dfStartDate, 1, 1);
		gridBagPanelDates.addComponent(lblTo,1, 2);
		gridBagPanelDates.addComponent(dfEndDate, 1, 3);
		gridBagPanel.addComponent(gridBagPanelDates, index++, 2);
		
		gridBagPanel.addComponent(lblComments, index++, 1);
		try {
			// On failure settingNoRows keeps its current value, which then sets the comment
			// field's span.
			settingNoRows = ProxyAppServer.getInstance().getIntegerSettingValue("STMTNOOFLINESPERCOMMENT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		gridBagPanel.addFilledComponent(btnCommentOnStatement, index++, 1,
				2, settingNoRows, GridBagConstraints.HORIZONTAL);
	
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
	}



	protected boolean validateObject() {

		if(!super.validateObject())
		{
			return false;
		}
		// Checks run only with both dates set and non-blank comment text; a blank comment passes
		// without date checks.
		if( dfStartDate.getSQLDate() != null &&
				dfEndDate.getSQLDate() != null &&
				!"".equals(btnCommentOnStatement.getText().trim()))
		{
			Contract contract = (Contract)getParentObject();

			// Start must fall between the contract's start and end.
			if(ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getStartDate()) < 0 ||
					ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getEndDate()) > 0 )
			{
				JOptionPane.showMessageDialog(null, 
						res.getString("startDateNotValid"), 
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}


			// End must lie between start and the contract end; validation stops at the first
			// failing check after showing its message.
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
