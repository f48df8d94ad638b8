/*
 * Shows a resizable modal dialog that hosts a CompletnessCheckProductsTable and fills it on a
 * background thread. A chain of constructors supplies defaults step by step until the last one
 * builds the dialog. That last constructor creates the table with two overridable hooks, restores
 * a saved dialog size from a properties file in the user config folder, packs, starts a daemon
 * thread that populates the grid and only then shows the dialog. The file is named after the
 * runtime class, so each subclass keeps its own saved size, and saveSelections writes that same
 * file.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Route;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * CompletnessCheckDialog.java
 * <p>
 * Provides a CompletnessCheckProductsTable
 */
public class CompletnessCheckDialog extends JDialog {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CompletenessCheck_Res");

    private CompletnessCheckProductsTable productsTable;
    private transient Thread thread;
    /**
     * Route date given to the constructor, returned unchanged by getDefaultDate().
     */
    private Date defaultDate;

    public static final String DIALOG_HEIGHT = "DIALOG_HEIGHT";
    public static final String DIALOG_WIDTH = "DIALOG_WIDTH";
    /**
     * Suffix appended to the runtime class name to form the size file's name inside the user
     * config folder.
     */
    public static final String COMPL_PROPERTIES = ".properties";

    /**
     * Constructor
     */
    public CompletnessCheckDialog(JFrame parentFrame, String parentDialogCode, Customer customer,
                                  Department department, Route route, boolean outscanConfirmChangeCust,
                                  boolean outscanConfirmChangeDept, boolean outscanConfirmChangeRoute,
                                  Date routeDate, boolean enableDateSelection) {
        // Defaults keepRouteDate to false.
        this(parentFrame, parentDialogCode, customer, department, route,
                outscanConfirmChangeCust, outscanConfirmChangeDept, outscanConfirmChangeRoute,
                routeDate, enableDateSelection, false);
    }

    public CompletnessCheckDialog(JFrame parentFrame, String parentDialogCode, Customer customer,
                                  Department department, Route route, boolean outscanConfirmChangeCust,
                                  boolean outscanConfirmChangeDept, boolean outscanConfirmChangeRoute,
                                  Date routeDate, boolean enableDateSelection, boolean keepRouteDate) {

        // Defaults batchNumber to null.
        this(parentFrame, parentDialogCode, customer, department, route,
                outscanConfirmChangeCust, outscanConfirmChangeDept, outscanConfirmChangeRoute,
                routeDate, enableDateSelection, keepRouteDate, null);
    }


    public CompletnessCheckDialog(JFrame parentFrame, String parentDialogCode, Customer customer,
                                  Department department, Route route, boolean outscanConfirmChangeCust,
                                  boolean outscanConfirmChangeDept, boolean outscanConfirmChangeRoute,
                                  Date routeDate, boolean enableDateSelection, boolean keepRouteDate,
                                  String batchNumber) {

        // Defaults selectedStart to 0, which leaves the table's start position untouched.
        this(parentFrame, parentDialogCode, customer, department, route,
                outscanConfirmChangeCust, outscanConfirmChangeDept, outscanConfirmChangeRoute,
                routeDate, enableDateSelection, keepRouteDate, batchNumber, 0);

    }

    public CompletnessCheckDialog(JFrame parentFrame, String parentDialogCode, Customer customer,
                                  Department department, Route route, boolean outscanConfirmChangeCust,
                                  boolean outscanConfirmChangeDept, boolean outscanConfirmChangeRoute,
                                  Date routeDate, boolean enableDateSelection, boolean keepRouteDate,
                                  String batchNumber, int selectedStart) {

        // Defaults isGarmentBatchSort to false.
        this(parentFrame, parentDialogCode, customer, department, route,
                outscanConfirmChangeCust, outscanConfirmChangeDept, outscanConfirmChangeRoute,
                routeDate, enableDateSelection, keepRouteDate, batchNumber, selectedStart, false);

    }

