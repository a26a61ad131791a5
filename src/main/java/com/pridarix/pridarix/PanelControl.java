package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

/**
 * A control on the panel as AppState, the dialogs and the properties screen use it;
 * ResizableControlView implements it.
 */
public interface PanelControl {

    void setHandlesVisible(boolean value);

    String getClassNameHelp();

    String getGroupName(int index);

    int getPropGroupCount();

    String getRealClassName();

    String getClassName();

    int getIcon();

    /** Run mode starts (before the control's connection is linked): clears the shown value. */
    void onResume();

    /** The panel has stopped (after the reads were cut down to the background ones). */
    void onPause();

    /** Write trigger of a long press (write actions 2 and 3). */
    void refreshOnModeChange();

    int getPropGroupToExpand();

    View createPropertyView(int propGroup, Activity activity);

    void setPosition(int[] position);

    boolean hitTest(int x, int y);

    /** Write trigger of a double tap (write actions 1 and 3). */
    void onEditModeChanged();

    void onZoomChanged();

    void centerInGallery();

    boolean resize(float newx, float newy, ResizeDirection dir);

    void saveState(JSONObject jsonData, boolean writeClassNameToo);

    boolean moveBy(float newX, float newY);

    boolean isFixedSize();

    boolean hasLabel();

    boolean hasExtraProperties();

    boolean isInputControl();

    ControlState getConnectionData();

    AppState getPanelFragment();

    void setBorderType(int newBorderType);

    /** Design mode starts: the control is shown again and stops its own updates. */
    void onShown();

    /** The control leaves the panel (delete, cut, view destroyed): save and release what it holds. */
    void onHidden();

    /** The panel is stopping: stop what does not run in the background. */
    void onRemoved();

    /** Redraws from the test values (design mode, or before the first read). */
    void onAttach();

    boolean isImmobilized();

    void setImmobilized(boolean immobilized);

    boolean isSquare();

    void setSquare(boolean square);

    /** The control was pasted or its panel copied: it takes new per-control ids (trend file). */
    void onSquareChanged(boolean isSquare);

    void setPendingRedim(boolean value);

    /** A read or write of the control's variable finished (message 1001). */
    void onDataReceived(ReadWriteRequest request);

    void beginDrag(float newx, float newy);

    void setSizing(boolean sizing);

    void setMoving(boolean moving);

    void setSelected(boolean selected);

    /** A press on the control in run mode. */
    void onSelected();

    /** A momentary press is left before its delay ends. */
    void onDeselected();

    /** Run mode starts: the control joins the read groups of its connections. */
    void attachHandler(Map handlers, WriteErrorHandler writeErrorHandler);

    int getMaxInstances();

    void clearListeners();

    void registerListener(int propGroup, ApplyCallback listener);

    void loadState(JSONObject jsonData);

    String getControlState();

    void setLastPropGroupEdited(int value);

    void setDefaultValues(boolean isLandscape);

    ApplyCallback getListener(int propGroup);

    /** A background image: it stays at the bottom and is never reordered. */
    boolean isBackgroundImage();

    /** The control is read at every update period while the panel runs. */
    boolean isDraggable();

    /** The control keeps its reads while the panel is in the background. */
    boolean isDisabled();

    /** Connections hide themselves in run mode ("connhide"). */
    boolean isHiddenWhenRunning();
}
