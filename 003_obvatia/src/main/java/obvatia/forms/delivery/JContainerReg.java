/*
 * Builds the Swing panel that registers and maintains one Container: an ID-code field on top, a
 * tabbed area (details, an exchange-cart tab when that module is present, scan history) and a
 * bottom button bar. initialize() creates the components and the jbInit* methods lay them out.
 * mapObjectToScreen resets the per-tab "populated" flags, refreshes the buttons and fills only the
 * visible tab; the tab ChangeListener fills the other tabs when they are first selected.
 * mapScreenToObject copies the fields back, and load/create/store go through the app server's
 * delivery manager. Modes 1 (add), 2 (modify) and 3 decide what is editable, and today, set on
 * each mapping, is shared by the details, button-bar and inactivation logic.
 */
package obvatia.forms.delivery;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartReplacement;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.scan.AddSecondaryIDCode;
import obvatia.forms.scan.ChangeIDCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * JContainerReg - the Registration
 *
 * This class constitutes the Registration "part" of the Container Registration Form.
 * Tabbed pane with details, exchange cart (if the module is present) and scan history tabs.
 *
 * This part gets embedded inside the ContainerForm or ContainerDialog.
 */
public class JContainerReg extends JABSPresentationObject implements ABSProcessListener
{

    /**
     * Resource bundle used for every label and error message; it is loaded at the start of
     * initialize(), so the setting and stay helpers that build dialog texts need initialize() to
     * have run first.
     */
    ABSResourceBundle res;

    //top section
    private JIDCodeLabel lblPrimaryID;
    /**
     * Public ID-code field; it stays enabled even when the rest of the panel is locked, so a
     * container can still be chosen by scanning or typing its code.
     */
    public JIDCodeFieldNew txtPrimaryID;

    private JLabel lblSecondaryID;
    /**
     * Display-only secondary ID; it is filled from the container and rewritten by
     * refreshAfterAddingSecondaryID.
     */
    private JABSRedisplayField txtSecondaryID;

    //left column
    private JABSFaddingLabel lblContainerDetails;

    private JLabel lblContainerType;
    /**
     * In mode 1, choosing a type here copies that type's default tare weight into txtWeight; other
     * modes leave the weight untouched.
     */
    public ContainerTypeComboBox cmbContainerType;

    private JLabel lblWeight;
    private JABSRealTextField txtWeight;
    private JLabel lblKg;

    private JLabel lblAtCustomer;
    private JABSRealRedisplayField txtAtCustomer;
    private JLabel lblWeeks;

    private JLabel lblShipments;
    private JABSRealRedisplayField txtShipments;

    private JLabel lblDesinfections;
    private JABSRealRedisplayField txtDesinfections;

    private JLabel lblLast;
    private JLabel lblDate;

    private JLabel lblInscanDate;
    private JABSRedisplayDate dfInscanDate;

    private JLabel lblOutscanDate;
    private JABSRedisplayDate dfOutscanDate;

    private JLabel lblDesinfectionDate;
    private JABSRedisplayDate dfDesinfectionDate;

    private JLabel lblDateActive;
    private JABSDateField dfDateActive;

    private JLabel lblDateInactive;
    private JABSDateField dfDateInactive;

    private JABSFaddingLabel lblOwnerDetails;
    /**
     * Value 1 selects business-unit ownership (cmbBusinessUnit plus the by-other-BU box) and value
     * 2 customer ownership (srfCustomer); changes are routed to propertyChange.
     */
    private ABSRBBtnGroup rbOwnedBy;
    private BusinessUnitComboBox cmbBusinessUnit;
    private JABSCheckBox cbCanBeUsedByAnotherBU;
    private JABSCustomerSearchField srfCustomer;

    //right column
    private JABSFaddingLabel lblCurrentStay;

    private JLabel lblStay;
    private JABSRedisplayField txtStay;

    private JABSRealRedisplayField txtStayDays;

    private JLabel lblStayChangeDate;
    private JABSRedisplayDate dfStayChangeDate;

    private JLabel lblBusinessUnit;
    private JABSRedisplayField txtBusinessUnit;

    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;

    private JLabel lblDepartment;
    private JABSRedisplayField txtDepartment;

    private JLabel lblDistributionPoint;
    private JABSRedisplayField txtDistributionPoint;

    //the column with P-s
    private JABSFaddingLabel lblPreviousStay;

    private JLabel lblStayP;
    private JABSRedisplayField txtStayP;

    private JABSRedisplayField txtBusinessUnitP;
    private JABSRedisplayField txtCustomerP;
    private JABSRedisplayField txtDepartmentP;
    private JABSRedisplayField txtDistributionPointP;

    //scan history tab
    private ContainerScanTable scanTable;

    //bottom-right button
    private JABSButton btnAdd;
    private JABSButton btnModify;
    private JABSButton btnMarkInactive;
    private JABSButton btnChangeIDCode;
    private JABSButton btnAddSecondaryID;

    //actions
    private AbstractAction actionAdd = null;
    private AbstractAction actionModify = null;
    private AbstractAction actionChangeIDCode = null;
    private AbstractAction actionAddSecondaryID = null;



    private JTabbedPane tabbedPane;

    public ABSGridBagPanel topPanel;
    private ABSGridBagPanel detailsPanel;
    private ABSGridBagPanel exchangeCartPanel;
    private JPanel scanPanel;

    /**
     * Position of each tab inside tabbedPane, assigned in jbInit in the order the tabs are added;
     * a tab that is never built keeps -1, so mapObjectToSelectedTab never dispatches to it.
     */
    private int indexTabDetails;
    private int indexTabScan;
    private int indexTabExchangeCart;

    private JPanel bottomToolBar;

    /**
     * Lazy-fill flags: while a flag is true, that tab's mapping method returns at once. They are
     * all cleared when a new object is mapped or Add/Modify is pressed, and scanTabPopulated alone
     * is cleared after server updates that change the scan history.
     */
    private boolean detailsTabPopulated;
    private boolean scanTabPopulated;
    private boolean exchangeCartTabPopulated;

    private ChangeListener tabChangeListener;

    /**
     * ID-code configurations loaded once in initializeIDCodes; all three lists share the
     * package-type and business-unit conditions and differ only in the primaryID filter (none,
     * TRUE, FALSE). Each is null if its load failed.
     */
    private ArrayList allConfigurations;
    private ArrayList primaryConfigurations;


    /**
     * When true the panel is view-only: the ID field is locked, openComports does nothing, and
     * every button that changes data stays disabled.
     */
    private boolean calledFromInquiry = false;


    /**
     * Whether secondary ID codes are configured; it decides whether the secondary field appears in
     * the top panel and is required for enabling Add Secondary ID.
     */
    private boolean isSecondaryConfigDefinedPerBU;

    /**
     * Set at the start of each mapObjectToScreen; the details mapping, the inactivation check in
     * refreshBottomToolBar and Mark Inactive all read it, so they depend on an object having been
     * mapped first.
     */
    private Date today;

    /**
     * Kept so actionDestroy can cancel and dispose an ID-code dialog that is still open when the
     * panel is destroyed.
     */
    private AddSecondaryIDCode addSecondaryIDCodeForm;
    private ChangeIDCode changeIDCodeForm;

    /**
     * Loaded once in the constructor and stamped on every container added through this panel.
     */
    private Stay newStay;   //new stay instance, used when adding containers

    /**
     * System setting ALLOWCONTUSEBYOTHERBU, read once in the constructor; it is the default flag
     * for new containers and decides whether the by-other-BU box can be ticked for
     * business-unit-owned containers.
     */
    private boolean canBeUsedByAnotherBu_SS;
    private ArrayList secondaryConfigurations;

    /**
     * WEIGHTUNIT setting; an empty or null value makes the weight label fall back to the bundle's
     * kg text.
     */
    private String weightUnit_SS;

    /**
     * Set by openComports and cleared by closeComports.
     */
    private boolean comportsOpened;


    /**
     * Read in initializeExchangeCart and left false when that read fails; while false no
     * exchange-cart components or tab are built and no exchange-cart lookup is made.
     */
    private boolean hasExchangeCartModule;
    /**
     * An ExchangeCart or an ExchangeCartReplacement for the current container, or null when it is
     * neither or the lookup failed; it decides what the exchange-cart tab shows and which path the
     * disconnect button takes.
     */
    private PersistentObject exchangeCartOrReplacement;
    private JABSFaddingLabel titleExchangeCart;
    private JABSCheckBox cbIsExchangeCart;
    private JLabel lblConsumptionPoint;
    private JABSRedisplayField txtConsumptionPoint;
    private JABSCheckBox cbIsExchangeCartReplacement;
    private JLabel lblExchangeCart;
    private JABSRedisplayField txtExchangeCart;
    private JLabel lblConsumptionPointForReplacement;
    private JABSRedisplayField txtConsumptionPointForReplacement;
    private JLabel lblReplacementType;
    private JABSRedisplayField txtReplacementType;
    private JLabel lblPackingStatus;
    private JABSRedisplayField txtPackingStatus;
    private JABSButton btnDisconnectContainer;

