package obvatia.forms.scan;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.ContainersPerStop;
import obvatia.bl.delivery.Route;
import obvatia.models.scan.ContainerStickersAdvanceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Container stickers printed in advance: the distribution points of the customer's department (or
 * the one given) are listed (ContainerStickersAdvanceTableModel) with the colli to print a sticker for,
 * and the stickers report is run for the stop and delivery date.
 */
public class ContainerStickersAdvanceTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private final Customer customer;
	private final Date deliveryDate;
	private final DistributionPoint distributionPoint;
	private final long departmentId;
	private Route route;
	private Stop stop;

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

	/**
	 * @return a row for each distribution point of the department (or the one given), whose colli are typed in (the
	 *         model keeps them in the point's system user field)
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		ArrayList points = new ArrayList();
		if (distributionPoint != null) {
			points.add(distributionPoint);
		} else {
			SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
			sc.addConditionWithDeletePrevious("department", 1, Long.valueOf(departmentId), 9);
			points = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, DistributionPoint.class);
		}
		ArrayList rows = new ArrayList();
		for (Object dp : points) {
			ContainersPerStop cps = new ContainersPerStop();
			cps.setDistributionPoint((DistributionPoint) dp);
			cps.getDistributionPoint().setSystemUserID(0L);
			rows.add(cps);
		}
		return rows;
	}

	/** Stores one report row per container (colli) of each distribution point and runs the stickers report. */
	private void actionPrintStickers() {
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		String languageCode = customer == null || customer.getLanguage() == null ? "" : customer.getLanguage().getCode();
		for (Object o : tableModel.getDataArray()) {
			DistributionPoint dp = ((ContainersPerStop) o).getDistributionPoint();
			for (long k = 1; k <= dp.getSystemUserID(); k++) {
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
		return new ContainerStickersAdvanceTableModel();
	}
}
