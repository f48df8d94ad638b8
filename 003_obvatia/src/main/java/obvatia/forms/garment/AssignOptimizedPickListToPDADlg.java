/*
 * Shows a dialog for moving one pick list from its current mobile device to another. It lists only
 * picking-assistant devices of the current plant. The constructor builds and lays out the
 * controls, and the caller then calls fillValues with the pick list ID to load its number,
 * stockroom, area and current device. Each change in the new-device combo re-runs validateObject
 * to enable OK. OK starts an AssignPickListToPDA thread that makes the server update and then
 * repopulates the table given to the constructor, while the dialog hides at once.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.PickList;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Dialog to assign the optimized pick list to a Mobile Device
 */
public class AssignOptimizedPickListToPDADlg extends JDialog {

    /**
     * Loaded when the field is initialised; it supplies both the labels and the error text shown
     * by the worker thread.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PickListStatusControl_Res");

    ABSGridBagPanel contentPanel;
    private JABSFaddingLabel titleLabel;
    private JLabel lblPickListNo;
    private JABSRedisplayField txtPickListNo;
    private JLabel lblStockroomArea;
    private JABSRedisplayField txtStockroom;
    private JABSRedisplayField txtArea;
    private JLabel lblCurrent;
    private MobileDeviceComboBox cmbCurrentMobileDevice;
    private JLabel lblNew;
    private MobileDeviceComboBox cmbNewMobileDevice;
    private JABSButton btnOk;
    private JABSButton btnCancel;
    /**
     * Set by fillValues and read by actionOK; it stays 0 if fillValues was never called.
     */
    private long pickListID;
    /**
     * Handed to the worker thread, which repopulates it after the server call.
     */
    private JABSTablePanel table;

