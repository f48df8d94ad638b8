/*
 * Builds a Swing dialog for moving stock. The user picks a source: stockroom, optional area,
 * location, product and size ranges, grade, uniqueness and customer filters. They also pick a
 * destination: stockroom, optional area, location and customer change. The move then runs on the
 * app server in a background thread. initializeMainPanel creates and wires the widgets and ends in
 * fillDefaults, which prefills from the location and reservation given to setCallParameters or
 * restores the last run from a properties file. Listeners keep the customer checkboxes consistent
 * through setCBCustRelated and reload destination locations through populatecmbToLocation, which
 * caches its last criteria. actionOk validates everything and starts a MyThread that saves the
 * selection and calls moveStockProcess while a progress dialog follows the server callback.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Extends ABSSelectionDialog, whose btnOk, btnCancel, mainPanel and southPanel fields are filled
 * in and laid out by initializeMainPanel.
 */
public class MoveStockForm extends ABSSelectionDialog {
    /**
     * Assigned only in initializeMainPanel; both constructors read the bundle into a local of the
     * same name, so this field stays null until initializeMainPanel runs, and actionOk and
     * MyThread depend on it being set.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblProductSelection;
    JABSFaddingLabel lblDestinationSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromStockroom;
    private StockRoomComboBox cmbFromStockroom;

    JLabel lblFromLocation;
    JLabel lblToLocation;

    JLabel lblFromArea;
    JLabel lblToArea;

    StockRoomLocationComboBox cmbFromLocation;
    StockRoomLocationComboBox cmbToLocation;

    AreaComboBox cmbFromArea;
    AreaComboBox cmbToArea;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private ProductComboBox cmbFromProduct;
    private ProductComboBox cmbToProduct;
    private JABSCheckBox cbAllProducts;

    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;
    private JABSCheckBox cbFromCustomerRelated;
    private JABSCheckBox cbFromCustomerOwned;
    private JABSCustomerSearchField srfFromCustomer;

    private JLabel lblToStockroom;
    private StockRoomComboBox cmbToStockroom;

    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbGeneralStock;

    private JLabel lblStock;
    private ABSRBBtnGroup btnGroupShowStock;
    private ABSRBBtnGroup btnGroupUniqueStock;

    private JLabel lblReasonCode;
    private ReasonCodeComboBox cmbReasonCode;

    private JLabel lblChangeToStock;
    /**
     * Stock item loaded by refreshCustomerForSDI for the current source location;
     * fillDefaultCustomer reads its customer and owned flag to tick the source customer boxes.
     */
    private StockDefinitionPerItem stockDefinitionItem;

    private JABSCheckBox cbOverflow;
    /**
     * Cached by getSysUserID after the first successful profile load, so the server is asked only
     * until a profile comes back.
     */
    private SysUserProfile currentUser;

    private JABSCheckBox cbChangeStockCustRelated;
    private JABSCheckBox cbChangeStockCustOwned;
    private JABSOKButton btnTest;

    /**
     * Reset in initializeMainPanel and joined to the user config folder by
     * getMoveStockSelectionsFileName; both the save and the restore use that one path.
     */
    String moveStockFileName = "MoveStockSelections.properties";
    /**
     * Reservation passed to setCallParameters; only when it and p_srl are both set does
     * fillDefaults preselect product, size, grade and customer from it.
     */
    private StockReservationPerGrade p_srg = null;
    /**
     * Location passed to setCallParameters; when non-null the source stockroom and location are
     * locked to it, and loadSelections ignores the saved file.
     */
    private StockRoomLocation p_srl;

    /**
     * Chooses, in fillDefaults, between restoring the saved file and only reloading destination
     * locations; initializeMainPanel forces it to true.
     */
    private boolean p_loadSelection = true;
    /**
     * Products for which the size lists were last loaded; setSizeSelectionEnabled skips reloading
     * sizes when the current from or to product matches these.
     */
    private Product prevProdFrom;
    private Product prevProdTo;
    /**
     * Grid refreshed by MyThread.processFinished once a move finishes; the one-argument
     * constructor leaves it null, so nothing is refreshed then.
     */
    private JABSTablePanel parentPanel;
    /**
     * True only when the USEMOVESTOCKDIALOGEXT setting is 1; actionOk then refuses a move whose
     * source and destination stockrooms differ.
     */
    private boolean useMoveStockDialogExt;
    /**
     * Last source stockroom whose locations were loaded; starting at -1 makes the first real
     * selection always load its locations.
     */
    private long prevFromStockRoom_id = -1;
    /**
     * Destination stockroom of the last reload done by populatecmbToLocation; used by the
     * stockChanged shortcut there to skip a reload for the same stockroom.
     */
    private long prevToStockroom_id = -1;
    /**
     * Source location for which refreshCustomerForSDI last loaded a stock item; re-selecting the
     * same location skips the server call.
     */
    private long prevFromLocation_id = -1;

    /**
     * Criteria of the last destination-location reload, kept so populatecmbToLocation can skip
     * identical reloads; null until the first reload.
     */
    SelectionCriteria prevSc = null;
    /**
     * Value 1 creates and shows the area combos; with any other value cmbFromArea, cmbToArea and
     * their labels stay null, which is why every use is guarded by a check for 1.
     */
    private int useStockRoomLocationArea;
    /**
     * Above 0 creates cbGeneralStock, otherwise that box stays null and every use checks for null;
     * exactly 1 also makes actionOk ask for confirmation before moving customer stock to general
     * stock.
     */
    private int allowChangeToLaundryStock;

    /**
     * Sets the title from a local bundle, clears the call parameters and reads settings; no
     * widgets exist yet, so setCallParameters and fillDefaults only work after initializeMainPanel
     * has run.
     */
    public MoveStockForm(Frame f) throws Exception {
        super(f);
        ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStock_Res");
        setTitle(res.getString("titleMoveStock"));
        p_srg = null;

        p_srl = null;
        p_loadSelection = true;
        parentPanel = null;
        getSystemSettings();
    }

    /**
     * Same as the other constructor but keeps the panel whose grid is refreshed after a move;
     * p_srg, p_srl and p_loadSelection keep their field initial values of null, null and true.
     */
    public MoveStockForm(Frame f, JABSTablePanel parentPanel) throws Exception {
        super(f);
        ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStock_Res");
        setTitle(res.getString("titleMoveStock"));

        this.parentPanel = parentPanel;
        getSystemSettings();
    }

    /**
     * Reads three integer settings through ProxyAppServer. For example, USEMOVESTOCKDIALOGEXT 1
     * gives true and 0 or 2 gives false. On any failure the error is reported and the extension
     * and area mode fall back to off, while allowChangeToLaundryStock keeps whatever value it
     * already had.
     */
    private void getSystemSettings() {
        int i = 0;

        try {
            useMoveStockDialogExt = false;
            i = ProxyAppServer.getInstance().getIntegerSettingValue("USEMOVESTOCKDIALOGEXT");
            useMoveStockDialogExt = (i == 1);
            allowChangeToLaundryStock = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGETOLAUNDRYSTOCK");
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            useMoveStockDialogExt = false;
            useStockRoomLocationArea = 0;
        }
    }

    /**
     * Stores the source location and reservation and reruns fillDefaults, which needs the combos
     * built by initializeMainPanel. With srl null and loadSelection false, the saved file is
     * skipped and only destination locations are reloaded.
     */
    public void setCallParameters(StockRoomLocation srl,
            StockReservationPerGrade srg, boolean loadSelection) {
        p_srg = srg;

        p_srl = srl;
        p_loadSelection = loadSelection;
        fillDefaults();
    }

    /**
     * Returns the current user's ID, loading the profile through the application access manager on
     * first use. It returns -1 when the load throws or yields null, and because the cache then
     * stays null the next call tries again. The ID filters destination stockrooms by servicing
     * user group.
     */
    private long getSysUserID() {
        if (currentUser == null) {
            try {
                currentUser = (SysUserProfile)ProxyAppServer.getInstance().
                    getApplicationAccessMgr().genericLoad(ProxyAppServer.
                        getInstance().getCurrentSysUserID(), SysUserProfile.class);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            if (currentUser == null) {
                return -1;
            } else {
                return currentUser.getID();
            }

        } else {
            return currentUser.getID();
        }
    }

    /**
     * Radio model for the grade filter: values 1, 2 and 3 labelled by rbNew, rbUsed and rbBoth.
     * actionOk reads the value into stockGrade and saveSelections stores it as StockGrade.
     * fillDefaults picks 1 for a new-garment grade, 2 for any other grade, and 3 by default.
     */
    private class ShowStockRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStock_Res");

        ShowStockRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbNew");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbUsed");

