package com.dortedex.avhs.accountlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortedex.avhs.BottomMenuFragment;
import com.dortedex.avhs.R;

public class AccountsBottomMenuFragment extends BottomMenuFragment {

    private View.OnClickListener removeAccountCallback;

    /**
     * The callback is set on the fragment directly rather than through arguments, so it is not
     * restored if the system recreates the fragment; BottomMenuFragment then closes the menu.
     */
    public static void show(FragmentManager fragmentManager, View.OnClickListener removeAccountCallback) {
        AccountsBottomMenuFragment fragment = new AccountsBottomMenuFragment();
        fragment.removeAccountCallback = removeAccountCallback;
        fragment.show(fragmentManager);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bottom_menu_accounts, null);
        dialog.setContentView(contentView);

        View itemView = contentView.findViewById(R.id.remove_account_bottom_menu_item);
        // The click listener is wrapped using the base class's helper.
        itemView.setOnClickListener(createWrapperOnClickListener(removeAccountCallback));

        setUpLayoutListener(contentView, dialog);
    }
}
