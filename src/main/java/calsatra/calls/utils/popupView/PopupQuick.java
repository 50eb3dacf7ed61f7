/*
 * Holds an action's id, title and optional icon; the two-argument constructor leaves the icon
 * null, so PopupPaste shows that row as text only.
 */
package calsatra.calls.utils.popupView;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopupPaste list.
 */
public class PopupQuick {

    public int actionId;
    public String title;
    public Drawable icon;

    public PopupQuick(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public PopupQuick(int actionId, String title) {
        this(actionId, title, null);
    }
}
