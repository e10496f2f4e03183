/*
 * Binds an inflated item_team layout, whose root is a CardView, to typed references for its
 * team-name and team-points text views. Both inflate overloads inflate the layout, attach it to a
 * parent if asked, then pass the root to bind. bind looks up the two children by id and throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.rallalix.goosechase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallalix.goosechase.R;

public final class ItemTeamBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView textTeamName;

  @NonNull
  public final TextView textTeamPoints;

  private ItemTeamBinding(@NonNull CardView rootView, @NonNull TextView textTeamName,
      @NonNull TextView textTeamPoints) {
    this.rootView = rootView;
    this.textTeamName = textTeamName;
    this.textTeamPoints = textTeamPoints;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so that parent only supplies layout params here. Attaching is a
    // separate step below. Passing true would make inflate return the parent instead of the item
    // root.
    View root = inflater.inflate(R.layout.item_team, parent, false);
    if (attachToParent) {
      // Precondition: when attachToParent is true, parent must be non-null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.text_team_name;
      TextView textTeamName = ViewBindings.findChildViewById(rootView, id);
      if (textTeamName == null) {
        break missingId;
      }

      id = R.id.text_team_points;
      TextView textTeamPoints = ViewBindings.findChildViewById(rootView, id);
      if (textTeamPoints == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; any other root type throws
      // ClassCastException.
      return new ItemTeamBinding((CardView) rootView, textTeamName, textTeamPoints);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
