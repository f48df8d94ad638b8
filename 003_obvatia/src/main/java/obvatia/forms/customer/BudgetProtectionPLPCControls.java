/*
 * Fills and enables the budget protection controls of one product list entry (plpc) for a
 * customer, reading budget prices and price lists from the app server's contract manager.
 * setPrices calls setBudgetPrice once for each protection component that the entry's stored budget
 * protection has switched on. The setCb methods tick a garment box only when its price field holds
 * a generic price, so they depend on prices having been loaded first. Enable rules combine
 * canEnable(), the product's merchandise type, the customer-level protection cbp and the entry's
 * return-to-stock value. Most methods dereference plpc without a null check, while cbp may be
 * null.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class BudgetProtectionPLPCControls extends BudgetProtectionControls {

    /*
     * The PLPC.
     * 
     */
    public ProductListPerCustomer plpc;

    /**
     * Customer-level budget protection. When it is null, every enable rule that needs it evaluates
     * false, and the percentages fall back to 0 or to the entry's own values.
     */
    public CustomerBudgetProtection cbp;

    /**
     * Looks up today's budget price for the entry's customer, product and size for one price
     * component. A price that is found is set on the field. If that price comes from a general
     * price list and the customer has no price list of its own, the field is enabled with specific
     * priority -1; otherwise canEnable() decides. With no price, the field stays usable only if
     * the customer has a price list, and is otherwise marked not applicable.
     */
    @Override
    protected void setBudgetPrice(JBudgetProtectionPriceField genericPriceField, int priceComponent) {
        GenericPrice gp = null;

        Customer customer = plpc.getCustomer();
        Product product = plpc.getProduct();
        SizeDefinition sizeDefinition = plpc.getSizeDefinition();

        try {
            // If any of the three is missing, no lookup is made and gp stays null, so the no-price
            // branch below decides the field.
            if ((customer != null) && (product != null) && (sizeDefinition != null)) {
                gp =
                        ProxyAppServer.getInstance().getContractMgr().findBudgetPrice(
                                customer.getID(),
                                product.getID(),
                                sizeDefinition.getID(),
                                priceComponent,
                                ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
            }
        } catch (Exception ex) {
            // A failed lookup shows an error dialog and returns, leaving the field untouched and
            // skipping the price list query.
            ExceptionHandler.handleWithDialog(ex, res.getString("INSURANCE"));

            return;
        }

        // Queried even when gp is null, because the no-price branch also depends on whether the
        // customer has a price list.
        PriceListPerCustomer customerPriceList = getPriceListPerCustomer(customer);

        if (gp != null) {
            genericPriceField.setGenericPrice(gp);

            if ((gp.getGeneralPriceList() != null) && (customerPriceList == null)) {
                genericPriceField.setSpecificPriority(-1);
                genericPriceField.setEnabled(true);

                if (gp.getGeneralPriceList() == null) {
                    gp = null;
                }
            } else {
                genericPriceField.setEnabled(canEnable());
            }
        } else {
            if (customerPriceList != null) {
                genericPriceField.setEnabled(canEnable());
            } else {
                genericPriceField.setNotApplicable();
            }
        }
    }

    /**
     * Fetches the customer's price list valid at the current date. A null customer or a failed
     * call gives null, and failures are only logged, so callers treat an error the same as having
     * no price list.
     */
    private PriceListPerCustomer getPriceListPerCustomer(Customer customer) {
        PriceListPerCustomer customerPriceList = null;

        try {
            if (customer != null) {
                customerPriceList =
                        ProxyAppServer.getInstance().getContractMgr().getPriceListPerCustomer(
                                customer.getID(),
                                9,
                                -1,
                                ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Cannot load price list per customer when loading PLPC.");
        }

        return customerPriceList;
    }

    /**
     * Sets the maintenance percentage from the box states. Unticked gives 0 and clears the
     * specific box. Ticked without specific takes the customer-level percentage. Otherwise it
     * takes the entry's specific percentage.
     */
    @Override
    protected void setMMPercentage() {
        if (!cbMaterialMaintenanceProtection.isSelected()) {
            cbSpecific.setSelected(false);
            txtMaintenancePercentage.setValue(0.0);
        } else if (!cbSpecific.isSelected() && cbMaterialMaintenanceProtection.isSelected() && cbp != null) {
            txtMaintenancePercentage.setValue(cbp.getMaterialMaintenacePercentage());
        } else {
            // Reached when the specific box is ticked, or when cbp is null;
            // without a stored budget protection the percentage is 0.
            PLPCBudgetProtection plpcBG = plpc.getPlpcBudgetProtection();
            txtMaintenancePercentage.setValue((plpcBG != null ? plpcBG.getMmpSpecificPercentage() : 0));
        }

        // Runs in every branch so the MMP price always matches the new percentage.
        actionMaterialMaintenance();
    }

    /**
     * The MMP price is the rent price times the percentage over 100. For example, a rent price of
     * 40.00 at 5% gives 40 * 5 / 100 = 2.00. A percentage of 0 or below, or no rent price, gives
     * 0.
     */
    @Override
    protected void actionMaterialMaintenance() {
        double crtPrice = 0;

        if (txtMaintenancePercentage.getValue() > 0) {
            GenericPrice genericPrice = getRentPrice(plpc);
            crtPrice = (genericPrice != null ? genericPrice.getPrice() : 0);
            crtPrice = crtPrice * txtMaintenancePercentage.getValue() / 100;
        }

        mmpPriceField.setValue(crtPrice);
    }

    /**
     * Loads prices only for the components the stored protection has switched on: 2 for setup, 1
     * for maintenance, 3 for loss, 4 for repair and 5 for merchandise buyout. Fields that are not
     * switched on keep what they showed, and a null argument changes nothing.
     */
    public void setPrices(PLPCBudgetProtection plpcBudgetProtection) {
        if (plpcBudgetProtection == null) {
            return;
        }

        if (plpcBudgetProtection.isGarmentSetup()) {
            setBudgetPrice(gspPriceField, 2);
        }

        if (plpcBudgetProtection.isGarmentMaintenance()) {
            setBudgetPrice(gmpPriceField, 1);
        }

        if (plpcBudgetProtection.isGarmentLoss()) {
            setBudgetPrice(glpPriceField, 3);
        }

        if (plpcBudgetProtection.isGarmentRepair()) {
            setBudgetPrice(grpPriceField, 4);
        }

        // Reads the current buyout box state, so buyout is priced only once that box has been
        // ticked, in addition to the feature flag and a positive stored percentage.
        if (hasMERCHANDISEBUYOUTCHARGE && cbMerchandiseBuyoutProtection.isSelected() && plpcBudgetProtection.getMBYOPercentage() > 0) {
            setBudgetPrice(mbyopPriceField, 5);
        }
    }

    /**
     * A garment box is ticked only when the stored protection has it on and its price field
     * already holds a generic price. It is enabled only with canEnable(), a garment product and
     * the same flag on cbp. Loss and maintenance additionally need a return-to-stock value other
     * than 4.
     */
    public void setCbForGarmentProtection() {
        PLPCBudgetProtection plpcBG = plpc.getPlpcBudgetProtection();

        boolean isGarment =
                (plpc.getProduct() != null) && (plpc.getProduct().getTypeOfMerchandise() == 2);

        boolean canEnable = canEnable();

        // enable garment protection check boxes if and only if the product is
        // garment and
        // the corresponding product is modified in Customer Budget Protection
        cbGarmentSetupProtection.setEnabled(canEnable && isGarment && (cbp != null) && cbp.isGarmentSetup());

        cbGarmentSetupProtection.setSelected((plpcBG != null) && plpcBG.isGarmentSetup() && (gspPriceField.genericPrice != null));

        enableGarmentLossProtection(isGarment, canEnable);
        cbGarmentLossProtection.setSelected((plpcBG != null) && plpcBG.isGarmentLoss() && (glpPriceField.genericPrice != null));

        cbGarmentRepairProtection.setEnabled(canEnable && isGarment && (cbp != null) && cbp.isGarmentRepair());

        cbGarmentRepairProtection.setSelected((plpcBG != null) && plpcBG.isGarmentRepair() && (grpPriceField.genericPrice != null));

        enableGarmentMaintenanceProtection(isGarment, canEnable);
        cbGarmentMaintenanceProtection.setSelected((plpcBG != null) && plpcBG.isGarmentMaintenance() && (gmpPriceField.genericPrice != null));
    }

    /**
     * Shared by setCbForGarmentProtection and enableProtection, so both apply one enable rule for
     * loss.
     */
    private void enableGarmentLossProtection(boolean isGarment, boolean canEnable) {
        cbGarmentLossProtection.setEnabled(canEnable 
                && isGarment 
                && (cbp != null) 
                && cbp.isGarmentLoss() 
                && plpc.getAllowReturnToStock() != 4);
    }

    private void enableGarmentMaintenanceProtection(boolean isGarment, boolean canEnable) {
        cbGarmentMaintenanceProtection.setEnabled(canEnable 
                && isGarment 
                && (cbp != null) 
                && cbp.isGarmentMaintenance() 
                && plpc.getAllowReturnToStock() != 4);
    }

    /**
     * Re-evaluates only the loss and maintenance boxes, the two that depend on the return-to-stock
     * value, and leaves all selections as they are.
     */
    public void enableProtection() {
        boolean isGarment =
                (plpc.getProduct() != null) && (plpc.getProduct().getTypeOfMerchandise() == 2);
        
        boolean canEnable = canEnable();

        enableGarmentLossProtection(isGarment, canEnable);
        enableGarmentMaintenanceProtection(isGarment, canEnable);
    }

    /**
     * Does nothing unless the buyout charge feature is on. It ticks the box when the stored
     * percentage is positive and shows that percentage read-only, or 0 when there is no stored
     * protection.
     */
    public void setCbForMerchandiseBuyoutProtection() {
        PLPCBudgetProtection plpcBG = plpc.getPlpcBudgetProtection();

        if (hasMERCHANDISEBUYOUTCHARGE) {
            // Enablement uses the current loss and maintenance selections, so its result depends
            // on whether setCbForGarmentProtection has already ticked them.
            enableCbMerchandiseBuyoutProtection();
            cbMerchandiseBuyoutProtection.setSelected((plpc.getPlpcBudgetProtection() != null) && (plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0));
            txtMBYOPPercentage.setEnabled(false);
            txtMBYOPPercentage.setValue((plpcBG != null ? plpcBG.getMBYOPercentage() : 0));
        }
    }


    /**
     * The MMP box is ticked when the stored specific percentage is positive. The specific box is
     * ticked only when that percentage differs from the customer-level one: stored 5 against cbp 5
     * leaves it unticked, while 7 against 5 ticks it. The percentage text is editable only while
     * specific is ticked.
     */
    protected void setCbMaterialMaintenanceProtection() {
        PLPCBudgetProtection plpcBG = plpc.getPlpcBudgetProtection();

        boolean cbMMPEnabled = (canEnable() 
                && (cbp != null) 
                && cbp.getMaterialMaintenacePercentage() > 0 
                && plpc.getProduct() != null 
                && plpc.getProduct().getTypeOfMerchandise() == 1 // product is CONSUMABLE
                && plpc.getProduct().getMaterialMaintenanceProtection() == 1); // and has MMP protection					

        cbMaterialMaintenanceProtection.setEnabled(cbMMPEnabled);
        cbMaterialMaintenanceProtection.setSelected((plpcBG != null) ? (plpcBG.getMmpSpecificPercentage() > 0) : false);

        cbSpecific.setEnabled(cbMMPEnabled);
        cbSpecific.setSelected((plpcBG != null)
                && plpcBG.getMmpSpecificPercentage() > 0
                && cbp != null
                && (plpcBG.getMmpSpecificPercentage() != cbp.getMaterialMaintenacePercentage()));
        txtMaintenancePercentage.setEnabled(canEnable() && cbSpecific.isSelected());
        txtMaintenancePercentage.setValue((plpcBG != null ? plpcBG.getMmpSpecificPercentage() : 0));
    }
    
    /**
     * The percentage field stays read-only in both branches. Ticking copies cbp's buyout
     * percentage (0 without cbp), unticking sets 0, and the price field is then refreshed.
     */
    @Override
    protected void actionCbMerchandiseBuyoutProtection() {
        if (!cbMerchandiseBuyoutProtection.isSelected()) {
            txtMBYOPPercentage.setEnabled(false);
            txtMBYOPPercentage.setValue(0.0);
        } else {
            txtMBYOPPercentage.setEnabled(false);
            if (cbp != null) {
                txtMBYOPPercentage.setValue(cbp.getMBYOPercentage());
            } else {
                txtMBYOPPercentage.setValue(0.0);
            }
        }

        actionTxtMBYOPPercentage();
    }

    /**
     * With a positive percentage, the price field is enabled only while the box is ticked, and the
     * component 5 price is reloaded, which may reset that enabled state. A percentage of 0 or
     * below marks the field not applicable.
     */
    @Override
    protected void actionTxtMBYOPPercentage() {
        if (txtMBYOPPercentage.getValue() > 0) {
            mbyopPriceField.setEnabled(canEnable() && cbMerchandiseBuyoutProtection.isSelected());
            setBudgetPrice(mbyopPriceField, 5);
        } else {
            mbyopPriceField.setNotApplicable();
        }
    }

    /**
     * Buyout is offered only for a garment product with return-to-stock value 4 and a positive
     * customer-level buyout percentage. It is never offered while loss or maintenance protection
     * is ticked, which keeps it exclusive of those two.
     */
    protected void enableCbMerchandiseBuyoutProtection() {
        boolean isGarment =
                (plpc.getProduct() != null) && (plpc.getProduct().getTypeOfMerchandise() == 2);

        cbMerchandiseBuyoutProtection.setEnabled(canEnable() 
                && isGarment 
                && (cbp != null) 
                && (cbp.getMBYOPercentage() > 0) 
                && !cbGarmentLossProtection.isSelected() 
                && !cbGarmentMaintenanceProtection.isSelected() 
                && (plpc.getAllowReturnToStock() == 4));
    }
}
