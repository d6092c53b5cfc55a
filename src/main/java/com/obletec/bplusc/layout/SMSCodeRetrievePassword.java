/*
 * Runs a three-step password reset on one activity: the user enters a phone number, then an SMS
 * verification code, then a new password. Each step is shown by swapping the content view and
 * recording currentStep. onClick checks each form and sends requests through presenters, whose
 * replies come back through handler. handleResponseMessage handles the user-info lookup, and
 * handleServerCode handles the verification-code and reset-password replies. The back key and the
 * title-bar back move one step backwards. A static instance field holds the live activity, and the
 * static dialog helpers build their dialogs on it.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ResetPasswordPresenter;
import com.obletec.bplusc.presenter.UserInfoPresenter;
import com.obletec.bplusc.presenter.VerifyCodePresenter;
import com.obletec.bplusc.presenter.parser.UserInfoParser;
import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.EditText4Password;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.view.RegisterEditTextWithDel;
import com.mirotra.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens to the clicks of every button and link it wires up in each step. It also receives
 * keyboard visibility from the SoftKeyboardLayoutListener registered in onCreate.
 */
public class SMSCodeRetrievePassword extends CMActivity implements View.OnClickListener, SoftKeyBoardListener{
	
	private final String logTag = "SMSCodeRetrievePassword";

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
	 * older activity's teardown never wipes a newer one's reference. showErrorDialog,
	 * showAlertDialog and showPhoneNotRegisteredDialog use it as their context.
	 */
	static SMSCodeRetrievePassword instance = null;

	/******************* sub view in layout *********************/
	// Sub view in layout get_password_by_phone
	RegisterEditTextWithDel phoneNumberInput;
	/**
	 * Both views belong to the phone-number layout and are looked up again each time
	 * showPhoneNumberStep inflates it.
	 */
	Button findPasswordButton;
	private TextView protectedLinkView;
	// Sub view in layout verification_code_input
	private TextView verifyNumberView;
	/**
	 * The verification-step views stay null until showVerificationCodeStep inflates its layout;
	 * setCountdownActive touches them only while currentStep is VERIFICATION_CODE.
	 */
	RegisterEditTextWithDel verifyCodeInput;
	private TextView regetCodeTip;
	Button finishRegisterButton;
	TextView countdownView;
	private TextView receiveTipView;
	private TextView receiveTipSecondView;
	// Sub view in layout reset_password
	private EditText4Password newPasswordInput;
	/**
	 * Looked up only when the finish button of step two passes validation and the reset layout is
	 * inflated.
	 */
	private EditText4Password confirmPasswordInput;
	Button resetPasswordButton;

	/******************* instance data *********************/
	// The current page state value
	private int pageState = 0;
	// The phone number from intent or input
	private String phoneNumber;
	// The verification code input by user
	private String verifyCode;
	// Countdown timer
	private CountDownTimer codeTimer;
	// Response progress dialog.
	ErrorDialog progressDialog = null;
	// New password in input field
	private String newPassword;
	// Last time when the soft keyboard changed
	private long lastKeyboardChangeTime;
	// Soft keyboard is visible.
	private boolean softKeyboardVisible = false;
	// Last is soft keyboard visible.
	boolean previousKeyboardVisible = false;
	// Global layout watcher for soft keyboard.
	private GlobalLayoutWatcher layoutWatcher = null;
	// Presenter for activity.
	AbsPresenter presenter = null;

	// Handler for response messages.
	Handler handler = new ResponseHandler(this);


	// Broadcast Receiver to automatically start and handle SMS.
	private BroadcastReceiver smsReceiver = new SmsReceiver(this);


	// Current step of the password reset flow.
	PasswordResetStep currentStep;
	
