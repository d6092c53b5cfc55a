/*
 * Builds the alert dialogs shown when login or related server calls fail, picking content and
 * buttons by error code. Two static fields link it to the button listeners in this package:
 * handler is the caller's Handler that listeners report to, and currentDialog is the one
 * login-failure dialog that listeners and LoginLinkSpan dismiss. A failure dialog must be assigned
 * to currentDialog before its buttons can be clicked, and any earlier one still showing is
 * dismissed first. The server-error and warning dialogs are not stored in currentDialog, so their
 * listeners hold their own dialog reference.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.response.ServerMessages;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

/**
 * 对话框
 */
public final class LoginFailureDialogs {
    /**
     * 登陆失败显示对话框 errorCode 7073 帐号未设置密码 7075 帐号被锁 7076 密码错误
     */
    static ReaderAlertDialog currentDialog;
    /**
     * Listeners send -1 for cancel or dismiss, 1 for retry and 202 for continue. The field is
     * overwritten only by showServerErrorDialog and the showLoginFailure branches that build their
     * own dialog. The consume-warning path leaves the previous handler in place.
     */
    static Handler handler;

    /**
     * 7070 平台升级提示
     */
    public static void showServerErrorDialog(Context paramContext,
            Handler handler2) {
        // Only the handler is shared here. The dialog is handed straight to its two listeners and
        // never placed in currentDialog.
        handler = handler2;
        ReaderAlertDialog readerAlertDialog = new ReaderAlertDialog(
                paramContext, 2);
        // A message text supplied by the server takes precedence. The bundled string is used only
        // when none was set.
        if (ServerMessages.serverMessage != null) {
            readerAlertDialog.setMessageString(ServerMessages.serverMessage);
        } else {
            readerAlertDialog.setMessageString(paramContext.getResources()
                    .getString(R.string.server_response_7070));
        }
        readerAlertDialog
                .setPositiveButton(R.string.dialog_platform_upgrade_button_offline,
                        new UpgradeOfflineClickListener(readerAlertDialog))
                .setNegativeButton(R.string.dialog_platform_upgrade_button_quit,
                        new QuitClickListener(readerAlertDialog));
        // Being non-cancelable, the dialog can only be left through the offline or quit button.
        readerAlertDialog.setCancelable(false);
        readerAlertDialog.show();
    }

    /**
     * 7087, 7088, 7089, 7090 消费失败提示
     */
    public static void showConsumeWarningDialog(Context paramContext) {
        // This method does not touch handler or currentDialog, so it can be shown without
        // disturbing a login-failure dialog that is open.
        ReaderAlertDialog readerAlertDialog = new ReaderAlertDialog(
                paramContext, 0);
        readerAlertDialog.setTitleRes(R.string.consume_warning_title);
        readerAlertDialog.setMessageRes(R.string.server_response_7087_7088_7089_7090);
        readerAlertDialog.applyMessageLayout();
        // The dimension is truncated to whole pixels and used for all four sides.
        int dialogPadding = (int) paramContext.getResources().getDimension(
                R.dimen.cmreader_dialog_text_padding);
        readerAlertDialog.setMessagePadding(dialogPadding, dialogPadding, dialogPadding,
                dialogPadding);

        readerAlertDialog.setPositiveButton(R.string.button_confirm,
                new ConsumeWarningConfirmListener(readerAlertDialog));
        readerAlertDialog.show();
    }

    /**
     * 7187 警告
     */
    public static void showWarningDialog(Context paramContext) {
        // Same construction as showConsumeWarningDialog, with a different title and message. It
        // also leaves handler and currentDialog unchanged.
        ReaderAlertDialog readerAlertDialog = new ReaderAlertDialog(
                paramContext, 0);
        readerAlertDialog.setTitleRes(R.string.default_title_text);
        readerAlertDialog.setMessageRes(R.string.warning_text_7187);
        readerAlertDialog.applyMessageLayout();
        int dialogPadding = (int) paramContext.getResources().getDimension(
                R.dimen.cmreader_dialog_text_padding);
        readerAlertDialog.setMessagePadding(dialogPadding, dialogPadding, dialogPadding,
                dialogPadding);

        readerAlertDialog.setPositiveButton(R.string.button_confirm,
                new WarningConfirmListener(readerAlertDialog));
        readerAlertDialog.show();
    }

