package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for invoice generators on the older mechanism: builds client invoice headers and caches the
 * plant's invoice line types and sequence numbers. The session is captured once, when the object
 * is created, so every later lookup uses that session's plant and language.
 */
public class AbstractInvoiceGenerator_OldMechanism implements MethodObject
{
    protected ABSResourceBundle res;

    protected Session session = AppServer.getCurrentSession();
    protected Country taxableCountry;
    protected IPDClientDeliveryNote pdClientDeliveryNote;

    protected IPDCountry pdCountry;
    protected IPDCustomerBillingComment pdCustomerBillingComment;
    protected IPDContractsPerCustomer pdContractsPerCustomer;
    protected IPDPlantInvoiceLineType pdPlantInvoiceLineType;
    protected IPDSpecialCharge pdSpecialCharge;
    protected IPDDeliveryPoint pdDeliveryPoint;
    protected Status statusInvoice;
    protected InvoiceLineType[] invoiceLineTypes;
    protected int[] invoiceLineSequences;
    protected boolean useLegalNameBillTo = true;
    protected boolean useLegalNameDelTo = true;
    protected boolean isCustomerBNL;
    private boolean fillCluster = false;
    protected boolean directInvoiceAllServices;

    protected InvoiceHeader createClientInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency, BusinessUnit invoiceBU,
            int invoiceType, Date startDate, Date endDate, Date invoiceDate, String extraName1, String extraName2, ClientContactPerson clientContactPerson, Client client,
            Cluster cluster, boolean generateRevenueInvoices, int clientInvoiceType) throws ServerArchipelException
    {
        // These flags overwrite the legal name on the shared debtor and customer objects, not on a
        // copy. The change stays visible to later invoices built from the same objects.
        if (!useLegalNameBillTo)
        {
            customer.getDebtor().setLegalName(customer.getDebtor().getName());
        }
        if (!useLegalNameDelTo)
        {
            customer.setLegalName(customer.getName());
        }

        CustomerBillingComment custBillingComment = pdCustomerBillingComment.loadInvoiceComment(customer.getID());
        ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceDate);

        InvoiceHeader invoiceHeader = new InvoiceHeader();
        // Revenue invoices get document type 5 and all others get 3. The invoice number is -999 at
        // this point, and the parent id is set the same way further down.
        invoiceHeader.setDocumentType(generateRevenueInvoices ? 5 : 3);
        invoiceHeader.setInvoiceNumber(-999L);
        invoiceHeader.setInvoiceDate(invoiceDate);
        invoiceHeader.setInvoiceBusinessUnit(invoiceBU);
        invoiceHeader.setDebtor(customer.getDebtor());
        invoiceHeader.setCustomer(customer);
        invoiceHeader.setHouseNumber(0L);
        invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
        invoiceHeader.setAddress(address);
        invoiceHeader.setInvoiceFrequency(invoiceFrequency);
        // Frequency id 0 without directInvoiceAllServices leaves all period fields at 0. The
        // branches below test the customer's frequency, not the frequency passed in. Ids under 100
        // are treated as weekly and fill week and week-year only.
        if (invoiceFrequency.getID()==0L && !directInvoiceAllServices)
        {
        	invoiceHeader.setStartYear(0);
        	invoiceHeader.setEndYear(0);
        	invoiceHeader.setStartMonth(0);
        	invoiceHeader.setEndMonth(0);
        	invoiceHeader.setStartWeek(0);
        	invoiceHeader.setEndWeek(0);
        }
        else if (customer.getInvoiceFrequency().getID() < 100L)
        {
            // weekly based frequencies
            invoiceHeader.setStartMonth(0);
            invoiceHeader.setEndMonth(0);
            invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
            invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
            invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
            invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
        }
        else
        {
            // Monthly customers still get week numbers in this case. It applies only to BNL
            // customers with a frequency id from 110 to 170, excluding 115, whose header frequency
            // is not a monthly price and whose rent period is 1 or 2. Every other case fills month
            // and year only.
            if (isCustomerBNL && customer.getInvoiceFrequency().getID() >= 110L
                    && customer.getInvoiceFrequency().getID() <= 170L && customer.getInvoiceFrequency().getID()!=115L
                    && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())
                    && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) 
            {

                invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
                invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
                invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
                invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
                invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
                invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
            }
            else
            {
                invoiceHeader.setStartWeek(0);
                invoiceHeader.setEndWeek(0);
                invoiceHeader.setStartMonth(ABSUtil.getMonthNumber(startDate));
                invoiceHeader.setEndMonth(ABSUtil.getMonthNumber(endDate));
                invoiceHeader.setStartYear(ABSUtil.getYearNumberOfMonth(startDate));
                invoiceHeader.setEndYear(ABSUtil.getYearNumberOfMonth(endDate));
            }
       }

        invoiceHeader.setRouteControl(null);
        invoiceHeader.setRouteStop(null);
        invoiceHeader.setStop(null);
        ContactPerson dummyContactPerson = null;
        // The header stores a new ContactPerson holding only name, email and phone from the client
        // contact, never the client contact object itself.
        if (clientContactPerson != null)
        {
            dummyContactPerson = new ContactPerson();
            dummyContactPerson.setName(clientContactPerson.getName());
            dummyContactPerson.setEMail(clientContactPerson.getEmail());
            dummyContactPerson.setPhone(clientContactPerson.getPhone());
        }
        invoiceHeader.setContactPerson(dummyContactPerson);
        invoiceHeader.setEmailStatus(0);
        invoiceHeader.setInvoiceType(invoiceType);
        invoiceHeader.setOriginalCollectionType(client.getBillingInfo().getPaymentType());
        invoiceHeader.setRealCollectionType(client.getBillingInfo().getPaymentType());
        invoiceHeader.setStatus(statusInvoice);
        invoiceHeader.setAdjustmentReason(null);
        invoiceHeader.setTotalMinusAdjustment(0.0);
        invoiceHeader.setTotalPlusAdjustment(0.0);
        invoiceHeader.setExported(false);
        invoiceHeader.setCurrency(customer.getCurrency());

        // The billing comment is used only when the invoice date falls within its start and end
        // dates, both inclusive.
        if (custBillingComment != null && ABSUtil.compareSQLDates(custBillingComment.getStartDate(), invoiceHeader.getInvoiceDate()) <= 0
                && ABSUtil.compareSQLDates(custBillingComment.getEndDate(), invoiceHeader.getInvoiceDate()) >= 0)
        {
            invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
        }
        else
        {
            invoiceHeader.setInvoiceComments(null);
        }

        if (custContract != null)
        {
            // The contract code is kept only if the contract is still active today, checked by
            // wall clock. Before that, the contract was looked up by invoice date, so the two
            // checks can disagree. The dates are copied only along with the code.
            if (custContract.isActive(new Date(System.currentTimeMillis())))
            {
                invoiceHeader.setContractCode(custContract.getCode());
                invoiceHeader.setContractStartDate(custContract.getDateActive());
                invoiceHeader.setContractEndDate(custContract.getDateInactive());
            }
            else
            {
                invoiceHeader.setContractCode(null);
            }
            invoiceHeader.setPurchaseOrder(null);
        }
        else
        {
            invoiceHeader.setPurchaseOrder(null);
            invoiceHeader.setContractCode(null);
        }
        
        // Credit limit percentage, in order of precedence: the invoice category squeeze, then the
        // debtor squeeze, then the category payment discount, then the debtor payment discount.
        // The last step assumes the debtor always has payment terms.
        if (client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc()>0.0)
        {
        	invoiceHeader.setCreditLimitPerc(client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc());
        }
        else if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc()>0.0)
        {
        	invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
        }
        else if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms()!=null)
        {
        	invoiceHeader.setCreditLimitPerc(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount());
        }
        else
        {
        	invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
        }
        
        invoiceHeader.setConvertedFromLegacy(false);
        // The debtor's invoice cluster is used only when fillCluster is set and no cluster is
        // passed. fillCluster is private, is false here and is never set, so the passed cluster is
        // always used.
        if (fillCluster && cluster == null)
        {
            invoiceHeader.setCluster(customer.getDebtor().getInvoiceCluster());
        }
        else
        {
            invoiceHeader.setCluster(cluster);
        }
        invoiceHeader.setStartDate(startDate);
        invoiceHeader.setEndDate(endDate);
        invoiceHeader.setExtraName1(extraName1);
        invoiceHeader.setExtraName2(extraName2);
        invoiceHeader.setParentInvoiceHeaderID(-999L);
        if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms()!=null)
        {
            invoiceHeader.setPaymentDiscountDays(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays());
        }
        else
        {
            invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
        }
        // Net payment days always come from the debtor, even when the category supplies the other
        // payment terms.
        invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
        invoiceHeader.setDeliveryAddress(customer.getVisitAddress());
        invoiceHeader.setContainResidentialService(1);
        
        
        // The category payment terms take precedence over the debtor's. A missing description in
        // the session language becomes an empty string rather than null.
        if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms()!=null)
        {
            invoiceHeader.setPaymentTermsType(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentTermType());
            if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDescription(session.getCurrentLanguage())!=null)
                invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(),invoiceHeader));
            else
                invoiceHeader.setPaymentTermsDescription("");
            invoiceHeader.setPaymentDiscount(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount());
            invoiceHeader.setDiscountdays2(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays2());
            invoiceHeader.setPaymentDiscount2(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount2());
        }
        else
        {
            invoiceHeader.setPaymentTermsType(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentTermType());
            if (customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage())!=null)
            {   
            	invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(), invoiceHeader));
            }
            else
            {
            	invoiceHeader.setPaymentTermsDescription("");
            }
            invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
            invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
            invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
        }
        invoiceHeader.setPaymentType(client.getBillingInfo().getPaymentType());
        InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
        invoiceHeaderClient.setClient(client);
        invoiceHeaderClient.setSendInvoiceTo(client.getBillingInfo().getSendInvoiceTo());
        // The client invoice type is set only when it is 1. Any other value leaves the
        // InvoiceHeaderClient default in place.
        if (clientInvoiceType == 1)
        {
            invoiceHeaderClient.setClientInvoiceType(clientInvoiceType);
        }
        // client type: 0 = resident, 1 = private person with delivery point, 2 = private person without one
        if (client instanceof ClientResident)
        {
            invoiceHeaderClient.setClientType(0);
        }
        else if (client instanceof ClientPrivatePerson)
        {
            if (((ClientPrivatePerson) client).getDeliveryPoint() != null)
            {
                invoiceHeaderClient.setClientType(1);
            }
            else
            {
                invoiceHeaderClient.setClientType(2);
            }
        }
        invoiceHeader.setInvoiceHeaderClient(invoiceHeaderClient);
        invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
        return invoiceHeader;
    }

    protected void fillClientInvoiceHeaderInfo(InvoiceHeader invoiceHeader, ClientDeliveryNote latestClientDeliveryNote, Client client, Customer customer,
            ClientContactPerson clientContactPerson) throws ServerArchipelException
    {
        // loadInfo reloads the note, so the invoice line already attached is saved and put back
        // afterwards.
        if (latestClientDeliveryNote != null)
        {
            InvoiceLine invLine = latestClientDeliveryNote.getInvoiceLine();
            pdClientDeliveryNote.loadInfo(latestClientDeliveryNote);
            latestClientDeliveryNote.setInvoiceLine(invLine);
        }
        Address address = null;
        Address deliveryAddress = null;
        // Private persons without a delivery point, for customers with client setting 1, are
        // billed at the address on their latest delivery note. Blank zip code or city becomes "-",
        // and the delivery address is a placeholder made of dashes.
        if (customer.getCustomerResidentialSettings().getCustomerClients() == 1 && client instanceof ClientPrivatePerson
                && ((ClientPrivatePerson) client).getDeliveryPoint() == null && latestClientDeliveryNote != null)
        {
            address = new Address();
            address.setStreet(latestClientDeliveryNote.getStreet());
            address.setStreet2(null);
            address.setZipCode(latestClientDeliveryNote.getZipCode() != null ? latestClientDeliveryNote.getZipCode() : "");
            if (address.getZipCode() == null || address.getZipCode().trim().equals(""))
            {
                address.setZipCode("-");
            }
            address.setCity(latestClientDeliveryNote.getCity());
            if (address.getCity() == null || address.getCity().trim().equals(""))
            {
                address.setCity("-");
            }
            address.setState(latestClientDeliveryNote.getState());
            address.setCounty(null);

            deliveryAddress = new Address();
            deliveryAddress.setStreet(null);
            deliveryAddress.setStreet2(null);
            deliveryAddress.setZipCode("-");
            deliveryAddress.setCity("-");
            deliveryAddress.setState(null);
            deliveryAddress.setCounty(null);
            invoiceHeader.setDeliveryAddress(deliveryAddress);
        }
        else
        {
            // sendInvoiceTo decides the billing address: 0 keeps the header address, 1 uses the
            // contact person's address, and 2, or 1 with no usable contact address, uses the
            // delivery point's address. Any other value leaves the address null.
            if (client.getBillingInfo().getSendInvoiceTo() == 0)
            {
                address = invoiceHeader.getAddress();
            }
            else if (client.getBillingInfo().getSendInvoiceTo() == 1 && clientContactPerson != null
                    && clientContactPerson.getAddress() != null)
            {
                address = clientContactPerson.getAddress();
                // check customer residential settings
                DeliveryPoint deliveryPoint = null;
                if (customer.getCustomerResidentialSettings().getCustomerClients() == 0 && client instanceof ClientResident)
                {
                    deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
                }
                // The delivery point is dereferenced without a null check. It is set only for
                // residents with customer client setting 0 in this branch, and additionally for
                // private persons with setting 1 in the next.
                pdDeliveryPoint.load(deliveryPoint);
                deliveryAddress = deliveryPoint.getDeliveryAddress();
                if (deliveryAddress != null)
                {
                    invoiceHeader.setDeliveryAddress(deliveryAddress);
                }
            }
            else if (client.getBillingInfo().getSendInvoiceTo() == 2
                    || (client.getBillingInfo().getSendInvoiceTo() == 1 && (clientContactPerson == null || clientContactPerson.getAddress() == null)))
            {
                DeliveryPoint deliveryPoint = null;
                // check customer residential settings
                if (customer.getCustomerResidentialSettings().getCustomerClients() == 0 && client instanceof ClientResident)
                {
                    deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
                }
                if (customer.getCustomerResidentialSettings().getCustomerClients() == 1 && client instanceof ClientPrivatePerson)
                {
                    deliveryPoint = ((ClientPrivatePerson) client).getDeliveryPoint();
                }
                pdDeliveryPoint.load(deliveryPoint);
                address = deliveryPoint.getDeliveryAddress();
                deliveryAddress = deliveryPoint.getDeliveryAddress();
                if (deliveryAddress != null)
                {
                    invoiceHeader.setDeliveryAddress(deliveryAddress);
                }
            }
        }

        // Whatever address was chosen is modified in place, with the house number cleared. For
        // sendInvoiceTo 0 and 1 this also changes the header's or the contact person's own Address
        // object.
        if (address != null)
        {
            address.setHouseNr(0L);
            address.setHouseNrExt(null);
        }

        invoiceHeader.setAddress(address);

        if (latestClientDeliveryNote != null)
        {
            // The client object is renamed to the name on the delivery note, and this name change
            // is visible to every holder of that client.
            invoiceHeader.getInvoiceHeaderClient().getClient().setName(latestClientDeliveryNote.getName());
        }

        if (client instanceof ClientResident)
        {
            invoiceHeader.getInvoiceHeaderClient().setRoomNumber(((ClientResident) client).getDepartmentRoom().getRoomNumber());
        }
    }

    protected String getStringSystemSetting(String settingName) throws ServerArchipelException
    {
        try
        {
            return AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {
            // Any lookup error is passed to the handler and then answered with null, false or 0.
            // Callers cannot tell a failed lookup from a real value.
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error_getting") + " " + settingName + " " + res.getString("systemsetting_"),
                    false, true);
            return null;
        }
    }

    protected boolean getBooleanSystemSetting(String settingName) throws ServerArchipelException
    {
        try
        {
            return AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error_getting") + " " + settingName + " " + res.getString("systemsetting_"),
                    false, true);
            return false;
        }
    }

    protected int getIntSystemSetting(String settingName) throws ServerArchipelException
    {
        try
        {
            return AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error_getting") + " " + settingName + " " + res.getString("systemsetting_"),
                    false, true);
            return 0;
        }
    }

    protected boolean retrievePlantInvoiceLineTypes(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException
    {
        // Slots are indexed directly by InvoiceLineType.getType(), so every configured type must
        // lie in 0..34. A higher type number throws ArrayIndexOutOfBoundsException while the plant
        // types are loaded.
        invoiceLineTypes = new InvoiceLineType[35];
        invoiceLineSequences = new int[35];
        for (int i = 0; i < invoiceLineTypes.length; i++)
        {
            invoiceLineTypes[i] = null;
            invoiceLineSequences[i] = 0;
        }

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()), 9);
        ArrayList plantInvoiceLineTypes = pdPlantInvoiceLineType.getCollection(sc);

        if (plantInvoiceLineTypes == null || plantInvoiceLineTypes.size() == 0)
        {
            if (proxyPL != null)
            {
                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage"));
            }
            return false;
        }
        else
        {
            Iterator itInvLineTypes = plantInvoiceLineTypes.iterator();
            while (itInvLineTypes.hasNext())
            {
                PlantInvoiceLineType pInvLineType = (PlantInvoiceLineType) itInvLineTypes.next();

                //check whether special charges are needed for invoice line type
                if (pInvLineType.getInvoiceLineType().isDefineSpecialCharge())
                {
                    // Only charges with FIXEDAMOUNT = 'N' are attached here. The line type id
                    // fills the single ? parameter.
                    pInvLineType.getInvoiceLineType().setSpecialCharges(
                            pdSpecialCharge.loadRelatedChildren("select INVOICELINETYPECHARGE.INVOICELINETYPE_ID, INVOICELINETYPECHARGE.SPECIALCHARGE_ID, "
                            + "        INVOICELINETYPECHARGE.SYSTEMUSER_ID, INVOICELINETYPECHARGE.TIMESTAMP from INVOICELINETYPECHARGE, "
                            + "SPECIALCHARGE where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ? " + "    and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID "
                            + "    and SPECIALCHARGE.FIXEDAMOUNT = 'N' ", pInvLineType.getInvoiceLineType().getID(), "obvatia.bl.billing.SpecialCharge"));
                }

                // If two plant rows share a type number, the later one overwrites the earlier.
                // Types never configured stay null, with sequence 0.
                invoiceLineTypes[pInvLineType.getInvoiceLineType().getType()] = pInvLineType.getInvoiceLineType();
                invoiceLineSequences[pInvLineType.getInvoiceLineType().getType()] = pInvLineType.getSequenceNumber();
            }

            // At least one of the line types 1 to 4 must be configured. Otherwise the load fails,
            // but only when a progress listener is given. With a null listener the method goes on
            // and returns true.
            boolean found = isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2)
                    || isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(4);
            if (!found && proxyPL != null)
            {
                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage1") + " " + res.getString("invoice_line_types"));
                return false;
            }                        
            // The taxable country is loaded only on the success path. When false is returned,
            // taxableCountry keeps its previous value.
            taxableCountry = pdCountry.getTaxableCountry();            
        }
        return true;
    }    
}
