/*
 * Maps internal stream names to display names, using localized string resources in one method and
 * fixed English literals in the other. A name that matches no case is returned unchanged.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;

import com.ixlerio.R;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.util.Logger;

public class StreamTitles {

  public static String localizeStreamTitle(Activity activity, String name) {
    Logger.debug("V4Dashboard", name);
    // Each candidate is the string resource for the current locale, so a name maps only if it
    // equals that text; a name equal to R.string.flagged, for example, becomes
    // R.string.bookmarked's text.
    if (activity.getString(R.string.home_stream).equals(name)) {
      name = activity.getString(R.string.home);
    } else if (activity.getString(R.string.flagged).equals(name)) {
      name = activity.getString(R.string.bookmarked);
    } else if (activity.getString(R.string.company_stream).equals(
        name)) {
      name = activity.getString(R.string.company);
    } else if (activity.getString(R.string.mention).equals(name)) {
      name = activity.getString(R.string.settings_mentions);
    }
    return name;
  }

  public static String getStreamDisplayName(Reaction stream) {
    String displayName = "";

    // getName() must not be null here; "Flagged" becomes "Bookmarked", and any unlisted name is
    // returned as is.
    if (stream.getName().equals("Home Stream")) {
      displayName = "Home";
    } else if (stream.getName().equals("Flagged")) {
      displayName = "Bookmarked";
    } else if (stream.getName().equals("Company Stream")) {
      displayName = "Company";
    } else if (stream.getName().equals("@Mentions")) {
      displayName = "Mentions";
    } else {
      displayName = stream.getName();
    }

    return displayName;
  }
}
