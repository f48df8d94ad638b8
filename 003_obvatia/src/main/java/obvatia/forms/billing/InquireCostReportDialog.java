/*
 * Modal dialog showing, for one invoice line, the amount per cost center for each week in the span
 * returned by the billing manager. The server list starts with four Integers (minimum year,
 * maximum year, minimum week, maximum week), followed by CostCenterInvoiceAmounts entries. The
 * constructor reads the bounds, fillModel removes them and passes the rest to
 * CostReportInfoTableModel, which builds one column per week across year boundaries. If the call
 * fails or returns nothing beyond the four bounds, an error is shown and the dialog is disposed
 * without being built.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CostCenterInvoiceAmounts;
import obvatia.bl.billing.InvoiceLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollTablePane;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class InquireCostReportDialog extends JDialog {
	
	// resource bundle
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
	
	// dialog form controls
	protected JABSFaddingLabel		lblInquireCostCenters;
	protected JLabel				lblInvoiceLine;
	protected JABSRedisplayField	txtInvoiceLine;
	protected JLabel				lblInvoiceLineType;
	protected JABSRedisplayField	txtInvoiceLineType;
	protected JABSFaddingLabel		lblCostCenters;
	protected JABSTable				costReportInfoTable;
	protected CostReportInfoTableModel	costReportInfoModel;
	protected JABSExitButton	    btnClose;
	
	protected ArrayList 			allCostCenters;
	protected InvoiceLine			invoiceLine;
	protected AmountCellRenderer	amountRenderer;
	
	protected int minYear = 0;
	protected int maxYear = 0;
	protected int minWeek = 0;
	protected int maxWeek = 0;
	
	public InquireCostReportDialog(Frame parent, InvoiceLine invoiceLine, int decimals) {
		super(parent);
		setModal(true);
		this.invoiceLine = invoiceLine;
		
		allCostCenters = null;
		try {
			allCostCenters = ProxyAppServer.getInstance().getBillingMgr().getCostCenterReports(invoiceLine.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		if (allCostCenters != null) {
			// The list order is minYear, maxYear, minWeek, maxWeek, while the table model
			// constructor takes minYear, minWeek, maxYear, maxWeek.
			this.minYear = ((Integer)allCostCenters.get(0)).intValue();
			this.maxYear = ((Integer)allCostCenters.get(1)).intValue();
			this.minWeek = ((Integer)allCostCenters.get(2)).intValue();
			this.maxWeek = ((Integer)allCostCenters.get(3)).intValue();
		}
		// A size of 4 or less means only the bounds came back, with no cost center rows to show.
		if (allCostCenters == null || allCostCenters.size() <= 4) {
			JOptionPane.showMessageDialog(this, res.getString("msgNoCCInfo"), res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
			dispose();
		} else {
			setTitle(res.getString("titleInquiryCostReport"));
			
			// create renderers
			amountRenderer = new AmountCellRenderer();
			amountRenderer.setFractionDigits(decimals);
			
			init();
			
			txtInvoiceLine.setText(this.invoiceLine.getDescription());
			try {
				// If the localized description lookup throws for any reason, the line type's
				// factory description is shown instead.
				txtInvoiceLineType.setText(this.invoiceLine.getInvoiceLineType().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			} catch (Exception e) {
				txtInvoiceLineType.setText(this.invoiceLine.getInvoiceLineType().getFactoryDescription());
			}

			pack();
			validate();
		    setLocationRelativeTo(parent);
			// Because the dialog is modal, this call blocks and the constructor returns only after
			// the dialog is closed.
			setVisible(true);
		}
	}
	
	private void init() {
		initializeControls();
		paintControls();
	}
	
	private void initializeControls() {
		// create components
		lblInquireCostCenters = new JABSFaddingLabel();
		lblInquireCostCenters.setText(res.getString("titleInquiryCostReport"));
		
		lblInvoiceLine = new JLabel();
		lblInvoiceLine.setText(res.getString("lblInvoiceLine1"));
		txtInvoiceLine = new JABSRedisplayField();
		txtInvoiceLine.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		
		lblInvoiceLineType = new JLabel();
		lblInvoiceLineType.setText(res.getString("lblInvoiceLineType"));
		txtInvoiceLineType = new JABSRedisplayField();
		txtInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		
		lblCostCenters = new JABSFaddingLabel();
		lblCostCenters.setText(res.getString("lblCostCenter"));
		
		fillModel();
		
		// create table columns
		DefaultTableColumnModel tableColumnModel = new DefaultTableColumnModel();
		// The view gets model columns 0 and 1, then noOfWeeks columns 60 wide starting at model
		// index 2, and amountRenderer is set on those same indexes.
		tableColumnModel.addColumn(new TableColumn(0, 60));
		tableColumnModel.addColumn(new TableColumn(1, 120));
		for (int i=0; i<costReportInfoModel.noOfWeeks; i++) {
			tableColumnModel.addColumn(new TableColumn(i+2, 60));
		}
		costReportInfoTable = new JABSTable(costReportInfoModel, tableColumnModel);
		for (int i=0; i<costReportInfoModel.noOfWeeks; i++) {
			costReportInfoTable.setCellRenderer(i+2, amountRenderer);
		}
		
		btnClose = new JABSExitButton(false);
		// button actions
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
	}
	
	private void paintControls() {
		ABSGridBagPanel				panel = new ABSGridBagPanel();
		
		panel.addComponent(lblInvoiceLine, 1, 1);
		panel.addComponent(txtInvoiceLine, 1, 2);
		
		panel.addComponent(lblInvoiceLineType, 2, 1);
		panel.addComponent(txtInvoiceLineType, 2, 2);
		
		panel.addComponent(lblCostCenters, 3, 1, 2, 1, 17, 2);

		JABSScrollTablePane 		scrollPane = new JABSScrollTablePane(costReportInfoTable);
		scrollPane.setPreferredSize(new Dimension(100, 100));
		panel.addFilledComponent(scrollPane, 4, 1, 3, 3, 1);
			
		panel.addComponent(btnClose, 7, 1, 3, 1, 10, 0);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lblInquireCostCenters, BorderLayout.NORTH);
		getContentPane().add(panel, BorderLayout.CENTER);
	}
	
	private void fillModel() {
		costReportInfoModel = new CostReportInfoTableModel(minYear, minWeek, maxYear, maxWeek);
		
		if (allCostCenters == null) {
			return;
		} else {
			// remove the first four entries, as they are the minmax of weeks and years
			allCostCenters.remove(0);
			allCostCenters.remove(0);
			allCostCenters.remove(0);
			allCostCenters.remove(0);
			costReportInfoModel.populate(allCostCenters);
		}
	}
	
	private void closeDialog() {
		this.dispose();
	}
	
	private class CostReportInfoTableModel extends ABSDefaultTableModel {
	
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		/**
		 * These mirror the outer bounds and drive both the column headers and mapObjectToRow, so
		 * the two loops must stay in step.
		 */
		int minYear, minWeek, maxYear, maxWeek;
		int noOfWeeks;
		
		public CostReportInfoTableModel(int minYear, int minWeek, int maxYear, int maxWeek) {
			this.minYear = minYear;
			this.minWeek = minWeek;
			this.maxYear = maxYear;
			this.maxWeek = maxWeek;
			
			addColumn(null,  "ID",					Long.class,		false, null);
			addColumn(null,  res.getString("lblCode1"),		String.class,	true, null);
			addColumn(null,  res.getString("lblDescr1"),		String.class,	true, null);
			
			// create the weeks that the report must span
			noOfWeeks = 0;
			if (minYear == maxYear) {
				// Within one year the span is inclusive, for example weeks 10 to 12 give 12 - 10 +
				// 1 = 3 week columns.
				noOfWeeks = maxWeek - minWeek + 1;
				for (int i=minWeek; i < maxWeek+1; i++) {
					addColumn(null, res.getString("lblWeek") + " " + i, Double.class, true, null);
				}
			} else {
				// Across years, the span covers the rest of the first year, every full year in
				// between, and weeks 1 to maxWeek of the last year. For example, a 52-week first
				// year from week 50, ending at week 2, gives 3 + 2 = 5 columns: 50, 51, 52, 1, 2.
				// The headers show only week numbers, not years.
				noOfWeeks = ABSUtil.getWeeksInYear(minYear) - minWeek + 1;
				for (int i=minWeek; i <= ABSUtil.getWeeksInYear(minYear); i++) {
					addColumn(null, res.getString("lblWeek") + " " + i, Double.class, true, null);
				}
				for (int year=minYear+1; year<maxYear; year++) {
					noOfWeeks += ABSUtil.getWeeksInYear(year);
					for (int i=1; i <= ABSUtil.getWeeksInYear(year); i++) {
						addColumn(null, res.getString("lblWeek") + " " + i, Double.class, true, null);
					}
				}
				noOfWeeks += maxWeek;
				for (int i=1; i <= maxWeek; i++) {
					addColumn(null, res.getString("lblWeek") + " " + i, Double.class, true, null);
				}
			}
		}
	
		/**************************************************
		 * Method that maps information from the cost center
		 * info object to a table row.
		 **************************************************/
		protected ArrayList mapObjectToRow(Object obj) {
			CostCenterInvoiceAmounts ccia = (CostCenterInvoiceAmounts) obj;
			// The row holds ID, code and description, then one amount per week in exactly the
			// order the constructor created the week columns; the capacity is noOfWeeks + 3.
			ArrayList row = new ArrayList(noOfWeeks + 3);
			row.add(Long.valueOf(ccia.getCostCenter().getID()));
			row.add(ccia.getCostCenter().getCode());
			row.add(ccia.getCostCenter().getDescription());
			if (minYear == maxYear) {
				// For a single year, getAmount is asked for each week from minWeek to maxWeek
				// inclusive.
				for (int i=minWeek; i < maxWeek+1; i++) {
					row.add(Double.valueOf(ccia.getAmount(minYear, i)));
				}
			} else {
				// Across years, the same three ranges as the headers are read, each week's amount
				// taken from the year it belongs to.
				for (int i=minWeek; i <= ABSUtil.getWeeksInYear(minYear); i++) {
					row.add(Double.valueOf(ccia.getAmount(minYear, i)));
				}
				for (int year=minYear+1; year<maxYear; year++) {
					for (int i=1; i <= ABSUtil.getWeeksInYear(year); i++) {
						row.add(Double.valueOf(ccia.getAmount(year, i)));
					}
				}
				for (int i=1; i <= maxWeek; i++) {
					row.add(Double.valueOf(ccia.getAmount(maxYear, i)));
				}
			}
			return row;
		}
	}	
}
