/*
 * Abstract form shared by general rent and wash discounts. It edits the product, size, finishing
 * method, percentage and start date of one discount in a GeneralDiscountList. initialize reads
 * once whether the plant has price ratification and loads the current user; ratification()
 * combines the two and decides whether the ratification date field is built, laid out, shown and
 * saved. Picking a product refills the size and finishing method combos through
 * refreshProductCombos, and mapObjectToScreen does the same before it selects the stored values.
 * On save the discount is linked to the parent list and stamped with a creation time in modes 1, 4
 * and 6.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Shared form of a general discount on a product, size and finishing method (rent and wash
 * discounts): the discount in percent from a start date, with a ratification start date where
 * price ratification is used.
 */
public abstract class JGeneralPFMDiscount extends JABSPresentationObject {

    protected ABSResourceBundle res;
    protected ABSGridBagPanel gridBagPanel;
    protected JLabel lblDiscountList, lblProduct, lblSizeDefinition, lblFinishingMethod, lblDiscount, lblStartDate,
            lblRatificationStartDate;
    protected JABSRedisplayField txtDiscountList;
    protected JABSProductSearchField srfProduct;
    protected SizeDefinitionComboBox cmbSizeDefinition;
    protected FinishingMethodComboBox cmbFinishingMethod;
    protected JABSRealTextField txtDiscount;
    protected JABSDateField dfStartDate, dfRatificationStartDate;
    /**
     * Profile of the signed-in user; null if loading it failed in initialize.
     */
    protected SysUserProfile currentUser;
    /**
     * False unless the PRICERATIFICATION module was found in initialize.
     */
    protected boolean hasPriceRatification;

    private boolean ratification() {
        // Example: with the module present but a user authorization of 0 the result is false, so
        // no ratification field is built and the saved ratification date is null.
        return hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0;
    }

    private void refreshProductCombos() {
        Product p = srfProduct.getSelectedProduct();
        // -1 stands for no product; the sizes are loaded with true as the second argument.
        long id = p == null ? -1 : p.getID();
        cmbSizeDefinition.refresh(id, true);
        cmbFinishingMethod.refresh(id);
    }

    protected void mapObjectToScreen(PersistentObject po) {
        GenericDiscount d = (GenericDiscount) po;
        // A null discount leaves the form as it is.
        if (d == null)
            return;
        GeneralDiscountList gdl = (GeneralDiscountList) getParentObject();
        if (gdl == null)
            txtDiscountList.setText("", "");
        else
            txtDiscountList.setText(gdl.getCode(), gdl.getDescription());
        // Any discount that is not a rent discount is read as a wash discount.
        boolean rent = d instanceof GeneralRentDiscount;
        srfProduct.setPersistentObject(rent ? ((GeneralRentDiscount) d).getProduct() : ((GeneralWashDiscount) d).getProduct());
        // The combos are refilled for the product before the stored size and finishing method are
        // selected among them.
        refreshProductCombos();
        cmbSizeDefinition.setSelectedItem(rent ? ((GeneralRentDiscount) d).getSizeDefinition() : ((GeneralWashDiscount) d).getSizeDefinition());
        cmbFinishingMethod.setSelectedItem(rent ? ((GeneralRentDiscount) d).getFinishingMethod() : ((GeneralWashDiscount) d).getFinishingMethod());
        // A missing discount value shows 0.0.
        txtDiscount.setValue(d.getDiscount() == null ? 0.0 : d.getDiscount());
        // In mode 1, a discount without a start date gets today's date on the object itself, not
        // only on screen.
        if (getMode() == 1 && d.getStartDate() == null)
            d.setStartDate(new Date(System.currentTimeMillis()));
        dfStartDate.setDate(d.getStartDate() == null ? null : new Date(d.getStartDate().getTime()));
        // The ratification date starts at today in modes 1 and 6 and shows the stored date in
        // other modes; it is set only when the field was built.
        if (ratification())
            dfRatificationStartDate.setDate(getMode() == 1 || getMode() == 6 ? new Date(System.currentTimeMillis())
                    : d.getRatificationStartDate());
        // product, size and finishing method identify the discount: fixed once it is stored
        boolean key = getMode() != 2 && getAccessLevel() == 0;
        srfProduct.setEnabled(key);
        cmbSizeDefinition.setEnabled(key);
        cmbFinishingMethod.setEnabled(key);
    }

