package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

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
}
