/*
 * Shows the contact persons of the customer set through setCustomer, loading them from the
 * customer manager with a flag taken from the only-active check box, which reloads the table when
 * clicked. Phone and fax mask settings arrive through three setters and are kept in fields; the
 * edit dialog copies them into its JContactPerson when it is built and again whenever a setter
 * runs while it exists. fillSurveyInformation ties the survey types of a parent JCustomer to the
 * contact person objects the table now holds.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.models.customer.ContactPersonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The contact persons of one customer, all of them or only the active ones. Each is edited in a
 * {@link JContactPerson} that gets the phone and fax masks of the customer's country.
 */
public class ContactPersonTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ContactPerson_Res");
    private Customer customer;
    private JABSCheckBox cbOnlyActive;
    private String maskPhoneFax;
    private List<PhoneFaxDefinition> listOfMasks;
    private boolean useNationalMask;
    private boolean surveyControlsEnabled = true;
    private ContactPersonDialog contactPersonDialog;

    public ContactPersonTable(Frame frame, JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("titleContact_Person"));
        setParentPresentationObject(parentDataEntryForm);
        if (parentDataEntryForm != null)
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
    }

    @Override
    protected void createHeaderPanel() {
        // If this runs before the field initializer of res has, res is still null, so the bundle
        // is loaded here.
        if (res == null)
            res = ABSResourceBundle.getBundle("ContactPerson_Res");
        cbOnlyActive = new JABSCheckBox();
        cbOnlyActive.setText(res.getString("cbOnlyActive"));
        // Each click reloads the rows, since getCollection reads the check box state.
        cbOnlyActive.addActionListener(e -> populate());
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        headerPanel.add(cbOnlyActive);
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        setParentObject(customer);
        // Only a customer already stored (ID above zero) has contact persons to load; a new one
        // keeps whatever rows the table holds.
        if (customer != null && customer.getID() > 0)
            populate();
    }

    @Override
    public void refreshToolbar() {
        super.refreshToolbar();
    }

    public void setMaskPhoneFax(String maskPhoneFax) {
        this.maskPhoneFax = maskPhoneFax;
        // Only a dialog already built needs the new value pushed; one built later reads the fields
        // in its constructor.
        if (contactPersonDialog != null)
            contactPersonDialog.applyMasks();
    }

    public void setListOfMasks(List<PhoneFaxDefinition> listOfMasks) {
        this.listOfMasks = listOfMasks;
        if (contactPersonDialog != null)
            contactPersonDialog.applyMasks();
    }

    public void setUseNationalMask(boolean useNationalMask) {
        this.useNationalMask = useNationalMask;
        if (contactPersonDialog != null)
            contactPersonDialog.applyMasks();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // For a missing or unsaved customer the rows already in the model are returned, so a
        // refresh leaves them as they are instead of querying the server.
        if (customer == null || customer.getID() <= 0)
            return tableModel.getDataArray();
        // The null check on the check box covers a call made before the header panel exists; it
        // then counts as unchecked, so all contact persons load.
        return ProxyAppServer.getInstance().getCustomerMgr().getAllContactPersonsPerCustomer(customer.getID(),
                cbOnlyActive != null && cbOnlyActive.isSelected());
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, ContactPerson.class);
    }

    /**
     * The survey types of the parent customer form point at the contact persons as they now stand
     * in the table; one whose contact person was removed loses it.
     */
    public void fillSurveyInformation() {
        if (!surveyControlsEnabled || !(getParentPresentationObject() instanceof JCustomer))
            return;
        ArrayList surveyTypes = ((JCustomer) getParentPresentationObject()).surveyTypes;
        ArrayList persons = tableModel.getDataArray();
        if (surveyTypes == null)
            return;
        for (Object o : surveyTypes) {
            CustomerSurveyType st = (CustomerSurveyType) o;
            if (st.getContactPerson() == null)
                continue;
            // indexOf matches by equals, so a survey type is pointed at the table's own object
            // equal to its contact person: with rows [A, B] and a survey type holding a copy equal
            // to B, it gets the table's B; with no equal row, or no rows at all, idx is -1 and the
            // link is cleared.
            int idx = persons == null ? -1 : persons.indexOf(st.getContactPerson());
            st.setContactPerson(idx < 0 ? null : (ContactPerson) persons.get(idx));
        }
    }

    /** where the table is shown outside the customer form the survey types are left alone */
    public void setSurveyControlsEnabled(boolean enabled) {
        this.surveyControlsEnabled = enabled;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog is kept so the mask setters can update its form while it exists.
        contactPersonDialog = new ContactPersonDialog(getAccessLevel(), tableModel);
        return contactPersonDialog;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContactPersonTableModel(getParentPresentationObject());
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Pairs of model column index and width in pixels; model columns 5, 7 and 8 are not shown.
        int[][] columns = { { 0, 60 }, { 1, 200 }, { 2, 110 }, { 3, 110 }, { 4, 120 }, { 6, 180 }, { 9, 50 } };
        for (int[] c : columns)
            tcm.addColumn(new TableColumn(c[0], c[1]));
        return tcm;
    }

    /** who receives the proof of delivery: no one, this contact person, or a copy */
    public static class ProofOfDeliveryRBBtnGroup extends ABSRBBtnGroupModel {
        public ProofOfDeliveryRBBtnGroup() {
            ABSResourceBundle r = ABSResourceBundle.getBundle("ContactPerson_Res");
            // Values pair by position with the texts below: 0 none, 1 to this contact person, 2
            // copy.
            optionValues = new int[] { 0, 1, 2 };
            optionText = new String[] { r.getString("rbProofOfDeliveryNone"), r.getString("rbProofOfDeliveryTo"),
                    r.getString("rbProofOfDeliveryCopy") };
        }
    }

    private class ContactPersonDialog extends JDataEntryDialog {
        ContactPersonDialog(int accessLevel, IABSTableModel model) throws Exception {
            super(accessLevel, model);
            setTitleForm(ContactPersonTable.this.res.getString("titleContact_Person"));
            // Applied at once so a dialog opened after the setters ran starts with the current
            // masks.
            applyMasks();
        }

        void applyMasks() {
            // The cast holds because createPresentationObject below always builds a
            // JContactPerson.
            JContactPerson form = (JContactPerson) absPresentationObject;
            form.setPhoneFaxMask(maskPhoneFax);
            form.setPfdList(listOfMasks);
            form.setUseNationalMask(useNationalMask);
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JContactPerson();
        }
    }
}
