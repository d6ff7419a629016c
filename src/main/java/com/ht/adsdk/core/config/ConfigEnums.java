/*
 * Names the vertical places and horizontal alignments an overlay can take.
 */
package com.ht.adsdk.core.config;

public class ConfigEnums {
    public enum Pos {
        TOP,
        BOTTOM,
        CENTER
    }

    public enum Align {
        LEFT,
        RIGHT,
        CENTER
    }
}
