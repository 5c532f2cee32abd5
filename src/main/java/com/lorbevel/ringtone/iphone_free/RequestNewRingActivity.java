/*
 * Form screen where the user asks for a new ringtone or an update to one. It needs a name and a
 * valid e-mail, then sends the request as a GET to a URL built by URLBuilder on a background task
 * and shows a confirmation toast. Tapping a label moves focus to its field. Without a network, a
 * turn-on-network dialog appears instead.
 */
package com.lorbevel.ringtone.iphone_free;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.ringtone.iphone_free.model.ModelRequest;
import com.lorbevel.ringtone.iphone_free.request.HttpRequest;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

public class RequestNewRingActivity extends BaseAdsActivity implements View.OnClickListener {
    private EditText mEdtName;
    private EditText mEdtSiger;
    private EditText mEdtMail;
    private RadioGroup radioGroup;

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_new_ring);
        // Ad views are found here, so the lazy lookup in onResume is not needed.
        initAds();
        init();
    }

    private void init() {
        RadioButton rbNewRing = (RadioButton) findViewById(R.id.radioButton_newring);
        rbNewRing.setTypeface(Utils.getTypeFace(getApplicationContext()));
        RadioButton rbUpdate = (RadioButton) findViewById(R.id.radioButton_update);
        rbUpdate.setTypeface(Utils.getTypeFace(getApplicationContext()));
        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtSiger = (EditText) findViewById(R.id.edt_siger);
        mEdtMail = (EditText) findViewById(R.id.edt_mail);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_seclect);

        TextView viewName = (TextView) findViewById(R.id.tv_name);
        TextView viewSiger = (TextView) findViewById(R.id.tv_singer);
        TextView viewMail = (TextView) findViewById(R.id.tv_mail);

        viewName.setOnClickListener(this);
        viewSiger.setOnClickListener(this);
        viewMail.setOnClickListener(this);
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }

    public void clickSubmit(View view) {
        if (Utils.isNetworkConnected(getApplicationContext())) {
            // The name is required; the singer is not checked.
            if (Utils.isEmpty(mEdtName.getText().toString())) {
                Toast.makeText(getApplicationContext(), getString(R.string.re_msg_name_none), Toast.LENGTH_SHORT).show();
                mEdtName.requestFocus();
            } else if (!Utils.isEmailValid(mEdtMail.getText().toString())) {
                Toast.makeText(getApplicationContext(), R.string.re_msg_email_wrong, Toast.LENGTH_SHORT).show();
                mEdtMail.requestFocus();
            } else {
                // The request type is "new" or "update", taken from the radio group.
                ModelRequest modelRequest = new ModelRequest(isNewRing(), mEdtName.getText(), mEdtSiger.getText(), mEdtMail.getText());
                String url_request = URLBuilder.getInstance().getRequetUrl(modelRequest).url();
                new AsyncTask<String, Integer, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            HttpRequest.sendGetServer(params[0]);
                        } catch (Exception e) {
                            // A failed send is only logged, and the toast still appears because
                            // onPostExecute runs anyway.
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_after_request), Toast.LENGTH_LONG).show();
                    }
                }.execute(url_request);
                // The fields are reset as soon as the task starts, not when it ends; the e-mail
                // field is kept for the next request.
                resest();
            }
        } else {
            Utils.showDialogTurnOnNetWork(this);
        }
    }

    private void resest() {
        mEdtName.setText("");
        mEdtSiger.setText("");
        mEdtName.requestFocus();
    }

    private String isNewRing() {
        // Anything other than the new-ring button, including no selection, gives "update".
        return radioGroup.getCheckedRadioButtonId() == R.id.radioButton_newring ? "new" : "update";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_name:
                mEdtName.requestFocus();
                break;
            case R.id.tv_singer:
                mEdtSiger.requestFocus();
                break;
            case R.id.tv_mail:
                mEdtMail.requestFocus();
                break;
        }
    }
}
