/*
 * Swing form for a general replacement price that loads, creates and updates the price through the
 * application server's contract manager. When the plant has the CHARGESPECIALSIZE module, the form
 * also builds a size billing group field, fills it from the price, writes the chosen group back,
 * and defaults it when the size definition changes. The module flag must be set before initialize
 * runs, because the label and field are only created when it is true. Saves are held back when the
 * parent price-list form comes from a contract and its list has DB flag 'I'.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Timestamp;

import javax.swing.JLabel;

/**
 * @description Default replacement price form
 */
public class JGeneralReplacementPrice extends JGeneralPSPrice {

    private JABSRedisplayField txtSizeBillingGroup;
    private JLabel lblSizeBillingGroup;

    /**
     * Group chosen by setDefaultSizeBillingGroup; mapScreenToObject copies it onto the price when
     * the module is on.
     */
    private SizeBillingGroup selectedSizeBillingGroup;

    protected boolean useChargeSpecialSize;
    /**
     * Setting value passed to PriceTypeBySSChargeSpecialSize.isForReplacementPrice in create; it
     * is 0 when the setting cannot be read.
     */
    protected int ssSizeSpecialChargeOptions;

    public JGeneralReplacementPrice() {
        setCurrentObject(new GeneralReplacementPrice());

        srfProduct.setAllowedTypesOfMerchandize(2, 1);
        if (isAdditionalProductFilter())
            srfProduct.setFilterForActive(true);
    }

