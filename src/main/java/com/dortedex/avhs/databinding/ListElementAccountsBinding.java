/*
 * Declares the binding for the list_element_accounts layout: four view references, a bindable
 * AccountListItemViewModel and static factories that inflate or attach the layout. Each inflate or
 * bind overload without a component argument passes DataBindingUtil.getDefaultComponent() to its
 * deprecated counterpart. That counterpart hands the layout id to ViewDataBinding. The subclass
 * ListElementAccountsBindingImpl supplies setViewModel.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;
import com.dortedex.avhs.accountlist.AccountListItemViewModel;

public abstract  class ListElementAccountsBinding extends ViewDataBinding {
    @NonNull
    public final ImageView accountIcon;
    @NonNull
    public final TextView manualLoginTextview;
    @NonNull
    public final ImageView moreMenuIcon;
    @NonNull
    public final TextView usernameTextView;
    @Bindable
    protected AccountListItemViewModel mViewModel;
    protected ListElementAccountsBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView accountIcon, TextView manualLoginTextview, ImageView moreMenuIcon, TextView usernameTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accountIcon = accountIcon;
        this.manualLoginTextview = manualLoginTextview;
        this.moreMenuIcon = moreMenuIcon;
        this.usernameTextView = usernameTextView;
    }
    public abstract void setViewModel(@Nullable AccountListItemViewModel viewModel);
    @Nullable
    public AccountListItemViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root supplies the layout parameters; when attachToRoot is true, the inflated view is
        // also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ListElementAccountsBinding>inflateInternal(inflater, R.layout.list_element_accounts, root, attachToRoot, component);
    }
    @NonNull
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater) {
        // This inflates with no parent and without attaching, so the caller adds the returned root
        // view itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ListElementAccountsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ListElementAccountsBinding>inflateInternal(inflater, R.layout.list_element_accounts, null, false, component);
    }
    /**
     * This wraps a view already inflated from list_element_accounts instead of inflating a new
     * one.
     */
    public static ListElementAccountsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ListElementAccountsBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the binding created for this layout id is of this type.
        return (ListElementAccountsBinding)bind(component, view, R.layout.list_element_accounts);
    }
}
