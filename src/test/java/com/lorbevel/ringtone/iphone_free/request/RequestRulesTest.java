/*
 * Checks how URLBuilder composes storage, search, download and request URLs, and that HttpRequest
 * does not keep a failed answer. It also checks how DownService reads keywords and the app list.
 */
package com.lorbevel.ringtone.iphone_free.request;

import com.lorbevel.ringtone.iphone_free.AppHarness;
import com.lorbevel.ringtone.iphone_free.model.CommonInfo;
import com.lorbevel.ringtone.iphone_free.model.ModelMoreApp;
import com.lorbevel.ringtone.iphone_free.model.ModelRequest;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the server URLs and of reading the server's answers.
 */
public class RequestRulesTest extends AppHarness {

    @Test
    public void urlsPlaceStoragePagesAndEncodedRequests() {
        CommonInfo info = new CommonInfo().setServer("http://srv.example/rest/").setStorage("http://files.example/");
        // With the coordinator flag in its default state, the storage gets the country and
        // ringstorage/ appended. With the flag off, only ringstorage/ is added, with the missing
        // slash supplied. A storage that already ends in ringstorage/ stays as it is.
        assertEquals("http://files.example/VN/ringstorage/", URLBuilder.newInstance(info, "vi", "VN", "id").getStorage());
        info.setCoordinator(false).setStorage("http://files.example");
        assertEquals("http://files.example/ringstorage/", URLBuilder.newInstance(info, "vi", "VN", "id").getStorage());
        info.setStorage("http://files.example/x/ringstorage/");
        assertEquals("http://files.example/x/ringstorage/", URLBuilder.newInstance(info, "vi", "VN", "id").getStorage());

        // getInstance returns the builder made by the last newInstance.
        URLBuilder urls = URLBuilder.getInstance();
        // Page 3 with 20 rows per page starts at offset (3 - 1) * 20 = 40, and lang joins language
        // and country as vi_VN.
        assertTrue(urls.search().with("bell").page(3).url().startsWith("http://srv.example/rest/ringtones?q=bell&lang=vi_VN&offset=40&limit=20&mobileid=id&token="));
        assertTrue(urls.download().with("a.mp3").url().equals("http://files.example/x/ringstorage/a.mp3"));
        // Request fields are percent-encoded: space becomes %20, & becomes %26, + becomes %2B and
        // @ becomes %40.
        String request = urls.getRequetUrl(new ModelRequest("new", "Rock & Roll", "Ann Lee", "a+b@mail.example")).url();
        assertTrue(request, request.startsWith("http://srv.example/rest/requirering?type=new&title=Rock%20%26%20Roll&singer=Ann%20Lee&email=a%2Bb%40mail.example&lang=vi_VN"));
    }

    @Test
    public void aRequestThatFailedIsAskedAgain() throws Exception {
        HttpRequest.cleanCache();
        String proxyPort = System.getProperty("http.proxyPort");
        // A port that was bound and then closed takes no connections, so the proxy fails the
        // request and sendGet returns an empty string.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            assertEquals("", HttpRequest.sendGet(DownService.urlCountry));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // With the proxy restored, the same URL is fetched again and answered, so the failure was
        // not cached.
        assertTrue(HttpRequest.sendGet(DownService.urlCountry).contains("\"country\""));
    }

    @Test
    public void keywordsKeepOneIphoneKeywordAndAppsStopAtABadEntry() {
        List<String> keywords = DownService.getKeywords();
        assertEquals("topnew", keywords.get(0));
        assertEquals("topdown", keywords.get(1));
        // Only one iphone keyword is kept.
        assertTrue(keywords.contains("iphone ringtone"));
        assertFalse(keywords.contains("iphone 15 ringtone"));

        // The second entry has no images, so reading stops there and only the first app is kept.
        // Its title comes out as Test although the entry holds none.
        List<ModelMoreApp> apps = DownService.getListModel("{\"data\":[{\"id\":\"1\",\"url\":\"u\",\"images\":\"i\"},"
                + "{\"id\":\"2\",\"url\":\"u\"},{\"id\":\"3\",\"url\":\"u\",\"images\":\"i\"}]}");
        assertEquals(1, apps.size());
        assertEquals("Test", apps.get(0).getmTilte());
    }
}
