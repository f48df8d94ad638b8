/*
 * Reads and writes rows of the PRINTQUEUE table and turns them into PrintQueue objects or flat
 * DTOPrintQueue2 records. The constructor sets the insert, update, load and delete statements, and
 * createOrStore and loadInfo bind and read their columns by position. The list queries join
 * customer, wearer, label printer, label layout, item, business unit, invoice and reason code
 * tables; each row reader must walk the result columns in exactly the order the SELECT lists them.
 * Label jobs flow from getNotProcessedJobs to setPrintQueueToProcessed, then from
 * getLinesToInvoice to setLinesToInvoiced. Every method takes its connection from Transaction and
 * closes only its own statements and result sets.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.DTOPrintQueue2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for PrintQueue. Besides the generic create, store, load and remove support,
 * it offers filtered list queries, a per-printer job query and the invoicing updates used for
 * printed labels.
 */
@Repository
public final class PDPrintQueue extends PersistenceDelegate<PrintQueue> implements IPDPrintQueue {
	/**
	 * Product delegate, used only to look up the invoicing business unit for a customer and
	 * product pair before a row is written.
	 */
	private IPDProduct pdProduct;
	/**
	 * Cost center delegate, queried once for every row returned by the three list readers to fill
	 * the cost center code and description.
	 */
	private IPDCostCenter pdCostCenter;

	// PersistenceDelegate methods
	public PDPrintQueue(){
		// The insert lists 26 columns, and createOrStore binds 26 values in this same order,
		// starting with the new ID. Adding a column means changing the list, the parameter count
		// and the binding order together.
		CREATE = "insert into PRINTQUEUE (printqueue_id" + ", labelprinter_id, creationdate, labellayout_id" + ", labeltype " + ", processed" + ", invoiceHeader_ID" + ", customer_link_id"
				+ ", weareremployment_link_id" + ", product_link_id" + ", sizedefinition_link_id " + ", quantity"
				+ ", stationnumber" + ", systemuser_id" + ", timestamp" + ", uniqueitem_link_id" + ", businessunit_id " + ", issuedate"
				+ ", garmentsequencenumber" + ", status, invoicebusinessunit_id, amount, price, reasoncode_id"
				+ ", sterilizationrun_id, finishingmethod_id"
				+ " ) values (" + getParams(26) + ")";

		// The update sets the same 25 non-key columns in the same order as the insert, with the
		// key bound last. This lets createOrStore share one binding sequence for both statements.
		STORE = "update PRINTQUEUE set labelprinter_id = ?" + ", creationdate = ?" + ", labellayout_id = ? " + ", labeltype = ?"
				+ ", processed = ?" + ", invoiceHeader_ID = ?" + ", customer_link_id = ?" + ", weareremployment_link_id = ?"
				+ ", product_link_id = ? " + ", sizedefinition_link_id = ?" + ", quantity = ?" + ", stationnumber = ?"
				+ ", systemuser_id = ?" + ", timestamp = ?" + ", uniqueitem_link_id = ? " + ", businessunit_id = ?" + ", issuedate = ?"
				+ ", garmentsequencenumber = ?" + ", status = ?, invoicebusinessunit_id = ?" + ", amount = ?, price = ?, reasoncode_id = ?" 
				+ ", sterilizationrun_id = ?, finishingmethod_id = ? "
				+ " where printqueue_id = ? ";

		// Selects printqueue_id first and then the columns in insert order. loadInfo depends on
		// this order and skips the first column, because the ID is already known.
		LOAD = "select printqueue_id" + ", labelprinter_id, creationdate, labellayout_id" + ", labeltype " + ", processed" + ", invoiceHeader_ID"
				+ ", customer_link_id" + ", weareremployment_link_id" + ", product_link_id" + ", sizedefinition_link_id "
				+ ", quantity" + ", stationnumber" + ", systemuser_id" + ", timestamp" + ", uniqueitem_link_id" + ", businessunit_id "
				+ ", issuedate" + ", garmentsequencenumber" + ", status, invoicebusinessunit_id, amount, price, reasoncode_id"
				+ ", sterilizationrun_id, finishingmethod_id" 
				+ " from PRINTQUEUE where printqueue_id = ? ";

		// Deletes one row by key. Rows in other tables that point to it are not touched here.
		REMOVE = "delete from PRINTQUEUE where printqueue_id = ? ";
	}

