/*
 * Wraps the activity_chronology layout so callers get its LinearLayout root and the chronologyText
 * view as typed fields instead of looking them up by ID. Callers either inflate the layout, which
 * hands the new tree to bind, or pass an already-inflated view straight to bind. bind resolves the
 * required child and fails fast, naming the missing ID, if it is absent.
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

public final class ActivityChronologyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chronologyText;

  private ActivityChronologyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chronologyText) {
    this.rootView = rootView;
    this.chronologyText = chronologyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChronologyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChronologyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand afterwards, so the returned root is the
    // layout itself rather than the parent; attachToParent may be true only with a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_chronology, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChronologyBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to the single error path below, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.chronologyText;
      TextView chronologyText = ViewBindings.findChildViewById(rootView, id);
      if (chronologyText == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new ActivityChronologyBinding((LinearLayout) rootView, chronologyText);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
