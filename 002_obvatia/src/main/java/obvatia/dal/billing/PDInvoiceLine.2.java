package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineDetail;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDRegistrationUnit;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	private IPDWeighingCategory pdWeighingCategory;
	private IPDRegistrationUnit pdRegistrationUnit;
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments,
			boolean loadSpecialChargeInvLine, boolean loadFoapalCode,
			boolean loadInvoiceLineDetails, boolean loadInvoiceLineActivities,
			boolean loadPlpcMinInfo) throws ServerArchipelException {
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null, stmtAdjust = null;
		ResultSet rs = null, rsAdjust = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select A.INVOICELINE_ID, A.INVOICEHEADER_ID, A.LINENUMBER,  A.INVOICELINETYPE_ID, A.CODE, A.DESCRIPTION, A.ADJUSTEDAMOUNT, A.ADJUSTEDPRICE,  A.ADJUSTMENTBILLEDQTY, A.EXTEND, A.AMOUNT, A.DISCOUNTPERCENTAGE, A.PRICE, A.BILLEDQTY,  A.ADJUSTMENTREASON_ID, A.TAXGROUPCODE, A.TAXTYPE,  A.SUBJECTTOMINIMUM, A.TURNOVERGROUP_ID, A.SYSTEMUSER_ID, A.TIMESTAMP,  "
					+ getCFsDescriptionSubSelect("A.INVOICELINETYPE_ID", "INVOICELINETYPE", " ? ") + ", D.TYPE, B.INVOICELINE_ID, C.INVOICELINE_ID,  A.INVOICELINESUBTYPE, B.PRODUCT_LINK_ID, B.SIZEDEFINITION_LINK_ID,  B.FINISHINGMETHOD_ID, B.WEIGHINGCATEGORY_LINK_ID, B.PRODUCTSHORTDESCRIPTION,  B.WEAREREMPLOYMENT_LINK_ID, B.WEARERNAME, B.WEARERLOCKER, B.WEARERBANK,  B.WEARERADMINNR, B.WEARERNUMBER, B.SIZECODE, B.FINISHINGMETHODDESCRIPTION,  B.FINISHINGMETHODCODE, B.SIZEDESCRIPTION, B.INVOICEQTYCOLUMN, B.INVENTORYQTY,  B.DELIVEREDQTY, B.PRODUCTGROUPDESCRIPTION, B.PRODUCTGROUPCODE,  B.ABUSEDQUANTITY, B.SOILQUANTITY, B.SOILCOUNTMETHOD, B.BILLINGMETHOD,  C.TRANSACTIONTYPE, C.TRANSACTIONDATE, A.REMARK, C.PERCENTAGE,  (select e.typeofmerchandise from product e where b.product_link_id = e.product_id) as typeofmerchandise,  B.DELAYEDEVENEXCHANGE,  F.CODE, F.INVENTORYTRIGGER,  " + getCFsDescriptionSubSelect("A.ADJUSTMENTREASON_ID", "REASONCODE", " ? ") + ",  C.OVERAMOUNT, B.RELATEDPRODUCT, D.TAXTYPE, B.DELIVERYSCHEMECODE,  D.DEFINESPECIALCHARGE, D.INCLUDEINMINIMUMCALC ,B.ADJUSTMENTDELIVEREDQTY ,B.MINIMUMQUANTITY, B.MINIMUMPERCENTAGE, A.CREDIT, B.PRICEFACTOR "
					+ (loadFoapalCode ? " , (select fm.creditfoapalcode from finishingmethod fm " + "    where fm.finishingmethod_id = B.finishingmethod_id) " : ", ' ' ")
					+ ", (select ds.frequency from deliveryscheme ds where ds.code = b.deliveryschemecode) frequency " + ",  nvl((select ils_d.description\n" + "             from invoicelinesubtype_desc ils_d, invoicelinesubtype ils\n"
					+ "            where ils_d.invoicelinesubtype_id = ils.invoicelinesubtype_id\n" + "              and ils.invoicelinetype_id = A.invoicelinetype_id\n"
					+ "              and ils.subtype = A.invoicelinesubtype\n" + "              and ils_d.language_id = ?),\n" + "           (select ils.factorydescription\n"
					+ "              from invoicelinesubtype ils\n" + "             where ils.invoicelinetype_id = A.invoicelinetype_id\n"
					+ "               and ils.subtype = A.invoicelinesubtype)) InvoicelinesubtypeDescription " + "\n,B.STARTDATE, B.ENDDATE, B.BASEPRICE, B.CORRECTIONTYPE_ID, B.CORRECTED_INVOICEHEADER_ID "
					+ ",A.PROCESSINGBUSINESSUNIT_ID "
					+ ", A.creditinvoiceline_id, (select ihh.invoicenumber from invoiceheader ihh, invoiceline ill where ihh.invoiceheader_id = ill.invoiceheader_id\n"
					+ "          and ill.invoiceline_id = A.creditinvoiceline_id) " + ",BU.CODE " + ",IH.DELTOCUSTOMER_LINK_ID, ST.STATES_ID, ST.CODE"
					+ ",(select e.maxcartqty from product e where b.product_link_id = e.product_id) as maxcartqty " + ",(select e.packinggroup from product e where b.product_link_id = e.product_id) as packinggroup "
					+ ", ilea.invoiceline_id, ilea.invoiceto, ilea.invoicecustomer_link_id, ilea.insurancepolicynumber, ilea.cappedamount, A.budgetcode, A.originalamount,  BU.DESCRIPTION "
					+ (loadPlpcMinInfo ? " , plpc.productlistpercustomer_id       , plpc.minimumfrequency       , plpc.soilcountmethod       , plpc.straightevenexchange       , plpc.srcmethod       , case plpc.srcmethod\r\n         when 1 then\r\n          plpc.srcpercentagesoilcount\r\n         when 2 then\r\n          plpc.srcpercentageinventory\r\n         when 4 then\r\n          plpc.srcpercentagebilledqty\r\n        else\r\n          0\r\n       end "
							: " ")
					+ ", A.CONTRACTPURCHASEORDER_ID, D.INCLUDEPOCHECK, A.CONTRACTPURCHASEORDERLINE_ID " + ",(select e.code from product e where b.product_link_id = e.product_id) as productcode, "
					+ getCFsDescriptionSubSelect("b.product_link_id", "PRODUCT", " ? ") + ", B.NUMBEROFWEEKS, A.LOSSWEEKSTOGO, IH.ENDDATE " + " FROM INVOICELINE A "
					+ "      left outer join invoicelineproduct b on a.invoiceline_id = b.invoiceline_id " + (loadPlpcMinInfo ? " left outer join productlistpercustomer plpc\n" + "    on b.productlistpercustomer_id = plpc.productlistpercustomer_id "
							: " ")
					+ "      left outer join INVOICELINEVARIOUS C on A.INVOICELINE_ID = C.INVOICELINE_ID       left outer join invoicelineexcessamount ilea on a.invoiceline_id = ilea.invoiceline_id       left outer join REASONCODE F on F.REASONCODE_ID = A.ADJUSTMENTREASON_ID        left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = A.PROCESSINGBUSINESSUNIT_ID     , INVOICELINETYPE D      , INVOICEHEADER IH  left outer join CUSTOMER CU left outer join STATES ST on CU.STATES_ID = ST.STATES_ID                                           on IH.DELTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID  WHERE  A.INVOICELINETYPE_ID = D.INVOICELINETYPE_ID  AND A.INVOICEHEADER_ID = IH.INVOICEHEADER_ID";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			sqlStatement = sqlStatement.concat(" ORDER BY A.LINENUMBER ");
			stmt = con.prepareStatement(sqlStatement);
			String sqlStatementAdjust = "select reasoncode_id, quantity, startdate, enddate from invoicelineadjust where invoiceline_id = ?";

			stmtAdjust = con.prepareStatement(sqlStatementAdjust);
			// The four language parameters bind the placeholders inside the SELECT list in order:
			// invoice line type description, invoice line subtype description, reason code
			// description and product description; the criteria values therefore start at index 5.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, getSession().getCurrentLanguage().getID());
			// Criteria values are bound only when a WHERE fragment was appended, matching the
			// placeholders that fragment adds.
			if (sqlWhere != null) {
				doBindVariables(5, stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			int i = 1;
			InvoiceLine invoiceline = null;
			InvoiceLineProduct invoicelineP = null;
			InvoiceLineVarious invoicelineV = null;
			InvoiceLineExcessAmount invoicelineE = null;
			long id;
			// The subtype is chosen by which detail table joined: product (24), various (25) or
			// excess amount (88). Later matches overwrite earlier ones, so a line with an excess
			// amount row becomes an InvoiceLineExcessAmount even if it also has a product row.
			while (rs.next()) {
				// invoicelineP is reset on each row because later steps use it to tell product
				// lines apart, both for the credited line type and for the product list per
				// customer block.
				invoicelineP = null;
				id = rs.getLong(1);
				// This read replaces the invoice line id read just before it; the subtype
				// constructors take their id from the detail table join, which matches the line
				// id.
				id = rs.getLong(24);
				if (!rs.wasNull()) {
					invoicelineP = new InvoiceLineProduct(id);
					invoiceline = invoicelineP;
				}
				id = rs.getLong(25);
				if (!rs.wasNull()) {
					invoicelineV = new InvoiceLineVarious(id);
					invoiceline = invoicelineV;
				}

				id = rs.getLong(88);
				if (!rs.wasNull()) {
					invoicelineE = new InvoiceLineExcessAmount(id);
					invoiceline = invoicelineE;
				}

				invoiceline.setInvoiceHeader(new InvoiceHeader(rs.getLong(2)));
				invoiceline.setLineNumber(rs.getInt(3));

				InvoiceLineType invoiceLineType = new InvoiceLineType(rs.getLong(4));
				invoiceLineType.setType(rs.getInt(23));
				invoiceLineType.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceLineType.getID()));

				// Line type 11 gets a resource bundle label in place of its stored description
				// only when EasyCare is enabled, and only for the current language.
				if (invoiceLineType.getType() == 11 && hasEasyCare()) {
					DescriptionObject descObjectOverUse = invoiceLineType.getDescription(getSession().getCurrentLanguage());
					if (descObjectOverUse != null) {
						descObjectOverUse.setDescription(getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));
					}
				}

				invoiceLineType.setTaxType(rs.getInt(62));
				invoiceLineType.setDefineSpecialCharge("Y".equals(rs.getString(64)));
				invoiceLineType.setIncludeInMinimumCalc("Y".equals(rs.getString(65)));
				invoiceline.setInvoiceLineType(invoiceLineType);
				invoiceline.setCode(rs.getString(5));
				invoiceline.setDescription(rs.getString(6));

				invoiceline.setAdjustmentAmount(rs.getDouble(7));
				invoiceline.setAdjustmentPrice(rs.getDouble(8));
				invoiceline.setAdjustmentBilledQty(rs.getDouble(9));
				invoiceline.setExtend("Y".equals(rs.getString(10)));
				invoiceline.setAmount(rs.getDouble(11));
				invoiceline.setDiscountPercentage(rs.getDouble(12));
				invoiceline.setPrice(rs.getDouble(13));

				// -999 marks a missing price
				if (rs.wasNull()) {
					invoiceline.setPrice(-999);
				}

				invoiceline.setRemark(rs.getString(53));

				invoiceline.setBilledQty(rs.getDouble(14));
				long id15 = rs.getLong(15);
				if (rs.wasNull()) {
					invoiceline.setAdjustmentReason(null);
				} else {
					ReasonCode rc = new ReasonCode(id15);
					rc.setCode(rs.getString(57));
					rc.setInventoryTrigger(rs.getInt(58));
					rc.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(59)));
					invoiceline.setAdjustmentReason(rc);
				}
				invoiceline.setTaxType(rs.getInt(17));
				// Column 62 is the tax type of the line type, not of the line; under the US tax
				// definition a zero tax type means there is no tax group at all.
				int taxType = rs.getInt(62);
				String taxGroupCode = rs.getString(16);
				if (isTaxDefinitionUS && taxType == 0) {
					invoiceline.setTaxGroup(null);
				} else if (rs.wasNull()) {
					invoiceline.setTaxGroup(null);
				} else {
					invoiceline.setTaxGroup(new TaxGroup());
					invoiceline.getTaxGroup().setCode(taxGroupCode);
				}

				invoiceline.setSubjectToMinimum("Y".equals(rs.getString(18)));
				long id20 = rs.getLong(19);
				if (rs.wasNull()) {
					invoiceline.setTurnoverGroup(null);
				} else {
					invoiceline.setTurnoverGroup(new TurnoverGroup(id20));
				}
				// A turnover group is only referenced by id in the row, so its remaining fields
				// are loaded separately.
				if (invoiceline.getTurnoverGroup() != null)
					genericLoadInfo(invoiceline.getTurnoverGroup());
				invoiceline.setSystemUserID(rs.getLong(20));
				invoiceline.setTimestamp(rs.getTimestamp(21));

				invoiceline.setInvoiceLineSubType(rs.getLong(26));
				invoiceline.setInvoicelineSubTypeDescription(rs.getString(73));

				// Subtypes 0 and 19 to 25 of line type 11 have EasyCare labels; any other subtype
				// leaves descSubtype empty and the database description stays.
				if (hasEasyCare() && invoiceline.getInvoiceLineType().getType() == 11) {
					String descSubtype = "";
					switch ((int) invoiceline.getInvoiceLineSubType()) {
						case 0:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCarePricePerProduct");
							break;
						case 19:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRep");
							break;
						case 20:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareLoss");
							break;
						case 21:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRepLoss");
							break;
						case 22:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareResVal");
							break;
						case 23:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRelResVal");
							break;
						case 24:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareResValLoss");
							break;
						case 25:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRepLossResVal");
							break;
					}

					if (!descSubtype.equals("")) {
						invoiceline.setInvoicelineSubTypeDescription(descSubtype);
						if (invoiceLineType.getType() == 11) {
							invoiceline.setDescription(descSubtype);
						}
					}
				}

				long procBUID = rs.getLong(79);
				if (!rs.wasNull()) {
					invoiceline.setProcessingBusinessUnit(new BusinessUnit(procBUID));
					invoiceline.getProcessingBusinessUnit().setCode(rs.getString(82));
					invoiceline.getProcessingBusinessUnit().setDescription(rs.getString(95));
				} else {
					invoiceline.setProcessingBusinessUnit(null);
				}

				// The customer and state come from outer joins, so either can be null while the
				// line still loads.
				long custId = rs.getLong(83);
				if (!rs.wasNull()) {
					invoiceline.getInvoiceHeader().setCustomer(new Customer(custId));
					long statesId = rs.getLong(84);
					if (!rs.wasNull()) {
						invoiceline.getInvoiceHeader().getCustomer().setStates(new States(statesId));
						invoiceline.getInvoiceHeader().getCustomer().getStates().setCode(rs.getString(85));
					}
				}

				if (invoiceline instanceof InvoiceLineProduct) {
					long idProduct = rs.getLong(27);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setProduct(null);
					} else {
						((InvoiceLineProduct) invoiceline).setProduct(new Product(idProduct));
						((InvoiceLineProduct) invoiceline).getProduct().setShortDescription(rs.getString(31));
						((InvoiceLineProduct) invoiceline).getProduct().setCode(((InvoiceLineProduct) invoiceline).getCode());
						((InvoiceLineProduct) invoiceline).getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), ((InvoiceLineProduct) invoiceline).getDescription()));
						((InvoiceLineProduct) invoiceline).getProduct().setTypeOfMerchandise(rs.getInt(55));

					}

					long idSizeDefinition = rs.getLong(28);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setSizeDefinition(null);
					} else {
						((InvoiceLineProduct) invoiceline).setSizeDefinition(new SizeDefinition(idSizeDefinition));
						((InvoiceLineProduct) invoiceline).getSizeDefinition().setCode(rs.getString(38));
						((InvoiceLineProduct) invoiceline).getSizeDefinition().addDescription(new DescriptionObject('X', null, rs.getString(41)));
					}

					long idFinMeth = rs.getLong(29);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setFinishingMethod(null);
					} else {
						((InvoiceLineProduct) invoiceline).setFinishingMethod(new FinishingMethod(idFinMeth));
						((InvoiceLineProduct) invoiceline).getFinishingMethod().setCode(rs.getString(40));
						((InvoiceLineProduct) invoiceline).getFinishingMethod().addDescription(new DescriptionObject('X', null, rs.getString(39)));
					}

					long idWeighCateg = rs.getLong(30);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setWeighingCategory(null);
					} else {
						((InvoiceLineProduct) invoiceline).setWeighingCategory(new WeighingCategory(idWeighCateg));
						// Each weighing category and its registration unit are loaded by extra
						// calls for every such row.
						pdWeighingCategory.loadInfo(((InvoiceLineProduct) invoiceline).getWeighingCategory());
						if (((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit() != null) {
							pdRegistrationUnit.loadInfo(((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit());
						}
					}

					long idWearerEmp = rs.getLong(32);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setWearerEmployment(null);
					} else {
						((InvoiceLineProduct) invoiceline).setWearerEmployment(new WearerEmployment(idWearerEmp));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().setWearer(new Wearer());
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getWearer().setWearerNumber(rs.getLong(37));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getWearer().setFullName(rs.getString(33));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().setLocker(new Locker());
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getLocker().setLocker(rs.getString(34));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getLocker().setBank(rs.getString(35));

						// Wearer employee number...
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getWearer().setCustomerEmployeeNumber(rs.getString(36));

					}

					((InvoiceLineProduct) invoiceline).setInvoiceQtyColumn(rs.getLong(42));
					((InvoiceLineProduct) invoiceline).setInventoryQty(rs.getDouble(43));
					((InvoiceLineProduct) invoiceline).setDeliveredQty(rs.getDouble(44));

					((InvoiceLineProduct) invoiceline).setProductGroup(new ProductGroup());
					((InvoiceLineProduct) invoiceline).getProductGroup().setCode(rs.getString(46));
					((InvoiceLineProduct) invoiceline).getProductGroup().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(45)));

					((InvoiceLineProduct) invoiceline).setAbusedQuantity(rs.getLong(47));
					((InvoiceLineProduct) invoiceline).setSoilQuantity(rs.getLong(48));
					((InvoiceLineProduct) invoiceline).setSoilCountMethod(rs.getInt(49));
					((InvoiceLineProduct) invoiceline).setBillingMethod(rs.getInt(50));
					((InvoiceLineProduct) invoiceline).setDelayedEvenExchange(rs.getInt(56));
					((InvoiceLineProduct) invoiceline).setRelatedProduct(rs.getInt(61));
					((InvoiceLineProduct) invoiceline).setService(invoiceline.getServiceFromInvoiceLineType());
					((InvoiceLineProduct) invoiceline).setDeliverySchemeCode(rs.getString(63));
					((InvoiceLineProduct) invoiceline).setAdjustmentDeliveredQty(rs.getDouble(66));
					((InvoiceLineProduct) invoiceline).setMinQuantity(rs.getLong(67));
					((InvoiceLineProduct) invoiceline).setMinPercentage(rs.getDouble(68));
					((InvoiceLineProduct) invoiceline).setPriceFactor(rs.getInt(70));

					// Column 71 is a real credit code only when loadFoapalCode is set; otherwise
					// the SELECT puts a blank placeholder there to keep the later positions the
					// same.
					if (loadFoapalCode) {
						if (((InvoiceLineProduct) invoiceline).getFinishingMethod() != null)
							((InvoiceLineProduct) invoiceline).getFinishingMethod().setCreditFoapalCode(rs.getString(71));
					}

					// A delivery scheme frequency is set only when the scheme code matched a
					// scheme, so the setter's default is kept for NULL.
					int dsFrequency = rs.getInt(72);
					if (!rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setDeliverySchemeFrequency(dsFrequency);
					}

					((InvoiceLineProduct) invoiceline).setStartdate(rs.getDate(74));
					((InvoiceLineProduct) invoiceline).setEnddate(rs.getDate(75));
					((InvoiceLineProduct) invoiceline).setBasePrice(rs.getDouble(76));

					long invoiceCorrectionType = rs.getLong(77);
					if (!rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setInvoiceCorrectionType(new InvoiceCorrectionType(invoiceCorrectionType));
					}

					long correctedInvoiceHeader = rs.getLong(78);
					if (!rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setCorrectedInvoiceHeader(new InvoiceHeader(correctedInvoiceHeader));

					}

					// Detail lines are loaded only for product lines, with one extra query per
					// line.
					if (loadInvoiceLineDetails) {
						SelectionCriteria sc1 = new SelectionCriteria();
						sc1.addCondition("invoiceLine_id", 1, invoiceline.getID(), 9);
						invoiceline.setAllInvoiceLineDetails(genericGetAll(sc1, InvoiceLineDetail.class));
					}

					if (((InvoiceLineProduct) invoiceline).getProduct() != null) {
						((InvoiceLineProduct) invoiceline).getProduct().setMaxCartQty(rs.getInt(86));
						((InvoiceLineProduct) invoiceline).getProduct().setPackingGroup(rs.getInt(87));
					}
				}

				// Activities are loaded for every line type; their processing business units are
				// gathered without duplicates, using the units' equals.
				if (loadInvoiceLineActivities) {
					SelectionCriteria sc1 = new SelectionCriteria();
					sc1.addCondition("invoiceLine_id", 1, invoiceline.getID(), 9);
					ArrayList allInvoiceLineActivities = genericGetAll(sc1, InvoiceLineActivity.class);
					invoiceline.setAllInvoiceLineActivities(allInvoiceLineActivities);

					ArrayList allBusinessUnitsForInvoiceLineActivities = new ArrayList();
					for (Iterator it = allInvoiceLineActivities.iterator(); it.hasNext();) {
						InvoiceLineActivity ila = (InvoiceLineActivity) it.next();
						BusinessUnit bu = ila.getProcessingBusinessUnit();
						if (bu != null && !allBusinessUnitsForInvoiceLineActivities.contains(bu)) {
							allBusinessUnitsForInvoiceLineActivities.add(bu);
						}
					}

					invoiceline.setAllBusinessUnitsForInvoiceLineActivities(allBusinessUnitsForInvoiceLineActivities);
				}

				if (invoiceline instanceof InvoiceLineExcessAmount) {
					// Excess amount fields occupy columns 89 to 92, right after the excess amount
					// id in column 88.
					int index = 89;
					((InvoiceLineExcessAmount) invoiceline).setInvoiceTo(rs.getByte(index++));
					((InvoiceLineExcessAmount) invoiceline).setInvoiceCustomer(new Customer(rs.getLong(index++)));
					((InvoiceLineExcessAmount) invoiceline).setInsurancePolicyNumber(rs.getString(index++));
					((InvoiceLineExcessAmount) invoiceline).setCustomerInvoiceLineID(-999);
					((InvoiceLineExcessAmount) invoiceline).setInvoicedToCustomer(false);
					((InvoiceLineExcessAmount) invoiceline).setCappedAmount(rs.getDouble(index++));

				}

				long creditInvLineID = rs.getLong(80);
				if (!rs.wasNull()) {
					// The credited line is given the same subtype as this line only to the extent
					// of product or not; excess amount lines get an InvoiceLineVarious.
					invoiceline.setCreditedInvoiceLine(invoicelineP != null ? (new InvoiceLineProduct(creditInvLineID)) : (new InvoiceLineVarious(creditInvLineID)));
					invoiceline.getCreditedInvoiceLine().setInvoiceHeader(new InvoiceHeader());
					invoiceline.getCreditedInvoiceLine().getInvoiceHeader().setInvoiceNumber(rs.getLong(81));
				} else {
					invoiceline.setCreditedInvoiceLine(null);
				}

				String bugetCode = rs.getString(93);
				if (rs.wasNull()) {
					invoiceline.setBudgetCode(null);
				} else {
					invoiceline.setBudgetCode(bugetCode);
				}
				invoiceline.setOriginalAmount(rs.getDouble(94));

				if (invoiceline instanceof InvoiceLineVarious) {
					int transType = rs.getInt(51);
					// -999 marks a missing transaction type, since rs.getInt returns 0 for NULL.
					if (rs.wasNull()) {
						((InvoiceLineVarious) invoiceline).setTransactionType(-999);
					} else {
						((InvoiceLineVarious) invoiceline).setTransactionType(transType);
					}
					((InvoiceLineVarious) invoiceline).setTransactionDate(rs.getDate(52));
					((InvoiceLineVarious) invoiceline).setRemark(rs.getString(53));
					((InvoiceLineVarious) invoiceline).setPercentage(rs.getDouble(54));
					((InvoiceLineVarious) invoiceline).setOverAmount(rs.getDouble(60));
					((InvoiceLineVarious) invoiceline).setService(invoiceline.getServiceFromInvoiceLineType());
				}

				invoiceline.setCredit("Y".equals(rs.getString(69)));

				// One adjustments query runs per invoice line on the same prepared statement; each
				// execute replaces the previous result set, so only the last one is closed in the
				// finally block.
				stmtAdjust.setLong(1, invoiceline.getID());
				rsAdjust = stmtAdjust.executeQuery();

				ArrayList alAdjustments = new ArrayList(rsAdjust.getFetchSize());
				InvoiceLineAdjust invoicelineA;
				while (rsAdjust.next()) {
					invoicelineA = new InvoiceLineAdjust(rsAdjust.getLong(1));
					invoicelineA.setDbFlag('X');
					// The reason code is built from the adjustment id, which column 1 of the
					// adjustments query fills from reasoncode_id; its details are loaded only when
					// loadAdjustments is set.
					invoicelineA.setReasonCode(new ReasonCode(invoicelineA.getID()));
					invoicelineA.setQuantity(rsAdjust.getLong(2));
					invoicelineA.setStartDate(rsAdjust.getDate(3));
					invoicelineA.setEndDate(rsAdjust.getDate(4));
					if (loadAdjustments) {
						genericLoadInfo(invoicelineA.getReasonCode());
					}
					alAdjustments.add(invoicelineA);
				}

				invoiceline.setAllAdjustments(alAdjustments);

				// columns after the fixed ones depend on the optional product-list-per-customer block
				int index = 96;
				// With loadPlpcMinInfo the SELECT adds six columns: the list id, minimum
				// frequency, soil count method, straight even exchange, source method and a single
				// CASE value holding the matching source percentage.
				if (loadPlpcMinInfo) {
					id = rs.getLong(index++);
					// The id read above has already taken one of the six columns, so when the list
					// is absent or the line is not a product line the remaining five are skipped
					// to stay aligned.
					if (!rs.wasNull() && invoicelineP != null) {
						invoicelineP.setProductListPerCustomer(new ProductListPerCustomer(id));
						invoicelineP.getProductListPerCustomer().setMinFrequency(rs.getInt(index++));
						invoicelineP.getProductListPerCustomer().setSoilCountMethod(rs.getInt(index++));
						invoicelineP.getProductListPerCustomer().setStraightEvenExchange("Y".equals(rs.getString(index++)));
						invoicelineP.getProductListPerCustomer().setSrcMethod(rs.getInt(index++));
						// The CASE column holds a value for source methods 1, 2 and 4 only and
						// zero otherwise; the default branch still advances past it so the count
						// of six is kept.
						switch (invoicelineP.getProductListPerCustomer().getSrcMethod()) {
							case 1:
								invoicelineP.getProductListPerCustomer().setSrcPercentageSoilCount(rs.getFloat(index++));
								break;
							case 2:
								invoicelineP.getProductListPerCustomer().setSrcPercentageInventory(rs.getFloat(index++));
								break;
							case 4:
								invoicelineP.getProductListPerCustomer().setSrcPercentageBilledQty(rs.getFloat(index++));
								break;
							default:
								index++;
								break;
						}
					} else {
						index = index + 5;
					}
				}

				// When loadPlpcMinInfo is false these reads start at 96, which is where the
				// contract purchase order column sits without the optional block; with it they
				// start at 102.
				long contractPOID = rs.getLong(index++);
				if (rs.wasNull()) {
					invoiceline.setContractPO(null);
				} else {
					invoiceline.setContractPO(new ContractPurchaseOrder(contractPOID));
					genericLoad(invoiceline.getContractPO());
				}

				invoiceline.getInvoiceLineType().setIncludePOCheck("Y".equals(rs.getString(index++)));

				contractPOID = rs.getLong(index++);
				if (rs.wasNull()) {
					invoiceline.setContractPOLine(null);
				} else {
					invoiceline.setContractPOLine(new ContractPurchaseOrderLine(contractPOID));
					genericLoad(invoiceline.getContractPOLine());
				}

				// Product code and product description are always selected and number of weeks
				// follows them, so three columns are consumed here on every row whatever the line
				// type.
				if (invoiceline instanceof InvoiceLineProduct) {
					if (((InvoiceLineProduct) invoiceline).getProduct() != null) {
						((InvoiceLineProduct) invoiceline).setLaundryProductCode(rs.getString(index++));
						((InvoiceLineProduct) invoiceline).setLaundryProductDescription(rs.getString(index++));
					} else {
						// Product code and description are skipped when there is no product, so
						// that number of weeks is still read from its own column.
						index = index + 2;
					}

					((InvoiceLineProduct) invoiceline).setNumberOfWeeks(rs.getInt(index++));

				} else {
					// Non-product lines skip the three product-only columns so that loss weeks to
					// go and the header end date line up.
					index = index + 3;
				}

				invoiceline.setLossWeeksToGo(rs.getInt(index++));

				invoiceline.getInvoiceHeader().setEndDate(rs.getDate(index++));

				if (loadSpecialChargeInvLine) {
					loadAllSpecialCharge(invoiceline);
				}

				al.add(invoiceline);
			}
		} catch (SQLException e) {
			// SQL errors are passed to the handler; if it returns instead of throwing, the method
			// returns the lines collected so far, or null when the failure came before the list
			// was made.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				DbUtils.close(rsAdjust);
				DbUtils.close(stmt);
				DbUtils.close(stmtAdjust);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}
}
