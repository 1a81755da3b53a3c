/*
 * Collects a car's make, model, year and plate number as one page of a pager in AddTripActivity,
 * then stores them as options on the AppController. When the view is created it fetches the list
 * of makes. Choosing a make in its picker starts a request for that make's models, which the model
 * picker then offers, while the year picker uses a fixed list. The fragment listens on the default
 * EventBus. When a NotifyPageChange names its own position, it validates the four fields and posts
 * ChangePageEvent for that position only if all of them are filled.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.brivebex.AddTripActivity;
import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * showProgresDialog and dismissDialog, used below, are not declared here and come from AddFragment
 * or its ancestors.
 */
public class ChooseCarFragment extends AddFragment {

    private View mFragmenView;
    /**
     * These four fields are package-private rather than private because the ViewBinder assigns
     * them directly in bind and nulls them in unbind.
     */
    AutoCompleteTextView carBrand;
    AutoCompleteTextView carModel;
    AutoCompleteTextView carYear;
    EditText carNumber;

    /**
     * Page index set by the two-argument constructor, kept in the arguments for onAttach, and
     * compared in onEvent.
     */
    private int POSITION_IN_PAGER;
    private AddTripActivity activity;

    private Context mContext;
    /**
     * Make names from the "introduction" string of each entry in the brand response's
     * "translation" array; the array stays null until a response is parsed.
     */
    private CharSequence carMakes[];
    /**
     * Model names for the most recently requested make; a null or empty array stops the model
     * picker from opening.
     */
    private CharSequence carModels[];

    /**
     * Rows preselected when each picker opens; selectedModel goes back to 0 whenever a new make is
     * chosen.
     */
    private int selectedMake = 0;
    private int selectedModel = 0;
    private int selectedYear = 0;
    private AppController app;

    public ChooseCarFragment() {
    }

