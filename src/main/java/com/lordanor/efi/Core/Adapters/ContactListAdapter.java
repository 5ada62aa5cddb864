/*
 * RecyclerView adapter that shows AddressBookContact items as ContactRow views of one fixed width.
 * A tap toggles a contact's added state through the row and reports the item to the listener,
 * which also decides whether more contacts may be added. The adapter keeps the caller's list by
 * reference; UpdateArr swaps in a new list and redraws every row.
 */
package com.lordanor.efi.Core.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.efi.Core.Components.Row.ContactRow;
import com.lordanor.efi.Objects.AddressBookContact;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.MyViewHolder> {

    private List<AddressBookContact> items;
    private Context context;
    private ContactRowEvents listener;
    private int Width;

    public interface ContactRowEvents {
        void onClickItem(AddressBookContact item, View v);

        /**
         * Consulted only when a tap would add a contact, never when it would remove one.
         */
        boolean CanBeAddMoreContact();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public MyViewHolder(ContactRow view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The state the contact would move to; for example, a contact not yet added gives
            // true.
            Boolean newState = !items.get(getAdapterPosition()).GetIsAdded();
            // && binds tighter than ||, so removals always pass, while additions pass only if the
            // listener allows more. An added contact gives newState false and proceeds without
            // asking the listener.
            if (listener.CanBeAddMoreContact() && newState || !newState){
                ((ContactRow)v).Click();
                listener.onClickItem(items.get(getAdapterPosition()),v);
            }

        }


        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public ContactListAdapter(Context context, List<AddressBookContact> data, ContactRowEvents listener, int width) {
        this.items = data;
        this.context = context;
        this.listener = listener;
        this.Width = width;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row gets the width given to the constructor.
        ContactRow v = new ContactRow(context, Width);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AddressBookContact item = items.get(position);
        ((ContactRow) holder.itemView).UpdateData(item);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because no finer change information is
     * given.
     */
    public void UpdateArr(ArrayList<AddressBookContact> data){
        items =data;
        this.notifyDataSetChanged();
    }
}
