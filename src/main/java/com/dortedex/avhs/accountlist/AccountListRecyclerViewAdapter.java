/*
 * Shows one row per stored account, each bound to its own AccountListItemViewModel carrying the
 * login helper and the menu and click listeners. updateAccounts rebuilds the row models in sorted
 * order and gives each account's unique id a numeric item id the first time it appears. getItemId
 * returns that id so RecyclerView can track rows across refreshes.
 */
package com.dortedex.avhs.accountlist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.databinding.ListElementAccountsBinding;
import com.dortedex.avhs.login.LoginHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountListRecyclerViewAdapter extends RecyclerView.Adapter<AccountListRecyclerViewAdapter.ViewHolder> {

    /**
     * Maps an account's unique id to its item id. Entries are only added, so the map's size is
     * always the next unused id: accounts A and B get 0 and 1, and if A is later removed and C
     * added, C gets 2 while B keeps 1.
     */
    private final Map<String, Integer> stableAccountAdapterIds = new HashMap<>();
    private final List<AccountListItemViewModel> viewModels = new ArrayList<>();
    private final AccountsViewModel.OnMenuClickListener menuClickListener;
    private final AccountsViewModel.OnAccountClickListener accountClickListener;

    private final LoginHelper loginHelper;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ListElementAccountsBinding binding;

        private ViewHolder(ListElementAccountsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    AccountListRecyclerViewAdapter(List<Account> accounts, LoginHelper loginHelper,
                                   AccountsViewModel.OnMenuClickListener menuClickListener,
                                   AccountsViewModel.OnAccountClickListener accountClickListener) {
        this.loginHelper = loginHelper;
        this.menuClickListener = menuClickListener;
        this.accountClickListener = accountClickListener;

        // RecyclerView allows switching stable-id mode only before the adapter has observers, so
        // it is set here, before any list can attach.
        setHasStableIds(true);
        updateAccounts(accounts);
    }

    @Override
    public AccountListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ListElementAccountsBinding binding = DataBindingUtil.inflate(layoutInflater,
                R.layout.list_element_accounts, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final AccountListRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.binding.setViewModel(viewModels.get(position));
    }

    @Override
    public int getItemCount() {
        return viewModels.size();
    }

    @Override
    public long getItemId(int position) {
        // Every account in viewModels received an entry in updateAccounts, so this lookup finds a
        // value to unbox.
        return stableAccountAdapterIds.get(viewModels.get(position).getAccount().getUniqueId());
    }

    void updateAccounts(List<Account> accounts) {
        viewModels.clear();

        // Sorts the caller's list in place, using Account's natural ordering.
        Collections.sort(accounts);

        for (Account account : accounts) {
            viewModels.add(new AccountListItemViewModel(account, loginHelper, menuClickListener,
                    accountClickListener));
            if (!stableAccountAdapterIds.containsKey(account.getUniqueId())) {
                stableAccountAdapterIds.put(account.getUniqueId(), stableAccountAdapterIds.size());
            }
        }
        // Rebinds all rows; with stable ids, RecyclerView can match accounts that remain to their
        // existing views.
        notifyDataSetChanged();
    }
}