    /**
     * 不同的登陆失败原因显示不同的对话框
     *
     * @param paramActivity
     *            当前Activity
     * @param errorCode
     *            出错码
     * @param handler2
     *            处理句柄
     */
    public static void showLoginFailure(Activity paramActivity, int errorCode,
            Handler handler2) {
        // Every code is logged before dispatch, including codes that fall to the default branch.
        Logger.error("LoginActivity", "loading AlertLoginFailed: " + errorCode);
        // The cases for 7076/2010, 7073 and 7075 all inflate dns_dialog_content and hide its title
        // text and DNS section. Codes 7087 to 7090 delegate to the consume warning. Every other
        // code falls to the default branch.
        switch (errorCode) {
            case 7076:// 密码错误
            case 2010:// 密码错误
                handler = handler2;
                Logger.info("dev_three", "loading showPasswordWrong");
                LayoutInflater localLayoutInflater = LayoutInflater
                        .from(paramActivity);
                View childView = localLayoutInflater.inflate(
                        R.layout.dns_dialog_content, null);
                TextView offLineText = (TextView) childView
                        .findViewById(R.id.alert_offline_text);
                TextView offUseDNSText = (TextView) childView
                        .findViewById(R.id.alert_offline_title_text);
                offUseDNSText.setVisibility(View.GONE);
                SpannableString offLineTextSpanString = new SpannableString(
                        paramActivity
                                .getString(R.string.accountnumber_password_wrong));
                // The link covers characters 10 to 14 of the localized string. Those fixed offsets
                // only work if the resource text keeps the link there; a string shorter than 14
                // makes setSpan throw IndexOutOfBoundsException. Type 1 makes the link reopen
                // LoginActivity.
                offLineTextSpanString.setSpan(new LoginLinkSpan(paramActivity,
                        1), 10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                offLineText.setText(offLineTextSpanString);
                // LinkMovementMethod is what routes taps on the span to LoginLinkSpan.onClick.
                offLineText.setMovementMethod(LinkMovementMethod.getInstance());
                View dnsLayout = childView
                        .findViewById(R.id.dns_dialog_dns_layout);
                dnsLayout.setVisibility(View.GONE);
                // Closing any dialog still on screen before replacing the reference keeps one
                // failure dialog visible. The listeners then act on the newest one.
                if ((currentDialog != null) && (currentDialog.isShowing())) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }

                currentDialog = new ReaderAlertDialog(paramActivity, 2);
                currentDialog.setTitleRes(R.string.login_failed);
                currentDialog.setContentLayout(childView);
                // Buttons are attached after show(), in the same order in every branch of this
                // switch.
                currentDialog.show();
                currentDialog.setPositiveButton(R.string.button_retry, new RetryLoginClickListener(
                        paramActivity));
                // Cancel here restores the stored credentials, unlike the other branches, which
                // use DismissClickListener and mark the failure as handled.
                currentDialog.setNegativeButton(R.string.button_cancel, new CancelLoginClickListener(
                        paramActivity));
                break;
            case 7073:// 帐号未设置密码
                handler = handler2;
                LayoutInflater localLayoutInflater2 = LayoutInflater
                        .from(paramActivity);
                View childView2 = localLayoutInflater2.inflate(
                        R.layout.dns_dialog_content, null);
                TextView offLineText2 = (TextView) childView2
                        .findViewById(R.id.alert_offline_text);
                TextView offUseDNSText2 = (TextView) childView2
                        .findViewById(R.id.alert_offline_title_text);
                offUseDNSText2.setVisibility(View.GONE);
                SpannableString offLineTextSpanString2 = new SpannableString(
                        paramActivity.getString(R.string.not_set_password));
                // Here the offsets are 9 to 13 of the not_set_password string. Type 2 makes the
                // link open the SMS password-retrieval screen.
                offLineTextSpanString2.setSpan(new LoginLinkSpan(
                        paramActivity, 2), 9, 13,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                offLineText2.setText(offLineTextSpanString2);
                offLineText2.setMovementMethod(LinkMovementMethod.getInstance());
                View dnsLayout2 = childView2
                        .findViewById(R.id.dns_dialog_dns_layout);
                dnsLayout2.setVisibility(View.GONE);
                if ((currentDialog != null) && (currentDialog.isShowing())) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }

                currentDialog = new ReaderAlertDialog(paramActivity, 2);
                currentDialog.setTitleRes(R.string.login_failed);
                currentDialog.setContentLayout(childView2);
                currentDialog.show();
                currentDialog.setPositiveButton(R.string.button_retry,
                        new RetryLoginClickListener(paramActivity));
                // Cancel uses DismissClickListener, so choosing it sets the login-failure-handled
                // flag and sends -1.
                currentDialog.setNegativeButton(R.string.button_cancel, new DismissClickListener());
                break;
            case 7075:// 帐号被锁
                handler = handler2;
                LayoutInflater localLayoutInflater3 = LayoutInflater
                        .from(paramActivity);
                View childView3 = localLayoutInflater3.inflate(
                        R.layout.dns_dialog_content, null);
                TextView offLineText2_1 = (TextView) childView3
                        .findViewById(R.id.alert_offline_text);
                // The locked-account text is plain, with no clickable span.
                offLineText2_1.setText(paramActivity
                        .getString(R.string.accountnumber_locked));
                TextView offUseDNSText2_1 = (TextView) childView3
                        .findViewById(R.id.alert_offline_title_text);
                offUseDNSText2_1.setVisibility(View.GONE);
                View dnsLayout2_1 = childView3
                        .findViewById(R.id.dns_dialog_dns_layout);
                dnsLayout2_1.setVisibility(View.GONE);
                if ((currentDialog != null) && (currentDialog.isShowing())) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }

                currentDialog = new ReaderAlertDialog(paramActivity, 2);
                currentDialog.setTitleRes(R.string.login_failed);
                currentDialog.setContentLayout(childView3);
                currentDialog.show();
                currentDialog.setPositiveButton(R.string.button_retry,
                        new RetryLoginClickListener(paramActivity));
                currentDialog.setNegativeButton(R.string.button_cancel, new DismissClickListener(

                ));
                break;
            // 消费失败
            case 7087:
            case 7088:
            case 7089:
            case 7090:
                // This branch does not set handler or currentDialog.
                showConsumeWarningDialog(paramActivity);
                break;
            default:
                // The current foreground activity is preferred over the argument. If both are
                // null, nothing is shown and the handler is not replaced.
                Activity activity = CMActivity.getCurrentActivity();
                if (activity == null) {
                    if (paramActivity == null) {
                        break;
                    }
                } else {
                    paramActivity = activity;
                }
                handler = handler2;
                LayoutInflater localLayoutInflater4 = LayoutInflater
                        .from(paramActivity);
                View childView4 = localLayoutInflater4.inflate(
                        R.layout.dns_dialog_content, null);
                TextView offLineText3 = (TextView) childView4
                        .findViewById(R.id.alert_offline_text);
                offLineText3.setText(new SpannableString(paramActivity
                        .getString(R.string.login_fail_text1)));
                offLineText3.setMovementMethod(LinkMovementMethod.getInstance());
                TextView dnsText3 = (TextView) childView4
                        .findViewById(R.id.alert_dns_text);
                // Unlike the other branches, this one shows alert_dns_text and leaves the DNS
                // layout and the title text visible.
                dnsText3.setVisibility(View.VISIBLE);
                SpannableString dnsTextSpanString3 = new SpannableString(
                        paramActivity.getString(R.string.login_fail_text2));
                // The link spans characters 5 to 9. Its TextView is alert_dns_text, so
                // NetworkSettingsSpan takes its else branch and opens wireless settings.
                dnsTextSpanString3.setSpan(new SettingsLinkSpan(paramActivity),
                        5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                dnsText3.setText(dnsTextSpanString3);
                dnsText3.setMovementMethod(LinkMovementMethod.getInstance());
                if ((currentDialog != null) && (currentDialog.isShowing())) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                currentDialog = new ReaderAlertDialog(paramActivity, 2);
                currentDialog.setTitleRes(R.string.login_failed);
                currentDialog.setContentLayout(childView4);
                currentDialog.show();

                // Retry here does not reopen LoginActivity. ContinueClickListener sends 202 and
                // marks the failure as handled.
                currentDialog.setPositiveButton(R.string.button_retry,
                        new ContinueClickListener());
                currentDialog.setNegativeButton(R.string.button_cancel,
                        new DismissClickListener());

                TextView offUseDNSText4 = (TextView) childView4
                        .findViewById(R.id.alert_offline_title_text);
                // All three texts in this dialog are recolored through ThemeColors after the
                // dialog is shown.
                if (offLineText3 != null) {
                    offLineText3
                            .setTextColor(ThemeColors.getColor(R.color.black));
                }
                if (dnsText3 != null) {
                    dnsText3.setTextColor(ThemeColors
                            .getColor(R.color.black));
                }
                if (offUseDNSText4 != null) {
                    offUseDNSText4.setTextColor(ThemeColors
                            .getColor(R.color.black));
                }

                break;
        }
    }
}
