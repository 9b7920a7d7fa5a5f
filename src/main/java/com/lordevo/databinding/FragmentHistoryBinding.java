/*
 * Holds the views of the fragment_history layout and offers static ways to obtain such a holder.
 * Each view reference is final and is set once by the constructor, which a subclass such as
 * FragmentHistoryBindingImpl calls after it has located the views. The short inflate and bind
 * overloads fetch DataBindingUtil.getDefaultComponent() and pass it to the deprecated overloads,
 * which take the component as Object and hand the work to ViewDataBinding along with
 * R.layout.fragment_history.
 */
package com.lordevo.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.customviews.BaseTextView;

public abstract class FragmentHistoryBinding extends ViewDataBinding {
  @NonNull
  public final BaseTextView buttonBackHistory;

  @NonNull
  public final BaseTextView buttonVerifyAll;

  @NonNull
  public final RecyclerView historylist;

  @NonNull
  public final LinearLayout llHistotyLinearLayout;

  @NonNull
  public final TextView textDateReceived;

  @NonNull
  public final TextView textFileName;

  @NonNull
  public final TextView titleHistory;

  /**
   * _localFieldCount tells the base class how many observable slots to reserve;
   * FragmentHistoryBindingImpl passes 0 because it watches nothing.
   */
  protected FragmentHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BaseTextView buttonBackHistory, BaseTextView buttonVerifyAll, RecyclerView historylist,
      LinearLayout llHistotyLinearLayout, TextView textDateReceived, TextView textFileName,
      TextView titleHistory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonBackHistory = buttonBackHistory;
    this.buttonVerifyAll = buttonVerifyAll;
    this.historylist = historylist;
    this.llHistotyLinearLayout = llHistotyLinearLayout;
    this.textDateReceived = textDateReceived;
    this.textFileName = textFileName;
    this.titleHistory = titleHistory;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_history and returns its binding typed by the type
    // argument, so this layout id and this class must stay matched.
    return ViewDataBinding.<FragmentHistoryBinding>inflateInternal(inflater, R.layout.fragment_history, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is detached and the caller must
    // add it to a container itself.
    return ViewDataBinding.<FragmentHistoryBinding>inflateInternal(inflater, R.layout.fragment_history, null, false, component);
  }

  public static FragmentHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only if the view is the root of a fragment_history layout, because the
    // layout id decides which binding comes back.
    return (FragmentHistoryBinding)bind(component, view, R.layout.fragment_history);
  }
}
