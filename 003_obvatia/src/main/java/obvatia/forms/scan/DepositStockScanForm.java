/*
 * Shows the details of a scanned unique item in deposit stock and lets the user store a location
 * for it. The constructor builds every component in initialize() and only then places them in
 * jbInit(), which adds those same fields to the grid, so the order matters. Each scan result comes
 * into actionIDCodeScanned, which fills the read-only fields, keeps the item for later and decides
 * whether the location can be edited. actionSaveLocation sends the kept item's id and the location
 * text to the scan manager on the app server, while scanStart locks editing again until the next
 * result arrives.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DepositStockScanForm extends JGenericScanPanel {

    /**
     * Every label, title, button and message text below is looked up by key in this bundle.
     */
    private ABSResourceBundle res = ABSResourceBundle
            .getBundle("DepositStockScan_Res");
    /**
     * Three fading section titles: entries 0 and 1 share the row above the product line, and entry
     * 2 heads the location row.
     */
    private JABSFaddingLabel[] titleGroup;

    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblDepartment;
    private JABSRedisplayField txtDepartment;
    private JLabel lblWearerConsPoint;
    private JABSRedisplayField txtWearerConsPoint;

    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;
    private JLabel lblLastStay;
    private JABSRedisplayField txtLastStay;
    private JLabel lblEndOfContract;
    private JABSRedisplayDate txtEndOfContract;
    private JLabel lblDayTotal;
    private JABSRedisplayField txtDayTotal;

    private JLabel lblLocation;
    private JABSStringTextField txtLocation;

    private Color defaultBkColor;
    private String dayDesc[];
    private JABSButton btnSaveLocation;

    /**
     * Last scanned item, kept so that actionSaveLocation can send its id; it stays null until the
     * first scan, while the save button starts disabled.
     */
    private UniqueItemScanInfo uniqueItemScanInfo;

    public DepositStockScanForm(Frame f) throws Exception {
        super(f, 18);
        initialize();
        // countInfo comes from the superclass; the day total is shown at once, before any item is
        // scanned.
        jbInit();

        txtDayTotal.setText(countInfo.getDayTotal() + "");
        // Location editing stays off until a scan of a non-pool item turns it on.
        txtLocation.setEnabled(false);
        btnSaveLocation.setEnabled(false);
    }

    /**
     * Returns an empty panel, so nothing extra appears next to the ID code field.
     */
    protected Component getComponentNextToIdCode() {
        ABSGridBagPanel panel = new ABSGridBagPanel();

        return panel;
    }

    protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo)
            throws Exception {
        this.uniqueItemScanInfo = uniqueItemScanInfo;

        // Cleared first so that a previous item's customer, department or point does not stay on
        // screen when the new item has none.
        txtCustomer.setText("");
        txtDepartment.setText("");
        txtWearerConsPoint.setText("");

        // -1 marks a missing customer; the field then stays blank, and otherwise it shows the
        // number together with the name.
        if (uniqueItemScanInfo.getCustomerID() != -1) {
            txtCustomer.setText(uniqueItemScanInfo.getCustomerNumber() + "", uniqueItemScanInfo.getCustomerName());
        }

        if (uniqueItemScanInfo.getDepartmentID() != -1) {
            txtDepartment.setText(uniqueItemScanInfo.getDepartmentNumber() + "", uniqueItemScanInfo.getDepartmentDescription());
        }

        // Unlike the two checks above, this one tests the number rather than an ID for -1.
        if (uniqueItemScanInfo.getWearerConsNumber() != -1) {
            txtWearerConsPoint.setText(uniqueItemScanInfo.getWearerConsNumber() + "", uniqueItemScanInfo.getWearerConsDescription());
        }
        txtLocation.setText(uniqueItemScanInfo.getDepositStockLocation());
        // Pool items are labelled with a distribution point and their location is read-only; every
        // other item gets the wearer label and an editable location with its save button.
        if (uniqueItemScanInfo.isPoolItem()) {
            lblWearerConsPoint.setText(res.getString("lblDistributionPoint"));
            txtLocation.setEnabled(false);
            btnSaveLocation.setEnabled(false);
        } else {
            lblWearerConsPoint.setText(res.getString("lblWearerConsPoint_Text"));
            txtLocation.setEnabled(true);
            btnSaveLocation.setEnabled(true);
        }
        txtProduct.setText(uniqueItemScanInfo.getProductCode(), uniqueItemScanInfo.getProductDescription());
        txtStatus.setText(uniqueItemScanInfo.getStatusDescription());
        txtLastStay.setText(uniqueItemScanInfo.getStayDescription());
        txtEndOfContract.setDate(uniqueItemScanInfo.getStayChangeDate());
        // The day total is read again from countInfo on each scan, so the count shown follows the
        // superclass's running figure.
        txtDayTotal.setText(countInfo.getDayTotal() + "");
        txtMessageArea.setText(res.getString("txtMessageArea_Text2"));

    }

    /**
     * Accepts every scanned item, so no item is ever rejected here.
     */
    protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo)
            throws Exception {
        return true;
    }

    private void initialize() {
        titleGroup = new JABSFaddingLabel[3];
        for (int i = 0; i < titleGroup.length; i++) {
            titleGroup[i] = new JABSFaddingLabel();
        }
        titleGroup[0].setText(res.getString("title0"));
        titleGroup[1].setText(res.getString("title1"));
        titleGroup[2].setText(res.getString("title2"));

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));
        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblWearerConsPoint = new JLabel();
        lblWearerConsPoint.setText(res.getString("lblWearerConsPoint_Text"));
        txtWearerConsPoint = new JABSRedisplayField();
        txtWearerConsPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        txtProduct = new JABSRedisplayField();

        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        txtStatus = new JABSRedisplayField();
        txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblLastStay = new JLabel();
        lblLastStay.setText(res.getString("lblLastStay_Text"));
        txtLastStay = new JABSRedisplayField();
        txtLastStay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblEndOfContract = new JLabel();
        lblEndOfContract.setText(res.getString("lblEndOfContract_Text"));
        lblEndOfContract.setHorizontalTextPosition(SwingConstants.RIGHT);
        // The date field is built right-aligned, to match the label's text position set above.
        txtEndOfContract = new JABSRedisplayDate(SwingConstants.RIGHT);
        txtEndOfContract.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblDayTotal = new JLabel();
        lblDayTotal.setText(res.getString("lblDayTotal_Text"));
        txtDayTotal = new JABSRedisplayField();
        txtDayTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        txtDayTotal.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        lblLocation = new JLabel();
        lblLocation.setText(res.getString("lblLocation"));
        txtLocation = new JABSStringTextField(6);
        txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        // The button only forwards to actionSaveLocation, which does the server call and shows the
        // feedback.
        btnSaveLocation = new JABSButton(true);
        btnSaveLocation.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnSaveLocation.setText(res.getString("btnSaveLocation"));
        btnSaveLocation.setABSText();
        btnSaveLocation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSaveLocation();
            }
        });
    }

    private void jbInit() {
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // Row counter moved on before each new row, so the grid runs from row 1 (previous-scan
        // title) to row 10 (location and save button).
        int lineNo = 1;
        gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 6, 1, 2);

        lineNo++;
        gridBagPanel.addComponent(lblCustomer, lineNo, 1);
        gridBagPanel.addFilledComponent(txtCustomer, lineNo, 2, 3, 1, 2);

        lineNo++;
        gridBagPanel.addComponent(lblDepartment, lineNo, 1);
        gridBagPanel.addFilledComponent(txtDepartment, lineNo, 2, 3, 1, 2);

        lineNo++;
        gridBagPanel.addComponent(lblWearerConsPoint, lineNo, 1);
        gridBagPanel.addFilledComponent(txtWearerConsPoint, lineNo, 2, 3, 1, 2);

        lineNo++;
        gridBagPanel.addFilledComponent(titleGroup[0], lineNo, 1, 4, 1, 2);
        gridBagPanel.addFilledComponent(titleGroup[1], lineNo, 5, 2, 1, 2);

        lineNo++;
        gridBagPanel.addComponent(lblProduct, lineNo, 1);
        gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 3, 1, 2);
        gridBagPanel.addComponent(lblDayTotal, lineNo, 5);
        gridBagPanel.addAnchoredComponent(txtDayTotal, lineNo, 6,
                GridBagConstraints.EAST);

        lineNo++;
        gridBagPanel.addComponent(lblStatus, lineNo, 1);
        gridBagPanel.addFilledComponent(txtStatus, lineNo, 2, 1, 1, 2);

        lineNo++;
        gridBagPanel.addComponent(lblLastStay, lineNo, 1);
        // Last stay and end of contract each take a weight of 0.5, so the two fields share any
        // spare width equally on this row.
        gridBagPanel.addComponent(txtLastStay, lineNo, 2, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5,
                1.0D);
        gridBagPanel.addComponent(lblEndOfContract, lineNo, 3);
        gridBagPanel.addComponent(txtEndOfContract, lineNo, 4, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 0.5,
                1.0D);

        lineNo++;
        gridBagPanel.addFilledComponent(titleGroup[2], lineNo, 1, 6, 1, 2);

        lineNo++;
        gridBagPanel.addComponent(lblLocation, lineNo, 1);
        gridBagPanel.addFilledComponent(txtLocation, lineNo, 2, 1, 1, 1);
        gridBagPanel.addComponent(btnSaveLocation, lineNo, 3, 2, 1);

        // Placing the grid at the top of a BorderLayout keeps the rows at their preferred height
        // instead of stretching them over the whole panel.
        contentPanel.setLayout(new BorderLayout());
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(gridBagPanel, BorderLayout.CENTER);
        contentPanel.add(innerPanel, BorderLayout.NORTH);

    }

    public boolean actionDestroy() {
        // Adds nothing to the superclass behaviour and returns its result unchanged.
        return super.actionDestroy();
    }

    public void actionSaveLocation() {
        try {
            // Sends whatever is in the location field at click time, empty text included, for the
            // item from the most recent scan; a confirmation appears only if the call returns
            // normally.
            ProxyAppServer.getInstance().getScanMgr().updateUniqueItemDepositStockLocation(uniqueItemScanInfo.getId(), txtLocation.getText());
            JOptionPane.showMessageDialog(txtLocation, res.getString("msgLocationCh"));
        } catch (Exception e) {
            // Any failure from the proxy or the server is shown in an error dialog, and the user
            // is not given the success message.
            ExceptionHandler.handleWithDialog(e, "");
        }
    }

    // Keeps the day total visible when the other fields are cleared
    protected void clearAllFields(JPanel panel) {
        // Read before the superclass clears the panel, because afterwards the field would already
        // be empty.
        String dayTotal = txtDayTotal.getText();
        super.clearAllFields(panel);
        txtDayTotal.setText(dayTotal);
    }

    /**
     * Locks location editing while a scan is running; actionIDCodeScanned unlocks it again only
     * for non-pool items.
     */
    protected void scanStart() {
        txtLocation.setEnabled(false);
        btnSaveLocation.setEnabled(false);
    }

    /**
     * Nothing needs restoring when a scan ends.
     */
    protected void scanEnd() {}
}
