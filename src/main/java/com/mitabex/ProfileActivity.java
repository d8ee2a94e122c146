/*
 * Shows and edits the signed-in passenger's profile: salutation, name, email, mobile number with
 * country code, and photo. onCreate fills the form from a profile JSON string passed in the launch
 * Intent or, when none is passed and the device is online, from a passenger_profile request. Both
 * paths copy the response into the f_* fields and the session, then post message 0 to mHandler,
 * which pushes the values into the views. A new photo goes from gallery or camera through a UCrop
 * square crop to ImageCompressionAsyncTask, which leaves a Base64 PNG in encodedImage for the next
 * submit. Password changes use a separate dialog that checks the old password against the MD5
 * digest kept in the session and then sends the change through Chngepwd, which starts a logout.
 */
package com.mitabex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.mitabex.Login.VerificationActivity;
import com.mitabex.Login.countrycode.CountryCodePicker;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.features.CToast;
import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.AppController;
import com.mitabex.util.Colorchange;
import com.mitabex.util.FontHelper;
import com.mitabex.util.ImageUtils;
import com.mitabex.util.NC;
import com.mitabex.util.RoundedImageView;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.mitabex.util.Utility;
import com.shawnlin.numberpicker.NumberPicker;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ProfileActivity extends AppCompatActivity {

	/**
	 * ed_pass is never edited in place: a click opens the change-password dialog, and
	 * saveEditProfileChanges always posts an empty password regardless of what it shows.
	 */
	EditText ed_pass, ed_email, ed_mob_number, ed_name;
	/**
	 * Salutation labels shown by salutationpicker. The picker's value is an index into this array,
	 * so both must stay the same length. Filled at the end of onCreate.
	 */
	String[] salValues;

	SwitchCompat notification_switchButton;
	String selectionString = "";
	private FrameLayout iv_select_image;
	RoundedImageView profile_img;
	private final static int MY_PERMISSIONS_REQUEST_CAMERA = 112;

	/**
	 * Most recent dialog built by this activity. It is shared by validation alerts,
	 * changePwdDialog and the server result alerts, and each new one replaces the reference.
	 */
	private Dialog profile_dialog;
	/**
	 * f_* hold the last profile values parsed by getPassengerProfileResponse or GetProfile.
	 * mHandler reads them when it fills the form.
	 */
	private String f_Firstname;
	private String f_Email;
	private String f_Picture;
	private String f_Mobile;
	private String f_Password;
	private String f_Salutation;
	private String f_login_from;
	/**
	 * Name of the file in the cache directory that UCrop writes to. Gallery and camera crops both
	 * overwrite this same file.
	 */
	private String destinationFileName = "ProfileImage";

	/**
	 * encodedImage holds the Base64 PNG of the last cropped photo. It is empty until a photo is
	 * chosen and is reset to empty after a successful save, so an unchanged photo is posted as an
	 * empty string.
	 */
	private String salutation, encodedImage = "";
	/**
	 * Snapshot of the form taken when submit is pressed. saveEditProfileChanges validates and
	 * sends it, and EditProfile saves salutation to the session.
	 */
	private String name, email, mobile, password;

	private CountryCodePicker ccp;
	private String countryCode;

	/**
	 * Where the camera app is told to write the full-size photo. It is set just before the capture
	 * starts and read back for request code 1 in onActivityResult.
	 */
	private Uri imageUri;
	/**
	 * Profile JSON handed over by start(). Null means the screen fetches the profile from the
	 * server itself.
	 */
	private String passRes;

	private Bitmap downImage;
	private Bitmap mBitmap;
	private TextInputLayout text_input_password, text_input_mob_num, text_input_email_address, text_input_pass_name;
	/**
	 * Output slot of convertMD5; each call overwrites it. After a passing change-password submit
	 * it holds the new password's digest, which Chngepwd stores on success.
	 */
	String convertMD5_Value;

	NumberPicker salutationpicker;
	FontTextView selectSalutation, btn_done, txt_edit_profile;

	Button bt_profile_submit;
	ImageView back_click;

	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Matcher matcher = emailPattern.matcher(target);
			return matcher.matches();
		}
	}

	/**
	 * passRes must not be null. Pass "" to leave out the PASS_RES extra so the screen fetches the
	 * profile itself. On Lollipop and later, with a view given, that view is shared into the new
	 * screen under the trans_tool_bar_title transition name.
	 */
	public static void start(Activity mActivity, View transitionView, String passRes) {
		Intent intent = new Intent(mActivity, ProfileActivity.class);
		if (!passRes.equalsIgnoreCase("")) {
			Bundle bundle = new Bundle();
			bundle.putString("PASS_RES", passRes);
			intent.putExtras(bundle);
		}
		if (TaxiUtil.isLollipopHigher() && transitionView != null) {
			ActivityOptionsCompat optionsCompat =
					ActivityOptionsCompat.makeSceneTransitionAnimation
							(mActivity, TransitionHelper.createSafeTransitionParticipants
									(mActivity, false, new Pair<>(transitionView, mActivity.getString(R.string.trans_tool_bar_title))));
			mActivity.startActivity(intent, optionsCompat.toBundle());
		} else {
			mActivity.startActivity(intent);
		}

	}

	/**
	 * The extras are read and every view is looked up before getPassengerProfileResponse, because
	 * the parsing path sets ccp and mHandler later writes into the fields.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TaxiUtil.setupWindowAnimations(getWindow(), ProfileActivity.this);

		setContentView(R.layout.profileact);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			passRes = bundle.getString("PASS_RES");
		}

		selectSalutation = findViewById(R.id.selectSalutation);
		salutationpicker = findViewById(R.id.salutationpicker);
		ed_name = findViewById(R.id.ed_name);
		ed_mob_number = findViewById(R.id.ed_mob_number);
		ed_email = findViewById(R.id.ed_email);
		ed_pass = findViewById(R.id.ed_pass);
		ccp = findViewById(R.id.ccp);

		notification_switchButton = findViewById(R.id.notification_switchButton);

		bt_profile_submit = findViewById(R.id.bt_profile_submit);

		btn_done = findViewById(R.id.tv_sal_done);

		profile_img = findViewById(R.id.profile_img);


		iv_select_image = findViewById(R.id.iv_select_image);
		back_click = findViewById(R.id.back_click);
		//textinputlayout
		text_input_pass_name = findViewById(R.id.text_input_pass_name);
		text_input_mob_num = findViewById(R.id.text_input_mob_num);
		text_input_email_address = findViewById(R.id.text_input_email_address);
		text_input_password = findViewById(R.id.text_input_password);
		txt_edit_profile = findViewById(R.id.txt_edit_profile);

		// With passRes the JSON is parsed right here, but mHandler only handles its message after
		// onCreate returns. So the typefaces, hints and picker set below are in place before the
		// form text arrives.
		getPassengerProfileResponse();


		ccp.setTypeFace(AppController.getInstance().getTypeFace(1));
		ed_name.setTypeface(AppController.getInstance().getTypeFace(1));
		ed_mob_number.setTypeface(AppController.getInstance().getTypeFace(1));
		ed_email.setTypeface(AppController.getInstance().getTypeFace(1));
		ed_pass.setTypeface(AppController.getInstance().getTypeFace(1));
		text_input_pass_name.setHint(NC.getString(R.string.name));
		text_input_mob_num.setHint(NC.getString(R.string.mobileno));
		text_input_email_address.setHint(NC.getString(R.string.email_address));
		text_input_password.setHint(NC.getString(R.string.pass_txt));
		bt_profile_submit.setText(NC.getString(R.string.submit));
		txt_edit_profile.setText(NC.getString(R.string.edit_profile));
		btn_done.setText(NC.getString(R.string.done));
		ed_pass.setOnClickListener(v -> openChangePassword());
		back_click.setOnClickListener(v -> finish());
		// Copies the current field texts into the snapshot fields, then hands off to
		// saveEditProfileChanges, which does the validation and the request.
		bt_profile_submit.setOnClickListener(v -> {

			try {

				name = ed_name.getText().toString().trim();
				email = ed_email.getText().toString().trim();
				mobile = ed_mob_number.getText().toString().trim();
				password = ed_pass.getText().toString().trim();
				salutation = selectSalutation.getText().toString().trim();
				ImageUtils.drawableToBitmap(profile_img.getDrawable());

				saveEditProfileChanges();
			} catch (Exception e) {
				e.printStackTrace();
			}


		});
		iv_select_image.setOnClickListener(v -> {
			try {
				// Either storage permission is enough to open the chooser. Otherwise both are
				// requested with the str_media rationale, and getCamera runs automatically after a
				// grant because of its annotation.
				if (EasyPermissions.hasPermissions(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) || EasyPermissions.hasPermissions(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					getCamera();
				} else {
					EasyPermissions.requestPermissions(ProfileActivity.this, NC.getString(R.string.str_media), MY_PERMISSIONS_REQUEST_CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		});
		// The picker and its Done button stay hidden until the salutation label is tapped.
		selectSalutation.setOnClickListener(view -> {
			salutationpicker.setVisibility(View.VISIBLE);
			btn_done.setVisibility(View.VISIBLE);


		});
		btn_done.setOnClickListener(view -> {

			// The picker value is a 0-based index into salValues, so value 1 writes the second
			// label into selectSalutation.
			selectSalutation.setText(salValues[salutationpicker.getValue()]);
			salutationpicker.setVisibility(View.GONE);
			btn_done.setVisibility(View.GONE);

		});


		// Labels come from NC.parseStringArray when it returns an array, otherwise from the
		// sal_type resource array.
		salValues = NC.parseStringArray() != null ? NC.parseStringArray() : getResources().getStringArray(R.array.sal_type);
		selectSalutation.setHint(NC.getString(R.string.title_new));

		// The range 0..length-1 lines picker values up with salValues indexes. Wrapping lets
		// scrolling past the last label return to the first.
		salutationpicker.setMinValue(0);
		salutationpicker.setMaxValue(salValues.length - 1);
		salutationpicker.setDisplayedValues(salValues);
		salutationpicker.setWrapSelectorWheel(true);


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	@AfterPermissionGranted(MY_PERMISSIONS_REQUEST_CAMERA)
	private void getCamera() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
		builder.setMessage("" + NC.getString(R.string.choose_an_image)).setTitle("" + NC.getString(R.string.profile_image)).setCancelable(true)
				.setNegativeButton("" + NC.getString(R.string.gallery), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						System.gc();
						Intent choosePictureIntent = new Intent();
						choosePictureIntent.setType("image/*");
						choosePictureIntent.setAction(Intent.ACTION_PICK);
						startActivityForResult(choosePictureIntent, 0);
						dialog.cancel();
					}
				}).setPositiveButton("" + NC.getString(R.string.camera), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						// Nothing happens if no app handles image capture or if the temp file
						// cannot be created.
						if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
							File photoFile = null;
							try {
								photoFile = createImageFile();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							if (photoFile != null) {
								if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									imageUri = FileProvider.getUriForFile(ProfileActivity.this, "com.mitabex".concat(".files_root"), photoFile);
								} else {
									imageUri = Uri.fromFile(photoFile);
								}
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(takePictureIntent, 1);
							}
						}
					}
				}).show();
	}


	/**
	 * Creates an empty, uniquely named file in the app's external Pictures directory.
	 * createTempFile adds random digits after the prefix, giving names like
	 * JPEG_yyyyMMdd_HHmmss_<digits>.jpg, so repeated captures never collide.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		return File.createTempFile(imageFileName,".jpg",getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}

	/**
	 * UCrop puts the cropped file's URI in the result. Only when it is present is the image loaded
	 * and encoded off the main thread.
	 */
	private void handleCropResult(@NonNull Intent result) {
		final Uri resultUri = UCrop.getOutput(result);
		if (resultUri != null) {
			new ImageCompressionAsyncTask().execute(resultUri.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		try {
			// The crop request is checked before resultCode, so crop results reach
			// handleCropResult whatever their result code. Codes 0 and 1 come from the gallery and
			// camera branches of getCamera.
			if (requestCode == UCrop.REQUEST_CROP) {
				handleCropResult(data);
			} else if (resultCode == RESULT_OK) {
				System.gc();
				switch (requestCode) {
					case 0:
						try {
							// The gallery result is a content URI, so it is turned into a file
							// path before cropping into the cache file. Aspect 4:4 makes the crop
							// square, and the output is capped at 400x400 pixels.
							UCrop uCrop = UCrop.of(Uri.fromFile(new File(getRealPathFromURI(data.getDataString()))), Uri.fromFile(new File(getCacheDir(), destinationFileName)));
							uCrop = uCrop.withAspectRatio(4, 4);
							uCrop = uCrop.withMaxResultSize(400, 400);

							UCrop.Options options = new UCrop.Options();
							options.setToolbarColor(ContextCompat.getColor(this, R.color.header_bgcolor));
							options.setStatusBarColor(ContextCompat.getColor(this, R.color.header_text));
							options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.header_text));
							uCrop.withOptions(options);
							uCrop.start(ProfileActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							// The camera wrote to imageUri, so the crop starts from there with the
							// same square 400x400 limits but default UCrop colours.
							UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)))
									.withAspectRatio(4, 4)
									.withMaxResultSize(400, 400)
									.start(ProfileActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRealPathFromURI(String multiPhotoUri) {
		Uri contentUri = Uri.parse(multiPhotoUri);
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(index);
			cursor.close();
			return path;
		}
	}





	/**
	 * Validation runs in order: the name must be non-empty, then the email if one is entered,
	 * otherwise the mobile number. The first failure shows its alert and stops. Only then is the
	 * request built.
	 */
	private void saveEditProfileChanges() {

		try {
			boolean validstatus = validations(ValidateAction.isValidFirstname, ProfileActivity.this, name);

			if (validstatus) {

				// Example: with email empty and mobile "98765", the phone rule needs more than 5
				// characters and rejects it, while "987654" passes. When an email is entered, the
				// mobile number is not checked at all.
				validstatus = TextUtils.isEmpty(email) ? validations(ValidateAction.isValidphone, ProfileActivity.this, mobile)
						: validations(ValidateAction.isValidMail, ProfileActivity.this, email);

				if (validstatus) {
					try {
						JSONObject input = new JSONObject();
						// The passenger id comes from the session. The country code is read from
						// the picker's displayed text, not from the countryCode field.
						input.put("passenger_id", SessionSave.getSession("Id", ProfileActivity.this));
						input.put("email", email);
						input.put("phone", mobile);
						input.put("country_code", ccp.getTextView_selectedCountry().getText().toString().trim());
						input.put("salutation", salutation);
						input.put("name", name);
						// The password is always sent empty. Password changes go only through the
						// change-password dialog.
						input.put("password", "");
						input.put("profile_image", encodedImage);
						new EditProfile(input);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Cases handled by validations. This screen itself uses isValidFirstname, isValidMail and
	 * isValidphone.
	 */
	public enum ValidateAction {
		NONE, isValueNULL, isValidPassword, isValidSalutation, isValidFirstname, isValidLastname,
		isValidCard, isValidExpiry, isValidMail, isValidConfirmPassword, isNullPromoCode, isValidCvv,
		isNullMonth, isNullYear, isNullCardname, isValidphone
	}

	/**
	 * Each case either accepts the value or sets exactly one message. A non-empty message opens an
	 * alert with an OK button, stored in profile_dialog. Returns true only when the case accepted
	 * the value. NONE returns false with no alert. Ranges enforced: password 5 to 20 characters,
	 * card number 9 to 16, phone 6 to 15.
	 */
	public boolean validations(ValidateAction type, Context context, String value) {
		String errorMessage = "";
		boolean validstatus = false;

		switch (type) {
			case NONE:
				break;
			case isValueNULL:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_mobile_number);
				else
					validstatus = true;
				break;
			case isValidPassword:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_password);
				else if (value.length() < 5)
					errorMessage = errorMessage + NC.getString(R.string.password_min_character);
				else if (value.length() > 20)
					errorMessage = errorMessage + NC.getString(R.string.password_max_character);

				else
					validstatus = true;
				break;
			case isValidConfirmPassword:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_confirmation_password);
				else
					validstatus = true;
				break;
			case isValidSalutation:
				if (!TextUtils.isEmpty(value) && (value != null)) {
					validstatus = true;
				} else {
					errorMessage = errorMessage + NC.getString(R.string.please_select_your_salutation);
				}
				break;
			case isValidFirstname:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_first_name);
				else
					validstatus = true;
				break;
			case isValidLastname:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_last_name);
				else
					validstatus = true;
				break;
			case isValidCard:
				// Example: "12345678" (8 characters) fails because the length must exceed 8, and
				// "123456789" passes.
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_card_number);
				else if (!(value.length() > 8 && value.length() <= 16))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_valid_card_number);
				else
					validstatus = true;
				break;
			case isValidExpiry:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_expiry_date);
				else
					validstatus = true;
				break;
			case isValidMail:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_email);
				else if (!validdmail(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_valid_email);
				else
					validstatus = true;
				break;
			case isValidphone:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_mobile_number);
				else if (!(value.length() > 5 && value.length() <= 15))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_confirmation_phoneno);
				else
					validstatus = true;
				break;
			case isNullPromoCode:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.reg_enterprcode);
				else
					validstatus = true;
				break;
			case isValidCvv:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.enter_the_valid_CVV);
				else
					validstatus = true;
				break;
			case isNullMonth:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.reg_expmonth);
				else
					validstatus = true;
				break;
			case isNullYear:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.reg_expyear);
				else
					validstatus = true;
				break;
			case isNullCardname:
				if (TextUtils.isEmpty(value))
					errorMessage = errorMessage + NC.getString(R.string.reg_entercardname);
				else
					validstatus = true;
				break;
		}

		// At most one alert per call, since each case appends a single message.
		if (!errorMessage.equals("")) {
			profile_dialog = Utility.alert_view_dialog(ProfileActivity.this, "" + NC.getString(R.string.message), errorMessage + "", "" + NC.getString(R.string.ok), "", true,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}, "");
		}
		return validstatus;
	}

	public boolean validdmail(String mail) {
		return isValidEmail(mail);
	}

	/**
	 * Builds the same change-password form as openChangePassword, but in a styled full dialog kept
	 * in profile_dialog. Its submit runs the same checks and passes profile_dialog to Chngepwd.
	 */
	public void changePwdDialog() {

		final View vi = View.inflate(this, R.layout.changepwd, null);
		profile_dialog = new Dialog(this, R.style.dialogwinddow);
		profile_dialog.setContentView(vi);
		profile_dialog.setCancelable(true);
		profile_dialog.show();


		// Colours and fonts are applied to the inflated layout before the fields are looked up and
		// wired.
		Colorchange.ChangeColor((ViewGroup) vi, this);
		FontHelper.applyFont(this, profile_dialog.findViewById(R.id.rootlay));
		final EditText oldpwd = (EditText) profile_dialog.findViewById(R.id.oldpwd);
		final EditText newpwd = (EditText) profile_dialog.findViewById(R.id.newpwd);
		final EditText confirmpwd = (EditText) profile_dialog.findViewById(R.id.confirmpwd);
		final TextView hideoldpwd = (TextView) profile_dialog.findViewById(R.id.hideoldpwd);
		final TextView hidenewpwd = (TextView) profile_dialog.findViewById(R.id.hidenewpwd);
		final TextView hideconfirmpwd = (TextView) profile_dialog.findViewById(R.id.hideconfirmpwd);
		Button submit = (Button) profile_dialog.findViewById(R.id.submit);
		Button cancel = (Button) profile_dialog.findViewById(R.id.cancel);

		confirmpwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		profile_dialog.setCanceledOnTouchOutside(false);

		// The toggle label records the state: when it reads "show", the field is switched to
		// visible text and the label to "hide", and the reverse otherwise. The font is reapplied
		// after each input-type change so the field keeps the app typeface.
		hidenewpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = hidenewpwd.getText().toString();
				if (text.equals(NC.getString(R.string.show))) {
					newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					hidenewpwd.setText("" + NC.getString(R.string.hide));
					FontHelper.applyFont(ProfileActivity.this, newpwd);
				} else {
					newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					hidenewpwd.setText("" + NC.getString(R.string.show));
					FontHelper.applyFont(ProfileActivity.this, newpwd);
				}

			}
		});
		// On focus, the toggle appears only if the field has text. On losing focus the field is
		// masked again and the label reset to "show", so each new focus starts hidden.
		newpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (newpwd.getText().toString().length() > 0)
						hidenewpwd.setVisibility(View.VISIBLE);
					else
						hidenewpwd.setVisibility(View.INVISIBLE);
				} else {
					hidenewpwd.setVisibility(View.GONE);
					newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					FontHelper.applyFont(ProfileActivity.this, newpwd);
					if (hidenewpwd.getText().toString().equals(NC.getString(R.string.hide)))
						hidenewpwd.setText("" + NC.getString(R.string.show));
				}
			}
		});


		// Keeps the toggle visible only while the field has text. INVISIBLE keeps its space in the
		// layout while focused, unlike the GONE set on blur.
		newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (newpwd.getText().toString().length() > 0)
					hidenewpwd.setVisibility(View.VISIBLE);
				else
					hidenewpwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		hideoldpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String text = hideoldpwd.getText().toString();
				if (text.equals(NC.getString(R.string.show))) {
					oldpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					hideoldpwd.setText("" + NC.getString(R.string.hide));
					FontHelper.applyFont(ProfileActivity.this, oldpwd);
				} else {
					oldpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					hideoldpwd.setText("" + NC.getString(R.string.show));
					FontHelper.applyFont(ProfileActivity.this, oldpwd);
				}
			}
		});
		oldpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (oldpwd.getText().toString().length() > 0)
						hideoldpwd.setVisibility(View.VISIBLE);
					else
						hideoldpwd.setVisibility(View.INVISIBLE);
				} else {
					hideoldpwd.setVisibility(View.GONE);
					oldpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					FontHelper.applyFont(ProfileActivity.this, oldpwd);
					if (hideoldpwd.getText().toString().equals(NC.getString(R.string.hide)))
						hideoldpwd.setText("" + NC.getString(R.string.show));
				}
			}
		});

		oldpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (oldpwd.getText().toString().length() > 0)
					hideoldpwd.setVisibility(View.VISIBLE);
				else
					hideoldpwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		hideconfirmpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String text = hideconfirmpwd.getText().toString();
				if (text.equals(NC.getString(R.string.show))) {
					confirmpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					hideconfirmpwd.setText("" + NC.getString(R.string.hide));
					FontHelper.applyFont(ProfileActivity.this, confirmpwd);
				} else {
					confirmpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					hideconfirmpwd.setText("" + NC.getString(R.string.show));
					FontHelper.applyFont(ProfileActivity.this, confirmpwd);
				}
			}
		});
		confirmpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (confirmpwd.getText().toString().length() > 0)
						hideconfirmpwd.setVisibility(View.VISIBLE);
					else
						hideconfirmpwd.setVisibility(View.INVISIBLE);
				} else {
					hideconfirmpwd.setVisibility(View.GONE);
					confirmpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					FontHelper.applyFont(ProfileActivity.this, confirmpwd);
					if (hideconfirmpwd.getText().toString().equals(NC.getString(R.string.hide)))
						hideconfirmpwd.setText("" + NC.getString(R.string.show));
				}
			}
		});

		confirmpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (confirmpwd.getText().toString().length() > 0)
					hideconfirmpwd.setVisibility(View.VISIBLE);
				else
					hideconfirmpwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Checks stop at the first failure, which is shown as a toast: old password present; new
		// password present and at least 4 characters (so "abc" fails and "abcd" passes);
		// confirmation present and at least 4; confirmation equal to new. Then the MD5 of the old
		// password must equal the session's encrypt_password.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oldPassword, newPassword, confirmPassword;
				try {
					oldPassword = oldpwd.getText().toString();
					newPassword = newpwd.getText().toString();
					confirmPassword = confirmpwd.getText().toString();
					//oldpass
					if (oldPassword.length() <= 0) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.enter_the_old_password));
						oldpwd.requestFocus();
					}//newpass
					else if (newPassword.length() <= 0) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.enter_the_new_password));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();
					} else if (newPassword.length() <= 3) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.password_min_character));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();

					}
					//conpass
					else if (confirmPassword.length() <= 0) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.enter_the_confirmation_password));
						confirmpwd.requestFocus();
					} else if (confirmPassword.length() <= 3) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.password_min_character));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();

					} else if (!newPassword.equals(confirmPassword)) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.confirmation_password_mismatch_with_password));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();

					}//old
					else {
						convertMD5(oldPassword);

						if (SessionSave.getSession("encrypt_password", ProfileActivity.this).equals(convertMD5_Value)) {
							// The new password's digest is computed before the request so that
							// convertMD5_Value holds it when Chngepwd's success handler saves it
							// to the session.
							convertMD5(newPassword);
							// Reusing the current password is rejected only after the old password
							// has been confirmed.
							if (oldPassword.equals(newPassword)) {
								CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.old_pass));
								oldpwd.requestFocus();
							} else {
								new Chngepwd(profile_dialog, oldPassword, newPassword);
							}
						} else {
							CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.old_password_mismatch_with_password));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Done action is sent to the confirm field before the dialog is dismissed.
				confirmpwd.requestFocus();
				confirmpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
				profile_dialog.dismiss();

			}
		});
	}

	// Stores the lowercase hex MD5 digest of the given text in convertMD5_Value
	public void convertMD5(String password) {

		// Each byte masked to 0..255 plus 0x100 gives 256..511, which is always three hex digits
		// starting with "1". substring(1, 3) keeps the last two, so byte 0x0a becomes "10a" then
		// "0a" and keeps its leading zero. A 16-byte digest therefore gives 32 characters. If
		// hashing throws, the previous value stays in place.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] messageDigest = md.digest(password.getBytes());

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				sb.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1, 3));
			}
			convertMD5_Value = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * The constructor sends chg_password_passenger at once, and getResult handles the reply. The
	 * new password goes in plain text as both new and confirm values. A status of "1" (compared as
	 * a string) stores the new digest, closes the dialog and starts a passenger logout.
	 */
	class Chngepwd implements APIResult {

		/**
		 * The dialog to dismiss on success, either the bottom dialog or profile_dialog.
		 */
		private Dialog dialogchange;

		Chngepwd(Dialog dialog, String old, String newPass) {

			try {
				this.dialogchange = dialog;

				JSONObject input = new JSONObject();
				input.put("id", SessionSave.getSession("Id", ProfileActivity.this));
				input.put("new_password", newPass);
				input.put("confirm_password", newPass);
				// The old password is sent as the digest held in the session, not as the text the
				// user typed.
				input.put("old_password", SessionSave.getSession("encrypt_password", ProfileActivity.this));

				new APIService_Retrofit_JSON(ProfileActivity.this, this, input, false).execute("type=chg_password_passenger");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			try {
				if (isSuccess) {
					JSONObject object = new JSONObject(result);
					String response = object.getString("message");
					String response_code = object.getString("status");
					if (response_code.equals("1")) {
						// convertMD5_Value still holds the new password's digest from the submit
						// handler, which keeps the session's copy in step for the next
						// old-password check.
						SessionSave.saveSession("encrypt_password", "" + convertMD5_Value, ProfileActivity.this);

						dialogchange.dismiss();
						try {
							JSONObject input = new JSONObject();
							input.put("id", SessionSave.getSession("Id", ProfileActivity.this));
							// Starts the server logout for this passenger id and also signs out of
							// the Facebook login.
							new TaxiUtil.Logout("type=passenger_logout", ProfileActivity.this, input);
							LoginManager.getInstance().logOut();

						} catch (Exception e) {
							e.printStackTrace();
						}


					} else {
						Utility.alert_view(ProfileActivity.this, "" + NC.getString(R.string.message), response,
								"" + NC.getString(R.string.ok), "");

					}
				} else {
					// When the request itself failed, result carries the message shown in the
					// alert.
					profile_dialog = Utility.alert_view_dialog(ProfileActivity.this, "" + NC.getString(R.string.message), result, "" + NC.getString(R.string.ok), "", true,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							}, "");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the change-password form as a dialog anchored to the bottom of the screen. Window
	 * features are requested before setContentView because Android rejects requestFeature once
	 * content is added. The submit checks match changePwdDialog, and this local dialog is passed
	 * to Chngepwd.
	 */
	private void openChangePassword() {

		final Dialog dialog = new Dialog(ProfileActivity.this);

		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.getAttributes().windowAnimations = R.style.DialogStyle;
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.changepwd);
		final EditText oldpwd = dialog.findViewById(R.id.oldpwd);
		final EditText newpwd = dialog.findViewById(R.id.newpwd);
		final EditText confirmpwd = dialog.findViewById(R.id.confirmpwd);
		final TextView hideoldpwd = dialog.findViewById(R.id.hideoldpwd);
		final TextView hidenewpwd = dialog.findViewById(R.id.hidenewpwd);
		final TextView hideconfirmpwd = dialog.findViewById(R.id.hideconfirmpwd);
		Button submit = dialog.findViewById(R.id.submit);
		Button cancel = dialog.findViewById(R.id.cancel);
		// Cancel only dismisses the dialog. Touching outside also closes it.
		cancel.setOnClickListener(v -> dialog.dismiss());

		confirmpwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		dialog.setCanceledOnTouchOutside(true);
		TextInputLayout text_input_old_pass = dialog.findViewById(R.id.text_input_old_pass);
		TextInputLayout text_input_new_pass = dialog.findViewById(R.id.text_input_new_pass);
		TextInputLayout text_input_confirm_pass = dialog.findViewById(R.id.text_input_confirm_pass);
		text_input_old_pass.setHint(NC.getString(R.string.oldpwd));
		text_input_new_pass.setHint(NC.getString(R.string.newpwd));
		text_input_confirm_pass.setHint(NC.getString(R.string.confimpswd));
		submit.setText(NC.getString(R.string.submit));


		hidenewpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = hidenewpwd.getText().toString();
				if (text.equals(NC.getString(R.string.show))) {
					newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					hidenewpwd.setText("" + NC.getString(R.string.hide));
					FontHelper.applyFont(ProfileActivity.this, newpwd);
				} else {
					newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					hidenewpwd.setText("" + NC.getString(R.string.show));
					FontHelper.applyFont(ProfileActivity.this, newpwd);
				}

			}
		});
		newpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (newpwd.getText().toString().length() > 0)
						hidenewpwd.setVisibility(View.VISIBLE);
					else
						hidenewpwd.setVisibility(View.INVISIBLE);
				} else {
					hidenewpwd.setVisibility(View.GONE);
					newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					FontHelper.applyFont(ProfileActivity.this, newpwd);
					if (hidenewpwd.getText().toString().equals(NC.getString(R.string.hide)))
						hidenewpwd.setText("" + NC.getString(R.string.show));
				}
			}
		});


		newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (newpwd.getText().toString().length() > 0)
					hidenewpwd.setVisibility(View.VISIBLE);
				else
					hidenewpwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		hideoldpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String text = hideoldpwd.getText().toString();
				if (text.equals(NC.getString(R.string.show))) {
					oldpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					hideoldpwd.setText("" + NC.getString(R.string.hide));
					FontHelper.applyFont(ProfileActivity.this, oldpwd);
				} else {
					oldpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					hideoldpwd.setText("" + NC.getString(R.string.show));
					FontHelper.applyFont(ProfileActivity.this, oldpwd);
				}
			}
		});
		oldpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (oldpwd.getText().toString().length() > 0)
						hideoldpwd.setVisibility(View.VISIBLE);
					else
						hideoldpwd.setVisibility(View.INVISIBLE);
				} else {
					hideoldpwd.setVisibility(View.GONE);
					oldpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					FontHelper.applyFont(ProfileActivity.this, oldpwd);
					if (hideoldpwd.getText().toString().equals(NC.getString(R.string.hide)))
						hideoldpwd.setText("" + NC.getString(R.string.show));
				}
			}
		});

		oldpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (oldpwd.getText().toString().length() > 0)
					hideoldpwd.setVisibility(View.VISIBLE);
				else
					hideoldpwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		hideconfirmpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String text = hideconfirmpwd.getText().toString();
				if (text.equals(NC.getString(R.string.show))) {
					confirmpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					hideconfirmpwd.setText("" + NC.getString(R.string.hide));
					FontHelper.applyFont(ProfileActivity.this, confirmpwd);
				} else {
					confirmpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					hideconfirmpwd.setText("" + NC.getString(R.string.show));
					FontHelper.applyFont(ProfileActivity.this, confirmpwd);
				}
			}
		});
		confirmpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (confirmpwd.getText().toString().length() > 0)
						hideconfirmpwd.setVisibility(View.VISIBLE);
					else
						hideconfirmpwd.setVisibility(View.INVISIBLE);
				} else {
					hideconfirmpwd.setVisibility(View.GONE);
					confirmpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					FontHelper.applyFont(ProfileActivity.this, confirmpwd);
					if (hideconfirmpwd.getText().toString().equals(NC.getString(R.string.hide)))
						hideconfirmpwd.setText("" + NC.getString(R.string.show));
				}
			}
		});

		confirmpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (confirmpwd.getText().toString().length() > 0)
					hideconfirmpwd.setVisibility(View.VISIBLE);
				else
					hideconfirmpwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same chain as in changePwdDialog: the first failing check toasts and stops, then the old
		// password's MD5 is compared with the session digest before Chngepwd is started with this
		// dialog.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oldPassword, newPassword, confirmPassword;
				try {
					oldPassword = oldpwd.getText().toString();
					newPassword = newpwd.getText().toString();
					confirmPassword = confirmpwd.getText().toString();
					//oldpass
					if (oldPassword.length() <= 0) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.enter_the_old_password));
						oldpwd.requestFocus();
					}//newpass
					else if (newPassword.length() <= 0) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.enter_the_new_password));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();
					} else if (newPassword.length() <= 3) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.password_min_character));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();

					}
					//conpass
					else if (confirmPassword.length() <= 0) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.enter_the_confirmation_password));
						confirmpwd.requestFocus();
					} else if (confirmPassword.length() <= 3) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.password_min_character));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();

					} else if (!newPassword.equals(confirmPassword)) {
						CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.confirmation_password_mismatch_with_password));
						newpwd.requestFocus();
						newpwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
						newpwd.clearFocus();

					}//old
					else {
						convertMD5(oldPassword);

						if (SessionSave.getSession("encrypt_password", ProfileActivity.this).equals(convertMD5_Value)) {
							convertMD5(newPassword);
							if (oldPassword.equals(newPassword)) {
								CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.old_pass));
								oldpwd.requestFocus();
							} else {
								new Chngepwd(dialog, oldPassword, newPassword);
							}
						} else {
							CToast.ShowToast(ProfileActivity.this, "" + NC.getString(R.string.old_password_mismatch_with_password));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});
		// The dialog is shown first. Its current window attributes are then copied and changed to
		// full width, wrapped height and bottom gravity.
		dialog.show();
		params.copyFrom(window.getAttributes());
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	// Loads the cropped image and keeps it Base64-encoded (PNG) for the profile upload
	private class ImageCompressionAsyncTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Path resolved from the crop output URI, used to open the file.
		 */
		private String result;
		private int orientation;
		/**
		 * Non-cancelable progress dialog shown for the duration of the task.
		 */
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Blocks the screen with a looping animation loaded by Glide until onPostExecute
			// dismisses it.
			final View mView = View.inflate(ProfileActivity.this, R.layout.progress_bar, null);
			mDialog = new Dialog(ProfileActivity.this, R.style.NewDialog);
			mDialog.setContentView(mView);
			mDialog.setCancelable(false);
			mDialog.show();
			ImageView gifView = mDialog.findViewById(R.id.giff);
			GlideDrawableImageViewTarget imagePreview = new GlideDrawableImageViewTarget(gifView);
			Glide.with(ProfileActivity.this)
					.load(R.raw.loading_anim)
					.into(imagePreview);
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				// params[0] is the crop output URI string from handleCropResult, resolved to a
				// file path through getRealPathFromURI.
				result = getRealPathFromURI(params[0]);

				File file = new File(result);

				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				byte[] byteArrayImage = byteArrayOutputStream.toByteArray();
				// Base64.DEFAULT inserts a line break every 76 output characters. This field is
				// written on the background thread and later read by saveEditProfileChanges on the
				// main thread.
				encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

			} catch (Exception e) {
				// Any failure while reading or encoding is reported as a toast posted to the main
				// thread, since this method runs off it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CToast.ShowToast(ProfileActivity.this, NC.getString(R.string.please_select_image_from_valid_path));
					}
				});
			}
			return mBitmap;
		}


		/**
		 * Runs on the main thread: closes the progress dialog, clears the placeholder background,
		 * and shows the bitmap when one was produced.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (mDialog.isShowing())
				mDialog.dismiss();

			profile_img.setBackgroundResource(0);
			if (bitmap != null) {
				profile_img.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * With passRes, the JSON is parsed right away. Otherwise a passenger_profile request is sent
	 * when online, and nothing is loaded offline. A status of 1 walks every detail entry, saves
	 * its values to the session, and posts message 0 per entry, so with several entries the last
	 * one fills the form.
	 */
	private void getPassengerProfileResponse() {
		try {
			if (passRes != null) {
				JSONObject jobj = new JSONObject(passRes);
				if (jobj.getInt("status") == 1) {
					JSONArray detail_array = jobj.getJSONArray("detail");
					for (int j = 0; j < detail_array.length(); j++) {
						countryCode = detail_array.getJSONObject(j).getString("country_code");
						if (!countryCode.isEmpty()) {
							SessionSave.saveSession("CountyCode", countryCode, ProfileActivity.this);
							// A country code that is just "+" carries no digits, so the code held
							// in SplashActivity.CURRENT_COUNTRY_CODE is used instead.
							if (countryCode.trim().length() == 1 && countryCode.trim().equalsIgnoreCase("+")) {
								ccp.setCountryForPhoneCode(Integer.parseInt(SplashActivity.CURRENT_COUNTRY_CODE.replaceAll("\\+", "")));
							} else {
								// The plus sign is stripped before parsing, so "+91" selects phone
								// code 91.
								ccp.setCountryForPhoneCode(Integer.parseInt(countryCode.replaceAll("\\+", "")));
							}
						}
						// Only the first letter is capitalized, so "john smith" becomes "John
						// smith". An empty name is left as is, which avoids substring on an empty
						// string.
						f_Firstname = detail_array.getJSONObject(j).getString("name");
						if (!f_Firstname.equals(""))
							f_Firstname = f_Firstname.substring(0, 1).toUpperCase() + f_Firstname.substring(1);

						f_Email = detail_array.getJSONObject(j).getString("email");

						f_Picture = detail_array.getJSONObject(j).getString("profile_image");

						f_Mobile = detail_array.getJSONObject(j).getString("phone");

						f_Password = detail_array.getJSONObject(j).getString("password");


						SessionSave.saveSession("ProfileImage", f_Picture, ProfileActivity.this);
						// The server's password value becomes the digest that change-password
						// submits compare against.
						SessionSave.saveSession("encrypt_password", "" + detail_array.getJSONObject(j).getString("password"), ProfileActivity.this);
						f_Salutation = detail_array.getJSONObject(j).getString("salutation");
						f_login_from = detail_array.getJSONObject(j).getString("login_from");

						SessionSave.saveSession("ProfileName", f_Firstname, ProfileActivity.this);
						SessionSave.saveSession("Email", f_Email, ProfileActivity.this);
						SessionSave.saveSession("Phone", f_Mobile, ProfileActivity.this);
						SessionSave.saveSession("FName", f_Firstname, ProfileActivity.this);
						// The last-name entry is always cleared, since the full name is kept in
						// FName.
						SessionSave.saveSession("Lname", "", ProfileActivity.this);
						SessionSave.saveSession("Salutation", f_Salutation, ProfileActivity.this);
						// The form is filled through mHandler rather than directly, so view
						// updates happen in a later main-thread message.
						mHandler.sendEmptyMessage(0);
					}
				}
			} else {
				try {
					if (TaxiUtil.isOnline(this)) {
						JSONObject input = new JSONObject();
						input.put("userid", SessionSave.getSession("Id", ProfileActivity.this));
						new GetProfile("type=passenger_profile", input);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The constructor sends the request at once. getResult parses the reply like the passRes
	 * branch, except that the country code is always parsed after stripping "+". A status other
	 * than 1 toasts the server message, and a failed request toasts server_error.
	 */
	private class GetProfile implements APIResult {

		public GetProfile(String url, JSONObject jobj) {
			new APIService_Retrofit_JSON(ProfileActivity.this, this, jobj, false).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject jobj = new JSONObject(result);
					if (jobj.getInt("status") == 1) {
						JSONArray detail_array = jobj.getJSONArray("detail");
						for (int j = 0, detail_arrayLength = detail_array.length(); j < detail_arrayLength; j++) {

							countryCode = detail_array.getJSONObject(j).getString("country_code");
							if (!countryCode.isEmpty()) {
								SessionSave.saveSession("CountyCode", countryCode, ProfileActivity.this);
								ccp.setCountryForPhoneCode(Integer.parseInt(countryCode.replaceAll("\\+", "")));
							}
							f_Firstname = detail_array.getJSONObject(j).getString("name");
							if (!f_Firstname.equals(""))
								f_Firstname = f_Firstname.substring(0, 1).toUpperCase() + f_Firstname.substring(1);

							f_Email = detail_array.getJSONObject(j).getString("email");

							f_Picture = detail_array.getJSONObject(j).getString("profile_image");

							f_Mobile = detail_array.getJSONObject(j).getString("phone");

							f_Password = detail_array.getJSONObject(j).getString("password");


							SessionSave.saveSession("ProfileImage", f_Picture, ProfileActivity.this);
							SessionSave.saveSession("encrypt_password",
									"" + detail_array.getJSONObject(j).getString("password"), ProfileActivity.this);
							f_Salutation = detail_array.getJSONObject(j).getString("salutation");
							f_login_from = detail_array.getJSONObject(j).getString("login_from");

							SessionSave.saveSession("ProfileName", f_Firstname, ProfileActivity.this);
							SessionSave.saveSession("Email", f_Email, ProfileActivity.this);
							SessionSave.saveSession("Phone", f_Mobile, ProfileActivity.this);
							SessionSave.saveSession("FName", f_Firstname, ProfileActivity.this);
							SessionSave.saveSession("Lname", "", ProfileActivity.this);
							SessionSave.saveSession("Salutation", f_Salutation, ProfileActivity.this);
							mHandler.sendEmptyMessage(0);
						}
					} else {
						serverError(jobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				serverError(NC.getString(R.string.server_error));
			}
		}
	}

	/**
	 * Created with no Looper while the activity is constructed on the main thread, so its messages
	 * run there. Only what 0 is handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String url = "" + f_Picture;
				// no picture yet: the layout's default stays (Picasso refuses an empty path)
				if (!TextUtils.isEmpty(url))
				Picasso
						.get()
						.load(url)
						.error(R.drawable.loadingimage)
						.placeholder(R.drawable.loadingimage)
						.into(profile_img);

				downImage = ImageUtils.drawableToBitmap(profile_img.getDrawable());

				// The name, email, mobile and salutation fields take the values last parsed from
				// the profile response.
				ed_name.setText(f_Firstname);
				ed_email.setText(f_Email);
				ed_mob_number.setText(f_Mobile);
				// ed_pass shows the same password value that was saved as encrypt_password.
				ed_pass.setText(f_Password);
				selectSalutation.setText(f_Salutation);
				SessionSave.saveSession("Email", f_Email, ProfileActivity.this);
				SessionSave.saveSession("Phone", f_Mobile, ProfileActivity.this);
				SessionSave.saveSession("FName", f_Firstname, ProfileActivity.this);
				SessionSave.saveSession("Lname", "", ProfileActivity.this);
				SessionSave.saveSession("Salutation", f_Salutation, ProfileActivity.this);
			}
		}
	};

	/**
	 * The constructor posts the form to edit_passenger_profile right away. Status 1 confirms the
	 * save. Status 5 means the number must be verified and opens VerificationActivity. Any other
	 * status shows the server message.
	 */
	private class EditProfile implements APIResult {
		public EditProfile(JSONObject input) {
			new APIService_Retrofit_JSON(ProfileActivity.this, this, input, false).execute("type=edit_passenger_profile");
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status") == 1) {
						profile_dialog = Utility.alert_view_dialog(ProfileActivity.this, "" + NC.getString(R.string.message), object.getString("message") + "", "" + NC.getString(R.string.ok), "", true,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								}, "");
						// The session is updated from the fields as they stand now, which are the
						// values just submitted unless edited while the request ran.
						SessionSave.saveSession("Email", "" + ed_email.getText().toString().trim(), ProfileActivity.this);
						SessionSave.saveSession("Phone", "" + ed_mob_number.getText().toString().trim(), ProfileActivity.this);
						SessionSave.saveSession("FName", "" + ed_name.getText().toString().trim(), ProfileActivity.this);
						SessionSave.saveSession("ProfileName", ed_name.getText().toString().trim(), ProfileActivity.this);
						SessionSave.saveSession("Salutation", salutation, ProfileActivity.this);
						// The stored image becomes the URL returned by the server, not the local
						// bitmap.
						SessionSave.saveSession("ProfileImage", object.getString("profile_image"), ProfileActivity.this);
						downImage = ImageUtils.drawableToBitmap(profile_img.getDrawable());
						// Clearing the encoded photo means the next save without a new pick sends
						// an empty profile_image.
						encodedImage = "";
					} else if (object.getInt("status") == 5) {
						Intent in;
						Bundle bundle;
						// Type "2" plus the phone, country code and OTP values from the reply are
						// passed to VerificationActivity. This screen then finishes, so returning
						// does not come back here.
						bundle = new Bundle();
						bundle.putString("type", "2");
						bundle.putString("phone_exist", object.getJSONObject("detail").getString("phone_exist"));
						bundle.putString("phone", object.getJSONObject("detail").getString("phone"));
						bundle.putString("country", object.getJSONObject("detail").getString("country_code"));
						bundle.putString("otp", object.getString("otp"));
						bundle.putString("Id", SessionSave.getSession("Id", ProfileActivity.this));
						bundle.putString("otp_show", object.getString("otp_show"));
						in = new Intent(ProfileActivity.this, VerificationActivity.class);
						in.putExtras(bundle);
						startActivity(in);
						finish();
					} else {
						// Any status other than 1 or 5 only shows the server message, and the
						// session is left unchanged.
						profile_dialog = Utility.alert_view_dialog(ProfileActivity.this, "" + NC.getString(R.string.message), object.getString("message") + "", "" + NC.getString(R.string.ok), "", true,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								}, "");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On a failed request, result holds the error text. It is posted to the UI thread
				// before being toasted.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CToast.ShowToast(ProfileActivity.this, result);
					}
				});
			}
		}

	}

	/**
	 * Posts to the main looper so the toast works even when called off the main thread.
	 */
	void serverError(final String message) {
		new Handler(Looper.getMainLooper()).post(() -> CToast.ShowToast(ProfileActivity.this, message));
	}

	@Override
	protected void onDestroy() {
		// The activity is removed from TransitionHelper before super.onDestroy runs.
		TransitionHelper.removeActivityFromTransitionManager(ProfileActivity.this);
		super.onDestroy();
	}
}
