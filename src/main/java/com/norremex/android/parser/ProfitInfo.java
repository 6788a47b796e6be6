/*
 * Earnings record: amounts as doubles defaulting to -1, yes/no flags and dates as strings, and
 * payout bank details.
 */
package com.norremex.android.parser;

public class ProfitInfo {
    public String uno = "";
    public String notificationMessage = "";
    public String adExposureYn = "";
    public double expectedAmount = -1;
    public double balance = -1;
    public double paymentAmount = -1;
    public String paymentYn = "";
    public String paymentDate = "";
    public String paymentDateDisplay = "";
    public String paymentSettingYn = "";
    public String bankName = "";
    public String accountNumber = "";
}
