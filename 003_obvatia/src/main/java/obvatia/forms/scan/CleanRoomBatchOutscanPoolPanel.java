/*
 * Runs the outscan of pool items out of one cleanroom batch. The operator picks a customer,
 * department and distribution point, and picking a point opens the com ports and enables the ID
 * code field. For each scanned code, getUniqueItemForScan fetches item data for the chosen
 * customer and point. validateUniqueItem then checks related customer, customer container, flags,
 * treatment check and the batch-level rules, processScan records the outscan on the server, and
 * actionIDCodeScanned shows the item's details. The scan hooks share the fields customer,
 * department, cleanroomBatch, the inherited countInfo container and the prevCustomer cache.
 * setCleanroomBatch, setDistribPointList and setParentDlg are expected before selecting or
 * scanning, because those paths dereference the values they set.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.scan.UniquePoolItemException;
import obvatia.diagnostics.ClientDiagnostics;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.CustomerComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.delivery.JABSDistributionPointSearchField;
import obvatia.forms.ors.SterilizationRunEntryCleanroomBatchDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JScanButton;
import obvatia.scan.JSortInfo;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class CleanRoomBatchOutscanPoolPanel extends JGenericScanPanel {

    /**
     * Batch whose items are outscanned; set by setCleanroomBatch and read by validation,
     * processScan, the container lookup and the sterilization dialog, so it must be set before any
     * scan.
     */
    private CleanroomBatch cleanroomBatch;
    /**
     * Points offered for this batch, given by setDistribPointList; the customer combo, the
     * department list and the single-point auto-selection are all derived from it.
     */
    private List<DistributionPoint> distribPointList;
    /**
     * Owning dialog, set by setParentDlg; backToOutscanAction checks it for null, but
     * actionBackToDetails and actionBackToMainForm dereference it directly.
     */
    private CleanRoomBatchOutscanPoolDialog outscanPoolDialog;
    /**
     * At most one sterilization-run dialog is kept; openSterilizationRun disposes the previous one
     * before creating another, and actionDestroy disposes it.
     */
    private SterilizationRunEntryCleanroomBatchDialog sterilizationRunDialog;
    /**
     * initControls loads this bundle again because it runs inside the superclass constructor,
     * before this field initializer executes; the constructor body already uses controls that only
     * initControls creates.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchOutscanPoolPanel_Res");
    /**
     * Three headings: index 0 titles the sorting-info box and its text changes with the sorting
     * type, index 1 heads the item details and index 2 heads the counters.
     */
    private JABSFaddingLabel[] titleGroup;
    private JLabel lblBatchNo;
    private JABSRedisplayField txtBatchNo;
    private JSortInfo txtSortingSystem;
    private JLabel lblCustomer;
    private CustomerComboBox cmbCustomer;
    private JLabel lblDepartment;
    private DepartmentComboBox cmbDepartment;
    protected JLabel lblDistributionPoint;
    protected JABSDistributionPointSearchField srfDistributionPoint;
    private JLabel lblProduct;
    private JABSRedisplayField txtProduct;
    private JLabel lblParentProduct;
    private JABSRedisplayField txtParentProduct;
    private JLabel lblSize;
    private JABSRedisplayField txtSize;
    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;
    private JLabel lblLastStay;
    private JABSRedisplayField txtLastStay;
    private JLabel lblSince;
    private JABSRedisplayDate txtSince;
    private JLabel lblCustomerContainer;
    private JLabel txtCustomerContainerCode;

    private JLabel lblFinishingMethod;
    private JABSRedisplayField txtFinishingMethod;

    private JABSRedisplayField txtSecondaryID;
    private JLabel lblSecondaryID;
    private JLabel lblTransportArticle;
    private JABSRedisplayField txtTransportArticle;
    private JLabel lblDayTotal;
    private JABSRedisplayField txtDayTotal;
    private JLabel lblSterilizer;
    private JABSRedisplayField txtSterilizer;
    private JLabel lblProgram;
    private JABSRedisplayField txtProgram;
    private JLabel lblChargeNo;
    private JABSRedisplayField txtChargeNo;
    private JScanButton btnBackToOutscan;
    private JScanButton btnPutFlag;
    private JScanButton btnRepairPointer;
    private JScanPrintButton btnReprintLabel;
    private JScanButton btnChargeInfo;

    private JScanButton btnNewCleanroomBatch;
    private JScanButton btnDetails;
    private ABSGridBagPanel gridBagPanel;
    private JTextPane cleanRoomBatchRemark;
    private Customer customer;
    private Department department;
    /**
     * Decides unexpected-item handling in unexpectedItemValidation: 0 rejects, 1 asks for
     * confirmation, any other value accepts; if loading fails it stays 0, so unexpected items are
     * rejected.
     */
    private int ssUnexpectedUIAtCRBOutScan;
    /**
     * Last washing-process value for which the change sound played; it starts null, so the first
     * item that has a value plays the sound.
     */
    private String lastWashProcess;
    /**
     * Null when the configuration could not be loaded, which turns the washing-process sound off.
     */
    private SoundConfiguration soundWashChanged;

    /**
     * The dialog, flag and message below are filled by processException and consumed once in
     * actionPerformed.
     */
    private CleanroomBatchUniquePoolItemScannedDialog cleanroomBatchUniquePoolItemScannedDialog;
    private boolean uniquePoolItemException;
    private String messageUniquePoolItemException;

    private PrevCustomer prevCustomer;

    /**
     * Controls already exist once super returns, because initControls runs during the super
     * constructor. The ID field starts disabled with ports closed until a distribution point is
     * chosen, and item-specific buttons stay off until scanEnd sees a scanned item.
     */
    public CleanRoomBatchOutscanPoolPanel(Frame parentForm, int recordStatus) throws Exception {
        super(parentForm, recordStatus);

        setTitle(res.getString("titleOutscanPool"));
        showToolbar();
        loadModulesAndSystemSettings();
        txtDayTotal.setText(String.valueOf(countInfo.getDayTotal()));
        closePortsAndDisableIdCodeField();
        btnPutFlag.setEnabled(false);
        btnRepairPointer.setEnabled(false);
        btnReprintLabel.setEnabled(false);
        btnChargeInfo.setEnabled(false);
    }

    private void showToolbar() {
        // Removes whatever the base panel placed on the toolbar, so only the buttons below appear,
        // in the order they are added.
        toolBar.removeAll();
        toolBar.repaint();
        addToToolBar(btnBackToOutscan);
        addToToolBar(btnPutFlag);
        addToToolBar(btnRepairPointer);
        addToToolBar(btnReprintLabel);
        addToToolBar(btnChargeInfo);
        addToToolBar(btnNewCleanroomBatch);
        addToToolBar(btnDetails);
    }

    /**
     * The two lookups sit in separate try blocks so a failure in the first does not skip the
     * second; the first failure is only logged, the second is reported and leaves the sound off.
     */
    private void loadModulesAndSystemSettings() {
        try {
            ssUnexpectedUIAtCRBOutScan = ProxyAppServer.getInstance().getIntegerSettingValue("UNEXPECTEDUIATCRBOUTSCAN");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
        try {
            soundWashChanged = ProxyAppServer.getInstance().getGarmentMgr().getSoundConfigurationForEvent("Scanning", 
                    "Washing Process Change");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            soundWashChanged = null;
        }
    }

    @Override
    protected void initControls() {
        res = ABSResourceBundle.getBundle("CleanRoomBatchOutscanPoolPanel_Res");
        lblBatchNo = new javax.swing.JLabel();
        lblBatchNo.setText(res.getString("lblBatchNo"));
        txtBatchNo = new obvatia.swing.JABSRedisplayField();
        txtBatchNo.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblBatchNo.setLabelFor(txtBatchNo);

        // Exactly three headings are created; layoutControls and setSortingInfo address them by
        // index 0 to 2.
        titleGroup = new JABSFaddingLabel[3];

        for (int i = 0; i < 3; i++) {
            titleGroup[i] = new JABSFaddingLabel();
        }
        titleGroup[0].setText(res.getString("lblNoSortingInfo"));
        titleGroup[1].setText(res.getString("lblDetails"));
        titleGroup[2].setText(res.getString("lblCounters"));

        txtSortingSystem = new JSortInfo();

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        cmbCustomer = new CustomerComboBox();
        cmbCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbCustomer.setEnabled(true);
        cmbCustomer.setAutoSelectFirstRow(false);
        // Changing the customer rebuilds the department list through actionCustomerChanged.
        cmbCustomer.addActionListener(ev -> actionCustomerChanged());
        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment"));
        cmbDepartment = DepartmentComboBox.createComboBox();
        cmbDepartment.setNotNull(true);
        cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDepartment.setLabelFor(cmbDepartment);
        // Selecting a department may auto-select its only distribution point in
        // actionDepartmentSelected.
        cmbDepartment.addActionListener(ev -> actionDepartmentSelected());

        lblDistributionPoint = new JLabel();
        lblDistributionPoint.setText(res.getString("lblConsumptionPoint"));
        srfDistributionPoint = new JABSDistributionPointSearchField();
        srfDistributionPoint.setFilterForCustomerRelated(true);
        srfDistributionPoint.setNotNull(true);
        srfDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Selecting or clearing a point enables or disables scanning through
        // actionSelectDistributionPoint.
        srfDistributionPoint.addActionListener(ev -> actionSelectDistributionPoint());
        lblDistributionPoint.setLabelFor(srfDistributionPoint);

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        txtProduct = new obvatia.swing.JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblParentProduct = new JLabel();
        lblParentProduct.setText(res.getString("lblParentProduct"));
        txtParentProduct = new obvatia.swing.JABSRedisplayField();
        txtParentProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblParentProduct.setLabelFor(txtParentProduct);

        lblSize = new JLabel();
        lblSize.setText(res.getString("lblSize"));
        txtSize = new obvatia.swing.JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus"));
        txtStatus = new obvatia.swing.JABSRedisplayField();
        txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblLastStay = new JLabel();
        lblLastStay.setText(res.getString("lblLastStay"));
        txtLastStay = new obvatia.swing.JABSRedisplayField();
        txtLastStay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblSince = new JLabel();
        lblSince.setText(res.getString("lblSince"));
        txtSince = new obvatia.swing.JABSRedisplayDate();

        lblCustomerContainer = new JLabel();
        // Container label and code use a bold 18-point font so the container stands out.
        lblCustomerContainer.setFont(new Font(null, Font.BOLD, 18));

        lblCustomerContainer.setText(res.getString("lblCustomerContainer"));
        txtCustomerContainerCode = new JLabel();
        txtCustomerContainerCode.setFont(new Font(null, Font.BOLD, 18));

        txtCustomerContainerCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCustomerContainer.setLabelFor(txtCustomerContainerCode);
        // Hidden until a scanned item belongs to a customer that returns the same container;
        // actionIDCodeScanned toggles it on every scan.
        setVisibleCustomerContainer(false);

        lblTransportArticle = new JLabel();
        lblTransportArticle.setText(res.getString("lblTransportArticle"));
        txtTransportArticle = new obvatia.swing.JABSRedisplayField();
        txtTransportArticle.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblFinishingMethod = new JLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod"));
        txtFinishingMethod = new obvatia.swing.JABSRedisplayField();
        txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblSecondaryID = new JLabel();
        lblSecondaryID.setText(res.getString("lblSecondaryID"));
        txtSecondaryID = new obvatia.swing.JABSRedisplayField();
        txtSecondaryID.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblDayTotal = new JLabel();
        lblDayTotal.setText(res.getString("lblDayTotal"));
        txtDayTotal = new obvatia.swing.JABSRedisplayField();
        txtDayTotal.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        lblSterilizer = new JLabel();
        lblSterilizer.setText(res.getString("lblSterilizer"));
        txtSterilizer = new obvatia.swing.JABSRedisplayField();
        txtSterilizer.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblSterilizer.setLabelFor(txtSterilizer);

        lblProgram = new JLabel();
        lblProgram.setText(res.getString("lblProgram"));
        txtProgram = new obvatia.swing.JABSRedisplayField();
        txtProgram.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblProgram.setLabelFor(txtProgram);

        lblChargeNo = new JLabel();
        lblChargeNo.setText(res.getString("lblChargeNo"));
        txtChargeNo = new obvatia.swing.JABSRedisplayField();
        txtChargeNo.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblChargeNo.setLabelFor(txtChargeNo);

        // Read-only pane for the batch remark; actionIDCodeScanned fills it and darkens the
        // background when the batch has a remark.
        cleanRoomBatchRemark = new javax.swing.JTextPane();
        cleanRoomBatchRemark.setEditable(false);

        SimpleAttributeSet attribs = new SimpleAttributeSet();

        StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
        StyleConstants.setBold(attribs, true);
        StyleConstants.setFontSize(attribs, 30);
        StyleConstants.setForeground(attribs, Color.WHITE);

        // Centered, bold, 30-point white text; on the normal background set next, an empty remark
        // shows nothing visible.
        cleanRoomBatchRemark.setParagraphAttributes(attribs, true);
        cleanRoomBatchRemark.setBackground(getBackground());

        btnPutFlag = new JScanButton(114, res.getString("btnPutFlag"),
                new PutFlagAction());

        btnPutFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/placeflag.gif"));

        btnReprintLabel = new JScanPrintButton(117, res.getString("btnReprint"),
                new ReprintAction());

        btnNewCleanroomBatch = new JScanButton(120, res.getString("btnNewBatch"),
                new NewCleanroomBatchAction());

        btnNewCleanroomBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));

        btnChargeInfo = new JScanButton(119, res.getString("btnChargeInfo"),
                new ChargeInfoAction());

        btnChargeInfo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/shield.png"));

        btnDetails = new JScanButton(121, res.getString("btnDetails"),
                new DetailsAction());

        btnDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));

        btnRepairPointer = new JScanButton(116, res.getString("btnRepairPointer"),
                new RepairAction(false));

        btnRepairPointer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/repairpointer.gif"));

        btnBackToOutscan = new JScanButton(113, res.getString("btnOutscan"),
                new BackToOutscanAction());

        btnBackToOutscan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/inscan4.gif"));
        // Charge info stays disabled until a validation result requires sterilization;
        // doForEachValidationResult then enables it.
        btnChargeInfo.setEnabled(false);

        // Own controls are built before super.initControls.
        super.initControls();
        // Created here rather than in the constructor because initControls runs first and the
        // cache must exist before any scan validation.
        prevCustomer = new PrevCustomer();
    }

    /**
     * Keeps the previous department when the combo selection is null, then filters the point list
     * by that department's ID. Exactly one match is auto-selected; zero or several clear the point
     * field. Example: a department with points A and B clears the field, so the operator must pick
     * one.
     */
    private void actionDepartmentSelected() {
        if (cmbDepartment.getSelectedItem() != null) {
            department = (Department) cmbDepartment.getSelectedItem();
        }
        List<DistributionPoint> dpPerDepartment = distribPointList.stream().
                filter(dp -> dp.getDepartment().getID() == department.getID()).collect(Collectors.toList());
        if (dpPerDepartment.size() == 1) {
            srfDistributionPoint.setPersistentObject(dpPerDepartment.get(0));
        } else {
            srfDistributionPoint.setPersistentObject(null);
        }
    }

    /**
     * A null selection keeps the previous customer, so the department list is rebuilt for the last
     * customer that was chosen.
     */
    private void actionCustomerChanged() {
        if (cmbCustomer.getSelectedItem() != null) {
            customer = (Customer) cmbCustomer.getSelectedItem();
        }
        populateDepartmentComboList();
    }

    /**
     * A chosen point goes through setDistributionPoint, which syncs customer and department and
     * opens the ports. A cleared point closes the ports, and errors from either path are reported
     * without being rethrown.
     */
    private void actionSelectDistributionPoint() {
        try {
            if ((DistributionPoint) srfDistributionPoint.getPersistentObject() != null) {
                setDistributionPoint((DistributionPoint) srfDistributionPoint.getPersistentObject());
            } else {
                closePortsAndDisableIdCodeField();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    protected void layoutControls() {
        gridBagPanel = new ABSGridBagPanel();

        // Rows are numbered from 1. Columns 1 to 5 hold selection and item details, columns 6 and
        // 7 the sorting info and counters.
        int lineNo = 1;
        gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 5, 1, 2);
        gridBagPanel.addFilledComponent(titleGroup[0], lineNo, 6, 2, 1, 2);
        lineNo++;
        gridBagPanel.addFilledComponent(txtSortingSystem, lineNo, 6, 2, 5, 1);
        lineNo++;
        gridBagPanel.addComponent(lblCustomer, lineNo, 1);
        gridBagPanel.addFilledComponent(cmbCustomer, lineNo, 2, 3, 1, 2);
        lineNo++;
        gridBagPanel.addComponent(lblDepartment, lineNo, 1);
        gridBagPanel.addFilledComponent(cmbDepartment, lineNo, 2, 4, 1, 2);
        lineNo++;
        gridBagPanel.addComponent(lblDistributionPoint, lineNo, 1);
        gridBagPanel.addFilledComponent(srfDistributionPoint, lineNo, 2, 4, 1, 2);
        lineNo++;
        // Blank label as a spacer row between the selection block and the details block.
        JLabel dummyLabel = new JLabel("    ");
        gridBagPanel.addComponent(dummyLabel, lineNo, 1);
        lineNo++;

        gridBagPanel.addFilledComponent(titleGroup[1], lineNo, 1, 5, 1, 2);
        gridBagPanel.addFilledComponent(titleGroup[2], lineNo, 6, 2, 1, 2);
        lineNo++;
        gridBagPanel.addComponent(lblParentProduct, lineNo, 1);
        gridBagPanel.addFilledComponent(txtParentProduct, lineNo, 2, 4, 1, 2);
        gridBagPanel.addComponent(lblDayTotal, lineNo, 6);
        gridBagPanel.addAnchoredComponent(txtDayTotal, lineNo, 7, 13);
        lineNo++;
        gridBagPanel.addComponent(lblProduct, lineNo, 1);
        gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 4, 1, 2);
        gridBagPanel.addComponent(lblSterilizer, lineNo, 6);
        gridBagPanel.addAnchoredComponent(txtSterilizer, lineNo, 7, 13);
        lineNo++;
        gridBagPanel.addComponent(lblSize, lineNo, 1);
        gridBagPanel.addFilledComponent(txtSize, lineNo, 2, 4, 1, 2);
        gridBagPanel.addComponent(lblProgram, lineNo, 6);
        gridBagPanel.addAnchoredComponent(txtProgram, lineNo, 7, 13);
        lineNo++;
        gridBagPanel.addComponent(lblStatus, lineNo, 1);
        gridBagPanel.addComponent(txtStatus, lineNo, 2);
        gridBagPanel.addComponent(lblFinishingMethod, lineNo, 3);
        gridBagPanel.addFilledComponent(txtFinishingMethod, lineNo, 4, 2, 1, 2);
        gridBagPanel.addComponent(lblChargeNo, lineNo, 6);
        gridBagPanel.addAnchoredComponent(txtChargeNo, lineNo, 7, 13);
        lineNo++;
        gridBagPanel.addComponent(lblLastStay, lineNo, 1);
        gridBagPanel.addComponent(txtLastStay, lineNo, 2);
        gridBagPanel.addComponent(lblSince, lineNo, 3);
        gridBagPanel.addFilledComponent(txtSince, lineNo, 4, 2, 1, 2);
        gridBagPanel.addComponent(lblCustomerContainer, lineNo, 6);
        gridBagPanel.addAnchoredComponent(txtCustomerContainerCode, lineNo, 7, 13);
        lineNo++;
        gridBagPanel.addComponent(lblSecondaryID, lineNo, 1);
        gridBagPanel.addComponent(txtSecondaryID, lineNo, 2);
        gridBagPanel.addComponent(lblTransportArticle, lineNo, 3);
        gridBagPanel.addFilledComponent(txtTransportArticle, lineNo, 4, 2, 1, 2);
        lineNo++;

        // The grid sits at the top of the content panel and the remark pane at the bottom.
        contentPanel.setLayout(new BorderLayout());
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(gridBagPanel, BorderLayout.CENTER);
        contentPanel.add(innerPanel, BorderLayout.NORTH);
        JPanel remarkPanel = new JPanel();
        remarkPanel.setLayout(new BorderLayout());
        remarkPanel.add(cleanRoomBatchRemark, BorderLayout.CENTER);
        contentPanel.add(remarkPanel, BorderLayout.SOUTH);

        ABSGridBagPanel batchNoPanel = new ABSGridBagPanel();
        batchNoPanel.addComponent(lblBatchNo, 1, 1);
        batchNoPanel.addComponent(txtBatchNo, 1, 2);

        // The batch number is shown in the ID code panel beside the scan field.
        IDCodePanel.add(batchNoPanel, BorderLayout.CENTER);

        super.layoutControls();
    }

    /**
     * Refreshes the display from the scanned item, the current batch remark and the inherited
     * count info. The day total is re-read here so it reflects the latest accepted scan.
     */
    @Override
    protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
        if (cleanroomBatch.getRemark() != null) {
            cleanRoomBatchRemark.setText(cleanroomBatch.getRemark());
            cleanRoomBatchRemark.setBackground(Color.blue.darker());
        }
        else {
            cleanRoomBatchRemark.setText("");
            cleanRoomBatchRemark.setBackground(getBackground());
        }
        // The container code is only rewritten when the customer returns the same container;
        // otherwise the label is hidden and the old text is not shown.
        if (customer.isReturnSameContainer()) {
            txtCustomerContainerCode.setText(countInfo.getCustomerContainer());
        }
        setVisibleCustomerContainer(customer.isReturnSameContainer());
        txtParentProduct.setText(uniqueItemScanInfo.getParentProductCode(),
                uniqueItemScanInfo.getParentProductDescription());
        txtProduct.setText(uniqueItemScanInfo.getProductCode(),
                uniqueItemScanInfo.getProductDescription());
        txtSize.setText(uniqueItemScanInfo.getSizeCodeCrSticker(),
                uniqueItemScanInfo.getSizeDescription());
        txtStatus.setText(uniqueItemScanInfo.getStatusDescription());
        txtFinishingMethod.setText(uniqueItemScanInfo.getFinishingMethodCode(),
                uniqueItemScanInfo.getFinishingMethodDescr());
        txtLastStay.setText(uniqueItemScanInfo.getStayDescription());
        // With no stay-change date the field is cleared, so the previous item's date does not stay
        // visible.
        if (uniqueItemScanInfo.getStayChangeDate() != null) {
            txtSince.setDate(uniqueItemScanInfo.getStayChangeDate());
        }
        else {
            txtSince.clearField();
            txtSince.setDate(null);
        }
        txtSecondaryID.setText(uniqueItemScanInfo.getSecondaryID());
        txtTransportArticle.setText(uniqueItemScanInfo.getMatLabel(),
                uniqueItemScanInfo.getTransportArticleDesc());
        txtDayTotal.setText(String.valueOf(countInfo.getDayTotal()));

        setSortingInfo();

    }

    /**
     * Starts from a dark blue box with white text showing the two sorting-info strings, then
     * adjusts heading and contents by sorting type. Type 0 blanks the box, 1 shows the selected
     * department, and 10 colours it with the washing-process colour. Types not listed keep the
     * default box and whatever heading was last set. Errors are reported so a display failure does
     * not abort the scan.
     */
    private void setSortingInfo() {
        try {
            txtSortingSystem.setBackground(Color.blue.darker());
            txtSortingSystem.setForeground(Color.white);
            txtSortingSystem.setText(uniqueItemScanInfo.getSortingInfo1(), uniqueItemScanInfo.getSortingInfo2());
            // Reads the inherited scan info field, not a parameter, so it must already hold the
            // current item.
            switch (uniqueItemScanInfo.getSortingInfo()) {
                case 0:
                    titleGroup[0].setText(res.getString("lblNoSortingInfo"));
                    txtSortingSystem.setBackground(getBackground());
                    txtSortingSystem.setText("");
                    break;
                case 1:
                    titleGroup[0].setText(res.getString("lblDepartment"));
                    if (department != null) {
                        txtSortingSystem.setText(department.getNumber(), department.getDescription());
                    }
                    break;
                case 2:
                case 8:
                    titleGroup[0].setText(res.getString("lblBankLocker"));
                    break;
                case 3:
                    titleGroup[0].setText(res.getString("lblGarmentDispenser"));
                    break;
                case 4:
                    titleGroup[0].setText(res.getString("lblDeliveryPoint"));
                    break;
                case 5:
                    titleGroup[0].setText(res.getString("lblServiceTeam"));
                    break;
                case 6:
                    titleGroup[0].setText(res.getString("lblFinishingMethod"));
                    break;
                case 9:
                    titleGroup[0].setText(res.getString("lblSortAddress"));
                    break;
                case 10:
                    titleGroup[0].setText(res.getString("lblWashingProcess"));
                    // The washing-process colour is a hex string converted to a Color for the
                    // background.
                    txtSortingSystem.setBackground(obvatia.util.ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getWashingProcessColor()));
                    // play a sound whenever the washing process differs from the previous item
                    if (soundWashChanged != null && uniqueItemScanInfo.getSortingInfo1() != null
                            && !uniqueItemScanInfo.getSortingInfo1().equals(lastWashProcess)) {
                        // Updated only when a sound is configured. Example: for washing processes
                        // A, A, B the sound plays on the first A and on B, not on the second A.
                        lastWashProcess = uniqueItemScanInfo.getSortingInfo1();
                        SoundPlayer.playSound(soundWashChanged.getSound(), true);
                    }
                    break;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Returns null unless both a customer and a distribution point are selected, and
     * validateUniqueItem turns null into a rejected scan. The ID code, a fixed value 52, the
     * inscan date as a long and both IDs are sent to the scan manager.
     */
    @Override
    public UniqueItemScanInfo getUniqueItemForScan(ScanEvent se) throws Exception {
        UniqueItemScanInfo uisi = null;
        if (customer != null && srfDistributionPoint.getPersistentObject() != null) {
            uisi = ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(se.getIDCode(), 52, ABSUtil.fromDateToLong(getDateForInscan()), customer.getID(),
                srfDistributionPoint.getPersistentObject().getID());
        }
        return uisi;
    }

    // Remembers the last validated customer and its related customer to avoid repeated lookups
    private static class PrevCustomer {

        /**
         * Customer whose related-customer lookup is cached, and the lookup result, which may be
         * null.
         */
        Customer customer;
        Customer relatedCustomer;

        private void setCustomerAndCustomerRelated(Customer customer, Customer relatedCustomer) {
            this.customer = customer;
            this.relatedCustomer = relatedCustomer;
        }

        private Customer getCustomer() {
            return customer;
        }

        private Customer getRelatedCustomer() {
            return relatedCustomer;
        }
    }

    /**
     * Rejects with a ScanException and returns false only for missing data. The checks run in
     * order: related customer, customer container, server validation, finishing method, delivery
     * flags, treatment check, then batch-level rules. The container is stored in countInfo only
     * after the server checks pass.
     */
    @Override
    protected boolean validateUniqueItem(UniqueItemScanInfo uisi) throws Exception {
        if (uisi == null) {
            return false;
        }
        Customer relatedCustomer = null;
        boolean isScansLoggingEnabled = ClientDiagnostics.isScansLoggingEnabled();
        // The related customer is fetched on the first scan or when the customer ID changed since
        // the cached one; otherwise the cached result is reused.
        if ((customer != null && prevCustomer.getCustomer() != null && customer.getID()
                != prevCustomer.getCustomer().getID()) || prevCustomer.getCustomer() == null) {
            relatedCustomer = ProxyAppServer.getInstance().getCustomerMgr().getCustomerRelatedInfo(customer.getID());
        } else {
            relatedCustomer = prevCustomer.getRelatedCustomer();
        }
        // Rejects only when the item names a related customer and it differs from the selected
        // customer's. Example: item related ID 7 and customer related ID 9 reject; an item with
        // related ID 0 skips the check.
        if (uisi.getRelatedCustomerID() > 0 && relatedCustomer != null
                && (uisi.getRelatedCustomerID() != relatedCustomer.getID())) {
            throw new ScanException(res.getString("msgRelatedCustomer"));
        }
        String currentContainer = null;
        // The return-same-container flag is loaded only on the first scan or after a customer
        // change; the container is compared against the stored one on every scan.
        if ((customer != null && prevCustomer.getCustomer() != null && customer.getID()
                != prevCustomer.getCustomer().getID()) || prevCustomer.getCustomer() == null) {
            customer.setReturnSameContainer(ProxyAppServer.getInstance().getCustomerMgr()
                    .isReturnSameContainer(customer.getID()));
        }
        // The first item (no stored container) accepts any container. Afterwards the container
        // must match. Example: the first item stores C1 and a later item in C2 is rejected. A null
        // current container also mismatches a stored one.
        if (customer.isReturnSameContainer()) {
            String prevContainer = countInfo.getCustomerContainer();
            currentContainer = getContainer(uisi);
            if (prevContainer != null && !prevContainer.equals(currentContainer)) {
                throw new ScanException(res.getString("msgDifferentCustomerContainer"));
            }
        }

        // The cache is updated before server validation, so a later rejection does not force
        // another lookup on the next scan.
        prevCustomer.setCustomerAndCustomerRelated(customer, relatedCustomer);

        if (isScansLoggingEnabled) {
            ExceptionHandler.addToLog("5.1 VALIDATING UNIQUE ITEM... : "
                    + uisi.getPrimaryID() + " TIME: " +               
                    LocalDateTime.now().format(ClientDiagnostics.FORMATTER_EU));
        }

        // Sends -1 when no customer is selected, together with the current time as a long and the
        // treatment-check setting.
        UniqueItemScanInfo newUisi = null;
        try {
            newUisi = ProxyAppServer.getInstance().getScanMgr().
                validateAndReturnDataFromUisi(uisi,
                    customer != null ? customer.getID() : -1,
                    ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())),
                    getUseTreatmentCheck(), false);      
        } catch (Exception ex) {
            throw ex;
        }        
        
        // A null result from the server rejects the item without a message.
        if (newUisi == null) {
            return false;
        }
        // A finishing method ID of -1 from the server rejects the item.
        if (newUisi.getFinishingMethodID() == -1) {
            throw new ScanException(res.getString("msgNotInPlpc"));
        }
        // Any single flag that prohibits delivery rejects the whole item.
        if (newUisi.getFlags() != null) {
            for (Flag fl : newUisi.getFlags()) {
                if (fl.isProhibitDelivery()) {
                    throw new ScanException(res.getString("msgRejectProhibitDelivery"));
                }
            }
        }
        // Treatment-check value 2 rejects; any other value is copied onto the original scan info,
        // which later steps use.
        if (newUisi.getTreatmentCheckNeeded() == 2) {
            throw new ScanException(res.getString("msgTreatmentCheckNeeded"));
        }
        // An empty or null container leaves the stored container unchanged.
        if (!ABSUtil.isEmpty(currentContainer)) {
            countInfo.setCustomerContainer(currentContainer);
        }
        uisi.setTreatmentCheckNeeded(newUisi.getTreatmentCheckNeeded());
        if (isScansLoggingEnabled) {
            ExceptionHandler.addToLog("5.2 VALIDATING UNIQUE ITEM... : "
                    + uisi.getPrimaryID() + " TIME: " 
                    + LocalDateTime.now().format(ClientDiagnostics.FORMATTER_EU));
        }

        // Batch-level checks run last, so they only see items that passed the customer and server
        // checks.
        validateOutscannedItemInCleanroomBatch(uisi);  
        if (isScansLoggingEnabled) {
            ExceptionHandler.addToLog("5.3 VALIDATING UNIQUE ITEM... : "
                    + uisi.getPrimaryID() + " TIME: "
                    + LocalDateTime.now().format(ClientDiagnostics.FORMATTER_EU));
        }
        return true;
    }

    /**
     * Sends -1 for a missing point or customer. Each returned validation result is handled in list
     * order, and the first one that throws stops the rest.
     */
    private void validateOutscannedItemInCleanroomBatch(UniqueItemScanInfo uisi)
            throws ScanException, ServerArchipelException {
        long selectedDistributionPointID = srfDistributionPoint.getPersistentObject() != null ?
                srfDistributionPoint.getPersistentObject().getID() : -1;
        long selectedCustomerID = customer != null ? customer.getID() : -1;
        List<CleanroomBatch.ItemValidation> validationList = ProxyAppServer.getInstance().getOrsMgr().validateOutscannedItemInCleanroomBatch(
            uisi, cleanroomBatch, true, selectedCustomerID, selectedDistributionPointID, false, 3);
        for (CleanroomBatch.ItemValidation validation : validationList) {
            doForEachValidationResult(uisi, validation);         
        }

        // Even when every result passes, an item that already has an outscan record in this batch
        // is rejected.
        boolean itemAlreadyScannedOut = ProxyAppServer.getInstance().getScanMgr()
                .existsOutscanRecordForCurrentBatch(cleanroomBatch.getID(), uisi.getId());
        if (itemAlreadyScannedOut) {
            throw new ScanException(res.getString("msgItemAlreadyScannedOut"));
        }
    }

    /**
     * UNEXPECTED_ITEM defers to the system setting, and DIFFERENT_BATCH always rejects.
     * STERILIZATION_REQUIRED opens the sterilization-run dialog and enables charge info, while
     * ITEM_OK clears the charge fields. Any other value does nothing.
     */
    public void doForEachValidationResult(UniqueItemScanInfo uisi,
            CleanroomBatch.ItemValidation validation) throws ScanException, ServerArchipelException {
        switch (validation) {
            case UNEXPECTED_ITEM:
                unexpectedItemValidation();
                break;

            case DIFFERENT_BATCH:
                String message = res.getString("msgItemWasOutscannedInOtherOpenBatch");
                MessageFormat mf = new MessageFormat(message);
                // The message is formatted with this batch's number first and the value returned
                // for the other batch second.
                String otherBatchNo = String.valueOf(ProxyAppServer.getInstance().getOrsMgr().isItemScannedInOtherBatch(uisi.getId(), cleanroomBatch.getID()));
                throw new ScanException(mf.format(new Object[]{String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()), otherBatchNo}));
               
            case STERILIZATION_REQUIRED:
                openSterilizationRun(uisi);
                btnChargeInfo.setEnabled(true);
                break;
                
            case ITEM_OK:
                setChargeInfo("", "", "");
                break;
        }
    }

    /**
     * With the setting at 0 the item is rejected outright. At 1 it is rejected only if the
     * operator declines the confirmation, and any other value accepts it silently.
     */
    public void unexpectedItemValidation() throws ScanException {
        String message = res.getString("UnexpectedItem1");
        String confirmationMessage = res.getString("UnexpectedItem2") + " " + cleanroomBatch.getCleanRoomBatchNumber()
                + "\n" + res.getString("UnexpectedItem3");
        switch (ssUnexpectedUIAtCRBOutScan) {
            case 0:
                throw new ScanException(message);
            case 1:
                if (!showConfirmDialog(confirmationMessage, res.getString("msgTitleUnexpectedItem"),
                        0, 3)) {
                    throw new ScanException(message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void scanStart() {
        btnBackToOutscan.setEnabled(false);
        btnPutFlag.setEnabled(false);
        btnRepairPointer.setEnabled(false);
        btnNewCleanroomBatch.setEnabled(false);
        btnDetails.setEnabled(false);
        btnReprintLabel.setEnabled(false);
    }

    @Override
    protected void scanEnd() {
        btnNewCleanroomBatch.setEnabled(true);
        btnBackToOutscan.setEnabled(true);
        btnDetails.setEnabled(true);
        if (uniqueItemScanInfo != null) {
            btnPutFlag.setEnabled(true);
            btnRepairPointer.setEnabled(uniqueItemScanInfo.isHasImage() && isItemAllowedToRepair());
            btnReprintLabel.setEnabled(true);
        }
    }

    /**
     * Returns false when the item has no customer or when the server call fails; the error is
     * reported, not thrown.
     */
    private boolean isItemAllowedToRepair() {
        boolean isAllowedToRepair = false;
        try {
            if (uniqueItemScanInfo.getCustomerID() > 0) {
                isAllowedToRepair = ProxyAppServer.getInstance().getScanMgr().
                    isAllowedToRepair(uniqueItemScanInfo.getId(), uniqueItemScanInfo.getCustomerID());
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return isAllowedToRepair;
    }

    public CleanroomBatch getCleanroomBatch() {
        return cleanroomBatch;
    }

    /**
     * Also passes the batch ID to the point search field; the batch must not be null.
     */
    public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
        this.cleanroomBatch = cleanroomBatch;
        txtBatchNo.setText(String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()));
        srfDistributionPoint.setCleanRoomBatchId(cleanroomBatch.getID());
    }

    /**
     * New batch closes the parent cleanroom batch dialog.
     */
    private class NewCleanroomBatchAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionBackToMainForm();
        }
    }

    private class BackToOutscanAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            backToOutscanAction();
        }
    }

    /**
     * Asks the parent batch dialog to switch from the pool dialog back to the regular outscan
     * dialog; does nothing without a parent.
     */
    private void backToOutscanAction() {
        if (outscanPoolDialog != null) {
            outscanPoolDialog.getParentCleanroomBatchDlg().switchBetweenOutscanAndOutscanPoolDialog(false);
        }
    }

    private class DetailsAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionBackToDetails();
        }
    }

    /**
     * Closes only this pool dialog.
     */
    public void actionBackToDetails() {
        outscanPoolDialog.dispose();
    }

    private void actionBackToMainForm() {
        outscanPoolDialog.getParentCleanroomBatchDlg().dispose();
    }
    
    /**
     * Reopens the sterilization dialog for the last scanned item, which is held by the base panel.
     */
    private class ChargeInfoAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            openSterilizationRun(lastItemScanned);
        }
    }

    /**
     * Builds the batch-details object from the item's product, size and finishing method plus the
     * current customer container. Any dialog already open is disposed first.
     */
    private void openSterilizationRun(UniqueItemScanInfo uniqueItemScanInfo) {
        if (sterilizationRunDialog != null) {
            sterilizationRunDialog.dispose();
        }
        DTOCleanroomBatchDetails cleanroomBatchContent = new DTOCleanroomBatchDetails();
        cleanroomBatchContent.setProductID(uniqueItemScanInfo.getProductID());
        cleanroomBatchContent.setSizeID(uniqueItemScanInfo.getSizeID());
        cleanroomBatchContent.setFinishingMethodID(uniqueItemScanInfo.getFinishingMethodID());
        cleanroomBatchContent.setCustomerContainer(countInfo.getCustomerContainer());
        
        
        // Closing first saves; a cancelled save keeps the dialog open, a completed save lets it
        // dispose.
        sterilizationRunDialog = new SterilizationRunEntryCleanroomBatchDialog(cleanroomBatch.getID(), cleanroomBatchContent, false) {

            @Override
            public boolean actionsBeforeClosing() {
                actionSaveAndExit();
                if (isCancelled()) {
                    // do nothing on close
                    setDefaultCloseOperation(0);
                    return false;
                }
                else {
                    // dispose on close
                    setDefaultCloseOperation(2);
                    return true;
                }
            }
        };
        sterilizationRunDialog.setVisible(true);
        sterilizationRunDialog.setOutscanPanel(this);
        
    }

    
    /**
     * Customer and department are derived from the point. The customer is selected and the
     * department list rebuilt before the department is selected, because the department combo only
     * holds the current customer's departments. A null point clears all three fields and disables
     * scanning.
     */
    public void setDistributionPoint(DistributionPoint distributionPoint) throws Exception {
        if (distributionPoint != null) {
            customer = distributionPoint.getDepartment().getCustomer();
            department = distributionPoint.getDepartment();
            cmbCustomer.setSelectedItem(customer);
            populateDepartmentComboList();
            cmbDepartment.setSelectedItem(department);
            srfDistributionPoint.setPersistentObject(distributionPoint);
            // Only after a point is chosen are the ID field and com ports made available for
            // scanning.
            IDCodeField.setEnabled(true);
            IDCodeField.setEditable(true);
            openComports();
        } else {
            srfDistributionPoint.clearField();
            cmbCustomer.clearField();
            cmbDepartment.clearField();
            closePortsAndDisableIdCodeField();
        }
    }

    /**
     * Disables and locks the ID field and closes the ports, so no scan can arrive without a point.
     */
    public void closePortsAndDisableIdCodeField() {
        IDCodeField.setEnabled(false);
        IDCodeField.setEditable(false);
        closeComports();
    }

    /**
     * Lists the distinct departments (by equals) of the points that belong to the current
     * customer. Example: points P1 (D1, customer C), P2 (D1, C) and P3 (D2, X) give [D1] for C.
     * The previous department is reselected only if nothing is selected and it belongs to this
     * customer.
     */
    public void populateDepartmentComboList() {
        cmbDepartment.getDepTableModel()
            .setDataArray(distribPointList.stream()
                .filter(dp -> dp.getDepartment().getCustomer().getID() == customer.getID())
                .map(dp -> dp.getDepartment())
                .distinct()
                .collect(Collectors.toCollection(ArrayList::new)));
        if (cmbDepartment.getSelectedItem() == null && department != null
                && department.getCustomer().getID() == customer.getID()) {
            cmbDepartment.setSelectedItem(department);
        }
    }

    public void setParentDlg(CleanRoomBatchOutscanPoolDialog cleanRoomBatchOutscanPoolDialog) {
        outscanPoolDialog = cleanRoomBatchOutscanPoolDialog;
    }

    public CleanRoomBatchOutscanPoolDialog getParentDlg() {
        return outscanPoolDialog;
    }   
    
    /**
     * Child dialogs are disposed before the base panel is destroyed, so none outlive the panel.
     */
    @Override
    public boolean actionDestroy() {
        if (sterilizationRunDialog != null) {
            sterilizationRunDialog.dispose();
        }
        if (cleanroomBatchUniquePoolItemScannedDialog != null) {
            cleanroomBatchUniquePoolItemScannedDialog.dispose();
        }
        return super.actionDestroy();
    }

    /**
     * Records the pool outscan with batch, item, customer, department, point, confirmed flags,
     * container and weight. The last argument is true while the batch status is not yet 8.
     */
    @Override
    protected void processScan() throws Exception {
        ProxyAppServer.getInstance().getScanMgr().processPoolOutscanFromCleanroomBatch(String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()),
            cleanroomBatch.getID(), uniqueItemScanInfo.getId(), customer.getID(),
            department.getID(), srfDistributionPoint.getPersistentObject().getID(),
            confirmFlagPane.getScanFlags(), countInfo.getCustomerContainer(),
            uniqueItemScanInfo.getProductWeight(),
            cleanroomBatch.getBatchStatus() != 8);
    }
    
    /**
     * After the first accepted scan the local status becomes 8 and the parent dialog is told the
     * status changed. Example: a batch at another status passes true on its first accepted item
     * and false afterwards.
     */
    @Override
    public void actionsAfterProcess(boolean accept) {
        if (accept && cleanroomBatch.getBatchStatus() != 8) {
            cleanroomBatch.setBatchStatus(8);
            if (outscanPoolDialog != null) {
                outscanPoolDialog.getParentCleanroomBatchDlg().setBatchStatusUpdated(true);
            }    
        }
    }

    /**
     * A UniquePoolItemException is recorded and reported as handled (true) without reaching the
     * base handler. Its message, or its toString when the message is null, is shown later in
     * actionPerformed; all other errors go to the base class.
     */
    @Override
    protected boolean processException(Throwable thr, ScanEvent se) {
        
        if (thr instanceof UniquePoolItemException) {
            uniquePoolItemException = true;
            messageUniquePoolItemException = thr.getMessage() != null ? thr.getMessage() : thr.toString();
            return uniquePoolItemException;
        }  
        return super.processException(thr, se);
    }
    
    /**
     * Server errors are reported and give null; with a container already stored,
     * validateUniqueItem then rejects the item as a different container.
     */
    private String getContainer(UniqueItemScanInfo uniqueItemScanInfo) {
        try {
            return ProxyAppServer.getInstance().getOrsMgr().
                    getCustomerContainerForOutscanPool(uniqueItemScanInfo, 
                        cleanroomBatch.getID(), customer.getNumber());
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        return null;
    }

    private void setVisibleCustomerContainer(boolean visible) {
        lblCustomerContainer.setVisible(visible);
        txtCustomerContainerCode.setVisible(visible);
    }

    /**
     * ITEM_OK passes empty strings here to blank the three charge fields.
     */
    public void setChargeInfo(String sterilizer, String program, String chargeNo) {
        txtSterilizer.setText(sterilizer);
        txtProgram.setText(program);
        txtChargeNo.setText(chargeNo);
    }

    /**
     * Stores the point list and fills the customer combo with the distinct customers of its
     * points.
     */
    public void setDistribPointList(List<DistributionPoint> distribPointList) {
        this.distribPointList = distribPointList;
        ArrayList<Customer> customers = distribPointList.stream().map(dp -> dp.getDepartment().getCustomer())
                .distinct().collect(Collectors.toCollection(ArrayList::new));
        cmbCustomer.refresh(customers);        
    }
    
    /**
     * Saves the selected point before the base class clears every field, then restores customer,
     * department and point, so the selection survives between scans.
     */
    @Override
    protected void clearAllFields(JPanel panel) {
        PersistentObject distribPoint = srfDistributionPoint.getPersistentObject();
        super.clearAllFields(panel);
        cmbCustomer.setSelectedItem(customer);
        cmbDepartment.setSelectedItem(department);
        srfDistributionPoint.setPersistentObject(distribPoint);
    }
    
    /**
     * The base class handles the event first, so any UniquePoolItemException recorded during that
     * processing is shown right after.
     */
    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // The flag is reset here, so the dialog opens once per recorded exception.
        if (uniquePoolItemException) {
            uniquePoolItemException = false;
            cleanroomBatchUniquePoolItemScannedDialog =
                    new CleanroomBatchUniquePoolItemScannedDialog(getParentFrame(), this,
                        messageUniquePoolItemException);
            cleanroomBatchUniquePoolItemScannedDialog.setVisible(true);
        }
    }    
                    
}
