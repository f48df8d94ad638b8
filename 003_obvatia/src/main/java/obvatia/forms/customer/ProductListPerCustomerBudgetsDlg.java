/*
 * Modal dialog for choosing three customer budget definitions (wash, rent, sales) for one
 * product-list-per-customer record. The caller sets the record with setParentPlpcAndSelect, which
 * stores the record's current three definitions as a baseline and shows the rent and sales choices
 * only when the record has a product. refresh loads the candidate definitions for a customer and
 * date range into all three combo models, and skips the server call when the arguments match the
 * last load. A combo turns orange once its selection's ID differs from the baseline. The
 * validation methods tell the caller whether required choices are filled, whether the shown
 * choices agree, and whether the dialog may close.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.ABSSelectionDialog2;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class ProductListPerCustomerBudgetsDlg extends ABSSelectionDialog2 {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
    private ProductListPerCustomer parentPlpc;
    private JLabel lblWash;
    private JLabel lblRent;
    private JLabel lblSales;
    private CustomerBudgetDefinitionComboBox cmbWash;
    private CustomerBudgetDefinitionComboBox cmbRent;
    private CustomerBudgetDefinitionComboBox cmbSales;
    /**
     * Keys of the last load in refresh; prevStartDate stays null until a first load succeeds, so
     * the first call always fetches.
     */
    private long prevCustID;
    private Date prevStartDate;
    private Date prevEndDate;
    /**
     * Definitions the parent record held when it was set; the baseline that turns a combo orange
     * when its selection differs.
     */
    private CustomerBudgetDefinition prevWash;
    private CustomerBudgetDefinition prevRent;
    private CustomerBudgetDefinition prevSales;

    private boolean useResidentialRent;

    public ProductListPerCustomerBudgetsDlg(Frame frame) {
        super(frame);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pack();
        setModal(true);
        // Runs after pack so that getSize returns the laid-out size used for centering.
        centerDialog();
    }

    /**
     * Centers on the main frame, not the screen, and clamps the dialog size to the frame's size
     * first. Example: frame at (100,50) sized 800x600 with a 400x300 dialog gives location
     * (300,200); a 1000-wide dialog is treated as 800 wide, so x becomes 100.
     */
    protected void centerDialog() {
        Dimension screenSize = MainFrame.getInstance().getSize();
        Point p = MainFrame.getInstance().getLocation();
        Dimension frameSize = getSize();

        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation((int) p.getX() + ((screenSize.width - frameSize.width) / 2), (int) p.getY() + ((screenSize.height - frameSize.height) / 2));
    }

    public void jbInit() throws Exception {
        super.jbInit();
        //********************************************************
        //*** Initializing GUI components
        //********************************************************
        try {
            useResidentialRent = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBRENT");
        } catch (Exception ex) {
            useResidentialRent = false;
        }
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        btnSave.setText(res.getString("btnSaveAndExit_Text"));

        lblWash = new JLabel();
        lblWash.setText(res.getString("lblBudgetForWash"));

        lblRent = new JLabel();
        lblRent.setText(res.getString("lblBudgetForRent"));

        lblSales  = new JLabel();
        lblSales.setText(res.getString("lblBudgetForSales"));

        cmbWash = CustomerBudgetDefinitionComboBox.createComboBox(true);
        cmbWash.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        // Wash is required from construction on; rent and sales become required only when
        // setParentPlpcAndSelect finds a product.
        cmbWash.setNotNull(true);
        cmbWash.setBgColor(Color.WHITE);
        cmbWash.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Orange only when a baseline exists, something is selected and the IDs differ;
                // clearing the selection or having no baseline shows white.
                cmbWash.setBgColor(prevWash != null && getWashSelectedItem() != null
                        && getWashSelectedItem().getID() != prevWash.getID() ? Color.ORANGE : Color.WHITE);
            }
        });

        cmbRent = CustomerBudgetDefinitionComboBox.createComboBox(true);
        cmbRent.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbRent.setBgColor(Color.WHITE);
        cmbRent.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cmbRent.setBgColor(prevRent != null && getRentSelectedItem() != null &&
                        getRentSelectedItem().getID() != prevRent.getID() ? Color.ORANGE : Color.WHITE);
            }
        });

        cmbSales = CustomerBudgetDefinitionComboBox.createComboBox(true);
        cmbSales.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbSales.setBgColor(Color.WHITE);
        cmbSales.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cmbSales.setBgColor(prevSales != null && getSalesSelectedItem() != null &&
                        getSalesSelectedItem().getID() != prevSales.getID() ? Color.ORANGE : Color.WHITE);
            }
        });


        //********************************************************
        //*** Creating final panel
        //********************************************************
        gridBagPanel.addComponent(lblWash, 1, 1);
        gridBagPanel.addComponent(cmbWash, 1, 2);

        gridBagPanel.addComponent(lblRent, 2, 1);
        gridBagPanel.addComponent(cmbRent, 2, 2);

        gridBagPanel.addComponent(lblSales, 3, 1);
        gridBagPanel.addComponent(cmbSales, 3, 2);

        gridBagPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        setTitleDialog(res.getString("titleBudgetsPerCustomerProduct"));
        this.getContentPane().add(gridBagPanel, BorderLayout.CENTER);
    }

    public void setSelectedNullItems() {
        cmbWash.setSelectedNullItem();
        cmbRent.setSelectedNullItem();
        cmbSales.setSelectedNullItem();
    }

    public ProductListPerCustomer getParentPlpc() {
        return parentPlpc;
    }

    public void setParentPlpcAndSelect(ProductListPerCustomer parentPlpc) {
        this.parentPlpc = parentPlpc;
        cmbWash.setParentPlpc(parentPlpc);
        cmbRent.setParentPlpc(parentPlpc);
        cmbSales.setParentPlpc(parentPlpc);
        // The baseline is taken from the record before the colors are reset, so later selections
        // are compared with the record's stored definitions.
        prevWash = parentPlpc.getCustomerBudegetDef();
        prevRent = parentPlpc.getRentCustBudgetDefinition();
        prevSales = parentPlpc.getSalesCustBudgetDefinition();
        cmbWash.setBgColor(Color.WHITE);
        cmbRent.setBgColor(Color.WHITE);
        cmbSales.setBgColor(Color.WHITE);
        // Without a product, rent and sales are hidden and not required, so isAllItemsFilled,
        // isSameValueForAllFields and canBeClosed treat them as satisfied.
        cmbRent.setVisible(parentPlpc.getProduct() != null);
        lblRent.setVisible(parentPlpc.getProduct() != null);
        cmbRent.setNotNull(parentPlpc.getProduct() != null);
        cmbSales.setVisible(parentPlpc.getProduct() != null);
        lblSales.setVisible(parentPlpc.getProduct() != null);
        cmbSales.setNotNull(parentPlpc.getProduct() != null);
    }

    public void refresh(long custID, java.sql.Date startDate, java.sql.Date endDate) {
        // Reload only when the customer or either date changed, compared by value through
        // compareSQLDates; a null prevStartDate forces a fetch.
        if (custID == prevCustID && prevStartDate != null && prevEndDate != null
                && ABSUtil.compareSQLDates(startDate, prevStartDate) == 0
                && ABSUtil.compareSQLDates(endDate, prevEndDate) == 0) {
            return;
        }
        // The cache keys are stored before the fetch and cleared again if it fails, so a failed
        // fetch is retried on the next call with the same arguments.
        prevCustID = custID;
        prevStartDate = startDate;
        prevEndDate = endDate;
        ArrayList data = null;
        SelectionCriteria sc = new SelectionCriteria();
        // Filters on the customer ID and on ENDDATE against startDate; endDate is only a cache key
        // and is not sent to the server.
        sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(custID), 9);
        sc.addCondition("ENDDATE", 4, startDate, 9);
        try {
            data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerBudgetDefinition(sc);
            // One list feeds all three models, so every combo offers the same definitions.
            cmbWash.getCustomerBudgetDefinitionTableModel().setDataArray(data);
            cmbRent.getCustomerBudgetDefinitionTableModel().setDataArray(data);
            cmbSales.getCustomerBudgetDefinitionTableModel().setDataArray(data);
        } catch (Exception ex) {
            prevStartDate = null;
            ExceptionHandler.handle(ex);
        }
    }

    public CustomerBudgetDefinition getWashSelectedItem() {
        return (CustomerBudgetDefinition) cmbWash.getSelectedItem();

    }

    public CustomerBudgetDefinition getRentSelectedItem() {
        return (CustomerBudgetDefinition) cmbRent.getSelectedItem();

    }

    public CustomerBudgetDefinition getSalesSelectedItem() {
        return (CustomerBudgetDefinition) cmbSales.getSelectedItem();
    }

    public boolean existsCustomerBudgetDef() {
        // Only the wash model is checked; this is enough because refresh fills all three models
        // with the same list.
        return ((ABSCodeDescriptionTableModel) cmbWash.getModel()).getDataArray().size() > 0;
    }

    public void setSelectedItems(ProductListPerCustomer plpc) {
        cmbWash.setSelectedItem(plpc.getCustomerBudegetDef());
        cmbRent.setSelectedItem(plpc.getRentCustBudgetDefinition());
        cmbSales.setSelectedItem(plpc.getSalesCustBudgetDefinition());
    }

    public boolean isAllItemsFilled() {
        // Each combo passes when it is filled, or when it is not required. Example: with no
        // product, rent and sales are not required, so only wash has to be filled.
        return (((cmbWash.isFilled() && cmbWash.isNotNull()) || cmbWash.isNotNull() == false)
                && ((cmbSales.isFilled() && cmbSales.isNotNull()) || cmbSales.isNotNull() == false)
                && ((cmbRent.isFilled() && cmbRent.isNotNull()) || cmbRent.isNotNull() == false));
    }

    private boolean isCmbSalesFilled() {
        return cmbSales.isFilled() && cmbSales.isNotNull();
    }

    private boolean isCmbRentFilled() {
        return cmbRent.isFilled() && cmbRent.isNotNull();
    }

    private boolean isCmbWashFilled() {
        return cmbWash.isFilled() && cmbWash.isNotNull();
    }

    public boolean isFieldOrange() {
        // True when all required choices are the same definition and wash differs from its
        // baseline. isSameValueForAllFields first requires wash to be filled, so
        // getWashSelectedItem is not null when it is dereferenced.
        return isSameValueForAllFields() && prevWash != null && getWashSelectedItem().getID() != prevWash.getID();
    }
    
    public boolean isFieldResidentialOrange() {
        // Unlike isFieldOrange this does not check agreement or filling, so the caller must ensure
        // wash has a selection whenever a baseline exists.
        return prevWash != null && getWashSelectedItem().getID() != prevWash.getID();
    }
    
    

    public boolean isSameValueForAllFields() {
        // Compares rent with wash and rent with sales by ID, and skips a comparison when either
        // side is not required. Example: wash 5, rent 5, sales 7 fails the second clause; with no
        // product both clauses pass and the result equals isAllItemsFilled.
        return isAllItemsFilled() &&
                (((isCmbWashFilled() && isCmbRentFilled() && getRentSelectedItem().getID() == getWashSelectedItem().getID()) || (!cmbWash.isNotNull() || !cmbRent.isNotNull()))
                && ((isCmbSalesFilled() && isCmbRentFilled() && getRentSelectedItem().getID() == getSalesSelectedItem().getID()) || (!cmbSales.isNotNull() || !cmbRent.isNotNull())));
    }

    public boolean canBeClosed() {
        // Stricter than isAllItemsFilled for wash: wash must be both filled and required, while
        // rent and sales may still be skipped when they are not required.
        return (cmbWash.isFilled() && cmbWash.isNotNull()
                && ((cmbRent.isFilled() && cmbRent.isNotNull()) || cmbRent.isNotNull() == false)
                && ((cmbSales.isFilled() && cmbSales.isNotNull()) || cmbSales.isNotNull() == false));
    }
}
