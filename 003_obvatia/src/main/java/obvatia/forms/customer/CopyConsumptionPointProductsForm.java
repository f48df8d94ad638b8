/*
 * Dialog that copies product settings into one target distribution point, either from another
 * distribution point chosen by department or from the customer's product list. The constructor
 * takes the customer, department and target point and preloads the department and point combos.
 * The radio group's listener enables only the controls of the chosen option. On OK, actionOk hands
 * a GenerateRunnable to a single-thread executor. Its constructor opens a progress dialog tied to
 * a callback object, and its run calls doGenerate, which sends the request to the contract manager
 * and then refreshes the standard delivery lines.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class CopyConsumptionPointProductsForm extends ABSSelectionDialog {

    // selection options
    private static final int SEL_COPY_PER_DP = 1;
    private static final int SEL_COPY_PER_A_CUSTOMER = 2;

    // controls
    ABSResourceBundle res;
    ABSRBBtnGroup rbSelection;
    JLabel lblDepartment;
    JLabel lblComsumptionPoint;
    DepartmentComboBox cmbDepartment;
    DistributionPointComboBox cmbDistributionPoint;
    JABSCheckBox cbDeliveryStandards;
    JABSCheckBox cbNormStockLevels;
    JABSCheckBox cbRentalQuantities;
    JABSCheckBox cbIncludeTemporaryStops;
    JABSCheckBox cbIncludeDEEProducts;
    /**
     * Context from the constructor: destDP is the target of both copy options, customer is the
     * source for the per-customer copy, and department only preselects the source department.
     */
    Customer customer;
    Department department;
    DistributionPoint destDP;

    /**
     * Each GenerateRunnable creates this, and doGenerate reads its callback object from it, so it
     * must be set before doGenerate runs.
     */
    JGenerationProgress progressDlg;

    public CopyConsumptionPointProductsForm()
    throws Exception {
        // Opens over the main frame with no customer, department or target point, so neither combo
        // is refreshed with data.
        this(MainFrame.getInstance(), null, null, null);
    }

    public CopyConsumptionPointProductsForm(Frame f, Customer customer, Department department,
            DistributionPoint dp)
            throws Exception {
        super(f);
        this.customer = customer;
        this.department = department;
        this.destDP = dp;
        // 1 is SEL_COPY_PER_DP, so the copy from another point starts selected. The controls used
        // from here on are only assigned in initializeMainPanel, so they must exist once super(f)
        // returns.
        rbSelection.setSelectedValue(1);
        if (customer != null) {
            // Loads the customer's departments as the possible sources; a null customer leaves the
            // department combo as it was created.
            cmbDepartment.refresh(customer.getID(), true);
        }
        cmbDepartment.setSelectedItem(department);
        // This explicit refresh loads the given department's points without depending on the
        // department combo's listener.
        if (department != null) {
            cmbDistributionPoint.refresh(department.getID());
        }
        // disable
        cbIncludeTemporaryStops.setEnabled(false);
    }

    private void doGenerate()
            throws Exception {
        // Per-point copy: the source is the point picked in the combo, the target is destDP, and
        // the four check boxes choose what is copied. The cast relies on the combo having a
        // selection.
        if (rbSelection.getSelectedValue() == SEL_COPY_PER_DP) {
            ProxyAppServer.getInstance()
                    .getContractMgr()
                    .copyProductListPerDistributionPoint(progressDlg.getCallbackObject(),
                    ((DistributionPoint) cmbDistributionPoint.getSelectedItem()).getID(),
                    destDP.getID(),
                    cbDeliveryStandards.isSelected(),
                    cbNormStockLevels.isSelected(),
                    cbRentalQuantities.isSelected(),
                    cbIncludeTemporaryStops.isSelected());
        } else {
            // Per-customer copy into destDP from the customer's product list; only the DEE check
            // box is sent, and the per-point check boxes are ignored.
            ProxyAppServer.getInstance()
                    .getContractMgr()
                    .copyFromProductListPerCustomer(progressDlg.getCallbackObject(),
                    destDP.getID(),
                    customer.getID(),
                    cbIncludeDEEProducts.isSelected());
        }
        // Reached only when the server call returns without throwing, so the standard delivery
        // window then shows the copied lines.
        JStandardDelivery.getInstance()
                .refreshLines();
    } // doGenerate

    /**
     * res must be loaded first, because the radio group model and every label read their text from
     * it; the constructor uses the controls built here.
     */
    public void initializeMainPanel()
            throws Exception {
        // resource
        res = ABSResourceBundle.getBundle("StandardDelivery_Res");
        // title
        setTitle(res.getString("titleCopy_Consumption"));
        // init rb group before
        rbSelection = new SelectionRBBtnGroup().createABSRBBtnGroup();
        // Every later change of the selected option goes through SelectionChangeListener, which
        // enables that option's controls and disables the rest.
        rbSelection.addPropertyChangeListener(new SelectionChangeListener());
        // controls
        // department
        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblFromDepartment"));
        cmbDepartment = DepartmentComboBox.createComboBox();
        cmbDepartment.setNotNull(true);
        cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Choosing another source department reloads its points; a null selection leaves the point
        // list unchanged.
        cmbDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // reload the dps of the selected dep
                if (cmbDepartment.getSelectedItem() != null) {
                    cmbDistributionPoint.refresh(((Department) cmbDepartment.getSelectedItem()).getID());
                }
            }
        });
        lblDepartment.setLabelFor(cmbDepartment);


        // comsumption point
        lblComsumptionPoint = new JLabel();
        lblComsumptionPoint.setText(res.getString("lblComsumptionPoint_Text"));
        cmbDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbDistributionPoint.setNotNull(true);
        cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblComsumptionPoint.setLabelFor(cmbDistributionPoint);

        // below rb
        cbDeliveryStandards = new JABSCheckBox();
        cbDeliveryStandards.setText(res.getString("cbDeliveryStandards_Text"));
        // Temporary stops only go with delivery standards: unticking delivery standards also
        // disables and clears temporary stops, so that box is not left ticked behind an unticked
        // delivery standards box.
        cbDeliveryStandards.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbDeliveryStandards.isSelected()) {
                    cbIncludeTemporaryStops.setEnabled(true);
                } else {
                    cbIncludeTemporaryStops.setEnabled(false);
                    cbIncludeTemporaryStops.setSelected(false);
                }
            }
        });
        cbNormStockLevels = new JABSCheckBox();
        cbNormStockLevels.setText(res.getString("cbNormStockLevels_Text"));
        cbRentalQuantities = new JABSCheckBox();
        cbRentalQuantities.setText(res.getString("cbRentalQuantities_Text"));

        cbIncludeTemporaryStops = new JABSCheckBox();
        cbIncludeTemporaryStops.setText(res.getString("cbIncludeTemporaryStops_Text"));

        cbIncludeDEEProducts = new JABSCheckBox();
        cbIncludeDEEProducts.setText(res.getString("cbIncludeDEEProducts_Text"));

        // panel
        mainPanel = new ABSGridBagPanel();
        // lay out
        mainPanel.addComponent(rbSelection.getRBButton(SEL_COPY_PER_DP), 1, 1, 3, 1);
        mainPanel.addComponent(lblDepartment, 2, 2);
        mainPanel.addComponent(cmbDepartment, 2, 3, 3, 1);
        mainPanel.addComponent(lblComsumptionPoint, 3, 2);
        mainPanel.addComponent(cmbDistributionPoint, 3, 3, 3, 1);
        mainPanel.addComponent(cbDeliveryStandards, 4, 3, 2, 1);
        mainPanel.addComponent(cbIncludeTemporaryStops, 5, 4);
        mainPanel.addComponent(cbNormStockLevels, 6, 3, 2, 1);
        mainPanel.addComponent(cbRentalQuantities, 7, 3, 2, 1);
        mainPanel.addComponent(rbSelection.getRBButton(SEL_COPY_PER_A_CUSTOMER), 8, 1, 3, 1);
        mainPanel.addComponent(cbIncludeDEEProducts, 9, 3, 3, 1);
    } // initializeMainPanel

    /**
     * Model for the two copy options; its constructor reads res, so it can only be built after
     * initializeMainPanel has loaded the bundle.
     */
    private class SelectionRBBtnGroup extends ABSRBBtnGroupModel {

        SelectionRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = SEL_COPY_PER_DP;
            optionText[0] = res.getString("lblCopy_from_Another");

            optionValues[1] = SEL_COPY_PER_A_CUSTOMER;
            optionText[1] = res.getString("lblCopy_From_Product");
        }
    }

