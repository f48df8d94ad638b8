/*
 * Shows one fabric charge: a header with its fabric, charge and date, above two tabs listing its
 * unique items and its ragged items. The constructor stores the charge, builds everything through
 * jbInit, then packs, positions and shows the dialog. Inside jbInit, order matters. initialize
 * creates the fields and both tables and hands the tables the charge. mapObjectToScreen then fills
 * the fields and populates the tables. Only after that are the header panel and the tab pane
 * assembled from those components.
 */
package obvatia.forms.product;

import obvatia.bl.product.FabricCharge;
import obvatia.forms.ABSSimpleDialog;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ItemsPerFabricChargeDialog extends ABSSimpleDialog {

	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("Fabric_Res");
	private JLabel lblFabric;
	private JABSRedisplayField txtFabric;
	private JLabel lblCharge;
	private JABSRedisplayField txtCharge;
	private JLabel lblDate;
	private JABSRedisplayDate txtDate;
	private ItemsPerFabricChargeTable uniqueItemsPerFabricChargeTable;
	private ItemsPerFabricChargeTable raggedItemsPerFabricChargeTable;
	private FabricCharge fabricCharge;

	public ItemsPerFabricChargeDialog(Frame frame, FabricCharge fabricCharge) {
		super(frame);

		// Stored before jbInit because mapObjectToScreen and both tables read it during that call.
		this.fabricCharge = fabricCharge;

		// An exception from jbInit is only printed; the dialog is still packed and shown with
		// whatever had been built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		pack();

		this.centerDialog();
		// This runs after centerDialog, so the position relative to the frame is the one that
		// remains.
		setLocationRelativeTo(frame);

		setVisible(true);
	}

	@Override
	public void jbInit() throws Exception {
		super.jbInit();
		setTitleDialog(res.getString("titleItemsPerFabricCharge"));
		initialize();
		mapObjectToScreen();
		JPanel headerPanel = buildHeaderPanel();
		JTabbedPane tabPane = buildTabsPane();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(headerPanel, BorderLayout.NORTH);
		panel.add(tabPane, BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
	}

	private void mapObjectToScreen() {
		// With no fabric the fabric field stays empty; otherwise it shows the code and the
		// description in the current UI language.
		if (fabricCharge.getFabric() != null) {
			txtFabric.setText(fabricCharge.getFabric().getCode(), fabricCharge
					.getFabric().getDescription(ABSSettings.getCurrentLanguage())
					.getDescription());
		}
		txtCharge.setText(fabricCharge.getCharge());
		txtDate.setDate(fabricCharge.getChargeDate());

		// Each table queries the server here, using the charge ID it was given in initialize.
		uniqueItemsPerFabricChargeTable.populate();
		raggedItemsPerFabricChargeTable.populate();
	}

	private void initialize() {
		lblFabric = new JLabel();
		lblFabric.setText(res.getString("lblFabric"));
		txtFabric = new JABSRedisplayField();
		txtFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtFabric.setName("txtFabric");
		lblFabric.setLabelFor(txtFabric);
		lblCharge = new JLabel();
		lblCharge.setText(res.getString("lblCharge"));
		txtCharge = new JABSRedisplayField();
		txtCharge.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
		txtCharge.setName("txtCharge");
		lblCharge.setLabelFor(txtCharge);
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		txtDate = new JABSRedisplayDate(4);
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_6_FIELD);
		txtDate.setName("txtDate");
		lblDate.setLabelFor(txtDate);
		uniqueItemsPerFabricChargeTable = new ItemsPerFabricChargeTable(this,
				false) {
			@Override
			public boolean isColumnSuposeToShow(int columnIndex) {
				if (columnIndex == 19 || columnIndex == 20			
						|| columnIndex == 21 || columnIndex == 22
						|| columnIndex == 23 || columnIndex == 24) {
					return false;
				}
				return super.isColumnSuposeToShow(columnIndex);
			}
		};
		uniqueItemsPerFabricChargeTable.setFabricCharge(fabricCharge);
		uniqueItemsPerFabricChargeTable.setPreferredSize(new Dimension(600, 300));
		raggedItemsPerFabricChargeTable = new ItemsPerFabricChargeTable(this, true) {
			@Override
			public boolean isColumnSuposeToShow(int columnIndex) {
				if (columnIndex == 7 || columnIndex == 8
					|| columnIndex == 14 || columnIndex == 15
					|| columnIndex == 16 || columnIndex == 11){
					return false;
				}
				return super.isColumnSuposeToShow(columnIndex);
			}
		};
		raggedItemsPerFabricChargeTable.setFabricCharge(fabricCharge);
		raggedItemsPerFabricChargeTable.setPreferredSize(new Dimension(600, 300));
	}

	private JPanel buildHeaderPanel() {
		ABSGridBagPanel headerPanel = new ABSGridBagPanel();
		// line++ is a post-increment, so the fabric field goes on row 1 spanning three columns
		// before the counter advances; charge and date then share row 2.
		int line = 1;
		headerPanel.addComponent(lblFabric, line, 1);
		headerPanel.addComponent(txtFabric, line++, 2, 3, 1);
		headerPanel.addComponent(lblCharge, line, 1);
		headerPanel.addComponent(txtCharge, line, 2);
		headerPanel.addComponent(lblDate, line, 3);
		headerPanel.addFilledComponent(txtDate, line++, 4, 1, 1,
				GridBagConstraints.HORIZONTAL);
		JPanel outerPanel = new JPanel(new BorderLayout());
		// In the WEST slot of a BorderLayout, the header keeps its preferred width and stays at
		// the left edge.
		outerPanel.add(headerPanel, BorderLayout.WEST);
		return outerPanel;
	}

	private JTabbedPane buildTabsPane() {
		// Build the tabs
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.addTab(res.getString("titleUniqueItems"),
				uniqueItemsPerFabricChargeTable);
		tabPane.addTab(res.getString("titleRaggedItems"),
				raggedItemsPerFabricChargeTable);
		return tabPane;
	}
}
