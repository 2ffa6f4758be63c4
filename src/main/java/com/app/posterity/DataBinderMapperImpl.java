/*
 * Resolves data-binding classes for two layouts, activity_video_select and activity_video_trim,
 * each of which has a default, sw600dp and sw720dp variant. A layout resource id is first mapped
 * to a small internal constant, and then the root view's tag, which names the variant folder,
 * picks one of three binding classes. getLayoutId goes the other way, from tag to resource id.
 * collectDependencies adds the base adapters mapper.
 */
package com.app.posterity;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.app.posterity.databinding.ActivityVideoSelectBindingImpl;
import com.app.posterity.databinding.ActivityVideoSelectBindingSw600dpImpl;
import com.app.posterity.databinding.ActivityVideoSelectBindingSw720dpImpl;
import com.app.posterity.databinding.ActivityVideoTrimBindingImpl;
import com.app.posterity.databinding.ActivityVideoTrimBindingSw600dpImpl;
import com.app.posterity.databinding.ActivityVideoTrimBindingSw720dpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The internal constants start at 1 because SparseIntArray.get returns 0 for an unmapped key, so
   * 0 means an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYVIDEOSELECT = 1;

  private static final int LAYOUT_ACTIVITYVIDEOTRIM = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.posterity.R.layout.activity_video_select, LAYOUT_ACTIVITYVIDEOSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.posterity.R.layout.activity_video_trim, LAYOUT_ACTIVITYVIDEOTRIM);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout id missing from the lookup this is 0, the check below fails, and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: activity_video_select inflated from layout-sw600dp carries the tag
      // layout-sw600dp/activity_video_select_0, which matches the first test and yields
      // ActivityVideoSelectBindingSw600dpImpl. The three tags are distinct strings, so the order
      // of the tests does not change the result.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYVIDEOSELECT: {
          if ("layout-sw600dp/activity_video_select_0".equals(tag)) {
            return new ActivityVideoSelectBindingSw600dpImpl(component, view);
          }
          if ("layout/activity_video_select_0".equals(tag)) {
            return new ActivityVideoSelectBindingImpl(component, view);
          }
          if ("layout-sw720dp/activity_video_select_0".equals(tag)) {
            return new ActivityVideoSelectBindingSw720dpImpl(component, view);
          }
          // A known layout with an unrecognised tag throws here instead of returning null.
          throw new IllegalArgumentException("The tag for activity_video_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOTRIM: {
          if ("layout-sw720dp/activity_video_trim_0".equals(tag)) {
            return new ActivityVideoTrimBindingSw720dpImpl(component, view);
          }
          if ("layout/activity_video_trim_0".equals(tag)) {
            return new ActivityVideoTrimBindingImpl(component, view);
          }
          if ("layout-sw600dp/activity_video_trim_0".equals(tag)) {
            return new ActivityVideoTrimBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_trim is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] is read only when at least
    // one view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Each tag maps to the resource id of its layout, so all three variant tags of one layout give
    // the same id; an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, so any other id returns null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper so that its layouts are looked up alongside the two here.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout-sw600dp/activity_video_select_0", com.app.posterity.R.layout.activity_video_select);
      sKeys.put("layout/activity_video_select_0", com.app.posterity.R.layout.activity_video_select);
      sKeys.put("layout-sw720dp/activity_video_select_0", com.app.posterity.R.layout.activity_video_select);
      sKeys.put("layout-sw720dp/activity_video_trim_0", com.app.posterity.R.layout.activity_video_trim);
      sKeys.put("layout/activity_video_trim_0", com.app.posterity.R.layout.activity_video_trim);
      sKeys.put("layout-sw600dp/activity_video_trim_0", com.app.posterity.R.layout.activity_video_trim);
    }
  }
}
