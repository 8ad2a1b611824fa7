/*
 * Builds a DTH recharge command from a chosen operator, a card number, an amount and a
 * four-character transaction password, then opens the SMS app with it prefilled. The spinner shows
 * operatorName, whose index 0 hint has no code. A selected index i maps to operCode[i - 1], so the
 * two arrays must stay aligned, with operatorName holding exactly one more entry.
 */
package com.mivovia.OfflineRecharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivovia.Controller.AppController;
import com.mivovia.R;

import java.util.ArrayList;
import java.util.Collections;

import mehdi.sakout.fancybuttons.FancyButton;

//According to mentioned sms format DTH recharge will be performed

public class OfflineDTH extends Fragment {
    private MaterialSpinner operator;
    private TextInputEditText editDthNo, editRechargeAmt, editTPass;
    private FancyButton btn_recharge;
    private String dthNo, amount, tpass, msg;

    String[] operatorName = {"Select Operator", "Airtel", "Dish TV", "reliance Digital", "Sun", "Tata Sky", "Videocon DTH"};
    String operCode[] = {"ATD", "DTD", "BTD", "SD", "TSD", "VDD"};
    private ArrayList<String> operatorlist = new ArrayList<>();


    /*****************************
     * Class Constructor
     *******************************/
    public OfflineDTH() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        //UI Objects distribution
        View view = inflater.inflate(R.layout.offline_dth_layout, container, false);

        operator = (MaterialSpinner) view.findViewById(R.id.operator_name);

        editDthNo = (TextInputEditText) view.findViewById(R.id.input_dth_number);

        editTPass = (TextInputEditText) view.findViewById(R.id.input_tpass);

        editRechargeAmt = (TextInputEditText) view.findViewById(R.id.input_amount);

        btn_recharge = (FancyButton) view.findViewById(R.id.dthrecharge);


        operatorlist.clear();
        Collections.addAll(operatorlist, operatorName);
        operator.setItems(operatorlist);


        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dthNo = editDthNo.getText().toString().trim();
                amount = editRechargeAmt.getText().toString().trim();
                tpass = editTPass.getText().toString().trim();

                int operator_pos = operator.getSelectedIndex();


                // The checks run in order: card number, operator, password length, then amount.
                // Only the first failure is reported, either as a field error or as a toast.
                if (validateDthNumber()) {
                    if (operator_pos != 0) {
                        if (tpass.length() == 4) {
                            if (validateAmount()) {


                                // Index 0 of the spinner is the "Select Operator" hint
                                String operatorCode = operCode[operator_pos - 1];

                                // For example, choosing Tata Sky at index 5 picks operCode[4],
                                // TSD, so card 1234567890, amount 300 and password 1111 give DI
                                // TSD 1234567890 300 1111.
                                msg = "DI " + operatorCode + " " + dthNo + " " + amount + " " + tpass;

                                sendMessage(AppController.sendMsg, msg);
                            }
                        } else {
                            Toast.makeText(getActivity(), "Enter 4 digit Transaction Password", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Select Operator", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return view;
    }


    /*
  Amount validation
   */
    private boolean validateAmount() {

        // Only blank input is rejected; the text is not parsed, so zero or non-numeric amounts
        // pass into the message unchanged.
        if (TextUtils.isEmpty(amount)) {
            editRechargeAmt.setError("Amount can't be blank");
            return false;
        }


        return true;
    }


    /*
DTH Card Number Validation
*/
    private boolean validateDthNumber() {
        // validateDthNumber checks the DTH card number with the phone-number pattern test, so the
        // card number must look like a dialable number, such as plain digits.
        if (TextUtils.isEmpty(dthNo) || !PhoneNumberUtils.isGlobalPhoneNumber(dthNo)) {
            editDthNo.setError("Enter Valid DTH Card number");
            return false;
        }

        return true;
    }

    //Send SMS
    public void sendMessage(String phoneNo, String msg) {
        // It only opens a messaging app with the recipient and body filled in; the user must still
        // send the message.
        Uri uri = Uri.parse("smsto:" + phoneNo);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);
    }

}
