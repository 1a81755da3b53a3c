/*
 * A pager page where the driver sets a seat count and a price per passenger, with buttons that
 * step each value. A text view shows the total, the service's 20% share and the remaining
 * earnings. Views are bound in onCreateView, and the fragment listens on the default EventBus from
 * onAttach until onDetach. When a NotifyPageChange carries this page's index, it stores both field
 * values as trip options in AppController and posts ChangePageEvent with the same index.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;

public class PriceSeatFragment extends Fragment implements View.OnClickListener {

    Button mAddSeat;
    Button mRemoveSeat;
    Button mAddMoney;
    Button mRemoveMoney;
    EditText mMoneyField;
    EditText mSeatCount;
    TextView mPaymentInfoView;

    private Context mContext;
    private View mFragmentView;
    /**
     * Page index compared with NotifyPageChange.getPage(). It is reloaded from the "position"
     * argument in onAttach.
     */
    private int POSITION_IN_PAGER;
    /**
     * Assigned only in onCreateView, so validated, and with it onEvent, needs the view to have
     * been created first.
     */
    private AppController app;

    /**
     * Leaves the arguments unset, yet onAttach reads them, so pages are built with the int
     * constructor.
     */
    public PriceSeatFragment(){}

    /**
     * POSITION_IN_PAGER must equal this page's index in the pager, because onEvent compares it
     * with each event's page. It is kept in the arguments, from which onAttach sets it again.
     */
    @SuppressLint("ValidFragment")
    public PriceSeatFragment(int pos) {
        super();
        POSITION_IN_PAGER = pos;
        Bundle args = new Bundle();
        args.putInt("position", pos);
        setArguments(args);
    }

    /**
     * After setText the caret would otherwise not sit at the end. This moves it past the last
     * character so further typing appends.
     */
    private void setCursorOnEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * Both fields go through Integer.parseInt, so each must hold an integer whenever this runs,
     * including the first call from onCreateView. Example: price 1500 and 3 seats give a total of
     * 4500, a share of 900 and earnings of 3600.
     */
    private void updatePaymentInfoText(){
        String pricePerClient = mMoneyField.getText().toString().trim();
        String seatCount = mSeatCount.getText().toString().trim();
        int priceForAll =
                Integer.parseInt(pricePerClient)
                    *
                Integer.parseInt(seatCount);
        // 20% of the total is the service's share, the rest is the driver's
        Spannable totalText = new SpannableString(Integer.toString(priceForAll)+" դրամ/("+pricePerClient+"/անձը)");
        // Integer division truncates the share. For example, a total of 1234 gives 24680/100 =
        // 246, and earnings then take the remaining 988.
        Spannable shareText = new SpannableString(Integer.toString(priceForAll*20/100));
        Spannable earningsText = new SpannableString(Integer.toString((priceForAll-(priceForAll*20/100)))+" դրամ");
        shareText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_light)), 0,shareText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_light)), 0,totalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        earningsText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_light)), 2,earningsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPaymentInfoView.setText(totalText);
        // TextUtils.concat keeps the colour spans of the three Spannable parts inside the
        // surrounding plain text.
        mPaymentInfoView.setText(TextUtils.concat("Քո վաստակած գումարի ընդհանուր թիվը կկազմի ", totalText, ", որի 20%-ը՝", shareText, "դրամ, BriveBex համակարգը կգանձի Քո հաշվից։ Այսինքն, դու կվաստակես ", earningsText, ":"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is paired with unregister in onDetach, so events reach this page only
        // while it is attached.
        EventBus.getDefault().register(this);
        mContext = context;
        // Reading the index from the arguments lets an instance that was recreated through the
        // no-arg constructor still get its original index back.
        POSITION_IN_PAGER = getArguments().getInt("position");
    }

    @Override
    public void onClick(View v) {
        // The buttons act only while both fields hold a whole number, so not on a cleared field.
        if (!mSeatCount.getText().toString().trim().matches("\\d{1,9}")
                || !mMoneyField.getText().toString().trim().matches("\\d{1,9}")) {
            return;
        }
        switch (v.getId()) {
            case R.id.removeSeat:
                // The seat count never drops below 1: at 1 the value stays 1, though the field is
                // still rewritten and the text refreshed.
                int value = Integer.parseInt(mSeatCount.getText().toString().trim());
                if (value != 1) {
                    value = value - 1;
                }
                mSeatCount.setText(Integer.toString(value));
                setCursorOnEnd(mSeatCount);
                updatePaymentInfoText();
                break;
            case R.id.addSeat:
                int valueAdd = Integer.parseInt(mSeatCount.getText().toString().trim());
                // Only an exact 8 stops the increase; at 8 nothing is rewritten or refreshed. A
                // typed value above 8 still goes up by one.
                if (valueAdd != 8) {
                    valueAdd = valueAdd + 1;
                    mSeatCount.setText(Integer.toString(valueAdd));
                    setCursorOnEnd(mSeatCount);
                    updatePaymentInfoText();
                }
                break;
            case R.id.removeMOney:
                int price = Integer.parseInt(mMoneyField.getText().toString().trim());
                if (price!=0) {
                    // The price is lowered by 50 only while it exceeds 100. For example, 150
                    // becomes 100, 100 stays 100, and 120 becomes 70.
                    if(price-100>0) {
                        price = price - 50;
                        mMoneyField.setText(Integer.toString(price));
                    }
                }
                // This runs even when the price did not change, so the payment text is always
                // refreshed after a press.
                setCursorOnEnd(mMoneyField);
                updatePaymentInfoText();
                break;
            case R.id.addMoney:
                // The increase has no upper bound; each press adds 50.
                int raisedPrice = Integer.parseInt(mMoneyField.getText().toString())+50;
                mMoneyField.setText(Integer.toString(raisedPrice));
                setCursorOnEnd(mMoneyField);
                updatePaymentInfoText();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_price_seat, container, false);
        // This fills the view fields through PriceSeatFragment$$ViewBinder, so it must come before
        // the listener calls that use them.
        ButterKnife.bind(this, mFragmentView);
        app = (AppController)getActivity().getApplication();
        mAddSeat.setOnClickListener(this);
        mRemoveSeat.setOnClickListener(this);
        mAddMoney.setOnClickListener(this);
        mRemoveMoney.setOnClickListener(this);
        mMoneyField.setOnKeyListener(null);
        mSeatCount.setOnKeyListener(null);
        updatePaymentInfoText();
        return mFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Always returns true. It records the trimmed seat and price text, whatever it holds, as the
     * trip[free_spaces] and trip[price] options.
     */
    private boolean validated(){
        String priceField = mMoneyField.getText().toString().trim();
        String seatField = mSeatCount.getText().toString().trim();
        app.addOption("trip[free_spaces]", seatField);
        app.addOption("trip[price]", priceField);
        return true;
        }
    /**
     * The greenrobot EventBus delivers NotifyPageChange here by the onEvent name. Only the page
     * whose index matches saves its options and posts ChangePageEvent with its own index.
     */
    public void onEvent(NotifyPageChange event) {
        if (event.getPage() == POSITION_IN_PAGER) {
            if(validated()) {
                EventBus.getDefault().post(new ChangePageEvent(POSITION_IN_PAGER));
            }
        }
    }
}
