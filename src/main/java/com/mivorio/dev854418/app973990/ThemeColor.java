/*
 * One mutable colour; row code treats a null ThemeColor as using theme colours.
 */
package com.mivorio.dev854418.app973990;

public class ThemeColor {
    public int color;
}
