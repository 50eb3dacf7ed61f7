/*
 * Shows the recent call list held in the shared LauncherActivity.mCallLogData as a vertical
 * RecyclerView, with an empty-state view and a bottom bar whose visibility depends on whether that
 * list has entries. onCreateView finds the views and attaches an adapter only when data exists.
 * onResume rebuilds the layout manager and adapter every time the fragment returns, so the screen
 * always redraws from the current contents of the shared list. The inner adapter wraps that same
 * list object, so deleting one row removes it from the shared list and from the SQLite store
 * through CallLogDatabaseHelper, and the clear button empties both. Static fields for the adapter
 * and the empty-state view are shared between the fragment, its adapter and the static helper
 * methods.
 */
package calsatra.calls.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.adapters.items.RecentCallLogModel;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;
import calsatra.calls.tinkerSupport.CommonMethods;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.home.Home;
import calsatra.calls.ui.launcher.LauncherActivity;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RecentCallLog extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Static, so every instance of this fragment shares one adapter reference. The clear-all
     * dialog and the row delete dialogs notify whichever adapter onCreateView or onResume assigned
     * last.
     */
    public static RecentCallLogAdapter recentCallLogAdapter;
    /**
     * Static empty-state view that the adapter's delete handlers also reach. It is reassigned each
     * time onCreateView inflates a new layout.
     */
    public static RelativeLayout ErrorMgs;
    public LinearLayout clearLogButton;
    public RelativeLayout bottomLayout;
    /**
     * Placeholder images for rows without a thumbnail, picked by position modulo the list size, so
     * with six entries position 8 uses index 2. All six entries are the same avatar drawable, so
     * every such row gets the same placeholder.
     */
    @NonNull
    public static List<Integer> materialColors = Arrays.asList(
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar
    );

    /**
     * The framework re-creates fragments through a public no-argument constructor after a
     * configuration change or process restart, so no state can be passed in here.
     */
    public RecentCallLog() {
        // Required empty public constructor
    }


    // Delete All log History
    public static void confirmDeleteAll(RecentCallLog recentCallLog) {
        recentCallLog.deleteAll();
    }

    /**
     * Shows a full-screen confirmation dialog with no title, and nothing is deleted unless OK is
     * tapped. The fragment must be attached, because getActivity() supplies the dialog's context
     * and its colours.
     */
    private void deleteAll() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_calllog);
        // The status bar flag and setStatusBarColor exist only from Lollipop (API 21), so older
        // devices skip this block and keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
        // MATCH_PARENT on both axes makes the dialog window fill the screen, with dialog_bg drawn
        // behind its layout.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.text_message);
        LinearLayout layoutClear = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        LinearLayout layoutOk = (LinearLayout) dialog.findViewById(R.id.layout_ok);
        layoutClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The OK handler dismisses the dialog, empties the shared in-memory list, redraws the
        // list, switches to the empty state and then wipes every row from the database. The helper
        // is opened and closed inside the click, so no connection stays open afterwards.
        layoutOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LauncherActivity.mCallLogData.clear();

                // recentCallLogAdapter is always assigned in onResume, which runs before the user
                // can tap the clear button. Because the adapter wraps the list that was just
                // cleared, it now reports zero items.
                recentCallLogAdapter.notifyDataSetChanged();

                RecentCallLog.ErrorMgs.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);

                CallLogDatabaseHelper call = new CallLogDatabaseHelper(getActivity());
                call.deleteAll();
                call.close();
            }
        });
        dialog.show();
    }

    /**
     * Turns "H:M" text into a 12-hour time with a lowercase am or pm. Only the first two
     * colon-separated parts are read, so "14:05:30" is treated as 14 and 5. It returns an empty
     * string when there are fewer than two parts or when either part is not an integer, for
     * example "" or "1405". Trace for "00:30": HOUR_OF_DAY is 0, so AM_PM is 0 and the suffix is
     * "am". HOUR is also 0, so the hour shows as "12". The result is "12:" plus the minute from
     * customFormat plus " am".
     */
    private String strAmPm(String string) {
        String[] split = string.split(":");
        String time = "";
        String aMpM = "";
        if (split.length >= 2) {
            try {
                int hr = Integer.parseInt(split[0]);
                int min = Integer.parseInt(split[1]);

                // The calendar only carries the hour and minute, and today's date is ignored.
                // Calendar is lenient by default, so an hour such as 25 rolls over to 1 o'clock on
                // the next day instead of throwing an error.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hr);
                calendar.set(Calendar.MINUTE, min);

                // AM_PM is 0 for Calendar.AM and 1 for Calendar.PM, so one branch always sets the
                // suffix. For "14:05" the value is 1, which gives "pm", and HOUR gives 2.
                if (calendar.get(Calendar.AM_PM) == 0)
                    aMpM = "am";
                else if (calendar.get(Calendar.AM_PM) == 1)
                    aMpM = "pm";
                String str_HR, str_min;
                // Calendar.HOUR runs from 0 to 11, so both midnight and noon come back as 0 and
                // are shown as "12".
                if (calendar.get(Calendar.HOUR) == 0)
                    str_HR = "12";
                else
                    str_HR = "" + CommonMethods.customFormat("00", calendar.get(Calendar.HOUR));
                str_min = CommonMethods.customFormat("00", calendar.get(Calendar.MINUTE));
                time = str_HR + ":" + str_min + " " + aMpM;
            } catch (NumberFormatException nfe) {
                // A parse failure returns the still-empty time string, the same result as input
                // with too few parts.
                return time;
            }
        }
        return time;
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus, and this check stops getWindowToken from
        // being called on null. The call closes any keyboard left open by an earlier screen.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) (getActivity()).getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Inflates the layout and finds its views, hides the empty state, then sets visibility from
     * the size of the shared list. An adapter is attached here only when the list is non-empty,
     * while onResume attaches one in every case.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recent_call_log, container, false);


        HDSupport.offset = 0;
        ErrorMgs = (RelativeLayout) rootView.findViewById(R.id.txtErrorMgs);
        clearLogButton = (LinearLayout) rootView.findViewById(R.id.imageview_clearLog);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.relative_bottom);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_recent_call);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        hideSoftKeyboard();
        // The empty state is hidden by default, so it appears only when the emptiness check below
        // turns it on.
        ErrorMgs.setVisibility(View.GONE);

        clearLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the shared list has at least one entry, so tapping
                // clear on an empty log does nothing.
                if (LauncherActivity.mCallLogData.size() > 0) {
                    confirmDeleteAll(RecentCallLog.this);
                }
            }
        });

        // For an empty list the empty state is shown and both the recycler and the bottom bar are
        // hidden. Otherwise the adapter wraps the shared list and the bottom bar is shown, while
        // the recycler keeps its visibility from the layout.
        if (LauncherActivity.mCallLogData.size() == 0) {
            ErrorMgs.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recentCallLogAdapter = new RecentCallLogAdapter(LauncherActivity.mCallLogData);
            recyclerView.setAdapter(recentCallLogAdapter);
            bottomLayout.setVisibility(View.VISIBLE);
        }


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every return to this fragment. It hides the keyboard, then replaces the layout
        // manager and the adapter so the rows are rebuilt from LauncherActivity.mCallLogData as it
        // is now. Unlike onCreateView, it also makes the recycler visible again when the list is
        // non-empty.
        super.onResume();
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) (getActivity()).getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size, so it can skip asking its parent to lay out again.
        recyclerView.setHasFixedSize(true);
        recentCallLogAdapter = new RecentCallLogAdapter(LauncherActivity.mCallLogData);
        recyclerView.setAdapter(recentCallLogAdapter);
        // Object.notify throws IllegalMonitorStateException unless the caller holds that object's
        // monitor, and the synchronized block provides it. The call wakes one thread waiting on
        // recyclerView, if there is one.
        synchronized (recyclerView) {
            recyclerView.notify();
        }
        // The same three visibility states as in onCreateView, worked out again because the shared
        // list may have changed while the fragment was paused.
        if (LauncherActivity.mCallLogData.size() == 0) {
            ErrorMgs.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            ErrorMgs.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Static wrapper that lets callers reach the private strAmPm through a fragment instance. Like
     * strAmPm, it returns an empty string for malformed input.
     */
    public static String formatCallTime(RecentCallLog recentCallLog, String dateTimeFormat) {
        return recentCallLog.strAmPm(dateTimeFormat);
    }

    /**
     * A non-static inner class, so it can use getContext, getActivity and bottomLayout from the
     * enclosing fragment. It has two row types, chosen by getItemViewType.
     */
    public class RecentCallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This stores the list reference that was passed in, not a copy. Both call sites pass
         * LauncherActivity.mCallLogData, so a removal here changes the shared list as well.
         */
        public List<RecentCallLogModel> _data;

        public RecentCallLogAdapter(List<RecentCallLogModel> _data) {
            this._data = _data;
        }

        @Override
        public int getItemCount() {
            // Reads the live size, so after notifyDataSetChanged any removal from the shared list
            // shows up in the item count.
            return _data.size();
        }

        /**
         * Holder for type 1 rows, which are inflated from adapter_calllog.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView contactName;
            public TextView dateText;
            public ImageView inOutIcon, contactPic;
            public RelativeLayout expandView, callView;
            public LinearLayout deleteLayout;

            public MyViewHolder(@NonNull View view) {
                super(view);
                contactPic = (ImageView) view.findViewById(R.id.contact_pic);
                contactName = (TextView) view.findViewById(R.id.contact_name);
                inOutIcon = (ImageView) view.findViewById(R.id.image_inorout);
                dateText = (TextView) view.findViewById(R.id.text_date);
                expandView = (RelativeLayout) view.findViewById(R.id.layoutExpandView);
                deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
                callView = (RelativeLayout) view.findViewById(R.id.layoutCallView);
            }
        }

        // Header View //

        public class MyViewHolderHead extends RecyclerView.ViewHolder {
            /**
             * Holder for type 2 rows, inflated from item_calllog_head. It has the same views as a
             * plain row plus headerText, which shows the model's getShowDate value.
             */
            public TextView contactName, headerText, dateText;
            public ImageView inOutIcon, contactPic;
            public RelativeLayout expandView, callView;
            public LinearLayout deleteLayout;

            public MyViewHolderHead(@NonNull View view) {
                super(view);
                headerText = (TextView) view.findViewById(R.id.txt_head);
                contactPic = (ImageView) view.findViewById(R.id.contact_pic);
                contactName = (TextView) view.findViewById(R.id.contact_name);
                inOutIcon = (ImageView) view.findViewById(R.id.image_inorout);
                dateText = (TextView) view.findViewById(R.id.text_date);
                expandView = (RelativeLayout) view.findViewById(R.id.layoutExpandView);
                deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
                callView = (RelativeLayout) view.findViewById(R.id.layoutCallView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder ourHolder, final int position) {
            final RecentCallLogModel ourModel = _data.get(position);
            switch (ourHolder.getItemViewType()) {
                case 1:
                    final MyViewHolder holder = (MyViewHolder) ourHolder;
                    // Shows the phone number when the name is empty or just repeats the number.
                    // getCall_Name must not return null, because equals is called on it.
                    if (ourModel.getCall_Name().equals("") || ourModel.getCall_Name().equals(ourModel.getCall_phoneNumber())) {
                        holder.contactName.setText(ourModel.getCall_phoneNumber());
                    } else {
                        holder.contactName.setText(ourModel.getCall_Name());
                    }
                    try{
                        // A blank or whitespace-only thumbnail counts as missing. Such rows get
                        // the placeholder at position % 6, so position 13 uses index 1.
                        if (ourModel.getThumb() != null && ourModel.getThumb().trim().length() > 0) {
                            Picasso.with(getContext()).load(ourModel.getThumb()).into(holder.contactPic);
                        } else {
                            Picasso.with(getContext()).load(materialColors.get(position % materialColors.size())).into(holder.contactPic);
                        }
                    }catch (OutOfMemoryError e)
                    {
                        // If the Picasso call throws OutOfMemoryError on this thread, the row
                        // shows the default avatar and binding carries on instead of crashing.
                        holder.contactPic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.contact_avatar));
                        e.printStackTrace();
                    }
                    // Only a duration of exactly "00:00" (case is ignored) picks the call_canceled
                    // icon and a fixed "00:00 Min". Any other value picks sent_call and the stored
                    // duration, so a call time of "14:05" with duration "02:10" becomes strAmPm's
                    // output followed by ", 02:10 Min".
                    if (ourModel.getCall_duration().equalsIgnoreCase("00:00")) {
                        //Miss Log
                        holder.inOutIcon.setImageResource(R.drawable.call_canceled);
                        holder.dateText.setText(formatCallTime(RecentCallLog.this, ourModel.getCallDaylog()) + ", 00:00" + " Min");
                    } else {
                        // Dailed Log
                        holder.inOutIcon.setImageResource(R.drawable.sent_call);
                        holder.dateText.setText(formatCallTime(RecentCallLog.this, ourModel.getCallDaylog()) + ", " + ourModel.getCall_duration() + " Min");
                    }
                    // Tapping the row body switches the delete strip between GONE and VISIBLE.
                    holder.expandView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (holder.deleteLayout.getVisibility() == View.GONE) {
                                holder.deleteLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.deleteLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Clears HDSupport.callfromDialerFragment before handing the number, name and
                    // thumbnail to Home's shared instance. The thumbnail may be null and is passed
                    // either way.
                    holder.callView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HDSupport.callfromDialerFragment = false;
                            if (ourModel.getThumb() != null) {
                                Home.instance().setAddresGoToDialerAndCall(ourModel.getCall_phoneNumber(), ourModel.getCall_Name(), ourModel.getThumb());
                            } else {
                                Home.instance().setAddresGoToDialerAndCall(ourModel.getCall_phoneNumber(), ourModel.getCall_Name(), ourModel.getThumb());
                            }
                        }
                    });
                    // Per-row delete uses the same confirmation dialog layout as clear-all, so
                    // Cancel only dismisses and OK removes this row.
                    holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   final Dialog dialog = new Dialog(getActivity());
                                                                   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                   dialog.setContentView(R.layout.dialog_delete_calllog);
                                                                   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                                       dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                                       dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
                                                                   }
                                                                   dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
                                                                   dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                                                   TextView txtMessage = (TextView) dialog.findViewById(R.id.text_message);
                                                                   LinearLayout layoutClear = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                                                                   LinearLayout layoutOk = (LinearLayout) dialog.findViewById(R.id.layout_ok);
                                                                   layoutClear.setOnClickListener(new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           dialog.dismiss();
                                                                       }
                                                                   });

                                                                   layoutOk.setOnClickListener(new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           dialog.dismiss();
                                                                           // position is the index at bind time.
                                                                           // notifyDataSetChanged on the next line rebinds
                                                                           // every visible row, so the listeners are re-created
                                                                           // with the shifted indices before another delete can
                                                                           // happen.
                                                                           _data.remove(position);
                                                                           recentCallLogAdapter.notifyDataSetChanged();
                                                                           // After the last row is removed, the empty state and
                                                                           // the bottom bar switch over, but the recycler
                                                                           // itself stays visible.
                                                                           if (_data.size() <= 0) {
                                                                               ErrorMgs.setVisibility(View.VISIBLE);
                                                                               bottomLayout.setVisibility(View.GONE);
                                                                           }
                                                                           CallLogDatabaseHelper call = new CallLogDatabaseHelper(getActivity());
                                                                           // The database row is deleted by the captured
                                                                           // model's call id, not by position, so it always
                                                                           // matches the entry removed from the list.
                                                                           call.deleteCalllogId(ourModel.getCall_id());
                                                                           call.close();
                                                                       }
                                                                   });
                                                                   dialog.show();
                                                               }
                                                           }
                    );
                    break;
                case 2:
                    // Header row. The name fallback, photo, icon and delete flow match the plain
                    // row.
                    final MyViewHolderHead headHolder = (MyViewHolderHead) ourHolder;
                    if (ourModel.getCall_Name().equals("") || ourModel.getCall_Name().equals(ourModel.getCall_phoneNumber())) {
                        headHolder.contactName.setText(ourModel.getCall_phoneNumber());
                    } else {
                        headHolder.contactName.setText(ourModel.getCall_Name());
                    }

                    // Only type 2 rows have headerText, and it takes the model's show-date string
                    // unchanged.
                    headHolder.headerText.setText(ourModel.getShowDate());
                    try{
                        if (ourModel.getThumb() != null && ourModel.getThumb().trim().length() > 0) {
                            Picasso.with(getContext()).load(ourModel.getThumb()).into(headHolder.contactPic);
                        } else {
                            Picasso.with(getContext()).load(materialColors.get(position % materialColors.size())).into(headHolder.contactPic);
                        }
                    }catch (OutOfMemoryError e)
                    {
                        headHolder.contactPic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.contact_avatar));
                        e.printStackTrace();
                    }
                    // Same duration rule as plain rows: "00:00" picks the call_canceled icon and a
                    // fixed time, and anything else shows the stored duration.
                    if (ourModel.getCall_duration().equalsIgnoreCase("00:00")) {
                        headHolder.inOutIcon.setImageResource(R.drawable.call_canceled);
                        headHolder.dateText.setText(formatCallTime(RecentCallLog.this, ourModel.getCallDaylog()) + ", 00:00" + " Min");
                    } else {
                        headHolder.inOutIcon.setImageResource(R.drawable.sent_call);
                        headHolder.dateText.setText(formatCallTime(RecentCallLog.this, ourModel.getCallDaylog()) + ", " + ourModel.getCall_duration() + " Min");
                    }

                    headHolder.expandView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (headHolder.deleteLayout.getVisibility() == View.GONE) {
                                headHolder.deleteLayout.setVisibility(View.VISIBLE);
                            } else {
                                headHolder.deleteLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                    headHolder.callView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HDSupport.callfromDialerFragment = false;
                            if (ourModel.getThumb() != null) {
                                Home.instance().setAddresGoToDialerAndCall(ourModel.getCall_phoneNumber(), ourModel.getCall_Name(), ourModel.getThumb());
                            } else {
                                Home.instance().setAddresGoToDialerAndCall(ourModel.getCall_phoneNumber(), ourModel.getCall_Name(), ourModel.getThumb());
                            }
                        }
                    });
                    // Same confirmation flow as plain rows. The delete removes the bind-time
                    // position from the shared list and deletes by the model's call id.
                    headHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       final Dialog dialog = new Dialog(getActivity());
                                                                       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                       dialog.setContentView(R.layout.dialog_delete_calllog);
                                                                       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                                           dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                                           dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
                                                                       }
                                                                       dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
                                                                       dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                                                       TextView txtMessage = (TextView) dialog.findViewById(R.id.text_message);
                                                                       LinearLayout layoutClear = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                                                                       LinearLayout layoutOk = (LinearLayout) dialog.findViewById(R.id.layout_ok);
                                                                       layoutClear.setOnClickListener(new View.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(View v) {
                                                                               dialog.dismiss();
                                                                           }
                                                                       });

                                                                       layoutOk.setOnClickListener(new View.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(View v) {
                                                                               dialog.dismiss();
                                                                               _data.remove(position);
                                                                               recentCallLogAdapter.notifyDataSetChanged();
                                                                               if (_data.size() <= 0) {
                                                                                   ErrorMgs.setVisibility(View.VISIBLE);
                                                                                   bottomLayout.setVisibility(View.GONE);
                                                                               }
                                                                               CallLogDatabaseHelper call = new CallLogDatabaseHelper(getActivity());
                                                                               call.deleteCalllogId(ourModel.getCall_id());
                                                                               call.close();
                                                                           }
                                                                       });
                                                                       dialog.show();
                                                                   }
                                                               }
                    );
            }
        }

            @Override
            public int getItemViewType(int position) {
                // A model whose isBlDate is true gets type 1, the plain adapter_calllog row.
                // Otherwise it gets type 2, the item_calllog_head row with a header.
                if(_data.get(position).isBlDate())
                {
                    return 1;
                }
                else
                {
                    return 2;
                }
            }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView;
            // Any type other than 1 or 2 falls back to the plain row, so a holder is always
            // returned. Rows are inflated without attaching to the parent because RecyclerView
            // attaches them itself.
            switch (i) {
                case 1:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.adapter_calllog, viewGroup, false);
                    return new MyViewHolder(itemView);
                case 2:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_calllog_head, viewGroup, false);
                    return new MyViewHolderHead(itemView);
                default:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.adapter_calllog, viewGroup, false);
                    return new MyViewHolder(itemView);
            }

        }
    }
}
