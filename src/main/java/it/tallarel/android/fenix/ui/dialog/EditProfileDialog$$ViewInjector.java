/*
 * Binds the four profile EditText fields of an EditProfileDialog from source by id, casting each
 * view it finds to EditText. reset sets all four back to null.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class EditProfileDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditProfileDialog target, Object source) {
    View view;
    // findRequiredView fails with an error that names the field when the id is missing from
    // source, so a layout that lacks any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.profile_name, "field 'mNameView'");
    target.mNameView = (EditText) view;
    view = finder.findRequiredView(source, R.id.profile_description, "field 'mDescriptionView'");
    target.mDescriptionView = (EditText) view;
    view = finder.findRequiredView(source, R.id.profile_location, "field 'mLocationView'");
    target.mLocationView = (EditText) view;
    view = finder.findRequiredView(source, R.id.profile_website, "field 'mWebsiteView'");
    target.mWebsiteView = (EditText) view;
  }

  public static void reset(EditProfileDialog target) {
    target.mNameView = null;
    target.mDescriptionView = null;
    target.mLocationView = null;
    target.mWebsiteView = null;
  }
}
