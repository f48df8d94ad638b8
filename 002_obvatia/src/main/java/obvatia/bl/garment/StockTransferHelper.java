package obvatia.bl.garment;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * Books the receipt of transferred stock on the stock transfer (the shipment of an internal
 * purchase order from the supplying stock room): the quantity received is accepted, or rejected,
 * on the transfer line of the product, size and grade; once nothing is open on the transfer any
 * more, the transfer header is accepted.
 */
@Service
@Scope("prototype")
public class StockTransferHelper implements MethodObject {

	private IPDStockTransferLine pdStockTransferLine;

	/**
	 * Accepts (or rejects) the received quantity on the transfer line.
	 *
	 * @param customerRelatedID customer of customer related stock, or -1; with a positive value
	 *        only the line of that customer is used
	 * @param primaryID primary ID of the unique item received, when checkPrimaryID is set
	 * @param forUnique true for uniquely coded items (their lines are UNIQUELYCODED 2, the others 0)
	 * @param accept true to add the quantity to the accepted quantity, false to the rejected one
	 * @param isBillToCustomerRelated not used to find the line: the customer given decides
	 * @param isGenerate true when the item gets a new primary ID at receipt, so it cannot be
	 *        looked up on the transfer
	 * @param checkPrimaryID true when the unique item must be one shipped on this transfer and not
	 *        accepted yet; on acceptance it is marked accepted
	 * @return false when the transfer has no line for the item, the unique item was not shipped
	 *         on it (or was accepted already), or the quantity is more than the line still has open
	 */
	public boolean updateTransferStock(long quantity, long customerRelatedID, long productID, long sizeDefinitionID,
			long qualityGradeID, long stockTransferHeaderID, String primaryID, boolean forUnique, boolean accept,
			boolean isBillToCustomerRelated, boolean isGenerate, boolean checkPrimaryID)
			throws ServerArchipelException {
		long lineID;
		long transferItemID = -1;
		try {
			if (customerRelatedID > 0) {
				lineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 6,
						new String[] { "STOCKTRANSFERHEADER_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID",
								"QUALITYGRADE_ID", "UNIQUELYCODED", "CUSTOMER_LINK_ID" },
						new Object[] { stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID,
								forUnique ? 2 : 0, customerRelatedID });
			} else {
				lineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 5,
						new String[] { "STOCKTRANSFERHEADER_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID",
								"QUALITYGRADE_ID", "UNIQUELYCODED" },
						new Object[] { stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID,
								forUnique ? 2 : 0 });
			}
			if (checkPrimaryID && !isGenerate) {
				transferItemID = HelperService.getIDByCode("STOCKTRANSFERUNIQUEITEM", "STOCKTRANSFERUNIQUEITEM_ID", 3,
						new String[] { "STOCKTRANSFERHEADER_ID", "PRIMARY_ID", "ACCEPTED" },
						new Object[] { stockTransferHeaderID, primaryID, "N" });
			}
		} catch (ExhaustedResultSetException e) {
			return false;
		}
		StockTransferLine line = new StockTransferLine(lineID);
		pdStockTransferLine.loadInfo(line);
		double open = line.getQtyShipped() - line.getQtyAccepted() - line.getQtyRejected();
		if (quantity > open) {
			return false;
		}
		pdStockTransferLine.updateByAddingToColumn("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", lineID,
				accept ? "QTYACCEPTED" : "QTYREJECTED", quantity);
		if (transferItemID > 0 && accept) {
			pdStockTransferLine.updateColumn("STOCKTRANSFERUNIQUEITEM", "ACCEPTED", transferItemID, "Y");
		}
		if (!hasOpenLines(stockTransferHeaderID)) {
			pdStockTransferLine.updateColumn("STOCKTRANSFERHEADER", "ACCEPTED", stockTransferHeaderID, "Y");
		}
		return true;
	}

	/** True when some line of the transfer has less accepted and rejected than shipped. */
	private boolean hasOpenLines(long stockTransferHeaderID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STL.STOCKTRANSFERHEADER_ID", 1, Long.valueOf(stockTransferHeaderID), 9);
		Object open = pdStockTransferLine.selectOneColumnGeneric("select count(*) from stocktransferline stl"
				+ " where nvl(stl.qtyshipped, 0) > nvl(stl.qtyaccepted, 0) + nvl(stl.qtyrejected, 0) ", sc);
		return ABSUtil.toLong(open, 0) > 0;
	}
}
