/*
 * Static helpers shared across the app: they turn server JSON into trip, review and user models,
 * read and write the default shared preferences, build map URLs, and format relative times and
 * ages. They also turn Retrofit error bodies into text and build the action labels for trip
 * requests. The date formats and currentUser are static, so every caller shares them.
 * checkPermission may only start a permission request and return false, so the caller must wait
 * for the activity's permission result, matched by request code 123, before reading storage.
 */
package com.brivebex.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.brivebex.R;
import com.brivebex.model.MyTrip;
import com.brivebex.model.RequestReponse;
import com.brivebex.model.Review;
import com.brivebex.model.Trip;
import com.brivebex.model.User;
import com.brivebex.model.items.TripRequest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class Util {
	
	public static final String EXTRA_CONVERSAION_ID="conversationId";
	public static final String EXTRA_USER_ID="userId";
	public static final String EXTRA_TRIP_REQUEST_ID="tripRequestID";
	public static final String EXTRA_TRIP_ID="tripId";
	public static final String EXTRA_USER_NAME="convUserName";

	/**
	 * Request state values as sent by the server; getOwnerOptions compares a request's state
	 * against STATE_NEW ignoring case.
	 */
	public static final String STATE_NEW = "new";
	public static final String STATE_ACCEPTED = "owner_accepted";
	public static final String STATE_DECLINED = "owner_declined";
	public static final String STATE_CANCELLED = "cancelled_request";
	public static final String STATE_COMPLETED = "completed";
	public static final String STATE_TIMEOUT = "request_timeout";

	public static final String UNREAD_MESSAGES = "UNREAD_MESSAGES";
	public static final String UNREAD_REQUESTS="UNREAD_REQUESTS";

	public static final String HELP_URL="https://brivebex.com/terms/how_work";
	public static final String MAIN_URL="https://brivebex.com/";
	public static final String ABOUT_URL="https://brivebex.com/terms/about_us";
	
	/**
	 * Starts null and nothing in this class assigns it, so readers must allow for no user being
	 * set.
	 */
	public static User currentUser=null;

	/**
	 * SimpleDateFormat keeps mutable parse state, so these shared static instances should only be
	 * used from one thread at a time.
	 */
	public static DateFormat formatAge= new SimpleDateFormat("yyyy-MM-dd");
	public static DateFormat formatZ= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	public static DateFormat formatMessage= new SimpleDateFormat("dd.MM.yyyy");
	public static DateFormat formatMessageTime= new SimpleDateFormat("HH:mm:ss");
	public static DateFormat formatBirthDate= new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Passed to requestPermissions; the activity's permission result callback gets this code back
	 * and uses it to tell this request apart.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

	/**
	 * Below API 23 permissions are granted at install, so it returns true at once. Otherwise it
	 * returns true only if read access is already granted. If not, it starts a request, first
	 * through a rationale dialog when the platform asks for one, and returns false. The context is
	 * cast to Activity, so a non-Activity context throws ClassCastException.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean checkPermission(final Context context)
	{
		int currentAPIVersion = Build.VERSION.SDK_INT;
		if(currentAPIVersion<Build.VERSION_CODES.M)
		{
			return true;
		}
		else
		{
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					// The request is made only from the positive button; cancelling the dialog
					// leaves the permission unrequested until the next call.
					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle("Permission necessary");
					alertBuilder.setMessage("External storage permission is necessary");
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();

				} else {
					ActivityCompat.requestPermissions((Activity) context,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				}

				return false;
			} else {

				return true;
			}
		}
	}

	/**
	 * Keys read with getString, getInt or getBoolean are required and throw JSONException when
	 * absent; only the picture and response-rate fields are guarded by has(). Unlike createTrip it
	 * reads state but no rating, time, date or color.
	 */
	public static MyTrip createMyTripJson(JSONObject tripJSON) throws JSONException {
		MyTrip trip=new MyTrip();

		trip.setLocation(tripJSON.getString("location"));
		trip.setPrice(tripJSON.getInt("price"));
		trip.setStartTime(tripJSON.getString("start_time"));
		trip.setFreeSpaces(tripJSON.getString("total_free_spaces"));
		trip.setUserName(tripJSON.getString("display_name"));
        if (tripJSON.has("trip_owner_picture_url")) {
            trip.setProfilePicture(tripJSON.getString("trip_owner_picture_url"));
        }


		if(tripJSON.has("trip_owner_avg_response_rate")){
			trip.setAvgResponseRate(tripJSON.getString("trip_owner_avg_response_rate"));
		}
        if (tripJSON.has("trip_owner_avg_response_time")) {
            trip.setAvgResponseTime(tripJSON.getString("trip_owner_avg_response_time"));
        }
		trip.setAge(tripJSON.getString("age"));
		trip.setCar(tripJSON.getString("car"));
		trip.setAnimalsNotAllowed(tripJSON.getBoolean("animals_not_allowed"));
		trip.setBeverageNotAllowed(tripJSON.getBoolean("beverage_not_allowed"));
		trip.setFoodNotAllowed(tripJSON.getBoolean("food_not_allowed"));

		trip.setTripId(tripJSON.getString("trip_id"));
		trip.setUserId(tripJSON.getString("trip_owner_id"));


		trip.setSmokingNotAllowed(tripJSON.getBoolean("smoking_not_allowed"));
		trip.setDescription(tripJSON.getString("description"));

		// getString returns the text "null" for a JSON null, so this skips the setter and leaves
		// the default coordinate; the key itself must still exist.
		if(!tripJSON.getString("start_lat").equals("null")){
			trip.setStartLatitude(tripJSON.getDouble("start_lat"));}
		if(!tripJSON.getString("start_lng").equals("null")){
			trip.setStart_longitude(tripJSON.getDouble("start_lng"));}
		if(!tripJSON.getString("end_lat").equals("null")){
			trip.setEnd_latitude(tripJSON.getDouble("end_lat"));}
		if(!tripJSON.getString("end_lng").equals("null")){
			trip.setEnd_longitude(tripJSON.getDouble("end_lng"));}
		trip.setStartLocationLocality(tripJSON.getString("start_location_locality"));
		trip.setStartLocationRoute(tripJSON.getString("start_location_route"));
		trip.setEndLocationLocality(tripJSON.getString("end_location_locality"));
		trip.setEndLocationRoute(tripJSON.getString("end_location_route"));

		trip.setState(tripJSON.getString("state"));
		return trip;

	}

	/**
	 * created_at is parsed with formatZ, which expects the form yyyy-MM-dd'T'HH:mm:ss'Z';
	 * picture_path is optional while the other fields are required.
	 */
	public static Review createReviewFromJson(JSONObject reviewJSON) throws JSONException {
		Review review=new Review();
		review.setDescription(reviewJSON.getString("description"));
		review.setRating(reviewJSON.getInt("rating"));
		if(reviewJSON.has("picture_path")){
			review.setPicturePath(reviewJSON.getString("picture_path"));}
		review.setFirstName(reviewJSON.getString("first_name"));
		review.setLastName(reviewJSON.getString("last_name"));
		try {
			review.setCreatedAt(formatZ.parse(reviewJSON.getString("created_at")));
		} catch (ParseException e) {
			// an unparseable date leaves createdAt unset
		}
		return review;
	}

	/**
	 * Mirrors createMyTripJson for the Trip model but also fills rating, time, only_date and
	 * coast_color, and reads no state.
	 */
	public static Trip createTrip(JSONObject tripJSON) throws JSONException {
		Trip trip=new Trip();

		trip.setLocation(tripJSON.getString("location"));
		trip.setPrice(tripJSON.getInt("price"));
		trip.setStartTime(tripJSON.getString("start_time"));
		trip.setFreeSpaces(tripJSON.getString("total_free_spaces"));
		trip.setUserName(tripJSON.getString("display_name"));
		if(tripJSON.has("trip_owner_picture_url")){
			trip.setProfilePicture(tripJSON.getString("trip_owner_picture_url"));
		}
		if (tripJSON.has("rating")) {
            // rating may be missing or JSON null; in both cases it stays unset, otherwise the
            // double is narrowed to float.
            if (!tripJSON.getString("rating").equals("null")) {
                trip.setRating((float) tripJSON.getDouble("rating"));
            }
		}
		
		if(tripJSON.has("trip_owner_avg_response_rate")){
			trip.setAvgResponseRate(tripJSON.getString("trip_owner_avg_response_rate"));
		}
		if(tripJSON.has("trip_owner_avg_response_time")){
			trip.setAvgResponseTime(tripJSON.getString("trip_owner_avg_response_time"));
		}
		trip.setAge(tripJSON.getString("age"));
		trip.setCar(tripJSON.getString("car"));
		trip.setAnimalsNotAllowed(tripJSON.getBoolean("animals_not_allowed"));
		trip.setBeverageNotAllowed(tripJSON.getBoolean("beverage_not_allowed"));
		trip.setFoodNotAllowed(tripJSON.getBoolean("food_not_allowed"));

		trip.setTripId(tripJSON.getString("trip_id"));
		trip.setUserId(tripJSON.getString("trip_owner_id"));


		trip.setSmokingNotAllowed(tripJSON.getBoolean("smoking_not_allowed"));
		trip.setDescription(tripJSON.getString("description"));

		if(!tripJSON.getString("start_lat").equals("null")){
			trip.setStartLatitude(tripJSON.getDouble("start_lat"));}
		if(!tripJSON.getString("start_lng").equals("null")){
			trip.setStart_longitude(tripJSON.getDouble("start_lng"));}
		if(!tripJSON.getString("end_lat").equals("null")){
		trip.setEndLatitude(tripJSON.getDouble("end_lat"));}
		if(!tripJSON.getString("end_lng").equals("null")){
		trip.setEndLongitude(tripJSON.getDouble("end_lng"));}
		trip.setTime(tripJSON.getString("time"));
		trip.setDate(tripJSON.getString("only_date"));
		trip.setCoastColor(tripJSON.getString("coast_color"));
		trip.setStartLocationLocality(tripJSON.getString("start_location_locality"));
		trip.setStartLocationRoute(tripJSON.getString("start_location_route"));
		trip.setEndLocationLocality(tripJSON.getString("end_location_locality"));
		trip.setEndLocationRoute(tripJSON.getString("end_location_route"));
		return trip;

	}

	/**
	 * Expects the user fields nested under a "user" object. A null account stays unset, and
	 * is_verified is set only when present and not JSON null. picture_path and uid are optional;
	 * the rest throw JSONException when absent.
	 */
	public static User createUserFromJson(JSONObject json) throws JSONException {
		JSONObject jsonObject = json.getJSONObject("user");
		User user = new User();
		user.setLastName(jsonObject.getString("last_name"));
		user.setUserEmail(jsonObject.getString("email"));
		user.setBirthDate(jsonObject.getString("birth_date"));
		user.setToken(jsonObject.getString("auth_token"));
		user.setUserId(jsonObject.getString("user_id"));
		user.setFirstName(jsonObject.getString("first_name"));
		if (!jsonObject.getString("account").equals("null")) {
			user.setAccount(jsonObject.getDouble("account"));
		}
		user.setAccountId(jsonObject.getInt("account_id"));
		if(jsonObject.has("is_verified")&&jsonObject.getString("is_verified")!=null
				&&!jsonObject.getString("is_verified").equals("null")){
			user.setIs_verified(jsonObject.getBoolean("is_verified"));
		}
		if(jsonObject.has("picture_path")){
			user.setPicturePath(jsonObject.getString("picture_path"));
		}
		if(jsonObject.has("uid")){
			user.setUid(jsonObject.getString("uid"));
		}
		return user;
	}



	/**
	 * Deletes depth first: each child is removed before its parent. On the first child that fails
	 * it returns false and leaves the remaining entries in place. A plain file skips the loop and
	 * is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


	 /**
	  * Subtracts only the month fields, ignoring year and day, so March to May gives 2 and May to
	  * March gives -2; a null argument gives 0.
	  */
	 private static Integer differenceInMonths(Calendar date1, Calendar date2)
	    {   
	        Integer diff = 0;
	        if(date1!=null&&date2!=null){
	         diff = date2.get(Calendar.MONTH) - date1.get(Calendar.MONTH);
	        }
	        return diff;
	    }


	/**
	 * Picks the largest unit whose calendar field differs. A differing year field gives years, a
	 * differing month field gives months, and otherwise it falls back to days, hours or minutes.
	 * From 31 December to 1 January the year field differs by 1, so the result is "1" plus the
	 * singular year string even though one day passed.
	 */
	public static String distanceTime(Date date, Context context) {
		String distance = null;
		Date now = new Date();

		long elapsedMillis = now.getTime() - date.getTime();
		// Hours are the total elapsed hours, not the hour part, while the minutes are taken modulo
		// 60, so they are the minute part only.
		long elapsedHours = elapsedMillis / android.text.format.DateUtils.HOUR_IN_MILLIS;
		long elapsedMinutes = elapsedMillis / android.text.format.DateUtils.MINUTE_IN_MILLIS % 60;

		// Integer division over 86,400,000 ms keeps only whole days, so 47 hours gives days = 1.
		int days = (int) ((now.getTime() - date.getTime())/(1000 * 60 * 60 * 24));
		Calendar date1 = new GregorianCalendar();
		Calendar date2 = new GregorianCalendar();
		date1.setTime(date);
		date2.setTime(now);
		int elapsedYears = (date2.get(Calendar.YEAR) - date1.get(Calendar.YEAR));
		if (elapsedYears > 0) {
			if (elapsedYears == 1) {
				distance = elapsedYears + " " + context.getResources().getString(R.string.year);
			} else {
				distance = elapsedYears + " " + context.getResources().getString(R.string.years);
			}
		} else {
			int elapsedMonths = differenceInMonths(date1, date2);
			if (elapsedMonths > 0) {
				if (elapsedMonths == 1) {
					distance = elapsedMonths + " " + context.getResources().getString(R.string.month);
				} else {
					distance = elapsedMonths + " " + context.getResources().getString(R.string.months);
				}
			} else {
				// Reached only when year and month fields are equal. Days come from whole 24-hour
				// spans, so 30 hours ago gives days = 1 and elapsedHours = 30, which produces "30
				// hours". Under an hour it is minutes, and under a minute the empty string.
				if (days > 1) {
					distance = days + " " + context.getResources().getString(R.string.days);
				} else if (elapsedHours > 0) {
					distance = elapsedHours + " " + context.getResources().getString(R.string.hours);
				} else if (elapsedMinutes >= 1) {
					distance = elapsedMinutes + " " + context.getResources().getString(R.string.minutes);
				} else {
					distance = "";
				}

			}
		}
		return distance;
	}



	/**
	 * Starts from the difference of the year fields and subtracts one when the birthday has not
	 * yet come this year. The future check throws IllegalArgumentException before any subtraction.
	 */
	public static int getAge(Date dateOfBirth) {

		Calendar today = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();

		int age = 0;

		birthDate.setTime(dateOfBirth);
		if (birthDate.after(today)) {
			throw new IllegalArgumentException("Can't be born in the future");
		}

		// Born in year 2000 and now in year 2020 gives 20 here. If the birth month is later than
		// the current month, the first test lowers it to 19.
		age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

		// If the birth day of year is more than 3 days past today's day of year,
		// or the birth month is later than the current month, decrement age
		if ( (birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3) ||
				(birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH ))){
			age--;

			// If birth date and todays date are of same month and birth day of month is greater
			// than todays day of month then decrement age
		}else if ((birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH )) &&
				(birthDate.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH ))){
			age--;
		}

		return age;
	}

	/**
	 * Maps a trip state to a status background drawable, defaulting to the pending one. "new",
	 * "trip_timeout" and any unknown state keep that default. state must be non-null, since
	 * equalsIgnoreCase is called on it.
	 */
	public static int getBackroundColor(String state){
		int id =  R.drawable.trip_status_pending;
		if(state.equalsIgnoreCase("new")){

		}
		else if(state.equalsIgnoreCase("deactivated")){
			id =  R.drawable.trip_status_declined;
		}
		else if(state.equalsIgnoreCase("active")){
			id =  R.drawable.trip_status_accepted;
		}
		else if(state.equalsIgnoreCase("trip_timeout")){

		}
		else if(state.equalsIgnoreCase("completed")){
			id =  R.drawable.trip_status_accepted;
		}

		return id;
	}

	/**
	 * The three getData overloads read the app's default shared preferences and return
	 * defaultValue when the key is absent. SharedPreferences throws ClassCastException if the key
	 * holds another type.
	 */
	public static int getData(Context context,String key,int defaultValue){

		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static String getData(Context context,String key,String defaultValue){

		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static boolean getData(Context context,String key,boolean defaultValue){

		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * Builds a Google Directions web-service request for a driving route in metric units with a
	 * JSON reply; coordinates are written with Java's default double formatting, for example
	 * origin=40.1,44.5.
	 */
	public static String getDirectionsUrl(LatLng position1, LatLng position2) {

		// Origin of route
		String url_origin = "origin="+position1.latitude+","+position1.longitude;

		// Destination of route
		String url_dest = "destination="+position2.latitude+","+position2.longitude;


		// Building the parameters to the web service
		String sensor = "sensor=false"; 	
		String units = "units=metric";
		String mode = "mode=driving";
		String parameters = url_origin+"&"+ url_dest+"&"+ sensor + "&"+units+"&"+mode  ;

		// Output format
		String output = "json";

		// Building the url to the web service
		return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
	}

	/**
	 * Returns true only when the response body carries one fixed server message, either as an
	 * entry of an "errors" array or as the "error" string, compared ignoring case. A body that is
	 * not JSON prints the stack trace and yields false.
	 */
	public static boolean getEmailError(RetrofitError error){

		// A failure with no response (network) is not the email error. The body must be a
		// TypedByteArray; its bytes are decoded with the platform default charset.
		if (error.getResponse() == null) return false;
		String responseStr = new String(((TypedByteArray)error.getResponse().getBody()).getBytes());


		try {
			JSONObject json=new JSONObject(responseStr);

			if(json.has("errors")){
				JSONArray array=json.getJSONArray("errors");

				for(int i=0;i<array.length();i++){
					if(array.get(i).toString().equalsIgnoreCase("Էլ. հասցեն չի կարող դատարկ լինել")){
						return true;
					}

				}
			}
			else if(json.has("error")){
				String errorText= json.getString("error");
				if(errorText.equalsIgnoreCase("Էլ. հասցեն չի կարող դատարկ լինել")){
					return true;
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return false;
	}
	/**
	 * Compresses the bitmap to JPEG at quality 90 in memory, then writes it to the external
	 * storage root under the current time in milliseconds plus ".jpg". On an IO failure the stack
	 * trace is printed and the File is still returned, so callers should check that it exists and
	 * has content.
	 */
	public static File getFile(Bitmap bitmap){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		File destination = new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + ".jpg");
		try {
			destination.createNewFile();
			try (FileOutputStream fo = new FileOutputStream(destination)) {
				fo.write(bytes.toByteArray());
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return destination;
	}

	/**
	 * Builds a 512x512 static road map at zoom 13, centred on the start point. The start carries a
	 * green marker labelled A and the end a red one labelled B (%7C is an encoded '|'). The API
	 * key is read from the string resource.
	 */
	public static String getGoogleMapUrl(double fromLatitude,double fromLongitude,double latitude,double longitude,Context context ){
		return "http://maps.google.com/maps/api/staticmap?center="+fromLatitude+","+fromLongitude+"&zoom=13&maptype=roadmap&size=512x512&markers=color:green%7Clabel:A%7C"+fromLatitude+","+fromLongitude+"&markers=color:red%7Clabel:B%7C"+latitude+","+longitude+"&sensor=false&key="+context.getResources().getString(R.string.google_maps_web_services_key);
	}

	// Entries have the form "key|value"; returns the key whose value matches, or null
	public static String getKeyFromStringArray(Context mContext,int arrayId,String city){
		String[] array=mContext.getResources().getStringArray(arrayId);
		for(String entry:array){
			// Splits at the first '|': for the entry "12|North" and the city "north", the key "12"
			// is returned. An entry without '|' makes substring(0, -1) throw
			// StringIndexOutOfBoundsException.
			String entryCity=entry.substring(entry.indexOf("|")+1,entry.length());
			String key=entry.substring(0,entry.indexOf("|"));
			if(entryCity.equalsIgnoreCase(city)){
				return key;
			}
		}
		return null;
	}

	/**
	 * Builds the owner's action labels from the request state, review eligibility and phone
	 * presence. A new request with a phone gives six labels starting with call, decline, accept. A
	 * null state, or another state without review or phone, keeps the default three: send,
	 * profile, help.
	 */
	public static String[] getOwnerOptions(Context mContext,TripRequest request){
		String button_send=mContext.getResources().getString(R.string.send_message);
		String button_call=mContext.getResources().getString(R.string.call);
		String button_data=mContext.getResources().getString(R.string.profile);
		String button_help=mContext.getResources().getString(R.string.connect_us);
		String button_review=mContext.getResources().getString(R.string.review);
		String button_accept= mContext.getResources().getString(R.string.button_accept);
		String button_decline= mContext.getResources().getString(R.string.button_decline);
		String[] items={button_send,button_data,button_help};

		if(request.getState()!=null){
			if (request.getState().equalsIgnoreCase(Util.STATE_NEW)) {
				if(request.getTrip_user_phone()!=null){
					String[] items2={button_call,button_decline,button_accept,button_send,button_data,button_help};
					items=items2;
				}else{
					String[] items2={button_decline,button_accept,button_send,button_data,button_help};
					items=items2;
				}
			}else if(request.isOwnerCanAddUserReview()){
				if(request.getTrip_user_phone()!=null){
					String[] items2={button_call,button_review,button_send,button_data,button_help};	

					items=items2;
				}else{
					String[] items2={button_review,button_send,button_data,button_help};

					items=items2;
				}
			} else{
				if(request.getTrip_user_phone()!=null){
					String[] items2={button_call,button_send,button_data,button_help};	

					items=items2;
				}
			}}
		return items;
	}	
	
	
	
	/**
	 * Maps a trip state to a fixed display label; "trip_timeout", "completed" and any unknown
	 * state share the default label. state must be non-null.
	 */
	public static String getStatus(String state){
		String status="Ավարտված";

		if (state.equalsIgnoreCase("new")) {
			status = "Նոր";
		} else if (state.equalsIgnoreCase("deactivated")) {
			status = "Հեռացված";
		} else if (state.equalsIgnoreCase("active")) {
			status = "Ակտիվ";
		} else if (state.equalsIgnoreCase("trip_timeout")) {
			status = "Ավարտված";
		} else if (state.equalsIgnoreCase("completed")) {
			status = "Ավարտված";
		}
		return status;

	}

	/**
	 * Returns a color resource id for the state: new is dark gray, deactivated declined, active
	 * green, and the rest the pending color. state must be non-null.
	 */
	public static int getStatusColor(String state){
		int color=R.color.status_pending;

		if (state.equalsIgnoreCase("new")) {
			color = R.color.gray_dark;
		} else if (state.equalsIgnoreCase("deactivated")) {
			color = R.color.status_declined;
		} else if (state.equalsIgnoreCase("active")) {
			color = R.color.green;
		} else if (state.equalsIgnoreCase("trip_timeout")) {
			color = R.color.status_pending;
		} else if (state.equalsIgnoreCase("completed")) {
			color = R.color.status_pending;
		}
		return color;

	}

	/**
	 * The user's counterpart to getOwnerOptions, with cancel in place of accept and decline. Here
	 * the state is not null-checked, so a request with no state throws NullPointerException. A new
	 * request with a phone also lists review, between cancel and send.
	 */
	public static String[] getUserOptions(Context mContext,RequestReponse.Trip_user request){

		String button_send=mContext.getResources().getString(R.string.send_message);
		String button_call=mContext.getResources().getString(R.string.call);
		String button_data=mContext.getResources().getString(R.string.profile);
		String button_help=mContext.getResources().getString(R.string.connect_us);
		String button_review=mContext.getResources().getString(R.string.review);
		String button_cancel=mContext.getResources().getString(R.string.button_request_cancel);
		String[] items={button_send,button_data,button_help};
		if(request.getState().equalsIgnoreCase("new")){
			if(request.getTrip_user_phone()!=null){
				String[] items2={button_call,button_cancel,button_review,button_send,button_data,button_help};	

				items=items2;
			}else{
				String[] items2={button_cancel,button_send,button_data,button_help};	
				items=items2;
			}
		}else if(request.isUserCanAddOwnerReview()){
			if(request.getTrip_user_phone()!=null){
				String[] items2={button_call,button_review,button_send,button_data,button_help};	

				items=items2;
			}else{
				String[] items2={button_review,button_send,button_data,button_help};	
				items=items2;
			}
		}else{
			if(request.getTrip_user_phone()!=null){
				String[] items2={button_call,button_send,button_data,button_help};	

				items=items2;
			}
		}
		return  items;
	}

	/**
	 * Attaches the user id, email and a "first last" name to Crashlytics crash reports; a missing
	 * name part is rendered as the text "null".
	 */
	public static void logUser(User user) {
		com.crashlytics.android.Crashlytics.setUserIdentifier(user.getUserId());
		com.crashlytics.android.Crashlytics.setUserEmail(user.getUserEmail());
		com.crashlytics.android.Crashlytics.setUserName(user.getFirstName()+" "+user.getLastName());

	}


	/**
	 * Starts from the error's toString(). Items of an "errors" array are appended to that text,
	 * each followed by a newline, so ["a","b"] yields the toString text then "a\nb\n". A non-array
	 * "errors" or an "error" string replaces the text entirely. A body that is not JSON leaves the
	 * toString text.
	 */
	public static String parseErrors(RetrofitError retrofitError) {
		String result = retrofitError.toString();
		

		if(retrofitError.getResponse()!=null){
			String responseStr = new String(((TypedByteArray)retrofitError.getResponse().getBody()).getBytes());

			try {
				JSONObject json = new JSONObject(responseStr);
				if(json.has("errors")){


					if( json.get("errors") instanceof JSONArray)
					{
						JSONArray array=json.getJSONArray("errors");
						for(int i=0;i<array.length();i++){
							result +=array.get(i)+"\n";
						}
					}
					else{
						result =json.getString("errors");
					}
				}else if(json.has("error")){
					result =json.getString("error");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * The saveData overloads use commit(), which writes synchronously on the calling thread; its
	 * success flag is ignored.
	 */
	public static void saveData(Context context,String key,int value ){

		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key,value).commit();
	}

	public static void saveData(Context context,String key,String value ){

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key,value).commit();
	}

	public static void saveData(Context context,String key,boolean value ){

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key,value).commit();
	}

	/**
	 * The single button's listener does nothing, but AlertDialog dismisses itself on any button
	 * click, so the button just closes the dialog. The context must be able to show windows, such
	 * as an Activity.
	 */
	public static void showAlertDialog(Context context,String title,String text){
	    AlertDialog dialog=new AlertDialog.Builder(context)
	    .create();
	    dialog.setTitle(title);
	    dialog.setMessage(text);
	    dialog.setButton("Այո", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				
			}
		});
	    dialog.show();
	}
	/**
	 * Performs a blocking HTTP GET and returns the whole body. Any exception during connect or
	 * read is swallowed. data is assigned only after the full read, so a failure mid-read returns
	 * the empty string. An IOException from closing the stream in finally still propagates to the
	 * caller.
	 */
	public static String downloadUrl(String strUrl) throws IOException{
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try{
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url 
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url 
			urlConnection.connect();

			// Reading data from url 
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb  = new StringBuffer();

			String line = "";
			// readLine strips line terminators and nothing re-adds them, so the lines are
			// concatenated. JSON bodies still parse, but line structure is lost.
			while( ( line = br.readLine())  != null){
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		}catch(Exception e){
			// on failure whatever was read so far is returned
		}finally{
			if(iStream!=null){
				iStream.close();
			}
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
		}
		return data;
	}
}
