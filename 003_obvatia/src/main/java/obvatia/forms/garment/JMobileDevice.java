/*
 * Swing form for viewing and editing one mobile device record: its plant, business unit, code,
 * description, active flag and which assistant applications it runs, with their versions,
 * workstation and IP address. initialize asks the application server once per module whether the
 * current plant has it, and builds only the controls for modules that are present, leaving the
 * rest null. jbInit lays out whatever exists. mapObjectToScreen and mapScreenToObject copy data
 * between the MobileDevice and those controls behind the same module flags, while checkbox
 * listeners keep the version fields and the shared workstation combo in step. Loading, saving,
 * creating and deleting go to the garment manager on the application server, and validateObject
 * insists that at least one application is ticked.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollTablePane;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Presentation object for MobileDevice; it fills the framework hooks for building the screen,
 * mapping in both directions, validation and server persistence.
 */
public class JMobileDevice extends JABSPresentationObject {

    /**
     * Selector values passed to AppVersionComboModel to choose which fixed version list it holds.
     */
    private static final int ROUTEASSISTANT = 1;
    private static final int LINENASSISTANT = 2;
    
    JLabel lblPlant;
    JABSRedisplayField txtPlant ;
    JLabel lblBusinessUnit ;
    /**
     * Filled with the business units of the current system user; mapObjectToScreen may append the
     * device's own unit when it is missing from that list.
     */
    BusinessUnitComboBox cmbBusinessUnit;
    JLabel lblCode;
    JABSStringTextField txtCode;
    JLabel lblDescription;
    JLabel lblVersion;
    JABSStringTextField txtDescription;
    JABSCheckBox cbActive;
    /**
     * Created only when a route assistant module (EU or US) is present; elsewhere it is checked
     * for null before use, since a plant can have soil scan without any route module.
     */
    JABSCheckBox cbRouteAssistant;
    JABSCheckBox cbLinenAssistant;
    JABSRedisplayField txtRouteAssistantVersion;
    JLabel lblLastLoad;
    JABSCheckBox cbInitialLoadRequired;
    /**
     * Only enabled while the route assistant box is ticked; unticking route assistant also clears
     * it through the route listener.
     */
    JABSCheckBox cbLoadOffCycleCustomers;
    /**
     * Read-only display of the device's last load start timestamp, built only with the US route
     * module.
     */
    JABSRedisplayDate dateLoadTimeRequired;
    JABSCheckBox cbPackingAssistant;
    JLabel lblPackingAssistant;
    JLabel lblPackingAssistantVersion;
    JABSRedisplayField txtPackingAssistantVersion;
    JLabel lblUseWorkstationSettings ;
    JLabel lblWebServices;
    JLabel lblWorkstationSettings;
    /**
     * One combo shared by packing assistant, picking assistant and route assistant soil scan;
     * whichever is active, its selection is stored through the device's packing assistant
     * workstation property.
     */
    WorkstationComboBox cmbWorkstationSettings ;
    JLabel lblIPAddress;
    JABSStringTextField txtIPAddress ;
    JABSCheckBox cbPickingAssistant;
    JLabel lblPickingAssistant;
    JLabel lblPickingAssistantVersion;
    JABSRedisplayField txtPickingAssistantVersion;

    JABSFaddingLabel titleApplications;
    /**
     * Module flags set once in initialize and read by every other method; a false flag means the
     * matching controls were never created and must not be touched.
     */
    boolean hasRouteAssistantModule ;
    boolean hasRouteAssistantUSModule ;
    boolean hasPackingAssistantModule ;
    boolean hasPickingAssistantModule ;
    boolean hasRouteAssistantAndroidModule ;
    boolean hasLinenAssistantModule ;
    boolean hasPDAPERLInterfaceModule;
    /**
     * Both are reset to null in initialize; itemLinenVersion is later set from the device when the
     * linen module is present.
     */
    String itemRouteVersion ;
    String itemLinenVersion ;

    JABSFaddingLabel titleInUse ;
    DescriptionTable descTable ;
    ABSResourceBundle res ;
    /**
     * Device most recently shown by mapObjectToScreen; the checkbox listeners read stored versions
     * and the workstation from it, so they rely on a mapping having happened first.
     */
    MobileDevice mobileDevice ;
    boolean hasRouteAssistantSoilScanModule ;
    
    /**
     * A new form starts on a blank device already tied to the plant of the current business unit.
     */
    public JMobileDevice() {
        MobileDevice md = new MobileDevice();
        md.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
        setCurrentObject(md);
    }

    protected void mapObjectToScreen(PersistentObject po) {
        // A null object leaves every control as it was.
        if (po == null) {
            return;
        }
        mobileDevice = (MobileDevice) po;
        // The plant shown always comes from the current business unit, not from the device being
        // displayed.
        txtPlant.setText(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), ABSSettings.getCurrentBusinessUnit().getPlant().getName());

