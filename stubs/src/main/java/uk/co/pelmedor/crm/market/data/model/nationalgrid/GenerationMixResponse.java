// Stand-in for the maker's GenerationMixResponse model (uk.co.pelmedor.crm.market.data.model.nationalgrid).
package uk.co.pelmedor.crm.market.data.model.nationalgrid;

public class GenerationMixResponse extends NationalGridBaseResponse {
    private GenerationMixes generationMixes;

    public GenerationMixes getGenerationMixes() {
        return generationMixes;
    }
}
