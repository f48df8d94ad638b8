/*
 * Finalizes one customer invoice and, when turnover groups are in use, books it in accounts
 * receivable. finalize drives the steps in this order: it validates and prunes the invoice lines
 * and sets their turnover groups, numbers the invoice, stamps who finalized it and when, and fills
 * accept giro fields. It then exports and sends the PDF, runs an optional invoice script, and
 * creates a debit AR transaction whose details are summed per turnover group and business unit.
 * The cig field, set first in finalize, supplies settings and loggers to every helper.
 * tgRoundInvoiceAmnt is set in createARTransaction before the map builders read it.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.billing.AcceptGiroReferenceProcedures;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RunInvoiceDatabaseScripts;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SendReportsFromServer;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container hand out a new instance on each lookup, so the
 * per-invoice state held in cig and tgRoundInvoiceAmnt is not shared between lookups.
 */
@Service
@Scope("prototype")
public class FinalizeDirectInvoiceEU {
    /**
     * Captured once, when the instance is built; business-unit, plant and language lookups
     * throughout go through this session.
     */
    protected Session session = AppServer.getCurrentSession();
    /**
     * Localised to the session's language; every log line and exception message in this class is
     * read from it.
     */
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
    // DB
    protected IPDInvoiceHeader pdInvoiceHeader;
    /**
     * Persists the AR transaction that createARTransaction builds.
     */
    protected IPDARTransaction pdARTransaction;


    /**
     * Used here only to set the email and fax status columns on the invoice header row after a
     * successful export.
     */
    protected IPDCustomer pdCustomer;

    /**
     * Set at the start of finalize, or through setCig; helpers read settings, invoice entities and
     * loggers through it, so it must be set before any of them runs.
     */
    protected AbstractCustomerInvoiceGenerator cig;

    /**
     * Used to delete zero-amount lines and to assign turnover groups to lines during the price
     * check.
     */
    protected IPDInvoiceLine pdInvoiceLine;
    /**
     * Assigned in createARTransaction only when the round-total setting is positive; both map
     * builders then book the invoice rounding amount under this group.
     */
    protected TurnoverGroup tgRoundInvoiceAmnt;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDTaxGroup pdTaxGroup;
    private IPDCountry pdCountry;
    private IPDCurrency pdCurrency;
    private IPDPlant pdPlant;
    private IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    
    public static final String TAB = "\t";
    public static final String     SPACE                   = " ";
    public static final String     COMMA                   = ", ";
    public static final String     NEWLINE                 = "\r\n";
    public static final String     POINTS                  = ":";
    
    /**
     * Compared with the configured tax definition to decide whether US tax authorities are loaded
     * before turnover groups are assigned.
     */
    protected static final String TAX_US = "US";
    
    /**
     * Returns true on success; a failed price or turnover-group check throws
     * InvoiceGenerationException instead of returning false, so callers see failures only as
     * exceptions.
     */
    protected boolean finalize(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, boolean calledFromBatchDialog) throws ServerArchipelException {
        cig = customerInvoiceGenerator;
        // Must run before numbering: it can delete lines and sets the turnover groups that the AR
        // details are later summed by.
        if (!checkPricesAndTurnoverGroups(customerInvoiceGenerator, invoiceHeader, calledFromBatchDialog)) {
            customerInvoiceGenerator.write_debugMessage(1, "Error checking prices and turnover groups");
            throw new InvoiceGenerationException("Error checking prices and turnover groups");
        }

        // Skips numbering only when zero-amount finalization is enabled and the pre-billed amount
        // is exactly 0. For example, with the setting on, an amount of 0 leaves the invoice
        // unnumbered, while an amount of 12.50 is numbered; with the setting off, every invoice is
        // numbered.
        if (!cig.getSettingOrModule().isbFinalizeZeroAmount() || !(invoiceHeader.getPreBilledAmount() == 0)) {
            // Invoices finalized from the batch dialog draw their number from the
            // SEQ_CLIENTINVOICE_ sequence prefix; all others use SEQ_INVOICE_.
            pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, calledFromBatchDialog ? "SEQ_CLIENTINVOICE_" : "SEQ_INVOICE_");
        }