        if (mobileDevice.getBusinessUnit() != null) {
            // Units are matched by ID, so an equal unit loaded as a different instance still
            // counts as present.
            if (checkIfBusinessUnitExists(mobileDevice.getBusinessUnit(), cmbBusinessUnit.getDataArray())) {
                cmbBusinessUnit.setSelectedItem(mobileDevice.getBusinessUnit());
                // Enabled only when the combo holds more than one unit; with a single entry there
                // is nothing to choose.
                cmbBusinessUnit.setEnabled(cmbBusinessUnit.getModel().getSize() != 1);
            } else {
                // The device's unit is not among the user's units, so it is appended to the
                // combo's data and the combo is locked, letting the value show without letting the
                // user pick a unit of their own for it.
                ArrayList<BusinessUnit> bus = cmbBusinessUnit.getDataArray();
                bus.add(mobileDevice.getBusinessUnit());
                cmbBusinessUnit.setDataArray(bus);
                cmbBusinessUnit.setSelectedItem(mobileDevice.getBusinessUnit());
                cmbBusinessUnit.setEnabled(false);
            }
        }
        txtCode.setText(mobileDevice.getCode());
        txtDescription.setText((mobileDevice.getDescription()));
        cbActive.setSelected(mobileDevice.isActive());

        if (hasRouteAssistantModule || hasRouteAssistantUSModule) {
            cbRouteAssistant.setSelected(mobileDevice.isRouteAssistant());
            // In mode 1 the stored flag is overridden and the box starts unticked, which in turn
            // hides the version label and field just below.
            if (getMode() == 1) {
                cbRouteAssistant.setSelected(false);
            }
            // Version label and field are only visible while route assistant is ticked.
            txtRouteAssistantVersion.setVisible(cbRouteAssistant.isSelected());
            lblVersion.setVisible(cbRouteAssistant.isSelected());
            if (cbRouteAssistant.isSelected()) {
                if (mobileDevice.getRouteAssistantVersion() == null || mobileDevice.getRouteAssistantVersion().equals("")) {
                    txtRouteAssistantVersion.setText("");
                } else {
                    // Versions from 2 on are shown with a dot after the first digit
                    if (Character.getNumericValue(mobileDevice.getRouteAssistantVersion().trim().charAt(0)) >= 2 &&
                            mobileDevice.getRouteAssistantVersion().length() >= 5) {
                        // Example: a stored version "20105" starts with digit 2 and has five
                        // characters, so it is shown as "2.0105"; "10105" or the shorter "2015" is
                        // shown unchanged.
                        txtRouteAssistantVersion.setText(mobileDevice.getRouteAssistantVersion().substring(0, 1) + "." + mobileDevice.getRouteAssistantVersion().substring(1, mobileDevice.getRouteAssistantVersion().length()));
                    } else {
                        txtRouteAssistantVersion.setText(mobileDevice.getRouteAssistantVersion());
                    }
                }
            }
            // The off-cycle box is only meaningful with the Android route module; otherwise it is
            // hidden rather than left unused.
            if (hasRouteAssistantAndroidModule) {
                cbLoadOffCycleCustomers.setEnabled(cbRouteAssistant.isSelected());
                // Ticked only when the device has the flag and the form is not in mode 4.
                cbLoadOffCycleCustomers.setSelected(mobileDevice.isLoadOffCycleCustomers() && getMode() != 4);
            } else {
                cbLoadOffCycleCustomers.setVisible(false);
            }
        }

        if (hasLinenAssistantModule) {
            cbLinenAssistant.setSelected(mobileDevice.isLinenAssistant());
            // The linen version is kept in a field rather than shown in any control.
            itemLinenVersion = mobileDevice.getLinenAssistantVersion();
        }

