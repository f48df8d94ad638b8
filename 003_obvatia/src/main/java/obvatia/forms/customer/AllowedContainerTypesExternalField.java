/*
 * Shows a one-line summary of the container types a customer allows and opens a dialog to edit
 * them. setCustomer stores the customer and refreshes the text. openDialog replaces any earlier
 * dialog with a new one filled with a copy of the customer's list. When that dialog closes, it
 * writes its table rows back into the customer and refreshes the text. actionDestroy disposes of
 * the dialog before the field itself is torn down.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.delivery.ContainerType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AllowedContainerTypesExternalField extends JABSExternalField {
    /**
     * Bundle supplying the "All_text" and "multiple_text" labels used by redisplayFieldText.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("AllowedContainerTypes_Res");

    /**
     * While null, redisplayFieldText leaves the text unchanged, the dialog opens empty and nothing
     * is written back on close.
     */
    private Customer customer;

    private JABSPresentationObject parentPresentation;

    private CustomerAllowedContainerTypesDialog customerAllowedContainerTypesDialog;

    public AllowedContainerTypesExternalField(JABSPresentationObject parentPresentation) {
        this.parentPresentation = parentPresentation;
    }

    /**
     * Destroys and disposes of the current dialog, if any, so an open one is released before a new
     * one takes its place or the field goes away.
     */
    private void destroyDialog() {
        if (customerAllowedContainerTypesDialog != null) {
            customerAllowedContainerTypesDialog.actionDestroy();
            customerAllowedContainerTypesDialog.dispose();
        }
    }

    public void actionDestroy() {
        actionDestroy(false);
    }

    public void actionDestroy(boolean jpoPool)
    {
        destroyDialog();
        super.actionDestroy(jpoPool);
    }

    protected void actionCustomerAllowedContainerTypes() {
        destroyDialog();
        Frame frame = this.getParentFrame();
        // The anonymous subclass hooks the close: the table's data array replaces the customer's
        // list first, so the refreshed text reflects the edits.
        customerAllowedContainerTypesDialog = new CustomerAllowedContainerTypesDialog(frame, parentPresentation) {
            @Override
            public boolean actionsBeforeClosing() {
                if (customer != null) {
                    customer.setCustomerContainerTypes(customerAllowedContainerTypesTable.getTableModel().getDataArray());
                }
                redisplayFieldText();
                return super.actionsBeforeClosing();
            }
        };
        if (customer != null && customer.getCustomerContainerTypes() != null) {
            // A new ArrayList is passed, so the table edits its own list and the customer's list
            // is replaced only when the dialog closes.
            customerAllowedContainerTypesDialog.populateTable(customer.getCustomerContainerTypes().stream().collect(Collectors.toCollection(ArrayList::new)));
        }
        // Fixed 800x600 size, centred on the field's parent frame.
        customerAllowedContainerTypesDialog.setSize(800, 600);
        customerAllowedContainerTypesDialog.setLocationRelativeTo(frame);
        customerAllowedContainerTypesDialog.setVisible(true);
        customerAllowedContainerTypesDialog.requestFocus();
    }

    public void openDialog() {
        actionCustomerAllowedContainerTypes();
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        redisplayFieldText();
    }

    private void redisplayFieldText() {
        if (customer == null) {
            return;
        }
        List<CustomerContainerType> containerTypes = customer.getCustomerContainerTypes();
        if (containerTypes == null) {
            setText(res.getString("All_text"));
            return;
        }
        // Entries flagged 'D' are left out of the count. For example, three entries with one
        // flagged 'D' count as two, and a list whose entries are all 'D' shows "All_text".
        containerTypes = customer.getCustomerContainerTypes()
                .stream().filter(cct -> cct.getDbFlag() != 'D').collect(Collectors.toList());
        if (containerTypes.isEmpty()) {
            setText(res.getString("All_text"));
            return;
        }
        // A single entry shows as "code | description", using the description rules of
        // getContainerTypeDescription.
        if (containerTypes.size() == 1) {
            CustomerContainerType c = containerTypes.get(0);
            String containerTypeDescriptionString = getContainerTypeDescription(c);
            setText(c.getContainerType().getCode() + " | " + containerTypeDescriptionString);
            return;
        }
        // For two or more entries, the count is compared with every container type on the server.
        // For example, 5 of 5 shows "All_text" and 3 of 5 shows "multiple_text". If the lookup
        // throws ServerArchipelException, the list stays null and "multiple_text" is shown.
        ArrayList<ContainerType> allContainerTypes = null;
        try {
            allContainerTypes = ProxyAppServer.getInstance().getHelperMgr().genericGetAll(null, ContainerType.class);
        }    catch (ServerArchipelException e) {
            allContainerTypes = null;
        }
        if (allContainerTypes != null && allContainerTypes.size() == containerTypes.size()) {
            setText(res.getString("All_text"));
            return;
        }
        setText(res.getString("multiple_text"));
    }

    /**
     * Prefers the description in the current language and falls back to the container type's plain
     * description when there is no language entry or its text is null.
     */
    private String getContainerTypeDescription(CustomerContainerType c) {
        DescriptionObject containerTypeDescription = c.getContainerType().getDescription(ABSSettings.getCurrentLanguage());
        String containerTypeDescriptionString = null;
        if (containerTypeDescription != null) {
            containerTypeDescriptionString = containerTypeDescription.getDescription();
        }
        if (containerTypeDescriptionString == null) {
            containerTypeDescriptionString = c.getContainerType().getDescription();
        }
        return containerTypeDescriptionString;
    }
}