        pdInvoiceHeader.updateFinalizationSystemUserAndTimestamp(invoiceHeader);

        // Accept giro references are filled only for a non-zero format and a positive amount to
        // pay, so credit notes and zero invoices get none.
        if (customerInvoiceGenerator.getSettingOrModule().getAcceptGiroFormat() != 0 && invoiceHeader.getPayThisAmount() > 0) {
           fillAcceptGiroFields(invoiceHeader,cig);
        }
    
	    // exportPDF logs its own failures and does not rethrow them, so a failed export does not
	    // stop the AR booking below.
	    exportPDF(invoiceHeader);
      
        if (customerInvoiceGenerator.getSettingOrModule().isUseTurnoverGroup()) {
        	// Populates the invoice business unit's plant, which createARTransaction reads for the
        	// rounding turnover group.
        	pdPlant.loadInfo(invoiceHeader.getInvoiceBusinessUnit().getPlant());
        	createARTransaction(invoiceHeader);
        }
    
        
        
        return true;
    }
    
    /**
     * Builds and sends the invoice PDF and its appendixes only for customers billed by email or
     * fax, then runs the plant's invoice script if that module is present. Email and fax statuses
     * are marked only when a file name came back.
     */
    private void exportPDF(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Customer cust = (Customer) pdInvoiceHeader.getCustomerInfoForPrint(invoiceHeader);
        String sysSettingWeighingUnit = cig.getSettingOrModule().getWeightUnit();
        boolean sendInvoiceByEmail = cust.getCustomerBillingInfo().isSendInvoiceByEmail();
        boolean sendInvoiceByFax = cust.getCustomerBillingInfo().isSendInvoiceByFax();
        String pdfInvoiceFileName = null;

        try {
            if (sendInvoiceByEmail || sendInvoiceByFax) {
                // The export path is a plant setting taken from the session's business unit, not
                // from the invoice's business unit.
                String pdfExportPath =  AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");;

                SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
                sendReportsFromServer.initialize(pdfExportPath,0);

                // The report run ID ties the export calls below to the parameters stored for this
                // invoice.
                long reportRunID = sendReportsFromServer.createReportParamForPeriodicalInvoice(invoiceHeader.getID(), 0);

                // A non-null file name here is what later marks the email and fax statuses as
                // sent.
                pdfInvoiceFileName = 
                        sendReportsFromServer.exportDirectInvoiceEU(session.getCurrentBusinessUnit().getPlant(), invoiceHeader, reportRunID, session.getCurrentLanguage().getCode(), true,"directInvoiceEUR");
                // Each appendix returned for the invoice is exported with the system weight unit
                // and the debtor's number.
                ArrayList appendixes = pdInvoiceHeader.getAppendixesToPrintForInvoice(invoiceHeader.getID(), 0, false, false,true);

                if (appendixes != null && appendixes.size() > 0) {
                    for (Iterator it = appendixes.iterator(); it.hasNext();) {
                        InvoiceAppendix ia = (InvoiceAppendix) it.next();
                        sendReportsFromServer.exportInvoiceAppendix(session.getCurrentBusinessUnit().getPlant(), invoiceHeader, ia, session.getCurrentLanguage(), false, invoiceHeader.getDebtor().getNumber(), sysSettingWeighingUnit, "DeliveryNoteAppendix");
                    }
                }
            }

            //check if there is a custom written java file which must be executed
            boolean hasInvoiceScript;
            // A failing module lookup is treated as if the plant had no invoice script.
            try {
                hasInvoiceScript = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"INVOICESCRIPT");
            }
            catch (Exception ex) {
                hasInvoiceScript = false;
            }
            
            // The script runs even when the customer gets no email or fax; its outcome is only
            // logged and never stops finalization.
            if (hasInvoiceScript) {
                try {
                    boolean runOK=false;
                    RunInvoiceDatabaseScripts runInvoiceDBScripts = Main.getBean(RunInvoiceDatabaseScripts.class);
                    runOK=runInvoiceDBScripts.runInvoiceScript(cig.getParentInvoiceGenerator().getProxyPL(), 
                                                  invoiceHeader, 
                                                  session.getCurrentLanguage().getCode(),
                                                  null,
                                                  null,
                                                  null);
                    if (runOK) {
                        cig.write_processLOG(res.getString("msgScriptSuccess"));}
                      else cig.write_processLOG(res.getString("msgScriptExecutionFailed"));
                }
                catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgScriptExecutionFailed"));
                }
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgErrorExportInvoice") + " " + invoiceHeader.getInvoiceNumber() );
            pdfInvoiceFileName = null;
        }

        // Status value 1 is written only for the channels the customer has enabled.
        if (pdfInvoiceFileName != null) {
            if (sendInvoiceByEmail) {
                pdCustomer.updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), Integer.valueOf(1), 4);
            }
            if (sendInvoiceByFax) {
                pdCustomer.updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), Integer.valueOf(1), 4);
            }
        } 
    }
    
    public AbstractCustomerInvoiceGenerator getCig() {
		return cig;
	}

	public void setCig(AbstractCustomerInvoiceGenerator cig) {
		this.cig = cig;
	}

	/**
	 * Builds one open debit AR transaction for the invoice, with details per turnover group and
	 * business unit, an exchange rate when the INVOICECURRENCY module is active, and then persists
	 * it.
	 */
	private void createARTransaction(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		boolean hasInvoiceCurrency = cig.getSettingOrModule().hasModule("INVOICECURRENCY");
    	
    	//Retrieve the TG Total For Round
        if (cig.getSettingOrModule().getRoundTotalAmntInvoice() > 0) {
            tgRoundInvoiceAmnt = invoiceHeader.getInvoiceBusinessUnit().getPlant().getRoundAmntTurnoverGroup();
            if (tgRoundInvoiceAmnt == null) {
                throw new ServerArchipelException(res.getString("Turnover_Group_for_round"), res.getString("Turnover_Group_for_round"));
            }
        }
        
    	ARTransaction arTransaction = new ARTransaction();
        arTransaction.setBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        // The bill-to link points at the debtor and the deliver-to link at the invoiced customer,
        // which may be different customers.
        arTransaction.setBillToCustomerLinK(new CustomerLink(invoiceHeader.getDebtor().getID()));
        arTransaction.setDelToCustomerLink(new CustomerLink(invoiceHeader.getCustomer().getID()));
        arTransaction.setArtransactionDate(computeArTransactionDate(invoiceHeader)); 
        arTransaction.setDebitCredit("D");
        arTransaction.setARTransactionType(cig.getInvoiceEntities().getInvARTransactionType());  
        arTransaction.setCurrency(invoiceHeader.getCurrency());
        // The AR amount is the pre-billed amount plus the credit-limit amount when credit squeeze
        // goes to AR. For example, 100 plus 5 gives 105, which is then rounded to the currency's
        // invoice-amount decimals.
        double arAmount = invoiceHeader.getPreBilledAmount();
        if (cig.getSettingOrModule().isCreditSqueezeToAR()) {
        	arAmount += invoiceHeader.getCreditLimitAmount();
        }
        arTransaction.setAmount(ABSUtil.round(arAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        arTransaction.setRoute(null);
        // Real collection type 1 maps to payment type 0; every other collection type maps to 1.
        if (invoiceHeader.getRealCollectionType() == 1) {
        	arTransaction.setPaymenttype(0);
        }
        else {
        	arTransaction.setPaymenttype(1);
        }

        arTransaction.setRemitIdentification(null);
        
        arTransaction.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
        arTransaction.setTotalAppliedAmount(0);
        arTransaction.setIsOpen_YN(true);
        arTransaction.setRemark(null);
        arTransaction.setRemitBatch(null);
        arTransaction.setInvoiceHeader(invoiceHeader);
        arTransaction.setExportStatus(0);
        arTransaction.setParentARTransaction(null);
        // If no process business unit can be found, the customer's default business unit is used
        // instead.
        BusinessUnit processBU = pdInvoiceHeader.getProcessBUForARTransaction(invoiceHeader.getID(), true, invoiceHeader.getCustomer().getDefaultBU().getID());
        // If no process bu can be found, fall back to the customer's default bu.
        if (processBU == null){ processBU = invoiceHeader.getCustomer().getDefaultBU(); }
        arTransaction.setProcessBusinessUnitID(processBU);
              
        // A header without lines gets no detail rows, only the header amount.
        if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {
            HashMap htable = createHashMapTurnoverGroups(invoiceHeader);
            arTransaction.setAllARTransactionDetails(new ArrayList());
            // Keys have the form turnoverGroupID||businessUnitID. For example, the key 12||3
            // yields turnover group 12 and business unit 3; a key without || would make the parse
            // fail.
            for (Iterator it = htable.keySet().iterator(); it.hasNext();) {
                String key = (String)it.next();
                double amount = (Double)htable.get(key);
                ARTransactionDetail arTransactionDetail = new ARTransactionDetail();
                arTransactionDetail.setArtransaction(arTransaction);
                arTransactionDetail.setTurnoverGroup(new TurnoverGroup(Long.parseLong(key.substring(0, key.indexOf("||")))));
                arTransactionDetail.setBusinessUnit(new BusinessUnit(Long.parseLong(key.substring(key.indexOf("||") + 2))));
            	arTransactionDetail.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            	// With INVOICECURRENCY, the plant-currency amount is the rounded detail amount
            	// times the plant currency's rate, not rounded again. Without it, the raw amount
            	// is multiplied by the invoice currency's rate and then rounded.
            	if (hasInvoiceCurrency) {
					Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(session.getCurrentBusinessUnit().getID());
	                arTransactionDetail.setAmountInPlantCurrency(arTransactionDetail.getAmount() * plantCountryCurrency.getExchangeRate());
            	}
            	else {
            		arTransactionDetail.setAmountInPlantCurrency(ABSUtil.round(amount * invoiceHeader.getCurrency().getExchangeRate(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            	}
            	
                // Flags each detail for insert so that pdARTransaction.create stores it together
                // with the header.
                arTransactionDetail.setDbFlag('I');
                arTransaction.getAllARTransactionDetails().add(arTransactionDetail);
            }
        }
        
        if (hasInvoiceCurrency) {
            int exchangeRateDetermination = cig.getSettingOrModule().getIntSystemSetting("EXCHANGERATEDETERMINATION");
            int exchangeRateDateDetermination = cig.getSettingOrModule().getIntSystemSetting("EXCHRATEDATEDETERMINATION");
            
            // Date setting 0 uses the invoice date; any other value uses the day before it.
            Date exchangeRateDate = exchangeRateDateDetermination == 0 ? invoiceHeader.getInvoiceDate() : ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -1);
            Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(session.getCurrentBusinessUnit().getID());
            
            double exchangeRate = 1;
            // The rate table is consulted only when the rate-determination setting is non-zero and
            // the AR currency differs from the plant currency. Otherwise the plant currency's own
            // rate is taken.
            if (exchangeRateDetermination != 0 && plantCountryCurrency.getID() != arTransaction.getCurrency().getID()) {
                ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(arTransaction.getCurrency().getID(), plantCountryCurrency.getID(), exchangeRateDate);
                // An empty result keeps rate 1 and the computed date. Otherwise element 0 is the
                // rate and element 1 the date the rate actually applies to.
                if (!exchangeRateValues.isEmpty()) {
                    exchangeRate = (Double)exchangeRateValues.get(0);
                    exchangeRateDate = (Date)exchangeRateValues.get(1);
                }
            }
            else {
            	exchangeRate = plantCountryCurrency.getExchangeRate();
            }
            
            arTransaction.setExchangeRate(exchangeRate);
            arTransaction.setExchangeRateDate(exchangeRateDate);
            arTransaction.setPlantCountryCurrency(plantCountryCurrency);
        }
        // Persisting this sets the ID that the debug line below logs.
        pdARTransaction.create(arTransaction);
        
        cig.getParentInvoiceGenerator().getLogger().debug("Created ARTransaction " + arTransaction.getID() + " for invoice " + invoiceHeader.getID());
    }
	    
	    
	    
	    /**
	     * Returns false to make finalize fail when any line has no price, when no line carries an
	     * amount, or when assigning a turnover group throws. Along the way it deletes zero lines
	     * when configured.
	     */
	    private boolean checkPricesAndTurnoverGroups(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, boolean calledFromBatchDialog) throws ServerArchipelException {
            boolean found = false;
            String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
            // The iterator is kept so that deleted lines can be removed from the list during the
            // loop without a ConcurrentModificationException.
            for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
                InvoiceLine invLine = (InvoiceLine) it.next();
                // Do a check whether price is equal to -999.0, which means there is no price for this line.
                if (invLine.getPrice() == -999.0) {
                    // Stops at the first unpriced line; later lines are neither checked nor
                    // deleted.
                    showInvoiceLineMessage(invoiceHeader, calledFromBatchDialog, invLine);
                    return false;
                }
                //if order is full filled delete the line
                if (cig.getSettingOrModule().isDeleteZeroLines() && !cig.getSettingOrModule().hasModule("HTSSTOCKTRANSACTIONS")) {
                    if (invLine.getAdjustmentReason() != null && invLine.getAdjustmentAmount() == 0) {
                        pdInvoiceLine.remove(invLine.getID());
                        it.remove();

                    } else if (invLine.getAdjustmentReason() == null && invLine.getAmount() == 0) {
                        pdInvoiceLine.remove(invLine.getID());
                        it.remove();
                    }
                }
                // found becomes true at the first line whose relevant amount is non-zero and stays
                // true; a deleted line has amount 0, so it never sets found.
                if (!found && !cig.getSettingOrModule().hasModule("HTSSTOCKTRANSACTIONS")) {
                    if (invLine.getAdjustmentReason() != null) {
                        found = invLine.getAdjustmentAmount() != 0;
                    } else {
                        found = invLine.getAmount() != 0;
                    }
                }
                // With zero-amount finalization on, any line at all counts as found. An invoice
                // with no lines still fails the check below.
                if (!found && cig.getSettingOrModule().isbFinalizeZeroAmount() && !cig.getSettingOrModule().hasModule("HTSSTOCKTRANSACTIONS")) {
                    found = true;                            
                }
            }

            // For example, two lines with amount 0 and the zero-amount setting off leave found
            // false, so the invoice is logged as empty and rejected. With HTSSTOCKTRANSACTIONS
            // this check is skipped.
            if (!found && !cig.getSettingOrModule().hasModule("HTSSTOCKTRANSACTIONS")) {                
                cig.parentInvoiceGenerator.writeErrorLOG(res.getString("Customer1") + " " +  invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Invoice_has_no"));
                
                return false;
            }

            if (cig.getSettingOrModule().isUseTurnoverGroup()) {
                ArrayList taxAuthoritiesUS = null;

                // Under the US tax definition, US details and tax authorities are loaded once and
                // passed to every line's turnover-group update.
                if (TAX_US.equals(taxDefinition)) {
                	pdInvoiceHeader.loadUSInfo(invoiceHeader);
                    taxAuthoritiesUS = pdInvoiceHeader.getTaxAuthorities(invoiceHeader);
                }
					
                try {
                    for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
                        InvoiceLine invLine = (InvoiceLine) it.next();
                        
                        // Tax groups for the customer's country are loaded for each line and
                        // passed in together with the customer and the currency.
                        pdInvoiceLine.updateTurnoverGroupForInvoiceLine(invLine,pdTaxGroup.loadTaxGroupsForCountry(invoiceHeader.getCustomer().getCountry().getID()),
                        												 TAX_US.equals(taxDefinition), null, invoiceHeader.getCustomer(),invoiceHeader.getCurrency(),true,true,true, 
                        												 taxAuthoritiesUS);
                    }
                } catch (ServerArchipelException sae) {
                    // The first failing line ends the loop; its message is written to the process
                    // log and the caller then throws.
                    customerInvoiceGenerator.write_processLOG(res.getString("Customer1") + " "+ invoiceHeader.getCustomer().getNumber() + ":" + " "+ sae.getMessage()); 
                    return false;
                }
            }
            return true;
        }

        /**
         * Writes an error log line naming the unpriced line, worded by line type. Types not listed
         * write nothing, and types 26 and 27 are reported only in batch mode, with their finishing
         * method.
         */
        private void showInvoiceLineMessage(InvoiceHeader invoiceHeader, boolean calledFromBatchDialog, InvoiceLine invLine) {
            long invoiceLineTyoeID = invLine.getInvoiceLineType().getID();
            // 2 = Product
            // 5 = Product-Manual
            // 1 = TS
            if (invoiceLineTyoeID == 2 || invoiceLineTyoeID == 5 || invoiceLineTyoeID == 1) {
                cig.parentInvoiceGenerator.writeErrorLOG(res.getString("Customer1") + " " +  invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Product") + " " + invLine.getCode() + " " + res.getString("has_no_price"));
            }
            // 4 = Additioneel
            // 3 = Weging
            else if (invoiceLineTyoeID == 4 || invoiceLineTyoeID == 3) {
                cig.parentInvoiceGenerator.writeErrorLOG(res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Weighing_category") + " " + invLine.getCode() + " " + res.getString("has_no_price"));
            }
            if (calledFromBatchDialog == true) {
                if (invoiceLineTyoeID == 26 || invoiceLineTyoeID == 27) {
                    // Lines of types 26 and 27 are cast to InvoiceLineProduct to read the
                    // finishing method code.
                    cig.parentInvoiceGenerator.writeErrorLOG(res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Product") + " " + invLine.getCode() + " " + res.getString("Finishing_Method") + " " + ((InvoiceLineProduct) invLine).getFinishingMethod().getCode() + " " + res.getString("has_no_price"));
                }
            }
        }

        /**
         * Sums invoice-line amounts into a map keyed turnoverGroupID||businessUnitID with Double
         * values. It then adds the credit-squeeze and rounding amounts under the session's
         * business unit.
         */
        protected HashMap createHashMapTurnoverGroups(InvoiceHeader invoiceHeader) throws ServerArchipelException {
            boolean creditSqueezeToAR = cig.getSettingOrModule().isCreditSqueezeToAR();
            // Looked up before the null-lines check, so it runs even for an invoice without lines.
            TurnoverGroup tgCreditSqueeze = (TurnoverGroup)pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
            HashMap htable = new HashMap();
            if (invoiceHeader.getInvoiceLines() == null) {
                return htable;
            }
            for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
                InvoiceLine invoiceLine = (InvoiceLine) it.next();
                // Skips lines that are not extended or have no turnover group; type 15 lines with
                // no group and amount 0 are also skipped.
                if ((invoiceLine.getInvoiceLineType().getID() == 15 && invoiceLine.getTurnoverGroup() == null && invoiceLine.getAmount() == 0) || ( !invoiceLine.isExtend() || invoiceLine.getTurnoverGroup() == null)) {
                    continue;
                }

                updateTGAmounts(htable, invoiceLine.getAmountPerCustomerTurnoverGroupAndBU(),invoiceLine.getAllInvoiceLineActivities(), invoiceLine.getTurnoverGroup().getID());
            }

            //if credit squeeze not assigned to a turnover group, an error must be shown
            if (creditSqueezeToAR && tgCreditSqueeze == null) {
                throw new InvoiceGenerationException(res.getString("Turnover_Group_for"));
            } else {
                if (tgCreditSqueeze != null && creditSqueezeToAR) {
                    if (invoiceHeader.getCreditLimitAmount() != 0) {
                        // For example, an existing 7||2 value of 50 with credit-limit amount 10,
                        // squeeze group 7 and session business unit 2 becomes 60.
                        Double amount = (Double)htable.get(tgCreditSqueeze.getID() + "||" + session.getCurrentBusinessUnit().getID());
                        if (amount == null) {
                            amount = invoiceHeader.getCreditLimitAmount();
                        } else {
                            amount = amount + invoiceHeader.getCreditLimitAmount();
                        }
                        htable.put(tgCreditSqueeze.getID() + "||" + session.getCurrentBusinessUnit().getID(), amount);
                    }
                }
            }

            //at the final amount add the amount per turnover group for round 
            if (tgRoundInvoiceAmnt != null && (cig.getSettingOrModule().getRoundTotalAmntInvoice() > 0) && invoiceHeader.getRoundingAmount() != 0) {
                Double amount = (Double)htable.get(tgRoundInvoiceAmnt.getID() + "||" + session.getCurrentBusinessUnit().getID());
                if (amount == null) {
                    amount = invoiceHeader.getRoundingAmount();
                } else {
                    amount = amount + invoiceHeader.getRoundingAmount();
                }
                
                htable.put(tgRoundInvoiceAmnt.getID() + "||" + session.getCurrentBusinessUnit().getID(), amount);
            }
            return htable;
        }
        
        /**
         * Adds the invoice's lines, credit-squeeze and rounding amounts into a map supplied by the
         * caller. The squeeze group comes from the invoice entities rather than the plant, and the
         * rounding group from tgRoundInvoiceAmnt.
         */
        public void updateHashMapTurnoverGroups(HashMap htable, InvoiceHeader invoiceHeader) {

            for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
                InvoiceLine invoiceLine = (InvoiceLine) it.next();
                // Only the type 15 rule and the extend flag decide skipping here; the line's
                // turnover group is then read for every kept line.
                if ((invoiceLine.getInvoiceLineType().getID() == 15 && invoiceLine.getTurnoverGroup() == null && invoiceLine.getAmount() == 0) || !invoiceLine.isExtend()) {
                    continue;
                }
                updateTGAmounts(htable, invoiceLine.getAmountPerCustomerTurnoverGroupAndBU(),invoiceLine.getAllInvoiceLineActivities(), invoiceLine.getTurnoverGroup().getID());
            }

            boolean creditSqueezeToAR = cig.getSettingOrModule().isCreditSqueezeToAR();
            TurnoverGroup tgCreditSqueeze = cig.getInvoiceEntities().getTgCreditSqueeze();
            int roundTotalAmntInvoice = cig.getSettingOrModule().getRoundTotalAmntInvoice();
            if (creditSqueezeToAR && invoiceHeader.getCreditLimitAmount() != 0) {
                Double amount = (Double)htable.get(tgCreditSqueeze.getID() + "||" + session.getCurrentBusinessUnit().getID());
                if (amount == null) {
                    amount = invoiceHeader.getCreditLimitAmount();
                } else {
                    amount = amount + invoiceHeader.getCreditLimitAmount();
                }
                htable.put(tgCreditSqueeze.getID() + "||" + session.getCurrentBusinessUnit().getID(), amount);
            }

            // Reads tgRoundInvoiceAmnt whenever the round-total setting is positive and the
            // rounding amount is non-zero.
            if (roundTotalAmntInvoice > 0 && invoiceHeader.getRoundingAmount() != 0) {
                Double amount = (Double)htable.get(tgRoundInvoiceAmnt.getID() + "||" + session.getCurrentBusinessUnit().getID());
                if (amount == null) {
                    amount = invoiceHeader.getRoundingAmount();
                } else {
                    amount = amount + invoiceHeader.getRoundingAmount();
                }
                htable.put(tgRoundInvoiceAmnt.getID() + "||" + session.getCurrentBusinessUnit().getID(), amount);
            }
        }

        /**
         * adds the amounts per turnover group and business unit in this invoice
         * @param tgLineAmounts
         */
        protected void updateTGAmounts(HashMap tgTotalAmounts, HashMap tgLineAmounts, ArrayList invoiceLineActivities, long turnoverGroupID) {
            // A line without its own amount map adds nothing, even if it has activities.
            if (tgLineAmounts == null) {
                return;
            }
            Iterator it = tgLineAmounts.keySet().iterator();
            // Serves only as the fallback business unit; it is overwritten for each activity.
            long buID = session.getCurrentBusinessUnit().getID();
            // When activities exist, each activity's amount is added under turnoverGroupID and its
            // processing business unit, and the line's own map is ignored. For example, with group
            // 9 and session business unit 2, activities of 30 on unit 4 and 20 on unit 0 add 30 to
            // 9||4 and 20 to 9||2.
            if (invoiceLineActivities != null && invoiceLineActivities.size() > 0) {
                for (Iterator itILA = invoiceLineActivities.iterator(); itILA.hasNext();) {
                    InvoiceLineActivity ilA = (InvoiceLineActivity)itILA.next();
                    buID = ilA.getProcessingBusinessUnit().getID();
                    // Unit -1 or 0 is logged with line details and then replaced by the session's
                    // business unit.
                    if (buID == -1 || buID == 0) {
                         ExceptionHandlerServer.addToLogOnly("ILA with no bu attached !!!!" + ilA.getInvoiceLine() + ",linetype:" + ilA.getInvoiceLine().getInvoiceLineType());
                         if (ilA.getInvoiceLine() instanceof InvoiceLineProduct) {
                             ExceptionHandlerServer.addToLogOnly("ILA with no bu attached is a product invoiceline!!!! ProductCode " + ((InvoiceLineProduct)ilA.getInvoiceLine()).getProduct().getCode() +
                                                         ", SizeCode " + ((InvoiceLineProduct)ilA.getInvoiceLine()).getSizeDefinition().getCode() + " ,FinishingMethod " + ((InvoiceLineProduct)ilA.getInvoiceLine()).getFinishingMethod().getCode());
                         } else {
                             ExceptionHandlerServer.addToLogOnly("ILA with no bu attached is not a product invoiceline!!!! InvoicelineNumber " + ilA.getInvoiceLine().getLineNumber());
                         }
                        buID = session.getCurrentBusinessUnit().getID();
                    }

                    if (tgTotalAmounts.get(turnoverGroupID + "||" + buID) != null) {
                        tgTotalAmounts.put(turnoverGroupID + "||" + buID,ilA.getAmount() + (Double)tgTotalAmounts.get(turnoverGroupID + "||" + buID));
                    } else {
                        tgTotalAmounts.put(turnoverGroupID + "||" + buID, ilA.getAmount());
                    }

                }
            } else {
                // Without activities, each key of the line's map is merged into the totals,
                // summing values on equal keys.
                while (it.hasNext()) {
                    String key = (String)it.next();
                    Double amount = (Double)tgLineAmounts.get(key);
                    Double totalAmount = (Double)tgTotalAmounts.get(key);
                    if (totalAmount == null) {
                        totalAmount = amount;
                    } else {
                        totalAmount = totalAmount + amount;
                    }
                    tgTotalAmounts.put(key, totalAmount);
                }
            }
        }

        /**
         * With FILLARTRANSACTIONDATE above 0, the end date is used first, then the next period
         * start date, then the invoice date. With the setting at 0 or below, the invoice date is
         * always used.
         */
        public final Date computeArTransactionDate(InvoiceHeader invoiceHeader) throws ServerArchipelException {
            java.sql.Date arTransactionDate = invoiceHeader.getInvoiceDate();
            if(cig.getSettingOrModule().getIntSystemSetting("FILLARTRANSACTIONDATE") > 0){
					
                if(invoiceHeader.getEndDate() == null){
                    if(invoiceHeader.getNextPeriodStartDate() == null){
                        arTransactionDate = invoiceHeader.getInvoiceDate();
                    }else{
                        arTransactionDate = invoiceHeader.getNextPeriodStartDate();
                    }
                }else{
                    arTransactionDate = invoiceHeader.getEndDate();
                }
            }
            return arTransactionDate;
        }
        
        
        
        /**
		 * Method used to fill AcceptGiro reference fields.
		 * 
		 * @param ih
		 * @param cig - invoice generator the case may be for event to be written to an invoice logger
		 */
		public void fillAcceptGiroFields(InvoiceHeader ih, AbstractCustomerInvoiceGenerator cig) throws ServerArchipelException {
	        // Loads the session plant and its country so that the country's default currency is
	        // populated before it is passed on.
	        pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
	        Country plantCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
	        pdCountry.loadInfo(plantCountry);
	        Currency plantCurrency = plantCountry.getDefaultCurrency();
	        AcceptGiroReferenceProcedures acceptGiroReferenceProcedures = Main.getBean(AcceptGiroReferenceProcedures.class);
			try {
				// The reference procedure receives the accept giro format, the processing log and
				// the plant currency. An IOException is only printed and does not reach finalize.
				acceptGiroReferenceProcedures.fillAcceptGiroFields(res,ih,cig.getSettingOrModule().getAcceptGiroFormat(), cig.getParentInvoiceGenerator().invoiceLog.getLogProcessing(), plantCurrency);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

}
