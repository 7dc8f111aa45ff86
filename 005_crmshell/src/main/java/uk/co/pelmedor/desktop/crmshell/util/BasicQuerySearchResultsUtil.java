/*
 * Derives display values for one search result from its object type and its results-parameter map:
 * two text lines, a typed status and an icon. Customers and the four contract types get dedicated
 * handling. Any other type falls back to an empty line, a null status or a null icon.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import jakarta.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.crm.user.management.service.model.QueryResultsObjectType;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class BasicQuerySearchResultsUtil {
  public String getId(BasicQuerySearchResults basicQuerySearchResults) {
    return basicQuerySearchResults.getId();
  }

  public String getLine1(BasicQuerySearchResults basicQuerySearchResults) {
    return switch (basicQuerySearchResults.getQueryResultsObjectType()) {
      // The parameter is cast to String, so a non-string value fails with ClassCastException. A
      // customer with id 42 gives "<contact name> / #42".
      case CUSTOMER -> (String) basicQuerySearchResults.getResultsParameters().get("Contact Name") + " / #" + basicQuerySearchResults.getId();
      case ELECTRICITY_SUPPLY_CONTRACT, GAS_SUPPLY_CONTRACT, SUBSCRIPTION_CONTRACT, DEVICE_CONTRACT -> "Contract ID #" + basicQuerySearchResults.getId();
      default -> "";
    };
  }

  public String getLine2(BasicQuerySearchResults basicQuerySearchResults) {
    return switch (basicQuerySearchResults.getQueryResultsObjectType()) {
      // Returns whatever is stored under "Summarised Address", which may be null. Subscription and
      // device contracts get an empty second line.
      case CUSTOMER -> (String) basicQuerySearchResults.getResultsParameters().get("Summarised Address");
      case ELECTRICITY_SUPPLY_CONTRACT, GAS_SUPPLY_CONTRACT -> "MPRN: " + (String) basicQuerySearchResults.getResultsParameters().get("MPRN");
      default -> "";
    };
  }

  /**
   * The result is cast unchecked to the caller's T, so assigning it to the wrong status type fails
   * only where it is used. Blank or missing status text yields null. Text that is not an exact
   * constant name makes valueOf throw IllegalArgumentException.
   */
  public <T extends Status> T getStatus(BasicQuerySearchResults basicQuerySearchResults) {
    return (T) switch (basicQuerySearchResults.getQueryResultsObjectType()) {
      case CUSTOMER -> {
        String statusString = (String) basicQuerySearchResults.getResultsParameters().get("Status");
        if (StringUtils.isBlank(statusString)) {
          yield null;
        }

        yield CustomerStatus.valueOf(statusString);
      }
      case ELECTRICITY_SUPPLY_CONTRACT, GAS_SUPPLY_CONTRACT, SUBSCRIPTION_CONTRACT, DEVICE_CONTRACT -> {
        String contractStatus = (String) basicQuerySearchResults.getResultsParameters().get("Contract Status");
        if (StringUtils.isBlank(contractStatus)) {
          yield null;
        }

        yield ContractStatus.valueOf(contractStatus);
      }
      default -> null;
    };
  }

  public Ikon getIkon(BasicQuerySearchResults basicQuerySearchResults) {
    return getIkon(basicQuerySearchResults.getQueryResultsObjectType());
  }

  /**
   * Shared by both overloads; a type without a matching icon returns null.
   */
  public Ikon getIkon(QueryResultsObjectType queryResultsObjectType) {
    return switch (queryResultsObjectType) {
        case CUSTOMER -> CrmIcon.MODULE_CUSTOMER_MANAGEMENT;
        case ELECTRICITY_SUPPLY_CONTRACT -> CrmIcon.ELECTRICITY;
        case GAS_SUPPLY_CONTRACT -> CrmIcon.GAS;
        case SUBSCRIPTION_CONTRACT -> CrmIcon.SUBSCRIPTION;
        case DEVICE_CONTRACT -> CrmIcon.DEVICE;
        default -> null;
    };
  }
}
