/*
 * Shows stored messages as RecyclerView rows and lets the user delete one after a confirmation
 * dialog. onBindViewHolder fills each row from a MessageItem and picks a strong or light blue
 * style from its first flag. It shows a picture only for type 3 messages with a non-blank URL.
 * Confirming a delete removes the item from _data and refreshes the adapter held statically in
 * MessageCenter. It then switches that screen to its empty state when nothing is left, and finally
 * deletes the message from the database by its id.
 */
package calsatra.calls.adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.adapters.items.MessageItem;
import calsatra.calls.data.sqlite.CallLogDatabaseHelper;
import calsatra.calls.ui.messagecenter.MessageCenter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MyViewHolder>
{

    /**
     * _data is the caller's list itself; removals made here change it directly.
     */
    public List<MessageItem> _data;
    public Context context;

    public MessageCenterAdapter(Context context, List<MessageItem> _data)
    {
        this._data = _data;
        this.context = context;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_message_center, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i)
    {
        final MessageItem object = _data.get(i);
        holder.topText.setText(object.getTitle());
        holder.bottomText.setText(object.getSubTitle());
        holder.dateText.setText(object.getDateTime());
        holder.monthText.setText(object.getStrMonth());
        // Rows are recycled, so both branches set the background and both text colours; setting
        // them in only one branch would leave a reused row styled for its previous message.
        if (object.getIntfirst() == 1)
        {
            holder.colorLayout.setBackgroundResource(R.drawable.bg_message_blue_curved);
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.monthText.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            holder.colorLayout.setBackgroundResource(R.drawable.bg_message_light_blue_curved);
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.second_color));
            holder.monthText.setTextColor(ContextCompat.getColor(context, R.color.second_color));
        }
        // Only messages of type 3 carry an image
        if (object.getType() == 3)
        {
            // The null check comes first so trim is never called on null. Visibility is set in
            // every branch because a recycled row may still show an earlier picture.
            if ((object.getStrImageUrl() != null) && (object.getStrImageUrl().trim().length() > 0))
            {
                Picasso.with(context).load(object.getStrImageUrl()).into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.image.setVisibility(View.GONE);
            }
        }
        else
        {
            // Every type other than 3 hides the image view, as does a type 3 without an image.
            holder.image.setVisibility(View.GONE);
        }
        holder.deleteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on each tap. On Lollipop and later it also draws the
                // system bar background and tints the status bar, and MATCH_PARENT makes it cover
                // the whole window.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_calllog);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                }
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView tvMessageHead = (TextView) dialog.findViewById(R.id.message_head);
                // The dialog_delete_calllog layout is reused here, with its heading replaced for
                // messages.
                tvMessageHead.setText("clear message");

                LinearLayout layoutCancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                LinearLayout layoutOk = (LinearLayout) dialog.findViewById(R.id.layout_ok);

                layoutCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                layoutOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        // i is the row position captured at bind time, and object is the item
                        // bound then; the list removal uses that position, while the database
                        // delete uses the item's id.
                        _data.remove(i);
                        MessageCenter.messageAdapter.notifyDataSetChanged();

                        // An empty list switches the MessageCenter screen to its empty state
                        // through static views held by that screen.
                        if (_data.size() <= 0)
                        {
                            MessageCenter.image_notification.setVisibility(View.VISIBLE);
                            MessageCenter.relative_bottom.setVisibility(View.GONE);
                        }
                        //delete messages
                        CallLogDatabaseHelper callLogDatabaseHelper = new CallLogDatabaseHelper(context);
                        // A helper is opened for this one delete and closed right after, once the
                        // in-memory list has already changed.
                        callLogDatabaseHelper.deleteMessage(object.getId());
                        callLogDatabaseHelper.close();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return _data.size();
    }

    /**
     * Unlike the contact adapter's holder this is a non-static inner class, so each holder keeps a
     * reference to its adapter; views are looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView topText, bottomText, dateText, monthText;
        public RelativeLayout colorLayout;
        public LinearLayout deleteLayout;

        public MyViewHolder(@NonNull View itemView)
        {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_adds);
            colorLayout = (RelativeLayout) itemView.findViewById(R.id.RelLayColorForMessage);
            topText = (TextView) itemView.findViewById(R.id.txtMessageTop);
            bottomText = (TextView) itemView.findViewById(R.id.txtMessageBottom);
            dateText = (TextView) itemView.findViewById(R.id.txtMessageDate);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.layout_delete);
            monthText = (TextView) itemView.findViewById(R.id.txtMessageMonth);

        }
    }
}
