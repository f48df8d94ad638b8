package obvatia.dal.billing;
import obvatia.bl.Main;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for invoice lines. It decides which turnover group each line gets, based on
 * the line type, its subtype and the installed modules, and can store that choice on the
 * invoiceline row.
 */
@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	private IPDTaxGroup pdTaxGroup;
	private IPDTurnoverGroup pdTurnoverGroup;

	/**
	 * Recompute the turnovergroup for the invoiceline.
	 * 
	 * @param customer
	 *            The customer on whom the turnovergroup should be searched for.
	 * @param currency
	 *            The currency in which the turnovergroup should be searched
	 *            for.
	 * @param turnoverGroupObligated
	 *            Whether the existence of a turnover group is obligated.
	 * @throws ServerArchipelException
	 *             On a technical error
	 */
	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups,
			Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine,
			ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair, TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts,
			HashMap turnoverGroupsPerSubtypesLoss, TurnoverGroup[] turnoverGroupsPerSubtypesBudget, HashMap turnoverGroupsPerSubtypesEmblem) throws ServerArchipelException {
		InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);

		// The default turnover group for each invoice line type is keyed by the type number. Calls
		// such as get(16) box the int to an Integer key.
		Map<Integer, TurnoverGroup> mapTurnoverGroup = utilityBean.retrievTurnoverGroupPerInvoiceLineType();

		// Set only for type 14 and for zero-amount miscellaneous lines. A skipped line keeps
		// whatever turnover group it had, and nothing is validated or stored.
		boolean skip = false;

		Product product = null;
		WeighingCategory weighingCategory = null;
		TurnoverGroup tgSC = null;
		boolean hasEasyCare = false;
		// If the module check throws, the module is treated as not installed.
		try {
			hasEasyCare = AppServer.getInstance().hasModule("EASYCARE");
		} catch (Exception e) {

		}
		boolean hasAUSCUSTOM = false;
		try {
			hasAUSCUSTOM = AppServer.getInstance().hasModule("AUSCUSTOM");
		} catch (Exception e) {
			hasAUSCUSTOM = false;
		}

		boolean hasBudgetProtection = false;
		try {
			hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");
		} catch (Exception e) {

		}
		// load all relevant data. Note difference between product and
		// weightingcategory
		try {
			// The first switch only loads what the second switch needs: the product for
			// product-based line types and the weighing category for types 3 and 4. Type 16
			// already picks its special-charge turnover group here. No turnover group is decided
			// for the other types at this point.
			switch ((int) invoiceline.getInvoiceLineType().getID()) {
			case 1:
			case 2:
			case 5:
			case 7:
			case 8:
			case 9:
			case 26:
			case 30:
				// a Trade product sale of subtype 5 does not look up the product
				if (hasTrade() && invoiceline.getInvoiceLineType().getID() == 5L
						&& invoiceline.getInvoiceLineSubType() == 5L) {
					// This leaves product null on purpose. Case 5 in the second switch handles a
					// null product for this Trade subtype.
					break;
				} else {
					product = ((InvoiceLineProduct) invoiceline).getProduct();
					if (product != null) {
						this.genericLoadInfo(product);
						// For a model product, the turnover groups are read from its parent
						// product. The parent then replaces the model for the rest of the method.
						if (product.isModel()) {
							product = product.getParentProduct();
							this.genericLoadInfo(product);
						}
					}
					break;
				}
			case 3:
			case 4:
				weighingCategory = ((InvoiceLineProduct) invoiceline).getWeighingCategory();
				this.genericLoadInfo(weighingCategory);
				break;
			case 16:
				// Trade special charges of subtype 2 use the turnovergroup of the subtype
				if (hasTrade() && invoiceline.getInvoiceLineSubType() == 2L) {
					// For Trade subtype 2, the subtype-specific group is preferred and the type 16
					// default is used when none is defined.
					tgSC = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(16L, 2);
					if (tgSC != null) {
						invoiceline.setTurnoverGroup(tgSC);
					} else {
						invoiceline.setTurnoverGroup(mapTurnoverGroup.get(16));
					}
				} else {
					// For other special charges the group is looked up by the charge code. It is
					// assigned to the line in the second switch.
					tgSC = this.getTGOfSpecialCharge(invoiceline.getCode());
				}
				break;
			default:
				break;
			}
		} catch (ClassCastException cce) {
			// A line whose type says it carries a product must be an InvoiceLineProduct. If the
			// cast fails, the error is reported as a settlement message instead of a raw
			// ClassCastException.
			throw new ServerArchipelException(this.getSettlementResourceBundle().getString("msgCompleteSettlement_20"), "");
		}

		String lineType = "";
		String message = "";
		switch ((int) invoiceline.getInvoiceLineType().getID()) {
		case 1:
			if (product != null) {
				lineType = product.getCode();
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			} else {
				lineType = this.getServerResourceBundle().getString("msgRENT");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(1));
				break;
			}
			// In this condition && binds tighter than ||. Subtype 8 always takes the corrections
			// group. Subtypes 4 and 0 take it only when the invoice header exists and has a next
			// period start date.
			if (invoiceline.getInvoiceLineSubType() == 7L) {
				invoiceline.setTurnoverGroup(product.getAdvanceTurnoverGroup());
			} else if (invoiceline.getInvoiceLineSubType() == 8L
					|| (invoiceline.getInvoiceLineSubType() == 4L
							|| invoiceline.getInvoiceLineSubType() == 0L)
							&& invoiceline.getInvoiceHeader() != null && invoiceline.getInvoiceHeader().getNextPeriodStartDate() != null) {
				invoiceline.setTurnoverGroup(product.getCorrectionsTurnoverGroup());
			} else if (invoiceline.getInvoiceLineSubType() == 41L
					|| invoiceline.getInvoiceLineSubType() == 42L) {
				invoiceline.setTurnoverGroup(product.getLoanTurnoverGroup());
			} else if (invoiceline.getInvoiceLineSubType() == 44L) {
				invoiceline.setTurnoverGroup(product.getRentNotRetTurnoverGroup());
			} else {
				invoiceline.setTurnoverGroup(product.getRentTurnoverGroup());
			}
			break;
		case 2:
			if (invoiceline.getInvoiceLineSubType() == 15L) {
				lineType = product.getCode();
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
				invoiceline.setTurnoverGroup(product.getWashCOGTurnoverGroup());
				break;
			}
		// Case 2 with any subtype other than 15 falls through to here and gets the wash turnover
		// group.
		case 26:
			lineType = product.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			invoiceline.setTurnoverGroup(product.getWashTurnoverGroup());
			break;
		case 3:
			lineType = weighingCategory.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_weighing_category");
			invoiceline.setTurnoverGroup(weighingCategory.getTurnoverGroup());
			break;
		case 4:
			lineType = weighingCategory.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_weighing_category");
			invoiceline.setTurnoverGroup(weighingCategory.getTurnoverGroup());
			break;
		case 5:
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			// Package Trade
			if (hasTrade() && invoiceline.getInvoiceLineSubType() == 5L) {
				// Trade package sales take the group defined for type 5 subtype 5, falling back to
				// the type 5 default. The product code is only used in the message when a product
				// is present.
				TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(5L, 5);
				if (tg != null) {
					invoiceline.setTurnoverGroup(tg);
				} else {
					if (product != null) {
						lineType = product.getCode();
					}
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(5));
				}
			} else {
				lineType = product.getCode();
				invoiceline.setTurnoverGroup(product.getSalesTurnoverGroup());
			}
			break;
		case 6:
			if (!hasAUSCUSTOM) {

				lineType = this.getServerResourceBundle().getString("msgREPAIR");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				// test if repair turnovergroup per subtype specified
				if (turnoverGroupsPerSubtypesRepair != null && turnoverGroupsPerSubtypesRepair[(int) invoiceline.getInvoiceLineSubType()] != null) {
					invoiceline.setTurnoverGroup(turnoverGroupsPerSubtypesRepair[(int) invoiceline.getInvoiceLineSubType()]);
				} else {
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(6));
				}
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 6, turnoverGroups);
			}
			break;
		case 7:
			lineType = product.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			invoiceline.setTurnoverGroup(product.getReplacementTurnoverGroup());
			// subtype 1 continues with the loss turnovergroup
			if (invoiceline.getInvoiceLineSubType() != 1L) {
				break;
			}
		// Case 7 with subtype 1 falls through to here. The loss group then replaces the
		// replacement group that was just set.
		case 9:
			if (product != null) {
				lineType = product.getCode();
				invoiceline.setTurnoverGroup(product.getLossTurnoverGroup());
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			} else {
				lineType = this.getServerResourceBundle().getString("msgLOSS");
				// test if turnovergroup per invoicelinesubtype is specified
				if (turnoverGroupsPerSubtypesLoss != null && turnoverGroupsPerSubtypesLoss.get(invoiceline.getInvoiceLineSubType()) != null) {
					invoiceline.setTurnoverGroup((TurnoverGroup) turnoverGroupsPerSubtypesLoss.get(invoiceline.getInvoiceLineSubType()));
				} else {
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(9));
				}
			}
			break;
		case 8:
			if (!hasAUSCUSTOM) {
				if (product != null) {
					lineType = product.getCode();
					message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
					invoiceline.setTurnoverGroup(product.getReplacementTurnoverGroup());
				} else {
					lineType = this.getServerResourceBundle().getString("msgAUTOREPLACEMENT");
					message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(8));
				}
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 8, turnoverGroups);
			}
			break;
		case 10:
			lineType = this.getServerResourceBundle().getString("msgRESIDUALVALUE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(10));
			break;
		case 11:
			if (!hasAUSCUSTOM) {
				// With the EASYCARE module installed, the overuse line is named with its EasyCare
				// label in the error message.
				lineType = hasEasyCare ? this.getServerResourceBundle().getString("msgOVERUSEEasyCare") : this.getServerResourceBundle().getString("msgOVERUSE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				// Package budgetprotection
				if (hasBudgetProtection) {
					// With budget protection, an overuse line first looks for a group defined for
					// its subtype under type 11.
					TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(11L, (int) invoiceline.getInvoiceLineSubType());
					if (tg != null) {
						invoiceline.setTurnoverGroup(tg);
					} else {
						invoiceline.setTurnoverGroup(mapTurnoverGroup.get(11));
					}
				} else {
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(11));
				}
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 11, turnoverGroups);
			}
			break;
		case 12:
			lineType = this.getServerResourceBundle().getString("msgPREPEMBLEM");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			if (turnoverGroupsPerSubtypesEmblem != null && turnoverGroupsPerSubtypesEmblem.get(invoiceline.getInvoiceLineSubType()) != null) {
				invoiceline.setTurnoverGroup((TurnoverGroup) turnoverGroupsPerSubtypesEmblem.get(invoiceline.getInvoiceLineSubType()));
			} else {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(12));
			}
			break;
		case 13:
			lineType = this.getServerResourceBundle().getString("msgFINANCE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(13));
			break;
		case 14:
			// skip this line
			skip = true;
			break;
		case 15:
			lineType = this.getServerResourceBundle().getString("msgMISCELLANEOUS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");

			// set turnovergroup if amount != 0
			if (invoiceline.getTurnoverGroup() == null && invoiceline.getAmount() != 0.0) {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(15));
			}

			// skip this line if tg is null and amount is 0
			if (invoiceline.getTurnoverGroup() == null && invoiceline.getAmount() == 0.0d) {
				skip = true;
			}
			break;
		case 16:
			lineType = this.getServerResourceBundle().getString("msgSPECIALCHARGE") + " " + invoiceline.getCode();
			if (invoiceline.getInvoiceLineSubType() == 2L) {
				// Subtype 2 special charges are named by this fixed label instead of the line
				// code.
				lineType = this.getServerResourceBundle().getString("msgSPECIALCHARGE") + " " + "SUBTYPE POSTAGE TRANSPORT COSTS";
			}
			message = this.getServerResourceBundle().getString("msqTg_notdef_for");

			invoiceline.setTurnoverGroup(tgSC);
			break;
		case 17:
			lineType = this.getServerResourceBundle().getString("msgMINIMUMINVOICEAMOUNT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(17));
			break;
		case 18:
			message = this.getServerResourceBundle().getString("msqTg_notdef_for");
			if (!isTaxDefinitionUS) {
				lineType = this.getServerResourceBundle().getString("msgTAX") + " " + invoiceline.getCode();
				// The tax lookup is tried first with the flag false and, only if that gives null,
				// again with true.
				invoiceline.setTurnoverGroup(pdTaxGroup.getTurnoverForTax(taxes, invoiceline.getCode(), false));
				if (invoiceline.getTurnoverGroup() == null) {
					// retry with the other lookup mode
					invoiceline.setTurnoverGroup(pdTaxGroup.getTurnoverForTax(taxes, invoiceline.getCode(), true));
				}
			} else {
				// USA tax definition, find correct tg via authority
				lineType = this.getServerResourceBundle().getString("msgSTATE") + "/" + this.getServerResourceBundle().getString("msgCITY") + "/"
						+ this.getServerResourceBundle().getString("msgCOUNTY");
				// Clearing first means that if no authority code matches, the line ends with no
				// turnover group instead of a stale one. The fallback below does not apply to type
				// 18.
				invoiceline.setTurnoverGroup(null);
				if (taxAuthoritiesUS != null) {
					// The list is read by position: index 0 is the state, 1 the city and 2 the
					// county. Any entry may be null. The first authority whose code equals the
					// line code wins.
					States state = (States) taxAuthoritiesUS.get(0);
					CityCounty city = (CityCounty) taxAuthoritiesUS.get(1);
					CityCounty county = (CityCounty) taxAuthoritiesUS.get(2);
					if (state != null && state.getCode().equals(invoiceline.getCode())) {
						lineType = this.getServerResourceBundle().getString("msgSTATE") + " " + state.getCode();
						invoiceline.setTurnoverGroup(state.getTurnoverGroup());
					} else if (city != null && city.getTaxAuthorityCode().equals(invoiceline.getCode())) {
						lineType = this.getServerResourceBundle().getString("msgCITY") + " " + city.getName();
						invoiceline.setTurnoverGroup(city.getTurnoverGroup());
					} else if (county != null && county.getTaxAuthorityCode().equals(invoiceline.getCode())) {
						lineType = this.getServerResourceBundle().getString("msgCOUNTY") + " " + county.getName();
						invoiceline.setTurnoverGroup(county.getTurnoverGroup());
					}
				}
			}
			break;
		case 19:
			lineType = this.getServerResourceBundle().getString("msgEMBLEMRENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(19));
			break;
		case 20:
			lineType = this.getServerResourceBundle().getString("msgLOCKERRENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(20));
			break;
		case 21:
			lineType = this.getServerResourceBundle().getString("msgLOCKERSERVICE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(21));
			break;
		case 22:
			if (!hasAUSCUSTOM) {
				lineType = this.getServerResourceBundle().getString("msgLEASE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(22));
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 22, turnoverGroups);
			}
			break;
		case 23:
			lineType = this.getServerResourceBundle().getString("msgSTOCKCHARGE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(23));
			break;
		case 24:
			if (!hasAUSCUSTOM) {
				lineType = this.getServerResourceBundle().getString("msgLOST_CUST_RESVAL_CHARGE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(24));
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 25, turnoverGroups);
			}
			break;
		case 25:
			if (!hasAUSCUSTOM) {
				lineType = this.getServerResourceBundle().getString("msgLOST_REVENUE_CHARGE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(25));
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 24, turnoverGroups);
			}
			break;
		case 27:
			lineType = this.getServerResourceBundle().getString("msgRESIDENTIAL_LABELS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(27));
			break;
		case 28:
			lineType = this.getServerResourceBundle().getString("msgSERVICECOSTS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");

			// test if service costs turnovergroup per subtype specified

			if (turnoverGroupsPerSubtypesServiceCosts != null && turnoverGroupsPerSubtypesServiceCosts[(int) invoiceline.getInvoiceLineSubType()] != null) {
				invoiceline.setTurnoverGroup(turnoverGroupsPerSubtypesServiceCosts[(int) invoiceline.getInvoiceLineSubType()]);
			} else {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(28));
			}
			break;
		case 29:
			lineType = this.getServerResourceBundle().getString("msgCAPPED_EXCESS_AMOUNTS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(29));
			break;
		case 30:
			lineType = this.getServerResourceBundle().getString("msgCLIENT_RENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(product.getRentTurnoverGroup());
			break;
		case 31:
			lineType = this.getServerResourceBundle().getString("msgBUDGET");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");

			// test if budget turnovergroup per subtype specified

			if (turnoverGroupsPerSubtypesBudget != null && turnoverGroupsPerSubtypesBudget[(int) invoiceline.getInvoiceLineSubType()] != null) {
				invoiceline.setTurnoverGroup(turnoverGroupsPerSubtypesBudget[(int) invoiceline.getInvoiceLineSubType()]);
			} else {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(31));
			}
			break;
		case 32:
			lineType = this.getServerResourceBundle().getString("msgDOWN_PAYMENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(32));
			break;
		case 33:
			lineType = this.getServerResourceBundle().getString("msgSTATEMENT_FEE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(33));
			break;
		case 34:
			lineType = this.getServerResourceBundle().getString("msgCUSTOM_GARMENT_CHARGE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(34));
			break;
		default:
			// Unknown line types get no turnover group here. They can still receive one from the
			// tax group fallback below.
			message = this.getServerResourceBundle().getString("msgInvoice_not_finalized_not_implemented");
			invoiceline.setTurnoverGroup(null);
			break;
		}
		// fall back to the turnovergroup of the tax group, except for special
		// charge and tax lines
		if (invoiceline.getInvoiceLineType().getID() != 16L && invoiceline.getInvoiceLineType().getID() != 18L && !skip
				&& invoiceline.getTurnoverGroup() == null) {
			if (invoiceline.getTaxGroup() != null) {
				invoiceline.setTurnoverGroup(pdTaxGroup.getTurnoverForTax(taxes, invoiceline.getTaxGroup().getCode(), true));
			}
		}

		if (!skip) {
			if (turnoverGroupObligated && invoiceline.getTurnoverGroup() == null) {
				// The text is the resource message followed by lineType. For a product line that
				// is the message and the product code, ending with a full stop. When
				// turnoverGroupObligated is false, a null group is allowed through.
				throw new ServerArchipelException(message + " " + lineType + ".", message + " " + lineType + ".");
			}

			// the customer turnovergroup is filled except for Trade product
			// sales of subtype 5
			if (!hasTrade() || invoiceline.getInvoiceLineType().getID() != 5L
					|| invoiceline.getInvoiceLineSubType() != 5L) {
				this.fillCustomerTurnoverGroupForInvoiceLine(invoiceline, customer, currency, isTaxDefinitionUS, getTurnoverGroupOnCustomerLevel);
			}

			// update invoice line
			if (updateInvoiceLine) {
				Connection conn = Transaction.getConnection();
				PreparedStatement stmt = null;

				try {
					// The update runs on the current transaction's connection, so it commits or
					// rolls back with that transaction. Errors go to the server exception handler
					// and are not rethrown here.
					stmt = conn.prepareStatement("update invoiceline  set turnovergroup_id = ?, systemuser_id = ?, timestamp = ?  where invoiceline_id = ?");

					stmt.setLong(1, invoiceline.getTurnoverGroup().getID());
					stmt.setLong(2, this.getSysUserID());
					// The row timestamp comes from the application server clock, not the database.
					stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmt.setLong(4, invoiceline.getID());

					stmt.executeUpdate();
				} catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
				} finally {
					DbUtils.close(stmt);
				}
			}
		}
	}

}
