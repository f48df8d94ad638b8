/*
 * Edits one clean-room label record (OrLabelsPerWorkstation), which ties a product, size and
 * finishing method with a piece count to a sterilization run. jbInit builds and lays out the
 * widgets. load fetches the record and keeps a snapshot of its product, size and finishing method.
 * mapObjectToScreen fills the fields, the piece limits and the unique-items table, and
 * mapScreenToObject copies the fields back. store sends both the edited record and the snapshot to
 * the ORS manager. Choosing a product reloads the sizes, and choosing a size reloads the finishing
 * methods.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JProductsCleanRoom extends JABSPresentationObject {

    private transient ABSResourceBundle res;
    private JABSFaddingLabel lblProductSelection;
    protected JLabel lblProduct;
    protected JABSProductSearchField srfProduct;
    protected JLabel lblSize;
    protected SizeDefinitionComboBox cmbSize;
    protected JLabel lblFinishingMethod;
    protected FinishingMethodComboBox cmbFM;
    protected JLabel lblPieces;
    protected JABSSpinField spPieces;

    /**
     * Run a new record is attached to; the no-argument constructor leaves it at -1, and only
     * mapScreenToObject reads it, in mode 1.
     */
    private long sterilizationRunID;

    /**
     * Run taken from the displayed record; it is reused for existing records, the minimum-quantity
     * query and the unique-items table.
     */
    protected SterilizationRun sterilizationRun;

    //the panel to be added at the bottom of this
    private CleanRoomUniqueItemsTable uniqueItemsTable;

    // the initial values of this clean room
    private OrLabelsPerWorkstation initialOrLabel;

    /**
     * constructor for creating
     */
    public JProductsCleanRoom() {
        this(-1);
    }

    /**
     * constructor
     */
    public JProductsCleanRoom(long sterilizationRunID) {
        this.sterilizationRunID = sterilizationRunID;
        // Starts with an empty record, so the mapping methods always have an object to cast.
        setCurrentObject(new OrLabelsPerWorkstation());
    }

    /**
     * Method to create a record of this type
     *
     * @throws Exception
     */
    @Override
    public void create() throws Exception {

        PersistentObject po = getCurrentObject();

        // normal case
        po.setID(ProxyAppServer.getInstance().getOrsMgr().genericCreate(po));

    }

    /**
     * Method to load a record of this type
     *
     * @throws Exception
     */
    public PersistentObject load(PersistentObject obj) throws Exception {
        // load header data
        ProxyAppServer.getInstance().getOrsMgr().loadOrLAbelsPerWorkstation(obj);
        // Overwrites the record's ID with its sterilization run's ID, so after load the ID names
        // the run, not the label record.
        obj.setID(((OrLabelsPerWorkstation) obj).getSterilizationRun().getID());

        //save the initial values
        OrLabelsPerWorkstation loadedOrLabel = (OrLabelsPerWorkstation) obj;
        // Copies only the three key fields into a fresh object, because mapScreenToObject later
        // overwrites them on the loaded record; this field stays null until load runs.
        initialOrLabel = new OrLabelsPerWorkstation();
        initialOrLabel.setProduct(loadedOrLabel.getProduct());
        initialOrLabel.setSize(loadedOrLabel.getSize());
        initialOrLabel.setFinishingMethod(loadedOrLabel.getFinishingMethod());

        return obj;
    }

    /**
     * Method to remove a record of this type
     *
     * @throws Exception
     */
    @Override
    public void remove() throws Exception {
        //remove the specific detail record

        OrLabelsPerWorkstation obj = (OrLabelsPerWorkstation)getCurrentObject();
        // Skips the server call when no record is set.
        if (obj != null) {
            ProxyAppServer.getInstance().getOrsMgr().removeOrLAbelsPerWorkstation(obj);
        }
    }

    /**
     * Method to update a record of this type
     *
     * @throws Exception
     */
    @Override
    public void store() throws Exception {
        OrLabelsPerWorkstation orLabelsPerWorkstation = (OrLabelsPerWorkstation) getCurrentObject();

        // Passes the edited record together with the key fields as loaded, which is null if load
        // never ran on this form.
        ProxyAppServer.getInstance().getOrsMgr().updateORLabelForWorkstation(orLabelsPerWorkstation, initialOrLabel);
    }

    /**
     * Method to map the screen values to the object
     */
    @Override
    public void mapScreenToObject(PersistentObject po) {
        OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) po;
        // map header data
        or.setProduct(srfProduct.getSelectedProduct());
        or.setSize((SizeDefinition) cmbSize.getSelectedItem());
        or.setFinishingMethod((FinishingMethod) cmbFM.getSelectedItem());
        or.setQuantity(spPieces.getIntValue());
        // Mode 1 is handled as a new record: it gets a run built only from sterilizationRunID plus
        // the current workstation settings. Other modes reuse the run of the loaded record and
        // leave its workstation unchanged.
        if (getMode() == 1) {
            or.setSterilizationRun(new SterilizationRun(sterilizationRunID));
            or.setWorkstation(ABSSettings.getWorkstationSettings());
        } else {
            or.setSterilizationRun(sterilizationRun);
        }
    }

    /**
     * Method to map object db data to the screen
     */
    @Override
    public void mapObjectToScreen(PersistentObject po) {
        OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) po;

        // map general info
        srfProduct.setPersistentObject(or.getProduct());
        // Reloads the product's sizes and finishing methods before selecting, so the combos hold
        // that product's entries when setSelectedItem runs.
        if (or.getProduct() != null) {
            cmbSize.refresh(or.getProduct().getID(), false, true);
        }
        cmbSize.setSelectedItem(or.getSize());

        if (or.getProduct() != null) {
            cmbFM.refresh(or.getProduct().getID());
        }
        cmbFM.setSelectedItem(or.getFinishingMethod());
        spPieces.setValue(or.getQuantity());
        // In mode 1 the stored quantity is ignored and the count starts at 1.
        if (getMode() == 1) {
            spPieces.setValue(1);
        }

        sterilizationRun = or.getSterilizationRun();

        // Only with all three keys set, the minimum becomes the number of ID codes already on the
        // run for this product, size and method. For example, 3 codes give a range of 3..9999. If
        // the query fails, a dialog is shown and the minimum falls back to 0.
        if (or.getProduct() != null && or.getSize() != null && or.getFinishingMethod() != null) {
            int minQty = 0;
            try {
                minQty = ProxyAppServer.getInstance().getOrsMgr().getQtyIDCodesPerSterilizationRun(sterilizationRun, or.getProduct().getID(), or.getSize().getID(), or.getFinishingMethod().getID());
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            }
            spPieces.setMinMaxValues(minQty, 9999);

            uniqueItemsTable.populateTable(sterilizationRun, or.getProduct().getID(), or.getSize().getID(), or.getFinishingMethod().getID());
        }
        // always reset the disconnect button text for this label
        uniqueItemsTable.getBtnDisconnect().setText(res.getString("btnDisconnect"));

    }

    /** Initialize user interface components */
    protected void initialize() {
        // Must run first: every label text here, plus the messages in mapObjectToScreen and
        // validateObject, comes from this bundle.
        res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
        // product
        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("ProductSelection"));
        lblProduct = new JLabel(res.getString("lblProduct"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct.setLabelFor(srfProduct);
        srfProduct.setFilterForORSCleanRoom(true);
        srfProduct.setFilterForActive(true);
        srfProduct.setNotNull(true);
        // Choosing a product reloads the sizes for it; nothing is reloaded while no product is
        // selected.
        srfProduct.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (srfProduct.getPersistentObject() != null) {
                    cmbSize.refresh(((Product) srfProduct.getPersistentObject()).getID(), false, true);
                }
            }
        });
        // size
        lblSize = new JLabel(res.getString("lblSize"));
        cmbSize = SizeDefinitionComboBox.createComboBox();
        cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSize.setLabelFor(cmbSize);
        cmbSize.setNotNull(true);
        // Reloads finishing methods on every size change, although the list is fetched by product
        // ID only.
        cmbSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (srfProduct.getPersistentObject() != null) {
                    cmbFM.refresh(((Product) srfProduct.getPersistentObject()).getID());
                }
            }
        });
        // finishing method
        lblFinishingMethod = new JLabel(res.getString("lblFinishingMethod"));
        cmbFM = FinishingMethodComboBox.createComboBox();
        cmbFM.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFinishingMethod.setLabelFor(cmbFM);
        cmbFM.setNotNull(true);
        // pieces
        lblPieces = new JLabel(res.getString("lblPieces"));
        spPieces = new JABSSpinField();
        // A new record starts with a minimum of one piece; mapObjectToScreen may later replace
        // this range.
        spPieces.setMinMaxValues(1,9999);
        spPieces.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPieces.setLabelFor(spPieces);

        // uniqueItem Table
        uniqueItemsTable = new CleanRoomUniqueItemsTable(this);


    }

    /**
     * Initialize user interface components
     **/
    @Override
    protected void jbInit() {
        // Creates the components before the layout below places them.
        initialize();

        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        int line = 1;
        // The row counter advances only after a row's last component, so each label shares its row
        // with its field.
        gridBagPanel.addFilledComponent(lblProductSelection, line++, 1, 10, 1,2);
        gridBagPanel.addComponent(lblProduct, line, 1);
        gridBagPanel.addFilledComponent(srfProduct, line++, 2, 3, 1, 2);
        gridBagPanel.addComponent(lblSize, line, 1);
        gridBagPanel.addFilledComponent(cmbSize, line++, 2, 3, 1, 2);
        gridBagPanel.addComponent(lblFinishingMethod, line, 1);
        gridBagPanel.addFilledComponent(cmbFM, line++, 2, 3, 1, 2);
        gridBagPanel.addComponent(lblPieces, line, 1);
        gridBagPanel.addComponent(spPieces, line++, 2);
        setLayout(new BorderLayout());

        // Adds the unique-items table below the form fields; the whole grid is then centred inside
        // mainPanel.
        gridBagPanel.addFilledComponent(uniqueItemsTable, line++, 1, 10, 4, 1);
        mainPanel.addFilledComponent(gridBagPanel, line++, 1, 10, 4, 1);

        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * @param sterilizationRunID The sterilizationRunID to set.
     */
    public void setSterilizationRunID(long sterilizationRunID) {
        this.sterilizationRunID = sterilizationRunID;
    }

    /**
     * @return Returns the sterilizationRunID.
     */
    public long getSterilizationRunID() {
        return sterilizationRunID;
    }

    /**
     * Lowers the minimum and the value by one each; the minimum is lowered first so the new value
     * stays in range. For example, value 5 with minimum 3 becomes minimum 2 and value 4. Repeated
     * calls can reach 0, which validateObject rejects.
     */
    public void decreasePieces() {
        int curPieces = spPieces.getIntValue();
        int curMinValue = spPieces.getMinValue();
        spPieces.setMinMaxValues(curMinValue - 1, 9999);
        spPieces.setIntValue(curPieces - 1);
    }

    /**
     * Reads the spinner value, which is also what mapScreenToObject stores as the quantity.
     */
    public int getConnectedPieces() {
        return spPieces.getIntValue();
    }

    /**
     * over write this method to check if the object is valid before storing it
     */
    @Override
    protected boolean validateObject() {

        // The base checks run first, so the piece check below only runs on an object that already
        // passed them.
        if (!super.validateObject()) {
            return false;
        }
        // check if deleting last connection
        if (getConnectedPieces() < 1) {
            //Never delete last connected items
            JOptionPane.showMessageDialog(
                    getParentFrame(),
                    res.getString("msgLastConnection"),
                    res.getString("msgWarning"),
                    JOptionPane.ERROR_MESSAGE);
            // A count below one blocks storing, so the last connection is never removed through
            // this form.
            return false;
        }
        return true;
    }

}
