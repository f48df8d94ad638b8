/*
 * Shows, read-only, which suppliers offer one product size: a header with the product and size,
 * and a table of suppliers filled from that size. The constructors set an access level and mode
 * and install an empty DTO as the current object. The size comes from the constructor, from
 * setProductSize or from the object passed to mapObjectToScreen, and it drives the table's
 * populate call. Nothing is written back: mapScreenToObject is empty and load returns the parent
 * object.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductSize;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JSupplierPerProductSizes extends JABSPresentationObject {
    transient ABSResourceBundle res;
    protected JABSFaddingLabel titleProductInformation;
    protected JLabel lblProduct;
    protected JABSRedisplayField txtProduct;
    protected JLabel lblSize;
    protected JABSRedisplayField txtSize;
    public SupplierPerProductSizesTable tableSupplierPerProductSizes;
    protected ABSGridBagPanel headerPanel;
    /**
     * The product texts are cached on first use, so later mapping calls reuse them instead of
     * reading the parent again.
     */
    protected String prodCode = "";
    protected String prodDesc = "";
    protected ProductSize productSize;

    public JSupplierPerProductSizes() {
        super();
        // Both constructors set the same access level and mode, so the form opens in the same
        // state whether or not a size is given.
        setAccessLevel(1);
        setMode(3);
        setCurrentObject(new DTOSupplierPerProductSizes());
    }
	
	public JSupplierPerProductSizes(ProductSize productSize) {
		super();
		this.productSize = productSize;
		setAccessLevel(1);
        setMode(3);
        setCurrentObject(new DTOSupplierPerProductSizes());
	}

    /**
     * The order matters: initialize creates the header components and the table that the two
     * layout methods then place.
     */
    protected void jbInit() {
        initialize();
        jbInitHeaderPanel();
        jbInitMainPanel();
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
        initializeHeaderPanel();
        initializeTable();
    }

    protected void initializeHeaderPanel() {
        headerPanel = new ABSGridBagPanel();
        titleProductInformation = new JABSFaddingLabel();
        titleProductInformation.setText(res.getString("titleProductInformation"));
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        lblProduct.setName(res.getString("lblProductName"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setEditable(false);
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblProduct.setLabelFor(txtProduct);
        lblSize = new JLabel();
        lblSize.setText(res.getString("lblSize"));
        lblSize.setName(res.getString("lblSizeName"));
        txtSize = new JABSRedisplayField();
        txtSize.setEditable(false);
        txtSize.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblSize.setLabelFor(txtSize);
    }

    protected void initializeTable() {
        tableSupplierPerProductSizes = new SupplierPerProductSizesTable(this);
    }

    protected void jbInitHeaderPanel() {
        int line = 1;
        headerPanel.addFilledComponent(titleProductInformation, line++, 1, 2, 1,
                                       2);
        headerPanel.addComponent(lblProduct, line, 1);
        headerPanel.addComponent(txtProduct, line++, 2);
        headerPanel.addComponent(lblSize, line, 1);
        headerPanel.addComponent(txtSize, line++, 2);
    }

    protected void jbInitMainPanel() {
        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(tableSupplierPerProductSizes, BorderLayout.CENTER);
    }

    protected void mapObjectToScreen(PersistentObject po) {
		ProductSize prodSize = (ProductSize) getParentObject();
		// The product texts are read from the parent size only while both cache fields are still
		// empty. An empty description is stored when the product has none in the current language.
		if (prodSize != null && prodCode.equals("") && prodDesc.equals("")) {
			prodCode = prodSize.getProduct().getCode();
			if (prodSize.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null)
				prodDesc = prodSize.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			else
				prodDesc = "";
		}
        txtProduct.setText(prodCode, prodDesc);
        // A ProductSize argument replaces the stored size, then reloads the table and shows the
        // size code with its description in the current language.
        if (po instanceof ProductSize) {
            productSize = (ProductSize) po;
            tableSupplierPerProductSizes.setProductSize(productSize);
            tableSupplierPerProductSizes.populate();
            // Shows an empty description when the size has none in the current language.
            txtSize.setText(productSize.getCode(), productSize.getDescription(ABSSettings.getCurrentLanguage()) != null
				? productSize.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
        } else {
			// With no ProductSize argument the stored size is used, and the method stops silently
			// when none was ever set.
			if (productSize == null)
				return;
            tableSupplierPerProductSizes.setProductSize(productSize);
            tableSupplierPerProductSizes.populate();
            // Overwrites the product text set above with the product of the stored size.
            txtProduct.setText(productSize.getProduct().getCode(), productSize.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null 
				? productSize.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
            txtSize.setText(productSize.getCode(), productSize.getDescription());
        }
    }

    /**
     * Left empty because the form only displays data.
     */
    protected void mapScreenToObject(PersistentObject po) {
    }

    /**
     * Ignores the ID and returns the parent product size, which mapObjectToScreen later receives
     * as its object.
     */
    public PersistentObject load(long oID) throws Exception {
		ProductSize productSize = ((ProductSize) getParentObject());
        return productSize;
    }
	
	/**
	 * Sets the size that mapObjectToScreen falls back on when it is not given a ProductSize.
	 */
	public void setProductSize(ProductSize productSize) {
		this.productSize = productSize;
	}
}
