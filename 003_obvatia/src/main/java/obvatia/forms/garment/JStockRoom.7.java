package obvatia.forms.garment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.garment.LegalEntityComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Setup form for a stock room: a header grid of code, description, business unit, employee and
 * remark above a tab pane. Most tabs are added only when the plant has the matching module or
 * license flag, so tab positions shift between plants.
 */
public class JStockRoom extends JABSPresentationObject {

    private transient ABSResourceBundle res;

    JLabel lblCode;
    JABSStringTextField txtCode;

    JLabel lblDescription;
    JABSStringTextField txtDescription;

    JLabel lblBusinessUnit;
    BusinessUnitComboBox cmbBusinessUnit;

    JLabel lblEmployee;
    JABSEmployeeSearchField srfEmployee;

    JLabel lblRemark;
    JABSStringTextField txtRemark;
    JABSCheckBox cbVolumeCheck;

    JABSFaddingLabel titleServices;
    ABSRBBtnGroup rbServiceToOther;
    JABSButton btnNonBusinessDays;

    JABSFaddingLabel titleWorkOrderApproval;
    JLabel lblPaswordWOAppoval;
    JABSStringTextField txtPaswordWOApproval;

    JABSFaddingLabel titleBackOrderAllocation;
    JABSCheckBox cbIncludeBackOrderAllocationsInAvailabilityCalc;

    JABSCheckBox cbUseGradeCategoryDefect;

    LocationTypesStockroomTable locationTypesTable;
    JABSFaddingLabel lblServiceForType;
    JABSCheckBox cbServiceGarments;
    JABSCheckBox cbServiceNonGarments;
    JABSCheckBox cbServiceEmblems;
    JABSCheckBox cbServiceDisposible;

    StockRoomBUTable buTable;
    StockRoomLogisticalSchemeTable logisticalSchemeTable;

    JABSButton btnDefineLocations;

    GenericAddressPanel deliveryAddress;


    JPanel purchasingPanel;

    JPanel pickingPanel;

    JABSFaddingLabel titlePOApproval;
    JLabel lblPasswordForPOApproval;
    JABSStringTextField txtPasswordForPOApproval;

    JABSFaddingLabel titlePurchasingRoles;
    JABSCheckBox cbInternalSupplier;
    JLabel lblSupplier;
    JABSRedisplayField txtSupplier;
    JABSCheckBox cbInternalCustomer;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;
    JABSCheckBox cbBillToCompany;
    LegalEntityComboBox cmbLegalEntity;

    JABSFaddingLabel titlePurchaseRequisitions;
    JABSCheckBox cbAllowLinkPreqToReplenishmentPO;
    JABSCheckBox cbAllowPreqAlternativeSupplier;

    StockRoomSupplierTable suppliersTable;

    StockLabelsTable stockLabelsTableNew;
    StockLabelsTable stockLabelsTableUsed;

    POSplittingCriteriaTable poSplittingCriteriaGarmentsTable;
    POSplittingCriteriaTable poSplittingCriteriaEmblemsTable;

    StockroomOOSActionsTable OOSTable;


    JABSFaddingLabel titlePickingParam;

    JABSCheckBox cbRegisterPickingStock;
    JABSCheckBox cbWorkOrderPersGarm;
    JABSCheckBox cbWorkOrderGeneralPool;
    JABSCheckBox cbWorkOrderCustRelatedPool;
    JABSCheckBox cbWorkOrderSalesNotes;
    JABSCheckBox cbStockDelivery;
    JABSCheckBox cbMounting;

    boolean hasWashRoomLicense = false;

    private JLabel lblCmbSeparatePickListPerArea;
    private ComboBoxSeparatePickListPerArea cmbSeparatePickListPerArea;

    BusinessUnit currentManagedBU;

    private JLabel lblGroupMinBatch;
    private JABSSpinField spGroupMinBatch;
    private JLabel lblGroupMaxBatch;
    private JABSSpinField spGroupMaxBatch;

    JABSCheckBox cbPrintPickListFromPDA;


    JTabbedPane tabPanel;

    private JPanel tabSpecial;

    private JABSCheckBox cbUseSplittingCriteriaGarment;
    private JABSCheckBox cbUseSplittingCriteriaEmblem;

    private JTabbedPane tabbedPanelSuppliers;

    private JTabbedPane tabsLocations;
    private TruckStockLocationsTable truckStockLocationsTable;

    /**
     * None of these flags is assigned in this class. They are read while the tabs are built, so
     * they must already hold their values before jbInit runs, or the tabs they guard stay hidden.
     */
    boolean hasEXTENDEDCUSTOMERSERVICE;
    boolean hasSHIPMENTLIST;
    boolean hasPOSPLIT;
    boolean hasADVANCEDPURCHASING;