    public CompletnessCheckDialog(JFrame parentFrame, String parentDialogCode, Customer customer,
                                  Department department, Route route, boolean outscanConfirmChangeCust,
                                  boolean outscanConfirmChangeDept, boolean outscanConfirmChangeRoute,
                                  Date routeDate, boolean enableDateSelection, boolean keepRouteDate,
                                  String batchNumber, int selectedStart, boolean isGarmentBatchSort) {

        // Uses the current business unit's ID as processing business unit, -1 for the processing
        // plant department, internal business unit and internal plant department, false for
        // onlyDeliveryDays and 0 for plantDepartmentSelection.
        this(parentFrame, parentDialogCode, customer, department, route, outscanConfirmChangeCust,
                outscanConfirmChangeDept, outscanConfirmChangeRoute, routeDate, enableDateSelection, keepRouteDate,
                batchNumber, selectedStart, ABSSettings.getCurrentBusinessUnit().getID(), -1L, -1L, -1L, false,
                0, isGarmentBatchSort);

    }

    public CompletnessCheckDialog(JFrame parentFrame, String parentDialogCode, Customer customer,
                                  Department department, Route route, boolean outscanConfirmChangeCust,
                                  boolean outscanConfirmChangeDept, boolean outscanConfirmChangeRoute, Date routeDate,
                                  boolean enableDateSelection, boolean keepRouteDate, String batchNumber, int selectedStart,
                                  long processingBusinessUnitID, long processingPlantDepartmentId,
                                  long internalBusinessUnitID, long internalPlantDepartmentId, boolean onlyDeliveryDays,
                                  int plantDepartmentSelection) {
        // Defaults isGarmentBatchSort to false; unlike the shorter chain, this one takes the unit
        // and department IDs from the caller.
        this(parentFrame, parentDialogCode, customer, department, route, outscanConfirmChangeCust,
                outscanConfirmChangeDept, outscanConfirmChangeRoute, routeDate, enableDateSelection, keepRouteDate, batchNumber,
                selectedStart, processingBusinessUnitID, processingPlantDepartmentId, internalBusinessUnitID,
                internalPlantDepartmentId, onlyDeliveryDays, plantDepartmentSelection, false);
    }

    public CompletnessCheckDialog(JFrame parentFrame, String parentDialogCode, Customer customer,
                                  Department department, Route route, boolean outscanConfirmChangeCust,
                                  boolean outscanConfirmChangeDept, boolean outscanConfirmChangeRoute, Date routeDate,
                                  boolean enableDateSelection, boolean keepRouteDate, String batchNumber, int selectedStart,
                                  long processingBusinessUnitID, long processingPlantDepartmentId,
                                  long internalBusinessUnitID, long internalPlantDepartmentId, boolean onlyDeliveryDays,
                                  int plantDepartmentSelection, boolean isGarmentBatchSort) {

        // Created non-modal with parentFrame as owner and made modal only just before it is shown.
        super(parentFrame, false);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(res.getString("Title"));


        setResizable(true);

        defaultDate = routeDate;

        // Products table
        productsTable = new CompletnessCheckProductsTable(this, parentDialogCode,
                customer, department, route, outscanConfirmChangeCust, outscanConfirmChangeDept,
                outscanConfirmChangeRoute, routeDate, enableDateSelection, keepRouteDate, batchNumber,
                processingBusinessUnitID, processingPlantDepartmentId, internalBusinessUnitID,
                internalPlantDepartmentId, plantDepartmentSelection, isGarmentBatchSort) {
            // The table asks the dialog through these overrides, so a dialog subclass that
            // overrides isShowNoDeliveryForDialog() or enableCustomerCompletnessOption() changes
            // the table as well; the defaults here both return false.
            public boolean isShowNoDeliveryColumns() {
                return CompletnessCheckDialog.this.isShowNoDeliveryForDialog();
            }

            public boolean enableCustomerCompletnessOption() {
                return CompletnessCheckDialog.this.enableCustomerCompletnessOption();
            }
        };
        productsTable.setOnlyDeliveryDays(onlyDeliveryDays);


        // Table is wider when the no-delivery columns are shown
        productsTable.setPreferredSize(new Dimension(isShowNoDeliveryForDialog() ? 935 : 710, 500));


        // Get settings
        loadSelections();

        // Does nothing here; subclasses may override it, and it runs after loadSelections() and
        // before pack().
        setDefaultDate();

        getContentPane().add(productsTable);
        // pack() uses the preferred size loadSelections() may have set, so a restored width and
        // height take effect here.
        pack();

        setLocationRelativeTo(parentFrame);
        // Modality is set here and setVisible(true) comes last, because on a modal dialog that
        // call blocks until the dialog is closed.
        setModal(true);

        // Populate the grid in the background, starting at the selected position if given
        int selStart = selectedStart;
        // Filling the grid off the constructor's thread lets it run while the modal dialog is
        // showing; a non-zero start position is applied before population begins.
        thread = new Thread() {
            public void run() {
                if (selStart != 0)
                    productsTable.setSelectedStart(selStart);
                productsTable.populateGrid();
            }
        };
        // Daemon, so an unfinished population does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();

        setVisible(true);
    }