    protected void mapScreenToObject(PersistentObject po) {
        GenericDiscount d = (GenericDiscount) po;
        // The parent list is linked on every save.
        d.setGeneralDiscountList((GeneralDiscountList) getParentObject());
        Product p = srfProduct.getSelectedProduct();
        SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
        if (d instanceof GeneralRentDiscount) {
            ((GeneralRentDiscount) d).setProduct(p);
            ((GeneralRentDiscount) d).setSizeDefinition(size);
            ((GeneralRentDiscount) d).setFinishingMethod(fm);
        } else {
            ((GeneralWashDiscount) d).setProduct(p);
            ((GeneralWashDiscount) d).setSizeDefinition(size);
            ((GeneralWashDiscount) d).setFinishingMethod(fm);
        }
        d.setDiscount(txtDiscount.getValue());
        d.setStartDate(dfStartDate.getSQLDate());
        // Without ratification the date is set to null, so no earlier ratification date is kept.
        d.setRatificationStartDate(ratification() ? dfRatificationStartDate.getSQLDate() : null);
        // Modes 1, 6 and 4 get a fresh creation time; the user ID is added only when the profile
        // was loaded.
        if (getMode() == 1 || getMode() == 6 || getMode() == 4) {
            d.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
            if (currentUser != null)
                d.setCreationUserID(currentUser.getID());
        }
    }

    /** the discount is a percentage: 0 to 100 */
    protected boolean validateObject() {
        // The base validation runs first, and its failure ends the check.
        if (!super.validateObject())
            return false;
        // Example: 120 shows msgDiscount_should_be and -5 shows msgDiscountShouldBe; both stop the
        // save, while 0 and 100 themselves pass.
        if (txtDiscount.getValue() > 100 || txtDiscount.getValue() < 0) {
            JOptionPane.showMessageDialog(this, res.getString(txtDiscount.getValue() > 100 ? "msgDiscount_should_be"
                    : "msgDiscountShouldBe"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        try {
            // If either call throws, the error is only logged and the form is built without
            // ratification: the module flag stays false or the user stays null.
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
            currentUser = ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "PRICERATIFICATION");
        }
        lblDiscountList = new JLabel(res.getString("lblDiscountList_Text"));
        txtDiscountList = new JABSRedisplayField();
        txtDiscountList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct = new JLabel(res.getString("lblProduct_Text"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setNotNull(true);
        // Choosing a product reloads the size and finishing method combos for it.
        srfProduct.addActionListener(evt -> {
            refreshProductCombos();
        });
        lblSizeDefinition = new JLabel(res.getString("lblSizeDefinition_Text"));
        cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
        cmbSizeDefinition.setNotNull(true);
        lblFinishingMethod = new JLabel(res.getString("lblFinishingMethod_Text"));
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setNotNull(true);
        lblDiscount = new JLabel(res.getString("lblDiscount_Text"));
        txtDiscount = new JABSRealTextField();
        // The discount is not marked mandatory; validateObject checks its range.
        txtDiscount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblStartDate = new JLabel(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        // The ratification label and field exist only when ratification() holds; each later use of
        // them is guarded by the same check.
        if (ratification()) {
            lblRatificationStartDate = new JLabel(res.getString("lblRatificationStartDate"));
            dfRatificationStartDate = new JABSDateField();
            dfRatificationStartDate.setNotNull(true);
        }
    }

    protected void jbInit() {
        initialize();
        gridBagPanel = new ABSGridBagPanel();
        // Rows 1 to 4 come from parallel arrays: the label goes in column 1 and the field is
        // filled horizontally from column 2.
        JLabel[] labels = { lblDiscountList, lblProduct, lblSizeDefinition, lblFinishingMethod };
        java.awt.Component[] fields = { txtDiscountList, srfProduct, cmbSizeDefinition, cmbFinishingMethod };
        for (int i = 0; i < labels.length; i++) {
            gridBagPanel.addComponent(labels[i], i + 1, 1);
            gridBagPanel.addFilledComponent(fields[i], i + 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        }
        gridBagPanel.addComponent(lblDiscount, 5, 1);
        gridBagPanel.addComponent(txtDiscount, 5, 2);
        // The percent sign sits in column 3 beside the discount.
        gridBagPanel.addComponent(new JLabel("%"), 5, 3);
        gridBagPanel.addComponent(lblStartDate, 6, 1);
        gridBagPanel.addComponent(dfStartDate, 6, 2, 2, 1);
        // Row 7 is added only with ratification, matching the components built in initialize.
        if (ratification()) {
            gridBagPanel.addComponent(lblRatificationStartDate, 7, 1);
            gridBagPanel.addComponent(dfRatificationStartDate, 7, 2, 2, 1);
        }
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
}
