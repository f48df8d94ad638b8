/*
 * Puts a ragged item back on stock after asking for a reason code, a quality grade and, when the
 * current business unit's plant has the "MAG" module, a stockroom and row/location. The
 * constructor stores the item, then setDefaultValues checks the module and product, preselects the
 * item's quality grade and shows or hides the stock controls. Grade or stockroom changes and the
 * row/location button ask the RowLocationButton for default locations, and a "locationschanged"
 * event replaces them with the user's choice. actionOk validates and sends item, grade, reason
 * code and first location to the scan manager, all sharing hasStock, isActive and
 * stockRoomLocations.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.IUniqueItemFixedInfo;
import obvatia.bl.scan.RaggedItem;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog to put a ragged item back on stock.
 * Asks for the reason code, quality grade, stockroom and LOCATION
 */
public class UniqueItemsUndoRagForm extends ABSSelectionDialog implements PropertyChangeListener
{
    /** The object with the string resources for labela ands message  */
    ABSResourceBundle res;

    // Main panel components
    // reason code components
    JLabel lblReasonCode;
    JLabel lblQualityGrade;
    JLabel lblStockroom;
    JLabel lblRowLocation;
    JLabel lblRow;
    JABSRedisplayField txtRow;
    JLabel lblLocation;
    JABSRedisplayField txtLocation;
    RowLocationButton btnRowLocation;
    ReasonCodeComboBox cmbReasonCode;
    QualityGradeComboBox cmbQualityGrade;
    StockRoomComboBox cmbStockroom;

    // OK / Cancel buttons
    JABSOKButton btnOk;
    JABSCancelButton btnCancel;

    JABSTablePanel tablePanel;

    Frame parentFrame;
    IUniqueItem uniqueItem;
    StockRoom stockRoom;
    /**
     * Starts empty and may be replaced by the button's default or selected locations or set to
     * null, so every reader checks for null and size before use; only the first entry is sent on
     * OK.
     */
    ArrayList stockRoomLocations = new ArrayList();         // the selected stockroom locations
    QualityGrade previousQualityGrade;

    /**
     * One listener instance serves the quality grade combo, the stockroom combo and, with the
     * stockroom module, the row/location button; it tells them apart by event source.
     */
    MyActionListener myActionListener;
    IUniqueItemFixedInfo iUniqueItemFixedInfo;
    RaggedItem ri;

    /** true if stockroom module is installed */
    boolean hasStock;

    /** true if product is active stock */
    boolean isActive;


    /**
     * With a null item no default values are set, so the module check never runs and hasStock and
     * isActive stay false.
     */
    public UniqueItemsUndoRagForm()
    {
        this(MainFrame.getInstance(), null);
    }

    /**
     * Dialog used when re-shipping a ragged item onto stock.
     * Receives a IUnique item.
     */
    public UniqueItemsUndoRagForm(Frame frame, RaggedItem ri)
    {
        super(frame);
        parentFrame = frame;
        // The same RaggedItem is kept under three types: as IUniqueItem for product and status
        // lookups, as IUniqueItemFixedInfo for the initial quality grade, and as RaggedItem for
        // the server call.
        this.uniqueItem = ri;
        this.iUniqueItemFixedInfo = ri;
        this.ri = ri;

        // res and the combo boxes are only assigned in initializeMainPanel, so that method must
        // already have run when the title and default values are set here.
        setTitle(res.getString("titleUndoRagDlg"));

        if (iUniqueItemFixedInfo != null)
            setDefaultValues();

    }


    /**
     * Check whether the plant of the current business unit has the stockroom module installed
     */
    private void hasStockRoomModule()
    {
        try
        {
            hasStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MAG");
            // isActive is reset first, so it stays false when the module is missing or the product
            // lookup fails.
            isActive = false;
            if (hasStock)
            {
                // Check that the Product is Active ?
                try
                {
                    Product product = (Product)ProxyAppServer.getInstance().getProductMgr().getProductInfo(uniqueItem.getProduct().getID());
                    // isActive takes the product's isRecordPassiveStock flag; it gates the
                    // row/location button and the location refresh.
                    isActive = product.isRecordPassiveStock();
                }
                catch (Exception ex)
                {
                    // A failed product lookup is handled without a dialog, leaving hasStock true
                    // and isActive false, so a location stays required only for items with status
                    // code "10".
                    ExceptionHandler.handle(ex);
                }
            }
        }
        catch (Exception e)
        {
            // If the module check itself fails, hasStock is not assigned and keeps its earlier
            // value, false on the first call.
            ExceptionHandler.handleWithDialog(e, "Cannot determine if stockroom module is installed");
        }
    }

    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("MaintainUnique_Res");
        // REASON CODE
        lblReasonCode = new JLabel();
        lblReasonCode.setText(res.getString("lblReasonCode_Text"));

