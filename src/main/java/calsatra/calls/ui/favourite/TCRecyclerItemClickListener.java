/*
 * Turns taps and long presses on a RecyclerView's rows into callbacks that receive the row view
 * and its adapter position. onInterceptTouchEvent feeds each touch to a GestureDetector, and a
 * completed tap fires onItemClick and consumes the event. The detector's long-press handler finds
 * the row under the press itself and fires onLongItemClick.
 */
package calsatra.calls.ui.favourite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TCRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

  @Nullable
  public GestureDetector gestureDetector;
  public OnItemClickListener mListener;

  public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onLongItemClick(View view, int position);
  }

  public TCRecyclerItemClickListener(Context context, @NonNull final RecyclerView recyclerView, OnItemClickListener listener) {
    mListener = listener;
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // Returning true makes gestureDetector.onTouchEvent report true mainly on the release of a
        // tap, so down and move events fall through and the list still scrolls.
        return true;
      }

      @Override
      public void onLongPress(@NonNull MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null) {
          mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition(childView));
        }
      }
    });
  }


  @Override
  public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    View childView = view.findChildViewUnder(e.getX(), e.getY());
    if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
      // The row is looked up before the detector runs, so a tap on empty space between rows fires
      // nothing.
      mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
      return true;
    }
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean b) {
    //no-op
  }
}
