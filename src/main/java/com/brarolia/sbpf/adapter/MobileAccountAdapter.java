/*
 * Shows UserInfo accounts by mobile number, one row per account with a clear icon. A tap on the
 * row and a tap on the clear icon both call the same ItemClickListener with the row's UserInfo, so
 * the receiver must tell them apart by the View it gets. setData replaces the list and redraws
 * every row. There is no setter for the listener, so the constructor's listener is used for the
 * adapter's whole life.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.listener.ItemClickListener;

import java.util.List;

public class MobileAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ItemClickListener listener;
    /**
     * Null until setData is first called.
     */
    private List<UserInfo> items;


    private final LayoutInflater inflater;

    public MobileAccountAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<UserInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, before any setData.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MobileAccountHolder mobileAccountHolder = (MobileAccountHolder) holder;
        final UserInfo userInfo = items.get(position);
        mobileAccountHolder.accountText.setText(userInfo.getMobile());

        // The anonymous handler reads the listener field when the click happens and captures
        // userInfo. A recycled row therefore reports the account it was most recently bound to.
        mobileAccountHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, userInfo);
            }
        });

        // Sends the same UserInfo as the row tap; only v differs between the two.
        mobileAccountHolder.clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, userInfo);
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated from item_all_account and attached to its parent only later, by
        // RecyclerView.
        return new MobileAccountHolder(inflater.inflate(R.layout.item_all_account, parent, false));
    }

    /**
     * Holds the clear icon, mobile text and row layout of one account.
     */
    public static class MobileAccountHolder extends RecyclerView.ViewHolder {
        ImageView clearIcon;
        TextView accountText;
        RelativeLayout rowLayout;


        public MobileAccountHolder(View itemView) {
            super(itemView);
            clearIcon = itemView.findViewById(R.id.iv_clear_account);
            accountText = itemView.findViewById(R.id.tv_account);
            rowLayout = itemView.findViewById(R.id.rl);
        }
    }
}