        if (hasRouteAssistantUSModule) {
            cbInitialLoadRequired.setSelected(mobileDevice.isInitialLoadRequired());
            try {
                // Enabled only when the server reports the device in use by a web service; if that
                // call fails the error is just logged and the box keeps its previous enabled
                // state.
                cbInitialLoadRequired.setEnabled(ProxyAppServer.getInstance().getGarmentMgr().isUsedByWS(mobileDevice.getID()));
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
            dateLoadTimeRequired.setDate(mobileDevice.getLastLoadStartTimestamp());
        }

        if (hasPackingAssistantModule) {
            cbPackingAssistant.setSelected(mobileDevice.isPackingAssistant());
            // As with route assistant, mode 1 forces the box off and so hides the packing version
            // controls.
            if (getMode() == 1) {
                cbPackingAssistant.setSelected(false);
            }
            lblPackingAssistantVersion.setVisible(cbPackingAssistant.isSelected());
            txtPackingAssistantVersion.setVisible(cbPackingAssistant.isSelected());
            if (cbPackingAssistant.isSelected()) {
                if (mobileDevice.getPackingAssistantVersion() == null || mobileDevice.getPackingAssistantVersion().equals("")) {
                    txtPackingAssistantVersion.setText("");
                } else {
                    txtPackingAssistantVersion.setText(mobileDevice.getPackingAssistantVersion());
                }
            }
        }

        if (hasPickingAssistantModule) {
            cbPickingAssistant.setSelected(mobileDevice.isPickingAssistant());
            // Same mode 1 rule as for packing: the box starts unticked and the version controls
            // stay hidden.
            if (getMode() == 1) {
                cbPickingAssistant.setSelected(false);
            }
            lblPickingAssistantVersion.setVisible(cbPickingAssistant.isSelected());
            txtPickingAssistantVersion.setVisible(cbPickingAssistant.isSelected());
            if (cbPickingAssistant.isSelected()) {
                if (mobileDevice.getPickingAssistantVersion() == null || mobileDevice.getPickingAssistantVersion().equals("")) {
                    txtPickingAssistantVersion.setText("");
                } else {
                    txtPickingAssistantVersion.setText(mobileDevice.getPickingAssistantVersion());
                }
            }
        }

        if (hasRouteAssistantSoilScanModule || hasPackingAssistantModule || hasPickingAssistantModule) {
            // Visible when any feature that needs a workstation is licensed and ticked; the null
            // check covers a plant with soil scan but no route module.
            cmbWorkstationSettings.setVisible((hasPackingAssistantModule && cbPackingAssistant.isSelected()) || (hasRouteAssistantSoilScanModule && cbRouteAssistant != null && cbRouteAssistant.isSelected())
                    || (hasPickingAssistantModule && cbPickingAssistant.isSelected()));
            if (getMode() == 1) {
                // In mode 1 any previous selection is cleared before the list is reloaded.
                cmbWorkstationSettings.clearField();
            }
            // Reloads the combo for the device's business unit, passing -1 when the device has
            // none.
            cmbWorkstationSettings.refreshForMobileDeviceBU(true,mobileDevice.getBusinessUnit() != null ? mobileDevice.getBusinessUnit().getID() : -1);
            if (cmbWorkstationSettings.isVisible()) {
                // The workstation is only selected while the combo is visible, and the label's
                // visibility follows the combo's.
                cmbWorkstationSettings.setSelectedItem(mobileDevice.getPackingAssistantWorkstation());
            }
            lblWorkstationSettings.setVisible(cmbWorkstationSettings.isVisible());
        }

        if (hasPDAPERLInterfaceModule) {
            if (getMode() == 1) {
                // In mode 1 the IP address starts empty.
                txtIPAddress.clearField();
            }
            // The stored address is only copied in while the field is visible, and the label
            // follows the field's visibility.
            if (txtIPAddress.isVisible()) {
                txtIPAddress.setText(mobileDevice.getIPAddress());
            }
            lblIPAddress.setVisible(txtIPAddress.isVisible());
        }

        // Fills the in-use table with the device's description list, one string per row.
        descTable.populate(mobileDevice.getDescriptionList());
    }

    protected void mapScreenToObject(PersistentObject po) {
        if (po == null) {
            return;
        }
        // Copies every control back onto the given device; fields for absent modules are left
        // untouched on the object, except for the flags reset in the else branches below.
        MobileDevice md = (MobileDevice) po;
        // The plant is always reset to the current business unit's plant, as in the constructor.
        md.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
        md.setBusinessUnit((BusinessUnit) cmbBusinessUnit.getSelectedItem());
        md.setCode(txtCode.getText());
        md.setDescription(txtDescription.getText());
        md.setActive(cbActive.isSelected());

        if (hasRouteAssistantModule || hasRouteAssistantUSModule) {
            if (cbRouteAssistant.isSelected()) {
                md.setRouteAssistant(true);
                // The version is not editable on screen, so the value already on the object is
                // kept; unticking the box clears it to null.
                md.setRouteAssistantVersion(md.getRouteAssistantVersion());
            } else {
                md.setRouteAssistant(false);
                md.setRouteAssistantVersion(null);
            }
            if (hasRouteAssistantAndroidModule) {
                md.setLoadOffCycleCustomers(cbLoadOffCycleCustomers.isSelected());
            }
        }

        // Linen assistant is true only when the module exists and the box is ticked; otherwise it
        // is reset to false.
        if (hasLinenAssistantModule && cbLinenAssistant.isSelected()) {
            md.setLinenAssistant(true) ;
        } else {
            md.setLinenAssistant(false) ;
        }

        if (hasRouteAssistantUSModule && cbInitialLoadRequired.isSelected()) {
            // Initial load is stored only when the US module is present, the box is ticked and
            // route assistant is ticked too; any other case stores false. cbRouteAssistant always
            // exists here because the US module creates it.
            md.setInitialLoadRequired(cbRouteAssistant.isSelected());
        } else {
            md.setInitialLoadRequired(false);
        }

        // The branches are tried in order and the first match wins; packing keeps its version,
        // while soil scan and picking store the workstation but clear the packing flag and
        // version. Example: packing unticked and picking ticked goes to the third branch and saves
        // the combo's workstation.
        if (hasPackingAssistantModule && cbPackingAssistant.isSelected()) {
            md.setPackingAssistant(true);
            md.setPackingAssistantWorkstation((Workstation) cmbWorkstationSettings.getSelectedItem());
            // Keeps the packing version already on the object, since the screen only displays it.
            md.setPackingAssistantVersion(md.getPackingAssistantVersion());
        } else if (hasRouteAssistantSoilScanModule && cbRouteAssistant != null && cbRouteAssistant.isSelected()) {
            md.setPackingAssistant(false);
            md.setPackingAssistantVersion(null);
            md.setPackingAssistantWorkstation((Workstation) cmbWorkstationSettings.getSelectedItem());
        } else if (hasPickingAssistantModule && cbPickingAssistant.isSelected()) {
            md.setPackingAssistant(false);
            md.setPackingAssistantVersion(null);
            md.setPackingAssistantWorkstation((Workstation) cmbWorkstationSettings.getSelectedItem());
        } else {
            md.setPackingAssistant(false);
            md.setPackingAssistantWorkstation(null);
            md.setPackingAssistantVersion(null);
        }

        // Picking flag and version follow the picking box, independent of the workstation choice
        // above.
        if (hasPickingAssistantModule && cbPickingAssistant.isSelected()) {
            md.setPickingAssistant(true);
            md.setPickingAssistantVersion(md.getPickingAssistantVersion());
        } else {
            md.setPickingAssistant(false);
            md.setPickingAssistantVersion(null);
        }

        if (hasPDAPERLInterfaceModule) {
            // The field text is copied even if empty, overwriting any stored address.
            md.setIPAddress(txtIPAddress.getText());
        }
    }

