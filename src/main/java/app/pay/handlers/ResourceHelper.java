/*
 * Looks up drawable and style resource IDs by name in the app's own package at run time; each
 * getter returns 0 when no resource has that name.
 */
package app.pay.handlers;

import android.content.Context;

public class ResourceHelper {
    public Context context;

    public ResourceHelper(Context ctx){
        this.context = ctx;
    }

    public int getDrawableId(String resName){
        return context.getResources()
                .getIdentifier(resName, "drawable", context.getPackageName());
    }

    public int getStyleId(String resName){
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }
}
