/*
 * Version record with id, version and platform strings, and a creation date kept as text beside a
 * display form.
 */
package com.norremex.android.parser;

public class AppVersion {
    public long id = -1;
    public String version = "";
    public String platform = "";
    public String createdDate = "";

    public String createdDateDisplay = "";
}
