/*
 * Builds a dialog that asks for a customer order reference, a show-wearers option and a preview
 * option. On OK it starts a background thread that fills in the customer order status report and
 * prints or previews it. initializeMainPanel creates and places the components, then calls
 * fillDefaults. actionOk validates the reference, works out the report language from the current
 * settings, and passes plain values to MyThread.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCustomerOrderStatusForm extends ABSReportFormSelectionDialog {

    // Resource
    ABSResourceBundle res;

    // Grid bag panel Labels
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblCustomerOrderRef;
    private JABSStringTextField txtCustomerOrderRef;

    private JLabel lblLayout;
    private JABSCheckBox cbShowWearers;
    private JABSCheckBox cbPreview;

    private static final String reportName = "CustomerOrderStatus.rpt";

    /**
     * Constructor
     *
     * @param f Frame
     */
    public ReportCustomerOrderStatusForm(Frame f) throws Exception {
        super(f);
        // Relies on res having been assigned by initializeMainPanel before super returns; focus
        // then goes to the reference field so typing can start at once.
        setTitle(res.getString("titleCustomerOrderStatus"));
        txtCustomerOrderRef.requestFocus();
    }


    private void fillDefaults() {
        // preview default from the print configuration
        FormPrintConfiguration fpc =
                PrintingEngineManager.getInstance().hasPrintConfiguration("ReportCustomerOrderStatus",
                        reportName, ABSSettings.getWorkstationSettings());
        // Preview is on when no print configuration exists for this form and report.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

        //default for show wearers
        cbShowWearers.setSelected(true);
    }

    /**
     * Method to initialize all textfields and buttons in this form.
     * All components are created here with all their parameters.
     * Also the main grid bag panel 'mainPanel' is created and all
     * initialized components are added to the panel with grid bag
     * constraints.
     */
    public void initializeMainPanel() throws Exception {
        // Get the correct resource bundle
        res = ABSResourceBundle.getBundle("ReportCustomerOrderStatusForm_Res");

        // Create all the components
        // Labels on grid bag panel
        lblCustomerOrderRef = new JLabel();
        lblCustomerOrderRef.setText(res.getString("lblCustomerOrderRef_Text"));

        txtCustomerOrderRef = new JABSStringTextField();
        txtCustomerOrderRef.setNotNull(true);
        txtCustomerOrderRef.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCustomerOrderRef.setNoOfChars(15);

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));

        lblLayout = new JLabel();
        lblLayout.setText(res.getString("lblLayout"));

        cbShowWearers = new JABSCheckBox();
        cbShowWearers.setText(res.getString("cbShowWearers_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Before_Print"));


        // Create the mainPanel
        mainPanel = new ABSGridBagPanel();

        // Now add all the components to the form
        // First the elements which take up one row
        mainPanel.addComponent(lblCustomerOrderRef, 1, 1);
        mainPanel.addComponent(txtCustomerOrderRef, 1, 2, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 2, 1, 5, 1, 2);

        mainPanel.addComponent(lblLayout, 3, 1, 1, 1);
        mainPanel.addComponent(cbShowWearers, 3, 2, 1, 1);
        mainPanel.addComponent(cbPreview, 4, 2, 1, 1);


        // Give all components default values
        fillDefaults();
    }


    public boolean actionOk() {
        // An empty reference or a lone "?" is rejected before any other value is read.
        if (txtCustomerOrderRef.getText().equals("") || txtCustomerOrderRef.getText().equals("?")) {
            JOptionPane.showMessageDialog(this, res.getString("msgtxtCustomerOrderRef"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String customerOrderRef = txtCustomerOrderRef.getText();
        boolean showWearers = cbShowWearers.isSelected();
        boolean preview = cbPreview.isSelected();
        // The business unit ID comes from the session settings, not from anything in the dialog.
        long businessunitId = ABSSettings.getCurrentBusinessUnit().getID();

        Language language = null;
        // Uses the user's current language when isTranslateDescription is set on it, otherwise the
        // language of the current business unit's plant. For example, a user language without that
        // flag falls back to the plant language.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

        // Reloads the chosen language by ID through the customer manager. If that fails, the
        // handler runs but the method carries on with the language object picked above.
        try {
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
                    .genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        String languageCode = language.getCode();

        try {
            new MyThread(customerOrderRef, showWearers, preview, businessunitId,
                    languageCode).start();
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Calls the base implementation first, then moves focus back to the reference field.
     */
    public void setFormOpenedFromMenu(boolean isFormOpenedFromMenu) {
        super.setFormOpenedFromMenu(isFormOpenedFromMenu);
        txtCustomerOrderRef.requestFocus();
    }

    /**
     * Thread that fills in the report parameters and prints or previews the report
     */

    public static class MyThread extends Thread {

        /**
         * Values captured by actionOk; the plant name is not among them and is read from
         * ABSSettings only when run executes.
         */
        String customerOrderRef;
        boolean showWearers;
        boolean preview;
        long businessunitId;
        String languageCode;

        MyThread(String customerOrderRef,
                 boolean showWearers,
                 boolean preview,
                 long businessunitId,
                 String languageCode) throws RemoteException {
            // Daemon thread, so it does not keep the application alive.
            setDaemon(true);
            this.customerOrderRef = customerOrderRef;
            this.showWearers = showWearers;
            this.preview = preview;
            this.businessunitId = businessunitId;
            this.languageCode = languageCode;
        }

        /**
         * Builds a new engine for the report and sets the plant, reference, show-wearers flag,
         * business unit and language parameters as strings. It then prints or previews depending
         * on the flag, and passes any error to ExceptionHandler.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_REFERENCENR}", String.valueOf(customerOrderRef));
                ren.setParameter("{?PARAM_SHOWWEARERS}", String.valueOf(showWearers));
                ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(businessunitId));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
}
