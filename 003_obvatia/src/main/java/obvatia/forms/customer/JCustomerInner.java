/*
 * Abstract base for the customer data-entry form. It holds customer-related lists and settings
 * that callers pass in through setters, and offers helpers that compare delivery-day lists and
 * keep the customer's cluster links in step through their 'I', 'U' and 'D' database flags. Many
 * nested models pair integer codes with labels from the Customer_Res bundle for radio groups and
 * combos. Some of them ask the application server for plant modules or settings while they are
 * built, so their option count and order depend on configuration at that moment. Small dialogs, a
 * masking text field and a frame that cleans up its table panel complete the set.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.customer.CustomersPerCluster;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.LostBusiness;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.ABSSelectionDialog2;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSCompliancyRBBtnGroupModel;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSDataField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Abstract, so a concrete form supplies the rest of the presentation behaviour. The protected
 * fields below are set through the public setters and read directly by subclasses. Each setter
 * stores the caller's reference as given, so later changes the caller makes to a passed list are
 * visible here.
 */
public abstract class JCustomerInner extends JABSPresentationObject {
    protected CustomerCoverPageInfo coverPageInfo;
    protected CustomerEDIInfo customerEDIInfo;
    /**
     * Starts at 0. Only setEdiMethod changes it here, and getEdiMethod returns it unchanged.
     */
    protected int ediMethod = 0;
    /**
     * Raw lists hold untyped elements. Code that reads them must cast each element, so an element
     * of the wrong type fails only when it is cast.
     */
    protected ArrayList surveyTypes;
    /**
     * Kept apart from invoiceAppendixes. It is stored and returned as is, with none of the 'D'
     * filtering that setCustomerInvoiceAppendixes applies to the other list.
     */
    protected ArrayList allInvoiceAppendixesForAddMode;
    protected ArrayList deliveryPoints;
    protected ArrayList contactPersons;
    protected ArrayList contracts;
    protected ArrayList clientDelNoteRemarks;
    protected boolean calledFromErp;
    protected int contractUsage;
    protected int poRequired;
    protected CustomerInterface custInterface;
    /**
     * Replaced as a whole by setCustomerInvoiceAppendixes. After that call it is never null and
     * never holds an entry flagged 'D'.
     */
    protected ArrayList invoiceAppendixes;
    //used to check if the suppress Check Boxes must be changed
    protected int modeForSuppressCheckBoxes = -1;
    /**
     * Plain flag with a getter and a setter. Nothing in this class sets it, so it stays false
     * until a caller sets it.
     */
    protected boolean customerCreated;
    // contains the values and descriptions to be the combo content
    // and the path(as a String. ex: 10_1_0_-3) to the fixedInfoLine
    protected ArrayList comboFixedInfo = null;
    /**
     * Stored as passed by setCustomerSpecialCharges, without filtering by database flag.
     */
    protected ArrayList customerSpecialCharges;
    protected ArrayList customerDownPayments;
    
    /**
     * Empty constructor. Every field keeps its declared default until a setter or subclass fills
     * it: lists stay null, ediMethod stays 0 and modeForSuppressCheckBoxes stays -1.
     */
    public JCustomerInner() {
    }
    
