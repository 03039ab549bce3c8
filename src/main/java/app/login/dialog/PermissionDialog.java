/*
 * A two-button confirmation dialog whose behaviour depends on granted. When granted is false, the
 * dialog cannot be cancelled, shows a permission message as its title, asks the Activity for
 * phone-state and storage permissions on confirm, and runs callback on dismissal. When granted is
 * true, it can be cancelled, and confirm calls SdkManager.logout(true).
 */
package app.login.dialog;

import app.pay.handlers.ResourceHelper;
import app.pay.handlers.SdkManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

public class PermissionDialog extends FullWidthDialog implements View.OnClickListener, DialogInterface.OnDismissListener{

    /**
     * Field initializers run after the superclass constructor, so the inherited context is already
     * set here.
     */
    public ResourceHelper resHelper = new ResourceHelper(context);
    public boolean granted = true;
    public Context activityContext;
    public Runnable callback;


    public PermissionDialog(Context context,boolean granted,Runnable callback) {
        super(context, new ResourceHelper(context).getStyleId("quarivex_style_dialog"));
        activityContext = context;
        this.callback = callback;
        setCancelable(granted);
        this.granted = granted;
        // The dialog is its own dismiss listener, so cancel, the buttons and any other dismissal
        // all reach onDismiss.
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == resHelper.context.getResources().getIdentifier("quarivex_dg_cancel_btn",
                "id", resHelper.context.getPackageName())) {
            dismiss();
        }else if(id == resHelper.context.getResources().getIdentifier("quarivex_dg_sure_btn",
                "id", resHelper.context.getPackageName())){
            if(granted){
                SdkManager.logout(true);
            }else{
                // Request code 1 identifies this request in the Activity's permission result.
                // activityContext must be an Activity for the cast.
                ActivityCompat.requestPermissions((Activity) activityContext, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                // Dismissing triggers onDismiss, which runs callback without waiting for the
                // permission result.
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resHelper.context.getResources().getIdentifier("quarivex_dg_popups",
                "layout", resHelper.context.getPackageName()));
        applyLayout();
        TextView title = findViewById(resHelper.context.getResources().getIdentifier("quarivex_dg_title",
                "id", resHelper.context.getPackageName()));
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_dg_cancel_btn",
                "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_dg_sure_btn",
                "id", resHelper.context.getPackageName())).setOnClickListener(this);
        // Only the not-granted case replaces the title text from the layout.
        if(!granted){
            title.setText(activityContext.getResources().getString(resHelper.context.getResources().getIdentifier("login_permission_msg",
                    "string", resHelper.context.getPackageName())));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // callback may be null, and it runs only in the not-granted case.
        if(!granted){
            if(callback!=null){
                callback.run();
            }
        }
    }
}
