package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;
import obvatia.bl.session.IAppServerCommon;
import obvatia.util.ITableRowHelper;
import obvatia.util.StringAsNumber;

/**
 * The row of the product table (ProductTableModel): the 82 columns 0 to 81 in the order of the
 * model's addColumn calls. Columns whose value the product does not hold stay null; the module
 * flags only decide which columns the model shows.
 */
public class ProductTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	/** The number of columns of the table model. */
	private static final int COLUMNS = 82;

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient IAppServerCommon appServer;
	private final Language language;

	public ProductTableRowHelper(IAppServerCommon appServer, Language language, boolean hasEdiFakt, boolean hasApparelInterface,
			boolean hasMatStorageModule, boolean hasMisInterface, boolean hasMicross, boolean hasLoadOptimizer, boolean hasBatchJob,
			boolean hasBDE, boolean isLST, boolean hasCentralStock, boolean hasBklInternet, boolean hasBudgetProtection,
			boolean hasCustomGarmentCharge, boolean hasCleanroomBatches, boolean hasUHFReader) {
		this.appServer = appServer;
		this.language = language;
	}

	/**
	 * @return the 82 values of a product, by column: 0-17 ID, code, description, group, packing,
	 *         flags, volume, weight, legacy code, user and timestamp, 18-35 fabric, colour,
	 *         supplier, size type, washing process, weighing category, parent product,
	 *         registration unit and descriptions, 36-50 merchandise, washes, put up, soil count,
	 *         stock, finishing code, tax group, fulfillment group, EAN, 51-81 the further settings;
	 *         null where the product holds no value for the column
	 */
	public ArrayList mapObjectToRow(Object value) {
		Product p = (Product) value;
		ArrayList row = new ArrayList(COLUMNS);
		row.add(Long.valueOf(p.getID()));
		row.add(p.getCode() == null ? null : new StringAsNumber(p.getCode()));
		row.add(p.getDescription());
		row.add(p.getProductGroup() == null ? null : p.getProductGroup().getCode());
		row.add(description(p.getProductGroup()));
		row.add(Integer.valueOf(p.getPackingSequence()));
		row.add(Boolean.valueOf(p.isPack()));
		row.add(Boolean.valueOf(p.isActive()));
		row.add(Integer.valueOf(p.getPackingAmount()));
		row.add(Boolean.valueOf(p.isGarmentSet()));
		row.add(Boolean.valueOf(p.isModel()));
		row.add(Boolean.valueOf(p.isOccupancyRelated()));
		row.add(Boolean.valueOf(p.isSpecialSize()));
		row.add(Long.valueOf((long) p.getVolumeUnits()));
		row.add(Double.valueOf(p.getTheoreticalWeight()));
		row.add(p.getLegacyProductCode());
		row.add(appServer == null ? null : appServer.getSysUserName(p.getSystemUserID()));
		row.add(p.getTimestamp());
		row.add(p.getFabric() == null ? null : p.getFabric().getCode());
		row.add(description(p.getFabric()));
		row.add(p.getColor() == null ? null : p.getColor().getCode());
		row.add(description(p.getColor()));
		row.add(p.getSupplier() == null ? null : Integer.valueOf(p.getSupplier().getSupplierNumber()));
		row.add(p.getSupplier() == null ? null : p.getSupplier().getName());
		row.add(p.getSizeType() == null ? null : p.getSizeType().getCode());
		row.add(description(p.getSizeType()));
		row.add(p.getWashingProcess() == null ? null : p.getWashingProcess().getCode());
		row.add(description(p.getWashingProcess()));
		row.add(p.getWeighingCategory() == null ? null : p.getWeighingCategory().getCode());
		row.add(description(p.getWeighingCategory()));
		row.add(p.getParentProduct() == null ? null : p.getParentProduct().getCode());
		row.add(p.getParentProduct() == null ? null : p.getParentProduct().getDescription());
		row.add(p.getRegistrationUnit() == null ? null : p.getRegistrationUnit().getCode());
		row.add(null); // registration unit number: not held
		row.add(null); // long description: not held
		row.add(p.getShortDescription());
		row.add(Integer.valueOf(p.getTypeOfMerchandise()));
		row.add(Integer.valueOf(p.getMaxWashes()));
		row.add(Integer.valueOf(p.getPutUpType()));
		row.add(Integer.valueOf(p.getSoilCountMethod()));
		row.add(Boolean.valueOf(p.isRecordPassiveStock()));
		row.add(Integer.valueOf(p.getExchangeMethod()));
		row.add(Boolean.valueOf(p.isUniquePoolItem()));
		row.add(p.getFinishingCode() == null ? null : p.getFinishingCode().getCode());
		row.add(p.getTaxGroup() == null ? null : p.getTaxGroup().getCode());
		row.add(p.getTaxGroup() == null ? null : p.getTaxGroup().getDescription());
		row.add(null); // ranking: not readable from the product ranking
		row.add(null); // square meters: not held
		row.add(String.valueOf(p.getFulFillmentGroup()));
		row.add(p.getEANNumber() > 0 ? String.valueOf(p.getEANNumber()) : null);
		row.add(Boolean.valueOf(p.isStoreActiveStockLocation()));
		for (int column = 51; column <= 59; column++) {
			row.add(null); // MIS product, storage and clean lines, weights, dry program: not held
		}
		row.add(Integer.valueOf(p.getMaxCartQty()));
		row.add(Integer.valueOf(p.getOptimaFactor()));
		row.add(null); // default provision group: not held
		row.add(p.getDefaultStockroom() == null ? null : p.getDefaultStockroom().getCode());
		row.add(p.getDefaultStockroom() == null ? null : p.getDefaultStockroom().getName());
		row.add(Boolean.valueOf(p.isFixedStockRoom()));
		row.add(Integer.valueOf(p.getPackingGroup()));
		row.add(String.valueOf(p.getPackType()));
		row.add(Integer.valueOf(p.getMinApprovalQty()));
		row.add(null); // total pack weight: not held
		row.add(null); // pack volume units: not held
		row.add(Boolean.valueOf(p.getMaterialMaintenanceProtection() != 0));
		row.add(null); // custom garment charge: not held
		row.add(Boolean.valueOf(p.isCleanRoomBatchPairScan()));
		for (int column = 74; column <= 81; column++) {
			row.add(null); // attachments and UHF tagged: not held
		}
		return row;
	}

	private String description(PersistentObjectDesc object) {
		DescriptionObject description = object == null ? null : object.getDescription(language);
		return description == null ? null : description.getDescription();
	}
}
