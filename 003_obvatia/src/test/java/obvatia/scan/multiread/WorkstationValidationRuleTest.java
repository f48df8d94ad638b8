/*
 * Checks when a workstation validation rule decides that collected scans are due for validation. A
 * validation is due once the scans have been stable for the workstation's minimum time, or once
 * the batch is full, but never when no scan is waiting. A configuration manager that hands out one
 * workstation supplies the two thresholds, so it must be installed before any rule is built.
 */
package obvatia.scan.multiread;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * When the scans that a tag container collected go to validation, by the workstation's minimum
 * stable time and maximum batch size.
 */
class WorkstationValidationRuleTest {

	@Test
	void scansGoToValidationWhenStableOrWhenTheBatchIsFull() {
		Workstation workstation = new Workstation();
		// The assertions below depend on this 500 ms minimum stable time and on the batch size of
		// 3 set on the next line.
		workstation.setMinimumTimeStableTagCount(500);
		workstation.setTagValidationMaxBatchSize(3);
		// Only the workstation getter returns a value; the other settings are not needed for these
		// rules and return null.
		ConfigurationFactory.setConfigurationManager(new ConfigurationManager() {
			public Workstation getWorkstationSettings() {
				return workstation;
			}

			public List<WorkstationUHFReader> getUhfReaderConfigurations() {
				return null;
			}

			public Language getCurrentLanguage() {
				return null;
			}

			public BusinessUnit getCurrentBusinessUnit() {
				return null;
			}

			public StackCheckProperties getStackCheckProperties() {
				return null;
			}
		});
		long now = System.currentTimeMillis();

		// With 2 scans and the last one at now, 0 ms have passed (below 500) and 2 is below 3, so
		// neither condition holds.
		WorkstationValidationRule reading = new WorkstationValidationRule(2, now);
		assertFalse(reading.stableTimeReached());
		assertFalse(reading.validationShouldBeDone());

		// A count of 3 reaches the maximum batch size, so validation is due even though no time
		// has passed.
		assertTrue(new WorkstationValidationRule(3, now).validationShouldBeDone(), "the batch is full");

		WorkstationValidationRule stable = new WorkstationValidationRule(1, now - 600);
		assertTrue(stable.stableTimeReached());
		assertTrue(stable.validationShouldBeDone());

		// The last scan was 600 ms ago, which is past the stable time, yet a count of 0 still
		// gives no validation.
		assertFalse(new WorkstationValidationRule(0, now - 600).validationShouldBeDone(), "nothing waits");
		assertFalse(new WorkstationValidationRule(0, 0L).stableTimeReached(), "no scan since the last validation");
	}
}