        // Only garment reason codes for "UniqueItem" are listed; this combo gets no listener, as
        // the reason code plays no part in the location lookup.
        cmbReasonCode = ReasonCodeComboBox.createComboBoxGarmentReason("UniqueItem");
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbReasonCode.getAccessibleContext().setAccessibleName(lblReasonCode.getText());

        // QUALITY GRADE
        lblQualityGrade = new JLabel();
        lblQualityGrade.setText(res.getString("lblQualityGrade_Text"));

        // quality grade field (not empty)
        cmbQualityGrade = QualityGradeComboBox.createComboBox(true);
        cmbQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbQualityGrade.setNotNull(true);
        lblQualityGrade.setLabelFor(cmbQualityGrade);

        // STOCKROOM
        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom_Text"));

        cmbStockroom = StockRoomComboBox.createComboBox();
        cmbStockroom.setNotNull(true);
        cmbStockroom.refreshCurrentBUForRag();
        cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblStockroom.setLabelFor(cmbStockroom);

        //ROW LOCATION
        lblRow = new JLabel();
        lblRow.setText(res.getString("lblRow"));
        txtRow = new JABSRedisplayField();
        lblRow.setLabelFor(txtRow);
        txtRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtLocation = new JABSRedisplayField();
        txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        // Anonymous subclass that leaves the actionsBeforeOpenDlg hook empty, so nothing runs
        // before the location dialog opens.
        btnRowLocation = new RowLocationButton(this, MainFrame.getInstance())
        {
            protected void actionsBeforeOpenDlg()
            {
            }
        };

        btnRowLocation.setPreferredSize(new Dimension(100, 21));
        btnRowLocation.setText(res.getString("btnChangeLocation"));
        btnRowLocation.setABSText();

        // setup main panel
        // *** Main Panel ***
        mainPanel = new ABSGridBagPanel();
        // Four grid rows with labels in column 1; the combos fill columns 2 to 4, while row 4
        // holds the row field, location field and button in columns 2, 3 and 4.
        mainPanel.addComponent(lblReasonCode, 1, 1);
        mainPanel.addFilledComponent(cmbReasonCode, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblQualityGrade, 2, 1);
        mainPanel.addFilledComponent(cmbQualityGrade, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblStockroom, 3, 1);
        mainPanel.addFilledComponent(cmbStockroom, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblRow, 4, 1);
        mainPanel.addComponent(txtRow, 4, 2);
        mainPanel.addComponent(txtLocation, 4, 3);
        mainPanel.addComponent(btnRowLocation, 4, 4);

        myActionListener = new MyActionListener();

