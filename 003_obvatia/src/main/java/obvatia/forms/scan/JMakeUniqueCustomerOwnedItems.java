/*
 * Provides a Swing screen that makes a customer-owned garment unique by tying an ID code to a
 * chosen customer, wearer employment and product-list entry through the garment manager on the
 * application server. The operator picks a customer, and actionAfterSelectingCustomer reloads that
 * customer, checks it against the scan mode and fills the wearer and product tables. The operator
 * then either scans a code and presses Assign (F10), or requests a number of labels and presses
 * Generate (F8). Both actions run processAssign, which validates the selections, creates the item
 * or items on the server and opens a label preview when a layout and a workstation printer exist.
 * The screen either stands alone or is embedded in an InScanForm, which supplies the batch mode
 * and the current garment batch and is told after each success. When standalone, the outscan
 * checkbox state is kept in a properties file in the user config folder.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.WearerSmallTable;
import obvatia.forms.product.PlpcSmallTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Also acts as the ActionListener for its own Timer, so that actionPerformed can restore the ID
 * panel colour when the scan-message delay ends.
 */
public class JMakeUniqueCustomerOwnedItems extends JABSPresentationObject implements ActionListener {
    /**
     * res holds this screen's texts and res1 holds the shared server messages. doValidateIDCode
     * compares exception text against res1, so res1 must be loaded before any validation runs.
     */
    ABSResourceBundle res;
    ABSResourceBundle res1;
        
    LabelLayout oldLabelLayout = null;
    boolean show;
    
    protected JLabel lblCustomer;
    protected JABSCustomerSearchField srfCustomer;
    protected WearerSmallTable wearerTable;
    protected PlpcSmallTable plpcTable;
    
    protected JPanel IDCodePanel;
    protected JIDCodeLabel lblScanIDCode; 
    protected JIDCodeFieldNew txtIDCode;
    protected JABSButton btnAssign;
    protected JABSButton btnGenerate;
    
    /**
     * Holds the unique-ID configurations that do not generate codes. They are loaded once in
     * initialize and handed to the ID field, and stay null if the server call failed.
     */
    protected ArrayList<UniqueIdConfiguration> configurations;
    protected Customer customer;
    /**
     * Holds the ID panel's normal background, which the timer handler puts back after a scan
     * message has coloured the panel.
     */
    protected Color savColor;
    /**
     * Holds the delay in milliseconds for the timer, read from the SCANMESSAGETIME setting, or 800
     * when that setting cannot be read.
     */
    private int scanMessageTime;
    protected Timer timer;
    /**
     * Holds the enclosing panel. When it is an InScanForm it drives getScanMode and
     * getCurrentGarmentBatch and is notified after each success. When it is null the screen is
     * standalone and shows the outscan checkbox.
     */
    protected JPanel parentPanel;
    boolean useBatchJob;
    boolean fromOutscanSortBatch;
    boolean isCOGALLOWEDONLYPLPC;
    boolean isCOGSELECTSIZEFM;
    /**
     * Holds the inscan date sent to the server with each item. It defaults to the construction
     * time unless setInscanDate replaces it.
     */
    private Date m_inscanDate; 
    /**
     * Set only through setNoIncanOutscanAction and passed unchanged to the server on every
     * make-unique call.
     */
    private boolean noAction;
    /**
     * Set by the owner through setScanOk. Assign is refused, and its button disabled, until this
     * is true.
     */
    private boolean scanOk;
    private boolean filterForPlantDepartment;
    private JABSCheckBox cbGenerateOutscan;
    private String makeUniqueFileName = "makeUniqueCustomerOwnedItems.properties";   
    /**
     * True only when the plant has the INTERNALCALC module and the database uses overall-unique
     * garment IDs. It switches on the customer-activity filter and the processing-BU lookup.
     */
    private boolean hasInternalCalcAndOverallUniqueID = false;
    private BusinessUnit processingBU;
    private JABSNumberTextField txtGenerateLabels;
    private Action actionGenerate;
    private Action actionAssign;
    /**
     * Set in initialize from the server. Together with the customer's label layout, it decides
     * whether Generate is enabled and whether a print preview opens.
     */
    private boolean isPrinterDefinedPerWorkStation;

