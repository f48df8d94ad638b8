package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject
{
	ABSResourceBundle resServer = null;
	private PlantProcess plantProcess;
	private boolean ssSetPricePerChangeRead = false;
	private IPDProductSize pdProductSize;
	private IPDSizeBillingGroup pdSizeBillingGroup;

	public ArrayList findCustomerInvFreqRelatedPrice( ProductListPerCustomer plpc, Date date,
													  Date endDate, boolean price, boolean searchPriorTo, boolean searchAny,
													  boolean descending, int invoiceFrequencyNumber, boolean correction, boolean searchInInvoicePeriod, Date priceSearchDate ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// The 8 and the final false are passed unchanged to the statement builder; the
			// searchInInvoicePeriod and priceSearchDate parameters only affect how many rows are
			// read.
			stmt = selectCustomerRentPriceDiscount( plpc, date, price, searchPriorTo, searchAny, 8, descending, invoiceFrequencyNumber, false );

			ArrayList result = new ArrayList();
			boolean inInvoicePeriod = false;
			rs = stmt.executeQuery();
			// The loop ends at the first break, either when no rows remain or when the continue
			// condition fails after adding a row.
			do
			{
				if( rs.next() )
				{
					PersistentObject po = null;
					if( price )
					{
						CustomerRentPrice crp = new CustomerRentPrice( rs.getLong( 1 ) );
						crp.setPrice( rs.getDouble( 2 ) );
						crp.setStartDate( rs.getDate( 3 ) );
						crp.setProductListPerCustomer( new ProductListPerCustomer( rs.getLong( 6 ) ) );
						po = crp;
						// False whenever priceSearchDate is null; otherwise true when the start
						// date lies between priceSearchDate and date, both ends included.
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, crp.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( crp.getStartDate(), date ) <= 0 );
					}
					else
					{
						CustomerRentDiscount crd = new CustomerRentDiscount( rs.getLong( 1 ) );
						crd.setDiscount( rs.getDouble( 2 ) );
						crd.setStartDate( rs.getDate( 3 ) );
						crd.setProductListPerCustomer( new ProductListPerCustomer( rs.getLong( 6 ) ) );
						po = crd;
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, crd.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( crd.getStartDate(), date ) <= 0 );
					}

					po.setSystemUserID( rs.getLong( 4 ) );
					po.setTimestamp( rs.getTimestamp( 5 ) );

					result.add( po );

					//keep reading for a correction, for an ascending search over a period, or while the price starts inside the invoice period
					if( correction || (!descending && !date.equals( endDate ) ) || inInvoicePeriod )
						continue;
				}

				break;
			}while( true );

			return result;
		}
		catch( Exception e )
		{
			ExceptionHandlerServer.handle( e );
			// Errors are handed to the exception handler, and callers get null; callers here treat
			// null the same as an empty list.
			return null;
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}

	/*
	 * this method finds the rent prices or discounts of the first list that has any for this date
	 * 
	 */
	@Override
	public ArrayList findInvFreqRelatedPrice( ArrayList priceLists,ProductListPerCustomer plpc, Date date, Date endDate, int invoiceFrequencyNumber, boolean descending, boolean price, boolean correction, boolean searchInInvoicePeriod, Date priceSearchDate ) throws ServerArchipelException
	{
		// Null, not an empty list, is returned when there are no lists, while an empty list means
		// no list had any matching rows.
		if( priceLists == null || priceLists.size() == 0 )
			return null;

		Iterator it = priceLists.iterator();
		ArrayList result = new ArrayList();
		// Lists are taken in the order given, and the first one that yields rows wins. A list with
		// no general list falls back to the customer's own prices; customer prices ignore which
		// list they came from.
		if( price )
		{
			while( it.hasNext() )
			{
				PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
				if( priceListPerCustomer.getGeneralPriceList() == null )
				{
					// searchPriorTo and searchAny are always true on this path.
					ArrayList rentPrices = findCustomerInvFreqRelatedPrice( plpc, date, endDate, price, true, true, descending, invoiceFrequencyNumber, correction, searchInInvoicePeriod, priceSearchDate );
					if( rentPrices != null && rentPrices.size() > 0 )
					{
						result.addAll( rentPrices );
						break;
					}
				}
				else
				{
					ArrayList rentPrices = findGeneralInvFreqRelatedPrice( priceListPerCustomer.getGeneralPriceList(), plpc, invoiceFrequencyNumber ,date, endDate,price, descending,correction, priceSearchDate );
					if( rentPrices != null && rentPrices.size() > 0 )
					{
						result.addAll( rentPrices );
						break;
					}
				}
			}
		}
		else
		{
			while( it.hasNext() )
			{
				DiscountListPerCustomer discountList = (DiscountListPerCustomer)it.next();
				if( discountList.getGeneralDiscountList() == null )
				{
					ArrayList discountPrices = findCustomerInvFreqRelatedPrice( plpc, date, endDate, price, true, true, descending, invoiceFrequencyNumber, correction, searchInInvoicePeriod, priceSearchDate );
					if( discountPrices != null && discountPrices.size() > 0 )
					{
						result.addAll( discountPrices );
						break;
					}
				}
				else
				{
					ArrayList discountPrices = findGeneralInvFreqRelatedPrice( discountList.getGeneralDiscountList(), plpc, invoiceFrequencyNumber ,date, endDate,price, descending, correction, priceSearchDate );
					if( discountPrices != null && discountPrices.size() > 0 )
					{
						result.addAll( discountPrices );
						break;
					}
				}
			}
		}
		return result;
	}

	private ArrayList findGeneralInvFreqRelatedPrice( PersistentObject priceDiscountList, ProductListPerCustomer plpc,  int invoiceFrequencyNumber ,Date date, Date endDate,
													  boolean price, boolean descending, boolean correction , Date priceSearchDate ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Price searches pass 8 and discount searches pass 1 to the statement builder.
			stmt = selectGeneralRentPriceDiscount( priceDiscountList, plpc,date,price,price?8:1, descending, invoiceFrequencyNumber, false );

			ArrayList result = new ArrayList();
			boolean inInvoicePeriod = false;
			rs = stmt.executeQuery();
			do
			{
				if( rs.next() )
				{
					PersistentObject po = null;
					if( price )
					{
						GeneralRentPrice grp = new GeneralRentPrice( rs.getLong( 1 ) );
						grp.setPrice( rs.getDouble( 2 ) );
						grp.setStartDate( rs.getDate( 3 ) );
						// The product comes from plpc, not from the row; columns 7 to 10 are read
						// only on the general-list path.
						grp.setProduct( plpc.getProduct() );
						grp.setSizeDefinition( new SizeDefinition ( rs.getLong( 7 ) ) );
						grp.setFinishingMethod( new FinishingMethod( rs.getLong( 8 ) ) );
						grp.setCreationTimestamp( rs.getTimestamp( 9 ) );
						grp.setCreationUserID( rs.getLong( 10 ) );
						grp.setGeneralPriceList( (GeneralPriceList)priceDiscountList );
						po = grp;
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, grp.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( grp.getStartDate(), date ) <= 0 );
					}
					else
					{
						GeneralRentDiscount grd = new GeneralRentDiscount( rs.getLong( 1 ) );
						grd.setDiscount( rs.getDouble( 2 ) );
						grd.setStartDate( rs.getDate( 3 ) );
						grd.setProduct( plpc.getProduct() );
						grd.setSizeDefinition( new SizeDefinition ( rs.getLong( 7 ) ) );
						grd.setFinishingMethod( new FinishingMethod( rs.getLong( 8 ) ) );
						grd.setCreationTimestamp( rs.getTimestamp( 9 ) );
						grd.setCreationUserID( rs.getLong( 10 ) );
						grd.setGeneralDiscountList( (GeneralDiscountList)priceDiscountList );
						po = grd;
						inInvoicePeriod =  ( priceSearchDate != null && ABSUtil.compareSQLDates( priceSearchDate, grd.getStartDate() ) <= 0 &&  ABSUtil.compareSQLDates( grd.getStartDate(), date ) <= 0 );
					}

					po.setSystemUserID( rs.getLong( 4 ) );
					po.setTimestamp( rs.getTimestamp( 5 ) );

					result.add( po );

					//keep reading for a correction, for an ascending search over a period, or while the price starts inside the invoice period
					if( correction || (!descending && !date.equals( endDate ) ) || inInvoicePeriod )
						continue;
				}

				break;
			}while( true );

			return result;
		}
		catch( Exception e )
		{
			ExceptionHandlerServer.handle( e );
			return null;
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}
	
	/**
	 * This method will find the appropriate rent price-per-invoice-frequency based on
	 * the size billing group of the product size. If we could not find specific rent 
	 * price-per-invoice-frequency for this size billing group 
	 * then we try to find standard <code>SizeBillingGroup</code> price. 
	 * If this attempt in turn is unsuccessful then we find any rent price-per-invoice-frequency. 
	 *  
	 * @param plpc
	 * @param date
	 * @return <code>CustomerRentPrice</code> for specific or standard size billing group
	 *  or any rent price-per-invoice-frequency 
	 * @throws ServerArchipelException
	 */
	public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup ( ProductListPerCustomer plpc, Date date ) throws ServerArchipelException 
	{
		//1. find CustomerRentPrice base on specific size billing group
		long sizeBillingGroupID = pdProductSize.getSizeBillingGroup( plpc.getProduct().getID(), plpc.getSizeDefinition().getID() );
		CustomerRentPrice price = findCustomerChangesPerWeekFrequency( plpc, date, sizeBillingGroupID ); 
	
		//2. find CustomerRentPrice base on standard size billing group
		if( price != null )
			return price;
		
		// -1 is used when no standard group is configured; it never equals a real ID, so that case
		// goes straight to the search in step 3.
		long standardSizeBillingGroupID = (pdSizeBillingGroup.getStandardSizeBillingGroup() != null) ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
		
		// Repeating the search when the group already is the standard group would only return the
		// same null again.
		if ( sizeBillingGroupID != standardSizeBillingGroupID )
			price = findCustomerChangesPerWeekFrequency( plpc, date, standardSizeBillingGroupID );
		if( price != null )
		{
			return price;
		}
		
		//3. find CustomerRentPrice without specific size billing group
		return findCustomerChangesPerWeekFrequency( plpc, date, -1 );
	}

	@Override
	public CustomerRentPrice findCustomerChangesPerWeekFrequency( ProductListPerCustomer plpc, Date date )    throws ServerArchipelException 
	{
		// -1 means no size billing group filter beyond the standard-group rule applied inside.
		return findCustomerChangesPerWeekFrequency( plpc, date, -1 );
	}
		
	/**
	 * Searches for a rent customer price per week or rent price-per-invoice-frequency for a 
	 * {@LinK ProductListPerCustomer} and a {@LinK SizeBillingGroup} ID with a starting date 
	 * which is not after the day specified.
	 * @param ProductListPerCustomer plpc
	 * @param Date date
	 * @param long sizeBillingGroupID - if the argument is greater than zero method look 
	 * 		for for <code>CustomerRentPrice</code> based on specific size billing group. 
	 * 		Otherwise method return latest <code>CustomerRentPrice</code> based on any provided size billing group.
	 * @return CustomerRentPrice
	 * @throws ServerArchipelException 
	 */
	public CustomerRentPrice findCustomerChangesPerWeekFrequency( ProductListPerCustomer plpc, Date date, long sizeBillingGroupID )    throws ServerArchipelException 
	{
		//Change per week is searched only for billing method 1 with changes per week or rent price frequency
		if( ! ( plpc.getBillingMethod() == 1 &&  ( plpc.isChangesPerWeek() || plpc.isRentPriceFrequency() ) ) )
			return null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CustomerRentPrice crp = null;
		try
		{
			/*
			 * SizeBillingGroup will be specified as argument for 1st call, if this price is not found we try with standard size billing group
			 * */
			boolean checkStandardSizeBilling = PriceTypeBySSChargeSpecialSize.isForRentPrice( getSSSizeSpecialChargeOptions() ); 
			// Only read when the charge option applies to rent. A null standard group here throws,
			// and the catch below turns that into a null result.
			long standardSizeBillingGroupID = ( checkStandardSizeBilling ) ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : -1;
			
			Connection con = Transaction.getConnection();
			// The size billing group filter picks one of three forms: an exact match when an ID
			// above zero is given, "no group or the standard group" when the sale-size charge
			// option applies to rent, and no filter otherwise. The bind calls below must mirror
			// this choice one for one.
			String sqlStatement = "select CUSTOMERRENTPRICE_ID, CHANGESPERWEEK, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, INVOICEFREQUENCYNUMBER from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and TYPEOFRENT = ? and STARTDATE <= ? " 
								+ ( ( sizeBillingGroupID > 0 ) ? " and SIZEBILLINGGROUP_ID = ? " : ( checkStandardSizeBilling ) ? " and nvl (SIZEBILLINGGROUP_ID , 0)in (?, ?) " : "" )
								+ "order by CHANGESPERWEEK asc , STARTDATE desc";
			// Appended after the fixed "order by" so CHANGESPERWEEK and STARTDATE still decide
			// first; the size billing group only breaks ties, putting rows with no group (read as
			// 0) ahead of the standard group.
			if ( checkStandardSizeBilling )//we want to stay first those prices which have SIZEBILLINGGROUP_ID=0
				sqlStatement += ", nvl(SIZEBILLINGGROUP_ID , 0)";
			stmt = con.prepareStatement ( sqlStatement );
			int idx = 1;
			stmt.setLong ( idx++, plpc.getID() );
			stmt.setInt ( idx++, plpc.getRentType( false ) );
			stmt.setDate ( idx++, date );
			// Binds must follow the branch order used to build the SQL text; binding both
			// standard-group values while an exact ID was chosen would overflow the placeholders.
			if ( sizeBillingGroupID > 0 )
				stmt.setLong( idx++, sizeBillingGroupID );
			else if ( checkStandardSizeBilling )//we want to stay first those prices which have SIZEBILLINGGROUP_ID=0
			{
				stmt.setLong( idx++, 0 );//no size billing group
				stmt.setLong( idx++, standardSizeBillingGroupID ); //if there is no size billing group but we are pricing rent per sale size, select price for standard size billing group
			}
			rs = stmt.executeQuery();
			// Only the first row is used: the lowest CHANGESPERWEEK, then the latest start date
			// not after the given date.
			if ( rs.next() )
			{
				idx = 1;
				crp = new CustomerRentPrice ( rs.getLong( idx++ ) );
				crp.setChangesPerWeek ( rs.getInt( idx++ ) );
				crp.setPrice ( rs.getDouble( idx++ ) );
				crp.setStartDate ( rs.getDate( idx++ ) );
				crp.setProductListPerCustomer ( plpc );
				// The query filters on the rent type without underuse, but the returned object is
				// tagged with the type computed with underuse, so the two can differ.
				crp.setTypeOfRent( plpc.getRentType( hasUnderUse() ) );
				crp.setSystemUserID( rs.getLong( idx++ ) );
				crp.setTimestamp( rs.getTimestamp( idx++ ) );
				crp.setInvoiceFrequencyNumber( rs.getInt( idx++ ) );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle ( e );
			return null;
		}
		finally
		{
			DbUtils.close ( rs, stmt );
		}
		return crp;
	}
	
	private boolean existsExactCustomerFrequency( PersistentObject priceDiscountList, ProductListPerCustomer plpc, Date date, boolean matchExactCustomerFrequency, int customerInvoiceFreq ) throws ServerArchipelException
	{
		// Returns false when no exact match is requested, so callers skip the frequency check.
		if( !matchExactCustomerFrequency )
			return matchExactCustomerFrequency;
		
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            String sqlStatement = "select GENERALRENTPRICE_ID from GENERALRENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and TYPEOFRENT = ? and STARTDATE <= ? AND INVOICEFREQUENCYNUMBER = ?  order by STARTDATE desc";
            

            stmt = con.prepareStatement( sqlStatement );

            stmt.setLong( 1, priceDiscountList.getID() );
            stmt.setLong( 2, plpc.getProduct().getID() );
            stmt.setLong( 3, plpc.getSizeDefinition().getID() );
            stmt.setLong( 4, plpc.getFinishingMethod().getID() );
            // The rent type is bound as a long although getRentType is bound with setInt
            // elsewhere.
            stmt.setLong( 5, plpc.getRentType( hasUnderUse() ) );
            stmt.setDate( 6, date );
            stmt.setInt( 7, customerInvoiceFreq );

            
            rs = stmt.executeQuery();
            if( !rs.next() )
            	return false;
        }
        catch( Exception e )
        {
            ExceptionHandlerServer.handle( e );
            return false;
        }
        finally
        {
            DbUtils.close( rs, stmt );
        }
        
        // True means at least one general rent price with this exact invoice frequency starts on
        // or before date. Query errors are reported and count as false.
        return true;
				
	}

	private boolean hasUnderUse;
	private boolean ssSetPricePerChange;

	private boolean hasPriceRatification;
	

	/**
	 * Gets whether there is a SS SetPricePerChange or not.
	 */
	protected boolean isSetPricePerChange()
	{
		// The setting is read at most once per instance. Since the helper is prototype-scoped,
		// that means once per injected helper.
		if( ssSetPricePerChangeRead )//enforcing lazy initialization
			return ssSetPricePerChange;
		
		try
		{
			// With no plant process, the plant of the session's current business unit is used.
			Plant plant = ( plantProcess == null ) ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
			try
			{
				ssSetPricePerChange = AppServer.getInstance().getBooleanSettingValue( plant, "SETPRICEPERCHANGE" );
			}
			catch (Exception ex)
			{
				// A failure to read the setting is only logged; ssSetPricePerChange keeps its
				// previous value and is still marked as read.
				ExceptionHandlerServer.handleWithLogOnly( ex, resServer.getString( "Prices" ) + " " + "SETPRICEPERCHANGE" );
			}
			ssSetPricePerChangeRead = true;
		}
		catch ( Exception ex )
		{
			// Only failures before the read is attempted (for example resolving the plant) reset
			// the flag, so a later call tries again.
			ssSetPricePerChange = false;
			ssSetPricePerChangeRead = false;
		}
		return ssSetPricePerChange;
	}
	
	@Override
	public GenericPrice findSalesPrice( long customerID, ProductListPerCustomer po, Date date, Date endDate ) throws ServerArchipelException
	{
		Customer customer = new Customer( customerID);
		// Price lists are taken in the order returned, and the first one that yields a price wins.
		// The winning list's priority is stamped on the price.
		ArrayList priceLists = getAllActivePriceLists( customer, 4, date, true );
		
		if( priceLists == null || priceLists.size() == 0 )
			return null;
		
		Iterator it = priceLists.iterator();
		while( it.hasNext() )
		{
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
			GenericPrice price = null;
			if( priceListPerCustomer.getGeneralPriceList() == null )
			{
				// The flag arguments here differ from those in the general-list branch.
				price = findCustomerReplacementSalesPrice( po, date, false, true, true );
			}
			else
			{
				price = findGeneralReplacementSalesPrice( priceListPerCustomer.getGeneralPriceList(), po, date, false );
			}
			if( price != null )
			{
				price.setPriority( priceListPerCustomer.getPriority() );
				return price;
			}
		}
		return null;		
	}

	@Override
	public ArrayList<GenericPrice> findAllSalesPrices( ProductListPerCustomer plpc, Date date ) throws ServerArchipelException
	{
		Customer customer = new Customer( plpc.getCustomerID() );
		ArrayList priceLists = getAllActivePriceLists( customer, 4, date, true );
		if( priceLists == null || priceLists.isEmpty() )
			return null;
		
		Iterator it = priceLists.iterator();
		ArrayList prices = new ArrayList();
		while( it.hasNext() )
		{
			PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
			if( priceListPerCustomer.getGeneralPriceList() == null )
				prices = findCustomerSalesPrices( plpc, priceListPerCustomer.getPriority() );
			else
				prices = findAllGeneralSalesPrices(priceListPerCustomer.getGeneralPriceList(), plpc, date, priceListPerCustomer.getPriority() );
			
			// A null from either finder would throw here. findCustomerSalesPrices returns null if
			// its query fails before the list is created.
			if( !prices.isEmpty() )
				break;
		}
		
		// Returns the prices from the first list that has any, or an empty list if none had a
		// match.
		return prices;
	}		

	private ArrayList findCustomerSalesPrices( ProductListPerCustomer plpc, int priority ) throws ServerArchipelException
	{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // Without a product or size definition the result is an empty list and no query is run.
        if( plpc.getProduct() == null || plpc.getSizeDefinition() == null )
			return new ArrayList();
        
        try
        {
        	// Every start date is returned, newest first, and there is no date filter. The
        	// ratification columns are present only when ratification is enabled, which shifts the
        	// size billing group column index.
        	String sqlStatement = " select CUSTOMERSALESPRICE_ID, PRICE, STARTDATE,  VOLUMEPRICE, SYSTEMUSER_ID, TIMESTAMP " +
        				   " , CREATIONUSER_ID \n" +
        				   " , CREATIONTIMESTAMP \n" +
        				   ( hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "" ) +
        				   " , SIZEBILLINGGROUP_ID \n from CUSTOMERSALESPRICE  where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?  order by STARTDATE desc, VOLUMEPRICE desc, nvl(SIZEBILLINGGROUP_ID, 0) ";
        				   
            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong( 1, plpc.getCustomerID() );
            stmt.setLong( 2, plpc.getProduct().getID() );
            stmt.setLong( 3, plpc.getSizeDefinition().getID() );

		    rs = stmt.executeQuery();
		    // getFetchSize is only used as a capacity hint for the list.
		    al = new ArrayList( rs.getFetchSize() );
		    
			while( rs.next() )
			{
				int i = 1;
			    CustomerSalesPrice csp = new CustomerSalesPrice( rs.getLong( i++ ) );
			    csp.setPrice( rs.getDouble( i++ ) );
			    csp.setStartDate( rs.getDate( i++ ) );
			    csp.setCustomerID( plpc.getCustomerID() );
			    csp.setProduct( plpc.getProduct() );
			    csp.setSizeDefinition( plpc.getSizeDefinition() );
			    csp.setVolume( rs.getInt( i++ ) );
			    csp.setSystemUserID( rs.getLong( i++ ) );
			    csp.setTimestamp( rs.getTimestamp( i++ ) );
			    csp.setPriority( priority );
			    csp.setCreationUserID( rs.getLong( i++ ) );
			    csp.setCreationTimestamp( rs.getTimestamp( i++ ) );
			    if( hasPriceRatification() )
			    {
				    csp.setRatificationStartDate( rs.getDate( i++ ) );
				    csp.setRatificationUserID( rs.getLong( i++ ) );
				    csp.setRatificationTimestamp( rs.getTimestamp( i++ ) );
			    }
			    
			    // The size billing group column must be read last, to match the column order in
			    // the SQL. wasNull tells a missing group apart from ID 0.
			    long sizeBillingGroupId = rs.getLong ( i++ );
			    if( ! rs.wasNull () )
			    {
			    	csp.setSizeBillingGroup (  new SizeBillingGroup ( sizeBillingGroupId ) );
			    	// The group is loaded once for each price row.
			    	pdSizeBillingGroup.load( csp.getSizeBillingGroup () );
			    }
				al.add( csp );
			}
        }
        catch( Exception e )
		{
            // The error is reported, and any rows read before the failure are still returned; if
            // the query itself failed, null is returned.
            ExceptionHandlerServer.handle( e );
        }
		finally
		{
			DbUtils.close( rs, stmt );
		}
        
        return al;
	}

}
