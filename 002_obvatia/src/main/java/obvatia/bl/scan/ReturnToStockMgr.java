package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the values that the return to stock and rag screens show for a unique item: its age,
 * the customer product (PLPC) and residual value scheme that apply, the residual value and the
 * replacement value, and the default reason code of its flags.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ReturnToStockMgr extends GenericManager implements IReturnToStockMgr {

	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;
	private IPDResidualValueScheme pdResidualValueScheme;
	private ContractService contractService;
	private ScanMgr scanMgr;

	/**
	 * @return the weeks the item has been in circulation: the days of the earlier issues plus the
	 *         days since the last issue, rounded up to whole weeks
	 */
	@Override
	public int determineAgeInWeeks(UniqueItem uniqueitem) throws ServerArchipelException {
		UniqueItemFixedInfo info = uniqueitem.getUniqueItemFixedInfo();
		if (info == null)
			return 0;
		int days = info.getDaysInCircPrevIssue();
		if (info.getLastIssueDate() != null)
			days += ABSUtil.getDaysBetween(info.getLastIssueDate(), new Date(System.currentTimeMillis()));
		return (int) Math.ceil(days / 7.0);
	}

	/** @return the customer of the item, else its last customer, else its related customer; -1 for none */
	@Override
	public long determineCustomerID(UniqueItem ui) throws ServerArchipelException {
		Customer[] customers = { ui.getCustomer(), ui.getLastCustomer(), ui.getRelatedCustomer() };
		for (Customer customer : customers) {
			if (customer != null && customer.getID() > 0)
				return customer.getID();
		}
		return -1;
	}

	/** @return the customer product of the customer that gives the item's residual value today, or null */
	@Override
	public ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerId) throws ServerArchipelException {
		if (customerId <= 0 || ui.getProduct() == null || ui.getSizeDefinition() == null)
			return null;
		return pdProductListPerCustomer.getProductListPerCustomerForResValue(new Date(System.currentTimeMillis()),
				customerId, ui.getProduct().getID(), ui.getSizeDefinition().getID(),
				ui.getFinishingMethod() == null ? -1 : ui.getFinishingMethod().getID());
	}

	/**
	 * @return the replacement value of the item: the residual value percentage of the actual
	 *         replacement price of the customer product
	 */
	@Override
	public double determineReplacementValue(UniqueItem uniqueitem, ProductListPerCustomer plpc, ReasonCode reasonCode,
			double value) throws ServerArchipelException {
		if (plpc == null)
			return 0;
		double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueitem.getUniqueItemFixedInfo());
		double amount = replacementPrice * value / 100;
		UniqueItemFixedInfo info = uniqueitem.getUniqueItemFixedInfo();
		if (info != null && info.getCurrency() != null)
			amount = ABSUtil.round(amount, info.getCurrency().getDecimals());
		return amount;
	}

	/**
	 * @return the residual value percentage of a scheme based on the actual weeks in use, worked
	 *         out from the actual replacement price of the customer product (0 when there is none)
	 */
	@Override
	public double determineResidualValueForReplPrice(UniqueItem ui, ProductListPerCustomer plpc, ResidualValueScheme rvs)
			throws ServerArchipelException {
		double replacementPrice = contractService.calculateActualReplacementPrice(plpc, ui.getUniqueItemFixedInfo());
		ArrayList amountAndPercentage = scanMgr.calculateResidualValueActualWeeksInUse(rvs, ui, replacementPrice, null, true);
		if (amountAndPercentage == null || amountAndPercentage.size() < 2)
			return 0;
		return ((Number) amountAndPercentage.get(1)).doubleValue();
	}

	/**
	 * @return the residual value scheme of the customer product, loaded with its definitions; for
	 *         BNL the scheme defined for the customer product and reason code comes first
	 */
	@Override
	public ResidualValueScheme determineResidualValueScheme(ReasonCode reasonCode, ProductListPerCustomer plpc)
			throws ServerArchipelException {
		if (plpc == null)
			return null;
		ResidualValueScheme rvs = null;
		if (reasonCode != null && CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()))
			rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), reasonCode.getID());
		if (rvs == null)
			rvs = plpc.getResidualValueScheme();
		if (rvs != null)
			pdResidualValueScheme.load(rvs);
		return rvs;
	}

	/**
	 * Fills in the customer product and the residual value percentage of the item for the return
	 * in batch (100 % when no customer product applies).
	 */
	@Override
	public void fillDeterminedValues(DTOUniqueItemReturnToStock dtoUi) throws ServerArchipelException {
		UniqueItem ui = dtoUi.getUniqueItem();
		ProductListPerCustomer plpc = determinePlpcForResidual(ui, determineCustomerID(ui));
		double percentage = 100;
		if (plpc != null) {
			ResidualValueScheme rvs = determineResidualValueScheme(getDefaultReasonCodeFromFlags(ui), plpc);
			if (rvs != null && rvs.getCalculationBasis() == 3) {
				percentage = determineResidualValueForReplPrice(ui, plpc, rvs);
			} else if (rvs != null) {
				int age = rvs.getCalculationBasis() == 1 ? determineAgeInWeeks(ui) : ui.getWashesTotal();
				if (age != 0) {
					ResValSchemeDefinition definition = rvs.getProperDefinition(age);
					percentage = definition != null ? definition.getCalculatedValue(age) : 0;
				}
			}
		}
		dtoUi.setResidualPlpc(plpc);
		dtoUi.setResidualValuePercentage(percentage);
	}

	/**
	 * @return the default reason code of the item's active flags: of the flag with the lowest
	 *         priority number, on a tie of the one that started last; null when no flag has one
	 */
	@Override
	public ReasonCode getDefaultReasonCodeFromFlags(UniqueItem ui) throws ServerArchipelException {
		ArrayList<UniqueItemFlag> flags = pdUniqueItemFlag.loadAll(ui.getID(), true);
		ReasonCode rc = null;
		short highestPriority = 999;
		Date mostRecentStart = ABSUtil.getABSMinDate();
		for (UniqueItemFlag flag : flags) {
			if (flag.getDefaultReasonCode() == null)
				continue;
			if (flag.getPriority() < highestPriority || (flag.getPriority() == highestPriority
					&& ABSUtil.compareSQLDates(flag.getStartDate(), mostRecentStart) > 0)) {
				rc = flag.getDefaultReasonCode();
				highestPriority = flag.getPriority();
				mostRecentStart = flag.getStartDate();
			}
		}
		return rc;
	}

	/**
	 * @return for an item without any customer, the residual value percentage stored on the item;
	 *         -1 when the item has a customer, whose customer product then gives the value
	 */
	@Override
	public double getResidualValueForMissingUICust(UniqueItem ui) throws ServerArchipelException {
		return determineCustomerID(ui) == -1 ? ui.getResidualValue() : -1;
	}
}
