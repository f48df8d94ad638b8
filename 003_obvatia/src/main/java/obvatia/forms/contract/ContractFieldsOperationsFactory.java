/*
 * Turns a contract field name into a new rule object that enforces that field. getOp compares the
 * name with the getName() value of each IContractFields.FIELDS constant in turn and returns a new
 * instance for the first match, so every call creates its own object. getOperation is the public
 * entry point and wraps the result in an Optional, which is empty for a null name or for a name
 * that matches nothing.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.IContractFields;

import java.util.Optional;

public class ContractFieldsOperationsFactory {
	/**
	 * Matching is exact and case-sensitive through String.equals, and because the tests run in
	 * sequence, the first constant whose name matches decides the rule type.
	 */
	private static EnforceRuleForField getOp(String operator) {
		// A null name is handled first, so none of the equals calls below is made on null.
		if (operator == null) {
			return null;
		}
		if (operator.equals(IContractFields.FIELDS.cmbPaymentTerms.getName())) {
			return new EnforcePaymentTerms();
		}
		if (operator.equals(IContractFields.FIELDS.sfFinancialChargeDays.getName())) {
			return new EnforceFinancialChargeDays();
		}
		if (operator.equals(IContractFields.FIELDS.rbPutOn.getName())) {
			return new EnforcePutOn();
		}
		if (operator.equals(IContractFields.FIELDS.txtPrepChargePrice.getName())) {
			return new EnforcePrepChargePrice();
		}
		if (operator.equals(IContractFields.FIELDS.cmbInvoiceFrequency.getName())) {
			return new EnforceInvoiceFrequency();
		}
		if (operator.equals(IContractFields.FIELDS.cbStatementPerCustomer.getName())) {
			return new EnforceStatementPerCustomer();
		}
		// The statement comment button and the invoice comment button on the next test both get an
		// EnforceComments instance, so one rule type serves two fields.
		if (operator.equals(IContractFields.FIELDS.btnCommentOnStatement.getName())) {
			return new EnforceComments();
		}
		if (operator.equals(IContractFields.FIELDS.btnCommentOnInvoice.getName())) {
			return new EnforceComments();
		}
		if (operator.equals(IContractFields.FIELDS.cbAttachInvoice.getName())) {
			return new EnforceAttachInvoice();
		}
		if (operator.equals(IContractFields.FIELDS.cmbFrequencyStatement.getName())) {
			return new EnforceFrequencyStatement();
		}
		if (operator.equals(IContractFields.FIELDS.rbSendStatement.getName())) {
			return new EnforceSendStatement();
		}
		if (operator.equals(IContractFields.FIELDS.txtMinInvoiceAmount.getName())) {
			return new EnforceMinInvoiceAmt();
		}
		if (operator.equals(IContractFields.FIELDS.cbSendByFaxStat.getName())) {
			return new EnforceSendByFaxStat();
		}
		if (operator.equals(IContractFields.FIELDS.cbSendByEmailStat.getName())) {
			return new EnforceSendByEmailStat();
		}
		if (operator.equals(IContractFields.FIELDS.cbAllowAutomaticSales.getName())) {
			return new EnforceAllowAutomaticSales();
		}
		if (operator.equals(IContractFields.FIELDS.cbSplitInvoicesPerActivity.getName())) {
			return new EnforceSplitInvPerActivity();
		}
		// The charge-loss-for-pool checkbox and its day-count field are separate names and map to
		// two separate rule types.
		if (operator.equals(IContractFields.FIELDS.cbChargeLossForPoolAfterXDays.getName())) {
			return new EnforceChargeLossForPoolAfterXDays();
		}
		if (operator.equals(IContractFields.FIELDS.sfChargeLossForPoolNoDays.getName())) {
			return new EnforceChargeLossForPoolNoDays();
		}
		if (operator.equals(IContractFields.FIELDS.cmbCustomerRelated.getName())) {
			return new EnforceCustomerRelated();
		}
		if (operator.equals(IContractFields.FIELDS.cbSoilCount.getName())) {
			return new EnforceSoilCount();
		}
		if (operator.equals(IContractFields.FIELDS.txtAutoSoil.getName())) {
			return new EnforceAutoSoil();
		}
		if (operator.equals(IContractFields.FIELDS.cbInternetOrdering.getName())) {
			return new EnforceInternetOrdering();
		}
		if (operator.equals(IContractFields.FIELDS.cbCustomGarmentCharge.getName())) {
			return new EnforceCustomGarmentCharge();
		}
		if (operator.equals(IContractFields.FIELDS.budgetProtectionField.getName())) {
			return new EnforceBudgetProtection();
		}
		if (operator.equals(IContractFields.FIELDS.cbUseProdSizeSurchargePricing.getName())) {
			return new EnforceUseProdSizeSurchargePricing();
		}
		if (operator.equals(IContractFields.FIELDS.poRequired.getName())) {
			return new EnforcePoRequired();
		}
		if (operator.equals(IContractFields.FIELDS.cmbNameLabelLayout.getName())) {
			return new EnforceNameLabelLayout();
		}
		if (operator.equals(IContractFields.FIELDS.cmbGarmentRentSpecification.getName())) {
			return new EnforceGarmentRentSpecification();
		}
		if (operator.equals(IContractFields.FIELDS.emblemTemplateGroup.getName())) {
			return new EnforceEmblemTemplateGroup();
		}
		if (operator.equals(IContractFields.FIELDS.cbSpecialSizeCharge.getName())) {
			return new EnforceSpecialSizeCharge();
		}
		if (operator.equals(IContractFields.FIELDS.cbMerchandiseBuyoutCharge.getName())) {
			return new EnforceMerchandiseBuyoutCharge();
		}
		if (operator.equals(IContractFields.FIELDS.cbChargeResidualValue.getName())) {
			return new EnforceChargeResidualValue();
		}
		if (operator.equals(IContractFields.FIELDS.cbChargeLossCharge.getName())) {
			return new EnforceChargeLoss();
		}
		if (operator.equals(IContractFields.FIELDS.chargeRepairs.getName())) {
			return new EnforceChargeRepairs();
		}
		if (operator.equals(IContractFields.FIELDS.chargeRepairsCOG.getName())) {
			return new EnforceChargeRepairsCOG();
		}
		if (operator.equals(IContractFields.FIELDS.variableServices.getName())) {
			return new EnforceVariableServices();
		}
		// Reached when no constant's name matches; getOperation turns this null into an empty
		// Optional.
		return null;
	}

	/**
	 * Callers get Optional.empty() for null or unknown names instead of a null reference, so they
	 * must check for presence before using the rule.
	 */
	public static Optional<EnforceRuleForField> getOperation(String operator) {
		return Optional.ofNullable(getOp(operator));
	}
}
