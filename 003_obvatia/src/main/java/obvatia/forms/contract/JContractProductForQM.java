package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.models.contract.QMGBasicTable;
import obvatia.models.contract.QMGBillQtyTable;
import obvatia.models.contract.QMGCircInvTable;
import obvatia.models.contract.QMGDelQtyTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class JContractProductForQM.
 */
public class JContractProductForQM extends JABSPresentationObject {

    /** The res. */
    private transient ABSResourceBundle res = ABSResourceBundle
            .getBundle("ContractQM_Res");
    
    /** The tabbed pane. */
    private JTabbedPane tabbedPane;
    
    /** The tab change listener. */
    private transient ChangeListener tabChangeListener = new ChangeListener() {
        @Override
        public void stateChanged(final ChangeEvent e) {
            int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
            // Reads the form's current object, so switching tabs remaps the tab from the in-memory
            // object rather than from the server.
            PersistentObject po = getObject();
            mapObjectToSelectedTab(index, po);
        }
    };
    
    // Editor elements for the top part, showing general data
    /** The top panel. */
    private ABSGridBagPanel topPanel;
    
    /** The lbl QMG. */
    private JABSLabel lblQMG;
    
    /** The txt QMG. */
    private JABSRedisplayField txtQMG;
    
    /** The lbl product model. */
    private JABSLabel lblProductModel;
    
    /** The txt product model. */
    private JABSRedisplayField txtProductModel;
    
    /** The lbl size. */
    private JABSLabel lblSize;
    
    /** The txt size. */
    private JABSRedisplayField txtSize;
    
    /** The lbl FM. */
    private JABSLabel lblFM;
    
    /** The txt FM. */
    private JABSRedisplayField txtFM;
    
    /** The tab max values. */
    private ABSGridBagPanel tabMaxValues;

    /** The lbl delivery qty. */
    private JABSLabel lblDeliveryQty;
    
    /** The sf del qty. */
    private JABSSpinField sfDelQty;
    
    /** The lbl circ inv. */
    private JABSLabel lblCircInv;
    
    /** The sf circ inv. */
    private JABSSpinField sfCircInv;
    
    /** The lbl bill qty. */
    private JABSLabel lblBillQty;
    
    /** The sf bill qty. */
    private JABSSpinField sfBillQty;

    /** The contract prod QMG del qty table. */
    private QMGBasicTable contractProdQMGDelQtyTable;
    
    /** The contract prod QMG circ inv table. */
    private QMGBasicTable contractProdQMGCircInvTable;
    
    /** The contract prod QMG bill qty table. */
    private QMGBasicTable contractProdQMGBillQtyTable;
    
    /** The del qty panel. */
    private JPanel delQtyPanel;
    
    /** The circ inv panel. */
    private JPanel circInvPanel;
    
    /** The bill qty panel. */
    private JPanel billQtyPanel;

    /**
     * Instantiates a new j contract product for qm.
     */
    public JContractProductForQM() {
        // tabbedPane is only created in jbInit, so this line relies on the superclass constructor
        // having already run jbInit; otherwise it throws a NullPointerException.
        tabbedPane.addChangeListener(tabChangeListener);
    }

    /**
     * Inits the components.
     */
    protected void initComponents() {
        // Order matters: the header and max-value fields must exist before the tables, and all of
        // them before jbInit lays them out.
        initHeaderComponents();
        initTabMaxValues();
        initTabs();
    }

    /**
     * Inits the tabs.
     */
    private void initTabs() {
        // Each table receives this form so it can reach back to it; the tables must exist before
        // jbInitGrids wraps them in panels.
        contractProdQMGDelQtyTable = new QMGDelQtyTable(this);
        contractProdQMGCircInvTable = new QMGCircInvTable(this);
        contractProdQMGBillQtyTable = new QMGBillQtyTable(this);
    }