	/***************************************** life cycle *****************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info(logTag, "onCreate");
		// Window features have to be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Update data
		phoneNumber = getIntent().getStringExtra("PhoneNumber");
		
		// Show form for user to input phone number
		setContentView(R.layout.get_password_by_phone);
		// Finishes any earlier copy of this screen so only the newest one keeps the flow and the
		// static reference.
		if (instance != null && instance != this) {
			instance.finish();
			instance = null;
		}
			
		Logger.info(logTag, "initData");
		instance = this;
		pageState = 1;
		// Inflates the phone layout again and pre-fills it with the PhoneNumber intent extra when
		// that is non-empty.
		showPhoneNumberStep();
		
		// For listen the soft keyboard
		layoutWatcher = new GlobalLayoutWatcher(this);
		// The decor view's global layout callback fires on every layout pass, including keyboard
		// show and hide; the listener reports the result back through onSoftKeyBoardVisible.
		View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new SoftKeyboardLayoutListener(layoutWatcher, decorView, this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		phoneNumberInput = null;
		findPasswordButton = null;
		protectedLinkView = null;
		verifyNumberView = null;
		verifyCodeInput = null;
		regetCodeTip = null;
		finishRegisterButton = null;
		newPasswordInput = null;
		confirmPasswordInput = null;
		resetPasswordButton = null;
		pageState = 0;
		// Unregisters before smsReceiver is nulled, because unregistering needs the same receiver
		// object that was registered.
		this.unregisterSmsReceiver();
		smsReceiver = null;
		// Stops the countdown so it does not keep firing after the views are released.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		progressDialog = null;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Drops the activity's reference to the progress dialog without closing it;
	 * dismissProgressDialog both closes and drops it.
	 */
	static void clearProgressDialog(SMSCodeRetrievePassword activity) {
		activity.progressDialog = null;
	}

	static void clearPresenter(SMSCodeRetrievePassword activity) {
		activity.presenter = null;
	}

