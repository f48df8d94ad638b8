/*
 * Shows a scan screen for full-load requirements: each scanned ID code is looked up through the
 * app server's scan manager, and the result fills the driving-date, route, product and quantity
 * fields. The constructor order matters. initialize creates the labels and fields, jbInit places
 * them under the inherited previous-scan title in the content panel, and only then are the title
 * and defaults set. The inherited scan panel supplies the ID code field, the message area and the
 * hooks that this class overrides. Validation always accepts the item, and the scan start and end
 * hooks do nothing.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FullLoadRequirementScanForm extends JGenericScanPanel {

	private ABSResourceBundle res = ABSResourceBundle
			.getBundle("FullLoadRequirementScan_Res");

	private JABSRedisplayField txtProduct;
	private JLabel lblProduct;
	private JABSRedisplayField txtRoute;
	private JLabel lblRoute;
	private JABSRedisplayField txtQuantity;
	private JLabel lblQuantity;
	private JABSRedisplayDate txtDrivingDate;
	private JLabel lblDrivingDate;

	public static final int PACKER_2DBARCODE_LENGTH = 35;

	public FullLoadRequirementScanForm(Frame f) throws Exception {
		// The 40 is handed to the base scan panel as the scan form type, as the trailing remark
		// says.
		super(f, 40); // scan form type
		initialize();
		jbInit();
		setTitle(res.getString("titleForm"));
		putDefaultValues();
	}

	@Override
	public UniqueItemScanInfo getUniqueItemForScan(ScanEvent se) throws Exception {
		// The lookup sends -1L for the first, second and last id arguments. It also passes the
		// scanned ID code, the panel's dialogType and pickListID, and the inscan date converted to
		// a long by ABSUtil.
		UniqueItemScanInfo unScan = ProxyAppServer.getInstance()
				.getScanMgr().getUniqueItemInfoForScan(-1L, -1L, se.getIDCode(),
						dialogType, ABSUtil
								.fromDateToLong(getDateForInscan()),
						pickListID, -1L);
		return unScan;
	}

	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo){
		// The message area is written only when the item has a planned out route, meaning a
		// positive control id. Otherwise it keeps its previous text while the fields below are
		// still refreshed.
		if (uniqueItemScanInfo.getPlannedOutRouteControlID() > 0)
		{
			txtMessageArea.setText(res.getString("txtMessageAreaRoute") + " "
					+ uniqueItemScanInfo.getPlannedOutRouteNumber() + " " + 
					uniqueItemScanInfo.getPlannedOutRouteDescription() + " " + 
					uniqueItemScanInfo.getPlannedOutDayOfWeek());
		}
		txtDrivingDate.setDate(uniqueItemScanInfo.getPlannedOutDate());
		txtProduct.setText(uniqueItemScanInfo.getProductCode(),
				uniqueItemScanInfo.getProductDescription());
		// The route number is shown as text next to its description, so route 12 displays "12"
		// followed by the description.
		txtRoute.setText(String.valueOf(uniqueItemScanInfo.getPlannedOutRouteNumber()),
				uniqueItemScanInfo.getPlannedOutRouteDescription());
		// The quantity field shows the item's wash count.
		txtQuantity.setText(String.valueOf(uniqueItemScanInfo.getWashes()));
	}
	
	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) {
		return true;
	}

	@Override
	protected void scanStart() {
	}

	@Override
	protected void scanEnd() {
	}

	private void initialize() {
		// Reloads the bundle only if res is still unset when this runs.
		if (res == null) {
			res = ABSResourceBundle.getBundle("FullLoadRequirementScan_Res");
		}
		Font redisplayFont = new Font(ABSSettings.getABSFontName(), Font.PLAIN,
				18);
		Dimension fieldDimension = new Dimension(500, 40);
		// The leading spaces added to each label indent the labels from the left edge of the grid.
		String spaces = "      ";

		lblProduct = new JLabel();
		lblProduct.setText(spaces + res.getString("lblProduct"));
		lblProduct.setFont(ABSScanSettings.IDCODE_FONT);
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(fieldDimension);
		txtProduct.setFont(redisplayFont);

		lblRoute = new JLabel();
		lblRoute.setText(spaces + res.getString("lblRoute"));
		lblRoute.setFont(ABSScanSettings.IDCODE_FONT);
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(fieldDimension);
		txtRoute.setFont(redisplayFont);

		lblQuantity = new JLabel();
		lblQuantity.setText(spaces + res.getString("lblQuantity"));
		lblQuantity.setFont(ABSScanSettings.IDCODE_FONT);
		txtQuantity = new JABSRedisplayField();
		txtQuantity.setPreferredSize(fieldDimension);
		txtQuantity.setFont(redisplayFont);

		lblDrivingDate = new JLabel();
		lblDrivingDate.setText(spaces + res.getString("lblDrivingDate"));
		lblDrivingDate.setFont(ABSScanSettings.IDCODE_FONT);
		txtDrivingDate = new JABSRedisplayDate(4);
		txtDrivingDate.setPreferredSize(fieldDimension);
		txtDrivingDate.setFont(redisplayFont);

		IDCodeLabel.setText("        " + IDCodeLabel.getText());	// indent the ID code label
		IDCodeField.setPreferredSize(new Dimension(450, 35));      	// resize the ID code field
	}

	private void jbInit() {
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// lineNo gives each label and field pair its own grid row, starting below the
		// previous-scan title on row 1. The rows are driving date, route, product and quantity.
		int lineNo = 1;
		gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 2, 1, 2);
		lineNo++;
		gridBagPanel.addComponent(lblDrivingDate, lineNo, 1, 1, 1);
		gridBagPanel.addComponent(txtDrivingDate, lineNo, 2, 1, 1);
		lineNo++;
		gridBagPanel.addComponent(lblRoute, lineNo, 1, 1, 1);
		gridBagPanel.addComponent(txtRoute, lineNo, 2, 1, 1);
		lineNo++;
		gridBagPanel.addComponent(lblProduct, lineNo, 1, 1, 1);
		gridBagPanel.addComponent(txtProduct, lineNo, 2, 1, 1);
		lineNo++;
		gridBagPanel.addComponent(lblQuantity, lineNo, 1, 1, 1);
		gridBagPanel.addComponent(txtQuantity, lineNo, 2, 1, 1);
		lineNo++;
		contentPanel.setLayout(new BorderLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		innerPanel.add(gridBagPanel, BorderLayout.CENTER);
		// Putting the grid in the NORTH region keeps it at its preferred height at the top,
		// instead of stretching it over the whole content panel.
		contentPanel.add(innerPanel, BorderLayout.NORTH);
	}

	private void putDefaultValues() {
	}
	
	
}