    /**
     * Inits the header components.
     */
    private void initHeaderComponents() {
        // Quality management group
        lblQMG = new JABSLabel();
        lblQMG.setText(res.getString("lblQMG"));
        txtQMG = new JABSRedisplayField();
        txtQMG.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblQMG.setLabelFor(txtQMG);
        // product model
        lblProductModel = new JABSLabel();
        lblProductModel.setText(res.getString("lblPM"));
        txtProductModel = new JABSRedisplayField();
        txtProductModel.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblProductModel.setLabelFor(txtProductModel);
        // size
        lblSize = new JABSLabel();
        lblSize.setText(res.getString("lblSize"));
        txtSize = new JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblSize.setLabelFor(txtSize);
        // Finishing Method
        lblFM = new JABSLabel();
        lblFM.setText(res.getString("lblFM"));
        txtFM = new JABSRedisplayField();
        txtFM.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblFM.setLabelFor(txtFM);
    }

    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // The header is always refreshed, but only the visible tab is filled; other tabs are
        // filled lazily by the change listener when they are selected.
        mapHeader(po);
        // update visible tab
        int index = tabbedPane.getSelectedIndex();
        mapObjectToSelectedTab(index, po);
    }

    /**
     * Map header.
     * 
     * @param po
     *            the object to be mapped on the screen
     */
    private void mapHeader(PersistentObject po) {
        // Assumes the object is a ContractProductQMGLimit whose group, product, size and finishing
        // method are all non-null; a null code or description throws here.
        ContractProductQMGLimit obj = (ContractProductQMGLimit) po;
        // Each field shows "code | description", for example "A1 | Standard".
        txtQMG.setText(obj.getContractQM().getCode().concat(" | ").concat(
                obj.getContractQM().getDescription()));
        txtProductModel.setText(obj.getProduct().getCode().concat(" | ").concat(
                obj.getProduct().getDescription()));
        txtSize.setText(obj.getSizeDefinition().getCode().concat(" | ").concat(
                obj.getSizeDefinition().getDescription()));
        txtFM.setText(obj.getFinishingMethod().getCode().concat(" | ").concat(
                obj.getFinishingMethod().getDescription()));
    }

    /**
     * Map object to selected tab.
     * 
     * @param index
     *            the index
     * @param po
     *            the po
     */
    protected void mapObjectToSelectedTab(int index, PersistentObject po) {
        // save the something changed flag, kept only in mode 2
        boolean saveSomethingChanged = isSomethingChanged() && getMode() == 2;
        // map correct data on correct tab
        switch (index) {
        // Tab indices follow the add order in jbInit: 0 max values, 1 delivery qty, 2 circulating
        // inventory, 3 billing qty. Reordering the tabs there requires the same change here.
        case 0:
            mapObjectToScreenMaxValues(po);
            break;
        case 1:
            mapObjectToTab(po, contractProdQMGDelQtyTable);
            break;
        case 2:
            mapObjectToTab(po, contractProdQMGCircInvTable);
            break;
        case 3:
            mapObjectToTab(po, contractProdQMGBillQtyTable);
            break;
        // Any other index, including -1 when no tab is selected, maps nothing; the changed flag is
        // still restored.
        default:
            break;
        }
        // restore something changed flag
        setSomethingChanged(saveSomethingChanged);
    }

    /**
     * Map object to tab.
     * 
     * @param po
     *            the po
     * @param table
     *            the table
     */
    private void mapObjectToTab(PersistentObject po, QMGBasicTable table) {
        // check if map from screen to object is needed before rebuilding the table
        // if so, then do it!
        if (isSomethingChanged()) {
            // Spin field edits are copied into the object first so that rebuilding the table does
            // not work on stale maximum values.
            mapScreenToObjectMaxValues(po);
        }
        // The table is rebuilt from the parent object each time its tab is shown, so edits made
        // before switching are visible.
        table.setParentObject(po);
        table.populate();
    }

    /**
     * Map object to screen max values.
     * 
     * @param po
     *            the po
     */
    private void mapObjectToScreenMaxValues(final PersistentObject po) {
        // Order of the three setters has no dependency; it only mirrors the spin fields.
        ContractProductQMGLimit obj = (ContractProductQMGLimit) po;
        sfBillQty.setIntValue(obj.getMaxBillingQuantity());
        sfCircInv.setIntValue(obj.getMaxCirculatingInventory());
        sfDelQty.setIntValue(obj.getMaxDeliveryQuantity());
    }

    /*
     * (non-Javadoc)
     * 
     * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        mapScreenToObjectMaxValues(po);
    }

    /**
     * Map screen to object max values.
     * 
     * @param po
     *            the po
     */
    private void mapScreenToObjectMaxValues(final PersistentObject po) {
        ContractProductQMGLimit obj = (ContractProductQMGLimit) po;
        // Values are bounded by the spin field range 0 to 9999999 set in initTabMaxValues.
        obj.setMaxBillingQuantity(sfBillQty.getIntValue());
        obj.setMaxCirculatingInventory(sfCircInv.getIntValue());
        obj.setMaxDeliveryQuantity(sfDelQty.getIntValue());
    }

    /**
     * Stores the current object and takes over the returned id.
     */
    @Override
    public void store() throws Exception {
        ContractProductQMGLimit obj = (ContractProductQMGLimit) getCurrentObject();
        // The server returns the stored row's id; for a new object this replaces the provisional
        // id so a later store updates instead of inserting again.
        final long id = ProxyAppServer.getInstance().getContractMgr().
        	genericCreateOrUpdate(obj);
        obj.setID(id);
    }

    /** Clean up listeners. */
    @Override
     public void actionDestroy() {
        // Removing the listener stops tab changes from mapping into a destroyed form.
        tabbedPane.removeChangeListener(tabChangeListener);
        super.actionDestroy();
    }

    /**
     * gui layout.
     */
    @Override
    protected void jbInit() {
        // Check if this never has been initialized
        if (res == null) {
            // res is transient, so after deserialization it is null and must be reloaded before
            // any text is read.
            res = ABSResourceBundle.getBundle("ContractQM_Res");
        }
        // Components must be created before the layout methods that add them.
        initComponents();
        jbInitHeaderPanel();
        jbInitTabMaxVals();
        jbInitGrids();
        tabbedPane = new JTabbedPane();
        // put component in tab
        JPanel dummyPanel1 = new JPanel(new BorderLayout());
        // The max-values panel takes one of three equal columns; the two empty labels fill the
        // rest so it is not stretched across the whole width.
        ABSGridBagPanel panel2 = new ABSGridBagPanel();
        panel2.setLayout(new GridLayout(1, 3));
        panel2.addComponent(tabMaxValues, 1, 1);
        panel2.addComponent(new JABSLabel(), 1, 2);
        panel2.addComponent(new JABSLabel(), 1, 3);
        // Placing it NORTH keeps the fields at their preferred height instead of filling the tab.
        dummyPanel1.add(panel2, BorderLayout.NORTH);
        // Tabs are added in the order that mapObjectToSelectedTab's index switch expects.
        tabbedPane.add(dummyPanel1, res.getString("tabMaxVals"));
        tabbedPane.add(delQtyPanel, res.getString("tabDeliveryQty"));
        tabbedPane.add(circInvPanel, res.getString("tabCircInv"));
        tabbedPane.add(billQtyPanel, res.getString("tabBillQty"));
        JPanel wholePanel = new JPanel(new BorderLayout());
        wholePanel.add(topPanel, BorderLayout.NORTH);
        wholePanel.add(tabbedPane, BorderLayout.CENTER);
        this.setLayout(new BorderLayout());
        this.add(wholePanel);

    }

    /**
     * Jb init grids.
     */
    private void jbInitGrids() {
        // panel containing the delivery qty grid
        delQtyPanel = new JPanel(new BorderLayout());
        delQtyPanel.add(contractProdQMGDelQtyTable, BorderLayout.CENTER);
        // panel containing the circulating inventory grid
        circInvPanel = new JPanel(new BorderLayout());
        circInvPanel.add(contractProdQMGCircInvTable, BorderLayout.CENTER);
        // panel containing the billing qty params
        billQtyPanel = new JPanel(new BorderLayout());
        billQtyPanel.add(contractProdQMGBillQtyTable, BorderLayout.CENTER);

    }

    /**
     * Jb init tab max vals.
     */
    private void jbInitTabMaxVals() {
        tabMaxValues = new ABSGridBagPanel();
        tabMaxValues.addComponent(new JABSLabel(res.getString("Maximum")), 1,
                2);
        tabMaxValues.addComponent(lblDeliveryQty, 2, 1);
        tabMaxValues.addComponent(sfDelQty, 2, 2);
        tabMaxValues.addComponent(lblCircInv, 3, 1);
        tabMaxValues.addComponent(sfCircInv, 3, 2);
        tabMaxValues.addComponent(lblBillQty, 4, 1);
        tabMaxValues.addComponent(sfBillQty, 4, 2);
    }

    /**
     * Jb init header panel.
     */
    private void jbInitHeaderPanel() {
        // initialise the header panel
        topPanel = new ABSGridBagPanel();
        topPanel.addComponent(lblQMG, 1, 1);
        topPanel.addComponent(txtQMG, 1, 2);
        topPanel.addComponent(lblProductModel, 2, 1);
        topPanel.addComponent(txtProductModel, 2, 2);
        topPanel.addComponent(lblSize, 3, 1);
        // Size and finishing method share one row, so the finishing method label sits beside the
        // size field instead of in the label column.
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(txtSize, 0);
        panel.add(lblFM, 1);
        panel.add(txtFM, 2);
        topPanel.addComponent(panel, 3, 2);
    }

    /**
     * Inits the tab max values.
     */
    private void initTabMaxValues() {
        lblDeliveryQty = new JABSLabel();
        lblDeliveryQty.setText(res.getString("lblDelQty"));
        sfDelQty = new JABSSpinField();
        // The same upper bound, 9999999, is used for all three maximum values.
        sfDelQty.setMinMaxValues(0, 9999999);
        lblDeliveryQty.setLabelFor(sfDelQty);
        lblCircInv = new JABSLabel();
        lblCircInv.setText(res.getString("lblCircInv"));
        sfCircInv = new JABSSpinField();
        sfCircInv.setMinMaxValues(0, 9999999);
        lblCircInv.setLabelFor(sfCircInv);
        lblBillQty = new JABSLabel();
        lblBillQty.setText(res.getString("lblBillQty"));
        sfBillQty = new JABSSpinField();
        sfBillQty.setMinMaxValues(0, 9999999);
        lblBillQty.setLabelFor(sfBillQty);
    }
}
