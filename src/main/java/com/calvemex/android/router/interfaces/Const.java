/*
 * One shared name constant, equal to the XModule annotation's simple name.
 */
package com.calvemex.android.router.interfaces;

public class Const {
    public static final String NAME = "XModule";
}
