package obvatia.models.product;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table model of PlantProductSizeSettings rows, a plant's settings per product size, laid out as
 * PlantProductSettingsTableModel lays out a product's: product code and description (0, 1), product size code (7),
 * packing amount (8), max cart qty (9).
 */
public class PlantProductSizeSettingsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

	/** the first stockroom list loaded, which the stockroom renderer looks IDs up in */
	private static ArrayList specificStockroomList = null;

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("ProductCode");
		case 1:
			return res.getString("ProductDesc");
		case 7:
			return res.getString("colProductSizeCode");
		case 8:
			return res.getString("colPackingAmount");
		case 9:
			return res.getString("colMaxCartQty");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Integer.class;
		case 9:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PlantProductSizeSettings)) {
			return null;
		}
		PlantProductSizeSettings plantProductSizeSettings = (PlantProductSizeSettings) getObjectAt(row);
		switch (col) {
		case 0:
			return plantProductSizeSettings.getProductSize() == null || plantProductSizeSettings.getProductSize().getProduct() == null
					? null : plantProductSizeSettings.getProductSize().getProduct().getCode();
		case 1:
			return plantProductSizeSettings.getProductSize() == null
					? null : descriptionOf(plantProductSizeSettings.getProductSize().getProduct());
		case 7:
			return plantProductSizeSettings.getProductSize() == null ? null : plantProductSizeSettings.getProductSize().getCode();
		case 8:
			return plantProductSizeSettings.getPackingAmount();
		case 9:
			return plantProductSizeSettings.getMaxCartQty();
		default:
			return null;
		}
	}

	/**
	 * @return whether at least one plant of the rows has the load optimizer; the table that knows
	 *         the plants answers it
	 */
	protected boolean hasLoadOptimizerForAtLeastOnPlant() {
		return false;
	}

	/**
	 * @return a combo box of the stockrooms (with an empty first choice), filled with those of no
	 *         plant and merchandise type 0; the editor refills it for each row
	 */
	public JABSComboBox createSpecificStockroomComboBox() {
		PlantProductSettingsTableModel.PlantSettingsSpecificStockroomComboBoxModel cmbModel =
				new PlantProductSettingsTableModel.PlantSettingsSpecificStockroomComboBoxModel();
		cmbModel.setDataArray(getSpecificStockroomList(null, 0));
		return new JABSComboBox(cmbModel);
	}

	/**
	 * @return a renderer that shows a stockroom ID as "code | name"
	 */
	public static DefaultTableCellRenderer createSpecificStockroomRenderer() {
		return new SpecificStockroomRenderer();
	}

	/**
	 * The first entry is always a placeholder with null code and name that stands for no specific
	 * stockroom; the others are the stockrooms linked to the plant for the type of merchandise.
	 * The first list loaded is kept for the renderer.
	 */
	public ArrayList getSpecificStockroomList(Plant plant, int typeOfMerchandise) {
		ArrayList lines = new ArrayList();
		StockRoom noStockroom = new StockRoom();
		noStockroom.setCode(null);
		noStockroom.setName(null);
		lines.add(noStockroom);
		try {
			ArrayList stockrooms = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsLinkedToPlant(plant, typeOfMerchandise);
			if (stockrooms != null) {
				lines.addAll(stockrooms);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return lines;
		}
		if (specificStockroomList == null) {
			specificStockroomList = lines;
		}
		return lines;
	}

	private static final class SpecificStockroomRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
			String desc = "";
			if (value != null && specificStockroomList != null) {
				long id = ((Number) value).longValue();
				for (Object obj : specificStockroomList) {
					StockRoom sr = (StockRoom) obj;
					if (sr.getID() == id) {
						desc = sr.getCode() + " | " + sr.getName();
						break;
					}
				}
			}
			return super.getTableCellRendererComponent(table, desc, isSelected, hasFocus, row, col);
		}
	}
}
