/*
 * Abstract binding for a history list row. It holds the row layout and two text views, plus three
 * bindable variables: the click callback, the history type and the pen transaction. The subclass
 * implements the setters, and the getters here return the stored fields. The static inflate and
 * bind factories resolve R.layout.history_item_layout, and the overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.lordevo.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.enums.HistoryType;
import com.lordevo.router.ui.customviews.BaseLinearLayout;
import com.lordevo.router.ui.fragments.history.list.HistoryItemClickCallback;

public abstract class HistoryItemLayoutBinding extends ViewDataBinding {
    public final BaseLinearLayout historyItemLayout;
    public final TextView textDateReceived;
    public final TextView textFileName;
    /**
     * The subclass setters store into these fields and notify property ids 1, 5 and 10 for
     * callback, type and transaction.
     */
    @Bindable
    protected HistoryItemClickCallback mClickCallback;
    @Bindable
    protected HistoryType mHistoryType;
    @Bindable
    protected PenTransactionBean mTransaction;

    protected HistoryItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , BaseLinearLayout historyItemLayout
            , TextView textDateReceived
            , TextView textFileName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.historyItemLayout = historyItemLayout;
        this.textDateReceived = textDateReceived;
        this.textFileName = textFileName;
    }

    /**
     * Left abstract so the concrete subclass can mark its dirty bit and request a rebind when the
     * value is stored.
     */
    public abstract void setClickCallback(HistoryItemClickCallback clickCallback);

    /**
     * Returns the field as stored, with no rebind or copy; it is null until setTransaction is
     * called.
     */
    public PenTransactionBean getTransaction() {
        return mTransaction;
    }

    public abstract void setTransaction(PenTransactionBean transaction);

    public HistoryItemClickCallback getClickCallback() {
        return mClickCallback;
    }

    public abstract void setHistoryType(HistoryType historyType);

    public HistoryType getHistoryType() {
        return mHistoryType;
    }
    /**
     * Default-component variant; delegates to the four-argument overload.
     */
    public static HistoryItemLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @Deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    public static HistoryItemLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast relies on inflateInternal producing the binding registered for
        // history_item_layout.
        return (HistoryItemLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.history_item_layout, root, attachToRoot, component);
    }
    public static HistoryItemLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @Deprecated Use {@link #inflate(LayoutInflater)}
     */
    @Deprecated
    public static HistoryItemLayoutBinding inflate(LayoutInflater inflater, Object component) {
        // A null parent with attachToRoot false returns an unattached row view.
        return (HistoryItemLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.history_item_layout, null, false, component);
    }

    public static HistoryItemLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @Deprecated Use {@link #bind(View)}
     */
    @Deprecated
    public static HistoryItemLayoutBinding bind(View view, Object component) {
        // Binds to an existing view; it must have been inflated from history_item_layout for the
        // cast to hold.
        return (HistoryItemLayoutBinding)bind(component, view, com.lordevo.R.layout.history_item_layout);
    }
}
