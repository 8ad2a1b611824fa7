/*
 * Shows a balance text and, on a button press, opens the device's SMS app prefilled with a
 * balance-check command. The text comes from AppController.msg, read when the view is built and
 * again on every resume. The command is addressed to AppController.sendMsg.
 */
package com.mivovia.OfflineRecharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivovia.Controller.AppController;
import com.mivovia.R;

import mehdi.sakout.fancybuttons.FancyButton;

//According to mentioned sms format balance check will be performed

public class OfflineBalanceCheck extends Fragment {


    private FancyButton btnBalCheck;
    private TextView balanceAmt;


    /*****************************
     * Class Constructor
     *******************************/
    public OfflineBalanceCheck() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.balance_check_layout, container, false);

        btnBalCheck = (FancyButton) view.findViewById(R.id.checkBalance);

        balanceAmt = (TextView) view.findViewById(R.id.balanceAmount);

        balanceAmt.setText(AppController.msg);


        btnBalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is AppController.longcode followed by a space and CB; the user still
                // has to send it from the SMS app.
                String msg = AppController.longcode + " CB";
                sendMessage(AppController.sendMsg, msg);
            }
        });

        return view;
    }

    /*
    Method to open the SMS app with the given number and message*/

    public void sendMessage(String phoneNo, String msg) {
        // ACTION_SENDTO with an smsto: URI only opens a messaging app with the recipient and
        // sms_body filled in; it does not send anything itself.
        Uri uri = Uri.parse("smsto:" + phoneNo);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads AppController.msg so that a value changed while the fragment was in the
        // background is shown when the fragment returns.
        balanceAmt.setText(AppController.msg);
    }
}