    protected void initialize() {   	
        // All label texts come from this bundle, so it must be loaded before any control is built
        // below.
        res = ABSResourceBundle.getBundle("MobileDevice_Res");
        itemRouteVersion = null;
        itemLinenVersion = null ;

        // Each module check follows the same pattern: the flag is preset, replaced by the server's
        // answer for the current plant's code, and forced to false if the call throws, so a lookup
        // failure hides that module's controls.
        hasRouteAssistantModule = true;
        try {
            hasRouteAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
        } catch (Exception ex) {
            hasRouteAssistantModule = false;
        }

        hasRouteAssistantUSModule = true;
        try {
            // The US route flag is true when the plant has either the plain or the Android route
            // assistant module, so Android plants also get the US controls.
            hasRouteAssistantUSModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANT") || ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
        } catch (Exception ex) {
            hasRouteAssistantUSModule = false;
        }

        hasLinenAssistantModule = true;
        try {
            hasLinenAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LVM");
        } catch (Exception ex) {
            hasLinenAssistantModule = false;
        }

        hasPackingAssistantModule = true;
        try {
            hasPackingAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKINGASSISTANT");
        } catch (Exception ex) {
            hasPackingAssistantModule = false;
        }

        hasPickingAssistantModule = true;
        try {
            hasPickingAssistantModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PICKINGASSISTANT");
        } catch (Exception ex) {
            hasPickingAssistantModule = false;
        }
        
        hasRouteAssistantSoilScanModule = true;
        try {
            hasRouteAssistantSoilScanModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTSOILSCAN");
        } catch (Exception ex) {
            hasRouteAssistantSoilScanModule = false;
        }
        
        hasPDAPERLInterfaceModule = true;
        try {
            hasPDAPERLInterfaceModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PDAPERLINTERFACE");
        } catch (Exception ex) {
            hasPDAPERLInterfaceModule = false;
        }

        // Unlike the other flags this one is preset to false, though the server's answer or an
        // exception sets it anyway.
        hasRouteAssistantAndroidModule = false;
        try {
            hasRouteAssistantAndroidModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
        } catch (Exception ex) {
            hasRouteAssistantAndroidModule = false;
        }

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(txtPlant);

        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
        cmbBusinessUnit = BusinessUnitComboBox.createComboBox();
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The combo is filled before setNotNull, so it is populated by the time mapObjectToScreen
        // checks its data.
        cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbBusinessUnit.setNotNull(true);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode"));
        txtCode = new JABSStringTextField();
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtCode.setNotNull(true);
        // Code is required, at most 6 characters and entered in upper case.
        txtCode.setNoOfChars(6);
        txtCode.setUppercase(true);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDesc"));
        txtDescription = new JABSStringTextField();
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtDescription.setNotNull(true);
        // Description is required and capped at 30 characters.
        txtDescription.setNoOfChars(30);
        lblDescription.setLabelFor(txtDescription);

        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive"));
        cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

        if (hasRouteAssistantModule || hasRouteAssistantUSModule) {
            cbRouteAssistant = new JABSCheckBox();
            cbRouteAssistant.setText(res.getString("lblRouteAssistant"));
            cbRouteAssistant.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            // Ticking or unticking route assistant shows or hides its version, enables the
            // off-cycle box and recomputes whether the shared workstation combo is visible and
            // required.
            cbRouteAssistant.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    txtRouteAssistantVersion.setVisible(cbRouteAssistant.isSelected());

                    // Route controls are created together, so cbLoadOffCycleCustomers exists
                    // whenever this listener can fire, even when it was hidden for plants without
                    // the Android module.
                    cbLoadOffCycleCustomers.setEnabled(cbRouteAssistant.isSelected());
                    if (cbRouteAssistant.isSelected()) {
                        if (mobileDevice.getRouteAssistantVersion() == null || mobileDevice.getRouteAssistantVersion().equals("")) {
                            txtRouteAssistantVersion.setText("");
                        } else {
                            // Same dot formatting as in mapObjectToScreen, but only the first
                            // digit is checked here: "20105" becomes "2.0105".
                            if (Character.getNumericValue(mobileDevice.getRouteAssistantVersion().trim().charAt(0)) >= 2) {
                                txtRouteAssistantVersion.setText(mobileDevice.getRouteAssistantVersion().substring(0, 1) + "." + mobileDevice.getRouteAssistantVersion().substring(1, mobileDevice.getRouteAssistantVersion().length()));
                            } else {
                                txtRouteAssistantVersion.setText(mobileDevice.getRouteAssistantVersion());
                            }
                        }
                    } else {
                        // Unticking route assistant also clears the off-cycle choice, so it cannot
                        // be saved on its own.
                        cbLoadOffCycleCustomers.setSelected(false);
                    }
                    lblVersion.setVisible(cbRouteAssistant.isSelected());
                    if (hasRouteAssistantSoilScanModule || hasPackingAssistantModule || hasPickingAssistantModule) {
                        // The packing and picking boxes are read whenever their modules exist, so
                        // they must have been created; initialize builds them before the screen is
                        // shown.
                        cmbWorkstationSettings.setVisible((hasRouteAssistantSoilScanModule && cbRouteAssistant.isSelected()) || (hasPackingAssistantModule && 
                                        cbPackingAssistant.isSelected()) || (hasPickingAssistantModule && cbPickingAssistant.isSelected()));
                        lblWorkstationSettings.setVisible(cmbWorkstationSettings.isVisible());
                        if (cmbWorkstationSettings.isVisible()) {
                            // The workstation is mandatory only while packing assistant is ticked;
                            // for soil scan or picking alone it may stay empty.
                            cmbWorkstationSettings.setNotNull((hasPackingAssistantModule && cbPackingAssistant.isSelected()));
                            cmbWorkstationSettings.setSelectedItem(mobileDevice.getPackingAssistantWorkstation());
                        } else {
                            cmbWorkstationSettings.setNotNull(false);
                            // Hiding the combo also clears its selection, so mapScreenToObject
                            // does not save a hidden workstation.
                            cmbWorkstationSettings.setSelectedItem(null);
                        }
                    }
                }
            });

            lblVersion = new JLabel();
            lblVersion.setText(res.getString("lblVersion"));
            txtRouteAssistantVersion = new JABSRedisplayField();
            txtRouteAssistantVersion.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            lblVersion.setLabelFor(txtRouteAssistantVersion);

            cbLoadOffCycleCustomers = new JABSCheckBox();
            cbLoadOffCycleCustomers.setText(res.getString("lblLoadOffCycleCustomers"));
            cbLoadOffCycleCustomers.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        }

        if (hasLinenAssistantModule) {
            cbLinenAssistant = new JABSCheckBox();
            cbLinenAssistant.setText(res.getString("lblLinenAssistant"));
            cbLinenAssistant.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        }

        if (hasRouteAssistantUSModule) {
            lblWebServices = new JLabel();
            lblWebServices.setText(res.getString("lblWebServices"));
            lblWebServices.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

            cbInitialLoadRequired = new JABSCheckBox();
            cbInitialLoadRequired.setText(res.getString("lblInitialLoadReq"));
            cbInitialLoadRequired.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

            lblLastLoad = new JLabel();
            lblLastLoad.setText(res.getString("lblLastLoadTimestamp"));
            lblLastLoad.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

            dateLoadTimeRequired = new JABSRedisplayDate(3);
            dateLoadTimeRequired.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblLastLoad.setLabelFor(dateLoadTimeRequired);
        }

        if (hasPackingAssistantModule) {
            cbPackingAssistant = new JABSCheckBox();
            cbPackingAssistant.setText(res.getString("lblPackAssist"));
            cbPackingAssistant.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            // Packing listener: shows or hides the packing version from the loaded device and
            // recomputes the shared workstation combo, which exists whenever this module does.
            cbPackingAssistant.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    txtPackingAssistantVersion.setVisible(cbPackingAssistant.isSelected());
                    if (cbPackingAssistant.isSelected()) {
                        if (mobileDevice.getPackingAssistantVersion() == null || mobileDevice.getPackingAssistantVersion().equals("")) {
                            txtPackingAssistantVersion.setText("");
                        } else {
                            txtPackingAssistantVersion.setText(mobileDevice.getPackingAssistantVersion());
                        }
                    }
                    lblPackingAssistantVersion.setVisible(cbPackingAssistant.isSelected());
                    cmbWorkstationSettings.setVisible((hasRouteAssistantSoilScanModule && cbRouteAssistant != null && cbRouteAssistant.isSelected()) || (hasPackingAssistantModule && cbPackingAssistant.isSelected()) ||
                            (hasPickingAssistantModule && cbPickingAssistant.isSelected()));
                    lblWorkstationSettings.setVisible(cmbWorkstationSettings.isVisible());
                    if (cmbWorkstationSettings.isVisible()) {
                        // Same rule as the route listener: required only while packing is ticked,
                        // cleared and optional once hidden.
                        cmbWorkstationSettings.setNotNull((hasPackingAssistantModule && cbPackingAssistant.isSelected()));
                        cmbWorkstationSettings.setSelectedItem(mobileDevice.getPackingAssistantWorkstation());
                    } else {
                        cmbWorkstationSettings.setNotNull(false);
                        cmbWorkstationSettings.setSelectedItem(null);
                    }
                }
            });

            lblPackingAssistantVersion = new JLabel();
            lblPackingAssistantVersion.setText(res.getString("lblVersion"));
            txtPackingAssistantVersion = new JABSRedisplayField();
            txtPackingAssistantVersion.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            lblPackingAssistantVersion.setLabelFor(txtPackingAssistantVersion);

        }

        // Built when any of the three workstation features is present, and loaded once here;
        // mapObjectToScreen reloads it for the device's business unit.
        if (hasRouteAssistantSoilScanModule || hasPackingAssistantModule || hasPickingAssistantModule) {
            lblWorkstationSettings = new JLabel();
            lblWorkstationSettings.setText(res.getString("lblPackAssistWorkstation"));
            cmbWorkstationSettings = WorkstationComboBox.createComboBox();
            cmbWorkstationSettings.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblWorkstationSettings.setLabelFor(cmbWorkstationSettings);
            // The boolean passed to refresh is kept as it stands; its meaning is defined by
            // WorkstationComboBox.
            cmbWorkstationSettings.refresh(true);
         }

        if (hasPDAPERLInterfaceModule) {
            lblIPAddress = new JLabel();
            lblIPAddress.setText(res.getString("lblIPAddress"));
            txtIPAddress = new JABSStringTextField();
            txtIPAddress.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // The IP address field accepts up to 30 characters and is optional.
            txtIPAddress.setNoOfChars(30);
            lblIPAddress.setLabelFor(txtIPAddress);
        }
        
        if (hasPickingAssistantModule) {
            cbPickingAssistant = new JABSCheckBox();
            cbPickingAssistant.setText(res.getString("lblPickAssist"));
            cbPickingAssistant.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            // Picking listener: mirrors the packing listener for the picking version and the
            // shared workstation combo.
            cbPickingAssistant.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    txtPickingAssistantVersion.setVisible(cbPickingAssistant.isSelected());
                    if (cbPickingAssistant.isSelected()) {
                        if (mobileDevice.getPickingAssistantVersion() == null || mobileDevice.getPickingAssistantVersion().equals("")) {
                            txtPickingAssistantVersion.setText("");
                        } else {
                            txtPickingAssistantVersion.setText(mobileDevice.getPickingAssistantVersion());
                        }
                    }
                    lblPickingAssistantVersion.setVisible(cbPickingAssistant.isSelected());
                    cmbWorkstationSettings.setVisible((hasRouteAssistantSoilScanModule && cbRouteAssistant != null && cbRouteAssistant.isSelected()) || (hasPackingAssistantModule && cbPackingAssistant.isSelected()) ||
                            (hasPickingAssistantModule && cbPickingAssistant.isSelected()));
                    lblWorkstationSettings.setVisible(cmbWorkstationSettings.isVisible());
                    if (cmbWorkstationSettings.isVisible()) {
                        cmbWorkstationSettings.setNotNull((hasPackingAssistantModule && cbPackingAssistant.isSelected()));
                        cmbWorkstationSettings.setSelectedItem(mobileDevice.getPackingAssistantWorkstation());
                    } else {
                        cmbWorkstationSettings.setNotNull(false);
                        cmbWorkstationSettings.setSelectedItem(null);
                    }
                }
            });

            lblPickingAssistantVersion = new JLabel();
            lblPickingAssistantVersion.setText(res.getString("lblVersion"));
            txtPickingAssistantVersion = new JABSRedisplayField();
            txtPickingAssistantVersion.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            lblPickingAssistantVersion.setLabelFor(txtPickingAssistantVersion);
        }
        
        titleApplications = new JABSFaddingLabel();
        titleApplications.setText(res.getString("lblApplication"));
        titleInUse = new JABSFaddingLabel();
        titleInUse.setText(res.getString("lblInUseBy"));

        // The table is built here so that jbInit can put it in a scroll pane and mapObjectToScreen
        // can fill it.
        descTable = new DescriptionTable();

    }

    protected void jbInit() {
        // initialize must run first: it sets the module flags and creates the components this
        // layout adds.
        initialize();
        ABSGridBagPanel gridBagPanel;
        gridBagPanel = new ABSGridBagPanel();
        // Grid rows used below: plant 1, business unit 2, code and active 3, description 4,
        // applications title 5, after which index is 6.
        int index = 1;
        gridBagPanel.addComponent(lblPlant, index, 1);
        // Each field spans columns 2 to 5 so it lines up with the applications section below.
        gridBagPanel.addFilledComponent(txtPlant, index++, 2, 4, 1, 2);
        gridBagPanel.addComponent(lblBusinessUnit, index, 1);
        gridBagPanel.addFilledComponent(cmbBusinessUnit, index++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblCode, index, 1);
        gridBagPanel.addFilledComponent(txtCode, index, 2);		
        gridBagPanel.addComponent(cbActive, index++, 3, 2, 1);	 
        
        gridBagPanel.addComponent(lblDescription, index, 1);
        gridBagPanel.addFilledComponent(txtDescription, index++, 2, 4, 1, 2);
        gridBagPanel.addFilledComponent(titleApplications, index++, 1, 5, 1, 2);

        // Starts where the fixed rows end, 6, and advances by however many rows each licensed
        // module uses.
        int row = 6;
        if (hasRouteAssistantModule || hasRouteAssistantUSModule) {
            gridBagPanel.addComponent(cbRouteAssistant, row, 2);
            gridBagPanel.addComponent(lblVersion, row, 3, 1, 1) ;
            gridBagPanel.addComponent(txtRouteAssistantVersion, row, 4, 1, 1) ;
            // The off-cycle box sits one row below route assistant, so the route block takes two
            // rows even when the box is hidden.
            gridBagPanel.addComponent(cbLoadOffCycleCustomers, row + 1, 4);
            row += 2;
        }

        if (hasRouteAssistantUSModule) {
            // The US block takes two rows: web services with initial load, then the last load
            // timestamp.
            gridBagPanel.addComponent(lblWebServices, row, 3);
            gridBagPanel.addAnchoredComponent(cbInitialLoadRequired, row, 4, 1, 1, GridBagConstraints.WEST);
            gridBagPanel.addComponent(lblLastLoad, row + 1, 3, 1, 1);
            gridBagPanel.addComponent(dateLoadTimeRequired, row + 1, 4, 1, 1);
            row += 2;
        }

        if (hasLinenAssistantModule) {
            gridBagPanel.addAnchoredComponent(cbLinenAssistant, row, 2, GridBagConstraints.WEST);       
            row++;
        }

        if (hasPackingAssistantModule) {
            gridBagPanel.addComponent(cbPackingAssistant, row, 2);
            gridBagPanel.addComponent(lblPackingAssistantVersion, row, 3);
            gridBagPanel.addComponent(txtPackingAssistantVersion, row, 4);
            row++;
        }

        if(hasPickingAssistantModule) {
            gridBagPanel.addComponent(cbPickingAssistant, row, 2);
            gridBagPanel.addComponent(lblPickingAssistantVersion, row, 3);
            gridBagPanel.addComponent(txtPickingAssistantVersion, row, 4);
            row++;
        }
        
        if (hasRouteAssistantSoilScanModule || hasPackingAssistantModule || hasPickingAssistantModule) {
            gridBagPanel.addComponent(lblWorkstationSettings, row, 1);
            gridBagPanel.addComponent(cmbWorkstationSettings, row, 2, 3, 1);
            // The workstation row advances by two, leaving an empty row before the IP address or
            // the table.
            row += 2;
        }

        if (hasPDAPERLInterfaceModule) {
            gridBagPanel.addComponent(lblIPAddress, row, 1);
            gridBagPanel.addComponent(txtIPAddress, row, 2, 3, 1);
            row++;
        }
        
        JABSScrollTablePane scrollPane = new JABSScrollTablePane(descTable);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        JPanel panelGrid = new JPanel(new BorderLayout());
        panelGrid.setPreferredSize(new Dimension(280, 130));
        panelGrid.setBorder(BorderFactory.createLineBorder(Color.black));
        panelGrid.add(titleInUse, BorderLayout.NORTH);
        panelGrid.add(scrollPane, BorderLayout.CENTER);
        // The in-use table panel fills the rest of the grid below the last module row.
        gridBagPanel.addFilledComponent(panelGrid, row, 1, 5, 5, 1);

        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);
    }

    public PersistentObject load(long oID) throws Exception {
        // Loads the device by ID through the server's generic loader.
        return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID, MobileDevice.class);
    }

    public void store() throws Exception {
        // Sends the current object, already filled by mapScreenToObject, to the server to update
        // the stored record.
        ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the ID of the new record, which is written back onto the current
        // object so later store or remove calls refer to it.
        po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        // Deletes by the current object's ID and class.
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), MobileDevice.class);
    }

    protected boolean validateObject() {
        // The base checks, such as required fields, run first; a failure there skips the
        // application check.
        if (!super.validateObject()) {
            return false;
        }
        boolean selected = false;
        boolean hasNoModules = true ;
        
        // Checks run in order and stop at the first ticked box, each guarded by its module flag so
        // that uncreated boxes are never read.
        if (hasRouteAssistantModule || hasRouteAssistantUSModule) {
            selected = cbRouteAssistant.isSelected();
        }
        if (hasLinenAssistantModule && !selected) {
            selected = cbLinenAssistant.isSelected();
        }
        if (hasPackingAssistantModule && !selected) {
            selected = cbPackingAssistant.isSelected();
        }
        if (hasPickingAssistantModule && !selected) {
            selected = cbPickingAssistant.isSelected();
        }
        // Soil scan and the IP interface are not counted: a plant with only those modules has
        // nothing to tick and passes.
        hasNoModules = !hasRouteAssistantModule && !hasRouteAssistantUSModule && !hasLinenAssistantModule
                && !hasPackingAssistantModule && !hasPickingAssistantModule ;
        
        if (hasNoModules)
            return true ;
        
        // Example: route and packing modules present, both boxes unticked, so selected stays false
        // and an error dialog blocks the save.
        if (!selected) {
            JOptionPane.showMessageDialog(this, res.getString("msgSpecifiedApp"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Reports whether a unit with the same ID is in the list; a null unit yields false and the
     * list is only read, never changed.
     */
    public boolean checkIfBusinessUnitExists(BusinessUnit businessUnit, ArrayList<BusinessUnit> businessUnits) {
        if (businessUnit == null) {
            return false;
        }
        // The scan goes from the start and a null entry ends it with false, so only entries before
        // the first null are compared.
        for (BusinessUnit bu : businessUnits) {
            if (bu == null) {
                return false;
            }
            if (bu.getID() == businessUnit.getID()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Single-column table model listing the known major versions of one application, chosen by the
     * ROUTEASSISTANT or LINENASSISTANT selector.
     */
    private class AppVersionComboModel extends ABSPOTableModel {

        private int app;

        /**
         * Any other selector value leaves the data list empty.
         */
        public AppVersionComboModel(int app) {
            this.app = app;
            ArrayList versions = new ArrayList();
            switch (app) {
                case ROUTEASSISTANT:
                    versions.add("2.x");
                    versions.add("3.x");
                    versions.add("4.x");
                    versions.add("5.x");
                    versions.add("6.x");
                    versions.add("7.x");
                    break;
                case LINENASSISTANT:
                    versions.add("1.x");
                    versions.add("2.x");
                    versions.add("3.x");
                    versions.add("4.x");
                    break;
            }
            setDataArray(versions);
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return "Version";
                default :
                    return null ;
            }
        }

        /**
         * Values are taken from the fixed lists below, not from the data array; the column number
         * is ignored and an unknown selector gives null.
         */
        public Object getValueAt(int row, int col) {
            switch (app) {
                case ROUTEASSISTANT:
                    return getValueAtRoute(row, col);
                case LINENASSISTANT:
                    return getValueAtLinen(row, col);
            }

            return null;
        }

        /**
         * Rows 0 to 5 give 2.x to 7.x, in the same order as the constructor's list; any other row
         * gives null.
         */
        public Object getValueAtRoute(int row, int col) {
            switch (row) {
                case 0:
                    return "2.x";
                case 1:
                    return "3.x";
                case 2:
                    return "4.x";
                case 3:
                    return "5.x";
                case 4:
                    return "6.x";
                case 5:
                    return "7.x";
            }

            return null;
        }

        /**
         * Rows 0 to 3 give 1.x to 4.x; any other row gives null.
         */
        public Object getValueAtLinen(int row, int col) {
            switch (row) {
                case 0:
                    return "1.x";
                case 1:
                    return "2.x";
                case 2:
                    return "3.x";
                case 3:
                    return "4.x";
            }

            return null;
        }
    }

    /**
     * Read-only style table listing the descriptions the device is in use by, one per row.
     */
    class DescriptionTable extends JABSTable {

        DescriptionTableModel descModel;

        public DescriptionTable() {
            DefaultTableColumnModel tableColumnModel = new DefaultTableColumnModel();
            // A single column of preferred width 500 maps to model column 0, the description.
            tableColumnModel.addColumn(new TableColumn(0, 500));
            super.setColumnModel(tableColumnModel);
            descModel = new DescriptionTableModel();
            super.setModel(descModel);
            // Column reordering is turned off so the header cannot be dragged.
            getTableHeader().setReorderingAllowed(false);
        }

        public void populate(ArrayList list) {
            // Hands the list to the model, which turns each element into a row through
            // mapObjectToRow.
            descModel.populate(list);
        }
    }

    class DescriptionTableModel extends ABSDefaultTableModel {

        public DescriptionTableModel() {
            // Declares the single String column titled Description that each row fills.
            addColumn(null, "Description", java.lang.String.class, true, null);
        }

        protected ArrayList mapObjectToRow(Object obj) {
            // Each element must be a String, since the cast throws ClassCastException for anything
            // else; it becomes a one-cell row.
            String desc = (String) obj;
            ArrayList row = new ArrayList();
            row.add(desc);
            return row;
        }
    }
}