    boolean hasDETERMINEATP;
    boolean hasWMSINTERFACE;


    @Override
    protected void jbInit() {
        // Comes first because every component laid out below is used as is. A component left null
        // here would make the add calls below fail, except cbUseGradeCategoryDefect, which is
        // checked for null.
        initialize();

        try {
            // Must be set before stockLocationsPanel() runs further down, because that method
            // reads it to decide on the check-in locations sub-tab. A failed lookup is reported
            // and the flag keeps its previous value, false by default.
            hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }


        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Row counter for the header grid. Every call that ends a row uses line++, so five rows
        // come out, numbered 1 to 5. The code row also holds the non-business-days button in
        // column 4.
        int line = 1;
        gridBagPanel.addComponent(lblCode, line, 1);
        gridBagPanel.addFilledComponent(txtCode, line, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(btnNonBusinessDays , line++, 4, 1, 1);
        gridBagPanel.addComponent(lblDescription, line, 1);
        gridBagPanel.addFilledComponent(txtDescription, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblBusinessUnit, line, 1);
        gridBagPanel.addFilledComponent(cmbBusinessUnit, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblEmployee, line, 1);
        gridBagPanel.addFilledComponent(srfEmployee, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblRemark, line, 1);
        gridBagPanel.addFilledComponent(txtRemark, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        tabPanel = new JTabbedPane();

        //tab Logistics
        {
            ABSGridBagPanel panelServices = new ABSGridBagPanel();
            panelServices.addFilledComponent(titleServices, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(rbServiceToOther.getRBButton(1), 2, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(rbServiceToOther.getRBButton(2), 3, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addFilledComponent(titleWorkOrderApproval, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(lblPaswordWOAppoval, 2, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            // same cell as the label, shifted right by an estimate of the label's text width
            panelServices.addComponent(txtPaswordWOApproval, 2, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, lblPaswordWOAppoval.getText().length() * 6 + 20, 0, 0));
            panelServices.addFilledComponent(lblServiceForType, 4, 1, 1, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(cbServiceGarments, 5, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(cbServiceEmblems, 6, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(cbServiceDisposible, 7, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(cbServiceNonGarments, 8, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelServices.addFilledComponent(titleBackOrderAllocation, 4, 2, 2, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(cbIncludeBackOrderAllocationsInAvailabilityCalc, 5, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            // This checkbox may not have been created, so it is only placed when present. It goes
            // in row 8 beside the non-garments option.
            if (cbUseGradeCategoryDefect != null) {
                panelServices.addComponent(cbUseGradeCategoryDefect, 8, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            }

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(panelServices, BorderLayout.NORTH);

            ABSGridBagPanel addressPanel = new ABSGridBagPanel();
            deliveryAddress.setComponentsOnPanel(addressPanel, 1, 1, 4);

            JPanel panel2 = new JPanel(new BorderLayout());
            panel2.add(addressPanel, BorderLayout.NORTH);

            //tab Purchasing
            {
                purchasingPanel = new JPanel(new BorderLayout());
                ABSGridBagPanel panelPurchasing = new ABSGridBagPanel();
                // Restarts the counter for the purchasing grid. The counter is shared with the
                // header grid, which is finished by now.
                line = 1;
                panelPurchasing.addFilledComponent(titlePOApproval, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
                panelPurchasing.addComponent(lblPasswordForPOApproval, line, 1, 1, 1);
                panelPurchasing.addComponent(txtPasswordForPOApproval, line++, 2, 2, 1);

                panelPurchasing.addFilledComponent(titlePurchasingRoles, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
                panelPurchasing.addComponent(cbInternalSupplier, line, 1, 1, 1);
                panelPurchasing.addComponent(lblSupplier, line, 2, 1, 1);
                panelPurchasing.addComponent(txtSupplier, line++, 3, 1, 1);
                panelPurchasing.addComponent(cbInternalCustomer, line, 1, 1, 1);
                panelPurchasing.addComponent(lblCustomer, line, 2, 1, 1);
                panelPurchasing.addComponent(txtCustomer, line++, 3, 1, 1);

                panelPurchasing.addComponent(cbBillToCompany, line, 1, 1, 1);
                panelPurchasing.addComponent(cmbLegalEntity, line++, 3, 1, 1);

                panelPurchasing.addFilledComponent(titlePurchaseRequisitions, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
                panelPurchasing.addComponent(cbAllowLinkPreqToReplenishmentPO, line++, 1, 3, 1);
                // The last row has no line++, so nothing can be added after it without first
                // moving the counter on.
                panelPurchasing.addComponent(cbAllowPreqAlternativeSupplier, line, 1, 3, 1);

                purchasingPanel.add(panelPurchasing, BorderLayout.NORTH);
            }

            JPanel panel3 = new JPanel(new BorderLayout());
            panel3.add(suppliersTable, BorderLayout.CENTER);

            //tab StockLabels

            JTabbedPane panelStockLabels = new JTabbedPane();

            JPanel panel4 = new JPanel(new BorderLayout());
            panel4.add(stockLabelsTableNew, BorderLayout.CENTER);

            JPanel panel5 = new JPanel(new BorderLayout());
            panel5.add(stockLabelsTableUsed, BorderLayout.CENTER);

            panelStockLabels.addTab(res.getString("titleGradeNew"), panel4);
            panelStockLabels.addTab(res.getString("titleGradeUsed"), panel5);

            // Unlike the advanced purchasing check, a failed lookup here only hides the stock
            // labels tab and is not reported.
            boolean hasPRINTSTOCKRECEPTIONSTICKERS = false;
            try {
                hasPRINTSTOCKRECEPTIONSTICKERS = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTSTOCKRECEPTIONSTICKERS");
            } catch (Exception ex) {
                hasPRINTSTOCKRECEPTIONSTICKERS = false;
            }

            pickingPanel = new JPanel(new BorderLayout());
            ABSGridBagPanel panelPicking = new ABSGridBagPanel();
            panelPicking.addFilledComponent(titlePickingParam, 1, 1, 5, 1, GridBagConstraints.HORIZONTAL);

            panelPicking.addComponent(cbRegisterPickingStock, 2, 1, 1, 1, GridBagConstraints.WEST, 0);

            ABSGridBagPanel panelPicking1 = new ABSGridBagPanel();
            //spacer
            JLabel lb = new JLabel();
            // setSize has no effect on a component inside a grid bag layout. The visible gap comes
            // from the left inset of 20 instead.
            lb.setSize(20, 20);
            panelPicking1.addComponent(lb, 1, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(cbWorkOrderPersGarm, 1, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbWorkOrderGeneralPool, 2, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbWorkOrderCustRelatedPool, 3, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbWorkOrderSalesNotes, 4, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbStockDelivery, 5, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbMounting, 6, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            //spacer
            JLabel lb2 = new JLabel();
            lb2.setSize(60, 20);
            panelPicking1.addComponent(lb2, 1, 3, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(lblGroupMinBatch, 1, 4, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(spGroupMinBatch, 1, 5, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(lblGroupMaxBatch, 2, 4, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(spGroupMaxBatch, 2, 5, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(lblCmbSeparatePickListPerArea, 3, 4, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cmbSeparatePickListPerArea, 3, 5, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(cbPrintPickListFromPDA, 4, 4, 2, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            // The nested grid holds the work order options in column 2 and the batch and pick list
            // settings in columns 4 and 5, all under the register-picking checkbox.
            panelPicking.addComponent(panelPicking1, 3, 1);

            pickingPanel.add(panelPicking, BorderLayout.NORTH);
            //tab Logistics
            tabPanel.addTab(res.getString("titleServices_Text"), panel);

            //tab Service to
            {
                JPanel subPanelBU = new JPanel(new BorderLayout());
                subPanelBU.add(buTable, BorderLayout.CENTER);

                JPanel subPanelLogisticalScheme = new JPanel(new BorderLayout());
                subPanelLogisticalScheme.add(logisticalSchemeTable, BorderLayout.CENTER);

                JTabbedPane panelServiceTo = new JTabbedPane();
                panelServiceTo.addTab(res.getString("subTabServiceTo_BU"), subPanelBU);
                // The business unit sub-tab is always shown. The logistical scheme table is built
                // in every case but only added with this module.
                if (hasEXTENDEDCUSTOMERSERVICE) {
                    panelServiceTo.addTab(res.getString("subTabServiceTo_LogisticalScheme"), subPanelLogisticalScheme);
                }
                tabPanel.addTab(res.getString("tabService_to"), panelServiceTo);
            }

            //tab StockRoomLocations
            tabPanel.addTab(res.getString("titleStockLocations"), stockLocationsPanel());

            //tab Address
            tabPanel.addTab(res.getString("Address"), panel2);

            //tab Purchasing
            tabPanel.addTab(res.getString("Purchasing"), purchasingPanel);
            //tab suppliers

            {
                tabbedPanelSuppliers = new JTabbedPane();
                jbInitTabSuppliers();
                tabPanel.addTab(res.getString("Suppliers"), tabbedPanelSuppliers);
            }

            {
                tabPanel.addTab(res.getString("Picking"), pickingPanel);
            }

            // The stock label panels are built in every case but only shown with this module. Tab
            // order depends on where each addTab call sits, not on where its panel was built.
            if (hasPRINTSTOCKRECEPTIONSTICKERS) {
                tabPanel.addTab(res.getString("StockLabels"), panelStockLabels);
            }

            //specialTab
            jbInitTabSpecial();
            // tabSpecial is always built, even when the tab stays hidden, so code can use it
            // without checking which modules are present.
            if (hasDETERMINEATP || hasWMSINTERFACE) {
                tabPanel.addTab(res.getString("tabSpecial"), tabSpecial);
            }

            JPanel subPanel71 = new JPanel(new BorderLayout());
            subPanel71.add(cbUseSplittingCriteriaGarment, BorderLayout.NORTH);
            subPanel71.add(poSplittingCriteriaGarmentsTable, BorderLayout.CENTER);

            JPanel subPanel72 = new JPanel(new BorderLayout());
            subPanel72.add(cbUseSplittingCriteriaEmblem, BorderLayout.NORTH);
            subPanel72.add(poSplittingCriteriaEmblemsTable, BorderLayout.CENTER);

            {
                JTabbedPane panelPOSplit = new JTabbedPane();
                panelPOSplit.addTab(res.getString("subTabPOSplit_Garments"), subPanel71);
                panelPOSplit.addTab(res.getString("subTabPOSplit_Emblems"), subPanel72);
                // The two splitting sub-tabs are always built. Only the top-level tab depends on
                // the module.
                if (hasPOSPLIT) {
                    tabPanel.addTab(res.getString("tabPOSplit"), panelPOSplit);
                }
            }

            JPanel panelOutOfService = new JPanel(new BorderLayout());
            panelOutOfService.add(OOSTable, BorderLayout.CENTER);

            boolean hasPSPOOS;

            hasPSPOOS = false;
            // Unlike the header grid, this module check uses currentManagedBU rather than the
            // session's current business unit. If currentManagedBU is null, the exception is
            // caught and the Out of Service tab is hidden.
            try {
                hasPSPOOS = ProxyAppServer.getInstance().hasModule(
                        currentManagedBU.getPlant().getCode(), "PSPOOS");
            } catch (Exception ex) {
                hasPSPOOS = false;
            }

            if (hasPSPOOS) {
                tabPanel.addTab(res.getString("OutOfService"), panelOutOfService);
            }
        }


        // The header stays fixed at the top and the tabs fill the rest of the space.
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.NORTH);
        add(tabPanel, BorderLayout.CENTER);
    }

    //Stock Locations

    private JPanel stockLocationsPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JTabbedPane tabs = new JTabbedPane();

        JPanel panelLocation = new JPanel(new BorderLayout());
        ABSGridBagPanel gbPanelLocation = new ABSGridBagPanel();
        gbPanelLocation.addComponent(cbVolumeCheck, 1, 1, 1, 1);
        gbPanelLocation.addComponent(btnDefineLocations, 1, 2, 1, 1);
        // An empty label that takes the remaining width, which keeps the checkbox and button
        // pressed to the left.
        gbPanelLocation.addFilledComponent(new JLabel(), 1, 3, 2, 1, GridBagConstraints.HORIZONTAL);
        panelLocation.add(gbPanelLocation, BorderLayout.NORTH);

        tabsLocations = new JTabbedPane();
        // Relies on hasADVANCEDPURCHASING, which jbInit sets before it calls this method.
        if (hasADVANCEDPURCHASING) {
            tabsLocations.addTab(res.getString("titleCheckInLocations"), checkInLocationsTabPanel());
        }
        if (hasSHIPMENTLIST || hasPOSPLIT) {
            tabsLocations.addTab(res.getString("titleCFCLocations"), CFCLocationsTabPanel());
        }
        // The truck table is added directly, without a wrapping panel.
        if (hasWashRoomLicense) {
            tabsLocations.addTab(res.getString("titleTruckLocations"), truckStockLocationsTable);
        }
        // the sub-tabs are only shown when at least one of them was added
        if (hasADVANCEDPURCHASING || hasSHIPMENTLIST || hasPOSPLIT || hasWashRoomLicense) {
            panelLocation.add(tabsLocations, BorderLayout.CENTER);
        }

        tabs.addTab(res.getString("titleLocationTypes"), locationTypesTable);
        tabs.addTab(res.getString("titleLocations"), panelLocation);

        panel.add(tabs, BorderLayout.CENTER);

        return panel;

    }

}
