/*
 * Table model listing label layouts in eleven columns, built in the constructor with localized
 * headers; mapObjectToRow turns each LabelLayout into a row list in the same column order. The
 * constructor checks once whether the plant has the ORS module, and that result decides both
 * whether column 9 is visible and whether the sterile value is filled in.
 */
package obvatia.models.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;
import java.util.ArrayList;

public class LabelLayoutTableModel extends ABSDefaultTableModel {

	transient ABSResourceBundle res;

	private boolean isModuleORS = false;

	public LabelLayoutTableModel() {

		res = ABSResourceBundle.getBundle("LabelLayout_Res");

		// If the module lookup fails, the error is only logged and isModuleORS stays false.
		try {
			isModuleORS = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}


		// The order of these calls fixes the column indexes, and mapObjectToRow must add its
		// values in exactly this order.
		this.addColumn("COLUMN_0", "ID", Long.class, false, null);
		this.addColumn("COLUMN_1", res.getString("lblCode_Text"), StringAsNumber.class, true, null);
		this.addColumn("COLUMN_2", res.getString("lblDescription_Text"), String.class, true, null);
		this.addColumn("COLUMN_3", res.getString("lblLabelType"), String.class, true, null);
		this.addColumn("COLUMN_4", res.getString("lblPrice"), Double.class, true, null);
		this.addColumn("COLUMN_5", res.getString("lblDefault_layout"), Boolean.class, true, null);
		this.addColumn("COLUMN_6", res.getString("lblSystem_user"), String.class, true, null);
		this.addColumn("COLUMN_7", res.getString("lblTimestamp"), Timestamp.class, true, null);
		this.addColumn("COLUMN_8", res.getString("lblLayoutReceiveOnStock"), Boolean.class, true, null);
		this.addColumn("COLUMN_9", res.getString("lblUsedForPool"), Boolean.class, true, null);
		this.addColumn("COLUMN_10", res.getString("lblSterile"), Boolean.class, true, null);
	}

	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		// Index 9 is the used-for-pool column in the constructor order, and it is shown only with
		// ORS; every other column follows the inherited rule.
		if(columnIndex == 9)
			return isModuleORS;
		else
			return super.isColumnSuposeToShow(columnIndex);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		LabelLayout ll = (LabelLayout) obj;

		ArrayList row = new ArrayList();

		row.add(Long.valueOf(ll.getID()));
		row.add(new StringAsNumber(ll.getCode()));
		row.add(ll.getDescription());

		// Numeric label type codes 1 to 7 are shown as localized names, so type 2, for example,
		// shows the lblName_Label text.
		if (ll.getLabelType() == 1)
			row.add(res.getString("lblCode_Label"));
		else if (ll.getLabelType() == 2)
			row.add(res.getString("lblName_Label"));
		else if (ll.getLabelType() == 3)
			row.add(res.getString("lblClient_Label"));
		else if (ll.getLabelType() == 4)
			row.add(res.getString("lblOrAssembly_Label"));
		else if(ll.getLabelType() == 5)
		{
			row.add(res.getString("lblOrDelivery_Label"));
		}
		else if(ll.getLabelType() == 6)
		{
			row.add(res.getString("lblORProductionLabel"));
		}
		else if(ll.getLabelType() == 7)
		{
			row.add(res.getString("lblORCleanroomLabel"));
		}

		// A layout without an actual price gets an empty price cell.
		if (ll.getActualPrice() != null)
			row.add(Double.valueOf(ll.getActualPrice().getPrice()));
		else
			row.add(null);

		row.add(Boolean.valueOf(ll.isDefaultLayout()));
		// The user name is fetched from the application server for every row that is mapped.
		row.add(ProxyAppServer.getInstance().getSysUserName(ll.getSystemUserID()));
		row.add(ll.getTimestamp());

		row.add(Boolean.valueOf(ll.isLayoutReceiveOnStock()));
		row.add(Boolean.valueOf(ll.isUsedForPool()));
		
		// The sterile value is added only with ORS; without that module the cell stays empty so
		// the row still fills the eleven columns.
		if(isModuleORS)
		{
			row.add(Boolean.valueOf(ll.isSterile()));
		}
		else
			row.add(null);

		return row;
	}
}
