/*
 * Binds the find-log screen layout. It exposes three buttons, four coordinate inputs for origin
 * and destination, and a result text view as final fields. The static inflate and bind methods
 * pass the default binding component to overloads that either inflate the layout resource or wrap
 * an existing view. ActivityFindLogBindingImpl supplies the concrete instance and fills these
 * fields from the views it finds.
 */
package com.mitabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mitabex.R;

/**
 * Abstract, so instances come only from the inflate and bind factories, which return the concrete
 * subclass.
 */
public abstract class ActivityFindLogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDirections;

  @NonNull
  public final Button btnDistance;

  @NonNull
  public final Button btnGeocode;

  @NonNull
  public final EditText edDestLat;

  @NonNull
  public final EditText edDestLng;

  @NonNull
  public final EditText edOriginLat;

  @NonNull
  public final EditText edOriginLng;

  @NonNull
  public final TextView textResult;

  /**
   * The view references are assigned once here. _localFieldCount goes to the base class, which
   * sizes its observed-field tracking from it.
   */
  protected ActivityFindLogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDirections, Button btnDistance, Button btnGeocode, EditText edDestLat,
      EditText edDestLng, EditText edOriginLat, EditText edOriginLng, TextView textResult) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDirections = btnDirections;
    this.btnDistance = btnDistance;
    this.btnGeocode = btnGeocode;
    this.edDestLat = edDestLat;
    this.edDestLng = edDestLng;
    this.edOriginLat = edOriginLat;
    this.edOriginLng = edOriginLng;
    this.textResult = textResult;
  }

  /**
   * With attachToRoot true the inflated layout is added to root. Either way the returned binding's
   * root is the layout's own top view.
   */
  @NonNull
  public static ActivityFindLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFindLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_find_log through the base class and casts the result to this
    // type.
    return ViewDataBinding.<ActivityFindLogBinding>inflateInternal(inflater, R.layout.activity_find_log, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFindLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a binding with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFindLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and attachToRoot false means the layout gets no parent layout params.
    // The caller must attach the root view itself.
    return ViewDataBinding.<ActivityFindLogBinding>inflateInternal(inflater, R.layout.activity_find_log, null, false, component);
  }

  /**
   * Wraps a view that has already been inflated from activity_find_log instead of inflating a new
   * one.
   */
  public static ActivityFindLogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFindLogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the view coming from activity_find_log. A view from another layout gives
    // a different binding type or fails.
    return (ActivityFindLogBinding)bind(component, view, R.layout.activity_find_log);
  }
}
