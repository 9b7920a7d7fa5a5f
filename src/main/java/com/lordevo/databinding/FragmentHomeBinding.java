/*
 * Holds the views of the fragment_home layout along with four bindable slots: the click contract
 * and three models that carry observable counts, a status message and a started flag. The getters
 * return those slots directly. The setters are abstract so that FragmentHomeBindingImpl can pair
 * each assignment with a dirty bit, a property-change notice and a rebind request. The static
 * inflate and bind overloads supply DataBindingUtil.getDefaultComponent() when no component is
 * given and hand R.layout.fragment_home to ViewDataBinding, so the cast in each depends on that
 * layout resolving to this class.
 */
package com.lordevo.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.customviews.BaseLinearLayout;
import com.lordevo.router.ui.fragments.home.HomeFragmentContract;
import com.lordevo.router.ui.fragments.home.models.FormsCountModel;
import com.lordevo.router.ui.fragments.home.models.GetFormsProcessStarted;
import com.lordevo.router.ui.fragments.home.models.StatusModel;

public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final BaseLinearLayout buttonAbout;

  @NonNull
  public final BaseLinearLayout buttonHelp;

  @NonNull
  public final BaseLinearLayout buttonInbox;

  @NonNull
  public final BaseLinearLayout buttonOutbox;

  @NonNull
  public final BaseLinearLayout buttonSent;

  @NonNull
  public final BaseLinearLayout buttonSettings;

  @NonNull
  public final BaseLinearLayout buttonXPortal;

  @NonNull
  public final FrameLayout containerView;

  @NonNull
  public final FrameLayout flHomeRouterHeader;

  @NonNull
  public final FrameLayout flHomeSupportHeader;

  @NonNull
  public final Button getFormsButton;

  @NonNull
  public final View getFormsLine;

  @NonNull
  public final LinearLayout homeLinearLayout;

  @NonNull
  public final ScrollView homeScrollView;

  @NonNull
  public final TextView inboxArrow;

  @NonNull
  public final TextView outboxArrow;

  @NonNull
  public final TextView routerTitle;

  @NonNull
  public final TextView sentArrow;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Click target; the subclass reads it when a click happens and skips the call while it is null.
   */
  @Bindable
  protected HomeFragmentContract mContract;

  /**
   * Source of the inbox, outbox and sent count strings, each an ObservableField that the subclass
   * subscribes to during binding.
   */
  @Bindable
  protected FormsCountModel mCountModel;

  /**
   * Supplies the observable message that is written into statusMessage.
   */
  @Bindable
  protected StatusModel mStatusModel;

  /**
   * Its observable isStarted flag disables getFormsButton while it is true.
   */
  @Bindable
  protected GetFormsProcessStarted mGetFormsStarted;

  /**
   * _localFieldCount is the number of observable slots; FragmentHomeBindingImpl passes 5, one for
   * each ObservableField it watches.
   */
  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BaseLinearLayout buttonAbout, BaseLinearLayout buttonHelp, BaseLinearLayout buttonInbox,
      BaseLinearLayout buttonOutbox, BaseLinearLayout buttonSent, BaseLinearLayout buttonSettings,
      BaseLinearLayout buttonXPortal, FrameLayout containerView, FrameLayout flHomeRouterHeader,
      FrameLayout flHomeSupportHeader, Button getFormsButton, View getFormsLine,
      LinearLayout homeLinearLayout, ScrollView homeScrollView, TextView inboxArrow,
      TextView outboxArrow, TextView routerTitle, TextView sentArrow, TextView statusLabel,
      TextView statusMessage, TabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonAbout = buttonAbout;
    this.buttonHelp = buttonHelp;
    this.buttonInbox = buttonInbox;
    this.buttonOutbox = buttonOutbox;
    this.buttonSent = buttonSent;
    this.buttonSettings = buttonSettings;
    this.buttonXPortal = buttonXPortal;
    this.containerView = containerView;
    this.flHomeRouterHeader = flHomeRouterHeader;
    this.flHomeSupportHeader = flHomeSupportHeader;
    this.getFormsButton = getFormsButton;
    this.getFormsLine = getFormsLine;
    this.homeLinearLayout = homeLinearLayout;
    this.homeScrollView = homeScrollView;
    this.inboxArrow = inboxArrow;
    this.outboxArrow = outboxArrow;
    this.routerTitle = routerTitle;
    this.sentArrow = sentArrow;
    this.statusLabel = statusLabel;
    this.statusMessage = statusMessage;
    this.tabLayout = tabLayout;
  }

  /**
   * Abstract so the subclass can mark the value dirty and request a rebind; assigning mContract
   * alone would not notify anyone.
   */
  public abstract void setContract(@Nullable HomeFragmentContract contract);

  @Nullable
  public HomeFragmentContract getContract() {
    return mContract;
  }

  public abstract void setCountModel(@Nullable FormsCountModel countModel);

  @Nullable
  public FormsCountModel getCountModel() {
    // Returns the last value given to setCountModel, or null before any call.
    return mCountModel;
  }

  public abstract void setStatusModel(@Nullable StatusModel statusModel);

  @Nullable
  public StatusModel getStatusModel() {
    return mStatusModel;
  }

  /**
   * A new value changes which isStarted field is observed, starting with the next binding pass.
   */
  public abstract void setGetFormsStarted(@Nullable GetFormsProcessStarted getFormsStarted);

  @Nullable
  public GetFormsProcessStarted getGetFormsStarted() {
    return mGetFormsStarted;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument fixes the cast, so R.layout.fragment_home must resolve to this class.
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false give the caller a detached root view to place itself.
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, null, false, component);
  }

  public static FragmentHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_home layout for the cast to succeed.
    return (FragmentHomeBinding)bind(component, view, R.layout.fragment_home);
  }
}
