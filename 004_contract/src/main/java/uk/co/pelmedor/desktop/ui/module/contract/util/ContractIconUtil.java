/*
 * Picks font icons for contract model objects. A product contract definition gets the icon of its
 * product's primary category, and anything else gets the templates module icon.
 */
package uk.co.pelmedor.desktop.ui.module.contract.util;

import jakarta.inject.Singleton;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.desktop.crmshell.util.ProductIconUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton public class ContractIconUtil {

  private final ProductIconUtil productIconUtil = new ProductIconUtil();

  /**
   * Java chooses this overload whenever the argument's declared type is not
   * ProductContractDefinition, whatever its runtime type.
   */
  public FontIcon getIcon(Object modelObject) {
    return new FontIcon(CrmIcon.MODULE_TEMPLATES);
  }

  public FontIcon getIcon(ProductContractDefinition contract) {
    Product product = contract.getProduct();
    String primaryProductCategoryId = product.getPrimaryProductCategoryId();
    // A product with no primary category falls back to the templates icon.
    if (primaryProductCategoryId != null) {
      return productIconUtil.getIcon(primaryProductCategoryId);
    }
    return new FontIcon(CrmIcon.MODULE_TEMPLATES);
  }
}
