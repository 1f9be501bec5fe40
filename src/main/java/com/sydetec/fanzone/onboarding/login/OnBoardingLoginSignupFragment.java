/*
 * Runs one screen that switches between a login form and a create-account form, both inflated from
 * one layout, with one shown and the other hidden. Every tappable view goes through onClick, which
 * picks the action by view id: email login through LoginManager, Facebook sign-in through an
 * activity that returns a result, gallery photo picking, gender and birth-date dialogs, and
 * sign-up through UserClient. The pickers store their values in fields (dateBirth, bmImageToSend,
 * photoName) that clickOnCreateAccount reads later. A successful login, sign-up or matching
 * Facebook result ends in launchOnBoard. The host activity is captured in onAttach, and every
 * handler that needs a Context depends on that.
 */
package com.sydetec.fanzone.onboarding.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.modules.profile.text.TermsOfServiceTextActivity;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.FetcherError;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.fanzone.tools.dialog.SydetecAlertDialogFragment;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;
import com.sydetec.fanzone.tools.widget.TopNavigationBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that listens for clicks on all of its own buttons, so every listener set in the init
 * methods leads back to the single onClick dispatcher.
 */
public class OnBoardingLoginSignupFragment extends Fragment implements View.OnClickListener {
    
    
    /**
     * Defines the mode of the layout, if you want to open with the Login view or with the Create Account
     * view, ARGS_KEY_SIGN_IN must be set with true in the fragment arguments settings for login , false for create account
     */
    public static final String ARGS_KEY_SIGN_IN = "INTENT_KEY_SIGN_IN";
    /**Public Constants.**/
    public static final String MALE_STRING="Male";
    /**
     * These two labels are shown as the choices in the gender dialog, and clickOnCreateAccount
     * matches them to send "M" or "F"; any other button text is sent unchanged.
     */
    public static final String FEMALE_STRING="Female";
    
    private static final String TAG = OnBoardingLoginSignupFragment.class.getSimpleName();
    /**
     * Starting value of photoName; once an image has loaded, photoName no longer holds this
     * constant.
     */
    private static final String DEFAULT_IMAG_NAME = "default-avatar.png";
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    public static final int SELECT_PICTURE = 100;
    /**
     * Request code passed by openCamera when it launches the capture intent.
     */
    public static final int SELECT_CAPTURE = 101;

    /**Login Screen layout. **/
    private RelativeLayout layoutLogin;
    private ViewGroup mainlayout;
    private Button btnLoginFacebook;
    /**
     * Holds the most recent alert fragment; each error path replaces it with a new one.
     */
    private DialogFragment dialog = null;
    /**
     * Created in onCreateView and used only by clickOnCreateAccount to send the sign-up request.
     */
    private UserClient userClient;

    /**Display Screen layout. */
    private LinearLayout layoutCreateAccount;

    /**User Input Create Account. */

    private TextView txtNewFirstName;
    private TextView txtNewLastName;
    private TextView txtNewEmail;
    private TextView txtNewPassword;

    /**UI Components Create Account. **/
    
    private Button btnDatePic;
    private Button btnGenderPicker;
    private Button btnSelectPhoto;
    private CheckBox chkReceiveOffers;
    private TextView termsOfServices;
    
    private ImageView imgPreviewUserImg;
      
    /**Other Values. */

    private Calendar dateBirth;
    /**
     * Starts as the default avatar bitmap and is replaced by the rotated picked image; either one
     * is sent as "photo" on sign-up.
     */
    private Bitmap bmImageToSend;
    
    /**
     * Replaced by "customName.png" when a picked image loads; clickOnCreateAccount then rebuilds
     * it from the names, e.g. "Ana_Lee_photo.png".
     */
    private String photoName = DEFAULT_IMAG_NAME;
    
    /**UI Components Login Screen. **/
    private TextView txtLoginEmail;
    private TextView txtLoginPassword;
    private Button btnLogin;
    private ImageButton btnForgetpwd;
    
