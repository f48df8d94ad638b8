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
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.Modification;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import obvatia.bl.DescriptionObject;
import java.util.Iterator;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.product.ProductSize;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.bl.garment.OrderPriority;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.customer.CustomerActivities;
import obvatia.util.ABSUtil;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.HelperService;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.util.ExceptionHandler;
import obvatia.bl.customer.Department;
import java.util.List;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.DTOWorkOrderLineApproval;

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
	
    // Select columns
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

	protected String getSelectAllForIssuePush(long stockTransferHeaderID) {
	    // A stockTransferHeaderID of -1 or less leaves out the stock transfer join and selects six
	    // nulls in its place, so the column count and positions stay the same for the row reader.
	    // With a header ID, the statement has two placeholders, the header ID first and then the
	    // work order ID; otherwise it has only the work order ID.
	    String sqlStatement = "select "
	        + "WORKORDERLINE_ID, WORKORDER.WORKORDER_ID, WORKORDERLINE.PRODUCT_LINK_ID,  WORKORDERLINE.SIZEDEFINITION_LINK_ID, WORKORDERLINE.FINISHINGMETHOD_ID,  WORKORDERLINE.REQUESTEDGRADE_ID, WORKORDERLINE.REASONCODE_ID,  WORKORDERLINE.QUANTITYORDERED,  WORKORDERLINE.COMPLETIONDATE,  WORKORDERLINE.CODEUNIQUELY,  WORKORDERLINE.INSTRUCTIONS,  WORKORDERLINE.QUANTITYFILLED,  WORKORDERLINE.QUANTITYPENDINGORDER,  WORKORDERLINE.QUANTITYCANCELLED, WORKORDERLINE.SYSTEMUSER_ID, WORKORDERLINE.TIMESTAMP,  "
	        + "PRODUCT.CODE, PRODUCT_DESC.DESCRIPTION,  "
	        + "SDEF.CODE, SIZEDEFINITION_DESC.DESCRIPTION,  "
	        + "FINISHINGMETHOD.CODE, FINISHINGMETHOD_DESC.DESCRIPTION,  "
	        + "QUALITYGRADE.CODE, QUALITYGRADE_DESC.DESCRIPTION,  "
	        + "REASONCODE.CODE, REASONCODE_DESC.DESCRIPTION,  "
	        + "QUALITYGRADE.PRIORITY, REASONCODE.INVENTORYTRIGGER "
	        + " , PRODUCT.RECORDPASSIVESTOCK, PRODUCT.typeofmerchandise,(select sr.usegradecategorydefect from stockroom sr, workorder wo where sr.stockroom_id = wo.processingstockroom_id and wo.workorder_id=WORKORDERLINE.Workorder_Id) "
	        + " , product.usegradecategorydefect "
	        + ((stockTransferHeaderID > -1) ? " ,STL.QTYACCEPTED, STL.QTYSHIPPED-STL.QTYACCEPTED-STL.QTYREJECTED, STL.STOCKTRANSFERLINE_ID, STL.UNIQUELYCODED, STL.QUALITYGRADE_ID, STL.CODE " : " , null, null, null, null, null, null ")
	        + " ,CUSTOMER.CUSTOMER_ID, CUSTOMER.MASTERACCOUNT_ID, CUSTOMER.DEBTOR_ID, CUSTOMER.COMMONCUSTOMER_ID, CUSTOMER.OTHERCUSTOMER_ID "
	        + " from WORKORDERLINE "
	        + this.getCFsDescription("WORKORDERLINE.PRODUCT_LINK_ID", "PRODUCT")
	        + this.getCFsDescription("WORKORDERLINE.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")
	        + this.getCFsDescription("WORKORDERLINE.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
	        + this.getCFsDescription("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE")
	        + this.getCFsDescription("WORKORDERLINE.REASONCODE_ID", "REASONCODE")
	        + ((stockTransferHeaderID > -1) ? " LEFT OUTER JOIN ( "
	        		+ "SELECT STL_IN.QTYACCEPTED, STL_IN.QTYSHIPPED, STL_IN.QTYREJECTED, STL_IN.STOCKTRANSFERLINE_ID, STL_IN.UNIQUELYCODED, STL_IN.QUALITYGRADE_ID, QG_IN.CODE, STL_IN.SIZEDEFINITION_LINK_ID, STL_IN.PRODUCT_LINK_ID, STL_IN.STOCKTRANSFERHEADER_ID "
	        		+ " FROM STOCKTRANSFERLINE STL_IN, QUALITYGRADE QG_IN "
	        		+ " WHERE STL_IN.QUALITYGRADE_ID = QG_IN.QUALITYGRADE_ID "
	        		+ " )STL ON  "
		        	+ " STL.STOCKTRANSFERHEADER_ID = ? "
		        	+ " AND STL.PRODUCT_LINK_ID=WORKORDERLINE.PRODUCT_LINK_ID "
		        	+ " AND STL.SIZEDEFINITION_LINK_ID=WORKORDERLINE.SIZEDEFINITION_LINK_ID " : " ")
	        + ", PRODUCT, SIZEDEFINITION SDEF left outer join SIZEDEFINITION USDEF on (SDEF.UNFINISHEDSIZEDEFINITION_ID = USDEF.SIZEDEFINITION_ID) , FINISHINGMETHOD, QUALITYGRADE, REASONCODE, WORKORDER, CUSTOMER "
	        + " where WORKORDERLINE.WORKORDER_ID = ? AND "
	        + " PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID AND "
	        + " SDEF.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID AND "
	        + " FINISHINGMETHOD.FINISHINGMETHOD_ID = WORKORDERLINE.FINISHINGMETHOD_ID AND "
	        + " QUALITYGRADE.QUALITYGRADE_ID = WORKORDERLINE.REQUESTEDGRADE_ID AND "
	        + " REASONCODE.REASONCODE_ID = WORKORDERLINE.REASONCODE_ID "
	        + " AND WORKORDER.WORKORDER_ID=WORKORDERLINE.WORKORDER_ID "
	        + " AND WORKORDER.CUSTOMER_LINK_ID=CUSTOMER.CUSTOMER_ID"
	        + ((stockTransferHeaderID > -1) ? 
		        " AND STL.UNIQUELYCODED = DECODE (WORKORDERLINE.CODEUNIQUELY, 'Y', 2, 'N', 0) " 
		        : " ");
	    // Appended after every branch, so rows are ordered by product, size and finishing method
	    // codes whether or not a stock transfer is joined.
	    sqlStatement += " order by PRODUCT.CODE, SDEF.CODE, FINISHINGMETHOD.CODE ";
	    return sqlStatement;
	}

	@Override
	protected void actionsAfterCreate(WorkOrderLine po) throws ServerArchipelException {
		WorkOrderLine wo = po;
		// Modifications and the executed-by update are written before the parent work order is
		// touched, since the parent update comes after them.
		this.storeAllModifications(wo.getID(), wo.getAllWorkOrderLineModification());
		this.updateWorkOrderLineExecutedBy(wo.getID());
		// Any exception from the parent update is swallowed, so the emblems and business-unit
		// steps below still run.
		try {	
			garmentService.updateWorkOrderExecutedBy(wo.getWorkOrder().getID());
		} catch (Exception e) {
			// a failed update of the parent work order does not stop the line creation
		}
		
		this.genericStoreAll(wo.getID(), wo.getAllEmblems());
		
		// The internal business unit is set only when the first line is created (line count of 1),
		// so later lines never override it. The lookup falls back from the work order's business
		// unit, to any business unit (-1), to the session's current one. An ID of 0 is treated as
		// not found.
		if (this.hasInternalCalc() && wo.getWorkOrder() != null && 
			(wo.getWorkOrder().getOrigin() == 2 ||
			 wo.getWorkOrder().getOrigin() == 1)) {
			int noLines = this.getNoWOLines(wo.getWorkOrder().getID());
			if (noLines == 1) {
				WorkOrder parentWO = this.getWorkOrderMinInfo(wo.getWorkOrder().getID());
				if (parentWO != null) {
					BusinessUnit internalBU = this.pdCustomerActivities.getInternalBUForProduct(parentWO.getCustomer().getID(), wo.getProduct().getID(), parentWO.getBusinessUnit().getID());
					if (internalBU == null || internalBU.getID() == 0) {
						internalBU = this.pdCustomerActivities.getInternalBUForProduct(parentWO.getCustomer().getID(), wo.getProduct().getID(), -1);
					}
					if (internalBU == null || internalBU.getID() == 0) {
						internalBU = this.getSession().getCurrentBusinessUnit();
					}
					this.updateWorkOrderInternalBU(wo.getWorkOrder().getID(), internalBU.getID());
				}
			}
		}
		
		// Same first-line rule for origin 4. The invoice business unit falls back when the lookup
		// returns 0 or a negative value.
		if (this.hasTrade() && wo.getWorkOrder() != null && wo.getWorkOrder().getOrigin() == 4 ) {
			int noLines = this.getNoWOLines(wo.getWorkOrder().getID());
			if (noLines == 1) {
				WorkOrder parentWO = this.getWorkOrderMinInfo(wo.getWorkOrder().getID());
				if (parentWO != null) {
					long invoiceBU = this.pdCustomerActivities.getInvoiceBUForCustProduct(parentWO.getCustomer().getID(), wo.getProduct().getID(), parentWO.getBusinessUnit().getID());
					if (invoiceBU <= 0) {
						invoiceBU = this.pdCustomerActivities.getInvoiceBUForProduct(parentWO.getCustomer().getID(), wo.getProduct().getID());
					}
					if (invoiceBU <= 0) {
						invoiceBU = this.getSession().getCurrentBusinessUnit().getID();
					}
					this.updateWorkOrderInvoiceBU(wo.getWorkOrder().getID(), invoiceBU);
				}
			}
		}
	}

	@Override
	protected void actionsAfterStore(WorkOrderLine po) throws ServerArchipelException {
		// Every store repeats all after-create steps, including rewriting modifications and
		// emblems. The business-unit steps take effect again only while the work order has exactly
		// one line.
		this.actionsAfterCreate(po);
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		// The loadAll overloads chain toward the six-argument form, defaulting each omitted flag
		// to false.
		return this.loadAll(parentID, false, false);
	}

	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, false);
	}

	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, loadFulfillmentGroupInfo, false);
	}

	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, loadFulfillmentGroupInfo, forSales, false);
	}

	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales, boolean loadEmblems) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, loadFulfillmentGroupInfo, forSales, loadEmblems, false);
	}	


    /** {@inheritDoc} */
    @Override
    public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo,
        boolean forSales, boolean loadEmblems, boolean excludeApprovedLines) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;
        int settingEmblemsOnSalesNote = 0;
        
        try {
            settingEmblemsOnSalesNote = AppServer.getIntSettingValue("EMBLEMSONSALESNOTE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        
        String sql = "";
        
        // Extra select columns for the fulfillment variant: the fulfillment group falls back from
        // the plant-specific setting to the product default, and the emblem count is read later as
        // the direct-embroidery flag.
        String loadAllColumnsFulfill =
            ", nvl( FULFILL.FULFILLMENTGROUP, P.FULFILLMENTGROUP ) "
            + " , (SELECT COUNT(*) "
            + " FROM WORKORDERLINEEMBLEM WOLE "
            + " WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID )";
        // This FROM clause has one bind parameter, the business unit ID, which is bound before the
        // parent ID. The trailing comma joins WORKORDER B, so loadAllWhere must supply the join
        // condition to B.
        String loadAllFromFulfill =
            "   from WORKORDERLINE A"
            + "   left outer join PRODUCT P on A.PRODUCT_LINK_ID = P.PRODUCT_ID"
            + "   left outer join employee e1 on e1.employee_id = a.salesemployee1_id"
            + "   left outer join employee e2 on e2.employee_id = a.salesemployee2_id"
            + "   left outer join"
            + "   ( SELECT BU.BUSINESSUNIT_ID, PPS_1.PRODUCT_ID, PPS_1.FULFILLMENTGROUP"
            + "     FROM BUSINESSUNIT"
            + "         BU, "
            + "         PLANTPRODUCTSETTINGS PPS_1"
            + "    WHERE PPS_1.PLANT_ID(+) = BU.PLANT_ID"
            + "    AND BU.BUSINESSUNIT_ID = ? )"
            + "    FULFILL on a.PRODUCT_LINK_ID = FULFILL.PRODUCT_ID,"
            + "   WORKORDER B ";
        // Line total is the discounted unit price, rounded to the currency's decimals, times the
        // open quantity (ordered minus cancelled). For example, price 10.00 with 15 percent
        // discount at 2 decimals gives 8.50, and 8 ordered with 2 cancelled gives 51.00. Emblem
        // amounts use the line's discount and count only emblems with both a product and a size.
        String loadAllColumnsForSales =
            ", (ROUND(A.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n"
            + "              CR.DECIMALS) * (A.QUANTITYORDERED - A.QUANTITYCANCELLED)),\n"
            + "       (SELECT SUM(ROUND(WOLE.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n"
            + "                         CR.DECIMALS) * WOLE.QTYREQUESTED)\n"
            + "          FROM WORKORDERLINEEMBLEM WOLE\n"
            + "         WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID\n"
            + "           AND WOLE.PRODUCT_ID IS NOT NULL\n"
            + "           AND WOLE.SIZEDEFINITION_ID IS NOT NULL)";
        String loadAllFromSales =
            " LEFT OUTER JOIN(CUSTOMER\n"
            + "  JOIN CURRENCY CR\n"
            + "    ON CR.CURRENCY_ID = CUSTOMER.CURRENCY_ID) ON B.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID";

        try {
            // Fulfillment info takes precedence, so a call with both loadFulfillmentGroupInfo and
            // forSales gets no sales totals. The row reader below checks the same conditions in
            // the same order, so the column layout and reading must stay in step.
            if (loadFulfillmentGroupInfo) {
                sql = loadAllColumns + loadAllColumnsFulfill + loadAllFromFulfill + loadAllWhere;
            } else if (forSales && settingEmblemsOnSalesNote == 1) {
                sql = loadAllColumns + loadAllColumnsForSales + loadAllFrom + loadAllFromSales + loadAllWhere;
            } else {
                sql = loadAllColumns + loadAllFrom + loadAllWhere;
            }
            
            // Appended after loadAllWhere, so that fragment must end in a condition that an AND
            // can extend.
            if (excludeApprovedLines) {
                sql = sql + " AND A.APPROVALSTATUS = 0";
            }
            
            stmtLoadAll = con.prepareStatement(sql);
            
            // Bind order follows placeholder order in the text: the business unit parameter inside
            // the fulfillment subquery comes before the parent ID in the WHERE clause.
            int index = 1;
            
            if (loadFulfillmentGroupInfo) {
                stmtLoadAll.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            }
            
            stmtLoadAll.setLong(index++, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            
            while (rs.next()) {
                // Columns are read strictly by position. Every read advances idx, and the select
                // lists above must match this sequence exactly, including the conditional trailing
                // columns.
                int idx = 1;
                long id = rs.getLong(idx++);
                WorkOrderLine workorderline = new WorkOrderLine(id);
                long id2 = rs.getLong(idx++);
                
                // wasNull applies to the last getter, so it must be checked right after each
                // nullable ID is read and before the next column is read.
                if (rs.wasNull()) {
                    workorderline.setWorkOrder(null);
                } else {
                    workorderline.setWorkOrder(new WorkOrder(id2));
                }
                
                workorderline.setProduct(new Product(rs.getLong(idx++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                
                long id5 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setFinishingMethod(null);
                } else {
                    workorderline.setFinishingMethod(new FinishingMethod(id5));
                }
                
                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
                
                long id7 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setReasonCode(null);
                } else {
                    workorderline.setReasonCode(new ReasonCode(id7));
                }
                
                workorderline.setQuantityOrdered(rs.getInt(idx++));
                workorderline.setCompletionDate(rs.getDate(idx++));
                workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
                workorderline.setInstructions(rs.getString(idx++));
                workorderline.setQuantityFilled(rs.getInt(idx++));
                workorderline.setQuantityPendingOrder(rs.getInt(idx++));
                workorderline.setQuantityCancelled(rs.getInt(idx++));
                workorderline.setSystemUserID(rs.getLong(idx++));
                workorderline.setTimestamp(rs.getTimestamp(idx++));
                
                long id17 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setPurchaseOrderLine(null);
                } else {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(id17));
                }
                
                long id18 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setEmblemTemplate(null);
                } else {
                    workorderline.setEmblemTemplate(new EmblemTemplate(id18));
                }
                
                workorderline.setQuantityPicked(rs.getInt(idx++));
                workorderline.setQuantitySubstitute(rs.getInt(idx++));
                workorderline.setSalesPrice(rs.getDouble(idx++));
                workorderline.setQuantityToBeCredited(rs.getInt(idx++));
                workorderline.setQuantityReturned(rs.getInt(idx++));
                // This assumes the work order column was not null; a null there leaves
                // getWorkOrder() null and this call throws.
                workorderline.getWorkOrder().setOrigin(rs.getInt(idx++));
                workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
                workorderline.getProduct().setRecordPassiveStock("Y".equals(rs.getString(idx++)));
                workorderline.setSLADeliveryDate(rs.getDate(idx++));
                workorderline.setExpectedDate(rs.getDate(idx++));
                workorderline.setWearerGarmentBudgetValue(rs.getInt(idx++));
                workorderline.setDiscount(rs.getDouble(idx++));
                workorderline.setSalesItem("Y".equals(rs.getString(idx++)));
                workorderline.setStartService("Y".equals(rs.getString(idx++)));
                workorderline.setToBeMounted("Y".equals(rs.getString(idx++)));
                workorderline.setQtyFirstDelivery(rs.getInt(idx++));
                workorderline.setQtyMounted(rs.getInt(idx++));
                
                long rentID = rs.getLong(idx++);
                
                if (!rs.wasNull()) {
                    workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
                }
                
                // Product info is loaded before the remaining product flags are read from the row,
                // so those row values overwrite anything genericLoadInfo set for the same fields.
                if (loadProductInfo) {
                    genericLoadInfo(workorderline.getProduct());
                }
                
                // These string columns are dereferenced directly, so a null value throws and the
                // whole load fails through the catch below.
                workorderline.getProduct().setUseGradeCategoryDefect(rs.getString(idx++).equals("Y"));
                workorderline.getProduct().setDeliverFromOnPickListRSC(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCMO(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(idx++));
                workorderline.getProduct().setShowOnPickListRsc(rs.getString(idx++).equalsIgnoreCase("Y"));
                
                // Each sales employee takes three columns: ID, number and name. When the ID is
                // null, the two trailing columns are skipped so the positions after them stay
                // aligned.
                long salesEmplID = rs.getLong(idx++);
                
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee1(new Employee(salesEmplID));
                    workorderline.getSalesEmployee1().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee1().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }
                
                salesEmplID = rs.getLong(idx++);
                
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee2(new Employee(salesEmplID));
                    workorderline.getSalesEmployee2().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee2().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }
                
                // These are extra queries per row while the result set is still open. Code and
                // descriptions come from the link objects because the Product and SizeDefinition
                // built from the row hold only IDs.
                workorderline.setAllWorkOrderLineModification(loadAllModifications(workorderline.getID()));
                ProductLink pl = new ProductLink(workorderline.getProduct().getID());
                
                genericLoadInfo(pl);
                workorderline.getProduct().setCode(pl.getCode());
                workorderline.getProduct().setAllDescriptions(pl.getAllDescriptions());
                
                SizeDefinitionLink sl = new SizeDefinitionLink(workorderline.getSizeDefinition().getID());
                
                genericLoadInfo(sl);
                workorderline.getSizeDefinition().setCode(sl.getCode());
                workorderline.getSizeDefinition().setAllDescriptions(sl.getAllDescriptions());
                genericLoadInfo(workorderline.getFinishingMethod());
                genericLoadInfo(workorderline.getRequestedGrade());
                genericLoadInfo(workorderline.getReasonCode());
                workorderline.setAllStockRooms(loadStockrooms(id));
                
                if (workorderline.getEmblemTemplate() != null) {
                    genericLoadInfo(workorderline.getEmblemTemplate());
                }
                
                // Reading resumes after the per-row lookups. Those lookups do not move this result
                // set's cursor, so positional reads continue from where they stopped.
                workorderline.setAvailability(rs.getInt(idx++));
                workorderline.setSalesPriceOrigin(rs.getInt(idx++));
                workorderline.setManualPriceChange(rs.getInt(idx++));
                workorderline.setQuantityPhaseIn(rs.getInt(idx++));
                
                long idPhaseInWearerInventory = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
                }

                workorderline.setExecutedBy(rs.getInt(idx++));
                // The supplier ID is read as an int, although the other IDs are read as long.
                int supplier_id = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    genericLoadInfo(supplier);
                    workorderline.setDefaultSupplier(supplier);
                }
                workorderline.setInitialIssued(rs.getInt(idx++));
                workorderline.setPrewash(rs.getInt(idx++));
                workorderline.setInternalShippingDate(rs.getDate(idx++));
                workorderline.setReplenishmentSequenceNumber(rs.getInt(idx++));
        		workorderline.setPolSequenceNumber(rs.getInt(idx++));
                
        		long oldWIID = rs.getLong(idx++);                
        		if (!rs.wasNull()) {
        		    workorderline.setOldWearerInventory(new WearerInventory(oldWIID));
        		}
        		
        		// The start rent date is set only when not null, so the line keeps whatever
        		// default WorkOrderLine gives it.
        		Date startRentDate = rs.getDate(idx++);
        		if (!rs.wasNull()) {
        		    workorderline.setStartRentDate(startRentDate);
        		}
        		
        		workorderline.setApprovalStatus(rs.getInt(idx++));
        		

                // Present only in the sales query variant, which is chosen only when fulfillment
                // info is off. Under the same condition the SQL selected the two total columns.
                if (forSales && settingEmblemsOnSalesNote == 1) {
                    double totalAmount = rs.getDouble(idx++);
                    // SUM over no emblem rows is SQL NULL, which getDouble returns as 0, so a line
                    // without priced emblems totals just its own amount.
                    double totalEmblemAmount = rs.getDouble(idx++);
                    double totalNetAmount =  totalAmount + totalEmblemAmount;
            		workorderline.setTotalNetAmount(totalNetAmount);
                }
                
                // Fulfillment group stays nullable here, so a null from both the plant setting and
                // the product stays unset instead of becoming 0.
                if (loadFulfillmentGroupInfo) {
                    int fulfill = rs.getInt(idx++);
                    
                    if (!rs.wasNull()) {
                        workorderline.setFulfillmentGroup(fulfill);
                    } else {
                        workorderline.setFulfillmentGroup(null);
                    }
                    
                    // A line counts as direct embroidery when it has at least one emblem row.
                    workorderline.setDirectEmbroidery(rs.getInt(idx++) > 0);
                }
                
                if (loadEmblems) {
                    workorderline.setAllEmblems(genericLoadAll(workorderline.getID(), WorkOrderLineEmblem.class));
                }
                
                al.add(workorderline);
            }
        } catch (Exception e) {
            // On failure the handler processes the exception. If it returns, the partially filled
            // list (or null if the query never ran) is returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            // The result set is closed before the statement. A failure in either close goes to the
            // handler and does not replace the return value.
            try {
                DbUtils.close(rs);

	            if (stmtLoadAll != null) {
	                stmtLoadAll.close();
	            }
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }


        @Override
        public void load(WorkOrderLine po) throws ServerArchipelException {
            Connection      conn = null;
            PreparedStatement   stmt = null;
            ResultSet rs = null;
    
            try {
                conn = Transaction.getConnection();
                stmt = conn.prepareStatement(LOAD);
                WorkOrderLine workorderline = po;
                stmt.setLong(1,workorderline.getID());
                rs = stmt.executeQuery();
                if (!rs.next())
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

                // Column 1 of the LOAD row is skipped because the line's own ID is already known;
                // reading starts at column 2. Every later read advances index by one, so LOAD's
                // column order must match this sequence exactly. Inserting, dropping or reordering
                // a column shifts every value after it.
                int index = 2;
                long workOrderID = rs.getLong(index++);
                if (rs.wasNull()) workorderline.setWorkOrder(null);
                else workorderline.setWorkOrder(new WorkOrder(workOrderID));
                
                workorderline.setProduct(new Product(rs.getLong(index++)));
                // Product, size, finishing method and requested grade are read with getLong and
                // are never checked for NULL. A NULL column becomes ID 0, and its info is still
                // loaded.
                genericLoadInfo(workorderline.getProduct());
                
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                // The code and descriptions of the size definition are loaded through its link
                // object and then copied onto the size definition itself.
                SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink(workorderline.getSizeDefinition().getID());
                genericLoadInfo(sizeDefinitionLink);
                workorderline.getSizeDefinition().setCode(sizeDefinitionLink.getCode());
                workorderline.getSizeDefinition().setAllDescriptions(sizeDefinitionLink.getAllDescriptions());
                
                workorderline.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                genericLoadInfo(workorderline.getFinishingMethod());
                
                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                genericLoadInfo(workorderline.getRequestedGrade());
                
                long reasonCodeID = rs.getLong(index++);
                if(rs.wasNull()) workorderline.setReasonCode(null);
                else workorderline.setReasonCode(new ReasonCode(reasonCodeID));
                if (workorderline.getReasonCode() != null)
                    genericLoadInfo(workorderline.getReasonCode());
                
                workorderline.setQuantityOrdered(rs.getInt(index++));
                workorderline.setCompletionDate(rs.getDate(index++));
                workorderline.setCodeUniquely("Y".equals(rs.getString(index++)));
                workorderline.setInstructions(rs.getString(index++));
                workorderline.setQuantityFilled(rs.getInt(index++));
                workorderline.setQuantityPendingOrder(rs.getInt(index++));
                workorderline.setQuantityCancelled(rs.getInt(index++));
                workorderline.setSystemUserID(rs.getLong(index++));
                workorderline.setTimestamp(rs.getTimestamp(index++));
                
                long purchaseOrderLineID = rs.getLong(index++);
                if (rs.wasNull()) workorderline.setPurchaseOrderLine(null);
                else workorderline.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
                      
                long emblemTemplateID = rs.getLong(index++);
                if (rs.wasNull()) workorderline.setEmblemTemplate(null);
                else workorderline.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                
                workorderline.setQuantityPicked(rs.getInt(index++));
                workorderline.setQuantitySubstitute(rs.getInt(index++));
                workorderline.setSalesPrice(rs.getDouble(index++));
                workorderline.setQuantityToBeCredited(rs.getInt(index++));
                workorderline.setQuantityReturned(rs.getInt(index++));
                workorderline.setSLADeliveryDate(rs.getDate(index++));
                workorderline.setExpectedDate(rs.getDate(index++));
                workorderline.setAllWorkOrderLineModification(loadAllModifications(workorderline.getID()));
                workorderline.setAllEmblems(genericLoadAll(workorderline.getID(),WorkOrderLineEmblem.class));
                workorderline.setFromPLPC(isWorkOrderLineFromPLPC(workorderline.getID()));
                // Budget value and discount are read after the modifications, emblems and PLPC
                // flag are loaded. Those calls do not move index, so these still take the next
                // LOAD columns in order.
                workorderline.setWearerGarmentBudgetValue(rs.getInt(index++));
                workorderline.setDiscount(rs.getDouble(index++));
                
                workorderline.setSalesItem("Y".equals(rs.getString(index++)));
                workorderline.setStartService("Y".equals(rs.getString(index++)));
                workorderline.setToBeMounted("Y".equals(rs.getString(index++)));
                workorderline.setQtyFirstDelivery(rs.getInt(index++));
                workorderline.setQtyMounted(rs.getInt(index++));
                
                // Nullable references after this point are left unset when the column is NULL.
                // They are not explicitly set to null, so the object keeps any earlier value.
                long rentID = rs.getLong(index++);
                if (!rs.wasNull())
                    workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
                
                long emplID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee1(new Employee(emplID));
                    genericLoadInfo(workorderline.getSalesEmployee1());
                }
                
                emplID = rs.getLong(index++);
                if (!rs.wasNull()){
                    workorderline.setSalesEmployee2(new Employee(emplID));
                    genericLoadInfo(workorderline.getSalesEmployee2());
                }
                
                workorderline.setReplaceOption(rs.getInt(index++));
                
                long oldWearerInventoryID = rs.getLong(index++);
                if (!rs.wasNull()){
                    workorderline.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
                }

                workorderline.setAvailability(rs.getInt(index++));
                workorderline.setSalesPriceOrigin(rs.getInt(index++));
                workorderline.setManualPriceChange(rs.getInt(index++));
                workorderline.setQuantityPhaseIn(rs.getInt(index++));

                long idPhaseInWearerInventory = rs.getLong(index++);
                if (!rs.wasNull()){
                    workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
                }

                workorderline.setExecutedBy(rs.getInt(index++));
                
                // The supplier ID is read with getInt even though other IDs use getLong. IDs above
                // the int range would not survive this read.
                int supplier_id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    genericLoadInfo(supplier);
                    workorderline.setDefaultSupplier(supplier);
                }
                
                workorderline.setInitialIssued(rs.getInt(index++));
                workorderline.setPrewash(rs.getInt(index++));
                workorderline.setInternalShippingDate(rs.getDate(index++));
                workorderline.setReplenishmentSequenceNumber(rs.getInt(index++));
                workorderline.setPolSequenceNumber(rs.getInt(index++));
                
                Date startRentDate = rs.getDate(index++);
                if (!rs.wasNull()) {
                    workorderline.setStartRentDate(startRentDate);
                }
                
                workorderline.setApprovalStatus(rs.getInt(index++));
                // The reserved quantity comes from the reservation DAO, not from the LOAD row, so
                // it always reflects the current reservations.
                workorderline.setQtyReserved(pdWorkOrderLineReservation.getQuantityReservedPerWOL(workorderline.getID()));

            } catch (SQLException ex) {
                // A missing row or any SQL error goes to the exception handler. Fields set before
                // the failure stay on the object.
                ExceptionHandlerServer.handle(ex);
            } finally {
                try {
                    DbUtils.close(rs,stmt);
                } catch (Exception ex) {
                    ExceptionHandlerServer.handle(ex);
                }
            }
        }

        /** a line loaded by its own ID (lockAndGetUpdateInfo, then loadInfo, as the issues do) is read as load reads it */
        @Override
        public void loadInfo(WorkOrderLine po, boolean logNoDataFoundException) throws ServerArchipelException {
            load(po);
        }

        @Override
        public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,
            boolean createOperation) throws SQLException {
            long id = 0;
            // On create the new ID takes parameter 1, so every later parameter shifts by one
            // compared with store. On store the line's ID is bound last, for the WHERE clause. The
            // create and update SQL must therefore list the same columns in the same order and
            // differ only in where the ID sits.
            int index = 1;
            WorkOrderLine workorderline = (WorkOrderLine) po;
            if (createOperation){
                try {
                    // The ID is taken from the table's next-ID source before the insert and
                    // written back onto the object. This means the caller and child records can
                    // use it right after the statement runs. Any failure here becomes an
                    // SQLException with a resource-bundle message, and the original cause is
                    // dropped.
                    id = getTableNextID(Transaction.getConnection(),"WORKORDERLINE");
                } catch (Exception ex) {
                    throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
                }
                stmt.setLong(index++,id);
                po.setID(id);
            }
            // The bind order here differs from the read order in load. The expected date is bound
            // right after quantity picked, but load reads it after the SLA delivery date. Each
            // order must follow its own SQL statement, not the other method.
            stmt.setLong(index++,parentID);
            stmt.setLong(index++,workorderline.getProduct().getID());
            stmt.setLong(index++,workorderline.getSizeDefinition().getID());
            stmt.setLong(index++,workorderline.getFinishingMethod().getID());
            stmt.setLong(index++,workorderline.getRequestedGrade().getID());
            
            if (workorderline.getReasonCode() == null) stmt.setNull(index ++, Types.NUMERIC);
            else stmt.setLong(index ++,workorderline.getReasonCode().getID());

            stmt.setInt(index++,workorderline.getQuantityOrdered());
            stmt.setDate(index++,workorderline.getCompletionDate());
            stmt.setString(index++,(workorderline.isCodeUniquely()) ? "Y" : "N");
            stmt.setString(index++,workorderline.getInstructions());
            stmt.setInt(index++,workorderline.getQuantityFilled());
            stmt.setInt(index++,workorderline.getQuantityPendingOrder());
            stmt.setInt(index++,workorderline.getQuantityCancelled());
            stmt.setLong(index++,sysUserID);
            // The timestamp is always the server's current time, never the value held on the
            // object. The system user is always the sysUserID argument.
            stmt.setTimestamp(index++,new java.sql.Timestamp(System.currentTimeMillis()));

            if (workorderline.getPurchaseOrderLine() == null) stmt.setNull(index++,Types.NUMERIC);
            else stmt.setLong(index++,workorderline.getPurchaseOrderLine().getID());
            
            if (workorderline.getEmblemTemplate() == null) stmt.setNull(index ++, Types.NUMERIC);
            else stmt.setLong(index ++,workorderline.getEmblemTemplate().getID());
            
            stmt.setInt(index++,workorderline.getQuantityPicked());
            stmt.setDate(index++,workorderline.getExpectedDate());
            stmt.setInt(index++,workorderline.getQuantitySubstitute());
            stmt.setDouble(index++,workorderline.getSalesPrice());
            stmt.setInt(index++,workorderline.getQuantityToBeCredited());
            stmt.setInt(index++,workorderline.getQuantityReturned());
            stmt.setDate(index++, workorderline.getSLADeliveryDate());
            stmt.setInt(index++,workorderline.getWearerGarmentBudgetValue());
            stmt.setDouble(index++,workorderline.getDiscount());
            
            stmt.setString(index++, (workorderline.isSalesItem()) ? "Y" : "N");
            stmt.setString(index++, (workorderline.isStartService()) ? "Y" : "N");
            stmt.setString(index++, (workorderline.isToBeMounted()) ? "Y" : "N");
            stmt.setInt(index++, workorderline.getQtyFirstDelivery());
            stmt.setInt(index++, workorderline.getQtyMounted());
            
            if (workorderline.getRentalQuantityAdjustment() == null) 
                stmt.setNull(index++,Types.NUMERIC);
            else 
                stmt.setLong(index++,workorderline.getRentalQuantityAdjustment().getID());
            if (workorderline.getSalesEmployee1() != null) stmt.setLong(index++,workorderline.getSalesEmployee1().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            if (workorderline.getSalesEmployee2() != null) stmt.setLong(index++,workorderline.getSalesEmployee2().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            stmt.setLong(index++, workorderline.getReplaceOption());
            
            if (workorderline.getOldWearerInventory() != null) stmt.setLong(index++,workorderline.getOldWearerInventory().getID());
            else stmt.setNull(index++,Types.NUMERIC);

            stmt.setInt(index++, workorderline.getAvailability());

            stmt.setInt(index++, workorderline.getSalesPriceOrigin());

            stmt.setInt(index++, workorderline.getManualPriceChange());
            
            stmt.setInt(index++, workorderline.getQuantityPhaseIn());
            
            if (workorderline.getPhaseInWearerInventory() != null) stmt.setLong(index++,workorderline.getPhaseInWearerInventory().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            stmt.setInt(index++, workorderline.getExecutedBy());
            
            if (workorderline.getDefaultSupplier() != null) stmt.setLong(index++,workorderline.getDefaultSupplier().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            stmt.setInt(index++, workorderline.getInitialIssued());
            stmt.setInt(index++, workorderline.getPrewash());
            stmt.setDate(index++, workorderline.getInternalShippingDate());
            // A sequence number of zero or less is stored as NULL, not 0. On load, NULL comes back
            // from getInt as 0, so the value survives a store/load round trip.
            if (workorderline.getReplenishmentSequenceNumber() > 0) {
                stmt.setInt(index++, workorderline.getReplenishmentSequenceNumber());
            } else {
                stmt.setNull(index++, Types.NUMERIC);
            }
            if (workorderline.getPolSequenceNumber() > 0) {
                stmt.setInt(index++, workorderline.getPolSequenceNumber());
            } else {
                stmt.setNull(index++, Types.NUMERIC);
            }
            // A null start rent date is passed straight to setDate. Load only sets the field when
            // the column is non-null, so an object loaded without a date stores NULL again.
            stmt.setDate(index++, workorderline.getStartRentDate());
            stmt.setInt(index++, workorderline.getApprovalStatus());
            // The update's WHERE parameter is bound last and only on store. On create this
            // parameter does not exist in the insert statement.
            if (!createOperation) stmt.setLong(index++,po.getID());
            int rows = stmt.executeUpdate();
            // A store that touches no rows is reported as NO_DATA_FOUND, the same signal load uses
            // for a missing row. On create the row count is not checked.
            if (!createOperation) { //Store WorkOrderLine
                if (rows == 0)//no row has been updated
                    throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Returns 0 on store, because id is only assigned when creating.
            return id;
        }

        @Override
        public long create(PreparedStatement stmt, long parentID, WorkOrderLine po, long sysUserID) throws SQLException {
            return createOrStore(stmt, parentID, po, sysUserID, true);
        }

        @Override
        public void store(PreparedStatement stmt, long parentID, WorkOrderLine po, long sysUserID) throws SQLException {
            createOrStore(stmt, parentID, po, sysUserID, false);
        }

        @Override
        public long getParentID(PersistentObject po) {
            WorkOrderLine workorderline = (WorkOrderLine) po;
            return workorderline.getWorkOrder().getID();
        }

        @Override
        public String getErrorMessage(PersistentObject po){
            WorkOrderLine workorderline = (WorkOrderLine) po;
            return (workorderline.toString());
        }

        @Override
        public ArrayList loadAllModifications(long workOrderLineID) throws ServerArchipelException{
            // Returns the modifications in whatever order the database gives, since the query has
            // no ORDER BY. An empty list means the line has no modifications.
            Connection con = Transaction.getConnection();
            PreparedStatement stmtLoadAll = null;
            ResultSet rs = null;
            try {               
                stmtLoadAll = con.prepareStatement("select W.WORKORDERLINE_ID, W.MODIFICATION_ID," + 
                                               " W.SEQUENCENUMBER, W.SYSTEMUSER_ID, W.TIMESTAMP, M.EXECUTEDBY, M.CODE" +
                                               " from WORKORDERLINEMODIFICATION W, MODIFICATION M" +
                                               " where W.WORKORDERLINE_ID = ? AND W.MODIFICATION_ID = M.MODIFICATION_ID");
                stmtLoadAll.setLong(1, workOrderLineID);
                rs = stmtLoadAll.executeQuery(); 
                ArrayList all = new ArrayList();
                while (rs.next()) {
                    // The ID comes from column 2, the modification ID. The object therefore
                    // represents the modification, and its details are loaded through the
                    // Modification class.
                    WorkOrderLineModification pmg = new WorkOrderLineModification(rs.getLong(2));
                    genericLoadInfo(pmg, Modification.class);
                    pmg.setSequenceNumber(rs.getShort(3));
                    pmg.setSystemUserID(rs.getLong(4));
                    pmg.setTimestamp(rs.getTimestamp(5));
                    pmg.setExecutedBy(rs.getInt(6));
                    pmg.setCode(rs.getString(7));
                    all.add(pmg);
                }
                return all;
            } catch (Exception sqle)
            {
                ExceptionHandlerServer.handle(sqle);               
            } finally {
                try {
                    DbUtils.close(rs);
                    if (stmtLoadAll!=null) stmtLoadAll.close();
                } catch (SQLException sqle) {
                    ExceptionHandlerServer.handleWithLogOnly(sqle, "");
                }
            }        
            // Reached only after the exception handler returns instead of throwing; callers then
            // get null rather than a list.
            return null;
        }

        @Override
        public void createWorkOrderLineModification(long workOrderLineId , short sequenceNumber , long modificationId) throws ServerArchipelException{
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            try{
                String sqlStatement =  ADD_MODIFICATION;
                stmt = con.prepareStatement( sqlStatement );
                int idx = 1;
                stmt.setLong(idx++,workOrderLineId);
                stmt.setLong(idx++,modificationId);
                stmt.setShort(idx++,sequenceNumber);
                stmt.setLong(idx++,getSysUserID());
                stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                stmt.execute();
            } catch (Exception sqle)
            {
                ExceptionHandlerServer.handle(sqle); 
            } finally {
                DbUtils.close(stmt);
            }  
    }

        @Override
        public void updateWorkOrderLineModification(long workOrderLineId , short sequenceNumber , long modificationId ) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{
            String sqlStatement = "UPDATE workorderlinemodification wolm \n" +
                                  "SET wolm.modification_id = ?, wolm.systemuser_id = ?, wolm.timestamp = ?\n" +
                                  "WHERE wolm.workorderline_id = ? AND wolm.sequencenumber = ? ";
            stmt = con.prepareStatement( sqlStatement );
            
            int idx = 1;
            stmt.setLong(idx++,modificationId);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++,new java.sql.Timestamp(System.currentTimeMillis()));
            
            stmt.setLong(idx++,workOrderLineId);
            stmt.setShort(idx++,sequenceNumber);
            
            stmt.executeUpdate();
        } catch (Exception sqle)
        {
            ExceptionHandlerServer.handle(sqle); 
        } finally {
            DbUtils.close(stmt);
        }   
    }

    @Override
    public WorkOrderLineModification getUniqueWorkOrderLineModification(long workOrderLineId , short sequenceNumber) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement   stmt = null;
        ResultSet rs = null;
        WorkOrderLineModification workOrderLineModification = null;
        try {
            String sqlStatement = "SELECT wolm.modification_id, wolm.systemuser_id, wolm.timestamp \n" + 
                                  "FROM Workorderlinemodification wolm \n" +
                                  "WHERE wolm.workorderline_id = ? \n" + 
                                  "      AND wolm.sequencenumber = ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workOrderLineId);
            stmt.setShort(idx++, sequenceNumber);
            rs = stmt.executeQuery();
            
            if (rs.next()){
                idx = 1;
                workOrderLineModification = new WorkOrderLineModification(rs.getLong(idx++));
                workOrderLineModification.setSequenceNumber(sequenceNumber);
                workOrderLineModification.setSystemUserID(rs.getLong(idx++));
                workOrderLineModification.setTimestamp(rs.getTimestamp(idx++));

                // The row came straight from the database, so the object is flagged 'X' rather
                // than as new.
                workOrderLineModification.setDbFlag('X');
            }
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle); 
        } finally {
            DbUtils.close(rs, stmt);
        }
        return workOrderLineModification;
    }


    @Override
    public void storeAllModifications(long workOrderLineID,
                                      ArrayList allModifications)
        throws ServerArchipelException {

        WorkOrderLineModification pmg = null;
        // One timestamp and user ID are shared by every inserted row so the whole replacement
        // carries the same audit values.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        Connection con = Transaction.getConnection();
        long sysUserID = this.getSysUserID();
        PreparedStatement stmtCreate = null;
        PreparedStatement stmtRemove = null;
        Iterator it = null;

        try {
            stmtCreate = con.prepareStatement(ADD_MODIFICATION);
            // All existing modifications for the line are deleted first and then the list is
            // re-inserted, so the stored set is replaced rather than merged.
            stmtRemove = con.prepareStatement("delete from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?");

            stmtRemove.setLong(1, workOrderLineID);
            stmtRemove.execute();

            // A null or empty list therefore clears every stored modification for the line.
            if (allModifications == null ||
                allModifications.size() < 1) {
                return;
            }

            it = allModifications.iterator();
            while (it.hasNext()) {
                pmg = ((WorkOrderLineModification)it.next());
                // Null entries in the list are skipped without error.
                if(pmg != null) {
                    stmtCreate.setLong(1, workOrderLineID);
                    stmtCreate.setLong(2, pmg.getID());
                    stmtCreate.setShort(3, pmg.getSequenceNumber());
                    stmtCreate.setLong(4, sysUserID);
                    stmtCreate.setTimestamp(5, sysDate);
                    stmtCreate.execute();
                }
            }
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmtCreate);
            DbUtils.close(stmtRemove);
        }
    }

    @Override
    public void updateQuantity(long workOrderLineID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement =
                " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYFILLED = WORKORDERLINE.QUANTITYFILLED + ?, " +
                " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? " +
                " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, quantity);
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, getSession().getSysUserProfile().getID());
            stmt.setLong(4, workOrderLineID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Convenience overload that passes -1 for the purchase order ID, meaning no purchase order
     * filter.
     */
    public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID) throws ServerArchipelException {
        return loadAllForIssue(parentID, purchaseOrderLineID, -1);
    }

    @Override
    public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID, long purchaseOrderID) throws ServerArchipelException {
        // Defaults to an unlinked load with receive option 0, which binds the extra purchase order
        // line parameter whenever a line ID is given.
        return loadAllForIssue(parentID, purchaseOrderLineID, purchaseOrderID, false, 0);
    }

    @Override
    public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID, long purchaseOrderID, boolean linked, int poReceiveOption) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        String sqlStatement = null;
        WorkOrderLine workorderline = null;
        ArrayList al = null;
        long id = 0;

        try {
            // A value of -1 for either purchase order argument means "no filter"; the flags passed
            // here decide which placeholders and columns the generated SQL contains.
            sqlStatement = getSelectAllForIssue(purchaseOrderLineID != -1, purchaseOrderID != -1, linked, poReceiveOption);

            stmtLoadAll = con.prepareStatement(sqlStatement);
            // The statement takes the current language ID five times, once per translated
            // description join, so placeholders 1 to 5 are always language IDs and the filter
            // parameters start at 6.
            stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(2, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(3, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(4, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(5, getSession().getCurrentLanguage().getID());

            int idx = 6;
            // This extra purchase order line parameter must mirror the placeholder that
            // getSelectAllForIssue adds for the same flag combination; if the two conditions drift
            // apart every later parameter shifts by one position.
            if (poReceiveOption != 1 && !linked && purchaseOrderLineID != -1) {
                stmtLoadAll.setLong(idx++, purchaseOrderLineID);
            }

            // WO ID
            stmtLoadAll.setLong(idx++, parentID);

            if (purchaseOrderLineID != -1) {
                stmtLoadAll.setLong(idx++, purchaseOrderLineID);
            } else if (purchaseOrderID != -1) {
                // Parameter 7 is hardcoded here rather than taken from idx, so it only binds the
                // right placeholder when idx stood at 7, which holds because the first branch
                // cannot have advanced idx in this path (purchaseOrderLineID is -1).
                stmtLoadAll.setLong(7, purchaseOrderID);
            }

            rs = stmtLoadAll.executeQuery();

            al = new ArrayList();

            while (rs.next()) {

                int i = 1;
                id = rs.getLong(i++);
                workorderline = new WorkOrderLine(id);
                long id2 = rs.getLong(i++);
                if (rs.wasNull()) {
                    workorderline.setWorkOrder(null);
                } else {
                    workorderline.setWorkOrder(new WorkOrder(id2));
                }

                workorderline.setProduct(new Product(rs.getLong(i++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
                long id5 = rs.getLong(i++);
                if (rs.wasNull()) {
                    workorderline.setFinishingMethod(null);
                } else {
                    workorderline.setFinishingMethod(new FinishingMethod(id5));
                }

                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++)));

                long id7 = rs.getLong(i++);
                if (rs.wasNull()) {
                    workorderline.setReasonCode(null);
                } else {
                    workorderline.setReasonCode(new ReasonCode(id7));
                }

                workorderline.setQuantityOrdered(rs.getInt(i++));
                workorderline.setCompletionDate(rs.getDate(i++));
                // A null start rent date leaves the line's existing value untouched instead of
                // setting null.
                Date startRentDate = rs.getDate(i++);
                if (!rs.wasNull()) {
                    workorderline.setStartRentDate(startRentDate);
                }
                // Flags are stored as "Y"; any other value, including null, reads as false here.
                workorderline.setCodeUniquely("Y".equals(rs.getString(i++)));
                workorderline.setInstructions(rs.getString(i++));
                workorderline.setQuantityFilled(rs.getInt(i++));
                workorderline.setQuantityPendingOrder(rs.getInt(i++));
                workorderline.setQuantityCancelled(rs.getInt(i++));
                workorderline.setSystemUserID(rs.getLong(i++));
                workorderline.setTimestamp(rs.getTimestamp(i++));

                // APPLY FOREIGN KEYS
                workorderline.getProduct().setCode(rs.getString(i++));
                workorderline.getProduct().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getSizeDefinition().setCode(rs.getString(i++));
                workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                // These foreign key columns are dereferenced without a null check, so a row with
                // no finishing method or reason code, which set them to null above, makes this
                // throw.
                workorderline.getFinishingMethod().setCode(rs.getString(i++));
                workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getRequestedGrade().setCode(rs.getString(i++));
                workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getRequestedGrade().setPriority(rs.getInt(i++));
                workorderline.getReasonCode().setCode(rs.getString(i++));
                workorderline.getReasonCode().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getReasonCode().setInventoryTrigger(rs.getInt(i++));

                // FK
                long emblemTemplateID = rs.getLong(i++);
                // When the emblem template is null its print-name flag column is still present, so
                // the else branch advances i to keep every later column aligned.
                if (!rs.wasNull()) {
                    workorderline.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                    workorderline.getEmblemTemplate().setPrintNameLabel(rs.getString(i++).equals("Y") ? true : false);
                } else {
                    i++;
                }

                workorderline.setQuantityPicked(rs.getInt(i++));

                // Modifications and emblems are loaded with one extra query per row while the
                // outer result set is still open.
                workorderline.setAllWorkOrderLineModification(this.loadAllModifications(workorderline.getID()));
                workorderline.setAllEmblems(genericLoadAll(workorderline.getID(), WorkOrderLineEmblem.class));

                long polID = rs.getLong(i++);
                long wolpolID = rs.getLong(i++);

                // A direct purchase order line ID takes precedence over the one reached through
                // the work order line link; only IDs above zero count, so a SQL null read as 0
                // means none.
                if (polID > 0) {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(polID));
                    genericLoad(workorderline.getPurchaseOrderLine());
                } else if (wolpolID > 0) {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(wolpolID));
                    genericLoad(workorderline.getPurchaseOrderLine());
                } else {
                    workorderline.setPurchaseOrderLine(null);
                }

                String uniqueItem = rs.getString(i++);
                if (uniqueItem != null && workorderline.getPurchaseOrderLine() != null ) {
                    workorderline.getPurchaseOrderLine().setUniqueitem(uniqueItem.equals("Y"));
                }

                workorderline.getSizeDefinition().setLength(rs.getString(i++));

                // FK
                long unfinishedSizeDefID = rs.getLong(i++);
                // Same column bookkeeping as the emblem template: a null unfinished size
                // definition still occupies one code column that must be skipped.
                if (!rs.wasNull()) {
                    workorderline.getSizeDefinition().setUnfinishedSizeDefinition(new SizeDefinition(unfinishedSizeDefID));
                    workorderline.getSizeDefinition().getUnfinishedSizeDefinition().setCode(rs.getString(i++));
                } else {
                    i++;
                }

                // Unlike the flag read at 193, these equals calls on the column value throw when
                // the column is null.
                workorderline.getProduct().setRecordPassiveStock(rs.getString(i++).equals("Y") ? true : false);
                workorderline.setQuantitySubstitute(rs.getInt((i++)));
                workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
                workorderline.setSalesPrice(rs.getDouble(i++));
                workorderline.setDiscount(rs.getDouble(i++));
                workorderline.getProduct().setAlternativeSizeReservation(rs.getString(i++).equals("Y") ? true : false);
                workorderline.getProduct().setOrPackContentsAllowed(rs.getInt(i++));
                // The received column is read only when a purchase order line exists, yet it is
                // always in the row, so i must advance either way.
                if (workorderline.getPurchaseOrderLine() != null) {
                    // A count of zero or less marks the line as received, e.g. 0 gives true and 3
                    // gives false.
                    workorderline.getPurchaseOrderLine().setReceived(rs.getInt(i++) <= 0);
                } else {
                    i++;
                }

                al.add(workorderline);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if(stmtLoadAll != null) {
                	stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Returns the distinct stockroom names holding reservations for the line, or null rather than
     * an empty list when there are none.
     */
    public ArrayList loadStockrooms(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = null;
        String id = null;

        try {
            sqlStatement = "select distinct d.name from workorderlinereservation a, stockreservationpergrade b, " +
                "stockdefinitionperitem c, stockroom d where a.workorderline_id = ? and a.stockreservationpergrade_id = b.stockreservationpergrade_id " +
                "and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id and c.stockroom_id = d.stockroom_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                if (al == null) {
                    al = new ArrayList();
                }
                id = rs.getString(1);
                al.add(id);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    @Override
    public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated,
                                                     long customerID, boolean storeNonUniquePerLocation,
                                                     long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtPLPC = null;
        ResultSet rs = null;
        ResultSet rsPLPC = null;
        ArrayList al = new ArrayList();
        boolean plpcCustomerRelated = false;
        boolean hasPSPOOS = false;

        // True when PSPOOS module has been bought
        try {
            // A failing module check is handled and treated as the module not being present, so no
            // OOS filter is added.
            hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        try {

            // The star size is the fallback size for the product list lookup below.
            long starSizeID = pdSizeDefinition.getSizeStarID();
            long standardSizeID = -1;

            boolean allowAlternativeSizes = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");

            if (allowAlternativeSizes) {
                // Resolved only when alternative sizes are allowed; it stays -1 otherwise or when
                // no standard size is found.
                ProductSize standardSize = pdProductSize.getStandardSizeForProductSize(productID, sizeID);
                if (standardSize != null)
                    standardSizeID = standardSize.getID();
            }

            AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");

            // customerrelated: T -> only reservations linked to the owner are found
            // F -> both stock linked to the owner and non-owned items are found

            // Rows for the exact size come first (prio 1), rows for the star size second (prio 2);
            // only the first row is used
            stmtPLPC = con.prepareStatement(
                    "select plpc.customerrelated, 1 as prio_size " +
                            "\tfrom productlistpercustomer plpc, workorderline wol  \n" +
                            "\twhere plpc.customer_id = ? and \n" +
                            "\t\t\t\tplpc.product_id = wol.product_link_id and \n" +
                            "\t\t\t\tplpc.sizedefinition_id = wol.sizedefinition_link_id and \n" +
                            "\t\t\t\tplpc.finishingmethod_id = wol.finishingmethod_id and \n" +
                            "\t\t\t\twol.workorderline_id = ? and \n" +
                            "\t\t\t\t? between plpc.dateactive and plpc.dateinactive " +
                            "UNION " +
                            "select plpc.customerrelated, 2 as prio_size " +
                            " from productlistpercustomer plpc, workorderline wol  \n" +
                            " where plpc.customer_id = ? and \n" +
                            "       plpc.product_id = wol.product_link_id and \n" +
                            "       plpc.sizedefinition_id = ? and \n" +
                            "       plpc.finishingmethod_id = wol.finishingmethod_id and \n" +
                            "       wol.workorderline_id = ? and \n" +
                            "       ? between plpc.dateactive and plpc.dateinactive " +
                            "ORDER BY prio_size");

            int indexPLPC = 1;
            // Seven parameters across both UNION branches; the current date is bound twice because
            // each branch checks its own active period.
            stmtPLPC.setLong(indexPLPC++, customerID);
            stmtPLPC.setLong(indexPLPC++, workOrderLineID);
            stmtPLPC.setDate(indexPLPC++, new Date(System.currentTimeMillis()));
            stmtPLPC.setLong(indexPLPC++, customerID);
            stmtPLPC.setLong(indexPLPC++, starSizeID);
            stmtPLPC.setLong(indexPLPC++, workOrderLineID);
            stmtPLPC.setDate(indexPLPC++, new Date(System.currentTimeMillis()));

            rsPLPC = stmtPLPC.executeQuery();
            // Only the first row is read: ORDER BY prio_size makes the exact-size entry win over
            // the star-size entry. With no matching entry plpcCustomerRelated stays false and only
            // non-owned, non-customer stock is selected.
            if (rsPLPC.next()) {
                // A null customerrelated value throws and ends the whole lookup in the outer catch
                // with an empty or partial list.
                plpcCustomerRelated = rsPLPC.getString(1).equals("Y");
            }

            String sqlStatement = "select g.code,q2.code," +
                    "(select sum(sq.qtyunique)+sum(sq.qtyuniquewithmodifications) " +
                    " from stockquantity sq,stockroomlocation sl ";
            if (storeNonUniquePerLocation) {
                sqlStatement += ", locationtype lt ";
            }
            sqlStatement += " where sq.stockreservationpergrade_id = b.stockreservationpergrade_id and  " +
                    "sq.stockroomlocation_id = sl.stockroomlocation_id and sl.stockroom_id = g.stockroom_id ";
            if (storeNonUniquePerLocation) {
                sqlStatement += " and sl.locationtype_id = lt.locationtype_id and lt.pickinglocation ='Y' ";
            }
            sqlStatement += "), b.qtynonunique, " +
                    "(select sum(quantity) from workorderlinereservation d where d.workorderline_id = " +
                    "a.workorderline_id and d.stockreservationpergrade_id = b.stockreservationpergrade_id " +
                    "and d.stocktype <> 1), " +
                    "(select sum(quantity) from workorderlinereservation d where d.workorderline_id = " +
                    "a.workorderline_id and d.stockreservationpergrade_id = b.stockreservationpergrade_id and d.stocktype = 1), " +
                    "size1.code, size1.unfinishedlength, c.customerowned " +
                    ", c.customer_id ";

            // ALTERNATIVE_SIZE is 'Y' only when the stock size is registered as an alternative of
            // the size requested on the line.
            sqlStatement +=
                    ", DECODE ( C.SIZEDEFINITION_ID ,  " +
                            "(SELECT ASD.ALTERNATIVESIZEDEFINITION_ID  " +
                            "FROM ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD  " +
                            "WHERE ASD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND  " +
                            "ASD.ALTERNATIVESIZEDEFINITION_ID = C.SIZEDEFINITION_ID AND  " +
                            "ASD.SIZEDEFINITION_ID = A.SIZEDEFINITION_LINK_ID ),  " +
                            "'Y',  " +
                            "'N' ) AS ALTERNATIVE_SIZE ";

            // Keeps the column count stable whether or not alternative sizes are allowed, so the
            // positional reads below do not move.
            sqlStatement += allowAlternativeSizes ? ", (select ps.standardlength from productsize ps where ps.product_id=c.product_id and ps.sizedefinition_id=c.sizedefinition_id ) " : ", 'N' ";

            if (storeNonUniquePerLocation) {
                sqlStatement += ", (select sum(sq.qtynonunique) " +
                        " from stockquantity sq,stockroomlocation sl, locationtype lt " +
                        " where sq.stockreservationpergrade_id = b.stockreservationpergrade_id and  " +
                        "sq.stockroomlocation_id = sl.stockroomlocation_id and sl.stockroom_id = g.stockroom_id " +
                        " and sl.locationtype_id = lt.locationtype_id and lt.pickinglocation ='Y')";

            }

            sqlStatement += " ,p.code, wolr.stocktype ";

            sqlStatement += "from workorderline a, workorderlinereservation wolr, " +
                    "stockreservationpergrade b, stockdefinitionperitem c, stockroom g, " +
                    "product p , " +
                    "workorder w left outer join customer " +
                    "on w.customer_link_id = customer.customer_id , " +
                    "qualitygrade q1, qualitygrade q2, stockroomsservicingbu f, " +
                    "sizedefinition size1 " +
                    "where a.workorderline_id = ? " +
                    "and w.workorder_id = a.workorder_id " +
                    "and a.workorderline_id = wolr.workorderline_id " +
                    "and wolr.stockreservationpergrade_id = b.stockreservationpergrade_id " +
                    "and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id " +
                    "and c.product_id = p.product_id  " +
                    "and a.requestedgrade_id = q1.qualitygrade_id " +
                    "and b.qualitygrade_id = q2.qualitygrade_id " +
                    "and ((b.qualitygrade_id = a.requestedgrade_id) " +
                    "or (q1.priority > q2.priority)) " +
                    "and f.businessunit_id = w.businessunit_id " +
                    "and f.stockroom_id = g.stockroom_id " +
                    "and c.stockroom_id = g.stockroom_id " +
                    "and c.sizedefinition_id = size1.sizedefinition_id ";

            // When the customer product list does not mark the item customer related, only stock
            // with no customer and not customer owned qualifies.
            if (!plpcCustomerRelated) {
                sqlStatement += " and nvl(c.customer_id, 0) = 0 and c.customerowned = 'N' ";
            } else {
                int customerrelated = 0;
                try {

                    // A failure here is handled and leaves customerrelated at 0, which behaves
                    // like case 1 and matches on the work order customer itself.
                    customerrelated = pdCustomer.getCustomerRelatedValue(customerID);

                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }

                // T ==> only customerowned
                // F ==> own + non-owned
                switch (customerrelated) {
                    case 0:   // stock for own customer and customer's owner/corporate
                    case 1:
                        sqlStatement += " and ((c.customer_id =  customer.customer_id) ";
                        break;
                    case 2:
                        sqlStatement += " and ((c.customer_id =  customer.debtor_id) ";
                        break;
                    case 3:
                        sqlStatement += " and ((c.customer_id =  customer.masteraccount_id) ";
                        break;
                    case 4:
                        sqlStatement += " and ((c.customer_id =  customer.commoncustomer_id) ";
                        break;
                    case 5:
                        sqlStatement += " and ((c.customer_id =  customer.othercustomer_id) ";
                        break;
                }

                // stock for own customer and customer's owner/corporate AND non-allocated stock
                if (customerrelated >= 0)
                    sqlStatement += " or( nvl(c.customer_id, 0) = 0 and c.customerowned = 'N')) ";

            }

            // Inject OOS restriction into the reservation selection - PSPOOS module is bought
            if (hasPSPOOS) {
                sqlStatement +=
                        " AND (NOT exists\n" +
                                "        (SELECT osp.status\n" +
                                "           FROM outofserviceproduct osp\n" +
                                "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n" +
                                "                b.stockreservationpergrade_id\n" +
                                "            AND osp.sequencenumber =\n" +
                                "                (SELECT max(osp.sequencenumber)\n" +
                                "                   FROM outofserviceproduct osp\n" +
                                "                  WHERE osp.stockreservationpergrade_id =\n" +
                                "                        b.stockreservationpergrade_id)) OR not exists\n" +
                                "        (SELECT sa.oosrestriction_id\n" +
                                "           FROM stockroomoosactions sa\n" +
                                "          WHERE sa.stockroom_id = c.stockroom_id\n" +
                                "            AND sa.oosaction_id =  ?\n" +
                                "            AND sa.oosrestriction_id = ?)) ";
            }

            // The group by must list every non-aggregated selected column, including those used
            // only inside the correlated subselects.
            sqlStatement += " group by g.code,\n" +
                    "         q2.code,\n" +
                    "         b.stockreservationpergrade_id,\n" +
                    "         wolr.stocktype,\n" +
                    "         b.qtynonunique,\n" +
                    "         size1.code,\n" +
                    "         size1.unfinishedlength,\n" +
                    "         c.customerowned,\n" +
                    "         c.customer_id,\n" +
                    "         C.SIZEDEFINITION_ID,\n" +
                    "         p.code,\n" +
                    "         f.priority,\n" +
                    "         g.stockroom_id,\n" +
                    "         a.workorderline_id,\n" +
                    "         A.SIZEDEFINITION_LINK_ID,\n" +
                    "         c.product_id";

            // Stockrooms are returned in the servicing business unit's priority order, so callers
            // can consume the rows first come, first used.
            sqlStatement += " order by f.priority ";


            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // Bind order must follow the order the placeholders were appended: the work order line
            // id first, then the three OOS placeholders only when they were added to the SQL.
            // Adding a placeholder earlier in the statement means shifting these binds too.
            stmt.setLong(index++, workOrderLineID);

            // Inject OOS restriction into the reservation selection - PSPOOS module is bought
            if (hasPSPOOS) {
                // Binds the OOS status compared with osp.status, the action id and the restriction
                // id, in that order, matching the three placeholders of the NOT EXISTS block. Any
                // of these three binds that is left out makes the statement fail.
                stmt.setLong(index++, 1);
                stmt.setLong(index++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
                stmt.setLong(index++, 2);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                ArrayList record = new ArrayList();
                // Column reads are positional and must match the select list exactly: the extra
                // picking-location column exists only when storeNonUniquePerLocation is true, so
                // the product code and stock type shift one place with that flag.
                int idx = 1;
                record.add(rs.getString(idx++));

                record.add(rs.getString(idx++));
                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYUNIQUE
                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYNONUNIQE

                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYNRES
                record.add(Long.valueOf(rs.getLong(idx++)));            // QTYURES

                record.add(rs.getString(idx++));                // SIZECODE
                // equals is called on the column value, so a null unfinished length or customer
                // owned value throws here.
                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y"))); // MADETOLENGTH
                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y"))); // CUSTOMEROWNED

                // The customer id value itself is discarded; only whether it was SQL NULL matters,
                // so a row with any customer id sets SAMECUSTOMERCOULD to true.
                rs.getInt(idx++);
                record.add(Boolean.valueOf(!rs.wasNull()));     // SAMECUSTOMERCOULD

                // ALTERNATIVESIZE        selected at this point as a virtual column
                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y")));
                // STANDARDLENGTH

                record.add(Boolean.valueOf(rs.getString(idx++).equals("Y")));

                // QTYNONUNIQUEPERLOCATION
                if (storeNonUniquePerLocation) {
                    record.add(Long.valueOf(rs.getLong(idx++)));
                }
                record.add(rs.getString(idx++));               // productCode
                record.add(Integer.valueOf(rs.getInt(idx++)));                  // stockType
                al.add(record);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Both statement pairs are closed even when the main query was never prepared.
            DbUtils.close(rsPLPC, stmtPLPC);
            DbUtils.close(rs, stmt);
        }
        // Exceptions are handled inside, so callers get an empty list instead of an exception on
        // failure.
        return al;
    }

    @Override
    public boolean isPriorityFound(long workOrderLineID, int priorityID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select count(*) from WORKORDERLINERESERVATION WOLR, " +
                            "STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG " +
                            "where WOLR.WORKORDERLINE_ID = ? " +
                            "and WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
                            "and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID " +
                            "and QG.PRIORITY = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            stmt.setInt(2, priorityID);
            rs = stmt.executeQuery();

            // count(*) always returns one row, so the exhausted-result branch is not expected to
            // be reached.
            if (rs.next()) {
                return (rs.getInt(1) != 0);
            } else {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled exception; the result then reads as "not found".
        return false;
    }

    @Override
    public void updateWorkOrders(long statusID, long wearerEmploymentID, long productID,
                                 long sizeDefinitionID, long finishingMethodID, int difference)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {

            // Subtracts difference from the ordered quantity of every line that matches the
            // status, wearer, product, size and finishing method; a negative difference increases
            // it. Every matching line is changed, not just one.
            String sqlStatement =
                    " update WORKORDERLINE " +
                            "set WORKORDERLINE.QUANTITYORDERED = WORKORDERLINE.QUANTITYORDERED - ?, " +
                            "WORKORDERLINE.SYSTEMUSER_ID = ?, " +
                            "WORKORDERLINE.TIMESTAMP = ? " +
                            "where exists " +
                            "(select WO.WORKORDERLINE_ID from WORKORDERLINE WO, WORKORDER W " +
                            "where WO.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID " +
                            "and WO.WORKORDER_ID = W.WORKORDER_ID " +
                            "and W.STATUS_ID = ? " +
                            "and W.WEAREREMPLOYMENT_LINK_ID = ? " +
                            "and WO.PRODUCT_LINK_ID = ? " +
                            "and WO.SIZEDEFINITION_LINK_ID = ? " +
                            "and WO.FINISHINGMETHOD_ID = ?)";

            stmt = con.prepareStatement(sqlStatement);
            // Parameter order follows the SET clause first and then the EXISTS filter.
            stmt.setInt(1, difference);
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, statusID);
            stmt.setLong(5, wearerEmploymentID);
            stmt.setLong(6, productID);
            stmt.setLong(7, sizeDefinitionID);
            stmt.setLong(8, finishingMethodID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Removes the purchase request info
     *
     * @param stockRoomID Indicates the stock room
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @Override
    public void clearPurchaseRequestInfo(long stockRoomID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();

        try {

            // Unlinks every work order line whose purchase request belongs to the stock room, and
            // stamps the current user and time on each of them.
            stmt = con.prepareStatement(
                    "update workorderline wol\n" +
                            "      set    wol.purchaserequest_id = null, wol.systemuser_id = ?, wol.timestamp = ?\n" +
                            "      where  exists (select po.purchaserequest_id\n" +
                            "              from   purchaserequest po\n" +
                            "              where  po.stockroom_id = ?\n" +
                            "              and    wol.purchaserequest_id = po.purchaserequest_id)");
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, stockRoomID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Removes the purchase order line info
     *
     * @param purchaseOrderHeaderID Indicates the purchase order header
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @Override
    public void clearPurchaseOrderLineInfo(long purchaseOrderHeaderID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();

        try {

            // Unlinks the work order lines of all lines under this purchase order header; lines
            // with no purchase order line are untouched.
            stmt = con.prepareStatement(
                    "UPDATE WORKORDERLINE set PURCHASEORDERLINE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                            "WHERE PURCHASEORDERLINE_ID IN (SELECT PURCHASEORDERLINE_ID " +
                            "FROM PURCHASEORDERLINE " +
                            "WHERE PURCHASEORDERHEADER_ID = ? ) ");
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, purchaseOrderHeaderID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    private String getPurchaseWorkOrderLinesLinkedSelectUnion1(boolean onlyDirectIssue, boolean getWorkOrderEmblem, SelectionCriteria sc) {


        // distinct removes duplicate rows caused by a line that has several emblems.
        String sqlStatement = "select distinct a.workorder_id, b.workorderline_id, a.workordernumber , c.name,c.customernumber,d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp," +
                "a.requestdate, a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") +
                " , a.origin, b.requestedgrade_id, (select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id)  " +
                ",b.purchaseorderline_id ";

        // Placeholder column, so this select lines up column for column with the other branch of
        // the union it belongs to.
        sqlStatement += ", null ";
        sqlStatement += " , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp " +
                ", B.PRODUCT_LINK_ID, PRD.CODE, " + getCFsDescriptionSubSelect("B.PRODUCT_LINK_ID", "PRODUCT") +
                ",  B.SIZEDEFINITION_LINK_ID, SDEF.CODE, " + getCFsDescriptionSubSelect("B.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION");

        sqlStatement += " from workorder a left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id " +

                "left outer join customer c on a.customer_link_id = c.customer_id left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id, " +
                "workorderline b join product prd on b.product_link_id=prd.product_id " +
                "                 join SIZEDEFINITION SDEF on B.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID ";

        // The nested join syntax ties the emblem purchase-order link to the emblem before the
        // emblem is joined to the line.
        if (getWorkOrderEmblem) {
            sqlStatement += " left outer join  workorderlineemblem e ";
            sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
            sqlStatement += " on e.workorderline_id = b.workorderline_id ";
        }


        sqlStatement += " where (a.workorder_id = b.workorder_id) ";

        // Callers bind the purchase order line id once, or twice when emblems are included, and
        // then deliverfrom when onlyDirectIssue is true.
        sqlStatement += "and ( (b.purchaseorderline_id = ?)";
        if (getWorkOrderEmblem) {
            sqlStatement += " or (e.purchaseorderline_id = ?) ";
        }

        sqlStatement += ")";


        if (onlyDirectIssue) {
            sqlStatement += " and (a.deliverfrom = ?) ";
        }

        return sqlStatement;
    }


	/**
	 * This builds the second half of the "linked" union. It selects work order lines tied to the
	 * purchase order line through the workorderlinepurchordline link table, and optionally through
	 * emblem links. The select list must match the first half column for column.
	 */
	private String getPurchaseWorkOrderLinesLinkedSelectUnion2(boolean onlyDirectIssue, 
			boolean getWorkOrderEmblem,
			SelectionCriteria sc) {
		String sqlStatement = 
				"select distinct a.workorder_id, b.workorderline_id, a.workordernumber" +
				" , c.name,c.customernumber,d.wearername,d.wearernumber" +
				"," + "b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp," 
						+"a.requestdate, a.referencenumber , a.neededdate, "  +
						PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID","STATUS") + 
						" , a.origin, b.requestedgrade_id," +
						"(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id) " + 
						" ,b.purchaseorderline_id ";
				// This column is the purchase order line from the link table. The reader uses it
				// when b.purchaseorderline_id is empty.
				sqlStatement +=", wolpol.purchaseorderline_id ";
		sqlStatement +=" , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp";
				sqlStatement +=" , B.PRODUCT_LINK_ID, PRD.CODE, " + 
				getCFsDescriptionSubSelect("B.PRODUCT_LINK_ID", "PRODUCT");
		sqlStatement += ",  B.SIZEDEFINITION_LINK_ID, SDEF.CODE, " + 
				getCFsDescriptionSubSelect("B.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION");
		
	sqlStatement +=		" from workorder a left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id"
						+ " left outer join customer c on a.customer_link_id = c.customer_id"
						+ " left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id"
							+ ", workorderline b"
							+ " join product prd on b.product_link_id=prd.product_id   " 						
							+ "               join SIZEDEFINITION SDEF on B.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID ";

		// The inner join keeps only work order lines that have a row in the link table.
		sqlStatement += " inner join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id ";
		
		if(getWorkOrderEmblem) {
			// The joins are nested: wolepol is joined to e first, and the trailing ON then joins
			// that pair to b. Keep the three appends in this order.
			sqlStatement += " left outer join  workorderlineemblem e ";
			sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
			sqlStatement += " on e.workorderline_id = b.workorderline_id ";
		}
				
						
		sqlStatement +=	        " where (a.workorder_id = b.workorder_id) " ;
		// Only lines without a direct purchase order line are taken here. NVL treats NULL the same
		// as 0.
		sqlStatement +=			"and NVL(b.PURCHASEORDERLINE_ID, 0) = 0 ";
		if(getWorkOrderEmblem) {
			
		sqlStatement +=	        "and NVL(e.PURCHASEORDERLINE_ID, 0) = 0 ";
		}
		
		// The opening parenthesis groups the link-table and emblem conditions, so the OR cannot
		// escape the AND filters around it.
		sqlStatement +=	        "and ( (wolpol.purchaseorderline_id = ?)";
		if (getWorkOrderEmblem){
			sqlStatement += " or (wolepol.purchaseorderline_id = ?) ";
		}
		sqlStatement += ")";
		
		if (onlyDirectIssue)
			sqlStatement += " and (a.deliverfrom = ?) ";

				return sqlStatement;
	}

	/**
	 * This returns work order lines linked to the given purchase order line through the link
	 * tables. On a SQLException the handler is called and whatever was collected so far is
	 * returned, which may be an empty list.
	 */
	private ArrayList<WorkOrderLine> getPurchaseWorkOrderLinesLinked(long purchaseOrderLineID, boolean onlyDirectIssue, 
			boolean getWorkOrderEmblem,
			SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLine> al = new ArrayList<>();
	    try {
	    	int i;

	    	String sqlStatement1 = getPurchaseWorkOrderLinesLinkedSelectUnion1(onlyDirectIssue, getWorkOrderEmblem, sc);
        	// An extra filter from the selection criteria is appended to each half separately, so
        	// both halves are filtered the same way.
        	String sqlWhere1 = getSQLWhere(sc);
        	if (sqlWhere1 != null) {
        		sqlStatement1 = sqlStatement1.concat(" AND " + sqlWhere1);
        	}
        	String sqlStatement2 = getPurchaseWorkOrderLinesLinkedSelectUnion2(onlyDirectIssue, getWorkOrderEmblem, sc);
        	String sqlWhere2 = getSQLWhere(sc);
        	if (sqlWhere2 != null) {
        		sqlStatement2 = sqlStatement2.concat(" AND " + sqlWhere2);
        	}
        	// The two halves are joined with UNION, so rows returned by both halves come back
        	// once. Both halves must keep the same number, order and types of select columns,
        	// because rows are read back by position.
        	stmt = con.prepareStatement(sqlStatement1 + " UNION " + sqlStatement2);
        	// Values are bound by position, so this order must follow the order of the "?"
        	// placeholders in the text, half 1 first and then half 2. Adding a placeholder to
        	// either builder means adding a bind here at the matching spot.
        	i = 1;
        	//select1
        	stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query
        	// There is one language bind for each description sub-select in the select list
        	// (status, product and size definition), in the order they appear.
        	stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query
        	stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query
        		stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		// This is bound only when the emblem join added the "wolepol" placeholder to the
        		// text.
        		if (getWorkOrderEmblem) {
        			stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		}

        		// This fills the "a.deliverfrom = ?" filter that is appended only when
        		// onlyDirectIssue is set.
        		if (onlyDirectIssue)
        			stmt.setLong(i++,1);

        		if (sqlWhere1 != null) {
        			doBindVariables(i, stmt, sc);
        		}
        	//select2
        		stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query
            	stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query
            	stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query
            		stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
            		if (getWorkOrderEmblem) {
            			stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
            		}

            		if (onlyDirectIssue)
            			stmt.setLong(i++,1);

            		if (sqlWhere2 != null) {
            			doBindVariables(i, stmt, sc);
            		}
	
            		
	        rs = stmt.executeQuery();
	        while (rs.next()) {
	        	// Columns 1 and 2 are read first to build the line and its work order. Reading
	        	// then continues at column 3.
	        	WorkOrderLine line = new WorkOrderLine(rs.getLong(2));
	        	line.setWorkOrder(new WorkOrder(rs.getLong(1)));
	        	i = 3;
	        	line.getWorkOrder().setWorkOrderNumber(rs.getLong(i++));
	        	line.getWorkOrder().setCustomer(new Customer());
	        	line.getWorkOrder().getCustomer().setName(rs.getString(i++));
	        	line.getWorkOrder().getCustomer().setNumber(rs.getLong(i++));
	        	line.getWorkOrder().setWearerEmployment(new WearerEmployment());
	        	line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
	        	line.getWorkOrder().getWearerEmployment().getWearer().setFullName(rs.getString(i++));
	        	line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(i++));

	        	line.setQuantityOrdered(rs.getInt(i++));
	        	line.setQuantityCancelled(rs.getInt(i++));
	        	line.setQuantityFilled(rs.getInt(i++));
	        	line.setSystemUserID(rs.getLong(i++));
	        	line.setTimestamp(rs.getTimestamp(i++));
	        	line.getWorkOrder().setRequestDate(rs.getDate(i++));
	        	line.getWorkOrder().setReferenceNumber(rs.getString(i++));
	        	line.getWorkOrder().setNeededDate(rs.getDate(i++));
	        	line.getWorkOrder().setStatus(new Status());
	        	line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(i++));
	        	line.getWorkOrder().setOrigin(rs.getInt(i++));
	        	line.setRequestedGrade(new QualityGrade(rs.getLong(i++)));
	        	line.getRequestedGrade().setCode(rs.getString(i++));
	        	// getLong returns 0 for a SQL NULL. A line with no direct purchase order line
	        	// therefore reads as 0 here.
	        	long polId = rs.getLong(i++);

	        	line.setPurchaseOrderLine(new PurchaseOrderLine(polId));
	        	long wolpolId = rs.getLong(i++);
	        	// The direct link on the work order line takes priority. The link-table value is
	        	// used only when there is no direct link. For example, polId 0 and wolpolId 57
	        	// give PurchaseOrderLine(57), while polId 12 and wolpolId 57 keep 12.
	        	if (polId==0 && wolpolId>0)
	        		line.setPurchaseOrderLine(new PurchaseOrderLine(wolpolId));
	        	
	        	
	        	line.getWorkOrder().setDeliverFrom(rs.getInt(i++));
	        	line.setPurchaseRequestID(new PurchaseRequest(purchaseOrderLineID));
	        	long id = rs.getLong(i++);
	        	// When there is no approval user, the user name and full name columns are NULL
	        	// too. The index still has to move past them so the approval timestamp is read
	        	// from the right column.
	        	if (!rs.wasNull()) {
	        		line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
	        		line.getWorkOrder().getApprovalUser().setName(rs.getString(i++));
	        		line.getWorkOrder().getApprovalUser().setFullName(rs.getString(i++));
	        	} else 
	        		i += 2;
        		line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(i++));
	        	line.setProduct(new Product(rs.getLong(i++)));
	        	line.getProduct().setCode(rs.getString(i++));
	        	String description = rs.getString(i++);
	        	// If the sub-select found no description in the current language, it is looked up
	        	// separately with the session language and locale.
	        	if(description == null)	{
	        		description = DescriptionObjectPDHelper.getDescription("PRODUCT",line.getProduct().getID(),
	        				getSession().getCurrentLanguage().getID(),
	        				getSession().getLocale());	        		
	        	}
	        	// The resolved product description is also stored as the ABC code.
	        	line.getProduct().addDescription(new DescriptionObject('X',null,description));
	        	line.getProduct().setABCCode(description);
	
	        	line.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
	        	line.getSizeDefinition().setCode(rs.getString(i++));
	        	description = rs.getString(i++);
	        	if(description == null)	{
	        		description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION",line.getSizeDefinition().getID(),
	        				getSession().getCurrentLanguage().getID(),
	        				getSession().getLocale());	        		
	        	}
	        	line.getSizeDefinition().addDescription(new DescriptionObject('X',null,description));

	        	al.add(line);
	        }
	    }
	    catch (SQLException e)
	    {
	    	ExceptionHandlerServer.handle(e);
	    }
	    finally {
	    	// The result set and statement are closed here. The connection comes from the
	    	// transaction and is left open.
	    	DbUtils.close(rs, stmt);
	    }
	    return al;
	}

	/**
	 * This builds the first half of the "all" union. It matches lines whose product, size,
	 * delivery source and processing stockroom equal those of the given purchase order line, plus
	 * lines pointing at it directly or through emblems.
	 */
	private String getPurchaseWorkOrderLinesAllSelectUnion1(boolean onlyDirectIssue, 
			boolean getWorkOrderEmblem,
			SelectionCriteria sc) {
		String sqlStatement = 
				"select distinct a.workorder_id, b.workorderline_id, a.workordernumber" +
				",c.name,c.customernumber,d.wearername,d.wearernumber" +
				"," + "b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp," 
						+"a.requestdate, a.referencenumber , a.neededdate, "  +
						PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID","STATUS") + 
						" , a.origin, b.requestedgrade_id," +
						"(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id) " + 
						" ,b.purchaseorderline_id ";
				// A NULL stands in for the link-table column so this half has the same column
				// count as the second half.
				sqlStatement +=", "  + "null ";
		sqlStatement +=" , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp " +
						
						" from workorder a left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id" +
						" left outer join customer c on a.customer_link_id = c.customer_id" +
						" left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id" +
						",workorderline b ";	
		if(getWorkOrderEmblem) {
			sqlStatement += " left outer join  workorderlineemblem e ";
			sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
			sqlStatement += " on e.workorderline_id = b.workorderline_id ";
		}		
			
		// POL_LINK is a one-row derived table holding the given purchase order line's header,
		// stockroom, product and size. If the id does not exist, it is empty and this half returns
		// no rows.
		sqlStatement +=" ," +
				"(select pol.purchaseorderheader_id, " +
				"         pol.purchaseorderline_id, " +
				"         poh.stockroom_id, " +
				"         pol.product_link_id, " +
				"         pol.sizedefinition_link_id " +
				"    from purchaseorderline pol, purchaseorderheader poh " +
				"   where poh.purchaseorderheader_id = pol.purchaseorderheader_id " +
				"     and pol.purchaseorderline_id = ? ) POL_LINK ";				
						
				// The placeholder order in this text is the POL_LINK id, then deliverfrom, then
				// the direct line id, then the two emblem ids if present. The binds must follow
				// the same sequence.
				sqlStatement +=		" where (a.workorder_id = b.workorder_id) " +
				        " and ( " +
				        "(   b.product_link_id=POL_LINK.product_link_id   " +                  
        		" and b.sizedefinition_link_id = POL_LINK.sizedefinition_link_id   "+
        		" and a.deliverfrom = ?   " +
        		" and a.processingstockroom_id = POL_LINK.stockroom_id " +
        		" )  or (b.purchaseorderline_id = ?) ";
		if (getWorkOrderEmblem){
			sqlStatement += " or (e.purchaseorderline_id = ?) or (wolepol.purchaseorderline_id = ?) ";
		}
		sqlStatement += ")";
		
		if (onlyDirectIssue)
			sqlStatement += " and (a.deliverfrom = ?) ";

				return sqlStatement;
	}

	/**
	 * This is the same as the first half except that it matches through the
	 * workorderlinepurchordline link table instead of b.purchaseorderline_id.
	 */
	private String getPurchaseWorkOrderLinesAllSelectUnion2(boolean onlyDirectIssue, 
			boolean getWorkOrderEmblem,
			SelectionCriteria sc) {
		String sqlStatement = 
				"select distinct a.workorder_id, b.workorderline_id, a.workordernumber" +
				",c.name,c.customernumber,d.wearername,d.wearernumber" +
				"," + "b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp," 
						+"a.requestdate, a.referencenumber , a.neededdate, "  +
						PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID","STATUS") + 
						" , a.origin, b.requestedgrade_id," +
						"(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id) " + 
						" ,b.purchaseorderline_id ";
				sqlStatement +=", "  + "wolpol.purchaseorderline_id ";
		sqlStatement +=" , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp " +
						
						" from workorder a left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id" +
						" left outer join customer c on a.customer_link_id = c.customer_id" +
						" left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id" +
						",workorderline b ";	
						
		// The inner join limits this half to lines that have a link-table row.
		sqlStatement += "inner join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id ";
						
		if(getWorkOrderEmblem) {
			sqlStatement += " left outer join  workorderlineemblem e ";
			sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
			sqlStatement += " on e.workorderline_id = b.workorderline_id ";
		}
			
		sqlStatement +=" ," +
				"(select pol.purchaseorderheader_id, " +
				"         pol.purchaseorderline_id, " +
				"         poh.stockroom_id, " +
				"         pol.product_link_id, " +
				"         pol.sizedefinition_link_id " +
				"    from purchaseorderline pol, purchaseorderheader poh " +
				"   where poh.purchaseorderheader_id = pol.purchaseorderheader_id " +
				"     and pol.purchaseorderline_id = ? ) POL_LINK ";				
						
				sqlStatement +=		" where (a.workorder_id = b.workorder_id) " +
				        " and ( " +
				        "(   b.product_link_id=POL_LINK.product_link_id   " +                  
        		" and b.sizedefinition_link_id = POL_LINK.sizedefinition_link_id   "+
        		" and a.deliverfrom = ?   " +
        		" and a.processingstockroom_id = POL_LINK.stockroom_id " +
        		" )  or (wolpol.purchaseorderline_id = ?) ";
		if (getWorkOrderEmblem){
			sqlStatement += " or (e.purchaseorderline_id = ?) or (wolepol.purchaseorderline_id = ?) ";
		}
		sqlStatement += ")";
		
		if (onlyDirectIssue)
			sqlStatement += " and (a.deliverfrom = ?) ";

				return sqlStatement;
	}

	/**
	 * This returns candidate work order lines for the purchase order line, from both the attribute
	 * match and the explicit links. Product and size are not read here, unlike the linked variant.
	 */
	private ArrayList<WorkOrderLine> getPurchaseWorkOrderLinesAll(long purchaseOrderLineID, boolean onlyDirectIssue, 
			boolean getWorkOrderEmblem,
			SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLine> al = new ArrayList<>();
	    try {
	    	int i;

	    	String sqlStatement1 = getPurchaseWorkOrderLinesAllSelectUnion1(onlyDirectIssue, getWorkOrderEmblem, sc);
        	String sqlWhere1 = getSQLWhere(sc);
        	if (sqlWhere1 != null) {
        		sqlStatement1 = sqlStatement1.concat(" AND " + sqlWhere1);
        	}
        	String sqlStatement2 = getPurchaseWorkOrderLinesAllSelectUnion2(onlyDirectIssue, getWorkOrderEmblem, sc);
        	String sqlWhere2 = getSQLWhere(sc);
        	if (sqlWhere2 != null) {
        		sqlStatement2 = sqlStatement2.concat(" AND " + sqlWhere2);
        	}
        	stmt = con.prepareStatement(sqlStatement1 + " UNION " + sqlStatement2);
        	i = 1;
        	//select1
        	stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query

        		stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		// This fills "a.deliverfrom = ?" inside the product, size and stockroom match. It
        		// is separate from the onlyDirectIssue filter, which binds 1.
        		stmt.setLong(i++,2L); // deliverFrom
        		stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		// The two emblem binds cover e.purchaseorderline_id and
        		// wolepol.purchaseorderline_id, in that order.
        		if (getWorkOrderEmblem) {
        			stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        			stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		}

        		if (onlyDirectIssue)
        			stmt.setLong(i++,1);

        		if (sqlWhere1 != null) {
        			doBindVariables(i, stmt, sc);
        		}
        	//select2
        		stmt.setLong(i++,getSession().getCurrentLanguage().getID()); // LANGUAGE for the query

        		stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		stmt.setLong(i++,2L); // deliverFrom
        		stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		if (getWorkOrderEmblem) {
        			stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        			stmt.setLong(i++,purchaseOrderLineID); // purchaseOrderLine
        		}

        		if (onlyDirectIssue)
        			stmt.setLong(i++,1);

        		if (sqlWhere2 != null) {
        			doBindVariables(i, stmt, sc);
        		}
	
            		
	        rs = stmt.executeQuery();
	        while (rs.next()) {
	        	WorkOrderLine line = new WorkOrderLine(rs.getLong(2));
	        	line.setWorkOrder(new WorkOrder(rs.getLong(1)));
	        	i = 3;
	        	line.getWorkOrder().setWorkOrderNumber(rs.getLong(i++));
	        	line.getWorkOrder().setCustomer(new Customer());
	        	line.getWorkOrder().getCustomer().setName(rs.getString(i++));
	        	line.getWorkOrder().getCustomer().setNumber(rs.getLong(i++));
	        	line.getWorkOrder().setWearerEmployment(new WearerEmployment());
	        	line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
	        	line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(i++));
	        	line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(i++));

	        	line.setQuantityOrdered(rs.getInt(i++));
	        	line.setQuantityCancelled(rs.getInt(i++));
	        	line.setQuantityFilled(rs.getInt(i++));
	        	line.setSystemUserID(rs.getLong(i++));
	        	line.setTimestamp(rs.getTimestamp(i++));
	        	line.getWorkOrder().setRequestDate(rs.getDate(i++));
	        	line.getWorkOrder().setReferenceNumber(rs.getString(i++));
	        	line.getWorkOrder().setNeededDate(rs.getDate(i++));
	        	line.getWorkOrder().setStatus(new Status());
	        	line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(i++));
	        	line.getWorkOrder().setOrigin(rs.getInt(i++));
	        	line.setRequestedGrade(new QualityGrade(rs.getLong(i++)));
	        	line.getRequestedGrade().setCode(rs.getString(i++));
	        	long polId = rs.getLong(i++);

	        	line.setPurchaseOrderLine(new PurchaseOrderLine(polId));
	        	// In the first half this column is the selected NULL, so it reads as 0 and the
	        	// direct id is kept.
	        	long wolpolId = rs.getLong(i++);
	        	if (polId==0 && wolpolId>0)
	        		line.setPurchaseOrderLine(new PurchaseOrderLine(wolpolId));

	        	line.getWorkOrder().setDeliverFrom(rs.getInt(i++));
	        	line.setPurchaseRequestID(new PurchaseRequest(purchaseOrderLineID));
	        	long id = rs.getLong(i++);
	        	// When the approval user is NULL, the index skips the name and full name columns
	        	// so the timestamp lines up.
	        	if (!rs.wasNull()) {
	        		line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
	        		line.getWorkOrder().getApprovalUser().setName(rs.getString(i++));
	        		line.getWorkOrder().getApprovalUser().setFullName(rs.getString(i++));
	        	} else 
	        		i += 2;
        		line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(i++));
	        	al.add(line);
	        }
	    }
	    catch (SQLException e)
	    {
	    	ExceptionHandlerServer.handle(e);
	    }
	    finally {
	    	DbUtils.close(rs, stmt);
	    }
	    return al;
	}


  /**
   * Finds work order lines that could be linked to the purchase order line: same product, size and
   * processing stockroom as the purchase order line, delivered from source 2, and not already
   * linked to it directly or through WORKORDERLINEPURCHORDLINE. With getWorkOrderEmblem, emblem
   * lines linked to the purchase order line also match.
   */
  private ArrayList<WorkOrderLine> getPurchaseWorkOrderLinesNotLinked(long purchaseOrderLineID, boolean onlyDirectIssue, 
                                                                      boolean getWorkOrderEmblem, 
                                                                      SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<WorkOrderLine> al = new ArrayList<>();
        WorkOrderLine line;
        int i;
        long id;
        try {
            // The first placeholder in the statement is the language inside the status description
            // subselect, so the language ID has to be bound before any of the ID parameters.
            String sqlStatement = "select distinct a.workorder_id, b.workorderline_id, a.workordernumber,c.name,c.customernumber," + "d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, " + "b.quantityfilled, b.systemuser_id, b.timestamp,a.requestdate, " + "a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") + " , a.origin, b.requestedgrade_id,(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id)  ," + "b.purchaseorderline_id ";

            sqlStatement+=" , a.deliverFrom, a.approvaluser_id, " + "systemuser.username, systemuser.fullname, " + "a.approvaltimestamp " + " from workorder a " + "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id " + "left outer join customer c on a.customer_link_id = c.customer_id " + "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id" + ",workorderline b ";
            // Nested join: the ON clause for "e" follows the inner join to wolepol, so wolepol is
            // joined to e before e is joined to b. The three appends must stay in this order.
            if (getWorkOrderEmblem) {
                sqlStatement += " left outer join  workorderlineemblem e ";
                sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
                sqlStatement+=" on e.workorderline_id = b.workorderline_id ";
            } 
            // The inline view returns at most one row, the given purchase order line with its
            // header's stockroom. Its product, size and stockroom are the values that candidate
            // lines are compared with.
            sqlStatement+= " ," + "(select pol.purchaseorderheader_id, " + "         pol.purchaseorderline_id, " + "         poh.stockroom_id, " + "         pol.product_link_id, " + "         pol.sizedefinition_link_id " + "    from purchaseorderline pol, purchaseorderheader poh " + "   where poh.purchaseorderheader_id = pol.purchaseorderheader_id " + "     and pol.purchaseorderline_id = ? ) POL_LINK "; 
            sqlStatement+= " where (a.workorder_id = b.workorder_id) "; 
            // nvl turns a missing direct link into 0, so unlinked lines pass the != test. The same
            // ID is bound here, in the not-exists check and in the inline view.
            sqlStatement+= " and ( " + "(   b.product_link_id=POL_LINK.product_link_id " + "   and b.sizedefinition_link_id = POL_LINK.sizedefinition_link_id " + "   and a.deliverfrom = ? " + "   and a.processingstockroom_id = POL_LINK.stockroom_id " + " ) " + " \tand nvl ( b.purchaseorderline_id , 0 ) != ? " + " \tand not exists (select 1 from workorderlinepurchordline wolpol where wolpol.workorderline_id = b.workorderline_id and wolpol.purchaseorderline_id = ?) ";
            // These ORs sit inside the outer parentheses, so emblem matches are not held to the
            // product, size and stockroom conditions.
            if (getWorkOrderEmblem) {
                sqlStatement+= " or (e.purchaseorderline_id = ?) or (wolepol.purchaseorderline_id = ?) ";
            }
            sqlStatement+= ")";
            if (onlyDirectIssue) {
                sqlStatement+= " and (a.deliverfrom = ?) ";
            }
            // Caller criteria are ANDed after the fixed conditions. doBindVariables binds their
            // values starting at the next free position i.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Bind order follows placeholder order in the text: language, inline view ID,
            // deliverfrom 2, nvl ID, not-exists ID, then the optional emblem IDs and the
            // deliverfrom 1 of onlyDirectIssue.
            i = 1;
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, purchaseOrderLineID);
            stmt.setLong(i++, 2);
            stmt.setLong(i++, purchaseOrderLineID);
            stmt.setLong(i++, purchaseOrderLineID);
            if (getWorkOrderEmblem) {
                stmt.setLong(i++, purchaseOrderLineID);
                stmt.setLong(i++, purchaseOrderLineID);
            } 
            if (onlyDirectIssue) {
                stmt.setLong(i++, 1);
            } 
            if (sqlWhere != null) {
                doBindVariables(i, stmt, sc);
            } 
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Column positions follow the select list. Adding or moving a column means
                // shifting every later index.
                line = new WorkOrderLine(rs.getLong(2));
                line.setWorkOrder(new WorkOrder(rs.getLong(1)));
                int index = 3;
                line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
                line.getWorkOrder().setCustomer(new Customer());
                line.getWorkOrder().getCustomer().setName(rs.getString(index++));
                line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
                line.getWorkOrder().setWearerEmployment(new WearerEmployment());
                line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
                line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
                line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
                line.setQuantityOrdered(rs.getInt(index++));
                line.setQuantityCancelled(rs.getInt(index++));
                line.setQuantityFilled(rs.getInt(index++));
                line.setSystemUserID(rs.getLong(index++));
                line.setTimestamp(rs.getTimestamp(index++));
                line.getWorkOrder().setRequestDate(rs.getDate(index++));
                line.getWorkOrder().setReferenceNumber(rs.getString(index++));
                line.getWorkOrder().setNeededDate(rs.getDate(index++));
                line.getWorkOrder().setStatus(new Status());
                line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                line.getWorkOrder().setOrigin(rs.getInt(index++));
                line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                line.getRequestedGrade().setCode(rs.getString(index++));
                long polId = rs.getLong(index++);
                line.setPurchaseOrderLine(new PurchaseOrderLine(polId));
                line.getWorkOrder().setDeliverFrom(rs.getInt(index++));
                // The purchase request is built from the purchase order line ID that was passed
                // in, not from a result column.
                line.setPurchaseRequestID(new PurchaseRequest(purchaseOrderLineID));
                id = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull tells a missing approver apart from
                // ID 0. Without an approver, the two name columns are skipped to keep later
                // indexes aligned.
                if (!rs.wasNull()) {
                    line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
                    line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
                    line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
                } else {
                    index++;
                    index++;
                } 
                line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));
                al.add(line);
            } 
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        } 
        return al;
    } 

    /**
     * showWorkorders selects the set: 1 linked lines, 2 candidates not yet linked, 3 all. Any
     * other value returns null rather than an empty list.
     */
    @Override
  public ArrayList<WorkOrderLine> getPurchaseWorkOrderLines(long purchaseOrderLineID, boolean onlyDirectIssue,                                                             
                                                            boolean getWorkOrderEmblem, int showWorkorders, 
                                                            SelectionCriteria sc) throws ServerArchipelException {
                                                                            
        if(showWorkorders == 1) {
            return getPurchaseWorkOrderLinesLinked(purchaseOrderLineID, onlyDirectIssue, getWorkOrderEmblem, sc);    
        } else if ( showWorkorders == 2) {
            return getPurchaseWorkOrderLinesNotLinked(purchaseOrderLineID, onlyDirectIssue, getWorkOrderEmblem, sc);            
        } else if (showWorkorders == 3) {
            return getPurchaseWorkOrderLinesAll(purchaseOrderLineID, onlyDirectIssue, getWorkOrderEmblem, sc);
        } else {
            return null;
        }        
  }
  /**
   * Returns the lines of one work order that are tied to any line of the given purchase order
   * header, either directly or through WORKORDERLINEPURCHORDLINE. The join to product and size
   * definition drops lines without them.
   */
  @Override
  public ArrayList getPurchaseWorkOrderLines(long purchaseOrderHeaderID, 
                                             long workOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        WorkOrderLine line;
        int i, index;
        long id;
        String description = null;
        try {
            // Three description subselects (status, product, size definition) each take a language
            // placeholder, and they appear before the header and work order IDs.
            String sqlStatement = "select distinct a.workorder_id, b.workorderline_id, a.workordernumber, c.name, c.customernumber," + "d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, " + "b.quantityfilled, b.systemuser_id, b.timestamp,a.requestdate, " + "a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") + " , a.origin, b.requestedgrade_id, (select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id)  " + ",b.purchaseorderline_id, wolpol.purchaseorderline_id  " + ", a.deliverFrom, " + "a.approvaluser_id, systemuser.username, " + "systemuser.fullname, a.approvaltimestamp " + ", B.PRODUCT_LINK_ID, PRD.CODE, " + getCFsDescriptionSubSelect("B.PRODUCT_LINK_ID", "PRODUCT") + ",  B.SIZEDEFINITION_LINK_ID, SDEF.CODE, " + getCFsDescriptionSubSelect("B.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " from workorder a " + "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id " + "left outer join customer c on a.customer_link_id = c.customer_id " + "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id" + ",workorderline b " + " join product prd on b.product_link_id=prd.product_id " + "\t\t\t\t\t\t\t\t\tjoin SIZEDEFINITION SDEF on B.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID " + "left outer join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id " + " ," +    " purchaseorderline pol " +    " ," +   " purchaseorderheader poh " +    " where a.workorder_id = b.workorder_id " +    " and poh.purchaseorderheader_id = pol.purchaseorderheader_id " +    " and (b.purchaseorderline_id = pol.purchaseorderline_id or wolpol.purchaseorderline_id = pol.purchaseorderline_id) " +    " and poh.purchaseorderheader_id = ? " + " and a.workorder_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            i = 1;
            // One language bind for each description subselect, in select-list order.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, purchaseOrderHeaderID);
            stmt.setLong(i++, workOrderID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                line = new WorkOrderLine(rs.getLong(2));
                line.setWorkOrder(new WorkOrder(rs.getLong(1)));
                index = 3;
                line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
                line.getWorkOrder().setCustomer(new Customer());
                line.getWorkOrder().getCustomer().setName(rs.getString(index++));
                line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
                line.getWorkOrder().setWearerEmployment(new WearerEmployment());
                line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
                line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
                line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
                line.setQuantityOrdered(rs.getInt(index++));
                line.setQuantityCancelled(rs.getInt(index++));
                line.setQuantityFilled(rs.getInt(index++));
                line.setSystemUserID(rs.getLong(index++));
                line.setTimestamp(rs.getTimestamp(index++));
                line.getWorkOrder().setRequestDate(rs.getDate(index++));
                line.getWorkOrder().setReferenceNumber(rs.getString(index++));
                line.getWorkOrder().setNeededDate(rs.getDate(index++));
                line.getWorkOrder().setStatus(new Status());
                line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                line.getWorkOrder().setOrigin(rs.getInt(index++));
                line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                line.getRequestedGrade().setCode(rs.getString(index++));
                // A direct link of NULL reads as ID 0 here and is replaced by the
                // WORKORDERLINEPURCHORDLINE column. When the direct link exists, that column is
                // skipped.
                line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
                // Fall back to the purchase order line linked through WORKORDERLINEPURCHORDLINE
                if (rs.wasNull()) line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++))); else
                    index++;
                line.getWorkOrder().setDeliverFrom(rs.getInt(index++));
                id = rs.getLong(index++);
                // Without an approver, the username and fullname columns are skipped so the
                // product columns stay at their expected positions.
                if (!rs.wasNull()) {
                    line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
                    line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
                    line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
                } else {
                    index++;
                    index++;
                } 
                line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));
                line.setProduct(new Product(rs.getLong(index++)));
                line.getProduct().setCode(rs.getString(index++));
                // A null description from the subselect falls back to a lookup by ID, language and
                // locale.
                description = rs.getString(index++);
                if (description == null) description = DescriptionObjectPDHelper.getDescription("PRODUCT", line.getProduct().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                line.getProduct().addDescription(new DescriptionObject('X', null, description));
                line.getProduct().setABCCode(description);
                line.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                line.getSizeDefinition().setCode(rs.getString(index++));
                description = rs.getString(index++);
                if (description == null) description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", line.getSizeDefinition().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                line.getSizeDefinition().addDescription(new DescriptionObject('X', null, description));
                al.add(line);
            } // while...
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
  }
  /**
   * Sets the expected date on open customer work order lines tied to the purchase order line.
   * Lines count as open while ordered > filled + cancelled, so 10 ordered, 6 filled and 3
   * cancelled leaves the line open. Work orders in the "40" or "30" status, or with origin 8, 9 or
   * 12, are left alone.
   */
  @Override
  public void updateExpectedDate(long purchaseOrderLineID, Date date, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index;
        boolean checkWoDeliverFrom = false;
        try {
            // Modes 2 and 3 add a deliverfrom filter: mode 2 matches 2 and mode 3 matches 1. Other
            // values update regardless of delivery source.
            checkWoDeliverFrom = ssUpdateEddOnConfirmPO == 2 || ssUpdateEddOnConfirmPO == 3;
            // The second branch only takes lines with no direct purchase order line. A line linked
            // both ways is therefore reached only through the first branch.
            String sqlStatement = " UPDATE WORKORDERLINE " + "   SET EXPECTEDDATE                = ?, " + "       WORKORDERLINE.TIMESTAMP     = ?, " + "       WORKORDERLINE.SYSTEMUSER_ID = ? " + " WHERE WORKORDERLINE.WORKORDERLINE_ID IN (" + "SELECT WOL.WORKORDERLINE_ID \n" + "  FROM WORKORDERLINE WOL \n" + "  JOIN WORKORDER WO \n" + "    ON WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + " WHERE WOL.PURCHASEORDERLINE_ID = ? \n" + "   AND WO.CUSTOMER_LINK_ID IS NOT NULL \n" + "   AND WOL.QUANTITYORDERED > (WOL.QUANTITYFILLED + WOL.QUANTITYCANCELLED) \n" + (checkWoDeliverFrom ? "           AND WO.DELIVERFROM = ? " : "") + "   AND WO.STATUS_ID NOT IN (?, ?) \n" + "   AND WO.ORIGIN NOT IN (?, ?, ?) \n" + "UNION ALL \n" + "SELECT WOL.WORKORDERLINE_ID \n" + "  FROM WORKORDERLINEPURCHORDLINE WOLPOL \n" + "  JOIN WORKORDERLINE WOL \n" + "    ON WOL.WORKORDERLINE_ID = WOLPOL.WORKORDERLINE_ID \n" + "  JOIN WORKORDER WO \n" + "    ON WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + " WHERE WOLPOL.PURCHASEORDERLINE_ID = ? \n" + "   AND WOL.PURCHASEORDERLINE_ID IS NULL \n" + "   AND WOL.QUANTITYORDERED > (WOL.QUANTITYFILLED + WOL.QUANTITYCANCELLED) \n" + "   AND WO.CUSTOMER_LINK_ID IS NOT NULL \n" + (checkWoDeliverFrom ? "           AND WO.DELIVERFROM = ? " : "") + "   AND WO.STATUS_ID NOT IN (?, ?) \n" + "   AND WO.ORIGIN NOT IN (?, ?, ?))";

            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setDate(index++, date);
            // Timestamp and user mark every updated line with the same audit values.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            // The same parameters are bound for both parts of the UNION ALL
            for (int i = 0; i < 2; i++) { 
                stmt.setLong(index++, purchaseOrderLineID);
                if (checkWoDeliverFrom) {
                    if (ssUpdateEddOnConfirmPO == 2) {
                        stmt.setLong(index++, 2);
                    } else if (ssUpdateEddOnConfirmPO == 3) {
                        stmt.setLong(index++, 1);    
                    }
                }
                // Status IDs are resolved per call from the codes "40" and "30", and both branches
                // bind the same values.
                stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()));
                stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
                stmt.setInt(index++, 8);
                stmt.setInt(index++, 9);
                stmt.setInt(index++, 12);
            }
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
  }
  /**
   * Sets the expected date on every line of the work order, whatever its quantities or status.
   * TIMESTAMP and SYSTEMUSER_ID are left unchanged here.
   */
  @Override
  public void updateExpectedDateForWorkOrder(long workOrderID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE WORKORDERLINE SET EXPECTEDDATE = ? WHERE WORKORDERLINE.WORKORDER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, date);
            stmt.setLong(2, workOrderID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
  }

	@Override
	public void updateStartRentDateForWorkOrder(long workOrderID, Date date, boolean onlyIfNull) throws ServerArchipelException {
		// The connection belongs to the current transaction and is not closed here; only the
		// statement is closed.
		Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
			    
			    
		try {
					String sqlStatement = 
							" UPDATE WORKORDERLINE SET STARTRENTDATE = ?, "
							+ " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? "
							+ " WHERE WORKORDERLINE.WORKORDER_ID = ? "
							+ (onlyIfNull ? " AND STARTRENTDATE IS NULL" : "");
					
					stmt = con.prepareStatement(sqlStatement);
					stmt.setDate(1, date);
					stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));				
					stmt.setLong(3, this.getSession().getSysUserProfile().getID());
					stmt.setLong(4, workOrderID);
					
					stmt.execute();
					
					
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// A failure while closing is passed to the same handler as a failure in the update
			// itself.
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}	
	}

	@Override
	public void updateInternalShippingDateForWorkOrder(long workOrderID, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
			    
			    
		try {
			// This update leaves TIMESTAMP and SYSTEMUSER_ID unchanged, unlike the other updates
			// in this class.
			String sqlStatement = " UPDATE WORKORDERLINE SET INTERNALSHIPPINGDATE = ? " + 
					" WHERE WORKORDERLINE.WORKORDER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, date);
			stmt.setLong(2, workOrderID);
			
			stmt.execute();
					
					
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}	
	}

	@Override
	public int updatePurchaseRequest(long stockReservationPerGradeID,
			long purchaseRequestID, int priority) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		int rowsUpdWOL = 0;
		int rowsUpdWOLE = 0;
			    
			    
		try {
			// Both status ids are looked up once and reused for every completed/cancelled pair in
			// both statements, so the two updates judge purchase order state by the same values.
			long statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			long statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			
			String sqlStatement = " UPDATE WORKORDERLINE SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? "
				+ " WHERE (nvl(PURCHASEORDERLINE_ID, 0) = 0 OR PURCHASEORDERLINE_ID in "
				+ "        (SELECT DISTINCT PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER "
				+ "         WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND "  // JOIN
				+ "         WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND "   // JOIN
				+ "            ( " +
				"               (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0 "+
				"                 AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0 "+
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0 " +
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"             ) " +
				"         ) " +
				"        ) "
				+ "AND "
				+ "        WORKORDERLINE_ID IN " +
				" (SELECT WORKORDERLINERESERVATION.WORKORDERLINE_ID\n" +
				"          FROM WORKORDERLINERESERVATION join workorderline wol_progress on " + 
				" wol_progress.workorderline_id=WORKORDERLINERESERVATION.Workorderline_Id\n" +
				"          join workorder wo on wo.workorder_id=wol_progress.workorder_id\n" +
				"         WHERE STOCKRESERVATIONPERGRADE_ID = ? \n" + 
				"         and WORKORDERLINERESERVATION.WORKORDERLINE_ID=WORKORDERLINE.WORKORDERLINE_ID\n" +
				"         and wo.status_id not in (?,?)\n" +
				"         ) ";

			// The trigger value is concatenated into the SQL, not bound, so it adds no
			// placeholder; the bind sequence below is the same for every priority. Priority 1
			// keeps lines whose reason code trigger equals it, priority 2 those where it differs,
			// and any other priority applies no reason code filter.
			if(priority > 0 && priority <= 2) { // priorities 1 and 2 filter on the reason code's inventory trigger
				sqlStatement +=  
						"   AND REASONCODE_ID IN " +
						"       (SELECT RC.REASONCODE_ID " +
						"           FROM REASONCODE RC " +  
						"          WHERE RC.INVENTORYTRIGGER" +
						(priority == 1 ? " = " : " != ") +
						Integer.toString(6) + "  ) "; 
												
			}
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders exactly: request, timestamp, user, then
			// completed and cancelled for the header IN list, 2 for DELIVERFROM, two more
			// completed/cancelled pairs for the NOT IN lists, the reservation id, and a last pair
			// for the work order status. That makes 13 parameters; adding a placeholder anywhere
			// shifts every later index.
			int i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, this.getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, stockReservationPerGradeID);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			
			rowsUpdWOL = stmt.executeUpdate();
			// The first statement is closed here because the variable is reassigned below; only
			// the last statement assigned is closed in the finally block.
			stmt.close();
			
			// Emblem rows get the same purchase request as their lines, chosen by the same
			// purchase order conditions, but through their own reservation table and with no work
			// order status filter. That is why this statement binds 11 parameters instead of 13.
			sqlStatement = " UPDATE WORKORDERLINEEMBLEM SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
			" WHERE (nvl(WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID, 0) = 0 OR WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID in " +
				"        (SELECT DISTINCT PURCHASEORDERLINE.PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER, WORKORDERLINE " +
				"               WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND " + // JOIN
				"               WORKORDERLINEEMBLEM.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID AND " + // JOIN
				"               WORKORDERLINE.WORKORDER_ID = WORKORDER.WORKORDER_ID AND " + // JOIN
				"               (" +
				"               (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0 "+
				"                 AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0 "+
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0 " +
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"               )) )" +
				"         AND WORKORDERLINEEMBLEM.WORKORDERLINEEMBLEM_ID IN " +
				"           (SELECT WORKORDERLINEEMBLEM_ID FROM WORKORDERLINEEMBLEMRESERVATION " +
				"           WHERE STOCKRESERVATIONPERGRADE_ID = ? ) ";

				// Emblems have no reason code of their own, so the filter reaches it through the
				// owning work order line.
				if(priority > 0 && priority <= 2) { // priorities 1 and 2 filter on the reason code's inventory trigger
					sqlStatement +=  
							"   AND WORKORDERLINE_ID IN " +
							"       (SELECT WOL.WORKORDERLINE_ID " +
							"           FROM WORKORDERLINE WOL, REASONCODE RC " +  
							"          WHERE WOL.REASONCODE_ID = RC.REASONCODE_ID AND RC.INVENTORYTRIGGER" +
							(priority == 1 ? " = " : " != ") +
							Integer.toString(6) + "  ) "; 
													
				}
				
			stmt = con.prepareStatement(sqlStatement);
			i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, this.getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, stockReservationPerGradeID);
			rowsUpdWOLE = stmt.executeUpdate();				
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}	
		// Sum of lines and emblems updated. If either update throws, the handler runs and whatever
		// counts were already set are returned, possibly 0.
		return rowsUpdWOL + rowsUpdWOLE;
	}

	@Override
	public void updatePurchaseOrderLine(long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
			    
			    
		try {
			java.sql.Timestamp today = new java.sql.Timestamp(System.currentTimeMillis());
			
			// Lines move from the purchase request to the purchase order line, and the request id
			// is cleared so the same request matches no rows on a repeat call.
			String sqlStatement = " UPDATE WORKORDERLINE SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " 
				+ " WHERE PURCHASEREQUEST_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			stmt.setNull(2, java.sql.Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, this.getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			
			stmt.executeUpdate();
			
			DbUtils.close(stmt);

			// Emblems are moved the same way, using the same timestamp as the lines so both tables
			// record one change time.
			sqlStatement = " UPDATE WORKORDERLINEEMBLEM SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?, " +
				" TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
				" WHERE PURCHASEREQUEST_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			stmt.setNull(2, java.sql.Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, this.getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			stmt.executeUpdate();
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
		
	}


    @Override
    public ArrayList<WorkOrderLine> getCollectionWithWOInfo(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<WorkOrderLine> al = null;
        try {
            boolean includeEmblems = false;
            long requestID = -1;
            if (sc != null) {
                // A condition on "includeEmblems" switches on the emblem mode; its value must be a
                // Long, or the cast throws.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("includeEmblems");
                if (co != null) {
                    requestID = ((Long) co.value).longValue();
                    // The marker condition is taken out before the WHERE text is built, so it
                    // never becomes a column filter and only its value, a purchase request ID, is
                    // kept for binding.
                    sc.removeCondition(co);
                    includeEmblems = true;
                }
            }
            String sqlWhere = getSQLWhere(sc);

            String sqlStatement =
                    "SELECT WORKORDERLINE.WORKORDERLINE_ID, WORKORDERLINE.QUANTITYORDERED qty, "
                            + "        WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM, "
                            + "        WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID, "
                            + "        C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, "
                            + "        STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED, "
                            + "        ORDERPRIORITY.ORDERPRIORITY_ID,"
                            + "\n       ORDERPRIORITY.SEQUENCENUMBER," + "\n       ORDERPRIORITY.PRIORITYCODE,"
                            + "\n       ORDERPRIORITY_DESC.DESCRIPTION," + "\n       ORDERPRIORITY.PRIORITYCOLOR,"
                            + "\n       WO.EXECUTEDBY," + "\n       WO.ALLOWPHASEDELIVERY," + "\n       WORKORDERLINE.DEFAULTSUPPLIER_ID,"
                            + "\n       WO.BUSINESSUNIT_ID," + "\n       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID)"
                            + " FROM WORKORDERLINE   "
                            + (includeEmblems ? " left outer join workorderlinepurchreq wolpr "
                                    + "on wolpr.workorderline_id = WORKORDERLINE.WORKORDERLINE_ID " : "")
                            + "     , WORKORDER WO " + "left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
                            + "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W "
                            + "                                    on WE.WEARER_ID = W.WEARER_ID) "
                            + "                        on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID, "
                            + "     STATUS " + getCFsDescription("STATUS.STATUS_ID", "STATUS",
                    getSession().getCurrentLanguage().getID()) + "   , ORDERPRIORITY "
                            + getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY",
                    getSession().getCurrentLanguage().getID()) + (includeEmblems ? "   , PURCHASEREQUEST PR " : "")
                            + "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND "
                            + "       WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND"
                            + "       WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND"
                            + "       ORDERPRIORITY.ORDERTYPE = ? AND" + "       (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL) ";

            if (includeEmblems) {
                sqlStatement +=
                        "      AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID"
                                + "       AND WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID"
                                + "       AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = PR.SIZEDEFINITION_ID"
                                // consider purchreq link from light-emblems (WORKORDERLINEPURCHREQ) only if the
                                // WORKORDERLINE link does not exist
                                + "       AND NVL(WORKORDERLINE.PURCHASEREQUEST_ID, WOLPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID"
                                + "       AND PR.PURCHASEREQUEST_ID = ? ";
            }

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (includeEmblems) {
                // The second branch adds one row per work order line emblem tied to the same
                // purchase request. Its column list must match the first branch in count and
                // order, because both are read by the same position-based loop below.
                sqlStatement += "UNION ALL "
                        + "SELECT WORKORDERLINE.WORKORDERLINE_ID, WOLE.QTYREQUESTED qty, "
                        + "        WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM, "
                        + "        WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID, "
                        + "        C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, "
                        + "        STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED,"
                        + "\n       ORDERPRIORITY.ORDERPRIORITY_ID,"
                        + "\n       ORDERPRIORITY.SEQUENCENUMBER,"
                        + "\n       ORDERPRIORITY.PRIORITYCODE,"
                        + "\n       ORDERPRIORITY_DESC.DESCRIPTION,"
                        + "\n       ORDERPRIORITY.PRIORITYCOLOR,"
                        + "\n       WO.EXECUTEDBY,"
                        + "\n       WO.ALLOWPHASEDELIVERY,"
                        + "\n       WORKORDERLINE.DEFAULTSUPPLIER_ID,"
                        + "\n       WO.BUSINESSUNIT_ID,"
                        + "\n       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID) "
                        + " FROM WORKORDERLINE "
                        +
                        // this is only for emblem customized on product
                        "    LEFT OUTER JOIN EMBLEMTEMPLATE ET ON WORKORDERLINE.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID "
                        + "   JOIN EMBLEMTEMPLATELINE ETL ON ET.EMBLEMTEMPLATE_ID = ETL.EMBLEMTEMPLATE_ID "
                        + "    , WORKORDERLINEEMBLEM WOLE "
                        + "left outer join workorderlineembpurchreq wolepr "
                        + "on wolepr.workorderlineemblem_id = WOLE.WORKORDERLINEEMBLEM_ID "
                        + "    , WORKORDER WO "
                        + "left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
                        + "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W "
                        + "                                    on WE.WEARER_ID = W.WEARER_ID) "
                        + "                        on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID, "
                        + "      STATUS " + getCFsDescription("STATUS.STATUS_ID", "STATUS",
                        getSession().getCurrentLanguage().getID()) + "   , ORDERPRIORITY "
                        + getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY",
                        getSession().getCurrentLanguage().getID()) + "   , PURCHASEREQUEST PR "
                        + "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND "
                        + "       WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND"
                        + "       WORKORDERLINE.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND"
                        + "       NVL(WOLE.PURCHASEREQUEST_ID, WOLEPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID AND "
                        + "\t\t\t WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND"
                        + "       ORDERPRIORITY.ORDERTYPE = ?" + "    AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID"
                        + "    AND (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL)"
                        + "    AND NVL(ETL.PRODUCT_ID, WOLE.PRODUCT_ID) = PR.PRODUCT_ID"
                        + "    AND NVL(ETL.SIZEDEFINITION_ID, WOLE.SIZEDEFINITION_ID) = PR.SIZEDEFINITION_ID"
                        +
                        // filter the customized ones by the chosen template line
                        "    AND (WOLE.EMBLEMTEMPLATELINE_ID IS NULL OR WOLE.EMBLEMTEMPLATELINE_ID = ETL.EMBLEMTEMPLATELINE_ID)"
                        + "    AND (ET.CUSTOMER_ID = C.CUSTOMER_ID OR WORKORDERLINE.EMBLEMTEMPLATE_ID IS NULL)"
                        + "    AND PR.PURCHASEREQUEST_ID = ? ";
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
            }

            stmt = con.prepareStatement(sqlStatement);
            // Bind order follows the placeholder order in the text: the order type, then the
            // request ID in emblem mode, then the caller's conditions, repeated for the second
            // branch.
            int idx = 1;
            if (includeEmblems) {
                stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
                stmt.setLong(idx++, requestID);
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                }
                // Each branch repeats the same condition text, so the caller's bind values are set
                // twice; the second set starts this many slots later, after the order type and
                // request ID of the second branch.
                idx += sc.getNoOfConditionsUsedToBindVariables();
                stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
                stmt.setLong(idx++, requestID);
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                }
            } else {
                stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                }
            }
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint; the list still grows as rows are read.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                // Columns are read strictly by position, so every step of idx must match the
                // select list; one missing increment shifts every later field.
                idx = 1;
                WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setQuantityOrdered(rs.getInt(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setNeededDate(rs.getDate(idx++));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setDeliverFrom(rs.getLong(idx++));
                wol.getWorkOrder().setWearerEmployment(new WearerEmployment(rs.getLong(idx++)));
                // A null link makes getLong return 0, so the placeholder object is replaced with
                // null; the customer and wearer blocks below depend on this null to decide whether
                // to read or skip.
                if (rs.wasNull()) {
                    wol.getWorkOrder().setWearerEmployment(null);
                }
                wol.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
                if (rs.wasNull()) {
                    wol.getWorkOrder().setCustomer(null);
                }
                wol.getWorkOrder().setStatus(new Status(rs.getLong(idx++)));
                if (wol.getWorkOrder().getCustomer() != null) {
                    wol.getWorkOrder().getCustomer().setNumber(rs.getLong(idx++));
                    wol.getWorkOrder().getCustomer().setName(rs.getString(idx++));
                } else {
                    // Number and name are skipped without reading, keeping idx aligned with the
                    // select list.
                    idx++;
                    idx++; // skip if no customer
                }
                if (wol.getWorkOrder().getWearerEmployment() != null) {
                    wol.getWorkOrder().getWearerEmployment().setWearer(new Wearer(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
                    wol.getWorkOrder().getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
                } else {
                    // Wearer ID, number and full name are skipped together, matching the three
                    // wearer columns.
                    idx++;
                    idx++;
                    idx++; // skip if no wearer employment
                }
                wol.getWorkOrder().getStatus().setCode(rs.getString(idx++));
                wol.getWorkOrder().getStatus().addDescription(
                        new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
                wol.getWorkOrder().setOrigin(rs.getInt(idx++));
                wol.setQuantityCancelled(rs.getInt(idx++));
                wol.getWorkOrder().setOrderPriority(new OrderPriority(rs.getLong(idx++)));
                wol.getWorkOrder().getOrderPriority().setSequenceNumber(rs.getShort(idx++));
                wol.getWorkOrder().getOrderPriority().setPriorityCode(rs.getString(idx++));
                wol.getWorkOrder().getOrderPriority().addDescription(
                        new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                wol.getWorkOrder().getOrderPriority().setPriorityColor(rs.getString(idx++));
                wol.getWorkOrder().setExecutedBy(rs.getInt(idx++));
                // A null ALLOWPHASEDELIVERY value would throw a NullPointerException here; only
                // the exact value "Y" counts as true.
                wol.getWorkOrder().setAllowPhasedDelivery(rs.getString(idx++).equals("Y"));
                // getInt returns 0 for a null column, so wasNull, checked right after, decides
                // whether a supplier exists.
                int supplier_id = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    try {
                        // A supplier ID with no row found leaves the default supplier unset
                        // instead of failing the whole list.
                        genericLoadInfo(supplier);
                        wol.setDefaultSupplier(supplier);
                    } catch (NoDataFoundException e) {
                        // ignore
                    }
                }
                // Java evaluates arguments left to right, so the ID is read before the business
                // unit code from the scalar subquery.
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++), rs.getString(idx++)));

                al.add(wol);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // On an SQL error the list read so far is returned, or null if the failure came before
            // the query ran, once the handler has run.
            return al;
        } finally {
            // The statement and result set are closed here; the connection comes from the
            // transaction and is left open.
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    @Override
    public ArrayList getWOLForPRGeneration(SelectionCriteria sc, boolean forPickedWorkOrders) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long stockRoomID = -1;
        try {
            ArrayList allowedStatuses = null;
            // Every custom filter is removed from sc before getSQLWhere runs at the statement
            // build. Otherwise it would be rendered a second time as a plain column condition and
            // bound again by doBindVariables.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("allowedStatuses");
            if (co != null) {
                allowedStatuses = (ArrayList) co.value;
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("stockRoomID");
            if (co != null) {
                // A missing key leaves -1. Stock room is applied for any value above -1, so 0
                // still filters. Every other numeric filter is applied only when above 0.
                stockRoomID = (Long) co.value;
                sc.removeCondition(co);
            }
            long supplierID = -1;
            co = sc.getConditionForField("filterOnSupplierID");
            if (co != null) {
                sc.removeCondition(co);
                supplierID = (Long) co.value;
            }
            String productGroups = null;
            co = sc.getConditionForField("filterOnProductGroupMultiple");
            if (co != null) {
                sc.removeCondition(co);
                productGroups = (String) co.value;
            }
            long productID = -1;
            co = sc.getConditionForField("filterProductID");
            if (co != null) {
                sc.removeCondition(co);
                productID = (Long) co.value;
            }
            long productRankingID = -1;
            co = sc.getConditionForField("filterProductRankingID");
            if (co != null) {
                sc.removeCondition(co);
                productRankingID = (Long) co.value;
            }
            long MRPCodeID = -1;
            co = sc.getConditionForField("filterMRPCodeID");
            if (co != null) {
                sc.removeCondition(co);
                MRPCodeID = (Long) co.value;
            }
            long customerRankingID = -1;
            co = sc.getConditionForField("filterForCustomerRanking");
            if (co != null) {
                sc.removeCondition(co);
                customerRankingID = (Long) co.value;
            }
            String filterOrigin = null;
            co = sc.getConditionForField("filterOrigin");
            if (co != null) {
                sc.removeCondition(co);
                filterOrigin = (String) co.value;
            }
            long customerID = -1;
            co = sc.getConditionForField("customer_link_id");
            if (co != null) {
                sc.removeCondition(co);
                customerID = (Long) co.value;
            }
            // Both status ids are looked up by code for the session locale. Each is bound three
            // times, once for every status test in the WHERE clause.
            long statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
            long statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
            String sqlWhere = getSQLWhere(sc);
            long languageID = getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID();
            String sqlStatement = "SELECT WORKORDERLINE_ID,\n" +
                    "       WORKORDERLINE.QUANTITYORDERED,\n" +
                    "       WORKORDERLINE.QUANTITYCANCELLED,\n" +
                    "       WORKORDERLINE.QUANTITYFILLED,\n" +
                    "       WORKORDERLINE.PRODUCT_LINK_ID,\n" +
                    "       WORKORDERLINE.SIZEDEFINITION_LINK_ID,\n" +
                    "       PRODUCT.CODE,\n" +
                    "       SIZEDEFINITION.CODE,\n" +
                    "       WO.WORKORDER_ID,\n" +
                    "       WO.NEEDEDDATE,\n" +
                    "       WO.WORKORDERNUMBER,\n" +
                    "       WO.CUSTOMER_LINK_ID,\n" +
                    "       WO.CUSTOMEROWNED,\n" +
                    "       PRODUCT.SUPPLIER_ID,\n" +
                    "       QUANTITYPICKED,\n" +
                    "       WORKORDERLINE.REQUESTEDGRADE_ID,\n" +
                    "       QG.CODE,\n" +
                    getCFsDescriptionSubSelect("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE") +
                    ",        WORKORDERLINE.SYSTEMUSER_ID,\n" +
                    "       WORKORDERLINE.TIMESTAMP,\n" +
                    "       WORKORDERLINE.PURCHASEORDERLINE_ID,\n" +
                    "       POL.QUANTITYORDERED,\n" +
                    "       POL.QUANTITYRECEIVED,\n" +
                    "       POL.QUANTITYCANCELLED,\n" +
                    "       POH.PURCHASEORDERHEADER_ID,\n" +
                    "       POH.STATUS_ID   \n" +
                    "  FROM WORKORDERLINE\n" +
                    "  LEFT OUTER JOIN PURCHASEORDERLINE POL JOIN PURCHASEORDERHEADER POH ON POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID ON WORKORDERLINE.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID,\n" +
                    "       WORKORDER WO,\n" +
                    "       PRODUCT,\n" +
                    "       SIZEDEFINITION,\n";
            // The FROM list is built with trailing commas, and QUALITYGRADE QG always closes it.
            // Any optional table must be inserted here, before that tail, or the comma list
            // breaks.
            if (stockRoomID > -1) sqlStatement += " STOCKROOMSSERVICINGBU, ";
            // the customer ranking filter joins on CUSTOMER
            if (customerRankingID > 0) sqlStatement += " CUSTOMER, ";
            sqlStatement = sqlStatement +
                    "       QUALITYGRADE QG " +
                    " WHERE WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID " +
                    "   AND PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID " +
                    "   AND SIZEDEFINITION.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID " +
                    "   AND WORKORDERLINE.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID " +
                    "   AND (nvl(WORKORDERLINE.PURCHASEORDERLINE_ID, 0) = 0 OR " +
                    "       (WORKORDERLINE.PURCHASEORDERLINE_ID is not null " +
                    "            AND ( " +
                    "                (POH.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED " + ((forPickedWorkOrders) ? " - WORKORDERLINE.QUANTITYPICKED " : "") + "- WORKORDERLINE.QUANTITYCANCELLED > 0 AND WO.DELIVERFROM = ? ) " +
                    "                 OR (POL.QUANTITYORDERED - POL.QUANTITYCANCELLED >= 0 AND POL.QUANTITYRECEIVED = 0 AND POL.QUANTITYCANCELLED > 0 " +
                    "                     AND POH.STATUS_ID NOT IN (?, ?)) " +
                    "                 OR (POL.QUANTITYORDERED - POL.QUANTITYCANCELLED - POL.QUANTITYRECEIVED <= 0 " +
                    "                     AND POH.STATUS_ID NOT IN (?, ?)) " +
                    "                 ))) ";

            // The stock room id is bound to the processing stock room and also written into the
            // text for the servicing-BU join. Both uses must get the same value.
            if (stockRoomID > -1) {
                sqlStatement += " AND WO.PROCESSINGSTOCKROOM_ID = ? " +
                        " AND STOCKROOMSSERVICINGBU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID" +
                        " AND  STOCKROOMSSERVICINGBU.STOCKROOM_ID =  " + stockRoomID;
            }

            if (supplierID > 0) {
                sqlStatement += "AND PRODUCT.PRODUCT_ID IN\n (SELECT PSPSP.PRODUCT_ID\n" +
                        "    FROM PRODUCTSIZEPERSUPPRODUCT PSPSP\n" +
                        "   WHERE PSPSP.SUPPLIERPRODUCT_ID IN\n" +
                        "        (SELECT SP.SUPPLIERPRODUCT_ID\n" +
                        "           FROM SUPPLIERPRODUCT SP\n" +
                        "          WHERE SP.SUPPLIER_ID = ?))";
            }
            String[] productGroupValues = null;
            if (productGroups != null) {
                // Each comma-separated entry gets its own ? and is bound as a string below. The
                // number of placeholders must therefore equal the array length.
                productGroupValues = splitInList(productGroups);
                sqlStatement += " and PRODUCT.PRODUCTGROUP_ID in (" + placeholders(productGroupValues.length) + ") ";
            }
            if (productID > 0) {
                sqlStatement += " and PRODUCT.PRODUCT_ID = ? ";
            }//productID
            if (productRankingID > 0) {
                sqlStatement += " and PRODUCT.PRODUCTRANKING_ID = ? ";
            }
            if (MRPCodeID > 0) {
                sqlStatement += " and PRODUCT.MRPCODE_ID = ? ";
            }
            if (customerRankingID > 0) {
                sqlStatement += " and WO.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID and CUSTOMER.CUSTOMERRANKING_ID = ? ";
            }//customerRankingID
            if (customerID > 0) {
                sqlStatement += " and WO.CUSTOMER_LINK_ID = ? ";
            }//customerID
            String[] originValues = null;
            if (filterOrigin != null && filterOrigin.length() > 0) {
                originValues = splitInList(filterOrigin);
                sqlStatement += " and WO.ORIGIN in (" + placeholders(originValues.length) + ") ";
            }
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            if (allowedStatuses != null) {
                sqlStatement = sqlStatement.concat(" AND " + getEquivalentINStatement("WO.STATUS_ID", allowedStatuses, false));
            }
            stmt = con.prepareStatement(sqlStatement);
            // Binding order must follow the order of the ? marks in the final text. The
            // description sub-select in the SELECT list comes first, so languageID is bound before
            // anything in the WHERE clause. The eight fixed values follow, then each optional
            // filter in the same order its clause was appended, and doBindVariables comes last.
            int i = 1;
            stmt.setLong(i++, languageID);
            stmt.setLong(i++, statusIDCompleted);
            stmt.setLong(i++, statusIDCancelled);
            // value compared with WO.DELIVERFROM
            if (forPickedWorkOrders)
                stmt.setLong(i++, 2L);
            else
                stmt.setLong(i++, 1L);
            stmt.setLong(i++, statusIDCompleted);
            stmt.setLong(i++, statusIDCancelled);
            stmt.setLong(i++, statusIDCompleted);
            stmt.setLong(i++, statusIDCancelled);
            // These binds must stay in the order the clauses were appended above: stock room,
            // supplier, product groups, product, product ranking, MRP code, customer ranking,
            // customer, then origins.
            if (stockRoomID > -1) stmt.setLong(i++, stockRoomID);
            if (supplierID > 0) stmt.setLong(i++, supplierID);
            if (productGroupValues != null) {
                for (String value : productGroupValues) stmt.setString(i++, value);
            }
            if (productID > 0) stmt.setLong(i++, productID);
            if (productRankingID > 0) stmt.setLong(i++, productRankingID);
            if (MRPCodeID > 0) stmt.setLong(i++, MRPCodeID);
            if (customerRankingID > 0) stmt.setLong(i++, customerRankingID);
            if (customerID > 0) stmt.setLong(i++, customerID);
            if (originValues != null) {
                for (String value : originValues) stmt.setString(i++, value);
            }
            // Generic conditions start at the next free index i, after all fixed and filter
            // parameters.
            if (sqlWhere != null) doBindVariables(i, stmt, sc);
            int idx = 1;
            rs = stmt.executeQuery();
            // The driver's fetch size is only an initial capacity hint. The list still grows with
            // every row read.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                idx = 1;
                WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setQuantityOrdered(rs.getInt(idx++));
                wol.setQuantityCancelled(rs.getInt(idx++));
                wol.setQuantityFilled(rs.getInt(idx++));
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.getProduct().setCode(rs.getString(idx++));
                wol.getSizeDefinition().setCode(rs.getString(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setNeededDate(rs.getDate(idx++));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
                // wasNull refers to the getLong just before it. A NULL customer becomes a null
                // customer, not a Customer with id 0.
                if (rs.wasNull()) wol.getWorkOrder().setCustomer(null);
                wol.getWorkOrder().setCustomerOwned(rs.getString(idx++).equals("Y"));
                wol.getProduct().setSupplier(new Supplier(rs.getLong(idx++)));
                wol.setQuantityPicked(rs.getInt(idx++));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
                wol.getRequestedGrade().setCode(rs.getString(idx++));
                wol.getRequestedGrade().addDescription(new DescriptionObject('X', null, rs.getString(idx++)));
                wol.setSystemUserID(rs.getLong(idx++));
                wol.setTimestamp(rs.getTimestamp(idx++));
                // The five purchase-order columns are read only when the line id is not NULL.
                // Because they are the last columns in the SELECT, skipping them leaves nothing
                // out of step. Moving them earlier would break idx.
                long idPol = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    PurchaseOrderLine pol = new PurchaseOrderLine(idPol);
                    pol.setQuantityOrdered(rs.getInt(idx++));
                    pol.setQuantityReceived(rs.getInt(idx++));
                    pol.setQuantityCancelled(rs.getInt(idx++));
                    PurchaseOrderHeader poh = new PurchaseOrderHeader(rs.getLong(idx++));
                    poh.setStatus(new Status(rs.getLong(idx++)));
                    pol.setPurchaseOrderHeader(poh);
                    wol.setPurchaseOrderLine(pol);
                }
                al.add(wol);
            }
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
            // On a SQL error the list built so far is returned. It is null if the failure came
            // before the query ran.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Splits a comma list and trims each entry. Single quotes around an entry are removed and
     * doubled quotes are unescaped. For example, "'A', 'B''C',D" gives A, B'C and D. A lone "'" is
     * kept as is, because the entry must be longer than one character.
     */
    private static String[] splitInList(String list) {
        String[] values = list.split(",");
        for (int k = 0; k < values.length; k++) {
            String v = values[k].trim();
            if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1).replace("''", "'");
            }
            values[k] = v;
        }
        return values;
    }

    /**
     * Builds a list of bind marks. For example, 3 gives "?, ?, ?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < count; k++) {
            if (k > 0) sb.append(", ");
            sb.append('?');
        }
        return sb.toString();
    }

    @Override
    public ArrayList<WorkOrderLine> getCollectionForWEB(long workOrderID, long languageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Four description sub-selects each take the language id. They fill parameters 1 to 4,
            // and the work order id is parameter 5.
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, P.CODE, " + getCFsDescriptionSubSelect("WOL.PRODUCT_LINK_ID", "PRODUCT")
                    + ", WOL.SIZEDEFINITION_LINK_ID, SDEF.CODE, " + getCFsDescriptionSubSelect("WOL.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")
                    + ", WOL.FINISHINGMETHOD_ID, FM.CODE, " + getCFsDescriptionSubSelect("WOL.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
                    + ", WOL.REQUESTEDGRADE_ID, QG.CODE, " + getCFsDescriptionSubSelect("WOL.REQUESTEDGRADE_ID", "QUALITYGRADE")
                    + ", WOL.QUANTITYORDERED, WOL.QUANTITYFILLED, WOL.QUANTITYCANCELLED from WORKORDERLINE WOL, PRODUCT P, SIZEDEFINITION SDEF, FINISHINGMETHOD FM, QUALITYGRADE QG "
                    + "where WOL.WORKORDER_ID = ? and WOL.PRODUCT_LINK_ID = P.PRODUCT_ID and WOL.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID "
                    + "and WOL.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and WOL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, languageID);
            stmt.setLong(2, languageID);
            stmt.setLong(3, languageID);
            stmt.setLong(4, languageID);
            stmt.setLong(5, workOrderID);
            rs = stmt.executeQuery();
            ArrayList<WorkOrderLine> result = new ArrayList<>();
            while (rs.next()) {
                WorkOrderLine wol = new WorkOrderLine(rs.getLong(1));
                wol.setProduct(new Product(rs.getLong(2)));
                wol.getProduct().setCode(rs.getString(3));
                String description = rs.getString(4);
                // When no description exists for the requested language, the fallback looks it up
                // in the session's current language, not in languageID.
                if (description == null)
                    description = DescriptionObjectPDHelper.getDescription("PRODUCT", wol.getProduct().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                wol.getProduct().addDescription(new DescriptionObject('X', null, description));
                // The ABC code is filled with the product description for display.
                wol.getProduct().setABCCode(description);
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
                wol.getSizeDefinition().setCode(rs.getString(6));
                description = rs.getString(7);
                if (description == null)
                    description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", wol.getSizeDefinition().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                wol.getSizeDefinition().addDescription(new DescriptionObject('X', null, description));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
                wol.getFinishingMethod().setCode(rs.getString(9));
                description = rs.getString(10);
                if (description == null)
                    description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", wol.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                wol.getFinishingMethod().addDescription(new DescriptionObject('X', null, description));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(11)));
                wol.getRequestedGrade().setCode(rs.getString(12));
                // The quality grade has no fallback, so its description may stay null.
                wol.getRequestedGrade().addDescription(new DescriptionObject('X', null, rs.getString(13)));
                wol.setQuantityOrdered(rs.getInt(14));
                wol.setQuantityFilled(rs.getInt(15));
                wol.setQuantityCancelled(rs.getInt(16));
                result.add(wol);
            }
            return result;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // Unlike getWOLForPRGeneration, a SQL error here returns null rather than a list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Names match case-sensitively. Several columns are unqualified or use aliases such as WO,
        // POH, POHOP, P and WOL. They are valid only in a query that defines those aliases and has
        // no ambiguous column.
        if (property.equals("purchaseRequestID")) return "PURCHASEREQUEST_ID";
        else if (property.equals("customer_link_id")) return "CUSTOMER_LINK_ID";
        else if (property.equals("customernumber")) return "CUSTOMER.CUSTOMERNUMBER";
        else if (property.equals("workOrderNumber")) return "WO.WORKORDERNUMBER";
        else if (property.equals("neededDate")) return "WO.NEEDEDDATE";
        else if (property.equals("referenceNumber")) return "WO.REFERENCENUMBER";
        else if (property.equals("deliverFrom")) return "WO.DELIVERFROM";
        else if (property.equals("status")) return "WO.STATUS_ID";
        else if (property.equals("origin")) return "WO.ORIGIN";
        else if (property.equals("WORKORDER")) return "A.WORKORDER_ID";
        else if (property.equals("product")) return "PRODUCT_LINK_ID";
        else if (property.equals("sizeDefinition")) return "SIZEDEFINITION_LINK_ID";
        else if (property.equals("qualityGrade")) return "REQUESTEDGRADE_ID";
        else if (property.equals("codeUniquely")) return "CODEUNIQUELY";
        else if (property.equals("processingstockroom_id")) return "WO.PROCESSINGSTOCKROOM_ID";
        else if (property.equals("APPROVALUSERNAME")) return "SYSTEMUSER.USERNAME";
        else if (property.equals("APPROVALFULLUSERNAME")) return "SYSTEMUSER.FULLNAME";
        else if (property.equals("purchaseOrder_id")) return "POH.PURCHASEORDERHEADER_ID";
        else if (property.equals("stockroom_id")) return "POH.STOCKROOM_ID";
        else if (property.equals("shipTo")) return "POH.SHIPTO";
        else if (property.equals("shipToStockRoom")) return "POH.SHIPTOSTOCKROOM_ID";
        else if (property.equals("PURCHASECATEGORY")) return "POHOP.PURCHASECATEGORY";
        else if (property.equals("product_id")) return "WOL.PRODUCT_LINK_ID";
        else if (property.equals("typeOfMerchandise")) return "P.TYPEOFMERCHANDISE";
        else if (property.equals("qualitygrade_id")) return "WOL.REQUESTEDGRADE_ID";
        else if (property.equals("prewash")) return "PREWASH";
        else if (property.equals("entryDate")) return "WO.ENTRYDATE";
        else if (property.equals("requestDate")) return "WO.REQUESTDATE";
        // Any property not listed fails immediately instead of producing a bad column name.
        throw new IllegalArgumentException("Wrong property : " + property);
    }


    /**
     * Moves every work order line still at status "10" or "20" from the source finishing method to
     * the destination one, for the given product and, unless the size is the star size, the given
     * size.
     */
    @Override
    public ArrayList changeFinishingMethod(long dipID, long customerID, long productID, long sizeID,
            long sourceFinMethID, long destinationFinMethID, long sizeStarID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpd = null;
        ResultSet rs = null;
        int countUpdated = 0;
        int countNotUpdated = 0;
        ArrayList result = null;

        try {
            stmt = conn.prepareStatement(
                    "select wl.workorderline_id " +
						"\tfrom workorder w, workorderline wl, weareremployment we " +
						"\twhere w.workorder_id = wl.workorder_id and " +
						"\t\t\t\tw.weareremployment_link_id = we.weareremployment_id and " +
						"\t\t\t\twe.distributionpoint_id = ? and " +
						"\t\t\t\twl.product_link_id = ? and " +
						(sizeID != sizeStarID ? "\t\t\t\twl.sizedefinition_link_id = ? and " : "") +
						"\t\t\t\twl.finishingmethod_id = ? and " +
						"\t\t\t\tw.status_id in (?, ?) " +
						"union all " +
						"select wl.workorderline_id " +
						"\tfrom workorder w, workorderline wl " +
						"\twhere w.workorder_id = wl.workorder_id and " +
						"\t\t\t\tnvl(w.weareremployment_link_id, 0) = 0 and " +
						"\t\t\t\tw.customer_link_id = ? and " +
						"\t\t\t\twl.product_link_id = ? and " +
						(sizeID != sizeStarID ? "\t\t\t\twl.sizedefinition_link_id = ? and " : "") +
						"\t\t\t\twl.finishingmethod_id = ? and " +
						"\t\t\t\tw.status_id in (?, ?)");

            stmtUpd = conn.prepareStatement(
                    "update workorderline " +
						"\tset finishingmethod_id = ?, systemuser_id = ?, timestamp = ? " +
						"\twhere workorderline_id = ?");

            int i = 1;
            stmt.setLong(i++, dipID);
            stmt.setLong(i++, productID);

            if (sizeID != sizeStarID) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, sourceFinMethID);

            // Both halves of the union take the same two status IDs, looked up by the codes "10"
            // and "20", so the same pair is bound again further down; the order of the set calls
            // must follow the placeholders exactly.
            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));

            // From here on the values bind the second half of the union: customerID stands where
            // dipID stood in the first half.
            stmt.setLong(i++, customerID);
            stmt.setLong(i++, productID);

            if (sizeID != sizeStarID) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, sourceFinMethID);

            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));

            rs = stmt.executeQuery();

            while (rs.next()) {
                try {
                    stmtUpd.setLong(1, destinationFinMethID);
                    stmtUpd.setLong(2, getSession().getSysUserProfile().getID());
                    stmtUpd.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
                    stmtUpd.setLong(4, rs.getLong(1));
                    stmtUpd.executeUpdate();
                    countUpdated++;
                } catch (Exception ex) {
                    // A duplicate-value error on a single line is counted and skipped so that the
                    // remaining lines are still moved; any other error closes the statements and
                    // is rethrown to the outer handler.
                    if (ex instanceof java.sql.SQLException &&
                        ((java.sql.SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {

                        countNotUpdated++;
                    } else {
                        DbUtils.close(rs, stmt);

                        if (stmtUpd != null)
                            stmtUpd.close();

                        throw ex;
                    }
                }
            }

            // The result holds two Integers: index 0 is the number of lines updated and index 1
            // the number skipped as duplicates. For example, five matches with one duplicate give
            // [4, 1]. The result stays null when the outer handler returns without throwing.
            result = new ArrayList(2);
            result.add(countUpdated);
            result.add(countNotUpdated);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtUpd);
        }

        return result;
    }

    /**
     * Lowers QUANTITYSUBSTITUTE by quantity, but never below 0: with a stored 3 and quantity 5,
     * the new value is 0 and not -2. It also stamps the current user and time.
     */
    @Override
    public void updateSubstituteQuantity(long workOrderLineID,int quantity) throws ServerArchipelException {
        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = " UPDATE WORKORDERLINE " +
								  "SET WORKORDERLINE.QUANTITYSUBSTITUTE = (case when WORKORDERLINE.QUANTITYSUBSTITUTE < ? then 0 else WORKORDERLINE.QUANTITYSUBSTITUTE - ? end), " +
								  "WORKORDERLINE.TIMESTAMP          = ?, " +
								  "WORKORDERLINE.SYSTEMUSER_ID      = ? " +
								  "WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            // Quantity is bound twice because the case expression compares against it and
            // subtracts it.
            stmt.setInt(1,quantity);
            stmt.setInt(2,quantity);
            stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis() ));
            stmt.setLong(4,getSession().getSysUserProfile().getID());
            stmt.setLong(5,workOrderLineID);

            stmt.execute();

        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Returns the first line of the work order that matches product, size, finishing method and
     * reason code, fully loaded, or null if no line matches. If several match, which one comes
     * back is not fixed, because the query has no order by.
     */
    @Override
    public WorkOrderLine getWorkOrderLineForReplacement(long workOrderID,
        long productID,
        long sizeID,
        long finishingMethodID,
        long reasonCodeID) throws ServerArchipelException {

        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select a.workorderline_id " +
								  "from workorderline a " +
								  "where a.workorder_id = ? and " +
								  "a.product_link_id = ? and " +
								  "a.sizedefinition_link_id = ? and " +
								  "a.finishingmethod_id = ? and " +
								  "a.reasoncode_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1,workOrderID);
            stmt.setLong(2,productID);
            stmt.setLong(3,sizeID);
            stmt.setLong(4,finishingMethodID);
            stmt.setLong(5,reasonCodeID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                WorkOrderLine wl = new WorkOrderLine(rs.getLong(1));
                load(wl);

                return wl;
            }

        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs,stmt);
        }

        return null;
    }

    /**
     * True when an active product-list-per-customer row covers this line's customer, product and
     * finishing method, and its size is either the line's size or the '*' size. Today's date must
     * fall between dateactive and dateinactive, with both ends included.
     */
    public boolean isWorkOrderLineFromPLPC(long workOrderLineID) throws ServerArchipelException {
        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select a.productlistpercustomer_id "+
								  "from productlistpercustomer a, workorderline b, sizedefinition c, workorder d " +
								  "where b.workorderline_id = ? and " +
								  "b.workorder_id = d.workorder_id and " +
								  "d.customer_link_id = a.customer_id and " +
								  "a.sizedefinition_id = c.sizedefinition_id and " +
								  "b.product_link_id = a.product_id and " +
								  "((b.sizedefinition_link_id = a.sizedefinition_id) or (c.code = '*')) and " +
								  "b.finishingmethod_id = a.finishingmethod_id and " +
								  "a.dateactive <= ? and " +
								  "a.dateinactive >= ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1,workOrderLineID);
            stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();

            if (rs.next()) {
                return true;
            }

        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs,stmt);
        }

        return false;
    }

    /**
     * Selects the completed lines to invoice for a customer. When customerActivities is non-empty,
     * only products whose group belongs to one of those activities are included. The values are
     * bound in the same order as the optional SQL parts are appended.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          Date startDate,
                                                          Date endDate,
                                                          boolean tgForecastGen,
                                                          ArrayList customerActivities,
                                                          boolean loadWOLE) throws ServerArchipelException {

        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isInvoicedPerActivity = customerActivities != null && customerActivities.size() > 0;

        try {
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, " +
								  "WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, WOL.QUANTITYFILLED, " +
								  "WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, WO.ORIGIN, WO.COMPLETIONDATE, " +
								  "WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
								  (loadWOLE ? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
								  "from WORKORDER WO ";

            sqlStatement += ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL " + (loadWOLE ? "left outer join WORKORDERLINEEMBLEM WOLE " +
								  "on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID " +
								  "AND WOLE.PRODUCT_ID is not null " +
								  "AND WOLE.SIZEDEFINITION_ID is not null)" : "") +
								  (isInvoicedPerActivity ? ", PRODUCTGROUP PG, PRODUCT PR " : " ") +
								  " where " + (isInvoicedPerActivity ? " PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and " +
								  " PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and " +
								  " PG.ACTIVITY_ID in  " + ABSUtil.addMarksInSQLStatement(customerActivities.size()) + " and " : " ") +
								  (invoiceBU != null ? " (WO.INVOICEBUSINESSUNIT_ID = ? or WO.BUSINESSUNIT_ID = ? or WO.INTERNALPROCESSINGBU_ID = ?) and " : "") +
								  " WO.CUSTOMER_LINK_ID = ? and " +
								  " ((WO.SALESNOTEREADYFORINVOICING = ? and TRUNC(WO.COMPLETIONDATE) >= ?) " +
								  "or (WO.SALESNOTEREADYFORINVOICING = ? and WO.NEEDEDDATE <= ?)) and " +
								  " TRUNC(WO.COMPLETIONDATE) <= ? and ";

            // With tgForecastGen set, orders that are already invoiced are included and no rows
            // are locked. Otherwise, only orders not yet invoiced are taken, and they are locked
            // with for update until the transaction ends.
            if(!tgForecastGen) {
                sqlStatement +=  "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
            }

            sqlStatement += "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) " +
							"AND WO.STATUS_ID = ? " +
							"AND WO.DIRECTINVOICE <> 'Y' " +
							"AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
							"AND WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " +
							"order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID ";
            if(!tgForecastGen) {
                sqlStatement +=  "for update of WO.WORKORDER_ID ";
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            if (isInvoicedPerActivity) {
                CustomerActivities cua;
                java.util.Iterator iteratorCustActiv = customerActivities.iterator();

                while (iteratorCustActiv.hasNext()) {
                    cua = (CustomerActivities)iteratorCustActiv.next();
                    stmt.setLong(index++, cua.getActivity().getID());
                }
            }

            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }

            stmt.setLong(index++, customer.getID());
            stmt.setLong(index++,0);
            stmt.setDate(index++, startDate);
            stmt.setLong(index++,1);
            stmt.setDate(index++, endDate);
            stmt.setDate(index++, endDate);
            // These are the two origin codes: 6 uses QUANTITYFILLED and 7 uses QUANTITYRETURNED.
            // The same values are used by every overload.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));

            rs = stmt.executeQuery();

            // Generate list of salesinvoicerows
            return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

    /**
     * Checks the route by default; use the six-argument overload to skip the route check.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          long routeID,
                                                          boolean tgForecastGen,
                                                          boolean loadWOLE) throws ServerArchipelException {

        return getLinesToInvoiceForSalesCreditNotes(invoiceBU, customer, routeID, tgForecastGen, loadWOLE, true);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          long routeID,
                                                          boolean tgForecastGen,
                                                          boolean loadWOLE,
                                                          boolean shouldCheckRoute) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, " +
								  "WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, WOL.QUANTITYFILLED, " +
								  "WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, WO.ORIGIN, WO.COMPLETIONDATE, " +
								  "WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
								  (loadWOLE ? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
								  "from WORKORDER WO ";

            sqlStatement +=   ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL " +
							  (loadWOLE ? "left outer join WORKORDERLINEEMBLEM WOLE    on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null) " : "") +
                              "where WO.INVOICEBUSINESSUNIT_ID = ? and WO.CUSTOMER_LINK_ID = ? and ";

            // When the route is checked, orders with no route are still included alongside those
            // on routeID.
            if (shouldCheckRoute) {
                 sqlStatement += "(nvl(WO.ROUTE_ID, 0) = 0 OR ROUTE_ID = ?) and ";
            }

            if(!tgForecastGen) {
                sqlStatement +=  "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
            }

            sqlStatement +=  "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) " +
							"AND WO.STATUS_ID = ? " +
							"AND WO.DIRECTINVOICE <> 'Y' " +
							"AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
							"AND WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " +
							"order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID ";

            if(!tgForecastGen) {
                sqlStatement +=  "for update of WO.WORKORDER_ID ";
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // invoiceBU cannot be null here, unlike the date-range overload, because it is
            // dereferenced without a check.
            stmt.setLong(index++, invoiceBU.getID());
            stmt.setLong(index++, customer.getID());

            if (shouldCheckRoute) {
                stmt.setLong(index++, routeID);
            }

            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));

            rs = stmt.executeQuery();

            // Generate list of salesinvoicerows
            return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

    /**
     * Loads the lines of the given work orders for the customer, with no status or invoice filter.
     * Rows are locked with nowait, so if another session holds one of these orders, the query
     * fails at once instead of waiting.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          ArrayList workOrders,
                                                          boolean loadWOLE) throws ServerArchipelException {
        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, " +
								  "WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, WOL.QUANTITYFILLED, " +
								  "WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, " +
								  "DIP.COSTCENTER_ID, WO.ORIGIN, WO.COMPLETIONDATE, " +
								  "WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, " +
								  "WO.ROUTECONTROL_ID, WO.MOUNTINGORDER_ID, WO.PROCESSINGSTOCKROOM_ID, " +
								  "WOL.REQUESTEDGRADE_ID, WOL.CODEUNIQUELY, WOL.REASONCODE_ID, WO.NEEDEDDATE, " +
								  "WO.DRIVERSALES, WO.WORKORDERPICKED, P.DELIVERFROMONPICKLISTRSC_SN, " +
								  "WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
								  (loadWOLE ? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
								  "from WORKORDER WO, DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL" +
								  (loadWOLE ? " left outer join WORKORDERLINEEMBLEM WOLE " + "on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID " + "AND WOLE.PRODUCT_ID is not null " + "AND WOLE.SIZEDEFINITION_ID is not null)" : "") +
								  ", PRODUCT P where WO.CUSTOMER_LINK_ID = ? and " +
								  getEquivalentINStatement("WO.WORKORDER_ID", workOrders, false) +
								  " AND (WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) " +
								  "AND WO.WORKORDER_ID = WOL.WORKORDER_ID " + "AND WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " + "AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID " + "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID " + " for update of WO.WORKORDER_ID nowait ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, customer.getID());
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            rs = stmt.executeQuery();

            // Generate list of salesinvoicerows
            return getWOLinesFromRS(rs, customer, invoiceBU, true, loadWOLE);
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }


    /**
     * Returns the Work order line objects in the result set
     * @param rs result set positioned before the first work order line
     * @return list of work order lines
     * @throws java.sql.SQLException
     */
    private ArrayList getWOLinesFromRS(ResultSet rs,
                                       Customer customer,
                                       BusinessUnit invoiceBU,
                                       boolean loadExtended,
                                       boolean loadWOLE) throws SQLException, ServerArchipelException {
        // The fetch size only sets the list's starting capacity. The list still grows with every
        // row read.
        ArrayList al = new ArrayList(rs.getFetchSize());
        WorkOrderLine wol;
        long id;
        ArrayList allEmblems = null;
        while (rs.next()) {
            // Column positions are fixed: id, product, size, finishing method, quantity filled,
            // price, work order, distribution point, cost center, origin, completion date, work
            // order number, quantity returned (13) and remark (14). The select list must keep this
            // order.
            wol = new WorkOrderLine(rs.getLong(1));
            wol.setProduct(new Product(rs.getLong(2)));
            wol.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
            wol.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
            wol.setQuantityFilled(rs.getInt(5));
            wol.setSalesPrice(rs.getDouble(6));
            wol.setWorkOrder(new WorkOrder(rs.getLong(7)));
            wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(8)));
            wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(9)));
            wol.getWorkOrder().setOrigin(rs.getInt(10));
            wol.getWorkOrder().setCompletionDate(rs.getDate(11));
            wol.getWorkOrder().setWorkOrderNumber(rs.getLong(12));
            // Every line in the result shares the same customer and invoice business unit
            // instances passed in by the caller.
            wol.getWorkOrder().setCustomer(customer);
            wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
            wol.getWorkOrder().setRemark(rs.getString(14));
            wol.setQuantityReturned(rs.getInt(13));

            int index = 15;
            if (loadExtended) {
                // Route control, mounting order and processing stock room are set only when their
                // column is not NULL. Otherwise the work order keeps no reference at all.
                id = rs.getLong(15); //RC
                if (!rs.wasNull()) //if something was read from the db
                    wol.getWorkOrder().setRouteControl(new RouteControl(id));
                id = rs.getLong(16); //mounting order
                if (!rs.wasNull()) //if something was read from the db
                    wol.getWorkOrder().setMountingOrder(new WorkOrder(id));
                //add the processing stock room
                id = rs.getLong(17);
                if (!rs.wasNull())
                    wol.getWorkOrder().setProcessingStockRoom(new StockRoom(id));
                //add the quality grade
                wol.setRequestedGrade(new QualityGrade(rs.getLong(18)));
                // Only "Y" in any case counts as true. Every other value gives false.
                wol.setCodeUniquely(rs.getString(19).equalsIgnoreCase("Y"));
                wol.setReasonCode(new ReasonCode(rs.getLong(20)));
                wol.getWorkOrder().setNeededDate(rs.getDate(21));
                wol.getWorkOrder().setDriverSales(rs.getString(22).equalsIgnoreCase("Y"));
                // Any exception while reading columns 23 and 24 is discarded here. The line then
                // keeps whatever picked flag and deliver-from value it already had, and the loop
                // goes on with the next columns.
                try {
                    wol.getWorkOrder().setWorkOrderPicked(
                        "Y".equalsIgnoreCase(
                        rs.getString(23)));
                    wol.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(24));
                } catch (Exception e) {
                }
                index = 25;
            }
            // index is 15 when the extended columns were skipped and 25 when they were read. So
            // discount and business unit come from columns 15 and 16 in the short layout, or 25
            // and 26 in the extended one. The query must match the loadExtended flag.
            wol.setDiscount(rs.getDouble(index++));

            wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            // Each result row adds exactly one emblem, built from the four columns that follow the
            // business unit. Several emblems per line therefore only build up if the same
            // WorkOrderLine object were reused across rows. Here a new one is created for each
            // row.
            if (loadWOLE) {
                allEmblems = wol.getAllEmblems();
                if (allEmblems == null)
                   allEmblems = new ArrayList();
                // The emblem is built with id -1 and is not read from any id column. Only product,
                // size, quantity issued and price come from the row.
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(-1L);
                // A NULL emblem product or size is stored as an explicit null rather than as an
                // object with id 0.
                id = rs.getLong(index++); //emblem product id
                if (!rs.wasNull()) //if something was read from the db
                    wole.setProduct(new Product(id));
                else
                    wole.setProduct(null);
                id = rs.getLong(index++); //emblem size definition id
                if (!rs.wasNull()) //if something was read from the db
                    wole.setSizeDefinition(new SizeDefinition(id));
                else
                    wole.setSizeDefinition(null);
                wole.setQtyIssued(rs.getInt(index++));
                wole.setSalesPrice(rs.getDouble((index++)));
                allEmblems.add(wole);
                wol.setAllEmblems(allEmblems);
            }
            al.add(wol);
        }
        return al;
    }

   /**
    * This method gets MIN(PRIORITY) from WORKORDERLINERESERVATION/STOCKRESERVATIONPERGRADE/QUALITYGRADE
    * For a given id of the work order line.
    * @param workOrderLineID id of the work order line
    * @return the min. priority of the quality grade as int
    * @throws ServerArchipelException
    */
    @Override
    public int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        try {
            sqlStatement = "select min(QG.PRIORITY) "
                    + "from WORKORDERLINERESERVATION WOLR, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG "
                    + "where WOLR.WORKORDERLINE_ID = ? and WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // An aggregate without GROUP BY always returns one row. When the line has no
                // reservations, MIN is NULL and getInt yields 0, so the else branch is reached
                // only if the driver returns no row.
                return rs.getInt(1);
            } else {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after the handler returns from an exception, so callers get 0 in that case
        // as well.
        return 0;
    }

   /**
    * @param woNumber work order number
    * @param productCode code of the product
    * @param sizeCode code of the size
    * @param modifCode code of the modification
    * @param reasonCode code of the reason code
    * @param slaDeliveryDate new date of the SLA delivery
    * @param expectedCompletedDate new expected date, left unchanged when null
    * @return number of updated rows
    * @throws ServerArchipelException
    */
    @Override
    public int updateWorkOrderLineFromAxapta(long woNumber, String productCode,
            String sizeCode, String modifCode, String reasonCode, java.sql.Date slaDeliveryDate, java.sql.Date expectedCompletedDate)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "";
        int rows = 0;
        try {
            // A modification code of "" or "0" means the line is matched without a modification.
            // Any other code selects the line through its modification with sequence number 3.
            // Exactly one of the two statements is built.
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                sqlStatement = "update workorderline set workorderline.sladeliverydate = ?, "
                        + (expectedCompletedDate!=null?"workorderline.expecteddate = ?, ":"")
                        + "     systemuser_id = ?, timestamp = ? where workorderline_id in (select wol.workorderline_id"
                        + "                            from workorder wo, workorderline wol, workorderlinemodification wolm,"
                        + "                                  product p, sizedefinition s, modification m, reasoncode r"
                        + "                            where wo.workorder_id = wol.workorder_id and"
                        + "                            \t\t\twol.workorderline_id = wolm.workorderline_id and"
                        + "                            \t\t\twol.product_link_id = p.product_id and"
                        + "                            \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and"
                        + "                            \t\t\twolm.modification_id = m.modification_id and"
                        + "                            \t\t\twol.reasoncode_id = r.reasoncode_id and"
                        + "                            \t\t\two.workordernumber = ? and"
                        + "                            \t\t\tp.code = ? and"
                        + "                            \t\t\ts.code = ? and"
                        + "                            \t\t\tr.code = ? and"
                        + "                            \t\t\tm.code = ? and"
                        + "                            \t\t\twolm.sequencenumber = 3)";
            }
            // This matches lines that have no modification at all, or none with sequence number 3.
            // Lines carrying a sequence-3 modification are left to the other statement.
            if (modifCode.equals("") || modifCode.equals("0")) {
                sqlStatement = "update workorderline set workorderline.sladeliverydate = ?, "
                        + (expectedCompletedDate!=null?"workorderline.expecteddate = ?, ":"")
                        + "     systemuser_id = ?, timestamp = ? where workorderline_id in (select wol.workorderline_id"
                        + "                            from workorder wo, workorderline wol,"
                        + "                             \t\t\tproduct p, sizedefinition s, reasoncode r"
                        + "                            where wo.workorder_id = wol.workorder_id and"
                        + "                            \t\t\twol.product_link_id = p.product_id and"
                        + "                            \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and"
                        + "                            \t\t\twol.reasoncode_id = r.reasoncode_id and"
                        + "                            \t\t\two.workordernumber = ? and"
                        + "                            \t\t\tp.code = ? and"
                        + "                            \t\t\ts.code = ? and"
                        + "                            \t\t\tr.code = ? and"
                        + "                            \t\t\t(not exists (select wolm.workorderline_id from workorderlinemodification wolm"
                        + "                            \t\t\t              where wolm.workorderline_id = wol.workorderline_id) or"
                        + "                            \t\t\t not exists (select wolm.workorderline_id from workorderlinemodification wolm"
                        + "                            \t\t\t              where wolm.workorderline_id = wol.workorderline_id and"
                        + "                            \t\t\t                    wolm.sequencenumber = 3) ) )";
            }

            stmt = con.prepareStatement(sqlStatement);
            // The bind order must mirror the SQL text: SLA date, then the expected date only when
            // it is non-null, then user, timestamp, work order number, product, size and reason.
            // The modification code comes last and only for the first statement.
            int i = 1;
            stmt.setDate(i++, slaDeliveryDate);
            if(expectedCompletedDate != null)
               stmt.setDate(i++, expectedCompletedDate);
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, woNumber);
            stmt.setString(i++, productCode);
            stmt.setString(i++, sizeCode);
            stmt.setString(i++, reasonCode);
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                stmt.setString(i++, modifCode);
            }
            rows = stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        // Stays 0 when the update fails and the handler returns.
        return rows;
    }

    /**
     * Get Work Order line with the RentalQuantityAdjustmentID field filled
     * @param workOrderID
     * @param rentalQuantityAdjustmentID
     * @return Work Order Line with RentalQuantityAdjustmentID field filled
     * @throws ServerArchipelException
     */
    @Override
    public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(
            long workOrderID, long rentalQuantityAdjustmentID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        WorkOrderLine wol = null;
        try {
            sqlStatement = "select wol.workorderline_id, "
                    + "wol.quantitymounted, "
                    + "wol.quantityordered, "
                    + "wol.quantityfirstdelivery, "
                    + "p.product_id, "
                    + "p.percentagefirstdelivery "
                    + "from workorderline wol, product p "
                    + "where wol.product_link_id=p.product_id and "
                    + "\t\t\t wol.workorder_id = ?       and "
                    + "wol.rentalqtyadjustment_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, rentalQuantityAdjustmentID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                // Only the first matching row is used. The result is null when no line carries
                // this adjustment id or the query fails.
                wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setQtyMounted(rs.getInt(idx++));
                wol.setQuantityOrdered(rs.getInt(idx++));
                wol.setQtyFirstDelivery(rs.getInt(idx++));
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.getProduct().setPercentageFirstDelivery(rs.getInt(idx++));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return wol;
    }

   /**
    * Returns true if the work order line is sold automatically for the customer
    * or if the reason code corresponds to a sales item
    * @param reasonCodeID id of the reason code for this item
    * @param wolID id of the work order line for this item
    * @return boolean
    * @throws ServerArchipelException
    */
   @Override
   public boolean isSales(long reasonCodeID, long wolID) throws ServerArchipelException{
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      boolean resultOk = false;
      // The same date is bound to both bounds, so a price list row is active when dateactive <=
      // today <= dateinactive, inclusive on both ends.
      java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

      try {
            sqlStatement = " select plpc.automaticsales "
               + "  from productlistpercustomer plpc , workorderline wol   , "
               + "  workorder wo, sizedefinition sd "
               + "  where plpc.product_id = wol.product_link_id and "
               + " (sd.sizedefinition_id = wol.sizedefinition_link_id or sd.code='*' ) and "
               + "  plpc.finishingmethod_id = wol.finishingmethod_id and "
               + " plpc.sizedefinition_id=sd.sizedefinition_id and "
               + "  wol.workorder_id = wo.workorder_id and wo.customer_link_id = plpc.customer_id and plpc.dateactive <= ? and plpc.dateinactive >= ? and "
               + "  plpc.automaticsales = 'Y' and wol.workorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, today);
            stmt.setDate(2, today);
            stmt.setLong(3, wolID);

            rs = stmt.executeQuery();
         if (rs.next()){
            // The query already filters on automaticsales = 'Y', so any returned row makes this
            // true.
            resultOk = rs.getString(1) != null && rs.getString(1).equals("Y");
         }

         //if not yet ok, check by using the inventory trigger code 9 in ReasonCode table
         if (!resultOk) {
             //close the result set and the statement to reuse
            DbUtils.close(rs, stmt);

            stmt = con.prepareStatement(" select rc.inventorytrigger from reasoncode rc where rc.reasoncode_id = ? ");
            stmt.setLong(1, reasonCodeID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                resultOk = rs.getInt(1) == 9;
            }
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         // Any failure in either query is reported through the handler and the line is treated as
         // not a sale.
         return false;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return resultOk;
   }

   /**
    * Updates the sales price and the discount of the given work order line
    * @param wol the work order line to be modified
    * @throws ServerArchipelException
    */
   @Override
   public void updatePriceAndDiscount(WorkOrderLine wol) throws ServerArchipelException{
      // The update has no effect when the id matches no row. Any failure is passed to the handler
      // and nothing is returned to the caller.
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStatement;

      try {
         sqlStatement = " UPDATE WORKORDERLINE SET "
             + " SALESPRICE = ?, "
             + " DISCOUNTPERCENTAGE= ?, "
             + " WORKORDERLINE.TIMESTAMP = ?, "
             + " WORKORDERLINE.SYSTEMUSER_ID = ? "
             + " WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDouble(1, wol.getSalesPrice());
         stmt.setDouble(2, wol.getDiscount());
         stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
         stmt.setLong(4, getSession().getSysUserProfile().getID());
         stmt.setLong(5, wol.getID());
         stmt.execute();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(stmt);
         } catch (Exception e1) {
            ExceptionHandlerServer.handle(e1);
         }
      }
   }

   /**
    * @param wolID
    * @return int for the origin of the parent work order, -1 if not found
    * @throws  ServerArchipelException
    */
  @Override
  public int getParentOrigin(long wolID) throws ServerArchipelException{
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      // Stays -1 when the line does not exist or the query fails.
      int origin = -1;

      try {
            sqlStatement = " select wo.origin " +
                           "  from workorderline wol, workorder wo " +
                           "  where wol.workorder_id = wo.workorder_id " +
                           "  and wol.workorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wolID);
            rs = stmt.executeQuery();
         if (rs.next()){
            origin = rs.getInt(1);
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return origin;
   }

   /**
    * Returns the work order lines linked to the given pick list line through PICKLISTLINEORIGIN,
    * each filled only with id, first-delivery quantity, reason code, work order with origin,
    * ordered and cancelled quantity. The list is empty when nothing matches or the query fails.
    */
   @Override
   public ArrayList getWorkOrderLinesForMountingOrder(long pickListLineID) throws ServerArchipelException{
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      ArrayList result = new ArrayList();

      try {
         // The origin type stored on the pick list origin row must equal the work order's origin.
         // Rows are sorted by quantity still to pick (QTYTOPICK - QTYPICKED), largest first.
         sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.QUANTITYFIRSTDELIVERY, WOL.REASONCODE_ID, WO.WORKORDER_ID,  " +
                        "\t\t\t\tWO.ORIGIN, WOL.QUANTITYORDERED, WOL.QUANTITYCANCELLED " +
                        " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, WORKORDER WO , PICKLISTLINE PL, PICKLIST P " +
                        " WHERE PLO.PICKLISTLINE_ID = ? " +
                        "        AND PLO.BASELINETABLE = ? " +
                        "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " +
                        "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID " +
                        "        AND PL.PICKLIST_ID = P.PICKLIST_ID " +
                        "        AND PLO.BASELINETYPE = WO.ORIGIN " +
                        "        AND WO.ORIGIN IN( 10, 6 )   " +
                        "\t\t\tAND P.ORIGIN =  2 " +
                        "       AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
                        " ORDER BY (PLO.QTYTOPICK - PLO.QTYPICKED) DESC";
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         stmt.setLong(idx++, pickListLineID);
         // The base line table name is bound as a parameter and compared as text, so it must match
         // the stored value exactly.
         stmt.setString(idx++, "WORKORDERLINE");
         rs = stmt.executeQuery();

         WorkOrderLine wol = null;
         while (rs.next()) {
             wol = new WorkOrderLine();
             int index = 1;
             wol.setID(rs.getLong(index++));
             wol.setQtyFirstDelivery(rs.getInt(index++));
             wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
             wol.setWorkOrder(new WorkOrder(rs.getLong(index++)));
             wol.getWorkOrder().setOrigin(rs.getInt(index++));
             wol.setQuantityOrdered(rs.getInt(index++));
             wol.setQuantityCancelled(rs.getInt(index++));
             result.add(wol);
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return result;
   }

   @Override
   public ArrayList getWOLsForRegisterStockMovements(long woID) throws ServerArchipelException{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		String sqlStatement;

		try {
                        // The truck is joined with a left outer join, so a route control without a
                        // matching truck still returns its lines, with a NULL stock room location.
                        // A line yields one row per pick list origin row of base line type 10.
                        sqlStatement = "select t.stockroomlocation_id, " +
                                                 "       pl.stockreservationpergrade_id, " + //reservation.id
                                                 "       wol.workorderline_id, " +
                                                 "       wol.quantityfirstdelivery, " +
                                                 "       wol.reasoncode_id, " +
                                                 "       wol.codeuniquely, "+
   												 "\t\t\t\twol.salesitem,"+
   												 "\t\t\t\twol.quantitymounted"+
                                                 "   from workorder wo, workorderline wol, picklistlineorigin po, picklistline pl, route r, routecontrol rc " +
												 "  left outer join truck t on t.code = rc.truckcode "+
												 "                         and t.plant_id = rc.plant_id"+
                                                 "  where wo.workorder_id = ?"+
                                                 "    and wol.workorder_id = wo.workorder_id"+
                                                 "    and rc.routecontrol_id = wo.routecontrol_id" +
                                                 "    and r.route_id = rc.route_id"+
                                                 "    and po.baselinetype = 10"+
                                                 "   and po.baselinetable_link_id=wol.workorderline_id"+
                                                 "    and po.baselinetable='WORKORDERLINE'" +
                                                 "    and pl.picklistline_id = po.picklistline_id ";


			stmt = con.prepareStatement(sqlStatement);
                   int idx = 1;
                   stmt.setLong(idx++, woID);

                   rs = stmt.executeQuery();

            WorkOrderLine wol = null;
            while (rs.next()) {
               wol = new WorkOrderLine();
               int index = 1;
               // With no truck location the size definition is left unset, and callers see no
               // location.
               long locID = rs.getLong(index++);
               if (!rs.wasNull())
                  wol.setSizeDefinition(new SizeDefinition(locID)); // stock room location id carried in the size definition

               // The pick list line's stock reservation id is carried in the finishing method's
               // id.
               wol.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
               wol.setID(rs.getLong(index++));
               wol.setQtyFirstDelivery(rs.getInt(index++));
               wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
               // codeuniquely and salesitem count as true only for "Y" in any case.
               wol.setCodeUniquely(rs.getString(index++).equalsIgnoreCase("Y"));
               wol.setSalesItem(rs.getString(index++).equalsIgnoreCase("Y"));
    		   wol.setQtyMounted(rs.getInt(index++));

               result.add(wol);
            }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
		return result;
	}


    /** @see IPDWorkOrderLine#existsWOsForPurchaseOrderHeaders(java.util.ArrayList) */
    @Override
    public boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders) throws ServerArchipelException {
        // A null or empty list returns false without a query, because an empty IN () list would be
        // invalid SQL.
        if(purchaseOrderHeaders == null || purchaseOrderHeaders.size() == 0) return false;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement= "   select count(1) " +
                    "    from workorderline wol, purchaseorderline pol, purchaseorderheader poh " +
                    "   where wol.purchaseorderline_id = pol.purchaseorderline_id " +
                    "     and pol.purchaseorderheader_id = poh.purchaseorderheader_id " +
                    "     and poh.purchaseorderheader_id in ("+getParams(purchaseOrderHeaders.size())+") ";
            stmt =con.prepareStatement(sqlStatement);
            int index = 1;
            // The placeholders are bound in list order, and each element must be a Long; any other
            // type throws a ClassCastException, which is handled below and yields false.
            for (Iterator it = purchaseOrderHeaders.iterator(); it.hasNext();)
                stmt.setLong(index++,((Long)it.next()).longValue());
            rs = stmt.executeQuery();
            // A count query always returns one row, so reaching this throw means the database
            // behaved unexpectedly.
            if(!rs.next())
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            return rs.getInt(1) != 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Errors are passed to the handler, and when it returns the result is reported as "no
            // work orders" instead of a failure.
            return false;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#getPurchaseWorkOrderLinesWebSrv(long) */
    @Override
    public ArrayList getPurchaseWorkOrderLinesWebSrv(long purchaseOrderLineID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement = "select w.workorderline_id "+
                    "from workorderline w "+
                    "where w.purchaseorderline_id = ? ";

            stmt =con.prepareStatement(sqlStatement);
            stmt.setLong(1,purchaseOrderLineID);

            rs = stmt.executeQuery();
            while(rs.next()) {
                WorkOrderLine line = new WorkOrderLine();
                line.setID(rs.getLong(1));
                al.add(line);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#updateIssuedQuantitiesForActiveStockPicking(long) */
    @Override
    public int updateIssuedQuantitiesForActiveStockPicking(long pickListID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int noOfRecs = 0;
        try {
            // QUANTITYFILLED is set to QUANTITYFIRSTDELIVERY when the parent work order has origin
            // 10, otherwise to ordered minus cancelled. For example, 100 ordered with 20 cancelled
            // gives 80. Only lines linked to the given pick list through an origin row whose
            // BASELINETYPE equals the work order origin are updated.
            String sqlStatement = " UPDATE WORKORDERLINE WOL " +
                    "   SET " +
                    "  WOL.QUANTITYFILLED = DECODE( " +
                    "                      (SELECT WO.ORIGIN FROM WORKORDER WO WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID), 10, " +
                    "                        WOL.QUANTITYFIRSTDELIVERY, (WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED) " +
                    "                        ) " +
                    " WHERE WOL.WORKORDERLINE_ID IN " +
                    " (SELECT WOL.WORKORDERLINE_ID " +
                    " FROM PICKLISTLINEORIGINAS PLOAS, PICKLISTLINEAS PLLAS, WORKORDERLINE WOL, WORKORDER WO " +
                    "    WHERE PLOAS.PICKLISTLINEAS_ID = PLLAS.PICKLISTLINEAS_ID " +
                    "  AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
                    " AND PLLAS.PICKLIST_ID = ? " +
                    "   AND UPPER(PLOAS.BASELINETABLE) = UPPER(?) " +
                    "   AND PLOAS.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " +
                    "   AND PLOAS.BASELINETYPE = WO.ORIGIN " +
                    " ) " +
                    " ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,pickListID);
            // The table name is compared case-insensitively on the database side, so the case of
            // this literal does not matter.
            stmt.setString(idx++,"WORKORDERLINE");
            noOfRecs = stmt.executeUpdate();
            if(logger.isDebugEnabled())
                logger.debug(" UPDATE WOL FOR ACTIVE STOCK, rows updated = "+noOfRecs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return noOfRecs;
        }
        finally {
            DbUtils.close(stmt);
        }
        return noOfRecs;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#getSRGForPickedSN(long) */
    @Override
    public ArrayList getSRGForPickedSN(long woID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        try {
            // Only origins of baseline type 6 on this work order line are considered, and only the
            // first matching row is returned as [reservation id (Long), qty picked (Integer)]. The
            // result is empty when nothing matches and otherwise has exactly one entry, even if
            // several pick list lines qualify.
            String sqlStatement = "select pl.stockreservationpergrade_id, po.qtypicked  " +
                    " from  workorderline wol, picklistlineorigin po, picklistline pl " +
                    " where  po.baselinetype = 6 " +
                    "  and po.baselinetable_link_id=wol.workorderline_id  " +
                    "  and po.baselinetable='WORKORDERLINE'  " +
                    "  and pl.picklistline_id = po.picklistline_id " +
                    "  and wol.workorderline_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,woID);
            rs = stmt.executeQuery();
            if(rs.next()) {
                ArrayList result1 = new ArrayList(2);
                result1.add(Long.valueOf(rs.getLong(1)));
                result1.add(Integer.valueOf(rs.getInt(2)));
                result.add(result1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return result;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#isWorkOrderLineLinkedToPickList(long, java.util.ArrayList) */
    @Override
    public boolean isWorkOrderLineLinkedToPickList(long workOrderLineID, ArrayList possibleStatuses) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {

            // With null statuses, the STATUS join and filter are left out completely, so any
            // linked pick list counts. With a list, only pick lists of status type 'PL' whose code
            // is in the list count.
            String sqlStatement = " SELECT COUNT(*) " +
                    " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, PICKLISTLINE PL, PICKLIST P " +
                    (possibleStatuses != null ? ", STATUS S " : "") +
                    " WHERE WOL.WORKORDERLINE_ID = ? " +
                    "        AND PLO.BASELINETABLE = ? " +
                    "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " +
                    "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID " +
                    "        AND PL.PICKLIST_ID = P.PICKLIST_ID " +
                    (possibleStatuses != null ?
                            " AND S.STATUS_ID = P.STATUS_ID" +
                                    " AND S.STATUSTYPE='PL'" +
                                    " AND "+ABSUtil.prepareConditionsForSqlInSplitted("S.CODE",possibleStatuses.size()) : "");
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,workOrderLineID);
            stmt.setString(idx++,"WORKORDERLINE");
            if(possibleStatuses != null) {
                // Each status is bound by its string form, which must match the number of
                // placeholders produced above for the same list size.
                for (int i = 0; i < possibleStatuses.size(); i++)
                    stmt.setString(idx++,possibleStatuses.get(i)+"");
            }
            rs = stmt.executeQuery();
            // COUNT(*) always yields one row, so the unchecked next() is sufficient.
            rs.next();
            if(rs.getInt(1) > 0) result = true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return result;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#getStockDeliveryLine(long, long, long, long) */
    @Override
    public WorkOrderLine getStockDeliveryLine(long workOrderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLine wol = null;
        try {
            //get current quality grade
            QualityGrade qq = new QualityGrade(qualityGradeID); genericLoadInfo(qq);
            // get workorderLine from delivery same or higher priority product/grade
            String sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, Q.PRIORITY " +
                    " FROM WORKORDERLINE WOL, QUALITYGRADE Q " +
                    " WHERE " +
                    " WOL.WORKORDER_ID = ? " +
                    " AND WOL.PRODUCT_LINK_ID = ? " +
                    " AND WOL.SIZEDEFINITION_LINK_ID = ? " +
                    " AND WOL.REQUESTEDGRADE_ID = Q.QUALITYGRADE_ID " +
                    " AND Q.PRIORITY >= ? " +
                    " ORDER BY Q.PRIORITY ASC";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,workOrderID);
            stmt.setLong(idx++,productID);
            stmt.setLong(idx++,sizeDefinitionID);
            stmt.setInt(idx++,qq.getPriority());
            rs = stmt.executeQuery();
            if(rs.next()) {
                wol = new WorkOrderLine(); int index = 1;
                wol.setID(rs.getLong(index++));
                // Only the grade id is set; the priority column is selected but not read.
                wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return wol;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return wol;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#updateQtyFilledForActiveStock(java.util.ArrayList) */
    @Override
    public int updateQtyFilledForActiveStock(ArrayList workOrderLineIDs) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int noOfRecs = 0;
        try {
            // Each line's QUANTITYFILLED becomes the outstanding quantity (to pick minus picked)
            // summed over all listed lines' type-6 origins, not only its own. For example, one
            // line with 10 to pick and 4 picked gets 6. With no origins, NVL stores 0 instead of
            // null.
            String sqlStatement = new StringBuilder()
                    .append(" UPDATE WORKORDERLINE WOL ")
                    .append("  SET WOL.QUANTITYFILLED = ")
                    .append("  (SELECT NVL(SUM(PLLOAS.QTYTOPICK-PLLOAS.QTYPICKED), 0) ")
                    .append("      FROM PICKLISTLINEORIGINAS PLLOAS ")
                    .append("   WHERE ")
                    .append(ABSUtil.prepareConditionsForOptimizedSqlIn("PLLOAS.BASELINETABLE_LINK_ID", workOrderLineIDs))
                    .append("     AND PLLOAS.BASELINETABLE='WORKORDERLINE'")
                    .append("      AND PLLOAS.BASELINETYPE=")
                    .append(6)
                    .append("  ) ")
                    .append(" WHERE ")
                    .append(ABSUtil.prepareConditionsForOptimizedSqlIn("WOL.WORKORDERLINE_ID", workOrderLineIDs))
                    .toString();
            // No parameters are bound; the IDs are already placed in the SQL text by the condition
            // helper.
            stmt = con.prepareStatement(sqlStatement);
            noOfRecs = stmt.executeUpdate();
            if(logger.isDebugEnabled())
                logger.debug(" UPDATE WOL.QUANTITYFILLED FOR ACTIVE STOCK, rows updated = "+noOfRecs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return noOfRecs;
        }
        finally {
            DbUtils.close(stmt);
        }
        return noOfRecs;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#removeWorkOrderlineReservationsForWOL(long) */
    @Override
    public void removeWorkOrderlineReservationsForWOL(long workOrderLineID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // Second statement for the per-stock-type SRG updates; it stays null until the first group
        // is read and is closed separately in the finally block.
        PreparedStatement stmtUpdate = null;
        ResultSet rs = null;
        try {
            String sqlSrg = "SELECT WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.STOCKTYPE, SUM(WOLR.QUANTITY) \n"+
                    "FROM WORKORDERLINERESERVATION WOLR \n"+
                    "WHERE WOLR.WORKORDERLINE_ID = ? \n" +
                    "GROUP BY WOLR.STOCKRESERVATIONPERGRADE_ID,WOLR.STOCKTYPE  ";
            stmt = con.prepareStatement(sqlSrg);
            stmt.setLong(1,workOrderLineID);
            rs = stmt.executeQuery();
            // for each WOLR group do update on SRG, on the NONUNIQUE, UNIQUE or UNIQUEWITHMOD column given by the stock type
            int previousType = 0;
            while(rs.next()) {
                int type = rs.getInt(2);
                if(previousType != type) {
                    String sqlQuantity = "UPDATE STOCKRESERVATIONPERGRADE SRG SET ";
                    // Type 1 maps to the non-unique column and type 2 to the unique column; every
                    // other value, including 0 or an unexpected code, falls through to the
                    // unique-with-modification column.
                    if(type == 1)
                        sqlQuantity+=" SRG.QTYNONUNIQUERESERVED = SRG.QTYNONUNIQUERESERVED - ? \n";
                    else if (type == 2)
                        sqlQuantity+=" SRG.QTYUNIQUERESERVED = SRG.QTYUNIQUERESERVED - ? \n";
                    else sqlQuantity+=" SRG.QTYUNIQUEWIITHMODIFRESERVED = SRG.QTYUNIQUEWIITHMODIFRESERVED - ? \n";
                    sqlQuantity+=" WHERE SRG.STOCKRESERVATIONPERGRADE_ID = ?  ";
                    // Closes the statement built for the previous type before a new one replaces
                    // it, so only one update statement is open at a time.
                    DbUtils.close(stmtUpdate);
                    stmtUpdate =con.prepareStatement(sqlQuantity);
                    previousType = type;
                }
                // Parameter 1 is the summed reserved quantity for this reservation and type,
                // subtracted from the chosen column; parameter 2 selects the reservation row.
                stmtUpdate.setInt(1,rs.getInt(3));
                stmtUpdate.setLong(2,rs.getLong(1));
                stmtUpdate.executeUpdate();
            }
            // The reservations are deleted only after every grade counter has been reduced,
            // because the sums are read from those same rows. If this point is not reached, the
            // delete is skipped and the reservations remain.
            DbUtils.close(rs, stmt);
            // Removes all reservations of the line in one statement, including those whose summed
            // quantity was zero.
            String sqlStatement = "DELETE FROM WORKORDERLINERESERVATION WOLR WHERE WOLR.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,workOrderLineID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        }
        finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtUpdate);
        }
    }

    /** @see IPDWorkOrderLine#getParentWONumber(long) */
    @Override
    public long getParentWONumber(long wolID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // -1 is returned when the line does not exist or the query fails.
        long woNumber = -1;
        try {
            sqlStatement  =
                    " select wo.workordernumber " +
                            "   from workorderline wol, workorder wo " +
                            "  where wol.workorder_id = wo.workorder_id " +
                            "    and wol.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                woNumber = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return woNumber;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return woNumber;
    }

    /** @see IPDWorkOrderLine#getParentWOID(long) */
    @Override
    public long getParentWOID(long wolID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // -1 is returned when the line does not exist or the query fails.
        long woID = -1;
        try {
            sqlStatement  =
                    " select wo.workorder_id " +
                            "   from workorderline wol, workorder wo " +
                            "  where wol.workorder_id = wo.workorder_id " +
                            "    and wol.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                woID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return woID;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return woID;
    }

    /** @see obvatia.dal.garment.IPDWorkOrderLine#findSalesEmployeeForCredit(long, long, long, long, long, int) */
    @Override
    public Employee findSalesEmployeeForCredit(long p_woID, long p_prodID, long p_sizeID, long p_fmID, long p_RegGradeID, int p_idx)
    throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        long salesEmplID = -1;
        try {
            // -1 in any key means "unset", so no query is run and null is returned.
            if (p_prodID  == -1 || p_sizeID  == -1 || p_fmID  == -1 || p_RegGradeID  == -1 || p_woID  == -1)
                return null;
            sqlStatement =
                    " select wol.salesemployee"+p_idx+"_id " +
                            "         from workorderline wol " +
                            "          where wol.workorder_id = ? " +
                            "        and wol.product_link_id  = ? " +
                            "        and wol.sizedefinition_link_id = ? " +
                            "        and wol.finishingmethod_id = ? " +
                            "       and wol.requestedgrade_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,p_woID);
            stmt.setLong(2,p_prodID);
            stmt.setLong(3,p_sizeID);
            stmt.setLong(4,p_fmID);
            stmt.setLong(5,p_RegGradeID);
            rs = stmt.executeQuery();
            // When several lines match the key, only the first returned row is used.
            if (rs.next())
                salesEmplID = rs.getLong(1);
            else
                return null;
            // An id of 0 or less means no employee is assigned, and null is returned. A failed
            // load is only logged, and null is also returned.
            if (salesEmplID > 0)
                try {
                    Employee emp = new Employee(salesEmplID);
                    genericLoad(emp);
                    return emp;
                } catch (Exception ex) {
                    ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = "+salesEmplID);
                }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }


	/**
	 * Finds the sales employee (first or second, chosen by p_idx) for an order line by trying
	 * several sources in order of precedence. Returns null when none yields an id or when the
	 * employee can't be loaded. SQL errors go to the exception handler instead of propagating, and
	 * any employee id found up to that point is still loaded.
	 */
	public Employee findSalesEmployee(long p_RentQtyAdjID, long p_custID, long p_prodID, long p_sizeID, long p_fmID, int p_idx) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		// The fallback steps run in a fixed order and each runs only while level is still 0. The
		// first one to find an employee sets level to its step number (1 to 6), and that number is
		// returned to the caller through setPDANumber.
		long salesEmplID = -1L, custID = p_custID, prodID = p_prodID, sizeID = p_sizeID, fmID = p_fmID;
		int level = 0;
		long activityID = -1L;
		Date today = new Date(System.currentTimeMillis());

		try
		{
			// 1. try from rentalQtyAdjustment
			if (p_RentQtyAdjID != -1L)
			{
				// The index picks the column: p_idx 1 reads salesemployee_id, any other value
				// reads salesemployee2_id. The later steps put p_idx straight into the column
				// name, so there it must be 1 or 2 to name an existing column.
				sqlStatement = " select rq.productlistperdistribpoint_id, rq.salesemployee" + (p_idx == 1 ? "" : "2") +
						"_id" +
						" from rentalqtyadjustment rq where rq.rentalqtyadjustment_id = ?   " +
						"";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, p_RentQtyAdjID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(2);

					// The adjustment row has no sales employee, so its distribution point line
					// supplies customer, product, size and finishing method. These replace the
					// caller's values for every later step.
					if (rs.wasNull())
					{
						long rqaPLPDID = rs.getLong(1);

						DbUtils.close(rs, stmt);

						sqlStatement =
								" select d.customer_id, plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id from productlistperdistribpoint plpd, distributionpoint dp, department d " +
										" where plpd.productlistperdistribpoint_id = ? and " +
										" plpd.distributionpoint_id = dp.distributionpoint_id and " +
										" d.department_id = dp.department_id   " +
										"";

						stmt = con.prepareStatement(sqlStatement);
						stmt.setLong(1, rqaPLPDID);

						rs = stmt.executeQuery();

						if (rs.next())
						{
							custID = rs.getLong(1);
							prodID = rs.getLong(2);
							sizeID = rs.getLong(3);
							fmID = rs.getLong(4);
						}
					} else
					{
						// Level 1 records that the employee came straight from the rental quantity
						// adjustment, and it stops every later step from running.
						level = 1;
					}
				}
			}

			// 2. try from ProductListPerCustomer
			if (level == 0 && custID != -1L && prodID != -1L && sizeID != -1L && fmID != -1L)
			{
				// The product list entry is looked up for today's date, so the result depends on
				// the day it is called.
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(today, custID, prodID, sizeID, fmID);

				// Resets the id so that a value from step 1 never leaks into the later steps. Step
				// 1 can leave rs.getLong's 0 for a NULL column, and 0 would pass the "salesEmplID
				// >= 0" check.
				salesEmplID = -1L;

				if (plpc != null)
				{
					if (p_idx == 1 && plpc.getSalesPerson() != null)
					{
						salesEmplID = plpc.getSalesPerson().getID();
						level = 2;
					} else if (p_idx == 2 && plpc.getSalesEmployee2() != null)
					{
						salesEmplID = plpc.getSalesEmployee2().getID();
						level = 2;
					}
				}
			}

			// 3. try from CustomerActivities
			if (level == 0 && prodID != -1L && custID != -1L)
			{
				// Closes the result set and statement left open by step 1 before the variables are
				// reused. Each later step does the same.
				DbUtils.close(rs, stmt);
				sqlStatement =
						" select  ca.salesemployee" + p_idx + "_id, ca.activity_id from productgroup pg , product p, customeractivities ca \n " +
								" where p.productgroup_id = pg.productgroup_id and \n " +
								" p.product_id = ? and ca.customer_id = ? and ca.activity_id = pg.activity_id ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, prodID);
				stmt.setLong(2, custID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					// The activity id is kept even when no employee is found here, because step 5
					// needs it. If step 3 doesn't run or finds no row, step 5 is skipped.
					activityID = rs.getLong(2);
					salesEmplID = rs.getLong(1);

					// A NULL employee id on the customer activity counts as "not found" and lets
					// the lookup fall through to the next step.
					if (rs.wasNull())
					{
						salesEmplID = -1L;
					} else
					{
						level = 3;
					}
				}
			}

			// 4. try from the customer itself
			if (level == 0 && custID != -1L)
			{
				DbUtils.close(rs, stmt);

				sqlStatement =
						" SELECT C.SALESEMPLOYEE" + p_idx + "_id FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? AND C.SALESEMPLOYEE" + p_idx + "_ID IS NOT NULL";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, custID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(1);
					level = 4;
				}
			}

			// 5. try from postalcodeactivities with zipcode of customer
			if (level == 0 && activityID != -1L && custID != -1L)
			{
				DbUtils.close(rs, stmt);

				sqlStatement =
						" select pca.salesemployee" + p_idx + "_id from customer c, customer d, address a, postalcode pc, postalcodeactivities pca " +
								" where  c.customer_id = ? and c.debtor_id = d.customer_id and " +
								" a.address_id = d.invoiceaddress_id  and " +
								" pca.activity_id = ? and " +
								" pc.postalcode_id = pca.postalcode_id and " +
								" pc.postalcode = a.zipcode and pc.country_id = d.country_id  and pca.salesemployee" + p_idx + "_id is not null " + "";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, custID);
				stmt.setLong(2, activityID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(1);
					level = 5;
				}
			}

			// 6. as above, but use the postalcode table only
			if (level == 0 && custID != -1L)
			{
				DbUtils.close(rs, stmt);
				sqlStatement =
						" select pc.salesemployee" + p_idx + "_id  from customer c , customer d, address a , postalcode pc  " +
								" where c.customer_id = ? and c.debtor_id = d.customer_id and \n" +
								" a.address_id = d.invoiceaddress_id  and \n" +
								" pc.postalcode = a.zipcode and d.country_id = pc.country_id and  pc.salesemployee" + p_idx + "_id is not null";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, custID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					salesEmplID = rs.getLong(1);
					level = 6;
				}
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		// Now go for the employee info
		if (salesEmplID >= 0)
		{
			try
			{
				Employee emp = new Employee(salesEmplID);

				genericLoad(emp);
				// The PDA number field carries the precedence level (1 to 6) at which the employee
				// was found, not a device number.
				emp.setPDANumber(level);

				return emp;
			} catch (Exception ex)
			{
				// A failed load is only logged, and the method then returns null as if no employee
				// had been found.
				ExceptionHandlerServer.addToLog("\n not found employee : for  salesEmplID = " + salesEmplID);
			}
		}

		return null;
	}

	/**
	 * it returns the outstanding quantity based on the following formula:
	 * qtyOutstanding = PLL.QTYTOPICK- PLL.QTYPICKED-  SUM(PLO.QTYCANCELLED) ;
	 *
	 * @param wolID is the ID of the work order line under cancellation
	 * @return the qtyOutstanding that will be the WorkOrderLine.QTYCANCELLED
	 */
	public long getOutstandingQuantitiesForCancelWOL(long wolID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		// Stays 0 when the line has no pick list line or when the query fails.
		long qtyOutstanding = 0;

		try
		{
			// retrieve the pick list quantities of the work order line
			sqlStatement =
					"         SELECT  PLL.QTYTOPICK, " +
							"PLL.QTYPICKED, " +
							"( SELECT SUM(PLO_SUM.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO_SUM WHERE PLO_SUM.PICKLISTLINE_ID=PLL.PICKLISTLINE_ID ) " +
							"         ," +
							"WOL.WORKORDERLINE_ID " +
							"FROM PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL " +
							" WHERE PLL.PICKLISTLINE_ID=PLO.PICKLISTLINE_ID " +
							" AND UPPER(PLO.BASELINETABLE)='WORKORDERLINE' AND PLO.BASELINETABLE_LINK_ID=WOL.WORKORDERLINE_ID " +
							" AND WOL.WORKORDERLINE_ID=? " +
							"";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wolID);

			rs = stmt.executeQuery();
			if (rs.next())
			{
				// Only the first matching pick list row is used; if the work order line sits on
				// several pick list lines, the rest are ignored. A NULL sum of cancellations reads
				// as 0 through getLong, so 10 to pick, 3 picked and no cancellations gives 7.
				qtyOutstanding = rs.getLong(1) - rs.getLong(2) - rs.getLong(3);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return qtyOutstanding;
	}

	/**
	 * Returns the distinct work order ids of a purchase order's lines, ordered by work order
	 * number. Despite the variable name, the ids are work order ids, not line ids.
	 */
	public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList wolIDs = new ArrayList();

		try
		{
			sqlStatement =
					"  select distinct pol.workorder_id, pol" + ".workordernumber     from V_PURCHASEORDERLINE pol    where pol" + ".purchaseorderheader_id = ?  order by pol" + ".workordernumber " + "";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, poID);

			rs = stmt.executeQuery();

			while (rs.next())
			{
				wolIDs.add(rs.getLong(1));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return wolIDs;
	}

	/**
	 * Returns distinct work order ids in stock room picking order for the given work orders. The
	 * work order numbers are bound in list order, one placeholder each. The elements of worders
	 * must be WorkOrder, or the cast fails.
	 */
	public ArrayList getWorkOrderIDsForReport(
			long stockRoomID, String languageCode, ArrayList worders)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList wolIDs = new ArrayList();

		try
		{
			sqlStatement =
					"select distinct x.workorder_id, " +
							"x.uniqueyn, " +
							"x.pickingsequence, " +
							"x.rowcode, " +
							"x.locationcode, \t\t\t\t\t\t" +
							"x.productcode,  " +
							"x.sizedefinitioncode, " +
							"x.routenumber, " +
							"x.daycode,  " +
							"x.wearernumber, " +
							"x.workordernumber  " +
							"from (select v.workorder_id, " +
							"               v.uniqueyn, "
							+ "               v.pickingsequence, "
							+ "               v.rowcode, "
							+ "               v.locationcode, "
							+ "               v.productcode, "
							+ "               v.sizedefinitioncode, "
							+ "               v.routenumber, "
							+ "               v.daycode, "
							+ "               v.wearernumber, "
							+ "               v.workordernumber " +
							"         from v_stockroompicklist_amm v, stockroom s "
							+ "         where v.stockroomcode = s.code "
							+ "           and s.stockroom_id = ? "
							+ "           and v.languagecode = ? "
							+ "           and v.workordernumber in ("
							+ getParams(worders.size()) + ") " +
							"           ) x  " +
							"order by x.uniqueyn," +
							"           x.pickingsequence," +
							"           x.rowcode," +
							"           x.locationcode," +
							"           x.productcode," +
							"           x.sizedefinitioncode desc," +
							"           x.routenumber," +
							"           x.daycode," +
							"           x.wearernumber," +
							"           x.workordernumber ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, stockRoomID);
			stmt.setString(idx++, languageCode);

			for (Object worder : worders)
			{
				WorkOrder workOrder = (WorkOrder) worder;
				stmt.setLong(idx++, workOrder.getWorkOrderNumber());
			}

			rs = stmt.executeQuery();

			Object obj = null;

			while (rs.next())
			{
				obj = rs.getLong(1);

				// A work order appears in several picking rows; only its first position in the
				// sort order is kept, so the result follows picking sequence.
				if (!wolIDs.contains(obj))
				{
					wolIDs.add(obj);
				}
			}

		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		return wolIDs;
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// The column order must match the sequential reads through i below; adding or moving a
			// column means changing both in step.
			String sqlStatement = "select WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID  "
					+ ", REASONCODE_ID, QUANTITYORDERED, COMPLETIONDATE, CODEUNIQUELY, INSTRUCTIONS, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED  "
					+ ", QUANTITYPENDINGORDER, QUANTITYCANCELLED, PURCHASEORDERLINE_ID, EMBLEMTEMPLATE_ID, PURCHASEREQUEST_ID  "
					+ ", QUANTITYPICKED, EXPECTEDDATE, AUXILIARYSTATUS, QUANTITYSUBSTITUTE, SALESPRICE, QUANTITYTOBECREDITED, QUANTITYRETURNED  " +
					", SLADELIVERYDATE, WEARERGARMENTSBUDGETVALUE, DISCOUNTPERCENTAGE, SALESITEM, STARTSERVICE, TOBEMOUNTED, QUANTITYFIRSTDELIVERY  " +
					", QUANTITYMOUNTED, RENTALQTYADJUSTMENT_ID, SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, REPLACEOPTION, OLDWEARERINVENTORY_ID  " +
					"from WORKORDERLINE A where 0=0 ";

			String sqlWhere = getSQLWhere(sc);

			// With no criteria, every work order line is returned. Bind variables are applied only
			// when a WHERE clause was added.
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size is only a capacity hint; the list grows as rows are read.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next())
			{
				int i = 1;

				WorkOrderLine workorderline = new WorkOrderLine(rs.getLong(i++)); //WorkOrderLine ID
				workorderline.setWorkOrder(new WorkOrder(rs.getLong(i++))); //WorkOrder ID
				workorderline.setProduct(new Product(rs.getLong(i++))); //Product ID
				genericLoadInfo(workorderline.getProduct());
				workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++))); //SizeDefinition ID
				genericLoadInfo(workorderline.getSizeDefinition());
				workorderline.setFinishingMethod(new FinishingMethod(rs.getLong(i++))); //FinishingMethod ID
				genericLoadInfo(workorderline.getFinishingMethod());
				workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++))); //Quality Grade ID
				genericLoadInfo(workorderline.getRequestedGrade());
				// Reason code, emblem template, purchase order line, purchase request, adjustment
				// and old inventory get only their id set. Product, size, finishing method, grade
				// and sales employees also get their info loaded.
				workorderline.setReasonCode(new ReasonCode(rs.getLong(i++))); //ReasonCode ID
				workorderline.setQuantityOrdered(rs.getInt(i++)); //Quantity Ordered
				workorderline.setCompletionDate(rs.getDate(i++)); //Completion Date
				workorderline.setCodeUniquely("Y".equals(rs.getString(i++))); //Code Uniquely
				workorderline.setInstructions(rs.getString(i++)); //Instructions
				workorderline.setSystemUserID(rs.getLong(i++)); //SystemUser ID
				workorderline.setTimestamp(rs.getTimestamp(i++)); //TIMESTAMP
				workorderline.setQuantityFilled(rs.getInt(i++)); //Quantity Filled
				workorderline.setQuantityPendingOrder(rs.getInt(i++)); //Quantity Pending Order
				workorderline.setQuantityCancelled(rs.getInt(i++)); //Quantity Cancelled
				long id = rs.getLong(i++); //PurchaseOrder Line

				// Nullable foreign keys are set only when present, so a missing link stays null on
				// the object instead of becoming an id of 0.
				if (!rs.wasNull())
				{
					workorderline.setPurchaseOrderLine(new PurchaseOrderLine(id));
				}

				id = rs.getLong(i++); //EmblemTemplate Id

				if (!rs.wasNull())
				{
					workorderline.setEmblemTemplate(new EmblemTemplate(id));
				}

				id = rs.getLong(i++); //Purchase Request Id

				if (!rs.wasNull())
				{
					workorderline.setPurchaseRequestID(new PurchaseRequest(id));
				}

				workorderline.setQuantityPicked(rs.getInt(i++)); //Quantity picked
				workorderline.setExpectedDate(rs.getDate(i++)); //Expected Date
				workorderline.setAuxiliaryStatus(rs.getInt(i++)); //Auxiliary Status
				workorderline.setQuantitySubstitute(rs.getInt(i++)); //Quantity Substitute
				workorderline.setSalesPrice(rs.getDouble(i++)); //Sales Price
				
				workorderline.setQuantityToBeCredited(rs.getInt(i++));
				workorderline.setQuantityReturned(rs.getInt(i++));
				workorderline.setSLADeliveryDate(rs.getDate(i++));
				workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
				workorderline.setDiscount(rs.getDouble(i++)); 
				
				workorderline.setSalesItem("Y".equals(rs.getString(i++))); // Sales item or rental 
				workorderline.setStartService("Y".equals(rs.getString(i++))); // Start service
				workorderline.setToBeMounted("Y".equals(rs.getString(i++)));
				workorderline.setQtyFirstDelivery(rs.getInt(i++)); 
				workorderline.setQtyMounted(rs.getInt(i++)); 
				
				id = rs.getLong(i++); // rentalQtyAdjustment Id

				if (!rs.wasNull())
				{
					workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(id));
				}
				
				id = rs.getLong(i++); // salesEmployee1 Id

				if (!rs.wasNull())
				{
					workorderline.setSalesEmployee1(new Employee(id));
					genericLoadInfo(workorderline.getSalesEmployee1());
				}

				id = rs.getLong(i++); // salesEmployee2 Id

				if (!rs.wasNull())
				{
					workorderline.setSalesEmployee2(new Employee(id));
					genericLoadInfo(workorderline.getSalesEmployee2());
				}
				
				workorderline.setReplaceOption(rs.getInt(i++));
				
				id = rs.getLong(i++); // Old WearerInventory Id

				if (!rs.wasNull())
				{
					workorderline.setOldWearerInventory(new WearerInventory(id));
				}

				al.add(workorderline);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		// Returns null if the query fails before the list is created.
		return al;
	}

	/**
	 * Returns ids of a wearer's work order lines for the given product and size that are not yet
	 * fully filled or cancelled. For example, 5 ordered, 3 filled and 1 cancelled still counts as
	 * outstanding.
	 */
	public ArrayList<Long> getOtstandingWorkOrderLineIDs(long wearerEmploymentId, long productId, long sizeDefinitionId) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> al = null;

		try
		{
			String sqlStatement = "SELECT wol.workorderline_id \n"
					+ "FROM workorderline wol, workorder w, status s \n"
					+ "WHERE wol.workorder_id = w.workorder_id \n"
					+ "      AND w.weareremployment_link_id = ? \n"
					+ "      AND w.status_id = s.status_id \n"
					+ "      AND s.statustype = ? \n"
					+ "      AND s.code IN (?, ?, ?, ?, ?) \n"
					+ "      AND wol.product_link_id = ? \n"
					+ "      AND wol.sizedefinition_link_id = ? \n"
					+ "      AND wol.quantityordered > wol.quantityfilled + wol.quantitycancelled \n";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, wearerEmploymentId);
			// Limits the lines to work orders whose status has type WO and one of these five
			// codes.
			stmt.setString(idx++, "WO");
			stmt.setString(idx++, "05");
			stmt.setString(idx++, "10");
			stmt.setString(idx++, "15");
			stmt.setString(idx++, "20");
			stmt.setString(idx++, "25");
			stmt.setLong(idx++, productId);
			stmt.setLong(idx++, sizeDefinitionId);

			rs = stmt.executeQuery();

			al = new ArrayList<>(rs.getFetchSize());

			while (rs.next())
			{
				al.add(rs.getLong(1));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		return al;
	}


	@Override
	public WorkOrderLine createOrUpdateWOLForPushOrder(WorkOrder wo, int nrIssuedItems, long productID, 
			long sizeID, long finMethID, long gradeID, boolean codeUniquely, long rentalQtyAdjustmentId) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		WorkOrderLine wol = null;
		int linesUpdated = 0;
		PreparedStatement stmt = null;
		try {      			
			/* in case there is a work order line for this product size grade then update the qty ordered of this line */
			String sqlStatement = " UPDATE WORKORDERLINE WOL SET WOL.QUANTITYORDERED = WOL.QUANTITYORDERED + ?, "+ 
															"        WOL.QUANTITYFILLED = WOL.QUANTITYFILLED + ?, "+ 
															"        WOL.SYSTEMUSER_ID = ?, "+
															"        WOL.TIMESTAMP = ? "+
													"    WHERE WOL.WORKORDER_ID = ? "+  
													"        AND WOL.PRODUCT_LINK_ID = ? "+  
													"        AND WOL.SIZEDEFINITION_LINK_ID = ? "+  
													"        AND WOL.REQUESTEDGRADE_ID = ? "+  
													"        AND  WOL.REASONCODE_ID = ? "+  								
													"     	AND WOL.CODEUNIQUELY = ? "+
													(rentalQtyAdjustmentId > 0 ? "	AND WOL.RENTALQTYADJUSTMENT_ID = ? " : " ");
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The pushed count is added to both ordered and filled quantities, so the two grow
			// together.
			stmt.setInt(idx++, nrIssuedItems);
			stmt.setInt(idx++, nrIssuedItems);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis())); 
			stmt.setLong(idx++, wo.getID());
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, gradeID);
			stmt.setLong(idx++, wo.getReasonCode().getID());
			stmt.setString(idx++, codeUniquely ? "Y" : "N");
			// The extra parameter is bound only when the SQL above contains its placeholder.
			if(rentalQtyAdjustmentId > 0)
				stmt.setLong(idx++, rentalQtyAdjustmentId);
			linesUpdated = stmt.executeUpdate();
			// Zero rows updated means no line exists for this key, so a new one is inserted.
			if(linesUpdated < 1){ //no line has been updated
				//insert a new workorderline
				wol = new WorkOrderLine(-1L);
				wol.setWorkOrder(wo);
				wol.setProduct(new Product(productID));
				wol.setSizeDefinition(new SizeDefinition(sizeID));
				//without a given finishing method (-1) the one with the lowest ID is used
				finMethID = finMethID == -1L ? pdFinishingMethod.getFinishingMethodMinID() : finMethID;
				wol.setFinishingMethod(new FinishingMethod(finMethID));
				wol.setRequestedGrade(new QualityGrade(gradeID));
				wol.setReasonCode(wo.getReasonCode());
				// A new line is always created with code-uniquely set, whatever codeUniquely was
				// passed; a later call with false will not match it and inserts another line.
				wol.setCodeUniquely(true);
				wol.setQuantityOrdered(nrIssuedItems);
				wol.setQuantityFilled(nrIssuedItems);
				// The completion date is left at the application maximum date until the line is
				// completed.
				wol.setCompletionDate(ABSUtil.getABSMaxDate());
				if(rentalQtyAdjustmentId > 0)
					wol.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentalQtyAdjustmentId));
				wol.setExpectedDate(wo.getExpectedCompleteDate());
				// A create failure is passed to the handler and the unsaved line is still
				// returned.
				try {      			
					create(wol);
				} catch(ServerArchipelException sae){ 
					ExceptionHandlerServer.handle(sae);
				}
			}else//an existing workorderline has been updated, look it up by its unique index
				wol = getWorkOrderLineByUniqueIndex(wo.getID(), productID, sizeID, gradeID, wo.getReasonCode().getID(), codeUniquely, rentalQtyAdjustmentId);
		}catch(Exception e){ 
			ExceptionHandlerServer.handle(e); 
		} finally{
			try {
				if(stmt != null ) stmt.close();
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
		return wol;
	}

	/**
	 * Returns the first line matching the key, or null when none exists or the query fails.
	 */
	public WorkOrderLine getWorkOrderLineByUniqueIndex(long workOrderID, long productID, long sizeID, long gradeID, long reasonCodeID, boolean codeUniquely, long rentalQtyAdjustmentId)throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {      			
			StringBuffer sb = new StringBuffer(" SELECT WOL.WORKORDERLINE_ID ");
			sb.append(" FROM WORKORDERLINE WOL ") .append("    WHERE WOL.WORKORDER_ID = ? ")
			  .append("     AND WOL.PRODUCT_LINK_ID = ? ")  
			  .append("     AND WOL.SIZEDEFINITION_LINK_ID = ? ")  
			  .append("     AND WOL.REQUESTEDGRADE_ID = ? ")  
			  .append("     AND  WOL.REASONCODE_ID = ? ") 
			  .append("	AND WOL.CODEUNIQUELY = ? ")
			  .append(rentalQtyAdjustmentId > 0 ? " AND WOL.RENTALQTYADJUSTMENT_ID = ? " : " ");
			stmt = con.prepareStatement(sb.toString());
			int idx =1;
			stmt.setLong(idx++, workOrderID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, gradeID);
			stmt.setLong(idx++, reasonCodeID);
			stmt.setString(idx++, codeUniquely ? "Y" : "N");
			if(rentalQtyAdjustmentId > 0)
				stmt.setLong(idx++, rentalQtyAdjustmentId);
			rs = stmt.executeQuery();
			// Only the first row is used if several lines share the key.
			if(!rs.next())
				return null;
			WorkOrderLine line = new WorkOrderLine(rs.getLong(1));
			// The line is filled from the database by the inherited load.
			load(line);
			return line;
		}catch(Exception e){ 
			ExceptionHandlerServer.handle(e); 
			return null;
		} finally{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Retrieves all WorkOrderLines, given a WorkOrder id and a StockTransferHeader id
	 * 
	 */
	@Override
	public ArrayList<WorkOrderLine> getLinesForPushNU(long parentID, long sthID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		String sqlStatement = "";
		int index = 1;
		ArrayList<WorkOrderLine> al = new ArrayList<WorkOrderLine>();
		try {      			
			sqlStatement = getSelectAllForIssuePush(sthID);
			// Parameter order must match getSelectAllForIssuePush: five language IDs, then the
			// transfer header ID only when sthID is above -1, then the work order ID.
			stmtLoadAll = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			if(sthID > -1)
				stmtLoadAll.setLong(index++, sthID);
			stmtLoadAll.setLong(index++, parentID);
			
			rs = stmtLoadAll.executeQuery();
			int idx =1;
			while(rs.next()){
				// Column positions are read strictly in select order; adding or moving a column in
				// the query shifts every later read.
				idx =1;
				long id = rs.getLong(idx++);
				WorkOrderLine workorderline = new WorkOrderLine(id);
				//Begin WorkOrder
				long id2 = rs.getLong(idx++);
				if(rs.wasNull())
					workorderline.setWorkOrder(null);
				else
					workorderline.setWorkOrder(new WorkOrder(id2));
				workorderline.setProduct(new Product(rs.getLong(idx++)));
				workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				long id5 = rs.getLong(idx++);
				if(rs.wasNull())
					workorderline.setFinishingMethod(null);
				else
					workorderline.setFinishingMethod(new FinishingMethod(id5));
				workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
				long id7 = rs.getLong(idx++);
				if(rs.wasNull())
					workorderline.setReasonCode(null);
				else
					workorderline.setReasonCode(new ReasonCode(id7));
				workorderline.setQuantityOrdered(rs.getInt(idx++));
				workorderline.setCompletionDate(rs.getDate(idx++));
				workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
				workorderline.setInstructions(rs.getString(idx++));
				workorderline.setQuantityFilled(rs.getInt(idx++));
				workorderline.setQuantityPendingOrder(rs.getInt(idx++));
				workorderline.setQuantityCancelled(rs.getInt(idx++));
				workorderline.setSystemUserID(rs.getLong(idx++));
				workorderline.setTimestamp(rs.getTimestamp(idx++));
				workorderline.getProduct().setCode(rs.getString(idx++));
				workorderline.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getSizeDefinition().setCode(rs.getString(idx++));
				workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				// Finishing method, reason code and work order may have been set to null above on
				// a NULL column; these chained calls then throw and the handler ends the load with
				// the lines read so far.
				workorderline.getFinishingMethod().setCode(rs.getString(idx++));
				workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setCode(rs.getString(idx++));
				workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getReasonCode().setCode(rs.getString(idx++));
				workorderline.getReasonCode().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setPriority(rs.getInt(idx++));
				workorderline.getReasonCode().setInventoryTrigger(rs.getInt(idx++));

				// A NULL passive stock flag or defect category throws here, since equals is called
				// on the column value.
				workorderline.getProduct().setRecordPassiveStock(rs.getString(idx++).equals("Y"));
				workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
				String stockCategoryDefect = rs.getString(idx++);
				String prodCategoryDefect = rs.getString(idx++);
				// Grade category defects apply only when both the stock and the product flag are
				// "Y".
				workorderline.getProduct().setUseGradeCategoryDefect(stockCategoryDefect.equals("Y") && prodCategoryDefect.equals("Y"));

				int received = rs.getInt(idx++);
				// A NULL received count becomes -999, so -999 means no matching value, not a real
				// quantity; callers must test for it before arithmetic.
				workorderline.setQuantityPendingOrder(rs.wasNull() ?  -999 : received);
				int toReceive = rs.getInt(idx++);
				// The returned quantity uses the same -999 marker when the column is NULL.
				workorderline.setQuantityReturned(rs.wasNull() ? -999 : toReceive);
				
				long stockTransferLineID = rs.getLong(idx++);
				// With no stock transfer line the line still gets a PurchaseOrderLine with ID -1,
				// so getPurchaseOrderLine() is never null here.
				workorderline.setPurchaseOrderLine(rs.wasNull() ? new PurchaseOrderLine(-1) : new PurchaseOrderLine(stockTransferLineID));
				workorderline.getPurchaseOrderLine().setUniqueitem(rs.getInt(idx++)==0);
				workorderline.getPurchaseOrderLine().setQualityGrade(new QualityGrade(rs.getLong(idx++)));
				workorderline.getPurchaseOrderLine().getQualityGrade().setCode(rs.getString(idx++));
				
				workorderline.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
				long debtorID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setDebtor(new Debtor(rs.wasNull() ? -1 : debtorID));
				long masterAccountID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setMasterAccount(new MasterAccount(rs.wasNull() ? -1 : masterAccountID));
				long commonCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setCommonCustomer(new Customer(rs.wasNull() ? -1 : commonCustID));
				long otherCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setOtherCustomer(new Customer(rs.wasNull() ? -1 : otherCustID));
				al.add(workorderline);
			}
		} catch(Exception e){ ExceptionHandlerServer.handle(e); } 
		finally{
			try{
				DbUtils.close(rs);
				if(stmtLoadAll != null ) stmtLoadAll.close();
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
		return al;
	}

	/**
	 * Counts all lines of one work order; returns 0 when the query fails.
	 */
	private int getNoWOLines(long workOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		int idx = 1;
		int noLines = 0;
		try {      			
			sqlStatement = "select COUNT(A.WORKORDERLINE_ID) "+
					" from WORKORDERLINE A "+
					" where A.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, workOrderID);
			rs = stmt.executeQuery();
			// COUNT always yields one row, so next() is not checked.
			rs.next();
			noLines = rs.getInt(1);
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			DbUtils.close(rs, stmt);
		}
		return noLines;
	}

	/**
	 * Loads only the customer and the business unit of a work order.
	 * 
	 * @param workOrderID
	 * @return the work order, or null if it does not exist
	 * @throws ServerArchipelException
	 */
	private WorkOrder getWorkOrderMinInfo(long workOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		int idx = 1;
		// On a query failure the work order is returned with only its ID set.
		WorkOrder wo = new WorkOrder(workOrderID);
		try {      			
			sqlStatement = "SELECT A.CUSTOMER_LINK_ID, A.BUSINESSUNIT_ID FROM WORKORDER A WHERE A.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, workOrderID);
			rs = stmt.executeQuery();
			if(rs.next()){
				wo.setCustomer(new Customer(rs.getLong(1)));
				wo.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
			}else{
				// No such work order gives null, as documented above.
				wo = null;
			}
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			DbUtils.close(rs, stmt);
		}
		return wo;
	}

	private void updateWorkOrderInternalBU(long workOrderID, long internalBUID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Sets the internal processing business unit without touching the line timestamp or
			// user.
			String sqlStatement = " UPDATE WORKORDER WO SET WO.INTERNALPROCESSINGBU_ID = ? "+ 
					" WHERE WO.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, internalBUID);
			stmt.setLong(2, workOrderID);
			stmt.execute();
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			try {
				DbUtils.close(stmt);
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
	}

	private void updateWorkOrderInvoiceBU(long workOrderID, long invoiceBUID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Sets the invoice business unit of the work order.
			String sqlStatement = " UPDATE WORKORDER WO SET WO.INVOICEBUSINESSUNIT_ID  = ? "+ 
					" WHERE WO.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceBUID);
			stmt.setLong(2, workOrderID);
			stmt.execute();
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Any failure while checking the module is treated as the module being absent.
	 */
	public boolean hasInternalCalc(){
		boolean hasInternalCalc = false;
		try {
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		} catch (Exception e) {
			hasInternalCalc = false;
		}
		return hasInternalCalc;
	}

	/**
	 * Same rule as hasInternalCalc, for the TRADE module.
	 */
	public boolean hasTrade(){
		boolean hasTrade = false;
		try {
			hasTrade = AppServer.getInstance().hasModule("TRADE");
		} catch (Exception e) {
			hasTrade = false;
		}
		return hasTrade;
	}

	@Override
	public void updateReasonCode(WorkOrderLine wol) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {      			
			// Only the reason code changes; timestamp and user are stamped with the current
			// session.
			String sqlStatement = " UPDATE WORKORDERLINE SET " +
															"  REASONCODE_ID = ?," +
															"  WORKORDERLINE.TIMESTAMP = ?," +
															"  WORKORDERLINE.SYSTEMUSER_ID = ? " + 
										" WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			// The line must carry a reason code, or this call throws and the handler gets the
			// error.
			stmt.setLong(1, wol.getReasonCode().getID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, getSession().getSysUserProfile().getID()); 
			stmt.setLong(4, wol.getID());
			stmt.execute();
		} catch(Exception e){ ExceptionHandlerServer.handle(e); } 
		finally{
			DbUtils.close(stmt);
		}
	}


    /**
     * Returns WorkOrderLine objects from two queries: first work orders that allow partial
     * invoicing, then those that do not. Both queries lock the matched sales history rows with FOR
     * UPDATE, so the caller's transaction holds them until commit or rollback. On any exception
     * the handler is called and null is returned, not an empty list.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesOrder(final BusinessUnit invoiceBU,
            final Customer customer, final long routeID,
            final boolean loadWOLE, final ArrayList<CustomerActivities> customerActivities,
            final Date fromDate, final Date toDate) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList arWol = new ArrayList();
        // A null or empty activity list turns off the per-activity filter; the PRODUCT and
        // PRODUCTGROUP joins and the IN list are then left out of both queries.
        final boolean isInvoicedPerActivity =
            customerActivities != null && customerActivities.size() > 0;
        try {
            // work orders that allow partial invoicing
            String sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n       WOL.PRODUCT_LINK_ID,\n       WOL.SIZEDEFINITION_LINK_ID,\n       WOL.FINISHINGMETHOD_ID,\n       WOL.DISCOUNTPERCENTAGE,\n       WOL.SALESPRICE,\n       WO.WORKORDER_ID,\n       WO.COMPLETIONDATE,\n       WO.ORIGIN,\n       WO.DISTRIBUTIONPOINT_LINK_ID,\n       (SELECT DP.COSTCENTER_ID\n          FROM DISTRIBUTIONPOINT DP\n         WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID),\n       WO.WORKORDERNUMBER,\n       WO.BUSINESSUNIT_ID,\n       WO.DISCOUNTPERCENTAGE,\n       WO.DELIVERYTERM_ID,\n       WO.REQUESTDATE,\n       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS,        GSH.GARMENTSALESHISTORY_ID,\n       GSH.QUANTITY\n  FROM GARMENTSALESHISTORY GSH,\n       WORKORDER           WO,\n       PACKINGNOTELINE     PNL,\n       PACKINGNOTE         PN,\n       WORKORDERLINE       WOL\n"
                + (isInvoicedPerActivity
                    ? ", PRODUCTGROUP PG, PRODUCT PR " : " ")
                + " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n   AND PN.STATUS_ID = ? \n   AND WO.BLOCKEDFORINVOICING = 'N'\n   AND WO.DIRECTINVOICE = 'N'\n   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n   AND WO.CUSTOMER_LINK_ID = ? \n"
                + (invoiceBU != null
                    ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n       WO.INTERNALPROCESSINGBU_ID = ?)\n"
                    : "")
                + "   AND WO.STATUS_ID IN (?, ?, ?)\n   AND WO.ALLOWPARTIALINVOICING = 'Y'\n"
                + (routeID != -1L ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                + (isInvoicedPerActivity
                    ? "and PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and  PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and  PG.ACTIVITY_ID in  "
                       + ABSUtil.addMarksInSQLStatement(customerActivities.size()) + " "
                  : " ")
                + " ORDER BY 1, 16\n   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
            // Bind order must follow the placeholder order of the built string: origins, packing
            // note status, customer, three business unit slots, three work order statuses, route,
            // then activities. Adding or moving an optional clause means moving its setter to
            // match.
            stmt = con.prepareStatement(sqlStatement);
            // Allocate and prepare bind variables (origin 6: filled order, origin 7: return)
            int index = 1;
            // These two origin values must match the origin == 6 test below, which decides whether
            // the summed quantity counts as filled or returned.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("PN", "30",
                    getSession().getLocale()));
            stmt.setLong(index++, customer.getID());
            // The same business unit ID fills all three placeholders, so a line matches if any of
            // its invoice, owning or internal processing unit is this one.
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("WO", "20",
                    getSession().getLocale()));
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("WO", "25",
                    getSession().getLocale()));
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("WO", "30",
                    getSession().getLocale()));
            // -1 means no route filter; when a route is given, work orders with no route also
            // match.
            if (routeID != -1L) {
                stmt.setLong(index++, routeID);
            }
            // One placeholder per activity, in the same count addMarksInSQLStatement produced; the
            // iteration order only needs to fill every mark.
            if (isInvoicedPerActivity) {
                final Iterator cua = customerActivities.iterator();
                while (cua.hasNext()) {
                    stmt.setLong(index++,
                        ((CustomerActivities) cua.next()).getActivity().getID());
                }
            }
            rs = stmt.executeQuery();
            int billedQty = 0;
            // Rows are ordered by line ID first, so all history rows of a line come in one run. -1
            // never equals a real ID, so the first row always starts a new line.
            long prevWolID = -1L;
            WorkOrderLine wol = null;
            while (rs.next()) {
                int idx = 1;
                final long wolID = rs.getLong(idx++);
                // A new object is made only when the line ID changes; later rows of the same line
                // overwrite the same header fields and add to its history list.
                if (wolID != prevWolID) {
                    wol = new WorkOrderLine(wolID);
                }
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol.setDiscount(rs.getDouble(idx++));
                wol.setSalesPrice(rs.getDouble(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                final int origin = rs.getInt(idx++);
                wol.getWorkOrder().setOrigin(origin);
                wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol.getWorkOrder().getDistributionPoint()
                    .setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(customer);
                wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol.getWorkOrder().setRequestDate(rs.getDate(idx++));
                // -999.0 marks a missing value
                final double weight = rs.getDouble(idx++);
                // getDouble returns 0 for SQL NULL, so wasNull is the only way to tell a real zero
                // weight from a missing one.
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setTheoreticalWeight(weight);
                } else {
                    wol.getWorkOrder().setTheoreticalWeight(-999.0);
                }
                final double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setTransportCosts(transportCost);
                } else {
                    wol.getWorkOrder().setTransportCosts(-999.0);
                }
                final long gshID = rs.getLong(idx++);
                wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                final int gshQty = rs.getInt(idx++);
                // Quantities add up across the rows of one line. For example, history rows of 3
                // and 5 for the same line give 8.
                if (prevWolID == wolID) {
                    billedQty += gshQty;
                } else {
                    billedQty = gshQty;
                }
                // Any origin other than 6 is taken as a return here; the query only lets through 6
                // and 7.
                if (origin == 6) {
                    wol.setQuantityFilled(billedQty);
                } else {
                    wol.setQuantityReturned(billedQty);
                }
                // Emblems are cleared on every row; they are only loaded later, when loadWOLE is
                // true.
                wol.setAllEmblems(null);
                prevWolID = wolID;
                // contains relies on WorkOrderLine equality; the same object comes back on each
                // row of a line, so it is added only once.
                if (!arWol.contains(wol)) {
                    arWol.add(wol);
                }
            }
            // The first statement is closed before stmt is reused; the finally block only closes
            // the last statement and result set.
            rs.close();
            stmt.close();
            // work orders without partial invoicing, optionally within a delivery period
            sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n       WOL.PRODUCT_LINK_ID,\n       WOL.SIZEDEFINITION_LINK_ID,\n       WOL.FINISHINGMETHOD_ID,\n       WOL.DISCOUNTPERCENTAGE,\n       WOL.SALESPRICE,\n       WO.WORKORDER_ID,\n       WO.COMPLETIONDATE,\n       WO.ORIGIN,\n       WO.DISTRIBUTIONPOINT_LINK_ID,\n       (SELECT DP.COSTCENTER_ID\n          FROM DISTRIBUTIONPOINT DP\n         WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID),\n       WO.WORKORDERNUMBER,\n       WO.BUSINESSUNIT_ID,\n       WO.DISCOUNTPERCENTAGE,\n       WO.DELIVERYTERM_ID,\n       WO.REQUESTDATE,\n       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS,        GSH.GARMENTSALESHISTORY_ID,\n       GSH.QUANTITY\n  FROM GARMENTSALESHISTORY GSH,\n       WORKORDER           WO,\n       PACKINGNOTELINE     PNL,\n       PACKINGNOTE         PN,\n       WORKORDERLINE       WOL\n"
                    + (isInvoicedPerActivity
                        ? ", PRODUCTGROUP PG, PRODUCT PR " : " ")
                    + " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n   AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID AND PN.STATUS_ID = ? "
                    + (fromDate != null ? " AND PN.DELIVERYDATE >= ? AND PN.DELIVERYDATE <= ? " : "")
                    + "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n   AND WO.BLOCKEDFORINVOICING = 'N'\n   AND WO.DIRECTINVOICE = 'N'\n   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n"
                    + (!isInvoicedPerActivity ? "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" : "")
                    + "   AND WO.CUSTOMER_LINK_ID = ? \n"
                    + (invoiceBU != null
                        ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n       WO.INTERNALPROCESSINGBU_ID = ?)\n"
                        : "")
                    + "   AND WO.STATUS_ID = ? \n   AND WO.ALLOWPARTIALINVOICING = 'N'\n"
                    + (routeID != -1L ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                    + (isInvoicedPerActivity
                        ? "and PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and  PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and  PG.ACTIVITY_ID in  "
                        + ABSUtil.addMarksInSQLStatement(customerActivities.size()) + " "
                      : " ")
                    + " ORDER BY 1, 16\n   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID\n";
            // The second query binds in a different order: packing note status comes first, then
            // the optional delivery date range, then the origins.
            stmt = con.prepareStatement(sqlStatement);
            // Allocate and prepare bind variables
            int index1 = 1;
            stmt.setLong(
                index1++, AppServer.getInstance().getStatusID("PN", "30",
                    getSession().getLocale()));
            // Only fromDate decides whether the date range is used; toDate is bound as given, so a
            // null fromDate ignores toDate entirely.
            if (fromDate != null) {
                stmt.setDate(index1++, fromDate);
                stmt.setDate(index1++, toDate);
            }
            stmt.setInt(index1++, 6);
            stmt.setInt(index1++, 7);
            stmt.setLong(index1++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
            }
            // Only the single work order status "30" is accepted here, while the partial invoicing
            // query accepts "20", "25" and "30".
            stmt.setLong(
                index1++, AppServer.getInstance().getStatusID("WO", "30",
                    getSession().getLocale()));
            if (routeID != -1L) {
                stmt.setLong(index1++, routeID);
            }
            if (isInvoicedPerActivity) {
                final Iterator cua = customerActivities.iterator();
                while (cua.hasNext()) {
                    stmt.setLong(index1++,
                        ((CustomerActivities) cua.next()).getActivity().getID());
                }
            }
            rs = stmt.executeQuery();
            int billedQty1 = 0;
            // The grouping state starts fresh for the second result set, so lines do not carry
            // over from the first query.
            long prevWolID1 = -1L;
            WorkOrderLine wol1 = null;
            while (rs.next()) {
                int idx = 1;
                final long wolID = rs.getLong(idx++);
                if (wolID != prevWolID1) {
                    wol1 = new WorkOrderLine(wolID);
                }
                wol1.setProduct(new Product(rs.getLong(idx++)));
                wol1.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol1.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol1.setDiscount(rs.getDouble(idx++));
                wol1.setSalesPrice(rs.getDouble(idx++));
                wol1.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol1.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                final int origin = rs.getInt(idx++);
                wol1.getWorkOrder().setOrigin(origin);
                wol1.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol1.getWorkOrder().getDistributionPoint()
                    .setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol1.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol1.getWorkOrder().setCustomer(customer);
                wol1.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol1.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol1.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol1.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol1.getWorkOrder().setRequestDate(rs.getDate(idx++));
                // -999.0 marks a missing value
                final double weight = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    wol1.getWorkOrder().setTheoreticalWeight(weight);
                } else {
                    wol1.getWorkOrder().setTheoreticalWeight(-999.0);
                }
                final double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    wol1.getWorkOrder().setTransportCosts(transportCost);
                } else {
                    wol1.getWorkOrder().setTransportCosts(-999.0);
                }
                final long gshID = rs.getLong(idx++);
                wol1.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                final int gshQty = rs.getInt(idx++);
                if (prevWolID1 == wolID) {
                    billedQty1 += gshQty;
                } else {
                    billedQty1 = gshQty;
                }
                if (origin == 6) {
                    wol1.setQuantityFilled(billedQty1);
                } else {
                    wol1.setQuantityReturned(billedQty1);
                }
                wol1.setAllEmblems(null);
                prevWolID1 = wolID;
                // A line found by both queries is kept once, as long as equality matches across
                // the two separately made objects.
                if (!arWol.contains(wol1)) {
                    arWol.add(wol1);
                }
            }
            // Without emblems the list is returned as is; otherwise it goes to the emblem loader
            // together with the same customer, business unit and route filters.
            if (!loadWOLE) {
                return arWol;
            }
            return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(invoiceBU, customer,
                arWol, routeID);
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    // invoicing, then from those that do not, merging them into the given work order lines.
    @Override
    public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList arWorkOrderLines, long routeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // This query covers work orders that allow partial invoicing, in statuses 20, 25 or
            // 30. It only takes packing notes with status 30 and history, packing note lines and
            // work orders not yet tied to an invoice header. FOR UPDATE locks the selected history
            // rows until the surrounding transaction ends.
            String sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n" +
                "       WOLE.WORKORDERLINEEMBLEM_ID,\n" +
                "       WOLE.PRODUCT_ID,\n" +
                "       WOLE.SIZEDEFINITION_ID,\n" +
                "       WOLE.SALESPRICE, \n" +
                "       GSH.GARMENTSALESHISTORY_ID, \n" +
                "       GSH.QUANTITY \n" +
                "   FROM WORKORDERLINEEMBLEM WOLE,\n" +
                "       GARMENTSALESHISTORY GSH,\n" +
                "       WORKORDER           WO,\n" +
                "       PACKINGNOTELINE     PNL,\n" +
                "       PACKINGNOTE         PN,\n" +
                "       WORKORDERLINE       WOL\n" +
                " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n" +
                "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" +
                "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" +
                "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" +
                "   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
                "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" +
                "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" +
                "   AND PN.STATUS_ID = ? \n" +
                "   AND WO.BLOCKEDFORINVOICING = 'N'\n" +
                "   AND WO.DIRECTINVOICE = 'N'\n" +
                "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND WO.CUSTOMER_LINK_ID = ? \n" +
                (invoiceBU != null ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? )\n" : "") +
                "   AND WO.STATUS_ID IN (?, ?, ?)\n" +
                "   AND WO.ALLOWPARTIALINVOICING = 'Y'\n" +
                (routeID != -1 ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") +
                " ORDER BY 1, 2\n" +
                "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Positional parameters must be bound in the exact order their placeholders appear in
            // the SQL text. The two optional BU and route blocks shift every later index, so the
            // binding order has to mirror the string assembly.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            // A null invoiceBU leaves out the business unit filter entirely. A routeID of -1
            // leaves out the route filter. Otherwise, work orders with no route also match.
            stmt.setLong(index++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            if (routeID != -1) {
                stmt.setLong(index++, routeID);
            }
            rs = stmt.executeQuery();
            long gshID = -1, woleID = -1;
            long prevWolID = -1, prevWolEmbID = -1;
            int billedQty = 0;
            WorkOrderLine wol = null;
            WorkOrderLineEmblem wole;
            int gshQty;

            while (rs.next()) {
                int idx = 1;

                // The line object is only recreated when the line ID changes. Consecutive emblems
                // of one line therefore share the same lookup key.
                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID)
                    wol = new WorkOrderLine(wolID);

                wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                woleID = wole.getID();
                // wasNull is checked right after each getLong because a NULL column reads as 0. A
                // missing product or size definition becomes null instead of a reference to ID 0.
                long id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setProduct(new Product(id));
                else
                    wole.setProduct(null);

                id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setSizeDefinition(new SizeDefinition(id));
                else
                    wole.setSizeDefinition(null);

                wole.setSalesPrice(rs.getDouble(idx++));
                gshID = rs.getLong(idx++);
                wole.getGarmentSalesHistoryIDs().add(gshID);
                gshQty = rs.getInt(idx++);
                // Rows are ordered by work order line and emblem, so consecutive rows for the same
                // pair accumulate quantity. For example, history rows of 3 and 5 for one emblem
                // give 3 and then 8. A new pair restarts the running total from its own quantity.
                if ((prevWolID == wolID) && (prevWolEmbID == woleID))
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                wole.setQtyIssued(billedQty);

                // Only lines already present in arWorkOrderLines are enriched; rows for other
                // lines are read but dropped. The contains and indexOf calls depend on
                // WorkOrderLine equality, not on identity.
                if (arWorkOrderLines.contains(wol)) {
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
                        ArrayList allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
                        WorkOrderLineEmblem emb;
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            emb = (WorkOrderLineEmblem) it.next();
                            // When the emblem is already attached, the garment sales history IDs
                            // gathered so far are carried over onto the new object. The new object
                            // then replaces the old one at the same position, so the latest
                            // running quantity wins and no history ID is lost.
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }
                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
                    }
                    else
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);
                }
                prevWolID = wolID;
                prevWolEmbID = woleID;
            }
            rs.close();
            stmt.close();

            // This query covers work orders that do not allow partial invoicing, and only in work
            // order status 30. NOT EXISTS requires the packing note to have status 30; a packing
            // note line whose note is missing also passes.
            sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n" +
                "       WOLE.WORKORDERLINEEMBLEM_ID,\n" +
                "       WOLE.PRODUCT_ID,\n" +
                "       WOLE.SIZEDEFINITION_ID,\n" +
                "       WOLE.SALESPRICE, \n" +
                "       GSH.GARMENTSALESHISTORY_ID, \n" +
                "       GSH.QUANTITY \n" +
                "   FROM GARMENTSALESHISTORY GSH,\n" +
                "       WORKORDER           WO,\n" +
                "       PACKINGNOTELINE     PNL,\n" +
                "       WORKORDERLINE       WOL,\n" +
                "       WORKORDERLINEEMBLEM WOLE\n" +
                " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n" +
                "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" +
                "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" +
                "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" +
                "   AND NOT EXISTS\n" +
                " (SELECT PN.PACKINGNOTE_ID\n" +
                "          FROM PACKINGNOTE PN\n" +
                "         WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" +
                "           AND PN.STATUS_ID <> ?)\n" +
                "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" +
                "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" +
                "   AND WO.BLOCKEDFORINVOICING = 'N'\n" +
                "   AND WO.DIRECTINVOICE = 'N'\n" +
                "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND WO.CUSTOMER_LINK_ID = ? \n" +
                (invoiceBU != null ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?)\n" : "") +
                "   AND WO.STATUS_ID = ? \n" +
                "   AND WO.ALLOWPARTIALINVOICING = 'N'\n" +
                (routeID != -1 ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") +
                " ORDER BY 1, 2\n" +
                "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID ";

            stmt = con.prepareStatement(sqlStatement);
            int index1 = 1;
            // In this query the packing note status is the first placeholder, because the NOT
            // EXISTS clause comes before the origin test. The order therefore differs from the
            // first query's bindings.
            stmt.setLong(index1++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            stmt.setInt(index1++, 6);
            stmt.setInt(index1++, 7);
            stmt.setLong(index1++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
            }
            stmt.setLong(index1++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            if (routeID != -1) {
                stmt.setLong(index1++, routeID);
            }

            rs = stmt.executeQuery();
            ArrayList arWorkOrderLineEmblems;

            // The row-tracking state is reset so that a pair ending the first result set is never
            // summed into a matching pair at the start of the second.
            wol = null;
            prevWolID = -1;
            prevWolEmbID = -1;
            billedQty = 0;
            while (rs.next()) {
                int idx = 1;

                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID)
                    wol = new WorkOrderLine(wolID);

                wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                woleID = wole.getID();
                long id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setProduct(new Product(id));
                else
                    wole.setProduct(null);

                id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setSizeDefinition(new SizeDefinition(id));
                else
                    wole.setSizeDefinition(null);

                wole.setSalesPrice(rs.getDouble(idx++));
                gshID = rs.getLong(idx++);
                wole.getGarmentSalesHistoryIDs().add(gshID);
                gshQty = rs.getInt(idx++);
                if ((prevWolID == wolID) && (prevWolEmbID == woleID))
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                wole.setQtyIssued(billedQty);

                if (arWorkOrderLines.contains(wol)) {
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
                        arWorkOrderLineEmblems = new ArrayList();
                        ArrayList allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
                        WorkOrderLineEmblem emb;
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            emb = (WorkOrderLineEmblem) it.next();
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }
                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
                    }
                    else
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);
                }
                prevWolID = wolID;
                prevWolEmbID = woleID;
            }
            // The same list that was passed in is returned, after being modified in place.
            return arWorkOrderLines;


        }
        catch (Exception e) {
            // After the exception handler runs, the method falls through to return null.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }


	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, 
	                                                ArrayList arDeliveryNoteIDs, 
	                                                boolean loadWOLE) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList arWol = new ArrayList<>();

		try
		{
			String sqlIn = "";
			StringBuilder sb = new StringBuilder(sqlIn);

			// Packing note IDs are written as literals into an IN list, with a comma after every
			// entry but the last, e.g. " AND PN.PACKINGNOTE_ID IN (4, 7) ". A null or empty list
			// adds no filter, and then all qualifying packing notes of the customer are used. Each
			// element must be a Long, or the cast fails.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0)
			{
				ABSUtil.concatenateStringsToStringBuilder(sb,
				                                          new String[] {" AND PN.PACKINGNOTE_ID IN ("});

				for (int i = 0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb,
					                                          new String[] {(((Long) arDeliveryNoteIDs.get(i)).longValue()) +
					                                                                        (i == arDeliveryNoteIDs.size() - 1 ?
								                                                                        "" :
								                                                                         ", ")});

				ABSUtil.concatenateStringsToStringBuilder(sb, new String[] {") "});
			}

			sqlIn = sb.toString();
			// Lines of partially invoiceable work orders (ALLOWPARTIALINVOICING = 'Y') are
			// selected here: every uninvoiced sales history row on a packing note with the given
			// status. Column order must match the idx reads below; column 16 is
			// WO.BUSINESSUNIT_ID.
			String sqlStatement = "SELECT WOL.WORKORDERLINE_ID," + "\n" + 
			                             "               WOL.PRODUCT_LINK_ID," +
			                             "\n" +
			             "               WOL.SIZEDEFINITION_LINK_ID," + "\n" +
			             "               WOL.FINISHINGMETHOD_ID," + "\n" +
			             "               WOL.DISCOUNTPERCENTAGE," + "\n" +
			             "               WOL.SALESPRICE," + "\n" +
			                             "               WO.WORKORDER_ID," +
			                             "\n" +
			             "               WO.COMPLETIONDATE," + "\n" +
			             "               WO.ORIGIN," + "\n" +
			             "               WO.DISTRIBUTIONPOINT_LINK_ID," + "\n" +
			             "               (SELECT DP.COSTCENTER_ID" + "\n" +
			             "                  FROM DISTRIBUTIONPOINT DP" + "\n" +
			             "                 WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID)," +
			             "\n" +
			                             "               WO.WORKORDERNUMBER," +
			                             "\n" +
			             "               WO.BUSINESSUNIT_ID," + "\n" +
			             "               WO.DISCOUNTPERCENTAGE," + "\n" +
			             "               WO.DELIVERYTERM_ID," + "\n" +
			             "               WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " +
			                             "               GSH.GARMENTSALESHISTORY_ID," +
			                             "\n" +
			                             "               GSH.QUANTITY" + "\n" +
			                             "          FROM GARMENTSALESHISTORY GSH," +
			                             "\n" +
			                             "               WORKORDER           WO," +
			                             "\n" +
			                             "               PACKINGNOTELINE     PNL," +
			                             "\n" +
			                             "               PACKINGNOTE         PN," +
			                             "\n" +
			                             "               WORKORDERLINE       WOL" +
			                             "\n" +
			                             "         WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID" + "\n" +
			                             "           AND WO.WORKORDER_ID = WOL.WORKORDER_ID" + "\n" +
			                             "           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID" + "\n" +
			                             "           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID" + "\n" +
			                             "           AND PN.STATUS_ID = ? " + "\n" +
			                             "           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0" +
			                             "\n" +
			                             "           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0" +
			                             "\n" +
			        "           AND WO.CUSTOMER_LINK_ID = ? " + "\n" +
			            (invoiceBU != null ?
							"           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR" +
			             "\n" + "               WO.INTERNALPROCESSINGBU_ID = ?) " +
			             "\n" :
							"") + "           AND WO.ALLOWPARTIALINVOICING = \'Y\'" + "\n" +
			                             sqlIn +
			                             "         ORDER BY 1, 16" + "\n" +
			                             "           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

			// The number of parameters depends on invoiceBU. The order is: packing note status,
			// customer, then three times the business unit only when invoiceBU is given. The SQL
			// must keep the same order.
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setLong(index++,
			             AppServer.getInstance()
			                      .getStatusID("PN", "30", getSession().getLocale()));
			stmt.setLong(index++, customer.getID());

			if (invoiceBU != null)
			{
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			} 
			
				// The FOR UPDATE clause locks the selected sales history rows until the current
				// transaction ends, so other invoicing runs over the same rows wait.
				rs = stmt.executeQuery();

				int billedQty = 0;
				long prevWolID = -1;
				WorkOrderLine wol = null;

				while (rs.next())
				{
					int idx = 1;
					long wolID = rs.getLong(idx++);

					// Rows arrive ordered by WORKORDERLINE_ID first, so all sales history rows of
					// one line are consecutive. A new WorkOrderLine is made only when the ID
					// changes; the following rows add to the same object.
					if (wolID != prevWolID)
						wol = new WorkOrderLine(wolID);

					wol.setProduct(new Product(rs.getLong(idx++)));
					wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
					wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
					wol.setDiscount(rs.getDouble(idx++));
					wol.setSalesPrice(rs.getDouble(idx++));
					wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
					wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));

					int origin = rs.getInt(idx++);

					wol.getWorkOrder().setOrigin(origin);
					wol.getWorkOrder()
					   .setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
					wol.getWorkOrder()
					   .getDistributionPoint()
					   .setCostCenter(new CostCenter(rs.getLong(idx++)));

					wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
					// Customer and invoice business unit are taken from the arguments, not from
					// the row. invoiceBU may be null here.
					wol.getWorkOrder().setCustomer(customer);
					wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
					wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
					wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
					wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));

					double weight = rs.getDouble(idx++);

					// wasNull must be checked right after the getDouble for the same column,
					// because getDouble returns 0 for SQL NULL. -999.0 marks a missing theoretical
					// weight, so a real 0 stays distinct.
					if (!rs.wasNull())
						wol.getWorkOrder().setTheoreticalWeight(weight);
					else
						wol.getWorkOrder().setTheoreticalWeight(-999.0);

					double transportCost = rs.getDouble(idx++);

					// -999.0 marks a missing transport cost, the same way as the weight.
					if (!rs.wasNull())
						wol.getWorkOrder().setTransportCosts(transportCost);
					else
						wol.getWorkOrder().setTransportCosts(-999.0);

					long gshID = rs.getLong(idx++);

					wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));

					int gshQty = rs.getInt(idx++);

					// Quantities of consecutive rows for one line are summed. Example: three rows
					// for line 42 with quantities 5, 3 and 2 leave billedQty at 10 on the shared
					// object. Any reordering of the SQL that splits a line's rows would reset the
					// sum.
					if (prevWolID == wolID)
						billedQty += gshQty;
					else
						billedQty = gshQty;

					// Origin 6 puts the summed quantity in QuantityFilled; every other origin puts
					// it in QuantityReturned.
					if (origin == 6)
						wol.setQuantityFilled(billedQty);
					else
						wol.setQuantityReturned(billedQty);

					// Emblems are cleared on every row. They are loaded only by the emblem query
					// when loadWOLE is true.
					wol.setAllEmblems(null);
					prevWolID = wolID;

					// The same object is seen once per sales history row, so contains() keeps it
					// from being added more than once. Equality is decided by WorkOrderLine, so a
					// matching line from the second query may also not be added.
					if (!arWol.contains(wol))
						arWol.add(wol);
				} 
				
			// The first statement is closed before stmt and rs are reassigned, since the finally
			// block closes only the last pair.
			rs.close();
			stmt.close();

			String sqlIn1 = "";
			StringBuilder sb1 = new StringBuilder(sqlIn1);

			// This builds the same ID list as above, but filters on PNL because the second query
			// does not join PACKINGNOTE in its FROM clause.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0)
			{
				ABSUtil.concatenateStringsToStringBuilder(sb1,
				                                          new String[] {" AND PNL.PACKINGNOTE_ID IN ("});

				for (int i = 0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb1,
					                                          new String[] {(((Long) arDeliveryNoteIDs.get(i)).longValue()) +
					                                                                        (i == arDeliveryNoteIDs.size() - 1 ?
								                                                                        "" :
								                                                                         ", ")});

				ABSUtil.concatenateStringsToStringBuilder(sb1, new String[] {") "});
			}

			sqlIn1 = sb1.toString();
			// Work orders that do not allow partial invoicing are loaded here, and only when the
			// order itself is uninvoiced and has the given status. NOT EXISTS keeps a line only if
			// its packing note has that packing note status, so an order is billed as a whole.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, " +
			"\n" +
			                             "                     WOL.PRODUCT_LINK_ID, " +
			                             "\n" +
			             "                     WOL.SIZEDEFINITION_LINK_ID, " +
			             "\n" +
			             "                     WOL.FINISHINGMETHOD_ID, " +
			             "\n" +
			             "                     WOL.DISCOUNTPERCENTAGE, " +
			             "\n" +
			             "                     WOL.SALESPRICE, " + "\n" +
			             "                     WO.WORKORDER_ID, " + "\n" +
			             "                     WO.COMPLETIONDATE, " + "\n" +
			             "                     WO.ORIGIN, " + "\n" +
			             "                     WO.DISTRIBUTIONPOINT_LINK_ID, " +
			             "\n" +
			             "                     (SELECT DP.COSTCENTER_ID " +
			             "\n" +
			             "                        FROM DISTRIBUTIONPOINT DP " +
			             "\n" +
			             "                       WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID), " +
			             "\n" +
			             "                     WO.WORKORDERNUMBER, " + "\n" +
			             "                     WO.BUSINESSUNIT_ID, " + "\n" +
			             "                     WO.DISCOUNTPERCENTAGE, " +
			             "\n" +
			             "                     WO.DELIVERYTERM_ID," + "\n" +
			                             "                     WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " +
			                             "                     GSH.GARMENTSALESHISTORY_ID, " +
			                             "\n" +
			                             "                     GSH.QUANTITY " + "\n" +
			                             "                FROM GARMENTSALESHISTORY GSH, " +
			                             "\n" +
			                             "                     WORKORDER           WO, " +
			                             "\n" +
			                             "                     PACKINGNOTELINE     PNL, " +
			                             "\n" +
			                             "                     WORKORDERLINE       WOL " +
			                             "\n" +
			                             "               WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID " +
			                             "\n" +
			                             "                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
			                             "\n" +
			                             "                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID " +
			                             "\n" +
			                             "                 AND NOT EXISTS " +
			                             "\n" +
			                             "               (SELECT PN.PACKINGNOTE_ID " +
			                             "\n" +
			             "                        FROM PACKINGNOTE PN " +
			             "\n" +
			                             "                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID " +
			                             "\n" +
			                             "                         AND PN.STATUS_ID <> ?) " +
			                             "\n" +
			                             "                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 " +
			                             "\n" +
			                             "                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 " +
			                             "\n" +
			                             "                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 " +
			                             "\n" +
			        "                 AND WO.CUSTOMER_LINK_ID = ?  " +
			            "\n" +
			            (invoiceBU != null ?
							"                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR " +
			             "\n" + "                     WO.INTERNALPROCESSINGBU_ID = ?) " +
			             "\n" :
							"") +
			                             "                 AND WO.STATUS_ID = ?  " +
			                             "\n" +
			                             "                 AND WO.ALLOWPARTIALINVOICING = \'N\' " +
			                             "\n" +
			                             sqlIn1 +
			                             "               ORDER BY 1, 16 " +
			                             "\n" +
			                             "                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
			stmt = con.prepareStatement(sqlStatement);

			int index1 = 1;

			stmt.setLong(index1++,
			             AppServer.getInstance()
			                      .getStatusID("PN", "30", getSession().getLocale()));
			stmt.setLong(index1++, customer.getID());

			if (invoiceBU != null)
			{
				stmt.setLong(index1++, invoiceBU.getID());
				stmt.setLong(index1++, invoiceBU.getID());
				stmt.setLong(index1++, invoiceBU.getID());
			}

			// The work order status is the last placeholder, after the optional business unit
			// ones, so it has to be bound last.
			stmt.setLong(index1++,
			             AppServer.getInstance()
			                      .getStatusID("WO", "30", getSession().getLocale()));
			rs = stmt.executeQuery();

			int billedQty1 = 0;
			long prevWolID1 = -1;
			WorkOrderLine wol1 = null;

			while (rs.next())
			{
				int idx = 1;
				long wolID = rs.getLong(idx++);

				if (wolID != prevWolID1)
					wol1 = new WorkOrderLine(wolID);

				wol1.setProduct(new Product(rs.getLong(idx++)));
				wol1.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				wol1.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				wol1.setDiscount(rs.getDouble(idx++));
				wol1.setSalesPrice(rs.getDouble(idx++));
				wol1.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
				wol1.getWorkOrder().setCompletionDate(rs.getDate(idx++));

				int origin = rs.getInt(idx++);

				wol1.getWorkOrder().setOrigin(origin);
				wol1.getWorkOrder()
				    .setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				wol1.getWorkOrder()
				    .getDistributionPoint()
				    .setCostCenter(new CostCenter(rs.getLong(idx++)));

				wol1.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
				wol1.getWorkOrder().setCustomer(customer);
				wol1.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
				wol1.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				wol1.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
				wol1.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));

				double weight = rs.getDouble(idx++);

				if (!rs.wasNull())
					wol1.getWorkOrder().setTheoreticalWeight(weight);
				else
					wol1.getWorkOrder().setTheoreticalWeight(-999.0);

				double transportCost = rs.getDouble(idx++);

				if (!rs.wasNull())
					wol1.getWorkOrder().setTransportCosts(transportCost);
				else
					wol1.getWorkOrder().setTransportCosts(-999.0);

				long gshID = rs.getLong(idx++);

				wol1.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));

				int gshQty = rs.getInt(idx++);

				if (prevWolID1 == wolID)
					billedQty1 += gshQty;
				else
					billedQty1 = gshQty;

				if (origin == 6)
					wol1.setQuantityFilled(billedQty1);
				else
					wol1.setQuantityReturned(billedQty1);

				wol1.setAllEmblems(null);
				prevWolID1 = wolID;

				if (!arWol.contains(wol1))
					arWol.add(wol1);
			}

			// With loadWOLE set, the collected lines are handed to the emblem loader along with
			// the same filters, and its result is returned instead of arWol.
			if (loadWOLE == false)
				return arWol;
			else
				return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(invoiceBU,
				                                                         customer,
				                                                         arDeliveryNoteIDs,
				                                                         arWol);
		}
		catch (Exception e)
		{
			// Any exception, including one while building the SQL, is passed to the handler. If
			// the handler returns, the method ends with null rather than a partial list.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}


	/**
	 * This method will return a list of workorderlines with some basic WOL data i.e. without product size/qty
	 * data. Together with the workorderline, all emblems with a history still attached to this work order and 
	 * link to the specified packing note will be returned.
	 * @param invoiceBU invoicing business unit
	 * @param customer customer of the work orders
	 * @param arDeliveryNoteIDs arraylist of packing note IDs
	 * @param arWorkOrderLines arraylist of workorderlines with basic data, must be extended here
	 * @return arraylist of workorderlines with corresponding emblems
	 */
	public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList arDeliveryNoteIDs, ArrayList arWorkOrderLines)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement;
			int index;
			int idx;
			//
			// allowPartialInvoicing=true
			//
			String sqlIn = "";
			StringBuilder sb = new StringBuilder(sqlIn);					
			// With a null or empty list no packing-note filter is added, and every matching note
			// for the customer is included. IDs are written as numeric literals, so 7 and 9 give "
			// AND PN.PACKINGNOTE_ID IN (7, 9) ".
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
				ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{" AND PN.PACKINGNOTE_ID IN ("});
				for (int i=0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{""+((Long)arDeliveryNoteIDs.get(i)).longValue()+(i==arDeliveryNoteIDs.size()-1?"":", ")});
				ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{") "});
			}				
			sqlIn = sb.toString();
			// This query takes only work orders that allow partial invoicing. FOR UPDATE locks the
			// selected sales-history rows in the current transaction until it ends.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
				"               WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
				"               WOLE.PRODUCT_ID, \n" + 
				"               WOLE.SIZEDEFINITION_ID, \n" + 
				"               WOLE.SALESPRICE,  \n" + 
				"               GSH.GARMENTSALESHISTORY_ID,  \n" + 
				"               GSH.QUANTITY \n" + 
				"          FROM WORKORDERLINEEMBLEM WOLE, \n" + 
				"               GARMENTSALESHISTORY GSH, \n" + 
				"               WORKORDER           WO, \n" + 
				"               PACKINGNOTELINE     PNL, \n" + 
				"               PACKINGNOTE         PN, \n" + 
				"               WORKORDERLINE       WOL \n" + 
				"         WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
				"           AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n" + 
				"           AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + 
				"           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n" +
				"           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID  \n" +
				"           AND PN.STATUS_ID = ?  \n" + 
				"           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
				"           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
				"           AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n" + 
				"           AND WO.CUSTOMER_LINK_ID = ?  \n" +
				(invoiceBU!=null?"           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? ) \n":"") +
				"           AND WO.ALLOWPARTIALINVOICING = 'Y' \n" +
				sqlIn +
				"         ORDER BY 1, 2 \n" +  
				"           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID"; 				
			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			// Binds must follow the placeholder order: packing-note status, then customer, then
			// the same business unit three times, but only when invoiceBU is not null.
			stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
			stmt.setLong(index++, customer.getID());
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}
			rs = stmt.executeQuery();
			long prevWolID = -1;
			long prevWolEmbID = -1;
			WorkOrderLine wol = null;
			int billedQty=0;
			while (rs.next()) {
				idx = 1;
				long wolID = rs.getLong(idx++);
				// A new line object is made only when the line ID changes, so rows for one line
				// reuse the same object. This relies on the ORDER BY 1, 2 in the query.
				if (wolID != prevWolID)
					wol = new WorkOrderLine(wolID); 
				WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
				long woleID = wole.getID();
				long id = rs.getLong(idx++);
				if (!rs.wasNull()) 
					wole.setProduct(new Product(id));
				else
					wole.setProduct(null);
				id = rs.getLong(idx++);
				if (!rs.wasNull()) 
					wole.setSizeDefinition(new SizeDefinition(id));
				else
					wole.setSizeDefinition(null);
				wole.setSalesPrice(rs.getDouble(idx++));
				long gshID = rs.getLong(idx++);
				wole.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));				
				int gshQty = rs.getInt(idx++);
				// Quantities add up only while consecutive rows share the same line and emblem,
				// which holds because the query sorts by columns 1 and 2. For example, two history
				// rows of 3 and 5 for one emblem give a qtyIssued of 3 and then 8. A new emblem
				// resets the sum to its own first quantity.
				if ( (prevWolID == wolID) && (prevWolEmbID == woleID) )
					billedQty += gshQty;
				else
					billedQty = gshQty;
				wole.setQtyIssued(billedQty);
				// this set wole.qtyIssued in complete workorderlineemblems obect
				if (arWorkOrderLines.contains(wol)) {
					if (((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().contains(wole)) {
						ArrayList allEmblems = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems();
						Iterator it = allEmblems.iterator();
						while(it.hasNext()) {
							WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
							if (emb.getID() == wole.getID()) {
								// History IDs already on the emblem in the list are appended to
								// the new emblem object. That object then takes the old one's
								// place, so IDs gathered over earlier rows and over the first
								// query are carried forward.
								for (int i=0; i<emb.getGarmentSalesHistoryIDs().size(); i++) {
									wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
								}
								int pos = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().indexOf(wole);
								((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().set(pos, wole);
							}
						}
						((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).setAllEmblems(allEmblems);
					} else {
						((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().add(wole);
					}					
				}
				prevWolID = wolID;
				prevWolEmbID = woleID;
			}
			// The first result set and statement are closed here because the variables are reused
			// below. The finally block closes only the last pair.
			rs.close();
			stmt.close();
			//
			// allowPartialInvoicing=N
			//
			String sqlIn1 = "";
			StringBuilder sb1 = new StringBuilder(sqlIn1);					
			// This repeats the first filter, but on PNL instead of PN, because this query has no
			// PN table in its outer FROM.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
				ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{" AND PNL.PACKINGNOTE_ID IN ("});
				for (int i=0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{""+((Long)arDeliveryNoteIDs.get(i)).longValue()+(i==arDeliveryNoteIDs.size()-1?"":", ")});
				ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{") "});
			}				
			sqlIn1 = sb1.toString();			
			// This query takes work orders that do not allow partial invoicing. NOT EXISTS drops
			// any packing-note line whose note has a status other than the bound one, and the work
			// order must also have the given status.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
					"                     WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
					"                     WOLE.PRODUCT_ID, \n" + 
					"                     WOLE.SIZEDEFINITION_ID, \n" + 
					"                     WOLE.SALESPRICE,  \n" + 
					"                     GSH.GARMENTSALESHISTORY_ID,  \n" + 
					"                     GSH.QUANTITY \n" + 
					"                FROM GARMENTSALESHISTORY GSH, \n" + 
					"                     WORKORDER           WO, \n" + 
					"                     PACKINGNOTELINE     PNL, \n" + 
					"                     WORKORDERLINE       WOL, \n" + 
					"                     WORKORDERLINEEMBLEM WOLE \n" + 
					"               WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
					"                 AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n" + 
					"                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + 
					"                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n" + 
					"                 AND NOT EXISTS \n" +  
					"               (SELECT PN.PACKINGNOTE_ID \n" + 
					"                        FROM PACKINGNOTE PN \n" + 
					"                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n" + 
					"                         AND PN.STATUS_ID <> ?)  \n" + 
					"                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
					"                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
					"                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n" + 
					"                 AND WO.CUSTOMER_LINK_ID = ?  \n" + 
					(invoiceBU!=null?"                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?) \n":"") +
					"                 AND WO.STATUS_ID = ?  \n" + 
					"                 AND WO.ALLOWPARTIALINVOICING = 'N' \n" + 
					sqlIn1 +					
					"               ORDER BY 1, 2 \n" + 
					"                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID"; 				
				stmt = con.prepareStatement(sqlStatement);
				index = 1;
				stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
				stmt.setLong(index++, customer.getID());
				if (invoiceBU != null) {
					stmt.setLong(index++, invoiceBU.getID());
					stmt.setLong(index++, invoiceBU.getID());
					stmt.setLong(index++, invoiceBU.getID());
				}
				// The work-order status placeholder comes after the optional business-unit binds,
				// so it must be bound last.
				stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
				rs = stmt.executeQuery();
				ArrayList currentEmbs;
				WorkOrderLine wol1 = null;
				// Running state is reset so the second query does not continue sums or line
				// objects from the first.
				prevWolID = -1;
				prevWolEmbID = -1;
				billedQty=0;
				while (rs.next()) {
					idx = 1;
					long wolID = rs.getLong(idx++);
					if (wolID != prevWolID)
						wol1 = new WorkOrderLine(wolID); 
					WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
					long woleID = wole.getID();
					long id = rs.getLong(idx++);
					if (!rs.wasNull()) 
						wole.setProduct(new Product(id));
					else
						wole.setProduct(null);
					id = rs.getLong(idx++);
					if (!rs.wasNull()) 
						wole.setSizeDefinition(new SizeDefinition(id));
					else
						wole.setSizeDefinition(null);
					wole.setSalesPrice(rs.getDouble(idx++));
					long gshID = rs.getLong(idx++);
					wole.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));				
					int gshQty = rs.getInt(idx++);
					if ( (prevWolID == wolID) && (prevWolEmbID == woleID) )
						billedQty += gshQty;
					else
						billedQty = gshQty;
					wole.setQtyIssued(billedQty);
					// this set wole.qtyIssued in complete workorderlineemblems obect
					if (arWorkOrderLines.contains(wol1)) {
						if (((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().contains(wole)) {
							currentEmbs = new ArrayList();
							ArrayList allEmblems = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems();
							Iterator it = allEmblems.iterator();
							while(it.hasNext()) {
								WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
								if (emb.getID() == wole.getID()) {
									for (int i=0; i<emb.getGarmentSalesHistoryIDs().size(); i++) {
										wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
									}
									int pos = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().indexOf(wole);
									((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().set(pos, wole);
								}
							}
							((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).setAllEmblems(allEmblems);
						} else {
							((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().add(wole);
						}					
					}
					prevWolID = wolID;
					prevWolEmbID = woleID;
				}
			return arWorkOrderLines;
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * This method will check if the workorderline was ever modified or not.
	 * @param workOrderLineID
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean existsWorkOrderLineModification(long workOrderLineID)
	throws ServerArchipelException {	
		// This method returns true as soon as any modification row exists for the line.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bol = false;
		try {
			String sqlStatement;
			sqlStatement =
				"select 1 "+
				"from workorderlinemodification wom " +
				"  where wom.workorderline_id = ?";				
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();
			if (!rs.next()) { // No lines found
				return bol;
			} else { // We found workorderlines modification
				bol = true;
			}
		} catch(Exception e) {
			// On an error the method reports no modification, because bol stays false.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return bol;
	}

	/**
	 * Open work-order lines reserved against the given grade reservation are linked to a purchase
	 * request, with one row per line and then one per emblem. The method returns how many rows
	 * were inserted in total.
	 */
	@Override
	public int updateWOLPurchaseRequest(long stockReservationPerGradeID, long purchaseRequestID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtSel = null;
		PreparedStatement stmtIns = null;
		ResultSet rs = null;
		int idx;
		int linesInserted = 0;
		try {
			long statusIDPOCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			long statusIDPOCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			long statusIDWONew = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
			long statusIDWOInProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long statusIDWOInProgressPrio = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());
			
			// Each line qualifies when it has no purchase-order link, or a linked order has one of
			// the two bound statuses, or the linked purchase line has no open quantity left.
			// Reservation quantities are summed per line.
			String sqlStatement = "select wol.workorderline_id, sum(wolr.quantity) " +
					"  from workorder wo, workorderline wol " + 
					"  left outer join purchaseorderline pol " +
					"  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id " +
					"       on pol.purchaseorderline_id in " +
					"          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id)," + 
					"  workorderlinereservation wolr " +
					" where wo.workorder_id = wol.workorder_id " +
					"   and wol.workorderline_id = wolr.workorderline_id " +
					"   and wolr.stockreservationpergrade_id = ?" +
					"   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled " +
					"   and wo.deliverfrom = 2 " +
					"   and wo.status_id in (?, ?, ?) " + 
					"   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 " +
					"       or po.status_id in (?, ?) " +
					"       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) " +
					"       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) " +  
					"   group by wol.workorderline_id";			
			stmtSel = con.prepareStatement(sqlStatement);			
			idx = 1;
			// Bind order is the reservation ID, then three work-order statuses, then two
			// purchase-order statuses, matching the placeholders.
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);	
			rs = stmtSel.executeQuery();
			stmtIns = con.prepareStatement(INSERT_WOLPR);
			while(rs.next()) {
				// Each inserted row takes a new value from its own sequence.
				stmtIns.setLong(1, getSequenceNextVal("SEQ_WORKORDERLINEPURCHREQ")); 
				stmtIns.setLong(2, rs.getLong(1));
				stmtIns.setLong(3, purchaseRequestID);
				// The summed reserved quantity of the line is stored as an int.
				stmtIns.setInt(4, rs.getInt(2));
				stmtIns.setInt(5, 0);
				stmtIns.setLong(6, getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
			// These are closed before the variables are reused for the emblem query, so the
			// finally block closes only the second pair.
			DbUtils.close(rs);
			if (stmtSel != null)
				stmtSel.close();
			if (stmtIns != null)
				stmtIns.close();
			// The same rules as the line query apply here, but quantities are summed per emblem
			// from the emblem reservations.
			sqlStatement = "select wole.workorderlineemblem_id, sum(woler.quantity) " +
					"  from workorder wo, workorderline wol " + 
					"  left outer join purchaseorderline pol " +
					"  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id " +
					"       on pol.purchaseorderline_id in " +
					"          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id)," + 
					"  workorderlineemblemreservation woler, workorderlineemblem wole " +
					" where wo.workorder_id = wol.workorder_id " +
					"   and wol.workorderline_id = wole.workorderline_id " +
					"   and wole.workorderlineemblem_id = woler.workorderlineemblem_id " +
					"   and woler.stockreservationpergrade_id = ? " +
					"   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled " +
					"   and wo.deliverfrom = 2 " +
					"   and wo.status_id in (?, ?, ?) " + 
					"   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 " +
					"       or po.status_id in (?, ?) " +
					"       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) " +
					"       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) " +  
					"   group by wole.workorderlineemblem_id";			
			stmtSel = con.prepareStatement(sqlStatement);			
			idx = 1;
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);	
			rs = stmtSel.executeQuery();
			stmtIns = con.prepareStatement(INSERT_WOLEPR);
			while(rs.next()) {
				// Emblem rows use a separate sequence from line rows.
				stmtIns.setLong(1, getSequenceNextVal("SEQ_WORKORDERLINEEMBPURCHREQ")); 
				stmtIns.setLong(2, rs.getLong(1));
				stmtIns.setLong(3, purchaseRequestID);
				stmtIns.setInt(4, rs.getInt(2));
				stmtIns.setInt(5, 0);
				stmtIns.setLong(6, getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtSel != null)
					stmtSel.close();
				if (stmtIns != null)
					stmtIns.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// If an error occurs partway, the count still includes rows inserted before it.
		return linesInserted;
	}	


    public void updateWOLPurchaseOrderLine(long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;

        try {
            // One timestamp is shared by both inserts so the two link tables carry the same
            // creation time.
            Timestamp today = new java.sql.Timestamp(System.currentTimeMillis());

            // Copies every work order line requirement of the purchase request onto the purchase
            // order line in one statement. All requested stock goes to qtyorderedstock and direct
            // issue is 0; a request with no linked lines inserts nothing.
            sqlStatement = "insert into workorderlinepurchordline(workorderlinepurchordline_id, workorderline_id, purchaseorderline_id, " +
                    "qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) " +
                    "  (select seq_workorderlinepurchordline.nextval, " +
                    "          wolpr.workorderline_id, " +
                    "          ?, " +
                    "          wolpr.requestedstock, " +
                    "          0, " +
                    "          ?, " +
                    "          ? " +
                    "     from workorderlinepurchreq wolpr " +
                    "    where wolpr.purchaserequest_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, purchaseOrderLineID);
            stmt.setLong(2, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(3, today);
            stmt.setLong(4, purchaseRequestID);
            stmt.executeUpdate();
            DbUtils.close(stmt);

            // Emblem requirements are copied the same way, but direct issue is stored as null
            // instead of 0.
            sqlStatement = "insert into workorderlineemblempoline(workorderlineemblempoline_id, workorderlineemblem_id, purchaseorderline_id, " +
                    "qtyorderedstock, qtyordereddirectissue, systemuser_id, timestamp) " +
                    "  (select seq_workorderlineemblempoline.nextval, " +
                    "          wolepr.workorderlineemblem_id, " +
                    "          ?, " +
                    "          wolepr.requestedstock, " +
                    "          ?, " +
                    "          ?, " +
                    "          ? " +
                    "     from workorderlineembpurchreq wolepr " +
                    "    where wolepr.purchaserequest_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, purchaseOrderLineID);
            stmt.setNull(2, Types.NUMERIC);
            stmt.setLong(3, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(4, today);
            stmt.setLong(5, purchaseRequestID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    public boolean existsUniqueWorkOrderLineForPR(long purchaseRequestID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // True as soon as any uniquely coded work order line is linked to the request; a
            // request with no such line, or a failed query, gives false.
            sqlStatement = "select count(1) " +
                    "from workorderlinepurchreq wolpr, " +
                    "workorderline wol " +
                    "where wolpr.workorderline_id = wol.workorderline_id " +
                    "and wol.codeuniquely = 'Y' " +
                    "and wolpr.purchaserequest_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, purchaseRequestID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                int i = rs.getInt(1);
                if (i > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    public int getDifferenceToPickForWorkOrderLine(long workOrderLineID, int stockType, long qgId, long srpgId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        int toBePicked = 0;

        try {
            // Remaining quantity to pick is the view quantity minus what open pick lists still
            // expect to issue. For example, 100 ordered with one open line of 30 to pick, 10
            // issued and 5 cancelled gives 100 - 15 = 85. The result can be negative if pick lists
            // ask for more than the view quantity.
            sqlStatement = "select t.QUANTITY - " +
                    "       (select nvl(sum(plo.qtytopick - plo.qtyissued - plo.qtycancelled - plo.qtycancelledpl), 0) " +
                    "          from picklist pl, picklistline pll, picklistlineorigin plo " +
                    "         where pll.picklist_id = pl.picklist_id " +
                    "           and plo.picklistline_id = pll.picklistline_id " +
                    "           and plo.baselinetype = t.origin " +
                    "           and plo.baselinetable = ? " +
                    "           and plo.baselinetable_link_id = t.workorderline_id " +
                    "           and pl.status_id in (select s.status_id from status s where s.statustype = ? and s.code not in (?, ?)) " +
                    "           and pll.stocktype = t.STOCKTYPE " +
                    "           and pll.stockreservationpergrade_id = t.STOCKRESERVATIONPERGRADE_ID) " +
                    "  from v_createpicklist t " +
                    " where t.workorderline_id = ? " +
                    " and t.STOCKTYPE = ? "
                    + " and t.QUALITYGRADE_ID = ? "
                    + " and t.STOCKRESERVATIONPERGRADE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, "WORKORDERLINE");
            stmt.setString(index++, "PL");
            // Pick lists whose status code is 40 or 60 under the PL status type are left out of
            // the outstanding sum; every other pick list status counts.
            stmt.setString(index++, "40");
            stmt.setString(index++, "60");
            stmt.setLong(index++, workOrderLineID);
            stmt.setInt(index++, stockType);
            stmt.setLong(index++, qgId);
            stmt.setLong(index++, srpgId);

            rs = stmt.executeQuery();
            if (rs.next()) {
                // With no matching view row the method returns 0, the same as a fully picked line.
                toBePicked = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return toBePicked;
    }

    public ArrayList<Long> getWorkOrderLineIDs(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<Long> result = null;

        try {
            // "0 = 0" lets each criteria clause be appended with a leading AND whether or not it
            // is the first.
            sqlStatement = "SELECT WORKORDERLINE_ID\n" +
                    "  FROM WORKORDERLINE A\n" +
                    " WHERE 0 = 0 ";

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // Bind variables are set only when a where clause was built, keeping placeholders and
            // bindings in step.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            result = new ArrayList<Long>();
            while (rs.next()) {
                result.add(rs.getLong(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Stays null if the query fails, but is an empty list when no rows match.
        return result;
    }

    private void updateWorkOrderLineExecutedBy(long workOrderlineID) throws ServerArchipelException {
        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            int execBy = 1;//giving 1 as default

            String sqlExec =
                    "(select nvl(max(m.executedby), 1) " +
                            "   from workorderlinemodification wolm, modification m " +
                            "   where  wolm.workorderline_id =   " + workOrderlineID +
                            "   and m.modification_id = wolm.modification_id) " +

                            " union ( " +
                            " select decode ( ps.executedby, 0 , greatest (sd.executedby, 1), " +
                            " ps.executedby ) " +

                            " from workorderline wol, productsize ps, sizedefinition sd " +
                            " where wol.product_link_id=ps.product_id " +
                            " and ps.sizedefinition_id=wol.sizedefinition_link_id " +
                            "  and ps.sizedefinition_id=sd.sizedefinition_id " +
                            " and wol.workorderline_id =   " + workOrderlineID +
                            " ) order by 1 desc ";


            // A null or non-numeric result falls back to 1, so executedby is never written as null
            // by this method.
            execBy = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlExec), 1);

            sqlStatement = " update workorderline wolupd " +
                    "   set wolupd.executedby = ? " +
                    " where wolupd.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, execBy);
            stmt.setLong(2, workOrderlineID);

            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    public boolean linkedToPurchReqOrPurchOrder(long woID, long wolID, boolean checkPRLink, boolean checkPOLink, boolean checkBoth) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The first pass checks the direct link columns on workorderline; nvl maps missing
            // links to 0 so max is 0 only when no line is linked. A negative woID or wolID drops
            // that filter, so passing both negative checks every work order line.
            sqlStatement = "select max(nvl(wol.purchaseorderline_id, 0)), " +
                    " max(nvl(wol.purchaserequest_id, 0)) " +
                    " from workorderline wol, workorder wo " +
                    " where wo.workorder_id = wol.workorder_id "
                    + (woID >= 0L ? " and wo.workorder_id = ? " : "")
                    + (wolID >= 0L ? " and wol.workorderline_id = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            // Bind positions follow the filters that were actually appended, so the index only
            // advances for non-negative IDs.
            int i = 1;
            if (woID >= 0L) {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0L) {
                stmt.setLong(i++, wolID);
            }
            rs = stmt.executeQuery();

            if (rs.next()) {
                // With checkBoth set, both a purchase order link and a purchase request link are
                // needed, and the other two flags are ignored.
                if (checkBoth) {
                    if (rs.getLong(1) != 0 && rs.getLong(2) != 0) {
                        return true;
                    }
                } else if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0)) {
                    return true;
                }
            }

            // Closed by hand here because stmt and rs are reused; only the last pair is closed in
            // finally.
            rs.close();
            stmt.close();

            // The second pass checks the link tables, one row per work order line. Only the first
            // row returned is evaluated, so with several lines the answer depends on row order.
            sqlStatement = "select (select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), " +
                    " (select count(1) from workorderlinepurchreq wolpr where wolpr.workorderline_id = wol.workorderline_id) " +
                    " from workorderline wol, workorder wo " +
                    " where wo.workorder_id = wol.workorder_id "
                    + (woID >= 0L ? " and wo.workorder_id = ? " : "")
                    + (wolID >= 0L ? " and wol.workorderline_id = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            i = 1;
            if (woID >= 0L) {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0L) {
                stmt.setLong(i++, wolID);
            }
            rs = stmt.executeQuery();

            if (rs.next()) {
                if (checkBoth) {
                    if (rs.getLong(1) != 0 && rs.getLong(2) != 0) {
                        return true;
                    }
                } else if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    public WorkOrderLine getWOLForCancelPO(long workOrderID, long productID, long sizeDefinitionID, boolean codeUniquely, long qualityGradeID) throws ServerArchipelException {


        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        WorkOrderLine wol = null;

        try {
            // Only a line whose reason code equals the work order's reason code qualifies, which
            // leaves out lines created with another reason code. Only the first matching row is
            // returned, and null means none was found.
            sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, WOL.QUANTITYORDERED, WOL.QUANTITYFILLED, WOL.QUANTITYCANCELLED " +
                    " FROM WORKORDERLINE WOL, WORKORDER WO " +
                    " WHERE " +
                    " WOL.WORKORDER_ID = ? " +
                    " AND WOL.PRODUCT_LINK_ID = ? " +
                    " AND WOL.SIZEDEFINITION_LINK_ID = ? " +
                    " AND WOL.REASONCODE_ID = WO.REASONCODE_ID " +
                    " AND WOL.WORKORDER_ID=WO.WORKORDER_ID " +
                    " AND WOL.CODEUNIQUELY =? " +
                    " AND WOL.REQUESTEDGRADE_ID = ?\t";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            // The flag is stored as 'Y' or 'N' in CODEUNIQUELY.
            stmt.setString(idx++, codeUniquely ? "Y" : "N");
            stmt.setLong(idx++, qualityGradeID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                wol = new WorkOrderLine();
                int index = 1;
                wol.setID(rs.getLong(index++));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                wol.setQuantityOrdered(rs.getInt(index++));
                wol.setQuantityFilled(rs.getInt(index++));
                wol.setQuantityCancelled(rs.getInt(index++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return wol;
    }

    public long getProcessingBusinessUnitForWOL(long workOrderLineID) throws ServerArchipelException {


        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long buID = -1L;

        try {
            // The internal processing business unit wins when set; otherwise the process business
            // unit of the customer activity for the product's group is used. -1 means no customer
            // activity matched.
            sqlStatement = " SELECT NVL(CA.INTERNALPROCESSINGBU_ID, CA.PROCESSBUSINESSUNIT_ID) " +
                    " FROM WORKORDERLINE WOL, WORKORDER WO, CUSTOMER C, PRODUCT P, " +
                    "      PRODUCTGROUP PG, ACTIVITY A, CUSTOMERACTIVITIES CA " +
                    " WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID " +
                    " AND WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
                    " AND C.CUSTOMER_ID = CA.CUSTOMER_ID " +
                    " AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID " +
                    " AND P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID " +
                    " AND PG.ACTIVITY_ID = A.ACTIVITY_ID " +
                    " AND A.ACTIVITY_ID = CA.ACTIVITY_ID " +
                    " AND WOL.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                buID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return buID;
    }

    /**
     * Prewash comes from the customer's product list when a customer is given and the
     * PREWASHFORGARMENTS setting is non-zero or used as default. Without a customer list entry,
     * the product's ALLOWPREWASH is used, or 0 if that is missing. With a customer but the setting
     * off and not default, the result is always 0.
     */
    public int calculateWOLPrewash(long woOrigin, Date wolExpectedDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
        int wolPrewash = 0;
        int productPrewash = 0;

        int prewashForGarments = AppServer.getIntSettingValue("PREWASHFORGARMENTS");
        boolean isPrewashForGarmentsDefault = AppServer.getInstance().isSettingUsedAsDefault(getSession().getCurrentBusinessUnit().getPlant(), "PREWASHFORGARMENTS");
        ProductListPerCustomer plpc = null;

        if (customerID > 0L) {
            if (prewashForGarments != 0 || isPrewashForGarmentsDefault) {
                try {
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(wolExpectedDate, customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true);

                    if (plpc != null) {
                        wolPrewash = plpc.getAllowPreWash();
                    } else {
                        productPrewash =
                                ABSUtil.toInt(HelperService.getObjectByCode("PRODUCT", "ALLOWPREWASH", 1, new String[]{"PRODUCT_ID"}, new Long[]{productID}), 0);

                        wolPrewash = productPrewash;
                    }
                } catch (ServerArchipelException e) {
                    // A lookup failure is only logged, and the method then returns whatever
                    // prewash value had been reached, normally 0.
                    ExceptionHandler.handleWithLogOnly(e, "");
                }
            }
        } else {
            productPrewash =
                    ABSUtil.toInt(HelperService.getObjectByCode("PRODUCT", "ALLOWPREWASH", 1, new String[]{"PRODUCT_ID"}, new Long[]{productID}), 0);

            wolPrewash = productPrewash;
        }

        return wolPrewash;
    }

    public long getBackOrderQtyForWOL(long wolID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        long backOrderQty = 0;

        try {
            // SUM over no rows is null, which getLong reads as 0, so a line without back orders
            // reports 0.
            sqlStatement = "SELECT SUM(bo.quantity) FROM backorderwol bo WHERE bo.workorderline_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wolID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                backOrderQty = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return backOrderQty;
    }

    public boolean isWOLLinkedToPurchaseRequisition(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        String sqlStatement;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean linked = false;

        try {
            // Counts back orders of the line that went through an execution row and then a
            // requisition row; a back order without both is not treated as linked.
            sqlStatement = " SELECT COUNT(1) \n" +
                    "  FROM BACKORDERWOL            BO, \n" +
                    "       BACKORDEREXECUTIONWOL   BOE, \n" +
                    "       BACKORDERREQUISITIONWOL BOR \n" +
                    " WHERE BO.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID \n" +
                    "   AND BOE.BACKORDEREXECUTIONWOL_ID = BOR.BACKORDEREXECUTIONWOL_ID \n" +
                    "   AND BO.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                if (rs.getInt(1) > 0) {
                    linked = true;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return linked;
    }

    public WorkOrderLine createWOLReplenishmentForPurchaseRequisition(PurchaseRequisition pr, WorkOrder wo, int qtyAdjustment, long replenishmentFinMethodID) throws ServerArchipelException {
        WorkOrderLine wol = null;

        try {

            // The new line takes product, size and grade from the requisition, and its reason code
            // from the work order, with the quantity given as the adjustment.
            wol = new WorkOrderLine();
            wol.setProduct(pr.getProduct());
            wol.setSizeDefinition(pr.getSizeDefinition());
            wol.setRequestedGrade(pr.getRequestedGrade());
            wol.setFinishingMethod(new FinishingMethod(replenishmentFinMethodID));
            wol.setQuantityOrdered(qtyAdjustment);
            wol.setReasonCode(wo.getReasonCode());
            wol.setWorkOrder(wo);
            // The sequence is the current maximum for the work order plus one. Two concurrent
            // creations inside the same work order could read the same maximum.
            int replenishmentSeq = getMaxReplenishmentSeq(wol.getWorkOrder().getID());
            wol.setReplenishmentSequenceNumber(replenishmentSeq + 1);

            // The generated ID is set back on the object; on failure the returned line has no
            // stored ID.
            wol.setID(this.create(wol));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        return wol;
    }

    public WorkOrderLine createWOLForReplenishment(WorkOrderLine wol) throws ServerArchipelException {
        try {

            // The caller's line is changed in place: grade, finishing method, reason code and
            // sequence are overwritten with the replenishment defaults before it is stored.
            long reasonCodeID = pdReasonCode.getReasonCodeIDForStockReplenishment();
            long replenishmentFinMethodID = pdFinishingMethod.getFinishingMethodIDForStockReplenishment();
            // The high priority quality grade is used as the requested grade for every
            // replenishment line.
            QualityGrade gradeNew = pdQualityGrade.getQualityGradeForHighPriority(true, false);

            int replenishmentSeq = getMaxReplenishmentSeq(wol.getWorkOrder().getID());

            wol.setRequestedGrade(gradeNew);
            wol.setFinishingMethod(new FinishingMethod(replenishmentFinMethodID));
            wol.setReplenishmentSequenceNumber(replenishmentSeq + 1);
            wol.setReasonCode(new ReasonCode(reasonCodeID));

            wol.setID(this.create(wol));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        return wol;
    }


    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#getMaxReplenishmentSeq(long)
     */
    @Override
    public int getMaxReplenishmentSeq(long workOrderID) throws ServerArchipelException {
        // MAX over no matching rows still returns one row holding NULL, and getInt reads that NULL
        // as 0. A work order without lines therefore yields 0, not an empty result.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement
            = " SELECT MAX(A.REPLENISHMENTSEQUENCENUMBER) "
            + " FROM WORKORDERLINE A "
            + " WHERE A.WORKORDER_ID = ? ";

        int replSeq = 0;

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                replSeq = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return replSeq;
    }

    /**
     * Returns the highest POL sequence among lines sharing this line's work order, product, size,
     * requested grade, reason code and code-uniquely flag. It returns 0 when no such line exists,
     * because the MAX of no rows is NULL and getInt reads that as 0.
     */
    public int getMaxPolSeq(WorkOrderLine wol) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement
                = " SELECT MAX(WOL.POLSEQUENCENUMBER)\r\n"
                + "  FROM WORKORDERLINE WOL\r\n"
                + " WHERE WOL.WORKORDER_ID = ?\r\n"
                + "   AND WOL.PRODUCT_LINK_ID = ?\r\n"
                + "   AND WOL.SIZEDEFINITION_LINK_ID = ?\r\n"
                + "   AND WOL.REQUESTEDGRADE_ID = ?\r\n"
                + "   AND WOL.REASONCODE_ID = ?\r\n"
                + "   AND WOL.CODEUNIQUELY = ? ";

        int replSeq = 0;

        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Product, size definition, requested grade and reason code must all be set on the
            // line, since their IDs are read here to fill the parameters.
            stmt.setLong(index++, wol.getWorkOrder().getID());
            stmt.setLong(index++, wol.getProduct().getID());
            stmt.setLong(index++, wol.getSizeDefinition().getID());
            stmt.setLong(index++, wol.getRequestedGrade().getID());
            stmt.setLong(index++, wol.getReasonCode().getID());
            // The flag is stored as "Y"/"N", so the boolean is mapped to the same letters to
            // match.
            stmt.setString(index++, wol.isCodeUniquely() ? "Y" : "N");
            rs = stmt.executeQuery();
            if (rs.next()) {
                replSeq = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return replSeq;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#loadWOLForReplenishment(long, long, long)
     */
    @Override
    public WorkOrderLine loadWOLForReplenishment(long workOrderID, long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoad = null;
        ResultSet rs = null;
        WorkOrderLine workorderline = null;
        // Lines already tied to a backorder requisition or a backorder purchase order through
        // their backorder execution are excluded. The descending sort puts the line with the
        // highest replenishment sequence first.
        String sqlStatement
            = "SELECT A.WORKORDERLINE_ID, A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.REQUESTEDGRADE_ID, "
            + " A.QUANTITYORDERED, A.QUANTITYFILLED, A.QUANTITYCANCELLED, A.REPLENISHMENTSEQUENCENUMBER, "
            + " A.SYSTEMUSER_ID, A.TIMESTAMP "
            + " FROM WORKORDERLINE A "
            + " WHERE NOT EXISTS\n"
            + " (SELECT 1\n"
            + "          FROM BACKORDERREQUISITIONWOL BR,\n"
            + "               BACKORDEREXECUTIONWOL   BOE,\n"
            + "               BACKORDERWOL            BW\n"
            + "         WHERE BR.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\r\n"
            + "           AND BOE.BACKORDERWOL_ID = BW.BACKORDERWOL_ID\n"
            + "           AND BW.WORKORDERLINE_ID = A.WORKORDERLINE_ID)\n"
            + "   AND NOT EXISTS\n"
            + " (SELECT 1\n"
            + "          FROM BACKORDERPURCHASEORDERWOL BP,\n"
            + "               BACKORDEREXECUTIONWOL     BOE,\n"
            + "               BACKORDERWOL              BW\n"
            + "         WHERE BP.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\n"
            + "           AND BOE.BACKORDERWOL_ID = BW.BACKORDERWOL_ID\n"
            + "           AND BW.WORKORDERLINE_ID = A.WORKORDERLINE_ID)\n"
            + " AND A.PRODUCT_LINK_ID = ? "
            + " AND A.SIZEDEFINITION_LINK_ID = ? "
            + " AND A.WORKORDER_ID = ? "
            + "\tORDER BY A.REPLENISHMENTSEQUENCENUMBER DESC";
        try {
            stmtLoad = con.prepareStatement(sqlStatement);
            // The bind order must follow the placeholders: product, size, then work order.
            int i = 1;
            stmtLoad.setLong(i++, productID);
            stmtLoad.setLong(i++, sizeID);
            stmtLoad.setLong(i++, workOrderID);
            rs = stmtLoad.executeQuery();
            // Only the first row is read, so the result is the remaining line with the highest
            // replenishment sequence. It is null when none is left.
            if (rs.next()) {
                int idx = 1;
                long workOrderLineID = rs.getLong(idx++);

                workorderline = new WorkOrderLine(workOrderLineID);
                workorderline.setProduct(new Product(rs.getLong(idx++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
                workorderline.setQuantityOrdered(rs.getInt(idx++));
                workorderline.setQuantityFilled(rs.getInt(idx++));
                workorderline.setQuantityCancelled(rs.getInt(idx++));
                workorderline.setReplenishmentSequenceNumber(rs.getInt(idx++));
                workorderline.setSystemUserID(rs.getLong(idx++));
                workorderline.setTimestamp(rs.getTimestamp(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (stmtLoad != null) {
                    stmtLoad.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return workorderline;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#updateQuantityOrdered(long, int)
     */
    @Override
    public void updateQuantityOrdered(long workOrderLineID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement
                = " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYORDERED = WORKORDERLINE.QUANTITYORDERED + ?, "
                + " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? "
                + " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, quantity);
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, getSession().getSysUserProfile().getID());
            stmt.setLong(4, workOrderLineID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public boolean createWorkOrderLineModifications(long woID,
            long wolID, long modification1ID, long modification2ID, long modification3ID) throws ServerArchipelException {
        // Stays true unless an exception is thrown. In that case the error is passed to the
        // handler and false is returned instead of being rethrown.
        boolean result = true;
        try {
            ArrayList modifications = new ArrayList();
            // An ID of zero or below means the slot is empty. Each slot's position becomes the
            // sequence number of its modification.
            if (modification1ID > 0) {
                WorkOrderLineModification wolm = new WorkOrderLineModification(modification1ID);
                wolm.setSequenceNumber((short) 1);
                modifications.add(wolm);
            }
            if (modification2ID > 0) {
                WorkOrderLineModification wolm = new WorkOrderLineModification(modification2ID);
                wolm.setSequenceNumber((short) 2);
                // The duplicate check relies on WorkOrderLineModification equality. With IDs (5,
                // 5, 7), only 5 at sequence 1 and 7 at sequence 3 are stored, so a repeated ID
                // keeps its earliest slot.
                if (!modifications.contains(wolm)) {
                    modifications.add(wolm);
                }
            }
            if (modification3ID > 0) {
                WorkOrderLineModification wolm = new WorkOrderLineModification(modification3ID);
                wolm.setSequenceNumber((short) 3);
                if (!modifications.contains(wolm)) {
                    modifications.add(wolm);
                }
            }
            // Nothing is stored when all three IDs are zero or below.
            if (modifications.size() > 0) {
                storeAllModifications(wolID, modifications);
            }
        } catch (Exception ex) {
            result = false;
            ExceptionHandlerServer.handle(ex, " ");
        }
        return result;
    }

    @Override
    public WorkOrderLine createWOLForInternalPO(long woID, long prodID, long sizeID, long fmID,
            long reqGradeID, long reasonCodeID, String uniqueItem,
            int qrtOrdered, String instructions, int prewash) throws ServerArchipelException {
        WorkOrderLine wol = new WorkOrderLine();
        wol.setWorkOrder(new WorkOrder(woID));
        wol.setProduct(new Product(prodID));
        wol.setSizeDefinition(new SizeDefinition(sizeID));
        wol.setFinishingMethod(new FinishingMethod(fmID));
        wol.setRequestedGrade(new QualityGrade(reqGradeID));
        // A reason code ID of -1 means the line has no reason code.
        if (reasonCodeID != -1) {
            wol.setReasonCode(new ReasonCode(reasonCodeID));
        }
        // uniqueItem must not be null. Only exactly "Y" counts as true.
        wol.setCodeUniquely(uniqueItem.equals("Y"));
        // The completion date starts at the application's maximum date. It is reset to the actual
        // date once the line is fully filled or cancelled in
        // updateQuantityFilledAndCompletionDate.
        wol.setCompletionDate(ABSUtil.getABSMaxDate());
        wol.setQuantityOrdered(qrtOrdered);
        wol.setInstructions(instructions);
        wol.setPrewash(prewash);
        // The next POL sequence continues the numbering of the group of lines sharing these
        // attributes. The first line of a group gets 1, since the max of an empty group reads as
        // 0.
        int maxPolSeq = this.getMaxPolSeq(wol);
        wol.setPolSequenceNumber(maxPolSeq + 1);
        // The line is inserted before the method returns. The ID produced by create is copied onto
        // the returned object.
        wol.setID(create(wol));
        return wol;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#getWorkOrderLineForPOL(long, long, long, obvatia.bl.garment.PurchaseOrderLine)
     */
    @Override
    public WorkOrderLine getWorkOrderLineForPOL(long workOrderID,
            long finMethodID, long reasonCodeID, PurchaseOrderLine pol)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoad = null;
        ResultSet rs = null;
        WorkOrderLine workorderline = null;
        // The search covers only ordinary lines, excluding those tied to a rental quantity
        // adjustment and those carrying a replenishment sequence.
        StringBuffer sqlStatement = new StringBuffer(
                "SELECT WOL.WORKORDERLINE_ID, WOL.QUANTITYORDERED \n"
                + "  FROM WORKORDERLINE WOL \n"
                + " WHERE WOL.WORKORDER_ID = ? \n"
                + "   AND WOL.PRODUCT_LINK_ID = ? \n"
                + "   AND WOL.SIZEDEFINITION_LINK_ID = ? \n"
                + "   AND WOL.FINISHINGMETHOD_ID = ? \n"
                + "   AND WOL.REQUESTEDGRADE_ID = ? \n"
                + "   AND WOL.REASONCODE_ID = ? \n"
                + "   AND WOL.CODEUNIQUELY = ? \n"
                + "   AND WOL.PREWASH = ? \n"
                + "   AND WOL.RENTALQTYADJUSTMENT_ID IS NULL \n"
                + "   AND WOL.REPLENISHMENTSEQUENCENUMBER IS NULL \n");

        // When the order line has no modifications, the work order line must have no modification
        // rows at all.
        if (pol.getModification1() == null
                && pol.getModification2() == null
                && pol.getModification3() == null) {
            sqlStatement.append(" AND NOT EXISTS (SELECT 1 \n"
                    + "             FROM WORKORDERLINEMODIFICATION WOLM \n"
                    + "            WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID) \n");
        } else {
            // Each modification the order line has must sit at the same sequence slot on the work
            // order line. Slots left empty on the order line are not checked.
            if (pol.getModification1() != null) {
                sqlStatement.append(" AND EXISTS (SELECT 1 \n"
                        + "           FROM WORKORDERLINEMODIFICATION WOLM \n"
                        + "          WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"
                        + "            AND WOLM.MODIFICATION_ID = ? \n"
                        + "            AND WOLM.SEQUENCENUMBER = 1) \n");
            }
            if (pol.getModification2() != null) {
                sqlStatement.append(" AND EXISTS (SELECT 1 \n"
                        + "           FROM WORKORDERLINEMODIFICATION WOLM \n"
                        + "          WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"
                        + "            AND WOLM.MODIFICATION_ID = ? \n"
                        + "            AND WOLM.SEQUENCENUMBER = 2) \n");
            }
            if (pol.getModification3() != null) {
                sqlStatement.append(" AND EXISTS (SELECT 1 \n"
                        + "           FROM WORKORDERLINEMODIFICATION WOLM \n"
                        + "          WHERE WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n"
                        + "            AND WOLM.MODIFICATION_ID = ? \n"
                        + "            AND WOLM.SEQUENCENUMBER = 3) \n");
            }
        }


        try {
            stmtLoad = con.prepareStatement(sqlStatement.toString());
            // Parameters are bound in the same order as the clauses were appended. The
            // modification IDs therefore come last, in slot order, and only for slots that are
            // set.
            int index = 1;
            stmtLoad.setLong(index++, workOrderID);
            stmtLoad.setLong(index++, pol.getProduct().getID());
            stmtLoad.setLong(index++, pol.getSizeDefinition().getID());
            stmtLoad.setLong(index++, finMethodID);
            stmtLoad.setLong(index++, pol.getQualityGrade().getID());
            stmtLoad.setLong(index++, reasonCodeID);
            stmtLoad.setString(index++, pol.isUniqueitem() ? "Y" : "N");
            stmtLoad.setInt(index++, pol.getPrewashBySupplier());
            if(pol.getModification1() != null){
                stmtLoad.setLong(index++, pol.getModification1().getID());
            }
            if(pol.getModification2() != null){
                stmtLoad.setLong(index++, pol.getModification2().getID());
            }
            if(pol.getModification3() != null){
                stmtLoad.setLong(index++, pol.getModification3().getID());
            }
            rs = stmtLoad.executeQuery();
            // Only the first matching row is used, and only its ID and ordered quantity are
            // loaded. The result is null when no line matches.
            if (rs.next()) {
                int idx = 1;
                long workOrderLineID = rs.getLong(idx++);

                workorderline = new WorkOrderLine(workOrderLineID);
                workorderline.setQuantityOrdered(rs.getInt(idx));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoad);
        }
        return workorderline;
    }

    /**
     * @see obvatia.dal.garment.IPDWorkOrderLine#updateQuantityFilledAndCompletionDate(long, int)
     */
    @Override
    public void updateQuantityFilledAndCompletionDate(long workOrderLineID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // The quantity is bound twice. The CASE expression sees the quantity filled as it was
            // before this update, so the new quantity must be subtracted again. For example, with
            // 10 ordered, 6 filled, 1 cancelled and quantity 3, the result is 10 - 6 - 3 - 1 = 0,
            // so the completion date becomes sysdate. Otherwise the existing completion date is
            // kept.
            String sqlStatement
                    = "update workorderline wol\r\n"
                    + "   set wol.quantityfilled = wol.quantityfilled + ?,\r\n"
                    + "       wol.completiondate = case\r\n"
                    + "                              when wol.quantityordered - wol.quantityfilled - ? -\r\n"
                    + "                                   wol.quantitycancelled <= 0 then\r\n"
                    + "                               sysdate\r\n"
                    + "                              else\r\n"
                    + "                               wol.completiondate\r\n"
                    + "                            end,\r\n"
                    + "       wol.systemuser_id  = ?,\r\n"
                    + "       wol.timestamp      = ? \r\n"
                    + " where wol.workorderline_id = ? ";

            // The completion date comes from the database clock (sysdate), while the timestamp
            // below comes from the application server's clock.
            stmt = con.prepareStatement(sqlStatement);
            // The bind order must follow the placeholders: quantity for the increment, quantity
            // for the CASE, user, timestamp, then line ID.
            int index = 1;
            stmt.setInt(index++, quantity);
            stmt.setInt(index++, quantity);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, workOrderLineID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateExpectedDateForAdvancedPurchasing(
            long workOrderLineID,
            Date expectedDeliveryDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement
                    = " UPDATE WORKORDERLINE WOL \n"
                    + "   SET WOL.EXPECTEDDATE = ?, WOL.TIMESTAMP = ?, WOL.SYSTEMUSER_ID = ? \n"
                    + " WHERE WOL.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The expected date is written as given, and a null date is bound as SQL NULL.
            stmt.setDate(index++, expectedDeliveryDate);
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, workOrderLineID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }


    /**
     * Lists the work order lines that are back-ordered against one purchase order line and still
     * open. A line is open while QUANTITYORDERED > QUANTITYFILLED - QUANTITYCANCELLED. For
     * example, ordered 10, filled 7 and cancelled 2 gives 10 > 5, so the line is kept. The result
     * is never null: it is empty when nothing matches.
     */
    @Override
    public List<WorkOrderLine> getWOLInfoForPOConfirmationForAdvancedPurchasing(
            long purchaseOrderLineID, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
        // The DELIVERFROM filter and its placeholder are added only for settings 2 and 3. Any
        // other value leaves one fewer parameter, so the binding below must test the same
        // condition.
        boolean checkWoDeliverFrom = (ssUpdateEddOnConfirmPO == 2
                || ssUpdateEddOnConfirmPO == 3);
        try {
            // CUSTOMER and WEAREREMPLOYMENT are outer-joined, so their columns may be NULL. The
            // column order here must match the read order in the loop below.
            String sqlStatement = "" +
                    "SELECT WOL.WORKORDERLINE_ID," + "\n" +
                    "       WOL.PREWASH," + "\n" +
                    "       P.PRODUCT_ID," + "\n" +
                    "       P.TYPEOFMERCHANDISE," + "\n" +
                    "       WO.WORKORDER_ID," + "\n" +
                    "       C.CUSTOMER_ID," + "\n" +
                    "       WE.WEAREREMPLOYMENT_ID," + "\n" +
                    "       WE.WEARER_ID," + "\n" +
                    "       WE.DISTRIBUTIONPOINT_ID," + "\n" +
                    "       (SELECT DEP.DEPARTMENT_ID" + "\n" +
                    "          FROM DISTRIBUTIONPOINT DP, DEPARTMENT DEP" + "\n" +
                    "         WHERE DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID" + "\n" +
                    "           AND DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID) DEPARTMENT_ID," + "\n" +
                    "       S.STOCKROOM_ID," + "\n" +
                    "       WO.BUSINESSUNIT_ID" + "\n" +
                    "  FROM PURCHASEORDERLINEDETAIL   POLD," + "\n" +
                    "       BACKORDERPURCHASEORDERWOL BOPO," + "\n" +
                    "       BACKORDEREXECUTIONWOL     BOE," + "\n" +
                    "       BACKORDERWOL              BO," + "\n" +
                    "       WORKORDERLINE             WOL," + "\n" +
                    "       PRODUCT                   P," + "\n" +
                    "       WORKORDER                 WO" + "\n" +
                    "  LEFT JOIN CUSTOMER C" + "\n" +
                    "    ON WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID" + "\n" +
                    "  LEFT JOIN WEAREREMPLOYMENT WE" + "\n" +
                    "    ON WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID," + "\n" +
                    "       STOCKROOM S, STOCKROOMSSERVICINGBU SRBU" + "\n" +
                    " WHERE POLD.PURCHASEORDERLINEDETAIL_ID = BOPO.PURCHASEORDERLINEDETAIL_ID" + "\n" +
                    "   AND BOPO.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID" + "\n" +
                    "   AND BOE.BACKORDERWOL_ID = BO.BACKORDERWOL_ID" + "\n" +
                    "   AND BO.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID" + "\n" +
                    "   AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID" + "\n" +
                    "   AND WOL.WORKORDER_ID = WO.WORKORDER_ID" + "\n" +
                    "   AND WO.PROCESSINGSTOCKROOM_ID = S.STOCKROOM_ID" + "\n" +
                    "   AND WO.BUSINESSUNIT_ID = SRBU.BUSINESSUNIT_ID" + "\n" +
                    "   AND WO.PROCESSINGSTOCKROOM_ID = SRBU.STOCKROOM_ID" + "\n" +
                    "   AND WOL.QUANTITYORDERED > (WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED)" + "\n" +
                    "   AND WO.STATUS_ID <> ? " +
                    "   AND WO.STATUS_ID <> ? " +
                    "   AND WO.CUSTOMER_LINK_ID IS NOT NULL " +
                    "   AND WO.ORIGIN <> ? " +
                    "   AND WO.ORIGIN <> ? " +
                    "   AND WO.ORIGIN <> ? " +
                    (checkWoDeliverFrom ? " AND WO.DELIVERFROM = ? " : "") +
                    "   AND POLD.PURCHASEORDERLINE_ID = ? ";

            // Parameters are bound in the order their placeholders appear: two excluded statuses,
            // three excluded origins, the optional DELIVERFROM and the purchase order line.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()));
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            stmt.setInt(idx++, 8);
            stmt.setInt(idx++, 9);
            stmt.setInt(idx++, 12);

            // Setting 2 binds DELIVERFROM 2 and setting 3 binds 1. The outer test already
            // guarantees one of the two branches runs, so the placeholder count stays in step.
            if (checkWoDeliverFrom) {
                if (ssUpdateEddOnConfirmPO == 2)
                    stmt.setLong(idx++, 2L);
                else if (ssUpdateEddOnConfirmPO == 3)
                    stmt.setLong(idx++, 1L);
            }
            stmt.setLong(idx++, purchaseOrderLineID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                idx = 1;
                // Columns are read by position, so this sequence must follow the SELECT list
                // exactly.
                final WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setPrewash(rs.getInt(idx++));
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));

                long customerID = rs.getLong(idx++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing customer
                // apart from ID 0.
                if (!rs.wasNull())
                    wol.getWorkOrder().setCustomer(new Customer(customerID));

                long wemID = rs.getLong(idx++);
                // Wearer, distribution point and department are read only when a wearer employment
                // is present. Inside this block their own NULLs become IDs of 0.
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setWearerEmployment(
                            new WearerEmployment(wemID));
                    wol.getWorkOrder().getWearerEmployment().setWearer(
                            new Wearer(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().setDistributionPoint(
                            new DistributionPoint(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().getDistributionPoint()
                            .setDepartment(new Department(rs.getLong(idx++)));
                } else {
                    // Skips the three unread columns (wearer, distribution point, department) so
                    // stock room and business unit are still read from the right positions.
                    idx += 3;
                }

                long stockRoomID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setProcessingStockRoom(
                            new StockRoom(stockRoomID));

                long businessUnitID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setBusinessUnit(new BusinessUnit(businessUnitID));

                woLines.add(wol);
            }

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return woLines;
    }

    /**
     * Lists the lines of one work order that are linked directly to a purchase order line. Only
     * lines whose EXPECTEDDATE differs from GETABSMAXDATE are returned, and two statuses are
     * excluded. All joins here are inner, so a row appears only when its customer, stock room,
     * stock-room/business-unit pairing and wearer employment all exist.
     */
    @Override
    public List<WorkOrderLine> getWOLInfoForExpectedDateForCustomerService(
            long purchaseOrderLineID, long workorderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
        try {
            String sqlStatement = "" +
                    " SELECT WOL.WORKORDERLINE_ID,"
                    + "\n"
                    + "       WO.WORKORDER_ID,"
                    + "\n"
                    + "       C.CUSTOMER_ID,"
                    + "\n"
                    + "       WE.WEAREREMPLOYMENT_ID,"
                    + "\n"
                    + "       WE.WEARER_ID,"
                    + "\n"
                    + "       WE.DISTRIBUTIONPOINT_ID,"
                    + "\n"
                    + "       (SELECT DEP.DEPARTMENT_ID"
                    + "\n"
                    + "          FROM DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
                    + "\n"
                    + "         WHERE DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
                    + "\n"
                    + "           AND DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID) DEPARTMENT_ID,"
                    + "\n"
                    + "       S.STOCKROOM_ID,"
                    + "\n"
                    + "       WO.BUSINESSUNIT_ID"
                    + "\n"
                    + "  FROM PURCHASEORDERLINE     POL,"
                    + "\n"
                    + "       WORKORDERLINE         WOL,"
                    + "\n"
                    + "       WORKORDER             WO,"
                    + "\n"
                    + "       CUSTOMER              C,"
                    + "\n"
                    + "       STOCKROOM             S,"
                    + "\n"
                    + "       STOCKROOMSSERVICINGBU SRBU,"
                    + "\n"
                    + "       WEAREREMPLOYMENT      WE"
                    + "\n"
                    + " WHERE POL.PURCHASEORDERLINE_ID = WOL.PURCHASEORDERLINE_ID"
                    + "\n"
                    + "   AND POL.PURCHASEORDERLINE_ID = ?"
                    + "\n"
                    + "   AND WO.WORKORDER_ID = ?"
                    + "\n"
                    + "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID"
                    + "\n"
                    + "   AND WO.PROCESSINGSTOCKROOM_ID = S.STOCKROOM_ID"
                    + "\n"
                    + "   AND WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID"
                    + "\n"
                    + "   AND SRBU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID"
                    + "\n"
                    + "   AND SRBU.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID"
                    + "\n"
                    + "   AND WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID"
                    + "\n"
                    + "   AND WOL.EXPECTEDDATE <> GETABSMAXDATE"
                    + "\n"
                    + "   AND WO.STATUS_ID <> ?"
                    + "\n"
                    + "   AND WO.STATUS_ID <> ?"
                    + "\n";

            // Binding order follows the placeholders: purchase order line, work order, then the
            // two excluded statuses.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, purchaseOrderLineID);
            stmt.setLong(idx++, workorderID);
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()));
            stmt.setLong(idx++,
                    AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));

            rs = stmt.executeQuery();

            while (rs.next()) {
                idx = 1;
                // Positional reads must match the SELECT list. It has no prewash or product
                // columns, unlike the method above.
                final WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));

                long customerID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setCustomer(new Customer(customerID));

                long wemID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setWearerEmployment(
                            new WearerEmployment(wemID));
                    wol.getWorkOrder().getWearerEmployment().setWearer(
                            new Wearer(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().setDistributionPoint(
                            new DistributionPoint(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().getDistributionPoint()
                            .setDepartment(new Department(rs.getLong(idx++)));
                } else {
                    // Keeps the column index aligned past wearer, distribution point and
                    // department when no wearer employment was read.
                    idx += 3;
                }

                long stockRoomID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setProcessingStockRoom(
                            new StockRoom(stockRoomID));

                long businessUnitID = rs.getLong(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setBusinessUnit(new BusinessUnit(businessUnitID));

                woLines.add(wol);
            }

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return woLines;
    }

    /**
     * Sets both dates in one statement and stamps the row with the current time and the session
     * user.
     */
    @Override
    public void updateInternalShippingDateAndExpectedDeliveryDate(
            long workOrderLineID, Date isd, Date edd) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = ""
                    + " UPDATE WORKORDERLINE "
                    + "    SET INTERNALSHIPPINGDATE = ?, "
                    + "\t\t\t\t EXPECTEDDATE = ?, "
                    + "        TIMESTAMP = ?, "
                    + "        SYSTEMUSER_ID = ? "
                    + " WHERE WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, isd);
            stmt.setDate(2, edd);
            // The audit time comes from the application server clock, not the database.
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, getSession().getSysUserProfile().getID());
            stmt.setLong(5, workOrderLineID);
            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Adds to the cancelled quantity rather than replacing it. A negative quantity lowers it. The
     * statement does not check the total against the ordered quantity.
     */
    @Override
    public void updateCancelledQuantity(long workOrderLineID, int quantity)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;

        try {
            String sqlStatement = "" +
                    "UPDATE WORKORDERLINE " + "\n" +
                    "   SET WORKORDERLINE.QUANTITYCANCELLED = WORKORDERLINE.QUANTITYCANCELLED + ?, " + "\n" +
                    "       WORKORDERLINE.TIMESTAMP      = ?, " + "\n" +
                    "       WORKORDERLINE.SYSTEMUSER_ID  = ? " + "\n" +
                    " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(index++, quantity);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, workOrderLineID);
            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns ordered minus cancelled for the line, for example 10 ordered and 3 cancelled gives
     * 7. It returns 0 when the line does not exist.
     */
    @Override
    public int getOrderedQuantity(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int orderedQty = 0;

        try {
            String sqlStatement = "" +
                    " select WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED " + "\n" +
                    "  from WORKORDERLINE WOL " + "\n" +
                    " where WOL.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            rs = stmt.executeQuery();
            if (rs.next())
                orderedQty = rs.getInt(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return orderedQty;
    }

    /**
     * Lists the lines reached through the back-order chain from every line of one purchase order
     * header. Only work orders with origin 12 whose processing stock room is the header's stock
     * room are included.
     */
    @Override
    public List<WorkOrderLine> getReplenishmentForPOHOrderingStockroom(long pohID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
        try {
            String sqlStatement = "" +
                    "select WOL.WORKORDERLINE_ID " + "\n" +
                    "  from PURCHASEORDERHEADER       POH, " + "\n" +
                    "       PURCHASEORDERLINE         POL, " + "\n" +
                    "       PURCHASEORDERLINEDETAIL   POLD, " + "\n" +
                    "       BACKORDERPURCHASEORDERWOL BOPO, " + "\n" +
                    "       BACKORDEREXECUTIONWOL     BOE, " + "\n" +
                    "       BACKORDERWOL              BO, " + "\n" +
                    "       WORKORDERLINE             WOL, " + "\n" +
                    "       WORKORDER                 WO " + "\n" +
                    " where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " + "\n" +
                    "   and POL.PURCHASEORDERLINE_ID = POLD.PURCHASEORDERLINE_ID " + "\n" +
                    "   and POLD.PURCHASEORDERLINEDETAIL_ID = BOPO.PURCHASEORDERLINEDETAIL_ID " + "\n" +
                    "   and BOPO.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID " + "\n" +
                    "   and BOE.BACKORDERWOL_ID = BO.BACKORDERWOL_ID " + "\n" +
                    "   and BO.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID " + "\n" +
                    "   and WOL.WORKORDER_ID = WO.WORKORDER_ID " + "\n" +
                    "   and WO.PROCESSINGSTOCKROOM_ID = POH.STOCKROOM_ID " + "\n" +
                    "   and WO.ORIGIN = ? " + "\n" +
                    "   and POH.PURCHASEORDERHEADER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, 12);
            stmt.setLong(index++, pohID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;
                // Only the ID comes from this query; loadInfo fills in the rest of each line.
                final WorkOrderLine wol = new WorkOrderLine(rs.getLong(index++));
                loadInfo(wol);
                woLines.add(wol);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return woLines;
    }

    /**
     * Returns the first line, by lowest ID, for this work order, product and size where ordered
     * plus cancelled still exceeds the scans already recorded at this workstation. Returns null
     * when none qualifies. For example, ordered 3, cancelled 0 and 2 scans makes 3 > 2, so the
     * line qualifies. A third scan removes it.
     */
    @Override
    public WorkOrderLine getWorkOrderLineForStockroomShippingScan(
            long workOrderID, long productID, long sizeDefinitionID, long workstationID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "" +
                    "select WOL.WORKORDERLINE_ID" + "\r\n" +
                    "  from WORKORDERLINE WOL" + "\r\n" +
                    " where WOL.WORKORDER_ID = ?" + "\r\n" +
                    "   and WOL.PRODUCT_LINK_ID = ?" + "\r\n" +
                    "   and WOL.SIZEDEFINITION_LINK_ID = ?" + "\r\n" +
                    "   and (WOL.QUANTITYORDERED + WOL.QUANTITYCANCELLED >" + "\r\n" +
                    "       (select count(*)" + "\r\n" +
                    "           from STOCKROOMSHIPPINGSCAN SSS" + "\r\n" +
                    "          where SSS.WORKSTATION_ID = ?" + "\r\n" +
                    "            and SSS.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID))" + "\r\n" +
                    " order by WOL.WORKORDERLINE_ID";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefinitionID);
            stmt.setLong(4, workstationID);

            rs = stmt.executeQuery();

            // No qualifying line means every matching line already has enough scans at this
            // workstation.
            if (!rs.next()) {
                return null;
            }

            // Only the ID is set on the returned line.
            return new WorkOrderLine(rs.getLong(1));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the exception handler returns instead of throwing.
        return null;
    }

    /**
     * Sets only EXPECTEDDATE. Unlike updateInternalShippingDateAndExpectedDeliveryDate, it leaves
     * TIMESTAMP and SYSTEMUSER_ID as they were.
     */
    @Override
    public void updateExpectedDate(long workOrderLineID, Date defaultDeliveryDate)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE WORKORDERLINE SET WORKORDERLINE.EXPECTEDDATE = ? WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, defaultDeliveryDate);
            stmt.setLong(2, workOrderLineID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Sets only INTERNALSHIPPINGDATE, leaving TIMESTAMP and SYSTEMUSER_ID untouched. The parameter
     * name does not change which column is written.
     */
    @Override
    public void updateInternalShippingDate(long workOrderLineID, Date defaultDeliveryDate)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE WORKORDERLINE SET WORKORDERLINE.INTERNALSHIPPINGDATE = ? WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, defaultDeliveryDate);
            stmt.setLong(2, workOrderLineID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }


  @Override
  public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria conditions,
      boolean loadAvailableQty) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<DTOWorkOrderLineApproval> result = new ArrayList<>();

    Language language = getSession().getCurrentLanguage();
    long languageID = language.getID();
    try
    {

      // STATUS_ID for Waiting for Approval
      long woStatusWaitingForApproval = AppServer.getInstance()
          .getStatusID("WO", "05", getSession().getLocale());

      // conditions filter on the Ship To Customer and the Merchandise Activity
      SelectionCriteria.ConditionObject co = conditions.getAndRemoveCondition("shipToCustomer");
      long shipToCustomerID = 0;
      if (co != null)
      {
        // A ship-to customer or activity value of 0 means no filter, because only values above 0
        // add a clause and a bind.
        shipToCustomerID = (long) co.value;
      }
      co = conditions.getAndRemoveCondition("activity");
      long activityID = 0;
      if (co != null)
      {
        activityID = (long) co.value;
      }

      // Filter to have only the workorderlines with/without modifications
      co = conditions.getAndRemoveCondition("modifications");
      boolean withModifications = false;
      boolean filterOnModifications = false;
      if (co != null)
      {
        filterOnModifications = true;
        withModifications = (boolean) co.value;
      }

      String sqlStatement =
          "select WOL.WORKORDERLINE_ID, \n" + "       POH.PURCHASEORDERHEADER_ID, \n" +
          "       POH.PURCHASEORDERNUMBER, \n" + "       WO.WORKORDER_ID, \n" +
          "       WO.WORKORDERNUMBER, \n" +
          "       (select RC.CODE \n" + "          from REASONCODE RC \n" +
          "         where RC.REASONCODE_ID = WO.REASONCODE_ID), \n" +
          getCFsDescriptionSubSelect("WO.REASONCODE_ID", "REASONCODE") +
          ",        WO.REQUESTDATE, \n" + "       WO.NEEDEDDATE, \n" + "       WO.ENTRYDATE, \n" +
          "       WO.EXPECTEDCOMPLETEDATE, \n" + "       WO.INTERNALSHIPPINGDATE, \n" +
          "       (select S.CODE \n" + "          from STOCKROOM S \n" +
          "         where S.STOCKROOM_ID = " + "POH.STOCKROOM_ID) as " +
          "POH_ORDERING_STOCKROOM_CODE, \n" + "       (select S.NAME \n" +
          "          from STOCKROOM S \n" + "         where S.STOCKROOM_ID = " +
          "POH.STOCKROOM_ID) as " + "POH_ORDERING_STOCKROOM_NAME, \n" +
          "       POH.SHIPTO, \n" + "       (select S.CODE \n" + "          from STOCKROOM S \n" +
          "         where S.STOCKROOM_ID = " + "POH.SHIPTOSTOCKROOM_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_STOCKROOM_CODE, \n" +
          "       (select S.NAME \n" + "          from STOCKROOM S \n" +
          "         where S.STOCKROOM_ID = " + "POH.SHIPTOSTOCKROOM_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_STOCKROOM_NAME, \n" +
          "       DP.CODE, \n" + "       DP.DESCRIPTION, \n" +
          "       (select C.CUSTOMERNUMBER \n" + "          from CUSTOMER C \n" +
          "         where C.CUSTOMER_ID = DP.CUSTOMER_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_CUSTOMER_NUMBER, \n" +
          "       (select C.NAME \n" + "          from CUSTOMER C \n" +
          "         where C.CUSTOMER_ID = DP.CUSTOMER_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_CUSTOMER_NAME, \n" +
          "       P.PRODUCT_ID, \n" + "       P.CODE, \n" +
          getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ",        P.TYPEOFMERCHANDISE, \n" +
          "       SD.SIZEDEFINITION_ID, \n" + "       SD.CODE, \n" +
          getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") +
          ",        QG.QUALITYGRADE_ID, \n" + "       QG.CODE, \n" +
          getCFsDescriptionSubSelect("QG.QUALITYGRADE_ID", "QUALITYGRADE") +
          ",        WOL.CODEUNIQUELY, \n" + "       WOL.PREWASH, \n" +
          "       WOL.QUANTITYORDERED, \n" + "       WOL.QUANTITYCANCELLED, \n";

      if (loadAvailableQty)
      {
        // Available quantity is the sum of two parts. Each part is the stock quantity outside the
        // excluded location types minus the reserved quantities of the matching reservation per
        // grade. The first part uses stock definitions without a customer, the second uses those
        // of the work order's customer, and only when the work order has a customer. For example,
        // stock 40 with 15 reserved in the general definition, and stock 10 with 4 reserved in the
        // customer definition, gives 25 + 6 = 31. Each missing part counts as 0.
        sqlStatement +=
            "     nvl((select -(SRG.QTYNONUNIQUERESERVED + SRG.QTYUNIQUERESERVED + \n" +
            "               SRG.QTYUNIQUEWIITHMODIFRESERVED) + \n" +
            "               NVL((select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + \n" +
            "                              SQ.QTYNONUNIQUE) \n" +
            "                     from STOCKROOMLOCATION SRL, \n" +
            "                          LOCATIONTYPE      LT, \n" +
            "                          STOCKQUANTITY     SQ \n" +
            "                    where SQ.STOCKRESERVATIONPERGRADE_ID = \n" +
            "                          SRG.STOCKRESERVATIONPERGRADE_ID \n" +
            "                      and SQ.STOCKROOMLOCATION_ID = " +
            "SRL.STOCKROOMLOCATION_ID \n" +
            "                      and SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID \n" +
            "                      and LT.LOCATIONTYPE_ID not in (?, ?) \n" +
            "                    group by SRG.STOCKRESERVATIONPERGRADE_ID), \n" +
            "                   0) \n" +
            "          from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI \n" +
            "         where SDI.STOCKDEFINITIONPERITEM_ID = " + "SRG.STOCKDEFINITIONPERITEM_ID \n" +
            "           and WO.PROCESSINGSTOCKROOM_ID = SDI.STOCKROOM_ID \n" +
            "           and WOL.PRODUCT_LINK_ID = SDI.PRODUCT_ID \n" +
            "           and WOL.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID \n" +
            "           and WOL.REQUESTEDGRADE_ID = SRG.QUALITYGRADE_ID \n" +
            "           and NVL(SDI.CUSTOMER_ID, 0) = 0) , 0) + " +
            "      nvl((select -(SRG.QTYNONUNIQUERESERVED + SRG.QTYUNIQUERESERVED + \n" +
            "               SRG.QTYUNIQUEWIITHMODIFRESERVED) + \n" +
            "               NVL((select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + \n" +
            "                              SQ.QTYNONUNIQUE) \n" +
            "                     from STOCKROOMLOCATION SRL, \n" +
            "                          LOCATIONTYPE      LT, \n" +
            "                          STOCKQUANTITY     SQ \n" +
            "                    where SQ.STOCKRESERVATIONPERGRADE_ID = \n" +
            "                          SRG.STOCKRESERVATIONPERGRADE_ID \n" +
            "                      and SQ.STOCKROOMLOCATION_ID = " +
            "SRL.STOCKROOMLOCATION_ID \n" +
            "                      and SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID \n" +
            "                      and LT.LOCATIONTYPE_ID not in (?, ?) \n" +
            "                    group by SRG.STOCKRESERVATIONPERGRADE_ID), \n" +
            "                   0) \n" +
            "          from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI \n" +
            "         where SDI.STOCKDEFINITIONPERITEM_ID = " + "SRG.STOCKDEFINITIONPERITEM_ID \n" +
            "           and WO.PROCESSINGSTOCKROOM_ID = SDI.STOCKROOM_ID \n" +
            "           and WOL.PRODUCT_LINK_ID = SDI.PRODUCT_ID \n" +
            "           and WOL.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID \n" +
            "           and WOL.REQUESTEDGRADE_ID = SRG.QUALITYGRADE_ID \n" +
            "           and NVL(WO.CUSTOMER_LINK_ID, 0) > 0 and NVL(SDI.CUSTOMER_ID, 0) = NVL(WO.CUSTOMER_LINK_ID, 0)) , 0)   qty_available_on_stock, \n";
      }

      sqlStatement += "       POHOP.SEQUENCENUMBER, \n" + "       POHOP.PRIORITYCODE, \n" +
          getCFsDescriptionSubSelect("POHOP.ORDERPRIORITY_ID", "ORDERPRIORITY") +
          ",        POHOP.PRIORITYCOLOR, \n" + "       POHOP.PURCHASECATEGORY, \n" +
          "       WOOP.SEQUENCENUMBER, \n" + "       WOOP.PRIORITYCODE, \n" +
          getCFsDescriptionSubSelect("WOOP.ORDERPRIORITY_ID", "ORDERPRIORITY") +
          ",        WOOP.PRIORITYCOLOR, \n" +
          "       (select SGC.CODE \n" + "          from SIZEGROUPINGCODE SGC \n" +
          "         where SGC.SIZEGROUPINGCODE_ID = " + "SD.SIZEGROUPINGCODE_ID), \n" +
          "       (select SGC.DESCRIPTION \n" + "          from SIZEGROUPINGCODE SGC \n" +
          "         where SGC.SIZEGROUPINGCODE_ID = " + "SD.SIZEGROUPINGCODE_ID), \n" +
          "       WOL.TIMESTAMP, \n" + "       WOL.SYSTEMUSER_ID, \n" + "       WO.CUSTOMER_LINK_ID, \n" +
          "        QG.PRIORITY, \n" + "        WO.CUSTOMEROWNED, \n" +
          "       WOL.FINISHINGMETHOD_ID, \n" + "       WO.ORIGIN, \n" +
          "       WO.WEAREREMPLOYMENT_LINK_ID, \n" + "       (select C.COMMONCUSTOMER_ID \n" +
          "         from CUSTOMER C \n" + "         where C.CUSTOMER_ID= WO.CUSTOMER_LINK_ID), \n" +
          "        (select C.OTHERCUSTOMER_ID \n" + "         from CUSTOMER C \n" +
          "         where C.CUSTOMER_ID= WO.CUSTOMER_LINK_ID) \n" +
          "  from WORKORDER           WO, \n" + "       WORKORDERLINE       WOL, \n" +
          "       PRODUCT             P ";
      // product group is only joined when filtering on the activity
      if (activityID > 0L)
      {
        // This must stay directly after PRODUCT in the from list, because the ANSI left join binds
        // to the table before it. The activity filter further down refers to PG and needs this
        // join.
        sqlStatement += "  left join PRODUCTGROUP PG \n" +
            "    on P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID ";
      }

      sqlStatement +=
          ", \n" + "       SIZEDEFINITION      SD, \n" + "       QUALITYGRADE        QG, \n" +
              "       IPOLINESDOLINE      IPSD, \n" + "       PURCHASEORDERLINE   POL, \n" +
              "       PURCHASEORDERHEADER POH left join DELIVERYPOINT DP \n" +
              "    on POH.DELIVERYPOINT_LINK_ID = DP.DELIVERYPOINT_ID, \n" +
              "       ORDERPRIORITY       POHOP, \n" + "       ORDERPRIORITY       WOOP \n" +
              " where WO.WORKORDER_ID = WOL.WORKORDER_ID \n" +
              "   and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID \n" +
              "   and SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID \n" +
              "   and QG.QUALITYGRADE_ID = WOL.REQUESTEDGRADE_ID \n" +
              "   and WOL.WORKORDERLINE_ID = IPSD.WORKORDERLINE_ID \n" +
              "   and IPSD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID \n" +
              "   and POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID \n" +
              "   and POH.ORDERPRIORITY_ID = POHOP.ORDERPRIORITY_ID \n" +
              "   and WO.ORDERPRIORITY_ID = WOOP.ORDERPRIORITY_ID \n" +
              "   and WOL.QUANTITYORDERED > WOL.QUANTITYCANCELLED \n" + "   and WO.ORIGIN = ? \n" +
              "   and WO.STATUS_ID = ? \n" + "   and WOL.APPROVALSTATUS = ? \n";

      // The where text is built before the ship-to and activity filters are appended, but it goes
      // last in the SQL, so its binds start after every fixed and optional placeholder.
      String sqlWhere = getSQLWhere(conditions);

      // filter on the Ship To Customer
      if (shipToCustomerID > 0L)
      {
        sqlStatement += " AND DP.CUSTOMER_ID = ? \n";
      }

      // filter on the Merchandise Activity
      if (activityID > 0L)
      {
        // Only valid when the PRODUCTGROUP join above was added, and both use the same activityID
        // > 0 test.
        sqlStatement += " AND PG.ACTIVITY_ID = ? \n";
      }

      if (filterOnModifications)
      {
        // With the modifications flag true, only lines with at least one modification are kept;
        // with false, only lines with none. Without the condition, both kinds are returned.
        sqlStatement += "  and " + (withModifications ? "" : " not ") +
            "exists \n" + "       (select 1 \n" + "          from WORKORDERLINEMODIFICATION WOLM \n" +
            "         where WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID)";
      }
      if (sqlWhere != null)
      {
        sqlStatement += " AND " + sqlWhere;
      }

      // Placeholders are bound strictly in text order: language for the reason code description,
      // ship-to 1,1 then 2,2 for the stockroom and customer sub-selects, then three languages for
      // product, size and grade. Any column added to the select text must have its binds inserted
      // at the matching position here.
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, 1);
      stmt.setLong(index++, 1);
      stmt.setLong(index++, 2);
      stmt.setLong(index++, 2);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);

      // Four binds match the two "not in (?, ?)" lists, one in each available-quantity sub-select;
      // they must be skipped when that block is not in the SQL.
      if (loadAvailableQty)
      {
        // location types excluded from the available quantity
        stmt.setLong(index++, 11L);
        stmt.setLong(index++, 8L);
        stmt.setLong(index++, 11L);
        stmt.setLong(index++, 8L);
      }

      // These bind the languages for the two order priority descriptions, which come after the
      // available-quantity block in the select list.
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);

      // work order origin
      stmt.setInt(index++, 8);

      // Waiting for Approval Status
      stmt.setLong(index++, woStatusWaitingForApproval);

      // line approval status
      stmt.setInt(index++, 0);

      // These optional binds have to follow the same order as the AND clauses added above, ship-to
      // customer first, then activity.
      if (shipToCustomerID > 0L)
      {
        stmt.setLong(index++, shipToCustomerID);
      }

      if (activityID > 0L)
      {
        stmt.setLong(index++, activityID);
      }

      if (sqlWhere != null)
      {
        doBindVariables(index, stmt, conditions);
      }

      rs = stmt.executeQuery();

      while (rs.next())
      {
        index = 1;
        DTOWorkOrderLineApproval dto = new DTOWorkOrderLineApproval(rs.getLong(index++));
        dto.setPurchaseOrderID(rs.getLong(index++));
        dto.setPurchaseOrderNumber(rs.getLong(index++));
        dto.setWorkOrderID(rs.getLong(index++));
        dto.setWorkOrderNumber(rs.getLong(index++));
        dto.setReasonCode(rs.getString(index++));
        dto.setReasonCodeDescription(rs.getString(index++));
        dto.setWoRequestDate(rs.getDate(index++));
        dto.setWoNeededDate(rs.getDate(index++));
        dto.setWoEntryDate(rs.getDate(index++));
        dto.setWoExpectedCompleteDate(rs.getDate(index++));
        dto.setWoInternalShippingDate(rs.getDate(index++));
        dto.setOrderingStockroomCode(rs.getString(index++));
        dto.setOrderingStockroomName(rs.getString(index++));
        dto.setPohShipTo(rs.getInt(index++));
        // Purchase Order header ship to = 1 so we need stockroom code and
        // name
        if (dto.getPohShipTo() == 1)
        {
          dto.setPohShipToStockroomCode(rs.getString(index++));
          dto.setPohShipToStockroomName(rs.getString(index++));
        }
        // Purchase Order header ship to = (A number different from 1) we
        // don't need stockroom data
        else
        {
          // Both stockroom columns are still in every row; skipping two keeps the index aligned
          // with the select list when ship to is not 1.
          index += 2;
        }
        // Purchase Order header ship to = 2 customer we need customer
        // number and name
        if (dto.getPohShipTo() == 2)
        {
          dto.setPohDeliveryPointCode(rs.getString(index++));
          dto.setPohDeliveryPointDescription(rs.getString(index++));
          dto.setPohShipToCustomerNumber(rs.getLong(index++));
          dto.setPohShipToCustomerName(rs.getString(index++));
        }
        // Purchase Order header ship to = (A number different from 2) we
        // don't need customer data
        else
        {
          // Skips delivery point code, description, customer number and name, four columns in all,
          // so product columns still start at the right index. The two customer sub-selects
          // already return null unless ship to is 2, but the delivery point columns do not.
          index += 4;
        }
        dto.setProductID(rs.getLong(index++));
        dto.setProductCode(rs.getString(index++));
        dto.setProductDescription(rs.getString(index++));
        dto.setTypeOfMerchandise(rs.getInt(index++));
        dto.setSizeID(rs.getLong(index++));
        dto.setSizeCode(rs.getString(index++));
        dto.setSizeDescription(rs.getString(index++));
        dto.setQualityGradeID(rs.getLong(index++));
        dto.setQualityGradeCode(rs.getString(index++));
        dto.setQualityGradeDescription(rs.getString(index++));

        // This runs one extra query per returned row while the result set stays open, so a list of
        // 500 lines makes 500 modification queries. The index is not touched here, so the column
        // reads after this still continue from the quality grade description.
        ArrayList<WorkOrderLineModification> modifications =
            this.loadAllModifications(dto.getWolID());
        if (modifications != null && !modifications.isEmpty())
        {
          for (WorkOrderLineModification wolModif : modifications)
          {
            // Only sequence numbers 1 to 3 are copied to the dto; any other sequence number is
            // silently ignored. A missing description in the session language becomes an empty
            // string, never null.
            switch (wolModif.getSequenceNumber())
            {
              case 1:
                dto.setModification1Code(wolModif.getCode());
                dto.setModification1Description((wolModif.getDescription(language) != null
                    ? wolModif.getDescription(language).getDescription()
                    : ""));
                break;
              case 2:
                dto.setModification2Code(wolModif.getCode());
                dto.setModification2Description((wolModif.getDescription(language) != null
                    ? wolModif.getDescription(language).getDescription()
                    : ""));
                break;
              case 3:
                dto.setModification3Code(wolModif.getCode());
                dto.setModification3Description((wolModif.getDescription(language) != null
                    ? wolModif.getDescription(language).getDescription()
                    : ""));
                break;
            }
          }
        }
        // Reading resumes at CODEUNIQUELY, which comes right after the quality grade description
        // in the select list.
        dto.setWolCodeUniquely("Y".equals(rs.getString(index++)));
        dto.setWolPrewash((rs.getInt(index++)) == 1);
        dto.setRequestedQty(rs.getInt(index++));
        dto.setCancelledQty(rs.getInt(index++));

        // The available quantity column only exists in the select when loadAvailableQty is set, so
        // the read must follow the same flag or every later column shifts by one.
        if (loadAvailableQty)
        {
          dto.setAvailableQty(rs.getInt(index++));
        }

        dto.setIpoPrioritySequenceNumber(rs.getShort(index++));
        dto.setIpoPriorityCode(rs.getString(index++));
        dto.setIpoPriorityDescription(rs.getString(index++));
        dto.setIpoPriorityColor(rs.getString(index++));
        dto.setIpoPriorityCategory(rs.getInt(index++));

        dto.setSdoPrioritySequenceNumber(rs.getShort(index++));
        dto.setSdoPriorityCode(rs.getString(index++));
        dto.setSdoPriorityDescription(rs.getString(index++));
        dto.setSdoPriorityColor(rs.getString(index++));

        dto.setSizeGroupCode(rs.getString(index++));
        dto.setSizeGroupDescription(rs.getString(index++));

        dto.setTimestamp(rs.getTimestamp(index++));
        dto.setSystemUserID(rs.getLong(index++));

        dto.setCustomerId(rs.getLong(index++));
        dto.setQualityGradePriority(rs.getInt(index++));
        dto.setCustomerOwned(rs.getString(index++));
        dto.setProductFinishingMethodId(rs.getLong(index++));
        dto.setOrigin(rs.getInt(index++));
        dto.setWearerEmploymentLinkId(rs.getInt(index++));
        dto.setCommonCustomerId(rs.getLong(index++));
        dto.setOtherCustomerId(rs.getLong(index++));

        result.add(dto);
      }

    }
    catch (SQLException e)
    {
      // On a database error the caller gets null instead of a list, so null and an empty list mean
      // different things.
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return result;
  }

  @Override
  public boolean areAllWorkOrderLinesApproved(long workOrderID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean allLinesApproved = false;

    try
    {
      // A single line still waiting for approval (status 0) makes this return a row. A work order
      // with no lines counts as fully approved.
      String sqlStatement = " select 1 \n" + "  from WORKORDERLINE WOL \n" +
          " where WOL.APPROVALSTATUS = ? \n" + "   and WOL.WORKORDER_ID = ? \n";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setInt(index++, 0);
      stmt.setLong(index, workOrderID);

      rs = stmt.executeQuery();

      // when no result is returned, means all workorderlines are approved
      allLinesApproved = !rs.next();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return allLinesApproved;
  }

  @Override
  public long getCorrectedQty(long workOrderLineID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    WorkOrderLine wol = null;
    try
    {

      // Sums the quantities of this line's stock transactions of the two listed transaction types.
      // When no rows match, the sum is null and NVL turns it into -1, so -1 means there is no
      // correction; a real total of -1 would look the same.
      String sqlStatement =
          " select NVL(sum(WOST.QUANTITY),-1)\r\n" + "  from WORKORDERLINE WOL\r\n" +
              "  join WORKORDERSTOCKTRANSACTION WOST\r\n" +
              "    on WOL.WORKORDERLINE_ID = WOST.WORKORDERLINE_ID\r\n" +
              " where WOL.WORKORDERLINE_ID = ?\r\n" + "   and exists\r\n" +
              " (select 1\r\n" + "          from STOCKTRANSACTION ST\r\n" +
              "         where ST.STOCKTRANSACTION_ID = WOST.STOCKTRANSACTION_ID\r\n" +
              "           and ST.TRANSACTIONTYPE_ID in (?, ?))\r\n";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, workOrderLineID);
      stmt.setLong(idx++, 1030L);
      stmt.setLong(idx++, 1031L);
      rs = stmt.executeQuery();

      if (!rs.next())
      {
        // An aggregate always gives one row, so this branch is only a guard; -1 is kept as the "no
        // correction" value.
        return -1;
      }

      return rs.getLong(1);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      // Errors also come back as -1, the same value as no correction.
      return -1;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

}
