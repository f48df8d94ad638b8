package obvatia.bl.contract;

import java.util.MissingResourceException;

import obvatia.util.ABSResourceBundle;

/**
 * The fields of a contract and its components that compliancy rules and the contract forms refer
 * to by name (the internal name of a compliancy rule is the name of its field). Their labels are
 * the texts of the same keys in ContractComponents_Res.
 */
public interface IContractFields {

	/** the contract fields; getName() is the internal name used by compliancy rules */
	enum FIELDS {
		billingGroup, btnCommentOnInvoice, btnCommentOnStatement, budgetProtectionField,
		budgetProtectionGroup, cbAllowAutomaticSales, cbAttachInvoice, cbChargeLossCharge,
		cbChargeLossForPoolAfterXDays, cbChargeResidualValue, cbCustomGarmentCharge, cbInternetOrdering,
		cbMerchandiseBuyoutCharge, cbSendByEmailStat, cbSendByFaxStat, cbSoilCount, cbSpecialSizeCharge,
		cbSplitInvoicesPerActivity, cbStatementPerCustomer, cbUseProdSizeSurchargePricing,
		chargeRepairs, chargeRepairsCOG, cmbCustomerRelated, cmbFrequencyStatement,
		cmbGarmentRentSpecification, cmbInvoiceFrequency, cmbNameLabelLayout, cmbPaymentTerms,
		emblemTemplateGroup, imageCareGroup, logisticsGroup, miscellaneousGroup,
		plpcBudgetProtectionField, plpcImageCareField, poRequired, pricingGroup, rbPutOn,
		rbSendStatement, sfChargeLossForPoolNoDays, sfFinancialChargeDays, txtAutoSoil,
		txtMinInvoiceAmount, txtPrepChargePrice, variableServices, wearerFunctionGroup;

		public String getName() {
			return name();
		}

		/** @return the label of the field, see {@link IContractFields#getFieldLabel(String)} */
		public String getLabel() {
			return getFieldLabel(name());
		}
	}

	/** @return the label of the field (its text in ContractComponents_Res), or the name itself */
	static String getFieldLabel(String fieldName) {
		try {
			return ABSResourceBundle.getBundle("ContractComponents_Res").getString(fieldName);
		} catch (MissingResourceException e) {
			return fieldName;
		}
	}
}
