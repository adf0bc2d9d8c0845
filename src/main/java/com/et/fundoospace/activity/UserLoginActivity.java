/*
 * Runs phone-number registration and one-time-code verification, then hands off to MainActivity.
 * onCreate registers an SMS receiver and calls stateCheck, which reads a stored application state
 * and either opens MainActivity or builds the registration screen. The screen loads countries,
 * then the states of the chosen country, through listener callbacks that fill countryArray,
 * stateArray and statesAvailable. Those fields, the formatted number and the UserVO parsed from
 * the register reply feed every later register, activation, validation and regenerate call. A code
 * is either typed and checked by the Validate button or read from an incoming SMS, and a
 * successful validation stores state 1 and reruns stateCheck.
 */
package com.et.fundoospace.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.advertisement.AdvDownloadScheduler;
import com.et.fundoospace.components.CustomEditText;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.databases._DayPartsDB;
import com.et.fundoospace.http.vo.Country;
import com.et.fundoospace.http.vo.DayPart;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.State;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * @class UserLoginActivity Registration activity
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

   		/**
   		 * Selection modes passed to popupCountryStatesDialog; the same value is compared again in
   		 * its item click handler to decide whether the tapped row sets the country or the state.
   		 */
   		private static final int STATE_SELECTION = 1;
		private static final int COUNTRY_SELECTION = 0;
		private CustomEditText edtOTP;
		private TextView buttonValidate, buttonRegenerate;
		private TextView registerButton;
		protected Timer timer;
		private CountDownTimer countDownTimer;
		private TextView textCountDown;
		private LinearLayout linLayRegisterButtons, linLayOtpButtons;
		protected boolean isValidating;


		/**
		 * Static, so the number formatted by Util.getValidNumber is shared by every instance; it
		 * is written on the UI thread, read on the worker thread in registrationCall, and cleared
		 * in onDestroy.
		 */
		private static String number1 ;
		private TextView eulaLink;
		private EditText country_code, numberEditText;
		private TextView errorTv;
    /**
     * True from onCreate until onDestroy; the register error handler writes the red banner only
     * while it is true.
     */
    private boolean isDisplayed;
    /**
     * Set true when a state list loads and false when the state service answers NO_RECORD; it
     * gates the state-required check on Register, is sent with every web call, and makes the
     * register reply substitute a placeholder state when false.
     */
    private boolean statesAvailable;
    private Button countryBtn;
    private Button mStateBtn;
    /**
     * Restored from preferences in initRegistration and replaced by dialog picks; picking a new
     * country sets selected_state to null.
     */
    protected Country selected_country;
    protected Country[] countryArray;
    protected State selected_state;
    protected State[] stateArray;
    private UserVO uservo;
    /**
     * Built from the loaded arrays each time the picker dialog opens, filtered by the text
     * watchers, and set to null by releaseRegistrationResources.
     */
    private ArrayAdapter<State> mStateArrayAdapter;
    private ArrayAdapter<Country> mCountryArrayAdapter;
		
		 @Override
		   protected void onCreate(Bundle savedInstanceState) {
		      super.onCreate(savedInstanceState);
		      isDisplayed = true;
		      
		      // Maximum priority puts this receiver early in the ordered SMS broadcast, so it can
		      // call abortBroadcast and keep lower-priority receivers from seeing the code
		      // message.
		      IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		      filter.setPriority(Integer.MAX_VALUE);
		      registerReceiver(smsBroadcastReceiver, filter);
		      
		      // The receiver is registered before stateCheck, so even when stateCheck finishes the
		      // activity at once, onDestroy still has a registered receiver to unregister.
		      stateCheck();
		      
		      // Resets the stored user_photo_uri preference to an empty string every time this
		      // screen is created.
		      ETPreferenceManager.writeString(mContext, "user_photo_uri","");
		      
		      
		   }
		 
		 	// Application states: 0 first time, 1 validated only, 2 registered only, 3 fully registered
		 	private void stateCheck(){
		 		// Any stored value other than 0 to 3 falls to the default branch, which neither
		 		// builds a layout nor leaves the activity.
		 		int state = ETPreferenceManager.getApplicationState(getApplicationContext());
		 		switch (state) {
				case 0:
					initRegistration();
					break;

				case 3:
				case 1:
					// States 1 and 3 open MainActivity, finish this screen and replace the closing
					// animation with the splash fade-out.
					Intent i = new Intent(this, MainActivity.class);
					startActivity(i);
					finish();
					overridePendingTransition(0, R.anim.splash_fade_out);
					
					break;

				case 2:
					initRegistration();
					break;

				default:
					break;
				}
		 	}
		 	
		 	private void initRegistration(){
		 		// initUi must run first, because it sets the content view and binds the buttons
		 		// that the lines below write to.
		 		initUi();
			      checkDefaultMessagingApp();
			      
			      pullCountriesLocally();
			      selected_country = ETPreferenceManager.getCountry(getApplicationContext());
			      selected_state = ETPreferenceManager.getState(getApplicationContext());
			      
			      // An id of -1 marks no stored choice; only a real country restores the button
			      // label and starts the state fetch for that country.
			      if(selected_country.getId() != -1){
			    	  countryBtn.setText(selected_country.getName());
			    	  pullStatesLocal();
			      }
			      
			      if(selected_state.getId() != -1){
			    	  mStateBtn.setText(selected_state.getName());
		      }
		 	}
		 	
		 	@TargetApi(Build.VERSION_CODES.KITKAT)
		 	private void checkDefaultMessagingApp() {
		 		// Telephony.Sms.getDefaultSmsPackage needs KitKat; when no default SMS app is set,
		 		// a panel is shown whose button opens the wireless settings screen, otherwise the
		 		// panel is hidden.
		 		if(Util.isKitkatAndAbove()){
		          String myPackageName = this.getPackageName();
		          String smsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
		          
		          if (smsPackageName == null || smsPackageName.equals("")) {
		        	  
		        	  LinearLayout rootView = (LinearLayout)findViewById(R.id.not_default_app);
		        	  rootView.setVisibility(View.VISIBLE);
		        	  Button button = (Button)findViewById(R.id.change_default_app);
		        	  button.setOnClickListener(new View.OnClickListener() {
		        		    @Override
		        		    public void onClick(View v) {
		        		        // Bring user to the wireless settings screen.
		        		    	UserLoginActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		        		    	overridePendingTransition(0, R.anim.splash_fade_out);
		        		    }
		        		});
		          } else {
		        	  ((LinearLayout)findViewById(R.id.not_default_app)).setVisibility(View.GONE);
		          }
		     }
		      }

		
			@SuppressLint("StringFormatInvalid") 
		   private void initUi() {
		   
		      getSupportActionBar().show();
		      // setContentView happens here, so every findViewById in this class depends on initUi
		      // having run. A second call, made when the user rejects moving a registered number,
		      // re-inflates the layout and rebinds the fields, returning the screen to register
		      // mode.
		      setContentView(R.layout.activity_user_login);
		      countryBtn = (Button)findViewById(R.id.country_btn);
		      mStateBtn = (Button)findViewById(R.id.state_btn);
		      countryBtn.setOnClickListener(this);
		      mStateBtn.setOnClickListener(this);

		      linLayRegisterButtons = (LinearLayout)findViewById(R.id.linLayRegisterButtons);
		      linLayOtpButtons = (LinearLayout)findViewById(R.id.linLayOtpButtons);
		      
		      // The screen starts in register mode: the register row is visible, while the code
		      // row, the code field and the countdown are hidden until the register or activation
		      // reply swaps them.
		      linLayRegisterButtons.setVisibility(View.VISIBLE);
		      linLayOtpButtons.setVisibility(View.GONE);
		      
		      edtOTP = (CustomEditText)findViewById(R.id.edtOTP);
		      edtOTP.setVisibility(View.GONE);
		      textCountDown = (TextView)findViewById(R.id.textCountDown);
		      textCountDown.setVisibility(View.GONE);
		      
		      registerButton = (TextView)findViewById(R.id.buttonRegister);
		      buttonValidate = (TextView)findViewById(R.id.buttonValidate);
		      buttonRegenerate = (TextView)findViewById(R.id.buttonRegenerate);
		      // Regenerate stays disabled until a countdown reaches onFinish.
		      buttonRegenerate.setEnabled(false);
		      
		      registerButton.setOnClickListener(this);
		      buttonValidate.setOnClickListener(this);
		      buttonRegenerate.setOnClickListener(this);
		      
		      numberEditText = (EditText)findViewById(R.id.mobileNumber);
		     
		      errorTv = (TextView)findViewById(R.id.errorTv);
		     eulaLink = (TextView)findViewById(R.id.accept_textview);
		     
		     country_code = (EditText)findViewById(R.id.country_code);
		     
		     
		     countryBtn.setEnabled(true);
		     registerButton.setEnabled(true);
		     numberEditText.setEnabled(true);
		     
		     final String url = "http://www.registration.example/terms.html";
		     final String privacyUrl = "http://www.registration.example/privacy_policy.html";
		     
		     // The EULA string takes the terms and privacy addresses as format arguments and is
		     // rendered as HTML; LinkMovementMethod makes its links tappable.
		     eulaLink.setText(Html.fromHtml(getString(R.string.eula, url, privacyUrl)));;
		     eulaLink.setMovementMethod(LinkMovementMethod.getInstance());
		     
		   }


		   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.country_btn:
    	  // The picker opens only while the activity is not finishing, because showing a dialog
    	  // over a closing window can fail.
    	  if(!isFinishing())
            popupCountryStatesDialog(COUNTRY_SELECTION);
         break;
      case R.id.state_btn:
    	  if(!isFinishing())
            popupCountryStatesDialog(STATE_SELECTION);
         break;
      case R.id.buttonRegenerate:
  			if(Util.isNetworkAvailable(mContext)){
  				hideSoftKeyBoard(edtOTP);
  				makeRegenerateOtpCall();  				
  			}else{
  				showToastLong(getString(R.string.toast_no_network_connection));
  			}
  			break;
  		case R.id.buttonValidate:
  			if(Util.isNetworkAvailable(mContext)){
  				// isEnteredValidOtp already puts its error on the field, so an invalid code needs
  				// no extra message here.
  				if(isEnteredValidOtp()){
  					hideSoftKeyBoard(edtOTP);
  					makeValidationCall();
  				}

  			}else{
  				showToastLong(getString(R.string.toast_no_network_connection));
  			}
  			break;
  		case R.id.buttonRegister:
  			if(Util.isNetworkAvailable(mContext)){	
  				hideSoftKeyBoard(edtOTP);
  				// Checks run in order: network, a non-empty number, a chosen country, a state when
  				// the country has states, then validation against the country code. For example,
  				// with statesAvailable true and a newly picked country (state reset to null), the
  				// state toast appears and no request is sent.
  				String number= numberEditText.getText().toString();
  				if(number != null && !number.equals("")){
  					if(selected_country != null){
  						if(statesAvailable == true && selected_state == null){
  							showToastLong(getString(R.string.toast_empty_state));
  						}
  						else{
  							try {
  								if(Util.isNumberValid(number, selected_country.getCountryCode())){
  									// The formatted number goes into the static field that
  									// registrationCall reads on its worker thread.
  									number1 = Util.getValidNumber(number, selected_country.getCountryCode());
  									registrationCall();
  								}else{
  									dismissProgress();
  									showToastLong(getString(R.string.toast_invalid_number));
  								}
  							} catch (NumberParseException e) {
  								dismissProgress();									
  								showToastLong(getString(R.string.toast_invalid_number));
  								
  							}
  												
  						}	
  					}else{
  						showToastLong(getString(R.string.toast_empty_country));
  					}
  				}else{
  					showToastLong(getString(R.string.toast_empty_number));
  				}	
  				
  			}else{
  				showToastLong(getString(R.string.toast_no_network_connection));
  			}
  			break;
      }
   }

		 public void registrationCall() {
			 
			 
			 // The register request starts from a new thread. disableControlls posts its widget
			 // changes to the UI thread, and registerListener receives the reply.
			 new Thread(new Runnable() {
					@Override
					public void run() {
						disableControlls();
			    			showProgress("Requesting...", false);
								String model = Build.MODEL;
								
								WebServiceHandler.registerCall(getApplicationContext(), Util.getUserVO(UserLoginActivity.this,number1), model, "", selected_country, selected_state, statesAvailable, registerListener);
						
					}
				}).start();
	}

		
		


		/**
		 * Parses the reply into uservo and saves it. Without states, a placeholder state with id
		 * -1 is used, so that later calls and preferences get a non-null state. When
		 * Constants.ALREADY_REGISTERED is set, a dialog asks whether to move the number to this
		 * device: yes runs the activation call and no rebuilds the registration screen on the UI
		 * thread. Otherwise the code-entry mode is shown at once.
		 */
		WebServiceListener registerListener = new WebServiceListener() {

			@Override
			public void onResult(String response) {
				dismissProgress();
				uservo = new Gson().fromJson(response, UserVO.class);
				ETPreferenceManager.saveUserVO(getApplicationContext(), uservo);
				if(!statesAvailable) {
					selected_state = new State();
					selected_state.setCountryCode("-1");
					selected_state.setId(-1L);
					selected_state.setName("Not Available");
				}
				
				 if(Constants.ALREADY_REGISTERED){
					 
					 new AlertDialog.Builder(UserLoginActivity.this)
					    .setTitle("Number Already Registered")
					    .setMessage("You have previously registered this mobile number on a different device. Using the same number on this device will de-activate FS on previous device. Is it Okay with you?" )
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					        public void onClick(DialogInterface dialog, int whichButton) {
					        	showProgress(getString(R.string.please_wait), false);
					        	dialog.dismiss();
					        	makeActivationCall();
					        	showToastShort("Activating OTP... Please wait...");
					        	
					        }})
					    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					        public void onClick(DialogInterface dialog, int whichButton) {
					        	dialog.dismiss();
					        	runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										initRegistration();
									}
								
					        	});
					        }
					    }).show();
					 
					 // The shared flag is cleared as soon as the dialog is shown, not when it is
					 // answered, so the next register reply starts from false.
					 Constants.ALREADY_REGISTERED = false;
				 }
				 else{
					 
					 edtOTP.setVisibility(View.VISIBLE);
		
					 startCountDownTimer();
					 linLayOtpButtons.setVisibility(View.VISIBLE);
					 linLayRegisterButtons.setVisibility(View.GONE);
	
					 showWaitingForOTPValidationUi();
				 }
			}

			@Override
			public void onError(final int responseCode, String errorMessage) {
				// A failed register clears the validated flag and re-enables the inputs. The red
				// banner is written only if the screen has not been destroyed.
				ETPreferenceManager.setIsValidated(getApplicationContext(),false);
				showToastLong("Error while registration. Please check your internet connection.");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						enableControlls();
						if(isDisplayed){					
							errorTv.setVisibility(View.VISIBLE);
							errorTv.setText("The number could not be registered.\nPlease check your internet connection.");
				            errorTv.setBackgroundColor(getResources().getColor(R.color.red));
							isValidating = false;
						}
					
					}
				});
				
				dismissProgress();
				
			}
		};  

		
		
		private void startCountDownTimer() {
			
			textCountDown.setVisibility(View.VISIBLE);
			// Counts down 180000 ms in 1000 ms ticks. At 125000 ms left, toMinutes gives 2 and 125
			// − 120 gives 5, so "2 min, 5 sec" is shown. onFinish hides the text and enables
			// Regenerate. Each call creates a new timer and overwrites the field, so onDestroy
			// cancels only the latest one.
			countDownTimer =  new CountDownTimer(180000, 1000) {
					
					public void onTick(long millisUntilFinished) {
						textCountDown.setText("Time Left : " + String.format("%d min, %d sec", 
							    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
							    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
							    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
					}
					
					public void onFinish() {
						textCountDown.setVisibility(View.GONE);
						buttonRegenerate.setEnabled(true);
					}
				};
				
				countDownTimer.start();
			
		}

		private boolean isEnteredValidOtp() {

		      // Only blankness and length are checked: a trimmed value of exactly 6 characters
		      // clears the error. "12345" gets the invalid message, and the method then returns
		      // false because getError is non-null.
		      String otp = edtOTP.getText().toString().trim();

		      if ("".equals(otp)) {
		         edtOTP.setError("OTP shold not be blank");
		      } else if (otp.length() == 6) {
		         edtOTP.setError(null);
		      } else {
		         edtOTP.setError("Please enter valid OTP");
		      }

		      return edtOTP.getError() == null;

		   }

		/**
		 * Posted to the UI thread so registrationCall can call it from its worker thread; the EULA
		 * link is hidden while the inputs are locked, and enableControlls reverses every change.
		 */
		private void disableControlls(){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							registerButton.setEnabled(false);
							numberEditText.setEnabled(false);
							countryBtn.setEnabled(false);
							mStateBtn.setEnabled(false);
							country_code.setEnabled(false);
							eulaLink.setVisibility(View.GONE);
						}
					});
		}
		
		
		private void enableControlls(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					registerButton.setEnabled(true);
					numberEditText.setEnabled(true);
					countryBtn.setEnabled(true);
					mStateBtn.setEnabled(true);
					country_code.setEnabled(true);
					eulaLink.setVisibility(View.VISIBLE);
				}
			});

		}

		
		 /**
		  * The waiting and error banners share errorTv, so whichever runs last decides the text:
		  * green while waiting for the code, red for failures.
		  */
		 private void showWaitingForOTPValidationUi() {
      errorTv.setVisibility(View.VISIBLE);
			errorTv.setText("Waiting for OTP validation.");
            errorTv.setBackgroundColor(getResources().getColor(R.color.green));
		   }

		 private void showErrorOtpValidation(){
			    errorTv.setVisibility(View.VISIBLE);
				errorTv.setText("The number could not be validated.\nKindly enter valid OTP");
	            errorTv.setBackgroundColor(getResources().getColor(R.color.red));
		 }
		 
		 private void showErrorActivation(){
			 errorTv.setVisibility(View.VISIBLE);
				errorTv.setText("Error occurred while activating new device.");
	            errorTv.setBackgroundColor(getResources().getColor(R.color.red));
		 }
		 
		
	
	/**
	 * Schedules one run of AdvDownloadScheduler.scheduleDownloads after 10000 ms on a new
	 * java.util.Timer thread. The local timer hides the field of the same name, so onDestroy does
	 * not cancel it.
	 */
	private void invokAdvDownloader() {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					AdvDownloadScheduler.scheduleDownloads(getApplicationContext());
				}
			}, 10000);
	}
	
	private void makeActivationCall(){
		showProgress("Activating...", false);
		// Activation sends the uservo from the register reply. Success switches to code-entry mode
		// as a normal register would, and failure shows the red activation banner.
		WebServiceHandler.activationCall(getApplicationContext(), uservo, 1, "yes", new WebServiceListener() {

			@Override
			public void onResult(String response) {
				dismissProgress();
				edtOTP.setVisibility(View.VISIBLE);
	
				 startCountDownTimer();
				 linLayOtpButtons.setVisibility(View.VISIBLE);
				 linLayRegisterButtons.setVisibility(View.GONE);
				 
				 showWaitingForOTPValidationUi();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				dismissProgress();
				showToastLong("Error while activating device.");
				showErrorActivation();
			}
		});
		
	}
	
	private void makeValidationCall() {
      String otp = edtOTP.getText().toString().trim();
      String model = Build.MODEL;
     
      showProgress("Validating...", false);
      // Sends the trimmed code with uservo and the chosen country and state. On success it stores
      // the validated flag, the country, the state and application state 1, then reruns stateCheck
      // on the UI thread, which opens MainActivity and finishes this screen.
      WebServiceHandler.validationCall(getApplicationContext(), uservo, model, "", otp, selected_country, selected_state, statesAvailable, new WebServiceListener() {

         @Override
         public void onResult(String response) {
            dismissProgress();
            ETPreferenceManager.setIsValidated(getApplicationContext(),true);
            ETPreferenceManager.saveUserCountry(getApplicationContext(), selected_country);
            ETPreferenceManager.saveUserState(getApplicationContext(), selected_state);
            
            ETPreferenceManager.setApplicationState(getApplicationContext(), 1);
            
            showToastShort("Device Registered Successfully");
            
            runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					stateCheck();
				}
			});
           

         }

         @Override
         public void onError(int errorCode, String errorMessage) {
            dismissProgress();
            showToastLong("Error while validating otp.");
            showErrorOtpValidation();
         }
      });
   }
	
	private void makeRegenerateOtpCall() {
      // Regenerate is disabled up front and is enabled again only by a countdown finishing.
      // Success starts a new countdown; on error nothing re-enables the button.
      buttonRegenerate.setEnabled(false);
      String model = Build.MODEL;
      showProgress("Regenerating OTP...", false);
      WebServiceHandler.regenerateCodeCall(getApplicationContext(), uservo, model, "", selected_country, selected_state, statesAvailable, new WebServiceListener() {

         @Override
         public void onResult(String response) {
            dismissProgress();
            startCountDownTimer();
         }

         @Override
         public void onError(int errorCode, String errorMessage) {
            dismissProgress();
            showToastLong("Error while regenerating otp.");
         }
      });
   }

		
		 /**
		  * Shows a toast for each outcome; only the success path dismisses the progress indicator.
		  */
		 protected WebServiceListener validationListener = new WebServiceListener() {

		      @Override
		      public void onResult(String response) {
		         showToastShort("Validation Successful");
		         dismissProgress();
		      }

		      @Override
		      public void onError(int errorCode, String errorMessage) {
		         showToastShort("Problem while validation.");
		      }
		   };


		   @Override
		   protected void onDestroy() {
		      
		      // The receiver is unregistered before super.onDestroy. isDisplayed is cleared so a
		      // late register error skips the banner, and the static number, the arrays and both
		      // timers are released.
		      if(smsBroadcastReceiver != null)
		         unregisterReceiver(smsBroadcastReceiver);
		      super.onDestroy();
		      isDisplayed = false;

		      if(timer != null) timer.cancel();
		      number1 = null;
		      stateArray = null;
		      countryArray = null;

		      if(countDownTimer != null) countDownTimer.cancel();
		      countDownTimer = null;
		      

		   }

		   /**
		    * Reads the "pdus" extra and turns each PDU into an SmsMessage, whose body is split on
		    * single spaces. Any exception, including a missing "pdus" extra, is caught and
		    * printed, so a bad message does not crash the receiver.
		    */
		   BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
		      public void onReceive(Context context, Intent intent) {
		         
		        
		         Bundle bundle = intent.getExtras();
		         if ( bundle != null )
		         {
		            try
		            {
		               Object[] pdusObj = (Object[]) bundle.get("pdus");
		               for ( int i = 0; i < pdusObj.length; i++ )
		               {
		                  SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
		                  String message = currentMessage.getDisplayMessageBody();

		                  String[] arrLetters = message.split( " " );
		                  String otp = "";
		                  
		                  // The timer field is cancelled for every PDU received, whether or not it
		                  // holds a code.
		                  if(timer != null )
		                	  timer.cancel();
		                  
		                  // The prefix test is case-sensitive, and each PDU is tested on its own;
		                  // a matching body must split into more than three words so that index 3
		                  // exists and can be taken as the code.
		                  if(message.startsWith("Your FS PIN") && arrLetters.length > 3){
		                	  otp = arrLetters[3];
		                	  edtOTP.setVisibility(View.VISIBLE);
		                	  edtOTP.setText(otp);
		                	
		                	  // State 2 is stored before validating, so a restart at this point
		                	  // sends stateCheck back to the registration screen. abortBroadcast
		                	  // then stops lower-priority receivers, and the code filled into the
		                	  // field is validated automatically.
		                	  ETPreferenceManager.setApplicationState(getApplicationContext(),2);
		                	  abortBroadcast();
		                	  makeValidationCall();
		                  }
		                  
		               }
		            }
		            catch ( Exception e )
		            {
		               e.printStackTrace();
		            }
		         }
		      }
		   };

		   
		   /**
		    * Only stores the parsed array; the picker reads countryArray when it opens, so a
		    * dialog opened before the load finishes has no fresh country adapter.
		    */
		   WebServiceListener mCountryResponseListener = new WebServiceListener() {

		      @Override
		      public void onResult(final String response) {
		         countryArray = new Gson().fromJson(response, Country[].class);
		         
		         dismissProgress();
		      }

		      @Override
		      public void onError(int errorCode, String errorMessage) {
		         showToastShort(getString(R.string.error_country_fetch));
		         dismissProgress();
		      }
		   };

		   
		   /**
		    * On success, stateArray is stored and statesAvailable set true, while enabling the
		    * state button and dismissing progress are posted to the UI thread. A NO_RECORD error
		    * disables the button and marks states unavailable; any other error only shows a toast
		    * and leaves statesAvailable unchanged.
		    */
		   private WebServiceListener mStateResponseListener = new WebServiceListener(){

		      @Override
		      public void onResult(final String response) {
		         
		         stateArray = new Gson().fromJson(response, State[].class);
		         
		            runOnUiThread(new Runnable() {
		               
		               @Override
		               public void run() {
		                  mStateBtn.setEnabled(true);
		                  dismissProgress();
		               }
		            });
		         
		         statesAvailable = true;
		      }

		      @Override
		      public void onError(final int errorCode, final String errorMessage) {
		         runOnUiThread(new Runnable() {
		            
		            @Override
		            public void run() {
		            	dismissProgress();
		            	// 2: no states available for the selected country
		            	if(errorCode == ResponseServer.NO_RECORD ){		            	 
		            		 mStateBtn.setEnabled(false);
		            		 statesAvailable = false;
		            	}else{
		            		showToastShort(getString(R.string.error_state_fetch));
		            	}
		            	
		            }
		         });
		      }
		   };
		


		   /**
		    * Parses the day parts and inserts them into the local database. A positive insert
		    * result marks them available and schedules the ad download, any other result marks
		    * them unavailable, and stateCheck runs on both success and error.
		    */
		   private WebServiceListener getDaypartsListener = new WebServiceListener() {
      
		      @Override
		      public void onResult(String response) {
		         
		         DayPart[] dayparts = new Gson().fromJson(response, DayPart[].class);         
		         _DayPartsDB daypartsDB = new _DayPartsDB(getApplicationContext());
		         
		         long result = daypartsDB.insertDaypart(dayparts);
		         if(result > 0){
		        	ETPreferenceManager.setDaypartsAvailable(getApplicationContext(), true);
		        	invokAdvDownloader();		        	
		         }
		         else{
		            ETPreferenceManager.setDaypartsAvailable(getApplicationContext(), false);
 
		         }  
		         
		         stateCheck();
		      }

		      @Override
		      public void onError(int errorCode, String errorMessage) {
		    	  ETPreferenceManager.setDaypartsAvailable(getApplicationContext(), false);
		    	  stateCheck();
		      }
		   };

		   /**
		    * Drops the country and state arrays and their adapters; the picker then has nothing to
		    * list until the listeners fill the arrays again.
		    */
		   public void releaseRegistrationResources() {
		      countryArray = null;
		      stateArray = null;
		      mStateArrayAdapter = null;
		      mCountryArrayAdapter = null;
		   }

		   
		   //WebServices
		   
		   
		   private void pullCountriesLocally(){
		      // The progress indicator shown here is dismissed by mCountryResponseListener on both
		      // success and error.
		      showProgress(getString(R.string.please_wait),false);
		      WebServiceHandler.getCountriesLocal(this, mCountryResponseListener);
		   }
		   
		   protected void pullStatesLocal() {
		      // Requires selected_country to be non-null, because the states are fetched by its
		      // id; mStateResponseListener dismisses the progress indicator.
		      showProgress(getString(R.string.please_wait),false);
		      WebServiceHandler.getStatesLocal(this, selected_country.getId(), mStateResponseListener);
		   }

		   private TextWatcher mFilterStateTextWatcher = new TextWatcher() {
		      @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		                 int count) {
		         // Passes the typed text to ArrayAdapter's built-in filter, which compares it with
		         // each item's toString(). The null check covers a filter typed before any state
		         // list has loaded.
		         if(mStateArrayAdapter != null)
		            mStateArrayAdapter.getFilter().filter(s);
		      }
		      @Override
		      public void beforeTextChanged(CharSequence s, int start, int count,
		                 int after) {
		      }
		      @Override
		      public void afterTextChanged(Editable s) {
		      }
		   };

		   private TextWatcher mFilterCountryTextWatcher = new TextWatcher() {
		      @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		                 int count) {
		         // Same filtering for countries; the adapter stays null until the dialog opens
		         // after the country list has loaded.
		         if(mCountryArrayAdapter != null)
		            mCountryArrayAdapter.getFilter().filter(s);
		      }
		      @Override
		      public void beforeTextChanged(CharSequence s, int start, int count,
		                 int after) {
		      }
		      @Override
		      public void afterTextChanged(Editable s) {
		      }
		   };

		   @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		   protected void popupCountryStatesDialog(final int selection) {

		      LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		      View view = layoutInflater.inflate(
		               R.layout.custom_spinner_view, null);

		      // A light DeviceDefault dialog theme is applied to the custom list view, and the
		      // dialog is shown before its views are looked up by id.
		      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));

		      builder.setView(view);
		      final Dialog dialog = builder.create();
		      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		      dialog.show();
		      
		      final ListView listView = (ListView) dialog.findViewById(R.id.dealslistView);
		      EditText filter = (EditText) dialog.findViewById(R.id.cityET);
		      filter.setHint(R.string.type_to_filter);
		      
		      TextView display = (TextView) dialog.findViewById(R.id.displayText);
		      
		      if(selection == COUNTRY_SELECTION){
		    	  display.setText(R.string.select_your_country);
		    	  // A new adapter is built only when the array has loaded; otherwise the field
		    	  // keeps its previous adapter, or null.
		    	  if(countryArray != null)
		    		  mCountryArrayAdapter = new ArrayAdapter<Country>(UserLoginActivity.this,R.layout.simple_list_item,countryArray);
		          filter.addTextChangedListener(mFilterCountryTextWatcher);
		          listView.setAdapter(mCountryArrayAdapter);
		      }
		      else{
		    	  display.setText(R.string.select_your_state_province);
		    	  if(stateArray != null)
		    		  mStateArrayAdapter = new ArrayAdapter<State>(UserLoginActivity.this,R.layout.simple_list_item,stateArray);
		          filter.addTextChangedListener(mFilterStateTextWatcher);
		          listView.setAdapter(mStateArrayAdapter);
		      }
		      
		      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		               @Override
		               public void onItemClick(AdapterView<?> parent, View view,
		                        int position, long id) {
		            // Picking a country fills the label and the ISD code and re-enables the
		            // inputs. It also resets the state, so a country with states needs a new state
		            // pick, and fetches that country's states unless its id is -1.
		            if(selection == COUNTRY_SELECTION){
		               selected_country = (Country) parent.getItemAtPosition(position);
		               countryBtn.setText(selected_country.getName());
		               countryBtn.setTextColor(Color.BLACK);
		               country_code.setText(selected_country.getIsdCode());
		               
		               registerButton.setEnabled(true);
		               numberEditText.setEnabled(true);
		               
		               selected_state = null;
		               mStateBtn.setText("");
		               dialog.dismiss();
		               if(selected_country.getId() != -1)
		                  pullStatesLocal();

		            }
		            else{
		               // A state pick only updates the selection and the label; nothing is sent
		               // until Register is tapped.
		               selected_state = (State) parent.getItemAtPosition(position);
		               mStateBtn.setText(selected_state.getName());
		               dialog.dismiss();
		            }
		   }
		   
		      });
		   }

		   
		   private void hideSoftKeyBoard(EditText edt){
			   // Hides the keyboard through the field's window token with HIDE_NOT_ALWAYS; a null
			   // field is skipped.
			   if(edt != null){
				   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				   imm.hideSoftInputFromWindow(edt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			   }
			}
	
		  
}
