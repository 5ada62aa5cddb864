/*
 * RecyclerView adapter that lists BluetoothDevice entries as BluetoothRow views of one fixed
 * width. A tap passes the device at the tapped position, together with the row view, to the
 * listener. The list is held by reference, and the adapter has no method of its own to announce
 * changes, so whoever mutates the list must notify it.
 */
package com.lordanor.efi.Core.Adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.efi.Core.Components.Row.BluetoothRow;

import java.util.ArrayList;

public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.MyViewHolder> {

    private ArrayList<BluetoothDevice> items;
    private Context context;
    private DevicesListRowEvents listener;
    private int Width;

    public interface DevicesListRowEvents {
        void onClickItem(BluetoothDevice dev, View v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public MyViewHolder(BluetoothRow view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so the reported device is whatever the list holds
            // there now.
            listener.onClickItem(items.get(getAdapterPosition()),v);
        }


        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public DevicesListAdapter(Context context,ArrayList<BluetoothDevice> data,DevicesListRowEvents listener, int width) {
        this.items = data;
        this.context = context;
        this.listener = listener;
        this.Width = width;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row shares the width given to the constructor.
        BluetoothRow v = new BluetoothRow(context,Width);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BluetoothDevice item = items.get(position);
        ((BluetoothRow) holder.itemView).UpdateData(item);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
