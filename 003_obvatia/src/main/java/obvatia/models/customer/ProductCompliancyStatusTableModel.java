/*
 * Read-only style view of product compliance, one DTOProductCompliancyStatus per row in 16
 * columns: product, size and finishing method codes with descriptions, compliance, non-compliant
 * attributes, then the start date, end date, user and timestamp for the PLPC and for the contract
 * product. The compliance flag is shown as a localized label. System user IDs are turned into
 * names through ProxyAppServer each time those cells are read. updateObject is overridden with an
 * empty body, so calls to it leave the model unchanged.
 */
package obvatia.models.customer;

import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class ProductCompliancyStatusTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

	public ProductCompliancyStatusTableModel(){
		super();	
	}
		
	@Override
	public int getColumnCount() {
		// Must match the cases 0 to 15 in getColumnName, getColumnClass and getValueAt.
		return 16;
	}
	
	public String getColumnName(int col) {
		switch (col) {
			case 0: return res.getString("colProductCode");
			case 1: return res.getString("colProductDesc");
			case 2: return res.getString("colSizeCode");
			case 3: return res.getString("colSizeDesc");
			case 4: return res.getString("colFinishingMethodCode");
			case 5: return res.getString("colFinishingMethodDesc");
			case 6: return res.getString("colCompliancy");
			case 7: return res.getString("colNonCompliantAttributes");
			case 8: return res.getString("colPlpcStartDate");
			case 9: return res.getString("colPlpcEndDate");
			case 10: return res.getString("colPlpcSystemUser");
			case 11: return res.getString("colPlpcTimestamp");
			case 12: return res.getString("colContractProductStartDate");
			case 13: return res.getString("colContractProductEndDate");
			case 14: return res.getString("colContractProductSystemUser");
			case 15: return res.getString("colContractProductTimestamp");
		}
		return "";
	}
	
	public Class<?> getColumnClass(int col) {
		switch (col) {
		// Columns 8, 9, 12 and 13 are Date and columns 11 and 15 are Timestamp; all others,
		// including the compliance label, are String.
		case 8: return Date.class;
		case 9: return Date.class;
		case 11: return Timestamp.class;
		case 12: return Date.class;
		case 13: return Date.class;
		case 15: return Timestamp.class;
		}
		
		return String.class;
	}
	
	public Object getValueAt(int row, int col) {
		// The row is cast without a null or type check.
		DTOProductCompliancyStatus dto = (DTOProductCompliancyStatus)getObjectAt(row);
		switch (col) {
			case 0: return dto.getProductCode();
			case 1: return dto.getProductDescription();
			case 2: return dto.getSizeCode();
			case 3: return dto.getSizeDescription();
			case 4: return dto.getFmCode();
			case 5: return dto.getFmDescription();
			// The boolean becomes label text, which matches the String class reported for column
			// 6.
			case 6: return dto.isCompliant()?res.getString("lblCompliant"):res.getString("lblNotCompliant");
			case 7: return dto.getNonCompliantAttributes();
			case 8: return dto.getPlpcStartDate();
			case 9: return dto.getPlpcEndDate();
			// The user name is looked up on every read of this cell; column 14 does the same with
			// the contract product's system user ID.
			case 10: return ProxyAppServer.getInstance().getSysUserName(dto.getPlpcSystemUser());
			case 11: return dto.getPlpcTimestamp();
			case 12: return dto.getContractProductStartDate();
			case 13: return dto.getContractProductEndDate();
			case 14: return ProxyAppServer.getInstance().getSysUserName(dto.getSystemUserID());
			case 15: return dto.getTimestamp();
		}
		return null;
	}

	/**
	 * The empty body means any call to update a row has no effect on this model.
	 */
	@Override
	public void updateObject(int row, Object obj) {	}
}