// change content
    private class SelectionChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts only to events whose source is the radio group itself.
            if (evt.getSource() == rbSelection) {
                switch (rbSelection.getSelectedValue()) {
                    // Per-point mode enables the source and copy controls, restoring temporary
                    // stops only when delivery standards is ticked, and clears and disables DEE,
                    // which only the per-customer copy sends.
                    case SEL_COPY_PER_DP:
                        cmbDepartment.setEnabled(true);
                        cmbDistributionPoint.setEnabled(true);
                        cbDeliveryStandards.setEnabled(true);
                        // Temporary stops are only enabled while delivery standards is ticked.
                        cbIncludeTemporaryStops.setEnabled(cbDeliveryStandards.isSelected());
                        cbNormStockLevels.setEnabled(true);
                        cbRentalQuantities.setEnabled(true);
                        cbIncludeDEEProducts.setSelected(false);
                        cbIncludeDEEProducts.setEnabled(false);
                        break;
                    // Per-customer mode disables the per-point controls without clearing them,
                    // since doGenerate does not read them in this mode, and ticks DEE by default.
                    case SEL_COPY_PER_A_CUSTOMER:
                        cmbDepartment.setEnabled(false);
                        cmbDistributionPoint.setEnabled(false);
                        cbDeliveryStandards.setEnabled(false);
                        cbIncludeTemporaryStops.setEnabled(false);
                        cbNormStockLevels.setEnabled(false);
                        cbRentalQuantities.setEnabled(false);
                        cbIncludeDEEProducts.setEnabled(true);
                        cbIncludeDEEProducts.setSelected(true);
                        break;
                }
            }
        }
    } // SelectionChangeListener

    @Override
    public boolean actionOk() {
        // A new single-thread executor runs the copy away from the calling thread; shutdown in
        // finally lets the submitted task finish and then ends the thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            // The GenerateRunnable constructor runs here, on the calling thread, and opens the
            // progress dialog before the task is queued. An exception from it is logged and makes
            // actionOk return false. The Future is discarded, so true only means the copy was
            // started.
            service.submit(new GenerateRunnable());
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            return false;
        } finally {
            service.shutdown();
        }
        return true;
    }

    /**
     * Task for one copy run; processStarted and processFinished have empty bodies.
     */
    private class GenerateRunnable implements ABSProcessListener, Runnable {

        public GenerateRunnable()
                throws RemoteException {
            progressDlg = new JGenerationProgress(res.getString("lblCopy_Consumption"),
                    false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            // The callback object is named after this task's hash code and stored on the progress
            // dialog, where doGenerate fetches it for the server call; the started CallbackThread
            // is given both the dialog and the object.
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void processStarted() {
        }

        public void processFinished() {
        }

        public void run() {
            // A ProcessCancelledException ends the task with no message. Any other failure
            // disposes the progress dialog first and then shows the error in a dialog.
            try {
                doGenerate();
            } catch (ProcessCancelledException ex) {
                // do nothing
            } catch (Exception ex) {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("lblCannot_copy"));
            }
        }
    }
}
