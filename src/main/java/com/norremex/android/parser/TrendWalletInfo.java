/*
 * Holds wallet trend figures: period counts and revenue, their percents, all-time totals, and
 * preformatted display strings for each.
 */
package com.norremex.android.parser;

public class TrendWalletInfo {
    /**
     * Counts, revenue and totals start at -1, so a value that is never set reads as -1 rather than
     * 0.
     */
    public double revenue = -1;
    public long fanCount = -1;
    public long viewCount = -1;
    public long commentCount = -1;
    public long pickCount = -1;

    /**
     * Percents start at 0 instead, so a missing percent cannot be told apart from a real zero.
     */
    public long fanPercent = 0;
    public long viewPercent = 0;
    public long commentPercent = 0;
    public long pickPercent = 0;

    public long totalViewCount = -1;
    public long totalCommentCount = -1;
    public double totalRevenue = -1;


    public String revenueDisplay = "";
    public String fanCountDisplay = "";
    public String viewCountDisplay = "";
    public String commentCountDisplay = "";
    public String pickCountDisplay = "";

    public String totalRevenueDisplay = "";
    public String totalViewsDisplay = "";
    public String totalCommentsDisplay = "";
}
