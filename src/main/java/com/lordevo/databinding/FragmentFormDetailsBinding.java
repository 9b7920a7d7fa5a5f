/*
 * Declares the typed view holder for the form-details layout: one public final reference for each
 * view the layout exposes, plus static factories that inflate or bind that layout. The constructor
 * only stores the views it receives. Locating them is left to a subclass, which must pass them in
 * exactly the parameter order. The factories without a component argument fill in
 * DataBindingUtil's default component and delegate to the deprecated overloads, which give
 * R.layout.fragment_form_details to the library.
 */
package com.lordevo.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.customviews.BaseRelativeLayout;
import com.lordevo.router.ui.customviews.BaseTextView;

/**
 * Abstract, so instances come from the inflate and bind factories below rather than direct
 * construction.
 */
public abstract class FragmentFormDetailsBinding extends ViewDataBinding {
  /**
   * Each public final field is assigned once by the constructor, and callers read the view
   * straight from it.
   */
  @NonNull
  public final TextView VerifyText;

  @NonNull
  public final TextView attachBarcodeCountValue;

  @NonNull
  public final TextView attachCountFingerPrintsValue;

  @NonNull
  public final TextView attachCountValue;

  /**
   * The declared types of these container and button fields must match the casts a subclass
   * applies to the views it finds, or creation fails with ClassCastException.
   */
  @NonNull
  public final BaseRelativeLayout buttonAttach;

  @NonNull
  public final LinearLayout buttonAttachBarcode;

  @NonNull
  public final BaseRelativeLayout buttonAttachFingerPrints;

  @NonNull
  public final BaseTextView buttonDiscard;

  @NonNull
  public final BaseRelativeLayout buttonNotary;

  @NonNull
  public final BaseTextView buttonResend;

  @NonNull
  public final BaseRelativeLayout buttonVerify;

  @NonNull
  public final TextView fileNameValue;

  @NonNull
  public final FrameLayout flFormDetailsBarcodeHeaderFrameLayout;

  @NonNull
  public final FrameLayout flFormDetailsDetailsHeaderFrameLayout;

  @NonNull
  public final FrameLayout flFormDetailsFingerPrintsHeaderFrameLayout;

  @NonNull
  public final FrameLayout flFormDetailsHeaderFrameLayout;

  @NonNull
  public final FrameLayout flFormDetailsPhotosHeaderFrameLayout;

  @NonNull
  public final TextView formDetailsBack;

  @NonNull
  public final TextView formIdValue;

  /**
   * The four line fields are typed as plain View, so callers get only the base View API on them.
   */
  @NonNull
  public final View lineAttach;

  @NonNull
  public final View lineGps;

  @NonNull
  public final View lineNotary;

  @NonNull
  public final View lineVerify;

  @NonNull
  public final LinearLayout linkAttach;

  @NonNull
  public final LinearLayout linkAttachFingerPrints;

  @NonNull
  public final LinearLayout linkNotary;

  @NonNull
  public final LinearLayout llFormDetailsLinearLayout;

  @NonNull
  public final TextView notaryText;

  @NonNull
  public final TextView receivedDateValue;

  @NonNull
  public final TextView sentDateValue;

  @NonNull
  public final TextView statusValue;

  @NonNull
  public final TextView titleGps;

  @NonNull
  public final TextView tvFormDetailsBarcodeHeader;

  @NonNull
  public final TextView tvFormDetailsDetailsHeader;

  @NonNull
  public final TextView tvFormDetailsFingerPrintsHeader;

  @NonNull
  public final TextView tvFormDetailsHeader;

  @NonNull
  public final TextView tvFormDetailsPhotosHeader;

