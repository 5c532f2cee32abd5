/*
 * Walks the request form on RequestNewRingActivity step by step. A missing name and a refused
 * email each give their own toast and send nothing. A complete form with the update option chosen
 * reaches the server as type, title, singer and email. After that, name and singer are cleared
 * while the email is kept.
 */
package com.lorbevel.ringtone.iphone_free;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Host;

import static org.junit.Assert.assertEquals;

/**
 * The request form.
 */
public class RequestTest extends AppHarness {

    @Test
    public void formIsCheckedSentAndReset() throws Exception {
        RequestNewRingActivity form = open(RequestNewRingActivity.class, new Intent());
        EditText name = form.findViewById(R.id.edt_name);
        EditText singer = form.findViewById(R.id.edt_siger);
        EditText mail = form.findViewById(R.id.edt_mail);
        // Requests already on the server are counted first, so the new one is found at index kept
        // and the refused submits can be shown to add none.
        int kept = server.requests.size();

        form.clickSubmit(null);
        assertEquals(form.getString(R.string.re_msg_name_none), ShadowToast.getTextOfLatestToast());
        // The ampersand in the title checks that the value reaches the server unchanged.
        name.setText("Rock & Roll");
        mail.setText("ann@mail");
        form.clickSubmit(null);
        assertEquals(form.getString(R.string.re_msg_email_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(kept, server.requests.size());

        singer.setText("Ann Lee");
        mail.setText("ann@mail.example");
        form.findViewById(R.id.radioButton_update).performClick();
        form.clickSubmit(null);
        Host.settle();
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("type", "update");
        expected.put("title", "Rock & Roll");
        expected.put("singer", "Ann Lee");
        expected.put("email", "ann@mail.example");
        assertEquals(expected, server.requests.get(kept));
        assertEquals(form.getString(R.string.msg_after_request), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals("", singer.getText().toString());
        assertEquals("ann@mail.example", mail.getText().toString());
    }
}
