/*
 * Shows a read-only status view of one pack row and the orders behind it. jbInit first calls
 * initialize to build labels and display fields from the "ORPackStatusControl_Res" bundle. It then
 * lays them out row by row in a grid, where one server setting and one license flag decide whether
 * two of the fields are placed. mapObjectToScreen takes the selected DTOORPackStatusControlLabels,
 * fills the fields with text and derived totals, and passes the same row to the orders table. The
 * other persistence overrides do nothing or return null, so nothing is edited or saved from this
 * panel.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JORPackStatusControlShowOrders extends JABSPresentationObject {
	
	 protected JABSExitButton btnExit;
	 private JABSFaddingLabel lblTitle;
	 private JLabel lblPack;
	 private JABSRedisplayField txtPack;
	 private JLabel lblSizeDefinition;
	 private JABSRedisplayField txtSizeDefinition;
	 private JLabel lblFinishingMethod;
	 private JABSRedisplayField txtFinishingMethod;
	 private JLabel lblMinimumStock;
	 private JABSRedisplayField txtMinimumStock;
	 private JLabel lblLabels;
	 private JABSRedisplayField txtLabels;
	 private JLabel lblOrdered;
	 private JABSRedisplayField txtOrdered;
	 private JLabel lblAssembled;
	 private JABSRedisplayField txtAssembled;
	 private JLabel lblSterilized;
	 private JABSRedisplayField txtSterilized;
	 private JLabel lblTotalRequired;
	 private JABSRedisplayField txtTotalRequired;
	 private JLabel lblTotalAvailable;
	 private JABSRedisplayField txtTotalAvailable;
	 private JPanel characteristicsPanel;
	 private JLabel lblProduced;
	 private JABSRedisplayField txtProduced;
	 
	 /**
	  * Read by jbInit to decide whether the produced field is placed; the annotation ties it to
	  * the ORSDEPOSIT license module code.
	  */
	 @LicenseModuleAvailable(moduleCode="ORSDEPOSIT")
	 private boolean hasORSDeposit;

	 private ORPackStatusControlShowOrdersTable showOrdersTable;
	 private DTOORPackStatusControlLabels selectedRow;
	 private ABSResourceBundle res;
	 /**
	  * Integer setting read in jbInit; if that read throws, it stays 0 and the labels field is
	  * still placed.
	  */
	 private int ssPackLabelPrinting;

	@Override
	public void mapObjectToScreen(PersistentObject po) {
		
		// Cast the DTO to DTOORPackStatusControlLabels
		selectedRow = (DTOORPackStatusControlLabels) (Object) po;
		
		// populateFields reads selectedRow, so the row must be assigned before this call; the
		// orders table is then filled from that same row.
		populateFields();
		
		showOrdersTable.populate(selectedRow);
	}
	
	/**
	 * Code/description pairs become "CODE | Description": a null code gives a single leading space
	 * instead, and a null description adds nothing. For example, code "P1" with no description
	 * shows "P1 | ".
	 */
	private void populateFields() {
		
		txtPack.setText(
				(selectedRow.getProductCode() != null ? selectedRow.getProductCode() + " | " : " ") + 
				(selectedRow.getProductDescription() != null ? selectedRow.getProductDescription() : ""));

		txtSizeDefinition.setText(
				(selectedRow.getProductSizeCode() != null ? selectedRow.getProductSizeCode() + " | " : " ") + 
				(selectedRow.getProductSizeDescription() != null ? selectedRow.getProductSizeDescription() : ""));

		txtFinishingMethod.setText(
				(selectedRow.getProductFinishingMethodCode() != null ? selectedRow.getProductFinishingMethodCode() + " | " : " ") + 
				(selectedRow.getProductFinishingMethodDescription() != null ? selectedRow.getProductFinishingMethodDescription() : ""));

		txtMinimumStock.setText(selectedRow.getMinimumActiveStockLevel() + "");
		
		txtOrdered.setText(selectedRow.getOrdered() + "");
	
		// + works left to right, so the two counts are summed before the empty string turns the
		// result into text: ordered 5 and minimum stock 3 give "8".
		txtTotalRequired.setText(selectedRow.getOrdered() + selectedRow.getMinimumActiveStockLevel()  + "" );

		txtLabels.setText(selectedRow.getLabels() + "" );

		txtAssembled.setText(selectedRow.getAssembled() + "");

		// A zero sterilized count shows as blank rather than "0", but it still adds nothing to the
		// total available below.
		if (selectedRow.getSterilized()==0)
			txtSterilized.setText("");
		else
			txtSterilized.setText(selectedRow.getSterilized() + "");

		// Total available is labels + assembled + sterilized. For example, 2 + 4 + 0 shows "6";
		// the labels count is included even when its own field is not placed.
		txtTotalAvailable.setText(selectedRow.getLabels() + selectedRow.getAssembled() + selectedRow.getSterilized() + "");

		txtProduced.setText(String.valueOf(selectedRow.getProducedOrOnDeposit()));
	}

	/**
	 * Nothing is copied back because every field here is display-only.
	 */
	@Override
	public void mapScreenToObject(PersistentObject po) {
	}

	/**
	 * Creates every component that jbInit places. It runs first inside jbInit, so these fields
	 * exist before the layout uses them.
	 */
	protected void initialize() {
		
		res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

		lblTitle = new JABSFaddingLabel();
		lblTitle.setText(res.getString("lblTitle"));
		
		lblPack = new JLabel();
		lblPack.setText(res.getString("lblPack"));
		
		txtPack = new JABSRedisplayField();
		txtPack.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		
		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSizeDefinition"));

		txtSizeDefinition = new JABSRedisplayField();
		txtSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		 		 
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod"));

		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		
		lblMinimumStock = new JLabel();
		lblMinimumStock.setText(res.getString("lblMinimumStock"));

		txtMinimumStock = new JABSRedisplayField();
		txtMinimumStock.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		 
		lblLabels = new JLabel();
		lblLabels.setText(res.getString("lblLabels"));

		txtLabels = new JABSRedisplayField();
		txtLabels.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		
		lblOrdered = new JLabel();
		lblOrdered.setText(res.getString("lblOrdered"));

		txtOrdered = new JABSRedisplayField();
		txtOrdered.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		
		lblAssembled = new JLabel();
		lblAssembled.setText(res.getString("lblAssembled"));

		txtAssembled = new JABSRedisplayField();
		txtAssembled.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);

		lblProduced = new JLabel();
		lblProduced.setText(res.getString("lblProduced"));

		txtProduced = new JABSRedisplayField();
		txtProduced.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		txtProduced.setName("txtProduced");
		
		lblSterilized = new JLabel();
		lblSterilized.setText(res.getString("lblSterilized"));

		txtSterilized = new JABSRedisplayField();
		txtSterilized.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);

		lblTotalRequired = new JLabel();
		lblTotalRequired.setText(res.getString("lblTotalRequired"));

		txtTotalRequired = new JABSRedisplayField();
		txtTotalRequired.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);

		lblTotalAvailable = new JLabel();
		lblTotalAvailable.setText(res.getString("lblTotalAvailable"));

		txtTotalAvailable = new JABSRedisplayField();
		txtTotalAvailable.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		
		// The table receives this panel as its constructor argument and gets a fixed preferred
		// size of 403 by 260.
		showOrdersTable = new ORPackStatusControlShowOrdersTable(this);
		showOrdersTable.setPreferredSize(new Dimension(403, 260));
		 
	}

	/**
	 * The counter i is the grid row and is advanced only on the last component of each row, so all
	 * fields of one row share the same row number.
	 */
	@Override
	protected void jbInit() {

		initialize();
		
		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		 
		int i = 1;

		mainPanel.addFilledComponent(lblTitle, i++, 1, 7, 1, 2);
		
		mainPanel.addComponent(lblPack, i, 1);
		mainPanel.addComponent(txtPack, i++, 2,5,1);

		mainPanel.addComponent(lblSizeDefinition, i, 1);
		mainPanel.addComponent(txtSizeDefinition, i++, 2,5,1);

		mainPanel.addComponent(lblFinishingMethod, i, 1);
		mainPanel.addComponent(txtFinishingMethod, i++, 2,5,1);
		
		mainPanel.addComponent(lblMinimumStock, i, 1);
		// i is not advanced here, so the labels field can share this row in columns 3 and 4.
		mainPanel.addComponent(txtMinimumStock, i, 2);

		// The setting is read during layout; on failure the exception is handled and the default
		// of 0 is kept.
		try {
			ssPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// Labels are only shown when pack label printing is off
		if (ssPackLabelPrinting == 0) {
			mainPanel.addComponent(lblLabels, i, 3);
			mainPanel.addComponent(txtLabels, i++, 4);
		} else {
			// When the labels field is left out, the row number still advances, so the rows below
			// keep their positions.
			i++;
		}

		mainPanel.addComponent(lblOrdered, i, 1);
		mainPanel.addComponent(txtOrdered, i, 2);
		mainPanel.addComponent(lblAssembled, i, 3);
		mainPanel.addComponent(txtAssembled, i++, 4);
		
		// The produced field is placed only when the license flag is set; the sterilized field
		// shares the row in columns 3 and 4 either way.
		if (hasORSDeposit) {
			mainPanel.addComponent(lblProduced, i, 1);
			mainPanel.addComponent(txtProduced, i, 2);
		}
		mainPanel.addComponent(lblSterilized, i, 3);
		mainPanel.addComponent(txtSterilized, i++, 4);

		mainPanel.addComponent(lblTotalRequired, i, 1);
		mainPanel.addComponent(txtTotalRequired, i, 2);
		mainPanel.addComponent(lblTotalAvailable, i, 3);
		mainPanel.addComponent(txtTotalAvailable, i++, 4);
		
		// The orders table sits in its own BorderLayout panel: the grid is pinned north and the
		// table takes the remaining space in the centre.
		characteristicsPanel = new JPanel(new BorderLayout());
		characteristicsPanel.add(showOrdersTable, BorderLayout.CENTER);
		
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.NORTH);
		this.add(characteristicsPanel, BorderLayout.CENTER);
	}

	/**
	 * create, load, remove and store have empty bodies or return null because this view never
	 * persists anything.
	 */
	@Override
	public void create() throws Exception {
		
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		return null; 
	}

	@Override
	public void remove() throws Exception {
	}

	@Override
	public void store() throws Exception {
	}
}
