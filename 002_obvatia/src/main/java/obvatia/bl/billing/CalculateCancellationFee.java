package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The cancellation fee of a customer's rental contracts (the standard delivery lines with a
 * contract period), as report parameters of the CancellationFee report: the contract runs from
 * the line's active date for its contract period and is prolonged by its prolongation period as
 * long as it ends before the cancellation date plus the cancel advance period (periods in weeks);
 * the fee is the fixed rent quantity at the rent price (price type 2) for the weeks from the
 * cancellation date to the contract's end.
 */
// The report's parameter layout is defined nowhere in the project: one parameter row per line,
// department and distribution point number (number, number1), product, size and finishing method
// code and product description (string to string3), quantity (number2), weeks (number4), price
// (number3), fee (number5) and contract end (date1).
@Service
@Scope("prototype")
public class CalculateCancellationFee implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
	private transient IPricesPDHelper pdPrices;

	public CalculateCancellationFee() {
	}

	public ArrayList calculateCancellationFee(long dateCancellation, long custID, long minDepartmentCode, long maxDepartmentCode, long minDistPoinCode,
			long maxDistPoinCode, String minProdCode, String maxProdCode, String minSizeCode, String maxSizeCode, String minFMCode, String maxFMCode)
			throws ServerArchipelException {
		Date cancellationDate = ABSUtil.fromLongToDate(dateCancellation);
		ArrayList<ReportParam> result = new ArrayList<ReportParam>();
		ArrayList<?> lines = pdStandardDeliveryLine.getStandardDeliveriesLinesForCancellation(custID, minDepartmentCode, maxDepartmentCode, minDistPoinCode,
				maxDistPoinCode, minProdCode, maxProdCode, minSizeCode, maxSizeCode, minFMCode, maxFMCode);
		if (lines == null) {
			return result;
		}
		for (Object o : lines) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) o;
			ProductListPerDistributionPoint plpd = sdl.getProductListPerDistrPoint();
			Date contractEnd = getContractEnd(sdl.getDateActive(), plpd, cancellationDate);
			int weeks = ABSUtil.compareSQLDates(contractEnd, cancellationDate) > 0 ? ABSUtil.getNoWeeksEndsInBetween(cancellationDate, contractEnd) : 0;
			ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomer() != null ? sdl.getProductListPerCustomer().getID() : -1);
			plpc.setCustomerID(custID);
			plpc.setProduct(plpd.getProduct());
			plpc.setSizeDefinition(plpd.getSizeDefinition());
			plpc.setFinishingMethod(plpd.getFinishingMethod());
			GenericPrice rentPrice = pdPrices.findPrice(2, plpc, cancellationDate);
			double price = rentPrice == null ? 0 : rentPrice.getPrice();
			ReportParam rp = new ReportParam();
			rp.setNumberValue(plpd.getDistributionPoint().getDepartment().getNumber());
			rp.setNumber1Value(plpd.getDistributionPoint().getDistributionPointNumber());
			rp.setStringValue(plpd.getProduct().getCode());
			rp.setStringValue1(plpd.getSizeDefinition().getCode());
			rp.setStringValue2(plpd.getFinishingMethod().getCode());
			rp.setStringValue3(plpd.getProduct().getDescription());
			rp.setNumber2Value(sdl.getFixedRentQuantity());
			rp.setNumber4Value(weeks);
			rp.setNumber3Value(price);
			rp.setNumber5Value(ABSUtil.round(sdl.getFixedRentQuantity() * price * weeks, 2));
			rp.setDateValue1(contractEnd);
			result.add(rp);
		}
		return result;
	}

	/** the end of the contract term that the cancellation (with its advance period) falls in */
	static Date getContractEnd(Date dateActive, ProductListPerDistributionPoint plpd, Date cancellationDate) {
		Date end = ABSUtil.getDatePlusWeeks(dateActive, plpd.getContractPeriod());
		Date noticeEnd = ABSUtil.getDatePlusWeeks(cancellationDate, plpd.getCancelAdvancePeriod());
		while (plpd.getProlongationPeriod() > 0 && ABSUtil.compareSQLDates(end, noticeEnd) < 0) {
			end = ABSUtil.getDatePlusWeeks(end, plpd.getProlongationPeriod());
		}
		return end;
	}
}
