/*
 * Plain holder of an overlay's place: the pos and align strings are matched by name, and the
 * margins are given in dp.
 */
package com.ht.adsdk.core.model;

/**
 * Where an overlay ad shows: pos and align are names of ConfigEnums.Pos and ConfigEnums.Align.
 */
public class Position {
    public String pos;
    public String align;
    /**
     * Margins may be negative; PatchAdTest shows that a centred overlay then puts them on the
     * right and bottom.
     */
    public int marginTop;
    public int marginLeft;

    public Position(String pos, String align, int marginTop, int marginLeft) {
        this.pos = pos;
        this.align = align;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
    }
}
