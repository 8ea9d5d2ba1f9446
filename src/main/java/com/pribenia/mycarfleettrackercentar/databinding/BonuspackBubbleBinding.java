/*
 * Binds the bonuspack_bubble layout, a LinearLayout holding a title TextView and a description
 * TextView, exposed as typed fields. Views come from inflate, which creates the tree and calls
 * bind, or from bind given an existing view. bind finds bubble_description first, then
 * bubble_title, and stops at the first one missing.
 */
package com.pribenia.mycarfleettrackercentar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pribenia.mycarfleettrackercentar.R;

public final class BonuspackBubbleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field holds the view with ID bubble_description; the field name drops the underscore.
   */
  @NonNull
  public final TextView bubbleDescription;

  @NonNull
  public final TextView bubbleTitle;

  private BonuspackBubbleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bubbleDescription, @NonNull TextView bubbleTitle) {
    this.rootView = rootView;
    this.bubbleDescription = bubbleDescription;
    this.bubbleTitle = bubbleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BonuspackBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BonuspackBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bonuspack_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BonuspackBubbleBinding bind(@NonNull View rootView) {
    int id;
    // If bubble_description is absent, the title is never looked up, so the exception names only
    // bubble_description even when both views are missing.
    missingId: {
      id = R.id.bubble_description;
      TextView bubbleDescription = ViewBindings.findChildViewById(rootView, id);
      if (bubbleDescription == null) {
        break missingId;
      }

      id = R.id.bubble_title;
      TextView bubbleTitle = ViewBindings.findChildViewById(rootView, id);
      if (bubbleTitle == null) {
        break missingId;
      }

      return new BonuspackBubbleBinding((LinearLayout) rootView, bubbleDescription, bubbleTitle);
    }
    // The message is "Missing required view with ID: " followed by the full resource name. Because
    // an exception is thrown rather than null returned, callers never receive a partly filled
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
