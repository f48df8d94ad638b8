/*
 * Shows one residential item, found by its ID code, across four tabs (details, additional info,
 * scan history and delivery history), and lets the user edit its product, size, finishing method,
 * specific colour and washing process, price and remark. jbInit builds every component through
 * initialize and lays them out. mapObjectToScreen fills the components from the loaded item,
 * mapScreenToObject copies the editable fields back, and store sends the item to the server
 * through ProxyAppServer. Mode 2 is the editing mode, in which listeners cascade product, size and
 * finishing-method choices. Mode 3 detaches those listeners. Each time an item is shown,
 * actionsAfterGettingIDCode resets the per-item state: the cached label layout and printer, the
 * lazily filled history tabs and the snapshot of initial values.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.IUniqueResidentialItem;
import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.PrintLabelButton;
import obvatia.forms.product.ColorComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.product.WashingProcessComboBox;
import obvatia.forms.scan.AddSecondaryIDCode;
import obvatia.forms.scan.ChangeIDCode;
import obvatia.models.pwb.ClientDeliveryNoteLineScanTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSRedisplayFlag;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.ts.pwb.DialogImageViewerAndRecorder;
import obvatia.ts.pwb.IParentOfImageViewerAndRecorderDialog;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the process listener, so processFinished refreshes the toolbar, and as the parent of the
 * image viewer dialog, which receives this object and can push a new image count back through
 * updateNumberOfImagesPerItem.
 */
