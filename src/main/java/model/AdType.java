/*
 * Lists the two ad formats; their enum names go into report and detail URLs as they stand.
 */
package model;

public class AdType {
    public enum AdFormat {
        NATIVE_XXL,
        NATIVE_BANNER
    }
}