    /**
     * Sets the inquiry flag, loads the Stay for new containers, installs an empty Container as the
     * add-mode object, hooks lazy tab filling and reads the by-other-BU setting.
     */
    public JContainerReg(boolean calledFromInquiry)
    {
        super();

        this.calledFromInquiry = calledFromInquiry;

        // getNewStay reports failures itself and returns null; the early return then leaves no
        // current object and no tab listener, and the by-other-BU setting stays false.
        newStay = getNewStay();
        if (newStay == null) return;    //if cannot create new Stay, exit

        setCurrentObject(new Container());  //used when ADD mode

        // Each tab switch maps the current object into the newly selected tab; thanks to the
        // populated flags, returning to a tab already filled does no work.
        tabChangeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int index = ((JTabbedPane)e.getSource()).getSelectedIndex();
                PersistentObject po = getObject();
                mapObjectToSelectedTab(index, po);
            }
        };
        tabbedPane.addChangeListener(tabChangeListener);

        refreshBottomToolBar(null);    //null because there is no buddy yet.

        canBeUsedByAnotherBu_SS = getSS_ALLOWCONTUSEBYOTHERBU();

    }

    /**
     * Regular, non-inquiry use of the panel.
     */
    public JContainerReg()
    {
        this(false);
    }

    /**
     * Reads the ALLOWCONTUSEBYOTHERBU value from the system settings.
     */
    protected boolean getSS_ALLOWCONTUSEBYOTHERBU()
    {
        try
        {
            return ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWCONTUSEBYOTHERBU");
        }
        catch (Exception e)
        {
            // Any failure is shown in a dialog and read as false, so use by another business unit
            // is disallowed by default.
            ExceptionHandler.handleWithDialog(e, res.getString("msgCantFindSS") + " " + "ALLOWCONTUSEBYOTHERBU");
            return false;
        }
    }


    /**
     * Reads the WEIGHTUNIT setting; on failure it shows a dialog and returns an empty string,
     * which initializeDetails treats like no setting.
     */
    protected String getSS_WEIGHTUNIT()
    {
        try
        {
            return ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCantFindSS") + " " + "WEIGHTUNIT");
            return "";
        }
    }

    /**
     * Asks the app server for a stay ID from the fixed arguments and default locale, then loads
     * that Stay through the garment manager; any failure gives a dialog and null.
     */
    protected Stay getNewStay()
    {
        try
        {
            return (Stay) (ProxyAppServer.getInstance().getGarmentMgr().genericLoad(ProxyAppServer.getInstance().getAppServerMgr().getStayID(2, 10, Locale.getDefault()), Stay.class));
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("msgNewStayNot"));
            return null;
        }
    }


    /**
     * Main entry point for displaying an object: it refreshes today, the exchange-cart lookup, the
     * buttons and the ID fields, then fills only the selected tab.
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        //First set today, in case we are in ADD mode.
        today = new Date(System.currentTimeMillis());

        // Must come first: it clears the populated flags and reloads exchangeCartOrReplacement, so
        // the tab mapping at the end works on data for this object rather than the previous one.
        actionsAfterGettingIDCode(po);
        refreshBottomToolBar(po);   //refresh buttons since objects have changed

        // A null object still gets its flags cleared and its buttons refreshed; the fields
        // themselves are left as they are.
        if (po == null) return;


        Container container = (Container) po;

        // A new container may only receive a primary-type code, while in other modes a container
        // is looked up by either a primary or a secondary code, so every configuration is
        // accepted.
        if (getMode() == 1)
            txtPrimaryID.setUniqueIdConfigurations(primaryConfigurations, true);
        else
            txtPrimaryID.setUniqueIdConfigurations(allConfigurations, true);

        //make sure the wedge is enabled to start reading barcodes even in ADD mode
        txtPrimaryID.setEditable(true);
        txtPrimaryID.setEnabled(true);

        txtPrimaryID.setText(container.getPrimaryID());
        // Clears any text selection left by setText, so the next scan or keystroke doesn't
        // overwrite a highlighted code.
        txtPrimaryID.select(0, 0);

        txtSecondaryID.setText(container.getSecondaryID());

        // In inquiry or modify mode the ID can't be edited, so the code of the container being
        // shown can't be swapped out mid-edit.
        if (calledFromInquiry || getMode() == 2)
        {
            txtPrimaryID.setEditable(false);
            txtPrimaryID.setEnabled(false);
        }

        // Only the visible tab is filled now; the others are filled by the tab listener when first
        // selected.
        mapObjectToSelectedTab(tabbedPane.getSelectedIndex(), po);
        txtPrimaryID.requestFocus();
    }

    /**
     * After the superclass clears the fields, this blanks the editable combo's text directly
     * instead of selecting an item, then empties the ID field.
     */
    public void clearAllFields()
    {
        super.clearAllFields();

        ((JTextField) cmbContainerType.getEditor().getEditorComponent()).setText("");               //set blank text to avoid that the first value is selected!

        txtPrimaryID.setText("");
    }


    /**
     * Applies the superclass enabling, then decides editability from the mode: for example, with
     * an object loaded, mode 2 enables type, weight, ownership and dates, while mode 3 disables
     * them.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        boolean enableModifiableFields = getObject() != null && (getMode() == 2 || getMode() == 1);

        cmbContainerType.setEnabled(enableModifiableFields);
        txtWeight.setEnabled(enableModifiableFields);
        rbOwnedBy.getRBButton(1).setEnabled(enableModifiableFields);
        rbOwnedBy.getRBButton(2).setEnabled(enableModifiableFields);
        dfDateActive.setEnabled(enableModifiableFields);
        dfDateInactive.setEnabled(enableModifiableFields);

        // Re-enabled regardless of the argument, overriding super.setEnabled(false), so the ID
        // field always accepts a code.
        txtPrimaryID.setEnabled(true);

        if (enableModifiableFields)
        {
            Container container = (Container) getObject();

            // Owner controls follow the stored owner: a container with an owning business unit
            // gets the BU controls, otherwise the customer search field.
            enableOwnedByControls(container.getOwnerBusinessUnit() != null);
        }
        else
        {
            cmbBusinessUnit.setEnabled(false);
            cbCanBeUsedByAnotherBU.setEnabled(false);
            srfCustomer.setEnabled(false);
        }

    }


    /**
     * Fills the details tab once per object. In mode 1 it first writes the defaults into the
     * container itself, so the fields below show them and mapScreenToObject later reads them back.
     */
    protected void mapObjectToScreenDetails(PersistentObject po)
    {
        //All DB fields (ascs and bscs) except barcode are on this tab
        if (detailsTabPopulated || po == null) return;

        Container container = (Container) po;

        // New containers get the shared new Stay, the by-other-BU default from the system setting,
        // today as active date and business-unit ownership, with the BU combo required and the
        // customer optional.
        if (getMode() == 1)
        {
            container.setStay(newStay);
            container.setUsedByOtherBU(canBeUsedByAnotherBu_SS);

            container.setDateActive(today);

            rbOwnedBy.setSelectedValue(1);

            //make that the BU is not-null - only when adding.
            cmbBusinessUnit.setNotNull(true);
            srfCustomer.setNotNull(false);


            // Enabled unconditionally when adding, whereas enableOwnedByControls enables it only
            // when the system setting allows.
            cbCanBeUsedByAnotherBU.setEnabled(true);
        }


        cmbContainerType.setSelectedItem(container.getContainerType());
        txtWeight.setValue(container.getTareWeight());

        // Weeks at the customer are the stored days from earlier stays, plus the days since the
        // last outscan while the container is at a distribution point.
        long noOfDays = container.getNumberOfDaysAtCustPrev();
        if (container.getDistributionPoint() != null && container.getLastOutScanDate() != null)
            noOfDays += ABSUtil.getNoDaysInBetween(container.getLastOutScanDate(), today);

        // Rounded up to whole weeks: 10 days gives ceil(1.43) = 2, 14 days gives 2, 15 days gives
        // 3 and 0 days gives 0.
        long noOfWeeks = (long) Math.ceil(noOfDays / 7.0);
        txtAtCustomer.setValue(noOfWeeks);

        txtShipments.setValue(container.getNumberOfShipments());
        txtDesinfections.setValue(container.getNumberOfDesinfections());
        
        // The scan timestamps are converted to java.sql.Date through their millisecond value
        // before being shown.
        if (container.getLastInScanDate() != null)
            dfInscanDate.setDate(new Date(container.getLastInScanDate().getTime()));
        else //it may have been previously set ...
            dfInscanDate.setDate(null);
        
        if (container.getLastOutScanDate() != null)
            dfOutscanDate.setDate(new Date(container.getLastOutScanDate().getTime()));
        else
            dfOutscanDate.setDate(null);

        dfDesinfectionDate.setDate(container.getLastDisinfectionDate());


        // In existing-container modes the radio choice and the required owner field follow the
        // stored owner: business unit if present, otherwise customer.
        if (getMode() != 1)
        {
            if (container.getOwnerBusinessUnit() != null)
            {
                rbOwnedBy.setSelectedValue(1);
                cmbBusinessUnit.setNotNull(true);
                srfCustomer.setNotNull(false);
            }
            else
            {
                rbOwnedBy.setSelectedValue(2);
                cmbBusinessUnit.setNotNull(false);
                srfCustomer.setNotNull(true);
            }
        }

        // A new container defaults to the session's current business unit; existing ones show
        // their stored owning unit.
        if (getMode() == 1)
            cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
        else
            cmbBusinessUnit.setSelectedItem(container.getOwnerBusinessUnit());

        cbCanBeUsedByAnotherBU.setSelected(container.isUsedByOtherBU());

        srfCustomer.setPersistentObject(container.getOwnerCustomer());


        dfDateActive.setDate(container.getDateActive());
        dfDateInactive.setDate(container.getDateInactive());



        // Shows the stay's description in the current language when it is non-blank, otherwise its
        // factory description.
        if(container.getStay() != null)
        {
            String stayDesc = container.getStay().getFactoryDescription();
            if( container.getStay().getDescription(ABSSettings.getCurrentLanguage()) != null
                   && container.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription()!= null
                   && container.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().length() > 0  )
               stayDesc = container.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            txtStay.setText(stayDesc);
        }
        else
        {
            txtStay.setText("");
        }

        // Days in the current stay are counted from the stay change date up to today.
        txtStayDays.setValue(ABSUtil.getNoDaysInBetween(container.getStayChangeDate(), today));
        dfStayChangeDate.setDate(container.getStayChangeDate());

        if (container.getBusinessUnit() != null)
            txtBusinessUnit.setText(container.getBusinessUnit().getCode(), container.getBusinessUnit().getDescription());
        else
            txtBusinessUnit.setText("");

        // Customer, department and distribution point are reached through the distribution point's
        // department chain; with no distribution point all three are blank.
        if (container.getDistributionPoint() == null)
        {
            txtCustomer.setText("");
            txtDepartment.setText("");
            txtDistributionPoint.setText("");
        }
        else
        {
            txtCustomer.setText((String.valueOf(container.getDistributionPoint().getDepartment().getCustomer().getNumber())), container.getDistributionPoint().getDepartment().getCustomer().getName());
            txtDepartment.setText((String.valueOf(container.getDistributionPoint().getDepartment().getNumber())), container.getDistributionPoint().getDepartment().getDescription());
            txtDistributionPoint.setText((String.valueOf(container.getDistributionPoint().getDistributionPointNumber())), container.getDistributionPoint().getDescription());
        }
        
     

        //P-s

        if(container.getPrevStay() != null)
        {
            // Same language-then-factory choice as for the current stay, applied to the previous
            // stay.
            String stayDesc = container.getPrevStay().getFactoryDescription();
            if( container.getPrevStay().getDescription(ABSSettings.getCurrentLanguage()) != null
                   && container.getPrevStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription()!= null
                   && container.getPrevStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription().trim().length() > 0  )
               stayDesc = container.getPrevStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription();

            txtStayP.setText(stayDesc);
        }
        else
        {
            txtStayP.setText("");
        }

        // Previous business unit is shown as code plus description, or blank when none is stored.
        if (container.getLastBusinessUnit() != null)
            txtBusinessUnitP.setText(container.getLastBusinessUnit().getCode(), container.getLastBusinessUnit().getDescription());
        else
            txtBusinessUnitP.setText("");




        if (container.getLastDistributionPoint() == null)
        {
            txtCustomerP.setText("");
            txtDepartmentP.setText("");
            txtDistributionPointP.setText("");
        }
        else
        {

            // The previous location is read through the link getters and their own number fields,
            // not the getters used for the current location.
            txtCustomerP.setText((String.valueOf(container.getLastDistributionPoint().getDepartmentLink().getCustomerLink().getCustomerNumber())), container.getLastDistributionPoint().getDepartmentLink().getCustomerLink().getName());
            txtDepartmentP.setText((String.valueOf(container.getLastDistributionPoint().getDepartmentLink().getDepartmentNumber())), container.getLastDistributionPoint().getDepartmentLink().getDescription());
            txtDistributionPointP.setText((String.valueOf(container.getLastDistributionPoint().getDistributionPointNumber())), container.getLastDistributionPoint().getDescription());
        }



        // Set only after every field is filled, so if an exception stops the mapping part-way, the
        // tab is filled again the next time it is selected.
        detailsTabPopulated = true;
    }

    /**
     * Fills the exchange-cart tab once per object from exchangeCartOrReplacement, which
     * actionsAfterGettingIDCode loads beforehand, and decides whether Disconnect is enabled.
     */
    protected void mapObjectToScreenExchangeCart(PersistentObject po)
    {
        if (exchangeCartTabPopulated || po == null) return;

        if (exchangeCartOrReplacement != null)
        {
            // Disconnect is possible only with full access, outside mode 3 and outside inquiry;
            // the checks below can only narrow this further.
            boolean canEnableButton = getAccessLevel() == 0 && getMode() != 3 && !calledFromInquiry;
            if (exchangeCartOrReplacement instanceof ExchangeCart)
            {
                ExchangeCart exchangeCart = (ExchangeCart) exchangeCartOrReplacement;
                cbIsExchangeCart.setSelected(true);
                if (exchangeCart.getDistributionPoint() != null)
                    txtConsumptionPoint.setText(exchangeCart.getDistributionPoint().getDistributionPointNumber() + " | " + exchangeCart.getDistributionPoint().getDescription());
                else
                    txtConsumptionPoint.clearField();
                // True when the cart's consumption point, its department and its customer (checked
                // against today's date) are all active; in that case this button stays disabled,
                // so a cart at an inactive point, or at none, can be disconnected here.
                boolean shouldDisconnectThroughCPL  = exchangeCart.getDistributionPoint() != null
                                                     && exchangeCart.getDistributionPoint().isActive()
                                                     && exchangeCart.getDistributionPoint().getDepartment().isActive()
                                                     && exchangeCart.getDistributionPoint().getDepartment().getCustomer().isActiveAlsoConsideringDates(new java.sql.Date(System.currentTimeMillis()));
                btnDisconnectContainer.setEnabled(canEnableButton && !shouldDisconnectThroughCPL);
            }
            else
            {
                cbIsExchangeCart.setSelected(false);
                txtConsumptionPoint.clearField();
            }

            if (exchangeCartOrReplacement instanceof ExchangeCartReplacement)
            {
                ExchangeCartReplacement exchangeCartReplacement = (ExchangeCartReplacement) exchangeCartOrReplacement;
                cbIsExchangeCartReplacement.setSelected(true);
                txtExchangeCart.setText(exchangeCartReplacement.getExchangeCart().getPrimaryID());
                if (exchangeCartReplacement.getExchangeCart().getDistributionPoint() != null)
                    txtConsumptionPointForReplacement.setText(exchangeCartReplacement.getExchangeCart().getDistributionPoint().getDistributionPointNumber() + " | " + exchangeCartReplacement.getExchangeCart().getDistributionPoint().getDescription());
                else
                    txtConsumptionPointForReplacement.clearField();
                // Replacement type 1 is shown as substitute and any other value as swap.
                txtReplacementType.setText(exchangeCartReplacement.getReplacementType() == 1 ? res.getString("lblSubstitute") : res.getString("lblSwap")); //NOI18N
                Container container = (Container) po;
                // A substitute can be disconnected only once the container has no distribution
                // point; a swap has no such condition.
                if (exchangeCartReplacement.getReplacementType() == 1)
                    btnDisconnectContainer.setEnabled(canEnableButton && container.getDistributionPoint() == null);
                else
                    btnDisconnectContainer.setEnabled(canEnableButton);
            }
            else
            {
                cbIsExchangeCartReplacement.setSelected(false);
                txtExchangeCart.clearField();
                txtConsumptionPointForReplacement.clearField();
                txtReplacementType.clearField();
            }
            // Packing status 1 shows on-hold in red; any other value shows released in green.
            int packingStatus = ((Container) po).getPackingStatus();
            txtPackingStatus.setText(packingStatus == 1 ? res.getString("lblPackingStatusOnHold") : res.getString("lblPackingStatusReleased")); //NOI18N
            txtPackingStatus.setBackground(packingStatus == 1 ? ABSStyleProperties.NEW_RED_COLOR : ABSStyleProperties.NEW_GREEN_COLOR);
        }
        else
        {
            // No exchange-cart relation: every field is cleared and Disconnect is disabled.
            cbIsExchangeCart.setSelected(false);
            txtConsumptionPoint.clearField();
            cbIsExchangeCartReplacement.setSelected(false);
            txtExchangeCart.clearField();
            txtConsumptionPointForReplacement.clearField();
            txtReplacementType.clearField();
            txtPackingStatus.clearField();
            btnDisconnectContainer.setEnabled(false);
        }
        exchangeCartTabPopulated = true;
    }

    /**
     * Loads the scan history table once per object; the table was built with this panel and
     * receives the inquiry flag.
     */
    protected void mapObjectToScreenScan(PersistentObject po)
    {
        //here we populate the scan_history table
        if (scanTabPopulated || po == null) return;

        scanTable.populate(calledFromInquiry);

        scanTabPopulated = true;
    }



    /**
     * For Setting/refreshing when a new buddy object comes -
     */
    public void actionsAfterGettingIDCode(PersistentObject po)
    {
        // The flags are cleared before the null check, so even clearing the screen makes every tab
        // repopulate for the next object.
        detailsTabPopulated = false;
        scanTabPopulated = false;
        exchangeCartTabPopulated = false;

        if (po == null) return;

        if (hasExchangeCartModule)
        {
            try
            {
                // Looks up the container's exchange-cart relation by its ID; a server error is
                // reported and treated as no relation.
                exchangeCartOrReplacement = ProxyAppServer.getInstance().getDeliveryMgr().getExchangeCartOrReplacement(po.getID());
            }
            catch (ServerArchipelException e)
            {
                ExceptionHandler.handle(e);
                exchangeCartOrReplacement = null;
            }
        }
    }


    /**
     * Enables each button from access level 0, inquiry flag, mode and object state; it is called
     * with null before any object exists and again after modes, objects or ID codes change.
     */
    public void refreshBottomToolBar(PersistentObject po)
    {
        Container container = (Container) po;

        // Example: active since yesterday and inactive on the maximum date means it can be
        // inactivated; an inactive date of today, or one later than the maximum date, means it
        // can't.
        boolean canBeInactivated = container != null && (ABSUtil.compareSQLDates(container.getDateActive(), today) <= 0 && ABSUtil.compareSQLDates(today, container.getDateInactive()) < 0 && ABSUtil.compareSQLDates(container.getDateInactive(), ABSUtil.getABSMaxDate()) <= 0);    //DATE_ACTIVE <= today < DATE_INACTIVE <= MAX_DATE

        boolean isFullAccess = (getAccessLevel() == 0);
        boolean isModifyMode = (getMode() == 2);

        // Add is offered only in mode 3.
        btnAdd.setEnabled(isFullAccess && !calledFromInquiry && (getMode() == 3));
        // Change ID and Modify need a stored container (ID 1 or more) and are hidden while
        // modifying.
        btnChangeIDCode.setEnabled(isFullAccess && !calledFromInquiry && !isModifyMode && po != null && po.getID() >= 1);
        btnModify.setEnabled(isFullAccess && !calledFromInquiry && !isModifyMode && po != null && po.getID() >= 1);
        btnMarkInactive.setEnabled(isFullAccess && !calledFromInquiry &&!isModifyMode && po != null && po.getID() >= 1 && canBeInactivated);
        // Offered only when the container has no secondary ID yet (null or blank) and secondary
        // codes are configured; the null check on po comes before the container is dereferenced.
        btnAddSecondaryID.setEnabled(isFullAccess && !calledFromInquiry && !isModifyMode && po != null && po.getID() >= 1 && (container.getSecondaryID() == null || container.getSecondaryID().trim().equals("")) && isSecondaryConfigDefinedPerBU);
    }

    /**
     * Copies the editable fields into the container; in mode 1 it also assigns the session's
     * business unit and the shared new Stay.
     */
    protected void mapScreenToObject(PersistentObject po)
    {
        if (po == null) return;

        Container container = (Container) po;

        if (getMode() == 1) //if adding, set BU and the new stay
        {
            container.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());

            container.setStay(newStay);

        }

        container.setPrimaryID(txtPrimaryID.getText());
        container.setContainerType((ContainerType) cmbContainerType.getSelectedItem());
        container.setTareWeight(txtWeight.getValue());

        container.setDateActive(dfDateActive.getSQLDate());
        container.setDateInactive(dfDateInactive.getSQLDate());

        container.setOwnerBusinessUnit((BusinessUnit) cmbBusinessUnit.getSelectedItem());
        container.setUsedByOtherBU(cbCanBeUsedByAnotherBU.isSelected());
        container.setOwnerCustomer(srfCustomer.getSelectedCustomer());
    }


    /**
     * Loads a container by ID through the delivery manager.
     */
    public PersistentObject load(long id) throws Exception
    {
        Container container;

        container = ProxyAppServer.getInstance().getDeliveryMgr().getContainer(id);

        return container;
    }

    /**
     * Saves the current object, then re-reads its stored timestamp so the object in memory matches
     * the updated CONTAINER row for the next save.
     */
    public void store() throws Exception
    {
        Container container = (Container) getCurrentObject();

        ProxyAppServer.getInstance().getDeliveryMgr().updateContainer(container);

        POUpdateInfo poUpdateInfo = ProxyAppServer.getInstance().getConfigurationMgr().getPOUpdateInfo("CONTAINER", container.getID());
        getObject().setTimestamp(poUpdateInfo.getTimestamp());
    }

    /**
     * Switches mode, refreshes the buttons, and sets the ID field's editability and accepted
     * configurations per mode; the changed flag is cleared afterwards because switching mode is
     * not a user edit.
     */
    public void setMode(int dialogMode)
    {
        super.setMode(dialogMode);

        refreshBottomToolBar(getObject());

        switch (dialogMode)
        {
            // Add: only primary configurations, and typing is allowed unless in inquiry.
            case 1:
                txtPrimaryID.setEditable(!calledFromInquiry);
                txtPrimaryID.setEnabled(!calledFromInquiry);
                txtPrimaryID.setUniqueIdConfigurations(primaryConfigurations, true);
                break;

            // Modify: the setEnabled override unlocks the modifiable fields.
            case 2:
                setEnabled(true);
                break;

            // Mode 3: any configuration is accepted for lookup and the detail fields are locked.
            case 3:
                txtPrimaryID.setEditable(!calledFromInquiry);
                txtPrimaryID.setEnabled(!calledFromInquiry);
                txtPrimaryID.setUniqueIdConfigurations(allConfigurations, true);

                setEnabled(false);
                break;

            default:
                break;
        }

        setSomethingChanged(false);
    }

    /**
     * Inserts the current object as a new container through the delivery manager.
     */
    public void create() throws Exception
    {
        ProxyAppServer.getInstance().getDeliveryMgr().addContainer((Container) getCurrentObject());
    }

    public void remove()
    {
    }




    /**
     * Creates the primary and secondary ID widgets and loads the three configuration lists used by
     * setMode, mapObjectToScreen and the ID-code dialogs.
     */
    protected void initializeIDCodes()
    {
        lblPrimaryID = new JIDCodeLabel();
        lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));

        txtPrimaryID = new JIDCodeFieldNew();
        //SHOULD BE ONLY CONTAINERS CONFIGS:
        txtPrimaryID.setShouldValidateOnlyContainers();

        // Loaded once here; a failed load leaves the list null after an error dialog.
        allConfigurations = getUniqueIdConfigurations();
        secondaryConfigurations = getUniqueIdSecConfigurations();
        primaryConfigurations = getUniqueIdPrimaryConfigurations();
        txtPrimaryID.setUniqueIdConfigurations(allConfigurations, true);

        lblPrimaryID.setLabelFor(txtPrimaryID);

        txtPrimaryID.setEditable(true); //show focus border

        // Leaving the field runs its action as if Enter had been pressed, so a code typed by hand
        // is processed when focus moves away.
        txtPrimaryID.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                JContainerReg.this.txtPrimaryID.actionPerformed(null);
            }
        });

        lblSecondaryID = new JLabel();
        lblSecondaryID.setText(res.getString("lblSecondaryID_Text"));

        txtSecondaryID = new JABSRedisplayField();
        txtSecondaryID.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblSecondaryID.setLabelFor(txtSecondaryID);
    }

    /**
     * Creates the details-tab components; the weight unit is read first because the unit label
     * depends on it.
     */
    protected void initializeDetails()
    {
        weightUnit_SS = getSS_WEIGHTUNIT();
        
        lblContainerDetails = new JABSFaddingLabel();
        lblContainerDetails.setText(res.getString("lblContainerDetails_Text"));

        lblContainerType = new JLabel();
        lblContainerType.setText(res.getString("cmbContainerType"));

        // Only active container types are listed, and a type is required.
        cmbContainerType = ContainerTypeComboBox.createComboBox();
        cmbContainerType.refreshForActive();
        cmbContainerType.setNotNull(true);
        lblContainerType.setLabelFor(cmbContainerType);
        
        cmbContainerType.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ContainerType containerType = (ContainerType) cmbContainerType.getSelectedItem();
                
                //in ADD mode, take the default weight from the selected container type
                if(containerType != null && getMode() == 1){
                    txtWeight.setValue( containerType.getDefaultTareWeight());
                }
            }
        });

        lblWeight = new JLabel();
        txtWeight = new JABSRealTextField();
        lblWeight.setText(res.getString("lblWeight"));
        lblWeight.setLabelFor(txtWeight);

        lblKg = new JLabel();
        // Uses the WEIGHTUNIT setting when it is non-empty, otherwise the bundle's kg label.
        lblKg.setText(weightUnit_SS != null && ! "".equals(weightUnit_SS) ? weightUnit_SS : res.getString("lblKg")); 

        lblAtCustomer = new JLabel();
        lblAtCustomer.setText(res.getString("lblAtCustomer"));

        txtAtCustomer = new JABSRealRedisplayField();
        // Counts and weeks are shown as whole numbers without fraction digits.
        txtAtCustomer.setFractionDigits(0);

        lblWeeks = new JLabel();
        lblWeeks.setText(res.getString("lblWeeks"));

        lblShipments = new JLabel();
        lblShipments.setText(res.getString("lblShipments"));

        txtShipments = new JABSRealRedisplayField();
        txtShipments.setFractionDigits(0);

        lblDesinfections = new JLabel();
        lblDesinfections.setText(res.getString("lblDesinfections"));

        txtDesinfections = new JABSRealRedisplayField();
        txtDesinfections.setFractionDigits(0);

        lblLast = new JLabel();
        lblLast.setText(res.getString("lblLast"));

        lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate"));

        lblInscanDate = new JLabel();
        lblInscanDate.setText(res.getString("lblInScan"));

        dfInscanDate = new JABSRedisplayDate(3);

        lblOutscanDate = new JLabel();
        lblOutscanDate.setText(res.getString("lblOutscan"));

        dfOutscanDate = new JABSRedisplayDate(3);

        lblDesinfectionDate = new JLabel();
        lblDesinfectionDate.setText(res.getString("lblDesinfection"));

        dfDesinfectionDate = new JABSRedisplayDate(3);

        lblDateActive = new JLabel();
        lblDateActive.setText(res.getString("dfDateActive"));

        dfDateActive = new JABSDateField();
        dfDateActive.setNotNull(true);
        lblDateActive.setLabelFor(dfDateActive);

        lblDateInactive = new JLabel();
        lblDateInactive.setText(res.getString("dfDateInactive"));

        dfDateInactive = new JABSDateField();
        dfDateInactive.setEndDateField();
        lblDateInactive.setLabelFor(dfDateInactive);

        lblOwnerDetails = new JABSFaddingLabel();
        lblOwnerDetails.setText(res.getString("titleOwnerDetails"));

        // The panel listens to the radio group so propertyChange can switch between business-unit
        // and customer ownership.
        rbOwnedBy = new OwnedByRBBtnGroup().createABSRBBtnGroup();
        rbOwnedBy.addPropertyChangeListener(this);

        cbCanBeUsedByAnotherBU = new JABSCheckBox();
        cbCanBeUsedByAnotherBU.setText(res.getString("cbCanBeUsedByAnotherBU"));

        cmbBusinessUnit = new BusinessUnitComboBox();
        // Offers only the business units of the logged-in user and preselects the current one.
        cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
        cmbBusinessUnit.getAccessibleContext().setAccessibleName(res.getString("lblBusinessUnit"));

        srfCustomer = new JABSCustomerSearchField();
        // Every customer search from this field carries an extra selection condition on the
        // ownedcontainer attribute.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("ownedcontainer", 1, Integer.valueOf(1), 9);
        srfCustomer.setAdditionalSelectionCriteria(sc);
        srfCustomer.getAccessibleContext().setAccessibleName(res.getString("lblCustomer_Text"));


        lblCurrentStay = new JABSFaddingLabel();
        lblCurrentStay.setText(res.getString("titleCurrentStay"));

        lblStay = new JLabel();
        lblStay.setText(res.getString("lblStay_Text"));

        txtStay = new JABSRedisplayField();
        txtStay.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        txtStayDays = new JABSRealRedisplayField(6, 0);

        lblStayChangeDate = new JLabel();
        lblStayChangeDate.setText(res.getString("lblStatusChangeDate_Text"));

        dfStayChangeDate = new JABSRedisplayDate(4);
        dfStayChangeDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);

        lblStayChangeDate.setLabelFor(dfStayChangeDate);

        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));

        txtBusinessUnit = new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblBusinessUnit.setLabelFor(txtBusinessUnit);

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));

        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblCustomer.setLabelFor(txtCustomer);

        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));

        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblDepartment.setLabelFor(txtDepartment);

        lblDistributionPoint = new JLabel();
        lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text"));

        txtDistributionPoint = new JABSRedisplayField();

        lblDistributionPoint.setLabelFor(txtDistributionPoint);

        //Previous Stay
        lblPreviousStay = new JABSFaddingLabel();
        lblPreviousStay.setText(res.getString("titlePrevStay"));

        lblStayP = new JLabel();
        lblStayP.setText(res.getString("lblPrevStay"));

        txtStayP = new JABSRedisplayField();
        txtStayP.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);


        txtBusinessUnitP = new JABSRedisplayField();


        txtCustomerP = new JABSRedisplayField();
        txtCustomerP.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        txtDepartmentP = new JABSRedisplayField();
        txtDepartmentP.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        txtDistributionPointP = new JABSRedisplayField();
    }




    protected void initializeScanHistory()
    {
        scanTable = new ContainerScanTable(this);
    }

    /**
     * Bundle first, since every initializer uses it; initializeExchangeCart sets
     * hasExchangeCartModule, which the layout and tab code in jbInit read later.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("Container_Res");

        initializeIDCodes();

        initializeDetails();

        initializeExchangeCart();

        initializeScanHistory();

        initializeBottomToolBar();
    }



    /**
     * Bottom Tool bar - add, modify, inactivate, change ID code, add secondary ID
     */
    protected void initializeBottomToolBar()
    {
        btnAdd = new JABSButton();
        btnAdd.setText(res.getString("btnInsert") + " " + res.getString("btnAdd_Text"));
        btnAdd.setMargin(new Insets(0, 0, 0, 0));

        // Insert triggers Add on key release; the other buttons below use F2, F4, F8 and F9 the
        // same way.
        JABSTablePanel.linkActionToButton(new ActionAdd(), btnAdd, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true));


        btnModify = new JABSButton();
        btnModify.setText("F2 " + res.getString("btnModify_Text"));
        btnModify.setMargin(new Insets(0, 0, 0, 0));
        actionModify = new ModifyAction();
        JABSTablePanel.linkActionToButton(actionModify, btnModify, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));

        btnMarkInactive = new JABSButton();
        btnMarkInactive.setText("F4 " + res.getString("btnMarkInactive_Text"));
        btnMarkInactive.setMargin(new Insets(0, 0, 0, 0));

        JABSTablePanel.linkActionToButton(new MarkInactiveAction(), btnMarkInactive, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));

        //CHANGE ID CODE
        btnChangeIDCode = new JABSButton();
        btnChangeIDCode.setBounds(0, 0, 0, 0);
        btnChangeIDCode.setText("F8 " + res.getString("btnChangeIDCode_Text"));
        actionChangeIDCode = new ChangeIDCodeAction();

        JABSTablePanel.linkActionToButton(actionChangeIDCode, btnChangeIDCode, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));

        //ADD SECONDARY ID
        btnAddSecondaryID = new JABSButton();
        btnAddSecondaryID.setText("F9 " + res.getString("btnAddSecondaryID_Text"));
        actionAddSecondaryID = new AddSecondaryIDAction();

        JABSTablePanel.linkActionToButton(actionAddSecondaryID, btnAddSecondaryID, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));

    }



    /**
     * Fills the chosen tab and then restores the changed flag, so field updates during filling
     * don't count as edits: a true flag survives in modes 1 and 2, while in mode 3 it ends false.
     */
    protected void mapObjectToSelectedTab(int index, PersistentObject po)
    {
        boolean saveSomethingChanged = isSomethingChanged();

        saveSomethingChanged = saveSomethingChanged && (getMode() == 2 || getMode() == 1);

        if (index == indexTabDetails)
            mapObjectToScreenDetails(po);
        else if (index == indexTabScan)
            mapObjectToScreenScan(po);
        else if (index == indexTabExchangeCart)
            mapObjectToScreenExchangeCart(po);

        // Runs after the dispatch even when no tab matched, so the flag is normalised in every
        // case.
        setSomethingChanged(saveSomethingChanged);
    }



    /**
     * Creates all components, lays out each section and assembles top panel, tabs and button bar
     * into one BorderLayout.
     */
    protected void jbInit()
    {
        initialize();

        jbInitIDCodes(); //top

        jbInitDetails();

        jbInitExchangeCart();

        jbInitScanHistory();

        jbInitBottomToolBar();


        // Each tab's grid sits at the NORTH of a wrapper, so the fields stay at the top instead of
        // spreading over the tab.
        JPanel dummyPanel1 = new JPanel(new BorderLayout());
        dummyPanel1.add(detailsPanel, BorderLayout.NORTH);

        // Each index starts at -1 so a tab that isn't built never matches a selected index.
        indexTabDetails = -1;
        indexTabScan = -1;
        indexTabExchangeCart = -1;

        int currentTabIndex = 0;


        tabbedPane = new JTabbedPane();
        tabbedPane.add(dummyPanel1, res.getString("tabDetails"));
        indexTabDetails = currentTabIndex++;
        
        //Exchange Cart tab
        if(hasExchangeCartModule){
            // With the module, the tabs are details 0, exchange cart 1 and scan history 2; without
            // it, details 0 and scan history 1.
            JPanel dummyPanel2 = new JPanel(new BorderLayout());
            dummyPanel2.add(exchangeCartPanel, BorderLayout.NORTH);
            tabbedPane.add(dummyPanel2, res.getString("tabExchangeCart"));
            indexTabExchangeCart = currentTabIndex++;
        }
        
        
        tabbedPane.add(scanPanel, res.getString("tabScan_History"));
        indexTabScan = currentTabIndex++;


        JPanel wholePanel = new JPanel(new BorderLayout());
        wholePanel.add(topPanel, BorderLayout.NORTH);
        wholePanel.add(tabbedPane, BorderLayout.CENTER);
        wholePanel.add(bottomToolBar, BorderLayout.SOUTH);



        setLayout(new BorderLayout());
        add(wholePanel);
    }






    /**
     * Decides whether secondary IDs are configured and builds the top panel to match.
     */
    protected void jbInitIDCodes()
    {
        try
        {
            // A failed check is reported and treated as not configured, which hides the secondary
            // field and disables Add Secondary ID.
            isSecondaryConfigDefinedPerBU = ProxyAppServer.getInstance().getScanMgr().isSecondaryIdCodeConfigured(3, null);
        }
        catch (Exception ex)
        {
            isSecondaryConfigDefinedPerBU = false;
            ExceptionHandler.handle(ex);
        }

        topPanel = new ABSGridBagPanel();

        topPanel.addComponent(lblPrimaryID, 1, 1, 1, 2);

        // With secondary IDs the primary field shares the row with the secondary field and fills
        // horizontally; otherwise the secondary widgets are never added.
        if (isSecondaryConfigDefinedPerBU)
        {
            topPanel.addComponent(txtPrimaryID, 1, 2, 1, 2, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

            topPanel.addComponent(lblSecondaryID, 1, 3, 1, 1);
            topPanel.addComponent(txtSecondaryID, 2, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 0.0);
        }
        else
        {
            topPanel.addComponent(txtPrimaryID, 1, 2, 1, 2, GridBagConstraints.SOUTHWEST, GridBagConstraints.VERTICAL, 0.5, 1.0);
        }
    }

    /**
     * Lays out the details grid: container data, counts and last-scan dates, active dates, the
     * owner block, the current stay and the previous-stay column.
     */
    protected void jbInitDetails()
    {
        detailsPanel = new ABSGridBagPanel();

        detailsPanel.addFilledComponent(lblContainerDetails, 1, 1, 6, 1, 2);

        detailsPanel.addComponent(lblContainerType, 2, 1);
        detailsPanel.addFilledComponent(cmbContainerType, 2, 2, 5, 1, 2);

        detailsPanel.addComponent(lblWeight, 3, 1);
        detailsPanel.addFilledComponent(txtWeight, 3, 2, 1, 1, 2);
        detailsPanel.addComponent(lblKg, 3, 3);
        detailsPanel.addComponent(lblLast, 3, 4, 2, 1);
        detailsPanel.addComponent(lblDate, 3, 6);

        detailsPanel.addComponent(lblAtCustomer, 4, 1);
        detailsPanel.addFilledComponent(txtAtCustomer, 4, 2, 1, 1, 2);
        detailsPanel.addComponent(lblWeeks, 4, 3);
        detailsPanel.addComponent(lblInscanDate, 4, 4, 2, 1);
        detailsPanel.addComponent(dfInscanDate, 4, 6);

        detailsPanel.addComponent(lblShipments, 5, 1);
        detailsPanel.addFilledComponent(txtShipments, 5, 2, 1, 1, 2);
        detailsPanel.addComponent(lblOutscanDate, 5, 4, 2, 1);
        detailsPanel.addComponent(dfOutscanDate, 5, 6);

        detailsPanel.addComponent(lblDesinfections, 6, 1);
        detailsPanel.addFilledComponent(txtDesinfections, 6, 2, 1, 1, 2);
        detailsPanel.addComponent(lblDesinfectionDate, 6, 4, 2, 1);
        detailsPanel.addComponent(dfDesinfectionDate, 6, 6);

        detailsPanel.addComponent(lblDateActive, 7, 1);
        detailsPanel.addComponent(dfDateActive, 7, 2, 2, 1);
        detailsPanel.addComponent(lblDateInactive, 7, 4, 2, 1);
        detailsPanel.addComponent(dfDateInactive, 7, 6);

        detailsPanel.addFilledComponent(lblOwnerDetails, 1, 7, 2, 1, 2);

        //line 2
        detailsPanel.addComponent(rbOwnedBy.getRBButton(1), 2, 7, 2, 1);

        detailsPanel.addFilledComponent(cmbBusinessUnit, 3, 8, 2);

        detailsPanel.addComponent(cbCanBeUsedByAnotherBU, 4, 8, 2, 1);


        detailsPanel.addComponent(rbOwnedBy.getRBButton(2), 5, 7, 2, 1);

        detailsPanel.addFilledComponent(srfCustomer, 6, 8, 2);

        //current stay
        detailsPanel.addFilledComponent(lblCurrentStay, 8, 1, 6, 1, 2);

        detailsPanel.addComponent(lblStay, 9, 1);
        detailsPanel.addFilledComponent(txtStay, 9, 2, 2, 1, 2);
        detailsPanel.addComponent(txtStayDays, 9, 4);

        detailsPanel.addComponent(lblStayChangeDate, 9, 5);
        detailsPanel.addComponent(dfStayChangeDate, 9, 6);



        detailsPanel.addComponent(lblBusinessUnit, 10, 1);
        detailsPanel.addFilledComponent(txtBusinessUnit, 10, 2, 5, 1, 2);

        detailsPanel.addComponent(lblCustomer, 11, 1);
        detailsPanel.addFilledComponent(txtCustomer, 11, 2, 5, 1, 2);

        detailsPanel.addComponent(lblDepartment, 12, 1);
        detailsPanel.addFilledComponent(txtDepartment, 12, 2, 5, 1, 2);

        detailsPanel.addComponent(lblDistributionPoint, 13, 1);
        detailsPanel.addFilledComponent(txtDistributionPoint, 13, 2, 5, 1, 2);

        //column of P-s
        detailsPanel.addFilledComponent(lblPreviousStay, 8, 7, 2, 1, 2);
        detailsPanel.addComponent(lblStayP, 9, 7);
        detailsPanel.addComponent(txtStayP, 9, 8);

        detailsPanel.addFilledComponent(txtBusinessUnitP, 10, 7, 2, 1, 2);
        detailsPanel.addFilledComponent(txtCustomerP, 11, 7, 2, 1, 2);
        detailsPanel.addFilledComponent(txtDepartmentP, 12, 7, 2, 1, 2);
        detailsPanel.addFilledComponent(txtDistributionPointP, 13, 7, 2, 1, 2);

    }

    /**
     * Checks the EXCHANGECARTS module for the current plant and creates the exchange-cart
     * components only when it is present.
     */
    protected void initializeExchangeCart()
    {
        try
        {
            hasExchangeCartModule = ProxyAppServer.getInstance().hasModuleForCurrentPlant("EXCHANGECARTS");
        }
        catch (Exception e)
        {
            // A failed check is only logged; the flag stays false and no exchange-cart tab is
            // built.
            ExceptionHandler.handleWithLogOnly(e, "Error reading module EXCHANGECARTS"); //NOI18N
        }
        if (!hasExchangeCartModule) return;

        titleExchangeCart = new JABSFaddingLabel();
        titleExchangeCart.setText(res.getString("titleExchangeCart"));

        // Overridden to stay disabled whatever is passed, so enabling the whole form never makes
        // these read-only indicators clickable.
        cbIsExchangeCart = new JABSCheckBox() {
                    @Override
                    public void setEnabled(boolean aFlag)
                    {
                        super.setEnabled(false);
                    }
                };
        cbIsExchangeCart.setText(res.getString("cbIsExchangeCart"));

        lblConsumptionPoint = new JLabel(res.getString("lblConsumptionPoint"));

        txtConsumptionPoint = new JABSRedisplayField();
        txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbIsExchangeCartReplacement = new JABSCheckBox() {
                                    @Override
                                    public void setEnabled(boolean aFlag)
                                    {
                                        super.setEnabled(false);
                                    }
                                };
        cbIsExchangeCartReplacement.setText(res.getString("cbIsExchangeCartReplacement"));

        lblExchangeCart = new JLabel(res.getString("lblExchangeCart"));

        txtExchangeCart = new JABSRedisplayField();
        txtExchangeCart.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblConsumptionPointForReplacement = new JLabel(res.getString("lblConsumptionPoint"));

        txtConsumptionPointForReplacement = new JABSRedisplayField();
        txtConsumptionPointForReplacement.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblReplacementType = new JLabel(res.getString("lblReplacementType"));

        txtReplacementType = new JABSRedisplayField();
        txtReplacementType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblPackingStatus = new JLabel(res.getString("lblPackingStatus"));

        txtPackingStatus = new JABSRedisplayField();
        txtPackingStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);


        btnDisconnectContainer = new JABSButton();
        btnDisconnectContainer.setText(res.getString("btnDisconnectContainer"));
        // Disconnect goes through actionDisconnectContainer, which re-checks the loaded relation
        // before doing anything.
        btnDisconnectContainer.addActionListener((ev)-> actionDisconnectContainer());
        btnDisconnectContainer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    }

    /**
     * Builds the exchange-cart grid only when the module exists, since the components are created
     * only in that case.
     */
    protected void jbInitExchangeCart()
    {
        if (!hasExchangeCartModule) return;

        exchangeCartPanel = new ABSGridBagPanel();

        exchangeCartPanel.addFilledComponent(titleExchangeCart, 1, 1, 6, 1, 2);

        exchangeCartPanel.addComponent(cbIsExchangeCart, 2, 1, 2, 1);
        exchangeCartPanel.addComponent(lblConsumptionPoint, 3, 2);
        exchangeCartPanel.addComponent(txtConsumptionPoint, 3, 3);

        exchangeCartPanel.addComponent(cbIsExchangeCartReplacement, 4, 1, 3, 1);
        exchangeCartPanel.addComponent(lblExchangeCart, 5, 2);
        exchangeCartPanel.addComponent(txtExchangeCart, 5, 3);

        exchangeCartPanel.addComponent(lblConsumptionPointForReplacement, 6, 2);
        exchangeCartPanel.addComponent(txtConsumptionPointForReplacement, 6, 3);

        exchangeCartPanel.addComponent(lblReplacementType, 7, 2);
        exchangeCartPanel.addComponent(txtReplacementType, 7, 3);

        exchangeCartPanel.addComponent(lblPackingStatus, 8, 1);
        exchangeCartPanel.addComponent(txtPackingStatus, 8, 3);

        exchangeCartPanel.addComponent(btnDisconnectContainer, 9, 3);
    }

    private void jbInitBottomToolBar()
    {
        // One row of five equal cells with 5-pixel gaps, one per toolbar button.
        bottomToolBar = new JPanel(new GridLayout(1, 5, 5, 5));

        bottomToolBar.add(btnAdd);
        bottomToolBar.add(btnModify);
        bottomToolBar.add(btnMarkInactive);
        bottomToolBar.add(btnChangeIDCode);
        bottomToolBar.add(btnAddSecondaryID);
    }

    protected void jbInitScanHistory()
    {
        scanPanel = new JPanel(new BorderLayout());
        scanPanel.add(scanTable, BorderLayout.CENTER);
    }




    //************ ACTION CLASSES *******************

    protected class ActionAdd extends AbstractAction
    {
        /**
         * Disables Add to block a repeated trigger and clears the populated flags so every tab
         * repopulates; the actual add is delegated only when the parent is a ContainerForm.
         */
        public void actionPerformed(ActionEvent e)
        {
            btnAdd.setEnabled(false);

            detailsTabPopulated = false;
            scanTabPopulated = false;
            exchangeCartTabPopulated = false;


            if (getParentDataEntryForm() != null && getParentDataEntryForm() instanceof ContainerForm)
                ((ContainerForm) getParentDataEntryForm()).actionAdd();
        }
    }

    protected class ModifyAction extends AbstractAction
    {
        /**
         * Disables Modify, clears the populated flags, switches to modify mode through the parent
         * form (or directly in a ContainerDialog), then remaps and unlocks the fields.
         */
        public void actionPerformed(ActionEvent e)
        {
            btnModify.setEnabled(false);

            detailsTabPopulated = false;
            scanTabPopulated = false;
            exchangeCartTabPopulated = false;


            if (getParentDataEntryForm() != null)
            {
                if (getParentDataEntryForm() instanceof ContainerForm)
                    ((ContainerForm) getParentDataEntryForm()).actionModify();
                else if (getParentDataEntryForm() instanceof ContainerDialog)
                {
                    setMode(2);
                }

                // Remapping after the mode change makes the ID field locked and the tabs filled
                // for mode 2.
                mapObjectToScreen(getObject());
                setEnabled(true);

                // The remapping above is not a user edit, so the form starts modify mode
                // unchanged.
                setSomethingChanged(false);
            }
        }
    }

    protected class MarkInactiveAction extends AbstractAction
    {
        /**
         * Shows today as the inactive date, inactivates the container on the server, then re-reads
         * its timestamp and reloads the scan history if it is visible.
         */
        public void actionPerformed(ActionEvent e)
        {
            //Date_Inactive = today!!!
            dfDateInactive.setDate(today);

            try
            {
                Container container = (Container) getCurrentObject();
                ProxyAppServer.getInstance().getDeliveryMgr().inactivateContainer(container);

                POUpdateInfo poUpdateInfo = ProxyAppServer.getInstance().getConfigurationMgr().getPOUpdateInfo("CONTAINER", container.getID());
                getObject().setTimestamp(poUpdateInfo.getTimestamp());

                // The scan tab is marked stale either way; if it isn't visible it reloads when
                // next selected.
                scanTabPopulated = false;
                if (tabbedPane.getSelectedIndex() == indexTabScan)
                {
                    mapObjectToScreenScan(getObject());
                }

                btnMarkInactive.setEnabled(false);
            }
            catch (Exception ex)
            {
                // On failure the button stays usable so the user can retry; the finally block
                // still clears the changed flag even though the catch returns.
                btnMarkInactive.setEnabled(true);

                ExceptionHandler.handle(ex);
                return;
            }
            finally
            {
                setSomethingChanged(false);
            }
        }
    }

    protected class ChangeIDCodeAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            JContainerReg.this.changeIDCode();
        }
    }

    protected class AddSecondaryIDAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            JContainerReg.this.addSecondaryID();
        }
    }

    private class MyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
        }
    }


    //***********SCAN FORM LAUNCHING***********


    public void openComports() throws Exception
    {
        // In inquiry mode no reading is started at all.
        if (calledFromInquiry) return;   //called from inquiry so don't open comports!
        if (!comportsOpened)
        {
            comportsOpened = true;
        }

        txtPrimaryID.setEditable(true);
        txtPrimaryID.setEnabled(true);

        //Start reading barcodes
        txtPrimaryID.startReading();
    }

    /**
     * Stops barcode reading and locks the ID field; changeIDCode and addSecondaryID call this
     * before opening their dialogs.
     */
    public void closeComports()
    {
        txtPrimaryID.stopReading();

        txtPrimaryID.setEditable(false);
        txtPrimaryID.setEnabled(false);

        comportsOpened = false;
    }

    /**
     * Stops reading on the panel's field, disables the button and opens the change-ID dialog with
     * the primary and secondary configurations for the current container.
     */
    public void changeIDCode()
    {
        try
        {
            closeComports();
            btnChangeIDCode.setEnabled(false);
            changeIDCodeForm = new ChangeIDCode(getParentFrame(), this, primaryConfigurations, (Container) getObject(), secondaryConfigurations)
            {
                // Disables option 2 of the dialog's scan-or-generate choice.
                public void showOnlyScanOption() throws Exception
                {
                    //sets the button to disabled, so that only scan is possible to switch from scan/manual settings
                    rbScanOrGenerate.setOptionEnabled(2, false);
                }
            };
            changeIDCodeForm.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_close_comports"));
        }
        finally
        {
            // Runs whether or not the dialog could be created: reading restarts and the buttons
            // are recomputed from the current object.
            try
            {
                openComports();
                refreshBottomToolBar(getObject());
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_"));
            }
        }
    }

    /**
     * Same sequence as changeIDCode, but the dialog receives only the secondary configurations.
     */
    public void addSecondaryID()
    {
        try
        {
            closeComports();

            btnAddSecondaryID.setEnabled(false);
            addSecondaryIDCodeForm = new AddSecondaryIDCode(getParentFrame(), this, secondaryConfigurations, (Container) getObject())
            {
                public void showOnlyScanOption() throws Exception
                {
                    //sets the button to disabled, so that only scan is possible to switch from scan/manual settings
                    rbScanOrGenerate.setOptionEnabled(2, false);
                }
            };
            addSecondaryIDCodeForm.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_close_comports"));
        }
        finally
        {
            try
            {
                openComports();
                refreshBottomToolBar(getObject());
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports_"));
            }
        }
    }

    /**
     * Re-reads the stored primary ID and timestamp after an ID change, updates object and field,
     * and marks the scan history stale; on any failure the error is reported and the object is
     * left as it was.
     */
    public void refreshAfterChangingIDCode()
    {
        if (getObject() == null) return;

        String primaryIDCode = txtPrimaryID.getText();
        try
        {
            primaryIDCode = ProxyAppServer.getInstance().getDeliveryMgr().getContainerPrimaryOrSecondaryID(getObject().getID(), true);
            POUpdateInfo poUpdateInfo = ProxyAppServer.getInstance().getConfigurationMgr().getPOUpdateInfo("CONTAINER", getObject().getID());
            getObject().setTimestamp(poUpdateInfo.getTimestamp());

            ((Container) getObject()).setPrimaryID(primaryIDCode);
            txtPrimaryID.setText(primaryIDCode);

            scanTabPopulated = false;
            if (tabbedPane.getSelectedIndex() == indexTabScan)
            {
                mapObjectToScreenScan(getObject());
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Same refresh as after changing the ID code, but for the secondary ID; once one exists the
     * Add Secondary ID button is turned off.
     */
    public void refreshAfterAddingSecondaryID()
    {
        if (getObject() == null) return;

        String secondaryIDCode = txtSecondaryID.getText();
        try
        {
            secondaryIDCode = ProxyAppServer.getInstance().getDeliveryMgr().getContainerPrimaryOrSecondaryID(getObject().getID(), false);
            POUpdateInfo poUpdateInfo = ProxyAppServer.getInstance().getConfigurationMgr().getPOUpdateInfo("CONTAINER", getObject().getID());
            getObject().setTimestamp(poUpdateInfo.getTimestamp());

            ((Container) getObject()).setSecondaryID(secondaryIDCode);
            txtSecondaryID.setText(secondaryIDCode);

            //refresh buttons to show if Add Secondary ID is still enabled or not.
            if (secondaryIDCode != null) btnAddSecondaryID.setEnabled(false);

            scanTabPopulated = false;
            if (tabbedPane.getSelectedIndex() == indexTabScan)
            {
                mapObjectToScreenScan(getObject());
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * Criteria for every ID-code configuration of package type 3 with the given business-unit
     * condition, primary and secondary alike; null after a dialog on failure.
     */
    public ArrayList getUniqueIdConfigurations()
    {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(3), 9);
        sc.addCondition("businessUnit", 13, null, 9);

        try
        {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
            return null;
        }
    }

    /**
     * Same criteria as getUniqueIdConfigurations, narrowed to non-primary configurations.
     */
    public ArrayList getUniqueIdSecConfigurations()
    {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(3), 9);
        sc.addCondition("businessUnit", 13, null, 9);    //for secondary configurations are valid only non-plant-specific configurations

        sc.addCondition("primaryID", 1, Boolean.FALSE, 9);    //secondary

        try
        {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveS"));
            return null;
        }
    }

    /**
     * Same criteria as getUniqueIdConfigurations, narrowed to primary configurations.
     */
    public ArrayList getUniqueIdPrimaryConfigurations()
    {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(3), 9);
        sc.addCondition("businessUnit", 13, null, 9);

        sc.addCondition("primaryID", 1, Boolean.TRUE, 9);    //primary

        try
        {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrievePr"));
            return null;
        }
    }

    /**
     * Callback from scanning or changing ID Codes
     */
    public void processFinished()
    {
        //enable buttons again
        refreshBottomToolBar(getObject());
    }

    public void processStarted()
    {
        //no-op
    }

    /**
     * Cancels and disposes an open secondary-ID dialog, disposes any change-ID dialog, detaches
     * the tab listener and shuts down the ID field before the superclass teardown.
     */
    public void actionDestroy()
    {
        if (addSecondaryIDCodeForm != null)
        {
            addSecondaryIDCodeForm.actionCancel();
            addSecondaryIDCodeForm.dispose();

            addSecondaryIDCodeForm = null;
        }

        if (changeIDCodeForm != null)
        {
            changeIDCodeForm.dispose();
        }

        tabbedPane.removeChangeListener(tabChangeListener);

        if (txtPrimaryID != null) txtPrimaryID.shutdown();          //stop the thread that listens for pressed buttons

        super.actionDestroy();
    }




    /*********VALIDATION*******/

    public boolean validateObject()
    {
        // The superclass checks run first; any failure there ends validation.
        if (!super.validateObject()) return false;

        // An ID is required only in mode 1; text that is only whitespace counts as missing.
        if (getMode() == 1 && (txtPrimaryID.getText() == null || txtPrimaryID.getText().trim().equals("")))
        {
            JOptionPane.showMessageDialog(this, res.getString("msgIDCodeNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }


        // The active date may equal the inactive date but not come after it; for example, active
        // tomorrow and inactive today is rejected.
        if (ABSUtil.compareSQLDates(dfDateActive.getDate(), dfDateInactive.getDate()) > 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgWrongDates"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Asks the server for a container whose primary or secondary ID equals idCode; any ID above -1
     * counts as found, and a lookup error is reported and answers false.
     */
    public boolean doesIDCodeAlreadyExists(String idCode)
    {
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("primaryORsecondaryID", 1, idCode, 9);
            return ProxyAppServer.getInstance().getDeliveryMgr().getContainerID(sc) > -1;
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_toGEt"));
            return false;
        }
    }

    /**
     * Enables and disables the owner fields: the business unit ones when enableBU is true,
     * the customer field otherwise.
     *
     * @param enableBU
     */
    protected void enableOwnedByControls(boolean enableBU)
    {
        if (enableBU)
        {
            cmbBusinessUnit.setEnabled(true);
            // The box becomes tickable only when the ALLOWCONTUSEBYOTHERBU setting allows it.
            cbCanBeUsedByAnotherBU.setEnabled(canBeUsedByAnotherBu_SS);
            srfCustomer.setEnabled(false);

            cmbBusinessUnit.setNotNull(true);
            srfCustomer.setNotNull(false);

            // Switching to business-unit ownership empties the customer, so no container keeps
            // both owners.
            srfCustomer.setPersistentObject(null); //EMPTY CUSTOMER!
        }
        else
        {
            cmbBusinessUnit.setEnabled(false);
            cbCanBeUsedByAnotherBU.setEnabled(false);
            // Switching to customer ownership unticks the box and clears the business unit, and
            // the required-field flags swap so validation asks only for the active owner.
            cbCanBeUsedByAnotherBU.setSelected(false);
            srfCustomer.setEnabled(true);

            cmbBusinessUnit.setNotNull(false);
            cmbBusinessUnit.setSelectedItem(null);
            srfCustomer.setNotNull(true);

        }
    }

    /**
     * propertyChange
     *
     * @param evt PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The superclass records the change first; the ownership switch below then reacts to the
        // radio group.
        super.propertyChange(evt);

        if (evt.getSource() == rbOwnedBy)
        {
            // In mode 3 a radio click only marks the form changed and keeps every field locked, so
            // closing the form prompts to save.
            if (getMode() == 3)
            {
                // the radio button has been pressed
                // the calling super.propertyChange method is for capturing changes that have occurred (to be saved later)
                //set change to true so that the save form will be loaded on pressing cancel
                setSomethingChanged(true);
                setEnabled(false);
            }
            else
            {
                //when Business Unit is chosen, Customer field is disabled.
                enableOwnedByControls(rbOwnedBy.getSelectedValue() == 1);
            }
        }
    }



    /**
     * Disconnects the container from its exchange-cart relation after confirmation, then clears
     * the local relation and redraws the tab; answer stays NO_OPTION unless a server call succeeds
     * after a yes.
     */
    private void actionDisconnectContainer()
    {
        if(exchangeCartOrReplacement == null)return;
        int answer = JOptionPane.NO_OPTION;
        if(cbIsExchangeCart.isSelected())
        {
            try
            {
                //Prevent the user from disconnecting an exchange cart if it's currently being replaced by another container
                String primaryIDForReplacementCart = ProxyAppServer.getInstance().getDeliveryMgr()
                        .getContainerReplacingExchangeCart(exchangeCartOrReplacement.getID());
                // A non-empty primary ID means another container is replacing this cart, so the
                // user is told which one and nothing is disconnected.
                if (!ABSUtil.isEmpty(primaryIDForReplacementCart))
                {
                    String message = res.getString("msgCannotDisconnect1") 
                                        + "\n" 
                                        + MessageFormat.format(res.getString("msgCannotDisconnect2"), primaryIDForReplacementCart);

                    JOptionPane.showMessageDialog(this, message, res.getString("btnDisconnectContainer"), JOptionPane.ERROR_MESSAGE);

                    return;
                }
            }
            catch (ServerArchipelException e)
            {
                // If this check itself fails, the error is reported and the flow still goes on to
                // the confirmation.
                ExceptionHandler.handle(e);
            }
            String message = res.getString("msgDeleteExchangeCart") + "\n" + res.getString("msgConfirm");
            answer = JOptionPane.showConfirmDialog(this, message, res.getString("btnDisconnectContainer"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if(answer == JOptionPane.YES_OPTION)
            {
                try
                {
                    ProxyAppServer.getInstance().getDeliveryMgr().disconnectExchangeCart(exchangeCartOrReplacement.getID());
                }
                catch (ServerArchipelException e)
                {
                    ExceptionHandler.handle(e);
                    // A failed server call resets the answer so the local state below is not
                    // cleared.
                    answer = JOptionPane.NO_OPTION;
                }
            }
        }
        if(cbIsExchangeCartReplacement.isSelected())
        {
            String message = res.getString("msgUpdatePN") + "\n" + res.getString("msgConfirm");
            answer = JOptionPane.showConfirmDialog(this, message, res.getString("btnDisconnectContainer"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if(answer == JOptionPane.YES_OPTION)
            {
                try
                {
                    Container container = (Container) getObject();
                    ExchangeCartReplacement exchangeCartReplacement = (ExchangeCartReplacement) exchangeCartOrReplacement;
                    ExchangeCart exchangeCart = exchangeCartReplacement.getExchangeCart();
                    // The server receives a cart carrying the replacement type and a new Stay
                    // holding the container's current stay number.
                    exchangeCart.setReplacementType(exchangeCartReplacement.getReplacementType());
                    exchangeCart.setStay(new Stay());
                    exchangeCart.getStay().setStayNr(container.getStay().getStayNr());
                    ProxyAppServer.getInstance().getDeliveryMgr().processSubstituteBackContainer(container.getID(), exchangeCart);
                }
                catch (ServerArchipelException e)
                {
                    ExceptionHandler.handle(e);
                    answer = JOptionPane.NO_OPTION;
                }
            }
        }
        // Only after a confirmed, successful call is the relation dropped and the tab repainted,
        // which clears its fields and disables Disconnect.
        if(answer == JOptionPane.YES_OPTION)
        {
            exchangeCartOrReplacement = null;
            ((Container) getObject()).setExchangeCart(false);
            ((Container) getObject()).setExchangeCartReplacement(false);
            exchangeCartTabPopulated = false;
            mapObjectToScreenExchangeCart(getObject());
        }
    }

    /**
     * Radio-group model with two options: value 1 for laundry-owned, the business-unit choice, and
     * value 2 for customer-owned.
     */
    private class OwnedByRBBtnGroup extends ABSRBBtnGroupModel
    {

        OwnedByRBBtnGroup()
        {
            // Loads the bundle itself if it is not yet set, so the option texts can always be
            // read.
            if (res == null) res = ABSResourceBundle.getBundle("Container_Res");
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbLaundryOwned");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbCustOwned");
        }
    }
}
