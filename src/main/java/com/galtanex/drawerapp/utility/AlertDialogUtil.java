/*
 * Builds AppCompat AlertDialogs for message, OK/Cancel and single-choice prompts, optionally as
 * system-alert windows. Each create method only sets up and returns a dialog: it applies the
 * outside-touch flag and, when systemAlert is true, the TYPE_SYSTEM_ALERT window type. Most show
 * methods pair with a create overload. They show the dialog when the system-alert permission is
 * granted or the dialog is not a system alert; otherwise they show a short toast and throw
 * NoPermissionException, which callers must handle. Some overloads render the message as HTML
 * through checkAndReturnHtml, while others set it as plain text.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.PermissionController;
import com.galtanex.drawerapp.exception.NoPermissionException;

public class AlertDialogUtil {

    /**
     * The message is set as plain text, and the OK button has no listener, so tapping it only
     * dismisses the dialog.
     */
    public static AlertDialog createSimpleMessageAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(message)
                .setPositiveButton(ctx.getString(R.string.ok_label), null)
                .create();
        // This flag covers only touches outside the dialog; the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(cancelable);
        // The window type is set before the dialog is returned and shown, so a caller passing true
        // needs the overlay permission before calling show.
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    public static void showSimpleMessageAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert) throws NoPermissionException {
        // checkSystemAlertPermission runs on every call, but its result only counts when
        // systemAlert is true; a dialog that is not a system alert is shown even without the
        // permission.
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createSimpleMessageAlert(ctx,title,message,cancelable,systemAlert);
            dialog.show();
        } else {
            // No dialog is shown on this path: the toast tells the user why nothing appeared, and
            // the exception lets the caller react.
            Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }
    }

    /**
     * This works like the overload above, but it goes through the HTML-rendering create overload
     * and attaches listener to OK.
     */
    public static void showSimpleMessageAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener) throws NoPermissionException {
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createSimpleMessageAlert(ctx,title,message,cancelable,systemAlert,listener);
            dialog.show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }

    }

    /**
     * Unlike the overload without a listener, this one passes the message through
     * checkAndReturnHtml, so markup such as <br> is rendered; listener receives OK clicks.
     */
    public static AlertDialog createSimpleMessageAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        Spanned msg = checkAndReturnHtml(message);

        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(ctx.getString(R.string.ok_label), listener)
                .create();

        dialog.setCanceledOnTouchOutside(cancelable);
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    /**
     * This variant has no title. The builder gets a ContextThemeWrapper with LightAppTheme, so the
     * dialog takes that style whatever the theme of ctx is, and the message stays plain text.
     */
    public static AlertDialog createSimpleMessageAlert(Context ctx, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.LightAppTheme))
                .setMessage(message)
                .setPositiveButton(ctx.getString(R.string.ok_label), listener)
                .create();

        dialog.setCanceledOnTouchOutside(cancelable);
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    /**
     * This is the permission gate for the LightAppTheme variant without a title.
     */
    public static void showSimpleMessageAlert(Context ctx, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener) throws NoPermissionException {

        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createSimpleMessageAlert(ctx,message,cancelable,systemAlert,listener);
            dialog.show();
        } else {
            // The toast call is wrapped so that a failure to show it is only printed;
            // NoPermissionException is thrown either way.
            try{
                Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }
    }

    /**
     * positiveLabel replaces the default OK text, and the message is rendered as HTML.
     */
    public static AlertDialog createSimpleMessageAlert(Context ctx, String message, boolean cancelable, String positiveLabel, boolean systemAlert, DialogInterface.OnClickListener listener){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setMessage(checkAndReturnHtml(message))
                .setPositiveButton(positiveLabel, listener)
                .create();

        dialog.setCanceledOnTouchOutside(cancelable);
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    /**
     * This is the permission gate for the custom-label variant above; as in the other gate with a
     * wrapped toast, a toast failure does not stop the throw.
     */
    public static void showSimpleMessageAlert(Context ctx, String message, boolean cancelable, String positiveLabel, boolean systemAlert, DialogInterface.OnClickListener listener) throws NoPermissionException {
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createSimpleMessageAlert(ctx,message,cancelable,positiveLabel,systemAlert,listener);
            dialog.show();
        } else {
            try{
                Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }

    }

    /**
     * This is a plain-text OK/Cancel dialog: Cancel has no listener and only dismisses, while
     * listener receives OK clicks.
     */
    public static AlertDialog createOkCancelAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(message)
                .setPositiveButton(ctx.getString(R.string.ok_label), listener)
                .setNegativeButton(ctx.getString(R.string.label_cancel), null)
                .create();

        dialog.setCanceledOnTouchOutside(cancelable);
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    /**
     * This is the permission gate for the plain-text OK/Cancel overload with six arguments.
     */
    public static void showOkCancelAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener) throws NoPermissionException {
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createOkCancelAlert(ctx,title,message,cancelable,systemAlert,listener);
            dialog.show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }
    }

    /**
     * Renders the message as HTML. When it contains "[B]" or "<br>", each "[B]" is first rewritten
     * to "<b>": for example, "[B]Note</b> text" turns into a bold "Note" followed by "text". Text
     * without either marker is parsed unchanged. message must not be null, since contains is
     * called on it.
     */
    private static Spanned checkAndReturnHtml(String message ) {
        if(message.contains("[B]") || message.contains("<br>")){
            message = message.replaceAll("\\[B\\]","<b>");
            return Html.fromHtml(message);
        }
        return Html.fromHtml(message);
    }

    /**
     * Both buttons take their own listeners here; a null negativeListener still lets Cancel
     * dismiss the dialog.
     */
    public static AlertDialog createOkCancelAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        Spanned msg = checkAndReturnHtml(message);

        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(ctx.getString(R.string.ok_label), positiveListener)
                .setNegativeButton(ctx.getString(R.string.label_cancel), negativeListener)
                .create();

        dialog.setCanceledOnTouchOutside(cancelable);
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    /**
     * This is the permission gate for the variant with two listeners and default labels.
     */
    public static void showOkCancelAlert(Context ctx, String title, String message, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) throws NoPermissionException {
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createOkCancelAlert(ctx,title,message,cancelable,systemAlert,positiveListener,negativeListener);
            dialog.show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }
    }

    /**
     * This is the fully custom variant: the caller supplies both button labels and both listeners,
     * and the message is rendered as HTML.
     */
    public static AlertDialog createOkCancelAlert(Context ctx, String title, String message, String positiveLabel, String negativeLabel, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        Spanned msg = checkAndReturnHtml(message);

        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(negativeLabel, negativeListener)
                .create();

        dialog.setCanceledOnTouchOutside(cancelable);
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    /**
     * This is the permission gate for the fully custom variant; the arguments are passed through
     * in the same order.
     */
    public static void showOkCancelAlert(Context ctx, String title, String message, String positiveLabel,String negativeLabel, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener positiveListener,DialogInterface.OnClickListener negativeListener) throws NoPermissionException {
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createOkCancelAlert(ctx,title,message,positiveLabel,negativeLabel,cancelable,systemAlert,positiveListener,negativeListener);
            dialog.show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }
    }

    /**
     * This variant has custom labels but one listener: only the positive button reports clicks,
     * and the negative one just dismisses.
     */
    public static AlertDialog createOkCancelAlert(Context ctx, String title, String message, String positiveLabel, String negativeLabel, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener){
        //NO PERMISSION CHECK NEEDED - MOVES RESPONSIBILITY OF CHECK TO CALLER CLASS
        Spanned msg =  checkAndReturnHtml(message);

        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(positiveLabel, listener)
                .setNegativeButton(negativeLabel, null)
                .create();

        dialog.setCanceledOnTouchOutside(cancelable);
        if(systemAlert) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    /**
     * This is the permission gate for the variant with custom labels and a single listener.
     */
    public static void showOkCancelAlert(Context ctx, String title, String message, String positiveLabel, String negativeLabel, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listener) throws NoPermissionException {
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = createOkCancelAlert(ctx,title,message,positiveLabel,negativeLabel,cancelable,systemAlert,listener);
            dialog.show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }
    }

    /**
     * Builds and shows the dialog in one step, with no matching create method. The dialog gets
     * both the custom view listLayout and the single-choice items. checkedItem is the preselected
     * index, with -1 meaning none. listItemListener fires on each selection while the dialog stays
     * open, and yesListener and cancelListener handle the buttons.
     */
    public static void showSingleChoiceAlert(Context ctx, String title, String positiveLabel, String negativeLabel, LinearLayout listLayout, String[] items, int checkedItem, boolean cancelable, boolean systemAlert, DialogInterface.OnClickListener listItemListener, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener cancelListener) throws NoPermissionException {
        if(PermissionController.checkSystemAlertPermission(ctx) || !systemAlert) {
            AlertDialog dialog = new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setView(listLayout)
                    .setSingleChoiceItems(items, checkedItem, listItemListener)
                    .setNegativeButton(negativeLabel, cancelListener)
                    .setPositiveButton(positiveLabel, yesListener)
                    .create();
            // The same outside-touch and window-type handling as the create methods is applied
            // here, before show.
            dialog.setCanceledOnTouchOutside(cancelable);
            if (systemAlert) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.desc_alert_dialog_disabled),Toast.LENGTH_SHORT).show();
            throw new NoPermissionException("System Alert Dialog can't be displayed");
        }
    }
}