    /**
     * Add mode and duplicate mode are treated the same here. Mode 1 and mode 4 both give true, and
     * any other mode value gives false.
     */
    public boolean isDuplicateMode() {
        // 4 = duplicate mode, 1 = add mode
        if ((getMode() == 4)
                || (getMode() == 1)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the inherited currentObject without copying or casting it, so callers receive
     * whatever object the presentation base currently holds.
     */
    public PersistentObject getObject() {
        return currentObject;
    }
    
    public void setCustomerCreated(boolean customerCreated) {
        this.customerCreated = customerCreated;
    }
    
    public boolean isCustomerCreated() {
        return customerCreated;
    }
    
    /**
     * Each call builds a new field, so every weekday slot gets its own instance. Input is limited
     * to one character, which is forced to upper case, and the preferred size is 30 by 19 pixels.
     */
    protected CustomerDeliveryTextField initDeliveryTextField(){
        CustomerDeliveryTextField _txtDeliveryDay = new CustomerDeliveryTextField();
        _txtDeliveryDay.setNoOfChars(1);
        _txtDeliveryDay.setUppercase(true);
        _txtDeliveryDay.setPreferredSize( new Dimension(30, 19));
        return _txtDeliveryDay;
    }
    
    /**
     * dayNo is zero-based, while getDayNumber is compared after subtracting 1. Day number 1
     * matches dayNo 0, and day number 7 matches 6. The first match in list order is returned. A
     * null list, an empty list or no match gives null.
     */
    protected DeliveryDay findDeliveryDay(ArrayList<DeliveryDay> dDays, int dayNo) {
        if ((dDays == null) || (dDays.size() == 0)) {
            return null;
        }
        Iterator<DeliveryDay> it = dDays.iterator();
        
        DeliveryDay dd = null;
        while (it.hasNext()) {
            dd = it.next();
            if (dd.getDayNumber() - 1 == dayNo) {
                return dd;
            }
        }
        return null;
    }
    
    /**
     * Returns true whenever the two lists differ in either direction, not only when a day was
     * added. containsAll uses DeliveryDay equality, so order and repeats don't count: [a, b]
     * against [b, a, a] gives false. A null initial with an empty or null current gives false; a
     * null initial with a non-empty current gives true.
     */
    public boolean isDeliveryDayAdded(ArrayList<DeliveryDay> initial, ArrayList<DeliveryDay> current) {
        if (initial == null) {
            return current != null && current.size() > 0;
        }
        
        // A null current against a non-empty initial counts as a change. Null against empty does
        // not.
        if (current == null) {
            return initial.size() > 0;
        }
        
        // Each list must contain every element of the other. Checking one direction only would
        // miss days that were removed.
        return !(initial.containsAll(current) && current.containsAll(initial));
    }
    
    /**
     * Days are matched by day number and delivery type only, not by equals. Two lists with the
     * same days and types count as equal even if other fields of their entries differ. Two nulls
     * are equal; one null and one list are not.
     */
    public boolean compareDeliveryDays(ArrayList<DeliveryDay> arr1, ArrayList<DeliveryDay> arr2) {
        if (arr1 == null) {
            return arr2 == null ? true : false;
        }
        
        if (arr2 == null) {
            return false;
        }
        
        // The loop below walks arr1 only and looks into arr2. Without this size check, days that
        // exist only in arr2 would go unnoticed. For example, arr1 [day 1] against arr2 [day 1,
        // day 2] is rejected here.
        if (arr1.size() != arr2.size()) {
            return false;
        }
        
        Iterator<DeliveryDay> it = arr1.iterator();
        DeliveryDay dd1 = null, dd2 = null;
        while (it.hasNext()) {
            dd1 = it.next();
            // Turns the one-based day number back into the zero-based index that findDeliveryDay
            // expects. If arr2 has no entry for that day, or its delivery type differs, the lists
            // are unequal.
            dd2 = findDeliveryDay(arr2, dd1.getDayNumber() - 1);
            if ((dd2 == null) || (dd2.getDeliveryType() != dd1.getDeliveryType())) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Replaces the -1 default. Subclasses read the field to decide whether the suppress check
     * boxes must change.
     */
    public void setModeForSuppressCheckBoxes(int mode) {
        modeForSuppressCheckBoxes = mode;
    }
    
    /**
     * Builds a new list that is never null, holding the customer's cluster links whose db flag is
     * not 'D'. Links marked for deletion stay on the customer and are only hidden from this
     * result. cust must not be null, because its list is read without a check.
     */
    protected ArrayList getAllNotDeletedClusters(Customer cust){
        ArrayList res = new ArrayList();
        if (cust.getAllCustomersPerCluster()==null){
            return res; 
        } 
        Iterator it = cust.getAllCustomersPerCluster().iterator();
        while (it.hasNext()){
            CustomersPerCluster cpc = (CustomersPerCluster) it.next();
            if (cpc.getDbFlag()=='D'){
                continue; 
            } 
            res.add(cpc); 
        }
        return res; 
    }
    
    
    /**
     * Keeps the elements of before that after also contains, in before's order. contains relies on
     * CustomersPerCluster equality. If either list is null the result is empty. Example: before
     * [x, y, z] and after [z, x] give [x, z].
     */
    protected ArrayList calcCommonClusters(ArrayList before, ArrayList after){
        ArrayList common = new ArrayList();
        if ((before==null)||(after==null)){
            return common; 
        }
        Iterator it = before.iterator();
        while (it.hasNext()){
            CustomersPerCluster cc = (CustomersPerCluster) it.next();
            if (after.contains(cc)){
                common.add(cc); 
            } 
        }
        return common; 
    }
    
    /**
     * A null argument leaves an empty list rather than null. Entries flagged 'D' are skipped, and
     * the argument list itself is not modified.
     */
    public void setCustomerInvoiceAppendixes(ArrayList appendix){
        ArrayList newAppendixes = new ArrayList();
        if (appendix!=null){
            Iterator it = appendix.iterator();
            while (it.hasNext()){
                CustomerInvoiceAppendix cia = (CustomerInvoiceAppendix) it.next();
                if (cia.getDbFlag()=='D'){
                    continue; 
                } 
                newAppendixes.add(cia); 
            } 
        } 
        invoiceAppendixes = newAppendixes; 
    }
    
    /**
     * Returns the cluster of the first link even if that link is flagged 'D'.
     * getSingleCustomersPerCluster differs here: it returns null for a deleted first link. A null
     * or empty list gives null.
     */
    protected Cluster getSingleCluster(Customer c){
        ArrayList all = c.getAllCustomersPerCluster();
        if ((all == null)||(all.size()<=0)){
            return null; 
        } 
        return (((CustomersPerCluster)all.get(0)).getCluster()); 
    }
    
    /**
     * Only the first link is checked. A 'D' flag on it gives null, even if later links in the list
     * are live.
     */
    protected CustomersPerCluster getSingleCustomersPerCluster(Customer c){
        ArrayList all = c.getAllCustomersPerCluster();
        if ((all == null)||(all.size()<=0)){
            return null; 
        } 
        CustomersPerCluster cpc= (CustomersPerCluster)all.get(0);
        return (cpc.getDbFlag()=='D')?null:cpc; 
    }
    
    /**
     * Treats the customer as having at most one cluster link and records the change through db
     * flags: 'I' for a new link, 'U' for a changed one, 'D' for a removed one. Links are never
     * taken out of the list here.
     */
    protected void setSingleCluster(Customer c, Cluster newCluster){
        ArrayList all = c.getAllCustomersPerCluster();
        CustomersPerCluster cpc = null;
        // The new list is attached to the customer before anything is added, so a link appended
        // below is stored on the customer.
        if (all == null){
            all = new ArrayList();
            c.setAllCustomersPerCluster(all);
        }
        // The existing link is reused only when the list holds exactly one entry. With zero or
        // several entries cpc stays null: a non-null cluster then appends a new 'I' link, and a
        // null cluster changes nothing.
        if (all.size()==1){
            cpc = (CustomersPerCluster)all.get(0);
        }
        if (newCluster==null){
            // The link is kept and flagged 'D' so the deletion stays visible in the list.
            // getSingleCustomersPerCluster and getAllNotDeletedClusters then skip it.
            if (cpc!=null){
                cpc.setDbFlag('D');
            } 
        }
        else{
            if (cpc== null){
                cpc = new CustomersPerCluster();
                cpc.setCustomer(c);
                all.add(cpc);
                // The new link is flagged 'I' and already added to the customer's list, so a
                // second call with a cluster reuses it as the single entry.
                cpc.setDbFlag('I');
            }
            else if (cpc.getDbFlag()!='I'){
                cpc.setDbFlag('U');
            } 
            // The cluster is set after the flag has been decided, in the new-link branch and the
            // existing-link branch alike.
            cpc.setCluster(newCluster);
        }
    }
    
    public void setCustInterface(CustomerInterface customerInterface) {
        this.custInterface = customerInterface;
    }
    
    public CustomerInterface getCustInterface() {
        return this.custInterface;
    }
    
    public void setContractUsage(int contractUsage){
        this.contractUsage = contractUsage;
    }
    
    public void setPORequired(int poRequired){
        this.poRequired = poRequired;
    }
    
    public void setCalledFromErp(boolean calledFromErp){
        this.calledFromErp = calledFromErp;
    }
    
    public CustomerCoverPageInfo getCustomerCoverPageInfo() {
        return this.coverPageInfo;
    }
    
    public void setCustomerCoverPageInfo(CustomerCoverPageInfo info) {
        this.coverPageInfo = info;
    }
    
    
    public CustomerEDIInfo getCustomerEDIInfo(){
        return this.customerEDIInfo;
    }
    
    public void setCustomerEDIInfo(CustomerEDIInfo info) {
        this.customerEDIInfo = info;
    }
    
    public int getEdiMethod() {
        return this.ediMethod;
    }
    
    public void setEdiMethod(int ediMethod) {
        this.ediMethod = ediMethod;
    }
    
    /**
     * Like the other list setters here, it stores the reference it is given. No copy is made and
     * null is accepted.
     */
    public void setSurveyTypes(ArrayList types) {
        this.surveyTypes = types;
    }
    
    public ArrayList getAllInvoiceAppendixesForAddMode() {
        return allInvoiceAppendixesForAddMode;
    }
    
    public void setAllInvoiceAppendixesForAddMode(ArrayList allInvoiceAppendixesForAddMode) {
        this.allInvoiceAppendixesForAddMode = allInvoiceAppendixesForAddMode;
    }
    
    public void setDeliveryPoints(ArrayList points) {
        this.deliveryPoints = points;
    }
    
    public void setClientDelNoteRemarks(ArrayList remarks) {
        this.clientDelNoteRemarks = remarks;
    }
    
    public void setCustomerSpecialCharges(ArrayList charges) {
        this.customerSpecialCharges = charges;
    }
    
    public void setCustomerDownPayments (ArrayList downPayments){
        customerDownPayments = downPayments;
    }
    
    /**
     * Each option model fills two parallel arrays. optionValues[i] is the stored code and
     * optionText[i] is its label, so both arrays must have the same length and order. This one
     * stores codes 1 and 2 and, like the next two, extends the compliancy variant of the group
     * model.
     */
    public static class PutOnRBBtnGroup extends ABSCompliancyRBBtnGroupModel {
        /**
         * The bundle is loaded by the field initializer, which runs before the constructor body,
         * so the labels can be looked up there. Every instance loads it again.
         */
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public PutOnRBBtnGroup() {
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("1Invoice");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("2Statement");
        }
    }
    
    /**
     * Stores code 0 for the first option and 1 for the second. The codes are not the digits that
     * start the label keys.
     */
    public static class PORBBtnGroup extends ABSCompliancyRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public PORBBtnGroup() {
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("1POOption");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("2POMandatory");
        }
    }
    
    /**
     * Three options with codes 1 to 3, in the same order as their positions.
     */
    public static class SendStatementRBBtnGroup extends ABSCompliancyRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public SendStatementRBBtnGroup() {
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("1Always_with");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("2Only_if_Invoices_are");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("3Never");
        }
    }
    
    /**
     * Eight options, each with a code one above its position. For example, position 6 stores 7 and
     * position 7 stores 8.
     */
    public static class ReturnLinenRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ReturnLinenRBBtnGroup() {
            this.optionValues = new int[8];
            this.optionText = new String[8];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("1Next_visit");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("2Next_Week_Same_Route");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("310_Day_delay_Basis");
            this.optionValues[3] = 4;
            this.optionText[3] = res.getString("4Return_Route_in");
            this.optionValues[4] = 5;
            this.optionText[4] = res.getString("14_Day_delay_Basis");
            this.optionValues[5] = 6;
            this.optionText[5] = res.getString("28_Day_delay_Basis");
            this.optionValues[6] = 7;
            this.optionText[6] = res.getString("AcordingToDeliveryScheme");
            this.optionValues[7] = 8;
            this.optionText[7] = res.getString("lNext_visit_including_same_day");
        }
    }
    
    /**
     * The stored codes are 1 and 2, not the 0 and 1 that start the label keys.
     */
    public static class MaxOrderQtyWebRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public MaxOrderQtyWebRBBtnGroup() {
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("0NoMaximum");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("1MaximumMayBeDefined");
        }
    }
    
