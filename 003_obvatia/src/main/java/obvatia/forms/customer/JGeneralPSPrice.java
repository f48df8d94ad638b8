/*
 * Abstract Swing form shared by the edit screens of a price keyed by product and size inside a
 * general price list, covering the replacement, sales, insurance, emblem and special size charge
 * price objects. initialize creates every component, and jbInit calls it before laying out two row
 * groups whose methods each return the next free row, so the groups can be chained.
 * mapObjectToScreen and mapScreenToObject dispatch on the runtime type of the price: the four
 * GenericPrice kinds share the price, start date and price list handling, while
 * GeneralSpecSizeChargePrice is read and written through its own getters and setters. The parent
 * object is read as the owning GeneralPriceList.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.sql.Date;

import javax.swing.JLabel;

/**
 * Shared form of a general price per product and size (replacement, sales, emblem,
 * insurance and special size charge prices): the price list, product and size, then price and start date.
 */
public abstract class JGeneralPSPrice extends JABSPresentationObject {

    protected ABSResourceBundle res;
    protected JLabel lblPriceList, lblProduct, lblSizeDefinition, lblPrice, lblStartDate;
    protected JABSRedisplayField txtPriceList;
    protected JABSProductSearchField srfProduct;
    protected SizeDefinitionComboBox cmbSizeDefinition;
    protected JABSRealTextField txtPrice;
    protected JABSDateField dfStartDate;

    /**
     * Reloads the size combo for the product now chosen in the search field, passing -1 when none
     * is chosen; it runs both when a price is shown and on each product action, so the size list
     * follows the product.
     */
    private void refreshSizes() {
        Product p = srfProduct.getSelectedProduct();
        cmbSizeDefinition.refresh(p == null ? -1 : p.getID(), true);
    }

    /**
     * Reads the product from whichever of the five price types po is; anything not matched by the
     * first four instanceof tests is cast to GeneralSpecSizeChargePrice, so any other type throws
     * ClassCastException.
     */
    private static Product productOf(PersistentObject po) {
        return po instanceof GeneralReplacementPrice ? ((GeneralReplacementPrice) po).getProduct()
                : po instanceof GeneralSalesPrice ? ((GeneralSalesPrice) po).getProduct()
                : po instanceof GeneralInsurancePrice ? ((GeneralInsurancePrice) po).getProduct()
                : po instanceof GeneralEmblemPrice ? ((GeneralEmblemPrice) po).getProduct() : ((GeneralSpecSizeChargePrice) po).getProduct();
    }

    /**
     * Same dispatch as productOf, for the size definition, with the same ClassCastException rule
     * for unknown types.
     */
    private static SizeDefinition sizeOf(PersistentObject po) {
        return po instanceof GeneralReplacementPrice ? ((GeneralReplacementPrice) po).getSizeDefinition()
                : po instanceof GeneralSalesPrice ? ((GeneralSalesPrice) po).getSizeDefinition()
                : po instanceof GeneralInsurancePrice ? ((GeneralInsurancePrice) po).getSizeDefinition()
                : po instanceof GeneralEmblemPrice ? ((GeneralEmblemPrice) po).getSizeDefinition() : ((GeneralSpecSizeChargePrice) po).getSizeDefinition();
    }

    protected void mapObjectToScreen(PersistentObject po) {
        // With no parent list the price list field is blanked rather than left showing an earlier
        // list.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        if (gpl == null)
            txtPriceList.setText("", "");
        else
            txtPriceList.setText(gpl.getCode(), gpl.getDescription());
        double price;
        java.util.Date start;
        // The four product-and-size kinds are read through GenericPrice; anything else is taken as
        // a GeneralSpecSizeChargePrice.
        if (po instanceof GenericPrice) {
            price = ((GenericPrice) po).getPrice();
            start = ((GenericPrice) po).getStartDate();
        } else {
            price = ((GeneralSpecSizeChargePrice) po).getPrice();
            start = ((GeneralSpecSizeChargePrice) po).getStartDate();
        }
        srfProduct.setPersistentObject(productOf(po));
        // The size list must be reloaded for this product before the stored size is selected on
        // the next line; selecting first would look for the size in the previous product's list.
        refreshSizes();
        cmbSizeDefinition.setSelectedItem(sizeOf(po));
        txtPrice.setValue(price);
        // Stored start date if there is one, else today when the mode is 1, else empty; for
        // example a new price with no date opens with today's date in mode 1 but with a blank date
        // in any other mode.
        dfStartDate.setDate(start != null ? new Date(start.getTime()) : getMode() == 1 ? new Date(System.currentTimeMillis()) : null);
        // product and size identify the price: fixed once it is stored
        srfProduct.setEnabled(getMode() != 2 && getAccessLevel() == 0);
        cmbSizeDefinition.setEnabled(getMode() != 2 && getAccessLevel() == 0);
    }