	/**
	 * Fills the invoicing business unit from the product delegate, but only when both a customer
	 * and a product are set and no invoicing unit is present yet. A unit that is already set is
	 * kept as it is, and a row without a customer or product is left without one.
	 */
	@Override
	protected void actionsBeforeCreatePO(PrintQueue obj) throws ServerArchipelException {
		PrintQueue history = obj;
		// set Invoiced BusinessUnit
		if (history.getCustomer() != null && history.getProduct() != null) {
			if (history.getInvoicedBusinessUnit() == null)
				history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(history.getCustomer().getID(), history.getProduct().getID()));
		}
	}

	/**
	 * Applies the same invoicing business unit rule on update as on insert, so a row that gets a
	 * customer and product later still receives a unit.
	 */
	@Override
	protected void actionsBeforeStorePO(PrintQueue obj) throws ServerArchipelException {
		actionsBeforeCreatePO(obj);

	}

	/**
	 * Returns fully built PrintQueue objects for the rows that match the criteria, joined with
	 * their customer, wearer, item, printer, layout, business unit, invoice and reason code data.
	 * The reason code description comes in the current session language.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<PrintQueue> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PrintQueue> al = null;
		// A condition on the pseudo field memoryCheck switches the reader to lightweight DTONumber
		// and DTOCodeDesc objects in place of full entities. The condition is removed from the
		// caller's criteria first, so it never reaches the SQL WHERE clause, and the caller's
		// criteria object stays changed after the call.
		boolean useMemoPerf = false;
		try{
			if (sc != null){
				SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
				if (co != null){
					sc.removeCondition(co);
					useMemoPerf = true;
				}
			}
			// Result column positions: 1 to 17 are the PRINTQUEUE columns up to
			// garmentsequencenumber, 18 to 20 customer, 21 to 24 printer and layout, 25 to 27
			// wearer, 28 to 32 unique and ragged item, 33 and 34 status and layout type, 35 to 37
			// invoicing unit, 38 to 41 amount, price, invoice number and distribution point, 42
			// and 43 reason code, 44 and 45 run and method, 46 the description sub-select. The
			// printer and layout are inner joined, so their IDs are never NULL here, and the
			// reader can dereference them without a check.
			String sqlStatement = "SELECT pr.printqueue_id " + ",pr.labelprinter_id, pr.creationdate " + ", pr.labellayout_id " + ",pr.labeltype " 
					+ ",pr.processed " + ",pr.invoiceHeader_ID " +
					" , pr.product_link_id"
					+ ", pr.sizedefinition_link_id" + ", pr.quantity " + ",pr.stationnumber " + ",pr.systemuser_id "  
					+ ", pr.timestamp"
					+ ", pr.uniqueitem_link_id " + ",pr.businessunit_id " 
					+ ", pr.issuedate, pr.garmentsequencenumber"
					+ ", pr.customer_link_id, cust.customernumber, cust.name "
					+ ", lp.description, lp.code, ll.code, ll.description " 
					+ ", pr.weareremployment_link_id, wearer.wearernumber, wearer.wearername " 
					+ ", uni.uniqueitem_id, ui.poolitem, ui.primaryid, uni.raggeditem_id, ri.primaryid, pr.status, ll.labeltype"					
					+ ", pr.invoicebusinessunit_id , businessunit.code, businessunit.description" 
					+ ", pr.amount, pr.price, ih.invoicenumber , wearer.distributionpoint_link_id"
					+ ", rc.code, rc.reasoncode_id " 
					+ ", pr.sterilizationrun_id " 
					+ ", pr.finishingmethod_id " 
					+ "," + getCFsDescriptionSubSelect("PR.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID())) + "FROM PRINTQUEUE pr left outer join INVOICEHEADER ih on pr.INVOICEHEADER_ID = ih.INVOICEHEADER_ID left outer join customer_link cust on pr.customer_link_id = cust.customer_link_id " 
					+ "left outer join businessunit on pr.invoicebusinessunit_id = businessunit.businessunit_id " 
					+ "left outer join weareremployment_link wearer on pr.weareremployment_link_id = wearer.weareremployment_link_id " 
					+ "left outer join ( uniqueitem_link uni left outer join uniqueitem ui on uni.uniqueitem_id = ui.uniqueitem_id "
					+ "left outer join raggeditem ri on uni.raggeditem_id = ri.raggeditem_id ) on pr.uniqueitem_link_id = uni.uniqueitem_link_id   " +
					" left outer join reasoncode rc on pr.reasoncode_id = rc.reasoncode_id "
					+ " ,  labelprinter lp , labellayout ll  "
					+ " WHERE  pr.labelprinter_id= lp.labelprinter_id and pr.labellayout_id = ll.labellayout_id  ";
			// Criteria conditions are appended with AND after the fixed join conditions. Bind
			// variables are set only when such a WHERE fragment exists.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
			// In both modes the result is an empty ArrayList. The fetch size is used only as the
			// starting capacity.
			al = new ArrayList(rs.getFetchSize());
			if (useMemoPerf == true)
				 al = new ArrayList<>();
			else
				al= new ArrayList(rs.getFetchSize());
			// Each nullable foreign key is read with getLong and then checked with wasNull,
			// because getLong returns 0 for SQL NULL. A reference object is created only for a
			// real value.
			while (rs.next()){
				int idx = 1;
				PrintQueue printqueue = new PrintQueue(rs.getLong(idx++)); // printQueue_id
				long id = rs.getLong(idx++); // labelPrinter_ID
				if (rs.wasNull())
					printqueue.setLabelPrinter(null);
				else
					printqueue.setLabelPrinter(new LabelPrinter(id));
				(printqueue).setCreationDate(rs.getTimestamp(idx++));
				long id5 = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setLabelLayout(null);
				else
					printqueue.setLabelLayout(new LabelLayout(id5));
				printqueue.setLabelType(rs.getInt(idx++));
				// The processed flag is stored as the text Y or N. Any other value, including
				// NULL, reads as false.
				printqueue.setProcessed("Y".equals(rs.getString(idx++)));
				// An invoice header ID of NULL reads as 0. Column 40 is read further down only
				// when this value is positive.
				printqueue.setInvoiceHeaderID(rs.getLong(idx++));
				long id11 = rs.getLong(idx++);
				if (rs.wasNull())
					(printqueue).setProduct(null);
				else if (useMemoPerf == true)
					(printqueue).setProduct(new DTONumber(id11));
				else
					(printqueue).setProduct(new Product(id11));
				long id12 = rs.getLong(idx++);
				if (rs.wasNull())
					(printqueue).setSizeDefinition(null);
				else if (useMemoPerf == true)
					(printqueue).setSizeDefinition(new DTONumber(id12));
				else	
					(printqueue).setSizeDefinition(new SizeDefinition(id12));
				(printqueue).setQuantity(rs.getInt(idx++));
				printqueue.setStationNumber(rs.getString(idx++));
				printqueue.setSystemUserID(rs.getLong(idx++));
				(printqueue).setTimestamp(rs.getTimestamp(idx++));
				// uniqueitem_link_id is read from the joined columns below
				idx++;
				// In lightweight mode the production business unit is only an ID with an empty
				// code, because this query does not join the production unit's code or
				// description.
				long id18 = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setBusinessUnit(null);
				else if (useMemoPerf == true)
					printqueue.setBusinessUnit(new DTOCodeDesc(id18,""));
				else
					printqueue.setBusinessUnit(new BusinessUnit(id18));
				(printqueue).setIssueDate(rs.getDate(idx++));
				(printqueue).setGarmentSequenceNumber(rs.getLong(idx++));
				// When the customer link is NULL, customer number and name are skipped as two
				// columns, so the index stays in step with the SELECT list. Otherwise both are
				// read, into a DTONumber or into a Customer. A NULL custId reads as 0 and is
				// passed in that form to the cost center lookup below.
				long custId = rs.getLong(idx++);
				if (!rs.wasNull()) {
					PersistentObject cust;
					if (useMemoPerf == true)
						cust = new DTONumber(custId, rs.getLong(idx++), rs.getString(idx++));
					else {
						cust = new Customer(custId);
						((Customer)cust).setNumber(rs.getLong(idx++));
						((Customer)cust).setName(rs.getString(idx++));
					}
					(printqueue).setCustomer(cust);
				}
				else {
					// number and name
					(printqueue).setCustomer(null);
					idx++;
					idx++;
				}
				(printqueue).getLabelPrinter().setDescription(rs.getString(idx++));
				(printqueue).getLabelPrinter().setCode(rs.getString(idx++));
				(printqueue).getLabelLayout().setCode(rs.getString(idx++));
				(printqueue).getLabelLayout().setDescription(rs.getString(idx++));
				// The wearer number and name are read only when the employment link exists. In
				// lightweight mode the wearer is a DTONumber with ID -1, carrying just number and
				// name.
				long wearerEmpl = rs.getLong(idx++);
				if (!rs.wasNull()) {
					WearerEmployment wel = new WearerEmployment(wearerEmpl);
					if	(useMemoPerf == true) {
						wel.setDTOWearer(new DTONumber(-1, rs.getLong(idx++), rs.getString(idx++)));
					}
					else {
						wel.setWearer(new Wearer());
						wel.getWearer().setWearerNumber(rs.getLong(idx++));
						wel.getWearer().setFullName(rs.getString(idx++));
					}
					(printqueue).setWearerEmployment(wel);
				}
				else {
					(printqueue).setWearerEmployment(null);
					idx++;
					idx++;
				}
				// Column 28 is the unique item ID reached through uniqueitem_link. When it is
				// present, the pool flag and primary ID follow. When it is absent, both are
				// skipped.
				long uiID = rs.getLong(idx++);// uni.uniqueItem_id
				if (!rs.wasNull()){
					int poolItem = rs.getInt(idx++); //	ui.poolItem
					// Normalizes the pool flag to 1 or 2, so a NULL or any other value counts as
					// 2. For example, 0 becomes 2. Only the lightweight DTONumber carries this
					// flag. The entity branch always builds a UniqueItemPool.
					if (poolItem != 1)
						poolItem = 2;
					if	(useMemoPerf == true)
						(printqueue).setUniqueItem(new DTONumber(uiID, poolItem, rs.getString(idx++)));
					else {
						(printqueue).setUniqueItem(new UniqueItemPool(uiID));
						(printqueue).getUniqueItem().setPrimaryID(rs.getString(idx++));
					}
				}
				else {
					idx++;
					idx++;
				}
				// A ragged item on the same link replaces any unique item set above. It is built
				// as UniqueItemNonPool, or as a DTONumber whose pool flag is fixed at 2.
				long riID = rs.getLong(idx++); // raggedItemID
				if (!rs.wasNull()) {
					if (useMemoPerf != true) {
						printqueue.setUniqueItem(new UniqueItemNonPool(riID));
						printqueue.getUniqueItem().setPrimaryID(rs.getString(idx++));
					}
					else
						printqueue.setUniqueItem(new DTONumber(riID, 2, rs.getString(idx++)));
				}
				else {
					idx++;
				}
				// Column 33 is the queue row status and column 34 is the layout's own label type,
				// stored on the LabelLayout rather than on the queue row.
				printqueue.setStatus(rs.getInt(idx++));
				printqueue.getLabelLayout().setLabelType(rs.getInt(idx++));
				// When there is no invoicing business unit, its code and description (columns 36
				// and 37) are skipped together, so the index still lands on amount at 38.
				long id36 = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setInvoicedBusinessUnit(null);
					idx++;
					idx++;
				}
				else if (useMemoPerf == true)
					printqueue.setInvoicedBusinessUnit(new DTOCodeDesc(id36, rs.getString(idx++), rs.getString(idx++)));
				else {
					printqueue.setInvoicedBusinessUnit(new BusinessUnit(id36));
					printqueue.getInvoicedBusinessUnit().setCode(rs.getString(idx++));
					printqueue.getInvoicedBusinessUnit().setDescription(rs.getString(idx++));
				}
				printqueue.setAmount(rs.getDouble(idx++));
				printqueue.setPrice(rs.getDouble(idx++));
				// The invoice number is taken only for rows with a positive invoice header ID.
				// Column 40 is skipped in every other case, so an invoice number on a row whose
				// header ID is 0 is ignored.
				if (printqueue.getInvoiceHeaderID() > 0)
					printqueue.setInvoiceNumber(rs.getLong(idx++));
				else
					idx++;
				
				// A missing distribution point is passed as -1 to the cost center lookup. The
				// result, when not empty, holds the code at position 0 and the description at
				// position 1.
				long distPointLinkID = rs.getLong(idx++);
				if (rs.wasNull())
					distPointLinkID = -1;
				// get Cost Center
				ArrayList cc = new ArrayList(2);
				// This lookup runs once per result row, so a large result also means that many
				// extra cost center queries inside the same transaction.
				cc = pdCostCenter.getHistoryCostCenter(distPointLinkID, custId);
				if (!cc.isEmpty()) {
					printqueue.setCostCenterCode((String)cc.get(0));
					printqueue.setCostCenterDesc((String)cc.get(1));
				}
				
				// The reason code text is read before its ID, following the SELECT order. The
				// ReasonCode is built only when the ID is not NULL, and its code may still be
				// NULL.
				String rcCode = rs.getString(idx++);
				Long rcID  = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setReasonCode(null);
				else {
					printqueue.setReasonCode(new ReasonCode(rcID));
					printqueue.getReasonCode().setCode(rcCode);
				}
				
				Long srId = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setSterilizationRun(null);
				else 
					printqueue.setSterilizationRun(new SterilizationRun(srId));
				Long fmId = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setFinishingMethod(null);
				else 
					printqueue.setFinishingMethod(new FinishingMethod(fmId));
				
				// The localized description from the last column is attached only when both the
				// text and a reason code exist, and only for the current session language.
				String rcDescr = rs.getString(idx++);
				if (!rs.wasNull() && printqueue.getReasonCode() != null)
					printqueue.getReasonCode().setAllDescriptions(getSession().getCurrentLanguage(), rcDescr);
				
				if (useMemoPerf == true){
					if (!al.add(printqueue)){
						return al;
					}
				}
				else
					al.add(printqueue);
			}
			// Returns an empty list when no row matches.
			return al;
		}
		catch (Exception e){
			// Failures go to the server exception handler. If that call returns, the caller gets
			// the rows collected so far, or null when the failure came before the list was
			// created.
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Same row mapping as getCollection, but the final SQL is built by persistenceDelegateHelper
	 * from the FROM and WHERE text, the fixed column list and the key column. Criteria can
	 * therefore ask for a count or row limits, while the mapping code still reads the fixed
	 * columns in order.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// The memoryCheck pseudo condition is handled here exactly as in getCollection: it is
		// removed from the criteria and switches the reader to lightweight objects.
		boolean useMemoPerf = false;
		try{
			if (sc != null){
				SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
				if (co != null){
					sc.removeCondition(co);
					useMemoPerf = true;
				}
			}
			// The reason code description is joined through the fragment from getCFsDescription,
			// not through a sub-select. That fragment contains the first bind variable of the
			// statement, which receives the language ID.
			String sqlStatement = " FROM PRINTQUEUE pr left outer join INVOICEHEADER ih on pr.INVOICEHEADER_ID = ih.INVOICEHEADER_ID " +
					"left outer join customer_link cust on pr.customer_link_id = cust.customer_link_id " 
					+ getCFsDescription( "pr.REASONCODE_ID", "REASONCODE")
					+ "left outer join businessunit on pr.invoicebusinessunit_id = businessunit.businessunit_id " 
					+ "left outer join weareremployment_link wearer on pr.weareremployment_link_id = wearer.weareremployment_link_id " 
					+ "left outer join ( uniqueitem_link uni left outer join uniqueitem ui on uni.uniqueitem_id = ui.uniqueitem_id "
					+ "left outer join raggeditem ri on uni.raggeditem_id = ri.raggeditem_id ) on pr.uniqueitem_link_id = uni.uniqueitem_link_id   " +
					" left outer join reasoncode rc on pr.reasoncode_id = rc.reasoncode_id "
					+ " ,  labelprinter lp , labellayout ll  "
					+ " WHERE  pr.labelprinter_id= lp.labelprinter_id and pr.labellayout_id = ll.labellayout_id  ";
			// Aliases such as lpcode, llcode, uiprimaryid and bucode give the repeated column
			// names code, description, labeltype and primaryid distinct labels. The order must
			// match the reader below column for column. REASONCODE_DESC is not declared in the
			// literal FROM text, so it has to come from the fragment that getCFsDescription adds.
			String fixedColumns =
			"pr.printqueue_id " + ",pr.labelprinter_id, pr.creationdate , pr.labellayout_id " + ",pr.labeltype prlabeltype" 
					+ ", pr.processed " + ",pr.invoiceHeader_ID " +
					", pr.product_link_id" + ", pr.sizedefinition_link_id" + ", pr.quantity " + ",pr.stationnumber " + ",pr.systemuser_id "
					+ ", pr.timestamp" 
					+ ", pr.uniqueitem_link_id " + ",pr.businessunit_id" 
					+ ", pr.issuedate, pr.garmentsequencenumber"
					+ ", pr.customer_link_id, cust.customernumber, cust.name "
					+ ", lp.description, lp.code lpcode, ll.code llcode, ll.description lldescr"
					+ ", pr.weareremployment_link_id, wearer.wearernumber, wearer.wearername" 
					+ ", uni.uniqueitem_id, ui.poolitem, ui.primaryid uiprimaryid, uni.raggeditem_id, ri.primaryid riprimaryid, pr.status, ll.labeltype illabeltype"					
					+ ", pr.invoicebusinessunit_id , businessunit.code bucode, businessunit.description budesc" 
					+ ", pr.amount, pr.price, ih.invoicenumber, wearer.distributionpoint_link_id"
					+ ", rc.code rccode, rc.reasoncode_id" 
					+ ", pr.sterilizationrun_id" 
					+ ", pr.finishingmethod_id" 
					+ ", REASONCODE_DESC.DESCRIPTION rcdesc" 
					;
			// The WHERE fragment is appended before the dynamic SQL is prepared, so the helper
			// receives filtered FROM text.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// prepare dynamic sql
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "pr.PRINTQUEUE_ID", this);
			// Binding order is fixed: the language ID goes first, then the criteria values
			// starting at index 2, then any row load variables that the dynamic SQL added.
			stmt = con.prepareStatement(sqlToExecute);
			
			stmt.setLong(1, getSession().getCurrentLanguage().getID());

			if (sqlWhere != null)
				doBindVariables(2, stmt, sc);
			// if BV are present in dynamic sql, replace them
			doBindRowLoadVariables(stmt, sc);

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			if (useMemoPerf == true)
				 al = new ArrayList<>();
			else
				al= new ArrayList(rs.getFetchSize());
			// For a count request the result holds a single Long with the count in column 1, and
			// no PrintQueue objects are built.
			if (isCountSelect(sc)) {
				if (rs.next()) {
					al.add(rs.getLong(1));
					return al;
				}
			}
			// From here the row mapping is the same as in getCollection. Any change to the fixed
			// columns must be made in both places.
			while (rs.next()){
				int idx = 1;
				PrintQueue printqueue = new PrintQueue(rs.getLong(idx++)); // printQueue_id
				long id = rs.getLong(idx++); // labelPrinter_ID
				if (rs.wasNull())
					printqueue.setLabelPrinter(null);
				else
					printqueue.setLabelPrinter(new LabelPrinter(id));
				(printqueue).setCreationDate(rs.getTimestamp(idx++));
				long id5 = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setLabelLayout(null);
				else
					printqueue.setLabelLayout(new LabelLayout(id5));
				printqueue.setLabelType(rs.getInt(idx++));
				printqueue.setProcessed("Y".equals(rs.getString(idx++)));
				printqueue.setInvoiceHeaderID(rs.getLong(idx++));
				long id11 = rs.getLong(idx++);
				if (rs.wasNull())
					(printqueue).setProduct(null);
				else if (useMemoPerf == true)
					(printqueue).setProduct(new DTONumber(id11));
				else
					(printqueue).setProduct(new Product(id11));
				long id12 = rs.getLong(idx++);
				if (rs.wasNull())
					(printqueue).setSizeDefinition(null);
				else if (useMemoPerf == true)
					(printqueue).setSizeDefinition(new DTONumber(id12));
				else	
					(printqueue).setSizeDefinition(new SizeDefinition(id12));
				(printqueue).setQuantity(rs.getInt(idx++));
				printqueue.setStationNumber(rs.getString(idx++));
				printqueue.setSystemUserID(rs.getLong(idx++));
				(printqueue).setTimestamp(rs.getTimestamp(idx++));
				// uniqueitem_link_id is read from the joined columns below
				idx++;
				long id18 = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setBusinessUnit(null);
				else if (useMemoPerf == true)
					printqueue.setBusinessUnit(new DTOCodeDesc(id18,""));
				else
					printqueue.setBusinessUnit(new BusinessUnit(id18));
				(printqueue).setIssueDate(rs.getDate(idx++));
				(printqueue).setGarmentSequenceNumber(rs.getLong(idx++));
				long custId = rs.getLong(idx++);
				if (!rs.wasNull()) {
					PersistentObject cust;
					if (useMemoPerf == true)
						 cust = new DTONumber(custId, rs.getLong(idx++), rs.getString(idx++));
					else {
						cust = new Customer(custId);
						((Customer)cust).setNumber(rs.getLong(idx++));
						((Customer)cust).setName(rs.getString(idx++));
					}
					(printqueue).setCustomer(cust);
				}
				else {
					// number and name
					(printqueue).setCustomer(null);
					idx++;
					idx++;
				}
				(printqueue).getLabelPrinter().setDescription(rs.getString(idx++));
				(printqueue).getLabelPrinter().setCode(rs.getString(idx++));
				(printqueue).getLabelLayout().setCode(rs.getString(idx++));
				(printqueue).getLabelLayout().setDescription(rs.getString(idx++));
				long wearerEmpl = rs.getLong(idx++);
				if (!rs.wasNull()) {
					WearerEmployment wel = new WearerEmployment(wearerEmpl);
					if	(useMemoPerf == true) {
						wel.setDTOWearer(new DTONumber(-1, rs.getLong(idx++), rs.getString(idx++)));
					}
					else {
						wel.setWearer(new Wearer());
						wel.getWearer().setWearerNumber(rs.getLong(idx++));
						wel.getWearer().setFullName(rs.getString(idx++));
					}
					(printqueue).setWearerEmployment(wel);
				}
				else {
					(printqueue).setWearerEmployment(null);
					idx++;
					idx++;
				}
				long uiID = rs.getLong(idx++);// uni.uniqueItem_id
				if (!rs.wasNull()){
					int poolItem = rs.getInt(idx++); //	ui.poolItem
					if (poolItem != 1)
						poolItem = 2;
					if	(useMemoPerf == true)
						(printqueue).setUniqueItem(new DTONumber(uiID, poolItem, rs.getString(idx++)));
					else {
						(printqueue).setUniqueItem(new UniqueItemPool(uiID));
						(printqueue).getUniqueItem().setPrimaryID(rs.getString(idx++));
					}
				}
				else {
					idx++;
					idx++;
				}
				// As in getCollection, a ragged item replaces a unique item found on the same
				// link.
				long riID = rs.getLong(idx++); // raggedItemID
				if (!rs.wasNull()) {
					if (useMemoPerf != true) {
						printqueue.setUniqueItem(new UniqueItemNonPool(riID));
						printqueue.getUniqueItem().setPrimaryID(rs.getString(idx++));
					}
					else
						printqueue.setUniqueItem(new DTONumber(riID, 2, rs.getString(idx++)));
				}
				else {
					idx++;
				}
				printqueue.setStatus(rs.getInt(idx++));
				printqueue.getLabelLayout().setLabelType(rs.getInt(idx++));
				long id36 = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setInvoicedBusinessUnit(null);
					idx++;
					idx++;
				}
				else if (useMemoPerf == true)
					printqueue.setInvoicedBusinessUnit(new DTOCodeDesc(id36, rs.getString(idx++), rs.getString(idx++)));
				else {
					printqueue.setInvoicedBusinessUnit(new BusinessUnit(id36));
					printqueue.getInvoicedBusinessUnit().setCode(rs.getString(idx++));
					printqueue.getInvoicedBusinessUnit().setDescription(rs.getString(idx++));
				}
				printqueue.setAmount(rs.getDouble(idx++));
				printqueue.setPrice(rs.getDouble(idx++));
				if (printqueue.getInvoiceHeaderID() > 0)
					printqueue.setInvoiceNumber(rs.getLong(idx++));
				else
					idx++;
				
				// The cost center is looked up per row, with -1 for a missing distribution point
				// and 0 for a missing customer.
				long distPointLinkID = rs.getLong(idx++);
				if (rs.wasNull())
					distPointLinkID = -1;
				// get Cost Center
				ArrayList cc = new ArrayList(2);
				cc = pdCostCenter.getHistoryCostCenter(distPointLinkID, custId);
				if (!cc.isEmpty()) {
					printqueue.setCostCenterCode((String)cc.get(0));
					printqueue.setCostCenterDesc((String)cc.get(1));
				}
				
				String rcCode = rs.getString(idx++);
				Long rcID  = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setReasonCode(null);
				else {
					printqueue.setReasonCode(new ReasonCode(rcID));
					printqueue.getReasonCode().setCode(rcCode);
				}
				
				Long srId = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setSterilizationRun(null);
				else 
					printqueue.setSterilizationRun(new SterilizationRun(srId));
				Long fmId = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setFinishingMethod(null);
				else 
					printqueue.setFinishingMethod(new FinishingMethod(fmId));
				
				// The last fixed column is the localized reason code description from the joined
				// fragment.
				String rcDescr = rs.getString(idx++);
				if (!rs.wasNull() && printqueue.getReasonCode() != null)
					printqueue.getReasonCode().setAllDescriptions(getSession().getCurrentLanguage(), rcDescr);
				
				if (useMemoPerf == true){
					if (!al.add(printqueue)){
						return al;
					}
				}
				else
					al.add(printqueue);
			}
			return al;
		}
		catch (Exception e){
			// Handled like getCollection: if the handler returns, whatever was collected, or null,
			// is returned.
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Builds flat DTOPrintQueue2 records with display values only, such as codes, names and
	 * descriptions, and no entity references. This suits list views that do not need to navigate
	 * further.
	 */
	@Override
	public ArrayList<DTOPrintQueue2> getDTOCollection(SelectionCriteria sc) throws ServerArchipelException {
				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				ArrayList<DTOPrintQueue2> al = null;
				try{
					// Positions: 1 ID, 2 to 10 queue attributes, 11 to 13 customer link, number
					// and name, 14 to 17 printer and layout, 18 and 19 wearer, 20 and 21 item
					// primary IDs, 22 and 23 status and layout type, 24 and 25 invoicing unit, 26
					// to 29 amount, price, invoice number and distribution point, 30 and 31 reason
					// code and description.
					String sqlStatement = "SELECT pr.printqueue_id " + ", pr.creationdate " + ",pr.labeltype " 
							+ ",pr.processed "  
							+ ", pr.quantity " + ",pr.stationnumber " + ",pr.systemuser_id "
							+ ", pr.timestamp" 
							+ ", pr.issuedate, pr.garmentsequencenumber"
							+ ", pr.customer_link_id, cust.customernumber, cust.name "
							+ ", lp.description, lp.code, ll.code, ll.description "
							+ ", wearer.wearernumber, wearer.wearername " 
							+ ", ui.primaryid, ri.primaryid, pr.status, ll.labeltype"					
							+ ", businessunit.code, businessunit.description" 
							+ ", pr.amount, pr.price, ih.invoicenumber , wearer.distributionpoint_link_id"
							+ ", rc.code" 
							+ ", " + getCFsDescriptionSubSelect("PR.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID())) + "FROM PRINTQUEUE pr left outer join INVOICEHEADER ih on pr.INVOICEHEADER_ID = ih.INVOICEHEADER_ID left outer join customer_link cust on pr.customer_link_id = cust.customer_link_id " 
							+ "left outer join businessunit on pr.invoicebusinessunit_id = businessunit.businessunit_id " 
							+ "left outer join weareremployment_link wearer on pr.weareremployment_link_id = wearer.weareremployment_link_id " 
							+ "left outer join ( uniqueitem_link uni left outer join uniqueitem ui on uni.uniqueitem_id = ui.uniqueitem_id "
							+ "left outer join raggeditem ri on uni.raggeditem_id = ri.raggeditem_id ) on pr.uniqueitem_link_id = uni.uniqueitem_link_id   " +
							" left outer join reasoncode rc on pr.reasoncode_id = rc.reasoncode_id "
							+ " ,  labelprinter lp , labellayout ll  "
							+ " WHERE  pr.labelprinter_id= lp.labelprinter_id and pr.labellayout_id = ll.labellayout_id  ";

							String sqlWhere = getSQLWhere(sc);
					if (sqlWhere != null)
						sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

					stmt = con.prepareStatement(sqlStatement);
					if (sqlWhere != null)
						doBindVariables(stmt, sc);

					rs = stmt.executeQuery();
					al = new ArrayList(rs.getFetchSize());
					
					while (rs.next()){			
						int idx = 1;
						// Numeric columns are copied without null checks, so NULL numbers such as
						// the customer or wearer number arrive in the DTO as 0.
						DTOPrintQueue2 dtoPQ2 = new DTOPrintQueue2(rs.getLong(idx++));
						dtoPQ2.setCreationDate(rs.getTimestamp(idx++));
						dtoPQ2.setLabelType(rs.getInt(idx++));
						dtoPQ2.setProcessed("Y".equals(rs.getString(idx++)));
						dtoPQ2.setQuantity(rs.getInt(idx++));
						dtoPQ2.setStationNr (rs.getString(idx++));
						dtoPQ2.setSystemUserID(rs.getLong(idx++));
						dtoPQ2.setTimestamp(rs.getTimestamp(idx++));
						dtoPQ2.setIssueDate(rs.getDate(idx++));
						dtoPQ2.setGarmentSeqNr(rs.getLong(idx++));						
						// The customer link ID is not stored in the DTO. It is kept only for the
						// cost center lookup, where a missing link is passed as 0.
						long custId = rs.getLong(idx++);
						dtoPQ2.setCustNr(rs.getLong(idx++));
						dtoPQ2.setCustName(rs.getString(idx++));						
						dtoPQ2.setLabelPrinterDesc(rs.getString(idx++));
						dtoPQ2.setLabelPrinterCode(rs.getString(idx++));
						dtoPQ2.setLabelLayoutCode(rs.getString(idx++));
						dtoPQ2.setLabelLayoutDesc(rs.getString(idx++));
						dtoPQ2.setWearerNr(rs.getLong(idx++));
						dtoPQ2.setWearerFullName(rs.getString(idx++));
						dtoPQ2.setUniqueItemPrimaryID(rs.getString(idx++));
						// The ragged item primary ID, when not NULL, replaces the unique item
						// primary ID stored just before. For example, 'A1' from uniqueitem is
						// replaced by 'R7' from raggeditem.
						String primaryID = new String();
						primaryID = rs.getString(idx++);
						if (primaryID != null)
							dtoPQ2.setUniqueItemPrimaryID(primaryID);
						dtoPQ2.setStatus(rs.getInt(idx++));
						// Replaces the queue row's label type from column 3 with the layout's
						// label type from column 23.
						dtoPQ2.setLabelType(rs.getInt(idx++));
						dtoPQ2.setInvoicedBUCode(rs.getString(idx++));
						dtoPQ2.setInvoicedBUDesc(rs.getString(idx++));
						dtoPQ2.setAmount(rs.getDouble(idx++));
						dtoPQ2.setPrice(rs.getDouble(idx++));
						dtoPQ2.setInvoiceNr(rs.getLong(idx++));						
						// A missing distribution point becomes -1 for the lookup, as in the other
						// list readers.
						long distPointLinkID = rs.getLong(idx++);
						if (rs.wasNull())
							distPointLinkID = -1;
						ArrayList<String> cc = new ArrayList<>();
						cc = pdCostCenter.getHistoryCostCenter(distPointLinkID, custId);
						if (!cc.isEmpty()) {
							dtoPQ2.setCostCenterCode(cc.get(0));
							dtoPQ2.setCostCenterDesc (cc.get(1));
						}
						
						// Reason code text and localized description are plain strings here and
						// may be NULL.
						dtoPQ2.setReasonCodeCode(rs.getString(idx++));
						
						dtoPQ2.setReasonCodeDesc(rs.getString(idx++));
						if (!al.add(dtoPQ2)){
							return al;
						}
					}
					return al;
				}
				catch (Exception e){
					// If the handler returns, the records collected so far, or null, are returned.
					ExceptionHandlerServer.handle(e);
					return al;
				}
				finally{
					DbUtils.close(rs, stmt);
				}
		
	}
	
	/**
	 * Returns the open jobs of one label printer, that is rows with processed flag N, as
	 * PrintQueue objects. These carry IDs, quantity, station, dates, sequence number and layout
	 * type and code.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getNotProcessedJobs(long labelPrinterID) throws ServerArchipelException {

		ArrayList al = null;
		ResultSet rs = null;
		PreparedStatement stmtNotProcessedJobs = null;
		try{
			// jobs are returned ordered by ID
			stmtNotProcessedJobs = Transaction.getConnection().prepareStatement(
					"select " + "PQ.PRINTQUEUE_ID, " + "PQ.CREATIONDATE, " + "PQ.LABELLAYOUT_ID, " + "PQ.LABELTYPE, " + "PQ.CUSTOMER_LINK_ID, "
							+ "PQ.WEAREREMPLOYMENT_LINK_ID, " + "PQ.PRODUCT_LINK_ID, " + "PQ.SIZEDEFINITION_LINK_ID, " + "PQ.QUANTITY, "
							+ "PQ.STATIONNUMBER, " + "PQ.UNIQUEITEM_LINK_ID, " + "UI.POOLITEM, " + "PQ.BUSINESSUNIT_ID, "
							+ "PQ.ISSUEDATE, " + "PQ.GARMENTSEQUENCENUMBER, " + "LL.LABELTYPE, " + "LL.CODE "
					+ "from PRINTQUEUE PQ left outer join  UNIQUEITEM UI on PQ.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID, LABELLAYOUT LL "
					+ "where PQ.LABELPRINTER_ID = ? and PQ.PROCESSED = 'N' and PQ.LABELLAYOUT_ID = LL.LABELLAYOUT_ID "
					+ "order by PQ.PRINTQUEUE_ID ");
			// The printer ID is the only bind variable. The returned objects do not get a
			// LabelPrinter set.
			stmtNotProcessedJobs.setLong(1, labelPrinterID);
			rs = stmtNotProcessedJobs.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()){
				int idx = 1;
				PrintQueue printqueue = new PrintQueue(rs.getLong(idx++));
				printqueue.setCreationDate(rs.getTimestamp(idx++));
				printqueue.setLabelLayout(new LabelLayout(rs.getLong(idx++)));
				printqueue.setLabelType(rs.getInt(idx++));
				printqueue.setProcessed(false);
				long custID = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setCustomer(null);
				else
					printqueue.setCustomer(new Customer(custID));
				long wEmpID = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setWearerEmployment(null);
				else
					printqueue.setWearerEmployment(new WearerEmployment(wEmpID));
				long productID = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setProduct(null);
				else
					printqueue.setProduct(new Product(productID));
				long sizeDefID = rs.getLong(idx++);
				if (rs.wasNull())
					printqueue.setSizeDefinition(null);
				else
					printqueue.setSizeDefinition(new SizeDefinition(sizeDefID));
				printqueue.setQuantity(rs.getInt(idx++));
				printqueue.setStationNumber(rs.getString(idx++));
				// The item is joined by comparing PQ.UNIQUEITEM_LINK_ID directly with
				// UNIQUEITEM_ID. A link with no matching item still has a non-NULL ID here, but
				// its pool flag reads as 0.
				long uiID = rs.getLong(idx++);
				// Without an item the pool flag column is skipped, so the business unit is still
				// read from column 13.
				if (rs.wasNull()) {
					printqueue.setUniqueItem(null);
					idx++;
				}
				else {
					// Only a pool flag of 1 gives UniqueItemPool. A value of 0, 2 or NULL gives
					// UniqueItemNonPool.
					int poolItem = rs.getInt(idx++);
					if (poolItem == 1)
						printqueue.setUniqueItem(new UniqueItemPool(uiID));
					else
						printqueue.setUniqueItem(new UniqueItemNonPool(uiID));
				}
				// The business unit is created without a null check, so a NULL column becomes a
				// BusinessUnit with ID 0.
				printqueue.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				printqueue.setIssueDate(rs.getDate(idx++));
				printqueue.setGarmentSequenceNumber(rs.getLong(idx++));
				printqueue.getLabelLayout().setLabelType(rs.getInt(idx++));
				printqueue.getLabelLayout().setCode(rs.getString(idx++));
				al.add(printqueue);
			}
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// On failure the caller gets null, not a partial list. With no open jobs it gets an
			// empty list.
			return null;
		}finally{
			// Errors while closing are passed to the handler as well, so they do not replace the
			// method's result.
			try{
				DbUtils.close(rs);
				if (stmtNotProcessedJobs != null)
					stmtNotProcessedJobs.close();
			}catch (Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
	
	/**
	 * Fills an existing PrintQueue from the LOAD statement, with references holding only IDs. It
	 * throws NO_DATA_FOUND as an SQLException when the key does not exist.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PrintQueue po) throws Exception {
		PrintQueue printqueue = (PrintQueue)po;
		int idx = 1;
		// After binding the key, idx is 2 and is reused for reading, which skips result column 1
		// (printqueue_id) since the ID is already known.
		stmt.setLong(idx++, (printqueue).getID());
		ResultSet rs = null;
		try{
			rs = stmt.executeQuery();
			// Empty SQLState and message strings are used, and the handler tells this case apart
			// by its vendor code.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 2 onward follows the LOAD select order. Every nullable foreign key is checked
			// with wasNull, so NULL becomes a null reference and not an object with ID 0.
			long id2 = rs.getLong(idx++);
			if (rs.wasNull())
				(printqueue).setLabelPrinter(null);
			else
				(printqueue).setLabelPrinter(new LabelPrinter(id2));
			java.sql.Timestamp id4 = rs.getTimestamp(idx++);
			if (rs.wasNull())
				(printqueue).setCreationDate(null);
			else
				(printqueue).setCreationDate(id4);
			long id5 = rs.getLong(idx++);
			if (rs.wasNull())
				(printqueue).setLabelLayout(null);
			else
				(printqueue).setLabelLayout(new LabelLayout(id5));
			(printqueue).setLabelType(rs.getInt(idx++));
			(printqueue).setProcessed("Y".equals(rs.getString(idx++)));
			(printqueue).setInvoiceHeaderID(rs.getLong(idx++));
			long id9 = rs.getLong(idx++);
			if (rs.wasNull())
				(printqueue).setCustomer(null);
			else
				(printqueue).setCustomer(new Customer(id9));
			long id10 = rs.getLong(idx++);
			if (rs.wasNull())
				(printqueue).setWearerEmployment(null);
			else
				(printqueue).setWearerEmployment(new WearerEmployment(id10));
			long id11 = rs.getLong(idx++);
			if (rs.wasNull())
				(printqueue).setProduct(null);
			else
				(printqueue).setProduct(new Product(id11));
			long id12 = rs.getLong(idx++);
			if (rs.wasNull())
				(printqueue).setSizeDefinition(null);
			else
				(printqueue).setSizeDefinition(new SizeDefinition(id12));
			(printqueue).setQuantity(rs.getInt(idx++));
			printqueue.setStationNumber(rs.getString(idx++));
			printqueue.setSystemUserID(rs.getLong(idx++));
			(printqueue).setTimestamp(rs.getTimestamp(idx++));
			// uniqueitem_link_id is not loaded here
			idx++;
			long id18 = rs.getLong(idx++);
			if (rs.wasNull())
				(printqueue).setBusinessUnit(null);
			else
				(printqueue).setBusinessUnit(new BusinessUnit(id18));
			(printqueue).setIssueDate(rs.getDate(idx++));
			(printqueue).setGarmentSequenceNumber(rs.getLong(idx++));
			// Column 20 is the status. The invoicing business unit, reason code, sterilization run
			// and finishing method follow in columns 21 to 26, with amount and price between them.
			printqueue.setStatus(rs.getInt(idx++));
			long id22 = rs.getLong(idx++);
			if (rs.wasNull())
				printqueue.setInvoicedBusinessUnit(null);
			else
				printqueue.setInvoicedBusinessUnit(new BusinessUnit(id22));
			printqueue.setAmount (rs.getDouble(idx++));
			printqueue.setPrice(rs.getDouble(idx++));
			// The reason code is loaded as an ID only. Code and descriptions are not filled by
			// this method.
			long id25 = rs.getLong(idx++);
			if (rs.wasNull())
				printqueue.setReasonCode(null);
			else
				printqueue.setReasonCode(new ReasonCode(id25));
			long id26 = rs.getLong(idx++);
			if (rs.wasNull())
				printqueue.setSterilizationRun(null);
			else 
				printqueue.setSterilizationRun(new SterilizationRun(id26));
			long id27 = rs.getLong(idx++);
			if (rs.wasNull())
				printqueue.setFinishingMethod(null);
			else 
				printqueue.setFinishingMethod(new FinishingMethod(id27));
		}finally{
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads the full label printer through genericLoad when one is set. The other references stay
	 * as ID-only objects.
	 */
	@Override
	public void loadDetails(PrintQueue obj) throws ServerArchipelException {
		PrintQueue pq = null;
		if (obj == null)
			return;
		// load the label printer details
		pq = (PrintQueue)obj;
		// A queue row without a printer is left unchanged. A null object returns at once.
		if (pq.getLabelPrinter() != null)
			genericLoad(pq.getLabelPrinter());
	}

	/**
	 * Binds every column of the insert or update and runs it. On insert it draws the next
	 * PRINTQUEUE ID, stores it on the object and returns it. On update it returns 0 and throws
	 * NO_DATA_FOUND when no row was changed.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		PrintQueue printqueue = (PrintQueue)po;
		// On insert the key is the first parameter. On update the key is bound last, after all 25
		// column values.
		if (createOperation){
			id = getTableNextID(Transaction.getConnection(), "PRINTQUEUE");
			stmt.setLong((index++), id);
			po.setID(id);
		}
		if ((printqueue).getLabelPrinter() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getLabelPrinter().getID());
		if ((printqueue).getCreationDate() == null)
			stmt.setNull((index++), Types.DATE);
		else
			stmt.setTimestamp((index++), (printqueue).getCreationDate());
		if ((printqueue).getLabelLayout() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getLabelLayout().getID());
		stmt.setInt((index++), (printqueue).getLabelType());
		stmt.setString((index++), (printqueue).isProcessed() ? "Y" : "N");
		// An invoice header ID of 0 or below is written as NULL. This matches the reader, which
		// treats a value of 0 or below as not invoiced.
		if (printqueue.getInvoiceHeaderID() > 0)
			stmt.setLong((index++), printqueue.getInvoiceHeaderID());
		else 
			stmt.setNull((index++), Types.NUMERIC);
		if ((printqueue).getCustomer() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getCustomer().getID());
		if ((printqueue).getWearerEmployment() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getWearerEmployment().getID());
		if ((printqueue).getProduct() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getProduct().getID());
		if ((printqueue).getSizeDefinition() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getSizeDefinition().getID());
		stmt.setInt((index++), (printqueue).getQuantity());
		stmt.setString((index++), (printqueue).getStationNumber());
		// The user and modification time always come from the current call, not from the object,
		// so every write stamps the current user and the server time.
		stmt.setLong((index++), sysUserID);
		// The fresh timestamp is written but not copied back onto the object.
		stmt.setTimestamp((index++), new Timestamp(System.currentTimeMillis()));
		if ((printqueue).getUniqueItem() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getUniqueItem().getID());
		if ((printqueue).getBusinessUnit() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), (printqueue).getBusinessUnit().getID());
		if ((printqueue).getIssueDate() == null)
			stmt.setNull((index++), Types.TIMESTAMP);
		else
			stmt.setDate((index++), (printqueue).getIssueDate());
		stmt.setLong((index++), (printqueue).getGarmentSequenceNumber());
		stmt.setInt((index++), (printqueue).getStatus());
		if (printqueue.getInvoicedBusinessUnit() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), printqueue.getInvoicedBusinessUnit().getID());
		stmt.setDouble((index++), printqueue.getAmount());
		stmt.setDouble((index++), printqueue.getPrice());		
		if (printqueue.getReasonCode() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong((index++), printqueue.getReasonCode().getID());		
		if (printqueue.getSterilizationRun() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong(index++, printqueue.getSterilizationRun().getID());
		if (printqueue.getFinishingMethod() == null)
			stmt.setNull((index++), Types.NUMERIC);
		else
			stmt.setLong(index++, printqueue.getFinishingMethod().getID());
		// Only on update: the WHERE key becomes the last parameter, number 26.
		if (!createOperation)
			stmt.setLong((index++), po.getID());
		int rows = stmt.executeUpdate();
		// An insert that changes no row is not checked here. Only an update of a missing key
		// raises an error.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	/**
	 * Inserts a new row and returns its generated ID, which is also set on the object.
	 */
	@Override
	public long create(PreparedStatement stmt, PrintQueue po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Updates the existing row by the object's ID and fails with NO_DATA_FOUND if that row is
	 * gone.
	 */
	@Override
	public void store(PreparedStatement stmt, PrintQueue po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	// Other methods
	@Override
	public void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException {
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp taken at the start of the call is written as the row's modification time.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try{
			String sqlStatement = "update PRINTQUEUE set PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTQUEUE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, "Y");
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, timestamp);
			stmt.setLong(4, printQueueID);
			// The count of updated rows is not checked, so an unknown ID changes nothing and
			// raises no error.
			stmt.executeUpdate();
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(stmt);
		}
	
	}
	
	/**
	 * Maps sort and filter property names to column references, using the table aliases of the
	 * list queries (pr, ih, lp, ll, cust, wearer). A new alias here has to exist in those queries.
	 */
	@Override
	public String getDBColumnByProperty(String property){
		// labelPrinter and labelPrinterCode both map to lp.code, and labelLayout and
		// labelLayoutCode both map to ll.code. A null property throws NullPointerException at this
		// first equals call.
		if (property.equals("creationDate"))
			return "pr.creationdate";
		else if (property.equals("labelType"))
			return "pr.labeltype";
		else if (property.equals("invoiceHeaderID"))
			return "pr.invoiceHeader_ID";
		else if (property.equals("invoiceNumber"))
			return "ih.invoicenumber";
		else if (property.equals("quantity"))
			return "pr.quantity";
		else if (property.equals("stationNumber"))
			return "pr.stationnumber";
		else if (property.equals("labelPrinter"))
			return "lp.code";
		else if (property.equals("labelLayout"))
			return "ll.code";
		else if (property.equals("issueDate"))
			return "pr.issuedate";
		else if (property.equals("garmentSequenceNumber"))
			return "pr.garmentsequencenumber";
		else if (property.equals("processed"))
			return "pr.processed";
		else if (property.equals("labelLayoutCode"))
			return "ll.code";
		else if (property.equals("labelLayoutDescription"))
			return "ll.description";
		else if (property.equals("customerNumber"))
			return "cust.customernumber";
		else if (property.equals("customerName"))
			return "cust.name";
		else if (property.equals("wearerNumber"))
			return "wearer.wearernumber";
		else if (property.equals("wearerName"))
			return "wearer.wearername";
		else if (property.equals("labelPrinterCode"))
			return "lp.code";
		else if (property.equals("labelPrinterDescription"))
			return "lp.description";
		else if ("status".equals(property))
			return "pr.status"; 
		else if ("invoicedBusinessUnit".equals(property))
			return "pr.invoicebusinessunit_id";
		// Any property not listed is rejected, so it never reaches the SQL text.
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	
	
	/**
	 * Tells whether a business unit still has unprocessed label rows for a customer. A row counts
	 * when it is linked to the customer directly or through an employment of one of the customer's
	 * wearers.
	 */
	@Override
	public boolean existNotPrintedLabels(long customerID, long buID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// Binds three values: the business unit, then the customer ID twice, once for the
			// direct link and once for the wearer sub-select.
			String sqlStatement = "select count(*) from PRINTQUEUE where BUSINESSUNIT_ID = ? and PROCESSED = 'N' and (CUSTOMER_LINK_ID = ? " +
					"or WEAREREMPLOYMENT_LINK_ID in  " +
					" (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT, WEARER where  " +
					" WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID and WEARER.CUSTOMER_ID = ? ))" ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, buID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, customerID);

			rs = stmt.executeQuery();
			if (!rs.next())
				return false;
			// Any count of one or more gives true. On a handled failure the method returns false.
			return rs.getLong(1) >= 1;
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return false;
		}
		finally{
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Collects processed, not yet invoiced label rows for a customer within a creation date range,
	 * optionally limited to one invoicing business unit. The rows carry the status, quantity,
	 * layout, wearer employment with cost center, and the production business unit needed to price
	 * them.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lines = new ArrayList();
		try{
			// The first branch takes rows linked directly to the customer. The second takes rows
			// linked through the customer's wearer employments whose customer link is another
			// customer or empty. The nvl clause is needed because a NULL link fails the
			// inequality, and the exclusion keeps a row from appearing twice in the UNION ALL.
			// trunc drops the time, so endDate includes its whole day. An invoice header of NULL
			// or 0 both mean not invoiced.
			String sqlStatement = 
				"select pq.PRINTQUEUE_ID, pq.STATUS, pq.QUANTITY, pq.creationdate,  LABELLAYOUT.LABELLAYOUT_ID, LABELLAYOUT.LABELTYPE, LABELLAYOUT.CODE, LABELLAYOUT.DESCRIPTION,  we.weareremployment_id,\n" +      
				"       dp.costcenter_id, pq.businessunit_id"
				+ " from PRINTQUEUE pq" +
						" left outer join  (weareremployment we \n" +
					     "       join distributionpoint dp on \n" +
					     "       dp.distributionpoint_id = we.distributionpoint_id)" +
					     "on \n" +
					     "                     we.weareremployment_id = pq.weareremployment_link_id" + 
				", LABELLAYOUT where " 
				+ (invoiceBU != null ?  "pq.INVOICEBUSINESSUNIT_ID = ? and " :"")
				+ " pq.PROCESSED = 'Y' " + 
						"and trunc(pq.creationdate) >= ? " +
							"and trunc(pq.creationdate) <= ? " +
							"and nvl(pq.INVOICEHEADER_ID, 0) = 0 " + 
							"and pq.LABELLAYOUT_ID = LABELLAYOUT.LABELLAYOUT_ID " + 
				// lines linked directly to the customer
							"AND pq.CUSTOMER_LINK_ID = ? " +
						" union all "
						// lines linked to a wearer employment of the customer
						+ "select pq.PRINTQUEUE_ID, pq.STATUS, pq.QUANTITY, pq.creationdate,  LABELLAYOUT.LABELLAYOUT_ID, LABELLAYOUT.LABELTYPE, LABELLAYOUT.CODE, LABELLAYOUT.DESCRIPTION, we.WEAREREMPLOYMENT_ID, dip.COSTCENTER_ID, pq.businessunit_id from PRINTQUEUE pq, " +
										" LABELLAYOUT, WEAREREMPLOYMENT we,WEARER w, DISTRIBUTIONPOINT dip where " 
										+ (invoiceBU != null ?  "pq.INVOICEBUSINESSUNIT_ID = ? and " :"")
										+ " pq.PROCESSED = 'Y' " + 
												"and trunc(pq.creationdate) >= ? " +
												"and trunc(pq.creationdate) <= ? " +
												"and nvl(pq.INVOICEHEADER_ID, 0) = 0 " + 
												
												"and pq.LABELLAYOUT_ID = LABELLAYOUT.LABELLAYOUT_ID " + 
												"AND pq.WEAREREMPLOYMENT_LINK_ID = we.WEAREREMPLOYMENT_ID " + 
												"AND w.wearer_id = we.wearer_id and\n" + 
												"w.customer_id = ? and " + 
												"dip.DISTRIBUTIONPOINT_ID = we.DISTRIBUTIONPOINT_ID and (pq.CUSTOMER_LINK_ID != ? or " +
												"nvl(pq.CUSTOMER_LINK_ID, 0) = 0) " + 
				
				" order by 11"; // by business unit id ASC
			// Parameters are bound in text order: with an invoicing business unit there are 10,
			// for example (BU, start, end, customer, BU, start, end, customer, customer). Without
			// one there are 8. customer must not be null.
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			if (invoiceBU != null )
				stmt.setLong(index++, invoiceBU.getID());
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			stmt.setLong(index++, customer.getID());
			
			if (invoiceBU != null )
				stmt.setLong(index++, invoiceBU.getID());
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			stmt.setLong(index++, customer.getID());
			// The second customer ID belongs to the inequality that excludes rows already returned
			// by the first branch.
			stmt.setLong(index++, customer.getID());
			
			rs = stmt.executeQuery();
			while (rs.next()){
				PrintQueue printQueue = new PrintQueue(rs.getLong(1));
				printQueue.setStatus(rs.getInt(2));
				printQueue.setQuantity(rs.getInt(3));
				printQueue.setCreationDate(rs.getTimestamp(4));
				printQueue.setLabelLayout(new LabelLayout(rs.getLong(5)));
				printQueue.getLabelLayout().setLabelType(rs.getInt(6));
				printQueue.getLabelLayout().setCode(rs.getString(7));
				printQueue.getLabelLayout().setDescription(rs.getString(8));
				
				long weID = rs.getLong(9);
				// Direct customer lines may have no employment. The check on 1 or more builds the
				// employment, distribution point and cost center only for a real ID. A NULL cost
				// center then becomes a CostCenter with ID 0.
				if (!rs.wasNull() && weID >= 1) {
					printQueue.setWearerEmployment(new WearerEmployment(weID));
					printQueue.getWearerEmployment().setDistributionPoint(new DistributionPoint());
					printQueue.getWearerEmployment().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(10)));
				}
				else
					printQueue.setWearerEmployment(null);
				// Column 11 is the production business unit, which is also the sort key, so lines
				// of the same unit come out in one run.
				printQueue.setBusinessUnit(new BusinessUnit(rs.getLong(11)));
				lines.add(printQueue);
			}
			return lines;
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// On a handled failure the caller gets null rather than an empty list.
			return null;
		}
		finally{
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Links each given line to the invoice header and writes its price, status and amount as set
	 * on the object, stamping the same user and time on every line.
	 */
	@Override
	public void setLinesToInvoiced(ArrayList printLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try{
			// A null or empty list returns before any statement is prepared.
			if (printLines == null || printLines.size() == 0)
				return;
			String sqlStatement = "update PRINTQUEUE set INVOICEHEADER_ID = ?, PRICE = ?, STATUS = ?, AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTQUEUE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			// Every element must be a PrintQueue, and invoiceHeader must not be null once the list
			// has entries. Any other element type fails with a ClassCastException, which goes to
			// the handler.
			for (Iterator it = printLines.iterator(); it.hasNext();){
				PrintQueue printQueue = (PrintQueue)it.next();
				stmt.setLong(1, invoiceHeader.getID());	
				stmt.setDouble(2, printQueue.getPrice());
				stmt.setInt(3, printQueue.getStatus());
				stmt.setDouble(4, printQueue.getAmount());
				stmt.setLong(5, getSysUserID());
				stmt.setTimestamp(6, timestamp);
				stmt.setLong(7, printQueue.getID());
				// Runs one update per line, each inside the caller's transaction. A failure on one
				// line stops the loop and leaves the earlier updates to be committed or rolled
				// back by that transaction.
				stmt.executeUpdate();
			}
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(stmt);
		}
	}
	
}