    /**
     * Constructor.
     *
     * @param owner The parent frame.
     * @param title The title of the dialog.
     * @param modal Sets the dialog to modal or not.
     * @param table The table to refresh after the assignment.
     */
    public AssignOptimizedPickListToPDADlg(Frame owner, String title, boolean modal, JABSTablePanel table) {
        super(owner, title, modal);
        this.table = table;
        // With DO_NOTHING_ON_CLOSE, the window's close button goes through the listener below and
        // only hides the dialog, the same as Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                actionCancel();
            }
        });

        // initializeComponents must run first because addToPanel places the components it creates;
        // pack then sizes the dialog from their preferred sizes.
        initializeComponents();
        addToPanel();
        setContentPane(contentPanel);
        setResizable(false);
        pack();

        MainFrame.getInstance();
        // Centring needs the size computed by pack, so it comes last.
        setLocation(MainFrame.getCenterPoint(this, MainFrame.getInstance()));
    }

    /**
     * Init all components in the panel.
     */
    protected void initializeComponents() {
        contentPanel = new ABSGridBagPanel();

        // Label Title
        titleLabel = new JABSFaddingLabel();
        titleLabel.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        titleLabel.setText(res.getString("titleAssignOptimizedPickListToPDA"));

        // Label PickListNo
        lblPickListNo = new JLabel();
        lblPickListNo.setText(res.getString("lblPickListNo"));

        // TextField Pick List No.
        txtPickListNo = new JABSRedisplayField();
        txtPickListNo.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtPickListNo.setText("");
        txtPickListNo.setEnabled(false);

        // Label Stockroom and Area
        lblStockroomArea = new JLabel();
        lblStockroomArea.setText(res.getString("lblStockRoomArea"));

        // TextField Stockroom
        txtStockroom = new JABSRedisplayField();
        txtStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtStockroom.setText("");
        txtStockroom.setEnabled(false);

        // TextField Area
        txtArea = new JABSRedisplayField();
        txtArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtArea.setText("");
        txtArea.setEnabled(false);

        // Label Current
        lblCurrent = new JLabel();
        lblCurrent.setText(res.getString("lblCurrent"));

        // One criteria object feeds both combos, so both list the same devices: those with
        // pickingAssistant "Y" whose plant is the current business unit's plant.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("pickingAssistant", 1, "Y", 9);
        sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);

        // Mobile Device Combobox Current Mobile Device
        cmbCurrentMobileDevice = MobileDeviceComboBox.createComboBox();
        cmbCurrentMobileDevice.refreshAll(sc);
        cmbCurrentMobileDevice.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Display only; fillValues sets its selection from the pick list.
        cmbCurrentMobileDevice.setEnabled(false);

        // Label New
        lblNew = new JLabel();
        lblNew.setText(res.getString("lblNew"));

        // Mobile Device Combobox New Mobile Device
        cmbNewMobileDevice = MobileDeviceComboBox.createComboBox();
        cmbNewMobileDevice.refreshAll(sc);
        cmbNewMobileDevice.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Every selection change recomputes whether OK may be pressed.
        cmbNewMobileDevice.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnOk.setEnabled(validateObject());
            }
        });

        btnOk = new JABSButton(false);
        btnOk.setText(res.getString("btnOK_Text"));
        btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionOK();
            }
        });

        btnCancel = new JABSButton(false);
        btnCancel.setText(res.getString("btnCancel_Text"));
        btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnCancel.setEnabled(true);
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });
    }

    /**
     * Add all components into the panel.
     */
    protected void addToPanel() {
        int lineNo = 1;
        contentPanel.addFilledComponent(titleLabel, lineNo++, 1, 3, 1, 2);

        contentPanel.addComponent(lblPickListNo, lineNo, 1, 1, 1);
        contentPanel.addComponent(txtPickListNo, lineNo++, 2, 1, 1);

        contentPanel.addComponent(lblStockroomArea, lineNo, 1, 1, 1);
        contentPanel.addComponent(txtStockroom, lineNo, 2, 1, 1);
        contentPanel.addComponent(txtArea, lineNo++, 3, 1, 1);

        contentPanel.addComponent(lblCurrent, lineNo, 1, 1, 1);
        contentPanel.addComponent(cmbCurrentMobileDevice, lineNo++, 2, 2, 1);

        contentPanel.addComponent(lblNew, lineNo, 1, 1, 1);
        contentPanel.addComponent(cmbNewMobileDevice, lineNo++, 2, 2, 1);

        // The buttons sit in a nested panel, OK anchored east and Cancel west in adjacent cells,
        // so they meet in the middle of the centred bottom row.
        ABSGridBagPanel localPanel = new ABSGridBagPanel();
        localPanel.addAnchoredComponent(btnOk, 1, 1, 1, 1, GridBagConstraints.EAST);
        localPanel.addAnchoredComponent(btnCancel, 1, 2, 1, 1, GridBagConstraints.WEST);

        contentPanel.addAnchoredComponent(localPanel, lineNo, 1, 3, 1,
                GridBagConstraints.CENTER);
    }

    /**
     * Cancel dialog
     */
    private void actionCancel() {
        // Only hides the dialog; no server call is made.
        setVisible(false);
    }

    /**
     * Assigns the pick list to the selected new mobile device
     */
    private void actionOK() {
        // Relies on a device being selected in the new combo; validateObject, which drives OK's
        // enabled state, returns true only when one is.
        long newMobileDeviceId = ((MobileDevice) cmbNewMobileDevice.getSelectedItem()).getID();

        // Call server
        try {
            // Create and start thread
            (new AssignPickListToPDA(pickListID, newMobileDeviceId, table)).start();
        } catch (Exception e) {
            // Only errors from creating or starting the thread reach this handler; the server call
            // itself fails later on that thread and is reported there.
            ExceptionHandler.handle(e);
        }
        // The dialog hides without waiting for the thread, so the table refresh happens after it
        // has closed.
        setVisible(false);
    }

    /**
     * Validates control values
     *
     * @return true if a new mobile device different from the current one is selected
     */
    public boolean validateObject() {
        // For convenience
        MobileDevice currentMD = (MobileDevice) cmbCurrentMobileDevice.getSelectedItem();
        // Devices are compared by ID, not by object identity. For example, current ID 5 with new
        // ID 7 gives true, and the same ID gives false.
        MobileDevice newMD = (MobileDevice) cmbNewMobileDevice.getSelectedItem();

        // A pick list with no current device may be assigned to any selected device. A missing new
        // selection always gives false.
        if ((currentMD == null && newMD != null)
                || (currentMD != null && newMD != null
                && currentMD.getID() != newMD.getID())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fill the values
     *
     * @param pickList_id id of the pick list to show
     */
    public void fillValues(long pickList_id) {
        // pickListID is stored before the server call, so it is kept even when loading fails.
        try {
            pickListID = pickList_id;
            // Get incoming variables
            ArrayList pickList = ProxyAppServer.getInstance().getStockRoomMgr().getPickListInfoForAssignPDA(pickList_id);
            // Only the first element of the returned list is used; an empty list throws and the
            // fields are cleared.
            PickList pl = (PickList) pickList.get(0);

            // Concatenating with an empty string turns the number into text.
            txtPickListNo.setText("" + pl.getPicklistNumber());
            // The two-argument setText shows the stockroom code together with its name.
            txtStockroom.setText(pl.getProcessingStockroom().getCode(), pl.getProcessingStockroom().getName());
            txtArea.setText(pl.getAreaCode());

            // The current combo shows the pick list's device; the new combo is cleared with index
            // -1 so the user must choose.
            cmbCurrentMobileDevice.setSelectedItem(pl.getMobileDevice());
            cmbNewMobileDevice.setSelectedIndex(-1);

            // Disabled explicitly so OK stays off until a different device is picked, whatever the
            // combo listener computed while the selection was cleared.
            btnOk.setEnabled(false);
        } catch (Exception e) {
            // Any failure resets every field and both combos, so nothing from a previously shown
            // pick list remains, and OK stays disabled.
            txtPickListNo.setText("");
            txtStockroom.setText("");
            txtArea.setText("");
            cmbCurrentMobileDevice.setSelectedIndex(-1);
            cmbNewMobileDevice.setSelectedIndex(-1);
            btnOk.setEnabled(false);
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Thread to call server method
     */
    class AssignPickListToPDA extends Thread {

        /**
         * The IDs and table are copied in at construction, so later changes in the dialog do not
         * affect a running assignment.
         */
        private long picklist_id;
        private long mobiledevice_id;
        private JABSTablePanel table;

        /**
         * Thread constructor.
         *
         * @param picklist_id
         * @param mobiledevice_id
         * @throws RemoteException
         */
        public AssignPickListToPDA(long picklist_id, long mobiledevice_id, JABSTablePanel table) throws RemoteException {
            this.picklist_id = picklist_id;
            this.mobiledevice_id = mobiledevice_id;
            this.table = table;
        }

        /**
         * Run thread.
         */
        public void run() {
            // Both checked exceptions and other throwables are reported in a dialog instead of
            // ending the thread silently.
            try {
                // Assign pick list
                ProxyAppServer.getInstance().getStockRoomMgr().updatePickListAfterAssignToPDA(picklist_id, mobiledevice_id);
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCancelFailed"));
            } catch (Throwable thr) {
                ExceptionHandler.handleWithDialog(thr, res.getString("msgCancelFailed"));
            }
            // Runs after success or failure alike, so the table is reloaded either way.
            table.populate();
        }
    }
}