    /** Layout related variables. **/
    private Button btnCreateAccount;
    /**
     * Shown by both the sign-up and the login paths as a non-cancelable spinner; each completion
     * and validation-failure path dismisses it.
     */
    private ProgressDialog waitingProgressDialog;    
    /**
     * Set only in onAttach and only when the host is a FragmentActivity; used as the Context for
     * intents, dialogs and animations.
     */
    private FragmentActivity activity;
    
    /**
     * URI of the picked image after onActivityResult resolves it; openCamera also stores its
     * target file URI here.
     */
    private Uri imageProfileUri;
    
	/**
	 * Stores true for LogIn and false for SignUp under ARGS_KEY_SIGN_IN; onCreateView reads it
	 * back.
	 */
	public static final OnBoardingLoginSignupFragment newInstance(Mode mode) {
		OnBoardingLoginSignupFragment fragment = new OnBoardingLoginSignupFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARGS_KEY_SIGN_IN, (mode == Mode.LogIn));
		fragment.setArguments(args);
		return fragment;
	}
    

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflated with no parent, so the root view's layout parameters are not resolved against
		// the container.
		mainlayout = (ViewGroup) inflater.inflate(
                R.layout.fragment_login_sign_up, null, false);        
		layoutLogin = (RelativeLayout) mainlayout
				.findViewById(R.id.relativeLogin);
		layoutCreateAccount = (LinearLayout) mainlayout
				.findViewById(R.id.linearCreateAccount);
		 
		TopNavigationBar topNavigationBar = (TopNavigationBar) mainlayout.findViewById(R.id.login_title);
        if(topNavigationBar != null){
            topNavigationBar.setTitle(getString(R.string.onboarding_login_text));
        }
		// The mode is taken from the arguments only while it is still null, so a recreated view
		// keeps the mode last shown; missing arguments or a missing key give LogIn.
		if(mode == null) mode = (getArguments() == null || getArguments().getBoolean(ARGS_KEY_SIGN_IN, true)) ? Mode.LogIn : Mode.SignUp ; 
		userClient= new UserClient();	
		     
		
        // initWithMode only toggles visibility, so calling it before the form views are wired is
        // enough; the two init calls then look up the views and attach listeners.
        initWithMode(mode);
        initializeLoginForm();
        initializeSignInForm();
        
        return mainlayout;
        
    }
	
	/**
	 * The mode field changes at once, before any animation finishes. The animated path plays
	 * rotate_out on the whole fragment view, swaps the two layouts when it ends, then plays
	 * rotate_in. It uses getView() and the activity field, so it only works after onCreateView and
	 * onAttach.
	 */
	public void initWithMode(OnBoardingLoginSignupFragment.Mode mode, boolean animated) {
		this.mode = mode;
		if (animated) {
			final View animOutView;
			if (mode == Mode.LogIn) {
				animOutView = layoutCreateAccount;
			} else {
				animOutView = layoutLogin;
			}
			final View animInView = (mode == Mode.LogIn) ? layoutLogin
					: layoutCreateAccount;
			final Animation in = AnimationUtils.loadAnimation(activity,
					R.anim.rotate_in);
			final Animation out = AnimationUtils.loadAnimation(activity,
					R.anim.rotate_out);
			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The swap happens while the view is rotated out, so the change of form is
					// hidden between the two animations.
					animOutView.setVisibility(View.GONE);
					animInView.setVisibility(View.VISIBLE);
					getView().startAnimation(in);
				}
			});
			getView().startAnimation(out);

		} else {
			if (mode == Mode.LogIn) {
				layoutLogin.setVisibility(View.VISIBLE);
				layoutCreateAccount.setVisibility(View.GONE);
			} else {
				layoutLogin.setVisibility(View.GONE);
				layoutCreateAccount.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
      public void onStart() {
          super.onStart();
          // Logs a page view each time the fragment starts, which includes returning from any
          // activity launched here.
          Analytics.getInstance().logPageView("on_boarding/login", null);
      }
    
    /**Possible states of the fragment (Login or Create Account). */
	public enum Mode {
        LogIn, SignUp
    }
    
    /**
     * Null until onCreateView or a call to initWithMode sets it.
     */
    private Mode mode;

    
	
	
    
    public Mode getMode(){
        return mode;
    }
    
    
    /**
     * Both this overload and setMode use the non-animated path, which only sets visibility.
     */
    private void initWithMode(Mode mode){
        initWithMode(mode, false);        
    }
    
    public void setMode(Mode mode){
        initWithMode(mode, false);        
    }    
        
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a gallery pick, the URI is first resolved with getFullUriFromLocalGalleryUri and
		// falls back to the raw URI when that returns null. A cancelled pick or empty data keeps
		// the previous image.
		if (requestCode == SELECT_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImageUri = null;
				if (data != null) {
					selectedImageUri = data.getData();
				}
				if (selectedImageUri != null) {
					imageProfileUri = SydetecUtils
							.getFullUriFromLocalGalleryUri(selectedImageUri);
					if (imageProfileUri == null) {
						imageProfileUri = selectedImageUri;
					}
					fillImagePreview(imageProfileUri);
				}
			}
		} else if (requestCode == 222 && resultCode == 2220) {
			launchOnBoard();
		}
	}
    
    /**
     * Callbacks for email/password login started in checkSlotAndLogin; on success it also asks
     * FacebookConnector to log in from its cache before leaving the screen.
     */
    private LoginManager.LoginResultListener loginResultListener = new LoginManager.LoginResultListener() {
		
		@Override
		public void onSuccess( User user) {
			FacebookConnector.sharedInstance().loginFromCache();
			if(waitingProgressDialog != null) waitingProgressDialog.dismiss();	
			launchOnBoard();
		}
		
		@Override
		public void onError(ClientError error) {
			if(waitingProgressDialog != null) waitingProgressDialog.dismiss();
			// Every login error shows the same message; the ClientError is not examined.
			dialog = SydetecAlertDialogFragment.newInstance(
					(String) getText(R.string.login_alert_error_title),
					(String) getText(R.string.login_alert_error_login), -1, false);
			dialog.show(getFragmentManager(), "Login_Error");
		
		}
	};

    @Override
	public void onClick(View v) {
		// Both the select-photo button and the preview image open the gallery.
		if (R.id.login_forgetpwd_btn == v.getId()) {
			Intent intent = new Intent(activity, LoginForgetPassword.class);
			startActivity(intent);
		} else if (R.id.login_create_new_account == v.getId()) {
			clickOnCreateAccount();
		} else if (R.id.linearLogin_login_button == v.getId()) {
		    clickOnLoginButton();
		} else if(R.id.login_facebook_sign_in== v.getId()){
		    connectToFacebook();
		} else if (R.id.btn_pic_gender == v.getId()) {
			clickOnGenderPic();
		} else if (R.id.btn_pic_imge == v.getId() || R.id.btn_preview_user_img == v.getId()) {		
	         showMeGallery();
		} else if (R.id.btn_pic_date_birth == v.getId()) {
	           // Focus is taken off the password field before the date dialog opens.
	           txtLoginPassword.clearFocus();
	           showDatePicker();
		} else if (R.id.txt_login_legal_1 == v.getId()) {
			launchTOSActivity();
		}
	}
    
    
	/* Inits for Login Related elements. */
    private void initializeLoginForm() {
    	// Each view here must exist in the layout, or the following setOnClickListener calls throw
    	// NullPointerException.
    	txtLoginEmail = (TextView) mainlayout.findViewById(R.id.linearLogin_txt_login_user_name);
        txtLoginPassword = (TextView) mainlayout.findViewById(R.id.linearLogin_txt_login_password);
        btnLoginFacebook = (Button) mainlayout.findViewById(R.id.login_facebook_sign_in);
        btnLogin = (Button) mainlayout.findViewById(R.id.linearLogin_login_button);
        btnCreateAccount = (Button) mainlayout.findViewById(R.id.login_create_new_account);
        btnLoginFacebook.setOnClickListener(this);
		btnCreateAccount.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetpwd = (ImageButton) mainlayout.findViewById(R.id.login_forgetpwd_btn);
		btnForgetpwd.setOnClickListener(this);
	}
    
	/* Inits for Create account Related elements. */
    private void initializeSignInForm() {
    	
    	//Date of birth
		this.btnDatePic = (Button) mainlayout.findViewById(R.id.btn_pic_date_birth);
        this.btnDatePic.setOnClickListener(this);
        // The birth date starts at now and its formatted text is shown on the button right away.
        this.dateBirth = Calendar.getInstance();
        String date = SydetecAppUtils.getFormattedDate(this.dateBirth.getTime());
        this.btnDatePic.setText(date);
        
        //Gender
        this.btnGenderPicker = (Button) mainlayout.findViewById(R.id.btn_pic_gender);
        btnGenderPicker.setOnClickListener(this);
      
        //Select Photo
        this.btnSelectPhoto = (Button) mainlayout.findViewById(R.id.btn_pic_imge);
        this.btnSelectPhoto.setOnClickListener(this);
        
        //Generate Terms of service legend.
        this.termsOfServices = (TextView) mainlayout.findViewById(R.id.txt_login_legal_1);
        // The terms text is filled in with the minimum-age integer resource, the same value
        // validateFields enforces.
        termsOfServices.setText(getResources().getString(R.string.onboarding_create_account_tos, getResources().getInteger(R.integer.age_minimum_to_create_account)));
        this.termsOfServices.setOnClickListener(this);
        
        this.imgPreviewUserImg = (ImageView) mainlayout.findViewById(R.id.btn_preview_user_img);
        this.imgPreviewUserImg.setOnClickListener(this);
        
        //New Account form
        this.txtNewFirstName = (TextView) mainlayout.findViewById(R.id.txt_create_first_name);
        this.txtNewLastName = (TextView) mainlayout.findViewById(R.id.txt_create_last_name);
        this.txtNewEmail = (TextView) mainlayout.findViewById(R.id.txt_create_email);
        this.txtNewPassword = (TextView) mainlayout.findViewById(R.id.txt_create_password);
        
        this.chkReceiveOffers = (CheckBox) mainlayout.findViewById(R.id.chk_receive_offers);
        
        // The cast assumes the avatar resource is a bitmap drawable; any other drawable type would
        // throw ClassCastException.
        Drawable imagenUsuario = getResources().getDrawable(R.drawable.sydetec_common_default_avatar);
        if(imagenUsuario != null)
        	bmImageToSend  = ((BitmapDrawable)imagenUsuario).getBitmap();
       
	}

    private void launchTOSActivity() {
		Intent intent = new Intent(activity, TermsOfServiceTextActivity.class);
		startActivity(intent);
	}


	/**
	 * Reads the form: names are trimmed, the email is trimmed and lowercased with the default
	 * locale, and the password is left as typed. For example, gender button text "Female" becomes
	 * "F", and "  Ana " becomes "Ana".
	 */
	private void clickOnCreateAccount() {
		String firstName = txtNewFirstName.getText().toString().trim();
		String lastName = txtNewLastName.getText().toString().trim();
		String email = txtNewEmail.getText().toString().trim()
				.toLowerCase(Locale.getDefault());
		String password = txtNewPassword.getText().toString();
		String gender = this.btnGenderPicker.getText().toString();
		if (gender.equals(MALE_STRING)) {
			gender = "M";
		} else if (gender.equals(FEMALE_STRING)) {
			gender = "F";
		}
		if (this.photoName != DEFAULT_IMAG_NAME) {
			this.photoName = firstName + "_" + lastName + "_photo.png";
		}
		boolean optin = chkReceiveOffers.isChecked();

	    // The spinner is shown before validation, so a validation failure dismisses it again at
	    // once in the else branch.
	    waitingProgressDialog = ProgressDialog.show(activity, "", getResources().getText(R.string.loading).toString(), true, false);	  
		
		String errorMessage = validateFields(firstName, lastName, email,
				password);

		if (errorMessage == null) {
			senAnalyticsForCreatingAnAccount("Attempt", null);
			// Values go in with their own types: birthday as the Calendar, photo as the Bitmap,
			// mailing_list as a Boolean, and locale as text such as "en_US".
			Map<String, Object> userDetails = new HashMap<String, Object>();
			userDetails.put("first_name", firstName);
			userDetails.put("last_name", lastName);
			userDetails.put("email", email);
			userDetails.put("password", password);
			userDetails.put("gender", gender);
			userDetails.put("birthday", dateBirth);
			userDetails.put("locale", Locale.getDefault().toString());
			userDetails.put("photo", bmImageToSend);
			userDetails.put("mailing_list", optin);
			userClient.signUp(userDetails, new ClientCallback<User>() {
				
				private void goToOnboard() {
					if (waitingProgressDialog != null) {
						waitingProgressDialog.dismiss();
					}
					launchOnBoard();
				}
				
				@Override
				public void onSuccess(User result) {
					senAnalyticsForCreatingAnAccount("Success", null);
					goToOnboard();
				}
				
				@Override
				public void onError(ClientError error) {
					if (waitingProgressDialog != null) {
						waitingProgressDialog.dismiss();
					}
					String msg = null;
					// A FetcherError with code 101 or 451 gets the duplicate-email message; any
					// other error, including null, falls back to the generic message.
					if (error != null && error instanceof FetcherError) {
						FetcherError fetcherError = (FetcherError) error;
						if (fetcherError.errorCode == 101
								|| fetcherError.errorCode == 451) {
							msg = getString(R.string.create_account_error_duplicate_email);
						}
					}
					if (msg == null) {
						msg = getString(R.string.create_account_error_generic);
					}
					dialog = SydetecAlertDialogFragment.newInstance(
							getString(R.string.create_account_error_title), msg,
							-1, false);
					// The dialog tag is the error title string; failure analytics are logged after
					// the dialog is shown.
					dialog.show(getFragmentManager(), getResources().getString(
							R.string.create_account_error_title));
					senAnalyticsForCreatingAnAccount("Failure", error);
				}
			});
		} else {
			if (waitingProgressDialog != null) {
				waitingProgressDialog.dismiss();
			}
			dialog = SydetecAlertDialogFragment.newInstance(
					getString(R.string.create_account_error_title),
					errorMessage, -1, false);
			dialog.show(getFragmentManager(), getResources().getString(
					R.string.create_account_error_title));
		}

	}

    /**
     * Returns null when the fields are valid, or one message. All missing fields are reported
     * together, joined with ", " into the template. Otherwise the first failing rule wins, in this
     * order: alphanumeric first name, alphanumeric last name, minimum age from dateBirth, password
     * length from 6 to 64 inclusive, email format. For example, "abc12" (5 chars) gives the
     * too-short message, and a 65-character password gives the too-long one. A password of only
     * spaces counts as missing, even though the caller does not trim it.
     */
    private String validateFields(String first, String last, String email,
			String pass) {
		// check for missing
		List<String> missingFields = new ArrayList<String>();
		if (first == null || first.trim().length() == 0) {
			missingFields.add(getString(R.string.create_account_missing_first_name));
		}
		if (last == null || last.trim().length() == 0) {
			missingFields.add(getString(R.string.create_account_missing_last_name));
		}
		if (email == null || email.trim().length() == 0) {
			missingFields.add(getString(R.string.create_account_missing_email));
		}
		if (pass == null || pass.trim().length() == 0) {
			missingFields.add(getString(R.string.create_account_missing_password));
		}
		if (missingFields.size() >= 1) {
			return getString(R.string.create_account_missing_fields_alert,
					SydetecAppUtils.join(missingFields, ", "));
		} else if (!SydetecUtils.checkAlphanumeric(first)) {
			return getString(R.string.create_account_alphanumeric_name_alert);
		} else if (!SydetecUtils.checkAlphanumeric(last)) {
			return getString(R.string.create_account_alphanumeric_name_alert);
		} else if ((SydetecUtils.getAge(dateBirth.getTime())) < getResources().getInteger(R.integer.age_minimum_to_create_account)) {
			return getString(R.string.create_account_not_old_enough,
					getResources().getInteger(R.integer.age_minimum_to_create_account),
					getResources().getString(com.belmenia.R.string.app_name));
		} else if (pass.length() < 6) {
			return getString(R.string.create_account_pass_more_six);
		} else if (pass.length() > 64) {
			return getString(R.string.create_account_pass_less_sixtyfour);
		} else if (!SydetecUtils.checkEmail(email)) {
			return getString(R.string.create_account_invalid_email_format);
		}
		return null;
	}

	/**
	 * Starts the tabbed onboarding activity and finishes the host, so Back does not return to this
	 * screen; it needs the activity field set in onAttach.
	 */
	private void launchOnBoard() {
		Intent intent = new Intent(activity, OnBoardTabFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		activity.startActivity(intent);
		activity.finish();
	}

	
	/**
	 * This method evaluates the user and password. When this fields pass the checks then it calls
	 *  checkSlotAndLogin method to start the login process. 
	 */
	private final void clickOnLoginButton(){
	    
	    String email = txtLoginEmail.getText().toString();
	    String pass=txtLoginPassword.getText().toString();
	    
	    // Login goes ahead only when the email is non-blank and passes checkEmail, and the
	    // password is non-blank and at least 6 chars. The email is then lowercased with the
	    // default locale.
	    if(email.trim().length() != 0 && SydetecUtils.checkEmail(email) && pass.trim().length() != 0 && pass.length() >= 6){
	        checkSlotAndLogin(email.toLowerCase(),pass);
	    } else {
	        // An empty email or password gets the first message; otherwise a bad email gets the
	        // second and a short password the third, checked in that order.
	        if (email.equals("") || pass.equals("")){
	            dialog = SydetecAlertDialogFragment.newInstance((String)this.getText(R.string.login_alert_error_title), (String)this.getText(R.string.login_alert_error_msg_1),-1, false);
	            dialog.show(getFragmentManager(), "Login_Error");
	        }else{
	            if(!SydetecUtils.checkEmail(email)){
	                dialog = SydetecAlertDialogFragment.newInstance((String)this.getText(R.string.login_alert_error_title), (String)this.getText(R.string.login_alert_error_msg_2),-1, false);
	                dialog.show(getFragmentManager(), "Login_Error");
	            } else if(pass.length() < 6){
	                dialog = SydetecAlertDialogFragment.newInstance((String)this.getText(R.string.login_alert_error_title), (String)this.getText(R.string.login_alert_error_msg_3),-1, false);
	                dialog.show(getFragmentManager(), "Login_Error");
	            }
	        }            
	    }
            
    }
	
	/**
	 * Shows a progress dialog and logs in with the given email and password through the LoginManager.
	 * 
	 * @param email
	 * @param pass
	 */
	private void checkSlotAndLogin(String email,String pass){
	    // The spinner cannot be cancelled; loginResultListener dismisses it on success or error.
	    waitingProgressDialog = ProgressDialog.show(activity, "", getResources().getText(R.string.loading).toString(), true, false);
	    LoginManager.getSharedInstance().loginWithUserNamePassword(email, pass, loginResultListener);
	}
	
    private void connectToFacebook(){
		
		Intent intent = new Intent(activity, FacebookAuthActivity.class);
		// The mode extra's key is built from FacebookAuthActivity's class name plus a suffix; the
		// result comes back to onActivityResult under request code 222.
		intent.putExtra(FacebookAuthActivity.class.getName()+ "EXTRAS_KEY.MODE", "LogIn");
		startActivityForResult(intent, 222);
	}
    
	/**
	 * It launch a popup list to let the user select the gender.
	 */
	private final void clickOnGenderPic(){
		// The chosen label is written into the button, which clickOnCreateAccount later reads back
		// as the gender.
		final CharSequence[] items = {MALE_STRING, FEMALE_STRING};
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(getResources().getText(R.string.login_txt_create_account_gender));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {			    	
		            btnGenderPicker.setText(items[item]);		        
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

    
	/**
	 * Launches an intent which opens a gallery to select an image.
	 */
	private void showMeGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// The chosen image arrives in onActivityResult under SELECT_PICTURE.
		startActivityForResult(photoPickerIntent, SELECT_PICTURE);
	}

	private void openCamera() {
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(Environment.getExternalStorageDirectory() + "sydetec.jpg");
		// The target URI is stored before launching, so the output location is kept in a field
		// rather than read from the result.
		imageProfileUri = Uri.fromFile(f);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageProfileUri);
		cameraIntent.putExtra("return-data", true);
		startActivityForResult(cameraIntent, SELECT_CAPTURE);
	}

    /**
	 * It launches a DatePickerDialog to let the user select his/her birth day.
	 */
	public void showDatePicker(){
	
	    DatePickerDialog.OnDateSetListener pDateSetListener =
	        new DatePickerDialog.OnDateSetListener()
	        {	
	            @Override
	            public void onDateSet(DatePicker view, int year, int monthOfYear,
	                    int dayOfMonth) {
	                // The Calendar starts at now and only year, month and day are replaced, so its
	                // time-of-day fields keep the current time; the month is zero-based as
	                // DatePicker supplies it.
	                Calendar date = Calendar.getInstance();
	                date.set(year, monthOfYear, dayOfMonth);
	                updateDisplay(date);	                
	            }
	    };
	    
	    // The dialog opens on the birth date already chosen, or on today if none is set.
	    Calendar date = (dateBirth == null)?Calendar.getInstance():dateBirth;
	    DatePickerDialog datedialog = new DatePickerDialog(this.activity,
	            pDateSetListener,
	            date.get(Calendar.YEAR),
	            date.get(Calendar.MONTH),
	            date.get(Calendar.DAY_OF_MONTH));

	    datedialog.show();
	    
	    
	}
	
	/**
	 * Stores the new birth date and updates the UI with it.
	 * @param date
	 */
	private void updateDisplay(Calendar date){
		// Formats the date and stores both the Calendar and the button text, so the shown date and
		// the validated date stay the same.
		String dateFormated = SydetecAppUtils.getFormattedDate(date.getTime());
		if(date != null){
			dateBirth = date;
			btnDatePic.setText(dateFormated);
		}
			
	}

	/**
	 * Loads a reduced, orientation-corrected copy of the selected image and shows it
	 * in the ImageView of the UI for preview to the user.
	 * @param imageToSend
	 */
	private void fillImagePreview(Uri imageToSend){
		if(imageToSend != null){
		    // The bitmap loads through a callback, so the preview and bmImageToSend are updated
		    // later, not before this method returns.
		    SydetecAppUtils.getReduceBitmap(imageToSend, 30000, new SydetecAppUtils.BitmapLoaderCallback() {
                
                @Override
                public void bitmapLoaded(Bitmap originalImg) {
                    if (originalImg == null) {
                        Log.e(TAG, "Unable to create bitmap");
                    } else {
                        photoName = "customName.png";
                        // The picked image is rotated about its centre by the angle
                        // fixPhotoOrientation returns, and filtering is on; the result becomes
                        // both the preview and the bitmap sent on sign-up.
                        int rotateAngle = SydetecAppUtils.fixPhotoOrientation(activity, imageToSend); 
                        Matrix matrix = new Matrix();								
                        matrix.postRotate(rotateAngle, originalImg.getWidth()/2, originalImg.getHeight()/2);
                        bmImageToSend = Bitmap.createBitmap(originalImg, 0, 0, originalImg.getWidth(), originalImg.getHeight(), matrix, true);
                        imgPreviewUserImg.setImageBitmap(bmImageToSend);	                
                    }                   
                    
                }
            });	    	
		}
	}
    
	/**
	 * Logs the sign-up state under one event name, and uses the overload that carries the error
	 * only when one is given.
	 */
	private void senAnalyticsForCreatingAnAccount(String state, Error error) {
		if (error == null) {
			Analytics.getInstance().logEvent(
					"user.signup.sydetec", state, null);
		} else {
			Analytics.getInstance().logEvent(
					"user.signup.sydetec", state, null,
					error);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept only if it is a FragmentActivity; when the host is
		// OnBoardingFragmentActivity, this fragment is also passed to its updateFragmentPager with
		// 6.
		if (activity instanceof FragmentActivity) {
			this.activity = (FragmentActivity) activity;
		}
		if (activity instanceof OnBoardingFragmentActivity) {
			((OnBoardingFragmentActivity) activity)
					.updateFragmentPager(
							this,
							6);
		}
	}
    
}
