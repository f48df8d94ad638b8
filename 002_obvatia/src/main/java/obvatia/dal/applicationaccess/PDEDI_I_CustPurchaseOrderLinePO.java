package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EDI_I_CustPurchaseOrderLinePO;
import obvatia.dal.PDListOnly;
import obvatia.util.StringAsNumber;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The customer purchase order lines received by EDI (table EDI_I_CUSTPURCHASEORDERLINE, written by the
 * interface): per transfer its lines with their transfer and process status and the process's text.
 * Only listed, selected by TRANSFER_ID, as the EDI log message shows the lines of its transfer.
 */
@Repository
public class PDEDI_I_CustPurchaseOrderLinePO extends PDListOnly<EDI_I_CustPurchaseOrderLinePO> implements IPDEDI_I_CustPurchaseOrderLinePO {

	public PDEDI_I_CustPurchaseOrderLinePO() {
		super("EDI_I_CUSTPURCHASEORDERLINE", "TRANSFER_ID,PURCHASEORDERLINENUMBER,TRANSFER_STATUS,PROCESS_STATUS,TEXT",
				"TRANSFER_ID, PURCHASEORDERLINENUMBER");
	}

	@Override
	protected EDI_I_CustPurchaseOrderLinePO newObject() {
		return new EDI_I_CustPurchaseOrderLinePO();
	}

	/** the transfer as the grid sorts it, the other values as the grid shows them */
	@Override
	public int readDataIntoObject(ResultSet rs, EDI_I_CustPurchaseOrderLinePO line, int idx) throws SQLException {
		line.setTransfer_id(new StringAsNumber(rs.getString(idx++)));
		line.setPurchaseorderlinenumber(rs.getString(idx++));
		line.setTransfer_status(rs.getString(idx++));
		line.setProcess_status(rs.getString(idx++));
		line.setText(rs.getString(idx++));
		return idx;
	}
}
