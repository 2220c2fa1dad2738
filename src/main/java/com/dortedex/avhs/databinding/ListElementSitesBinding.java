/*
 * Declares the typed view fields and the model slot for a site list row, and the static ways to
 * get one. Every inflate variant inflates R.layout.list_element_sites and casts the result, while
 * bind wraps a view that has already been inflated. The overloads that take no component pass
 * DataBindingUtil.getDefaultComponent(). A concrete subclass supplies setViewModel and passes the
 * views it found to the constructor.
 */
package com.dortedex.avhs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.avhs.R;
import com.dortedex.avhs.sites.SiteListItemViewModel;

public abstract class ListElementSitesBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout siteRowDevicesContainer;
    @NonNull
    public final ImageView siteRowDevicesIcon;
    @NonNull
    public final ImageView siteRowIcon;
    @NonNull
    public final TextView siteRowInfo;
    @NonNull
    public final TextView siteRowNumberOfDevices;
    @NonNull
    public final TextView siteRowTitle;
    /**
     * getViewModel reads this field; this class never assigns it, so it stays null until a
     * subclass stores a model.
     */
    @Bindable
    protected SiteListItemViewModel mViewModel;

    /**
     * The views are resolved by the caller and only stored here; _localFieldCount is the number of
     * observable slots passed on to ViewDataBinding.
     */
    protected ListElementSitesBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout siteRowDevicesContainer, ImageView siteRowDevicesIcon, ImageView siteRowIcon, TextView siteRowInfo, TextView siteRowNumberOfDevices, TextView siteRowTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.siteRowDevicesContainer = siteRowDevicesContainer;
        this.siteRowDevicesIcon = siteRowDevicesIcon;
        this.siteRowIcon = siteRowIcon;
        this.siteRowInfo = siteRowInfo;
        this.siteRowNumberOfDevices = siteRowNumberOfDevices;
        this.siteRowTitle = siteRowTitle;
    }

    @Nullable
    public SiteListItemViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable SiteListItemViewModel viewModel);

    @NonNull
    public static ListElementSitesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListElementSitesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ListElementSitesBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_element_sites, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ListElementSitesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListElementSitesBinding inflate(LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ListElementSitesBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_element_sites, null, false, bindingComponent);
    }

    @NonNull
    public static ListElementSitesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListElementSitesBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ListElementSitesBinding) bind(bindingComponent, view, R.layout.list_element_sites);
    }
}
