/*
 * Adapts a list of emblem template lines to a grid by mapping each of 22 column indexes to a
 * heading from the EmblemTemplate_Res bundle, a value class, a cell value and, for most columns, a
 * property path. The four switch methods share one index numbering, so a column added or moved
 * must change in all of them and in getColumnCount together. Cell values are read on demand from
 * the row object the base class holds. Nested objects such as the product, colours or images are
 * followed down to their code, and a missing link gives null.
 */
package obvatia.models.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of EmblemTemplateLine rows: product code, description, emblem type, size definition
 * code, price (the column the emblems grid renders as an amount), font description, font size, bkg color code, text color code, border color
 * code, placement code, attachment by, qty per garment, emblem image code, placement image code,
 * embroidery lettering, embroidery lettering line1, embroidery lettering line2, embroidery
 * lettering line3, system user, timestamp, fabric code.
 */
public class EmblemsTableModel extends ABSPOChildTableModel {

	/**
	 * Headings are read from this bundle by key; transient keeps the field out of any serialized
	 * form of the model.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");

	@Override
	public int getColumnCount() {
		// Must equal the number of indexes handled below, 0 to 21.
		return 22;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colEmblemType");
		case 3:
			return res.getString("colSizeDefinitionCode");
		case 4:
			// The price heading uses the lblPricePiece_Text key, not a col-prefixed key like every
			// other column.
			return res.getString("lblPricePiece_Text");
		case 5:
			return res.getString("colFontDescription");
		case 6:
			return res.getString("colFontSize");
		case 7:
			return res.getString("colBkgColorCode");
		case 8:
			return res.getString("colTextColorCode");
		case 9:
			return res.getString("colBorderColorCode");
		case 10:
			return res.getString("colPlacementCode");
		case 11:
			return res.getString("colAttachmentBy");
		case 12:
			return res.getString("colQtyPerGarment");
		case 13:
			return res.getString("colEmblemImageCode");
		case 14:
			return res.getString("colPlacementImageCode");
		case 15:
			return res.getString("colEmbroideryLettering");
		case 16:
			return res.getString("colEmbroideryLetteringLine1");
		case 17:
			return res.getString("colEmbroideryLetteringLine2");
		case 18:
			return res.getString("colEmbroideryLetteringLine3");
		case 19:
			return res.getString("colSystemUser");
		case 20:
			return res.getString("colTimestamp");
		case 21:
			return res.getString("colFabricCode");
		default:
			// Any index outside 0 to 21 gets an empty heading rather than an exception.
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Each class must match what getValueAt returns for the same index, e.g. Integer for
		// emblem type, Double for price, Boolean for the lettering flag and Timestamp for column
		// 20.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Double.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return Boolean.class;
		case 16:
			return String.class;
		case 17:
			return String.class;
		case 18:
			return String.class;
		case 19:
			return String.class;
		case 20:
			return Timestamp.class;
		default:
			// Column 21, the fabric code, has no case of its own and falls through to String
			// together with any out-of-range index.
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row object that is null or of another type yields null in every column.
		if (!(getObjectAt(row) instanceof EmblemTemplateLine)) {
			return null;
		}
		EmblemTemplateLine emblemTemplateLine = (EmblemTemplateLine) getObjectAt(row);
		switch (col) {
		case 0:
			// Each linked object is checked for null before its code is read, so a line without a
			// product shows an empty cell instead of throwing.
			return emblemTemplateLine.getProduct() == null ? null : emblemTemplateLine.getProduct().getCode();
		case 1:
			return emblemTemplateLine.getDescription();
		case 2:
			return emblemTemplateLine.getEmblemType();
		case 3:
			return emblemTemplateLine.getSizeDefinition() == null
					? null : emblemTemplateLine.getSizeDefinition().getCode();
		case 4:
			// The price object's own price value is boxed into a Double so it fits the Double
			// class declared for column 4.
			return emblemTemplateLine.getPrice() == null ? null : Double.valueOf(emblemTemplateLine.getPrice().getPrice());
		case 5:
			return emblemTemplateLine.getFont() == null
					? null : emblemTemplateLine.getFont().getDescription();
		case 6:
			return emblemTemplateLine.getFontSize();
		case 7:
			return emblemTemplateLine.getBkgColor() == null
					? null : emblemTemplateLine.getBkgColor().getCode();
		case 8:
			return emblemTemplateLine.getTextColor() == null
					? null : emblemTemplateLine.getTextColor().getCode();
		case 9:
			return emblemTemplateLine.getBorderColor() == null
					? null : emblemTemplateLine.getBorderColor().getCode();
		case 10:
			return emblemTemplateLine.getPlacement() == null
					? null : emblemTemplateLine.getPlacement().getCode();
		case 11:
			return emblemTemplateLine.getAttachmentBy();
		case 12:
			return emblemTemplateLine.getQtyPerGarment();
		case 13:
			return emblemTemplateLine.getEmblemImage() == null
					? null : emblemTemplateLine.getEmblemImage().getCode();
		case 14:
			return emblemTemplateLine.getPlacementImage() == null
					? null : emblemTemplateLine.getPlacementImage().getCode();
		case 15:
			return emblemTemplateLine.isEmbroideryLettering();
		case 16:
			return emblemTemplateLine.getEmbroideryLetteringLine1();
		case 17:
			return emblemTemplateLine.getEmbroideryLetteringLine2();
		case 18:
			return emblemTemplateLine.getEmbroideryLetteringLine3();
		case 19:
			// The stored user ID is turned into a display name through the application server
			// proxy on every call; nothing is cached here.
			return ProxyAppServer.getInstance().getSysUserName(emblemTemplateLine.getSystemUserID());
		case 20:
			return emblemTemplateLine.getTimestamp();
		case 21:
			return emblemTemplateLine.getFabric() == null ? null : emblemTemplateLine.getFabric().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Paths use dot notation that mirrors the navigation in getValueAt, e.g. column 3 is read
		// as sizeDefinition.code.
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "description";
		case 2:
			return "emblemType";
		case 3:
			return "sizeDefinition.code";
		case 4:
			return "price.price";
		// Case order inside a switch does not matter; fabric code is listed out of sequence here
		// but still maps to column 21.
		case 21:
			return "fabric.code";
		case 5:
			return "font.description";
		case 6:
			return "fontSize";
		case 7:
			return "bkgColor.code";
		case 8:
			return "textColor.code";
		case 9:
			return "borderColor.code";
		case 10:
			return "placement.code";
		case 11:
			return "attachmentBy";
		case 12:
			return "qtyPerGarment";
		case 13:
			return "emblemImage.code";
		case 14:
			return "placementImage.code";
		case 15:
			return "embroideryLettering";
		case 16:
			return "embroideryLetteringLine1";
		case 17:
			return "embroideryLetteringLine2";
		case 18:
			return "embroideryLetteringLine3";
		default:
			// System user and timestamp, columns 19 and 20, have no property path and fall to
			// null.
			return null;
		}
	}
}
