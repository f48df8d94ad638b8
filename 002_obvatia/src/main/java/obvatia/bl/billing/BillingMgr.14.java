package obvatia.bl.billing;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.ExportRoutePlanningInfo;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.InvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorSalesOrderFromDelNote;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDLedgerAccountsPerProduct;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDPlantTurnoverGroup;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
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
	private transient IPDRouteControl pdRouteControl;
	private transient IPDRouteStop pdRouteStop;	
	private transient IPDPlantTurnoverGroup pdPlantTurnoverGroup;
	private transient IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDCustomer pdCustomer;
	private transient IPDCurrency pdCurrency;
	private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDLedgerAccountsPerProduct pdLedgerAccntsPerProduct;

	/**
	 * Builds an ARTransaction around the invoice (document type 1) or statement (type 2) with this
	 * number in the current business unit. It is used when no AR transaction row is found for
	 * remittance.
	 */
	@Override
	public PersistentObject getInvoiceHeaderStatementForRemittance(long invoiceNr, boolean invoice) throws ServerArchipelException {
		boolean debtorChanged = false;
		long id = 0;

		if (invoice) {
			id = HelperService.getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID", "INVOICENUMBER",
					invoiceNr, "DOCUMENTTYPE", 1 /*invoice*/, "INVOICEBUSINESSUNIT_ID", getSession().getCurrentBusinessUnit().getID());
		} else {
			id = HelperService.getIDByCode("INVOICEHEADER", "INVOICEHEADER_ID", "INVOICENUMBER",
					invoiceNr, "DOCUMENTTYPE", 2 /*statement*/, "INVOICEBUSINESSUNIT_ID", getSession().getCurrentBusinessUnit().getID());
		}

		ARTransaction arTrans = new ARTransaction();

		InvoiceHeader obj = new InvoiceHeader(id);
		pdInvoiceHeader.loadInfo(obj);
		pdCustomer.loadInfo(obj.getDebtor());

		// A debtor without its own billing info is replaced by its bill-to customer, and that
		// customer's billing info must then exist, since a NoDataFoundException there is not
		// caught.
		CustomerBillingInfo cbi = new CustomerBillingInfo(obj.getDebtor().getID());
		try {
			pdCustomerBillingInfo.loadInfo(cbi);
		}catch(NoDataFoundException ndfe){
			cbi = null;
		}

		if (cbi == null) {
			long id_debtor = pdCustomer.getBillToCustomerID(obj.getDebtor().getID());
			obj.setDebtor(new Debtor(id_debtor));

			pdCustomer.loadInfo(obj.getDebtor());

			cbi = new CustomerBillingInfo(obj.getDebtor().getID());
			pdCustomerBillingInfo.loadInfo(cbi);

			debtorChanged = true;
		} else {
			debtorChanged = false;
		}

		// A pay-by customer overrides the debtor again, whether or not the bill-to step ran. It is
		// applied after the bill-to step, so the pay-by customer's debtor wins.
		if (cbi.getPayByCustomer() != null) {
			pdCustomer.loadInfo(cbi.getPayByCustomer());
			Debtor debtor = cbi.getPayByCustomer().getDebtor();
			pdCustomer.loadInfo(debtor);

			obj.setDebtor(debtor);

			cbi = new CustomerBillingInfo(debtor.getID());
			pdCustomerBillingInfo.loadInfo(cbi);
		}

		obj.getDebtor().setCustomerBillingInfo(cbi);
		pdCurrency.loadInfo(obj.getDebtor().getCurrency());
		// OwnDebtor reflects only the bill-to substitution; a pay-by override alone still leaves
		// it true.
		if (debtorChanged)
			obj.getDebtor().setOwnDebtor(false);
		else
			obj.getDebtor().setOwnDebtor(true);

		arTrans.setInvoiceHeader(obj);
		arTrans.setProcessBusinessUnitID(getSession().getCurrentBusinessUnit());

		// Document type is read from the loaded header, not from the invoice flag.
		if (obj.getDocumentType() == 2) {
			// this is a statement => we need to find it payments
			arTrans.setPayments(pdARTransaction.findPaymentsForStatement(invoiceNr));
			// A null payment list marks the statement as already paid; an empty list does not.
			if (arTrans.getPayments() == null) {
				obj.setAlreadyPaid(true);
			}

			// check whether the statement can be applied
			pdARTransaction.checkStatementForApply(obj);

		}
		return arTrans;
	}

	/**
	 * if invoice is true, the searched invoiceNr belongs to an invoice
	 * (document type 1); if it is false it belongs to a statement (document type 2)
	 *
	 * @param invoiceNr
	 * @param invoice
	 * @throws ServerArchipelException
	 */
	@Override
	public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long invoiceNr, boolean invoice,
			boolean loadArtrans, int filterForBU) throws ServerArchipelException {
		ARTransaction ar = null;
		if (invoice) {
			ar = pdARTransaction.getInvoiceHeaderFromARTransactionForRemittance(invoiceNr, 1, getSession().getCurrentBusinessUnit().getID(), loadArtrans, filterForBU);
		} else {
			ar = pdARTransaction.getInvoiceHeaderFromARTransactionForRemittance(invoiceNr, 2, getSession().getCurrentBusinessUnit().getID(), loadArtrans, filterForBU);
		}
		if (ar == null) {
			// Falls back to building the header directly when no AR transaction matches, so
			// callers get a result even for documents not yet in AR.
			return (ARTransaction) getInvoiceHeaderStatementForRemittance(invoiceNr, invoice);
		} else {
			return ar;
		}
	}

	/**
	 * Routes to the sales-order generator when called from "SalesOrder", or from
	 * "MaintainDeliveryNotes" on tab 4. Every other caller goes to the delivery-note generator,
	 * which also receives debtorID and the note list on the DTO. calledFromDialog must not be
	 * null, or equals throws. The result is always false.
	 */
	public boolean generateDirectEUInvoicesForDeliveryNotes_New(CallbackObject pl, boolean oneInvoiceForAll, BusinessUnit invoiceBU, ArrayList deliveryNotes, long linvoiceDate, String calledFromDialog, int tabNr, long debtorID) throws ServerArchipelException {
		
		if(calledFromDialog.equals("SalesOrder" )|| (calledFromDialog.equals("MaintainDeliveryNotes") && tabNr == 4)){
			InvoiceGeneratorSalesOrderFromDelNote invGenSalesOrder = Main.getBean(InvoiceGeneratorSalesOrderFromDelNote.class);	
			InvoiceParametersForDirectInvoiceEUDTO invParamForSalesOrderDTO = new InvoiceParametersForDirectInvoiceEUDTO();
			invParamForSalesOrderDTO.setCallbackobject(pl);
			invParamForSalesOrderDTO.setInvoiceDate(ABSUtil.fromLongToDate(linvoiceDate));
			invParamForSalesOrderDTO.setInvoiceBU(invoiceBU);
			invParamForSalesOrderDTO.setForSalesOrder(true);
			invParamForSalesOrderDTO.setOneInvoiceForAll(oneInvoiceForAll);
			
			invParamForSalesOrderDTO.setProcessingFileName("GenerateDirectInvoices");		
			invGenSalesOrder.doGenerate(deliveryNotes, invParamForSalesOrderDTO);
		}else{
			InvoiceGeneratorDeliveryNoteEU invoiceGeneratorDN = Main.getBean(InvoiceGeneratorDeliveryNoteEU.class);
			
			InvoiceParametersForDirectInvoiceEUDTO invParamForInvGenDelNoteDTO = new InvoiceParametersForDirectInvoiceEUDTO();
			invParamForInvGenDelNoteDTO.setDeliveryNotes(deliveryNotes);
			invParamForInvGenDelNoteDTO.setCallbackobject(pl);
			invParamForInvGenDelNoteDTO.setDebtorID(debtorID);
			invParamForInvGenDelNoteDTO.setOneInvoiceForAll(oneInvoiceForAll);
			invParamForInvGenDelNoteDTO.setInvoiceDate(ABSUtil.fromLongToDate(linvoiceDate));
			invParamForInvGenDelNoteDTO.setInvoiceBU(invoiceBU);
			invParamForInvGenDelNoteDTO.setProcessingFileName("GenerateDirectInvoices");
			invoiceGeneratorDN.doGenerate(deliveryNotes, invParamForInvGenDelNoteDTO);
		}
		
		return false;
	}

	/**
	 * Chooses between the redesigned generator and the older InvoiceGenerator through REDESIGN_EU
	 * in the refreshed properties file. A missing key means "YES"; only if reading the file throws
	 * IOException does the value stay "NO" and the older path run.
	 */
	public boolean generateDirectEUInvoicesForDeliveryNotes(CallbackObject pl, boolean oneInvoiceForAll, BusinessUnit invoiceBU, ArrayList deliveryNotes, long linvoiceDate, String calledFromDialog, int tabNr, long debtorID) throws ServerArchipelException {

		String propertyRedesign = "NO";
		try {
			propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
		Date invoiceDate = ABSUtil.fromLongToDate(linvoiceDate);

		// Only the first delivery note is checked: if its invoice business unit differs from the
		// one passed in, that unit replaces invoiceBU for the whole list.
		Iterator it = deliveryNotes.iterator();
		if (it.hasNext()) {
			PackingNote deliveryNote = (PackingNote)it.next();
			if (invoiceBU.getID() != deliveryNote.getInvoiceBU().getID()) {

				pdBusinessUnit.load(deliveryNote.getInvoiceBU());
				// The older generator runs inside a nested session built for the delivery note's
				// business unit and carrying the caller's user profile. The dummy session is also
				// built on the redesign path, but it is not used there.
				Session ds = billingService.makeDummySession(deliveryNote.getInvoiceBU());
				ds.setSysUserProfile(getSession().getSysUserProfile());

				invoiceBU = deliveryNote.getInvoiceBU();

				// The redesign path receives the replaced invoiceBU and runs without the nested
				// session.
				if ("YES".equalsIgnoreCase(propertyRedesign)){
					return generateDirectEUInvoicesForDeliveryNotes_New(pl, oneInvoiceForAll, invoiceBU, deliveryNotes, linvoiceDate, calledFromDialog, tabNr, debtorID);
				}else{
					try {
						AppServer.startNestedSession(ds);

						InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
						return invoiceGenerator.generateDirectEUInvoicesForDeliveryNotes(pl, oneInvoiceForAll, invoiceBU, deliveryNotes,
								invoiceDate, calledFromDialog, tabNr, debtorID);
					}
					finally {
						// The nested session is ended in finally, so the caller's session is
						// restored even when generation throws.
						AppServer.endNestedSession();
					}
				}
			}
		}

		if ("YES".equalsIgnoreCase(propertyRedesign)){
			return generateDirectEUInvoicesForDeliveryNotes_New(pl, oneInvoiceForAll, invoiceBU, deliveryNotes, linvoiceDate, calledFromDialog, tabNr, debtorID);
		}else {
			InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
			return invoiceGenerator.generateDirectEUInvoicesForDeliveryNotes(pl, oneInvoiceForAll, invoiceBU, deliveryNotes, invoiceDate, calledFromDialog, tabNr, debtorID);
		}
	}

	/**
	 * Auto order the route stops for the selected route 
	 * @param routeID
	 */
	@Override
	@AbsTransactional(doCommit=true)
	public void autoOrderRouteStops(long routeID) throws ServerArchipelException {
		/** first: load all route stops */
		ArrayList routeStops = pdRouteStop.loadAll(routeID);
		// A route with no stops is left untouched and nothing is stored.
		if ((routeStops == null) || (routeStops.size() == 0)){
			return;
		}

		/** second: assign route stop numbers 1, 5, 10, ... */
		Iterator it = routeStops.iterator();
		RouteStop routeStop = null;
		// Stops are numbered 1, 5, 10, 15, ... in load order; for four stops that gives 1, 5, 10,
		// 15. The gaps leave room to insert stops by hand without renumbering.
		int crtStopNr = 1;

		ArrayList renumberredRouteStops = new ArrayList();
		while (it.hasNext()) {
			routeStop = (RouteStop) it.next();
			routeStop.setStopNumber(crtStopNr);
			// Every stop is flagged 'U' so storeAll writes the new number back.
			routeStop.setDbFlag('U');
			renumberredRouteStops.add(routeStop);
			if (crtStopNr==1){
				crtStopNr = 5;
			}else{
				crtStopNr = crtStopNr + 5;
			}
		}

		/** third: store all modifications */
		pdRouteStop.storeAll(routeID, renumberredRouteStops, true);
	}

	/**
	 * Parameter :  invoiceID: long - id from invoiceheader table	 
	 * Returns :	the consolidated layout
	 */
	public String getConsolidatedInvoiceLayout(long invoiceID)throws ServerArchipelException{
		return pdInvoiceHeader.getConsolidatedInvoiceLayout(invoiceID);
	}

	/**
	 * Parameter :  invoiceID: long - id from invoiceheader table	 
	 * Returns :	the invoice layout
	 */
	public String getInvoiceLayout(long invoiceID)throws ServerArchipelException{
		return pdInvoiceHeader.getInvoiceLayout(invoiceID);
	}

	public boolean existsInvoice(SelectionCriteria sc)throws ServerArchipelException {
		return pdInvoiceHeader.existsInvoice(sc);
	}

	/**
	 * gets all special charges for the client invoice category
	 * @return ArrayList containing the SpecialCharges requested
	 */
	public ArrayList getAllSpecialChargesForClientInvoiceCategory() throws ServerArchipelException{
		return pdSpecialCharge.getAllSpecialChargesForClientInvoiceCategory();
	}

	/**
	 * returns true if the turnover group has employees associated with it
	 * @param turnoverGroupID - the id of the turnover group to be checked
	 * @throws ServerArchipelException
	 */
	public boolean hasEmployeeTurnOverGroup(long turnoverGroupID)throws ServerArchipelException{
		return pdPlantTurnoverGroup.hasEmployeeTurnOverGroup(turnoverGroupID);
	}

	/**
	 * A user cancel ends quietly without commit. Other ServerArchipelException and IOException
	 * failures go to the server exception handler instead of propagating, so the caller is not
	 * told the export failed.
	 */
	public void exportInvoicesToRotaform(CallbackObject pl, long minDateL,long maxDateL)throws ServerArchipelException{
		try{
			ExportInvoicesToRotaform exportInvoicesToRotaform = Main.getBean(ExportInvoicesToRotaform.class);
			exportInvoicesToRotaform.exportInvoices(pl,ABSUtil.fromLongToDate(minDateL),ABSUtil.fromLongToDate(maxDateL));
			Transaction.commit();
		}catch(ProcessCancelledException pc){
			//Process cancelled by user - do nothing
		}catch(ServerArchipelException | IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 *	Export selected invoices for ROTAFORM import 
	 * @param invoiceIDs
	 */
	public void exportInvoicesToRotaform(ArrayList invoiceIDs, boolean createLog, boolean createPdfFilesForDocuware)throws ServerArchipelException{
		try{			
			ExportInvoicesToRotaform exportInvoicesToRotaform = Main.getBean(ExportInvoicesToRotaform.class);
			exportInvoicesToRotaform.exportInvoices(invoiceIDs, createLog, createPdfFilesForDocuware);
			Transaction.commit();
		}catch(ProcessCancelledException pc){
			//Process cancelled by user - do nothing
		}catch(IOException | ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * check if route control was not imported from pocket pc
	 * @param routeControlID - id of route control to be checked
	 * @return - true if is not imported
	 */
	public boolean isRouteControlNotImportedFromPocketPC(long routeControlID)throws ServerArchipelException{
		return pdRouteControl.isRouteControlNotImportedFromPocketPC(routeControlID);
	}

	/**
	 * gets additional pwb data for the appendix of an invoice
	 * @param invoiceID - the id of the invoice for which the pwb data is requested
	 * @return ArrayList of additional pwb data
	 */
	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID)throws ServerArchipelException{
		return billingService.getAdditionalPwbDataForInvoiceAppendix(invoiceID);
	}

	/**
	 * gets the payment type for a specified pay by customer
	 * @param payByCustID - id of pay by customer
	 * @return payment type
	 */
	public int getPaymenttypeForPayByCustomer(long payByCustID)throws ServerArchipelException{
		return pdInvoiceHeader.getPaymenttypeForPayByCustomer(payByCustID);
	}

	/**
	 * gets invoice info data for a pay by list
	 */
	public ArrayList getInvoiceInfoFromPayByListForPrinting(long minCustomerNo, long maxCustomerNo,				
			long minInvoiceDate, long maxInvoiceDate,String minBUName,String maxBUName)throws ServerArchipelException{

		return pdInvoiceHeader.getInvoiceInfoFromPayByListForPrinting( minCustomerNo, maxCustomerNo,				
				ABSUtil.fromLongToDate(minInvoiceDate), ABSUtil.fromLongToDate( maxInvoiceDate), minBUName, maxBUName);

	}

	@AbsTransactional(doCommit=true)
	public void updateInvoicesForPaidAmount(ArrayList invoices)throws ServerArchipelException{
		pdInvoiceHeader.updateInvoicesForPaidAmount(invoices);
	}

	/**
	 * Export invoices to axapta - those that were not successfully exported before or all
	 * @param pl CallbackObject used for updating progress
	 * @param minInvoiceNr
	 * @param maxInvoiceNr
	 * @param lminDate 
	 * @param lmaxDate
	 * @param ballInvoices flag TRUE if want to export all the invoices
	 * @exception ServerArchipelException
	 */  

	public void resendPostingsToAxapta(CallbackObject pl, long minInvoiceNr, long maxInvoiceNr, long lminDate, long lmaxDate,  boolean ballInvoices)throws ServerArchipelException{

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		try{
			proxyPL.startProcess();

			// -1 for both bounds asks the data layer for all invoices regardless of number.
			if(ballInvoices){
				minInvoiceNr=-1;
				maxInvoiceNr=-1;
			}
			ArrayList invoiceList = pdInvoiceHeader.getExportResendPostingToAxapta(minInvoiceNr, maxInvoiceNr, ABSUtil.fromLongToDate(lminDate), ABSUtil.fromLongToDate(lmaxDate));
			// With nothing to export, the bar is set to one unit and filled so the client sees the
			// process complete.
			if (invoiceList==null || invoiceList.size()==0){
				proxyPL.setNoOfUnitsBar(1);
				proxyPL.incrementBar();
				return;
			}
			proxyPL.setMessage(getResourceBundle().getString("msgExportPostingsAxapta"));			

			Iterator it = invoiceList.iterator();
			InvoiceHeader ih=null;
			proxyPL.setNoOfUnitsBar(invoiceList.size());

			while (it.hasNext()){
				ih =(InvoiceHeader)it.next();
				proxyPL.setMessage(getResourceBundle().getString("msgExportInvNumber") + " : " + ih.getInvoiceNumber());

				// Each invoice is exported separately; an exception stops the loop and leaves
				// later invoices unexported, with only the message reported to the client.
				pdInvoiceHeader.export_AxaptaDK(ih);
				proxyPL.incrementBar();
			}

		}catch(ProcessCancelledException pc){
			//cancelled
		}catch(Exception e){
			proxyPL.setErrorMessage(e.getMessage());
		}finally{
			proxyPL.endProcess(getSession());
		}
	}

	@Override
	@AbsTransactional(doCommit=true)
	public Customer transferTransactionToBillTo(ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids) throws ServerArchipelException {
		return	 pdARTransaction.updateForTransferBillTo(arTransactionIDs, newDebtorID, invoiceheader_ids);
	}
	
	@Override
	public void printBagTagsUnitext(CallbackObject pl, ArrayList routeControls, String dialogCode)throws ServerArchipelException{
		String companyName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.UNI.getCode().equalsIgnoreCase(companyName)){
			ArrayList soilTicketsIDs = getSoilTicketIDsForRouteControls(routeControls);
			PrintBagTagsForUnitex printBagTagsForUnitex = Main.getBean(PrintBagTagsForUnitex.class);
			printBagTagsForUnitex.printBagTagsUnitext(pl, soilTicketsIDs, dialogCode);
		}
	}
	
	/**
	 * Exports weekly route planing info 
	 * @param pl CallbackObject used for updating progress
	 * @param year
	 * @param minWeek
	 * @param maxWeek
	 * @exception ServerArchipelException
	 */  
	@Override
	@AbsTransactional(doCommit=true)
	public void exportRoutePlanningInfo(CallbackObject pl, int year, int minWeek, int maxWeek) throws ServerArchipelException{
		ExportRoutePlanningInfo exportRoutePlanningInfo = Main.getBean(ExportRoutePlanningInfo.class);
		exportRoutePlanningInfo.doExport(pl, year, minWeek, maxWeek);
	}
	
	@Override
	public void exportProducts(CallbackObject pl, boolean expProducts, boolean expWeighingCat, String minProduct, String maxProduct, String minWeighingCat, String maxWeighingCat, int select, boolean activeOnly) throws ServerArchipelException{
		// Commits only after a complete export; a cancel skips the commit, and endProcess always
		// runs.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try{
			proxyPL.startProcess();			
			ExportToProteus exportToProteus = Main.getBean(ExportToProteus.class);
			exportToProteus.exportProductsAndWeighingCat(proxyPL, expProducts, expWeighingCat, minProduct, maxProduct, minWeighingCat, maxWeighingCat, select, activeOnly);
			Transaction.commit();
		}catch(ProcessCancelledException pce){
			//Process cancelled by user - do nothing
		}finally{
			proxyPL.endProcess(getSession());
		}
	}

	@Override
	public void exportInvoicesToProteus(CallbackObject pl, Cluster cluster, long minCustomerNr, long maxCustomerNr, int year, int period, long invDate, boolean onlyNotExported) throws ServerArchipelException{
		Date invoiceDate = ABSUtil.fromLongToDate(invDate);
		ExportToProteus exportToProteus = Main.getBean(ExportToProteus.class);
		exportToProteus.exportInvoices(pl, cluster, minCustomerNr, maxCustomerNr, year, period, invoiceDate, onlyNotExported);
	}

	/**
	 * Exporta informatii de matsort
	 * @param pl CallbackObject used for updating progress
	 * @param routes
	 * @exception ServerArchipelException
	 */    
	@Override
	public void exportMatSortInfo(CallbackObject pl, ArrayList routes)throws ServerArchipelException{
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try{
			proxyPL.startProcess();
			ExportMatSortInfo exportMatSortInfo = Main.getBean(ExportMatSortInfo.class);
			exportMatSortInfo.exportMatSortInfo(proxyPL, routes);
		}catch(ProcessCancelledException pce){
			//Process cancelled by user - do nothing
		}finally{
			proxyPL.endProcess(getSession());
		}
	}
	
	public void exportMatSortInfoPositek(CallbackObject pl, ArrayList routes) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try{
			proxyPL.startProcess();
			ExportMatSortInfoPositek exportMatSortInfoPositek = Main.getBean(ExportMatSortInfoPositek.class);
			exportMatSortInfoPositek.exportMatSortInfoPositek(proxyPL, routes);
		}catch(ProcessCancelledException pce){
			//Process cancelled by user - do nothing
		}finally{
			proxyPL.endProcess(getSession());
		}
		
	}
	
	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID) throws ServerArchipelException{
		// The -1, null, false and -1 arguments leave the search limited to the customer only.
		return pdInvoiceHeader.getPreviousGeneratedInvoice(customerID, -1, null, false, -1);
	}
	
	@Override
	public ArrayList getInvoiceFrequenciesForBDE(long plant_ID) throws ServerArchipelException {
		return pdPlantInvoiceFrequency.getInvoiceFrequenciesForBDE(plant_ID);
	}
	
	@Override
	@AbsTransactional(doCommit=true)
	public void removeLedgerAccProduct(long prodID, long stockID, long accTypeID) throws ServerArchipelException{
		pdLedgerAccntsPerProduct.removeLedgerAccProduct(prodID, stockID, accTypeID);
	}
	
	@Override
	@AbsTransactional(doCommit=true)
	public void deleteLedgerAccntsPerProductStock(long prodID, long stockID) throws ServerArchipelException{
		pdLedgerAccntsPerProduct.deleteLedgerAccntsPerProductStock(prodID, stockID);
	}
	
	@Override
	public ArrayList getAllLedgerAccPerProd(long prodID) throws ServerArchipelException{
		return pdLedgerAccntsPerProduct.getAllLedgerAccPerProd(prodID);
	}
}
