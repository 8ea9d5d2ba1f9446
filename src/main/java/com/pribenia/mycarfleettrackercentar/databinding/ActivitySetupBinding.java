/*
 * Binds the activity_setup layout, a ScrollView whose six required children are the tenant code,
 * username and password fields, the setup button, an error text and a progress bar. inflate
 * creates the tree and passes it to bind. bind looks up the children in alphabetical field order
 * and returns a binding holding all six, or throws a NullPointerException naming the first one it
 * cannot find. The fields are final and set once in the private constructor, so a binding keeps
 * the views found at bind time.
 */
package com.pribenia.mycarfleettrackercentar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pribenia.mycarfleettrackercentar.R;

public final class ActivitySetupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText centerPassword;

  @NonNull
  public final Button centerSetupButton;

  @NonNull
  public final TextView centerSetupError;

  @NonNull
  public final ProgressBar centerSetupProgress;

  @NonNull
  public final EditText centerTenantCode;

  @NonNull
  public final EditText centerUsername;

  /**
   * The constructor is private, so instances come only from bind, directly or through inflate, and
   * bind passes a view here only after checking it is non-null.
   */
  private ActivitySetupBinding(@NonNull ScrollView rootView,
      @NonNull EditText centerPassword, @NonNull Button centerSetupButton,
      @NonNull TextView centerSetupError, @NonNull ProgressBar centerSetupProgress,
      @NonNull EditText centerTenantCode, @NonNull EditText centerUsername) {
    this.rootView = rootView;
    this.centerPassword = centerPassword;
    this.centerSetupButton = centerSetupButton;
    this.centerSetupError = centerSetupError;
    this.centerSetupProgress = centerSetupProgress;
    this.centerTenantCode = centerTenantCode;
    this.centerUsername = centerUsername;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the inflated layout's root rather than the
    // parent, which is what bind needs as rootView.
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order centerPassword, centerSetupButton, centerSetupError,
    // centerSetupProgress, centerTenantCode, centerUsername. For example, if only the progress bar
    // were missing, id would hold R.id.centerSetupProgress at the break, and the message would
    // name that view.
    missingId: {
      id = R.id.centerPassword;
      EditText centerPassword = ViewBindings.findChildViewById(rootView, id);
      if (centerPassword == null) {
        break missingId;
      }

      id = R.id.centerSetupButton;
      Button centerSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (centerSetupButton == null) {
        break missingId;
      }

      id = R.id.centerSetupError;
      TextView centerSetupError = ViewBindings.findChildViewById(rootView, id);
      if (centerSetupError == null) {
        break missingId;
      }

      id = R.id.centerSetupProgress;
      ProgressBar centerSetupProgress = ViewBindings.findChildViewById(rootView, id);
      if (centerSetupProgress == null) {
        break missingId;
      }

      id = R.id.centerTenantCode;
      EditText centerTenantCode = ViewBindings.findChildViewById(rootView, id);
      if (centerTenantCode == null) {
        break missingId;
      }

      id = R.id.centerUsername;
      EditText centerUsername = ViewBindings.findChildViewById(rootView, id);
      if (centerUsername == null) {
        break missingId;
      }

      // The root is cast to ScrollView, so the layout's top element must be a ScrollView.
      return new ActivitySetupBinding((ScrollView) rootView, centerPassword, centerSetupButton,
          centerSetupError, centerSetupProgress, centerTenantCode, centerUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
