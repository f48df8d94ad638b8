/*
 * Lets a user review and ratify general and customer-specific prices and discounts. Building
 * JPriceRatification loads the current user's profile, and the form switches to modify mode right
 * after construction. On first focus, users whose ratification authorization is 0 or 1 get a
 * warning, and the presentation's access level is lowered. Key-field and enter handling are empty,
 * and getTableToExport picks one of four tables from the selected tabs.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class PriceRatificationForm extends JDataEntryPanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("PriceRatification_Res");
    protected JPriceRatification presentation;
    protected SysUserProfile currentUser;
    /**
     * Makes the authorization warning appear only once per form.
     */
    protected boolean popupShown;

    public PriceRatificationForm(Frame f) {
        this(0, f);
    }

    public PriceRatificationForm(int accessType, Frame f){
        super(accessType,f,"",false);
        // Runs after the superclass constructor, so the form is in modify mode from the start.
        actionModify();
    }

    protected JABSPresentationObject createPresentationObject(){
        presentation = new JPriceRatification();
        presentation.setParentPresentationObject(this);
        // The session profile is the fallback; a profile reloaded by the current user ID replaces
        // it on success, and a failed load is only logged.
        this.currentUser = ProxyAppServer.getInstance().getSysUserProfile();
        try {
            this.currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        presentation.setCurrentUser(this.currentUser);
        return presentation;
    }

    public void enableKeyFields() {
    }
  
    public void setFocusFields() {
        super.setFocusFields();
        if (!this.popupShown){
            // users with ratification authorization 0 or 1 may not ratify and get a view-only form
            if (currentUser != null && (currentUser.getRatificationAuthorization() == 0 || currentUser.getRatificationAuthorization() == 1)){
        res = ABSResourceBundle.getBundle("PriceRatification_Res");
                JOptionPane.showMessageDialog(this, res.getString("msgNotAuthorizedToRatify"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                this.popupShown = true;
                this.presentation.setAccessLevel(1);
                this.presentation.enableCustomerFields();
            }
        }
    }

    public boolean actionClose() {
        // Clears the changed flag before delegating, so super.actionClose sees no unsaved changes.
        if (this.presentation != null) this.presentation.setSomethingChanged(false);
        return super.actionClose();
    }

    public void firstKeyFieldGetFocus() {
    }

    public void firstModifiableFieldGetFocus() {
    }

    protected void actionEnterPressed() {
    }

    public JABSTablePanel getTableToExport() {
        // Main tab 0 holds general data and any other the customer data; in each, sub-tab 0 is
        // prices and any other is discounts.
        if (presentation.mainPanel.getSelectedIndex() == 0) {
            if (presentation.generalPanel.getSelectedIndex() == 0) {
                return presentation.generalPricesTable;
            } else {
                return presentation.generalDiscountsTable;
            }
        } else {
            if (presentation.customerPanel.getSelectedIndex() == 0) {
                return presentation.customerPricesTable;
            } else {
                return presentation.customerDiscountsTable;
            }
        }
    }

}