    /**
     * Codes 0 to 2 match their positions.
     */
    public static class StandardsBasedOnRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public StandardsBasedOnRBBtnGroup() {
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("0Manual_Entry");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("1Average_per_week");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("2Average_per_dayofweek");
        }
    }
    
    public static class StandardQuantitiesRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public StandardQuantitiesRBBtnGroup() {
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("Dlvr_standards");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("Usg_Standards");
        }
    }
    
    /**
     * Codes 1 to 3, each one above its position.
     */
    public static class LabelsRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public LabelsRBBtnGroup() {
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("labelsPrintedByLoundry");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("labelsPrintedByCustomer");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("preprintedLabels");
        }
    }
    
    /**
     * Codes 0 to 4, then 7, so 5 and 6 are skipped. A stored 5 or 6 matches no option in this
     * model, though the EU model offers both. The package-private constructor limits construction
     * to this package.
     */
    public static class PaymentTypeComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        PaymentTypeComboModel() {
            this.optionValues = new int[6];
            this.optionText = new String[6];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("Cash");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("1Check");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("2Credit_Card");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("3EFT");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("4EDI");
            this.optionValues[5] = 7;
            this.optionText[5] = res.getString("viaPayByCustomer");
        }
    }
    
    /**
     * Ten options. The codes run 0 to 7, then 10 and 11, so position and code differ at the end:
     * the ninth entry, at position 8, stores 10.
     */
    public static class PaymentTypeEUComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public PaymentTypeEUComboModel() {
            this.optionValues = new int[10];
            this.optionText = new String[10];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("Cash");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("1Check");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("2Credit_Card");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("3EFTn");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("4EDI");
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("Accept_Giro");
            this.optionValues[6] = 6;
            this.optionText[6] = res.getString("Automatic_Collection");
            this.optionValues[7] = 7;
            this.optionText[7] = res.getString("viaPayByCustomer");
            this.optionValues[8] = 10;
            this.optionText[8] = res.getString("lblPaymentMethodApprovalForPayment");
            this.optionValues[9] = 11;
            this.optionText[9] = res.getString("lblLetterOfIntendToPay");
        }
    }
    
    /**
     * res has no initializer, so the null check below always succeeds and the bundle is loaded on
     * every construction, as in the other models.
     */
    public static class RentPeriodComboModel extends ABSRBBtnGroupModel {
        
        private ABSResourceBundle res = null;
        
        public RentPeriodComboModel() {
            if (this.res == null) {
                this.res = ABSResourceBundle.getBundle("Customer_Res");
            }
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("In_Arrear");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("In_advance");
        }
    }
    
    /**
     * Four options with codes 0 to 3 matching their positions. The constructor is package-private.
     */
    public static class SendInvoiceByComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        SendInvoiceByComboModel() {
            this.optionValues = new int[4];
            this.optionText = new String[4];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("sendInvoiceRegularMail");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("sendInvoiceFax");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("sendInvoiceEMail");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("sendInvoiceEDI");
        }
    }
    
    
    /**
     * Codes 0, 2, 3, 5, 6 and 7. Codes 1 and 4 are absent, so a stored 1 or 4 matches no option
     * here.
     */
    public static class StatementFlagCodeComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        StatementFlagCodeComboModel() {
            this.optionValues = new int[6];
            this.optionText = new String[6];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("stmtFlgCodeCustPays");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("stmtFlgCodeSendToPlant");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("stmtFlgCodeMonthlyInvoices");
            this.optionValues[3] = 5;
            this.optionText[3] = res.getString("stmtFlgCodeMultipleStatements");
            this.optionValues[4] = 6;
            this.optionText[4] = res.getString("stmtFlgCodeCustReqStmts");
            this.optionValues[5] = 7;
            this.optionText[5] = res.getString("stmtFlgCodeWeeklyInvoices");
            
        }
    }
    /**
     * Two options with codes 1 and 2. The constructor is package-private.
     */
    public static class PrintInvoiceTypeComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        PrintInvoiceTypeComboModel() {
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("printInvoiceTypeLocal");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("printInvoiceTypeByExternalCompany");
        }
    }
    
    /**
     * The options depend on two plant modules, which the application server checks for the current
     * business unit's plant while the model is built. A failed check is only logged and counts as
     * the module being off.
     */
    public static class SplitInvoicesComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        SplitInvoicesComboModel() {
            boolean hasCostCenterGroup = false;
            try {
                hasCostCenterGroup = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"COSTCENTERGROUP");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            
            boolean hasInvoiceByReference = false;
            try {
                hasInvoiceByReference = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INVOICEBYREFERENCE");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            
            // The array size is 4 when both modules are on, 2 when neither is, and 3 when exactly
            // one is. Example: cost-center group on and invoice-by-reference off gives 3 options
            // with codes 0, 2 and 4.
            this.optionValues = new int[hasCostCenterGroup && hasInvoiceByReference ? 4 : !hasCostCenterGroup && !hasInvoiceByReference ? 2 : 3];
            this.optionText = new String[hasCostCenterGroup && hasInvoiceByReference ? 4 : !hasCostCenterGroup && !hasInvoiceByReference ? 2 : 3];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("No_split_up");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("Per_cost_center");
            // The third slot goes to whichever module is on. With both on, code 4 sits at position
            // 2 and code 5 at position 3. With neither on, only codes 0 and 2 exist and no branch
            // runs.
            if (hasCostCenterGroup && !hasInvoiceByReference) {
                this.optionValues[2] = 4;
                this.optionText[2] = res.getString("Per_cost_center_group");
            } else if(!hasCostCenterGroup && hasInvoiceByReference) {
                this.optionValues[2] = 5;
                this.optionText[2] = res.getString("Per_Customer_Reference");
            } else if(hasCostCenterGroup && hasInvoiceByReference) {
                this.optionValues[2] = 4;
                this.optionText[2] = res.getString("Per_cost_center_group");
                
                this.optionValues[3] = 5;
                this.optionText[3] = res.getString("Per_Customer_Reference");
            }
        }
    }
    
    /**
     * Two options, codes 0 and 1.
     */
    public static class ShowQuantitiesOnDeliveryNoteRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ShowQuantitiesOnDeliveryNoteRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("rbProductLevel");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("rbProductSizeLevel");
        }
    }
    
    
    
    /**
     * Codes 1 and 2.
     */
    public static class InscanPwbRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public InscanPwbRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblInscanInBulk");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblInregistrationPerClient");
        }
    }
    
    /**
     * Shares the label for code 1 with ReturnInactiveRBBtnGroup. Only the label for code 2
     * differs.
     */
    public static class ReturnRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ReturnRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblReturnSender");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblReturnOwner");
        }
    }
    
    
    /**
     * Same code 1 label as ReturnRBBtnGroup. Code 2 has its own label.
     */
    public static class ReturnInactiveRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ReturnInactiveRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblReturnSender");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblMoveClient");
        }
    }
    
    
    public static class AcceptProductsRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public AcceptProductsRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblAcceptAllProducts");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblAcceptOnlyFromPlpc");
        }
    }
    
    
    /**
     * Three options, codes 0 to 2 matching their positions.
     */
    public static class ClientFilterRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ClientFilterRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblClientFilterNoFilter");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblClientFilterFM");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblClientFilterProductFM");
        }
    }
    
    
    
    /**
     * Codes 1 to 3, each one above its position.
     */
    public static class ReturnItemsRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ReturnItemsRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblNextVisit");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblSameRoute");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("lblReturnRoute");
        }
    }
    
    
    /**
     * Five options, codes 0 to 4 matching their positions.
     */
    public static class SortOrderRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public SortOrderRBBtnGroup() {
            super();
            this.optionValues = new int[5];
            this.optionText = new String[5];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblClientDeliveryNote");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblClientNumber");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblClientSearchName");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("lblDepartmentRoom");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("lblDepartmentSequenceRoom");
        }
    }
    
    /**
     * A fixed list of eight options with codes 0 to 7. OutScanSortComboModel, by contrast, changes
     * its list with the plant configuration.
     */
    public static class OutScanSortRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public OutScanSortRBBtnGroup() {
            super();
            this.optionValues = new int[8];
            this.optionText = new String[8];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblNoSortingInfo");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblDepartmentNumber");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblRoomNumber");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("lblBoxNumber");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("lblDeliveryPoint");
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("lblServiceTeam");
            this.optionValues[6] = 6;
            this.optionText[6] = res.getString("lblClientNumber");
            this.optionValues[7] = 7;
            this.optionText[7] = res.getString("lblBox_DepartmentNumber");
        }
    }
    
    public static class FrequencyRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public FrequencyRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("rbDirect");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("rbPeriodical");
        }
    }
    
    
    /**
     * Three options, codes 1 to 3.
     */
    public static class ChargeRentRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ChargeRentRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("ChargeFixedNrBankLockers");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("ChargeOccupiedLocker");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("chargePerCircGarmPerLocker");
        }
    }
    
    public static class ChargeServiceRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ChargeServiceRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("ChargeLocker");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("ChargeGarmentLocker");
        }
    }
    /**
     * Six options, codes 0 to 5 matching their positions.
     */
    public static class CustomerRelatedComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public CustomerRelatedComboModel() {
            super();
            this.optionValues = new int[6];
            this.optionText = new String[6];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("Not_applicable");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("Related_to_this");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("Related_to_bill_to");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("Related_to_master");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("Related_to_common_customer");
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("Related_to_other_customer");
        }
    }
    
    /**
     * Codes 0 to 2.
     */
    public static class ChargeRepairsComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ChargeRepairsComboModel() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("No_repair_charge");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("Charge_repair_show");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("Charge_repair_show1");
        }
    }
    
    
    
    /**
     * Code 1 comes first and code 0 second, so position 0 stores 1 and position 1 stores 0.
     */
    public static class SendInvoiceToRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public SendInvoiceToRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("rbBillToCustomer");
            this.optionValues[1] = 0;
            this.optionText[1] = res.getString("rbDelToCustomer");
        }
    }
    
    /**
     * Three options, codes 1 to 3.
     */
    public static class PayByCustomerTypeRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public PayByCustomerTypeRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("rbPayByCustomerTypeSendPaybyListInclInvoices");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("rbPayByCustomerTypeSendPaybyListInvoicesToDebtor");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("rbPayByCustomerTypeDoNotSendPaybyList");
        }
    }
    
    
    public static class PaymentMethodRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public PaymentMethodRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("Cash_on_delivery");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("Charge");
        }
    }
    
    /**
     * Six options, codes 0 to 5 matching their positions.
     */
    public static class PrintClientDeliveryNoteBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

        public PrintClientDeliveryNoteBtnGroup() {

            this.optionValues = new int[6];
            this.optionText = new String[6];

            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("printCDNManual");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("printCDNOutscanClosingBatch");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("printCDNSoilChangeBatch");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("printCDNSoilChangeClient");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("printCDNOutscanChangeClient");
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("printCDNOutscanSoilChangeClient");
        }
    }
    
    public static class CustomerClientRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public CustomerClientRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblResidents");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblPrivatePersons");
        }
    }
    
    /**
     * Codes 0 to 2.
     */
    public static class AllowRepairRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public AllowRepairRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblRepairNotAllowed");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblRepairAllowed");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblRepairSpecify");
        }
    }
    
    /**
     * Seven options with codes 1 to 7, each one above its position. The constructor is
     * package-private.
     */
    public static class RentSpecificationComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        RentSpecificationComboModel() {
            this.optionValues = new int[7];
            this.optionText = new String[7];
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("Products_per_Wearer");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("Products_per_Wearer1");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("Wearers_totals_only");
            this.optionValues[3] = 4;
            this.optionText[3] = res.getString("Quantities_per");
            this.optionValues[4] = 5;
            this.optionText[4] = res.getString("Number_of_men_per");
            
            this.optionValues[5] = 6;
            this.optionText[5] = res.getString("Per_Wearer_Function");
            
            this.optionValues[6] = 7;
            this.optionText[6] = res.getString("Wearer_Function_Fixed_Total_Price");
            
        }
    }
    
    
    
    /**
     * Four server lookups decide the list. Each failure is logged, and the flag or setting keeps
     * its false or 0 default.
     */
    public static class OutScanSortComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        OutScanSortComboModel() {
            // if module ASSISTEDSORTING is on then option 8 - "Bank/Locker/Sticker" is added
            boolean hasAssistedSort = false;
            try {
                hasAssistedSort = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ASSISTEDSORTING");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e,"");
            }
            
            boolean hasAmtSort = false;
            try {
                hasAmtSort = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"AMTSORT");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e,"");
            }
            
            int settingSortBatchInterface = 0;
            try {
                settingSortBatchInterface = ProxyAppServer.getInstance().getIntegerSettingValue("SORTBATCHINTERFACE");
            } catch (Exception ex){
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
            
            boolean hasSortingSystem = false;
            try {
                hasSortingSystem = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SORTINGSYSTEM");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e,"");
            }
            
            // The base of 9 covers codes 0 to 7 plus the trailing washing-process entry. Each
            // active optional entry adds one. Example: assisted sorting on and the sort-address
            // condition met give 11 slots with codes 0 to 10. With only the sort-address
            // condition, 10 slots hold codes 0 to 7, then 9 and 10.
            int noOfOptions = 9;
            if ( hasAssistedSort ) noOfOptions++;
            
            // The sort-address option appears when the AMTSORT module is on, or when
            // SORTBATCHINTERFACE equals 1 and the SORTINGSYSTEM module is on. The same test is
            // repeated below and must stay identical, or the array size and the filled slots no
            // longer match.
            if (hasAmtSort || (settingSortBatchInterface == 1 && hasSortingSystem)) noOfOptions++;
            
            this.optionValues = new int[noOfOptions];
            this.optionText = new String[noOfOptions];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("No_sorting_info");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("Department");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("Bank/Locker");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("Garment_Dispenser");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("Delivery_Point");
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("lblServiceTeam_Text");
            this.optionValues[6] = 6;
            this.optionText[6] = res.getString("lblFinishingMethod");
            this.optionValues[7] = 7;
            this.optionText[7] = res.getString("lblSize");
            
            // idx is the next free slot after the eight fixed entries. The optional codes 8 and 9
            // are packed without gaps, and code 10 always fills the last slot.
            int idx = 8;
            if (hasAssistedSort){
                this.optionValues[8] = 8;
                this.optionText[8] = res.getString("Bank/Locker/Sticker");
                idx++;
            }
            
            if (hasAmtSort || (settingSortBatchInterface == 1 && hasSortingSystem)){
                this.optionValues[idx] = 9;
                this.optionText[idx] = res.getString("sortAddress");
                idx++;
            }
            
            this.optionValues[idx] = 10;
            this.optionText[idx] = res.getString("lblWashingProcess");
            idx++;
        }
    }
    
    /**
     * Codes 0 to 2. The constructor is package-private.
     */
    public static class EdiFaktMethodComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        EdiFaktMethodComboModel() {
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("rbEdiMethodNA");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("rbEdiMethodRipplinger");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("rbEdiMethodSeeberger");
        }
    }
    /**
     * Four options, codes 1 to 4.
     */
    public static class EmblemSpecificationComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        EmblemSpecificationComboModel() {
            this.optionValues = new int[4];
            this.optionText = new String[4];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("Per_Wearer_Detailed");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("Per_Wearer_Summarized");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("Detailed");
            this.optionValues[3] = 4;
            this.optionText[3] = res.getString("Summarized");
            
        }
    }
    
    /**
     * Codes 0 to 3 matching their positions. It shares the label for code 0 with
     * CustomerRelatedComboModel.
     */
    public static class GarmentInsuranceComboModel extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public GarmentInsuranceComboModel() {
            super();
            this.optionValues = new int[4];
            this.optionText = new String[4];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("Not_applicable");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("For_repairs");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("For_Loss_Charges");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("For_Repairs_and_Loss_Charges");
        }
    }
    
    public static class TaxRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public TaxRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("rbTaxable_Text");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("rbTaxExemptCode_Text");
        }
    }
    
    public static class ConsignmentNoteLevelRBBtnGroup extends ABSRBBtnGroupModel {
        
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public ConsignmentNoteLevelRBBtnGroup() {
            super();
            // This setting lookup is not inside a try, so any exception it throws leaves the
            // constructor. The module check below is logged instead and counts as off.
            int consignmentDVReference = ProxyAppServer.getInstance().getIntegerSettingValue("CONSIGNMENTDVREFERENCE");
            
            // Check if module PackingNoteByReference is switched on:
            boolean hasPackingNoteByReference = false;
            try {
                hasPackingNoteByReference = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKINGNOTEBYREFERENCE");
            } catch (Exception ex){
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
            
            // The customer-reference option appears when the module is on or the setting equals 1.
            // Example: module off and setting 1 give 5 options, the last with code 4. Module off
            // and setting 0 give 4 options.
            boolean useCustomerReference = false;
            if (hasPackingNoteByReference) {
                useCustomerReference = true ;
            } else if (consignmentDVReference==1) {
                useCustomerReference = true ;
            }
            
            this.optionValues = new int[useCustomerReference?5:4];
            this.optionText = new String[useCustomerReference?5:4];
            
            this.optionValues[0] = 0;
            // Code 0 has an empty label, so the first entry shows no text.
            this.optionText[0] = "";
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblCustomer");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("Department");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("Delivery_Point");
            if (useCustomerReference) {
                this.optionValues[4] = 4;
                this.optionText[4] = res.getString("lblCustomerReference");
            }
        }
    }
    
    
    public static class PricePWBRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public PricePWBRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblNoPrice");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblInvoicePrice");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblSpecificPriceExclVat");
        }
    }
    
    /**
     * The labels are the separator characters themselves, not bundle text: code 1 is a comma and
     * code 2 a semicolon.
     */
    public static class CSVFileSeparatorRBBtnGroup extends ABSRBBtnGroupModel {
        public CSVFileSeparatorRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            this.optionValues[0] = 1;
            this.optionText[0] = ",";
            this.optionValues[1] = 2;
            this.optionText[1] = ";";
        }
    }
    
    // Choice for stockroom/BU
    public static class CustomerTypeRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        /**
         * Both lookups share one try. If either throws, both flags are reset to false, even if the
         * module check had already succeeded.
         */
        public CustomerTypeRBBtnGroup() {
            super();
            
            boolean useMAG = false;
            boolean settingInternalBU = false;
            
            try {
                useMAG = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MAG");
                settingInternalBU = ProxyAppServer.getInstance().getIntegerSettingValue("INTERNALBUSINESSUNIT") == 1;
            } catch (Exception e) {
                useMAG = false;
                settingInternalBU = false;
                ExceptionHandler.handleWithLogOnly(e,"");
            }
            
            // Two slots when both flags are true, one otherwise.
            this.optionValues = new int[(useMAG && settingInternalBU)?2:1];
            this.optionText = new String[(useMAG && settingInternalBU)?2:1];
            
            // opt advances only after the stockroom entry. With both flags on, business unit lands
            // at position 1; with only the setting on, it lands at position 0.
            int opt = 0;
            
            if(useMAG){
                this.optionValues[opt] = 1;
                this.optionText[opt++] = res.getString("lblStockRoom");
            }
            if(settingInternalBU){
                this.optionValues[opt] = 2;
                this.optionText[opt] = res.getString("lblBusinessUnit");
            }
        }
    }
    
    
    
    /**
     * Inner class for the input for the date.
     */
    protected static class DateInputDialog extends ABSSelectionDialog2 {
        /**
         * Filled in jbInit and used later for the dialog's labels and messages.
         */
        private transient ABSResourceBundle res;
        
        protected JLabel lblNewDate;
        protected JABSDateField dfNewDate;
        
        protected Date defaultDate;
        protected Date oldCutOffDateX;
        
        
        /**
         * Fields are assigned before setVisible, because OK validation reads oldCutOffDateX. A
         * modal dialog's setVisible(true) blocks until the dialog closes, so getDate holds the
         * result when the constructor returns. If jbInit fails, the stack trace is printed and
         * construction goes on.
         */
        public DateInputDialog(Frame frame, Date defaultDate, Date oldCutOffDateX){
            super(frame);
            try {
                jbInit();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            pack();
            centerDialog();
            dfNewDate.setDate(defaultDate);
            this.oldCutOffDateX = oldCutOffDateX;
            this.defaultDate = defaultDate;
            setModal(true);
            setVisible(true);
        }
        
        /**
         * The base dialog's jbInit runs first. The bundle is then loaded before the first label
         * lookup that uses it.
         */
        public void jbInit() throws Exception {
            super.jbInit();
            res = ABSResourceBundle.getBundle("Customer_Res");
            ABSGridBagPanel panel = new ABSGridBagPanel();
            
            this.setTitleDialog(res.getString("msgEnterNewC"));
            
            // adding the panel components
            lblNewDate = new JLabel();
            lblNewDate.setText(res.getString("dfNewCutOffDate"));
            
            dfNewDate = new JABSDateField();
            
            // adding the components to the panel
            panel.addComponent(this.lblNewDate, 1, 1);
            panel.addComponent(this.dfNewDate,1,2);
            
            // adding the panel to the content panel
            this.getContentPane().add(panel,BorderLayout.CENTER);
        }
        
        /**
         * Overrides a base-dialog hook to return false for this dialog.
         */
        protected boolean showFaddingLabel(){
            return false;
        }
        
        /**
         * Called when Ok was clicked. Check if the new date < oldCutOffDate then it cannot continue.
         */
        protected boolean actionsBeforeClosing() {
            // Only a date strictly earlier than the old cut-off is rejected; the same day passes.
            // The temporary date field formats the old date the way date fields show dates.
            // Returning false keeps the dialog open.
            if(ABSUtil.compareSQLDates(this.dfNewDate.getSQLDate(), this.oldCutOffDateX) < 0) {
                JABSDateField df = new JABSDateField();
                df.setDate(this.oldCutOffDateX);
                JOptionPane.showMessageDialog(this,
                        res.getString("msgNewCutOffDateSmall") + " " + df.getText(),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            else {
                return true;
            }
        }
        /**
         * action when Cancel was cliked
         */
        protected boolean actionCancel() {
            super.actionCancel();
            
            // Clears the date after the base cancel, so getDate no longer returns the default date
            // once the user has cancelled.
            this.dfNewDate.setDate(null);
            
            return true;
        }
        
        /**
         * returns the new date
         */
        public Date getDate() {
            // Reads the field when called, so it reflects the last entry, or the cleared field
            // after a cancel.
            return this.dfNewDate.getSQLDate();
        }
        
    } // End of inner class DateInputDialog
    
    
    /**
     * Lost business form that also offers to change only the inactive date.
     */
    public static class MyRecordLostBusinessForm extends RecordLostBusinessForm {
        /**
         * Stores the closing choice as 0 for cancel, 1 for OK and 2 for change date only. Each
         * path builds a new LostBusiness, loads it from the form, and ends through the inherited
         * actionCancel.
         */
        protected JABSButton btnChangeDateOnly;
        protected int lostBusinessAns;
        protected LostBusiness lostBusiness;
        
        public MyRecordLostBusinessForm(Frame parentFrame, Customer customer, Date inactiveDate) throws Exception {
            super(true, parentFrame, customer, inactiveDate);
        }
        
        /**
         * Fetched from the server on every call and not cached.
         */
        protected int getSettingInactivateCustomer() {
            return ProxyAppServer.getInstance().getIntegerSettingValue("INACTIVATECUSTOMER");
        }
        
        /**
         * The bundle is loaded only if it isn't set yet. The button gets its listener each time
         * the panel is built. Buttons are added in the order OK, change date only, Cancel, and the
         * middle one appears only when the setting equals 2.
         */
        protected void paintSouthPanel() {
            if (res == null) {
                res = ABSResourceBundle.getBundle("RecordLostBusiness_Res");
            }
            btnChangeDateOnly = new JABSButton(false);
            btnChangeDateOnly.setText(res.getString("btnChangeDateOnly"));
            btnChangeDateOnly.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
            btnChangeDateOnly.addActionListener(ev -> actionChangeDateOnlyPressed());
            btnChangeDateOnly.setPreferredSize(new Dimension(160, 35));
            southPanel = new JPanel();
            southPanel.add(btnOk);
            // the "change date only" button is offered only when the setting is 2
            if (getSettingInactivateCustomer() == 2) {
                southPanel.add(btnChangeDateOnly);
            }
            southPanel.add(btnCancel);
        }
        
        /**
         * Even a cancel loads the form into a new LostBusiness, so getLostBusiness is non-null
         * after any of the three close paths. Callers must check getAnswer before using the
         * result.
         */
        public void actionCancel() {
            lostBusinessAns = 0;
            lostBusiness = new LostBusiness();
            loadLostBusiness(lostBusiness);
            super.actionCancel();
        }
        
        /**
         * If validation fails, it returns false with no state changed. On success it records
         * answer 1 and ends through the inherited cancel, so callers read getAnswer, not this
         * return value.
         */
        public boolean actionOk() {
            if (!validateOk()) {
                return false;
            }
            lostBusinessAns = 1;
            lostBusiness = new LostBusiness();
            loadLostBusiness(lostBusiness);
            super.actionCancel();
            return false;
        }
        
        /**
         * Skips validateOk, unlike actionOk, and records answer 2 before closing the same way.
         */
        protected void actionChangeDateOnlyPressed() {
            lostBusinessAns = 2;
            lostBusiness = new LostBusiness();
            loadLostBusiness(lostBusiness);
            super.actionCancel();
        }
        
        /**
         * 0 before any button is used, which is the int default and also the cancel code.
         */
        public int getAnswer() {
            return lostBusinessAns;
        }
        
        public LostBusiness getLostBusiness() {
            return lostBusiness;
        }
    }
    
    /**
     * Treats a group of components as one data field for tooltips. The array is kept as passed,
     * not copied. Every element must be an ABSDataEntryField, or setting a tooltip throws
     * ClassCastException.
     */
    protected class GroupComponents implements ABSDataField {
        private Component[] vector;
        private String toolTip;
        
        public GroupComponents(Component[] vector) {
            this.vector = vector;
        }
        
        /**
         * @see obvatia.swing.ABSDataField#setABSToolTipText(String)
         */
        public void setABSToolTipText(String toolTip) {
            // The tooltip is stored for getABSToolTipText and copied to every component in the
            // group.
            this.toolTip = toolTip;
            for(int i=0;i<vector.length;i++) {
                ((ABSDataEntryField)vector[i]).setABSToolTipText(toolTip);
            }
        }
        /**
         * @see obvatia.swing.ABSDataField#getABSToolTipText()
         */
        public String getABSToolTipText() {
            // Returns the last tooltip set, or null before any call.
            return toolTip;
        }
    }
    
    /**
     * Inner class for dialog info date
     */
    protected static class AddFlagDialog extends ABSSelectionDialog {
        
        protected JLabel lblAddFlagForCust;
        protected JABSDateField dfStartDate;
        /**
         * An inactiveDate equal to ABSUtil.getABSMaxDate() is treated as no inactive date.
         */
        protected Date defaultDate, inactiveDate;
        
        private transient ABSResourceBundle res;
        
        /**
         * With a real inactive date D, the default start date is D minus 7 days. With the max date
         * it is today. The field is set after the base constructor returns, then the dialog is
         * shown modally, so the constructor blocks until it closes.
         */
        public AddFlagDialog(Frame frame, Date inactiveDate) throws Exception{
            super(frame, false, false, "");
            this.setTitle(res.getString("msgAddFlag"));
            this.btnCancel.setVisible(false);
            this.inactiveDate = inactiveDate;
            if(inactiveDate.compareTo(ABSUtil.getABSMaxDate())!=0)
                this.defaultDate = ABSUtil.getDatePlusDays(inactiveDate, -7);
            else
                defaultDate = new Date(java.lang.System.currentTimeMillis());
            this.dfStartDate.setDate(defaultDate);
            setModal(true);
            setVisible(true);
        }
        
        /**
         * Builds the label and date field into a new grid panel assigned to mainPanel and hides
         * Cancel, so only OK closes the dialog. The bundle is loaded here before the title and
         * label lookups.
         */
        public void initializeMainPanel() throws Exception {
            res = ABSResourceBundle.getBundle("Customer_Res");
            this.setTitle(res.getString("msgAddFlag"));
            this.btnCancel.setVisible(false);
            lblAddFlagForCust = new JLabel();
            lblAddFlagForCust.setText(res.getString("lblAddFlagForCust"));
            dfStartDate = new JABSDateField();
            dfStartDate.setDate(defaultDate);
            mainPanel = new ABSGridBagPanel();
            mainPanel.addComponent(this.lblAddFlagForCust, 1, 1);
            mainPanel.addComponent(this.dfStartDate,1,2);
        }
        
        /**
         * Called when Ok is pressed. Checks the entered start date against the inactive date
         * (or the default date when there is no inactive date); if it is invalid it cannot continue.
         */
        public boolean actionOk(){
            // With a real inactive date D, any start on or after D is rejected and the field
            // resets to the default. Without one, any start before the default, which is today at
            // construction, is rejected and the entry is kept. Example: entering D itself fails
            // the first test.
            if(ABSUtil.compareSQLDates(inactiveDate, ABSUtil.getABSMaxDate()) != 0 &&
                    ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), inactiveDate) >= 0) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgNewStartDateBig") + " " + inactiveDate,
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                this.dfStartDate.setDate(defaultDate);
                return false;
            }
            else if(ABSUtil.compareSQLDates(inactiveDate, ABSUtil.getABSMaxDate()) == 0
                    && ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), defaultDate) < 0) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgNewStartDateSmall") + " " + defaultDate,
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else{
                return true;
            }
        }
        
        /**
         * Returns the date.
         */
        public Date getDate(){
            return dfStartDate.getSQLDate();
        }
    }
    
    
    /**
     * Text field that masks its content with '*' when the user is not authorized to see it.
     */
    public static class MyStringTextField extends JABSStringTextField {
        /**
         * Holds the real value. When the user is not authorized, the display shows only asterisks.
         */
        private String text;
        private boolean userAuthorized;
        
        public MyStringTextField() {
            
        }
        
        /**
         * Only stores the flag. Display and getText change with the next setText.
         */
        public void setUserAuthorized(boolean authorized) {
            userAuthorized = authorized;
        }
        
        public boolean isUserAuthorized(){
            return userAuthorized;
        }
        
        /**
         * When unauthorized, each character becomes '*', so "abc" displays as "***". Null is
         * passed through as is. When authorized, the text is shown unchanged.
         */
        public void setText(String newText) {
            text = newText;
            if(!userAuthorized) {
                if(text == null) {
                    super.setText(text);
                    return;
                }
                StringBuilder sb = new StringBuilder("");
                for(int i=0; i<text.length(); i++) {
                    sb.append("*");
                }
                super.setText(sb.toString());
            }
            else
                super.setText(text);
        }
        
        /**
         *
         * Gets the text contained in this TextComponent.
         *
         */
        public String getText(){
            // When unauthorized, it returns the stored real value rather than the asterisks on
            // screen. When authorized, it returns the displayed text, including the user's edits.
            if(!userAuthorized)
                return text;
            else
                return super.getText();
        }
        /**
         * Uses getText, so a masked field reports its real content. Null, empty and
         * whitespace-only text all count as not filled.
         */
        public boolean isFilled(){
            String text = this.getText();
            if (text == null) {
                return false;
            }
            text = text.trim();
            if (text.equals("")) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Keeps an optional table panel and the form that opened the frame, so closing can check child
     * dialogs and give focus back to the customer form.
     */
    protected static class MyJFrame extends JFrame {
        private JABSTablePanel tablePanel;
        private JABSPresentationObject parentDataEntryForm = null;
        
        public MyJFrame(String title, JABSTablePanel tablePanel, JABSPresentationObject parentFrame) {
            super(title);
            this.tablePanel = tablePanel;
            this.parentDataEntryForm = parentFrame;
        }
        
        /**
         * @see java.awt.Window#processWindowEvent(WindowEvent)
         */
        protected void processWindowEvent(WindowEvent e) {
            // The base handling runs first. Only WINDOW_CLOSING then triggers actionClose.
            super.processWindowEvent(e);
            if(e.getID() == WindowEvent.WINDOW_CLOSING) {
                actionClose();
            }
        }
        
        public boolean actionClose() {
            // Focus returns to the customer name before the close check, even if closing is then
            // refused.
            if(parentDataEntryForm != null && parentDataEntryForm instanceof JCustomer){
                ((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
            }
            // If a child dialog refuses to close, the frame stays open and false is returned.
            if(canCloseChildDialogs()){
                setVisible(false);
                dispose();
                return true;
            } else {
                return false;
            }
        }
        
        public boolean canCloseChildDialogs(){
            // With no table panel nothing can block, so the answer is true.
            return (tablePanel==null)?true:tablePanel.actionCloseDataEntryDialog();
        }
        
        /**
         * @see java.awt.Window#dispose()
         */
        public void dispose() {
            // The table panel is destroyed before the frame is released. A successful actionClose
            // calls dispose, so this runs on every successful close.
            if(tablePanel != null)
                tablePanel.actionDestroy();
            super.dispose();
        }
    }
    
    /**
     * Eight options, codes 0 to 7 matching their positions. The constructor is package-private.
     */
    public static class GarmentBatchSortingComboModel extends ABSRBBtnGroupModel {
        
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        GarmentBatchSortingComboModel() {
            
            int noOfOptions = 8;
            this.optionValues = new int[noOfOptions];
            this.optionText = new String[noOfOptions];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblNoSorting");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("Department");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("Delivery_Point");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("lblCupboardLocker");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("lblWearerNumber");
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("lblProductSize");
            this.optionValues[6] = 6;
            this.optionText[6] = res.getString("lblProduct");
            this.optionValues[7] = 7;
            this.optionText[7] = res.getString("lblSize");
        }
    }
    
    /**
     * Custom garment production - sorting and definition for customer
     */
    public static class CGPSortingDefinitionComboModel extends ABSRBBtnGroupModel {
        
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        /**
         * Eight options, codes 0 to 7. Several labels are shared with
         * GarmentBatchSortingComboModel.
         */
        CGPSortingDefinitionComboModel() {
            
            int noOfOptions = 8;
            this.optionValues = new int[noOfOptions];
            this.optionText = new String[noOfOptions];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblCustomer");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblDepartment_Text");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblCupboard");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("lblCupboardLocker");
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("lblWearerNumber");
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("lblWearerName");
            this.optionValues[6] = 6;
            this.optionText[6] = res.getString("lblProduct");
            this.optionValues[7] = 7;
            this.optionText[7] = res.getString("lblProductSize");
        }
    }
    
    /**
     * Four options, codes 1 to 4.
     */
    public static class BonusPaidToRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public BonusPaidToRBBtnGroup() {
            super();
            this.optionValues = new int[4];
            this.optionText = new String[4];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblCustomerSelf");
            
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblBillToCustomer");
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("lblBonusMasterAccount");
            
            this.optionValues[3] = 4;
            this.optionText[3] = res.getString("lblOtherCustomer");
            
        }
    }
    
    /**
     * Codes 1 and 2, reusing labels used elsewhere for customer and department.
     */
    public static class PoolClientRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public PoolClientRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblCustomer");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblDepartment_Text");
        }
    }
    
    /**
     * Reads three float settings for factors A, B and C. A failed lookup is logged, and that value
     * stays 0.0.
     */
    public static class LinenReduceFactorRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public LinenReduceFactorRBBtnGroup() {
            
            float settingReduceFactorA = 0f;
            try {
                settingReduceFactorA = ProxyAppServer.getInstance().getFloatSettingValue("REDUCEFACTORA");
            } catch (Exception ex){
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
            
            float settingReduceFactorB = 0f;
            try {
                settingReduceFactorB = ProxyAppServer.getInstance().getFloatSettingValue("REDUCEFACTORB");
            } catch (Exception ex){
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
            
            float settingReduceFactorC = 0f;
            try {
                settingReduceFactorC = ProxyAppServer.getInstance().getFloatSettingValue("REDUCEFACTORC");
            } catch (Exception ex){
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
            
            this.optionValues = new int[7];
            this.optionText = new String[7];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("cmbLinenReduceFactor0"); //None
            this.optionValues[1] = 1;
            // The labels for A, B and C show their setting value in parentheses. A setting of 0.5
            // gives "label (0.5)", and a failed lookup shows "(0.0)". The combination options 4 to
            // 6 show no values.
            this.optionText[1] = res.getString("cmbLinenReduceFactor1") + " (" + settingReduceFactorA + ")"; //A
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("cmbLinenReduceFactor2") + " (" + settingReduceFactorB + ")"; //B
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("cmbLinenReduceFactor3") + " (" + settingReduceFactorC + ")"; //C
            this.optionValues[4] = 4;
            this.optionText[4] = res.getString("cmbLinenReduceFactor4"); //A+B
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("cmbLinenReduceFactor5"); //A+C
            this.optionValues[6] = 6;
            this.optionText[6] = res.getString("cmbLinenReduceFactor6"); //B+C
        }
    }
    
    /**
     * Codes 0 and 1.
     */
    public static class InvoiceInCurrencyRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public InvoiceInCurrencyRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblInvoiceInCustomerCurrency");
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblInvoiceInSpecificCurrency");
        }
    }
    
    /**
     * Code 0 has an empty label, and codes 1 to 3 follow in order.
     */
    public static class LockerFeedScanningRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        
        public LockerFeedScanningRBBtnGroup() {
            super();
            this.optionValues = new int[4];
            this.optionText = new String[4];
            
            this.optionValues[0] = 0;
            this.optionText[0] = "";
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblPrimaryID");
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblSecondaryID");
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("lblBoth");
        }
    }
}
