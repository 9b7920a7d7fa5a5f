/*
 * Concrete binding for a history list row. Each setter stores its value, ORs in a dirty bit (type
 * 0x1, callback 0x2, transaction 0x4) and requests a rebind, while invalidateAll sets 0x8.
 * executeBindings copies and clears the bits, then recomputes only the texts whose inputs changed:
 * the file name from the transaction, and the date text from the history type plus send and
 * received times through DateUtils. A row click reads the current callback and transaction and
 * hands the transaction to onHistoryItemClick.
 */
package com.lordevo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import com.lordevo.generated.callback.OnClickListener;

public class HistoryItemLayoutBindingImpl extends HistoryItemLayoutBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // No views are looked up by id; all three occupy slots 0 to 2 and are found by tag.
        sViewsWithIds = null;
    }
    /**
     * Carries source id 1, the only click source in this layout.
     */
    private final android.view.View.OnClickListener mCallback9;
    /**
     * Bits 0x1, 0x2, 0x4 and 0x8 are read and written under synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public HistoryItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private HistoryItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.lordevo.router.ui.customviews.BaseLinearLayout) bindings[0]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        this.historyItemLayout.setTag(null);
        this.textDateReceived.setTag(null);
        this.textFileName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is included in both text masks (0xc and 0xd) and alone attaches the click
            // listener, so this one bit makes a single pass set everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 5, 1 and 10 match the property ids the setters notify; any other id returns false.
        if (5 == variableId) {
            setHistoryType((com.lordevo.router.enums.HistoryType) variable);
        }
        else if (1 == variableId) {
            setClickCallback((com.lordevo.router.ui.fragments.history.list.HistoryItemClickCallback) variable);
        }
        else if (10 == variableId) {
            setTransaction((com.lordevo.router.database.beans.PenTransactionBean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Setting the type marks 0x1, which matches only the date mask 0xd, so only the date text is
     * recomputed.
     */
    public void setHistoryType(com.lordevo.router.enums.HistoryType HistoryType) {
        this.mHistoryType = HistoryType;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Marks 0x2, which no executeBindings mask tests; the new callback takes effect because the
     * click handler reads mClickCallback per click.
     */
    public void setClickCallback(com.lordevo.router.ui.fragments.history.list.HistoryItemClickCallback ClickCallback) {
        this.mClickCallback = ClickCallback;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setTransaction(com.lordevo.router.database.beans.PenTransactionBean Transaction) {
        this.mTransaction = Transaction;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lordevo.router.enums.HistoryType historyType = mHistoryType;
        com.lordevo.router.ui.fragments.history.list.HistoryItemClickCallback clickCallback = mClickCallback;
        com.lordevo.router.database.beans.PenTransactionBean transaction = mTransaction;

        java.lang.String textDateReceivedTransactionGetSendTimeTransactionGetReceivedTimeHistoryTypeGetRootContextGeneralDateUtilsFormatDateTimeDateUtilsDateFormatterSlashOnly = null;
        java.lang.String transactionGetPgcFileName = null;
        java.sql.Timestamp transactionGetSendTime = null;
        java.sql.Timestamp transactionGetReceivedTime = null;

        // Mask 0xc covers the transaction (0x4) and a full pass (0x8). Example: setTransaction
        // alone gives 0x4, and 0x4 & 0xc is nonzero, so the file name is refreshed.
        if ((dirtyFlags & 0xcL) != 0) {
            if (transaction != null) {
                // read transaction.pgcFileName
                transactionGetPgcFileName = transaction.getPgcFileName();
            }
        }
        // Mask 0xd adds the type bit: 0x1 & 0xd is nonzero but 0x1 & 0xc is 0, so a type change
        // refreshes the date only. A callback change (0x2) matches neither mask.
        if ((dirtyFlags & 0xdL) != 0) {
            if (transaction != null) {
                // read transaction.sendTime
                transactionGetSendTime = transaction.getSendTime();
                // read transaction.receivedTime
                transactionGetReceivedTime = transaction.getReceivedTime();
            }


            // Called even when transaction is null, in which case both timestamps passed are null.
            textDateReceivedTransactionGetSendTimeTransactionGetReceivedTimeHistoryTypeGetRootContextGeneralDateUtilsFormatDateTimeDateUtilsDateFormatterSlashOnly = com.lordevo.router.utilities.DateUtils.formatPenTransactionDataFormat(getRoot().getContext(), historyType, transactionGetSendTime, transactionGetReceivedTime);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on a full pass; per-click reads make rebinding unnecessary when the
            // callback or transaction changes.
            this.historyItemLayout.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Uses the same 0xd mask as the computation above, so the text is set only when a
            // fresh value was computed.
            TextViewBindingAdapter.setText(this.textDateReceived, textDateReceivedTransactionGetSendTimeTransactionGetReceivedTimeHistoryTypeGetRootContextGeneralDateUtilsFormatDateTimeDateUtilsDateFormatterSlashOnly);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Under the same 0xc mask; a null transaction sets a null file name.
            TextViewBindingAdapter.setText(this.textFileName, transactionGetPgcFileName);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // transaction
        com.lordevo.router.database.beans.PenTransactionBean transaction = mTransaction;
        // clickCallback
        com.lordevo.router.ui.fragments.history.list.HistoryItemClickCallback clickCallback = mClickCallback;
        // clickCallback != null
        boolean clickCallbackJavaLangObjectNull = false;


        // The callback and transaction are read when the click happens. A null callback ignores
        // the click, while a null transaction is passed on unchanged.
        clickCallbackJavaLangObjectNull = (clickCallback) != (null);
        if (clickCallbackJavaLangObjectNull) {




            clickCallback.onHistoryItemClick(transaction);
        }
    }
    /* flag mapping
        flag 0 (0x1L): historyType
        flag 1 (0x2L): clickCallback
        flag 2 (0x4L): transaction
        flag 3 (0x8L): null
    flag mapping end*/
}
