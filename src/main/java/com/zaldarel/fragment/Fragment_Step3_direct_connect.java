/*
 * Third step of a direct-connect Wi-Fi setup: it shows a network name and password that the host
 * passes in through setSsidStr and setPasswordStr, and lets the user edit the password. Those two
 * strings are kept across recreation through onSaveInstanceState and onCreate, and are copied into
 * the views when the view is built. checkPassword accepts eight or more characters, or an empty
 * field when the stored master record describes an open network.
 */
package com.zaldarel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrilor.R;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.PasswordOPcode;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.lang.reflect.Field;

public class Fragment_Step3_direct_connect extends Fragment {

    private Func mFunc = FuncManager.getInstance().getFunc(null);

    private EditText passwrodEditText;

    private View.OnClickListener nextEvent;
    private View.OnClickListener backEvent;
    private TextView ssid;


    private String ssidStr;
    private String passwordStr;
    Button next;
    private TextView password_note;
    private Handler mHandler;
    private boolean init = false;

    public boolean haveErrorChar = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the strings given through the setters, not what the user has typed; onCreate
        // reads them back.
        outState.putString("ssidStr", ssidStr);
        outState.putString("password", passwordStr);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Nulls the support library's private child fragment manager field by reflection after
            // detach; a missing or inaccessible field is ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ssidStr = savedInstanceState.getString("ssidStr");
            passwordStr = savedInstanceState.getString("password");
        }

    }

    @Override
    public void onDestroyView() {
        System.out.println("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_setupwifi_3_direct_connect, container, false);
        // Created on the thread running onCreateView, which is the main thread, so the posts from
        // showError run there.
        mHandler = new Handler();
        System.out.println("OnCreateView");
        initUITextFamil(view);
        return view;

    }

    /**
     * Values given through the setters before the view exists take effect here. Later calls to
     * setSsidStr, setPasswordStr, setNextEvent or setBackEvent do not update the views or buttons
     * already built.
     */
    private void initUITextFamil(View view) {


        password_note = (TextView) view.findViewById(R.id.password_note);

        passwrodEditText = (EditText) view.findViewById(R.id.input_password);
        passwrodEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Set Button

        Button back = (Button) view.findViewById(R.id.back);
        next = (Button) view.findViewById(R.id.next);

        back.setOnClickListener(backEvent);
        next.setOnClickListener(nextEvent);

        ssid = (TextView) view.findViewById(R.id.ssid);

        if (ssidStr != null) {
            ssid.setText(ssidStr);
        }

        if (passwordStr != null)
            passwrodEditText.setText(passwordStr);

        // Removes every double quote, so a name stored with surrounding quotes shows without them;
        // an unset name shows as empty text.
        ssid.setText(ssidStr == null ? "" : ssidStr.replace("\"", ""));

        if (passwordStr != null) {
            passwrodEditText.setText(passwordStr);
        }
    }

    public void setNextEvent(View.OnClickListener nextEvent) {
        this.nextEvent = nextEvent;
    }

    public void setBackEvent(View.OnClickListener backEvent) {
        this.backEvent = backEvent;
    }

    public String getPasswordString() {
        // Returns an empty string instead of throwing when the view has not been built.
        return passwrodEditText != null && passwrodEditText.getText() != null ? passwrodEditText.getText().toString() : "";
    }

    public boolean checkPassword() {
        Log.d("go", "check passwrodEditText" + String.valueOf(init));
        String txt = passwrodEditText != null && passwrodEditText.getText() != null ? passwrodEditText.getText().toString() : "";

        // For example, "abcdefgh" passes at once, while "abc" fails and is not rechecked, because
        // only an empty field consults the stored record.
        boolean ret = txt != null && txt.length() >= 8;

        if (!ret) {
            // try check hidden password
            if (txt.length() == 0) {
                try {

                    // Any failure while reading or parsing the stored record is swallowed and
                    // leaves the result false.
                    Master oldMaster = mFunc.readMaster();

                    if (oldMaster != null && oldMaster.getSsid() != null && oldMaster.getSecury() != null) {


                        String secury = oldMaster.getSecury();

                        Gson gson = new Gson();
                        // The record keeps its security as JSON. All-zero ASC, EncIndex and
                        // SecIndex mean an open network, so an empty password is accepted.
                        PasswordOPcode passwordOPcode = gson.fromJson(secury, PasswordOPcode.class);

                        if (passwordOPcode != null && passwordOPcode.EncIndex == 0 &&
                                passwordOPcode.ASC == 0 &&
                                passwordOPcode.SecIndex == 0) {
                            ret = true;

                        }
                    }

                } catch (Exception e) {

                }
            }
        }
        return ret;

    }

    public void showError() {

        // Skipped when the view is not built, since the snackbar is anchored on the SSID label.
        if (ssid != null) {
            if (mHandler != null) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFunc.showSnackBar(ssid, getString(R.string.password_error), Snackbar.LENGTH_SHORT);
                    }
                });
            }
        }

    }


    public void setSsidStr(String ssidStr) {
        this.ssidStr = ssidStr;
    }

    public void setPasswordStr(String passwordStr) {
        this.passwordStr = passwordStr;
    }

    /**
     * Null until onCreateView has run.
     */
    public Button getNext() {
        return next;
    }
}
