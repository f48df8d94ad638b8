/*
 * Reuses the approve-and-deliver-from-stock dialog to generate purchase orders. It hides the
 * reason-code and overwrite controls, and also the discount and print controls when
 * hasWorkOrderDiscount is set. When determineStartRent is 0 it also hides any start-rent controls
 * that exist and shows an approve-and-generate message instead. The title depends on whether
 * work-order picking is used.
 */
package obvatia.forms.garment;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSTablePanel;

import java.awt.Frame;

import javax.swing.JLabel;

public class GeneratePurchaseOrdersApparelDialog extends ApproveDeliverFromStockDialog {

	JLabel lblApproveAndGenerate; 

	public GeneratePurchaseOrdersApparelDialog() {
		// Default setup: the main frame, no table, deliverFrom 1 and work-order picking on, which
		// selects the purchase-order title.
		this(MainFrame.getInstance(), null, 1L, true);
	}
	
	public GeneratePurchaseOrdersApparelDialog(Frame frame,JABSTablePanel table, long deliverFrom, boolean useWorkOrderPicking) {
		super(frame, table, deliverFrom, -1);
		
		// The inherited table and deliverFrom fields are set again, after the superclass
		// constructor, from the same arguments.
		this.table = table;
        this.deliverFrom = deliverFrom;
		setTitle((useWorkOrderPicking) ? res.getString("titleGeneratePurchaseOrders_PO") :
		                                 res.getString("titleGeneratePurchaseOrders"));
	}

	public void initializeMainPanel() {
		super.initializeMainPanel();
		
		lblReasonCode.setVisible(false);
		txtReasonCode.setVisible(false);
		cbOverwrite.setVisible(false);
		cmbReasonCode.setVisible(false);

		if (hasWorkOrderDiscount) {
			cbDiscount.setVisible(false);
			txtDiscount.setVisible(false);
			lblPercent.setVisible(false);
			cbPrint.setVisible(false);
		}

		if(determineStartRent == 0) {
			lblApproveAndGenerate = new JLabel();
			lblApproveAndGenerate.setText(res.getString("msgApproveWOandGeneratePO"));
			
			// Each start-rent control is null-checked before it is hidden, because the parent
			// dialog may leave it uncreated.
			if(lblStartRent != null) {
				lblStartRent.setVisible(false);
			}
			if(cmbStartRent != null) {
				cmbStartRent.setVisible(false);
			}
			
			
			if(lblStartDateRent != null) {
				lblStartDateRent.setVisible(false);
			}
			if(txtStartDateRent != null) {
				txtStartDateRent.setVisible(false);
			}
			
			// The message label goes into cell 1,1 of the main panel.
			mainPanel.addComponent(lblApproveAndGenerate, 1, 1);
		}
		
	}
	
    /**
     * Delegates to the parent unchanged.
     */
    public boolean actionOk() {
        return super.actionOk();
    }
}