    /**
     * The position is put in the arguments as well as the field because onAttach rereads it from
     * there and also overwrites the activity reference.
     */
    @SuppressLint("ValidFragment")
    public ChooseCarFragment(int position, AddTripActivity activity) {
        POSITION_IN_PAGER = position;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Requests the models of the given make and rebuilds carModels from the "content_key" of each
     * entry in the response's "content" array. When offline or with no current user, it only shows
     * a no-connection dialog and leaves carModels unchanged. A failed request only closes the
     * progress dialog.
     */
    private void loadCarModels(String make) {


        // The user check also keeps Util.currentUser.getToken below from running on a null user.
        if (!AppStatus.getInstance(getContext()).isOnline() || Util.currentUser == null) {

            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.no_internet_connection));
            builder.setMessage(getResources().getString(R.string.you_have_internet_connection));
            builder.setPositiveButton(getResources().getString(R.string.button_yes), null);

            builder.show();
        } else {
            showProgresDialog();
            // The callback runs later; both success and failure dismiss the progress dialog that
            // was just shown.
            BriveBexHttpClient.getApiService("https://carpool.example/", mContext).getCarModels(Util.currentUser.getToken(), make, new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                }

                @Override
                public void success(String result, Response response) {
                    JSONObject jsonResponse;
                    try {
                        jsonResponse = new JSONObject(result);

                        // For {"content":[{"content_key":"A"},{"content_key":"B"}]} this gives
                        // carModels = {"A","B"}. If an entry lacks the key, the JSONException is
                        // printed, and entries not yet filled stay null.
                        JSONArray jsonArray = jsonResponse.getJSONArray("content");
                        carModels = new CharSequence[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            carModels[i] = entry.getString("content_key");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();
                }
            });
        }
    }
    /*Load car search list*/
    private void loadCarSearchList() {


        // Uses the same offline and user checks as loadCarModels. Unlike the models request, a
        // failure here also shows an error dialog built by Util.parseErrors.
        if (!AppStatus.getInstance(getContext()).isOnline() || Util.currentUser == null) {

            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.no_internet_connection));
            builder.setMessage(getResources().getString(R.string.you_have_internet_connection));
            builder.setPositiveButton(getResources().getString(R.string.button_yes), null);

            builder.show();
        } else {
            showProgresDialog();
            BriveBexHttpClient.getApiService("https://carpool.example/", mContext).getCarBrands(Util.currentUser.getToken(), new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    Util.showAlertDialog(mContext, "Error", Util.parseErrors(error));
                }

                @Override
                public void success(String result, Response response) {
                    JSONObject jsonResponse;
                    try {
                        jsonResponse = new JSONObject(result);

                        // Entries are kept in order, so index i of carMakes is row i of the make
                        // picker and the value of selectedMake.
                        JSONArray jsonArray = jsonResponse.getJSONArray("translation");
                        carMakes = new CharSequence[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            carMakes[i] = entry.getString("introduction");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();

                }
            });
        }
    }


    private void showCarMakesDialog() {


        // The connectivity check comes before the picker because choosing a make immediately
        // starts a models request.
        if (!AppStatus.getInstance(getContext()).isOnline() || Util.currentUser == null) {

            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.no_internet_connection));
            builder.setMessage(getResources().getString(R.string.you_have_internet_connection));
            builder.setPositiveButton(getResources().getString(R.string.button_yes), null);
            builder.show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getResources().getString(R.string.select_car_make));
            builder.setSingleChoiceItems(carMakes, selectedMake, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    carBrand.setText(carMakes[item]);
                    selectedMake = item;
                    // Picking a make clears the model, resets the model index and reloads the
                    // models, so the preselected model refers to the new list.
                    carModel.setText("");
                    selectedModel = 0;
                    // The make's display text is sent as the request parameter, so models are
                    // looked up by the same string shown in carBrand.
                    loadCarModels(carMakes[item].toString());
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Asks the user to pick a make until a models list has loaded. It then applies the same
     * connectivity check as the make picker before listing carModels with selectedModel
     * preselected.
     */
    private void showCarModelsDialog() {

        if (carModels == null || carModels.length == 0){
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.error));
            builder.setMessage(getResources().getString(R.string.select_car_make));
            builder.setPositiveButton(getResources().getString(R.string.button_yes), null);

            builder.show();
            return;
        }

        if (!AppStatus.getInstance(getContext()).isOnline() || Util.currentUser == null) {

            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.no_internet_connection));
            builder.setMessage(getResources().getString(R.string.you_have_internet_connection));
            builder.setPositiveButton(getResources().getString(R.string.button_yes), null);

            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getResources().getString(R.string.select_car_model));
            builder.setSingleChoiceItems(carModels, selectedModel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Only the model text and its index change; the make and year fields are left
                    // as they are.
                    carModel.setText(carModels[item]);
                    selectedModel = item;
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Offers a fixed list of 32 years, 1985 through 2016, with no network check because nothing is
     * fetched. selectedYear indexes this list, so index 0 is "1985" and choosing "2000" stores 15.
     */
    private void showCarYearDialog() {
        final CharSequence yearList[] = {"1985", "1986", "1987", "1988", "1989", "1990",
                "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998", "1999",
                "2000", "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008",
                "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016"};


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.select_car_year));
        builder.setSingleChoiceItems(yearList, selectedYear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                carYear.setText(yearList[item]);
                selectedYear = item;
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks make, model, year and number in that order, trimming each. The first empty field gets
     * an inline error and an activity message, and the method returns false without checking later
     * fields. For example, with make and model filled and the year blank, the first two errors are
     * cleared, the year is flagged, and the number is not looked at. Only when all four are filled
     * are they stored as options and true returned.
     */
    private boolean validated() {
        String carMake = carBrand.getText().toString().trim();
        if (carMake.isEmpty()) {
            carBrand.setError(getResources().getString(R.string.select_car_make));
            activity.showErrorMessage(getResources().getString(R.string.select_car_make));
            return false;
        } else {
            carBrand.setError(null);
        }

        String carModelName = carModel.getText().toString().trim();
        if (carModelName.isEmpty()) {
            carModel.setError(getResources().getString(R.string.select_car_model));
            activity.showErrorMessage(getResources().getString(R.string.select_car_model));
            return false;
        } else {
            carModel.setError(null);
        }

        String carYearStr = carYear.getText().toString().trim();
        if (carYearStr.isEmpty()) {
            carYear.setError(getResources().getString(R.string.select_car_year));
            activity.showErrorMessage(getResources().getString(R.string.select_car_year));
            return false;
        } else {
            carYear.setError(null);
        }

        String carNumberStr = carNumber.getText().toString().trim();
        if (carNumberStr.isEmpty()) {
            carNumber.setError(getResources().getString(R.string.select_car_number));
            activity.showErrorMessage(getResources().getString(R.string.select_car_number));
            return false;
        } else {
            carNumber.setError(null);
        }

        /*Setup public params */
        app.addOption("car[make]", carMake);
        // The trimmed strings are stored, so whitespace-only input is rejected above and
        // surrounding spaces never reach the options.
        app.addOption("car[model]", carModelName);
        app.addOption("car[model_year]", carYearStr);
        app.addOption("car[car_number]", carNumberStr);

        return true;
    }

    /**
     * Registers with the default EventBus so that onEvent receives NotifyPageChange, which
     * onDetach undoes. The context must be an AddTripActivity or the cast throws. It replaces the
     * constructor's activity and rereads the position from the arguments.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        de.greenrobot.event.EventBus.getDefault().register(this);
        mContext = context;
        activity = (AddTripActivity) context;
        POSITION_IN_PAGER = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmenView = inflater.inflate(R.layout.fragment_choose_car, container, false);
        // Binding has to happen before the listeners below are attached, since it fills carBrand,
        // carModel, carYear and carNumber.
        butterknife.ButterKnife.bind(this, mFragmenView);
        app = (AppController) getActivity().getApplication();
        // The makes are requested each time the view is created, replacing any earlier carMakes.
        loadCarSearchList();
        carBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCarMakesDialog();
            }
        });
        carModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCarModelsDialog();
            }
        });
        carYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCarYearDialog();
            }
        });
        return mFragmenView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Every registered page receives each NotifyPageChange, and only the page whose position
     * matches acts on it. For example, a fragment created at position 2 validates for an event
     * naming page 2, ignores one naming page 1, and posts ChangePageEvent(2) only once validated
     * has stored the car options.
     */
    public void onEvent(NotifyPageChange event) {
        if (event.getPage() == POSITION_IN_PAGER) {
            if (validated()) {
                de.greenrobot.event.EventBus.getDefault().post(new ChangePageEvent(POSITION_IN_PAGER));
            }
        }
    }
}
