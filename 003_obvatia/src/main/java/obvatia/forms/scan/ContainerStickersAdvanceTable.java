package obvatia.forms.scan;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Container stickers printed in advance: the distribution points of the customer's department (or
 * the one given) are listed with the number of stickers to print for each, and the stickers report
 * is run for the stop and delivery date.
 */
public class ContainerStickersAdvanceTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("PrintContainerStickersDialog_Res");
	private final Customer customer;
	private final Date deliveryDate;
	private final DistributionPoint distributionPoint;
	private final long departmentId;
	private Route route;
	private Stop stop;
	private final Map<Long, Integer> stickers = new HashMap<Long, Integer>();

	public ContainerStickersAdvanceTable(JDialog dialog, Route route, Customer customer, Stop stop, Date deliveryDate,
			DistributionPoint distributionPoint, long packingNoteID, long departmentId) {
		super(false, 0);
		this.route = route;
		this.customer = customer;
		this.stop = stop;
		this.deliveryDate = deliveryDate;
		this.distributionPoint = distributionPoint;
		this.departmentId = departmentId;
	}

	@Override
	protected void createHeaderPanel() {
		JABSButton btnPrint = new JABSButton(ABSResourceBundle.getBundle("PrintContainerStickersDialog_Res").getString("btnPrint"));
		btnPrint.addActionListener(e -> actionPrintStickers());
		headerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		headerPanel.add(btnPrint);
	}

	/** Hook: whether the stickers report is run after the stickers are stored. */
	protected boolean runContainerStickerReport() {
		return true;
	}

	public void setDefaultFieldsValues(Route route, Stop stop) {
		this.route = route;
		this.stop = stop;
	}

	/** Reads the distribution points again. */
	public void populateGrid() {
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (distributionPoint != null) {
			ArrayList one = new ArrayList();
			one.add(distributionPoint);
			return one;
		}
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		sc.addConditionWithDeletePrevious("department", 1, Long.valueOf(departmentId), 9);
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, DistributionPoint.class);
	}

	/** Stores one report row per sticker and runs the stickers report. */
	private void actionPrintStickers() {
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		String languageCode = customer == null || customer.getLanguage() == null ? "" : customer.getLanguage().getCode();
		for (Object o : tableModel.getDataArray()) {
			DistributionPoint dp = (DistributionPoint) o;
			Integer count = stickers.get(dp.getID());
			for (int k = 1; count != null && k <= count; k++) {
				ReportParam rp = new ReportParam(dp.getID(), k);
				rp.setNumber1Value(route == null ? -1 : route.getID());
				rp.setStringValue2(languageCode);
				parameters.add(rp);
			}
		}
		if (parameters.isEmpty()) {
			return;
		}
		try {
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			if (runContainerStickerReport()) {
				String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
				PrintContainerStickersForm.printContainerStickerInAdvanceReport(reportRunID, phone == null ? "" : phone,
						languageCode, stop == null ? -1 : stop.getStopNumber(), deliveryDate);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new StickersModel();
	}

	/** Distribution point and the number of stickers to print, which is typed in. */
	private class StickersModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 3;
		}

		public Object getValueAt(int row, int col) {
			DistributionPoint dp = (DistributionPoint) getObjectAt(row);
			switch (col) {
			case 0: return Long.valueOf(dp.getDistributionPointNumber());
			case 1: return dp.getDescription();
			default: return stickers.get(dp.getID());
			}
		}

		public boolean isCellEditable(int row, int col) {
			return col == 2;
		}

		public void setValueAt(Object value, int row, int col) {
			DistributionPoint dp = (DistributionPoint) getObjectAt(row);
			try {
				stickers.put(dp.getID(), value == null ? 0 : Integer.parseInt(value.toString().trim()));
			} catch (NumberFormatException e) {
				stickers.remove(dp.getID());
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colDistributionPoint");
			case 1: return res.getString("colDescription");
			default: return res.getString("colStickers");
			}
		}

		public Class getColumnClass(int col) {
			return col == 1 ? String.class : col == 0 ? Long.class : Integer.class;
		}
	}
}
