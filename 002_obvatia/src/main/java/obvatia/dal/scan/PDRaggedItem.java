/*
 * Maps RaggedItem objects to and from the RAGGEDITEM table over JDBC, always on the shared
 * connection returned by Transaction.getConnection(). The constructor sets the CREATE, STORE, LOAD
 * and REMOVE statements used by the PersistenceDelegate base. loadInfo reads a LOAD result by
 * column position, and createOrStore binds insert and update parameters in that same column order.
 * After an insert it points the matching UNIQUEITEM_LINK row at the new ragged item. Lookup
 * methods find ragged items by primary or secondary ID, often restricted to the session's current
 * business unit, and loadDetails fills referenced objects through the delegate fields.
 * createFromUniqueItem turns a unique item into a ragged item and then deletes the unique item's
 * own rows.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PDRaggedItem implements abstract methods and methods specific
 * for this RaggedItem object.
 */

@Repository
public final class PDRaggedItem extends PersistenceDelegate<RaggedItem> implements IPDRaggedItem {	

	/**
	 * Delegates for related objects, used only by loadDetails to fill in customer, distribution
	 * point and wearer employment links and the purchase order number.
	 */
	private IPDCustomer pdCustomer;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDWearerEmploymentLink pdWearerEmploymentLink;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;

	/**
	 * pdBusinessUnit replaces the business unit with its code and description in loadDetails;
	 * pdProduct supplies the product's OR pack contents flag.
	 */
	private IPDBusinessUnit pdBusinessUnit;
	private IPDProduct pdProduct;
	
	/**
	 * The four statements share one column order: CREATE lists 49 columns with 49 placeholders,
	 * and LOAD selects the same 49 columns in the same order. loadInfo and createOrStore address
	 * them by position, so a column added to one statement must be added at the same position in
	 * all three, and in both methods.
	 */
	public PDRaggedItem(){
		this.CREATE = "insert into "+
				"RAGGEDITEM ("+
				"raggeditem_id, primaryid, secondaryid, ragtimestamp, ragreason_id, garmsequencenumber "+
				"	, prevstatus_id, prevstay_id, product_link_id, sizedefinition_link_id, poolitem, purchasedate "+
				"	, lastonstockdate, firstissuedate, lastissuedate, numberofissues, enddatefullrent, qualitygrade_id "+
				"	, washestotal, repairstotal, rewashtotal, daysincirculation, daysinstock, supplier_id "+
				"	, purchaseprice, customerowned, relatedcustomerlink_id, lastweareremployment_link_id, reasoncode_id, residualvalue "+
				"	, lastdistributionpoint_link_id, businessunit_id, weareremployment_link_id, distributionpoint_link_id, systemuser_id"+
				", timestamp "+
				"	, losschargeinvoiceline_id, wearerinventorycredit_id,replacementworkorder_id"+
				", modification_1_id, modification_2_id, modification_3_id "+
				", purchaseorderline_id, supplierdelnotenumber, issuedbyworkorder_id"+
				", RESVALUECHARGED, RESIDUALVALUEPERCENTAGE"+
				", HISTREPLACEMENTPRICEFIRSTISSUE, HISTREPLACEMENTPRICELASTISSUE"+
				") values (?, ?, ?, ?"+
				", ?, ?, ?, ?, ?, ?, ?, ? "+
				"	, ?, ?, ?, ?, ?, ?"+
				", ?, ?, ?, ?, ?, ? "+
				"	, ?, ?, ?, ?, ?"+
				", ?, ?, ?, ?, ?, ?"+
				", ?, ?, ?, ?, ?, ?"+
				", ?, ?, ?\t, ?, ?, ?, ?, ?"+
				")";		
		// STORE sets the same 48 non-key columns in CREATE order, so the raggeditem_id key becomes
		// parameter 49. createOrStore binds it last only when createOperation is false.
		this.STORE = "update "+
				"RAGGEDITEM set "+
				"primaryid = ?, secondaryid = ?, ragtimestamp = ?"+
				", ragreason_id = ?, "+
				" garmsequencenumber = ?, prevstatus_id = ?"+
				", prevstay_id = ?, product_link_id = ?, sizedefinition_link_id = ?, poolitem = ?, "+
				" purchasedate = ?, lastonstockdate = ?, firstissuedate = ?"+
				", lastissuedate = ?, numberofissues = ?, enddatefullrent = ?, "+
				" qualitygrade_id = ?, washestotal = ?, repairstotal = ?"+
				", rewashtotal = ?, daysincirculation = ?, daysinstock = ?, "+
				" supplier_id = ?, purchaseprice = ?, customerowned = ?"+
				", relatedcustomerlink_id = ?, lastweareremployment_link_id = ?, reasoncode_id = ?, "+
				" residualvalue = ?, lastdistributionpoint_link_id = ?, businessunit_id = ?"+
				", weareremployment_link_id = ?, distributionpoint_link_id = ?, systemuser_id = ? "+
				", timestamp = ?, losschargeinvoiceline_id = ?, wearerinventorycredit_id = ?"+
				", replacementworkorder_id = ? "+
				", modification_1_id = ?, modification_2_id = ?, modification_3_id = ?"+
				", purchaseorderline_id = ?, supplierdelnotenumber = ?, issuedbyworkorder_id = ? "+
				", RESVALUECHARGED = ?, RESIDUALVALUEPERCENTAGE = ? "+
				", HISTREPLACEMENTPRICEFIRSTISSUE = ?, HISTREPLACEMENTPRICELASTISSUE = ? "+
				"  where raggeditem_id = ?";		
		// The positions in this select are the indexes loadInfo reads, for example 26 for
		// customerowned and 45 for issuedbyworkorder_id.
		this.LOAD = "select raggeditem_id, primaryid, secondaryid, ragtimestamp, ragreason_id, garmsequencenumber "+
				"	, prevstatus_id, prevstay_id, product_link_id, sizedefinition_link_id, poolitem, purchasedate "+
				"	, lastonstockdate, firstissuedate, lastissuedate, numberofissues, enddatefullrent, qualitygrade_id "+
				"	, washestotal, repairstotal, rewashtotal, daysincirculation, daysinstock, supplier_id "+
				"	, purchaseprice, customerowned, relatedcustomerlink_id, lastweareremployment_link_id, reasoncode_id, residualvalue "+
				"	, lastdistributionpoint_link_id, businessunit_id, weareremployment_link_id, distributionpoint_link_id, systemuser_id, timestamp "+
				"	, losschargeinvoiceline_id, wearerinventorycredit_id,replacementworkorder_id, modification_1_id, modification_2_id, modification_3_id "+
				" , purchaseorderline_id, supplierdelnotenumber, issuedbyworkorder_id, RESVALUECHARGED, RESIDUALVALUEPERCENTAGE, HISTREPLACEMENTPRICEFIRSTISSUE, HISTREPLACEMENTPRICELASTISSUE "+
				"from RAGGEDITEM where raggeditem_id = ? ";		
		// Deletes by primary key only. The UNIQUEITEM_LINK row that refers to the item is cleared
		// separately, in actionsBeforeRemovePO.
		this.REMOVE ="delete from RAGGEDITEM where raggeditem_id = ?";		
	}

