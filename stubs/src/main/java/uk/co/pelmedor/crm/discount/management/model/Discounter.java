// Stand-in for the maker's discount management model uk.co.pelmedor.crm.discount.management.model.Discounter (only its Descriptor is used).
package uk.co.pelmedor.crm.discount.management.model;

import java.util.ArrayList;
import java.util.List;

public class Discounter {
    public static class Descriptor {
        private String id;
        private String name;
        private String description;
        private DiscounterTarget target;
        private String productType;
        private DiscounterType discounterType;
        private List<DiscountParameter> discounterParameters = new ArrayList<>();

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public DiscounterTarget getTarget() {
            return target;
        }

        public String getProductType() {
            return productType;
        }

        public DiscounterType getDiscounterType() {
            return discounterType;
        }

        public List<DiscountParameter> getDiscounterParameters() {
            return discounterParameters;
        }
    }
}
