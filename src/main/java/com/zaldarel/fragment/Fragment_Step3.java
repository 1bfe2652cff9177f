/*
 * Third step of a manual Wi-Fi setup: it asks a controller at a fixed address to scan for access
 * points, shows them in a pop-up list, and lets the user pick one and enter its password. Building
 * the view clicks refresh, so a scan starts at once, and the scan callback posts every view change
 * through the host activity's handler. Item taps and scan results both write the shared mList and
 * selectWifi, and the password fields are hidden for networks whose security opcode is all zero.
 * The host, which must be a SetUpWiFiManualActivity because its handler is taken by cast, reads
 * the choice back through the getters and checks.
 */
package com.zaldarel.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrilor.Adapter.MySpinerAdapter;
import com.lorrilor.R;
import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_callback.PackageCallback;
import com.lorrilor.datastruct.CommandPackage;
import com.lorrilor.datastruct.PasswordOPcode;
import com.lorrilor.datastruct.Stop_Object;
import com.lorrilor.datastruct.Wi_Fi_list;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Define_Value;
import com.lorrilor.network.QueueSOcket;
import com.zaldarel.SetUpWiFiManualActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Step3 extends Fragment {

    /**
     * Shared helper from the FuncManager singleton, used here for dp conversion, fonts, snackbars,
     * security lookups and parsing scan replies.
     */
    private Func mFunc = FuncManager.getInstance().getFunc(null);
    private ListView listView;
    private EditText passwrodEditText;

    private LinearLayout popView;

    private View.OnClickListener nextEvent;
    private View.OnClickListener backEvent;
    private TextView ssidtext;

    private TextView password_note;

    private View lock_icon;

    private TextInputLayout password_text_input_layout;
    MySpinerAdapter mySpinerAdapte;
    /**
     * Networks from the last scan that found at least one; list positions index into it, and it
     * stays null until such a scan arrives.
     */
    private List<Wi_Fi_list> mList;


    public boolean haveErrorChar = false;
    private ProgressDialogFragment progressDialogFragment;
    /**
     * Current choice: set to the first network when a non-empty scan arrives and replaced on each
     * item tap; null before either.
     */
    private Wi_Fi_list selectWifi;
    /**
     * Host activity's handler, used by hideListView, showError and checkSSID to run view changes
     * on its thread; it is null until onCreateView assigns it.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fg_setupwifi_3, container, false);
        initUITextFamil(view);
        mHandler = ((SetUpWiFiManualActivity) getActivity()).getHandler();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulls the support library's private child fragment manager field by reflection after
        // detach; if the field is missing or inaccessible, the exception is ignored and detach
        // completes as usual.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Finds and wires every view. setNextEvent and setBackEvent must be called before this runs,
     * because the button listeners are copied here and later setter calls do not reach the
     * buttons.
     */
    private void initUITextFamil(View view) {

        popView = (LinearLayout) view.findViewById(R.id.popview);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)mFunc.convertDpToPixel(265, getActivity()), (int)mFunc.convertDpToPixel(253, getActivity()));

        ssidtext = (TextView) view.findViewById(R.id.ssidtext);
        lock_icon = view.findViewById(R.id.lock_icon);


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

        password_text_input_layout = (TextInputLayout) view.findViewById(R.id.password_text_input_layout);

        listView = (ListView) view.findViewById(R.id.list);

        text_title = (TextView) view.findViewById(R.id.ssid_title);

        password_note = (TextView) view.findViewById(R.id.password_note);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before any non-empty scan the label is blanked instead of indexing a null list.
                ssidtext.setText(mList == null ? "" : mList.get(position).getSSID());
                popView.setVisibility(View.GONE);
                if (mList != null) {
                    setPasswordNote(mList.get(position).getSSID());
                    // An opcode with ASC, EncIndex and SecIndex all zero marks an open network, so
                    // the password controls are hidden; any non-zero part shows them.
                    PasswordOPcode passwordOPcode = mFunc.getSecurityPasswordOPcode(mList.get(position).getSecurity());
                    if (passwordOPcode.ASC == 0 &&
                            passwordOPcode.EncIndex == 0 &&
                            passwordOPcode.SecIndex == 0) {
                        hidePassword();
                    } else {
                        showPassword();
                    }

                    selectWifi = mList.get(position);
                    if (mList.size() > 0) {

                        password_note.setText(String.format(getString(R.string.router_pw_note_), selectWifi.getSSID()));
                    }


                }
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



        RelativeLayout ssidlayout = (RelativeLayout) view.findViewById(R.id.ssidlayout);


        // Tapping the SSID row opens the network pop-up; tapping the pop-up's title closes it
        // again.
        ssidlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popView.setVisibility(View.VISIBLE);
            }
        });


        mFunc.setTextFontFamily(passwrodEditText, false);
        // Set Button

        Button back = (Button) view.findViewById(R.id.back);
        Button next = (Button) view.findViewById(R.id.next);

        back.setOnClickListener(backEvent);
        next.setOnClickListener(nextEvent);


        String name = mFunc.getCurrentSsid(getActivity());
        Handler handler = ((SetUpWiFiManualActivity) getActivity()).getHandler();

        text_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popView.setVisibility(View.GONE);
            }
        });

        btnRefresh = (ImageButton) view.findViewById(R.id.refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reScanAP();
            }
        });

        // Simulates a refresh tap so a scan, with its progress dialog, starts as soon as the view
        // is built.
        btnRefresh.performClick();
    }

    /**
     * Posts the change so it can be called from a background thread; it needs mHandler, which is
     * set in onCreateView.
     */
    public void hideListView() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    popView.setVisibility(View.GONE);
                }
            });
    }

    private ImageButton btnRefresh;

    public void setNextEvent(View.OnClickListener nextEvent) {
        this.nextEvent = nextEvent;
    }

    public void setBackEvent(View.OnClickListener backEvent) {
        this.backEvent = backEvent;
    }

    private TextView text_title;

    public String getPasswordString() {
        return passwrodEditText.getText().toString();
    }

    /**
     * Accepts only text of 8 or more characters: "abcdefg" (7) fails and "abcdefgh" (8) passes.
     */
    public boolean checkPassword() {

        String txt = passwrodEditText.getText().toString();

        return txt != null && txt.length() >= 8;

    }

    /**
     * Posts a short snackbar anchored on the password field; does nothing when called before
     * onCreateView sets mHandler.
     */
    public void showError() {
        if (mHandler != null) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFunc.showSnackBar(passwrodEditText, getString(R.string.password_error), Snackbar.LENGTH_SHORT);
                }
            });
        }
    }

    public void clearError() {

    }

    @Override
    public void onPause() {
        // Dismisses a still-showing scan dialog when the fragment pauses; a late scan reply tries
        // to dismiss it again behind the same check.
        if (progressDialogFragment!=null && progressDialogFragment.getShowsDialog()) progressDialogFragment.dismiss();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setPasswordrapper(String password) {
        passwrodEditText.setText(password);
    }

    public void setPasswordNote(String SSIDName) {
    }

    /**
     * Opens a fresh socket to the controller's address for each scan. It queues one SCAN_AP
     * package and then a Stop_Object so the socket's worker ends after the reply. The callback
     * runs off the main thread, so every view change is posted to the activity's handler.
     */
    public void reScanAP() {

        // Taken from the activity rather than mHandler, because the first call runs inside
        // onCreateView before mHandler is assigned.
        final Handler  handler = ((SetUpWiFiManualActivity) getActivity()).getHandler();
          progressDialogFragment = new ProgressDialogFragment();
        // Shown before the socket starts; each of the callback's three outcomes (parsed reply,
        // parse failure, no data) dismisses it on the handler's thread.
        progressDialogFragment.show(getActivity().getSupportFragmentManager(),"loading");
        QueueSOcket socket = new QueueSOcket(Define_Value.Default_IP);
        Thread thread = new Thread(socket);
        thread.start();
        List list = new ArrayList();
        list.add(new CommandImp().SCAN_AP());

        socket.add(new CommandPackage(list, true, new PackageCallback() {
            @Override
            public void onRequestComplete(String data, String error) {

            // Null data means no reply arrived; the error argument is not read, and the last
            // branch only reopens the pop-up with the current list.
            if (data != null) {

                try {
                    Gson gson = new Gson();
                    // The reply is a JSON array of byte arrays, and only the first one is used.
                    // For example, "[]" makes bytes_data[0] throw and "null" yields a null array;
                    // both end in the catch below.
                    byte[][] bytes_data = gson.fromJson(data, byte[][].class);
                    String msg = mFunc.bytesToHex(bytes_data[0]);

                    System.out.println("[Client] Received Message " + msg);

                    // Decoded with the platform default charset before it is parsed into networks.
                    msg = new String(bytes_data[0]);
                    System.out.println("[Client] Received Message " + msg);




                    final List<Wi_Fi_list> list_wi_fi = mFunc.parseWifi(msg);
                    // Matches are collected first and removed afterwards, because removing from a
                    // list while iterating it with for-each throws
                    // ConcurrentModificationException.
                    List removeList = new ArrayList();

                    // Drop the controllers' own access points from the list
                    for (Wi_Fi_list fi_list : list_wi_fi) {

                        // Case-insensitive match anywhere in the SSID.
                        if(fi_list.getSSID().toLowerCase().contains("kessil")) {
                            removeList.add(fi_list);
                        }
                    }

                    list_wi_fi.removeAll(removeList);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // Both branches build a new adapter over the fresh list, so an
                                // earlier adapter is never reused.
                                if (mySpinerAdapte == null) {

                                    mySpinerAdapte = new MySpinerAdapter(getActivity(), list_wi_fi, R.id.ssid);
                                    listView.setAdapter(mySpinerAdapte);

                                } else {

                                    mySpinerAdapte = new MySpinerAdapter(getActivity(), list_wi_fi, R.id.ssid);
                                    listView.setAdapter(mySpinerAdapte);
                                    mySpinerAdapte.notifyDataSetChanged();
                                }


                                // mList and selectWifi change only when the scan found networks;
                                // an empty result clears both labels and shows an empty list.
                                if (list_wi_fi != null) {

                                    if (list_wi_fi.size() > 0) {
                                        mList = list_wi_fi;
                                        // The first network becomes the default choice, and both
                                        // labels and the password note show its name.
                                        selectWifi = mList.get(0);
                                        ssidtext.setText(list_wi_fi.get(0).getSSID());
                                        text_title.setText(list_wi_fi.get(0).getSSID());
                                        password_note.setText(String.format(getString(R.string.router_pw_note_), list_wi_fi.get(0).getSSID()));
                                    } else {
                                        text_title.setText("");
                                        ssidtext.setText("");
                                        mySpinerAdapte = new MySpinerAdapter(getActivity(), list_wi_fi, R.id.ssid);
                                        listView.setAdapter(mySpinerAdapte);
                                        mySpinerAdapte.notifyDataSetChanged();

                                    }
                                }
                            } catch (Exception e) {

                            }

                            // Runs even when the block above threw, so the pop-up reopens and the
                            // dialog closes after every parsed reply.
                            popView.setVisibility(View.VISIBLE);
                            if (progressDialogFragment !=null && progressDialogFragment.getShowsDialog())
                                progressDialogFragment.dismiss();
                        }
                    });


                    // Posted to the handler like the list update above, and runs after it.
                    if (list_wi_fi != null && list_wi_fi.size() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded guards getString, which needs the fragment to be
                                // attached to an activity.
                                if (isAdded())
                                    mFunc.showSnackBar(btnRefresh, getString(R.string.rescan_note), Snackbar.LENGTH_LONG);
                            }
                        });
                    }

                } catch (Exception e) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Falls back to an empty list and blank labels, so nothing from a
                            // malformed reply stays on screen.
                            mySpinerAdapte = new MySpinerAdapter(getActivity(), new ArrayList(), R.id.ssid);
                            listView.setAdapter(mySpinerAdapte);
                            text_title.setText("");
                            ssidtext.setText("");
                            popView.setVisibility(View.VISIBLE);
                            if (progressDialogFragment !=null && progressDialogFragment.getShowsDialog())
                                progressDialogFragment.dismiss();

                            // The user may have left the step before the reply came.
                            if (isAdded())
                                mFunc.showSnackBar(btnRefresh, getString(R.string.rescan_note), Snackbar.LENGTH_LONG);
                        }
                    });
                }

            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter, mList and selectWifi from earlier scans are left as they
                        // were.
                        popView.setVisibility(View.VISIBLE);
                        if (progressDialogFragment !=null && progressDialogFragment.getShowsDialog())
                            progressDialogFragment.dismiss();

                        // The user may have left the step before the reply or timeout came.
                        if (isAdded())
                            mFunc.showSnackBar(btnRefresh, getString(R.string.rescan_note), Snackbar.LENGTH_LONG);
                    }
                });
            }
            }
        }, 3));

        socket.add(new Stop_Object());


    }

    /**
     * INVISIBLE rather than GONE keeps the hidden controls' space, so the layout does not shift
     * between open and secured networks.
     */
    public void hidePassword() {

        passwrodEditText.setVisibility(View.INVISIBLE);
        lock_icon.setVisibility(View.INVISIBLE);
        password_note.setVisibility(View.INVISIBLE);
        password_text_input_layout.setVisibility(View.INVISIBLE);
    }

    public void showPassword() {
        passwrodEditText.setVisibility(View.VISIBLE);
        lock_icon.setVisibility(View.VISIBLE);
        password_note.setVisibility(View.VISIBLE);
        password_text_input_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Null until a non-empty scan arrives or the user taps a network.
     */
    public Wi_Fi_list getSelectWifi() {
        return selectWifi;
    }


    /**
     * Treats an empty SSID label as no choice and returns false at once. The error, with an icon
     * bounded to 30 by 30 pixels, is posted to the label and skipped if mHandler is not set yet.
     */
    public boolean checkSSID() {

        if(ssidtext.getText().length() == 0) {

            if(mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Drawable icon = getResources().getDrawable(android.R.drawable.stat_notify_error);
                        icon.setBounds(0,0,30,30);
                        ssidtext.setError(getString(R.string.please_choice_one_ssid),icon);
                    }
                });
            }

            return false;
        }

        return true;
    }
}
