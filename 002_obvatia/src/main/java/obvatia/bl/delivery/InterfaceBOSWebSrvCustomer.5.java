package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.CountryPostalInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.bl.customer.CustomersPerCluster;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.PostalCode;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDContactPersonFunction;
import obvatia.dal.customer.IPDCountryPostalInfo;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDCustomerLockerPrice;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.dal.customer.IPDNationalAccount;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDPostalCode;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDFormLayout;
import obvatia.dal.plant.IPDServiceTeam;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSWebSrvCustomer implements MethodObject {
    protected Session session = AppServer.getCurrentSession();
    protected IPDCustomer pdCustomer;
    protected IPDContactPersonFunction pdContactPersonFunction;
    private IPDQualityGrade pdQualityGrade;
    private IPDPostalCode pdPostalCode;
    private IPDCountryPostalInfo pdCountryPostalInfo;
    private IPDEmployee pdEmployee;
    private IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
    private IPDCluster pdCluster;
    private IPDContactPerson pdContactPerson;
    private IPDBankInstitution pdBankInstitution;
    private IPDFormLayout pdFormLayout;
    private IPDCityCounty pdCityCounty;
    private IPDServiceTeam pdServiceTeam;
    private IPDLabelLayout pdLabelLayout;
    private IPDPaymentTerms pdPaymentTerms;
    private IPDCustomerEDIInfo pdCustomerEDIInfo;
    private IPDNationalAccount pdNationalAccount;
    private IPDChain pdChain;
    private IPDInvoiceFrequency pdInvoiceFrequency;
    private IPDCustomerPrepCharge pdCustomerPrepCharge;
    private IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;
    private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
    private IPDStates pdStates;
    private IPDCustomerInsurancePrice pdCustomerInsurancePrice;
    private IPDCustomerStockChargePrice pdCustomerStockChargePrice;
    private IPDCustomerLockerPrice pdCustomerLockerPrice;

    public boolean checkPostalCode(Address address, long countryID) {

        // A null zip is searched as an empty string, so the lookup always gets a non-null value.
        String zipCode = address.getZipCode() != null ? address.getZipCode() : "";

        try {
            ArrayList pcList = pdPostalCode.getPostalCode(zipCode, countryID);
            PostalCode pc = null;

            // The postal code only counts as found when the lookup gives back exactly one row
            // whose code equals the address zip. No row, several rows, or one row with a different
            // code all return false.
            if (pcList == null || pcList.size() == 0) {
                return false;
            } else if (pcList.size() == 1) {
                pc = (PostalCode) pcList.get(0);
                if (!pc.getPostalCode().equals(address.getZipCode() != null ? address.getZipCode() : "")) {
                    pc = null;
                }
            } else {
                pc = null;
            }

            if (pc == null) {
                return false;
            }

            // Country postal settings decide which address fields may be filled from the matched
            // postal code: city, state and street are each controlled by their own flag.
            CountryPostalInfo cpi = new CountryPostalInfo(countryID);
            pdCountryPostalInfo.loadInfo(cpi);

            if (cpi != null && cpi.isPcReturnsCity() && !isNotEmpty(address.getZipCode() != null ? address.getZipCode() : "")) {
                address.setCity(pc.getCity());
            }
            if (cpi.isPcReturnsState() && !isNotEmpty(address.getZipCode() != null ? address.getZipCode() : "")) {
                address.setState(pc.getState());
            }
            if (cpi.isPcReturnsStreet() && !isNotEmpty(address.getZipCode() != null ? address.getZipCode() : "")) {
                address.setStreet(pc.getStreet());
            }

        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        return true;
    }

    public Employee getEmployee(long employeeNumber) {

        Date today = new java.sql.Date(System.currentTimeMillis());
        String dialogCode = "'customer'";
        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();

        ArrayList values = new ArrayList();
        // The employee search is limited to the current plant, active on today's date, and the
        // 'customer' dialog. The day is passed as the long form of a java.sql.Date.
        values.add(session.getCurrentBusinessUnit().getPlant().getID());
        values.add(ABSUtil.fromDateToLong(today));
        values.add(dialogCode);
        sc.addCondition("filterForActivePlantAndDialog", 1, values, 9);
        sc.addCondition("number", 1, employeeNumber, 9);
        // Only the first matching record is asked for, and only element 0 of the result is
        // returned.
        sc.addCondition("justFirstRecord", 1, true, 9);

        // Any lookup failure gives null, the same as when no employee matches.
        try {
            collection = pdEmployee.getCollectionForSearchField(sc, dialogCode);
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {
            return null;
        }

        if (collection.size() > 0) {
            return (Employee) collection.get(0);
        } else {
            return null;
        }

    }

    public String checkDeliveryDaysRange(ArrayList deliveryDays, long customerID, boolean settingDeliveryDaysUS) {

        if (deliveryDays != null) {
            DeliveryDay deliveryDay;
            Iterator it = deliveryDays.iterator();
            int countDeliveryDays = 0;
            while (it.hasNext()) {
                deliveryDay = (DeliveryDay) it.next();
                // A delivery day ID must lie between 1 and 7 inclusive. A value such as 0 or 8
                // makes the method return "ABS005" at once, before any other day is looked at.
                if (deliveryDay.getID() < 1 || deliveryDay.getID() > 7) {
                    return "ABS005";
                }

                // Unless the US delivery day setting is on, every day reached here is given
                // delivery type 'D' before its flag is looked at.
                if (!settingDeliveryDaysUS) {
                    deliveryDay.setDeliveryType('D');
                }

                // Only days whose DB flag is not 'X' count. The first such day ends the check with
                // null. For a day flagged 'X', "CUS042" is returned when the customer has no
                // non-active SDL, and a lookup failure lets the loop go on.
                if (deliveryDay.getDbFlag() != 'X') {
                    countDeliveryDays++;
                    return null;
                } else {
                    try {
                        if (!pdCustomer.existsNonActiveSDLPerCustomer(customerID)) {
                            return "CUS042";
                        }
                    } catch (ServerArchipelException sae) {
                    }
                }

            }
        }
        return null;
    }

    public PlantInvoiceFrequency getDefaultInvoiceFrequency(Customer cust) {

        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        // The default frequency is looked up for the plant of the customer's default business
        // unit, not the session's unit.
        sc.addCondition("plant", 1, cust.getDefaultBU().getPlant().getID(), 9);
        sc.addCondition("defaultFrequency", 1, "Y", 9);

        try {
            collection = pdPlantInvoiceFrequency.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (PlantInvoiceFrequency) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    /**
     * The result is true only if the frequency is set up for the current plant. A null collection
     * or a lookup error gives false.
     */
    public boolean checkExistingInvoiceFrequency(long invoiceFrequencyID) {

        ArrayList collection = null;
        boolean ret = false;

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, session.getCurrentBusinessUnit().getPlant().getID(), 9);
        sc.addCondition("invoiceFrequency", 1, invoiceFrequencyID, 9);

        try {
            collection = pdPlantInvoiceFrequency.getCollection(sc);
            if (collection != null) {
                if (collection.size() > 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (ServerArchipelException sae) {
        }

        return ret;

    }

    public String checkCustomerCluster(ArrayList clusterList) throws ServerArchipelException {
        Iterator it = clusterList.iterator();
        CustomersPerCluster customersPerCluster;
        String ret = null;
        long id = -1;
        while (it.hasNext()) {
            customersPerCluster = (CustomersPerCluster) it.next();
            try {
                // The cluster is resolved by its code. A failed lookup is treated like an unknown
                // code, so the ID is -1.
                id = HelperService.getIDByCode("CUSTOMERCLUSTER", "CODE", "CLUSTER_ID",
                        customersPerCluster.getCluster().getCode());
            } catch (Exception e) {
                id = -1;
            }
            // An unknown cluster code does not stop the loop. The other clusters are still
            // resolved and loaded, and "CUS049" is returned at the end if any code failed. A null
            // list fails at once on the iterator.
            if (id <= 0) {
                ret = "CUS049";
            } else {
                // The caller's entry is given a freshly loaded Cluster in place of the one that
                // carried only the code.
                Cluster cluster = new Cluster(id);
                pdCluster.load(cluster);
                customersPerCluster.setCluster(cluster);
            }
        }
        return ret;
    }

    public boolean checkCustomerClusterInvoiceFrequency(Customer customer) throws ServerArchipelException {
        boolean ret = true;

        if (customer.getAllCustomersPerCluster() != null && customer.getAllCustomersPerCluster().size() > 0) {
            CustomersPerCluster cpc;
            Iterator it = customer.getAllCustomersPerCluster().iterator();
            while (it.hasNext()) {
                cpc = (CustomersPerCluster) it.next();
                // The check fails if any cluster's invoice frequency ID differs from the
                // customer's. Clusters or customers without a frequency are skipped, so an empty
                // or null cluster list gives true.
                if (cpc.getCluster() != null && cpc.getCluster().getInvoiceFrequency() != null && customer.getInvoiceFrequency() != null
                        && cpc.getCluster().getInvoiceFrequency().getID() != customer.getInvoiceFrequency().getID()) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    public FormLayout getDefaultFormLayout(String formLayoutType) {

        FormLayout formLayout = new FormLayout();
        long id = -1;

        try {
            // The lookup asks for the form layout flagged DEFAULTLAYOUT = 'Y' for the given form
            // type. A negative ID or a lookup error gives null.
            id = HelperService.getIDByCode("FormLayout", "FORMLAYOUT_ID", "DEFAULTLAYOUT", "Y",
                    "FORMTYPE", formLayoutType);
        } catch (ServerArchipelException e) {
            return null;
        }

        if (id < 0) {
            return null;
        } else {
            formLayout.setID(id);
        }

        return formLayout;

    }

    public PaymentTerms getDefaultPaymentTerms() {

        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("defaultPaymentTerm", 1, "Y", 9);

        try {
            collection = pdPaymentTerms.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (PaymentTerms) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    public BankInstitution getExistingBankInstitution(String idCode, boolean isLaundryBank) {
        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();

        sc.addCondition("idCode", 1, idCode, 9);
        // Without the laundry flag any bank with this ID code can match. With it, only laundry
        // banks are considered.
        if (isLaundryBank) {
            sc.addCondition("laundryBank", 1, "Y", 9);
        }

        try {
            collection = pdBankInstitution.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (BankInstitution) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        }

    }

    public BankInstitution getDefaultBankInstitution() {
        // A default bank set on the current business unit takes priority over the laundry bank
        // flagged as default. The first matching row wins, and if there is none the result is
        // null.
        if (session.getCurrentBusinessUnit().getDefaultBankInstitution() != null) {
            return session.getCurrentBusinessUnit().getDefaultBankInstitution();
        }

        ArrayList collection = null;
        BankInstitution ret = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("laundryBank", 1, "Y", 9);
        sc.addCondition("defaultLaundryBank", 1, "Y", 9);
        try {

            collection = pdBankInstitution.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                ret = (BankInstitution) collection.get(0);
            }

        } catch (ServerArchipelException ex) {
        }

        return ret;
    }

    public CityCounty getCityCounty(int type, String name) {

        ArrayList collection = null;
        CityCounty cityCounty = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("name", 1, name, 9);
        // The type is widened to Long so the condition value has the same type as the other
        // numeric criteria.
        sc.addCondition("type", 1, Long.valueOf(type), 9);

        try {
            collection = pdCityCounty.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                cityCounty = (CityCounty) collection.get(0);
            }
        } catch (ServerArchipelException ex) {
        }

        return cityCounty;
    }

    public LabelLayout getDefaultLabelLayout(long type) {

        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("labelType", 1, type, 9);
        sc.addCondition("defaultLayout", 1, "Y", 9);

        try {
            collection = pdLabelLayout.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (LabelLayout) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    public boolean checkCOGPrice(int type) {
        long cogGenPriceID = 0;
        try {
            // The COG price list code comes from the plant setting COGPRICETABLECODE. Any error
            // leaves the ID at 0, which is read as no price.
            cogGenPriceID = HelperService.getIDByCode("GENERALPRICELIST", "GENERALPRICELIST_ID", "CODE",
                    AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "COGPRICETABLECODE"),
                    "PRICETYPE", type);
        } catch (Exception e) {

        }

        return cogGenPriceID > 0;
    }

    public ContactPersonFunction getFirstContactPersonFunction() {

        ContactPersonFunction contactPersonFunction = new ContactPersonFunction();
        long id = -1;

        try {
            // A function with code "--" is preferred. If it is missing, the first function in the
            // unfiltered collection is used. If that is empty too, an empty ContactPersonFunction
            // with no ID is returned.
            id = HelperService.getIDByCode("CONTACTPERSONFUNCTION", "CODE",
                    "CONTACTPERSONFUNCTION_ID", "--");
        } catch (Exception e) {
            id = -1;
        }

        if (id > 0) {
            contactPersonFunction.setID(id);
            return contactPersonFunction;
        }

        ArrayList collection = null;

        try {
            collection = pdContactPersonFunction.getCollection(null);
            if (collection != null && collection.size() > 0) {
                contactPersonFunction = (ContactPersonFunction) collection.get(0);
            }
        } catch (ServerArchipelException ex) {
        }

        return contactPersonFunction;

    }

    public void actionsAfterCreateCustomerWS(Customer customer) throws ServerArchipelException {
        // The EDI contact must be created before the EDI info, because the EDI info is stored
        // after the contact and with the new customer's ID. Because of this, the customer must
        // already have been created.
        if (customer.getCustomerEDIInfo() != null && customer.getCustomerEDIInfo().getContactPerson() != null) {
            // An EDI contact without a name is named "EDI". The contact is never marked as the
            // invoice contact.
            if (!isNotEmpty(customer.getCustomerEDIInfo().getContactPerson().getName())) {
                customer.getCustomerEDIInfo().getContactPerson().setName("EDI");
            }
            customer.getCustomerEDIInfo().getContactPerson().setInvoiceContactPerson(false);
            customer.getCustomerEDIInfo().getContactPerson().setContactPersonFunction(getFirstContactPersonFunction());
            customer.getCustomerEDIInfo().getContactPerson().setCustomer(customer);

            pdContactPerson.create(customer.getCustomerEDIInfo().getContactPerson());

            customer.getCustomerEDIInfo().setCustomerID(customer.getID());

            pdCustomerEDIInfo.create(customer.getCustomerEDIInfo());
        }
    }

    public void loadDetailsForRetrieve(Customer customer) {
        try {
            // Each reference is loaded only when present with an ID above 0. Unset references,
            // which have ID 0 or below, are left as they are.
            if (customer.getNationalAccount() != null && customer.getNationalAccount().getID() > 0) {
                pdNationalAccount.loadInfo(customer.getNationalAccount());
            }

            if (customer.getChain() != null && customer.getChain().getID() > 0) {
                pdChain.loadInfo(customer.getChain());
            }

            if (customer.getCommonCustomer() != null && customer.getCommonCustomer().getID() > 0) {
                pdCustomer.loadInfo(customer.getCommonCustomer());
            }

            if (customer.getInvoiceFrequency() != null && customer.getInvoiceFrequency().getID() > 0) {
                pdInvoiceFrequency.loadInfo(customer.getInvoiceFrequency());
            }

            if (customer.getInvoiceLayout() != null && customer.getInvoiceLayout().getID() > 0) {
                pdFormLayout.loadInfo(customer.getInvoiceLayout());
            }

            if (customer.getCodeLabelLayout() != null && customer.getCodeLabelLayout().getID() > 0) {
                pdLabelLayout.loadInfo(customer.getCodeLabelLayout());
            }

            if (customer.getFirstDaysGrade() != null && customer.getFirstDaysGrade().getID() > 0) {
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            }

            if (customer.getFirstIssueGrade() != null && customer.getFirstIssueGrade().getID() > 0) {
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            }

            // The price lists are loaded for every customer, without a check on whether the
            // customer has any such prices.
            customer.setAllPrepChargePrices(pdCustomerPrepCharge.loadAll(customer.getID()));

            if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getStatementLayout() != null && customer.getCustomerBillingInfo().getStatementLayout().getID() > 0) {
                pdFormLayout.loadInfo(customer.getCustomerBillingInfo().getStatementLayout());
            }

            if (customer.getServiceTeam() != null && customer.getServiceTeam().getID() > 0) {
                pdServiceTeam.loadInfo(customer.getServiceTeam());
            }

            if (customer.getQualityGrade() != null && customer.getQualityGrade().getID() > 0) {
                pdQualityGrade.loadInfo(customer.getQualityGrade());
            }

            customer.setAllRestockingFeePrices(pdCustomerRestockingFeePrice.loadAll(customer.getID()));

            customer.setAllCustomerLabelLayoutPrices(pdCustomerLabelLayoutPrice.loadAll(customer.getID()));

            if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getBankInstitution() != null
                    && customer.getCustomerBillingInfo().getBankInstitution().getID() > 0) {
                pdBankInstitution.loadInfo(customer.getCustomerBillingInfo().getBankInstitution());

            }

            if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getLaundryBankInstitution() != null
                    && customer.getCustomerBillingInfo().getLaundryBankInstitution().getID() > 0) {
                pdBankInstitution.loadInfo(customer.getCustomerBillingInfo().getLaundryBankInstitution());
            }

            if (customer.getStates() != null && customer.getStates().getID() > 0) {
                pdStates.loadInfo(customer.getStates());
            }

            if (customer.getCityTaxAuthority() != null && customer.getCityTaxAuthority().getID() > 0) {
                pdCityCounty.loadInfo(customer.getCityTaxAuthority());
            }

            if (customer.getCountyTaxAuthority() != null && customer.getCountyTaxAuthority().getID() > 0) {
                pdCityCounty.loadInfo(customer.getCountyTaxAuthority());
            }

            if (customer.getNameLabelLayout() != null && customer.getNameLabelLayout().getID() > 0) {
                pdLabelLayout.loadInfo(customer.getNameLabelLayout());
            }
            // Load the Customer Insurance Prices
            customer.setAllInsurancePrices(pdCustomerInsurancePrice.loadAll(customer.getID()));
            // Load the Customer Stock Charge Prices
            customer.setAllStockChargePrices(pdCustomerStockChargePrice.loadAll(customer.getID()));
            // Load the Customer Pricing Label LayoutPrices - it is combined list containing all different types
            customer.setAllCustomerLabelLayoutPrices(new ArrayList<>());

            // The combined label layout price list is rebuilt from four separate loads, for types
            // 1, 2, 3 and 6, in that order, so entries keep that grouping. The list set a few
            // lines above by the plain loadAll is replaced here.
            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 1));
            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 2));
            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 3));
            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 6));
            // Load the Customer Locker Prices
            if (customer.getCustomerLockerManagement() != null) {
                customer.getCustomerLockerManagement().setAllRentPrices(pdCustomerLockerPrice.loadAll(customer.getID(), 1));
                customer.getCustomerLockerManagement().setAllServicePrices(pdCustomerLockerPrice.loadAll(customer.getID(), 2));
            }
            // Load customer EDI Info
            if (pdCustomerEDIInfo.existsCustomerEDIInfo(customer.getID())) {
                customer.setCustomerEDIInfo(new CustomerEDIInfo(customer.getID()));
                customer.getCustomerEDIInfo().setCustomerID(customer.getID());
                pdCustomerEDIInfo.loadInfo(customer.getCustomerEDIInfo());
                pdContactPerson.loadInfo(customer.getCustomerEDIInfo().getContactPerson());
            }

        } catch (ServerArchipelException sae) {
            ExceptionHandlerServer.handleWithLogOnly(sae, "");
        }
    }
}
