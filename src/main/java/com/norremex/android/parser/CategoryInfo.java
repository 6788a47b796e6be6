/*
 * Video category node; parentCategoryId links it to its parent and is -1 when unset.
 */
package com.norremex.android.parser;

public class CategoryInfo {
    public long videoCategoryId = -1;
    public long parentCategoryId = -1;
    public String videoCategoryName = "";
}
