/*
 * Reads and writes issue history lines in the ISSUEHISTORY table and maps them to IssueHistory
 * objects, IssueHistoryDTO rows or small invoice, shipment and export views. The constructor sets
 * the insert, update, select-by-id and delete statements. create and store both go through
 * createOrStore, which binds parameters in the exact column order of those strings, and loadInfo
 * reads them back by the same positions. The query methods take the connection from
 * Transaction.getConnection, append selection criteria where offered, bind, map columns by
 * position and close the result set and statement in a finally block. The invoicing queries lock
 * uninvoiced lines with select for update, and setLinesToInvoiced then writes the invoice header
 * onto the lines it is given.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.IssueHistoryDTO;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.VIssueHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDIssueHistory extends PersistenceDelegate<IssueHistory> implements IPDIssueHistory {

	/**
	 * Used only by actionsBeforeCreatePO to look up the invoice business unit for a customer and
	 * product pair.
	 */
	private IPDProduct pdProduct;
	/**
	 * Used by getCollectionPerf and dynamicGetCollection to resolve a cost center per row; a
	 * non-empty result holds the code at index 0 and the description at index 1.
	 */
	private IPDCostCenter pdCostCenter;
	/**
	 * Used by getLinesStralforsExport_IssueHistory to load invoice header details once per header
	 * id.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;
	
	/**
	 * The four SQL strings share one column order: CREATE and LOAD list the same 45 columns in the
	 * same sequence, and STORE sets the last 44 of them and then takes the id in its where clause.
	 * createOrStore and loadInfo address these columns by position, so adding or moving a column
	 * means changing the string, the bind sequence and the read sequence together.
	 */
	public PDIssueHistory() {
		// getParams(45) supplies the placeholders for the 45 listed columns; on create,
		// createOrStore binds exactly 45 values, the first being the new id.
		this.CREATE = "insert into ISSUEHISTORY" +
				" (issuehistory_id, processbusinessunit_id, forbusinessunit_id, uniqueitem_link_id, reasoncode_id, customer_link_id " +
				"\t, weareremployment_link_id, distributionpoint_link_id, product_link_id, assigndate, incircdate, quantity " +
				"\t, assignyear, assignweek, assignday, incircyear, incircweek, incircday " +
				"\t, issuestatus, invoiceheader_id, workstationcode, customerowned, customerrelated, issuegrade_id " +
				"\t, requestedgrade_id, prepcharge, currency_id, invoicebusinessunit_id, systemuser_id, timestamp " +
				"\t, primaryid, amount, sizedefinition_link_id, stockroom_id  " +
				", SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, workorder_id  " +
				", exportdate " +
				", shipmentlistline_id " +
				", originalgrade_id, originalstockdefperitem_id  " +
				", stockroomlocation_id, fromnonuniquestock, specialsizechargestatus, specialsizeprice " +
				")  values (" + getParams(45) + " )";
	
		// The id is the last placeholder here, not the first, so on store createOrStore starts at
		// index 1 with the process business unit and binds the id at index 45.
		this.STORE = "update ISSUEHISTORY set " +
		"processbusinessunit_id = ?, forbusinessunit_id = ?, uniqueitem_link_id = ?, reasoncode_id = ?, " +
		" \tcustomer_link_id = ?, weareremployment_link_id = ?, distributionpoint_link_id = ?, product_link_id = ?, assigndate = ?, incircdate = ?, " +
		" \tquantity = ?, assignyear = ?, assignweek = ?, assignday = ?, incircyear = ?, incircweek = ?, " +
		" \tincircday = ?, issuestatus = ?, invoiceheader_id = ?, workstationcode = ?, customerowned = ?, customerrelated = ?, " +
		" \tissuegrade_id = ?, requestedgrade_id = ?, prepcharge = ?, currency_id = ?, invoicebusinessunit_id = ?, systemuser_id = ?, " +
		" \ttimestamp = ?, primaryid = ?, amount = ?, sizedefinition_link_id = ?, stockroom_id = ?, " +
		" SUBSTITUTEFORPRODUCT_ID = ?, SUBSTITUTEFORSIZEDEFINITION_ID = ?, workorder_id = ? " +
		" , exportdate = ? " +
		", shipmentlistline_id  = ?" +
		", originalgrade_id = ?, originalstockdefperitem_id  = ?" +
		" , stockroomlocation_id = ?, fromnonuniquestock  = ?, specialsizechargestatus = ?, specialsizeprice = ? " +
		"   where issuehistory_id = ?";
		
		// Positions in this list are the ones loadInfo reads, for example 28 is
		// invoicebusinessunit_id and 45 is specialsizeprice.
		this.LOAD = "select issuehistory_id, processbusinessunit_id, forbusinessunit_id, uniqueitem_link_id, reasoncode_id, customer_link_id " +
				"\t, weareremployment_link_id, distributionpoint_link_id, product_link_id, assigndate, incircdate, quantity " +
				"\t, assignyear, assignweek, assignday, incircyear, incircweek, incircday " +
				"\t, issuestatus, invoiceheader_id, workstationcode, customerowned, customerrelated, issuegrade_id " +
				"\t, requestedgrade_id, prepcharge, currency_id, invoicebusinessunit_id, systemuser_id, timestamp " +
				"\t, primaryid, amount, sizedefinition_link_id, stockroom_id  " +
				", SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, workorder_id  " +
				", exportdate " +
				", shipmentlistline_id " +
				", originalgrade_id, originalstockdefperitem_id  " +
				", stockroomlocation_id, fromnonuniquestock, specialsizechargestatus, specialsizeprice " +
				" from ISSUEHISTORY where issuehistory_id = ? ";
		
		this.REMOVE = "delete from ISSUEHISTORY where issuehistory_id = ?";			
	}
	
	/**
	 * Fills the invoiced business unit only when the line has both a customer and a product and no
	 * invoiced business unit yet, so an existing value is never overwritten. Example: a line for
	 * customer 10 and product 20 with no invoiced unit gets whatever pdProduct returns for the ids
	 * 10 and 20.
	 */
	@Override
	protected void actionsBeforeCreatePO(IssueHistory obj) throws ServerArchipelException {	
		IssueHistory history = obj;
		if(history.getCustomer() != null && history.getProduct() != null && history.getInvoicedBusinessUnit() == null){
			history.setInvoicedBusinessUnit(this.pdProduct.getInvoiceBusinessUnit(history.getCustomer().getID(), history.getProduct().getID()));
		}		
	}
	
	/**
	 * Updates apply the same fill-in rule as inserts, so a line saved without an invoiced business
	 * unit gets one on update too.
	 */
	@Override
	protected void actionsBeforeStorePO(IssueHistory obj) throws ServerArchipelException {
		actionsBeforeCreatePO(obj);
	}	
		
	/**
	 * Loads full IssueHistory lines matching the criteria with customer, wearer, item, product and
	 * invoiced-unit details joined in, ordered by product, size definition and requested grade.
	 * Product, customer and reason code are joined through the comma list with equality
	 * conditions, so lines missing any of them are not returned; item, invoice header, wearer and
	 * business unit are outer joins and may be absent.
	 */
	@Override
	public ArrayList<IssueHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<IssueHistory> al = null;
		try {
			// Column positions read below: 1 to 29 are issue history columns, 30 to 34 unique and
			// ragged item data, 35 to 37 customer, 38 to 40 wearer, 41 and 42 product code and id,
			// 43 the reason code description, 44 the invoiced unit id, 45 the product description,
			// 46 and 47 the unit code and description, then 48 primary id, 49 amount, 50 reason
			// code, 51 size definition and 52 stock room.
			String sqlStatement = "select ih.issuehistory_id, ih.processbusinessunit_id, ih.forbusinessunit_id, ih.uniqueitem_link_id, ih.reasoncode_id, ih.customer_link_id, " + 
					" ih.weareremployment_link_id, ih.distributionpoint_link_id, ih.product_link_id, " +
					" ih.assigndate, ih.incircdate, ih.quantity, ih.assignyear, ih.assignweek, ih.assignday, " +
					" ih.incircyear, ih.incircweek, ih.incircday, ih.issuestatus, ih.invoiceheader_id, " + 
					" ih.workstationcode, ih.customerowned, ih.customerrelated, ih.issuegrade_id, " +
					" ih.requestedgrade_id, ih.prepcharge, ih.currency_id, ih.systemuser_id, ih.timestamp" +
					", ui.poolitem, ui.uniqueitem_id, ui.primaryid" +
					", ri.raggeditem_id, ri.primaryid "
					+ ", cust.customer_id, cust.customernumber, cust.name " 
					+ ", wearer.weareremployment_id, wearer.wearernumber, wearer.wearername" 
					+ ", prod.code, prod.product_id,  " + getCFsDescriptionSubSelect("IH.REASONCODE_ID", "REASONCODE", String.valueOf(this.getSession().getCurrentLanguage().getID()))
					+ ", ih.invoicebusinessunit_id, " + getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(this.getSession().getCurrentLanguage().getID()))
					+ ", bu.code,bu.description,ih.primaryid "
					+ ", ih.amount , rc.code"
					+ ",ih.sizedefinition_link_id"
					+ ", ih.stockroom_id"
					+ " from issuehistory ih "
					+ "      left outer join "
					+ "                 (uniqueitem_link uil "
					+ "                       left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id " 
					+ "                       left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id ) "
					+ "            on ih.uniqueitem_link_id = uil.uniqueitem_link_id "
					+ "      left outer join invoiceheader on ih.invoiceheader_id = invoiceheader.invoiceheader_id "
					+ "      left outer join weareremployment_link wearer on ih.weareremployment_link_id = wearer.weareremployment_link_id "
					+ "      left outer join businessunit bu on ih.invoicebusinessunit_id = bu.businessunit_id "
					+ "    , product_link prod, customer_link cust, reasoncode rc where ih.product_link_id = prod.product_link_id and " 
					+ "      ih.customer_link_id = cust.customer_link_id and "
					+ "      ih.reasoncode_id = rc.reasoncode_id ";
		
			// A null result from getSQLWhere means nothing is appended and nothing is bound;
			// otherwise the criteria text joins the fixed join conditions with AND and its
			// placeholders are bound by doBindVariables.
			String sqlWhere = this.getSQLWhere(sc);
			if(sqlWhere != null){
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			// The order clause is appended after the criteria so it stays the last clause of the
			// statement.
			sqlStatement += " order by ih.product_link_id, ih.sizedefinition_link_id, ih.requestedgrade_id ";
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null){
				this.doBindVariables(stmt, sc);
			}	
			rs = stmt.executeQuery();
			// The fetch size is only the initial capacity; the list grows as rows are added, and a
			// fetch size of 0 just starts it empty.
			al = new ArrayList<IssueHistory>(rs.getFetchSize());
			while(rs.next()){
				IssueHistory issuehistory = new IssueHistory(rs.getLong(1));
				long id2 = rs.getLong(2);
				if(rs.wasNull()){
					issuehistory.setProcessBusinessUnit(null);
				}
				else{
					issuehistory.setProcessBusinessUnit(new BusinessUnit(id2));
				}
				long id3 = rs.getLong(3);
				if(rs.wasNull()){
					issuehistory.setForBusinessUnit(null);
				}
				else{
					issuehistory.setForBusinessUnit(new BusinessUnit(id3));	
				}
				long id5 = rs.getLong(5);
				if(rs.wasNull()){
					issuehistory.setReasonCode(null);
				}
				else{
					issuehistory.setReasonCode(new ReasonCode(id5));	
				}
				// The reason code cannot be null here because the query requires ih.reasoncode_id
				// to equal a REASONCODE id, so column 5 always holds a value for a returned row.
				issuehistory.getReasonCode().setAllDescriptions(this.getSession().getCurrentLanguage(), rs.getString(43));
				long id8 = rs.getLong(8);
				if(rs.wasNull()){
					issuehistory.setDistributionPoint(null);
				}
				else{
					issuehistory.setDistributionPoint(new DistributionPoint(id8));	
				}				
				issuehistory.setAssignDate(rs.getTimestamp(10));
				issuehistory.setInCircDate(rs.getDate(11));
				issuehistory.setQuantity(rs.getInt(12));
				issuehistory.setAssignYear(rs.getInt(13));
				issuehistory.setAssignWeek(rs.getInt(14));
				issuehistory.setAssignDay(rs.getInt(15));
				issuehistory.setInCircYear(rs.getInt(16));
				issuehistory.setInCircWeek(rs.getInt(17));
				issuehistory.setInCircDay(rs.getInt(18));
				issuehistory.setIssueStatus(rs.getInt(19));
				long idIH = rs.getLong(20);
				// A NULL invoice header id is held as 0, the same value createOrStore turns back
				// into a database NULL.
				if(rs.wasNull()) idIH= 0;
				issuehistory.setInvoiceHeaderID(idIH);
				issuehistory.setWorkstationCode(rs.getString(21));
				// Flags are stored as the strings "Y" and "N"; anything other than "Y", including
				// NULL, reads as false.
				issuehistory.setCustomerOwned("Y".equals(rs.getString(22)));
				issuehistory.setCustomerRelated("Y".equals(rs.getString(23)));
				long id24 = rs.getLong(24);
				if(rs.wasNull()){
					issuehistory.setIssueGrade(null);
				}
				else{
					issuehistory.setIssueGrade(new QualityGrade(id24));		
				}
				long id25 = rs.getLong(25);
				if(rs.wasNull()){
					issuehistory.setRequestedGrade(null);
				}
				else{
					issuehistory.setRequestedGrade(new QualityGrade(id25));	
				}
				// A NULL prep charge becomes -999 so it can be told apart from a real 0. Example:
				// a NULL prepcharge loads as -999 and setLinesToInvoiced later writes PREPCHARGE
				// as NULL, while a stored 0 is written back as 0.
				issuehistory.setPrepCharge(rs.getDouble(26));
				if(rs.wasNull()){
					issuehistory.setPrepCharge(-999);
				}
				long id27 = rs.getLong(27);
				if(rs.wasNull()){
					issuehistory.setCurrency(null);
				}
				else{
					issuehistory.setCurrency(new Currency(id27));	
				}				
				issuehistory.setSystemUserID(rs.getLong(28));
				issuehistory.setTimestamp(rs.getTimestamp(29));
				
				// Customer number and name come from the joined customer_link row, so the returned
				// Customer carries them without another query.
				long custId = rs.getLong(35);
				if(!rs.wasNull()) {
					Customer cust = new Customer(custId);
					cust.setNumber(rs.getLong(36));
					cust.setName(rs.getString(37));
					issuehistory.setCustomer(cust);
				}else {
					issuehistory.setCustomer(null);
				}
				
				long wearerEmpl = rs.getLong(38);
				if(!rs.wasNull()) {
					WearerEmployment wel = new WearerEmployment(wearerEmpl);
					// The wearer here has no id; only its name and number are filled from the
					// wearer link row.
					wel.setWearer(new Wearer());
					wel.getWearer().setFullName(rs.getString(40));
					wel.getWearer().setWearerNumber(rs.getLong(39));								
					issuehistory.setWearerEmployment(wel);	
				}else {
					issuehistory.setWearerEmployment(null);
				}
				
				// Column 31 decides whether a unique item exists; column 30 then picks the
				// subclass, 1 giving UniqueItemPool and any other value UniqueItemNonPool.
				long uiID = rs.getLong(31);
				if(!rs.wasNull()){
					int poolItem = rs.getInt(30);
					if(poolItem == 1){
						issuehistory.setUniqueItem(new UniqueItemPool(uiID));		
					}
					else{
						issuehistory.setUniqueItem(new UniqueItemNonPool(uiID));
					}
					issuehistory.getUniqueItem().setPrimaryID(rs.getString(32));
				}
				// The ragged item is checked after the unique item, so when a link carries both,
				// the ragged item replaces the one set just above; ragged items are always wrapped
				// as UniqueItemNonPool.
				long riID = rs.getLong(33);
				if(!rs.wasNull()){
					issuehistory.setUniqueItem(new UniqueItemNonPool(riID));
					issuehistory.getUniqueItem().setPrimaryID(rs.getString(34));
				}
				
				long prodId = rs.getLong(42);
				if(!rs.wasNull()) {
					Product prod = new Product(prodId);
					prod.setCode(rs.getString(41));
					// The product description is applied only when the subselect returned a value.
					String prodDesc = rs.getString(45);
					if(!rs.wasNull()) {
						prod.setAllDescriptions(this.getSession().getCurrentLanguage(), prodDesc);
					}
					issuehistory.setProduct(prod);
				}else {
					issuehistory.setProduct(null);
				}
					
				long id44 = rs.getLong(44);
				if(rs.wasNull()){
					issuehistory.setInvoicedBusinessUnit(null);
				}
				else{
					issuehistory.setInvoicedBusinessUnit(new BusinessUnit(id44));
					issuehistory.getInvoicedBusinessUnit().setCode(rs.getString(46));
					issuehistory.getInvoicedBusinessUnit().setDescription(rs.getString(47));
				}
				
				issuehistory.setPrimaryID(rs.getString(48));
				issuehistory.setAmount(rs.getDouble(49));
				issuehistory.getReasonCode().setCode(rs.getString(50));
				// Size definition has no null check: a NULL column reads as 0 from getLong and
				// gives a SizeDefinition with id 0.
				issuehistory.setSizeDefinition(new SizeDefinition(rs.getLong(51)));
				
				long id52 = rs.getLong(52);
				if(rs.wasNull()){
					issuehistory.setStockRoom(null);
				}
				else{
					issuehistory.setStockRoom(new StockRoom(id52));						
				}
				
				
				al.add(issuehistory);
			}
		}
		catch (Exception e) 
		{
			// If handle returns instead of throwing, the method returns the rows mapped so far, or
			// null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Lists lines as IssueHistoryDTO rows with a cost center looked up per row. No order clause is
	 * added, so rows come in whatever order the database returns them.
	 */
	@Override
	public ArrayList getCollectionPerf(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {	
			String sqlStatement = "select ih.issuehistory_id, " +
					"\t\t\t  nvl(invoiceheader.invoiceheader_id, 0), " +
					"\t\t\t\tih.systemuser_id, " +
					"\t\t\t\tih.timestamp, " +
					"\t\t\t\tih.incircdate, " +
					"\t\t\t\tcust.customernumber, " +
					"\t\t\t\tcust.name, " +
					"\t\t\t\twearer.wearernumber, " +
					"\t\t\t\twearer.wearername, " +
					"\t\t\t\tnvl(ui.primaryid, ri.primaryid), " +
					"\t\t\t\tprod.code, " 
					+ getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(this.getSession().getCurrentLanguage().getID())) + ", "
					+ "\t\t\t\trc.code, " 
					+ getCFsDescriptionSubSelect("RC.REASONCODE_ID", "REASONCODE", String.valueOf(this.getSession().getCurrentLanguage().getID())) + ", "
					+ "\t\t\t\tih.quantity, " +
					"\t\t\t\tih.issuestatus, " +
					"\t\t\t\tbu.code, " +
					"\t\t\t\tbu.description, " +
					"\t\t\t\tih.amount, " +
					"\t\t\t\tih.specialsizeprice, " +
					"\t\t\t\twearer.distributionpoint_link_id, " +
					"\t\t\t\tih.distributionpoint_link_id, " +
					"       ih.customer_link_id  " +
					" from issuehistory ih  " +
					"      left outer join " +
					"            (uniqueitem_link uil  " +
					"                left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id  " +
					"                left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id  " +
					"            ) on ih.uniqueitem_link_id = uil.uniqueitem_link_id " +
					"      left outer join invoiceheader on ih.invoiceheader_id = invoiceheader.invoiceheader_id " +
					"      left outer join weareremployment_link wearer on ih.weareremployment_link_id = wearer.weareremployment_link_id " +
					"      left outer join businessunit bu on ih.invoicebusinessunit_id = bu.businessunit_id, " +
					"      product_link prod, customer_link cust, reasoncode rc " +
					" where ih.product_link_id = prod.product_link_id " +
					"   and ih.customer_link_id = cust.customer_link_id " +
					"   and ih.reasoncode_id = rc.reasoncode_id ";
			
			String sqlWhere = this.getSQLWhere(sc);
			if(sqlWhere != null){
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			// The result set is scrollable because last and beforeFirst below need a cursor that
			// can move in both directions; a forward-only result set rejects them.
			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			if(sqlWhere != null){
				this.doBindVariables(stmt, sc);
			}	
			rs = stmt.executeQuery();
			// The cursor goes to the last row and then back before the first row, so the while
			// loop still starts at row one.
			rs.last();
			rs.getRow();
			rs.beforeFirst();
			al = new ArrayList();
			IssueHistoryDTO vo = null;
			while(rs.next()){
				
				// Columns 1 to 20 feed the DTO constructor in select order: id, invoice header (0
				// when none through nvl), user, timestamp, in-circulation date, customer number
				// and name, wearer number and name, item primary id (unique item first, ragged
				// item otherwise), product code and description, reason code and description,
				// quantity, status, unit code and description, amount and special size price.
				vo = new IssueHistoryDTO(rs.getLong(1), rs.getLong(2),
						rs.getLong(3), rs.getTimestamp(4), rs.getDate(5), rs.getLong(6),
						rs.getString(7), rs.getLong(8),	rs.getString(9), rs.getString(10), rs.getString(11), rs.getString(12),
						rs.getString(13), rs.getString(14), rs.getInt(15), rs.getInt(16), rs.getString(17),
						rs.getString(18), rs.getDouble(19), rs.getDouble(20));
				// the wearer's distribution point wins over the one stored on the line
				long distPointLinkID = rs.getLong(21);
				// Example: a wearer at distribution point 5 gives 5 whatever the line holds; no
				// wearer point but a line point 8 gives 8; both NULL give -1 for the cost center
				// lookup.
				if(rs.wasNull()){
					distPointLinkID = rs.getLong(22);
					if(rs.wasNull()){
						distPointLinkID = -1;	
					}
				}
				// Column 23 is the line's customer link id; each row costs one extra call, and
				// when the returned list is empty the DTO keeps no cost center.
				ArrayList cc = this.pdCostCenter.getHistoryCostCenter(distPointLinkID, rs.getLong(23));
				if(!cc.isEmpty()){
					vo.setCostCenterCode((String) cc.get(0));
					vo.setCostCenterDesc((String) cc.get(1));
				}

				if(al.add(vo) == false){
					break;
				}
			}
			
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Returns the same row shape as getCollectionPerf plus the special size charge status in
	 * column 24, but the final statement is assembled by
	 * persistenceDelegateHelper.prepareDynamicSql from the from-and-where text, the fixed column
	 * list and the key column ih.issuehistory_id.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The text starts at the from clause; the select list comes from fixedColumns when
			// prepareDynamicSql builds the statement.
			String sqlStatement = " " +
					" from issuehistory ih  " +
					"      left outer join " +
					"            (uniqueitem_link uil  " +
					"                left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id  " +
					"                left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id  " +
					"            ) on ih.uniqueitem_link_id = uil.uniqueitem_link_id " +
					"      left outer join invoiceheader on ih.invoiceheader_id = invoiceheader.invoiceheader_id " +
					"      left outer join weareremployment_link wearer on ih.weareremployment_link_id = wearer.weareremployment_link_id " +
					"      left outer join businessunit bu on ih.invoicebusinessunit_id = bu.businessunit_id, " +
					"      product_link prod, customer_link cust, reasoncode rc " +
					" where ih.product_link_id = prod.product_link_id " +
					"   and ih.customer_link_id = cust.customer_link_id " +
					"   and ih.reasoncode_id = rc.reasoncode_id ";
			
			// The order of these columns fixes the positions read below: 21 and 22 are the wearer
			// and line distribution points, 23 the customer link and 24 the special size charge
			// status.
			String fixedColumns = " ih.issuehistory_id, " +
				"\t\t\t  nvl(invoiceheader.invoiceheader_id, 0), " +
				"\t\t\t\tih.systemuser_id, " +
				"\t\t\t\tih.timestamp, " +
				"\t\t\t\tih.incircdate, " +
				"\t\t\t\tcust.customernumber, " +
				"\t\t\t\tcust.name, " +
				"\t\t\t\twearer.wearernumber, " +
				"\t\t\t\twearer.wearername, " +
				"\t\t\t\tnvl(ui.primaryid, ri.primaryid), " +
				"\t\t\t\tprod.code prodcode, " + getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK", String.valueOf(this.getSession().getCurrentLanguage().getID())) 
				+ " proddesc, " +
				"\t\t\t\trc.code rccode, " + getCFsDescriptionSubSelect("RC.REASONCODE_ID", "REASONCODE", String.valueOf(this.getSession().getCurrentLanguage().getID())) 
				+ " rcdesc, " +
				"\t\t\t\tih.quantity, " +
				"\t\t\t\tih.issuestatus, " +
				"\t\t\t\tbu.code bucode, " +
				"\t\t\t\tbu.description budesc, " +
				"\t\t\t\tih.amount, " +
				"\t\t\t\tih.specialsizeprice, " +
				"\t\t\t\twearer.distributionpoint_link_id we_dp_id, " +
				"\t\t\t\tih.distributionpoint_link_id ih_dp_id, " +
				"      ih.customer_link_id, IH.SPECIALSIZECHARGESTATUS ";
			
			String sqlWhere = this.getSQLWhere(sc);
			if(sqlWhere != null){
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			String sqlToExecute = this.persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "ih.issuehistory_id", this);
			stmt = con.prepareStatement(sqlToExecute);
			if(sqlWhere != null){
				this.doBindVariables(stmt, sc);
			}	
			// Criteria values are bound first and row-load values after them;
			// doBindRowLoadVariables is called even when there are no criteria.
			this.doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();
			
			al = new ArrayList(rs.getFetchSize());
			IssueHistoryDTO vo = null;
			
			// For a count request the first column of the first row is returned as a single Long
			// in the list; if no row comes back, the loop below finds none and the list stays
			// empty.
			if(this.isCountSelect(sc)){
				if(rs.next()){
					al.add(new Long(rs.getLong(1)));
					return al;
				}
			}
			
			while(rs.next()){
				
				vo = new IssueHistoryDTO(rs.getLong(1), rs.getLong(2),
						rs.getLong(3), rs.getTimestamp(4), rs.getDate(5), rs.getLong(6),
						rs.getString(7), rs.getLong(8),	rs.getString(9), rs.getString(10), rs.getString(11), rs.getString(12),
						rs.getString(13), rs.getString(14), rs.getInt(15), rs.getInt(16), rs.getString(17),
						rs.getString(18), rs.getDouble(19), rs.getDouble(20));
				long distPointLinkID = rs.getLong(21);
				if(rs.wasNull()){
					distPointLinkID = rs.getLong(22);
					if(rs.wasNull()){
						distPointLinkID = -1;	
					}
				}
				// A NULL special size charge status reads as 0 from getByte.
				vo.setSpecialSizeChargeStatus(rs.getByte(24));
				ArrayList cc = this.pdCostCenter.getHistoryCostCenter(distPointLinkID, rs.getLong(23));
				if(!cc.isEmpty()){
					vo.setCostCenterCode((String) cc.get(0));
					vo.setCostCenterDesc((String) cc.get(1));
				}

				if(al.add(vo) == false){
					break;
				}
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Fills an existing IssueHistory from the LOAD statement by position, using the object's own
	 * id as the only parameter; a missing row raises an SQLException carrying NO_DATA_FOUND. Id
	 * columns other than the invoice header become a null reference when NULL, otherwise a stub
	 * object holding only the id.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, IssueHistory po) throws Exception {
		ResultSet rs = null;
		try {
			IssueHistory issuehistory = po;
			stmt.setLong(1, issuehistory.getID());
			rs = stmt.executeQuery();
			if(!rs.next()){
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id2 = rs.getLong(2);
			if(rs.wasNull()){
				issuehistory.setProcessBusinessUnit(null);
			}
			else{
				issuehistory.setProcessBusinessUnit(new BusinessUnit(id2));
			}
			long id3 = rs.getLong(3);
			if(rs.wasNull()){
				issuehistory.setForBusinessUnit(null);
			}
			else{
				issuehistory.setForBusinessUnit(new BusinessUnit(id3));	
			}
			long id5 = rs.getLong(5);
			if(rs.wasNull()){
				issuehistory.setReasonCode(null);
			}
			else{
				issuehistory.setReasonCode(new ReasonCode(id5));	
			}
			long id6 = rs.getLong(6);
			if(rs.wasNull()){
				issuehistory.setCustomer(null);
			}
			else{
				issuehistory.setCustomer(new Customer(id6));	
			}	
			long id7 = rs.getLong(7);
			if(rs.wasNull()){
				issuehistory.setWearerEmployment(null);
			}
			else{
				issuehistory.setWearerEmployment(new WearerEmployment(id7));	
			}
			long id8 = rs.getLong(8);
			if(rs.wasNull()){
				issuehistory.setDistributionPoint(null);
			}
			else{
				issuehistory.setDistributionPoint(new DistributionPoint(id8));	
			}	
			long id9 = rs.getLong(9);
			if(rs.wasNull()){
				issuehistory.setProduct(null);
			}
			else{
				issuehistory.setProduct(new Product(id9));	
			}				
			issuehistory.setAssignDate(rs.getTimestamp(10));
			issuehistory.setInCircDate(rs.getDate(11));
			issuehistory.setQuantity(rs.getInt(12));
			issuehistory.setAssignYear(rs.getInt(13));
			issuehistory.setAssignWeek(rs.getInt(14));
			issuehistory.setAssignDay(rs.getInt(15));
			issuehistory.setInCircYear(rs.getInt(16));
			issuehistory.setInCircWeek(rs.getInt(17));
			issuehistory.setInCircDay(rs.getInt(18));
			issuehistory.setIssueStatus(rs.getInt(19));
			long idIH = rs.getLong(20);
			if(rs.wasNull()) idIH = 0;
			issuehistory.setInvoiceHeaderID(idIH);
			issuehistory.setWorkstationCode(rs.getString(21));
			issuehistory.setCustomerOwned("Y".equals(rs.getString(22)));
			issuehistory.setCustomerRelated("Y".equals(rs.getString(23)));
			long id24 = rs.getLong(24);
			if(rs.wasNull()){
				issuehistory.setIssueGrade(null);
			}
			else{
				issuehistory.setIssueGrade(new QualityGrade(id24));		
			}
			long id25 = rs.getLong(25);
			if(rs.wasNull()){
				issuehistory.setRequestedGrade(null);
			}
			else{
				issuehistory.setRequestedGrade(new QualityGrade(id25));	
			}
			// There is no -999 marker here as in getCollection: a NULL prep charge reads as 0 from
			// getDouble.
			issuehistory.setPrepCharge(rs.getDouble(26));
			long id27 = rs.getLong(27);
			if(rs.wasNull()){
				issuehistory.setCurrency(null);
			}
			else{
				issuehistory.setCurrency(new Currency(id27));	
			}	
			long id28 = rs.getLong(28);
			if(rs.wasNull()){
				issuehistory.setInvoicedBusinessUnit(null);
			}
			else{
				issuehistory.setInvoicedBusinessUnit(new BusinessUnit(id28));	
			}
			issuehistory.setSystemUserID(rs.getLong(29));
			issuehistory.setTimestamp(rs.getTimestamp(30));
			issuehistory.setPrimaryID(rs.getString(31));
			issuehistory.setAmount(rs.getDouble(32));
			long id33 = rs.getLong(33);
			if(rs.wasNull()){
				issuehistory.setSizeDefinition(null);
			}
			else{
				issuehistory.setSizeDefinition(new SizeDefinition(id33));	
			}
			
			long id34 = rs.getLong(34);
			if(rs.wasNull()){
				issuehistory.setStockRoom(null);
			}
			else{
				issuehistory.setStockRoom(new StockRoom(id34));	
			}
			
			long id35 = rs.getLong(35);
			if(rs.wasNull()){
				issuehistory.setSubstituteProduct(null);
			}
			else{
				issuehistory.setSubstituteProduct(new Product(id35));
			}
			
			long id36 = rs.getLong(36);
			if(rs.wasNull()){
				issuehistory.setSubstituteSizeDefinition(null);
			}
			else{
				issuehistory.setSubstituteSizeDefinition(new SizeDefinition(id36));
			}
			
			long id37 = rs.getLong(37);
			if(rs.wasNull()){
				issuehistory.setWorkOrder(null);
			}
			else{
				issuehistory.setWorkOrder(new WorkOrder(id37));
			}
			
			issuehistory.setExportdate(rs.getDate(38));
			
			long id39 = rs.getLong(39);
			if(rs.wasNull()) {
				issuehistory.setShipmentListLine(null);
			} else {
				issuehistory.setShipmentListLine(new ShipmentListLine(id39));
			}
			
			long id40 = rs.getLong(40);
			if(rs.wasNull()) {
				issuehistory.setOriginalGrade(null);
			} else {
				issuehistory.setOriginalGrade(new QualityGrade(id40));
			}
			
			long id41 = rs.getLong(41);
			if(rs.wasNull()) {
				issuehistory.setOriginalStockDefPerItem(null);
			} else {
				issuehistory.setOriginalStockDefPerItem(new StockDefinitionPerItem(id41));
			}

			long id42 = rs.getLong(42);
			if(rs.wasNull()) {
				issuehistory.setStockRoomLocation(null);
			} else {
				issuehistory.setStockRoomLocation(new StockRoomLocation(id42));
			}
				
			// The flag is kept three-valued: NULL stays null, "Y" gives true and any other value
			// false; createOrStore writes it back the same way.
			String fromNonUniqueStock = rs.getString(43);
			if(rs.wasNull()) {
				issuehistory.setFromNonUniqueStock(null);
			} else {
				issuehistory.setFromNonUniqueStock("Y".equals(fromNonUniqueStock));
			}
				
			// NULL special size status and price both read as 0.
			issuehistory.setSpecialSizeChargeStatus(rs.getByte(44));
			issuehistory.setSpecialSizeChargePrice(rs.getDouble(45));
		}
		finally{
			DbUtils.close(rs);
		}	
	}
	
	/**
	 * Nothing is loaded beyond what loadInfo reads.
	 */
	@Override
	public void loadDetails(IssueHistory po) throws ServerArchipelException {
	}

	/**
	 * Binds one IssueHistory to the CREATE or STORE statement and runs it. On create the new id
	 * comes from getTableNextID and goes first; on store the object's id goes last for the where
	 * clause. Returns the new id on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		IssueHistory issuehistory = (IssueHistory)po;
		if(createOperation){
			id = this.getTableNextID(Transaction.getConnection(), "ISSUEHISTORY");
			stmt.setLong(index++, id);
		}
		if(issuehistory.getProcessBusinessUnit() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getProcessBusinessUnit().getID());	
		}
		if(issuehistory.getForBusinessUnit() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getForBusinessUnit().getID());	
		}	
		if(issuehistory.getUniqueItem() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getUniqueItem().getID());	
		}
		if(issuehistory.getReasonCode() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getReasonCode().getID());	
		}
		if(issuehistory.getCustomer() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getCustomer().getID());	
		}	
		if(issuehistory.getWearerEmployment() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getWearerEmployment().getID());	
		}
		if(issuehistory.getDistributionPoint() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getDistributionPoint().getID());	
		}	
		if(issuehistory.getProduct() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getProduct().getID());	
		}
		stmt.setTimestamp(index++, issuehistory.getAssignDate());
		stmt.setDate(index++, issuehistory.getInCircDate());
		stmt.setInt(index++, issuehistory.getQuantity());
		stmt.setInt(index++, issuehistory.getAssignYear());
		stmt.setInt(index++, issuehistory.getAssignWeek());
		stmt.setInt(index++, issuehistory.getAssignDay());
		stmt.setInt(index++, issuehistory.getInCircYear());
		stmt.setInt(index++, issuehistory.getInCircWeek());
		stmt.setInt(index++, issuehistory.getInCircDay());
		stmt.setInt(index++, issuehistory.getIssueStatus());
		// An invoice header id of 0 means none and is written as NULL, matching how the loaders
		// turn NULL into 0.
		if(issuehistory.getInvoiceHeaderID() == 0){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getInvoiceHeaderID());	
		}	
		stmt.setString(index++, issuehistory.getWorkstationCode());
		stmt.setString(index++, issuehistory.getCustomerOwned() ? "Y" : "N");
		stmt.setString(index++, issuehistory.getCustomerRelated() ? "Y" : "N");
		if(issuehistory.getIssueGrade() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getIssueGrade().getID());	
		}	
		if(issuehistory.getRequestedGrade() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getRequestedGrade().getID());	
		}	
		// The prep charge has no null branch and is written exactly as the object holds it.
		stmt.setDouble(index++, issuehistory.getPrepCharge());
		
		if(issuehistory.getCurrency() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getCurrency().getID());	
		}	
		if(issuehistory.getInvoicedBusinessUnit() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getInvoicedBusinessUnit().getID());	
		}	
		// The user id comes from the caller and the timestamp is always the current time, so the
		// object's own timestamp is not written.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, issuehistory.getPrimaryID());
		stmt.setDouble(index++, issuehistory.getAmount());
		// Size definition is required: there is no null branch, so a line without one fails here
		// with a NullPointerException before the statement runs.
		stmt.setLong(index++, issuehistory.getSizeDefinition().getID());
		
		if(issuehistory.getStockRoom() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getStockRoom().getID());	
		}
		
		if(issuehistory.getSubstituteProduct() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getSubstituteProduct().getID());	
		}
		
		if(issuehistory.getSubstituteSizeDefinition() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getSubstituteSizeDefinition().getID());	
		}
		
		if(issuehistory.getWorkOrder() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getWorkOrder().getID());
		}
		
		stmt.setDate(index++, issuehistory.getExportdate());
		
		if(issuehistory.getShipmentListLine() == null){
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getShipmentListLine().getID());
		}		
		
		if(issuehistory.getOriginalGrade() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getOriginalGrade().getID());
		}		
		
		if(issuehistory.getOriginalStockDefPerItem() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getOriginalStockDefPerItem().getID());
		}		
		
		if(issuehistory.getStockRoomLocation() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		}
		else{
			stmt.setLong(index++, issuehistory.getStockRoomLocation().getID());
		}		
		
		// Null writes a NULL VARCHAR, true "Y" and false "N", keeping the three states that
		// loadInfo reads.
		if(issuehistory.getFromNonUniqueStock() == null) {
			stmt.setNull(index++, Types.VARCHAR);
		}
		else{
			stmt.setString(index++, issuehistory.getFromNonUniqueStock() ? "Y" : "N");
		}		
		
		stmt.setByte(index++, issuehistory.getSpecialSizeChargeStatus());
		stmt.setDouble(index++, issuehistory.getSpecialSizeChargePrice());
		
		// On store the index is 45 at this point, the where placeholder of STORE.
		if(!createOperation){
			stmt.setLong(index++, po.getID());
		}	
		int rows = stmt.executeUpdate();
		// An update that touches no row raises NO_DATA_FOUND so the caller learns the line no
		// longer exists; inserts never take this branch.
		if(!createOperation && rows == 0){
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * Returns the id drawn inside createOrStore.
	 */
	@Override
	public long create(PreparedStatement stmt, IssueHistory po, long sysUserID) throws Exception {
		return this.createOrStore(stmt, po, sysUserID, true);
	}
	/**
	 * The 0 that createOrStore returns for an update is discarded.
	 */
	@Override
	public void store(PreparedStatement stmt, IssueHistory po, long sysUserID) throws Exception {
		this.createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Maps a SelectionCriteria property name to a qualified column name. Matching uses equals, so
	 * names are case-sensitive, and an unknown name throws IllegalArgumentException. "customer"
	 * and "invoiceNumber" point at the cust and invoiceheader aliases, so they only work in
	 * queries that join those tables under those names, such as getCollection, getCollectionPerf
	 * and dynamicGetCollection.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if(property.equals("assignDate")){
			return "ih.ASSIGNDATE";
		}
		else if(property.equals("assignDay")){
			return "ih.ASSIGNDAY";
		}	
		else if(property.equals("assignWeek")){
			return "ih.ASSIGNWEEK";
		}
		else if(property.equals("assignYear")){
			return "ih.ASSIGNYEAR";
		}	
		else if(property.equals("currency")){
			return "ih.CURRENCY_id";
		}
		else if(property.equals("customer")){
			return "cust.customer_id";
		}
		else if(property.equals("customerOwned")){
			return "ih.CUSTOMEROWNED";
		}	
		else if(property.equals("customerRelated")){
			return "ih.CUSTOMERRELATED";
		}
		else if(property.equals("distributionPoint")){
			return "ih.DISTRIBUTIONPOINT_LINK_ID";
		}	
		else if(property.equals("forBusinessUnit")){
			return "ih.FORBUSINESSUNIT_ID";
		}
		else if(property.equals("inCircDate")){
			return "ih.INCIRCDATE";
		}	
		else if(property.equals("inCircDay")){
			return "ih.INCIRCDAY";
		}
		else if(property.equals("inCircWeek")){
			return "ih.INCIRCWEEK";
		}	
		else if(property.equals("inCircYear")){
			return "ih.INCIRCYEAR";
		}
		else if(property.equals("invoiceHeaderID")){
			return "ih.INVOICEHEADER_ID";
		}
		else if(property.equals("issueGrade")){
			return "ih.ISSUEGRADE_id";
		}	
		else if(property.equals("issueStatus")){
			return "ih.ISSUESTATUS";
		}
		else if(property.equals("invoiceNumber")){
			return "invoiceheader.invoicenumber";
		}	
		else if(property.equals("invoicedBusinessUnit")){
			return "ih.INVOICEBUSINESSUNIT_ID";
		}
		else if(property.equals("workorder_id")){
			return "ih.WORKORDER_ID";
		}
		else if(property.equals("shipmentlistline_id")) {
			return "ih.SHIPMENTLISTLINE_ID";			
		}
		else{
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Sets the in-circulation date with its derived year, week and day on the lines of one unique
	 * item that have no date yet, stamping the current user and time. A line counts as undated
	 * when INCIRCDATE is NULL or equals 01/01/0001, because nvl maps NULL to that same date; lines
	 * with any other date are left untouched.
	 */
	@Override
	public void updateInCirculationDate(long uniqueItemID, Date inCircDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = "update ISSUEHISTORY set INCIRCDATE = ?, INCIRCYEAR = ?, INCIRCWEEK = ?, INCIRCDAY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			"where UNIQUEITEM_LINK_ID = ? and nvl(INCIRCDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy')";
			stmt = con.prepareStatement(sqlStatement);
			Calendar cal = Calendar.getInstance();
			cal.setTime(inCircDate);
			stmt.setDate(1, inCircDate);
			// All three derived values come from the given date through ABSUtil; the Calendar only
			// turns it into a java.util.Date for the first two helpers.
			stmt.setInt(2, ABSUtil.getYearNumberOfWeek(cal.getTime()));
			stmt.setInt(3, ABSUtil.getWeekNumber(cal.getTime()));
			stmt.setInt(4, ABSUtil.getABSDayOfWeek(inCircDate));
			stmt.setLong(5, this.getSysUserID());
			stmt.setTimestamp(6, timestamp);
			stmt.setLong(7, uniqueItemID);
			// The updated row count is not checked, so a call for an item whose lines already have
			// a date changes nothing and raises nothing.
			stmt.executeUpdate();
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			DbUtils.close(stmt);
		}	
	}

	/**
	 * Filters on the assign date with no activity restriction.
	 */
	@Override
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
		return this.getLinesToInvoice(invoiceBU, customer, startDate, endDate, null, false);
	}
	
	/**
	 * Selects uninvoiced lines of one customer within a date range and locks them with for update
	 * until the transaction ends. exportProteus switches the date filter from the assign date to
	 * the in-circulation date, and a non-empty activity list keeps only lines whose product group
	 * belongs to one of those activities. A null invoiceBU drops the business unit filter, and
	 * that same null is then set on every returned line.
	 */
	@Override
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList customerActivities, boolean exportProteus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		boolean isInvoicedPerActivity = customerActivities != null && customerActivities.size() > 0;
		try {
			// Both dates are compared with TRUNC of the column, so times are ignored and the end
			// date counts for the whole day. Only lines whose invoice header is NULL or 0 are
			// picked, and the equality with DISTRIBUTIONPOINT leaves out lines without a
			// distribution point.
			String sqlStatement = 
			"select IH.ISSUEHISTORY_ID, IH.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, IH.ISSUESTATUS, IH.PRODUCT_LINK_ID, IH.REASONCODE_ID, RC.ALLOWPREPCHARGES, IH.QUANTITY, IH.ASSIGNDATE, IH.PROCESSBUSINESSUNIT_ID, ih.incircdate from ISSUEHISTORY IH " +
			", DISTRIBUTIONPOINT DIP, REASONCODE RC " + (isInvoicedPerActivity ? ", PRODUCT PR, PRODUCTGROUP PRG " : "") +
			"where " + (invoiceBU == null ? "" : " IH.INVOICEBUSINESSUNIT_ID = ? and ") + "IH.CUSTOMER_LINK_ID = ? and " + "TRUNC(( " + (exportProteus == false ? "IH.ASSIGNDATE" : "ih.incircdate ") + ")) >= ? and TRUNC(( " + (exportProteus == false ? "IH.ASSIGNDATE" : "ih.incircdate ") + ")) <= ? and " +
			"nvl(IH.INVOICEHEADER_ID, 0) = 0 and IH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and IH.REASONCODE_ID = RC.REASONCODE_ID " +
						(isInvoicedPerActivity ? (" and IH.PRODUCT_LINK_ID = PR.PRODUCT_ID and PR.PRODUCTGROUP_ID = PRG.PRODUCTGROUP_ID and " +
														" PRG.ACTIVITY_ID in " + ABSUtil.addMarksInSQLStatement(customerActivities.size())) : " ") +
			"order by IH.PROCESSBUSINESSUNIT_ID " +
			" for update of IH.ISSUEHISTORY_ID ";
			stmt = con.prepareStatement(sqlStatement);
			// Placeholder order follows the text: the business unit only when given, then
			// customer, start and end date, then one value per activity. Example: a unit and two
			// activities give 1 unit, 2 customer, 3 start, 4 end, 5 and 6 activity ids; without a
			// unit the customer moves to 1.
			int index = 1;
			if(invoiceBU != null)
				stmt.setLong(index++, invoiceBU.getID());
			stmt.setLong(index++, customer.getID());
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			if(isInvoicedPerActivity) {
				Iterator cua = customerActivities.iterator();
				while(cua.hasNext()) {
					// Each list element must be a CustomerActivities; the cast fails otherwise.
					stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
				}
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()){
				IssueHistory ih = new IssueHistory(rs.getLong(1));
				ih.setInvoicedBusinessUnit(invoiceBU);
				ih.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				ih.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
				ih.setIssueStatus(rs.getInt(4));
				ih.setProduct(new Product(rs.getLong(5)));
				ih.setReasonCode(new ReasonCode(rs.getLong(6)));
				ih.getReasonCode().setAllowPrepCharges("Y".equals(rs.getString(7)));
				ih.setQuantity(rs.getInt(8));
				ih.setAssignDate(rs.getTimestamp(9));
				ih.setProcessBusinessUnit(new BusinessUnit(rs.getLong(10)));
				ih.setInCircDate(rs.getDate(11));
				al.add(ih);
			}
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Special size charging uses the variant without a start date.
	 */
	@Override
	public ArrayList getLinesToInvoiceForSpecialSize(BusinessUnit invoiceBU, Customer customer, Date endDate) throws ServerArchipelException {
		return this.getLinesToInvoice(invoiceBU, customer, endDate);
	}
	
	/**
	 * Selects and locks with for update every uninvoiced line of a customer for one invoice
	 * business unit with an assign date up to endDate, ordered by wearer employment, product and
	 * process unit. invoiceBU must not be null here because its id is bound unconditionally.
	 */
	@Override
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date endDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// Budget protection filtering applies only when the module is installed and the customer's
		// budget protection is set up for garments; the customer side is only examined when the
		// module check passes.
		boolean excludeBudgetProtection = hasBudgetProtection() && (customer.getCustomerBudgetProtection() != null && 
																    customer.getCustomerBudgetProtection().isGarmentSetup());
		try {
			// When filtering, DISTRIBPOINTBGPROTECTION is joined by equality, so only lines whose
			// distribution point has such a row are returned, and its GARMENTSETUP flag is
			// selected as column 12.
			String sqlStatement = 
			"select IH.ISSUEHISTORY_ID, IH.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, IH.ISSUESTATUS, IH.PRODUCT_LINK_ID, " + 
			"IH.REASONCODE_ID, RC.ALLOWPREPCHARGES, IH.QUANTITY, IH.ASSIGNDATE, IH.WEAREREMPLOYMENT_LINK_ID, IH.PROCESSBUSINESSUNIT_ID " + 
			(excludeBudgetProtection ? ", DIPBP.GARMENTSETUP " : "") + 
			", IH.SIZEDEFINITION_LINK_ID, RC.SPECIALSIZECHARGE, IH.SPECIALSIZECHARGESTATUS, IH.FORBUSINESSUNIT_ID " +
			"from ISSUEHISTORY IH " + 
			", DISTRIBUTIONPOINT DIP" + (excludeBudgetProtection ? ", DISTRIBPOINTBGPROTECTION DIPBP" : "") +
			", REASONCODE RC " + 
			"where IH.INVOICEBUSINESSUNIT_ID = ? and " + 
			"IH.CUSTOMER_LINK_ID = ? and " + 
			"TRUNC(IH.ASSIGNDATE) <= ? and " +
			"nvl(IH.INVOICEHEADER_ID, 0) = 0 and " +
			(excludeBudgetProtection ? " DIPBP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and " : "") +
			"IH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and " +
			"IH.REASONCODE_ID = RC.REASONCODE_ID " +
			" order by IH.WEAREREMPLOYMENT_LINK_ID, IH.PRODUCT_LINK_ID, IH.PROCESSBUSINESSUNIT_ID " +
			" for update of IH.ISSUEHISTORY_ID ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceBU.getID());
			stmt.setLong(2, customer.getID());
			stmt.setDate(3, endDate);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()){
				IssueHistory ih = new IssueHistory(rs.getLong(1));
				ih.setInvoicedBusinessUnit(invoiceBU);
				ih.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				ih.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
				ih.setIssueStatus(rs.getInt(4));
				ih.setProduct(new Product(rs.getLong(5)));
				ih.setReasonCode(new ReasonCode(rs.getLong(6)));
				ih.getReasonCode().setAllowPrepCharges("Y".equals(rs.getString(7)));
				ih.setQuantity(rs.getInt(8));
				ih.setAssignDate(rs.getTimestamp(9));
				long id = rs.getLong(10);
				// A NULL wearer employment gives null instead of a stub with id 0.
				ih.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
				ih.setProcessBusinessUnit(new BusinessUnit(rs.getLong(11)));
				
				// the column positions shift when the budget protection column is selected
				int idx = 12;
				// Example: without the flag the size definition is read at 12 and the for-business
				// unit at 15; with it the flag is 12, the size definition 13 and the for-business
				// unit 16.
				if(excludeBudgetProtection) {
					DistribPointBgProtection dipbp = new DistribPointBgProtection(ih.getDistributionPoint().getID());
					dipbp.setGarmentSetup("Y".equals(rs.getString(idx++)));
					ih.getDistributionPoint().setDistributionPointBgProtection(dipbp);
				}
				
				ih.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				ih.getReasonCode().setSpecialSizeCharge("Y".equals(rs.getString(idx++)));
				ih.setSpecialSizeChargeStatus(rs.getByte(idx++));
				ih.setForBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				
				al.add(ih);
			}
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Marks each given line as invoiced on the invoice header, writing its currency and prep
	 * charge plus either amount and issue status or, for special size charging, special size price
	 * and special size charge status. One prepared statement is reused and executed once per line,
	 * and all lines get the same timestamp.
	 */
	@Override
	public void setLinesToInvoiced(ArrayList issueLines, InvoiceHeader invoiceHeader, boolean specialSizeCharge) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			// A null or empty list returns before any statement is prepared.
			if(issueLines == null || issueLines.size() == 0) return;
			String sqlStatement = 
			"update ISSUEHISTORY set INVOICEHEADER_ID = ?, CURRENCY_ID = ?, PREPCHARGE = ?, " + 
			(!specialSizeCharge ? "AMOUNT = ?, " : "SPECIALSIZEPRICE = ?, ") + 
			(!specialSizeCharge ? "ISSUESTATUS = ?, " : " SPECIALSIZECHARGESTATUS = ?, ") +
			"SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			"where ISSUEHISTORY_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			Iterator it = issueLines.iterator();
			while(it.hasNext()) {
				int idx = 1;
				IssueHistory ih = (IssueHistory)it.next();	
				stmt.setLong(idx++, invoiceHeader.getID());
				// The invoice header and its currency must both be set, since their ids are bound
				// for every line.
				stmt.setLong(idx++, invoiceHeader.getCurrency().getID());
				// -999 marks a prep charge that was null in the database
				if(ih.getPrepCharge() == -999) stmt.setNull(idx++, Types.NUMERIC);
				else stmt.setDouble(idx++, ih.getPrepCharge());
				// With specialSizeCharge the price and status come from the special size fields,
				// matching the column names chosen for the statement.
				stmt.setDouble(idx++, !specialSizeCharge ? ih.getAmount() : ih.getSpecialSizeChargePrice());
				stmt.setInt(idx++, !specialSizeCharge ? ih.getIssueStatus() : ih.getSpecialSizeChargeStatus());
				stmt.setLong(idx++, this.getSysUserID());
				stmt.setTimestamp(idx++, timestamp);
				stmt.setLong(idx++, ih.getID());
				stmt.executeUpdate();
			}			
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns the latest assign date of stock lines without a unique item that match the
	 * reservation's stock definition and grade: same stock room, product, size, ownership and
	 * customer. With no customer on the stock definition, lines whose customer is NULL or 0 match
	 * and one placeholder fewer is bound.
	 */
	@Override
	public Date getMaxAssignDate(StockReservationPerGrade srpg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 
			"select max(IH.ASSIGNDATE) from ISSUEHISTORY IH where " + 
			(srpg.getStockDefinitionPerItem().getCustomer() != null ? "IH.CUSTOMER_LINK_ID = ? and " : " nvl(IH.CUSTOMER_LINK_ID, 0) = 0 and ") +
			"nvl(IH.UNIQUEITEM_LINK_ID, 0) = 0 and IH.CUSTOMEROWNED = ? and IH.CUSTOMERRELATED = ? and IH.STOCKROOM_ID = ? and " + 
			"IH.PRODUCT_LINK_ID = ? and IH.SIZEDEFINITION_LINK_ID = ? AND IH.ISSUEGRADE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			if(srpg.getStockDefinitionPerItem().getCustomer() != null) stmt.setLong(index++, srpg.getStockDefinitionPerItem().getCustomer().getID());
			stmt.setString(index++, srpg.getStockDefinitionPerItem().isCustomerOwned() ? "Y" : "N");
			// CUSTOMERRELATED is "Y" exactly when the stock definition has a customer, the same
			// test that chose the customer filter.
			stmt.setString(index++, srpg.getStockDefinitionPerItem().getCustomer() != null ? "Y" : "N");
			stmt.setLong(index++, srpg.getStockDefinitionPerItem().getStockRoom().getID());
			stmt.setLong(index++, srpg.getStockDefinitionPerItem().getProduct().getID());
			stmt.setLong(index++, srpg.getStockDefinitionPerItem().getSizeDefinition().getID());
			stmt.setLong(index++, srpg.getQualityGrade().getID());			
			rs = stmt.executeQuery();
			// max without group by yields one row even when nothing matches, holding NULL, which
			// getDate returns as null; both cases give null.
			if(!rs.next()) return null;
			return rs.getDate(1);
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
			// If handle returns instead of throwing, the caller gets null, the same as no match.
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Loads the lines a shipment list carries when it is closed: each must sit on a line of that
	 * list, have a unique item, an original stock definition and a requested grade. Returns an
	 * empty list rather than null when nothing matches.
	 */
	@Override
	public ArrayList<IssueHistory> getAllForCloseShipment(long shipmentListId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<IssueHistory> issueList = new ArrayList<IssueHistory>();
		
		try {
			// ih.uniqueitem_link_id is joined straight to uniqueitem.uniqueitem_id, so only lines
			// whose link id is a unique item id come back, and the item's related customer is read
			// from that row.
			String sqlStatement = "SELECT ih.issuehistory_id, ih.uniqueitem_link_id, ui.relatedcustomer_id \n " +
								  "      , ih.originalstockdefperitem_id, ih.originalgrade_id \n " +
								  "      , ih.stockroomlocation_id, ih.reasoncode_id, ih.product_link_id, ih.sizedefinition_link_id \n " +
								  "      , ih.customerowned, ih.customerrelated, ih.issuegrade_id, ih.quantity \n " +
								  "      , ih.fromnonuniquestock \n" +
								  "FROM shipmentlist sl, shipmentlistline sll, issuehistory ih, uniqueitem ui \n" + 
								  "WHERE sl.shipmentlist_id = ? \n" + 
								  "      AND sll.shipmentlist_id = sl.shipmentlist_id \n" + 
								  "      AND ih.shipmentlistline_id = sll.shipmentlistline_id \n" + 
								  "      AND ih.uniqueitem_link_id = ui.uniqueitem_id \n" + 
								  "      AND ih.originalstockdefperitem_id IS NOT NULL \n" + 
								  "      AND ih.requestedgrade_id IS NOT NULL "; 			
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, shipmentListId);
			
			rs = stmt.executeQuery();
			
			IssueHistory ih = null;
			while(rs.next()) {
				idx = 1;
				ih = new IssueHistory(rs.getLong(idx++));
				
				ih.setUniqueItem(new UniqueItemNonPool(rs.getLong(idx++)));
				long id = rs.getLong(idx++);
				if(rs.wasNull()) {
					ih.getUniqueItem().setRelatedCustomer(null);
				} else {
					ih.getUniqueItem().setRelatedCustomer(new Customer(id));
				}
				
				id = rs.getLong(idx++);
				if(rs.wasNull()) {
					ih.setOriginalStockDefPerItem(null);
				} else {
					ih.setOriginalStockDefPerItem(new StockDefinitionPerItem(id));
				}
				
				id = rs.getLong(idx++);
				if(rs.wasNull()) {
					ih.setOriginalGrade(null);
				} else {
					ih.setOriginalGrade(new QualityGrade(id));
				}
				
				id = rs.getLong(idx++);
				if(rs.wasNull()) {
					ih.setStockRoomLocation(null);
				} else {
					ih.setStockRoomLocation(new StockRoomLocation(id));
				}
				
				ih.setReasonCode(new ReasonCode(rs.getLong(idx++)));
				
				ih.setProduct(new Product(rs.getLong(idx++)));
				ih.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				
				ih.setCustomerOwned("Y".equals(rs.getString(idx++)));
				ih.setCustomerRelated("Y".equals(rs.getString(idx++)));
				// A NULL issue grade gives a QualityGrade with id 0 rather than null.
				ih.setIssueGrade(new QualityGrade(rs.getLong(idx++)));
				ih.setQuantity(rs.getInt(idx++));
				// Unlike loadInfo, a NULL fromnonuniquestock reads as false here.
				ih.setFromNonUniqueStock("Y".equals(rs.getString(idx++))); 
				
				issueList.add(ih);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return issueList;
	}
	
	/**
	 * Builds export rows from the v_issuehistory view for one invoice header, or for every child
	 * header of parentHeaderID when it is positive. Only rows with a non-zero prep charge in the
	 * given language are returned, ordered by invoice header.
	 */
	@Override
	public ArrayList getLinesStralforsExport_IssueHistory(long invoiceHeaderID, long parentHeaderID, Language language) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList issueList = new ArrayList();
		InvoiceHeader ih = null;
		try {
			String sqlStatement = "select i.productcode,i.productdesc, i.sizedefinitionCode, i.sizedefinitionDesc, i.quantity, i.prepcharge\n" +
								  "      ,i.year, i.week, i.departmentnumber, i.departmentdesc, i.wearernumber, i.wearername, i.invoiceheader_id \n" + 
								  " from v_issuehistory i\n" + 
								  "where \n" + 
								  (parentHeaderID > 0 ? (" i.invoiceheader_id in (select distinct h.invoiceheader_id from invoiceheader h where h.parentinvoiceheader_id = ?) \n"):(" i.invoiceheader_id  = ? ")) +
								  "\t\t\tand i.prepcharge <> 0\n" +
								  "\t\t\tand i.language_id = ?\n" + 
								  "order by i.invoiceheader_id";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if(parentHeaderID > 0) {
				stmt.setLong(idx++, parentHeaderID);
			} else {
				stmt.setLong(idx++, invoiceHeaderID);
			}
			stmt.setLong(idx++, language.getID());			
			
			// Starts at -1 so the first row always loads its header. Example: header ids 7, 7, 9
			// cause two lookups, and both rows of 7 share one InvoiceHeader object.
			long prevInvoiceHeader_id = -1;
			VIssueHistory issueHis = null;
			rs = stmt.executeQuery();
			while(rs.next()){
				idx=1;
				issueHis = new VIssueHistory();
				
				issueHis.setProductCode(rs.getString(idx++));
				issueHis.setProductDesc(rs.getString(idx++));
				issueHis.setSizeDefinitionCode(rs.getString(idx++));
				issueHis.setSizeDefinitionDesc(rs.getString(idx++));				
			
				issueHis.setQuantity(rs.getInt(idx++));
				issueHis.setPrepCharge(rs.getDouble(idx++));
				
				issueHis.setYear(rs.getInt(idx++));
				issueHis.setWeek(rs.getInt(idx++));
				issueHis.setDepartmentNumber(rs.getLong(idx++));
				issueHis.setDepartmentDesc(rs.getString(idx++));
				issueHis.setWearerNumber(rs.getLong(idx++));
				issueHis.setWearerName(rs.getString(idx++));
				
				// rows are ordered by invoice header, so the header is only loaded when it changes
				long invoiceHeader_id = rs.getLong(idx++);
				if(prevInvoiceHeader_id != invoiceHeader_id) {
					ih = this.pdInvoiceHeader.getInvoiceHeaderInfoForStralfors(invoiceHeader_id, language);
				}								
				issueHis.setInvoiceHeader(ih);
				
				prevInvoiceHeader_id = invoiceHeader_id;
				
				issueList.add(issueHis);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return issueList;
		
	}
	
	/**
	 * Loads only id, product, size definition and requested grade for lines matching the criteria;
	 * NULL ids leave the property unset rather than calling the setter with null.
	 */
	@Override
	public ArrayList<IssueHistory> getCollectionMinimalInfo(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try{
			// WHERE 0 = 0 lets criteria always be appended with AND. Only the IH alias exists
			// here, so criteria mapped to cust or invoiceheader columns cannot be used with this
			// query.
			String sqlStatement = "SELECT IH.ISSUEHISTORY_ID,\n" +
								  "       IH.PRODUCT_LINK_ID,\n" +
								  "       IH.SIZEDEFINITION_LINK_ID,\n" +
								  "       IH.REQUESTEDGRADE_ID\n" +
								  "  FROM ISSUEHISTORY IH\n" +
								  " WHERE 0 = 0 "; 
			
			String sqlWhere = this.getSQLWhere(sc);
			if(sqlWhere != null){
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null){
				this.doBindVariables(stmt, sc);
			}	
			rs = stmt.executeQuery();
			al = new ArrayList();
			while(rs.next()){
				int idx = 1;
				IssueHistory issuehistory = new IssueHistory(rs.getLong(idx++));
				long id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setProduct(new Product(id));
				}			
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setSizeDefinition(new SizeDefinition(id));
				}					
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setRequestedGrade(new QualityGrade(id));
				}
				
				al.add(issuehistory);
			}
			
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	/**
	 * Loads lines on shipment list lines whose shipment list and work order pair appears in
	 * sllIds, with product, size, grade, reason code, item, shipment line, work order and wearer
	 * details. A null or empty list returns null, not an empty list.
	 */
	@Override
	public ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> sllIds) throws ServerArchipelException{
		if(sllIds == null || sllIds.size() == 0) return null;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<IssueHistory> al = null;
		
		try {
			
			
			// Product, size definition, reason code and requested grade are inner joins, so lines
			// missing any of them are excluded; wearer data is outer-joined. Each key in the IN
			// list is compared as text made of the shipment list id directly followed by the work
			// order id.
			String sqlStatement = "SELECT IH.ISSUEHISTORY_ID,\n" +
								  "       IH.PRODUCT_LINK_ID,\n" +
								  "       P.CODE PRODCODE,\n"+
					getCFsDescriptionSubSelect("IH.PRODUCT_LINK_ID","PRODUCT", String.valueOf(this.getSession().getCurrentLanguage().getID())) +
					",\n" +
					getCFsLongDescriptionSubSelect("IH.PRODUCT_LINK_ID", "PRODUCT", String.valueOf(this.getSession().getCurrentLanguage().getID())) +								  
								  ",\n" +
								  "       IH.SIZEDEFINITION_LINK_ID,\n" +
								  "       SZ.CODE SZCODE,\n" + 
					getCFsDescriptionSubSelect("IH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION", String.valueOf(this.getSession().getCurrentLanguage().getID()))								  
								  + ",\n" +
								  "       IH.REQUESTEDGRADE_ID,\n" +
								  "       QG.CODE QUALITYG,\n" +
			    	getCFsDescriptionSubSelect("IH.REQUESTEDGRADE_ID", "QUALITYGRADE", String.valueOf(this.getSession().getCurrentLanguage().getID()))								  							
								  + ",\n" +
								  "       IH.REASONCODE_ID,\n" +
								  "       RC.CODE REASCODE,\n" + 
		       getCFsDescriptionSubSelect("IH.REASONCODE_ID", "REASONCODE", String.valueOf(this.getSession().getCurrentLanguage().getID()))								  							
								  + ",\n" +
								  "       IH.UNIQUEITEM_LINK_ID,\n" +
								  "       (SELECT UI.PRIMARYID FROM UNIQUEITEM UI WHERE IH.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID),\n" +
								  "       (SELECT SI.SECONDARYID FROM SECONDARYUNIQUEITEM SI WHERE IH.UNIQUEITEM_LINK_ID = SI.UNIQUEITEM_ID),\n" +
								  "       IH.SHIPMENTLISTLINE_ID,\n" +
								  "       (SELECT SLL.TRANSPORTUNITNUMBER FROM SHIPMENTLISTLINE SLL WHERE IH.SHIPMENTLISTLINE_ID = SLL.SHIPMENTLISTLINE_ID),\n" +
								  "       IH.WORKORDER_ID,\n" +
								  "       (SELECT WO.WORKORDERNUMBER FROM WORKORDER WO WHERE WO.WORKORDER_ID = IH.WORKORDER_ID),\n" +
								  "       IH.WEAREREMPLOYMENT_LINK_ID,\n" +
								  "       W.WEARER_ID,\n" +
								  "       W.WEARERNUMBER,\n" +
								  "       W.FULLNAME,\n" +
								  "       IH.INCIRCDATE,\n" +
								  "       IH.ASSIGNDATE\n" +
								  "  FROM ISSUEHISTORY IH\n" +
								  "    LEFT OUTER JOIN WEAREREMPLOYMENT WE\n" +
								  "      ON IH.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID\n" +
								  "    LEFT OUTER JOIN WEARER W\n" +
								  "      ON WE.WEARER_ID = W.WEARER_ID\n" +
								  "    JOIN PRODUCT P\n" +
								  "      ON IH.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
								  "    JOIN SIZEDEFINITION SZ\n" +
								  "      ON IH.SIZEDEFINITION_LINK_ID = SZ.SIZEDEFINITION_ID\n" +
								  "    JOIN REASONCODE RC\n" +
								  "      ON IH.REASONCODE_ID = RC.REASONCODE_ID\n" +
								  "    JOIN QUALITYGRADE QG\n" +
								  "      ON IH.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID\n" +
								  " WHERE 0 = 0\n" +
								  "   AND IH.SHIPMENTLISTLINE_ID IN ( select sll_1.shipmentlistline_id\n" +
								  "          from shipmentlistline SLL_1, shipmentlist SL, workorderline wol\n" +
								  "         where sll_1.shipmentlist_id = sl.shipmentlist_id\n" +
								  "           and sll_1.workorderline_id = wol.workorderline_id\n" +
								  "           and to_char(sl.shipmentlist_id || wol.workorder_id ) in ( " + this.getParams(sllIds.size()) + ")) ";			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// each key is the shipment list id followed by the work order id
			for(DTONumber dto : sllIds){
				// Example: shipment list 12 and work order 345 give the key "12345".
				stmt.setString(index++, dto.getID() + "" + dto.getNumber());
			}					
			rs = stmt.executeQuery();
			
			al = new ArrayList<IssueHistory>();
			
			while(rs.next()){
				int idx = 1;
				IssueHistory issuehistory = new IssueHistory(rs.getLong(idx++));
				// Columns: 1 id, 2 to 5 product, 6 to 8 size, 9 to 11 grade, 12 to 14 reason code,
				// 15 to 17 item, 18 and 19 shipment line, 20 and 21 work order, 22 to 25 wearer,
				// 26 in-circulation date and 27 assign date.
				long id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setProduct(new Product(id));
					issuehistory.getProduct().setCode(rs.getString(idx++));
					issuehistory.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(idx++)));
					issuehistory.getProduct().addLongDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(idx++)));
				}else {
					// When a group's id column is NULL its dependent columns are skipped so later
					// reads stay on their positions: product has three, size, grade, reason code
					// and item two each, shipment line and work order one each, wearer three.
					idx+=3;
				}			
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setSizeDefinition(new SizeDefinition(id));
					issuehistory.getSizeDefinition().setCode(rs.getString(idx++));
					issuehistory.getSizeDefinition().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(idx++)));
				}else {
					idx+=2;
				}			
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setRequestedGrade(new QualityGrade(id));
					issuehistory.getRequestedGrade().setCode(rs.getString(idx++));
					issuehistory.getRequestedGrade().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(idx++)));
				}else {
					idx+=2;
				}

				id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setReasonCode(new ReasonCode(id));
					issuehistory.getReasonCode().setCode(rs.getString(idx++));
					issuehistory.getReasonCode().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(idx++)));
				}else {
					idx+=2;
				}
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()) {
					issuehistory.setUniqueItem(new UniqueItemNonPool(id));
					issuehistory.getUniqueItem().setPrimaryID(rs.getString(idx++));
					issuehistory.getUniqueItem().setSecondaryID(rs.getString((idx++)));
				} else {
					idx+=2;
				}
					
				id = rs.getLong(idx++);
				if(!rs.wasNull()) {
					issuehistory.setShipmentListLine(new ShipmentListLine(id));
					issuehistory.getShipmentListLine().setTransportUnitNumber(rs.getInt(idx++));					
				} else {
					idx++;
				}
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()) {
					issuehistory.setWorkOrder(new WorkOrder(id));
					issuehistory.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
				}else{
					idx++;
				}
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()) {
					issuehistory.setWearerEmployment(new WearerEmployment(id));
					issuehistory.getWearerEmployment().setWearer(new Wearer(rs.getLong(idx++)));
					issuehistory.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
					issuehistory.getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
				}else{
					idx+=3;
				}
				
				issuehistory.setInCircDate(rs.getDate(idx++));
				issuehistory.setAssignDate(rs.getTimestamp(idx++));
				
				al.add(issuehistory);
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		
		return al;
		
	}
	
	/**
	 * Lists lines of one work order that are not yet on a shipment line, whose non-pool unique
	 * item belongs to the work order's wearer employment, is in one of two unique item statuses
	 * and has an original grade, ordered by product and size. Only product and size definition are
	 * loaded.
	 */
	@Override
	public ArrayList<IssueHistory> getItemsForWOShipmentList(long woId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<IssueHistory> al = null;
		
		// The setting is read once per call; when work order picking is off, lines must also have
		// an original stock definition per item.
		boolean useWOPicking = AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
		
		try {
		
			String sqlStatement = "select ih.issuehistory_id,\n" + 
								  "       ih.product_link_id,\n" + 
								  "       ih.sizedefinition_link_id\n" + 
								  "  from issuehistory ih, \n" + 
								  "       workorder wo, \n" + 
								  "       uniqueitem ui, \n" + 
								  "       uniqueitemnonpool unp\n" + 
								  " where ih.workorder_id = wo.workorder_id\n" + 
								  "   and wo.workorder_id = ?\n" + 
								  "   and ih.shipmentlistline_id is null\n" + 
								  "   and ih.uniqueitem_link_id = ui.uniqueitem_id\n" + 
								  "   and ui.uniqueitem_id = unp.uniqueitem_id\n" + 
								  "   and unp.weareremployment_id = wo.weareremployment_link_id\n" + 
								  "   and ui.status_id in (?, ?)\n" + 
								  "   and ih.originalgrade_id is not null\n" +
								  (useWOPicking ? "":" and ih.originalstockdefperitem_id is not null\n") +
								  " order by ih.product_link_id, ih.sizedefinition_link_id "; 
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, woId);
			// The two status ids are looked up by the codes "20" and "30" of the "UI" status type
			// in the session's locale.
			stmt.setLong(2, AppServer.getInstance().getStatusID("UI", "20", this.getSession().getLocale()));
			stmt.setLong(3, AppServer.getInstance().getStatusID("UI", "30", this.getSession().getLocale()));
			rs = stmt.executeQuery();
			
			al=new ArrayList<IssueHistory>();
			
			while(rs.next()){
				int idx = 1;
				IssueHistory issuehistory = new IssueHistory(rs.getLong(idx++));
				long id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setProduct(new Product(id));
				}			
				
				id = rs.getLong(idx++);
				if(!rs.wasNull()){
					issuehistory.setSizeDefinition(new SizeDefinition(id));
				}			
				
				al.add(issuehistory);
			}
			
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}
	
	/**
	 * Lists what was issued on a work order, unique items and ragged items alike, with product
	 * code and description and size code. Items from both halves come back as UniqueItemNonPool
	 * carrying the item id and its primary id, while the line's own primary id is kept separately.
	 */
	@Override
	public ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		// UNION drops identical rows across the two halves; the literal first column tells which
		// half a row came from.
		String sqlStatement = "select 'UNIQUEITEM'," +
				"       ih.issuehistory_id," +
				"       ih.uniqueitem_link_id," +
				"       ui.primaryid," +
				"       ih.primaryid," +
				"       ih.product_link_id," +
				"       p.code," +
				PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") +
				", " +
				"       ih.sizedefinition_link_id," +
				"       sd.code" +
				"   from issuehistory ih" +
				"   join uniqueitem ui" +
				"     on ih.uniqueitem_link_id = ui.uniqueitem_id" +
				"   join product p" +
				"     on ih.product_link_id = p.product_id" +
				"   join sizedefinition sd" +
				"     on ih.sizedefinition_link_id = sd.sizedefinition_id" +
				"  where ih.workorder_id = ?" +
				" " +
				" UNION" +
				" " +
				"select 'RAGGEDITEM'," +
				"       ih.issuehistory_id," +
				"       ri.raggeditem_id," +
				"       ri.primaryid," +
				"       ih.primaryid," +
				"       ih.product_link_id," +
				"       p.code," +
				PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") +
				", " +
				"       ih.sizedefinition_link_id," +
				"       sd.code" +
				"   from issuehistory ih" +
				"   join uniqueitem_link ui" +
				"     on ih.uniqueitem_link_id = ui.uniqueitem_link_id" +
				"   join raggeditem ri" +
				"     on ui.raggeditem_id = ri.raggeditem_id" +
				"   join product p" +
				"     on ih.product_link_id = p.product_id" +
				"   join sizedefinition sd" +
				"     on ih.sizedefinition_link_id = sd.sizedefinition_id" +
				"  where ih.workorder_id = ?";
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<IssueHistory> result = new ArrayList<>();
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			
			// each half of the union binds the description language and the work order
			stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(2, workOrderID);
			stmt.setLong(3, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(4, workOrderID);
			
			rs = stmt.executeQuery();
			int i = 1;
			
			while(rs.next()) {
				i = 1;
				// The tag column is read and discarded only to advance past it.
				rs.getString(i++);
				IssueHistory ih = new IssueHistory(rs.getLong(i++));
				long id = rs.getLong(i++);
				if(!rs.wasNull()) {
					ih.setUniqueItem(new UniqueItemNonPool(id));
					ih.getUniqueItem().setPrimaryID(rs.getString(i++));
				} else {
					// Skipping the primary id column when there is no item keeps the following
					// positions aligned.
					i++;
				}
				ih.setPrimaryID(rs.getString(i++));
				ih.setProduct(new Product(rs.getLong(i++)));
				ih.getProduct().setCode(rs.getString(i++));
				String description = rs.getString(i++);
				if(!rs.wasNull())
				ih.getProduct().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), description));
				ih.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
				ih.getSizeDefinition().setCode(rs.getString(i++));
				
				result.add(ih);
			}
		}
		catch(SQLException e) {
			// Only SQLException is caught here; any other exception passes to the caller.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return result;
		
	}
	
	/**
	 * Checks whether the BUDGETPROTECTION module is installed; any failure of the check is only
	 * logged and treated as not installed.
	 */
	private boolean hasBudgetProtection() {
		boolean hasBudgetProtection = false;
		try{
			hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasBudgetProtection;
	}
	
	/**
	 * Finds a line of the work order issued as a substitute for the given product and size, and
	 * returns its actual product and size definition ids as the second and third values of a
	 * DTONumber2 with -1 and "" in the other fields. Returns null when no line matches.
	 */
	@Override
	public DTONumber2 getIssuedSubstituteItemsForWorkOrder(long workOrderID, long substituteProductID, long substituteSizeDefinitionID) throws ServerArchipelException {
		String sqlStatement = "select ih.product_link_id, ih.sizedefinition_link_id" +
								  "   from issuehistory ih" +
								  " where ih.workorder_id = ?" +
								  " and ih.substituteforproduct_id = ?" +
								  " and ih.substituteforsizedefinition_id=?";
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTONumber2 dto = null;
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, workOrderID);
			stmt.setLong(2, substituteProductID);
			stmt.setLong(3, substituteSizeDefinitionID);
			rs = stmt.executeQuery();
			// Only the first row is used; with several matching lines and no order clause, which
			// one comes first depends on the database.
			if(rs.next()) {
				dto = new DTONumber2(-1, rs.getLong(1), rs.getLong(2), "");
			}
		}
		catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return dto;
		
	}
}
