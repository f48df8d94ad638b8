/*
 * Shows and manages the stock reservations of a single work-order-line emblem. The constructor
 * builds the controls, fills them only when a parent form is given, and then shows the dialog.
 * populateControls walks from the emblem screen up through its dialog and table to the line
 * screen, which is either a JWorkOrderLine or a JWorkOrderLineSales. It reloads the work order
 * from the server and copies header, wearer or department, product, size, grade and quantity
 * values into the fields. actionClearReservations asks the server to move the emblem's
 * reservations to back order and reacts to the code it returns. After a successful clear with
 * advanced purchasing, actionsBeforeClosing writes the new quantities back to the emblem screen.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class WOLineEmblemReservationsDialog extends WorkOrderReservationsDialog {

    /**
     * This emblem fills the reservations table, is the key for the back-order query and is the
     * target of the clearing call.
     */
    WorkOrderLineEmblem emblem;

    public WOLineEmblemReservationsDialog() {
        // With no parent form and no emblem, the constructor skips populateControls.
        this(MainFrame.getInstance(), null, null);
    }

    /**
     * @param frame
     * @param parentDataEntryForm
     * @param workorderlineemblem
     */
    public WOLineEmblemReservationsDialog(Frame frame, JABSPresentationObject parentDataEntryForm, WorkOrderLineEmblem workorderlineemblem) {
        super(frame);

        this.parentDataEntryForm = parentDataEntryForm;
        this.emblem = workorderlineemblem;

        try {
            // A failure while building the controls is only printed, and the dialog is still
            // populated and shown.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // populateControls casts parentDataEntryForm without a null check, so it runs only when a
        // parent is present.
        if (parentDataEntryForm != null) {
            populateControls();
        }

        // Sizing and centring happen after population so the dialog fits the filled-in content.
        pack();
        centerDialog();
        setVisible(true);

    }

    @Override
    public void populateControls() {
        // get line dialog & table
        JWorkOrderLineEmblem emblemScreen = (JWorkOrderLineEmblem) parentDataEntryForm;
        // This cast chain expects the parent to be a JWorkOrderLineEmblem inside a
        // WorkOrderLineEmblemDialog whose table is a WorkOrderLineEmblemTable. Any other
        // arrangement throws a ClassCastException.
        WorkOrderLineEmblemTable.WorkOrderLineEmblemDialog emblemDlg = (WorkOrderLineEmblemTable.WorkOrderLineEmblemDialog) emblemScreen.getParentDataEntryForm();
        WorkOrderLineEmblemTable emblemTable = (WorkOrderLineEmblemTable) emblemDlg.getTablePanel();

        JWorkOrderLine lineScreenWOL = null;
        JWorkOrderLineSales lineScreenWOLS = null;

        // At most one of the two line screens is set. When the table's parent is neither type,
        // both stay null.
        if (emblemTable.getParentPresentationObject() instanceof JWorkOrderLine) {
            lineScreenWOL = (JWorkOrderLine) emblemTable.getParentPresentationObject();
        } else if (emblemTable.getParentPresentationObject() instanceof JWorkOrderLineSales) {
            lineScreenWOLS = (JWorkOrderLineSales) emblemTable.getParentPresentationObject();
        }

        WorkOrderLine line = (WorkOrderLine) ((JWorkOrderLineEmblem) parentDataEntryForm).getParentObject();
        WorkOrder wo = line.getWorkOrder();

        try {
            // Reloads the work order to get current data. If the reload fails, the work order
            // already attached to the line is used instead.
            wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(wo.getID());
        } catch (Exception ex) {
            // keep the work order of the line if reloading fails
        }

        // populate dlg-----------------
        // header
        txtWorkorder.setText(String.valueOf(wo.getWorkOrderNumber()));
        txtCustomer.setText(emblemScreen.txtCustomer.getText());
        // Status, type and priority come only from a JWorkOrderLine. With a sales line screen they
        // stay empty.
        txtWOStatus.setText((lineScreenWOL != null) ? lineScreenWOL.txtWOStatus.getText() : "");
        txtWOType.setText((lineScreenWOL) != null ? lineScreenWOL.txtWOType.getText() : "");
        txtWOPriority.setText((lineScreenWOL != null) ? lineScreenWOL.txtWOPriority.getText() : "");

        // wearer or dpoint
        if (wo.getWearerEmployment() != null) {
            // A work order with a wearer employment shows the wearer and hides department and
            // distribution point. Otherwise the visibility is reversed.
            if (wo.getWearerEmployment().getWearer() != null) {
                txtWearer.setText(String.valueOf(wo.getWearerEmployment().getWearer().getWearerNumber()),
                        wo.getWearerEmployment().getWearer().getFullName());
            }
            lblWearer.setVisible(true);
            txtWearer.setVisible(true);
            lblDepartment.setVisible(false);
            txtDepartment.setVisible(false);
            lblDistributionPoint.setVisible(false);
            txtDistributionPoint.setVisible(false);
        } else {
            txtWearer.setText("");
            lblWearer.setVisible(false);
            txtWearer.setVisible(false);
            lblDepartment.setVisible(true);
            txtDepartment.setVisible(true);
            lblDistributionPoint.setVisible(true);
            txtDistributionPoint.setVisible(true);

            // Department and distribution point are both taken from the work order's distribution
            // point and are blanked when it is absent.
            if (wo.getDistributionPoint() != null) {
                txtDepartment.setText(
                        wo.getDistributionPoint().getDepartment().getNumber() + "",
                        wo.getDistributionPoint().getDepartment().getDescription());
            } else {
                txtDepartment.setText("");
            }
            if (wo.getDistributionPoint() != null) {
                txtDistributionPoint.setText(wo.getDistributionPoint().getDistributionPointNumber() + "",
                        wo.getDistributionPoint().getDescription());
            } else {
                txtDistributionPoint.setText("");
            }
        }

        // garment
        txtProduct.setText(emblemScreen.srfProduct.getText());

        // emblem
        txtTypeOfMerchandize.setText(res.getString("txtEmblem"));

        // The size combo on the emblem screen must have a selection, because sz is dereferenced
        // directly.
        SizeDefinition sz = (SizeDefinition) emblemScreen.cmbSizeDefinition.getSelectedItem();
        txtSize.setText(sz.getCode());

        QualityGrade wolQualityGrade = null;
        // When no JWorkOrderLine was found, the grade is read from the sales line screen.
        if (lineScreenWOL != null) {
            wolQualityGrade = (QualityGrade) lineScreenWOL.cmbQualityGrade.getSelectedItem();
        } else {
            wolQualityGrade = (QualityGrade) lineScreenWOLS.cmbQualityGrade.getSelectedItem();
        }
        // The grade shows as its code, then " - ", then the description in the current language.
        // With no grade selected the field is empty.
        txtGrade.setText((wolQualityGrade != null) ? wolQualityGrade.getCode() + " - " + wolQualityGrade.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");

        // qty's
        cbUnique.setSelected(false);
        // The requested quantity comes from the garment quantity on the emblem screen.
        // actionsBeforeClosing parses it back later.
        txtRequested.setText(String.valueOf(emblemScreen.sfQtyGarment.getIntValue()));
        txtTotalReserved.setText(emblemScreen.txtQtyReserved.getText());

        reservationsTable.populateForEmblems(wo, emblem);

        long qtyBackOrderWOLE = 0;
        try {
            // If the back-order query fails, the error is handled and 0 is shown.
            qtyBackOrderWOLE = ProxyAppServer.getInstance().getGarmentMgr().getBackOrderQtyForWOLE(emblem.getID());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        txtQtyBackOrder.setText(String.valueOf(qtyBackOrderWOLE));

    }// end of populate controls

    @Override
    protected void actionClearReservations() {
        try {
            // check if WOL has a requisition or PO
            // returns : 0 -ok, 1 -requisition link exists, 2 - PO link exists for approved PO, 3 - po link exists for non approved PO
            int check = ProxyAppServer.getInstance().getGarmentMgr().putWOLEmblemReservationsInBackOrder(emblem);

            // Codes 1 and 3 refuse the clear. Code 2 asks the user first. Code 0, or any other
            // value, clears the reservations.
            switch (check) {
                case 1: // requisition link exists
                    // Leaving reservationsCleared false makes actionsBeforeClosing skip updating
                    // the parent screen.
                    reservationsCleared = false;
                    JOptionPane.showMessageDialog(this, res.getString("msgWOLE_linked_requisition"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    break;
                case 2: // po link for approved
                    int result = JOptionPane.showConfirmDialog(this, res.getString("msgWOLE_linked_PO_Approved"),
                            res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
                    // Closing the confirm box without an answer keeps the reservations, as a no
                    // answer does.
                    if (result != JOptionPane.YES_OPTION) {
                        // keep reservations
                        reservationsCleared = false;
                    } else {
                        // unlink po & continue
                        clearReservationAllowed();
                    }
                    break;
                case 3: // po link for non approved
                    // just dont allow him to clear reservations
                    reservationsCleared = false;
                    JOptionPane.showMessageDialog(this, res.getString("msgWOLE_linked_PO_Waiting_For_Approval"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    break;
                default:
                    clearReservationAllowed();// no PO or req links found

            }
        } catch (Exception ex) {
            // After an exception no case runs, and reservationsCleared keeps whatever value it
            // had.
            ExceptionHandler.handle(ex);
        }
    }

    @Override
    public boolean actionsBeforeClosing() {
        // Without advanced purchasing, closing never touches the emblem screen.
        if (!hasAdvancedPurchasing) {
            return true; // not purchasing
        }

        if (reservationsCleared == false) {
            return true;
        }

        int qtyBackOrder = 0;

        if ((txtRequested.getText() != null) && (txtRequested.getText().isEmpty() == false)) {
            // A null or empty requested text counts as 0, and a non-numeric text throws
            // NumberFormatException. For example, a requested value of "5" enables the back-order
            // button, sets reserved to "0" and sets back order to "5".
            qtyBackOrder = Integer.parseInt(txtRequested.getText());
        }
        ((JWorkOrderLineEmblem) parentDataEntryForm).btnBackOrder.setEnabled(qtyBackOrder > 0);
        // move requested quantity from reserved to back order in WOLE screen
        ((JWorkOrderLineEmblem) parentDataEntryForm).txtQtyReserved.setText("0");
        ((JWorkOrderLineEmblem) parentDataEntryForm).txtQtyBackOrder.setText(txtRequested.getText());

        // Closing always proceeds once this point is reached.
        return true; // normal procedure, new quantities are going to be updated on parent's screen
    }
}
