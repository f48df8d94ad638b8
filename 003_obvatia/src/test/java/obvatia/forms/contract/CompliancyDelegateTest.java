/*
 * Builds a compliancy check box, a label bound to it and a CompliancyDelegate from hand-made rule
 * lists and customer value records, then checks the label's overall compliancy and the status the
 * delegate reports for each customer number. Each test changes the delegate's rules or data and
 * then calls label.setDelegate again before reading the label. The two helpers key everything by
 * the single field name FIELD, so the rule, the check box and the customer values all refer to the
 * same field.
 */
package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSCompliancyLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The compliancy of a contract field as its label shows it, after the rule of the contract and the
 * values of the customers that use the contract.
 */
class CompliancyDelegateTest {

	/**
	 * Used as the check box's name, as the internal name of the rule's contract attribute and as
	 * the key in each customer's field values.
	 */
	private static final String FIELD = "cbSoilCount";

	@Test
	void labelAndCustomerStatesFollowTheRuleAndTheCustomersValues() {
		JABSCompliancyCheckBox checkBox = new JABSCompliancyCheckBox(FIELD);
		// The field's value is true, so customer 1 (true) will match it and customer 2 (false)
		// will differ.
		checkBox.setSelected(true);
		JABSCompliancyLabel label = new JABSCompliancyLabel();
		label.setCompliancyLabelFor(checkBox);

		CompliancyDelegate delegate = new CompliancyDelegate();
		// Rule 2 with no customer data loaded yet.
		delegate.setContractCompliancyList(rules(2));
		label.setDelegate(delegate);
		// no customer data loaded: the rule alone, and every customer outside the check
		assertEquals(CompliancyDelegate.COMPLIANCY.COMPLIANT, label.getCompliancy());
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_NOT_IN_CONTRACT, delegate.getCompliancyStatus(FIELD, 1));

		// Customer 1 matches the field and customer 2 differs, and that single differing customer
		// turns the label not compliant.
		delegate.setData(Arrays.asList(customer(1, true), customer(2, false)));
		label.setDelegate(delegate);
		assertEquals(CompliancyDelegate.COMPLIANCY.NOT_COMPLIANT, label.getCompliancy());
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_COMPLIANT, delegate.getCompliancyStatus(FIELD, 1));
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_NOT_COMPLIANT, delegate.getCompliancyStatus(FIELD, 2));
		// Customer 3 was never loaded, so its status is unknown rather than not in contract.
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_UNKNOWN, delegate.getCompliancyStatus(FIELD, 3));

		// the field takes the value of the differing customer: the other one differs now
		checkBox.setSelected(false);
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_NOT_COMPLIANT, delegate.getCompliancyStatus(FIELD, 1));
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_COMPLIANT, delegate.getCompliancyStatus(FIELD, 2));
	}

	@Test
	void overrulableSuggestedAndMissingRules() {
		JABSCompliancyCheckBox checkBox = new JABSCompliancyCheckBox(FIELD);
		JABSCompliancyLabel label = new JABSCompliancyLabel();
		label.setCompliancyLabelFor(checkBox);
		CompliancyDelegate delegate = new CompliancyDelegate();
		// Customer 1 holds true while the check box keeps its initial state, and the outcomes
		// below show it differing under each rule.
		delegate.setData(Arrays.asList(customer(1, true)));

		delegate.setContractCompliancyList(rules(1));
		label.setDelegate(delegate);
		assertEquals(CompliancyDelegate.COMPLIANCY.NOT_COMPLIANT, label.getCompliancy());
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_OVERRULED, delegate.getCompliancyStatus(FIELD, 1));

		delegate.setContractCompliancyList(rules(0));
		label.setDelegate(delegate);
		assertEquals(CompliancyDelegate.COMPLIANCY.SUGGESTED, label.getCompliancy());
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_CONTRACT_SUGGESTED, delegate.getCompliancyStatus(FIELD, 1));

		// A null rule list takes the field out of the contract, for the label and for the customer
		// alike.
		delegate.setContractCompliancyList(null);
		label.setDelegate(delegate);
		assertEquals(CompliancyDelegate.COMPLIANCY.NOT_IN_CONTRACT, label.getCompliancy());
		assertEquals(JContractCompliancyRule.COMPLIANCY_STATUS_NOT_IN_CONTRACT, delegate.getCompliancyStatus(FIELD, 1));

		// A null entry in the list does not stop NOT_COMPLIANT from winning over SUGGESTED, and an
		// empty list yields null.
		assertEquals(CompliancyDelegate.COMPLIANCY.NOT_COMPLIANT, delegate.getGeneralCompliancy(Arrays.asList(
				CompliancyDelegate.COMPLIANCY.SUGGESTED, null, CompliancyDelegate.COMPLIANCY.NOT_COMPLIANT)));
		assertNull(delegate.getGeneralCompliancy(new ArrayList<>()));
	}

	/**
	 * Wraps one ContractCompliancy for FIELD with the given rule number in a mutable list. Per the
	 * assertions, 2 makes a differing customer not compliant, 1 overrules it and 0 only suggests.
	 */
	private static List<ContractCompliancy> rules(int rule) {
		ContractAttribute attribute = new ContractAttribute();
		attribute.setInternalName(FIELD);
		ContractCompliancy cc = new ContractCompliancy();
		cc.setContractAttribute(attribute);
		cc.setCompliancyRule(rule);
		return new ArrayList<>(Arrays.asList(cc));
	}

	/**
	 * A customer record whose constructor argument and number are both the given value, with FIELD
	 * mapped to the given boolean.
	 */
	private static DTOCustomerContractCompliancy customer(long number, boolean value) {
		DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy(number);
		dto.setNumber(number);
		dto.getFieldValues().put(FIELD, value);
		return dto;
	}
}
