/*
 * Gives typed access to the item_team_encounter layout: a CardView root holding two TextViews
 * found under the same ids as the plain team item. Callers either inflate through one of the two
 * overloads or pass an existing view to bind. Either way, bind returns a binding only if both
 * children exist.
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

public final class ItemTeamEncounterBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView textTeamName;

  @NonNull
  public final TextView textTeamPoints;

  private ItemTeamEncounterBinding(@NonNull CardView rootView, @NonNull TextView textTeamName,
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
  public static ItemTeamEncounterBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent, so the item gets no parent layout params until something adds
    // it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamEncounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_team_encounter, parent, false);
    if (attachToParent) {
      // Adds the item at the end of parent's children. A null parent with attachToParent true
      // fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamEncounterBinding bind(@NonNull View rootView) {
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

      // Reached only when both lookups succeeded; a root that is not a CardView throws
      // ClassCastException.
      return new ItemTeamEncounterBinding((CardView) rootView, textTeamName, textTeamPoints);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
