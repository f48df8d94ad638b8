package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLineCurrency;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class AbstractInvoiceGenerator_OldMechanism implements MethodObject
{
	
	protected IPDPlant pdPlant;
	protected Language plantLanguage;
	protected Currency plantCurrency;
	
	protected IPDInvoiceLineType pdInvoiceLineType;
	protected IPDRouteStop pdRouteStop;
	protected IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
	protected IPDInvoiceLineVariousCurrency pdInvoiceLineVariousCurrency;
	protected IPDInvoiceLineCurrency pdInvoiceLineCurrency;
	protected IPDCurrencyExchangeRate pdCurrencyExchangeRate;
	

	/**
	 * Fills the placeholders of a payment terms text from the invoice header. The order of the
	 * steps matters: every bracketed token is replaced first, all remaining "]" are then stripped,
	 * and only after that is "[INVOICENR" matched without its closing bracket.
	 */
	public String changePaymentTermsDescValues(String ptDesc, InvoiceHeader ih) {
		int noOfDays;
		String tempText;
		
		ptDesc = ptDesc.replace("[CUSTOMERNR]", String.valueOf(ih.getCustomer().getNumber()));
		ptDesc = ptDesc.replace("[DEBTORNR]", String.valueOf(ih.getDebtor().getNumber()));
		ptDesc = ptDesc.replace("[INVOICEDATE]", String.valueOf(ih.getInvoiceDate()));
		noOfDays = 0;
		// Only the first "+" and the first "]" after it are read. For example "[INVOICEDATE+30]"
		// becomes the invoice date plus 30 days, followed by "(<invoice date> + 30)". A
		// non-numeric offset makes parseInt throw.
		if (ptDesc.contains("INVOICEDATE+")) {
			tempText = ptDesc.substring(ptDesc.indexOf("+")+1);
			tempText = tempText.substring(0,tempText.indexOf("]"));
			noOfDays=Integer.parseInt(tempText);
			ptDesc = ptDesc.replace("[INVOICEDATE+"+tempText+"]", String.valueOf(ABSUtil.getDatePlusDays(ih.getInvoiceDate(),noOfDays)+" ("+ih.getInvoiceDate()+" + "+tempText+")"));
			
		}
		ptDesc = ptDesc.replace("[DUEDATE]", String.valueOf(ih.getPaymentTermsDueDate()));
		// Any "]" still left is removed here, which is why the invoice number token below is
		// matched as "[INVOICENR" alone.
		ptDesc = ptDesc.replace("]", "");
		// A number of zero or less means the invoice has no number yet, so the text shows
		// "[INV-NO]".
		if (ih.getInvoiceNumber()>0) {
			ptDesc = ptDesc.replace("[INVOICENR", String.valueOf("[" + ih.getInvoiceNumber() + "]"));
		} else {
			ptDesc = ptDesc.replace("[INVOICENR", String.valueOf("[INV-NO]"));
		}
		// Every literal "null" is replaced, including those produced by String.valueOf on a
		// missing customer, debtor or date.
		ptDesc = ptDesc.replace("null", "-");
		return ptDesc;
	}

	protected ABSResourceBundle res;
	
	protected Session session = AppServer.getCurrentSession();
	
	protected IPDARTransactionType pdARTransactionType;
	
	protected IPDCountry pdCountry;
	
	
	protected Date computeArTransactionDate(InvoiceHeader invoiceHeader)
	{
		return computeArTransactionDate(invoiceHeader, fillARTransactionDateSysSetting);
	}

	protected boolean isFirstOfWeekBilledLinenOnDate (java.sql.Date invoiceDate, Customer cu) throws ServerArchipelException {				
		return isFirstOfWeekTypeOnDate (invoiceDate, cu.getLinenDeliveryDays(),'B', cu.getID());
	}

	protected boolean isFirstOfWeekBilledGarmentOnDate (java.sql.Date invoiceDate, Customer cu) throws ServerArchipelException {
		return isFirstOfWeekTypeOnDate (invoiceDate, cu.getGarmentDeliveryDays(),'B', cu.getID());
	}

	/**
	 * Returns true only if the invoice weekday is a delivery day of the given type and no earlier
	 * day of the same type in that week already has a route stop for the customer. An empty or
	 * null list gives false.
	 */
	protected boolean isFirstOfWeekTypeOnDate (java.sql.Date invoiceDate, ArrayList dd, char chDeliveryType, long customerID) throws ServerArchipelException {
		int dayNumber;
		boolean isThisType = false;
		boolean isFirst = true;
		Date date;
		if (dd == null || dd.size() == 0) return false;					

		dayNumber = ABSUtil.getABSDayOfWeek(invoiceDate);
		for (Iterator it = dd.iterator();it.hasNext();) {
			DeliveryDay deliveryDay = (DeliveryDay) it.next();
			// If several entries share this day number, the last one decides the type.
			if ( deliveryDay.getDayNumber() == dayNumber ) {
				isThisType = deliveryDay.getDeliveryType() == chDeliveryType;
			}
			if ( deliveryDay.getDayNumber() < dayNumber && deliveryDay.getDeliveryType() == chDeliveryType ) {
				 // Steps back to the date of the earlier weekday in the same week. For example,
				 // invoice day 4 and delivery day 2 give the invoice date minus 2 days.
				 date = ABSUtil.getDatePlusDays(invoiceDate, -(dayNumber - deliveryDay.getDayNumber()));
				 if ( pdRouteStop.checkIfExistsRouteStop(-1, date, -1, customerID, deliveryDay.getDayNumber()) ) isFirst = false;
			}
		}
		
		return isThisType && isFirst;
	}
		
	
	protected ARTransactionType invARTransactionType;
	
	protected int fillARTransactionDateSysSetting;
	
	protected InvoiceLineType[] invoiceLineTypes;
	protected TurnoverGroup[] turnoverGroups;//1 based array!!
	protected int[] taxTypes;
	protected TurnoverGroup tgCreditSqueeze;//turnovergroup for credit squeeze
	protected TurnoverGroup tgRoundInvoiceAmnt;//turnovergroup for round amnt on invoice
	protected boolean useTurnoverGroup;
	protected boolean creditSqueezeToAR = false; //bij true, wordt credit squeeze geboekt naar een aparte TurnoverGroup
	protected int roundTotalAmntInvoice = 0; 
	protected boolean hasUnderUse;
	protected int underUseMethod;
	protected int exchangeRateDetermination; //0 = current, otherwise from table (at the exchange rate date)
	protected int exchangeRateDateDetermination; //0 = invoice date, otherwise the day before

	protected IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	
	/**
	 * True only for these six frequency numbers.
	 */
	public boolean isMonthlyPrice1 (long invoiceFrequencyNumber)  {
		return (invoiceFrequencyNumber == 111L || invoiceFrequencyNumber == 121L || invoiceFrequencyNumber == 131L || invoiceFrequencyNumber == 141L || invoiceFrequencyNumber == 161L || invoiceFrequencyNumber == 171L);
	}
	
	public int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException {
		return pdPurchaseOrderHeader.getPurchaseOrder(il);
	}
	
	/**
	 * The group is taken from the matching list entry, not from the passed cost center. A null
	 * cost center or no match by ID gives false.
	 */
	public boolean costCenterBelongsToGroup (ArrayList<CostCenter> costCenters, CostCenter costCenter, long costCenterGroupID) {
		if (costCenter != null) {
			for (CostCenter cc : costCenters) {
				if (costCenter.getID() == cc.getID()) {
					return cc.getCostCenterGroup().getID() == costCenterGroupID;
				}
			}	
		}
		return false;
	}
	

	//creation or update values in invoice_header for a certain currency 
	protected void createOrUpdateInvoiceHeaderCurrency (InvoiceHeader ih, boolean create, Currency currency, int invoiceCurrencyType, boolean sameCurrency, Date exchangeRateDate, double exchangeRate, InvoiceHeaderCurrency ihc) throws ServerArchipelException {
		// For the header currency, the rate date follows the invoice date, or the day before when
		// exchangeRateDateDetermination is nonzero. Other currencies use the date that was passed
		// in.
		ihc.setExchangeRateDate((sameCurrency ? (exchangeRateDateDetermination == 0 ? ih.getInvoiceDate() : ABSUtil.getDatePlusDays(ih.getInvoiceDate(), -1)) : exchangeRateDate));
		ihc.setExchangeRate(exchangeRate);
		// Types 1 and 2 in a foreign currency get EU rounding. Type 0, and type 2 in the header
		// currency, copy the header's rounding amount.
		if (invoiceCurrencyType != 1 && (invoiceCurrencyType != 2 || sameCurrency)) {
			ihc.setRoundingAmount(ih.getRoundingAmount());
		} else {
			ihc.roundEUAmounts(ih.getRealCollectionType());
		}		

		if (create) {	
			pdInvoiceHeaderCurrency.create(ihc);
		} else {
			pdInvoiceHeaderCurrency.store(ihc);
		}
	}
		
	//creation  or update values in invoice_line for a certain currency
	protected InvoiceLineVariousCurrency createOrUpdateInvoiceLineVariousCurrency (InvoiceLineVarious invLine, boolean create, Currency currency, int invoiceCurrencyType, boolean sameCurrency) throws ServerArchipelException {
		InvoiceLineVariousCurrency ilvc;
		double exchangeRate = currency.getExchangeRate();
			
		ilvc = new InvoiceLineVariousCurrency(invLine.getID());
		ilvc.setCurrency(currency);
		ilvc.setInvoiceCurrencyType(invoiceCurrencyType);
		
		// Type 18 lines are always created, even in update mode.
		if (create == false) {
			if (invLine.getInvoiceLineType().getID() == 18L)
				create = true;
		}
		if (invLine.getInvoiceLineType().getID() == 16L) {
			// A price of -999 leaves the converted price unset.
			if (invLine.getPrice() != -999)
				ilvc.setPrice(invLine.getPrice()*(sameCurrency ? 1 : exchangeRate));
		}
		ilvc.setOverAmount(invLine.getOverAmount()*(sameCurrency ? 1 : exchangeRate));
		ilvc.setVatAmount(invLine.getAmount()*(sameCurrency ? 1 : exchangeRate));

		if (sameCurrency == false) {
			// round 
			ilvc.setOverAmount(ABSUtil.round(ilvc.getOverAmount(), currency.getInvoiceAmountDecimals()));
			ilvc.setVatAmount(ABSUtil.round(ilvc.getVatAmount(), currency.getInvoiceAmountDecimals()));
			if (invLine.getInvoiceLineType().getID() == 16L) {
				if (invLine.getPrice() != -999) {
					ilvc.setPrice(ABSUtil.round(ilvc.getPrice(), currency.getDecimals()));
					// The VAT amount is recomputed from the rounded converted price so that it
					// equals price times quantity. For example, 2.50 at rate 1.2 gives 3.00, and
					// 3.00 times 10 gives 30.00.
					if (invLine.getBilledQty() != 0.0 && invLine.getPrice() != 0.0) {
						ilvc.setVatAmount(ABSUtil.round(ilvc.getPrice()*invLine.getBilledQty(), currency.getInvoiceAmountDecimals()));
					}
				}
			}
		}
		
		if (create) pdInvoiceLineVariousCurrency.create(ilvc);	
		return ilvc;
	}

	protected InvoiceLineCurrency createOrUpdateInvoiceLineCurrency (InvoiceLine invLine, boolean create, Currency currency, int invoiceCurrencyType, boolean sameCurrency) throws ServerArchipelException {
		InvoiceLineCurrency ilc;
		double exchangeRate = currency.getExchangeRate();
		
		ilc = new InvoiceLineCurrency(invLine.getID());
		ilc.setCurrency(currency);
		ilc.setInvoiceCurrencyType(invoiceCurrencyType);
		
		// Type 17 lines are always created, even in update mode.
		if (create == false) {
			if (invLine.getInvoiceLineType().getID() == 17L)
				create = true;
		}
		ilc.setRepairPricePerMinute(invLine.getRepairPricePerMinute()*(sameCurrency ? 1 : exchangeRate));
		if (sameCurrency) {
			if (invLine.getPrice() != -999)
				ilc.setPrice(invLine.getPrice());
			ilc.setAmount(invLine.getAmount());
		} else {
			if (invLine.getPrice() != -999)
				ilc.setPrice(ABSUtil.round(invLine.getPrice()*exchangeRate, currency.getDecimals()));
			int priceFactor = 1;
			if (invLine instanceof InvoiceLineProduct) {
				priceFactor = ((InvoiceLineProduct) invLine).getPriceFactor();
			}
			// The amount is rebuilt from the rounded converted price, the price factor and the
			// discount. For example, price 3.00, factor 1, quantity 10 and 10% discount give
			// 27.00. With a zero quantity or price, the stored amount is converted instead.
			if (invLine.getBilledQty() != 0.0 && invLine.getPrice() != 0.0) {
				ilc.setAmount(ABSUtil.round(ilc.getPrice()/priceFactor*invLine.getBilledQty()*((100.0-invLine.getDiscountPercentage())/100.0), currency.getInvoiceAmountDecimals()));
			} else {
				ilc.setAmount(ABSUtil.round(invLine.getAmount()*exchangeRate, currency.getInvoiceAmountDecimals()));
			}
		}
		
		if (create) pdInvoiceLineCurrency.create(ilc);	
		return ilc;
	}
	
	//creates or updates values in invoice header currency and invoice line currency for the header, customer invoice and plant currency (invoice has collection invoiceLines inside)
	protected void createOrUpdateInvoiceHeaderCurrencyWithLines (InvoiceHeader invoiceHeader, boolean create) throws ServerArchipelException {
		ArrayList<Currency> currencies = new ArrayList<Currency>();
		currencies.add(invoiceHeader.getCurrency());
		currencies.add(invoiceHeader.getCustomer().getInvoiceCurrency());
		currencies.add(invoiceHeader.getCustomer().getPlantCurrency());
		InvoiceHeaderCurrency ihc;
		InvoiceLineCurrency ilc;
		InvoiceLineVariousCurrency ilvc;
		// This date is shared by all three passes. A table lookup below can overwrite it, and the
		// following currencies then start from the overwritten date.
		Date exchangeRateDate = (exchangeRateDateDetermination == 0 ? invoiceHeader.getInvoiceDate() : ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -1));
		for (int i = 0; i <= 2;i++) {
			Currency currency = (Currency) currencies.get(i);
			if (currency != null) {
				double exchangeRate = 1.0;
				double amount = 0.0;
				double amountWithoutTax = 0.0;
				double amountUnderuse = 0;
				// When the currency equals the header currency, the rate stays 1.0 and header
				// totals are copied unchanged.
				boolean sameCurrency = currency.equals(invoiceHeader.getCurrency());
				ihc = new InvoiceHeaderCurrency(invoiceHeader.getID());
				ihc.setCurrency(currency);
				ihc.setInvoiceCurrencyType(i);
				if (sameCurrency == false) {
					if (create) {
						if (exchangeRateDetermination == 0) {
							exchangeRate = currency.getExchangeRate();
						} else {
							// element 0 is the exchange rate, element 1 its date
							ArrayList exchangeRateValues = (pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(invoiceHeader.getCurrency().getID(), currency.getID(), exchangeRateDate));
							if (!exchangeRateValues.isEmpty()) {
								exchangeRate = ((Double) exchangeRateValues.get(0));
								// The rate is written onto the currency object because the line
								// methods read it from currency.getExchangeRate(). It must be set
								// before the line loop runs.
								currency.setExchangeRate(exchangeRate); 
								exchangeRateDate = (Date) exchangeRateValues.get(1);	
							}
						}
					} else {
						// On update, the rate stored earlier is reused so that existing lines are
						// not converted at a new rate.
						pdInvoiceHeaderCurrency.load(ihc);
						exchangeRate = ihc.getExchangeRate();
						currency.setExchangeRate(exchangeRate);
					}
				}
					

				// every line
				for (Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator(); itInvLines.hasNext();) {
					InvoiceLine invLine = (InvoiceLine) itInvLines.next();
					// Types 16 and 18 are handled as InvoiceLineVarious; the cast assumes every
					// line of these types is one.
					if (invLine.getInvoiceLineType().getID() == 18L || invLine.getInvoiceLineType().getID() == 16L) {
						ilvc = createOrUpdateInvoiceLineVariousCurrency((InvoiceLineVarious) invLine,create, currency, i, sameCurrency);
						if (invLine.isExtend()) {
							amount = amount + ilvc.getVatAmount();
							if (invLine.getInvoiceLineType().getID() == 16L) {
								amountWithoutTax = amountWithoutTax + ilvc.getVatAmount();
							}
						}
					} else {
						ilc = createOrUpdateInvoiceLineCurrency(invLine,create, currency, i, sameCurrency);
						if (invLine.isExtend()) {
							amount = amount + ilc.getAmount();
						}
						// Type 9 lines count toward the total excluding VAT only when they are
						// extended. All other types always count.
						if (invLine.getInvoiceLineType().getID() != 9L || invLine.isExtend()) {
							amountWithoutTax = amountWithoutTax + ilc.getAmount();
						}
						
						if (hasUnderUse) if (underUseMethod == 2) if (invLine.getInvoiceLineType().getID() == 1L) if (invLine.getInvoiceLineSubType() == 6L) amountUnderuse += ilc.getAmount();
					}
				}
				
				// A header whose parent ID is its own ID is a parent invoice. Its total excluding
				// VAT comes from the header, converted at this pass's rate.
				if (invoiceHeader.getParentInvoiceHeaderID() == invoiceHeader.getID()) {//parent invoice: the total excl. vat is taken from the header total
					amountWithoutTax = invoiceHeader.getTotalAmountExclVAT() * exchangeRate;
					amount = amount + amountWithoutTax;
				}
				amountWithoutTax = ABSUtil.round(amountWithoutTax, currency.getInvoiceAmountDecimals());
				amount = ABSUtil.round(amount, currency.getInvoiceAmountDecimals());
				amountUnderuse = ABSUtil.round(amountUnderuse, currency.getInvoiceAmountDecimals());
				ihc.setPreBillAmount(sameCurrency ? invoiceHeader.getPreBilledAmount() : amount);
				ihc.setPayThisAmount(sameCurrency ? invoiceHeader.getPayThisAmount() : amount);
				ihc.setTotalAmountExclVAT(sameCurrency ? invoiceHeader.getTotalAmountExclVAT() : amountWithoutTax);
				ihc.setUnderUseAmount(sameCurrency ? invoiceHeader.getUnderUseAmount() : amountUnderuse);
				createOrUpdateInvoiceHeaderCurrency (invoiceHeader, create, currency, i, currency.equals(invoiceHeader.getCurrency()), exchangeRateDate, exchangeRate, ihc);
			}
		}
	}
	
	protected void initLogMissingPricesInvoiceJob(ScheduledProcessLogFile logMissingPrices) throws IOException{
		addToLog(logMissingPrices, res.getString("Line_")+";"+res.getString("Type")+";"+res.getString("Bill_to_customer")+";"+res.getString("Del_to_customer")+";"+res.getString("Product")+";"+res.getString("Size")+";"+res.getString("Finishing_Method"), 3);
	}
	
	protected void initLogMissingPrices(ScheduledProcessLogFile logMissingPrices) throws IOException {
		addToLog(logMissingPrices, res.getString("Customer_")+";"+res.getString("invoicelinetype_")+";"+res.getString("invoiceline_")+";"+res.getString("code")+";"+res.getString("description")+";"+res.getString("quantity")+";"+res.getString("remark_"), 3);
	}
	
	protected void initLogNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes) throws IOException {
		addToLog(logNotProcessedNotes, res.getString("_Type_of_Note_")+";"+res.getString("Note_")+";"+res.getString("Customer_")+";"+res.getString("date")+";"+res.getString("status"), 3);
	}
	
	protected void initLogNotClosedBatches(ScheduledProcessLogFile logNotClosedBatches) throws IOException {
		addToLog(logNotClosedBatches, ABSUtil.rightPad(res.getString("BusinessUnit"), 16, (char)32)+ABSUtil.rightPad(res.getString("Year"), 6, (char)32)+ABSUtil.rightPad(res.getString("Week"), 5, (char)32)+ABSUtil.rightPad(res.getString("Batch"), 10, (char)32)+ABSUtil.rightPad(res.getString("Day"), 12, (char)32)+ABSUtil.rightPad(res.getString("Customer"), 30, (char)32)+ABSUtil.rightPad(res.getString("NumberOfNotes"), 10, (char)32), 3);
		addToLog(logNotClosedBatches, ABSUtil.rightPad("-", 90, (char)45));
	
	}

	protected void initLogNotInvoicedActivities(ScheduledProcessLogFile logNotInvoicedActivities) throws IOException {
		addToLog(logNotInvoicedActivities, res.getString("Customer_")+";"+res.getString("msgActivityCode")+";"+res.getString("msgInvoicedTill"), 3);
	
	}

	protected void initLogNotInvoicedCustomers(ScheduledProcessLogFile logNotInvoicedCustomers) throws IOException {
		addToLog(logNotInvoicedCustomers, "\r\n", 1);
		addToLog(logNotInvoicedCustomers, res.getString("logCustomer")+";"+res.getString("logName")+";"+res.getString("logLastInvoiceDate")+";"+res.getString("logReason"), 3);
	}

	/**
	 * Returns false, leaving later data uninitialised, when the plant invoice line types cannot be
	 * retrieved. Throws when a turnover group required by the settings is missing.
	 */
	protected boolean initializeGeneralData(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, boolean alsoAdditional) throws ServerArchipelException {
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
		plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
		Country plantCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
		pdCountry.loadInfo(plantCountry);
		plantCurrency = plantCountry.getDefaultCurrency();
		if (!retrievePlantInvoiceLineTypes(proxyPL)) {
			return false;
		}
		retrieveStatuses();
		if (alsoAdditional) {
			ArrayList invoiceLineTypes = pdInvoiceLineType.getCollection(null);
			// arrays indexed by invoice line type ID
			turnoverGroups = new TurnoverGroup[invoiceLineTypes.size() + 1];
			taxTypes = new int[invoiceLineTypes.size() + 1];
			for (int i = 0; i < turnoverGroups.length; i++) {
				turnoverGroups[i] = null;
				taxTypes[i] = 0;
			}
			if (invoiceLineTypes != null) {
				for (Iterator it = invoiceLineTypes.iterator(); it.hasNext();) {
					InvoiceLineType invoiceLineType = (InvoiceLineType) it.next();
					turnoverGroups[(int) invoiceLineType.getID()] = invoiceLineType.getTurnoverGroup();
					taxTypes[(int) invoiceLineType.getID()] = invoiceLineType.getTaxType();
				}
			}
			if (useTurnoverGroup && creditSqueezeToAR) {
				tgCreditSqueeze = (TurnoverGroup) pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
				if (tgCreditSqueeze == null) {
					throw new ServerArchipelException(res.getString("Turnover_Group_for"), res.getString("Turnover_Group_for"));
				}
			}
			if (useTurnoverGroup && roundTotalAmntInvoice > 0) {
				tgRoundInvoiceAmnt = session.getCurrentBusinessUnit().getPlant().getRoundAmntTurnoverGroup();
				if (tgRoundInvoiceAmnt == null) {
					throw new ServerArchipelException(res.getString("Turnover_Group_for_round"), res.getString("Turnover_Group_for_round"));
				}
			}
			// Needs pdARTransactionType set before this call, like the other pd fields used here.
			invARTransactionType = (ARTransactionType) pdARTransactionType.getARTransactionType("D", 1);
		}
		logSystemSettingsAndModules(proxyPL, logProcessing);
		logStatusIDs(proxyPL, logProcessing);
		return true;
	}

}
