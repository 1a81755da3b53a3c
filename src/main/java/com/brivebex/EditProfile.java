/*
 * Lets the signed-in user view and edit their profile. onCreate requests the profile from the
 * server and binds the views, and setSupportToolbar then installs the click handlers. Each server
 * answer, for loading, saving, uploading or removing the picture, goes through updateModel. It
 * writes the names and picture path to the stored Realm User, updates Util.currentUser and refills
 * the form. A tap on the avatar or the upload label opens an action sheet that starts a gallery or
 * camera intent; onActivityResult passes the returned image to uploadImage. Network actions first
 * check connectivity and Util.currentUser, and bracket the request with the progress dialog.
 */
package com.brivebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.squareup.picasso.Picasso;
import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.User;
import com.brivebex.util.AppStatus;
import com.brivebex.util.EditTextWithDeleteButton;
import com.brivebex.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The activity is its own listener for the picture-source action sheet and for the birth date
 * picker.
 */
public class EditProfile extends RootActivity implements ActionSheet.ActionSheetListener,
        CalendarDatePickerDialogFragment.OnDateSetListener
{
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture;
     * results with any other code are ignored there.
     */
    public static final int SELECT_FILE = 12345;
    public static final int REQUEST_CAMERA = 2345;

    /**
     * The view fields have no access modifier because EditProfile$$ViewBinder, in the same
     * package, assigns them in bind and clears them in unbind. They stay null until
     * setSupportToolbar calls ButterKnife.bind.
     */
    Toolbar mToolbar;

    CircleImageView userAvatar;

    ImageButton removeImage;

    TextView uploadImage;

    RelativeLayout toolbarError;

    TextView toolbarErrorText;

    EditTextWithDeleteButton firstNameText;

    EditTextWithDeleteButton lastNameText;

    EditTextWithDeleteButton birthDateText;

    EditTextWithDeleteButton streetText;

    EditTextWithDeleteButton countryText;

    EditTextWithDeleteButton cityText;

    EditTextWithDeleteButton genderText;

    private Realm realm;
    /**
     * Last birth date parsed from a server answer or from the picker. It stays null until one of
     * those succeeds, and it sets the date the picker opens on.
     */
    private Date birthday;

    /**
     * Display text of the chosen country and gender, set by the choice dialogs and by updateModel.
     */
    private String selCountryStr = null;
    private String selGenderStr = null;

    /**
     * Row checked when the country or gender dialog opens. selGender also follows the server
     * answer in updateModel (0 male, 1 otherwise); selCountry changes only when a country is
     * picked in the dialog.
     */
    private int selCountry = 0;
    private int selGender = 0;

    /**
     * Requests the user's profile with the stored token and hands the answer to updateModel, which
     * fills the form. onCreate calls this before setSupportToolbar binds the views; the callbacks
     * use toolbarError and the form fields, which are bound right after this call returns.
     */
    private void editProfile()
    {
        AppStatus.getInstance(this);
        if (AppStatus.isOnline() && Util.currentUser != null)
        {
            showProgresDialog();
            BriveBexHttpClient.getApiService("https://rides.example/", this).editUser(
                    Util.currentUser.getToken(), new Callback<String>()
                    {
                        @Override
                        public void success(String body, Response response)
                        {
                            // On success the error bar is hidden, and on failure it shows the
                            // parsed error text. Either way the progress dialog opened above is
                            // dismissed.
                            toolbarError.setVisibility(View.GONE);
                            updateModel(body);
                            dismissDialog();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError)
                        {
                            String error = Util.parseErrors(retrofitError);
                            toolbarError.setVisibility(View.VISIBLE);
                            toolbarErrorText.setText(error);
                            dismissDialog();
                        }
                    });
        }
        else
        {
            Util.showAlertDialog(EditProfile.this, getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.you_have_internet_connection));
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture leaves the avatar and the server
     * picture unchanged. The request code chooses between the two handlers.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == SELECT_FILE)
            {
                onSelectFromGalleryResult(data);
            }
            else if (requestCode == REQUEST_CAMERA)
            {
                onCaptureImageResult(data);
            }
        }
    }

    private void cameraIntent()
    {
        // No output location is passed, so the camera app returns only a small bitmap in the
        // "data" extra, which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void chooseImage()
    {
        // The order of these items fixes the indexes that onOtherButtonClick receives: 0 for the
        // photo library, 1 for taking a photo.
        String[] items = {getResources().getString(R.string.photo_library), getResources().getString(R.string.take_photo)};

        ActionSheet.createBuilder(this
                , getSupportFragmentManager())
                .setCancelButtonTitle(getResources().getString(R.string.close)).setOtherButtonTitles(items).setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    private void galleryIntent()
    {
        Intent intent = new Intent();
        // Asks for any image type through a chooser; the content URI of the picked image comes
        // back as the result intent's data.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        // updateModel needs this Realm for every server answer, so it is opened before editProfile
        // sends its request.
        realm = Realm.getDefaultInstance();

        editProfile();
        // Binds the views, sets up the toolbar and installs the field handlers; until this runs
        // every view field is null.
        setSupportToolbar();
    }

    /**
     * Compresses the thumbnail as JPEG at quality 90 into a file on external storage, named by
     * System.currentTimeMillis with a .jpg suffix. Write errors are only logged. The upload and
     * the avatar use the in-memory bitmap, not this file.
     */
    private void onCaptureImageResult(Intent data)
    {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try
        {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        uploadImage(thumbnail);

        userAvatar.setImageBitmap(thumbnail);
    }

    private void onSelectFromGalleryResult(Intent data)
    {
        // bm stays null when the intent is null, and is passed on unchanged. A failed decoding
        // leaves the avatar as it is.
        Bitmap bm = null;
        if (data != null)
        {
            try
            {
                // getBitmap resolves the returned content URI through the content resolver and
                // decodes the whole image.
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
        }

        // The upload starts before the avatar is set locally; its answer later reloads the avatar
        // from picture_path in updateModel.
        uploadImage(bm);

        userAvatar.setImageBitmap(bm);
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth)
    {
        // monthOfYear is zero-based, so one is added: (y, 4, 7) builds "y-5-7". The string is
        // parsed with Util.formatBirthDate and written back with the same formatter, so the field
        // shows the formatter's form. A ParseException is logged and leaves both the field and
        // birthday as they were.
        String birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        try
        {
            this.birthday = Util.formatBirthDate.parse(birthday);
            this.birthDateText.getEditText().setText(Util.formatBirthDate.format(this.birthday));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow runs onBackPressed and then finish, and consumes the event; other items
            // go to the superclass.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet dialog, int which)
    {
        // which follows the item order from chooseImage. The permission check runs before the
        // switch, and when it returns false neither intent is started from here.
        boolean permissionGranted = Util.checkPermission(this);
        switch (which)
        {
            case 0:
                if (permissionGranted)
                    galleryIntent();
                break;
            case 1:
                if (permissionGranted)
                    cameraIntent();
                break;
            default:
                break;
        }
    }
    /**
     * Nothing happens on dismissal; the choice itself arrives in onOtherButtonClick.
     */
    @Override
    public void onDismiss(ActionSheet dialog, boolean fromActionButton)
    {

    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        // Each time the stopped activity comes back, this re-applies the fixed locale tag "hy"
        // through the inherited setLocale.
        setLocale("hy");
    }

    /**
     * Asks the server to drop the picture for the stored user id and token. On success the default
     * picture is shown at once. updateModel then applies picture_path from the answer, loading the
     * default again when that key is absent.
     */
    private void removeProfileImage()
    {
        AppStatus.getInstance(this);
        if (AppStatus.isOnline() && Util.currentUser != null)
        {
            showProgresDialog();
            BriveBexHttpClient.getApiService("https://rides.example/", this).removeProfilePicture(
                    Util.currentUser.getUserId(), Util.currentUser.getToken(), new Callback<String>()
                    {
                        @Override
                        public void success(String body, Response response)
                        {
                            toolbarError.setVisibility(View.GONE);
                            Picasso.with(EditProfile.this).load(R.mipmap.profile_picture).fit().into(userAvatar);
                            updateModel(body);
                            dismissDialog();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError)
                        {
                            String error = Util.parseErrors(retrofitError);
                            toolbarError.setVisibility(View.VISIBLE);
                            toolbarErrorText.setText(error);
                            dismissDialog();
                        }
                    });
        }
        else
        {
            Util.showAlertDialog(EditProfile.this, getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.you_have_internet_connection));
        }
    }

    private void save()
    {
        AppStatus.getInstance(this);
        if (AppStatus.isOnline() && Util.currentUser != null)
        {
            // The progress dialog is shown before validation, so the failed-validation branch
            // below must dismiss it.
            showProgresDialog();

            String first_name = firstNameText.getEditText().getText().toString().trim();
            String last_name = lastNameText.getEditText().getText().toString().trim();
            // The birth date is sent as the field text, which onDateSet and updateModel write; an
            // empty string goes out when none was set.
            String birth_date = birthDateText.getEditText().getText().toString().trim();
            String country = countryText.getEditText().getText().toString().trim();
            String address = streetText.getEditText().getText().toString().trim();
            String city = cityText.getEditText().getText().toString().trim();
            // Gender defaults to "male". Only text equal, ignoring case, to the localized female
            // label sends "female", so an empty field and a male field both send "male".
            String gender = "male";
            String gender_str = genderText.getEditText().getText().toString().trim();
            if(gender_str.equalsIgnoreCase(getResources().getString(R.string.female)))
            {
                gender = "female";
            }

            if (!validate(first_name, last_name))
            {
                dismissDialog();
                return;
            }

            // Keys use the user[...] form-field naming; every value is the trimmed field text
            // except gender and app_version.
            Map<String, String> userMap = new HashMap<>();
            userMap.put("user[first_name]", first_name);
            userMap.put("user[last_name]", last_name);
            userMap.put("user[birth_date]", birth_date);
            userMap.put("user[country]", country);
            userMap.put("user[address]", address);
            userMap.put("user[city]", city);
            userMap.put("user[gender]", gender);
            // If the package info lookup fails, the app_version key is left out and the rest is
            // still sent.
            try
            {
                userMap.put("user[app_version]", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            BriveBexHttpClient.getApiService("https://rides.example/", this).update(userMap, Util.currentUser.getToken(), new Callback<String>()
            {
                @Override
                public void success(final String userJson, Response response)
                {
                    updateModel(userJson);
                    dismissDialog();
                }

                @Override
                public void failure(RetrofitError retrofitError)
                {
                    dismissDialog();
                }
            });
        }
        else
        {
            Util.showAlertDialog(EditProfile.this, getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.you_have_internet_connection));
        }
    }

    private void setSupportToolbar()
    {
        // ButterKnife.bind must run first: it fills mToolbar and the other view fields through
        // EditProfile$$ViewBinder, and each later line here and in updateFields uses them.
        butterknife.ButterKnife.bind(this);

        mToolbar.setTitle("");

        setSupportActionBar(mToolbar);

        // The save icon sits inside the toolbar layout, so it is looked up there and not bound as
        // a field; a tap on it runs save.
        ImageView saveView = (ImageView) mToolbar.findViewById(R.id.save);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });

        updateFields();
    }

    private void updateFields()
    {
        firstNameText.getEditText().setHint("John");
        lastNameText.getEditText().setHint("Smith");
        birthDateText.getEditText().setHint("yyyy-MM-dd");
        // Birth date, country and gender are not focusable, so a tap triggers their click
        // listeners below, which open pickers, instead of focusing the field for typing.
        birthDateText.getEditText().setFocusable(false);
        streetText.getEditText().setHint(getResources().getString(R.string.street));
        countryText.getEditText().setHint(getResources().getString(R.string.country));
        cityText.getEditText().setHint(getResources().getString(R.string.city));
        countryText.getEditText().setFocusable(false);
        genderText.getEditText().setFocusable(false);
        genderText.getEditText().setHint(getResources().getString(R.string.male));

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProfileImage();
            }
        });
        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();
            }
        });
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();
            }
        });

        birthDateText.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MonthAdapter.CalendarDay maxDate = new MonthAdapter.CalendarDay();

                // Without a stored birthday the picker opens on year 2000, month index 0, day 1.
                // Otherwise it opens on the stored date, split with Calendar, whose months are
                // zero-based like the picker's.
                int year = 2000;
                int monthOfYear = 0;
                int dayOfMonth = 1;

                // Preselect the stored birthday, if any
                if (birthday != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(birthday);
                    year = calendar.get(Calendar.YEAR);
                    monthOfYear = calendar.get(Calendar.MONTH);
                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                }

                // The latest selectable day is today, so no future birth date can be picked.
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                maxDate.setDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

                MonthAdapter.CalendarDay minDate = new MonthAdapter.CalendarDay();
                minDate.setDay(1930, 1, 1);

                CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment();
                // The activity is the date listener, so a confirmed choice arrives in onDateSet.
                calendarDatePickerDialogFragment.setOnDateSetListener(EditProfile.this).setFirstDayOfWeek(1).setThemeCustom(R.style.MyCustomBetterPickersRadialTimePickerDialog)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth).setDateRange(minDate, maxDate).show(getSupportFragmentManager(), "");
            }
        });

        countryText.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this, R.style.DialogTheme);

                builder.setTitle(getResources().getString(R.string.select_country));
                final String[] items = getResources().getStringArray(R.array.countries);
                // selCountry marks the checked row. A choice stores the name, shows it in the
                // field and keeps its index for the next opening. The index refers to
                // R.array.countries, so reordering that array changes which row is checked.
                builder.setSingleChoiceItems(items, selCountry,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int item)
                            {

                                selCountryStr = items[item];
                                countryText.getEditText().setText(items[item]);
                                selCountry = item;
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });

        genderText.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this, R.style.DialogTheme);

                builder.setTitle(getResources().getString(R.string.select_gender));
                final String[] items = {getResources().getString(R.string.male),
                        getResources().getString(R.string.female)};
                // Index 0 is male and 1 is female, the same convention updateModel uses when it
                // sets selGender from the server answer.
                builder.setSingleChoiceItems(items, selGender,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int item)
                            {
                                selGenderStr = items[item];
                                genderText.getEditText().setText(items[item]);
                                selGender = item;
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Applies a user JSON answer from any of the four requests. The names are read first, so a
     * missing first_name or last_name throws before any Realm write. The stored user is then
     * reloaded into Util.currentUser and updated in a second transaction, and the form is refilled
     * from the same object.
     */
    private void updateModel(String userString)
    {
        try
        {
            JSONObject userObj = new JSONObject(userString);
            String firstName = userObj.getString("first_name");
            String lastName = userObj.getString("last_name");

            // Reload the stored user, then write the new values in a second transaction
            realm.beginTransaction();
            // Util.currentUser is replaced by the first User in Realm. The setters below run in
            // their own transaction because an object returned by a Realm query can only be
            // changed inside one.
            Util.currentUser = realm.where(User.class).findFirst();
            realm.commitTransaction();

            realm.beginTransaction();
            Util.currentUser.setFirstName(firstName);
            Util.currentUser.setLastName(lastName);
            // With a picture_path key the path is stored and the remote image loads with the
            // default as placeholder; without it the stored path is cleared and the default
            // picture is shown.
            if (userObj.has("picture_path"))
            {
                Util.currentUser.setPicturePath(userObj.getString("picture_path"));
                Picasso.with(EditProfile.this).load(userObj.getString("picture_path")).fit().placeholder(R.mipmap.profile_picture).into(userAvatar);
            }
            else
            {
                Util.currentUser.setPicturePath(null);
                Picasso.with(EditProfile.this).load(R.mipmap.profile_picture).fit().into(userAvatar);
            }

            Util.currentUser = realm.copyToRealmOrUpdate(Util.currentUser);
            realm.commitTransaction();

            firstNameText.getEditText().setText(firstName);
            lastNameText.getEditText().setText(lastName);
            // org.json's getString returns the text "null" for a JSON null, so "birth_date": null
            // leaves the field untouched. Each getString here throws when its key is absent; that
            // happens after the commit, so Realm and any fields already set keep their new values
            // and the rest are skipped.
            if (!userObj.getString("birth_date").equals("null"))
            {
                String birthDate = userObj.getString("birth_date");
                birthDateText.getEditText().setText(birthDate);
                try
                {
                    // birthday is kept in step so the picker opens on the loaded date. An
                    // unparsable value is logged and leaves birthday unchanged, while the field
                    // still shows the raw text.
                    birthday = Util.formatBirthDate.parse(birthDate);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            if (!userObj.getString("address").equals("null"))
            {
                streetText.getEditText().setText(userObj.getString("address"));
            }
            if (!userObj.getString("city").equals("null"))
            {
                cityText.getEditText().setText(userObj.getString("city"));
            }
            if (!userObj.getString("country").equals("null"))
            {
                selCountryStr = userObj.getString("country");
                countryText.getEditText().setText(selCountryStr);
            }
            if (!userObj.getString("gender").equals("null"))
            {
                // Any value other than "male", ignoring case, is shown as female with index 1.
                if(userObj.getString("gender").equalsIgnoreCase("male"))
                {
                    selGenderStr = getResources().getString(R.string.male);
                    selGender = 0;
                    genderText.getEditText().setText(selGenderStr);
                }
                else
                {
                    selGenderStr = getResources().getString(R.string.female);
                    selGender = 1;
                    genderText.getEditText().setText(getResources().getString(R.string.female));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the bitmap as multipart form data. Util.currentUser must be non-null, because no
     * check is made here. The answer is the profile, applied like the others by updateModel, so the
     * stored user (and with it the drawer header) gets the new picture_path; a failure only
     * dismisses the progress dialog.
     */
    private void uploadImage(Bitmap bitmap)
    {
        showProgresDialog();
        // The bitmap is turned into a file by Util.getFile and sent as a multipart part along with
        // the token.
        File file = Util.getFile(bitmap);
        TypedFile typedFile = new TypedFile("multipart/form-data", file);
        BriveBexHttpClient.getApiService("https://rides.example/", this).uploadProfileImage(typedFile, Util.currentUser.getToken(), new Callback<String>()
        {
            @Override
            public void success(final String s, Response response)
            {
                updateModel(s);
                dismissDialog();
            }

            @Override
            public void failure(RetrofitError retrofitError)
            {
                dismissDialog();
            }
        });
    }

    /**
     * Both names are checked on every call, so each field gets its own error. When both fail, the
     * error bar ends with the first-name message because that check runs last. Trimmed input needs
     * at least three characters: "Al" fails and "Ann" passes.
     */
    public boolean validate(String firstName, String lastName)
    {
        boolean valid = true;
        // The bar is hidden first so that an earlier error disappears when both names pass.
        toolbarError.setVisibility(View.GONE);


        if (lastName.isEmpty() || lastName.length() < 3)
        {
            lastNameText.getEditText().setError(getResources().getString(R.string.last_name_error));
            valid = false;

            toolbarError.setVisibility(View.VISIBLE);
            toolbarErrorText.setText(getResources().getString(R.string.last_name_error));
        }
        else
        {
            lastNameText.getEditText().setError(null);
        }


        if (firstName.isEmpty() || firstName.length() < 3)
        {
            firstNameText.getEditText().setError(getResources().getString(R.string.name_error));
            valid = false;

            toolbarError.setVisibility(View.VISIBLE);
            toolbarErrorText.setText(getResources().getString(R.string.name_error));
        }
        else
        {
            firstNameText.getEditText().setError(null);
        }

        return valid;
    }
}