        // listeners on combo boxes
        cmbQualityGrade.addActionListener(myActionListener);
        cmbStockroom.addActionListener(myActionListener);
    }


    /**
     * Set the default values are based on the information provided in the IUniqueItem
     */
    private void setDefaultValues()
    {
        // The module check runs first so hasStock and isActive are set before the visibility,
        // enabling and listener steps below read them.
        hasStockRoomModule();

        QualityGrade innitialQualityGrade = iUniqueItemFixedInfo.getQualityGrade();
        cmbQualityGrade.setSelectedItem(innitialQualityGrade);

        // Row / location details
        // if no stockroom module then hide location label
        lblRow.setVisible(hasStock);
        txtRow.setVisible(hasStock);
        txtLocation.setVisible(hasStock);
        btnRowLocation.setVisible(hasStock);
        cmbStockroom.setVisible(hasStock);
        lblStockroom.setVisible(hasStock);

        // disable change location button if product not active
        btnRowLocation.setEnabled(isActive);

        // Refresh the location info when the row / location button is used
        if (btnRowLocation.isVisible())
            btnRowLocation.addActionListener(myActionListener);
    }


    /**
     * Update the display of row/location
     */
    protected void displayRowLocationInfo()
    {
        // Fields are cleared first, so a null or empty list, or a single null entry, leaves both
        // blank.
        txtRow.setText("");
        txtLocation.setText("");

        if (stockRoomLocations != null && stockRoomLocations.size() > 0)
        {
            // Example: with two locations both fields read "<" plus the txtMultiple text plus ">";
            // with one, they show that location's row code and location code.
            if (stockRoomLocations.size() > 1)
            {
                txtRow.setText("<" + res.getString("txtMultiple") + ">");
                txtLocation.setText("<" + res.getString("txtMultiple") + ">");
            }
            else
            {
                // exactly one location
                StockRoomLocation srl = (StockRoomLocation)stockRoomLocations.get(0);
                if (srl != null)
                {
                    txtRow.setText(srl.getRowCode());
                    txtLocation.setText(srl.getLocationCode());
                }
            }
        }
    }


    private class MyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Each of the three sources calls the same refresh; the stockroom is checked against
            // hasStock here, and refreshRowLocationInfo rechecks hasStock and isActive for all of
            // them.
            if (e.getSource() == cmbQualityGrade)
            {
                refreshRowLocationInfo(true);
            }
            else
            if (hasStock && e.getSource() == cmbStockroom)
            {
                refreshRowLocationInfo(true);
            }
            else
            if (e.getSource() == btnRowLocation)
            {
                refreshRowLocationInfo(true);
            }
        }
    }


    /**
     * Refresh the row location info based on the selected
     * quality grade and stockroom
     */
    protected void refreshRowLocationInfo(boolean refreshLocation)
    {
        // The refresh does nothing, and leaves stockRoomLocations as it was, before the button
        // exists, for products that are not active, or without the stockroom module.
        if (btnRowLocation == null)
            return;
        if (!isActive)
            return;
        if (!hasStock) // If the Stockroom module is NOT installed, return
            return;

        try
        {

            // The button gets all stockrooms of the combo, the selected stockroom, the item's
            // product, size definition, related customer and customer-owned flag, the selected
            // quality grade and the value 1, and works out locations from them.
            btnRowLocation.setFields(cmbStockroom.getDataArray(),
                (StockRoom)cmbStockroom.getSelectedItem(),
                uniqueItem.getProduct(),
                uniqueItem.getSizeDefinition(),
                uniqueItem.getRelatedCustomer(),
                uniqueItem.isCustomerOwned(),
                (QualityGrade)cmbQualityGrade.getSelectedItem(), 1);

            // With refreshLocation true the button's default locations replace the list; with
            // false the list is set to null and the button's selection cleared. Either way the
            // fields are redrawn.
            if (refreshLocation)
            {
                stockRoomLocations = btnRowLocation.getDefaultLocations();
            }
            else
            {
                stockRoomLocations = null;
                btnRowLocation.selectLocation(null);
            }

            displayRowLocationInfo();
        }
        catch (java.lang.NullPointerException e)
        {} // No combobox selected
    }

    /**
     * Listen to changed SelectedLocation property change
     * from the Row / Location button
     * @param evt PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only "locationschanged" is handled; it replaces the list with the locations chosen on
        // the button, overriding any default found by a refresh.
        if (evt.getPropertyName().equals("locationschanged"))
        {
            stockRoomLocations = btnRowLocation.getSelectedLocations();
            displayRowLocationInfo();
        }
    }

    /**
     * Check and execute OK.
     * Return false if the dialog may not close!
     */
    public boolean actionOk()
    {
        // Checks run in order reason code, stockroom (only with the module), quality grade; the
        // first missing value shows its message and keeps the dialog open.
        if (cmbReasonCode.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgReasonCode"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (hasStock && cmbStockroom.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgStockroom"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (cmbQualityGrade.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgQualityGrade"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A location is required only with the stockroom module and when the item's status code is
        // "10" or the product is active; otherwise OK may proceed with no location.
        if (hasStock)
        {
            // With the stockroom module present, a stockroom location must be selected
            // for items with status "10" or for active stock products
            if ((uniqueItem.getStatus().getCode().equals("10"))||
                    (isActive))
            {
                // Example: a list holding only null, or any list while no stockroom is selected,
                // fails this check.
                if (stockRoomLocations == null ||
                    stockRoomLocations.size() <= 0 ||
                    stockRoomLocations.get(0) == null ||
                    cmbStockroom.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog(this,
                        res.getString("msgStockRoomLoc"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        try
        {
            // When several locations were chosen only the first is sent; with none, null is
            // passed.
            StockRoomLocation srl = null;
            if (stockRoomLocations != null && stockRoomLocations.size() > 0)
                srl = (StockRoomLocation)stockRoomLocations.get(0);

            ProxyAppServer.getInstance().getScanMgr().putRagItemBackOnStock(ri, (QualityGrade)cmbQualityGrade.getSelectedItem(),
                (ReasonCode)cmbReasonCode.getSelectedItem(), srl);
        }
        catch (Exception e)
        {
            // A server failure is reported through ExceptionHandler, and the dialog stays open.
            ExceptionHandler.handle(e, res.getString("msgFailed_to_undorag"), true);
            return false;
        }

        return true;
    }

}
