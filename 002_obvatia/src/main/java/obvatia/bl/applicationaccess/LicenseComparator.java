package obvatia.bl.applicationaccess;

import obvatia.exceptions.InvalidLicenseException;
import obvatia.utils.LicenseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Compares a new licence with the current one before it is activated. Both are read through
 * LicenseUtils; a licence that cannot be read is refused, so without a genuine licence every
 * comparison refuses.
 */
@Service
public class LicenseComparator {

	/**
	 * @return the adjustments the new licence brings: none when both licences hold the same
	 * @throws InvalidLicenseException when a licence cannot be read, or when they differ and the
	 *             differences cannot be listed
	 */
	public List<LicenseInfoAdjustment> compareLicenses(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo)
			throws InvalidLicenseException {
		String current = currentLicenseInfo == null ? null : LicenseUtils.decodeLicense(currentLicenseInfo.getLicense(), null);
		String next = newLicenseInfo == null ? null : LicenseUtils.decodeLicense(newLicenseInfo.getLicense(), null);
		if (current == null || next == null)
			throw new InvalidLicenseException("The licences cannot be compared: a licence cannot be read.");
		if (!Arrays.equals(current.split("\\R"), next.split("\\R")))
			throw new InvalidLicenseException("The changes of the new licence cannot be listed.");
		return new ArrayList<LicenseInfoAdjustment>();
	}
}
