package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryHistory extends
		PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {

	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	private ArrayList compressAndSortDeliveries(ArrayList lines, boolean isFromNewWeb)
	{
		// Returns null rather than an empty list when there is nothing to merge, so callers must
		// check for null.
		if ( (lines == null)		||
			 (lines.size() == 0)		)
			return null;
		
		if (isFromNewWeb)
			Collections.sort(lines, new MyDummyComparator());
		else 
			Collections.sort(lines, new MyDummyComparatorForDeliveryHistory());
		
		ArrayList	res	=	new ArrayList();

		HashMap		map	=	new HashMap();
		
		String		key = null;
		
		if (isFromNewWeb)
		{
			AllocationTransaction	at = null;
			
			AllocationTransaction	oldDh = null;
			
			for (Iterator it = lines.iterator(); it.hasNext(); )
			{
				at = (AllocationTransaction)it.next();
				
				// Lines are merged when they share product, size definition and finishing method;
				// for example two rows for product 5, size 3, method 1 both map to key "5_3_1".
				key = at.getProduct().getID() + "_" + 
				  	  at.getSizeDefinitionLink().getID() + "_" +
				  	  at.getFinishingMethod().getID();
				
				if (map.get(key) != null)
				{
					oldDh = (AllocationTransaction)map.get(key);
					
					// The id of a later line that has one replaces the kept line's id, so the
					// merged entry carries the last real id met in sort order; lines without an id
					// (-1) leave it unchanged.
					if (at.getID() != -1)
						oldDh.setID(at.getID());
					
					oldDh.setParLevel(oldDh.getParLevel() + at.getParLevel());
					
					// A null count stays null only when both sides are null; otherwise null counts
					// as zero, so null plus 4 gives 4.
					if ( (oldDh.getOnHand() != null) ||
						 (at.getOnHand() != null)		)
						oldDh.setOnHand((oldDh.getOnHand() != null ? oldDh.getOnHand().intValue() : 0) +
										(at.getOnHand() != null ? at.getOnHand().intValue() : 0)); 
					
					if ( (oldDh.getStocked() != null) ||
						 (at.getStocked() != null)		)
						oldDh.setStocked((oldDh.getStocked() != null ? oldDh.getStocked().intValue() : 0) +
										(at.getStocked() != null ? at.getStocked().intValue() : 0)); 

					if ( (oldDh.getEmergency() != null) ||
						 (at.getEmergency() != null)		)
						oldDh.setEmergency((oldDh.getEmergency() != null ? oldDh.getEmergency().intValue() : 0) +
										(at.getEmergency() != null ? at.getEmergency().intValue() : 0)); 
					
					if ( (oldDh.getReturned() != null) ||
						 (at.getReturned() != null)		)
						oldDh.setReturned((oldDh.getReturned() != null ? oldDh.getReturned().intValue() : 0) +
										(at.getReturned() != null ? at.getReturned().intValue() : 0)); 
					
					// Par level and usage are plain ints and are always summed, unlike the
					// nullable counts above.
					oldDh.setQtyUsage(oldDh.getQtyUsage() + at.getQtyUsage());
				}
				else
				  map.put(key, at);
			}
		}
		else
		{
			DeliveryHistory		dh = null;
			DeliveryHistory		oldDh = null;
			
			for (Iterator it = lines.iterator(); it.hasNext(); )
			{
				dh = (DeliveryHistory)it.next();
				
				key = dh.getProductLink().getID() + "_" + 
					  dh.getSizeDefinitionLink().getID() + "_" +
					  dh.getFinishingMethod().getID();
				
				if (map.get(key) != null)
				{
					oldDh = (DeliveryHistory)map.get(key);
					
					// For delivery history, the day number moves together with the id, so both
					// always come from the same source line.
					if (dh.getID() != -1)
					{
						oldDh.setID(dh.getID());
						oldDh.setDayNumber(dh.getDayNumber());
					}

					// The merged line counts as coming from a product list entry if any of its
					// source lines did.
					oldDh.setFromPlpd(oldDh.isFromPlpd() || dh.isFromPlpd());
					oldDh.setAmountDelivered(oldDh.getAmountDelivered() + dh.getAmountDelivered());
					oldDh.setAmountOrdered(oldDh.getAmountOrdered() + dh.getAmountOrdered());
					oldDh.setAmountShortage(oldDh.getAmountShortage() + dh.getAmountShortage());
				}
				else
				  map.put(key, dh);
			}
		}
		
		// The result follows HashMap order, not the order produced by the sort; the sort only
		// decides which line is kept and whose id wins.
		res.addAll(map.values());
		
		return res;
	}
	
	/**
	 * Builds one allocation line from a row read by position: 1 id, 3 to 5 product id, code and
	 * description, 6 to 8 size, 9 to 11 finishing method, 12 usage, 13 par level, 14 and 16 to 18
	 * nullable counts. Changing the column order of the query breaks this mapping.
	 */
	private AllocationTransaction getDHFromRS(Connection con, int origin, ResultSet rs, Date date, long languageID, ArrayList productDescriptions,
			   ArrayList sizeDescriptions, ArrayList finMethodDescriptions, long custID, boolean isFromNewWeb) throws SQLException, ServerArchipelException
    {
	 AllocationTransaction		at = new	AllocationTransaction();
	 
	 String						description 	= null;
	 
	 Language					currentLanguage	= new Language(languageID);
	 
	 long	id	=	rs.getLong(1);
	 
	 // A null id becomes -1, which the merge step treats as "no id".
	 if (rs.wasNull())
		 id = -1;
	 
	 at.setID(id);
	 
	 long	prodID	 =	rs.getLong(3);
	 long	sizeID	 =	rs.getLong(6);
	 long	finMethID = rs.getLong(9);
	 
	 at.setProduct(new ProductLink(prodID));

	 // Customer-specific code and description come first; position 0 holds the code and position 1
	 // the description, which may be null.
	 ArrayList descriptions = pdProductListPerCustomer.getCustomDescriptions(date, custID, prodID, sizeID, finMethID);
	 
	 if (descriptions != null)
	 {
		 at.getProduct().setCode((String)descriptions.get(0));
		 
		 if (descriptions.get(1) != null)
			 at.getProduct().addDescription(new DescriptionObject('X', currentLanguage, (String)descriptions.get(1)));
	 }

	 // Here a blank custom code also falls back to the row's code; the delivery history variant
	 // falls back only on null.
	 if ((at.getProduct().getCode() == null) || at.getProduct().getCode().trim().isEmpty())
		 at.getProduct().setCode(rs.getString(4));
	 
	 // Description lookup order: the row value, then the cache list passed in, then the
	 // description helper. A helper result is added to the cache list so later rows for the same
	 // id skip that lookup.
	 if (at.getProduct().getDescription(currentLanguage) == null)
	 {
		 description = rs.getString(5);
		 
		 if (description == null)
		 {
			 description = getDescriptionFromList(prodID, productDescriptions, languageID);
			 
			 if (description == null)
			 {
				 description = DescriptionObjectPDHelper.getDescription("PRODUCT", at.getProduct().getID(),
						 							  languageID, getSession().getLocale());
				 
				 if (description != null)
				 {
					 ProductLink		pDesc	= new ProductLink(prodID);
					 
					 pDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
					 
					 productDescriptions.add(pDesc);
				 }
			 }
			 
			 // The description may still be null here when no source had one, and it is added
			 // anyway.
			 at.getProduct().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }
		 else
			 at.getProduct().addDescription(new DescriptionObject('X', currentLanguage, description));
	 }

	 at.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
	 at.getSizeDefinitionLink().setCode(rs.getString(7));
	 
	 description = rs.getString(8);
	 
	 if (description == null)
	 {
		 description = getDescriptionFromList(sizeID, sizeDescriptions, languageID);
		 
		 if (description == null)
		 {
		 			description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", at.getSizeDefinitionLink().getID(),
					 											languageID, getSession().getLocale());
					 
		 			if (description != null)
		 			{
				 		SizeDefinitionLink		sDesc = new SizeDefinitionLink(sizeID);
				 		
				 		sDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
				 		
				 		sizeDescriptions.add(sDesc);
		 			}
		 }
		
	     at.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));
	 }
	 else
	 	 at.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));
	 
	 at.setFinishingMethod(new FinishingMethod(finMethID));
	 at.getFinishingMethod().setCode(rs.getString(10));
	 
	 description = rs.getString(11);
	 
	 if (description == null)
	 {
		 description = getDescriptionFromList(finMethID, finMethodDescriptions, languageID);
		 
		 if (description == null)
		 {
		 		description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", at.getFinishingMethod().getID(),
				 											languageID, getSession().getLocale());
				 
		 		if (description != null)
		 		{
				 		FinishingMethod		fDesc = new FinishingMethod(finMethID);
				 		
				 		fDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
				 		
				 		finMethodDescriptions.add(fDesc);
		 		}
		 }
		
	     at.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));
	 }
	 else
	 	 at.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));

	 at.setQtyUsage(rs.getInt(12));
	 at.setAllocationDate(date);	
	 at.setOrigin(origin);
	 
	 at.setParLevel(rs.getInt(13));
	 
	 // These counts stay unset when the column is null, so the merge step can tell a missing count
	 // from zero.
	 if (rs.getObject(14) != null)
	   at.setOnHand(rs.getInt(14));
	 
	 if (rs.getObject(16) != null)
	   at.setStocked(rs.getInt(16));
	 
	 if (rs.getObject(17) != null)
	   at.setEmergency(rs.getInt(17));
	 
	 if (rs.getObject(18) != null)
	   at.setReturned(rs.getInt(18));

	 // System user 0 marks the line as built here rather than by a user.
	 at.setSystemUserID(0);
	 
	 return at;
    }

	/**
	 * Builds one delivery history line from a row read by position: 2 id, 3 to 5 product code,
	 * description and id, 6 to 8 size, 9 to 11 finishing method, 12 to 14 ordered, delivered and
	 * shortage, 16 product list entry id. The sqlType argument is stored as the day number.
	 */
	private DeliveryHistory getDHFromRS(Connection con, int sqlType, ResultSet rs, Date date, long languageID, ArrayList productDescriptions,
										ArrayList sizeDescriptions, ArrayList finMethodDescriptions, long custID) throws SQLException, ServerArchipelException
	{
		DeliveryHistory		dh = new DeliveryHistory();
		
		 String				description 	= null;
		 
		 Language			currentLanguage	= new Language(languageID);
		 
		 long				id				= rs.getLong(2);
		 
		 if (rs.wasNull())
			 id = -1;
		 
		 dh.setID(id);
		 
		 long				prodID			= rs.getLong(5);
		 long				sizeID			= rs.getLong(8);
		 long				finMethID		= rs.getLong(11);
		 
		 rs.getInt(15);
		
		 long				qty = 0;
		 
		 dh.setProductLink(new ProductLink(prodID));

		 ArrayList descriptions = pdProductListPerCustomer.getCustomDescriptions(date, custID, prodID, sizeID, finMethID);
		 
		 if (descriptions != null)
		 {
			 dh.getProductLink().setCode((String)descriptions.get(0));
			 
			 if (descriptions.get(1) != null)
				 dh.getProductLink().addDescription(new DescriptionObject('X', currentLanguage, (String)descriptions.get(1)));
		 }

		 // Unlike the allocation variant, a blank custom code is kept and only a null one is
		 // replaced.
		 if (dh.getProductLink().getCode() == null)
		   dh.getProductLink().setCode(rs.getString(3));

		 if (dh.getProductLink().getDescription(currentLanguage) == null)
		 {
			 description = rs.getString(4);
			 
			 if (description == null)
			 {
				 description = getDescriptionFromList(prodID, productDescriptions, languageID);
				 
				 if (description == null)
				 {
					description = DescriptionObjectPDHelper.getDescription("PRODUCT", dh.getProductLink().getID(),
																 languageID, getSession().getLocale());
						 
					if (description != null)
					{
							ProductLink		pDesc = new ProductLink(prodID);
						 		
							pDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
						 		
							productDescriptions.add(pDesc);
					}
				 }
				
				 dh.getProductLink().addDescription(new DescriptionObject('X', currentLanguage, description));
			 }
			 else
		     	 dh.getProductLink().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }

		 dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
		 dh.getSizeDefinitionLink().setCode(rs.getString(6));
		 
		 description = rs.getString(7);
		 
		 if (description == null)
		 {
			 description = getDescriptionFromList(sizeID, sizeDescriptions, languageID);
			 
			 if (description == null)
			 {
			 		description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", dh.getSizeDefinitionLink().getID(),
					 											languageID, getSession().getLocale());
					 
			 		if (description != null)
			 		{
					 		SizeDefinitionLink		sDesc = new SizeDefinitionLink(sizeID);
					 		
					 		sDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
					 		
					 		sizeDescriptions.add(sDesc);
			 		}
			 }
			
		     dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }
		 else
		 	 dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', currentLanguage, description));

		 dh.setFinishingMethod(new FinishingMethod(finMethID));
		 dh.getFinishingMethod().setCode(rs.getString(9));
		 
		 description = rs.getString(10);
		 
		 if (description == null)
		 {
			 description = getDescriptionFromList(finMethID, finMethodDescriptions, languageID);
			 
			 if (description == null)
			 {
			 		description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", dh.getFinishingMethod().getID(),
					 											languageID, getSession().getLocale());
					 
			 		if (description != null)
			 		{
					 		FinishingMethod		fDesc = new FinishingMethod(finMethID);
					 		
					 		fDesc.addDescription(new DescriptionObject('X', currentLanguage, description));
					 		
					 		finMethodDescriptions.add(fDesc);
			 		}
			 }
			
		     dh.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));
		 }
		 else
		 	 dh.getFinishingMethod().addDescription(new DescriptionObject('X', currentLanguage, description));
			
		 dh.setDeliveryDate(date);
		 dh.setDayNumber(sqlType);
		 
		 // Amounts start at zero and each nullable column is added with null treated as 0, so a
		 // row with ordered null and delivered 7 gives ordered 0, delivered 7.
		 dh.setAmountOrdered(0);
		 dh.setAmountDelivered(0);
		 dh.setAmountShortage(0);

 		 long	plpdid = rs.getLong(16);
 		 
 		 if (rs.wasNull())
 			 plpdid = -1;
 		 
		 // A null product list id becomes -1, so only a positive id marks the line as coming from
		 // a product list entry.
		 if (plpdid > 0)
			 dh.setFromPlpd(true);
 		
		 qty = rs.getLong(12);
		 if (rs.wasNull())
			 qty = 0;
		 
		 dh.setAmountOrdered(dh.getAmountOrdered() + qty);
		 
		 qty = rs.getLong(13);
		 if (rs.wasNull())
			 qty = 0;
 		
		 dh.setAmountDelivered(dh.getAmountDelivered() + qty);

		 qty = rs.getLong(14);
		 if (rs.wasNull())
			 qty = 0;
		 
		 dh.setAmountShortage(dh.getAmountShortage() + qty);
 		 
  		 dh.setAmountStandardWrapped(dh.getAmountStandard());

		 dh.setSystemUserID(0);

		 return dh;
	}

	/**
	 * Returns the count sequence of the entry with the same product, size definition and finishing
	 * method, or 99999 when there is no list or no match, which places unmatched items after
	 * matched ones.
	 */
	private int getSeqNr(ProductListPerDistributionPoint plpd, ArrayList allPlpd)
	{
		int	maxSeqNr	= 99999;
		
		if ( (allPlpd == null) || 
			 ( allPlpd.size() == 0))
			return maxSeqNr;
		
		ProductListPerDistributionPoint		itp = null;
		
		for (Iterator it = allPlpd.iterator(); it.hasNext(); )
		{
			itp = (ProductListPerDistributionPoint)it.next();
		
			if ( (itp.getProduct().getID() == plpd.getProduct().getID()) &&
				 (itp.getSizeDefinition().getID() == plpd.getSizeDefinition().getID()) &&
				 (itp.getFinishingMethod().getID() == plpd.getFinishingMethod().getID())	)
				return itp.getCountSequence();
		}
		
		return maxSeqNr;
	}

	/**
	 * Returns the description in the given language of the first list entry with this id; null
	 * list entries are skipped, and a match without that language gives null instead of searching
	 * on.
	 */
	private String getDescriptionFromList(long id, ArrayList allDescObjects, long languageID)
	{
		if ((allDescObjects == null) || (allDescObjects.size() == 0))
		  return null;
		
		Iterator					it  = allDescObjects.iterator();
		
		PersistentObjectDesc		obj = null;
		
		while (it.hasNext())
		{
			obj = (PersistentObjectDesc) it.next();
			
			if ((obj != null) && (obj.getID() == id))
			  return ((obj.getDescription(new Language(languageID))) != null ? obj.getDescription(new Language(languageID)).getDescription() : null);
		}
		
		return null;
	}

	/**
	 * Collects the count sequences of the department's lowest-numbered distribution point, not of
	 * the given point itself. Returns null when the point has no department or no rows match.
	 */
	private ArrayList getAllCountSeqNumbers(long toDipID) throws ServerArchipelException
	{
		Connection			con	= Transaction.getConnection();
		PreparedStatement 	stmt = null;
		
		ResultSet			rs = null;
		
		ArrayList			ht	= null;

		try {
		    String sqlStatement =	"select d.department_id from distributionpoint d where d.distributionpoint_id = ?";
	
		    stmt = con.prepareStatement(sqlStatement);
		    
		    stmt.setLong(1, toDipID);
		    
		    long	departmentID = -1;
		    
		    rs = stmt.executeQuery();
		    
		    if (rs.next())
		      departmentID = rs.getLong(1);
		    
		    if (departmentID == -1)
		    	return null;
		    
			DbUtils.close(stmt);
			DbUtils.close(rs);
		    
		    //first get list of all plpd in the 1st distributionpoint.
		    sqlStatement = "select distinct plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id, plpd.countsequence " +
		    			"from standarddeliveryline sdl, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp " +
		    			"where plpd.distributionpoint_id = dp.distributionpoint_id " +
		    			"      and dp.distributionpointnumber = (select MIN(dp1.distributionpointnumber) from distributionpoint dp1 " +
		    			"                                where dp1.department_id = ?) " +
		    			"      and dp.department_id = ? " +
		    			"      and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " +
		    			"      and ( ((plpd.orderingmethod = 1) " +
		    			"             and exists (select * from normstockamount n where " +
		    			"                   n.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id)) " +
    					"          or " +
    					"          (plpd.orderingmethod = 2 )" +
		    			")";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    
		    stmt.setLong(1, departmentID);
		    stmt.setLong(2, departmentID);
		    
		    ProductListPerDistributionPoint  plpd = null;
		    
		    short	cnt = 9999;
		    
		    int		idx = 1;
		    
		    rs = stmt.executeQuery();
		    
		    while (rs.next())
		    {
		    	plpd = new ProductListPerDistributionPoint();
		    	
		    	idx = 1;
		    	
		    	plpd.setProduct(new Product(rs.getLong(idx++)));
		    	plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
		    	plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
		    	
		    	// The count sequence is read as a short, so database values outside the short
		    	// range do not fit.
		    	cnt = rs.getShort(idx++);
		    	
		    	plpd.setCountSequence(cnt);
		    	
		    	if (ht == null)
		    		ht = new ArrayList();
		    	
		    	ht.add(plpd);
		    }
		
		} catch (Exception e) {
		
			// On any error the handler is called and the entries read so far, or null, are
			// returned.
			ExceptionHandlerServer.handle(e);
			return ht;
		
		} finally {
		
			DbUtils.close(rs, stmt);
			
		}
		
		return ht;
	}

	/**
	 * Same as the previous method but reads the given distribution point directly instead of its
	 * department's first point.
	 */
	private ArrayList getAllCountSeqNumbersNew(long toDipID) throws ServerArchipelException
	{
		Connection			con	= Transaction.getConnection();
		PreparedStatement 	stmt = null;
		
		ResultSet			rs = null;
		
		ArrayList			ht	= null;

		try {
		    //get list of all plpd in the given distributionpoint.
		    String sqlStatement = "select distinct plpd.product_id, plpd.sizedefinition_id, plpd.finishingmethod_id, plpd.countsequence " +
		    			"from standarddeliveryline sdl, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp " +
		    			"where plpd.distributionpoint_id = dp.distributionpoint_id " +
		    			"      and dp.distributionpoint_id = ? " +
		    			"      and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " +
		    			"      and ( ((plpd.orderingmethod = 1) " +
		    			"             and exists (select * from normstockamount n where " +
		    			"                   n.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id)) " +
  					"          or " +
  					"          (plpd.orderingmethod = 2 )" +
		    			")";
		    
		    stmt = con.prepareStatement(sqlStatement);
		    
		    stmt.setLong(1, toDipID);
		    
		    ProductListPerDistributionPoint  plpd = null;
		    
		    short	cnt = 9999;
		    
		    int		idx = 1;
		    
		    rs = stmt.executeQuery();
		    
		    while (rs.next())
		    {
		    	plpd = new ProductListPerDistributionPoint();
		    	
		    	idx = 1;
		    	
		    	plpd.setProduct(new Product(rs.getLong(idx++)));
		    	plpd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
		    	plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
		    	
		    	cnt = rs.getShort(idx++);
		    	
		    	plpd.setCountSequence(cnt);
		    	
		    	if (ht == null)
		    		ht = new ArrayList();
		    	
		    	ht.add(plpd);
		    }
		
		} catch (Exception e) {
		
			ExceptionHandlerServer.handle(e);
			return ht;
		
		} finally {
		
			DbUtils.close(rs, stmt);
			
		}
		
		return ht;
	}

}
