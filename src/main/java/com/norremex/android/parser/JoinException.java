/*
 * Code and message pair, used as an item of a JoinResponse exception list.
 */
package com.norremex.android.parser;

public class JoinException {
    public String code = "";
    public String message = "";
}
