/*
 * Presents credit card transactions as rows in a read-only table, one CreditCardTransaction per
 * row. Every method of the table model switches on the same column index, and that index ties a
 * value, a localized header, a column class and a property name together, so a column has to be
 * changed in all four switches at once. Columns 20 to 25 are read from the linked AR transaction
 * and its customer and batch, and column 18 turns a user ID into a name through ProxyAppServer.
 * The two nested option groups pair numeric status and origin codes with localized labels.
 */
package obvatia.models.billing;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class CreditCardTransactionsTableModel extends ABSPOTableModel {

	/**
	 * Holds the header texts, loaded once per model instance when the instance is created.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
	
	public CreditCardTransactionsTableModel() {}

	/**
	 * A row with no object gives null in every column; any index not handled below also gives
	 * null.
	 */
	public Object getValueAt(int row, int col) {
		CreditCardTransaction creditcardtransaction = (CreditCardTransaction)getObjectAt(row);
		if (creditcardtransaction == null) return null;
		
		switch (col) {
		
		case 0:
			return creditcardtransaction.getCreationDate();
		case 1:
			return creditcardtransaction.getOrigin();			
		case 2:
			return creditcardtransaction.getStatus();				
		case 3:
			return creditcardtransaction.getLastExportTimestamp();
		case 4:
			return creditcardtransaction.getProfileNumber();	
		case 5:
			return creditcardtransaction.getMerchantID();	
		case 6:
			return creditcardtransaction.getRefundAmount();
		case 7:
			return creditcardtransaction.getRetryTrace();	
		case 8:
			return creditcardtransaction.getCardBrand();
		case 9:
			return creditcardtransaction.getTxRefNum();
		case 10:
			return creditcardtransaction.getTxRefldx();	
		case 11:
			return creditcardtransaction.getProcStatus();
		case 12:
			return creditcardtransaction.getRespDateTime();
		case 13:
			return creditcardtransaction.getApprovalStatus();
		case 14:
			return creditcardtransaction.getRespCode();
		case 15:
			return creditcardtransaction.getAuthorizationCode();
		case 16:
			return creditcardtransaction.getProcStatusMessage();
		case 17:
			return creditcardtransaction.getRespCodeMessage();	
		case 18:
			// Each call asks the application server to resolve the stored system user ID to a
			// name, so rendering this cell goes through ProxyAppServer every time.
			return ProxyAppServer.getInstance().getSysUserName(creditcardtransaction.getSystemUserID());
		case 19:
			return creditcardtransaction.getTimestamp();
		case 20:
			// Columns 20 to 25 come from the linked AR transaction and give null when the
			// transaction has none; for example, a transaction with no AR link shows empty amount,
			// remit, customer, batch and date cells.
			return creditcardtransaction.getArtransaction() == null ? null : creditcardtransaction.getArtransaction().getAmount();
		case 21:
			return creditcardtransaction.getArtransaction() == null ? null : creditcardtransaction.getArtransaction().getRemitIdentification();
		case 22:
			// Only the AR transaction is tested for null here; its bill-to customer link is read
			// without a check.
			return creditcardtransaction.getArtransaction() == null ? null : creditcardtransaction.getArtransaction().getBillToCustomerLinK().getCustomerNumber();
		case 23:
			return creditcardtransaction.getArtransaction() == null ? null : creditcardtransaction.getArtransaction().getBillToCustomerLinK().getName();
		case 24:
			// The batch number needs both the AR transaction and its remit batch, so either one
			// missing gives null.
			return creditcardtransaction.getArtransaction() == null || creditcardtransaction.getArtransaction().getRemitBatch() == null ? null : creditcardtransaction.getArtransaction().getRemitBatch().getBatchNumber();
		case 25:
			return creditcardtransaction.getArtransaction() == null ? null : creditcardtransaction.getArtransaction().getArtransactionDate();
			
		// profile info
		case 26:
			return creditcardtransaction.getProfileProcStatus();
		case 27:
			return creditcardtransaction.getProfileProcStatusMsg();
			
					
		}

		return null;
	}

	public boolean isCellEditable(int row, int col) {
		// disables TABLE editing
		return false;
	}

	public int getColumnCount() {
		return 29;
	}

	
	/**
	 * Each header is read from the bundle by key, and an index without a key gives an empty string
	 * rather than null.
	 */
	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("Creation_Date");
		case 1: return res.getString("Origin");
		case 2: return res.getString("Status");
		case 3: return res.getString("Last_Export_Timestamp");
		case 4: return res.getString("Profile_Number");
		case 5: return res.getString("MerchantID");
		case 6: return res.getString("RefundAmount");
		case 7: return res.getString("RetryTrace");
		case 8: return res.getString("CardBrand");
		case 9: return res.getString("TxRefNum");
		case 10: return res.getString("TxRefldx");
		case 11: return res.getString("ProcStatus");
		case 12: return res.getString("RespDateTime");
		case 13: return res.getString("ApprovalStatus");
		case 14: return res.getString("RespCode");
		case 15: return res.getString("AuthorizationCode");
		case 16: return res.getString("ProcStatusMessage");
		case 17: return res.getString("RespCodeMessage");
		case 18: return res.getString("System_User");
		case 19: return res.getString("Timestamp");
		case 20: return res.getString("ArtransactionAmount");
		case 21: return res.getString("ArtransactionRemitIdentification");
		case 22: return res.getString("CustomerNumber");
		case 23: return res.getString("CustomerName");
		case 24: return res.getString("BatchNumber");
		case 25: return res.getString("ArtransactionDate");
		
		// profile info
		case 26: return res.getString("ProfileProcStatus");
		case 27: return res.getString("ProfileProcStatusMsg");
		case 28: return res.getString("colWebUser");
		
		}
		return "";
		
	}
	
	/**
	 * Only the listed columns have their own type; every other column, including profile number
	 * (4) and card brand (8), is reported as String. Columns 1 and 2 report an option-group class
	 * rather than a value type; that class pairs each numeric code with its label.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:		return java.sql.Date.class;
		case 1:		return OriginRBBtnGroup.class;
		case 2:		return StatusRBBtnGroup.class;
		case 3: 	return java.sql.Timestamp.class;
		case 5:	 	return Long.class;
		case 6: 	return Double.class;
		case 7:	 	return Integer.class;
		case 10:	return Integer.class;
		case 12: 	return java.sql.Timestamp.class;
		case 13:	return Integer.class;
		case 19: 	return java.sql.Timestamp.class;
		case 20:	return Double.class;
		case 22:	return Long.class;
		case 24:	return Long.class;
		case 25:	return java.sql.Date.class;
		}
		return String.class;
	}

	/**
	 * Gives a lower-case property name for columns 0 to 17, 24 and 25; every other column gives
	 * null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:		return "creationDate";
		case 1:		return "origin";
		case 2:		return "status";
		case 3:		return "lastexporttimestamp";
		case 4:		return "profilenumber";
		case 5:		return "merchandID";
		case 6:		return "refundamount";
		case 7:		return "retrytrace";
		case 8:		return "cardbrand";
		case 9:		return "taxrefnum";
		case 10:	return "txrefldx";
		case 11:	return "procstatus";
		case 12:	return "respdatetime";
		case 13:	return "approvalstatus";
		case 14:	return "respcode";
		case 15:	return "authorizationcode";
		case 16:	return "procstatusmessage";
		case 17:	return "respcodemessage";
		
		case 24:	return "batchNumber";
		case 25:	return "transactiondate";
		}
		return null;
	}

	/**
	 * Seven transaction status codes 0 to 6, where each array index equals its code; for example,
	 * code 3 is labelled with the text for descStatus_AUTHORIZATION_REJECTED.
	 */
	public static class StatusRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		
		public StatusRBBtnGroup() {
			optionValues = new int[7];
			optionText   = new String[7];
		
			optionValues[0] = 0;
			optionText[0]   = res.getString("descStatus_NEW");
		
			optionValues[1] = 1;
			optionText[1]   = res.getString("descStatus_EXPORTED_FOR_AUTHORIZATION");
		
			optionValues[2] = 2;
			optionText[2]   = res.getString("descStatus_AUTHORIZED");
		
			optionValues[3] = 3;
			optionText[3]   = res.getString("descStatus_AUTHORIZATION_REJECTED");
		
			optionValues[4] = 4;
			optionText[4]   = res.getString("descStatus_CANCELED");
		
			optionValues[5] = 5;
			optionText[5]   = res.getString("descStatus_REFUNDED");
		
			optionValues[6] = 6;
			optionText[6]   = res.getString("descStatus_PARTLY_REFUNDED");
		}
	}
	
	/**
	 * Seven origin codes 1 to 7 stored at indices 0 to 6, so each code is its index plus one; for
	 * example, code 6 sits at index 5 and gets the CreditCardOnDemand text. The bundle is static
	 * here, so it is loaded once for the class, while StatusRBBtnGroup loads its own bundle for
	 * each instance.
	 */
	public static class OriginRBBtnGroup extends ABSRBBtnGroupModel {
		static ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		
		public OriginRBBtnGroup() {
			optionValues = new int[7];
			optionText   = new String[7];
		
			optionValues[0] = 1;
			optionText[0]   = res.getString("Remittance1");
		
			optionValues[1] = 2;
			optionText[1]   = res.getString("Refund1");
		
			optionValues[2] = 3;
			optionText[2]   = res.getString("Miscellaneous1");
		
			optionValues[3] = 4;
			optionText[3]   = res.getString("Statement1");
			
			optionValues[4] = 5;
			optionText[4]   = res.getString("Settlement1");
			
			optionValues[5] = 6;
			optionText[5]   = res.getString("CreditCardOnDemand");
			
			optionValues[6] = 7;
			optionText[6]   = res.getString("WEBPortalCreditCardPayment");
			
			
		}
	}

	
	
	}
