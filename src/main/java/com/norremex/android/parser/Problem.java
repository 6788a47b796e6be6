/*
 * Problem entry made of a type string and a name, both empty by default.
 */
package com.norremex.android.parser;

public class Problem {
    public String problemType = "";
    public String problemName = "";
}
