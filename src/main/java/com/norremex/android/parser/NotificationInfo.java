/*
 * Notification entry holding ids, a type, a read flag and a registration time as a long, with
 * related Profile, Video and comment objects.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class NotificationInfo {
    public long id = -1;
    public long videoId = -1;
    public String notificationType = "";
    public String readYn = "";
    public long regDate = -1;

    public Profile sourceUser = null;
    /**
     * sourceUsers and sourceUserCount sit beside the single sourceUser; the count stays -1 when
     * unset and the list stays null.
     */
    public ArrayList<Profile> sourceUsers = null;
    public long sourceUserCount = -1;

    public Video video = null;

    public CommetsInfo comment = null;

    public String sourceUno = "";
    public String targetUno = "";

    public String regDateDisplay = "";
}
