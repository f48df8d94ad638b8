/*
 * Shows, for one work order line, the order's header fields, the line's product, size, grade and
 * quantities, and a StockRoomReservationsTable of its reservations. The three-argument constructor
 * builds the layout in jbInit and then fills it in populateControls from the parent form's work
 * order and the line. The reserved quantity shown is the ordered quantity minus the back order
 * reported by the garment manager. The clear button appears only when the plant has the
 * ADVANCEDPURCHASING module. It asks the server to put the reservations in back order and, on a
 * zero result, updates the quantities and sets reservationsCleared.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.forms.ABSSimpleDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows a work order line with the stock it may be reserved on, and lets the user clear the
 * line's reservations, which puts the requested quantity in back order.
 */
public class WorkOrderReservationsDialog extends ABSSimpleDialog
{
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	protected JABSPresentationObject parentDataEntryForm;
	protected WorkOrderLine line;
	/**
	 * Set in the one-argument constructor. jbInit reads it to show or hide the clear button, so it
	 * must be set first, which this(frame) ensures.
	 */
	protected boolean hasAdvancedPurchasing;
	/** set once the reservations were put in back order */
	protected boolean reservationsCleared;

	/**
	 * Paired fields such as customer, wearer, department, distribution point and product get the
	 * two-argument setText: number or code, then description.
	 */
	JABSRedisplayField txtWorkorder, txtCustomer, txtWOStatus, txtWOType, txtWOPriority;
	JLabel lblWearer, lblDepartment, lblDistributionPoint;
	JABSRedisplayField txtWearer, txtDepartment, txtDistributionPoint;
	JABSRedisplayField txtProduct, txtTypeOfMerchandize, txtSize, txtGrade;
	JABSCheckBox cbUnique;
	JABSRedisplayField txtRequested, txtTotalReserved, txtQtyBackOrder;
	StockRoomReservationsTable reservationsTable;
	JABSButton btnClearReservations;

