package com.norremex.android.editing.undo;

/**
 * One undo record, stored in the provider's UndoHistoryTable. layerType names the layer kind, layerId
 * its row id, videoIndex its position in the track, actionType what was done.
 */
public class EditAction {
    public int id = -1;
    public int projectId;
    public int layerId;
    public int layerType;
    public int action;
    public int startTime;
    public int endTime;
    public int videoIndex;
    public int actionType;
    public int filtergroupId = -1;
    public int bgmId = -1;
    public int transitionId = -1;
}
