package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {

	protected ABSResourceBundle res;
	protected Session session = AppServer.getCurrentSession();

	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDCustomerBillingComment pdCustomerBillingComment;
	protected IPDContactPerson pdContactPerson;

	protected IPDContractsPerCustomer pdContractsPerCustomer;
	protected IPDContractCustomer pdContractCustomer;
	protected IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	protected IPDProductListPerCustomer pdProductListPerCustomer;

	protected IPricesPDHelper pdPrices;

	protected Status statusInvoice;
	protected String taxDefinition;

	protected boolean useLegalNameBillTo = true;
	protected boolean useLegalNameDelTo = true;

		protected boolean hasUnderUse;
		protected boolean isCustomerBNL;
		protected boolean forCompanyLLG;
		protected boolean ssCogEnabled = false;
		protected boolean ssChargeWashChangesWeek = false;

	protected boolean hasModuleMasterAccountManagement;
	private boolean fillCluster = false;
	protected int clusterSelection;
	protected boolean hasModuleCUSTOMERAUDITREPORTS;

	protected boolean directInvoiceAllServices;

	private boolean hasExportInvoicesSMG;
	
	protected ProductListPerCustomer getDummyPLPC(ArrayList deliveryNotes, Customer customer, Date date, ArrayList wPriceLists, ArrayList wDiscountLists, ArrayList sPriceLists, boolean directInvoiceAllServices, ArrayList plpclistdummy) throws ServerArchipelException
	{
		if (deliveryNotes == null)
			return null;

		Iterator it = deliveryNotes.iterator();
		while (it.hasNext())
		{

			PackingNote packingNote = (PackingNote) it.next();
			if (packingNote.getAllPackingNoteLines() == null)
				continue;

			if (packingNote.getFreeOfChargeReason() != null)
				continue;

			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();

			while (itLines.hasNext())
			{
				PackingNoteLine pnLine = (PackingNoteLine) itLines.next();

				ProductListPerCustomer plpc = new ProductListPerCustomer();
				plpc.setCustomerID(customer.getID());
				// Billing method 4 is set only for the existence lookup and pricing below and is
				// reset to 0 at the end.
				plpc.setBillingMethod(4);
				plpc.setProduct(pnLine.getProduct());
				plpc.setSizeDefinition(pnLine.getSizeDefinition());
				plpc.setFinishingMethod(pnLine.getFinishingMethod());

				int isPLPC = 0;
				// With directInvoiceAllServices the lookup is called with two extra true flags;
				// the result 0, 1 or 2 tells whether a matching list entry exists.
				if (directInvoiceAllServices)
					isPLPC = pdProductListPerCustomer.existsProductListPerCustomer(plpc, true, true);
				else
					isPLPC = pdProductListPerCustomer.existsProductListPerCustomer(plpc);

				loadProductFromList(plpc.getProduct());
				loadSizeDefinitionFromList(plpc.getSizeDefinition());
				loadFinishingMethodFromList(plpc.getFinishingMethod());

				// Merchandise type 3 is priced from the service price lists as price 4; all other
				// types use wash price 1 and wash discount 1.
				if (plpc.getProduct().getTypeOfMerchandise() == 3)
				{
					// Skip the line when its invoice line type is not defined

					if (!isInvoiceLineTypeDefined(5))
					{
						// The ID is removed from the note's ID list as well as the line from the
						// note, so both stay in step for later processing of this note.
						packingNote.getPackingNoteLinesIds().remove(Long.valueOf(pnLine.getID()));
						itLines.remove();
						continue;
					} else
					{
						plpc.setCurrentPrice(4, pdPrices.findPrice(4, sPriceLists, plpc, date));
					}

				} else
				{

					// Skip the line when its invoice line type is not defined

					if (!isInvoiceLineTypeDefined(2))
					{
						packingNote.getPackingNoteLinesIds().remove(Long.valueOf(pnLine.getID()));
						itLines.remove();
						continue;
					} else
					{

						// A line whose list entry exists (1 or 2) is dropped when it is not to be
						// invoiced under type 2 or is invoiced under type 5, so it is not charged
						// twice; its ID stays in the note's ID list here, unlike the
						// undefined-type skips.
						if ((isPLPC == 2 || isPLPC == 1) && (!plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) || plpc.shouldInvoice(5, 0)))
						{
							itLines.remove();
							continue;
						}

						// With no list entry for an LLG company, the wash charge is not limited to
						// COG.
						if (isPLPC == 0 && forCompanyLLG)
						{
							plpc.setChargeWashesOnlyForCOG(0);
						}

						plpc.setCurrentPrice(1, pdPrices.findPrice(1, wPriceLists, plpc, date));
						plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, wDiscountLists, plpc, date));

					}
				}

				plpc.setBillingMethod(0);

				updateStrDescription(plpc.getProduct(), customer.getLanguage());
				updateStrDescription(plpc.getSizeDefinition(), customer.getLanguage());
				updateStrDescription(plpc.getFinishingMethod(), customer.getLanguage());
				boolean found = false;
				// A missing product group entry for this customer is not an error; the standard
				// product group is loaded below instead.
				try
				{

					ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
					pgpc.setCustomer(customer);
					pgpc.setProductGroup(plpc.getProduct().getProductGroup());
					pdProductGroupPerCustomer.loadInfo(pgpc, false);

					plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));

					// A customer-specific code replaces the product group code and adds its
					// description under type 'X'; this changes the shared product group object
					// held by the product.
					if (pgpc.getCustomCode() != null)
					{
						plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
						plpc.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));
						found = true;
					}

				} catch (NoDataFoundException nodataexp)
				{
				}

				if (!found)
				{
					getProductGroupFromList(plpc.getProduct().getProductGroup());
					updateStrDescription(plpc.getProduct().getProductGroup(), customer.getLanguage());
				}

				if (plpclistdummy != null)
				{
					Iterator itDummy = plpclistdummy.iterator();
					while (itDummy.hasNext())
					{
						ProductListPerCustomer plpcDumy = (ProductListPerCustomer) itDummy.next();
						if (plpcDumy.getProduct() != null && plpc.getProduct() != null && plpcDumy.getProduct().getID() == plpc.getProduct().getID() && plpcDumy.getSizeDefinition() != null && plpc.getSizeDefinition() != null && plpcDumy.getSizeDefinition().getID() == plpc.getSizeDefinition().getID() && plpcDumy.getFinishingMethod() != null && plpc.getFinishingMethod() != null && plpcDumy.getFinishingMethod().getID() == plpc.getFinishingMethod().getID())
						{
						}
					}
				}

				// Only the first billable line of the first note that has lines and no
				// free-of-charge reason is turned into a result; the rest are left unread, and
				// lines skipped before it are already removed from the note.
				return plpc;

			}

		}

		return null;
	}

	
	protected InvoiceHeader createInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency, RouteControl routeControl, RouteStop routeStop, Stop stop, BusinessUnit invoiceBU, int invoiceType, Date startDate, Date endDate, Date invoiceDate, Cluster cluster, String extraName1, String extraName2) throws ServerArchipelException
	{
		return createInvoiceHeader(customer, address, invoiceFrequency, routeControl, routeStop, stop, invoiceBU, invoiceType, startDate, endDate, invoiceDate, cluster, extraName1, extraName2, false);

	}

	protected InvoiceHeader createInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency, RouteControl routeControl, RouteStop routeStop, Stop stop, BusinessUnit invoiceBU, int invoiceType, Date startDate, Date endDate, Date invoiceDate, Cluster cluster, String extraName1, String extraName2, boolean generateRevenueInvoices) throws ServerArchipelException
	{
		CustomerBillingComment custBillingComment;

		if (hasModuleCUSTOMERAUDITREPORTS)
		{
			// Move the start date back to the previous garment delivery day of type 'B'
			ArrayList deliveryDaysG = customer.getGarmentDeliveryDays();
			int day = ABSUtil.getABSDayOfWeek(startDate);

			if (deliveryDaysG != null && deliveryDaysG.size() > 0)
			{
				Iterator it = deliveryDaysG.iterator();
				// -1 marks that no earlier 'B' delivery day has been seen yet; the day numbers are
				// compared as they come, so the list order decides which day counts as previous.
				byte previousday = -1;
				boolean startdateShouldBeChanged = false;

				while (it.hasNext())
				{
					DeliveryDay dd = (DeliveryDay) it.next();

					if (dd.getDeliveryType() != 'B')
						continue;

					if (dd.getDayNumber() == day)
					{
						startdateShouldBeChanged = true;

						if (previousday != -1)
						{
							// The matching 'B' day is today's day number; stepping back (day -
							// previousday) days lands on the closest earlier 'B' day in the list,
							// e.g. day 4 with previous 'B' day 2 moves the start back 2 days.
							startDate = ABSUtil.getDatePlusDays(startDate, -(day - previousday));
							startdateShouldBeChanged = false;
						}
						continue;
					}

					previousday = dd.getDayNumber();
				}

				if (startdateShouldBeChanged)
				{
					Date startDateForSetting = null;

					if (previousday == -1)
					{
						// this case the Invoice will be shown in the beginning of the whole week.
						startDateForSetting = ABSUtil.getDatePlusDays(startDate, -7);
					} else
					{
						// No earlier 'B' day came before today's in the list, so the last 'B' day
						// seen (later in the week) is taken from the week before: e.g. day 2 with
						// last 'B' day 5 moves back 7 - 5 + 2 = 4 days.
						startDateForSetting = ABSUtil.getDatePlusDays(startDate, -(7 - previousday + day));
					}

					// The shifted start is kept only when the customer's inactive date is not
					// before it; otherwise the start date set above stays.
					if (ABSUtil.compareSQLDates(customer.getDateInactive(), startDateForSetting) >= 0)
						startDate = startDateForSetting;
				}
			}

		}

		// Check that the customer has a valid invoice address.

		if (address == null)
			throw new ServerArchipelException(this.res.getString("Customer1") + " " + customer.getDebtor().getNumber() + " " + this.res.getString("has_no_invoice_address"));

		if (!useLegalNameBillTo)
			customer.getDebtor().setLegalName(customer.getDebtor().getName());
		if (!useLegalNameDelTo)
			customer.setLegalName(customer.getName());

		custBillingComment = this.pdCustomerBillingComment.loadInvoiceComment(customer.getID());
		ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceDate);
		ContractCustomer custContractMasterAcc = null;

		if (this.hasModuleMasterAccountManagement)
			custContractMasterAcc = pdContractCustomer.getActiveContractCustomer(customer.getID(), invoiceDate);

		InvoiceHeader invoiceHeader = new InvoiceHeader();
		// Revenue invoices get document type 4, all others type 1.
		invoiceHeader.setDocumentType(generateRevenueInvoices ? 4 : 1);
		// -999 marks an invoice number not yet given; the parent header ID below uses the same
		// marker.
		invoiceHeader.setInvoiceNumber(-999L);
		invoiceHeader.setInvoiceDate(invoiceDate);
		invoiceHeader.setInvoiceBusinessUnit(invoiceBU);
		invoiceHeader.setDebtor(customer.getDebtor());
		invoiceHeader.setCustomer(customer);

		invoiceHeader.setHouseNumber(address.getHouseNr());
		invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
		invoiceHeader.setAddress(address);

		invoiceHeader.setInvoiceFrequency(invoiceFrequency);

		// Frequency ID 0 without direct invoicing of all services leaves all period fields at
		// zero; IDs below 100 are week based and set the week-based year.
		if (invoiceFrequency.getID() == 0L && !directInvoiceAllServices)
		{
			invoiceHeader.setStartYear(0);
			invoiceHeader.setEndYear(0);
			invoiceHeader.setStartMonth(0);
			invoiceHeader.setEndMonth(0);
			invoiceHeader.setStartWeek(0);
			invoiceHeader.setEndWeek(0);
		} else if (customer.getInvoiceFrequency().getID() < 100L)
		{
			invoiceHeader.setStartMonth(0);
			invoiceHeader.setEndMonth(0);
			invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
			invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
			invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
			invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
		} else if (this.isCustomerBNL && customer.getInvoiceFrequency().getID() >= 110L && customer.getInvoiceFrequency().getID() <= 170L && customer.getInvoiceFrequency().getID() != 115L && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2))
		{
			invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
			invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
			invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
			invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
			invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
			invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
		} else
		{
			invoiceHeader.setStartWeek(0);
			invoiceHeader.setEndWeek(0);
			invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
			invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
			invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
			invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
		}

		invoiceHeader.setRouteControl(routeControl);
		invoiceHeader.setRouteStop(routeStop);

		invoiceHeader.setStop(stop);

		// When invoices are sent to the debtor (1), the debtor's contact person is used, otherwise
		// the customer's own.
		invoiceHeader.setContactPerson(this.pdContactPerson.getInvoiceContactPerson(customer.getSendInvoiceTo() == 1 ? customer.getDebtor().getID() : customer.getID()));

		invoiceHeader.setEmailStatus(0);
		invoiceHeader.setInvoiceType(invoiceType);
		invoiceHeader.setOriginalCollectionType(customer.getPaymentMethod());
		invoiceHeader.setRealCollectionType(customer.getPaymentMethod());
		invoiceHeader.setStatus(this.statusInvoice);

		invoiceHeader.setAdjustmentReason(null);
		invoiceHeader.setTotalMinusAdjustment(0.0);
		invoiceHeader.setTotalPlusAdjustment(0.0);

		invoiceHeader.setExported(false);

		invoiceHeader.setCurrency(customer.getCurrency());
		// The billing comment is used only when the invoice date lies within its start and end
		// dates, both inclusive.
		if (custBillingComment != null && ABSUtil.compareSQLDates(custBillingComment.getStartDate(), invoiceHeader.getInvoiceDate()) <= 0 && ABSUtil.compareSQLDates(custBillingComment.getEndDate(), invoiceHeader.getInvoiceDate()) >= 0)
			invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
		else
			invoiceHeader.setInvoiceComments(null);

		// The external print date is set to now only for SMG export with frequency 0 or 5.
		if (hasExportInvoicesSMG && invoiceFrequency != null && (invoiceFrequency.getID() == 0L || invoiceFrequency.getID() == 5L)) invoiceHeader.setExternalPrintDate(new java.sql.Date(System.currentTimeMillis()));
		else invoiceHeader.setExternalPrintDate(null);

		if (this.hasModuleMasterAccountManagement && customer.getContractUsage() == 1)
		{
			if (custContractMasterAcc != null)
			{
				invoiceHeader.setPurchaseOrder(custContractMasterAcc.getPurchaseOrder());
				invoiceHeader.setContractCode(custContractMasterAcc.getCode());
				invoiceHeader.setContractStartDate(custContractMasterAcc.getStartDate());
				if (custContract != null)
				{
					// The contract end is the earlier of the master account end date and the
					// contract's inactive date.
					invoiceHeader.setContractEndDate(ABSUtil.compareSQLDates(custContractMasterAcc.getEndDate(), custContract.getDateInactive()) <= 0 ? custContractMasterAcc.getEndDate() : custContract.getDateInactive());
				} else
				{
					invoiceHeader.setContractEndDate(custContractMasterAcc.getEndDate());
				}
			} else
			{
				invoiceHeader.setPurchaseOrder(null);
				invoiceHeader.setContractCode(null);
				invoiceHeader.setContractStartDate(null);
				invoiceHeader.setContractEndDate(null);
			}
		} else
		{
			if (custContract != null)
			{
				invoiceHeader.setContractCode(custContract.getCode());
				invoiceHeader.setContractStartDate(custContract.getDateActive());
				invoiceHeader.setContractEndDate(custContract.getDateInactive());
				invoiceHeader.setPurchaseOrder(custContract.getPurchaseOrder());
			} else
			{
				invoiceHeader.setPurchaseOrder(null);
				invoiceHeader.setContractCode(null);
				invoiceHeader.setContractStartDate(null);
				invoiceHeader.setContractEndDate(null);
			}
		}

		// A positive credit squeeze percentage wins; otherwise the payment discount of the payment
		// terms is used.
		if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc() > 0)
			invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
		else
			invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());

		invoiceHeader.setConvertedFromLegacy(false);

		if (this.fillCluster && cluster == null)
			invoiceHeader.setCluster(this.clusterSelection == 1 ? customer.getInvoiceCluster() : customer.getDebtor().getInvoiceCluster());
		else
			invoiceHeader.setCluster(cluster);

		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);

		invoiceHeader.setExtraName1(extraName1);
		invoiceHeader.setExtraName2(extraName2);
		invoiceHeader.setParentInvoiceHeaderID(-999L);

		// Payment terms
		invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
		invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
		if (customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(this.session.getCurrentLanguage()) != null)
			invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(this.session.getCurrentLanguage()).toString(), invoiceHeader));
		else
			invoiceHeader.setPaymentTermsDescription("");
		invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
		invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
		invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());

		invoiceHeader.setDeliveryAddress(customer.getVisitAddress());

		if ("US".equals(this.taxDefinition))
		{
			InvoiceHeaderUS invoiceHeaderUS = new InvoiceHeaderUS();
			invoiceHeaderUS.setTaxStates(customer.getStates());
			invoiceHeaderUS.setTaxCity(customer.getCityTaxAuthority());
			invoiceHeaderUS.setTaxCounty(customer.getCountyTaxAuthority());
			invoiceHeader.setInvoiceHeaderUS(invoiceHeaderUS);
		}

		Date referenceDate = invoiceHeader.getInvoiceDate();
		int netPaymentMonths = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentMonths();
		int paymentTermsType = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentTermType();

        // A negative pre-billed amount is due on the invoice date
		if (invoiceHeader.getDocumentType() == 2 && invoiceHeader.getPreBilledAmount() < 0)
		{
            invoiceHeader.setPaymentTermsDueDate(referenceDate);
		}
		else
		if (paymentTermsType != 0 && !(invoiceHeader.getPayThisAmount() < 0))
		{
			if (paymentTermsType == 1)
			{
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(referenceDate, invoiceHeader.getNetPaymentDays()));
			} else if (paymentTermsType == 2)
			{
				// Type 2 counts the net days from month end, e.g. invoice on 10 March with 30 days
				// gives 30 April.
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfMonth(referenceDate), invoiceHeader.getNetPaymentDays()));
			} else if (paymentTermsType == 3)
			{
				// Type 3 adds the net months first and then the net days.
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(ABSUtil.getDatePlusMonths(referenceDate, netPaymentMonths), invoiceHeader.getNetPaymentDays()));
			} else if (paymentTermsType == 5){
				// Type 5 adds the net days and then rounds up to that month's end, e.g. 10 March
				// plus 30 days gives 30 April.
				Date paymentTermsDueDate = ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusDays(referenceDate, invoiceHeader.getNetPaymentDays()));
				invoiceHeader.setPaymentTermsDueDate(paymentTermsDueDate);
			} else
			{
				// Any other type goes to month end, adds the months, takes that month end again,
				// then adds the net days, e.g. 10 March, 1 month, 0 days gives 30 April.
				invoiceHeader.setPaymentTermsDueDate(ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(ABSUtil.getDateLastDayOfMonth(referenceDate), netPaymentMonths)), invoiceHeader.getNetPaymentDays()));
			}
		} else
		{
			invoiceHeader.setPaymentTermsDueDate(referenceDate);
		}
		
		// Invoice type 7 marks the header as containing residential service.
		if (invoiceType == 7)
			invoiceHeader.setContainResidentialService(1);

		invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
		return invoiceHeader;

	}

}
