package obvatia.bl.customer;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Service: customers
 */
@Service
public class CustomerService extends GenericService {

	private IPDCustomer pdCustomer;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDEmailSetting pdEmailSetting;

	public <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		return PersistenceDelegate.getPersistenceDelegateByPO(poClass).getCollection(sc);
	}

	/**
	 * The first delivery date of the customer (all departments, linen) on or after the given date.
	 */
	public Date getNextDeliveryDateForCustomer(long customerID, Date date) throws ServerArchipelException {
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemeProcedures.getNextDeliveryDate(date, customerID, -1, 0, true);
	}

	/**
	 * @param ldate the date as a long (ABSUtil.fromDateToLong)
	 * @return whether the customer is visited on that day by its delivery schemes
	 */
	public boolean isCustomerDeliveredOnDate(long customerID, long ldate) throws ServerArchipelException {
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemeProcedures.isCustomerVisited(ABSUtil.fromLongToDate(ldate), customerID, true);
	}

	/**
	 * Creates a distribution point with its standard delivery, which gets the given corrections,
	 * plant department, transport article and linen reduction.
	 *
	 * @return the ID of the new distribution point
	 */
	@AbsTransactional(doCommit = true)
	public long addDistributionPoint(DistributionPoint dp, boolean correctShortages, boolean correctOverDeliveries,
			PlantDepartment plantDepartment, TransportArticle transportArticle, int linenReduction) throws ServerArchipelException {
		long id = pdDistributionPoint.create(dp);
		dp.setID(id);

		boolean defaultCleanReturn = false;
		try {
			defaultCleanReturn = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "DEFAULTCLEANRETURN");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting DEFAULTCLEANRETURN System setting");
		}
		StandardDelivery standardDelivery = new StandardDelivery();
		standardDelivery.setDistributionPoint(dp);
		standardDelivery.setSequenceNumber((byte) 1);
		standardDelivery.setDeliverSterile(false);
		standardDelivery.setPlantDepartment(plantDepartment);
		standardDelivery.setCleanReturn(defaultCleanReturn);
		standardDelivery.setTransportArticle(transportArticle);
		standardDelivery.setGeneratingZeroLines(true);
		standardDelivery.setNumberOfTransportArticles((byte) 1);
		standardDelivery.setCorrectOverDeliveries(correctOverDeliveries);
		standardDelivery.setCorrectShortages(correctShortages);
		standardDelivery.setConsumptionDays(5);
		standardDelivery.setLinenReduction(linenReduction);
		pdStandardDelivery.create(standardDelivery);
		return id;
	}

	/**
	 * The customer that the stock of a work order of this customer is tied to: only for a product
	 * that the customer's product list marks as customer related, then by the customer's setting
	 * (1 itself, 2 its debtor, 3 its master account, 4 its common customer, 5 its other customer).
	 * The common and other customer are taken from the given customer.
	 *
	 * @return the ID of that customer, or -1 when there is none
	 */
	public long getWOCustomerRelatedID(Customer customer, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()),
				customer.getID(), productID, sizeDefinitionID, finishingMethodID, -1, false, false, false, false, true);
		if (plpc == null || !plpc.isCustomerRelated())
			return -1;
		Customer loaded = new Customer(customer.getID());
		pdCustomer.loadInfo(loaded);
		Customer related = null;
		switch (loaded.getCustomerRelated()) {
			case 1: related = customer; break;
			case 2: related = loaded.getDebtor(); break;
			case 3: related = loaded.getMasterAccount(); break;
			case 4: related = customer.getCommonCustomer(); break;
			case 5: related = customer.getOtherCustomer(); break;
			default: break;
		}
		return related != null && related.getID() > 0 ? related.getID() : -1;
	}
	/**
	 * The target usages per budget unit of the filters that are given (IDs of -1 are no filter):
	 * those that start on or after the start date and are valid at the given date (started and
	 * not ended before it). The languages are not used: the objects hold no descriptions.
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(Date startDate, Date validAtDate, long departmentID,
			long budgetUnitID, long webUserLanguageID, long plantLanguageID, long productID, long sizeDefinitionID,
			long finishingMethodID, long webUserID, long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		String[] fields = { "department.ID", "budgetUnit.ID", "product.ID", "sizeDefinition.ID", "finishingMethod.ID", "webUser.ID", "customer.ID" };
		long[] ids = { departmentID, budgetUnitID, productID, sizeDefinitionID, finishingMethodID, webUserID, customerID };
		for (int i = 0; i < fields.length; i++) {
			if (ids[i] > 0) {
				sc.addEqualCondition(fields[i], Long.valueOf(ids[i]));
			}
		}
		if (startDate != null) {
			sc.addCondition("startDate", 4, startDate, SelectionCriteria.AND);
		}
		if (validAtDate != null) {
			sc.addCondition("startDate", 5, validAtDate, SelectionCriteria.AND);
		}
		List<TargetUsagePerBudgetUnit> result = new ArrayList<TargetUsagePerBudgetUnit>();
		for (TargetUsagePerBudgetUnit tubu : genericGetAll(sc, TargetUsagePerBudgetUnit.class)) {
			if (validAtDate == null || tubu.getEndDate() == null || !tubu.getEndDate().before(validAtDate)) {
				result.add(tubu);
			}
		}
		return result;
	}

	/** Creates the new target usages and stores the others. */
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> targetUsages) throws ServerArchipelException {
		for (TargetUsagePerBudgetUnit tubu : targetUsages) {
			genericCreateOrUpdate(tubu);
		}
	}

	/**
	 * Mails a web user the link to reset the password, after the plant's e-mail setting of
	 * forgotten passwords (document type 4): its sender, subject and body, followed by the link.
	 *
	 * @return 0 when the mail is sent, 2 when the plant has no such setting or the mail fails
	 */
	public int sendEmail(String emailAddress, String resetPasswordUrl, WEBUser webUser) throws ServerArchipelException {
		WEBUser wu = genericLoadInfo(webUser.getID(), WEBUser.class);
		Plant plant = wu.getPlant();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, Long.valueOf(plant.getID()), 9);
		sc.addCondition("documentType", 1, Long.valueOf(4), 9);
		ArrayList settings = pdEmailSetting.getCollection(sc);
		if (settings == null || settings.isEmpty()) {
			return 2;
		}
		EmailSetting emailSetting = (EmailSetting) settings.get(0);
		AppServer appServer = AppServer.getInstance();
		MailSender mailSender = new MailSender();
		mailSender.setSmtpServer(appServer.getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(appServer.getIntSettingValue(plant, "MAILPORT"));
		mailSender.setUserName(appServer.getStringSettingValue(plant, "MAILUSERNAME"));
		mailSender.setPassword(appServer.getStringSettingValue(plant, "MAILUSERPASSWORD"));
		mailSender.setUseSTARTTLS(appServer.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
		try {
			mailSender.sendEmail(emailAddress, emailSetting.getFromAccount(), emailSetting.getSubject(),
					(emailSetting.getBody() == null ? "" : emailSetting.getBody() + "\n") + resetPasswordUrl);
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error sending mail to " + emailAddress);
			return 2;
		}
	}
}
