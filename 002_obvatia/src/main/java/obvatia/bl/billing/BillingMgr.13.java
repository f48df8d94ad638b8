package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.bl.customer.CustomerProductTaxDef;
import obvatia.bl.customer.CustomerProductTaxTurnoverDef;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteUS;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDTurnoverForecastHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInvLineTypeTaxDef;
import obvatia.dal.customer.IPDCustomerInvLineTypeTogDef;
import obvatia.dal.customer.IPDCustomerProductTaxDef;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ABSSecurityException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {
    
    private transient IPDSpecialCharge pdSpecialCharge;
    
    private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    
    private transient IPDInvoiceLineType pdInvoiceLineType;
    
    private transient IPDInvoiceHeader pdInvoiceHeader;
    
    private transient IPDARTransaction pdARTransaction;
    
    private transient IPDCustomer pdCustomer;
    
    private transient IPDProduct pdProduct;
    
    private transient IPDEmailSetting pdEmailSetting;
    
    private transient IPDCustomerProductTaxDef pdCustomerProductTaxDef;
    
    private transient IPDCustomerProductTogDef pdCustomerProductTogDef;
    
    private transient IPDTurnoverForecastHeader pdTurnoverForecastHeader;
    
    private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    
    private transient IPDCustomerInvLineTypeTaxDef pdCustomerInvLineTypeTaxDef;
    
    private transient IPDCustomerInvLineTypeTogDef pdCustomerInvLineTypeTogDef;
    
    private transient IPDBusinessUnit pdBusinessUnit;
    

    public ArrayList sendAllInvoices(CallbackObject pl, String logName,
			ArrayList invoices, int documentType, boolean sendEmail, String dlgName)
			throws ServerArchipelException {
		// The three nulls are optional arguments that this entry point does not use.
		return EmailInvoicesProcess.sendAllInvoices(pl, logName, invoices, documentType,
				sendEmail, getSession(), pdInvoiceHeader, pdEmailSetting,
				pdBusinessUnit, dlgName, null, null, null, pdCustomer);
	}
	
    /**
     * The invoice date arrives as a long and is turned into a java.sql.Date before it goes to the
     * data layer.
     */
    public ArrayList getAddSplitUpInvoices(long invoiceHeaderID, long delToCustomerID, long linvoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID, int actionType, String statusCode, boolean checkInvoiceDate, boolean ignoreInvoiceNumberZero) throws ServerArchipelException{
        java.sql.Date invoiceDate = ABSUtil.fromLongToDate( linvoiceDate );
        return pdInvoiceHeader.getAddSplitUpInvoices(invoiceHeaderID, delToCustomerID, invoiceDate, invoiceFrequencyID, invoiceBusinessUnitID, actionType, statusCode, checkInvoiceDate, ignoreInvoiceNumberZero);
    }
    
    public ArrayList getAllCustomerProductTaxTurnoverDefs(long customerID, long productID) throws ServerArchipelException{
        return pdCustomerProductTaxDef.getAllCustomerProductTaxTurnoverDefs(customerID, productID);
    }
    
    /**
     * Deletes and inserts run in one committed transaction, so a failure part way does not leave
     * the product with its tax rows removed and only some recreated.
     */
    @AbsTransactional(doCommit=true)
    public void storeCustomerProductTaxTurnoverDefs(PersistentObject po) throws ServerArchipelException{
        CustomerProductTaxTurnoverDef cpttd = (CustomerProductTaxTurnoverDef)po;
        
        // All tax rows for this customer and product are removed first, so a tax left null on the
        // DTO ends up with no row; the five blocks below then recreate only the non-null ones.
        pdCustomerProductTaxDef.deleteCustomerProductTax(cpttd.getCustomerID(), cpttd.getProduct().getID());
        
        // tax definition types: 1 rent, 2 wash, 3 replacement, 4 sales, 5 wash COG
        if(cpttd.getRentTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(1);
            cptd.setTaxGroup(cpttd.getRentTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getWashTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(2);
            cptd.setTaxGroup(cpttd.getWashTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getReplacementTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(3);
            cptd.setTaxGroup(cpttd.getReplacementTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getSalesTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(4);
            cptd.setTaxGroup(cpttd.getSalesTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        if(cpttd.getWashCOGTax()!=null){
            CustomerProductTaxDef cptd = new CustomerProductTaxDef();
            cptd.setCustomer(new Customer(cpttd.getCustomerID()));
            cptd.setProduct(cpttd.getProduct());
            cptd.setType(5);
            cptd.setTaxGroup(cpttd.getWashCOGTax());
            pdCustomerProductTaxDef.create(cptd);
        }
        
        // The turnover groups of all five tax types are gathered into one list and applied by
        // their db flag: 'U' updates, 'D' deletes by customer, product, type and turnover group,
        // 'I' inserts. Any other flag is skipped, so unchanged rows are left as they are.
        ArrayList turnovers = new ArrayList();
        if(cpttd.getRentTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getRentTurnoverGroups());
        if(cpttd.getWashTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getWashTurnoverGroups());
        if(cpttd.getReplacementTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getReplacementTurnoverGroups());
        if(cpttd.getSalesTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getSalesTurnoverGroups());
        if(cpttd.getWashCOGTurnoverGroups()!=null)
            turnovers.addAll(cpttd.getWashCOGTurnoverGroups());
        Iterator it = turnovers.iterator();
        while(it.hasNext()){
            CustomerProductTogDef cptd =(CustomerProductTogDef)it.next();
            switch(cptd.getDbFlag()){
                case 'U':
                    pdCustomerProductTogDef.store(cptd);
                    break;
                case 'D':
                    pdCustomerProductTogDef.deleteCustomerProductTog(cptd.getCustomer().getID(), cptd.getProduct().getID(), cptd.getType(), cptd.getTurnoverGroup().getID());
                    break;
                case 'I':
                    pdCustomerProductTogDef.create(cptd);
                    break;
            }
        }
    }
    
    public long getNoOfCustGDefTaxChangedForProduct(long productID, long newTaxID) throws ServerArchipelException{
        return pdProduct.getNoOfCustGDefTaxChangedForProduct(productID, newTaxID);
    }
    
    public long getNoOfCustGDefTaxChangedForInvoiceLineType(long invLineTypeID, long newTaxID) throws ServerArchipelException{
        return pdInvoiceLineType.getNoOfCustGDefTaxChangedForInvoiceLineType(invLineTypeID, newTaxID);
    }
    
    public long getNoOfCustGDefTaxChangedForSpecialCharge(long specialChargeID, long newTaxID) throws ServerArchipelException{
        return pdSpecialCharge.getNoOfCustGDefTaxChangedForSpecialCharge(specialChargeID, newTaxID);
    }

  
    /**
     * Chooses between the old and the new turnover forecast generator using the REDESIGN property,
     * which is read again on every call.
     */
    public void generateTurnoverForecast(CallbackObject pl, int year, int fromWeekNo, int toWeekNO, boolean skip, String calledFromDialog) throws ServerArchipelException{
    	// "NO" is kept only if reading the properties file throws IOException, so an unreadable
    	// file selects the old generator. A readable file with no REDESIGN key selects the new
    	// one.
    	String propertyRedesign = "NO";
    	try {
    		propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
    	}
    	catch(IOException e){
    		e.printStackTrace();
    	}
    	if ("YES".equalsIgnoreCase(propertyRedesign)) {
    		// redesign:
    		generateTurnoverForecast_New(pl, year, fromWeekNo, toWeekNO, skip, calledFromDialog);
    	} else {
    		// old way:
    		TurnoverForecastGenerator invoiceDirectGenerator = Main.getBean(TurnoverForecastGenerator.class);
    		invoiceDirectGenerator.generateTurnoverForecast(pl, this.getSession().getCurrentBusinessUnit(), new Date(System.currentTimeMillis()), year, fromWeekNo, toWeekNO, skip, calledFromDialog);
    	}
    }
    
    public void generateTurnoverForecast_New(CallbackObject pl, int year, int fromWeekNo, int toWeekNo, boolean skip, String calledFromDialog) throws ServerArchipelException{
    	InvoiceGeneratorTurnoverForecast invoiceGeneratorTurnoverForecast = Main.getBean(InvoiceGeneratorTurnoverForecast.class);
    	
    	InvoiceParametersForTurnoverDTO invoiceParamForTurnoverDTO = new InvoiceParametersForTurnoverDTO();
    	invoiceParamForTurnoverDTO.setCallbackobject(pl);
    	invoiceParamForTurnoverDTO.setYear(year);
    	invoiceParamForTurnoverDTO.setFromWeekNo(fromWeekNo);
    	invoiceParamForTurnoverDTO.setToWeekNo(toWeekNo);
    	invoiceParamForTurnoverDTO.setSkip(skip);
    	invoiceParamForTurnoverDTO.setBusinessUnit(this.getSession().getCurrentBusinessUnit());
    	// The forecast date is today's date, not a value derived from the year or week arguments.
    	invoiceParamForTurnoverDTO.setForecastDate(new Date(System.currentTimeMillis()));
    	invoiceParamForTurnoverDTO.setProcessingFileName("GenerateTurnoverForecast");
    	
    	// Collects every customer to invoice for the current business unit; the range 0 to
    	// 999999999999 is meant to take in all customer numbers.
    	ArrayList customers = pdCustomer.getCustomersToInvoice(-1L, 0L, 999999999999L, false, false, null, this.getSession().getCurrentBusinessUnit(), false);
		
    	invoiceGeneratorTurnoverForecast.doGenerate(customers, invoiceParamForTurnoverDTO);
    }
    
    public boolean hasTurnoverGroups(BusinessUnit businessUnit, int year, int fromWeek, int toWeek) throws ServerArchipelException{
        return pdTurnoverForecastHeader.hasTurnoverGroups(businessUnit, year, fromWeek, toWeek);
    }
    
    public PersistentObject getWeighingCategPerCustomerTaxDefinition(long weighingCategPerCustID) throws ServerArchipelException{
        WeighingCategoryPerCustomer wc = new WeighingCategoryPerCustomer(weighingCategPerCustID);
        pdWeighingCategoryPerCustomer.loadInfo(wc);
        // The true flag asks for the details of the weighing category to be loaded together with
        // the info loaded just before.
        pdWeighingCategoryPerCustomer.loadWeighingCategoryPerCustomerDetails(wc, true);
        return wc;
    }
        
    
    public ArrayList getAllCustomerSpecialChargesTaxes(long customerID) throws ServerArchipelException{
        return pdCustomerSpecialCharge.loadAll(customerID, true);
    }
    
    public PersistentObject getCustomerSpecialChargeAndTaxes(long customerID, long specialChargeID) throws ServerArchipelException{
        // The object is built with the special charge id and then its customer is set, so the load
        // below can find the customer's row.
        CustomerSpecialCharge csc = new CustomerSpecialCharge(specialChargeID);
        csc.setCustomer(new Customer(customerID));
        pdCustomerSpecialCharge.loadCustomerSpecialCharge(csc, true);
        return csc;
    }
    
    public ArrayList getCustomerInvLineTypeTaxTurnoverDef(long customerID, long invoiceLineTypeID) throws ServerArchipelException{
        return pdInvoiceLineType.getCustomerInvLineTypeTaxTurnoverDef(customerID, invoiceLineTypeID);
    }
    
    /**
     * Defaults isWMU to false.
     */
    public ARTransaction getLastCollectedARTransaction(long customerID) throws ServerArchipelException{
        return this.getLastCollectedARTransaction(customerID, false);
    }

    public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException{
        return billingService.getLastCollectedARTransaction(customerID, isWMU);
    }
    
    public ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException{
        return billingService.getFinancialAggingInformation(sc);
    }
        
    
    @AbsTransactional(doCommit = true)
    public void storeCustomerInvLineTypeTaxTurnoverDef(PersistentObject po) throws ServerArchipelException{
        CustomerInvLineTypeTaxTurnoverDef obj = (CustomerInvLineTypeTaxTurnoverDef)po;

        // Same pattern as for products: the tax definition is deleted and rewritten from the DTO,
        // while turnover groups are applied row by row by db flag.
        pdCustomerInvLineTypeTaxDef.removeCustomerInvLineTypeTaxDef(obj.getCustomer().getID(), obj.getInvLineType().getID());

        if(obj.getTax()!=null){
            pdCustomerInvLineTypeTaxDef.create(obj.getTax());
        }
        
        if(obj.getTurnovergroups()!=null){
            Iterator it = obj.getTurnovergroups().iterator();
            while(it.hasNext()){
                CustomerInvLineTypeTogDef tg = (CustomerInvLineTypeTogDef)it.next();
                switch(tg.getDbFlag()){
                    case 'U':
                        pdCustomerInvLineTypeTogDef.store(tg);
                        break;
                    case 'D':
                        // The delete keys on the parent object's customer and line type, not on
                        // the turnover group row's own fields.
                        pdCustomerInvLineTypeTogDef.removeCustomerInvLineTypeTogDef(obj.getCustomer().getID(), obj.getInvLineType().getID(), tg.getTurnoverGroup().getID());
                        break;
                    case 'I':
                        pdCustomerInvLineTypeTogDef.create(tg);
                        break;
                }
            }
        }
    }

    public void checkInvoicePrintingForWebSecurity(int invoiceType, long invoiceNumber, long webCustomerID)
            throws ServerArchipelException {
        long custID = -1;
        long payByCustID = -1;
        long arTransBillTo = -1;
        // Each lookup is caught and only logged, so one failing query does not stop the others
        // from being tried.
        try {
            custID = pdInvoiceHeader.getCustomerInvoiceByNumberAndType(invoiceType, invoiceNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        try {
            payByCustID = pdInvoiceHeader.getPayByCustomerFromInvoiceNumberAndType(invoiceType, invoiceNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        try {
            arTransBillTo = pdARTransaction.getARTransBillToCustID(invoiceNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        // A lookup that threw leaves its id at -1, so three failed lookups end in
        // NoDataFoundException. The invoice and pay-by ids count as found only when above zero,
        // while the AR bill-to id counts already at zero.
        if (custID <= 0 && payByCustID <= 0 && arTransBillTo < 0) {
            throw new NoDataFoundException("", "");
        } else if ((custID != webCustomerID && payByCustID != webCustomerID) && arTransBillTo != webCustomerID) {
            throw new ABSSecurityException();
        }
    }
    
    
    
    /**
     * Older generator path, also chosen by settlement state: the direct US generator when
     * settlement is active, otherwise the EU one.
     */
    public ArrayList generateSalesNotesInvoices_OldMechanism(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException{
        java.sql.Date date = ABSUtil.fromLongToDate(myDate);
        try {
			if(AppServer.getInstance().isSettlementActive(this.getSession()))
			{
				InvoiceDirectGenerator invoiceDirectGenerator = Main.getBean(InvoiceDirectGenerator.class);
				return invoiceDirectGenerator.generateSalesNotesDirectUSInvoices(pl, workOrders, date, calledFromDialog);
			} else {
				InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
				return invoiceGenerator.generateSalesNotesDirectEUInvoices(pl, workOrders, date, calledFromDialog);
			}
		} catch (ProcessCancelledException pce) {
			// cancelled by user
			return new ArrayList();
		}
    }
    
    /**
     * Settlement-active sessions use the US path switched by REDESIGN, the rest use the EU path
     * switched by REDESIGN_EU; both default to the new mode if the key is missing.
     */
    public ArrayList<InvoiceHeader> generateSalesNotesInvoices(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException {
    	try {
			if(AppServer.getInstance().isSettlementActive(this.getSession())) {
				// US:
				String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
				if ("YES".equalsIgnoreCase(propertyRedesign)) {
					// new mode:
					return generateSalesNotesInvoicesUS_New(pl, workOrders, myDate, calledFromDialog);
				} else {
					// old mode:
					return generateSalesNotesInvoices_OldMechanism(pl, workOrders, myDate, calledFromDialog);
				}
			} else {
				// EU: 
				String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
				if ("YES".equalsIgnoreCase(propertyRedesign)) {
					// new mode:
					return generateSalesNotesInvoices_New(pl, workOrders, myDate, calledFromDialog);
				} else  {
					// old mode:
					return generateSalesNotesInvoices_OldMechanism(pl, workOrders, myDate, calledFromDialog);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return new ArrayList<>();
		}
    }
    
    public ArrayList<InvoiceHeader> generateSalesNotesInvoices_New(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException {
    	InvoiceGeneratorSalesNoteEU invoiceGeneratorSalesNote = Main.getBean(InvoiceGeneratorSalesNoteEU.class);
    	
    	InvoiceParametersForDirectInvoiceEUDTO invoiceParamForInvoiceGenSalesNoteDTO = new InvoiceParametersForDirectInvoiceEUDTO();
    	invoiceParamForInvoiceGenSalesNoteDTO.setCallbackobject(pl);
    	invoiceParamForInvoiceGenSalesNoteDTO.setInvoiceDate(ABSUtil.fromLongToDate(myDate));
    	invoiceParamForInvoiceGenSalesNoteDTO.setProcessingFileName("CustomerSalesNoteInvoices");
    	
    	invoiceGeneratorSalesNote.doGenerate(workOrders, invoiceParamForInvoiceGenSalesNoteDTO);
    	// The EU generator keeps its results on the bean, so they are fetched after doGenerate.
    	// The US variant returns them from doGenerate itself.
    	return invoiceGeneratorSalesNote.getInvoices();
    }
    
    public ArrayList<InvoiceHeader> generateSalesNotesInvoicesUS_New(CallbackObject pl, ArrayList workOrders, long myDate, String calledFromDialog) throws ServerArchipelException{
    	InvoiceGeneratorSalesNoteUS invoiceGeneratorSalesNoteUS = Main.getBean(InvoiceGeneratorSalesNoteUS.class);
		
    	// The US path also uses the EU parameter DTO, and only the callback, invoice date and
    	// processing file name are set on it.
    	InvoiceParametersForDirectInvoiceEUDTO invoiceParamForInvoiceGenSalesNoteDTO = new InvoiceParametersForDirectInvoiceEUDTO();
    	invoiceParamForInvoiceGenSalesNoteDTO.setCallbackobject(pl);
    	invoiceParamForInvoiceGenSalesNoteDTO.setInvoiceDate(ABSUtil.fromLongToDate(myDate));
    	invoiceParamForInvoiceGenSalesNoteDTO.setProcessingFileName("GenerateSalesNotesInvoices");
    	
		return invoiceGeneratorSalesNoteUS.doGenerate(workOrders, invoiceParamForInvoiceGenSalesNoteDTO);
    }
}
