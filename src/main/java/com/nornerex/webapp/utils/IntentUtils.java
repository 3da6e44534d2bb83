/*
 * Helpers that start the activity class dest, copying the optional Bundle into the intent's
 * extras; they differ only in their launch flags and in whether a result is requested.
 */
package com.nornerex.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class IntentUtils {
  public static void startActivityClearTop(Context context, Bundle data, Class dest) {
    Intent intent = new Intent(context, dest);
    if (data != null) {
      intent.putExtras(data);
    }
    // NEW_TASK lets a context that is not an Activity start the activity, and CLEAR_TOP finishes
    // the activities above an existing instance of dest.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    Log.d("startActivityClearTop bundle:", data + ";Extras " + intent.getExtras());
    context.startActivity(intent);
  }

  public static void startActivityTopClear(Context context, Bundle data, Class dest) {
    Intent intent = new Intent(context, dest);
    if (data != null) {
      intent.putExtras(data);
    }
    // Without NEW_TASK, startActivity from a context that is not an Activity throws on many
    // Android versions, so callers should pass an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    Log.d("startActivityTopClear bundle:", data + ";Extras " + intent.getExtras());
    context.startActivity(intent);
  }

  public static void startActivityForResult(Activity activity, Bundle data, Class dest, int requestCode) {
    Intent intent = new Intent(activity, dest);
    if (data != null) {
      intent.putExtras(data);
    }
    // No NEW_TASK: Android cancels the result at once when the target opens in a new task.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // requestCode comes back in onActivityResult and tells the caller which launch produced the
    // result.
    activity.startActivityForResult(intent, requestCode);
  }
}