  @NonNull
  public final TextView valueGps;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its table of observable-field
   * registrations from it. Every other parameter is stored in the field of the same name, in the
   * fields' alphabetical order; 38 views in all.
   */
  protected FragmentFormDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView VerifyText, TextView attachBarcodeCountValue, TextView attachCountFingerPrintsValue,
      TextView attachCountValue, BaseRelativeLayout buttonAttach,
      LinearLayout buttonAttachBarcode, BaseRelativeLayout buttonAttachFingerPrints,
      BaseTextView buttonDiscard, BaseRelativeLayout buttonNotary, BaseTextView buttonResend,
      BaseRelativeLayout buttonVerify, TextView fileNameValue,
      FrameLayout flFormDetailsBarcodeHeaderFrameLayout,
      FrameLayout flFormDetailsDetailsHeaderFrameLayout,
      FrameLayout flFormDetailsFingerPrintsHeaderFrameLayout,
      FrameLayout flFormDetailsHeaderFrameLayout,
      FrameLayout flFormDetailsPhotosHeaderFrameLayout, TextView formDetailsBack,
      TextView formIdValue, View lineAttach, View lineGps, View lineNotary, View lineVerify,
      LinearLayout linkAttach, LinearLayout linkAttachFingerPrints, LinearLayout linkNotary,
      LinearLayout llFormDetailsLinearLayout, TextView notaryText, TextView receivedDateValue,
      TextView sentDateValue, TextView statusValue, TextView titleGps,
      TextView tvFormDetailsBarcodeHeader, TextView tvFormDetailsDetailsHeader,
      TextView tvFormDetailsFingerPrintsHeader, TextView tvFormDetailsHeader,
      TextView tvFormDetailsPhotosHeader, TextView valueGps) {
    super(_bindingComponent, _root, _localFieldCount);
    this.VerifyText = VerifyText;
    this.attachBarcodeCountValue = attachBarcodeCountValue;
    this.attachCountFingerPrintsValue = attachCountFingerPrintsValue;
    this.attachCountValue = attachCountValue;
    this.buttonAttach = buttonAttach;
    this.buttonAttachBarcode = buttonAttachBarcode;
    this.buttonAttachFingerPrints = buttonAttachFingerPrints;
    this.buttonDiscard = buttonDiscard;
    this.buttonNotary = buttonNotary;
    this.buttonResend = buttonResend;
    this.buttonVerify = buttonVerify;
    this.fileNameValue = fileNameValue;
    this.flFormDetailsBarcodeHeaderFrameLayout = flFormDetailsBarcodeHeaderFrameLayout;
    this.flFormDetailsDetailsHeaderFrameLayout = flFormDetailsDetailsHeaderFrameLayout;
    this.flFormDetailsFingerPrintsHeaderFrameLayout = flFormDetailsFingerPrintsHeaderFrameLayout;
    this.flFormDetailsHeaderFrameLayout = flFormDetailsHeaderFrameLayout;
    this.flFormDetailsPhotosHeaderFrameLayout = flFormDetailsPhotosHeaderFrameLayout;
    this.formDetailsBack = formDetailsBack;
    this.formIdValue = formIdValue;
    this.lineAttach = lineAttach;
    this.lineGps = lineGps;
    this.lineNotary = lineNotary;
    this.lineVerify = lineVerify;
    this.linkAttach = linkAttach;
    this.linkAttachFingerPrints = linkAttachFingerPrints;
    this.linkNotary = linkNotary;
    this.llFormDetailsLinearLayout = llFormDetailsLinearLayout;
    this.notaryText = notaryText;
    this.receivedDateValue = receivedDateValue;
    this.sentDateValue = sentDateValue;
    this.statusValue = statusValue;
    this.titleGps = titleGps;
    this.tvFormDetailsBarcodeHeader = tvFormDetailsBarcodeHeader;
    this.tvFormDetailsDetailsHeader = tvFormDetailsDetailsHeader;
    this.tvFormDetailsFingerPrintsHeader = tvFormDetailsFingerPrintsHeader;
    this.tvFormDetailsHeader = tvFormDetailsHeader;
    this.tvFormDetailsPhotosHeader = tvFormDetailsPhotosHeader;
    this.valueGps = valueGps;
  }

  /**
   * Inflates into root with the default component. With attachToRoot false the view comes back
   * unattached, but root still supplies its layout params.
   */
  @NonNull
  public static FragmentFormDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component; inflateInternal inflates fragment_form_details and casts the
   * result to this type.
   */
  @NonNull
  @Deprecated
  public static FragmentFormDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentFormDetailsBinding>inflateInternal(inflater, R.layout.fragment_form_details, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes have no parent to build
   * params from and are not applied.
   */
  @NonNull
  public static FragmentFormDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same no-parent inflation, with the caller's component.
   */
  @NonNull
  @Deprecated
  public static FragmentFormDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentFormDetailsBinding>inflateInternal(inflater, R.layout.fragment_form_details, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from fragment_form_details using the default component, instead
   * of inflating a new one.
   */
  public static FragmentFormDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFormDetailsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast assumes the view's layout is fragment_form_details.
    return (FragmentFormDetailsBinding)bind(bindingComponent, view, R.layout.fragment_form_details);
  }
}
