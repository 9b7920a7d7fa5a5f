/*
 * Connects layout resources to their binding classes for Android data binding. The static
 * INTERNAL_LAYOUT_ID_LOOKUP turns R.layout ids into local codes 1 to 13. getDataBinder switches on
 * those codes and checks the view's tag before building the matching BindingImpl. getLayoutId goes
 * the other way, from a tag string to an R.layout id, and convertBrIdToString turns BR ids back
 * into names. collectDependencies adds the base adapters mapper so that its bindings are also
 * reachable.
 */
package com.lordevo;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.lordevo.databinding.ActivityCameraBindingImpl;
import com.lordevo.databinding.ActivityLoginBindingImpl;
import com.lordevo.databinding.FragmentChangePasswordBindingImpl;
import com.lordevo.databinding.FragmentFormDetailsBindingImpl;
import com.lordevo.databinding.FragmentHistoryBindingImpl;
import com.lordevo.databinding.FragmentHomeBindingImpl;
import com.lordevo.databinding.FragmentInputPasswordBindingImpl;
import com.lordevo.databinding.FragmentNotaryDetailsBindingImpl;
import com.lordevo.databinding.FragmentOffPasswordBindingImpl;
import com.lordevo.databinding.FragmentPenConfigurationBindingImpl;
import com.lordevo.databinding.FragmentSettingsBindingImpl;
import com.lordevo.databinding.FragmentVerificationBindingImpl;
import com.lordevo.databinding.HistoryItemLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as a layout it does not handle.
   */
  private static final int LAYOUT_ACTIVITYCAMERA = 1;

  private static final int LAYOUT_ACTIVITYLOGIN = 2;

  private static final int LAYOUT_FRAGMENTCHANGEPASSWORD = 3;

  private static final int LAYOUT_FRAGMENTFORMDETAILS = 4;

  private static final int LAYOUT_FRAGMENTHISTORY = 5;

  private static final int LAYOUT_FRAGMENTHOME = 6;

  private static final int LAYOUT_FRAGMENTINPUTPASSWORD = 7;

  private static final int LAYOUT_FRAGMENTNOTARYDETAILS = 8;

  private static final int LAYOUT_FRAGMENTOFFPASSWORD = 9;

  private static final int LAYOUT_FRAGMENTPENCONFIGURATION = 10;

  private static final int LAYOUT_FRAGMENTSETTINGS = 11;

  private static final int LAYOUT_FRAGMENTVERIFICATION = 12;

  private static final int LAYOUT_HISTORYITEMLAYOUT = 13;

  /**
   * Sized for exactly the 13 entries the static block adds, one per local layout code.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_camera, LAYOUT_ACTIVITYCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_change_password, LAYOUT_FRAGMENTCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_form_details, LAYOUT_FRAGMENTFORMDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history, LAYOUT_FRAGMENTHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_input_password, LAYOUT_FRAGMENTINPUTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notary_details, LAYOUT_FRAGMENTNOTARYDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_off_password, LAYOUT_FRAGMENTOFFPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pen_configuration, LAYOUT_FRAGMENTPENCONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_verification, LAYOUT_FRAGMENTVERIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.history_item_layout, LAYOUT_HISTORYITEMLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An R.layout id not in the table yields 0, so the method skips the switch and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A bound root view must carry a tag; the tag string is what chooses and checks the binding
      // variant.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact "layout/<name>_0" tag. Any other tag on a known layout,
      // such as one for a different variant, throws IllegalArgumentException naming the tag it
      // received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCAMERA: {
          if ("layout/activity_camera_0".equals(tag)) {
            return new ActivityCameraBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHANGEPASSWORD: {
          if ("layout/fragment_change_password_0".equals(tag)) {
            return new FragmentChangePasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFORMDETAILS: {
          if ("layout/fragment_form_details_0".equals(tag)) {
            return new FragmentFormDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_form_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORY: {
          if ("layout/fragment_history_0".equals(tag)) {
            return new FragmentHistoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINPUTPASSWORD: {
          if ("layout/fragment_input_password_0".equals(tag)) {
            return new FragmentInputPasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_input_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNOTARYDETAILS: {
          if ("layout/fragment_notary_details_0".equals(tag)) {
            return new FragmentNotaryDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_notary_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOFFPASSWORD: {
          if ("layout/fragment_off_password_0".equals(tag)) {
            return new FragmentOffPasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_off_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPENCONFIGURATION: {
          if ("layout/fragment_pen_configuration_0".equals(tag)) {
            return new FragmentPenConfigurationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pen_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGS: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVERIFICATION: {
          if ("layout/fragment_verification_0".equals(tag)) {
            return new FragmentVerificationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_verification is invalid. Received: " + tag);
        }
        case  LAYOUT_HISTORYITEMLAYOUT: {
          if ("layout/history_item_layout_0".equals(tag)) {
            return new HistoryItemLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for history_item_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts missing from the lookup, because every code stored in the table has
    // a case that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // Returns null for a null or empty array before the lookup is touched.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and a missing tag throws. Otherwise this overload
    // returns null even for known layouts, because no case here builds a binding.
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once, which keeps the HashMap lookup from running on null.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag also gives 0, the same value getDataBinder treats as "not handled".
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 11, since SparseArray.get has no entry for it.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class so that its static table is built on the first convertBrIdToString
   * call, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
            // These pairs must match the BR constants number for number, or ids will map to the
            // wrong names.
            sKeys.put(0, "_all");
            sKeys.put(1, "clickCallback");
            sKeys.put(2, "contract");
            sKeys.put(3, "countModel");
            sKeys.put(4, "getFormsStarted");
            sKeys.put(5, "historyType");
            sKeys.put(6, "model");
            sKeys.put(7, "notary");
            sKeys.put(8, "penDetails");
            sKeys.put(9, "statusModel");
            sKeys.put(10, "transaction");
            sKeys.put(11, "viewModel");
    }
  }

  /**
   * Its keys are the same tag strings that getDataBinder compares against, so a tag that
   * getLayoutId resolves also passes the tag check for that layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/activity_camera_0", R.layout.activity_camera);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/fragment_change_password_0", R.layout.fragment_change_password);
      sKeys.put("layout/fragment_form_details_0", R.layout.fragment_form_details);
      sKeys.put("layout/fragment_history_0", R.layout.fragment_history);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_input_password_0", R.layout.fragment_input_password);
      sKeys.put("layout/fragment_notary_details_0", R.layout.fragment_notary_details);
      sKeys.put("layout/fragment_off_password_0", R.layout.fragment_off_password);
      sKeys.put("layout/fragment_pen_configuration_0", R.layout.fragment_pen_configuration);
      sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
      sKeys.put("layout/fragment_verification_0", R.layout.fragment_verification);
      sKeys.put("layout/history_item_layout_0", R.layout.history_item_layout);
    }
  }
}