	/** Builds nothing: a subclass lays out and fills the dialog itself. */
	public WorkOrderReservationsDialog(Frame frame)
	{
		super(frame);
		try
		{
			// A failed module check is only logged and leaves hasAdvancedPurchasing false, which
			// hides the clear button.
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}

	/**
	 * @param frame the parent frame
	 * @param parentDataEntryForm the line screen the dialog is opened from
	 * @param line the work order line shown
	 */
	public WorkOrderReservationsDialog(Frame frame, JABSPresentationObject parentDataEntryForm, WorkOrderLine line)
	{
		// Runs the module check before jbInit reads its result.
		this(frame);
		this.parentDataEntryForm = parentDataEntryForm;
		this.line = line;
		try
		{
			// A jbInit failure is reported, and construction carries on.
			jbInit();
		} catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// Without a parent form there is no work order to read, so the fields stay empty.
		if (parentDataEntryForm != null)
			populateControls();
		pack();
		centerDialog();
	}

	public void populateControls()
	{
		// The work order is the parent form's parent object, and it is dereferenced here without a
		// check, so it must be non-null.
		WorkOrder wo = (WorkOrder) parentDataEntryForm.getParentObject();
		txtWorkorder.setText(String.valueOf(wo.getWorkOrderNumber()));
		if (wo.getCustomer() != null)
			txtCustomer.setText(String.valueOf(wo.getCustomer().getNumber()), wo.getCustomer().getName());
		txtWOStatus.setText(wo.getStatus() == null ? "" : wo.getStatus().getCode());
		txtWOType.setText(String.valueOf(wo.getWorkOrderType()));
		txtWOPriority.setText(wo.getOrderPriority() == null ? "" : wo.getOrderPriority().getCode());
		// A wearer order shows the wearer row; any other order shows department and distribution
		// point instead, toggled below.
		boolean wearer = wo.getWearerEmployment() != null && wo.getWearerEmployment().getWearer() != null;
		if (wearer)
			txtWearer.setText(String.valueOf(wo.getWearerEmployment().getWearer().getWearerNumber()), wo.getWearerEmployment().getWearer().getFullName());
		if (wo.getDistributionPoint() != null)
		{
			// Appending "" turns the number into the text shown beside the description.
			txtDistributionPoint.setText(wo.getDistributionPoint().getDistributionPointNumber() + "", wo.getDistributionPoint().getDescription());
			if (wo.getDistributionPoint().getDepartment() != null)
				txtDepartment.setText(wo.getDistributionPoint().getDepartment().getNumber() + "", wo.getDistributionPoint().getDepartment().getDescription());
		}
		lblWearer.setVisible(wearer);
		txtWearer.setVisible(wearer);
		lblDepartment.setVisible(!wearer);
		txtDepartment.setVisible(!wearer);
		lblDistributionPoint.setVisible(!wearer);
		txtDistributionPoint.setVisible(!wearer);

		if (line.getProduct() != null)
		{
			// The description is looked up in the current language, and a missing one gives empty
			// text.
			txtProduct.setText(line.getProduct().getCode(), line.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
					: line.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			txtTypeOfMerchandize.setText(String.valueOf(line.getProduct().getTypeOfMerchandise()));
		}
		txtSize.setText(line.getSizeDefinition() == null ? "" : line.getSizeDefinition().getCode());
		QualityGrade grade = line.getRequestedGrade();
		txtGrade.setText(grade == null ? "" : grade.getCode());
		cbUnique.setSelected(line.isCodeUniquely());
		txtRequested.setText(String.valueOf(line.getQuantityOrdered()));
		reservationsTable.populate(wo, line);
		// If the back order read fails, it counts as 0 and the whole ordered quantity shows as
		// reserved.
		long qtyBackOrder = 0;
		try
		{
			qtyBackOrder = ProxyAppServer.getInstance().getGarmentMgr().getBackOrderQtyForWOL(line.getID());
		} catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		txtQtyBackOrder.setText(String.valueOf(qtyBackOrder));
		// Example: 10 ordered with 3 in back order shows 7 reserved.
		txtTotalReserved.setText(String.valueOf(line.getQuantityOrdered() - qtyBackOrder));
	}

	/** Puts the line's reservations in back order on the server. */
	protected void actionClearReservations()
	{
		try
		{
			// A result of 0 means the reservations were moved. Any other result keeps them and
			// shows an error.
			if (ProxyAppServer.getInstance().getGarmentMgr().putWOLReservationsInBackOrder(line) == 0)
				clearReservationAllowed();
			else
			{
				reservationsCleared = false;
				JOptionPane.showMessageDialog(this, res.getString("msgCannotClearReservations"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	/** The reservations are gone: the requested quantity now stands in back order. */
	protected void clearReservationAllowed()
	{
		// Example: with 10 requested, back order becomes 10 and reserved becomes 0. The button is
		// turned off so the clear cannot be sent again from this dialog.
		reservationsCleared = true;
		txtTotalReserved.setText("0");
		txtQtyBackOrder.setText(txtRequested.getText());
		btnClearReservations.setEnabled(false);
	}

	@Override
	public void jbInit() throws Exception
	{
		super.jbInit();
		setTitleDialog(res.getString("titleReservations"));
		txtWorkorder = new JABSRedisplayField();
		txtCustomer = new JABSRedisplayField();
		txtWOStatus = new JABSRedisplayField();
		txtWOType = new JABSRedisplayField();
		txtWOPriority = new JABSRedisplayField();
		txtWearer = new JABSRedisplayField();
		txtDepartment = new JABSRedisplayField();
		txtDistributionPoint = new JABSRedisplayField();
		txtProduct = new JABSRedisplayField();
		txtTypeOfMerchandize = new JABSRedisplayField();
		txtSize = new JABSRedisplayField();
		txtGrade = new JABSRedisplayField();
		cbUnique = new JABSCheckBox();
		// Read-only: it only shows whether the line is coded uniquely.
		cbUnique.setEnabled(false);
		txtRequested = new JABSRedisplayField();
		txtTotalReserved = new JABSRedisplayField();
		txtQtyBackOrder = new JABSRedisplayField();
		lblWearer = new JLabel(res.getString("lblWearer_Text"));
		lblDepartment = new JLabel(res.getString("lblDepartment_Text"));
		lblDistributionPoint = new JLabel(res.getString("lblDistributionPoint"));
		reservationsTable = new StockRoomReservationsTable();
		reservationsTable.setPreferredSize(new Dimension(650, 200));
		btnClearReservations = new JABSButton();
		btnClearReservations.setText(res.getString("btnClearReservations"));
		// Hidden without the module; see hasAdvancedPurchasing.
		btnClearReservations.setVisible(hasAdvancedPurchasing);
		btnClearReservations.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionClearReservations();
			}
		});

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Each inner array is one grid row, laid out as label, field, label, field.
		Object[][] rows = { { new JLabel(res.getString("lblWorkOrder_Text")), txtWorkorder, new JLabel(res.getString("lblStatus")), txtWOStatus },
				{ new JLabel(res.getString("lblCustomer_Text")), txtCustomer, new JLabel(res.getString("lblType_Text")), txtWOType },
				{ lblWearer, txtWearer, new JLabel(res.getString("lblPriority")), txtWOPriority },
				{ lblDepartment, txtDepartment, lblDistributionPoint, txtDistributionPoint },
				{ new JLabel(res.getString("lblProduct_Text")), txtProduct, new JLabel(res.getString("lblType")), txtTypeOfMerchandize },
				{ new JLabel(res.getString("lblSize_Text")), txtSize, new JLabel(res.getString("lblQualityGrade_Text")), txtGrade },
				{ new JLabel(res.getString("lblQtyRequested_Text")), txtRequested, new JLabel(res.getString("lblUnique")), cbUnique },
				{ new JLabel(res.getString("lblQtyReserved_Text")), txtTotalReserved, new JLabel(res.getString("lblQtyBackOrder_Text")), txtQtyBackOrder } };
		// Grid positions start at 1, so the element at row i, column j goes to i + 1, j + 1; for
		// example, txtWOStatus at [0][3] lands in row 1, column 4.
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < 4; j++)
				panel.addComponent((Component) rows[i][j], i + 1, j + 1);
		JPanel south = new JPanel(new BorderLayout());
		south.add(btnClearReservations, BorderLayout.EAST);
		// Header fields go on top, the reservations table fills the centre, and the clear button
		// sits at the bottom right.
		JPanel content = new JPanel(new BorderLayout());
		content.add(panel, BorderLayout.NORTH);
		content.add(reservationsTable, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		getContentPane().add(content, BorderLayout.CENTER);
	}
}