public class JUniqueResidentialItem extends JABSPresentationObject implements ABSProcessListener,
        IParentOfImageViewerAndRecorderDialog {
    
    /**
     * Loaded first in initialize, because every label, message and tab title is looked up in it.
     * All other init methods must therefore run after initialize.
     */
    ABSResourceBundle res;
    
    /**
     * Sizes the four parallel flag-row arrays and caps how many rows are filled. The client flag,
     * when present, takes row 0, which leaves room for at most four item flags.
     */
    private static final int MAX_NUMBER_OF_FLAGS = 5;
    // IDCode fields
    private JIDCodeLabel lblPrimaryID;
    public JIDCodeFieldNew txtPrimaryID;
    private JLabel lblSecondaryID;
    private JABSRedisplayField txtSecondaryID;
    /**
     * Set in initializeDetails from a module check combined with a database setting. When it is
     * false, the processing business-unit labels and fields are never created and stay null, so
     * every use of them is guarded by this flag.
     */
    private boolean hasInternalCalcAndOverallUniqueID;
    private JLabel lblProcessingBU;
    private JLabel lblInternalProcessingBU;
    private JABSRedisplayField txtProcessingBU;
    private JABSRedisplayField txtInternalProcessingBU;
    /**
     * Read from the item in actionsAfterGettingIDCode. The internal unit is read earlier, in
     * mapObjectToScreen, so both are ready when actionsAfterGettingIDCode writes them to the top
     * panel.
     */
    private BusinessUnit processingBU = null;
    private BusinessUnit internalProcessingBU = null;
    private Color savColor;
    /**
     * Original background of the internal processing unit field. It is restored on every display,
     * before the field may be painted red, so a red mark from a previous item does not carry over.
     */
    private Color savColorRedisplayField;
    // Details fields
    private JABSFaddingLabel lblClientDetails;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblClient;
    private JABSRedisplayField txtClient;
    private JLabel lblDepartment;
    private JABSRedisplayField txtDepartment;
    private JLabel lblRoom;
    private JABSRedisplayField txtRoom;
    private JABSFaddingLabel lblStatusStay;
    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;
    private JLabel lblStay;
    private JABSRedisplayField txtStay;
    private JLabel lblStatusChangeDate;
    private JABSRedisplayDate dfStatusChangeDate;
    private JLabel lblStayChangeDate;
    private JABSRedisplayDate dfStayChangeDate;
    private JABSFaddingLabel lblItemDetails;
    private JLabel lblProduct;
    private JABSProductSearchField srfProduct;
    private ProductComboBox cmbProduct;
    private JLabel lblSize;
    private SizeDefinitionComboBox cmbSize;
    private JLabel lblFinishingMethod;
    private FinishingMethodComboBox cmbFinishingMethod;
    private JABSCheckBox cbSpecificWashProcess;
    private WashingProcessComboBox cmbWashProcess;
    private JABSCheckBox cbSpecificColor;
    private ColorComboBox cmbSpecificColor;
    private JABSFaddingLabel lblFlags;
    private JABSFaddingLabel lblRemark;
    private JABSFaddingLabel lblStartDate;
    /**
     * Parallel arrays in which index k across all four makes up flag row k. They are filled by
     * fillFlagInfo and blanked and hidden by mapObjectToScreenFlags.
     */
    private JLabel[] lblFlag;
    private JABSRedisplayFlag[] txtFlag;
    private JABSRedisplayField[] txtRemark;
    private JABSRedisplayDate[] txtStartDate;
    // Additional info fields
    private JABSFaddingLabel lblUsageHistory;
    private JLabel lblPrintDate;
    private JABSRedisplayDate dfPrintDate;
    private JLabel lblAssignDate; 
    private JABSRedisplayDate dfAssignDate;
    private JLabel lblLastScan;
    private JABSRedisplayDate dfLastScan;
    private JLabel lblPreviousStay;
    private JABSRedisplayField txtPreviousStay;
    private JLabel lblPreviousStatus;
    private JABSRedisplayField txtPreviousStatus;
    private JABSFaddingLabel lblCounters;
    private JLabel lblWeeksInUse;
    private JABSRedisplayField txtWeeksInUse;
    private JLabel lblNoOfWashes;
    private JABSRedisplayField txtNoOfWashes;
    private JLabel lblNoOfRewashes;
    private JABSRedisplayField txtNoOfRewashes;
    private JLabel lblNoOfRepairs;
    private JABSRedisplayField txtNoOfRepairs;
    private JABSFaddingLabel lblMiscellaneous;
    private JLabel lblFixedInfoRemark;
    private JABSTextArea txtFixedInfoRemark;
    private JLabel lblPrice;
    private JABSRealTextField txtPrice;
    private JABSRedisplayField txtPriceCurrency;
    private JABSFaddingLabel lblProductionInformation;
    private JLabel lblNoteNumber;
    private JLabel lblYear;
    private JLabel lblWeek;
    private JLabel lblBatch;
    private JLabel lblInscan;
    private JABSRedisplayField txtInscanNoteNumber;
    private JABSRedisplayField txtInscanYear;
    private JABSRedisplayField txtInscanWeek;
    private JABSRedisplayField txtInscanBatch;
    private JLabel lblOutscan;
    private JABSRedisplayField txtOutscanNoteNumber;
    private JABSRedisplayField txtOutscanYear;
    private JABSRedisplayField txtOutscanWeek;
    private JABSRedisplayField txtOutscanBatch;
    // Scan Table
    private UniqueResidentialItemScanTable scanTable;
    // Delivery History Table
    private ClientDeliveryNoteLineScanTable deliveryHistoryTable;
    //Image Viewer
    private boolean hasImageViewer;
    // Bottom buttons
    private JABSButton btnModify;
    private JABSButton btnMaintainFlags;
    private JABSButton btnImage;
    private PrintLabelButton btnReprintLabel;
    private JABSButton btnChangeIDCode;
    private JABSButton btnAddSecondaryID;
    private JABSButton btnRepairPointer;
    private JABSButton btnClient;
    private JABSButton btnTakeOut;
    private JABSButton btnRewash;
    //Actions
    private AbstractAction actionModify = null;
    private AbstractAction actionMaintainFlags = null;
    private AbstractAction actionImage = null;
    private AbstractAction actionReprintLabel = null;
    private AbstractAction actionChangeIDCode = null;
    private AbstractAction actionAddSecondaryID = null;
    private AbstractAction actionRepairPointer = null;
    private AbstractAction actionClientForm = null;
    private AbstractAction actionTakeOut = null;
    private AbstractAction actionRewash = null;
    //Listeners
    private MyActionListener myActionListener;
    private MyItemListener myItemListener;
    // Dialogs
    private UniqueResidentialItemFlagsDialog dataEntryDialogFlags;
    private DialogImageViewerAndRecorder dlgImageViewerAndRecorder;
    // panels
    private JTabbedPane tabbedPane;
    public ABSGridBagPanel topPanel;
    private ABSGridBagPanel detailsPanel;
    private ABSGridBagPanel additionalInfoPanel;
    private JPanel scanPanel;
    private JPanel deliveryHistoryPanel;
    private ChangeListener tabChangeListener;
    private JPanel bottomToolBar;
    // booleans
    private boolean scanTabPopulated; 
    private boolean deliveryHistoryTabPopulated;
    /**
     * Reset on every mapObjectToScreen call. It decides whether a flag counts as active and is the
     * end point of the weeks-in-use count.
     */
    private Date today;
    private long residentialItemID;
    /**
     * Typed view of the displayed item, set by mapObjectToScreen. It is read by the detail and
     * additional-info mapping, by enableEditing and by openImageDialog. A null object returns
     * early and leaves it unchanged.
     */
    private IUniqueResidentialItem iUniqueResidentialItem;
    /**
     * True when the panel is opened from the items-per-client list. In that case change ID, add
     * secondary ID, rewash and the client form are disabled, the image dialog is view-only, and
     * openComports does nothing.
     */
    private boolean calledFromItemsPerClient = false;
    /**
     * Set in jbInitIDCodes, and false if the server query fails. It decides whether the secondary
     * ID field is laid out next to the primary ID and whether the add secondary ID button can be
     * enabled.
     */
    private boolean isSecondaryConfigDefinedPerBU;
    /**
     * Unique-ID configurations for the current business unit, loaded in initializeIDCodes. Each of
     * the three lists is null when its server call failed.
     */
    private ArrayList allConfigurations;
    private ArrayList secondaryConfigurations;
    private ArrayList primaryConfigurations;
    /**
     * The product currently chosen while editing. It starts as the item's product, is replaced by
     * either product listener, and is what validateObject checks and mapScreenToObject writes.
     */
    private Product crtProduct;
    /**
     * Snapshot of the item's values taken in actionsAfterGettingIDCode. validateObject uses it to
     * detect a product that was removed, and the checkbox handlers use it to restore the colour
     * and washing process when they are re-enabled.
     */
    private Product innitialProduct;
    private SizeDefinition crtSizeDefinition;
    private SizeDefinition innitialSizeDefinition;
    private FinishingMethod crtFinishingMethod;
    private FinishingMethod innitialFinishingMethod;
    /**
     * Client of the displayed item, used to refresh the size and finishing-method lists when the
     * product or size changes. When it is null, those lists are not refreshed.
     */
    private Client crtClient;
    private obvatia.bl.product.Color innitialColor;
    private WashingProcess innitialWashingProcess;
    /**
     * Per-item label cache, cleared in actionsAfterGettingIDCode and filled lazily by
     * refreshBottomToolBar. The server is asked once per item, unless a lookup returns null, in
     * which case it is asked again on every refresh.
     */
    private LabelPrinter codeLabelPrinter;
    private LabelLayout codeLabelLayout;
    JFrame clientFrame;
    private OneClientForm clientForm;
    private ChangeIDCode changeIDCodeForm;
    private AddSecondaryIDCode addSecondaryIDCodeForm;
    /**
     * Value of the BATCHCODEUSAGE server setting, or 0 if it could not be read. It is passed to
     * getBatchProductionCode when the inscan and outscan batch codes are shown.
     */
    private int batchUsage;
    
    
   /**
    * Used when the panel stands alone rather than under the items-per-client list.
    */
   public JUniqueResidentialItem() {
        this(false);
    }

    /**
     * Relies on jbInit having created tabbedPane, btnModify and txtPrimaryID before this body
     * runs, because setMode and addChangeListener below use them.
     */
    public JUniqueResidentialItem(boolean isCalledFromItemsPerClient) {
        calledFromItemsPerClient = isCalledFromItemsPerClient;
        setCurrentObject(new UniqueResidentialItemProduct());
        // Runs before the listeners below exist, which is why addItemListeners,
        // removeItemListeners and their action counterparts return early when their listener is
        // null.
        setMode(3);
        myActionListener = new JUniqueResidentialItem.MyActionListener();
        myItemListener = new JUniqueResidentialItem.MyItemListener();
        // On a tab switch, maps the current object onto the newly selected tab. Only index 2 (scan
        // history) and index 3 (delivery history) do any work, and each loads only once per item.
        tabChangeListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
                PersistentObject po = getObject();
                mapObjectToSelectedTab(index, po);
            }
        };
        tabbedPane.addChangeListener(tabChangeListener);

    }

    /**
     * The order of steps matters. today is set first because flag activity and weeks in use depend
     * on it. The internal unit is read before actionsAfterGettingIDCode shows it. Caches and
     * lazy-tab markers are reset before the toolbar fetches the label layout again.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        today = new Date(System.currentTimeMillis());
        try {
           // If reading the internal unit fails, the error is reported and the previous value of
           // internalProcessingBU is kept and shown.
           if (hasInternalCalcAndOverallUniqueID){
               internalProcessingBU = ((IUniqueResidentialItem)po).getInternalProcessingBusinessUnit();
           }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Runs even for a null object, so caches and tab markers are reset and the toolbar is
        // disabled before the early return below.
        actionsAfterGettingIDCode(po);
        refreshBottomToolBar(po);
        // With no item, the flag header loses its F3 hint and every other field keeps its current
        // text.
        if (po == null) {
            lblFlags.setText(res.getString("lblFlags_Text1"));
            return;
        }
        residentialItemID = po.getID();
        iUniqueResidentialItem = (IUniqueResidentialItem) po;
        if (po instanceof UniqueResidentialItemProduct) {
        }
        if ((Object) po instanceof RaggedResidentialItem) {
        }
        txtPrimaryID.setText(iUniqueResidentialItem.getPrimaryid());
        txtPrimaryID.selectAll();
        txtSecondaryID.setText(iUniqueResidentialItem.getSecondaryid());
        mapObjectToScreenDetails(po);
        mapObjectToScreenAdditionalInfo(po);
        // Refreshes the open tab last, after the lazy markers were reset, so an open history tab
        // reloads for the new item.
        mapObjectToSelectedTab(tabbedPane.getSelectedIndex(), po);
    }

    /**
     * Writes nothing for a null object, an object with ID -1, or a ragged item. Ragged items are
     * never editable, because enableEditing is false for them.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        if ((po == null) || po.getID() == -1 || ((Object) po instanceof RaggedResidentialItem)) {
            return;
        }
        // Every object that gets past the guard above must be a UniqueResidentialItemProduct, or
        // this cast throws.
        UniqueResidentialItemProduct uri = (UniqueResidentialItemProduct)po;
        // Takes the product from crtProduct rather than from a component, because crtProduct
        // follows both the search field and the combo.
        uri.setProduct(crtProduct);
        uri.setSizeDefinition((SizeDefinition)cmbSize.getSelectedItem());
        uri.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
        uri.setPrice(txtPrice.getValue());
        uri.setRemark(txtFixedInfoRemark.getText());
        // An unticked checkbox clears the specific colour, and below the specific washing process,
        // to null, even when the combo still shows a selection.
        if (cbSpecificColor.isSelected()) {
            uri.setSpecificColor((obvatia.bl.product.Color)cmbSpecificColor.getSelectedItem());
        }else{
            uri.setSpecificColor(null);
        }
        if (cbSpecificWashProcess.isSelected()){
            uri.setSpecificWashingProcess((WashingProcess)cmbWashProcess.getSelectedItem());
        }else{
            uri.setSpecificWashingProcess(null);
        }
    }

    /**
     * Loading a history table can mark the form changed. The flag is saved and restored so that
     * merely opening a tab never counts as an edit. The saved value is true only if something had
     * already changed in mode 2, so outside mode 2 the flag always ends up false.
     */
    protected void mapObjectToSelectedTab(int index, PersistentObject po) {
        boolean saveSomethingChanged = isSomethingChanged() && getMode() == 2;
        if (index == 2) {
            mapObjectToScreenScan(po);
        }
        if (index == 3) {
            mapObjectToScreenDeliveryHistory(po);
        }
        setSomethingChanged(saveSomethingChanged);
    }

    /**
     * When the item has no client, the customer, client, department and room fields are not
     * written and keep their previous text. The status and stay texts are blank when there is no
     * value or no description in the current language.
     */
    private void mapObjectToScreenDetails(PersistentObject po) {
        if (po == null) {
            return;
        }
        // The Department created here is only a default. Both client branches below replace it
        // before it is shown.
        Client client = iUniqueResidentialItem.getClient();
        Department dep = new Department();
        DepartmentRoom room = null;
        crtClient = client;
        if(client != null) {
            txtCustomer.setText(String.valueOf(client.getCustomer().getNumber()),iUniqueResidentialItem.getClient().getCustomer().getName());
            txtClient.setText(String.valueOf(client.getClientNumber()),iUniqueResidentialItem.getClient().getName());
            crtClient = client;
            // A resident client reaches its department through its room. Any other client is cast
            // to a private person and reaches its department through its distribution point. The
            // room field is written only when a room exists.
            if (client instanceof ClientResident) {
               room = ((ClientResident)client).getDepartmentRoom();
               dep = room.getDepartment();
            } else {
               dep = ((ClientPrivatePerson)client).getDistributionPoint().getDepartment();
            }
            txtDepartment.setText(String.valueOf(dep.getNumber()), dep.getDescription());
            if (room != null) {
                txtRoom.setText(room.getRoomNumber());
            }    
        }
        // Status and stay are shown as their description in the current language. A missing value
        // or a missing translation gives an empty field rather than an exception.
        if (iUniqueResidentialItem.getStatus() != null && iUniqueResidentialItem.getStatus().getDescription(ABSSettings.getCurrentLanguage())!= null) {
            txtStatus.setText(iUniqueResidentialItem.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } else {
            txtStatus.setText("");
        }
        dfStatusChangeDate.setDate(iUniqueResidentialItem.getStatusChangeDate());
        if (iUniqueResidentialItem.getStay() != null && iUniqueResidentialItem.getStay().getDescription(ABSSettings.getCurrentLanguage()) != null) {
            txtStay.setText(iUniqueResidentialItem.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } else {
            txtStay.setText("");
        }
        dfStayChangeDate.setDate(iUniqueResidentialItem.getLastStayDate());
        
        if (iUniqueResidentialItem.getSpecificWashingProcess() != null){
            cbSpecificWashProcess.setSelected(true);
        }else{
           cbSpecificWashProcess.setSelected(false);
        }
        // The washing-process list is refreshed for the item's product before the item's specific
        // process is selected, so that process can be one of the offered entries.
        if (iUniqueResidentialItem.getProduct()!= null){
            cmbWashProcess.refreshForProduct(iUniqueResidentialItem.getProduct().getID());
        }
        cmbWashProcess.setSelectedItem(iUniqueResidentialItem.getSpecificWashingProcess());
        if (iUniqueResidentialItem.getSpecificColor() != null){
            cbSpecificColor.setSelected(true);
        }else{
           cbSpecificColor.setSelected(false);
        }
        cmbSpecificColor.setSelectedItem(iUniqueResidentialItem.getSpecificColor());
        // In editing mode the product combo is visible, otherwise the product search field is.
        // Both occupy the same grid cell.
        boolean mayEdit = enableEditing();
        srfProduct.setVisible(!mayEdit);
        cmbProduct.setVisible(mayEdit);
        if (mayEdit) {
            srfProduct.setPersistentObject(iUniqueResidentialItem.getProduct());
        } else {
            cmbProduct.setSelectedItem(iUniqueResidentialItem.getProduct());
        }
        cmbSize.setSelectedItem(iUniqueResidentialItem.getSizeDefinition());
        cmbFinishingMethod.setSelectedItem(iUniqueResidentialItem.getFinishingMethod());
        // Resets the working product to the stored one, so validation and mapScreenToObject start
        // from the item's own value until the user changes it.
        crtProduct = iUniqueResidentialItem.getProduct();
        
        // The size, finishing-method and product combos and the two checkboxes follow
        // enableEditing. Each of the colour and washing-process combos is enabled only when its
        // checkbox is also ticked.
        boolean enab = enableEditing();
        cmbSize.setEnabled(enab);
        cmbFinishingMethod.setEnabled(enab);
        cmbProduct.setEnabled(enab);
        
        cbSpecificColor.setEnabled(enab);
        cmbSpecificColor.setEnabled(enab && cbSpecificColor.isSelected());
        
        cbSpecificWashProcess.setEnabled(enab);
        cmbWashProcess.setEnabled(enab && cbSpecificWashProcess.isSelected());
        
        mapObjectToScreenFlags(po);
    }

    /**
     * Rows are filled in order: the client's flag first, then the item's own flags, until all five
     * rows are used. Null entries are skipped without using a row. For example, a client flag plus
     * six item flags fills rows 0 to 4 with the client flag and four item flags. Two item flags
     * are left, so the header shows the F3 hint. For a ragged item, i stays 0, all rows are hidden
     * and the header is not changed.
     */
    protected void mapObjectToScreenFlags(PersistentObject po) {
        int i = 0;
        if (!((Object) po instanceof RaggedResidentialItem)) {
            Iterator it = null;
            // check client flag
            if (((UniqueResidentialItem)po).getClient() != null &&
                ((UniqueResidentialItem)po).getClient().getFlag() != null) {
                // Wraps the client's flag and its start date in an item flag with an empty remark,
                // so fillFlagInfo can show both kinds in the same way.
                UniqueResidentialItemFlag f = new UniqueResidentialItemFlag(
                         ((UniqueResidentialItem)po).getClient().getFlag(), 
                        ((UniqueResidentialItem)po).getClient().getFlagStartDate(), "");
                i = fillFlagInfo(i, f, true);
            } 
            // The loop tests hasNext before the row limit, so once the rows are full the remaining
            // flags are not consumed and the check below can still see them.
            if (((UniqueResidentialItem)po).getAllUniqueResidentialItemFlags() != null) {
                it = ((UniqueResidentialItem)po).getAllUniqueResidentialItemFlags().iterator();
                while (it.hasNext() && i < MAX_NUMBER_OF_FLAGS) {
                    UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag)it.next();
                    if (uif != null) {
                        i = fillFlagInfo(i, uif);
                    }
                }
            } 
            // The F3 hint appears only when item flags were left unshown. With no flag list,
            // iterator stays null and the plain header text is used.
            if (it != null && it.hasNext()) {
                lblFlags.setText(res.getString("lblFlags_Text") + " F3 " + res.getString("lblFlagsAll"));
            } else {
                lblFlags.setText(res.getString("lblFlags_Text1"));
            }
        }
        // clear and hide the unused flag rows
        for (int k = i; k < MAX_NUMBER_OF_FLAGS; k++) {
            lblFlag[k].setText("");
            txtFlag[k].setFlag(null);
            txtRemark[k].setText("");
            txtStartDate[k].setDate(null);
            lblFlag[k].setVisible(false);
            txtFlag[k].setVisible(false);
            txtRemark[k].setVisible(false);
            txtStartDate[k].setVisible(false);
        }
    }

    private int fillFlagInfo(int cnt, UniqueResidentialItemFlag uif) {
        return fillFlagInfo(cnt, uif, false);
    }

    /**
     * A flag counts as active when it has a start date that is not after today. A start date
     * tomorrow shows the flag as inactive, and so does a missing start date. The method returns
     * the next free row index, and cnt must be below MAX_NUMBER_OF_FLAGS.
     */
    private int fillFlagInfo(int cnt, UniqueResidentialItemFlag uif, boolean clientFlag) {
        lblFlag[cnt].setText(clientFlag? res.getString("lblClientFlag") : res.getString("lblItemFlag"));
        // Compares against the field today, so mapObjectToScreen must have set it before any flag
        // is filled.
        boolean isActiveFlag = uif.getStartDate() != null && !uif.getStartDate().after(today);
        txtFlag[cnt].setFlag(uif, isActiveFlag);
        txtRemark[cnt].setText(uif.getFreeText());
        txtStartDate[cnt].setDate(uif.getStartDate());
        lblFlag[cnt].setVisible(true);
        txtFlag[cnt].setVisible(true);
        txtRemark[cnt].setVisible(true);
        txtStartDate[cnt].setVisible(true);
        cnt++;
        return cnt;
    }

    /**
     * Editing is allowed only when an item is loaded, the mode is 2, and the item is not ragged.
     */
    private boolean enableEditing() {
        if (iUniqueResidentialItem == null) {
            return false;
        }
        boolean enabled = getMode() == 2 &&
                (!(iUniqueResidentialItem instanceof RaggedResidentialItem));
        return enabled;
    }
    
    /**
     * Fills the usage dates, the previous stay and status, the price, the remark, the counters,
     * and the inscan and outscan production details. A null object leaves all of them untouched.
     */
    private void mapObjectToScreenAdditionalInfo(PersistentObject po) {
        if (po == null) {
            return;
        }
        dfPrintDate.setDate(iUniqueResidentialItem.getPrintDate());
        dfAssignDate.setDate(iUniqueResidentialItem.getAssignDate());
        dfLastScan.setDate(iUniqueResidentialItem.getLastChangeTimestamp());
        if (iUniqueResidentialItem.getLastStay() != null && iUniqueResidentialItem.getLastStay().getDescription(ABSSettings.getCurrentLanguage()) != null) {
            txtPreviousStay.setText(iUniqueResidentialItem.getLastStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } else {
            txtPreviousStay.setText("");
        }
        if (iUniqueResidentialItem.getLastStatus() != null && iUniqueResidentialItem.getLastStatus().getDescription(ABSSettings.getCurrentLanguage()) != null) {
            txtPreviousStatus.setText(iUniqueResidentialItem.getLastStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } else {
            txtPreviousStatus.setText("");
        }

        // Miscellaneous
        txtPrice.setEnabled(enableEditing());
        // Price and remark are editable under the same rule as the detail fields, through
        // enableEditing.
        txtFixedInfoRemark.setEnabled(enableEditing());
        txtFixedInfoRemark.setText(iUniqueResidentialItem.getRemark());
        // The price's fraction digits are taken from the customer's currency decimals before the
        // value is set, so the value is shown with them. Without a currency, 0 digits and a blank
        // currency code are used.
        txtPrice.setText("");
        if (iUniqueResidentialItem.getClient() != null &&
                iUniqueResidentialItem.getClient().getCustomer()!= null &&
                iUniqueResidentialItem.getClient().getCustomer().getCurrency() != null) {
              txtPrice.setFractionDigits(iUniqueResidentialItem.getClient().getCustomer().getCurrency().getDecimals());
              txtPriceCurrency.setText(iUniqueResidentialItem.getClient().getCustomer().getCurrency().getCode());
        }else{
            txtPrice.setFractionDigits(0);
            txtPriceCurrency.setText("");
        }
        txtPrice.setValue(iUniqueResidentialItem.getPrice());
        
        // Counters
        int noOfWeeksInUse = 0;
        // An item without an assign date shows 0 weeks in use. Otherwise ABSUtil counts the weeks
        // from the assign date to today.
        if (iUniqueResidentialItem.getAssignDate() != null){
           noOfWeeksInUse = ABSUtil.getNoWeeksInBetween(iUniqueResidentialItem.getAssignDate(), today);
        }
        txtWeeksInUse.setText("" + noOfWeeksInUse);  
        txtNoOfWashes.setText("" + iUniqueResidentialItem.getNumberOfWashes());
        txtNoOfRewashes.setText("" + iUniqueResidentialItem.getNumberOfRewashes());
        txtNoOfRepairs.setText("" + iUniqueResidentialItem.getNumberOfRepairs());
        // The inscan and outscan lines are handled separately. Each shows its delivery note
        // number, and the year, week and batch only when the note has a batch. Every field is
        // blanked when its data is missing, so no value from an earlier item remains.
        if (iUniqueResidentialItem.getClientDeliveryNoteLineScan() != null) {
            if (iUniqueResidentialItem.getClientDeliveryNoteLineScan().getInscanClientDeliveryNoteLine() != null) {
                txtInscanNoteNumber.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getInscanClientDeliveryNoteLine().getClientDeliveryNote().getNoteNumber());
                if (iUniqueResidentialItem.getClientDeliveryNoteLineScan().getInscanClientDeliveryNoteLine().getClientDeliveryNote() != null
                        && iUniqueResidentialItem.getClientDeliveryNoteLineScan().getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch() != null) {
                    txtInscanYear.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getYear());
                    txtInscanWeek.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getWeek());
                    txtInscanBatch.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getBatchProductionCode(batchUsage));
                } else {
                    txtInscanYear.setText("");
                    txtInscanWeek.setText("");
                    txtInscanBatch.setText("");
                }
            } else {
                txtInscanNoteNumber.setText("");
                txtInscanYear.setText("");
                txtInscanWeek.setText("");
                txtInscanBatch.setText("");
            }


            if (iUniqueResidentialItem.getClientDeliveryNoteLineScan().getOutscanClientDeliveryNoteLine() != null) {
                txtOutscanNoteNumber.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getNoteNumber());
                if (iUniqueResidentialItem.getClientDeliveryNoteLineScan().getOutscanClientDeliveryNoteLine().getClientDeliveryNote() != null
                        && iUniqueResidentialItem.getClientDeliveryNoteLineScan().getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch() != null) {
                    txtOutscanYear.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getYear());
                    txtOutscanWeek.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getWeek());
                    txtOutscanBatch.setText("" + iUniqueResidentialItem.getClientDeliveryNoteLineScan().getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getBatchProductionCode(batchUsage));
                } else {
                    txtOutscanYear.setText("");
                    txtOutscanWeek.setText("");
                    txtOutscanBatch.setText("");
                }
            } else {
                txtOutscanNoteNumber.setText("");
                txtOutscanYear.setText("");
                txtOutscanWeek.setText("");
                txtOutscanBatch.setText("");
            }
        }else {
            txtInscanNoteNumber.setText("");
            txtInscanYear.setText("");
            txtInscanWeek.setText("");
            txtInscanBatch.setText("");
            txtOutscanNoteNumber.setText("");
            txtOutscanYear.setText("");
            txtOutscanWeek.setText("");
            txtOutscanBatch.setText("");            
        }

    }

    /**
     * Loads the scan table at most once per item, until actionsAfterGettingIDCode or actionModify
     * clears the marker. The table was built with this panel as its owner, and populate receives
     * the items-per-client flag.
     */
    private void mapObjectToScreenScan(PersistentObject po) {
        if (scanTabPopulated || po == null) {
            return;
        }
        scanTable.populate(calledFromItemsPerClient);
        scanTabPopulated = true;
    }

    /**
     * Same once-per-item loading as the scan tab, for the delivery history table.
     */
    private void mapObjectToScreenDeliveryHistory(PersistentObject po) {
        if (deliveryHistoryTabPopulated || po == null) {
            return;
        }
        deliveryHistoryTable.populate(calledFromItemsPerClient);
        deliveryHistoryTabPopulated = true;
    }

    /**
     * Runs at the start of every mapObjectToScreen. It clears the label cache and tab markers,
     * takes the snapshot of initial values, and rebuilds the product, size and finishing-method
     * combos in dependency order. On a null object only the resets happen.
     */
    public void actionsAfterGettingIDCode(PersistentObject po) {
        codeLabelPrinter = null;
        codeLabelLayout = null;
        scanTabPopulated = false;
        deliveryHistoryTabPopulated = false;
        if (po == null) {
            return;
        }
        // The snapshot is taken here, before any user edit, and is later used to restore the
        // colour and washing process and to detect a removed product.
        innitialProduct = ((IUniqueResidentialItem)po).getProduct();
        innitialSizeDefinition = ((IUniqueResidentialItem)po).getSizeDefinition();
        innitialFinishingMethod = ((IUniqueResidentialItem)po).getFinishingMethod();
        innitialColor = ((IUniqueResidentialItem)po).getSpecificColor();
        innitialWashingProcess = ((IUniqueResidentialItem)po).getSpecificWashingProcess();
        processingBU = ((IUniqueResidentialItem)po).getBusinessunit();
        
        srfProduct.setPersistentObject(innitialProduct);
        
        // The product list is narrowed to the client's customer only when a client exists. The
        // stored product is then handed to refreshExtraObject and selected.
        Client client = ((IUniqueResidentialItem)po).getClient();
        if (client != null){
            cmbProduct.refreshForUniqueResidentialItem(client.getCustomer().getID());
        }
        // refresh product combo
        cmbProduct.refreshExtraObject(innitialProduct);
        cmbProduct.setSelectedItem(innitialProduct);
        
        // refresh size combo
        if (innitialProduct !=  null && client != null){
            // Contract sizes need both a customer and a product. Without them the size list is not
            // reloaded, and only the stored size is handed to refreshExtraObject and selected.
            cmbSize.refreshContractSizesForUniqueResidentialItem(client.getCustomer().getID(), innitialProduct.getID());
        }
        cmbSize.refreshExtraObject(innitialSizeDefinition);
        cmbSize.setSelectedItem(innitialSizeDefinition);
        
        // refresh finishing method combo
        if (innitialProduct !=  null && client != null && innitialSizeDefinition != null){
            // Finishing methods are reloaded only when the product, size and client are all known,
            // keyed by the product, size and client IDs.
            cmbFinishingMethod.refresh(innitialProduct.getID(), innitialSizeDefinition.getID(), client.getID());
        }
        cmbFinishingMethod.refreshExtraObject(innitialFinishingMethod);
        cmbFinishingMethod.setSelectedItem(innitialFinishingMethod);
        
        // The unit is shown as "code / description", or as blank when it is missing.
        if (hasInternalCalcAndOverallUniqueID){
            txtProcessingBU.setText(processingBU != null? processingBU.getCode() + " / " + processingBU.getDescription() : "");
            txtInternalProcessingBU.setBackground(savColorRedisplayField);
            txtInternalProcessingBU.setText(internalProcessingBU != null? internalProcessingBU.getCode() + " / " + internalProcessingBU.getDescription() : "");
            // The internal processing unit is painted red when it differs from the session's
            // current business unit. The saved background was restored just above, so the red mark
            // appears only when the difference applies to this item.
            if (internalProcessingBU != null && internalProcessingBU.getID() != ABSSettings.getCurrentBusinessUnit().getID()){
                txtInternalProcessingBU.setBackground(ABSStyleProperties.NEW_RED_COLOR);
            }
        }
    }

    /**
     * Full access means access level 0. For a real unique item, most buttons are enabled only with
     * full access and outside mode 2. Some buttons are also blocked under the items-per-client
     * list, or when a secondary ID already exists or none is configured.
     */
    public void refreshBottomToolBar(PersistentObject po) {
        boolean isFullAccess = getAccessLevel() == 0;
        boolean isModifyMode = getMode() == 2;
        // A missing item, an item with ID -1, or a ragged item disables every button. For a ragged
        // item, the image button is then enabled again under the rule below.
        if (po == null || po.getID() == -1 || ((Object) po instanceof RaggedResidentialItem)) {
            setEnableBottomToolBar(false);
            if (btnImage != null && (Object) po instanceof RaggedResidentialItem) {
                // The expression reduces to: not full access, or not in mode 2. A full-access user
                // in mode 2 gets a disabled button, while a user with access level 1 always gets
                // an enabled one. Blue text means the item has at least one image, black means
                // none, and grey means disabled.
                btnImage.setEnabled(isFullAccess && !isModifyMode || !isFullAccess);
                if (btnImage.isEnabled()) {
                    IUniqueResidentialItem uniqueResidentialItem = (IUniqueResidentialItem) po;
                    btnImage.setForeground(uniqueResidentialItem.getNumberOfImages() > 0 ? Color.BLUE : Color.BLACK);
                } else {
                    btnImage.setForeground(Color.gray);
                }
            }
            return;
        }
        IUniqueResidentialItem uniqueResidentialItem = (IUniqueResidentialItem) po;
        btnModify.setEnabled(isFullAccess && !isModifyMode);
        btnMaintainFlags.setEnabled(isFullAccess && !isModifyMode);
        if (btnImage != null) {
            btnImage.setEnabled(isFullAccess && !isModifyMode || !isFullAccess);
            if (btnImage.isEnabled()) {
                btnImage.setForeground(uniqueResidentialItem.getNumberOfImages() > 0 ? Color.BLUE : Color.BLACK);
            } else {
                btnImage.setForeground(Color.gray);
            }
        }
        // Print label
        if (codeLabelLayout == null) {
            // The layout is fetched once per item. The printer depends on that layout and on this
            // workstation. A failed lookup is reported and leaves the value null, which keeps the
            // reprint button disabled.
            try {
                codeLabelLayout = ProxyAppServer.getInstance().getPWBMgr().getCodeLabelLayoutForResidentialItem(po.getID(), uniqueResidentialItem instanceof RaggedResidentialItem);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        if ((codeLabelLayout != null) && (codeLabelPrinter == null)) {
            try {
                codeLabelPrinter = ProxyAppServer.getInstance().getScanMgr().getConfiguredLabelPrinter(codeLabelLayout.getID(), ABSSettings.getWorkstationSettings().getID());
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        btnReprintLabel.setLabelPrinter(codeLabelPrinter);
        // Reprinting needs full access, a printer and a layout, and must happen outside mode 2.
        btnReprintLabel.setEnabled(isFullAccess && codeLabelPrinter != null && codeLabelLayout != null && !isModifyMode);
        
        // Change ID code
        btnChangeIDCode.setEnabled(isFullAccess && !calledFromItemsPerClient && !isModifyMode);
        // Add secondary ID
        boolean secondaryIDAlreadyDefined = uniqueResidentialItem.getSecondaryid() != null && !uniqueResidentialItem.getSecondaryid().trim().equals("");
        // A secondary ID counts as defined only when it is non-null and not blank after trimming,
        // so a value of spaces still allows adding one. The button also needs a secondary
        // configuration for this business unit.
        btnAddSecondaryID.setEnabled(isFullAccess && !secondaryIDAlreadyDefined && isSecondaryConfigDefinedPerBU && !calledFromItemsPerClient && !isModifyMode);
        // Take out of circulation
        btnTakeOut.setEnabled(isFullAccess && !isModifyMode);
        btnRewash.setEnabled(isFullAccess && !calledFromItemsPerClient && !isModifyMode);
        // The repair pointer button is always disabled on this path, so F11 does nothing here.
        btnRepairPointer.setEnabled(false);
        // The client button ignores the access level. It is blocked only under the
        // items-per-client list and in mode 2.
        btnClient.setEnabled(!calledFromItemsPerClient && !isModifyMode);
    }

    @Override
    public void create() throws Exception {
    }

    /**
     * Makes two server calls: it loads by numeric ID to learn the primary ID, then returns the
     * item loaded by that code.
     */
    @Override
    public PersistentObject load(long id) throws Exception {
        UniqueResidentialItem uri = (UniqueResidentialItem)ProxyAppServer.getInstance().getPWBMgr().getUniqueResidentialItem(id); 
        return ProxyAppServer.getInstance().getPWBMgr().getUniqueResidentialItem(uri.getPrimaryid());
    }

    public PersistentObject load(String idCode) throws Exception {
        return ProxyAppServer.getInstance().getPWBMgr().getUniqueResidentialItem(idCode);
    }

    @Override
    public void remove() throws Exception {
    }
    

    /**
     * The current object must be a UniqueResidentialItemProduct, or the cast throws before
     * anything is sent.
     */
    @Override
    public void store() throws Exception {
        UniqueResidentialItemProduct uniqueResidentialItem = (UniqueResidentialItemProduct)getCurrentObject();
        ProxyAppServer.getInstance().getPWBMgr().updateResidentialItem(uniqueResidentialItem);
    }

    /**
     * Must run before any jbInit layout step. It loads the bundle, reads BATCHCODEUSAGE (0 on
     * failure, with a dialog) and checks for the image module, which stays false on failure.
     * initializeBottomToolBar comes last because it depends on hasImageViewer.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("MaintainUniqueResidentialItem_Res");
        //get appServerSettings
        try {
            batchUsage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHCODEUSAGE");
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgErrSystemSetting") + " " + "BATCHCODEUSAGE");
            batchUsage = 0;
        }
        // See if we have image module
        try {
            // The image module is checked for the plant of the current business unit. A failure is
            // only reported, and the image button is then left out.
            hasImageViewer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGEVIEWER");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        initializeIDCodes();
        initializeDetails();
        initializeAdditionalInfo();
        initializeScanHistory();
        initializeDeliveryHistory();
        initializeBottomToolBar();
    }

    private void initializeIDCodes() {
        lblPrimaryID = new JIDCodeLabel();
        lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));
        txtPrimaryID = new JIDCodeFieldNew();
        // All configurations go to the primary ID field. The primary and secondary subsets are
        // kept for the change ID and add secondary ID dialogs.
        allConfigurations = getUniqueIdConfigurations();
        primaryConfigurations = getUniqueIdPrimaryConfigurations();
        secondaryConfigurations = getUniqueIdSecConfigurations();
        txtPrimaryID.setUniqueIdConfigurations(allConfigurations);
        lblPrimaryID.setLabelFor(txtPrimaryID);
        txtPrimaryID.setEditable(true);
        lblSecondaryID = new JLabel();
        lblSecondaryID.setText(res.getString("lblSecondaryID_Text"));
        txtSecondaryID = new JABSRedisplayField();
        txtSecondaryID.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblSecondaryID.setLabelFor(txtSecondaryID);
    }

    /**
     * Creates the client, status and stay, product and flag components. It also decides
     * hasInternalCalcAndOverallUniqueID, which jbInitIDCodes and actionsAfterGettingIDCode rely on
     * later.
     */
    private void initializeDetails() {
        lblClientDetails = new JABSFaddingLabel();
        lblClientDetails.setText(res.getString("lblClientDetails_Text"));
        lblStatusStay = new JABSFaddingLabel();
        lblStatusStay.setText(res.getString("lblStatusStay_Text"));
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        txtStatus = new JABSRedisplayField();
        txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblStatus.setLabelFor(txtStatus);
        lblStatusChangeDate = new JLabel();
        lblStatusChangeDate.setText(res.getString("lblStatusChangeDate_Text"));
        dfStatusChangeDate = new JABSRedisplayDate(4);
        dfStatusChangeDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblStatusChangeDate.setLabelFor(dfStatusChangeDate);
        lblClient = new JLabel();
        lblClient.setText(res.getString("lblClient_Text"));
        txtClient = new JABSRedisplayField();
        txtClient.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblClient.setLabelFor(txtCustomer);
        lblStay = new JLabel();
        lblStay.setText(res.getString("lblStay_Text"));
        txtStay = new JABSRedisplayField();
        txtStay.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblStay.setLabelFor(txtStay);
        lblStayChangeDate = new JLabel();
        lblStayChangeDate.setText(res.getString("lblStatusChangeDate_Text"));
        dfStayChangeDate = new JABSRedisplayDate(4);
        dfStayChangeDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblStayChangeDate.setLabelFor(dfStayChangeDate);
        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));
        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblDepartment.setLabelFor(txtDepartment);
        lblRoom = new JLabel();
        lblRoom.setText(res.getString("lblRoom_Text"));
        txtRoom = new JABSRedisplayField();
        txtRoom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblRoom.setLabelFor(txtRoom);
        lblItemDetails = new JABSFaddingLabel();
        lblItemDetails.setText(res.getString("lblItemDetails_Text"));
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setType('B');
        srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct_Text"));
        srfProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbProduct = ProductComboBox.createComboBox();
        cmbProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbProduct.setOptimiseCombo(true);
        lblProduct.setLabelFor(cmbProduct);
        lblSize = new JLabel();
        lblSize.setText(res.getString("lblSize_Text"));
        cmbSize = SizeDefinitionComboBox.createComboBox();
        cmbSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbSize.setOptimiseCombo(true);
        lblSize.setLabelFor(cmbSize);
        lblFinishingMethod = new JLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbFinishingMethod.setOptimiseCombo(true);
        lblFinishingMethod.setLabelFor(cmbFinishingMethod);   
        cbSpecificWashProcess = new JABSCheckBox();
        cbSpecificWashProcess.setText(res.getString("cbSpecificWashProcess_Text"));
        cmbWashProcess = WashingProcessComboBox.createComboBox();
        cbSpecificColor = new JABSCheckBox();
        cbSpecificColor.setText(res.getString("cbSpecificColor_Text"));
        cmbSpecificColor = ColorComboBox.createComboBox();
        cmbSpecificColor.refreshForResidential();
       
        lblFlags = new JABSFaddingLabel();
        // Starts with the F3 hint. mapObjectToScreenFlags then switches between this text and the
        // plain one on each display.
        lblFlags.setText(res.getString("lblFlags_Text") + " F3 " + res.getString("lblFlagsAll"));
        lblRemark = new JABSFaddingLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));
        lblStartDate = new JABSFaddingLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        // All five rows start hidden. Row 0 gets the client-flag label and the others the
        // item-flag label, but fillFlagInfo relabels each row on display according to what it
        // shows.
        lblFlag = new JLabel[MAX_NUMBER_OF_FLAGS];
        txtFlag = new JABSRedisplayFlag[MAX_NUMBER_OF_FLAGS];
        txtRemark = new JABSRedisplayField[MAX_NUMBER_OF_FLAGS];
        txtStartDate = new JABSRedisplayDate[MAX_NUMBER_OF_FLAGS];
        for (int i = 0; i < MAX_NUMBER_OF_FLAGS; i++) {
            lblFlag[i] = new JLabel();
            txtFlag[i] = new JABSRedisplayFlag();
            lblFlag[i].setLabelFor(txtFlag[i]);
            txtFlag[i].setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            txtRemark[i] = new JABSRedisplayField();
            txtStartDate[i] = new JABSRedisplayDate(4);
            txtRemark[i].setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
            txtStartDate[i].setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
            lblFlag[i].setVisible(false);
            txtFlag[i].setVisible(false);
            txtRemark[i].setVisible(false);
            txtStartDate[i].setVisible(false);
            if (i == 0){
                lblFlag[0].setText(res.getString("lblClientFlag"));
            }else{
                lblFlag[i].setText(res.getString("lblItemFlag"));
            }    
        }
        // Both the INTERNALCALC module for the current plant and the overall-unique garment ID
        // database setting are required. Any exception leaves the flag false.
        hasInternalCalcAndOverallUniqueID = false ;
       
        try {
          hasInternalCalcAndOverallUniqueID = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") && ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID(); 
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // The processing unit components exist only in this case, and the field's original
        // background is saved for the colour reset in actionsAfterGettingIDCode.
        if (hasInternalCalcAndOverallUniqueID){
            lblProcessingBU = new JLabel();
            lblProcessingBU.setText(res.getString("lblProcessingBU_Text"));
            txtProcessingBU = new JABSRedisplayField();
            txtProcessingBU.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            lblProcessingBU.setLabelFor(txtProcessingBU);
            
            lblInternalProcessingBU = new JLabel();
            lblInternalProcessingBU.setText(res.getString("lblInternalProcessingBU_Text"));
            txtInternalProcessingBU = new JABSRedisplayField();
            txtInternalProcessingBU.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            savColorRedisplayField = txtInternalProcessingBU.getBackground();
            lblInternalProcessingBU.setLabelFor(txtInternalProcessingBU);
        }
    }

    /**
     * Creates the usage history, miscellaneous, counter and production components. The layout
     * happens later in jbInitAdditionalInfo.
     */
    private void initializeAdditionalInfo() {
        lblUsageHistory = new JABSFaddingLabel();
        lblUsageHistory.setText(res.getString("lblUsageHistory_Text"));
        lblPrintDate = new JLabel();
        lblPrintDate.setText(res.getString("lblPrintDate_Text"));
        dfPrintDate = new JABSRedisplayDate(4);
        dfPrintDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblPrintDate.setLabelFor(dfPrintDate);
        lblAssignDate = new JLabel();
        lblAssignDate.setText(res.getString("lblAssignDate_Text"));
        dfAssignDate = new JABSRedisplayDate(4);
        dfAssignDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblAssignDate.setLabelFor(dfAssignDate);
        lblLastScan = new JLabel();
        lblLastScan.setText(res.getString("lblLastScan_Text"));
        dfLastScan = new JABSRedisplayDate(3);
        dfLastScan.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblLastScan.setLabelFor(dfLastScan);
        lblPreviousStay = new JLabel();
        lblPreviousStay.setText(res.getString("lblPreviousStay_Text"));
        txtPreviousStay = new JABSRedisplayField();
        txtPreviousStay.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblPreviousStay.setLabelFor(txtPreviousStay);
        lblPreviousStatus = new JLabel();
        lblPreviousStatus.setText(res.getString("lblPreviousStatus_Text"));
        txtPreviousStatus = new JABSRedisplayField();
        txtPreviousStatus.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblPreviousStatus.setLabelFor(txtPreviousStatus);
        lblMiscellaneous = new JABSFaddingLabel();
        lblMiscellaneous.setText(res.getString("lblMiscellaneous_Text"));
        lblFixedInfoRemark = new JLabel();
        lblFixedInfoRemark.setText(res.getString("lblRemark_Text"));
        txtFixedInfoRemark = new JABSTextArea();
        // The fixed-info remark is limited to 2 lines of 40 characters each, with an overall
        // character limit of 81.
        txtFixedInfoRemark.setMaxCharsPerLine(40);
        txtFixedInfoRemark.setMaxLines(2);
        txtFixedInfoRemark.setNoOfChars(81);
        txtFixedInfoRemark.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblFixedInfoRemark.setLabelFor(txtFixedInfoRemark);
        lblPrice = new JLabel();
        lblPrice.setText(res.getString("lblPrice_Text"));
        txtPrice = new JABSRealTextField();
        txtPrice.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        txtPrice.setNoOfChars(10);
        txtPriceCurrency = new JABSRedisplayField();
        txtPriceCurrency.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);        
        lblCounters = new JABSFaddingLabel();
        lblCounters.setText(res.getString("titleCounters"));
        lblWeeksInUse = new JLabel();
        lblWeeksInUse.setText(res.getString("lblWeeksInUse_Text"));
        txtWeeksInUse = new JABSRedisplayField();
        txtWeeksInUse.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        lblNoOfWashes = new JLabel();
        // Each counter label is its bundle text prefixed with "#".
        lblNoOfWashes.setText("#" + res.getString("lblNoOfWashes_Text"));
        txtNoOfWashes = new JABSRedisplayField();
        txtNoOfWashes.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        lblNoOfRewashes = new JLabel();
        lblNoOfRewashes.setText("#" + res.getString("lblNoOfRewashes_Text"));
        txtNoOfRewashes = new JABSRedisplayField();
        txtNoOfRewashes.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        lblNoOfRepairs = new JLabel();
        lblNoOfRepairs.setText("#" + res.getString("lblNoOfRepairs_Text"));
        txtNoOfRepairs = new JABSRedisplayField();
        txtNoOfRepairs.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        lblProductionInformation = new JABSFaddingLabel();
        lblProductionInformation.setText(res.getString("lblProductionInformation_Text"));
        lblNoteNumber = new JLabel();
        lblNoteNumber.setText(res.getString("lblNoteNumber_Text"));
        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        lblWeek = new JLabel();
        lblWeek.setText(res.getString("lblWeek_Text"));
        lblBatch = new JLabel();
        lblBatch.setText(res.getString("lblBatch_Text"));
        lblInscan = new JLabel();
        lblInscan.setText(res.getString("lblInscan_Text"));
        txtInscanNoteNumber = new JABSRedisplayField();
        txtInscanNoteNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
        txtInscanYear = new JABSRedisplayField();
        txtInscanYear.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        txtInscanWeek = new JABSRedisplayField();
        txtInscanWeek.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        txtInscanBatch = new JABSRedisplayField();
        txtInscanBatch.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        lblOutscan = new JLabel();
        lblOutscan.setText(res.getString("lblOutscan_Text"));
        txtOutscanNoteNumber = new JABSRedisplayField();
        txtOutscanNoteNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
        txtOutscanYear = new JABSRedisplayField();
        txtOutscanYear.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        txtOutscanWeek = new JABSRedisplayField();
        txtOutscanWeek.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
        txtOutscanBatch = new JABSRedisplayField();
        txtOutscanBatch.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    }

    /**
     * The scan table is owned by this panel and gets a sort criterion on its first column.
     */
    private void initializeScanHistory() {
        scanTable = new UniqueResidentialItemScanTable(this);
        scanTable.getTable().addSortCriteria(0, false, false);
    }

    private void initializeDeliveryHistory() {
        // Overrides the table and column models, building both with 0, the same value passed to
        // the constructor.
        deliveryHistoryTable = new ClientDeliveryNoteLineScanTable(this, 0) {
            @Override
            protected IABSTableModel initTableModel() {
                return new ClientDeliveryNoteLineScanTableModel(0);
            }
            @Override
            protected TableColumnModel initTableColumnModel() {
                return    initTableColumnModelCustom(0);           
            }
        };
        deliveryHistoryTable.getTable().addSortCriteria(0, false, false);
    }

  
    /**
     * Each button is bound to its action and to a function key through JABSTablePanel. The
     * keystrokes fire on key release. F3 and Ctrl+F3 differ only by the Ctrl modifier mask.
     */
    protected void initializeBottomToolBar() {
        btnModify = new JABSButton();
        btnModify.setText("F2 " + res.getString("btnModify_Text"));
        btnModify.setMargin(new Insets(0, 0, 0, 0));
        actionModify = new JUniqueResidentialItem.ModifyAction();
        JABSTablePanel.linkActionToButton(actionModify, btnModify, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));
        btnMaintainFlags = new JABSButton();
        btnMaintainFlags.setMargin(null);
        btnMaintainFlags.setText("F3 " + res.getString("btnMaintainFlags_Text"));
        actionMaintainFlags = new JUniqueResidentialItem.MaintainFlagsAction();
        JABSTablePanel.linkActionToButton(actionMaintainFlags, btnMaintainFlags, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true));
        
        // The image button and its action are created only with the image module, so btnImage
        // stays null otherwise.
        if (hasImageViewer) {
            btnImage = new JABSButton();
            btnImage.setOpaque(true);
            btnImage.setMargin(null);
            btnImage.setText("Ctrl+F3 " + res.getString("btnImage"));
            savColor = btnImage.getBackground();
            actionImage = new JUniqueResidentialItem.ImageAction();
            JABSTablePanel.linkActionToButton(actionImage, btnImage, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_DOWN_MASK, true));
        }
        
        btnReprintLabel = new PrintLabelButton(1);
        btnReprintLabel.setLabelType(3);
        btnReprintLabel.setText("F4 " + res.getString("btnReprintLabel_Text"));
        actionReprintLabel = new JUniqueResidentialItem.ReprintLabelAction();
        JABSTablePanel.linkActionToButton(actionReprintLabel, btnReprintLabel, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
        btnTakeOut = new JABSButton();
        btnTakeOut.setText("F7 " + res.getString("btnTakeOutOfCirculation_Text"));
        actionTakeOut = new JUniqueResidentialItem.TakeOutOfCirculationAction();
        JABSTablePanel.linkActionToButton(actionTakeOut, btnTakeOut, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, true));
        btnRewash = new JABSButton();
        btnRewash.setText("F6 " + res.getString("btnRewash_Text"));
        actionRewash = new JUniqueResidentialItem.RewashAction();
        JABSTablePanel.linkActionToButton(actionRewash, btnRewash, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));
        btnChangeIDCode = new JABSButton();
        btnChangeIDCode.setBounds(0, 0, 0, 0);
        btnChangeIDCode.setText("F8 " + res.getString("btnChangeIDCode_Text"));
        actionChangeIDCode = new JUniqueResidentialItem.ChangeIDCodeAction();
        JABSTablePanel.linkActionToButton(actionChangeIDCode, btnChangeIDCode, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
        btnAddSecondaryID = new JABSButton();
        btnAddSecondaryID.setText("F9 " + res.getString("btnAddSecondaryID_Text"));
        actionAddSecondaryID = new JUniqueResidentialItem.AddSecondaryIDAction();
        JABSTablePanel.linkActionToButton(actionAddSecondaryID, btnAddSecondaryID, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));
        btnRepairPointer = new JABSButton();
        btnRepairPointer.setText("F11 " + res.getString("btnRepairPointer_Text"));
        btnRepairPointer.setMargin(new Insets(0, 0, 0, 0));
        actionRepairPointer = new JUniqueResidentialItem.RepairPointerAction();
        JABSTablePanel.linkActionToButton(actionRepairPointer, btnRepairPointer, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true));
        btnClient = new JABSButton();
        btnClient.setText("F12  " + res.getString("btnClient_Text"));
        btnClient.setMargin(new Insets(0, 0, 0, 0));
        actionClientForm = new JUniqueResidentialItem.ClientFormAction();
        JABSTablePanel.linkActionToButton(actionClientForm, btnClient, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true));
    }

    /**
     * initialize runs first, so every component exists before the layout steps. Tabs are added in
     * a fixed order, and mapObjectToSelectedTab relies on indices 2 and 3 being scan history and
     * delivery history.
     */
    @Override
    protected void jbInit() {
        initialize();
        jbInitIDCodes();
        jbInitDetails();
        jbInitAdditionalInfo();
        jbInitScanHistory();
        jbInitDeliveryHistory();
        jbInitBottomToolBar();


        tabbedPane = new JTabbedPane();
        // The details and additional-info panels sit in the NORTH of a BorderLayout, which keeps
        // them at their preferred height instead of stretching to fill the tab.
        JPanel dummyPanel1 = new JPanel(new BorderLayout());
        dummyPanel1.add(detailsPanel, BorderLayout.NORTH);
        JPanel dummyPanel2 = new JPanel(new BorderLayout());
        dummyPanel2.add(additionalInfoPanel, BorderLayout.NORTH);
        tabbedPane.add(dummyPanel1, res.getString("tabDetails"));
        tabbedPane.add(dummyPanel2, res.getString("tabAdditional_Info"));
        tabbedPane.add(scanPanel, res.getString("tabScan_History"));
        tabbedPane.add(deliveryHistoryPanel, res.getString("tabDelivery_History"));
        JPanel wholePanel = new JPanel(new BorderLayout());
        wholePanel.add(topPanel, BorderLayout.NORTH);
        wholePanel.add(tabbedPane, BorderLayout.CENTER);
        wholePanel.add(bottomToolBar, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(wholePanel);
    }

    /**
     * Lays out the primary ID at grid row 1, with the secondary ID beside it only when a secondary
     * configuration exists. The processing units go on row 3.
     */
    protected void jbInitIDCodes() {
        try {
            // A failed query is reported and treated as no secondary configuration, which hides
            // the secondary field and disables its button.
            isSecondaryConfigDefinedPerBU = ProxyAppServer.getInstance().getScanMgr().isSecondaryIdCodeConfigured(5, null);
        } catch (Exception ex) {
            isSecondaryConfigDefinedPerBU = false;
            ExceptionHandler.handle(ex);
        }
        topPanel = new ABSGridBagPanel();
        topPanel.addComponent(lblPrimaryID, 1, 1);
        // With a secondary field, the primary field fills horizontally and shares the row. Without
        // one, it fills only vertically.
        if (isSecondaryConfigDefinedPerBU){
            topPanel.addComponent(txtPrimaryID, 1, 2, 1, 2, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
            topPanel.addAnchoredComponent(lblSecondaryID, 1, 3, GridBagConstraints.EAST);
            topPanel.addComponent(txtSecondaryID, 1, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 0.0);
        }else{
            topPanel.addComponent(txtPrimaryID, 1, 2, 1, 2, GridBagConstraints.SOUTHWEST, GridBagConstraints.VERTICAL, 0.5, 1.0);
        }
        if (hasInternalCalcAndOverallUniqueID) {
            int line = 3;
            topPanel.addComponent(lblProcessingBU, line, 1, 1, 1);
            topPanel.addComponent(txtProcessingBU, line, 2, 1, 1);
            topPanel.addComponent(lblInternalProcessingBU, line, 3);
            topPanel.addComponent(txtInternalProcessingBU, line, 4, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 0.5, 0.0);
        }
    }

    /**
     * idx is the grid row and moves on after the last component of each row. The client block
     * takes columns 1 to 5 and the status and stay block columns 6 to 9.
     */
    protected void jbInitDetails() {
        detailsPanel = new ABSGridBagPanel();
        int idx = 1;
        //client
        detailsPanel.addFilledComponent(lblClientDetails, idx, 1, 5, 1, 2);
        detailsPanel.addFilledComponent(lblStatusStay, idx++, 6, 4, 1, 2);
        detailsPanel.addComponent(lblCustomer, idx, 1);
        detailsPanel.addComponent(txtCustomer, idx, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblStatus, idx, 6);
        detailsPanel.addComponent(txtStatus, idx, 7, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblStatusChangeDate, idx, 8);
        detailsPanel.addComponent(dfStatusChangeDate, idx++, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblClient, idx, 1);
        detailsPanel.addComponent(txtClient, idx, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblStay, idx, 6);
        detailsPanel.addComponent(txtStay, idx, 7, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblStayChangeDate, idx, 8);
        detailsPanel.addComponent(dfStayChangeDate, idx++, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblDepartment, idx, 1);
        detailsPanel.addComponent(txtDepartment, idx++, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblRoom, idx, 1);
        detailsPanel.addComponent(txtRoom, idx++, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

        detailsPanel.addFilledComponent(lblItemDetails, idx++, 1, 9, 1, 2);
        detailsPanel.addComponent(lblProduct, idx, 1);
        // The search field and the product combo are placed in the same cell.
        // mapObjectToScreenDetails makes only one of them visible.
        detailsPanel.addComponent(srfProduct, idx, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(cmbProduct, idx, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(cbSpecificWashProcess, idx, 6, 2,1);
        detailsPanel.addComponent(cmbWashProcess, idx++, 8, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        
        detailsPanel.addComponent(lblSize, idx, 1);
        detailsPanel.addComponent(cmbSize, idx, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(cbSpecificColor, idx, 6, 2, 1);
        detailsPanel.addComponent(cmbSpecificColor, idx++, 8, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblFinishingMethod, idx, 1);
        detailsPanel.addComponent(cmbFinishingMethod, idx++, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
        detailsPanel.addComponent(lblFlags, idx, 1, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        detailsPanel.addComponent(lblRemark, idx, 6, 3, 1,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        detailsPanel.addFilledComponent(lblStartDate, idx++, 9, 1, 1, 2);
        
        // Both i and idx grow on every pass, so the rows land at idx, idx+2, idx+4, idx+6 and
        // idx+8. Empty rows in GridBagLayout take no height.
        for (int i = 0; i < MAX_NUMBER_OF_FLAGS; i++) {
            detailsPanel.addComponent(lblFlag[i], idx + i, 1);
            detailsPanel.addComponent(txtFlag[i], idx + i, 2, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
            detailsPanel.addComponent(txtRemark[i], idx + i, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
            detailsPanel.addComponent(txtStartDate[i], idx + i, 9);
            idx++;
        }
    }

    /**
     * Lays out two blocks. Usage history and counters occupy columns 1 to 2, while the remark,
     * price and inscan/outscan grid occupy columns 6 to 11.
     */
    protected void jbInitAdditionalInfo() {
        additionalInfoPanel = new ABSGridBagPanel();
        int idx = 1;
        additionalInfoPanel.addFilledComponent(lblUsageHistory, idx, 1, 5, 1, 2);
        additionalInfoPanel.addFilledComponent(lblMiscellaneous, idx++, 6, 6, 1, 2);
        additionalInfoPanel.addComponent(lblPrintDate, idx, 1);
        additionalInfoPanel.addFilledComponent(dfPrintDate, idx, 2, 2, 1, 2);
        additionalInfoPanel.addComponent(lblFixedInfoRemark, idx, 6, 1, 1);
        // The remark area spans two grid rows, so the assign date row below sits beside its second
        // line.
        additionalInfoPanel.addFilledComponent(txtFixedInfoRemark, idx++, 7, 5, 2, 1);
        additionalInfoPanel.addComponent(lblAssignDate, idx, 1);
        additionalInfoPanel.addFilledComponent(dfAssignDate, idx++, 2, 2, 1, 2);
        additionalInfoPanel.addComponent(lblLastScan, idx, 1);
        additionalInfoPanel.addFilledComponent(dfLastScan, idx, 2, 2, 1, 2);
        additionalInfoPanel.addComponent(lblPrice, idx, 6, 1, 1);
        additionalInfoPanel.addComponent(txtPrice, idx, 7, 1, 1);
        additionalInfoPanel.addComponent(txtPriceCurrency, idx++, 8, 1, 1);
        
        additionalInfoPanel.addComponent(lblPreviousStay, idx, 1);
        additionalInfoPanel.addFilledComponent(txtPreviousStay, idx++, 2, 2, 1, 2);
        additionalInfoPanel.addComponent(lblPreviousStatus, idx, 1);
        additionalInfoPanel.addFilledComponent(txtPreviousStatus, idx++, 2, 2, 1, 2);
        additionalInfoPanel.addFilledComponent(lblCounters, idx, 1, 5, 1, 2);
        additionalInfoPanel.addFilledComponent(lblProductionInformation, idx++, 6, 6, 1, 2);
        additionalInfoPanel.addComponent(lblWeeksInUse, idx, 1);
        additionalInfoPanel.addFilledComponent(txtWeeksInUse, idx, 2, 1, 1, 2);
        additionalInfoPanel.addComponent(lblNoteNumber, idx, 7, 2, 1);
        additionalInfoPanel.addComponent(lblYear, idx, 9, 1, 1);
        additionalInfoPanel.addComponent(lblWeek, idx, 10, 1, 1);
        additionalInfoPanel.addComponent(lblBatch, idx++, 11, 1, 1);
        additionalInfoPanel.addComponent(lblNoOfWashes, idx, 1);
        additionalInfoPanel.addFilledComponent(txtNoOfWashes, idx, 2, 1, 1, 2);
        additionalInfoPanel.addComponent(lblInscan, idx, 6, 1, 1);
        additionalInfoPanel.addComponent(txtInscanNoteNumber, idx, 7, 2, 1);
        additionalInfoPanel.addComponent(txtInscanYear, idx, 9, 1, 1);
        additionalInfoPanel.addComponent(txtInscanWeek, idx, 10, 1, 1);
        additionalInfoPanel.addComponent(txtInscanBatch, idx++, 11, 1, 1);
        additionalInfoPanel.addComponent(lblNoOfRewashes, idx, 1);
        additionalInfoPanel.addFilledComponent(txtNoOfRewashes, idx, 2, 1, 1, 2);
        additionalInfoPanel.addComponent(lblOutscan, idx, 6, 1, 1);
        additionalInfoPanel.addComponent(txtOutscanNoteNumber, idx, 7, 2, 1);
        additionalInfoPanel.addComponent(txtOutscanYear, idx, 9, 1, 1);
        additionalInfoPanel.addComponent(txtOutscanWeek, idx, 10, 1, 1);
        additionalInfoPanel.addComponent(txtOutscanBatch, idx++, 11, 1, 1);
        additionalInfoPanel.addComponent(lblNoOfRepairs, idx, 1);
        additionalInfoPanel.addFilledComponent(txtNoOfRepairs, idx++, 2, 1, 1, 2);
    }

    protected void jbInitScanHistory() {
        scanPanel = new JPanel(new BorderLayout());
        scanPanel.add(scanTable, BorderLayout.CENTER);
    }

    protected void jbInitDeliveryHistory() {
        deliveryHistoryPanel = new JPanel(new BorderLayout());
        deliveryHistoryPanel.add(deliveryHistoryTable, BorderLayout.CENTER);
    }

    /**
     * Recomputes each field from enableEditing instead of following the enabled argument. The
     * search field is always disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        boolean mayEdit = enableEditing();
        srfProduct.setEnabled(false);
        cmbProduct.setEnabled(mayEdit);
        // Size, finishing method and both checkboxes need a selected product. Each of the colour
        // and washing-process combos also needs its checkbox ticked.
        cmbSize.setEnabled(mayEdit && cmbProduct.getSelectedItem() != null);
        cmbFinishingMethod.setEnabled(mayEdit && cmbProduct.getSelectedItem() != null);
        cbSpecificColor.setEnabled(mayEdit && cmbProduct.getSelectedItem() != null);
        cmbSpecificColor.setEnabled(mayEdit && cmbProduct.getSelectedItem() != null && cbSpecificColor.isSelected());
        cbSpecificWashProcess.setEnabled(mayEdit && cmbProduct.getSelectedItem() != null);
        cmbWashProcess.setEnabled(mayEdit && cmbProduct.getSelectedItem() != null && cbSpecificWashProcess.isSelected());
        txtFixedInfoRemark.setEnabled(mayEdit);
        txtPrice.setEnabled(mayEdit);
    }

    private void jbInitBottomToolBar() {
        // Five buttons per row, with as many rows as needed. Ten buttons with the image module, or
        // nine without, make two rows.
        bottomToolBar = new JPanel(new GridLayout(0, 5, 5, 5));
        bottomToolBar.add(btnModify);
        bottomToolBar.add(btnMaintainFlags);
        if (btnImage != null) {
            bottomToolBar.add(btnImage);
        }
        bottomToolBar.add(btnReprintLabel);
        bottomToolBar.add(btnTakeOut);
        bottomToolBar.add(btnRewash);
        bottomToolBar.add(btnChangeIDCode);
        bottomToolBar.add(btnAddSecondaryID);
        bottomToolBar.add(btnRepairPointer);
        bottomToolBar.add(btnClient);
    }

    /**
     * After a background process, re-applies the button rules to whatever object is current.
     */
    @Override
    public void processFinished() {
        refreshBottomToolBar(getObject());
    }

    @Override
    public void processStarted() {
    }
    
    /**
     * Asks for all configurations of package type 5 in the current business unit. On failure it
     * shows a dialog and returns null.
     */
    public ArrayList getUniqueIdConfigurations(){
         SelectionCriteria sc = new SelectionCriteria();
         sc.addCondition("packageType", 1, Integer.valueOf(5), 9);
         sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
       try {
                return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
                return null;
        }
   }
    
     /**
      * Same filter as getUniqueIdConfigurations, narrowed to non-primary entries.
      */
     public ArrayList getUniqueIdSecConfigurations(){
         SelectionCriteria sc = new SelectionCriteria();
         sc.addCondition("packageType", 1, Integer.valueOf(5), 9);
         sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
         sc.addCondition("primaryID", 1, Boolean.valueOf(false), 9);
       try {
                return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveS"));
                return null;
        }
   }
    
    /**
     * Same filter as getUniqueIdConfigurations, narrowed to primary entries. Its failure dialog
     * uses the same message key as the secondary query.
     */
    public ArrayList getUniqueIdPrimaryConfigurations(){
         SelectionCriteria sc = new SelectionCriteria();
         sc.addCondition("packageType", 1, Integer.valueOf(5), 9);
         sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
         sc.addCondition("primaryID", 1, Boolean.valueOf(true), 9);
       try {
                return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveS"));
                return null;
        }
    }
    
    /**
     * Stores the new image count on the current item, whether ragged or unique, then refreshes the
     * toolbar so the image button turns blue or black for the new count.
     */
    public void updateNumberOfImagesPerItem(int numberOfImages){
        PersistentObject po = getCurrentObject();
        if (po != null){
            if ((Object) po instanceof RaggedResidentialItem) {
                RaggedResidentialItem raggedItem = (RaggedResidentialItem) (Object) po;
                raggedItem.setNumberOfImages(numberOfImages);
            } else {
                UniqueResidentialItem uniqueItem = (UniqueResidentialItem) po;
                uniqueItem.setNumberOfImages(numberOfImages);
            }
        }
        refreshBottomToolBar(po);
    }

    protected class ModifyAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            actionModify();
        }
    }

    /**
     * Switches to editing mode. The parent form goes to mode 2 first, and the history tabs are
     * marked for reload. Under a UniqueResidentialItemForm, the rest is delegated to that form.
     */
    public void actionModify() {
        getParentDataEntryForm().setMode(2);
        btnModify.setEnabled(false);
        // Clears the lazy markers, so both history tabs reload the next time they are opened in
        // editing mode.
        scanTabPopulated = false;
        deliveryHistoryTabPopulated = false;
        
        if (getParentDataEntryForm() != null) {
            if (getParentDataEntryForm() instanceof UniqueResidentialItemForm) {
                ((UniqueResidentialItemForm) getParentDataEntryForm()).actionModify();
            }else if (getParentDataEntryForm() instanceof JDataEntryDialog){
                // Inside a JDataEntryDialog the panel does the work itself: mode 2 makes
                // enableEditing true, the redisplay enables the editable fields, and the changed
                // flag is cleared afterwards.
                setMode(2);
                mapObjectToScreen(getObject());
                setEnabled(true);
                setSomethingChanged(false);
            }
        }
        // Switching into editing mode must not count as an unsaved change, so the flag ends false
        // on every path.
        setSomethingChanged(false);
    }
    
    /**
     * Rereads the primary ID from the server (true asks for the primary code) and writes it into
     * both the object and the field. A failure is reported and the shown code is kept.
     */
    public void refreshAfterChangingIDCode() {
        if (getObject() == null) {
            return;
        }
        String primaryIDCode = txtPrimaryID.getText();
        try {
            primaryIDCode = ProxyAppServer.getInstance().getPWBMgr().getPrimaryOrSecondaryID(getObject().getID(), true);
            ((UniqueResidentialItem) getObject()).setPrimaryid(primaryIDCode);
            txtPrimaryID.setText(primaryIDCode);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Rereads the secondary ID (false asks for the secondary code). A non-null result disables the
     * add secondary ID button, since an item takes only one secondary code here.
     */
    public void refreshAfterAddingSecondaryID() {
        if (getObject() == null) {
            return;
        }
        String secondaryIDCode = txtSecondaryID.getText();
        try {
            secondaryIDCode = ProxyAppServer.getInstance().getPWBMgr().getPrimaryOrSecondaryID(getObject().getID(), false);
            ((UniqueResidentialItem) getObject()).setSecondaryid(secondaryIDCode);
            txtSecondaryID.setText(secondaryIDCode);
            if (secondaryIDCode != null) {
                btnAddSecondaryID.setEnabled(false);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
        
    /**
     * When updateFlags is true, reloads the item's flags from the server and redraws the flag
     * rows. It then re-applies the toolbar rules. Under the items-per-client list, it also copies
     * the active flags into the selected row of the parent table.
     */
    public void refreshAfterMaintainingFlags(boolean updateFlags) {
        PersistentObject po = getObject();
        if (updateFlags) {
            ArrayList uniqueResidentialItemFlags = null;
            try {
                // If the reload fails, the flag list becomes null, and the redraw then shows only
                // the client's flag.
                uniqueResidentialItemFlags = ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItemFlags(po.getID(), false);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            ((UniqueResidentialItem) po).setAllUniqueResidentialItemFlags(uniqueResidentialItemFlags);
            mapObjectToScreenFlags(po);
        }
        setIdCodeEnabled(true);
        refreshBottomToolBar(po);
        // Only in this mode is the parent a JDataEntryDialog with a table panel. Any failure here
        // is reported without affecting the redraw above.
        if (calledFromItemsPerClient){
            try{
            JDataEntryDialog dialog = (JDataEntryDialog)getParentDataEntryForm();
            // The selected view row is converted to a model row, because the table may be sorted
            // differently from its model.
            int row = dialog.getTablePanel().getTable().convertViewRowToModelRow(dialog.getTablePanel().getTable().getSelectedRow());
            UniqueResidentialItem uri = (UniqueResidentialItem)dialog.getTablePanel().getTableModel().getObjectAt(row);
            ArrayList flags = ((UniqueResidentialItem)po).getAllUniqueResidentialItemFlags();
            ArrayList activeflags = new ArrayList();
            Iterator it = flags.iterator();
            while (it.hasNext()){
                UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag)it.next();
                // Keeps only the flags whose start date compares not after today. For example, of
                // two flags starting yesterday and next week, only yesterday's is copied to the
                // list row.
                if (ABSUtil.compareSQLDates(uif.getStartDate(), new java.sql.Date(System.currentTimeMillis())) <= 0){
                    activeflags.add(uif);
                }
            }
            uri.setAllUniqueResidentialItemFlags(activeflags);
            dialog.getTablePanel().getTableModel().updateObject(row, uri);
            } catch (Exception e){
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Focuses the ID field and disables the ID field and the toolbar before opening the flags
     * dialog. refreshAfterMaintainingFlags turns them back on.
     */
    protected class MaintainFlagsAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                grabFocusOnIDCodeField();
                setIdCodeEnabled(false);
                setEnableBottomToolBar(false);
                maintainFlags();
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }

    public void grabFocusOnIDCodeField() {
        if (txtPrimaryID.isEnabled()) {
            txtPrimaryID.requestFocus();
        }
    }

    /**
     * The finally block re-enables the ID field and refreshes the toolbar even when opening the
     * dialog fails, so the image button colour reflects the current count.
     */
    private class ImageAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                setIdCodeEnabled(false);
                openImageDialog();
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            } finally {
                setIdCodeEnabled(true);
                refreshBottomToolBar(getObject());
            }
        }
    }
    
    /**
     * The flags dialog is created once and reused for later items. It is made visible and then
     * given the current item.
     */
    private void maintainFlags() {
        try {
            if (dataEntryDialogFlags == null) {
             dataEntryDialogFlags = new UniqueResidentialItemFlagsDialog(this, getAccessLevel());
            }
            dataEntryDialogFlags.setVisible(true);
            UniqueResidentialItem uniqueItem = (UniqueResidentialItem) getCurrentObject();
            dataEntryDialogFlags.setParentObject(uniqueItem);
           } catch (Exception exx) {
                ExceptionHandler.handle(exx);
        }
    }

    /**
     * Disposes any earlier image dialog first, so only one exists at a time. With no current
     * object, nothing is opened.
     */
    private void openImageDialog() {
        if (dlgImageViewerAndRecorder != null) {
            dlgImageViewerAndRecorder.dispose();
            dlgImageViewerAndRecorder = null;
        }
        PersistentObject po = getCurrentObject();
        if (po == null) {
            return;
        }
        // The dialog is view-only under the items-per-client list and allows recording otherwise.
        // It is keyed by the item's ID and then shown with its code, customer, client, product and
        // size.
        dlgImageViewerAndRecorder = new DialogImageViewerAndRecorder(getParentFrame(), this,
                calledFromItemsPerClient ? DialogImageViewerAndRecorder.Mode.VIEW_ONLY
                        : DialogImageViewerAndRecorder.Mode.VIEW_AND_RECORDER,
                DialogImageViewerAndRecorder.ScreenMode.NORMAL_CLIENT,
                DialogImageViewerAndRecorder.PackageType.RESIDENTIAL, po.getID());
        Client client = iUniqueResidentialItem.getClient();
        Customer customer = client != null ? client.getCustomer() : null;
        Product product = iUniqueResidentialItem.getProduct();
        SizeDefinition size = iUniqueResidentialItem.getSizeDefinition();
        dlgImageViewerAndRecorder.showDialog(iUniqueResidentialItem.getPrimaryid(), customer, false, null, null, client, product, size);
    }

    /**
     * Disabling turns the image button's text grey. Enabling leaves the colour to
     * refreshBottomToolBar, which also re-applies the per-button rules.
     */
    private void setEnableBottomToolBar(boolean enable) {
        // Even when enabling, the modify button stays off in mode 2, because editing is already
        // under way.
        btnModify.setEnabled(enable && getMode() != 2);
        btnMaintainFlags.setEnabled(enable);
        if (btnImage != null) {
            btnImage.setEnabled(enable);
            if (!enable) {
                btnImage.setForeground(Color.gray);
            }
        }
        btnReprintLabel.setEnabled(enable);
        btnTakeOut.setEnabled(enable);
        btnRewash.setEnabled(enable);
        btnChangeIDCode.setEnabled(enable);
        btnAddSecondaryID.setEnabled(enable);
        btnRepairPointer.setEnabled(enable);
        btnClient.setEnabled(enable);
    }
    
    /**
     * After the base mode change, the modify button is enabled only when the panel is enabled, the
     * mode is not 2, and a real object (ID not -1) is loaded.
     */
    @Override
    public void setMode(int dialogMode) {
        super.setMode(dialogMode);
        btnModify.setEnabled(isEnabled() && dialogMode != 2 && getObject() != null && getObject().getID() != -1);
        // Only in mode 2 do product, size and checkbox changes cascade through the listeners. In
        // mode 3 they are detached, and the primary ID field is made editable and enabled again.
        if (dialogMode == 2) {
            addActionListeners();
            addItemListeners();
        }
        if (dialogMode == 3) {
            txtPrimaryID.setEditable(true);
            txtPrimaryID.setEnabled(true);
            removeActionListeners();
            removeItemListeners();
        }
    }

    /**
     * Guards against a null listener because the constructor calls setMode(3) before the listeners
     * are created.
     */
    private void addItemListeners() {
        if (myItemListener == null) {
            return;
        }
        cmbProduct.addItemListener(myItemListener);
        cmbSize.addItemListener(myItemListener);
    }

    private void removeItemListeners() {
        if (myItemListener == null) {
            return;
        }
        cmbProduct.removeItemListener(myItemListener);
        cmbSize.removeItemListener(myItemListener);
    }

    /**
     * The search field and both checkboxes share one action listener, which tells them apart by
     * the event source.
     */
    private void addActionListeners() {
        if (myActionListener == null) {
            return;
        }
        srfProduct.addActionListener(myActionListener);
        cbSpecificColor.addActionListener(myActionListener);
        cbSpecificWashProcess.addActionListener(myActionListener);
    }

    private void removeActionListeners() {
        if (myActionListener == null) {
            return;
        }
        srfProduct.removeActionListener(myActionListener);
        cbSpecificColor.removeActionListener(myActionListener);
        cbSpecificWashProcess.removeActionListener(myActionListener);
    }

    protected class ReprintLabelAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
           grabFocusOnIDCodeField();
           // Opens the print dialog for the current object with the layout cached by
           // refreshBottomToolBar.
           btnReprintLabel.openDialog(getObject(), codeLabelLayout, 1); 
        }

    }

    protected class TakeOutOfCirculationAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            grabFocusOnIDCodeField();
            actionTakeOutOfCirculation();
        }

    }

    /**
     * Nothing happens with no item or a ragged item. Stay numbers 20, 60 and 90 get one warning
     * text and every other stay gets another. In both cases answering No cancels the take-out.
     */
    protected void actionTakeOutOfCirculation() {
        if (getObject() == null) {
            return;
        }
        if ((Object) getObject() instanceof RaggedResidentialItem) {
            return;
        }
        UniqueResidentialItem uri =  (UniqueResidentialItem) getObject();
        String idCodeStr = uri.getPrimaryid();
        if (uri.getStay() != null && (uri.getStay().getStayNr() == 20 || uri.getStay().getStayNr() == 60 ||  uri.getStay().getStayNr() == 90)) {
             if (JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgWarningBeforeTakeOutOfCirculation"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
            } 
        } else if (JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgCannotTakeOutOfCirculation"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
        }
        
        try {
            grabFocusOnIDCodeField();
            setIdCodeEnabled(false);
            btnTakeOut.setEnabled(false);
            // Read before the server call, because the item's status beforehand decides the
            // outcome. Status code "20" means the item is cleared from the screen; any other
            // status means it is reloaded.
            boolean willBeDeleted = uri.getStatus().getCode().equals("20");
            ProxyAppServer.getInstance().getPWBMgr().takeUniqueResidentialItemOutOfCirculation(uri);
            // The item is reloaded by the primary ID saved before the call, since the current
            // object is replaced.
            if (!willBeDeleted) {
                setCurrentObject(load(idCodeStr));
            } else {
                setCurrentObject(null);
                actionsAfterGettingIDCode(null);
                clearAllFields();
            }
            
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotTakeOutOfCirculation"));
        } finally {
            // Runs on success and on failure, so the ID field and the buttons follow whatever
            // object is now current, including none.
            setIdCodeEnabled(true);
            refreshBottomToolBar(getObject());
        }
    }


    protected class RewashAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
           actionRewash();
        }
    }

    /**
     * Disables the rewash button during the call. After the server rewash, it reloads the item by
     * ID, so the screen shows the stored state. A failure is shown in a dialog.
     */
    private void actionRewash() {
        try {
            grabFocusOnIDCodeField();
            setIdCodeEnabled(false);
            btnRewash.setEnabled(false);
            ProxyAppServer.getInstance().getPWBMgr().rewashUniqueResidentialItem((UniqueResidentialItem) getObject());
            setCurrentObject(load(getObject().getID()));
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotRewash"));
        } finally {
            setIdCodeEnabled(true);
            refreshBottomToolBar(getObject());
        }
    }
    
    protected class ChangeIDCodeAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            grabFocusOnIDCodeField();
            changeIDCode();
        }
    }

    /**
     * Stops ID reading while the change ID window is built with the primary and secondary
     * configurations and the cached printer. The finally block then restarts reading and
     * re-applies the toolbar rules.
     */
    public void changeIDCode() {
        try {
            closeComports();
            btnChangeIDCode.setEnabled(false);
            changeIDCodeForm = new ChangeIDCode(getParentFrame(), this, primaryConfigurations, (UniqueResidentialItem) getObject(), codeLabelPrinter, secondaryConfigurations);
            changeIDCodeForm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
           
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_close_comports1"));
        } finally {
            // A failure to restart reading is reported separately from a failure to build the
            // window.
            try {
                openComports();
                refreshBottomToolBar(getObject());
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_1"));
            }
        }
        
    }
    
    protected class AddSecondaryIDAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
           grabFocusOnIDCodeField();
           addSecondaryID();
        }
    }

    /**
     * Mirrors changeIDCode, but opens the add secondary ID window with only the secondary
     * configurations.
     */
    public void addSecondaryID() {
        try {
             closeComports();
             btnAddSecondaryID.setEnabled(false); 
             addSecondaryIDCodeForm = new AddSecondaryIDCode(getParentFrame(), this, secondaryConfigurations,(UniqueResidentialItem) getObject(), codeLabelPrinter );
             addSecondaryIDCodeForm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
           
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_close_comports1"));
        } finally {
            try {
                openComports();
                refreshBottomToolBar(getObject());
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_1"));
            } 
        }
        
    }
    
    /**
     * Disables the ID field and the toolbar before opening the client window. The window's close
     * handling re-enables them.
     */
    protected class ClientFormAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                setIdCodeEnabled(false);
                setEnableBottomToolBar(false);
                clientFormAction();
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }

    /**
     * Opens the item's client in a separate window. The window shows a wait cursor while the
     * customer's residential settings are loaded and the client form is filled. The client is
     * opened only when its ID is positive.
     */
    private void clientFormAction() {
        grabFocusOnIDCodeField();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        IUniqueResidentialItem iResidentialItem = (IUniqueResidentialItem) getObject();
        Client c = iResidentialItem.getClient();

        // Both closing and closed events re-enable the ID field and refresh the toolbar, covering
        // the window being closed by the user and disposed from code.
        clientFrame = new JFrame(res.getString("lblClient_Text")) {

            @Override
            protected void processWindowEvent(WindowEvent e) {
                super.processWindowEvent(e);
                // On closing, the window hides and disposes itself before the panel is refreshed.
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    dispose();
                    try {
                        setIdCodeEnabled(true);
                        refreshBottomToolBar(getObject());
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                } else if (e.getID() == WindowEvent.WINDOW_CLOSED) {
                    // Reached when the window is disposed from code, for example by the form's
                    // exit button.
                    try {
                        setIdCodeEnabled(true);
                        refreshBottomToolBar(getObject());
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                }
            }
        };
        clientFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        clientFrame.setVisible(false);
        clientFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) clientFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());

        // Built with access type 0 through the single-argument constructor.
        clientForm = new OneClientForm(clientFrame);

        try {
            // The customer's residential settings are attached before the customer is passed to
            // the form. A failure shows a dialog, and the window still opens.
            c.getCustomer().setCustomerResidentialSettings(ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(c.getCustomer().getID()));
            clientForm.jClient.setCustomer(c.getCustomer());
            if (c.getID() > 0) {
                clientForm.openClient(c.getID());
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "Cannot open Client form!");
        }

        contentPane.add(clientForm);
        clientFrame.pack();
        // The fixed size set after pack takes precedence over the packed size.
        clientFrame.setSize(new Dimension(780, 570));
        clientFrame.setLocationRelativeTo(getParentFrame());
        clientFrame.setVisible(true);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * A data entry panel that holds a single client presentation object and is used only inside
     * the client window. Save and cancel both destroy it, and Exit or Escape disposes the window.
     */
    class OneClientForm extends JDataEntryPanel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUniqueResidentialItem_Res");
        JClient jClient;
        private JABSExitButton btnExit;
        Frame f;

        public OneClientForm(Frame f) {
            this(0, f);
        }

        /**
         * Starts in mode 3 with save and cancel visible but disabled.
         */
        public OneClientForm(int accessType, Frame f) {
            super(accessType, f, "", 0, true);
            setTitle(res.getString("TitleClient"));
            btnSave.setVisible(true);
            btnCancel.setVisible(true);
            enableSaveExitButtons(false);
            this.f = f;
            super.setMode(3);
        }

        /**
         * Adds an exit button that disposes the owning window. Escape is put into its
         * focused-window input map under the key "close".
         */
        @Override
        protected void initToolBar() {
            super.initToolBar();
            btnExit = new JABSExitButton(true);
            btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
            btnExit.addActionListener(
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            f.dispose();
                        }
                    });
            btnExit.setVisible(true);
            toolBar.addButton(btnExit);
        }

        /**
         * Only save and cancel are toggled, and the exit button stays usable.
         */
        @Override
        public void enableSaveExitButtons(boolean enabled) {
            btnSave.setEnabled(enabled);
            btnCancel.setEnabled(enabled);
        }

        @Override
        protected void actionEnterPressed() {
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            jClient = new JClient();
            jClient.setAccessLevel(1);
            jClient.setParentPresentationObject(this);
            return jClient;
        }

        @Override
        public void firstKeyFieldGetFocus() {
        }

        @Override
        public void enableKeyFields() {
        }

        @Override
        public void firstModifiableFieldGetFocus() {
        }

        /**
         * Loads the client, shows it in mode 3, and clears the changed flag, so loading does not
         * count as an edit.
         */
        public void openClient(long clientID) throws Exception {
            Client cl = (Client) jClient.load(clientID);
            jClient.setCurrentObject(cl);
            jClient.setEnabled(true);
            jClient.setMode(3);
            jClient.setSomethingChanged(false);
        }

        /**
         * The form is destroyed only after a successful save. A failed save leaves it open.
         */
        @Override
        public boolean actionSave() {
            if (!super.actionSave()) {
                return false;
            }
            actionDestroy();
            return true;
        }

        /**
         * The form is destroyed after the base cancel.
         */
        @Override
        public void actionCancel() {
            super.actionCancel();
            actionDestroy();
        }

        /**
         * Clears the client's changed flag before the base destroy runs, so that destroy sees no
         * pending edits.
         */
        @Override
        public boolean actionDestroy() {
            if (jClient != null) {
                jClient.setSomethingChanged(false);
            }
            return super.actionDestroy();
        }
    }
    
    protected class RepairPointerAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Cascades the choices product → size → finishing method. It is attached only in mode 2.
     */
    private class MyItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // With a product and a known client, contract sizes are reloaded, and a single size is
            // selected automatically. Finishing methods are then reloaded for the product, size
            // and client, and a single method is also selected automatically. With no size, the
            // method list is emptied.
            if (e.getSource() == cmbProduct) {
                
                crtProduct = (Product)cmbProduct.getSelectedItem();
                // Without a client, size and finishing method are enabled but their lists are not
                // reloaded.
                if (cmbProduct.getSelectedItem() != null){
                    cmbSize.setEnabled(true);
                    cmbFinishingMethod.setEnabled(true);
                    if (crtClient != null){
                        cmbSize.refreshContractSizesForUniqueResidentialItem(crtClient.getCustomer().getID(), ((Product)cmbProduct.getSelectedItem()).getID());
                        if (cmbSize.getItemCount() == 1){
                            cmbSize.setSelectedIndex(0);
                        }
                        crtSizeDefinition = (SizeDefinition)cmbSize.getSelectedItem();
                        if (crtSizeDefinition != null){
                            cmbFinishingMethod.refresh(((Product)cmbProduct.getSelectedItem()).getID(), crtSizeDefinition.getID(), crtClient.getID());
                            if (cmbFinishingMethod.getItemCount() == 1){
                                cmbFinishingMethod.setSelectedIndex(0);
                            }
                        }else{
                            cmbFinishingMethod.removeAllItems();
                        }
                    }
                    // A product change restores the colour and washing-process checkboxes to the
                    // item's initial values.
                    setColorAndWashProcessEnabled(true);

                }else{
                    // Clearing the product disables and clears size, finishing method, colour and
                    // washing process.
                    cmbSize.setEnabled(false);
                    cmbSize.clearField();
                    cmbFinishingMethod.setEnabled(false);
                    cmbFinishingMethod.clearField();
                    setColorAndWashProcessEnabled(false);
                }
            } else if (e.getSource() == cmbSize) {
                // A size change reloads the finishing methods only when a client is known. A
                // cleared size empties the method list whatever the client is.
                crtSizeDefinition = (SizeDefinition)cmbSize.getSelectedItem();
                if (crtSizeDefinition != null && crtClient != null){
                   cmbFinishingMethod.refresh(((Product)cmbProduct.getSelectedItem()).getID(), crtSizeDefinition.getID(), crtClient.getID());
                    if (cmbFinishingMethod.getItemCount() == 1){
                        cmbFinishingMethod.setSelectedIndex(0);
                    }
                }else if (crtSizeDefinition == null){
                     cmbFinishingMethod.removeAllItems();
                }
            }
        }
    }

    /**
     * Follows the search field for the working product, and ties each colour or washing-process
     * combo to its checkbox.
     */
    private class MyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == srfProduct) {
                crtProduct = (Product)srfProduct.getSelectedProduct();
            } else if (e.getSource() == cbSpecificColor) {
                // Ticking a checkbox enables its combo and preselects the item's initial value.
                // Unticking disables and clears it.
                if (cbSpecificColor.isSelected()) {
                    cmbSpecificColor.setEnabled(true);
                    cmbSpecificColor.setSelectedItem(innitialColor);
                } else {
                    cmbSpecificColor.setEnabled(false);
                    cmbSpecificColor.clearField();
                }
            }else if (e.getSource() == cbSpecificWashProcess) {
                if (cbSpecificWashProcess.isSelected()) {
                    cmbWashProcess.setEnabled(true);
                    cmbWashProcess.setSelectedItem(innitialWashingProcess);
                } else {
                    cmbWashProcess.setEnabled(false);
                    cmbWashProcess.clearField();
                }
            }
            
        }
    }
    
    /**
     * Enabling ticks each checkbox only when the item had an initial value, and selects that
     * value. For example, an item with a colour but no washing process gets the colour ticked and
     * selected, and the washing process unticked and cleared. Disabling clears both.
     */
    private void setColorAndWashProcessEnabled(boolean enabled){
        cbSpecificColor.setEnabled(enabled);
        cbSpecificWashProcess.setEnabled(enabled);
        cbSpecificColor.setSelected(enabled && innitialColor != null);
        cbSpecificWashProcess.setSelected(enabled && innitialWashingProcess != null);
        cmbSpecificColor.setEnabled(enabled && innitialColor != null);
        cmbWashProcess.setEnabled(enabled && innitialWashingProcess != null);
        if (enabled){
            if (innitialColor != null){
                cmbSpecificColor.setSelectedItem(innitialColor);
            }else{
                cmbSpecificColor.clearField();
            }
             if (innitialWashingProcess != null){
                cmbWashProcess.setSelectedItem(innitialWashingProcess);
            }else{
                cmbWashProcess.clearField();
            }
        }else{
            cmbSpecificColor.clearField();
            cmbWashProcess.clearField();
        }       
    }

    public void setIdCodeEnabled(boolean enabled) {
        if (calledFromItemsPerClient) {
            return;
        }
        if ((getParentDataEntryForm()) != null && (getParentDataEntryForm().getMode() == 2)) {
            return;
        }
    }

    /**
     * Restarts ID reading unless the panel is under the items-per-client list or the parent form
     * is in mode 2.
     */
    public void openComports() throws Exception {
        if (calledFromItemsPerClient) {
            return;
        }
        if ((getParentDataEntryForm()) != null && (getParentDataEntryForm().getMode() == 2)) {
            return;
        }
        if (txtPrimaryID != null) {
            txtPrimaryID.startReading();
        }
    
    }

    /**
     * Stops ID reading whatever the mode.
     */
    public void closeComports() {
        txtPrimaryID.stopReading();
    }
    
    /**
     * After the base clear, the status field's background is set to a lighter shade of the
     * look-and-feel's scroll bar foreground colour.
     */
    @Override
    public void clearAllFields() {
        super.clearAllFields();
        txtStatus.setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
    }
    
    /**
     * Runs the base checks first and stops at the first failure, showing its own error dialog.
     */
    @Override
    protected boolean validateObject() {
        if (!super.validateObject()) {
            return false;
        }
        // An item that had a product may not be saved without one.
        if (innitialProduct != null && crtProduct == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // With a product, size and finishing method are required, and colour and washing process
        // are required when ticked. With no product at all, these checks are skipped.
        if (crtProduct != null){
            if (cmbSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (cmbFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgFinMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (cbSpecificColor.isSelected() && cmbSpecificColor.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgColor"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (cbSpecificWashProcess.isSelected() && cmbWashProcess.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgWashProcess"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
        }

        return true;

    }
    
    /**
     * Stops and shuts down ID reading. It then destroys or disposes every dialog and window this
     * panel opened, detaches the tab listener, and finally runs the base destroy.
     */
    @Override
    public void actionDestroy() {
        if (txtPrimaryID != null) {
            closeComports();
            txtPrimaryID.shutdown();
        }
        if (dataEntryDialogFlags != null) {
            dataEntryDialogFlags.actionDestroy();
            dataEntryDialogFlags.dispose();
        }
        if (dlgImageViewerAndRecorder != null) {
            dlgImageViewerAndRecorder.dispose();
            dlgImageViewerAndRecorder = null;
        }
        if (addSecondaryIDCodeForm != null) {
            addSecondaryIDCodeForm.actionCancel();
            addSecondaryIDCodeForm.dispose();
            addSecondaryIDCodeForm  = null;
        }
        
        if (changeIDCodeForm != null){
            changeIDCodeForm.dispose();
        }  
        
        // Detaches the listener so a tab change during teardown does not map the object again.
        tabbedPane.removeChangeListener(tabChangeListener);
        
        if (clientForm != null){
            clientForm.actionDestroy();
        }
        super.actionDestroy();
    }
}
