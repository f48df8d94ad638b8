package obvatia.models.customer;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductConvWrInventory rows: destination wi emblem template code, destination wi
 * size definition code, found multiple fm, system user, timestamp.
 */
public class ProductConversionWearerInventoriesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerProductConversion_Res");

	/** the emblem templates the destination product list line allows; null when not known */
	private java.util.List<obvatia.dto.customer.DTOPlpcEmblemTemplateInfo> allowedEmblemTemplates;

	public void setAllowedEmblemTemplates(java.util.List<obvatia.dto.customer.DTOPlpcEmblemTemplateInfo> allowedEmblemTemplates) {
		this.allowedEmblemTemplates = allowedEmblemTemplates;
		fireTableDataChanged();
	}

	/** a row is marked when its destination emblem template is not one the line allows */
	public boolean shouldYellow(obvatia.bl.customer.ProductConvWrInventory p) {
		if (allowedEmblemTemplates == null || p == null || p.getDestinationWiEmblemTemplate() == null)
			return false;
		for (obvatia.dto.customer.DTOPlpcEmblemTemplateInfo info : allowedEmblemTemplates)
			if (info.getEmblemTemplateID() == p.getDestinationWiEmblemTemplate().getID())
				return false;
		return true;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDestinationWiEmblemTemplateCode");
		case 1:
			return res.getString("colDestinationWiSizeDefinitionCode");
		case 2:
			return res.getString("colFoundMultipleFM");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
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
		case 2:
			return Boolean.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductConvWrInventory)) {
			return null;
		}
		ProductConvWrInventory productConvWrInventory = (ProductConvWrInventory) getObjectAt(row);
		switch (col) {
		case 0:
			return productConvWrInventory.getDestinationWiEmblemTemplate() == null
					? null : productConvWrInventory.getDestinationWiEmblemTemplate().getCode();
		case 1:
			return productConvWrInventory.getDestinationWiSizeDefinition() == null
					? null : productConvWrInventory.getDestinationWiSizeDefinition().getCode();
		case 2:
			return productConvWrInventory.isFoundMultipleFM();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(productConvWrInventory.getSystemUserID());
		case 4:
			return productConvWrInventory.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "destinationWiEmblemTemplate.code";
		case 1:
			return "destinationWiSizeDefinition.code";
		case 2:
			return "foundMultipleFM";
		default:
			return null;
		}
	}
}
