/*
 * Dialog for printing customer address stickers: the user picks a customer and one delivery point,
 * or a caller passes in a customer and a set of delivery points, then adds a free text and a
 * sticker count. initializeMainPanel builds the fields, initializeComponents applies any values
 * passed in, and the two selection handlers keep deliveryPoints and the OK button in step with the
 * fields. actionOk stores one report parameter row per delivery point on the application server
 * and prints or previews the address sticker report for that run ID.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JLabel;

public class PrintCustomerAddressStickerForm extends ABSReportFormSelectionDialog
{

    private ABSResourceBundle res;

    private JABSCustomerSearchField srfCustomer;
    private JLabel lblCustomer;
    private JLabel lblDeliverPoint;
    private JLabel lblFreeText;
    private JLabel lblNoOfStickers;
    private DeliveryPointComboBox cmbDeliverPoint;
    private JABSTextField txtFreeText;
    private JABSSpinField sfNoOfStickers;

    private Customer customer;
    private HashSet deliveryPoints;
    private Frame parentFrame;
    /**
     * Compared case-insensitively in actionOk to pick the print configuration; the empty default
     * selects the generic one.
     */
    private String callingDialogTitle="";

    public PrintCustomerAddressStickerForm(Frame f)
    {
        super(f);
        setTitle(res.getString("titlePrintCustomerAddressSticker"));
        this.parentFrame = f;
    }
    /**
     * Used when a caller already knows the customer; with a null customer both fields stay
     * editable.
     */
    public PrintCustomerAddressStickerForm(Frame f,String callingDialogTitle,Customer customer,HashSet deliveryPoints)
    {
        this(f);
        this.callingDialogTitle=callingDialogTitle;
        this.customer=customer;
        this.deliveryPoints = deliveryPoints;
        this.initializeComponents();
    }

        /**
         * Builds the four label-and-field rows and loads res, which the other methods read for
         * their texts.
         */
        public void initializeMainPanel()
        {
            res = ABSResourceBundle.getBundle("PrintCustomerAddressStickerForm_Res");

            lblCustomer = new JLabel();
            lblCustomer.setText(res.getString("lblCustomer"));
            srfCustomer = new JABSCustomerSearchField();
            srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfCustomer.setFilterForBusinessUnit(true);
            srfCustomer.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    actionCustomerSelected();
                }
            });
            srfCustomer.setNotNull(true);
            lblCustomer.setLabelFor(srfCustomer);

            lblDeliverPoint = new JLabel();
            lblDeliverPoint.setText(res.getString("lblDeliverPoint"));
            cmbDeliverPoint = DeliveryPointComboBox.createComboBox();
            cmbDeliverPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbDeliverPoint.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        actionDeliveryPointSelected();
                    }
                });
            cmbDeliverPoint.setNotNull(true);
            lblDeliverPoint.setLabelFor(cmbDeliverPoint);

            lblFreeText = new JLabel();
            lblFreeText.setText(res.getString("lblFreeText"));
            txtFreeText = new JABSTextField();
            txtFreeText.setNoOfChars(60);
            txtFreeText.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblFreeText.setLabelFor(txtFreeText);

            lblNoOfStickers = new JLabel();
            lblNoOfStickers.setText(res.getString("lblNoOfStickers"));
            sfNoOfStickers = new JABSSpinField();
            // The sticker count is limited to 1..99 and starts at 1; actionOk uses it as the
            // report's number of copies.
            sfNoOfStickers.setMinMaxValues(1,99);
            sfNoOfStickers.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
            lblNoOfStickers.setLabelFor(sfNoOfStickers);
            sfNoOfStickers.setIntValue(1);

            mainPanel = new ABSGridBagPanel();
            // Each label goes in column 1 and its field in column 2, spanning 3 columns, and row
            // only advances after the field, so customer, delivery point, free text and sticker
            // count land on rows 1 to 4.
            int row = 1;
            mainPanel.addComponent(lblCustomer, row,1,1,1);
            mainPanel.addComponent(srfCustomer, row++,2,3,1);
            mainPanel.addComponent(lblDeliverPoint, row,1,1,1);
            mainPanel.addComponent(cmbDeliverPoint, row++,2,3,1);
            mainPanel.addComponent(lblFreeText, row,1,1,1);
            mainPanel.addComponent(txtFreeText, row++,2,3,1);
            mainPanel.addComponent(lblNoOfStickers, row,1,1,1);
            mainPanel.addComponent(sfNoOfStickers, row++,2,3,1);

            // OK stays off until a customer and a delivery point are known.
            btnOk.setEnabled(false);
        }

        private void initializeComponents()
        {
            if (this.customer != null)
            {
                // Saved before the combo is refreshed and its first item selected, because a
                // selection there can run actionDeliveryPointSelected, which replaces
                // deliveryPoints; the caller's set is put back afterwards when it has entries.
                HashSet passedPoints = this.deliveryPoints;
                this.srfCustomer.setPersistentObject(this.customer);
                this.srfCustomer.setEnabled(false);
                this.cmbDeliverPoint.setActive(null);
                this.cmbDeliverPoint.refresh(this.customer.getID());
                cmbDeliverPoint.setSelectedIndex(0);
                if (passedPoints != null && passedPoints.size() != 0)
                    this.deliveryPoints = passedPoints;
                if (this.deliveryPoints!= null && this.deliveryPoints.size() != 0)
                {
                    // With one point the combo shows it; with several, the combo is taken off the
                    // panel and a message label takes its place on row 2, column 2, three columns
                    // wide.
                    if(this.deliveryPoints.size()==1)
                    {
                        Iterator it = this.deliveryPoints.iterator();
                        cmbDeliverPoint.setSelectedItem(it.next());
                    }
                    else
                    {
                        mainPanel.remove(this.cmbDeliverPoint);
                        mainPanel.addComponent(new JLabel(res.getString("msgMultiple")),2,2,3,1);
                    }
                    // The points came from the caller, so the combo is locked and OK is enabled
                    // straight away.
                    cmbDeliverPoint.setEnabled(false);
                    btnOk.setEnabled(true);
                }
                else
                {
                    cmbDeliverPoint.setEnabled(true);
                }
            }
            else
            {
                this.srfCustomer.setEnabled(true);
                this.cmbDeliverPoint.setEnabled(true);
                btnOk.setEnabled(false);
            }
        }

        public boolean actionOk()
        {
            try
            {
                ReportEngineNew ren = new
                    ReportEngineNew("CustomerAddressSticker.rpt");
                
                FormPrintConfiguration hasPrintConfiguration=null;
                // The caller's title selects the print configuration key: "batch delivery notes"
                // matches the second branch and uses BatchDeliveryNote, while any title not
                // listed, including the empty default, uses PrintCustomerAddressSticker.
                if(this.callingDialogTitle.equalsIgnoreCase("Delivery Notes"))
                    hasPrintConfiguration=PrintingEngineManager.getInstance().hasPrintConfiguration("DeliveryNote", "CustomerAddressSticker.rpt", ABSSettings.getWorkstationSettings());
                else if(this.callingDialogTitle.equalsIgnoreCase("Batch Delivery Notes"))
                    hasPrintConfiguration=PrintingEngineManager.getInstance().hasPrintConfiguration("BatchDeliveryNote", "CustomerAddressSticker.rpt", ABSSettings.getWorkstationSettings());
                else if(this.callingDialogTitle.equalsIgnoreCase("Garment Delivery Notes"))
                    hasPrintConfiguration=PrintingEngineManager.getInstance().hasPrintConfiguration("GarmentDeliveryNote", "CustomerAddressSticker.rpt", ABSSettings.getWorkstationSettings());

                else
                    hasPrintConfiguration=PrintingEngineManager.getInstance().hasPrintConfiguration("PrintCustomerAddressSticker", "CustomerAddressSticker.rpt", ABSSettings.getWorkstationSettings());

                boolean showPreview;
                // Without a stored configuration the report opens in preview instead of going
                // straight to the printer.
                if (hasPrintConfiguration != null)
                {
                    showPreview = hasPrintConfiguration.isPreview();
                }
                else
                {
                    showPreview = true; //Fallback
                }

                ArrayList parameters = new ArrayList();
                // One parameter row per delivery point, numbered from 1 by copy number, so three
                // points give rows with copy numbers 1, 2 and 3; both number fields carry the
                // customer number.
                Iterator it = this.deliveryPoints.iterator();
                int i = 1;
                while (it.hasNext())
                {
                    long id = ((DeliveryPoint)it.next()).getID();
                    ReportParam rp = new ReportParam();
                    rp.setNumberValue(id);
                    rp.setNumber1Value(customer.getNumber());
                    rp.setNumber2Value(customer.getNumber());
                    rp.setCopyNumber(i++);
                    parameters.add(rp);
                }

                // The server stores the rows and returns an ID that the report uses to read them
                // back.
                long reportRunID = ProxyAppServer.getInstance()
                    .getApplicationAccessMgr().createReportParams(parameters);

              
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                                 String.valueOf(reportRunID));
                ren.setParameter("{?PARAM_FREE_TEXT}",
                                 this.txtFreeText.getText());

                // The spin value, 1 to 99, becomes the report's copy count.
                int noS = ((Integer)this.sfNoOfStickers.getValue()).intValue();

                ren.setNoOfCopies(noS);
                if (showPreview)
                {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
                else
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
            }
            catch (Exception e)
            {
                // Errors are shown to the user in a dialog; the method returns true on both the
                // success and the error path.
                ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
            }
            return true;
        }

        /**
         * Runs when the customer field fires; it fills the combo with that customer's delivery
         * points and selects the first, so a customer with points is ready to print at once.
         */
        private void actionCustomerSelected()
        {
            this.customer = this.srfCustomer.getSelectedCustomer();

            if (this.customer != null)
            {
                this.cmbDeliverPoint.refresh(this.srfCustomer.getSelectedCustomer().getID());
                if (cmbDeliverPoint.getItemCount() > 0)
                {
                    cmbDeliverPoint.setSelectedIndex(0);
                    this.deliveryPoints = new HashSet();
                    this.deliveryPoints.add(cmbDeliverPoint.getSelectedItem());
                    btnOk.setEnabled(true);
                }
                else
                {
                    // A customer without delivery points leaves nothing to print, so OK is turned
                    // off.
                    deliveryPoints = null;
                    btnOk.setEnabled(false);
                }
            }
            else
            {
                // When the customer is cleared, the combo selection is cleared too.
                cmbDeliverPoint.setSelectedIndex( -1);
                deliveryPoints = null;
                btnOk.setEnabled(false);
            }
        }

        /**
         * Runs whenever the combo fires, including when other methods set its selection; the
         * chosen point replaces any earlier set.
         */
        private void actionDeliveryPointSelected()
        {
            if (this.cmbDeliverPoint.getSelectedItem() != null)
            {
                this.deliveryPoints = new HashSet();
                this.deliveryPoints.add(cmbDeliverPoint.getSelectedItem());
                // OK is enabled here only when a customer is also set; without one, OK keeps its
                // current state.
                if (customer != null)
                {
                    btnOk.setEnabled(true);
                }
            }
            else
            {
                deliveryPoints = null;
                btnOk.setEnabled(false);
            }
        }
}
