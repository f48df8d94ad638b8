/*
 * Presents a non-modal dialog in which a customer's garment insurance is chosen with three check
 * boxes. Without the EASYCARE module it also offers a weekly fee choice and a price; with it, it
 * offers a start date and a wearer breakdown flag. Whether the plant has that module is asked once
 * in initialize, and the answer fixes the labels, the title and the layout. setCustomer copies the
 * customer's stored choice into the widgets and into the field's text, and actionSelectDeselect
 * keeps the dependent widgets and the start date in step as boxes change. actionOk writes the
 * widget state back into the customer, notifies the parent JCustomer and closes, while Cancel or
 * Escape reread the customer to drop unsaved box changes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.JABSPriceField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CustomerInsuranceField extends JABSExternalField {

    /**
     * Bundle Customer_Res; every label, title and display text in this class is looked up in it by
     * key.
     */
    ABSResourceBundle res;

    private JABSPresentationObject parentPresentation;

    JLabel lblInsuranceFor;

    JABSCheckBox cbLossCharges;

    JABSCheckBox cbRepair;

    JABSCheckBox cbResidualValue;

    JLabel lblWeeklyFee;

    ABSRBBtnGroup rbWeeklyFee;

    JABSPriceField txtInsurancePrice;

    JABSLabel lblStartDate;

    JABSDateField dfStartDate;

    JABSCheckBox cbWearerBreakdown;

    JPanel panel;

    JABSSaveAndExitButton btnOk;

    JABSCancelButton btnCancel;

    JABSFaddingLabel title;

    /**
     * Customer being edited. In this class it is assigned only in setCustomer and is read by
     * actionOk, actionSelectDeselect and getSelectedOption, so setCustomer must run before any of
     * these needs it.
     */
    Customer customer;

    /**
     * Decided once in initialize and never changed afterwards. It selects the label, the title,
     * which widgets are laid out, and whether setCustomer loads the start date and wearer flag.
     */
    private boolean hasEasyCare;

    /**
     * Taken once at construction, so a form kept open past midnight still proposes the day it was
     * built as the default start date.
     */
    Date currentDate;

    public CustomerInsuranceField(JABSPresentationObject parentPresentation) {
        super();
        this.parentPresentation = parentPresentation;
        initialize();
    }

    private void initialize() {
        res = ABSResourceBundle.getBundle("Customer_Res");
        try {
            // If the module query throws, the flag falls back to false, so the plain garment
            // insurance layout with the weekly fee row is shown.
            hasEasyCare = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            hasEasyCare = false;
        }
        //LABELS
        lblInsuranceFor = new JLabel();
        if (!hasEasyCare) {
            lblInsuranceFor.setText(res.getString("lblInsuranceFor_Text"));
        } else {
            lblInsuranceFor.setText(res.getString("lblEasyCareFor_Text"));
        }
        //GARMENT INSURANCE
        cbLossCharges = new JABSCheckBox();
        cbLossCharges.setText(res.getString("cbLossCharges_Text"));
        // Each of the three insurance boxes routes to actionSelectDeselect, so the weekly fee
        // group, the start date and the wearer flag are enabled only while at least one box is
        // ticked.
        cbLossCharges.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSelectDeselect();
            }
        });
        cbRepair = new JABSCheckBox();
        cbRepair.setText(res.getString("cbRepair_Text"));
        cbRepair.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSelectDeselect();
            }
        });
        cbResidualValue = new JABSCheckBox();
        cbResidualValue.setText(res.getString("cbCharge_Residual_Value"));
        cbResidualValue.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSelectDeselect();
            }
        });
        //WEEKLY FEE
        lblWeeklyFee = new JLabel();
        lblWeeklyFee.setText(res.getString("lblWeeklyFee_Text"));
        // Radio group with values 1 and 2 built from the nested model. Its property changes are
        // filtered in actionWeeklyFeeChanged.
        rbWeeklyFee = new WeeklyFeeRBtnModel().createABSRBBtnGroup();
        rbWeeklyFee.addPropertyChangeListener(ev -> actionWeeklyFeeChanged(ev));
        txtInsurancePrice = new JABSPriceField(parentPresentation);
        txtInsurancePrice.setPreferredSize(new Dimension(100, 19));
        txtInsurancePrice.setPriceType("CUSTOMERINSURANCEPRICE");
        // Editing the price, the start date or the wearer flag only enables OK. Their values are
        // read from the widgets when actionOk runs.
        txtInsurancePrice.addActionListener(ev -> enableBtnOk(true));
        //EASYCARE START DATE
        lblStartDate = new JABSLabel();
        lblStartDate.setText(res.getString("lblStartDate"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        dfStartDate.addDateChangeListener(ev -> enableBtnOk(true));
        //EASYCARE WEARER BREAKDOWN
        cbWearerBreakdown = new JABSCheckBox();
        cbWearerBreakdown.setText(res.getString("cbWearerBreakdown"));
        cbWearerBreakdown.addActionListener(ev -> enableBtnOk(true));
         //BUTTON OK
        btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(ev -> actionOk());
        // The F10 key binding below looks up this action by its name "save", which must match the
        // string put into the input map.
        Action saveAction = new AbstractAction("save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        };
        btnOk.setTABTraverseable(false);
        // WHEN_IN_FOCUSED_WINDOW makes F10 fire from any focused component in the dialog, and the
        // true argument triggers it on key release.
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
        //BUTTON CANCEL
        btnCancel = new JABSCancelButton(true);
        Action cancelAction = new AbstractAction("cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        };
        btnCancel.setTABTraverseable(false);
        // Escape is bound the same way as F10 and reaches actionClose through the "cancel" action.
        // A click on the button reaches it through the listener below.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        btnCancel.addActionListener(ev -> actionClose());
        //TOOLBAR
        ArrayList<JABSButton> listToolBar = new ArrayList<>();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
        //PANEL: BUTTON + CONTENT
        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        ABSGridBagPanel panel2 = new ABSGridBagPanel();
        //LABELS
        panel2.addComponent(lblInsuranceFor, 1, 1);
        //GARMENT INSURANCE CHECKBOXES
        panel2.addComponent(cbLossCharges, 1, 2);
        // With EasyCare, the start date label, the date field and the wearer flag share rows with
        // the check boxes. Without it, the weekly fee row is placed below the boxes instead.
        if (hasEasyCare) {
            panel2.addComponent(lblStartDate, 1, 3);
        }
        panel2.addComponent(cbResidualValue, 2, 2);
        if (hasEasyCare) {
            panel2.addComponent(dfStartDate, 2, 3);
        }
        panel2.addComponent(cbRepair, 3, 2);
        if (hasEasyCare) {
            panel2.addComponent(cbWearerBreakdown, 3, 3, 2, 1);
        }
        //WEEKLY FEE
        if (!hasEasyCare) {
            // Buttons 1 and 2 of the radio group are placed on separate rows, and the price field
            // sits beside the first of them.
            panel2.addComponent(lblWeeklyFee, 4, 1);
            panel2.addComponent(rbWeeklyFee.getRBButton(1), 4, 2, 2, 1);
            panel2.addComponent(txtInsurancePrice, 4, 4);
            panel2.addComponent(rbWeeklyFee.getRBButton(2), 5, 2, 2, 1);
        }

        panel.add(panel2, BorderLayout.CENTER);
        title = new JABSFaddingLabel();
        if (!hasEasyCare) {
            title.setText(res.getString("titleGarmentInsurancePrice"));
        } else {
            title.setText(res.getString("lblEasyCare_Text"));
        }

        currentDate = new Date(System.currentTimeMillis());

        // Sets the enabled state of the dependent widgets before any customer exists. The branch
        // that reads the customer is taken only when a box is ticked.
        actionSelectDeselect();
    }

    /**
     * this nested class represents the model for the weekly fee rb group
     */
    private class WeeklyFeeRBtnModel extends ABSRBBtnGroupModel {

        /**
         * Fills the inherited option arrays. Value 1 is product independent and value 2 is fee per
         * product; actionOk stores them as insurance price type 0 and 1.
         */
        WeeklyFeeRBtnModel() {
            super();
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Product_independent");
            optionValues[1] = 2;
            optionText[1] = res.getString("Fee_per_Product");
        }
    }

    /**
     * Reacts to property changes of the radio group. Value 1 makes the single price field editable
     * and any other value locks it, and either change enables OK.
     */
    private void actionWeeklyFeeChanged(PropertyChangeEvent evt) {
        //process only changes of selectedValue
        if (evt.getSource() != rbWeeklyFee) {
            return;
        }
        if (rbWeeklyFee.getSelectedValue() == 1) {
            txtInsurancePrice.setEnabled(true);
        } else {
            txtInsurancePrice.setEnabled(false);
        }
        enableBtnOk(true);
    }

    /**
     * OK is enabled by every edit and by actionSelectDeselect. It is disabled only at the end of
     * setCustomer, so a freshly loaded customer starts with OK off.
     */
    private void enableBtnOk(boolean enabled) {
        btnOk.setEnabled(enabled);
    }

    /**
     * overwritten method for displaying the dialog.
     */
    @Override
    public void openDialog() {
        // The dialog is built only on the first call and reused afterwards, so the title and panel
        // created in initialize are attached once.
        if (dialog == null) {
            dialog = new JDialog(parentPresentation.getParentFrame());
            ((JDialog) dialog).setModal(false);
            ((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
            ((JDialog) dialog).getContentPane().add(title, BorderLayout.NORTH);
            ((JDialog) dialog).getContentPane().add(panel, BorderLayout.CENTER);
            ((JDialog) dialog).pack();
            ((JDialog) dialog).setLocation(
                    MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
            if (!hasEasyCare) {
                ((JDialog) dialog).setTitle(res.getString("titleGarmentInsurancePrice"));
            } else {
                ((JDialog) dialog).setTitle(res.getString("lblEasyCare_Text"));
            }
        }
        // Showing the dialog is left to the superclass once the dialog exists.
        super.openDialog();
    }

    /**
     * Saves the dialog state into the customer. Afterwards it refreshes the widgets from the
     * customer, tells the parent to update its garment insurance display, and closes.
     */
    public void actionOk() {
        //inform parent that something has changed
        parentPresentation.setSomethingChanged(true);

        //WHICH INSURANCE IS REQUIRED?
        if (!cbLossCharges.isSelected() && !cbRepair.isSelected() && !cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(0);
        } else if (cbLossCharges.isSelected() && !cbRepair.isSelected() && !cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(2);
        } else if (!cbLossCharges.isSelected() && cbRepair.isSelected() && !cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(1);
        } else if (cbLossCharges.isSelected() && cbRepair.isSelected() && !cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(3);
        } else if (!cbLossCharges.isSelected() && !cbRepair.isSelected() && cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(4);
        } else if (!cbLossCharges.isSelected() && cbRepair.isSelected() && cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(5);
        } else if (cbLossCharges.isSelected() && !cbRepair.isSelected() && cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(6);
        } else if (cbLossCharges.isSelected() && cbRepair.isSelected() && cbResidualValue.isSelected()) {
            customer.setGarmentInsurance(7);
        }

        // Prices are always saved from the price field. Radio value 1 is stored as price type 0
        // and value 2 as price type 1, which is the inverse of the mapping in setCustomer.
        customer.setAllInsurancePrices(txtInsurancePrice.getAllPrices());
        customer.setInsurancePriceType(rbWeeklyFee.getSelectedValue() == 1 ? 0 : 1);
        //EASYCARE
        customer.setInvWearerBreakdown(cbWearerBreakdown.isSelected() ? 1 : 0);
        // The EasyCare values are saved even without the module. In that case the wearer flag is
        // unticked and the date was cleared by setCustomer.
        customer.setInsuranceStartDate(dfStartDate.getSQLDate());
        // Rereading the customer updates the field's display text for the new code. The parent
        // presentation must be a JCustomer, or the cast on the next line throws
        // ClassCastException.
        setCustomer(this.customer, false);
        ((JCustomer) parentPresentation).actionGarmentInsurance();
        actionClose();
    }

    /**
     * resets the settings from the customer and closes the dialog
     */
    public void actionClose() {
        //remember last settings
        setCustomer(this.customer, false);
        // The setCustomer call before closing passes refreshPrice false. Only the boxes, the text,
        // the EasyCare fields and OK are restored; the weekly fee choice and the price keep any
        // unsaved edits.
        super.closeDialog();
    }

    /**
     * sets customer to the needed settings...
     *
     * @param customer the customer to set
     * @param refreshPrice refresh insurance price?
     * @param insurancedefaults use these insurance defaults for cb checkboxes
     */
    public void setCustomer(Customer customer, boolean refreshPrice, int insurancedefaults) {
        // The group is re-enabled first, so only garment insurance 0 below leaves it disabled, and
        // then only until actionSelectDeselect decides again.
        this.customer = customer;

        //SET INSURANCE FOR
        String text = "";
        rbWeeklyFee.setEnabled(true);
        // A non-zero default ticks the boxes from the same bit sum as actionOk and ignores the
        // customer's stored code. The text stays empty, so the field shows no description in this
        // case.
        if (insurancedefaults != 0) {
            //if insurancedefaults: use optiongroup of these defaults to set
            //checkboxes
            switch (insurancedefaults) {
                case 1:
                    cbLossCharges.setSelected(false);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(false);
                    break;
                case 2:
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(false);
                    cbResidualValue.setSelected(false);
                    break;
                case 3:
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(false);
                    break;
                case 4:
                    cbLossCharges.setSelected(false);
                    cbRepair.setSelected(false);
                    cbResidualValue.setSelected(true);
                    break;
                case 5:
                    cbLossCharges.setSelected(false);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(true);
                    break;
                case 6:
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(false);
                    cbResidualValue.setSelected(true);
                    break;
                case 7:
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(true);
                    break;
            }
        } else {
            //set the checkboxes for the selected option of the attached customer
            switch (customer.getGarmentInsurance()) {
                // A value outside 0 to 7 matches no case: the boxes keep their previous state and
                // the text stays empty.
                case 0:
                    text = res.getString("Not_applicable");
                    cbLossCharges.setSelected(false);
                    cbRepair.setSelected(false);
                    cbResidualValue.setSelected(false);
                    rbWeeklyFee.setEnabled(false);
                    break;
                case 1:
                    text = res.getString("For_Repairs");
                    cbLossCharges.setSelected(false);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(false);
                    break;
                case 2:
                    text = res.getString("For_Loss_charges");
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(false);
                    cbResidualValue.setSelected(false);
                    break;
                case 3:
                    text = res.getString("For_Repairs_and_Loss");
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(false);
                    break;
                case 4:
                    text = res.getString("For_ResidualValue");
                    cbLossCharges.setSelected(false);
                    cbRepair.setSelected(false);
                    cbResidualValue.setSelected(true);
                    break;
                case 5:
                    text = res.getString("For_Repairs_and_ResidualValue");
                    cbLossCharges.setSelected(false);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(true);
                    break;
                case 6:
                    text = res.getString("For_ResidualValue_and_Loss");
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(false);
                    cbResidualValue.setSelected(true);
                    break;
                case 7:
                    text = res.getString("For_Repairs_and_Loss_and_ResidualValue");
                    cbLossCharges.setSelected(true);
                    cbRepair.setSelected(true);
                    cbResidualValue.setSelected(true);
                    break;
            }
        }
        // This text is what the field itself shows outside the dialog.
        setText(text);

        // Only with refreshPrice is the radio group loaded from the customer. Price type 0 selects
        // value 1 and unlocks the price field; any other type selects value 2 and locks it.
        if (refreshPrice) {
            txtInsurancePrice.refresh();
            rbWeeklyFee.setSelectedValue(customer.getInsurancePriceType() == 0 ? 1 : 2);
            txtInsurancePrice.setEnabled(customer.getInsurancePriceType() == 0);
        }
        //EASYCARE
        if (hasEasyCare) {
            // Without EasyCare the date is cleared. In both cases actionSelectDeselect below may
            // overwrite the date again, filling it when a box is ticked or clearing it when none
            // is.
            dfStartDate.setDate(customer.getInsuranceStartDate());
            cbWearerBreakdown.setSelected(customer.getInvWearerBreakdown()== 1 ? true : false);
        } else {
            dfStartDate.setDate(null);
        }
        // actionSelectDeselect enables OK, so the following disable must come after it for a
        // freshly loaded customer to start with OK off.
        actionSelectDeselect();
        enableBtnOk(false);
    }

    /**
     * sets customer to the needed settings...
     *
     * @param customer the customer to set
     * @param refreshPrice refresh insurance price?
     */
    public void setCustomer(Customer customer, boolean refreshPrice) {
        // Uses 0 as the default, so the boxes and text come from the customer's stored garment
        // insurance code.
        setCustomer(customer, refreshPrice, 0);
    }

    /**
     * sets the fraction digits of the price field
     *
     * @param decimals the decimals to set
     */
    public void setFractionDigits(int decimals) {
        txtInsurancePrice.setFractionDigits(decimals);
    }

    /**
     * uses an int value! Get the selected option.
     *
     * @return Returns the selectedOption.
     */
    public int getSelectedOption() {
        // Returns the code stored on the customer, not the current box state. Unsaved ticks are
        // not reflected, and the customer must already be set.
        return customer.getGarmentInsurance();
    }

    /**
     * resets the value to "no garment insurance"
     */
    public void resetValue() {
        // Changes only the displayed text. Neither the customer nor the check boxes are touched.
        setText(res.getString("Not_applicable"));
    }

    /**
     * Set value of customer Garment Insurance from system settings
     *
     */
    public void setValueFromSystemSetting(int insuranceDefaultsSystemSetting) {
        // Uses the same code-to-text mapping as setCustomer, but changes only the displayed text.
        // A value outside 0 to 7 leaves the text unchanged.
        switch (insuranceDefaultsSystemSetting) {
            case 0:
                setText(res.getString("Not_applicable"));
                break;
            case 2:
                setText(res.getString("For_Loss_charges"));
                break;
            case 1:
                setText(res.getString("For_Repairs"));
                break;
            case 3:
                setText(res.getString("For_Repairs_and_Loss"));
                break;
            case 7:
                setText(res.getString("For_Repairs_and_Loss_and_ResidualValue"));
                break;
            case 4:
                setText(res.getString("For_ResidualValue"));
                break;
            case 6:
                setText(res.getString("For_ResidualValue_and_Loss"));
                break;
            case 5:
                setText(res.getString("For_Repairs_and_ResidualValue"));
                break;
        }
    }

    /**
     * enables or disables the RBGroup, the JABSDateField and the wearer
     * breakdown checkbox depending on the selected insurance checkboxes
     */
    private void actionSelectDeselect() {
        // Any ticked box enables the weekly fee group, the start date and the wearer flag. With
        // none ticked, all three are disabled and the date is cleared.
        if (cbLossCharges.isSelected() || cbRepair.isSelected() || cbResidualValue.isSelected()) {
            rbWeeklyFee.setEnabled(true);
            dfStartDate.setEnabled(true);
            // Start date precedence: the customer's stored start date first. Otherwise, when
            // compareSQLDates of today and the active date returns 1, today is used; in every
            // other case the customer's active date is used.
            if (customer.getInsuranceStartDate() != null) {
                dfStartDate.setDate(customer.getInsuranceStartDate());
            } else if (ABSUtil.compareSQLDates(currentDate, customer.getDateActive()) == 1) {
                dfStartDate.setDate(currentDate);
            } else {
                dfStartDate.setDate(customer.getDateActive());
            }
            cbWearerBreakdown.setEnabled(true);
        } else {
            rbWeeklyFee.setEnabled(false);
            dfStartDate.setEnabled(false);
            dfStartDate.setDate(null);
            cbWearerBreakdown.setEnabled(false);
        }
        // Runs on every box toggle and also during setCustomer, where the caller disables OK again
        // right afterwards.
        enableBtnOk(true);
    }
}
