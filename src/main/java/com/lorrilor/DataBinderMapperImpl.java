/*
 * Maps layout resource ids and view tags to generated data-binding classes, with
 * activity_set_lunar_cycle as the only layout it builds itself; collectDependencies hands back the
 * base-adapter mapper. getLayoutId turns a root view tag into a layout id, getDataBinder checks
 * that tag and builds the binding, and convertBrIdToString names binding variable ids. All lookups
 * read static tables filled in static initializers.
 */
package com.lorrilor;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.lorrilor.databinding.ActivitySetLunarCycleBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYSETLUNARCYCLE = 1;

  /**
   * Translates R.layout ids to local constants. SparseIntArray.get returns 0 for an unknown id, so
   * local constants start at 1 and callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_lunar_cycle, LAYOUT_ACTIVITYSETLUNARCYCLE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSETLUNARCYCLE: {
          // A tag mismatch throws rather than returning null, so a view inflated from a different
          // layout variant fails loudly instead of going unbound.
          if ("layout/activity_set_lunar_cycle_0".equals(tag)) {
            return new ActivitySetLunarCycleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_lunar_cycle is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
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
    // This is the reverse direction: the view tag string maps back to the R.layout id, and a tag
    // not in the table gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ids 0 and 1 have names, so any other id returns null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "program");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_set_lunar_cycle_0", com.lorrilor.R.layout.activity_set_lunar_cycle);
    }
  }
}
