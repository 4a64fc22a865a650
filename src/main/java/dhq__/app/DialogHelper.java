/*
 * Starts DialogThemeActivity with the title, description, type, id and cid extras; it works from
 * any Context, Activity or not.
 */
package dhq__.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.activities.DialogThemeActivity;

//Opens the app's message dialogs
public class DialogHelper {

    //Opens DialogThemeActivity with the extras it reads
    public static void showMessage(Context context, String title, String description, int type, int id, boolean flag, String cid) {
        Intent intent = new Intent(context, DialogThemeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("cid", cid);
        // Starting an activity from a non-Activity context, such as the application or a service,
        // needs a new task or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
