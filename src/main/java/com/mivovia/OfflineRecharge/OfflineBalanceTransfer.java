/*
 * Collects a recipient mobile number, an amount and a four-character transaction password, then
 * opens the SMS app prefilled with a transfer command. The number can also be picked through the
 * right-hand drawable of the number field, which launches the contacts picker. The pick result
 * checks READ_CONTACTS, and either reads the contact at once or requests the permission and reads
 * it in the permission callback, using the URI kept in contactData.
 */
package com.mivovia.OfflineRecharge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivovia.Controller.AppController;
import com.mivovia.R;
import com.mivovia.Utils.CustomEditText;
import com.mivovia.Utils.DrawableClickListener;

import mehdi.sakout.fancybuttons.FancyButton;

//According to mentioned sms format bank balance transfer  will be performed

public class OfflineBalanceTransfer extends Fragment {

    /*****************************
     * Global Variable
     *******************************/

    private FancyButton btnBalTransfer;
    private CustomEditText mobileNumber;
    private TextInputEditText editAmt, editTPass;
    /**
     * These are filled and trimmed on each button press and read by validateAmount and
     * validateMobile, so the validators only see current input when called from the click handler.
     */
    private String mobile, amount, tpass;
    /**
     * Both request codes are 1; they are told apart only by which callback receives them,
     * onActivityResult or onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    public static final int PICK_CONTACT = 1;
    private Uri contactData;


    /*****************************
     * Class Constructor
     *******************************/
    public OfflineBalanceTransfer() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        //UI Objects distribution
        View view = inflater.inflate(R.layout.offline_bal_transfer, container, false);

        btnBalTransfer = (FancyButton) view.findViewById(R.id.balanceTransfer);

        editAmt = (TextInputEditText) view.findViewById(R.id.input_amount);

        editTPass = (TextInputEditText) view.findViewById(R.id.input_tpass);

        mobileNumber = (CustomEditText) view.findViewById(R.id.input_mobile_number);


        btnBalTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = mobileNumber.getText().toString().trim();
                amount = editAmt.getText().toString().trim();
                tpass = editTPass.getText().toString().trim();
                // The checks run in order: number, password length, then amount, and only the
                // first failure is reported. A bad number or empty amount sets an error on its
                // field, and a wrong password length shows a toast.
                if (validateMobile()) {
                    if (tpass.length() == 4) {
                        if (validateAmount()) {
                            // For example, number 1234567890, amount 100 and password 1111 give
                            // AppController.longcode followed by TF 1234567890 100 1111, addressed
                            // to AppController.sendMsg.
                            String msg = AppController.longcode + " TF " + mobile + " " + amount + " " + tpass;
                            sendMessage(AppController.sendMsg, msg);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Enter 4 digit Transaction Password", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        //Common Contact Picker
        mobileNumber.setDrawableClickListener(new DrawableClickListener() {

            public void onClick(DrawablePosition target) {
                switch (target) {

                    // Only a tap on the right-hand drawable opens the picker; taps at other
                    // drawable positions are ignored.
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                    default:
                        break;
                }

            }
        });
        return view;
    }


    /*
  Amount validation
   */
    private boolean validateAmount() {

        // Only blank input is rejected; the amount is not parsed, so values such as 0 pass into
        // the message unchanged.
        if (TextUtils.isEmpty(amount)) {
            editAmt.setError("Amount can't be blank");
            return false;
        }


        return true;
    }


    /*
Mobile Number Validation
*/
    private boolean validateMobile() {
        // isGlobalPhoneNumber checks the character pattern only, not the length, so no fixed digit
        // count is enforced.
        if (TextUtils.isEmpty(mobile) || !PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
            mobileNumber.setError("Not a Valid Mobile Number");
            return false;
        }

        return true;
    }

    //Send SMS
    public void sendMessage(String phoneNo, String msg) {
        Uri uri = Uri.parse("smsto:" + phoneNo);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);
    }


    //Activity Result for Contact Picker

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contact is read only when the request was PICK_CONTACT and the user actually chose
        // one; a cancelled pick leaves the field unchanged.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            contactData = data.getData();
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACT);
            } else {
                getContact(contactData);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACT:
                // Reads the contact only when the first result is a grant; a denial or an empty
                // results array leaves the number field untouched.
                if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContact(contactData);
                }
                break;
            default:
                break;
        }
    }

    //Getting Contact Details from Phone Contact
    private void getContact(Uri contactData) {

        // Reads the picked contact's ID and HAS_PHONE_NUMBER flag; a contact whose flag is not "1"
        // is skipped and the field keeps its old text.
        Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1")) {
                // Looks up phone rows whose CONTACT_ID equals the contact ID and takes the first
                // one, so a contact with several numbers yields whichever row the provider returns
                // first; data1 holds the number in a phone row.
                Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                phones.moveToFirst();
                String cNumber = phones.getString(phones.getColumnIndex("data1"));
                phones.close();

                // Strips the +91 prefix, dashes and spaces, so +91 12345-67890 becomes 1234567890;
                // other country codes and characters are kept.
                cNumber = cNumber.replace("+91", "").replace("-", "").replace(" ", "");

                mobileNumber.setText(cNumber.trim());

            }
        }
        c.close();

    }
}