    protected void mapScreenToObject(PersistentObject po) {
        // The price list comes from the parent object, not from the redisplay field, which only
        // shows it.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        Product product = srfProduct.getSelectedProduct();
        SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        if (po instanceof GeneralReplacementPrice) {
            ((GeneralReplacementPrice) po).setProduct(product);
            ((GeneralReplacementPrice) po).setSizeDefinition(size);
        } else if (po instanceof GeneralSalesPrice) {
            ((GeneralSalesPrice) po).setProduct(product);
            ((GeneralSalesPrice) po).setSizeDefinition(size);
        } else if (po instanceof GeneralInsurancePrice) {
            ((GeneralInsurancePrice) po).setProduct(product);
            ((GeneralInsurancePrice) po).setSizeDefinition(size);
        } else if (po instanceof GeneralEmblemPrice) {
            ((GeneralEmblemPrice) po).setProduct(product);
            ((GeneralEmblemPrice) po).setSizeDefinition(size);
        } else {
            // The special size charge price is written completely in this branch and returns
            // early, so only the four kinds matched above reach the shared assignments below.
            GeneralSpecSizeChargePrice p = (GeneralSpecSizeChargePrice) po;
            p.setGeneralPriceList(gpl);
            p.setProduct(product);
            p.setSizeDefinition(size);
            p.setPrice(txtPrice.getValue());
            p.setStartDate(dfStartDate.getSQLDate());
            return;
        }
        // Reached only by the four types matched above, which must be GenericPrice subclasses for
        // this cast to succeed.
        GenericPrice p = (GenericPrice) po;
        p.setGeneralPriceList(gpl);
        p.setPrice(txtPrice.getValue());
        p.setStartDate(dfStartDate.getSQLDate());
    }

    protected void initialize() {
        // Must run before either layout method or the mapping methods, since they all use the
        // components created here; overrides call it first, as JGeneralSalesPrice does.
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        lblPriceList = new JLabel(res.getString("lblPriceList_Text"));
        txtPriceList = new JABSRedisplayField();
        txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct = new JLabel(res.getString("lblProduct_Text"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setNotNull(true);
        srfProduct.addActionListener(evt -> {
            refreshSizes();
        });
        lblSizeDefinition = new JLabel(res.getString("lblSizeDefinition_Text"));
        cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
        cmbSizeDefinition.setNotNull(true);
        lblPrice = new JLabel(res.getString("lblPrice_Text"));
        txtPrice = new JABSRealTextField();
        txtPrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblStartDate = new JLabel(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
    }

    /** price list, product and size rows from the given row on; returns the next free row */
    protected int jbInitProductSizeInfo(ABSGridBagPanel panel, int index) {
        // Each row puts its label in column 1 and its field in column 3; index++ moves on only
        // after the field is placed, so from index 1 the rows are 1, 2 and 3 and 4 is returned.
        panel.addComponent(lblPriceList, index, 1);
        panel.addFilledComponent(txtPriceList, index++, 3, 5, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblProduct, index, 1);
        panel.addFilledComponent(srfProduct, index++, 3, 5, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblSizeDefinition, index, 1);
        panel.addComponent(cmbSizeDefinition, index++, 3, 5, 1);
        return index;
    }

    /** price and start date rows from the given row on; returns the next free row */
    protected int jbInitAdditionlInfo(ABSGridBagPanel panel, int index) {
        // Starting at row 4, the price goes on row 4 and the start date on row 5, and 6 is
        // returned.
        panel.addComponent(lblPrice, index, 1);
        panel.addComponent(txtPrice, index++, 3);
        panel.addComponent(lblStartDate, index, 1);
        panel.addComponent(dfStartDate, index++, 3, 3, 1);
        return index;
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // The inner call runs first and returns the row after the size, so from row 1 the price
        // lands on row 4 and the start date on row 5.
        jbInitAdditionlInfo(gridBagPanel, jbInitProductSizeInfo(gridBagPanel, 1));
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.WEST);
    }
}