    public JMakeUniqueCustomerOwnedItems() {        
        // Takes the panel's current background as the colour to restore after a scan message.
        savColor = IDCodePanel.getBackground();
        try {
            scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
        } catch (Exception ex) {            
            ExceptionHandler.handleWithLogOnly(ex, "Error");
            // Uses 800 ms when the setting cannot be read, so the timer still has a usable delay.
            scanMessageTime = 800;
        }
        // The timer reports to this object, and actionPerformed tells it apart from other sources
        // by comparing the event source.
        timer = new Timer(scanMessageTime, this);
        loadSystemSettingsAndModules();
        m_inscanDate = new Date(System.currentTimeMillis());
        noAction = false;
        scanOk = false;
    }
    
    /**
     * Reads two boolean server settings. Any failure is logged and leaves that flag false, so a
     * missing setting turns the matching feature off instead of stopping the screen.
     */
    protected void loadSystemSettingsAndModules() {        
        try {
            isCOGALLOWEDONLYPLPC = ProxyAppServer.getInstance().getBooleanSettingValue("COGALLOWEDONLYPLPC");
        } catch (Exception ex) {            
            ExceptionHandler.handleWithLogOnly(ex, "Error");
            isCOGALLOWEDONLYPLPC = false;
        }
        try {
            isCOGSELECTSIZEFM = ProxyAppServer.getInstance().getBooleanSettingValue("COGSELECTSIZEFM");
        } catch (Exception ex) {            
            ExceptionHandler.handleWithLogOnly(ex, "Error");
            isCOGSELECTSIZEFM = false;
        }
    }
    
    /**
     * Starts the ID field's device reading. Errors are only logged, so the screen still opens when
     * a port is unavailable.
     */
    public void openComPorts() {
        try {
            txtIDCode.startReading();
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }
    }
    
    /**
     * Stops the ID field's device reading. Errors are only logged, so a failing port does not
     * block actionDestroy.
     */
    public void closeComPorts() {
        try {
            txtIDCode.stopReading();
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }        
    }
    
    /**
     * Left empty because nothing is saved through the generic save path. Items are created on the
     * server inside processAssign.
     */
    public void create() throws Exception{
    }

    public void remove() throws Exception{
    }

    public void store() throws Exception{
    }

    protected void mapObjectToScreen(PersistentObject po) {
    }

    protected void mapScreenToObject(PersistentObject po) {
    }
    
    /**
     * Used when a caller supplies the customer directly. It enables and fills the search field,
     * then runs the same post-selection steps as a manual pick.
     */
    public void setCustomer(Customer cust) {        
        customer = cust;
        srfCustomer.setEnabled(true);
        srfCustomer.setPersistentObject(customer);
        actionAfterSelectingCustomer();
    }
    
    /**
     * Ports are closed before the superclass teardown so device reading stops while the field
     * still exists.
     */
    @Override
    public void actionDestroy() {        
        closeComPorts();        
        super.actionDestroy();
    }
    
    /**
     * Builds the widgets through initialize and then lays them out on grid rows. The customer goes
     * on row 1, the wearer table on row 2, the product table on row 4, the ID code with its
     * buttons on row 6 and the outscan checkbox on row 7.
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();                
        int lineNo = 1;
        JPanel upPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        upPanel.add(lblCustomer);
        upPanel.add(srfCustomer);
        gridBagPanel.addComponent(upPanel, lineNo, 1);
        // lineNo is advanced twice after each table so that the next component starts below the
        // multi-row table.
        lineNo ++;
        gridBagPanel.addFilledComponent(wearerTable, lineNo, 1, 4, 2, 1);
        lineNo ++;
        lineNo ++;
        gridBagPanel.addFilledComponent(plpcTable, lineNo, 1, 4, 2, 1);
        lineNo ++;
        lineNo ++;
        JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        innerPanel.setOpaque(false);
        innerPanel.add(lblScanIDCode);
        innerPanel.add(txtIDCode);
        
        // IDCodePanel is created only here, and its background is the one the scan-message timer
        // resets.
        IDCodePanel = new JPanel();
        IDCodePanel.setLayout(new BorderLayout());        
        IDCodePanel.add(innerPanel, BorderLayout.WEST);
        gridBagPanel.addComponent(IDCodePanel, lineNo, 1);        
        gridBagPanel.addComponent(btnAssign, lineNo, 2);  
        if (btnGenerate != null) {
            gridBagPanel.addComponent(txtGenerateLabels,lineNo,3);
            gridBagPanel.addComponent(btnGenerate, lineNo, 4);  
        }    
        lineNo ++;
        gridBagPanel.addFilledComponent(cbGenerateOutscan,lineNo,2);
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);        
    }
    
    /**
     * Applies the saved checkbox state only when the screen is standalone. If the file is missing
     * or cannot be read, the box is cleared. When embedded, the box is hidden by setParentPanel
     * and left as it is.
     */
    public void setGenerateOutscan() {
        if ((parentPanel == null) && !loadSelections()) {
            cbGenerateOutscan.setSelected(false);
        }
    }
    