            optionValues[2] = 3;
            optionText[2] = res.getString("rbBoth");
        }
    }

    /**
     * Radio model for the uniqueness filter with values 1, 2 and 3 labelled rbUnique, rbNon_Unique
     * and rbBoth; its value is sent and saved as stockType.
     */
    private class StockUniqueRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStock_Res");

        StockUniqueRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbUnique");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbNon_Unique");

            optionValues[2] = 3;
            optionText[2] = res.getString("rbBoth");
        }
    }

    /**
     * Sets the starting state. With a source location, the source stockroom and location are
     * locked to it. With a reservation as well, product, size, grade, customer and destination are
     * prefilled and the method returns early. Every other case, including an exception while
     * loading the reservation's data, falls through to the reset at the end, then restores the
     * saved file or just reloads destination locations.
     */
    private void fillDefaults() {
        // The source stockroom list is refreshed before any item is selected, so the selections
        // below are made against a current list.
        cmbFromStockroom.refreshCurrentBU();

        cmbFromLocation.setEnabled(true);

        if (p_srl != null) {
            cmbFromStockroom.setSelectedItem(p_srl.getStockRoom());
            cmbFromStockroom.setEnabled(false);

            // Area widgets exist only in area mode; otherwise cmbFromArea is null and must not be
            // touched.
            if (useStockRoomLocationArea == 1) {
                cmbFromArea.refreshForStockroomLocation(((StockRoom)
                    cmbFromStockroom.getSelectedItem()).getID());
            }

            // Disabled so the user can't change the fixed source; its list is refreshed for the
            // locked stockroom before p_srl is selected into it.
            cmbFromLocation.setEnabled(false);
            cmbFromLocation.refreshLocations(((StockRoom)
                                             cmbFromStockroom.getSelectedItem()).
                                             getID());
            cmbFromLocation.setSelectedItem(p_srl);

            if (p_srg != null) {
                cbAllProducts.setSelected(false);

                try {
                    // The reservation's stock item and quality grade are reloaded by ID through
                    // the server, and these loaded objects supply the product, size, customer,
                    // owned flag and new-garment flag used below.
                    StockDefinitionPerItem sdi = (StockDefinitionPerItem)
                                                 ProxyAppServer.getInstance().
                                                 getStockRoomMgr().
                                                 genericLoad(p_srg.
                            getStockDefinitionPerItem().getID(),
                                        StockDefinitionPerItem.class);
                    QualityGrade qd = (QualityGrade)
                                      ProxyAppServer.getInstance().
                                      getGarmentMgr().
                                      genericLoad(p_srg.getQualityGrade().getID(),
                            QualityGrade.class);
                    // Both product lists are filled from the source location, so the from and to
                    // combos offer the same products and can both show the reservation's product.
                    cmbFromProduct.refreshForStockRoomLocation(((
                            StockRoomLocation) cmbFromLocation.
                            getSelectedItem()).getID());
                    cmbToProduct.refreshForStockRoomLocation(((
                            StockRoomLocation) cmbFromLocation.
                            getSelectedItem()).getID());

                    cmbFromProduct.setSelectedItem(sdi.getProduct());
                    cmbToProduct.setSelectedItem(sdi.getProduct());
                    cbAllSizes.setSelected(false);
                    cbAllSizes.setEnabled(true);
                    cmbFromSize.setEnabled(true);
                    cmbToSize.setEnabled(true);

                    // A size list needs a product: both lists are loaded for the source location
                    // and the from-product, then both ends are set to the reservation's size,
                    // making the range a single size.
                    cmbFromSize.refreshForStockLocation(((StockRoomLocation)
                            cmbFromLocation.getSelectedItem()).getID(),
                                                        ((Product)
                            cmbFromProduct.getSelectedItem()).getID());
                    cmbFromSize.setSelectedItem(sdi.getSizeDefinition());
                    cmbToSize.refreshForStockLocation(((StockRoomLocation)
                            cmbFromLocation.getSelectedItem()).getID(),
                                                        ((Product) (
                            Product) cmbFromProduct.
                            getSelectedItem()).getID());
                    cmbToSize.setSelectedItem(sdi.getSizeDefinition());

                    // Recording these products makes setSizeSelectionEnabled treat the size lists
                    // just loaded as current and not reload them.
                    prevProdFrom = (Product) cmbFromProduct.getSelectedItem();
                    prevProdTo = (Product) cmbToProduct.getSelectedItem();

                    // For example, a reservation whose grade reports a new garment selects grade
                    // value 1; any other grade selects 2, never 3 on this path.
                    if (qd.isNewGarment()) {
                        btnGroupShowStock.setSelectedValue(1);
                    } else {
                        btnGroupShowStock.setSelectedValue(2);
                    }

                    // Order matters: setFromCustomerSelection clears srfFromCustomer, so the
                    // item's customer is put in afterwards; an item without a customer leaves the
                    // related box unticked.
                    cbFromCustomerRelated.
                            setSelected(sdi.getCustomer() != null);
                    setFromCustomerSelection();
                    srfFromCustomer.setPersistentObject(sdi.getCustomer());
                    cbFromCustomerOwned.setSelected(sdi.isCustomerOwned());

                    // Recomputes the destination customer boxes against the source boxes ticked
                    // just above; for example, a ticked from-related box disables the
                    // change-related box.
                    setChangeToCustomer();

                    if (p_srl != null) {
                        // The destination list is filtered by user and source stockroom and then
                        // set to the source stockroom itself, so by default stock stays in its
                        // stockroom.
                        cmbToStockroom.refreshServicedByUserGroupAndStockroom(
                                getSysUserID(),
                                p_srl.getStockRoom().getID());
                        cmbToStockroom.setSelectedItem(p_srl.getStockRoom());

                        if (useStockRoomLocationArea == 1) {
                            cmbFromArea.refreshForStockroomLocation(
                                    ((StockRoom) cmbFromStockroom.
                                     getSelectedItem()).getID());
                            // If the location's area code is not in the list, the selection reads
                            // back null; refreshExtraObject is then called with that code and the
                            // selection repeated. The to-area side does the same.
                            cmbFromArea.setSelectedItem(p_srl.getAreaCode());
                            if (((String) cmbFromArea.getSelectedItem()) ==
                                    null) {
                                cmbFromArea.refreshExtraObject(p_srl.
                                        getAreaCode());
                                cmbFromArea.setSelectedItem(p_srl.getAreaCode());
                            }
                            cmbToArea.setSelectedItem(p_srl.getAreaCode());
                            if (((String) cmbToArea.getSelectedItem()) == null) {
                                cmbToArea.refreshExtraObject(p_srl.getAreaCode());
                                cmbToArea.setSelectedItem(p_srl.getAreaCode());
                            }
                        }
                    }

                    // Returning here skips the reset below and the saved-file restore, keeping the
                    // reservation's prefill.
                    populatecmbToLocation();
                    return;

                } catch (Exception e) {
                    // After the error dialog the method falls through to the reset below, so a
                    // failed prefill leaves the dialog in its default state.
                    ExceptionHandler.handleWithDialog(e, "");
                }
            }
        } else {
            cmbFromStockroom.setEnabled(true);
        }

        // Default state: both radio groups on value 3, all products with no product picked, and
        // both customer search fields disabled.
        btnGroupShowStock.setSelectedValue(3);
        btnGroupUniqueStock.setSelectedValue(3);

        cbAllProducts.setSelected(true);
        cmbFromProduct.setSelectedItem(null);
        cmbToProduct.setSelectedItem(null);
        // Disabling product selection also ticks and disables the all-sizes box and clears both
        // size combos.
        setProductSelectionEnabled(false);

        srfToCustomer.setEnabled(false);
        srfFromCustomer.setEnabled(false);

        //load values from old selection
        if (p_loadSelection) {
            // loadSelections returns false without touching widgets when p_srl is set, so a dialog
            // opened for a location without a reservation ignores the saved file.
            loadSelections();
        } else {

            populatecmbToLocation();
        }
    }

    private void setStockroomSelectionEnabled(boolean enabled) {
        cmbFromStockroom.setEnabled(enabled);
        cmbToStockroom.setEnabled(enabled);
        if (!enabled) {
            cmbFromStockroom.clearField();
            cmbToStockroom.clearField();
        }
        if (enabled) {
            cmbFromStockroom.setSelectedIndex(0);
            cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().
                                            getSize() - 1);
        }
    }

    /**
     * With all-sizes ticked, both size combos are cleared and disabled whatever enabled says.
     * Otherwise the combos follow enabled and are cleared when disabled. On enable, the lists
     * reload only when neither product matches the last loaded ones and both products are set;
     * then from-size takes the first entry and to-size the last, so five sizes give indexes 0 and
     * 4.
     */
    private void setSizeSelectionEnabled(boolean enabled) {

        if (cbAllSizes.isSelected()) {
            disableSizesIfRequired();
            return;
        }

        cmbFromSize.setEnabled(enabled);
        cmbToSize.setEnabled(enabled);

        if (!enabled) {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
        if (enabled) {

            if ((prevProdFrom == ((Product) cmbFromProduct.getSelectedItem())) ||
                prevProdTo == ((Product) cmbToProduct.getSelectedItem())) {
            }

            else if ((((Product) cmbFromProduct.getSelectedItem()) == null) ||
                     (((Product) cmbToProduct.getSelectedItem()) == null)) {

            } else {
                // Both size lists are built from the source location and the from-product, which
                // needs a source location to be selected at this point.
                cmbFromSize.refreshForStockLocation(((StockRoomLocation)
                        cmbFromLocation.getSelectedItem()).getID(),
                                                    ((Product) cmbFromProduct.
                        getSelectedItem()).getID());
                cmbFromSize.setSelectedIndex(0);

                cmbToSize.refreshForStockLocation(((StockRoomLocation)
                        cmbFromLocation.getSelectedItem()).getID(),
                                                  ((Product) (
                        Product) cmbFromProduct.
                        getSelectedItem()).getID());
                cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
                prevProdFrom = (Product) cmbFromProduct.getSelectedItem();
                prevProdTo = (Product) cmbToProduct.getSelectedItem();
            }
        }
    }

    /**
     * Both products are cleared every time. Disabling forces the all-sizes box ticked and
     * disabled. Enabling defers to checkProductSelection, which returns at once because the
     * products were just cleared, so the size widgets stay as they are until a product is chosen.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        cmbFromProduct.setEnabled(enabled);
        cmbToProduct.setEnabled(enabled);
        cmbFromProduct.setSelectedItem(null);
        cmbToProduct.setSelectedItem(null);

        if (!enabled) {
            cbAllSizes.setSelected(true);
            cbAllSizes.setEnabled(false);
            setSizeSelectionEnabled(false);
        } else {
            checkProductSelection();
        }
    }

    /**
     * Settings are read again first because they decide which widgets exist: area combos only in
     * area mode 1, the general-stock box only when the laundry setting is above 0. Listeners are
     * attached as each widget is created, then everything is placed on mainPanel and the button
     * row is rebuilt. fillDefaults runs last with p_loadSelection forced true.
     */
    public void initializeMainPanel() throws Exception {
        moveStockFileName = "MoveStockSelections.properties";
        res = ABSResourceBundle.getBundle("MoveStock_Res");

        getSystemSettings();

        // The superclass OK button is relabelled from the bundle and runs actionOk for a real
        // move.
        btnOk.setText(res.getString("btnMove"));

        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));

        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // On a new source stockroom, the destination stockroom list is reloaded for the user and
        // that stockroom. Source locations, and areas in area mode, reload only when the ID
        // differs from prevFromStockRoom_id, so re-selecting the same stockroom keeps the location
        // list. The destination stockroom then follows the source, and in area mode the
        // destination areas reload for it.
        cmbFromStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cmbFromStockroom)) {
                    if (((StockRoom) cmbFromStockroom.
                         getSelectedItem()) != null) {
                        cmbToStockroom.refreshServicedByUserGroupAndStockroom(
                                getSysUserID(),
                                ((StockRoom) cmbFromStockroom.
                                 getSelectedItem()).getID());
                        if (((StockRoom) cmbFromStockroom.
                             getSelectedItem()).getID() !=
                            prevFromStockRoom_id) {
                            if (useStockRoomLocationArea == 0) {
                                cmbFromLocation.refreshLocations(((
                                        StockRoom) cmbFromStockroom.
                                        getSelectedItem()).getID());
                            } else {
                                cmbFromArea.refreshForStockroomLocation(
                                        ((StockRoom)
                                         cmbFromStockroom.
                                         getSelectedItem()).getID());

                                cmbFromLocation.refreshLocations(((StockRoom)
                                        cmbFromStockroom.getSelectedItem()).
                                        getID());
                            }
                        }
                        cmbToStockroom.setSelectedItem(cmbFromStockroom.
                                getSelectedItem());
                        if (useStockRoomLocationArea == 1) {
                            cmbToArea.refreshForStockroomLocation(
                                    ((StockRoom) cmbToStockroom.
                                     getSelectedItem()).getID());
                        }

                        prevFromStockRoom_id = ((StockRoom) cmbFromStockroom.
                                                getSelectedItem()).getID();

                    }
                }
            }
        });

        lblFromLocation = new JLabel();
        lblFromLocation.setText(res.getString("lblFromLocation_Text"));
        cmbFromLocation = StockRoomLocationComboBox.createComboBox();
        cmbFromLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Reacts only to selectedItem changes of cmbFromLocation. A new non-null source location
        // reloads both product lists for it and resets the product filter to all with both product
        // combos disabled. It then recomputes destination locations and loads that location's
        // stock item defaults through refreshCustomerForSDI; a null selection changes nothing.
        cmbFromLocation.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (cmbFromLocation.equals(e.getSource()) &&
                    "selectedItem".equals(e.getPropertyName())) {
                    if (((StockRoomLocation) cmbFromLocation.
                         getSelectedItem()) != null) {
                        cmbFromProduct.refreshForStockRoomLocation(((
                                StockRoomLocation) cmbFromLocation.
                                getSelectedItem()).getID());
                        cmbToProduct.refreshForStockRoomLocation(((
                                StockRoomLocation) cmbFromLocation.
                                getSelectedItem()).getID());
                        cbAllProducts.setSelected(true);
                        cmbFromProduct.setSelectedItem(null);
                        cmbFromProduct.setEnabled(false);
                        cmbToProduct.setSelectedItem(null);
                        cmbToProduct.setEnabled(false);
                        populatecmbToLocation();
                        refreshCustomerForSDI();
                    }
                }
            }
        });

        if (useStockRoomLocationArea == 1) {
            lblFromArea = new JLabel();
            lblFromArea.setText(res.getString("lblFromArea_Text"));
            cmbFromArea = AreaComboBox.createComboBox();
            cmbFromArea.removeAllItems();
            cmbFromArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Builds criteria from the current source stockroom and the chosen area and reloads
            // source locations with them. A null or blank area adds an area condition with no
            // value; an area such as A1 adds one carrying the text A1. The stockroom cast assumes
            // a source stockroom is selected.
            cmbFromArea.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("stockRoom",
                                    1,
                                    Long.valueOf(((StockRoom) 
                                    cmbFromStockroom.
                                    getSelectedItem()).
                                    getID()),
                                    9);
                    if (cmbFromArea.getSelectedItem() == null ||
                        ((String) cmbFromArea.getSelectedItem()).
                        trim().equals("")) {
                        sc.addCondition("sl.areacode",
                                        13,
                                        null, 9);
                    } else {
                        sc.addCondition("sl.areacode", 
                            1, 
                            (String) cmbFromArea.getSelectedItem(), 
                                        9);
                    }
                    cmbFromLocation.refreshLocations(sc);
                }
            });
        }

        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("lblProductSelection_Text"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        cmbFromProduct = ProductComboBox.createComboBox();
        cmbFromProduct.setOptimiseCombo(true);
        cmbFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProduct.getAccessibleContext().setAccessibleName(res.getString("lblFromProduct_Text"));
        // Any change of the from-product rechecks whether a size range can be picked;
        // checkProductSelection does nothing until both products are set.
        cmbFromProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cmbFromProduct)) {
                    checkProductSelection();
                }
            }
        });

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        cmbToProduct = ProductComboBox.createComboBox();
        cmbToProduct.setOptimiseCombo(true);
        cmbToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cmbToProduct)) {
                    checkProductSelection();
                }
            }
        });

        // Links the from and to product combos through the superclass helper; the size combos are
        // linked the same way below.
        linkFromToField(cmbFromProduct, cmbToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll_Text"));
        // Ticking all-products disables and clears both product combos and sizes; unticking
        // enables them. Either way destination locations are recomputed, because a single shared
        // product adds a product condition there.
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cbAllProducts)) {
                    setProductSelectionEnabled(!cbAllProducts.isSelected());
                    populatecmbToLocation();
                }
            }
        });

        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);

        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);

        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("cbAll_Text"));
        // Ticking all-sizes clears and disables both size combos; unticking enables them and may
        // reload the size lists.
        cbAllSizes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cbAllSizes)) {
                    setSizeSelectionEnabled(!cbAllSizes.isSelected());
                }
            }
        });

        cbFromCustomerRelated = new JABSCheckBox();
        cbFromCustomerRelated.setText(res.getString("cbFromCustomerRelated"));
        // setFromCustomerSelection runs first, so the destination reload sees the adjusted boxes
        // and a cleared source customer. The general-stock box is then reset to match the new
        // source boxes.
        cbFromCustomerRelated.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cbFromCustomerRelated)) {
                    setFromCustomerSelection();
                    populatecmbToLocation();
                    actionSelectDeselectGeneralStock();
                }
            }
        });

        cbFromCustomerOwned = new JABSCheckBox();
        cbFromCustomerOwned.setText(res.getString("cbFromCustomerOwned"));
        // Same sequence as the related box; ticking owned also ticks and locks the related box
        // through setCBCustRelated.
        cbFromCustomerOwned.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cbFromCustomerOwned)) {
                    setFromCustomerSelection();
                    populatecmbToLocation();
                    actionSelectDeselectGeneralStock();
                }
            }
        });

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // A chosen source customer becomes a customer condition in populatecmbToLocation when the
        // related box is ticked, so the destination list is reloaded.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(srfFromCustomer)) {
                    populatecmbToLocation();
                }
            }
        });

        lblStock = new JLabel();
        lblStock.setText(res.getString("lblStock_Text"));
        // Each model builds its three-button group; buttons 1 to 3 are laid out individually
        // further down.
        btnGroupShowStock = new ShowStockRBBtnGroup().createABSRBBtnGroup();
        btnGroupUniqueStock = new StockUniqueRBBtnGroup().createABSRBBtnGroup();

        lblDestinationSelection = new JABSFaddingLabel();
        lblDestinationSelection.setText(res.getString
                                        ("lblDestinationSelection_Text"));

        lblToStockroom = new JLabel();
        lblToStockroom.setText(res.getString("lblToStockroom_Text"));

        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Without area mode, destination locations reload with stockChanged true, which skips the
        // reload when this stockroom was the last one used. With area mode only the to-area list
        // is refreshed, and destination locations come from the to-area listener.
        cmbToStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cmbToStockroom)) {
                    if (useStockRoomLocationArea == 0) {
                        populatecmbToLocation(true);
                    } else {
                        cmbToArea.refreshForStockroomLocation(((StockRoom)
                            cmbToStockroom.getSelectedItem()).getID());
                    }
                    return;
                }
            }
        });
        
        // Overflow switches populatecmbToLocation between its two branches, which filter on
        // different customer columns and on a different overflowlocation value.
        cbOverflow = new JABSCheckBox();
        cbOverflow.setText(res.getString("cbOverfolow"));
        cbOverflow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cbOverflow)) {
                    populatecmbToLocation();
                }
            }
        });

        if (useStockRoomLocationArea == 1) {
            lblToArea = new JLabel();
            lblToArea.setText(res.getString("lblToArea_Text"));
            cmbToArea = AreaComboBox.createComboBox();
            cmbToArea.removeAllItems();
            cmbToArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Mirrors the source area listener, but fills cmbToLocation through refreshLocations
            // instead of the refreshLocationswithSPL call used by populatecmbToLocation.
            cmbToArea.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SelectionCriteria sc = new SelectionCriteria();
                    // The to-area filter uses the destination stockroom.
                    sc.addCondition("stockRoom",
                                    1,
                                    Long.valueOf(((StockRoom) cmbToStockroom.
                                     getSelectedItem()).getID()),
                                    9);
                    if (cmbToArea.getSelectedItem() == null ||
                        ((String) cmbToArea.getSelectedItem()).trim().
                        equals("")) {
                        sc.addCondition("sl.areacode",
                                        13,
                                        null,
                                        9);
                    } else {
                        sc.addCondition("sl.areacode",
                                        1,
                                        (String) cmbToArea.getSelectedItem(),
                                        9);
                    }

                    cmbToLocation.refreshLocations(sc);
                }
            });
        }

        lblToLocation = new JLabel();
        lblToLocation.setText(res.getString("lblToLocation_Text"));
        cmbToLocation = StockRoomLocationComboBox.createComboBox();
        cmbToLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblChangeToStock = new JLabel();
        lblChangeToStock.setText(res.getString("lblChangeToStock"));

        cbChangeStockCustRelated = new JABSCheckBox();
        cbChangeStockCustRelated.setText(res.getString
                ("cbFromCustomerRelated"));
        // setChangeToCustomer runs only for this box's own events, but the destination reload and
        // the general-stock reset run for every event.
        cbChangeStockCustRelated.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cbChangeStockCustRelated)) {
                    setChangeToCustomer();
                }
                populatecmbToLocation();
                actionSelectDeselectGeneralStock();
            }
        });

        cbChangeStockCustOwned = new JABSCheckBox();
        cbChangeStockCustOwned.setText(res.getString("cbFromCustomerOwned"));
        // After the usual updates, checkSrfToCustomer makes the destination customer field follow
        // the two change boxes, clearing it when both are off.
        cbChangeStockCustOwned.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(cbChangeStockCustOwned)) {
                    setChangeToCustomer();
                }
                populatecmbToLocation();
                actionSelectDeselectGeneralStock();
                checkSrfToCustomer();
            }
        });
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(srfToCustomer)) {
                    populatecmbToLocation();
                }
            }
        });

        // Created only when the laundry setting is above 0; it starts unticked and disabled, and
        // actionSelectDeselectGeneralStock enables it once a source customer box is ticked.
        if (allowChangeToLaundryStock > 0) {
            cbGeneralStock = new JABSCheckBox();
            cbGeneralStock.setText(res.getString("cbGeneralStock"));
            cbGeneralStock.setVisible(allowChangeToLaundryStock > 0);
            cbGeneralStock.setEnabled(false);
            cbGeneralStock.setSelected(false);
            // Ticking general stock, or having from-owned ticked, clears change-owned;
            // change-related ends ticked only when neither general stock nor from-related is
            // ticked. For example, with from-related and general stock both ticked, both change
            // boxes end unticked and the destination customer field is cleared and disabled.
            cbGeneralStock.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (cbGeneralStock.isSelected() ||
                        cbFromCustomerOwned.isSelected()) {
                        cbChangeStockCustOwned.setSelected(false);
                    }
                    cbChangeStockCustRelated.setSelected(!cbGeneralStock.
                            isSelected() && !cbFromCustomerRelated.isSelected());
                    checkSrfToCustomer();
                }
            });
        }

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString
                                          ("lblMiscellaneousSelection_Text"));

        lblReasonCode = new JLabel();
        lblReasonCode.setText(res.getString("lblReasonCode"));

        // actionOk refuses to run without a reason code, and the chosen code's ID is both sent to
        // the server and saved.
        cmbReasonCode = ReasonCodeComboBox.createComboBox(true, "MoveStock");
        cmbReasonCode.refresh(null);
        lblReasonCode.setLabelFor(cmbReasonCode);
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Create Test Run
        btnTest = new JABSOKButton();
        btnTest.setText(res.getString("btnTest_Run"));
        btnTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (actionTestRun()) {
                    MainFrame.getInstance().markButtonSelected(false);
                    dispose();
                }
            }
        });

        // Layout
        mainPanel = new ABSGridBagPanel();
        // idx is the row passed to each call; components given the same idx share a row, and the
        // post-increment on a row's last call moves on to the next row.
        int idx = 1;
        mainPanel.addComponent(lblFromStockroom, idx, 1);
        mainPanel.addComponent(cmbFromStockroom, idx++, 2, 2, 1);

        // These rows exist only in area mode, so every later row shifts down by one when they are
        // present.
        if (useStockRoomLocationArea == 1) {
            mainPanel.addComponent(lblFromArea, idx, 1);
            mainPanel.addComponent(cmbFromArea, idx++, 2, 2, 1);
        }

        mainPanel.addComponent(lblFromLocation, idx, 1);
        mainPanel.addComponent(cmbFromLocation, idx++, 2, 2, 1);

        mainPanel.addFilledComponent(lblProductSelection, idx++, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromProduct, idx, 1);
        mainPanel.addComponent(cmbFromProduct, idx, 2, 2, 1);
        mainPanel.addComponent(lblToProduct, idx, 4);
        mainPanel.addComponent(cmbToProduct, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllProducts, idx++, 8, 1, 1);

        mainPanel.addComponent(lblFromSize, idx, 1);
        mainPanel.addComponent(cmbFromSize, idx, 2, 2, 1);
        mainPanel.addComponent(lblToSize, idx, 4);
        mainPanel.addComponent(cmbToSize, idx, 5, 2, 1);
        mainPanel.addComponent(cbAllSizes, idx++, 8, 1, 1);

        mainPanel.addComponent(lblStock, idx, 1);
        mainPanel.addComponent(btnGroupShowStock.getRBButton(1), idx, 2);
        mainPanel.addComponent(btnGroupShowStock.getRBButton(2), idx, 3);
        mainPanel.addComponent(btnGroupShowStock.getRBButton(3), idx++, 5);

        mainPanel.addComponent(btnGroupUniqueStock.getRBButton(1), idx, 2);
        mainPanel.addComponent(btnGroupUniqueStock.getRBButton(2), idx, 3);
        mainPanel.addComponent(btnGroupUniqueStock.getRBButton(3), idx++, 5);

        mainPanel.addComponent(cbFromCustomerRelated, idx, 2, 1, 1);
        mainPanel.addComponent(cbFromCustomerOwned, idx, 3, 1, 1);
        mainPanel.addComponent(srfFromCustomer, idx++, 5, 2, 1);

        mainPanel.addFilledComponent(lblDestinationSelection, idx++, 1, 9, 1,
                                     2);
        mainPanel.addComponent(lblToStockroom, idx, 1);
        // The overflow box shares the destination-stockroom row.
        mainPanel.addComponent(cbOverflow, idx, 5, 1, 1);
        mainPanel.addComponent(cmbToStockroom, idx++, 2, 2, 1);

        if (useStockRoomLocationArea == 1) {
            mainPanel.addComponent(lblToArea, idx, 1);
            mainPanel.addComponent(cmbToArea, idx++, 2, 2, 1);
        }

        mainPanel.addComponent(lblToLocation, idx, 1);
        mainPanel.addComponent(cmbToLocation, idx++, 2, 2, 1);

        mainPanel.addComponent(lblChangeToStock, idx, 1);
        mainPanel.addComponent(cbChangeStockCustRelated, idx, 2);
        mainPanel.addComponent(cbChangeStockCustOwned, idx, 3);
        mainPanel.addComponent(srfToCustomer, idx++, 5, 2, 1);

        // The general-stock row is added only when that box was created.
        if (allowChangeToLaundryStock > 0) {
            mainPanel.addComponent(cbGeneralStock, idx++, 2);
        }

        mainPanel.addFilledComponent(lblMiscellaneousSelection, idx++, 1, 9, 1,
                                     2);
        mainPanel.addComponent(lblReasonCode, idx, 1);
        mainPanel.addComponent(cmbReasonCode, idx, 2, 2, 1);

        // The default button row is replaced by move, test run and cancel in that order.
        southPanel.removeAll();
        southPanel.add(btnOk);
        southPanel.add(btnTest);
        southPanel.add(btnCancel);

        // Forcing true makes the first fillDefaults restore the saved file unless a source
        // location was supplied.
        p_loadSelection = true;
        fillDefaults();

    }

    // The dialog stays open after a test run.
    public boolean actionTestRun() {
        // Runs the same validation and thread as a real move, with testRun true passed through to
        // moveStockProcess.
        actionOk(true);
        return false;
    }

    /**
     * Reloads only when the new criteria differ from the previous ones, with no stockroom
     * shortcut.
     */
    private void populatecmbToLocation() {
        populatecmbToLocation(false);
    }

    /**
     * Builds the criteria for destination locations and reloads cmbToLocation when they changed.
     * For example, with destination stockroom 7, source location 42, overflow off and no customers
     * ticked, the conditions are stockroom_id 7, stockroomlocation_id 42, makeEmpty N,
     * overflowlocation N, slp.active Y, a valueless slp.customer_id condition and
     * slp.customerowned N. Nothing happens without a destination stockroom.
     */
    private void populatecmbToLocation(boolean stockChanged) {
        if (((StockRoom) cmbToStockroom.getSelectedItem()) == null) {
            return;
        }

        SelectionCriteria sc = new SelectionCriteria();

        sc.addCondition("srl.stockroom_id",
                        1,
                        Long.valueOf(((StockRoom) cmbToStockroom.getSelectedItem()).getID()),
                        9);

        if (((StockRoomLocation) cmbFromLocation.getSelectedItem()) != null) {
            // Adds a condition on the source location's ID, so the destination list depends on
            // which source location is chosen.
            sc.addCondition("srl.stockroomlocation_id",
                            2,
                            Long.valueOf(((StockRoomLocation) cmbFromLocation.
                             getSelectedItem()).getID()),
                            9);
        }

        sc.addCondition("makeEmpty", 1, "N",
                        9);

        // The overflow branch filters on sdpi customer columns; the other branch filters on slp
        // columns and adds active, product and size conditions.
        if (cbOverflow.isSelected()) {
            sc.addCondition("overflowlocation", 1,
                            "Y",
                            9);
            // The source customer is used only when the related box is ticked and a customer is
            // chosen; owned adds Y, otherwise N.
            if (cbFromCustomerRelated.isSelected() &&
                srfFromCustomer.getSelectedCustomer() != null) {
                sc.addCondition("sdpi.customer_id", 1,
                        Long.valueOf(srfFromCustomer.getSelectedCustomer()
                        .getID()), 9);
                String custOwned = "N";
                if (cbFromCustomerOwned.isSelected()) {
                    custOwned = "Y";
                }
                sc.addCondition("sdpi.customerowned", 1,
                        custOwned, 9);
            } else {
                sc.addCondition("sdpi.customer_id", 13,
                        null, 9);
                sc.addCondition("sdpi.customerowned", 1,
                        "N", 9);
            }
           
        } else {
            sc.addCondition("overflowlocation", 1,
                            "N",
                            9);

            sc.addCondition("slp.active", 1, "Y",
                            9);

            // The source customer wins unless general stock is ticked. Without it, a ticked
            // change-related box with a chosen destination customer supplies the customer.
            // Otherwise a valueless customer condition and customerowned N are added.
            if (cbFromCustomerRelated.isSelected() &&
                srfFromCustomer.getSelectedCustomer() != null &&
                (cbGeneralStock == null || !cbGeneralStock.isSelected())
                ) {
                {
                    sc.addCondition("slp.customer_id", 
                        1, 
                        Long.valueOf(srfFromCustomer.getSelectedCustomer().getID()), 
                        9);
                    String custOwned = "N";
                    if (cbFromCustomerOwned.isSelected()) {
                        custOwned = "Y";
                    }

                    sc.addCondition("slp.customerowned", 
                        1, 
                        custOwned, 9);
                }
            } else {
                if (cbChangeStockCustRelated.isSelected() &&
                    srfToCustomer.getSelectedCustomer() != null) {
                    sc.addCondition("slp.customer_id", 
                        1, 
                        Long.valueOf(srfToCustomer.getSelectedCustomer().getID()), 
                        9);
                    
                    String custChangeOwned = "N";
                    if (cbChangeStockCustOwned.isSelected()) {
                        custChangeOwned = "Y";
                    }

                    sc.addCondition("slp.customerowned", 
                        1, 
                        custChangeOwned, 9);
                } else {
                    sc.addCondition("slp.customer_id", 
                        13, null, 9);
                    sc.addCondition("slp.customerowned", 
                        1, 
                        "N", 9);
                }
            }

            // A product condition is added only when from and to product are the same product; a
            // real product range adds none.
            if (cmbFromProduct.getSelectedItem() != null && 
                cmbToProduct.getSelectedItem() != null &&
                cmbFromProduct.getSelectedItem().equals(
                cmbToProduct.getSelectedItem())) {
                sc.addCondition("slp.product_id", 1,
                        Long.valueOf(((Product) cmbFromProduct.getSelectedItem()).getID()),
                        9);
            }

            // The same rule applies to sizes: only a single shared size adds a size condition.
            if (cmbFromSize.getSelectedItem() != null && 
                cmbToSize.getSelectedItem() != null &&
                cmbFromSize.getSelectedItem().equals(cmbToSize.getSelectedItem())) {
                sc.addCondition("slp.size_id", 1,
                        Long.valueOf(((SizeDefinition) cmbFromSize.getSelectedItem()).getID()),
                        9);
            }

        }

        // Skips the reload when compareSelectionCriteria returns true for the new and previous
        // criteria. It also skips on a stockroom change whose stockroom ID equals
        // prevToStockroom_id, so selecting stockroom 7 again after a reload for 7 keeps the
        // current list even if other conditions differ.
        if (SelectionCriteria.compareSelectionCriteria(sc, prevSc) ||
            (stockChanged && 
             cmbToStockroom != null && 
             cmbToStockroom.getSelectedItem() != null &&
             ((StockRoom) cmbToStockroom.getSelectedItem()).getID() == 
             prevToStockroom_id)) {
            return;
        }

        // After a reload the destination stockroom ID and a copy of the criteria are recorded for
        // the next comparison.
        cmbToLocation.refreshLocationswithSPL(sc);
        if (cmbToStockroom.getSelectedItem() != null) {
            prevToStockroom_id = ((StockRoom) cmbToStockroom.getSelectedItem()).getID();
        }
        prevSc = (SelectionCriteria) sc.makeCopy();
    }

    /**
     * Ticks owned or related from the stock item's customer and puts that customer in the source
     * field. It never unticks a box: an item without a customer leaves the boxes as they were, and
     * the field is filled only if a box is ticked. setCBCustRelated then reapplies the box rules.
     */
    private void fillDefaultCustomer() {
        if (stockDefinitionItem == null) {
            return;
        }
        if (stockDefinitionItem.getCustomer() != null) {
            if (stockDefinitionItem.isCustomerOwned()) {
                cbFromCustomerOwned.setSelected(true);
            } else {
                cbFromCustomerRelated.setSelected(true);
            }
        }
        if(cbFromCustomerOwned.isSelected() || cbFromCustomerRelated.isSelected()) {
            srfFromCustomer.setPersistentObject(stockDefinitionItem.getCustomer());
        }
        setCBCustRelated();
    }

    /**
     * Change-related is enabled only when neither change-owned nor from-related is ticked, and
     * ticking change-owned also ticks change-related. The destination customer field is always
     * cleared, then enabled when a change box is ticked. Its filter is set to 1 for related only,
     * or to extra criteria on customerRelated when both boxes are ticked.
     */
    private void setChangeToCustomer() {
        cbChangeStockCustRelated.setEnabled(!cbChangeStockCustOwned.isSelected() &&
                                            !cbFromCustomerRelated.isSelected());
        if (cbChangeStockCustOwned.isSelected() &&
            !cbChangeStockCustRelated.isSelected()) {
            cbChangeStockCustRelated.setSelected(true);
        }
        srfToCustomer.setEnabled(false);
        srfToCustomer.clearField();
        if (cbChangeStockCustRelated.isSelected() ||
            cbChangeStockCustOwned.isSelected()) {
            srfToCustomer.setEnabled(true);
            if (cbChangeStockCustOwned.isSelected() &&
                !cbChangeStockCustRelated.isSelected()) {
                srfToCustomer.setFilterForCustomerRelated(0);
            } else if (!cbChangeStockCustOwned.isSelected() &&
                       cbChangeStockCustRelated.isSelected()) {
                srfToCustomer.setFilterForCustomerRelated(1);
            } else if (cbChangeStockCustOwned.isSelected() &&
                       cbChangeStockCustRelated.isSelected()) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("customerRelated", 4, Long.valueOf(0L),
                                9);
                sc.addCondition("customerRelated", 5, Long.valueOf(1L),
                                9);

                srfToCustomer.setAdditionalSelectionCriteria(sc);
            }
        }
    }

    /**
     * Keeps the boxes consistent: owned implies related on both sides. A ticked from-related box
     * clears and disables change-related, and a ticked from-owned box clears and disables
     * change-owned. Each search field is enabled exactly when one of its boxes is ticked; for
     * example, ticking from-owned leaves only the source field enabled.
     */
    private void setCBCustRelated() {

        if (cbChangeStockCustOwned.isSelected()) {
            cbChangeStockCustRelated.setSelected(true);
        }
        if (cbFromCustomerOwned.isSelected()) {
            cbFromCustomerRelated.setSelected(true);
            cbFromCustomerRelated.setEnabled(false);
        } else {
            cbFromCustomerRelated.setEnabled(true);
        }
        cbChangeStockCustRelated.setEnabled(!cbFromCustomerRelated.isSelected() &&
                                            !cbChangeStockCustOwned.isSelected());
        if (cbFromCustomerRelated.isSelected()) {
            cbChangeStockCustRelated.setSelected(false);
        }

        cbChangeStockCustOwned.setEnabled(!cbFromCustomerOwned.isSelected());
        if (cbFromCustomerOwned.isSelected()) {
            cbChangeStockCustOwned.setSelected(false);
        }
        srfFromCustomer.setEnabled(cbFromCustomerOwned.isSelected() ||
                                   cbFromCustomerRelated.isSelected());
        srfToCustomer.setEnabled(cbChangeStockCustRelated.isSelected() ||
                                 cbChangeStockCustOwned.isSelected());

    }

    /**
     * Applies the box rules, then always clears the source customer, so callers that want a
     * customer in the field must set it afterwards. The field's filter is then chosen from the
     * boxes in the same way as setChangeToCustomer.
     */
    private void setFromCustomerSelection() {
        setCBCustRelated();
        srfFromCustomer.setEnabled(false);
        srfFromCustomer.clearField();
        if (cbFromCustomerOwned.isSelected() ||
            cbFromCustomerRelated.isSelected()) {
            srfFromCustomer.setEnabled(true);
            if (cbFromCustomerOwned.isSelected() &&
                !cbFromCustomerRelated.isSelected()) {
                srfFromCustomer.setFilterForCustomerRelated(0);
            } else if (!cbFromCustomerOwned.isSelected() &&
                       cbFromCustomerRelated.isSelected()) {
                srfFromCustomer.setFilterForCustomerRelated(1);
            } else if (cbFromCustomerOwned.isSelected() &&
                       cbFromCustomerRelated.isSelected()) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("customerRelated", 4, Long.valueOf(0L),
                                9);
                sc.addCondition("customerRelated", 5, Long.valueOf(1L),
                                9);

                srfFromCustomer.setAdditionalSelectionCriteria(sc);
            }
        }
    }

    /**
     * A real move: the same path as the test run with testRun false.
     */
    public boolean actionOk() 
    {
        return actionOk(false);
    }


    /**
     * Acts only when both products are set. With the same product on both ends, sizes can be
     * chosen: all-sizes is ticked if no from-size exists, stays enabled, sizes may reload and
     * destinations are recomputed. Different products force all sizes, ticked and disabled. A
     * ticked all-sizes box finally clears and disables the size combos.
     */
    public void checkProductSelection() 
    {
        if (((Product) cmbFromProduct.getSelectedItem() == null) ||
            ((Product) cmbToProduct.getSelectedItem() == null)
            )
            return;
        
        if (cmbFromProduct.getSelectedItem().equals(cmbToProduct.getSelectedItem()))
        {
            if(cmbFromSize.getSelectedItem() == null)
            {
                cbAllSizes.setSelected(true);                
            }
            cbAllSizes.setEnabled(true);
            setSizeSelectionEnabled(true);
            populatecmbToLocation();
        } 
        else 
        {
            cbAllSizes.setSelected(true);
            cbAllSizes.setEnabled(false);
            setSizeSelectionEnabled(false);
        }       
        if(cbAllSizes.isSelected())  disableSizesIfRequired();
    }

    /**
     * Validates in a fixed order and shows the first error in a dialog, returning false. The order
     * is source and destination stockroom, source and destination location, the same-stockroom
     * rule, customers, products and sizes, then the reason code. It then optionally asks for
     * confirmation and starts the background move, returning true once the thread has started
     * rather than when the move ends.
     */
    public boolean actionOk(boolean testRun) {
        long minStockroomID = -1;
        long maxStockroomID = -1;

        if (cmbFromStockroom.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMinimum_Stockroom"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        minStockroomID = ((StockRoom) cmbFromStockroom.getSelectedItem()).
                         getID();

        if (cmbToStockroom.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMaximum_Stockroom"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        maxStockroomID = ((StockRoom) cmbToStockroom.getSelectedItem()).getID();

        if (cmbFromLocation.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMinimum_Location"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long minLocationID = ((StockRoomLocation) cmbFromLocation.
                              getSelectedItem()).getID();

        if (cmbToLocation.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMaximum_Location"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // In extension mode a move from stockroom 3 to stockroom 5 is rejected; only moves within
        // one stockroom pass.
        if (useMoveStockDialogExt && (minStockroomID != maxStockroomID)) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgNotAllowed"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long maxLocationID = ((StockRoomLocation) cmbToLocation.getSelectedItem()).
                             getID();

        // -1 marks no customer; an enabled search field with nothing chosen is an error, while a
        // disabled one with a leftover customer still sends that customer's ID.
        long stockCustomerNo = -1;
        if (srfFromCustomer.isEnabled() &&
            srfFromCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgCustomer_should_be"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (srfFromCustomer.getSelectedCustomer() != null)
            stockCustomerNo = srfFromCustomer.getSelectedCustomer().getID();

        long changeCustomerNo = -1;
        if (srfToCustomer.isEnabled() &&
            srfToCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgChangeCustomer_should_be"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (srfToCustomer.getSelectedCustomer() != null)
            changeCustomerNo = srfToCustomer.getSelectedCustomer().getID();

        String minProductCode;
        String maxProductCode;
        String minSizeCode;
        String maxSizeCode;
        SizeDefinition minSize = null, maxSize = null;

        if (!cbAllProducts.isSelected()) {
            if (cmbFromProduct.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                                                      "msgMinimum_Product"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // With a product range, product codes are sent as the bounds; the size range applies
            // only when all-sizes is unticked.
            minProductCode = ((Product) cmbFromProduct.getSelectedItem()).
                             getCode();

            if (cmbToProduct.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                                                      "msgMaximum_Product"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductCode = ((Product) cmbToProduct.getSelectedItem()).
                             getCode();

            if (!cbAllSizes.isSelected()) {
                if (cmbFromSize.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this,
                                                  res.getString(
                                                          "msgMinimum_Size_should"),
                                                  res.getString("msgError"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                minSize = (SizeDefinition) cmbFromSize.getSelectedItem();
                minSizeCode = minSize.getCode();

                if (cmbToSize.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this,
                                                  res.getString(
                                                          "msgMaximum_Size_should"),
                                                  res.getString("msgError"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                maxSize = (SizeDefinition) cmbToSize.getSelectedItem();
                maxSizeCode = maxSize.getCode();
            } else {
                // With all sizes, the fixed strings below are sent as the size code bounds and the
                // size IDs stay -1.
                minSizeCode = " ";
                maxSizeCode = "ZZZZZZ";
            }
        } else {
            // With all products, fixed strings are sent as both product and size code bounds, and
            // product and size IDs are -1.
            minProductCode = " ";
            maxProductCode = "ZZZZZZZZZZZZ";
            minSizeCode = " ";
            maxSizeCode = "ZZZZZZ";
        }

        int stockGrade = btnGroupShowStock.getSelectedValue();
        int stockType = btnGroupUniqueStock.getSelectedValue();

        boolean bStockCustRelated = cbFromCustomerRelated.isSelected();
        boolean bStockCustOwned = cbFromCustomerOwned.isSelected();
        boolean bOverflowLocation = cbOverflow.isSelected();
        boolean bChangeStockCustRelated = cbChangeStockCustRelated.isSelected();
        boolean bChangeStockCustOwned = cbChangeStockCustOwned.isSelected();
        boolean bGeneralStock = false;
        if (cbGeneralStock != null) {
            bGeneralStock = cbGeneralStock.isSelected();
        }

        if (cmbReasonCode.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, 
                res.getString("msgReasonCodeEmpty_should"), 
                res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        long reasonCodeID = ((ReasonCode) cmbReasonCode.getSelectedItem()).
                            getID();

        // 1 when all products is ticked; at 0 the chosen products are checked again and kept for
        // their IDs.
        long selectedValue = cbAllProducts.isSelected() ? 1 : 0;

        Product prodFrom = null;
        Product prodTo = null;

        if (selectedValue == 0) {
            prodFrom = (Product) cmbFromProduct.getSelectedItem();
            if (prodFrom == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                                                      "msgMinimum_Product"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

            prodTo = (Product) cmbToProduct.getSelectedItem();
            if (prodTo == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                                                      "msgMaximum_Product"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Asks only when the laundry setting is exactly 1, general stock is ticked and a source
        // customer box is ticked; any answer other than yes cancels.
        if (allowChangeToLaundryStock == 1 &&
            (cbGeneralStock != null && cbGeneralStock.isSelected()) &&
            (cbFromCustomerOwned.isSelected() || cbFromCustomerRelated.isSelected()) &&
            JOptionPane.showConfirmDialog(this, res.getString("msgChangePropertyOfCustomer") + "\n" + 
            res.getString("msgContinue"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return false;
        }

        try {
            // The MyThread constructor opens the progress dialog on the calling thread before
            // start hands the move to a separate thread.
            new MyThread(minStockroomID, maxStockroomID,
                         minLocationID, maxLocationID, minProductCode,
                         maxProductCode,
                         minSizeCode, maxSizeCode, stockType,
                         stockGrade,
                         bStockCustRelated,
                         bStockCustOwned, stockCustomerNo, bOverflowLocation,
                         bChangeStockCustRelated, bChangeStockCustOwned,
                         bGeneralStock,
                         cbAllProducts.isSelected(),
                         cbAllSizes.isSelected(),
                         (prodTo == null ? -1 : prodTo.getID()),
                         (prodFrom == null ? -1 : prodFrom.getID()),
                         (minSize == null ? -1 : minSize.getID()),
                         (maxSize == null ? -1 : maxSize.getID()),
                         changeCustomerNo, reasonCodeID,
                         testRun, parentPanel).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Carries one validated selection to the server. The constructor copies the values and opens a
     * progress dialog tied to a callback object. run saves the selection and then calls
     * moveStockProcess with that callback. processFinished, called as the dialog's process
     * listener, refreshes the parent grid.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        long minStockroomID;
        long maxStockroomID;
        long minLocationID;
        long maxLocationID;
        long reasonCodeID;
        long maxProductID, minProductID, minSizeID, maxSizeID;
        int stockType;
        int stockGrade;
        long changeCustomerNo;
        long stockCustomerNo;
        String minProductCode;
        String maxProductCode;
        String minSizeCode;
        String maxSizeCode;
        boolean bStockCustRelated;
        boolean bStockCustOwned;
        boolean bOverflowLocation;
        boolean bChangeStockCustRelated;
        boolean bChangeStockCustOwned;
        boolean bGeneralStock;
        boolean allProducts;
        boolean allSizes;
        boolean testRun;
        JGenerationProgress progress;

        MyThread(long minStockroomID, long maxStockroomID,
                 long minLocationID, long maxLocationID,
                 String minProductCode, String maxProductCode,
                 String minSizeCode, String maxSizeCode, int stockType, int stockGrade,
                 boolean bStockCustRelated, boolean bStockCustOwned,
                 long stockCustomerNo,
                 boolean bOverflowLocation,
                 boolean bChangeStockCustRelated,
                 boolean bChangeStockCustOwned,
                 boolean bGeneralStock, boolean allProducts,
                 boolean allSizes,
                 long maxProductID, long minProductID, long minSizeID, 
                 long maxSizeID,
                 long changeCustomerNo, long reasonCodeID, boolean testRun,
                 JABSTablePanel parentPanel) throws RemoteException {
            // As a daemon thread it doesn't keep the JVM running on its own.
            setDaemon(true);
            this.minStockroomID = minStockroomID;
            this.maxStockroomID = maxStockroomID;
            this.stockType = stockType;
            this.minLocationID = minLocationID;
            this.maxLocationID = maxLocationID;
            this.minProductCode = minProductCode;
            this.maxProductCode = maxProductCode;
            this.minProductID = minProductID;
            this.maxProductID = maxProductID;
            this.minSizeCode = minSizeCode;
            this.maxSizeCode = maxSizeCode;
            this.minSizeID = minSizeID;
            this.maxSizeID = maxSizeID;
            this.stockType = stockType;
            this.stockGrade  = stockGrade;
            this.bStockCustRelated = bStockCustRelated;
            this.bStockCustOwned = bStockCustOwned;
            this.bGeneralStock = bGeneralStock;
            this.stockCustomerNo = stockCustomerNo;
            this.bOverflowLocation = bOverflowLocation;
            this.bChangeStockCustRelated = bChangeStockCustRelated;
            this.bChangeStockCustOwned = bChangeStockCustOwned;
            this.allProducts = allProducts;
            this.allSizes = allSizes;
            this.changeCustomerNo = changeCustomerNo;
            this.reasonCodeID = reasonCodeID;
            this.testRun = testRun;

            // The dialog is shown before the move starts, and this thread registers itself as its
            // process listener so processFinished is called back.
            progress = new JGenerationProgress(res.getString("titleMoveStock"),  true, true, true);
            progress.setSize(600, 300);
            progress.setVisible(true);
            progress.addABSProcessListener(this);
            // The callback object is named from this thread's hash code, and a CallbackThread
            // built from the dialog and that object is started before run begins.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progress.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
            callbackThread.start();
        }

        /**
         * Refreshes the grid of the dialog's parentPanel field; when that field is null nothing
         * happens, and refresh errors are shown in a dialog.
         */
        public void processFinished() {
            try {
                if (parentPanel != null) {
                    parentPanel.actionRefreshGrid();
                }
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "");
            }
        }

        public void processStarted() {
        }

        /**
         * The selection is saved before the server call, so test runs and failed moves are saved
         * too; any exception from the call is shown in a dialog.
         */
        public void run() {
            try {
                saveSelections();
                ProxyAppServer.getInstance().getStockRoomMgr().moveStockProcess(
                        progress.getCallbackObject(),
                        minStockroomID,
                        maxStockroomID,
                        minLocationID,
                        maxLocationID,
                        minProductCode,
                        maxProductCode,
                        minSizeCode,
                        maxSizeCode, 
                        stockType,
                        stockGrade,
                        bStockCustRelated,
                        bStockCustOwned,
                        stockCustomerNo,
                        bOverflowLocation,
                        bChangeStockCustRelated,
                        bChangeStockCustOwned,
                        bGeneralStock,
                        changeCustomerNo,
                        reasonCodeID,
                        testRun);
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "");
            }
        }

        /**
         * Writes the run's values as properties, storing product and size IDs only when their all
         * box was off, and a missing customer as -1. loadSelections reads the same keys back. A
         * write failure only prints a stack trace, and the stream is closed in finally.
         */
        private void saveSelections() {
            Properties props = new Properties();

            props.setProperty("FromStockRoom", "" + minStockroomID);
            props.setProperty("FromLocation", "" + minLocationID);

            props.setProperty("AllProducts", "" + (allProducts ? 1 : 0));

            if (!allProducts) {
                props.setProperty("FromProduct", "" + minProductID);
                props.setProperty("ToProduct", "" + maxProductID);
            }

            props.setProperty("AllSizes", "" + (allSizes ? 1 : 0));

            if (!allSizes) {
                props.setProperty("FromSize", "" + minSizeID);
                props.setProperty("ToSize", "" + maxSizeID);
            }

            props.setProperty("StockGrade", "" + stockGrade);
            props.setProperty("StockType", "" + stockType);

            int selectedValue = bStockCustRelated ? 1 : 0;
            props.setProperty("StockCustomerRelated", "" + selectedValue);

            selectedValue = bStockCustOwned ? 1 : 0;
            props.setProperty("StockCustomerOwned", "" + selectedValue);
            props.setProperty("FromCustomer", "" + stockCustomerNo);

            props.setProperty("ToStockRoom", "" + maxStockroomID);
            props.setProperty("ToLocation", "" + maxLocationID);

            selectedValue = bOverflowLocation ? 1 : 0;
            props.setProperty("OverflowLocation", "" + selectedValue);

            selectedValue = bChangeStockCustRelated ? 1 : 0;
            props.setProperty("ChangeStockCustomerRelated", "" + selectedValue);

            selectedValue = bChangeStockCustOwned ? 1 : 0;
            props.setProperty("ChangeStockCustomerOwned", "" + selectedValue);

            selectedValue = bGeneralStock ? 1 : 0;
            props.setProperty("ChangeStockGeneral", "" + selectedValue);
            props.setProperty("ToCustomer", "" + changeCustomerNo);

            props.setProperty("ReasonCode", "" + reasonCodeID);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(getMoveStockSelectionsFileName());
                props.store(fos, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    fos = null;
                    props = null;
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns false without changes when a source location is set, or when the file is missing or
     * can't be read. Otherwise it reloads each saved entity by ID, with each failed load leaving
     * null, and selects it. Stockrooms and locations come before products and sizes, because the
     * later lists are refreshed from the earlier selections. It ends by reapplying the box rules
     * and reloading destination locations.
     */
    private boolean loadSelections() 
    {
        if (p_srl != null) {
            return false;
        }

        File f = new File(getMoveStockSelectionsFileName());
        boolean exists = f.isFile() && f.exists();
        f = null;

        if (!exists) {
            return false;
        }

        FileInputStream fio = null;
        Properties props = new Properties();

        try {
            fio = new FileInputStream(getMoveStockSelectionsFileName());
            props.load(fio);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fio != null) {
                    fio.close();
                }
                fio = null;
            } catch (IOException e) {
            }
        }

        // A missing key defaults to 0, and any exception while loading leaves the stockroom null,
        // so its combo is cleared.
        StockRoom srFrom = null, srTo = null;
        try {
            srFrom = (StockRoom)ProxyAppServer.getInstance().getStockRoomMgr
                    ().genericLoad(Long.parseLong(props.
                    getProperty("FromStockRoom", "0")), StockRoom.class);
            srTo = (StockRoom)ProxyAppServer.getInstance().getStockRoomMgr().
                    genericLoad(Long.parseLong(props.getProperty("ToStockRoom",
                    "0")), StockRoom.class);
        } catch (Exception e) {
        }

        cmbFromStockroom.setSelectedItem(srFrom);
        // The destination stockroom list is filtered by user and source stockroom before the saved
        // destination is selected into it.
        if (srFrom != null)
            cmbToStockroom.refreshServicedByUserGroupAndStockroom(getSysUserID(), 
                srFrom.getID());
        cmbToStockroom.setSelectedItem(srTo);

        Customer customer = null;
        try {
            long customerID = Long.parseLong(props.getProperty("FromCustomer",
                    "0"));
            // -1, as saved when no customer was chosen, skips the load and leaves the search field
            // empty.
            if (customerID != -1) {
                customer = (Customer)ProxyAppServer.getInstance().
                        getCustomerMgr().genericLoad(customerID,
                                                     Customer.class);
            }
        } catch (Exception e) {
        }
        srfFromCustomer.setPersistentObject(customer);

        customer = null;
        try {
            long customerID = Long.parseLong(props.getProperty("ToCustomer",
                    "0"));
            if (customerID != -1) {
                customer = (Customer)ProxyAppServer.getInstance().
                        getCustomerMgr().genericLoad(customerID,
                                                     Customer.class);
            }
        } catch (Exception e) {
        }
        srfToCustomer.setPersistentObject(customer);

        StockRoomLocation srlFrom = null, srlTo = null;
        try {
            srlFrom = (StockRoomLocation)ProxyAppServer.getInstance().
                    getStockRoomMgr().genericLoad(Long.parseLong(props.
                    getProperty("FromLocation", "0")), StockRoomLocation.class);
            srlTo = (StockRoomLocation)ProxyAppServer.getInstance().
                    getStockRoomMgr().genericLoad(Long.parseLong(props.
                    getProperty("ToLocation", "0")), StockRoomLocation.class);
        } catch (Exception e) {
        }
        if (useStockRoomLocationArea == 1) {
            // Both area lists are refreshed for the source stockroom, or for -1 when none is
            // selected.
            cmbFromArea.refreshForStockroomLocation((cmbFromStockroom.getSelectedItem() != null ? ((StockRoom)
                cmbFromStockroom.getSelectedItem()).getID() : -1L));
        }
        cmbFromLocation.refreshLocations(cmbFromStockroom.getSelectedItem() !=
                                         null
                                         ? ((StockRoom) cmbFromStockroom.
                                            getSelectedItem()).getID() : -1);
        cmbFromLocation.setSelectedItem(srlFrom);

        if (useStockRoomLocationArea == 1) {
            cmbToArea.refreshForStockroomLocation((cmbFromStockroom.getSelectedItem() != null ? ((StockRoom)
                cmbFromStockroom.getSelectedItem()).getID() : -1L));
        }
        // The destination location is set directly; its list is reloaded only at the end of this
        // method by populatecmbToLocation.
        cmbToLocation.setSelectedItem(srlTo);

        cbAllProducts.setSelected(props.getProperty("AllProducts", "0").
                                  equals("1"));
        cbAllSizes.setSelected(props.getProperty("AllSizes", "0").equals("1"));

        // Enabling or disabling products clears both product combos first; the lists are then
        // filled for the source location before the saved products are selected.
        setProductSelectionEnabled(!cbAllProducts.isSelected());

        cmbFromProduct.refreshForStockRoomLocation((cmbFromLocation.getSelectedItem() !=
                                                    null
                                                    ? ((StockRoomLocation)
                cmbFromLocation.getSelectedItem()).getID() : -1));
        cmbToProduct.refreshForStockRoomLocation((cmbFromLocation.getSelectedItem() !=
                                                  null
                                                  ? ((StockRoomLocation)
                cmbFromLocation.getSelectedItem()).getID() : -1));

        if (!cbAllProducts.isSelected()) {
            Product prodFrom = null, prodTo = null;
            try {
                prodFrom = (Product)ProxyAppServer.getInstance().
                        getProductMgr().getProduct(Long.parseLong(props.
                        getProperty("FromProduct", "0")));
                prodTo = (Product)ProxyAppServer.getInstance().getProductMgr().
                        getProduct(Long.parseLong(props.getProperty("ToProduct",
                        "0")));
            } catch (Exception e) {
            }

            cmbFromProduct.setSelectedItem(prodFrom);
            cmbToProduct.setSelectedItem(prodTo);
        }

        // Size enabling uses the restored all-sizes box; with it ticked the size combos are
        // cleared and disabled and the saved sizes are skipped.
        setSizeSelectionEnabled(!cbAllSizes.isSelected());
        if (!cbAllSizes.isSelected()) {
            SizeDefinition sizeFrom = null, sizeTo = null;
            try {
                sizeFrom = (SizeDefinition)ProxyAppServer.getInstance().
                        getProductMgr().
                        genericLoad(Long.parseLong(props.getProperty("FromSize",
                        "0")), SizeDefinition.class);
                sizeTo = (SizeDefinition)ProxyAppServer.getInstance().
                        getProductMgr().
                        genericLoad(Long.parseLong(props.getProperty("ToSize",
                        "0")), SizeDefinition.class);
            } catch (Exception e) {
            }

            cmbFromSize.setSelectedItem(sizeFrom);
            cmbToSize.setSelectedItem(sizeTo);
        }

        // Missing keys parse as 0 and are passed to the radio groups as is.
        btnGroupShowStock.setSelectedValue(Integer.parseInt(props.getProperty("StockGrade",
                "0")));
        btnGroupUniqueStock.setSelectedValue(Integer.parseInt(props.getProperty("StockType",
                "0")));

        cbFromCustomerRelated.setSelected(props.getProperty("StockCustomerRelated",
                "0").equals("1"));
        cbFromCustomerOwned.setSelected(props.getProperty("StockCustomerOwned",
                "0").equals("1"));

        cbOverflow.setSelected(props.getProperty("OverflowLocation",  "0").equals("1"));
        cbChangeStockCustRelated.setSelected(props.getProperty("ChangeStockCustomerRelated",
                "0").equals("1"));
        cbChangeStockCustOwned.setSelected(props.getProperty("ChangeStockCustomerOwned",
                "0").equals("1"));
        if (cbGeneralStock != null) {
            cbGeneralStock.setSelected(props.getProperty("ChangeStockGeneral",
                    "0").equals("1"));
            // A restored general-stock tick also enables the box, which otherwise starts disabled.
            if (cbGeneralStock.isSelected()) {
                cbGeneralStock.setEnabled(true);
            }
        }
        ReasonCode rc = null;
        try {
            rc = (ReasonCode)ProxyAppServer.getInstance().getGarmentMgr().
                    genericLoad(Long.parseLong(props.
                    getProperty("ReasonCode", "0")),
                                ReasonCode.class);
        } catch (Exception e) {
        }
        cmbReasonCode.setSelectedItem(rc);
        // Reapplies the box rules to the restored values, which can change them. For example,
        // saved from-owned 1 ticks from-related and clears change-owned.
        setCBCustRelated();
        props = null;

        populatecmbToLocation();

        return true;
    }

    /**
     * The user config folder and the file name are concatenated directly, with no separator added.
     */
    private String getMoveStockSelectionsFileName() {
        return MainFrame.getFolders().getUserConfigFolder() + moveStockFileName;
    }

    /**
     * Used when all sizes is ticked: both size combos are cleared and disabled.
     */
    private void disableSizesIfRequired() {
        cmbFromSize.clearField();
        cmbToSize.clearField();
        cmbFromSize.setEnabled(false);
        cmbToSize.setEnabled(false);
        
    }
    
    /**
     * Loads the stock item of the selected source location and applies its customer defaults,
     * skipping the server when the location equals prevFromLocation_id. The caller must ensure a
     * location is selected, because its ID is read without a null check. The ID is recorded before
     * the load, so a failed load is not retried for the same location.
     */
    private void refreshCustomerForSDI() {
        long fromSRLid = ((StockRoomLocation) cmbFromLocation.getSelectedItem()).getID();
        if (prevFromLocation_id  == fromSRLid) {
            return;
        }

        prevFromLocation_id = fromSRLid;

        try {
            stockDefinitionItem = ProxyAppServer.getInstance().getStockRoomMgr()
                .getSDIFromStockRoomLocation(fromSRLid);
            fillDefaultCustomer();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Does nothing when the box doesn't exist. Otherwise it always unticks general stock and
     * enables it only while a source customer box is ticked. A ticked change box keeps it
     * unticked, so general stock can only be ticked by the user afterwards.
     */
    private void actionSelectDeselectGeneralStock() {
        if (cbGeneralStock == null) {
            return;
        }
        cbGeneralStock.setSelected(false);
        cbGeneralStock.setEnabled(true);

        if (!cbFromCustomerOwned.isSelected() && 
            !cbFromCustomerRelated.isSelected()) {
            cbGeneralStock.setSelected(false);
            cbGeneralStock.setEnabled(false);
        } 

        if ( cbChangeStockCustOwned.isSelected() || 
            cbChangeStockCustRelated.isSelected()) {
            cbGeneralStock.setSelected(false);
        }
    }

    /**
     * The to-customer field follows the "owned" and "related" boxes here. Unticking both clears
     * the field.
     */
    public void checkSrfToCustomer() {
        if (cbChangeStockCustOwned.isSelected() || cbChangeStockCustRelated.isSelected()) {
            srfToCustomer.setEnabled(true);
        } else {
            srfToCustomer.setEnabled(false);
            srfToCustomer.clearField();
        }
    }
}