    /**
     * Hook for subclasses; returning true makes the constructor limit product search to active
     * products.
     */
    protected boolean isAdditionalProductFilter() {
        return Boolean.FALSE;
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralReplacementPrice.class);
        return po;
    }

    @Override
    public void store() throws Exception {
        PersistentObject po = getCurrentObject();
        boolean callProxy = true;
        // Only a parent JGenericPriceList opened from a contract can stop the server call.
        if ((getParentPresObj() != null) && (getParentPresObj() instanceof JGenericPriceList) && ((JGenericPriceList) getParentPresObj()).isFromContract()) {
            PersistentObject ppo = getParentObject();
            if (ppo != null) {
                // With flag 'I' on the parent list, nothing is sent to the server and the parent
                // form is only marked as changed.
                callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
                if (!callProxy)
                    ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
            }
        }
        if (callProxy)
            ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);

    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        boolean callProxy = true;
        if ((getParentPresObj() != null) && (getParentPresObj() instanceof JGenericPriceList) && ((JGenericPriceList) getParentPresObj()).isFromContract()) {
            PersistentObject ppo = getParentObject();
            if (ppo != null) {
                callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
                if (!callProxy)
                    ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
            }
        }
        if (callProxy) {
            // The server's generated key becomes the price's ID before any follow-up call uses it.
            po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
            // Extra special replacement prices are created only for the wildcard size "*"; this
            // needs a non-null size definition on the price.
            if (useChargeSpecialSize && PriceTypeBySSChargeSpecialSize.isForReplacementPrice(ssSizeSpecialChargeOptions)) {
                GeneralReplacementPrice price = (GeneralReplacementPrice) po;
                if ("*".equals(price.getSizeDefinition().getCode()))
                    ProxyAppServer.getInstance().getContractMgr().createSpecialGeneralReplacementPrices(price);
            }
            ((GenericPrice) po).setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
            ((GenericPrice) po).setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        }
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);
        // Without the module, txtSizeBillingGroup was never created, so it must not be touched.
        if (useChargeSpecialSize) {
            SizeBillingGroup sizeGroup = ((GeneralReplacementPrice) po).getSizeBillingGroup();
            if (sizeGroup != null)
                txtSizeBillingGroup.setText(sizeGroup.getCode(), sizeGroup.getDescription());
            else
                txtSizeBillingGroup.clearField();
        }
    }

    @Override
    protected void setSistemSettings_Modules() throws RuntimeException {
        super.setSistemSettings_Modules();
        try {
            // Module lookup is keyed by the plant of the current business unit; any failure is
            // logged and treated as module off.
            useChargeSpecialSize = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "CHARGESPECIALSIZE");
            useChargeSpecialSize = false;
        }
        try {
            // If the setting cannot be read, the failure is logged and the value falls back to 0.
            ssSizeSpecialChargeOptions = ProxyAppServer.getInstance().getIntegerSettingValue("SIZESPECIALCHARGEOPTIONS");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "SIZESPECIALCHARGEOPTIONS");
            ssSizeSpecialChargeOptions = 0;
        }

    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        super.mapScreenToObject(po);
        // The instanceof check keeps the cast from failing for other object types.
        if ((po instanceof GeneralReplacementPrice) && useChargeSpecialSize) {
            ((GeneralReplacementPrice) po).setSizeBillingGroup(selectedSizeBillingGroup);
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The listener is added even without the module; setDefaultSizeBillingGroup then returns
        // at once.
        cmbSizeDefinition.addActionListener(al -> setDefaultSizeBillingGroup());

        if (useChargeSpecialSize) {
            // The label text comes from the form's resource bundle under the key
            // lblSizeBillingGroup.
            lblSizeBillingGroup = new JLabel(res.getString("lblSizeBillingGroup"));
            lblSizeBillingGroup.setName("lblSizeBillingGroup");

            txtSizeBillingGroup = new JABSRedisplayField();
            txtSizeBillingGroup.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            txtSizeBillingGroup.setName("txtSizeGroup");

            lblSizeBillingGroup.setLabelFor(txtSizeBillingGroup);
        }
    }

    @Override
    protected void jbInit() {
        // initialize must run first so the optional label and field exist before layout.
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        int index = 1;

        index = jbInitProductSizeInfo(gridBagPanel, index);

        if (useChargeSpecialSize) {
            gridBagPanel.addComponent(lblSizeBillingGroup, index, 1);
            // The post-increment moves the following rows one row down, below the billing group
            // row.
            gridBagPanel.addComponent(txtSizeBillingGroup, index++, 3, 5, 1);
        }

        // Additional info rows start at whatever row index the optional billing group row left.
        jbInitAdditionlInfo(gridBagPanel, index);

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.WEST);
    }

    private void setDefaultSizeBillingGroup() {

        // The selected item is read before the module check, but is only used when the module is
        // on.
        SizeDefinition sizeDef = (SizeDefinition) cmbSizeDefinition.getSelectedItem();

        if (!useChargeSpecialSize)
            return;

        // With no size selected, the text is cleared, but selectedSizeBillingGroup keeps its last
        // value.
        if (sizeDef == null) {
            txtSizeBillingGroup.clearField();
        } else if (getMode() == 1) {
            if (sizeDef.getCode().equals("*")) {
                selectedSizeBillingGroup = getStandardSizeBillingGroup();
            } else {
                // Uses the ID of the product selected in srfProduct together with the size's ID.
                selectedSizeBillingGroup = getDefaultSizeBillingGroup(((Product) srfProduct.getPersistentObject()).getID(), sizeDef.getID());
            }

            // When the lookup gives null, the displayed text is left as it was, while
            // selectedSizeBillingGroup is now null.
            if (selectedSizeBillingGroup != null) {
                txtSizeBillingGroup.setText(selectedSizeBillingGroup.getCode(), selectedSizeBillingGroup.getDescription());
            }
        }

    }

    private SizeBillingGroup getStandardSizeBillingGroup() {
        SizeBillingGroup standardSizeBillingGroup = null;
        try {
            standardSizeBillingGroup = ProxyAppServer.getInstance().getProductMgr().getStandardSizeBillingGroup();
        } catch (Exception e) {
            // The error is reported to the user through ExceptionHandler.handle, and the caller
            // gets null.
            ExceptionHandler.handle(e);
            standardSizeBillingGroup = null;
        }
        return standardSizeBillingGroup;
    }

    private SizeBillingGroup getDefaultSizeBillingGroup(long productID, long sizeDefinitionID) {
        SizeBillingGroup defaultSizeBillingGroup = null;
        try {

            defaultSizeBillingGroup = ProxyAppServer.getInstance().getProductMgr().getDefaultSizeBillingGroupForProductSize(productID, sizeDefinitionID);
        } catch (Exception e) {
            // A failed lookup is reported and returns null, so no default group is shown.
            ExceptionHandler.handle(e);
            defaultSizeBillingGroup = null;
        }
        return defaultSizeBillingGroup;
    }

}
