/*
 * Lets the user move a delivery route from one business unit to another, and runs that transfer on
 * the application server in a background thread. initializeMainPanel builds the form: a route box,
 * two action radio buttons, a disabled source business unit with its plant, a target business unit
 * with its plant, and a test-run check box. Changing the route or the action calls checkRoute,
 * which asks the delivery manager for the route's source unit. Changing the target unit shows its
 * plant. actionOk validates the choices and starts MyThread, which opens a progress dialog wired
 * to a callback object and calls the customer manager's transferRoute.
 */
package obvatia.forms.customer;

import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TransferRouteForm extends ABSSelectionDialog {

    /**
     * Holds the TransferCustomer_Res bundle once initializeMainPanel has run; the constructors and
     * actionOk read their texts from it.
     */
    ABSResourceBundle res;

    private JLabel lblRoute;
    private RouteComboBox cmbRoute;
    private ABSRBBtnGroup btnGroupAction;
    private JLabel lblFromBusinessUnit;
    private BusinessUnitComboBox
        cmbFromBusinessUnit;
    private JLabel lblFromPlant;
    private JABSRedisplayField txtFromPlant;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox
        cmbToBusinessUnit;
    private JLabel lblToPlant;
    private JABSRedisplayField txtToPlant;

    /**
     * Optional; when set, MyThread registers it on the progress dialog it creates.
     */
    private ABSProcessListener processListener;

    /**
     * Shared between the form and its worker thread: each MyThread replaces it with a new dialog,
     * and run reads the callback object from it.
     */
    private JGenerationProgress progressDlg;
    private JABSCheckBox cbTestRun;

    public TransferRouteForm(Frame f) {
        super(f);
        setTitle(res.getString("titleTransferRoute"));
    }

    public TransferRouteForm(Frame f, ABSProcessListener processListener) {
        super(f);
        setTitle(res.getString("titleTransferRoute"));
        this.processListener=processListener;
    }

    public void initializeMainPanel() throws Exception {

        res = ABSResourceBundle.getBundle("TransferCustomer_Res");

        MyActionListener myActionListener = new MyActionListener();

        int idx;

        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute"));
        cmbRoute = RouteComboBox.createComboBox();
        // The route list is loaded for the plant of the current business unit from the settings.
        cmbRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbRoute.setNotNull(true);
        // Route changes go through MyActionListener to checkRoute, which refills the source
        // business unit.
        cmbRoute.addActionListener(myActionListener);
        lblRoute.setLabelFor(cmbRoute);

        //Action radio buttons
        btnGroupAction = new TransferCustomerForm.ActionRBBtnGroup().createABSRBBtnGroup();
        // checkRoute and actionOk treat selected value 1 as the first action: it looks up the
        // route's own business unit and sends isProcessBU as true, while any other value uses the
        // invoice business unit.
        btnGroupAction.addPropertyChangeListener(new MyRBChangeListener());

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        SelectionCriteria sc = null;
        cmbFromBusinessUnit.refresh(sc);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        // Disabled because checkRoute sets it from the route and the action, so the user cannot
        // pick it directly.
        cmbFromBusinessUnit.setEnabled(false);

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblPlant"));
        txtFromPlant = new JABSRedisplayField();
        txtFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblToBusinessUnit"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        // Selecting a target unit shows that unit's plant code and name in txtToPlant through
        // MyActionListener.
        cmbToBusinessUnit.addActionListener(myActionListener);


        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblPlant"));
        txtToPlant = new JABSRedisplayField();
        txtToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // filled once the target plant field that its selection sets is there
        cmbToBusinessUnit.refresh(sc);

        cbTestRun=new JABSCheckBox();
        cbTestRun.setText(res.getString("cbTestRun"));
        // Preselected, so the testRun flag sent to transferRoute is true unless the user clears
        // this box.
        cbTestRun.setSelected(true);

        //add components
        mainPanel = new ABSGridBagPanel();
        // idx is the grid row and is increased before each block, so the route, the two action
        // buttons, the source row, the target row and the test-run box fill rows 1 to 6.
        idx = 1;
        mainPanel.addComponent(lblRoute, idx, 1);
        mainPanel.addComponent(cmbRoute, idx, 2,3,1);

        idx++;
        mainPanel.addComponent(btnGroupAction.getRBButton(1), idx, 1,2,1);
        idx++;
        mainPanel.addComponent(btnGroupAction.getRBButton(2), idx, 1,2,1);

        idx++;
        mainPanel.addComponent(lblFromBusinessUnit, idx, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, idx, 2,1,1);
        mainPanel.addComponent(lblFromPlant, idx, 3);
        mainPanel.addComponent(txtFromPlant, idx, 4,1,1);

        idx++;
        mainPanel.addComponent(lblToBusinessUnit, idx, 1);
        mainPanel.addComponent(cmbToBusinessUnit, idx, 2,1,1);
        mainPanel.addComponent(lblToPlant, idx, 3);
        mainPanel.addComponent(txtToPlant, idx, 4,1,1);

        idx++;
        mainPanel.addComponent(cbTestRun, idx, 1);

        idx++;

        // Done last, after all fields exist, because the group's change listener calls checkRoute,
        // which writes to the source business unit and plant fields.
        btnGroupAction.setSelectedValue(1);

    }

    /**
     * Checks in order that a route, a source unit and a target unit are chosen and that the two
     * units differ. The first failure shows its message and returns false. On success it starts
     * the transfer thread and returns true at once, so the result does not tell how the transfer
     * ends.
     */
    public boolean actionOk() {
        Route r=null;
        try {
            if (cmbRoute.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                    res.getString("msgRouteNotFilled"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            r = (Route) cmbRoute.getSelectedItem();
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                    res.getString("msgFromBUNotFilled"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (cmbToBusinessUnit.getSelectedItem() == null) {
              JOptionPane.showMessageDialog(this,
                                  res.getString("msgToBUNotFilled"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
              return false;
            }
            // Compared with equals, so the check follows BusinessUnit's own equality rather than
            // object identity.
            if (cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem())){
               JOptionPane.showMessageDialog(this,
                                  res.getString("msgSameBU"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
              return false;
            }
            // The thread's constructor runs here on the calling thread and opens the progress
            // dialog; only the transferRoute call runs in the background.
            new MyThread(r, (BusinessUnit)cmbFromBusinessUnit.getSelectedItem(),
                    (BusinessUnit)cmbToBusinessUnit.getSelectedItem(),
                    cbTestRun.isSelected(), (btnGroupAction.getSelectedValue()==1)).start();
            return true;
        } catch (Exception ex) {
            // Any exception while checking or starting is only logged, and false is returned.
            ExceptionHandler.handleWithLogOnly(ex,
                                               res.getString("msgError"));
            return false;
        }
    }
    private void doGenerate() throws Exception {
    }

    /**
     * Copies the transfer parameters when created, so later changes to the form do not affect a
     * transfer already started.
     */
    private class MyThread extends Thread {
        ABSResourceBundle res = ABSResourceBundle.getBundle("TransferCustomer_Res");
        private Route route;
        private BusinessUnit fromBU;
        private BusinessUnit toBU;
        private boolean testRun;
        private boolean isProcessBU;


        MyThread(Route route, BusinessUnit fromBU, BusinessUnit toBU,
                 boolean testRun, boolean isProcessBU
                ) throws RemoteException {

            // The progress dialog is created and shown before the server call, and it is stored in
            // the form's progressDlg field for run to use.
            progressDlg =
                    new JGenerationProgress(res.getString("titleTransferRoute"),
                                            false,true,true);
            progressDlg.setSize(600,300);
            progressDlg.setVisible(true);
            if (processListener!=null){
                progressDlg.addABSProcessListener(processListener);
            }


            this.route = route;
            this.fromBU = fromBU;
            this.toBU = toBU;
            this.testRun=testRun;
            this.isProcessBU=isProcessBU;

            // The callback object is named after this thread's hash code. CallbackThread is given
            // both the dialog and this object, and it is started before the server call begins.
            CallbackObject callbackObj = new CallbackObject("" +
                    this.hashCode());
            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread =
                    new CallbackThread(progressDlg
                                              , callbackObj);
            callbackThread.start();

        }

        public void run() {
            try {
                // Blocks this worker thread until the server returns; the callback object is
                // passed first so the server side can report progress.
                ProxyAppServer.getInstance().getCustomerMgr().
                        transferRoute(progressDlg.getCallbackObject(),
                              route, fromBU,toBU,testRun,isProcessBU);

            } catch (ProcessCancelledException e) {
                //Do nothing

            } catch (Exception ex) {
              // A cancelled process is ignored, but any other exception closes the progress dialog
              // and reports msgCannot_transfer1 in a dialog.
              ex.printStackTrace();
              progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_transfer1"));
            } catch (Throwable thr) {
              // Errors that are not Exceptions get the same handling.
              thr.printStackTrace();
              progressDlg.dispose();
                ExceptionHandler.handleWithDialog(thr,res.getString("msgCannot_transfer1"));
            }
        }

    }

    /**
     * A route change refreshes the source side. A target-unit change shows its plant, and a null
     * target selection leaves the previous plant text in place.
     */
    protected class MyActionListener implements ActionListener {
         public void actionPerformed(ActionEvent e) {
             if (e.getSource() == cmbRoute) {
                 checkRoute();
             } else
              if (e.getSource() == cmbToBusinessUnit) {
                 BusinessUnit bu = (BusinessUnit) cmbToBusinessUnit.getSelectedItem();
                 if (bu != null) {
                     txtToPlant.setText(bu.getPlant().getCode(),
                                      bu.getPlant().getName());
                 }
              }
         }
     }

     /**
      * Reacts only to the action radio group, because the source business unit depends on the
      * chosen action.
      */
     private class MyRBChangeListener implements PropertyChangeListener {
       public void propertyChange(PropertyChangeEvent evt) {
          if (evt.getSource() == btnGroupAction)
              checkRoute();
       }
     }

     // Fills the source business unit and plant for the selected route and action
     private void checkRoute(){
         // With no route, both source fields are emptied.
         if (cmbRoute.getSelectedItem()==null){
           cmbFromBusinessUnit.clearField();
           txtFromPlant.clearField();
           return;
         }
         Route r = (Route) cmbRoute.getSelectedItem();
         BusinessUnit bu=null;
         try {
           // Value 1 asks for the route's business unit; any other value asks for the route's
           // invoice business unit.
           if (btnGroupAction.getSelectedValue()==1) {
               bu = ProxyAppServer.getInstance().getDeliveryMgr().
                   getBusinessUnitForRoute(r.getID());
           } else {
               bu = ProxyAppServer.getInstance().getDeliveryMgr().
                   getInvoiceBusinessUnitForRoute(r.getID());
           }
         } catch (Exception ex) {
             // A lookup failure is reported and then treated as no unit found, so the source
             // fields are cleared below.
             ExceptionHandler.handle(ex);
             bu = null;
         }
         if (bu != null) {
             cmbFromBusinessUnit.setSelectedItem(bu);
             txtFromPlant.setText(bu.getPlant().getCode(),
                              bu.getPlant().getName());
         } else {
             cmbFromBusinessUnit.clearField();
             txtFromPlant.clearField();
         }
     }
 }
