/*
 * Backs a RecyclerView list of contacts showing name, number and photo, and filters it by name.
 * The constructor copies the given list into arrayList minus its first entry. Rows, the item count
 * and the getImage, getName and getPhone lookups all read arrayList, while _data stays the full
 * source that filter rebuilds arrayList from.
 */
package calsatra.calls.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calsatra.calls.ContactDetailsSupport.ContactDetails;
import calsatra.calls.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContactAdapterForTC extends RecyclerView.Adapter<ContactAdapterForTC.MyViewHolder>
{
    public ArrayList<ContactDetails> arrayList;
    public List<ContactDetails> _data;
    public Context mContext;
    @NonNull
    public static List<Integer> materialColors = Arrays.asList(R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar);

    public ContactAdapterForTC(List<ContactDetails> data, Context context)
    {
        // _data keeps the caller's list itself, not a copy, so later changes to it show up in the
        // next filter call.
        this._data = data;
        mContext = context;
        arrayList = new ArrayList<ContactDetails>();
        this.arrayList.addAll(_data);
        // The first entry is left out of the displayed list
        if (arrayList.size() > 0)
        {
            arrayList.remove(0);
        }
    }

    /**
     * Positions index the currently shown, filtered list, not _data.
     */
    public Uri getImage(int pos)
    {
        final ContactDetails contact = arrayList.get(pos);
        return (contact.getContactImageUrl());
    }

    public String getName(int pos)
    {
        final ContactDetails contact = arrayList.get(pos);
        return (contact.getName());
    }

    public String getPhone(int pos)
    {
        final ContactDetails contact = arrayList.get(pos);
        return (contact.getPhone());
    }

    /**
     * The query is lowercased with the default locale and matched as a substring of each
     * lowercased name. Blank or whitespace-only text restores every entry of _data, including the
     * first one the constructor dropped. Example: Al becomes al and matches Sally but not Bob.
     */
    public void filter(String newText)
    {
        //Search text for matches and call recyclerView to refresh
        newText = newText.toLowerCase(Locale.getDefault());
        arrayList.clear();
        // Trimming is used only for this blank check; a query such as " al" keeps its leading
        // space when matched.
        if (newText.trim().length() <= 0)
        {
            arrayList.addAll(_data);
        }
        else
        {
            for (ContactDetails contact : _data)
            {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(newText))
                {
                    arrayList.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }

    @Override
    @NonNull
    public ContactAdapterForTC.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.add_favourite_adapter_contact, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
    {
        final ContactDetails contactDetails = arrayList.get(position);
        if (contactDetails.getName().equals(contactDetails.getPhone()))
        {
            holder.txtName.setText(contactDetails.getPhone());
        }
        else
        {
            holder.txtName.setText(contactDetails.getName());
        }
        holder.txtNumber.setText(contactDetails.getPhone());
        holder.mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


            }
        });
        // The loads are wrapped so that an OutOfMemoryError while loading falls back to the
        // bundled avatar instead of ending the bind.
        try
        {
            if (contactDetails.getContactImageUrl() == null)
            {
                Picasso.with(mContext).load(materialColors.get(position % materialColors.size())).into(holder.imgcontact);
            }
            else
            {
                Picasso.with(mContext).load(contactDetails.getContactImageUrl()).into(holder.imgcontact);
            }
        }
        catch (OutOfMemoryError e)
        {
            Picasso.with(mContext).load(R.drawable.contact_avatar).into(holder.imgcontact);
            e.printStackTrace();
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtName, txtNumber;
        public ImageView imgcontact;
        public RelativeLayout mainLayout;

        /**
         * Views are looked up once per inflated row; each id must exist in
         * add_favourite_adapter_contact, or the field is null and binding fails.
         */
        public MyViewHolder(@NonNull View view)
        {
            super(view);
            txtName = (TextView) view.findViewById(R.id.name);
            txtNumber = (TextView) view.findViewById(R.id.no);
            imgcontact = (ImageView) view.findViewById(R.id.pic);
            mainLayout = (RelativeLayout) view.findViewById(R.id.realtiveLayout_Mainid);
        }
    }
}