    public void setDate(Date date) {
        productsTable.setDate(date);
    }

    public void setOnlyDeliveryDays(boolean onlyDeliveryDays) {
        productsTable.setOnlyDeliveryDays(onlyDeliveryDays);
    }

    /**
     * Also called from the constructor to pick the table width, 935 instead of 710; at that point
     * a subclass override runs before the subclass's own field initializers, as Java does for any
     * overridden method called from a superclass constructor.
     */
    public boolean isShowNoDeliveryForDialog() {
        return false;
    }

    public boolean enableCustomerCompletnessOption() {
        return false;
    }


    /**
     * Empty hook for subclasses.
     */
    public void setDefaultDate() {
    }


    public Date getDefaultDate() {
        return defaultDate;
    }


    /**
     * Save size of dialog
     */
    public void saveSelections() {
        // Stores the current size as double strings, e.g. a 710 by 500 dialog is written as
        // DIALOG_WIDTH=710.0 and DIALOG_HEIGHT=500.0, in the runtime class's properties file; any
        // failure is only added to the log.
        Properties props = new Properties();
        FileOutputStream fos = null;

        try {
            props.setProperty(DIALOG_HEIGHT, String.valueOf(getSize().getHeight()));
            props.setProperty(DIALOG_WIDTH, String.valueOf(getSize().getWidth()));

            fos = new FileOutputStream(MainFrame.getFolders().getUserConfigFolder() + getClass().getName() + COMPL_PROPERTIES);
            props.store(fos, null);
        } catch (Exception e) {
            ExceptionHandler.addToLog("ERR-" + getClass().getName() + "." + e.getMessage());
        } finally {
            // The stream is closed in finally so it is released even when store() fails; a close
            // error is ignored.
            try {
                if (fos != null)
                    fos.close();
                fos = null;
                props = null;
            } catch (IOException e) {
            }
        }

    } //saveSelection()


    /**
     * Loads the size of the dialog
     */
    public boolean loadSelections() {
        // Returns false when the file is missing or reading it fails in any way, including a
        // missing key, since Double.valueOf(null) throws; returns true only after the preferred
        // size has been set.
        Properties props = new Properties();
        FileInputStream fio = null;
        boolean configFileExists = false;

        try {
            File configFile = new File(MainFrame.getFolders().getUserConfigFolder() + getClass().getName() + COMPL_PROPERTIES);
            configFileExists = configFile.isFile() && configFile.exists();
            configFile = null;

            if (configFileExists) {

                fio = new FileInputStream(MainFrame.getFolders().getUserConfigFolder() + getClass().getName() + COMPL_PROPERTIES);
                props.load(fio);

                // Values are parsed as doubles and truncated, so a stored 500.0 becomes 500
                // pixels.
                setPreferredSize(new Dimension(Double.valueOf(props.getProperty(DIALOG_WIDTH)).intValue(),
                        Double.valueOf(props.getProperty(DIALOG_HEIGHT)).intValue()));

            } else {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandler.addToLog("ERR--" + getClass().getName() + "." + e.getMessage());
            return false;

        } finally {
            try {
                fio.close();
                fio = null;
            } catch (Exception e) {
            }
            props = null;
        }

        return true;
    } //loadSelections()

    /**
     * Exposes the hosted table so callers can work with it after the constructor returns.
     */
    public CompletnessCheckProductsTable getProductsTable() {
        return productsTable;
    }
}