	/***************************************** implements CMActivity *****************************************/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.find_password_by_protected: // 密保找回密码
			hideSoftKeyboardIfShown();
			// The activity behind getInstance() serves as the context for starting the
			// security-question recovery screen.
			Intent intent = new Intent(getInstance(),
					NonMobileUserRetrievePassword.class);
			startActivity(intent);
			break;
		case R.id.find_password_button: // 手机找回密码
			boolean isInputValid = true;
			// Get the user input phone number.
			phoneNumber = phoneNumberInput.getText().toString().trim();
			// Validation runs on the formatted value. Empty input shows the hint message; anything
			// shorter than 11 characters, for example 10 digits, shows the wrong-number message.
			// Only the lower bound is checked.
			phoneNumber = StringUtils.formatPhoneNumber(phoneNumber);
			Logger.debug("CMActivity","getVerificationCode() strPhoneNumber = " + phoneNumber);
			// Check the phone number data.
			if (phoneNumber.equals("")) {
				isInputValid = false;
				showErrorDialog(getString(R.string.title_wrong_phonenumber), getString(R.string.register_number_hint));
				// Length of phone number in China is 11.
			} else if (phoneNumber.length() < 11) {
				isInputValid = false;
				showErrorDialog(getString(R.string.title_wrong_phonenumber), getString(R.string.register_wrong_number));
			}
			// If input is valid, send request to get the user information.
			if (isInputValid) {
				if (!NetworkManager.getInstance().isNetworkAvailable()) {
					showErrorDialog(
                            getString(R.string.offline_dialog_title),
                            getString(R.string.network_error_hint));
				} else {
					// Set request parameters
					ArrayList<String> msisdnList = new ArrayList<String>();
					msisdnList.add(phoneNumber);
					Bundle bundle = new Bundle();
					
					// Create presenter and send request.
					presenter = new UserInfoPresenter(handler);							
					// Sends a one-element msisdnList plus a header map; the reply comes back
					// through handler and is parsed in handleResponseMessage.
					bundle.putStringArrayList("msisdnList",
							msisdnList);
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("x-obletec-login-type", "3");
					bundle.putSerializable("headers",headers);												
					presenter.sendRequest(bundle);
					// Disabled until a reply arrives, which blocks repeated taps from sending
					// duplicate lookups; enableButtons turns it back on.
					findPasswordButton.setEnabled(false);
					showProgressDialog();
				}
			}
			break;
		case R.id.reget_code_tip:
			requestVerifyCodeAgain();
			break;
		case R.id.finish_register_button:
			isInputValid = true;
			verifyCode = verifyCodeInput.getText().toString().trim();
			// The code must be exactly 6 characters. It is not sent here: it is kept in verifyCode
			// and travels with the reset request in step three.
			if (verifyCode == null || verifyCode.equals("")) {
				isInputValid = false;
				showErrorDialog(getString(R.string.titile_wrong_code), getString(R.string.verify_code_hint));
			} else if (verifyCode.length() != 6) {
				isInputValid = false;
				showErrorDialog(getString(R.string.titile_wrong_code), getString(R.string.register_wrong_code));
			}
			if (isInputValid) {
				// Leaving step two stops the countdown and the SMS listening before the reset form
				// replaces the view.
				codeTimer.cancel();
				unregisterSmsReceiver();
				hideSoftKeyboardIfShown();
				// The reset layout replaces the verification views, so its fields and button are
				// looked up fresh and this activity is rebound as their click listener.
				setContentView(R.layout.reset_password);
				newPasswordInput = (EditText4Password) findViewById(R.id.reset_password);
				confirmPasswordInput = (EditText4Password) findViewById(R.id.confirm_new_password);
				newPasswordInput.setToggleDrawable(getResources().getDrawable(R.drawable.icon_password_hide),true);
				confirmPasswordInput.setToggleDrawable(getResources().getDrawable(R.drawable.icon_password_hide),true);
				resetPasswordButton = (Button) findViewById(R.id.reset_password_button);
				resetPasswordButton.setOnClickListener(this);
				currentStep = PasswordResetStep.RESET_PASSWORD;
			}
			break;
		case R.id.reset_password_button: // 修改密码
			isInputValid = true;
			String newPasswordStr = newPasswordInput.getText().toString()
					.trim();
			String confirmPasswordStr = confirmPasswordInput.getText()
					.toString().trim();
			// Empty for new password.
			if (StringUtils.isEmpty(newPasswordStr)) {
				isInputValid = false;
				showErrorDialog(getString(R.string.title_wrong_password), 
						getString(R.string.wlan_error_message_empty_password));
				newPasswordInput.setFocusable(true);
				newPasswordInput.requestFocus();
				// Check the length.
			} else if (newPasswordStr.length() < 6) {
				isInputValid = false;
				showErrorDialog(getString(R.string.title_wrong_password), getString(R.string.password_length_invalid));
				newPasswordInput.setFocusable(true);
				newPasswordInput.requestFocus();
				// Empty for confirm password.
			} else if (StringUtils.isEmpty(confirmPasswordStr)) {
				isInputValid = false;				
				showErrorDialog(getString(R.string.title_wrong_password), 
						getString(R.string.wlan_error_message_empty_password));
				confirmPasswordInput.setFocusable(true);
				confirmPasswordInput.requestFocus();
				// Check the length.
			} else if (confirmPasswordStr.length() < 6) {
				isInputValid = false;
				showErrorDialog(getString(R.string.title_wrong_password), getString(R.string.password_length_invalid));
				confirmPasswordInput.setFocusable(true);
				confirmPasswordInput.requestFocus();
				// Values for two password should be the same.
			} else if (!newPasswordStr.equals(confirmPasswordStr)) {
				isInputValid = false;
				showErrorDialog(getString(R.string.title_wrong_password), 
						getString(R.string.error_check_againPassword));
				newPasswordInput.setText("");
				confirmPasswordInput.setText("");
			}