	/**
	 * Returns every ragged item matching the criteria. With no criteria it returns all rows. Only
	 * the first 36 columns are mapped. Fields after the audit timestamp, such as modifications,
	 * purchase order line and residual value percentage, keep the RaggedItem defaults, so use
	 * loadInfo when those are needed.
	 */
	@Override
	public ArrayList<RaggedItem> getCollection(SelectionCriteria sc) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RaggedItem> al = null;
		try{
			// The always-true "0=0" lets the optional criteria clause be appended with a plain "
			// AND " without checking whether a WHERE already exists.
			String sqlStatement = "SELECT * FROM RAGGEDITEM WHERE 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Bind variables are only applied when getSQLWhere produced a clause, because without
			// one the statement has no placeholders to bind.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();			
			// The fetch size is only a capacity hint for the list, which grows as rows are added.
			// A fetch size of 0 just starts it empty.
			al = new ArrayList<>(rs.getFetchSize());
			while(rs.next()) {
				// Columns are read by position from SELECT *, so this mapping depends on the
				// table's physical column order matching the order in LOAD for these 36 columns.
				long raggedItemId = rs.getLong(1);				
				RaggedItem raggeditem= new RaggedItem(raggedItemId);
				raggeditem.setPrimaryID(rs.getString(2));										
				raggeditem.setSecondaryID(rs.getString(3));
				// A SQL NULL gives a null Timestamp here, which becomes the placeholder 0. The
				// wasNull check that follows then sets the field to null instead of a timestamp at
				// epoch 0.
				java.sql.Timestamp ragTimestampRead = rs.getTimestamp(4);
				long ragTimestampValue = ragTimestampRead == null ? 0 : ragTimestampRead.getTime();
				if(rs.wasNull())
					raggeditem.setRagTimestamp(null);											
				else
					raggeditem.setRagTimestamp(new java.sql.Timestamp(ragTimestampValue));											
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference
				// from an ID of 0. Each reference object built here carries only its ID until
				// loadDetails fills it.
				long ragReasonId = rs.getLong(5);
				if(rs.wasNull())
					raggeditem.setRagReason(null);											
				else
					raggeditem.setRagReason(new RagReason(ragReasonId));											
				raggeditem.setGarmSequenceNumber(rs.getInt(6));										
				long prevStatusId = rs.getLong(7);
				if(rs.wasNull())
					raggeditem.setPrevStatus(null);											
				else
					raggeditem.setPrevStatus(new Status(prevStatusId));											
				long prevStayId = rs.getLong(8);
				if(rs.wasNull())
					raggeditem.setPrevStay(null);											
				else
					raggeditem.setPrevStay(new Stay(prevStayId));											
				// Product and size definition links are built without a NULL check, so a NULL
				// column would yield a link with ID 0.
				raggeditem.setProductLink(new ProductLink(rs.getLong(9)));	
				raggeditem.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(10)));	
				raggeditem.setPoolItem(rs.getInt(11));										
				raggeditem.setPurchaseDate(rs.getDate(12));									
				raggeditem.setLastOnStockDate(rs.getDate(13));									
				raggeditem.setFirstIssueDate(rs.getDate(14));									
				raggeditem.setLastIssueDate(rs.getDate(15));									
				raggeditem.setNumberOfIssues(rs.getInt(16));										
				raggeditem.setEndDateFullRent(rs.getDate(17));									
				long qualityGradeId = rs.getLong(18);
				if(rs.wasNull())
					raggeditem.setQualityGrade(null);											
				else
					raggeditem.setQualityGrade(new QualityGrade(qualityGradeId));											
				raggeditem.setWashesTotal(rs.getInt(19));										
				raggeditem.setRepairsTotal(rs.getInt(20));										
				raggeditem.setRewashTotal(rs.getInt(21));										
				raggeditem.setDaysInCirculation(rs.getInt(22));										
				raggeditem.setDaysInStock(rs.getInt(23));										
				long supplierId = rs.getLong(24);
				if(rs.wasNull())
					raggeditem.setSupplier(null);											
				else
					raggeditem.setSupplier(new Supplier(supplierId));											
				raggeditem.setPurchasePrice(rs.getDouble(25));											
				// Any value other than exactly "Y", including NULL or a lowercase "y", becomes
				// false.
				raggeditem.setCustomerOwned("Y".equals(rs.getString(26))); //<-- Y/N conversion
				long relatedCustomerLinkId = rs.getLong(27);
				if(rs.wasNull())
					raggeditem.setRelatedCustomerLink(null);											
				else
					raggeditem.setRelatedCustomerLink(new CustomerLink(relatedCustomerLinkId));											
				long lastWearerEmploymentLinkId = rs.getLong(28);
				if(rs.wasNull())
					raggeditem.setLastWearerEmploymentLink(null);											
				else
					raggeditem.setLastWearerEmploymentLink(new WearerEmploymentLink(lastWearerEmploymentLinkId));											
				long reasonCodeId = rs.getLong(29);
				if(rs.wasNull())
					raggeditem.setReasonCode(null);											
				else
					raggeditem.setReasonCode(new ReasonCode(reasonCodeId));											
				raggeditem.setResidualValue(rs.getDouble(30));											
				long lastDistributionPointLinkId = rs.getLong(31);
				if(rs.wasNull())
					raggeditem.setLastDistributionPointLink(null);											
				else
					raggeditem.setLastDistributionPointLink(new DistributionPointLink(lastDistributionPointLinkId));											
				long businessUnitId = rs.getLong(32);
				if(rs.wasNull())
					raggeditem.setBusinessUnit(null);											
				else
					raggeditem.setBusinessUnit(new BusinessUnit(businessUnitId));											
				long wearerEmploymentLinkId = rs.getLong(33);
				if(rs.wasNull())
					raggeditem.setWearerEmploymentLink(null);											
				else
					raggeditem.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentLinkId));											
				long distributionPointLinkId = rs.getLong(34);
				if(rs.wasNull())
					raggeditem.setDistributionPointLink(null);											
				else
					raggeditem.setDistributionPointLink(new DistributionPointLink(distributionPointLinkId));											
				raggeditem.setSystemUserID(rs.getLong(35));										
				raggeditem.setTimestamp(rs.getTimestamp(36));											

				// Each row becomes a new RaggedItem, so the list holds no shared instances.
				al.add(raggeditem);
			}				
		}catch(Exception e){
			// If the handler returns instead of throwing, the method returns what was built so
			// far: null when the failure came before the query ran, otherwise a partly filled
			// list.
			ExceptionHandlerServer.handle(e);			
		}finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills the given object in place from the LOAD statement. The caller prepares and closes the
	 * statement, while this method closes only the result set. The ID in column 1 is bound rather
	 * than reread.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, RaggedItem po) throws Exception{
		ResultSet rs = null;
		try{
			RaggedItem raggeditem= (RaggedItem)po;
			stmt.setLong(1, raggeditem.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND rather than as an empty object, so callers can
			// tell "not found" from other SQL failures.
			if(!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			raggeditem.setPrimaryID(rs.getString(2));										
			raggeditem.setSecondaryID(rs.getString(3));										
			// getTimestamp already returns null for SQL NULL, so no wasNull check is needed for
			// this column.
			raggeditem.setRagTimestamp(rs.getTimestamp(4));											
			long ragReasonId = rs.getLong(5);
			if(rs.wasNull())
				raggeditem.setRagReason(null);											
			else
				raggeditem.setRagReason(new RagReason(ragReasonId));
			raggeditem.setGarmSequenceNumber(rs.getInt(6));										
			long prevStatusId = rs.getLong(7);
			if(rs.wasNull())
				raggeditem.setPrevStatus(null);											
			else
				raggeditem.setPrevStatus(new Status(prevStatusId));
			long prevStayId = rs.getLong(8);
			if(rs.wasNull())
				raggeditem.setPrevStay(null);											
			else
				raggeditem.setPrevStay(new Stay(prevStayId));
			// As in getCollection, product and size links are created unconditionally from the raw
			// IDs.
			raggeditem.setProductLink(new ProductLink(rs.getLong(9)));										
			raggeditem.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(10)));										
			raggeditem.setPoolItem(rs.getInt(11));										
			raggeditem.setPurchaseDate(rs.getDate(12));										
			raggeditem.setLastOnStockDate(rs.getDate(13));										
			raggeditem.setFirstIssueDate(rs.getDate(14));										
			raggeditem.setLastIssueDate(rs.getDate(15));										
			raggeditem.setNumberOfIssues(rs.getInt(16));										
			raggeditem.setEndDateFullRent(rs.getDate(17));										
			long qualityGradeId = rs.getLong(18);
			if(rs.wasNull())
				raggeditem.setQualityGrade(null);											
			else
				raggeditem.setQualityGrade(new QualityGrade(qualityGradeId));
			raggeditem.setWashesTotal(rs.getInt(19));										
			raggeditem.setRepairsTotal(rs.getInt(20));										
			raggeditem.setRewashTotal(rs.getInt(21));										
			raggeditem.setDaysInCirculation(rs.getInt(22));										
			raggeditem.setDaysInStock(rs.getInt(23));										
			long supplierId = rs.getLong(24);
			if(rs.wasNull())
				raggeditem.setSupplier(null);											
			else
				raggeditem.setSupplier(new Supplier(supplierId));
			raggeditem.setPurchasePrice(rs.getDouble(25));											
			// Only an exact "Y" maps to true; NULL or any other value maps to false.
			raggeditem.setCustomerOwned("Y".equals(rs.getString(26))); //<-- Y/N conversion
			long relatedCustomerLinkId = rs.getLong(27);
			if(rs.wasNull())
				raggeditem.setRelatedCustomerLink(null);											
			else
				raggeditem.setRelatedCustomerLink(new CustomerLink(relatedCustomerLinkId));
			long lastWearerEmploymentLinkId = rs.getLong(28);
			if(rs.wasNull())
				raggeditem.setLastWearerEmploymentLink(null);											
			else
				raggeditem.setLastWearerEmploymentLink(new WearerEmploymentLink(lastWearerEmploymentLinkId));
			long reasonCodeId = rs.getLong(29);
			if(rs.wasNull())
				raggeditem.setReasonCode(null);											
			else
				raggeditem.setReasonCode(new ReasonCode(reasonCodeId));
			raggeditem.setResidualValue(rs.getDouble(30));											
			long lastDistributionPointLinkId = rs.getLong(31);
			if(rs.wasNull())
				raggeditem.setLastDistributionPointLink(null);											
			else
				raggeditem.setLastDistributionPointLink(new DistributionPointLink(lastDistributionPointLinkId));
			long businessUnitId = rs.getLong(32);
			if(rs.wasNull())
				raggeditem.setBusinessUnit(null);											
			else
				raggeditem.setBusinessUnit(new BusinessUnit(businessUnitId));
			long wearerEmploymentLinkId = rs.getLong(33);
			if(rs.wasNull())
				raggeditem.setWearerEmploymentLink(null);											
			else
				raggeditem.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentLinkId));
			long distributionPointLinkId = rs.getLong(34);
			if(rs.wasNull())
				raggeditem.setDistributionPointLink(null);											
			else
				raggeditem.setDistributionPointLink(new DistributionPointLink(distributionPointLinkId));
			raggeditem.setSystemUserID(rs.getLong(35));										
			raggeditem.setTimestamp(rs.getTimestamp(36));	
			// These two IDs are read with getLong and no wasNull check, so NULL becomes 0.
			// createOrStore writes them back with setLong, so a NULL column is stored as 0 on the
			// next save.
			raggeditem.setLossChargeInvoiceLineID(rs.getLong(37));
			raggeditem.setWearerInventoryCreditID(rs.getLong(38));					
			// The replacement work order ID is only set when the column is not NULL. Otherwise the
			// object keeps the value it already held.
			long replacementWoId = rs.getLong(39);
			if(!rs.wasNull())
				raggeditem.setReplacementWorkOrderID(replacementWoId);	
			// Up to three modifications are mapped independently, so any of the three slots can be
			// empty while a later one is filled.
			long modification1Id = rs.getLong(40);
			if(rs.wasNull())
				raggeditem.setModification1(null);											
			else
				raggeditem.setModification1(new Modification(modification1Id));
			long modification2Id = rs.getLong(41);
			if(rs.wasNull())
				raggeditem.setModification2(null);											
			else
				raggeditem.setModification2(new Modification(modification2Id));
			long modification3Id = rs.getLong(42);
			if(rs.wasNull())
				raggeditem.setModification3(null);											
			else
				raggeditem.setModification3(new Modification(modification3Id));
			// Only the purchase order line's ID is set here. loadDetails adds the order number
			// through a header object.
			long purchaseOrderLineId = rs.getLong(43);
			if(rs.wasNull())
				raggeditem.setPurchaseOrderLine(null);											
			else
				raggeditem.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineId));
			raggeditem.setSupplierDelNoteNumber(rs.getString(44));
			long issuedByWorkOrderId = rs.getLong(45);
			if (rs.wasNull())
				raggeditem.setIssuedByWorkOrder(null);
			else
				raggeditem.setIssuedByWorkOrder(new WorkOrder(issuedByWorkOrderId));
			raggeditem.setResValueCharged(rs.getInt(46));
			raggeditem.setResidualValuePercentage(rs.getInt(47));
			raggeditem.setHistReplacementPriceFirstUse(rs.getInt(48));
			raggeditem.setHistReplacementPriceLastUse(rs.getInt(49));
		}finally{
			DbUtils.close(rs);
		}
	}

	/**
	 * Fills in the bare ID-only references left by loadInfo with their descriptive data, so
	 * loadInfo must have run on this object first. The product link, size definition link and
	 * business unit are dereferenced without a null check.
	 */
	@Override
	public void loadDetails(RaggedItem po) throws ServerArchipelException{	
		RaggedItem raggeditem = (RaggedItem)po;
		genericLoadInfo(raggeditem.getProductLink());
		// This depends on genericLoadInfo having populated the product link's product. The OR pack
		// contents flag is then fetched separately through pdProduct by product ID.
		raggeditem.getProductLink().getProduct().setOrPackContentsAllowed(pdProduct.getORPackContentsAllowed(raggeditem.getProductLink().getProduct().getID()));
		genericLoadInfo(raggeditem.getSizeDefinitionLink());
		genericLoadInfo(raggeditem.getRagReason());
		genericLoadInfo(raggeditem.getPrevStatus());		
		genericLoadInfo(raggeditem.getPrevStay());		
		if(raggeditem.getQualityGrade()!=null)
			genericLoadInfo(raggeditem.getQualityGrade());
		// Current and last wearer employment links are both loaded with the transaction's
		// connection so they read within the same transaction.
		if (raggeditem.getWearerEmploymentLink() != null)
			pdWearerEmploymentLink.loadRelatedInfo(Transaction.getConnection(), raggeditem.getWearerEmploymentLink());
		if (raggeditem.getLastWearerEmploymentLink() != null)
			pdWearerEmploymentLink.loadRelatedInfo(Transaction.getConnection(), raggeditem.getLastWearerEmploymentLink());
		if(raggeditem.getDistributionPointLink()!=null)
			pdDistributionPoint.loadRelatedInfoLink(raggeditem.getDistributionPointLink());
		if(raggeditem.getLastDistributionPointLink()!=null)
			pdDistributionPoint.loadRelatedInfoLink(raggeditem.getLastDistributionPointLink());
		// The supplier is loaded with genericLoad, while the other references use genericLoadInfo.
		if(raggeditem.getSupplier()!=null)
			genericLoad(raggeditem.getSupplier());
		if(raggeditem.getRelatedCustomerLink()!=null)
			pdCustomer.loadInfoLink(raggeditem.getRelatedCustomerLink());
		if(raggeditem.getReasonCode()!=null)
			genericLoadInfo(raggeditem.getReasonCode());
		// Only the work order number is fetched: a single WORKORDERNUMBER value from WORKORDER,
		// keyed by WORKORDER_ID and returned as a Long.
		if (raggeditem.getIssuedByWorkOrder() != null) {
			Long woNumber = (Long)HelperService.getObjectByCode("WORKORDER", "WORKORDERNUMBER", 1, new String[]{"WORKORDER_ID"}, new Object[]{raggeditem.getIssuedByWorkOrder().getID()}, Long.class);
			raggeditem.getIssuedByWorkOrder().setWorkOrderNumber(woNumber);
		}
			// The status is not a stored column. It is resolved through AppServer from the fixed
			// pair "UI" and "40" for the session locale, then loaded and attached, so every ragged
			// item gets the same status.
			Status raggedStatus = new Status(AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale()));
		genericLoadInfo(raggedStatus);
		raggeditem.setStatus(raggedStatus);
		if (raggeditem.getPurchaseOrderLine() != null) {
			// A purchase order number of 0 or below means none was found, and then no header is
			// attached. Otherwise the new header carries only the number.
			long pohNumber = pdPurchaseOrderLine.getPurchaseOrderNumber(raggeditem.getPurchaseOrderLine().getID());
			if (pohNumber > 0) {
				raggeditem.getPurchaseOrderLine().setPurchaseOrderHeader(new PurchaseOrderHeader());
				raggeditem.getPurchaseOrderLine().getPurchaseOrderHeader().setPurchaseOrderNumber(pohNumber);
			}
		}
		// The business unit object is replaced by the one pdBusinessUnit returns for the same ID,
		// which carries code and description.
		raggeditem.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(raggeditem.getBusinessUnit().getID()));
	}

	/**
	 * Binds one statement for both CREATE and STORE. On insert the ID goes first, at parameter 1,
	 * followed by 48 values. On update the same 48 values start at parameter 1 and the ID is bound
	 * last for the WHERE clause. For example, primaryID is bound at 2 on insert and at 1 on
	 * update.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, 
			long sysUserID, boolean createOperation) throws Exception{
		RaggedItem raggeditem = (RaggedItem)po;
		int index = 1;
		// The post-increment keeps every later parameter shifted by one on insert, which is what
		// lets both statements share the rest of this method.
		if (createOperation)
			stmt.setLong(index++, raggeditem.getID());
		stmt.setString(index++, raggeditem.getPrimaryID());
		stmt.setString(index++, raggeditem.getSecondaryID());
		stmt.setTimestamp(index++, raggeditem.getRagTimestamp());
		// Each optional reference is written as SQL NULL when absent, so loadInfo's wasNull checks
		// read it back as null and not as ID 0.
		if(raggeditem.getRagReason()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getRagReason().getID());
		stmt.setInt(index++, raggeditem.getGarmSequenceNumber());
		if(raggeditem.getPrevStatus()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getPrevStatus().getID());
		if(raggeditem.getPrevStay()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getPrevStay().getID());
		// Product and size definition links must be set before saving; they are dereferenced
		// without a null check.
		stmt.setLong(index++, raggeditem.getProductLink().getID());
		stmt.setLong(index++, raggeditem.getSizeDefinitionLink().getID());
		stmt.setInt(index++, raggeditem.getPoolItem());
		stmt.setDate(index++, raggeditem.getPurchaseDate());
		stmt.setDate(index++, raggeditem.getLastOnStockDate());
		stmt.setDate(index++, raggeditem.getFirstIssueDate());
		stmt.setDate(index++, raggeditem.getLastIssueDate());
		stmt.setInt(index++, raggeditem.getNumberOfIssues());
		stmt.setDate(index++, raggeditem.getEndDateFullRent());
		if(raggeditem.getQualityGrade()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getQualityGrade().getID());
		stmt.setInt(index++, raggeditem.getWashesTotal());
		stmt.setInt(index++, raggeditem.getRepairsTotal());
		stmt.setInt(index++, raggeditem.getRewashTotal());
		stmt.setInt(index++, raggeditem.getDaysInCirculation());
		stmt.setInt(index++, raggeditem.getDaysInStock());
		if(raggeditem.getSupplier()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getSupplier().getID());
		stmt.setDouble(index++, raggeditem.getPurchasePrice());
		// Stored as "Y" or "N"; the loaders read only "Y" as true.
		stmt.setString(index++, raggeditem.isCustomerOwned() ? "Y" : "N"); //<-- Y/N conversion
		if(raggeditem.getRelatedCustomerLink()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getRelatedCustomerLink().getID());
		if(raggeditem.getLastWearerEmploymentLink()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getLastWearerEmploymentLink().getID());
		if(raggeditem.getReasonCode()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getReasonCode().getID());
		stmt.setDouble(index++, raggeditem.getResidualValue());
		if(raggeditem.getLastDistributionPointLink()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getLastDistributionPointLink().getID());
		if(raggeditem.getBusinessUnit()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getBusinessUnit().getID());
		if(raggeditem.getWearerEmploymentLink()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getWearerEmploymentLink().getID());
		if(raggeditem.getDistributionPointLink()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getDistributionPointLink().getID());
		// The audit user comes from the caller, and the audit timestamp is always the current
		// time. Any timestamp held on the object is ignored.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, raggeditem.getLossChargeInvoiceLineID());
		stmt.setLong(index++, raggeditem.getWearerInventoryCreditID());
		// The replacement work order ID is nullable, so it is tested against null instead of being
		// written as 0.
		if(raggeditem.getReplacementWorkOrderID()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getReplacementWorkOrderID());
		if(raggeditem.getModification1()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getModification1().getID());
		if(raggeditem.getModification2()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getModification2().getID());
		if(raggeditem.getModification3()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getModification3().getID());
		if(raggeditem.getPurchaseOrderLine()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getPurchaseOrderLine().getID());
		stmt.setString(index++, raggeditem.getSupplierDelNoteNumber());
		if (raggeditem.getIssuedByWorkOrder() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, raggeditem.getIssuedByWorkOrder().getID());
		stmt.setInt(index++, raggeditem.getResValueCharged());
		stmt.setDouble(index++, raggeditem.getResidualValuePercentage());
		stmt.setDouble(index++, raggeditem.getHistReplacementPriceFirstUse());
		stmt.setDouble(index++, raggeditem.getHistReplacementPriceLastUse());
		// On update the key binds to the last placeholder, parameter 49, after all 48 values.
		if (!createOperation)
			stmt.setLong(index++, po.getID());		
		int rows = stmt.executeUpdate();
		// An update that touches no row reports NO_DATA_FOUND, the same way loadInfo does. An
		// insert's row count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// After an insert, the UNIQUEITEM_LINK row whose ID equals this ragged item's ID is
		// pointed at the new row.
		if (createOperation)
			createLink(Transaction.getConnection(), raggeditem.getID(), sysUserID);
		return raggeditem.getID();
	}

	/**
	 * Insert path of createOrStore; returns the ragged item's own ID, which is never generated
	 * here.
	 */
	@Override
	public long create(PreparedStatement stmt, RaggedItem po, long sysUserID) throws Exception{
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Update path of createOrStore; the returned ID is discarded.
	 */
	@Override
	public void store(PreparedStatement stmt, RaggedItem po, long sysUserID) throws Exception{
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Returns the ID of the most recently ragged item whose primary or secondary ID equals the
	 * code, or -1 when there is none or a handled error occurs.
	 */
	@Override
	public long getUniqueItemID(String idCodeStr) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;	
		String sqlStatement = "";
		try{
			// The business unit filter is dropped only when garment IDs are unique across all
			// business units, the BATCHJOB module is absent and the INTERNALCALC module is
			// present. In every other case the search is limited to the session's current business
			// unit.
			boolean checkForInternalProcessingBU = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() && !AppServer.getInstance().hasModule("BATCHJOB") && AppServer.getInstance().hasModule("INTERNALCALC");
			// Ordering by rag time, newest first, makes the latest ragging win when the same code
			// was ragged more than once.
			sqlStatement = "SELECT RAGGEDITEM_ID FROM RAGGEDITEM WHERE (SECONDARYID = ? OR PRIMARYID = ?)" 
					+ (!checkForInternalProcessingBU ? " AND BUSINESSUNIT_ID = ? " : "") + "order by RAGTIMESTAMP DESC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, idCodeStr);
			stmt.setString(2, idCodeStr);
			// Parameter 3 exists only when the business unit clause was added, so it must be bound
			// under the same condition.
			if (!checkForInternalProcessingBU)
				stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();
			if(!rs.next())
				return -1;
			return rs.getLong(1);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return -1;
		}finally{
			DbUtils.close(rs, stmt);
		}
	}
		
	/**
	 * Returns the most recently ragged item with the given code in a business unit, loaded with
	 * loadInfo and its rag reason, or null when none is found. Under the same conditions as
	 * getUniqueItemID, buID may first be replaced by the unit that processes the item for the
	 * current internal processing unit.
	 */
	@Override
	public PersistentObject getRaggedItem(String idCodeStr, long buID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;	
		String sqlStatement = "";
		try{
			boolean checkForInternalProcessingBU = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() && !AppServer.getInstance().hasModule("BATCHJOB") && AppServer.getInstance().hasModule("INTERNALCALC");
			// The first query looks for the item's business unit: the item's product must have
			// orpackcontentsallowed = 0, and a customer activity must process in that unit for the
			// session's current unit. The customer is taken from the wearer employment or the
			// distribution point's department. If no row matches, the buID passed in is kept.
			if (checkForInternalProcessingBU) {
				sqlStatement = "select r.businessunit_id\n" +
						"  from raggeditem r\n" +
						" where (r.secondaryid = ? or r.primaryid = ?)\n" +
						"   and (exists\n" +
						"        (select 1\n" +
						"           from product p, productgroup pg, customeractivities ca\n" +
						"          where r.product_link_id = p.product_id\n" +
						"            and p.orpackcontentsallowed = ?\n" +
						"            and p.productgroup_id = pg.productgroup_id\n" +
						"            and pg.activity_id = ca.activity_id\n" +
						"            and ca.processbusinessunit_id = r.businessunit_id\n" +
						"            and ca.internalprocessingbu_id = ?\n" +
						"            and ca.customer_id in\n" +
						"                (select w.customer_id\n" +
						"                   from wearer w, weareremployment we\n" +
						"                  where w.wearer_id = we.wearer_id\n" +
						"                    and we.weareremployment_id = r.weareremployment_link_id\n" +
						"                 union\n" +
						"                 select d.customer_id\n" +
						"                   from department d, distributionpoint dp\n" +
						"                  where dp.distributionpoint_id = r.distributionpoint_link_id\n" +
						"                    and dp.department_id = d.department_id)))";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setString(1, idCodeStr);
				stmt.setString(2, idCodeStr);
				// The 0 bound here is the orpackcontentsallowed value the product must have.
				stmt.setInt(3, 0);
				stmt.setLong(4, getSession().getCurrentBusinessUnit().getID());
				rs = stmt.executeQuery();
				// The subquery has no ORDER BY, so if several rows match, whichever comes first
				// decides the business unit.
				if (rs.next())
					buID = rs.getLong(1);
				// The first statement and result set are closed here because the variables are
				// reused for the second query. The finally block closes only the second.
				DbUtils.close(rs, stmt);
			}
			sqlStatement = "SELECT RAGGEDITEM_ID FROM RAGGEDITEM WHERE (SECONDARYID = ? OR PRIMARYID = ?) AND BUSINESSUNIT_ID = ? order by RAGTIMESTAMP DESC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, idCodeStr);
			stmt.setString(2, idCodeStr);
			stmt.setLong(3, buID);
			rs = stmt.executeQuery();
			if(!rs.next())
				return null;
			RaggedItem rag = new RaggedItem(rs.getLong(1));
			// loadInfo(rag) runs the full load of the row, and only the rag reason is then given
			// its details; other references stay ID-only.
			loadInfo(rag);
			genericLoadInfo(rag.getRagReason());
			return rag;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Convenience form that uses the transaction's connection and the session's user ID.
	 */
	public void createLink(long ragID)throws ServerArchipelException{
		createLink(Transaction.getConnection(), ragID, getSysUserID());
	}
	
	/**
	 * Prepares the link update and hands it to the statement form, which also closes it. The
	 * second close in the finally block acts on an already closed statement, which JDBC treats as
	 * a no-op.
	 */
	public void createLink(Connection con, long ragID, long sysUserID)throws ServerArchipelException{
		PreparedStatement stmt = null;
		try{
			String sqlStatement = "update UNIQUEITEM_LINK set RAGGEDITEM_ID = ? ," +
					" SYSTEMUSER_ID = ?," +
					" TIMESTAMP = ? where UNIQUEITEM_LINK_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			createLink(stmt, ragID, sysUserID);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				DbUtils.close(stmt);
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * The ragged item ID is bound both as the new RAGGEDITEM_ID and as the UNIQUEITEM_LINK_ID key.
	 * The link row therefore has to share its ID with the ragged item, as it does when
	 * createFromUniqueItem reuses the unique item's ID. The statement is closed here, so callers
	 * must not reuse it.
	 */
	public void createLink(PreparedStatement stmt, long ragID, long sysUserID)throws SQLException{
		stmt.setLong(1, ragID);
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, ragID);
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Clears RAGGEDITEM_ID on the UNIQUEITEM_LINK row keyed by the same ID and stamps the session
	 * user and the current time. No row count is checked, so a missing link row passes silently.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id)throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			String sqlStatement = "update UNIQUEITEM_LINK set RAGGEDITEM_ID = null ," +
							  " SYSTEMUSER_ID = ?," +
							  " TIMESTAMP = ? where UNIQUEITEM_LINK_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, id);
			stmt.executeUpdate();
			stmt.close();
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				DbUtils.close(stmt);
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Looks up the order number of the header that owns the given purchase order line. The -1
	 * initial value is always overwritten by ABSUtil.toInt's result, which uses 0 as its default.
	 */
	public long getPurchaseOrderNumber(long lineID) throws ServerArchipelException {
		long pohNumber = -1;
		String sqlString = " SELECT POH.PURCHASEORDERNUMBER FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " +
				" WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID ";		
		SelectionCriteria sc = new SelectionCriteria();
		// The condition on pol.purchaseorderline_id is added through SelectionCriteria, so
		// selectOneColumnGeneric supplies the placeholder and its binding.
		sc.addCondition("pol.purchaseorderline_id", 1, lineID, 9);
		pohNumber = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc),0);		
		return pohNumber;
	}

	/**
	 * True when any ragged item with this code as primary or secondary ID belongs to the session's
	 * current business unit. Returns false when none matches or when a handled error occurs.
	 */
	@Override
	public boolean isCurrentBusinessUnitForRaggedItem(String IDCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		String sqlStatement = "select 1 "+
							"  from RAGGEDITEM RG "+
						    " where (RG.PRIMARYID = ? or RG.SECONDARYID = ?) "+
						    "   and RG.BUSINESSUNIT_ID = ?";
		try{
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setString(idx++, IDCode);
			stmt.setString(idx++, IDCode);
			stmt.setLong(idx++,getSession().getCurrentBusinessUnit().getID());

			rs = stmt.executeQuery();

			if(rs.next())
				result = true;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}	

	/**
	 * Returns the product ID behind the ragged item's product link. A link with no product gives
	 * SQL NULL, which getLong reads as 0, so 0 means "link without product" and -1 means no ragged
	 * item row.
	 */
	@Override
	public long getProduct(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long result = -1;
		String sqlStatement = "select p.PRODUCT_ID " +
							  "from RAGGEDITEM ri " +
							  "join PRODUCT_LINK pl on pl.PRODUCT_LINK_ID = ri.PRODUCT_LINK_ID " +
							  "left join PRODUCT p on p.PRODUCT_ID = pl.PRODUCT_ID " +
							  "where ri.RAGGEDITEM_ID = ? ";
		try{
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, id);
			rs = stmt.executeQuery();

			if(rs.next())
				result = rs.getLong(1);
			
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}	

	/**
	 * Same pattern as getProduct: 0 when the size definition link has no size definition, -1 when
	 * the ragged item does not exist.
	 */
	@Override
	public long getSizeDefinition(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long result = -1;
		String sqlStatement = "	select sd.SIZEDEFINITION_ID " + 
							"	from RAGGEDITEM ri " + 
							"	join SIZEDEFINITION_LINK sdl on sdl.SIZEDEFINITION_LINK_ID = ri.SIZEDEFINITION_LINK_ID " + 
							"	left join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = sdl.SIZEDEFINITION_ID " +
							"	where ri.RAGGEDITEM_ID = ? ";
		
		try{
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, id);
			rs = stmt.executeQuery();

			if(rs.next())
				result = rs.getLong(1);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Picks the lowest finishing method in the product list of the item's distribution point,
	 * using the current point and otherwise the last one through nvl, for the item's product and
	 * size. If none is listed, it falls back to the lowest finishing method defined for the
	 * product. When both are missing the NULL result reads as 0; a missing ragged item gives -1.
	 */
	@Override
	public long getFinishingMethodForRagged(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "select coalesce((select min(plpd.finishingmethod_id)\n" +
							  "                  from productlistperdistribpoint plpd\n" +
							  "                 where plpd.distributionpoint_id = nvl(r.distributionpoint_link_id, r.lastdistributionpoint_link_id)\n" +
							  "                   and plpd.product_id = r.product_link_id\n" +
							  "                   and plpd.sizedefinition_id = r.sizedefinition_link_id),\n" +
							  "               (select min(pf.finishingmethod_id)\n" +
							  "                  from productfinishingmethod pf\n" +
							  "                 where pf.product_id = r.product_link_id))\n" +
							  "  from raggeditem r\n" +
							  " where r.raggeditem_id = ? ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next())
				return -1;

			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Lists the ragged items tied to a fabric charge through UNIQUEITEMFABRICCHARGE and
	 * UNIQUEITEM_LINK, ordered by primary ID. It returns an empty list when there are none, and
	 * null after a handled error.
	 */
	@Override
	public ArrayList<RaggedItem> getRaggedItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RaggedItem> al = new ArrayList<>();
	
		try {
			con = Transaction.getConnection();
			Language language = getSession().getCurrentLanguage();
			// Product, size definition, status, stay and rag reason are inner joins, so items
			// lacking any of them are left out. Finishing method and distribution point, with its
			// department and customer, are outer joins and may be NULL.
			String sqlStatement = "select RI.RAGGEDITEM_ID, "+
								  "       RI.PRIMARYID, "+
								  "       P.PRODUCT_ID, "+
								  "       P.CODE, "+PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")+", "+
								  "       SD.SIZEDEFINITION_ID, "+
								  "       SD.CODE, "+PersistenceDelegate.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION")+", "+
								  "       FM.FINISHINGMETHOD_ID, "+
								  "       FM.CODE, "+PersistenceDelegate.getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD")+", "+
								  "			  PST.STAY_ID, "+
								  "			  PST.STAYNR, "+PersistenceDelegate.getCFsDescriptionSubSelect("PST.STAY_ID", "STAY")+", "+
								  "       DIP.DISTRIBUTIONPOINT_ID, "+
								  "       DIP.DISTRIBUTIONPOINTNUMBER, "+
								  "       DIP.DESCRIPTION, "+
								  "       D.DEPARTMENT_ID, "+
								  "       C.CUSTOMER_ID, "+
								  "       C.CUSTOMERNUMBER, "+
								  "       C.NAME, "+
								  "       PS.STATUS_ID, "+
								  "       PS.CODE, "+PersistenceDelegate.getCFsDescriptionSubSelect("PS.STATUS_ID", "STATUS")+", "+
								  "			  RI.RAGTIMESTAMP, "+
								  "			  RR.RAGREASON_ID, "+
								  "			  RR.CODE, "+PersistenceDelegate.getCFsDescriptionSubSelect("RR.RAGREASON_ID", "RAGREASON")+", "+
								  "       UIFC.SYSTEMUSER_ID, "+
								  "       UIFC.TIMESTAMP "+
								  "  from UNIQUEITEMFABRICCHARGE UIFC, UNIQUEITEM_LINK UIL, RAGGEDITEM RI "+
								  "  left outer join FINISHINGMETHOD FM on RI.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID "+
								  "  left outer join (DISTRIBUTIONPOINT DIP join DEPARTMENT D on DIP.DEPARTMENT_ID = D.DEPARTMENT_ID "+
								  "															 join CUSTOMER C on D.CUSTOMER_ID = C.CUSTOMER_ID) "+
								  "	on RI.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID,  PRODUCT P, SIZEDEFINITION SD, STATUS PS, STAY PST, RAGREASON RR "+
								  " where UIFC.UNIQUEITEM_LINK_ID = UIL.UNIQUEITEM_LINK_ID "+
								  "   and UIL.RAGGEDITEM_ID = RI.RAGGEDITEM_ID "+
								  "   and RI.PRODUCT_LINK_ID = P.PRODUCT_ID "+
								  "   and RI.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID "+
								  "   and RI.PREVSTATUS_ID = PS.STATUS_ID "+
								  "	  and RI.PREVSTAY_ID = PST.STAY_ID "+
								  "	  and RI.RAGREASON_ID = RR.RAGREASON_ID "+
								  "   and UIFC.FABRICCHARGE_ID = ? "+
								  " order by RI.PRIMARYID";
			stmt = con.prepareStatement(sqlStatement);
			// Each of the six description subselects is expected to add one language placeholder,
			// which fills parameters 1 to 6, so the fabric charge ID lands at 7. Adding or
			// removing a subselect shifts that index.
			for(int idx=1; idx<=6; idx++)
				stmt.setLong(idx, language.getID());		
			int index = 7;
			stmt.setLong(index++, fabricChargeID);
			rs = stmt.executeQuery();
			while(rs.next()){
				// Columns are read by a running index that must track the select list exactly: 30
				// columns per row, from the ragged item ID at 1 to the audit timestamp at 30.
				index = 1;
				RaggedItem ri = new RaggedItem(rs.getLong(index++));
				ri.setPrimaryID(rs.getString(index++));
				ri.setProductLink(new ProductLink(rs.getLong(index++)));
				ri.getProductLink().setCode(rs.getString(index++));
				// Each description comes from the query in the session language and is stored as
				// the object's only description.
				DescriptionObject dob = new DescriptionObject('X', language, rs.getString(index++));
				ArrayList descr = new ArrayList();
				descr.add(dob);
				ri.getProductLink().setAllDescriptions(descr);
				ri.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
				ri.getSizeDefinitionLink().setCode(rs.getString(index++));
				dob = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
				descr = new ArrayList();
				descr.add(dob);
				ri.getSizeDefinitionLink().setAllDescriptions(descr);
				long linkId = rs.getLong(index++);
				// With no finishing method, its code and description columns still occupy two
				// positions, so the index skips them.
				if (!rs.wasNull()){
					ri.setFinishingMethod(new FinishingMethod(linkId));
					ri.getFinishingMethod().setCode(rs.getString(index++));
					dob = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
					descr = new ArrayList();
					descr.add(dob);
					ri.getFinishingMethod().setAllDescriptions(descr);
				} else {
					index++;
					index++;
				}
				ri.setPrevStay(new Stay(rs.getLong(index++)));
				ri.getPrevStay().setStayNr(rs.getInt(index++));
				dob = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
				descr = new ArrayList();
				descr.add(dob);
				ri.getPrevStay().setAllDescriptions(descr);
				// The distribution point ID is at position 15. When it is NULL, the six columns
				// after it — number, description, department, customer ID, customer number and
				// name — are skipped, keeping the status at position 22.
				linkId = rs.getLong(index++);
				if (!rs.wasNull()){
					ri.setDistributionPointLink(new DistributionPointLink(linkId));
					ri.getDistributionPointLink().setDistributionPointNumber(rs.getLong(index++));
					ri.getDistributionPointLink().setDescription(rs.getString(index++));
					ri.getDistributionPointLink().setDepartmentLink(new DepartmentLink(rs.getLong(index++)));
					ri.getDistributionPointLink().getDepartmentLink().setCustomerLink(new CustomerLink(rs.getLong(index++)));
					ri.getDistributionPointLink().getDepartmentLink().getCustomerLink().setCustomerNumber(rs.getLong(index++));
					ri.getDistributionPointLink().getDepartmentLink().getCustomerLink().setName(rs.getString(index++));
				} else {
					index++;
					index++;
					index++;
					index++;
					index++;
					index++;
				}
				ri.setPrevStatus(new Status(rs.getLong(index++)));
				ri.getPrevStatus().setCode(rs.getString(index++));
				dob = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
				descr = new ArrayList();
				descr.add(dob);
				ri.getPrevStatus().setAllDescriptions(descr);
				ri.setRagTimestamp(rs.getTimestamp(index++));
				ri.setRagReason(new RagReason(rs.getLong(index++)));
				ri.getRagReason().setCode(rs.getString(index++));
				dob = new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++));
				descr = new ArrayList();
				descr.add(dob);
				ri.getRagReason().setAllDescriptions(descr);
				// System user and timestamp come from the fabric charge row (UIFC), not from the
				// ragged item.
				ri.setSystemUserID(rs.getLong(index++));
				ri.setTimestamp(rs.getTimestamp(index++));
				al.add(ri);
			}
			return al;
		}catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return null;
	}	
	
	/**
	 * Existence check by ragged item ID; false on no row or a handled error.
	 */
	@Override
	public boolean isRaggedItem(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		String sqlStatement = "select 1 " +
				              "  from RAGGEDITEM RG " +
						      " WHERE RG.RAGGEDITEM_ID =  ?";
		try{
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, id);


			rs = stmt.executeQuery();

			if(rs.next())
				result = true;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Loads only the customer-owned flag into the given object. If no row exists, the object is
	 * left unchanged.
	 */
	@Override
	public void loadRaggedItemMinInfo(RaggedItem po) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select RG.CUSTOMEROWNED " +
							  "  from RAGGEDITEM RG " +
							  " WHERE RG.RAGGEDITEM_ID =  ?";
		
		try{
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, po.getID());

			rs = stmt.executeQuery();

			if(rs.next()) {
				idx = 1;
				po.setCustomerOwned("Y".equals(rs.getString(idx++)));
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return;
	}
	
	/**
	 * Searches on secondary ID only. The business unit filter depends solely on the database
	 * setting for unique garment IDs, with no module checks as in getUniqueItemID. Returns -1 when
	 * nothing matches. There is no ORDER BY, so with several matches the first row the database
	 * returns wins.
	 */
	@Override
	public long getRaggedItemIDbySecondaryIDIfExists(String secondaryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean overAllUnique = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
		String sqlStatement = "select r.raggeditem_id from raggeditem r where r.secondaryid = ? " + (!overAllUnique ? "and r.businessunit_id = ? " : "");
		try{
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setString(idx++, secondaryID);
			if (!overAllUnique)
				stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());

			rs = stmt.executeQuery();
			if(!rs.next())
				return -1;
			return rs.getLong(1);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return -1;
		}finally{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Rags the unique item, the reverse of reissuing a ragged item: a RAGGEDITEM row under the
	 * item's ID from the item and its fixed info, with the rag reason and the reason code (null:
	 * the fixed info's own); then the unique item's rows are removed.
	 */
	@Override
	public void createFromUniqueItem(UniqueItem uniqueItem, RagReason ragReason, ReasonCode reasonCode) throws ServerArchipelException{
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Reusing the unique item's ID makes it also the UNIQUEITEM_LINK_ID that createLink
		// updates once the row is inserted.
		RaggedItem rag = new RaggedItem(uniqueItem.getID());
		rag.setRagTimestamp(now);
		rag.setRagReason(ragReason);
		rag.setPrimaryID(uniqueItem.getPrimaryID());
		rag.setSecondaryID(uniqueItem.getSecondaryID());
		rag.setPrevStatus(uniqueItem.getPrevStatus());
		// The unique item's current stay becomes the ragged item's previous stay.
		rag.setPrevStay(uniqueItem.getStay());
		// Product and size definition are copied as links holding only their IDs; both must be
		// present on the unique item.
		rag.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		rag.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		rag.setFinishingMethod(uniqueItem.getFinishingMethod());
		rag.setPoolItem(uniqueItem.getPoolItem());
		rag.setWashesTotal(uniqueItem.getWashesTotal());
		rag.setRepairsTotal(uniqueItem.getRepairsTotal());
		rag.setRewashTotal(uniqueItem.getRewashTotal());
		rag.setCustomerOwned(uniqueItem.isCustomerOwned());
		if (uniqueItem.getRelatedCustomer() != null)
			rag.setRelatedCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
		rag.setLastWearerEmploymentLink(uniqueItem.getLastWearerEmploymentLink());
		rag.setBusinessUnit(uniqueItem.getBusinessUnit());
		// The amount is stored as the residual value, while the unique item's residual value is
		// cast to int for the percentage, so 37.8 becomes 37.
		rag.setResidualValue(uniqueItem.getResidualValueAmount());
		rag.setResidualValuePercentage((int) uniqueItem.getResidualValue());
		if (uniqueItem.getReplacementWorkOrder() != null)
			rag.setReplacementWorkOrderID(uniqueItem.getReplacementWorkOrder().getID());
		// Non-pool items contribute their wearer employment and garment sequence number. Pool
		// items contribute their current and last distribution point. Any other subtype
		// contributes neither.
		if (uniqueItem instanceof UniqueItemNonPool) {
			UniqueItemNonPool nonPool = (UniqueItemNonPool) uniqueItem;
			if (nonPool.getWearerEmployment() != null)
				rag.setWearerEmploymentLink(new WearerEmploymentLink(nonPool.getWearerEmployment().getID()));
			rag.setGarmSequenceNumber(nonPool.getGarmentSequenceNumber());
		} else if (uniqueItem instanceof UniqueItemPool) {
			UniqueItemPool pool = (UniqueItemPool) uniqueItem;
			if (pool.getDistributionPoint() != null)
				rag.setDistributionPointLink(new DistributionPointLink(pool.getDistributionPoint().getID()));
			rag.setLastDistributionPointLink(pool.getLastDistributionPointLink());
		}
		UniqueItemFixedInfo fixedInfo = uniqueItem.getUniqueItemFixedInfo();
		// A reason code passed in wins. When it is null, the fixed info's code is used if there is
		// fixed info; otherwise it stays null.
		rag.setReasonCode(reasonCode != null || fixedInfo == null ? reasonCode : fixedInfo.getReasonCode());
		// Without fixed info, dates, counters, supplier and prices keep the RaggedItem defaults.
		if (fixedInfo != null) {
			rag.setPurchaseDate(fixedInfo.getPurchaseDate());
			rag.setLastOnStockDate(fixedInfo.getLastOnStockDate());
			rag.setFirstIssueDate(fixedInfo.getFirstIssueDate());
			rag.setLastIssueDate(fixedInfo.getLastIssueDate());
			rag.setNumberOfIssues(fixedInfo.getNumberOfIssues());
			rag.setEndDateFullRent(fixedInfo.getEndDateFullRent());
			rag.setQualityGrade(fixedInfo.getQualityGrade());
			// days in circulation before the last issue plus the days since it
			rag.setDaysInCirculation(fixedInfo.getDaysInCircPrevIssue()
					+ (fixedInfo.getLastIssueDate() == null ? 0 : ABSUtil.getDaysBetween(fixedInfo.getLastIssueDate(), now)));
			// Days in stock are copied as they stood before the last issue; nothing is added for
			// time since then.
			rag.setDaysInStock(fixedInfo.getDaysInStockPrevious());
			rag.setSupplier(fixedInfo.getSupplier());
			rag.setPurchasePrice(fixedInfo.getPurchasePrice());
			rag.setPurchaseOrderLine(fixedInfo.getPurchaseOrderLine());
			rag.setIssuedByWorkOrder(fixedInfo.getIssuedByWorkOrder());
			if (fixedInfo.getLossChargeInvoiceLine() != null)
				rag.setLossChargeInvoiceLineID(fixedInfo.getLossChargeInvoiceLine().getID());
			rag.setWearerInventoryCreditID(fixedInfo.getWearerInventoryCreditID());
			rag.setHistReplacementPriceFirstUse(fixedInfo.getHistReplacementPriceFirstUse());
			rag.setHistReplacementPriceLastUse(fixedInfo.getHistReplacementPriceLastUse());
		}
		// The insert runs before the unique item's rows are deleted, so the new ragged item is
		// written while they still exist.
		create(rag);
		// the insert names no finishing method, which the ragged items of a fabric charge show
		SqlHelper.execute("update RAGGEDITEM set FINISHINGMETHOD_ID = ? where RAGGEDITEM_ID = ?",
				rag.getFinishingMethod() == null ? null : rag.getFinishingMethod().getID(), rag.getID());
		// Child tables go first and the UNIQUEITEM row last. For pool items the UNIQUEITEMNONPOOL
		// delete simply affects no row.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			for (String table : new String[] {"UNIQUEITEMFIXEDINFO", "UNIQUEITEMNONPOOL", "UNIQUEITEM"}) {
				stmt = con.prepareStatement("delete from " + table + " where UNIQUEITEM_ID = ?");
				stmt.setLong(1, uniqueItem.getID());
				stmt.executeUpdate();
				// Each statement is closed and nulled inside the loop, so the finally block closes
				// only one left open by a failure partway through.
				DbUtils.close(stmt);
				stmt = null;
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(stmt);
		}
	}
}