    /**
     * Creates every widget and loads the server data each one needs: module flags, the
     * printer-per-workstation flag and both sets of unique-ID configurations. It must run before
     * any method that touches the widgets.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("MakeUniqueCustomerOwnedItems_Res");
        res1 = ABSResourceBundle.getBundle("ServerMessages_Res");
        
        try {
            useBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
            hasInternalCalcAndOverallUniqueID = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") &&
                                                ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
        } catch (Exception e) {
            // On failure both module flags keep their default false, so batch-job filtering and
            // the internal-calculation features stay off.
            ExceptionHandler.handle(e);
        }
        try {
            isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr().isAnyPrinterDefinedPerWorkStation(ABSSettings.getWorkstationSettings().getID());
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        srfCustomer.setFilterForBusinessUnit(true);
        // With internal calculation and overall-unique IDs, the customer search also limits the
        // list by activities whose internal processing is in the current business unit.
        if (hasInternalCalcAndOverallUniqueID) {
            srfCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(true);
        }
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.getAccessibleContext().setAccessibleName(lblCustomer.getText());
        srfCustomer.addActionListener(new MyActionListener());
        
        wearerTable = new WearerSmallTable(this);
        wearerTable.setTitle(res.getString("titleChooseWearer"));
        wearerTable.setPreferredSize(new Dimension(500, 200));
        // The Tab binding is emptied in the ancestor input map so that the key listener below, not
        // the table, decides where focus goes after Tab.
        wearerTable.getTable().getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "");
        wearerTable.getTable().addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                   if (e.getKeyCode() == KeyEvent.VK_TAB) {
                       // Tab moves focus from the wearer table to the product table, then from the
                       // product table to the ID field, giving the scan order wearer, product,
                       // code.
                       plpcTable.getTable().requestFocus();
                   }
                }
            }
        );
        
        plpcTable = new PlpcSmallTable(this);
        plpcTable.setTitle(res.getString("titleChooseProduct"));
        plpcTable.setPreferredSize(new Dimension(500, 200));
        plpcTable.setParentPresentationObject(this);
        plpcTable.getTable().getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "");
        plpcTable.getTable().addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                   if (e.getKeyCode() == KeyEvent.VK_TAB) {
                       txtIDCode.requestFocus();
                   }
                }
            }
        );
        
        lblScanIDCode = new JIDCodeLabel();
        lblScanIDCode.setText(res.getString("txtScan_ID_Code"));
        
        txtIDCode = new JIDCodeFieldNew();
        txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION_1);
        txtIDCode.setStartReadingAfterTaskCompleted(true);
        // Selects the configurations of the current business unit that are primary and do not
        // generate codes. The field uses them for scanned codes, while generating configurations
        // are fetched separately.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        sc.addCondition("primaryID", 1, "Y", 9);
        sc.addCondition("generateIDCodes", 1, "N", 9);
        try {                
            configurations = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);            
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveUI"));
            // A failed lookup leaves the ID field with null configurations after the error dialog
            // has been shown.
            configurations = null;
        }
        txtIDCode.setUniqueIdConfigurations(configurations);
        
        btnAssign = new JABSButton("F10-" + res.getString("btnAssign"));
        btnAssign.setFont(ABSScanSettings.IDCODE_FONT);
        btnAssign.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        actionAssign = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                processAssign(false);
            }
        };
        btnAssign.setMargin(new Insets(5, 5, 5, 5));                
        // The anonymous class name serves as the action key. Each anonymous class has its own
        // name, so the F10 and F8 bindings cannot overwrite each other.
        String actionName = actionAssign.getClass().getName();
        // The binding works anywhere in the focused window and fires on key release, as the final
        // true argument sets.
        btnAssign.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), actionName);
        btnAssign.getActionMap().put(actionName, actionAssign);        
        // A mouse click and F10 both run processAssign(false), so scanning and assigning go
        // through one path.
        btnAssign.addActionListener(actionAssign);    
        
        // Generate is shown only if the current business unit has at least one code-generating
        // configuration. actionAfterSelectingCustomer recomputes this for the customer's
        // generation BU.
        boolean generate = false;
        ArrayList configurations2 = getGenerateIDCodeConfigurationCollection(ABSSettings.getCurrentBusinessUnit().getID());
        generate = (configurations2 != null && configurations2.size() > 0);
        btnGenerate = new JABSButton("F8-" + res.getString("btnGenerate"));
        btnGenerate.setFont(ABSScanSettings.IDCODE_FONT);
        btnGenerate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printlabel.gif"));
        actionGenerate = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                processAssign(true);
            }
        };
        String actionName2 = actionGenerate.getClass().getName();
        btnGenerate.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), actionName2);
        btnGenerate.getActionMap().put(actionName2, actionGenerate);        
        btnGenerate.addActionListener(actionGenerate);    
        btnGenerate.setMargin(new Insets(5, 5, 5, 5));                
        
        btnGenerate.setVisible(generate);
        
        cbGenerateOutscan = new JABSCheckBox();
        cbGenerateOutscan.setText(res.getString("cbGenerateOutscan_Text"));
        cbGenerateOutscan.setSelected(false);
        // Every click on the checkbox writes its new state to the properties file at once, so the
        // next standalone session restores it.
        cbGenerateOutscan.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    saveSelections();
                }
            }
        );
        
        // Holds the number of labels to generate. The field must not be empty, it is capped at 99
        // and starts at 1, and processAssign parses it with Integer.parseInt.
        txtGenerateLabels = new JABSNumberTextField();
        txtGenerateLabels.setNotNull(true);
        txtGenerateLabels.setPreferredSize(ABSScanSettings.TODO_DIMENSION_1);
        txtGenerateLabels.setMaxValue(99L);
        txtGenerateLabels.setFont(ABSScanSettings.IDCODE_FONT);
        txtGenerateLabels.setText("1");
    }
    
    /**
     * Returns the primary, code-generating configurations for the given business unit. It returns
     * null after showing an error dialog when the server call fails, and callers treat both null
     * and empty as "no generation".
     */
    private ArrayList getGenerateIDCodeConfigurationCollection(long businessUnitID) {
        SelectionCriteria sc2 = new SelectionCriteria();
        sc2.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc2.addCondition("businessUnit", 1, Long.valueOf(businessUnitID), 9);
        sc2.addCondition("primaryID", 1, "Y", 9);
        sc2.addCondition("generateIDCodes", 1, "Y", 9);
        ArrayList configurations2 = null;
        try {                
            configurations2 = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc2);
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveUI"));
        }
        return configurations2;
    }

    public void setInscanDate(Date inscanDate){
        m_inscanDate = inscanDate;
    }
    
    /** реализиращ механизъм, за запомняне на последно взетите данни от обекта
     *  и на база на тях конструировам пътя до properties файла.*/
    private String getMakeUniqueFileName() {        
        // The folder path and file name are joined directly, so the user config folder string must
        // already end with a path separator.
        return MainFrame.getFolders().getUserConfigFolder() + makeUniqueFileName;
    }
    
    /** записва последно въведеното в свойствата */    
    private void saveSelections() {
        Properties props = new Properties();        
        // Stores the checkbox as "1" when selected and "0" otherwise, which is the form
        // loadSelections reads back.
        String selectedValue = cbGenerateOutscan.isSelected() ? "1" : "0";
        props.setProperty("GenerateOutscan", selectedValue);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getMakeUniqueFileName());
            props.store(fos, null);
        } catch (Exception e) {
            // A failed write is only printed, so the screen keeps working and the earlier file, if
            // any, stays.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                fos = null;
                props = null;
            } catch (IOException ioe) {
                ExceptionHandler.handleWithLogOnly(ioe, "Error");
            }
        }
    }
    
    /** зарежда последно въведеното от свойствата */
    private boolean loadSelections() {
        // Returns false without touching the checkbox when the file is absent or cannot be loaded,
        // and returns true after applying the stored value.
        File f = new File(getMakeUniqueFileName());
        boolean exists = (f.isFile() && f.exists());
        f = null;
        if (!exists) {
            return false;
        }
        Properties props = new Properties();
        FileInputStream fio = null;
        try {
            fio = new FileInputStream(getMakeUniqueFileName());
            props.load(fio);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fio != null) {
                    fio.close();
                }
                fio = null;
            } catch (IOException ioe) {
                ExceptionHandler.handleWithLogOnly(ioe, "Error");
            }
        }
        // A file without the key counts as "0", so the box ends up cleared.
        cbGenerateOutscan.setSelected("1".equals(props.getProperty("GenerateOutscan", "0")));
        return true;
    }
    
    /**
     * Creates one or more unique customer-owned items from the selected wearer, product and ID
     * code. It returns true only on success, and every failure path shows a message and returns
     * false. When generate is false it needs a validated scan and creates one item. When generate
     * is true it skips the scan check and makes as many items as the label count asks for.
     */
    protected boolean processAssign(boolean generate) {
        try {
            // The wearer row is a list: index 0 is read as the employment ID and index 34 as the
            // wearer ID.
            ArrayList wEmpl = (ArrayList)wearerTable.getSelectedObject();
            long wearerEmploymentID = -1;
            long wearerID = -1;
            if(wEmpl != null) {
                wearerID = (Long)wEmpl.get(34);
            }
            if(wEmpl != null) {
                wearerEmploymentID = (Long)wEmpl.get(0);
            }
            // Stops when there is no selection or when the employment ID is below 1, for example
            // -1 for a missing row, before any server call.
            if(wEmpl == null || wearerEmploymentID < 1) {
                JOptionPane.showMessageDialog(this, res.getString("msgWearerMustBeSelected"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }            
            // The selected view row is converted to a model row so the right entry is found while
            // the product table is sorted or filtered.
            int row = plpcTable.getTable().convertViewRowToModelRow(plpcTable.getTable().getSelectedRow());
            ProductListPerCustomer plpc = (ProductListPerCustomer)plpcTable.getTableModel().getObjectAt(row);
            if(plpc == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgProductMustBeS"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!generate) {
                // Assign needs both the owner-set scanOk flag and a fresh check that the typed
                // code is not already used in this business unit.
                if(!scanOk || !doValidateIDCode(new ScanEvent(txtIDCode.getText(), true, null))) {
                    return false;
                }
            }
            long sizeDefID = -1;
            long fmID = -1;
            // Size and finishing method are sent only when COGSELECTSIZEFM is on, and otherwise
            // stay -1. With the setting on, the server first checks that this wearer does not
            // already hold the product with a different finishing method, and any returned code
            // blocks the action.
            if (isCOGSELECTSIZEFM) {
                sizeDefID = plpc.getSizeDefinition().getID();
                fmID = plpc.getFinishingMethod().getID();
                String finCode = ProxyAppServer.getInstance().getGarmentMgr().existsWearerInventoryWithDifferentFinishMethod(customer.getID(), wearerID, wearerEmploymentID, plpc.getProduct().getID(), sizeDefID, fmID);
                if (finCode != null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgErrorWearerInv"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;                    
                }
            }
            boolean onlyOutScan = cbGenerateOutscan.isSelected();
            if (!generate) {
                // Assign is disabled before the server call, so a second F10 cannot send the same
                // code again. enableAssignBtn re-enables it once a new scan is marked ok.
                btnAssign.setEnabled(false);
            }
            LabelPrinter labelPrinter = null;
            LabelLayout labelLayout = customer.getCodeLabelLayout();
            // qty is only used when generating. A non-numeric value throws, and the general catch
            // reports it.
            int qty = Integer.parseInt(txtGenerateLabels.getText());
            if (!generate) {
                UniqueItemNonPool uniqueItem = ProxyAppServer.getInstance().getGarmentMgr().
                                        makeUniqueCustomerOwnedItem(customer.getID(), 
                                                                    wearerEmploymentID,
                                                                    plpc.getProduct().getID(), 
                                                                    sizeDefID, 
                                                                    fmID, 
                                                                    txtIDCode.getText(), 
                                                                    fromOutscanSortBatch, 
                                                                    ABSUtil.fromDateToLong(m_inscanDate),
                                                                    noAction, 
                                                                    onlyOutScan,
                                                                    processingBU,
                                                                    (getCurrentGarmentBatch() != null ? getCurrentGarmentBatch().getID() : -1));
                // A null result means the server made no item. The user is told, and focus goes
                // back to the code field for another try.
                if (uniqueItem == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgIDCodeAssigNot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    txtIDCode.requestFocus();
                    return false ;
                }
                // The preview dialog opens only when the customer has a label layout and a printer
                // is set up per workstation. Otherwise the item is still created, just without a
                // preview.
                if (customer.getCodeLabelLayout() != null && isPrinterDefinedPerWorkStation) {
                    new PrintLabelPreviewDialog(getParentFrame(), uniqueItem, 1, labelPrinter, labelLayout, 1, null, true, false) {
                        public void dispose(){
                            super.dispose();
                        }                    
                    };
                }
            } else {
                ArrayList<UniqueItemNonPool> uniqueItems = new ArrayList<UniqueItemNonPool>();
                // Each pass asks the server for another item with the same parameters, and null
                // results are dropped. For example, a count of 3 with one null result gives a
                // preview with 2 labels.
                for (int i = 0; i < qty; i++) {
                    UniqueItemNonPool uniqueItem = ProxyAppServer.getInstance().getGarmentMgr().
                                        makeUniqueCustomerOwnedItem(customer.getID(), 
                                                                    wearerEmploymentID,
                                                                    plpc.getProduct().getID(), 
                                                                    sizeDefID, 
                                                                    fmID, 
                                                                    txtIDCode.getText(), 
                                                                    fromOutscanSortBatch, 
                                                                    ABSUtil.fromDateToLong(m_inscanDate),
                                                                    noAction, 
                                                                    onlyOutScan,
                                                                    processingBU,
                                                                    (getCurrentGarmentBatch() != null ? getCurrentGarmentBatch().getID() : -1));
                    if (uniqueItem != null) {
                        uniqueItems.add(uniqueItem);
                    }
                }
                if (customer.getCodeLabelLayout() != null && isPrinterDefinedPerWorkStation) {
                    // Failure is only reported here, when a preview would have opened. Without a
                    // layout or printer, an empty batch falls through to the success path.
                    if(uniqueItems == null || uniqueItems.isEmpty()){
                        JOptionPane.showMessageDialog(this, res.getString("msgIDCodeAssigNot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    // While the preview is open, Generate is disabled and its click listener
                    // removed. The overridden dispose puts both back when the dialog closes.
                    btnGenerate.setEnabled(false);
                    btnGenerate.removeActionListener(actionGenerate);
                    new PrintLabelPreviewDialog(getParentFrame(), uniqueItems, 1, labelPrinter, labelLayout, 1, true, false) {
                        public void dispose(){                        
                            btnGenerate.setEnabled(true);
                            btnGenerate.addActionListener(actionGenerate);
                            super.dispose();
                        }                    
                    };
                }
            }
        } catch(ScanException e) {
            JOptionPane.showMessageDialog(this, e.getMessage() , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);            
            return false;
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, "", getParentFrame());
            return false;
        }
        if (!generate) {
            txtIDCode.requestFocus();
        }
        // An enclosing InScanForm is told after each success so it can refresh its own fields. The
        // code field is then cleared for the next item.
        if (parentPanel instanceof InScanForm) {
            ((InScanForm)parentPanel).updateFieldsAfterScanCOG();
        }        
        txtIDCode.setText("");
        return true;
    }
    
    /**
     * Makes every later make-unique call send noAction as true.
     */
    public void setNoIncanOutscanAction() {
        noAction = true;
    }
    
    public JPanel getCOMDevicesPanel(){
        return txtIDCode.getCOMDevicesPanel();
    }
    
    /**
     * Rejects a customer whose customerRelated value is 0. It shows an error and clears the search
     * field, both tables and the customer, so no item can be made for that customer.
     */
    protected void checkCustomerRelated() {
        if (customer != null && customer.getCustomerRelated() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msg_Customer_is_not_COG"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            srfCustomer.setPersistentObject(null);
            wearerTable.clearTable();
            wearerTable.setCustomer(null);
            plpcTable.clearTable();
            plpcTable.setCustomer(null); 
            customer = null;
            return;
        }
    }
    
    /**
     * Makes sure the customer's garment-batch sorting matches the scan mode. Mode 2 needs a
     * sorting customer, and every other mode, including -1 when standalone, needs a non-sorting
     * one. For example, a standalone screen picking a customer with garmentBatchSorting 1 gives
     * mode -1, which shows the second message and clears the selection. It returns false after
     * clearing.
     */
    protected boolean checkCustomerHasGarmentBatch() {
        if (getScanMode() == 2 && customer != null && customer.getGarmentBatchSorting() == 0) {
            JOptionPane.showMessageDialog(this, res1.getString("msgCustomerNotSetForGarmentBatchSorting"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            srfCustomer.setPersistentObject(null);
            wearerTable.clearTable();
            wearerTable.setCustomer(null);
            plpcTable.clearTable();
            plpcTable.setCustomer(null); 
            customer = null;
            return false;
        }
        if (getScanMode() != 2 && customer != null && customer.getGarmentBatchSorting() != 0) {
            JOptionPane.showMessageDialog(this, res1.getString("msgCustomerSetForGarmentBatchSorting"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            srfCustomer.setPersistentObject(null);
            wearerTable.clearTable();
            wearerTable.setCustomer(null);
            plpcTable.clearTable();
            plpcTable.setCustomer(null); 
            customer = null;
            return false;
        }
        return true;
    }
    
    /**
     * Runs after every customer change. It reloads the full customer, checks the batch mode, fills
     * the wearer and product tables, updates the buttons and decides from which business unit
     * generating configurations are taken.
     */
    protected void actionAfterSelectingCustomer() {
        if(customer == null) {
            return;
        }        
        try {
            // If the reload fails, the error is only logged and the customer object already held
            // is used.
            customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");            
        }
        if (!checkCustomerHasGarmentBatch()) return;
        // Tables are reset only when their customer really changed, so picking the same customer
        // again keeps the current table contents.
        if(wearerTable.getCustomer() == null || !wearerTable.getCustomer().equals(customer)) {
            wearerTable.setCustomer(customer);
        }
        if (plpcTable.getCustomer() == null || !plpcTable.getCustomer().equals(customer)) {
            plpcTable.setCustomer(customer);
        }                
        enableAssignBtn();
        // The generation BU is the current unit unless internal calculation applies and the
        // customer's default BU is a different one.
        long generationBU = ABSSettings.getCurrentBusinessUnit().getID();
        if (hasInternalCalcAndOverallUniqueID) {
            if (customer.getDefaultBU() != null && customer.getDefaultBU().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
                ArrayList<CustomerActivities> custActivities = new ArrayList<CustomerActivities>();
                try {
                    custActivities = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiesExtraInfo(customer.getID());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                long processingBU = -1;
                // Looks for an activity whose internal processing BU is the current unit. If
                // several match, the last one's processing BU wins. For example, with current BU 5
                // and an activity with internal processing BU 5 and process BU 7, configurations
                // are taken from BU 7.
                for (Object activity : custActivities) {
                    if (((CustomerActivities) activity).getInternalProcessingBU() != null && ((CustomerActivities)activity).getInternalProcessingBU().getID() == ABSSettings.getCurrentBusinessUnit().getID()) {
                        processingBU = ((CustomerActivities)activity).getProcessBusinessUnit().getID();
                    }
                }
                if (processingBU > 0) {
                    generationBU = processingBU;
                }
            }
        }
        ArrayList configurations = getGenerateIDCodeConfigurationCollection(generationBU);
        // The Generate button and the label count are shown together, and only when the chosen BU
        // has at least one generating configuration.
        btnGenerate.setVisible(configurations != null && configurations.size() > 0);
        txtGenerateLabels.setVisible(configurations != null && configurations.size() > 0);
    }
    
    /**
     * Assign needs a wearer, a product, a non-blank code and scanOk. Generate needs a wearer and a
     * product plus a workstation printer and a customer label layout, because generated labels are
     * only delivered through the preview.
     */
    protected void enableAssignBtn() {
        btnAssign.setEnabled((wearerTable.getSelectedObject() != null) && (plpcTable.getSelectedObject() != null) && (txtIDCode.getText() != null) && !txtIDCode.getText().trim().equals("") && scanOk);        
        if (btnGenerate != null) {
            btnGenerate.setEnabled((wearerTable.getSelectedObject() != null) && (plpcTable.getSelectedObject() != null) && isPrinterDefinedPerWorkStation && customer.getCodeLabelLayout() != null);        
        }
    }

    /**
     * Returns true when the code may be used. The code passes when the scan is ok and no unique
     * item with it exists in the current business unit. If it exists, the user sees a message and
     * gets false.
     */
    protected boolean doValidateIDCode(ScanEvent e) {
        try {            
            if(!e.isScanOk()){
                return false;
            }
            if (!ProxyAppServer.getInstance().getScanMgr().existsUniqueItem(ABSSettings.getCurrentBusinessUnit().getID(), e.getIDCode(), false)) {
                return true;
            } else {
                JOptionPane.showMessageDialog(this, res.getString("msgID_Code_already"), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Exception ex) {
            // A server error whose message equals the shared "UI not found in DB" text means the
            // code is unknown, so it counts as usable. Any other error shows a dialog and rejects
            // the code.
            if(!res1.getString("msgUINotFoundInDB").equals(ex.getMessage())) {                            
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError1"));
                return false;
            } else {
                return true;
            }
        }        
    }

    /**
     * Setting the parent decides the mode. With null the screen is standalone, the outscan
     * checkbox is shown and the saved state loaded. With a parent the box is hidden.
     */
    public void setParentPanel(JPanel parentPanel) {        
        this.parentPanel = parentPanel;
        cbGenerateOutscan.setVisible(parentPanel == null);
        setGenerateOutscan();
    }
    
    /**
     * Runs when the scan-message timer fires. It stops the timer so it does not repeat and puts
     * back the saved ID panel background.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            if(timer.isRunning()) {
                timer.stop();
            }
            IDCodePanel.setBackground(savColor);
        }
    }

    /**
     * The plant-department filter always goes to the wearer table. The customer search is limited
     * to the current plant department only when the flag is on, the BATCHJOB module is present and
     * a department is set. Otherwise the search criteria are left unchanged.
     */
    public void setFilterForPlantDepartment(boolean filterForPlantDepartment) {
        this.filterForPlantDepartment = filterForPlantDepartment; 
        wearerTable.setFilterForPlantDepartment(filterForPlantDepartment);
        if(filterForPlantDepartment && useBatchJob && ABSSettings.getCurrentPlantDepartment() != null) {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("plantdepartment_id", 1, Long.valueOf(ABSSettings.getCurrentPlantDepartment().getID()), 9);
            srfCustomer.setAdditionalSelectionCriteria(sc);
        }
    }

    /**
     * Reads index 34 of the row at the selected index as the wearer ID, or returns -1 when the
     * model yields no row.
     */
    public long getSelectedWearerId() {
        int selectedRow = wearerTable.getTable().getSelectedRow();
        ArrayList empl = (ArrayList)wearerTable.getTableModel().getObjectAt(selectedRow);
        if(empl != null){
            return (Long)empl.get(34);
        }
        return -1;
    }

    /**
     * Reads index 0 of the row at the selected index as the employment ID, or returns -1 when the
     * model yields no row.
     */
    public long getSelectedWearerEmploymentId() {
        int selectedRow = wearerTable.getTable().getSelectedRow();
        ArrayList empl = (ArrayList)wearerTable.getTableModel().getObjectAt(selectedRow);
        if(empl != null) {
            return (Long)empl.get(0);
        }
        return -1;
    }
    
    public void setGenerateVisible(boolean visible) {
        btnGenerate.setVisible(visible);
    }
    
    public void setProcessingBU(BusinessUnit bu) {
        this.processingBU = bu;
    }
    
    /**
     * Listens to the customer search field. It takes the chosen customer and runs the same
     * post-selection steps that setCustomer runs.
     */
    private class MyActionListener extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            customer = srfCustomer.getSelectedCustomer();
            actionAfterSelectingCustomer();
        }
    }

    public void setFromOutscanSortBatch() {
        fromOutscanSortBatch = true;
    }
    
    /**
     * Returns the enclosing InScanForm's batch mode, or -1 when there is no such parent. The value
     * 2 is the mode that checkCustomerHasGarmentBatch treats as garment-batch sorting.
     */
    public int getScanMode(){
        if (parentPanel instanceof InScanForm) {
            return ((InScanForm)parentPanel).getBatchMode();
        }
        return -1;
    }
    
    /**
     * Returns the enclosing InScanForm's current garment batch, or null, in which case
     * processAssign sends -1 as the batch ID.
     */
    public GarmentBatch getCurrentGarmentBatch(){
        if (parentPanel instanceof InScanForm) {
            return ((InScanForm)parentPanel).getCurrentGarmentBatch();
        }
        return null;
    }
    
    /**
     * Called by the owner after each scan check. Assign stays blocked, and its button disabled at
     * the next update, while this is false.
     */
    public void setScanOk(boolean scanOk) {
        this.scanOk = scanOk;
    }
}