			// If has new network connection, reset the password.
			if (isInputValid) {
				if (!NetworkManager.getInstance().isNetworkAvailable()) {
					showErrorDialog(
                            getString(R.string.offline_dialog_title),
                            getString(R.string.network_error_hint));
				} else {
					newPassword = newPasswordStr;
					LoginModel.getInstance(this);
					// Only the encrypted form of the password goes into the request bundle.
					String encryptPassword = LoginModel.encryptWithAppKey(newPassword);
				    Bundle bundle = new Bundle();
                    bundle.putString("password", encryptPassword);
                    // The server checks this step-two code together with the new password; reply
                    // 7110 in handleServerCode shows the wrong-code message.
                    bundle.putString("verifyCode", verifyCode);
                    bundle.putString("verifyCodeType", "0");
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("x-obletec-msisdn", phoneNumber);
                    bundle.putSerializable("hesders", headers);
                    Logger.debug("CMActivity", "x-obletec-msisdn: " + phoneNumber
                            + ", verifyCodeType: " + "0");
				    
                    // The reply is handled in handleServerCode under
                    // ResetPasswordPresenter.REQUEST_TYPE; the button stays disabled until
                    // enableButtons runs.
                    presenter = new ResetPasswordPresenter(handler);					
					presenter.sendRequest(bundle);
					resetPasswordButton.setEnabled(false);
					this.showProgressDialog();
				}
			}
			break;
		default:
			break;
		}
	}

	/***************************************** implements SoftKeyBoardListener *****************************************/
	@Override
	public final void onSoftKeyBoardVisible(boolean visible) {
		Logger.debug(this.logTag, "onSoftKeyBoardVisible is " + visible);
		// Records the time and the previous state so hideSoftKeyboardIfShown can tell that the
		// keyboard closed within the last 500 ms.
		lastKeyboardChangeTime = System.currentTimeMillis();
		previousKeyboardVisible = softKeyboardVisible;
		softKeyboardVisible = visible;
	}

	static void enableButtons(SMSCodeRetrievePassword activity) {
		// Each button is checked for null because only the layouts of steps already visited have
		// been looked up. References from earlier layouts remain set after the view is swapped.
		if (activity.findPasswordButton != null) {
			activity.findPasswordButton.setEnabled(true);
		}
		if (activity.finishRegisterButton != null) {
			activity.finishRegisterButton.setEnabled(true);
		}
		if (activity.resetPasswordButton != null) {
			activity.resetPasswordButton.setEnabled(true);
		}
	}

	static void stopCountdown(SMSCodeRetrievePassword activity) {
		activity.setCountdownActive(false);
	}
	
	/***************************************** ui methods *****************************************/
	/**
	 * Set the countdown state in second step.
	 * @param inCountdown true or false.
	 */
	final void setCountdownActive(boolean inCountdown) {
		// Outside the verification step the call does nothing. Starting shows 60 in the countdown
		// view and hides the re-request link; stopping hides the countdown texts and shows the
		// link.
		if (currentStep == PasswordResetStep.VERIFICATION_CODE) {
			if (inCountdown) {
				countdownView.setVisibility(View.VISIBLE);
				countdownView.setText(String.valueOf(60));
				receiveTipView.setVisibility(View.VISIBLE);
				receiveTipSecondView.setVisibility(View.VISIBLE);
				regetCodeTip.setVisibility(View.GONE);
			} else {
				countdownView.setVisibility(View.GONE);
				receiveTipView.setVisibility(View.GONE);
				receiveTipSecondView.setVisibility(View.GONE);
				regetCodeTip.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/***************************************** UI for different steps. *****************************************/
	public static SMSCodeRetrievePassword getInstance() {
		return instance;
	}

	/**
	 * The first step to input the phone number.
	 * 
	 */
	private void showPhoneNumberStep() {
		hideSoftKeyboardIfShown();
		setContentView(R.layout.get_password_by_phone);
		setTitleBarCancleVisibility(View.VISIBLE);
		phoneNumberInput = (RegisterEditTextWithDel) findViewById(R.id.find_password_number);
		phoneNumberInput.setIcons(null, null, null);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The padding is chosen by exact screen width: 1440 pixels gets 25/47, and every other
		// width gets 15/34.
		if (dm.widthPixels == 1440) {
			phoneNumberInput.setPadding(25, 0, 47, 0);
		} else {
			phoneNumberInput.setPadding(15, 0, 34, 0);
		}
		if (phoneNumber != null && !phoneNumber.equals("")) {
			phoneNumberInput.setText(phoneNumber);
		}
		findPasswordButton = (Button) findViewById(R.id.find_password_button);
		protectedLinkView = (TextView) findViewById(R.id.find_password_by_protected);
		findPasswordButton.setOnClickListener(this);
		protectedLinkView.setOnClickListener(this);

		// If reset password from this page, reset the password.
		if (newPassword != null) {
			// Clears any password typed earlier in this flow when the user comes back to the first
			// step.
			newPassword = "";
		}
		if (codeTimer != null) {
			Logger.debug("CMActivity","cancel codeTimer = " + codeTimer.toString());
			// Returning to step one stops a countdown left over from step two.
			codeTimer.cancel();
		}

		currentStep = PasswordResetStep.INPUT_PHONE_NUMBER;
	}

	/**
	 * The second step to input verification code.
	 */
	final void showVerificationCodeStep() {
		hideSoftKeyboardIfShown();
		// Three entry paths are handled here. From INPUT_PHONE_NUMBER it inflates the layout and
		// starts a new timer. From VERIFICATION_CODE, after a re-request succeeds, it keeps the
		// current layout and restarts the timer. From RESET_PASSWORD, by going back, it inflates
		// the layout without a timer and shows the re-request link.
		boolean changePageContent = false;
		if (currentStep == PasswordResetStep.INPUT_PHONE_NUMBER) {
			changePageContent = true;
		}
		boolean changeTimer = false;
		if (currentStep == PasswordResetStep.VERIFICATION_CODE) {
			changeTimer = true;
		}
		if (!changeTimer) {
			setContentView(R.layout.verification_code_input);
			verifyNumberView = (TextView) findViewById(R.id.verify_number);
			verifyCodeInput = (RegisterEditTextWithDel) findViewById(R.id.register_phonenumber);
			verifyCodeInput.setIcons(null, null, null);
			int paddingLeft = getResources().getDimensionPixelSize(R.dimen.register_edittext_rtimg_padding);
			verifyCodeInput.setPadding(paddingLeft, 0, 10, 0);
			regetCodeTip = (TextView) findViewById(R.id.reget_code_tip);
			countdownView = (TextView) findViewById(R.id.receive_tip_seconds);
			receiveTipView = (TextView) findViewById(R.id.receive_tip_text1);
			receiveTipSecondView = (TextView) findViewById(R.id.receive_tip_text2);
			finishRegisterButton = (Button) findViewById(R.id.finish_register_button);
			regetCodeTip.setOnClickListener(this);
			finishRegisterButton.setOnClickListener(this);
			finishRegisterButton.setText(getString(R.string.next_step));

			StringBuilder verifyNumberStr = new StringBuilder();
			// The number label reads "+86 " followed by the stored phone number.
			verifyNumberStr.append("+");
			verifyNumberStr.append(86);
			verifyNumberStr.append(" ");
			verifyNumberStr.append(phoneNumber);
			verifyNumberView.setText(verifyNumberStr.toString());
		}
		// Hidden first; setCountdownActive(false) on the back path makes it visible again.
		regetCodeTip.setVisibility(View.GONE);

		if (changePageContent || changeTimer) {
			regetCodeTip.setOnClickListener(this);
			regetCodeTip.setClickable(true);
			if (codeTimer != null) {
				codeTimer.cancel();
				codeTimer = null;
			}
			// Any earlier timer is cancelled and replaced, so only one countdown runs at a time.
			codeTimer = new CodeCountDownTimer(this).start();

			Logger.debug("CMActivity","codeTimer = " + this.codeTimer.toString());
			currentStep = PasswordResetStep.VERIFICATION_CODE;
		} else {
			currentStep = PasswordResetStep.VERIFICATION_CODE;
			setCountdownActive(false);
		}
	}

	/**
	 * Handle the key code for back.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Every back event is consumed, whether down or up, but the step change happens only on
		// key up, so one press moves exactly one step. If that press hides the keyboard instead,
		// the step does not change.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		} else {
			Logger.debug(this.logTag, "Back key event.");
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (!hideSoftKeyboardIfShown()) {
				    switch (this.currentStep) {
				    // A back press on step two returns to the phone number, on step three returns
				    // to the code form, and on step one closes the screen.
				    case VERIFICATION_CODE:
				        showPhoneNumberStep();
				        break;
				    case RESET_PASSWORD:
				        showVerificationCodeStep();
				        break;
				    default:
				        finish();
				        break;
				    }
				}
			}
			return true;
		}
	}

	@Override
	public void onBackClickListener() {
        // Unlike the back key, hiding the keyboard here does not cancel the navigation. On the
        // first step the base class handles the click.
        hideSoftKeyboardIfShown();
        
        switch (this.currentStep) {
        case VERIFICATION_CODE:
            showPhoneNumberStep();
            break;
        case RESET_PASSWORD:
            showVerificationCodeStep();
            break;
        default:
            super.onBackClickListener();
            break;
        }
	}

	/**
	 * If soft keyboard is shown, then remove it.
	 * @return Return whether keyboard is shown.
	 */
	private boolean hideSoftKeyboardIfShown() {
		// Returns true when it has just hidden the keyboard, or when the keyboard closed less than
		// 500 ms ago; the back key treats both as used up. For example, if the keyboard closes at
		// 0 ms and back is released at 300 ms, this returns true and clears
		// previousKeyboardVisible. The next press then navigates.
		Logger.info("softStatus", "pre:" + this.previousKeyboardVisible
				+ ", current:" + this.softKeyboardVisible);
		if (softKeyboardVisible) {
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = this.getCurrentFocus();
			Logger.debug(this.logTag, "Current focus is " + view);
			if (view != null) {
				view.clearFocus();
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Marked hidden even if no view has focus to hide it from.
			softKeyboardVisible = false;
			return true;
		}
		if (previousKeyboardVisible) {
			long divideTime = System.currentTimeMillis()
					- lastKeyboardChangeTime;
			Logger.info("divideTime", new StringBuilder(String.valueOf(divideTime))
					.toString());
			if (divideTime < 500) {
				previousKeyboardVisible = false;
				return true;
			}
		}
		return false;
	}

	/***************************************** called by Activity or other classes *****************************************/
	private static void showErrorDialog(String title, String content) {
		//===========show error dialog===========
		ReaderAlertDialog dialog = new ReaderAlertDialog(instance, 0);
		dialog.setTitleText(title);
		dialog.setMessageText(content);
		
		dialog.setSingleButton();
		// The dimension resource is cut down to whole pixels and applied on all four sides; the
		// single confirm button only dismisses the dialog.
		int padding = (int)(instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding));
		dialog.setContentPadding(padding, padding, padding, padding); //set padding	
		dialog.setConfirmButton(R.string.button_confirm, new DialogDismissListener(dialog));
		dialog.show();
	}

	private static void showAlertDialog(String title, String content) {
		//===========show error dialog===========
		ReaderAlertDialog dialog = new ReaderAlertDialog(instance, 0);
		// Builds the same single-button dialog as showErrorDialog; the reset-password replies use
		// it.
		dialog.setTitleText(title);
		dialog.setMessageText(content);
		
		dialog.setSingleButton();
		int padding = (int)(instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding));
		dialog.setContentPadding(padding, padding, padding, padding); //set padding	
		dialog.setConfirmButton(R.string.button_confirm, new DialogDismissListener(dialog));
		dialog.show();
	}
		
	/**
	 * Show progress dialog.
	 */
	private void showProgressDialog() {
		Logger.debug(this.logTag, "showRegisterProgressDialog");
		// Each call creates a new dialog, and its cancel behaviour comes from
		// ProgressCancelListener.
		this.hideSoftKeyboardIfShown();
		progressDialog = new ErrorDialog(this,false);
		progressDialog.setCancelListener(new ProgressCancelListener(this));
		progressDialog.showDialog();
	}	

	static void dismissProgressDialog(SMSCodeRetrievePassword activity) {
		Logger.debug("SMSCodeRetrievePassword", "dismissRegisterProgressDialog");
		// Safe to call when no dialog is showing; the reference is cleared so a later call does
		// nothing.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismissDialog();
			activity.progressDialog = null;
		}
	}
		
	private void unregisterSmsReceiver () {
		try {
			// Android throws IllegalArgumentException for a receiver that was never registered,
			// for example when the screen closes before any code was sent. Here it is only logged.
			unregisterReceiver(smsReceiver);
		} catch (IllegalArgumentException ex) {
			Logger.info("CMActivity", ex.toString());
		}	
	}
	
	//show phone not registered, request to register
	private void showPhoneNotRegisteredDialog() {		
		//===========show error dialog===========
		ReaderAlertDialog dialog = new ReaderAlertDialog(instance,0);
		dialog.setTitleText(getString(R.string.title_wrong_phonenumber));
		dialog.setMessageText(getString(R.string.qxt_phonenumber_not_registed));
		
		dialog.setSingleButton();
		int padding = (int)(instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding));
		dialog.setContentPadding(padding, padding, padding, padding); //set padding	
		// Unlike the other dialogs, the confirm button uses NotRegisteredListener, with its own
		// label.
		dialog.setConfirmButton(R.string.qxt_not_register_confirm, new NotRegisteredListener(this, dialog));
		dialog.show();
	}
	
	/********************** request methods ***********************/
	/**
	 * Request the verification code again.
	 */
    private void requestVerifyCodeAgain() {
        // Serves both the first code request, after the lookup finds the number registered, and
        // the re-request link in step two.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
        } else {
            Bundle bundle = new Bundle();
            HashMap<String, String> headers = new HashMap<String, String>();
            bundle.putString("payMsisdn", phoneNumber);
            bundle.putString("verifyCodeType", "8");
            headers.put("x-obletec-msisdn", phoneNumber);
            bundle.putSerializable("hesders", headers);
            Logger.debug("CMActivity", "payMsisdn: " + phoneNumber
                    + ", verifyCodeType: " + "8" + ", x-obletec-msisdn: "
                    + phoneNumber);
            
            presenter = new VerifyCodePresenter(handler);
            presenter.sendRequest(bundle);
            // On the first request currentStep is still INPUT_PHONE_NUMBER, so this has no effect
            // there; it shows the countdown only when re-requesting from step two.
            setCountdownActive(true);
            findPasswordButton.setEnabled(false);
            showProgressDialog();
        }
    }

    /******************** handler methods for response message **********************/
	/**
	 * Default handler for response.
	 */
	public final boolean handleResponseMessage(Message msg) {
		// A message with what 0 counts as a failure without any dialog.
		boolean requestSuccess = true;
		// arg1 becomes a decimal string; for example -2 becomes "-2" and matches the network-error
		// group with -1 and 7071.
		String errorCode = String.valueOf(msg.arg1);
		if (msg.what == 0) {
			requestSuccess = false;
		} else if (errorCode == null
				|| errorCode.equals("-1")
				|| errorCode
						.equalsIgnoreCase("-2")
				|| errorCode.equalsIgnoreCase("7071")) {
			requestSuccess = false;
			showErrorDialog(getString(R.string.offline_dialog_title),getString(R.string.network_error_hint));
		} else {
			// Http code is ok
			if (msg.arg1 == 0) {
				DescriptionResult p = (DescriptionResult) msg.obj;
				if (p == null) {
					requestSuccess = false;
					showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
				} else {
					UserInfoParser parser = new UserInfoParser();
					ArrayList<ReaderUserInfo> userInfos = parser
							.parseUserInfos(p);
					// Will be called after input mobile phone number.
					if (userInfos.size() == 1) {
						ReaderUserInfo u = userInfos.get(0);
						String result = u.getRegisterStatus();
						// If this phone number is not registered.
						if (result.equals("0")) {
							this.showPhoneNotRegisteredDialog();
						} else if (result.equals("1")
								|| result.equals("2")) {
							this.requestVerifyCodeAgain();
						} else if (result.equals("-1")) {
							// If it is not a valid phone number.
							showErrorDialog(getString(R.string.title_wrong_phonenumber),
									getString(R.string.register_wrong_number));
						}
					}
				}
			} else {
				requestSuccess = false;
				showErrorDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
			}
		}

		return requestSuccess;
	}

	
	public final boolean handleServerCode(String code, int requestCode) {
		// A request code of 0 is accepted without inspecting the server code.
		if (requestCode != 0) {
			boolean requestSuccess = true;
			if (code == null
					|| code.equals("-1")
					|| code
							.equalsIgnoreCase("-2")
					|| code.equalsIgnoreCase("7071")) {
				requestSuccess = false;
				showErrorDialog(
                        getString(R.string.offline_dialog_title),
                        getString(R.string.network_error_hint));
			} else {
				switch (requestCode) {
				/* The request is to get verification code. */
				case VerifyCodePresenter.REQUEST_TYPE:
					// On success it listens for incoming SMS at intent-filter priority 1000 before
					// moving to the code step; onDestroy and the finish button unregister it.
					if (code.equalsIgnoreCase("0")) {
						// 打开手机短信接收监听器
						IntentFilter smsFilter = new IntentFilter(
								"android.provider.Telephony.SMS_RECEIVED");
						smsFilter.setPriority(1000);
						this.registerReceiver(smsReceiver, smsFilter);
						
						showVerificationCodeStep();
					} else if (code.equalsIgnoreCase("2010")) {
						// If it is not a valid phone number.
						showErrorDialog(
								getString(R.string.title_wrong_phonenumber),
								getString(R.string.invalid_phonenumber));
					} else if (code.equalsIgnoreCase("7188")) {
						// Codes 7188 and 7124 turn the countdown off so the re-request link comes
						// back, and each shows its own message. 7073 shows the not-registered
						// dialog, and other codes use the text from ErrorMessages.
						setCountdownActive(false);
						showErrorDialog(
								getString(R.string.request_error_title),
								getString(R.string.get_verify_code_failed));
					} else if (code.equalsIgnoreCase("7124")) { /** phone number request verification code multiple times */
						setCountdownActive(false);
						showErrorDialog(
								getString(R.string.titile_wrong_code),
								getString(R.string.getverifycode_limit));
					} else if (code.equalsIgnoreCase("7073")) {
	                    this.showPhoneNotRegisteredDialog();
	                } else {
						showErrorDialog(
								getString(R.string.request_error_title),
								ErrorMessages.getMessage(code));
					}
					break;

				/* The request is to set the new password. */
				case ResetPasswordPresenter.REQUEST_TYPE:
					if (code != null
							&& !code
									.equals("-1")
							&& !code
									.equalsIgnoreCase("-2")
							&& !code.equalsIgnoreCase("7071")) {
						if (code.equals("0")) { 
							// A successful reset shows a long toast and closes this screen.
							Toast.makeText(
									this,
									getString(R.string.toast_password_modify_success),
									Toast.LENGTH_LONG).show();					    
							this.hideSoftKeyboardIfShown(); 
							this.finish();
							// The other recovery screens are closed too, and
							// NonMobileUserRetrievePassword is released first, so the user leaves
							// the whole recovery flow.
							if (NonMobileUserRetrievePassword.getInstance() != null) {
								NonMobileUserRetrievePassword.getInstance().release(); 
								NonMobileUserRetrievePassword.getInstance().finish();
							}
							if (PasswordSecurityQuestionValidate.getInstance() != null) {
								PasswordSecurityQuestionValidate.getInstance().finish();
							}
							if (getInstance() != null) {
								getInstance().finish();
							}
						} else if (code.equals("7118")) { 
							// Code 7118 shows the password-length message and 7110 the wrong-code
							// message. Any other code takes its text from ErrorMessages.
							this.showAlertDialog(
									getString(R.string.title_wrong_password),
									getString(R.string.password_length_invalid));
						} else if (code.equalsIgnoreCase("7110")) {
							showAlertDialog(
									getString(R.string.titile_wrong_code),
									getString(R.string.register_wrong_code));
						}  else {	
						    this.showAlertDialog(
						    		getString(R.string.default_title_text),
									ErrorMessages.getMessage(code));
						}
					} else {
						showAlertDialog(
								getString(R.string.offline_dialog_title),
								getString(R.string.network_error_hint));
					}
					break;
				default:
					break;
				}
			}
			return requestSuccess;
		}
		return true;
	}
}
