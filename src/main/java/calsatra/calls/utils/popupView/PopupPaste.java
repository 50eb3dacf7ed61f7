/*
 * Builds a PopupWindow around a LinearLayout that can be dismissed by an outside touch. Each
 * addActionItem appends a text row with the item's title and icon. A tap closes the window, then
 * reports the source, the row's position and the item's actionId to the listener. show drops the
 * list below the anchor view.
 */
package calsatra.calls.utils.popupView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small list of actions shown next to a view; a tap reports the action and closes it.
 */
public class PopupPaste {

    public interface OnActionItemClickListener {
        void onItemClick(PopupPaste source, int pos, int actionId);
    }

    public Context context;
    public LinearLayout list;
    public PopupWindow window;
    public OnActionItemClickListener listener;

    /**
     * @param orientation LinearLayout.HORIZONTAL (0) or VERTICAL (1)
     */
    public PopupPaste(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(orientation);
        // The last argument makes the window focusable, so it takes key and touch input while it
        // is open.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(final PopupQuick item) {
        // pos is the child count at the time of adding, so the first row gets 0 and the second 1;
        // rows are never removed, so it stays the row's index.
        final int pos = list.getChildCount();
        TextView row = new TextView(context);
        row.setText(item.title);
        row.setTextColor(Color.BLACK);
        row.setPadding(32, 24, 32, 24);
        row.setCompoundDrawablePadding(16);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // With no listener set, a tap only closes the window.
                if (listener != null) {
                    listener.onItemClick(PopupPaste.this, pos, item.actionId);
                }
            }
        });
        list.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
