/*
 * Holds int identifiers for attributes as public static final fields, with no behavior. Code
 * elsewhere reads them by name and never changes them.
 */
package app.resources;

public final class AttrIds {
    public static final int alpha = 2130903083;

    /**
     * One declaration lists many constants. Each one except the last gets its value inline, so
     * each of those is a compile-time constant that callers copy into their own code.
     */
    public static final int font = 2130903487,
            fontProviderAuthority = 2130903489,
            fontProviderCerts = 2130903490,
            fontProviderFetchStrategy = 2130903491,
            fontProviderFetchTimeout = 2130903492,
            fontProviderPackage = 2130903493,
            fontProviderQuery = 2130903494,
            fontStyle = 2130903496,
            fontVariationSettings = 2130903497,
            fontWeight = 2130903498,
            keylines = 2130903584,
            layout_anchor = 2130903595,
            layout_anchorGravity = 2130903596,
            layout_behavior = 2130903597,
            layout_dodgeInsetEdges = 2130903642,
            layout_insetEdge = 2130903651,
            layout_keyline = 2130903652,
            statusBarBackground = 2130903945,
            ttcIndex = 2130904124,
            coordinatorLayoutStyle;

    static {
        // coordinatorLayoutStyle is a blank final that is assigned here. It is not a compile-time
        // constant, so every use reads the field at run time.
        coordinatorLayoutStyle = 2130903314;
    }
}
