package obvatia.dal.garment;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.PDPOChild;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;

import org.springframework.stereotype.Repository;

/**
 * Repository for work order lines; the insert, update and delete statements passed to the parent
 * take positional parameters, so any column added here must be added at the same position in all
 * of them and in the code that binds them.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine 
{	
	private static final String LOAD_MODIFICATION = "select W.WORKORDERLINE_ID, W.MODIFICATION_ID, W.SEQUENCENUMBER, W.SYSTEMUSER_ID,"
		+ " W.TIMESTAMP, M.EXECUTEDBY, M.CODE"
		+ " from WORKORDERLINEMODIFICATION W, MODIFICATION M"
		+ " where W.WORKORDERLINE_ID = ? AND W.MODIFICATION_ID = M.MODIFICATION_ID";
	
	private static final String ADD_MODIFICATION = 
		"insert into WORKORDERLINEMODIFICATION( WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (" 
			+ getParams(5) + ") ";
	
	private static final String DELETE_MODIFICATION = "delete from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?"; 
	
	private static final String INSERT_WOLPR =
			"insert into WORKORDERLINEPURCHREQ (WORKORDERLINEPURCHREQ_ID, WORKORDERLINE_ID, PURCHASEREQUEST_ID, "
		+ "REQUESTEDSTOCK, REQUESTEDDIRECTISSUE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ") ";
	
	private static final String INSERT_WOLEPR =
			"insert into WORKORDERLINEEMBPURCHREQ (WORKORDERLINEEMBPURCHREQ_ID, WORKORDERLINEEMBLEM_ID, PURCHASEREQUEST_ID, "
		+ "REQUESTEDSTOCK, REQUESTEDDIRECTISSUE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ") ";
	
	private final String loadAllColumns;
	private final String loadAllFrom;
	private final String loadAllWhere;
	
	private IPDFinishingMethod pdFinishingMethod;
	private IPDReasonCode pdReasonCode;
	private IPDQualityGrade pdQualityGrade;
	private IPDCustomer pdCustomer;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProductSize pdProductSize;
	private IPDCustomerActivities pdCustomerActivities;
	private GarmentService garmentService;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	
	public PDWorkOrderLine() 
	{
		// Insert has 51 placeholders and update has 51 set columns plus the trailing
		// WORKORDERLINE_ID; the column order of both must match the binding order exactly, or
		// values land in the wrong columns without an error.
		super(
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID, "
						+ "REQUESTEDGRADE_ID,REASONCODE_ID,QUANTITYORDERED,COMPLETIONDATE,CODEUNIQUELY,INSTRUCTIONS, QUANTITYFILLED,"
						+ "QUANTITYPENDINGORDER,QUANTITYCANCELLED,SYSTEMUSER_ID,TIMESTAMP,PURCHASEORDERLINE_ID, EMBLEMTEMPLATE_ID, Quantitypicked, "
						+ "ExpectedDate, QUANTITYSUBSTITUTE, salesprice, quantitytobecredited,quantityreturned, sladeliverydate, WEARERGARMENTSBUDGETVALUE, "
						+ "DiscountPercentage,SALESITEM,STARTSERVICE,TOBEMOUNTED,QUANTITYFIRSTDELIVERY,QUANTITYMOUNTED,RENTALQTYADJUSTMENT_ID, "
						+ "SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, REPLACEOPTION, OLDWEARERINVENTORY_ID, AVAILABILITY, SALESPRICEORIGIN, MANUALPRICECHANGE, "
						+ "QUANTITYPHASEIN, PHASEINWEARERINVENTORY_ID, EXECUTEDBY, DEFAULTSUPPLIER_ID, INITIALISSUED, PREWASH, INTERNALSHIPPINGDATE, " 
						+"REPLENISHMENTSEQUENCENUMBER, POLSEQUENCENUMBER, STARTRENTDATE, APPROVALSTATUS ) values (" + getParams(51) + ")",
				"update WORKORDERLINE set "
		+"WORKORDER_ID= ?,PRODUCT_LINK_ID= ?, SIZEDEFINITION_LINK_ID= ?,"
		+"FINISHINGMETHOD_ID= ?,REQUESTEDGRADE_ID= ?,REASONCODE_ID= ?, QUANTITYORDERED= ?,"
		+"COMPLETIONDATE= ?,CODEUNIQUELY= ?,INSTRUCTIONS= ?,QUANTITYFILLED= ?, "
		+"QUANTITYPENDINGORDER= ?,QUANTITYCANCELLED= ?,SYSTEMUSER_ID= ?,TIMESTAMP= ?, "
		+"PURCHASEORDERLINE_ID= ?,EMBLEMTEMPLATE_ID= ?,QUANTITYPICKED= ?, " 
		+"EXPECTEDDATE = ? "
		+", QUANTITYSUBSTITUTE = ?, salesprice = ?, quantitytobecredited = ? "
		+", quantityreturned = ?, sladeliverydate = ?, WEARERGARMENTSBUDGETVALUE = ?, "
		+"DISCOUNTPERCENTAGE = ? "
		+",SALESITEM = ?, STARTSERVICE = ? "
		+",TOBEMOUNTED = ?, QUANTITYFIRSTDELIVERY = ?, QUANTITYMOUNTED = ?, RENTALQTYADJUSTMENT_ID = ?"
		+", "
		+"   SALESEMPLOYEE1_ID = ? , SALESEMPLOYEE2_ID = ?, REPLACEOPTION = ?, OLDWEARERINVENTORY_ID = ?, "
		+"AVAILABILITY = ?, SALESPRICEORIGIN = ?, MANUALPRICECHANGE = ?  , QUANTITYPHASEIN = ? , "
		+"PHASEINWEARERINVENTORY_ID = ?, EXECUTEDBY = ?, DEFAULTSUPPLIER_ID = ?, "
		+"INITIALISSUED = ?, PREWASH = ?, INTERNALSHIPPINGDATE = ?, REPLENISHMENTSEQUENCENUMBER = ? "
		+" , POLSEQUENCENUMBER = ?, STARTRENTDATE = ?, APPROVALSTATUS = ? "
		+" where WORKORDERLINE_ID = ? ", 
		"delete from WORKORDERLINE where WORKORDERLINE_ID=? ");

	// Column order here drives reading by position, so it differs from the insert order
	// (expecteddate comes after sladeliverydate here) and must not be reordered to match it.
	LOAD = "select workorderline_id, workorder_id, product_link_id, sizedefinition_link_id, finishingmethod_id, requestedgrade_id "+
			"\t, reasoncode_id, quantityordered, completiondate, codeuniquely, instructions, quantityfilled "+
			"\t, quantitypendingorder, quantitycancelled, systemuser_id, timestamp, purchaseorderline_id, emblemtemplate_id "+
			"\t, quantitypicked, QUANTITYSUBSTITUTE, salesprice, quantitytobecredited, quantityreturned, sladeliverydate, expecteddate, wearergarmentsbudgetvalue, DiscountPercentage "+
			" , SALESITEM,STARTSERVICE,TOBEMOUNTED,QUANTITYFIRSTDELIVERY,QUANTITYMOUNTED,RENTALQTYADJUSTMENT_ID"+
			" , SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID"+
			" , REPLACEOPTION, OLDWEARERINVENTORY_ID, AVAILABILITY, SALESPRICEORIGIN, MANUALPRICECHANGE, QUANTITYPHASEIN, PHASEINWEARERINVENTORY_ID, EXECUTEDBY, DEFAULTSUPPLIER_ID"+
			" , INITIALISSUED, PREWASH, INTERNALSHIPPINGDATE, REPLENISHMENTSEQUENCENUMBER, POLSEQUENCENUMBER, STARTRENTDATE, APPROVALSTATUS "+ 
			" from WORKORDERLINE where workorderline_id = ? ";
	
	// Unlike LOAD, this select adds columns from PRODUCT, WORKORDER and both employee joins;
	// EMPLOYEENUMBER and NAME appear twice, so results must be read by position, not by column
	// name.
	loadAllColumns = "select A.WORKORDERLINE_ID, A.WORKORDER_ID, A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, "
			+ " A.FINISHINGMETHOD_ID, A.REQUESTEDGRADE_ID, A.REASONCODE_ID, A.QUANTITYORDERED, A.COMPLETIONDATE, A.CODEUNIQUELY, "
			+ " A.INSTRUCTIONS, A.QUANTITYFILLED, A.QUANTITYPENDINGORDER, A.QUANTITYCANCELLED, "
			+ " A.SYSTEMUSER_ID, A.TIMESTAMP, A.PURCHASEORDERLINE_ID, A.EMBLEMTEMPLATE_ID, A.QUANTITYPICKED, A.QUANTITYSUBSTITUTE, A.salesprice, A.quantitytobecredited, A.quantityreturned, "
			+ " B.ORIGIN, P.TYPEOFMERCHANDISE, P.RECORDPASSIVESTOCK, a.sladeliverydate, a.expecteddate " 
			+ ", a.wearergarmentsbudgetvalue, A.DiscountPercentage "
			+ " ,A.SALESITEM,A.STARTSERVICE,A.TOBEMOUNTED,A.QUANTITYFIRSTDELIVERY,A.QUANTITYMOUNTED,A.RENTALQTYADJUSTMENT_ID"
			+ ", P.USEGRADECATEGORYDEFECT, P.DELIVERFROMONPICKLISTRSC,P.DELIVERFROMONPICKLISTRSC_MO, "
			+ "P.DELIVERFROMONPICKLISTRSC_SN,  P.SHOWONPICKLISTRSC, A.SALESEMPLOYEE1_ID, E1.EMPLOYEENUMBER, E1.NAME, "
			+ " A.SALESEMPLOYEE2_ID , E2.EMPLOYEENUMBER, E2.NAME, A.AVAILABILITY, A.SALESPRICEORIGIN, A.MANUALPRICECHANGE "
			+ " , QUANTITYPHASEIN, PHASEINWEARERINVENTORY_ID, A.EXECUTEDBY, DEFAULTSUPPLIER_ID, A.INITIALISSUED, A.PREWASH, A.INTERNALSHIPPINGDATE"
			+ ", A.REPLENISHMENTSEQUENCENUMBER, A.POLSEQUENCENUMBER, A.OLDWEARERINVENTORY_ID, A.STARTRENTDATE, A.APPROVALSTATUS ";
	// Product and employees are outer joined, so a line with no product or sales employee still
	// loads with nulls in those columns; WORKORDER is an inner join through the where clause.
	this.loadAllFrom = " from WORKORDERLINE A left outer join PRODUCT P on A.PRODUCT_LINK_ID = P.PRODUCT_ID "
			 + " left outer join employee e1 on e1.employee_id = a.salesemployee1_id "
			 + " left  outer join employee e2 on e2.employee_id = a.salesemployee2_id"
			 + ", "
			+ "\tWORKORDER B ";
	// Takes one parameter, the work order id; the second condition is the join to WORKORDER B from
	// the from clause.
	this.loadAllWhere = " where A.WORKORDER_ID= ? AND A.WORKORDER_ID = B.WORKORDER_ID ";
	// Reads the last user and timestamp of one line for update checks against the values held in
	// memory.
	LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINE where WORKORDERLINE_ID = ?";
	}

	/**
	 * Builds the select for lines of one work order that can be issued. Parameter order depends on
	 * the flags: a POL id first when not linked, receive option not 1 and
	 * filterForPurchaseOrderLine is set, then the work order id, then the POL id or PO header id
	 * from the trailing filter.
	 */
	protected String getSelectAllForIssue(boolean filterForPurchaseOrderLine, boolean filterForPurchaseOrder, boolean linked, int poReceiveOption)
	{
		StringBuffer sqlStatement = new StringBuffer();
		sqlStatement.append("select WORKORDERLINE.WORKORDERLINE_ID, WORKORDER_ID, WORKORDERLINE.PRODUCT_LINK_ID, ");
		sqlStatement.append(" WORKORDERLINE.SIZEDEFINITION_LINK_ID, WORKORDERLINE.FINISHINGMETHOD_ID, ");
		sqlStatement.append(" WORKORDERLINE.REQUESTEDGRADE_ID, WORKORDERLINE.REASONCODE_ID,  "
							+ "WORKORDERLINE.QUANTITYORDERED,  WORKORDERLINE.COMPLETIONDATE, WORKORDERLINE.STARTRENTDATE, ");
		sqlStatement.append(" WORKORDERLINE.CODEUNIQUELY,  WORKORDERLINE.INSTRUCTIONS,  WORKORDERLINE.QUANTITYFILLED, "
							+ " WORKORDERLINE.QUANTITYPENDINGORDER,  WORKORDERLINE.QUANTITYCANCELLED,");
		sqlStatement.append(" WORKORDERLINE.SYSTEMUSER_ID, WORKORDERLINE.TIMESTAMP, ");
		sqlStatement.append(" PRODUCT.CODE, PRODUCT_DESC.DESCRIPTION, ");
		sqlStatement.append(" SDEF.CODE, SIZEDEFINITION_DESC.DESCRIPTION, ");
		sqlStatement.append(" FINISHINGMETHOD.CODE, FINISHINGMETHOD_DESC.DESCRIPTION, ");
		sqlStatement.append(" QUALITYGRADE.CODE, QUALITYGRADE_DESC.DESCRIPTION, QUALITYGRADE.PRIORITY, ");
		sqlStatement.append(" REASONCODE.CODE, REASONCODE_DESC.DESCRIPTION, ");
		sqlStatement.append(" REASONCODE.INVENTORYTRIGGER, ");
		sqlStatement.append(" WORKORDERLINE.EMBLEMTEMPLATE_ID, EMBLEMTEMPLATE.PRINTNAMELABEL,");
		sqlStatement.append(" WORKORDERLINE.QUANTITYPICKED, WORKORDERLINE.PURCHASEORDERLINE_ID, ");
		// The POL reached through WORKORDERLINEPURCHORDLINE, or in the filtered branch the same
		// POL as PURCHASEORDERLINE, returned as WOLPOLID.
		sqlStatement.append(" pol_slow_mov.PURCHASEORDERLINE_ID  WOLPOLID, ");
		// Unique item flag comes from the line's direct POL first, then the second POL, and is 'N'
		// when neither exists.
		sqlStatement.append(" case" 
							+ "  when PURCHASEORDERLINE.Purchaseorderline_Id is not null then"
							+ "\n          PURCHASEORDERLINE.UNIQUEITEM"
							+ "\n         when pol_slow_mov.Purchaseorderline_Id is not null then"
							+ "\n          pol_slow_mov.UNIQUEITEM"
							+ "\n         else"
							+ "\n          'N'"
							+ "\n       end case, ");
		sqlStatement.append("SDEF.LENGTH, SDEF.UNFINISHEDSIZEDEFINITION_ID, ");
		sqlStatement.append(" USDEF.CODE, PRODUCT.RECORDPASSIVESTOCK, WORKORDERLINE.QUANTITYSUBSTITUTE , WORKORDERLINE.WEARERGARMENTSBUDGETVALUE, ");
		sqlStatement.append(" WORKORDERLINE.SalesPrice, WORKORDERLINE.DiscountPercentage, PRODUCT.ALTERNATIVESIZERESERVATION, PRODUCT.ORPACKCONTENTSALLOWED, ");
		// Open POL quantity, ordered minus cancelled minus received, for example 10 - 2 - 3 = 5;
		// it is 0 when no POL is joined.
		sqlStatement.append(" case" 
							+ " when PURCHASEORDERLINE.Purchaseorderline_Id is not null then" 
							+ "\n          PURCHASEORDERLINE.QUANTITYORDERED -"
							+ "\n          PURCHASEORDERLINE.QUANTITYCANCELLED -"
							+ "\n          PURCHASEORDERLINE.QUANTITYRECEIVED"
							+ "\n         when pol_slow_mov.Purchaseorderline_Id is not null then"
							+ "\n          pol_slow_mov.QUANTITYORDERED - pol_slow_mov.QUANTITYCANCELLED -"
							+ "\n          pol_slow_mov.QUANTITYRECEIVED"
							+ "\n         else"
							+ "\n          0"
							+ "\n       end case  ");					
          	sqlStatement.append("from WORKORDERLINE ");
        // Each call adds the join for the code and description columns selected above, so the
        // order of these calls must stay in step with the select list.
        sqlStatement.append(getCFsDescription("WORKORDERLINE.PRODUCT_LINK_ID", "PRODUCT"));
        sqlStatement.append(getCFsDescription("WORKORDERLINE.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION"));
        sqlStatement.append(getCFsDescription("WORKORDERLINE.FINISHINGMETHOD_ID", "FINISHINGMETHOD"));
        sqlStatement.append(getCFsDescription("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE"));
        sqlStatement.append(getCFsDescription("WORKORDERLINE.REASONCODE_ID", "REASONCODE"));
        sqlStatement.append(" left outer join EMBLEMTEMPLATE on WORKORDERLINE.EMBLEMTEMPLATE_ID = ");
        sqlStatement.append(" EMBLEMTEMPLATE.EMBLEMTEMPLATE_ID ");

      // linked lines (or receive option 1) join the line's own POL; otherwise a POL filter joins a matching, not yet linked POL
     if(poReceiveOption == 1 ||linked) {
		sqlStatement.append(" left outer join purchaseorderline on purchaseorderline.purchaseorderline_id = WORKORDERLINE.purchaseorderline_id \n");
		sqlStatement.append("   left outer join WORKORDERLINEPURCHORDLINE WOLPOL join purchaseorderline pol_slow_mov on WOLPOL.Purchaseorderline_Id = pol_slow_mov.purchaseorderline_id \n"
			              + "   on WOLPOL.PURCHASEORDERLINE_ID = WORKORDERLINE.PURCHASEORDERLINE_ID ");
     } else {
	 	 // The inner join keeps only lines whose product and size match the given POL and which
	 	 // are not yet tied to it, either directly or through WORKORDERLINEPURCHORDLINE; nvl makes
	 	 // lines with no POL count as not tied. pol_slow_mov is the same POL joined again, so the
	 	 // case columns keep their values.
	 	 if (!linked && filterForPurchaseOrderLine) {
			 sqlStatement.append("join PURCHASEORDERLINE" +
						  "\n    on (" +
						  "\n        PURCHASEORDERLINE.PURCHASEORDERLINE_Id = ? and" +
						  "\n        WorkOrderLine.Product_Link_Id = PurchaseOrderLine.Product_Link_Id and" +
						  "\n        WorkOrderLine.Sizedefinition_Link_Id =" +
						  "\n        PurchaseOrderLine.Sizedefinition_Link_Id and" +
						  "\n        nvl(WorkOrderLine.PurchaseOrderLine_ID, 0) <>" +
						  "\n        PurchaseOrderLine.PurchaseOrderLine_ID and Not exists" +
						  "\n        (select wlpl.WORKORDERLINE_ID" +
						  "\n           from WORKORDERLINEPURCHORDLINE wlpl" +
						  "\n          where WLPL.WorkOrderLine_ID = WorkOrderLine.WorkOrderLine_ID" +
						  "\n            and WLPL.PurchaseOrderLine_ID =" +
						  "\n                PurchaseOrderLine.PurchaseOrderLine_ID)" +
						  "\n       ) join PURCHASEORDERLINE pol_slow_mov on pol_slow_mov.PURCHASEORDERLINE_Id = PURCHASEORDERLINE.PURCHASEORDERLINE_id ");
		 } else {
				sqlStatement.append(" left outer join purchaseorderline on purchaseorderline.purchaseorderline_id = WORKORDERLINE.purchaseorderline_id \n");
				sqlStatement.append("   left outer join WORKORDERLINEPURCHORDLINE WOLPOL join purchaseorderline pol_slow_mov on WOLPOL.Purchaseorderline_Id = pol_slow_mov.purchaseorderline_id \n"
			                  + "   on WOLPOL.PURCHASEORDERLINE_ID = WORKORDERLINE.PURCHASEORDERLINE_ID ");
		 }

      }
      // These tables follow the join chain with commas, so their join conditions are in the where
      // clause; the bound work order id belongs to this part.
      sqlStatement.append(", PRODUCT, SIZEDEFINITION SDEF left outer join SIZEDEFINITION USDEF on (SDEF.UNFINISHEDSIZEDEFINITION_ID = USDEF.SIZEDEFINITION_ID) "
		+ ", FINISHINGMETHOD, QUALITYGRADE, REASONCODE "
		+ "where WORKORDER_ID = ? AND "
		+ " PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID AND "
		+ " SDEF.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID AND "
		+ " FINISHINGMETHOD.FINISHINGMETHOD_ID = WORKORDERLINE.FINISHINGMETHOD_ID"
		+ " AND "
		+ " QUALITYGRADE.QUALITYGRADE_ID = WORKORDERLINE.REQUESTEDGRADE_ID"
		+ " AND "
		+ " REASONCODE.REASONCODE_ID = WORKORDERLINE.REASONCODE_ID ");
		
		// With filterForPurchaseOrderLine set but the outer join branch chosen, this condition
		// still drops lines without a matching direct POL, because it tests the outer joined
		// columns. Only one of the two filters is added; the line filter wins when both flags are
		// set.
		if (filterForPurchaseOrderLine) sqlStatement.append(" and PURCHASEORDERLINE.PURCHASEORDERLINE_ID = ? ");
		else if (filterForPurchaseOrder) sqlStatement.append(" and PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = ? ");
		sqlStatement.append(" order by PRODUCT.CODE, SDEF.CODE, FINISHINGMETHOD.CODE ");

		return sqlStatement.toString();
	}
}
