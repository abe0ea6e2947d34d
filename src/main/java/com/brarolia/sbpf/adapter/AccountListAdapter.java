/*
 * Shows a list of UserInfo accounts as rows of a BaseListAdapter, which calls createItemViewHolder
 * and bindItem for each row. setData hands the list to the base class and also keeps it in items,
 * and bindItem and getDataCount read only that field, so no rows appear before setData. Each row
 * marks the account that matches AMTApplication's current user and the one whose id is stored
 * under KEY_MAIN_USER_ID. Taps on the row and on its more icon go to the ItemClickListener with
 * the row's UserInfo as data.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;

import java.util.List;

public class AccountListAdapter extends BaseListAdapter<UserInfo> {
    private final Context context;
    private ItemClickListener listener;
    /**
     * The same list given to the base class in setData; it stays null until setData is first
     * called.
     */
    private List<UserInfo> items;
    private String filter;

    private final LayoutInflater inflater;

    public AccountListAdapter(Context context, ItemClickListener listener, String filter) {
        super(context);
        this.context = context;
        this.filter = filter;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createItemViewHolder only ever builds AccountHolder instances.
        AccountHolder accountHolder = (AccountHolder) holder;
        final UserInfo item = items.get(position);
        ImageLoader.getInstance().loadCenterCropRound(accountHolder.linkIcon, item.getHeadImg(), 0, 4);
        accountHolder.nameView.setText(item.getNickName());
        accountHolder.idView.setText("ID: " + item.getUserId());
        // The null check runs before getUserId is read from the current user; TextUtils.equals
        // also accepts a null id on either side.
        if (AMTApplication.getUserInfo() != null && TextUtils.equals(item.getUserId(), AMTApplication.getUserInfo().getUserId())) {
            accountHolder.loginIcon.setVisibility(View.VISIBLE);
        } else {
            accountHolder.loginIcon.setVisibility(View.GONE);
        }
        // The main-account badge depends only on the value SpUtils returns for KEY_MAIN_USER_ID,
        // cast to CharSequence for the comparison.
        if (TextUtils.equals(item.getUserId(), (CharSequence) SpUtils.get("KEY_MAIN_USER_ID", ""))) {
            accountHolder.mainView.setVisibility(View.VISIBLE);
        } else {
            accountHolder.mainView.setVisibility(View.GONE);
        }
        // Backgrounds are applied on every bind, so a recycled row gets the same shapes whichever
        // item it showed before.
        ShapeUtil.setShapeBackground(accountHolder.itemLayout, 0, 0, 6, R.color.color_ffffff);
        ShapeUtil.setShapeBackground(accountHolder.mainView, 0, 0, 2, R.color.color_ffecec);
        // The row and the more icon both report the same UserInfo, so the listener has to tell the
        // two taps apart by the View it receives.
        ClickUtils.setOnClick(accountHolder.itemLayout, listener, item);
        ClickUtils.setOnClick(accountHolder.moreView, listener, item);
    }

    @Override
    public int getDataCount() {
        // Returns 0 while items is still null, that is, before setData.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new AccountHolder(inflater.inflate(R.layout.item_account2, parent, false));
    }

    /**
     * withRefreshView is not passed on. The other three flags and a 0 go to the base setData, and
     * then items is set and every row is redrawn.
     */
    public void setData(List<UserInfo> data, boolean withRefreshView, boolean withLoadMoreView, boolean withFooterView, boolean withNoMoreView) {
        super.setData(data, withLoadMoreView, withFooterView, withNoMoreView, 0);
        items = data;
        notifyDataSetChanged();
    }

    /**
     * Only later binds pick up the new listener, because bindItem hands the field's current value
     * to ClickUtils. Rows already on screen keep the old listener until they are rebound.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated item_account2 layout, so bindItem does not
     * search for them again.
     */
    protected static class AccountHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView nameView;
        ImageView moreView, linkIcon, loginIcon;
        TextView mainView;
        TextView idView;

        public AccountHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_history_rl);
            nameView = itemView.findViewById(R.id.name_tv);
            moreView = itemView.findViewById(R.id.more_iv);
            linkIcon = itemView.findViewById(R.id.link_icon);
            loginIcon = itemView.findViewById(R.id.login_icon);
            mainView = itemView.findViewById(R.id.main_tv);
            idView = itemView.findViewById(R.id.id_tv);
        }
    }
}
